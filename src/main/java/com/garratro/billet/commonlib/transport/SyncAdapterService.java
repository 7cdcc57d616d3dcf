/*
 * Android service that shares one lazily created AccountSyncAdapter across all its instances and
 * returns that adapter's binder to clients that bind to it.
 */
package com.garratro.billet.commonlib.transport;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.sync.AccountSyncAdapter;

public class SyncAdapterService extends Service {
    private static AccountSyncAdapter syncAdapter = null;
    private static final Object syncLock = new Object();

    @Override
    public IBinder onBind(Intent intent) {
        // Relies on onCreate having built syncAdapter; Android calls onCreate before onBind.
        return syncAdapter.getSyncAdapterBinder();
    }

    @Override
    public void onCreate() {
        /*
         * Create the sync adapter once; it is shared by all service instances.
         */
        synchronized (syncLock) {
            if (null == syncAdapter)
                syncAdapter = new AccountSyncAdapter(this.getApplicationContext(), true);
        }
    }
}
