/*
 * Checks that the request and response collectors leave out messages already in the seen map, a
 * service id mapped to timestamp keys. The map holds timestamp 1 for service a and a null entry
 * for b, so of three messages only a at 1 should go, with the rest kept in channel order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CollectorsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void requestCollectorLeavesOutSeenRequests() throws Exception {
		File file = new File(folder.getRoot(), "xmlchannel");
		Files.writeString(file.toPath(), "<xmlchannel><requests>"
			+ "<request service-id=\"a\" timestamp=\"1\"/>"
			+ "<request service-id=\"a\" timestamp=\"2\"/>"
			+ "<request service-id=\"b\" timestamp=\"3\"/>"
			+ "</requests></xmlchannel>");
		Channel channel = new Channel(file);
		HashMap seen = seenMap();
		RequestCollector collector = new RequestCollector(channel, seen, channel);
		collector.collect();

		ArrayList requests = collector.getRequests();
		assertEquals(2, requests.size());
		assertEquals(2, ((ServiceRequest)(requests.get(0))).getTimestamp());
		assertEquals("b", ((ServiceRequest)(requests.get(1))).getServiceId());
		// The collector is expected to take out the null entry for b rather than keep it.
		assertFalse(seen.containsKey("b"));

		// The lock file marks the channel as engaged; the collector is then expected to keep its
		// previous list, the very same object.
		new File(folder.getRoot(), "xmlchannel.lock").createNewFile();
		collector.collect();
		assertSame(requests, collector.getRequests());
	}

	@Test
	public void responseCollectorLeavesOutSeenResponses() throws Exception {
		// No file exists yet; the first addResponse() starts from an empty channel and writes it.
		Channel channel = new Channel(new File(folder.getRoot(), "xmlchannel"));
		String[] owners = { "a", "a", "b" };
		for (int i = 0; i < owners.length; i++) {
			ServiceResponse response = new ServiceResponse();
			response.setOwnerId(owners[i]);
			response.setServiceId(owners[i]);
			response.setTargetId("t");
			response.setTimestamp(i + 1);
			channel.addResponse(response);
		}
		HashMap seen = seenMap();
		ResponseCollector collector = new ResponseCollector(channel, seen, channel);
		collector.collect();

		ArrayList responses = collector.getResponses();
		assertEquals(2, responses.size());
		assertEquals(2, ((ServiceResponse)(responses.get(0))).getTimestamp());
		assertEquals("b", ((ServiceResponse)(responses.get(1))).getOwnerId());
		assertFalse(seen.containsKey("b"));
	}

	private static HashMap seenMap() {
		HashMap seenOfA = new HashMap();
		seenOfA.put("1", Boolean.TRUE);
		HashMap seen = new HashMap();
		seen.put("a", seenOfA);
		seen.put("b", null);
		return seen;
	}
}
