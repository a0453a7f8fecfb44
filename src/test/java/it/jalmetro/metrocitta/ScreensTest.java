/*
 * Exercises the screens that read media from expansion files, the expansion downloader and the map
 * screen. writeObb places small zip files where the tests expect the app to find its main and
 * patch files. The media tests then check which file an entry is read from, through the media
 * player, the merged lookup and the video content provider. The map test grants location, waits
 * for the map, locks the view, feeds location fixes and checks the camera, including after the
 * screen is paused.
 */
package it.jalmetro.metrocitta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import it.jalmetro.metrocitta.helpers.AlarmReceiver;
import it.jalmetro.metrocitta.helpers.ExpansionDownloaderService;
import it.jalmetro.metrocitta.helpers.Hell;
import it.jalmetro.metrocitta.helpers.ResHelper;
import it.jalmetro.metrocitta.helpers.VideoProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ScreensTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes a zip holding a single entry into Android/obb/it.jalmetro.metrocitta on external
     * storage and replaces any file of that name, so a second call with the same name drops the
     * earlier entry.
     */
    private static void writeObb(String name, String entry, byte[] data) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/it.jalmetro.metrocitta");
        dir.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, name)))) {
            ZipEntry e = new ZipEntry(entry);
            // A STORED entry must have its size and CRC set before putNextEntry, or
            // ZipOutputStream throws a ZipException.
            e.setMethod(ZipEntry.STORED);
            e.setSize(data.length);
            CRC32 crc = new CRC32();
            crc.update(data);
            e.setCrc(crc.getValue());
            zip.putNextEntry(e);
            zip.write(data);
        }
    }

    @Test
    public void songAndVideosPlayFromTheExpansionFile() throws Exception {
        // Only a main file exists here, so SongLyrics must find its song there.
        writeObb("main.5.it.jalmetro.metrocitta.obb", "res/raw/vitattiva.mp3", "main".getBytes());
        ActivityController<SongLyrics> song = Robolectric.buildActivity(SongLyrics.class).setup();
        // The player is read from the private field: it must loop and play after setup, and be
        // cleared to null once the screen is destroyed.
        MediaPlayer playing = ReflectionHelpers.getField(song.get(), "song");
        assertTrue(playing.isLooping() && playing.isPlaying());
        song.destroy();
        assertNull(ReflectionHelpers.getField(song.get(), "song"));

        // With the same entry now in a patch file, the merged lookup must return the patch's
        // bytes; an entry found in neither file gives null rather than an exception.
        writeObb("patch.1.it.jalmetro.metrocitta.obb", "res/raw/vitattiva.mp3", "patch".getBytes());
        assertEquals("patch", new String(ResHelper.readFromMergedExpFile(app, "res/raw/vitattiva.mp3").readAllBytes()));
        assertNull(ResHelper.readFromMergedExpFile(app, "res/raw/missing.mp3"));

        // This rewrite replaces the patch file, so vitattiva.mp3 is left only in the main file and
        // the patch holds just the video.
        writeObb("patch.1.it.jalmetro.metrocitta.obb", "res/raw/test_di_passo.mp4", "video".getBytes());
        // The provider is registered under the authority that the VideoView's URI is expected to
        // use.
        Robolectric.setupContentProvider(VideoProvider.class, "it.jalmetro.vitaattiva.helpers.VideoProvider");
        PTHeartRateMonitor cardio = Robolectric.buildActivity(PTHeartRateMonitor.class).setup().get();
        assertEquals("file:///android_asset/21-itest cardio.html",
                shadowOf((WebView) cardio.findViewById(R.id.pthrm_web_view)).getLastLoadedUrl());
        cardio.findViewById(R.id.pthrm_video_wrapper).performClick();
        // Robolectric does not start the activity, so the recorded intent is replayed into a
        // VideoActivity built here.
        Intent video = shadowOf(cardio).getNextStartedActivity();
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, video).setup().get();
        // The VideoView is expected to be the first child of the content view.
        VideoView view = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("content://it.jalmetro.vitaattiva.helpers.VideoProvider/res/raw/test_di_passo.mp4",
                shadowOf(view).getVideoURIString());
        // Opening that URI through the content resolver goes through VideoProvider and must yield
        // the bytes of the patch entry.
        try (InputStream served = app.getContentResolver()
                .openAssetFileDescriptor(Uri.parse(shadowOf(view).getVideoURIString()), "r").createInputStream()) {
            assertEquals("video", new String(served.readAllBytes()));
        }
        CremoniniInforma informa = Robolectric.buildActivity(CremoniniInforma.class).setup().get();
        informa.findViewById(R.id.video_wrapper).performClick();
        // Only the path extra is checked; no file is read for this video.
        assertEquals("/res/raw/vitattiva_2.mp4", shadowOf(informa).getNextStartedActivity().getStringExtra("videoPath"));
    }

    @Test
    public void italianMediaIsLookedUpInRawIt() throws Exception {
        // The entry exists only under res/raw-it, so the default US locale finds nothing and the
        // Italian locale finds it.
        writeObb("main.5.it.jalmetro.metrocitta.obb", "res/raw-it/vitattiva.mp3", "it".getBytes());
        assertNull(ResHelper.getMediaPlayer(app, "vitattiva.mp3"));
        Locale.setDefault(Locale.ITALY);
        try {
            assertNotNull(ResHelper.getMediaPlayer(app, "vitattiva.mp3"));
        } finally {
            // The default locale is shared by the whole JVM, so it is reset even when the
            // assertion fails, which keeps later tests on US.
            Locale.setDefault(Locale.US);
        }
    }

    @Test
    public void withoutAnExpansionFileTheDownloaderStartsAndIsRefused() {
        // No expansion file is written in this test, so setting up HomeSelect must start the
        // downloader service.
        HomeSelect home = Robolectric.buildActivity(HomeSelect.class).setup().get();
        Intent download = shadowOf(home).getNextStartedService();
        assertEquals(ExpansionDownloaderService.class.getName(), download.getComponent().getClassName());
        ExpansionDownloaderService service = Robolectric.buildService(ExpansionDownloaderService.class, download)
                .create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        // An AlarmReceiver given an empty intent must start the downloader service again.
        new AlarmReceiver().onReceive(app, new Intent());
        assertEquals(ExpansionDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void mapShowsTheRouteAndTheLockFollowsTheUser() {
        // Permission is granted before setup so that the screen can turn on the my-location layer.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class).setup();
        MapsActivity maps = controller.get();
        // Idling runs the work the screen posted to the main looper while it was being set up.
        shadowOf(Looper.getMainLooper()).idle();
        // A one-element array lets the lambda store the map, since a lambda may only capture
        // effectively final locals; the callback runs on the main looper, hence the next idle.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map[0].getMapType());
        assertEquals(15f, map[0].getCameraPosition().zoom, 0);
        // The route is expected to appear as a fixed number of map features.
        assertEquals(11, map[0].getFeatures().size());
        assertTrue(map[0].isMyLocationEnabled());

        ToggleButton lock = maps.findViewById(R.id.lock_view_button);
        // The button is marked pressed before the click, as a finger on it would leave it.
        lock.setPressed(true);
        lock.performClick();
        // Locking shows an alert dialog and saves viewLocked as true.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(Hell.getSharedPreference(app).getBoolean("viewLocked", false));

        // With the view locked, this fix must centre the camera on it at zoom 18 and turn off all
        // map gestures.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(43.55);
        here.setLongitude(10.31);
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(18f, map[0].getCameraPosition().zoom, 0);
        assertEquals(43.55, map[0].getCameraPosition().target.latitude, 1e-9);
        assertFalse(map[0].getUiSettings().isAllGesturesEnabled());

        // Once the screen is left, a new fix no longer moves the camera
        controller.pause();
        // The clock moves on 11 seconds and the second fix is stamped with the new elapsed time,
        // so it is later than the first.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        Location there = new Location(LocationManager.GPS_PROVIDER);
        there.setLatitude(44.0);
        there.setLongitude(10.31);
        there.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(there);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(43.55, map[0].getCameraPosition().target.latitude, 1e-9);
        // The screen is resumed before unlocking, and the second click must give the gestures
        // back.
        controller.resume();

        lock.setPressed(true);
        lock.performClick();
        assertTrue(map[0].getUiSettings().isAllGesturesEnabled());
    }
}
