/*
 * Holds the data of one song row: name, info text, star rating, the two button labels, and the
 * playing and VIP flags. PianoScoreAdapter reads the name, star, labels and VIP flag. The VIP flag
 * can be changed after construction.
 */
package com.garteto.piano;

/**
 * One row of the song list.
 */
public class PianoScoreBean {

    private int playIcon;
    private String name;
    private String info;
    /**
     * Boxed value. The adapter unboxes it for setRating, so it must not be null.
     */
    private Float star;
    private String playText;
    private String practiceText;
    private boolean isPlaying;
    private boolean isVIP;

    public PianoScoreBean(int playIcon, String name, String info, Float star, String playText, String practiceText, boolean isPlaying, boolean isVIP) {
        this.playIcon = playIcon;
        this.name = name;
        this.info = info;
        this.star = star;
        this.playText = playText;
        this.practiceText = practiceText;
        this.isPlaying = isPlaying;
        this.isVIP = isVIP;
    }

    public String getName() {
        return name;
    }

    public Float getStar() {
        return star;
    }

    public String getPlayText() {
        return playText;
    }

    public String getPracticeText() {
        return practiceText;
    }

    public boolean isVIP() {
        return isVIP;
    }

    public void setVIP(boolean VIP) {
        isVIP = VIP;
    }
}
