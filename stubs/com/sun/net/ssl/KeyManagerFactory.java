/*
 * Stand-in for the old JSSE class com.sun.net.ssl.KeyManagerFactory, which no JDK here carries.
 * Only the members that SecureSocketFactory calls; each hands on to javax.net.ssl.KeyManagerFactory.
 */
package com.sun.net.ssl;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.KeyManager;

public class KeyManagerFactory {

	private final javax.net.ssl.KeyManagerFactory factory;

	private KeyManagerFactory(javax.net.ssl.KeyManagerFactory factory) {
		this.factory = factory;
	}

	public static KeyManagerFactory getInstance(String algorithm) throws NoSuchAlgorithmException {
		return new KeyManagerFactory(javax.net.ssl.KeyManagerFactory.getInstance(algorithm));
	}

	public final void init(KeyStore keyStore, char[] password)
	throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
		factory.init(keyStore, password);
	}

	public final KeyManager[] getKeyManagers() {
		return factory.getKeyManagers();
	}
}
