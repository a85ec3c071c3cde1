package com.fenrora.yiduiyuan.module.part2.activity;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.zego.videofilter.faceunity.FURenderer;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.adapter.YDY_AngelRankAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_ChatAllAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_ChatInvitePart1Adapter;
import com.fenrora.yiduiyuan.adapter.YDY_ChatInvitePart2Adapter;
import com.fenrora.yiduiyuan.adapter.YDY_ChatInvitePart3Adapter;
import com.fenrora.yiduiyuan.adapter.YDY_ChatMessageNewAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_GiftAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_GiftPackageAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_QLSetAdapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.ChatSpeaker;
import com.fenrora.yiduiyuan.base.Gift;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.shortResponse.AngelRankResponse;
import com.fenrora.yiduiyuan.response.shortResponse.MainPageResponse;
import com.fenrora.yiduiyuan.response.shortResponse.SpeakerHeartResponse;
import com.fenrora.yiduiyuan.response.shortResponse.XQRoomActive;
import com.fenrora.yiduiyuan.response.socketResponse.ActionApply;
import com.fenrora.yiduiyuan.response.socketResponse.ActionOnAngelBind;
import com.fenrora.yiduiyuan.response.socketResponse.ActionOnBind;
import com.fenrora.yiduiyuan.response.socketResponse.ActionSpeakerOn;
import com.fenrora.yiduiyuan.response.socketResponse.ChatMessage;
import com.fenrora.yiduiyuan.response.socketResponse.EnterRoom;
import com.fenrora.yiduiyuan.response.socketResponse.Familiar;
import com.fenrora.yiduiyuan.response.socketResponse.LoveDayResponse;
import com.fenrora.yiduiyuan.response.socketResponse.NearBy;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.widget.Angel1EnterView;
import com.fenrora.yiduiyuan.widget.Angel2EnterView;
import com.fenrora.yiduiyuan.widget.Angel3EnterView;
import com.fenrora.yiduiyuan.widget.BDDialog;
import com.fenrora.yiduiyuan.widget.BalloonView;
import com.fenrora.yiduiyuan.widget.BlessEnterView;
import com.fenrora.yiduiyuan.widget.CSDialog;
import com.fenrora.yiduiyuan.widget.CustomDialog;
import com.fenrora.yiduiyuan.widget.DiamondGiftView;
import com.fenrora.yiduiyuan.widget.QR1View;
import com.fenrora.yiduiyuan.widget.QR2View;
import com.fenrora.yiduiyuan.widget.QR3View;
import com.fenrora.yiduiyuan.widget.RedPacketView;
import com.fenrora.yiduiyuan.widget.RewardDialog;
import com.fenrora.yiduiyuan.widget.ShareNewDialog;
import com.fenrora.yiduiyuan.widget.ShopEnterView;
import com.fenrora.yiduiyuan.widget.UserPreferDialog;
import com.fenrora.yiduiyuan.widget.WomenKingEnterView;
import com.fenrora.yiduiyuan.widget.WrapLinearLayout;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import org.json.JSONObject;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;
import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.base.Charge;
import com.fenrora.yiduiyuan.base.Share;
import com.fenrora.yiduiyuan.base.WebActivity;
import com.fenrora.yiduiyuan.handler.OnItemChildClickHandler;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.module.part1.activity.GroupInfoActivity;
import com.fenrora.yiduiyuan.net.ImageTask;
import com.fenrora.yiduiyuan.response.shortResponse.ConfigResponse;
import com.fenrora.yiduiyuan.response.shortResponse.OrderCreateAliResponse;
import com.fenrora.yiduiyuan.response.shortResponse.OrderCreateResponse;
import com.fenrora.yiduiyuan.response.shortResponse.OrderPayedResponse;
import com.fenrora.yiduiyuan.response.shortResponse.ShareDetailResponse;
import com.fenrora.yiduiyuan.response.socketResponse.ActionApplyFriend;
import com.fenrora.yiduiyuan.response.socketResponse.ActionForbid;
import com.fenrora.yiduiyuan.response.socketResponse.ActionInvite;
import com.fenrora.yiduiyuan.response.socketResponse.ActionKick;
import com.fenrora.yiduiyuan.response.socketResponse.ActionLeave;
import com.fenrora.yiduiyuan.response.socketResponse.ActionMute;
import com.fenrora.yiduiyuan.response.socketResponse.ActionQLBindMsg;
import com.fenrora.yiduiyuan.response.socketResponse.ActionRoomDestroy;
import com.fenrora.yiduiyuan.response.socketResponse.ActionRoomTopAvatar;
import com.fenrora.yiduiyuan.response.socketResponse.ActionSpeakerOff;
import com.fenrora.yiduiyuan.response.socketResponse.ActionUpdate;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.response.socketResponse.CardCollectResponse;
import com.fenrora.yiduiyuan.response.socketResponse.JdGiftResponse;
import com.fenrora.yiduiyuan.response.socketResponse.OnlineInfoResponse;
import com.fenrora.yiduiyuan.response.socketResponse.SpeakerRankResponse;
import com.fenrora.yiduiyuan.util.Config;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.DataUtil;
import com.fenrora.yiduiyuan.util.DeviceUtil;
import com.fenrora.yiduiyuan.util.FileUtil;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.OSUtils;
import com.fenrora.yiduiyuan.util.ParseErrorUtil;
import com.fenrora.yiduiyuan.util.PayResult;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.SoftInputManager;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.WrapContentLinearLayoutManager;
import com.google.gson.Gson;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zego.videofilter.faceunity.entity.VideoFilterFactoryDemo;
import com.zego.zegoavkit2.videofilter.ZegoExternalVideoFilter;
import com.zego.zegoliveroom.callback.IZegoInitSDKCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback2;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.constants.ZegoAvConfig;
import com.zego.zegoliveroom.entity.AuxData;
import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality;
import com.zego.zegoliveroom.entity.ZegoPublishStreamQuality;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

/**
 * Activity for an angel room. It implements UserView so that UserPresenter can deliver its results
 * here.
 */
public class XQRoomAngelActivity extends BaseActivity implements UserView {

    private static final String TAG = "XQRoomAngelActivity==";
    private static final String TAG2 = "=XQRoomAngelActivity=";

    /**
     * These three values are both delays in milliseconds (one, five and ten minutes) and the
     * message codes RecommendHandler switches on, so they must stay distinct.
     */
    private static final int RECOMMEND_TIME60 = 60000;
    private static final int RECOMMEND_TIME300 = 300000;
    private static final int RECOMMEND_TIME600 = 600000;
    private static final int roomRole = 1;
    private boolean isForbidSpeak, isOwner, applyed, angelShowed, qrShowed, bdShowed, autoToMic;

    private ImageView anchor_mic,
            anchor_mic_guest1,
            anchor_mic_guest2,
            anchor_mic_guest3,
            anchor_mic_guest4,
            anchor_mic_guest5,
            anchor_mic_guest6;

    private TextView anchor_name,
            anchor_name_guest1,
            anchor_name_guest1_heart,
            anchor_name_guest2,
            anchor_name_guest2_heart,
            anchor_name_guest3,
            anchor_name_guest3_heart,
            anchor_name_guest4,
            anchor_name_guest4_heart,
            anchor_name_guest5,
            anchor_name_guest5_heart,
            anchor_name_guest6,
            anchor_name_guest6_heart;

    private String gid, rid;

    /**
     * Every message triggers hitEgg, whatever its code. It is bound to the main looper, so the
     * call runs on the UI thread.
     */
    private Handler eggHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hitEgg();
        }
    };

    private long stayTime, resumeTime;
    private int CURRENT_TYPE;
    /**
     * Cost tier of the current egg round: 20 from the left button, 100 from the right.
     */
    private int EggAmount;
    /**
     * Active invite tab: 1 is the nearby list and 2 the familiar list for select-all.
     */
    private int TITLETAG;
    /**
     * Egg round countdown in seconds. It starts at 3.
     */
    private int countDown;
    private int goodsCount;
    private int groupType;
    private int windowHeight, windowWidth;

    private DiamondGiftView animation100;
    private BalloonView animation6;

    private ArrayList<AngelRankResponse> rankList;
    private ArrayList<MainPageResponse.LoverApplys> mLoverApplysList;
    private YDY_AngelRankAdapter YDYAngelRankAdapter;

    private ArrayList<XQRoomActive> acList;
    private ArrayList<LoveDayResponse> qrList;
    private ArrayList<Gift> giftList, giftPackageList, allGiftList;
    private ArrayList<Familiar.User> familiarUserList, groupUserList;
    private ArrayList<NearBy.User> nearbyUserList;
    /**
     * Applications to speak. setSpeakerOn removes the one matching the new speaker when this user
     * is the owner.
     */
    private ArrayList<ActionApply> applyUserList;
    private ArrayList<SpeakerHeartResponse> heartList;
    /**
     * Entry 0 is the owner's slot and entries 1..6 are the six guest seats, matching the
     * guest1..guest6 views.
     */
    private ArrayList<ChatSpeaker> chatSpeakerList;
    private ArrayList<ChatMessage> mList;

    private YDY_ChatMessageNewAdapter adapter;
    private YDY_ChatInvitePart1Adapter part1Adapter;
    private YDY_ChatInvitePart2Adapter part2Adapter;
    private YDY_ChatInvitePart3Adapter part3Adapter;
    private YDY_ChatInvitePart3Adapter part4Adapter;
    private YDY_GiftAdapter YDYGiftAdapter;
    private YDY_GiftPackageAdapter YDYGiftPackageAdapter;
    private YDY_ChatAllAdapter allAdapter;
    private YDY_QLSetAdapter qlSetAdapter;

    private boolean isInRoom = false;

    //注册微信
    private IWXAPI api;
    private ZegoLiveRoom zegoLiveRoom;
    private EnterRoom enterRoom;
    /**
     * The speaker-on event waiting for the camera/audio permission result with code 312.
     */
    private ActionSpeakerOn mActionSpeakerOn;
    /**
     * Each holds the body of the most recent bind broadcast and is overwritten by the next one.
     */
    private ActionOnBind onBind;
    private ActionOnAngelBind onAngelBind;

    private RecyclerView recyclerView, layout_gift_recycler, layout_gift_recycler_package, online_recycler;
    private EditText input_message;
    private TextView btn_title4, btn_group_join, btn_group_info, btn_send, dialog_heart;
    private View layout_finish, btn_share, parentView, layout_gift, btn_share_tag, layout_guest_info, layout_sp;
    private UserPresenter userPresenter;
    private AlertDialog inviteDialog, applyDialog, destroyDialog, angelSetDialog, jdDialog, jdGiftDialog, qlBindDialog;
    private AlertDialog qlSetDialog, qlRuleDialog;
    private ImageView iv_angel1, iv_angel2, image_jd_left, image_jd_right, guest_info_image, iv_ql_icon, iv_sp;
    private ImageView iv_angel_a1, iv_angel_a2;
    private ImageView iv_ac_tag1, iv_ac_tag2;
    private ImageView btn_jd_left, btn_jd_right;
    private TextView tv_angel1, tv_angel2, tv_tag2, tv_jd_left, tv_jd_right, guest_info_title, guest_info_declare, tv_ql_title, tv_ql_title_sub;
    private TextView tv_angel_a1, tv_angel_a2;
    private TextView btn_apply_tag, text_in_finish, btn_gift_and_package, btn_gift_all, layout_gift_title, layout_gift_title_sub;
    private ImageView btn_all_invite;
    private TextView anchor_guest2_online;
    private TextView layout_gift_diamond_left;
    private TextView dialog_info_tag1, dialog_info_tag2, dialog_info_tag3, dialog_info_tag4;
    private TextView dialog_info_tag5, dialog_info_tag6;
    ImageView animation_image3;
    private ImageView image_dan, layout_gift_icon, layout_gift_icon_sub, layout_christmas, dialog_gift_iv;
    private ImageView dialog_gift_state, btn_apply, avatar_rank_guest11, avatar_rank_guest12, avatar_rank_guest13, avatar_rank_guest21;
    private ImageView avatar_rank_guest22, avatar_rank_guest23, avatar_rank_guest31, avatar_rank_guest32, avatar_rank_guest33, avatar_rank_owner1, avatar_rank_owner2, avatar_rank_owner3;
    private ImageView avatar_rank_guest41, avatar_rank_guest42, avatar_rank_guest43, avatar_rank_guest51, avatar_rank_guest52, avatar_rank_guest53, avatar_rank_guest61, avatar_rank_guest62, avatar_rank_guest63;
    private TextureView anchor_view_guest1, anchor_view_guest2, anchor_view_guest3, anchor_view_guest4, anchor_view_guest5, anchor_view_guest6;
    private TextureView anchor_view;
    private View dialog_gift_back, layout_online, layout_online2, btn_angel_set, layout_angel_bind;
    private View layout_online_all, layout_all_invite, layout_apply;
    private SVGAImageView imageView_svga_special, imageView_svga;
    private ArrayList<TextView> titleList;
    private TextView dialog_gift_title, dialog_gift_title_sub;
    private ImageView anchor_view_guest1_invite, anchor_view_guest2_invite, anchor_view_guest3_invite, anchor_view_guest4_invite, anchor_view_guest5_invite, anchor_view_guest6_invite;
    private android.media.MediaPlayer mediaPlayer, mediaPlayer2;
    private CustomDialog customDialog, customVipDialog;
    private String orderId, goodsPrice, receiverId, indexBtn;
    private BDDialog bdDialog;
    private Bitmap manBmp, womanBmp;
    private RewardDialog rewardDialog;
    private UserPreferDialog userPreferDialog;
    /**
     * Seat targeted by the next gift; showGiftChoose and the diamond buttons overwrite it, and it
     * starts at the owner seat.
     */
    private int GIFTUSERINDEX;
    private boolean fromBD, allSelected, isActive, fromNotification;
    private long kbTime, exitTime, pressTime;
    private ShareNewDialog shareNewDialog;
    private SVGAParser parser;
    /**
     * Maps a uid to a JSON array of avatar strings, written by setAvatarRank and read by
     * setInitSpeakerOn.
     */
    private JSONObject avatarObject;
    private QRListHandler qrHandler;
    private DismissCardHandler cardDismissHandler;
    private RecommendHandler recommendHandler;
    /**
     * The broadcast handler only ever raises this from 0 to 1, so a red packet rain is counted
     * once however many times the flag arrives.
     */
    private int redRainCount;
    protected FURenderer mFURenderer;
    private Gift diamondGift, bdGift;
    private float ownerSy;

    private RedPacketView redPacketView;
    private BlessEnterView blessEnterView;

    private ShopEnterView shopEnterView;

    private QR1View qr1View;
    private QR2View qr2View;
    private QR3View qr3View;

    private String danUrl, christmasUrl, roomType;

    /**
     * True from the moment showGift starts a gift until the queue drains in checkSendGiftList.
     * addGiftToList reads it to avoid starting a second display chain.
     */
    private boolean sendGiftShowed;
    private ArrayList<ChatMessage> sendGiftList;
    /**
     * The gift currently on screen, or null once the queue is empty.
     */
    private ChatMessage cardMsg;
    private String sendUid;
    private WrapLinearLayout wrapLayout;

    /**
     * This constant is not referenced by any code here.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * This handler is static and holds only a weak reference, so a queued message does not keep
     * the activity alive. The callback is skipped once the activity is gone or destroyed.
     */
    private static class QRListHandler extends Handler {

        private WeakReference<XQRoomAngelActivity> activityRef;

        private QRListHandler(XQRoomAngelActivity xqRoomActivity) {
            activityRef = new WeakReference<>(xqRoomActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null && !activityRef.get().isDestroyed()) {
                activityRef.get().checkQRList();
            }
        }
    }

    /**
     * This handler is static with a weak reference for the same reason as QRListHandler. Codes
     * other than the three intervals are dropped.
     */
    private static class RecommendHandler extends Handler {

        private WeakReference<XQRoomAngelActivity> activityRef;

        private RecommendHandler(XQRoomAngelActivity xqRoomActivity) {
            activityRef = new WeakReference<>(xqRoomActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The reference is read once, so the null check and the call use the same object.
            XQRoomAngelActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed()) {
                switch (msg.what) {
                    // The message code is the interval constant itself, and each code moves on to
                    // the next interval: 60000 leads to 300000, 300000 to 600000, and 600000 back
                    // to 60000. A new interval must be added both as a case here and as a target.
                    case RECOMMEND_TIME60:
                        activity.changeType(RECOMMEND_TIME300);
                        break;
                    case RECOMMEND_TIME300:
                        activity.changeType(RECOMMEND_TIME600);
                        break;
                    case RECOMMEND_TIME600:
                        activity.changeType(RECOMMEND_TIME60);
                        break;
                }
            }
        }
    }

    /**
     * This handler is static with a weak reference. A delayed dismissal that arrives after destroy
     * does nothing.
     */
    private static class DismissCardHandler extends Handler {

        private WeakReference<XQRoomAngelActivity> activityRef;

        private DismissCardHandler(XQRoomAngelActivity xqRoomActivity) {
            activityRef = new WeakReference<>(xqRoomActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null && !activityRef.get().isDestroyed()) {
                activityRef.get().dismissCard();
            }
        }
    }

    private Handler countHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A single countDown serves both the left and the right side. Every delivered message
            // of either code takes one off it before the check. Starting from 3, the text shows 2,
            // then 1, and the third tick hides it.
            countDown--;
            if (countDown > 0) {
                // Code 0 drives the left timer and code 1 the right one. Each reposts only its own
                // code one second later, and only while the count is still above zero.
                switch (msg.what) {
                    case 0:
                        tv_jd_left.setText(String.format("%s", countDown));
                        countHandler.sendEmptyMessageDelayed(0, 1000);
                        break;
                    case 1:
                        tv_jd_right.setText(String.format("%s", countDown));
                        countHandler.sendEmptyMessageDelayed(1, 1000);
                        break;
                }
            } else {
                // At zero no further message is posted. The number is hidden and the side's image
                // is replaced, and any other code is ignored.
                switch (msg.what) {
                    case 0:
                        tv_jd_left.setVisibility(View.GONE);
                        ImageUtil.showImg(XQRoomAngelActivity.this, R.drawable.icon_jd_left_ss, image_jd_left, false);
                        break;
                    case 1:
                        tv_jd_right.setVisibility(View.GONE);
                        ImageUtil.showImg(XQRoomAngelActivity.this, R.drawable.icon_jd_right_ss, image_jd_right, false);
                        break;
                }
            }
        }
    };
    private ObjectAnimator acXAnimator, acYAnimator;
    private Handler acChangeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // An empty or null list stops the rotation, because the next post only happens inside
            // this branch. Whoever fills acList must post again to restart it. A non-empty list
            // also requires both animators to exist.
            if (acList != null && acList.size() > 0) {
                acXAnimator.start();
                acYAnimator.start();
                // acType is advanced before indexing, so the first switch shows the item after
                // index 0. The modulo wraps it: with 3 items and acType 0, the order is 1, 2, 0, 1
                // and so on.
                acType++;
                XQRoomActive active = acList.get(acType % acList.size());
                // The icon name is appended directly to the base path, with no separator added.
                ImageUtil.showImg(XQRoomAngelActivity.this, "https://cdn.example/pic/bg/" + active.getIcon(), image_dan, false);
                // The activity reposts itself every 5 seconds for as long as the list is
                // non-empty.
                acChangeHandler.sendEmptyMessageDelayed(0, 5000);
            }
        }
    };
    /**
     * This field is declared after the handler that uses it. That works because it is only read
     * inside handleMessage, which runs after construction.
     */
    private int acType = 0;

    private int invitedPos;

    private AlertDialog joinDialog;
    private View backView;

    private ArrayList<ChatMessage> onlineList;

    private Angel1EnterView angel1View;
    private Angel2EnterView angel2View;
    private Angel3EnterView angel3View;

    private ArrayList<ChatMessage> angelList;
    /**
     * Every message runs one pass of checkAngelList on the main thread.
     */
    private Handler angelHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            checkAngelList();
        }
    };

    private Handler redHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The packet view is hidden and its animator cleared before the count drops. redRain
            // therefore sees the remaining count and a reset view.
            redPacketView.setVisibility(View.GONE);
            redPacketView.clearAnimator();
            redRainCount--;
            redRain();
        }
    };

    private WomenKingEnterView womenKingEnterView;

    /**
     * This handler is static with a weak reference. Each message triggers one more pass over the
     * queued gift messages while the activity is alive.
     */
    private static class GiftListHandler extends Handler {

        private WeakReference<XQRoomAngelActivity> activityRef;

        private GiftListHandler(XQRoomAngelActivity xqRoomActivity) {
            activityRef = new WeakReference<>(xqRoomActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null && !activityRef.get().isDestroyed()) {
                activityRef.get().checkSendGiftList();
            }
        }
    }

    GiftListHandler giftHandler;

    private CSDialog mCSDialog;

    /**
     * This handler is static with a weak reference, so a late hide request after destroy is
     * ignored.
     */
    private static class HideDialogHandler extends Handler {
        private WeakReference<XQRoomAngelActivity> chatRoomActivityRef;

        private HideDialogHandler(XQRoomAngelActivity chatRoomActivity) {
            chatRoomActivityRef = new WeakReference<>(chatRoomActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (chatRoomActivityRef.get() != null && !chatRoomActivityRef.get().isDestroyed()) {
                chatRoomActivityRef.get().hideCustomDialog();
            }
        }
    }

    private HideDialogHandler dialogHandler;

    private static class ResponseDataHandler implements OnDataHandler {
        /**
         * Held weakly so a late socket reply cannot keep the activity alive; replies arriving
         * after destroy are ignored.
         */
        private WeakReference<XQRoomAngelActivity> activityRef;

        private ResponseDataHandler(XQRoomAngelActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            if (activityRef.get() == null || activityRef.get().isDestroyed()) {return;}
            BaseResponse response = new Gson().fromJson(data.getBodyJson().toString(), BaseResponse.class);
            // The result is passed on through EventBus: code 200 posts event 50004, anything else
            // posts 15002 with the parsed error text.
            if (response.getCode() == 200) {
                EventBus.getDefault().post(new CustomEvent(50004));
            } else {
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(response.getError())));
            }
        }

    }

    //爱心为0时随机弹出壁咚礼物弹窗，未命中则一分钟后重试
    private Handler bdHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs only while the stored diamond count is exactly 0; any other value lets the loop
            // end without rescheduling.
            if (Preference.getInt(XQRoomAngelActivity.this, "diamond") == 0) {
                // nextInt(10) yields 0..9, so the dialog path is taken about once in ten ticks;
                // the other nine reschedule a retry 60000 ms (one minute) later.
                if (new Random().nextInt(10) != 5) {
                    if (bdHandler != null) {
                        // Clearing first keeps at most one pending tick, so repeated messages
                        // cannot stack into several parallel retry chains.
                        bdHandler.removeCallbacksAndMessages(null);
                        bdHandler.sendEmptyMessageDelayed(0, 60000L);
                    }
                } else {
                    if (bdHandler != null) {
                        // A hit stops the loop for good; nothing here schedules another tick after
                        // this point.
                        bdHandler.removeCallbacksAndMessages(null);
                    }
                    // bdShowed keeps the wall-bump gift dialog to one appearance per activity
                    // instance, even if another tick lands later.
                    if (!bdShowed) {
                        bdShowed = true;
                        if (bdDialog == null) {
                            bdDialog = new BDDialog(XQRoomAngelActivity.this, R.style.UserPreferDialogStyle);
                        }
                        //新手期 老用户
                        long newBieTime = Preference.getLong(XQRoomAngelActivity.this, "new_bie_time");
                        // A positive day difference between now and the stored newbie time is
                        // traced as "2" (old user); zero or negative is traced as "1" (newbie).
                        int newBie;
                        if (FormatUtil.differentDays(
                                new Date(System.currentTimeMillis()), new Date(newBieTime)) > 0) {
                            newBie = 0;
                        } else {
                            newBie = 1;
                        }
                        userPresenter.traceAll(
                                DeviceUtil.getTrackMap(
                                        XQRoomAngelActivity.this,
                                        "1027000000000",
                                        "壁咚礼物",
                                        null,
                                        String.format("%s", Preference.getInt(XQRoomAngelActivity.this, "userGender")),
                                        newBie != 0 ? "1" : "2"));
                        bdDialog.setDataAndEvent(new BDDialog.OnClickEvent() {
                            @Override
                            public void onConfirm(int which) {
                                // Sending the gift needs at least 1 diamond; with less, the user
                                // is sent to the charge dialog instead.
                                if (Preference.getInt(XQRoomAngelActivity.this, "diamond") >= 1) {
                                    bdDialog.dismiss();
                                    sendGift(bdGift, gid, false);
                                } else {
                                    ToastUtil.show(XQRoomAngelActivity.this, "爱心不足");
                                    userPreferDialog.setDataAndEvent("charge", new UserPreferDialog.OnClickEvent() {
                                        @Override
                                        public void onConfirm(Object retObj) {
                                            if (retObj instanceof Charge) {
                                                Log.d("XQRoomAngelActivity==", "onConfirm:Charge== " + retObj.toString());
                                                // Marks this charge as started from the wall-bump
                                                // dialog so postDot reports it once after payment
                                                // succeeds.
                                                fromBD = true;
                                                Charge charge = (Charge) retObj;
                                                // goodsCount is kept for the payment-success branch,
                                                // which adds it to the local diamond count; a later
                                                // charge selection overwrites it.
                                                goodsCount = charge.getDiamond();
                                                goodsPrice = charge.getPrice();
                                                Map<String, Object> params = new HashMap<>();
                                                params.put("goodsId", charge.getId());
                                                params.put("goodsType", "diamond");
                                                params.put("source", 1);
                                                // Type 0 creates a regular order and type 1 an Ali
                                                // order; any other type does nothing.
                                                switch (charge.getChargeType()) {
                                                    case 0:
                                                        userPresenter.createOrder(params);
                                                        break;
                                                    case 1:
                                                        userPresenter.createAliOrder(params);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            }
        }
    };

    public static void startActivity(Context context, String rid, String roomType, boolean isOwner) {
        // The extra keys must match the ones read in parseIntent and onNewIntent.
        Intent intent = new Intent(context, XQRoomAngelActivity.class);
        intent.putExtra("rid", rid);
        intent.putExtra("roomType", roomType);
        intent.putExtra("isOwner", isOwner);
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one that first
        // started the activity.
        setIntent(intent);
        rid = getIntent().getStringExtra("rid");
        roomType = getIntent().getStringExtra("roomType");
        // A missing extra falls back to false, so the caller is treated as a non-owner.
        isOwner = getIntent().getBooleanExtra("isOwner", false);
        fromNotification = getIntent().getBooleanExtra("fromNotification", false);
        // The wake-up trace is sent only when the presenter already exists.
        if (fromNotification && userPresenter != null) {//系统通知唤醒埋点
            userPresenter.traceAll(
                    DeviceUtil.getTrackMap(
                            XQRoomAngelActivity.this,
                            "1028100000000",
                            "系统通知-唤醒",
                            null,
                            null,
                            null));
        }
        removeNotification();
    }

    @Override
    public void parseIntent() {
        rid = getIntent().getStringExtra("rid");
        roomType = getIntent().getStringExtra("roomType");
        // Missing booleans default to false: not the owner and not opened from a notification.
        isOwner = getIntent().getBooleanExtra("isOwner", false);
        fromNotification = getIntent().getBooleanExtra("fromNotification", false);
    }

    /**
     * 从壁咚礼物发起的充值成功后上报埋点
     **/
    private void postDot(){
        // The flag is cleared before tracing, so one charge produces at most one report.
        if(fromBD){
            fromBD = false;
            //新手期 老用户
            long newBieTime = Preference.getLong(XQRoomAngelActivity.this,"new_bie_time");
            int newBie;
            if(FormatUtil.differentDays(
                    new Date(System.currentTimeMillis()), new Date(newBieTime)) > 0){
                newBie = 0;
            }else{
                newBie = 1;
            }
            userPresenter.traceAll(
                    DeviceUtil.getTrackMap(
                            XQRoomAngelActivity.this,
                            "1027100000000",
                            "壁咚礼物-充值",
                            null,
                            String.format("%s",Preference.getInt(XQRoomAngelActivity.this, "userGender")),
                            newBie!=0?"1":"2"));
        }
    }
    @Override
    public void success(int event, Object retObj) {
        switch (event) {
            case 10020:
                parseUserInfo(retObj);
                break;
            case 10004:
                parseGiftUserInfo(retObj);
                break;
            case 10016:
                ToastUtil.show(this, "好友添加成功");
                break;
            case 10051:
                if (retObj instanceof Familiar) {
                    // The old list is cleared and the adapter notified before refilling, so an
                    // empty response leaves nothing stale on screen.
                    familiarUserList.clear();
                    if (part3Adapter != null){
                        part3Adapter.notifyDataSetChanged();
                    }
                    Log.d("XQRoomAngelActivity==", "success:Mail " + retObj.toString());
                    Familiar familiar = (Familiar) retObj;
                    if (familiar.getUserList() != null && familiar.getUserList().size() > 0) {
                        familiarUserList.addAll(familiar.getUserList());
                    }
                    // The invite-all entry is shown only when at least one user came back.
                    if (familiarUserList.size() > 0) {
                        layout_all_invite.setVisibility(View.VISIBLE);
                    } else {
                        layout_all_invite.setVisibility(View.GONE);
                    }
                    part3Adapter.setData(familiarUserList);
                    // Both the 10051 and 10052 results share this recycler; whichever arrives last
                    // decides the adapter shown.
                    online_recycler.setAdapter(part3Adapter);
                    online_recycler.setVisibility(View.VISIBLE);
                }
                break;
            case 10052:
                if (retObj instanceof Familiar) {
                    // Same clear-then-refill order as the 10051 result, so an empty response
                    // empties the list.
                    groupUserList.clear();
                    if (part4Adapter != null){
                        part4Adapter.notifyDataSetChanged();
                    }
                    Log.d("XQRoomAngelActivity==", "success:Mail " + retObj.toString());
                    Familiar familiar = (Familiar) retObj;
                    if (familiar.getUserList() != null && familiar.getUserList().size() > 0) {
                        groupUserList.addAll(familiar.getUserList());
                        layout_all_invite.setVisibility(View.VISIBLE);
                    }
                    if (groupUserList.size() > 0) {
                        layout_all_invite.setVisibility(View.VISIBLE);
                    } else {
                        layout_all_invite.setVisibility(View.GONE);
                    }
                    part4Adapter.setData(groupUserList);
                    online_recycler.setAdapter(part4Adapter);
                    online_recycler.setVisibility(View.VISIBLE);
                }
                break;
            case 10005:
                parseDialogUserInfo(retObj);
                break;
            case 10012:
                parseDialogUserInfoPrefer(retObj);
                break;
            case 10061:
                if (retObj instanceof OrderCreateResponse) {
                    pay((OrderCreateResponse) retObj);
                }
                break;
            case 10063:
                if (retObj instanceof OrderCreateAliResponse) {
                    aliPay((OrderCreateAliResponse) retObj);
                }
            case 10062:
                if (retObj instanceof OrderPayedResponse) {
                    // Adds the count from the most recent charge selection to the locally stored
                    // diamonds before the display is refreshed.
                    Preference.saveInt(XQRoomAngelActivity.this, "diamond", Preference.getInt(XQRoomAngelActivity.this, "diamond") + goodsCount);
                    postDot();
                    updateDiamond();
                    ToastUtil.show(this, "充值成功");
                }
                break;
            case 20034:
                if (retObj instanceof ShareDetailResponse){
                    ShareDetailResponse shareDetailResponse = (ShareDetailResponse) retObj;
                    // The share texts and images are stored in preferences before the dialog
                    // opens.
                    Preference.saveString(this,"key_tag_share_bg",shareDetailResponse.getBgImg());
                    Preference.saveString(this,"key_tag_share_content1",shareDetailResponse.getContent1());
                    Preference.saveString(this,"key_tag_share_content2",shareDetailResponse.getContent2());
                    Preference.saveString(this,"key_tag_share_content3",shareDetailResponse.getContent3());
                    Preference.saveString(this,"key_tag_share_poster_bg",shareDetailResponse.getPosterBgImg());
                    Preference.saveString(this,"key_tag_share_content",shareDetailResponse.getShareContent());
                    Preference.saveString(this,"key_tag_share_img",shareDetailResponse.getShareImg());
                    Preference.saveString(this,"key_tag_share_id",shareDetailResponse.getShareId());
                    // The dialog is created once and reused by later results.
                    if (shareNewDialog ==null){
                        shareNewDialog = new ShareNewDialog(this, R.style.UserPreferDialogStyle);
                    }

                    shareNewDialog.setDataAndEvent(new ShareNewDialog.OnClickEvent() {
                        @Override
                        public void onConfirm(int share) {
                            // Choice 0 only records a trace, 1 starts the mini-program share, and
                            // any other value does nothing.
                            switch (share){
                                case 0:{
                                    userPresenter.traceAll(//分享上麦
                                            DeviceUtil.getTrackMap(
                                                    XQRoomAngelActivity.this,
                                                    "1024000000000",
                                                    "分享上麦",
                                                    null,
                                                    null,
                                                    null));
                                }
                                break;
                                case 1: {
                                    shareToMiniWXShare();
                                }
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    private void parseUserInfo(Object retObj) {
        if (retObj instanceof MainPageResponse) {
            final MainPageResponse response = (MainPageResponse) retObj;
            if (response.getAvatar() != null && response.getAvatar().size() > 0) {
                String url = response.getAvatar().get(0);
                // A value starting with "http" (which also covers "https") is used as is; anything
                // else is treated as a path under the avatar CDN prefix.
                if (url.startsWith("http")) {
                    ImageUtil.showImg(this, url, guest_info_image, true);
                } else {
                    ImageUtil.showImg(this, "https://cdn.avatars.example/user/avatar/v1/" + url, guest_info_image, true);
                }
            } else {
                // With no avatar, gender 2 gets the girl default and every other value the boy
                // default.
                if (response.getGender() == 2) {
                    ImageUtil.showImg(this, R.drawable.default_girl, guest_info_image, false);
                } else {
                    ImageUtil.showImg(this, R.drawable.default_boy, guest_info_image, false);
                }
            }
            guest_info_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserDetailPageActivity.startActivity(XQRoomAngelActivity.this, response.getUid());
                }
            });
            guest_info_title.setText(response.getNickName());
            guest_info_declare.setText(FormatUtil.isNotEmpty(response.getDeclaration()) ? response.getDeclaration() : "暂无");
            // Each profile tag is hidden when its value is empty, so blank fields leave no empty
            // chips.
            if (FormatUtil.isNotEmpty(response.getAge())) {
                dialog_info_tag1.setVisibility(View.VISIBLE);
                dialog_info_tag1.setText(response.getAge());
            } else {
                dialog_info_tag1.setVisibility(View.GONE);
            }
            if (FormatUtil.isNotEmpty(response.getHeight())) {
                dialog_info_tag2.setVisibility(View.VISIBLE);
                dialog_info_tag2.setText(response.getHeight());
            } else {
                dialog_info_tag2.setVisibility(View.GONE);
            }
            if (FormatUtil.isNotEmpty(response.getLocation())) {
                dialog_info_tag3.setVisibility(View.VISIBLE);
                dialog_info_tag3.setText(response.getLocation());
            } else {
                dialog_info_tag3.setVisibility(View.GONE);
            }
            if (FormatUtil.isNotEmpty(response.getMarital())) {
                dialog_info_tag4.setVisibility(View.VISIBLE);
                dialog_info_tag4.setText(response.getMarital());
            } else {
                dialog_info_tag4.setVisibility(View.GONE);
            }
            if (FormatUtil.isNotEmpty(response.getEducation())) {
                dialog_info_tag5.setVisibility(View.VISIBLE);
                dialog_info_tag5.setText(response.getEducation());
            } else {
                dialog_info_tag5.setVisibility(View.GONE);
            }
            if (FormatUtil.isNotEmpty(response.getIncome())) {
                dialog_info_tag6.setVisibility(View.VISIBLE);
                dialog_info_tag6.setText(response.getIncome());
            } else {
                dialog_info_tag6.setVisibility(View.GONE);
            }
            ArrayList<String> tagList = new ArrayList<>();
            if (FormatUtil.isNotEmpty(response.getCdLocation())) {
                tagList.add(String.format("所在地：%s", response.getCdLocation()));
            }
            if (FormatUtil.isNotEmpty(response.getCdAge())) {
                tagList.add(String.format("年龄：%s", response.getCdAge()));
            }
            if (FormatUtil.isNotEmpty(response.getCdHeight())) {
                tagList.add(String.format("身高：%s", response.getCdHeight()));
            }
            if (FormatUtil.isNotEmpty(response.getCdEducation())) {
                tagList.add(String.format("最低学历：%s", response.getCdEducation()));
            }
            if (FormatUtil.isNotEmpty(response.getCdIncome())) {
                tagList.add(String.format("最低收入：%s", response.getCdIncome()));
            }
            // Old chips are removed first; without this, every opening of the card would append
            // another copy of the tags.
            wrapLayout.removeAllViews();
            for (String tag : tagList) {
                View child = LayoutInflater.from(this).inflate(R.layout.item_guest_info_tag, null);
                TextView guest_item = (TextView) child.findViewById(R.id.guest_item);
                guest_item.setText(tag);
                wrapLayout.addView(child);
            }
            backView.setVisibility(View.VISIBLE);
            layout_guest_info.setVisibility(View.VISIBLE);
        }
    }

    //用户信息
    private void parseGiftUserInfo(Object retObj) {
        // Only MainPageResponse is handled; any other result leaves the gift panel hidden.
        if (retObj instanceof MainPageResponse) {
            MainPageResponse response = (MainPageResponse) retObj;
            // With no avatar, layout_gift_icon keeps whatever image it showed before.
            if (response.getAvatar() != null && response.getAvatar().size() > 0) {
                String url = response.getAvatar().get(0);
                if (url.startsWith("http")) {
                    ImageUtil.showImg(XQRoomAngelActivity.this, url, layout_gift_icon, true);
                } else {
                    ImageUtil.showImg(XQRoomAngelActivity.this, "https://cdn.avatars.example/user/avatar/v1/" + url, layout_gift_icon, true);
                }
            }
            layout_gift_title.setText(response.getNickName());
            layout_gift_title_sub.setText(String.format("ID:%s", response.getUid()));
            if (response.getGender() == 2) {
                ImageUtil.showImg(XQRoomAngelActivity.this, R.drawable.girl, layout_gift_icon_sub, false);
            } else {
                ImageUtil.showImg(XQRoomAngelActivity.this, R.drawable.boy, layout_gift_icon_sub, false);
            }
            // receiverId is the gift target for this panel and is replaced each time a user's info
            // arrives.
            receiverId = response.getUid();
            backView.setVisibility(View.VISIBLE);
            layout_gift.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 is handled; any other message is ignored.
            if (msg.what == 1) {
                @SuppressWarnings("unchecked")
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // 向服务端查询订单支付结果
                    if (FormatUtil.isNotEmpty(orderId)) {
                        userPresenter.getAliPayedResult(orderId);
                    }
                } else {
                    // Any status other than "9000" falls here and shows the cancel message,
                    // whatever the real cause.
                    ToastUtil.show(XQRoomAngelActivity.this, "取消支付");
                }
            }
        }
    };


    /**
     * The argument is ignored; false is always passed on.
     */
    @Override
    protected void setStatusBarDarkTheme(boolean isDark) {
        super.setStatusBarDarkTheme(false);
    }
    /**
     * Builds the gift lists from the cached XQApplication.giftList, or from the raw resource when
     * the cache is null. Any exception ends the method silently, so adapters set after the failing
     * step stay unset.
     */
    private void parseGift() {
        try {
            if (XQApplication.giftList == null) {
                InputStream inputStream = getResources().openRawResource(R.raw.gift);
                byte[] buffer;
                try {
                    buffer = new byte[inputStream.available()];
                    inputStream.read(buffer);
                } finally {
                    inputStream.close();
                }
                String str = new String(buffer);
                JSONArray jsonArray = new JSONArray(str);
                Gson gson = new Gson();
                giftList = new ArrayList<>();
                allGiftList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    Gift gift = gson.fromJson(jsonArray.get(i).toString(), Gift.class);
                    // Ids 100 and 99 are held apart in their own fields and never enter either
                    // list. allGiftList keeps all other gifts, and giftList only those with show
                    // == 1.
                    if (gift.getId() == 100) {
                        diamondGift = gift;
                    } else if (gift.getId() == 99) {
                        bdGift = gift;
                    } else {
                        allGiftList.add(gift);
                        if (gift.getShow() == 1) {
                            giftList.add(gift);
                        }
                    }
                }
            } else {
                giftList = new ArrayList<>();
                allGiftList = new ArrayList<>();
                for (Gift gift : XQApplication.giftList) {
                    if (gift.getId() == 100) {
                        diamondGift = gift;
                    } else if (gift.getId() == 99) {
                        bdGift = gift;
                    } else {
                        allGiftList.add(gift);
                        if (gift.getShow() == 1) {
                            giftList.add(gift);
                        }
                    }
                }
            }

            // The adapter is built on the list returned here, not on the one filled above.
            giftList = DataUtil.parseGiftData(XQRoomAngelActivity.this, giftList);
            YDYGiftAdapter = new YDY_GiftAdapter(XQRoomAngelActivity.this, giftList, new OnItemClickHandler() {
                @Override
                public void onItemClick(int position) {
                    onGiftChoose(position);
                }
            });
            layout_gift_recycler.setAdapter(YDYGiftAdapter);

            giftPackageList = new ArrayList<>();
            if (FormatUtil.isNotEmpty(Preference.getString(XQRoomAngelActivity.this, "key_bags"))) {
                 JSONObject jsonObject = new JSONObject(Preference.getString(XQRoomAngelActivity.this, "key_bags"));
                Log.d("XQRoomAngelActivity==", "parseGift: " + jsonObject.toString());
                // The bag is matched against allGiftList, so gifts hidden from giftList can still
                // appear in it, while ids 99 and 100 never do.
                for (int i = 0; i < allGiftList.size(); i++) {
                    int id=allGiftList.get(i).getId();
                    // The bag JSON is keyed by gift id as a string. optInt gives 0 for a missing
                    // or non-numeric key, so 0 means no entry. For {"5":3}, gift 5 gets a bag
                    // entry with 3 stored in its diamond field.
                    int parseGiftId = jsonObject.optInt(String.format("%s", id));
                    Log.d("XQRoomAngelActivity==", "parseGiftId: " + parseGiftId + "  and  " + allGiftList.get(i).getId());
                    if(parseGiftId!=0){
                        Gift gift = new Gift();
                        gift.setId(allGiftList.get(i).getId());
                        gift.setDiamond(parseGiftId);
                        gift.setName(allGiftList.get(i).getName());
                        gift.setImg(allGiftList.get(i).getImg());
                        giftPackageList.add(gift);
                    }
                }
            }
            YDYGiftPackageAdapter = new YDY_GiftPackageAdapter(XQRoomAngelActivity.this, giftPackageList, new OnItemClickHandler() {
                @Override
                public void onItemClick(int position) {
                    onGiftPackageChoose(position);
                }
            });
            layout_gift_recycler_package.setAdapter(YDYGiftPackageAdapter);


        } catch (Exception e) {

        }
    }




    @Override
    public void failed(String errMsg) {
        ToastUtil.show(this, errMsg);
    }
    private void parseDialogUserInfo(Object obj){
        if (obj instanceof MainPageResponse) {
            MainPageResponse response = (MainPageResponse) obj;
            response.setOwner(isOwner);
            // Slot 0 is never scanned, so a user held only in slot 0 is not marked as on a speaker
            // seat. Only slots 1 to 6 of the seven count.
            for (int i = 1; i < chatSpeakerList.size(); i++) {
                ChatSpeaker speaker = chatSpeakerList.get(i);
                if (speaker != null && FormatUtil.isNotEmpty(speaker.getUid()) && speaker.getUid().equals(response.getUid())) {
                    response.setOnSpeaker(true);
                    break;
                }
            }
            response.setRoomType(roomType);
            customVipDialog.setDataAndEvent(response, new CustomDialog.OnClickEvent() {
                @Override
                public void onConfirm(Object data) {
                    if (data instanceof CustomEvent) {
                        CustomEvent customEvent = (CustomEvent) data;
                        switch (customEvent.getType()) {
                            case 17000:
                                // Inserts "@name " with a trailing space and puts the cursor at
                                // the end.
                                input_message.setText(String.format("@%s ", customEvent.getContent()));
                                input_message.setSelection(input_message.getText().toString().length());
                                break;
                            case 17004:
                                UserFansActivity.startActivity(XQRoomAngelActivity.this, customEvent.getContent());
                                break;
                            case 17001:
                                // receiverId is already set when the gift chooser opens.
                                receiverId = customEvent.getContent();
                                showGiftChoose(4);
                                break;
                            case 17002:
                                boolean isOnSpeaker = false;
                                for (int i = 1; i < chatSpeakerList.size(); i++) {
                                    ChatSpeaker chatSpeaker = chatSpeakerList.get(i);
                                    if (FormatUtil.isNotEmpty(chatSpeaker.getUid())) {
                                        if ((chatSpeaker.getUid().equals(customEvent.getContent()))) {
                                            isOnSpeaker = true;
                                            break;
                                        }
                                    }
                                }
                                UserDetailPageActivity.startActivity(XQRoomAngelActivity.this, customEvent.getContent(), isOnSpeaker);
                                break;
                            // A non-empty list replaces the contents of the same list object the
                            // adapter holds. A null or empty list shows the rule dialog instead.
                            case 50002:
                                 ArrayList<MainPageResponse.LoverApplys> applysList = customEvent.getLoverApplys();
                                if (applysList != null && applysList.size() > 0) {
                                    mLoverApplysList.clear();
                                    mLoverApplysList.addAll(applysList);
                                    qlSetAdapter.setData(mLoverApplysList);
                                    if (qlSetDialog != null && mLoverApplysList.size() > 0) {
                                        qlSetDialog.show();
                                    }
                                } else {
                                    if (qlRuleDialog != null) {
                                        qlRuleDialog.show();
                                    }
                                }
                                break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Seven fresh empty slots: index 0 plus the six that the speaker scans check.
     */
    private void resetChatSpeakerList() {
        chatSpeakerList = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            ChatSpeaker speaker = new ChatSpeaker();
            chatSpeakerList.add(speaker);
        }

    }

    private void groupJoin() {
        try {
            JSONObject params = new JSONObject();
            params.put("gid", gid);
            XQApplication.getClient(this).request("hall.hallHandler.groupJoin", params.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    String bodyJson = message.getBodyJson().toString();
                    Gson gson = new Gson();
                    BaseResponse resp = gson.fromJson(bodyJson, BaseResponse.class);
                    // Success here needs both error 0 and code 200. hitEgg checks only the error,
                    // and angelBind checks only the code.
                    if (resp.getError() == 0 && resp.getCode() == 200) {
                        EventBus.getDefault().post(new CustomEvent(20054));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(resp.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d("XQRoomAngelActivity==", "groupJoin: error");
        }
    }

    private void removeNotification() {
        // cancelAll removes every notification this app has shown, not only those of this room.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }


    /**
     * Nothing is reset or shown unless the egg activity is in its time window.
     */
    private void resetJdView() {
        if (!checkEggActive()) {
            ToastUtil.show(XQRoomAngelActivity.this, "活动已结束");
            return;
        }
        btn_jd_left.setBackgroundResource(R.drawable.bg_jd_btn_left);
        btn_jd_right.setBackgroundResource(R.drawable.bg_jd_btn_right);
        image_jd_left.setImageResource(R.drawable.icon_jd_left_qq);
        image_jd_right.setImageResource(R.drawable.icon_jd_right_qq);
        jdDialog.show();
        // The full-screen size is set after show() so the size applied while showing does not
        // replace it.
        if (jdDialog.getWindow() != null) {
            jdDialog.getWindow().setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
        }
    }
    private void hitEgg() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("amount", EggAmount);
            XQApplication.getClient(this).request("hall.hallHandler.hitEgg", jsonObject.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQRoomAngelActivity==", "onData:applySpecialRoom== " + message.getBodyJson());
                    String bodyJson = message.getBodyJson().toString();
                    Gson gson = new Gson();
                    BaseResponse resp = gson.fromJson(bodyJson, BaseResponse.class);
                    if (resp.getError() == 0) {
                        // On success the whole message goes out with the event, so the subscriber
                        // reads the result from it. Failures use 15005, not 15002.
                        EventBus.getDefault().post(new CustomEvent(40003, message));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15005, ParseErrorUtil.parseError(resp.getError())));
                    }
                }
            });
        } catch (Exception e) {
        }
    }


    /**
     * Crowning needs a single top guest by total amount. That guest must hold a speaker slot, and
     * no one but that guest and their topUid may be on the slots.
     */
    private void checkAngelCondition() {
        //判断是否可以加冕
        if (heartList.size() == 0) {
            ToastUtil.show(XQRoomAngelActivity.this, "无加冕对象");
            return;
        } else {
            SpeakerHeartResponse[] speakerHeartResponses = new SpeakerHeartResponse[heartList.size()];
            for (int i = 0; i < heartList.size(); i++) {
                speakerHeartResponses[i] = heartList.get(i);
            }
            // Sorts so the highest total comes first. For totals 5, 9 and 7 the order becomes 9,
            // 7, 5.
            Arrays.sort(speakerHeartResponses, new Comparator<SpeakerHeartResponse>() {
                @Override
                public int compare(SpeakerHeartResponse o1, SpeakerHeartResponse o2) {
                    if (o1.getTotalAmount() < o2.getTotalAmount()) {
                        return 1;
                    }
                    return -1;
                }
            });
            //当前排名第一的人json
            if (speakerHeartResponses.length > 1) {
                //当有两人或以上爱心值一样时，获取不到本场获得爱心最高嘉宾
                if (speakerHeartResponses[0].getTotalAmount() == speakerHeartResponses[1].getTotalAmount()) {
                    ToastUtil.show(XQRoomAngelActivity.this, "无本场获得爱心最高嘉宾");
                    return;
                }
            }
            // A single entry becomes the top guest without any tie check.
            SpeakerHeartResponse angelInfo = speakerHeartResponses[0];
            Log.d("XQRoomAngelActivity==", "checkAngelCondition: 111111    " + angelInfo.getTopUid());
            //判断第一名是否在麦上
            boolean topIsOnSpeaker = false;
            ChatSpeaker angelSpeaker = null;
            // After the break, angelSpeaker still holds the slot that matched. The second portrait
            // in the dialog is taken from that slot's stream fields.
            for (int i = 1; i < chatSpeakerList.size(); i++) {
                angelSpeaker = chatSpeakerList.get(i);
                if (FormatUtil.isNotEmpty(angelSpeaker.getUid()) && angelSpeaker.getUid().equals(angelInfo.getUid())) {
                    topIsOnSpeaker = true;
                    break;
                }
            }
            if (!topIsOnSpeaker) {
                ToastUtil.show(XQRoomAngelActivity.this, "Ta不在麦上，不能加冕");
                return;
            }
            //判断麦上是否还有其他人除了第一名和他的cp
            Log.d("XQRoomAngelActivity==", "checkAngelCondition: " + angelInfo.getUid());
            // This flag stays true only while no slot holds a third user. It turns false as soon
            // as one is found.
            boolean otherIsOnSpeaker = true;
            ChatSpeaker otherSpeaker;

            for (int i = 1; i < chatSpeakerList.size(); i++) {
                otherSpeaker = chatSpeakerList.get(i);
                Log.d("XQRoomAngelActivity==", "checkAngelCondition: " + otherSpeaker.getUid());
                //七人麦,无人 || 除自己和本场获得爱心最高嘉宾,其他人都不在麦上
                if (FormatUtil.isNotEmpty(otherSpeaker.getUid()) && !otherSpeaker.getUid().equals(angelInfo.getUid()) && !otherSpeaker.getUid().equals(angelInfo.getTopUid())) {
                    otherIsOnSpeaker = false;
                    break;
                }
            }
            if (!otherIsOnSpeaker) {
                ToastUtil.show(XQRoomAngelActivity.this, "麦上还有其他用户，不能加冕");
                return;
            }
            //可以加冕
            if (angelSetDialog == null) {
                View view = LayoutInflater.from(this).inflate(R.layout.dialog_angel_set, null);
                View dialog_angel_close = view.findViewById(R.id.dialog_angel_close);
                View tv_angel_confirm = view.findViewById(R.id.tv_angel_confirm);
                dialog_angel_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (angelSetDialog != null) {
                            angelSetDialog.dismiss();
                        }
                    }
                });
                tv_angel_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        angelBind();
                        if (angelSetDialog != null) {
                            angelSetDialog.dismiss();
                        }
                    }
                });
                iv_angel_a1 = view.findViewById(R.id.iv_angel_a1);
                iv_angel_a2 = view.findViewById(R.id.iv_angel_a2);
                tv_angel_a1 = view.findViewById(R.id.tv_angel_a1);
                tv_angel_a2 = view.findViewById(R.id.tv_angel_a2);
                angelSetDialog = new AlertDialog.Builder(this, R.style.UserPreferDialogStyle)
                        .setView(view)
                        .create();
            }
            // An avatar starting with "http" is used as given, and any other value gets a base
            // path in front. With no avatar, gender 2 shows the girl drawable and every other
            // value shows the boy drawable.
            if (FormatUtil.isNotEmpty(angelInfo.getAvatar())) {
                if (angelInfo.getAvatar().startsWith("http")) {
                    ImageUtil.showImg(this, angelInfo.getAvatar(), iv_angel_a1, true);
                } else {
                    ImageUtil.showImg(this, "https://a-cdn.example/user/avatar/v1/" + angelInfo.getAvatar(), iv_angel_a1, true);
                }
            } else {
                if (angelInfo.getGender() == 2) {
                    ImageUtil.showImg(XQRoomAngelActivity.this, R.drawable.default_girl, iv_angel_a1, true);
                } else {
                    ImageUtil.showImg(XQRoomAngelActivity.this, R.drawable.default_boy, iv_angel_a1, true);
                }
            }
            tv_angel_a1.setText(angelInfo.getNickName());
            // By this point the top guest was found on a slot, so this holds that guest's seat.
            if (angelSpeaker != null) {
                if (FormatUtil.isNotEmpty(angelSpeaker.getStreamAvatar())) {
                    if (angelSpeaker.getStreamAvatar().startsWith("http")) {
                        ImageUtil.showImg(this, angelSpeaker.getStreamAvatar(), iv_angel_a2, true);
                    } else {
                        ImageUtil.showImg(this, "https://a-cdn.example/user/avatar/v1/" + angelSpeaker.getStreamAvatar(), iv_angel_a2, true);
                    }
                } else {
                    if (angelSpeaker.getGender() == 2) {
                        ImageUtil.showImg(XQRoomAngelActivity.this, R.drawable.default_girl, iv_angel_a2, true);
                    } else {
                        ImageUtil.showImg(XQRoomAngelActivity.this, R.drawable.default_boy, iv_angel_a2, true);
                    }
                }
                tv_angel_a2.setText(angelSpeaker.getStreamName());
            }

            angelSetDialog.show();
        }

    }

    private void angelBind() {
        try {
            JSONObject jsonObject = new JSONObject();
            // The request is sent with an empty JSON object.
            XQApplication.getClient(this).request("chat.chatHandler.angelBind", jsonObject.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQRoomAngelActivity==", "onData:loverMatch== " + message.getBodyJson());
                    JSONObject jsonObject = message.getBodyJson();
                    Gson gson = new Gson();
                    BaseResponse response = gson.fromJson(jsonObject.toString(), BaseResponse.class);
                    if (response.getCode() == 200) {
                        EventBus.getDefault().post(new CustomEvent(50006));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(response.getError())));
                    }
                }
            });
        } catch (Exception e) {
        }
    }
    /**
     * Rebuilds acList from the stored activity JSON. If the string does not parse, acList stays
     * empty and danUrl is left as it was.
     */
    private void checkActive() {
        String string = Preference.getString(this, "key_active_content");
        acList=new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(string);
            Gson gson = new Gson();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    XQRoomActive active = gson.fromJson(jsonObject.toString(), XQRoomActive.class);
                    switch (active.getType()) {
                        case "eggNewYear":
                            // Both ends of the window are exclusive and compared in epoch
                            // milliseconds. A later eggNewYear entry overwrites danUrl, and an
                            // expired one clears it.
                            if (active.getEndTime() > System.currentTimeMillis() && System.currentTimeMillis() > active.getStartTime()) {
                                danUrl = active.getUrl();
                                acList.add(active);
                            } else {
                                danUrl=null;
                            }
                            break;
                        default:
                            if (active.getEndTime() > System.currentTimeMillis() && System.currentTimeMillis() > active.getStartTime()) {
                                // Activities of other types are listed only with jumpType 1 and a
                                // non-empty jumpUrl.
                                if(active.getJumpType()==1&&FormatUtil.isNotEmpty(active.getJumpUrl()))
                                acList.add(active);
                            }
                            break;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only the first eggNewYear entry decides the result. With no such entry, or unparsable JSON,
     * the result is false.
     */
    private boolean checkEggActive() {
        String string = Preference.getString(this, "key_active_content");
        try {
            JSONArray jsonArray = new JSONArray(string);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    if ("eggNewYear".equals(jsonObject.optString("type"))) {
                        if (jsonObject.optLong("endTime") > System.currentTimeMillis() && System.currentTimeMillis() > jsonObject.optLong("startTime")) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    private boolean checkChristmasActive() {
        String string = Preference.getString(this, "key_active_content");
        try {
            JSONArray jsonArray = new JSONArray(string);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    // The type is compared as the literal "chrismas". The first entry of that type
                    // decides the result.
                    if ("chrismas".equals(jsonObject.optString("type"))) {
                        return jsonObject.optLong("endTime") > System.currentTimeMillis() && System.currentTimeMillis() > jsonObject.optLong("startTime");
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    //初始化
    @Override
    public void initView() {

        shopEnterView = findViewById(R.id.shopEnterView);

        // Read here and used further down for the non-owner apply button icon.
        indexBtn = Preference.getString(this, "key_tag_share_btn_room");

        blessEnterView = findViewById(R.id.blessEnterView);
        womenKingEnterView = findViewById(R.id.womenKingEnterView);

        layout_sp = findViewById(R.id.layout_sp);
        iv_sp = findViewById(R.id.iv_sp);
        findViewById(R.id.iv_sp_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layout_sp.setVisibility(View.GONE);
            }
        });

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        windowHeight = displayMetrics.heightPixels;
        windowWidth = displayMetrics.widthPixels;

        redPacketView = findViewById(R.id.redPacketView);

        parentView = findViewById(R.id.parentView);

        iv_ac_tag1 = findViewById(R.id.iv_ac_tag1);
        iv_ac_tag2 = findViewById(R.id.iv_ac_tag2);

        layout_christmas = findViewById(R.id.layout_christmas);

        // The Christmas layout may not exist in this layout, so the listener is attached only when
        // the view is found.
        if (layout_christmas != null) {
            layout_christmas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (FormatUtil.isNotEmpty(christmasUrl)) {
                        WebActivity.startActivity(XQRoomAngelActivity.this, christmasUrl);
                    }
                }
            });
        }

        ImageUtil.showImg(this, R.drawable.ic_room12_tag1, iv_ac_tag1, false);
        ImageUtil.showImg(this, R.drawable.ic_room12_tag2, iv_ac_tag2, false);
        ImageUtil.showImg(this, R.drawable.ic_ac_christmas, layout_christmas, false);

        //背景图片
        if (checkChristmasActive()) {
            parentView.setBackgroundResource(R.drawable.bg_room_active12);
        } else {
            parentView.setBackgroundResource(R.drawable.bg_xq_room_angel);
        }

        angel1View = findViewById(R.id.angel1View);
        angel2View = findViewById(R.id.angel2View);
        angel3View = findViewById(R.id.angel3View);

        btn_angel_set = findViewById(R.id.btn_angel_set);
        btn_angel_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAngelCondition();
            }
        });


        //返回按钮
        ImageView imageView = findViewById(R.id.iv_back);

        ImageUtil.showImg(this, R.drawable.back_angel, imageView, false);


        removeNotification();

        //注册微信
        regToWx();

        // From here on, the activity receives EventBus posts. EventBus throws if the same
        // subscriber registers twice, so initView must run only once per instance.
        EventBus.getDefault().register(this);

        // The presenter is attached before any listener that calls it can fire.
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);

        //排行榜
        rankList = new ArrayList<>();
        heartList = new ArrayList<>();

        RecyclerView rankRecyclerView = findViewById(R.id.rankRecyclerView);
        rankRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        YDYAngelRankAdapter = new YDY_AngelRankAdapter(this, rankList, new OnItemClickHandler() {
            @Override
            public void onItemClick(int position) {
                AngelRankResponse angelRankResponse = (AngelRankResponse) rankList.get(position);
                // Rank entries without a uid are ignored on tap.
                if (FormatUtil.isNotEmpty(angelRankResponse.getUid())) {
                    userPresenter.getMainPage(angelRankResponse.getUid(), 10005);
                }
            }
        });

        rankRecyclerView.setAdapter(YDYAngelRankAdapter);

        recommendHandler = new RecommendHandler(this);
        giftHandler = new GiftListHandler(this);
        dialogHandler = new HideDialogHandler(this);

        userPreferDialog = new UserPreferDialog(this);

        customDialog = new CustomDialog(this, R.style.UserPreferDialogStyle);
        customVipDialog = new CustomDialog(this, R.style.UserPreferDialogStyle);

        View destroyView = LayoutInflater.from(this).inflate(R.layout.dialog_room_destroy, null);
        tv_tag2 = destroyView.findViewById(R.id.tv_tag2);
        destroyView.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (destroyDialog != null) {
                    destroyDialog.dismiss();
                }
            }
        });

        destroyDialog = new AlertDialog.Builder(this, R.style.UserPreferDialogStyle)
                .setView(destroyView)
                .create();

        View qlView = LayoutInflater.from(this).inflate(R.layout.dialog_ql_bind, null);
        iv_ql_icon = qlView.findViewById(R.id.iv_ql_icon);
        tv_ql_title = qlView.findViewById(R.id.tv_ql_title);
        tv_ql_title_sub = qlView.findViewById(R.id.tv_ql_title_sub);
        qlView.findViewById(R.id.tv_bind_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userId = Preference.getString(XQRoomAngelActivity.this, "userId");
                //判断自己是否上麦
                boolean checkOnMic = false;
                // Starts at 1, so only guest seats 1 to 6 count as being on the mic. A user in
                // slot 0 gets the toast. The loop does not break, so loverBind() runs once for
                // every seat whose uid equals the current user.
                for (int i = 1; i < chatSpeakerList.size(); i++) {
                    ChatSpeaker chatSpeaker = chatSpeakerList.get(i);

                    if (FormatUtil.isNotEmpty(chatSpeaker.getUid()) && userId.equals(chatSpeaker.getUid())) {
                        loverBind();
                        if (qlBindDialog != null) {
                            qlBindDialog.dismiss();
                        }

                        checkOnMic = true;
                    }
                }

                if (!checkOnMic) {
                    ToastUtil.show(XQRoomAngelActivity.this, "在麦上才可以绑定");
                }
            }
        });

        qlBindDialog = new AlertDialog.Builder(this, R.style.UserPreferDialogStyle)
                .setView(qlView)
                .create();
        // Neither the back key nor an outside tap closes the bind dialog. It goes away only
        // through an explicit dismiss, such as the successful bind path.
        qlBindDialog.setCanceledOnTouchOutside(false);
        qlBindDialog.setCancelable(false);

        View qlSetView = LayoutInflater.from(this).inflate(R.layout.dialog_ql_set, null);
        ImageView iv_ql_rule_tip = qlSetView.findViewById(R.id.iv_ql_bind_rule_tip);
        ImageUtil.showImg(this, R.drawable.icon_ql_rule_tip, iv_ql_rule_tip, false);
        iv_ql_rule_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (qlRuleDialog != null) {
                    qlRuleDialog.show();
                }
            }
        });

        View tv_ql_set_cancel = qlSetView.findViewById(R.id.tv_ql_set_cancel);
        View tv_ql_set_confirm = qlSetView.findViewById(R.id.tv_ql_set_confirm);

        tv_ql_set_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (qlSetDialog != null) {
                    qlSetDialog.dismiss();
                }
            }
        });

        tv_ql_set_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainPageResponse.LoverApplys loverApplys = null;

                // The first selected entry wins. The item click handler below keeps at most one
                // entry selected.
                for (int i = 0; i < mLoverApplysList.size(); i++) {
                    if (mLoverApplysList.get(i).isSelected()) {
                        loverApplys = mLoverApplysList.get(i);
                        break;
                    }
                }

                if (loverApplys != null) {
                    loverMatch(loverApplys.getSendUid(), loverApplys.getReceiveUid());

                    if (qlSetDialog != null) {
                        qlSetDialog.dismiss();
                    }
                } else {
                    // Confirming with no row selected leaves the dialog open and only shows the
                    // prompt.
                    ToastUtil.show(XQRoomAngelActivity.this, "请选择一名用户");
                }
            }
        });

        RecyclerView qlRecyclerView = qlSetView.findViewById(R.id.qlRecyclerView);
        qlRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        mLoverApplysList = new ArrayList<>();

        qlSetAdapter = new YDY_QLSetAdapter(this, mLoverApplysList, new OnItemClickHandler() {
            @Override
            public void onItemClick(int position) {
                // Enforces single selection: the tapped row is selected and every other row is
                // cleared, then the adapter gets the full list back.
                for (int i = 0; i < mLoverApplysList.size(); i++) {
                    MainPageResponse.LoverApplys loverApplys = mLoverApplysList.get(i);

                    if (i != position) {
                        loverApplys.setSelected(false);
                    } else {
                        loverApplys.setSelected(true);
                    }

                    mLoverApplysList.set(i, loverApplys);
                }

                qlSetAdapter.setData(mLoverApplysList);
            }
        });
        qlRecyclerView.setAdapter(qlSetAdapter);

        qlSetDialog = new AlertDialog.Builder(this, R.style.UserPreferDialogStyle)
                .setView(qlSetView)
                .create();

        View qlRuleView = LayoutInflater.from(this).inflate(R.layout.dialog_ql_bind_rule, null);
        qlRuleView.findViewById(R.id.dialog_rule_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (qlRuleDialog != null) {
                    qlRuleDialog.dismiss();
                }
            }
        });

        qlRuleDialog = new AlertDialog.Builder(this, R.style.UserPreferDialogStyle)
                .setView(qlRuleView)
                .create();

        View jdView = LayoutInflater.from(this).inflate(R.layout.dialog_jd, null);

        ImageView iv_dialog_top = jdView.findViewById(R.id.tag1);
        ImageView iv_dialog_bottom = jdView.findViewById(R.id.tag4);

        ImageUtil.showImg(this, R.drawable.bg_jd_top_new, iv_dialog_top, false);
        ImageUtil.showImg(this, R.drawable.bg_jd_bottom_new, iv_dialog_bottom, false);

        jdView.findViewById(R.id.tv_active).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FormatUtil.isNotEmpty(danUrl)) {
                    WebActivity.startActivity(XQRoomAngelActivity.this, danUrl);
                }
            }
        });

        dialog_heart = jdView.findViewById(R.id.dialog_heart);
        View dialog_close = jdView.findViewById(R.id.dialog_close);
        View dialog_charge = jdView.findViewById(R.id.dialog_charge);
        btn_jd_left = jdView.findViewById(R.id.btn_jd_left);
        btn_jd_right = jdView.findViewById(R.id.btn_jd_right);
        tv_jd_left = jdView.findViewById(R.id.tv_jd_left);
        tv_jd_right = jdView.findViewById(R.id.tv_jd_right);
        image_jd_left = jdView.findViewById(R.id.image_jd_left);
        image_jd_right = jdView.findViewById(R.id.image_jd_right);

        btn_jd_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isActive) {
                    if (Preference.getInt(XQRoomAngelActivity.this, "diamond") < 20) {
                        if (userPreferDialog != null) {
                            userPreferDialog.setDataAndEvent("charge", new UserPreferDialog.OnClickEvent() {
                                @Override
                                public void onConfirm(Object t) {
                                    if (t instanceof Charge) {
                                        Log.d("XQRoomAngelActivity==", "onConfirm:Charge== " + t.toString());
                                        fromBD = false;

                                        Charge charge = (Charge) t;
                                        goodsCount = charge.getDiamond();
                                        goodsPrice = charge.getPrice();
                                        Map<String, Object> params = new HashMap<>();
                                        params.put("goodsId", charge.getId());
                                        params.put("goodsType", "diamond");
                                        params.put("source", 1);

                                        switch (charge.getChargeType()) {
                                            case 0:
                                                userPresenter.createOrder(params);
                                                break;
                                            case 1:
                                                userPresenter.createAliOrder(params);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        // isActive is set before the delayed messages are posted, so further taps
                        // on either egg button are ignored until the state is reset. The charge
                        // dialog only opens while the stored diamond count is below 20.
                        isActive = true;
                        // EggAmount records which button started the round: 20 on the left and 100
                        // on the right.
                        EggAmount = 20;

                        // The countdown starts at 3. countHandler gets its first tick after one
                        // second, and eggHandler fires once after three seconds, so the egg result
                        // arrives when the count runs out.
                        countDown = 3;
                        tv_jd_left.setVisibility(View.VISIBLE);
                        // String.format turns the count into a String. Passing the int directly to
                        // setText would make Android treat it as a string resource id and throw
                        // when no such resource exists.
                        tv_jd_left.setText(String.format("%s", countDown));

                        if (eggHandler != null) {
                            eggHandler.sendEmptyMessageDelayed(0, 3 * 1000);
                        }
                        if (countHandler != null) {
                            // Message code 0 marks the left button. The right button posts 1, so
                            // the handler can tell which side's countdown label to update.
                            countHandler.sendEmptyMessageDelayed(0, 1000);
                        }
                    }
                }
            }
        });

        btn_jd_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isActive) {
                    if (Preference.getInt(XQRoomAngelActivity.this, "diamond") < 20) {
                        if (userPreferDialog != null) {
                            userPreferDialog.setDataAndEvent("charge", new UserPreferDialog.OnClickEvent() {
                                @Override
                                public void onConfirm(Object t) {
                                    if (t instanceof Charge) {
                                        Log.d("XQRoomAngelActivity==", "onConfirm:Charge== " + t.toString());
                                        fromBD = false;

                                        Charge charge = (Charge) t;
                                        goodsCount = charge.getDiamond();
                                        goodsPrice = charge.getPrice();
                                        Map<String, Object> params = new HashMap<>();
                                        params.put("goodsId", charge.getId());
                                        params.put("goodsType", "diamond");
                                        params.put("source", 1);

                                        switch (charge.getChargeType()) {
                                            case 0:
                                                userPresenter.createOrder(params);
                                                break;
                                            case 1:
                                                userPresenter.createAliOrder(params);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        isActive = true;
                        EggAmount = 100;

                        countDown = 3;
                        tv_jd_right.setVisibility(View.VISIBLE);
                        tv_jd_right.setText(String.format("%s", countDown));

                        if (eggHandler != null) {
                            eggHandler.sendEmptyMessageDelayed(0, 3 * 1000);
                        }
                        if (countHandler != null) {
                            // Message code 1 marks the right button; see the left button, which
                            // posts 0.
                            countHandler.sendEmptyMessageDelayed(1, 1000);
                        }
                    }
                }
            }
        });

        dialog_charge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userPreferDialog != null) {
                    userPreferDialog.setDataAndEvent("charge", new UserPreferDialog.OnClickEvent() {
                        @Override
                        public void onConfirm(Object t) {
                            if (t instanceof Charge) {
                                Log.d("XQRoomAngelActivity==", "onConfirm:Charge== " + t.toString());
                                Charge charge = (Charge) t;

                                fromBD = false;

                                goodsCount = charge.getDiamond();
                                goodsPrice = charge.getPrice();
                                Map<String, Object> params = new HashMap<>();
                                params.put("goodsId", charge.getId());
                                params.put("goodsType", "diamond");
                                params.put("source", 1);

                                switch (charge.getChargeType()) {
                                    case 0:
                                        userPresenter.createOrder(params);
                                        break;
                                    case 1:
                                        userPresenter.createAliOrder(params);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    });
                }
            }
        });
        dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (jdDialog != null) {
                    jdDialog.dismiss();
                }
            }
        });

        jdDialog = new AlertDialog.Builder(this, R.style.UserPreferDialogStyle)
                .setView(jdView)
                .create();
        // The no-title feature is requested before the dialog is first shown, which is when such a
        // request has to be made.
        jdDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // An outside tap does not close the egg dialog; only the close button does.
        jdDialog.setCanceledOnTouchOutside(false);

        View jdGiftView = LayoutInflater.from(this).inflate(R.layout.dialog_jd_gift, null);
        View dialog_gift_close = jdGiftView.findViewById(R.id.dialog_gift_close);
        View dialog_gift_continue = jdGiftView.findViewById(R.id.dialog_gift_continue);
        dialog_gift_title = jdGiftView.findViewById(R.id.dialog_gift_title);
        dialog_gift_title_sub = jdGiftView.findViewById(R.id.dialog_gift_title_sub);

        dialog_gift_iv = jdGiftView.findViewById(R.id.dialog_gift_iv);
        dialog_gift_back = jdGiftView.findViewById(R.id.dialog_gift_back);
        dialog_gift_state = jdGiftView.findViewById(R.id.dialog_gift_state);

        dialog_gift_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (jdGiftDialog != null) {
                    jdGiftDialog.dismiss();
                }
            }
        });

        dialog_gift_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (jdGiftDialog != null) {
                    jdGiftDialog.dismiss();
                }

                // The egg dialog state is reset before the dialog is shown again for another
                // round.
                resetJdView();

                if (jdDialog != null) {
                    jdDialog.show();
                }
            }
        });

        jdGiftDialog = new AlertDialog.Builder(this, R.style.UserPreferDialogStyle)
                .setView(jdGiftView)
                .create();
        jdGiftDialog.setCanceledOnTouchOutside(false);

        // The diamond count is formatted to a String for the same reason. setText(int) expects a
        // resource id, not a number to display.
        dialog_heart.setText(String.format("%s", Preference.getInt(this, "diamond")));

        image_dan = findViewById(R.id.image_dan);

        image_dan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (acList != null && acList.size() > 0) {
                    // acType keeps counting up as the banner rotates, and the modulo keeps the
                    // index inside the list. For example, acType 7 with 3 entries shows entry 1.
                    // The empty-list check above prevents a modulo by zero.
                    XQRoomActive xqRoomActive = acList.get(acType % acList.size());

                    switch (xqRoomActive.getType()) {
                        // The eggNewYear entry reopens the egg dialog state instead of a page.
                        // Other entries open a web page only when jumpType is 1 and the URL is not
                        // empty.
                        case "eggNewYear":
                            resetJdView();
                            break;
                        default:
                            if (xqRoomActive.getJumpType() == 1 && FormatUtil.isNotEmpty(xqRoomActive.getJumpUrl())) {
                                WebActivity.startActivity(XQRoomAngelActivity.this, xqRoomActive.getJumpUrl());
                            }
                            break;
                    }
                }
            }
        });

        // Both axes scale from 0 to 1 over 500 ms, giving image_dan a pop-in. They are only built
        // here; nothing in this method starts them.
        acXAnimator = ObjectAnimator.ofFloat(image_dan, "scaleX", new float[]{0.0f, 1.0f});
        acYAnimator = ObjectAnimator.ofFloat(image_dan, "scaleY", new float[]{0.0f, 1.0f});
        acXAnimator.setDuration(500);
        acYAnimator.setDuration(500);

        //初始化活动
        checkActive();

        if (acList != null && acList.size() > 0) {

            image_dan.setVisibility(View.VISIBLE);
            acType = 0;

            ImageUtil.showImg(this, "https://a-cdn.example/pic/bg/" + acList.get(acType).getIcon(), image_dan, false);

            // The banner rotates every five seconds, and only when there is more than one
            // activity. A single entry stays fixed.
            if (acList.size() > 1) {
                acChangeHandler.sendEmptyMessageDelayed(0, 5 * 1000);
            }

        } else {
            image_dan.setVisibility(View.GONE);
        }

        btn_group_info = findViewById(R.id.btn_group_info);
        btn_group_join = findViewById(R.id.btn_group_join);
        // Both group buttons start hidden and disabled. Until something enables them, a tap cannot
        // reach the click handler below, which reads gid.
        btn_group_info.setVisibility(View.INVISIBLE);
        btn_group_join.setVisibility(View.INVISIBLE);
        btn_group_info.setEnabled(false);
        btn_group_join.setEnabled(false);
        btn_group_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The group owner always opens the group page with type 1. Other users pass the
                // stored groupType.
                if (gid.equals(Preference.getString(XQRoomAngelActivity.this, "userId"))) {
                    GroupInfoActivity.startActivity(XQRoomAngelActivity.this, gid, 1);
                } else {
                    GroupInfoActivity.startActivity(XQRoomAngelActivity.this, gid, groupType);
                }
            }
        });

        btn_group_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (enterRoom != null && enterRoom.getOwnerInfo() != null) {
                    // The dialog is built on the first tap and reused after that. Its text,
                    // including the owner's nickname and the fee note, is fixed at that first
                    // build.
                    if (joinDialog == null) {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("是否加入【").append(enterRoom.getOwnerInfo().getNickName()).append("】的相亲群？");

                        // The fee note is added for every userGender value except 2.
                        if (Preference.getInt(XQRoomAngelActivity.this, "userGender") != 2) {
                            stringBuilder.append("（消耗10爱心）");
                        }

                        joinDialog = new AlertDialog
                                .Builder(XQRoomAngelActivity.this)
                                .setMessage("提示")
                                .setMessage(stringBuilder.toString())
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        groupJoin();
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        joinDialog.dismiss();
                                    }
                                })
                                .create();
                    }

                    joinDialog.show();
                }
            }
        });

        avatarObject = new JSONObject();

        backView = findViewById(R.id.backView);

        chatSpeakerList = new ArrayList<>();

        // Exactly seven placeholder entries are created so that indexes 0 to 6 always exist. Index
        // 0 matches anchor_mic and the main anchor view, and 1 to 6 match the guest views. The
        // loops below start at 1 to look only at guest seats.
        for (int i = 0; i < 7; i++) {
            ChatSpeaker chatSpeaker = new ChatSpeaker();
            chatSpeakerList.add(chatSpeaker);
        }

        imageView_svga = findViewById(R.id.imageView_svga);
        imageView_svga_special = findViewById(R.id.imageView_svga_special);
        layout_angel_bind = findViewById(R.id.layout_angel_bind);
        iv_angel1 = findViewById(R.id.iv_angel1);
        iv_angel2 = findViewById(R.id.iv_angel2);
        tv_angel1 = findViewById(R.id.tv_angel1);
        tv_angel2 = findViewById(R.id.tv_angel2);
        imageView_svga.setCallback(new SVGACallback() {
            @Override
            public void onPause() {
            }

            @Override
            public void onFinished() {
                imageView_svga.setVisibility(View.GONE);

                if (cardMsg != null) {
                    String userId = Preference.getString(XQRoomAngelActivity.this, "userId");
                    // After the gift animation, the card shown is the sender's card when the
                    // current user sent the gift, or else the receiver's card when the current
                    // user received it. A card id of 0 or below shows nothing.
                    if (FormatUtil.isNotEmpty(cardMsg.getUid()) && cardMsg.getUid().equals(userId) && cardMsg.getSendCardId() > 0) {
                        showCardCollect(cardMsg.getSendCardId());
                    } else if (FormatUtil.isNotEmpty(cardMsg.getReceiverId()) && cardMsg.getReceiverId().equals(userId) && cardMsg.getReceiverCardId() > 0) {
                        showCardCollect(cardMsg.getReceiverCardId());
                    }
                }

                // Tells giftHandler the current animation has ended. This runs whether or not a
                // card dialog was opened.
                if (giftHandler != null) {
                    giftHandler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onRepeat() {

            }

            @Override
            public void onStep(int i, double v) {
            }
        });

        imageView_svga_special.setCallback(new SVGACallback() {
            @Override
            public void onPause() {
            }

            @Override
            public void onFinished() {
                imageView_svga_special.setVisibility(View.GONE);
                layout_angel_bind.setVisibility(View.GONE);

                // The bind bitmaps and bind messages are cleared when the special animation ends,
                // so the next bind animation starts with no leftover data.
                manBmp = null;
                womanBmp = null;
                onBind = null;
                onAngelBind = null;
            }

            @Override
            public void onRepeat() {

            }

            @Override
            public void onStep(int i, double v) {
            }
        });

        // rid must already be set when initView runs. If it is null, equals returns false and the
        // user is treated as a non-owner.
        isOwner = Preference.getString(this, "userId").equals(rid);

        animation_image3 = findViewById(R.id.animation_image3);
        animation6 = findViewById(R.id.animation6);
        animation100 = findViewById(R.id.animation100);
        sendGiftList = new ArrayList<>();

        btn_share = findViewById(R.id.btn_share);
        layout_online = findViewById(R.id.layout_online);
        layout_online_all = findViewById(R.id.layout_online_all);
        View item_close_online_all = findViewById(R.id.item_close_online_all);

        // setOnClickListener(null) still marks the view clickable. So while a panel is open, the
        // dim backdrop swallows every tap and the views under it cannot be pressed.
        backView.setOnClickListener(null);

        item_close_online_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backView.setVisibility(View.GONE);
                layout_online_all.setVisibility(View.GONE);
            }
        });

        View header_center = findViewById(R.id.header_center);

        // Only the owner can open the full online list from the header center.
        if (isOwner) {
            header_center.setVisibility(View.VISIBLE);
        } else {
            header_center.setVisibility(View.GONE);
        }

        header_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backView.setVisibility(View.VISIBLE);
                layout_online_all.setVisibility(View.VISIBLE);
            }
        });

        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkShareCondition();
            }
        });

        View header_back = findViewById(R.id.header_back);

        View header_back2 = findViewById(R.id.header_back2);

        TextView header_title = findViewById(R.id.header_title);

        header_title.setText("七人天使场");

        header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(XQRoomAngelActivity.this)
                        .setMessage("是否退出本次相亲")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                finish();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });

        header_back2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(XQRoomAngelActivity.this)
                        .setMessage("是否退出本次相亲")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                finish();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });

        layout_finish = findViewById(R.id.layout_finish);
        text_in_finish = findViewById(R.id.text_in_finish);
        layout_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        layout_finish.setVisibility(View.GONE);

        avatar_rank_owner1 = findViewById(R.id.avatar_rank_owner1);
        avatar_rank_owner2 = findViewById(R.id.avatar_rank_owner2);
        avatar_rank_owner3 = findViewById(R.id.avatar_rank_owner3);

        avatar_rank_guest11 = findViewById(R.id.avatar_rank_guest11);
        avatar_rank_guest12 = findViewById(R.id.avatar_rank_guest12);
        avatar_rank_guest13 = findViewById(R.id.avatar_rank_guest13);

        avatar_rank_guest21 = findViewById(R.id.avatar_rank_guest21);
        avatar_rank_guest22 = findViewById(R.id.avatar_rank_guest22);
        avatar_rank_guest23 = findViewById(R.id.avatar_rank_guest23);

        avatar_rank_guest31 = findViewById(R.id.avatar_rank_guest31);
        avatar_rank_guest32 = findViewById(R.id.avatar_rank_guest32);
        avatar_rank_guest33 = findViewById(R.id.avatar_rank_guest33);

        avatar_rank_guest41 = findViewById(R.id.avatar_rank_guest41);
        avatar_rank_guest42 = findViewById(R.id.avatar_rank_guest42);
        avatar_rank_guest43 = findViewById(R.id.avatar_rank_guest43);

        avatar_rank_guest51 = findViewById(R.id.avatar_rank_guest51);
        avatar_rank_guest52 = findViewById(R.id.avatar_rank_guest52);
        avatar_rank_guest53 = findViewById(R.id.avatar_rank_guest53);

        avatar_rank_guest61 = findViewById(R.id.avatar_rank_guest61);
        avatar_rank_guest62 = findViewById(R.id.avatar_rank_guest62);
        avatar_rank_guest63 = findViewById(R.id.avatar_rank_guest63);

        initTopAvatarEvent(avatar_rank_owner1);
        initTopAvatarEvent(avatar_rank_guest11);
        initTopAvatarEvent(avatar_rank_guest21);
        initTopAvatarEvent(avatar_rank_guest31);
        initTopAvatarEvent(avatar_rank_guest41);
        initTopAvatarEvent(avatar_rank_guest51);
        initTopAvatarEvent(avatar_rank_guest61);

        anchor_view = findViewById(R.id.anchor_view);
        anchor_view_guest1 = findViewById(R.id.anchor_view_guest1);
        anchor_view_guest2 = findViewById(R.id.anchor_view_guest2);
        anchor_view_guest3 = findViewById(R.id.anchor_view_guest3);
        anchor_view_guest4 = findViewById(R.id.anchor_view_guest4);
        anchor_view_guest5 = findViewById(R.id.anchor_view_guest5);
        anchor_view_guest6 = findViewById(R.id.anchor_view_guest6);

        View anchor_view_part1 = findViewById(R.id.anchor_view_part1);
        View anchor_view_part2 = findViewById(R.id.anchor_view_part2);
        View anchor_view_part3 = findViewById(R.id.anchor_view_part3);
        View anchor_view_part4 = findViewById(R.id.anchor_view_part4);
        View anchor_view_part5 = findViewById(R.id.anchor_view_part5);
        View anchor_view_part6 = findViewById(R.id.anchor_view_part6);
        View anchor_view_part7 = findViewById(R.id.anchor_view_part7);

        // Tapping any of the seven seat areas opens the gift chooser.
        initShowGiftChooseClickEvent(anchor_view_part1);
        initShowGiftChooseClickEvent(anchor_view_part2);
        initShowGiftChooseClickEvent(anchor_view_part3);
        initShowGiftChooseClickEvent(anchor_view_part4);
        initShowGiftChooseClickEvent(anchor_view_part5);
        initShowGiftChooseClickEvent(anchor_view_part6);
        initShowGiftChooseClickEvent(anchor_view_part7);

        anchor_name = findViewById(R.id.anchor_name);
        anchor_name_guest1 = findViewById(R.id.anchor_name_guest1);
        anchor_name_guest2 = findViewById(R.id.anchor_name_guest2);
        anchor_name_guest3 = findViewById(R.id.anchor_name_guest3);
        anchor_name_guest4 = findViewById(R.id.anchor_name_guest4);
        anchor_name_guest5 = findViewById(R.id.anchor_name_guest5);
        anchor_name_guest6 = findViewById(R.id.anchor_name_guest6);

        anchor_name_guest1_heart = findViewById(R.id.anchor_name_guest1_heart);
        anchor_name_guest2_heart = findViewById(R.id.anchor_name_guest2_heart);
        anchor_name_guest3_heart = findViewById(R.id.anchor_name_guest3_heart);
        anchor_name_guest4_heart = findViewById(R.id.anchor_name_guest4_heart);
        anchor_name_guest5_heart = findViewById(R.id.anchor_name_guest5_heart);
        anchor_name_guest6_heart = findViewById(R.id.anchor_name_guest6_heart);

        anchor_mic = findViewById(R.id.anchor_mic);
        anchor_mic_guest1 = findViewById(R.id.anchor_mic_guest1);
        anchor_mic_guest2 = findViewById(R.id.anchor_mic_guest2);
        anchor_mic_guest3 = findViewById(R.id.anchor_mic_guest3);
        anchor_mic_guest4 = findViewById(R.id.anchor_mic_guest4);
        anchor_mic_guest5 = findViewById(R.id.anchor_mic_guest5);
        anchor_mic_guest6 = findViewById(R.id.anchor_mic_guest6);

        anchor_view_guest1_invite = findViewById(R.id.anchor_view_guest1_invite);
        anchor_view_guest2_invite = findViewById(R.id.anchor_view_guest2_invite);
        anchor_view_guest3_invite = findViewById(R.id.anchor_view_guest3_invite);
        anchor_view_guest4_invite = findViewById(R.id.anchor_view_guest4_invite);
        anchor_view_guest5_invite = findViewById(R.id.anchor_view_guest5_invite);
        anchor_view_guest6_invite = findViewById(R.id.anchor_view_guest6_invite);

        // All six invite icons start visible for every user. The non-owner branch later removes
        // their actions and swaps their image.
        anchor_view_guest1_invite.setVisibility(View.VISIBLE);
        anchor_view_guest2_invite.setVisibility(View.VISIBLE);
        anchor_view_guest3_invite.setVisibility(View.VISIBLE);
        anchor_view_guest4_invite.setVisibility(View.VISIBLE);
        anchor_view_guest5_invite.setVisibility(View.VISIBLE);
        anchor_view_guest6_invite.setVisibility(View.VISIBLE);

        initAvatarClickEvent(anchor_name);
        initAvatarClickEvent(anchor_name_guest1);
        initAvatarClickEvent(anchor_name_guest2);
        initAvatarClickEvent(anchor_name_guest3);
        initAvatarClickEvent(anchor_name_guest4);
        initAvatarClickEvent(anchor_name_guest5);
        initAvatarClickEvent(anchor_name_guest6);

        layout_guest_info = findViewById(R.id.layout_guest_info);
        View guest_close = findViewById(R.id.guest_close);
        guest_info_image = findViewById(R.id.guest_info_image);
        guest_info_title = findViewById(R.id.guest_info_title);
        guest_info_declare = findViewById(R.id.guest_info_declare);

        dialog_info_tag1 = findViewById(R.id.dialog_info_tag1);
        dialog_info_tag2 = findViewById(R.id.dialog_info_tag2);
        dialog_info_tag3 = findViewById(R.id.dialog_info_tag3);
        dialog_info_tag4 = findViewById(R.id.dialog_info_tag4);
        dialog_info_tag5 = findViewById(R.id.dialog_info_tag5);
        dialog_info_tag6 = findViewById(R.id.dialog_info_tag6);

        wrapLayout = findViewById(R.id.wrapLayout);

        guest_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backView.setVisibility(View.GONE);
                layout_guest_info.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.tv_gift_charge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This charge path builds the order parameters without a source entry, unlike the
                // egg dialog charge paths above.
                userPreferDialog.setDataAndEvent("charge", new UserPreferDialog.OnClickEvent() {
                    @Override
                    public void onConfirm(Object t) {
                        if (t instanceof Charge) {
                            Charge charge = (Charge) t;

                            fromBD = false;

                            goodsCount = charge.getDiamond();
                            goodsPrice = charge.getPrice();
                            Map<String, Object> params = new HashMap<>();
                            params.put("goodsId", charge.getId());
                            params.put("goodsType", "diamond");

                            switch (charge.getChargeType()) {
                                case 0:
                                    userPresenter.createOrder(params);
                                    break;
                                case 1:
                                    userPresenter.createAliOrder(params);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });
            }
        });

        btn_gift_and_package = findViewById(R.id.btn_gift_and_package);
        btn_gift_all = findViewById(R.id.btn_gift_all);
        btn_gift_and_package.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layout_gift_recycler.setVisibility(View.GONE);
                layout_gift_recycler_package.setVisibility(View.VISIBLE);

                // Switching to the package tab selects its first item, index 0. The all-gifts tab
                // below does the same with its own list.
                onGiftPackageChoose(0);

                btn_gift_and_package.setTextColor(getResources().getColor(R.color.color_new_main));
                btn_gift_all.setTextColor(getResources().getColor(R.color.color_new_main_white));
            }
        });
        btn_gift_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layout_gift_recycler.setVisibility(View.VISIBLE);
                layout_gift_recycler_package.setVisibility(View.GONE);

                onGiftChoose(0);

                btn_gift_and_package.setTextColor(getResources().getColor(R.color.color_new_main_white));
                btn_gift_all.setTextColor(getResources().getColor(R.color.color_new_main));
            }
        });

        layout_gift = findViewById(R.id.layout_gift);
        // As with backView, a null listener leaves the panel clickable. Taps that land on the
        // panel but miss a child stop here and never reach the room views underneath.
        layout_gift.setOnClickListener(null);
        findViewById(R.id.layout_gift_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backView.setVisibility(View.GONE);
                layout_gift.setVisibility(View.GONE);
            }
        });
        layout_gift_icon = findViewById(R.id.layout_gift_icon);
        layout_gift_icon_sub = findViewById(R.id.layout_gift_icon_sub);
        layout_gift_title = findViewById(R.id.layout_gift_title);
        layout_gift_title_sub = findViewById(R.id.layout_gift_title_sub);

        View anchor_gift = findViewById(R.id.anchor_gift);
        View anchor_gift_input = findViewById(R.id.anchor_gift_input);
        View anchor_gift_guest1 = findViewById(R.id.anchor_gift_guest1);
        View anchor_gift_guest2 = findViewById(R.id.anchor_gift_guest2);
        View anchor_gift_guest3 = findViewById(R.id.anchor_gift_guest3);
        View anchor_gift_guest4 = findViewById(R.id.anchor_gift_guest4);
        View anchor_gift_guest5 = findViewById(R.id.anchor_gift_guest5);
        View anchor_gift_guest6 = findViewById(R.id.anchor_gift_guest6);

        View anchor_diamond = findViewById(R.id.anchor_diamond);
        View anchor_diamond_guest1 = findViewById(R.id.anchor_diamond_guest1);
        View anchor_diamond_guest2 = findViewById(R.id.anchor_diamond_guest2);
        View anchor_diamond_guest3 = findViewById(R.id.anchor_diamond_guest3);
        View anchor_diamond_guest4 = findViewById(R.id.anchor_diamond_guest4);
        View anchor_diamond_guest5 = findViewById(R.id.anchor_diamond_guest5);
        View anchor_diamond_guest6 = findViewById(R.id.anchor_diamond_guest6);
        layout_gift_diamond_left = findViewById(R.id.layout_gift_diamond_left);
        layout_gift_recycler = findViewById(R.id.layout_gift_recycler);
        View layout_gift_send = findViewById(R.id.layout_gift_send);
        // Both gift grids use four columns.
        layout_gift_recycler.setLayoutManager(new GridLayoutManager(this, 4));

        layout_gift_recycler_package = findViewById(R.id.layout_gift_recycler_package);
        layout_gift_recycler_package.setLayoutManager(new GridLayoutManager(this, 4));

        initShowGiftChooseClickEvent(anchor_gift_input);
        initShowGiftChooseClickEvent(anchor_gift);
        initShowGiftChooseClickEvent(anchor_gift_guest1);
        initShowGiftChooseClickEvent(anchor_gift_guest2);
        initShowGiftChooseClickEvent(anchor_gift_guest3);
        initShowGiftChooseClickEvent(anchor_gift_guest4);
        initShowGiftChooseClickEvent(anchor_gift_guest5);
        initShowGiftChooseClickEvent(anchor_gift_guest6);

        // The guest video views also open the gift chooser, so a tap on the video itself works as
        // well.
        initShowGiftChooseClickEvent(anchor_view_guest1);
        initShowGiftChooseClickEvent(anchor_view_guest2);
        initShowGiftChooseClickEvent(anchor_view_guest3);
        initShowGiftChooseClickEvent(anchor_view_guest4);
        initShowGiftChooseClickEvent(anchor_view_guest5);
        initShowGiftChooseClickEvent(anchor_view_guest6);

        initDiamondClickEvent(anchor_diamond);
        initDiamondClickEvent(anchor_diamond_guest1);
        initDiamondClickEvent(anchor_diamond_guest2);
        initDiamondClickEvent(anchor_diamond_guest3);
        initDiamondClickEvent(anchor_diamond_guest4);
        initDiamondClickEvent(anchor_diamond_guest5);
        initDiamondClickEvent(anchor_diamond_guest6);

        layout_gift_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The send button follows whichever grid is visible. If neither is visible,
                // nothing is sent.
                if (layout_gift_recycler.getVisibility() == View.VISIBLE) {
                    sendGift();
                } else if (layout_gift_recycler_package.getVisibility() == View.VISIBLE) {
                    sendPackageGift();
                }
            }
        });

        parseGift();

        btn_send = findViewById(R.id.btn_send);
        input_message = findViewById(R.id.input_message);
        // Speaking starts allowed each time the screen is set up.
        isForbidSpeak = false;

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
            }
        });
        input_message.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only ACTION_DOWN sends. The Enter key also delivers an ACTION_UP, and reacting
                // to both would send the message twice.
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    sendMessage();

                    // Returning true consumes the Enter key so it does not also reach the input as
                    // an ordinary key press.
                    return true;
                }

                return false;
            }
        });

        layout_all_invite = findViewById(R.id.layout_all_invite);
        btn_all_invite = findViewById(R.id.btn_all_invite);

        layout_all_invite.setVisibility(View.GONE);

        layout_all_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TITLETAG 1 works on the nearby list and 2 on the familiar list. Any other tab
                // makes the select-all row do nothing.
                switch (TITLETAG) {
                    //全部附近人
                    case 1:
                        if (!allSelected) {
                            allSelected = true;

                            btn_all_invite.setImageResource(R.drawable.radius_checked);

                            // Select-all is capped at the first 10 nearby users. For example, with
                            // 25 users, entries 0 to 9 are selected and 10 to 24 stay as they
                            // were. Deselect clears every entry, not just the first 10.
                            int size = nearbyUserList.size() < 10 ? nearbyUserList.size() : 10;

                            for (int i = 0; i < size; i++) {
                                NearBy.User user = nearbyUserList.get(i);
                                user.setSelected(true);
                            }
                        } else {
                            allSelected = false;

                            btn_all_invite.setImageResource(R.drawable.radius_unchecked);

                            for (int i = 0; i < nearbyUserList.size(); i++) {
                                NearBy.User user = nearbyUserList.get(i);
                                user.setSelected(false);
                            }
                        }

                        part2Adapter.notifyDataSetChanged();
                        break;
                    //全部亲友
                    case 2:
                        if (!allSelected) {
                            allSelected = true;

                            btn_all_invite.setImageResource(R.drawable.radius_checked);

                            // The same cap of 10 applies to familiar users. For example, with 4
                            // users all 4 are selected.
                            int size = familiarUserList.size() < 10 ? familiarUserList.size() : 10;

                            for (int i = 0; i < size; i++) {
                                Familiar.User user = familiarUserList.get(i);
                                user.setSelected(true);
                            }
                        } else {
                            allSelected = false;

                            btn_all_invite.setImageResource(R.drawable.radius_unchecked);

                            for (int i = 0; i < familiarUserList.size(); i++) {
                                Familiar.User user = familiarUserList.get(i);
                                user.setSelected(false);
                            }
                        }

                        part3Adapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        });

        anchor_guest2_online = findViewById(R.id.anchor_guest2_online);
        layout_online2 = findViewById(R.id.layout_online2);


        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        mList = new ArrayList<>();
        adapter = new YDY_ChatMessageNewAdapter(this, mList, new OnItemChildClickHandler() {
            @Override
            public void onItemClick(int position, String uid) {
                userPresenter.getMainPage(uid, 10005);
            }
        });
        recyclerView.setAdapter(adapter);

        zegoLiveRoom = new ZegoLiveRoom();

        // The mic index runs 0 to 6, the same as the chatSpeakerList slots, with the anchor at 0.
        micClickEvent(anchor_mic, 0);
        micClickEvent(anchor_mic_guest1, 1);
        micClickEvent(anchor_mic_guest2, 2);
        micClickEvent(anchor_mic_guest3, 3);
        micClickEvent(anchor_mic_guest4, 4);
        micClickEvent(anchor_mic_guest5, 5);
        micClickEvent(anchor_mic_guest6, 6);

        if (isOwner) {
            layout_online2.setVisibility(View.VISIBLE);
            anchor_mic.setVisibility(View.VISIBLE);
            anchor_mic_guest1.setVisibility(View.VISIBLE);
            anchor_mic_guest2.setVisibility(View.VISIBLE);
            anchor_mic_guest3.setVisibility(View.VISIBLE);
            anchor_mic_guest4.setVisibility(View.VISIBLE);
            anchor_mic_guest5.setVisibility(View.VISIBLE);
            anchor_mic_guest6.setVisibility(View.VISIBLE);

            // 100 is the any-free-seat marker read back in the part1Adapter click handler. The
            // per-seat icons pass their seat number 1 to 6.
            inviteClickEvent(layout_online2, 100);
            inviteClickEvent(anchor_view_guest1_invite, 1);
            inviteClickEvent(anchor_view_guest2_invite, 2);
            inviteClickEvent(anchor_view_guest3_invite, 3);
            inviteClickEvent(anchor_view_guest4_invite, 4);
            inviteClickEvent(anchor_view_guest5_invite, 5);
            inviteClickEvent(anchor_view_guest6_invite, 6);

            //在线
            online_recycler = findViewById(R.id.online_recycler);
            View btn_close = findViewById(R.id.btn_close);
            View btn_confirm = findViewById(R.id.btn_confirm);
            TextView btn_title1 = findViewById(R.id.btn_title1);
            TextView btn_title2 = findViewById(R.id.btn_title2);
            TextView btn_title3 = findViewById(R.id.btn_title3);
            btn_title4 = findViewById(R.id.btn_title4);

            TextView anchor_speaker_off_view1 = findViewById(R.id.anchor_speaker_off_view1);
            TextView anchor_speaker_off_view2 = findViewById(R.id.anchor_speaker_off_view2);
            TextView anchor_speaker_off_view3 = findViewById(R.id.anchor_speaker_off_view3);
            TextView anchor_speaker_off_view4 = findViewById(R.id.anchor_speaker_off_view4);
            TextView anchor_speaker_off_view5 = findViewById(R.id.anchor_speaker_off_view5);
            TextView anchor_speaker_off_view6 = findViewById(R.id.anchor_speaker_off_view6);

            online_recycler.setLayoutManager(new WrapContentLinearLayoutManager(XQRoomAngelActivity.this));

            titleList = new ArrayList<>();

            titleList.add(btn_title1);
            titleList.add(btn_title2);
            titleList.add(btn_title3);
            titleList.add(btn_title4);

            initTitleClickEvent(btn_title1, 0);
            initTitleClickEvent(btn_title2, 1);
            initTitleClickEvent(btn_title3, 2);
            initTitleClickEvent(btn_title4, 3);

            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    backView.setVisibility(View.GONE);
                    layout_online.setVisibility(View.GONE);
                }
            });

            initConfirmClickEvent(btn_confirm);

            anchor_speaker_off_view1.setVisibility(View.VISIBLE);
            anchor_speaker_off_view2.setVisibility(View.VISIBLE);
            anchor_speaker_off_view3.setVisibility(View.VISIBLE);
            anchor_speaker_off_view4.setVisibility(View.VISIBLE);
            anchor_speaker_off_view5.setVisibility(View.VISIBLE);
            anchor_speaker_off_view6.setVisibility(View.VISIBLE);

            // These indexes run 0 to 5 for guest views 1 to 6, one lower than the mic indexes
            // above. Keep the offset in mind when mapping a speaker-off index to a chatSpeakerList
            // slot.
            initSpeakerOffClickEvent(anchor_speaker_off_view1, 0);
            initSpeakerOffClickEvent(anchor_speaker_off_view2, 1);
            initSpeakerOffClickEvent(anchor_speaker_off_view3, 2);
            initSpeakerOffClickEvent(anchor_speaker_off_view4, 3);
            initSpeakerOffClickEvent(anchor_speaker_off_view5, 4);
            initSpeakerOffClickEvent(anchor_speaker_off_view6, 5);

            onlineList = new ArrayList<>();

            applyUserList = new ArrayList<>();
            groupUserList = new ArrayList<>();
            nearbyUserList = new ArrayList<>();
            familiarUserList = new ArrayList<>();

            RecyclerView allRecyclerView = findViewById(R.id.allRecyclerView);
            allRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(XQRoomAngelActivity.this));
            allAdapter = new YDY_ChatAllAdapter(this, onlineList, new OnItemClickHandler() {
                @Override
                public void onItemClick(int position) {
                    // The position is checked against the current list size because onlineList can
                    // change between the row being drawn and the tap.
                    if (position < onlineList.size()) {
                        UserDetailPageActivity.startActivity(XQRoomAngelActivity.this, onlineList.get(position).getUid());
                    }
                }
            }, new OnItemClickHandler() {
                @Override
                public void onItemClick(int position) {
                    if (position < onlineList.size()) {
                        backView.setVisibility(View.GONE);
                        layout_online_all.setVisibility(View.GONE);

                        // The request is sent first, and then the row is marked forbidden locally
                        // so the list updates without waiting for a reply.
                        changeSpeakerForbid(onlineList.get(position).getUid());

                        onlineList.get(position).setSpeakerForbidden(true);
                        allAdapter.notifyDataSetChanged();
                    }
                }
            }, new OnItemClickHandler() {
                @Override
                public void onItemClick(int position) {
                    if (position < onlineList.size()) {
                        backView.setVisibility(View.GONE);
                        layout_online_all.setVisibility(View.GONE);

                        kickCustomer(onlineList.get(position).getUid());
                    }
                }
            }, new OnItemClickHandler() {
                @Override
                public void onItemClick(int position) {
                    if (position < onlineList.size()) {
                        backView.setVisibility(View.GONE);
                        layout_online_all.setVisibility(View.GONE);

                        // Prefills "@nickname " with a trailing space and moves the cursor to the
                        // end, so the user can type straight after the mention.
                        input_message.setText(String.format("@%s ", onlineList.get(position).getNickName()));
                        input_message.setSelection(input_message.getText().toString().length());
                    }
                }
            }, new OnItemClickHandler() {
                @Override
                public void onItemClick(int position) {
                    if (position < onlineList.size()) {
                        backView.setVisibility(View.GONE);
                        layout_online_all.setVisibility(View.GONE);

                        updateDiamond();

                        userPresenter.getMainPage(onlineList.get(position).getUid(), 10004);
                    }
                }
            });
            allRecyclerView.setAdapter(allAdapter);

            part1Adapter = new YDY_ChatInvitePart1Adapter(this, onlineList, new OnItemClickHandler() {
                @Override
                public void onItemClick(int position) {
                    ChatMessage chatMessage = onlineList.get(position);

                    // Users already on a guest seat are refused here, before any seat lookup, so
                    // one uid cannot be invited onto a second seat.
                    for (int i = 1; i < chatSpeakerList.size(); i++) {
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(i).getUid()) && chatMessage.getUid().equals(chatSpeakerList.get(i).getUid())) {
                            ToastUtil.show(XQRoomAngelActivity.this, "该用户已在麦上");
                            return;
                        }
                    }

                    Log.d("XQRoomAngelActivity==", "onItemClick: adapter1==" + invitedPos);

                    //判断当前来源是否是连麦申请
                    if (chatMessage.isSpeakerApply()) {
                        // invitedPos is set by the invite entry that opened the list. 100 comes
                        // from layout_online2 and means any free seat. 1 to 6 come from the
                        // per-seat invite icons and target that seat even if a stream is already
                        // on it. Any other value does nothing.
                        switch (invitedPos) {
                            case 100:
                                int index = -1;

                                // Picks the lowest guest seat whose streamId is empty. For
                                // example, with streams on seats 1 and 2 and none on seat 3, index
                                // becomes 3. An index of -1 means all six guest seats have a
                                // stream.
                                for (int i = 1; i < chatSpeakerList.size(); i++) {
                                    if (FormatUtil.isEmpty(chatSpeakerList.get(i).getStreamId())) {
                                        index = i;
                                        break;
                                    }
                                }

                                if (index != -1) {
                                    // sendInvite takes a zero-based guest position, so
                                    // chatSpeakerList index 3 is passed as 2. The same minus-one
                                    // applies to the fixed seats below, where invite target 1
                                    // becomes 0.
                                    sendInvite(index - 1, position, chatMessage.getUid(), chatMessage.isSpeakerApply());
                                } else {
                                    ToastUtil.show(XQRoomAngelActivity.this, "麦上有人");
                                }
                                break;
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                                sendInvite(invitedPos - 1, position, chatMessage.getUid(), chatMessage.isSpeakerApply());
                                break;
                            default:
                                break;
                        }
                    } else {
                        int index = -1;

                        for (int i = 1; i < chatSpeakerList.size(); i++) {
                            if (FormatUtil.isEmpty(chatSpeakerList.get(i).getStreamId())) {
                                index = i;
                                break;
                            }
                        }

                        if (index != -1) {
                            sendInvite(index - 1, position, chatMessage.getUid(), chatMessage.isSpeakerApply());
                        } else {
                            ToastUtil.show(XQRoomAngelActivity.this, "麦上有人");
                        }
                    }
                }
            });

            part2Adapter = new YDY_ChatInvitePart2Adapter(this, nearbyUserList, new OnItemClickHandler() {
                @Override
                public void onItemClick(int position) {
                    nearbyUserList.get(position).setSelected(!nearbyUserList.get(position).isSelected());
                    part2Adapter.notifyDataSetChanged();
                }
            });
            part3Adapter = new YDY_ChatInvitePart3Adapter(this, familiarUserList, new OnItemClickHandler() {
                @Override
                public void onItemClick(int position) {
                    familiarUserList.get(position).setSelected(!familiarUserList.get(position).isSelected());
                    part3Adapter.notifyDataSetChanged();
                }
            });

            // Group users reuse the familiar-list adapter type, backed by groupUserList.
            part4Adapter = new YDY_ChatInvitePart3Adapter(this, groupUserList, new OnItemClickHandler() {
                @Override
                public void onItemClick(int position) {
                    groupUserList.get(position).setSelected(!groupUserList.get(position).isSelected());
                    part4Adapter.notifyDataSetChanged();
                }
            });
        } else {
            layout_online2.setVisibility(View.GONE);
            anchor_mic.setVisibility(View.GONE);
            anchor_mic_guest1.setVisibility(View.GONE);
            anchor_mic_guest2.setVisibility(View.GONE);
            anchor_mic_guest3.setVisibility(View.GONE);
            anchor_mic_guest4.setVisibility(View.GONE);
            anchor_mic_guest5.setVisibility(View.GONE);
            anchor_mic_guest6.setVisibility(View.GONE);

            // Non-owners keep the invite icons visible. A null listener still leaves each icon
            // clickable, so a tap on it is consumed and does nothing.
            anchor_view_guest1_invite.setOnClickListener(null);
            anchor_view_guest2_invite.setOnClickListener(null);
            anchor_view_guest3_invite.setOnClickListener(null);
            anchor_view_guest4_invite.setOnClickListener(null);
            anchor_view_guest5_invite.setOnClickListener(null);
            anchor_view_guest6_invite.setOnClickListener(null);

            TextView anchor_speaker_off_view1 = findViewById(R.id.anchor_speaker_off_view1);
            TextView anchor_speaker_off_view2 = findViewById(R.id.anchor_speaker_off_view2);
            TextView anchor_speaker_off_view3 = findViewById(R.id.anchor_speaker_off_view3);
            TextView anchor_speaker_off_view4 = findViewById(R.id.anchor_speaker_off_view4);
            TextView anchor_speaker_off_view5 = findViewById(R.id.anchor_speaker_off_view5);
            TextView anchor_speaker_off_view6 = findViewById(R.id.anchor_speaker_off_view6);

            anchor_speaker_off_view1.setVisibility(View.GONE);
            anchor_speaker_off_view2.setVisibility(View.GONE);
            anchor_speaker_off_view3.setVisibility(View.GONE);
            anchor_speaker_off_view4.setVisibility(View.GONE);
            anchor_speaker_off_view5.setVisibility(View.GONE);
            anchor_speaker_off_view6.setVisibility(View.GONE);

            btn_apply = findViewById(R.id.btn_apply);
            btn_share_tag = findViewById(R.id.btn_share_tag);
            btn_apply_tag = findViewById(R.id.btn_apply_tag);

            layout_apply = findViewById(R.id.layout_apply);

            checkApplyTag(false);

            // For non-owners the apply button uses the remote icon named by the stored
            // key_tag_share_btn_room value, and falls back to the built-in icon when it is empty.
            if (FormatUtil.isNotEmpty(indexBtn)) {
                ImageUtil.showImg(this, "https://a-cdn.example/pic/bg/" + indexBtn, btn_apply, false);
            } else {
                ImageUtil.showImg(this, R.drawable.icon_room_apply, btn_apply, false);
            }

            btn_apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkApplyCondition();
                }
            });

            //观众为主播连麦按钮设置
            anchor_view_guest1_invite.setImageResource(R.drawable.icon_no_guest);
            anchor_view_guest2_invite.setImageResource(R.drawable.icon_no_guest);
            anchor_view_guest3_invite.setImageResource(R.drawable.icon_no_guest);
            anchor_view_guest4_invite.setImageResource(R.drawable.icon_no_guest);
            anchor_view_guest5_invite.setImageResource(R.drawable.icon_no_guest);
            anchor_view_guest6_invite.setImageResource(R.drawable.icon_no_guest);
        }

        // Runs only after every view, list, adapter and handler above exists, so room data that
        // arrives can be applied to them.
        enterRoom();

        //是否来自消息通知
        if (fromNotification) {
            // The flag is cleared before tracing, so a single notification launch is reported
            // once.
            fromNotification = false;

            if (userPresenter != null) {
                userPresenter.traceAll(DeviceUtil.getTrackMap(this, "1028100000000", "系统通知-唤醒", null, null, null));
            }
        }
    }

    /**
     * Sends only the first selected gift in the normal list, to receiverId; if nothing is
     * selected, nothing is sent.
     */
    private void sendGift() {
        for (Gift gift : giftList) {
            if (gift.isSelected()) {
                sendGift(gift, receiverId, false);
                break;
            }
        }
    }

    /**
     * Same as sendGift() but over the package list, and passes true so the send is marked as
     * coming from the package.
     */
    private void sendPackageGift() {
        for (Gift gift : giftPackageList) {
            if (gift.isSelected()) {
                sendGift(gift, receiverId, true);
                break;
            }
        }
    }

    /**
     * Each seat has three tappable views (gift icon, video view, part area) that all open the
     * chooser for the same seat index.
     */
    private void initShowGiftChooseClickEvent(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.anchor_gift:
                    case R.id.anchor_gift_input:
                    case R.id.anchor_view_part1:

                        showGiftChoose(0);
                        break;
                    case R.id.anchor_gift_guest1:
                    case R.id.anchor_view_guest1:
                    case R.id.anchor_view_part2:
                        showGiftChoose(1);
                        break;
                    case R.id.anchor_gift_guest2:
                    case R.id.anchor_view_guest2:
                    case R.id.anchor_view_part3:
                        showGiftChoose(2);
                        break;
                    case R.id.anchor_gift_guest3:
                    case R.id.anchor_view_guest3:
                    case R.id.anchor_view_part4:
                        showGiftChoose(3);
                        break;
                    case R.id.anchor_gift_guest4:
                    case R.id.anchor_view_guest4:
                    case R.id.anchor_view_part5:
                        showGiftChoose(4);
                        break;
                    case R.id.anchor_gift_guest5:
                    case R.id.anchor_view_guest5:
                    case R.id.anchor_view_part6:
                        showGiftChoose(5);
                        break;
                    case R.id.anchor_gift_guest6:
                    case R.id.anchor_view_guest6:
                    case R.id.anchor_view_part7:
                        showGiftChoose(6);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * index must be a valid seat in chatSpeakerList.
     */
    private void showGiftChoose(int index) {
        // Always reopens on the normal gift tab, hiding the package list, whatever tab was shown
        // last.
        layout_gift_recycler.setVisibility(View.VISIBLE);
        layout_gift_recycler_package.setVisibility(View.GONE);
        btn_gift_and_package.setTextColor(getResources().getColor(R.color.color_new_main_white));
        btn_gift_all.setTextColor(getResources().getColor(R.color.color_new_main));

        GIFTUSERINDEX = index;
        onGiftChoose(0);
        final String uid = chatSpeakerList.get(index).getUid();
        // An empty seat has no uid, so the profile request falls back to receiverId rather than
        // sending an empty id.
        String receiver = FormatUtil.isEmpty(uid) ? receiverId : uid;
        updateDiamond();
        // Request code 10004 is used here and 10005 for name taps, so the two responses can be
        // told apart.
        userPresenter.getMainPage(receiver, 10004);
    }

    /**
     * Reads the locally saved balance, not a fresh server value.
     */
    private void updateDiamond() {
        int diamond = Preference.getInt(this, "diamond");
        StringBuilder builder = new StringBuilder();
        // Only values strictly above 10000 switch to 万 units, so exactly 10000 still shows as
        // "10000".
        if (diamond > 10000) {
            // Two decimals, rounded half up; for example 15000 becomes 1.5 and shows as "1.50万".
            builder.append(new BigDecimal(diamond / 10000.0F).setScale(2, BigDecimal.ROUND_HALF_UP));
            builder.append("万");
        } else {
            builder.append(diamond);
        }
        layout_gift_diamond_left.setText(builder.toString());
    }

    /**
     * isUpSpeaker true means a mic slot was just used and must be counted before the label is
     * refreshed.
     */
    private void checkApplyTag(boolean isUpSpeaker) {
        // Room type "2" never shows the apply button, and this method leaves it untouched.
        if (!"2".equals(roomType)) {
            layout_apply.setVisibility(View.VISIBLE);
            // Gender 2 always gets the button without a counter tag and without any local
            // bookkeeping.
            if (Preference.getInt(XQRoomAngelActivity.this, "userGender") == 2) {
                {
                    if (FormatUtil.isNotEmpty(indexBtn)) {
                        ImageUtil.showImg(XQRoomAngelActivity.this, "https://a-cdn.example/pic/bg/" + indexBtn, btn_apply, false);
                    } else {
                        ImageUtil.showImg(XQRoomAngelActivity.this, R.drawable.icon_room_apply, btn_apply, false);
                    }
                }

                btn_apply_tag.setVisibility(View.INVISIBLE);
                btn_share_tag.setVisibility(View.GONE);

            } else {
                // Only gender 1 spends slots. Any other gender falls through to the tag display
                // below without changing the counters.
                if (isUpSpeaker && Preference.getInt(XQRoomAngelActivity.this, "userGender") == 1) {
                    // The first three uses are free and only raise speakerFree; after that each
                    // use takes 15 from the saved diamond balance.
                    if ((3 - Preference.getInt(XQRoomAngelActivity.this, "speakerFree")) > 0) {
                        Preference.saveInt(XQRoomAngelActivity.this, "speakerFree",
                                Preference.getInt(XQRoomAngelActivity.this, "speakerFree") + 1);
                    } else {
                        Preference.saveInt(XQRoomAngelActivity.this, "diamond",
                                Preference.getInt(XQRoomAngelActivity.this, "diamond") - 15);
                    }
                }
                // The counters are read after the bookkeeping above, so the tag already reflects
                // the slot just used.
                btn_apply_tag.setVisibility(View.VISIBLE);
                int aiXinTag = Preference.getInt(XQRoomAngelActivity.this, "diamond");
                // With speakerFree at 1, this is 2 and the tag reads "免费上麦2次".
                int speaker = 3 - Preference.getInt(XQRoomAngelActivity.this, "speakerFree");//剩余
                int shareCount = Preference.getInt(XQRoomAngelActivity.this, "key_speaker_share_count");//总共
                // With key_speaker_share_count 5 and speakerShare 2, this is 3 and the tag reads
                // "今日免费3/5次".
                int shareSpeaker = shareCount - Preference.getInt(XQRoomAngelActivity.this, "speakerShare");//剩余
                Log.d("XQRoomAngelActivity==", "checkApplyTag: " + shareSpeaker);
                // Free slots are shown first, then share slots, and the 15 cost label only when
                // both are used up.
                if (speaker > 0) {
                    {
                        if (FormatUtil.isNotEmpty(indexBtn)) {
                            ImageUtil.showImg(XQRoomAngelActivity.this, "https://a-cdn.example/pic/bg/" + indexBtn, btn_apply, false);
                        } else {
                            ImageUtil.showImg(XQRoomAngelActivity.this, R.drawable.icon_room_apply, btn_apply, false);
                        }
                    }
                    btn_apply_tag.setText(String.format("免费上麦%s次", speaker));
                    btn_share_tag.setVisibility(View.GONE);
                } else if (shareSpeaker > 0) {
                    {
                        if (FormatUtil.isNotEmpty(indexBtn)) {
                            ImageUtil.showImg(XQRoomAngelActivity.this, "https://a-cdn.example/pic/bg/" + indexBtn, btn_apply, false);
                        } else {
                            ImageUtil.showImg(XQRoomAngelActivity.this, R.drawable.icon_room_apply, btn_apply, false);
                        }
                    }
                    btn_apply_tag.setText(String.format("今日免费%s/%s次", shareSpeaker, shareCount));
                    btn_share_tag.setVisibility(View.GONE);
                } else {
                    {
                        if (FormatUtil.isNotEmpty(indexBtn)) {
                            ImageUtil.showImg(XQRoomAngelActivity.this, "https://a-cdn.example/pic/bg/" + indexBtn, btn_apply, false);
                        } else {
                            ImageUtil.showImg(XQRoomAngelActivity.this, R.drawable.icon_room_apply, btn_apply, false);
                        }
                    }
                    btn_apply_tag.setText("爱心x15");
                    btn_share_tag.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Each rank avatar maps to a fixed seat, with the owner at 0, and passes that seat's stream
     * id.
     */
    private void initTopAvatarEvent(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.avatar_rank_guest11:
                        updateSpeakerRanks(chatSpeakerList.get(1).getStreamId(), 1, true);
                        break;
                    case R.id.avatar_rank_guest21:
                        updateSpeakerRanks(chatSpeakerList.get(2).getStreamId(), 2, true);
                        break;
                    case R.id.avatar_rank_guest31:
                        updateSpeakerRanks(chatSpeakerList.get(3).getStreamId(), 3, true);
                        break;
                    case R.id.avatar_rank_guest41:
                        updateSpeakerRanks(chatSpeakerList.get(4).getStreamId(), 4, true);
                        break;
                    case R.id.avatar_rank_guest51:
                        updateSpeakerRanks(chatSpeakerList.get(5).getStreamId(), 5, true);
                        break;
                    case R.id.avatar_rank_guest61:
                        updateSpeakerRanks(chatSpeakerList.get(6).getStreamId(), 6, true);
                        break;
                    case R.id.avatar_rank_owner1:
                        updateSpeakerRanks(chatSpeakerList.get(0).getStreamId(), 0, true);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * A seat with an empty uid ignores the tap and no profile request is made.
     */
    private void initAvatarClickEvent(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.anchor_name:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(0).getUid())) {
                            userPresenter.getMainPage(chatSpeakerList.get(0).getUid(), 10005);

                        }
                        break;
                    case R.id.anchor_name_guest1:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(1).getUid())) {
                            userPresenter.getMainPage(chatSpeakerList.get(1).getUid(), 10005);
                        }
                        break;
                    case R.id.anchor_name_guest2:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(2).getUid())) {
                            userPresenter.getMainPage(chatSpeakerList.get(2).getUid(), 10005);
                        }
                        break;
                    case R.id.anchor_name_guest3:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(3).getUid())) {
                            userPresenter.getMainPage(chatSpeakerList.get(3).getUid(), 10005);
                        }
                        break;
                    case R.id.anchor_name_guest4:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(4).getUid())) {
                            userPresenter.getMainPage(chatSpeakerList.get(4).getUid(), 10005);
                        }
                        break;
                    case R.id.anchor_name_guest5:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(5).getUid())) {
                            userPresenter.getMainPage(chatSpeakerList.get(5).getUid(), 10005);
                        }
                        break;
                    case R.id.anchor_name_guest6:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(6).getUid())) {
                            userPresenter.getMainPage(chatSpeakerList.get(6).getUid(), 10005);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    // Sends the diamond gift to the speaker whose diamond button was tapped (owner by default).
    private void initDiamondClickEvent(final View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This reads the id of the captured view, which is the same view the listener is
                // attached to. Any id not listed here targets the owner seat.
                switch (view.getId()) {
                    case R.id.anchor_diamond_guest1:
                        GIFTUSERINDEX = 1;
                        break;
                    case R.id.anchor_diamond_guest2:
                        GIFTUSERINDEX = 2;
                        break;
                    case R.id.anchor_diamond_guest3:
                        GIFTUSERINDEX = 3;
                        break;
                    case R.id.anchor_diamond_guest4:
                        GIFTUSERINDEX = 4;
                        break;
                    case R.id.anchor_diamond_guest5:
                        GIFTUSERINDEX = 5;
                        break;
                    case R.id.anchor_diamond_guest6:
                        GIFTUSERINDEX = 6;
                        break;
                    default:
                        GIFTUSERINDEX = 0;
                        break;
                }
                // Nothing is sent until diamondGift has been set. The seat's uid is passed as is,
                // with no receiverId fallback.
                if (diamondGift != null) {
                    sendGift(diamondGift, chatSpeakerList.get(GIFTUSERINDEX).getUid(), false);
                }
            }
        });
    }
    private static final int REQUEST_GROUP_MEMBERS = 10052;

  /**
   * Deducts from the locally cached diamond balance or bag count only after the server replies
   * 200. The amount is always 1 and the currency is always diamond. giftItem is added only for
   * gifts taken from the package.
   */
  private void sendGift(Gift gift, String receiverId, boolean fromPackage) {
    try {
      JSONObject jsonObject = new JSONObject();


      if (fromPackage) {
        jsonObject.put("giftItem",1);
      }
      jsonObject.put("receiverId",receiverId);

      jsonObject.put("giftId", gift.getId());
      jsonObject.put("giftAmount",1);//送礼数量 目前都是1
      jsonObject.put("giftCurType","diamond");

        Log.d(TAG, "sendGift: " + jsonObject.toString());


        XQApplication.getClient(this).request("hall.hallHandler.sendGift", jsonObject.toString(), new OnDataHandler() {
        @Override
        public void onData(final PomeloMessage.Message message) {
            Log.d(TAG, "onData:sendGift " + message.getBodyJson());
            BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(),BaseResponse.class);
            if (baseResponse.getCode() == 200) {

                // This branch runs for package gifts too. It touches neither key_bags nor giftList
                // and posts no event.
                if (gift.getId() == 100) {
                    // gift 100 only costs one diamond
                    int diamond = Preference.getInt(XQRoomAngelActivity.this,"diamond");
                    Preference.saveInt(XQRoomAngelActivity.this,"diamond",diamond-1);
                } else {
                    if (!fromPackage) {
                        for (Gift giftItem:giftList) {
                            if (giftItem.getId() == gift.getId()) {
                                int diamond = Preference.getInt(XQRoomAngelActivity.this,"diamond");
                                if (FormatUtil.isNotEmpty(giftItem.getDiscountEnd()) && FormatUtil.isNotEmpty(giftItem.getDiscountStart())) {
                                    long discountEnd = Long.parseLong(giftItem.getDiscountEnd());
                                    long discountStart = Long.parseLong(giftItem.getDiscountStart());
                                    // Both bounds are inclusive and compared as epoch
                                    // milliseconds. The discount price applies only when both
                                    // bounds are set and the current time lies between them.
                                    if (discountStart <= System.currentTimeMillis() && System.currentTimeMillis() <= discountEnd) {
                                        Preference.saveInt(XQRoomAngelActivity.this,"diamond",diamond-giftItem.getDiscountDiamond());
                                    } else {
                                        Preference.saveInt(XQRoomAngelActivity.this,"diamond",diamond-giftItem.getDiamond());
                                    }
                                } else {
                                    Preference.saveInt(XQRoomAngelActivity.this,"diamond",diamond-giftItem.getDiamond());
                                }
                                break;
                            }
                        }
                        // This is posted even when the gift is not found in giftList. In that case
                        // no diamonds are deducted.
                        EventBus.getDefault().post(new CustomEvent(16004, message));
                    } else {
                          try {
                              // key_bags maps a gift id string to its remaining count, stored as a
                              // string. optInt still reads "3" as 3.
                              JSONObject jsonObject = new JSONObject(Preference.getString(XQRoomAngelActivity.this,"key_bags"));
                              for (Gift giftItem : giftPackageList) {
                                  if (giftItem.getId() == gift.getId()) {
                                      int num = jsonObject.optInt(String.format("%s", giftItem.getId()));
                                      // When the last unit is sent the key is removed rather than
                                      // left at zero, so an id is present only while the count is
                                      // at least one.
                                      if (num != 1) {
                                          jsonObject.put(String.format("%s", giftItem.getId()), String.format("%s", num - 1));
                                      } else {
                                          jsonObject.remove(String.format("%s", giftItem.getId()));
                                      }
                                      break;
                                  }
                              }
                              Preference.saveString(XQRoomAngelActivity.this, "key_bags", jsonObject.toString());
                          } catch (Exception e) {
                          }
                        EventBus.getDefault().post(new CustomEvent(16022, message));
                    }
                }
            } else {
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
            }
        }
    });
    }catch (Exception ex){
        Log.d(TAG, "sendGift: " + ex.getMessage() + ex.getCause());
  }

  }

    /**
     * Keeps a single selection. A position outside the list leaves every gift unselected.
     */
    private void onGiftChoose(int position) {
        for (int i = 0; i < giftList.size(); i++) {
            if (i != position) {
                giftList.get(i).setSelected(false);
            } else {
                giftList.get(position).setSelected(true);
            }
        }
        YDYGiftAdapter.notifyDataSetChanged();
    }

    private void onGiftPackageChoose(int position) {
        for (int i = 0; i < giftPackageList.size(); i++) {
            if (i != position) {
                giftPackageList.get(i).setSelected(false);
            } else {
                giftPackageList.get(position).setSelected(true);
            }
        }
        YDYGiftPackageAdapter.notifyDataSetChanged();
    }

    private void initSpeakerOffClickEvent(View backView, int index) {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.anchor_speaker_off_view1:
                    // Seat views are numbered from 1 and speakerOff takes a 0-based guest index,
                    // while chatSpeakerList keeps slot 0 for the seat handled in changeMicStatus.
                    // So view N maps to index N-1 and list entry N.
                    speakerOff(0, chatSpeakerList.get(1).getUid());
                    break;
                case R.id.anchor_speaker_off_view2:
                    speakerOff(1, chatSpeakerList.get(2).getUid());
                    break;
                case R.id.anchor_speaker_off_view3:
                    speakerOff(2, chatSpeakerList.get(3).getUid());
                    break;
                case R.id.anchor_speaker_off_view4:
                    speakerOff(3, chatSpeakerList.get(4).getUid());
                    break;
                case R.id.anchor_speaker_off_view5:
                    speakerOff(4, chatSpeakerList.get(5).getUid());
                    break;
                case R.id.anchor_speaker_off_view6:
                    speakerOff(5, chatSpeakerList.get(6).getUid());
                    break;
                default:
                    break;
                }

            }
        });
    }

    private boolean hasPlacePosition() {
        int emptyPosition = -1;
        // Index 0 is skipped. Only guest seats 1 onward count, and a seat is free when it has no
        // stream id.
        for (int i = 1; i < chatSpeakerList.size(); i++) {
            if (FormatUtil.isEmpty(chatSpeakerList.get(i).getStreamId())) {
                emptyPosition = i;
                break;
            }
        }

        return emptyPosition != -1;
    }

    private void initConfirmClickEvent(View backView) {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab 0 (online) has no confirm action here. Tabs 1 to 3 invite only while at
                // least one guest seat is free.
                switch (TITLETAG) {
                    case 1:
                        if (hasPlacePosition()) {
                            inviteActive();
                        } else {
                            ToastUtil.show(XQRoomAngelActivity.this,"麦上有人");
                        }
                        break;
                    case 2:
                        if (hasPlacePosition()) {
                            inviteFamiliar();
                        } else {
                            ToastUtil.show(XQRoomAngelActivity.this,"麦上有人");
                        }
                        break;
                    case 3:
                        if (hasPlacePosition()) {
                            inviteGroupMember();
                        } else {
                            ToastUtil.show(XQRoomAngelActivity.this,"麦上有人");
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void inviteActive() {
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < nearbyUserList.size(); i++) {
            if (nearbyUserList.get(i).isSelected()) {
                ids.add(nearbyUserList.get(i).getUid());
            }
        }

        Log.d(TAG, "inviteActive: " + ids.toString());

        // Nothing is sent when no user is selected.
        if (ids.size() > 0) {
            sendInviteFromOutSide(ids);
        }
    }

    private void inviteFamiliar() {
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < familiarUserList.size(); i++) {
            if (familiarUserList.get(i).isSelected()) {
                ids.add(familiarUserList.get(i).getUid());
            }
        }

        if (ids.size() > 0) {
            sendInviteFromOutSide(ids);
        }
    }

    private void inviteGroupMember() {
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < groupUserList.size(); i++) {
            if (groupUserList.get(i).isSelected()) {
                ids.add(groupUserList.get(i).getUid());
            }
        }

        if (ids.size() > 0) {
            sendInviteFromOutSide(ids);
        }
    }

    private void initTitleClickEvent(TextView backView, final int position) {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching tabs resets select-all and hides both lists, so a selection never
                // carries over to a different list.
                btn_all_invite.setImageResource(R.drawable.radius_unchecked);
                allSelected = false;
                layout_all_invite.setVisibility(View.GONE);
                online_recycler.setVisibility(View.GONE);

                for (int i = 0; i < titleList.size(); i++) {
                    titleList.get(i).setTextColor(getResources().getColor(R.color.color_new_main_black));
                }

                switch (position) {
                    case 0:
                        titleList.get(position).setBackgroundResource(R.drawable.bg_tl_corner_10);
                        break;
                    case 1:
                        titleList.get(position).setBackgroundResource(R.drawable.bg_nm_corner_10);
                        break;
                    case 2:
                        // Corner shapes follow tab placement. Tab 2 is the rightmost tab when gid
                        // is empty, so it takes the top-right corner.
                        if (FormatUtil.isNotEmpty(gid)) {
                            titleList.get(position).setBackgroundResource(R.drawable.bg_nm_corner_10);
                        } else {
                            titleList.get(position).setBackgroundResource(R.drawable.bg_tr_corner_10);
                        }
                        break;
                    case 3:
                        titleList.get(position).setBackgroundResource(R.drawable.bg_tr_corner_10);
                        break;
                }
                titleList.get(position).setTextColor(getResources().getColor(R.color.color_new_main_white));

                // The new tab's background is set before the old one is cleared. When the same tab
                // is clicked again, clearing is skipped so its highlight is not wiped.
                if (!(TITLETAG == position)) {
                    titleList.get(TITLETAG).setBackgroundColor(Color.TRANSPARENT);
                }
                TITLETAG = position;
                updateInviteData();
            }
        });
    }

    private void updateInviteData() {
        // Only the owner loads invite lists. Tab 0 shows the cached online list at once; the other
        // tabs fetch data.
        if (!isOwner) {

            return;
        }

        switch (TITLETAG) {
            case 0:
                part1Adapter.setData(onlineList);
                online_recycler.setAdapter(part1Adapter);
                online_recycler.setVisibility(View.VISIBLE);
                break;
            case 1:
                getActiveNear();
                break;
            case 2:
                getFamiliar();
                break;
            case 3:
                getGroupMember();
                break;
            default:
                break;
        }
    }

    private void getGroupMember() {
        // The request code tags the reply so the view can tell which result this is.
        userPresenter.getRoomGroupMember(0, REQUEST_GROUP_MEMBERS);
    }

    private void inviteClickEvent(View view, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remembers which seat the invite is for before the panel opens.
                invitedPos = position;
                backView.setVisibility(View.VISIBLE);
                layout_online.setVisibility(View.VISIBLE);
                // Reopening the panel always starts on the first tab, with its state reset by the
                // tab click handler.
                titleList.get(0).performClick();
            }
        });
    }

    private void micClickEvent(ImageView ivMic, final int position) {
        ivMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMicStatus(ivMic, position);
            }
        });
    }

    private void changeMicStatus(ImageView ivMic, int position) {
        // The flag is flipped before the request is sent. If the request fails it is only logged,
        // and the flag stays flipped.
        boolean isMute = !chatSpeakerList.get(position).isSpeakerMute();
        chatSpeakerList.get(position).setSpeakerMute(isMute);
        // Guest seats are muted by a server request using the same offset by one; their icon is
        // not changed here. Seat 0 toggles the local microphone and icon directly.
        if (position != 0) {
            muteMic(position - 1, isMute);
        } else {
            zegoLiveRoom.enableMic(!isMute);
            if (!isMute) {
                ivMic.setImageResource(R.drawable.mic_new);
            } else {
                ivMic.setImageResource(R.drawable.mic_mute_new);
            }
        }
    }

    private void muteMic(int index, boolean isMute) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("index",index);
            jsonObject.put("mute", isMute);

            XQApplication.getClient(this).request("chat.chatHandler.speakerMute", jsonObject.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d(TAG, "onData: muteMic" + message.getBodyJson());
                }
            });
        }catch (Exception ex){
            Log.d(TAG, "onData: muteMic" + ex.getMessage() + ex.getCause());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (stayTime > 0) {
            // stayTime is the length in milliseconds of the last resume-to-stop span, so on the
            // first resume it is 0 and nothing is scheduled here. CURRENT_TYPE serves both as the
            // message code and as a millisecond threshold. For example, with CURRENT_TYPE 300000
            // and stayTime 120000 the delay is 180000; with stayTime 270000 only 30000 remains, so
            // the delay is raised to a full minute.
            if (stayTime < CURRENT_TYPE) {
                if (CURRENT_TYPE - stayTime < 60*1000) {
                    recommendHandler.sendEmptyMessageDelayed(CURRENT_TYPE,60*1000);
                } else {
                    recommendHandler.sendEmptyMessageDelayed(CURRENT_TYPE,CURRENT_TYPE-stayTime);
                }
            } else {
                // The user already stayed past the threshold, so the next message comes one minute
                // after returning.
                recommendHandler.sendEmptyMessageDelayed(CURRENT_TYPE,60*1000);
            }
        }
        resumeTime = System.currentTimeMillis();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This measures only the latest visible span; it does not add to earlier spans.
        stayTime = System.currentTimeMillis() - resumeTime;
        // Dropping every pending message keeps a scheduled message from firing while the screen is
        // not visible. onResume schedules it again from stayTime.
        recommendHandler.removeCallbacksAndMessages(null);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void updateJoin(boolean join) {
        try {
            String key_gids = Preference.getString(this, "key_gids");
            JSONArray jsonArray = new JSONArray(key_gids);
            // key_gids holds numeric ids. A JSON number is read back as a string by getString so
            // it can be compared with gid. If gid is not numeric, or key_gids is not a valid JSON
            // array, the exception is logged and nothing is saved.
            if (join) {
                //1 检查是否已加入
                int index = -1;
                for (int i = 0; i < jsonArray.length(); i++) {
                    String s = jsonArray.getString(i);
                    if (s.equals(gid)) {
                        index = i;
                        break;
                    }

                }
                //2 已加入不操作，未加入更新
                if (index == -1) {
                    // Stored as a number so entries keep one type.
                    jsonArray.put(Integer.parseInt(gid));
                }

                Log.d(TAG, "updateJoin: " + jsonArray.toString());
                //更新偏好设置
                Preference.saveString(this, "key_gids", jsonArray.toString());
            } else {
                // keep every gid except the current one
                JSONArray updateKeys = new JSONArray();
                for (int i = 0; i < jsonArray.length(); i++) {
                    String s = jsonArray.getString(i);
                    if (!s.equals(gid)) {
                        // Every kept entry is parsed again, so one non-numeric entry aborts the
                        // whole update and nothing is saved.
                        updateKeys.put(Integer.parseInt(s));
                    }
                }

                Log.d(TAG, "updateJoin: " + updateKeys.toString());
                //更新偏好设置
                Preference.saveString(this, "key_gids", updateKeys.toString());
            }

        } catch (Exception ex) {
            Log.d(TAG, "updateJoin: error==" + ex.getMessage());
        }
    }

    /**
     * Holds the activity weakly so a pending socket reply cannot keep a finished activity alive.
     * Replies that arrive after destroy are dropped.
     */
    private static class AngelResponseHandler implements OnDataHandler {
        private WeakReference<XQRoomAngelActivity> activityReference;

        private AngelResponseHandler(XQRoomAngelActivity activity) {
            activityReference = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (activityReference.get() != null && !activityReference.get().isDestroyed()) {
                BaseResponse response = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                // Code 200 is reported as event 50004. Any other code becomes event 15002 carrying
                // the parsed error text, which this activity's onEvent shows as a toast.
                if (response.getCode() == 200) {
                    EventBus.getDefault().post(new CustomEvent(50004));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(response.getError())));
                }
            }
        }
    }

    /**
     * Handles every event type on the main thread. The views it touches may only be changed there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent messageEvent) {
        switch (messageEvent.getType()) {
            case 9997:
                if (!alertDialog.isShowing()) {
                    alertDialog.show();
                }
                break;
            case 11002:
                NearBy nearBy = new Gson().fromJson(messageEvent.getMessage().getBodyJson().toString(), NearBy.class);
                // The old rows are cleared and the adapter notified before new data arrives, so an
                // empty or null reply leaves an empty list.
                nearbyUserList.clear();
                part2Adapter.notifyDataSetChanged();
                if (nearBy != null && nearBy.getUserList() != null && nearBy.getUserList().size() > 0) {
                    nearbyUserList.addAll(nearBy.getUserList());
                }
                // The invite-all bar is shown only when at least one nearby user came back.
                if (nearbyUserList.size() > 0) {
                    layout_all_invite.setVisibility(View.VISIBLE);
                } else {
                    layout_all_invite.setVisibility(View.GONE);
                }
                part2Adapter.setData(nearbyUserList);
                online_recycler.setAdapter(part2Adapter);
                online_recycler.setVisibility(View.VISIBLE);
                break;
            case 13000:
                if (enterRoom != null) {
                    if (enterRoom.getOwnerInfo() != null) {
                        EnterRoom.OwnerInfo ownerInfo = enterRoom.getOwnerInfo();
                        gid = ownerInfo.getGid();
                        if (FormatUtil.isNotEmpty(gid)) {
                            if (isOwner && btn_title4 != null) {
                                btn_title4.setVisibility(View.VISIBLE);
                            }
                            btn_group_info.setVisibility(View.VISIBLE);
                            btn_group_info.setEnabled(true);
                            // The owner's group id equals the user's own id, so the user is
                            // treated as the group's owner and gets no join button.
                            if (gid.equals(Preference.getString(this, "userId"))) {
                                btn_group_join.setVisibility(View.GONE);
                            } else {
                                btn_group_join.setVisibility(View.VISIBLE);
                                try {
                                    String gids = Preference.getString(this, "key_gids");
                                    // key_gids must hold a JSON array of group ids. If it is
                                    // missing or malformed, the exception is logged and the join
                                    // button keeps its previous text and enabled state.
                                    JSONArray array = new JSONArray(gids);
                                    boolean isjoin = false;
                                    for (int i = 0; i < array.length(); i++) {
                                        String name = array.getString(i);
                                        if (name.equals(gid)) {
                                            isjoin = true;
                                            break;
                                        }
                                    }
                                    if (isjoin) {
                                        btn_group_join.setEnabled(false);
                                        btn_group_join.setText("已入群");
                                        btn_group_join.setBackgroundResource(R.drawable.bg_group_tag4);
                                        // groupType 2 means joined and 3 means not joined. The
                                        // same values are set by the 20041 and 20043 events.
                                        groupType = 2;
                                    } else {
                                        btn_group_join.setEnabled(true);
                                        btn_group_join.setText("加群");
                                        btn_group_join.setBackgroundResource(R.drawable.bg_group_tag3);
                                        groupType = 3;
                                    }
                                } catch (Exception e) {
                                    Log.d("XQRoomAngelActivity==", "onEvent: error==" + e.getMessage());
                                }
                            }
                        } else {//不显示群消息
                            if (isOwner && btn_title4 != null) {
                                btn_title4.setVisibility(View.GONE);
                            }
                        }

                        if (ownerInfo.getGender() == 2) {
                            setContent(anchor_name, "红娘" + ownerInfo.getNickName());
                        } else {
                            setContent(anchor_name, "月老" + ownerInfo.getNickName());
                        }
                        setOwnerSpeaker(ownerInfo);
                        setAvatarRank(ownerInfo.getUid(),ownerInfo.getRankAvatars());
                        initRankAvatar(0, ownerInfo.getRankAvatars());

                    }

                    // The owner block above runs before this one, so seat 0 is filled before the
                    // guest seats.
                    if (enterRoom.getSpeaker() != null && enterRoom.getSpeaker().size() > 0) {
                        ArrayList<EnterRoom.Speaker> speakerList = enterRoom.getSpeaker();
                        if (speakerList != null && speakerList.size() > 0) {

                            if (speakerList.size() > 0 && speakerList.get(0) != null) {
                                // Server speaker i goes into seat i + 1, because seat 0 belongs to
                                // the owner. Speakers beyond the sixth are ignored.
                                setChatSpeaker(0, speakerList.get(0));
                                setAvatarRank(speakerList.get(0).getUid(),speakerList.get(0).getRankAvatars());
                                initRankAvatar(1, speakerList.get(0).getRankAvatars());
                            }
                            if (1 < speakerList.size() && speakerList.get(1) != null) {
                                setChatSpeaker(1, speakerList.get(1));
                                setAvatarRank(speakerList.get(1).getUid(),speakerList.get(1).getRankAvatars());
                                initRankAvatar(2, speakerList.get(1).getRankAvatars());
                            }
                            if (2 < speakerList.size() && speakerList.get(2) != null) {
                                setChatSpeaker(2, speakerList.get(2));
                                setAvatarRank(speakerList.get(2).getUid(),speakerList.get(2).getRankAvatars());
                                initRankAvatar(3, speakerList.get(2).getRankAvatars());
                            }
                            if (3 < speakerList.size() && speakerList.get(3) != null) {
                                setChatSpeaker(3, speakerList.get(3));
                                setAvatarRank(speakerList.get(3).getUid(),speakerList.get(3).getRankAvatars());
                                initRankAvatar(4, speakerList.get(3).getRankAvatars());
                            }
                            if (4 < speakerList.size() && speakerList.get(4) != null) {
                                setChatSpeaker(4, speakerList.get(4));
                                setAvatarRank(speakerList.get(4).getUid(),speakerList.get(4).getRankAvatars());
                                initRankAvatar(5, speakerList.get(4).getRankAvatars());
                            }
                            if (5 < speakerList.size() && speakerList.get(5) != null) {
                                setChatSpeaker(5, speakerList.get(5));
                                setAvatarRank(speakerList.get(5).getUid(),speakerList.get(5).getRankAvatars());
                                initRankAvatar(6, speakerList.get(5).getRankAvatars());
                            }
                        }
                    }

                    //在线用户
                    if (isOwner) {
                        if (enterRoom.getUsers() != null && enterRoom.getUsers().size() > 0) {
                            for (ChatMessage chatMessage : enterRoom.getUsers()) {
                                // Only the owner's view lists online users. Entries whose
                                // speakerHide is "2" are left out.
                                if (FormatUtil.isEmpty(chatMessage.getSpeakerHide()) || !"2".equals(chatMessage.getSpeakerHide())) {
                                    addUser(chatMessage);
                                }
                            }
                        }
                    }
                }
                if (enterRoom != null) {
                    if (enterRoom.getAngelInfos() != null) {
                        try {
                            // Keys of angelInfos are uids, each mapped to an object of heart data.
                            // A key whose value is not an object is skipped.
                            JSONObject jsonInfo = new JSONObject(enterRoom.getAngelInfos().toString());
                            Iterator iterator = jsonInfo.keys();
                            while (iterator.hasNext()) {
                                String uid = (String) iterator.next();
                                if (FormatUtil.isNotEmpty(uid) && jsonInfo.optJSONObject(uid) != null) {
                                    JSONObject jsonObject = jsonInfo.optJSONObject(uid);
                                    SpeakerHeartResponse heartResponse = new SpeakerHeartResponse();
                                    heartResponse.setUid(uid);
                                    heartResponse.setTopUid(jsonObject.optString("topUid"));
                                    heartResponse.setNickName(jsonObject.optString("nickName"));
                                    heartResponse.setAvatar(jsonObject.optString("avatar"));
                                    heartResponse.setGender(jsonObject.optInt("gender"));
                                    heartResponse.setTotalAmount(jsonObject.optInt("totalAmount"));
                                    //移除已有的
                                    for (int i = 0; i < heartList.size(); i++) {
                                        SpeakerHeartResponse response = heartList.get(i);
                                        if (uid.equals(response.getUid())) {
                                            heartList.remove(response);
                                            break;
                                        }
                                    }
                                    heartList.add(heartResponse);
                                }
                            }

                            // Starts at 1 because slot 0 is the owner, who has no heart counter.
                            // Slots 1–6 map to the six guest heart views; any other index matches
                            // no case.
                            for (int i = 1; i < chatSpeakerList.size(); i++) {
                                ChatSpeaker speaker = chatSpeakerList.get(i);
                                if (FormatUtil.isNotEmpty(speaker.getUid())) {

                                    for (int j = 0; j < heartList.size(); j++) {
                                        SpeakerHeartResponse response = heartList.get(j);
                                        if (FormatUtil.isNotEmpty(response.getUid())) {
                                            if (speaker.getUid().equals(response.getUid())) {
                                                switch (i) {
                                                    case 1:
                                                        anchor_name_guest1_heart.setText(String.format("%s", response.getTotalAmount()));
                                                        break;
                                                    case 2:
                                                        anchor_name_guest2_heart.setText(String.format("%s", response.getTotalAmount()));
                                                        break;
                                                    case 3:
                                                        anchor_name_guest3_heart.setText(String.format("%s", response.getTotalAmount()));
                                                        break;
                                                    case 4:
                                                        anchor_name_guest4_heart.setText(String.format("%s", response.getTotalAmount()));
                                                        break;
                                                    case 5:
                                                        anchor_name_guest5_heart.setText(String.format("%s", response.getTotalAmount()));
                                                        break;
                                                    case 6:
                                                        anchor_name_guest6_heart.setText(String.format("%s", response.getTotalAmount()));
                                                        break;
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                            }

                        } catch (Exception e) {

                        }
                    }
                    if (enterRoom.getAngelSends() != null) {
                        // A null angelSends leaves the rank list untouched, while an empty list
                        // clears it.
                        rankList.clear();
                        YDYAngelRankAdapter.notifyDataSetChanged();
                        if (enterRoom.getAngelSends().size() > 0) {
                            rankList.addAll(enterRoom.getAngelSends());
                            YDYAngelRankAdapter.notifyDataSetChanged();
                        }
                    }
                    // An empty status leaves the button's visibility as it was.
                    if (FormatUtil.isNotEmpty(enterRoom.getAngelStauts())) {
                        if (isOwner && "2".equals(enterRoom.getAngelStauts())) {
                            btn_angel_set.setVisibility(View.VISIBLE);
                        } else {
                            btn_angel_set.setVisibility(View.GONE);
                        }
                    }
                }
                //禁言
                long forbidTime = enterRoom != null ? enterRoom.getForbidTime() : 0;
                long apply_ftime = Preference.getLong(this, "key_forbid_time");
                // Speaking is disabled if either the server's forbid time or the locally stored
                // one is still in the future. Nothing in this handler re-enables input.
                if (forbidTime > System.currentTimeMillis() || apply_ftime > System.currentTimeMillis()) {
                    isForbidSpeak = true;
                    input_message.setEnabled(false);
                }
                // Runs even when enterRoom is null, after whatever state the message provided has
                // been applied.
                initRoom();
                break;
            case 13004:
                layout_finish.setVisibility(View.VISIBLE);
                // Event time is an epoch-millisecond deadline, so this is the number of seconds
                // left. For example, 5400 s gives big = 1 and small = (5400 - 3600) / 60 = 30,
                // shown as 1 hour 30 minutes. A deadline already past gives negative values.
                long time = (messageEvent.getTime() - System.currentTimeMillis()) / 1000;
                long big = time / 60 / 60;
                long small = (time - (big * 60 * 60)) / 60;
                text_in_finish.setText(String.format("你被踢出房间，%s小时%s分后才可进入", big, small));
                break;
            case 15000:
                if (messageEvent.getMessage() != null) {
                    Toast.makeText(this, ParseErrorUtil.parseError(messageEvent.getMessage()), Toast.LENGTH_SHORT).show();
                }
                break;
            case 15002:
                if (visiableToUser) {
                    ToastUtil.show(this, messageEvent.getContent());
                }
                // Only this exact error text opens the charge dialog. Other errors are just shown
                // as a toast when the screen is visible.
                if ("爱心不足".equals(messageEvent.getContent())) {
                    userPreferDialog.setDataAndEvent("charge", new UserPreferDialog.OnClickEvent() {
                        @Override
                        public void onConfirm(Object obj) {
                            if (obj instanceof Charge) {
                                fromBD = false;
                                Log.d("XQRoomAngelActivity==", "onConfirm:Charge== " + obj.toString());
                                Charge charge = (Charge) obj;
                                // Diamond count and price are kept in fields for use after the
                                // order is created and paid.
                                goodsCount = charge.getDiamond();
                                goodsPrice = charge.getPrice();
                                Map<String, Object> params = new HashMap<>();
                                params.put("goodsId", charge.getId());
                                params.put("goodsType", "diamond");
                                params.put("source", 1);
                                // Type 0 goes to createOrder and type 1 to createAliOrder. Any
                                // other type creates no order.
                                switch (charge.getChargeType()) {
                                    case 0:
                                        userPresenter.createOrder(params);
                                        break;
                                    case 1:
                                        userPresenter.createAliOrder(params);
                                        break;
                                }
                            }
                        }
                    });
                }
                break;
            case 15005:
                ToastUtil.show(this, messageEvent.getContent());
                isActive = false;
                break;
            case 15006:
                try {
                    leaveRoom();
                } catch (Exception e) {
                }
                // then shown as a finished room, like 15003
            case 15003:
                //房间结束
                layout_finish.setVisibility(View.VISIBLE);
                text_in_finish.setText("当前相亲已结束");
                isInRoom = false;
                break;
            case 16000:
                try {
                    // The row index of the invited user arrives in the event's time field. An
                    // out-of-range index is swallowed, and the panels are still hidden.
                    int join = (int) messageEvent.getTime();
                    ChatMessage msg = onlineList.get(join);
                    msg.setSpeakerApply(false);
                    onlineList.set(join, msg);
                    part1Adapter.notifyItemChanged(join);
                } catch (Exception e) {
                }
                backView.setVisibility(View.GONE);
                layout_online.setVisibility(View.GONE);
                Toast.makeText(this, "邀请已发送成功", Toast.LENGTH_SHORT).show();
                break;
            case 16001:
                applyed = true;
                ImageUtil.showImg(this, R.drawable.icon_room_applyed, btn_apply, false);
                btn_apply_tag.setVisibility(View.INVISIBLE);
                Toast.makeText(this, "相亲申请已发送", Toast.LENGTH_SHORT).show();
                break;
            case 16002:
                input_message.setText("");
                break;
            case 16003:
                backView.setVisibility(View.GONE);
                layout_online.setVisibility(View.GONE);
                try {
                    // The row index comes from the event's time field. A bad index is ignored
                    // without failing the event.
                    int join = (int) messageEvent.getTime();
                    ChatMessage msg = onlineList.get(join);
                    msg.setSpeakerApply(false);
                    onlineList.set(join, msg);
                    part1Adapter.notifyItemChanged(join);
                } catch (Exception e) {
                }
                break;
            case 16004:
                updateDiamond();
                backView.setVisibility(View.GONE);
                layout_gift.setVisibility(View.GONE);
                break;
            case 16013:
                parseOnlineRewardCheck(new Gson().fromJson(messageEvent.getMessage().getBodyJson().toString(), OnlineInfoResponse.class));
                break;
            case 16014:
                ToastUtil.show(this, "已领取开播奖励");
                OnlineInfoResponse onlineInfoResponse= new OnlineInfoResponse();
                onlineInfoResponse.setReward(true);
                parseOnlineRewardCheck(onlineInfoResponse);
                break;
            case 16016:
                parseSpeakerRank(16016, messageEvent.getIndex(), messageEvent.getMessage(), true);
                break;
            case 16017:
                parseSpeakerRank(16017, messageEvent.getIndex(), messageEvent.getMessage(), false);
                break;
            case 16022:
                backView.setVisibility(View.GONE);
                layout_gift.setVisibility(View.GONE);
            // 16022 falls through to here, so hiding the gift panel is always followed by
            // rebuilding the package list.
            case 16023:
                try {
                    giftPackageList.clear();
                    YDYGiftPackageAdapter.notifyDataSetChanged();
                    // Without stored bags or a loaded gift list, the package list stays empty
                    // after the clear above.
                    if (FormatUtil.isNotEmpty(Preference.getString(this, "key_bags")) && allGiftList != null && allGiftList.size() > 0) {
                        JSONObject jsonObject = new JSONObject(Preference.getString(this, "key_bags"));
                        for (int i = 0; i < allGiftList.size(); i++) {
                            // key_bags is a JSON object keyed by gift id with a count as the
                            // value. For example, {"12":3} with gift 12 in allGiftList yields one
                            // entry whose diamond field holds 3. Ids missing from the object read
                            // as 0 and are skipped.
                            int num = jsonObject.optInt(String.format("%s", allGiftList.get(i).getId()));
                            if (num != 0) {
                                Gift packageGift = new Gift();
                                packageGift.setId(allGiftList.get(i).getId());
                                packageGift.setDiamond(num);
                                packageGift.setName(allGiftList.get(i).getName());
                                packageGift.setImg(allGiftList.get(i).getImg());
                                giftPackageList.add(packageGift);
                            }
                        }
                        YDYGiftPackageAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {

                }
                break;
            case 20000:
                // Dismisses the dialog shown by event 9997 before entering the room again.
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                enterRoom();
                break;
            case 20003:
                // Finishes only while the screen is visible to the user. Otherwise the event is
                // ignored.
                if (visiableToUser) {
                    finish();
                }
                break;
            case 20004:
                // The payment result can only be queried once an order id has been stored.
                if (FormatUtil.isNotEmpty(orderId)) {
                    userPresenter.getPayedResult(orderId);
                }
                break;
            case 20007:
                ToastUtil.show(this, "您的爱心不足，已被移出房间");
                finish();
                break;
            case 20014:
                ToastUtil.show(this, "该用户已被禁言");
                break;
            case 20015:
                ToastUtil.show(this, "该用户已被踢出");
                for (int i = 0; i < onlineList.size(); i++) {
                    // Event content carries the uid of the removed user. Only the first matching
                    // row is flagged.
                    if (messageEvent.getContent().equals(onlineList.get(i).getUid())) {
                        onlineList.get(i).setSpeakerForbidden(true);
                        break;
                    }
                }
                if (allAdapter != null) {
                    allAdapter.notifyDataSetChanged();
                }
                break;
            case 20032:
                checkApplyTag(false);
                if (Preference.getInt(this, "userGender") == 1 && !isOwner) {
                    // Three free seats in total. For example, a stored speakerFree of 1 leaves 2,
                    // so request3 may still be called.
                    int freeCount = 3 - Preference.getInt(this, "speakerFree");
                    // whether the current user already holds a guest seat
                    boolean isSpeaker = false;
                    // Seat 0 is the owner, so only guest seats are checked for the current user.
                    for (int i = 1; i < chatSpeakerList.size(); i++) {
                        ChatSpeaker speaker = chatSpeakerList.get(i);
                        if (FormatUtil.isNotEmpty(speaker.getUid()) && speaker.getUid().equals(Preference.getString(this, "userId"))) {
                            isSpeaker = true;
                            break;
                        }
                    }
                    // Only users with stored gender 1 who are not the owner, have free uses left
                    // and hold no seat reach request3.
                    if (freeCount > 0 && !isSpeaker) {
                        request3();
                    }
                }
                break;
            case 20054:
                if (Preference.getInt(this, "userGender") == 1) {
                    // The 10-point group fee is taken from the local balance only for users with
                    // stored gender 1.
                    Preference.saveInt(this, "diamond", Preference.getInt(this, "diamond") - 10);
                }
                updateJoin(true);
                ToastUtil.show(this, "成功加入群组");
            // 20054 falls through to here, so a successful join also applies the joined button
            // state and groupType 2.
            case 20041:
                btn_group_join.setEnabled(false);
                btn_group_join.setText("已入群");
                groupType = 2;
                btn_group_join.setBackgroundResource(R.drawable.bg_group_tag4);
                break;
            case 20043:
                btn_group_join.setEnabled(true);
                btn_group_join.setText("加群");
                groupType = 3;
                btn_group_join.setBackgroundResource(R.drawable.bg_group_tag3);
                break;
            case 31006:
                // The dialog is created once and reused for later reward events.
                if (rewardDialog == null) {
                    rewardDialog = new RewardDialog(this, R.style.UserPreferDialogStyle);
                }
                rewardDialog.setDataAndEvent(messageEvent.getRewardTime(), messageEvent.getRewardMoney(), new RewardDialog.OnClickEvent() {
                    @Override
                    public void onConfirm(Object object) {
                        shareToMiniWX2();
                    }
                });
                break;
            case 31007:
                if (rewardDialog != null) {
                    rewardDialog.dismiss();
                }
                break;
            case 40003:
                //减少爱心数量
                Preference.saveInt(this, "diamond", Preference.getInt(this, "diamond") - EggAmount);
                dialog_heart.setText(String.format("%s", Preference.getInt(this, "diamond")));
                isActive = false;
                // jdDialog is dismissed without a null check, so it must exist before this event
                // arrives.
                jdDialog.dismiss();
                PomeloMessage.Message jdMessage = messageEvent.getMessage();
                Log.d("XQRoomAngelActivity==", "onEvent: "+jdMessage.getBodyJson());
                try {
                    // Both views are hidden up front, so only the reward kinds that need them
                    // (4–14 for the sub-line, 20 for the image) show them again.
                    dialog_gift_title_sub.setVisibility(View.GONE);
                    dialog_gift_iv.setVisibility(View.GONE);
                    JdGiftResponse response = new Gson().fromJson(jdMessage.getBodyJson().toString(), JdGiftResponse.class);
                    // A reward id of 0 means nothing was won. It switches the dialog to the "no
                    // prize" artwork and text.
                    if (response.getRewardId() != 0) {
                        dialog_gift_back.setBackgroundResource(R.drawable.bg_jd_gift);
                        dialog_gift_state.setImageResource(R.drawable.bg_jd_gift_top);
                        switch (response.getRewardId()) {
                            case 1:
                                dialog_gift_title.setText(String.format("您获得%s爱心", response.getRewardAmount()));
                                // Only reward kind 1 credits the local balance. For example, a
                                // balance of 100 with EggAmount 10 and rewardAmount 30 ends at
                                // 120.
                                Preference.saveInt(this, "diamond", Preference.getInt(this, "diamond") + response.getRewardAmount());
                                dialog_heart.setText(String.format("%s", Preference.getInt(this, "diamond")));
                                dialog_gift_title_sub.setText("");
                                break;
                            case 2:
                                dialog_gift_title.setText(String.format("您获得%s元现金", response.getRewardAmount()));
                                dialog_gift_title_sub.setText("");
                                break;
                            case 3:
                                dialog_gift_title.setText(String.format("您获得礼物%sx%s", response.getDesc(), response.getRewardAmount()));
                                dialog_gift_title_sub.setText("");
                                break;
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                                dialog_gift_title.setText(String.format("您获得%s", response.getDesc()));
                                dialog_gift_title_sub.setText("活动结束后7个工作日内客服联系您领取");
                                dialog_gift_title_sub.setVisibility(View.VISIBLE);
                                break;
                            case 20:
                                dialog_gift_title.setText("您获得财神卡碎片");
                                dialog_gift_title_sub.setText("");
                                dialog_gift_iv.setVisibility(View.VISIBLE);
                                //看看是几片
                                switch (response.getGiftId()) {
                                    case 1:
                                        ImageUtil.showImg(this, R.drawable.ic_year_h, dialog_gift_iv, false);
                                        break;
                                    case 2:
                                        ImageUtil.showImg(this, R.drawable.ic_year_n, dialog_gift_iv, false);
                                        break;
                                    case 3:
                                        ImageUtil.showImg(this, R.drawable.ic_year_s, dialog_gift_iv, false);
                                        break;
                                    case 4:
                                        ImageUtil.showImg(this, R.drawable.ic_year_p, dialog_gift_iv, false);
                                        break;
                                    case 5:
                                        ImageUtil.showImg(this, R.drawable.ic_year_x, dialog_gift_iv, false);
                                        break;
                                    case 6:
                                        ImageUtil.showImg(this, R.drawable.ic_year_q, dialog_gift_iv, false);
                                        break;
                                }
                                break;
                            default:
                                dialog_gift_title.setText("");
                                dialog_gift_title_sub.setText("");
                                break;
                        }
                    } else {
                        dialog_gift_back.setBackgroundResource(R.drawable.bg_jd_gift_no);
                        dialog_gift_state.setImageResource(R.drawable.bg_jd_gift_top_no);
                        dialog_gift_title.setText("幸运值增加，离中大奖又近一步");
                        dialog_gift_title_sub.setText("");
                    }
                    jdGiftDialog.show();
                } catch (Exception e) {

                }
                break;
            case 50006:
                btn_angel_set.setVisibility(View.GONE);
                break;
            case 50007:
                redPacketView.showReward(messageEvent.getMessage());
                // The reward view is shown first, then the gift handler is signalled with message
                // 0 if one exists.
                if (giftHandler != null) {
                    giftHandler.sendEmptyMessage(0);
                }
                break;
            case 50008:
                shareToMiniWX2();
                break;
        }
    }

    /**
     * Stores the avatar list under the uid as a JSON array, replacing any earlier array for that
     * uid. Nothing is stored when avatarObject is null, the uid is empty, or the list is null or
     * empty. JSON errors are only logged.
     */
    private void setAvatarRank(String uid , ArrayList<String> avatarList) {
        if(avatarObject == null || !FormatUtil.isNotEmpty(uid)
                || avatarList == null || avatarList.size() <= 0){
           return;
        }

        try {
            JSONArray avatarArray = new JSONArray();
            for(String avatar : avatarList){
                avatarArray.put(avatar);
            }
            avatarObject.put(uid, avatarArray);
        }catch (Exception e){
            Log.d("XQRoomAngelActivity==", "setAvatarRank: error" + e.getMessage());
        }
    }

    /**
     * Fills entry 0 of chatSpeakerList, the owner's slot, and keeps the same uid + "xq" stream id
     * rule as the guest seats. Age and mute are not touched here. A null ownerInfo or an empty
     * list only produces a log line.
     */
    private void setOwnerSpeaker(EnterRoom.OwnerInfo ownerInfo){
        try {
            ChatSpeaker myChatSpeaker =  chatSpeakerList.get(0);
            myChatSpeaker.setStreamAvatar(ownerInfo.getAvatar());
            myChatSpeaker.setStreamId(ownerInfo.getUid() + "xq");
            myChatSpeaker.setStreamName(ownerInfo.getNickName());
            myChatSpeaker.setGender(ownerInfo.getGender());
            myChatSpeaker.setLocation(ownerInfo.getLocation());
            myChatSpeaker.setUid(ownerInfo.getUid());
            chatSpeakerList.set(0, myChatSpeaker);
        }catch (Exception e){
            Log.d("XQRoomAngelActivity==", "setOwnerSpeaker:Exception== " + e.getMessage());
        }
    }

    /**
     * The index is the zero-based guest seat, 0..5, stored at index + 1 because entry 0 of
     * chatSpeakerList is the owner. A null speaker leaves the seat unchanged. Any exception, such
     * as a too-short list, is logged and the name label is not updated.
     */
    private void setChatSpeaker(int index, EnterRoom.Speaker speaker){
        if(speaker == null){
            return;
        }
        try {
            ChatSpeaker chatSpeaker = chatSpeakerList.get(index + 1);
            chatSpeaker.setAge(speaker.getAge());
            chatSpeaker.setGender(speaker.getGender());
            chatSpeaker.setLocation(speaker.getLocation());
            chatSpeaker.setSpeakerMute(speaker.isMute());
            chatSpeaker.setStreamAvatar(speaker.getAvatar());
            chatSpeaker.setUid(speaker.getUid());
            chatSpeaker.setStreamId(speaker.getUid() + "xq");
            chatSpeaker.setStreamName(speaker.getNickName());

            chatSpeakerList.set(index + 1,chatSpeaker);
            switch(index){
                case 0:
                    setContent(anchor_name_guest1, speaker.getNickName());
                    break;
                case 1:
                    setContent(anchor_name_guest2, speaker.getNickName());
                    break;
                case 2:
                    setContent(anchor_name_guest3, speaker.getNickName());
                    break;
                case 3:
                    setContent(anchor_name_guest4, speaker.getNickName());
                    break;
                case 4:
                    setContent(anchor_name_guest5, speaker.getNickName());
                    break;
                case 5:
                    setContent(anchor_name_guest6, speaker.getNickName());
                    break;
            }
        }catch (Exception e){
            Log.d("XQRoomAngelActivity==", "setChatSpeaker:Exception== " + e.getMessage());
        }
    }

    /**
     * Here index is the chatSpeakerList position, 1..6, with 0 kept for the owner. Callers convert
     * the zero-based seat number by adding 1, so seat 0 arrives as 1. An index outside 1..6 skips
     * every switch but still overwrites that list entry, or throws if the list is too short,
     * because nothing here catches.
     */
    private void setSpeakerOn(int index, boolean isPlay, ActionSpeakerOn actionSpeakerOn) {
        // The stream id is the uid plus "xq", the same rule used in setChatSpeaker and
        // setOwnerSpeaker. Publishing and playing only meet if both sides build it identically, so
        // uid "42" becomes "42xq".
        String streamId = actionSpeakerOn.getUser().getUid() + "xq";
        ChatSpeaker chatSpeaker =  chatSpeakerList.get(index);
        chatSpeaker.setUid(actionSpeakerOn.getUser().getUid());
        chatSpeaker.setStreamId(streamId);
        chatSpeaker.setStreamName(actionSpeakerOn.getUser().getNickName());
        chatSpeaker.setStreamAvatar(actionSpeakerOn.getUser().getAvatar());
        chatSpeaker.setAge(actionSpeakerOn.getUser().getAge());
        chatSpeaker.setCdAge(actionSpeakerOn.getUser().getCdAge());
        chatSpeaker.setLocation(actionSpeakerOn.getUser().getLocation());
        chatSpeaker.setSpeakerMute(false);
        chatSpeakerList.set(index, chatSpeaker);

        // With isPlay true the local user is taking this seat, so the pending-application flag is
        // cleared.
        if (isPlay) {
            applyed = false;
        }
        switch (index) {

            // The heart text is reset to "0" first, so a seat without a matching heartList entry
            // doesn't keep the previous occupant's total.
            case 1:
                anchor_name_guest1_heart.setText("0");

                for(int k = 0; k < heartList.size(); k++){
                    SpeakerHeartResponse heartItem = heartList.get(k);
                    if(FormatUtil.isNotEmpty(heartItem.getUid()) && heartItem.getUid().equals(actionSpeakerOn.getUser().getUid())){
                        anchor_name_guest1_heart.setText(String.format("%s", heartItem.getTotalAmount()));
                        break;
                    }
                }
                break;
            case 2:
                anchor_name_guest2_heart.setText("0");
                for(int k = 0; k < heartList.size(); k++){
                    SpeakerHeartResponse heartItem = heartList.get(k);
                    if(FormatUtil.isNotEmpty(heartItem.getUid()) && heartItem.getUid().equals(actionSpeakerOn.getUser().getUid())){
                        anchor_name_guest2_heart.setText(String.format("%s", heartItem.getTotalAmount()));
                        break;
                    }
                }
                break;
            case 3:
                anchor_name_guest3_heart.setText("0");
                for(int k = 0; k < heartList.size(); k++){
                    SpeakerHeartResponse heartItem = heartList.get(k);
                    if(FormatUtil.isNotEmpty(heartItem.getUid()) && heartItem.getUid().equals(actionSpeakerOn.getUser().getUid())){
                        anchor_name_guest3_heart.setText(String.format("%s", heartItem.getTotalAmount()));
                        break;
                    }
                }
                break;
            case 4:
                anchor_name_guest4_heart.setText("0");
                for(int k = 0; k < heartList.size(); k++){
                    SpeakerHeartResponse heartItem = heartList.get(k);
                    if(FormatUtil.isNotEmpty(heartItem.getUid()) && heartItem.getUid().equals(actionSpeakerOn.getUser().getUid())){
                        anchor_name_guest4_heart.setText(String.format("%s", heartItem.getTotalAmount()));
                        break;
                    }
                }
                break;
            case 5:
                anchor_name_guest5_heart.setText("0");
                for(int k = 0; k < heartList.size(); k++){
                    SpeakerHeartResponse heartItem = heartList.get(k);
                    if(FormatUtil.isNotEmpty(heartItem.getUid()) && heartItem.getUid().equals(actionSpeakerOn.getUser().getUid())){
                        anchor_name_guest5_heart.setText(String.format("%s", heartItem.getTotalAmount()));
                        break;
                    }
                }
                break;
            case 6:
                anchor_name_guest6_heart.setText("0");
                for(int k = 0; k < heartList.size(); k++){
                    SpeakerHeartResponse heartItem = heartList.get(k);
                    if(FormatUtil.isNotEmpty(heartItem.getUid()) && heartItem.getUid().equals(actionSpeakerOn.getUser().getUid())){
                        anchor_name_guest6_heart.setText(String.format("%s", heartItem.getTotalAmount()));
                        break;
                    }
                }
                break;
        }

        if (isPlay) {
            // Room type "2" skips turning on the mic and the apply tag, but the preview and
            // publishing below still run.
            if(!"2".equals(roomType)) {
                zegoLiveRoom.enableMic(true);
                checkApplyTag(true);
            }
            switch (index) {
                // The preview view must be set before startPreview, and the preview is started
                // before publishing so the local picture shows in this seat while the stream goes
                // out under streamId in room rid.
                case 1:
                    anchor_mic_guest1.setVisibility(View.VISIBLE);
                    anchor_mic_guest1.setImageResource(R.drawable.mic_new);
                    zegoLiveRoom.setPreviewView(anchor_view_guest1);
                    zegoLiveRoom.setPreviewViewMode(1);
                    zegoLiveRoom.startPreview();
                    zegoLiveRoom.startPublishing(streamId, rid, 0);
                    break;
                case 2:
                    anchor_mic_guest2.setVisibility(View.VISIBLE);
                    anchor_mic_guest2.setImageResource(R.drawable.mic_new);
                    zegoLiveRoom.setPreviewView(anchor_view_guest2);
                    zegoLiveRoom.setPreviewViewMode(1);
                    zegoLiveRoom.startPreview();
                    zegoLiveRoom.startPublishing(streamId, rid, 0);
                    break;
                case 3:
                    anchor_mic_guest3.setVisibility(View.VISIBLE);
                    anchor_mic_guest3.setImageResource(R.drawable.mic_new);
                    zegoLiveRoom.setPreviewView(anchor_view_guest3);
                    zegoLiveRoom.setPreviewViewMode(1);
                    zegoLiveRoom.startPreview();
                    zegoLiveRoom.startPublishing(streamId, rid, 0);
                    break;
                case 4:
                    anchor_mic_guest4.setVisibility(View.VISIBLE);
                    anchor_mic_guest4.setImageResource(R.drawable.mic_new);
                    zegoLiveRoom.setPreviewView(anchor_view_guest4);
                    zegoLiveRoom.setPreviewViewMode(1);
                    zegoLiveRoom.startPreview();
                    zegoLiveRoom.startPublishing(streamId, rid, 0);

                    break;
                case 5:
                    anchor_mic_guest5.setVisibility(View.VISIBLE);
                    anchor_mic_guest5.setImageResource(R.drawable.mic_new);
                    zegoLiveRoom.setPreviewView(anchor_view_guest5);
                    zegoLiveRoom.setPreviewViewMode(1);
                    zegoLiveRoom.startPreview();
                    zegoLiveRoom.startPublishing(streamId, rid, 0);
                    break;
                case 6:
                    anchor_mic_guest6.setVisibility(View.VISIBLE);
                    anchor_mic_guest6.setImageResource(R.drawable.mic_new);
                    zegoLiveRoom.setPreviewView(anchor_view_guest6);
                    zegoLiveRoom.setPreviewViewMode(1);
                    zegoLiveRoom.startPreview();
                    zegoLiveRoom.startPublishing(streamId, rid, 0);
                    break;
            }
        } else {

            // A remote speaker's stream is played into the seat's view. The mic icon is shown here
            // only to the owner.
            switch (index) {
                case 1:
                    if(isOwner) {
                        anchor_mic_guest1.setVisibility(View.VISIBLE);
                        anchor_mic_guest1.setImageResource(R.drawable.mic_new);
                    }
                    zegoLiveRoom.startPlayingStream(streamId, anchor_view_guest1);
                    zegoLiveRoom.setViewMode(1, streamId);
                    break;
                case 2:
                    if(isOwner) {
                        anchor_mic_guest2.setVisibility(View.VISIBLE);
                        anchor_mic_guest2.setImageResource(R.drawable.mic_new);
                    }
                    zegoLiveRoom.startPlayingStream(streamId, anchor_view_guest2);
                    zegoLiveRoom.setViewMode(1, streamId);
                    break;
                case 3:
                    if(isOwner) {
                        anchor_mic_guest3.setVisibility(View.VISIBLE);
                        anchor_mic_guest3.setImageResource(R.drawable.mic_new);
                    }
                    zegoLiveRoom.startPlayingStream(streamId, anchor_view_guest3);
                    zegoLiveRoom.setViewMode(1, streamId);
                    break;
                case 4:
                    if(isOwner) {
                        anchor_mic_guest4.setVisibility(View.VISIBLE);
                        anchor_mic_guest4.setImageResource(R.drawable.mic_new);
                    }
                    zegoLiveRoom.startPlayingStream(streamId, anchor_view_guest4);
                    zegoLiveRoom.setViewMode(1, streamId);

                    break;
                case 5:
                    if(isOwner) {
                        anchor_mic_guest5.setVisibility(View.VISIBLE);
                        anchor_mic_guest5.setImageResource(R.drawable.mic_new);
                    }
                    zegoLiveRoom.startPlayingStream(streamId, anchor_view_guest5);
                    zegoLiveRoom.setViewMode(1, streamId);
                    break;
                case 6:
                    if(isOwner) {
                        anchor_mic_guest6.setVisibility(View.VISIBLE);
                        anchor_mic_guest6.setImageResource(R.drawable.mic_new);
                    }
                    zegoLiveRoom.startPlayingStream(streamId, anchor_view_guest6);
                    zegoLiveRoom.setViewMode(1, streamId);
                    break;
            }
        }
        // The seat name is written last, after the stream has been started or played.
        if (actionSpeakerOn.getUser() != null) {
            switch (index) {
                case 1:
                    anchor_name_guest1.setText(actionSpeakerOn.getUser().getNickName());
                    break;
                case 2:
                    anchor_name_guest2.setText(actionSpeakerOn.getUser().getNickName());
                    break;
                case 3:
                    anchor_name_guest3.setText(actionSpeakerOn.getUser().getNickName());
                    break;
                case 4:
                    anchor_name_guest4.setText(actionSpeakerOn.getUser().getNickName());
                    break;
                case 5:
                    anchor_name_guest5.setText(actionSpeakerOn.getUser().getNickName());
                    break;
                case 6:
                    anchor_name_guest6.setText(actionSpeakerOn.getUser().getNickName());
                    break;
            }
        }
        if (isOwner) {
            // Leaving the loop right after remove() is required: continuing a for-each over an
            // ArrayList after removing from it would throw ConcurrentModificationException. Only
            // the first application with this uid is dropped.
            for (ActionApply applyItem : applyUserList) {
                if (applyItem.getUid().equals(actionSpeakerOn.getUser().getUid())) {
                    applyUserList.remove(applyItem);
                    updateOnlineCount();
                    break;
                }
            }
        }
    }

    /**
     * The server's seat index, 0..5, is mapped to list position index + 1 for setSpeakerOn and
     * initRankAvatar. Any other index does nothing.
     */
    private void setInitSpeakerOn(ActionSpeakerOn actionSpeakerOn, boolean isPlay) {
        switch (actionSpeakerOn.getIndex()) {
            case 0:
                // The invite button is hidden before the seat is filled, so an occupied seat
                // doesn't offer an invite.
                anchor_view_guest1_invite.setVisibility(View.GONE);
                setSpeakerOn(actionSpeakerOn.getIndex() + 1, isPlay, actionSpeakerOn);
                // Avatars saved by setAvatarRank for this uid are read back in order. A uid with
                // no saved array still calls initRankAvatar, with an empty list. When avatarObject
                // is null, initRankAvatar is not called at all. Any error is swallowed silently.
                if(avatarObject != null) {
                    try {
                        ArrayList<String> list = new ArrayList<>();
                        JSONArray array = avatarObject.optJSONArray(actionSpeakerOn.getUser().getUid());
                        if(array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                list.add(array.getString(i));
                            }
                        }
                        initRankAvatar(actionSpeakerOn.getIndex() + 1, list);
                    }catch (Exception e){}
                }
                break;
            case 1:
                anchor_view_guest2_invite.setVisibility(View.GONE);
                setSpeakerOn(actionSpeakerOn.getIndex() + 1, isPlay, actionSpeakerOn);
                if(avatarObject != null) {
                    try {
                        ArrayList<String> list = new ArrayList<>();
                        JSONArray array = avatarObject.optJSONArray(actionSpeakerOn.getUser().getUid());
                        if(array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                list.add(array.getString(i));
                            }
                        }
                        initRankAvatar(actionSpeakerOn.getIndex() + 1, list);
                    }catch (Exception e){}
                }
                break;
            case 2:
                anchor_view_guest3_invite.setVisibility(View.GONE);
                setSpeakerOn(actionSpeakerOn.getIndex() + 1, isPlay, actionSpeakerOn);
                if(avatarObject != null) {
                    try {
                        ArrayList<String> list = new ArrayList<>();
                        JSONArray array = avatarObject.optJSONArray(actionSpeakerOn.getUser().getUid());
                        if(array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                list.add(array.getString(i));
                            }
                        }
                        initRankAvatar(actionSpeakerOn.getIndex() + 1, list);
                    }catch (Exception e){}
                }
                break;
            case 3:
                anchor_view_guest4_invite.setVisibility(View.GONE);
                setSpeakerOn(actionSpeakerOn.getIndex() + 1, isPlay, actionSpeakerOn);
                if(avatarObject != null) {
                    try {
                        ArrayList<String> list = new ArrayList<>();
                        JSONArray array = avatarObject.optJSONArray(actionSpeakerOn.getUser().getUid());
                        if(array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                list.add(array.getString(i));
                            }
                        }
                        initRankAvatar(actionSpeakerOn.getIndex() + 1, list);
                    }catch (Exception e){}
                }

                break;
            case 4:
                anchor_view_guest5_invite.setVisibility(View.GONE);
                setSpeakerOn(actionSpeakerOn.getIndex() + 1, isPlay, actionSpeakerOn);
                if(avatarObject != null) {
                    try {
                        ArrayList<String> list = new ArrayList<>();
                        JSONArray array = avatarObject.optJSONArray(actionSpeakerOn.getUser().getUid());
                        if(array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                list.add(array.getString(i));
                            }
                        }
                        initRankAvatar(actionSpeakerOn.getIndex() + 1, list);
                    }catch (Exception e){}
                }
                break;
            case 5:
                anchor_view_guest6_invite.setVisibility(View.GONE);
                setSpeakerOn(actionSpeakerOn.getIndex() + 1, isPlay, actionSpeakerOn);
                if(avatarObject != null) {
                    try {
                        ArrayList<String> list = new ArrayList<>();
                        JSONArray array = avatarObject.optJSONArray(actionSpeakerOn.getUser().getUid());
                        if(array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                list.add(array.getString(i));
                            }
                        }
                        initRankAvatar(actionSpeakerOn.getIndex() + 1, list);
                    }catch (Exception e){}
                }
                break;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A permission result can arrive after the activity is gone. Returning early keeps
        // streaming and UI work off a destroyed activity.
        if (isDestroyed()) {
            return;
        }
        // Both permissions are checked again rather than reading grantResults, so a request is
        // resumed only when camera and audio are now both granted. Code 312 resumes the saved
        // speaker-on, 313 resumes applySpeaker, and 314 resumes goToSpeaker.
        switch (requestCode) {
            case 312:
                if (!OSUtils.hasPermission(this, "android.permission.CAMERA") || !OSUtils.hasPermission(this, "android.permission.RECORD_AUDIO")) {
                    ToastUtil.show(this, "请前往设置中打开相机/录音权限");
                }else{
                    // mActionSpeakerOn is only set by request2 before it asks with code 312. If it
                    // is null there is nothing to resume.
                    if(mActionSpeakerOn != null){
                        setInitSpeakerOn(mActionSpeakerOn, true);
                    }
                }
                break;
            case 313:
                if (!OSUtils.hasPermission(this, "android.permission.CAMERA") || !OSUtils.hasPermission(this, "android.permission.RECORD_AUDIO")) {
                    ToastUtil.show(this, "请前往设置中打开相机/录音权限");
                }else{
                    applySpeaker();
                }
                break;
            case 314:
                if (!OSUtils.hasPermission(this, "android.permission.CAMERA") || !OSUtils.hasPermission(this, "android.permission.RECORD_AUDIO")) {
                    ToastUtil.show(this, "请前往设置中打开相机/录音权限");
                }else{
                    goToSpeaker();
                }
                break;
        }
    }

    /**
     * Publishing needs both camera and audio. When either is missing, the event is kept in
     * mActionSpeakerOn and the request uses code 312, which onRequestPermissionsResult matches to
     * resume the same seat with isPlay true.
     */
    private void request2(ActionSpeakerOn testSpeakerOn) {
        if (!OSUtils.hasPermission(this, "android.permission.CAMERA") || !OSUtils.hasPermission(this, "android.permission.RECORD_AUDIO")) {
            mActionSpeakerOn = testSpeakerOn;
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"}, 312);
        }else{
            setInitSpeakerOn(testSpeakerOn,true);
        }

    }

    /**
     * Only the event whose uid equals the stored "userId" makes this device publish and need
     * permissions. Every other user's seat is played as a remote stream.
     */
    private void speakerOn(ActionSpeakerOn actionSpeakerOn) {
        if (actionSpeakerOn.getUser().getUid().equals(Preference.getString(this, "userId"))) {
            request2(actionSpeakerOn);
        } else {
            setInitSpeakerOn(actionSpeakerOn,false);
        }
    }

    private void speakerOff(ActionSpeakerOff speakerOff) {
        Log.d("XQRoomAngelActivity==", "speakerOff: " + speakerOff.toString());
        try {
            // Guest indices are shifted by one because slot 0 of chatSpeakerList is not a guest
            // seat. Guest 0 uses slot 1 and guest 5 uses slot 6. If the index is out of range,
            // get() throws before any stream is stopped, and the catch below makes the call a
            // no-op.
            String streamID = chatSpeakerList.get(speakerOff.getIndex() + 1).getStreamId();
            zegoLiveRoom.stopPlayingStream(streamID);
            // A stream id equal to this user's id plus "xq" means this device owns the seat. In
            // that case the local publish and camera preview are torn down along with playback.
            if (streamID.equals(Preference.getString(this, "userId") + "xq")) {
                zegoLiveRoom.stopPublishing();
                zegoLiveRoom.stopPreview();
                zegoLiveRoom.setPreviewView(null);
            }

            // Only indices 0–5 reset a seat view. Any other index stops the stream and changes
            // nothing else. Guest 1 has no mic icon, so case 0 hides none.
            switch (speakerOff.getIndex()) {
                case 0:
                    anchor_view_guest1_invite.setVisibility(View.VISIBLE);
                    ChatSpeaker chatSpeaker = chatSpeakerList.get(speakerOff.getIndex() + 1);
                    chatSpeaker.resetSpeaker();
                    chatSpeakerList.set(speakerOff.getIndex() + 1, chatSpeaker);
                    resetSpeakerRank1();
                    break;
                case 1:
                    anchor_view_guest2_invite.setVisibility(View.VISIBLE);
                    anchor_mic_guest2.setVisibility(View.GONE);
                    chatSpeaker = chatSpeakerList.get(speakerOff.getIndex() + 1);
                    chatSpeaker.resetSpeaker();
                    chatSpeakerList.set(speakerOff.getIndex() + 1, chatSpeaker);
                    resetSpeakerRank2();
                    break;
                case 2:
                    anchor_view_guest3_invite.setVisibility(View.VISIBLE);
                    anchor_mic_guest3.setVisibility(View.GONE);
                    chatSpeaker = chatSpeakerList.get(speakerOff.getIndex() + 1);
                    chatSpeaker.resetSpeaker();
                    chatSpeakerList.set(speakerOff.getIndex() + 1, chatSpeaker);
                    resetSpeakerRank3();
                    break;
                case 3:
                    anchor_view_guest4_invite.setVisibility(View.VISIBLE);
                    anchor_mic_guest4.setVisibility(View.GONE);
                    chatSpeaker = chatSpeakerList.get(speakerOff.getIndex() + 1);
                    chatSpeaker.resetSpeaker();
                    chatSpeakerList.set(speakerOff.getIndex() + 1, chatSpeaker);
                    resetSpeakerRank4();
                    break;
                case 4:
                    anchor_view_guest5_invite.setVisibility(View.VISIBLE);
                    anchor_mic_guest5.setVisibility(View.GONE);
                    chatSpeaker = chatSpeakerList.get(speakerOff.getIndex() + 1);
                    chatSpeaker.resetSpeaker();
                    chatSpeakerList.set(speakerOff.getIndex() + 1, chatSpeaker);
                    resetSpeakerRank5();
                    break;
                case 5:
                    anchor_view_guest6_invite.setVisibility(View.VISIBLE);
                    anchor_mic_guest6.setVisibility(View.GONE);
                    chatSpeaker = chatSpeakerList.get(speakerOff.getIndex() + 1);
                    chatSpeaker.resetSpeaker();
                    chatSpeakerList.set(speakerOff.getIndex() + 1, chatSpeaker);
                    resetSpeakerRank6();
                    break;
            }
        } catch (Exception ex) {

        }
    }

    private void showBindAnim() {
        // One parser is created on first use and reused for later animations.
        if (parser == null) {
            parser = new SVGAParser(this);
        }
        // With no bind data there is nothing to show, so any animation still visible is hidden.
        if (onBind == null) {
            imageView_svga_special.setVisibility(View.GONE);
            return;
        }
        parser.decodeFromAssets("lock.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                final SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
                String man = onBind.getSendAvatar();
                String woman = onBind.getReceiveAvatar();
                // A bare avatar file name gets the fixed avatar base path in front. A value that
                // already starts with "http" is used unchanged.
                if (FormatUtil.isNotEmpty(man) && !man.startsWith("http")) {
                    man = "https://a-cdn.example/user/avatar/v1/" + man;
                }
                if (FormatUtil.isNotEmpty(woman) && !woman.startsWith("http")) {
                    woman = "https://a-cdn.example/user/avatar/v1/" + woman;
                }
                replaceAvatar2(svgaVideoEntity, dynamicEntity, man, woman);
            }

            @Override
            public void onError() {
                imageView_svga_special.setVisibility(View.GONE);
                // After a decode failure the bind data is dropped, so a later call hides the view
                // instead of retrying.
                onBind = null;
            }
        });
    }

    /**
     * Manages two Glide loads so the animation starts exactly once. The load that finishes second
     * starts it, and a side with an empty URL does not need to be waited for. If both URLs are
     * empty, the animation plays with no dynamic images.
     */
    private void replaceAvatar2(SVGAVideoEntity svgaVideoEntity, final SVGADynamicEntity dynamicEntity, final String man, final String woman) {
        Log.d("XQRoomAngelActivity==", "onSuccessAnim:man= " + man + " woman=" + woman);
        // The bitmaps are cleared first so bitmaps left from an earlier animation are not taken as
        // this one's finished loads.
        manBmp = null;
        womanBmp = null;
        if (FormatUtil.isEmpty(man) && FormatUtil.isEmpty(woman)) {
            SVGADrawable drawable = new SVGADrawable(svgaVideoEntity, dynamicEntity);
            imageView_svga_special.setImageDrawable(drawable);
            imageView_svga_special.startAnimation();
            imageView_svga_special.setVisibility(View.VISIBLE);
            return;
        }

        if (FormatUtil.isNotEmpty(man)) {
            RequestOptions options2 = RequestOptions.circleCropTransform();
            Glide.with(this).load(man).apply(options2).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    BitmapDrawable bd = (BitmapDrawable) resource;
                    manBmp = bd.getBitmap();
                    // "man" and "woman" are the image keys this bitmap replaces in the decoded
                    // animation.
                    dynamicEntity.setDynamicImage(manBmp, "man");
                    if (womanBmp != null || FormatUtil.isEmpty(woman)) {
                        SVGADrawable drawable = new SVGADrawable(svgaVideoEntity, dynamicEntity);
                        imageView_svga_special.setImageDrawable(drawable);
                        imageView_svga_special.startAnimation();
                        imageView_svga_special.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        if (FormatUtil.isNotEmpty(woman)) {
            RequestOptions options2 = RequestOptions.circleCropTransform();
            Glide.with(this).load(woman).apply(options2).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    BitmapDrawable bd = (BitmapDrawable) resource;
                    womanBmp = bd.getBitmap();
                    dynamicEntity.setDynamicImage(womanBmp, "woman");
                    if (manBmp != null || FormatUtil.isEmpty(man)) {
                        SVGADrawable drawable = new SVGADrawable(svgaVideoEntity, dynamicEntity);
                        imageView_svga_special.setImageDrawable(drawable);
                        imageView_svga_special.startAnimation();
                        imageView_svga_special.setVisibility(View.VISIBLE);
                    }
                }
            });
        }


    }

    private void showAngelAnim() {
        if (parser == null) {
            parser = new SVGAParser(this);
        }
        // An empty level counts the same as having no bind data.
        if (onAngelBind == null || FormatUtil.isEmpty(onAngelBind.getAngelLevel())) {
            imageView_svga_special.setVisibility(View.GONE);
            layout_angel_bind.setVisibility(View.GONE);
            return;
        } else {
            String level = onAngelBind.getAngelLevel();
            String svgaUrl;
            // Levels "1", "2" and "3" pick their own asset. Any other value falls back to
            // angel1.svga.
            switch (level) {
                case "1":
                    svgaUrl = "angel1.svga";
                    break;
                case "2":
                    svgaUrl = "angel2.svga";
                    break;
                case "3":
                    svgaUrl = "angel3.svga";
                    break;
                default:
                    svgaUrl = "angel1.svga";
                    break;
            }
            parser.decodeFromAssets(svgaUrl, new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                    final SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
                    String man = onAngelBind.getTopAvatar();
                    String woman = onAngelBind.getAngelAvatar();
                    if (FormatUtil.isNotEmpty(man) && !man.startsWith("http")) {
                        man = "https://a-cdn.example/user/avatar/v1/" + man;
                    }
                    if (FormatUtil.isNotEmpty(woman) && !woman.startsWith("http")) {
                        woman = "https://a-cdn.example/user/avatar/v1/" + woman;
                    }
                    replaceAvatar(svgaVideoEntity, dynamicEntity, man, woman);

                    // The bind layout is visible only while guard status is set. This is decided
                    // again on every successful decode.
                    if (onAngelBind.isGuardStatus()) {
                        layout_angel_bind.setVisibility(View.VISIBLE);
                    } else {
                        layout_angel_bind.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError() {
                    imageView_svga_special.setVisibility(View.GONE);
                    layout_angel_bind.setVisibility(View.GONE);
                    // The bind data is dropped after a decode failure, as in showBindAnim.
                    onAngelBind = null;
                }
            });
        }
    }

    private void replaceAvatar(SVGAVideoEntity svgaVideoEntity, final SVGADynamicEntity dynamicEntity, final String man, final String woman) {
        Log.d("XQRoomAngelActivity==", "onSuccessAnim:man= " + man + " woman=" + woman);
        manBmp = null;
        womanBmp = null;
        if (FormatUtil.isEmpty(man) && FormatUtil.isEmpty(woman)) {
            SVGADrawable drawable = new SVGADrawable(svgaVideoEntity, dynamicEntity);
            imageView_svga_special.setImageDrawable(drawable);
            imageView_svga_special.startAnimation();
            imageView_svga_special.setVisibility(View.VISIBLE);
            return;
        }
        // Without guard status only the top avatar is loaded, and the animation starts as soon as
        // it arrives. The angel avatar slot keeps the image built into the asset.
        if (onAngelBind.isGuardStatus()) {
            if (FormatUtil.isNotEmpty(man)) {
                RequestOptions options2 = RequestOptions.circleCropTransform();
                Glide.with(this).load(man).apply(options2).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        BitmapDrawable bd = (BitmapDrawable) resource;
                        manBmp = bd.getBitmap();
                        dynamicEntity.setDynamicImage(manBmp, "man");
                        if (womanBmp != null || FormatUtil.isEmpty(woman)) {
                            SVGADrawable drawable = new SVGADrawable(svgaVideoEntity, dynamicEntity);
                            imageView_svga_special.setImageDrawable(drawable);
                            imageView_svga_special.startAnimation();
                            imageView_svga_special.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
            if (FormatUtil.isNotEmpty(woman)) {
                RequestOptions options2 = RequestOptions.circleCropTransform();
                Glide.with(this).load(woman).apply(options2).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        BitmapDrawable bd = (BitmapDrawable) resource;
                        womanBmp = bd.getBitmap();
                        dynamicEntity.setDynamicImage(womanBmp, "woman");
                        if (manBmp != null || FormatUtil.isEmpty(man)) {
                            SVGADrawable drawable = new SVGADrawable(svgaVideoEntity, dynamicEntity);
                            imageView_svga_special.setImageDrawable(drawable);
                            imageView_svga_special.startAnimation();
                            imageView_svga_special.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        } else {
            if (FormatUtil.isNotEmpty(man)) {
                RequestOptions options2 = RequestOptions.circleCropTransform();
                Glide.with(this).load(man).apply(options2).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        BitmapDrawable bd = (BitmapDrawable) resource;
                        manBmp = bd.getBitmap();
                        dynamicEntity.setDynamicImage(manBmp, "man");
                        SVGADrawable drawable = new SVGADrawable(svgaVideoEntity, dynamicEntity);
                        imageView_svga_special.setImageDrawable(drawable);
                        imageView_svga_special.startAnimation();
                        imageView_svga_special.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    /**
     * Adds an entry to the queue. A non-empty list means a show is already scheduled, so the item
     * only waits its turn. Otherwise the queue is started, unless an item is still on screen. Its
     * delayed message will pick up the new entry.
     */
    private void addAngelToList(ChatMessage chatMessage) {
        if (angelList == null) {
            angelList = new ArrayList<>();
        }
        if (angelList.size() > 0) {
            angelList.add(chatMessage);
            return;
        }
        angelList.add(chatMessage);
        if (!angelShowed && angelHandler != null) {
            angelHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Every entry view is hidden first so at most one banner is visible at a time.
     */
    private void checkAngelList() {
        blessEnterView.setVisibility(View.GONE);
        womenKingEnterView.setVisibility(View.GONE);
        angel1View.setVisibility(View.GONE);
        angel2View.setVisibility(View.GONE);
        angel3View.setVisibility(View.GONE);
        shopEnterView.setVisibility(View.GONE);
        if (angelList != null && angelList.size() > 0) {
            // The head is removed as soon as it is shown, so the list can be empty while
            // angelShowed is still true. The flag, not the list size, tells addAngelToList whether
            // a show is running.
            angelShowed = true;
            showAngel(angelList.get(0));
            angelList.remove(0);
        } else {
            // Clearing the flag on an empty queue lets the next addAngelToList start it again.
            angelShowed = false;
        }
    }

    /**
     * Each updateView returns how long, in milliseconds, the banner stays up. The next queue step
     * is scheduled after that delay.
     */
    private void showAngel(ChatMessage message) {
        Log.d("XQRoomAngelActivity==", "showAngel: " + message.getNickName() + " and " + message.getAngelLevel());
        if (FormatUtil.isNotEmpty(message.getEnterId())) {
            switch (message.getEnterId()) {
                case "angel1":
                    if (angelHandler != null) {
                        angelHandler.sendEmptyMessageDelayed(0, angel1View.updateView(message));
                    }
                    break;
                case "angel2":
                    if (angelHandler != null) {
                        angelHandler.sendEmptyMessageDelayed(0, angel3View.updateView(message));
                    }
                    break;
                case "angel3":
                    if (angelHandler != null) {
                        angelHandler.sendEmptyMessageDelayed(0, angel2View.updateView(message));
                    }
                    break;
                case "bless1":
                case "bless2":
                case "bless3":
                    if (angelHandler != null) {
                        angelHandler.sendEmptyMessageDelayed(0, blessEnterView.updateView(message));
                    }
                    break;
                default:
                    if (angelHandler != null) {
                        angelHandler.sendEmptyMessageDelayed(0, shopEnterView.updateView(message));
                        // Shop entry music plays only while XQApplication.ACTIVE_COUNT is above
                        // zero and the shop bean has a non-empty "music" value.
                        if (XQApplication.ACTIVE_COUNT > 0) {
                            JSONObject object = DataUtil.getShopBean(this, message.getEnterId());
                            if (object != null) {
                                if (FormatUtil.isNotEmpty(object.optString("music"))) {
                                    playSound2(object.optString("music"));
                                }
                            }
                        }
                    }
                    break;
            }
        } else {
            // An entry with no enter id shows nothing and moves straight on to the next one.
            if (angelHandler != null) {
                angelHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Only one entry sound plays at a time, so any earlier player is stopped and released first.
     * An empty name just silences the current sound. Errors from the player are swallowed.
     */
    private void playSound2(String sound) {
        try {
            if (mediaPlayer2 != null) {
                mediaPlayer2.stop();
                mediaPlayer2.release();
                mediaPlayer2 = null;
            }
            if (FormatUtil.isEmpty(sound)) {
                return;
            }
            mediaPlayer2 = new MediaPlayer();
            // The sound name is appended as-is to the fixed gift music base path.
            mediaPlayer2.setDataSource(String.format("%s%s", "https://a-cdn.example/music/gift/", sound));
            mediaPlayer2.prepareAsync();
            mediaPlayer2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Playback starts only after asynchronous preparation finishes. Calling
                    // start() before that would fail.
                    mediaPlayer2.start();
                }
            });
            mediaPlayer2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The player releases itself when playback ends, so the next playSound2 call
                    // finds the field null.
                    mediaPlayer2.stop();
                    mediaPlayer2.release();
                    mediaPlayer2 = null;
                }
            });
        } catch (Exception ex) {

        }

    }

    private void dismissCard() {
        // The card layout may not exist yet, so a null view is skipped.
        if (layout_sp != null) {
            layout_sp.setVisibility(View.GONE);
        }
    }


	/**
	 * 显示爱情卡片
	 *
	 * @param type
	 */
	private void showCardCollect(int type) {
		if (cardDismissHandler == null) {
			cardDismissHandler = new DismissCardHandler(this);
		}
		// Drops any pending dismiss so each new card stays for the full 3000 ms, and only one
		// dismiss is ever queued.
		cardDismissHandler.removeCallbacksAndMessages(null);
		cardDismissHandler.sendEmptyMessageDelayed(0, 3000);

		layout_sp.setVisibility(View.VISIBLE);
		switch (type) {
			case 1:
				ImageUtil.showImg(this, R.drawable.ic_year_h, iv_sp, false);
				break;
			case 2:
				ImageUtil.showImg(this, R.drawable.ic_year_n, iv_sp, false);
				break;
			case 3:
				ImageUtil.showImg(this, R.drawable.ic_year_s, iv_sp, false);
				break;
			case 4:
				ImageUtil.showImg(this, R.drawable.ic_year_p, iv_sp, false);
				break;
			case 5:
				ImageUtil.showImg(this, R.drawable.ic_year_x, iv_sp, false);
				break;
			case 6:
				ImageUtil.showImg(this, R.drawable.ic_year_q, iv_sp, false);
				break;
			default:
				layout_sp.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * 检查七巧云图的队列
	 */
	private void checkQRList() {
		// All three views are hidden before the head of the queue is shown, so only one is visible
		// at a time.
		if (qr1View != null) {
			qr1View.setVisibility(View.INVISIBLE);
		}
		if (qr2View != null) {
			qr2View.setVisibility(View.INVISIBLE);
		}
		if (qr3View != null) {
			qr3View.setVisibility(View.INVISIBLE);
		}

		if (qrList != null && qrList.size() > 0) {
			// qrShowed stays true while the chain of delayed checks runs and turns false only once
			// the queue is empty.
			qrShowed = true;
			showQR(qrList.get(0));
			qrList.remove(0);
		} else {
			qrShowed = false;
		}
	}

	/**
	 * 显示七巧云图
	 *
	 * @param response
	 */
	private void showQR(LoveDayResponse response) {
		int duration = 0;
		switch (response.getType()) {
			case 1:
				if (qr1View == null) {
					qr1View = (QR1View) findViewById(R.id.qr1View);
				}
				duration = qr1View.updateView(response);
				break;
			case 2:
				if (qr2View == null) {
					qr2View = (QR2View) findViewById(R.id.qr2View);
				}
				duration = qr2View.updateView(response);
				break;
			case 3:
				if (qr3View == null) {
					qr3View = (QR3View) findViewById(R.id.qr3View);
				}
				duration = qr3View.updateView(response);
				break;
		}

		if (qrHandler != null) {
			// The next check runs 200 ms after the item's own duration; a duration of 3000 gives
			// 3200 ms. An unknown type leaves duration at 0, so the queue moves on after 200 ms.
			qrHandler.sendEmptyMessageDelayed(0, duration + 200);
		}
	}

	/**
	 * 添加七巧云图到队列中
	 *
	 * @param response
	 */
	private void addQrList(LoveDayResponse response) {
		if (qrList == null) {
			qrList = new ArrayList<>();
		}
		if (qrHandler == null) {
			qrHandler = new QRListHandler(this);
		}

		if (qrList.size() > 0) {
			qrList.add(response);
		} else {
			qrList.add(response);
			// The handler is kicked only when nothing is playing; while an item is on screen, the
			// check already scheduled by showQR takes the new entry.
			if (!qrShowed ) {
				if(qrHandler != null){
					qrHandler.sendEmptyMessage(0);
				}
			}
		}
	}

    /**
     * Runs on the main thread because most branches touch views directly. Each route parses the
     * body into its own response class.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBroadCast(PomeloMessage.Message msg) {

        Log.d("XQRoomAngelActivity==", "onBroadCast: " + msg.getBodyJson() + " route==" + msg.getRoute());
        switch (msg.getRoute()) {
            case "onAdd":  //加入房间
                ChatMessage chatMessage = new Gson().fromJson(msg.getBodyJson().toString(), ChatMessage.class);

                //隐身麦位不显示进房
                if (!FormatUtil.isEmpty(chatMessage.getSpeakerHide()) && "2".equals(chatMessage.getSpeakerHide())) {
                    break;
                }

                // Message types set in this handler: 4 for entries, 2 for public chat, 6 for
                // system lines and 3 for gifts.
                chatMessage.setMessageType(4);
                updateData(chatMessage);
                addUser(chatMessage);

                // Only entries that carry an enterId are added to the angel list.
                if (FormatUtil.isNotEmpty(chatMessage.getEnterId())) {
                    addAngelToList(chatMessage);
                }


                break;
            case "onLeave": //离开房间
                ActionLeave actionLeave = new Gson().fromJson(msg.getBodyJson().toString(), ActionLeave.class);
                // Leave broadcasts with no body or no uid are ignored.
                if (actionLeave != null && actionLeave.getUid() != null) {
                    removeUser(actionLeave.getUid());
                }
                break;
            case "onMessage"://公聊
                chatMessage = new Gson().fromJson(msg.getBodyJson().toString(), ChatMessage.class);
                if (FormatUtil.isNotEmpty(chatMessage.getType()) && "system".equals(chatMessage.getType())) {
                    chatMessage.setMessageType(6);
                } else {
                    chatMessage.setMessageType(2);
                }
                updateData(chatMessage);
                break;
            case "onUnspeaker"://下麦
                break;
            case "onWorld"://全服通知
                break;
            case "onPrivate"://用户私聊
                break;
            case "onGift"://送礼物
                chatMessage = new Gson().fromJson(msg.getBodyJson().toString(), ChatMessage.class);
                Log.d("XQRoomAngelActivity==", "onBroadCast: onGift" + chatMessage.toString());
                chatMessage.setMessageType(3);


                // Name and icon are looked up in this order: diamondGift, then bdGift, then the
                // first match in allGiftList. If nothing matches, the fields keep whatever the
                // broadcast held.
                if (diamondGift != null && chatMessage.getGiftId() == diamondGift.getId()) {
                    chatMessage.setGiftName(diamondGift.getName());
                    chatMessage.setGiftIcon(diamondGift.getImg());
                } else if (bdGift != null && chatMessage.getGiftId() == bdGift.getId()) {
                    chatMessage.setGiftName(bdGift.getName());
                    chatMessage.setGiftIcon(bdGift.getImg());
                } else if (allGiftList != null) {
                    for (Gift gift : allGiftList) {
                        if (gift.getId() == chatMessage.getGiftId()) {
                            chatMessage.setGiftName(gift.getName());
                            chatMessage.setGiftIcon(gift.getImg());
                            break;
                        }
                    }
                }
                // The same message feeds the chat list, updateSY and the gift list, in that order.
                updateData(chatMessage);
                updateSY(chatMessage);
                addGiftToList(chatMessage);
                break;
            case "onUnspeakerOne": //主播下麦
                ActionSpeakerOff actionSpeakerOffOne = new Gson().fromJson(msg.getBodyJson().toString(), ActionSpeakerOff.class);
                speakerOff(actionSpeakerOffOne);
                break;
            case "onSpeakerOne"://主播上麦
                ActionSpeakerOn actionSpeakerOnOne = new Gson().fromJson(msg.getBodyJson().toString(), ActionSpeakerOn.class);
                speakerOn(actionSpeakerOnOne);
                break;
            case "onForbid"://禁言
                Log.d("XQRoomAngelActivity==", "onBroadCast:onForbid== " + msg.getBodyJson());
                ActionForbid actionForbid = new Gson().fromJson(msg.getBodyJson().toString(), ActionForbid.class);
                // Only a forbid aimed at the current user acts. Nothing in this handler enables
                // the input again.
                if (actionForbid.getUid().equals(Preference.getString(this, "userId"))) {
                    isForbidSpeak = true;
                    input_message.setEnabled(false);
                    ToastUtil.show(this, "您在当前房间被禁言");
                }
                break;
            case "onKickRoom"://踢出房间
                ActionKick actionKick = new Gson().fromJson(msg.getBodyJson().toString(), ActionKick.class);
                // Kicks aimed at other users are ignored; the current user leaves this screen.
                if (actionKick.getUid().equals(Preference.getString(this, "userId"))) {
                    Toast.makeText(this, "您已被踢出房间", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            case "onApply"://申请好友
                final ActionApplyFriend applyFriend = new Gson().fromJson(msg.getBodyJson().toString(), ActionApplyFriend.class);
                parseApplyFriend(applyFriend);
                break;
            case "onGoldLevelUp":
                ActionUpdate actionUpdate = new Gson().fromJson(msg.getBodyJson().toString(), ActionUpdate.class);
                // Only matchmaker "3" reacts. The dialog is created once and reused, and its click
                // listener is replaced on every such broadcast.
                if (FormatUtil.isNotEmpty(actionUpdate.getMatchmaker()) && "3".equals(actionUpdate.getMatchmaker())) {
                    EventBus.getDefault().post(new CustomEvent(20023));

                    if (mCSDialog == null) {
                        mCSDialog = new CSDialog(this, R.style.UserPreferDialogStyle);
                    }
                    mCSDialog.setDataAndEvent(new CSDialog.OnClickEvent() {
                        @Override
                        public void onConfirm(int clickType) {


                        }
                    });
                    break;
                }
                break;
            case "onInviteGuest":
                // Invites received while not in the room are dropped without a dialog.
                if (!isInRoom) {
                    return;
                }
                final ActionInvite applyInvite = new Gson().fromJson(msg.getBodyJson().toString(), ActionInvite.class);
                StringBuilder inviteSB = new StringBuilder();
                if (applyInvite.getGender() == 2) {
                    inviteSB.append("红娘");
                } else {
                    inviteSB.append("月老");
                }
                inviteSB.append(applyInvite.getNickName());
                inviteSB.append("邀请您来上麦");
                if (Preference.getInt(this, "userGender") != 2) {
                    // Users whose gender is not 2 get three free turns. With speakerFree at 0, 1
                    // or 2 the free note shows, for example 3 - 2 = 1 > 0. From 3 on, the 15-heart
                    // cost note shows.
                    if (3 - Preference.getInt(this, "speakerFree") > 0) {
                        inviteSB.append("（本次免费）");
                    } else {
                        inviteSB.append("（上麦需要消耗15爱心）");
                    }
                }

                // The dialog and its message are built once and then reused, so inviteSB only sets
                // the text when the dialog is first created.
                if (inviteDialog == null) {
                    inviteDialog = new AlertDialog.Builder(this).setTitle("提示")
                            .setMessage(inviteSB.toString())
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    checkSpeakerStatus();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setCancelable(false)
                            .create();
                }

                // A repeated invite never opens a second dialog while one is already showing.
                if (!inviteDialog.isShowing()) {
                    inviteDialog.show();
                }
                break;
            case "onRoomDestroy"://房间销毁
                ActionRoomDestroy actionRoomDestroy = new Gson().fromJson(msg.getBodyJson().toString(), ActionRoomDestroy.class);
                // The score line and destroyDialog show only when the current user appears in
                // ranks, and destroyDialog must already exist at that point. Event 15006 is posted
                // either way.
                if (actionRoomDestroy.getRanks() != null && actionRoomDestroy.getRanks().size() > 0) {
                    for (int i = 0; i < actionRoomDestroy.getRanks().size(); i++) {
                        ActionRoomDestroy.Rank rank = actionRoomDestroy.getRanks().get(i);
                        if (Preference.getString(this, "userId").equals(rank.getUid())) {
                            tv_tag2.setText(String.format("恭喜你在本次七人天使场获得积分：%s分", rank.getScore()));
                            destroyDialog.show();
                            break;
                        }
                    }
                }

                EventBus.getDefault().post(new CustomEvent(15006));
                break;
            case "onSpeaker"://上麦
                actionSpeakerOnOne = new Gson().fromJson(msg.getBodyJson().toString(), ActionSpeakerOn.class);
                speakerOn(actionSpeakerOnOne);
                break;
            case "onSpeakerApply"://申请上麦
                final ActionApply applySpeaker = new Gson().fromJson(msg.getBodyJson().toString(), ActionApply.class);
                addApply(applySpeaker);
                break;
            case "onLook":
                break;
            case "onAuto":
                break;
            case "onRoomTopAvatar"://爱心值、天使值
                Log.d("XQRoomAngelActivity==", "onBroadCast: onRoomTopAvatar" + msg.getBodyJson().toString());
                ActionRoomTopAvatar roomTopAvatar = new Gson().fromJson(msg.getBodyJson().toString(), ActionRoomTopAvatar.class);

                if (roomTopAvatar.isRedPacketRain()) { //红包雨
                    if (redRainCount == 0) {
                        redRainCount++;
                    }
                }

                if (roomTopAvatar.getAngelInfos() != null) {
                    try {
                        // angelInfos maps each uid key to an object holding topUid, nickName,
                        // avatar, gender and totalAmount. Any error ends this block silently,
                        // keeps the entries already updated, and the later sections still run.
                        JSONObject jObj = new JSONObject(roomTopAvatar.getAngelInfos().toString());
                        Iterator<String> keys = jObj.keys();
                        while (keys.hasNext()) {
                            String topUid = keys.next();

                            if (FormatUtil.isNotEmpty(topUid) && jObj.optJSONObject(topUid) != null) {
                                JSONObject jObj2 = jObj.optJSONObject(topUid);


                                SpeakerHeartResponse heartResponse = new SpeakerHeartResponse();
                                heartResponse.setUid(topUid);
                                heartResponse.setTopUid(jObj2.optString("topUid"));
                                heartResponse.setNickName(jObj2.optString("nickName"));
                                heartResponse.setAvatar(jObj2.optString("avatar"));
                                heartResponse.setGender(jObj2.optInt("gender"));
                                heartResponse.setTotalAmount(jObj2.optInt("totalAmount"));

                                // Replaces the older entry for the same uid, so heartList keeps
                                // one entry per uid, with the newest at the end. The loop breaks
                                // right after the removal, so the index loop stays valid.
                                for (int i = 0; i < heartList.size(); i++) {
                                    SpeakerHeartResponse heartResponse1 = heartList.get(i);
                                    if (topUid.equals(heartResponse1.getUid())) {
                                        heartList.remove(heartResponse1);
                                        break;
                                    }
                                }

                                heartList.add(heartResponse);
                            }

                        }


                        // Starts at 1 to skip the owner seat. Seats 1 to 6 map to the six guest
                        // heart labels. Empty seats, and uids with no heart entry, keep their old
                        // text.
                        for (int i = 1; i < chatSpeakerList.size(); i++) {
                            ChatSpeaker chatSpeaker = chatSpeakerList.get(i);
                            if (FormatUtil.isNotEmpty(chatSpeaker.getUid())) {
                                for (int j = 0; j < heartList.size(); j++) {
                                    SpeakerHeartResponse heartResponse = heartList.get(j);

                                    if (FormatUtil.isNotEmpty(heartResponse.getUid()) && chatSpeaker.getUid().equals(heartResponse.getUid())) {
                                        switch (i) {
                                            case 1:
                                                anchor_name_guest1_heart.setText(String.format("%s", heartResponse.getTotalAmount()));
                                                break;
                                            case 2:
                                                anchor_name_guest2_heart.setText(String.format("%s", heartResponse.getTotalAmount()));
                                                break;
                                            case 3:
                                                anchor_name_guest3_heart.setText(String.format("%s", heartResponse.getTotalAmount()));
                                                break;
                                            case 4:
                                                anchor_name_guest4_heart.setText(String.format("%s", heartResponse.getTotalAmount()));
                                                break;
                                            case 5:
                                                anchor_name_guest5_heart.setText(String.format("%s", heartResponse.getTotalAmount()));
                                                break;
                                            case 6:
                                                anchor_name_guest6_heart.setText(String.format("%s", heartResponse.getTotalAmount()));
                                                break;
                                        }
                                        break;
                                    }
                                }
                            }


                        }

                    } catch (Exception e) {
                    }


                }

                // A null list leaves the ranking as it is; an empty list clears it.
                if (roomTopAvatar.getAngelSends() != null) {


                    rankList.clear();
                    YDYAngelRankAdapter.notifyDataSetChanged();
                    if (roomTopAvatar.getAngelSends().size() > 0) {
                        rankList.addAll(roomTopAvatar.getAngelSends());
                        YDYAngelRankAdapter.notifyDataSetChanged();
                    }
                }

                // The set button shows only for the owner while the status is "2". An empty status
                // leaves the current visibility unchanged.
                if (FormatUtil.isNotEmpty(roomTopAvatar.getAngelStauts())) {
                    if (isOwner && "2".equals(roomTopAvatar.getAngelStauts())) {
                        btn_angel_set.setVisibility(View.VISIBLE);
                    } else {
                        btn_angel_set.setVisibility(View.GONE);

                    }

                }

                // "owner" maps to seat 0 and "speakerN" to seat N + 1, so chatSpeakerList needs at
                // least seven entries for "speaker5".
                if (FormatUtil.isNotEmpty(roomTopAvatar.getType())) {
                    switch (roomTopAvatar.getType()) {
                        case "owner":  //房主上麦
                            updateSpeakerRanks(chatSpeakerList.get(0).getStreamId(), 0, false);
                            break;
                        case "speaker0"://1嘉宾上麦
                            updateSpeakerRanks(chatSpeakerList.get(1).getStreamId(), 1, false);
                            break;

                        case "speaker1"://2嘉宾上麦
                            updateSpeakerRanks(chatSpeakerList.get(2).getStreamId(), 2, false);
                            break;
                        case "speaker2"://3嘉宾上麦
                            updateSpeakerRanks(chatSpeakerList.get(3).getStreamId(), 3, false);
                            break;
                        case "speaker3"://4嘉宾上麦
                            updateSpeakerRanks(chatSpeakerList.get(4).getStreamId(), 4, false);
                            break;
                        case "speaker4"://5嘉宾上麦
                            updateSpeakerRanks(chatSpeakerList.get(5).getStreamId(), 5, false);
                            break;

                        case "speaker5"://6嘉宾上麦
                            updateSpeakerRanks(chatSpeakerList.get(6).getStreamId(), 6, false);
                            break;

                    }
                }

                break;

            case "onLoverDay":

                LoveDayResponse loveDayResponse = new Gson().fromJson(msg.getBodyJson().toString(), LoveDayResponse.class);
                addQrList(loveDayResponse);
                break;
            case "onLoveApply"://客户端收到申请绑定消息 show dialog


                ActionQLBindMsg actionQLBindMsg = new Gson().fromJson(msg.getBodyJson().toString(), ActionQLBindMsg.class);
                tv_ql_title.setText(actionQLBindMsg.getNickName());
                tv_ql_title_sub.setText(String.format("ID:%s", actionQLBindMsg.getUid()));
                // Kept in a field so it outlives this broadcast.
                sendUid = actionQLBindMsg.getUid();

                String avatar = actionQLBindMsg.getAvatar();
                if (FormatUtil.isNotEmpty(avatar)) {
                    // A value that starts with "http" is used as a full address; anything else is
                    // appended to the avatar base path. With no avatar, gender 2 gets default_girl
                    // and any other value gets default_boy.
                    if (avatar.startsWith("http")) {
                        ImageUtil.showImg(this, avatar, iv_ql_icon, true);
                    } else {
                        ImageUtil.showImg(this, "https://cdn.example/user/avatar/v1/" + avatar, iv_ql_icon, true);
                    }
                } else {
                    if (actionQLBindMsg.getGender() == 2) {
                        ImageUtil.showImg(this, R.drawable.default_girl, iv_ql_icon, true);
                    } else {
                        ImageUtil.showImg(this, R.drawable.default_boy, iv_ql_icon, true);
                    }
                }

                // The dialog views are filled even when qlBindDialog is null; in that case nothing
                // is shown.
                if (qlBindDialog != null) {
                    qlBindDialog.show();
                }

                break;
            case "onLoveBind"://绑定情侣成功


                // Kept in a field. A system line (type 6) announces the couple, and a type 3 entry
                // built from the same names and avatars goes to the love list.
                onBind = new Gson().fromJson(msg.getBodyJson().toString(), ActionOnBind.class);
                ChatMessage chatMessageBindMsg = new ChatMessage();
                chatMessageBindMsg.setMessageType(6);
                chatMessageBindMsg.setContent(String.format("恭喜%s和%s成为平台认证情侣", onBind.getSendNickName(), onBind.getReceiveNickName()));
                updateData(chatMessageBindMsg);
                showBindAnim();

                LoveDayResponse loveDayBindResponse = new LoveDayResponse();

                loveDayBindResponse.setAvatar(onBind.getSendAvatar());
                loveDayBindResponse.setReceiverAvatar(onBind.getReceiveAvatar());
                loveDayBindResponse.setGender(onBind.getSendGender());
                loveDayBindResponse.setReceiverGender(onBind.getReceiveGender());
                loveDayBindResponse.setNickName(onBind.getSendNickName());
                loveDayBindResponse.setReceiverName(onBind.getReceiveNickName());
                loveDayBindResponse.setType(3);
                addQrList(loveDayBindResponse);

                break;
            case "onAngelBind"://天使、用户 绑定成功

                onAngelBind = new Gson().fromJson(msg.getBodyJson().toString(), ActionOnAngelBind.class);

                // An empty status can never equal "2", so this hides the owner's button only when
                // the status is empty.
                if (FormatUtil.isEmpty(onAngelBind.getAngelStatus()) && !"2".equals(onAngelBind.getAngelStatus())) {
                    if (isOwner) {
                        btn_angel_set.setVisibility(View.GONE);
                    }

                }

                // Avatars follow the same rule as the bind request: a full address if it starts
                // with "http", otherwise appended to the base path, and a default by gender when
                // empty.
                if (FormatUtil.isNotEmpty(onAngelBind.getTopAvatar())) {
                    if (onAngelBind.getTopAvatar().startsWith("http")) {
                        ImageUtil.showImg(this, onAngelBind.getTopAvatar(), iv_angel1, true);
                    } else {
                        ImageUtil.showImg(this, "https://cdn.example/user/avatar/v1/" + onAngelBind.getTopAvatar(), iv_angel1, true);
                    }
                } else {
                    if (onAngelBind.getTopGender() == 2) {
                        ImageUtil.showImg(this, R.drawable.default_girl, iv_angel1, true);
                    } else {
                        ImageUtil.showImg(this, R.drawable.default_boy, iv_angel1, true);
                    }
                }

                if (FormatUtil.isNotEmpty(onAngelBind.getAngelAvatar())) {
                    if (onAngelBind.getAngelAvatar().startsWith("http")) {
                        ImageUtil.showImg(this, onAngelBind.getAngelAvatar(), iv_angel2, true);
                    } else {
                        ImageUtil.showImg(this, "https://cdn.example/user/avatar/v1/" + onAngelBind.getAngelAvatar(), iv_angel2, true);
                    }
                } else {
                    if (onAngelBind.getAngelGender() == 2) {
                        ImageUtil.showImg(this, R.drawable.default_girl, iv_angel2, true);
                    } else {
                        ImageUtil.showImg(this, R.drawable.default_boy, iv_angel2, true);
                    }
                }

                // Both names are shortened with FormatUtil.subString and a limit of 3.
                tv_angel1.setText(FormatUtil.subString(onAngelBind.getTopNickName(), 3));
                tv_angel2.setText(FormatUtil.subString(onAngelBind.getAngelNickName(), 3));


                showAngelAnim();

                break;
            case "onCollectCard"://送礼物成功获取卡牌
                CardCollectResponse cardCollectResponse = new Gson().fromJson(msg.getBodyJson().toString(), CardCollectResponse.class);
                showCardCollect(cardCollectResponse.getCardId());
                break;
            case "onSpeakerMute"://嘉宾麦克风静音状态
                ActionMute actionMute = new Gson().fromJson(msg.getBodyJson().toString(), ActionMute.class);
                // The broadcast counts guests from 0, so the seat is index + 1. An index outside 0
                // to 5 changes no icon, and an index past the list size throws here.
                String muteUid = chatSpeakerList.get(actionMute.getIndex() + 1).getUid();
                switch (actionMute.getIndex()) {
                    case 0:
                        anchor_mic_guest1.setImageResource(actionMute.isMute() ? R.drawable.mic_mute_new : R.drawable.mic_new);
                        break;
                    case 1:
                        anchor_mic_guest2.setImageResource(actionMute.isMute() ? R.drawable.mic_mute_new : R.drawable.mic_new);
                        break;
                    case 2:
                        anchor_mic_guest3.setImageResource(actionMute.isMute() ? R.drawable.mic_mute_new : R.drawable.mic_new);
                        break;
                    case 3:
                        anchor_mic_guest4.setImageResource(actionMute.isMute() ? R.drawable.mic_mute_new : R.drawable.mic_new);
                        break;
                    case 4:
                        anchor_mic_guest5.setImageResource(actionMute.isMute() ? R.drawable.mic_mute_new : R.drawable.mic_new);
                        break;
                    case 5:
                        anchor_mic_guest6.setImageResource(actionMute.isMute() ? R.drawable.mic_mute_new : R.drawable.mic_new);
                        break;
                }
                //自己被静音时同步本地麦克风
                if (FormatUtil.isNotEmpty(muteUid) && muteUid.equals(Preference.getString(this, "userId"))) {
                    // Receives the inverse of the mute flag, so unmuting turns the local
                    // microphone back on.
                    zegoLiveRoom.enableMic(!actionMute.isMute());
                }
                break;

        }

    }


    /**
     * Takes the next queued gift off the head of the queue and shows it, after hiding the three
     * fixed gift views. Once the queue is empty, the display chain stops and any pending red rain
     * starts, with redHandler fired 18500 ms later. If sendGiftList is null, no red rain starts.
     */
    private void checkSendGiftList() {
        animation_image3.setVisibility(View.GONE);
        animation6.setVisibility(View.GONE);
        animation100.setVisibility(View.GONE);
        if (sendGiftList != null && sendGiftList.size() > 0) {
            cardMsg = sendGiftList.get(0);
            showGift(sendGiftList.get(0));
            // The head is removed only after showGift has copied what it needs, so cardMsg still
            // points at the gift being shown.
            sendGiftList.remove(0);
        } else {
            cardMsg = null;
            sendGiftShowed = false;
            if (sendGiftList != null && sendGiftList.size() == 0) {
                if (redRainCount > 0) {
                    redPacketView.setVisibility(View.GONE);
                    redPacketView.startRedRain();
                    if (redHandler != null) {
                        redHandler.sendEmptyMessageDelayed(0, 18500);
                    }
                }
            }
        }
    }


    /**
     * Only the first gift added to an empty queue kicks the handler, and only when no gift is
     * showing. Later gifts just wait to be picked up by checkSendGiftList.
     */
    private void addGiftToList(ChatMessage msg) {
        if (sendGiftList.size() > 0) {
            sendGiftList.add(msg);
        } else {
            sendGiftList.add(msg);
            if (!sendGiftShowed) {
                if (giftHandler != null) {
                    giftHandler.sendEmptyMessage(0);
                }
            }
        }
    }


    /**
     * Looks up the animation URL for the message's gift id in the JSON array cached under
     * "key_anim_content". The first entry with a matching id wins; an entry without an id counts
     * as id 0. No match, no cache or a parse failure all give null.
     */
    private String getAnimation(ChatMessage msg) {
        String msgContent = Preference.getString(XQRoomAngelActivity.this, "key_anim_content");
        if (FormatUtil.isNotEmpty(msgContent)) {
            try {
                JSONArray jsonArray = new JSONArray(msgContent);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    int id = object.optInt("id");
                    if (id == msg.getGiftId()) {
                        return object.optString("url");
                    }
                }
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Sends the red-packet click counts to the hall. If the view has no counts, nothing is sent.
     * Exceptions are swallowed, so a failed send is silent.
     */
    private void redRain() {
        try {
            JSONObject j = redPacketView.getRedClickCount();
            if (j == null) {
                return;
            }
            XQApplication.getClient(this).request("hall.hallHandler.redPacketRain",
                    j.toString(), new OnDataHandler() {
                        @Override
                        public void onData(PomeloMessage.Message data) {
                            Log.d("XQRoomAngelActivity==", "onData:loverMatch== " + data.getBodyJson());
                            BaseResponse baseResponse = new Gson().fromJson(data.getBodyJson().toString(), BaseResponse.class);
                            // Success here means error == 0. The raw message is forwarded with
                            // event 50007, and any other error code becomes a 15002 event.
                            if (baseResponse.getError() == 0) {
                                EventBus.getDefault().post(new CustomEvent(50007, data));
                            } else {
                                EventBus.getDefault().post(new CustomEvent(15002,
                                        ParseErrorUtil.parseError(baseResponse.getError())));
                            }
                        }
                    });
        } catch (Exception e) {

        }
    }

    /**
     * Same lookup as getAnimation, but returns the entry's "music" field.
     */
    private String getMusic(ChatMessage msg) {
        String msgContent = Preference.getString(XQRoomAngelActivity.this, "key_anim_content");
        if (FormatUtil.isNotEmpty(msgContent)) {
            try {
                JSONArray jsonArray = new JSONArray(msgContent);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    int id = object.optInt("id");
                    if (id == msg.getGiftId()) {
                        return object.optString("music");
                    }
                }
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Stops and releases any earlier player first, so only one gift sound plays at a time. An
     * empty url therefore just silences the current sound.
     */
    private void playSound(String url) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if(FormatUtil.isEmpty(url)){
                return;
            }
            mediaPlayer = new MediaPlayer();
            // A relative file name is joined onto the gift-music base path, e.g. "a.mp3" becomes
            // ".../music/gift/a.mp3".
            url = String.format("%s%s", "https://cdn.example/music/gift/", url);
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            //设置监听回调
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                    Log.d("XQRoomAngelActivity==", "playSound: " + mediaPlayer.getDuration());
                }
            });
            // The player releases itself when done and clears the field, so the next playSound
            // does not stop a released player.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            });
        } catch (Exception e) {

        }
    }


    /**
     * Shows one gift. Every failure path sends giftHandler a message so the queue keeps moving; a
     * gift that never signals back would stall every gift behind it.
     */
    private void showGift(ChatMessage msg) {
        if (parser == null) {
            parser = new SVGAParser(this);
        }
        // Set before the animation loads asynchronously, so a gift added meanwhile is queued
        // instead of starting a second chain.
        sendGiftShowed = true;
        String src = getAnimation(msg);
        String music = getMusic(msg);

        if (FormatUtil.isNotEmpty(src)) {

            try {
                parser.decodeFromURL(new URL(src), new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(SVGAVideoEntity videoItem) {
                        imageView_svga.setVisibility(View.VISIBLE);
                        SVGADrawable drawable = new SVGADrawable(videoItem);
                        imageView_svga.setImageDrawable(drawable);
                        imageView_svga.startAnimation();
                        // Sound plays only while XQApplication.ACTIVE_COUNT is positive; the
                        // animation plays either way.
                        if (XQApplication.ACTIVE_COUNT > 0) {
                            playSound(music);
                        }
                    }

                    @Override
                    public void onError() {
                        imageView_svga.setVisibility(View.GONE);
                        if (giftHandler != null) {
                            giftHandler.sendEmptyMessage(0);
                        }
                    }
                });
            } catch (Exception e) {
                imageView_svga.setVisibility(View.GONE);
                if (giftHandler != null) {
                    giftHandler.sendEmptyMessage(0);
                }
            }
        } else {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) animation_image3.getLayoutParams();
            animation_image3.setLayoutParams(layoutParams);
            switch (msg.getGiftId()) {
                case 6:
                    //气球
                    if (giftHandler != null) {
                        // The next gift is scheduled after the delay that the balloon view returns
                        // for this run.
                        giftHandler.sendEmptyMessageDelayed(0, animation6.updateView(50));
                    }
                    break;

                case 14:
                case 15:
                case 16:
                case 17:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                    parser.decodeFromAssets("", new SVGAParser.ParseCompletion() {
                        @Override
                        public void onComplete(SVGAVideoEntity videoItem) {
                            imageView_svga.setVisibility(View.VISIBLE);
                            SVGADrawable drawable = new SVGADrawable(videoItem);
                            imageView_svga.setImageDrawable(drawable);
                            imageView_svga.startAnimation();
                        }

                        @Override
                        public void onError() {
                            imageView_svga.setVisibility(View.GONE);
                            if (giftHandler != null) {
                                giftHandler.sendEmptyMessage(0);
                            }
                        }
                    });

                    break;

                // The diamond view works out its own run time from the message, and the queue
                // advances after that delay.
                case 100:
                    int delay = animation100.updateView(msg);
                    if (giftHandler != null) {
                        giftHandler.sendEmptyMessageDelayed(0, delay);
                    }
                    break;
                // Gift ids with no remote animation and no local case advance the queue at once.
                default:
                    if (giftHandler != null) {
                        giftHandler.sendEmptyMessage(0);
                    }
                    break;

            }

        }

    }


    /**
     * Owner-only running income estimate. Half the cost is counted when the gift goes to this
     * room's rid, and 40% when it goes to a user in onlineList. For example, a cost of "100" adds
     * 50 or 40. Gifts to anyone else add nothing. A non-numeric cost makes parseLong throw.
     */
    private void updateSY(ChatMessage msg) {
        if (isOwner) {
            if (rid.equals(msg.getReceiverId())) {
                ownerSy += (0.5 * Long.parseLong(msg.getCostAmount()));
            } else {
                for (ChatMessage message1 : onlineList) {
                    if (message1.getUid().equals(msg.getReceiverId())) {
                        ownerSy += (0.4 * Long.parseLong(msg.getCostAmount()));
                        break;
                    }
                }
            }
            Log.d("XQRoomAngelActivity==", "updateSY: " + ownerSy);
        }
    }

    /**
     * Marks a timestamp on a type-2 message whenever more than 3 minutes (180000 ms) have passed
     * since the last marked one. The scan starts from 0, so the first type-2 message is always
     * marked. Flags are set, never cleared, so rescanning the whole list on each add is
     * idempotent.
     */
    private void updateData(ChatMessage msg) {

        mList.add(msg);

        long l = 0;

        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getMessageType() == 2) {
                if (mList.get(i).getTime() - l > 60000 * 3) {
                    mList.get(i).setTimeShow(true);
                    l = mList.get(i).getTime();
                }
            }
        }

        adapter.notifyDataSetChanged();
        recyclerView.smoothScrollToPosition(mList.size());
    }

    /**
     * Names that do not start with "http" are treated as relative to the avatar base path. A null
     * name leaves the view unchanged.
     */
    private void setImage(ImageView imageView, String headImg) {
        if (headImg != null) {
            if (headImg.startsWith("http")) {
                ImageUtil.showImg(this, headImg, imageView, true);
            } else {
                ImageUtil.showImg(this, "https://cdn.example/user/avatar/v1/" + headImg, imageView, true);
            }
        }
    }

    /**
     * Same as setImage but passes false as the last flag to ImageUtil.showImg.
     */
    private void setImageRect(ImageView imageView, String headImg) {
        if (headImg != null) {
            if (headImg.startsWith("http")) {
                ImageUtil.showImg(this, headImg, imageView, false);
            } else {
                ImageUtil.showImg(this, "https://cdn.example/user/avatar/v1/" + headImg, imageView, false);
            }
        }
    }

    private void setContent(TextView contentView, String content) {
        contentView.setText(content);
    }


    /**
     * Owner-only. Ignores the owner's own uid and adds each uid at most once, but the count is
     * refreshed either way.
     */
    private void addUser(ChatMessage chatMessage) {
        if (isOwner) {
            if (!chatMessage.getUid().equals(Preference.getString(this, "userId"))) {
                boolean isExit = false;
                for (ChatMessage message : onlineList) {
                    if (message.getUid().equals(chatMessage.getUid())) {
                        isExit = true;
                        break;
                    }
                }
                if (!isExit) {
                    onlineList.add(chatMessage);
                }
                if (allAdapter != null) {
                    allAdapter.notifyDataSetChanged();
                }
            }
            updateOnlineCount();
        }
    }


    /**
     * An application counts only for users already in onlineList. Any earlier application from the
     * same uid is dropped, so the newest one is appended last.
     */
    private void addApply(ActionApply actionApply) {
        if (isOwner) {
            boolean isExit = false;
            for (int i = 0; i < onlineList.size(); i++) {
                if (onlineList.get(i).getUid().equals(actionApply.getUid())) {
                    ChatMessage message = onlineList.get(i);
                    message.setSpeakerApply(actionApply.isSpeakerApply());
                    onlineList.set(i, message);
                    part1Adapter.notifyDataSetChanged();
                    isExit = true;
                    break;
                }
            }
            if (isExit) {
                for (int i = 0; i < applyUserList.size(); i++) {
                    ActionApply apply = applyUserList.get(i);
                    if (apply.getUid().equals(actionApply.getUid())) {
                        applyUserList.remove(apply);
                    }
                }
                applyUserList.add(actionApply);
            }
            updateOnlineCount();
        }
    }


    /**
     * List bookkeeping is owner-only, but every client stops the leaving user's stream. Removing
     * inside the for-each loops is followed by break, so the iterator is not advanced after the
     * change.
     */
    private void removeUser(String uid) {
        if (isOwner) {
            for (ActionApply actionApply : applyUserList){
                if(actionApply.getUid().equals(uid)){
                    applyUserList.remove(actionApply);
                    break;
                }
            }

            for (ChatMessage message : onlineList) {
                if (message.getUid().equals(uid)) {
                    onlineList.remove(message);
                    break;
                }
            }
            if (allAdapter != null) {
                allAdapter.notifyDataSetChanged();
            }
            updateOnlineCount();
        }
        for (int i = 0; i < chatSpeakerList.size(); i++) {
            String streamId = chatSpeakerList.get(i).getStreamId();
            // A speaker stream id is the user id followed by "xq". Slots 1 to 6 map to the six
            // guest invite views; a match at index 0 stops the stream but resets no slot.
            if (FormatUtil.isNotEmpty(streamId) && (uid + "xq").equals(streamId)) {
                zegoLiveRoom.stopPlayingStream(streamId);
                switch (i) {
                    case 1:
                        anchor_view_guest1_invite.setVisibility(View.VISIBLE);
                        ChatSpeaker chatSpeaker = chatSpeakerList.get(i);
                        chatSpeaker.resetSpeaker();
                        chatSpeakerList.set(i, chatSpeaker);
                        resetSpeakerRank1();
                        break;
                    case 2:
                        anchor_view_guest2_invite.setVisibility(View.VISIBLE);
                        ChatSpeaker chatSpeaker2 = chatSpeakerList.get(i);
                        chatSpeaker2.resetSpeaker();
                        chatSpeakerList.set(i, chatSpeaker2);
                        resetSpeakerRank2();
                        break;
                    case 3:
                        anchor_view_guest3_invite.setVisibility(View.VISIBLE);
                        ChatSpeaker chatSpeaker3 = chatSpeakerList.get(i);
                        chatSpeaker3.resetSpeaker();
                        chatSpeakerList.set(i, chatSpeaker3);
                        resetSpeakerRank3();
                        break;
                    case 4:
                        anchor_view_guest4_invite.setVisibility(View.VISIBLE);
                        ChatSpeaker chatSpeaker4 = chatSpeakerList.get(i);
                        chatSpeaker4.resetSpeaker();
                        chatSpeakerList.set(i, chatSpeaker4);
                        resetSpeakerRank4();
                        break;
                    case 5:
                        anchor_view_guest5_invite.setVisibility(View.VISIBLE);
                        ChatSpeaker chatSpeaker5 = chatSpeakerList.get(i);
                        chatSpeaker5.resetSpeaker();
                        chatSpeakerList.set(i, chatSpeaker5);
                        resetSpeakerRank5();
                        break;
                    case 6:
                        anchor_view_guest6_invite.setVisibility(View.VISIBLE);
                        ChatSpeaker chatSpeaker6 = chatSpeakerList.get(i);
                        chatSpeaker6.resetSpeaker();
                        chatSpeakerList.set(i, chatSpeaker6);
                        resetSpeakerRank6();
                        break;
                }
                break;
            }
        }
        if (isOwner) {
            if (layout_online.getVisibility() == View.VISIBLE) {
                updateInviteData();
            }
        }


    }

    /**
     * Shows applications and online users, e.g. 2 and 15 give "2申请/15在线".
     */
    private void updateOnlineCount() {
        int gCount = applyUserList.size();
        int onlineCount = onlineList.size();
        anchor_guest2_online.setText(gCount + "申请/" + onlineCount + "在线");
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
            // Income is reported only above 300. The (long) cast binds before the division, so
            // 459.9 becomes 459 and then 45. The first value is the time elapsed since kbTime, in
            // milliseconds.
            if (ownerSy > 300) {
                EventBus.getDefault().post(new CustomEvent(40011, System.currentTimeMillis() - kbTime, (long) ownerSy / 10));
            }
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


        userPresenter.detachView();
        recommendHandler.removeCallbacksAndMessages(null);
        if (angelHandler != null) {
            angelHandler.removeCallbacksAndMessages(null);
        }
        // Handlers are nulled after clearing so the null checks elsewhere skip work once the room
        // is torn down.
        angelHandler = null;
        dialogHandler.removeCallbacksAndMessages(null);
        if (giftHandler != null) {
            giftHandler.removeCallbacksAndMessages(null);
        }
        giftHandler = null;
        // Posted before unregistering, so other subscribers still receive it.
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
        redPacketView.clearAnimator();
        if (cardDismissHandler != null) {
            cardDismissHandler.removeCallbacksAndMessages(null);
        }
        if (qrHandler != null) {
            qrHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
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

    /**
     * Records the login start time and, for non-owners, schedules message 0 on bdHandler 60 s
     * later (1000 * 60 = 60000 ms). Owners get no such message.
     */
    private void loginRoom() {
        kbTime = System.currentTimeMillis();
        if (!isOwner) {
            bdHandler.sendEmptyMessageDelayed(0, 1000 * 60);
        }
        // The SDK room id is "prodXq" followed by rid. For example, rid "88" gives "prodXq88". The
        // callback handles both success (errorCode 0) and failure, and failure is only logged.
        zegoLiveRoom.loginRoom("prodXq" + rid, 1, new IZegoLoginCompletionCallback() {
            @Override
            public void onLoginCompletion(int errorCode, ZegoStreamInfo[] zegoStreamInfos) {
                if (errorCode == 0) {
                    // isInRoom becomes true only on a successful login.
                    isInRoom = true;
                    Log.d("XQRoomAngelActivity==", "onLoginCompletion:登录房间成功 roomId == " + rid + " and length==" + zegoStreamInfos.length);
                    // The replay below runs only when enterRoom and its owner info are both
                    // present. If either is missing, login still sets isInRoom but shows no chat
                    // history and no streams.
                    if (enterRoom != null && enterRoom.getOwnerInfo() != null) {
                        // Stored records are re-tagged as type 2 and passed to updateData in list
                        // order, before the type 1 message that follows them.
                        if (enterRoom.getRecords() != null && enterRoom.getRecords().size() > 0) {
                            for (ChatMessage chatMessage : enterRoom.getRecords()) {
                                chatMessage.setMessageType(2);
                                updateData(chatMessage);
                            }
                        }
                        // This type 1 message always goes after the replayed records, even when
                        // there are none.
                        ChatMessage clearMessage = new ChatMessage();
                        clearMessage.setMessageType(1);
                        updateData(clearMessage);
                        // The user's own type 7 entry message is posted unless the stored
                        // "userHide" value is 2.
                        if (Preference.getInt(XQRoomAngelActivity.this, "userHide") != 2) {
                            ChatMessage nm = new ChatMessage();
                            nm.setMessageType(7);
                            nm.setUid(Preference.getString(XQRoomAngelActivity.this, "userId"));
                            nm.setNickName(Preference.getString(XQRoomAngelActivity.this, "userName"));
                            nm.setAvatar(Preference.getString(XQRoomAngelActivity.this, "avatar"));
                            nm.setGender(Preference.getInt(XQRoomAngelActivity.this, "userGender"));
                            nm.setAngelLevel(Preference.getString(XQRoomAngelActivity.this, "key_angel_level"));
                            nm.setLoverName(Preference.getString(XQRoomAngelActivity.this, "key_lover_name"));
                            nm.setGuardName(Preference.getString(XQRoomAngelActivity.this, "key_guard_name"));
                            nm.setVipType(Preference.getString(XQRoomAngelActivity.this, "key_vip_tag"));
                            nm.setHeadType(Preference.getString(XQRoomAngelActivity.this, "key_head_tag"));
                            nm.setBlessLevel(Preference.getString(XQRoomAngelActivity.this, "key_bless_tag"));
                            // If no enter effect is stored, enterId stays unset and the user is
                            // not added to the angel list below.
                            ConfigResponse.EffectShop effectShop = DataUtil.getEnterData(XQRoomAngelActivity.this);
                            if (effectShop != null) {
                                nm.setEnterId(effectShop.getEffectId());
                            }
                            updateData(nm);
                            if (FormatUtil.isNotEmpty(nm.getEnterId())) {
                                addAngelToList(nm);
                            }
                        }
                        // List position picks the seat: index 0 is anchor_view and indexes 1 to 6
                        // are guest seats 1 to 6. Any index above 6 falls through the switch with
                        // no effect. A speaker with an empty stream id leaves its seat untouched,
                        // so that seat's invite icon stays as it was.
                        for (int i = 0; i < chatSpeakerList.size(); i++) {
                            String streamId = chatSpeakerList.get(i).getStreamId();
                            Log.d("XQRoomAngelActivity==", "onLoginCompletion: streamId==" + streamId);
                            if (FormatUtil.isNotEmpty(streamId)) {
                                switch (i) {
                                    case 0:
                                        // replace drops every "xq" in the stream id, not only a
                                        // prefix. For example, "xq123" becomes "123", which
                                        // matches userId "123", so this device previews and
                                        // publishes its own camera instead of playing the stream.
                                        if (!Preference.getString(XQRoomAngelActivity.this, "userId").equals(streamId.replace("xq", ""))) {
                                            zegoLiveRoom.startPlayingStream(streamId, anchor_view);
                                            zegoLiveRoom.setViewMode(1, streamId);
                                        } else {
                                            zegoLiveRoom.setPreviewView(anchor_view);
                                            zegoLiveRoom.setPreviewViewMode(1);
                                            zegoLiveRoom.startPreview();
                                            zegoLiveRoom.startPublishing(streamId, rid, 0);
                                        }
                                        break;
                                    case 1:
                                        anchor_view_guest1_invite.setVisibility(View.GONE);
                                        if (!Preference.getString(XQRoomAngelActivity.this, "userId").equals(streamId.replace("xq", ""))) {
                                            zegoLiveRoom.startPlayingStream(streamId, anchor_view_guest1);
                                            zegoLiveRoom.setViewMode(1, streamId);
                                        } else {
                                            zegoLiveRoom.setPreviewView(anchor_view_guest1);
                                            zegoLiveRoom.setPreviewViewMode(1);
                                            zegoLiveRoom.startPreview();
                                            zegoLiveRoom.startPublishing(streamId, rid, 0);
                                        }
                                        // This only switches the icon to muted; an unmuted speaker
                                        // keeps whatever image the seat already has.
                                        if (chatSpeakerList.get(i).isSpeakerMute()) {
                                            anchor_mic_guest1.setImageResource(R.drawable.mic_mute_new);
                                        }
                                        // Only the seat holding this user shows its mic button and
                                        // drives the local mic. enableMic gets the inverse of the
                                        // mute flag, so a muted speaker starts with the mic off.
                                        if (Preference.getString(XQRoomAngelActivity.this, "userId").equals(streamId.replace("xq", ""))) {
                                            anchor_mic_guest1.setVisibility(View.VISIBLE);
                                            zegoLiveRoom.enableMic(!chatSpeakerList.get(i).isSpeakerMute());
                                        }
                                        break;
                                    case 2:
                                        anchor_view_guest2_invite.setVisibility(View.GONE);
                                        if (!Preference.getString(XQRoomAngelActivity.this, "userId").equals(streamId.replace("xq", ""))) {
                                            zegoLiveRoom.startPlayingStream(streamId, anchor_view_guest2);
                                            zegoLiveRoom.setViewMode(1, streamId);
                                        } else {
                                            zegoLiveRoom.setPreviewView(anchor_view_guest2);
                                            zegoLiveRoom.setPreviewViewMode(1);
                                            zegoLiveRoom.startPreview();
                                            zegoLiveRoom.startPublishing(streamId, rid, 0);
                                        }
                                        if (chatSpeakerList.get(i).isSpeakerMute()) {
                                            anchor_mic_guest2.setImageResource(R.drawable.mic_mute_new);
                                        }
                                        if (Preference.getString(XQRoomAngelActivity.this, "userId").equals(streamId.replace("xq", ""))) {
                                            anchor_mic_guest2.setVisibility(View.VISIBLE);
                                            zegoLiveRoom.enableMic(!chatSpeakerList.get(i).isSpeakerMute());
                                        }
                                        break;
                                    case 3:
                                        anchor_view_guest3_invite.setVisibility(View.GONE);
                                        if (!Preference.getString(XQRoomAngelActivity.this, "userId").equals(streamId.replace("xq", ""))) {
                                            zegoLiveRoom.startPlayingStream(streamId, anchor_view_guest3);
                                            zegoLiveRoom.setViewMode(1, streamId);
                                        } else {
                                            zegoLiveRoom.setPreviewView(anchor_view_guest3);
                                            zegoLiveRoom.setPreviewViewMode(1);
                                            zegoLiveRoom.startPreview();
                                            zegoLiveRoom.startPublishing(streamId, rid, 0);
                                        }
                                        if (chatSpeakerList.get(i).isSpeakerMute()) {
                                            anchor_mic_guest3.setImageResource(R.drawable.mic_mute_new);
                                        }
                                        if (Preference.getString(XQRoomAngelActivity.this, "userId").equals(streamId.replace("xq", ""))) {
                                            anchor_mic_guest3.setVisibility(View.VISIBLE);
                                            zegoLiveRoom.enableMic(!chatSpeakerList.get(i).isSpeakerMute());
                                        }
                                        break;
                                    case 4:
                                        anchor_view_guest4_invite.setVisibility(View.GONE);
                                        if (!Preference.getString(XQRoomAngelActivity.this, "userId").equals(streamId.replace("xq", ""))) {
                                            zegoLiveRoom.startPlayingStream(streamId, anchor_view_guest4);
                                            zegoLiveRoom.setViewMode(1, streamId);
                                        } else {
                                            zegoLiveRoom.setPreviewView(anchor_view_guest4);
                                            zegoLiveRoom.setPreviewViewMode(1);
                                            zegoLiveRoom.startPreview();
                                            zegoLiveRoom.startPublishing(streamId, rid, 0);
                                        }
                                        if (chatSpeakerList.get(i).isSpeakerMute()) {
                                            anchor_mic_guest4.setImageResource(R.drawable.mic_mute_new);
                                        }
                                        if (Preference.getString(XQRoomAngelActivity.this, "userId").equals(streamId.replace("xq", ""))) {
                                            anchor_mic_guest4.setVisibility(View.VISIBLE);
                                            zegoLiveRoom.enableMic(!chatSpeakerList.get(i).isSpeakerMute());
                                        }
                                        break;
                                    case 5:
                                        anchor_view_guest5_invite.setVisibility(View.GONE);
                                        if (!Preference.getString(XQRoomAngelActivity.this, "userId").equals(streamId.replace("xq", ""))) {
                                            zegoLiveRoom.startPlayingStream(streamId, anchor_view_guest5);
                                            zegoLiveRoom.setViewMode(1, streamId);
                                        } else {
                                            zegoLiveRoom.setPreviewView(anchor_view_guest5);
                                            zegoLiveRoom.setPreviewViewMode(1);
                                            zegoLiveRoom.startPreview();
                                            zegoLiveRoom.startPublishing(streamId, rid, 0);
                                        }
                                        if (chatSpeakerList.get(i).isSpeakerMute()) {
                                            anchor_mic_guest5.setImageResource(R.drawable.mic_mute_new);
                                        }
                                        if (Preference.getString(XQRoomAngelActivity.this, "userId").equals(streamId.replace("xq", ""))) {
                                            anchor_mic_guest5.setVisibility(View.VISIBLE);
                                            zegoLiveRoom.enableMic(!chatSpeakerList.get(i).isSpeakerMute());
                                        }
                                        break;
                                    case 6:
                                        anchor_view_guest6_invite.setVisibility(View.GONE);
                                        if (!Preference.getString(XQRoomAngelActivity.this, "userId").equals(streamId.replace("xq", ""))) {
                                            zegoLiveRoom.startPlayingStream(streamId, anchor_view_guest6);
                                            zegoLiveRoom.setViewMode(1, streamId);
                                        } else {
                                            zegoLiveRoom.setPreviewView(anchor_view_guest6);
                                            zegoLiveRoom.setPreviewViewMode(1);
                                            zegoLiveRoom.startPreview();
                                            zegoLiveRoom.startPublishing(streamId, rid, 0);
                                        }
                                        if (chatSpeakerList.get(i).isSpeakerMute()) {
                                            anchor_mic_guest6.setImageResource(R.drawable.mic_mute_new);
                                        }
                                        if (Preference.getString(XQRoomAngelActivity.this, "userId").equals(streamId.replace("xq", ""))) {
                                            anchor_mic_guest6.setVisibility(View.VISIBLE);
                                            zegoLiveRoom.enableMic(!chatSpeakerList.get(i).isSpeakerMute());
                                        }
                                        break;
                                }
                            }
                        }
                    }
                } else {
                    Log.d("XQRoomAngelActivity==", "onLoginCompletion: 登录房间失败, stateCode ==" + errorCode);
                }
            }
        });
    }

    /**
     * Same play-or-publish rule as each seat in loginRoom, but it does not touch invite or mic
     * views. An empty stream id is a no-op. The index argument is not read here.
     */
    private void initSpeakerStatus(TextureView textureView, int i, String streamId) {
        if (FormatUtil.isEmpty(streamId)) return;
        if (!Preference.getString(XQRoomAngelActivity.this, "userId").equals(streamId.replace("xq", ""))) {
            zegoLiveRoom.startPlayingStream(streamId, textureView);
            zegoLiveRoom.setViewMode(1, streamId);
        } else {
            zegoLiveRoom.setPreviewView(textureView);
            zegoLiveRoom.setPreviewViewMode(1);
            zegoLiveRoom.startPreview();
            zegoLiveRoom.startPublishing(streamId, rid, 0);
        }
    }

    /**
     * Builds the request from rid and roomType. Any exception while building or sending is only
     * logged, so no event is posted in that case.
     */
    private void enterRoom() {
        try {
            JSONObject sdkOn = new JSONObject();
            sdkOn.put("rid", rid);
            sdkOn.put("roomType", roomType);
            Log.d("XQRoomAngelActivity==", "enterRoom: " + rid + " " + roomType);
            XQApplication.getClient(this).request("connector.entryHandler.enterRoom", sdkOn.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message msg) {
                    // Each response replaces enterRoom, and loginRoom later reads whichever value
                    // was stored last.
                    enterRoom = new Gson().fromJson(msg.getBodyJson().toString(), EnterRoom.class);
                    Log.d("XQRoomAngelActivity==", "onData: enterRoom" + msg.getBodyJson());
                    // A positive kick time takes precedence: event 13004 carries that time, and
                    // error and statusCode are not checked at all.
                    if (enterRoom.getKickRoomTime() > 0) {
                        Log.d("XQRoomAngelActivity==", "onData: KickRoom" + enterRoom.getKickRoomTime() + " AND " + System.currentTimeMillis());
                        EventBus.getDefault().post(new CustomEvent(13004, enterRoom.getKickRoomTime()));
                    } else {
                        // Event 13000 needs both error and statusCode to be 0; any other
                        // combination posts 15003.
                        if (enterRoom.getError() == 0 && enterRoom.getStatusCode() == 0) {
                            EventBus.getDefault().post(new CustomEvent(13000));
                        } else {
                            EventBus.getDefault().post(new CustomEvent(15003));
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.d("XQRoomAngelActivity==", "enterRoom: " + e.getMessage() + e.getCause());
        }
    }



    /**
     * Sends the seat index and the user id as speakerId to "chat.chatHandler.speakerOne".
     */
    private void speakerOnFromInvite(int index, String uid) {
        try {
            JSONObject sdkOn = new JSONObject();
            sdkOn.put("index", index);
            sdkOn.put("speakerId", uid);
            Log.d("XQRoomAngelActivity==", "sendInvite: " + sdkOn.toString());
            XQApplication.getClient(this).request("chat.chatHandler.speakerOne", sdkOn.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message msg) {
                    Log.d("XQRoomAngelActivity==", "onData:speakerOnFromInvite " + msg.getBodyJson());
                    BaseResponse baseResponse = new Gson().fromJson(msg.getBodyJson().toString(), BaseResponse.class);
                    // Only a code other than 200 posts an event (15002, with the parsed error).
                    // Success posts nothing from here.
                    if (baseResponse.getCode() != 200) {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d("XQRoomAngelActivity==", "speakerOnFromInvite: " + e.getMessage() + e.getCause());
        }
    }

    /**
     * Tear-down order: clear the external video filter, stop every speaker's playback, stop
     * publishing and preview, detach the preview view, leave the room, then uninitialise the SDK.
     * unInitSDK is last so every earlier call still runs on an initialised SDK.
     */
    private void disconnect() {
        ZegoExternalVideoFilter.setVideoFilterFactory(null, 0);
        // Stops playback for every listed speaker, including seats with empty stream ids and the
        // user's own seat.
        for (int i = 0; i < chatSpeakerList.size(); i++) {
            zegoLiveRoom.stopPlayingStream(chatSpeakerList.get(i).getStreamId());
        }
        zegoLiveRoom.stopPublishing();
        zegoLiveRoom.stopPreview();
        zegoLiveRoom.setPreviewView(null);
        zegoLiveRoom.logoutRoom();
        zegoLiveRoom.unInitSDK();
    }

    private void changeType(int what) {
        RecommendHandler recommendHandler = this.recommendHandler;
    }

    /**
     * 解析用户个人推荐弹窗
     */
    private void parseDialogUserInfoPrefer(Object codeObj) {
        if (codeObj instanceof MainPageResponse) {
            // Pending messages are cleared first so that only this popup's delayed message stays
            // queued. This one is sent after 10 s.
            dialogHandler.removeCallbacksAndMessages(null);
            userPreferDialog.setDataAndEvent(codeObj, new UserPreferDialog.OnClickEvent() {
                @Override
                public void onConfirm(Object result) {
                    if (result instanceof CustomEvent) {
                        CustomEvent customEvent = (CustomEvent) result;
                        switch (customEvent.getType()) {
                            // Each type maps to a fixed gift: 17008 sends gift 3 once, 17007 sends
                            // gift 100 with amount 50.
                            case 17008:
                                sendPreferGift(3, customEvent.getContent(), 1);
                                break;
                            case 17007:
                                sendPreferGift(100, customEvent.getContent(), 50);
                                break;
                            case 17002:
                                UserDetailPageActivity.startActivity(XQRoomAngelActivity.this, customEvent.getContent());
                                break;
                        }
                    }
                }
            });
            dialogHandler.sendEmptyMessageDelayed(0, 10000);
        }
    }

    /**
     * 解析申请交友弹窗
     */
    private void parseApplyFriend(ActionApplyFriend applyFriend) {
        // Clears any earlier popup's pending message before queuing this one's, which is sent
        // after 20 s.
        dialogHandler.removeCallbacksAndMessages(null);
        userPreferDialog.setDataAndEvent(applyFriend, new UserPreferDialog.OnClickEvent() {
            @Override
            public void onConfirm(Object result) {
                if (result instanceof CustomEvent) {
                    CustomEvent customEvent = (CustomEvent) result;
                    switch (customEvent.getType()) {
                        case 17003:
                            userPresenter.friendAgree(customEvent.getContent());
                            break;
                        case 17002:
                            UserDetailPageActivity.startActivity(XQRoomAngelActivity.this, customEvent.getContent());
                            break;
                    }
                }
            }
        });
        dialogHandler.sendEmptyMessageDelayed(0, 20000);
    }

    /**
     * 送礼物，成功后扣除本地钻石余额
     */
    private void sendPreferGift(int giftId, String receiverId, int giftAmount) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("receiverId", receiverId);
            jsonObject.put("giftId", giftId);
            jsonObject.put("giftAmount", giftAmount);
            jsonObject.put("giftCurType", "diamond");
            Log.d("XQRoomAngelActivity==", "sendPreferGift: " + jsonObject.toString());
            XQApplication.getClient(XQRoomAngelActivity.this).request("hall.hallHandler.sendGift", jsonObject.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message data) {
                    Log.d("XQRoomAngelActivity==", "onData:sendGift " + data.getBodyJson());
                    BaseResponse baseResponse = new Gson().fromJson(data.getBodyJson().toString(), BaseResponse.class);
                    // Any code other than 200 turns into a 15002 event carrying the parsed error.
                    // The callers of these requests all follow this pattern.
                    if (baseResponse.getCode() == 200) {
                        // Gift 100 is charged by count: sendPreferGift(100, id, 50) takes 50
                        // diamonds. Other gifts are charged one unit price from giftList, whatever
                        // giftAmount is. A giftId missing from giftList leaves the balance as it
                        // was.
                        if (giftId != 100) {
                            //按礼物单价扣钻
                            for (Gift gift : giftList) {
                                if (gift.getId() == giftId) {
                                    int diamond = Preference.getInt(XQRoomAngelActivity.this, "diamond");
                                    // Only the locally stored balance is changed here. The saved
                                    // value is whatever the subtraction gives.
                                    Preference.saveInt(XQRoomAngelActivity.this, "diamond", diamond - gift.getDiamond());
                                    break;
                                }
                            }
                        } else {
                            //按数量扣钻
                            int diamond = Preference.getInt(XQRoomAngelActivity.this, "diamond");
                            Preference.saveInt(XQRoomAngelActivity.this, "diamond", diamond - giftAmount);
                        }
                        EventBus.getDefault().post(new CustomEvent(16004, data));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d("XQRoomAngelActivity==", "sendGift: " + e.getMessage() + e.getCause());
        }
    }

    private void hideCustomDialog() {
        // Dismisses only when the dialog exists and is showing, so it is safe to call at any time.
        if (userPreferDialog != null && userPreferDialog.isShowing()) {
            userPreferDialog.dismiss();
        }
    }

    private void updateSpeakerRanks(String id, int tag, boolean selected) {
        if (FormatUtil.isEmpty(id)) {
            return;
        }
        if (selected) {
            // Every "xq" in the id is removed, not just a leading one, so "xq123" becomes "123".
            // An empty or null id sends nothing.
            getSpeakerRank(16016, tag, id.replace("xq", ""));
        } else {
            getSpeakerRank(16017, tag, id.replace("xq", ""));
        }
    }

    /**
     * 申请上麦处理
     */
    private void checkApplyCondition() {
        boolean isOnMic = false;
        // The scan starts at 1 because slot 0 is never taken as the current user's mic seat.
        for (int i = 1; i < chatSpeakerList.size(); i++) {
            if (FormatUtil.isNotEmpty(chatSpeakerList.get(i).getUid()) &&
                    chatSpeakerList.get(i).getUid().equals(Preference.getString(XQRoomAngelActivity.this, "userId"))) {
                isOnMic = true;
                break;
            }
        }
        if (isOnMic) {
            ToastUtil.show(this, "已在麦上，无需申请");
            return;
        }
        if (applyed) {
            ToastUtil.show(this, "已发送过申请，无需重复申请");
            return;
        }
        // Gender 2 skips the free, share and diamond checks and always goes straight to request3.
        if (Preference.getInt(XQRoomAngelActivity.this, "userGender") == 2) {
            request3();
        } else {
            //1、当天还存在限免次数
            //2、当天还存在分享次数
            //3、钻石余额是否小于15
            int userDiamond = Preference.getInt(XQRoomAngelActivity.this, "diamond");
            // Three free applications a day: with speakerFree at 1, freeTime is 2. canShareTime is
            // the day's share count minus the shares already used, so 5 and 2 give 3.
            int freeTime = 3 - Preference.getInt(XQRoomAngelActivity.this, "speakerFree");
            int shareTime = Preference.getInt(XQRoomAngelActivity.this, "key_speaker_share_count");
            int canShareTime = shareTime - Preference.getInt(XQRoomAngelActivity.this, "speakerShare");
            if (freeTime > 0) {
                request3();
            } else if (canShareTime > 0) {
                // Below 15 diamonds there is no dialog. autoToMic is set and the share starts
                // right away. When indexBtn is set, the share details are fetched first.
                if (userDiamond < 15) {
                    autoToMic = true;
                    if (FormatUtil.isNotEmpty(indexBtn)) {
                        userPresenter.getShareDetail();
                    } else {
                        shareToMiniWX();
                    }
                } else {
                    // The dialog is inflated once and then reused, so its text keeps the shareTime
                    // from when it was first built.
                    if (applyDialog == null) {
                        View dialogView = LayoutInflater.from(XQRoomAngelActivity.this).inflate(R.layout.dialog_apply, null);
                        View cancelBtn = dialogView.findViewById(R.id.dialog_apply_cancel);
                        TextView shareContent = (TextView) dialogView.findViewById(R.id.tv_share_content);
                        // This shows shareTime, the day's total share count, not canShareTime.
                        shareContent.setText(String.format("你今天%s次免费上麦机会，是否选择免费申请", shareTime));
                        View shareBtn = dialogView.findViewById(R.id.dialog_apply_confirm);
                        View closeBtn = dialogView.findViewById(R.id.dialog_apply_close);
                        closeBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (applyDialog != null) {
                                    applyDialog.dismiss();
                                }
                            }
                        });
                        cancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel applies without sharing. Confirm (shareBtn) shares with
                                // autoToMic set instead.
                                request3();
                                if (applyDialog != null) {
                                    applyDialog.dismiss();
                                }
                            }
                        });
                        shareBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                autoToMic = true;
                                shareToMiniWX();
                                if (applyDialog != null) {
                                    applyDialog.dismiss();
                                }
                            }
                        });
                        applyDialog = new AlertDialog.Builder(this, R.style.UserPreferDialogStyle)
                                .setView(dialogView)
                                .create();
                    }
                    applyDialog.show();
                }
            } else {
                request3();
            }
        }
    }

    private void checkShareCondition() {
        shareToMiniWX();
    }

    /**
     * request current active user list
     */
    private void getActiveNear() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("rid", rid);
            // nextInt(40) gives 0–39, so the age sent is 20 to 59 inclusive.
            jsonObject.put("age", new Random().nextInt(40) + 20);
            Log.d("XQRoomAngelActivity==", "getActiveNear:request== " + jsonObject.toString());
            // limit is added after the log line, so the logged request leaves it out.
            jsonObject.put("limit", 50);
            XQApplication.getClient(XQRoomAngelActivity.this).request("hall.hallHandler.getNearby", jsonObject.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message data) {
                    Log.d("XQRoomAngelActivity==", "onData: getActiveNear ==" + data.getBodyJson().toString());
                    EventBus.getDefault().post(new CustomEvent(11002, data));
                }
            });
        } catch (Exception e) {
            Log.d("XQRoomAngelActivity==", "getRoomList: " + e.getMessage() + e.getCause());
        }
    }

    private void getFamiliar() {
        userPresenter.getFamiliar(10051);
    }

    /**
     * 退出房间
     */
    private void leaveRoom() {
        //发送leave包
        try {
            JSONObject jsonObject = new JSONObject();
            XQApplication.getClient(XQRoomAngelActivity.this).request("connector.entryHandler.leaveRoom", jsonObject.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message data) {
                    Log.d("XQRoomAngelActivity==", "onData:leaveRoom " + data.getBodyJson().toString());
                }
            });
        } catch (Exception e) {
            Log.d("XQRoomAngelActivity==", "leaveRoom: " + e.getMessage() + e.getCause());
        }
        // disconnect runs as soon as the request call returns and does not wait for the leaveRoom
        // reply.
        disconnect();
    }

    //检查摄像头和录音权限后上麦
    private void request4() {
        if (OSUtils.hasPermission(XQRoomAngelActivity.this, Manifest.permission.CAMERA) &&
                OSUtils.hasPermission(XQRoomAngelActivity.this, Manifest.permission.RECORD_AUDIO)) {
            goToSpeaker();
        } else {
            // Request code 314 resumes goToSpeaker and 313 resumes applySpeaker. The two codes
            // must stay different so the permission result can tell them apart.
            ActivityCompat.requestPermissions(
                    XQRoomAngelActivity.this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                    314);
        }
    }

    /**
     * 直接上麦处理
     */
    private void checkSpeakerStatus() {
        request4();
    }

    private int getEmptyIndex() {
        int indexEmpty = -1;
        if ("3".equals(roomType)) {
            if (Preference.getInt(this, "userGender") == 1) {
                // get(1) needs at least two entries in chatSpeakerList, or this throws.
                if (FormatUtil.isEmpty(chatSpeakerList.get(1).getStreamId())) {
                    indexEmpty = 1;
                }
            } else {
                for (int i = 2; i < chatSpeakerList.size(); i++) {
                    if (FormatUtil.isEmpty(chatSpeakerList.get(i).getStreamId())) {
                        indexEmpty = i;
                        break;
                    }
                }
            }
        } else {
            if (Preference.getInt(this, "userGender") == 2) {
                if (FormatUtil.isEmpty(chatSpeakerList.get(1).getStreamId())) {
                    indexEmpty = 1;
                }
            } else {
                for (int i = 2; i < chatSpeakerList.size(); i++) {
                    if (FormatUtil.isEmpty(chatSpeakerList.get(i).getStreamId())) {
                        indexEmpty = i;
                        break;
                    }
                }
            }
        }
        // Slot 0 is never checked, so the result is shifted to count from slot 1. If slot 3 is the
        // first free one this returns 2. If nothing is free it returns -2, not -1. With roomType
        // "3" only gender 1 is limited to slot 1; in other rooms it is gender 2.
        return indexEmpty - 1;
    }

    /**
     * 上麦功能
     */
    private void goToSpeaker() {
        try {
            //首先判断是否已在麦上
            for (int i = 1; i < chatSpeakerList.size(); i++) {
                if (FormatUtil.isNotEmpty(chatSpeakerList.get(i).getUid()) &&
                        Preference.getString(this, "userId").equals(chatSpeakerList.get(i).getUid())) {
                    ToastUtil.show(this, "该用户已在麦上");
                    return;
                }
            }
            //判断是否空麦，给出具体信息
            int idxEmpty = -1;
            for (int i = 1; i < chatSpeakerList.size(); i++) {
                if (FormatUtil.isEmpty(chatSpeakerList.get(i).getStreamId())) {
                    idxEmpty = i;
                    break;
                }
            }
            if (idxEmpty == -1) {
                ToastUtil.show(this, "麦上有人");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // The server index skips list slot 0, so the first empty slot found at list index 2 is
            // sent as 1. The same shift is used in getEmptyIndex.
            jsonObject.put("index", idxEmpty - 1);
            XQApplication.getClient(XQRoomAngelActivity.this).request("hall.hallHandler.speaker", jsonObject.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message data) {
                    Log.d("XQRoomAngelActivity==", "onData:goToSpeaker " + data.getBodyJson());
                    BaseResponse baseResponse = new Gson().fromJson(data.getBodyJson().toString(), BaseResponse.class);
                    if (baseResponse.getCode() == 200) {
                        EventBus.getDefault().post(new CustomEvent(14000));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d("XQRoomAngelActivity==", "leaveRoom: " + e.getMessage() + e.getCause());
        }
    }

    /**
     * 邀请上麦
     */
    private void sendInvite(int index, int adapterPos, String speakerId, boolean needConfirm) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("index", index);
            jsonObject.put("speakerId", speakerId);
            Log.d("XQRoomAngelActivity==", "sendInvite: " + jsonObject.toString());
            XQApplication.getClient(XQRoomAngelActivity.this).request("chat.chatHandler.speakerOne", jsonObject.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message data) {
                    Log.d("XQRoomAngelActivity==", "onData:sendInvite " + data.getBodyJson());
                    BaseResponse baseResponse = new Gson().fromJson(data.getBodyJson().toString(), BaseResponse.class);
                    if (baseResponse.getCode() == 200) {
                        // Both outcomes carry adapterPos. needConfirm only picks the event type,
                        // 16003 or 16000.
                        if (needConfirm) {
                            EventBus.getDefault().post(new CustomEvent(16003, adapterPos));
                        } else {
                            EventBus.getDefault().post(new CustomEvent(16000, adapterPos));
                        }
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d("XQRoomAngelActivity==", "leaveRoom: " + e.getMessage() + e.getCause());
        }
    }

    /**
     * 人从麦上下来
     */
    private void speakerOff(int index, String speakerId) {
        Log.d("XQRoomAngelActivity==", "speakerOff: info==" + index + " and " + speakerId);
        // An empty speakerId returns before any request is built. On success no event is posted;
        // only failures post 15002.
        if (FormatUtil.isEmpty(speakerId)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("index", index);
            jsonObject.put("speakerId", speakerId);
            Log.d("XQRoomAngelActivity==", "speakerOff: " + jsonObject.toString());
            XQApplication.getClient(XQRoomAngelActivity.this).request("chat.chatHandler.unspeakerOne", jsonObject.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message data) {
                    Log.d("XQRoomAngelActivity==", "onData:speakerOff " + data.getBodyJson());
                    BaseResponse baseResponse = new Gson().fromJson(data.getBodyJson().toString(), BaseResponse.class);
                    if (baseResponse.getCode() != 200) {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d("XQRoomAngelActivity==", "leaveRoom: " + e.getMessage() + e.getCause());
        }
    }

    /**
     * 拉取用户请求上麦
     */
    private void request3() {
        if (OSUtils.hasPermission(XQRoomAngelActivity.this, Manifest.permission.CAMERA) &&
                OSUtils.hasPermission(XQRoomAngelActivity.this, Manifest.permission.RECORD_AUDIO)) {
            applySpeaker();
        } else {
            // Same permission check as request4, but with request code 313 so the result leads
            // back to applying, not to going on the mic directly.
            ActivityCompat.requestPermissions(
                    XQRoomAngelActivity.this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                    313);
        }
    }

    /**
     * 申请上麦
     */
    private void applySpeaker() {
        try {
            JSONObject jsonObject = new JSONObject();
            XQApplication.getClient(XQRoomAngelActivity.this).request("hall.hallHandler.speakerApply", jsonObject.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message data) {
                    Log.d("XQRoomAngelActivity==", "onData:applySpeaker " + data.getBodyJson());
                    BaseResponse baseResponse = new Gson().fromJson(data.getBodyJson().toString(), BaseResponse.class);
                    if (baseResponse.getCode() == 200) {
                        EventBus.getDefault().post(new CustomEvent(16001));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * 发送聊天消息
     */
    private void sendMessage() {
        long currentTime = System.currentTimeMillis();
        // Taps within 1000 ms of the last one are ignored. pressTime is updated before the ban and
        // empty checks, so a rejected tap still starts the window.
        if (currentTime - pressTime < 1000) {
            return;
        } else {
            pressTime = currentTime;
        }
        // This only sets isForbidSpeak. Nothing in this method clears it, so once the ban time is
        // seen the flag stays set.
        if (Preference.getLong(this, "key_forbid_time") > System.currentTimeMillis()) {
            isForbidSpeak = true;
        }
        if (isForbidSpeak) {
            ToastUtil.show(this, "您在当前房间被禁言");
            return;
        }
        String message = input_message.getText().toString();
        // Only a zero-length text is refused here. Whitespace-only text is still sent.
        if (message.length() == 0) {
            Toast.makeText(XQRoomAngelActivity.this, "请输入要发送的消息", Toast.LENGTH_SHORT).show();
            return;
        }
        SoftInputManager.hideSoftInput(this, input_message);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("content", message);
            Log.d("XQRoomAngelActivity==", "sendMessage: " + jsonObject.toString());
            XQApplication.getClient(XQRoomAngelActivity.this).request("chat.chatHandler.send", jsonObject.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message data) {
                    Log.d("XQRoomAngelActivity==", "onData:sendMessage " + data.getBodyJson());
                    BaseResponse baseResponse = new Gson().fromJson(data.getBodyJson().toString(), BaseResponse.class);
                    if (baseResponse.getCode() == 200) {
                        EventBus.getDefault().post(new CustomEvent(16002, data));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * 邀请上麦播放
     */
    private void sendInviteFromOutSide(ArrayList<String> inviteUids) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("roomType", roomType);
            JSONArray jsonArray = new JSONArray();
            // An empty list still sends a request with an empty invitedUids array.
            for (String userId : inviteUids) {
                jsonArray.put(userId);
            }
            jsonObject.put("invitedUids", jsonArray);
            Log.d("XQRoomAngelActivity==", "sendInvite: " + jsonObject.toString());
            XQApplication.getClient(XQRoomAngelActivity.this).request("chat.chatHandler.chooseInvite", jsonObject.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message data) {
                    Log.d("XQRoomAngelActivity==", "onData:sendInvite " + data.getBodyJson());
                    BaseResponse baseResponse = new Gson().fromJson(data.getBodyJson().toString(), BaseResponse.class);
                    if (baseResponse.getCode() == 200) {
                        EventBus.getDefault().post(new CustomEvent(16000));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d("XQRoomAngelActivity==", "leaveRoom: " + e.getMessage() + e.getCause());
        }
    }

    //请求排行榜数据
    private void getSpeakerRank(final int what, final int position, String uId) {
        // An empty seat has no uid, so no request is sent and that seat's avatars stay as they
        // are.
        if (FormatUtil.isEmpty(uId)) {
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("speakerId", uId);
            XQApplication.getClient(this)
                    .request("chat.chatHandler.speakerRank", object.toString(), new OnDataHandler() {
                        @Override
                        public void onData(PomeloMessage.Message message) {
                            Log.d("XQRoomAngelActivity==", "onData: getSpeakerRank ==" + message.getBodyJson().toString());
                            // The callback runs off the UI thread, so it passes what and position
                            // through EventBus. The handler can then route the reply back to the
                            // right seat.
                            EventBus.getDefault().post(new CustomEvent(what, position, message));
                        }
                    });
        } catch (Exception e) {

        }
    }

    //解析麦位粉丝排行榜信息数据
    private void parseSpeakerRank(int what, int position, PomeloMessage.Message message, boolean isShow) {
        // position indexes chatSpeakerList, so it must be in range. The rank dialog is refreshed
        // only when isShow is set; otherwise only the avatar row changes.
        SpeakerRankResponse response = new Gson().fromJson(message.getBodyJson().toString(), SpeakerRankResponse.class);
        updateRankAvatarByIndex(position, response.getSpeakerRanks());
        if (isShow) {
            updateRanksList(chatSpeakerList.get(position).getStreamName(), response);
        }
    }

    //更新头像相应麦位头像栏
    private void updateRankAvatarByIndex(int position, ArrayList<SpeakerRankResponse.SpeakerRanks> speakerRanksList) {
        ArrayList<String> urls = new ArrayList<>();
        // A null rank list leaves urls empty, which hides all three avatars of the seat. The cache
        // in avatarObject is then left untouched.
        if (speakerRanksList != null) {
            for (SpeakerRankResponse.SpeakerRanks speakerRanks : speakerRanksList) {
                urls.add(speakerRanks.getAvatar());
            }
            if (avatarObject != null) {
                try {
                    // Caches the urls under the seat's uid, but only when avatarObject already
                    // exists. A failed put is ignored, and the avatars are still drawn below.
                    avatarObject.put(chatSpeakerList.get(position).getUid(), urls);
                } catch (Exception e) {

                }
            }
        }

        // Position 0 maps to "owner" and 1 to 6 map to "speaker0" to "speaker5". Any other
        // position draws nothing.
        switch (position){
            case 0:
                parseRoomTopAvatar("owner", urls);
                break;
            case 1:
                parseRoomTopAvatar("speaker0", urls);
                break;
            case 2:
                parseRoomTopAvatar("speaker1", urls);
                break;
            case 3:
                parseRoomTopAvatar("speaker2", urls);
                break;
            case 4:
                parseRoomTopAvatar("speaker3", urls);
                break;
            case 5:
                parseRoomTopAvatar("speaker4", urls);
                break;
            case 6:
                parseRoomTopAvatar("speaker5", urls);
                break;
        }
    }
    
    //初始化头像列表
    private void initRankAvatar(int position, ArrayList<String> urls) {
        switch (position) {
            case 0:
                parseRoomTopAvatar("owner", urls);
                break;
            case 1:
                parseRoomTopAvatar("speaker0", urls);
                break;
            case 2:
                parseRoomTopAvatar("speaker1", urls);
                break;
            case 3:
                parseRoomTopAvatar("speaker2", urls);
                break;
            case 4:
                parseRoomTopAvatar("speaker3", urls);
                break;
            case 5:
                parseRoomTopAvatar("speaker4", urls);
                break;
            case 6:
                parseRoomTopAvatar("speaker5", urls);
                break;
        }
    }

    //更新排行榜弹窗
    private void updateRanksList(String rankName, SpeakerRankResponse speakerRankResponse) {
        // A seat with no stream name does not open or update the dialog.
        if (FormatUtil.isEmpty(rankName)) {
            return;
        }
        speakerRankResponse.setRankName(rankName);
        // The shared dialog is reused, so this replaces whatever it showed before. There is no
        // confirm callback.
        customDialog.setDataAndEvent(speakerRankResponse, null);
        customDialog.setCanceledOnTouchOutside(true);
    }

    //解析头像
    private void parseRoomTopAvatar(String position, ArrayList<String> img) {
        // Null is treated like an empty list, so all three slots of the seat are hidden.
        if (img == null) {
            img = new ArrayList<>();
        }
        switch (position) {
            case "owner":
                // All three slots are hidden before drawing. If a seat drops from three rankers to
                // one, the old second and third avatars would otherwise stay on screen. Entries
                // past the third are ignored.
                avatar_rank_owner1.setVisibility(View.GONE);
                avatar_rank_owner2.setVisibility(View.GONE);
                avatar_rank_owner3.setVisibility(View.GONE);
                for (int i = 0; i < img.size(); i++) {
                    switch (i) {
                        case 0:
                            showImg(avatar_rank_owner1, img.get(i));
                            break;
                        case 1:
                            showImg(avatar_rank_owner2, img.get(i));
                            break;
                        case 2:
                            showImg(avatar_rank_owner3, img.get(i));
                            break;
                    }
                }
                break;
            case "speaker0":
                avatar_rank_guest11.setVisibility(View.GONE);
                avatar_rank_guest12.setVisibility(View.GONE);
                avatar_rank_guest13.setVisibility(View.GONE);
                for (int i = 0; i < img.size(); i++) {
                    switch (i) {
                        case 0:
                            showImg(avatar_rank_guest11, img.get(i));
                            break;
                        case 1:
                            showImg(avatar_rank_guest12, img.get(i));
                            break;
                        case 2:
                            showImg(avatar_rank_guest13, img.get(i));
                            break;
                    }
                }
                break;
            case "speaker1":
                avatar_rank_guest21.setVisibility(View.GONE);
                avatar_rank_guest22.setVisibility(View.GONE);
                avatar_rank_guest23.setVisibility(View.GONE);
                for (int i = 0; i < img.size(); i++) {
                    switch (i) {
                        case 0:
                            showImg(avatar_rank_guest21, img.get(i));
                            break;
                        case 1:
                            showImg(avatar_rank_guest22, img.get(i));
                            break;
                        case 2:
                            showImg(avatar_rank_guest23, img.get(i));
                            break;
                    }
                }
                break;
            case "speaker2":
                avatar_rank_guest31.setVisibility(View.GONE);
                avatar_rank_guest32.setVisibility(View.GONE);
                avatar_rank_guest33.setVisibility(View.GONE);
                for (int i = 0; i < img.size(); i++) {
                    switch (i) {
                        case 0:
                            showImg(avatar_rank_guest31, img.get(i));
                            break;
                        case 1:
                            showImg(avatar_rank_guest32, img.get(i));
                            break;
                        case 2:
                            showImg(avatar_rank_guest33, img.get(i));
                            break;
                    }
                }
                break;
            case "speaker3":
                avatar_rank_guest41.setVisibility(View.GONE);
                avatar_rank_guest42.setVisibility(View.GONE);
                avatar_rank_guest43.setVisibility(View.GONE);
                for (int i = 0; i < img.size(); i++) {
                    switch (i) {
                        case 0:
                            showImg(avatar_rank_guest41, img.get(i));
                            break;
                        case 1:
                            showImg(avatar_rank_guest42, img.get(i));
                            break;
                        case 2:
                            showImg(avatar_rank_guest43, img.get(i));
                            break;
                    }
                }
                break;
            case "speaker4":
                avatar_rank_guest51.setVisibility(View.GONE);
                avatar_rank_guest52.setVisibility(View.GONE);
                avatar_rank_guest53.setVisibility(View.GONE);
                for (int i = 0; i < img.size(); i++) {
                    switch (i) {
                        case 0:
                            showImg(avatar_rank_guest51, img.get(i));
                            break;
                        case 1:
                            showImg(avatar_rank_guest52, img.get(i));
                            break;
                        case 2:
                            showImg(avatar_rank_guest53, img.get(i));
                            break;
                    }
                }
                break;
            case "speaker5":
                avatar_rank_guest61.setVisibility(View.GONE);
                avatar_rank_guest62.setVisibility(View.GONE);
                avatar_rank_guest63.setVisibility(View.GONE);
                for (int i = 0; i < img.size(); i++) {
                    switch (i) {
                        case 0:
                            showImg(avatar_rank_guest61, img.get(i));
                            break;
                        case 1:
                            showImg(avatar_rank_guest62, img.get(i));
                            break;
                        case 2:
                            showImg(avatar_rank_guest63, img.get(i));
                            break;
                    }
                }
                break;
        }
    }

    //重置头像栏
    private void resetSpeakerRank1() {
        avatar_rank_guest11.setVisibility(View.GONE);
        avatar_rank_guest12.setVisibility(View.GONE);
        avatar_rank_guest13.setVisibility(View.GONE);
    }

    private void resetSpeakerRank2() {
        avatar_rank_guest21.setVisibility(View.GONE);
        avatar_rank_guest22.setVisibility(View.GONE);
        avatar_rank_guest23.setVisibility(View.GONE);
    }

    private void resetSpeakerRank3() {
        avatar_rank_guest31.setVisibility(View.GONE);
        avatar_rank_guest32.setVisibility(View.GONE);
        avatar_rank_guest33.setVisibility(View.GONE);
    }

    private void resetSpeakerRank4() {
        avatar_rank_guest41.setVisibility(View.GONE);
        avatar_rank_guest42.setVisibility(View.GONE);
        avatar_rank_guest43.setVisibility(View.GONE);
    }

    private void resetSpeakerRank5() {
        avatar_rank_guest51.setVisibility(View.GONE);
        avatar_rank_guest52.setVisibility(View.GONE);
        avatar_rank_guest53.setVisibility(View.GONE);
    }

    private void resetSpeakerRank6() {
        avatar_rank_guest61.setVisibility(View.GONE);
        avatar_rank_guest62.setVisibility(View.GONE);
        avatar_rank_guest63.setVisibility(View.GONE);
    }

    private void showImg(ImageView img, String uri) {
        // Empty entries are skipped, so that slot keeps the GONE state set by the caller.
        if (FormatUtil.isNotEmpty(uri)) {
            img.setVisibility(View.VISIBLE);
            if (uri.startsWith("http")) {
                ImageUtil.showImg(this, uri, img, true);
            } else {
                // Values without an "http" prefix are treated as paths on the avatar host. For
                // example, "a/b.png" becomes the base address followed by "a/b.png".
                ImageUtil.showImg(this, "https://avatar-cdn.example/user/avatar/v1/" + uri, img, true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The owner must confirm through a dialog. Everyone else must press back twice within 2000
        // ms. The first press always shows the hint, because exitTime starts at 0.
        if (isOwner) {
            new AlertDialog.Builder(this)
                    .setMessage("是否退出本次相亲")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        } else if ((System.currentTimeMillis() - exitTime) > 2000) {
            exitTime = System.currentTimeMillis();
            ToastUtil.show(XQRoomAngelActivity.this, "再按一次退出");
        } else {
            finish();
        }
    }

    //检查在线奖励
    private void checkOnlineReward() {
        try {
            JSONObject object = new JSONObject();
            XQApplication.getClient(this)
                    .request("chat.chatHandler.onlineInfo", object.toString(), new OnDataHandler() {
                        @Override
                        public void onData(PomeloMessage.Message message) {
                            Log.d("XQRoomAngelActivity==", "onData: checkOnlineReward ==" + message.getBodyJson().toString());
                            OnlineInfoResponse response = new Gson().fromJson(message.getBodyJson().toString(), OnlineInfoResponse.class);
                            // Unlike the speaker handler, success here is error == 0. The whole
                            // message goes on with event 16013 so the receiver can parse it on the
                            // UI thread.
                            if (response.getError() == 0) {
                                EventBus.getDefault().post(new CustomEvent(16013, message));
                            } else {
                                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(response.getError())));
                            }
                        }
                    });
        } catch (Exception e) {
            Log.d("XQRoomAngelActivity==", "getRoomList: " + e.getMessage() + e.getCause());
        }
    }

    //解析在线奖励弹窗
    private void parseOnlineRewardCheck(OnlineInfoResponse response) {
        // Confirming the reward dialog claims the reward through getReward.
        customDialog.setDataAndEvent(response, new CustomDialog.OnClickEvent() {
            @Override
            public void onConfirm(Object type) {
                getReward();
            }
        });
    }

    private void resetMessageSend() {
        ToastUtil.show(this, "您的禁言已被解禁");
        // Clears the mute flag and re-enables the input field. The two must change together, or
        // the box and the flag would disagree.
        isForbidSpeak = false;
        input_message.setEnabled(true);
    }

    /**
     * Must run before pay, which uses the api field; pay would fail on a null api otherwise.
     */
    private void regToWx() {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");
    }

    private void pay(OrderCreateResponse response) {
        Log.d("XQRoomAngelActivity==", "pay: " + response.toString());
        // The order id is kept on the activity for both WeChat and Alipay payments, so a newer
        // order overwrites it.
        orderId = response.getOrderId();
        PayReq request = new PayReq();
        request.appId = response.getAppid();
        request.partnerId = response.getPartnerid();
        request.prepayId = response.getPrepayid();
        request.packageValue = response.getPackagevalue();
        request.nonceStr = response.getNoncestr();
        request.timeStamp = response.getTimestamp();
        request.sign = response.getPaySign();
        api.sendReq(request);
    }

    //生成订单后拉起支付宝支付
   private void aliPay(OrderCreateAliResponse response){
        Log.d("XQRoomAngelActivity==","pay: "+response.toString());
        orderId = response.getOrderId();
        final String orderInfo = response.getOrderInfo();
        // payV2 blocks until the user finishes paying, so it runs on a new thread. The result map
        // is handed to mHandler as message what = 1 to get back to the UI thread.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(XQRoomAngelActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    //分享至小程序
    public void shareToMiniWX() {
        // Uses its own API instance, so sharing works even if regToWx was never called.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        if (!api.isWXAppInstalled()) {
            ToastUtil.show(this, "请先安装微信客户端");
        } else {
            final StringBuilder content = new StringBuilder();
            ChatSpeaker male = new ChatSpeaker();
            ChatSpeaker female = new ChatSpeaker();
            final String imgUrl;
            // Needs at least two seats, since index 1 is read directly. In room type "3", seat 1
            // counts as the male and the first occupied seat from 2 counts as the female; other
            // room types swap the roles. If no seat is occupied, an empty ChatSpeaker stands in.
            if ("3".equals(roomType)) {
                male = chatSpeakerList.get(1);
                for (int i = 2; i < chatSpeakerList.size(); i++) {
                    if (FormatUtil.isNotEmpty(chatSpeakerList.get(i).getStreamId())) {
                        female = chatSpeakerList.get(i);
                        break;
                    }
                }
            } else {
                female = chatSpeakerList.get(1);
                for (int i = 2; i < chatSpeakerList.size(); i++) {
                    if (FormatUtil.isNotEmpty(chatSpeakerList.get(i).getStreamId())) {
                        male = chatSpeakerList.get(i);
                        break;
                    }
                }
            }
            // The cover is chosen in order: the female's avatar, then the male's, then the user's
            // own stored avatar. Each choice has its own caption.
            if (FormatUtil.isNotEmpty(female.getStreamAvatar())) {
                content.append("发现一个单身美女正在相亲，不要错过！");
                imgUrl = female.getStreamAvatar().startsWith("http") ? female.getStreamAvatar() : "https://avatar-cdn.example/user/avatar/v1/" + female.getStreamAvatar();
            } else if (FormatUtil.isNotEmpty(male.getStreamAvatar())) {
                content.append("发现一个条件不错的男嘉宾正在相亲，快来看看！");
                imgUrl = male.getStreamAvatar().startsWith("http") ? male.getStreamAvatar() : "https://avatar-cdn.example/user/avatar/v1/" + male.getStreamAvatar();
            } else {
                content.append("我在伊对缘房间里等你！");
                imgUrl = Preference.getString(this, "avatar").startsWith("http") ?
                        Preference.getString(this, "avatar") : "https://avatar-cdn.example/user/avatar/v1/" + Preference.getString(this, "avatar");
            }

            final Share shareInfo = new Share();
            shareInfo.setImg(imgUrl);
            shareInfo.setContent(content.toString());
            // The image loads asynchronously, and sharing happens only in the callback.
            ImageTask imageTask = new ImageTask(shareInfo.getImg(), new ImageTask.ImageLoadListener() {
                @Override
                public void onImageLoaded(Bitmap bitmap) {
                    share(shareInfo, bitmap);
                }
            });
            imageTask.execute();
        }
    }

    private void share(Share shareInfo, Bitmap bitmap) {

        // If the image fails to load, nothing is shared and no message is shown.
        if (bitmap != null) {
            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            miniProgramObj.webpageUrl = "http://www.qq.com"; // 兼容低版本的网页链接
            miniProgramObj.miniprogramType = 0;// 正式版
            miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id
            // The mini program page receives the user's invite code, the room id and the room
            // type, so the recipient can open the same room.
            miniProgramObj.path = String.format("pages/index/index?inviteCode=%s&rid=%s&roomType=%s", Preference.getString(this, "inviteCode"), rid, roomType);            //小程序页面路径;
            WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
            msg.title = shareInfo.getContent();                    // 小程序消息title
            // Scales to a fixed 300x240 cover to keep the thumbnail bytes small. The source bitmap
            // is recycled right after, so only bmp may be used from here on.
            Bitmap bmp = Bitmap.createScaledBitmap(bitmap, 300, 240, true);
            Log.d("XQRoomAngelActivity==", "share:size== " + bmp.getByteCount());
            if (bmp != bitmap) {
                bitmap.recycle();
            }
            msg.thumbData = FileUtil.parseBmpToBytes(bmp);                      // 小程序消息封面图片

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Uses the current time in milliseconds as the transaction id.
            req.transaction = "" + System.currentTimeMillis();
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;  // 会话
            Log.d("XQRoomAngelActivity==", "shareToMiniWX: " + req.toString());
            WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID").sendReq(req);
            // Written after sendReq, so the tag is set whether or not the user finishes the share
            // in WeChat.
            Preference.saveString(this, "key_share_tag", "main");
        }
    }

    /**
     * Needs at least two entries in chatSpeakerList, because index 1 is read directly. The avatar
     * is chosen in this order: nanSpeaker, then nvSpeaker, then the user's own stored avatar.
     */
    public void shareToMiniWX2() {
        IWXAPI api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        if (!api.isWXAppInstalled()) {
            ToastUtil.show(this, "请先安装微信客户端");
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        ChatSpeaker nanSpeaker = new ChatSpeaker();
        ChatSpeaker nvSpeaker = new ChatSpeaker();

        // Room type "3" swaps the roles. Index 1 becomes nvSpeaker and the streaming speaker
        // becomes nanSpeaker. In every other room type it is the reverse.
        if ("3".equals(roomType)) {
            // take the first speaker from index 2 on who is streaming
            nvSpeaker = chatSpeakerList.get(1);
            for (int i = 2; i < chatSpeakerList.size(); i++) {
                if (FormatUtil.isNotEmpty(chatSpeakerList.get(i).getStreamId())) {
                    nanSpeaker = chatSpeakerList.get(i);
                    break;
                }
            }
        } else {
            nanSpeaker = chatSpeakerList.get(1);
            for (int i = 2; i < chatSpeakerList.size(); i++) {
                if (FormatUtil.isNotEmpty(chatSpeakerList.get(i).getStreamId())) {
                    nvSpeaker = chatSpeakerList.get(i);
                    break;
                }
            }
        }
        String imgUrl = "";
        if (FormatUtil.isNotEmpty(nanSpeaker.getStreamAvatar())) {
            stringBuilder.append("发现一个单身美女正在相亲，不要错过！");
            if (nanSpeaker.getStreamAvatar().startsWith("http")) {
                imgUrl = nanSpeaker.getStreamAvatar();
            } else {
                imgUrl = "https://cdn.example/user/avatar/v1/" +
                        nanSpeaker.getStreamAvatar();
            }
        } else if (FormatUtil.isNotEmpty(nvSpeaker.getStreamAvatar())) {
            stringBuilder.append("发现一个条件不错的男嘉宾正在相亲，快来看看！");
            if (nvSpeaker.getStreamAvatar().startsWith("http")) {
                imgUrl = nvSpeaker.getStreamAvatar();
            } else {
                imgUrl = "https://cdn.example/user/avatar/v1/" +
                        nvSpeaker.getStreamAvatar();
            }
        } else {
            stringBuilder.append("我在伊对缘房间里等你！");
            String avatar = Preference.getString(this, "avatar");
            if (avatar.startsWith("http")) {
                imgUrl = avatar;
            } else {
                imgUrl = "https://cdn.example/user/avatar/v1/" + Preference.getString(this, "avatar");
            }
        }
        Share share = new Share();
        share.setImg(imgUrl);
        share.setContent(stringBuilder.toString());
        // The image loads asynchronously and the share continues in share2. If the load yields
        // null, nothing is sent and the user gets no message.
        ImageTask imageTask = new ImageTask(share.getImg(), new ImageTask.ImageLoadListener() {
            @Override
            public void onImageLoaded(Bitmap bitmap) {
                share2(share, bitmap);
            }
        });
        imageTask.execute();
    }

    /**
     * Sends the room invite to a single chat as a mini program card. The card path carries rid and
     * roomType so the room can be opened from it.
     */
    private void share2(Share share, Bitmap bitmap) {
        if (bitmap != null) {
            IWXAPI api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
            WXMiniProgramObject object = new WXMiniProgramObject();
            // The SDK uses webpageUrl as the fallback for clients that cannot open mini programs.
            // In the SDK, type 0 is the release build.
            object.webpageUrl = "http://www.qq.com";
            object.miniprogramType = 0;
            object.userName = "MINI_PROGRAM_ID_PLACEHOLDER";
            // Values go in without URL encoding. For example, "inviteCode=A1&rid=42&roomType=3".
            object.path = String.format("pages/index/index?inviteCode=%s&rid=%s&roomType=%s",Preference.getString(this, "inviteCode"),rid,roomType);
            WXMediaMessage msg = new WXMediaMessage(object);
            msg.title = share.getContent();

            // Scale before recycling, since createScaledBitmap reads the source. For an ARGB_8888
            // source, the logged size is 300*240*4 = 288000 bytes.
            Bitmap bmp = Bitmap.createScaledBitmap(bitmap, 300, 240, true);
            Log.d("XQRoomAngelActivity==", "share:size== " + bmp.getByteCount());
            if (bmp != bitmap) {
                bitmap.recycle();
            }
            msg.thumbData = FileUtil.parseBmpToBytes(bmp);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction is a per-request id that the SDK returns in the response. The
            // current millis make it distinct between shares.
            req.transaction = System.currentTimeMillis() + "";
            req.message = msg;
            // WXSceneSession sends to a chat, not to the timeline.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            Log.d("XQRoomAngelActivity==", "shareToMiniWX: "+req.toString());
            api.sendReq(req);
            // Records which flow sent the last share: empty here, and "main" in shareShare.
            Preference.saveString(this, "key_share_tag", "");
        }
    }


    /**
     * Success is error == 0, and it posts event 20014 with the uid. Any other error posts 15002
     * with the parsed message. If building the JSON throws, nothing is sent and no event is
     * posted.
     */
    private void changeSpeakerForbid(String speakerUid) {
        try {

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("forbidId", speakerUid);

            jsonObject.put("time", 24);

            XQApplication.getClient(this).request("chat.chatHandler.forbid", jsonObject.toString(),
                    new OnDataHandler() {
                        @Override
                        public void onData(PomeloMessage.Message data) {
                            Log.d("XQRoomAngelActivity==", "onData: changeSpeakerHide ==" + data.getBodyJson().toString());
                            Gson gson = new Gson();

                            BaseResponse baseResponse = gson.fromJson(data.getBodyJson().toString(),
                                    BaseResponse.class);

                            if (baseResponse.getError() == 0) {

                                EventBus.getDefault().post(new CustomEvent(20014, speakerUid));


                            } else {

                                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));

                            }

                        }
                    });

        } catch (Exception ex) {
        }
    }

    /**
     * Sends the same forbidId/time payload as changeSpeakerForbid, but to the kickRoom route.
     * Success posts 20015 with the uid.
     */
    private void kickCustomer(String uid) {
        try {

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("forbidId", uid);

            jsonObject.put("time", 24);

            XQApplication.getClient(this).request("chat.chatHandler.kickRoom", jsonObject.toString(),
                    new OnDataHandler() {
                        @Override
                        public void onData(PomeloMessage.Message data) {
                            Log.d("XQRoomAngelActivity==", "onData: changeSpeakerHide ==" + data.getBodyJson().toString());
                            Gson gson = new Gson();

                            BaseResponse baseResponse = gson.fromJson(data.getBodyJson().toString(),
                                    BaseResponse.class);

                            if (baseResponse.getError() == 0) {

                                EventBus.getDefault().post(new CustomEvent(20015, uid));


                            } else {

                                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));

                            }

                        }
                    });

        } catch (Exception ex) {
        }
    }


    /**
     * The content and image name are read from preferences now, before the asynchronous load.
     * Values saved later do not affect this share.
     */
    public void shareToMiniWXShare() {
        IWXAPI api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        if (!api.isWXAppInstalled()) {
            ToastUtil.show(this, "请先安装微信客户端");
            return;
        }
        final String content = Preference.getString(this, "key_tag_share_content");
        String img = Preference.getString(this, "key_tag_share_img");
        // The stored image value is a bare name appended to the bg path, so it must not already be
        // a full URL.
        ImageTask it = new ImageTask("https://cdn.example/pic/bg/" + img, new ImageTask.ImageLoadListener() {
            @Override
            public void onImageLoaded(Bitmap bitmap) {
                shareShare(content, bitmap);

            }
        });
        it.execute();

    }

    /**
     * Unlike share2, the card path carries shareId instead of rid and roomType.
     */
    private void shareShare(String content, Bitmap bitmap) {
        if (bitmap != null) {
            IWXAPI api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
            WXMiniProgramObject object = new WXMiniProgramObject();
            object.webpageUrl = "http://www.qq.com";
            object.miniprogramType = 0;
            object.userName = "MINI_PROGRAM_ID_PLACEHOLDER";
            final String shareId = Preference.getString(this, "key_tag_share_id");
            object.path = "pages/index/index?inviteCode=" + Preference.getString(this, "inviteCode") + "&shareId=" + shareId;
            // The trace is sent only when the image loaded and the share actually goes out.
            userPresenter.traceAll(DeviceUtil.getTrackMap(this, "1024000000000", "分享上麦", null, null, "1000"));
            WXMediaMessage msg = new WXMediaMessage(object);
            msg.title = content;

            Bitmap bmp = Bitmap.createScaledBitmap(bitmap, 300, 240, true);
            if (bmp != bitmap) {
                bitmap.recycle();
            }
            msg.thumbData = FileUtil.parseBmpToBytes(bmp);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = System.currentTimeMillis() + "";
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
            Preference.saveString(this, "key_share_tag", "main");
        }
    }


    /**
     * The response goes to a static handler holding a weak reference. A pending socket reply
     * therefore does not keep a finished activity alive.
     */
    private void loverMatch(String sendUid, String receiveUid) {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("sendUid", sendUid);

            jsonObject.put("receiveUid", receiveUid);

            XQApplication.getClient(this).request("chat.chatHandler.loverMatch", jsonObject.toString(),
                    new LoverMatchHandler(this));
        } catch (Exception ex) {

        }


    }


    /**
     * Drops the reply once the activity is gone or destroyed. Success here is code == 200, not
     * error == 0, and it posts event 50003.
     */
    private static class LoverMatchHandler implements OnDataHandler {

        private WeakReference<XQRoomAngelActivity> activityRef;

        private LoverMatchHandler(XQRoomAngelActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            if (activityRef.get() == null || activityRef.get().isDestroyed()) {
                //如果引用为空或者Activity已销毁不处理
                return;
            }
            Gson gson = new Gson();

            BaseResponse baseResponse = gson.fromJson(data.getBodyJson().toString(),
                    BaseResponse.class);

            if (baseResponse.getCode() == 200) {

                EventBus.getDefault().post(new CustomEvent(50003));


            } else {

                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));

            }
        }
    }

    /**
     * Does nothing while the sendUid field is empty. No request is made and no event is posted.
     */
    private void loverBind() {
        if (FormatUtil.isEmpty(sendUid)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("sendUid", sendUid);

            XQApplication.getClient(this).request("chat.chatHandler.loverBind", jsonObject.toString(),
                    new ResponseDataHandler(this));
        } catch (Exception ex) {

        }


    }


    private void getReward() {}

    private void parseSpeakerRank(int i, PomeloMessage.Message message) {}

    private void request() {}

    private void startHandler() {}

    private void updateRankAvatar(int i, ArrayList<SpeakerRankResponse.SpeakerRanks> list) {}

    @Override
    public int layoutResId() {
        return R.layout.activity_xq_room_angel;
    }

    /**
     * 显示动画图片
     */
    private static class ShowAnimationImage3Runnable implements Runnable {
        final XQRoomAngelActivity activity;

        ShowAnimationImage3Runnable(XQRoomAngelActivity activity) {
            this.activity = activity;
        }

        /**
         * It only makes animation_image3 visible and never hides it. Post it to the main thread, since
         * it touches a view.
         */
        @Override
        public void run() {
            activity.animation_image3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 通知礼物Handler
     */
    private static class NotifyGiftHandlerRunnable implements Runnable {
        final XQRoomAngelActivity activity;

        NotifyGiftHandlerRunnable(XQRoomAngelActivity activity) {
            this.activity = activity;
        }

        /**
         * If giftHandler is null this does nothing. Otherwise it sends an empty message whose what is
         * 0.
         */
        @Override
        public void run() {
            if (activity.giftHandler != null) {
                activity.giftHandler.sendEmptyMessage(0);
            }
        }
    }
}
