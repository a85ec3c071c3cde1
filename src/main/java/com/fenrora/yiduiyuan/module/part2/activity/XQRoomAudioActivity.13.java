package com.fenrora.yiduiyuan.module.part2.activity;

import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import com.google.gson.Gson;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoInitSDKCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback2;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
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
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.Angel1EnterView;
import com.fenrora.yiduiyuan.widget.Angel2EnterView;
import com.fenrora.yiduiyuan.widget.Angel3EnterView;
import com.fenrora.yiduiyuan.widget.BDDialog;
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

public class XQRoomAudioActivity extends BaseActivity implements UserView {
    private float ownerSy;

    private ShopEnterView shopEnterView;

    private BDDialog bdDialog;

    private ObjectAnimator acXAnimator;
    private ObjectAnimator acYAnimator;

    private Angel1EnterView angel1View;
    private Angel2EnterView angel2View;
    private Angel3EnterView angel3View;

    private DiamondGiftView animation100;
    ImageView animation_image3;

    private CardDismissHandler cardDismissHandler;
    private DialogHandler dialogHandler;
    GiftHandler giftHandler;

    private QRListHandler qrHandler;
    private QR1View qr1View;
    private QR2View qr2View;
    private QR3View qr3View;

    private BlessEnterView blessEnterView;

    private WomenKingEnterView womenKingEnterView;

    private ZegoLiveRoom zegoLiveRoom;

    private RedPacketView redPacketView;

    private boolean isOwner;

    private long kbTime;

    private UserPresenter userPresenter;
    private ArrayList<ChatSpeaker> chatSpeakerList;

    /**
     * Bound to the main looper, so hitEgg runs on the UI thread. Every message triggers it,
     * whatever its content.
     */
    private Handler eggHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hitEgg();
        }
    };

    /**
     * Bound to the main looper, so checkAngelList runs on the UI thread. Every message triggers
     * it, whatever its content.
     */
    private Handler angelHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            checkAngelList();
        }
    };

    /**
     * Static and holding only a weak reference, so a pending socket reply does not keep a finished
     * activity in memory.
     */
    private static class RoomDataHandler implements OnDataHandler {
        private WeakReference<XQRoomAudioActivity> activityRef;

        private RoomDataHandler(XQRoomAudioActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            // Drop replies that arrive after the activity was collected or destroyed, so no event
            // is posted for a screen that is gone.
            if (activityRef.get() == null || activityRef.get().isDestroyed()) {
                return;
            }
            BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
            // A 200 code posts 50004. Any other code posts 15002 with the parsed error text.
            if (baseResponse.getCode() == 200) {
                EventBus.getDefault().post(new CustomEvent(50004));
            } else {
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (shopEnterView != null) {
            shopEnterView.clearAnimator();
        }
        if (bdHandler != null) {
            bdHandler.removeCallbacksAndMessages(null);
        }

        // Dismiss only a dialog that is still showing.
        if (bdDialog != null && bdDialog.isShowing()) {
            bdDialog.dismiss();
        }

        if (isOwner && ownerSy > 300) {
            // Only an owner whose ownerSy is above 300 reports on exit. The event carries the
            // milliseconds since kbTime and ownerSy cast to long before dividing by 10, so 459.9
            // becomes 459 and then 45.
            EventBus.getDefault().post(new CustomEvent(40011, System.currentTimeMillis() - kbTime, ((long) ownerSy / 10)));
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

        // userPresenter, dialogHandler and redPacketView are used here without a null check, so
        // they must be assigned before the activity can be destroyed.
        userPresenter.detachView();

        // Each handler drops all its pending messages and callbacks, so hitEgg, checkAngelList and
        // the other delayed work cannot run after destroy. The field is then set to null.
        if (angelHandler != null) {
            angelHandler.removeCallbacksAndMessages(null);
        }
        angelHandler = null;

        dialogHandler.removeCallbacksAndMessages(null);

        if (giftHandler != null) {
            giftHandler.removeCallbacksAndMessages(null);
        }
        giftHandler = null;
        // Posted before unregister, while this activity is still registered with EventBus.
        EventBus.getDefault().post(new CustomEvent(88888));
        EventBus.getDefault().unregister(this);

        // The room is left after EventBus is unregistered, so events triggered by leaving are not
        // delivered to this activity.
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

        // Animators on the entry and gift views are cleared so none keeps running after the
        // activity is gone.
        redPacketView.clearAnimator();

        if (cardDismissHandler != null) {
            cardDismissHandler.removeCallbacksAndMessages(null);
        }

        if (qrHandler != null) {
            qrHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private void initRoom() {
        zegoLiveRoom = new ZegoLiveRoom();

        // Static setting, applied before initSDK is called on the new instance.
        ZegoLiveRoom.setConfig("audio_encoder_samplerate=48000");
        // placeholder app id
        zegoLiveRoom.initSDK(0L, Config.GEGO_APPSIGN, new IZegoInitSDKCompletionCallback() {
            @Override
            public void onInitSDK(int i) {
                Log.d("XQRoomAudioActivity==", "onInitSDK: " + i);
                // Login happens only after the SDK reports 0. Any other code shows a toast and
                // closes the screen, so the room is never joined.
                if (i == 0) {
                    zegoLiveRoom.setLatencyMode(2);
                    loginRoom();
                } else {
                    ToastUtil.show(XQRoomAudioActivity.this, "房间初始化失败");
                    finish();
                }
            }
        });

        // Registered right after initSDK is called, not inside its completion callback. Only
        // stream updates act here; the other room callbacks are empty.
        zegoLiveRoom.setZegoRoomCallback(new IZegoRoomCallback() {
            @Override
            public void onDisconnect(int i, String s) {
            }

            @Override
            public void onKickOut(int i, String s, String s1) {

            }

            @Override
            public void onReconnect(int i, String s) {

            }

            @Override
            public void onStreamExtraInfoUpdated(ZegoStreamInfo[] zegoStreamInfos, String s) {

            }

            @Override
            public void onStreamUpdated(int i, ZegoStreamInfo[] zegoStreamInfos, String s) {
                // Each changed stream is handled on its own. An empty array does nothing.
                for (int j = 0; j < zegoStreamInfos.length; j++) {
                    ZegoStreamInfo zegoStreamInfo = zegoStreamInfos[j];
                    Log.d("XQRoomAudioActivity==", "onStreamUpdated: Change==" + i + " and " + zegoStreamInfo.streamID);

                    switch (i) {
                        // stream added
                        case 2001:
                            // Only streams whose id matches a speaker in chatSpeakerList are
                            // played. Unknown streams and speakers with an empty stream id are
                            // skipped. The list must be non-null by the time a stream is added.
                            for (int k = 0; k < chatSpeakerList.size(); k++) {
                                ChatSpeaker chatSpeaker = chatSpeakerList.get(k);
                                if (FormatUtil.isNotEmpty(chatSpeaker.getStreamId())) {
                                    if (zegoStreamInfo.streamID.equals(chatSpeaker.getStreamId())) {
                                        zegoLiveRoom.startPlayingStream(chatSpeaker.getStreamId(), null);
                                    }
                                }

                            }

                            break;
                        // stream deleted
                        case 2002:
                            // Removal is not checked against chatSpeakerList, so any stream with a
                            // non-empty id is stopped.
                            if (FormatUtil.isNotEmpty(zegoStreamInfo.streamID)) {
                                zegoLiveRoom.stopPlayingStream(zegoStreamInfo.streamID);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onTempBroken(int i, String s) {

            }

            @Override
            public void onRecvCustomCommand(String s, String s1, String s2, String s3) {

            }
        });


        zegoLiveRoom.setZegoLivePublisherCallback(new IZegoLivePublisherCallback() {

            @Override
            public void onPublishStateUpdate(int i, String s, HashMap<String, Object> hashMap) {
                Log.d("XQRoomAudioActivity==", "onPublishStateUpdate: " + i);
            }

            @Override
            public void onJoinLiveRequest(int i, String s, String s1, String s2) {

            }

            @Override
            public void onPublishQualityUpdate(String s, ZegoPublishStreamQuality zegoPublishStreamQuality) {
                Log.d("XQRoomAudioActivity==", "onPublishQualityUpdate: " + s);
            }

            @Override
            public void onCaptureVideoSizeChangedTo(int i, int i1) {

            }

            @Override
            public void onCaptureVideoFirstFrame() {

            }

            @Override
            public void onCaptureAudioFirstFrame() {

            }

            @Override
            public void onMixStreamConfigUpdate(int i, String s, HashMap<String, Object> hashMap) {

            }

            @Override
            public AuxData onAuxCallback(int i) {
                return null;
            }
        });

        zegoLiveRoom.setZegoLivePlayerCallback(new IZegoLivePlayerCallback2() {

            @Override
            public void onPlayStateUpdate(int i, String s) {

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
}
