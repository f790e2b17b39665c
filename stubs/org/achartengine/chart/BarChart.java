// Stand-in for the chart library AChartEngine (org.achartengine): only the bar chart types the app uses.
package org.achartengine.chart;

/**
 * Holds the bar chart types; the drawing itself is done by GraphicalView.
 */
public class BarChart {

    /** DEFAULT puts the series' bars side by side, HEAPED stacks them. */
    public enum Type {
        /**
         * AChartEngine also has STACKED, which this stub leaves out.
         */
        DEFAULT, HEAPED
    }
}
