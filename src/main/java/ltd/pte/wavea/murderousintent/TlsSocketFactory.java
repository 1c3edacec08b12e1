/*
 * Apache HttpClient SSL socket factory whose sockets come from its own TLS SSLContext, checked
 * with the browser-compatible hostname verifier. Both GCM threads register it as the "https"
 * scheme on port 443.
 */
package ltd.pte.wavea.murderousintent;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

final class TlsSocketFactory extends SSLSocketFactory {

    private SSLContext sslContext;
    
    public TlsSocketFactory(KeyStore keyStore) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        // The superclass constructor requires a key store, but the sockets are still made by
        // sslContext below.
        super(keyStore);
        sslContext = SSLContext.getInstance("TLS");
        // platform default trust managers verify the server certificate chain
        sslContext.init(null, null, null);
        setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);        
    }
    
    @Override
    public final Socket createSocket() throws IOException {
        // Both overrides delegate to the context's factory: this one makes an unconnected socket,
        // and the other layers TLS over an existing socket to host and port, closing that socket
        // with the TLS one when autoClose is true.
        return sslContext.getSocketFactory().createSocket();
    }    

    @Override
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }
        
}
