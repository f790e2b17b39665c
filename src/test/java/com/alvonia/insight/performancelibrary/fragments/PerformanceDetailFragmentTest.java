/*
 * Tests the detail fragment a performance tile opens: its rows and chart series for each metric,
 * the info dialog, leaving out the chart without enough data, and going back to the main screen.
 * Each test seeds the statistics tables with PerformanceTests.insert before starting MainActivity.
 * It then opens details through openDetail and closes them with back, which pops the fragment and
 * idles the main looper. Chart series are read from the GraphicalView's private dataset by
 * reflection, and row texts come from the list adapter's getView.
 */
package com.alvonia.insight.performancelibrary.fragments;

import static com.alvonia.insight.performancelibrary.fragments.PerformanceTests.insert;
import static com.alvonia.insight.performancelibrary.fragments.PerformanceTests.openDetail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvonia.insight.p3rform.gui.MainActivity;
import com.alvonia.insight.performancelibrary.R;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** The detail views, their charts and rows from the statistics. */
@RunWith(RobolectricTestRunner.class)
public class PerformanceDetailFragmentTest {

    @Test
    public void tileOpensDetailWithInfoAndBackRestoresMainScreen() {
        // Today 3 samples in the third column and 1 in the fifth, so today's row shows 3 of 4 =
        // 75.0 % for 4G and 1 of 4 = 25.0 % for WiFi.
        insert("rat_share", 0, 10, 0, 0, 3, 0, 1);
        insert("rat_share", 1, 10, 1, 0, 0, 0, 0);
        MainActivity activity = PerformanceTests.start().get();
        View generalInfo = activity.findViewById(com.alvonia.insight.p3rform.R.id.linearLayoutGeneralInfo);
        View swipeLayout = activity.findViewById(com.alvonia.insight.p3rform.R.id.swipeLayout);

        PerformanceDetailFragment detail = openDetail(activity, PerformanceDetailFragment.TYPE_TECHNOLOGY_SHARE);
        // While a detail is open the tiles and general info are hidden and pull to refresh is
        // disabled; back must undo all three.
        assertEquals(View.GONE, activity.findViewById(R.id.performance_tiles).getVisibility());
        assertEquals(View.GONE, generalInfo.getVisibility());
        assertFalse(swipeLayout.isEnabled());
        assertTrue(row(detail, 0).contains("4G: 75.0 %\n\u25A0 5G: 0.0 %\n\u25A0 WiFi: 25.0 %"));

        detail.getView().findViewById(R.id.imageViewInfo).performClick();
        // The info icon opens a dialog whose text is the tile's description string.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.tile_radio), text(dialog.findViewById(R.id.textViewContent)));
        dialog.findViewById(R.id.buttonOk).performClick();
        assertFalse(dialog.isShowing());

        activity.onBackPressed();
        PerformanceTests.idle();
        // After back the detail container holds no fragment.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.performance_detail_container));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.performance_tiles).getVisibility());
        assertEquals(View.VISIBLE, generalInfo.getVisibility());
        assertTrue(swipeLayout.isEnabled());
    }

    @Test
    public void eachDetailChartsItsDailyFigures() throws Exception {
        // Today and yesterday for each metric, and a day without samples, calls or tests
        insert("rat_share", 0, 10, 10, 20, 0, 0, 0);
        // Today's totals are 30, 50, 0, 0 and 20 samples out of 100; yesterday has 1 each in the
        // first three columns.
        insert("rat_share", 0, 11, 20, 30, 0, 0, 20);
        insert("rat_share", 1, 10, 1, 1, 1, 0, 0);
        // Two days ago all columns are zero, so it gets a row but no chart point.
        insert("rat_share", 2, 10, 0, 0, 0, 0, 0);
        insert("vc_drop", 0, 10, 10, 0, 30, 0, 1, 0, 0, 0);
        insert("vc_drop", 1, 10, 0, 0, 0, 0, 0, 0, 0, 0);
        insert("ttr_data_speed", 0, 10, 0, 0, 1999, 0, 50000);
        insert("ttr_data_speed", 0, 11, 0, 0, 3000, 0, 0);
        insert("ct_success", 0, 10, 50, 45, 0, 0, null, null);
        insert("ct_success", 1, 10, 4, 1, 10, 10, null, null);
        insert("mpa_signal_strength", 0, 10, 1, 0, 0, 0, 3, 4, null, null);
        insert("mpa_signal_strength", 1, 10, 0, 0, 0, 0, 0, 5, null, null);
        MainActivity activity = PerformanceTests.start().get();

        // Shares of the day's samples; the day without samples has no bar (the oldest is at x 0)
        PerformanceDetailFragment detail = openDetail(activity, PerformanceDetailFragment.TYPE_TECHNOLOGY_SHARE);
        XYSeries[] series = chart(detail);
        // x 2 is today with 30 of 100 = 30 %, and x 1 is yesterday with 1 of 3 = 33.3 %; points
        // come newest first.
        assertPoints(series[0], 2, 30, 1, 100 / 3.0);
        assertPoints(series[4], 2, 20, 1, 0);
        // Three rows, one for each inserted day, including the one without samples.
        assertEquals(3, detail.getListAdapter().getCount());
        back(activity);

        // Drops of all technologies over all calls; no calls is 0 %
        detail = openDetail(activity, PerformanceDetailFragment.TYPE_DROPPED_CALLS);
        // Today 1 drop of 10 + 30 = 40 calls is 2.5 %, and yesterday has no calls, which charts as
        // 0.
        assertPoints(chart(detail)[0], 1, 2.5, 0, 0);
        assertTrue(row(detail, 0).contains("2G: 10 calls, 1 dropped"));
        back(activity);

        // One point a quarter hour, in Mbit/s with the fraction kept
        detail = openDetail(activity, PerformanceDetailFragment.TYPE_DATA_SPEED);
        // Hour 10 is x 0 and hour 11 is x 1; 1999 and 3000 divided by 1000 give 1.999 and 3
        // Mbit/s.
        assertPoints(chart(detail)[2], 1, 3, 0, 1.999);
        assertTrue(row(detail, 0).contains("4G: 3.0 Mbit/s"));
        back(activity);

        // Success rates of mobile and WiFi; no tests is 0 %
        detail = openDetail(activity, PerformanceDetailFragment.TYPE_NETWORK_AVAILABILITY);
        series = chart(detail);
        // Mobile today is 45 of 50 = 90 % and yesterday 1 of 4 = 25 %; WiFi is 0 today with no
        // tests and 10 of 10 = 100 % yesterday.
        assertPoints(series[0], 1, 90, 0, 25);
        assertPoints(series[1], 1, 0, 0, 100);
        assertTrue(row(detail, 0).contains("Mobile: 45 of 50 tests successful"));
        back(activity);

        // Shares of the known levels only (bad first); a day of unknown samples only is 0 %
        detail = openDetail(activity, PerformanceDetailFragment.TYPE_SIGNAL_STRENGTHS);
        series = chart(detail);
        // Today's known levels are 1 in the first column and 3 in the fifth; the 4 unknown samples
        // are left out. The fifth column, bad, comes first at 3 of 4 = 75 %, and the first,
        // excellent, comes last at 25 %.
        assertPoints(series[0], 1, 75, 0, 0);
        assertPoints(series[4], 1, 25, 0, 0);
        assertTrue(row(detail, 0).contains("Excellent: 25.0 %"));
    }

    @Test
    public void metricWithoutTwoDaysOfDataShowsNoChart() throws Exception {
        insert("rat_share", 0, 10, 1, 0, 0, 0, 0);
        insert("rat_share", 1, 10, 0, 0, 0, 0, 0);
        insert("mpa_signal_strength", 0, 10, 0, 0, 0, 0, 0, 3, null, null);
        insert("mpa_signal_strength", 1, 10, 0, 0, 0, 0, 0, 5, null, null);
        MainActivity activity = PerformanceTests.start().get();

        // One day with samples, two days of unknown levels, no day at all
        int[] types = {PerformanceDetailFragment.TYPE_TECHNOLOGY_SHARE, PerformanceDetailFragment.TYPE_SIGNAL_STRENGTHS,
                PerformanceDetailFragment.TYPE_DROPPED_CALLS};
        // Share rows come one per day inserted even when the day has no usable samples, and
        // dropped calls with nothing inserted has no rows.
        int[] rows = {2, 2, 0};
        for (int i = 0; i < types.length; i++) {
            PerformanceDetailFragment detail = openDetail(activity, types[i]);
            // Each case shows no chart: only one day with samples, only unknown levels, or no
            // data.
            assertNull(chart(detail));
            assertEquals(rows[i], detail.getListAdapter().getCount());
            back(activity);
        }
    }

    private static void back(MainActivity activity) {
        activity.onBackPressed();
        PerformanceTests.idle();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String row(PerformanceDetailFragment detail, int position) {
        return text(detail.getListAdapter().getView(position, null, detail.getListView()).findViewById(R.id.textViewContent));
    }

    /** The series of the detail's chart, null without a chart. */
    private static XYSeries[] chart(PerformanceDetailFragment detail) throws Exception {
        ViewGroup graphContainer = detail.getView().findViewById(R.id.graphContainer);
        // An empty container means the fragment added no chart.
        if (graphContainer.getChildCount() == 0) {
            return null;
        }
        // The chart stand-in has no getter for its dataset yet
        Field dataset = GraphicalView.class.getDeclaredField("mDataset");
        dataset.setAccessible(true);
        return ((XYMultipleSeriesDataset) dataset.get(graphContainer.getChildAt(0))).getSeries();
    }

    /** Checks the series' points, given as x, y pairs. */
    private static void assertPoints(XYSeries series, double... points) {
        // The point count must match the pairs given before each x and y is compared within 0.001.
        assertEquals(points.length / 2, series.getItemCount());
        for (int i = 0; i < series.getItemCount(); i++) {
            assertEquals(points[2 * i], series.getX(i), 0.001);
            assertEquals(points[2 * i + 1], series.getY(i), 0.001);
        }
    }
}
