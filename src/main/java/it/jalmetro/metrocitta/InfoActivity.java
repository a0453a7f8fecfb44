/*
 * Shows an HTML page from the app's assets in a WebView under a top bar, and hands every link
 * tapped in that page to another app through an intent instead of following it inside the WebView.
 * The caller passes the asset file name, an optional title and an optional "moreInfo" asset name
 * as intent extras. When "moreInfo" is set, the top bar's right button opens another instance of
 * this same activity on that file, so pages can be chained. Leaving through the left button or the
 * back key plays the same exit animation.
 */
package it.jalmetro.metrocitta;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.jalmetro.metrocitta.cc.AAActivity;
import it.jalmetro.metrocitta.cc.TopBar;

public class InfoActivity extends AAActivity {

    private static final String TAG = "InfoActivity";
    /**
     * Keeps a reference to this activity so the anonymous listeners below can use it as the
     * Context for dialogs and intents.
     */
    private Activity mActivity = this;
    private WebView infoView;
    private TopBar topBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_info);
        initViews();
    }

    private void initViews() {

        topBar = findViewById(R.id.info_topbar);
        //set up screen
        topBar.setOnClickListener(TopBar.Item.LeftImage, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // The transition has to be set right after finish() so that it applies to this
                // close rather than to a later one.
                overridePendingTransition(R.anim.no_anim, R.anim.exit_from_right);
            }
        });

        infoView = findViewById(R.id.info_data);

        //handle click events
        WebViewClient wvClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent nextActivityIntent = null;
                String cleanUrl = url.replace("file:///android_asset/", "");

                // The tests use contains rather than startsWith, so a scheme anywhere in the
                // string matches, and they run in a fixed order: mailto before tel, tel before
                // geo.
                if (cleanUrl.contains("mailto:")) {
                    //apri la mail selezionata
                    nextActivityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(cleanUrl));
                } else if (cleanUrl.contains("tel:")) {
                    //apri il composer telefonico
                    try {
                        // ACTION_DIAL throws when no app can handle it, for example on a device
                        // without a dialer, so this branch catches the exception and shows a
                        // dialog instead of crashing.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(cleanUrl));
                        startActivity(intent);
                    } catch (Exception ignored) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setMessage(getString(R.string.not_a_phone_error));
                        builder.setNeutralButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                    // This branch returns at once because it has already started its own activity
                    // or shown the dialog.
                    return true;
                } else if (cleanUrl.contains("geo:")) {
                    //apri la posizione geografica
                    nextActivityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(cleanUrl));
                } else {
                    //apri il browser con l'URL specificato
                    String urlAdjusted = cleanUrl;
                    if (!urlAdjusted.startsWith("http://") && !urlAdjusted.startsWith("https://"))
                        urlAdjusted = "http://" + cleanUrl;
                    nextActivityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlAdjusted));
                }
                //open the new activity; with no app for the link, the page stays on screen
                try {
                    startActivity(nextActivityIntent);
                } catch (ActivityNotFoundException ignored) {
                }
                // Returning true tells the WebView not to load the URL itself, so the page on
                // screen stays where it is.
                return true;
            }
        };

        infoView.setWebViewClient(wvClient);
        // The text zoom comes from an integer resource and is read by WebSettings as a percentage.
        infoView.getSettings().setTextZoom(getResources().getInteger(R.integer.html_zoom_size));

        //display info about the item
        Intent intent = getIntent();
        String filename = intent.getStringExtra("filename");
        String title = intent.getStringExtra("title");
        final String moreInfo = intent.getStringExtra("moreInfo");

        //display the item title
        if (title != null && !title.equals("")) topBar.setTitle(title);
        //if the item has more info, display the next activity button
        if (moreInfo != null && !moreInfo.equals("")) {

            // The right button is made visible only when there is a non-empty moreInfo file to
            // open.
            topBar.setRightVisibility(View.VISIBLE);

            topBar.setOnClickListener(TopBar.Item.RightImage, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chained screen receives only a "filename" extra, so it keeps its default
                    // title and shows no further moreInfo button.
                    Intent myIntent = new Intent(mActivity, InfoActivity.class);
                    myIntent.putExtra("filename", moreInfo);
                    startActivity(myIntent);
                    overridePendingTransition(R.anim.enter_from_right, R.anim.no_anim);
                }
            });
        }

        // The page is loaded last, after the client has been attached, so link taps on the first
        // page are already intercepted.
        infoView.loadUrl("file:///android_asset/" + filename);
    }

    @Override
    public void onBackPressed() {
        // This finishes the activity like the top bar's left button, and the line after it plays
        // the same exit animation.
        super.onBackPressed();
        //animate transition
        overridePendingTransition(R.anim.no_anim, R.anim.exit_from_right);
    }
}
