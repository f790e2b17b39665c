// Stand-in for the chart library AChartEngine (org.achartengine): the view that draws a chart and
// lets the user drag and pinch its x range.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GraphicalView extends View {
    private final XYMultipleSeriesDataset mDataset;
    private final XYMultipleSeriesRenderer mRenderer;
    // null for a line chart
    private final BarChart.Type mBarType;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<PanListener> mPanListeners = new ArrayList<>();
    private final List<ZoomListener> mZoomListeners = new ArrayList<>();
    private float mLastX;
    private float mLastDistance;

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, BarChart.Type barType) {
        super(context);
        mDataset = dataset;
        mRenderer = renderer;
        mBarType = barType;
    }

    public void addPanListener(PanListener listener) {
        mPanListeners.add(listener);
    }

    /** The two switches are taken as given; every pinch step is reported to the listener. */
    public void addZoomListener(ZoomListener listener, boolean onButtons, boolean onPinch) {
        // AChartEngine adds the listener to the zoom buttons only when onButtons is true and to
        // pinch handling only when onPinch is true. This stub ignores both flags, always adds the
        // listener and has no zoom buttons.
        mZoomListeners.add(listener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Unlike AChartEngine, this stub draws no legend, no chart or axis titles and no zoom
        // buttons, whatever the renderer asks for. It paints only the plot background, the y
        // labels, the x text labels, the grid lines and the series.
        int[] margins = mRenderer.getMargins();
        float left = margins[1];
        float top = margins[0];
        float right = getWidth() - margins[3];
        float bottom = getHeight() - margins[2];
        double xMin = mRenderer.getXAxisMin();
        double xMax = mRenderer.getXAxisMax();
        double yMin = mRenderer.getYAxisMin();
        double yMax = mRenderer.getYAxisMax();
        XYSeries[] series = mDataset.getSeries();
        if (Double.isNaN(yMax)) {
            yMax = 1;
            Map<Double, Double> sums = new HashMap<>();
            for (XYSeries s : series) {
                for (int i = 0; i < s.getItemCount(); i++) {
                    double y = s.getY(i);
                    if (mBarType == BarChart.Type.HEAPED) {
                        Double sum = sums.get(s.getX(i));
                        y += sum == null ? 0 : sum;
                        sums.put(s.getX(i), y);
                    }
                    yMax = Math.max(yMax, y);
                }
            }
        }
        float xScale = (float) ((right - left) / (xMax - xMin));
        float yScale = (float) ((bottom - top) / (yMax - yMin));

        canvas.drawColor(mRenderer.getMarginsColor());
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mRenderer.getBackgroundColor());
        canvas.drawRect(left, top, right, bottom, mPaint);

        // y labels, with a grid line along x at each
        mPaint.setTextSize(mRenderer.getLabelsTextSize());
        mPaint.setTextAlign(mRenderer.getYLabelsAlign());
        for (double y : MathHelper.getLabels(yMin, yMax, mRenderer.getYLabels())) {
            float py = (float) (bottom - (y - yMin) * yScale);
            if (mRenderer.isShowGridX()) {
                mPaint.setColor(mRenderer.getGridColor());
                canvas.drawLine(left, py, right, py, mPaint);
            }
            mPaint.setColor(0xff666666);
            canvas.drawText(y == Math.rint(y) ? String.valueOf((long) y) : String.valueOf(y), left - mRenderer.getYLabelsPadding(), py, mPaint);
        }

        // x text labels under the plot, with a grid line along y at each
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (Double x : mRenderer.getXTextLabelLocations()) {
            if (x < xMin || x > xMax) {
                continue;
            }
            float px = (float) (left + (x - xMin) * xScale);
            if (mRenderer.isShowCustomTextGridX()) {
                mPaint.setColor(mRenderer.getGridColor());
                canvas.drawLine(px, top, px, bottom, mPaint);
            }
            mPaint.setColor(0xff666666);
            String[] lines = mRenderer.getXTextLabel(x).split("\n");
            for (int l = 0; l < lines.length; l++) {
                canvas.drawText(lines[l], px, bottom + mRenderer.getLabelsTextSize() * (l + 1), mPaint);
            }
        }

        // the series, clipped to the plot
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        Map<Double, Double> heaps = new HashMap<>();
        float barWidth = mRenderer.getBarWidth();
        for (int s = 0; s < series.length; s++) {
            XYSeriesRenderer seriesRenderer = mRenderer.getSeriesRendererAt(s);
            mPaint.setColor(seriesRenderer.getColor());
            mPaint.setStrokeWidth(seriesRenderer.getLineWidth());
            float lastX = 0;
            float lastY = 0;
            for (int i = 0; i < series[s].getItemCount(); i++) {
                double x = series[s].getX(i);
                float px = (float) (left + (x - xMin) * xScale);
                float py = (float) (bottom - (series[s].getY(i) - yMin) * yScale);
                if (mBarType == null) {
                    if (i > 0) {
                        canvas.drawLine(lastX, lastY, px, py, mPaint);
                    }
                    if (seriesRenderer.getPointStyle() == PointStyle.CIRCLE) {
                        canvas.drawCircle(px, py, seriesRenderer.getPointStrokeWidth() * 1.5f, mPaint);
                    }
                    lastX = px;
                    lastY = py;
                } else if (mBarType == BarChart.Type.HEAPED) {
                    // Each bar starts where the series before it ended.
                    Double base = heaps.get(x);
                    float baseY = (float) (base == null ? bottom : bottom - (base - yMin) * yScale);
                    float topY = baseY - (float) (series[s].getY(i) * yScale);
                    canvas.drawRect(px - barWidth / 2, topY, px + barWidth / 2, baseY, mPaint);
                    heaps.put(x, (base == null ? yMin : base) + series[s].getY(i));
                } else {
                    // The series' bars stand side by side, centred on x together.
                    float barLeft = px - barWidth * series.length / 2 + barWidth * s;
                    canvas.drawRect(barLeft, py, barLeft + barWidth, bottom, mPaint);
                }
            }
        }
        canvas.restore();
    }

    /**
     * One finger dragged sideways pans the x range, two fingers pinching zoom it, each only where
     * the renderer allows it for x.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    mLastDistance = Math.abs(event.getX(0) - event.getX(1));
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Go on dragging with the finger that stays down.
                mLastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float distance = Math.abs(event.getX(0) - event.getX(1));
                    if (mRenderer.isZoomXEnabled() && mLastDistance >= 1 && distance >= 1) {
                        zoom(distance / mLastDistance);
                    }
                    mLastDistance = distance;
                } else {
                    if (mRenderer.isPanXEnabled()) {
                        pan(event.getX() - mLastX);
                    }
                    mLastX = event.getX();
                }
                break;
        }
        // This stub consumes every touch event, even when panning and zooming are off.
        // AChartEngine hands the event to View.onTouchEvent unless pan or zoom is enabled and its
        // touch handler took the event.
        return true;
    }

    private void pan(float dx) {
        int[] margins = mRenderer.getMargins();
        double min = mRenderer.getXAxisMin();
        double width = mRenderer.getXAxisMax() - min;
        // Dragging to the right brings earlier x values into view.
        min -= dx * width / (getWidth() - margins[1] - margins[3]);
        double[] limits = mRenderer.getPanLimits();
        if (limits != null) {
            min = Math.max(limits[0], Math.min(min, limits[1] - width));
        }
        setXRange(min, width);
        invalidate();
        for (PanListener listener : mPanListeners) {
            listener.panApplied();
        }
    }

    private void zoom(float factor) {
        double min = mRenderer.getXAxisMin();
        double max = mRenderer.getXAxisMax();
        double width = Math.max((max - min) / factor, mRenderer.getZoomInLimitX());
        double[] limits = mRenderer.getZoomLimits();
        if (limits != null) {
            width = Math.min(width, limits[1] - limits[0]);
        }
        double newMin = (min + max - width) / 2;
        if (limits != null) {
            newMin = Math.max(limits[0], Math.min(newMin, limits[1] - width));
        }
        setXRange(newMin, width);
        invalidate();
        for (ZoomListener listener : mZoomListeners) {
            listener.zoomApplied(new ZoomEvent(factor > 1, factor));
        }
    }

    private void setXRange(double min, double width) {
        mRenderer.setXAxisMin(min);
        mRenderer.setXAxisMax(min + width);
    }
}
