// Stand-in for the Zego live-room SDK: one stream published in a room.
package com.zego.zegoliveroom.entity;

/**
 * The callers read the stream id field directly.
 */
public class ZegoStreamInfo {

    public String streamID;

    public ZegoStreamInfo(String streamID) {
        this.streamID = streamID;
    }
}
