/*
 * Tests reading a page aloud. A local HttpServer serves a small Chinese page and an English page,
 * and MainActivity opens one by its Url extra. The shadow TextToSpeech is reported ready, and
 * speak_page starts a background fetch whose sentences are spoken one after another. The tests
 * then drive the six buttons of the playbutton bar. They check the spoken list, the sentence shown
 * in ReadDuration, the toasts, and the rate, pitch and language given to the engine, including
 * those saved in SetupActivity.
 */
package com.calvolin.chineseineurope.activity;

import static com.calvolin.chineseineurope.activity.Screens.start;
import static com.calvolin.chineseineurope.activity.Screens.toolbar;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvolin.chineseineurope.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ReadAloudTest {

    private HttpServer server;
    private TextToSpeech tts;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system choose a free port, which readAloud reads back; a backlog of 0
        // uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/zh", "<html><body><h1>标题</h1><p>第一句。第二句！</p><p>第三句。</p></body></html>");
        serve("/en", "<html><body><p>One. Two.</p><p>Three</p></body></html>");
        server.start();
    }

    /**
     * Each path answers every request with status 200 and the fixed body, and the charset header
     * lets the Chinese text decode. The declared length is the UTF-8 byte count, not the character
     * count.
     */
    private void serve(String path, String html) {
        byte[] body = html.getBytes(StandardCharsets.UTF_8);
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    @After
    public void stop() {
        // stop(0) closes the server at once, so each test gets its own server and port.
        server.stop(0);
    }

    /** Starts MainActivity on the served page, lets the engine report ready, taps speak_page_click. */
    private MainActivity readAloud(String path) throws InterruptedException {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        MainActivity activity = start(new Intent().putExtra("Url", url)).get();
        tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine never calls onInit by itself, so the test reports SUCCESS before any
        // speaking.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        toolbar(activity, R.id.speak_page);
        // the page is fetched on a background thread; run the main looper's tasks one at a time
        // until the first sentence is spoken
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(tts).getSpokenTextList().isEmpty() && System.currentTimeMillis() < end) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            } else {
                Thread.sleep(10);
            }
        }
        return activity;
    }

    @Test
    public void readsSentencesOneAfterAnotherAndControlsMoveThroughThem() throws Exception {
        MainActivity activity = readAloud("/zh");
        TextView sentence = (TextView) activity.findViewById(R.id.ReadDuration);
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.playbutton);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Only the first sentence has been spoken so far. The h1 heading is never among the spoken
        // sentences.
        assertEquals(Arrays.asList("第一句。"), shadowOf(tts).getSpokenTextList());
        assertEquals("第一句。", sentence.getText().toString());
        // mParams is read by reflection because TextToSpeech has no getter for the rate and pitch
        // it was given.
        Bundle params = ReflectionHelpers.getField(tts, "mParams");
        // Without saved settings the engine gets rate 100, pitch 100 and the zh language.
        assertEquals(100, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        assertEquals(100, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
        assertEquals(new Locale("zh"), shadowOf(tts).getCurrentLanguage());

        shadowOf(Looper.getMainLooper()).idle();
        // Idling releases the remaining sentences. Chinese text splits after 。 and ！, and each
        // sentence keeps its mark.
        assertEquals(Arrays.asList("第一句。", "第二句！", "第三句。"), shadowOf(tts).getSpokenTextList());
        assertEquals("第三句。", sentence.getText().toString());

        // the buttons: read_begin, backforward, play, pause, forward, read_close
        bar.getChildAt(4).performClick(); // forward past the last sentence
        assertEquals("已经是最后一句！", ShadowToast.getTextOfLatestToast());
        // Each backforward tap moves back one sentence and shows it; on the first sentence it
        // shows a toast and stays there.
        bar.getChildAt(1).performClick();
        assertEquals("第二句！", sentence.getText().toString());
        bar.getChildAt(1).performClick();
        bar.getChildAt(1).performClick();
        assertEquals("已经是第一句！", ShadowToast.getTextOfLatestToast());
        assertEquals("第一句。", sentence.getText().toString());
        bar.getChildAt(4).performClick();
        assertEquals("第二句！", sentence.getText().toString());
        // Play resumes from the shown second sentence through to the third, giving 5 spoken
        // entries in all: 3 from the first pass and 2 more.
        bar.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("第三句。", shadowOf(tts).getLastSpokenText());
        assertEquals("第三句。", sentence.getText().toString());
        assertEquals(5, shadowOf(tts).getSpokenTextList().size());

        // read_begin goes back to the first sentence. Play followed by pause lets nothing past it
        // be spoken, and playing again starts from that sentence.
        bar.getChildAt(0).performClick();
        assertEquals("第一句。", sentence.getText().toString());
        bar.getChildAt(2).performClick();
        bar.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("第一句。", shadowOf(tts).getLastSpokenText());
        bar.getChildAt(2).performClick();
        assertEquals("第一句。", shadowOf(tts).getLastSpokenText());

        // read_close hides both the button bar and the sentence view.
        bar.getChildAt(5).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.GONE, sentence.getVisibility());
    }

    @Test
    public void controlsTappedTwiceOrBeforeThePageArrivesKeepWorking() throws Exception {
        MainActivity activity = readAloud("/zh");
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.playbutton);
        // Two pauses in a row followed by play must still speak the first sentence once more,
        // shown by the last two entries both being the first sentence.
        bar.getChildAt(0).performClick();
        bar.getChildAt(2).performClick();
        bar.getChildAt(3).performClick(); // pause twice while the first sentence plays
        bar.getChildAt(3).performClick();
        bar.getChildAt(2).performClick();
        List<String> spoken = shadowOf(tts).getSpokenTextList();
        assertEquals(Arrays.asList("第一句。", "第一句。"), spoken.subList(spoken.size() - 2, spoken.size()));

        // Robolectric runs the fetch through its AsyncTask executor, and this executor drops every
        // task, so the new fetch never finishes. The buttons are tapped while it is pending:
        // forward gives the last-sentence toast, and play still speaks the first sentence.
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the next fetch never ends
        toolbar(activity, R.id.speak_page);
        bar.getChildAt(0).performClick();
        bar.getChildAt(4).performClick();
        assertEquals("已经是最后一句！", ShadowToast.getTextOfLatestToast());
        bar.getChildAt(2).performClick();
        assertEquals("第一句。", shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void readsWithSavedSettingsAndEnglishSentencesEndAtFullStops() throws Exception {
        SetupActivity setup = SetupActivityTest.openSetup();
        // Speed 15 and pitch 8 are saved and then reach the engine as rate 150 and pitch 80, ten
        // times each control's value.
        SetupActivityTest.choose(setup, 15, 8, "English UK");
        SetupActivityTest.tap(setup, "保存");
        readAloud("/en");
        Bundle params = ReflectionHelpers.getField(tts, "mParams");
        assertEquals(150, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        assertEquals(80, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
        assertEquals(Locale.UK, shadowOf(tts).getCurrentLanguage());
        shadowOf(Looper.getMainLooper()).idle();
        // English text splits only after full stops. The space that follows a stop starts the next
        // sentence, and the closing "Three" is spoken without any mark.
        assertEquals(Arrays.asList("One.", " Two.", "Three"), shadowOf(tts).getSpokenTextList());
    }
}
