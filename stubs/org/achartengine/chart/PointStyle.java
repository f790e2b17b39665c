// Stand-in for the chart library AChartEngine (org.achartengine): the point style of a line series.
package org.achartengine.chart;

public enum PointStyle {
    /**
     * AChartEngine also has X, TRIANGLE, SQUARE, DIAMOND and POINT.
     */
    CIRCLE
}
