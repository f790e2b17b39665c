// Stand-in for the chart library AChartEngine (org.achartengine): the settings of one chart and its series.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
    // Margins in pixels: top, left, bottom, right.
    private int[] mMargins = {0, 0, 0, 0};
    private int mMarginsColor = Color.TRANSPARENT;
    private int mBackgroundColor = Color.TRANSPARENT;
    private boolean mPanXEnabled;
    private boolean mPanYEnabled;
    // Limits are {xMin, xMax, yMin, yMax}; null means no limit.
    private double[] mPanLimits;
    private boolean mZoomXEnabled;
    private boolean mZoomYEnabled;
    private double[] mZoomLimits;
    private double mZoomInLimitX;
    private double mXAxisMin;
    private double mXAxisMax;
    private double mYAxisMin;
    // NaN means not set: the chart then takes the data's maximum.
    private double mYAxisMax = Double.NaN;
    private int mGridColor = Color.GRAY;
    private boolean mShowGridX;
    private boolean mShowGridY;
    private boolean mShowCustomTextGridX;
    private float mLegendTextSize = 12;
    private boolean mFitLegend;
    private boolean mShowLegend = true;
    private int mXLabels = 5;
    private int mYLabels = 5;
    private float mLabelsTextSize = 10;
    private Paint.Align mYLabelsAlign = Paint.Align.RIGHT;
    private float mYLabelsPadding;
    private float mBarWidth = 10;
    private final TreeMap<Double, String> mXTextLabels = new TreeMap<>();
    private final List<XYSeriesRenderer> mSeriesRenderers = new ArrayList<>();

    public void setMargins(int[] margins) {
        mMargins = margins;
    }

    public int[] getMargins() {
        return mMargins;
    }

    public void setMarginsColor(int color) {
        mMarginsColor = color;
    }

    public int getMarginsColor() {
        return mMarginsColor;
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setPanEnabled(boolean enabledX, boolean enabledY) {
        mPanXEnabled = enabledX;
        mPanYEnabled = enabledY;
    }

    public boolean isPanXEnabled() {
        return mPanXEnabled;
    }

    public void setPanLimits(double[] panLimits) {
        mPanLimits = panLimits;
    }

    public double[] getPanLimits() {
        return mPanLimits;
    }

    public void setZoomEnabled(boolean enabledX, boolean enabledY) {
        mZoomXEnabled = enabledX;
        mZoomYEnabled = enabledY;
    }

    public boolean isZoomXEnabled() {
        return mZoomXEnabled;
    }

    public void setZoomLimits(double[] zoomLimits) {
        mZoomLimits = zoomLimits;
    }

    public double[] getZoomLimits() {
        return mZoomLimits;
    }

    /** The narrowest x range that zooming in may reach. */
    public void setZoomInLimitX(double zoomInLimitX) {
        mZoomInLimitX = zoomInLimitX;
    }

    public double getZoomInLimitX() {
        return mZoomInLimitX;
    }

    public void setXAxisMin(double min) {
        mXAxisMin = min;
    }

    public double getXAxisMin() {
        return mXAxisMin;
    }

    public void setXAxisMax(double max) {
        mXAxisMax = max;
    }

    public double getXAxisMax() {
        return mXAxisMax;
    }

    public void setYAxisMin(double min) {
        mYAxisMin = min;
    }

    public double getYAxisMin() {
        return mYAxisMin;
    }

    public void setYAxisMax(double max) {
        mYAxisMax = max;
    }

    public double getYAxisMax() {
        return mYAxisMax;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public int getGridColor() {
        return mGridColor;
    }

    /** Grid lines along the x axis, one at each y label. */
    public void setShowGridX(boolean showGrid) {
        mShowGridX = showGrid;
    }

    public boolean isShowGridX() {
        return mShowGridX;
    }

    public void setShowGridY(boolean showGrid) {
        mShowGridY = showGrid;
    }

    /** Grid lines along the y axis, one at each x text label. */
    public void setShowCustomTextGridX(boolean showGrid) {
        mShowCustomTextGridX = showGrid;
    }

    public boolean isShowCustomTextGridX() {
        return mShowCustomTextGridX;
    }

    public void setLegendTextSize(float textSize) {
        mLegendTextSize = textSize;
    }

    public void setFitLegend(boolean fit) {
        mFitLegend = fit;
    }

    public void setShowLegend(boolean showLegend) {
        mShowLegend = showLegend;
    }

    public void setXLabels(int xLabels) {
        mXLabels = xLabels;
    }

    public void setYLabels(int yLabels) {
        mYLabels = yLabels;
    }

    public int getYLabels() {
        return mYLabels;
    }

    public void setLabelsTextSize(float textSize) {
        mLabelsTextSize = textSize;
    }

    public float getLabelsTextSize() {
        return mLabelsTextSize;
    }

    public void setYLabelsAlign(Paint.Align align) {
        mYLabelsAlign = align;
    }

    public Paint.Align getYLabelsAlign() {
        return mYLabelsAlign;
    }

    /** The gap between the plot's left edge and the y labels; a negative one moves them into the plot. */
    public void setYLabelsPadding(float padding) {
        mYLabelsPadding = padding;
    }

    public float getYLabelsPadding() {
        return mYLabelsPadding;
    }

    public void setBarWidth(float barWidth) {
        mBarWidth = barWidth;
    }

    public float getBarWidth() {
        return mBarWidth;
    }

    /** Puts a text label under the x axis at x; a "\n" in it starts a new line. */
    public void addXTextLabel(double x, String text) {
        mXTextLabels.put(x, text);
    }

    public void clearXTextLabels() {
        mXTextLabels.clear();
    }

    /** The x values that carry a text label, ascending. */
    public Double[] getXTextLabelLocations() {
        return mXTextLabels.keySet().toArray(new Double[0]);
    }

    public String getXTextLabel(Double x) {
        return mXTextLabels.get(x);
    }

    /** Series renderers match the dataset's series by position. */
    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        mSeriesRenderers.add(renderer);
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return mSeriesRenderers.get(index);
    }
}
