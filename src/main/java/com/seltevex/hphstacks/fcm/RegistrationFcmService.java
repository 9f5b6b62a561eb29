/*
 * Fetches the device's FCM token and sends it, with the current user id, to the web-service
 * register call. It records in the default SharedPreferences, under SENT_TOKEN_TO_SERVER, whether
 * the last attempt succeeded. registerToken keeps the given Context for later preference and
 * user-id lookups, starts the fetch, and broadcasts REGISTRATION_COMPLETE locally. onNewToken
 * sends a token that Firebase rotates through the same path.
 */
package com.seltevex.hphstacks.fcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;

public class RegistrationFcmService extends FirebaseMessagingService {

    private static final String TAG = "FcmRegistration";

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

    /**
     * Static, so the last token received is shared by every instance.
     */
    private static String deviceToken = "";
    /**
     * Set only by registerToken. The completion listener and onNewToken both read it through
     * sendRegistrationToServer, so they need registerToken to have run on this instance first.
     */
    private Context context;

    public void registerToken(Context context) {
        this.context = context;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        try {
            // Only starts the asynchronous token fetch; SENT_TOKEN_TO_SERVER is stored when it
            // completes, while the completion broadcast below happens before the token reaches the server.
            setDeviceToken();
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            // Only exceptions thrown while starting the fetch reach this catch; failures of the
            // fetch itself are handled in the completion listener.
            sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, false).apply();
        }

        // Notify that registration has completed.
        Intent registrationComplete = new Intent(REGISTRATION_COMPLETE);
        LocalBroadcastManager.getInstance(context).sendBroadcast(registrationComplete);
    }

    public void setDeviceToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // On failure the flag is stored as false and nothing is sent. On success
                        // the token is cached, sent, and the flag is stored as true once
                        // sendRegistrationToServer returns.
                        if (!task.isSuccessful()) {
                            Log.e(TAG, "Fetching FCM registration token failed", task.getException());
                            PreferenceManager.getDefaultSharedPreferences(context).edit()
                                    .putBoolean(SENT_TOKEN_TO_SERVER, false).apply();
                            return;
                        }
                        deviceToken = task.getResult();
                        Log.d(TAG, "Messaging token received");
                        sendRegistrationToServer(deviceToken);
                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                .putBoolean(SENT_TOKEN_TO_SERVER, true).apply();
                    }
                });
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        deviceToken = token;
        Log.v(TAG, "Refreshed Token received");
        sendRegistrationToServer(deviceToken);
    }

    private void sendRegistrationToServer(String token) {
        // Pairs the token with the user id read from the stored context.
        HPH_WebserviceManager.manager().getregister(HPH_Appconfig.getuserid(this.context), token);
    }
}
