// Stand-in for the insight Core SDK (com.umlaut.crowd): the mobile signal strength samples of one day.
package com.umlaut.crowd.database.metrics;

public class MpaSignalStrengthAgg {
    public int year, month, day;
    public SignalStrengthShare signalStrengthShareMobile;
}
