package com.fenrora.yiduiyuan.module.part2.activity;

import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.fenrora.yiduiyuan.adapter.YDY_ChatAllAdapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.ChatSpeaker;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.socketResponse.ActionApply;
import com.fenrora.yiduiyuan.response.socketResponse.ChatMessage;
import com.fenrora.yiduiyuan.response.socketResponse.OnlineInfoResponse;
import com.fenrora.yiduiyuan.util.Config;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ParseErrorUtil;
import com.fenrora.yiduiyuan.util.Preference;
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

public class XQRoomActivity extends BaseActivity implements UserView {

    // 即构 AppID，需填入实际值
    private static final long ZEGO_APP_ID = 0L;

    private UserPresenter userPresenter;
    private boolean isOwner;
    private String rid;
    private String roomType;

    private long kbTime;
    private float ownerSy;

    private RecommendHandler2 recommendHandler;

    private SpeakerExclusiveHandler speakerExclusiveHandler;
    private TimeHandler timeHandler;
    private DialogHandler2 dialogHandler;
    private CardDismissHandler cardDismissHandler;
    private InterestHandler interestHandler;
    private QrHandler qrHandler;
    GiftHandler giftHandler;

    /*红包*/
    private RedPacketView redPacketView;

    /**
     * 保存每个Speaker的状态
     */
    private ArrayList<ChatSpeaker> chatSpeakerList;

    private ZegoLiveRoom zegoLiveRoom;
    private TextureView anchor_view;
    private TextureView anchor_view_guest1;
    private TextureView anchor_view_guest2;
    private ImageView anchor_view_guest1_invite;
    private ImageView anchor_view_guest2_invite;
    private TextView anchor_guest1_online;
    private TextView anchor_guest2_online;

    private View guest_info1;
    private View guest_info2;
    private View layout_guest;
    private View layout_online;
    private View layout_special_gift;

    private ObjectAnimator acXAnimator;
    private ObjectAnimator acYAnimator;
    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;

    private Angel1EnterView angel1View;
    private Angel2EnterView angel2View;
    private Angel3EnterView angel3View;
    private QR1View qr1View;
    private QR2View qr2View;
    private QR3View qr3View;
    private BlessEnterView blessEnterView;
    private WomenKingEnterView womenKingEnterView;
    private DiamondGiftView animation100;
    private BalloonView animation6;
    ImageView animation_image3;
    private SVGAImageView imageView_svga;
    private SVGAImageView imageView_svga_special;
    private BDDialog bdDialog;

    /**
     * 直播互动的申请列表
     */
    private ArrayList<ActionApply> applyMaleList;
    private ArrayList<ActionApply> applyFemaleList;

    /**
     * 直播在线列表
     */
    private ArrayList<ChatMessage> onlineList;

    private YDY_ChatAllAdapter allAdapter;

    /**
     * Bound to the main looper, so hitEgg always runs on the UI thread whichever thread sends the
     * message. onDestroy sets it to null.
     */
    private Handler eggHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hitEgg();
        }
    };

    /**
     * Same as eggHandler: checkAngelList runs on the UI thread, and the field is null after
     * onDestroy.
     */
    private Handler angelHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            checkAngelList();
        }
    };

    /**
     * Removes the user from every list only when this side owns the room, then frees any guest
     * seat the user holds, whoever is watching. Each list loses just its first entry with that
     * uid, so duplicates stay.
     */
    private void removeUser(String uid) {
        if (isOwner) {
            for (ChatMessage chatMessage : maleList) {
                if (chatMessage.getUid().equals(uid)) {
                    // Removing inside a for-each and then iterating on would throw
                    // ConcurrentModificationException, so each loop must break right after its
                    // removal.
                    maleList.remove(chatMessage);
                    break;
                }
            }

            for (ChatMessage chatMessage : femaleList) {
                if (chatMessage.getUid().equals(uid)) {
                    femaleList.remove(chatMessage);
                    break;
                }
            }

            for (ActionApply actionApply : applyMaleList) {
                if (actionApply.getUid().equals(uid)) {
                    applyMaleList.remove(actionApply);
                    break;
                }
            }

            for (ActionApply actionApply : applyFemaleList) {
                if (actionApply.getUid().equals(uid)) {
                    applyFemaleList.remove(actionApply);
                    break;
                }
            }

            for (ChatMessage chatMessage : onlineList) {
                if (chatMessage.getUid().equals(uid)) {
                    onlineList.remove(chatMessage);
                    break;
                }
            }
            if (allAdapter != null) {
                allAdapter.notifyDataSetChanged();
            }
            updateOnlineCount();
        }

        // 更新连麦嘉宾数据
        for (int i = 1; i < chatSpeakerList.size(); i++) {
            ChatSpeaker chatSpeaker = chatSpeakerList.get(i);
            // A seat with an empty stream id or uid is already free and is skipped, so an empty
            // uid never matches an empty seat.
            if (FormatUtil.isNotEmpty(chatSpeaker.getStreamId()) && FormatUtil.isNotEmpty(chatSpeaker.getUid())
                    && chatSpeaker.getUid().equals(uid)) {
                zegoLiveRoom.stopPlayingStream(chatSpeaker.getStreamId());
                switch (i) {
                    case 1:
                        anchor_view_guest1_invite.setVisibility(View.VISIBLE);
                        resetSpeakerRank1();
                        guest_info1.setVisibility(View.INVISIBLE);
                        chatSpeaker.resetSpeaker();
                        chatSpeakerList.set(i, chatSpeaker);
                        if (interestHandler != null) {
                            // This drops every pending interestHandler message, not just the ones
                            // for the freed seat.
                            interestHandler.removeCallbacksAndMessages(null);
                        }
                        break;
                    case 2:
                        anchor_view_guest2_invite.setVisibility(View.VISIBLE);
                        resetSpeakerRank2();
                        guest_info2.setVisibility(View.INVISIBLE);
                        chatSpeaker.resetSpeaker();
                        chatSpeakerList.set(i, chatSpeaker);

                        if (interestHandler != null) {
                            interestHandler.removeCallbacksAndMessages(null);
                        }
                        break;
                }
            }
        }

        // Checked after the seat loop so it sees the visibility just set there. The guest area
        // hides only when both guest panels are invisible.
        if (isOwner &&
                guest_info1.getVisibility() == View.INVISIBLE &&
                guest_info2.getVisibility() == View.INVISIBLE) {
            layout_guest.setVisibility(View.GONE);
        }

        if (isOwner) {
            // Invite data is rebuilt only while the online panel is showing.
            if (layout_online.getVisibility() == View.VISIBLE) {
                updateInviteData();
            }
        }
    }

    /**
     * Room type "2" counts at most one online guest per side, based on whether seat 1 or 2 has a
     * stream; other types count the whole male and female lists. For example, 3 applicants and an
     * occupied seat in type "2" gives "3申请/1在线". Type "2" needs chatSpeakerList to hold at least
     * three slots.
     */
    private void updateOnlineCount() {
        if("2".equals(roomType)){
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(applyMaleList.size());
            stringBuilder.append("申请/");
            int maleOnline = 0;

            if(!FormatUtil.isEmpty(chatSpeakerList.get(1).getStreamId())) {
                maleOnline = 1;
            }
            stringBuilder.append(maleOnline);
            stringBuilder.append("在线");
            anchor_guest1_online.setText(stringBuilder.toString());
            // Empties the builder so it can be reused for the second label.
            stringBuilder.delete(0, stringBuilder.toString().length());

            stringBuilder.append(applyFemaleList.size());
            stringBuilder.append("申请/");
            int femaleOnline = 0;
            if(!FormatUtil.isEmpty(chatSpeakerList.get(2).getStreamId())) {
                femaleOnline = 1;
            }
            stringBuilder.append(femaleOnline);
            stringBuilder.append("在线");
            anchor_guest2_online.setText(stringBuilder.toString());
        }else{
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(applyMaleList.size());
            stringBuilder.append("申请/");
            stringBuilder.append(maleList.size());
            stringBuilder.append("在线");
            anchor_guest1_online.setText(stringBuilder.toString());
            stringBuilder.delete(0, stringBuilder.toString().length());

            stringBuilder.append(applyFemaleList.size());
            stringBuilder.append("申请/");
            stringBuilder.append(femaleList.size());
            stringBuilder.append("在线");
            anchor_guest2_online.setText(stringBuilder.toString());
        }
    }

    private ShopEnterView shopEnterView;

    private ArrayList<ChatMessage> maleList;
    private ArrayList<ChatMessage> femaleList;

    /**
     * Holds the activity weakly so a socket reply that arrives late does not keep a finished
     * activity alive. Replies for a collected or destroyed activity are dropped.
     */
    private static class OnlineInfoHandler implements OnDataHandler {

        private WeakReference<XQRoomActivity> weakReference;

        private OnlineInfoHandler(XQRoomActivity homeActivity) {
            weakReference = new WeakReference<>(homeActivity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            //获取房间在线用户列表回复
            if (weakReference.get() == null || weakReference.get().isDestroyed()) return;
            Gson gson = new Gson();
            OnlineInfoResponse onlineInfoResponse = gson.fromJson(message.getBodyJson().toString(), OnlineInfoResponse.class);
            // Error 0 is taken as success and the raw message is forwarded. Any other code is
            // forwarded as parsed error text.
            if (onlineInfoResponse.getError() == 0) {
                EventBus.getDefault().post(new CustomEvent(16013, message));
            } else {
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(onlineInfoResponse.getError())));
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
        if (bdDialog != null) {
            if (bdDialog.isShowing()) {
                bdDialog.dismiss();
            }
        }
        if (isOwner) {
            // Only an owner whose ownerSy exceeds 300 posts this event. The float is cast to long
            // before the integer division, so 345.7 gives 345 / 10 = 34. hz is the elapsed
            // milliseconds since kbTime.
            if (ownerSy > 300) {
                long hz = System.currentTimeMillis() - kbTime;
                long yuan = (long) ownerSy / 10;
                EventBus.getDefault().post(new CustomEvent(40011, hz, yuan));
            }
        }

        specialHandler.removeCallbacksAndMessages(null);
        showAnimator.cancel();
        hideAnimator.cancel();
        if (inviteCountDownHandler != null) {
            inviteCountDownHandler.removeCallbacksAndMessages(null);
            inviteCountDownHandler = null;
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
        if (layout_special_gift != null) {
            layout_special_gift.clearAnimation();
        }
        showAnimator = null;
        hideAnimator = null;

        // Each handler below is emptied with removeCallbacksAndMessages(null) so no queued message
        // runs against this activity after it is destroyed. Several are then set to null, so later
        // senders must check for null.
        userPresenter.detachView();
        if (timeHandler != null) {
            timeHandler.removeCallbacksAndMessages(null);
        }
        timeHandler = null;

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

        if (speakerExclusiveHandler != null) {
            speakerExclusiveHandler.removeCallbacksAndMessages(null);
        }
        speakerExclusiveHandler = null;

        if (eggHandler != null) {
            eggHandler.removeCallbacksAndMessages(null);
        }
        eggHandler = null;
        if (countHandler != null) {
            countHandler.removeCallbacksAndMessages(null);
        }
        countHandler = null;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = null;

        if (acChangeHandler != null) {
            acChangeHandler.removeCallbacksAndMessages(null);
        }

        acChangeHandler = null;
        acXAnimator = null;
        acYAnimator = null;
        if (cardDismissHandler != null) {
            cardDismissHandler.removeCallbacksAndMessages(null);
        }
        if (interestHandler != null) {
            interestHandler.removeCallbacksAndMessages(null);
        }
        if (qrHandler != null) {
            qrHandler.removeCallbacksAndMessages(null);
        }

        // The event is posted before unregistering and before leaving the room. super.onDestroy
        // runs only after all cleanup.
        EventBus.getDefault().post(new CustomEvent(88888));
        EventBus.getDefault().unregister(this);
        leaveRoom();
        redHandler.removeCallbacksAndMessages(null);
        redHandler = null;
        redPacketView.clearAnimator();
        super.onDestroy();
    }

    protected FURenderer mFURenderer;

    /**
     * An existing FURenderer is kept, so calling this again does not build a second renderer. The
     * filter factory and the global config are set before initSDK is called.
     */
    private void initRoom() {
        zegoLiveRoom = new ZegoLiveRoom();
        if (mFURenderer == null) {
            mFURenderer = new FURenderer.Builder(this)
                    .maxFaces(4)
                    .inputTextureType(0)
                    .build();
        }
        ZegoExternalVideoFilter.setVideoFilterFactory(new VideoFilterFactoryDemo(VideoFilterFactoryDemo.FilterType.FilterType_ASYNCI420Mem, mFURenderer), 0);

        ZegoLiveRoom.setConfig("audio_encoder_samplerate=48000");

        // 初始化SDK
        zegoLiveRoom.initSDK(ZEGO_APP_ID, Config.GEGO_APPSIGN, new IZegoInitSDKCompletionCallback() {
            @Override
            public void onInitSDK(int state) {
                Log.d("XQRoomActivity===", "onInitSDK: " + state);
                // State 0 is treated as success. loginRoom is reached only from here, so login
                // never starts before the SDK has initialised; any other state closes the
                // activity.
                if (state == 0) {
                    zegoLiveRoom.setLatencyMode(2);
                    loginRoom();
                } else {
                    finish();
                }
            }
        });

        // 美颜相关
        zegoLiveRoom.enableBeautifying(0);

        ZegoAvConfig ZegoAvConfig = new ZegoAvConfig(0);
        zegoLiveRoom.setAVConfig(ZegoAvConfig);

        // 设置房间事件回调
        zegoLiveRoom.setZegoRoomCallback(new IZegoRoomCallback() {
            @Override
            public void onKickOut(int i, String s, String s1) {

            }

            @Override
            public void onDisconnect(int err, String roomID) {
            }

            @Override
            public void onReconnect(int i, String s) {
            }

            @Override
            public void onTempBroken(int i, String s) {

            }

            //流更新
            @Override
            public void onStreamUpdated(int type, ZegoStreamInfo[] streamList, String roomID) {
                // Added streams are matched by id against every seat. Seat 0 plays into
                // anchor_view, seat 1 into guest1 and seat 2 into guest2. A stream whose id
                // matches no seat is ignored.
                for (int j = 0; j < streamList.length; j++) {
                    //查找到的流信息
                    ZegoStreamInfo streamItem = streamList[j];

                    switch (type) {
                        //房间新增流
                        case 2001:
                            for (int i = 0; i < chatSpeakerList.size(); i++) {
                                ChatSpeaker chatSpeaker = chatSpeakerList.get(i);
                                // Seats with an empty stream id are skipped so they can never
                                // match.
                                if (FormatUtil.isNotEmpty(chatSpeaker.getStreamId()) && streamItem.streamID.equals(chatSpeaker.getStreamId())) {
                                    switch (i) {
                                        case 0:
                                            zegoLiveRoom.startPlayingStream(streamItem.streamID, anchor_view);
                                            zegoLiveRoom.setViewMode(1, streamItem.streamID);
                                            break;
                                        case 1:
                                            zegoLiveRoom.startPlayingStream(streamItem.streamID, anchor_view_guest1);
                                            zegoLiveRoom.setViewMode(1, streamItem.streamID);

                                            break;
                                        case 2:
                                            zegoLiveRoom.startPlayingStream(streamItem.streamID, anchor_view_guest2);
                                            zegoLiveRoom.setViewMode(1, streamItem.streamID);

                                            break;
                                    }
                                }
                            }
                            break;
                        //删除流
                        case 2002:
                            // Playback stops by stream id alone. Seat state and views are left as
                            // they are, and that is handled in removeUser.
                            if (FormatUtil.isNotEmpty(streamItem.streamID)) {
                                zegoLiveRoom.stopPlayingStream(streamItem.streamID); //停止拉流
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
            public void onPublishStateUpdate(int state, String streamID, HashMap<String, Object> info) {
                Log.d("XQRoomActivity===", "onPublishStateUpdate: " + state);
            }

            @Override
            public void onJoinLiveRequest(int requestId, String fromUserId, String fromUserName, String roomId) {
                Log.d("XQRoomActivity===", "onJoinLiveRequest: " + requestId);

            }

            @Override
            public AuxData onAuxCallback(int dataLen) {
                return null;
            }

            @Override
            public void onCaptureVideoSizeChangedTo(int width, int height) {

            }

            @Override
            public void onCaptureVideoFirstFrame() {

            }

            @Override
            public void onCaptureAudioFirstFrame() {

            }

            @Override
            public void onPublishQualityUpdate(String s, ZegoPublishStreamQuality zegoPublishStreamQuality) {

            }

            @Override
            public void onMixStreamConfigUpdate(int i, String s, HashMap<String, Object> hashMap) {

            }
        });

        //拉流回调
        zegoLiveRoom.setZegoLivePlayerCallback(new IZegoLivePlayerCallback2() {
            @Override
            public void onInviteJoinLiveRequest(int i, String s, String s1, String s2) {

            }

            @Override
            public void onRecvEndJoinLiveCommand(String s, String s1, String s2) {

            }

            @Override
            public void onPlayStateUpdate(int i, String s) {

            }

            @Override
            public void onPlayQualityUpdate(String s, ZegoPlayStreamQuality zegoPlayStreamQuality) {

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
            public void onVideoSizeChangedTo(String s, int i, int i1) {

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
     * 房主开启预览并推流
     */
    private void showOwnerStream() {
        // Only the owner previews and publishes. Non-owners only play streams through
        // onStreamUpdated.
        if (isOwner) {
            zegoLiveRoom.setPreviewView(anchor_view); //设置预览的TextureView
            // 设置预览显示模式
            zegoLiveRoom.setPreviewViewMode(1);

            // 开启预览
            zegoLiveRoom.startPreview();

            ChatSpeaker chatSpeaker = chatSpeakerList.get(0);
            // The owner's stream id is the stored user id plus "xq", for example "1024" gives
            // "1024xq". Slot 0 keeps this id so the seat-0 match in onStreamUpdated can find it.
            chatSpeaker.setStreamId(Preference.getString(XQRoomActivity.this, "userId") + "xq");
            chatSpeaker.setStreamName(Preference.getString(XQRoomActivity.this, "userName"));
            chatSpeakerList.set(0, chatSpeaker);
            // Published under the room id rid with flag 0, after the preview view and mode are
            // set.
            zegoLiveRoom.startPublishing(chatSpeaker.getStreamId(), rid, 0);
        }
    }

}
