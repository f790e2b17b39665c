// Stand-in for the chart library AChartEngine (org.achartengine): told when a drag moved the x range.
package org.achartengine.tools;

public interface PanListener {
    void panApplied();
}
