/*
 * Shows the result screen after a run: the elapsed time since a stored start, minus a delay passed
 * in the intent, formatted as seconds, minutes or hours, plus an Italian spoken summary through
 * text-to-speech. In game mode it restyles the screen white on black, shows the penalty seconds
 * with an animated picture chosen by penalty band, and offers a report button that saves a
 * GameEntry and opens GameReport. Otherwise it shows one exercise pill per ten whole minutes and
 * hides both the report button and the picture.
 */
package it.jalmetro.metrocitta;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cunoraz.gifview.library.GifView;

import it.jalmetro.metrocitta.data.GameEntry;
import it.jalmetro.metrocitta.helpers.Hell;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class EndMetro extends Activity{

    private EndMetro mActivity;
    LinearLayout container;
    TextView timeElapsedLabel;
    TextView pillsLabel;
    TextView youGotLabel;
    TextView topLabel;
    TextView pillsDescLabel;
    Boolean gameMode;
    int totalPenalty;
    /**
     * Spoken sentence built up through onCreate and, outside game mode, completed in speakUp once
     * the engine is ready.
     */
    String spokenTime = "";
    TextToSpeech tts;

    String selectedSpeed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity=this;
        setContentView(R.layout.activity_end_metro);

        Button closeBtn = findViewById(R.id.end_metro_close_button);
        Button reportBtn = findViewById(R.id.end_metro_report_button);
        timeElapsedLabel = findViewById(R.id.end_metro_end_time_label);
        topLabel = findViewById(R.id.end_metro_top_label);
        youGotLabel = findViewById(R.id.end_metro_you_got_label);
        pillsDescLabel = findViewById(R.id.end_metro_pill_desc);
        pillsLabel = findViewById(R.id.end_metro_pill_number_label);
        container = findViewById(R.id.end_metro_container);

        long endTime = System.currentTimeMillis();
        long startTime = Hell.getSharedPreference(this).getLong("metroStartTime",0);
        long delay = getIntent().getLongExtra("total_delay",0);
        selectedSpeed = getIntent().getStringExtra("selected_speed");
        totalPenalty = getIntent().getIntExtra("total_penalty",0);
        gameMode = getIntent().getBooleanExtra("game_mode",false);


        // Whole elapsed seconds: now minus "metroStartTime" from shared preferences minus the
        // "total_delay" extra, all in milliseconds, truncated by integer division.
        long timeElapsed = (endTime-startTime-delay)/1000;

        String timeElapsedStr = timeElapsed+"''";
        long pillsNum;

        GifView gif1 = findViewById(R.id.gif1);

        if(!gameMode){
            reportBtn.setVisibility(View.GONE);
            gif1.setVisibility(View.GONE);
        }else{

            topLabel.setTextSize(25);
            topLabel.setTextColor(getResources().getColor(R.color.white));

            timeElapsedLabel.setTextSize(45);
            timeElapsedLabel.setTextColor(getResources().getColor(R.color.white));

            youGotLabel.setTextSize(25);
            youGotLabel.setTextColor(getResources().getColor(R.color.white));

            pillsLabel.setTextSize(45);
            pillsLabel.setTextColor(getResources().getColor(R.color.white));

            pillsDescLabel.setTextSize(25);
            pillsDescLabel.setTextColor(getResources().getColor(R.color.white));

            container.setBackgroundColor(getResources().getColor(R.color.black));

            // Penalty bands choose the picture: 0–10, 11–35, 36–70, 71–210, and anything higher.
            if(totalPenalty <= 10){
                gif1.setGifResource(R.mipmap.end_metro_very_high_score);

            }else if(totalPenalty <= 35){
                gif1.setGifResource(R.mipmap.end_metro_high_score);
            }else if(totalPenalty <= 70){
                gif1.setGifResource(R.mipmap.end_metro_medium_score);
            }else if(totalPenalty <= 210){
                gif1.setGifResource(R.mipmap.end_metro_low_score);
            }else{
                gif1.setGifResource(R.mipmap.end_metro_very_low_score);
            }

            gif1.setVisibility(View.VISIBLE);
            gif1.play();


        }


        pillsNum=0;
        spokenTime += "Hai terminato in "+timeElapsed+" secondi";


        // Up to 60 seconds stays as seconds only; from 61 on, 3725 s becomes 62 minutes and 5
        // seconds, shown unpadded as 62'5'' and earning 6 pills, and the spoken sentence is
        // replaced rather than appended to.
        if (timeElapsed > 60) {
            long minutes = timeElapsed/60;
            timeElapsed = timeElapsed%60;
            timeElapsedStr = minutes + "'" + timeElapsed + "''";
            spokenTime = "Hai terminato in "+minutes+" minuti e "+timeElapsed+" secondi";

            // one pill for every 10 minutes
            if (minutes >= 10)
                pillsNum=minutes/10;

            // Above 60 minutes the hours are split out, so 62 minutes and 5 seconds becomes
            // 1h2'5''; exactly 60 minutes stays in minutes.
            if (minutes > 60){
                long minutes2 = minutes%60;
                long seconds = timeElapsed;

                long hours = minutes/60;
                timeElapsedStr = hours + "h" + minutes2 + "'" + seconds + "''";
                spokenTime = "Hai terminato in "+hours+" ore, "+minutes2+" minuti e "+seconds+" secondi";
            }
        }


        // Copied into a final local so the report listener can read the formatted time.
        final String finalTotalTime = timeElapsedStr;

        timeElapsedLabel.setText(String.valueOf(timeElapsedStr));

        reportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String totalTime = finalTotalTime;

                Intent i = new Intent(mActivity, GameReport.class);
                i.putExtra("endMetro",true);

                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
                // The saved entry records today's date both as a Date and as "dd/MM/yy", the
                // penalty and duration as text, and the speed extra with " km/h" appended; it is
                // saved before this screen finishes and GameReport starts with the "endMetro"
                // flag.
                GameEntry gameEntry = new GameEntry();
                gameEntry.setDate(cal.getTime());
                gameEntry.setDate_str(sdf.format(cal.getTime()));
                gameEntry.setPenalty(Integer.toString(totalPenalty));
                gameEntry.setDuration(String.valueOf(totalTime));
                gameEntry.setSpeed(selectedSpeed+" km/h");
                gameEntry.save();

                resumeMetro();
                startActivity(i);

            }
        });

        if(gameMode){
            youGotLabel.setText("Hai accumulato");
            pillsLabel.setText(String.valueOf(totalPenalty));
            pillsDescLabel.setText("Secondi di penalità!");

            // In game mode the penalty sentence is added before the engine is created, so onInit
            // can speak the finished text straight away.
            spokenTime += ". Hai accumulato "+String.valueOf(totalPenalty)+" secondi di penalità!";

            tts=new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {

                        System.out.println("TTS INITIALIZED");

                        tts.setLanguage(Locale.ITALIAN);

                        tts.speak(spokenTime, TextToSpeech.QUEUE_FLUSH, null);

                    } else {
                        Log.e("error", "Initialization Failed!");
                    }
                }});

        }else{
            pillsLabel.setText(String.valueOf(pillsNum));

            // Outside game mode the pill count is added inside speakUp, after onInit reports
            // success; if initialisation fails nothing is spoken and only an error is logged.
            tts=new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {

                        System.out.println("TTS INITIALIZED");

                        tts.setLanguage(Locale.ITALIAN);

                        speakUp();


                    } else {
                        Log.e("error", "Initialization Failed!");
                    }
                }});
        }

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resumeMetro();
            }
        });


    }


    private void speakUp(){

        // Reads the count from pillsLabel, which onCreate set to pillsNum before the engine was
        // created.
        spokenTime += " e hai assunto "+pillsLabel.getText()+" pillole da 10 minuti di esercizio fisico.";


        // QUEUE_FLUSH drops anything still queued on this engine before speaking the summary.
        tts.speak(spokenTime, TextToSpeech.QUEUE_FLUSH, null);
    }

    private void resumeMetro(){

        finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // tts is assigned in both branches of onCreate, so it is set here whenever onCreate
        // completed; shutdown releases the speech engine.
        tts.shutdown();
    }

}
