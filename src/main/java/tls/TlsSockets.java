package tls;

import javax.net.ssl.SSLSocketFactory;

/** The one TlsSocketFactory that HTTPS connections are given. */
public final class TlsSockets {

    private static SSLSocketFactory factory;

    private TlsSockets() {
    }

    public static synchronized SSLSocketFactory getSocketFactory() {
        if (factory == null) {
            factory = new TlsSocketFactory();
        }
        return factory;
    }
}
