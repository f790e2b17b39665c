package com.alvonia.insight.performancelibrary.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alvonia.insight.performancelibrary.R;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The data speed chart zooms and pans over its quarter hours and labels them. */
@RunWith(RobolectricTestRunner.class)
public class DataSpeedChartPanTest {

    @Test
    public void pinchThenDragShowsEarlierQuartersWithDateAndTime() {
        Context app = RuntimeEnvironment.getApplication();
        // Quarter 1 of each hour of yesterday and today: 48 quarters, the oldest at x 0, and their labels
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < 48; i++) {
            // i 0 to 23 is yesterday and 24 to 47 is today, at hour i % 24; the values grow with i
            // so no two points are equal.
            PerformanceTests.insert("ttr_data_speed", 1 - i / 24, i % 24, 0, 0, 1000 * i, 0, 0);
            Calendar quarter = Calendar.getInstance();
            // i / 24 - 1 matches the 1 - i / 24 days ago above: i 0 gives -1 day, i 24 gives 0.
            quarter.add(Calendar.DAY_OF_YEAR, i / 24 - 1);
            quarter.set(Calendar.HOUR_OF_DAY, i % 24);
            quarter.set(Calendar.MINUTE, 0);
            long millis = quarter.getTimeInMillis();
            // A label's index in this list is its quarter's x value, which labelledQuarters relies
            // on.
            labels.add(DateUtils.formatDateTime(app, millis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_NUMERIC_DATE)
                    + "\n" + DateUtils.formatDateTime(app, millis, DateUtils.FORMAT_SHOW_TIME));
        }
        PerformanceDetailFragment detail = PerformanceTests.openDetail(PerformanceTests.start().get(), PerformanceDetailFragment.TYPE_DATA_SPEED);
        GraphicalView chart = (GraphicalView) ((ViewGroup) detail.getView().findViewById(R.id.graphContainer)).getChildAt(0);
        // Matches the 1000 x 600 bitmap that labelledQuarters draws into.
        chart.layout(0, 0, 1000, 600);
        // Touches on the list's empty header, which lies over the chart
        View header = detail.getListView().getChildAt(0);

        // Two fingers spread from 200 to 600 px apart
        touch(header, MotionEvent.ACTION_DOWN, 400);
        // The pointer index in the action marks the second finger as the one going down; it lands
        // 200 px from the first.
        touch(header, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 400, 600);
        touch(header, MotionEvent.ACTION_MOVE, 200, 800);
        touch(header, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 200, 800);
        touch(header, MotionEvent.ACTION_UP, 200);
        List<Integer> zoomed = labelledQuarters(chart, labels);

        // One finger dragged to the right brings earlier quarters into view
        touch(header, MotionEvent.ACTION_DOWN, 300);
        // A drag of 300 px to the right.
        touch(header, MotionEvent.ACTION_MOVE, 600);
        touch(header, MotionEvent.ACTION_UP, 600);
        List<Integer> dragged = labelledQuarters(chart, labels);

        assertFalse(zoomed.isEmpty());
        assertFalse(dragged.isEmpty());
        // Both ends moved to lower x, so the window moved to earlier quarters and did not only
        // widen.
        assertTrue(dragged.get(0) < zoomed.get(0));
        assertTrue(dragged.get(dragged.size() - 1) < zoomed.get(zoomed.size() - 1));
    }

    /** Draws the chart and returns the quarters (x values) it labels with their date and time. */
    private static List<Integer> labelledQuarters(View chart, List<String> labels) {
        final List<String> texts = new ArrayList<>();
        // Only the text is collected; everything else is drawn into the bitmap.
        chart.draw(new Canvas(Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        List<Integer> labelled = new ArrayList<>();
        int times = 0;
        // Starting at 1 pairs each text with the one drawn before it. Texts with ':' are counted
        // as times.
        for (int t = 1; t < texts.size(); t++) {
            times += texts.get(t).contains(":") ? 1 : 0;
            // A label's lines are drawn one after the other
            int x = labels.indexOf(texts.get(t - 1) + "\n" + texts.get(t));
            if (x >= 0) {
                labelled.add(x);
            }
        }
        // Every time drawn sits under its quarter's date
        assertEquals(times, labelled.size());
        return labelled;
    }

    private static void touch(View view, int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
        }
        // Every y is 0, so only the x distances between the fingers count.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
