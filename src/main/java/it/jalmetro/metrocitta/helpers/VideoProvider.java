/*
 * Serves files from APK expansion zips through APEZProvider under a fixed authority string.
 */
package it.jalmetro.metrocitta.helpers;

import com.android.vending.expansion.zipfile.APEZProvider;

public class VideoProvider extends APEZProvider {
    @Override
    public String getAuthority() {
        return "it.jalmetro.vitaattiva.helpers.VideoProvider";
    }
}
