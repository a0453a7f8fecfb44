/*
 * Shows a cardio test page from an asset HTML file in a WebView, with its text zoom taken from an
 * integer resource. Tapping the video wrapper opens VideoActivity on a step test video. The top
 * bar's left image and the back key both close the screen with an exit-to-right animation.
 */
package it.jalmetro.metrocitta;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import it.jalmetro.metrocitta.cc.AAActivity;
import it.jalmetro.metrocitta.cc.TopBar;

public class PTHeartRateMonitor extends AAActivity {
	private WebView mWebView;
	private TopBar topBar;
	private View videoLink;
	private Activity mActivity = this;
	private ImageView imageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ptheart_rate_monitor);
		
		initViews();
	}
	
	
	private void initViews() {
		topBar = findViewById(R.id.pthrm_top_bar);
		topBar.setOnClickListener(TopBar.Item.LeftImage, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.no_anim, R.anim.exit_from_right);
			}
		});
		
		mWebView = findViewById(R.id.pthrm_web_view);
		// Text zoom is a percentage, so the integer resource is applied as a percent of the
		// WebView's normal text size.
		mWebView.getSettings().setTextZoom(getResources().getInteger(R.integer.html_zoom_size));
		mWebView.loadUrl("file:///android_asset/" + getString(R.string.document_name_i_test_cardio));
		
		videoLink = findViewById(R.id.pthrm_video_wrapper);
		videoLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, VideoActivity.class);
				// The path is passed to VideoActivity as a plain string in the "videoPath" extra;
				// how it is opened depends on VideoActivity.
				intent.putExtra("videoPath", "/res/raw/test_di_passo.mp4");
				startActivity(intent);
			}
		});
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.no_anim, R.anim.exit_from_right);
	}


}
