/*
 * Stand-in for com.google.android.gms.gcm.GcmPubSub of the GCM client library
 * (play-services-gcm), which no package registry reachable here serves. Written from the app's
 * callers (gcm/RegistrationIntentService): getInstance(Context) and subscribe(token, topic, extras).
 *
 * With no GCM server, a subscription is kept on the device: the topics subscribed with a token are
 * stored in this app's shared preferences.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class GcmPubSub {
    private static final String PREFERENCES = "gcm_stand_in";
    private static final String KEY_TOPICS = "topics:";

    private final Context context;

    private GcmPubSub(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The state lives in shared preferences, so every instance for the same app is the same.
     */
    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub(context);
    }

    /**
     * Subscribes the holder of token to topic ("/topics/<name>"). Throws IOException when there is
     * no token to subscribe with.
     */
    public void subscribe(String token, String topic, Bundle extras) throws IOException {
        if (token == null || token.isEmpty()) {
            throw new IOException("no token to subscribe " + topic + " with");
        }
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        Set<String> topics = new HashSet<>(sp.getStringSet(KEY_TOPICS + token, new HashSet<String>()));
        topics.add(topic);
        sp.edit().putStringSet(KEY_TOPICS + token, topics).apply();
    }
}
