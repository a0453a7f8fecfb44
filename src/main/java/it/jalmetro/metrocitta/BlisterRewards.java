/*
 * Scores the current week's pill use and reveals the reward images that score has earned. onCreate
 * sets up the top bar, computes the week's first and last day, and queries the stamina, strength
 * and equilibrium pills dated in that range. It sums their points into totalScore, and only then
 * runs checkRewards for rewards 1 to 15, so that check must follow the scoring. The right top-bar
 * icon shows an HTML asset in a dialog.
 */
package it.jalmetro.metrocitta;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import it.jalmetro.metrocitta.cc.AAActivity;
import it.jalmetro.metrocitta.cc.TopBar;
import it.jalmetro.metrocitta.data.EquilibriumPill;
import it.jalmetro.metrocitta.data.StaminaPill;
import it.jalmetro.metrocitta.data.StrengthPill;
import it.jalmetro.metrocitta.helpers.Hell;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class BlisterRewards extends AAActivity {

    private BlisterRewards mActivity = this;

    private SimpleDateFormat generalFormat = new SimpleDateFormat("yyyy-MM-dd");

    private String minDate, maxDate;
    private Calendar mCal = Hell.getCalNoTime();
    private Calendar firstCal = Hell.getCalNoTime();
    private Calendar lastCal = Hell.getCalNoTime();

    /**
     * Filled once in onCreate; e.g. 20 used stamina, 10 used strength and 5 used equilibrium pills
     * give 20×50 + 10×30 + 5×30 = 1450.
     */
    private int totalScore = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_blister_rewards);

        initView();

        int fdw = mCal.getFirstDayOfWeek();
        // Moves firstCal to the locale's first day of the current week; lastCal is six days later,
        // and both are formatted as yyyy-MM-dd.
        firstCal.set(Calendar.DAY_OF_WEEK, fdw);

        lastCal.setTime(firstCal.getTime());
        lastCal.add(Calendar.DAY_OF_MONTH, 6);

        Hell.d("first = " + firstCal.getTime());
        Hell.d("current = " + mCal.getTime());
        Hell.d("last = " + lastCal.getTime());
        Hell.d("firstDayOfWeek = " + fdw);

        minDate = generalFormat.format(firstCal.getTime());
        maxDate = generalFormat.format(lastCal.getTime());

        // yyyy-MM-dd strings sort in date order, so this string range selects the week only if
        // datestr holds the same form; GROUP BY number keeps one row per pill number.
        List<StaminaPill> stamina = StaminaPill.find(StaminaPill.class, "datestr >= '" + minDate + "' AND datestr <= '" + maxDate + "' GROUP BY number");
        List<StrengthPill> strength = StrengthPill.find(StrengthPill.class, "datestr >= '" + minDate + "' AND datestr <= '" + maxDate + "' GROUP BY number");
        List<EquilibriumPill> equilibrium = EquilibriumPill.find(EquilibriumPill.class, "datestr >= '" + minDate + "' AND datestr <= '" + maxDate + "' GROUP BY number");

        // Scoring is capped at 30 stamina entries worth 50 each and 15 each of strength and
        // equilibrium worth 30, so the maximum is 2400; rows beyond the caps add nothing.
        for (int i = 0; i < 30; i++) {

            if (i < stamina.size()) {

                int p = 50 * (stamina.get(i).isUsed() ? 1 : 0);
                totalScore += p;

            }

            if (i < 15) {

                if (i < strength.size()) {

                    int p = 30 * (strength.get(i).isUsed() ? 1 : 0);
                    totalScore += p;

                }

                if (i < equilibrium.size()) {

                    int p = 30 * (equilibrium.get(i).isUsed() ? 1 : 0);
                    totalScore += p;

                }

            }

        }

        for (int i = 0; i < 15; i++) {

            checkRewards(i + 1);

        }

    }

    /**
     * Resources are looked up by name, so every reward index from 1 to 15 needs both a
     * blister_reward_img_N view and a blister_reward_min_points_N integer; getIdentifier returns 0
     * for a missing name. The image is only ever made visible here, never hidden.
     */
    private void checkRewards(int reward) {

        View r = findViewById(getResources().getIdentifier("blister_reward_img_" + reward, "id", getPackageName()));

        int minPoints = getResources().getInteger(getResources().getIdentifier("blister_reward_min_points_" + reward, "integer", getPackageName()));

        if (totalScore >= minPoints) {

            r.setVisibility(View.VISIBLE);

        }

    }

    private void buildHtmlDialog(String documentName) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        View infoHtmlDialogLayout = getLayoutInflater().inflate(R.layout.dialog_info_html, null);

        final WebView dialogData = infoHtmlDialogLayout.findViewById(R.id.dialog_info_data);
        dialogData.getSettings().setTextZoom(getResources().getInteger(R.integer.html_zoom_size));

        // documentName is a path relative to the app's assets folder.
        dialogData.loadUrl("file:///android_asset/" + documentName);

        builder.setView(infoHtmlDialogLayout);

        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                dialogInterface.dismiss();

            }
        });

        AlertDialog dialog = builder.create();

        dialog.show();

    }

    private void initView() {

        TopBar topBar = findViewById(R.id.home_topbar);
        topBar.setOnClickListener(TopBar.Item.LeftImage, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.no_anim, R.anim.exit_from_right);
            }
        });
        topBar.setOnClickListener(TopBar.Item.RightImage, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildHtmlDialog(getString(R.string.document_name_i_blister_rewards));
            }
        });

    }

}
