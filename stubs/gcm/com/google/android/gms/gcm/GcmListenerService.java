/*
 * Stand-in for com.google.android.gms.gcm.GcmListenerService of the GCM client library
 * (play-services-gcm), which no package registry reachable here serves. Written from the app's
 * callers (gcm/GcmService): only what they use.
 *
 * A Service that hands each message it is started with to onMessageReceived(from, data): the
 * starting intent's extras are the message data, and its "from" extra (taken out of the data)
 * names the sender. There is no GCM connection; whatever delivers a push (a test, a tool) starts
 * the service with such an intent.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public abstract class GcmListenerService extends Service {
    private static final String TAG = "GcmListenerService";

    /** Extra of the starting intent that names the sender; the other extras are the data. */
    public static final String EXTRA_FROM = "from";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle data = intent.getExtras();
            if (data == null) {
                data = new Bundle();
            }
            String from = data.getString(EXTRA_FROM);
            data.remove(EXTRA_FROM);
            Log.d(TAG, "onStartCommand() : message from " + from);
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * Called for each received message with its sender and its data.
     */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
