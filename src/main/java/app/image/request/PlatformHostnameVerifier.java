package app.image.request;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Stateless, so one shared INSTANCE suffices; the default verifier is looked up on every call, so
 * a later HttpsURLConnection.setDefaultHostnameVerifier changes what this checks.
 */
public final class PlatformHostnameVerifier implements HostnameVerifier {
    public static final PlatformHostnameVerifier INSTANCE = new PlatformHostnameVerifier();

    @Override // javax.net.ssl.HostnameVerifier
    public final boolean verify(String hostname, SSLSession session) {
        // Checks the host against the server certificate instead of accepting every host
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
