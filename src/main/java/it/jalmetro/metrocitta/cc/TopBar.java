/*
 * Composite header bar that inflates a fixed layout into itself and exposes a background
 * container, left and right images, a centre logo and a title. Every constructor inflates and then
 * links the child views. The two XML constructors also read the TopBar styleable to set images,
 * visibility, colours, title text and font. After construction, callers attach click listeners per
 * child through the Item enum and change the title, logo or right-image visibility with the
 * setters.
 */
package it.jalmetro.metrocitta.cc;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.jalmetro.metrocitta.R;
import it.jalmetro.metrocitta.helpers.Hell;
import it.jalmetro.metrocitta.helpers.Typefaces;

public class TopBar extends LinearLayout {
    /**
     * Names each clickable child for setOnClickListener(Item, OnClickListener).
     */
    public enum Item {
        Container, LeftImage, RightImage, Logo, Title
    }

    private static final String TAG = "TopBar";

    private LinearLayout container;
    private ImageView leftImage;
    private ImageView rightImage;
    private ImageView logo;
    private TextView title;

    public TopBar(Context context) {
        super(context);
        // Inflation must come before linkViews, which finds the children inside the inflated
        // layout; this constructor reads no attributes, so the layout's own defaults remain.
        inflate(context, R.layout.cc_topbar, this);
        linkViews();
    }

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.cc_topbar, this);
        linkViews();
        initView(context, attrs);
    }

    public TopBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.cc_topbar, this);
        linkViews();
        initView(context, attrs);
    }

    private void linkViews() {
        container = findViewById(R.id.cc_topbar_container);
        leftImage = findViewById(R.id.cc_topbar_leftImg);
        rightImage = findViewById(R.id.cc_topbar_rightImg);
        logo = findViewById(R.id.cc_topbar_centerImg);
        title = findViewById(R.id.cc_topbar_centerText);
    }

    private void initView(Context c, AttributeSet attrs) {
        TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.TopBar);

        // Each visibility flag defaults to false, and a false flag makes that child INVISIBLE
        // rather than GONE, so it still takes its space.
        boolean rightVisible = a.getBoolean(R.styleable.TopBar_topBarRightVisible, false);
        boolean leftVisible = a.getBoolean(R.styleable.TopBar_topBarLeftVisible, false);
        boolean titleVisible = a.getBoolean(R.styleable.TopBar_topBarTitleVisible, false);
        boolean logoVisible = a.getBoolean(R.styleable.TopBar_topBarLogoVisible, false);

        boolean logoOverride = a.getBoolean(R.styleable.TopBar_topBarLogoOverride, false);
        String title = a.getString(R.styleable.TopBar_topBarTitle);
        String fontFileName = a.getString(R.styleable.TopBar_topBarFont);

        // Resource ids fall back to built-in drawables when the attribute is absent.
        int idImgRight = a.getResourceId(R.styleable.TopBar_topBarRightImage, R.drawable.ic_info_outline_topbar);
        int idImgLeft = a.getResourceId(R.styleable.TopBar_topBarLeftImage, R.drawable.ico_arows_tabbar);
        int idImgCenter = a.getResourceId(R.styleable.TopBar_topBarCenterImage, R.drawable.topbar_logo);
        // Reads the same attribute as idImgCenter but falls back to muoviti_outline when it is
        // unset.
        int idImgOverride = a.getResourceId(R.styleable.TopBar_topBarCenterImage, R.drawable.muoviti_outline);

        // The background falls back to primary_color and the title text to white.
        int bgColor = a.getColor(R.styleable.TopBar_topBarBackground, getResources().getColor(R.color.primary_color));
        int txtColor = a.getColor(R.styleable.TopBar_topBarTitleColor, getResources().getColor(android.R.color.white));

        this.title.setTextColor(txtColor);
        this.title.setText(title);
        // The font name may be null; if the lookup throws, setCustomFont returns false and the
        // title keeps its current typeface.
        setCustomFont(c, fontFileName);

        leftImage.setImageResource(idImgLeft);
        rightImage.setImageResource(idImgRight);
        logo.setImageResource(idImgCenter);

        leftImage.setImageResource(idImgLeft);

        if (rightVisible) {
            rightImage.setVisibility(View.VISIBLE);
        } else {
            rightImage.setVisibility(View.INVISIBLE);
        }

        if (leftVisible) {
            leftImage.setVisibility(View.VISIBLE);
        } else {
            leftImage.setVisibility(View.INVISIBLE);
        }

        if (titleVisible) {
            this.title.setVisibility(View.VISIBLE);
        } else {
            this.title.setVisibility(View.INVISIBLE);
        }

        if (logoVisible) {
            logo.setVisibility(View.VISIBLE);
        } else {
            logo.setVisibility(View.INVISIBLE);
        }

        // Runs after the centre image is set, so when the override flag is on, idImgOverride
        // replaces idImgCenter.
        if (logoOverride) {
            logo.setImageResource(idImgOverride);
        }

        container.setBackgroundColor(bgColor);

        a.recycle();
    }

    /**
     * There is no fallback font: on any exception it logs and returns false, and only the title's
     * typeface changes on success.
     */
    public boolean setCustomFont(Context context, String font) {
        Typeface tf = null;
        try {
            tf = Typefaces.get(context, font);
        } catch (Exception e) {
            Hell.e(TAG, "Could not get typeface: " + e.getMessage());
            return false;
        }
        title.setTypeface(tf);
        return true;
    }

    /**
     * Routes the listener to the child chosen by the Item; this overload sits beside the inherited
     * setOnClickListener(OnClickListener), which still targets the bar itself.
     */
    public void setOnClickListener(Item it, OnClickListener clickListener) {
        switch (it) {
            case Container:
                container.setOnClickListener(clickListener);
                break;

            case LeftImage:
                leftImage.setOnClickListener(clickListener);
                break;

            case RightImage:
                rightImage.setOnClickListener(clickListener);
                break;

            case Logo:
                logo.setOnClickListener(clickListener);
                break;

            case Title:
                title.setOnClickListener(clickListener);
                break;

            default:
                break;
        }
    }

    public void setTitle(String t) {
        title.setText(t);
    }

    public void setLogo(int resource) {
        logo.setImageResource(resource);
    }

    /**
     * Takes a View visibility constant; View.GONE, unlike the XML flag, frees the image's space.
     */
    public void setRightVisibility(int visibility) {
        rightImage.setVisibility(visibility);
    }
}
