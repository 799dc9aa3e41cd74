package com.garteto.piano.listener;

import com.garteto.piano.entity.PianoKey;

/**
 * Told which key was touched.
 */
public interface OnPianoItemListener {
    void onPianoItemClick(PianoKey pianoKey);
}
