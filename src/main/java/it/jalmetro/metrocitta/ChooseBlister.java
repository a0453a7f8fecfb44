/*
 * Menu screen offering three exercise options. Each main button opens its own activity
 * (BlisterStamina, BlisterStrength or BlisterEquilibrium), while the icon beside it shows an HTML
 * explanation from the app assets in a dialog. The top bar either closes the screen with a
 * slide-out animation or opens InfoActivity with a page named by a string resource. All wiring
 * happens once in initViews, called from onCreate after the layout is set, because every lookup
 * needs the inflated views.
 */
package it.jalmetro.metrocitta;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import it.jalmetro.metrocitta.cc.AAActivity;
import it.jalmetro.metrocitta.cc.TopBar;

public class ChooseBlister extends AAActivity {

    private Button blister1;
    private Button blister2;
    private Button blister3;

    private ImageView blisterInfo1;
    private ImageView blisterInfo2;
    private ImageView blisterInfo3;

    private TopBar topBar;
    /**
     * Kept so the anonymous listeners can use the activity as a Context without qualifying this.
     */
    private ChooseBlister mActivity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_blister);

        initViews();
    }

    private void initViews() {
        topBar = findViewById(R.id.choose_blister_topbar);

        // finish followed by overridePendingTransition gives the closing slide to the right.
        topBar.setOnClickListener(TopBar.Item.LeftImage, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.finish();
                overridePendingTransition(R.anim.no_anim, R.anim.exit_from_right);
            }
        });
        topBar.setOnClickListener(TopBar.Item.RightImage, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mActivity, InfoActivity.class);
                // InfoActivity receives the asset file name through the filename extra.
                i.putExtra("filename", getString(R.string.document_name_i_blister));
                startActivity(i);
                overridePendingTransition(R.anim.enter_from_right, R.anim.no_anim);
            }
        });

        blister1 = findViewById(R.id.choose_blister_option1);
        blisterInfo1 = findViewById(R.id.choose_blister_option_info1);
        blister2 = findViewById(R.id.choose_blister_option2);
        blisterInfo2 = findViewById(R.id.choose_blister_option_info2);
        blister3 = findViewById(R.id.choose_blister_option3);
        blisterInfo3 = findViewById(R.id.choose_blister_option_info3);

        // Each option opens its activity with the matching enter animation, and this screen stays
        // on the back stack underneath.
        blister1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mActivity, BlisterStamina.class);
                startActivity(i);
                overridePendingTransition(R.anim.enter_from_right, R.anim.no_anim);
            }
        });
        // The info icon only shows a dialog and never leaves the screen.
        blisterInfo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buildHtmlDialog(getString(R.string.document_name_i_btn_blister_resistenza));
            }
        });

        blister2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mActivity, BlisterStrength.class);
                startActivity(i);
                overridePendingTransition(R.anim.enter_from_right, R.anim.no_anim);
            }
        });
        blisterInfo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buildHtmlDialog(getString(R.string.document_name_i_btn_blister_forza));
            }
        });

        blister3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mActivity, BlisterEquilibrium.class);
                startActivity(i);
                overridePendingTransition(R.anim.enter_from_right, R.anim.no_anim);
            }
        });
        blisterInfo3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buildHtmlDialog(getString(R.string.document_name_i_btn_blister_equilibrio));
            }
        });
    }

    /**
     * Builds a fresh dialog on each call, holding a WebView that loads filename from the assets
     * folder; the name must be a path relative to that folder.
     */
    private void buildHtmlDialog(String filename) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // Inflated with no parent because the dialog becomes its container through setView.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_info_html, null);
        WebView webData = dialogView.findViewById(R.id.dialog_info_data);

        // Text zoom comes from the html_zoom_size integer resource, the same value the other HTML
        // page in this screen's wiring would read.
        webData.getSettings().setTextZoom(getResources().getInteger(R.integer.html_zoom_size));
        webData.loadUrl("file:///android_asset/"+filename);

        builder.setView(dialogView);
        // OK simply dismisses the dialog; nothing is kept between dialogs.
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
