package com.alvonia.insight.performancelibrary.fragments;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alvonia.insight.performancelibrary.R;
import com.alvonia.insight.performancelibrary.data.StyleData;
import com.alvonia.insight.performancelibrary.data.Types;
import com.alvonia.insight.performancelibrary.interfaces.OnDetailViewListener;
import com.umlaut.crowd.InsightCore;
import com.umlaut.crowd.database.Granularity;
import com.umlaut.crowd.database.SortOrder;
import com.umlaut.crowd.database.StatsDatabase;
import com.umlaut.crowd.database.metrics.CTSuccessAgg;
import com.umlaut.crowd.database.metrics.MpaSignalStrengthAgg;
import com.umlaut.crowd.database.metrics.RatShareAgg;
import com.umlaut.crowd.database.metrics.SignalStrengthShare;
import com.umlaut.crowd.database.metrics.TTRDataSpeedAgg;
import com.umlaut.crowd.database.metrics.VcDropAgg;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The performance tiles: one tile a metric with a bar a day for the last days. A tap on a tile
 * opens its detail view in place of the tiles.
 */
public class PerformanceFragment extends Fragment {

    /** Days shown as bars, also passed to the detail view. */
    private static final int DAYS = 7;

    // One entry per tile, in the order of the TYPE_ constants of PerformanceDetailFragment (1 to 5)
    private static final Types[] TYPES = {Types.RATSHARE, Types.DROPPEDCALLS, Types.DATASPEED, Types.DATAAVAILABILITY, Types.SIGNALSTRENGTHSHARE};
    /**
     * ICONS, TITLES and MESSAGES are indexed by tile. They must match TYPES in length and order.
     */
    private static final int[] ICONS = {R.drawable.ic_tile_ratshare, R.drawable.ic_tile_dropcall, R.drawable.ic_tile_dataspeed,
            R.drawable.ic_tile_availability, R.drawable.ic_tile_signalstrengths};
    private static final int[] TITLES = {R.string.tile_radio_header, R.string.tile_drop_header, R.string.tile_data_header,
            R.string.tile_availability_header, R.string.tile_signal_strengths_header};
    private static final int[] MESSAGES = {R.string.tile_radio, R.string.tile_drop, R.string.tile_data, R.string.tile_availability, R.string.tile_signals};

    private StyleData mStyleData;
    private ScrollView mParentScrollView;
    private LinearLayout mTiles;
    private View mDetailContainer;
    private View mLiveTile;
    private View mAppUsageNote;
    /**
     * One per tile, filled in onCreateView. loadBarData addresses them by the fixed indices 0-4 of
     * the tile order.
     */
    final BarView[] mBarViews = new BarView[TYPES.length];
    private boolean mLiveDataEnabled;

    /**
     * Called on every back stack change of the parent manager. The tiles come back only when the
     * container holds no fragment.
     */
    private final FragmentManager.OnBackStackChangedListener mBackStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            // The tiles come back once the detail (and its map) have left the back stack
            if (getParentFragmentManager().findFragmentById(R.id.performance_detail_container) == null) {
                mDetailContainer.setVisibility(View.GONE);
                mTiles.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_performance, container, false);
        // Built again from the resources each time the view is created.
        mStyleData = new StyleData(getContext());
        mTiles = view.findViewById(R.id.performance_tiles);
        mDetailContainer = view.findViewById(R.id.performance_detail_container);
        mLiveTile = view.findViewById(R.id.tile_live);
        mAppUsageNote = view.findViewById(R.id.tile_app_usage_note);

        for (int i = 0; i < TYPES.length; i++) {
            final int index = i;
            // Not attached yet. The tile is added to mTiles only after it is set up.
            final View tile = inflater.inflate(R.layout.tile_performance, mTiles, false);
            ((ImageView) tile.findViewById(R.id.imageViewIcon)).setImageResource(ICONS[i]);
            TextView textViewTitle = tile.findViewById(R.id.textViewTitle);
            textViewTitle.setText(TITLES[i]);
            textViewTitle.setTextColor(mStyleData.headerTextColor);
            // The same names as the detail view gives its header views for this type
            for (View headerView : headerViews(tile)) {
                // The suffix is 1-5, so a base name N becomes N_3 for the third tile. It must
                // match the suffix given to the detail in openDetail. Each onCreateView inflates
                // fresh tiles, so the suffix is never doubled.
                headerView.setTransitionName(headerView.getTransitionName() + "_" + (index + 1));
            }
            tile.findViewById(R.id.imageViewInfo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showExplanationDialog(TITLES[index], MESSAGES[index]);
                }
            });
            tile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetail(index, tile);
                }
            });
            mBarViews[i] = new BarView(getContext());
            ((ViewGroup) tile.findViewById(R.id.tile_bars)).addView(mBarViews[i]);
            mTiles.addView(tile);
        }

        // Added once per view here and removed in onDestroyView, because the listener uses this
        // view's containers.
        getParentFragmentManager().addOnBackStackChangedListener(mBackStackListener);
        loadBarData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The connection may have changed while the fragment was paused.
        updateLiveTile();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getParentFragmentManager().removeOnBackStackChangedListener(mBackStackListener);
    }

    // ------------------------------------------------ Called by the host ------------------------------------------------------------------------------------

    /**
     * Reads the last days from the statistics database and draws one bar a day in each tile.
     */
    public void loadBarData() {
        StatsDatabase database = InsightCore.getStatsDatabase();
        StyleData s = mStyleData;

        // Technology share: the day's samples per technology, stacked
        float[][] bars = new float[DAYS][0];
        for (RatShareAgg agg : database.getMpaRatShareAggForLastDays(DAYS, SortOrder.DESC)) {
            // The DESC order does not matter, since setBar places each bar by its date.
            setBar(bars, agg.year, agg.month, agg.day, shares(agg.samples2g, agg.samples3g, agg.samples4g, agg.samples5g, agg.samplesWifi));
        }
        mBarViews[0].setBars(bars, s.colorBarChartTechnologyShare2G, s.colorBarChartTechnologyShare3G, s.colorBarChartTechnologyShare4G,
                s.colorBarChartTechnologyShare5G, s.colorBarChartTechnologyShareWifi);

        // Dropped calls: the day's drop rate over all technologies, the highest rate fills the tile
        bars = new float[DAYS][0];
        for (VcDropAgg agg : database.getVcDropAggForLastDays(DAYS, SortOrder.DESC)) {
            long calls = agg.voiceCalls2g + agg.voiceCalls3g + agg.voiceCalls4g + agg.voiceCalls5g;
            long drops = agg.drops2g + agg.drops3g + agg.drops4g + agg.drops5g;
            // For example, 40 calls with 2 drops gives 0.05. Days without calls give 0.
            setBar(bars, agg.year, agg.month, agg.day, new float[] {calls > 0 ? (float) drops / calls : 0});
        }
        // For example, rates 0.05 and 0.1 become 0.5 and 1.0.
        scaleToHighest(bars);
        mBarViews[1].setBars(bars, s.colorBarChartDroppedCalls);

        // Data speed: the day's top speed in the place (colour) of the technology that reached it,
        // the highest speed fills the tile
        bars = new float[DAYS][0];
        for (TTRDataSpeedAgg agg : database.getTTRDataSpeedAggForLastDays(DAYS, SortOrder.DESC, Granularity.DAYS)) {
            long[] speeds = {agg.maxDataSpeed2G, agg.maxDataSpeed3G, agg.maxDataSpeed4G, agg.maxDataSpeed5G, agg.maxDataSpeedWifi};
            int fastest = 0;
            for (int i = 1; i < speeds.length; i++) {
                // On a tie the lower index wins. When all speeds are 0, index 0 gets a bar of
                // height 0.
                fastest = speeds[i] > speeds[fastest] ? i : fastest;
            }
            float[] bar = new float[speeds.length];
            // Only one segment is non-zero, so the bar's colour names the technology and the other
            // segments have no height.
            bar[fastest] = speeds[fastest];
            setBar(bars, agg.year, agg.month, agg.day, bar);
        }
        // For example, speeds 20000 and 50000 kbit/s become 0.4 and 1.0.
        scaleToHighest(bars);
        mBarViews[2].setBars(bars, s.colorBarChartDataSpeed2G, s.colorBarChartDataSpeed3G, s.colorBarChartDataSpeed4G,
                s.colorBarChartDataSpeed5G, s.colorBarChartDataSpeedWifi);

        // Network availability: the day's success rate of all tests, split into mobile and WiFi successes
        bars = new float[DAYS][0];
        for (CTSuccessAgg agg : database.getCTSuccessAggForLastDays(DAYS, SortOrder.DESC)) {
            long count = agg.mobileCount + agg.wifiCount;
            // Days without tests stay empty instead of showing a zero bar.
            if (count > 0) {
                // Not scaled, so 1.0 means every test succeeded. For example, 3 mobile and 5 WiFi
                // successes out of 10 tests give 0.3 and 0.5, stacked to 0.8.
                setBar(bars, agg.year, agg.month, agg.day, new float[] {(float) agg.mobileSuccess / count, (float) agg.wifiSuccess / count});
            }
        }
        mBarViews[3].setBars(bars, s.colorBarChartDataAvailabilityMobile, s.colorBarChartDataAvailabilityWifi);

        // Signal strengths: the day's shares of the known levels, stacked from bad to excellent
        bars = new float[DAYS][0];
        for (MpaSignalStrengthAgg agg : database.getMpaSignalStrengthAggForLastDays(DAYS, SortOrder.DESC)) {
            SignalStrengthShare share = agg.signalStrengthShareMobile;
            // Bad comes first, so it sits at the bottom of the stack. The colours below follow the
            // same order.
            setBar(bars, agg.year, agg.month, agg.day, shares(share.getSamplesBad(), share.getSamplesPoor(), share.getSamplesFair(),
                    share.getSamplesGood(), share.getSamplesExcellent()));
        }
        mBarViews[4].setBars(bars, s.colorBarChartSignalStrengthBad, s.colorBarChartSignalStrengthPoor, s.colorBarChartSignalStrengthFair,
                s.colorBarChartSignalStrengthGood, s.colorBarChartSignalStrengthExcellent);
    }

    /**
     * Makes the bars grow when they are next drawn.
     */
    public void enableBarChartAnimation(boolean enabled) {
        for (BarView barView : mBarViews) {
            // The next onDraw takes the flag and starts the animation, and invalidate forces that
            // draw.
            barView.mGrow = enabled;
            barView.invalidate();
        }
    }

    public void refresh() {
        loadBarData();
        updateLiveTile();
    }

    /**
     * Shows or hides the live tile with the current network connection.
     */
    public void setLiveDataEnabled(boolean enabled) {
        mLiveDataEnabled = enabled;
        mLiveTile.setVisibility(enabled ? View.VISIBLE : View.GONE);
        // updateLiveTile does nothing while disabled, so a hidden tile keeps its last text.
        updateLiveTile();
    }

    /**
     * Hides the note that app usage needs usage access once it is granted.
     */
    public void setAppUsageEnabled(boolean enabled) {
        mAppUsageNote.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    /**
     * The detail view takes the height of this scroll view, so that its list fills it.
     */
    public void setParentScrollView(ScrollView scrollView) {
        // Must be set before a tile is tapped, because openDetail reads its height.
        mParentScrollView = scrollView;
    }

    // ------------------------------------------------ Tiles ------------------------------------------------------------------------------------

    private static View[] headerViews(View tile) {
        // The tile itself is shared too. openDetail and onCreateView both rely on this list.
        return new View[] {tile, tile.findViewById(R.id.imageViewIcon), tile.findViewById(R.id.imageViewInfo), tile.findViewById(R.id.textViewTitle)};
    }

    private void openDetail(int index, View tile) {
        PerformanceDetailFragment detailFragment = new PerformanceDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(PerformanceDetailFragment.STYLE, mStyleData);
        // The detail type runs 1-5, the tile index plus 1.
        args.putInt(PerformanceDetailFragment.TYPE, index + 1);
        args.putInt(PerformanceDetailFragment.DAYS, DAYS);
        // The host's onInfoIconClicked shows nothing, so the detail view shows its own dialogs
        args.putBoolean(PerformanceDetailFragment.DIALOGCALLBACKS, false);
        detailFragment.setArguments(args);
        detailFragment.setTransitionNameSuffix("_" + (index + 1));
        detailFragment.setSharedElementEnterTransition(TransitionInflater.from(getContext()).inflateTransition(android.R.transition.move));

        // The detail gets the visible height of the scroll view, and the view is scrolled to the
        // top so that the detail starts in view.
        mDetailContainer.getLayoutParams().height = mParentScrollView.getHeight();
        mParentScrollView.scrollTo(0, 0);
        // The tiles are hidden before the transaction. The back stack listener shows them again.
        mTiles.setVisibility(View.GONE);
        mDetailContainer.setVisibility(View.VISIBLE);

        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        for (View headerView : headerViews(tile)) {
            // Each shared element goes under its suffixed transition name, the name the detail's
            // header views carry.
            transaction.addSharedElement(headerView, headerView.getTransitionName());
        }
        // On the back stack, so Back removes the detail and the listener restores the tiles.
        transaction.add(R.id.performance_detail_container, detailFragment).addToBackStack(null).commit();

        // An activity that does not implement the listener is not told.
        if (getActivity() instanceof OnDetailViewListener) {
            ((OnDetailViewListener) getActivity()).onDetailViewOpened(TYPES[index]);
        }
    }

    private void showExplanationDialog(int title, int message) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_custom_message_single);
        ((TextView) dialog.findViewById(R.id.textViewTitle)).setText(title);
        ((TextView) dialog.findViewById(R.id.textViewContent)).setText(message);
        dialog.findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    private void updateLiveTile() {
        if (!mLiveDataEnabled) {
            return;
        }
        // getActiveNetworkInfo gives null when there is no active network, and that counts as
        // offline.
        NetworkInfo networkInfo = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        String connection;
        if (networkInfo == null || !networkInfo.isConnected()) {
            connection = getString(R.string.tile_live_offline);
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            connection = getString(R.string.technology_wifi);
        } else {
            // With the mobile network type (e.g. LTE) when known
            connection = getString(R.string.technology_mobile) + (TextUtils.isEmpty(networkInfo.getSubtypeName()) ? "" : " " + networkInfo.getSubtypeName());
        }
        ((TextView) mLiveTile.findViewById(R.id.tile_live_text)).setText(connection);
    }

    // ------------------------------------------------ Bars ------------------------------------------------------------------------------------

    /**
     * Puts the bar of the given date (month 1-12) in its place, the oldest day first; other dates are left out.
     */
    private static void setBar(float[][] bars, int year, int month, int day, float[] bar) {
        Calendar now = Calendar.getInstance();
        long today = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).getTimeInMillis();
        // Rounded, as a day across a daylight saving change is an hour shorter or longer
        int daysAgo = Math.round((today - new GregorianCalendar(year, month - 1, day).getTimeInMillis()) / (float) DateUtils.DAY_IN_MILLIS);
        // Today gives 0, which goes to index 6, and yesterday goes to index 5. Future dates and
        // dates 7 or more days back are left out.
        if (daysAgo >= 0 && daysAgo < DAYS) {
            // A later aggregate for the same date replaces the earlier one.
            bars[DAYS - 1 - daysAgo] = bar;
        }
    }

    /**
     * The counts' shares of their sum, no segments when the sum is 0.
     */
    private static float[] shares(long... counts) {
        long total = 0;
        for (long count : counts) {
            total += count;
        }
        // For example, counts 1 and 3 give 0.25 and 0.75. A zero sum gives an empty array, so the
        // day draws nothing.
        float[] shares = new float[total > 0 ? counts.length : 0];
        for (int i = 0; i < shares.length; i++) {
            shares[i] = (float) counts[i] / total;
        }
        return shares;
    }

    /**
     * Scales the bars so that the highest one fills the tile.
     */
    private static void scaleToHighest(float[][] bars) {
        float highest = 0;
        for (float[] bar : bars) {
            for (float value : bar) {
                highest = Math.max(highest, value);
            }
        }
        for (float[] bar : bars) {
            // With all values 0, the highest > 0 check stops the loop, so no division by zero
            // happens and the bars stay as they are.
            for (int i = 0; i < bar.length && highest > 0; i++) {
                // Scaled in place. The arrays are the ones the caller passes to setBars.
                bar[i] /= highest;
            }
        }
    }

    /**
     * Draws one bar a day, each stacked from the bottom from segments given as fractions of the view's height.
     */
    static class BarView extends View {

        private final Paint mPaint = new Paint();
        /**
         * Empty until setBars is called, so onDraw draws nothing.
         */
        float[][] mBars = new float[0][];
        private int[] mColors;
        /**
         * At 1 the bars have full height. The animation runs it from 0 up to 1.
         */
        private float mProgress = 1f;
        boolean mGrow;

        BarView(Context context) {
            super(context);
        }

        void setBars(float[][] bars, int... colors) {
            mBars = bars;
            mColors = colors;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The flag is cleared at once, so the redraws from the animator do not restart it.
            if (mGrow) {
                mGrow = false;
                mProgress = 0f;
                ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(800);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mProgress = (float) animation.getAnimatedValue();
                        invalidate();
                    }
                });
                animator.start();
            }
            // Each day gets an equal slot and the bar covers its middle 60%. With a width of 700
            // and 7 days, the slot is 100 and day 1 spans 120-180.
            float slot = (float) getWidth() / mBars.length;
            for (int day = 0; day < mBars.length; day++) {
                float bottom = getHeight();
                for (int i = 0; i < mBars[day].length; i++) {
                    float top = bottom - mBars[day][i] * getHeight() * mProgress;
                    // There must be at least as many colours as segments in any day.
                    mPaint.setColor(mColors[i]);
                    canvas.drawRect((day + 0.2f) * slot, top, (day + 0.8f) * slot, bottom, mPaint);
                    bottom = top;
                }
            }
        }
    }
}
