package com.fenrora.yiduiyuan.util;

/**
 * Constants of the live rooms.
 */
public class Config {

    /**
     * App signature for ZegoLiveRoom.initSDK, issued with the app id by the streaming service.
     * Left as a placeholder: fill in the project's own 32-byte signature for a real build.
     */
    public static final byte[] GEGO_APPSIGN = new byte[32];
}
