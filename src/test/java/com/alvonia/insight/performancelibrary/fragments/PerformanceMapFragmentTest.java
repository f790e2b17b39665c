/*
 * Tests the map opened from the network availability and signal strength details. For each hour
 * the map shows a point if it is located and a colour for its result, and back returns from the
 * map to the detail. openMap opens the detail, taps its map button and takes the MapView from the
 * map fragment that then fills the detail container. The MapView's mPoints holds latitude and
 * longitude pairs, and its mColors holds the colours in the same order.
 */
package com.alvonia.insight.performancelibrary.fragments;

import static com.alvonia.insight.performancelibrary.fragments.PerformanceTests.insert;
import static com.alvonia.insight.performancelibrary.fragments.PerformanceTests.openDetail;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.alvonia.insight.p3rform.gui.MainActivity;
import com.alvonia.insight.performancelibrary.R;
import com.alvonia.insight.performancelibrary.data.StyleData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The map view of the network availability and signal strength details. */
@RunWith(RobolectricTestRunner.class)
public class PerformanceMapFragmentTest {

    @Test
    public void detailsMapTheirLocatedMeasurementsAndBackReturnsToDetail() {
        // All tests passed, one failed, not located, no test
        insert("ct_success", 0, 10, 2, 2, 1, 1, 52.5, 13.4);
        // One of the two tests at this hour failed, so the point gets the bad colour; in the hour
        // before, all passed, giving excellent.
        insert("ct_success", 0, 11, 2, 1, 0, 0, 52.4, 13.3);
        // Tests without a location, and on the next line a location without tests, give no point.
        insert("ct_success", 1, 10, 2, 2, 0, 0, null, null);
        insert("ct_success", 1, 11, 0, 0, 0, 0, 52.3, 13.2);
        // Mostly excellent, bad, unknown only
        insert("mpa_signal_strength", 0, 10, 3, 0, 0, 0, 1, 0, 48.1, 11.6);
        // Only a bad sample here; on the next line only unknown samples, which give no point.
        insert("mpa_signal_strength", 1, 10, 0, 0, 0, 0, 2, 0, 48.2, 11.5);
        insert("mpa_signal_strength", 1, 11, 0, 0, 0, 0, 0, 4, 48.3, 11.4);
        MainActivity activity = PerformanceTests.start().get();
        StyleData style = new StyleData(activity);

        PerformanceMapFragment.MapView map = openMap(activity, PerformanceDetailFragment.TYPE_NETWORK_AVAILABILITY);
        // Only the two located hours with tests are mapped, hour 10 before hour 11.
        assertPoints(map, 52.5, 13.4, 52.4, 13.3);
        assertEquals(Arrays.asList(style.colorBarChartSignalStrengthExcellent, style.colorBarChartSignalStrengthBad), map.mColors);

        activity.onBackPressed();
        PerformanceTests.idle();
        // The first back returns from the map to its detail; the second closes the detail.
        assertTrue(current(activity) instanceof PerformanceDetailFragment);
        activity.onBackPressed();
        PerformanceTests.idle();

        map = openMap(activity, PerformanceDetailFragment.TYPE_SIGNAL_STRENGTHS);
        // Oldest first, as the statistics give them
        assertPoints(map, 48.2, 11.5, 48.1, 11.6);
        // Yesterday's bad point comes before today's mostly excellent one.
        assertEquals(Arrays.asList(style.colorBarChartSignalStrengthBad, style.colorBarChartSignalStrengthExcellent), map.mColors);
    }

    private static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.performance_detail_container);
    }

    private static PerformanceMapFragment.MapView openMap(MainActivity activity, int type) {
        openDetail(activity, type).getView().findViewById(R.id.map_view_btn).performClick();
        PerformanceTests.idle();
        ViewGroup container = current(activity).getView().findViewById(R.id.performance_map);
        // The map view is the first child of the map fragment's container.
        return (PerformanceMapFragment.MapView) container.getChildAt(0);
    }

    private static void assertPoints(PerformanceMapFragment.MapView map, double... latitudeLongitude) {
        // The point count must match before each pair is compared within 1e-9 degrees.
        assertEquals(latitudeLongitude.length / 2, map.mPoints.size());
        for (int i = 0; i < map.mPoints.size(); i++) {
            assertArrayEquals(new double[] {latitudeLongitude[2 * i], latitudeLongitude[2 * i + 1]}, map.mPoints.get(i), 1e-9);
        }
    }
}
