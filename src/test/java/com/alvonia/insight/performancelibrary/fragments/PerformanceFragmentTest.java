/*
 * Tests the performance tiles on the main screen. It seeds the statistics tables, starts
 * MainActivity and reads each tile's bars from PerformanceFragment.mBarViews[tile].mBars[day],
 * where index 6 is today, 5 yesterday and 4 two days before. It also checks the live tile, the
 * usage note shown while usage access is refused, a tile's info dialog, and a pull to refresh that
 * reloads the bars after new rows are inserted.
 */
package com.alvonia.insight.performancelibrary.fragments;

import static com.alvonia.insight.performancelibrary.fragments.PerformanceTests.insert;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.os.Process;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alvonia.insight.p3rform.gui.MainActivity;
import com.alvonia.insight.performancelibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

/** The performance tiles and their bars a day, reloaded by pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class PerformanceFragmentTest {

    /**
     * Tolerance for the float bar heights.
     */
    private static final float DELTA = 0.001f;

    @Test
    public void tilesShowBarsPerDayLiveTileUsageNoteAndInfo() {
        // Today 30, 50, 0, 0 and 20 of 100 samples give bar heights 0.3, 0.5, 0, 0 and 0.2.
        insert("rat_share", 0, 10, 30, 50, 0, 0, 20);
        // Two days ago 1 and 3 of 4 samples give 0.25 and 0.75; yesterday has no row, so its bar
        // array is empty.
        insert("rat_share", 2, 10, 0, 1, 3, 0, 0);
        // 1 of 40 calls dropped today, 1 of 20 yesterday: yesterday's rate fills the tile
        insert("vc_drop", 0, 10, 10, 0, 30, 0, 1, 0, 0, 0);
        insert("vc_drop", 1, 10, 0, 0, 20, 0, 0, 0, 1, 0);
        insert("ttr_data_speed", 0, 10, 0, 0, 20000, 0, 50000);
        insert("ttr_data_speed", 1, 10, 0, 0, 25000, 0, 0);
        insert("ct_success", 0, 10, 10, 9, 10, 7, null, null);
        insert("mpa_signal_strength", 0, 10, 2, 0, 0, 0, 2, 4, null, null);
        Application app = RuntimeEnvironment.getApplication();
        // Refusing usage access is what makes the app usage note visible below.
        shadowOf(app.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        MainActivity activity = PerformanceTests.start().get();
        PerformanceFragment fragment = PerformanceTests.tiles(activity);

        // The live tile with the current connection, the note while usage access is missing, an info icon
        assertTrue(((TextView) activity.findViewById(R.id.tile_live_text)).getText().toString().startsWith(activity.getString(R.string.technology_mobile)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tile_app_usage_note).getVisibility());
        ((ViewGroup) activity.findViewById(R.id.performance_tiles)).getChildAt(3).findViewById(R.id.imageViewInfo).performClick();
        assertEquals(activity.getString(R.string.tile_drop),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textViewContent)).getText().toString());

        float[][] share = fragment.mBarViews[0].mBars;
        assertArrayEquals(new float[] {0.3f, 0.5f, 0, 0, 0.2f}, share[6], DELTA);
        assertEquals(0, share[5].length);
        assertArrayEquals(new float[] {0, 0.25f, 0.75f, 0, 0}, share[4], DELTA);
        // Today's 2.5 % is half of yesterday's 5 %, so today fills 0.5 of the tile and yesterday
        // fills all of it.
        assertArrayEquals(new float[] {0.5f}, fragment.mBarViews[1].mBars[6], DELTA);
        assertArrayEquals(new float[] {1}, fragment.mBarViews[1].mBars[5], DELTA);
        // The top speed in the fastest technology's place, scaled to the highest day
        assertArrayEquals(new float[] {0, 0, 0, 0, 1}, fragment.mBarViews[2].mBars[6], DELTA);
        assertArrayEquals(new float[] {0, 0, 0.5f, 0, 0}, fragment.mBarViews[2].mBars[5], DELTA);
        // 9 of 10 mobile and 7 of 10 WiFi tests succeeded; each rate fills half a bar, giving 0.45
        // and 0.35.
        assertArrayEquals(new float[] {0.45f, 0.35f}, fragment.mBarViews[3].mBars[6], DELTA);
        // Unknown samples left out: bad to excellent
        assertArrayEquals(new float[] {0.5f, 0, 0, 0, 0.5f}, fragment.mBarViews[4].mBars[6], DELTA);
    }

    @Test
    public void pullToRefreshReloadsTiles() throws Exception {
        MainActivity activity = PerformanceTests.start().get();
        PerformanceFragment fragment = PerformanceTests.tiles(activity);
        // Without any rows today's bar is empty.
        assertEquals(0, fragment.mBarViews[0].mBars[6].length);

        insert("rat_share", 0, 10, 0, 0, 1, 0, 0);
        SwipeRefreshLayout swipeLayout = activity.findViewById(com.alvonia.insight.p3rform.R.id.swipeLayout);
        // A pull down over the tiles
        int[][] pull = {{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 1000}, {MotionEvent.ACTION_UP, 1000}};
        for (int[] event : pull) {
            swipeLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, event[0], 100, event[1], 0));
        }
        assertTrue(swipeLayout.isRefreshing());
        // The pull ends with the spinner moving to its place, and the framework's drawing calls
        // onRefresh when that move ends. Robolectric does not draw, so the test ends the move.
        Method onAnimationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        onAnimationEnd.setAccessible(true);
        // The spinner is the ImageView child of the layout, and ending its animation starts the
        // refresh.
        for (int i = 0; i < swipeLayout.getChildCount(); i++) {
            if (swipeLayout.getChildAt(i) instanceof ImageView) {
                onAnimationEnd.invoke(swipeLayout.getChildAt(i));
            }
        }

        // The row inserted after start, 1 sample in the third column, now fills today's bar at
        // that place.
        assertArrayEquals(new float[] {0, 0, 1, 0, 0}, fragment.mBarViews[0].mBars[6], DELTA);
        // Advancing the main looper by 500 ms lets the work the refresh posted run, after which
        // the spinner is no longer refreshing.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertFalse(swipeLayout.isRefreshing());
    }
}
