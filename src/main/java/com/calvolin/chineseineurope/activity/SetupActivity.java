/*
 * Lets the user pick a text-to-speech speed, pitch and language, try them on a sample sentence and
 * store them in the shared SystemConfig table. onCreate reads rows '06', '07' and '08' from
 * MainActivity.database into the seek bars and spinner. When a row is missing it falls back to 10,
 * 10 and 普通话. set_test reads the current widget values and speaks the edit text without saving
 * anything. set_save writes the same three values back to those rows and closes the screen, and
 * the TextToSpeech engine lives for the activity until onDestroy shuts it down.
 */
package com.calvolin.chineseineurope.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.calvolin.chineseineurope.R;

import java.util.HashMap;
import java.util.Locale;

public class SetupActivity extends AppCompatActivity {
    /**
     * One cursor is reused for all three config lookups, and each lookup closes it before the next
     * query reassigns it.
     */
    Cursor sql;
    SeekBar set_speed_seekbar;
    SeekBar set_pitch_seekbar;
    /**
     * Seek bar progress is kept as text, and the engine gets one tenth of it, so 10 means 1.0.
     */
    String speak_speed, speak_pitch;
    String speak_lauguage;
    EditText speak_text;
    Spinner spinner;
    ArrayAdapter<String> spinnerArrayAdapter ;
    private TextToSpeech tts;
    private HashMap<String, String> myHashAlarm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Stored values are strings, so a non-numeric value in row 06 or 07 makes Integer.parseInt
        // below throw.
        sql = MainActivity.database.rawQuery(" select value from SystemConfig where id='06'", null);
        if (sql.moveToFirst()) {
            speak_speed = sql.getString(0);
        } else {
            speak_speed = "10";
        }
        sql.close();

        sql = MainActivity.database.rawQuery(" select value from SystemConfig where id='07'", null);
        if (sql.moveToFirst()) {
            speak_pitch = sql.getString(0);
        } else {
            speak_pitch = "10";
        }
        sql.close();

        sql = MainActivity.database.rawQuery(" select value from SystemConfig where id='08'", null);
        if (sql.moveToFirst()) {
            speak_lauguage = sql.getString(0);
        } else {
            speak_lauguage = "普通话";
        }
        sql.close();

        set_speed_seekbar = (SeekBar) findViewById(R.id.set_speed_seekbar);
        set_pitch_seekbar = (SeekBar) findViewById(R.id.set_pitch_seekbar);
        set_speed_seekbar.setProgress(Integer.parseInt(speak_speed));
        set_pitch_seekbar.setProgress(Integer.parseInt(speak_pitch));
        speak_text = (EditText) findViewById(R.id.set_test_edit);
        spinner = (Spinner) findViewById(R.id.set_language_spinner);
        spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Comm.languages);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);
        // Selects the stored language by matching its text against the adapter entries.
        spinner.setSelection(spinnerArrayAdapter.getPosition(speak_lauguage));

        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int i) {

            }
        });

        // This utterance id is passed with every speak call.
        myHashAlarm = new HashMap();
        myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "end of wakeup message ID");

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int i, long arg3) {
                // Swaps the sample text so that the test sentence suits the chosen language.
                speak_lauguage = spinner.getSelectedItem().toString();
                if (speak_lauguage.toLowerCase().contains("english")) {
                    speak_text.setText("Hello, World!");
                } else {
                    speak_text.setText("你好，世界！");
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Resets the widgets only, and nothing is stored until set_save runs.
     */
    public void set_default(View v) {
        set_speed_seekbar.setProgress(10);
        set_pitch_seekbar.setProgress(10);
        spinner.setSelection(spinnerArrayAdapter.getPosition("普通话"));
    }

    /**
     * Writes speed, pitch and language to rows 06, 07 and 08 in that order, then closes the
     * screen. An UPDATE changes existing rows only, so a row that is missing stays missing.
     */
    public void set_save(View v) {
        speak_speed = Integer.toString(set_speed_seekbar.getProgress());
        MainActivity.database.execSQL(" update SystemConfig set value='" + speak_speed + "' where id='06'");
        speak_pitch = Integer.toString(set_pitch_seekbar.getProgress());
        MainActivity.database.execSQL(" update SystemConfig set value='" + speak_pitch + "' where id='07'");
        speak_lauguage = spinner.getSelectedItem().toString();
        MainActivity.database.execSQL(" update SystemConfig set value='" + speak_lauguage + "' where id='08'");
        Toast.makeText(getBaseContext(), "设置已保存", Toast.LENGTH_SHORT).show();
        finish();
    }

    public void set_test(View v) {
        speak_speed = Integer.toString(set_speed_seekbar.getProgress());
        speak_pitch = Integer.toString(set_pitch_seekbar.getProgress());
        speak_lauguage = spinner.getSelectedItem().toString();

        // Progress is divided by 10, so progress 15 gives rate 1.5 and progress 10 gives the
        // engine's normal 1.0.
        tts.setSpeechRate(Float.valueOf(speak_speed)/10);
        tts.setPitch(Float.valueOf(speak_pitch)/10);

        // Only these four labels set a locale, and any other selection leaves the engine on the
        // language it last used.
        if(speak_lauguage.equals("普通话"))
            tts.setLanguage(new Locale("zh"));
        if(speak_lauguage.equals("粵語"))
            tts.setLanguage(new Locale("yue","HK"));
        if(speak_lauguage.equals("English US"))
            tts.setLanguage(new Locale("en", "us"));
        if(speak_lauguage.equals("English UK"))
            tts.setLanguage(new Locale("en", "GB"));
        // QUEUE_ADD appends, so pressing test several times plays each request in turn instead of
        // cutting off the one already speaking.
        tts.speak(speak_text.getText().toString(),TextToSpeech.QUEUE_ADD,myHashAlarm);
    }
    public void set_cancel(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Releases the engine, and tts must not be used after this.
        tts.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in onCreate behaves the same as the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
