/*
 * Sugar-persisted strength pill entry with a date, a number, a used flag and a yyyy-MM-dd string
 * derived from the date.
 */
package it.jalmetro.metrocitta.data;

import com.orm.SugarRecord;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StrengthPill extends SugarRecord<StrengthPill> implements Serializable {
    private Date date;
    private int number;
    private boolean used;
    private String date_str;

    /**
     * Empty constructor, so Sugar can create instances when it loads rows.
     */
    public StrengthPill() {

    }

    public Date getDate() {
        return date;
    }

    /**
     * Assigns date, then formats it with a new SimpleDateFormat on each call and stores the day
     * text in the default time zone in date_str. date_str has no setter, so it changes only here.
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
        return "StrengthPill{" +
                "date=" + date +
                ", number=" + number +
                ", used=" + used +
                ", date_str='" + date_str + '\'' +
                '}';
    }
}
