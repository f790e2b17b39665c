// Stand-in for the insight Core SDK (com.umlaut.crowd): maximal data speeds (kbit/s) of one day or quarter hour.
package com.umlaut.crowd.database.metrics;

public class TTRDataSpeedAgg {
    /** hour and quarter are 0 for a whole day. */
    public int year, month, day, hour, quarter;
    public long maxDataSpeed2G, maxDataSpeed3G, maxDataSpeed4G, maxDataSpeed5G, maxDataSpeedWifi;
}
