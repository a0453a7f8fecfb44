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
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import it.jalmetro.metrocitta.data.StaminaPill;
import it.jalmetro.metrocitta.helpers.ExpansionDownloaderService;
import it.jalmetro.metrocitta.helpers.Hell;
import it.jalmetro.metrocitta.helpers.ResHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ScreensTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void staminaDiaryRecordsThisWeeksPills() {
        BlisterStamina diary = Robolectric.buildActivity(BlisterStamina.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View first = diary.findViewById(R.id.blister_pill_1);
        android.view.View second = diary.findViewById(R.id.blister_pill_2);
        assertTrue(first.isEnabled());
        assertFalse(second.isEnabled());
        first.performClick();
        assertEquals(1, StaminaPill.count(StaminaPill.class, null, null));
        assertTrue(second.isEnabled());
        assertFalse(diary.findViewById(R.id.blister_pill_3).isEnabled());
        first.performClick();
        assertEquals(0, StaminaPill.count(StaminaPill.class, null, null));
    }

    @Test
    public void strengthPillOpensItsExerciseVideo() {
        BlisterStrength diary = Robolectric.buildActivity(BlisterStrength.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        diary.findViewById(R.id.blister_pill_1).performClick();
        Intent video = shadowOf(diary).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("iQqWcj1mc2k", video.getStringExtra("videoPath"));
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, video).setup().get();
        assertEquals("https://www.youtube.com/watch?v=iQqWcj1mc2k", shadowOf(player).getNextStartedActivity().getDataString());
        assertTrue(player.isFinishing());
    }

    private static void writeObb(String name, String entry, byte[] data) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/it.jalmetro.metrocitta");
        dir.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, name)))) {
            ZipEntry e = new ZipEntry(entry);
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
        writeObb("main.5.it.jalmetro.metrocitta.obb", "res/raw/vitattiva.mp3", "main".getBytes());
        SongLyrics song = Robolectric.buildActivity(SongLyrics.class).setup().get();
        assertNotNull(song);
        assertEquals("main", new String(ResHelper.readFromMergedExpFile(app, "res/raw/vitattiva.mp3").readAllBytes()));
        assertNull(ResHelper.readFromMergedExpFile(app, "res/raw/missing.mp3"));

        Intent video = new Intent(app, VideoActivity.class).putExtra("videoPath", "/res/raw/test_di_passo.mp4");
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, video).setup().get();
        android.widget.VideoView view = (android.widget.VideoView) ((android.view.ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("content://it.jalmetro.vitaattiva.helpers.VideoProvider/res/raw/test_di_passo.mp4",
                shadowOf(view).getVideoURIString());
    }

    @Test
    public void withoutAnExpansionFileTheDownloaderStartsAndIsRefused() {
        HomeSelect home = Robolectric.buildActivity(HomeSelect.class).setup().get();
        Intent download = shadowOf(home).getNextStartedService();
        assertEquals(ExpansionDownloaderService.class.getName(), download.getComponent().getClassName());
        ExpansionDownloaderService service = Robolectric.buildService(ExpansionDownloaderService.class, download)
                .create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void mapShowsTheRouteAndTheLockFollowsTheUser() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map[0].getMapType());
        assertEquals(15f, map[0].getCameraPosition().zoom, 0);
        assertEquals(11, map[0].getFeatures().size());
        assertTrue(map[0].isMyLocationEnabled());

        ToggleButton lock = maps.findViewById(R.id.lock_view_button);
        lock.setPressed(true);
        lock.performClick();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(Hell.getSharedPreference(app).getBoolean("viewLocked", false));

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(43.55);
        here.setLongitude(10.31);
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(18f, map[0].getCameraPosition().zoom, 0);
        assertEquals(43.55, map[0].getCameraPosition().target.latitude, 1e-9);
        assertFalse(map[0].getUiSettings().isAllGesturesEnabled());

        lock.setPressed(true);
        lock.performClick();
        assertTrue(map[0].getUiSettings().isAllGesturesEnabled());
    }

    @Test
    public void selectSpeedSavesAndClearsTheChosenPace() {
        Intent fast = new Intent(app, SelectSpeed.class).putExtra("speed_option", "SPEED_FAST_WALK");
        SelectSpeed select = Robolectric.buildActivity(SelectSpeed.class, fast).setup().get();
        select.findViewById(R.id.select_speed_btn1).performClick();
        assertEquals("4,5 km/h", Hell.getSharedPreference(app).getString("selected_pace_speed", ""));
        select.findViewById(R.id.select_speed_btn1).performClick();
        assertEquals("", Hell.getSharedPreference(app).getString("selected_pace_speed", ""));
    }

    @Test
    public void heartRateFormulaKeepsItsAgeBounds() {
        MostUsedFormula formula = Robolectric.buildActivity(MostUsedFormula.class).setup().get();
        ((EditText) formula.findViewById(R.id.most_used_formula_age)).setText("40");
        formula.findViewById(R.id.most_used_formula_calculate).performClick();
        assertTrue(((TextView) formula.findViewById(R.id.most_used_interval)).getText().toString().endsWith("/144 bpm"));
        ((EditText) formula.findViewById(R.id.most_used_formula_age)).setText("81");
        formula.findViewById(R.id.most_used_formula_calculate).performClick();
        assertEquals(formula.getString(R.string.age_error_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void distanceAndSpeedGiveTheWalkingTime() {
        DistanceToTime tool = Robolectric.buildActivity(DistanceToTime.class).setup().get();
        ((android.widget.Spinner) tool.findViewById(R.id.distance_time_speed1)).setSelection(6);
        ((EditText) tool.findViewById(R.id.distance_time_distance1)).setText("3");
        ((TextView) tool.findViewById(R.id.distance_time_hour_end1)).setText("10:00");
        tool.findViewById(R.id.distance_time_evaluate1).performClick();
        assertEquals("0h30'00\"", ((TextView) tool.findViewById(R.id.distance_time_time1)).getText().toString());
        assertEquals("09:30", ((TextView) tool.findViewById(R.id.distance_time_hour_start1)).getText().toString());
    }
}
