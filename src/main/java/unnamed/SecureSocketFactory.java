package unnamed;

import com.ahsay.afc.net.IXProtocol;
import com.ahsay.afc.net.SSLSocket;
import com.sun.net.ssl.KeyManagerFactory;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Security;

import javax.net.ServerSocketFactory;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A Factory that produces SSL Sockets that can be used for client and server 
 * connections.
 *
 */
public class SecureSocketFactory  extends SSLSocket
{
 	/**
 	 * Stays null if the static setup fails, and then every client method below throws
 	 * NullPointerException.
 	 */
 	private static SSLSocketFactory socketFactory;
    
 	static {
 		try {
	        // Registers the legacy com.sun.net.ssl URL handlers and provider for the whole JVM.
	        // This happens once, when the class loads.
	        System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
	        Security.addProvider(new Provider());

			SSLContext context = SSLContext.getInstance("TLS");
		
			// default trust managers verify the server certificate
			context.init(null, null, new java.security.SecureRandom());
			socketFactory = context.getSocketFactory();
 		}
 		catch(Exception e) {
 			// on failure the factory stays unset
 		}
 		
 	}

  
    /**
     * Get an SSL socket connected to a host.
     *
     * @param hostname  the Host to connect to
     * @param port      the port number to connect to
     * @return SSL TCP separated Socket
     * @throws IOException
     */

    public final Socket getSSLSocket(String hostname, int port)
    throws IOException
    {
		javax.net.ssl.SSLSocket sock = (javax.net.ssl.SSLSocket)socketFactory.createSocket(hostname, port);
		
		// The handshake is run here, so certificate or protocol errors, and a certificate that does
		// not name hostname, show up as IOException from this call.
		verifyHostname(sock);
		sock.startHandshake();
		
		return sock;
    }

    
    /**
     * Get a TCP Socket thru a http proxy for SSL connection.
     * The SSL handshake is done thru the proxy to the next level Socket.
     *
     * @param serverName 	the target server to be connected to
     * @param serverPort          the Port the target server is listening on
     * @param proxyname         the name of the proxy server
     * @param proxyport         the port for of the proxy server
     * @param user              the user id to log in to the proxy server
     * @param password          the password for the proxy server login
     * @return SSL TCP separated Socket 
     * @throws IOException
     */

    public final Socket getSSLSocketThruProxy(String serverName, int serverPort,
    										  String proxyname, int proxyport, 
    										  String user, String password)
    throws IOException
    {
		Socket sock = new Socket(proxyname, proxyport);
		
		// Do Proxy HandShake
		IXProtocol.doProxyHandshake(sock, serverName, serverPort, user, password);

	    // start ssl handshake with the server thru this tunnel
	    sock = socketFactory.createSocket(sock, serverName, serverPort, true);
	    verifyHostname((javax.net.ssl.SSLSocket)sock);
	    ((javax.net.ssl.SSLSocket)sock).startHandshake();
        
	    return sock;
    }

    
    /**
     * Get a TCP Socket thru a socks proxy for SSL connection.
     * The SSL handshake is done thru the proxy to the next level Socket.
     *
     * @param serverName 	the target server to be connected to
     * @param serverPort          the Port the target server is listening on
     * @param proxyname         the name of the proxy server
     * @param proxyport         the port for of the proxy server
     * @param user              the user id to log in to the proxy server
     * @param password          the password for the proxy server login
     * @return SSL TCP separated Socket 
     * @throws IOException
     */

    public final Socket getSSLSocketThruSocks(String serverName, int serverPort,
    										  String proxyname, int proxyport, 
    										  String user, String password)
    throws IOException
    {
    	Socket sock = new Socket(proxyname, proxyport);
		
		// Do Proxy HandShake
		IXProtocol.doSocksHandshake(sock, serverName, serverPort, user, password);

	    // start ssl handshake with the server thru this tunnel
	    sock = socketFactory.createSocket(sock, serverName, serverPort, true);
	    verifyHostname((javax.net.ssl.SSLSocket)sock);
	    ((javax.net.ssl.SSLSocket)sock).startHandshake();
        
	    return sock;
    }	

    /**
     * Get an SSL type ServerSocket for SSL connection.
     */

    public final ServerSocket getSSLServerSocket(String bindAddr, int port, int backlog, InputStream in, String password) {
        try {
            char[] passphrase=password.toCharArray();
            SSLContext sslcontext = SSLContext.getInstance("TLS");
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509" );
            KeyStore ks = KeyStore.getInstance( "JKS" );
            // The stream and password are both used for the keystore and the key entries, so the
            // key password must match the store password. A null password throws
            // NullPointerException.
            ks.load(in, passphrase);
            kmf.init(ks, passphrase);
            sslcontext.init(kmf.getKeyManagers(), null, new SecureRandom());

            ServerSocketFactory ssocketFactory = sslcontext.getServerSocketFactory();
			SSLServerSocket ssocket;
            // Null or empty bindAddr listens on all local addresses.
            if(bindAddr != null && !"".equals(bindAddr)) {
            	ssocket = (SSLServerSocket)ssocketFactory.createServerSocket(port , backlog, InetAddress.getByName(bindAddr));
            }
            else {
            	ssocket = (SSLServerSocket)ssocketFactory.createServerSocket(port , backlog);
            }        	
            // Clients are not asked for certificates.
            ssocket.setNeedClientAuth( false );
            return ssocket;
        }
        catch(Throwable t) {
            // Every failure, checked or not, is rethrown as is and undeclared, including keystore
            // and bind errors.
            throw rethrow(t);
        }
    }

    // the handshake checks that the server's certificate names the host asked for
    private static void verifyHostname(javax.net.ssl.SSLSocket sock) {
        SSLParameters params = sock.getSSLParameters();
        params.setEndpointIdentificationAlgorithm("HTTPS");
        sock.setSSLParameters(params);
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
