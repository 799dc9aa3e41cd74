package com.garteto.piano.entity;

import android.graphics.Rect;

/**
 * One key: its type, note, group and position in the group, its area across the whole keyboard
 * and the raw resource of its sound (voiceId).
 */
public class PianoKey {

    private Piano.PianoKeyType type;
    private Piano.PianoVoice voice;
    private int group;
    private int positionOfGroup;
    private Rect[] areaOfKey;
    private int voiceId;
    private boolean isPressed;

    public PianoKey(Piano.PianoKeyType type, Piano.PianoVoice voice, int group, int positionOfGroup, Rect areaOfKey, int voiceId) {
        this.type = type;
        this.voice = voice;
        this.group = group;
        this.positionOfGroup = positionOfGroup;
        this.areaOfKey = new Rect[]{areaOfKey};
        this.voiceId = voiceId;
    }

    public Piano.PianoKeyType getType() {
        return type;
    }

    public Piano.PianoVoice getVoice() {
        return voice;
    }

    public int getGroup() {
        return group;
    }

    public int getPositionOfGroup() {
        return positionOfGroup;
    }

    public Rect[] getAreaOfKey() {
        return areaOfKey;
    }

    public int getVoiceId() {
        return voiceId;
    }

    public boolean isPressed() {
        return isPressed;
    }

    public void setPressed(boolean pressed) {
        isPressed = pressed;
    }
}
