/*
 * Stand-in for com.google.android.gms.iid.InstanceID of the instance id library (play-services-iid),
 * which no package registry reachable here serves. Written from the app's callers
 * (gcm/RegistrationIntentService): getInstance(Context) and getToken(authorizedEntity, scope, extras).
 *
 * With no GCM server the token is made on the device: a random id (UUID) is made once and kept in
 * this app's shared preferences, and a token names that id, the authorized entity and the scope,
 * so the same entity and scope always get the same token on this install.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class InstanceID {
    private static final String PREFERENCES = "gcm_stand_in";
    private static final String KEY_ID = "instance_id";

    private final Context context;

    private InstanceID(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The state lives in shared preferences, so every instance for the same app is the same.
     */
    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /**
     * The token that lets authorizedEntity (the sender id) reach this install in scope.
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) {
        return getId() + ":" + authorizedEntity + ":" + scope;
    }

    private String getId() {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString(KEY_ID, id).apply();
        }
        return id;
    }
}
