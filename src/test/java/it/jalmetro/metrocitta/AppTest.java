/*
 * Base of the app's tests: Robolectric runs the app's Core, and MediaPlayer accepts the app's
 * sounds as a phone would play them.
 */
package it.jalmetro.metrocitta;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void answerMediaDataSources() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }
}
