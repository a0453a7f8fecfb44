/*
 * Checks that menu entries start the right screens, that Home's pagers open and close with the
 * back key, and that info pages load their asset files and pass each kind of link on through their
 * WebViewClient. tapOpens reads the intent a tap started, and tapLink feeds a URL to the page's
 * WebViewClient, so no real WebView navigation takes place.
 */
package it.jalmetro.metrocitta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.jalmetro.metrocitta.helpers.Hell;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class MenusTest extends AppTest {

    /**
     * Clicks the view and returns the class name of the activity it started; a tap that starts
     * nothing ends in a NullPointerException, failing the test.
     */
    private static String tapOpens(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void homeEntriesOpenTheirScreensAndMapPagers() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        assertEquals(PaceSpeed.class.getName(), tapOpens(home, R.id.move_alarms_wrapper));
        assertEquals(BlisterStamina.class.getName(), tapOpens(home, R.id.diary_wrapper));
        assertEquals(MapsActivity.class.getName(), tapOpens(home, R.id.maps_wrapper));
        assertEquals(ChooseReport.class.getName(), tapOpens(home, R.id.report_wrapper));

        View pager = home.findViewById(R.id.pager);
        // The fast walk entry shows the pager with a FragmentStatePagerAdapter; back then hides
        // the pager (GONE) instead of finishing Home.
        home.findViewById(R.id.move_fast_walk_wrapper).performClick();
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertTrue(home.mPagerAdapter instanceof androidx.fragment.app.FragmentStatePagerAdapter);
        home.onBackPressed();
        assertEquals(View.GONE, pager.getVisibility());
        assertTrue(!home.isFinishing());

        home.findViewById(R.id.extra_wrapper).performClick();
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertTrue(home.mPagerAdapter instanceof Home.ExtraScreenSlidePagerAdapter);
        // The first back only closes the extra pager; the second, with no pager open, finishes
        // Home.
        home.onBackPressed();
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void timetableEntryOpensThePaceChoiceUntilAPaceIsChosen() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // With no selected_pace_speed saved, the timetable entry sends the user to PaceSpeed; once
        // a pace is stored in the same preferences, it opens MetroTimesheet.
        assertEquals(PaceSpeed.class.getName(), tapOpens(home, R.id.move_strength_wrapper));
        Hell.getSharedPreference(home).edit().putString("selected_pace_speed", "5,0 km/h").apply();
        assertEquals(MetroTimesheet.class.getName(), tapOpens(home, R.id.move_strength_wrapper));
    }

    @Test
    public void moveMoreReportsDiariesAndHeartRateMenus() {
        MoveMore more = Robolectric.buildActivity(MoveMore.class).setup().get();
        assertEquals(Alarms.class.getName(), tapOpens(more, R.id.daily_alarms_wrapper));
        assertEquals(BlisterGeneric.class.getName(), tapOpens(more, R.id.fast_walk_wrapper));
        assertEquals(BlisterStrength.class.getName(), tapOpens(more, R.id.strength_exercises_wrapper));
        assertEquals(BlisterEquilibrium.class.getName(), tapOpens(more, R.id.equilibrium_exercises_wrapper));
        assertEquals(BlisterReports.class.getName(), tapOpens(more, R.id.report_wrapper));

        ChooseReport reports = Robolectric.buildActivity(ChooseReport.class).setup().get();
        assertEquals(BlisterReports.class.getName(), tapOpens(reports, R.id.reports_option1));
        assertEquals(GameReport.class.getName(), tapOpens(reports, R.id.reports_option2));

        ChooseBlister blisters = Robolectric.buildActivity(ChooseBlister.class).setup().get();
        assertEquals(BlisterStamina.class.getName(), tapOpens(blisters, R.id.choose_blister_option1));
        assertEquals(BlisterStrength.class.getName(), tapOpens(blisters, R.id.choose_blister_option2));
        assertEquals(BlisterEquilibrium.class.getName(), tapOpens(blisters, R.id.choose_blister_option3));
        // The info button opens a dialog whose WebView loads the strength exercise page from the
        // app's assets.
        blisters.findViewById(R.id.choose_blister_option_info2).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView page = dialog.findViewById(R.id.dialog_info_data);
        assertEquals("file:///android_asset/13-iforza.html", shadowOf(page).getLastLoadedUrl());

        HeartRate heart = Robolectric.buildActivity(HeartRate.class).setup().get();
        assertEquals("file:///android_asset/16-ifrequenza.html", shadowOf((WebView) heart.findViewById(R.id.heart_rate_desc_view)).getLastLoadedUrl());
        assertEquals(MostUsedFormula.class.getName(), tapOpens(heart, R.id.heart_rate_option1));
        assertEquals(GenderWeight.class.getName(), tapOpens(heart, R.id.heart_rate_option2));
    }

    /**
     * Builds an InfoActivity for the metro page, with moreInfo naming the page chained after it,
     * or null for none.
     */
    private static InfoActivity info(String moreInfo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class)
                .putExtra("filename", "02-metrocomune.html").putExtra("title", "Il metro").putExtra("moreInfo", moreInfo);
        return Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
    }

    /**
     * Hands the URL to the page's WebViewClient, asserts the client reports it handled and returns
     * the intent it started, or null if none was started.
     */
    private static Intent tapLink(Activity activity, String url) {
        WebView web = activity.findViewById(R.id.info_data);
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, url));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void infoPageShowsItsFileAndChainsToMoreInfo() {
        InfoActivity activity = info("01-homeIT.html");
        WebView web = activity.findViewById(R.id.info_data);
        assertEquals("file:///android_asset/02-metrocomune.html", shadowOf(web).getLastLoadedUrl());
        View right = activity.findViewById(R.id.cc_topbar_rightImg);
        assertEquals(View.VISIBLE, right.getVisibility());
        right.performClick();
        // The right top bar image starts a screen whose filename extra is the moreInfo page.
        assertEquals("01-homeIT.html", shadowOf(activity).getNextStartedActivity().getStringExtra("filename"));
        // Without moreInfo the right image is hidden, but it keeps its space (INVISIBLE).
        assertEquals(View.INVISIBLE, info(null).findViewById(R.id.cc_topbar_rightImg).getVisibility());
    }

    @Test
    public void infoPageHandsEachKindOfLinkToAnotherApp() {
        InfoActivity activity = info(null);
        Intent mail = tapLink(activity, "mailto:info@example.org");
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:info@example.org", mail.getDataString());

        Intent geo = tapLink(activity, "geo:43.5,10.3");
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        assertEquals("geo:43.5,10.3", geo.getDataString());

        assertEquals("http://www.example.org", tapLink(activity, "file:///android_asset/www.example.org").getDataString());
        assertEquals("https://example.org/a", tapLink(activity, "https://example.org/a").getDataString());

        // Phone links use ACTION_DIAL, which opens the dialer with the number instead of calling
        // it.
        Intent dial = tapLink(activity, "tel:0000000000");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0000000000", dial.getDataString());

        CremoniniInforma informa = Robolectric.buildActivity(CremoniniInforma.class).setup().get();
        assertEquals("mailto:info@example.org", tapLink(informa, "mailto:info@example.org").getDataString());
    }

    @Test
    public void linksWithoutAnAppKeepThePageAndTelShowsADialog() {
        // With activity checking on, Robolectric starts only activities that resolve, and none is
        // registered for these links.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        InfoActivity activity = info(null);
        // Each link is still reported handled, so the page stays put and nothing is started.
        assertEquals(null, tapLink(activity, "mailto:info@example.org"));
        assertEquals(null, tapLink(activity, "geo:43.5,10.3"));
        assertEquals(null, tapLink(Robolectric.buildActivity(CremoniniInforma.class).setup().get(), "mailto:info@example.org"));
        // A tel link with no dialer shows the not_a_phone_error message in a dialog.
        assertEquals(null, tapLink(activity, "tel:0000000000"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(activity.getString(R.string.not_a_phone_error), shadowOf(dialog).getMessage());
    }
}
