/*
 * Shows a maximum heart rate calculator: an asset HTML page is loaded into the WebView, and the
 * Calculate button turns the typed age into a target heart rate and a training interval. The
 * numbers are written into two TextViews, and the soft keyboard is then hidden. The top bar's left
 * image and the back key both close the screen with the same exit-to-right animation.
 */
package it.jalmetro.metrocitta;

import android.app.Activity;
import android.app.AlertDialog;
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

public class MostUsedFormula extends AAActivity {
	private TopBar topBar;
	private WebView descView;
	private Button calcView;
	private EditText ageView;
	private TextView heartRateView;
	private TextView intervalView;
	private Activity mActivity = this;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_most_used_formula);
		
		initViews();
	}
	
	
	private void initViews() {
		topBar = findViewById(R.id.most_used_formula_topbar);
		topBar.setOnClickListener(TopBar.Item.LeftImage, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.no_anim, R.anim.exit_from_right);
			}
		});
		
		descView = findViewById(R.id.most_used_formula_desc_view);
		// The page file name comes from a string resource, so the resource must name a file that
		// exists under the app's assets folder.
		descView.loadUrl("file:///android_asset/" + getString(R.string.document_name_i_gender_weight));
		
		calcView = findViewById(R.id.most_used_formula_calculate);
		ageView = findViewById(R.id.most_used_formula_age);
		heartRateView = findViewById(R.id.most_used_heart_rate);
		intervalView = findViewById(R.id.most_used_interval);
		
		calcView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String ageStr = ageView.getText().toString();
				// An empty field does nothing at all, with no dialog or reset of earlier results.
				if (ageStr.length() > 0) {
					int age = Integer.parseInt(ageStr);
					
					// Only ages 15 to 80 inclusive give a result; any other age shows a
					// dismissable dialog and leaves the previous values on screen.
					if (age < 15 || age > 80) {
						AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
						builder.setMessage(getString(R.string.age_error_message));
				        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int id) {
				                dialog.dismiss();
				            }
				        });
				        AlertDialog alert = builder.create();
				        alert.show();
					} else {
						// Maximum rate is 220 minus age, and the three values are 70%, 60% and 80%
						// of it, floored. For example, age 40 gives 180, so the target is 126 and
						// the interval is "108/144".
						double maxHRate = 220 - age;
						
						int heartRate = (int)Math.floor(maxHRate * 7 / 10);
						int minIntRate = (int)Math.floor(maxHRate * 6 / 10);
						int maxIntRate = (int)Math.floor(maxHRate * 8 / 10);
						
						heartRateView.setText(String.format(getString(R.string.heart_rate_unit), Integer.toString(heartRate)));
						intervalView.setText(String.format(getString(R.string.heart_rate_unit), minIntRate + "/" + maxIntRate));
						
						// Hides the keyboard using the button's window token once a valid result
						// is shown, so the results are not hidden behind the keyboard.
						InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(calcView.getWindowToken(), 0,null);
					}
				}
			}
		});
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super so the exit animation replaces the default transition for this finish.
		overridePendingTransition(R.anim.no_anim, R.anim.exit_from_right);
	}
}
