/*
 * Stand-in for the base class SSLSocket of the maker's net library, which can't be had.
 * SecureSocketFactory extends it and calls none of its members, so it has none.
 */
package com.ahsay.afc.net;

public class SSLSocket {
}
