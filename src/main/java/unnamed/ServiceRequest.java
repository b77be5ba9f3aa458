package unnamed;

import org.jdom.Element;

/**
 * A request message, read from a <request service-id="..." timestamp="..."> element.
 */
public class ServiceRequest implements ServiceMessage {

	private String 				serviceId;
	/**
	 * Defaults to the creation time, but parseXml replaces it with the parsed value.
	 */
	private long   				timestamp = System.currentTimeMillis();
	private ProtocolElement 	protocolElement;

	public final String getServiceId() {
		return serviceId;
	}

	public final long getTimestamp() {
		return timestamp;
	}

	public final ProtocolElement getProtocolElement() {
		return protocolElement;
	}

	public final void setProtocolElement(ProtocolElement protocolElement) {
		this.protocolElement = protocolElement;
	}

	/**
	 * service-id and timestamp must be present and non-empty, and timestamp must parse as a long.
	 * Otherwise IllegalArgumentException is thrown.
	 */
	public final void parseXml(Element element) {
		serviceId = element.getAttributeValue("service-id");
		// serviceId is assigned before the check, so a failed parse leaves the bad value in the
		// field.
		if (serviceId == null || serviceId.equals("")) {
			throw new IllegalArgumentException("<service-id> not set in <request>");
		}
		try {
			// Long.parseLong(null) throws NumberFormatException, so a missing timestamp fails here
			// too.
			timestamp = Long.parseLong(element.getAttributeValue("timestamp"));
		}
		catch (NumberFormatException e) {
			throw new IllegalArgumentException("<timestamp> not set correctly in <request>");
		}
		// The <xce> child is optional. Without it, protocolElement keeps its previous value, which
		// is null on a new request.
		Element xce = element.getChild("xce");
		if (xce != null) {
			this.protocolElement = new ProtocolElement(xce.getName());
			this.protocolElement.parseXml(xce);
		}
	}
}
