/*
 * Plays the video named by the "videoPath" extra. A path under /res/raw/ is a video in the
 * expansion file, played in a VideoView through VideoProvider; anything else is a YouTube video id,
 * handed to another app.
 */
package it.jalmetro.metrocitta;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import it.jalmetro.metrocitta.cc.AAActivity;
import it.jalmetro.metrocitta.helpers.VideoProvider;

public class VideoActivity extends AAActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String videoPath = getIntent().getStringExtra("videoPath");
        if (videoPath != null && videoPath.startsWith("/res/raw/")) {
            VideoView videoView = new VideoView(this);
            setContentView(videoView);
            videoView.setMediaController(new MediaController(this));
            videoView.setVideoURI(Uri.parse("content://" + new VideoProvider().getAuthority() + videoPath));
            videoView.start();
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoPath)));
            finish();
        }
    }
}
