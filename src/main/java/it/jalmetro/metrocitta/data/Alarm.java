/*
 * Persists a daily reminder with Sugar and schedules or cancels it through AlarmManager, aimed at
 * NotificationReceiver with the message and a fixed notification id as extras. setAlarm registers
 * a repeating wake-up broadcast at alarm_time and then saves the row. cancelAlarm rebuilds the
 * same PendingIntent, cancels it and then deletes the row. Setters return this, so a record can be
 * built in one chained expression before setAlarm is called.
 */
package it.jalmetro.metrocitta.data;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.orm.SugarRecord;

import it.jalmetro.metrocitta.services.NotificationReceiver;

import java.io.Serializable;
import java.util.Date;

public class Alarm extends SugarRecord<Alarm> implements Serializable {

    private long alarm_id;
    private String alarm_message;
    private Date alarm_time;
    private int hour;
    private int minute;


    public Alarm() {
    }

    /**
     * hour and minute stay 0 here unless they are set afterwards.
     */
    public Alarm(long alarm_id, String alarm_message, Date alarm_time) {
        this.alarm_id = alarm_id;
        this.alarm_message = alarm_message;
        this.alarm_time = alarm_time;
    }

    public long getAlarmId() {
        return alarm_id;
    }

    public Alarm setAlarmId(long alarm_id) {
        this.alarm_id = alarm_id;
        return this;
    }

    public String getAlarmMessage() {
        return alarm_message;
    }

    public Alarm setAlarmMessage(String alarm_message) {
        this.alarm_message = alarm_message;
        return this;
    }

    public Date getAlarmTime() {
        return alarm_time;
    }

    public Alarm setAlarmTime(Date alarm_time) {
        this.alarm_time = alarm_time;
        return this;
    }

    public int getHour() {
        return hour;
    }

    public Alarm setHour(int hour) {
        this.hour = hour;
        return this;
    }

    public int getMinute() {
        return minute;
    }

    public Alarm setMinute(int minute) {
        this.minute = minute;
        return this;
    }

    /**
     * alarm_time must be non-null, because its epoch milliseconds are the first trigger.
     * RTC_WAKEUP reads them as wall-clock time and wakes the device, and INTERVAL_DAY repeats the
     * alarm every 24 hours after that.
     */
    public void setAlarm(Context context) {
        AlarmManager manager = (AlarmManager) context.
                getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.putExtra("notification_message", alarm_message);
        intent.putExtra("notification_id", C.ALARM_NOTIFICATION);
        // Each Alarm's own id is its request code, so every alarm keeps its own PendingIntent in
        // AlarmManager, and FLAG_UPDATE_CURRENT gives an existing one this alarm's message.
        PendingIntent pendingIntent = PendingIntent
                .getBroadcast(context, (int) alarm_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        manager.setRepeating(AlarmManager.RTC_WAKEUP, alarm_time.getTime(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
        this.save();
    }

    public void cancelAlarm(Context context) {
        AlarmManager manager = (AlarmManager) context.
                getSystemService(
                        Context.ALARM_SERVICE);
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.putExtra("notification_message", alarm_message);
        intent.putExtra("notification_id", C.ALARM_NOTIFICATION);
        // Built exactly as in setAlarm because AlarmManager.cancel matches on request code and
        // intent target, not on extras. Deleting only after cancelling means the row outlives the
        // system alarm, not the other way round.
        PendingIntent pendingIntent = PendingIntent
                .getBroadcast(context, (int) alarm_id, intent, 0);
        manager.cancel(pendingIntent);
        this.delete();
    }

    @Override
    public String toString() {
        return "Alarm{" +
                "alarm_id=" + alarm_id +
                ", alarm_message='" + alarm_message + '\'' +
                ", alarm_time=" + alarm_time +
                ", hour=" + hour +
                ", minute=" + minute +
                '}';
    }
}
