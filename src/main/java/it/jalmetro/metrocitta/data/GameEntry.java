/*
 * Sugar-persisted game entry holding a date plus speed, duration and penalty as Strings, with no
 * parsing or validation.
 */
package it.jalmetro.metrocitta.data;

import com.orm.SugarRecord;

import java.io.Serializable;
import java.util.Date;

public class GameEntry extends SugarRecord<GameEntry> implements Serializable {
    private Date date;
    private String speed;
    private String duration;
    private String penalty;
    /**
     * Unlike the pill classes, date_str is not derived from date. setDate leaves it alone and only
     * setDate_str changes it, so the two can disagree unless the caller keeps them in step.
     */
    private String date_str;

    /**
     * Every field stays null until its setter runs.
     */
    public GameEntry() {
    }


    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getSpeed() {
        return speed;
    }

    public String getDuration() {
        return duration;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getPenalty() {
        return penalty;
    }

    public void setPenalty(String penalty) {
        this.penalty = penalty;
    }

    public String getDate_str() {
        return date_str;
    }

    public void setDate_str(String date_str) {
        this.date_str = date_str;
    }

    @Override
    public String toString() {
        return "GameEntry{" +
                "date=" + date +
                ", speed=" + speed +
                ", duration=" + duration +
                ", penalty=" + penalty +
                ", date_str='" + date_str + '\'' +
                '}';
    }
}
