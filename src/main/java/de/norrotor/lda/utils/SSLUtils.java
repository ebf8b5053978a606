package de.norrotor.lda.utils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collection;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the SSL context used for the control service (REST and websocket) and the LD server's
 * STARTTLS; it trusts exactly the CA chain the control service hands out.
 */
public final class SSLUtils {

    private static final Logger log = LoggerFactory.getLogger(SSLUtils.class);

    /**
     * null until a CA chain was installed.
     */
    private static volatile SSLContext sslContext;

    private SSLUtils() {
    }

    /**
     * Returns the SSL context built by {@link #installRemoteCaChain(String)}.
     * @return the context, or null while no chain is installed
     */
    public static SSLContext getSslContext() {
        return sslContext;
    }

    /**
     * Builds and installs an SSL context that trusts every certificate of the given PEM chain.
     * Errors are logged and leave the previous context in place.
     * @param _pemChain one or more PEM encoded X.509 certificates
     */
    public static void installRemoteCaChain(String _pemChain) {
        try {
            final CertificateFactory factory = CertificateFactory.getInstance("X.509");
            final Collection<? extends Certificate> certificates = factory.generateCertificates(
                    new ByteArrayInputStream(_pemChain.getBytes(StandardCharsets.US_ASCII)));

            final KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            int i = 0;
            for (Certificate certificate : certificates) {
                keyStore.setCertificateEntry("ca-" + i++, certificate);
            }

            final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);

            final SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);
            sslContext = context;
            log.info("Installed remote CA chain with " + i + " certificate(s)");
        } catch (Exception _e) {
            log.error("Could not install remote CA chain", _e);
        }
    }
}
