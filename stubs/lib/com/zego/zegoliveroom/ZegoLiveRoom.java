// Stand-in for the Zego live-room SDK: no audio, video or network; callbacks fire as the SDK's would.
package com.zego.zegoliveroom;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.zego.zegoliveroom.callback.IZegoInitSDKCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback2;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.constants.ZegoAvConfig;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One live-room engine. Rooms exist only inside this process: the streams published through any
 * engine are kept per room id, a login answers with the room's current streams, and the other
 * engines logged in to the same room get onStreamUpdated (2001 added, 2002 removed). initSDK,
 * loginRoom, startPublishing and startPlayingStream all succeed (state 0). Every callback runs on
 * the main thread, after the call that caused it has returned. Nothing is captured or shown.
 */
public class ZegoLiveRoom {

    private static final int STREAM_ADDED = 2001;
    private static final int STREAM_DELETED = 2002;

    /** Streams published in each room, by room id. */
    private static final Map<String, List<ZegoStreamInfo>> ROOM_STREAMS = new HashMap<>();
    /** Engines that are logged in to some room. */
    private static final List<ZegoLiveRoom> LOGGED_IN = new ArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private IZegoRoomCallback roomCallback;
    private IZegoLivePublisherCallback publisherCallback;
    private IZegoLivePlayerCallback2 playerCallback;

    private String roomID;
    private String publishingStreamID;

    public ZegoLiveRoom() {
    }

    /** Global engine option such as "audio_encoder_samplerate=48000"; ignored. */
    public static void setConfig(String config) {
    }

    public void initSDK(long appID, byte[] appSign, final IZegoInitSDKCompletionCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onInitSDK(0);
                }
            }
        });
    }

    public void unInitSDK() {
        logoutRoom();
        roomCallback = null;
        publisherCallback = null;
        playerCallback = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void setZegoRoomCallback(IZegoRoomCallback callback) {
        roomCallback = callback;
    }

    public void setZegoLivePublisherCallback(IZegoLivePublisherCallback callback) {
        publisherCallback = callback;
    }

    public void setZegoLivePlayerCallback(IZegoLivePlayerCallback2 callback) {
        playerCallback = callback;
    }

    public void setLatencyMode(int mode) {
    }

    public void enableBeautifying(int feature) {
    }

    public void setAVConfig(ZegoAvConfig config) {
    }

    public void enableMic(boolean enable) {
    }

    public void enableCamera(boolean enable) {
    }

    /**
     * Logs in to roomID (leaving any room this engine was in) and answers with 0 and the streams
     * that are published in that room now.
     */
    public void loginRoom(String roomID, int role, final IZegoLoginCompletionCallback callback) {
        logoutRoom();
        this.roomID = roomID;
        LOGGED_IN.add(this);
        final ZegoStreamInfo[] current = streamsOf(roomID).toArray(new ZegoStreamInfo[0]);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onLoginCompletion(0, current);
                }
            }
        });
    }

    /** Leaves the room; a stream this engine still publishes is removed from it. */
    public void logoutRoom() {
        stopPublishing();
        LOGGED_IN.remove(this);
        roomID = null;
    }

    public void setPreviewView(View view) {
    }

    public void setPreviewViewMode(int mode) {
    }

    public void startPreview() {
    }

    public void stopPreview() {
    }

    /**
     * Publishes streamID in the current room: onPublishStateUpdate(0, ...) here, and the other
     * engines in the room see the stream added. Publishing again first stops the old stream.
     */
    public void startPublishing(final String streamID, String title, int flag) {
        stopPublishing();
        if (roomID == null || streamID == null) {
            return;
        }
        publishingStreamID = streamID;
        ZegoStreamInfo info = new ZegoStreamInfo(streamID);
        streamsOf(roomID).add(info);
        notifyOthers(STREAM_ADDED, info);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (publisherCallback != null) {
                    publisherCallback.onPublishStateUpdate(0, streamID, new HashMap<String, Object>());
                }
            }
        });
    }

    public void stopPublishing() {
        if (publishingStreamID == null) {
            return;
        }
        List<ZegoStreamInfo> streams = streamsOf(roomID);
        for (int i = 0; i < streams.size(); i++) {
            ZegoStreamInfo info = streams.get(i);
            if (publishingStreamID.equals(info.streamID)) {
                streams.remove(i);
                notifyOthers(STREAM_DELETED, info);
                break;
            }
        }
        publishingStreamID = null;
    }

    /** Reports onPlayStateUpdate(0, streamID); nothing is rendered into the view. */
    public void startPlayingStream(final String streamID, View view) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (playerCallback != null) {
                    playerCallback.onPlayStateUpdate(0, streamID);
                }
            }
        });
    }

    public void stopPlayingStream(String streamID) {
    }

    public void setViewMode(int mode, String streamID) {
    }

    private static List<ZegoStreamInfo> streamsOf(String roomID) {
        List<ZegoStreamInfo> streams = ROOM_STREAMS.get(roomID);
        if (streams == null) {
            streams = new ArrayList<>();
            ROOM_STREAMS.put(roomID, streams);
        }
        return streams;
    }

    private void notifyOthers(final int type, ZegoStreamInfo info) {
        final ZegoStreamInfo[] list = new ZegoStreamInfo[]{info};
        for (final ZegoLiveRoom other : new ArrayList<>(LOGGED_IN)) {
            if (other == this || !roomID.equals(other.roomID)) {
                continue;
            }
            final String room = roomID;
            other.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (other.roomCallback != null) {
                        other.roomCallback.onStreamUpdated(type, list, room);
                    }
                }
            });
        }
    }
}
