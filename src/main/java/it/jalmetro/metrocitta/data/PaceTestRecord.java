/*
 * Sugar-persisted pace test result: the day as yyyy-MM-dd text and the speed as text.
 */
package it.jalmetro.metrocitta.data;

import com.orm.SugarRecord;

import java.io.Serializable;

public class PaceTestRecord extends SugarRecord<PaceTestRecord> implements Serializable {
    private String date;
    private String speed;

    public PaceTestRecord() {
    }

    public PaceTestRecord(String date, String speed) {
        this.date = date;
        this.speed = speed;
    }

    public String getDate() {
        return date;
    }

    public String getSpeed() {
        return speed;
    }
}
