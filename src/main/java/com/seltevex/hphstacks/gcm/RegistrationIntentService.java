/*
 * Obtains a push token, calls the app's web service with it, subscribes it to the global topic,
 * and records the outcome under sentTokenToServer in the default shared preferences. It then
 * broadcasts registrationComplete.
 */
package com.seltevex.hphstacks.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    private static final String[] TOPICS = {"global"};

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

    public RegistrationIntentService(){
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        InstanceID instanceID = null;

        try{
            instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(HPH_Appconfig.GCM_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Log.i(TAG, "GCM Registration Token received");

            sendRegistrationToServer(token);
            subscribeTopics(token);

            sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, true).apply();
        }catch(Exception e){
            Log.d(TAG, "Failed to complete token refresh", e);

            sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, false).apply();
        }

        Intent registrationComplete = new Intent(REGISTRATION_COMPLETE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private void sendRegistrationToServer(String token){
        HPH_WebserviceManager.manager().getregister(HPH_Appconfig.getuserid(this), token);
    }


    /**
     * Each TOPICS entry becomes "/topics/" plus its name, so "global" subscribes to
     * /topics/global. An IOException on any topic skips the rest and reaches the catch in
     * onHandleIntent.
     */
    private void subscribeTopics(String token) throws IOException{
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for(String topic : TOPICS){
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }

}
