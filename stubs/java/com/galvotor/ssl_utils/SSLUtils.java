// Stand-in for the outside SSL utilities library: the four calls AiService makes, handed on to the
// JDK's KeyStore, CertificateFactory and SSLContext.
package com.galvotor.ssl_utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class SSLUtils {
    private SSLUtils() {
    }

    public static KeyStore createKeyStore() throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, null);
        return keyStore;
    }

    /**
     * Adds every certificate of the PEM text to the store, under the prefix and a running number.
     */
    public static void associateCertsFromReader(KeyStore keyStore, String prefix, Reader reader)
            throws GeneralSecurityException, IOException {
        StringBuilder pem = new StringBuilder();
        char[] buffer = new char[4096];
        for (int n; (n = reader.read(buffer)) > 0; ) {
            pem.append(buffer, 0, n);
        }
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        int i = 0;
        for (Certificate cert : factory.generateCertificates(
                new ByteArrayInputStream(pem.toString().getBytes(StandardCharsets.US_ASCII)))) {
            keyStore.setCertificateEntry(prefix + "-" + i++, cert);
        }
        if (i == 0) {
            throw new GeneralSecurityException("No certificates found in " + prefix);
        }
    }

    public static TrustManagerFactory getTrustManagerFactory(KeyStore trustStore) throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(trustStore);
        return factory;
    }

    public static SSLContext managerFactoriesToSSLContext(KeyManagerFactory keyManagers,
                                                          TrustManagerFactory trustManagers)
            throws GeneralSecurityException {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers == null ? null : keyManagers.getKeyManagers(),
                trustManagers == null ? null : trustManagers.getTrustManagers(), null);
        return context;
    }
}
