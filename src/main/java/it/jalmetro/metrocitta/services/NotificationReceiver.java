/*
 * Receives Alarm's daily broadcast and posts its message as a notification with its id, on the
 * "Main" channel that Home registers.
 */
package it.jalmetro.metrocitta.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import it.jalmetro.metrocitta.R;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        notify(context, intent.getIntExtra("notification_id", 0), intent.getStringExtra("notification_message"));
    }

    static void notify(Context context, int id, String message) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Main")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true);
        NotificationManagerCompat.from(context).notify(id, builder.build());
    }
}
