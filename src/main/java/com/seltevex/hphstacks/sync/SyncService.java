package com.seltevex.hphstacks.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hosts SyncAdapter for the system's sync manager: binding with the android.content.SyncAdapter
 * action hands out the adapter's binder (see res/xml/syncadapter.xml).
 */
public class SyncService extends Service {
    private static final Object lock = new Object();
    private static SyncAdapter syncAdapter = null;

    @Override
    public void onCreate() {
        synchronized (lock) {
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
