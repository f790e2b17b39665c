/*
 * Shows the detail screen for one network statistic over the last mDays days: technology share,
 * dropped calls, data speed, network availability or signal strength. onCreateView reads the
 * style, type, day count and dialog-callback flag from the arguments, sets the title and icon, and
 * queries InsightCore's statistics database. onViewCreated turns the stored array into an
 * AChartEngine chart in mGraphContainer and then hands the list rows to a DetailAdapter. The host
 * context may implement two listener interfaces: one receives info-icon clicks and the other the
 * close notice sent from onDestroy. setTransitionNameSuffix has to be called before the view is
 * created, and the map button swaps in a PerformanceMapFragment built from the same arguments.
 */
package com.alvonia.insight.performancelibrary.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import com.alvonia.insight.performancelibrary.R;
import com.alvonia.insight.performancelibrary.adapters.DetailAdapter;
import com.alvonia.insight.performancelibrary.data.StyleData;
import com.alvonia.insight.performancelibrary.data.Types;
import com.alvonia.insight.performancelibrary.interfaces.OnDetailViewListener;
import com.alvonia.insight.performancelibrary.interfaces.OnInfoIconClickedListener;
import com.alvonia.insight.performancelibrary.ui.SingleLineTextView;
import com.umlaut.crowd.InsightCore;
import com.umlaut.crowd.database.Granularity;
import com.umlaut.crowd.database.SortOrder;
import com.umlaut.crowd.database.metrics.CTSuccessAgg;
import com.umlaut.crowd.database.metrics.MpaSignalStrengthAgg;
import com.umlaut.crowd.database.metrics.RatShareAgg;
import com.umlaut.crowd.database.metrics.TTRDataSpeedAgg;
import com.umlaut.crowd.database.metrics.VcDropAgg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.PanListener;
import org.achartengine.tools.ZoomEvent;
import org.achartengine.tools.ZoomListener;
import org.achartengine.util.MathHelper;

/**
 * A list fragment that is also the click listener for its own info icon and map button. The list
 * shows the DetailAdapter rows, while the chart sits in mGraphContainer, which the scroll listener
 * from onViewCreated moves and fades in step with the list's first row.
 */
public class PerformanceDetailFragment extends ListFragment implements View.OnClickListener {

    // ----------------------------------------------- Constants ------------------------------------------------------------------------------------
    private static final String TAG = "PerformanceDetailFragment";
    /**
     * Keys of the argument bundle. onCreateView reads them, and goToMapFragment writes the same
     * values under the same keys for PerformanceMapFragment, so both fragments have to agree on
     * these strings.
     */
    protected static final String STYLE = "STYLE";
    protected static final String TYPE = "TYPE";
    protected static final String DAYS = "DAYS";
    protected static final String DIALOGCALLBACKS = "DIALOGCALLBACKS";

    /**
     * Values of the TYPE argument. Each one selects the title, icon, database query, adapter mode,
     * chart builder, info text and the Types value reported on close. Any other value matches no
     * switch case, which leaves the adapter null and shows no chart.
     */
    public static final int TYPE_TECHNOLOGY_SHARE = 1;
    public static final int TYPE_DROPPED_CALLS = 2;
    public static final int TYPE_DATA_SPEED = 3;
    public static final int TYPE_NETWORK_AVAILABILITY = 4;
    public static final int TYPE_SIGNAL_STRENGTHS = 5;

    // ----------------------------------------------- Attributes ------------------------------------------------------------------------------------
    private StyleData mStyleData;
    /**
     * Copied from the TYPE argument in onCreateView and checked by every later switch, including
     * the one in onDestroy.
     */
    private int mType;
    /**
     * Number of days queried. It also sets the X-axis extent of the bar charts and of the
     * dropped-call chart, so those axes span mDays slots however many rows came back.
     */
    int mDays;
    /**
     * When true, the info icon reports to mOnInfoIconClickedCallback instead of opening the
     * built-in dialog. If no such callback is attached, the click then does nothing.
     */
    private boolean mReplaceDialogsWithCallback;
    /**
     * Appended to the header views' layout transition names in onCreateView. It stays null unless
     * setTransitionNameSuffix runs first.
     */
    private String mTransitionNameSuffix;
    private View mMainView;

    /**
     * Receives at most one chart view in onViewCreated. The scroll listener then changes its Y
     * position, alpha and visibility.
     */
    private LinearLayout mGraphContainer;
    private DetailAdapter mDetailAdapter;
    /**
     * Query results, newest first because of SortOrder.DESC. Only the array that matches mType
     * gets filled; the others stay null, and the null checks in onViewCreated rely on that.
     */
    private RatShareAgg[] mRatShareAgg;
    private VcDropAgg[] mVcDropAggs;
    /**
     * Quarter-hour rows used only by the data speed chart. The list for that type comes from a
     * separate daily query.
     */
    private TTRDataSpeedAgg[] mTTRDataSpeedAggQuarters;
    private CTSuccessAgg[] mCTSuccessAgg;
    private MpaSignalStrengthAgg[] mMpaSignalStrengthShareAgg;
    /**
     * Both callbacks are null when the host context does not implement the interface, and every
     * use checks for null first.
     */
    private OnInfoIconClickedListener mOnInfoIconClickedCallback;
    private OnDetailViewListener mOnDetailViewCallback;

    // ------------------------------------------------ Attach / destroy ------------------------------------------------------------------------------------


    @Override
    public void onAttach(Context context) {
        // The Context passed here is the host, so casting it is how the optional listeners are
        // found.
        super.onAttach(context);

        // Each listener is optional. A failed cast is logged at info level and leaves the field
        // null, so the fragment also runs in a host that implements neither interface.
        try {
            mOnInfoIconClickedCallback = (OnInfoIconClickedListener) context;
        } catch (ClassCastException e) {
            Log.i(TAG, context.toString() + " has not implemented OnInfoIconClickedListener");
        }
        try {
            mOnDetailViewCallback = (OnDetailViewListener) context;
        } catch (ClassCastException e) {
            Log.i(TAG, context.toString() + " has not implemented OnDetailViewListener");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Maps the TYPE_* value back to its Types constant so the host learns which detail view
        // closed. This runs only when the fragment itself is destroyed. It does not run while its
        // view is merely torn down under a fragment placed on top through the back stack.
        if (mOnDetailViewCallback != null) {
            switch (mType) {
                case TYPE_TECHNOLOGY_SHARE:
                    mOnDetailViewCallback.onDetailViewClosed(Types.RATSHARE);
                    break;
                case TYPE_DROPPED_CALLS:
                    mOnDetailViewCallback.onDetailViewClosed(Types.DROPPEDCALLS);
                    break;
                case TYPE_DATA_SPEED:
                    mOnDetailViewCallback.onDetailViewClosed(Types.DATASPEED);
                    break;
                case TYPE_NETWORK_AVAILABILITY:
                    mOnDetailViewCallback.onDetailViewClosed(Types.DATAAVAILABILITY);
                    break;
                case TYPE_SIGNAL_STRENGTHS:
                    mOnDetailViewCallback.onDetailViewClosed(Types.SIGNALSTRENGTHSHARE);
                    break;
            }
        }
    }

    // ------------------------------------------------ Fragment lifecycle ------------------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated first because every later lookup goes through mMainView.
        // getArguments() has to be non-null and hold STYLE, since mStyleData is used a few lines
        // down. Missing int keys read as 0 and a missing boolean reads as false.
        mMainView = inflater.inflate(R.layout.fragment_performance_detail, container, false);

        mStyleData = getArguments().getParcelable(STYLE);
        mType = getArguments().getInt(TYPE);
        mDays = getArguments().getInt(DAYS);
        mReplaceDialogsWithCallback = getArguments().getBoolean(DIALOGCALLBACKS);

        ImageView imageView = mMainView.findViewById(R.id.imageViewIcon);
        ImageView imageViewInfo = mMainView.findViewById(R.id.imageViewInfo);
        imageViewInfo.setOnClickListener(this);
        SingleLineTextView textViewTitle = mMainView.findViewById(R.id.textViewTitle);
        // Header title color comes from the style passed in, not from the layout.
        textViewTitle.setTextColor((mStyleData.headerTextColor));
        CardView cardViewHeader = mMainView.findViewById(R.id.cardViewHeader);
        mGraphContainer = mMainView.findViewById(R.id.graphContainer);
        // The map button is shown only for network availability and signal strength, and only when
        // the style's showMapView is set. Every other type hides it in its switch case.
        Button mapViewBtn = mMainView.findViewById(R.id.map_view_btn);
        mapViewBtn.setOnClickListener(this);

        // Append the suffix to the transition names of the shared elements
        imageView.setTransitionName(imageView.getTransitionName()+mTransitionNameSuffix);
        // If setTransitionNameSuffix was never called, the suffix is null and string concatenation
        // appends the literal text null to each name.
        imageViewInfo.setTransitionName(imageViewInfo.getTransitionName()+mTransitionNameSuffix);
        textViewTitle.setTransitionName(textViewTitle.getTransitionName()+mTransitionNameSuffix);
        cardViewHeader.setTransitionName(cardViewHeader.getTransitionName()+mTransitionNameSuffix);

        // Get data
        switch (mType) {
            case TYPE_TECHNOLOGY_SHARE:
                mapViewBtn.setVisibility(View.GONE);

                textViewTitle.setText(getText(R.string.tile_radio_header));
                imageView.setImageResource(R.drawable.ic_tile_ratshare);

                // The array is kept in a field because onViewCreated charts it. The adapter gets a
                // new ArrayList holding the same elements.
                mRatShareAgg = InsightCore.getStatsDatabase().getMpaRatShareAggForLastDays(mDays, SortOrder.DESC);
                mDetailAdapter = new DetailAdapter(getContext(), new ArrayList<>(Arrays.asList(mRatShareAgg)), TYPE_TECHNOLOGY_SHARE, mStyleData);
                break;

            case TYPE_DROPPED_CALLS:
                mapViewBtn.setVisibility(View.GONE);

                textViewTitle.setText(getText(R.string.tile_drop_header));
                imageView.setImageResource(R.drawable.ic_tile_dropcall);

                mVcDropAggs = InsightCore.getStatsDatabase().getVcDropAggForLastDays(mDays, SortOrder.DESC);
                mDetailAdapter = new DetailAdapter(getContext(), new ArrayList<>(Arrays.asList(mVcDropAggs)), TYPE_DROPPED_CALLS, mStyleData);
                break;

            case TYPE_DATA_SPEED:
                mapViewBtn.setVisibility(View.GONE);

                textViewTitle.setText(getText(R.string.tile_data_header));
                imageView.setImageResource(R.drawable.ic_tile_dataspeed);

                // Two queries over the same days. Quarter-hour granularity feeds the line chart,
                // while day granularity feeds the list rows.
                mTTRDataSpeedAggQuarters = InsightCore.getStatsDatabase().getTTRDataSpeedAggForLastDays(mDays, SortOrder.DESC, Granularity.QUARTERS);
                TTRDataSpeedAgg[] ttrDataSpeedAggDays = InsightCore.getStatsDatabase().getTTRDataSpeedAggForLastDays(mDays, SortOrder.DESC, Granularity.DAYS);
                mDetailAdapter = new DetailAdapter(getContext(), new ArrayList<>(Arrays.asList(ttrDataSpeedAggDays)), TYPE_DATA_SPEED, mStyleData);
                break;

            case TYPE_NETWORK_AVAILABILITY:
                // Like the signal strength case below, this type can show the map button,
                // depending on the style flag.
                mapViewBtn.setVisibility(mStyleData.showMapView ? View.VISIBLE : View.GONE);

                textViewTitle.setText(getText(R.string.tile_availability_header));
                imageView.setImageResource(R.drawable.ic_tile_availability);

                mCTSuccessAgg = InsightCore.getStatsDatabase().getCTSuccessAggForLastDays(mDays, SortOrder.DESC);
                mDetailAdapter = new DetailAdapter(getContext(), new ArrayList<>(Arrays.asList(mCTSuccessAgg)), TYPE_NETWORK_AVAILABILITY, mStyleData);
                break;
            case TYPE_SIGNAL_STRENGTHS:
                mapViewBtn.setVisibility(mStyleData.showMapView ? View.VISIBLE : View.GONE);

                textViewTitle.setText(getText(R.string.tile_signal_strengths_header));
                imageView.setImageResource(R.drawable.ic_tile_signalstrengths);

                mMpaSignalStrengthShareAgg = InsightCore.getStatsDatabase().getMpaSignalStrengthAggForLastDays(mDays, SortOrder.DESC);
                mDetailAdapter = new DetailAdapter(getContext(), new ArrayList<>(Arrays.asList(mMpaSignalStrengthShareAgg)), TYPE_SIGNAL_STRENGTHS, mStyleData);
                break;



        }

        return mMainView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // headerAdded records whether a chart actually went into the container, which decides both
        // the header layout and whether the scroll listener is attached. finalGraphicalViewSpeed
        // stays null except for data speed, so only that chart receives forwarded touches.
        boolean headerAdded = false;
        // Each branch needs more than one row before it builds a chart, and the child-count check
        // keeps a second chart out of the container.
        GraphicalView finalGraphicalViewSpeed = null;

        // Add header view with graph
        if ((mType == TYPE_DATA_SPEED) && (mTTRDataSpeedAggQuarters != null) && (mTTRDataSpeedAggQuarters.length > 1) && (mGraphContainer.getChildCount() < 1)) {
            // Data Speed
            GraphicalView graphicalViewSpeed = calculateChartViewDataSpeed(mTTRDataSpeedAggQuarters);

            // The chart builder can return null, in which case headerAdded stays false and the
            // list falls back to the padding header.
            if (graphicalViewSpeed != null) {
                mGraphContainer.addView(graphicalViewSpeed);
                // Kept so the header's touch listener can pass gestures to this chart, which is
                // the only one with pan and zoom enabled.
                finalGraphicalViewSpeed = graphicalViewSpeed;
                headerAdded = true;
            }

        } else if ((mType == TYPE_TECHNOLOGY_SHARE) && (mRatShareAgg != null) && (mRatShareAgg.length > 1) && (mGraphContainer.getChildCount() < 1)) {
            // Rat Share
            GraphicalView graphicalViewRat = calculateChartViewRatShare(mRatShareAgg);

            // The technology share builder returns null when fewer than two days have any samples.
            if (graphicalViewRat != null) {
                mGraphContainer.addView(graphicalViewRat);
                headerAdded = true;
            }
        } else if ((mType == TYPE_SIGNAL_STRENGTHS) && (mMpaSignalStrengthShareAgg != null) && (mMpaSignalStrengthShareAgg.length > 1) && (mGraphContainer.getChildCount() < 1)) {
            // Signal Strength Share
            GraphicalView graphicalViewSignal = calculateChartViewSignalStrengthShare(mMpaSignalStrengthShareAgg);

            // The signal strength builder returns null when no day has a known (non-unknown)
            // sample.
            if (graphicalViewSignal != null) {
                mGraphContainer.addView(graphicalViewSignal);
                headerAdded = true;
            }
        } else if ((mType == TYPE_NETWORK_AVAILABILITY) && (mCTSuccessAgg != null) && (mCTSuccessAgg.length > 1) && (mGraphContainer.getChildCount() < 1)) {
            // Network Availability
            GraphicalView graphicalViewAvailability = calculateChartViewCTSuccess(mCTSuccessAgg);

            // calculateChartViewCTSuccess returns null only for a null array, which the condition
            // already excludes, so this chart is always added.
            if (graphicalViewAvailability != null) {
                mGraphContainer.addView(graphicalViewAvailability);
                headerAdded = true;
            }
        } else if ((mType == TYPE_DROPPED_CALLS) && (mVcDropAggs != null) && (mVcDropAggs.length > 1) && (mGraphContainer.getChildCount() < 1)) {
            // Dropped Calls
            GraphicalView graphicalViewDropped = calculateChartViewVcDrop(mVcDropAggs);

            // As with availability, the dropped-call builder returns null only for a null array.
            if (graphicalViewDropped != null) {
                mGraphContainer.addView(graphicalViewDropped);
                headerAdded = true;
            }
        }

        // Add scroll listener and header; touches on the header are forwarded to the data speed graph
        ViewGroup headerView;

        // The scroll effect is installed only when a chart is shown, because it drives
        // mGraphContainer.
        if (headerAdded) {
            getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                // While row 0 (the header) is visible, its top offset drives the chart. For
                // example, a 400 px header scrolled to a top of -100 gives alpha -100/400 + 1 =
                // 0.75 and a container Y of -100 * 0.5 = -50. The chart therefore moves at half
                // the list's speed and fades out as the header leaves.
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItems) {
                    // Visibility is set back to VISIBLE on every call so the chart reappears after
                    // the else branch hid it.
                    if (firstVisibleItem == 0) {
                        mGraphContainer.setVisibility(View.VISIBLE);
                        View child = view.getChildAt(0);
                        float offset = 0;
                        float alpha;
                        float scrollMax = 0.5f;

                        // Before the list has laid out any child, the offset stays 0 and alpha is
                        // 0, so the chart starts invisible until the first real scroll callback.
                        if (child != null) {
                            offset = child.getTop();
                            float measureHeight = child.getMeasuredHeight();
                            alpha = (offset/measureHeight) +1f;
                        } else {
                            alpha = 0f;
                        }

                        // scrollMax is the parallax factor: 0.5 makes the container move half as
                        // far as the list.
                        mGraphContainer.setY(offset * scrollMax);
                        mGraphContainer.setAlpha(alpha);

                    } else {
                        // Once the header has scrolled off, the chart is hidden, although it keeps
                        // its last alpha and position.
                        mGraphContainer.setVisibility(View.INVISIBLE);
                    }
                }
            });

            // With a chart present, the first list row is an empty header whose position drives
            // the scroll listener above.
            headerView = (ViewGroup) getLayoutInflater().inflate(R.layout.list_item_empty_header, getListView(), false);
            // A final copy is needed because finalGraphicalViewSpeed is assigned twice and so
            // cannot be captured by the anonymous listener.
            final GraphicalView finalGraphicalViewSpeed1 = finalGraphicalViewSpeed;
            // Touches on the header go to the data speed chart, so its pan and zoom work through
            // the list. For the other types the touch is left unconsumed and the list handles it.
            headerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (finalGraphicalViewSpeed1 != null) {
                        finalGraphicalViewSpeed1.onTouchEvent(event);
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        } else {
            // Without a chart, a padding header is used instead, and no scroll listener is
            // installed.
            headerView = (ViewGroup) getLayoutInflater().inflate(R.layout.list_item_padding_header, getListView(), false);
        }
        // The guard prevents a second header on a list that already has one. The header carries no
        // data and is not selectable. It is added before setListAdapter because older Android
        // versions accept ListView header views only before an adapter is set.
        if (getListView().getHeaderViewsCount() == 0 && headerView != null) {
            getListView().addHeaderView(headerView, null, false);
        }

        // Transparent list selector
        getListView().setSelector(android.R.color.transparent);

        // Set list view adapter
        setListAdapter(mDetailAdapter);
    }



    // ------------------------------------------------ View Interaction ------------------------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        // The info icon explains the current type. With mReplaceDialogsWithCallback set, it sends
        // the Types value plus the resolved header and body strings to the host; otherwise it
        // opens the built-in dialog with the same two string resources.
        if (v.getId() == R.id.imageViewInfo) {
            switch (mType) {
                case TYPE_TECHNOLOGY_SHARE:
                    // The dialog path ignores the callback and the callback path ignores the
                    // dialog. With the flag set and no callback attached, the click is dropped.
                    if (mReplaceDialogsWithCallback) {
                        if (mOnInfoIconClickedCallback!=null) {
                            mOnInfoIconClickedCallback.onInfoIconClicked(Types.RATSHARE, getString(R.string.tile_radio_header), getString(R.string.tile_radio));
                        }
                    } else {
                        showExplanationDialog(R.string.tile_radio_header, R.string.tile_radio);
                    }
                    break;
                case TYPE_DROPPED_CALLS:
                    if (mReplaceDialogsWithCallback) {
                        if (mOnInfoIconClickedCallback!=null) {
                            mOnInfoIconClickedCallback.onInfoIconClicked(Types.DROPPEDCALLS, getString(R.string.tile_drop_header), getString(R.string.tile_drop));
                        }
                    } else {
                        showExplanationDialog(R.string.tile_drop_header, R.string.tile_drop);
                    }
                    break;
                case TYPE_DATA_SPEED:
                    if (mReplaceDialogsWithCallback) {
                        if (mOnInfoIconClickedCallback!=null) {
                            mOnInfoIconClickedCallback.onInfoIconClicked(Types.DATASPEED, getString(R.string.tile_data_header), getString(R.string.tile_data));
                        }
                    } else {
                        showExplanationDialog(R.string.tile_data_header, R.string.tile_data);
                    }
                    break;
                case TYPE_NETWORK_AVAILABILITY:
                    if (mReplaceDialogsWithCallback) {
                        if (mOnInfoIconClickedCallback!=null) {
                            mOnInfoIconClickedCallback.onInfoIconClicked(Types.DATAAVAILABILITY, getString(R.string.tile_availability_header), getString(R.string.tile_availability));
                        }
                    } else {
                        showExplanationDialog(R.string.tile_availability_header, R.string.tile_availability);
                    }
                    break;
                case TYPE_SIGNAL_STRENGTHS:
                    if (mReplaceDialogsWithCallback) {
                        if (mOnInfoIconClickedCallback!=null) {
                            mOnInfoIconClickedCallback.onInfoIconClicked(Types.SIGNALSTRENGTHSHARE, getString(R.string.tile_signal_strengths_header), getString(R.string.tile_signals));
                        }
                    } else {
                        showExplanationDialog(R.string.tile_signal_strengths_header, R.string.tile_signals);
                    }
                    break;


            }
        } else if (v.getId() == R.id.map_view_btn) {
            // The map button exists only for the types that made it visible in onCreateView.
            goToMapFragment();
        }
    }

    /**
     * Opens the map view for the same type, style, day count and dialog flag, passed under the
     * same argument keys that this fragment reads.
     */
    private void goToMapFragment() {
        PerformanceMapFragment mapFragment = new PerformanceMapFragment(false);
        Bundle args = new Bundle();
        args.putInt(TYPE, mType);
        args.putParcelable(STYLE, mStyleData);
        args.putInt(DAYS, mDays);
        args.putBoolean(DIALOGCALLBACKS, mReplaceDialogsWithCallback);
        mapFragment.setArguments(args);

        // Transitions are set on both fragments before the transaction is committed so the
        // fragment manager can apply them to this swap.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        // This fragment fades out on exit and, when it returns from the back stack, fades back in
        // after a delay of 300 ms. The map fragment slides in from the top.
        Transition exitTransition = TransitionInflater.from(getContext()).inflateTransition(android.R.transition.fade);
        Transition reenterTransition = TransitionInflater.from(getContext()).inflateTransition(android.R.transition.fade).setStartDelay(300);
        Transition enterTransition = TransitionInflater.from(getContext()).inflateTransition(android.R.transition.slide_top);
        setExitTransition(exitTransition);
        setReenterTransition(reenterTransition);
        mapFragment.setEnterTransition(enterTransition);

        // Replaces whatever fragment occupies the container holding this fragment's view, found
        // through the parent's id. This needs mMainView to be attached to a parent with an id.
        transaction.replace(((View) mMainView.getParent()).getId(), mapFragment);
        // With the back stack entry, Back returns here, and this fragment's view is rebuilt
        // through onCreateView and onViewCreated.
        transaction.addToBackStack(null);

        // Commit the transaction
        transaction.commit();
    }

    /**
     * title and message are string resource ids, resolved by TextView.setText(int).
     */
    private void showExplanationDialog(int title, int message) {
        final Dialog dialog = new Dialog(getActivity());
        // The title bar is removed because the custom layout provides its own title view.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_custom_message_single);
        ((TextView) dialog.findViewById(R.id.textViewTitle)).setText(title);
        ((TextView) dialog.findViewById(R.id.textViewContent)).setText(message);
        // The OK button cancels the dialog, which also dismisses it.
        dialog.findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    // ------------------------------------------------ Other methods ------------------------------------------------------------------------------------

    protected void setTransitionNameSuffix(String nameSuffix) {
        // Read only in onCreateView, so it has to be set before the fragment's view is created for
        // the names to take the suffix.
        mTransitionNameSuffix = nameSuffix;
    }


    // _______________________________________________ AChartEngine Chart Creation _______________________________________________

    private GraphicalView calculateChartViewCTSuccess(CTSuccessAgg[] ctSuccessAggs) {
        // Builds a side-by-side bar chart of each day's success rate in percent, computed as the
        // success count over the attempt count, with one series for mobile and one for WiFi.
        if (ctSuccessAggs == null) {
            return null;
        }

        // Margins are given in pixels through convertDpToPx so they scale with the screen.
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        renderer.setMargins(new int[] {convertDpToPx(12), convertDpToPx(16), convertDpToPx(16), convertDpToPx(16)});
        // The alpha is 0, so the margins are fully transparent and the card background shows
        // through.
        renderer.setMarginsColor(Color.argb(0x00, 0x99, 0x99, 0x00));

        renderer.setBackgroundColor(Color.TRANSPARENT);
        // Panning and zooming are off on both axes, so this chart is static; only the data speed
        // chart reacts to the touches the header forwards.
        renderer.setPanEnabled(false, false);
        renderer.setZoomEnabled(false, false);
        renderer.setYAxisMin(0);

        // Grid lines are black at an alpha of 119 out of 255.
        renderer.setGridColor(Color.argb(119, 0, 0, 0));
        renderer.setShowGridX(true);
        renderer.setShowGridY(true);

        // text size and alignment
        renderer.setLegendTextSize(convertDpToPx(14));
        renderer.setFitLegend(true);
        // setXLabels(0) turns off the numeric X labels, so only the date text labels added in the
        // loop appear. The Y axis gets about five labels.
        renderer.setXLabels(0);
        renderer.setYLabels(5);
        renderer.setLabelsTextSize(convertDpToPx(10));

        // the series of data to be displayed
        XYSeries seriesMobile = new XYSeries(getString(R.string.technology_mobile));
        XYSeries seriesWifi = new XYSeries(getString(R.string.technology_wifi));

        for (int i = 0; i < ctSuccessAggs.length; i ++) {
            // Rows are newest first, so indices are reversed to put the newest day on the right.
            // With 7 rows, i=0 lands at x=6 and i=6 at x=0.
            int xPosition = ctSuccessAggs.length - 1 - i;
            // For example, 45 successes out of 50 attempts gives 90. An attempt count of 0 yields
            // 0 instead of dividing by zero.
            double mobileShare =  ctSuccessAggs[i].mobileCount > 0 ? ((double) ctSuccessAggs[i].mobileSuccess / (double) ctSuccessAggs[i].mobileCount) * 100 : 0;
            double wifiShare =  ctSuccessAggs[i].wifiCount > 0 ? ((double) ctSuccessAggs[i].wifiSuccess / (double) ctSuccessAggs[i].wifiCount) * 100 : 0;

            seriesMobile.add(xPosition, mobileShare);
            seriesWifi.add(xPosition, wifiShare);

            // The Date constructor takes the year minus 1900 and a zero-based month, hence the
            // offsets applied to the stored 1-based month.
            Date dateItem = new Date(ctSuccessAggs[i].year - 1900, ctSuccessAggs[i].month - 1, ctSuccessAggs[i].day);
            // The label shows day and month in numeric form without the year, in the device's
            // locale format.
            String xText = DateUtils.formatDateTime(getContext(), dateItem.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_NUMERIC_DATE);
            renderer.addXTextLabel(xPosition, xText);
        }

        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        dataset.addSeries(seriesMobile);
        dataset.addSeries(seriesWifi);


        // Series colors
        XYSeriesRenderer rendererMobileCount = new XYSeriesRenderer();
        // Series renderers pair with dataset series by the order they are added, so these
        // renderers must be added in the same order as the addSeries calls above.
        rendererMobileCount.setColor(mStyleData.colorBarChartDataAvailabilityMobile);

        XYSeriesRenderer rendererWifiCount = new XYSeriesRenderer();
        rendererWifiCount.setColor(mStyleData.colorBarChartDataAvailabilityWifi);

        renderer.addSeriesRenderer(rendererMobileCount);
        renderer.addSeriesRenderer(rendererWifiCount);

        // The X range runs from -0.5 to mDays - 0.5, giving mDays slots of width 1 centred on
        // whole positions; for example, mDays 7 gives -0.5 to 6.5 for positions 0 to 6. The Y axis
        // is fixed at 0 to 100 percent.
        renderer.setBarWidth(convertDpToPx(15));
        renderer.setXAxisMin(-0.5);
        renderer.setXAxisMax(mDays - 0.5);
        renderer.setYAxisMax(100);

        // Y labels are right-aligned with 2 dp padding in all three bar charts and the
        // dropped-call chart.
        renderer.setYLabelsAlign(Paint.Align.RIGHT);
        renderer.setYLabelsPadding(convertDpToPx(2));

        // The custom date labels draw no vertical grid lines of their own here.
        renderer.setShowCustomTextGridX(false);

        // BarChart.Type.DEFAULT places the two series next to each other in each slot.
        GraphicalView graphicalView =  ChartFactory.getBarChartView(getActivity(), dataset, renderer, BarChart.Type.DEFAULT);
        graphicalView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return graphicalView;
    }

    /**
     * Builds a stacked bar chart of each day's share of samples per signal level, from bad to
     * excellent.
     */
    private GraphicalView calculateChartViewSignalStrengthShare(MpaSignalStrengthAgg[] signalStrengthAggs) {
        if (signalStrengthAggs == null) {
            return null;
        }

        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        renderer.setMargins(new int[] {convertDpToPx(12), convertDpToPx(16), convertDpToPx(16), convertDpToPx(16)});
        renderer.setMarginsColor(Color.argb(0x00, 0x99, 0x99, 0x00));

        renderer.setBackgroundColor(Color.TRANSPARENT);
        renderer.setPanEnabled(false, false);
        renderer.setZoomEnabled(false, false);
        renderer.setYAxisMin(0);

        renderer.setGridColor(Color.argb(119, 0, 0, 0));
        renderer.setShowGridX(true);
        renderer.setShowGridY(true);

        // text size and alignment
        renderer.setLegendTextSize(convertDpToPx(14));
        renderer.setFitLegend(true);
        renderer.setXLabels(0);
        renderer.setYLabels(5);
        renderer.setLabelsTextSize(convertDpToPx(10));

        // the series of data to be displayed
        XYSeries seriesBad = new XYSeries(getString(R.string.signal_level_bad));
        XYSeries seriesPoor = new XYSeries(getString(R.string.signal_level_poor));
        XYSeries seriesFair = new XYSeries(getString(R.string.signal_level_fair));
        XYSeries seriesGood = new XYSeries(getString(R.string.signal_level_good));
        XYSeries seriesExcellent = new XYSeries(getString(R.string.signal_level_excellent));

        // Per-day arrays, indexed like signalStrengthAggs. Days without known samples keep their
        // default shares of 0.
        double[] shareBad = new double[signalStrengthAggs.length];
        double[] shareExcellent = new double[signalStrengthAggs.length];
        double[] shareFair = new double[signalStrengthAggs.length];
        double[] shareGood = new double[signalStrengthAggs.length];
        double[] sharePoor = new double[signalStrengthAggs.length];

        // The arrays start at zero, so the += below amounts to a plain assignment of the mobile
        // counts.
        long[] samplesCountTotal = new long[signalStrengthAggs.length];
        long[] samplesCountBad = new long[signalStrengthAggs.length];
        long[] samplesCountExcellent = new long[signalStrengthAggs.length];
        long[] samplesCountFair = new long[signalStrengthAggs.length];
        long[] samplesCountGood = new long[signalStrengthAggs.length];
        long[] samplesCountPoor = new long[signalStrengthAggs.length];


        // Check if there is enough data first
        boolean therePossiblyIsData = false;
        for (int i = 0; i < signalStrengthAggs.length; i++) {

            // Only signalStrengthShareMobile is read.
            samplesCountTotal[i] += signalStrengthAggs[i].signalStrengthShareMobile.getSamplesTotal();
            samplesCountBad[i] += signalStrengthAggs[i].signalStrengthShareMobile.getSamplesBad();
            samplesCountExcellent[i] += signalStrengthAggs[i].signalStrengthShareMobile.getSamplesExcellent();
            samplesCountFair[i] += signalStrengthAggs[i].signalStrengthShareMobile.getSamplesFair();
            samplesCountGood[i] += signalStrengthAggs[i].signalStrengthShareMobile.getSamplesGood();
            samplesCountPoor[i] += signalStrengthAggs[i].signalStrengthShareMobile.getSamplesPoor();

            // Unknown samples are removed from the total, so shares are taken over classified
            // samples only. For example, a total of 100 with 20 unknown and 40 good gives 40/80 =
            // 50%.
            samplesCountTotal[i] = samplesCountTotal[i] - signalStrengthAggs[i].signalStrengthShareMobile.getSamplesUnknown();

            // A day with no known samples keeps shares of 0, yet still gets a bar slot and a date
            // label in the second pass.
            if (samplesCountTotal[i] > 0) {
                shareBad[i] = ((double)samplesCountBad[i] / (double)samplesCountTotal[i]) * 100;
                shareExcellent[i] =((double)samplesCountExcellent[i] / (double)samplesCountTotal[i]) * 100;
                shareFair[i] = ((double)samplesCountFair[i] / (double)samplesCountTotal[i]) * 100;
                shareGood[i] = ((double)samplesCountGood[i] / (double)samplesCountTotal[i]) * 100;
                sharePoor[i] = ((double)samplesCountPoor[i] / (double)samplesCountTotal[i]) * 100;

                therePossiblyIsData =true;
            }
        }

        // When no day had a known sample, null tells onViewCreated to use the padding header
        // instead of a chart.
        if (!therePossiblyIsData) {
            return null;
        }

        // The second pass fills the series and labels only after the data check, so an empty chart
        // is never built.
        for (int i = 0; i < signalStrengthAggs.length; i++) {
            // Same reversal as the other charts: the newest row is at the right edge.
            int xPosition = signalStrengthAggs.length - 1 - i;

            seriesBad.add(xPosition, shareBad[i]);
            seriesPoor.add(xPosition, sharePoor[i]);
            seriesFair.add(xPosition, shareFair[i]);
            seriesGood.add(xPosition, shareGood[i]);
            seriesExcellent.add(xPosition, shareExcellent[i]);

            Date dateItem = new Date(signalStrengthAggs[i].year - 1900, signalStrengthAggs[i].month - 1, signalStrengthAggs[i].day);
            String xText = DateUtils.formatDateTime(getContext(), dateItem.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_NUMERIC_DATE);
            renderer.addXTextLabel(xPosition, xText);

        }

        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        // The series order here sets the stacking order from bottom to top, and the renderers
        // below follow the same order.
        dataset.addSeries(seriesBad);
        dataset.addSeries(seriesPoor);
        dataset.addSeries(seriesFair);
        dataset.addSeries(seriesGood);
        dataset.addSeries(seriesExcellent);

        // Series colors
        XYSeriesRenderer rendererBad = new XYSeriesRenderer();
        rendererBad.setColor(mStyleData.colorBarChartSignalStrengthBad);

        XYSeriesRenderer rendererPoor = new XYSeriesRenderer();
        rendererPoor.setColor(mStyleData.colorBarChartSignalStrengthPoor);

        XYSeriesRenderer rendererFair = new XYSeriesRenderer();
        rendererFair.setColor(mStyleData.colorBarChartSignalStrengthFair);

        XYSeriesRenderer rendererGood = new XYSeriesRenderer();
        rendererGood.setColor(mStyleData.colorBarChartSignalStrengthGood);

        XYSeriesRenderer rendererExcellent = new XYSeriesRenderer();
        rendererExcellent.setColor(mStyleData.colorBarChartSignalStrengthExcellent);

        renderer.addSeriesRenderer(rendererBad);
        renderer.addSeriesRenderer(rendererPoor);
        renderer.addSeriesRenderer(rendererFair);
        renderer.addSeriesRenderer(rendererGood);
        renderer.addSeriesRenderer(rendererExcellent);

        // Bars are 30 dp wide, twice the width used by the side-by-side availability chart.
        renderer.setBarWidth(convertDpToPx(30));
        renderer.setXAxisMin(-0.5);
        renderer.setXAxisMax(mDays - 0.5);
        renderer.setYAxisMax(100);

        renderer.setYLabelsAlign(Paint.Align.RIGHT);
        renderer.setYLabelsPadding(convertDpToPx(2));

        renderer.setShowCustomTextGridX(false);

        // HEAPED draws each series on top of the previous one, so each day's shares add up to a
        // full bar of about 100.
        GraphicalView graphicalView =  ChartFactory.getBarChartView(getActivity(), dataset, renderer, BarChart.Type.HEAPED);
        graphicalView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return graphicalView;
    }

    /**
     * Builds a stacked bar chart of each day's share of samples per radio technology and WiFi.
     */
    private GraphicalView calculateChartViewRatShare(RatShareAgg[] ratShareAggs) {
        if (ratShareAggs == null) {
            return null;
        }

        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        renderer.setMargins(new int[] {convertDpToPx(12), convertDpToPx(16), convertDpToPx(16), convertDpToPx(16)});
        renderer.setMarginsColor(Color.argb(0x00, 0x99, 0x99, 0x00));

        renderer.setBackgroundColor(Color.TRANSPARENT);
        renderer.setPanEnabled(false, false);
        renderer.setZoomEnabled(false, false);
        renderer.setYAxisMin(0);

        renderer.setGridColor(Color.argb(119, 0, 0, 0));
        renderer.setShowGridX(true);
        renderer.setShowGridY(true);

        // text size and alignment
        renderer.setLegendTextSize(convertDpToPx(14));
        renderer.setFitLegend(true);
        renderer.setXLabels(0);
        renderer.setYLabels(5);
        renderer.setLabelsTextSize(convertDpToPx(10));

        // the series of data to be displayed
        XYSeries series2G = new XYSeries("2G");
        // The series names are fixed strings rather than string resources.
        XYSeries series3G = new XYSeries("3G");
        XYSeries series4G = new XYSeries("4G");
        XYSeries series5G = new XYSeries("5G");
        XYSeries seriesWifi = new XYSeries("WiFi");

        // Check if there is enough data first
        int samplesTotal = 0;
        // Days without samples are skipped entirely, with no point and no label, which leaves an
        // empty slot on the axis.
        for (int i = 0; i < ratShareAggs.length; i ++) {
            int xPosition = ratShareAggs.length - 1 - i;

            // Dividing the total by 100 turns each division below into a percentage. For example,
            // samples of 10, 0, 30, 0 and 60 give 100 / 100 = 1.0, so 4G is 30 / 1.0 = 30.
            double numberSamplesTotal = (ratShareAggs[i].samples2g + ratShareAggs[i].samples3g + ratShareAggs[i].samples4g + ratShareAggs[i].samples5g + ratShareAggs[i].samplesWifi) / 100.0F;

            // A day with no samples would otherwise divide by zero.
            if (numberSamplesTotal > 0) {
                series2G.add(xPosition, (ratShareAggs[i].samples2g/numberSamplesTotal));
                series3G.add(xPosition, (ratShareAggs[i].samples3g/numberSamplesTotal));
                series4G.add(xPosition, (ratShareAggs[i].samples4g/numberSamplesTotal));
                series5G.add(xPosition, (ratShareAggs[i].samples5g/numberSamplesTotal));
                seriesWifi.add(xPosition, (ratShareAggs[i].samplesWifi/numberSamplesTotal));

                // Date labels are added only for days that got points.
                Date dateItem = new Date(ratShareAggs[i].year - 1900, ratShareAggs[i].month - 1, ratShareAggs[i].day);
                String xText = DateUtils.formatDateTime(getContext(), dateItem.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_NUMERIC_DATE);
                renderer.addXTextLabel(xPosition, xText);

                samplesTotal ++;
            }
        }

        // samplesTotal counts days with data, not samples. Fewer than two such days returns null,
        // and the padding header is shown.
        if (samplesTotal<2) {
            return null;
        }

        // The order of series and renderers sets the stacking order, 2G at the bottom and WiFi on
        // top.
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        dataset.addSeries(series2G);
        dataset.addSeries(series3G);
        dataset.addSeries(series4G);
        dataset.addSeries(series5G);
        dataset.addSeries(seriesWifi);

        // Series colors
        XYSeriesRenderer renderer2G = new XYSeriesRenderer();
        renderer2G.setColor(mStyleData.colorBarChartTechnologyShare2G);

        XYSeriesRenderer renderer3G = new XYSeriesRenderer();
        renderer3G.setColor(mStyleData.colorBarChartTechnologyShare3G);

        XYSeriesRenderer renderer4G = new XYSeriesRenderer();
        renderer4G.setColor(mStyleData.colorBarChartTechnologyShare4G);

        XYSeriesRenderer renderer5G = new XYSeriesRenderer();
        renderer5G.setColor(mStyleData.colorBarChartTechnologyShare5G);

        XYSeriesRenderer rendererWifi = new XYSeriesRenderer();
        rendererWifi.setColor(mStyleData.colorBarChartTechnologyShareWifi);

        renderer.addSeriesRenderer(renderer2G);
        renderer.addSeriesRenderer(renderer3G);
        renderer.addSeriesRenderer(renderer4G);
        renderer.addSeriesRenderer(renderer5G);
        renderer.addSeriesRenderer(rendererWifi);

        // Bar width and axes match the signal strength chart, with mDays slots and a 0 to 100 Y
        // range.
        renderer.setBarWidth(convertDpToPx(30));
        renderer.setXAxisMin(-0.5);
        renderer.setXAxisMax(mDays - 0.5);
        renderer.setYAxisMax(100);

        renderer.setYLabelsAlign(Paint.Align.RIGHT);
        renderer.setYLabelsPadding(convertDpToPx(2));

        renderer.setShowCustomTextGridX(false);

        // HEAPED stacks the five shares, so each day with data fills a bar of about 100.
        GraphicalView graphicalView =  ChartFactory.getBarChartView(getActivity(), dataset, renderer, BarChart.Type.HEAPED);
        graphicalView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return graphicalView;
    }

    /**
     * Builds a line chart of the maximum data speed per quarter-hour for each technology. It can
     * be panned and zoomed along the X axis only, and its X labels are rebuilt after each zoom or
     * pan.
     */
    private GraphicalView calculateChartViewDataSpeed(TTRDataSpeedAgg[] ttrDataSpeedAggs) {
        if (ttrDataSpeedAggs == null) {
            return null;
        }

        // ---------------------------- Create renderer -------------------------------
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        // Margins and transparent background are the same as in the other charts.
        renderer.setMargins(new int[] {convertDpToPx(12), convertDpToPx(16), convertDpToPx(16), convertDpToPx(16)});
        renderer.setMarginsColor(Color.argb(0x00, 0x99, 0x99, 0x00));

        renderer.setBackgroundColor(Color.TRANSPARENT);
        // Panning is horizontal only.
        renderer.setPanEnabled(true, false);
        // Pan limits are {minX, maxX, minY, maxY}, so the view cannot move past the first or last
        // quarter.
        renderer.setPanLimits(new double[] {0, ttrDataSpeedAggs.length - 1, 0, Double.MAX_VALUE});
        renderer.setZoomEnabled(true, false);
        // Zoom is likewise bounded to the data's X range, and the X zoom-in limit is set to 6.
        renderer.setZoomLimits(new double[] {0, ttrDataSpeedAggs.length - 1, 0, 0});
        renderer.setZoomInLimitX(6);

        // X starts at 0 and setXAxisMax below sets the end to the last index, so all quarters are
        // visible at first.
        renderer.setYAxisMin(0);
        renderer.setXAxisMin(0);

        renderer.setGridColor(Color.argb(119, 0, 0, 0));
        renderer.setShowGridX(true);
        renderer.setShowGridY(true);

        // text size and alignment
        renderer.setLegendTextSize(convertDpToPx(14));
        renderer.setFitLegend(true);
        renderer.setXLabels(0);
        renderer.setYLabels(5);
        renderer.setLabelsTextSize(convertDpToPx(10));

        // ---------------------------- Create series -------------------------------
        XYSeries series2G = new XYSeries("2G");
        // One line per technology, with the same fixed names as the technology share chart.
        XYSeries series3G = new XYSeries("3G");
        XYSeries series4G = new XYSeries("4G");
        XYSeries series5G = new XYSeries("5G");
        XYSeries seriesWifi = new XYSeries("WiFi");

        for (int i = 0; i < ttrDataSpeedAggs.length; i ++) {
            // Newest quarter at the right; for 96 rows, i=0 is at x=95.
            int xPosition = ttrDataSpeedAggs.length - 1 - i;

            // Plotted in Mbit/s with the fraction kept, so 1999 kbit/s becomes 1.999.
            series2G.add(xPosition, (ttrDataSpeedAggs[i].maxDataSpeed2G/1000d));
            series3G.add(xPosition, (ttrDataSpeedAggs[i].maxDataSpeed3G/1000d));
            series4G.add(xPosition, (ttrDataSpeedAggs[i].maxDataSpeed4G/1000d));
            series5G.add(xPosition, (ttrDataSpeedAggs[i].maxDataSpeed5G/1000d));
            seriesWifi.add(xPosition, (ttrDataSpeedAggs[i].maxDataSpeedWifi/1000d));

            // X-axis label with date/time
            // Check if day already exists
            Date dateItem = new Date(ttrDataSpeedAggs[i].year - 1900, ttrDataSpeedAggs[i].month - 1, ttrDataSpeedAggs[i].day);
            // A date label goes only on a row whose next, older row falls on a different day,
            // which is the earliest quarter of each day. For example, with i=4, 5 and 6 on one day
            // and i=7 on the day before, only i=6 is labelled. The last row compares against null
            // and is always labelled.
            Date dateItemNext = (i + 1) < ttrDataSpeedAggs.length ? new Date(ttrDataSpeedAggs[i + 1].year - 1900, ttrDataSpeedAggs[i + 1].month - 1, ttrDataSpeedAggs[i + 1].day) : null;
            if (!dateItem.equals(dateItemNext)) {
                String xText = DateUtils.formatDateTime(getContext(), dateItem.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_NUMERIC_DATE);
                renderer.addXTextLabel(xPosition, xText);
            }
        }

        // The renderer order below must match this series order.
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        dataset.addSeries(series2G);
        dataset.addSeries(series3G);
        dataset.addSeries(series4G);
        dataset.addSeries(series5G);
        dataset.addSeries(seriesWifi);

        // Series colors, line width and point style
        XYSeriesRenderer renderer2G = new XYSeriesRenderer();
        // Each line is 2 dp wide with circle markers. Only the color differs between technologies.
        renderer2G.setLineWidth(convertDpToPx(2));
        renderer2G.setColor(mStyleData.colorBarChartDataSpeed2G);
        renderer2G.setPointStyle(PointStyle.CIRCLE);
        renderer2G.setPointStrokeWidth(convertDpToPx(2));

        XYSeriesRenderer renderer3G = new XYSeriesRenderer();
        renderer3G.setLineWidth(convertDpToPx(2));
        renderer3G.setColor(mStyleData.colorBarChartDataSpeed3G);
        renderer3G.setPointStyle(PointStyle.CIRCLE);
        renderer3G.setPointStrokeWidth(convertDpToPx(2));

        XYSeriesRenderer renderer4G = new XYSeriesRenderer();
        renderer4G.setLineWidth(convertDpToPx(2));
        renderer4G.setColor(mStyleData.colorBarChartDataSpeed4G);
        renderer4G.setPointStyle(PointStyle.CIRCLE);
        renderer4G.setPointStrokeWidth(convertDpToPx(2));

        XYSeriesRenderer renderer5G = new XYSeriesRenderer();
        renderer5G.setLineWidth(convertDpToPx(2));
        renderer5G.setColor(mStyleData.colorBarChartDataSpeed5G);
        renderer5G.setPointStyle(PointStyle.CIRCLE);
        renderer5G.setPointStrokeWidth(convertDpToPx(2));

        XYSeriesRenderer rendererWifi = new XYSeriesRenderer();
        rendererWifi.setLineWidth(convertDpToPx(2));
        rendererWifi.setColor(mStyleData.colorBarChartDataSpeedWifi);
        rendererWifi.setPointStyle(PointStyle.CIRCLE);
        rendererWifi.setPointStrokeWidth(convertDpToPx(2));

        renderer.addSeriesRenderer(renderer2G);
        renderer.addSeriesRenderer(renderer3G);
        renderer.addSeriesRenderer(renderer4G);
        renderer.addSeriesRenderer(renderer5G);
        renderer.addSeriesRenderer(rendererWifi);

        // The initial X range covers every quarter, from index 0 to length - 1.
        renderer.setXAxisMax(ttrDataSpeedAggs.length - 1);

        // Unlike the other charts, Y labels are left-aligned with a padding of -2 dp.
        renderer.setYLabelsAlign(Paint.Align.LEFT);
        renderer.setYLabelsPadding(convertDpToPx(-2));

        // Here the custom date labels also draw vertical grid lines, marking where each day
        // begins.
        renderer.setShowCustomTextGridX(true);

        // getLineChartView draws the series as connected points rather than bars.
        GraphicalView graphicalView =  ChartFactory.getLineChartView(getActivity(), dataset, renderer);
        graphicalView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // After a zoom, the day-only labels are replaced with about five date-and-time labels at
        // whole indices inside the visible range. renderer and ttrDataSpeedAggs are captured by
        // this listener.
        graphicalView.addZoomListener(new ZoomListener() {
            @Override
            public void zoomApplied(ZoomEvent e) {
                // The old labels are cleared first so labels from the previous range don't pile
                // up.
                renderer.clearXTextLabels();

                // MathHelper.getLabels returns evenly spaced values between the rounded-up minimum
                // and the maximum. intValue truncates each one to an index.
                List<Double> xLabels = MathHelper.getLabels((int) Math.ceil(renderer.getXAxisMin()), (int) renderer.getXAxisMax(), 5);
                for (Double x : xLabels) {
                    int index = x.intValue();
                    Calendar calendarItem = Calendar.getInstance();
                    // An X position maps back to array row length - 1 - index, which undoes the
                    // reversal made when plotting.
                    calendarItem.set(Calendar.YEAR, ttrDataSpeedAggs[ttrDataSpeedAggs.length - 1 - index].year);
                    calendarItem.set(Calendar.MONTH, ttrDataSpeedAggs[ttrDataSpeedAggs.length - 1 - index].month - 1);
                    calendarItem.set(Calendar.DATE, ttrDataSpeedAggs[ttrDataSpeedAggs.length - 1 - index].day);
                    calendarItem.set(Calendar.HOUR_OF_DAY, ttrDataSpeedAggs[ttrDataSpeedAggs.length - 1 - index].hour);
                    // Quarter numbers start at 1, so quarter 1 maps to minute 0 and quarter 3 to
                    // minute 30. With hour 14, that gives 14:30.
                    calendarItem.set(Calendar.MINUTE, (ttrDataSpeedAggs[ttrDataSpeedAggs.length - 1 - index].quarter - 1) * 15);
                    calendarItem.set(Calendar.SECOND, 0);
                    Date itemDate = calendarItem.getTime();

                    String xTextDate = DateUtils.formatDateTime(getContext(), itemDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_NUMERIC_DATE);
                    String xTextTime = DateUtils.formatDateTime(getContext(), itemDate.getTime(),DateUtils.FORMAT_SHOW_TIME);
                    renderer.addXTextLabel(index, xTextDate + "\n" + xTextTime);
                    // Keeps the numeric X labels switched off, so only these text labels are
                    // drawn.
                    renderer.setXLabels(0);
                }
            }

            // A zoom reset leaves whatever labels were last set.
            @Override
            public void zoomReset() {

            }
        },true,true);

        // Panning shifts the visible range, so the same date-and-time labels are rebuilt for the
        // new range.
        graphicalView.addPanListener(new PanListener() {
            @Override
            public void panApplied() {
                // Same label logic as zoomApplied, so a change to one listener also needs to be
                // made in the other.
                renderer.clearXTextLabels();

                List<Double> xLabels = MathHelper.getLabels((int) Math.ceil(renderer.getXAxisMin()), (int) renderer.getXAxisMax(), 5);
                for (Double x : xLabels) {
                    int index = x.intValue();
                    Calendar calendarItem = Calendar.getInstance();
                    calendarItem.set(Calendar.YEAR, ttrDataSpeedAggs[ttrDataSpeedAggs.length - 1 - index].year);
                    calendarItem.set(Calendar.MONTH, ttrDataSpeedAggs[ttrDataSpeedAggs.length - 1 - index].month - 1);
                    calendarItem.set(Calendar.DATE, ttrDataSpeedAggs[ttrDataSpeedAggs.length - 1 - index].day);
                    calendarItem.set(Calendar.HOUR_OF_DAY, ttrDataSpeedAggs[ttrDataSpeedAggs.length - 1 - index].hour);
                    calendarItem.set(Calendar.MINUTE, (ttrDataSpeedAggs[ttrDataSpeedAggs.length - 1 - index].quarter - 1) * 15);
                    calendarItem.set(Calendar.SECOND, 0);
                    Date itemDate = calendarItem.getTime();

                    String xTextDate = DateUtils.formatDateTime(getContext(), itemDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_NUMERIC_DATE);
                    String xTextTime = DateUtils.formatDateTime(getContext(), itemDate.getTime(),DateUtils.FORMAT_SHOW_TIME);
                    renderer.addXTextLabel(index, xTextDate + "\n" + xTextTime);
                    renderer.setXLabels(0);
                }
            }
        });

        return graphicalView;
    }

    /**
     * Builds a line chart of each day's dropped-call percentage across 2G to 5G, filled below the
     * line.
     */
    private GraphicalView calculateChartViewVcDrop(VcDropAgg[] vcDropAggs) {
        if (vcDropAggs == null) {
            return null;
        }

        // ---------------------------- Create renderer -------------------------------
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        renderer.setMargins(new int[] {convertDpToPx(12), convertDpToPx(16), convertDpToPx(16), convertDpToPx(16)});
        renderer.setMarginsColor(Color.argb(0x00, 0x99, 0x99, 0x00));

        renderer.setBackgroundColor(Color.TRANSPARENT);
        renderer.setPanEnabled(false, false);
        renderer.setZoomEnabled(false, false);
        renderer.setYAxisMin(0);
        // Panning and zooming are off, and X starts at 0.
        renderer.setXAxisMin(0);

        renderer.setGridColor(Color.argb(119, 0, 0, 0));
        renderer.setShowGridX(true);
        renderer.setShowGridY(true);

        // text size and alignment
        renderer.setLegendTextSize(convertDpToPx(14));
        renderer.setFitLegend(true);
        renderer.setXLabels(0);
        renderer.setYLabels(5);
        renderer.setLabelsTextSize(convertDpToPx(10));

        // ---------------------------- Create series -------------------------------
        XYSeries seriesDrop = new XYSeries("");

        // The newest day goes to the right, as in the other charts.
        for (int i = 0; i < vcDropAggs.length; i ++) {
            int xPosition = vcDropAggs.length - 1 - i;
            // Calls and drops are summed over all four technologies before dividing.
            double totalCalls = vcDropAggs[i].voiceCalls2g + vcDropAggs[i].voiceCalls3g + vcDropAggs[i].voiceCalls4g + vcDropAggs[i].voiceCalls5g;
            double dropCalls = vcDropAggs[i].drops2g + vcDropAggs[i].drops3g + vcDropAggs[i].drops4g + vcDropAggs[i].drops5g;
            // For example, 3 drops out of 60 calls gives 5. A day with no calls plots 0.
            double dropShare = totalCalls > 0 ? (dropCalls / totalCalls) * 100 : 0;
            seriesDrop.add(xPosition, dropShare);

            // A label goes on every row, so each day has its own X label.
            Date dateItem = new Date(vcDropAggs[i].year - 1900, vcDropAggs[i].month - 1, vcDropAggs[i].day);
            String xText = DateUtils.formatDateTime(getContext(), dateItem.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_NUMERIC_DATE);
            renderer.addXTextLabel(xPosition, xText);
        }

        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        // Only one unnamed series, so the legend is hidden further down.
        dataset.addSeries(seriesDrop);

        // Series color, line width and point style
        XYSeriesRenderer rendererDrop = new XYSeriesRenderer();
        // Drawn like the data speed lines: 2 dp wide with circle markers.
        rendererDrop.setLineWidth(convertDpToPx(2));
        rendererDrop.setColor(mStyleData.colorBarChartDroppedCalls);
        rendererDrop.setPointStyle(PointStyle.CIRCLE);
        rendererDrop.setPointStrokeWidth(convertDpToPx(2));

        // Add color fill
        XYSeriesRenderer.FillOutsideLine fillOutsideLine = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);
        // The fill is grey with an alpha of 102 out of 255.
        fillOutsideLine.setColor(Color.argb(102,102,102,102));
        rendererDrop.addFillOutsideLine(fillOutsideLine);

        // A single renderer pairs with the single series.
        renderer.addSeriesRenderer(rendererDrop);

        // The X axis spans 0 to mDays - 1, so it covers mDays whole positions whatever the row
        // count.
        renderer.setXAxisMax(mDays - 1);

        renderer.setYLabelsAlign(Paint.Align.RIGHT);
        renderer.setYLabelsPadding(convertDpToPx(2));

        renderer.setShowCustomTextGridX(true);
        // With one unnamed series, a legend would carry no information.
        renderer.setShowLegend(false);

        // A line chart with the fill added above.
        GraphicalView graphicalView =  ChartFactory.getLineChartView(getActivity(), dataset, renderer);
        graphicalView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return graphicalView;
    }


    /**
     * Uses scaledDensity, so the user's font-size setting also enlarges margins, widths and
     * paddings, not only text. For example, at a density of 2 and font scale 1.0, 16 dp gives 32
     * px; at font scale 1.3, the scale is 2.6 and 16 dp gives 41.6, which rounds to 42.
     */
    private int convertDpToPx(int dp){
        // Math.round returns the nearest whole pixel, with halves rounded up.
        return Math.round(dp* (getResources().getDisplayMetrics().scaledDensity));
    }

}
