/*
 * Turns each daily aggregate of one metric into a list row: getView casts the item to the
 * aggregate class chosen by the type, builds coloured lines through addShares or addLine, and
 * formats the aggregate's year, month and day as the row's date. The type and the style colours
 * are fixed at construction and shared by every row, so the list must hold only aggregates of the
 * class that the type's case casts to, or the cast throws. Each line starts with a square in its
 * series colour, followed by a formatted string resource.
 */
package com.alvonia.insight.performancelibrary.adapters;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alvonia.insight.performancelibrary.R;
import com.alvonia.insight.performancelibrary.data.StyleData;
import com.alvonia.insight.performancelibrary.fragments.PerformanceDetailFragment;
import com.umlaut.crowd.database.metrics.CTSuccessAgg;
import com.umlaut.crowd.database.metrics.MpaSignalStrengthAgg;
import com.umlaut.crowd.database.metrics.RatShareAgg;
import com.umlaut.crowd.database.metrics.SignalStrengthShare;
import com.umlaut.crowd.database.metrics.TTRDataSpeedAgg;
import com.umlaut.crowd.database.metrics.VcDropAgg;

import java.util.ArrayList;
import java.util.GregorianCalendar;

/**
 * The rows of a detail view: one row a day with the date and the day's figures of the metric.
 */
public class DetailAdapter extends ArrayAdapter<Object> {

    /**
     * Read at the same index as the per-technology count and colour arrays in getView, so index 0
     * to 4 stands for 2G, 3G, 4G, 5G and WiFi; the dropped calls case only reaches index 3.
     */
    private static final int[] TECHNOLOGIES = {R.string.technology_2g, R.string.technology_3g, R.string.technology_4g, R.string.technology_5g, R.string.technology_wifi};
    /**
     * Ordered from excellent to bad, to match the counts and colours built in the signal strengths
     * case.
     */
    private static final int[] SIGNAL_LEVELS = {R.string.signal_level_excellent, R.string.signal_level_good, R.string.signal_level_fair, R.string.signal_level_poor, R.string.signal_level_bad};

    private final int mType;
    private final StyleData mStyleData;

    /**
     * @param aggs the daily aggregates of the metric, of the class that matches the type
     * @param type one of the TYPE_ constants of PerformanceDetailFragment
     */
    public DetailAdapter(Context context, ArrayList<Object> aggs, int type, StyleData styleData) {
        // The aggs list becomes the adapter's items, which getView reads back through getItem.
        super(context, R.layout.list_item_detail, aggs);
        mType = type;
        mStyleData = styleData;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; both its date and its content are overwritten below,
        // so no earlier text stays.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_detail, parent, false);
        }
        Context c = getContext();
        StyleData s = mStyleData;
        // Built anew on each call and set on the content view at the end, one line per series.
        SpannableStringBuilder text = new SpannableStringBuilder();
        Object item = getItem(position);
        // Filled by the matching case from the aggregate's own fields and used for the date after
        // the switch.
        int year = 0, month = 0, day = 0;

        switch (mType) {
            case PerformanceDetailFragment.TYPE_TECHNOLOGY_SHARE: {
                RatShareAgg agg = (RatShareAgg) item;
                year = agg.year; month = agg.month; day = agg.day;
                addShares(text, TECHNOLOGIES, new long[] {agg.samples2g, agg.samples3g, agg.samples4g, agg.samples5g, agg.samplesWifi},
                        new int[] {s.colorBarChartTechnologyShare2G, s.colorBarChartTechnologyShare3G, s.colorBarChartTechnologyShare4G,
                                s.colorBarChartTechnologyShare5G, s.colorBarChartTechnologyShareWifi});
                break;
            }
            case PerformanceDetailFragment.TYPE_DROPPED_CALLS: {
                VcDropAgg agg = (VcDropAgg) item;
                year = agg.year; month = agg.month; day = agg.day;
                long[] calls = {agg.voiceCalls2g, agg.voiceCalls3g, agg.voiceCalls4g, agg.voiceCalls5g};
                long[] drops = {agg.drops2g, agg.drops3g, agg.drops4g, agg.drops5g};
                // Each technology gets a line with its calls and drops as raw numbers, all in the
                // one dropped-calls colour.
                for (int i = 0; i < calls.length; i++) {
                    addLine(text, s.colorBarChartDroppedCalls,
                            c.getString(R.string.performance_detail_calls, c.getString(TECHNOLOGIES[i]), calls[i], drops[i]));
                }
                break;
            }
            case PerformanceDetailFragment.TYPE_DATA_SPEED: {
                TTRDataSpeedAgg agg = (TTRDataSpeedAgg) item;
                year = agg.year; month = agg.month; day = agg.day;
                long[] speeds = {agg.maxDataSpeed2G, agg.maxDataSpeed3G, agg.maxDataSpeed4G, agg.maxDataSpeed5G, agg.maxDataSpeedWifi};
                int[] colors = {s.colorBarChartDataSpeed2G, s.colorBarChartDataSpeed3G, s.colorBarChartDataSpeed4G,
                        s.colorBarChartDataSpeed5G, s.colorBarChartDataSpeedWifi};
                // Each technology keeps its own colour; the speed is divided by 1000.0 before
                // formatting, so a stored 25000 is passed as 25.0.
                for (int i = 0; i < speeds.length; i++) {
                    // Speeds are stored in kbit/s
                    addLine(text, colors[i], c.getString(R.string.performance_detail_speed, c.getString(TECHNOLOGIES[i]), speeds[i] / 1000.0));
                }
                break;
            }
            case PerformanceDetailFragment.TYPE_NETWORK_AVAILABILITY: {
                CTSuccessAgg agg = (CTSuccessAgg) item;
                year = agg.year; month = agg.month; day = agg.day;
                // Mobile and WiFi each get one line with successes and test count passed as raw
                // numbers; no rate is computed here.
                addLine(text, s.colorBarChartDataAvailabilityMobile, c.getString(R.string.performance_detail_tests,
                        c.getString(R.string.technology_mobile), agg.mobileSuccess, agg.mobileCount));
                addLine(text, s.colorBarChartDataAvailabilityWifi, c.getString(R.string.performance_detail_tests,
                        c.getString(R.string.technology_wifi), agg.wifiSuccess, agg.wifiCount));
                break;
            }
            case PerformanceDetailFragment.TYPE_SIGNAL_STRENGTHS: {
                MpaSignalStrengthAgg agg = (MpaSignalStrengthAgg) item;
                year = agg.year; month = agg.month; day = agg.day;
                SignalStrengthShare share = agg.signalStrengthShareMobile;
                // Samples of unknown level are left out, as in the chart
                addShares(text, SIGNAL_LEVELS, new long[] {share.getSamplesExcellent(), share.getSamplesGood(), share.getSamplesFair(), share.getSamplesPoor(), share.getSamplesBad()},
                        new int[] {s.colorBarChartSignalStrengthExcellent, s.colorBarChartSignalStrengthGood, s.colorBarChartSignalStrengthFair,
                                s.colorBarChartSignalStrengthPoor, s.colorBarChartSignalStrengthBad});
                break;
            }
        }

        // The aggregate's month counts from 1 while GregorianCalendar's counts from 0, hence month
        // - 1, so month 3 becomes index 2; the midnight of that day in the default time zone is
        // then formatted with weekday and year.
        long date = new GregorianCalendar(year, month - 1, day).getTimeInMillis();
        ((TextView) convertView.findViewById(R.id.textViewDate)).setText(DateUtils.formatDateTime(c, date,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR));
        ((TextView) convertView.findViewById(R.id.textViewContent)).setText(text);
        return convertView;
    }

    /**
     * Adds one line per count with its share of the counts' sum; all shares are 0 when the sum is 0.
     */
    private void addShares(SpannableStringBuilder text, int[] labels, long[] counts, int[] colors) {
        // Each share is count * 100.0 / total, so counts {1, 3} give 25.0 and 75.0; labels and
        // colors are read at the same index as counts and need at least as many entries.
        long total = 0;
        for (long count : counts) {
            total += count;
        }
        for (int i = 0; i < counts.length; i++) {
            // Without the guard an all-zero day would divide 0.0 by 0 and format NaN.
            double share = total > 0 ? counts[i] * 100.0 / total : 0;
            addLine(text, colors[i], getContext().getString(R.string.performance_detail_share, getContext().getString(labels[i]), share));
        }
    }

    /**
     * Adds a line that starts with a square in the colour of its series.
     */
    private void addLine(SpannableStringBuilder text, int color, String line) {
        // A newline goes only before a line that follows another, so the text neither starts nor
        // ends with one.
        if (text.length() > 0) {
            text.append('\n');
        }
        int start = text.length();
        text.append("\u25A0 ");
        // The span covers only the square, from start to start + 1; the space and the line keep
        // the view's text colour, and the exclusive flags keep later appended text out of the
        // span.
        text.setSpan(new ForegroundColorSpan(color), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.append(line);
    }
}
