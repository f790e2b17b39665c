// Stand-in for the insight Core SDK (com.umlaut.crowd): connectivity tests and their successes of one day.
package com.umlaut.crowd.database.metrics;

public class CTSuccessAgg {
    public int year, month, day;
    public long mobileCount, mobileSuccess, wifiCount, wifiSuccess;
}
