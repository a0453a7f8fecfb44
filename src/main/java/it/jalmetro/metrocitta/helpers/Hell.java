/*
 * Gathers static helpers shared across the app: logging wrappers that fall back to the C.TAG tag,
 * access to one private preferences file and a counter kept in it, a calendar set to the start of
 * today, four formatters that turn a millisecond duration into text, loading of HTML from assets,
 * and scroll views for dialogs. The methods hold no state of their own, and the only shared state
 * is the preferences file, which getNewUniqueNumber reads and rewrites through
 * getSharedPreference. The duration formatters split the value with the same truncating divisions
 * and differ only in padding and unit marks.
 */
package it.jalmetro.metrocitta.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import it.jalmetro.metrocitta.R;
import it.jalmetro.metrocitta.data.C;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

/**
 * This class has several functions that we often use.
 */
public class Hell {

    /* -------------------------------------- Logging -------------------------------------- */
    public static void e(String message) {
        // Every one-argument overload forwards to its two-argument twin with C.TAG, so all
        // untagged log lines share that tag.
        e(C.TAG, message);
    }

    public static void e(String TAG, String message) {
        Log.e(TAG, message);
    }

    public static void i(String message) {
        i(C.TAG, message);
    }

    public static void i(String TAG, String message) {
        Log.i(TAG, message);
    }

    public static void w(String message) {
        w(C.TAG, message);
    }

    public static void w(String TAG, String message) {
        Log.w(TAG, message);
    }

    public static void d(String message) {
        d(C.TAG, message);
    }

    public static void d(String TAG, String message) {
        Log.d(TAG, message);
    }

    public static void v(String message) {
        v(C.TAG, message);
    }

    public static void v(String TAG, String message) {
        Log.v(TAG, message);
    }

    public static void wtf(String message) {
        wtf(C.TAG, message);
    }

    public static void wtf(String TAG, String message) {
        Log.wtf(TAG, message);
    }

    /* -------------------------------------- Shared Preferences -------------------------------------- */
    public static SharedPreferences getSharedPreference(Context context) {
        // All preference helpers here go through this one file named "preferences", opened in
        // private mode, so a value written by one is seen by the others.
        return context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    public static int getNewUniqueNumber(Context context) {
        SharedPreferences prefs = getSharedPreference(context);
        // A missing key reads as 0, so the first call returns 1; after that each call returns one
        // more than the stored value, e.g. a stored 5 gives 6 and stores 6.
        int uniqueNumber = prefs.getInt(C.PREF_UNIQUE_NUMBER, 0);
        uniqueNumber++;
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the next call already sees the new value.
        prefs.edit().putInt(C.PREF_UNIQUE_NUMBER, uniqueNumber).apply();
        return uniqueNumber;
    }

    /* -------------------------------------- Calendars -------------------------------------- */

    public static Calendar getCalNoTime() {
        // Calendar.getInstance starts from the current time in the default time zone; setting
        // hour, minute, second and millisecond to their smallest values leaves midnight at the
        // start of today.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, cal.getActualMinimum(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, cal.getActualMinimum(Calendar.MINUTE));
        cal.set(Calendar.SECOND, cal.getActualMinimum(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, cal.getActualMinimum(Calendar.MILLISECOND));
        return cal;
    }

    /* -------------------------------------- Format -------------------------------------- */

    public static String timestampToFormat(long time) {
        // The long divisions truncate before Math.round sees them, so each part is a whole number
        // and leftover milliseconds are dropped; e.g. 3,725,999 ms gives 1 hour, the remaining
        // 125,999 ms give 2 minutes, and the remaining 5,999 ms give 5 seconds.
        int hours = Math.round(time / (long) (60 * 60 * 1000));
        time -= (long) (hours * 60 * 60 * 1000);
        int minutes = Math.round(time / (long) (60 * 1000));
        time -= minutes * 60 * 1000;
        int seconds = Math.round(time / (long) 1000);
        String strHours;
        String strMinutes;
        String strSeconds;
        // Each part is padded to two digits only when below 10, so 3,725,000 ms becomes 01:02:05,
        // while an hour count above 99 simply prints more digits.
        if (hours >= 10) {
            strHours = Integer.toString(hours);
        }
        else {
            strHours = "0"+hours;
        }
        if (minutes >= 10) {
            strMinutes = Integer.toString(minutes);
        }
        else {
            strMinutes = "0"+minutes;
        }
        if (seconds >= 10) {
            strSeconds = Integer.toString(seconds);
        }
        else {
            strSeconds = "0"+seconds;
        }
        return strHours+ ":" + strMinutes + ":" + strSeconds;
    }

    /**
     * Like {@link #timestampToFormat(long)} but without hours.
     */
    public static String timestampToFormatNoHours(long time) {
        // With no hours part, minutes are not wrapped at 60: 3,725,000 ms gives 62 minutes and 5
        // seconds, printed as 62:05.
        int minutes = Math.round(time / (long) (60 * 1000));
        time -= minutes * 60 * 1000;
        int seconds = Math.round(time / (long) 1000);
        String strMinutes;
        String strSeconds;
        if (minutes >= 10) {
            strMinutes = Integer.toString(minutes);
        }
        else {
            strMinutes = "0"+minutes;
        }
        if (seconds >= 10) {
            strSeconds = Integer.toString(seconds);
        }
        else {
            strSeconds = "0"+seconds;
        }
        return strMinutes + ":" + strSeconds;
    }


    /**
     * Parts are unpadded, and hours and minutes are left out when zero while seconds always
     * appear, so 3,725,000 ms gives 1h 2' 5", 3,605,000 ms gives 1h 5" and 4,000 ms gives 4".
     */
    public static String timestampToRouteFormat(long time) {

        int hours = Math.round(time / (long) (60 * 60 * 1000));
        time -= (long) (hours * 60 * 60 * 1000);
        int minutes = Math.round(time / (long) (60 * 1000));
        time -= minutes * 60 * 1000;
        int seconds = Math.round(time / (long) 1000);
        String strHours;
        String strMinutes;
        String strSeconds;

        strHours = Integer.toString(hours);
        strMinutes = Integer.toString(minutes);
        strSeconds = Integer.toString(seconds);
        String hf = "h ";
        String standard = "\"";
        String minuteF = "' ";
        // Comparing each string with "0" is the same as testing the int for zero, because
        // Integer.toString adds no padding.
        return
                (strHours.equals("0") ? "" : strHours + hf) +
                (strMinutes.equals("0") ? "" : strMinutes + minuteF) +
                strSeconds + standard;
    }


    /**
     * Unlike timestampToRouteFormat, every unit is always printed, even when zero, so 65,000 ms
     * gives 0h 1' 5".
     */
    public static String timestampToRouteFormatFinish(long time) {
        int hours = Math.round(time / (long) (60 * 60 * 1000));
        time -= (long) (hours * 60 * 60 * 1000);
        int minutes = Math.round(time / (long) (60 * 1000));
        time -= minutes * 60 * 1000;
        int seconds = Math.round(time / (long) 1000);
        String strHours = Integer.toString(hours);
        String strMinutes = Integer.toString(minutes);
        String strSeconds = Integer.toString(seconds);
        String hf = "h ";
        String standard = "\"";
        String minuteF = "' ";
        return strHours + hf + strMinutes + minuteF + strSeconds + standard;
    }

    /* -------------------------------------- Others -------------------------------------- */

    /**
     * @return A Spanned HTML from assets.
     */
    public static Spanned spanHtmlFromAssets(Context context, String path) {
        StringBuilder buf = new StringBuilder();
        InputStream json = null;
        try {
            json = context.getAssets().open(path);
            BufferedReader in =
                    new BufferedReader(new InputStreamReader(json, "UTF-8"));
            String str;

            while ((str = in.readLine()) != null) {
                // readLine strips the line terminator and nothing is put in its place, so words
                // split across two lines of the asset are joined with no space between them.
                buf.append(str);
            }
            in.close();
        } catch (IOException e) {
            // On a failed open or read the error is only logged, and whatever was read so far is
            // still parsed, which may give an empty Spanned.
            e("Error while loading html from assets.");
            e.printStackTrace();
        }

        return Html.fromHtml(buf.toString().trim());
    }

    /**
     * Returns a scroll view that can be used in AlertDialogs.
     */
    public static View buildDialogScrollView(Context context, String text) {
        // Wraps one TextView in a ScrollView so long text can scroll inside a dialog; the text
        // gets half the activity horizontal margin on the left, top and right, and none at the
        // bottom.
        ScrollView sv = new ScrollView(context);
        TextView tv = new TextView(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        lp.setMargins(
                (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin_half),
                (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin_half),
                (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin_half),
                0
        );
        tv.setText(text);
        // getDimension already returns pixels for the current screen, so the size is set in
        // COMPLEX_UNIT_PX to avoid scaling it a second time.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.general_dialog_text_size));
        tv.setTextColor(context.getResources().getColor(R.color.general_dark_gray));
        tv.setLayoutParams(lp);
        sv.addView(tv);
        // Only this overload gives the ScrollView its own layout params, full width and content
        // height.
        sv.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return sv;
    }

    /**
     * Returns a scroll view that can be used in AlertDialogs.
     */
    public static View buildDialogScrollView(Context context, String text, Typeface typeface) {
        ScrollView sv = new ScrollView(context);
        TextView tv = new TextView(context);
        // a freshly created TextView has no layout params yet
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);


        // Unlike the two-argument overload, this one also puts the half margin at the bottom and
        // applies the given typeface, but it sets no layout params on the ScrollView.
        lp.setMargins(
                (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin_half),
                (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin_half),
                (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin_half),
                (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin_half));

        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.general_dialog_text_size));
        tv.setTextColor(context.getResources().getColor(R.color.general_dark_gray));
        tv.setText(text);
        tv.setTypeface(typeface);
        tv.setLayoutParams(lp);
        sv.addView(tv);
        return sv;
    }

}
