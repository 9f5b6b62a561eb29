/*
 * Receives Firebase Cloud Messaging data messages and either routes them into the running app or
 * posts a system notification. Each message's data map is copied into a Bundle, which travels on
 * as intent extras. A message with controller "13" normally ends without a notification. It brings
 * HPH_Home to the front only when the gate-in-slip RTGC setting and the gate-in-slip-active flag
 * are both true. Other messages become a notification on the "default" channel that opens
 * HPH_AppLaunchScreen, followed by a local "PUSH_UPDATE" broadcast. registerFCM is the static
 * entry that starts token registration.
 */
package com.seltevex.hphstacks.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.seltevex.hphstacks.HPH_AppLaunchScreen;
import com.seltevex.hphstacks.HPH_Home;
import com.seltevex.hphstacks.R;
import com.seltevex.hphstacks.manager.HPH_Appconfig;

import java.util.Map;
import java.util.Random;

public class FcmService extends FirebaseMessagingService {
    private static final String TAG = "FcmService";

    //Register FCM token
    public static void registerFCM(Context context) {
        PendingIntent pendingIntent = PendingIntent
                .getBroadcast(
                        context,
                        0,
                        new Intent(),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Log.v(TAG, "Register FCM = " + pendingIntent);
        // The registration service is created with new and used only as a helper to run
        // registerToken; the token fetch it starts completes asynchronously.
        new RegistrationFcmService().registerToken(context);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {

        Log.v(TAG, "onReceive() : in");

        Bundle bundle = new Bundle();
        // Only the data payload is read, so the notification title and text come from its "title"
        // and "message" keys.
        for (Map.Entry<String, String> entry : message.getData().entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        Log.v(TAG, "onReceive() : Bundle = " + bundle.toString());
        Log.v(TAG, "onReceive() : notification_id = " + bundle.getString("notification_id"));
        Log.v(TAG, "onReceive() : controller = " + bundle.getString("controller"));
        printPushKeyValues(bundle);
        try {
            // This runs before the controller check, so if it throws, the catch falls through and
            // the message is shown as a notification even when the controller is "13".
            boolean isRtgc = HPH_Appconfig.isGateInSlipWithRtgc(this);
            String controllerId = bundle.getString("controller");
            String controllerDetail = bundle.getString("controller_id");
            Log.d("push_test", TAG + " : onReceive() : controller = " + controllerId);
            Log.d("push_test", TAG + " : onReceive() : controller_id = " + controllerDetail);
            if (controllerId != null && controllerId.equals("13")) {
                Log.d("push_test", TAG + " : onReceive() : isRtgc = " + isRtgc);
                Log.d("push_test", TAG + " : onReceive() : HPH_Appconfig.isGateInSlipActive = " + HPH_Appconfig.isGateInSlipActive);
                Log.d("push_test", TAG + " : onReceive() : HPH_Appconfig.isHomeRunning = " + HPH_Appconfig.isHomeRunning);
                Log.d("push_test", TAG + " : onReceive() : HPH_Appconfig.isAppInBg = " + HPH_Appconfig.isAppInBg);
                if (isRtgc) {
                    if (HPH_Appconfig.isGateInSlipActive) {
                        Log.d(TAG, "onReceive() : open Gate In Slip");
                        Log.d("push_test", TAG + " : onReceive() : open Gate In Slip");
                        // NEW_TASK is required to start an activity from a service. CLEAR_TOP with
                        // SINGLE_TOP hands the intent to an existing HPH_Home at the top of the
                        // stack instead of creating another one.
                        startActivity(new Intent(this, HPH_Home.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtras(bundle));
                    }
                }
                // Returns for controller "13" whether or not the activity was started.
                return;
            }
        } catch (Exception e) {
            e.getMessage();
            Log.d(TAG, "onReceive() : Exception = " + e.getMessage());
            Log.d("push_test", TAG + " : onReceive() : Exception = " + e.getMessage());
        }
        NotificationManager mNotifyMgr = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(bundle.getString("title"));
        bigTextStyle.bigText(bundle.getString("message"));
        Intent appLaunch = new Intent(this, HPH_AppLaunchScreen.class);
        appLaunch.putExtras(bundle);
        appLaunch.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        appLaunch.addCategory(Intent.CATEGORY_LAUNCHER);
        // The fallback id lies in 1000000 to 1999999, because nextInt(1000000) gives 0 to 999999
        // before the offset. It is kept if "notification_id" is missing or not numeric. The id
        // serves as both the notification id and the PendingIntent request code, so a repeated
        // notification_id replaces the earlier notification and, through FLAG_UPDATE_CURRENT, its
        // extras.
        int alartid = new Random().nextInt(1000000) + 1000000;
        try {
            alartid = Integer.parseInt(bundle.getString("notification_id"));
            Log.d(TAG, "alartid = " + alartid);
        } catch (Exception e) {
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                alartid,
                appLaunch,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder mBuilder = null;
        // The channel must exist before notify on Android 8 and later. Creating it on every
        // message does not add a second channel with the same id.
        initChannels(this);
        mBuilder = new NotificationCompat.Builder(this, "default")
                .setContentTitle(bundle.getString("title"))
                .setContentText(bundle.getString("message"))
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.hph_app_icon_48)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.app_icon))
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setStyle(bigTextStyle);

        HPH_Appconfig.setBadge(this, 1);
        mNotifyMgr.notify(alartid, mBuilder.build());
        sendPushUpdateBroadcast();
        Log.d("push_test", TAG + " : onReceive() : end");
    }

    /**
     * Joins every key and value into one log line. The catch keeps a logging failure from
     * affecting message handling.
     */
    public static void printPushKeyValues(Bundle bundle) {
        try {
            String str = "Bundle : {";
            for (String key : bundle.keySet())
                str += " " + key + " => " + bundle.get(key) + ";";
            str += " }";
            Log.d("push_test", TAG + " : onReceive() : printPushKeyValues() : bundle = " + str);
            Log.d(TAG, "onReceive() : printPushKeyValues() : bundle = " + str);
        } catch (Exception e) {
            e.getStackTrace();
            Log.d("push_test", TAG + " : onReceive() : printPushKeyValues() : Exception = " + e.getMessage());
            Log.d(TAG, "onReceive() : printPushKeyValues() : Exception = " + e.getMessage());
        }

    }

    /**
     * High importance lets notifications on this channel make sound and appear as heads-up alerts.
     */
    public static void initChannels(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

        NotificationChannel channel = new NotificationChannel("default",
                "Default",
                NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription("");
        notificationManager.createNotificationChannel(channel);
    }

    private void sendPushUpdateBroadcast() {
        try {
            Log.d("push_test", "push update : " + TAG + " : sendPushUpdateBroadcast()");
            // Carries no extras, so receivers registered in this process learn only that a push
            // arrived.
            Intent localIntent = new Intent("PUSH_UPDATE");
            LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
        } catch (Exception e) {
        }
    }
}
