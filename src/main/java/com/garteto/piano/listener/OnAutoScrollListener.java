package com.garteto.piano.listener;

/**
 * Told where the keyboard scrolled by itself, as a progress from 0 to 100.
 */
public interface OnAutoScrollListener {
    void autoScrollListener(int progress);
}
