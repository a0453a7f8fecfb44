/*
 * EditText whose typeface comes from a font asset named by the customFont attribute of the
 * ViewPlus styleable, which is read when the view is created from XML.
 */
package it.jalmetro.metrocitta.cc;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import it.jalmetro.metrocitta.R;
import it.jalmetro.metrocitta.helpers.Typefaces;

public class EditTextPlus extends EditText {
    private static final String TAG = "EditText";

    /**
     * Created in code: no attributes are read, so the default typeface stays until setCustomFont
     * is called.
     */
    public EditTextPlus(Context context) {
        super(context);
    }

    public EditTextPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public EditTextPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    private void setCustomFont(Context c, AttributeSet attrs) {
        TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.ViewPlus);
        String customFont = a.getString(R.styleable.ViewPlus_customFont);
        setCustomFont(c, customFont);
        a.recycle();
    }

    /**
     * Falls back to Ubuntu-R.ttf when loading the named font throws, so the method returns true
     * whenever it returns; a failing fallback propagates its exception.
     */
    public boolean setCustomFont(Context context, String font) {
        Typeface tf = null;

        try {
            tf = Typefaces.get(context, font);
        } catch (Exception e) {
            tf = Typefaces.get(context, "Ubuntu-R.ttf");
        }
        setTypeface(tf);
        return true;
    }
}
