package com.fenrora.yiduiyuan.module.part2.activity;

import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.TextureView;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import com.google.gson.Gson;
import com.opensource.svgaplayer.SVGAImageView;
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
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.util.Config;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ParseErrorUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.Angel1EnterView;
import com.fenrora.yiduiyuan.widget.Angel2EnterView;
import com.fenrora.yiduiyuan.widget.Angel3EnterView;
import com.fenrora.yiduiyuan.widget.BDDialog;
import com.fenrora.yiduiyuan.widget.BalloonView;
import com.fenrora.yiduiyuan.widget.BlessEnterView;
import com.fenrora.yiduiyuan.widget.DiamondGiftView;
import com.fenrora.yiduiyuan.widget.QR1View;
import com.fenrora.yiduiyuan.widget.QR2View;
import com.fenrora.yiduiyuan.widget.QR3View;
import com.fenrora.yiduiyuan.widget.RedPacketView;
import com.fenrora.yiduiyuan.widget.ShopEnterView;
import com.fenrora.yiduiyuan.widget.WomenKingEnterView;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public  class XQRoomSpecialActivity extends BaseActivity implements UserView {

    private String rid;

    /**
     * onDestroy posts this only when it exceeds 300, and it is divided by 10 there.
     */
    private float ownerSy;
    /**
     * Start time in milliseconds; onDestroy posts the time elapsed since it.
     */
    private long kbTime;

    private UserPresenter userPresenter;

    private ArrayList<ChatSpeaker> chatSpeakerList;// 坐麦list,[0]为房主
    private boolean isOwner;// 自己是否为房主

    protected FURenderer mFURenderer;
    private ZegoLiveRoom zegoLiveRoom;

    private TextureView anchor_view, anchor_view_guest1, anchor_view_guest2, anchor_view_guest3, anchor_view_guest4;
    private SVGAImageView imageView_svga, imageView_svga_special;

    private QRListHandler qrHandler;
    private QR1View qr1View;
    private QR2View qr2View;
    private QR3View qr3View;

    private Angel1EnterView angel1View;
    private Angel2EnterView angel2View;
    private Angel3EnterView angel3View;

    private BlessEnterView blessEnterView;
    private WomenKingEnterView womenKingEnterView;
    private RedPacketView redPacketView;
    private DiamondGiftView animation100;
    ImageView animation_image3;
    private BalloonView animation6;

    private ObjectAnimator acXAnimator, acYAnimator;

    /**
     * Any message on this main-thread handler runs hitEgg; the message contents are ignored.
     */
    private Handler eggHandler = new Handler(Looper.getMainLooper()) {//彩蛋逻辑
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hitEgg();
        }
    };
    /**
     * Any message runs checkAngelList on the main thread, whatever it carries.
     */
    private Handler angelHandler = new Handler(Looper.getMainLooper()) {//天使逻辑
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            checkAngelList();
        }
    };

    private BDDialog bdDialog;
    private DialogHandler dialogHandler;
    GiftHandler giftHandler;
    private RecommendHandler recommendHandler;
    private CardDismissHandler cardDismissHandler;
    private ScaleAnimation showAnim, hideAnim;

    private ShopEnterView shopEnterView;

    @Override
    protected void onDestroy() {
        if (shopEnterView!=null){
            shopEnterView.clearAnimator();
        }
        if (bdHandler!=null){
            bdHandler.removeCallbacksAndMessages(null);
        }
        if (bdDialog!=null&&bdDialog.isShowing()){
            bdDialog.dismiss();
        }
        // Reported only for the owner and only above 300, so the smallest value ever posted is 30
        // (300.5 gives 300, then 30).
        if (isOwner && ownerSy > 300) {
            // (long) binds to ownerSy before the division, so this is integer division of the
            // truncated value: 355.7 becomes 355, then 35. The second argument is elapsed
            // milliseconds since kbTime.
            EventBus.getDefault().post(new CustomEvent(40011, System.currentTimeMillis() - kbTime, (long) ownerSy / 10L));
        }
        if (angel1View != null) {
            angel1View.clearAnimator();
        }
        if (angel2View != null) {
            angel2View.clearAnimator();
        }
        if (angel3View != null) {
            angel3View.clearAnimator();
        }
        if (qr1View != null) {
            qr1View.clearAnimator();
        }
        if (qr2View != null) {
            qr2View.clearAnimator();
        }
        if (qr3View != null) {
            qr3View.clearAnimator();
        }
        if (blessEnterView != null) {
            blessEnterView.clearAnimator();
        }
        if (womenKingEnterView != null) {
            womenKingEnterView.clearAnimator();
        }
        if (animation100 != null) {
            animation100.clearAnimator();
        }
        if (animation_image3 != null) {
            animation_image3.clearAnimation();
        }
        if (imageView_svga != null) {
            imageView_svga.clearAnimation();
        }
        if (animation6 != null) {
            animation6.clearAnimator();
        }
        if (imageView_svga_special != null) {
            imageView_svga_special.clearAnimation();
        }
        // Both animations are cancelled without a null check, so they must exist by the time
        // onDestroy runs.
        showAnim.cancel();
        hideAnim.cancel();

        userPresenter.detachView();
        // Pending messages are removed before the reference is cleared, so no queued callback runs
        // against a destroyed activity.
        if (angelHandler != null) {
            angelHandler.removeCallbacksAndMessages(null);
        }
        angelHandler = null;
        if (recommendHandler != null) {
            recommendHandler.removeCallbacksAndMessages(null);
        }
        recommendHandler = null;
        if (dialogHandler != null) {
            dialogHandler.removeCallbacksAndMessages(null);
        }
        dialogHandler = null;
        if (giftHandler != null) {
            giftHandler.removeCallbacksAndMessages(null);
        }
        giftHandler = null;
        // Posted while this activity is still registered with EventBus; unregistering follows
        // directly.
        EventBus.getDefault().post(new CustomEvent(88888));
        EventBus.getDefault().unregister(this);
        leaveRoom();
        if (eggHandler != null) {
            eggHandler.removeCallbacksAndMessages(null);
        }
        eggHandler = null;
        if (countHandler != null) {
            countHandler.removeCallbacksAndMessages(null);
        }
        countHandler = null;
        if (acChangeHandler != null) {
            acChangeHandler.removeCallbacksAndMessages(null);
        }
        acChangeHandler = null;
        acXAnimator = null;
        acYAnimator = null;
        if (redHandler != null) {
            redHandler.removeCallbacksAndMessages(null);
        }
        redHandler = null;
        // Unlike the views above, redPacketView is not null-checked, so it must be set before the
        // activity can be destroyed.
        redPacketView.clearAnimator();
        if (cardDismissHandler != null) {
            cardDismissHandler.removeCallbacksAndMessages(null);
        }
        if (qrHandler != null) {
            qrHandler.removeCallbacksAndMessages(null);
        }
        // super.onDestroy() comes last so every handler and animator above is stopped first.
        super.onDestroy();
    }

    /**
     * 初始化房间并登录
     */
    private void initRoom() {
        zegoLiveRoom = new ZegoLiveRoom();
        // The renderer is created once and reused if initRoom runs again.
        if (mFURenderer == null) {
            mFURenderer = new FURenderer.Builder(this)
                    .maxFaces(5)
                    .inputTextureType(0)
                    .build();
        }

        // Static settings are applied before initSDK so the engine started below uses the external
        // face filter and the audio sample rate.
        ZegoExternalVideoFilter.setVideoFilterFactory(new VideoFilterFactoryDemo(VideoFilterFactoryDemo.FilterType.FilterType_ASYNCI420Mem, mFURenderer), 0);
        ZegoLiveRoom.setConfig("audio_encoder_samplerate=48000");
        // 0L: placeholder for the Zego app id
        zegoLiveRoom.initSDK(0L, Config.GEGO_APPSIGN, new IZegoInitSDKCompletionCallback() {
            @Override
            public void onInitSDK(int i) {
                Log.d("XQSpecial==", "onInitSDK: " + i);
                // loginRoom runs only after a successful init. Any non-zero result shows a toast
                // and closes the activity.
                if (i == 0) {
                    zegoLiveRoom.setLatencyMode(2);
                    loginRoom();
                } else {
                    ToastUtil.show(XQRoomSpecialActivity.this, "房间初始化失败");
                    finish();
                }
            }
        });
        zegoLiveRoom.enableBeautifying(0);
        ZegoAvConfig config = new ZegoAvConfig(0);
        zegoLiveRoom.setAVConfig(config);
        zegoLiveRoom.setZegoRoomCallback(new IZegoRoomCallback() {
            @Override
            public void onKickOut(int i, String s, String s1) {

            }

            @Override
            public void onDisconnect(int i, String s) {

            }

            @Override
            public void onReconnect(int i, String s) {

            }

            @Override
            public void onTempBroken(int i, String s) {

            }

            @Override
            public void onStreamUpdated(int i, ZegoStreamInfo[] zegoStreamInfos, String s) {
                for (int x = 0; x < zegoStreamInfos.length; x++) {
                    ZegoStreamInfo zegoStreamInfo = zegoStreamInfos[x];
                    Log.d("XQSpecial==", "onStreamUpdated: Change==" + i + " and " + zegoStreamInfo.streamID);
                    switch (i) {
                        case 2002:// 清空拉流
                            // An empty stream id is skipped rather than passed to
                            // stopPlayingStream.
                            if (FormatUtil.isNotEmpty(zegoStreamInfo.streamID)) {
                                zegoLiveRoom.stopPlayingStream(zegoStreamInfo.streamID);
                            }
                            break;
                        case 2001:// 拉流
                            // Streams are matched to seats by stream id. The list index picks the
                            // view (0 is the owner, 1 to 4 are guests). A stream with no matching
                            // seat, or a seat index of 5 or more, is never played.
                            for (int i1 = 0; i1 < chatSpeakerList.size(); i1++) {
                                ChatSpeaker cs = chatSpeakerList.get(i1);
                                if (FormatUtil.isNotEmpty(cs.getStreamId()) && zegoStreamInfo.streamID.equals(cs.getStreamId())) {
                                    switch (i1) {
                                        case 0://房主
                                            zegoLiveRoom.startPlayingStream(cs.getStreamId(), anchor_view);
                                            zegoLiveRoom.setViewMode(1, cs.getStreamId());
                                            break;
                                        case 1://嘉宾1
                                            zegoLiveRoom.startPlayingStream(cs.getStreamId(), anchor_view_guest1);
                                            zegoLiveRoom.setViewMode(1, cs.getStreamId());
                                            break;
                                        case 2://嘉宾2
                                            zegoLiveRoom.startPlayingStream(cs.getStreamId(), anchor_view_guest2);
                                            zegoLiveRoom.setViewMode(1, cs.getStreamId());
                                            break;
                                        case 3://嘉宾3
                                            zegoLiveRoom.startPlayingStream(cs.getStreamId(), anchor_view_guest3);
                                            zegoLiveRoom.setViewMode(1, cs.getStreamId());
                                            break;
                                        case 4://嘉宾4
                                            zegoLiveRoom.startPlayingStream(cs.getStreamId(), anchor_view_guest4);
                                            zegoLiveRoom.setViewMode(1, cs.getStreamId());
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onStreamExtraInfoUpdated(ZegoStreamInfo[] zegoStreamInfos, String s) {

            }

            @Override
            public void onRecvCustomCommand(String s, String s1, String s2, String s3) {

            }
        });
        zegoLiveRoom.setZegoLivePublisherCallback(new IZegoLivePublisherCallback() {
            @Override
            public void onPublishStateUpdate(int i, String s, HashMap<String, Object> hashMap) {
                Log.d("XQSpecial==", "onPublishStateUpdate: " + i);
            }

            @Override
            public void onJoinLiveRequest(int i, String s, String s1, String s2) {

            }

            @Override
            public void onPublishQualityUpdate(String s, ZegoPublishStreamQuality zegoPublishStreamQuality) {
                Log.d("XQSpecial==", "onPublishQualityUpdate: " + s);
            }

            @Override
            public AuxData onAuxCallback(int i) {
                return null;
            }

            @Override
            public void onCaptureVideoSizeChangedTo(int i, int i1) {

            }

            @Override
            public void onMixStreamConfigUpdate(int i, String s, HashMap<String, Object> hashMap) {

            }

            @Override
            public void onCaptureVideoFirstFrame() {

            }

            @Override
            public void onCaptureAudioFirstFrame() {

            }
        });
        zegoLiveRoom.setZegoLivePlayerCallback(new IZegoLivePlayerCallback2() {
            @Override
            public void onPlayStateUpdate(int i, String s) {
                // A non-zero state for a named stream is answered by starting that stream again in
                // the view its seat selects. The seat-to-view mapping must stay the same as in
                // onStreamUpdated.
                if (i != 0 && FormatUtil.isNotEmpty(s)) {
                    for (int i1 = 0; i1 < chatSpeakerList.size(); i1++) {
                        ChatSpeaker cs = chatSpeakerList.get(i1);
                        if (FormatUtil.isNotEmpty(cs.getStreamId()) && s.equals(cs.getStreamId())) {
                            switch (i1) {
                                case 0://房主
                                    zegoLiveRoom.startPlayingStream(cs.getStreamId(), anchor_view);
                                    zegoLiveRoom.setViewMode(1, cs.getStreamId());
                                    break;
                                case 1://嘉宾1
                                    zegoLiveRoom.startPlayingStream(cs.getStreamId(), anchor_view_guest1);
                                    zegoLiveRoom.setViewMode(1, cs.getStreamId());
                                    break;
                                case 2://嘉宾2
                                    zegoLiveRoom.startPlayingStream(cs.getStreamId(), anchor_view_guest2);
                                    zegoLiveRoom.setViewMode(1, cs.getStreamId());
                                    break;
                                case 3://嘉宾3
                                    zegoLiveRoom.startPlayingStream(cs.getStreamId(), anchor_view_guest3);
                                    zegoLiveRoom.setViewMode(1, cs.getStreamId());
                                    break;
                                case 4://嘉宾4
                                    zegoLiveRoom.startPlayingStream(cs.getStreamId(), anchor_view_guest4);
                                    zegoLiveRoom.setViewMode(1, cs.getStreamId());
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }

            @Override
            public void onPlayQualityUpdate(String s, ZegoPlayStreamQuality zegoPlayStreamQuality) {

            }

            @Override
            public void onInviteJoinLiveRequest(int i, String s, String s1, String s2) {

            }

            @Override
            public void onRecvEndJoinLiveCommand(String s, String s1, String s2) {

            }

            @Override
            public void onVideoSizeChangedTo(String s, int i, int i1) {

            }

            @Override
            public void onRemoteCameraStatusUpdate(String s, int i, int i1) {

            }

            @Override
            public void onRemoteMicStatusUpdate(String s, int i, int i1) {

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
        });
    }

    private void showOwnerStream() {
        // Only the owner previews and publishes; the preview goes into the seat-0 view.
        if (!isOwner) {
            return;
        }
        zegoLiveRoom.setPreviewView(anchor_view);
        zegoLiveRoom.setPreviewViewMode(1);
        zegoLiveRoom.startPreview();
        // If chatSpeakerList is empty, get(0) throws and publishing is skipped. The local preview
        // started above keeps running.
        try {
            ChatSpeaker cs = chatSpeakerList.get(0);
            cs.setStreamAvatar(Preference.getString(XQRoomSpecialActivity.this, "avatar"));
            // The stream id is the user id with "xq" appended, e.g. "123" becomes "123xq". Seat 0
            // now carries the id that the stream callbacks compare against.
            cs.setStreamId(Preference.getString(XQRoomSpecialActivity.this, "userId") + "xq");
            cs.setStreamName(Preference.getString(XQRoomSpecialActivity.this, "userName"));
            cs.setGender(Preference.getInt(XQRoomSpecialActivity.this, "userGender"));
            cs.setLocation(Preference.getString(XQRoomSpecialActivity.this, "userProvince"));
            cs.setUid(Preference.getString(XQRoomSpecialActivity.this, "userId"));
            chatSpeakerList.set(0, cs);
            // The owner publishes into the room identified by rid under the stream id set above.
            zegoLiveRoom.startPublishing(cs.getStreamId(), rid, 0);
        } catch (Exception e) {
            Log.d("XQSpecial==", "setOwnerSpeaker:Exception== " + e.getMessage());
        }
    }

    /**
     * Holds the activity weakly so a pending socket callback does not keep a finished activity
     * alive.
     */
    private static class PomeloDataHandler implements OnDataHandler {//相关socket监听器
        private WeakReference<XQRoomSpecialActivity> activityRef;

        private PomeloDataHandler(XQRoomSpecialActivity xqRoomSpecialActivity) {
            this.activityRef = new WeakReference<>(xqRoomSpecialActivity);
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            // Messages that arrive after the activity is gone or destroyed are dropped before any
            // parsing or event posting.
            if (activityRef.get() == null || activityRef.get().isDestroyed()) {
                return;//防止退出activity后此处仍收到消息执行而崩溃
            }
            Gson gson = new Gson();
            BaseResponse br = gson.fromJson(data.getBodyJson().toString(), BaseResponse.class);
            // Code 200 and every other code post different events. The error text is passed along
            // only on the non-200 path.
            if (br.getCode() == 200) {
                EventBus.getDefault().post(new CustomEvent(50004));
            } else {
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(br.getError())));
            }
        }
    }
}
