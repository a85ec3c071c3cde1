// Stand-in for the Zego live-room SDK: events of the stream this engine publishes.
package com.zego.zegoliveroom.callback;

import com.zego.zegoliveroom.entity.AuxData;
import com.zego.zegoliveroom.entity.ZegoPublishStreamQuality;

import java.util.HashMap;

/**
 * Publishing events; onPublishStateUpdate gets state 0 when publishing has started.
 */
public interface IZegoLivePublisherCallback {

    void onPublishStateUpdate(int state, String streamID, HashMap<String, Object> info);

    void onJoinLiveRequest(int seq, String fromUserID, String fromUserName, String roomID);

    void onPublishQualityUpdate(String streamID, ZegoPublishStreamQuality quality);

    AuxData onAuxCallback(int dataLen);

    void onCaptureVideoSizeChangedTo(int width, int height);

    void onCaptureVideoFirstFrame();

    void onCaptureAudioFirstFrame();

    void onMixStreamConfigUpdate(int state, String mixStreamID, HashMap<String, Object> info);
}
