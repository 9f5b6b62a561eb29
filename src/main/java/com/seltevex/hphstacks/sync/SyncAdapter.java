/*
 * Its sync pass moves no data. It only makes sure the Google Play services security provider is
 * installed, and records any failure in the SyncResult stats so the sync framework can react.
 */
package com.seltevex.hphstacks.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;

public class SyncAdapter extends AbstractThreadedSyncAdapter {
    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        try {
            // Updates the security provider if needed

            Log.v("SyncAdapter", "<ProviderInstaller> Start install Provider Installer");
            // installIfNeeded blocks, which suits onPerformSync because the sync framework runs it
            // on a background thread.
            ProviderInstaller.installIfNeeded(getContext());
        } catch (GooglePlayServicesRepairableException e) {
            // A repairable failure shows a system notification that lets the user fix Play
            // services. It is counted as an I/O exception, which the sync framework treats as a
            // soft error that may be retried.
            GooglePlayServicesUtil.showErrorNotification(e.getConnectionStatusCode(), getContext());
            Log.v("SyncAdapter", "<ProviderInstaller> Provider Installer install failed");
            e.printStackTrace();
            syncResult.stats.numIoExceptions++;
            return;
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.v("SyncAdapter", "<ProviderInstaller> Provider Installer install failed");
            e.printStackTrace();
            // An unavailable provider is counted as an auth exception, which the sync framework
            // treats as a hard error.
            syncResult.stats.numAuthExceptions++;
            return;
        }

        Log.v("SyncAdapter", "<ProviderInstaller> Provider Installer installed success");
    }
}
