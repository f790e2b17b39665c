// Stand-in for the insight Core SDK (com.umlaut.crowd): one located quarter hour row for the map view.
package com.umlaut.crowd.database.metrics;

public class LocatedAgg {
    public int year, month, day, hour, quarter;
    public double latitude, longitude;
    /** Filled for rows of ct_success, 0 otherwise. */
    public long mobileCount, mobileSuccess, wifiCount, wifiSuccess;
    /** Filled for rows of mpa_signal_strength, null otherwise. */
    public SignalStrengthShare signalStrengthShareMobile;
}
