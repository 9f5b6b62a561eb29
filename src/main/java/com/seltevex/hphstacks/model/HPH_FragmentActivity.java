/*
 * Base activity that localises every screen and manages the app's force-update and notification
 * broadcasts. attachBaseContext wraps the base context with the saved locale before resources
 * load, and onCreate sets the default and language config again. Local "PUSH_UPDATE" and
 * "CALLING_FORCE_UPDATE_WS" receivers live from onCreate to onDestroy. When the activity field is
 * a home screen, resuming registers the phone-unlock and "CHECK_FORCE_UPDATE" receivers. Other
 * screens unregister them through the static activity_home. onResume also clears the badge after a
 * pause, may start a force-update check, resets HPH_Appconfig flags, refreshes the notification
 * list for three screen types, and resumes the GDPR flow after its result.
 */
package com.seltevex.hphstacks.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.seltevex.hphstacks.HPH_EIRDetail_Email;
import com.seltevex.hphstacks.HPH_Home;
import com.seltevex.hphstacks.HPH_MOLCelebration;
import com.seltevex.hphstacks.HPH_VGM;
import com.seltevex.hphstacks.R;
import com.seltevex.hphstacks.analytics.AnalyticsApplication;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_ContextWrapper;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;

import java.util.Locale;

public class HPH_FragmentActivity extends AppCompatActivity implements HPH_WebserviceInterface {
    private static final String TAG = "HPH_FragmentActivity";

    /**
     * Last resumed instance whose activity field is HPH_Home. Non-home screens use it to
     * unregister the home receivers, and onDestroy clears it only when it still points at this
     * instance.
     */
    public static HPH_FragmentActivity activity_home;

    /**
     * Created on the first showprogress and reused afterwards.
     */
    private ProgressDialog progress = null;
    /**
     * Stops the unlock and force-update receivers from registering twice. Every
     * unregisterPhoneUnlockReceiver that passes its check resets it.
     */
    private boolean phoneUnlockReceiverRegistered = false;
    /**
     * set_new_count dereferences this view, so it must be assigned before that call.
     */
    protected TextView btn_notification;

    /**
     * The screen that the receivers and checks act on. While it is null, no receiver is registered
     * and the counter is never refreshed, because instanceof is false for null.
     */
    protected Activity activity;
    protected boolean _isOnResume = false;
    /**
     * Set by onPause and cleared by the next onResume. The badge reset therefore runs when
     * returning to the screen, not on the first resume.
     */
    private boolean pause = false;

    protected boolean hasNotiCenterbtn = false;
    /**
     * Set in onActivityResult, which runs before onResume when returning, and consumed once by
     * onResume.
     */
    private boolean returnFromGdpr = false;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context before any resources load, so even the first layout inflation uses the
        // saved language.
        super.attachBaseContext(HPH_ContextWrapper.wrap(newBase, HPH_FragmentActivity.getAppLocale(newBase)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("day_night_check", "HPH_FragmentActivity : onCreate()");
        super.onCreate(savedInstanceState);

        // Applies the locale to the process default and the base context configuration, in
        // addition to the wrapper.
        Locale current = getAppLocale(getBaseContext());
        Locale.setDefault(current);
        HPH_ContextWrapper.updateLangConfig(getBaseContext(), current);

        registerPhoneUnlockReceiver();

        Log.d("push_test", "push update : HPH_FragmentActivity : onCreate() : registerReceiver()");
        LocalBroadcastManager.getInstance(this).registerReceiver(pushUpdateReceiver, new IntentFilter("PUSH_UPDATE"));

        Log.d("app_version_check", "HPH_FragmentActivity : onCreate() : register callingForceUpdateWsReceiver");
        LocalBroadcastManager.getInstance(this).registerReceiver(callingForceUpdateWsReceiver, new IntentFilter("CALLING_FORCE_UPDATE_WS"));
    }

    //获取语言状态
    public static Locale getAppLocale(Context mContext) {
        // Mode 0 is the private preferences file, and a missing value gives "en".
        String language = mContext.getSharedPreferences(HPH_Appconfig.preferences_key, 0).getString(HPH_Appconfig.app_language_key, "en");
        Locale myLocale = HPH_FragmentActivity.getLocale(language);
        return myLocale;
    }

    /**
     * Case-sensitive exact match. "en_GB" gives Locale.UK, "th" gives Locale("th"), and anything
     * unlisted, such as "EN", gives English. A null argument throws NullPointerException, because
     * equals is called on it.
     */
    public static Locale getLocale(String language) {
        Locale myLocale = null;

        if (language.equals("en")) {
            myLocale = new Locale("en");
        } else if (language.equals("en_GB")) {
            myLocale = Locale.UK;
        } else if (language.equals("en_MX")) {
            myLocale = new Locale("en", "MX");
        } else if (language.equals("es")) {
            myLocale = new Locale("es");
        } else if (language.equals("es_MX")) {
            myLocale = new Locale("es", "MX");
        } else if (language.equals("ca")) {
            myLocale = new Locale("ca");
        } else if (language.equals("th")) {
            myLocale = new Locale("th");
        }else if (language.equals("sw")) {
            myLocale = new Locale("sw");
        }else if (language.equals("ar")) {
            myLocale = new Locale("ar");
        }else if (language.equals("hi")) {
            myLocale = new Locale("hi");
        }else if (language.equals("ur")) {
            myLocale = new Locale("ur");
        }else if (language.equals("sv")) {
            myLocale = new Locale("sv");
        }else {
            myLocale = new Locale("en");
        }

        return myLocale;
    }

    /**
     * Static version of the onCreate locale steps, for contexts that do not pass through
     * attachBaseContext.
     */
    public static void setLanguage(Context mContext) {
        Locale myLocale = getAppLocale(mContext);
        Locale.setDefault(myLocale);
        HPH_ContextWrapper.updateLangConfig(mContext, myLocale);
    }

    private void registerPhoneUnlockReceiver() {
        // Needs a non-null activity that requires force-update checks. Both receivers are
        // registered together, and the flag is set after them.
        if (!phoneUnlockReceiverRegistered && activity != null && HPH_Appconfig.needToCheckForceUpdate(activity)){
            Log.d("app_version_check", "HPH_FragmentActivity : registerPhoneUnlockedReceiver() : activity = " + activity);
            HPH_Appconfig.registerPhoneUnlockedReceiver(activity);
            registerForceUpdateReceiver();
            phoneUnlockReceiverRegistered = true;
        }
    }

    private void registerForceUpdateReceiver() {
        if (HPH_Appconfig.needToCheckForceUpdate(activity)){
            // From API 33 the call passes an explicit export flag. Older versions use the
            // two-argument overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Log.d("app_version_check", "registerPhoneUnlockedReceiver() : activity with exported = " + activity);
                activity.registerReceiver(forceUpdateReceiver, new IntentFilter("CHECK_FORCE_UPDATE"), Context.RECEIVER_EXPORTED);
            } else {
                Log.d("app_version_check", "registerPhoneUnlockedReceiver() : activity = " + activity);
                activity.registerReceiver(forceUpdateReceiver, new IntentFilter("CHECK_FORCE_UPDATE"));
            }
        }
    }

    BroadcastReceiver forceUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("app_version_check", "HPH_FragmentActivity : forceUpdateReceiver : onReceive() : Phone unlocked : activity = " + activity);
            // An unlock while the screen is paused or stopped is ignored. The check only starts
            // when no push-recommendation check is already running.
            boolean isVisible = ((HPH_FragmentActivity) activity).isVisible();
            Log.d("app_version_check", "HPH_FragmentActivity : forceUpdateReceiver : onReceive() : Phone unlocked : isVisible = " + isVisible);
            if (!isVisible) {
                //非 active 狀態
                Log.d("app_version_check", "HPH_FragmentActivity : forceUpdateReceiver : onReceive() : Phone unlocked : return 1");
                return;
            }

            if (!HPH_Appconfig.isPushRecommendChecking){
                Log.d("app_version_check", "HPH_FragmentActivity : forceUpdateReceiver : onReceive() : Phone unlocked : need to check force update");
                // Set before the check starts, so onResumeCheckForceUpdate can tell that an unlock
                // triggered it.
                HPH_Appconfig.isPhoneUnlocked = true;
                HPH_Appconfig.onResumeCheckForceUpdate(activity, null);
            }
        }
    };

    /**
     * Registered and unregistered, but it ignores the broadcast.
     */
    BroadcastReceiver callingForceUpdateWsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("app_version_check", "HPH_FragmentActivity : onResume() : activity = " + activity);

        _isOnResume = true;

        if (activity != null && activity instanceof HPH_Home) {
            // Only screens whose activity field is a home screen become the shared home reference.
            activity_home = this;
        }

        if(pause){
            // Clears the app icon badge when returning from a pause.
            HPH_Appconfig.setBadge(this, 0);
            pause = false;
        }

        // Skipped while a push-recommendation check runs or after a recommendation alert was just
        // shown.
        if (HPH_Appconfig.needToCheckForceUpdate(activity) && !HPH_Appconfig.isPushRecommendChecking && !HPH_Appconfig.isNormalRecommendAlerted){
            Log.d("app_version_check", "HPH_FragmentActivity : onResume() : need to check force udpate");
            HPH_Appconfig.onResumeCheckForceUpdate(activity, null);
        }

        // Uses up the alert flag and clears the background and unlock flags, so the next resume
        // checks again.
        if(HPH_Appconfig.isNormalRecommendAlerted){
            HPH_Appconfig.isNormalRecommendAlerted = false;
            HPH_Appconfig.isAppInBg = false;
            HPH_Appconfig.isPhoneUnlocked = false;
        }
        HPH_Appconfig.resetAppInBgAndPhoneLocked();

        Log.d("app_version_check", "HPH_FragmentActivity : onResume() : updateNotiCounter()");
        updateNotiCounter();

        // The home screen registers its receivers. Any other screen unregisters the home
        // receivers, and a null activity_home throws NullPointerException, which is only printed.
        if (activity != null && activity instanceof HPH_Home) {
            Log.d("app_version_check", "HPH_FragmentActivity : onResume() : registerPhoneUnlockReceiver()");
            registerPhoneUnlockReceiver();
        }
        else {
            try {
                activity_home.unregisterPhoneUnlockReceiver();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs once per accepted GDPR result, and a failure still clears the flag.
        if (returnFromGdpr) {
            try {
                HPH_Appconfig.resumeFlowAfterAcceptGdpr();
            } catch (Exception e) {
                e.printStackTrace();
            }
            returnFromGdpr = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("app_version_check", "HPH_FragmentActivity : onPause() : activity = " + activity);

        _isOnResume = false;
        pause = true;
        // A home screen keeps its receivers while paused if home is still on top. Otherwise they
        // are removed.
        if (activity != null && activity instanceof HPH_Home && !AnalyticsApplication.isHomeActivityOnTop()) {
            Log.d("app_version_check", "HPH_FragmentActivity : onPause() : unregisterForceUpdateReceiver()");
            unregisterPhoneUnlockReceiver();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        System.gc();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();

        // Dismisses a showing progress dialog so it does not outlive the window.
        cancelprogress();
        if (activity_home == this) {
            activity_home = null;
        }
        unregisterPhoneUnlockReceiver();
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(callingForceUpdateWsReceiver);
        } catch (Exception e) {}

        try {
            Log.d("push_test", "push update : HPH_FragmentActivity : onDestroy() : unregisterReceiver()");
            LocalBroadcastManager.getInstance(this).unregisterReceiver(pushUpdateReceiver);
        } catch (Exception e) {}
    }

    /**
     * Uses the same condition as registration. The flag resets before the receiver is removed, and
     * removing a receiver that was never registered throws, which is only printed.
     */
    private void unregisterPhoneUnlockReceiver() {
        Log.d("app_version_check", "HPH_FragmentActivity : unregisterPhoneUnlockReceiver() : activity = " + activity);
        if (activity != null && HPH_Appconfig.needToCheckForceUpdate(activity)) {
            HPH_Appconfig.unregisterPhoneUnlockedReceiver(activity);
            phoneUnlockReceiverRegistered = false;
            try { unregisterReceiver(forceUpdateReceiver); } catch (Exception e) { e.printStackTrace(); }
        }
    }

    private void unregisterForceUpdateReceiver() {
        Log.d("app_version_check", "HPH_FragmentActivity : unregisterForceUpdateReceiver() : activity = " + activity);
        if (activity != null && HPH_Appconfig.needToCheckForceUpdate(activity)) {
            try { unregisterReceiver(forceUpdateReceiver); } catch (Exception e) { e.printStackTrace(); }
        }
    }

    /**
     * Repeated calls show one dialog, because it is created once and skipped while already
     * showing.
     */
    public void showprogress(){
        if (progress == null) {
            progress = new ProgressDialog(this, 0);
            progress.setMessage("loading");
        }

        if (progress.isShowing()) {
            return ;
        }

        progress.show();
    }

    /**
     * Returns quietly when the dialog was never created or is already hidden.
     */
    public void cancelprogress(){
        if (progress == null) {
            return ;
        }

        if (!progress.isShowing()) {
            return ;
        }

        progress.dismiss();
    }

    public boolean isVisible(){
        return _isOnResume;
    }

    /**
     * A count of 0 gives grey text on the plain circle. Any other count, such as 3, gives red text
     * on the received circle and the label "3".
     */
    public void set_new_count(){
        if(HPH_WebserviceManager.manager().totalAmountOfNotifications == 0) {
            btn_notification.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
            btn_notification.setBackground(getResources().getDrawable(R.drawable.notification_background_circle_dnm));
        }else{
            btn_notification.setTextColor(getResources().getColor(R.color.red));
            btn_notification.setBackground(getResources().getDrawable(R.drawable.notification_background_circle_received_dnm));
        }
        btn_notification.setText(HPH_WebserviceManager.manager().totalAmountOfNotifications+"");
    }

    private void updateNotiCounter(){
        if(requiredUpdateNotiCounter(activity)) {
            updateNotiCounter2();
        }
    }

    // Activities whose notification counter must be refreshed
    protected boolean requiredUpdateNotiCounter(Context context) {
        // Only these three screens refresh on resume or push. For any other screen, including a
        // null activity, this returns false.
        return context instanceof HPH_VGM || context instanceof HPH_MOLCelebration || context instanceof HPH_EIRDetail_Email;
    }

    /**
     * Goes through updateNotiCounter, so the screen filter applies to pushes as well.
     */
    BroadcastReceiver pushUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateNotiCounter();
        }
    };

    private void updateNotiCounter2() {
        Log.d("push_test", "push update : HPH_FragmentActivity : updateNotiCounter2()");
        if(isVisible()) {
            // Sends the request only while resumed. hph_response only logs, so the result is not
            // used here.
            HPH_WebserviceManager.manager().getnotifications_list(HPH_Appconfig.getuserid(this), this, this);
        }
    }

    //HPH_WebserviceInterface 實作
    @Override
    public void hph_response(HPH_WebserviceData data){
        Log.v("push_test", "push update : HPH_FragmentActivity : hph_response()");
    }

    protected void showMessageDialog(String message){
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //dismiss the dialog
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the GDPR screen sets the flag.
        if (requestCode == HPH_Appconfig.id_act_back_finish_gdpr && resultCode == RESULT_OK) {
            returnFromGdpr = true;
        }
    }

    protected void hideKeyboard(){
        HPH_Appconfig.hiddenKeyboard(this);
    }

    /**
     * Builds the same dialog as showMessageDialog, with one OK button that only dismisses it.
     */
    protected void showSimpleDialog(String message){
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //dismiss the dialog
            }
        });
        builder.show();
    }
}
