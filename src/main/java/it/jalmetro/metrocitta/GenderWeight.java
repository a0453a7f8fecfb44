/*
 * Estimates a heart-rate value from age, weight and a gender choice, and shows it with a lower and
 * an upper bound next to an HTML explanation loaded from the app assets. initViews binds the
 * views, preselects the male toggle and wires the calculate button. The button's handler validates
 * the two fields, computes the three values and hides the keyboard. The chosen gender lives only
 * in the selected state of the two toggle views, which toggleGender keeps mutually exclusive.
 */
package it.jalmetro.metrocitta;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import it.jalmetro.metrocitta.cc.AAActivity;
import it.jalmetro.metrocitta.cc.TopBar;

import java.util.Locale;

public class GenderWeight extends AAActivity {


    private static final String TAG = "Gender & Weight formula";
    private Activity mActivity = this;

    private TopBar topBar;
    private TextView descView, toggleMale, toggleFemale;
    private WebView htmlView;
    private EditText ageView, weightView;
    private Button evaluate;
    private TextView heartView, intervalMin, intervalMax, intervalView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gender_weight);
        initViews();


    }

    private void initViews() {
        topBar = findViewById(R.id.gender_weight_formula_topbar);
        topBar.setOnClickListener(TopBar.Item.LeftImage, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GenderWeight.this.finish();
                GenderWeight.this.overridePendingTransition(R.anim.no_anim, R.anim.exit_from_right);
            }
        });

        descView = findViewById(R.id.gender_weight_formula_desc_view);

        htmlView = findViewById(R.id.gender_weight_formula_html);
        ageView = findViewById(R.id.gender_weight_formula_age);
        weightView = findViewById(R.id.gender_weight_formula_weight);

        toggleMale = findViewById(R.id.gender_weight_formula_male);
        toggleFemale = findViewById(R.id.gender_weight_formula_female);

        evaluate = findViewById(R.id.gender_weight_formula_calculate);
        heartView = findViewById(R.id.gender_weight_heart_rate);
        intervalView = findViewById(R.id.gender_weight_interval);

        intervalMin = findViewById(R.id.gender_weight_formula_min);
        intervalMax = findViewById(R.id.gender_weight_formula_max);

        // Text zoom comes from an integer resource, and the page is read from the assets folder
        // under a file name taken from a string resource.
        htmlView.getSettings().setTextZoom(getResources().getInteger(R.integer.html_zoom_size));
        htmlView.loadUrl("file:///android_asset/" + getString(R.string.document_name_i_gender_weight));

        // Preselecting male means one toggle is always selected before the first calculation.
        toggleGender(toggleMale);

        toggleMale.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleGender(v);
            }
        });

        toggleFemale.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleGender(v);
            }
        });

        evaluate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String ageStr = ageView.getText().toString();
                // An empty age field makes the button do nothing, with no dialog.
                if (ageStr.length() > 0) {
                    int age = 0;
                    age = Integer.parseInt(ageStr);
                    // Ages 15 to 80 inclusive are accepted; outside that range a dialog is shown
                    // and the handler returns before the weight is read.
                    if (!(age >= 15 && age <= 80)) {
                        AlertDialog.Builder infoUser = new AlertDialog.Builder(mActivity);
                        infoUser.setMessage(getString(R.string.age_error_message));
                        infoUser.setPositiveButton(getString(android.R.string.ok),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog dialog = infoUser.create();
                        dialog.show();
                        return;
                    }

                    String weightStr = weightView.getText().toString();
                    // An empty weight field is ignored silently, like an empty age field.
                    if (weightStr.length() > 0) {
                        int weight = 0;
                        weight = Integer.parseInt(weightStr);

                        // Weight must be positive; zero gets the error dialog and stops the
                        // calculation.
                        if (!(weight > 0)) {
                            AlertDialog.Builder errorDialog = new AlertDialog.Builder(mActivity);
                            errorDialog.setMessage(getString(R.string.weight_error_message));
                            errorDialog.setPositiveButton(getString(android.R.string.ok),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            AlertDialog dialog = errorDialog.create();
                            dialog.show();
                            return;
                        }

                        int hr = 0;
                        int hrm = 0;
                        int hrM = 0;
                        double _hr = 0.0;
                        if (toggleMale.isSelected()) {
                            // age / 2 is integer division, so 41 counts as 20. For a male aged 40
                            // weighing 70: 210 − 20 − 7.7 + 4 = 186.3. The female branch is the
                            // same without the +4.
                            _hr = 210 - age / 2 - weight * 0.11 + 4;

                        } else {
                            _hr = 210 - age / 2 - weight * 0.11;
                        }
                        // 70% is the main value, and 60% and 80% are the interval bounds, each
                        // floored. From 186.3 these give 130, 111 and 149.
                        hr = (int) Math.floor(_hr * 0.7);
                        hrm = (int) Math.floor(_hr * 0.6);
                        hrM = (int) Math.floor(_hr * 0.8);

                        // heart_rate_unit is a format pattern that receives the number already
                        // converted to a string.
                        heartView.setText(String.format(getString(R.string.heart_rate_unit), Integer.toString(hr)));
                        intervalMin.setText(String.format(Locale.getDefault(), "%s", Integer.toString(hrm)));
                        intervalMax.setText(String.format(Locale.getDefault(), "%s", Integer.toString(hrM)));
                        // Closes the soft keyboard opened by the input fields, using the button's
                        // window token.
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(evaluate.getWindowToken(), 0, null);


                    }


                }
            }
        });

    }

    /**
     * Clears both toggles before selecting the tapped view, so exactly one stays selected
     * whichever toggle is passed in.
     */
    private void toggleGender(View v) {
        toggleMale.setSelected(false);
        toggleFemale.setSelected(false);
        v.setSelected(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.no_anim, R.anim.exit_from_right);
    }

}
