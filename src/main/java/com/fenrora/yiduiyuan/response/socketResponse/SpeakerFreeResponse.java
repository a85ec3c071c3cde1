/*
 * Holds a reply with an int error code plus two int counts, speakerFree and speakerShare, each
 * read and written through a getter and a setter.
 */
package com.fenrora.yiduiyuan.response.socketResponse;

/**
 * 剩余免费喇叭次数
 */
public class SpeakerFreeResponse {

    private int error;
    private int speakerFree;
    private int speakerShare;

    public int getSpeakerShare() {
        return speakerShare;
    }

    public void setSpeakerShare(int speakerShare) {
        this.speakerShare = speakerShare;
    }

    @Override
    public String toString() {
        // Prints error and speakerFree only, for example SpeakerFreeResponse{error=0,
        // speakerFree=3}.
        return "SpeakerFreeResponse{" +
                "error=" + error +
                ", speakerFree=" + speakerFree +
                '}';
    }
    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public int getSpeakerFree() {
        return speakerFree;
    }

    public void setSpeakerFree(int speakerFree) {
        this.speakerFree = speakerFree;
    }
}
