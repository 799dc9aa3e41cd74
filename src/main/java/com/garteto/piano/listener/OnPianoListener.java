package com.garteto.piano.listener;

import android.widget.ImageView;

import com.garteto.piano.entity.Piano;

/**
 * Told when the keyboard is ready and when a key is touched.
 */
public interface OnPianoListener {
    void onPianoInitFinish();

    void onPianoClick(Piano.PianoKeyType type, Piano.PianoVoice voice, int group, int positionOfGroup, ImageView imageView);
}
