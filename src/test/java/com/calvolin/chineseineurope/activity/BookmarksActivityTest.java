/*
 * Drives the bookmarks screen as a user would. Two pages are bookmarked from MainActivity's
 * toolbar, and the list is opened from the drawer. The tests then tap and check rows of its
 * ListView. They read the outcome from started intents, toasts and the BookMark table through
 * Screens.query. The ordering test relies on rows being listed newest first, so the page saved
 * second must come out on top.
 */
package com.calvolin.chineseineurope.activity;

import static com.calvolin.chineseineurope.activity.Screens.drawer;
import static com.calvolin.chineseineurope.activity.Screens.next;
import static com.calvolin.chineseineurope.activity.Screens.query;
import static com.calvolin.chineseineurope.activity.Screens.start;
import static com.calvolin.chineseineurope.activity.Screens.toolbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.calvolin.chineseineurope.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookmarksActivityTest {

    /** Bookmarks two pages with save_page_click, a second apart, and opens the bookmarks screen. */
    private BookmarksActivity bookmarkTwoAndOpen() throws InterruptedException {
        MainActivity main = start();
        drawer(main, 11);
        toolbar(main, R.id.save_page);
        // MainActivityTest shows that ShareDateTime is stored to the second, so waiting over a
        // second gives the two bookmarks different times and a fixed newest-first order.
        Thread.sleep(1100);
        drawer(main, 12);
        toolbar(main, R.id.save_page);
        drawer(main, R.id.bookmarks);
        return next(BookmarksActivity.class, main);
    }

    private static ListView list(BookmarksActivity activity) {
        return (ListView) activity.findViewById(R.id.list_bookmark);
    }

    /**
     * Clicks the row's list_check view; a second click on the same row unchecks it, which the
     * share-then-delete test relies on.
     */
    private static void check(ListView list, int row) {
        list.getChildAt(row).findViewById(R.id.list_check).performClick();
    }

    @Test
    public void listsNewestFirstAndTapOpensTheBookmark() throws Exception {
        BookmarksActivity activity = bookmarkTwoAndOpen();
        // Opening the list shows a toast with the bookmark count, here 2.
        assertEquals("有 2 条收藏", ShadowToast.getTextOfLatestToast());
        ListView list = list(activity);
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is ftchinese, bookmarked second from drawer item 12, so the newest bookmark is on
        // top.
        assertEquals("https://www.ftchinese.com", ((InfoList) list.getAdapter().getItem(0)).url);

        // Row 1 is the older oushinet bookmark. Tapping it must start MainActivity with that Url
        // and OrderNO 11 as extras and close the bookmarks screen.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("https://www.oushinet.com", open.getStringExtra("Url"));
        assertEquals("11", open.getStringExtra("OrderNO"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deletesCheckedRowAfterConfirmAndSharesCheckedRows() throws Exception {
        BookmarksActivity activity = bookmarkTwoAndOpen();
        // With no row checked, delete and share each show the same toast and start nothing.
        shadowOf(activity).clickMenuItem(R.id.menu_bookmark_del);
        assertEquals("至少选择一条", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(R.id.menu_bookmark_share);
        assertEquals("至少选择一条", ShadowToast.getTextOfLatestToast());

        ListView list = list(activity);
        check(list, 0);
        check(list, 1);
        shadowOf(activity).clickMenuItem(R.id.menu_bookmark_share);
        // Share sends a chooser whose EXTRA_INTENT holds the send intent. Its text numbers the
        // checked rows from 1 in list order, each as ShareTitle, three spaces, the URL and a
        // newline. The title equals the URL here, as in MainActivityTest.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Comm.send_subject, send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(
                "1.https://www.ftchinese.com   https://www.ftchinese.com\n2.https://www.oushinet.com   https://www.oushinet.com\n"));

        check(list, 1); // unchecked again
        // Row 1 was just unchecked, so only row 0 (ftchinese) is deleted. Delete first asks in an
        // AlertDialog, and the positive button's work runs once the looper is idled.
        shadowOf(activity).clickMenuItem(R.id.menu_bookmark_del);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://www.oushinet.com", query("select group_concat(Url) from BookMark"));
        // After deleting, the screen refreshes by starting a new BookmarksActivity.
        assertEquals(BookmarksActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
