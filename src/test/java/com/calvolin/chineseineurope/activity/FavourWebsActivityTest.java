/*
 * Exercises the favourite-sites editor opened from MainActivity's drawer: adding, editing, copying
 * a built-in site, deleting, and finally going back. Each saved change starts a new
 * FavourWebsActivity, so the test rebuilds the screen with Screens.next after every change and
 * reads FavourWebList through Screens.query. Dialog input goes through confirm, which types into
 * the first two EditTexts of the latest dialog. At the end the drawer's favourites submenu must
 * list the sites and open them.
 */
package com.calvolin.chineseineurope.activity;

import static com.calvolin.chineseineurope.activity.Screens.drawer;
import static com.calvolin.chineseineurope.activity.Screens.next;
import static com.calvolin.chineseineurope.activity.Screens.query;
import static com.calvolin.chineseineurope.activity.Screens.start;
import static com.calvolin.chineseineurope.activity.Screens.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.calvolin.chineseineurope.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavourWebsActivityTest {

    private static ListView list(FavourWebsActivity activity) {
        return (ListView) activity.findViewById(R.id.list_favourweb);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Depth-first walk that collects EditTexts in layout order; confirm relies on that order, with
     * the name field first and the address second.
     */
    private static List<EditText> fields(View view, List<EditText> found) {
        if (view instanceof EditText) {
            found.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                fields(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** Types a name and an address into the open dialog and taps its positive button. */
    private static void confirm(String name, String address) {
        List<EditText> fields = fields(dialog().getWindow().getDecorView(), new ArrayList<EditText>());
        // A null name taps the positive button without typing, which is how the copy and delete
        // confirmations are answered.
        if (name != null) {
            fields.get(0).setText(name);
            fields.get(1).setText(address);
        }
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addEditCopyAndDeleteSitesThenBackRebuildsTheDrawer() {
        MainActivity main = start();
        drawer(main, R.id.SetFavourWebs);
        FavourWebsActivity activity = next(FavourWebsActivity.class, main);
        ListView list = list(activity);
        // The list starts with 6 built-in rows, and the first row's check box is invisible; after
        // a site is added, the new row 0 shows it.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.list_check).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.menu_bookmark_add);
        // An empty name is rejected with a toast.
        confirm("", "https://www.my-site.example");
        assertEquals("网站名称或网址设置不对", ShadowToast.getTextOfLatestToast());
        confirm("我的网站", "http://ab");
        assertTrue(dialog().isShowing());
        assertNull(query("select 1 from FavourWebList"));
        confirm("我的网站", "https://www.my-site.example");
        // A valid site is stored with OrderNO 95, the id that drawer(main, 95) taps later.
        assertEquals("95", query("select OrderNO from FavourWebList where Name='我的网站' and Url='https://www.my-site.example'"));

        activity = next(FavourWebsActivity.class, activity);
        list = list(activity);
        assertEquals(7, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.list_check).getVisibility());
        // Tapping the user's own row opens an edit dialog, and confirming replaces its name and
        // URL, so the table still holds one row.
        list.performItemClick(list.getChildAt(0), 0, 0);
        confirm("我的新网站", "https://www.my-new-site.example");
        assertEquals("我的新网站 https://www.my-new-site.example", query("select group_concat(Name||' '||Url) from FavourWebList"));

        activity = next(FavourWebsActivity.class, activity);
        list = list(activity);
        // Tapping row 3, a built-in site, and confirming stores a copy under OrderNO 13, the BBC
        // site that MainActivityTest loads from drawer item 13.
        list.performItemClick(list.getChildAt(3), 3, 3);
        confirm(null, null);
        assertEquals("BBC中文网 https://www.bbc.com/zhongwen/simp", query("select Name||' '||Url from FavourWebList where OrderNO='13'"));

        activity = next(FavourWebsActivity.class, activity);
        list = list(activity);
        // Still 7 rows: copying a built-in site adds no row to the list.
        assertEquals(7, list.getAdapter().getCount());
        // Checking row 0, the user's site, and confirming the delete leaves only the copied site
        // 13.
        list.getChildAt(0).findViewById(R.id.list_check).performClick();
        shadowOf(activity).clickMenuItem(R.id.menu_bookmark_del);
        confirm(null, null);
        assertEquals("13", query("select group_concat(OrderNO) from FavourWebList"));

        activity = next(FavourWebsActivity.class, activity);
        shadowOf(activity).clickMenuItem(R.id.menu_bookmark_add);
        confirm("我的网站", "https://www.my-site.example");
        activity = next(FavourWebsActivity.class, activity);
        // Back finishes the editor. MainActivity's static navMenu then shows its second item with
        // a two-entry submenu, and item 95 loads the re-added site with its name as the title.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        Menu favourites = MainActivity.navMenu.getItem(1).getSubMenu();
        assertTrue(MainActivity.navMenu.getItem(1).isVisible());
        assertEquals(2, favourites.size());
        drawer(main, 95);
        assertEquals("https://www.my-site.example", web(main).getUrl());
        assertEquals("我的网站", main.getTitle().toString());
    }
}
