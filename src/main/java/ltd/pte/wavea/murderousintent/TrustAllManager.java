/*
 * X509TrustManager implementation that keeps a reference to the TlsSocketFactory passed to its
 * constructor.
 */
package ltd.pte.wavea.murderousintent;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

final class TrustAllManager implements X509TrustManager {
	
	final TlsSocketFactory owner;
	TrustAllManager(TlsSocketFactory socketFactory) {
        owner = socketFactory;
    }

    @Override
    public final void checkClientTrusted(X509Certificate cert[], String authType) {

    }

    @Override
    public final void checkServerTrusted(X509Certificate cert[], String authType) {

    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return null;
    }    
}
