// Stand-in for the insight Core SDK (com.umlaut.crowd): voice calls and dropped calls per technology of one day.
package com.umlaut.crowd.database.metrics;

public class VcDropAgg {
    public int year, month, day;
    public long voiceCalls2g, voiceCalls3g, voiceCalls4g, voiceCalls5g;
    public long drops2g, drops3g, drops4g, drops5g;
}
