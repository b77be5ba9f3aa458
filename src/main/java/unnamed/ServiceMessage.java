package unnamed;

import org.jdom.Element;

/**
 * A message that travels on the channel as XML.
 */
public interface ServiceMessage {

	public void parseXml(Element element);
}
