package com.garteto.piano.entity;

import android.content.Context;
import android.graphics.Rect;

import java.util.ArrayList;

/**
 * The keyboard's model: 88 keys from A0 to C8. Group 0 holds A0, A#0 and B0, groups 1 to 7 one
 * octave each from C to B, group 8 the last C. Positions count within a group, white and black
 * keys apart.
 */
public class Piano {

    public enum PianoKeyType {
        WHITE, BLACK
    }

    /**
     * A white key's note; a black key has the note of the white key left of it, raised.
     */
    public enum PianoVoice {
        DO, RE, MI, FA, SO, LA, SI
    }

    public static final int WHITE_KEY_COUNT = 52;

    private ArrayList<PianoKey[]> mWhitePianoKeys = new ArrayList<>();
    private ArrayList<PianoKey[]> mBlackPianoKeys = new ArrayList<>();

    /**
     * Builds every key, its area for a white key width and the keyboard height, and its sound,
     * the raw resource key00 (A0) to key87 (C8).
     */
    public Piano(Context context, int whiteKeyWidth, int height) {
        int blackKeyWidth = whiteKeyWidth * 3 / 5;
        int whiteIndex = 0;
        int soundIndex = 0;
        for (int group = 0; group <= 8; group++) {
            // 组0从A开始，组8只有一个C
            int first = group == 0 ? 5 : 0;
            int last = group == 8 ? 0 : 6;
            PianoKey[] whites = new PianoKey[last - first + 1];
            ArrayList<PianoKey> blacks = new ArrayList<>();
            for (int note = first; note <= last; note++) {
                int left = whiteIndex * whiteKeyWidth;
                whites[note - first] = new PianoKey(PianoKeyType.WHITE, PianoVoice.values()[note], group, note - first,
                        new Rect(left, 0, left + whiteKeyWidth, height), voiceId(context, soundIndex++));
                // E和B的右边没有黑键
                if (note != 2 && note != 6 && note != last) {
                    int center = left + whiteKeyWidth;
                    blacks.add(new PianoKey(PianoKeyType.BLACK, PianoVoice.values()[note], group, blacks.size(),
                            new Rect(center - blackKeyWidth / 2, 0, center + blackKeyWidth / 2, height * 3 / 5), voiceId(context, soundIndex++)));
                }
                whiteIndex++;
            }
            mWhitePianoKeys.add(whites);
            mBlackPianoKeys.add(blacks.toArray(new PianoKey[blacks.size()]));
        }
    }

    private static int voiceId(Context context, int index) {
        return context.getResources().getIdentifier(String.format("key%02d", index), "raw", context.getPackageName());
    }

    public ArrayList<PianoKey[]> getWhitePianoKeys() {
        return mWhitePianoKeys;
    }

    public ArrayList<PianoKey[]> getBlackPianoKeys() {
        return mBlackPianoKeys;
    }
}
