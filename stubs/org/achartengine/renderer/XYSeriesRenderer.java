// Stand-in for the chart library AChartEngine (org.achartengine): how one series is drawn.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

import java.util.ArrayList;
import java.util.List;

public class XYSeriesRenderer {
    private int mColor;
    private float mLineWidth = 1;
    private PointStyle mPointStyle;
    private float mPointStrokeWidth = 1;
    private final List<FillOutsideLine> mFillOutsideLines = new ArrayList<>();

    /** A fill of the area next to a line series, in its own colour. */
    public static class FillOutsideLine {
        public enum Type {
            BOUNDS_ALL
        }

        private final Type mType;
        private int mColor;

        public FillOutsideLine(Type type) {
            mType = type;
        }

        public void setColor(int color) {
            mColor = color;
        }
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    /** A null style (the default) draws no points. */
    public void setPointStyle(PointStyle pointStyle) {
        mPointStyle = pointStyle;
    }

    public PointStyle getPointStyle() {
        return mPointStyle;
    }

    public void setPointStrokeWidth(float pointStrokeWidth) {
        mPointStrokeWidth = pointStrokeWidth;
    }

    public float getPointStrokeWidth() {
        return mPointStrokeWidth;
    }

    public void addFillOutsideLine(FillOutsideLine fillOutsideLine) {
        mFillOutsideLines.add(fillOutsideLine);
    }
}
