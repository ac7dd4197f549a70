package com.calvolin.chineseineurope.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import com.calvolin.chineseineurope.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Drives the app the way a user does: starts MainActivity and taps its drawer and toolbar menus. */
final class Screens {

    private Screens() {
    }

    static ActivityController<MainActivity> start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    static MainActivity start() {
        return start(new Intent()).get();
    }

    /** Builds the screen that an activity started last, as Android would start it. */
    static <T extends Activity> T next(Class<T> screen, Activity from) {
        return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    static WebView web(MainActivity activity) {
        return (WebView) activity.findViewById(R.id.mywebview);
    }

    /** Taps a drawer item: its android:onClick method, or else the NavigationView's listener. */
    static void drawer(MainActivity activity, int id) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps an item of the toolbar's options menu, which runs its android:onClick method. */
    static void toolbar(MainActivity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String query(String sql, String... args) {
        Cursor cursor = MainActivity.database.rawQuery(sql, args);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
