package ssl;

import android.text.TextUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Opens TLS sockets whose SNI name is the connection's Host header, so a URL that holds an IP
 * address from HTTP DNS still reaches the right certificate.
 */
public class TlsSocketFactory extends SSLSocketFactory {

    private final HttpsURLConnection connection;
    private final SSLSocketFactory delegate = HttpsURLConnection.getDefaultSSLSocketFactory();

    public TlsSocketFactory(HttpsURLConnection connection) {
        this.connection = connection;
    }

    /** The Host header of the connection, or the fallback when it has none. */
    static String hostHeader(HttpsURLConnection connection, String fallback) {
        String host = null;
        try {
            host = connection.getRequestProperty("Host");
        } catch (IllegalStateException e) {
            // Some implementations refuse to read request headers once connected.
        }
        return TextUtils.isEmpty(host) ? fallback : host;
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return delegate.createSocket(s, hostHeader(connection, host), port, autoClose);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return delegate.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return delegate.createSocket(address, port, localAddress, localPort);
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }
}
