package ssl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Checks the certificate against the connection's Host header, the real host name, when the URL
 * holds an IP address that HTTP DNS gave.
 */
public class SafeHostnameVerifier implements HostnameVerifier {

    private final HttpsURLConnection connection;

    public SafeHostnameVerifier(HttpsURLConnection connection) {
        this.connection = connection;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        String host = TlsSocketFactory.hostHeader(connection, hostname);
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
    }
}
