package com.garteto.piano.listener;

/**
 * Follows the loading of the key sounds.
 */
public interface OnLoadAudioListener {
    void loadPianoAudioStart();

    void loadPianoAudioFinish();

    void loadPianoAudioError(Exception e);

    void loadPianoAudioProgress(int progress);
}
