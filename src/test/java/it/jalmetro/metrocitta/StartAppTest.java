/*
 * Starts the app as a phone's launcher does: Core, then the launcher activity HomeSelect. Prints
 * the texts the screen shows and writes a picture of it to target/home-screen.png.
 */
package it.jalmetro.metrocitta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.jalmetro.metrocitta.core.Core;
import it.jalmetro.metrocitta.data.Card;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Native graphics mode makes Robolectric draw real pixels, so the picture taken below shows the
 * laid-out screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends AppTest {

    @Test
    public void launcherShowsHomeWithItsTwoEntries() throws Exception {
        Core core = (Core) RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest and must name HomeSelect.
        Intent launch = core.getPackageManager().getLaunchIntentForPackage(core.getPackageName());
        assertEquals(HomeSelect.class.getName(), launch.getComponent().getClassName());
        // The count is discarded; the query runs so that the database file checked next exists on
        // disk.
        Card.count(Card.class, null, null);
        assertTrue(core.getDatabasePath("metrocitta.db").exists());

        HomeSelect home = Robolectric.buildActivity(HomeSelect.class, launch).setup().get();
        // The decor view holds the whole window, title and content together.
        View root = home.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Home screen shows: " + texts);

        // setup() has already laid out the window, so width and height are not zero; createBitmap
        // throws on a zero size.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The relative path resolves against the working directory, so a target directory must
        // exist there.
        try (FileOutputStream out = new FileOutputStream("target/home-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        home.findViewById(R.id.move_alarms_wrapper).performClick();
        assertEquals(Home.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.move_fast_walk_wrapper).performClick();
        assertEquals(MoveMore.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The texts were collected before the clicks, from the screen as it was first shown.
        assertTrue(texts.contains("Metro a piedi"));
    }

    /**
     * Walks the tree depth first and skips any view that is not VISIBLE, together with its
     * children, and any empty text; buttons are TextViews, so their labels are collected too.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
