package com.garteto.piano;

import java.util.List;

/**
 * A song file in assets: {"pianosheet":[{"group":4,"position":0,"breakX":500}, ...]}, white keys only.
 */
public class Sheet {

    private List<PianosheetBean> pianosheet;

    public List<PianosheetBean> getPianosheet() {
        return pianosheet;
    }

    public static class PianosheetBean {
        private int group;
        private int position;
        /**
         * Milliseconds to wait after this note before the next one.
         */
        private long breakX;

        public int getGroup() {
            return group;
        }

        public int getPosition() {
            return position;
        }

        public long getBreakX() {
            return breakX;
        }
    }
}
