package com.alvonia.insight.performancelibrary.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.widget.LinearLayout;

import com.alvonia.insight.p3rform.AppSettings;
import com.alvonia.insight.p3rform.gui.MainActivity;
import com.alvonia.insight.performancelibrary.R;
import com.umlaut.crowd.InsightCore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

/** Shared steps of the performance library tests: statistics rows, the main screen and its tiles. */
final class PerformanceTests {

    private PerformanceTests() {
    }

    /** Starts the main screen as after the consent, so no dialog covers it. */
    static ActivityController<MainActivity> start() {
        Application app = RuntimeEnvironment.getApplication();
        // Stored before the activity is built, so no consent dialog opens.
        new AppSettings(app).setAckPrivacy(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Inserts a row for quarter 1 of the hour, daysAgo days before today; values: the columns after quarter. */
    static void insert(String table, int daysAgo, int hour, Object... values) {
        Calendar date = Calendar.getInstance();
        // A negative amount also rolls back month and year, so daysAgo may cross a month.
        date.add(Calendar.DAY_OF_YEAR, -daysAgo);
        Object[] args = new Object[values.length + 5];
        args[0] = date.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0.
        args[1] = date.get(Calendar.MONTH) + 1;
        args[2] = date.get(Calendar.DAY_OF_MONTH);
        args[3] = hour;
        // The quarter is always 1.
        args[4] = 1;
        System.arraycopy(values, 0, args, 5, values.length);
        // One placeholder for each value, so the values must give every column of the table after
        // quarter, in order.
        StringBuilder sql = new StringBuilder("INSERT INTO " + table + " VALUES (?");
        for (int i = 1; i < args.length; i++) {
            sql.append(", ?");
        }
        InsightCore.getStatsDatabase().getWritableDatabase().execSQL(sql.append(")").toString(), args);
    }

    static PerformanceFragment tiles(MainActivity activity) {
        return (PerformanceFragment) activity.getSupportFragmentManager().findFragmentById(R.id.performance_fragment);
    }

    /** Taps the tile of a TYPE_ constant (1 to 5) and returns the detail view it opens. */
    static PerformanceDetailFragment openDetail(MainActivity activity, int type) {
        LinearLayout tiles = activity.findViewById(R.id.performance_tiles);
        // The app usage note and the live tile come before the five tiles
        tiles.getChildAt(type + 1).performClick();
        idle();
        return (PerformanceDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.performance_detail_container);
    }

    static void idle() {
        // Runs everything posted to the main looper, including pending fragment transactions.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
