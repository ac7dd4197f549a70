/*
 * Checks MainActivity's drawer, toolbar and back key against the WebView and the database. The
 * tests cover the URL and title each drawer item gives, and what pause saves in SystemConfig for
 * the next start to restore. They also check how save_page toggles a BookMark row and which
 * intents share, open-in-browser, refresh and more-apps produce. Finally, back must walk the
 * WebView history before asking for a second press. All state lives in the static
 * MainActivity.database, which Screens.query reads directly.
 */
package com.calvolin.chineseineurope.activity;

import static com.calvolin.chineseineurope.activity.Screens.drawer;
import static com.calvolin.chineseineurope.activity.Screens.query;
import static com.calvolin.chineseineurope.activity.Screens.start;
import static com.calvolin.chineseineurope.activity.Screens.toolbar;
import static com.calvolin.chineseineurope.activity.Screens.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.KeyEvent;

import com.calvolin.chineseineurope.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void drawerSiteLoadsItsUrlAndFavouriteCountsVisits() {
        MainActivity activity = start();
        // Built-in item 13 loads the BBC URL, and its name becomes the activity title.
        drawer(activity, 13);
        assertEquals("https://www.bbc.com/zhongwen/simp", web(activity).getUrl());
        assertEquals("BBC中文网", activity.getTitle().toString());

        // The user site goes straight into FavourWebList, and a fresh start is made before tapping
        // it. One tap must leave its VisitTimes at 2.
        MainActivity.database.execSQL("insert into FavourWebList values('95',?,?,1,0,'')", new Object[]{"我的网站", "https://www.my-site.example"});
        activity = start();
        drawer(activity, 95);
        assertEquals("https://www.my-site.example", web(activity).getUrl());
        assertEquals("2", query("select VisitTimes from FavourWebList where Name=?", "我的网站"));
    }

    @Test
    public void pausedPageReturnsOnNextStartUnlessASiteIsAskedFor() {
        // The controller form is kept so that the activity can be paused.
        ActivityController<MainActivity> controller = start(new Intent());
        drawer(controller.get(), 11);
        // Pausing saves the shown URL into SystemConfig row 02 and its order number into row 03.
        controller.pause();
        assertEquals("https://www.oushinet.com", query("select Value from SystemConfig where ID='02'"));
        assertEquals("11", query("select Value from SystemConfig where ID='03'"));

        // A plain intent and a Url extra of "RETURN" must both restore the saved page, titled as
        // the recently visited site.
        for (Intent intent : new Intent[]{new Intent(), new Intent().putExtra("Url", "RETURN")}) {
            MainActivity next = start(intent).get();
            assertEquals("https://www.oushinet.com", web(next).getUrl());
            assertEquals("最近访问的网站", next.getTitle().toString());
        }
        // An OrderNO extra instead opens that site in place of the saved page.
        MainActivity asked = start(new Intent().putExtra("OrderNO", "13").putExtra("Name", "BBC中文网")).get();
        assertEquals("https://www.bbc.com/zhongwen/simp", web(asked).getUrl());
    }

    @Test
    public void savePageTogglesBookmark() {
        MainActivity activity = start();
        drawer(activity, 12);
        // The first tap stores a BookMark row with the URL as ShareTitle and a yyyy-MM-dd HH:mm:ss
        // ShareDateTime; a second tap on the same page deletes it again.
        toolbar(activity, R.id.save_page);
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
        assertEquals("https://www.ftchinese.com", query("select ShareTitle from BookMark where Url=?", "https://www.ftchinese.com"));
        assertTrue(query("select ShareDateTime from BookMark").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        toolbar(activity, R.id.save_page);
        assertEquals("本收藏已删除", ShadowToast.getTextOfLatestToast());
        assertNull(query("select 1 from BookMark"));
    }

    @Test
    public void shareOpenInBrowserAndRefresh() {
        MainActivity activity = start();
        drawer(activity, 14);
        // Share wraps a send intent in a chooser whose text holds the page title, two spaces and
        // the URL.
        toolbar(activity, R.id.share_page);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains(web(activity).getTitle() + "  https://www.dw.com/zh"));

        toolbar(activity, R.id.open_web);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.dw.com/zh", view.getDataString());

        // Pushing an entry makes the WebView's current URL differ from the drawer site, so refresh
        // must reload the page now shown, not the site first loaded.
        shadowOf(web(activity)).pushEntryToHistory("https://www.dw.com/zh/a"); // a link tapped in the page
        toolbar(activity, R.id.refresh_page);
        assertEquals("https://www.dw.com/zh/a", shadowOf(web(activity)).getLastLoadedUrl());
    }

    @Test
    public void moreAppsOpensStoreSearchAndShortcutIsRegistered() {
        MainActivity activity = start();
        // More apps opens a VIEW intent on a Play Store publisher search.
        drawer(activity, R.id.download);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://play.google.com/store/search?q=pub:Sample Studio", view.getDataString());

        // Starting the activity registers a dynamic shortcut, and its first short label is
        // checked.
        List<ShortcutInfo> shortcuts = activity.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        assertEquals("安装", shortcuts.get(0).getShortLabel().toString());
    }

    @Test
    public void backWalksHistoryThenAsksForASecondPress() {
        MainActivity.active = true; // not the first start: the drawer stays closed
        MainActivity activity = start();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        drawer(activity, 11);
        shadowOf(web(activity)).pushEntryToHistory("https://www.oushinet.com");
        shadowOf(web(activity)).pushEntryToHistory("https://www.oushinet.com/news"); // a link tapped in the page
        // With two history entries, back steps the WebView back to the previous page instead of
        // leaving.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("https://www.oushinet.com", web(activity).getUrl());

        // The faked task reports MainActivity as the only activity in its task. In that case back
        // must not leave at once; it shows a toast asking for one more press.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.numActivities = 1;
        task.topActivity = new ComponentName(activity, MainActivity.class);
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("按下一次退出", ShadowToast.getTextOfLatestToast());
    }
}
