package com.fenrora.yiduiyuan.response.socketResponse;

/**
 * Socket push sent when the speaker at index is muted or unmuted.
 */
public class ActionMute {
    private int index;
    private boolean mute;

    public int getIndex() {
        return index;
    }

    public boolean isMute() {
        return mute;
    }
}
