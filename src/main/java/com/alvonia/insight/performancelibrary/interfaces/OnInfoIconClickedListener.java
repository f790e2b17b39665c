package com.alvonia.insight.performancelibrary.interfaces;

import com.alvonia.insight.performancelibrary.data.Types;

/**
 * Implemented by the host activity to show the explanation of a metric itself, instead of the
 * library's dialog.
 */
public interface OnInfoIconClickedListener {

    /**
     * Gets the title and message the library's own dialog would otherwise show.
     */
    void onInfoIconClicked(Types types, String title, String message);
}
