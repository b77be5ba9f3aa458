package unnamed;

import org.jdom.Element;

/**
 * The payload of a message, its <xce> child. It keeps a copy of the element's attributes and
 * content under its own name.
 */
public class ProtocolElement {

	private Element element;

	public ProtocolElement(String name) {
		this.element = new Element(name);
	}

	public final void parseXml(Element xml) {
		// Keeps a clone, so later changes to the source element don't reach this. The element
		// keeps the name given at construction.
		Element copy = (Element)(xml.clone());
		copy.setName(element.getName());
		this.element = copy;
	}

	public final Element toXml() {
		// Callers get a copy and can change it freely.
		return (Element)(element.clone());
	}
}
