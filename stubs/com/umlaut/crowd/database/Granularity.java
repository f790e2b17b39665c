// Stand-in for the insight Core SDK (com.umlaut.crowd): one statistics element a day or a quarter hour.
package com.umlaut.crowd.database;

public enum Granularity {
    DAYS, QUARTERS
}
