/*
 * Report menu with two choices, BlisterReports and GameReport, both opened with the boolean extra
 * blister_stamina set to true. The top bar either leaves the screen or opens the 09-ireport.html
 * help page in InfoActivity.
 */
package it.jalmetro.metrocitta;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import it.jalmetro.metrocitta.cc.AAActivity;
import it.jalmetro.metrocitta.cc.TopBar;

public class ChooseReport extends AAActivity {

    private static final String TAG = "CHOOSE_REPORT";
    /**
     * Typed as Activity because only Context use and finish are needed from it.
     */
    private Activity mActivity = this;
    private Button option1;
    private Button option2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_choice);

        initViews();
    }

    private void initViews() {
        // Looked up by the pace_topbar id in this layout and kept only as a local.
        TopBar topBar = findViewById(R.id.pace_topbar);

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
                i.putExtra("filename", "09-ireport.html");
                startActivity(i);
                overridePendingTransition(R.anim.enter_from_right, R.anim.no_anim);
            }
        });

        option1 = findViewById(R.id.reports_option1);
        option2 = findViewById(R.id.reports_option2);

        option1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both options pass the same extra, so a target that reads blister_stamina sees
                // true either way.
                Intent i = new Intent(mActivity, BlisterReports.class);
                i.putExtra("blister_stamina", true);
                startActivity(i);
                overridePendingTransition(R.anim.enter_from_right, R.anim.no_anim);
            }
        });
        option2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mActivity, GameReport.class);
                i.putExtra("blister_stamina", true);
                startActivity(i);
                overridePendingTransition(R.anim.enter_from_right, R.anim.no_anim);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.no_anim, R.anim.exit_from_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
