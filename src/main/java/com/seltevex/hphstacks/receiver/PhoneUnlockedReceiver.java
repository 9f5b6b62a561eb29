/*
 * Turns the device-unlocked broadcast into an app-defined "CHECK_FORCE_UPDATE" broadcast, so
 * whichever receiver listens for that action can run the update check each time the user unlocks.
 * Screen-off is only logged, and any exception is caught and logged rather than thrown.
 */
package com.seltevex.hphstacks.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PhoneUnlockedReceiver extends BroadcastReceiver {
    private static final String TAG = PhoneUnlockedReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log.d("app_version_check", "PhoneUnlockedReceiveronReceive()");
            // A null action throws here, inside the try, so it ends up only in the log.
            if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                Log.d("app_version_check", "PhoneUnlockedReceiveronReceive() : Phone unlocked : context = "+context);
                // The new intent carries only the action string, with no component or extras.
                context.sendBroadcast(new Intent("CHECK_FORCE_UPDATE"));
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Log.d("app_version_check", "PhoneUnlockedReceiveronReceive() : Phone locked");
            }
        }catch (Exception e){
            Log.d("app_version_check", "PhoneUnlockedReceiveronReceive() : Exception = "+e.getMessage());
        }
    }
}
