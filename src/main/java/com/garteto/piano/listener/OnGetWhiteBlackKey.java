package com.garteto.piano.listener;

import com.garteto.piano.entity.PianoKey;

import java.util.ArrayList;

/**
 * Given the keyboard's keys, group by group, once they exist.
 */
public interface OnGetWhiteBlackKey {
    void getWhiteBlackKey(ArrayList<PianoKey[]> whitePianoKeys, ArrayList<PianoKey[]> blackPianoKeys);
}
