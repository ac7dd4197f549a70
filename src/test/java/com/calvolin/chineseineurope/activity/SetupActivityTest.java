/*
 * Tests SetupActivity, the speech settings screen opened from MainActivity's drawer. Settings live
 * in SystemConfig rows 06 (speed), 07 (pitch) and 08 (language), which the test first writes
 * directly. It then checks that the screen shows them and tries the test, default, cancel and save
 * buttons. Last, the engine must be shut down when the screen is destroyed. openSetup, tap and
 * choose are shared with ReadAloudTest, which saves its settings through them.
 */
package com.calvolin.chineseineurope.activity;

import static com.calvolin.chineseineurope.activity.Screens.drawer;
import static com.calvolin.chineseineurope.activity.Screens.next;
import static com.calvolin.chineseineurope.activity.Screens.query;
import static com.calvolin.chineseineurope.activity.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.calvolin.chineseineurope.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {

    /** Opens the speech settings from MainActivity's drawer. */
    static SetupActivity openSetup() {
        MainActivity main = start();
        drawer(main, R.id.setup);
        return next(SetupActivity.class, main);
    }

    /** Taps the button of the given words. */
    static void tap(Activity activity, String words) {
        ArrayList<View> found = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(found, words, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the controls as a user would. */
    static void choose(SetupActivity activity, int speed, int pitch, String language) {
        ((SeekBar) activity.findViewById(R.id.set_speed_seekbar)).setProgress(speed);
        ((SeekBar) activity.findViewById(R.id.set_pitch_seekbar)).setProgress(pitch);
        // The spinner entries follow Comm.languages, so the name's index in that array selects it.
        // Idling lets the selection listener run, and the sample text depends on that.
        Spinner spinner = (Spinner) activity.findViewById(R.id.set_language_spinner);
        spinner.setSelection(Arrays.asList(Comm.languages).indexOf(language));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsSavedSettingsTestsDefaultsSavesAndCancels() {
        // MainActivity has to be started first so that its static database exists for the direct
        // updates.
        start();
        MainActivity.database.execSQL("update SystemConfig set Value='12' where ID='06'");
        MainActivity.database.execSQL("update SystemConfig set Value='8' where ID='07'");
        MainActivity.database.execSQL("update SystemConfig set Value='English US' where ID='08'");
        SetupActivity activity = openSetup();
        SeekBar speed = (SeekBar) activity.findViewById(R.id.set_speed_seekbar);
        SeekBar pitch = (SeekBar) activity.findViewById(R.id.set_pitch_seekbar);
        Spinner language = (Spinner) activity.findViewById(R.id.set_language_spinner);
        EditText sample = (EditText) activity.findViewById(R.id.set_test_edit);
        assertEquals(12, speed.getProgress());
        assertEquals(8, pitch.getProgress());
        assertEquals("English US", language.getSelectedItem());
        // The sample text follows the language, here the English sample.
        assertEquals("Hello, World!", sample.getText().toString());

        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine needs onInit reported before it will speak.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Choosing the entry that maps to Locale yue-HK switches the sample to the Chinese sample.
        choose(activity, 15, 5, "粵語");
        assertEquals("你好，世界！", sample.getText().toString());
        tap(activity, "试听");
        assertEquals("你好，世界！", shadowOf(tts).getLastSpokenText());
        Bundle params = ReflectionHelpers.getField(tts, "mParams");
        // Speed 15 becomes rate 150 and pitch 5 becomes 50: the test button speaks with the
        // control values times ten.
        assertEquals(150, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        assertEquals(50, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
        assertEquals(new Locale("yue", "HK"), shadowOf(tts).getCurrentLanguage());

        // Default resets the controls to speed 10, pitch 10 and the first language, but writes
        // nothing: row 08 still holds English US.
        tap(activity, "默认");
        assertEquals(10, speed.getProgress());
        assertEquals(10, pitch.getProgress());
        assertEquals("普通话", language.getSelectedItem());
        assertEquals("English US", query("select Value from SystemConfig where ID='08'"));

        // Cancel finishes the screen without saving, so row 06 keeps 12.
        tap(activity, "取消");
        assertTrue(activity.isFinishing());
        assertEquals("12", query("select Value from SystemConfig where ID='06'"));

        activity = openSetup();
        choose(activity, 20, 9, "English UK");
        // Save writes 20, 9 and English UK to rows 06, 07 and 08, shows a toast and finishes the
        // screen.
        tap(activity, "保存");
        assertEquals("设置已保存", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals("20 9 English UK", query("select group_concat(Value, ' ') from (select Value from SystemConfig where ID in ('06','07','08') order by ID)"));

        // Built without an intent, this screen still creates its own engine. After cancel, pause,
        // stop and destroy, that engine must be shut down.
        ActivityController<SetupActivity> closed = Robolectric.buildActivity(SetupActivity.class).setup();
        tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        tap(closed.get(), "取消");
        closed.pause().stop().destroy();
        assertTrue(shadowOf(tts).isShutdown());
    }
}
