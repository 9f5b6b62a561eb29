/*
 * Rejects an HTTPS hostname that is null or exactly equal to an entry in a fixed list, and
 * otherwise defers to the platform's default hostname check against the server certificate.
 */
package com.seltevex.hphstacks.manager;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class CustomHostVerifier implements HostnameVerifier {

    private final String[] invalidHostList;

    public CustomHostVerifier() {
        this.invalidHostList = new String[]{};
    }

    /**
     * The array is kept by reference and must not be null, because verify iterates over it.
     */
    public CustomHostVerifier(String[] invalidHostList) {
        this.invalidHostList = invalidHostList;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        if (hostname == null)
            return false;

        for (String invalidHost : invalidHostList) {
            // The match is exact and case-sensitive, so a listed host written in different letter
            // case is not rejected here.
            if (hostname.equals(invalidHost)) {
                return false;
            }
        }

        // the host must still match the server certificate
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
