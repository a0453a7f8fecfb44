/*
 * Elimination screen for a stop reached more than five minutes early or late. The sign of the
 * "time" extra picks the wording: positive means early, zero or negative means late. The sentence
 * is shown in a label and spoken in Italian, and the activity finishes itself once the speech
 * ends.
 */
package it.jalmetro.metrocitta;

import android.app.Activity;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;

public class MetroTooLate extends Activity {
    long time;
    TextToSpeech tts;
    String spokenWords = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to 1, which is handled as early.
        time = getIntent().getLongExtra("time", 1);
        setContentView(R.layout.activity_too_late);
        final TextView timeLabel = findViewById(R.id.metro_too_late_desc_label);
        // time of 0 falls into the late branch.
        if(time>0){
            timeLabel.setText("Con un anticipo superiore ai 5 minuti");
        } else {
            timeLabel.setText("Con un ritardo superiore ai 5 minuti");
        }
        tts=new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if(status == TextToSpeech.SUCCESS){
                    System.out.println("TTS INITIALIZED");
                    tts.setLanguage(Locale.ITALIAN);
                    speakUp();
                }else
                    Log.e("error", "Initialization Failed!");
            }
        });

        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                System.out.println("Starting to speak...");
            }

            @Override
            public void onDone(String utteranceId) {
                // onDone arrives off the main thread, so finish is posted to the UI thread; if the
                // engine fails to start, nothing here closes the screen.
                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        System.out.println("done UTTERING things");
                        resumeMetro();
                    }
                });
            }

            @Override
            public void onError(String utteranceId) {
                Log.e("ERROR", "error on "+utteranceId);
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void speakUp(){
        //Build the last string to speak
        if(time>0){
            spokenWords += "Con un anticipo superiore ai 5 minuti, sei fuori dal gioco.";
        } else {
            spokenWords += "Con un ritardo superiore ai 5 minuti, sei fuori dal gioco.";
        }
        HashMap<String, String> param = new HashMap<String, String>();
        param.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "METRO-TTS");
        // QUEUE_FLUSH replaces anything still queued, and the "METRO-TTS" id is what lets onDone
        // fire and close the screen.
        tts.speak(spokenWords, TextToSpeech.QUEUE_FLUSH, param);
    }

    private void resumeMetro(){
        // Closing returns to whichever activity started this screen.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tts.shutdown();
    }
}
