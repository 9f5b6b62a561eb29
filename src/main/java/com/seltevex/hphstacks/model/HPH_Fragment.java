/*
 * Base fragment that applies the saved app language and keeps a page's notification data fresh. In
 * onCreate it reads the language preference, turns it into a Locale, makes that the process
 * default and writes it into the shared Resources. It then registers two local broadcast
 * receivers, which onDestroy removes. _isOnResume is true only between onResume and onPause. A
 * resume, filtered by page type, or any "PUSH_UPDATE" broadcast requests the notification list
 * through HPH_WebserviceManager, but only while resumed.
 */
package com.seltevex.hphstacks.model;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.seltevex.hphstacks.HPH_AppLaunchScreen;
import com.seltevex.hphstacks.HPH_Home;
import com.seltevex.hphstacks.HPH_LoadingFragment;
import com.seltevex.hphstacks.HPH_Notification;
import com.seltevex.hphstacks.HPH_ShippingInformation;
import com.seltevex.hphstacks.HPH_Weather;
import com.seltevex.hphstacks.R;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;

import java.util.Locale;

public class HPH_Fragment extends Fragment implements HPH_WebserviceInterface{
    private static final String TAG = "HPH_Fragment";

    /**
     * Page that the notification checks look at. While it is null, the resume refresh never runs,
     * and a push refresh only requests the list.
     */
    protected Fragment fragment;
    /**
     * Gates updateNotiCounter2, so a push broadcast that arrives while the fragment is paused
     * sends no request.
     */
    protected boolean _isOnResume = false;
    protected boolean isRootFragment = true;
    public boolean isResetField = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("app_version_check", "HPH_Fragment : onCreate() : fragment = " + fragment);

        super.onCreate(savedInstanceState);

        // Mode 0 is a private preferences file, and a missing value counts as "en". getActivity()
        // must be attached here.
        String language = getActivity().getSharedPreferences(HPH_Appconfig.preferences_key, 0).getString(HPH_Appconfig.app_language_key, "en");
        Locale myLocale = null;

        // Same table as HPH_FragmentActivity.getLocale, matched exactly. For example, "es_MX"
        // gives Locale("es","MX"), and an unlisted value such as "fr" falls through to English.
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
        } else {
            myLocale = new Locale("en");
        }

        // Changes the default for the whole process, not just this fragment.
        Locale.setDefault(myLocale);
        Resources resources = getResources();
        // Copy the configuration, set the locale and apply it to the shared Resources object.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(myLocale);
        // Writes into the Resources object this fragment shares with its activity, so strings
        // loaded afterwards use the chosen locale.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        Log.d("push_test", "push update : HPH_Fragment : onCreate() : registerReceiver()");
        // Registered against the host activity and paired with the unregister in onDestroy.
        // Without that unregister, the manager would keep calling a destroyed fragment.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(pushUpdateReceiver, new IntentFilter("PUSH_UPDATE"));

        Log.d("app_version_check", "HPH_Fragment : onCreate() : register callingForceUpdateWsReceiver");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(callingForceUpdateWsReceiver, new IntentFilter("CALLING_FORCE_UPDATE_WS"));

        // Root fragment when the home activity holds no more than one fragment
        try{
            // With one fragment on the home stack this is the root page. A host that is not
            // HPH_Home fails the cast, which the catch treats as root.
            if(!((HPH_Home) getActivity()).hasMoreThanOneFragment()){
                isRootFragment = true;
            }else{
                isRootFragment = false;
            }
        }catch (Exception e){
            Log.e(TAG, "onCreateView(): error = " + e.toString());
            e.printStackTrace();
            isRootFragment = true;
        }

        Log.d(TAG, "onCreateView(): isRootFragment = " + isRootFragment);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d("app_version_check", "HPH_Fragment : onResume() : fragment = " + fragment);
        _isOnResume = true;

        Log.d("app_version_check", "HPH_Fragment : onResume() : updateNotiCounterOnResume()");
        updateNotiCounterOnResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        _isOnResume = false;
    }

    @Override
    public void onStop() {
        super.onStop();

        System.gc();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        System.gc();

        // Each unregister has its own try, so an exception from the first does not skip the
        // second.
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(callingForceUpdateWsReceiver);
        } catch (Exception e) {}

        try {
            Log.d("push_test", "push update : HPH_Fragment : onDestroy() : unregisterReceiver()");
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pushUpdateReceiver);
        } catch (Exception e) {}
    }

    /**
     * Only logs when the broadcast arrives.
     */
    BroadcastReceiver callingForceUpdateWsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("app_version_check", "HPH_Fragment : callingForceUpdateWsReceiver : onReceive()");
        }
    };

    /**
     * Reports the resumed state, not whether the view is on screen.
     */
    public boolean _isVisible(){
        return _isOnResume;
    }

    /**
     * Empty hook for subclasses. The resume and push paths in this class call updateNotiCounter2
     * instead.
     */
    protected void updateNotiCounter(){
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d("noti_check", "HPH_Fragment : onActivityResult() : requestCode = " + requestCode + ", resultCode = " + resultCode);
        try {
            // Acts only on the notification request with RESULT_OK. When the result sets
            // click_noti_btn, the home activity handles the button tap. A null data intent or a
            // non-home host throws, and the catch swallows it.
            if (requestCode == HPH_Appconfig.activity_request_code_noti){
                if(resultCode == Activity.RESULT_OK){
                    boolean onBackPressed = data.getBooleanExtra("onBackPressed", false);
                    boolean click_noti_btn = data.getBooleanExtra("click_noti_btn", false);

                    Log.d("noti_check", "HPH_Fragment : onActivityResult() : onBackPressed = " + onBackPressed);
                    Log.d("noti_check", "HPH_Fragment : onActivityResult() : click_noti_btn = " + click_noti_btn);

                    if (click_noti_btn){
                        ((HPH_Home) getActivity()).clickNotiBtn();
                    }
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Subclasses override this. The base category is empty.
     */
    public String getAnalyticsCategory(){
        return "";
    }

    private void updateNotiCounterOnResume() {
        if(requiredUpdateNotiCounter(fragment)) {
            updateNotiCounter2();
        }
    }

    // Pages whose notification counter must be refreshed
    protected boolean requiredUpdateNotiCounter(Fragment fragment) {
        Log.d("app_version_check", "HPH_Fragment : requiredUpdateNotiCounter() : fragment = " + fragment);
        Log.d("app_version_check", "HPH_Fragment : requiredUpdateNotiCounter() : HPH_AppLaunchScreen.isNotiCenterCountIsCalled = " + HPH_AppLaunchScreen.isNotiCenterCountIsCalled);

        // The shipping page skips exactly one resume refresh after the launch screen has already
        // fetched the count. The flag is cleared here, so the next resume refreshes. Any other
        // non-null page refreshes unless it is the loading or weather page.
        if (fragment != null && fragment instanceof HPH_ShippingInformation && HPH_AppLaunchScreen.isNotiCenterCountIsCalled){//是否已呼叫過 NotiCenter 的 WS
            HPH_AppLaunchScreen.isNotiCenterCountIsCalled = false;
            return false;
        }else{
            return fragment != null && !(fragment instanceof HPH_LoadingFragment) && !(fragment instanceof HPH_Weather) ? true : false;
        }
    }

    /**
     * Calls updateNotiCounter2 directly and skips the page filter, so loading and weather pages
     * also send the request on a push.
     */
    BroadcastReceiver pushUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateNotiCounter2();
        }
    };

    private void updateNotiCounter2() {
        if(_isVisible()) {
            Log.d("push_test", "push update : HPH_Fragment : updateNotiCounter2() : fragment = " + fragment);

            Log.d("app_version_check", "HPH_Fragment : updateNotiCounter2() : fragment = " + fragment);
            // The notification page rebuilds its list before the new request is sent.
            if (fragment != null && fragment instanceof HPH_Notification){
                Log.d("Notifications", "updateNotiCounter2() : updateListBox()");
                ((HPH_Notification) fragment).updateListBox();
            }

            // Passes this fragment as the callback, and hph_response only logs, so subclasses that
            // need the data must override it.
            HPH_WebserviceManager.manager().getnotifications_list(HPH_Appconfig.getuserid(getActivity()), getActivity(), this);
        }
    }

    //HPH_WebserviceInterface 實作
    @Override
    public void hph_response(HPH_WebserviceData data){
        Log.v("push_test", "HPH_Fragment : hph_response()");
    }

    protected void hideKeyboard(){
        HPH_Appconfig.hiddenKeyboard(getActivity());
    }

    protected void keyboardDontAdjustLayout(){
        try {
            // Makes the window pan above the soft keyboard instead of resizing. A detached
            // fragment throws here, and the error is only printed.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Dialog with one OK button. Pressing it only dismisses the dialog.
     */
    protected void showSimpleDialog(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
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
