/*
 * Checks the about screen end to end: MainActivity is started, its about drawer item tapped, and
 * the activity it launched is built through Screens; the test then looks for the about text in
 * that window and taps Up.
 */
package com.calvolin.chineseineurope.activity;

import static com.calvolin.chineseineurope.activity.Screens.drawer;
import static com.calvolin.chineseineurope.activity.Screens.next;
import static com.calvolin.chineseineurope.activity.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.calvolin.chineseineurope.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    @Test
    public void opensFromDrawerShowsTextAndUpCloses() {
        MainActivity main = start();
        drawer(main, R.id.about);
        AboutUsActivity about = next(AboutUsActivity.class, main);
        ArrayList<View> found = new ArrayList<View>();
        // findViewsWithText collects views whose text contains about_text, so exactly one view
        // must carry it; isShown also needs every parent to be visible.
        about.getWindow().getDecorView().findViewsWithText(found, about.getString(R.string.about_text), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        assertTrue(found.get(0).isShown());

        // Up arrives as android.R.id.home, which the activity answers with onBackPressed, so its
        // finishing is what can be checked.
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }
}
