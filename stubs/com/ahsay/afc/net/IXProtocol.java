/*
 * Stand-in for IXProtocol of the maker's net library, which can't be had: the proxy openings that
 * SecureSocketFactory calls, an HTTP CONNECT and a SOCKS5 opening (RFC 1928, RFC 1929) on a socket
 * that is already open to the proxy.
 */
package com.ahsay.afc.net;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class IXProtocol {

	/**
	 * Opens a tunnel to host:port through an HTTP proxy with CONNECT. A status other than 2xx
	 * throws IOException carrying the status line.
	 */
	public static void doProxyHandshake(Socket sock, String host, int port, String user, String password)
	throws IOException {
		String request = "CONNECT " + host + ":" + port + " HTTP/1.0\r\n"
			+ "Host: " + host + ":" + port + "\r\n";
		if (user != null && !"".equals(user)) {
			String credentials = user + ":" + (password == null ? "" : password);
			request += "Proxy-Authorization: Basic "
				+ Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.ISO_8859_1)) + "\r\n";
		}
		request += "\r\n";
		OutputStream out = sock.getOutputStream();
		out.write(request.getBytes(StandardCharsets.ISO_8859_1));
		out.flush();

		InputStream in = sock.getInputStream();
		String status = readLine(in);
		// the headers up to the blank line
		while (!"".equals(readLine(in))) {
		}
		String[] parts = status.split(" ");
		if (parts.length < 2 || !parts[0].startsWith("HTTP/") || !parts[1].startsWith("2")) {
			throw new IOException("Proxy refused the connection: " + status);
		}
	}

	/**
	 * Opens a connection to host:port through a SOCKS5 proxy. A refusal at any step throws
	 * IOException.
	 */
	public static void doSocksHandshake(Socket sock, String host, int port, String user, String password)
	throws IOException {
		OutputStream out = sock.getOutputStream();
		DataInputStream in = new DataInputStream(sock.getInputStream());
		boolean withUser = user != null && !"".equals(user);

		// greeting: version 5, the methods offered (0 no authentication, 2 username/password)
		if (withUser) {
			out.write(new byte[] { 5, 2, 0, 2 });
		}
		else {
			out.write(new byte[] { 5, 1, 0 });
		}
		out.flush();
		int version = in.readUnsignedByte();
		int method = in.readUnsignedByte();
		if (version != 5 || !(method == 0 || (method == 2 && withUser))) {
			throw new IOException("SOCKS proxy refused the authentication methods offered");
		}

		if (method == 2) {
			byte[] name = user.getBytes(StandardCharsets.ISO_8859_1);
			byte[] pass = (password == null ? "" : password).getBytes(StandardCharsets.ISO_8859_1);
			ByteArrayOutputStream auth = new ByteArrayOutputStream();
			auth.write(1);
			auth.write(name.length);
			auth.write(name);
			auth.write(pass.length);
			auth.write(pass);
			out.write(auth.toByteArray());
			out.flush();
			in.readUnsignedByte();
			if (in.readUnsignedByte() != 0) {
				throw new IOException("SOCKS proxy refused the user " + user);
			}
		}

		// connect to host:port by name
		byte[] hostName = host.getBytes(StandardCharsets.ISO_8859_1);
		ByteArrayOutputStream connect = new ByteArrayOutputStream();
		connect.write(new byte[] { 5, 1, 0, 3 });
		connect.write(hostName.length);
		connect.write(hostName);
		connect.write(port >> 8);
		connect.write(port & 0xff);
		out.write(connect.toByteArray());
		out.flush();

		in.readUnsignedByte();
		int reply = in.readUnsignedByte();
		if (reply != 0) {
			throw new IOException("SOCKS proxy refused the connection to " + host + ":" + port + ", reply " + reply);
		}
		in.readUnsignedByte();
		// the bound address and port that end the reply
		int addressType = in.readUnsignedByte();
		int length = addressType == 1 ? 4 : addressType == 4 ? 16 : in.readUnsignedByte();
		in.readFully(new byte[length + 2]);
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != '\n') {
			if (c == -1) {
				throw new IOException("Proxy closed the connection");
			}
			if (c != '\r') {
				line.write(c);
			}
		}
		return line.toString(StandardCharsets.ISO_8859_1);
	}
}
