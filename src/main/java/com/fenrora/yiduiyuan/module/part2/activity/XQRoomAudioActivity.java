package com.fenrora.yiduiyuan.module.part2.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.adapter.YDY_ChatAllAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_ChatInvitePart1Adapter;
import com.fenrora.yiduiyuan.adapter.YDY_ChatInvitePart2Adapter;
import com.fenrora.yiduiyuan.adapter.YDY_ChatInvitePart3Adapter;
import com.fenrora.yiduiyuan.adapter.YDY_ChatMessageNewAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_GiftAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_GiftPackageAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_QLSetAdapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.Charge;
import com.fenrora.yiduiyuan.base.ChatSpeaker;
import com.fenrora.yiduiyuan.base.Gift;
import com.fenrora.yiduiyuan.base.Share;
import com.fenrora.yiduiyuan.base.WebActivity;
import com.fenrora.yiduiyuan.handler.OnItemChildClickHandler;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.net.ImageTask;
import com.fenrora.yiduiyuan.response.shortResponse.ConfigResponse;
import com.fenrora.yiduiyuan.response.shortResponse.MainPageResponse;
import com.fenrora.yiduiyuan.response.shortResponse.OrderCreateAliResponse;
import com.fenrora.yiduiyuan.response.shortResponse.OrderCreateResponse;
import com.fenrora.yiduiyuan.response.shortResponse.OrderPayedResponse;
import com.fenrora.yiduiyuan.response.shortResponse.ShareDetailResponse;
import com.fenrora.yiduiyuan.response.shortResponse.XQRoomActive;
import com.fenrora.yiduiyuan.response.socketResponse.ActionApply;
import com.fenrora.yiduiyuan.response.socketResponse.ActionApplyFriend;
import com.fenrora.yiduiyuan.response.socketResponse.ActionForbid;
import com.fenrora.yiduiyuan.response.socketResponse.ActionInvite;
import com.fenrora.yiduiyuan.response.socketResponse.ActionKick;
import com.fenrora.yiduiyuan.response.socketResponse.ActionLeave;
import com.fenrora.yiduiyuan.response.socketResponse.ActionMute;
import com.fenrora.yiduiyuan.response.socketResponse.ActionOnAngelBind;
import com.fenrora.yiduiyuan.response.socketResponse.ActionOnBind;
import com.fenrora.yiduiyuan.response.socketResponse.ActionQLBindMsg;
import com.fenrora.yiduiyuan.response.socketResponse.ActionRoomTopAvatar;
import com.fenrora.yiduiyuan.response.socketResponse.ActionSpeakerOff;
import com.fenrora.yiduiyuan.response.socketResponse.ActionSpeakerOn;
import com.fenrora.yiduiyuan.response.socketResponse.ActionUpdate;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.response.socketResponse.CardCollectResponse;
import com.fenrora.yiduiyuan.response.socketResponse.ChatMessage;
import com.fenrora.yiduiyuan.response.socketResponse.EnterRoom;
import com.fenrora.yiduiyuan.response.socketResponse.Familiar;
import com.fenrora.yiduiyuan.response.socketResponse.JdGiftResponse;
import com.fenrora.yiduiyuan.response.socketResponse.LoveDayResponse;
import com.fenrora.yiduiyuan.response.socketResponse.NearBy;
import com.fenrora.yiduiyuan.response.socketResponse.SpeakerRankResponse;
import com.fenrora.yiduiyuan.util.Config;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.DataUtil;
import com.fenrora.yiduiyuan.util.DeviceUtil;
import com.fenrora.yiduiyuan.util.FileUtil;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.util.OSUtils;
import com.fenrora.yiduiyuan.util.ParseErrorUtil;
import com.fenrora.yiduiyuan.util.PayResult;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.SoftInputManager;
import com.fenrora.yiduiyuan.util.ToastUtil;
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
import com.fenrora.yiduiyuan.widget.WrapContentLinearLayoutManager;
import com.fenrora.yiduiyuan.widget.WrapLinearLayout;
import com.google.gson.Gson;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zego.zegoavkit2.videofilter.ZegoExternalVideoFilter;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoInitSDKCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback2;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.entity.AuxData;
import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality;
import com.zego.zegoliveroom.entity.ZegoPublishStreamQuality;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Multi-seat voice room screen with one host slot and eight guest slots. It also holds chat,
 * gifts, invitations, the egg game and the lover-binding dialogs. It acts as the UserView for its
 * UserPresenter.
 */
public class XQRoomAudioActivity extends BaseActivity implements UserView {

    private static final String TAG = "XQRoomAudioActivity==";
    private JSONObject avatarObject;

    private String sendUid;
    private String gid;
    private static final int roomRole = 1;


    /**
     * Unlike the static handlers below, this one and the other anonymous handlers hold the
     * activity implicitly. They call into it without an isDestroyed check. They are bound to the
     * main Looper, so they can touch views directly.
     */
    private Handler eggHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Every message triggers one hitEgg() call, whatever its what value. Nothing is
            // re-posted here, so each hit needs its own message.
            hitEgg();
        }
    };

    private int countDown;

    // Counts down once a second; message 0 drives the left side, message 1 the right side.
    private Handler countHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // countDown is shared by both sides and is decremented before it is shown. Starting at
            // 10, the first tick displays 9 and the tenth tick reaches 0 and ends the count.
            countDown--;
            if (countDown > 0) {
                switch (msg.what) {
                    case 0:
                        tv_jd_left.setText(String.format("%s", countDown));
                        countHandler.sendEmptyMessageDelayed(0, 1000L);
                        break;
                    case 1:
                        tv_jd_right.setText(String.format("%s", countDown));
                        countHandler.sendEmptyMessageDelayed(1, 1000L);
                        break;
                    default:
                        break;
                }
            } else {
                switch (msg.what) {
                    case 0:
                        tv_jd_left.setVisibility(View.GONE);
                        ImageUtil.showImg(XQRoomAudioActivity.this, R.drawable.icon_jd_left_ss, image_jd_left, false);
                        break;
                    case 1:
                        tv_jd_right.setVisibility(View.GONE);
                        ImageUtil.showImg(XQRoomAudioActivity.this, R.drawable.icon_jd_right_ss, image_jd_right, false);
                        break;
                }
            }
        }
    };

    private BDDialog bdDialog;
    private boolean bdShowed;
    private Gift bdGift;

    private UserPreferDialog userPreferDialog;
    private ScaleAnimation scaleAnimation1;
    private ScaleAnimation scaleAnimation2;
    private ScaleAnimation scaleAnimation3;
    private ScaleAnimation scaleAnimation4;
    private ScaleAnimation scaleAnimation5;
    private ScaleAnimation scaleAnimation6;
    private ScaleAnimation scaleAnimation7;
    private ScaleAnimation scaleAnimation8;

    private ShareNewDialog shareNewDialog;

    // Rotates the activity banner every five seconds.
    private Handler acChangeHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A null or empty list ends the rotation, because the next tick is only posted inside
            // this branch, so a new message is needed to restart it. Both animators are started
            // without a null check, so they must exist before the first message arrives.
            if (acList != null && acList.size() > 0) {
                acXAnimator.start();
                acYAnimator.start();
                // acType is advanced before it is used, so the first tick shows entry 1, not entry
                // 0. With three entries the ticks show 1, 2, 0, 1 and so on. Taking it modulo the
                // current size keeps the index in range even if acList shrinks between ticks.
                acType++;
                XQRoomActive active = acList.get(acType % acList.size());
                ImageUtil.showImg(XQRoomAudioActivity.this, "https://img-cdn.example/pic/bg/" + active.getIcon(), image_dan, false);
                // Each message re-posts itself, so sending another message while one is pending
                // starts a second chain of ticks that runs alongside the first.
                acChangeHandler.sendEmptyMessageDelayed(0, 5000L);
            }
        }
    };

    private ObjectAnimator acXAnimator;
    private ObjectAnimator acYAnimator;
    private ArrayList<XQRoomActive> acList;
    private int acType;
    private ImageView image_dan;

    private UserPresenter userPresenter;
    private ZegoLiveRoom zegoLiveRoom;
    private EnterRoom enterRoom;
    /**
     * Set to true only after a successful media room login.
     */
    private boolean isInRoom;

    private TextView btn_title4;


    private IWXAPI api;


    /**
     * Static, with a weak reference, so a queued message does not hold the activity. The callback
     * runs only while the activity is still reachable and not destroyed. The no-argument Handler
     * constructor binds to the Looper of the constructing thread, so it must be built on a thread
     * that has one. The handlers below follow the same pattern.
     */
    private static class GiftSendHandler extends Handler {

        private WeakReference<XQRoomAudioActivity> activityRef;

        private GiftSendHandler(XQRoomAudioActivity activity) {
            activityRef = new WeakReference<XQRoomAudioActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null && !activityRef.get().isDestroyed()) {
                activityRef.get().checkSendGiftList();
            }
        }
    }

    GiftSendHandler giftHandler;

    private static class QRListHandler extends Handler {
        private WeakReference<XQRoomAudioActivity> activityRef;

        private QRListHandler(XQRoomAudioActivity activity) {
            activityRef = new WeakReference<XQRoomAudioActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null && !activityRef.get().isDestroyed()) {
                activityRef.get().checkQRList();
            }
        }
    }

    private QRListHandler qrHandler;


    private static class HideDialogHandler extends Handler {
        private WeakReference<XQRoomAudioActivity> activityRef;

        private HideDialogHandler(XQRoomAudioActivity activity) {
            activityRef = new WeakReference<XQRoomAudioActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null && !activityRef.get().isDestroyed()) {
                activityRef.get().hideCustomDialog();
            }
        }
    }

    private HideDialogHandler dialogHandler;



    /**
     * Each message runs one checkAngelList(). This handler never re-posts, so any follow-up
     * scheduling has to come from outside it.
     */
    private Handler angelHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            checkAngelList();
        }
    };

    private static class CardDismissHandler extends Handler {

        private WeakReference<XQRoomAudioActivity> activityRef;

        private CardDismissHandler(XQRoomAudioActivity activity) {
            activityRef = new WeakReference<XQRoomAudioActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null && !activityRef.get().isDestroyed()) {
                activityRef.get().dismissCard();
            }
        }
    }

    private CardDismissHandler cardDismissHandler;

    private Bitmap manBmp;
    private Bitmap womanBmp;
    private int windowWidth;

    private long pressTime;

    private int redRainCount;
    private Handler redHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // One message ends one round. The packet view is hidden and its animator cleared
            // before redRainCount is decremented, so redRain() already sees the remaining count.
            // Starting from 3, the call here sees 2.
            redPacketView.setVisibility(View.GONE);
            redPacketView.clearAnimator();
            redRainCount--;
            redRain();
        }
    };
    private RedPacketView redPacketView;
    private long kbTime;
    private String danUrl;
    private String christmasUrl;

    private static final int SDK_PAY_FLAG = 1;

    private String orderId;
    private String rid;

    private ArrayList<ActionApply> applyUserList;
    private ArrayList<Familiar.User> groupUserList;
    /**
     * Selection state of these lists is read by the invite methods; only entries with isSelected
     * set are invited.
     */
    private ArrayList<NearBy.User> nearbyUserList;
    private ArrayList<MainPageResponse.LoverApplys> mLoverApplysList;
    private ArrayList<LoveDayResponse> qrList;
    private ArrayList<ChatMessage> onlineList;
    private ArrayList<ChatMessage> mList;
    private ArrayList<ChatMessage> sendGiftList;
    private ArrayList<ChatMessage> angelList;
    private ActionSpeakerOn mActionSpeakerOn;


    private int invitedPos;

    private ArrayList<Gift> allGiftList;
    private ArrayList<Gift> giftList;
    private Gift diamondGift;
    private ArrayList<Gift> giftPackageList;
    private int groupType;
    private String roomType;

    private YDY_ChatInvitePart1Adapter part1Adapter;
    private YDY_ChatInvitePart2Adapter part2Adapter;
    private YDY_ChatInvitePart3Adapter part3Adapter;
    private YDY_ChatInvitePart3Adapter part4Adapter;

    private YDY_ChatMessageNewAdapter adapter;
    private YDY_ChatAllAdapter allAdapter;
    private YDY_GiftAdapter YDYGiftAdapter;
    private YDY_GiftPackageAdapter YDYGiftPackageAdapter;
    private TextView btn_gift_all;
    private TextView btn_gift_and_package;

    private ShopEnterView shopEnterView;
    private BlessEnterView blessEnterView;
    private boolean isActive;
    private RewardDialog rewardDialog;
    private CustomDialog customVipDialog;
    private WomenKingEnterView womenKingEnterView;

    private boolean fromBD;

    private SVGAImageView imageView_svga;
    private SVGAImageView imageView_svga_special;
    private SVGAParser parser;
    ImageView animation_image3;
    private CustomDialog customDialog;

    private BalloonView animation6;
    private DiamondGiftView animation100;


    private float ownerSy;

    private int windowHeight;


    private TextView btn_send;

    private ArrayList<TextView> titleList;

    private TextView tv_jd_left;
    private ImageView iv_sp;

    private TextView tv_jd_right;
    private ImageView image_jd_left;
    private ImageView image_jd_right;
    /**
     * Index into chatSpeakerList of the seat a gift goes to: 0 for the input or iv_gift0, 1 to 4
     * for the first row, 5 to 8 for the doubled ids.
     */
    private int GIFTUSERINDEX;
    private int CURRENT_TYPE;

    private String indexBtn;

    private View layout_online;
    private View layout_online2;
    private View layout_online_all;
    private ImageView anchor_avatar;

    private TextView anchor_name;
    private ImageView anchor_mic;
    private TextView anchor_speaker_off_view1;
    private TextView anchor_speaker_off_view2;
    private ImageView anchor_avatar_guest1;
    private TextView anchor_name_guest1;
    private ImageView anchor_mic_guest1;

    private ImageView anchor_avatar_guest2;
    private TextView anchor_name_guest2;
    private ImageView anchor_mic_guest2;

    private ImageView anchor_avatar_guest3;
    private TextView anchor_name_guest3;
    private ImageView anchor_mic_guest3;

    private TextView anchor_speaker_off_view3;
    private TextView anchor_speaker_off_view4;

    private ImageView anchor_avatar_guest4;
    private TextView anchor_name_guest4;
    private ImageView anchor_mic_guest4;

    private TextView anchor_name_guest5;
    private ImageView anchor_mic_guest5;
    private TextView anchor_name_guest6;
    private ImageView anchor_mic_guest6;
    private TextView anchor_name_guest7;
    private ImageView anchor_mic_guest7;
    private TextView anchor_name_guest8;
    private ImageView anchor_mic_guest8;


    /**
     * Guest seats 5 to 8 use the views suffixed 11, 22, 33 and 44 for avatar, operation layout and
     * speaker-off view, but the name and mic views for those seats keep the suffixes 5 to 8.
     */
    private ImageView anchor_avatar_guest11;
    private TextView anchor_speaker_off_view11;

    private ImageView anchor_avatar_guest22;
    private TextView anchor_speaker_off_view22;
    private TextView anchor_guest2_online;
    private ImageView anchor_avatar_guest33;
    private TextView anchor_speaker_off_view33;
    private ImageView anchor_avatar_guest44;
    private TextView anchor_speaker_off_view44;

    private TextView tv_tag2;
    private View layout_op0;
    private View layout_op1;
    private View layout_op2;
    private View layout_op3;
    private View layout_op4;
    private View layout_op11;
    private View layout_op22;
    private View layout_op33;
    private View layout_op44;
    private View layout_gift;


    private AlertDialog jdGiftDialog;
    private AlertDialog jdDialog;

    private TextView layout_gift_title;
    private ImageView layout_gift_icon;
    private TextView layout_gift_title_sub;
    private ImageView layout_gift_icon_sub;
    private TextView layout_gift_diamond_left;
    private RecyclerView layout_gift_recycler;
    private RecyclerView layout_gift_recycler_package;
    private ImageView layout_christmas;

    private CSDialog mCSDialog;


    private View layout_guest_info;
    private View backView;
    private View parentView;
    private RecyclerView recyclerView;

    private TextView guest_info_title;
    private TextView guest_info_declare;
    private ImageView guest_info_image;

    private EditText input_message;
    private TextView dialog_gift_title;

    private View dialog_gift_back;
    private ImageView dialog_gift_iv;
    private ImageView dialog_gift_state;
    private TextView dialog_gift_title_sub;
    private TextView dialog_info_tag1;
    private TextView dialog_info_tag2;
    private TextView dialog_info_tag3;
    private TextView dialog_info_tag4;
    private TextView dialog_info_tag5;
    private TextView dialog_info_tag6;
    private TextView dialog_heart;

    private AlertDialog applyDialog;
    private AlertDialog inviteDialog;
    private AlertDialog qlSetDialog;
    private AlertDialog qlBindDialog;
    private AlertDialog qlRuleDialog;
    private AlertDialog joinDialog;
    private AlertDialog destroyDialog;
    private boolean fromNotification;
    private MediaPlayer mediaPlayer;
    private MediaPlayer mediaPlayer2;
    private int goodsCount;

    private YDY_QLSetAdapter qlSetAdapter;
    private ImageView iv_ql_icon;
    private TextView tv_ql_title;
    private TextView tv_ql_title_sub;
    /**
     * Slot 0 always holds the owner and slots 1 to 8 hold the guests, so guest seat n sits at
     * index n. Every stream id written here is uid + "xq", and publisher and player must build it
     * the same way or playback finds no stream.
     */
    private ArrayList<ChatSpeaker> chatSpeakerList;
    private ArrayList<Familiar.User> familiarUserList;

    private int EggAmount;

    private String receiverId;
    /**
     * Selected invite tab: 0 online, 1 nearby, 2 familiar, 3 group members. It also indexes
     * titleList, so it must stay below titleList.size().
     */
    private int TITLETAG;
    private ChatMessage cardMsg;
    private String goodsPrice;
    private Angel1EnterView angel1View;
    private ActionOnBind onBind;
    private ActionOnAngelBind onAngelBind;
    private Angel2EnterView angel2View;
    private ImageView iv_angel_a1;
    private ImageView iv_angel_a2;
    private TextView tv_angel_a1;
    private TextView tv_angel_a2;
    private WrapLinearLayout wrapLayout;
    private Angel3EnterView angel3View;

    private boolean sendGiftShowed;
    private QR1View qr1View;

    private QR2View qr2View;

    private QR3View qr3View;

    private boolean angelShowed;

    private boolean qrShowed;

    private boolean isOwner;

    private ImageView btn_jd_left;
    private ImageView btn_jd_right;
    private boolean isForbidSpeak;
    private boolean autoToMic;

    private ImageView btn_apply;
    private boolean allSelected;
    private RecyclerView online_recycler;
    private long exitTime;

    private TextView btn_apply_tag;
    private AlertDialog angelSetDialog;
    private TextView text_in_finish;
    private View layout_finish;

    private long stayTime;
    private long resumeTime;
    private boolean applyed;

    private ImageView btn_all_invite;
    private View layout_all_invite;
    private View layout_apply;
    private View btn_share;
    private View btn_share_tag;
    private View layout_sp;
    private ImageView iv_ac_tag1;
    private ImageView iv_ac_tag2;


    // Checks once a minute while the user has no diamonds; on a random hit shows the gift dialog once
    private Handler bdHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // With one or more diamonds the check neither re-arms nor shows anything, so polling
            // stops for good until a new message is sent.
            if (Preference.getInt(XQRoomAudioActivity.this, "diamond") == 0) {
                // nextInt(10) yields 0..9, so each check has a 1 in 10 chance of showing the
                // dialog; the other 9 in 10 re-arm the check 60 seconds later.
                if (new Random().nextInt(10) != 5) {
                    if (bdHandler != null) {
                        // Clearing pending messages before re-sending keeps at most one check
                        // queued, so repeated handling never stacks timers.
                        bdHandler.removeCallbacksAndMessages(null);
                        bdHandler.sendEmptyMessageDelayed(0, 60000L);
                    }
                } else {
                    // On a hit the timer is cancelled before the dialog logic, so no further
                    // checks run after a hit.
                    if (bdHandler != null) {
                        bdHandler.removeCallbacksAndMessages(null);
                    }
                    // bdShowed is never reset here, so the gift dialog opens at most once per
                    // activity instance even if the handler is started again.
                    if (!bdShowed) {
                        bdShowed = true;
                        if (bdDialog == null) {
                            bdDialog = new BDDialog(XQRoomAudioActivity.this, R.style.UserPreferDialogStyle);
                        }
                        long time = Preference.getLong(XQRoomAudioActivity.this, "new_bie_time");
                        // newBie is true when differentDays returns zero or less for now against
                        // the stored time; it is sent as "1", otherwise "2".
                        boolean newBie = FormatUtil.differentDays(new Date(System.currentTimeMillis()), new Date(time)) <= 0;
                        userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomAudioActivity.this, "1027000000000", "壁咚礼物", null, String.format("%s", Preference.getInt(XQRoomAudioActivity.this, "userGender")), newBie ? "1" : "2"));
                        bdDialog.setDataAndEvent(new BDDialog.OnClickEvent() {
                            @Override
                            public void onConfirm(int which) {
                                // Sending the gift needs at least 1 diamond in the local
                                // preference; below that the charge dialog is offered instead.
                                if (Preference.getInt(XQRoomAudioActivity.this, "diamond") >= 1) {
                                    bdDialog.dismiss();
                                    sendGift(bdGift, gid, false);
                                } else {
                                    ToastUtil.show(XQRoomAudioActivity.this, "爱心不足");
                                    userPreferDialog.setDataAndEvent("charge", new UserPreferDialog.OnClickEvent() {
                                        @Override
                                        public void onConfirm(Object object) {
                                            if (object instanceof Charge) {
                                                Log.d("XQRoomAudioActivity==", "onConfirm:Charge== " + object.toString());
                                                // Marks this charge as started from the gift dialog
                                                // so postDot sends the recharge trace once the
                                                // payment is confirmed.
                                                fromBD = true;
                                                Charge charge = (Charge) object;
                                                // goodsCount is kept until the paid response arrives
                                                // and is then added to the local diamond count; a
                                                // later charge choice overwrites it.
                                                goodsCount = charge.getDiamond();
                                                goodsPrice = charge.getPrice();
                                                Map<String, Object> params = new HashMap<>();
                                                params.put("goodsId", charge.getId());
                                                params.put("goodsType", "diamond");
                                                params.put("source", 1);
                                                // Only types 0 and 1 create an order; any other
                                                // charge type is ignored without a request or a
                                                // message.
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


    /**
     * The extras set here use the same keys that parseIntent reads; fromNotification is not set,
     * so it reads as false.
     */
    public static void startActivity(Context context, String rid, String roomType, boolean isOwner) {
        Intent intent = new Intent(context, XQRoomAudioActivity.class);
        intent.putExtra("rid", rid);
        intent.putExtra("roomType", roomType);
        intent.putExtra("isOwner", isOwner);
        context.startActivity(intent);
    }


    /**
     * The trace is skipped when the presenter is not yet created.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        rid = getIntent().getStringExtra("rid");
        roomType = getIntent().getStringExtra("roomType");
        isOwner = getIntent().getBooleanExtra("isOwner", false);
        fromNotification = getIntent().getBooleanExtra("fromNotification", false);
        if (fromNotification && userPresenter != null) {
            userPresenter.traceAll(DeviceUtil.getTrackMap(this, "1028100000000", "系统通知-唤醒", null, null, null));
        }
        removeNotification();
    }


    @Override
    public void parseIntent() {
        // Missing extras default to null for the strings and false for both flags.
        rid = getIntent().getStringExtra("rid");
        roomType = getIntent().getStringExtra("roomType");
        isOwner = getIntent().getBooleanExtra("isOwner", false);
        fromNotification = getIntent().getBooleanExtra("fromNotification", false);
    }


    private void postDot() {
        if (fromBD) {
            // Cleared before tracing so a second paid response for the same flow does not send the
            // trace again.
            fromBD = false;
            long time = Preference.getLong(this, "new_bie_time");
            boolean newBie = FormatUtil.differentDays(new Date(System.currentTimeMillis()), new Date(time)) <= 0;
            userPresenter.traceAll(DeviceUtil.getTrackMap(this, "1027100000000", "壁咚礼物-充值", null, String.format("%s", Preference.getInt(this, "userGender")), newBie ? "1" : "2"));
        }
    }


    @Override
    public void success(int rspCode, Object object) {
        // Dispatches presenter results by request code; unknown codes are ignored.
        switch (rspCode) {
            case 10061:
                if (object instanceof OrderCreateResponse) {
                    OrderCreateResponse orderCreateResponse = (OrderCreateResponse) object;
                    pay(orderCreateResponse);
                }
                break;
            case 10020:
                parseUserInfo(object);
                break;
            case 10004:
                parseGiftUserInfo(object);
                break;
            case 10005:
                parseDialogUserInfo(object);
                break;
            case 10012:
                parseDialogUserInfoPrefer(object);
                break;
            case 10016:
                ToastUtil.show(this, "好友添加成功");
                break;
            case 10051:
                if (object instanceof Familiar) {
                    // The list is cleared first so repeated responses replace the entries instead
                    // of adding to them.
                    familiarUserList.clear();
                    Log.d("XQRoomAudioActivity==", "success:Mail " + object.toString());
                    Familiar familiar = (Familiar) object;
                    if (familiar.getUserList() != null && familiar.getUserList().size() > 0) {
                        familiarUserList.addAll(familiar.getUserList());
                    }
                    if (familiarUserList.size() > 0) {
                        layout_all_invite.setVisibility(View.VISIBLE);
                    } else {
                        layout_all_invite.setVisibility(View.GONE);
                    }
                    // This list and the group list share online_recycler, so whichever response
                    // arrives last decides which adapter is shown.
                    part3Adapter.setData(familiarUserList);
                    online_recycler.setAdapter(part3Adapter);
                    online_recycler.setVisibility(View.VISIBLE);
                }
                break;
            case 10052:
                if (object instanceof Familiar) {
                    groupUserList.clear();
                    Log.d("XQRoomAudioActivity==", "success:Mail " + object.toString());
                    Familiar familiar = (Familiar) object;
                    if (familiar.getUserList() != null && familiar.getUserList().size() > 0) {
                        groupUserList.addAll(familiar.getUserList());
                        layout_all_invite.setVisibility(View.VISIBLE);
                    }
                    // The invite layout is shown only while the group list has entries and hidden
                    // when the response is empty or has no list.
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
            case 10063:
                if (object instanceof OrderCreateAliResponse) {
                    OrderCreateAliResponse orderCreateResponse = (OrderCreateAliResponse) object;
                    aliPay(orderCreateResponse);
                }
            case 10062:
                if (object instanceof OrderPayedResponse) {
                    // The local balance is increased by goodsCount from the last chosen charge,
                    // not by an amount read from this response.
                    Preference.saveInt(this, "diamond", Preference.getInt(this, "diamond") + goodsCount);
                    // postDot runs before updateDiamond; it only traces when fromBD is set and
                    // clears it, so each gift-dialog recharge is traced once.
                    postDot();
                    updateDiamond();
                    ToastUtil.show(this, "充值成功");
                }
                break;
            case 20034:
                if (object instanceof ShareDetailResponse) {
                    ShareDetailResponse response = (ShareDetailResponse) object;
                    // The share fields are stored in preferences before the dialog is set up, so
                    // the share actions read the latest server values.
                    Preference.saveString(this, "key_tag_share_bg", response.getBgImg()); //背景图
                    Preference.saveString(this, "key_tag_share_content1", response.getContent1());
                    Preference.saveString(this, "key_tag_share_content2", response.getContent2());
                    Preference.saveString(this, "key_tag_share_content3", response.getContent3());
                    Preference.saveString(this, "key_tag_share_poster_bg", response.getPosterBgImg()); //生成海報背景
                    Preference.saveString(this, "key_tag_share_content", response.getShareContent()); //分享內容
                    Preference.saveString(this, "key_tag_share_img", response.getShareImg()); //分享圖片
                    Preference.saveString(this, "key_tag_share_id", response.getShareId()); //分享code
                    if (shareNewDialog == null) {
                        shareNewDialog = new ShareNewDialog(this, R.style.UserPreferDialogStyle);
                    }
                    shareNewDialog.setDataAndEvent(new ShareNewDialog.OnClickEvent() {
                        @Override
                        public void onConfirm(int which) {
                            // Choice 0 is only traced here; choice 1 starts the mini-program
                            // share.
                            switch (which) {
                                case 0:
                                    userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomAudioActivity.this, "1024000000000", "分享上麦", null, null, null));
                                    break;
                                case 1:
                                    shareToMiniWXShare();
                                    break;
                            }
                        }
                    });
                }
                break;
        }
    }


    private void parseUserInfo(Object object) {
        if (object instanceof MainPageResponse) {
            MainPageResponse response = (MainPageResponse) object;
            // Only the first avatar is used; a value not starting with "http" is treated as a path
            // and prefixed with the CDN base.
            if (response.getAvatar() != null && response.getAvatar().size() > 0) {
                String avatar = (String) response.getAvatar().get(0);
                if (avatar.startsWith("http")) {
                    ImageUtil.showImg(this, avatar, guest_info_image, true);
                } else {
                    ImageUtil.showImg(this, "https://cdn.example/user/avatar/v1/" + avatar, guest_info_image, true);
                }
            } else if (response.getGender() == 2) {
                ImageUtil.showImg(this, R.drawable.default_girl, guest_info_image, false);
            } else {
                ImageUtil.showImg(this, R.drawable.default_boy, guest_info_image, false);
            }
            guest_info_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserDetailPageActivity.startActivity(XQRoomAudioActivity.this, response.getUid());
                }
            });
            guest_info_title.setText(response.getNickName());
            guest_info_declare.setText(FormatUtil.isNotEmpty(response.getDeclaration()) ? response.getDeclaration() : "暂无");
            // Each tag is hidden when its value is empty so no blank chips remain from an earlier
            // user.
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
            // Condition tags are added in a fixed order: location, age, height, education, income;
            // empty ones are skipped.
            ArrayList<String> list = new ArrayList<>();
            if (FormatUtil.isNotEmpty(response.getCdLocation())) {
                list.add(String.format("所在地：%s", response.getCdLocation()));
            }
            if (FormatUtil.isNotEmpty(response.getCdAge())) {
                list.add(String.format("年龄：%s", response.getCdAge()));
            }
            if (FormatUtil.isNotEmpty(response.getCdHeight())) {
                list.add(String.format("身高：%s", response.getCdHeight()));
            }
            if (FormatUtil.isNotEmpty(response.getCdEducation())) {
                list.add(String.format("最低学历：%s", response.getCdEducation()));
            }
            if (FormatUtil.isNotEmpty(response.getCdIncome())) {
                list.add(String.format("最低收入：%s", response.getCdIncome()));
            }
            // Old tags are removed first, since this method can run again for another user on the
            // same layout.
            wrapLayout.removeAllViews();
            for (String tag : list) {
                View view = LayoutInflater.from(this).inflate(R.layout.item_guest_info_tag, null);
                ((TextView) view.findViewById(R.id.guest_item)).setText(tag);
                wrapLayout.addView(view);
            }
            backView.setVisibility(View.VISIBLE);
            layout_guest_info.setVisibility(View.VISIBLE);
        }
    }


    private void parseGiftUserInfo(Object object) {
        if (object instanceof MainPageResponse) {
            MainPageResponse response = (MainPageResponse) object;
            // With no avatar the icon keeps whatever image it already had; only the gender badge
            // below is always set.
            if (response.getAvatar() != null && response.getAvatar().size() > 0) {
                String avatar = (String) response.getAvatar().get(0);
                if (avatar.startsWith("http")) {
                    ImageUtil.showImg(this, avatar, layout_gift_icon, true);
                } else {
                    ImageUtil.showImg(this, "https://cdn.example/user/avatar/v1/" + avatar, layout_gift_icon, true);
                }
            }
            layout_gift_title.setText(response.getNickName());
            layout_gift_title_sub.setText(String.format("ID:%s", response.getUid()));
            if (response.getGender() == 2) {
                ImageUtil.showImg(this, R.drawable.girl, layout_gift_icon_sub, false);
            } else {
                ImageUtil.showImg(this, R.drawable.boy, layout_gift_icon_sub, false);
            }
            // receiverId is taken from the shown user so a later gift goes to the person on this
            // card.
            receiverId = response.getUid();
            backView.setVisibility(View.VISIBLE);
            layout_gift.setVisibility(View.VISIBLE);
        }
    }


    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SDK_PAY_FLAG) {
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // The SDK result alone does not credit anything; the order is checked with the
                    // server, and only when an order id is known.
                    if(FormatUtil.isNotEmpty(orderId)){
                        userPresenter.getAliPayedResult(orderId);
                    }
                } else {
                    ToastUtil.show(XQRoomAudioActivity.this, "取消支付");
                }
            }
        }
    };


    /**
     * Same weak-reference rule as the dismiss handler; room data arriving after destruction is
     * dropped.
     */
    private static class RoomDataHandler implements OnDataHandler {
        private WeakReference<XQRoomAudioActivity> activityRef;

        private RoomDataHandler(XQRoomAudioActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            if (activityRef.get() != null && !activityRef.get().isDestroyed()) {
                BaseResponse baseResponse = new Gson().fromJson(data.getBodyJson().toString(), BaseResponse.class);
                // Code 200 posts event 50004; any other code posts 15002 with the parsed error
                // text.
                if (baseResponse.getCode() == 200) {
                    EventBus.getDefault().post(new CustomEvent(50004));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                }
            }
        }
    }



    @Override
    public void failed(String msg) {
        ToastUtil.show(this, msg);
    }


    private void parseDialogUserInfo(Object object) {
        if (object instanceof MainPageResponse) {
            MainPageResponse userResponse = (MainPageResponse) object;
            userResponse.setOwner(isOwner);
            // Slot 0 of chatSpeakerList is skipped, so only a uid found in slots 1 to 8 marks the
            // user as on a speaker. Null entries and empty uids never match.
            for (int i = 1; i < chatSpeakerList.size(); i++) {
                ChatSpeaker speaker = chatSpeakerList.get(i);
                if (speaker != null && FormatUtil.isNotEmpty(speaker.getUid()) && speaker.getUid().equals(userResponse.getUid())) {
                    userResponse.setOnSpeaker(true);
                    break;
                }
            }
            userResponse.setRoomType(roomType);
            customVipDialog.setDataAndEvent(userResponse, new CustomDialog.OnClickEvent() {
                @Override
                public void onConfirm(Object object) {
                    if (object instanceof CustomEvent) {
                        CustomEvent event = (CustomEvent) object;
                        switch (event.getType()) {
                            case 17000:
                                input_message.setText(String.format("@%s ", event.getContent()));
                                // The "@name " text replaces the whole input, and the cursor is
                                // moved to its end so typing continues after the mention.
                                input_message.setSelection(input_message.getText().toString().length());
                                break;
                            case 17001:
                                // receiverId is assigned before showGiftChoose(4) runs, so the
                                // chooser sees this user as the receiver.
                                receiverId = event.getContent();
                                showGiftChoose(4);
                                break;
                            case 17002:
                                boolean isOnSpeaker = false;
                                // This uses the same index-1 start as the check above. The result
                                // is passed on to the detail page as its isOnSpeaker flag.
                                for (int i = 1; i < chatSpeakerList.size(); i++) {
                                    if (FormatUtil.isNotEmpty(chatSpeakerList.get(i).getUid()) && chatSpeakerList.get(i).getUid().equals(event.getContent())) {
                                        isOnSpeaker = true;
                                        break;
                                    }
                                }
                                UserDetailPageActivity.startActivity(XQRoomAudioActivity.this, event.getContent(), isOnSpeaker);
                                break;
                            case 17004:
                                UserFansActivity.startActivity(XQRoomAudioActivity.this, event.getContent());
                                break;
                            case 50002:
                                final ArrayList<MainPageResponse.LoverApplys> mLoverApplys = event.getLoverApplys();
                                // A non-empty list replaces the stored applies and opens
                                // qlSetDialog. A null or empty list opens qlRuleDialog instead.
                                // Either dialog being null means nothing is shown.
                                if (mLoverApplys != null && mLoverApplys.size() > 0) {
                                    mLoverApplysList.clear();
                                    mLoverApplysList.addAll(mLoverApplys);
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
                            default:
                                break;
                        }
                    }
                }
            });
        }
    }


    /**
     * Gifts come from the raw gift resource while XQApplication.giftList is null, otherwise from
     * that shared list. In both cases id 100 goes to diamondGift and id 99 to bdGift, and neither
     * enters any list. allGiftList keeps every other gift, while giftList keeps only those with
     * show == 1.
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
                String giftContent = new String(buffer);
                JSONArray giftArr = new JSONArray(giftContent);
                Gson gson = new Gson();
                giftList = new ArrayList<>();
                allGiftList = new ArrayList<>();
                for (int i = 0; i < giftArr.length(); i++) {
                    Gift item = gson.fromJson(giftArr.get(i).toString(), Gift.class);
                    if (item.getId() == 100) {
                        diamondGift = item;
                    } else if (item.getId() == 99) {
                        bdGift = item;
                    } else {
                        allGiftList.add(item);
                        if (item.getShow() == 1) {
                            giftList.add(item);
                        }
                    }
                }
            } else {
                giftList = new ArrayList<>();
                allGiftList = new ArrayList<>();
                for (Gift item : XQApplication.giftList) {
                    if (item.getId() == 100) {
                        diamondGift = item;
                    } else if (item.getId() == 99) {
                        bdGift = item;
                    } else {
                        allGiftList.add(item);
                        if (item.getShow() == 1) {
                            giftList.add(item);
                        }
                    }
                }
            }
            // giftList is replaced by the list DataUtil returns, and that returned list is what
            // the adapter below receives.
            giftList = DataUtil.parseGiftData(this, giftList);

            YDYGiftAdapter = new YDY_GiftAdapter(this, giftList, new OnItemClickHandler() {
                @Override
                public void onItemClick(int position) {
                    onGiftChoose(position);
                }
            });
            layout_gift_recycler.setAdapter(YDYGiftAdapter);

            // The package list is rebuilt empty on every call, so a missing or empty "key_bags"
            // preference leaves the package tab with no items.
            giftPackageList = new ArrayList<>();
            //将key_bags中数据取出来取对应allGiftList相应字段
            if (FormatUtil.isNotEmpty(Preference.getString(this, "key_bags"))) {
                JSONObject bagsObj = new JSONObject(Preference.getString(this, "key_bags"));
                Log.d("XQRoomAudioActivity==", "parseGift: " + bagsObj.toString());
                for (int i = 0; i < allGiftList.size(); i++) {
                    // "key_bags" is a JSON object keyed by gift id as text. optInt gives 0 for a
                    // missing key, so 0 means the gift is not in the bag. For example, {"12":3}
                    // with gift 12 in allGiftList yields one item with id 12, diamond 3, and gift
                    // 12's name and img. Keys for ids 99, 100, or gifts not in allGiftList are
                    // never read.
                    int parseGiftId = bagsObj.optInt(String.format("%s", allGiftList.get(i).getId()));
                    Log.d("XQRoomAudioActivity==", "parseGiftId: "+parseGiftId+"  and  "+allGiftList.get(i).getId());
                    if (parseGiftId != 0) {
                        Gift item = new Gift();
                        item.setId(allGiftList.get(i).getId());
                        item.setDiamond(parseGiftId);
                        item.setName(allGiftList.get(i).getName());
                        item.setImg(allGiftList.get(i).getImg());
                        giftPackageList.add(item);
                    }
                }
            }

            YDYGiftPackageAdapter = new YDY_GiftPackageAdapter(this, giftPackageList, new OnItemClickHandler() {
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
    protected void setStatusBarDarkTheme(boolean dark) {
        // The argument is ignored, and false is always passed up.
        super.setStatusBarDarkTheme(false);
    }


    /**
     * The list always holds exactly 9 non-null placeholders, so indexes 0 to 8 can be read without
     * range or null checks on the entries themselves.
     */
    private void resetChatSpeakerList() {
        chatSpeakerList = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            ChatSpeaker chatSpeaker = new ChatSpeaker();
            chatSpeakerList.add(chatSpeaker);
        }
    }


    /**
     * 加入组
     */
    private void groupJoin() {
        try {
            JSONObject param = new JSONObject();
            param.put("gid", gid);
            XQApplication.getClient(this).request("hall.hallHandler.groupJoin", param.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    BaseResponse backData = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    // Success here needs both error == 0 and code == 200. Anything else is posted
                    // as an error event with the parsed message.
                    if (backData.getError() == 0 && backData.getCode() == 200) {
                        EventBus.getDefault().post(new CustomEvent(20054));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(backData.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d("XQRoomAudioActivity==", "groupJoin: error");
        }

    }


    private void removeNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }


    private void resetJdView() {
        // The egg dialog opens only inside the egg activity's time window. Outside it, only the
        // toast is shown.
        if (!checkEggActive()) {
            ToastUtil.show(this, "活动已结束");
            return;
        }
        btn_jd_left.setBackgroundResource(R.drawable.bg_jd_btn_left);
        btn_jd_right.setBackgroundResource(R.drawable.bg_jd_btn_right);
        image_jd_left.setImageResource(R.drawable.icon_jd_left_qq);
        image_jd_right.setImageResource(R.drawable.icon_jd_right_qq);
        jdDialog.show();
        // The size is applied after show(), so the dialog window fills the screen.
        if (jdDialog.getWindow() != null) {
            jdDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }


    private void hitEgg() {
        try {
            JSONObject param = new JSONObject();
            param.put("amount", EggAmount);
            XQApplication.getClient(this).request("hall.hallHandler.hitEgg", param.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQRoomAudioActivity==", "onData:applySpecialRoom== " + message.getBodyJson());
                    BaseResponse backData = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    // Unlike groupJoin, only error == 0 is checked. The whole message, not the
                    // parsed response, is forwarded in the success event.
                    if (backData.getError() == 0) {
                        EventBus.getDefault().post(new CustomEvent(40003, message));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15005, ParseErrorUtil.parseError(backData.getError())));
                    }
                }
            });
        } catch (Exception e) {
        }
    }


    /**
     * acList is rebuilt from the stored activity JSON. An entry counts as running only when
     * startTime < now < endTime, with both bounds exclusive. If parsing fails, acList keeps
     * whatever was added before the failure.
     */
    private void checkActive() {
        String string = Preference.getString(this, "key_active_content");
        acList = new ArrayList<>();
        try {
            JSONArray jsonObject = new JSONArray(string);
            Gson gson = new Gson();
            for (int i = 0; i < jsonObject.length(); i++) {
                JSONObject optJSONObject = jsonObject.optJSONObject(i);
                if (optJSONObject != null) {
                    XQRoomActive xQRoomActive = gson.fromJson(optJSONObject.toString(), XQRoomActive.class);
                    switch (xQRoomActive.getType()) {
                        // Each "eggNewYear" entry overwrites danUrl, so with several such entries
                        // the last one decides. An expired one sets it to null.
                        case "eggNewYear": {
                            if (xQRoomActive.getEndTime() > System.currentTimeMillis() && System.currentTimeMillis() > xQRoomActive.getStartTime()) {
                                danUrl = xQRoomActive.getUrl();
                                acList.add(xQRoomActive);
                            } else {
                                danUrl = null;
                            }
                            break;
                        }
                        default: {
                            // Other types are listed only when running, with jumpType 1 and a
                            // non-empty jumpUrl.
                            if ((xQRoomActive.getEndTime() > System.currentTimeMillis() && System.currentTimeMillis() > xQRoomActive.getStartTime()) && xQRoomActive.getJumpType() == 1 && FormatUtil.isNotEmpty(xQRoomActive.getJumpUrl())) {
                                acList.add(xQRoomActive);
                            }
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Only the first "eggNewYear" entry is checked, because the loop returns on the first match.
     * This can differ from checkActive, where the last entry wins. optLong reads a missing endTime
     * as 0, which makes the activity inactive. A missing or unparsable preference gives false.
     */
    private boolean checkEggActive() {
        String string = Preference.getString(this, "key_active_content");
        try {
            JSONArray jsonObject = new JSONArray(string);
            for (int i = 0; i < jsonObject.length(); i++) {
                JSONObject optJSONObject = jsonObject.optJSONObject(i);
                if (optJSONObject != null && "eggNewYear".equals(optJSONObject.optString("type"))) {
                    return (optJSONObject.optLong("endTime") > System.currentTimeMillis() && System.currentTimeMillis() > optJSONObject.optLong("startTime"));
                }
            }
        } catch (Exception e) {
        }
        return false;
    }


    /**
     * This works like checkEggActive, matching the type string exactly as written here. Only the
     * first matching entry counts.
     */
    private boolean checkChristmasActive() {
        String string = Preference.getString(this, "key_active_content");
        try {
            JSONArray jsonObject = new JSONArray(string);
            for (int i = 0; i < jsonObject.length(); i++) {
                JSONObject optJSONObject = jsonObject.optJSONObject(i);
                if (optJSONObject != null && "chrismas".equals(optJSONObject.optString("type"))) {
                    return (optJSONObject.optLong("endTime") > System.currentTimeMillis() && System.currentTimeMillis() > optJSONObject.optLong("startTime"));
                }
            }
        } catch (Exception e) {
        }
        return false;
    }


    /**
     * A click hides the clicked layout, then stops and hides the off view paired with it. A view
     * whose id is not one of the eight only gets hidden.
     */
    private void hideOpLayout(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.GONE);
                switch (view.getId()) {
                    case R.id.layout_op1:
                        anchor_speaker_off_view1.clearAnimation();
                        anchor_speaker_off_view1.setVisibility(View.GONE);
                        break;
                    case R.id.layout_op2:
                        anchor_speaker_off_view2.clearAnimation();
                        anchor_speaker_off_view2.setVisibility(View.GONE);
                        break;
                    case R.id.layout_op3:
                        anchor_speaker_off_view3.clearAnimation();
                        anchor_speaker_off_view3.setVisibility(View.GONE);
                        break;
                    case R.id.layout_op4:
                        anchor_speaker_off_view4.clearAnimation();
                        anchor_speaker_off_view4.setVisibility(View.GONE);
                        break;
                    case R.id.layout_op11:
                        anchor_speaker_off_view11.clearAnimation();
                        anchor_speaker_off_view11.setVisibility(View.GONE);
                        break;
                    case R.id.layout_op22:
                        anchor_speaker_off_view22.clearAnimation();
                        anchor_speaker_off_view22.setVisibility(View.GONE);
                        break;
                    case R.id.layout_op33:
                        anchor_speaker_off_view33.clearAnimation();
                        anchor_speaker_off_view33.setVisibility(View.GONE);
                        break;
                    case R.id.layout_op44:
                        anchor_speaker_off_view44.clearAnimation();
                        anchor_speaker_off_view44.setVisibility(View.GONE);
                        break;
                }
            }
        });
    }


    /**
     * Wires up every view, dialog and handler of the room, then enters it. The owner and the other
     * users get different controls, so isOwner has to be known before that split.
     */
    @Override
    public void initView() {
        shopEnterView = (ShopEnterView) findViewById(R.id.shopEnterView);

        // indexBtn is read once here and used for the apply button of non-owners further down.
        indexBtn = Preference.getString(this, "key_tag_share_btn_room");

        //祝福
        blessEnterView = (BlessEnterView) findViewById(R.id.blessEnterView);
        //女王驾到
        womenKingEnterView = (WomenKingEnterView) findViewById(R.id.womenKingEnterView);
        //动画弹出
        layout_op0 = findViewById(R.id.layout_op0);
        layout_op1 = findViewById(R.id.layout_op1);
        layout_op2 = findViewById(R.id.layout_op2);
        layout_op3 = findViewById(R.id.layout_op3);
        layout_op4 = findViewById(R.id.layout_op4);
        layout_op11 = findViewById(R.id.layout_op11);
        layout_op22 = findViewById(R.id.layout_op22);
        layout_op33 = findViewById(R.id.layout_op33);
        layout_op44 = findViewById(R.id.layout_op44);

        //爱心（送礼物）
        View iv_heart0 = findViewById(R.id.iv_heart0);
        View iv_heart1 = findViewById(R.id.iv_heart1);
        View iv_heart2 = findViewById(R.id.iv_heart2);
        View iv_heart3 = findViewById(R.id.iv_heart3);
        View iv_heart4 = findViewById(R.id.iv_heart4);
        View iv_heart11 = findViewById(R.id.iv_heart11);
        View iv_heart22 = findViewById(R.id.iv_heart22);
        View iv_heart33 = findViewById(R.id.iv_heart33);
        View iv_heart44 = findViewById(R.id.iv_heart44);
        View layout_input = findViewById(R.id.anchor_gift_input);

        View iv_gift0 = findViewById(R.id.iv_gift0);
        View iv_gift1 = findViewById(R.id.iv_gift1);
        View iv_gift2 = findViewById(R.id.iv_gift2);
        View iv_gift3 = findViewById(R.id.iv_gift3);
        View iv_gift4 = findViewById(R.id.iv_gift4);
        View iv_gift11 = findViewById(R.id.iv_gift11);
        View iv_gift22 = findViewById(R.id.iv_gift22);
        View iv_gift33 = findViewById(R.id.iv_gift33);
        View iv_gift44 = findViewById(R.id.iv_gift44);

        hideOpLayout(layout_op0);
        hideOpLayout(layout_op1);
        hideOpLayout(layout_op2);
        hideOpLayout(layout_op3);
        hideOpLayout(layout_op4);
        hideOpLayout(layout_op11);
        hideOpLayout(layout_op22);
        hideOpLayout(layout_op33);
        hideOpLayout(layout_op44);

        initDiamondClickEvent(iv_heart0);
        initDiamondClickEvent(iv_heart1);
        initDiamondClickEvent(iv_heart2);
        initDiamondClickEvent(iv_heart3);
        initDiamondClickEvent(iv_heart4);
        initDiamondClickEvent(iv_heart11);
        initDiamondClickEvent(iv_heart22);
        initDiamondClickEvent(iv_heart33);
        initDiamondClickEvent(iv_heart44);

        initShowGiftChooseClickEvent(layout_input);
        initShowGiftChooseClickEvent(iv_gift0);
        initShowGiftChooseClickEvent(iv_gift1);
        initShowGiftChooseClickEvent(iv_gift2);
        initShowGiftChooseClickEvent(iv_gift3);
        initShowGiftChooseClickEvent(iv_gift4);
        initShowGiftChooseClickEvent(iv_gift11);
        initShowGiftChooseClickEvent(iv_gift22);
        initShowGiftChooseClickEvent(iv_gift33);
        initShowGiftChooseClickEvent(iv_gift44);

        //表情
        layout_sp = findViewById(R.id.layout_sp);
        iv_sp = (ImageView) findViewById(R.id.iv_sp);//大表情
        View sp_close = findViewById(R.id.iv_sp_close);
        sp_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_sp.setVisibility(View.GONE);
            }
        });

        DisplayMetrics dm = getResources().getDisplayMetrics();
        windowHeight = dm.heightPixels;
        windowWidth = dm.widthPixels;

        redPacketView = (RedPacketView) findViewById(R.id.redPacketView);
        parentView = findViewById(R.id.parentView);

        iv_ac_tag1 = (ImageView) findViewById(R.id.iv_ac_tag1);
        iv_ac_tag2 = (ImageView) findViewById(R.id.iv_ac_tag2);

        layout_christmas = (ImageView) findViewById(R.id.layout_christmas);
        // The view is looked up with a null check, so a layout without it still works.
        if (layout_christmas != null) {
            layout_christmas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FormatUtil.isNotEmpty(christmasUrl)) {
                        WebActivity.startActivity(XQRoomAudioActivity.this, christmasUrl);
                    }
                }


            });
        }

        ImageUtil.showImg(this, R.drawable.ic_room12_tag1, iv_ac_tag1, false);
        ImageUtil.showImg(this, R.drawable.ic_room12_tag2, iv_ac_tag2, false);
        ImageUtil.showImg(this, R.drawable.ic_ac_christmas, layout_christmas, false);

        angel1View = (Angel1EnterView) findViewById(R.id.angel1View);
        angel2View = (Angel2EnterView) findViewById(R.id.angel2View);
        angel3View = (Angel3EnterView) findViewById(R.id.angel3View);
        ImageUtil.showImg(this, R.drawable.back_angel, (ImageView) findViewById(R.id.iv_back), false);

        removeNotification();

        regToWx();

        // Registration must be matched by an unregister when the activity goes away. Otherwise
        // EventBus keeps a reference to it.
        EventBus.getDefault().register(this);

        // The presenter is attached before any click handler below can call into it.
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);

        giftHandler = new GiftSendHandler(this);
        dialogHandler = new HideDialogHandler(this);

        userPreferDialog = new UserPreferDialog(XQRoomAudioActivity.this);
        customDialog = new CustomDialog(this, R.style.UserPreferDialogStyle);
        customVipDialog = new CustomDialog(this, R.style.UserPreferDialogStyle);

        // The destroy dialog is inflated and built up front and only shown later. Its close button
        // just dismisses it.
        View vDestroy = LayoutInflater.from(this).inflate(R.layout.dialog_room_destroy, null);
        tv_tag2 = (TextView) vDestroy.findViewById(R.id.tv_tag2);
        View close = vDestroy.findViewById(R.id.tv_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (destroyDialog != null) {
                    destroyDialog.dismiss();
                }
            }
        });
        destroyDialog = new AlertDialog.Builder(this, R.style.UserPreferDialogStyle).setView(vDestroy).create();

        View vql = LayoutInflater.from(this).inflate(R.layout.dialog_ql_bind, null);
        iv_ql_icon = (ImageView) vql.findViewById(R.id.iv_ql_icon);
        tv_ql_title = (TextView) vql.findViewById(R.id.tv_ql_title);
        tv_ql_title_sub = (TextView) vql.findViewById(R.id.tv_ql_title_sub);

        View bind_confirm = vql.findViewById(R.id.tv_bind_confirm);
        bind_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = Preference.getString(XQRoomAudioActivity.this, "userId");
                boolean isInSpeaker = false;
                // Only guest seats 1 to 8 count as being on the mic. Seat 0 is skipped, so the
                // room's host slot never allows binding.
                for (int i = 1; i < chatSpeakerList.size(); i++) {
                    ChatSpeaker speaker = chatSpeakerList.get(i);
                    if (FormatUtil.isNotEmpty(speaker.getUid()) && userId.equals(speaker.getUid())) {
                        isInSpeaker = true;
                        loverBind();
                        if (qlBindDialog != null) {
                            qlBindDialog.dismiss();
                        }
                    }
                }
                if (!isInSpeaker) {
                    ToastUtil.show(XQRoomAudioActivity.this, "在麦上才可以绑定");
                }
            }
        });
        qlBindDialog = new AlertDialog.Builder(this, R.style.UserPreferDialogStyle).setView(vql).create();
        // Neither the back key nor a touch outside closes this dialog. In this method it is only
        // dismissed by a successful bind.
        qlBindDialog.setCanceledOnTouchOutside(false);
        qlBindDialog.setCancelable(false);

        View vQLSet = LayoutInflater.from(this).inflate(R.layout.dialog_ql_set, null);
        ImageView iv_ql_bind_rule_tip = (ImageView) vQLSet.findViewById(R.id.iv_ql_bind_rule_tip);
        ImageUtil.showImg(this, R.drawable.icon_ql_rule_tip, iv_ql_bind_rule_tip, false);
        iv_ql_bind_rule_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qlRuleDialog != null) {
                    qlRuleDialog.show();
                }
            }
        });

        View tv_cancel = vQLSet.findViewById(R.id.tv_ql_set_cancel);
        View tv_confirm = vQLSet.findViewById(R.id.tv_ql_set_confirm);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qlSetDialog != null) {
                    qlSetDialog.dismiss();
                }
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainPageResponse.LoverApplys applys = null;
                // The first selected entry wins. The item click handler below keeps at most one
                // entry selected.
                for (int i = 0; i < mLoverApplysList.size(); i++) {
                    MainPageResponse.LoverApplys application = mLoverApplysList.get(i);
                    if (application.isSelected()) {
                        applys = application;
                        break;
                    }
                }
                // With no selection the dialog stays open and the user is asked to pick someone.
                if (applys != null) {
                    loverMatch(applys.getSendUid(), applys.getReceiveUid());
                    if (qlSetDialog != null) {
                        qlSetDialog.dismiss();
                    }
                } else {
                    ToastUtil.show(XQRoomAudioActivity.this, "请选择一名用户");
                }
            }
        });

        RecyclerView qlRecyclerView = (RecyclerView) vQLSet.findViewById(R.id.qlRecyclerView);
        qlRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        mLoverApplysList = new ArrayList<>();
        qlSetAdapter = new YDY_QLSetAdapter(this, mLoverApplysList, new OnItemClickHandler() {
            @Override
            public void onItemClick(int pos) {
                // Selection is exclusive: the tapped position becomes selected and every other
                // entry is cleared. A position outside the list leaves nothing selected.
                for (int i = 0; i < mLoverApplysList.size(); i++) {
                    MainPageResponse.LoverApplys loverApplys = mLoverApplysList.get(i);
                    if (i != pos) {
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

        qlSetDialog = new AlertDialog.Builder(this, R.style.UserPreferDialogStyle).setView(vQLSet).create();

        View vQLRule = LayoutInflater.from(this).inflate(R.layout.dialog_ql_bind_rule, null);
        vQLRule.findViewById(R.id.dialog_rule_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qlRuleDialog != null) {
                    qlRuleDialog.dismiss();
                }
            }
        });

        qlRuleDialog = new AlertDialog.Builder(this, R.style.UserPreferDialogStyle).setView(vQLRule).create();

        View vJd = LayoutInflater.from(this).inflate(R.layout.dialog_jd, null);
        ImageView tag1 = (ImageView) vJd.findViewById(R.id.tag1);
        ImageView tag4 = (ImageView) vJd.findViewById(R.id.tag4);

        ImageUtil.showImg(this, R.drawable.bg_jd_top_new, tag1, false);
        ImageUtil.showImg(this, R.drawable.bg_jd_bottom_new, tag4, false);

        View tv_active = vJd.findViewById(R.id.tv_active);
        tv_active.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FormatUtil.isNotEmpty(danUrl)) {
                    WebActivity.startActivity(XQRoomAudioActivity.this, danUrl);
                }
            }
        });

        dialog_heart = (TextView) vJd.findViewById(R.id.dialog_heart);
        View dialog_close = vJd.findViewById(R.id.dialog_close);
        View dialog_charge = vJd.findViewById(R.id.dialog_charge);
        btn_jd_left = (ImageView) vJd.findViewById(R.id.btn_jd_left);
        btn_jd_right = (ImageView) vJd.findViewById(R.id.btn_jd_right);
        tv_jd_left = (TextView) vJd.findViewById(R.id.tv_jd_left);
        tv_jd_right = (TextView) vJd.findViewById(R.id.tv_jd_right);
        image_jd_left = (ImageView) vJd.findViewById(R.id.image_jd_left);
        image_jd_right = (ImageView) vJd.findViewById(R.id.image_jd_right);

        btn_jd_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isActive blocks a second run while a countdown is pending. The balance is read
                // from the locally stored diamond count, and a user with fewer than 20 is sent to
                // the charge dialog instead.
                if (!isActive) {
                    int diamond = Preference.getInt(XQRoomAudioActivity.this, "diamond");
                    if (diamond < 20) {
                        if (userPreferDialog != null) {
                            userPreferDialog.setDataAndEvent("charge", new UserPreferDialog.OnClickEvent() {
                                @Override
                                public void onConfirm(Object object) {
                                    // Only a Charge object starts an order, and anything else
                                    // passed to onConfirm is ignored. goodsCount and goodsPrice
                                    // are kept in fields so they are still at hand after the order
                                    // request returns.
                                    if (object instanceof Charge) {
                                        Log.d("XQRoomAudioActivity==", "onConfirm:Charge== " + object.toString());
                                        // fromBD is cleared so this order is not treated as coming
                                        // from the BD path.
                                        fromBD = false;
                                        Charge charge = (Charge) object;
                                        goodsCount = charge.getDiamond();
                                        goodsPrice = charge.getPrice();
                                        Map<String, Object> map = new HashMap<>();
                                        map.put("goodsId", charge.getId());
                                        map.put("goodsType", "diamond");
                                        map.put("source", 1);
                                        // Charge type 0 goes to createOrder and 1 to
                                        // createAliOrder. Any other type creates no order.
                                        switch (charge.getChargeType()) {
                                            case 0:
                                                userPresenter.createOrder(map);
                                                break;
                                            case 1:
                                                userPresenter.createAliOrder(map);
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
                        EggAmount = 20;
                        // countDown starts at 3, the first count message is posted after 1000 ms
                        // and the egg message after 3000 ms, so the egg fires at the end of the
                        // three shown seconds.
                        countDown = 3;
                        tv_jd_left.setVisibility(View.VISIBLE);
                        tv_jd_left.setText(String.format("%s", countDown));

                        if (eggHandler != null) {
                            eggHandler.sendEmptyMessageDelayed(0, 3000);
                        }
                        if (countHandler != null) {
                            // Message 0 tells countHandler that the left countdown is running. The
                            // right button posts 1 instead.
                            countHandler.sendEmptyMessageDelayed(0, 1000);
                        }
                    }
                }
            }
        });

        btn_jd_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isActive) {
                    int diamond = Preference.getInt(XQRoomAudioActivity.this, "diamond");
                    if (diamond < 20) {
                        if (userPreferDialog != null) {
                            userPreferDialog.setDataAndEvent("charge", new UserPreferDialog.OnClickEvent() {
                                @Override
                                public void onConfirm(Object object) {
                                    if (object instanceof Charge) {
                                        Log.d("XQRoomAudioActivity==", "onConfirm:Charge== " + object.toString());
                                        fromBD = false;
                                        Charge charge = (Charge) object;
                                        goodsCount = charge.getDiamond();
                                        goodsPrice = charge.getPrice();
                                        Map<String, Object> map = new HashMap<>();
                                        map.put("goodsId", charge.getId());
                                        map.put("goodsType", "diamond");
                                        map.put("source", 1);
                                        switch (charge.getChargeType()) {
                                            case 0:
                                                userPresenter.createOrder(map);
                                                break;
                                            case 1:
                                                userPresenter.createAliOrder(map);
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
                        // The right side sets EggAmount to 100 against 20 for the left. The
                        // countdown and the 3000 ms egg delay are the same for both.
                        EggAmount = 100;
                        countDown = 3;
                        tv_jd_right.setVisibility(View.VISIBLE);
                        tv_jd_right.setText(String.format("%s", countDown));

                        if (eggHandler != null) {
                            eggHandler.sendEmptyMessageDelayed(0, 3000);
                        }
                        if (countHandler != null) {
                            // Message 1 marks the right-hand countdown, so the handler can tell
                            // which text view is counting.
                            countHandler.sendEmptyMessageDelayed(1, 1000);
                        }
                    }
                }
            }
        });

        dialog_charge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userPreferDialog != null) {
                    userPreferDialog.setDataAndEvent("charge", new UserPreferDialog.OnClickEvent() {
                        @Override
                        public void onConfirm(Object object) {
                            if (object instanceof Charge) {
                                Log.d("XQRoomAudioActivity==", "onConfirm:Charge== " + object.toString());
                                fromBD = false;
                                Charge charge = (Charge) object;
                                goodsCount = charge.getDiamond();
                                goodsPrice = charge.getPrice();
                                Map<String, Object> map = new HashMap<>();
                                map.put("goodsId", charge.getId());
                                map.put("goodsType", "diamond");
                                map.put("source", 1);
                                switch (charge.getChargeType()) {
                                    case 0:
                                        userPresenter.createOrder(map);
                                        break;
                                    case 1:
                                        userPresenter.createAliOrder(map);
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
            public void onClick(View v) {
                if (jdDialog != null) {
                    jdDialog.dismiss();
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.UserPreferDialogStyle);
        jdDialog = builder.setView(vJd).create();
        // The title feature is requested on the created dialog before it is shown.
        jdDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        jdDialog.setCanceledOnTouchOutside(false);

        View vJdGift = LayoutInflater.from(this).inflate(R.layout.dialog_jd_gift, null);
        View jd_gift_close = vJdGift.findViewById(R.id.dialog_gift_close);
        View jd_gift_continue = vJdGift.findViewById(R.id.dialog_gift_continue);
        dialog_gift_title = (TextView) vJdGift.findViewById(R.id.dialog_gift_title);
        dialog_gift_title_sub = (TextView) vJdGift.findViewById(R.id.dialog_gift_title_sub);
        dialog_gift_iv = (ImageView) vJdGift.findViewById(R.id.dialog_gift_iv);
        dialog_gift_back = vJdGift.findViewById(R.id.dialog_gift_back);
        dialog_gift_state = (ImageView) vJdGift.findViewById(R.id.dialog_gift_state);

        jd_gift_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jdGiftDialog != null) {
                    jdGiftDialog.dismiss();
                }
            }
        });
        // Continue closes the prize dialog, resets the egg view and reopens the egg dialog for
        // another round.
        jd_gift_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jdGiftDialog != null) {
                    jdGiftDialog.dismiss();
                }
                resetJdView();
                if (jdDialog != null) {
                    jdDialog.show();
                }
            }
        });

        AlertDialog.Builder giftBuilder = new AlertDialog.Builder(this, R.style.UserPreferDialogStyle);
        jdGiftDialog = giftBuilder.setView(vJdGift).create();
        jdGiftDialog.setCanceledOnTouchOutside(false);

        // The balance shown is the locally stored diamond count at the time of setup.
        dialog_heart.setText(String.format("%s", Preference.getInt(this, "diamond")));

        image_dan = (ImageView) findViewById(R.id.image_dan);
        image_dan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (acList != null && acList.size() > 0) {
                    // acType is reduced modulo the list size, so it can keep counting up and still
                    // pick a valid entry. For example, acType 7 with three entries selects index
                    // 1. The null and empty checks above keep the modulo from dividing by zero.
                    XQRoomActive active = acList.get(acType % acList.size());
                    String type = active.getType();
                    // type must not be null, because a switch on a null String throws
                    // NullPointerException. Entries of type "eggNewYear" reopen the egg view, and
                    // all others only open a page when jumpType is 1 and the url is non-empty.
                    switch (type) {
                        case "eggNewYear":
                            resetJdView();
                            break;
                        default:
                            if (active.getJumpType() == 1 && FormatUtil.isNotEmpty(active.getJumpUrl())) {
                                WebActivity.startActivity(XQRoomAudioActivity.this, active.getJumpUrl());
                            }
                            break;
                    }
                }
            }
        });

        // Both axes scale from 0 to 1 over 500 ms, so the icon grows in from nothing. The two
        // animators must be started together to keep it square.
        acXAnimator = ObjectAnimator.ofFloat(image_dan, "scaleX", new float[]{0f, 1f});
        acYAnimator = ObjectAnimator.ofFloat(image_dan, "scaleY", new float[]{0f, 1f});
        acXAnimator.setDuration(500);
        acYAnimator.setDuration(500);

        // acList is read directly after checkActive(), which decides whether the activity icon is
        // shown at all.
        checkActive();

        if (acList != null && acList.size() > 0) {
            image_dan.setVisibility(View.VISIBLE);
            acType = 0;
            ImageUtil.showImg(this, "https://a-cdn.appcdn.example/pic/bg/" + acList.get(acType).getIcon(), image_dan, false);
            // Rotation is only scheduled when there is more than one entry to rotate through. The
            // first switch happens after 5000 ms.
            if (acList.size() > 1) {
                acChangeHandler.sendEmptyMessageDelayed(0, 5000L);
            }
        } else {
            image_dan.setVisibility(View.GONE);
        }

        avatarObject = new JSONObject();

        backView = findViewById(R.id.backView);

        chatSpeakerList = new ArrayList<>();
        // There are nine seat slots, matching micClickEvent indices 0 to 8. Slot 0 belongs to the
        // anchor_mic views and slots 1 to 8 to the guest positions. The lookups elsewhere start at
        // index 1 so that they skip the host slot.
        for (int i = 0; i < 9; i++) {
            ChatSpeaker speaker = new ChatSpeaker();
            chatSpeakerList.add(speaker);
        }

        //聊天动画
        imageView_svga = (SVGAImageView) findViewById(R.id.imageView_svga);

        imageView_svga_special = (SVGAImageView) findViewById(R.id.imageView_svga_special);
        // When a normal animation ends, a card is offered only to the current user. The sender is
        // checked first, with a card id above 0, then the receiver. At most one card dialog is
        // shown per animation.
        imageView_svga.setCallback(new SVGACallback() {
            @Override
            public void onFinished() {
                imageView_svga.setVisibility(View.GONE);
                if (cardMsg != null) {
                    String userId = Preference.getString(XQRoomAudioActivity.this, "userId");
                    if (FormatUtil.isNotEmpty(cardMsg.getUid()) && cardMsg.getUid().equals(userId)
                            && cardMsg.getSendCardId() > 0) {
                        showCardCollect(cardMsg.getSendCardId());
                    } else if (FormatUtil.isNotEmpty(cardMsg.getReceiverId()) && cardMsg.getReceiverId().equals(userId)
                            && cardMsg.getReceiverCardId() > 0) {
                        showCardCollect(cardMsg.getReceiverCardId());
                    }
                }
                // Message 0 is posted after every finished animation, whether or not a card was
                // shown.
                if (giftHandler != null) {
                    giftHandler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onPause() {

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
            public void onFinished() {
                imageView_svga_special.setVisibility(View.GONE);

                // The bitmaps and bind data are dropped when the special animation ends. Its
                // resources are released and the next one starts without leftovers.
                manBmp = null;
                womanBmp = null;
                onBind = null;
                onAngelBind = null;
            }

            @Override
            public void onPause() {

            }

            @Override
            public void onRepeat() {

            }

            @Override
            public void onStep(int i, double v) {

            }
        });

        // isOwner must be computed before the visibility checks at the host mic and before the
        // owner/guest split further down. Both read it.
        isOwner = Preference.getString(this, "userId").equals(rid);

        animation_image3 = (ImageView) findViewById(R.id.animation_image3);
        animation6 = (BalloonView) findViewById(R.id.animation6);
        animation100 = (DiamondGiftView) findViewById(R.id.animation100);

        sendGiftList = new ArrayList<>();
        btn_share = findViewById(R.id.btn_share);//分享
        layout_online = findViewById(R.id.layout_online);//房间成员dialog
        layout_online_all = findViewById(R.id.layout_online_all);//房间在线

        View item_close_all = findViewById(R.id.item_close_online_all);
        // Setting a null listener still marks the view clickable. Touches on the backdrop are
        // therefore consumed instead of reaching the views beneath it.
        backView.setOnClickListener(null);
        item_close_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backView.setVisibility(View.GONE);
                layout_online_all.setVisibility(View.GONE);
            }
        });


        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkShareCondition();
            }
        });

        View header_back = findViewById(R.id.header_back);
        View header_back2 = findViewById(R.id.header_back2);
        TextView header_title = (TextView) findViewById(R.id.header_title);
        header_title.setText("多人语音场");
        // Leaving asks for confirmation first, and only the positive button finishes the activity.
        header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog builder = new AlertDialog.Builder(XQRoomAudioActivity.this)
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
                        }).create();
                builder.show();


            }
        });
        header_back2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog builder = new AlertDialog.Builder(XQRoomAudioActivity.this)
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
                        }).create();
                builder.show();
            }
        });

        layout_finish = findViewById(R.id.layout_finish);
        text_in_finish = (TextView) findViewById(R.id.text_in_finish);
        layout_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout_finish.setVisibility(View.GONE);

        anchor_name = (TextView) findViewById(R.id.anchor_name);
        anchor_name_guest1 = (TextView) findViewById(R.id.anchor_name_guest1);
        anchor_name_guest2 = (TextView) findViewById(R.id.anchor_name_guest2);
        anchor_name_guest3 = (TextView) findViewById(R.id.anchor_name_guest3);
        anchor_name_guest4 = (TextView) findViewById(R.id.anchor_name_guest4);
        // Guest fields 5 to 8 are bound to the view ids ending in 11, 22, 33 and 44. Field
        // numbering and id numbering differ from here on.
        anchor_name_guest5 = (TextView) findViewById(R.id.anchor_name_guest11);
        anchor_name_guest6 = (TextView) findViewById(R.id.anchor_name_guest22);
        anchor_name_guest7 = (TextView) findViewById(R.id.anchor_name_guest33);
        anchor_name_guest8 = (TextView) findViewById(R.id.anchor_name_guest44);

        anchor_mic = (ImageView) findViewById(R.id.anchor_mic);
        anchor_mic_guest1 = (ImageView) findViewById(R.id.anchor_mic_guest1);
        anchor_mic_guest2 = (ImageView) findViewById(R.id.anchor_mic_guest2);
        anchor_mic_guest3 = (ImageView) findViewById(R.id.anchor_mic_guest3);
        anchor_mic_guest4 = (ImageView) findViewById(R.id.anchor_mic_guest4);
        // The mic views follow the same mapping: guest5 to guest8 use the ids ending in 11 to 44.
        anchor_mic_guest5 = (ImageView) findViewById(R.id.anchor_mic_guest11);
        anchor_mic_guest6 = (ImageView) findViewById(R.id.anchor_mic_guest22);
        anchor_mic_guest7 = (ImageView) findViewById(R.id.anchor_mic_guest33);
        anchor_mic_guest8 = (ImageView) findViewById(R.id.anchor_mic_guest44);

        anchor_avatar = (ImageView) findViewById(R.id.anchor_avatar);
        anchor_avatar_guest1 = (ImageView) findViewById(R.id.anchor_avatar_guest1);
        anchor_avatar_guest2 = (ImageView) findViewById(R.id.anchor_avatar_guest2);
        anchor_avatar_guest3 = (ImageView) findViewById(R.id.anchor_avatar_guest3);
        anchor_avatar_guest4 = (ImageView) findViewById(R.id.anchor_avatar_guest4);
        anchor_avatar_guest11 = (ImageView) findViewById(R.id.anchor_avatar_guest11);
        anchor_avatar_guest22 = (ImageView) findViewById(R.id.anchor_avatar_guest22);
        anchor_avatar_guest33 = (ImageView) findViewById(R.id.anchor_avatar_guest33);
        anchor_avatar_guest44 = (ImageView) findViewById(R.id.anchor_avatar_guest44);

        View header_center = findViewById(R.id.header_center);
        // The host mic and the header online button are shown only to the room owner.
        if (isOwner) {
            anchor_mic.setVisibility(View.VISIBLE);
            header_center.setVisibility(View.VISIBLE);
        } else {
            anchor_mic.setVisibility(View.GONE);
            header_center.setVisibility(View.GONE);
        }

        header_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                backView.setVisibility(View.VISIBLE);
                layout_online_all.setVisibility(View.VISIBLE);
            }
        });

        initAvatarClickEvent(anchor_avatar);
        initAvatarClickEvent(anchor_avatar_guest1);
        initAvatarClickEvent(anchor_avatar_guest2);
        initAvatarClickEvent(anchor_avatar_guest3);
        initAvatarClickEvent(anchor_avatar_guest4);
        initAvatarClickEvent(anchor_avatar_guest11);
        initAvatarClickEvent(anchor_avatar_guest22);
        initAvatarClickEvent(anchor_avatar_guest33);
        initAvatarClickEvent(anchor_avatar_guest44);

        initNameClickEvent(anchor_name);
        initNameClickEvent(anchor_name_guest1);
        initNameClickEvent(anchor_name_guest2);
        initNameClickEvent(anchor_name_guest3);
        initNameClickEvent(anchor_name_guest4);
        initNameClickEvent(anchor_name_guest5);
        initNameClickEvent(anchor_name_guest6);
        initNameClickEvent(anchor_name_guest7);
        initNameClickEvent(anchor_name_guest8);

        layout_guest_info = findViewById(R.id.layout_guest_info);//个人资料
        View guest_close = findViewById(R.id.guest_close);//个人资料关闭
        guest_info_image = (ImageView) findViewById(R.id.guest_info_image);
        guest_info_title = (TextView) findViewById(R.id.guest_info_title);
        guest_info_declare = (TextView) findViewById(R.id.guest_info_declare);
        dialog_info_tag1 = (TextView) findViewById(R.id.dialog_info_tag1);
        dialog_info_tag2 = (TextView) findViewById(R.id.dialog_info_tag2);
        dialog_info_tag3 = (TextView) findViewById(R.id.dialog_info_tag3);
        dialog_info_tag4 = (TextView) findViewById(R.id.dialog_info_tag4);
        dialog_info_tag5 = (TextView) findViewById(R.id.dialog_info_tag5);
        dialog_info_tag6 = (TextView) findViewById(R.id.dialog_info_tag6);
        wrapLayout = (WrapLinearLayout) findViewById(R.id.wrapLayout);

        guest_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backView.setVisibility(View.GONE);
                layout_guest_info.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.tv_gift_charge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userPreferDialog.setDataAndEvent("charge", new UserPreferDialog.OnClickEvent() {
                    @Override
                    public void onConfirm(Object object) {
                        if (object instanceof Charge) {
                            fromBD = false;
                            Charge charge = (Charge) object;
                            goodsCount = charge.getDiamond();
                            goodsPrice = charge.getPrice();
                            Map<String, Object> map = new HashMap<>();
                            map.put("goodsId", charge.getId());
                            map.put("goodsType", "diamond");
                            // The same two charge types are handled here, and unknown types are
                            // dropped silently.
                            switch (charge.getChargeType()) {
                                case 0:
                                    userPresenter.createOrder(map);
                                    break;
                                case 1:
                                    userPresenter.createAliOrder(map);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });
            }
        });


        btn_gift_and_package = (TextView) findViewById(R.id.btn_gift_and_package);
        btn_gift_all = (TextView) findViewById(R.id.btn_gift_all);

        btn_gift_and_package.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching tabs resets the choice to the first item, so a selection never points
                // into the hidden list.
                layout_gift_recycler.setVisibility(View.GONE);
                layout_gift_recycler_package.setVisibility(View.VISIBLE);

                onGiftPackageChoose(0);

                btn_gift_and_package.setTextColor(getResources().getColor(R.color.color_new_main));
                btn_gift_all.setTextColor(getResources().getColor(R.color.color_new_main_white));
            }
        });

        btn_gift_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_gift_recycler.setVisibility(View.VISIBLE);
                layout_gift_recycler_package.setVisibility(View.GONE);

                onGiftChoose(0);

                btn_gift_and_package.setTextColor(getResources().getColor(R.color.color_new_main_white));
                btn_gift_all.setTextColor(getResources().getColor(R.color.color_new_main));
            }
        });

        //礼物区域
        layout_gift = findViewById(R.id.layout_gift);
        // The same null listener makes the gift panel clickable, so taps inside it do not pass
        // through to the room behind.
        layout_gift.setOnClickListener(null);
        View dialog_gift_close = findViewById(R.id.layout_gift_close);
        dialog_gift_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                backView.setVisibility(View.GONE);
                layout_gift.setVisibility(View.GONE);
            }
        });
        layout_gift_icon = (ImageView) findViewById(R.id.layout_gift_icon);
        layout_gift_icon_sub = (ImageView) findViewById(R.id.layout_gift_icon_sub);
        layout_gift_title = (TextView) findViewById(R.id.layout_gift_title);
        layout_gift_title_sub = (TextView) findViewById(R.id.layout_gift_title_sub);
        layout_gift_diamond_left = (TextView) findViewById(R.id.layout_gift_diamond_left);
        layout_gift_recycler = (RecyclerView) findViewById(R.id.layout_gift_recycler);
        View layout_gift_send = findViewById(R.id.layout_gift_send);
        // Both gift grids use four columns.
        layout_gift_recycler.setLayoutManager(new GridLayoutManager(this, 4));
        layout_gift_recycler_package = (RecyclerView) findViewById(R.id.layout_gift_recycler_package);
        layout_gift_recycler_package.setLayoutManager(new GridLayoutManager(this, 4));

        layout_gift_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send goes to whichever gift list is currently visible. If neither is visible
                // nothing is sent.
                if (layout_gift_recycler.getVisibility() == View.VISIBLE) {
                    sendGift();
                } else if (layout_gift_recycler_package.getVisibility() == View.VISIBLE) {
                    sendPackageGift();
                }
            }
        });

        parseGift();

        btn_send = (TextView) findViewById(R.id.btn_send);
        input_message = (EditText) findViewById(R.id.input_message);

        // Speaking starts allowed each time the room view is set up.
        isForbidSpeak = false;
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        input_message.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN of Enter sends, so one key press sends once. Returning true
                // consumes the key, so no newline reaches the field.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    sendMessage();
                    return true;
                }
                return false;
            }
        });

        layout_all_invite = findViewById(R.id.layout_all_invite);//全选
        btn_all_invite = (ImageView) findViewById(R.id.btn_all_invite);
        layout_all_invite.setVisibility(View.GONE);
        layout_all_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TITLETAG 1 is the nearby list and 2 the friends list. Any other tab ignores the
                // select-all toggle. allSelected is one flag shared by both tabs.
                switch (TITLETAG) {
                    case 1://附近
                        if (!allSelected) {
                            allSelected = true;
                            btn_all_invite.setImageResource(R.drawable.radius_checked);
                            // Select-all marks at most the first 10 users. With 25 nearby users
                            // only indices 0 to 9 are selected, and with 4 users all 4 are.
                            // Deselecting clears the whole list, not just the first 10.
                            int sum = 10;
                            if (nearbyUserList.size() < sum) {
                                sum = nearbyUserList.size();
                            }
                            for (int i = 0; i < sum; i++) {
                                nearbyUserList.get(i).setSelected(true);
                            }
                        } else {
                            allSelected = false;
                            btn_all_invite.setImageResource(R.drawable.radius_unchecked);
                            for (int i = 0; i < nearbyUserList.size(); i++) {
                                nearbyUserList.get(i).setSelected(false);
                            }
                        }
                        part2Adapter.setData(nearbyUserList);
                        break;
                    case 2://亲友
                        if (!allSelected) {
                            allSelected = true;
                            btn_all_invite.setImageResource(R.drawable.radius_checked);
                            // The same cap of 10 applies to the friends list.
                            int sum = 10;
                            if (familiarUserList.size() < sum) {
                                sum = familiarUserList.size();
                            }
                            for (int i = 0; i < sum; i++) {
                                familiarUserList.get(i).setSelected(true);
                            }
                        } else {
                            allSelected = false;
                            btn_all_invite.setImageResource(R.drawable.radius_unchecked);
                            for (int i = 0; i < familiarUserList.size(); i++) {
                                familiarUserList.get(i).setSelected(false);
                            }
                        }
                        part3Adapter.setData(familiarUserList);
                        break;
                }
            }
        });

        anchor_guest2_online = (TextView) findViewById(R.id.anchor_guest2_online);
        layout_online2 = findViewById(R.id.layout_online2);//在线用户
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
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

        micClickEvent(anchor_mic, 0);
        micClickEvent(anchor_mic_guest1, 1);
        micClickEvent(anchor_mic_guest2, 2);
        micClickEvent(anchor_mic_guest3, 3);
        micClickEvent(anchor_mic_guest4, 4);
        micClickEvent(anchor_mic_guest5, 5);
        micClickEvent(anchor_mic_guest6, 6);
        micClickEvent(anchor_mic_guest7, 7);
        micClickEvent(anchor_mic_guest8, 8);

        anchor_speaker_off_view1 = (TextView) findViewById(R.id.anchor_speaker_off_view1);
        anchor_speaker_off_view2 = (TextView) findViewById(R.id.anchor_speaker_off_view2);
        anchor_speaker_off_view3 = (TextView) findViewById(R.id.anchor_speaker_off_view3);
        anchor_speaker_off_view4 = (TextView) findViewById(R.id.anchor_speaker_off_view4);
        anchor_speaker_off_view11 = (TextView) findViewById(R.id.anchor_speaker_off_view11);
        anchor_speaker_off_view22 = (TextView) findViewById(R.id.anchor_speaker_off_view22);
        anchor_speaker_off_view33 = (TextView) findViewById(R.id.anchor_speaker_off_view33);
        anchor_speaker_off_view44 = (TextView) findViewById(R.id.anchor_speaker_off_view44);

        // Each seat gets its own ScaleAnimation instance. A single Animation object shared between
        // views would also share its start time and running state.
        scaleAnimation1 = (ScaleAnimation) AnimationUtils.loadAnimation(this, R.anim.anim_audio_off);
        scaleAnimation2 = (ScaleAnimation) AnimationUtils.loadAnimation(this, R.anim.anim_audio_off);
        scaleAnimation3 = (ScaleAnimation) AnimationUtils.loadAnimation(this, R.anim.anim_audio_off);
        scaleAnimation4 = (ScaleAnimation) AnimationUtils.loadAnimation(this, R.anim.anim_audio_off);
        scaleAnimation5 = (ScaleAnimation) AnimationUtils.loadAnimation(this, R.anim.anim_audio_off);
        scaleAnimation6 = (ScaleAnimation) AnimationUtils.loadAnimation(this, R.anim.anim_audio_off);
        scaleAnimation7 = (ScaleAnimation) AnimationUtils.loadAnimation(this, R.anim.anim_audio_off);
        scaleAnimation8 = (ScaleAnimation) AnimationUtils.loadAnimation(this, R.anim.anim_audio_off);

        // The eight speaker-off views take indices 0 to 7, one per guest seat. micClickEvent, by
        // contrast, uses 0 for the host and 1 to 8 for the guests.
        initSpeakerOffClickEvent(anchor_speaker_off_view1, 0);
        initSpeakerOffClickEvent(anchor_speaker_off_view2, 1);
        initSpeakerOffClickEvent(anchor_speaker_off_view3, 2);
        initSpeakerOffClickEvent(anchor_speaker_off_view4, 3);
        initSpeakerOffClickEvent(anchor_speaker_off_view11, 4);
        initSpeakerOffClickEvent(anchor_speaker_off_view22, 5);
        initSpeakerOffClickEvent(anchor_speaker_off_view33, 6);
        initSpeakerOffClickEvent(anchor_speaker_off_view44, 7);

        // The invite lists, their adapters and online_recycler are created only on the owner's
        // branch. For other users these fields are left unassigned by this method.
        if (isOwner) {
            layout_online2.setVisibility(View.VISIBLE);
            // 100 is passed as the invited seat code. The part1 click handler reads it as "first
            // free guest seat".
            inviteClickEvent(layout_online2, 100);

            online_recycler = (RecyclerView) findViewById(R.id.online_recycler);
            View btn_close = findViewById(R.id.btn_close);
            View btn_confirm = findViewById(R.id.btn_confirm);
            TextView btn_title1 = (TextView) findViewById(R.id.btn_title1);
            TextView btn_title2 = (TextView) findViewById(R.id.btn_title2);
            TextView btn_title3 = (TextView) findViewById(R.id.btn_title3);
            btn_title4 = (TextView) findViewById(R.id.btn_title4);
            online_recycler.setLayoutManager(new WrapContentLinearLayoutManager(this));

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
                public void onClick(View v) {
                    backView.setVisibility(View.GONE);
                    layout_online.setVisibility(View.GONE);
                }
            });

            initConfirmClickEvent(btn_confirm);

            onlineList = new ArrayList<>();
            applyUserList = new ArrayList<>();
            groupUserList = new ArrayList<>();
            nearbyUserList = new ArrayList<>();
            familiarUserList = new ArrayList<>();

            RecyclerView allRecyclerView = (RecyclerView) findViewById(R.id.allRecyclerView);
            allRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
            allAdapter = new YDY_ChatAllAdapter(this,
                    onlineList,
                    new OnItemClickHandler() {
                        @Override
                        public void onItemClick(int position) {
                            // The position is checked against the current size because onlineList
                            // can change between the list being drawn and the tap.
                            if (position < onlineList.size()) {
                                UserDetailPageActivity.startActivity(XQRoomAudioActivity.this, onlineList.get(position).getUid());
                            }
                        }
                    },
                    new OnItemClickHandler() {
                        @Override
                        public void onItemClick(int position) {
                            if (position < onlineList.size()) {
                                backView.setVisibility(View.GONE);
                                layout_online_all.setVisibility(View.GONE);
                                // After the forbid request is sent the entry is marked forbidden
                                // locally. The list shows the new state without waiting for a
                                // reload.
                                changeSpeakerForbid(onlineList.get(position).getUid());
                                onlineList.get(position).setSpeakerForbidden(true);
                                allAdapter.setData(onlineList);
                            }
                        }
                    },
                    new OnItemClickHandler() {
                        @Override
                        public void onItemClick(int position) {
                            if (position < onlineList.size()) {
                                backView.setVisibility(View.GONE);
                                layout_online_all.setVisibility(View.GONE);
                                kickCustomer(onlineList.get(position).getUid());
                            }
                        }
                    },
                    new OnItemClickHandler() {
                        @Override
                        public void onItemClick(int position) {
                            if (position < onlineList.size()) {
                                backView.setVisibility(View.GONE);
                                layout_online_all.setVisibility(View.GONE);
                                // The trailing space after the nickname separates the mention from
                                // whatever is typed next. The cursor is then moved to the end of
                                // the text.
                                input_message.setText(String.format("@%s ", onlineList.get(position).getNickName()));
                                input_message.setSelection(input_message.getText().toString().length());
                            }
                        }
                    },
                    new OnItemClickHandler() {
                        @Override
                        public void onItemClick(int position) {
                            if (position < onlineList.size()) {
                                backView.setVisibility(View.GONE);
                                layout_online_all.setVisibility(View.GONE);
                                //查看信息
                                updateDiamond();
                                userPresenter.getMainPage(onlineList.get(position).getUid(), 10004);
                            }
                        }
                    });
            allRecyclerView.setAdapter(allAdapter);

            part1Adapter = new YDY_ChatInvitePart1Adapter(this, onlineList, new OnItemClickHandler() {
                @Override
                public void onItemClick(int position) {
                    ChatMessage msg = onlineList.get(position);
                    boolean alreadyOnAnchor = false;
                    // Slot 0 is skipped, so only the eight guest seats count as already being on
                    // the mic.
                    for (int i = 1; i < chatSpeakerList.size(); i++) {
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(i).getUid()) && msg.getUid().equals(chatSpeakerList.get(i).getUid())) {
                            alreadyOnAnchor = true;
                        }
                    }
                    // A user already in a guest seat is never invited again.
                    if (alreadyOnAnchor) {
                        ToastUtil.show(XQRoomAudioActivity.this, "该用户已在麦上");
                    } else {
                        Log.d("XQRoomAudioActivity==", "onItemClick: adapter1==" + invitedPos);
                        if (!msg.isSpeakerApply()) {
                            //邀请
                            int index = -1;
                            // A seat counts as free when its streamId is empty. A plain
                            // invitation, as opposed to an answered application, always goes to
                            // the lowest free guest seat.
                            for (int i = 1; i < chatSpeakerList.size(); i++) {
                                if (FormatUtil.isEmpty(chatSpeakerList.get(i).getStreamId())) {
                                    index = i;
                                    break;
                                }
                            }
                            if (index == -1) {
                                ToastUtil.show(XQRoomAudioActivity.this, "麦上有人");
                            } else {
                                // sendInvite takes guest seats counted from 0, while
                                // chatSpeakerList counts them from 1 because slot 0 is the host.
                                // The first free slot 1 is therefore sent as 0, and slot 8 as 7.
                                sendInvite(index - 1, position, msg.getUid(), msg.isSpeakerApply());
                            }
                        } else {
                            //申请
                            switch (invitedPos) {
                                case 100:
                                    // invitedPos 100 is the code that layout_online2 is wired
                                    // with, and it means "no particular seat". As in the invite
                                    // branch, the applicant goes to the first guest seat whose
                                    // streamId is empty.
                                    int index = -1;
                                    for (int i = 1; i < chatSpeakerList.size(); i++) {
                                        if (FormatUtil.isEmpty(chatSpeakerList.get(i).getStreamId())) {
                                            index = i;
                                            break;
                                        }
                                    }
                                    if (index == -1) {
                                        ToastUtil.show(XQRoomAudioActivity.this, "麦上有人");
                                    } else {
                                        sendInvite(index - 1, position, msg.getUid(), msg.isSpeakerApply());
                                    }
                                    break;
                                // invitedPos 1 to 8 names a guest seat directly, and sendInvite
                                // takes it zero-based, so seat 3 is sent as 2. Any other
                                // invitedPos value sends nothing.
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                    sendInvite(invitedPos - 1, position, msg.getUid(), msg.isSpeakerApply());
                                    break;
                            }
                        }
                    }
                }
            });

            part2Adapter = new YDY_ChatInvitePart2Adapter(this, nearbyUserList, new OnItemClickHandler() {
                @Override
                public void onItemClick(int position) {
                    // Tapping toggles one user's selection. Unlike the lover list, several users
                    // can be selected at once.
                    nearbyUserList.get(position).setSelected(!nearbyUserList.get(position).isSelected());
                    part2Adapter.setData(nearbyUserList);
                }
            });

            part3Adapter = new YDY_ChatInvitePart3Adapter(this, familiarUserList, new OnItemClickHandler() {
                @Override
                public void onItemClick(int position) {
                    familiarUserList.get(position).setSelected(!familiarUserList.get(position).isSelected());
                    part3Adapter.setData(familiarUserList);
                }
            });

            // The group list reuses the friends adapter class with its own list and handler.
            part4Adapter = new YDY_ChatInvitePart3Adapter(this, groupUserList, new OnItemClickHandler() {
                @Override
                public void onItemClick(int position) {
                    groupUserList.get(position).setSelected(!groupUserList.get(position).isSelected());
                    part4Adapter.setData(groupUserList);
                }
            });
        } else {
            layout_online2.setVisibility(View.GONE);

            btn_apply = (ImageView) findViewById(R.id.btn_apply);//申请上麦
            btn_share_tag = findViewById(R.id.btn_share_tag);
            btn_apply_tag = (TextView) findViewById(R.id.btn_apply_tag);
            layout_apply = findViewById(R.id.layout_apply);

            checkApplyTag(false);

            // A stored custom image name replaces the default apply button drawable. An empty
            // preference falls back to the bundled icon.
            if (FormatUtil.isNotEmpty(indexBtn)) {
                ImageUtil.showImg(this, "https://a-cdn.appcdn.example/pic/bg/" + indexBtn, btn_apply, false);
            } else {
                ImageUtil.showImg(this, R.drawable.icon_room_apply, btn_apply, false);
            }
            btn_apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkApplyCondition();
                }
            });
        }

        // enterRoom runs last, after every view, list and adapter it may touch has been set up.
        enterRoom();

        // The flag is cleared before tracing, so a wake-up from a notification is traced only
        // once.
        if (fromNotification) {
            fromNotification = false;

            if (userPresenter != null) {
                userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomAudioActivity.this, "1028100000000", "系统通知-唤醒", null, null, null));
            }
        }
    }


    /**
     * Refreshes the apply-to-speak button and its tag for the current user; when needCost is true
     * it first records the cost of one apply in Preference.
     */
    private void checkApplyTag(boolean needCost) {
        // Room type "2" leaves layout_apply as it was, neither shown nor hidden here.
        if (!"2".equals(roomType)) {
            layout_apply.setVisibility(View.VISIBLE);
            // A userGender of 2 never changes speakerFree or diamond and shows no tag, whatever
            // needCost is.
            if (Preference.getInt(this,"userGender")==2){
                if(FormatUtil.isNotEmpty(indexBtn))
                    ImageUtil.showImg(this, "https://a-cdn.example/pic/bg/" + indexBtn, btn_apply, false);
                else
                    ImageUtil.showImg(XQRoomAudioActivity.this, R.drawable.icon_room_apply, btn_apply, false);
                // INVISIBLE rather than GONE, so the tag still takes its space and the button does
                // not shift.
                btn_apply_tag.setVisibility(View.INVISIBLE);
                btn_share_tag.setVisibility(View.GONE);
            }else{
                // The charge is recorded before the counts below are read, so the label already
                // reflects this apply.
                if (needCost&&Preference.getInt(this,"userGender")==1){
                    // speakerFree counts free uses already taken, out of 3. For example, 1 stored
                    // means free is 2 here, and the value is saved as 2.
                    if(3-Preference.getInt(this,"speakerFree")>0){
                        Preference.saveInt(this,"speakerFree",Preference.getInt(this,"speakerFree")+1);
                    }else{
                        // Once the three free uses are spent, each charged apply takes 15 from the
                        // stored diamond value, matching the "爱心x15" label.
                        Preference.saveInt(this,"diamond",Preference.getInt(this,"diamond")-15);
                    }
                }
                btn_apply_tag.setVisibility(View.VISIBLE);
                int diamond =  Preference.getInt(this,"diamond");
                // Free uses left, for example 3 - 1 = 2, which shows "免费上麦2次".
                int free =  3-Preference.getInt(this,"speakerFree");
                int total =  Preference.getInt(this,"speakerShare");
                int test = Preference.getInt(this,"key_speaker_share_count");
                // Shared uses left today, for example key_speaker_share_count 5 and speakerShare 3
                // give 2, which shows "今日免费2/5次".
                int share =  test-total;
                Log.d("XQRoomAudioActivity==", "checkApplyTag: " + share);
                // Order of precedence: free uses first, then shared uses, and only then the paid
                // label.
                if (free>0){
                    if(FormatUtil.isNotEmpty(indexBtn))
                        ImageUtil.showImg(this, "https://a-cdn.example/pic/bg/" + indexBtn, btn_apply, false);
                    else
                        ImageUtil.showImg(XQRoomAudioActivity.this, R.drawable.icon_room_apply, btn_apply, false);
                    btn_apply_tag.setText(String.format("免费上麦%s次",free));
                    btn_share_tag.setVisibility(View.GONE);
                }else{
                    if (share > 0) {
                        if(FormatUtil.isNotEmpty(indexBtn))
                            ImageUtil.showImg(this, "https://a-cdn.example/pic/bg/" + indexBtn, btn_apply, false);
                        else
                            ImageUtil.showImg(XQRoomAudioActivity.this, R.drawable.icon_room_apply, btn_apply, false);
                        btn_apply_tag.setText(String.format("今日免费%s/%s次", share, test));
                        btn_share_tag.setVisibility(View.GONE);
                    } else{
                        if(FormatUtil.isNotEmpty(indexBtn))
                            ImageUtil.showImg(this, "https://a-cdn.example/pic/bg/" + indexBtn, btn_apply, false);
                        else
                            ImageUtil.showImg(XQRoomAudioActivity.this, R.drawable.icon_room_apply, btn_apply, false);
                        btn_apply_tag.setText("爱心x15");
                        btn_share_tag.setVisibility(View.GONE);
                    }
                }
            }
        }
    }


    /**
     * Each rank avatar maps by id to a fixed slot 0 to 6 in chatSpeakerList, so the list must hold
     * at least as many entries as the clicked slot needs, or get throws IndexOutOfBoundsException.
     */
    private void initTopAvatarEvent(View target) {
        target.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.avatar_rank_owner1:
                        updateSpeakerRanks(chatSpeakerList.get(0).getStreamId(),0,true);
                        break;
                    case R.id.avatar_rank_guest11:
                        updateSpeakerRanks(chatSpeakerList.get(1).getStreamId(),1,true);
                        break;
                    case R.id.avatar_rank_guest21:
                        updateSpeakerRanks(chatSpeakerList.get(2).getStreamId(),2,true);
                        break;
                    case R.id.avatar_rank_guest31:
                        updateSpeakerRanks(chatSpeakerList.get(3).getStreamId(),3,true);
                        break;
                    case R.id.avatar_rank_guest41:
                        updateSpeakerRanks(chatSpeakerList.get(4).getStreamId(),4,true);
                        break;
                    case R.id.avatar_rank_guest51:
                        updateSpeakerRanks(chatSpeakerList.get(5).getStreamId(),5,true);
                        break;
                    case R.id.avatar_rank_guest61:
                        updateSpeakerRanks(chatSpeakerList.get(6).getStreamId(),6,true);
                        break;
                    default:
                        break;
                }
            }
        });
    }


    /**
     * Opens the main page of the speaker shown under the clicked name. Slots whose uid is empty
     * are ignored. The list must reach index 8 for the 44 name.
     */
    private void initNameClickEvent(TextView target) {
        target.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mapping is not in id order: the single-digit names use slots 0 to 4, while
                // 11, 22, 33 and 44 use slots 5, 6, 7 and 8.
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
                    case R.id.anchor_name_guest11:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(5).getUid())) {
                            userPresenter.getMainPage(chatSpeakerList.get(5).getUid(), 10005);
                        }
                        break;
                    case R.id.anchor_name_guest2:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(2).getUid())) {
                            userPresenter.getMainPage(chatSpeakerList.get(2).getUid(), 10005);
                        }
                        break;
                    case R.id.anchor_name_guest22:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(6).getUid())) {
                            userPresenter.getMainPage(chatSpeakerList.get(6).getUid(), 10005);
                        }
                        break;
                    case R.id.anchor_name_guest3:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(3).getUid())) {
                            userPresenter.getMainPage(chatSpeakerList.get(3).getUid(), 10005);
                        }
                        break;
                    case R.id.anchor_name_guest33:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(7).getUid())) {
                            userPresenter.getMainPage(chatSpeakerList.get(7).getUid(), 10005);
                        }
                        break;
                    case R.id.anchor_name_guest4:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(4).getUid())) {
                            userPresenter.getMainPage(chatSpeakerList.get(4).getUid(), 10005);
                        }
                        break;
                    case R.id.anchor_name_guest44:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(8).getUid())) {
                            userPresenter.getMainPage(chatSpeakerList.get(8).getUid(), 10005);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }



    /**
     * Resets every gift op layout through its own click listener. A layout with no listener set
     * keeps its visibility.
     */
    private void clearOtherGift() {
        layout_op0.performClick();
        layout_op1.performClick();
        layout_op2.performClick();
        layout_op3.performClick();
        layout_op4.performClick();

        layout_op11.performClick();
        layout_op22.performClick();
        layout_op33.performClick();
        layout_op44.performClick();
    }



    /**
     * An occupied slot (non-empty uid) opens its gift op layout. An empty slot lets only the owner
     * open the invite panel, with invitedPos set to that slot. Slots follow the same mapping as
     * the name clicks: 11, 22, 33 and 44 are 5 to 8.
     */
    private void initAvatarClickEvent(View target) {
        target.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.anchor_avatar:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(0).getUid())) {
                            // Called before the slot's layout is made visible, so the reset cannot
                            // hide the layout that is about to be shown.
                            clearOtherGift();
                            layout_op0.setVisibility(View.VISIBLE);
                        }
                        break;
                    case R.id.anchor_avatar_guest1:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(1).getUid())) {
                            clearOtherGift();
                            // Only the owner gets the speaker-off view and its scale animation.
                            // Other users see just the op layout.
                            if(isOwner){
                                anchor_speaker_off_view1.setVisibility(View.VISIBLE);
                                anchor_speaker_off_view1.startAnimation(scaleAnimation1);
                            }
                            layout_op1.setVisibility(View.VISIBLE);

                        } else {
                            //上麦
                            if (isOwner) {
                                // Stores the empty slot the owner tapped, so the invite panel
                                // knows which position is being filled.
                                invitedPos=1;
                                backView.setVisibility(View.VISIBLE);
                                layout_online.setVisibility(View.VISIBLE);
                                // Selects the first title through its click listener. titleList
                                // must be non-empty here.
                                titleList.get(0).performClick();
                            }
                        }
                        break;
                    // The 11 avatar uses slot 5 with scaleAnimation5. The 22, 33 and 44 avatars
                    // likewise pair with 6, 7 and 8.
                    case R.id.anchor_avatar_guest11:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(5).getUid())) {
                            clearOtherGift();
                            if(isOwner){
                                anchor_speaker_off_view11.setVisibility(View.VISIBLE);
                                anchor_speaker_off_view11.startAnimation(scaleAnimation5);
                            }
                            layout_op11.setVisibility(View.VISIBLE);
                        } else {
                            //上麦
                            if (isOwner) {
                                invitedPos=5;
                                backView.setVisibility(View.VISIBLE);
                                layout_online.setVisibility(View.VISIBLE);
                                titleList.get(0).performClick();
                            }
                        }
                        break;
                    case R.id.anchor_avatar_guest2:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(2).getUid())) {
                            clearOtherGift();
                            if(isOwner){
                                anchor_speaker_off_view2.setVisibility(View.VISIBLE);
                                anchor_speaker_off_view2.startAnimation(scaleAnimation2);
                            }
                            layout_op2.setVisibility(View.VISIBLE);
                        } else {
                            //上麦
                            if (isOwner) {
                                invitedPos=2;
                                backView.setVisibility(View.VISIBLE);
                                layout_online.setVisibility(View.VISIBLE);
                                titleList.get(0).performClick();
                            }
                        }
                        break;
                    case R.id.anchor_avatar_guest22:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(6).getUid())) {
                            clearOtherGift();
                            if(isOwner){
                                anchor_speaker_off_view22.setVisibility(View.VISIBLE);
                                anchor_speaker_off_view22.startAnimation(scaleAnimation6);
                            }
                            layout_op22.setVisibility(View.VISIBLE);
                        } else {
                            //上麦
                            if (isOwner) {
                                invitedPos=6;
                                backView.setVisibility(View.VISIBLE);
                                layout_online.setVisibility(View.VISIBLE);
                                titleList.get(0).performClick();
                            }
                        }
                        break;
                    case R.id.anchor_avatar_guest3:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(3).getUid())) {
                            clearOtherGift();
                            if(isOwner){
                                anchor_speaker_off_view3.setVisibility(View.VISIBLE);
                                anchor_speaker_off_view3.startAnimation(scaleAnimation3);
                            }
                            layout_op3.setVisibility(View.VISIBLE);
                        } else {
                            //上麦
                            if (isOwner) {
                                invitedPos=3;
                                backView.setVisibility(View.VISIBLE);
                                layout_online.setVisibility(View.VISIBLE);
                                titleList.get(0).performClick();
                            }
                        }
                        break;
                    case R.id.anchor_avatar_guest33:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(7).getUid())) {
                            clearOtherGift();
                            if(isOwner){
                                anchor_speaker_off_view33.setVisibility(View.VISIBLE);
                                anchor_speaker_off_view33.startAnimation(scaleAnimation7);
                            }
                            layout_op33.setVisibility(View.VISIBLE);
                        } else {
                            //上麦
                            if (isOwner) {
                                invitedPos=7;
                                backView.setVisibility(View.VISIBLE);
                                layout_online.setVisibility(View.VISIBLE);
                                titleList.get(0).performClick();
                            }
                        }
                        break;
                    case R.id.anchor_avatar_guest4:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(4).getUid())) {
                            clearOtherGift();
                            if(isOwner){
                                anchor_speaker_off_view4.setVisibility(View.VISIBLE);
                                anchor_speaker_off_view4.startAnimation(scaleAnimation4);
                            }
                            layout_op4.setVisibility(View.VISIBLE);
                        } else {
                            //上麦
                            if (isOwner) {
                                invitedPos=4;
                                backView.setVisibility(View.VISIBLE);
                                layout_online.setVisibility(View.VISIBLE);
                                titleList.get(0).performClick();
                            }
                        }
                        break;
                    case R.id.anchor_avatar_guest44:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(8).getUid())) {
                            clearOtherGift();
                            if(isOwner){
                                anchor_speaker_off_view44.setVisibility(View.VISIBLE);
                                anchor_speaker_off_view44.startAnimation(scaleAnimation8);
                            }
                            layout_op44.setVisibility(View.VISIBLE);
                        } else {
                            //上麦
                            if (isOwner) {
                                invitedPos=8;
                                backView.setVisibility(View.VISIBLE);
                                layout_online.setVisibility(View.VISIBLE);
                                titleList.get(0).performClick();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void initShowGiftChooseClickEvent(View v) {

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearOtherGift();

                // A view with no matching id only runs clearOtherGift and opens nothing.
                switch (v.getId()) {
                    case R.id.anchor_gift_input:
                    case R.id.iv_gift0:
                        showGiftChoose(0);
                        break;
                    case R.id.iv_gift1:
                        showGiftChoose(1);
                        break;
                    case R.id.iv_gift11:
                        showGiftChoose(5);
                        break;
                    case R.id.iv_gift2:
                        showGiftChoose(2);
                        break;
                    case R.id.iv_gift22:
                        showGiftChoose(6);
                        break;
                    case R.id.iv_gift3:
                        showGiftChoose(3);
                        break;
                    case R.id.iv_gift33:
                        showGiftChoose(7);
                        break;
                    case R.id.iv_gift4:
                        showGiftChoose(4);
                        break;
                    case R.id.iv_gift44:
                        showGiftChoose(8);
                        break;
                    default:
                        break;
                }
            }
        });
    }


    /**
     * The uid argument is a seat index, not a user id.
     */
    private void showGiftChoose(int uid) {
        layout_gift_recycler.setVisibility(View.VISIBLE);
        layout_gift_recycler_package.setVisibility(View.GONE);

        btn_gift_and_package.setTextColor(getResources().getColor(R.color.color_new_main_white));
        btn_gift_all.setTextColor(getResources().getColor(R.color.color_new_main));
        GIFTUSERINDEX = uid;
        // Preselects the first gift so a send always has a selection when the list is not empty.
        onGiftChoose(0);

        ChatSpeaker chatSpeaker = chatSpeakerList.get(uid);
        String giftReceiverId = chatSpeaker.getUid();
        // A seat with no uid falls back to receiverId, so the profile request still has a target.
        if (FormatUtil.isEmpty(giftReceiverId))
        {
            giftReceiverId = receiverId;
        }
        updateDiamond();
        userPresenter.getMainPage(giftReceiverId, 10004);
    }


    private void updateDiamond() {
        int diamond = Preference.getInt(this, "diamond");//用户的钻石数量
        StringBuilder stringBuilder = new StringBuilder();
        // Only amounts strictly above 10000 use the 万 form, e.g. 123456 shows as 12.35万 and 10000
        // shows as 10000. The division is done in float, so the float's binary value is what gets
        // rounded half-up.
        if (diamond > 10000) {
            BigDecimal bigDecimal = new BigDecimal(diamond / 10000f).setScale(2, BigDecimal.ROUND_HALF_UP);
            stringBuilder.append(bigDecimal);
            stringBuilder.append("万");
        } else {
            stringBuilder.append(diamond);
        }
        layout_gift_diamond_left.setText(stringBuilder.toString());
    }


    /**
     * Sends only the first selected gift, always to receiverId rather than the seat in
     * GIFTUSERINDEX.
     */
    private void sendGift() {
        for (Gift gift : giftList) {
            if (gift.isSelected()) {
                sendGift(gift, receiverId, false);
                break;
            }
        }
    }


    private void sendPackageGift() {
        for (Gift gift : giftPackageList) {
            if (gift.isSelected()) {
                sendGift(gift, receiverId, true);
                break;
            }
        }
    }


    private void initDiamondClickEvent(View v) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearOtherGift();
                switch (v.getId()) {
                    case R.id.iv_heart1:
                        GIFTUSERINDEX = 1;
                        break;
                    case R.id.iv_heart11:
                        GIFTUSERINDEX = 5;
                        break;
                    case R.id.iv_heart2:
                        GIFTUSERINDEX = 2;
                        break;
                    case R.id.iv_heart22:
                        GIFTUSERINDEX = 6;
                        break;
                    case R.id.iv_heart3:
                        GIFTUSERINDEX = 3;
                        break;
                    case R.id.iv_heart33:
                        GIFTUSERINDEX = 7;
                        break;
                    case R.id.iv_heart4:
                        GIFTUSERINDEX = 4;
                        break;
                    case R.id.iv_heart44:
                        GIFTUSERINDEX = 8;
                        break;
                    default:
                        // An unmatched id targets seat 0.
                        GIFTUSERINDEX = 0;
                        break;
                }
                // Nothing is sent until diamondGift is set. Unlike showGiftChoose, an empty seat
                // uid is sent as is, with no receiverId fallback.
                if (diamondGift != null) {
                    sendGift(diamondGift, chatSpeakerList.get(GIFTUSERINDEX).getUid(), false);
                }
            }
        });
    }


    // fromPackage: 送的是背包里的礼物
    private void sendGift(Gift gift, String uid, boolean fromPackage) {
        try {
            JSONObject jsonObject = new JSONObject();
            // The server tells package gifts apart only by giftItem being present. Every send is
            // for exactly one unit.
            if (fromPackage) {
                jsonObject.put("giftItem", 1);
            }
            jsonObject.put("receiverId", uid);
            jsonObject.put("giftId", gift.getId());
            jsonObject.put("giftAmount", 1);
            jsonObject.put("giftCurType", "diamond");
            Log.d("XQRoomAudioActivity==", "sendGift: " + jsonObject.toString());
            XQApplication.getClient(this).request("hall.hallHandler.sendGift", jsonObject.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQRoomAudioActivity==", "onData:sendGift " + message.getBodyJson());
                    String bodyJson = message.getBodyJson().toString();
                    Gson gson = new Gson();
                    BaseResponse baseResponse = gson.fromJson(bodyJson, BaseResponse.class);
                    if (baseResponse.getCode() == 200) {
                        // Gift ids 100 and 99 take one diamond off the local balance and post no
                        // event.
                        if (gift.getId() != 100 && gift.getId() != 99) {
                            if (!fromPackage) {
                                // 扣除本地钻石，折扣期内按折扣价
                                for (Gift item : giftList) {
                                    if (item.getId() != gift.getId()) {
                                        continue;
                                    }
                                    int diamond = Preference.getInt(XQRoomAudioActivity.this, "diamond");
                                    // Discount bounds are compared with System.currentTimeMillis,
                                    // so they must be epoch milliseconds. Both ends are inclusive,
                                    // and without both bounds the full price applies.
                                    if (FormatUtil.isNotEmpty(item.getDiscountEnd())
                                            && FormatUtil.isNotEmpty(item.getDiscountStart())) {
                                        long discountEnd = Long.parseLong(item.getDiscountEnd());
                                        if (Long.parseLong(item.getDiscountStart()) <= System.currentTimeMillis()
                                                && System.currentTimeMillis() <= discountEnd) {
                                            Preference.saveInt(XQRoomAudioActivity.this, "diamond",
                                                    diamond - item.getDiscountDiamond());
                                        } else {
                                            Preference.saveInt(XQRoomAudioActivity.this, "diamond",
                                                    diamond - item.getDiamond());
                                        }
                                    } else {
                                        Preference.saveInt(XQRoomAudioActivity.this, "diamond", diamond - item.getDiamond());
                                    }
                                    break;
                                }
                                EventBus.getDefault().post(new CustomEvent(16004, message));
                                // The return keeps a diamond gift out of the package-count code
                                // below.
                                return;
                            }
                            // 背包礼物数量减一，减到零就移除
                            try {
                                // key_bags is a JSON object keyed by gift id as a decimal string,
                                // e.g. "12", and the count is written back as a string. A count of
                                // 1 removes the key instead of storing 0.
                                JSONObject bags = new JSONObject(Preference.getString(XQRoomAudioActivity.this, "key_bags"));
                                for (Gift item : giftPackageList) {
                                    if (item.getId() != gift.getId()) {
                                        continue;
                                    }
                                    int count = bags.optInt(String.format("%s", Integer.valueOf(item.getId())));
                                    if (count != 1) {
                                        bags.put(String.format("%s", Integer.valueOf(item.getId())),
                                                String.format("%s", Integer.valueOf(count - 1)));
                                    } else {
                                        bags.remove(String.format("%s", Integer.valueOf(item.getId())));
                                    }
                                    break;
                                }
                                // The bag is written back even when no package entry matched,
                                // which leaves it unchanged.
                                Preference.saveString(XQRoomAudioActivity.this, "key_bags", bags.toString());
                            } catch (Exception e) {
                            }
                            EventBus.getDefault().post(new CustomEvent(16022, message));
                        } else {
                            int diamond = Preference.getInt(XQRoomAudioActivity.this, "diamond");
                            Preference.saveInt(XQRoomAudioActivity.this, "diamond", diamond - 1);
                        }
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d("XQRoomAudioActivity==", "sendGift: " + e.getMessage() + e.getCause());
        }
    }


    /**
     * Leaves exactly one gift selected; a position outside the list clears them all.
     */
    private void onGiftChoose(int position) {
        for (int i = 0; i < giftList.size(); i++) {
            if (i != position) {
                giftList.get(i).setSelected(false);
            } else {
                giftList.get(position).setSelected(true);
            }
        }
        YDYGiftAdapter.setData(giftList);
    }


    private void onGiftPackageChoose(int position) {
        for (int i = 0; i < giftPackageList.size(); i++) {
            if (i != position) {
                giftPackageList.get(i).setSelected(false);
            } else {
                giftPackageList.get(position).setSelected(true);
            }
        }
        YDYGiftPackageAdapter.setData(giftPackageList);
    }


    /**
     * Returns true when any seat from index 1 up has an empty streamId, that is, when it is free.
     * Index 0 is never checked.
     */
    private boolean hasPlacePosition() {
        int index = -1;
        for (int i = 1; i < chatSpeakerList.size(); i++) {
            if (FormatUtil.isEmpty(chatSpeakerList.get(i).getStreamId()))//有人就不是空
            {
                index = i;
                break;
            }
        }
        if (index == -1)
            return false;
        else
            return true;
    }


    private void initConfirmClickEvent(View v) {

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab 0 has no confirm action. The other tabs invite only while a seat is free.
                switch (TITLETAG) {
                    case 1://邀请连麦
                        if (hasPlacePosition())
                            inviteActive();
                        else
                            ToastUtil.show(XQRoomAudioActivity.this, "麦上有人");
                        break;
                    case 2://邀请熟人
                        if (hasPlacePosition())
                            inviteFamiliar();
                        else
                            ToastUtil.show(XQRoomAudioActivity.this, "麦上有人");
                        break;
                    case 3://邀请群成员
                        if (hasPlacePosition())
                            inviteGroupMember();
                        else
                            ToastUtil.show(XQRoomAudioActivity.this, "麦上有人");
                        break;
                }
            }
        });
    }


    //邀请连麦
    private void inviteActive() {
        ArrayList<String> list = new ArrayList<>();
        for (NearBy.User nearByUser : nearbyUserList) {
            if (nearByUser.isSelected())
                list.add(nearByUser.getUid());
        }
        Log.d("XQRoomAudioActivity==", "inviteActive: " + list.toString());
        // No request is made when nothing is selected.
        if (list.size() > 0)
            sendInviteFromOutSide(list);
    }


    //邀请熟人
    private void inviteFamiliar() {
        ArrayList<String> list = new ArrayList<>();
        for (Familiar.User user : familiarUserList) {
            if (user.isSelected())
                list.add(user.getUid());
        }
        if (list.size() > 0)
            sendInviteFromOutSide(list);
    }


    //邀请群成员
    private void inviteGroupMember() {
        ArrayList<String> list = new ArrayList<>();
        for (Familiar.User groupMember : groupUserList) {
            if (groupMember.isSelected())
                list.add(groupMember.getUid());
        }
        if (list.size() > 0)
            sendInviteFromOutSide(list);

    }


    private void initTitleClickEvent(TextView v, int index) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Switching tabs resets select-all and hides the online list until
                // updateInviteData shows it again.
                allSelected = false;
                btn_all_invite.setImageResource(R.drawable.radius_unchecked);
                layout_all_invite.setVisibility(View.GONE);
                online_recycler.setVisibility(View.GONE);
                for (int i = 0; i < titleList.size(); i++) {
                    titleList.get(i).setTextColor(getResources().getColor(R.color.color_new_main_black));
                }

                switch (index) {
                    case 0://在线
                        titleList.get(index).setBackgroundResource(R.drawable.bg_tl_corner_10);
                        break;
                    case 1://附近的人
                        titleList.get(index).setBackgroundResource(R.drawable.bg_nm_corner_10);
                        break;
                    case 2://熟人
                        // When a group exists, the familiar tab sits in the middle and takes the
                        // middle background; otherwise it is the last tab and takes the
                        // right-corner one.
                        if (FormatUtil.isNotEmpty(gid))
                            titleList.get(index).setBackgroundResource(R.drawable.bg_nm_corner_10);
                        else
                            titleList.get(index).setBackgroundResource(R.drawable.bg_tr_corner_10);
                        break;
                    case 3://群成员
                        titleList.get(index).setBackgroundResource(R.drawable.bg_tr_corner_10);
                        break;
                }

                titleList.get(index).setTextColor(getResources().getColor(R.color.color_new_main_white));
                // The old tab's background is cleared only when it differs, so clicking the
                // current tab keeps the background just set.
                if (TITLETAG != index)
                    titleList.get(TITLETAG).setBackgroundColor(0);
                // Must be updated before updateInviteData, which switches on TITLETAG.
                TITLETAG = index;

                updateInviteData();
            }
        });
    }


    private void updateInviteData() {
        // Only the owner loads invite lists; for anyone else the panel stays empty.
        if (!isOwner)
            return;

        switch (TITLETAG) {
            case 0:
                // The online tab uses the local onlineList and makes no request.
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
        }
    }


    private void getGroupMember() {
        userPresenter.getRoomGroupMember(0, 10052);
    }
//通过gid来判断是否有群

    private void inviteClickEvent(View v, int position) {

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the clicked position for the later invite.
                invitedPos = position;
                backView.setVisibility(View.VISIBLE);
                layout_online.setVisibility(View.VISIBLE);
                // 默认打开在线列表
                titleList.get(0).performClick();
            }
        });
    }


    private void micClickEvent(ImageView v, int position) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeMicStatus(v, position);
            }
        });
    }


    private void initSpeakerOffClickEvent(View v, int position) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the owner can take a speaker off; for anyone else the click does nothing.
                boolean owner1 = isOwner;
                if (owner1)
                {
                    switch (v.getId()) {
                        case R.id.anchor_speaker_off_view1:
                            // The first argument is zero-based and one below the seat index used
                            // for the uid, e.g. view 11 sends 4 with seat 5's uid.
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
                        case R.id.anchor_speaker_off_view11:
                            speakerOff(4, chatSpeakerList.get(5).getUid());
                            break;
                        case R.id.anchor_speaker_off_view22:
                            speakerOff(5, chatSpeakerList.get(6).getUid());
                            break;
                        case R.id.anchor_speaker_off_view33:
                            speakerOff(6, chatSpeakerList.get(7).getUid());
                            break;
                        case R.id.anchor_speaker_off_view44:
                            speakerOff(7, chatSpeakerList.get(8).getUid());
                            break;
                    }

                }

            }
        });
    }



    private void changeMicStatus(ImageView view_volume_on, int index) {
        ChatSpeaker chatSpeaker = chatSpeakerList.get(index);
        //房主和当前麦上用户才可以控制麦的开关
        if (isOwner || chatSpeaker.getUid().equals(Preference.getString(this, "userId"))) {
            // enable holds the new mute state (true means muted), and the list entry is flipped
            // before the server or engine is told.
            boolean enable = !chatSpeakerList.get(index).isSpeakerMute();
            chatSpeakerList.get(index).setSpeakerMute(enable);
            // Entry 0 is the local user's own mic; other entries are remote seats whose server
            // index is one less, e.g. list entry 3 is sent as 2.
            if (index != 0) {
//                更改服务器Mute状态
                muteMic(index - 1, enable);
            } else {
//                    切换自己的麦
                zegoLiveRoom.enableMic(!enable);
                // The mic is on exactly when not muted, and the icon follows that.
                if (!enable) {
                    view_volume_on.setImageResource(R.drawable.ic_audio_open);
                } else {
                    view_volume_on.setImageResource(R.drawable.ic_audio_close);
                }
            }
        }
    }


    /**
     * The reply and any error are only logged, so the flipped local entry stays even if the
     * request fails.
     */
    private void muteMic(int index, boolean enable) {
        try {
            JSONObject data = new JSONObject();
            data.put("index", index);
            data.put("mute", enable);
            XQApplication.getClient(this).request("chat.chatHandler.speakerMute", data.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message msg) {
                    Log.d("XQRoomAudioActivity==", ("onData: muteMic" + msg.getBodyJson()));
                }
            });

        } catch (Exception e) {
            Log.d("XQRoomAudioActivity==", "onData: muteMic" + e.getMessage() + e.getCause());
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }


    @Override
    protected void onStop() {
        super.onStop();
        // Measured from the latest onResume only, since resumeTime is reset on each resume.
        stayTime = System.currentTimeMillis() - resumeTime;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }


    /**
     * 更新保存的已加入房间ID列表：加入或移除当前房间ID
     */
    private void updateJoin(boolean showed) {
        try {
            String jsonString = Preference.getString(XQRoomAudioActivity.this, "key_gids");
            // If the stored value is not a JSON array, this throws and nothing is saved.
            JSONArray jsonArray = new JSONArray(jsonString);

            if (showed) {
                int index = -1;
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Ids are stored as numbers, and getString returns their decimal text, so they
                    // compare with gid.
                    String item = jsonArray.getString(i);
                    if (item.equals(gid)) {
                        index = i;
                        break;
                    }
                }
                // Add only when absent, so repeated joins keep one entry; a gid that is not an int
                // skips the save.
                if (index == -1) {
                    jsonArray.put(Integer.parseInt(gid));
                }
                Log.d("XQRoomAudioActivity==", "updateJoin: " + jsonArray.toString());
                Preference.saveString(XQRoomAudioActivity.this, "key_gids", jsonArray.toString());

            } else {
                // Drops every copy of gid; any non-integer entry throws and leaves the stored list
                // unchanged.
                JSONArray jsonArray1 = new JSONArray();
                for (int i = 0; i < jsonArray.length(); i++) {
                    String item = jsonArray.getString(i);
                    if (!item.equals(gid)) {
                        jsonArray1.put(Integer.parseInt(item));
                    }
                }
                Log.d("XQRoomAudioActivity==", "updateJoin: " + jsonArray1.toString());
                Preference.saveString(XQRoomAudioActivity.this, "key_gids", jsonArray1.toString());
            }


        } catch (Exception e) {
            Log.d("XQRoomAudioActivity==", "updateJoin: error==" + e.getMessage());
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent event) {
        switch (event.getType()) {
            case 13000://进入房间数据
                if (enterRoom != null) {
                    if (enterRoom.getOwnerInfo() != null) {
                        EnterRoom.OwnerInfo owner = enterRoom.getOwnerInfo();
                        gid = owner.getGid();
                        // The button is changed only for the owner. For anyone else its visibility
                        // is left untouched.
                        if (FormatUtil.isNotEmpty(gid)) {
                            if (isOwner && btn_title4 != null)
                                btn_title4.setVisibility(View.VISIBLE);
                        } else {
                            if (isOwner && btn_title4 != null)
                                btn_title4.setVisibility(View.GONE);
                        }
                        // Gender 2 gets the 红娘 prefix. Any other value gets 月老.
                        if (owner.getGender() == 2)
                            setContent(anchor_name, "红娘" + owner.getNickName());
                        else setContent(anchor_name, "月老" + owner.getNickName());
                        setOwnerSpeaker(owner);
                        setAvatarRank(owner.getUid(), owner.getRankAvatars());
                        initRankAvatar(0,owner.getRankAvatars());
                    }
                    // Fills at most eight speaker seats. Speaker i goes to seat i and rank slot
                    // i+1, because slot 0 belongs to the owner. Entries past the eighth are
                    // ignored, and a null entry leaves its seat as it was.
                    if (enterRoom.getSpeaker() != null && enterRoom.getSpeaker().size() > 0) {
                        ArrayList<EnterRoom.Speaker> chatSpeaker = enterRoom.getSpeaker();
                        if (chatSpeaker != null && chatSpeaker.size() > 0) {
                            if (chatSpeaker.size() > 0 && chatSpeaker.get(0) != null) {
                                setChatSpeaker(0, chatSpeaker.get(0));
                                setAvatarRank(chatSpeaker.get(0).getUid(), chatSpeaker.get(0).getRankAvatars());
                                initRankAvatar(1, chatSpeaker.get(0).getRankAvatars());
                            }
                            if (1 < chatSpeaker.size() && chatSpeaker.get(1) != null) {
                                setChatSpeaker(1, chatSpeaker.get(1));
                                setAvatarRank(chatSpeaker.get(1).getUid(), chatSpeaker.get(1).getRankAvatars());
                                initRankAvatar(2, chatSpeaker.get(1).getRankAvatars());
                            }
                            if (2 < chatSpeaker.size() && chatSpeaker.get(2) != null) {
                                setChatSpeaker(2, chatSpeaker.get(2));
                                setAvatarRank(chatSpeaker.get(2).getUid(), chatSpeaker.get(2).getRankAvatars());
                                initRankAvatar(3, chatSpeaker.get(2).getRankAvatars());
                            }
                            if (3 < chatSpeaker.size() && chatSpeaker.get(3) != null) {
                                setChatSpeaker(3, chatSpeaker.get(3));
                                setAvatarRank(chatSpeaker.get(3).getUid(), chatSpeaker.get(3).getRankAvatars());
                                initRankAvatar(4, chatSpeaker.get(3).getRankAvatars());
                            }
                            if (4 < chatSpeaker.size() && chatSpeaker.get(4) != null) {
                                setChatSpeaker(4, chatSpeaker.get(4));
                                setAvatarRank(chatSpeaker.get(4).getUid(), chatSpeaker.get(4).getRankAvatars());
                                initRankAvatar(5, chatSpeaker.get(4).getRankAvatars());
                            }
                            if (5 < chatSpeaker.size() && chatSpeaker.get(5) != null) {
                                setChatSpeaker(5, chatSpeaker.get(5));
                                setAvatarRank(chatSpeaker.get(5).getUid(), chatSpeaker.get(5).getRankAvatars());
                                initRankAvatar(6, chatSpeaker.get(5).getRankAvatars());
                            }
                            if (6 < chatSpeaker.size() && chatSpeaker.get(6) != null) {
                                setChatSpeaker(6, chatSpeaker.get(6));
                                setAvatarRank(chatSpeaker.get(6).getUid(), chatSpeaker.get(6).getRankAvatars());
                                initRankAvatar(7, chatSpeaker.get(6).getRankAvatars());
                            }
                            if (7 < chatSpeaker.size() && chatSpeaker.get(7) != null) {
                                setChatSpeaker(7, chatSpeaker.get(7));
                                setAvatarRank(chatSpeaker.get(7).getUid(), chatSpeaker.get(7).getRankAvatars());
                                initRankAvatar(8, chatSpeaker.get(7).getRankAvatars());
                            }
                        }
                    }
                    // Only the owner's list is filled from the join data, and users whose
                    // speakerHide is "2" are left out.
                    if (isOwner && enterRoom.getUsers() != null && enterRoom.getUsers().size() > 0) {
                        for (ChatMessage user : enterRoom.getUsers()) {
                            if (!FormatUtil.isEmpty(user.getSpeakerHide())){
                                if ("2".equals(user.getSpeakerHide()))continue;
                            }
                            addUser(user);
                        }
                    }
                }
                // Speech is blocked if either the server's forbid time or the locally stored one
                // is still in the future. Both are compared as epoch milliseconds. Nothing here
                // sets the flag back to false.
                long forbidTime = enterRoom != null ? enterRoom.getForbidTime() : 0;
                long forbidTime_key = Preference.getLong(XQRoomAudioActivity.this, "key_forbid_time");
                if (forbidTime > System.currentTimeMillis() || forbidTime_key > System.currentTimeMillis()) {
                    isForbidSpeak = true;
                    input_message.setEnabled(false);
                }
                // Runs even when enterRoom is null, so the room is set up with whatever state is
                // already present.
                initRoom();
                break;

            case 15005:
                ToastUtil.show(this, event.getContent());
                isActive = false;
                break;

            case 20032:
                checkApplyTag(false);
                if (Preference.getInt(this, "userGender") == 1 && !isOwner) {
                    // For a gender-1 user who is not the owner, the remaining count is 3 minus
                    // "speakerFree". For example, speakerFree 1 leaves 2. A value of 3 or more
                    // stops the request.
                    int speaker = 3 - Preference.getInt(this, "speakerFree");
                    boolean isSpeaker = false;
                    // The scan starts at index 1, so only entries from index 1 on count as already
                    // holding a seat.
                    for (int i = 1; i < chatSpeakerList.size(); i++) {
                        ChatSpeaker speaker1 = chatSpeakerList.get(i);
                        if (FormatUtil.isNotEmpty(speaker1.getUid()) && speaker1.getUid().equals(Preference.getString(this, "userId"))) {
                            isSpeaker = true;
                            break;
                        }
                    }
                    if (speaker > 0 && !isSpeaker)
                        request3();
                }
                break;

            case 16002:
                input_message.setText("");
                break;

            case 11002:
                Gson gs4 = new Gson();
                NearBy nearby = gs4.fromJson(event.getMessage().getBodyJson().toString(), NearBy.class);
                // Clearing first means an empty or null reply leaves the list empty and hides the
                // invite-all button.
                nearbyUserList.clear();
                if (nearby != null && nearby.getUserList() != null && nearby.getUserList().size() > 0)
                    nearbyUserList.addAll(nearby.getUserList());
                if (nearbyUserList.size() > 0)
                    layout_all_invite.setVisibility(View.VISIBLE);
                else layout_all_invite.setVisibility(View.GONE);
                part2Adapter.setData(nearbyUserList);
                // Switches the shared recycler to the nearby-user adapter.
                online_recycler.setAdapter(part2Adapter);
                online_recycler.setVisibility(View.VISIBLE);
                break;
            case 15000:
                if (event.getMessage() != null) {
                    Toast.makeText(this, ParseErrorUtil.parseError(event.getMessage()), Toast.LENGTH_SHORT).show();
                }
                break;

            case 9997:
                // Checking isShowing first avoids showing the dialog twice.
                if (!alertDialog.isShowing())
                    alertDialog.show();
                break;

            case 20000:
                // Dismisses the dialog before re-entering the room.
                if (alertDialog.isShowing()) alertDialog.dismiss();
                enterRoom();
                break;

            case 20004:
                // The payment result is queried only once an order id exists.
                if (FormatUtil.isNotEmpty(orderId))
                    userPresenter.getPayedResult(orderId);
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
                    // The event content carries the uid. Only the first matching user is marked.
                    if (event.getContent().equals(onlineList.get(i).getUid())) {
                        onlineList.get(i).setSpeakerForbidden(true);

                        break;
                    }
                }
                if (allAdapter != null)
                    allAdapter.setData(onlineList);
                break;

            case 50007:
                redPacketView.showReward(event.getMessage());
                // Signals the gift handler with message 0 after the red packet reward is shown.
                if (giftHandler != null) {
                    giftHandler.sendEmptyMessage(0);
                }
                break;

            case 50008:
                shareToMiniWX2();
                break;

            case 31006:
                // Created on first use and reused afterwards. Each event only resets its data and
                // callback.
                if (rewardDialog == null) {
                    rewardDialog = new RewardDialog(this, com.fenrora.yiduiyuan.R.style.UserPreferDialogStyle);
                }
                rewardDialog.setDataAndEvent(event.getRewardTime(), event.getRewardMoney(), new RewardDialog.OnClickEvent() {
                    @Override
                    public void onConfirm(Object data) {
                        shareToMiniWX2();
                    }
                });
                break;

            case 31007:
                if (rewardDialog != null) {
                    rewardDialog.dismiss();
                }
                break;

            case 16016:
                parseSpeakerRank(16016, event.getIndex(), event.getMessage(), true);
                break;

            case 16017:
                parseSpeakerRank(16017, event.getIndex(), event.getMessage(), false);
                break;

            case 16000:
                try {
                    // The list index travels in the event's time field. Any failure here, such as
                    // an out-of-range index, is swallowed, so the panel still closes and the toast
                    // still shows.
                    int index = (int) event.getTime();
                    ChatMessage chatMessage2 = onlineList.get(index);
                    chatMessage2.setSpeakerApply(false);
                    onlineList.set(index, chatMessage2);
                    part1Adapter.notifyItemChanged(index);
                } catch (Exception e) {

                }
                backView.setVisibility(View.GONE);
                layout_online.setVisibility(View.GONE);
                Toast.makeText(this, "邀请已发送成功", Toast.LENGTH_SHORT).show();
                break;

            case 16003:
                backView.setVisibility(View.GONE);
                layout_online.setVisibility(View.GONE);
                try {
                    int index = (int) event.getTime();
                    ChatMessage chatMessage2 = onlineList.get(index);
                    chatMessage2.setSpeakerApply(false);
                    onlineList.set(index, chatMessage2);
                    part1Adapter.notifyItemChanged(index);
                } catch (Exception e) {

                }
                break;

            case 16001:
                applyed = true;
                // Marks the application as sent and hides the tag until checkApplyTag resets it.
                ImageUtil.showImg(this, com.fenrora.yiduiyuan.R.drawable.icon_room_applyed, btn_apply, false);
                btn_apply_tag.setVisibility(View.INVISIBLE);
                Toast.makeText(this, "相亲申请已发送", Toast.LENGTH_SHORT).show();
                break;

            case 16004:
                updateDiamond();
                backView.setVisibility(View.GONE);
                layout_gift.setVisibility(View.GONE);
                break;

            case 16022:
                backView.setVisibility(View.GONE);
                layout_gift.setVisibility(View.GONE);
                // falls through to refresh the bag list
            case 16023:
                try {
                    // Rebuilds the bag from the "key_bags" JSON, which maps a gift id as a string
                    // to a count. Only gifts listed in allGiftList with a non-zero count are kept,
                    // and the count is stored in the diamond field. For example, {"5":3} with gift
                    // 5 known gives one entry with diamond 3. Ids missing from allGiftList are
                    // dropped, and optInt yields 0 for absent ids.
                    giftPackageList.clear();
                    if (FormatUtil.isNotEmpty(Preference.getString(this, "key_bags")) && allGiftList != null && allGiftList.size() > 0) {
                        JSONObject bags = new JSONObject(Preference.getString(this, "key_bags"));
                        for (int i = 0; i < allGiftList.size(); i++) {
                            int count = bags.optInt(String.format("%s", allGiftList.get(i).getId()));
                            if (count != 0) {
                                Gift gift = new Gift();
                                gift.setId(allGiftList.get(i).getId());
                                gift.setDiamond(count);
                                gift.setName(allGiftList.get(i).getName());
                                gift.setImg(allGiftList.get(i).getImg());
                                giftPackageList.add(gift);
                            }
                        }
                    }
                    YDYGiftPackageAdapter.setData(giftPackageList);
                } catch (Exception e) {

                }
                break;

            case 20003:
                // Leaves only while this screen is visible to the user.
                if (visiableToUser)
                    finish();
                break;
            case 13004:
                layout_finish.setVisibility(View.VISIBLE);
                // The event time is the ban expiry in epoch milliseconds, so this holds the whole
                // seconds left. For example, 5,400,000 ms ahead is 5400 s, which shows 1 hour
                // (5400/3600) and 30 minutes ((5400-3600)/60). Integer division drops any partial
                // minute.
                long ms = (event.getTime() - System.currentTimeMillis()) / 1000;
                long hour = ms / 60 / 60;
                long min = (ms - hour * 60 * 60) / 60;
                text_in_finish.setText(String.format("你被踢出房间，%s小时%s分后才可进入", hour, min));
                break;
            case 15006:
                try {
                    // A failure while leaving is ignored so the finished screen is still shown.
                    leaveRoom();
                } catch (Exception e) {

                }
                // falls through: the room is shown as finished
            case 15003:
                layout_finish.setVisibility(View.VISIBLE);
                text_in_finish.setText("当前相亲已结束");
                // Marks the user as out of the room for the rest of the activity's logic.
                isInRoom = false;
                break;

            case 40003:
                // The egg cost is taken off the locally cached "diamond" balance before the reply
                // is read, and reward type 1 adds its amount back. For example, balance 100,
                // EggAmount 20, reward 1 with amount 50 gives 80 and then 130.
                Preference.saveInt(this, "diamond", Preference.getInt(this, "diamond") - EggAmount);
                dialog_heart.setText(String.format("%s", Preference.getInt(this, "diamond")));
                isActive = false;
                jdDialog.dismiss();
                PomeloMessage.Message message = event.getMessage();
                Log.d("XQRoomAudioActivity==", "onEvent: " + message.getBodyJson());
                try {
                    // The subtitle and image are hidden first so an earlier result does not carry
                    // over. Only rewards 4–14 and 20 show them again.
                    dialog_gift_title_sub.setVisibility(View.GONE);
                    dialog_gift_iv.setVisibility(View.GONE);
                    JdGiftResponse response = new Gson().fromJson(message.getBodyJson().toString(), JdGiftResponse.class);

                    // Reward id 0 means no prize and uses the "no" backgrounds.
                    if (response.getRewardId() == 0) {
                        dialog_gift_back.setBackgroundResource(com.fenrora.yiduiyuan.R.drawable.bg_jd_gift_no);
                        dialog_gift_state.setImageResource(com.fenrora.yiduiyuan.R.drawable.bg_jd_gift_top_no);
                        dialog_gift_title.setText("幸运值增加，离中大奖又近一步");
                        dialog_gift_title_sub.setText("");
                    } else {
                        dialog_gift_back.setBackgroundResource(com.fenrora.yiduiyuan.R.drawable.bg_jd_gift);
                        dialog_gift_state.setImageResource(com.fenrora.yiduiyuan.R.drawable.bg_jd_gift_top);
                        switch (response.getRewardId()) {
                            case 1:
                                dialog_gift_title.setText(String.format("您获得%s爱心", response.getRewardAmount()));
                                Preference.saveInt(XQRoomAudioActivity.this, "diamond", response.getRewardAmount() + Preference.getInt(this, "diamond"));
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
                            // Reward ids 4 to 14 share one message plus the follow-up contact
                            // line.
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
                                // Fragment images exist only for gift ids 1 to 6. Any other id
                                // loads no image.
                                switch (response.getGiftId()) {
                                    case 1:
                                        ImageUtil.showImg(this, com.fenrora.yiduiyuan.R.drawable.ic_year_h, dialog_gift_iv, false);
                                        break;
                                    case 2:
                                        ImageUtil.showImg(this, com.fenrora.yiduiyuan.R.drawable.ic_year_n, dialog_gift_iv, false);
                                        break;
                                    case 3:
                                        ImageUtil.showImg(this, com.fenrora.yiduiyuan.R.drawable.ic_year_s, dialog_gift_iv, false);
                                        break;
                                    case 4:
                                        ImageUtil.showImg(this, com.fenrora.yiduiyuan.R.drawable.ic_year_p, dialog_gift_iv, false);
                                        break;
                                    case 5:
                                        ImageUtil.showImg(this, com.fenrora.yiduiyuan.R.drawable.ic_year_x, dialog_gift_iv, false);
                                        break;
                                    case 6:
                                        ImageUtil.showImg(this, com.fenrora.yiduiyuan.R.drawable.ic_year_q, dialog_gift_iv, false);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                dialog_gift_title.setText("");
                                dialog_gift_title_sub.setText("");
                                break;
                        }
                    }
                    // An exception anywhere above skips showing this dialog, although the cost has
                    // already been deducted and jdDialog dismissed.
                    jdGiftDialog.show();
                } catch (Exception e) {

                }
                break;

            case 15002:
                // The toast appears only while visible, but the charge check below runs either
                // way.
                if (visiableToUser) {
                    ToastUtil.show(this, event.getContent());
                }
                // Only this exact error text opens the charge dialog.
                if ("爱心不足".equals(event.getContent())) {
                    userPreferDialog.setDataAndEvent("charge", new UserPreferDialog.OnClickEvent() {
                        @Override
                        public void onConfirm(Object data) {
                            if (data instanceof Charge) {
                                Log.d("XQRoomAudioActivity==", "onConfirm:Charge== " + data.toString());
                                fromBD = false;
                                Charge charge = (Charge) data;
                                // The chosen pack's count and price are kept in fields for the
                                // order flow started below.
                                goodsCount = charge.getDiamond();
                                goodsPrice = charge.getPrice();
                                Map<String, Object> map = new HashMap<>();
                                map.put("goodsId", charge.getId());
                                map.put("goodsType", "diamond");
                                map.put("source", 1);
                                // Charge type 0 calls createOrder and 1 calls createAliOrder. Any
                                // other type creates no order.
                                switch (charge.getChargeType()) {
                                    case 0:
                                        userPresenter.createOrder(map);
                                        break;
                                    case 1:
                                        userPresenter.createAliOrder(map);
                                        break;
                                    default:
                                        break;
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


    /**
     * Each code routes onRequestPermissionsResult back to the action that asked for permission, so
     * the three codes must stay distinct.
     */
    private static final int REQUEST_CODE_1 = 0X138;

    private static final int REQUEST_CODE_2 = 0X139;

    private static final int REQUEST_CODE_3 = 0X13A;


    /**
     * Writes the list as a JSON array under avatarKey. Nothing happens if avatarObject is null,
     * the key is empty, or the list is null or empty, so an empty list never clears a value
     * already stored. Any error is logged and swallowed.
     */
    private void setAvatarRank(String avatarKey, ArrayList<String> value) {
        if (null != avatarObject) {
            if (FormatUtil.isNotEmpty(avatarKey) && null != value && value.size() > 0) {
                try {
                    JSONArray array = new JSONArray();
                    for (String model : value) {
                        array.put(model);
                    }
                    avatarObject.put(avatarKey, array);
                } catch (Exception e) {
                    Log.d("XQRoomAudioActivity==", "setAvatarRank: error" + e.getMessage());
                }
            }
        }
    }



    /**
     * Always fills slot 0. An empty list or a null ownerInfo is caught and only logged, and the
     * seat is then left as it was.
     */
    private void setOwnerSpeaker(EnterRoom.OwnerInfo ownerInfo) {
        try {
            ChatSpeaker chatSpeaker = chatSpeakerList.get(0);
            chatSpeaker.setStreamAvatar(ownerInfo.getAvatar());
            chatSpeaker.setStreamId(ownerInfo.getUid() + "xq");
            chatSpeaker.setStreamName(ownerInfo.getNickName());
            chatSpeaker.setGender(ownerInfo.getGender());
            chatSpeaker.setLocation(ownerInfo.getLocation());
            chatSpeaker.setUid(ownerInfo.getUid());
            chatSpeakerList.set(0, chatSpeaker);
        } catch (Exception e) {
            Log.d("XQRoomAudioActivity==", "setOwnerSpeaker:Exception== " + e.getMessage());
        }
    }


    /**
     * Here i is the 0-based guest seat, so it writes list slot i + 1 and, for i = 0, updates
     * anchor_name_guest1. A null speaker is ignored. For i above 7 the list is updated but no name
     * view changes. A list too short for i + 1 is caught and logged.
     */
    private void setChatSpeaker(int i, EnterRoom.Speaker speaker) {
        if (null == speaker) {
            return;
        }
        try {
            ChatSpeaker chatSpeaker = chatSpeakerList.get(i + 1);
            chatSpeaker.setAge(speaker.getAge());
            chatSpeaker.setGender(speaker.getGender());
            chatSpeaker.setLocation(speaker.getLocation());
            chatSpeaker.setSpeakerMute(speaker.isMute());
            chatSpeaker.setStreamAvatar(speaker.getAvatar());
            chatSpeaker.setUid(speaker.getUid());
            chatSpeaker.setStreamId(speaker.getUid() + "xq");
            chatSpeaker.setStreamName(speaker.getNickName());
            chatSpeakerList.set(i + 1, chatSpeaker);
            switch (i) {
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
                case 6:
                    setContent(anchor_name_guest7, speaker.getNickName());
                    break;
                case 7:
                    setContent(anchor_name_guest8, speaker.getNickName());
                    break;
            }
        } catch (Exception e) {
            Log.d("XQRoomAudioActivity==", "setChatSpeaker:Exception== " + e.getMessage());
        }
    }


    /**
     * @param index 麦位
     * @param start 是否为自己上麦（推流），否则播放对方的流
     */
    private void setSpeakerOn(int index, boolean start, ActionSpeakerOn mActionSpeakerOn) {

        String streamId = mActionSpeakerOn.getUser().getUid() + "xq";
        ChatSpeaker chatSpeaker = chatSpeakerList.get(index);
        chatSpeaker.setUid(mActionSpeakerOn.getUser().getUid());
        chatSpeaker.setStreamId(streamId);
        chatSpeaker.setStreamName(mActionSpeakerOn.getUser().getNickName());
        chatSpeaker.setStreamAvatar(mActionSpeakerOn.getUser().getAvatar());
        chatSpeaker.setAge(mActionSpeakerOn.getUser().getAge());
        chatSpeaker.setCdAge(mActionSpeakerOn.getUser().getCdAge());
        chatSpeaker.setLocation(mActionSpeakerOn.getUser().getLocation());
        chatSpeaker.setSpeakerMute(false);
        chatSpeakerList.set(index, chatSpeaker);

        // The local speaker only publishes and never plays its own stream. Clearing applyed marks
        // the pending apply as resolved.
        if (start) {//说话者不用播放采集流
            applyed = false;
            // For room type "2" the mic is not enabled here and the apply tag is not refreshed,
            // but publishing below still starts.
            if (!"2".equals(roomType)) {
                zegoLiveRoom.enableMic(true);
                checkApplyTag(true);
            }

            // This switch hides the mic icon together with the seat's empty-state views. The
            // following switch then shows it again with the open icon, so the two switches must
            // keep this order.
            switch (index) {
                case 1:
                    layout_op1.setVisibility(View.GONE);
                    anchor_mic_guest1.setVisibility(View.GONE);
                    anchor_speaker_off_view1.clearAnimation();
                    anchor_speaker_off_view1.setVisibility(View.GONE);
                    anchor_name_guest1.setText(chatSpeaker.getStreamName());
                    setImage(anchor_avatar_guest1, chatSpeaker.getStreamAvatar());
                    break;
                case 2:
                    layout_op2.setVisibility(View.GONE);
                    anchor_mic_guest2.setVisibility(View.GONE);
                    anchor_speaker_off_view2.clearAnimation();
                    anchor_speaker_off_view2.setVisibility(View.GONE);
                    anchor_name_guest2.setText(chatSpeaker.getStreamName());
                    setImage(anchor_avatar_guest2, chatSpeaker.getStreamAvatar());
                    break;
                case 3:
                    layout_op3.setVisibility(View.GONE);
                    anchor_mic_guest3.setVisibility(View.GONE);
                    anchor_speaker_off_view3.clearAnimation();
                    anchor_speaker_off_view3.setVisibility(View.GONE);
                    anchor_name_guest3.setText(chatSpeaker.getStreamName());
                    setImage(anchor_avatar_guest3, chatSpeaker.getStreamAvatar());
                    break;
                case 4:
                    layout_op4.setVisibility(View.GONE);
                    anchor_mic_guest4.setVisibility(View.GONE);
                    anchor_speaker_off_view4.clearAnimation();
                    anchor_speaker_off_view4.setVisibility(View.GONE);
                    anchor_name_guest4.setText(chatSpeaker.getStreamName());
                    setImage(anchor_avatar_guest4, chatSpeaker.getStreamAvatar());
                    break;
                case 5:
                    layout_op11.setVisibility(View.GONE);
                    anchor_mic_guest5.setVisibility(View.GONE);
                    anchor_speaker_off_view11.clearAnimation();
                    anchor_speaker_off_view11.setVisibility(View.GONE);
                    anchor_name_guest5.setText(chatSpeaker.getStreamName());
                    setImage(anchor_avatar_guest11, chatSpeaker.getStreamAvatar());
                    break;
                case 6:
                    layout_op22.setVisibility(View.GONE);
                    anchor_mic_guest6.setVisibility(View.GONE);
                    anchor_speaker_off_view22.clearAnimation();
                    anchor_speaker_off_view22.setVisibility(View.GONE);
                    anchor_name_guest6.setText(chatSpeaker.getStreamName());
                    setImage(anchor_avatar_guest22, chatSpeaker.getStreamAvatar());
                    break;
                case 7:
                    layout_op33.setVisibility(View.GONE);
                    anchor_mic_guest7.setVisibility(View.GONE);
                    anchor_speaker_off_view33.clearAnimation();
                    anchor_speaker_off_view33.setVisibility(View.GONE);
                    anchor_name_guest7.setText(chatSpeaker.getStreamName());
                    setImage(anchor_avatar_guest33, chatSpeaker.getStreamAvatar());
                    break;
                case 8:
                    layout_op44.setVisibility(View.GONE);
                    anchor_mic_guest8.setVisibility(View.GONE);
                    anchor_speaker_off_view44.clearAnimation();
                    anchor_speaker_off_view44.setVisibility(View.GONE);
                    anchor_name_guest8.setText(chatSpeaker.getStreamName());
                    setImage(anchor_avatar_guest44, chatSpeaker.getStreamAvatar());
                    break;
            }

            //推流
            switch (index) {
                case 1:
                    anchor_mic_guest1.setVisibility(View.VISIBLE);
                    anchor_mic_guest1.setImageResource(R.drawable.ic_audio_open);
                    zegoLiveRoom.startPublishing(streamId, rid, 0);
                    break;
                case 2:
                    anchor_mic_guest2.setVisibility(View.VISIBLE);
                    anchor_mic_guest2.setImageResource(R.drawable.ic_audio_open);
                    zegoLiveRoom.startPublishing(streamId, rid, 0);
                    break;
                case 3:
                    anchor_mic_guest3.setVisibility(View.VISIBLE);
                    anchor_mic_guest3.setImageResource(R.drawable.ic_audio_open);
                    zegoLiveRoom.startPublishing(streamId, rid, 0);
                    break;
                case 4:
                    anchor_mic_guest4.setVisibility(View.VISIBLE);
                    anchor_mic_guest4.setImageResource(R.drawable.ic_audio_open);
                    zegoLiveRoom.startPublishing(streamId, rid, 0);
                    break;
                case 5:
                    anchor_mic_guest5.setVisibility(View.VISIBLE);
                    anchor_mic_guest5.setImageResource(R.drawable.ic_audio_open);
                    zegoLiveRoom.startPublishing(streamId, rid, 0);
                    break;
                case 6:
                    anchor_mic_guest6.setVisibility(View.VISIBLE);
                    anchor_mic_guest6.setImageResource(R.drawable.ic_audio_open);
                    zegoLiveRoom.startPublishing(streamId, rid, 0);
                    break;
                case 7:
                    anchor_mic_guest7.setVisibility(View.VISIBLE);
                    anchor_mic_guest7.setImageResource(R.drawable.ic_audio_open);
                    zegoLiveRoom.startPublishing(streamId, rid, 0);
                    break;
                case 8:
                    anchor_mic_guest8.setVisibility(View.VISIBLE);
                    anchor_mic_guest8.setImageResource(R.drawable.ic_audio_open);
                    zegoLiveRoom.startPublishing(streamId, rid, 0);
                    break;
            }
        } else {
            // Another user took the seat, so only that user's stream is played.
            zegoLiveRoom.startPlayingStream(streamId, null); //旁观者不用推流
            switch (index) {
                case 1:
                    layout_op1.setVisibility(View.GONE);
                    anchor_mic_guest1.setVisibility(View.GONE);
                    anchor_speaker_off_view1.clearAnimation();
                    anchor_speaker_off_view1.setVisibility(View.GONE);
                    anchor_name_guest1.setText(chatSpeaker.getStreamName());
                    setImage(anchor_avatar_guest1, chatSpeaker.getStreamAvatar());
                    break;
                case 2:
                    layout_op2.setVisibility(View.GONE);
                    anchor_mic_guest2.setVisibility(View.GONE);
                    anchor_speaker_off_view2.clearAnimation();
                    anchor_speaker_off_view2.setVisibility(View.GONE);
                    anchor_name_guest2.setText(chatSpeaker.getStreamName());
                    setImage(anchor_avatar_guest2, chatSpeaker.getStreamAvatar());
                    break;
                case 3:
                    layout_op3.setVisibility(View.GONE);
                    anchor_mic_guest3.setVisibility(View.GONE);
                    anchor_speaker_off_view3.clearAnimation();
                    anchor_speaker_off_view3.setVisibility(View.GONE);
                    anchor_name_guest3.setText(chatSpeaker.getStreamName());
                    setImage(anchor_avatar_guest3, chatSpeaker.getStreamAvatar());
                    break;
                case 4:
                    layout_op4.setVisibility(View.GONE);
                    anchor_mic_guest4.setVisibility(View.GONE);
                    anchor_speaker_off_view4.clearAnimation();
                    anchor_speaker_off_view4.setVisibility(View.GONE);
                    anchor_name_guest4.setText(chatSpeaker.getStreamName());
                    setImage(anchor_avatar_guest4, chatSpeaker.getStreamAvatar());
                    break;
                case 5:
                    layout_op11.setVisibility(View.GONE);
                    anchor_mic_guest5.setVisibility(View.GONE);
                    anchor_speaker_off_view11.clearAnimation();
                    anchor_speaker_off_view11.setVisibility(View.GONE);
                    anchor_name_guest5.setText(chatSpeaker.getStreamName());
                    setImage(anchor_avatar_guest11, chatSpeaker.getStreamAvatar());
                    break;
                case 6:
                    layout_op22.setVisibility(View.GONE);
                    anchor_mic_guest6.setVisibility(View.GONE);
                    anchor_speaker_off_view22.clearAnimation();
                    anchor_speaker_off_view22.setVisibility(View.GONE);
                    anchor_name_guest6.setText(chatSpeaker.getStreamName());
                    setImage(anchor_avatar_guest22, chatSpeaker.getStreamAvatar());
                    break;
                case 7:
                    layout_op33.setVisibility(View.GONE);
                    anchor_mic_guest7.setVisibility(View.GONE);
                    anchor_speaker_off_view33.clearAnimation();
                    anchor_speaker_off_view33.setVisibility(View.GONE);
                    anchor_name_guest7.setText(chatSpeaker.getStreamName());
                    setImage(anchor_avatar_guest33, chatSpeaker.getStreamAvatar());
                    break;
                case 8:
                    layout_op44.setVisibility(View.GONE);
                    anchor_mic_guest8.setVisibility(View.GONE);
                    anchor_speaker_off_view44.clearAnimation();
                    anchor_speaker_off_view44.setVisibility(View.GONE);
                    anchor_name_guest8.setText(chatSpeaker.getStreamName());
                    setImage(anchor_avatar_guest44, chatSpeaker.getStreamAvatar());
                    break;
            }
            // On a listener's screen the open-mic icon appears only when this user owns the room.
            // Otherwise it stays hidden by the switch above.
            switch (index) {
                case 1:
                    if (isOwner) {
                        anchor_mic_guest1.setVisibility(View.VISIBLE);
                        anchor_mic_guest1.setImageResource(R.drawable.ic_audio_open);
                    }
                    break;
                case 2:
                    if (isOwner) {
                        anchor_mic_guest2.setVisibility(View.VISIBLE);
                        anchor_mic_guest2.setImageResource(R.drawable.ic_audio_open);
                    }
                    break;
                case 3:
                    if (isOwner) {
                        anchor_mic_guest3.setVisibility(View.VISIBLE);
                        anchor_mic_guest3.setImageResource(R.drawable.ic_audio_open);
                    }
                    break;
                case 4:
                    if (isOwner) {
                        anchor_mic_guest4.setVisibility(View.VISIBLE);
                        anchor_mic_guest4.setImageResource(R.drawable.ic_audio_open);
                    }
                    break;
                case 5:
                    if (isOwner) {
                        anchor_mic_guest5.setVisibility(View.VISIBLE);
                        anchor_mic_guest5.setImageResource(R.drawable.ic_audio_open);
                    }
                    break;
                case 6:
                    if (isOwner) {
                        anchor_mic_guest6.setVisibility(View.VISIBLE);
                        anchor_mic_guest6.setImageResource(R.drawable.ic_audio_open);
                    }
                    break;
                case 7:
                    if (isOwner) {
                        anchor_mic_guest7.setVisibility(View.VISIBLE);
                        anchor_mic_guest7.setImageResource(R.drawable.ic_audio_open);
                    }
                    break;
                case 8:
                    if (isOwner) {
                        anchor_mic_guest8.setVisibility(View.VISIBLE);
                        anchor_mic_guest8.setImageResource(R.drawable.ic_audio_open);
                    }
                    break;
            }
        }
        if (null != mActionSpeakerOn.getUser()) {
            switch (index) {
                case 1:
                    anchor_name_guest1.setText(mActionSpeakerOn.getUser().getNickName());
                    break;
                case 2:
                    anchor_name_guest2.setText(mActionSpeakerOn.getUser().getNickName());
                    break;
                case 3:
                    anchor_name_guest3.setText(mActionSpeakerOn.getUser().getNickName());
                    break;
                case 4:
                    anchor_name_guest4.setText(mActionSpeakerOn.getUser().getNickName());
                    break;
                case 5:
                    anchor_name_guest5.setText(mActionSpeakerOn.getUser().getNickName());
                    break;
                case 6:
                    anchor_name_guest6.setText(mActionSpeakerOn.getUser().getNickName());
                    break;
                case 7:
                    anchor_name_guest7.setText(mActionSpeakerOn.getUser().getNickName());
                    break;
                case 8:
                    anchor_name_guest8.setText(mActionSpeakerOn.getUser().getNickName());
                    break;
            }
        }
        //从申请列表移除已上麦的用户并更新人数
        if (isOwner) {
            for (ActionApply model : applyUserList) {
                if (model.getUid().equals(mActionSpeakerOn.getUser().getUid())) {
                    applyUserList.remove(model);
                    updateOnlineCount();
                    break;
                }
            }
        }
    }


    /**
     * Both camera and record-audio must be granted before any of the three actions resumes. A
     * partial grant only shows the toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result can arrive after the screen has been destroyed. Touching views or the live
        // room at that point would act on a dead activity.
        if (isDestroyed()) return;
        switch (requestCode) {
            case REQUEST_CODE_1: //同意上麦
                if (OSUtils.hasPermission(this, Manifest.permission.CAMERA) && OSUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
                    // This uses the event that request2 stored before it asked for permission. If
                    // nothing was stored, nothing happens.
                    if (null != mActionSpeakerOn) {
                        setInitSpeakerOn(mActionSpeakerOn, true);
                    }
                } else {
                    ToastUtil.show(this, "请前往设置中打开相机/录音权限");
                }
                break;
            case REQUEST_CODE_2: //申请上麦
                if (OSUtils.hasPermission(this, Manifest.permission.CAMERA) && OSUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
                    applySpeaker();
                } else {
                    ToastUtil.show(this, "请前往设置中打开相机/录音权限");
                }
                break;
            case REQUEST_CODE_3: //上麦
                if (OSUtils.hasPermission(this, Manifest.permission.CAMERA) && OSUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
                    goToSpeaker();
                } else {
                    ToastUtil.show(this, "请前往设置中打开相机/录音权限");
                }
                break;
        }
    }


    /**
     * If both permissions are already held, the seat is taken immediately. Otherwise the event is
     * kept in the field so that the REQUEST_CODE_1 result can finish the job later.
     */
    private void request2(ActionSpeakerOn mActionSpeakerOn) {
        if (OSUtils.hasPermission(this, Manifest.permission.CAMERA) && OSUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
            setInitSpeakerOn(mActionSpeakerOn, true);
        } else {
            this.mActionSpeakerOn = mActionSpeakerOn;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_1);
        }
    }


    /**
     * 同意上麦
     */
    private void speakerOn(ActionSpeakerOn mActionSpeakerOn) {
        // The user counts as the local user only when the uid matches the "userId" preference.
        // Only that user goes through the permission check and publishes.
        if (mActionSpeakerOn.getUser().getUid().equals(Preference.getString(this, "userId"))) {
            request2(mActionSpeakerOn);
        } else {//其他人上麦
            setInitSpeakerOn(mActionSpeakerOn, false);
        }
    }


    private void setInitSpeakerOn(ActionSpeakerOn mActionSpeakerOn, boolean start) {
        // The event's index is a 0-based guest seat, and adding 1 skips the owner's slot 0. For
        // example, index 0 maps to slot 1 and the guest1 views, and index 7 maps to slot 8 and the
        // views ending in 44 or 8.
        int index = mActionSpeakerOn.getIndex() + 1;
        setSpeakerOn(index, start, mActionSpeakerOn);
    }


    private void speakerOff(ActionSpeakerOff actionSpeakerOff) {
        Log.d("XQRoomAudioActivity==", "speakerOff:====== "+actionSpeakerOff.toString());
        try {
            // The server index is zero-based, while slots in chatSpeakerList start at 1, so index
            // 0 maps to slot 1 and index 7 to slot 8. Any failure, such as an index outside the
            // list or a null stream ID, is caught below, only logged, and leaves every view
            // unchanged.
            String streamID = chatSpeakerList.get(actionSpeakerOff.getIndex() + 1).getStreamId();
            zegoLiveRoom.stopPlayingStream(streamID);
            // A stream ID made of the stored userId plus "xq" is this device's own stream. Leaving
            // the seat must then also stop publishing and the local preview, not just playback.
            if (streamID.equals(Preference.getString(XQRoomAudioActivity.this, "userId") + "xq")) {
                zegoLiveRoom.stopPublishing();
                zegoLiveRoom.stopPreview();
                zegoLiveRoom.setPreviewView(null);
            }
            // The speaker is reset in place and stored back at the same slot, so the list keeps
            // its fixed eight seat positions.
            ChatSpeaker chatSpeaker = chatSpeakerList.get(actionSpeakerOff.getIndex() + 1);
            chatSpeaker.resetSpeaker();
            chatSpeakerList.set(actionSpeakerOff.getIndex() + 1, chatSpeaker);

            // Slots 1–4 use the layout_op1..4 and avatar_guest1..4 views. Slots 5–8 use
            // layout_op11..44, speaker_off_view11..44 and avatar_guest11..44, but mic_guest5..8
            // and name_guest5..8. A slot outside 1–8 matches no case and only resets the list
            // entry.
            switch (actionSpeakerOff.getIndex() + 1) {
                case 1:
                    layout_op1.setVisibility(View.GONE);
                    anchor_mic_guest1.setVisibility(View.GONE);
                    anchor_speaker_off_view1.clearAnimation();
                    anchor_speaker_off_view1.setVisibility(View.GONE);
                    anchor_name_guest1.setText("");
                    ImageUtil.showImg(XQRoomAudioActivity.this, "", anchor_avatar_guest1, true);
                    break;
                case 2:
                    layout_op2.setVisibility(View.GONE);
                    anchor_mic_guest2.setVisibility(View.GONE);
                    anchor_speaker_off_view2.clearAnimation();
                    anchor_speaker_off_view2.setVisibility(View.GONE);
                    anchor_name_guest2.setText("");
                    ImageUtil.showImg(XQRoomAudioActivity.this, "", anchor_avatar_guest2, true);
                    break;
                case 3:
                    layout_op3.setVisibility(View.GONE);
                    anchor_mic_guest3.setVisibility(View.GONE);
                    anchor_speaker_off_view3.clearAnimation();
                    anchor_speaker_off_view3.setVisibility(View.GONE);
                    anchor_name_guest3.setText("");
                    ImageUtil.showImg(XQRoomAudioActivity.this, "", anchor_avatar_guest3, true);
                    break;
                case 4:
                    layout_op4.setVisibility(View.GONE);
                    anchor_mic_guest4.setVisibility(View.GONE);
                    anchor_speaker_off_view4.clearAnimation();
                    anchor_speaker_off_view4.setVisibility(View.GONE);
                    anchor_name_guest4.setText("");
                    ImageUtil.showImg(XQRoomAudioActivity.this, "", anchor_avatar_guest4, true);
                    break;
                case 5:
                    layout_op11.setVisibility(View.GONE);
                    anchor_mic_guest5.setVisibility(View.GONE);
                    anchor_speaker_off_view11.clearAnimation();
                    anchor_speaker_off_view11.setVisibility(View.GONE);
                    anchor_name_guest5.setText("");
                    ImageUtil.showImg(XQRoomAudioActivity.this, "", anchor_avatar_guest11, true);
                    break;
                case 6:
                    layout_op22.setVisibility(View.GONE);
                    anchor_mic_guest6.setVisibility(View.GONE);
                    anchor_speaker_off_view22.clearAnimation();
                    anchor_speaker_off_view22.setVisibility(View.GONE);
                    anchor_name_guest6.setText("");
                    ImageUtil.showImg(XQRoomAudioActivity.this, "", anchor_avatar_guest22, true);
                    break;
                case 7:
                    layout_op33.setVisibility(View.GONE);
                    anchor_mic_guest7.setVisibility(View.GONE);
                    anchor_speaker_off_view33.clearAnimation();
                    anchor_speaker_off_view33.setVisibility(View.GONE);
                    anchor_name_guest7.setText("");
                    ImageUtil.showImg(XQRoomAudioActivity.this, "", anchor_avatar_guest33, true);
                    break;
                case 8:
                    layout_op44.setVisibility(View.GONE);
                    anchor_mic_guest8.setVisibility(View.GONE);
                    anchor_speaker_off_view44.clearAnimation();
                    anchor_speaker_off_view44.setVisibility(View.GONE);
                    anchor_name_guest8.setText("");
                    ImageUtil.showImg(XQRoomAudioActivity.this, "", anchor_avatar_guest44, true);
                    break;

            }
        } catch (Exception e) {
            Log.d("XQRoomAudioActivity==", "speakerOff: ");
        }
    }



    /**
     * Plays the "lock.svga" bind animation with both users' avatars. It needs onBind to be set.
     * Without it, the animation view is hidden and nothing is parsed.
     */
    private void showBindAnim() {
        if (parser == null) {
            parser = new SVGAParser(this);
        }
        if (onBind == null) {
            imageView_svga_special.setVisibility(View.GONE);
            return;
        }
        parser.decodeFromAssets("lock.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
                String man = onBind.getSendAvatar();
                String woman = onBind.getReceiveAvatar();
                // relative avatar paths are resolved against the avatar CDN
                String u1 = man;
                if (FormatUtil.isNotEmpty(u1) && !u1.startsWith("http")) {
                    u1 = "https://cdn.app.example/user/avatar/v1/" + u1;
                }
                String u2 = woman;
                if (FormatUtil.isNotEmpty(u2) && !u2.startsWith("http")) {
                    u2 = "https://cdn.app.example/user/avatar/v1/" + u2;
                }
                replaceAvatar2(videoItem, dynamicEntity, u1, u2);
            }

            @Override
            public void onError() {
                // Clearing onBind on a parse failure means a later call hides the view instead of
                // retrying with stale data.
                imageView_svga_special.setVisibility(View.GONE);
                onBind = null;
            }
        });

    }


    /**
     * Starts the animation only once every non-empty avatar has loaded. If both are empty, it
     * starts at once with no replaced images.
     */
    private void replaceAvatar2(SVGAVideoEntity videoItem, SVGADynamicEntity dynamicEntity, String man, String woman) {
        Log.d("XQRoomAudioActivity==", "onSuccessAnim:man= " + man + " woman=" + woman);
        // Both bitmaps are cleared first, so the callbacks below only ever see bitmaps loaded by
        // this call.
        manBmp = null;
        womanBmp = null;
        // FormatUtil.isEmpty on each URL decides which loads are started. The same checks inside
        // the callbacks tell each callback whether it must wait for the other.
        if (FormatUtil.isEmpty(man) && FormatUtil.isEmpty(woman)) {
            SVGADrawable drawable = new SVGADrawable(videoItem, dynamicEntity);
            imageView_svga_special.setImageDrawable(drawable);
            imageView_svga_special.startAnimation();
            imageView_svga_special.setVisibility(View.VISIBLE);
            return;
        }

        if (FormatUtil.isNotEmpty(man)) {
            RequestOptions options = RequestOptions.circleCropTransform();
            Glide.with(this).load(man).apply(options).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    // The cast requires Glide to deliver a BitmapDrawable. The "man" and "woman"
                    // keys must match the image keys in the SVGA file.
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) resource;
                    manBmp = bitmapDrawable.getBitmap();
                    dynamicEntity.setDynamicImage(manBmp, "man");
                    // Callbacks run one at a time on the main thread. With both avatars requested,
                    // the first to finish sees the other bitmap still null and waits, and the
                    // second starts the animation, so it starts once. If a load never completes,
                    // this callback never runs, and the animation does not start while the other
                    // avatar is still awaited.
                    if (womanBmp != null || FormatUtil.isEmpty(woman)) {
                        SVGADrawable drawable = new SVGADrawable(videoItem, dynamicEntity);
                        imageView_svga_special.setImageDrawable(drawable);
                        imageView_svga_special.startAnimation();
                        imageView_svga_special.setVisibility(View.VISIBLE);
                    }

                }
            });
        }

        if (FormatUtil.isNotEmpty(woman)) {
            RequestOptions options = RequestOptions.circleCropTransform();
            Glide.with(this).load(woman).apply(options).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) resource;
                    womanBmp = bitmapDrawable.getBitmap();
                    dynamicEntity.setDynamicImage(womanBmp, "woman");
                    if (manBmp != null || FormatUtil.isEmpty(man)) {
                        SVGADrawable drawable = new SVGADrawable(videoItem, dynamicEntity);
                        imageView_svga_special.setImageDrawable(drawable);
                        imageView_svga_special.startAnimation();
                        imageView_svga_special.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }


    /**
     * Same loading rules as replaceAvatar2, but it reads onAngelBind, which must be non-null
     * unless both URLs are empty.
     */
    private void replaceAvatar(SVGAVideoEntity videoItem, SVGADynamicEntity dynamicEntity, String man, String woman) {
        Log.d("XQRoomAudioActivity==", "onSuccessAnim:man= " + man + " woman=" + woman);
        manBmp = null;
        womanBmp = null;
        if (FormatUtil.isEmpty(man) && FormatUtil.isEmpty(woman)) {
            SVGADrawable drawable = new SVGADrawable(videoItem, dynamicEntity);
            imageView_svga_special.setImageDrawable(drawable);
            imageView_svga_special.startAnimation();
            imageView_svga_special.setVisibility(View.VISIBLE);
            return;
        }

        // With guard status set, both avatars are awaited as in replaceAvatar2.
        if (onAngelBind.isGuardStatus()) {
            if (FormatUtil.isNotEmpty(man)) {
                RequestOptions options = RequestOptions.circleCropTransform();
                Glide.with(this).load(man).apply(options).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) resource;
                        manBmp = bitmapDrawable.getBitmap();
                        dynamicEntity.setDynamicImage(manBmp, "man");
                        if (womanBmp != null || FormatUtil.isEmpty(woman)) {
                            SVGADrawable drawable = new SVGADrawable(videoItem, dynamicEntity);
                            imageView_svga_special.setImageDrawable(drawable);
                            imageView_svga_special.startAnimation();
                            imageView_svga_special.setVisibility(View.VISIBLE);
                        }

                    }
                });
            }

            if (FormatUtil.isNotEmpty(woman)) {
                RequestOptions options = RequestOptions.circleCropTransform();
                Glide.with(this).load(woman).apply(options).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) resource;
                        womanBmp = bitmapDrawable.getBitmap();
                        dynamicEntity.setDynamicImage(womanBmp, "woman");
                        if (manBmp != null || FormatUtil.isEmpty(man)) {
                            SVGADrawable drawable = new SVGADrawable(videoItem, dynamicEntity);
                            imageView_svga_special.setImageDrawable(drawable);
                            imageView_svga_special.startAnimation();
                            imageView_svga_special.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        } else {
            // Without guard status, only the "man" avatar is used, and the animation starts as
            // soon as it loads. If "man" is empty here while "woman" is not, no animation is
            // started.
            if (FormatUtil.isNotEmpty(man)) {
                RequestOptions options = RequestOptions.circleCropTransform();
                Glide.with(this).load(man).apply(options).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) resource;
                        manBmp = bitmapDrawable.getBitmap();
                        dynamicEntity.setDynamicImage(manBmp, "man");
                        SVGADrawable drawable = new SVGADrawable(videoItem, dynamicEntity);
                        imageView_svga_special.setImageDrawable(drawable);
                        imageView_svga_special.startAnimation();
                        imageView_svga_special.setVisibility(View.VISIBLE);
                    }
                });
            }
        }


    }


    private void dismissCard() {
        if (layout_sp != null) {
            layout_sp.setVisibility(View.GONE);
        }
    }


    /**
     * Queues an entry effect. The handler is kicked only when the queue was empty and nothing is
     * showing. Otherwise the running chain picks up the new entry when the current one ends.
     */
    private void addAngelToList(ChatMessage message) {
        if (angelList == null) {
            angelList = new ArrayList<>();
        }
        if (angelList.size() > 0) {
            angelList.add(message);
        } else {
            angelList.add(message);
            if (!angelShowed) {
                if (angelHandler != null) {
                    angelHandler.sendEmptyMessage(0);
                }
            }
        }

    }


    /**
     * Hides every entry view before showing the next one, so only one effect is visible at a time.
     * Reaching an empty queue sets angelShowed to false, which ends the chain and lets
     * addAngelToList start a new one.
     */
    private void checkAngelList() {
        blessEnterView.setVisibility(View.GONE);
        womenKingEnterView.setVisibility(View.GONE);
        angel1View.setVisibility(View.GONE);
        angel2View.setVisibility(View.GONE);
        angel3View.setVisibility(View.GONE);
        shopEnterView.setVisibility(View.GONE);
        if (angelList != null && angelList.size() > 0) {
            angelShowed = true;
            // The entry is removed from the head after showAngel has been called, so the queue
            // size stays above zero while it is being shown.
            ChatMessage message = angelList.get(0);
            showAngel(message);
            angelList.remove(0);
        } else {
            angelShowed = false;
        }
    }


    /**
     * Each updateView returns the delay in milliseconds before the next queued entry is processed.
     * That delay keeps the chain going.
     */
    private void showAngel(ChatMessage message) {
        Log.d("XQRoomAudioActivity==", "showAngel: " + message.getNickName() + " and " + message.getAngelLevel());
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
                // Any enterId not matched above is treated as a shop entry. Its music plays only
                // while XQApplication.ACTIVE_COUNT is positive and the shop bean has a non-empty
                // "music" value.
                default:
                    if (angelHandler != null) {
                        angelHandler.sendEmptyMessageDelayed(0, shopEnterView.updateView(message));
                        if (XQApplication.ACTIVE_COUNT > 0) {
                            JSONObject shop = DataUtil.getShopBean(XQRoomAudioActivity.this, message.getEnterId());
                            if (shop != null) {
                                String enter_music = shop.optString("music");
                                if (FormatUtil.isNotEmpty(enter_music)) {
                                    playSound2(shop.optString("music"));
                                }
                            }

                        }
                    }
                    break;
            }
        } else {
            // An entry with no enterId shows nothing and moves straight on to the next one.
            if (angelHandler != null) {
                angelHandler.sendEmptyMessage(0);
            }
        }
    }


    /**
     * Only one entry sound plays at a time, because any previous player is stopped and released
     * first. An empty path therefore just stops the current sound. The file name is appended to
     * the gift music base URL.
     */
    private void playSound2(String filePath) {
        try {
            if (mediaPlayer2 != null) {
                mediaPlayer2.stop();
                mediaPlayer2.release();
                mediaPlayer2 = null;
            }
            if (FormatUtil.isEmpty(filePath)) {
                return;
            }
            mediaPlayer2 = new MediaPlayer();
            mediaPlayer2.setDataSource(String.format("%s%s", "https://cdn.app.example/music/gift/", filePath));
            mediaPlayer2.prepareAsync();
            mediaPlayer2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer2.start();
                }
            });
            // The player releases itself when playback ends, and the field is set to null so the
            // next call does not stop an already released player.
            mediaPlayer2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mediaPlayer2.stop();
                    mediaPlayer2.release();
                    mediaPlayer2 = null;
                }
            });
        } catch (Exception e) {
        }

    }


    /**
     * Shows the card banner for cardId 1 to 6. Any other id hides the banner at once, but the
     * dismiss timer is still scheduled.
     */
    private void showCardCollect(int cardId) {
        if (cardDismissHandler == null) {
            cardDismissHandler = new CardDismissHandler(this);
        }
        // the card banner hides itself after 3 seconds
        cardDismissHandler.removeCallbacksAndMessages(null);
        cardDismissHandler.sendEmptyMessageDelayed(0, 3 * 1000);
        layout_sp.setVisibility(View.VISIBLE);
        switch (cardId) {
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
     * One step of the couple-animation queue. It hides every QR view already looked up, then shows
     * and dequeues the head. showQR schedules the next step, so the chain runs until the queue is
     * empty and then clears qrShowed.
     */
    private void checkQRList() {
        if (qr1View != null)
            qr1View.setVisibility(View.INVISIBLE);
        if (qr2View != null)
            qr2View.setVisibility(View.INVISIBLE);
        if (qr3View != null)
            qr3View.setVisibility(View.INVISIBLE);
        if (qrList != null && qrList.size() > 0) {
            qrShowed = true;
            showQR(qrList.get(0));
            qrList.remove(0);
        } else {
            qrShowed = false;
        }
    }


    /**
     * Views are looked up lazily on first use, which is why checkQRList null-checks them.
     */
    private void showQR(LoveDayResponse response) {
        // updateView returns how long the view stays shown before the next one
        int duration = 0;
        // A type other than 1 to 3 shows nothing and leaves duration at 0, so the next item
        // follows after 200 ms.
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
        // Each step adds a 200 ms gap, so a view that reports 3000 ms triggers the next step at
        // 3200 ms.
        if (qrHandler != null)
            qrHandler.sendEmptyMessageDelayed(0, duration + 200);
    }


    /**
     * Queues one couple animation. The handler is kicked only when the queue was empty and nothing
     * is showing. Otherwise the delayed message already pending from showQR will dequeue the new
     * item.
     */
    private void addQrList(LoveDayResponse response) {
        if (qrList == null) {
            qrList = new ArrayList<>();
        }
        if (qrHandler == null) {
            qrHandler = new QRListHandler(this);
        }
        // Both branches add. Only the empty-queue case may need to start the chain.
        if (qrList.size() > 0) {
            qrList.add(response);
        } else {
            qrList.add(response);
            if (!qrShowed && qrHandler != null) {
                qrHandler.sendEmptyMessage(0);
            }
        }
    }


    /**
     * MAIN thread mode lets every branch below touch views directly, although socket data arrives
     * on another thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBroadCast(PomeloMessage.Message message) {
        Log.d("XQRoomAudioActivity==", "onBroadCast: " + message.getBodyJson() + " route==" + message.getRoute());
        switch (message.getRoute()) {
            case "onSpeaker":
                ActionSpeakerOn actionSpeakerOn = new Gson().fromJson(message.getBodyJson().toString(), ActionSpeakerOn.class);
                speakerOn(actionSpeakerOn);
                break;
            // Both speaker routes share the same payload and handling.
            case "onSpeakerOne":
                ActionSpeakerOn actionSpeakerOn1 = new Gson().fromJson(message.getBodyJson().toString(), ActionSpeakerOn.class);
                speakerOn(actionSpeakerOn1);
                break;
            case "onUnspeakerOne":
                ActionSpeakerOff actionSpeakerOff = new Gson().fromJson(message.getBodyJson().toString(), ActionSpeakerOff.class);
                speakerOff(actionSpeakerOff);
                break;
            case "onGift":
                ChatMessage gift = new Gson().fromJson(message.getBodyJson().toString(), ChatMessage.class);
                Log.d("XQRoomAudioActivity==", "onBroadCast: onGift" + gift.toString());
                gift.setMessageType(3);
                // Name and icon are resolved from diamondGift, then bdGift, then the full list,
                // and the first id match wins. With no match the values parsed from the message
                // are kept.
                if (diamondGift != null && gift.getGiftId() == diamondGift.getId()) {
                    gift.setGiftName(diamondGift.getName());
                    gift.setGiftIcon(diamondGift.getImg());
                } else if (bdGift != null && gift.getGiftId() == bdGift.getId()) {
                    gift.setGiftName(bdGift.getName());
                    gift.setGiftIcon(bdGift.getImg());
                } else if (allGiftList != null) {
                    for (Gift g : allGiftList) {
                        if (g.getId() == gift.getGiftId()) {
                            gift.setGiftName(g.getName());
                            gift.setGiftIcon(g.getImg());
                            break;
                        }
                    }
                }
                updateData(gift);
                updateSY(gift);
                addGiftToList(gift);
                break;
            case "onMessage":
                ChatMessage chatMessage = new Gson().fromJson(message.getBodyJson().toString(), ChatMessage.class);
                if (FormatUtil.isNotEmpty(chatMessage.getType()) && "system".equals(chatMessage.getType())) {//系统广播
                    chatMessage.setMessageType(6);
                } else {
                    chatMessage.setMessageType(2);
                }
                updateData(chatMessage);
                break;
            case "onAdd":
                ChatMessage addMessage = new Gson().fromJson(message.getBodyJson().toString(), ChatMessage.class);
                // A speakerHide value of "2" suppresses the join completely: no chat line, no
                // user-list entry and no angel entry.
                if (!FormatUtil.isEmpty(addMessage.getSpeakerHide()) && "2".equals(addMessage.getSpeakerHide())) {

                } else {
                    addMessage.setMessageType(4);
                    updateData(addMessage);
                    addUser(addMessage);
                    if (FormatUtil.isNotEmpty(addMessage.getEnterId())) {
                        addAngelToList(addMessage);
                    }
                }
                break;
            case "onLeave":
                ActionLeave actionLeave = new Gson().fromJson(message.getBodyJson().toString(), ActionLeave.class);
                if (actionLeave != null && actionLeave.getUid() != null) {
                    removeUser(actionLeave.getUid());
                }
                break;
            case "onForbid":
                Log.d("XQRoomAudioActivity==", "onBroadCast:onForbid== " + message.getBodyJson());
                ActionForbid actionForbid = new Gson().fromJson(message.getBodyJson().toString(), ActionForbid.class);
                // Forbid and kick broadcasts go to the whole room. Only the entry whose uid
                // matches the stored userId affects this client.
                if (actionForbid.getUid().equals(Preference.getString(this, "userId"))) {
                    isForbidSpeak = true;
                    input_message.setEnabled(false);
                    ToastUtil.show(this, "您在当前房间被禁言");
                }
                break;
            case "onKickRoom":
                ActionKick actionKick = new Gson().fromJson(message.getBodyJson().toString(), ActionKick.class);
                if (actionKick.getUid().equals(Preference.getString(this, "userId"))) {
                    Toast.makeText(this, "您已被踢出房间", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            case "onApply":
                ActionApplyFriend actionApplyFriend = new Gson().fromJson(message.getBodyJson().toString(), ActionApplyFriend.class);
                parseApplyFriend(actionApplyFriend);
                break;
            case "onRoomDestroy":
                EventBus.getDefault().post(new CustomEvent(15006));
                break;
            case "onInviteGuest":
                // Invites are ignored until this client has entered the room.
                if (!isInRoom) {
                    return;
                }
                ActionInvite actionInvite = new Gson().fromJson(message.getBodyJson().toString(), ActionInvite.class);
                StringBuilder sb = new StringBuilder();
                if (actionInvite.getGender() == 2) {
                    sb.append("红娘");
                } else {
                    sb.append("月老");
                }
                sb.append(actionInvite.getNickName());
                sb.append("邀请您来上麦");
                // Only users whose stored gender is not 2 see a fee note. It is free while
                // speakerFree is below 3: speakerFree 2 gives 3 - 2 = 1 > 0, so the invite is
                // free, while 3 gives 0, so it is charged.
                if (Preference.getInt(this, "userGender") != 2) {
                    if (3 - Preference.getInt(this, "speakerFree") > 0) {
                        sb.append("（本次免费）");
                    } else {
                        sb.append("（上麦需要消耗15爱心）");
                    }
                }
                // A single dialog is reused. A later invite only replaces its text, so repeated
                // invites never stack dialogs.
                if (inviteDialog == null) {
                    inviteDialog = new AlertDialog.Builder(this).setTitle("提示").setMessage(sb.toString())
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
                            }).setCancelable(false).create();
                } else {
                    inviteDialog.setMessage(sb.toString());
                }
                if (!inviteDialog.isShowing()) {
                    inviteDialog.show();
                }
                break;
            case "onSpeakerApply":
                ActionApply actionApply = new Gson().fromJson(message.getBodyJson().toString(), ActionApply.class);
                addApply(actionApply);
                break;
            case "onSpeakerMute":
                ActionMute actionMute = new Gson().fromJson(message.getBodyJson().toString(), ActionMute.class);
                // The mute index counts guest seats from 0. chatSpeakerList keeps the owner at 0,
                // hence the +1: index 0 maps to list entry 1.
                String uid = chatSpeakerList.get(actionMute.getIndex() + 1).getUid();
                // Only indexes 0 to 7 change an icon. Other values still reach the mic check
                // below.
                switch (actionMute.getIndex()) {
                    case 0:
                        anchor_mic_guest1.setImageResource(actionMute.isMute() ? R.drawable.ic_audio_close : R.drawable.ic_audio_open);
                        break;
                    case 1:
                        anchor_mic_guest2.setImageResource(actionMute.isMute() ? R.drawable.ic_audio_close : R.drawable.ic_audio_open);
                        break;
                    case 2:
                        anchor_mic_guest3.setImageResource(actionMute.isMute() ? R.drawable.ic_audio_close : R.drawable.ic_audio_open);
                        break;
                    case 3:
                        anchor_mic_guest4.setImageResource(actionMute.isMute() ? R.drawable.ic_audio_close : R.drawable.ic_audio_open);
                        break;
                    case 4:
                        anchor_mic_guest5.setImageResource(actionMute.isMute() ? R.drawable.ic_audio_close : R.drawable.ic_audio_open);
                        break;
                    case 5:
                        anchor_mic_guest6.setImageResource(actionMute.isMute() ? R.drawable.ic_audio_close : R.drawable.ic_audio_open);
                        break;
                    case 6:
                        anchor_mic_guest7.setImageResource(actionMute.isMute() ? R.drawable.ic_audio_close : R.drawable.ic_audio_open);
                        break;
                    case 7:
                        anchor_mic_guest8.setImageResource(actionMute.isMute() ? R.drawable.ic_audio_close : R.drawable.ic_audio_open);
                        break;
                }
                // The local microphone is toggled only when the muted seat belongs to this user.
                // For any other seat, only the icon changes.
                if (FormatUtil.isNotEmpty(uid) && uid.equals(Preference.getString(this, "userId"))) {
                    zegoLiveRoom.enableMic(!actionMute.isMute());
                }
                break;
            case "onRoomTopAvatar":
                Log.d("XQRoomAudioActivity==", "onBroadCast: onRoomTopAvatar" + message.getBodyJson().toString());
                ActionRoomTopAvatar actionRoomTopAvatar = new Gson().fromJson(message.getBodyJson().toString(), ActionRoomTopAvatar.class);
                // This branch only ever moves redRainCount from 0 to 1, however many rain flags
                // arrive.
                if (actionRoomTopAvatar.isRedPacketRain() && redRainCount == 0) {
                    redRainCount++;
                }
                if (FormatUtil.isNotEmpty(actionRoomTopAvatar.getType())) {
                    // "owner" maps to list entry 0 and "speakerN" to entry N + 1, matching the
                    // offset used for mute. Types beyond speaker5 are ignored.
                    switch (actionRoomTopAvatar.getType()) {
                        case "owner":
                            updateSpeakerRanks(chatSpeakerList.get(0).getStreamId(), 0, false);
                            break;
                        case "speaker0":
                            updateSpeakerRanks(chatSpeakerList.get(1).getStreamId(), 1, false);
                            break;
                        case "speaker1":
                            updateSpeakerRanks(chatSpeakerList.get(2).getStreamId(), 2, false);
                            break;
                        case "speaker2":
                            updateSpeakerRanks(chatSpeakerList.get(3).getStreamId(), 3, false);
                            break;
                        case "speaker3":
                            updateSpeakerRanks(chatSpeakerList.get(4).getStreamId(), 4, false);
                            break;
                        case "speaker4":
                            updateSpeakerRanks(chatSpeakerList.get(5).getStreamId(), 5, false);
                            break;
                        case "speaker5":
                            updateSpeakerRanks(chatSpeakerList.get(6).getStreamId(), 6, false);
                            break;
                    }
                }
                break;
            case "onGoldLevelUp":
                ActionUpdate actionUpdate = new Gson().fromJson(message.getBodyJson().toString(), ActionUpdate.class);
                // Only a matchmaker value of "3" triggers the level-up event and the dialog. The
                // dialog is created once and reused.
                if (FormatUtil.isNotEmpty(actionUpdate.getMatchmaker()) && "3".equals(actionUpdate.getMatchmaker())) {
                    EventBus.getDefault().post(new CustomEvent(20023));
                    if (mCSDialog == null) {
                        mCSDialog = new CSDialog(this, R.style.UserPreferDialogStyle);
                    }
                    mCSDialog.setDataAndEvent(new CSDialog.OnClickEvent() {
                        @Override
                        public void onConfirm(final int which) {

                        }
                    });
                }
                break;
            case "onLoveBind":
                // The bind payload is kept in onBind after the broadcast is handled.
                onBind = new Gson().fromJson(message.getBodyJson().toString(), ActionOnBind.class);
                ChatMessage qlMessage = new ChatMessage();
                qlMessage.setMessageType(6);
                // The bind announcement is added as a type-6 chat entry, the same type used for
                // system broadcasts.
                qlMessage.setContent(String.format("恭喜%s和%s成为平台认证情侣", onBind.getSendNickName(), onBind.getReceiveNickName()));
                updateData(qlMessage);
                showBindAnim();
                // Sender fields fill the primary avatar, gender and nickname, and receiver fields
                // fill the receiver ones. Type 3 routes the entry to QR3View.
                LoveDayResponse response = new LoveDayResponse();
                response.setAvatar(onBind.getSendAvatar());
                response.setReceiverAvatar(onBind.getReceiveAvatar());
                response.setGender(onBind.getSendGender());
                response.setReceiverGender(onBind.getReceiveGender());
                response.setNickName(onBind.getSendNickName());
                response.setReceiverName(onBind.getReceiveNickName());
                response.setType(3);
                addQrList(response);
                break;
            case "onLoveApply":
                ActionQLBindMsg qlBindMsg = new Gson().fromJson(message.getBodyJson().toString(), ActionQLBindMsg.class);
                tv_ql_title.setText(qlBindMsg.getNickName());
                tv_ql_title_sub.setText(String.format("ID:%s", qlBindMsg.getUid()));
                // Remembers who sent the request, for use after the dialog is answered.
                sendUid = qlBindMsg.getUid();
                String avatar = qlBindMsg.getAvatar();
                if (FormatUtil.isNotEmpty(avatar)) {
                    // Absolute avatar URLs are used as they are. Anything else is treated as a
                    // path under the avatar CDN.
                    if (avatar.startsWith("http")) {
                        ImageUtil.showImg(this, avatar, iv_ql_icon, true);
                    } else {
                        ImageUtil.showImg(this, "https://avatar-cdn.example/user/avatar/v1/" + avatar, iv_ql_icon, true);
                    }
                } else if (qlBindMsg.getGender() == 2) {
                    ImageUtil.showImg(this, R.drawable.default_girl, iv_ql_icon, true);
                } else {
                    ImageUtil.showImg(this, R.drawable.default_boy, iv_ql_icon, true);
                }
                // The dialog is shown only if it was built elsewhere. Otherwise the fields are
                // still filled but nothing appears.
                if (qlBindDialog != null)
                    qlBindDialog.show();
                break;
            case "onCollectCard":
                CardCollectResponse collectResponse = new Gson().fromJson(message.getBodyJson().toString(), CardCollectResponse.class);
                showCardCollect(collectResponse.getCardId());
                break;
            case "onWorld":
                break;
            case "onUnspeaker":
                break;
            case "onLoverDay":
                // The server-sent type decides which QR view plays this entry.
                LoveDayResponse lovers = new Gson().fromJson(message.getBodyJson().toString(), LoveDayResponse.class);
                addQrList(lovers);
                break;
            default:
                break;
        }
    }


    /**
     * Advances the gift queue in arrival order: the head is shown, kept in cardMsg, then removed.
     * When the queue is empty, the showing flag is cleared so the next addGiftToList starts the
     * queue again.
     */
    private void checkSendGiftList() {
        // The built-in gift views are hidden before every step so the previous gift's view does
        // not stay on screen under the next one.
        animation_image3.setVisibility(View.GONE);
        animation6.setVisibility(View.GONE);
        animation100.setVisibility(View.GONE);
        if (null != sendGiftList && sendGiftList.size() > 0) {
            cardMsg = sendGiftList.get(0);
            showGift(sendGiftList.get(0));
            sendGiftList.remove(0);
        } else {
            cardMsg = null;
            sendGiftShowed = false;
            //开始红包雨
            if (null != sendGiftList && sendGiftList.size() == 0 && redRainCount > 0) {
                redPacketView.setVisibility(View.GONE);
                redPacketView.startRedRain();
                if (null != redHandler) {
                    // Message 0 goes to redHandler 18500 ms (18.5 s) after the rain starts.
                    redHandler.sendEmptyMessageDelayed(0, 18500);
                }
            }
        }
    }


    /**
     * Precondition: sendGiftList is not null. Only the add that makes an empty queue non-empty
     * wakes giftHandler, and only if no gift is showing. Later adds wait for checkSendGiftList to
     * reach them.
     */
    private void addGiftToList(ChatMessage msg) {
        if (sendGiftList.size() > 0) {
            sendGiftList.add(msg);
        } else {
            sendGiftList.add(msg);
            if (!sendGiftShowed && null != giftHandler) {
                giftHandler.sendEmptyMessage(0);
            }
        }
    }


    /**
     * Returns the "url" of the first entry in the stored gift config whose "id" equals the gift
     * id. Returns null when the preference is empty, no entry matches, or parsing throws.
     * optString gives "" for a missing url, which showGift treats like no animation.
     */
    private String getAnimation(ChatMessage item) {
        String animUrl;
        String systemAnim = Preference.getString(this, "key_anim_content");
        if (FormatUtil.isNotEmpty(systemAnim)) {
            try {
                JSONArray jsonArray = new JSONArray(systemAnim);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.optJSONObject(i);
                    if (json.optInt("id") == item.getGiftId()) {
                        animUrl = json.optString("url");
                        return animUrl;
                    }
                }
                return null;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }


    /**
     * Does nothing when redPacketView has no click count to report. Success here is error == 0,
     * not code == 200. Any exception is swallowed.
     */
    private void redRain() {
        try {
            JSONObject json = redPacketView.getRedClickCount();
            if (null == json)
                return;
            XQApplication.getClient(this).request("hall.hallHandler.redPacketRain", json.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message data) {
                    Log.d("XQRoomAudioActivity==", "onData:loverMatch== " + data.getBodyJson());
                    BaseResponse response = new Gson().fromJson(data.getBodyJson().toString(), BaseResponse.class);
                    if (response.getError() == 0) {
                        EventBus.getDefault().post(new CustomEvent(50007, data));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002,
                                ParseErrorUtil.parseError(response.getError())));
                    }
                }
            });
        } catch (Exception e){
        }
    }


    /**
     * Same lookup as getAnimation but reads "music". The value is a file name that playSound
     * appends to the gift music path.
     */
    private String getMusic(ChatMessage item) {
        String musicUrl;
        String systemAnim = Preference.getString(this, "key_anim_content");
        if (FormatUtil.isNotEmpty(systemAnim)) {
            try {
                JSONArray jsonArray = new JSONArray(systemAnim);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.optJSONObject(i);
                    if (json.optInt("id") == item.getGiftId()) {
                        musicUrl = json.optString("music");
                        return musicUrl;
                    }
                }
                return null;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }


    /**
     * Any earlier player is stopped and released first, so at most one gift sound plays. An empty
     * name only stops the previous sound.
     */
    private void playSound(String music) {
        try {
            if (null != mediaPlayer) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (FormatUtil.isEmpty(music))
                return;
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(String.format("%s%s", "https://cdn.example/music/gift/", music));
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                    Log.d("XQRoomAudioActivity==", "playSound: " + mediaPlayer.getDuration());
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The field is cleared after release so the next playSound does not stop an
                    // already released player.
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            });
        } catch (Exception e) {
        }
    }


    /**
     * sendGiftShowed is set before any asynchronous decode, so a gift added meanwhile is queued
     * instead of starting a second animation. A configured URL wins over the built-in ids. Every
     * failure path posts giftHandler at once so the queue does not stall.
     */
    private void showGift(ChatMessage item) {
        if (parser == null) {
            parser = new SVGAParser(this);
        }
        sendGiftShowed = true;
        String animUrl = getAnimation(item);
        String musicUrl = getMusic(item);
        if (FormatUtil.isNotEmpty(animUrl)) {
            try {
                parser.decodeFromURL(new URL(animUrl), new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                        imageView_svga.setVisibility(View.VISIBLE);
                        SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
                        imageView_svga.setImageDrawable(drawable);
                        imageView_svga.startAnimation();
                        if (XQApplication.ACTIVE_COUNT > 0) {
                            // The sound starts only once the animation has decoded and only while
                            // ACTIVE_COUNT is positive.
                            playSound(musicUrl);
                        }
                    }

                    @Override
                    public void onError() {
                        imageView_svga.setVisibility(View.GONE);
                        if (null != giftHandler) {
                            giftHandler.sendEmptyMessage(0);
                        }
                    }
                });
            } catch (Exception e) {
                imageView_svga.setVisibility(View.GONE);
                if (null != giftHandler) {
                    giftHandler.sendEmptyMessage(0);
                }
            }
        } else {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) animation_image3.getLayoutParams();
            animation_image3.setLayoutParams(layoutParams);
            switch (item.getGiftId()) {
                case 6:
                    if (null != giftHandler) {
                        // The delay before the queue advances is whatever
                        // animation6.updateView(50) returns.
                        giftHandler.sendEmptyMessageDelayed(0, animation6.updateView(50));
                    }
                    break;
                case 100:
                    int time = animation100.updateView(item);
                    if (null != giftHandler) {
                        giftHandler.sendEmptyMessageDelayed(0, time);
                    }
                    break;
                // Id 18 is not in this list and falls to default. In this block only the error
                // path posts giftHandler.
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
                        public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                            imageView_svga.setVisibility(View.VISIBLE);
                            SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
                            imageView_svga.setImageDrawable(drawable);
                            imageView_svga.startAnimation();
                        }

                        @Override
                        public void onError() {
                            imageView_svga.setVisibility(View.GONE);
                            if (null != giftHandler) {
                                giftHandler.sendEmptyMessage(0);
                            }
                        }
                    });
                    break;
                // Ids with no configured URL and no built-in view advance the queue immediately.
                default:
                    if (null != giftHandler) {
                        giftHandler.sendEmptyMessage(0);
                    }
                    break;
            }
        }
    }


    /**
     * Only the owner tracks this. A gift to the room id adds half the cost, and a gift to a listed
     * online user adds 40%. Other receivers add nothing. Example: cost "100" adds 50 or 40.
     * getCostAmount must parse as a long.
     */
    private void updateSY(ChatMessage item) {
        if (isOwner) {
            if (rid.equals(item.getReceiverId())) {
                ownerSy += Long.parseLong(item.getCostAmount()) * 0.5;
            } else {
                for (ChatMessage msg : onlineList) {
                    if (msg.getUid().equals(item.getReceiverId())) {
                        ownerSy += Long.parseLong(item.getCostAmount()) * 0.4;
                        break;
                    }
                }
            }
            Log.d("XQRoomAudioActivity==", "updateSY: " + ownerSy);
        }
    }


    /**
     * Re-scans the whole list on every add. A type 2 message gets a timestamp when it is more than
     * 180000 ms (3 min) after the last stamped one. Example: times 1000000, 1100000, 1200000 stamp
     * the first and third. Flags are only ever set to true.
     */
    private void updateData(ChatMessage item) {
        mList.add(item);
        long last = 0L;
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getMessageType() == 2) {
                if (mList.get(i).getTime() - last > (1000 * 60 * 3)) {
                    mList.get(i).setTimeShow(true);
                    last = mList.get(i).getTime();
                }
            }
        }
        adapter.setData(mList);
        recyclerView.smoothScrollToPosition(mList.size());
    }


    /**
     * A value starting with "http" is used as is. Any other value is appended to the avatar path.
     * Null leaves the view unchanged. setImageRect differs only in the last flag passed to
     * ImageUtil.showImg.
     */
    private void setImage(ImageView iv, String value) {
        if (null != value) {
            if (value.startsWith("http")) {
                ImageUtil.showImg(this, value, iv, true);
            } else {
                ImageUtil.showImg(this, "https://cdn.example/user/avatar/v1/" + value, iv, true);
            }
        }
    }


    private void setImageRect(ImageView iv, String value) {
        if (null != value) {
            if (value.startsWith("http")) {
                ImageUtil.showImg(this, value, iv, false);
            } else {
                ImageUtil.showImg(this, "https://cdn.example/user/avatar/v1/" + value, iv, false);
            }
        }
    }


    private void setContent(TextView tv, String value) {
        tv.setText(value);
    }


    /**
     * Owner only. The owner's own user id is never listed, and a uid already online is not added
     * twice. The count is refreshed either way.
     */
    private void addUser(ChatMessage item) {
        if (isOwner) {
            if (!item.getUid().equals(Preference.getString(this, "userId"))) {
                boolean isOnline = false;
                for (ChatMessage chat : onlineList) {
                    if (chat.getUid().equals(item.getUid())) {
                        isOnline = true;
                        break;
                    }
                }
                if (!isOnline) {
                    onlineList.add(item);
                }
                if (allAdapter != null) {
                    allAdapter.setData(onlineList);
                }
            }
            updateOnlineCount();
        }
    }


    /**
     * Applies are kept only for users already in onlineList. Earlier entries for the same uid are
     * removed before the new one is appended. The count is refreshed even when the user is not
     * found.
     */
    private void addApply(ActionApply item) {
        if (isOwner) {
            for (int i = 0; i < onlineList.size(); i++) {
                if (onlineList.get(i).getUid().equals(item.getUid())) {
                    ChatMessage chat = onlineList.get(i);
                    chat.setSpeakerApply(item.isSpeakerApply());
                    onlineList.set(i, chat);
                    part1Adapter.setData(onlineList);

                    for (int j = 0; j < applyUserList.size(); j++) {
                        ActionApply apply = applyUserList.get(j);
                        if (apply.getUid().equals(item.getUid())) {
                            applyUserList.remove(apply);
                        }
                    }
                    applyUserList.add(item);
                    break;
                }
            }
            updateOnlineCount();
        }
    }


    private void removeUser(String uid) {
        if (isOwner) {
            // Each loop stops right after its remove. Continuing a for-each over an ArrayList
            // after removing from it would throw ConcurrentModificationException.
            for (ActionApply chat : applyUserList) {
                if (chat.getUid().equals(uid)) {
                    applyUserList.remove(chat);
                    break;
                }
            }
            for (ChatMessage chat : onlineList) {
                if (chat.getUid().equals(uid)) {
                    onlineList.remove(chat);
                    break;
                }
            }
            if (allAdapter != null) {
                allAdapter.setData(onlineList);
            }
            updateOnlineCount();
        }
        // This runs for owners and guests. A seat belongs to the user whose stream id is the uid
        // plus "xq", and an empty stream id marks an empty seat. Only the first matching seat is
        // stopped and reset.
        for (int i = 0; i < chatSpeakerList.size(); i++) {
            String streamId = chatSpeakerList.get(i).getStreamId();
            if (FormatUtil.isNotEmpty(streamId) && (uid + "xq").equals(streamId)) {
                zegoLiveRoom.stopPlayingStream(streamId);
                ChatSpeaker chatSpeaker = chatSpeakerList.get(i);
                chatSpeaker.resetSpeaker();
                chatSpeakerList.set(i, chatSpeaker);
                // Seats 1 to 4 use the views numbered 1 to 4. Seats 5 to 8 use guest5 to guest8
                // with the 11/22/33/44 views. Seat 0 has no view reset here.
                switch (i) {
                    case 1:
                        layout_op1.setVisibility(View.GONE);
                        anchor_mic_guest1.setVisibility(View.GONE);
                        anchor_speaker_off_view1.clearAnimation();
                        anchor_speaker_off_view1.setVisibility(View.GONE);
                        anchor_name_guest1.setText("");
                        ImageUtil.showImg(this, "", anchor_avatar_guest1, true);
                        break;
                    case 2:
                        layout_op2.setVisibility(View.GONE);
                        anchor_mic_guest2.setVisibility(View.GONE);
                        anchor_speaker_off_view2.clearAnimation();
                        anchor_speaker_off_view2.setVisibility(View.GONE);
                        anchor_name_guest2.setText("");
                        ImageUtil.showImg(this, "", anchor_avatar_guest2, true);
                        break;
                    case 3:
                        layout_op3.setVisibility(View.GONE);
                        anchor_mic_guest3.setVisibility(View.GONE);
                        anchor_speaker_off_view3.clearAnimation();
                        anchor_speaker_off_view3.setVisibility(View.GONE);
                        anchor_name_guest3.setText("");
                        ImageUtil.showImg(this, "", anchor_avatar_guest3, true);
                        break;
                    case 4:
                        layout_op4.setVisibility(View.GONE);
                        anchor_mic_guest4.setVisibility(View.GONE);
                        anchor_speaker_off_view4.clearAnimation();
                        anchor_speaker_off_view4.setVisibility(View.GONE);
                        anchor_name_guest4.setText("");
                        ImageUtil.showImg(this, "", anchor_avatar_guest4, true);
                        break;
                    case 5:
                        layout_op11.setVisibility(View.GONE);
                        anchor_mic_guest5.setVisibility(View.GONE);
                        anchor_speaker_off_view11.clearAnimation();
                        anchor_speaker_off_view11.setVisibility(View.GONE);
                        anchor_name_guest5.setText("");
                        ImageUtil.showImg(this, "", anchor_avatar_guest11, true);
                        break;
                    case 6:
                        layout_op22.setVisibility(View.GONE);
                        anchor_mic_guest6.setVisibility(View.GONE);
                        anchor_speaker_off_view22.clearAnimation();
                        anchor_speaker_off_view22.setVisibility(View.GONE);
                        anchor_name_guest6.setText("");
                        ImageUtil.showImg(this, "", anchor_avatar_guest22, true);
                        break;
                    case 7:
                        layout_op33.setVisibility(View.GONE);
                        anchor_mic_guest7.setVisibility(View.GONE);
                        anchor_speaker_off_view33.clearAnimation();
                        anchor_speaker_off_view33.setVisibility(View.GONE);
                        anchor_name_guest7.setText("");
                        ImageUtil.showImg(this, "", anchor_avatar_guest33, true);
                        break;
                    case 8:
                        layout_op44.setVisibility(View.GONE);
                        anchor_mic_guest8.setVisibility(View.GONE);
                        anchor_speaker_off_view44.clearAnimation();
                        anchor_speaker_off_view44.setVisibility(View.GONE);
                        anchor_name_guest8.setText("");
                        ImageUtil.showImg(this, "", anchor_avatar_guest44, true);
                        break;
                }
                break;
            }
        }
        // The invite list is refreshed only while the online panel is showing.
        if (isOwner && layout_online.getVisibility() == View.VISIBLE) {
            updateInviteData();
        }
    }


    private void updateOnlineCount() {
        if (null != anchor_guest2_online) {
            int applyCount = applyUserList.size();
            int onlineCount = onlineList.size();
            // Example: 2 applies and 5 online users show "2申请/5在线".
            anchor_guest2_online.setText(applyCount + "申请/" + onlineCount + "在线");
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


    private void loginRoom() {
        // kbTime holds the wall-clock millis when the login was requested.
        kbTime = System.currentTimeMillis();
        if (!isOwner){
            // Only non-owners queue message 0, delayed by 60000 ms (60 s). It is queued before
            // login starts and whatever the login result.
            bdHandler.sendEmptyMessageDelayed(0,60000);
        }
        // The media room id is rid prefixed with "prodXq".
        zegoLiveRoom.loginRoom("prodXq" + rid, 1, new IZegoLoginCompletionCallback() {
            @Override
            public void onLoginCompletion(int stateCode, ZegoStreamInfo[] zegoStreamInfos) {
                // Only stateCode 0 goes on. Any other code is just logged, and isInRoom is left
                // unchanged.
                if (stateCode == 0) {
                    isInRoom = true;
                    // The camera is switched off before the publish call below, so the local
                    // stream goes out without video.
                    zegoLiveRoom.enableCamera(false);
                    Log.d("XQRoomAudioActivity==", "onLoginCompletion:登录房间成功 roomId == " + rid +
                            " and length==" + zegoStreamInfos.length);
                    // enterRoom is filled only by the response handled in enterRoom(). If that
                    // response has not arrived when login completes, no history, welcome, entry
                    // notice or seat is set up here.
                    if (enterRoom != null && enterRoom.getOwnerInfo() != null) {

                        // Appended in order: history records marked as type 2, then the type 1
                        // welcome entry, then the local user's type 7 entry notice.
                        if (enterRoom.getRecords() != null && enterRoom.getRecords().size() > 0) {
                            for (ChatMessage message : enterRoom.getRecords()) {
                                message.setMessageType(2);
                                updateData(message);
                            }
                        }

                        ChatMessage welcomeCM = new ChatMessage();
                        welcomeCM.setMessageType(1);
                        updateData(welcomeCM);

                        // 个人隐身检测
                        if (Preference.getInt(XQRoomAudioActivity.this, "userHide") != 2) {
                            // The type 7 entry notice is built only from locally stored profile
                            // values. Only entries that carry a non-empty enterId are also passed
                            // to addAngelToList.
                            ChatMessage taoyonhuCM = new ChatMessage();
                            taoyonhuCM.setMessageType(7);
                            taoyonhuCM.setUid(Preference.getString(XQRoomAudioActivity.this, "userId"));
                            taoyonhuCM.setNickName(Preference.getString(XQRoomAudioActivity.this, "userName"));
                            taoyonhuCM.setAvatar(Preference.getString(XQRoomAudioActivity.this, "avatar"));
                            taoyonhuCM.setGender(Preference.getInt(XQRoomAudioActivity.this, "userGender"));
                            taoyonhuCM.setAngelLevel(Preference.getString(XQRoomAudioActivity.this, "key_angel_level"));
                            taoyonhuCM.setLoverName(Preference.getString(XQRoomAudioActivity.this, "key_lover_name"));
                            taoyonhuCM.setGuardName(Preference.getString(XQRoomAudioActivity.this, "key_guard_name"));
                            taoyonhuCM.setVipType(Preference.getString(XQRoomAudioActivity.this, "key_vip_tag"));
                            taoyonhuCM.setHeadType(Preference.getString(XQRoomAudioActivity.this, "key_head_tag"));
                            taoyonhuCM.setBlessLevel(Preference.getString(XQRoomAudioActivity.this, "key_bless_tag"));
                            ConfigResponse.EffectShop enterData = DataUtil.getEnterData(XQRoomAudioActivity.this);
                            if (enterData != null) {
                                taoyonhuCM.setEnterId(enterData.getEffectId());
                            }
                            updateData(taoyonhuCM);
                            if (FormatUtil.isNotEmpty(taoyonhuCM.getEnterId())) {
                                addAngelToList(taoyonhuCM);
                            }
                        }

                        String userId = Preference.getString(XQRoomAudioActivity.this, "userId");
                        // The list index is the seat. Index 0 fills the main slot, 1 to 4 fill
                        // guest1 to guest4, and 5 to 8 pair the avatar views guest11, guest22,
                        // guest33 and guest44 with the name and mic views guest5 to guest8. An
                        // entry past index 8 still has its stream played or published, but no view
                        // is touched.
                        for (int i = 0; i < chatSpeakerList.size(); i++) {
                            String streamId = chatSpeakerList.get(i).getStreamId();
                            Log.d("XQRoomAudioActivity==", "onLoginCompletion: streamId==" + streamId);
                            // An entry with an empty stream id is skipped entirely, so its seat
                            // views keep whatever they showed before.
                            if (FormatUtil.isNotEmpty(streamId)) {
                                // A speaker is the local user when the stream id without "xq"
                                // equals the stored userId. For example, "xq123" becomes "123".
                                // Other users' streams are played; the user's own seat is
                                // published under the same stream id, with rid as the second
                                // argument.
                                if (!userId.equals(streamId.replace("xq", ""))){
                                    zegoLiveRoom.startPlayingStream(streamId, null);
                                }else {
                                    zegoLiveRoom.startPublishing(streamId, rid, 0);
                                }
                                switch (i) {
                                    case 0:
                                        setImage(anchor_avatar, chatSpeakerList.get(i).getStreamAvatar());
                                        setContent(anchor_name, chatSpeakerList.get(i).getStreamName());
                                        break;
                                    case 1:
                                        // The owner sees the mic icon on every guest seat, and a
                                        // guest sees it only on their own seat. A muted seat gets
                                        // ic_audio_close, but an unmuted seat's image is left as
                                        // it was, not reset.
                                        if (isOwner || userId.equals(streamId.replace("xq", ""))) {
                                            anchor_mic_guest1.setVisibility(View.VISIBLE);
                                            if (chatSpeakerList.get(i).isSpeakerMute()){
                                                anchor_mic_guest1.setImageResource(R.drawable.ic_audio_close);
                                            }
                                        }
                                        setImage(anchor_avatar_guest1, chatSpeakerList.get(i).getStreamAvatar());
                                        setContent(anchor_name_guest1, chatSpeakerList.get(i).getStreamName());
                                        // On the local user's own seat, the microphone is enabled
                                        // exactly when that seat is not muted. Seat 0 never shows
                                        // a mic icon or changes the microphone.
                                        if (Preference.getString(XQRoomAudioActivity.this, "userId")
                                                .equals(streamId.replace("xq", ""))) {
                                            anchor_mic_guest1.setVisibility(View.VISIBLE);
                                            zegoLiveRoom.enableMic(!chatSpeakerList.get(i).isSpeakerMute());
                                        }
                                        break;
                                    case 2:
                                        setImage(anchor_avatar_guest2, chatSpeakerList.get(i).getStreamAvatar());
                                        setContent(anchor_name_guest2, chatSpeakerList.get(i).getStreamName());
                                        if (isOwner || userId.equals(streamId.replace("xq", ""))) {
                                            anchor_mic_guest2.setVisibility(View.VISIBLE);
                                            if (chatSpeakerList.get(i).isSpeakerMute()){
                                                anchor_mic_guest2.setImageResource(R.drawable.ic_audio_close);
                                            }
                                        }
                                        if (Preference.getString(XQRoomAudioActivity.this, "userId")
                                                .equals(streamId.replace("xq", ""))) {
                                            anchor_mic_guest2.setVisibility(View.VISIBLE);
                                            zegoLiveRoom.enableMic(!chatSpeakerList.get(i).isSpeakerMute());
                                        }
                                        break;
                                    case 3:
                                        setImage(anchor_avatar_guest3, chatSpeakerList.get(i).getStreamAvatar());
                                        setContent(anchor_name_guest3, chatSpeakerList.get(i).getStreamName());
                                        if (isOwner || userId.equals(streamId.replace("xq", ""))) {
                                            anchor_mic_guest3.setVisibility(View.VISIBLE);
                                            if (chatSpeakerList.get(i).isSpeakerMute()){
                                                anchor_mic_guest3.setImageResource(R.drawable.ic_audio_close);
                                            }
                                        }
                                        if (Preference.getString(XQRoomAudioActivity.this, "userId")
                                                .equals(streamId.replace("xq", ""))) {
                                            anchor_mic_guest3.setVisibility(View.VISIBLE);
                                            zegoLiveRoom.enableMic(!chatSpeakerList.get(i).isSpeakerMute());
                                        }
                                        break;
                                    case 4:
                                        setImage(anchor_avatar_guest4, chatSpeakerList.get(i).getStreamAvatar());
                                        setContent(anchor_name_guest4, chatSpeakerList.get(i).getStreamName());
                                        if (isOwner || userId.equals(streamId.replace("xq", ""))) {
                                            anchor_mic_guest4.setVisibility(View.VISIBLE);
                                            if (chatSpeakerList.get(i).isSpeakerMute()){
                                                anchor_mic_guest4.setImageResource(R.drawable.ic_audio_close);
                                            }
                                        }
                                        if (Preference.getString(XQRoomAudioActivity.this, "userId")
                                                .equals(streamId.replace("xq", ""))) {
                                            anchor_mic_guest4.setVisibility(View.VISIBLE);
                                            zegoLiveRoom.enableMic(!chatSpeakerList.get(i).isSpeakerMute());
                                        }
                                        break;
                                    case 5:
                                        setImage(anchor_avatar_guest11, chatSpeakerList.get(i).getStreamAvatar());
                                        setContent(anchor_name_guest5, chatSpeakerList.get(i).getStreamName());
                                        if (isOwner || userId.equals(streamId.replace("xq", ""))) {
                                            anchor_mic_guest5.setVisibility(View.VISIBLE);
                                            if (chatSpeakerList.get(i).isSpeakerMute()){
                                                anchor_mic_guest5.setImageResource(R.drawable.ic_audio_close);
                                            }
                                        }
                                        if (Preference.getString(XQRoomAudioActivity.this, "userId")
                                                .equals(streamId.replace("xq", ""))) {
                                            anchor_mic_guest5.setVisibility(View.VISIBLE);
                                            zegoLiveRoom.enableMic(!chatSpeakerList.get(i).isSpeakerMute());
                                        }
                                        break;
                                    case 6:
                                        setImage(anchor_avatar_guest22, chatSpeakerList.get(i).getStreamAvatar());
                                        setContent(anchor_name_guest6, chatSpeakerList.get(i).getStreamName());
                                        if (isOwner || userId.equals(streamId.replace("xq", ""))) {
                                            anchor_mic_guest6.setVisibility(View.VISIBLE);
                                            if (chatSpeakerList.get(i).isSpeakerMute()){
                                                anchor_mic_guest6.setImageResource(R.drawable.ic_audio_close);
                                            }
                                        }
                                        if (Preference.getString(XQRoomAudioActivity.this, "userId")
                                                .equals(streamId.replace("xq", ""))) {
                                            anchor_mic_guest6.setVisibility(View.VISIBLE);
                                            zegoLiveRoom.enableMic(!chatSpeakerList.get(i).isSpeakerMute());
                                        }
                                        break;
                                    case 7:
                                        setImage(anchor_avatar_guest33, chatSpeakerList.get(i).getStreamAvatar());
                                        setContent(anchor_name_guest7, chatSpeakerList.get(i).getStreamName());
                                        if (isOwner || userId.equals(streamId.replace("xq", ""))) {
                                            anchor_mic_guest7.setVisibility(View.VISIBLE);
                                            if (chatSpeakerList.get(i).isSpeakerMute()){
                                                anchor_mic_guest7.setImageResource(R.drawable.ic_audio_close);
                                            }
                                        }
                                        if (Preference.getString(XQRoomAudioActivity.this, "userId")
                                                .equals(streamId.replace("xq", ""))) {
                                            anchor_mic_guest7.setVisibility(View.VISIBLE);
                                            zegoLiveRoom.enableMic(!chatSpeakerList.get(i).isSpeakerMute());
                                        }
                                        break;
                                    case 8:
                                        setImage(anchor_avatar_guest44, chatSpeakerList.get(i).getStreamAvatar());
                                        setContent(anchor_name_guest8, chatSpeakerList.get(i).getStreamName());
                                        if (isOwner || userId.equals(streamId.replace("xq", ""))) {
                                            anchor_mic_guest8.setVisibility(View.VISIBLE);
                                            if (chatSpeakerList.get(i).isSpeakerMute()){
                                                anchor_mic_guest8.setImageResource(R.drawable.ic_audio_close);
                                            }
                                        }
                                        if (Preference.getString(XQRoomAudioActivity.this, "userId")
                                                .equals(streamId.replace("xq", ""))) {
                                            anchor_mic_guest8.setVisibility(View.VISIBLE);
                                            zegoLiveRoom.enableMic(!chatSpeakerList.get(i).isSpeakerMute());
                                        }
                                        break;
                                }
                            }
                        }

                    }

                } else {
                    Log.d("XQRoomAudioActivity==", "onLoginCompletion: 登录房间失败, stateCode ==" + stateCode);
                }
            }
        });
    }


    private void enterRoom() {
        try {
            JSONObject param = new JSONObject();
            param.put("rid", rid);
            param.put("roomType", roomType);
            Log.d("XQRoomAudioActivity==", "enterRoom: " + rid + " " + roomType);
            XQApplication.getClient(this).request("connector.entryHandler.enterRoom", param.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    enterRoom = new Gson().fromJson(message.getBodyJson().toString(), EnterRoom.class);
                    Log.d("XQRoomAudioActivity==", "onData: enterRoom" + message.getBodyJson());
                    // A positive kickRoomTime takes precedence: event 13004 carries that time even
                    // if error or statusCode are also set. Otherwise, only error 0 together with
                    // statusCode 0 counts as success (13000), and anything else posts 15003.
                    if (enterRoom.getKickRoomTime() > 0) {
                        Log.d("XQRoomAudioActivity==", "onData: KickRoom" + enterRoom.getKickRoomTime() + " AND " + System.currentTimeMillis());
                        EventBus.getDefault().post(new CustomEvent(13004, enterRoom.getKickRoomTime()));
                    } else if (enterRoom.getError() == 0 && enterRoom.getStatusCode() == 0) {
                        EventBus.getDefault().post(new CustomEvent(13000));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15003));
                    }
                }
            });
        } catch (Exception e) {
            Log.d("XQRoomAudioActivity==", "enterRoom: " + e.getMessage()+e.getCause());
        }
    }


    /**
     * Tears down the media session. unInitSDK comes last, because every call above still needs the
     * SDK.
     */
    private void disconnect() {
        ZegoExternalVideoFilter.setVideoFilterFactory(null, 0);
        // Stops playback for every listed stream id, including the local user's own id and empty
        // ids.
        for (int i = 0; i < chatSpeakerList.size(); i++) {
            zegoLiveRoom.stopPlayingStream(chatSpeakerList.get(i).getStreamId());
        }
        zegoLiveRoom.stopPublishing();
        zegoLiveRoom.stopPreview();
        zegoLiveRoom.setPreviewView(null);
        zegoLiveRoom.logoutRoom();
        zegoLiveRoom.unInitSDK();
    }


    private void leaveRoom() {
        try {
            JSONObject data = new JSONObject();
            XQApplication.getClient(this).request("connector.entryHandler.leaveRoom", data.toString(), new OnDataHandler() {

                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQRoomAudioActivity==", "onData:leaveRoom " + message.getBodyJson().toString());
                }
            });
        } catch (Exception e) {
            Log.d("XQRoomAudioActivity==", "leaveRoom: " + e.getMessage() + e.getCause());
        }
        // disconnect runs right after the request is issued, even when building or sending it
        // threw. It does not wait for the leaveRoom reply.
        disconnect();
    }


    private void request4() {
        if (OSUtils.hasPermission(this, "android.permission.CAMERA") && OSUtils.hasPermission(XQRoomAudioActivity.this, "android.permission.RECORD_AUDIO")) {
            goToSpeaker();
        } else {
            String[] requestArr = {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
            // Request code 314 marks a take-the-mic attempt, and 313 marks an apply. Both need
            // camera and audio permission.
            ActivityCompat.requestPermissions(this, requestArr, 314);
        }
    }


    private void checkSpeakerStatus() {
        request4();
    }


    /**
     * 获取麦上空位
     *
     * @return 位置
     */
    private int getEmptyIndex() {
        int emptyIndex = -1;
        if ("3".equals(roomType)) {
            // In room type "3" the single slot at list index 1 belongs to gender value 1, and
            // other users search from index 2. Other room types give that slot to gender value 2.
            if (Preference.getInt(this, "userGender") == 1) {
                if (FormatUtil.isEmpty(chatSpeakerList.get(1).getStreamId())) {
                    emptyIndex = 1;
                }
            } else {
                for (int i = 2; i < chatSpeakerList.size(); i++) {
                    if (FormatUtil.isEmpty(chatSpeakerList.get(i).getStreamId())) {
                        emptyIndex = i;
                        break;
                    }
                }
            }
        } else {
            if (Preference.getInt(this, "userGender") == 2) {
                if (FormatUtil.isEmpty(chatSpeakerList.get(1).getStreamId())) {
                    emptyIndex = 1;
                }
            } else {
                for (int i = 2; i < chatSpeakerList.size(); i++) {
                    if (FormatUtil.isEmpty(chatSpeakerList.get(i).getStreamId())) {
                        emptyIndex = i;
                        break;
                    }
                }
            }
        }
        // The returned index is one less than the list index, because list position 0 is never a
        // seat candidate. A free slot at list index 3 returns 2, and when no free slot is found
        // the result is -2, not -1.
        return emptyIndex - 1;
    }


    /**
     * 上麦
     */
    private void goToSpeaker() {
        try {
            // Index 0 is skipped both in this check for whether the user is already seated and in
            // the search for a free slot.
            for (int i = 1; i < chatSpeakerList.size(); i++) {
                if (FormatUtil.isNotEmpty(chatSpeakerList.get(i).getUid())
                        && Preference.getString(this, "userId").equals(chatSpeakerList.get(i).getUid())) {
                    ToastUtil.show(this, "该用户已在麦上");
                    return;
                }
            }
            int emptyIndex = -1;
            for (int i = 1; i < chatSpeakerList.size(); i++) {
                // A slot counts as free when its streamId is empty, even if a uid is still set.
                if (FormatUtil.isEmpty(chatSpeakerList.get(i).getStreamId())) {
                    emptyIndex = i;
                    break;
                }
            }
            if (emptyIndex < 0) {
                ToastUtil.show(this, "麦上有人");
                return;
            }
            JSONObject data = new JSONObject();
            // The server index is the list index minus one, so the first candidate slot, list
            // index 1, is sent as 0. The same offset is used in getEmptyIndex.
            data.put("index", emptyIndex - 1);
            XQApplication.getClient(this).request("hall.hallHandler.speaker", data.toString(), new OnDataHandler() {

                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQRoomAudioActivity==", "onData:goToSpeaker " + message.getBodyJson());
                    BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (baseResponse.getCode() == 200) {
                        EventBus.getDefault().post(new CustomEvent(14000));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d("XQRoomAudioActivity==", "leaveRoom: " + e.getMessage() + e.getCause());
        }
    }


    private void sendInvite(int index, int selectIndex, String speakerId, boolean isFromApply) {
        try {
            JSONObject data = new JSONObject();
            data.put("index", index);
            data.put("speakerId", speakerId);
            Log.d("XQRoomAudioActivity==", "sendInvite: " + data.toString());
            XQApplication.getClient(this).request("chat.chatHandler.speakerOne", data.toString(), new OnDataHandler() {

                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQRoomAudioActivity==", "onData:sendInvite " + message.getBodyJson());
                    BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (baseResponse.getCode() == 200) {
                        // selectIndex is echoed back in the event so the receiver knows which UI
                        // slot the invite came from. isFromApply selects 16003 instead of 16000.
                        if (isFromApply) {
                            EventBus.getDefault().post(new CustomEvent(16003, selectIndex));
                        } else {
                            EventBus.getDefault().post(new CustomEvent(16000, selectIndex));
                        }
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d("XQRoomAudioActivity==", "leaveRoom: " + e.getMessage() + e.getCause());
        }
    }


    private void speakerOff(int index, String streamId) {
        Log.d("XQRoomAudioActivity==", "speakerOff: info==" + index + " and " + streamId);
        // Without a streamId there is no one to remove, so no request is sent.
        if (FormatUtil.isEmpty(streamId)) {
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("index", index);
            data.put("speakerId", streamId);
            Log.d("XQRoomAudioActivity==", "speakerOff: " + data.toString());
            XQApplication.getClient(this).request("chat.chatHandler.unspeakerOne", data.toString(), new OnDataHandler() {

                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQRoomAudioActivity==", "onData:speakerOff " + message.getBodyJson());
                    BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    // Only failures post an event; success is expected to arrive through other
                    // room updates.
                    if (baseResponse.getCode() != 200) {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d("XQRoomAudioActivity==", "leaveRoom: " + e.getMessage() + e.getCause());
        }
    }


    private void getActiveNear() {
        try {
            JSONObject data = new JSONObject();
            data.put("rid", rid);
            // The age sent is drawn uniformly from 20 to 59.
            data.put("age", new Random().nextInt(40) + 20);
            Log.d("XQRoomAudioActivity==", "getActiveNear:request== " + data.toString());
            // limit is added after the log line, so the logged request omits it.
            data.put("limit", 50);
            XQApplication.getClient(this).request("hall.hallHandler.getNearby", data.toString(), new OnDataHandler() {

                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQRoomAudioActivity==", "onData: getActiveNear ==" + message.getBodyJson().toString());
                    // The raw reply is posted unparsed as 11002, whatever its code.
                    EventBus.getDefault().post(new CustomEvent(11002, message));
                }
            });
        } catch (Exception e) {
            Log.d("XQRoomAudioActivity==", "getRoomList: " + e.getMessage() + e.getCause());
        }
    }


    private void getFamiliar() {
        userPresenter.getFamiliar(10051);
    }



    private void request3() {
        if (OSUtils.hasPermission(this, "android.permission.CAMERA") && OSUtils.hasPermission(XQRoomAudioActivity.this, "android.permission.RECORD_AUDIO")) {
            applySpeaker();
        } else {
            String[] requestArr = {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
            ActivityCompat.requestPermissions(this, requestArr, 313);
        }
    }


    private void checkShareCondition() {
        shareToMiniWX();
    }


    private void checkApplyCondition() {
        boolean isOnMic = false;
        for (int i = 1; i < chatSpeakerList.size(); i++) {
            if (FormatUtil.isNotEmpty(chatSpeakerList.get(i).getUid())
                    && chatSpeakerList.get(i).getUid().equals(Preference.getString(this, "userId"))) {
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
        // Users with gender value 2 skip every free-use, share and diamond check and apply
        // directly.
        if (Preference.getInt(this, "userGender") == 2) {
            request3();
        } else {
            int diamond = Preference.getInt(this, "diamond");
            // Free uses left is 3 minus the uses already recorded. For example, speakerFree 1
            // leaves 2 and the apply goes straight through.
            int freeLeft = 3 - Preference.getInt(this, "speakerFree");
            int shareLimit = Preference.getInt(this, "key_speaker_share_count");
            // Remaining share uses is the configured limit minus shares already made. A limit of 2
            // with 2 used gives 0, so the final else applies without sharing.
            int shareCount = shareLimit - Preference.getInt(this, "speakerShare");
            if (freeLeft > 0) {
                request3();
            } else if (shareCount > 0) {
                // Below 15 diamonds the share path is taken directly, with no dialog. autoToMic is
                // set first so the mic can be taken once the share completes.
                if (diamond < 15) {
                    autoToMic = true;
                    if (FormatUtil.isNotEmpty(indexBtn)) {
                        userPresenter.getShareDetail();
                    } else {
                        shareToMiniWX();
                    }
                } else {
                    // The dialog and its listeners are built once and reused, so the shareLimit
                    // text is fixed at first creation.
                    if (applyDialog == null) {
                        View view = LayoutInflater.from(this).inflate(R.layout.dialog_apply, null);
                        View close = view.findViewById(R.id.dialog_apply_close);
                        View cancel = view.findViewById(R.id.dialog_apply_cancel);
                        TextView shareContent = (TextView) view.findViewById(R.id.tv_share_content);
                        shareContent.setText(String.format("你今天%s次免费上麦机会，是否选择免费申请", shareLimit));
                        View confirm = view.findViewById(R.id.dialog_apply_confirm);
                        close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (applyDialog != null) {
                                    applyDialog.dismiss();
                                }
                            }
                        });
                        cancel.setOnClickListener(new View.OnClickListener() {
                            // The cancel button still applies for the mic, just without sharing.
                            // Only confirm sets autoToMic and shares.
                            @Override
                            public void onClick(View v) {
                                request3();
                                if (applyDialog != null) {
                                    applyDialog.dismiss();
                                }
                            }
                        });
                        confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                autoToMic = true;
                                shareToMiniWX();
                                if (applyDialog != null) {
                                    applyDialog.dismiss();
                                }
                            }
                        });
                        applyDialog = new AlertDialog
                                .Builder(XQRoomAudioActivity.this, R.style.UserPreferDialogStyle)
                                .setView(view)
                                .create();
                    }
                    applyDialog.show();
                }
            } else {
                request3();
            }
        }
    }


    private void applySpeaker() {
        try {
            JSONObject data = new JSONObject();
            // The apply request carries an empty body, and the server decides the slot.
            XQApplication.getClient(this).request("hall.hallHandler.speakerApply", data.toString(), new OnDataHandler() {

                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQRoomAudioActivity==", "onData:applySpeaker " + message.getBodyJson());
                    BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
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


    private void sendMessage() {
        long currentTime = System.currentTimeMillis();
        // Taps within 1000 ms of the last accepted tap are ignored. pressTime is updated before
        // the ban and empty-text checks, so a rejected send also restarts the window.
        if (currentTime - pressTime < 1000) {
            return;
        }
        pressTime = currentTime;
        // A stored ban end time in the future sets the flag. This method only ever sets the flag,
        // never clears it, so once set it holds for the rest of this activity.
        if (Preference.getLong(this, "key_forbid_time") > System.currentTimeMillis()) {
            isForbidSpeak = true;
        }
        if (isForbidSpeak) {
            ToastUtil.show(this, "您在当前房间被禁言");
            return;
        }
        String message = input_message.getText().toString();
        // Only a zero-length string is refused; whitespace-only text is still sent.
        if (message.length() == 0) {
            Toast.makeText(this, "请输入要发送的消息", Toast.LENGTH_SHORT).show();
            return;
        }
        SoftInputManager.hideSoftInput(this, input_message);
        try {
            JSONObject data = new JSONObject();
            data.put("content", message);
            Log.d("XQRoomAudioActivity==", "sendMessage: " + data.toString());
            XQApplication.getClient(this).request("chat.chatHandler.send", data.toString(), new OnDataHandler() {

                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQRoomAudioActivity==", "onData:sendMessage " + message.getBodyJson());
                    BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (baseResponse.getCode() == 200) {
                        EventBus.getDefault().post(new CustomEvent(16002, message));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
        }
    }


    private void sendInviteFromOutSide(ArrayList<String> uids) {
        try {
            JSONObject data = new JSONObject();
            data.put("roomType", roomType);
            JSONArray jsonArray = new JSONArray();
            // An empty uid list still sends a request with an empty invitedUids array.
            for (String uid : uids) {
                jsonArray.put(uid);
            }
            data.put("invitedUids", jsonArray);
            Log.d("XQRoomAudioActivity==", "sendInvite: " + data.toString());
            XQApplication.getClient(this).request("chat.chatHandler.chooseInvite", data.toString(), new OnDataHandler() {

                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQRoomAudioActivity==", "onData:sendInvite " + message.getBodyJson());
                    BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (baseResponse.getCode() == 200) {
                        EventBus.getDefault().post(new CustomEvent(16000));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d("XQRoomAudioActivity==", "leaveRoom: " + e.getMessage() + e.getCause());
        }
    }


    private void parseDialogUserInfoPrefer(Object result) {
        // Results of any other type leave the dialog untouched.
        if (result instanceof MainPageResponse) {
            // This cancels the pending auto-hide from an earlier dialog, so the new content gets
            // its full delay.
            dialogHandler.removeCallbacksAndMessages(null);
            userPreferDialog.setDataAndEvent(result, new UserPreferDialog.OnClickEvent() {
                @Override
                public void onConfirm(Object event) {
                    if (event instanceof CustomEvent) {
                        CustomEvent customEvent = (CustomEvent) event;
                        switch (customEvent.getType()) {
                            case 17002:
                                UserDetailPageActivity.startActivity(XQRoomAudioActivity.this, customEvent.getContent());
                                break;
                            case 17008:
                                sendPreferGift(3, customEvent.getContent(), 1);
                                break;
                            case 17007:
                                sendPreferGift(100, customEvent.getContent(), 50);
                                break;
                            default:
                                break;
                        }
                    }
                }
            });
            // This hides the dialog after 10 seconds unless new content replaces it first.
            dialogHandler.sendEmptyMessageDelayed(0, 10000);
        }
    }


    private void parseApplyFriend(ActionApplyFriend friend) {
        dialogHandler.removeCallbacksAndMessages(null);
        userPreferDialog.setDataAndEvent(friend, new UserPreferDialog.OnClickEvent() {

            @Override
            public void onConfirm(Object event) {
                if (event instanceof CustomEvent) {
                    CustomEvent customEvent = (CustomEvent) event;
                    switch (customEvent.getType()) {
                        case 17002:
                            UserDetailPageActivity.startActivity(XQRoomAudioActivity.this, customEvent.getContent());
                            break;
                        case 17003:
                            userPresenter.friendAgree(customEvent.getContent());
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        // Friend requests stay up for 20 seconds, twice as long as profile dialogs.
        dialogHandler.sendEmptyMessageDelayed(0, 20000);
    }


    private void sendPreferGift(int giftId, String uid, int giftNum) {
        try {
            JSONObject data = new JSONObject();
            data.put("receiverId", uid);
            data.put("giftId", giftId);
            data.put("giftAmount", giftNum);
            data.put("giftCurType", "diamond");
            Log.d("XQRoomAudioActivity==", "sendPreferGift: " + data.toString());
            XQApplication.getClient(this).request("hall.hallHandler.sendGift", data.toString(), new OnDataHandler() {

                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQRoomAudioActivity==", "onData:sendGift " + message.getBodyJson());
                    BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (baseResponse.getCode() == 200) {
                        if (giftId == 100) {
                            int oldDiamond = Preference.getInt(XQRoomAudioActivity.this, "diamond");
                            // For gift id 100 the local balance drops by one diamond per unit, so
                            // a call with giftNum 50 subtracts 50.
                            Preference.saveInt(XQRoomAudioActivity.this, "diamond", oldDiamond - giftNum * 1);
                        } else {
                            // Other gift ids subtract the listed diamond price once, whatever
                            // giftNum is. An id not found in giftList leaves the stored balance
                            // unchanged.
                            for (Gift gift : giftList) {
                                if (gift.getId() == giftId) {
                                    int oldDiamond = Preference.getInt(XQRoomAudioActivity.this, "diamond");
                                    Preference.saveInt(XQRoomAudioActivity.this, "diamond", oldDiamond - gift.getDiamond());
                                    break;
                                }
                            }
                        }
                        EventBus.getDefault().post(new CustomEvent(16004, message));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d("XQRoomAudioActivity==", "sendGift: " + e.getMessage() + e.getCause());
        }
    }


    private void hideCustomDialog() {
        // The null check covers calls made before the dialog is created.
        if (userPreferDialog != null && userPreferDialog.isShowing()) {
            userPreferDialog.dismiss();
        }
    }


    private void updateSpeakerRanks(String streamId, int index, boolean updateList) {
        if (FormatUtil.isEmpty(streamId)) {
            return;
        }
        if (updateList) {
            // Every "xq" in the streamId is removed to form the speakerId, so "xq123" becomes
            // "123". 16016 also refreshes the rank list, while 16017 only updates the avatar.
            getSpeakerRank(16016, index, streamId.replace("xq", ""));
        } else {
            getSpeakerRank(16017, index, streamId.replace("xq", ""));
        }
    }


    private void getSpeakerRank(int type, int index, String speakerId) {
        if (FormatUtil.isEmpty(speakerId)) {
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("speakerId", speakerId);
            XQApplication.getClient(this).request("chat.chatHandler.speakerRank", data.toString(), new OnDataHandler() {

                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQRoomAudioActivity==", "onData: getSpeakerRank ==" + message.getBodyJson().toString());
                    // type and index travel in the event so the handler can route the reply to the
                    // right slot.
                    EventBus.getDefault().post(new CustomEvent(type, index, message));
                }
            });
        } catch (Exception e) {
        }
    }


    private void parseSpeakerRank(int pageIndex, int index, PomeloMessage.Message data, boolean needUpdateList) {
        SpeakerRankResponse response = new Gson().fromJson(data.getBodyJson().toString(), SpeakerRankResponse.class);
        updateRankAvatarByIndex(index, response.getSpeakerRanks());
        if (needUpdateList) {
            // index must be a valid position in chatSpeakerList when the list is refreshed.
            updateRanksList(chatSpeakerList.get(index).getStreamName(), response);
        }
    }



    /**
     * Stores the rank avatars, in rank order, under the uid of the speaker at index. A null rank
     * list changes nothing. A failed put, including an index outside chatSpeakerList, is ignored.
     */
    private void updateRankAvatarByIndex(int index, ArrayList<SpeakerRankResponse.SpeakerRanks> Ranks) {
        ArrayList<String> avatars = new ArrayList<>();
        if (Ranks != null) {
            for (SpeakerRankResponse.SpeakerRanks speakerRank : Ranks) {
                avatars.add(speakerRank.getAvatar());
            }
            if (avatarObject != null) {
                try {
                    avatarObject.put(chatSpeakerList.get(index).getUid(), avatars);
                } catch (Exception e) {

                }
            }
        }

    }


    /**
     * An empty rank name leaves the dialog untouched. Otherwise the name is set on the data before
     * the dialog receives it.
     */
    private void updateRanksList(String result, SpeakerRankResponse speakerRankList) {
        if (FormatUtil.isEmpty(result)) {
            return;
        }
        speakerRankList.setRankName(result);
        customDialog.setDataAndEvent(speakerRankList, null);
        customDialog.setCanceledOnTouchOutside(true);

    }


    /**
     * An empty url leaves the view's visibility and image as they were.
     */
    private void showImg(ImageView imageView, String url) {
        if (FormatUtil.isNotEmpty(url)) {
            imageView.setVisibility(View.VISIBLE);
            // relative avatar paths are resolved against the avatar CDN
            if (url.startsWith("http")) {
                ImageUtil.showImg(this, url, imageView, true);
            } else {
                ImageUtil.showImg(this, "https://cdn.app.example/user/avatar/v1/" + url, imageView, true);
            }
        }
    }


    private void initRankAvatar(int i, ArrayList<String> avatar) {
    }



    private void request() {
    }


    /**
     * The owner must confirm leaving in a dialog. Everyone else must press back twice within 2000
     * ms. Because exitTime starts at 0, the first press only shows the hint.
     */
    @Override
    public void onBackPressed() {
        if (isOwner) {
            new AlertDialog.Builder(this).setMessage("是否退出本次相亲").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    finish();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();

                }
            }).create().show();
        } else if (System.currentTimeMillis() - exitTime > 2000) {
            exitTime = System.currentTimeMillis();
            ToastUtil.show(this, "再按一次退出");
        } else {
            finish();
        }
    }



    /**
     * Clears the flag and re-enables input together, so sending is allowed again.
     */
    private void resetMessageSend() {
        ToastUtil.show(this, "您的禁言已被解禁");
        isForbidSpeak = false;
        input_message.setEnabled(true);
    }


    private void regToWx() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

        // 将该app注册到微信
        api.registerApp("YOUR_WX_APP_ID");

    }


    private void pay(OrderCreateResponse body) {
        Log.d("XQRoomAudioActivity==", "pay: " + body.toString());
        // The order id is kept on the activity before the payment app opens, so the field holds
        // this order while payment is in progress.
        this.orderId = body.getOrderId();
        PayReq req = new PayReq();
        req.appId = body.getAppid();
        req.partnerId = body.getPartnerid();
        req.prepayId = body.getPrepayid();
        req.packageValue = body.getPackagevalue();
        req.nonceStr = body.getNoncestr();
        req.timeStamp = body.getTimestamp();
        req.sign = body.getPaySign();
        // api must already exist from regToWx, or this call fails.
        api.sendReq(req);
    }


    /**
     * payV2 blocks until the payment finishes, so it runs on its own thread. The result map is
     * posted back as a message with what = 1.
     */
    private void aliPay(final OrderCreateAliResponse body) {
        Log.d("XQRoomAudioActivity==", "pay: " + body.toString());
        this.orderId = body.getOrderId();
        final String orderInfo = body.getOrderInfo();   // 订单信息

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(XQRoomAudioActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * Sends the room invite as a mini-program card. A null bitmap means nothing is sent and
     * nothing is recorded.
     */
    private void share(Share share, Bitmap bitmap) {
        if (bitmap != null) {
            String mAppId = "YOUR_WX_APP_ID";

            // 通过WXAPIFactory工厂，获取IWXAPI的实例
            IWXAPI api = WXAPIFactory.createWXAPI(this, mAppId);

            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            miniProgramObj.webpageUrl = "http://www.qq.com"; // 兼容低版本的网页链接
            miniProgramObj.miniprogramType = 0;// 正式版:0，测试版:1，体验版:2
            miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id
            // For example, inviteCode "abc", rid "r1" and roomType "3" give
            // "pages/index/index?inviteCode=abc&rid=r1&roomType=3&shareId=1000". The values are
            // inserted as they are.
            miniProgramObj.path = String.format("pages/index/index?inviteCode=%s&rid=%s&roomType=%s&shareId=1000", Preference.getString(this, "inviteCode"), rid, roomType);            //小程序页面路径
            userPresenter.traceAll(DeviceUtil.getTrackMap(this, "1024000000000", "分享上麦", null, null, "1000"));

            WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
            msg.title = share.getContent();
            // The thumbnail is a fixed 300x240 copy, whatever the source proportions are. The copy
            // must be made before the source is recycled on the next lines.
            Bitmap qrBit = Bitmap.createScaledBitmap(bitmap, 300, 240, true);
            Log.d("XQRoomAudioActivity==", "share:size== " + qrBit.getByteCount());
            // The source bitmap is recycled here, so the loader's bitmap must not be used after
            // share() returns.
            if (qrBit != bitmap) {
                bitmap.recycle();
            }
            msg.thumbData = FileUtil.parseBmpToBytes(qrBit);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds, as text, serves as the transaction id of the
            // request.
            req.transaction = "" + System.currentTimeMillis();
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            Log.d("XQRoomAudioActivity==", "shareToMiniWX: " + req.toString());
            api.sendReq(req);

            // This share path stores "main" under key_share_tag. share2 stores an empty string
            // instead.
            Preference.saveString(XQRoomAudioActivity.this, "key_share_tag", "main");
        }
    }


    /**
     * Picks a host photo and caption for the invite card, then loads the photo off-screen and
     * shares it once it arrives. chatSpeakerList must hold at least two entries, because slot 1 is
     * read directly.
     */
    public void shareToMiniWX() {
        final IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        if (!api.isWXAppInstalled()) {
            ToastUtil.show(this, "请先安装微信客户端");
        } else {
            StringBuilder builder = new StringBuilder();
            ChatSpeaker manChat = new ChatSpeaker();
            ChatSpeaker ladyChat = new ChatSpeaker();

            // In room type "3", slot 1 is taken as the man and the first later slot with a
            // non-empty streamId as the lady. Any other type swaps the roles. If no later slot has
            // a stream, that side stays an empty ChatSpeaker, so its avatar check fails.
            if ("3".equals(roomType)) {
                manChat = chatSpeakerList.get(1);
                for (int i = 2; i < chatSpeakerList.size(); i++) {
                    if (FormatUtil.isNotEmpty(chatSpeakerList.get(i).getStreamId())) {
                        ladyChat = chatSpeakerList.get(i);
                        break;
                    }
                }
            } else {
                ladyChat = chatSpeakerList.get(1);
                for (int i = 2; i < chatSpeakerList.size(); i++) {
                    if (FormatUtil.isNotEmpty(chatSpeakerList.get(i).getStreamId())) {
                        manChat = chatSpeakerList.get(i);
                        break;
                    }
                }
            }
            String avatarUrl = "";
            // Priority is the lady's avatar, then the man's, then the user's own saved avatar. The
            // caption follows whichever photo wins.
            if (FormatUtil.isNotEmpty(ladyChat.getStreamAvatar())) {
                builder.append("发现一个单身美女正在相亲，不要错过！");
                // A value without an "http" prefix is a relative path and gets the avatar base URL
                // prepended. For example, "a/1.jpg" becomes ".../user/avatar/v1/a/1.jpg".
                avatarUrl = ladyChat.getStreamAvatar().startsWith("http") ? ladyChat.getStreamAvatar() : "https://cdn.app.example/user/avatar/v1/" + ladyChat.getStreamAvatar();
            } else if (FormatUtil.isNotEmpty(manChat.getStreamAvatar())) {
                builder.append("发现一个条件不错的男嘉宾正在相亲，快来看看！");
                avatarUrl = manChat.getStreamAvatar().startsWith("http") ? manChat.getStreamAvatar() : "https://cdn.app.example/user/avatar/v1/" + manChat.getStreamAvatar();
            } else {
                builder.append("我在伊对缘房间里等你！");
                avatarUrl = Preference.getString(this, "avatar").startsWith("http") ? Preference.getString(this, "avatar") : "https://cdn.app.example/user/avatar/v1/" + Preference.getString(this, "avatar");
            }
            Share share = new Share();
            share.setImg(avatarUrl);
            share.setContent(builder.toString());

            // The share runs in the load callback. If loading yields a null bitmap, share() sends
            // nothing and shows no message.
            ImageTask imageTask = new ImageTask(share.getImg(), new ImageTask.ImageLoadListener() {
                @Override
                public void onImageLoaded(Bitmap bitmap) {
                    XQRoomAudioActivity.this.share(share, bitmap);
                }
            });
            imageTask.execute();
        }
    }


    /**
     * Same card as share(), but the path carries no shareId, no trace event is sent, and
     * key_share_tag is cleared instead of set to "main".
     */
    private void share2(Share share, Bitmap bitmap) {
        if (bitmap != null) {
            // 通过WXAPIFactory工厂，获取IWXAPI的实例
            IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            miniProgramObj.webpageUrl = "http://www.qq.com"; // 兼容低版本的网页链接
            miniProgramObj.miniprogramType = 0;// 正式版:0，测试版:1，体验版:2
            miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id
            miniProgramObj.path = String.format("pages/index/index?inviteCode=%s&rid=%s&roomType=%s", Preference.getString(this, "inviteCode"), rid, roomType);            //小程序页面路径

            WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
            msg.title = share.getContent();
            Bitmap qrBit = Bitmap.createScaledBitmap(bitmap, 300, 240, true);
            Log.d("XQRoomAudioActivity==", "share:size== " + qrBit.getByteCount());
            if (qrBit != bitmap) {
                bitmap.recycle();
            }
            msg.thumbData = FileUtil.parseBmpToBytes(qrBit);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "" + System.currentTimeMillis();
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            Log.d("XQRoomAudioActivity==", "shareToMiniWX: " + req.toString());
            api.sendReq(req);

            Preference.saveString(XQRoomAudioActivity.this, "key_share_tag", "");
        }
    }


    /**
     * Same speaker and photo selection as shareToMiniWX, but it ends in share2, so the link has no
     * shareId.
     */
    public void shareToMiniWX2() {
        final IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        if (!api.isWXAppInstalled()) {
            ToastUtil.show(this, "请先安装微信客户端");
        } else {
            StringBuilder builder = new StringBuilder();
            ChatSpeaker manChat = new ChatSpeaker();
            ChatSpeaker ladyChat = new ChatSpeaker();

            if ("3".equals(roomType)) {
                manChat = chatSpeakerList.get(1);
                for (int i = 2; i < chatSpeakerList.size(); i++) {
                    if (FormatUtil.isNotEmpty(chatSpeakerList.get(i).getStreamId())) {
                        ladyChat = chatSpeakerList.get(i);
                        break;
                    }
                }
            } else {
                ladyChat = chatSpeakerList.get(1);
                for (int i = 2; i < chatSpeakerList.size(); i++) {
                    if (FormatUtil.isNotEmpty(chatSpeakerList.get(i).getStreamId())) {
                        manChat = chatSpeakerList.get(i);
                        break;
                    }
                }
            }
            String avatarUrl = "";
            if (FormatUtil.isNotEmpty(ladyChat.getStreamAvatar())) {
                builder.append("发现一个单身美女正在相亲，不要错过！");
                avatarUrl = ladyChat.getStreamAvatar().startsWith("http") ? ladyChat.getStreamAvatar() : "https://cdn.app.example/user/avatar/v1/" + ladyChat.getStreamAvatar();
            } else if (FormatUtil.isNotEmpty(manChat.getStreamAvatar())) {
                builder.append("发现一个条件不错的男嘉宾正在相亲，快来看看！");
                avatarUrl = manChat.getStreamAvatar().startsWith("http") ? manChat.getStreamAvatar() : "https://cdn.app.example/user/avatar/v1/" + manChat.getStreamAvatar();
            } else {
                builder.append("我在伊对缘房间里等你！");
                avatarUrl = Preference.getString(this, "avatar").startsWith("http") ? Preference.getString(this, "avatar") : "https://cdn.app.example/user/avatar/v1/" + Preference.getString(this, "avatar");
            }
            Share share = new Share();
            share.setImg(avatarUrl);
            share.setContent(builder.toString());

            ImageTask imageTask = new ImageTask(share.getImg(), new ImageTask.ImageLoadListener() {
                @Override
                public void onImageLoaded(Bitmap bitmap) {
                    XQRoomAudioActivity.this.share2(share, bitmap);
                }
            });
            imageTask.execute();
        }
    }


    /**
     * Asks the server to forbid a user from speaking, sending time 24 with the request. Success is
     * judged by error == 0 and posts event 20014 with the uid. Any other error posts 15002 with
     * the parsed message.
     */
    private void changeSpeakerForbid(final String toUid) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("forbidId", toUid);
            jsonObject.put("time", 24);
            XQApplication.getClient(this).request("chat.chatHandler.forbid", jsonObject.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQRoomAudioActivity==", "onData: changeSpeakerHide ==" + message.getBodyJson().toString());
                    BaseResponse obj = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (obj.getError() == 0) {
                        EventBus.getDefault().post(new CustomEvent(20014, toUid));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(obj.getError())));
                    }
                }
            });
        } catch (Exception e) {

        }
    }


    /**
     * Uses the same forbidId/time payload as changeSpeakerForbid, but routes to kickRoom and posts
     * 20015 on success.
     */
    private void kickCustomer(final String toUid) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("forbidId", toUid);
            jsonObject.put("time", 24);
            XQApplication.getClient(this).request("chat.chatHandler.kickRoom", jsonObject.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQRoomAudioActivity==", "onData: changeSpeakerHide ==" + message.getBodyJson().toString());
                    BaseResponse obj = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (obj.getError() == 0) {
                        EventBus.getDefault().post(new CustomEvent(20015, toUid));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(obj.getError())));
                    }
                }
            });
        } catch (Exception e) {

        }
    }


    /**
     * Caption and image name come from saved preferences. The image name is appended to the
     * background-picture base URL, with no "http" check.
     */
    public void shareToMiniWXShare() {
        final IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        if (!api.isWXAppInstalled()) {
            ToastUtil.show(this, "请先安装微信客户端");
        } else {
            String shareContent = Preference.getString(this, "key_tag_share_content");
            String shareImg = Preference.getString(this, "key_tag_share_img");
            ImageTask imageTask = new ImageTask("https://cdn.app.example/pic/bg/" + shareImg, new ImageTask.ImageLoadListener() {
                @Override
                public void onImageLoaded(Bitmap bitmap) {
                    XQRoomAudioActivity.this.shareShare(shareContent, bitmap);
                }
            });
            imageTask.execute();
        }
    }


    /**
     * This path carries only inviteCode and shareId, so the card does not point at this room's rid
     * or roomType.
     */
    private void shareShare(String title, Bitmap bitmap) {
        if (bitmap != null) {
            String mAppId = "YOUR_WX_APP_ID";

            // 通过WXAPIFactory工厂，获取IWXAPI的实例
            IWXAPI api = WXAPIFactory.createWXAPI(this, mAppId);

            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            miniProgramObj.webpageUrl = "http://www.qq.com"; // 兼容低版本的网页链接
            miniProgramObj.miniprogramType = 0;// 正式版:0，测试版:1，体验版:2
            miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id
            String shareId = Preference.getString(this, "key_tag_share_id");
            miniProgramObj.path = "pages/index/index?inviteCode=" + Preference.getString(this, "inviteCode")+"&shareId="+shareId;            //小程序页面路径
            userPresenter.traceAll(DeviceUtil.getTrackMap(this, "1024000000000", "分享上麦", null, null, "1000"));

            WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
            msg.title = title;
            Bitmap qrBit = Bitmap.createScaledBitmap(bitmap, 300, 240, true);
            if (qrBit != bitmap) {
                bitmap.recycle();
            }
            msg.thumbData = FileUtil.parseBmpToBytes(qrBit);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "" + System.currentTimeMillis();
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);

            Preference.saveString(XQRoomAudioActivity.this, "key_share_tag", "main");
        }
    }


    /**
     * Same weak-reference guard as RoomDataHandler. A code 200 reply posts event 50003.
     */
    private static class LoverMatchHandler implements OnDataHandler {
        private WeakReference<XQRoomAudioActivity> activityWeakReference;


        private LoverMatchHandler(XQRoomAudioActivity activity) {
            this.activityWeakReference = new WeakReference<XQRoomAudioActivity>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (activityWeakReference.get() == null || activityWeakReference.get().isDestroyed()) {
                return;
            }
            BaseResponse obj = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
            if (obj.getCode() == 200) {
                EventBus.getDefault().post(new CustomEvent(50003));

            } else {
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(obj.getError())));
            }

        }
    }


    private void loverMatch(String sendUserId, String receiveUserId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sendUid", sendUserId);
            jsonObject.put("receiveUid", receiveUserId);
            XQApplication.getClient(this).request("chat.chatHandler.loverMatch", jsonObject.toString(), new LoverMatchHandler(this));
        } catch (Exception e) {

        }
    }


    /**
     * Does nothing while sendUid is empty. The reply is handled by RoomDataHandler, which posts
     * 50004 on success.
     */
    private void loverBind() {
        if (FormatUtil.isEmpty(sendUid)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sendUid", sendUid);
            XQApplication.getClient(this).request("chat.chatHandler.loverBind", jsonObject.toString(), new RoomDataHandler(this));
        } catch (Exception e) {

        }
    }


    @Override
    public int layoutResId() {
        return R.layout.activity_xq_room_audio;
    }

    /**
     * 显示动画图片
     */
    private static class ShowAnimationImageRunnable implements Runnable {
        final XQRoomAudioActivity activity;

        ShowAnimationImageRunnable(XQRoomAudioActivity activity) {
            this.activity = activity;
        }

        /**
         * Makes animation_image3 visible and never hides it again. It touches a view, so it must run
         * on the main thread.
         */
        @Override
        public void run() {
            activity.animation_image3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 通知礼物Handler
     */
    private static class NotifyGiftRunnable implements Runnable {
        final XQRoomAudioActivity activity;

        NotifyGiftRunnable(XQRoomAudioActivity activity) {
            this.activity = activity;
        }

        /**
         * Does nothing while giftHandler is null. Otherwise it queues an empty message with what = 0.
         */
        @Override
        public void run() {
            if (activity.giftHandler != null) {
                activity.giftHandler.sendEmptyMessage(0);
            }
        }
    }
}
