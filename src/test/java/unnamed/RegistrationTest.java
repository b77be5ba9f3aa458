/*
 * Runs registration end to end in a temporary folder: an echo service answers requests written
 * into its channel, a second registration of an id is refused, and a bare registry client stops
 * handing on requests once closed. Timing rests on the one-second rounds of the request thread, so
 * the tests poll and sleep.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

import org.jdom.Element;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RegistrationTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The caller's part: answers with the request's payload and an "answered" attribute. */
	static class EchoService extends ServiceRegistration {

		EchoService(String ownerId, File serviceDir) {
			super(ownerId, "echo", serviceDir);
		}

		/**
		 * Adds answered="yes" to a copy of the request's payload, so the test can tell that an
		 * answer went through this method.
		 */
		protected ProtocolElement buildElement(File workDir, String serviceId, ProtocolElement request) {
			ProtocolElement answer = new ProtocolElement("xce");
			answer.parseXml(request.toXml().setAttribute("answered", "yes"));
			return answer;
		}

		ServiceResponse tell(String targetId) {
			return createResponse(targetId, new ProtocolElement("xce"));
		}
	}

	@Test
	public void registeredServiceAnswersForeignRequestsOnce() throws Exception {
		EchoService service = new EchoService("svc", folder.getRoot());
		service.register();
		File file = new File(folder.getRoot(), "ipc/xmlchannel");
		Channel channel = new Channel(file);
		// The file is rewritten whole, keeping svc in the registry so the rounds go on; the
		// request from svc itself should get no answer.
		writeChannel(file, "svc", "<request service-id=\"other\" timestamp=\"1\"><xce n=\"1\"/></request>"
			+ "<request service-id=\"other\" timestamp=\"2\"><xce n=\"2\"/></request>"
			+ "<request service-id=\"svc\" timestamp=\"3\"><xce n=\"3\"/></request>");

		ArrayList responses = new ArrayList();
		// Polls up to 50 times, 100 ms apart, for two answers; the 2.5 s wait after it spans more
		// than two rounds, so a third answer would show a request handed on twice.
		for (int i = 0; i < 50 && responses.size() < 2; i++) {
			new DelayTimer().sleep(100);
			responses = collectResponses(channel);
		}
		new DelayTimer().sleep(2500);
		responses = collectResponses(channel);
		assertEquals(2, responses.size());
		for (int i = 0; i < 2; i++) {
			ServiceResponse response = (ServiceResponse)(responses.get(i));
			assertEquals("svc", response.getOwnerId());
			assertEquals("other", response.getTargetId());
			assertEquals(i + 1, response.getTimestamp());
			Element payload = response.getProtocolElement().toXml();
			assertEquals(String.valueOf(i + 1), payload.getAttributeValue("n"));
			assertEquals("yes", payload.getAttributeValue("answered"));
		}

		// Responses are appended, so the one made outside any request is third.
		service.tell("listener");
		responses = collectResponses(channel);
		assertEquals("listener", ((ServiceResponse)(responses.get(2))).getTargetId());
	}

	@Test
	public void registersOnlyOnce() throws Exception {
		EchoService service = new EchoService("svc", folder.getRoot());
		service.register();
		try {
			service.register();
			throw new AssertionError("registered twice");
		}
		catch (AlreadyRegisteredException expected) {
		}
		// A new instance with the same id and folder must fail too, with RegistrationException
		// rather than AlreadyRegisteredException.
		try {
			new EchoService("svc", folder.getRoot()).register();
			throw new AssertionError("same id registered twice");
		}
		catch (RegistrationException expected) {
		}
	}

	@Test
	public void registryClientUnregistersAndCloses() throws Exception {
		File file = new File(folder.getRoot(), "xmlchannel");
		Channel channel = new Channel(file);
		final int[] updates = { 0 };
		RegistryClient client = new RegistryClient("c", file);
		client.setHandler(update -> updates[0]++);
		client.register();
		channel.addService("other");
		assertTrue(client.unregister("other"));
		assertFalse(channel.isRegistered("other"));
		assertFalse(client.unregister("unknown"));

		// After close() removes c, the first 1.5 s lets a round find it unregistered and end its
		// thread; re-registering c with a request afterwards must then reach no handler.
		client.close();
		assertFalse(channel.isRegistered("c"));
		new DelayTimer().sleep(1500);
		writeChannel(file, "c", "<request service-id=\"other\" timestamp=\"1\"/>");
		new DelayTimer().sleep(1500);
		assertEquals(0, updates[0]);
	}

	private static ArrayList collectResponses(Channel channel) {
		// A fresh, empty seen map, so every response in the file is returned.
		ResponseCollector collector = new ResponseCollector(channel, new HashMap(), channel);
		collector.collect();
		return collector.getResponses();
	}

	private static void writeChannel(File file, String serviceId, String requests) throws Exception {
		Files.writeString(file.toPath(), "<xmlchannel><registry><service id=\"" + serviceId + "\"/></registry><requests>"
			+ requests + "</requests></xmlchannel>");
	}
}
