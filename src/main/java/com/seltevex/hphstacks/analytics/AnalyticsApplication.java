/*
 * Starts app-wide services once per process. It registers itself for activity lifecycle callbacks
 * and a MemoryBoss for component callbacks, creates a throwaway WebView, applies the day/night
 * mode and keeps the application context in a static field. It then creates the sync account and
 * asks for an immediate sync. Activities are kept in a static list in the order they were created
 * and are removed when destroyed, and isHomeActivityOnTop reads the last entry of that list. The
 * Firebase Analytics instance is created on first request and cached.
 */
package com.seltevex.hphstacks.analytics;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.seltevex.hphstacks.HPH_Home;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.utils.MemoryBoss;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsApplication extends Application implements Application.ActivityLifecycleCallbacks {
	
    FirebaseAnalytics mFirebaseAnalytics;
    MemoryBoss mMemoryBoss;

    @Override
    public void onCreate() {
        super.onCreate();
    	// Application.onCreate runs before any activity is created, so registering here means
    	// every activity of the process passes through onActivityCreated and lands in
    	// activityList.
    	registerActivityLifecycleCallbacks(this);
        mMemoryBoss = new MemoryBoss();
        registerComponentCallbacks(mMemoryBoss);
        // Create a WebView once up front; failures (e.g. no WebView installed) are ignored
        try {
            new WebView(getApplicationContext());
        } catch (Exception ignored) {
        }
        Log.d("day_night_check", "AnalyticsApplication : onCreate() : updateAppDayNightMode()");
        HPH_Appconfig.updateAppDayNightMode(getApplicationContext());

        // baseContext must be set before CreateSyncAccount receives it below; it is static so
        // other code can reach the application context without this instance.
        baseContext = getApplicationContext();
		
		// Create the sync account and request an expedited sync
        try {
            // Any exception from account creation or the sync request is logged and swallowed, so
            // app start continues without a sync account.
            mAccount = CreateSyncAccount(baseContext);
            Bundle settingsBundle = new Bundle();
            settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            // Marking the account syncable for AUTHORITY comes before requestSync; the MANUAL and
            // EXPEDITED extras ask the system to run the sync now rather than on its own schedule.
            ContentResolver.setIsSyncable(mAccount, AUTHORITY, 1);
            ContentResolver.requestSync(mAccount, AUTHORITY, settingsBundle);
        }catch (Exception e){
            Log.e("SyncAdapter", "Create Sync Adapter Failed: " + e);
        }
    }
	
    public static final String ACCOUNT = "HPHServiceProvider";
    Account mAccount;
	public static final String ACCOUNT_TYPE = "com.seltevex.hphstacks";
    public static final String AUTHORITY = "com.seltevex.hphstacks.provider";

	/**
	 * Returns a new Account with the same name and type whether or not addAccountExplicitly
	 * succeeds, so callers get a usable handle on every launch, including when the account already
	 * exists.
	 */
	public static Account CreateSyncAccount(Context context){
		// Create the account type and default account
		Account newAccount = new Account(ACCOUNT, ACCOUNT_TYPE);
		// Get an instance of the Android account manager
		AccountManager accountManager = (AccountManager) context.getSystemService(ACCOUNT_SERVICE);
		if (accountManager.addAccountExplicitly(newAccount, null, null)){
            Log.d("SyncAdapter", "AnalyticsApplication : Add Account Success");
		}else {
			// The account already exists or could not be added
            Log.d("SyncAdapter", "AnalyticsApplication : Add Account Failed - Already exist");
		}
		return newAccount;
	}

    public static Context baseContext;

    /**
     * Synchronized so that two first callers on different threads create and cache only one
     * instance.
     */
    public synchronized FirebaseAnalytics getDetaultFireBaseAnalytics() {
        if (mFirebaseAnalytics == null) {
        	mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }
        return mFirebaseAnalytics;
    }

	/**
	 * The contains checks keep each activity in the list once. Since entries are appended on
	 * creation, the last element is the most recently created activity still alive, which is not
	 * always the one in front.
	 */
	public static List<Activity> activityList = new ArrayList<>();
	
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (!activityList.contains(activity)) {
        	activityList.add(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    	if(activityList.contains(activity)) {
    		activityList.remove(activity);
    	}
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }
    
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

	/**
	 * True only when the last entry of activityList is an HPH_Home. On an empty list get(-1)
	 * throws, the exception is caught and the result is false.
	 */
	public static boolean isHomeActivityOnTop() {
		try {
			if (activityList != null && activityList.get(activityList.size()-1) instanceof HPH_Home) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
}
