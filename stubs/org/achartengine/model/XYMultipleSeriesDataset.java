// Stand-in for the chart library AChartEngine (org.achartengine): the series shown in one chart.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
    private final List<XYSeries> mSeries = new ArrayList<>();

    public void addSeries(XYSeries series) {
        mSeries.add(series);
    }

    /** The series in the order they were added. */
    public XYSeries[] getSeries() {
        return mSeries.toArray(new XYSeries[0]);
    }
}
