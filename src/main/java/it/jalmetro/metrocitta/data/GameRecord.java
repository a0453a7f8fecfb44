/*
 * In-memory grouping of a date with a list of GameEntry objects, filled by appending and not
 * persisted itself.
 */
package it.jalmetro.metrocitta.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GameRecord implements Serializable {
    private Date date;
    /**
     * Never replaced, so getGameEntries hands out this live list; entries keep insertion order and
     * duplicates.
     */
    private List<GameEntry> gameEntries = new ArrayList<>();

    public GameRecord() {
    }

    public Date getDate() {
        return date;
    }

    public GameRecord setDate(Date date) {
        this.date = date;
        return this;
    }

    public List<GameEntry> getGameEntries() {
        return gameEntries;
    }

    public GameRecord addGameReport(GameEntry e) {
        gameEntries.add(e);
        return this;
    }

    /**
     * Passing a null list makes addAll throw NullPointerException.
     */
    public GameRecord addAllGameReports(List<GameEntry> list) {
        gameEntries.addAll(list);
        return this;
    }

    @Override
    public String toString() {
        return "GameRecord{" +
                ", gameEntries=" + gameEntries +
                '}';
    }
}
