/*
 * Sugar-persisted stamina pill entry holding a date, a number, a used flag and a day string that
 * setDate keeps in step with the date.
 */
package it.jalmetro.metrocitta.data;

import com.orm.SugarRecord;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StaminaPill extends SugarRecord<StaminaPill> implements Serializable {
    private Date date;
    private int number;
    private boolean used;
    private String date_str;

    public StaminaPill() {
    }

    public Date getDate() {
        return date;
    }

    /**
     * Formats the date as yyyy-MM-dd in the default time zone and stores it in date_str. The time
     * of day is lost there while date keeps it, and this is the only writer of date_str.
     */
    public void setDate(Date date) {
        this.date = date;
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        date_str = format.format(date);
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public String getDate_str() {
        return date_str;
    }

    @Override
    public String toString() {
        return "StaminaPill{" +
                "date=" + date +
                ", number=" + number +
                ", used=" + used +
                ", date_str='" + date_str + '\'' +
                '}';
    }
}
