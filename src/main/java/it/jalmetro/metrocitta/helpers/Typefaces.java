/*
 * Loads fonts from the assets folder fonts/ by file name and caches each Typeface, so repeated
 * requests share one object instead of reading the asset again.
 */
package it.jalmetro.metrocitta.helpers;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class Typefaces {

    private static final Hashtable<String, Typeface> cache = new Hashtable<>();

    public static Typeface get(Context context, String name) {
        // Locking the map makes check, load and insert one step, so two threads cannot both load
        // the same font.
        synchronized (cache) {
            if (!cache.containsKey(name)) {
                Typeface t = Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
                cache.put(name, t);
            }
            return cache.get(name);
        }
    }
}
