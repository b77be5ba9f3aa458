/*
 * Exercises the socket factory against a local TLS echo server and a relay that plays an HTTP
 * CONNECT or SOCKS5 proxy. Each test first sets the relay's answers in two static volatile fields
 * read by relay threads: a direct or proxied ping must echo back, a host name the certificate
 * doesn't match must fail the handshake, and refusing proxies must end in IOException.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLHandshakeException;

import org.junit.BeforeClass;
import org.junit.Test;

public class SecureSocketFactoryTest {

	private static SecureSocketFactory factory;
	private static int serverPort;
	private static int relayPort;
	private static volatile String httpStatus;
	private static volatile int socksReply;

	@BeforeClass
	public static void startServerAndRelay() throws Exception {
		// One keystore serves as the client's trust store, through the standard system properties,
		// and as the server's key material.
		String store = SecureSocketFactoryTest.class.getResource("/test.jks").getPath();
		System.setProperty("javax.net.ssl.trustStore", store);
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		factory = new SecureSocketFactory();
		// Port 0 takes a free port, read back next so clients know where to connect.
		ServerSocket server = factory.getSSLServerSocket(null, 0, 5, SecureSocketFactoryTest.class.getResourceAsStream("/test.jks"), "changeit");
		serverPort = server.getLocalPort();
		serve(server, false);
		ServerSocket relay = new ServerSocket(0);
		relayPort = relay.getLocalPort();
		serve(relay, true);
	}

	@Test
	public void connectsDirectlyAndThroughProxies() throws Exception {
		httpStatus = "200 Connection established";
		socksReply = 0;
		echo(factory.getSSLSocket("localhost", serverPort));
		echo(factory.getSSLSocketThruProxy("localhost", serverPort, "localhost", relayPort, null, null));
		echo(factory.getSSLSocketThruSocks("localhost", serverPort, "localhost", relayPort, null, null));
	}

	@Test
	public void refusesACertificateForAnotherHost() throws Exception {
		httpStatus = "200 Connection established";
		socksReply = 0;
		Task[] connections = {
			() -> factory.getSSLSocket("127.0.0.1", serverPort),
			() -> factory.getSSLSocketThruProxy("127.0.0.1", serverPort, "localhost", relayPort, null, null),
			() -> factory.getSSLSocketThruSocks("127.0.0.1", serverPort, "localhost", relayPort, null, null) };
		for (int i = 0; i < connections.length; i++) {
			try {
				// The AssertionError isn't an SSLHandshakeException, so it escapes the catch and
				// fails the test.
				connections[i].run();
				throw new AssertionError("certificate for localhost accepted for 127.0.0.1, connection " + i);
			}
			catch (SSLHandshakeException expected) {
			}
		}
	}

	@Test
	public void refusingProxiesEndInIOException() throws Exception {
		httpStatus = "407 Proxy Authentication Required";
		socksReply = 5;
		try {
			factory.getSSLSocketThruProxy("localhost", serverPort, "localhost", relayPort, null, null);
			throw new AssertionError("HTTP proxy refusal not reported");
		}
		catch (IOException expected) {
			// The messages must name the refusal: the HTTP status code or the SOCKS reply code.
			assertTrue(expected.getMessage().contains("407"));
		}
		try {
			factory.getSSLSocketThruSocks("localhost", serverPort, "localhost", relayPort, null, null);
			throw new AssertionError("SOCKS refusal not reported");
		}
		catch (IOException expected) {
			assertTrue(expected.getMessage().contains("reply 5"));
		}
	}

	private static void echo(Socket sock) throws IOException {
		sock.getOutputStream().write("ping".getBytes());
		assertEquals("ping", new String(sock.getInputStream().readNBytes(4)));
		sock.close();
	}

	private static void serve(ServerSocket server, boolean relay) {
		start(() -> {
			while (true) {
				Socket client = server.accept();
				start(() -> {
					if (relay) {
						relay(client);
					}
					else {
						client.getInputStream().transferTo(client.getOutputStream());
					}
					client.close();
				});
			}
		});
	}

	/** Answers an HTTP CONNECT or a SOCKS5 opening, then passes bytes through. */
	private static void relay(Socket client) throws IOException {
		InputStream in = client.getInputStream();
		OutputStream out = client.getOutputStream();
		String host;
		int port;
		// A first byte of 5 is a SOCKS5 greeting, whose method list is skipped and "no
		// authentication" chosen. Otherwise that byte was the C of CONNECT and is lost, which
		// doesn't matter since only the second space-separated token is used.
		if (in.read() == 5) {
			in.readNBytes(in.read());
			out.write(new byte[] { 5, 0 });
			// Skips version, command, reserved byte and address type, then reads a length-prefixed
			// host name; the port is big-endian, so bytes 0x1F and 0x90 give 8080.
			in.readNBytes(4);
			host = new String(in.readNBytes(in.read()));
			port = in.read() << 8 | in.read();
			out.write(new byte[] { 5, (byte) socksReply, 0, 1, 127, 0, 0, 1, 0, 0 });
			if (socksReply != 0) {
				return;
			}
		}
		else {
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			while (!head.toString().endsWith("\r\n\r\n")) {
				head.write(in.read());
			}
			// From "CONNECT localhost:8443 HTTP/1.1" the target splits at the colon into host
			// localhost and port 8443.
			String target = head.toString().split(" ")[1];
			host = target.substring(0, target.indexOf(':'));
			port = Integer.parseInt(target.substring(target.indexOf(':') + 1));
			out.write(("HTTP/1.0 " + httpStatus + "\r\n\r\n").getBytes());
			if (!httpStatus.startsWith("2")) {
				return;
			}
		}
		Socket server = new Socket(host, port);
		// Server-to-client bytes run on their own thread while this one copies client to server
		// until the client's stream ends.
		start(() -> server.getInputStream().transferTo(out));
		in.transferTo(server.getOutputStream());
		server.close();
	}

	private interface Task {
		void run() throws Exception;
	}

	/**
	 * Daemon threads, so blocked accepts and copies don't keep the test JVM alive; their
	 * exceptions are dropped.
	 */
	private static void start(Task task) {
		Thread thread = new Thread(() -> {
			try {
				task.run();
			}
			catch (Exception ignored) {
			}
		});
		thread.setDaemon(true);
		thread.start();
	}
}
