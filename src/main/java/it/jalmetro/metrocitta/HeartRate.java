/*
 * Menu screen that shows an HTML description from the app assets and offers two buttons, one
 * opening MostUsedFormula and the other GenderWeight. Opened screens slide in from the right.
 * Leaving this one by the top bar or the back button slides it out to the right.
 */
package it.jalmetro.metrocitta;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import it.jalmetro.metrocitta.cc.AAActivity;
import it.jalmetro.metrocitta.cc.TopBar;

public class HeartRate extends AAActivity {

    private Activity mActivity = this;

    private TopBar topBar;
    private WebView descView;
    private Button option1, option2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_heart_rate);
        initViews();


    }

    private void initViews() {
        topBar = findViewById(R.id.heart_rate_topbar);
        topBar.setOnClickListener(TopBar.Item.LeftImage, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HeartRate.this.finish();
                HeartRate.this.overridePendingTransition(R.anim.no_anim, R.anim.exit_from_right);
            }
        });

        descView = findViewById(R.id.heart_rate_desc_view);
        // Same zoom resource as the other formula screens, so HTML text renders at one size
        // throughout.
        descView.getSettings().setTextZoom(getResources().getInteger(R.integer.html_zoom_size));
        descView.loadUrl("file:///android_asset/" + getString(R.string.document_name_i_gender_weight));

        option1 = findViewById(R.id.heart_rate_option1);
        option2 = findViewById(R.id.heart_rate_option2);


        option1.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           // This activity is not finished, so backing out of the
                                           // formula screen returns here.
                                           Intent i = new Intent(mActivity, MostUsedFormula.class);
                                           startActivity(i);
                                           // enter_from_right animates the incoming screen while
                                           // no_anim keeps this one still, the reverse of the
                                           // no_anim and exit_from_right pair used when a screen
                                           // closes.
                                           overridePendingTransition(R.anim.enter_from_right, R.anim.no_anim);
                                       }
                                   }
        );
        option2.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           Intent i = new Intent(mActivity, GenderWeight.class);
                                           startActivity(i);
                                           overridePendingTransition(R.anim.enter_from_right, R.anim.no_anim);
                                       }
                                   }
        );

    }

    @Override
    public void onBackPressed() {
        // Applies the same slide-out as the top-bar close, so both ways back look alike.
        super.onBackPressed();
        overridePendingTransition(R.anim.no_anim, R.anim.exit_from_right);
    }

}
