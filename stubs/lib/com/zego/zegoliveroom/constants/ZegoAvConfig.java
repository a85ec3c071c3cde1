// Stand-in for the Zego live-room SDK: audio/video capture settings.
package com.zego.zegoliveroom.constants;

/**
 * A preset quality level handed to ZegoLiveRoom.setAVConfig; the stand-in captures nothing.
 */
public class ZegoAvConfig {

    private final int level;

    public ZegoAvConfig(int level) {
        this.level = level;
    }
}
