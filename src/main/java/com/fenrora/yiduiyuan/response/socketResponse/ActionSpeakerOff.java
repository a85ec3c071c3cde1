package com.fenrora.yiduiyuan.response.socketResponse;

/**
 * Socket push sent when the speaker at index leaves the mic.
 */
public class ActionSpeakerOff {
    private int index;

    public int getIndex() {
        return index;
    }
}
