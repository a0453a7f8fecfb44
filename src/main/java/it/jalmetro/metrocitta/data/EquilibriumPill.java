/*
 * Sugar-persisted pill record with a date, an int number, a used flag and a day string derived
 * from the date.
 */
package it.jalmetro.metrocitta.data;

import com.orm.SugarRecord;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EquilibriumPill extends SugarRecord<EquilibriumPill> implements Serializable {
    private Date date;
    private int number;
    private boolean used;
    private String date_str;

    public EquilibriumPill() {
    }

    public Date getDate() {
        return date;
    }

    /**
     * Sets date_str to the yyyy-MM-dd form of the date in the default time zone, so two pills
     * dated at different hours of the same local day get equal date_str values. date_str has no
     * setter and changes only here.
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
        return "EquilibriumPill{" +
                "date=" + date +
                ", number=" + number +
                ", used=" + used +
                ", date_str='" + date_str + '\'' +
                '}';
    }
}
