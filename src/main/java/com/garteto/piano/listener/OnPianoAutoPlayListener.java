/*
 * Callback pair signalling when automatic piano playback starts and when it ends.
 */
package com.garteto.piano.listener;

public interface OnPianoAutoPlayListener {
    void onPianoAutoPlayStart();
    void onPianoAutoPlayEnd();
}
