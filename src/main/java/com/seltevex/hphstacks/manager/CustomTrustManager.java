/*
 * Accepts a server chain only if its first certificate is within its validity dates and the
 * platform's default trust store also accepts the chain; client chains get only the date check. A
 * default-factory trust manager is looked up fresh on each server check, and getAcceptedIssuers
 * returns the array passed in, or null from the no-argument constructor.
 */
package com.seltevex.hphstacks.manager;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class CustomTrustManager  implements X509TrustManager {

    private final X509Certificate[] certificates;

    public CustomTrustManager(){
        this.certificates = null;
    }

    public CustomTrustManager(X509Certificate[] certificates){
        this.certificates = certificates;
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return certificates;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] cert, String str) throws CertificateException {
        try {
            // Any failure here, including a null or empty chain, surfaces as a
            // CertificateException with the same message.
            cert[0].checkValidity();
        } catch (Exception e) {
            throw new CertificateException("Certificate Expired");
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] cert, String str) throws CertificateException {
        try {
            cert[0].checkValidity();
        } catch (Exception e) {
            throw new CertificateException("Certificate Expired");
        }
        // the chain must also be trusted by the system trust store
        try {
            systemTrustManager().checkServerTrusted(cert, str);
        } catch (CertificateException e) {
            // Certificate failures, including the no-trust-manager case from systemTrustManager,
            // pass through unchanged; other errors, such as an unknown algorithm, are wrapped.
            throw e;
        } catch (Exception e) {
            throw new CertificateException(e);
        }
    }

    private static X509TrustManager systemTrustManager() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the platform's default trusted certificates.
        factory.init((KeyStore) null);
        for (TrustManager trustManager : factory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        throw new CertificateException("No system trust manager");
    }
}
