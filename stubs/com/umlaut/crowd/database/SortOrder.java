// Stand-in for the insight Core SDK (com.umlaut.crowd): the order of the statistics rows (DESC = newest first).
package com.umlaut.crowd.database;

public enum SortOrder {
    ASC, DESC
}
