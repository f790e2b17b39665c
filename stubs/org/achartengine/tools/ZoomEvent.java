// Stand-in for the chart library AChartEngine (org.achartengine): one zoom step.
package org.achartengine.tools;

public class ZoomEvent {
    private final boolean mZoomIn;
    private final double mZoomRate;

    /**
     * @param zoomIn whether the x range got narrower
     * @param zoomRate the factor the x range was scaled down by (above 1 when zooming in)
     */
    public ZoomEvent(boolean zoomIn, double zoomRate) {
        mZoomIn = zoomIn;
        mZoomRate = zoomRate;
    }

    public boolean isZoomIn() {
        return mZoomIn;
    }

    public double getZoomRate() {
        return mZoomRate;
    }
}
