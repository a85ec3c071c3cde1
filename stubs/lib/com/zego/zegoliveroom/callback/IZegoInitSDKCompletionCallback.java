// Stand-in for the Zego live-room SDK: result of ZegoLiveRoom.initSDK.
package com.zego.zegoliveroom.callback;

/**
 * Called once on the main thread; state 0 means the engine is ready.
 */
public interface IZegoInitSDKCompletionCallback {

    void onInitSDK(int state);
}
