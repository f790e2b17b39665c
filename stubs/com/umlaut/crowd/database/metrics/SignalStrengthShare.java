// Stand-in for the insight Core SDK (com.umlaut.crowd): signal strength samples per quality class.
package com.umlaut.crowd.database.metrics;

public class SignalStrengthShare {
    private final long mExcellent, mGood, mFair, mPoor, mBad, mUnknown;

    public SignalStrengthShare(long excellent, long good, long fair, long poor, long bad, long unknown) {
        mExcellent = excellent;
        mGood = good;
        mFair = fair;
        mPoor = poor;
        mBad = bad;
        mUnknown = unknown;
    }

    /** All six counts, unknown samples included. */
    public long getSamplesTotal() {
        return mExcellent + mGood + mFair + mPoor + mBad + mUnknown;
    }

    public long getSamplesExcellent() {
        return mExcellent;
    }

    public long getSamplesGood() {
        return mGood;
    }

    public long getSamplesFair() {
        return mFair;
    }

    public long getSamplesPoor() {
        return mPoor;
    }

    public long getSamplesBad() {
        return mBad;
    }

    public long getSamplesUnknown() {
        return mUnknown;
    }
}
