// Stand-in for the Zego live-room SDK: result of ZegoLiveRoom.loginRoom.
package com.zego.zegoliveroom.callback;

import com.zego.zegoliveroom.entity.ZegoStreamInfo;

/**
 * Called once on the main thread; stateCode 0 means logged in, with the streams already in the room.
 */
public interface IZegoLoginCompletionCallback {

    void onLoginCompletion(int stateCode, ZegoStreamInfo[] streamList);
}
