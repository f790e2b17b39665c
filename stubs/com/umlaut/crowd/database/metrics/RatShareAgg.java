// Stand-in for the insight Core SDK (com.umlaut.crowd): samples per radio technology of one day.
package com.umlaut.crowd.database.metrics;

public class RatShareAgg {
    public int year, month, day;
    public long samples2g, samples3g, samples4g, samples5g, samplesWifi;
}
