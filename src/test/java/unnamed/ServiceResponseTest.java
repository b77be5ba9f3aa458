/*
 * Checks ServiceResponse in two ways. The first test fills every field and a nested payload,
 * parses its own XML back, and compares both serialisations as strings. The second test feeds
 * attribute sets that lack a required attribute or carry a non-numeric timestamp, and expects
 * InvalidResponseException for each.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import org.junit.Test;

public class ServiceResponseTest {

	@Test
	public void readsBackWhatItWrites() {
		ServiceResponse response = new ServiceResponse();
		response.setOwnerId("owner");
		response.setServiceId("service");
		response.setTargetId("target");
		response.setTimestamp(42);
		ProtocolElement payload = new ProtocolElement("xce");
		payload.parseXml(new Element("xce").setAttribute("kind", "ping").setText("body"));
		response.setProtocolElement(payload);

		ServiceResponse parsed = new ServiceResponse();
		parsed.parseXml(response.toXml());
		XMLOutputter out = new XMLOutputter();
		// Comparing the two output strings checks attributes, order and payload in one step.
		assertEquals(out.outputString(response.toXml()), out.outputString(parsed.toXml()));
		assertEquals(42, parsed.getTimestamp());
	}

	@Test
	public void rejectsMissingOrMalformedAttributes() {
		// Each row holds name/value pairs read two at a time: the first three rows each drop one
		// required attribute, and the last gives an unparsable timestamp.
		String[][] cases = {
			{ "target-id", "t", "timestamp", "1" },
			{ "service-id", "s", "timestamp", "1" },
			{ "service-id", "s", "target-id", "t" },
			{ "service-id", "s", "target-id", "t", "timestamp", "soon" },
		};
		for (int i = 0; i < cases.length; i++) {
			Element element = new Element("owner");
			for (int j = 0; j < cases[i].length; j += 2) {
				element.setAttribute(cases[i][j], cases[i][j + 1]);
			}
			try {
				new ServiceResponse().parseXml(element);
				// AssertionError is not an Exception, so it escapes the catch below and fails the
				// test with the case index in its message.
				throw new AssertionError("case " + i + " accepted");
			}
			catch (Exception e) {
				assertTrue(e instanceof InvalidResponseException);
			}
		}
	}
}
