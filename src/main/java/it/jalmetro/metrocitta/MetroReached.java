/*
 * Result screen for reaching a metro stop. It shows whether the user is early or late and by how
 * much, how long they have been walking, and either the penalty seconds (game mode) or a count of
 * ten-minute pills, then reads the early/late sentence aloud in Italian and closes itself. Its
 * values come from intent extras and from the "metroStartTime" shared preference. getTimes both
 * formats the durations and fills the spoken strings, so it runs in onCreate before text-to-speech
 * finishes starting, and each call also schedules the screen to close ten seconds later.
 */
package it.jalmetro.metrocitta;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.jalmetro.metrocitta.helpers.Hell;

import java.util.HashMap;
import java.util.Locale;

public class MetroReached extends Activity {
    TextView isEarlyLabel, timeLabel, walkedForLabel, pillLabel, pillDescLabel, youGotLabel;
    LinearLayout isEarlyLayout;
    Boolean gameMode;
    TextToSpeech tts;
    /**
     * Counts whole tens of walking minutes, and is set only when the walking time is ten minutes
     * or more.
     */
    long tenMinutePills = 0; //every ten minutes, you get a pill for your own walking delay
    //set the strings that will be spoken out loud
    String spokenTime = "",  spokenTimeSinceStart = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_metro_reached);
        //activity related labels
        isEarlyLabel = findViewById(R.id.metro_early_or_late_label);
        isEarlyLayout = findViewById(R.id.metro_early_or_late_layout);
        timeLabel = findViewById(R.id.metro_reached_early_or_late_time_label);
        walkedForLabel = findViewById(R.id.metro_time_since_start_label);
        pillLabel = findViewById(R.id.metro_pill_count_label);
        youGotLabel = findViewById(R.id.metro_you_got_label);
        pillDescLabel = findViewById(R.id.metro_pill_desc_label);

        //Getting game variables
        long now = System.currentTimeMillis();
        long started = Hell.getSharedPreference(this).getLong("metroStartTime", 0);
        long startTime = getIntent().getLongExtra("total_delay", 0);
        long minutePenalty = getIntent().getIntExtra("total_penalty", 0);
        // The sign is dropped here, so early or late comes only from the "is_early" extra; for
        // example, a stop_time 90 000 ms away from now gives 90 000 whichever side it falls on.
        long stopTime = Math.abs(getIntent().getLongExtra("stop_time", 0)-now);
        System.out.println("STOPTIME: "+stopTime);
        // Elapsed time since the stored start, minus the accumulated delay passed in
        // "total_delay".
        long times = now - startTime - started;
        boolean isEarly = getIntent().getBooleanExtra("is_early", true);
        gameMode = getIntent().getBooleanExtra("game_mode", true);
        //Building activity
        if(isEarly) {
            isEarlyLabel.setText("Sei in anticipo di");
            isEarlyLayout.setBackgroundResource(R.drawable.back_green_borderless);
        }

        else {
            isEarlyLabel.setText("Sei in ritardo di");
            isEarlyLayout.setBackgroundResource(R.drawable.back_red);
        }

        // In game mode the pill label shows the penalty; otherwise getTimes may later overwrite it
        // with the ten-minute pill count.
        if(gameMode){
            youGotLabel.setText("Hai accumulato");
            pillLabel.setText(String.valueOf(minutePenalty));
            pillDescLabel.setText("Secondi di penalità!");
        }
        // The first call (metroStop false) fills spokenTime, the only string speakUp reads.
        timeLabel.setText(getTimes(stopTime, false));
        // The second call (metroStop true) fills spokenTimeSinceStart and may set tenMinutePills.
        walkedForLabel.setText(getTimes(times, true));

        tts=new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if(status == TextToSpeech.SUCCESS){
                    System.out.println("TTS INITIALIZED");
                    tts.setLanguage(Locale.ITALIAN);
                    // speakUp runs only after the engine has started successfully and the Italian
                    // locale has been set.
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
                // Progress callbacks arrive off the main thread, so any UI work has to be posted
                // back with runOnUiThread.
                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        System.out.println("done UTTERING things");
                    }
                });
            }

            @Override
            public void onError(String utteranceId) {
                Log.e("ERROR", "error on "+utteranceId);
            }
        });
    }

    /**
     * Turns milliseconds into whole seconds and builds s'', m's'' or h h m' s'' text, also setting
     * the matching spoken sentence. For example 3 725 000 ms gives 3725 s, which is 62 min 5 s and
     * then 1 h 2 min, so the result is "1h2'5''".
     */
    private String getTimes(long millisecondsValue, boolean metroStop){
        //seconds in any case will always be there
        long seconds = millisecondsValue/1000;
        //Build first value string
        String result = seconds+"''";
        //If it's the first value
        if(!metroStop)
            spokenTime = ""+isEarlyLabel.getText()+seconds+" secondi";
            //Else if it's the second parameter
        else
            spokenTimeSinceStart = "Stai camminando da "+seconds+" secondi.";
        // The comparison is strict: 60 seconds stays "60''", while 61 becomes "1'1''".
        if(seconds > 60){
            long minutes = seconds/60;
            long seconds2 = seconds % 60;
            result = minutes+"'"+seconds2+"''";
            if(!metroStop)
                spokenTime = ""+isEarlyLabel.getText()+minutes+" minuti e "+seconds2+" secondi";
            else
                spokenTimeSinceStart = "Stai camminando da"+minutes+" minuti e "+seconds2+" secondi.";
            // Only for the walking time: 25 minutes gives 2 pills and 10 minutes gives 1, while
            // less leaves the pill label unchanged.
            if(minutes >= 10 && metroStop){
                tenMinutePills = minutes/10;
                System.out.println("MINUTS");
                System.out.println(tenMinutePills);
                if(!gameMode)
                    pillLabel.setText(String.valueOf(tenMinutePills));
            }
            if(minutes > 60) {
                long hours = minutes / 60;
                long minutes2 = minutes % 60;
                // seconds3 is the same value as seconds2; both are the total seconds modulo 60.
                long seconds3 = seconds % 60;
                result = hours+"h"+minutes2+"'"+seconds3+"''";
                if(!metroStop)
                    spokenTime = ""+isEarlyLabel.getText()+hours+" ore, "+minutes2+" minuti e "+seconds3+" secondi";
                else
                    spokenTimeSinceStart = "Stai camminando da"+hours+" ore, "+minutes2+" minuti e "+seconds3+" secondi.";
            }
        }
        //set a ten second timer to resume the metro
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // getTimes runs twice in onCreate, so two delayed finish calls are posted, and the
                // screen closes after about ten seconds whether or not speech has ended.
                resumeMetro();
            }
        }, 10000); //resume automatically in 10 seconds
        return result;
    }

    @SuppressWarnings("deprecation")
    private void speakUp(){
        HashMap<String, String> param = new HashMap<String, String>();
        // The utterance id is what makes the engine report onStart, onDone and onError to the
        // progress listener.
        param.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "METRO-TTS");
        // QUEUE_FLUSH drops anything still queued on this engine before speaking.
        tts.speak(spokenTime, TextToSpeech.QUEUE_FLUSH, param);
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
