/*
 * Application class that lets SugarApp set itself up first, then starts Bugsnag error reporting
 * and, on the first start, fills the card table with the route's stations.
 */
package it.jalmetro.metrocitta.core;

import com.bugsnag.android.Bugsnag;
import com.google.gson.Gson;
import com.orm.SugarApp;

import it.jalmetro.metrocitta.data.Card;
import it.jalmetro.metrocitta.helpers.Hell;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class Core extends SugarApp {

    @Override
    public void onCreate() {
        super.onCreate();
        Bugsnag.init(this);
        loadStations();
    }

    /** Loads assets/stations.json into Card rows when the table is empty. */
    private void loadStations() {
        if (Card.count(Card.class, null, null) > 0) return;
        try (Reader reader = new InputStreamReader(getAssets().open("stations.json"), "UTF-8")) {
            for (Card card : new Gson().fromJson(reader, Card[].class)) {
                card.save();
            }
        } catch (IOException e) {
            Hell.e("Core", "Could not load the stations: " + e.getMessage());
        }
    }
}
