package com.alvonia.insight.performancelibrary.interfaces;

import com.alvonia.insight.performancelibrary.data.Types;

/**
 * Implemented by the host activity to learn when a detail view opens and closes.
 */
public interface OnDetailViewListener {

    /**
     * Both callbacks take a Types argument, so an opening can be matched to its closing.
     */
    void onDetailViewOpened(Types types);

    void onDetailViewClosed(Types types);
}
