/*
 * Sugar-persisted week entry pairing a date, its yyyy-MM-dd text and an array of 30 ints.
 */
package it.jalmetro.metrocitta.data;

import com.orm.SugarRecord;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BlisterWeek extends SugarRecord<BlisterWeek> implements Serializable {
    private Date date;
    private String datestr;
    /**
     * Thirty slots, each starting at 0; setPills swaps in the caller's array as it is, so its
     * length is whatever the caller supplies.
     */
    private int[] pills = new int[30];

    public Date getDate() {
        return date;
    }

    /**
     * Writes datestr from the date in the default time zone and drops the time of day; setDatestr
     * can later set it apart from date.
     */
    public void setDate(Date date) {
        this.date = date;
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        datestr = format.format(date);
    }

    public String getDatestr() {
        return datestr;
    }

    public void setDatestr(String datestr) {
        this.datestr = datestr;
    }

    public int[] getPills() {
        return pills;
    }

    public void setPills(int[] pills) {
        this.pills = pills;
    }

    @Override
    public String toString() {
        return "BlisterWeek{" +
                "date=" + date +
                ", datestr='" + datestr + '\'' +
                ", pills=" + pills +
                '}';
    }
}
