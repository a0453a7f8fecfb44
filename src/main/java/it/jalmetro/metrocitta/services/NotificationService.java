/*
 * Started by the reminder alarms that Alarms sets for an hour and minutes: posts the reminder and
 * sets the same alarm again for the next day, under the request code that Alarms.setAlarmAt uses.
 */
package it.jalmetro.metrocitta.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import it.jalmetro.metrocitta.R;

import java.util.Calendar;

public class NotificationService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent has no hour or minutes, so nothing is posted or rescheduled, but the
        // service still stops.
        if (intent != null) {
            int hour = intent.getIntExtra("hour", 0);
            int minutes = intent.getIntExtra("minutes", 0);
            // The code joins the decimal digits of hour and minutes: 8:05 gives "85" and so 85,
            // and 18:30 gives 1830. It is also the notification id, so a reminder replaces one
            // still shown from the day before.
            int alarmCode = Integer.valueOf(Integer.toString(hour) + Integer.toString(minutes));
            NotificationReceiver.notify(this, alarmCode, getString(R.string.alarm_message));

            Calendar next = Calendar.getInstance();
            // Adding a day before setting the time schedules tomorrow even when that hour and
            // minute are still ahead today.
            next.add(Calendar.DAY_OF_YEAR, 1);
            next.set(Calendar.HOUR_OF_DAY, hour);
            next.set(Calendar.MINUTE, minutes);
            next.set(Calendar.SECOND, 0);
            next.set(Calendar.MILLISECOND, 0);
            Intent again = new Intent(this, NotificationService.class);
            again.putExtra("hour", hour);
            again.putExtra("minutes", minutes);
            PendingIntent pending = PendingIntent.getService(this, alarmCode, again, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            // From API 23, setExactAndAllowWhileIdle lets the alarm fire while the device idles in
            // Doze; older releases only have setExact.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), pending);
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), pending);
            }
        }
        // stopSelf with startId stops the service only if no later start request has arrived in
        // the meantime.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
