/*
 * Implements X509TrustManager by handing each of its three checks to a platform trust manager
 * looked up once per instance, when the field initializer runs. The lookup must succeed during
 * construction, or creating a PlatformTrustManager throws IllegalStateException.
 */
package app.image.request;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class PlatformTrustManager implements X509TrustManager {
    // Certificate checks are left to the platform's trust store
    private final X509TrustManager delegate = platformTrustManager();

    private static X509TrustManager platformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust material.
            factory.init((KeyStore) null);
            // The factory can return several managers; the first X509TrustManager found is used.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        // Reached when no manager matches; like a security failure above, it surfaces as
        // IllegalStateException from the constructor.
        throw new IllegalStateException("No X509TrustManager available");
    }

    @Override // javax.net.ssl.X509TrustManager
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkClientTrusted(chain, authType);
    }

    @Override // javax.net.ssl.X509TrustManager
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // A chain the delegate rejects raises CertificateException from the delegate; nothing is
        // caught here.
        delegate.checkServerTrusted(chain, authType);
    }

    @Override // javax.net.ssl.X509TrustManager
    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }
}
