/*
 * Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging of the GCM client library
 * (play-services-gcm), which no package registry reachable here serves. Written from the app's
 * callers (gcm/RegistrationIntentService): only the token scope they pass to InstanceID.getToken.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    /** Scope of a token that lets its holder receive messages through GCM. */
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
