package com.alvonia.insight.performancelibrary.fragments;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alvonia.insight.performancelibrary.R;
import com.alvonia.insight.performancelibrary.data.StyleData;
import com.umlaut.crowd.InsightCore;
import com.umlaut.crowd.database.metrics.LocatedAgg;
import com.umlaut.crowd.database.metrics.SignalStrengthShare;

import java.util.ArrayList;
import java.util.List;

/**
 * The located measurements of a detail view's days as points on a plain map view, placed by
 * latitude and longitude. Signal strength points are coloured by their level, network
 * availability points by their success.
 */
public class PerformanceMapFragment extends Fragment {

    private final boolean mShowGrid;

    /**
     * @param showGrid whether the map view draws a grid of latitude and longitude lines behind the points
     */
    public PerformanceMapFragment(boolean showGrid) {
        mShowGrid = showGrid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_performance_map, container, false);
        // Same arguments as the detail view that opened the map
        StyleData styleData = getArguments().getParcelable(PerformanceDetailFragment.STYLE);
        // Any other type is shown as network availability.
        boolean signalStrength = getArguments().getInt(PerformanceDetailFragment.TYPE) == PerformanceDetailFragment.TYPE_SIGNAL_STRENGTHS;
        ((TextView) view.findViewById(R.id.textViewTitle)).setText(signalStrength ? R.string.tile_signal_strengths_header : R.string.tile_availability_header);

        MapView mapView = new MapView(getContext(), mShowGrid);
        for (LocatedAgg row : InsightCore.getStatsDatabase().getLocatedAggForLastDays(getArguments().getInt(PerformanceDetailFragment.DAYS), signalStrength)) {
            Integer color = signalStrength ? levelColor(row.signalStrengthShareMobile, styleData) : successColor(row, styleData);
            // Rows without a colour are skipped for both lists together, so mPoints and mColors
            // stay the same length and index i in one matches index i in the other.
            if (color != null) {
                mapView.mPoints.add(new double[] {row.latitude, row.longitude});
                mapView.mColors.add(color);
            }
        }
        ((ViewGroup) view.findViewById(R.id.performance_map)).addView(mapView);
        return view;
    }

    /**
     * The colour of the level with the most samples; null when the row has no sample of a known level.
     */
    private static Integer levelColor(SignalStrengthShare share, StyleData styleData) {
        long[] samples = {share.getSamplesExcellent(), share.getSamplesGood(), share.getSamplesFair(), share.getSamplesPoor(), share.getSamplesBad()};
        int[] colors = {styleData.colorBarChartSignalStrengthExcellent, styleData.colorBarChartSignalStrengthGood, styleData.colorBarChartSignalStrengthFair,
                styleData.colorBarChartSignalStrengthPoor, styleData.colorBarChartSignalStrengthBad};
        int most = 0;
        for (int i = 1; i < samples.length; i++) {
            // Strictly greater, so a tie goes to the earlier, better level: samples {0, 5, 5, 0,
            // 0} give the good colour.
            if (samples[i] > samples[most]) {
                most = i;
            }
        }
        // All five counts at zero give null, and the row is not drawn.
        return samples[most] > 0 ? colors[most] : null;
    }

    /**
     * The excellent colour when all of the row's tests succeeded, the bad colour when any failed;
     * null when the row has no test.
     */
    private static Integer successColor(LocatedAgg row, StyleData styleData) {
        long count = row.mobileCount + row.wifiCount;
        if (count == 0) {
            return null;
        }
        // Successes of both networks are summed against both counts: 3 mobile and 2 wifi tests
        // with 5 successes give excellent, with 4 give bad.
        return row.mobileSuccess + row.wifiSuccess == count ? styleData.colorBarChartSignalStrengthExcellent : styleData.colorBarChartSignalStrengthBad;
    }

    /**
     * A plain map: the points fill the view within the bounds of their latitudes and longitudes.
     */
    static class MapView extends View {

        /**
         * Filled by the fragment before the view is attached; read in parallel with mColors by
         * index.
         */
        final List<double[]> mPoints = new ArrayList<>();
        final List<Integer> mColors = new ArrayList<>();
        private final boolean mShowGrid;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapView(Context context, boolean showGrid) {
            super(context);
            mShowGrid = showGrid;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // A 6 dp radius; the drawing area is inset by it on every side so circles at the
            // bounds are not clipped.
            float radius = 6 * getResources().getDisplayMetrics().density;
            float width = getWidth() - 2 * radius;
            float height = getHeight() - 2 * radius;

            if (mShowGrid) {
                mPaint.setColor(Color.LTGRAY);
                // Five lines each way give a 4 by 4 grid over the same inset area as the points.
                for (int i = 0; i <= 4; i++) {
                    canvas.drawLine(radius + width * i / 4, radius, radius + width * i / 4, radius + height, mPaint);
                    canvas.drawLine(radius, radius + height * i / 4, radius + width, radius + height * i / 4, mPaint);
                }
            }

            // With no points the loop leaves these bounds unused, since the drawing loop below
            // then runs zero times.
            double minLatitude = Double.MAX_VALUE, maxLatitude = -Double.MAX_VALUE, minLongitude = Double.MAX_VALUE, maxLongitude = -Double.MAX_VALUE;
            for (double[] point : mPoints) {
                minLatitude = Math.min(minLatitude, point[0]);
                maxLatitude = Math.max(maxLatitude, point[0]);
                minLongitude = Math.min(minLongitude, point[1]);
                maxLongitude = Math.max(maxLongitude, point[1]);
            }
            for (int i = 0; i < mPoints.size(); i++) {
                // North is up; a single latitude or longitude is drawn in the middle
                double x = maxLongitude > minLongitude ? (mPoints.get(i)[1] - minLongitude) / (maxLongitude - minLongitude) : 0.5;
                // Example: latitudes 50 to 52 put a point at 51 at y = 0.5, and one at 52 at the
                // top.
                double y = maxLatitude > minLatitude ? (maxLatitude - mPoints.get(i)[0]) / (maxLatitude - minLatitude) : 0.5;
                mPaint.setColor(mColors.get(i));
                // Latitude and longitude are scaled separately to height and width, so distances
                // on the map are not to a common scale.
                canvas.drawCircle(radius + (float) (x * width), radius + (float) (y * height), radius, mPaint);
            }
        }
    }
}
