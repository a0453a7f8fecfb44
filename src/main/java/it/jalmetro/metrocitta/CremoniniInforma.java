/*
 * Information page that shows an HTML asset in a WebView and sends every tapped link to outside
 * apps instead of navigating inside the page. A video panel opens VideoActivity with a path under
 * /res/raw/ built from a string resource. A more-info label opens InfoActivity with another asset
 * page. Everything is wired once in initViews, called from onCreate.
 */
package it.jalmetro.metrocitta;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import it.jalmetro.metrocitta.cc.AAActivity;
import it.jalmetro.metrocitta.cc.TopBar;

public class CremoniniInforma extends AAActivity {

    private TopBar topBar;
    private WebView webView;
    private ImageView videoImage;
    private View videoWrapper;
    private TextView moreInfo;
    private CremoniniInforma mActivity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cremonini_informa);

        initViews();
    }

    private void initViews() {
        topBar = findViewById(R.id.home_topbar);

        topBar.setOnClickListener(TopBar.Item.LeftImage, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Qualified with the outer class because plain this inside the anonymous listener
                // is the listener.
                CremoniniInforma.this.finish();
                overridePendingTransition(R.anim.no_anim, R.anim.exit_from_right);
            }
        });

        webView = findViewById(R.id.info_data);
        videoImage = findViewById(R.id.video_image);
        videoWrapper = findViewById(R.id.video_wrapper);
        moreInfo = findViewById(R.id.more_info);

        WebViewClient mWebClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent;
                // Removes the asset prefix so that links written relative to the page are treated
                // as bare addresses.
                url = url.replace("file:///android_asset/", "");

                // Any link containing mailto: is opened as it is with ACTION_VIEW, for a mail app.
                if(url.contains("mailto:")) { // check if is a mail link
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                } else {
                    if (! (url.startsWith("http://") || url.startsWith("https://")) ) {
                        url = "http://" + url;
                    }
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                }

                // Returning true stops the WebView from loading the link itself; if no app can
                // handle the intent, the page stays on screen.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                }
                return true;
            }
        };
        webView.setWebViewClient(mWebClient);

        WebSettings webSettings = webView.getSettings();
        webSettings.setTextZoom(getResources().getInteger(R.integer.html_zoom_size));
        webView.loadUrl("file:///android_asset/"+getString(R.string.document_name_i_informa));


        videoWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mActivity, VideoActivity.class);
                // VideoActivity receives the path as a string extra named videoPath.
                i.putExtra("videoPath", "/res/raw/"+getString(R.string.vitattiva_2));
                startActivity(i);
                overridePendingTransition(R.anim.enter_from_right, R.anim.no_anim);
            }
        });

        moreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mActivity, InfoActivity.class);
                // InfoActivity receives the asset file name through the filename extra, as on the
                // other screens.
                i.putExtra("filename", getString(R.string.document_name_i_home));
                startActivity(i);
                overridePendingTransition(R.anim.enter_from_right, R.anim.no_anim);
            }
        });
    }

}
