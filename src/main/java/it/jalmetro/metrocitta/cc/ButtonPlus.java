package it.jalmetro.metrocitta.cc;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.Button;

import it.jalmetro.metrocitta.R;
import it.jalmetro.metrocitta.helpers.Hell;
import it.jalmetro.metrocitta.helpers.Typefaces;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Override of Button to add customFonts and htmlFile setters.
 *
 */
public class ButtonPlus extends Button {
    private static final String TAG = "Button";
    private Context mContext;

    public ButtonPlus(Context context) {
        super(context);
        mContext = context;
    }

    public ButtonPlus(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;
        initView(context, attributeSet);
    }

    public ButtonPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView(context, attrs);
    }

    private void initView(Context c, AttributeSet attrs) {
        TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.ViewPlus);

        String fontFileName = a.getString(R.styleable.ViewPlus_customFont);
        String htmlFileName = a.getString(R.styleable.ViewPlus_htmlFile);

        setCustomFont(c, fontFileName);
        setHtmlFile(htmlFileName);

        a.recycle();
    }

    /**
     * Set a new Font to this Button.
     *
     * @param ctx  the {@link Context} object used to get the {@link android.content.res.AssetManager}.
     * @param font the name of the font to get into the "assets" folder.
     * @return always true; the default font is used if the given one can't be loaded.
     * @see Typefaces
     */
    public boolean setCustomFont(Context ctx, String font) {
        Typeface tf = null;
        try {
            tf = Typefaces.get(ctx, font);
        } catch (Exception e) {
            tf = Typefaces.get(ctx, "Ubuntu-R.ttf");
        }
        setTypeface(tf);
        return true;
    }


    /**
     * Set the text for this Button from a html formatted file in the "assets" folder.
     *
     * @param htmlFile the name of the file (with the extension).
     * @see Html
     */
    public void setHtmlFile(String htmlFile) {
        if (htmlFile != null) {
            StringBuilder buf = new StringBuilder();
            InputStream html = null;
            try {
                html = mContext.getAssets().open(htmlFile);
                BufferedReader in = new BufferedReader(new InputStreamReader(html, "UTF-8"));
                String str;
                while ((str = in.readLine()) != null) {
                    buf.append(str);
                }
                in.close();
            } catch (IOException e) {
                Hell.e("Error while loading html from assets.");
                e.printStackTrace();
            }
            this.setText(Html.fromHtml(buf.toString().trim()), BufferType.SPANNABLE);
        }
    }
}
