package com.ixdario.philipstvapp.utils;

import com.ixdario.philipstvapp.DeviceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * HTTPS to TVs: the TV's certificate is signed by a CA shipped in the app's assets (e.g. xtv_ca.crt) and
 * names a fixed host, while the TV is reached by its IP address.
 */
public final class CertificateUtils {

    private static final String TAG = CertificateUtils.class.getSimpleName();

    private static final Map<String, SSLSocketFactory> factories = new HashMap<>();

    private CertificateUtils() {
    }

    /**
     * A socket factory that trusts the CA certificate in the given asset; null when the asset cannot be
     * read, and then the platform's default factory applies.
     */
    public static synchronized SSLSocketFactory fromCertificateFile(String assetName) {
        SSLSocketFactory factory = factories.get(assetName);
        if (factory != null) {
            return factory;
        }
        InputStream in = null;
        try {
            in = DeviceUtils.getContext().getAssets().open(assetName);
            Certificate ca = CertificateFactory.getInstance("X.509").generateCertificate(in);
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);
            factory = context.getSocketFactory();
            factories.put(assetName, factory);
        } catch (IOException | GeneralSecurityException e) {
            new StringBuilder("fromCertificateFile(").append(assetName).append("): ").append(e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    new StringBuilder("IOException : ").append(e.getMessage());
                }
            }
        }
        return factory;
    }

    /** Accepts a server whose certificate is valid for {@code hostName}, whatever address was dialled. */
    public static HostnameVerifier forHost(final String hostName) {
        return (host, session) -> HttpsURLConnection.getDefaultHostnameVerifier().verify(hostName, session);
    }

    /**
     * Opens a connection to the URL; over HTTPS with a certificate name, it trusts that CA and checks the
     * certificate against {@code hostName}.
     */
    public static HttpURLConnection createConnection(URL url, String certificateName, String hostName) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        if (connection instanceof HttpsURLConnection && certificateName != null) {
            HttpsURLConnection https = (HttpsURLConnection) connection;
            SSLSocketFactory factory = fromCertificateFile(certificateName);
            if (factory != null) {
                https.setSSLSocketFactory(factory);
            }
            if (hostName != null) {
                https.setHostnameVerifier(forHost(hostName));
            }
        }
        return connection;
    }
}
