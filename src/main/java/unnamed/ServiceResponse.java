/*
 * Holds one service response (owner, service id, timestamp, target and an optional protocol
 * element) and converts it to and from a JDOM element. parseXml takes the owner from the element's
 * name and the other fields from its attributes and an optional xce child. toXml writes the same
 * shape back, so a parsed response can be written out again. Until it is set or parsed, the
 * timestamp is the creation time.
 */
package unnamed;

import org.jdom.Element;

public class ServiceResponse implements ServiceMessage{
	
	private String 				ownerId;
	private String 				serviceId;
	private long   				timestamp = System.currentTimeMillis();
	private String 				targetId;
	private ProtocolElement 	protocolElement;
	
	public final String getOwnerId() {
		return ownerId;
	}
	
	public final long getTimestamp() {
		return timestamp;
	}
	
	public final String getTargetId() {
		return targetId;
	}
	
	public final ProtocolElement getProtocolElement() {
		return protocolElement;
	}
	
	public final void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}
	
	public final void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}
	
	public final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	public final void setTargetId(String targetId) {
		this.targetId = targetId;
	}
	
	public final void setProtocolElement(ProtocolElement protocolElement) {
		this.protocolElement = protocolElement;
	}	
	
	/**
	 * Checks service-id, then target-id, then timestamp; a null or empty value raises
	 * InvalidResponseException, and any fields read before the failure keep their new values.
	 */
	public final void parseXml(Element element) {
		
		try {
			ownerId = element.getName();
			serviceId = element.getAttributeValue("service-id");
			if (serviceId == null) {
				throw new InvalidResponseException("<service-id> not set in <response>");
			}
			if (serviceId.equals("")) {
				throw new InvalidResponseException("<service-id> not set in <response>");
			}
			
			targetId = element.getAttributeValue("target-id");
			if (targetId == null)
			{
				throw new InvalidResponseException("<target-id> not set in <response>");
			}
			if (targetId.equals("")) { 
				throw new InvalidResponseException("<target-id> not set in <response>"); 
			}
			
			String timestampText = element.getAttributeValue("timestamp");
			if (timestampText == null) {
				throw new InvalidResponseException("<timestamp> not set in <response>");
			}
			if (timestampText.equals("")) { 
				throw new InvalidResponseException("<timestamp> not set in <response>"); 
			}
			// A non-numeric value such as "12a" ends in InvalidResponseException, not
			// NumberFormatException.
			try {
				timestamp = Long.parseLong(timestampText);
			}
			catch (NumberFormatException e) {
				throw new InvalidResponseException("<timestamp> not set correctly in <response>");
			}	
				
			// The child is optional; when it is present its name is always "xce", which becomes
			// the protocol element's name.
			Element xce = element.getChild("xce");
			if (xce != null) {
				String peName = xce.getName();
				this.protocolElement = new ProtocolElement(peName);
				this.protocolElement.parseXml(xce);
			}
		}
		catch (Throwable t) {
			// Rethrows whatever was caught unchanged, checked exceptions included, although
			// parseXml declares none.
			throw rethrow(t);
		}
	}
	
	public final Element toXml() {
		Element response = new Element(ownerId);
		response.setAttribute("service-id", serviceId);
		response.setAttribute("timestamp", String.valueOf(timestamp));
		response.setAttribute("target-id", targetId);
		
		if(protocolElement != null){
		    response.addContent(protocolElement.toXml());
		}
		return response;
	}
	
	public final String toString() {
		
		String info = "";
		
		info += "OwnerID: " + this.ownerId + " ";
		info += "ServiceID: " + this.serviceId + " ";
		info += "Timestamp: " + String.valueOf(this.timestamp) + " ";
		info += "TargetID: " + this.targetId + " ";
		// String.valueOf prints "null" when no protocol element is set.
		info += "ProtocolElement: " + String.valueOf(this.protocolElement);	
		
		return info;
	}
	
	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
