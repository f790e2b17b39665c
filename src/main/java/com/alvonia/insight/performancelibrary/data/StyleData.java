/*
 * Holds one colour per chart series plus a map view flag, and carries them between fragments as a
 * Parcelable. Colours come either from the library's colour resources in the order of COLORS or
 * from a parcel, and both paths fill the fields through setColors by array index. writeToParcel
 * writes the fields in that same index order, followed by the flag as one byte, and the parcel
 * constructor reads them back in that order, so COLORS, setColors and writeToParcel must change
 * together when a colour is added.
 */
package com.alvonia.insight.performancelibrary.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;

import com.alvonia.insight.performancelibrary.R;

/**
 * The colours and options of the performance views. The fragments pass it to each other in their
 * arguments.
 */
public class StyleData implements Parcelable {

    public int headerTextColor;

    public int colorBarChartTechnologyShare2G;
    public int colorBarChartTechnologyShare3G;
    public int colorBarChartTechnologyShare4G;
    public int colorBarChartTechnologyShare5G;
    public int colorBarChartTechnologyShareWifi;

    public int colorBarChartDroppedCalls;

    /**
     * Taken from the same resources as the technology share colours by default, but kept as
     * separate fields that can be set apart.
     */
    public int colorBarChartDataSpeed2G;
    public int colorBarChartDataSpeed3G;
    public int colorBarChartDataSpeed4G;
    public int colorBarChartDataSpeed5G;
    public int colorBarChartDataSpeedWifi;

    public int colorBarChartDataAvailabilityMobile;
    public int colorBarChartDataAvailabilityWifi;

    public int colorBarChartSignalStrengthExcellent;
    public int colorBarChartSignalStrengthGood;
    public int colorBarChartSignalStrengthFair;
    public int colorBarChartSignalStrengthPoor;
    public int colorBarChartSignalStrengthBad;

    /**
     * The resource constructor leaves this true; the parcel keeps whatever value was written.
     */
    public boolean showMapView = true;

    // The colour resources in the order of setColors; the data speed lines take the technology colours
    private static final int[] COLORS = {R.color.performance_header_text,
            R.color.performance_technology_2g, R.color.performance_technology_3g, R.color.performance_technology_4g,
            R.color.performance_technology_5g, R.color.performance_technology_wifi,
            R.color.performance_dropped_calls,
            R.color.performance_technology_2g, R.color.performance_technology_3g, R.color.performance_technology_4g,
            R.color.performance_technology_5g, R.color.performance_technology_wifi,
            R.color.performance_availability_mobile, R.color.performance_availability_wifi,
            R.color.performance_signal_excellent, R.color.performance_signal_good, R.color.performance_signal_fair,
            R.color.performance_signal_poor, R.color.performance_signal_bad};

    /**
     * Takes the colours from the library's colour resources.
     */
    public StyleData(Context context) {
        // ContextCompat.getColor turns each resource id into a colour value for this context, so
        // entry i of colors matches entry i of COLORS.
        int[] colors = new int[COLORS.length];
        for (int i = 0; i < COLORS.length; i++) {
            colors[i] = ContextCompat.getColor(context, COLORS[i]);
        }
        setColors(colors);
    }

    private StyleData(Parcel in) {
        // Reads the int array before the byte because writeToParcel writes them in that order;
        // swapping either side would misread both.
        setColors(in.createIntArray());
        showMapView = in.readByte() != 0;
    }

    /**
     * Expects at least 19 entries, index 0 being the header text colour; a shorter array throws
     * ArrayIndexOutOfBoundsException partway through, leaving the later fields unset.
     */
    private void setColors(int[] colors) {
        headerTextColor = colors[0];
        colorBarChartTechnologyShare2G = colors[1];
        colorBarChartTechnologyShare3G = colors[2];
        colorBarChartTechnologyShare4G = colors[3];
        colorBarChartTechnologyShare5G = colors[4];
        colorBarChartTechnologyShareWifi = colors[5];
        colorBarChartDroppedCalls = colors[6];
        colorBarChartDataSpeed2G = colors[7];
        colorBarChartDataSpeed3G = colors[8];
        colorBarChartDataSpeed4G = colors[9];
        colorBarChartDataSpeed5G = colors[10];
        colorBarChartDataSpeedWifi = colors[11];
        colorBarChartDataAvailabilityMobile = colors[12];
        colorBarChartDataAvailabilityWifi = colors[13];
        colorBarChartSignalStrengthExcellent = colors[14];
        colorBarChartSignalStrengthGood = colors[15];
        colorBarChartSignalStrengthFair = colors[16];
        colorBarChartSignalStrengthPoor = colors[17];
        colorBarChartSignalStrengthBad = colors[18];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // In the order of setColors
        dest.writeIntArray(new int[] {headerTextColor,
                colorBarChartTechnologyShare2G, colorBarChartTechnologyShare3G, colorBarChartTechnologyShare4G,
                colorBarChartTechnologyShare5G, colorBarChartTechnologyShareWifi,
                colorBarChartDroppedCalls,
                colorBarChartDataSpeed2G, colorBarChartDataSpeed3G, colorBarChartDataSpeed4G,
                colorBarChartDataSpeed5G, colorBarChartDataSpeedWifi,
                colorBarChartDataAvailabilityMobile, colorBarChartDataAvailabilityWifi,
                colorBarChartSignalStrengthExcellent, colorBarChartSignalStrengthGood, colorBarChartSignalStrengthFair,
                colorBarChartSignalStrengthPoor, colorBarChartSignalStrengthBad});
        // The flag travels as a byte of 1 or 0; any non-zero byte reads back as true.
        dest.writeByte((byte) (showMapView ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0 because only ints and a byte are written, with no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static CREATOR to rebuild a StyleData from a parcel through the
     * private constructor; newArray only allocates an array of nulls.
     */
    public static final Creator<StyleData> CREATOR = new Creator<StyleData>() {
        @Override
        public StyleData createFromParcel(Parcel in) {
            return new StyleData(in);
        }

        @Override
        public StyleData[] newArray(int size) {
            return new StyleData[size];
        }
    };
}
