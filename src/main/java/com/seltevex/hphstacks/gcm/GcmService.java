/*
 * Turns each incoming push message into either a jump to HPH_Home or a system notification.
 * onMessageReceived handles real pushes, onReceive2 repeats the same steps for any Context and
 * Intent, and testSendNoti feeds onReceive2 a made-up bundle. Each path first logs the bundle
 * through printPushKeyValues and then checks the controller key. When controller is "13" no
 * notification is posted. Otherwise a notification is posted on the "default" channel and setBadge
 * is called, and only onMessageReceived then broadcasts PUSH_UPDATE. registerGCM starts
 * RegistrationIntentService, which obtains and uploads the token.
 */
package com.seltevex.hphstacks.gcm;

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

import com.google.android.gms.gcm.GcmListenerService;
import com.seltevex.hphstacks.HPH_AppLaunchScreen;
import com.seltevex.hphstacks.HPH_Home;
import com.seltevex.hphstacks.R;
import com.seltevex.hphstacks.manager.HPH_Appconfig;

import java.util.Random;

/**
 * As a GcmListenerService subclass it receives onMessageReceived calls from the play services
 * library, with the sender and the message's data keys in a Bundle.
 */
public class GcmService extends GcmListenerService {
    private static final String TAG = "GCMService";

    //For Push
    @Override
    public void onMessageReceived(String from, Bundle bundle) {

        Log.v(TAG, "onReceive() : in");
        Log.v(TAG, "onReceive() : Bundle = " + bundle.toString());
        Log.v(TAG, "onReceive() : notification_id = " + bundle.getString("notification_id"));
        Log.v(TAG, "onReceive() : controller = " + bundle.getString("controller"));

        // Logs every key before any branching, so the payload shows up even for messages that
        // later return early.
        printPushKeyValues(bundle);

        try {
            // This read sits inside the try, before the controller check. If it throws, the "13"
            // branch is skipped and the message falls through to a normal notification.
            boolean isRtgc = HPH_Appconfig.isGateInSlipWithRtgc(this);
            String controller = "";
            String container_id = "";
            controller = bundle.getString("controller");
            container_id = bundle.getString("container_id");

            Log.d("push_test", "GCMService : onReceive() : controller = " + controller);
            Log.d("push_test", "GCMService : onReceive() : container_id = " + container_id);
            // The comparison is on the string "13" and is guarded against a missing key. With "13"
            // the method always returns here, whether or not HPH_Home is opened. Any other value,
            // for example "8", or no controller at all, goes on to the notification code below.
            if(controller != null && controller.equals("13")) {

                Log.d("push_test", "GCMService : onReceive() : isRtgc = "+isRtgc);
                Log.d("push_test", "GCMService : onReceive() : HPH_Appconfig.isGateInSlipActive = "+ HPH_Appconfig.isGateInSlipActive);
                Log.d("push_test", "GCMService : onReceive() : HPH_Appconfig.isHomeRunning = "+ HPH_Appconfig.isHomeRunning);
                Log.d("push_test", "GCMService : onReceive() : HPH_Appconfig.isAppInBg = "+ HPH_Appconfig.isAppInBg);

                // Both must be true to open the screen; if either is false, the push ends at the
                // return with nothing shown.
                if(isRtgc && HPH_Appconfig.isGateInSlipActive) {
                    Log.d(TAG, "onReceive() : open Gate In Slip");

                    Log.d("push_test", "GCMService : onReceive() : open Gate In Slip");

                    // NEW_TASK is required when starting an activity from a Service. CLEAR_TOP
                    // with SINGLE_TOP reuses an existing HPH_Home, which then gets the push extras
                    // through onNewIntent instead of being recreated.
                    startActivity(new Intent(this, HPH_Home.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtras(bundle));
                }

                return;
            }
        } catch (Exception e) {
            e.getMessage();
            Log.d(TAG, "onReceive() : Exception = " + e.getMessage());
            Log.d("push_test", "GCMService : onReceive() : Exception = " + e.getMessage());
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(bundle.getString("title"));
        bigTextStyle.bigText(bundle.getString("message"));

        // A tap opens HPH_AppLaunchScreen with every push key copied into its extras, including
        // controller and notification_id.
        Intent intents = new Intent(this, HPH_AppLaunchScreen.class);
        intents.putExtras(bundle);
        intents.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intents.addCategory(Intent.CATEGORY_LAUNCHER);


        // The fallback id lies in 1,000,000 to 1,999,999. A notification_id of "42" replaces it
        // with 42. A missing key or "abc" makes parseInt throw, and then the random value stays. A
        // second push with the same server id replaces the earlier notification instead of adding
        // one.
        int alartid = new Random().nextInt(1000000) + 1000000;
        try{
            alartid = Integer.parseInt(bundle.getString("notification_id"));
            Log.d(TAG,"alartid = "+alartid);
        }catch (Exception e){}

        // The id also serves as the request code, so each distinct id gets its own PendingIntent.
        // For a repeated id, FLAG_UPDATE_CURRENT swaps in the newer extras, and FLAG_IMMUTABLE
        // keeps whoever holds the PendingIntent from changing it.
        PendingIntent pIntent = PendingIntent.getActivity(this, alartid ,intents, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);

        // This must run before notify, because the builder below posts to the channel id "default"
        // that this call creates.
        initChannels(this);

        // Title and message appear both collapsed and, through bigTextStyle, expanded. A missing
        // key just gives null text.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "default")
                .setContentTitle(bundle.getString("title"))
                .setContentText(bundle.getString("message"))
                .setContentIntent(pIntent)
                .setSmallIcon(R.drawable.hph_app_icon_48)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.app_icon))
                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND)
                .setStyle(bigTextStyle);

        Notification notification = mBuilder.build();

        // Passes a fixed 1 on every push, not a count of received messages.
        HPH_Appconfig.setBadge(this,1);
        notificationManager.notify(alartid, notification);

        // Notify in-app listeners about the push
        sendPushUpdateBroadcast();
        Log.d("push_test", "GCMService : onReceive() : end");
    }

    /**
     * Creates the "default" channel with high importance. It is static, so onReceive2 can call it
     * with any Context. Re-creating an existing channel id does not add a second channel, so it
     * can be called on every push.
     */
    public static void initChannels(Context context) {
        NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel mChannel = new NotificationChannel("default", "Default", NotificationManager.IMPORTANCE_HIGH);
        mChannel.setDescription("");
        mNotificationManager.createNotificationChannel(mChannel);
    }

    /**
     * Sends a bare PUSH_UPDATE action through LocalBroadcastManager, so only receivers in this
     * app's process get it. There are no extras, so listeners only learn that a push arrived.
     * Exceptions are swallowed after the notification has already been posted.
     */
    private void sendPushUpdateBroadcast() {
        try{
            Log.d("push_test", "push update : GcmService : sendPushUpdateBroadcast()");
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("PUSH_UPDATE"));
        }catch (Exception e){}
    }

    /**
     * Joins every key and value into one line. For example, title=Hi and message=Msg give "Bundle
     * : { title => Hi; message => Msg; }", in keySet order. A null bundle or a failing lookup is
     * caught and logged.
     */
    public static void printPushKeyValues(Bundle bundle){
        try{
            String values = "Bundle : {";
            for (String key: bundle.keySet())
            {
                values += " "+key + " => " + bundle.get(key)+";";
            }
            values += " }";
            Log.d("push_test", "GCMService : onReceive() : printPushKeyValues() : bundle = "+ values);
            Log.d(TAG, "onReceive() : printPushKeyValues() : bundle = "+ values);
        }catch (Exception e){
            e.getStackTrace();
            Log.d("push_test", "GCMService : onReceive() : printPushKeyValues() : Exception = "+ e.getMessage());
            Log.d(TAG, "onReceive() : printPushKeyValues() : Exception = "+ e.getMessage());
        }
    }

    /**
     * Starts RegistrationIntentService, which fetches, uploads and subscribes the token. The log
     * line only prints a PendingIntent made for a blank Intent.
     */
    public static void registerGCM(Context mContext) {
        Log.v(TAG, "Register GCM = "+PendingIntent.getBroadcast(mContext, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE));
        mContext.startService(new Intent(mContext, RegistrationIntentService.class));
    }

    /**
     * The random id in 1,000,000 to 1,999,999 is used as notification_id and in the title.
     * Controller "8" keeps onReceive2 on the notification path. HPH_Appconfig.context must hold a
     * Context when this runs.
     */
    public static void testSendNoti() {
        int j = new Random().nextInt(1000000)+1000000;

        Bundle bundle = new Bundle();
        bundle.putString("notification_id",String.valueOf(j));
        bundle.putString("title","Test : "+String.valueOf(j));
        bundle.putString("message","Msg");
        bundle.putString("terminal_port","sampleterminal");
        bundle.putString("controller",String.valueOf(8));
        bundle.putString("controller_id","OOLU112461");

        Intent intent = new Intent();
        intent.putExtras(bundle);

        onReceive2(HPH_Appconfig.context, intent);
    }

    /**
     * Follows the same flow as onMessageReceived but takes any Context and an Intent. It does not
     * send PUSH_UPDATE. The intent must carry extras.
     */
    public static void onReceive2(Context context, Intent intent) {
        Log.v(TAG, "onReceive() : in");
        Bundle bundle = intent.getExtras();
        Log.v(TAG, "onReceive() : Bundle = " + intent.getExtras().toString());
        Log.v(TAG, "onReceive() : notification_id = " + intent.getStringExtra("notification_id"));
        Log.v(TAG, "onReceive() : controller = " + intent.getStringExtra("controller"));

        printPushKeyValues(bundle);

        try {
            boolean isRtgc = HPH_Appconfig.isGateInSlipWithRtgc(context);
            String controller = "";
            String container_id = "";
            controller = bundle.getString("controller");
            container_id = bundle.getString("container_id");

            Log.d("push_test", "GCMService : onReceive() : controller = " + controller);
            Log.d("push_test", "GCMService : onReceive() : container_id = " + container_id);
            if(controller != null && controller.equals("13")) {

                Log.d("push_test", "GCMService : onReceive() : isRtgc = "+isRtgc);
                Log.d("push_test", "GCMService : onReceive() : HPH_Appconfig.isGateInSlipActive = "+ HPH_Appconfig.isGateInSlipActive);
                Log.d("push_test", "GCMService : onReceive() : HPH_Appconfig.isHomeRunning = "+ HPH_Appconfig.isHomeRunning);
                Log.d("push_test", "GCMService : onReceive() : HPH_Appconfig.isAppInBg = "+ HPH_Appconfig.isAppInBg);

                if(isRtgc && HPH_Appconfig.isGateInSlipActive) {
                    Log.d(TAG, "onReceive() : open Gate In Slip");

                    Log.d("push_test", "GCMService : onReceive() : open Gate In Slip");

                    // NEW_TASK lets this start from a caller's Context that is not an Activity.
                    context.startActivity(new Intent(context, HPH_Home.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtras(bundle));
                }

                return;
            }
        } catch (Exception e) {
            e.getMessage();
            Log.d(TAG, "onReceive() : Exception = " + e.getMessage());
            Log.d("push_test", "GCMService : onReceive() : Exception = " + e.getMessage());
        }

        // NOTIFICATION_SERVICE is Context's constant, seen here through inheritance; the lookup
        // itself goes through the passed Context.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(bundle.getString("title"));
        bigTextStyle.bigText(bundle.getString("message"));

        Intent intents = new Intent(context, HPH_AppLaunchScreen.class);
        intents.putExtras(bundle);
        intents.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intents.addCategory(Intent.CATEGORY_LAUNCHER);

        int alartid = new Random().nextInt(1000000) + 1000000;
        try{
            // Reads notification_id from the intent, the same source as bundle, with the same
            // random fallback.
            alartid = Integer.parseInt(intent.getStringExtra("notification_id"));
            Log.d(TAG,"alartid = "+alartid);
        }catch (Exception e){}

        PendingIntent pIntent = PendingIntent.getActivity(context, alartid ,intents, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);

        initChannels(context);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "default")
                .setContentTitle(bundle.getString("title"))
                .setContentText(bundle.getString("message"))
                .setContentIntent(pIntent)
                .setSmallIcon(R.drawable.hph_app_icon_48)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_icon))
                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND)
                .setStyle(bigTextStyle);

        Notification notification = mBuilder.build();

        HPH_Appconfig.setBadge(context,1);
        notificationManager.notify(alartid, notification);

        Log.d("push_test", "GCMService : onReceive() : end");
    }

}
