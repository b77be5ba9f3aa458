/*
 * Stand-in for the old JSSE provider class com.sun.net.ssl.internal.ssl.Provider. It bears the
 * name of the JDK's own JSSE provider, so Security.addProvider(new Provider()) adds nothing
 * beside the provider that is installed already.
 */
package com.sun.net.ssl.internal.ssl;

public final class Provider extends java.security.Provider {

	private static final long serialVersionUID = 1L;

	public Provider() {
		// Registers no services, unlike the JDK class, which registers the JSSE algorithms.
		super("SunJSSE", System.getProperty("java.specification.version"), "Stand-in for the JDK's JSSE provider");
	}
}
