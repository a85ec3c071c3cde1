package com.fenrora.yiduiyuan.module.part2.activity;
import android.util.Log;
import android.view.TextureView;
import com.google.gson.Gson;
import com.zego.videofilter.faceunity.FURenderer;
import com.zego.videofilter.faceunity.entity.VideoFilterFactoryDemo;
import com.zego.zegoavkit2.videofilter.ZegoExternalVideoFilter;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoInitSDKCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback2;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.constants.ZegoAvConfig;
import com.zego.zegoliveroom.entity.AuxData;
import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality;
import com.zego.zegoliveroom.entity.ZegoPublishStreamQuality;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.ChatSpeaker;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.util.Config;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ParseErrorUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class XQRoomAngelActivity extends BaseActivity implements UserView {

    private ArrayList<ChatSpeaker> chatSpeakerList;
    protected FURenderer mFURenderer;
    private ZegoLiveRoom zegoLiveRoom;

    private TextureView anchor_view;
    private TextureView anchor_view_guest1;
    private TextureView anchor_view_guest2;
    private TextureView anchor_view_guest3;
    private TextureView anchor_view_guest4;
    private TextureView anchor_view_guest5;
    private TextureView anchor_view_guest6;

    private String rid;
    private boolean isOwner;


    /**
     * Static nested class holding the activity only through a WeakReference, so a pending socket
     * reply does not keep a finished activity in memory.
     */
    private static class ResponseDataHandler implements OnDataHandler {

        private WeakReference<XQRoomAngelActivity> activityRef;

        private ResponseDataHandler(XQRoomAngelActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            // Replies that arrive after the activity is collected or destroyed are dropped without
            // parsing, so no event is posted for a dead screen.
            if (activityRef.get() != null
                    && !activityRef.get().isDestroyed()) {
                Gson gson = new Gson();
                BaseResponse baseResponse = gson.fromJson(message.getBodyJson().toString(), BaseResponse.class);
                // Only code 200 counts as success; any other code posts the error event with the
                // parsed error text instead.
                if (baseResponse.getCode() == 200) {
                    EventBus.getDefault().post(new CustomEvent(50004));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                }
            }
        }
    }


    /**
     * Creates the room object, registers the video filter, starts SDK init and attaches the room,
     * publisher and player callbacks. loginRoom() runs only from the init callback, never directly
     * from here.
     */
    private void initRoom() {
        //1、新建对象
        zegoLiveRoom = new ZegoLiveRoom();

        //视频滤镜
        if (mFURenderer == null) {
            // The renderer is built once and reused if already set. Its face limit of 7 equals the
            // number of video views, anchor_view plus six guest views.
            mFURenderer = new FURenderer.Builder(this)
                    .maxFaces(7)
                    .inputTextureType(0)
                    .build();
        }

        //设置滤镜
        ZegoExternalVideoFilter.setVideoFilterFactory(new VideoFilterFactoryDemo(
                VideoFilterFactoryDemo.FilterType.FilterType_ASYNCI420Mem, mFURenderer), 0);

        //2、初始化sdk
        ZegoLiveRoom.setConfig("audio_encoder_samplerate=48000");
        // ZEGO app id placeholder
        zegoLiveRoom.initSDK(0L, Config.GEGO_APPSIGN, new IZegoInitSDKCompletionCallback() {

            @Override
            public void onInitSDK(int errorCode) {
                Log.d("XQRoomAngelActivity==", "onInitSDK: " + errorCode);
                // Login waits for a zero init result. Any other code shows a toast and closes the
                // screen, so no room is joined after a failed init.
                if (0 == errorCode) {
                    zegoLiveRoom.setLatencyMode(2);
                    loginRoom();
                } else {
                    ToastUtil.show(XQRoomAngelActivity.this, "房间初始化失败");
                    finish();
                }
            }
        });

        zegoLiveRoom.enableBeautifying(0);

        ZegoAvConfig ZegoAvConfig = new ZegoAvConfig(0);
        zegoLiveRoom.setAVConfig(ZegoAvConfig);

        //3、设置回调
        zegoLiveRoom.setZegoRoomCallback(new IZegoRoomCallback() {

            @Override
            public void onKickOut(int i, String s, String s1) {
            }

            @Override
            public void onDisconnect(int i, String s) {

            }

            //拉流的管理
            @Override
            public void onStreamUpdated(int type, ZegoStreamInfo[] streamList, String roomId) {
                // Each stream in the update is handled on its own; type 2001 adds and 2002
                // deletes, and any other type is ignored.
                for (int i = 0; i < streamList.length; i++) {
                    ZegoStreamInfo item = streamList[i];
                    Log.d("XQRoomAngelActivity==", "onStreamUpdated: Change==" + type + " and " + item.streamID);
                    switch (type) {
                        case 2001://add
                            // Matches an added stream to a speaker by stream id. Added streams
                            // whose id matches no speaker are not played at all.
                            for (int j = 0; j < chatSpeakerList.size(); j++) {
                                ChatSpeaker speaker = chatSpeakerList.get(j);
                                // Speakers with an empty stream id are skipped, so an empty slot
                                // never matches an incoming stream.
                                if (FormatUtil.isNotEmpty(speaker.getStreamId()) && item.streamID.equals(speaker.getStreamId())) {
                                    // The list index fixes the view. Index 0 goes to anchor_view
                                    // and indexes 1 to 6 go to guest views 1 to 6, so a speaker at
                                    // index 7 or above gets no view.
                                    switch (j) {
                                        case 0:
                                            zegoLiveRoom.startPlayingStream(speaker.getStreamId(), anchor_view);
                                            zegoLiveRoom.setViewMode(1, speaker.getStreamId());
                                            break;
                                        case 1:
                                            zegoLiveRoom.startPlayingStream(speaker.getStreamId(), anchor_view_guest1);
                                            zegoLiveRoom.setViewMode(1, speaker.getStreamId());
                                            break;
                                        case 2:
                                            zegoLiveRoom.startPlayingStream(speaker.getStreamId(), anchor_view_guest2);
                                            zegoLiveRoom.setViewMode(1, speaker.getStreamId());
                                            break;
                                        case 3:
                                            zegoLiveRoom.startPlayingStream(speaker.getStreamId(), anchor_view_guest3);
                                            zegoLiveRoom.setViewMode(1, speaker.getStreamId());
                                            break;
                                        case 4:
                                            zegoLiveRoom.startPlayingStream(speaker.getStreamId(), anchor_view_guest4);
                                            zegoLiveRoom.setViewMode(1, speaker.getStreamId());
                                            break;
                                        case 5:
                                            zegoLiveRoom.startPlayingStream(speaker.getStreamId(), anchor_view_guest5);
                                            zegoLiveRoom.setViewMode(1, speaker.getStreamId());
                                            break;
                                        case 6:
                                            zegoLiveRoom.startPlayingStream(speaker.getStreamId(), anchor_view_guest6);
                                            zegoLiveRoom.setViewMode(1, speaker.getStreamId());
                                            break;
                                    }
                                }
                            }
                            break;
                        case 2002://delete
                            // Deletion stops playback by stream id alone, without looking up which
                            // slot or view showed it.
                            if (FormatUtil.isNotEmpty(item.streamID)) {
                                zegoLiveRoom.stopPlayingStream(item.streamID);
                            }
                            break;
                    }
                }
            }

            @Override
            public void onStreamExtraInfoUpdated(ZegoStreamInfo[] zegoStreamInfos, String s) {

            }

            @Override
            public void onRecvCustomCommand(String userId, String userName, String s3, String s4) {

            }

            @Override
            public void onTempBroken(int i, String roomId) {

            }

            @Override
            public void onReconnect(int i, String s) {

            }
        });

        //推流的回调
        zegoLiveRoom.setZegoLivePublisherCallback(new IZegoLivePublisherCallback() {

            @Override
            public void onCaptureVideoFirstFrame() {

            }

            @Override
            public void onCaptureVideoSizeChangedTo(int i, int i1) {

            }

            @Override
            public void onPublishStateUpdate(int stateCode, String streamID, HashMap<String, Object> hashMap) {
                Log.d("XQRoomAngelActivity==", "onPublishStateUpdate: " + stateCode);
            }

            @Override
            public void onPublishQualityUpdate(String streamID, ZegoPublishStreamQuality zegoPublishStreamQuality) {
                Log.d("XQRoomAngelActivity==", "onPublishQualityUpdate: " + streamID);
            }

            @Override
            public void onCaptureAudioFirstFrame() {

            }

            @Override
            public void onJoinLiveRequest(int i, String s, String s1, String s2) {

            }

            @Override
            public AuxData onAuxCallback(int i) {
                return null;
            }

            @Override
            public void onMixStreamConfigUpdate(int i, String s, HashMap<String, Object> map) {

            }
        });

        //播放流的回调
        zegoLiveRoom.setZegoLivePlayerCallback(new IZegoLivePlayerCallback2() {
            @Override
            public void onInviteJoinLiveRequest(int i, String s, String s1, String s2) {

            }

            @Override
            public void onRecvEndJoinLiveCommand(String s, String s1, String s2) {

            }

            @Override
            public void onPlayStateUpdate(int error, String streamID) {
            }

            @Override
            public void onPlayQualityUpdate(String s, ZegoPlayStreamQuality zegoPlayStreamQuality) {

            }

            @Override
            public void onVideoSizeChangedTo(String s, int i, int i1) {

            }

            @Override
            public void onRecvRemoteAudioFirstFrame(String s) {

            }

            @Override
            public void onRecvRemoteVideoFirstFrame(String s) {

            }

            @Override
            public void onRenderRemoteVideoFirstFrame(String s) {

            }

            @Override
            public void onRemoteCameraStatusUpdate(String s, int i, int i1) {

            }

            @Override
            public void onRemoteMicStatusUpdate(String s, int i, int i1) {

            }
        });
    }

    /**
     * Only the owner publishes. Slot 0 and anchor_view are taken by the owner's own preview and
     * stream, the same slot and view that remote slot 0 streams use.
     */
    private void showOwnerStream() {
        if (isOwner) {
            //推流准备
            zegoLiveRoom.setPreviewView(anchor_view);
            zegoLiveRoom.setPreviewViewMode(1);
            zegoLiveRoom.startPreview();
            //推流
            try {
                // get(0) throws if the list is empty. The catch below then skips publishing, but
                // the preview already started above keeps running.
                ChatSpeaker cs = chatSpeakerList.get(0);
                cs.setStreamAvatar(Preference.getString(this, "avatar"));
                // The stream id is the stored user id plus "xq", e.g. user id "1024" gives
                // "1024xq". Remote clients find this stream by matching that id.
                cs.setStreamId(Preference.getString(this, "userId") + "xq");
                cs.setStreamName(Preference.getString(this, "userName"));
                cs.setGender(Preference.getInt(this, "userGender"));
                cs.setLocation(Preference.getString(this, "userProvince"));
                cs.setUid(Preference.getString(this, "userId"));
                // Writes the updated speaker back into slot 0 before publishing, so slot 0 holds
                // the owner's stream id when stream updates arrive.
                chatSpeakerList.set(0, cs);
                zegoLiveRoom.startPublishing(cs.getStreamId(), rid, 0);
            } catch (Exception e) {
                // Any failure while filling slot 0 or starting to publish is only logged. The
                // screen stays open with no published stream.
                Log.d("XQRoomAngelActivity==", "setOwnerSpeaker:Exception== " + e.getMessage());
            }
        }
    }

}
