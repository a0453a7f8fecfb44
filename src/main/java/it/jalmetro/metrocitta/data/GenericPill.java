/*
 * Sugar-persisted generic pill entry with a date, a number, a used flag and a derived day string;
 * BlisterRecord holds these in its own list beside the other pill classes.
 */
package it.jalmetro.metrocitta.data;

import com.orm.SugarRecord;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GenericPill extends SugarRecord<GenericPill> implements Serializable{
    private Date date;
    private int number;
    private boolean used;
    private String date_str;

    public GenericPill() {
    }

    public Date getDate() {
        return date;
    }

    /**
     * date_str is rebuilt here as yyyy-MM-dd text in the default time zone, discarding the time.
     * It has no setter, so this is the only place that changes it. The argument must be non-null
     * for the formatting to succeed.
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
        return "GenericPill{" +
                "date=" + date +
                ", number=" + number +
                ", used=" + used +
                ", date_str='" + date_str + '\'' +
                '}';
    }
}
