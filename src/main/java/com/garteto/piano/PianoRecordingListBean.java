/*
 * Holds the state of one row in the recordings list: play and more icon resource ids, display
 * name, date text, and whether the row is playing. RecordingListAdapter changes only playIcon and
 * isPlaying when a row's play button is tapped. The other fields are fixed at construction.
 */
package com.garteto.piano;

public class PianoRecordingListBean {

    private int playIcon;
    private int moreIcon;
    private String name;
    private String date;
    private boolean isPlaying;

    public PianoRecordingListBean(int playIcon, int moreIcon, String name, String date, boolean isPlaying) {
        this.playIcon = playIcon;
        this.moreIcon = moreIcon;
        this.name = name;
        this.date = date;
        this.isPlaying = isPlaying;
    }

    public int getPlayIcon() {
        return playIcon;
    }

    public void setPlayIcon(int playIcon) {
        this.playIcon = playIcon;
    }

    public int getMoreIcon() {
        return moreIcon;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }
}
