/*
 * Named by ExpansionDownloaderService.getAlarmReceiverClassName: when the downloader's alarm
 * fires, starts the download service again.
 */
package it.jalmetro.metrocitta.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, ExpansionDownloaderService.class));
    }
}
