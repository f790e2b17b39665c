package com.alvonia.insight.performancelibrary.data;

/**
 * The metrics of the performance library, one for each tile and detail view.
 */
public enum Types {
    /**
     * PerformanceFragment lists these in its own TYPES array, in this same order.
     */
    RATSHARE,
    DROPPEDCALLS,
    DATASPEED,
    DATAAVAILABILITY,
    SIGNALSTRENGTHSHARE
}
