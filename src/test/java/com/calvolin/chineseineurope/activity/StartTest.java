/*
 * Checks, under Robolectric, what a launch of MainActivity leaves behind: the drawer open with
 * newspaper and radio groups ending its menu, the web view on the bundled first image, a config
 * row in the database and an analytics hit in the log.
 */
package com.calvolin.chineseineurope.activity;

import static com.calvolin.chineseineurope.activity.Screens.query;
import static com.calvolin.chineseineurope.activity.Screens.start;
import static com.calvolin.chineseineurope.activity.Screens.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;

import com.calvolin.chineseineurope.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartOpensDrawerWithDatabaseSitesAndShowsFirstImage() {
        // MainActivity.active is static, so it is reset before start() builds the activity rather
        // than left as earlier code set it.
        MainActivity.active = false;
        MainActivity activity = start();

        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertFalse(menu.getItem(1).isVisible());
        Menu papers = menu.getItem(menu.size() - 2).getSubMenu();
        Menu radio = menu.getItem(menu.size() - 1).getSubMenu();
        assertEquals("华文报刊", menu.getItem(menu.size() - 2).getTitle().toString());
        // findItem looks up by item id 11, not by position.
        assertEquals("欧洲时报", papers.findItem(11).getTitle().toString());
        assertEquals("广播电视", menu.getItem(menu.size() - 1).getTitle().toString());
        assertEquals(4, radio.size());

        assertEquals("file:///android_asset/first.png", web(activity).getUrl());
        assertEquals("2", query("select value from SystemConfig where id='05'"));
        // The Tracker stub logs under "Analytics" with the screen name last, so this screen name
        // must end in "|恢复".
        assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.endsWith("|恢复"));
    }
}
