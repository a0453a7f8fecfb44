/*
 * Shows a song's lyrics from an HTML asset in a WebView while the song plays on a loop. Playback
 * starts in onCreate, and the player is stopped and released in onDestroy. The top bar's left
 * image closes the screen.
 */
package it.jalmetro.metrocitta;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import it.jalmetro.metrocitta.cc.AAActivity;
import it.jalmetro.metrocitta.cc.TopBar;
import it.jalmetro.metrocitta.helpers.ResHelper;

public class SongLyrics extends AAActivity {

  private SongLyrics mActivity = this;

  private MediaPlayer song;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_song_lyrics);
    initViews();

    if (song == null) {
      song = ResHelper.getMediaPlayer(mActivity, "vitattiva.mp3");
      song.setLooping(true);
      song.start();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (song != null) {
      song.stop();
      song.release();
      song = null;
    }
  }
  
  private void initViews() {
    final TopBar topBar = findViewById(R.id.home_topbar);
    topBar.setOnClickListener(TopBar.Item.LeftImage, new View.OnClickListener() {
      public void onClick(View v) {
        SongLyrics.this.finish();
        SongLyrics.this.overridePendingTransition(R.anim.no_anim, R.anim.exit_from_right);
      }
    });

    final WebView lyrics = findViewById(R.id.song_lyrics_view);
    WebSettings webSettings = lyrics.getSettings();
    // Text zoom is a percentage taken from an integer resource.
    webSettings.setTextZoom(getResources().getInteger(R.integer.html_zoom_size));

    final String url = getString(R.string.document_name_song_lyrics);
    // The asset file name comes from a string resource and is loaded from the app's assets folder.
    lyrics.loadUrl("file:///android_asset/" + url);
  }

}
