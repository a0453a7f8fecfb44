/*
 * Stand-in for Google Play's expansion file downloader service (a store service, not served by
 * any registry). On start it asks the licence server stand-in, which always refuses, so it
 * downloads nothing and stops itself. Subclasses give the key, the salt and the alarm receiver.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.vending.licensing.LicenseChecker;

public abstract class DownloaderService extends Service {
    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (new LicenseChecker().checkAccess(getPackageName(), getPublicKey()) == LicenseChecker.NOT_LICENSED) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
