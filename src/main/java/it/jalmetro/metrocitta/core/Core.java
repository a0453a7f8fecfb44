/*
 * Application class that lets SugarApp set itself up first, then starts Bugsnag error reporting.
 */
package it.jalmetro.metrocitta.core;

import com.bugsnag.android.Bugsnag;
import com.orm.SugarApp;

public class Core extends SugarApp {

    @Override
    public void onCreate() {
        super.onCreate();
        Bugsnag.init(this);
    }
}
