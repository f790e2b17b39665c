// Stand-in for the chart library AChartEngine (org.achartengine): axis label values.
package org.achartengine.util;

import java.util.ArrayList;
import java.util.List;

public class MathHelper {

    /**
     * Returns the multiples of a round step (1, 2 or 5 times a power of ten) that lie within
     * [start, end], the step chosen so that there are about approxNumLabels of them.
     */
    public static List<Double> getLabels(double start, double end, int approxNumLabels) {
        List<Double> labels = new ArrayList<>();
        // A reversed range gives no labels here; AChartEngine swaps the ends instead.
        if (end <= start || approxNumLabels < 1) {
            // No range to divide into steps.
            return labels;
        }
        double rawStep = (end - start) / approxNumLabels;
        int exponent = (int) Math.floor(Math.log10(rawStep));
        double mantissa = rawStep / Math.pow(10, exponent);
        int factor = mantissa < 1.5 ? 1 : mantissa < 3.5 ? 2 : mantissa < 7.5 ? 5 : 10;
        if (factor == 10) {
            factor = 1;
            exponent++;
        }
        // Dividing by an exact power of ten keeps values such as 0.6 free of rounding noise.
        double scale = Math.pow(10, Math.abs(exponent));
        double step = exponent < 0 ? factor / scale : factor * scale;
        for (long k = (long) Math.ceil(start / step - 1e-9); k * step <= end + step * 1e-9; k++) {
            labels.add(exponent < 0 ? k * factor / scale : k * factor * scale);
        }
        return labels;
    }
}
