package com.garteto.piano.entity;

import java.io.Serializable;

/**
 * One note of a song: the key, and how long to wait after it before the next note.
 */
public class AutoPlayEntity implements Serializable {

    private Piano.PianoKeyType type;
    private int group;
    private int position;
    private long breakTime;

    public AutoPlayEntity(Piano.PianoKeyType type, int group, int position, long breakTime) {
        this.type = type;
        this.group = group;
        this.position = position;
        this.breakTime = breakTime;
    }

    public Piano.PianoKeyType getType() {
        return type;
    }

    public int getGroup() {
        return group;
    }

    public int getPosition() {
        return position;
    }

    public long getBreakTime() {
        return breakTime;
    }
}
