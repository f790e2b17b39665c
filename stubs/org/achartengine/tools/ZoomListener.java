// Stand-in for the chart library AChartEngine (org.achartengine): told when a pinch scaled the x range.
package org.achartengine.tools;

public interface ZoomListener {
    void zoomApplied(ZoomEvent e);

    void zoomReset();
}
