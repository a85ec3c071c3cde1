package com.fenrora.yiduiyuan.module.part2.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.adapter.YDY_ChatAllOldAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_ChatInvitePart1OldAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_ChatInvitePart2OldAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_ChatInvitePart3OldAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_ChatMessageAdapter;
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
import com.fenrora.yiduiyuan.module.part1.activity.GroupInfoActivity;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.net.ImageTask;
import com.fenrora.yiduiyuan.response.shortResponse.ConfigResponse;
import com.fenrora.yiduiyuan.response.shortResponse.MainPageResponse;
import com.fenrora.yiduiyuan.response.shortResponse.OrderCreateAliResponse;
import com.fenrora.yiduiyuan.response.shortResponse.OrderCreateResponse;
import com.fenrora.yiduiyuan.response.shortResponse.OrderPayedResponse;
import com.fenrora.yiduiyuan.response.shortResponse.XQRoomActive;
import com.fenrora.yiduiyuan.response.socketResponse.ActionApply;
import com.fenrora.yiduiyuan.response.socketResponse.ActionApplyFriend;
import com.fenrora.yiduiyuan.response.socketResponse.ActionChooseHeart;
import com.fenrora.yiduiyuan.response.socketResponse.ActionForbid;
import com.fenrora.yiduiyuan.response.socketResponse.ActionInvite;
import com.fenrora.yiduiyuan.response.socketResponse.ActionKick;
import com.fenrora.yiduiyuan.response.socketResponse.ActionLeave;
import com.fenrora.yiduiyuan.response.socketResponse.ActionMute;
import com.fenrora.yiduiyuan.response.socketResponse.ActionOnBind;
import com.fenrora.yiduiyuan.response.socketResponse.ActionQLBindMsg;
import com.fenrora.yiduiyuan.response.socketResponse.ActionRoomDestroy;
import com.fenrora.yiduiyuan.response.socketResponse.ActionRoomStatus;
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
import com.fenrora.yiduiyuan.response.socketResponse.OnlineInfoResponse;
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
import com.fenrora.yiduiyuan.widget.ShopEnterView;
import com.fenrora.yiduiyuan.widget.UserPreferDialog;
import com.fenrora.yiduiyuan.widget.WomenKingEnterView;
import com.fenrora.yiduiyuan.widget.WrapContentLinearLayoutManager;
import com.fenrora.yiduiyuan.widget.WrapLinearLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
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
import com.zego.videofilter.faceunity.FURenderer;
import com.zego.videofilter.faceunity.entity.VideoFilterFactoryDemo;
import com.zego.zegoavkit2.videofilter.ZegoExternalVideoFilter;
import com.zego.zegoliveroom.ZegoLiveRoom;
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
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity for this room screen. Its timed UI work runs through Handler messages. The static
 * nested handlers hold the activity only through a WeakReference and ignore messages once it is
 * destroyed, so a delayed message cannot act on a finished screen. The anonymous handlers below
 * are inner classes bound to a looper.
 * <p>
 * Room screen with an owner seat (slot 0) and four guest seats (slots 1 to 4). It handles seat
 * taps, gift sending and the apply-to-speak button.
 * <p>
 * Room screen with one owner slot and four guest slots. chatSpeakerList position 0 holds the owner
 * and positions 1 to 4 hold guests, while socket events number guests 0 to 3, so every lookup adds
 * one. For example, event index 2 maps to list position 3 and to the guest3 views.
 * <p>
 * Room screen driven by socket broadcasts. Each route's JSON body is parsed with Gson into its own
 * response type, and the handler updates the speaker slots, chat list and dialogs. Slot 0 of
 * chatSpeakerList is the owner, and slots 1 to 4 are the four guests.
 * <p>
 * Room screen that queues gift animations, lists chat messages, tracks the online and apply lists
 * (owner only) and resets guest speaker slots when a user leaves.
 * <p>
 * Room screen with one anchor view and four guest views. It joins the chat room over Pomelo
 * requests and the audio/video room through ZegoLiveRoom.
 * <p>
 * Room screen that draws up to three rank avatars for the owner and each of four guests, and
 * handles payment, the online reward and sharing to a WeChat mini program.
 */
public class XQRoomSpecialActivity extends BaseActivity implements UserView {

    private static final int DURATION = 500;
    private static final String TAG = "XQSpecial==";
    private static final int SDK_PAY_FLAG = 1;
    /**
     * These three values are also the Message.what codes that RecommendHandler switches on, so
     * they must stay distinct. In milliseconds they are 60000 = 1 min, 300000 = 5 min and 600000 =
     * 10 min.
     */
    private static final int RECOMMEND_TIME60 = 60000;
    private static final int RECOMMEND_TIME300 = 300000;
    private static final int RECOMMEND_TIME600 = 600000;
    private static final int roomRole = 1;

    private ArrayList<Gift> allGiftList;
    private boolean isOwner;// 自己是否为房主
    private boolean isActive;
    private boolean isInRoom;
    private boolean firstToShow;
    protected FURenderer mFURenderer;
    private long exitTime;
    private int groupType;
    private String rid;
    private Bitmap manBmp, womanBmp;
    private IWXAPI api;
    private int goodsCount;
    private View parentView;

    private View layout_rule_tip;
    private TextView text_in_finish;
    private View layout_finish;
    private View backView;
    private TextureView anchor_view;
    private TextView anchor_name, tv_tag2;
    private LinearLayout layout_title;

    private TextView btn_group_info;
    private TextView btn_group_join;
    private AlertDialog joinDialog;
    private boolean fromNotification;

    private View layout_heart_type1;

    private View layout_heart_type2;
    private View btn_type1_guest2, btn_type1_guest3, btn_type1_guest4;
    private ConstraintLayout layout_heart_type1_guest1, layout_heart_type1_guest2, layout_heart_type1_guest3;
    private ImageView anchor_mic, anchor_mic_guest1, anchor_mic_guest2, anchor_mic_guest3, anchor_mic_guest4;

    private TextView btn_apply;
    private TextView anchor_name_guest1, anchor_name_guest2, anchor_name_guest3, anchor_name_guest4;
    private TextureView anchor_view_guest1, anchor_view_guest2, anchor_view_guest3, anchor_view_guest4;

    private TextView btn_apply_tag;
    private ImageView anchor_view_guest1_invite, anchor_view_guest2_invite, anchor_view_guest3_invite, anchor_view_guest4_invite;
    private TextView anchor_guest2_online, anchor_guest1_online;

    private ActionOnBind onBind;
    /**
     * onDestroy posts this only when it exceeds 300, and it is divided by 10 there.
     */
    private float ownerSy;
    private int invitedPos;
    private ArrayList<TextView> titleList;
    private AlertDialog inviteDialog;
    private AlertDialog applyDialog;
    private AlertDialog destroyDialog;

    private View layout_all_invite, anchor_diamond_input, anchor_diamond_input2, layout_apply;
    private ImageView btn_all_invite;

    private TextView tv_jd_left;
    private TextView tv_jd_right;
    private int countDown, EggAmount;
    /**
     * Slot index (0 to 4) of the seat most recently picked as a gift target.
     */
    private int GIFTUSERINDEX;
    private ObjectAnimator acXAnimator;
    private ObjectAnimator acYAnimator;
    private int CURRENT_TYPE;
    private String gid, roomType;

    private ImageView iv_sp;
    private Button btn_start;

    private TextView btn_send;
    private EditText input_message;

    private ArrayList<Gift> giftList;
    private ArrayList<Gift> giftPackageList;

    private WrapLinearLayout wrapLayout;
    private ArrayList<ChatMessage> mList;
    private YDY_ChatMessageAdapter adapter;

    private boolean qrShowed;
    private String danUrl;
    private YDY_ChatInvitePart1OldAdapter part1Adapter;
    private YDY_ChatInvitePart2OldAdapter part2Adapter;
    private YDY_ChatInvitePart3OldAdapter part3Adapter, part4Adapter;

    ImageView animation_image3;
    private CSDialog mCSDialog;
    /**
     * Holds the seat event while camera and audio permission is requested with code 312, so the
     * result callback can finish seating.
     */
    private ActionSpeakerOn mActionSpeakerOn;

    private ChatMessage cardMsg;
    private boolean bdShowed;
    private Angel1EnterView angel1View;
    private Angel2EnterView angel2View;
    private Angel3EnterView angel3View;
    private BDDialog bdDialog;
    private BlessEnterView blessEnterView;
    private ShopEnterView shopEnterView;
    private WomenKingEnterView womenKingEnterView;
    private RewardDialog rewardDialog;
    private QR1View qr1View;
    private QR2View qr2View;
    private QR3View qr3View;

    private long stayTime;
    private long resumeTime;

    // Runs the next queued gift animation while the activity is alive.
    static class GiftHandler extends Handler {
        private WeakReference<XQRoomSpecialActivity> activityRef;

        /**
         * Handler() with no Looper binds to the looper of the thread that builds it. It must
         * therefore be created on a thread that has a looper, such as the main thread. The same
         * holds for the other nested handlers.
         */
        private GiftHandler(XQRoomSpecialActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // isDestroyed() is checked as well as the reference, because the activity object can
            // still be reachable after onDestroy while a delayed message is pending.
            if (activityRef.get() != null && !activityRef.get().isDestroyed()) {
                activityRef.get().checkSendGiftList();
            }
        }
    }

    GiftHandler giftHandler;

    // Runs the next queued QR animation while the activity is alive.
    private static class QRListHandler extends Handler {
        private WeakReference<XQRoomSpecialActivity> activityRef;

        private QRListHandler(XQRoomSpecialActivity activity) {
            this.activityRef = new WeakReference<>(activity);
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

    // Moves the recommendation timer on to its next step: 60s -> 300s -> 600s -> 60s.
    private static class RecommendHandler extends Handler {
        private WeakReference<XQRoomSpecialActivity> activityRef;

        private RecommendHandler(XQRoomSpecialActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            XQRoomSpecialActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed()) {
                // Any other what value is ignored, so the cycle moves on only when one of the
                // three constants arrives. After the 600000 step it wraps back to 60000.
                switch (msg.what) {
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

    private RecommendHandler recommendHandler;

    // Hides the custom dialog while the activity is alive.
    private static class DialogHandler extends Handler {
        private WeakReference<XQRoomSpecialActivity> activityRef;

        private DialogHandler(XQRoomSpecialActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null && !activityRef.get().isDestroyed()) {
                activityRef.get().hideCustomDialog();
            }
        }
    }

    private DialogHandler dialogHandler;

    // Dismisses the shown card while the activity is alive.
    private static class CardDismissHandler extends Handler {
        private WeakReference<XQRoomSpecialActivity> activityRef;

        private CardDismissHandler(XQRoomSpecialActivity activity) {
            this.activityRef = new WeakReference<>(activity);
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
    private Gift bdGift;
    private ArrayList<NearBy.User> nearbyUserList;
    private ArrayList<ChatMessage> onlineList;
    private ArrayList<ChatMessage> sendGiftList;
    private boolean sendGiftShowed;
    private YDY_ChatAllOldAdapter allAdapter;
    private ArrayList<ChatMessage> angelList;
    private ArrayList<LoveDayResponse> qrList;
    private RedPacketView redPacketView;
    private ZegoLiveRoom zegoLiveRoom;

    private boolean angelShowed;

    private int TIME;
    private int TITLETAG; //在线用户，附近活跃，亲密用户，群成员
    private YDY_GiftAdapter YDYGiftAdapter;
    private YDY_GiftPackageAdapter YDYGiftPackageAdapter;
    private ArrayList<XQRoomActive> acList;
    private int acType;
    private boolean allSelected;
    private DiamondGiftView animation100;
    private BalloonView animation6;
    private ImageView animation_part;
    private ArrayList<ActionApply> applyUserList;
    private boolean applyed;
    private boolean autoToMic;//是否分享后自动上麦
    private JSONObject avatarObject;
    private ImageView avatar_rank_guest11, avatar_rank_guest12, avatar_rank_guest13;
    private ImageView avatar_rank_guest21, avatar_rank_guest22, avatar_rank_guest23;
    private ImageView avatar_rank_guest31, avatar_rank_guest32, avatar_rank_guest33;
    private ImageView avatar_rank_guest41, avatar_rank_guest42, avatar_rank_guest43;
    private ImageView avatar_rank_owner1, avatar_rank_owner2, avatar_rank_owner3;
    private TextView btn_gift_all;
    private TextView btn_gift_and_package;
    private ImageView btn_jd_left, btn_jd_right;
    private View btn_share;
    private TextView btn_title4;
    /**
     * Index 0 is the owner and 1 to 4 are the guests. Every click handler reads these indexes
     * directly, so the list must always hold five entries.
     */
    private ArrayList<ChatSpeaker> chatSpeakerList;// 坐麦list,[0]为房主
    private String christmasUrl;
    private CustomDialog customDialog;
    private CustomDialog customVipDialog;
    private View dialog_gift_back;
    private ImageView dialog_gift_iv;
    private ImageView dialog_gift_state;
    private TextView dialog_gift_title;
    private TextView dialog_gift_title_sub;
    private TextView dialog_heart;
    private TextView dialog_info_tag1, dialog_info_tag2, dialog_info_tag3, dialog_info_tag4, dialog_info_tag5, dialog_info_tag6;
    private Gift diamondGift;
    private EnterRoom enterRoom;
    private ArrayList<Familiar.User> familiarUserList;
    private boolean fromBD;
    private String goodsPrice;
    private ArrayList<Familiar.User> groupUserList; //群成员
    private TextView guest_info_declare;
    private ImageView guest_info_image;
    private TextView guest_info_title;
    private JSONObject heartObject;
    private ImageView heart_choose_avatar;
    private View heart_choose_like;
    private TextView heart_choose_name;
    private View heart_choose_unlike;
    private ScaleAnimation hideAnim;
    private SVGAImageView imageView_svga;
    private SVGAImageView imageView_svga_special;
    private ImageView image_dan;
    private ImageView image_jd_left;
    private ImageView image_jd_right;
    /**
     * 是否被禁言
     */
    private boolean isForbidSpeak;
    private ImageView iv_ac_tag1, iv_ac_tag2;
    private ImageView iv_ql_icon;
    private AlertDialog jdDialog;
    private AlertDialog jdGiftDialog;
    /**
     * Start time in milliseconds; onDestroy posts the time elapsed since it.
     */
    private long kbTime;
    private ImageView layout_christmas;
    private View layout_gift;
    private TextView layout_gift_diamond_left;
    private ImageView layout_gift_icon;
    private ImageView layout_gift_icon_sub;
    private RecyclerView layout_gift_recycler;
    private RecyclerView layout_gift_recycler_package;
    private TextView layout_gift_title;
    private TextView layout_gift_title_sub;
    private View layout_guest_info;
    private View layout_heart_type1_close;
    private View layout_online, layout_online2, layout_online_all;
    private View layout_sp;
    private ArrayList<MainPageResponse.LoverApplys> mLoverApplysList;
    private MediaPlayer mediaPlayer;
    private MediaPlayer mediaPlayer2;
    private RecyclerView online_recycler;
    private String orderId;
    private SVGAParser parser;
    private long pressTime;//按下的时间
    private AlertDialog qlBindDialog;
    private AlertDialog qlRuleDialog;
    private YDY_QLSetAdapter qlSetAdapter;
    private AlertDialog qlSetDialog;
    private String receiverId;//礼物接收者
    private RecyclerView recyclerView;
    private int redRainCount;
    private int roomStatus;
    private String sendUid;
    private ScaleAnimation showAnim;
    private boolean tiped;
    private TextView tv_guest2, tv_guest3, tv_guest4;
    private TextView tv_ql_title;
    private TextView tv_ql_title_sub;
    private TextView tv_step2, tv_step3, tv_step4, tv_step5;
    private UserPreferDialog userPreferDialog;
    private UserPresenter userPresenter;
    private int windowHeight;
    private int windowWidth;

    /**
     * Every message triggers one hitEgg(), whatever its what value.
     */
    private Handler eggHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hitEgg();
        }
    };

    // Counts down once per second on the left (what == 0) or right (what == 1) side, then shows the finished image.
    private Handler countHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both sides share the single countDown field. It is decremented before the check, so
            // a start of 3 shows 2 and then 1 on the first two ticks. The third tick hides the
            // number and shows the finished image, about 3 seconds after the first message.
            countDown--;
            if (countDown > 0) {
                switch (msg.what) {
                    case 0:
                        tv_jd_left.setText(String.format("%s", Integer.valueOf(countDown)));
                        // The handler reschedules itself with the same what, so a countdown stays
                        // on the side it started on.
                        countHandler.sendEmptyMessageDelayed(0, 1000L);
                        break;
                    case 1:
                        tv_jd_right.setText(String.format("%s", Integer.valueOf(countDown)));
                        countHandler.sendEmptyMessageDelayed(1, 1000L);
                        break;
                    // An unknown what still uses up one count but schedules no further tick.
                    default:
                        break;
                }
            } else {
                switch (msg.what) {
                    case 0:
                        tv_jd_left.setVisibility(View.GONE);
                        ImageUtil.showImg(XQRoomSpecialActivity.this, R.drawable.icon_jd_left_ss, image_jd_left, false);
                        break;
                    case 1:
                        tv_jd_right.setVisibility(View.GONE);
                        ImageUtil.showImg(XQRoomSpecialActivity.this, R.drawable.icon_jd_right_ss, image_jd_right, false);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    // Rotates to the next activity icon every 5 seconds.
    private Handler acChangeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A null or empty list ends the rotation, because nothing is rescheduled on this path.
            // A later message is needed to restart it.
            if (acList != null && acList.size() > 0) {
                // This assumes acXAnimator and acYAnimator were created before the first message
                // arrives with a non-empty list.
                acXAnimator.start();
                acYAnimator.start();
                // acType is incremented before the modulo, so the first tick shows index 1, not 0.
                // With 3 entries the ticks show indexes 1, 2, 0, 1 and so on. The modulo keeps the
                // index in range if the list shrinks between ticks.
                acType++;
                XQRoomActive active = acList.get(acType % acList.size());
                ImageUtil.showImg(XQRoomSpecialActivity.this, "https://cdn.app.example/pic/bg/" + active.getIcon(),
                        image_dan, false);
                acChangeHandler.sendEmptyMessageDelayed(0, 5000L);
            }
        }
    };

    // what == 0 shows animation_part and hides it again after 4.5 seconds (what == 2).
    private Handler partHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Both animations are cancelled first, so a new show never overlaps a running
                    // show or hide on the same view.
                    showAnim.cancel();
                    hideAnim.cancel();
                    // Dropping pending messages removes any earlier scheduled hide. A repeated
                    // show therefore restarts the full 4.5 second window instead of being cut
                    // short by the previous one.
                    partHandler.removeCallbacksAndMessages(null);
                    animation_part.startAnimation(showAnim);
                    partHandler.sendEmptyMessageDelayed(2, 4500L);
                    break;
                // Only a what of 2 hides the view. It is posted by case 0, so a hide without a
                // preceding show plays the hide animation on whatever state the view is in.
                case 2:
                    showAnim.cancel();
                    hideAnim.cancel();
                    animation_part.startAnimation(hideAnim);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Every message runs checkAngelList() once, whatever its what value.
     */
    private Handler angelHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            checkAngelList();
        }
    };

    // Ends one round of the red packet rain and starts the next.
    private Handler redHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The view is hidden and its animators cleared before the next round, so the finished
            // round's animation does not keep running underneath the new one.
            redPacketView.setVisibility(View.GONE);
            redPacketView.clearAnimator();
            // redRainCount tracks the rounds still to play. It is decremented here once per
            // finished round, before redRain() is asked for the next one.
            redRainCount--;
            redRain();
        }
    };

    /**
     * This loop only runs while the stored balance is 0. Each tick shows the dialog with a 1 in 10
     * chance (nextInt(10) == 5); otherwise it re-arms for 60 s, so the dialog waits about ten
     * ticks, or ten minutes, on average.
     */
    private Handler bdHandler = new Handler(Looper.getMainLooper()) { // 壁咚
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once the balance is non-zero, this tick neither shows the dialog nor re-arms, so the
            // loop ends for good.
            if (Preference.getInt(XQRoomSpecialActivity.this, "diamond") == 0) {
                Random random = new Random();
                int value = random.nextInt(10);
                if (value == 5) {
                    // Clearing pending ticks once the draw succeeds keeps a second queued message
                    // from reaching the dialog code.
                    if (bdHandler != null)
                        bdHandler.removeCallbacksAndMessages(null);

                    // bdShowed limits the dialog and its trace to one showing per activity
                    // instance, even if the handler is started again.
                    if (bdShowed == false) {
                        bdShowed = true;

                        if (bdDialog == null)
                            bdDialog = new BDDialog(XQRoomSpecialActivity.this, R.style.UserPreferDialogStyle);
                        long date = Preference.getLong(XQRoomSpecialActivity.this, "new_bie_time");
                        int days = FormatUtil.differentDays(new Date(System.currentTimeMillis()), new Date(date));
                        String tag;
                        if (days > 0)
                            tag = "2";
                        else
                            tag = "1";
                        userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomSpecialActivity.this, "1027000000000", "壁咚礼物",
                                null,
                                String.format("%s", Integer.valueOf(Preference.getInt(XQRoomSpecialActivity.this, "userGender"))),
                                tag
                        ));
                        bdDialog.setDataAndEvent(new BDDialog.OnClickEvent() {
                            @Override
                            public void onConfirm(int index) {
                                // One diamond is enough to send bdGift; sending closes the dialog
                                // and skips the recharge path.
                                if (Preference.getInt(XQRoomSpecialActivity.this, "diamond") >= 1) {
                                    bdDialog.dismiss();
                                    sendGift(bdGift, gid, false);
                                    return;
                                } else {
                                    ToastUtil.show(XQRoomSpecialActivity.this, "爱心不足");
                                }

                                // With too few diamonds, the recharge dialog follows the toast.
                                userPreferDialog.setDataAndEvent("charge", new UserPreferDialog.OnClickEvent() {
                                    @Override
                                    public void onConfirm(Object object) {
                                        if (object instanceof Charge) {
                                            Log.d("XQSpecial==", "onConfirm:Charge== " + object.toString());
                                            // Setting fromBD here makes postDot trace the recharge
                                            // once the payment is confirmed; postDot clears it
                                            // again.
                                            fromBD = true;

                                            Charge charge = (Charge) object;
                                            // goodsCount and goodsPrice are kept in fields because
                                            // the order is paid asynchronously and the count is
                                            // credited only in the 10062 branch.
                                            goodsCount = charge.getDiamond();
                                            goodsPrice = charge.getPrice();
                                            Map<String, Object> para = new HashMap<>();
                                            para.put("goodsId", charge.getId());
                                            para.put("goodsType", "diamond");
                                            para.put("source", 1);
                                            // Type 0 creates a regular order, 1 an Ali order; any
                                            // other type creates no order, though fromBD is still
                                            // set.
                                            switch (charge.getChargeType()) {
                                                case 0:
                                                    userPresenter.createOrder(para);
                                                    break;
                                                case 1:
                                                    userPresenter.createAliOrder(para);
                                                    break;
                                            }
                                        }
                                        return;
                                    }
                                });
                            }
                        });
                    }
                } else {
                    // Removing before re-sending keeps at most one pending tick, so repeated calls
                    // cannot stack timers.
                    if (bdHandler != null) {
                        bdHandler.removeCallbacksAndMessages(null);
                        bdHandler.sendEmptyMessageDelayed(0, 60 * 1000);
                    }
                }
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        if (FormatUtil.isNotEmpty(orderId)) {
                            userPresenter.getAliPayedResult(orderId);
                        }
                    } else {
                        // 判断resultStatus 为非9000则代表可能支付失败
                        ToastUtil.show(XQRoomSpecialActivity.this, "取消支付");
                    }
                    break;
            }
        }
    };

    /**
     * The extra keys here must match those read in parseIntent; fromNotification is not set here,
     * so it reads false.
     */
    public static void startActivity(Context context, String rid, String roomType, boolean isOwner) {
        Intent intent = new Intent(context, XQRoomSpecialActivity.class);
        intent.putExtra("rid", rid);
        intent.putExtra("roomType", roomType);
        intent.putExtra("isOwner", isOwner);
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        rid = this.getIntent().getStringExtra("rid");
        roomType = this.getIntent().getStringExtra("roomType");
        isOwner = this.getIntent().getBooleanExtra("isOwner", false);
        fromNotification = this.getIntent().getBooleanExtra("fromNotification", false);
        // The wake-up trace is skipped if the presenter has not been created yet.
        if (fromNotification && userPresenter != null) {
            userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomSpecialActivity.this, "1028100000000", "系统通知-唤醒",
                    null, null, null));
        }
        removeNotification();
    }

    @Override
    public void parseIntent() {
        rid = this.getIntent().getStringExtra("rid");
        roomType = this.getIntent().getStringExtra("roomType");
        isOwner = this.getIntent().getBooleanExtra("isOwner", false);
        fromNotification = this.getIntent().getBooleanExtra("fromNotification", false);
    }

    /**
     * This runs at most once per recharge started from the 壁咚 dialog, because it clears fromBD
     * before tracing.
     */
    private void postDot() {
        if (fromBD) {
            fromBD = false;
            // A tag of "2" marks a positive day count from differentDays against the stored
            // new_bie_time, and "1" marks zero or negative.
            long date = Preference.getLong(XQRoomSpecialActivity.this, "new_bie_time");
            int days = FormatUtil.differentDays(new Date(System.currentTimeMillis()), new Date(date));
            String tag;
            if (days > 0)
                tag = "2";
            else
                tag = "1";
            userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomSpecialActivity.this, "1027100000000", "壁咚礼物-充值", null,
                    String.format("%s", Integer.valueOf(Preference.getInt(XQRoomSpecialActivity.this, "userGender"))),
                    tag
            ));
        }
    }

    @Override
    public void success(int code, Object response) {
        switch (code) {
            case 10020://点击他人头像
                parseUserInfo(response);
                break;
            case 10051://常联系
                if (response instanceof Familiar) {
                    // The list is cleared and the adapter told before refilling, so the adapter
                    // never shows the old contacts next to the new ones.
                    familiarUserList.clear();

                    if (part3Adapter != null)
                        part3Adapter.notifyDataSetChanged();

                    Log.d("XQSpecial==", "success:Mail " + response.toString());
                    Familiar familiar = (Familiar) response;
                    if (familiar.getUserList() != null && familiar.getUserList().size() > 0) {
                        familiarUserList.addAll(familiar.getUserList());
                    }
                    // The invite-all control shows only when the server returned at least one
                    // user.
                    if (familiarUserList.size() > 0)
                        layout_all_invite.setVisibility(View.VISIBLE);
                    else
                        layout_all_invite.setVisibility(View.GONE);

                    part3Adapter.setData(familiarUserList);
                    online_recycler.setAdapter(part3Adapter);

                    online_recycler.setVisibility(View.VISIBLE);
                }
                break;
            case 10052://常去群
                if (response instanceof Familiar) {
                    groupUserList.clear();

                    if (part4Adapter != null)
                        part4Adapter.notifyDataSetChanged();

                    Log.d("XQSpecial==", "success:Mail " + response.toString());
                    Familiar group = (Familiar) response;
                    // The visibility check below runs again whatever happens here, so the final
                    // state follows the list size.
                    if (group.getUserList() != null && group.getUserList().size() > 0) {
                        groupUserList.addAll(group.getUserList());
                        layout_all_invite.setVisibility(View.VISIBLE);
                    }
                    if (groupUserList.size() > 0)
                        layout_all_invite.setVisibility(View.VISIBLE);
                    else
                        layout_all_invite.setVisibility(View.GONE);

                    part4Adapter.setData(groupUserList);
                    // Both lists share online_recycler; the last response to arrive decides which
                    // adapter it shows.
                    online_recycler.setAdapter(part4Adapter);

                    online_recycler.setVisibility(View.VISIBLE);
                }
                break;
            case 10005:
                parseDialogUserInfo(response);
                break;
            case 10012:
                parseDialogUserInfoPrefer(response);
                break;
            case 10004:
                parseGiftUserInfo(response);
                break;
            case 10016:
                ToastUtil.show(this, "好友添加成功");
                break;
            case 10061:
                if (response instanceof OrderCreateResponse) {
                    OrderCreateResponse data = (OrderCreateResponse) response;
                    pay(data);
                }
                break;
            case 10063:
                if (response instanceof OrderCreateAliResponse) {
                    OrderCreateAliResponse data = (OrderCreateAliResponse) response;
                    aliPay(data);
                }
            // With no break, case 10063 continues into 10062; the OrderPayedResponse check there
            // keeps an Ali order response from crediting diamonds.
            case 10062:
                if (response instanceof OrderPayedResponse) {
                    // The credit is local and uses goodsCount from the last chosen charge, so a
                    // balance of 0 after buying a 60-diamond pack becomes 60 before any server
                    // refresh.
                    Preference.saveInt(XQRoomSpecialActivity.this, "diamond", Preference.getInt(XQRoomSpecialActivity.this, "diamond") + goodsCount);
                    // Only a recharge started from the 壁咚 dialog leaves fromBD set, so only those
                    // payments add the recharge trace.
                    postDot();
                    updateDiamond();
                    ToastUtil.show(this, "充值成功");
                }
                break;
        }
    }

    private void parseUserInfo(Object o) {
        if (o instanceof MainPageResponse) {
            MainPageResponse response = (MainPageResponse) o;
            if (response.getAvatar() != null && response.getAvatar().size() > 0) {
                String avatar = (String) response.getAvatar().get(0);
                // A "http" prefix also matches "https"; any other value is taken as a path under
                // the avatar CDN, for example "a.jpg" becomes ".../avatar/v1/a.jpg".
                if (avatar.startsWith("http")) {
                    ImageUtil.showImg(XQRoomSpecialActivity.this, avatar, guest_info_image, true);
                } else {
                    ImageUtil.showImg(XQRoomSpecialActivity.this,
                            "https://avatar-cdn.example/user/avatar/v1/" + avatar, guest_info_image, true);
                }
            } else {
                // Gender 2 gets the girl placeholder; every other value, including an unset one,
                // gets the boy placeholder.
                if (response.getGender() == 2)
                    ImageUtil.showImg(XQRoomSpecialActivity.this, R.drawable.default_girl, guest_info_image, false);
                else
                    ImageUtil.showImg(XQRoomSpecialActivity.this, R.drawable.default_boy, guest_info_image, false);
            }

            guest_info_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserDetailPageActivity.startActivity(XQRoomSpecialActivity.this, response.getUid());
                }
            });

            guest_info_title.setText(response.getNickName());
            guest_info_declare.setText(FormatUtil.isNotEmpty(response.getDeclaration()) ? response.getDeclaration() : "暂无");


            if (FormatUtil.isNotEmpty(response.getAge())) {
                dialog_info_tag1.setVisibility(View.VISIBLE);
                dialog_info_tag1.setText(response.getAge());
            } else
                dialog_info_tag1.setVisibility(View.GONE);

            if (FormatUtil.isNotEmpty(response.getHeight())) {
                dialog_info_tag2.setVisibility(View.VISIBLE);
                dialog_info_tag2.setText(response.getHeight());
            } else
                dialog_info_tag2.setVisibility(View.GONE);

            if (FormatUtil.isNotEmpty(response.getLocation())) {
                dialog_info_tag3.setVisibility(View.VISIBLE);
                dialog_info_tag3.setText(response.getLocation());
            } else
                dialog_info_tag3.setVisibility(View.GONE);

            if (FormatUtil.isNotEmpty(response.getMarital())) {
                dialog_info_tag4.setVisibility(View.VISIBLE);
                dialog_info_tag4.setText(response.getMarital());
            } else
                dialog_info_tag4.setVisibility(View.GONE);

            if (FormatUtil.isNotEmpty(response.getEducation())) {
                dialog_info_tag5.setVisibility(View.VISIBLE);
                dialog_info_tag5.setText(response.getEducation());
            } else
                dialog_info_tag5.setVisibility(View.GONE);

            if (FormatUtil.isNotEmpty(response.getIncome())) {
                dialog_info_tag6.setVisibility(View.VISIBLE);
                dialog_info_tag6.setText(response.getIncome());
            } else
                dialog_info_tag6.setVisibility(View.GONE);


            // Only non-empty partner conditions become tags, so a user with none gets an empty
            // wrapLayout.
            ArrayList<String> infoArr = new ArrayList<>();

            if (FormatUtil.isNotEmpty(response.getCdLocation())) {
                infoArr.add(String.format("所在地：%s", response.getCdLocation()));
            }
            if (FormatUtil.isNotEmpty(response.getCdAge())) {
                infoArr.add(String.format("年龄：%s", response.getCdAge()));
            }
            if (FormatUtil.isNotEmpty(response.getCdHeight())) {
                infoArr.add(String.format("身高：%s", response.getCdHeight()));
            }
            if (FormatUtil.isNotEmpty(response.getCdEducation())) {
                infoArr.add(String.format("最低学历：%s", response.getCdEducation()));
            }
            if (FormatUtil.isNotEmpty(response.getCdIncome())) {
                infoArr.add(String.format("最低收入：%s", response.getCdIncome()));
            }

            // Clearing first keeps tags from an earlier profile, or from opening the same one
            // twice, from piling up.
            wrapLayout.removeAllViews();
            for (String str : infoArr) {
                // Inflating with a null parent drops the layout params set on the tag layout's
                // root.
                View tagView = LayoutInflater.from(this).inflate(R.layout.item_guest_info_tag, null);
                TextView tagText = (TextView) tagView.findViewById(R.id.guest_item);
                tagText.setText(str);
                wrapLayout.addView(tagView);
            }

            backView.setVisibility(View.VISIBLE);
            layout_guest_info.setVisibility(View.VISIBLE);
        }
    }

    private void parseGiftUserInfo(Object o) {
        if (o instanceof MainPageResponse) {
            MainPageResponse response = (MainPageResponse) o;
            // With no avatar the icon is left unchanged, so it may still show the previous
            // receiver's picture.
            if (response.getAvatar() != null && response.getAvatar().size() > 0) {
                String avatar = (String) response.getAvatar().get(0);
                if (avatar.startsWith("http")) {
                    ImageUtil.showImg(XQRoomSpecialActivity.this, avatar, layout_gift_icon, true);
                } else {
                    ImageUtil.showImg(XQRoomSpecialActivity.this,
                            "https://avatar-cdn.example/user/avatar/v1/" + avatar, layout_gift_icon, true);
                }
            }
            layout_gift_title.setText(response.getNickName());
            layout_gift_title_sub.setText(String.format("ID:%s", response.getUid()));
            if (response.getGender() == 2)
                ImageUtil.showImg(XQRoomSpecialActivity.this, R.drawable.girl, layout_gift_icon_sub, false);
            else
                ImageUtil.showImg(XQRoomSpecialActivity.this, R.drawable.boy, layout_gift_icon_sub, false);

            // receiverId decides who gets the next gift sent from this panel.
            receiverId = response.getUid();

            backView.setVisibility(View.VISIBLE);
            layout_gift.setVisibility(View.VISIBLE);
        }
    }

    private void parseDialogUserInfo(Object o) {
        if (o instanceof MainPageResponse) {
            MainPageResponse user = (MainPageResponse) o;
            user.setOwner(isOwner);

            // The scan starts at index 1, so slot 0 of chatSpeakerList is never matched. Empty
            // slots, or slots without a uid, are skipped.
            for (int i = 1; i < chatSpeakerList.size(); i++) {
                ChatSpeaker chatUser = chatSpeakerList.get(i);
                if (chatUser != null && FormatUtil.isNotEmpty(chatUser.getUid())) {
                    if (chatUser.getUid().equals(user.getUid())) {
                        user.setOnSpeaker(true);
                        break;
                    }
                }
            }
            user.setRoomType(roomType);
            customVipDialog.setDataAndEvent(user, new CustomDialog.OnClickEvent() {
                @Override
                public void onConfirm(Object o) {
                    if (o instanceof CustomEvent) {
                        CustomEvent event = (CustomEvent) o;
                        switch (event.getType()) {
                            case 17000:
                                // Inserts "@name " and moves the cursor to the end of the text so
                                // typing continues after the mention.
                                input_message.setText(String.format("@%s ", event.getContent()));
                                input_message.setSelection(input_message.getText().toString().length());
                                break;
                            case 17001:
                                // receiverId must be set before the gift picker opens, because it
                                // is the recipient for whatever gift is chosen next.
                                receiverId = event.getContent();
                                showGiftChoose(4);
                                break;
                            case 17002:
                                boolean isInfoMation = false;
                                // Same scan as above, again skipping slot 0. The result tells the
                                // detail page whether the user currently holds a seat.
                                for (int i = 1; i < chatSpeakerList.size(); i++) {
                                    if (FormatUtil.isNotEmpty(chatSpeakerList.get(i).getUid())) {
                                        if (chatSpeakerList.get(i).getUid().equals(event.getContent())) {
                                            isInfoMation = true;
                                            break;
                                        }
                                    }
                                }
                                UserDetailPageActivity.startActivity(XQRoomSpecialActivity.this, event.getContent(), isInfoMation);
                                break;
                            case 17004:
                                UserFansActivity.startActivity(XQRoomSpecialActivity.this, event.getContent());
                                break;
                            case 50002:
                                ArrayList<MainPageResponse.LoverApplys> list = event.getLoverApplys();
                                // A non-empty list replaces the adapter contents and opens the set
                                // dialog. A null or empty list opens the rule dialog instead.
                                if (list != null && list.size() > 0) {
                                    mLoverApplysList.clear();
                                    mLoverApplysList.addAll(list);
                                    qlSetAdapter.setData(mLoverApplysList);
                                    if (qlSetDialog != null && mLoverApplysList.size() > 0)
                                        qlSetDialog.show();
                                } else {
                                    if (qlRuleDialog != null)
                                        qlRuleDialog.show();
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

    @Override
    public void failed(String error) {
        ToastUtil.show(this, error);
    }

    /**
     * Ids 100 and 99 are split out into diamondGift and bdGift and never appear in any list. Every
     * other gift goes into allGiftList, and only those with show == 1 also go into giftList. The
     * app-wide cache is used when present. Otherwise the raw resource is parsed.
     */
    private void parseGift() {
        try {
            if (XQApplication.giftList == null) {
                InputStream is = getResources().openRawResource(R.raw.gift);
                byte[] buffer;
                try {
                    buffer = new byte[is.available()];
                    is.read(buffer);
                } finally {
                    is.close();
                }
                String data = new String(buffer);
                JSONArray jsonArray = new JSONArray(data);
                Gson gson = new Gson();
                giftList = new ArrayList<>();
                allGiftList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    Gift gift = gson.fromJson(jsonArray.get(i).toString(), Gift.class);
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

            giftList = DataUtil.parseGiftData(this, giftList);
            YDYGiftAdapter = new YDY_GiftAdapter(this, giftList, new OnItemClickHandler() {
                @Override
                public void onItemClick(int i) {
                    onGiftChoose(i);
                }
            });

            layout_gift_recycler.setAdapter(YDYGiftAdapter);

            giftPackageList = new ArrayList<>();

            // key_bags is a JSON object keyed by the gift id as a string. For example, {"12":3}
            // gives a package entry for gift 12 with 3 stored in its diamond field. A missing key
            // yields 0 and is skipped. Entries follow allGiftList order, so ids 99 and 100 never
            // show up here.
            if (FormatUtil.isNotEmpty(Preference.getString(this, "key_bags"))) {
                JSONObject giftIDJSON = new JSONObject(Preference.getString(this, "key_bags"));
                Log.d("XQSpecial==", "parseGift: " + giftIDJSON.toString());
                for (int i = 0; i < allGiftList.size(); i++) {
                    int id = giftIDJSON.optInt(String.format("%s", allGiftList.get(i).getId()));
                    Log.d("XQSpecial==", "parseGiftId: " + id + "  and  " + allGiftList.get(i).getId());
                    if (id != 0) {
                        // This is a new Gift that copies only the id, name and image, so the
                        // shared gift objects are not modified.
                        Gift gift = new Gift();
                        gift.setId(allGiftList.get(i).getId());
                        gift.setDiamond(id);
                        gift.setName(allGiftList.get(i).getName());
                        gift.setImg(allGiftList.get(i).getImg());
                        giftPackageList.add(gift);
                    }
                }
            }

            YDYGiftPackageAdapter = new YDY_GiftPackageAdapter(this, giftPackageList, new OnItemClickHandler() {
                @Override
                public void onItemClick(int i) {
                    onGiftPackageChoose(i);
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

    private void resetChatSpeakerList() {
        // Builds a new list of five empty speakers. Code that reads a slot by index relies on this
        // size.
        chatSpeakerList = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            ChatSpeaker chatUser = new ChatSpeaker();
            chatSpeakerList.add(chatUser);
        }
    }

    private void groupJoin() {
        try {
            JSONObject sendJSON = new JSONObject();
            sendJSON.put("gid", gid);
            XQApplication.getClient(this).request("hall.hallHandler.groupJoin", sendJSON.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    // Success requires both error == 0 and code 200. This reply posts events
                    // whether or not the activity is still alive.
                    if (baseResponse.getError() == 0 && baseResponse.getCode() == 200) {
                        EventBus.getDefault().post(new CustomEvent(20054));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d("XQSpecial==", "groupJoin: error");
        }
    }

    /**
     * Cancels every notification this app has posted, not only those tied to this room.
     */
    private void removeNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancelAll();
        }
    }

    private void resetJdView() {
        // The event window is checked again each time the dialog would open, because the event may
        // have ended since the room loaded.
        if (!checkEggActive()) {
            ToastUtil.show(this, "活动已结束");
            return;
        }
        btn_jd_left.setBackgroundResource(R.drawable.bg_jd_btn_left);
        btn_jd_right.setBackgroundResource(R.drawable.bg_jd_btn_right);

        image_jd_left.setImageResource(R.drawable.icon_jd_left_qq);
        image_jd_right.setImageResource(R.drawable.icon_jd_right_qq);
        jdDialog.show();
        // The size is set after show(), so the full-screen layout is applied to the window that
        // show() has set up.
        if (jdDialog.getWindow() != null) {
            jdDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        }
    }

    private void hitEgg() {
        try {
            JSONObject hitEggJSON = new JSONObject();
            hitEggJSON.put("amount", EggAmount);
            XQApplication.getClient(this).request("hall.hallHandler.hitEgg", hitEggJSON.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQSpecial==", "onData:applySpecialRoom== " + message.getBodyJson());
                    BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    // Only the error field decides success here; code is not checked. On success
                    // the raw message is posted with 40003. Failures use 15005 rather than 15002.
                    if (baseResponse.getError() == 0) {
                        EventBus.getDefault().post(new CustomEvent(40003, message));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15005, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds acList on every call. The time window is exclusive at both ends, for example
     * startTime 1000, endTime 2000 and now 1000 gives false. If the stored text does not parse,
     * acList stays empty. If an entry fails midway, only the entries before it are kept.
     */
    private void checkActive() {
        String activeStr = Preference.getString(this, "key_active_content");
        acList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(activeStr);
            Gson gson = new Gson();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    XQRoomActive active = gson.fromJson(jsonObject.toString(), XQRoomActive.class);
                    switch (active.getType()) {
                        // With several eggNewYear entries, the last one decides danUrl: an active
                        // entry sets it and an inactive one clears it.
                        case "eggNewYear":
                            if (active.getEndTime() > System.currentTimeMillis()
                                    && System.currentTimeMillis() > active.getStartTime()) {
                                danUrl = active.getUrl();
                                acList.add(active);
                            } else {
                                danUrl = null;
                            }
                            break;
                        default:
                            if (active.getEndTime() > System.currentTimeMillis()
                                    && System.currentTimeMillis() > active.getStartTime()) {
                                // Other event types are listed only when jumpType is 1 and jumpUrl
                                // is non-empty.
                                if (active.getJumpType() == 1 && FormatUtil.isNotEmpty(active.getJumpUrl())) {
                                    acList.add(active);
                                }
                            }
                            break;
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Unlike checkActive, the first eggNewYear entry alone decides the result. Missing times read
     * as 0, so an entry without endTime is never active. Unparseable data gives false.
     */
    private boolean checkEggActive() {
        String activeStr = Preference.getString(this, "key_active_content");
        try {
            JSONArray jsonArray = new JSONArray(activeStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    String acType = jsonObject.optString("type");
                    if ("eggNewYear".equals(acType)) {
                        return jsonObject.optLong("endTime") > System.currentTimeMillis()
                                && System.currentTimeMillis() > jsonObject.optLong("startTime");
                    }
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    private boolean checkChristmasActive() {
        String activeStr = Preference.getString(this, "key_active_content");
        try {
            JSONArray jsonArray = new JSONArray(activeStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    String acType = jsonObject.optString("type");
                    // The stored type must equal "chrismas" exactly as spelled here, or this
                    // always returns false.
                    if ("chrismas".equals(acType)) {
                        return jsonObject.optLong("endTime") > System.currentTimeMillis()
                                && System.currentTimeMillis() > jsonObject.optLong("startTime");
                    }
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    @Override
    public void initView() {
        shopEnterView = findViewById(R.id.shopEnterView);
        blessEnterView = findViewById(R.id.blessEnterView);
        womenKingEnterView = findViewById(R.id.womenKingEnterView);

        //商店入场
        layout_sp = findViewById(R.id.layout_sp);
        iv_sp = findViewById(R.id.iv_sp);
        findViewById(R.id.iv_sp_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_sp.setVisibility(View.GONE);
            }
        });

        DisplayMetrics dm = getResources().getDisplayMetrics();
        windowHeight = dm.heightPixels;
        windowWidth = dm.widthPixels;

        redPacketView = findViewById(R.id.redPacketView);
        parentView = findViewById(R.id.parentView);
        iv_ac_tag1 = findViewById(R.id.iv_ac_tag1);
        iv_ac_tag2 = findViewById(R.id.iv_ac_tag2);
        layout_christmas = findViewById(R.id.layout_christmas);
        // The Christmas click handler is only attached when the layout contains this view.
        if (layout_christmas != null) {
            layout_christmas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FormatUtil.isNotEmpty(christmasUrl)) {
                        WebActivity.startActivity(XQRoomSpecialActivity.this, christmasUrl);
                    }
                }
            });
        }
        ImageUtil.showImg(this, R.drawable.ic_room12_tag1, iv_ac_tag1, false);
        ImageUtil.showImg(this, R.drawable.ic_room12_tag2, iv_ac_tag2, false);
        ImageUtil.showImg(this, R.drawable.ic_ac_christmas, layout_christmas, false);
        // The background is chosen once at init, based on checkChristmasActive.
        if (checkChristmasActive()) {
            parentView.setBackgroundResource(R.drawable.bg_room_active12);
        } else {
            parentView.setBackgroundResource(R.drawable.bg_xq_room_angel);
        }


        angel1View = findViewById(R.id.angel1View);
        angel2View = findViewById(R.id.angel2View);
        angel3View = findViewById(R.id.angel3View);

        ImageUtil.showImg(this, R.drawable.back_angel, (ImageView) findViewById(R.id.iv_back), false);

        removeNotification();
        regToWx();
        EventBus.getDefault().register(this);
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);
        recommendHandler = new RecommendHandler(this);
        giftHandler = new GiftHandler(this);
        dialogHandler = new DialogHandler(this);
        userPreferDialog = new UserPreferDialog(this);
        customDialog = new CustomDialog(this, R.style.UserPreferDialogStyle);
        customVipDialog = new CustomDialog(this, R.style.UserPreferDialogStyle);

        //聊天
        anchor_diamond_input = findViewById(R.id.anchor_diamond_input);
        anchor_diamond_input2 = findViewById(R.id.anchor_diamond_input2);

        // The destroy dialog is inflated once. tv_tag2 is kept so its text can be set before the
        // dialog is shown.
        View destroyView = LayoutInflater.from(this).inflate(R.layout.dialog_room_destroy, null);
        tv_tag2 = destroyView.findViewById(R.id.tv_tag2);
        destroyView.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (destroyDialog != null) {
                    destroyDialog.dismiss();
                }
            }
        });
        destroyDialog = new AlertDialog.Builder(this, R.style.UserPreferDialogStyle).setView(destroyView).create();

        View qlBindView = LayoutInflater.from(this).inflate(R.layout.dialog_ql_bind, null);
        iv_ql_icon = qlBindView.findViewById(R.id.iv_ql_icon);
        tv_ql_title = qlBindView.findViewById(R.id.tv_ql_title);
        tv_ql_title_sub = qlBindView.findViewById(R.id.tv_ql_title_sub);
        qlBindView.findViewById(R.id.tv_bind_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a guest who is currently on a seat may bind. The owner seat 0 is skipped by
                // starting at 1.
                boolean isOnMic = false;
                String localUid = Preference.getString(XQRoomSpecialActivity.this, "userId");
                for (int i = 1; i < chatSpeakerList.size(); i++) {
                    ChatSpeaker chatSpeaker = chatSpeakerList.get(i);
                    if (FormatUtil.isNotEmpty(chatSpeaker.getUid())) {
                        if (localUid.equals(chatSpeaker.getUid())) {
                            isOnMic = true;
                            // Binding and dismissal happen inside the loop for the matching seat.
                            // If no seat matches, only the toast below runs.
                            loverBind();
                            if (qlBindDialog != null) {
                                qlBindDialog.dismiss();
                            }
                        }
                    }
                }
                if (!isOnMic) {
                    ToastUtil.show(XQRoomSpecialActivity.this, "在麦上才可以绑定");
                }
            }
        });
        qlBindDialog = new AlertDialog.Builder(this, R.style.UserPreferDialogStyle).setView(qlBindView).create();
        // Outside taps and the back key cannot close this dialog. In the code shown, it closes
        // only after a successful confirm.
        qlBindDialog.setCanceledOnTouchOutside(false);
        qlBindDialog.setCancelable(false);

        View qlSetView = LayoutInflater.from(this).inflate(R.layout.dialog_ql_set, null);
        ImageView qlRuleTipView = qlSetView.findViewById(R.id.iv_ql_bind_rule_tip);
        ImageUtil.showImg(this, R.drawable.icon_ql_rule_tip, qlRuleTipView, false);
        qlRuleTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qlRuleDialog != null) {
                    qlRuleDialog.show();
                }
            }
        });

        View qlSetCancel = qlSetView.findViewById(R.id.tv_ql_set_cancel);
        View qlSetConfirm = qlSetView.findViewById(R.id.tv_ql_set_confirm);
        qlSetCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qlSetDialog != null) {
                    qlSetDialog.dismiss();
                }
            }
        });
        qlSetConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainPageResponse.LoverApplys selectedItem = null;
                // The first selected item wins. The adapter click handler keeps at most one item
                // selected.
                for (int i = 0; i < mLoverApplysList.size(); i++) {
                    MainPageResponse.LoverApplys item = mLoverApplysList.get(i);
                    if (item.isSelected()) {
                        selectedItem = item;
                        break;
                    }
                }
                // If nothing was tapped, confirm shows a toast and leaves the dialog open.
                if (selectedItem != null) {
                    loverMatch(selectedItem.getSendUid(), selectedItem.getReceiveUid());
                    if (qlSetDialog != null) {
                        qlSetDialog.dismiss();
                    }
                } else {
                    ToastUtil.show(XQRoomSpecialActivity.this, "请选择一名用户");
                }
            }
        });
        RecyclerView qlRecyclerView = qlSetView.findViewById(R.id.qlRecyclerView);
        qlRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        mLoverApplysList = new ArrayList<>();
        qlSetAdapter = new YDY_QLSetAdapter(this, mLoverApplysList, new OnItemClickHandler() {
            @Override
            public void onItemClick(int position) {
                // Single selection: the tapped position becomes selected and every other item is
                // cleared, so confirm finds exactly one.
                for (int i = 0; i < mLoverApplysList.size(); i++) {
                    MainPageResponse.LoverApplys item = mLoverApplysList.get(i);
                    if (i != position) {
                        item.setSelected(false);
                    } else {
                        item.setSelected(true);
                    }
                    mLoverApplysList.set(i, item);
                }
                qlSetAdapter.setData(mLoverApplysList);
            }
        });
        qlRecyclerView.setAdapter(qlSetAdapter);
        qlSetDialog = new AlertDialog.Builder(this, R.style.UserPreferDialogStyle).setView(qlSetView).create();

        View qlRuleView = LayoutInflater.from(this).inflate(R.layout.dialog_ql_bind_rule, null);
        qlRuleView.findViewById(R.id.dialog_rule_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qlRuleDialog != null) {
                    qlRuleDialog.dismiss();
                }
            }
        });
        qlRuleDialog = new AlertDialog.Builder(this, R.style.UserPreferDialogStyle).setView(qlRuleView).create();

        View jdView = LayoutInflater.from(this).inflate(R.layout.dialog_jd, null);
        ImageView tag1View = jdView.findViewById(R.id.tag1);
        ImageView tag4View = jdView.findViewById(R.id.tag4);
        ImageUtil.showImg(this, R.drawable.bg_jd_top_new, tag1View, false);
        ImageUtil.showImg(this, R.drawable.bg_jd_bottom_new, tag4View, false);
        View jdCloseView = jdView.findViewById(R.id.dialog_close);
        View jdChargeView = jdView.findViewById(R.id.dialog_charge);

        jdView.findViewById(R.id.tv_active).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FormatUtil.isNotEmpty(danUrl)) {
                    WebActivity.startActivity(XQRoomSpecialActivity.this, danUrl);
                }
            }
        });
        dialog_heart = jdView.findViewById(R.id.dialog_heart);
        btn_jd_left = jdView.findViewById(R.id.btn_jd_left);
        btn_jd_right = jdView.findViewById(R.id.btn_jd_right);
        tv_jd_left = jdView.findViewById(R.id.tv_jd_left);
        tv_jd_right = jdView.findViewById(R.id.tv_jd_right);
        image_jd_left = jdView.findViewById(R.id.image_jd_left);
        image_jd_right = jdView.findViewById(R.id.image_jd_right);
        btn_jd_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isActive) {
                    //砸20电量
                    if (Preference.getInt(XQRoomSpecialActivity.this, "diamond") < 20) {
                        if (userPreferDialog != null) {
                            userPreferDialog.setDataAndEvent("charge", new UserPreferDialog.OnClickEvent() {
                                @Override
                                public void onConfirm(Object result) {
                                    // Results that are not a Charge are ignored.
                                    if (result instanceof Charge) {
                                        Log.d("XQSpecial==", "onConfirm:Charge== " + result.toString());
                                        fromBD = false;
                                        Charge item = (Charge) result;
                                        // goodsCount and goodsPrice are kept on activity fields,
                                        // so they are still available after this callback returns.
                                        goodsCount = item.getDiamond();
                                        goodsPrice = item.getPrice();
                                        Map<String, Object> params = new HashMap<>();
                                        params.put("goodsId", item.getId());
                                        params.put("goodsType", "diamond");
                                        // The charge paths for the egg dialog send "source" 1 with
                                        // the order.
                                        params.put("source", 1);
                                        // chargeType 0 goes to createOrder and 1 goes to
                                        // createAliOrder. Any other value creates no order.
                                        switch (item.getChargeType()) {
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
                    } else {
                        // isActive is set before anything is scheduled, so further taps on either
                        // egg button are ignored while the countdown runs.
                        isActive = true;
                        EggAmount = 20;
                        // The countdown starts at 3. Its first tick is posted at 1 s and the egg
                        // message at 3 s, so the egg resolves as the count reaches zero.
                        countDown = 3;
                        tv_jd_left.setVisibility(View.VISIBLE);
                        tv_jd_left.setText(String.format("%s", countDown));
                        if (eggHandler != null) {
                            // Each send is skipped if its handler is null, so the countdown and
                            // the egg result do not depend on each other being present.
                            eggHandler.sendEmptyMessageDelayed(0, 3 * 1000);
                        }
                        if (countHandler != null) {
                            // The left button posts what 0 to countHandler. The right button posts
                            // what 1.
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
                    //砸100电量
                    if (Preference.getInt(XQRoomSpecialActivity.this, "diamond") < 20) {
                        if (userPreferDialog != null) {
                            userPreferDialog.setDataAndEvent("charge", new UserPreferDialog.OnClickEvent() {
                                @Override
                                public void onConfirm(Object result) {
                                    if (result instanceof Charge) {
                                        Log.d("XQSpecial==", "onConfirm:Charge== " + result.toString());
                                        fromBD = false;
                                        Charge item = (Charge) result;
                                        goodsCount = item.getDiamond();
                                        goodsPrice = item.getPrice();
                                        Map<String, Object> params = new HashMap<>();
                                        params.put("goodsId", item.getId());
                                        params.put("goodsType", "diamond");
                                        params.put("source", 1);
                                        switch (item.getChargeType()) {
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
                    } else {
                        isActive = true;
                        // EggAmount records which button started the round. It is 100 here and 20
                        // for the left button.
                        EggAmount = 100;
                        countDown = 3;
                        tv_jd_right.setVisibility(View.VISIBLE);
                        tv_jd_right.setText(String.format("%s", countDown));
                        if (eggHandler != null) {
                            eggHandler.sendEmptyMessageDelayed(0, 3 * 1000);
                        }
                        if (countHandler != null) {
                            countHandler.sendEmptyMessageDelayed(1, 1000);
                        }
                    }
                }
            }
        });

        jdChargeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userPreferDialog != null) {
                    userPreferDialog.setDataAndEvent("charge", new UserPreferDialog.OnClickEvent() {
                        @Override
                        public void onConfirm(Object result) {
                            if (result instanceof Charge) {
                                Log.d("XQSpecial==", "onConfirm:Charge== " + result.toString());
                                fromBD = false;
                                Charge item = (Charge) result;
                                goodsCount = item.getDiamond();
                                goodsPrice = item.getPrice();
                                Map<String, Object> params = new HashMap<>();
                                params.put("goodsId", item.getId());
                                params.put("goodsType", "diamond");
                                params.put("source", 1);
                                switch (item.getChargeType()) {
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
            }
        });

        jdCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jdDialog != null) {
                    jdDialog.dismiss();
                }
            }
        });
        jdDialog = new AlertDialog.Builder(this, R.style.UserPreferDialogStyle).setView(jdView).create();
        // A window feature request must come before the dialog's content is installed. Keep this
        // before the first show().
        jdDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        jdDialog.setCanceledOnTouchOutside(false);

        View jdGiftView = LayoutInflater.from(this).inflate(R.layout.dialog_jd_gift, null);
        View giftCloseView = jdGiftView.findViewById(R.id.dialog_gift_close);
        View giftContinueView = jdGiftView.findViewById(R.id.dialog_gift_continue);
        dialog_gift_title = jdGiftView.findViewById(R.id.dialog_gift_title);
        dialog_gift_title_sub = jdGiftView.findViewById(R.id.dialog_gift_title_sub);
        dialog_gift_iv = jdGiftView.findViewById(R.id.dialog_gift_iv);
        dialog_gift_back = jdGiftView.findViewById(R.id.dialog_gift_back);
        dialog_gift_state = jdGiftView.findViewById(R.id.dialog_gift_state);

        giftCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jdGiftDialog != null) {
                    jdGiftDialog.dismiss();
                }
            }
        });
        giftContinueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jdGiftDialog != null) {
                    jdGiftDialog.dismiss();
                }
                // The egg view is reset before jdDialog is shown again, so the dialog reopens in
                // its initial state.
                resetJdView();
                if (jdDialog != null) {
                    jdDialog.show();
                }
            }
        });
        jdGiftDialog = new AlertDialog.Builder(this, R.style.UserPreferDialogStyle).setView(jdGiftView).create();
        jdGiftDialog.setCanceledOnTouchOutside(false);

        // The balance label is filled once here from the stored "diamond" value.
        dialog_heart.setText(String.format("%s", Preference.getInt(this, "diamond")));

        image_dan = findViewById(R.id.image_dan);
        image_dan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (acList != null && acList.size() > 0) {
                    // The modulo keeps the index inside acList for any non-negative acType. For
                    // example, acType 7 with 3 entries picks index 1.
                    XQRoomActive xqRoomActive = acList.get(acType % acList.size());
                    switch (xqRoomActive.getType()) {
                        // The "eggNewYear" entry resets the egg view. Every other type only
                        // navigates, and only when jumpType is 1 and a URL is present.
                        case "eggNewYear":
                            resetJdView();
                            break;
                        default:
                            if (xqRoomActive.getJumpType() == 1 && FormatUtil.isNotEmpty(xqRoomActive.getJumpUrl())) {
                                WebActivity.startActivity(XQRoomSpecialActivity.this, xqRoomActive.getJumpUrl());
                            }
                            break;
                    }
                }
            }
        });
        // The scale animators run 0 to 1 over 500 ms. They are only configured here, not started.
        acXAnimator = ObjectAnimator.ofFloat(image_dan, "scaleX", 0, 1f);
        acYAnimator = ObjectAnimator.ofFloat(image_dan, "scaleY", 0, 1f);
        acXAnimator.setDuration(500);
        acYAnimator.setDuration(500);
        // acList is read right after checkActive(). If it is still null or empty, the icon stays
        // hidden and nothing cycles.
        checkActive();
        if (acList != null && acList.size() > 0) {
            image_dan.setVisibility(View.VISIBLE);
            acType = 0;
            // acType was just reset to 0, so the first entry's icon is shown first.
            ImageUtil.showImg(this, "https://a-cdn.media.example/pic/bg/" + acList.get(acType).getIcon(), image_dan, false);
            // Cycling is only scheduled when there is more than one entry. The first change is
            // posted 5000 ms after init.
            if (acList.size() > 1) {
                acChangeHandler.sendEmptyMessageDelayed(0, 5000);
            }
        } else {
            image_dan.setVisibility(View.GONE);
        }


        //群聊
        btn_group_info = findViewById(R.id.btn_group_info);
        btn_group_join = findViewById(R.id.btn_group_join);
        // Both group buttons start invisible and disabled. Their handlers read gid and enterRoom,
        // so these must be set before the buttons are enabled.
        btn_group_info.setVisibility(View.INVISIBLE);
        btn_group_join.setVisibility(View.INVISIBLE);
        btn_group_info.setEnabled(false);
        btn_group_join.setEnabled(false);

        btn_group_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When gid equals the local user id, the group page opens with type 1 instead of
                // groupType.
                if (gid.equals(Preference.getString(XQRoomSpecialActivity.this, "userId"))) {
                    GroupInfoActivity.startActivity(XQRoomSpecialActivity.this, gid, 1);
                } else {
                    GroupInfoActivity.startActivity(XQRoomSpecialActivity.this, gid, groupType);
                }
            }
        });

        btn_group_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (enterRoom != null && enterRoom.getOwnerInfo() != null) {
                    // The join dialog is built once and reused, so its text keeps the owner
                    // nickname and cost from the first tap.
                    if (joinDialog == null) {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("是否加入【").append(enterRoom.getOwnerInfo().getNickName()).append("】的相亲群？");
                        // The extra cost note is shown unless userGender is 2.
                        if (Preference.getInt(XQRoomSpecialActivity.this, "userGender") != 2) {
                            stringBuilder.append("（消耗10爱心）");
                        }
                        joinDialog = new AlertDialog.Builder(XQRoomSpecialActivity.this).setMessage("提示").setMessage(stringBuilder.toString()).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                groupJoin();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                joinDialog.dismiss();
                            }
                        }).create();
                    }
                    joinDialog.show();
                }
            }
        });

        //心动发起
        heartObject = new JSONObject();
        avatarObject = new JSONObject();
        backView = findViewById(R.id.backView);
        layout_rule_tip = findViewById(R.id.layout_rule_tip);
        TextView tipTitleView = findViewById(R.id.tv_tip_title);
        TextView tipTitleSubView = findViewById(R.id.tv_tip_title_sub);
        findViewById(R.id.btn_tip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backView.setVisibility(View.GONE);
                layout_rule_tip.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.layout_rule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backView.setVisibility(View.VISIBLE);
                layout_rule_tip.setVisibility(View.VISIBLE);
            }
        });
        layout_heart_type1 = findViewById(R.id.layout_heart_type1);
        layout_heart_type1_guest1 = findViewById(R.id.layout_heart_type1_guest1);
        layout_heart_type1_guest2 = findViewById(R.id.layout_heart_type1_guest2);
        layout_heart_type1_guest3 = findViewById(R.id.layout_heart_type1_guest3);
        layout_heart_type1_close = findViewById(R.id.layout_heart_type1_close);
        btn_type1_guest2 = findViewById(R.id.btn_type1_guest2);
        btn_type1_guest3 = findViewById(R.id.btn_type1_guest3);
        btn_type1_guest4 = findViewById(R.id.btn_type1_guest4);
        layout_heart_type1_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backView.setVisibility(View.GONE);
                layout_heart_type1.setVisibility(View.GONE);
            }
        });
        btn_type1_guest2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guest button 2 targets speaker index 2. Buttons 3 and 4 below follow the same
                // fixed mapping.
                chooseHeart(chatSpeakerList.get(2).getUid());
                backView.setVisibility(View.GONE);
                layout_heart_type1.setVisibility(View.GONE);
            }
        });
        btn_type1_guest3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseHeart(chatSpeakerList.get(3).getUid());
                backView.setVisibility(View.GONE);
                layout_heart_type1.setVisibility(View.GONE);
            }
        });
        btn_type1_guest4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseHeart(chatSpeakerList.get(4).getUid());
                backView.setVisibility(View.GONE);
                layout_heart_type1.setVisibility(View.GONE);
            }
        });
        layout_heart_type2 = findViewById(R.id.layout_heart_type2);
        heart_choose_avatar = findViewById(R.id.heart_choose_avatar);
        heart_choose_name = findViewById(R.id.heart_choose_name);
        heart_choose_like = findViewById(R.id.heart_choose_like);
        heart_choose_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "like" choice always targets seat 1, the female guest seat in this layout.
                chooseHeart(chatSpeakerList.get(1).getUid());
                backView.setVisibility(View.GONE);
                layout_heart_type2.setVisibility(View.GONE);
            }
        });
        heart_choose_unlike = findViewById(R.id.heart_choose_unlike);
        heart_choose_unlike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backView.setVisibility(View.GONE);
                layout_heart_type2.setVisibility(View.GONE);
            }
        });

        animation_part = findViewById(R.id.animation_part);
        // A click listener makes the view clickable even when null, so touches on this view are
        // consumed and do not reach the views beneath.
        animation_part.setOnClickListener(null);
        //点缀
        showAnim = new ScaleAnimation(0, 1.0f, 0, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        showAnim.setDuration(500);
        showAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animation_part.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        hideAnim = new ScaleAnimation(1.0f, 0, 1.0f, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        hideAnim.setDuration(500);
        hideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animation_part.setVisibility(View.GONE);

                //点缀结束后
                if (roomStatus == 3 || roomStatus == 5) {
                    showHeartDialog();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        //相亲
        tv_guest2 = findViewById(R.id.tv_guest2);
        tv_guest3 = findViewById(R.id.tv_guest3);
        tv_guest4 = findViewById(R.id.tv_guest4);
        layout_title = findViewById(R.id.layout_title);
        tv_step2 = findViewById(R.id.tv_step2);
        tv_step3 = findViewById(R.id.tv_step3);
        tv_step4 = findViewById(R.id.tv_step4);
        tv_step5 = findViewById(R.id.tv_step5);
        btn_start = findViewById(R.id.btn_start);
        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting from status 6 needs seat 1 filled and at least one of seats 2 to 4
                // filled. Every other status calls roomStatusChange directly.
                if (roomStatus == 6) {
                    boolean checkBeautyCharm = false;//女掌门、女嘉宾
                    // Occupancy here is judged by uid, not streamId.
                    if (FormatUtil.isNotEmpty(chatSpeakerList.get(1).getUid())) {
                        checkBeautyCharm = true;
                    }
                    boolean checkRichCharm = false;//男嘉宾
                    if (FormatUtil.isNotEmpty(chatSpeakerList.get(2).getUid()) || FormatUtil.isNotEmpty(chatSpeakerList.get(3).getUid()) || FormatUtil.isNotEmpty(chatSpeakerList.get(4).getUid())) {
                        checkRichCharm = true;
                    }
                    if (checkBeautyCharm && checkRichCharm) {
                        roomStatusChange();
                    } else {
                        ToastUtil.show(XQRoomSpecialActivity.this, "至少需要一名男嘉宾和一名女嘉宾才可开始");
                    }
                } else {
                    roomStatusChange();
                }
            }
        });
        // chatSpeakerList always has exactly five entries. Index 0 is the owner, 1 is the female
        // guest seat and 2 to 4 are the male guest seats. The handlers above call get(1) to get(4)
        // without bounds checks, which relies on this size.
        chatSpeakerList = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            ChatSpeaker info = new ChatSpeaker();
            chatSpeakerList.add(info);
        }
        imageView_svga = findViewById(R.id.imageView_svga);
        imageView_svga_special = findViewById(R.id.imageView_svga_special);

        imageView_svga.setCallback(new SVGACallback() {
            @Override
            public void onFinished() {
                imageView_svga.setVisibility(View.GONE);
                if (cardMsg != null) {
                    String localUid = Preference.getString(XQRoomSpecialActivity.this, "userId");
                    // A card is offered to the sender first, then the receiver. At most one
                    // showCardCollect runs, and only for a positive card id.
                    if (FormatUtil.isNotEmpty(cardMsg.getUid()) && cardMsg.getUid().equals(localUid) && cardMsg.getSendCardId() > 0) {
                        showCardCollect(cardMsg.getSendCardId());
                    } else if (FormatUtil.isNotEmpty(cardMsg.getReceiverId()) && cardMsg.getReceiverId().equals(localUid) && cardMsg.getReceiverCardId() > 0) {
                        showCardCollect(cardMsg.getReceiverCardId());
                    }
                }
                // giftHandler gets message 0 after every finished gift animation, whether or not a
                // card was shown.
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
                // The bitmaps and bind data are dropped once the special animation finishes, so
                // the next bind starts from null.
                manBmp = null;
                womanBmp = null;
                onBind = null;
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

        firstToShow = true;
        // rid must already be set when initView runs. All owner-only views and listeners below are
        // chosen once from this flag.
        isOwner = Preference.getString(this, "userId").equals(rid);
        TIME = 0;
        animation_image3 = findViewById(R.id.animation_image3);
        animation6 = findViewById(R.id.animation6);
        animation100 = findViewById(R.id.animation100);
        sendGiftList = new ArrayList<>();

        btn_share = findViewById(R.id.btn_share);
        layout_online = findViewById(R.id.layout_online);
        layout_online_all = findViewById(R.id.layout_online_all);
        View itemCloseOnlineAll = findViewById(R.id.item_close_online_all);

        // The overlay is made clickable with a null listener, so taps behind an open panel are
        // absorbed.
        backView.setOnClickListener(null);
        itemCloseOnlineAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backView.setVisibility(View.GONE);
                layout_online_all.setVisibility(View.GONE);
            }
        });
        View viewOnlineCenter = findViewById(R.id.header_center);
        // The online-users entry in the header is shown to the owner only.
        if (isOwner) {
            viewOnlineCenter.setVisibility(View.VISIBLE);
        } else {
            viewOnlineCenter.setVisibility(View.GONE);
        }
        viewOnlineCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backView.setVisibility(View.VISIBLE);
                layout_online_all.setVisibility(View.VISIBLE);
            }
        });

        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //分享
                shareToMiniWX();
            }
        });

        View viewBack = findViewById(R.id.header_back);
        TextView viewTitle = findViewById(R.id.header_title);
        viewTitle.setText("非诚勿扰");
        viewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving the room always asks for confirmation first. Only "确定" finishes the
                // activity.
                new AlertDialog.Builder(XQRoomSpecialActivity.this).setMessage("是否退出本次相亲").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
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
        initTopAvatarEvent(avatar_rank_owner1);
        initTopAvatarEvent(avatar_rank_guest11);
        initTopAvatarEvent(avatar_rank_guest21);
        initTopAvatarEvent(avatar_rank_guest31);
        initTopAvatarEvent(avatar_rank_guest41);

        anchor_view = findViewById(R.id.anchor_view);
        anchor_view_guest1 = findViewById(R.id.anchor_view_guest1);
        anchor_view_guest2 = findViewById(R.id.anchor_view_guest2);
        anchor_view_guest3 = findViewById(R.id.anchor_view_guest3);
        anchor_view_guest4 = findViewById(R.id.anchor_view_guest4);
        anchor_name = findViewById(R.id.anchor_name);
        anchor_name_guest1 = findViewById(R.id.anchor_name_guest1);
        anchor_name_guest2 = findViewById(R.id.anchor_name_guest2);
        anchor_name_guest3 = findViewById(R.id.anchor_name_guest3);
        anchor_name_guest4 = findViewById(R.id.anchor_name_guest4);
        anchor_mic = findViewById(R.id.anchor_mic);
        anchor_mic_guest1 = findViewById(R.id.anchor_mic_guest1);
        anchor_mic_guest2 = findViewById(R.id.anchor_mic_guest2);
        anchor_mic_guest3 = findViewById(R.id.anchor_mic_guest3);
        anchor_mic_guest4 = findViewById(R.id.anchor_mic_guest4);
        anchor_view_guest1_invite = findViewById(R.id.anchor_view_guest1_invite);
        anchor_view_guest2_invite = findViewById(R.id.anchor_view_guest2_invite);
        anchor_view_guest3_invite = findViewById(R.id.anchor_view_guest3_invite);
        anchor_view_guest4_invite = findViewById(R.id.anchor_view_guest4_invite);
        anchor_view_guest1_invite.setVisibility(View.VISIBLE);
        anchor_view_guest2_invite.setVisibility(View.VISIBLE);
        anchor_view_guest3_invite.setVisibility(View.VISIBLE);
        anchor_view_guest4_invite.setVisibility(View.VISIBLE);
        initAvatarClickEvent(anchor_name);
        initAvatarClickEvent(anchor_name_guest1);
        initAvatarClickEvent(anchor_name_guest2);
        initAvatarClickEvent(anchor_name_guest3);
        initAvatarClickEvent(anchor_name_guest4);

        //信息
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

        //礼物悬浮显示
        View itemGiftCharge = findViewById(R.id.tv_gift_charge);
        itemGiftCharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userPreferDialog.setDataAndEvent("charge", new UserPreferDialog.OnClickEvent() {
                    @Override
                    public void onConfirm(Object result) {
                        if (result instanceof Charge) {
                            Charge item = (Charge) result;
                            fromBD = false;
                            goodsCount = item.getDiamond();
                            goodsPrice = item.getPrice();
                            Map<String, Object> params = new HashMap<>();
                            params.put("goodsId", item.getId());
                            params.put("goodsType", "diamond");
                            // This charge path builds params without a "source" entry.
                            switch (item.getChargeType()) {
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
        });
        btn_gift_and_package = findViewById(R.id.btn_gift_and_package);
        btn_gift_all = findViewById(R.id.btn_gift_all);
        btn_gift_and_package.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_gift_recycler.setVisibility(View.GONE);
                layout_gift_recycler_package.setVisibility(View.VISIBLE);
                // Switching tabs selects the first entry of the newly visible list.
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
        layout_gift = findViewById(R.id.layout_gift);
        // As with backView, the gift panel swallows taps so they do not fall through to the room
        // views.
        layout_gift.setOnClickListener(null);
        View gift_close = findViewById(R.id.layout_gift_close);
        gift_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backView.setVisibility(View.GONE);
                layout_gift.setVisibility(View.GONE);
            }
        });

        //礼物详情==显示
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

        View anchor_diamond = findViewById(R.id.anchor_diamond);
        View anchor_diamond_guest1 = findViewById(R.id.anchor_diamond_guest1);
        View anchor_diamond_guest2 = findViewById(R.id.anchor_diamond_guest2);
        View anchor_diamond_guest3 = findViewById(R.id.anchor_diamond_guest3);
        View anchor_diamond_guest4 = findViewById(R.id.anchor_diamond_guest4);

        layout_gift_diamond_left = findViewById(R.id.layout_gift_diamond_left);

        layout_gift_recycler = findViewById(R.id.layout_gift_recycler);
        View layout_gift_send = findViewById(R.id.layout_gift_send);
        // Both gift grids use 4 columns.
        layout_gift_recycler.setLayoutManager(new GridLayoutManager(this, 4));
        layout_gift_recycler_package = findViewById(R.id.layout_gift_recycler_package);
        layout_gift_recycler_package.setLayoutManager(new GridLayoutManager(this, 4));
        initShowGiftChooseClickEvent(anchor_gift_input);
        initShowGiftChooseClickEvent(anchor_gift);
        initShowGiftChooseClickEvent(anchor_gift_guest1);
        initShowGiftChooseClickEvent(anchor_gift_guest2);
        initShowGiftChooseClickEvent(anchor_gift_guest3);
        initShowGiftChooseClickEvent(anchor_gift_guest4);
        initShowGiftChooseClickEvent(anchor_view_guest1);
        initShowGiftChooseClickEvent(anchor_view_guest2);
        initShowGiftChooseClickEvent(anchor_view_guest3);
        initShowGiftChooseClickEvent(anchor_view_guest4);
        initDiamondClickEvent(anchor_diamond);
        initDiamondClickEvent(anchor_diamond_input);
        initDiamondClickEvent(anchor_diamond_guest1);
        initDiamondClickEvent(anchor_diamond_guest2);
        initDiamondClickEvent(anchor_diamond_guest3);
        initDiamondClickEvent(anchor_diamond_guest4);
        layout_gift_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The send action depends on which gift list is visible. If neither is visible,
                // nothing is sent.
                if (layout_gift_recycler.getVisibility() == View.VISIBLE) {
                    sendGift();
                } else if (layout_gift_recycler_package.getVisibility() == View.VISIBLE) {
                    sendPackageGift();
                }
            }
        });

        parseGift();

        //聊天
        btn_send = findViewById(R.id.btn_send);
        input_message = findViewById(R.id.input_message);
        isForbidSpeak = false;
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
            }
        });
        input_message.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN sends, so a single Enter press sends once even though the
                // key-up event also arrives. Returning true consumes the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    sendMessage();
                    return true;
                }
                return false;
            }
        });

        layout_all_invite = findViewById(R.id.layout_all_invite);
        btn_all_invite = findViewById(R.id.btn_all_invite);
        // The invite-all row starts hidden.
        layout_all_invite.setVisibility(View.GONE);
        layout_all_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TITLETAG 1 works on the nearby list and 2 on the familiar list. Other values
                // leave the selection unchanged.
                if (TITLETAG == 1) {
                    if (!allSelected) {
                        allSelected = true;
                        btn_all_invite.setImageResource(R.drawable.radius_checked_old);
                        // Select-all marks at most the first 10 users. With 7 users all 7 are
                        // marked; with 25 only indices 0 to 9 are marked.
                        int max = 10;
                        if (nearbyUserList.size() < 10) {
                            max = nearbyUserList.size();
                        }
                        for (int i = 0; i < max; i++) {
                            nearbyUserList.get(i).setSelected(true);
                        }
                    } else {
                        allSelected = false;
                        btn_all_invite.setImageResource(R.drawable.radius_unchecked_old);
                        // Deselect-all clears every entry, not just the first 10.
                        for (int i = 0; i < nearbyUserList.size(); i++) {
                            nearbyUserList.get(i).setSelected(false);
                        }
                    }
                    part2Adapter.notifyDataSetChanged();
                } else if (TITLETAG == 2) {
                    if (!allSelected) {
                        allSelected = true;
                        btn_all_invite.setImageResource(R.drawable.radius_checked_old);
                        int max = 10;
                        if (familiarUserList.size() < 10) {
                            max = familiarUserList.size();
                        }
                        for (int i = 0; i < max; i++) {
                            familiarUserList.get(i).setSelected(true);
                        }
                    } else {
                        allSelected = false;
                        btn_all_invite.setImageResource(R.drawable.radius_unchecked_old);
                        for (int i = 0; i < familiarUserList.size(); i++) {
                            familiarUserList.get(i).setSelected(false);
                        }
                    }
                    part3Adapter.notifyDataSetChanged();
                }
            }
        });


        //麦位设置-房主
        anchor_guest1_online = findViewById(R.id.anchor_guest1_online);
        anchor_guest2_online = findViewById(R.id.anchor_guest2_online);
        layout_online2 = findViewById(R.id.layout_online2);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        mList = new ArrayList<>();
        adapter = new YDY_ChatMessageAdapter(this, mList, new OnItemChildClickHandler() {
            @Override
            public void onItemClick(int position, String uid) {
                // Tapping a name in the chat list loads that user's main page.
                XQRoomSpecialActivity.this.userPresenter.getMainPage(uid, 10005);
            }
        });
        recyclerView.setAdapter(adapter);

        zegoLiveRoom = new ZegoLiveRoom();
        // Mic indices match chatSpeakerList: 0 is the owner and 1 to 4 are the guests.
        micClickEvent(anchor_mic, 0);
        micClickEvent(anchor_mic_guest1, 1);
        micClickEvent(anchor_mic_guest2, 2);
        micClickEvent(anchor_mic_guest3, 3);
        micClickEvent(anchor_mic_guest4, 4);

        if (isOwner) {
            anchor_guest1_online.setVisibility(View.VISIBLE);
            layout_online2.setVisibility(View.VISIBLE);
            anchor_mic.setVisibility(View.VISIBLE);
            anchor_mic_guest1.setVisibility(View.VISIBLE);
            anchor_mic_guest2.setVisibility(View.VISIBLE);
            anchor_mic_guest3.setVisibility(View.VISIBLE);
            anchor_mic_guest4.setVisibility(View.VISIBLE);
            // These indices become invitedPos and are read by the part1Adapter click handler
            // below.
            inviteClickEvent(anchor_guest1_online, 0);
            inviteClickEvent(layout_online2, 5);
            inviteClickEvent(anchor_view_guest1_invite, 1);
            inviteClickEvent(anchor_view_guest2_invite, 2);
            inviteClickEvent(anchor_view_guest3_invite, 3);
            inviteClickEvent(anchor_view_guest4_invite, 4);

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

            anchor_speaker_off_view1.setVisibility(View.VISIBLE);
            anchor_speaker_off_view2.setVisibility(View.VISIBLE);
            anchor_speaker_off_view3.setVisibility(View.VISIBLE);
            anchor_speaker_off_view4.setVisibility(View.VISIBLE);
            // Speaker-off indices 0 to 3 correspond to guest seats 1 to 4.
            initSpeakerOffClickEvent(anchor_speaker_off_view1, 0);
            initSpeakerOffClickEvent(anchor_speaker_off_view2, 1);
            initSpeakerOffClickEvent(anchor_speaker_off_view3, 2);
            initSpeakerOffClickEvent(anchor_speaker_off_view4, 3);

            onlineList = new ArrayList<>();
            applyUserList = new ArrayList<>();
            groupUserList = new ArrayList<>();
            nearbyUserList = new ArrayList<>();
            familiarUserList = new ArrayList<>();
            RecyclerView allRecyclerView = findViewById(R.id.allRecyclerView);
            allRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
            allAdapter = new YDY_ChatAllOldAdapter(this, onlineList, new OnItemClickHandler() {
                @Override
                public void onItemClick(int position) {
                    // The position is checked against onlineList, because the list can shrink
                    // between binding and the tap.
                    if (position < onlineList.size()) {
                        UserDetailPageActivity.startActivity(XQRoomSpecialActivity.this, onlineList.get(position).getUid());
                    }
                }
            }, new OnItemClickHandler() {
                @Override
                public void onItemClick(int position) {
                    if (position < onlineList.size()) {
                        backView.setVisibility(View.GONE);
                        layout_online_all.setVisibility(View.GONE);
                        changeSpeakerForbid(onlineList.get(position).getUid());
                        // The user is marked forbidden locally right after the request is sent,
                        // without waiting for a reply.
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
                        input_message.setText(String.format("@%s ", onlineList.get(position).getNickName()));
                        // The cursor moves to the end of "@nickname " so typing continues after
                        // the mention.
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
            part1Adapter = new YDY_ChatInvitePart1OldAdapter(this, onlineList, new OnItemClickHandler() {
                @Override
                public void onItemClick(int position) {
                    //发起邀请
                    ChatMessage chatMessage = onlineList.get(position);
                    // -1 means no empty seat has been found.
                    int inviteMicPos = -1;
                    boolean isOnMic = false;
                    // Index 0 is the owner seat, so only guest seats 1 to 4 are compared. A match
                    // shows a toast and stops the invite.
                    for (int i = 1; i < chatSpeakerList.size(); i++) {
                        ChatSpeaker chatSpeaker = chatSpeakerList.get(i);
                        if (FormatUtil.isNotEmpty(chatSpeaker.getUid()) && chatMessage.getUid().equals(chatSpeaker.getUid())) {
                            ToastUtil.show(XQRoomSpecialActivity.this, "该用户已在麦上");
                            isOnMic = true;
                            break;
                        }
                    }
                    if (!isOnMic) {
                        Log.d("XQSpecial==", "onItemClick: adapter1==" + invitedPos);
                        // An ordinary invite (the user did not apply) always goes to the first
                        // empty guest seat. A reply to an apply uses the seat chosen through
                        // invitedPos.
                        if (!chatMessage.isSpeakerApply()) {    //普通邀请
                            // 第一个空麦
                            inviteMicPos = -1;
                            // A seat counts as empty when its streamId is empty, not its uid. The
                            // already-on-mic check above uses uid instead.
                            for (int i = 1; i < chatSpeakerList.size(); i++) {
                                if (FormatUtil.isEmpty(chatSpeakerList.get(i).getStreamId())) {
                                    inviteMicPos = i;
                                    break;
                                }
                            }
                            if (inviteMicPos != -1) {
                                // inviteMicPos is an index into chatSpeakerList, where 1 to 4 are
                                // guest seats, but sendInvite takes a 0-based guest seat. If list
                                // index 3 is the first empty one, sendInvite receives 2.
                                sendInvite(inviteMicPos - 1, position, chatMessage.getUid(), chatMessage.isSpeakerApply());
                            } else {
                                ToastUtil.show(XQRoomSpecialActivity.this, "麦上有人");
                            }
                        } else {//邀请前检查麦
                            // invitedPos is set by the owner's invite buttons registered below. 0
                            // is anchor_guest1_online, 1 to 4 are the guest seat icons, and 5 is
                            // layout_online2. Any other value sends nothing.
                            switch (invitedPos) {
                                // Case 0 maps to guest seat 0, which is chatSpeakerList index 1.
                                // It is only sent when that seat has no stream.
                                case 0:
                                    //如果麦上已经有人，发不出去；如果麦上没人，推荐麦为空也发出
                                    if (FormatUtil.isNotEmpty(chatSpeakerList.get(1).getStreamId())) {
                                        ToastUtil.show(XQRoomSpecialActivity.this, "麦上有人");
                                    } else {
                                        sendInvite(0, position, chatMessage.getUid(), chatMessage.isSpeakerApply());
                                    }
                                    break;
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                    // A tapped seat icon already names its seat, so it is
                                    // converted straight to 0-based. For example, invitedPos 3
                                    // sends seat 2.
                                    sendInvite(invitedPos - 1, position, chatMessage.getUid(), chatMessage.isSpeakerApply());
                                    break;
                                // Case 5 has no fixed seat, so it falls back to the first empty
                                // guest seat, as ordinary invites do.
                                case 5:
                                    // 第一个空麦
                                    inviteMicPos = -1;
                                    for (int i = 1; i < chatSpeakerList.size(); i++) {
                                        if (FormatUtil.isEmpty(chatSpeakerList.get(i).getStreamId())) {
                                            inviteMicPos = i;
                                            break;
                                        }
                                    }
                                    if (inviteMicPos != -1) {
                                        sendInvite(inviteMicPos - 1, position, chatMessage.getUid(), chatMessage.isSpeakerApply());
                                    } else {
                                        ToastUtil.show(XQRoomSpecialActivity.this, "麦上有人");
                                    }
                                    break;
                            }
                        }
                    }
                }
            });
            part2Adapter = new YDY_ChatInvitePart2OldAdapter(this, nearbyUserList, new OnItemClickHandler() {
                @Override
                public void onItemClick(int position) {
                    nearbyUserList.get(position).setSelected(!nearbyUserList.get(position).isSelected());
                    part2Adapter.notifyDataSetChanged();
                }
            });
            part3Adapter = new YDY_ChatInvitePart3OldAdapter(this, familiarUserList, new OnItemClickHandler() {
                @Override
                public void onItemClick(int position) {
                    familiarUserList.get(position).setSelected(!familiarUserList.get(position).isSelected());
                    part3Adapter.notifyDataSetChanged();
                }
            });
            part4Adapter = new YDY_ChatInvitePart3OldAdapter(this, groupUserList, new OnItemClickHandler() {
                @Override
                public void onItemClick(int position) {
                    groupUserList.get(position).setSelected(!groupUserList.get(position).isSelected());
                    part4Adapter.notifyDataSetChanged();
                }
            });
        } else {
            anchor_guest1_online.setVisibility(View.GONE);
            layout_online2.setVisibility(View.GONE);
            anchor_mic.setVisibility(View.GONE);
            anchor_mic_guest1.setVisibility(View.GONE);
            anchor_mic_guest2.setVisibility(View.GONE);
            anchor_mic_guest3.setVisibility(View.GONE);
            anchor_mic_guest4.setVisibility(View.GONE);
            // Non-owners get no invite action on the seat icons.
            anchor_view_guest1_invite.setOnClickListener(null);
            anchor_view_guest2_invite.setOnClickListener(null);
            anchor_view_guest3_invite.setOnClickListener(null);
            anchor_view_guest4_invite.setOnClickListener(null);

            TextView anchor_speaker_off_view1 = findViewById(R.id.anchor_speaker_off_view1);
            TextView anchor_speaker_off_view2 = findViewById(R.id.anchor_speaker_off_view2);
            TextView anchor_speaker_off_view3 = findViewById(R.id.anchor_speaker_off_view3);
            TextView anchor_speaker_off_view4 = findViewById(R.id.anchor_speaker_off_view4);
            anchor_speaker_off_view1.setVisibility(View.GONE);
            anchor_speaker_off_view2.setVisibility(View.GONE);
            anchor_speaker_off_view3.setVisibility(View.GONE);
            anchor_speaker_off_view4.setVisibility(View.GONE);

            //嘉宾申请上麦btn_apply
            btn_apply = findViewById(R.id.btn_apply);
            btn_apply_tag = findViewById(R.id.btn_apply_tag);
            layout_apply = findViewById(R.id.layout_apply);

            // A non-owner starts with the apply tag in its false state.
            checkApplyTag(false);
            btn_apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkApplyCondition();
                }
            });

            // Non-owners see a placeholder image on the guest seats instead of the invite icon.
            anchor_view_guest1_invite.setImageResource(R.drawable.icon_no_guest);
            anchor_view_guest2_invite.setImageResource(R.drawable.icon_no_guest);
            anchor_view_guest3_invite.setImageResource(R.drawable.icon_no_guest);
            anchor_view_guest4_invite.setImageResource(R.drawable.icon_no_guest);
        }

        // The room is entered only after every view, list and listener above exists, because
        // incoming room data updates them.
        enterRoom();
        if (fromNotification) {
            // The flag is cleared before tracing, so the notification wake-up is reported only
            // once.
            fromNotification = false;
            if (userPresenter != null) {
                userPresenter.traceAll(DeviceUtil.getTrackMap(this, "1028100000000", "系统通知-唤醒", null, null, null));
            }
        }
    }

    /**
     * Refreshes the apply button and its tag. It does nothing when roomType is "2". When isOut is
     * true for a user with gender 1, it first charges locally for the seat just left: one of the
     * three free uses if any remain, otherwise 15 diamonds.
     */
    private void checkApplyTag(boolean isOut) {
        if(!"2".equals(roomType)){
            layout_apply.setVisibility(View.VISIBLE);
            // Gender 2 gets the plain button with no cost tag.
            if (Preference.getInt(this, "userGender") == 2) {
                btn_apply.setText("申请上麦");
                btn_apply_tag.setVisibility(View.INVISIBLE);
            } else {
                if (isOut && Preference.getInt(this, "userGender") == 1) {
                    // The user gets three free uses in total. With speakerFree at 1, freeCount is
                    // 2 and one more use is recorded.
                    int freeCount = 3 - Preference.getInt(this, "speakerFree");
                    if (freeCount > 0) {
                        Preference.saveInt(this, "speakerFree", Preference.getInt(this, "speakerFree") + 1);
                    } else {
                        Preference.saveInt(this, "diamond", Preference.getInt(this, "diamond") - 15);
                    }
                }
                btn_apply_tag.setVisibility(View.VISIBLE);
                int myDiamond = Preference.getInt(this, "diamond");
                // This is read again after the charge above, so the tag shows the updated count.
                int freeCount = 3 - Preference.getInt(this, "speakerFree");
                // These are share-earned free uses left. With a share count of 5 and speakerShare
                // of 2, the tag reads 3/5.
                int shareFreeCount = Preference.getInt(this, "key_speaker_share_count") - Preference.getInt(this, "speakerShare");
                Log.d("XQSpecial==", "checkApplyTag: " + shareFreeCount);
                int shareAllCount = Preference.getInt(this, "key_speaker_share_count");
                if (freeCount > 0) {
                    btn_apply.setText("申请上麦");
                    btn_apply_tag.setText(String.format("免费上麦%s次", freeCount));
                } else {
                    // Free uses run out first, then share uses, and only then does the 15-diamond
                    // price appear.
                    if (shareFreeCount > 0) {
                        // When share uses remain but the balance is under 15, the button text
                        // changes to the free wording.
                        if (myDiamond < 15) {
                            btn_apply.setText("免费申请");
                        } else {
                            btn_apply.setText("申请上麦");
                        }
                        btn_apply_tag.setText(String.format("今日免费%s/%s次", shareFreeCount, shareAllCount));

                    } else {
                        btn_apply.setText("申请上麦");
                        btn_apply_tag.setText("上麦需15爱心");
                    }
                }
            }
        }
    }

    /**
     * Avatar taps refresh the rank for the seat's stream. The owner is index 0 and guests 11 to 41
     * map to 1 to 4.
     */
    private void initTopAvatarEvent(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int viewId = v.getId();
                switch (viewId) {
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
                    case R.id.avatar_rank_owner1:
                        updateSpeakerRanks(chatSpeakerList.get(0).getStreamId(), 0, true);
                        break;

                }
            }
        });
    }

    /**
     * Name taps open that seat's profile page, but only when the seat has a uid. All of them use
     * request code 10005.
     */
    private void initAvatarClickEvent(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int viewId = v.getId();

                switch (viewId) {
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
                }
            }
        });
    }

    /**
     * The gift icon and the guest video view both open the gift picker for the same seat.
     */
    private void initShowGiftChooseClickEvent(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int viewId = v.getId();
                switch (viewId) {
                    case R.id.anchor_gift:
                    case R.id.anchor_gift_input:
                        showGiftChoose(0);
                        break;
                    case R.id.anchor_gift_guest1:
                    case R.id.anchor_view_guest1:
                        showGiftChoose(1);
                        break;
                    case R.id.anchor_gift_guest2:
                    case R.id.anchor_view_guest2:
                        showGiftChoose(2);
                        break;
                    case R.id.anchor_gift_guest3:
                    case R.id.anchor_view_guest3:
                        showGiftChoose(3);
                        break;
                    case R.id.anchor_gift_guest4:
                    case R.id.anchor_view_guest4:
                        showGiftChoose(4);
                        break;
                }
            }
        });
    }

    /**
     * Always opens on the regular gift tab with the first gift preselected. An empty seat falls
     * back to receiverId. This uses request code 10004, unlike the name taps.
     */
    private void showGiftChoose(int index) {
        layout_gift_recycler.setVisibility(View.VISIBLE);
        layout_gift_recycler_package.setVisibility(View.GONE);

        btn_gift_and_package.setTextColor(getResources().getColor(R.color.color_new_main_white));
        btn_gift_all.setTextColor(getResources().getColor(R.color.color_new_main));

        GIFTUSERINDEX = index;
        onGiftChoose(0);
        String uid = chatSpeakerList.get(index).getUid();
        if (FormatUtil.isEmpty(uid)){
            uid = receiverId;
        }
        //刷新显示的爱心数目
        updateDiamond();
        userPresenter.getMainPage(uid, 10004);
    }

    /**
     * Balances over 10000 are shown in 万 with two decimals, rounded half up. For example, 15678
     * shows as 1.57万. Exactly 10000 shows as 10000.
     */
    private void updateDiamond() {
        int diamond = Preference.getInt(this, "diamond");
        StringBuilder diamondBuffer = new StringBuilder();
        if (diamond > 10000) {
            BigDecimal b = new BigDecimal(diamond / 10000f);
            diamondBuffer.append(b.setScale(2, BigDecimal.ROUND_HALF_UP));
            diamondBuffer.append("万");
        } else {
            diamondBuffer.append(diamond);
        }
        layout_gift_diamond_left.setText(diamondBuffer.toString());
    }

    /**
     * Sends only the first selected gift to receiverId. If nothing is selected, nothing is sent.
     */
    private void sendGift() {
        for (Gift item : giftList) {
            if (item.isSelected()) {
                sendGift(item, receiverId, false);
                break;
            }
        }
    }

    private void sendPackageGift() {
        for (Gift item : giftPackageList) {
            if (item.isSelected()) {
                sendGift(item, receiverId, true);
                break;
            }
        }
    }

    /**
     * Diamond buttons send diamondGift straight to the seat's uid without opening the picker. Any
     * view id not listed targets the owner at slot 0.
     */
    private void initDiamondClickEvent(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int viewId = v.getId();
                switch (viewId) {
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
                    default:
                        GIFTUSERINDEX = 0;
                        break;
                }
                if(null != diamondGift){
                   sendGift(diamondGift,chatSpeakerList.get(GIFTUSERINDEX).getUid(),false);
                }
            }
        });
    }

    /**
     * Sends exactly one gift. On a 200 response it deducts the cost from the locally stored
     * balance or bag, so the UI updates without waiting for a refresh. The outer catch only covers
     * building and issuing the request. The callback runs later and outside it.
     */
    private void sendGift(Gift selectedGift, String receiverId, boolean isPackage) {
        try {
            JSONObject message = new JSONObject();
            if (isPackage) {
                // The giftItem flag is added only for bag gifts. Regular gifts go without it.
                message.put("giftItem", 1);
            }
            message.put("receiverId", receiverId);
            message.put("giftId", selectedGift.getId());
            message.put("giftAmount", 1);
            message.put("giftCurType", "diamond");
            Log.d("XQSpecial==", "sendGift: " + message.toString());
            XQApplication.getClient(XQRoomSpecialActivity.this).request("hall.hallHandler.sendGift", message.toString(),
                    new OnDataHandler() {
                        @Override
                        public void onData(PomeloMessage.Message message) {
                            Log.d("XQSpecial==", "onData:sendGift " + message.getBodyJson());
                            BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                            if (baseResponse.getCode() == 200) {
                                // The gift with id 100 costs 1 diamond locally. It returns early,
                                // so no success event is posted for it.
                                if (selectedGift.getId() == 100) {
                                    int myDiamond = Preference.getInt(XQRoomSpecialActivity.this, "diamond");
                                    Preference.saveInt(XQRoomSpecialActivity.this, "diamond", myDiamond - 1);
                                    return;
                                } else {
                                    if (!isPackage) {
                                        for (Gift item : giftList) {
                                            if (item.getId() != selectedGift.getId()) continue;
                                            int myDiamond = Preference.getInt(XQRoomSpecialActivity.this, "diamond");
                                            // The discount price applies only when both bounds are
                                            // set and the current time in milliseconds is within
                                            // [start, end], inclusive.
                                            if (FormatUtil.isNotEmpty(item.getDiscountEnd()) && FormatUtil.isNotEmpty(item.getDiscountStart())) {
                                                long endTime = Long.parseLong(item.getDiscountEnd());
                                                long startTime = Long.parseLong(item.getDiscountStart());
                                                if (startTime <= System.currentTimeMillis() && System.currentTimeMillis() <= endTime) {
                                                    Preference.saveInt(XQRoomSpecialActivity.this, "diamond", myDiamond - item.getDiscountDiamond());
                                                } else {
                                                    Preference.saveInt(XQRoomSpecialActivity.this, "diamond", myDiamond - item.getDiamond());
                                                }
                                            } else {
                                                Preference.saveInt(XQRoomSpecialActivity.this, "diamond", myDiamond - item.getDiamond());
                                            }
                                            break;
                                        }

                                        // 16004 reports a regular gift sent. Bag gifts post 16022
                                        // instead.
                                        EventBus.getDefault().post(new CustomEvent(16004, message));
                                    } else {
                                        //使用本地的背包
                                        try {
                                            // The bag is a JSON object mapping gift id to count.
                                            // Counts are written back as strings.
                                            JSONObject bag = new JSONObject(Preference.getString(XQRoomSpecialActivity.this, "key_bags"));

                                            for (Gift item : giftPackageList) {
                                                if (item.getId() != selectedGift.getId()) continue;
                                                int i = bag.optInt(String.format("%s", item.getId()));
                                                // A count of 1 removes the key instead of storing 0.
                                                if (i != 1) {
                                                    bag.put(String.format("%s", item.getId()), String.format("%s", i - 1));
                                                } else {
                                                    bag.remove(String.format("%s", item.getId()));
                                                }
                                                break;
                                            }

                                            Preference.saveString(XQRoomSpecialActivity.this, "key_bags", bag.toString());
                                        } catch (Exception ignored) {
                                        }

                                        EventBus.getDefault().post(new CustomEvent(16022, message));
                                    }
                                }
                            } else {
                                // Any code other than 200 posts the parsed error as event 15002.
                                // No local balance changes in that case.
                                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                            }
                        }
                    });
        } catch (Exception e) {
            Log.d("XQSpecial==", "sendGift: "+e.getMessage()+e.getCause());
        }
    }

    /**
     * Keeps a single selection. A position outside the list clears every gift.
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

    /**
     * Same single selection rule, applied to the bag list.
     */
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

    /**
     * The first argument to speakerOff is the guest index minus one (0 to 3), while the uid comes
     * from slots 1 to 4.
     */
    private void initSpeakerOffClickEvent(View view, int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int viewId = v.getId();
                switch (viewId) {
                    case R.id.anchor_speaker_off_view1:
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
                }
            }
        });
    }

    /**
     * True when any guest slot (index 0 is skipped) has an empty streamId. A list holding only the
     * owner, or no entries at all, gives false.
     */
    private boolean hasPlacePosition() {
        boolean isHas = true;
        int index = -1;
        for (int i = 1; i < chatSpeakerList.size(); i ++) {
             String streamId = chatSpeakerList.get(i).getStreamId();
             if (FormatUtil.isEmpty(streamId)) {
                 index = i;
                 break;
             }
        }

        if (index == -1) {
            isHas = false;
        }
        return isHas;
    }

    private void initConfirmClickEvent(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TITLETAG 1, 2 and 3 pick the kind of invite. Any other value makes the click do
                // nothing.
                switch (TITLETAG){
                    case 1:
                        if (hasPlacePosition()) {
                            inviteActive();
                        } else {
                            ToastUtil.show(XQRoomSpecialActivity.this, "麦上有人");
                        }
                        break;
                    case 2:
                        if (hasPlacePosition()) {
                            inviteFamiliar();
                        } else {
                            ToastUtil.show(XQRoomSpecialActivity.this, "麦上有人");
                        }
                        break;
                    case 3:
                        if (hasPlacePosition()) {
                            inviteGroupMember();
                        } else {
                            ToastUtil.show(XQRoomSpecialActivity.this, "麦上有人");
                        }
                        break;
                }
            }
        });
    }

    private void inviteActive() {
        ArrayList<String> list = new ArrayList<>();
        for (NearBy.User u : nearbyUserList) {
            if (u.isSelected()) {
                list.add(u.getUid());
            }
        }
        Log.d("XQSpecial==", "inviteActive: " + list.toString());
        // The request is sent only when at least one user is selected.
        if (list.size() > 0) {
            sendInviteFromOutSide(list);
        }
    }

    private void inviteFamiliar() {
        ArrayList<String> list = new ArrayList<>();
        for (Familiar.User u : familiarUserList) {
            if (u.isSelected()) {
                list.add(u.getUid());
            }
        }
        if (list.size() > 0) {
            sendInviteFromOutSide(list);
        }
    }

    private void inviteGroupMember() {
        ArrayList<String> list = new ArrayList<>();
        for (Familiar.User u : groupUserList) {
            if (u.isSelected()) {
                list.add(u.getUid());
            }
        }
        if (list.size() > 0) {
            sendInviteFromOutSide(list);
        }
    }

    private void initTitleClickEvent(TextView view, int pos) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching tabs clears the select-all state and hides the list until
                // updateInviteData shows it again.
                btn_all_invite.setImageResource(R.drawable.radius_unchecked_old);
                allSelected = false;
                layout_all_invite.setVisibility(View.GONE);
                online_recycler.setVisibility(View.GONE);
                switch (pos) {
                    case 0:
                        titleList.get(pos).setBackgroundResource(R.drawable.bg_tl_corner_10_old);
                        break;
                    case 1:
                        titleList.get(pos).setBackgroundResource(R.drawable.bg_nm_corner_10_old);
                        break;
                    case 2:
                        if (FormatUtil.isNotEmpty(gid)) {
                            titleList.get(pos).setBackgroundResource(R.drawable.bg_nm_corner_10_old);
                        } else {
                            // With no gid the group tab is not used, so tab 2 takes the right-hand
                            // rounded corner.
                            titleList.get(pos).setBackgroundResource(R.drawable.bg_tr_corner_10_old);
                        }
                        break;
                    case 3:
                        titleList.get(pos).setBackgroundResource(R.drawable.bg_tr_corner_10_old);
                        break;
                }
                // The old tab is cleared only when it differs, so clicking the current tab again
                // keeps its background.
                if (TITLETAG != pos) {
                    titleList.get(TITLETAG).setBackgroundColor(Color.TRANSPARENT);
                }
                // TITLETAG must be set before updateInviteData, which switches on it.
                TITLETAG = pos;
                updateInviteData();
            }
        });
    }

    private void updateInviteData() {
        // Only the owner loads invite lists; for others the list stays hidden.
        if (!isOwner) return;
        switch (TITLETAG) {
            case 0:
                // The online tab uses the list already held. The other tabs fetch their data
                // through the presenter.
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

    private void inviteClickEvent(View view, int pos) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invitedPos = pos;
                backView.setVisibility(View.VISIBLE);
                layout_online.setVisibility(View.VISIBLE);
                // Opening the invite panel always starts on the online tab, which also resets the
                // earlier selection state.
                titleList.get(0).performClick();
            }
        });
    }

    private void micClickEvent(ImageView view, int pos) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMicStatus(view, pos);
            }
        });
    }

    private void changeMicStatus(ImageView view, int pos) {
        boolean micOff = !chatSpeakerList.get(pos).isSpeakerMute();
        chatSpeakerList.get(pos).setSpeakerMute(micOff);
        // Slot 0 is the local user and is toggled through the Zego SDK. Other slots go to the
        // server with the index shifted down by one.
        if (pos != 0) {
            muteMic(pos-1, micOff);
        } else {
            zegoLiveRoom.enableMic(micOff);
            if (micOff) {
                view.setImageResource(R.drawable.mic);
            } else {
                view.setImageResource(R.drawable.mic_mute);
            }
        }
    }

    //禁言
    private void muteMic(int pos, boolean mute) {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("index", pos);
            object.put("mute", mute);
            // The reply is only logged; the local mute flag has already been flipped whatever the
            // server answers.
            XQApplication.getClient(this).request("chat.chatHandler.speakerMute", object.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message msg) {
                    Log.d("XQSpecial==", "onData: muteMic" + msg.getBodyJson());
                }
            });
        } catch (Exception e) {
            Log.d("XQSpecial==", "onData: muteMic" + e.getMessage() + e.getCause());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (stayTime > 0) {
            // stayTime is only set in onStop, so this rescheduling runs only after the activity
            // has been stopped once. CURRENT_TYPE is both the message code and the full delay in
            // ms. The delay is the time still left, but never under 60000 ms. For example, with
            // 300000 and a stay of 100000 the delay is 200000; with a stay of 270000 it is 60000.
            if (stayTime < CURRENT_TYPE) {
                if (CURRENT_TYPE - stayTime < 60000L) {
                    if (recommendHandler != null)
                        recommendHandler.sendEmptyMessageDelayed(CURRENT_TYPE, 60000L);
                } else {
                    if (recommendHandler != null)
                        recommendHandler.sendEmptyMessageDelayed(CURRENT_TYPE, CURRENT_TYPE - stayTime);
                }
            } else {
                if (recommendHandler != null)
                    recommendHandler.sendEmptyMessageDelayed(CURRENT_TYPE, 60000L);
            }
        }
        resumeTime = System.currentTimeMillis();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStop drops every pending handler message, so onResume must schedule the next one again
        // from this elapsed time.
        stayTime = System.currentTimeMillis() - resumeTime;
        if (recommendHandler != null)
            recommendHandler.removeCallbacksAndMessages(null);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void updateJoin(boolean isJoin) {
        try {
            // Group ids are stored as a JSON array of ints. A missing or unparsable value, or a
            // non-numeric gid, throws; the exception is only logged and nothing is saved.
            String data = Preference.getString(this, "key_gids");
            JSONArray jsonArray = new JSONArray(data);
            int index = -1;
            if (isJoin) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // getString turns the stored numbers into text, so they compare with gid as
                    // strings. The index check keeps the id from being added twice.
                    if (jsonArray.getString(i).equals(gid)) {
                        index = i;
                        break;
                    }
                }
                if (index == -1) {
                    jsonArray.put(Integer.parseInt(gid));
                }
                Log.d("XQSpecial==", "updateJoin: " + jsonArray.toString());
                Preference.saveString(this, "key_gids", jsonArray.toString());
            } else {
                // Leaving rebuilds the array without gid. Any entry that is not an int aborts the
                // whole save.
                JSONArray array = new JSONArray();
                for (int i = 0; i < jsonArray.length(); i++) {
                    String old = jsonArray.getString(i);
                    if (!old.equals(gid)) {
                        array.put(Integer.parseInt(old));
                    }
                }
                Log.d("XQSpecial==", "updateJoin: " + array.toString());
                Preference.saveString(this, "key_gids", array.toString());
            }
        } catch (Exception e) {
            Log.d("XQSpecial==", "updateJoin: error==" + e.getMessage());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent eventBean) {
        switch (eventBean.getType()) {
            case 9997:
                if (!alertDialog.isShowing()) {
                    alertDialog.show();
                }
                break;
            case 11002: {
                NearBy nearBy = new Gson().fromJson(eventBean.getMessage().getBodyJson().toString(), NearBy.class);
                // The list is cleared and the adapter notified before refilling. A null or empty
                // reply therefore leaves no stale rows and hides the invite-all layout.
                nearbyUserList.clear();
                part2Adapter.notifyDataSetChanged();
                if (null != nearBy && null != nearBy.getUserList() && nearBy.getUserList().size() > 0) {
                    nearbyUserList.addAll(nearBy.getUserList());
                }
                if (nearbyUserList.size() > 0) {
                    layout_all_invite.setVisibility(View.VISIBLE);
                } else {
                    layout_all_invite.setVisibility(View.GONE);
                }
                part2Adapter.setData(nearbyUserList);
                online_recycler.setAdapter(part2Adapter);
                online_recycler.setVisibility(View.VISIBLE);
                break;
            }
            // Rebuilds the room from enterRoom. The owner goes to rank slot 0 and speakers 0 to 3
            // go to slots 1 to 4. With enterRoom null, only the forbid check and initRoom run.
            case 13000: {
                if (null != enterRoom) {
                    if (null != enterRoom.getOwnerInfo()) {
                        EnterRoom.OwnerInfo ownerInfo = enterRoom.getOwnerInfo();
                        gid = ownerInfo.getGid();
                        if (FormatUtil.isNotEmpty(gid)) {
                            if (isOwner && btn_title4 != null) {
                                btn_title4.setVisibility(View.VISIBLE);
                            }
                            btn_group_info.setVisibility(View.VISIBLE);
                            btn_group_info.setEnabled(true);
                            // The join button is hidden when the group id equals the current user
                            // id.
                            if (gid.equals(Preference.getString(this, "userId"))) {
                                btn_group_join.setVisibility(View.GONE);
                            } else {
                                btn_group_join.setVisibility(View.VISIBLE);
                                boolean isJoined = false;
                                // key_gids must hold a JSON array of group id strings. If it is
                                // missing or unparsable, the error is only logged, and the join
                                // button and groupType keep their previous state.
                                try {
                                    // ids of the groups the user has already joined
                                    String json = Preference.getString(this, "key_gids");
                                    JSONArray jsonArray = new JSONArray(json);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        if (jsonArray.getString(i).equals(gid)) {
                                            isJoined = true;
                                            break;
                                        }
                                    }
                                    if (isJoined) {
                                        btn_group_join.setEnabled(false);
                                        btn_group_join.setText("已入群");
                                        btn_group_join.setBackgroundResource(R.drawable.bg_group_tag4);
                                        // groupType follows the button: 2 once joined, 3 while
                                        // joinable. Cases 20041 and 20043 keep the same pairing.
                                        groupType = 2;
                                    } else {
                                        btn_group_join.setEnabled(true);
                                        btn_group_join.setText("加群");
                                        btn_group_join.setBackgroundResource(R.drawable.bg_group_tag3);
                                        groupType = 3;
                                    }
                                } catch (Exception e) {
                                    Log.d("XQSpecial==", "onEvent: error==" + e.getMessage());
                                }
                            }
                        } else {
                            if (isOwner && btn_title4 != null) {
                                btn_title4.setVisibility(View.GONE);
                            }
                        }
                        // Gender 2 gets the "红娘" prefix and every other value gets "月老".
                        if (ownerInfo.getGender() == 2) {
                            setContent(anchor_name, "红娘" + ownerInfo.getNickName());
                        } else {
                            setContent(anchor_name, "月老" + ownerInfo.getNickName());
                        }
                        setOwnerSpeaker(ownerInfo);
                        setAvatarRank(ownerInfo.getUid(), ownerInfo.getRankAvatars());
                        initRankAvatar(0, ownerInfo.getRankAvatars());
                    }
                    // Speakers past the fourth are ignored. A null entry leaves its seat
                    // untouched, and the later entries still fill their own seats.
                    if (null != enterRoom.getSpeaker() && enterRoom.getSpeaker().size() > 0) {
                        ArrayList<EnterRoom.Speaker> speakers = enterRoom.getSpeaker();
                        if (null != speakers && speakers.size() > 0) {
                            if (speakers.size() > 0 && speakers.get(0) != null) {
                                setChatSpeaker(0, speakers.get(0));
                                setAvatarRank(speakers.get(0).getUid(), speakers.get(0).getRankAvatars());
                                initRankAvatar(1, speakers.get(0).getRankAvatars());
                            }
                            if (1 < speakers.size() && speakers.get(1) != null) {
                                setChatSpeaker(1, speakers.get(1));
                                setAvatarRank(speakers.get(1).getUid(), speakers.get(1).getRankAvatars());
                                initRankAvatar(2, speakers.get(1).getRankAvatars());
                            }
                            if (2 < speakers.size() && speakers.get(2) != null) {
                                setChatSpeaker(2, speakers.get(2));
                                setAvatarRank(speakers.get(2).getUid(), speakers.get(2).getRankAvatars());
                                initRankAvatar(3, speakers.get(2).getRankAvatars());
                            }
                            if (3 < speakers.size() && speakers.get(3) != null) {
                                setChatSpeaker(3, speakers.get(3));
                                setAvatarRank(speakers.get(3).getUid(), speakers.get(3).getRankAvatars());
                                initRankAvatar(4, speakers.get(3).getRankAvatars());
                            }
                        }
                    }
                    JsonObject heartScores = enterRoom.getHeartScores();
                    roomStatus = enterRoom.getStatus();
                    setRoomStatus(enterRoom.getChooseTime());
                    // Scores are shown only when the status is neither 0 nor 1. Otherwise
                    // heartObject becomes empty, so later lookups find no score.
                    if (heartScores != null && roomStatus != 0 && roomStatus != 1) {
                        try {
                            heartObject = new JSONObject(heartScores.toString());
                            // Needs at least five seats in chatSpeakerList. A shorter list throws,
                            // the exception is logged, and the guest labels keep their old text.
                            ChatSpeaker speaker2 = chatSpeakerList.get(2);
                            ChatSpeaker speaker3 = chatSpeakerList.get(3);
                            ChatSpeaker speaker4 = chatSpeakerList.get(4);
                            // A seat with no uid, or a uid without a score, shows "0".
                            if (FormatUtil.isNotEmpty(speaker2.getUid()) && FormatUtil.isNotEmpty(heartObject.optString(speaker2.getUid()))) {
                                tv_guest2.setText(heartObject.optString(speaker2.getUid()));
                            } else tv_guest2.setText("0");
                            if (FormatUtil.isNotEmpty(speaker3.getUid()) && FormatUtil.isNotEmpty(heartObject.optString(speaker3.getUid()))) {
                                tv_guest3.setText(heartObject.optString(speaker3.getUid()));
                            } else tv_guest3.setText("0");
                            if (FormatUtil.isNotEmpty(speaker4.getUid()) && FormatUtil.isNotEmpty(heartObject.optString(speaker4.getUid()))) {
                                tv_guest4.setText(heartObject.optString(speaker4.getUid()));
                            } else tv_guest4.setText("0");
                        } catch (Exception e) {
                            Log.d("XQSpecial==", "onEvent: error=" + e.getMessage());
                        }
                    } else {
                        heartObject = new JSONObject();
                    }
                    if (isOwner) {
                        if (null != enterRoom.getUsers() && enterRoom.getUsers().size() > 0) {
                            for (ChatMessage user : enterRoom.getUsers()) {
                                // users with speakerHide "2" stay hidden
                                if (FormatUtil.isEmpty(user.getSpeakerHide()) || !"2".equals(user.getSpeakerHide())) {
                                    addUser(user);
                                }
                            }
                        }
                    }
                }
                // Either the server time or the locally saved key_forbid_time disables input while
                // it lies in the future, in milliseconds. A past time does not re-enable anything
                // here.
                long forbidTime = 0;
                if (null != enterRoom) {
                    forbidTime = enterRoom.getForbidTime();
                }
                long forbidTime1 = Preference.getLong(this, "key_forbid_time");
                if (forbidTime > System.currentTimeMillis() || forbidTime1 > System.currentTimeMillis()) {
                    isForbidSpeak = true;
                    input_message.setEnabled(false);
                }
                // Runs even when enterRoom is null.
                initRoom();
                break;
            }
            case 13004: {
                layout_finish.setVisibility(View.VISIBLE);
                // The event time is an absolute millisecond timestamp. Example: 5,400,000 ms ahead
                // gives 5400 s, so 1 hour and (5400 - 3600) / 60 = 30 minutes. Division truncates,
                // so leftover seconds are dropped.
                long seconds = (eventBean.getTime() - System.currentTimeMillis()) / 1000L;
                long hours = seconds / 60L / 60L;
                long minutes = (seconds - hours * 60L * 60L) / 60L;
                text_in_finish.setText(String.format("你被踢出房间，%s小时%s分后才可进入", hours, minutes));
                break;
            }
            case 15000:
                if (eventBean.getMessage() != null) {
                    Toast.makeText(this, ParseErrorUtil.parseError(eventBean.getMessage()), Toast.LENGTH_SHORT).show();
                }
                break;
            case 15002:
                // Only the toast depends on visibility. The charge dialog is still prepared for
                // the "爱心不足" text when the screen is hidden.
                if (visiableToUser)
                    ToastUtil.show(this, eventBean.getContent());
                if ("爱心不足".equals(eventBean.getContent())) {
                    userPreferDialog.setDataAndEvent("charge", new UserPreferDialog.OnClickEvent() {
                        @Override
                        public void onConfirm(Object value) {
                            if (value instanceof Charge) {
                                Log.d("XQSpecial==", "onConfirm:Charge== " + value.toString());
                                fromBD = false;
                                Charge charge = (Charge) value;
                                // Count and price are kept in fields for use after the order is
                                // paid. Charge type 0 goes to createOrder and 1 to createAliOrder;
                                // any other type sends no order.
                                goodsCount = charge.getDiamond();
                                goodsPrice = charge.getPrice();
                                Map<String, Object> param = new HashMap<>();
                                param.put("goodsId", charge.getId());
                                param.put("goodsType", "diamond");
                                param.put("source", 1);
                                switch (charge.getChargeType()) {
                                    case 0:
                                        userPresenter.createOrder(param);
                                        break;
                                    case 1:
                                        userPresenter.createAliOrder(param);
                                        break;
                                }
                            }
                        }
                    });
                }
                break;
            case 15005:
                ToastUtil.show(this, eventBean.getContent());
                isActive = false;
                break;
            // Leaving the room may fail; either way the code falls through to the finished state
            // shared with 15003.
            case 15006:
                try {
                    leaveRoom();
                } catch (Exception e) {
                    // ignored, the room is shown as finished anyway
                }
                // falls through
            case 15003:
                layout_finish.setVisibility(View.VISIBLE);
                text_in_finish.setText("当前相亲已结束");
                isInRoom = false;
                break;
            case 16000:
                try {
                    // The list position travels in the event's time field. A stale or out-of-range
                    // position is swallowed, and the panel still closes and the toast still shows.
                    int position = (int) eventBean.getTime();
                    ChatMessage message = onlineList.get(position);
                    message.setSpeakerApply(false);
                    onlineList.set(position, message);
                    part1Adapter.notifyItemChanged(position);
                } catch (Exception e) {
                    // ignored
                }
                backView.setVisibility(View.GONE);
                layout_online.setVisibility(View.GONE);
                Toast.makeText(this, "邀请已发送成功", Toast.LENGTH_SHORT).show();
                break;
            case 16001:
                applyed = true;
                btn_apply.setText("已申请");
                btn_apply_tag.setVisibility(View.INVISIBLE);
                Toast.makeText(this, "相亲申请已发送", Toast.LENGTH_SHORT).show();
                break;
            case 16002:
                input_message.setText("");
                break;
            case 16003:
                backView.setVisibility(View.GONE);
                layout_online.setVisibility(View.GONE);
                // Same seat update as 16000, but the panel closes first and no toast is shown.
                try {
                    int position = (int) eventBean.getTime();
                    ChatMessage message = onlineList.get(position);
                    message.setSpeakerApply(false);
                    onlineList.set(position, message);
                    part1Adapter.notifyItemChanged(position);
                } catch (Exception e) {
                    // ignored
                }
                break;
            case 16004:
                updateDiamond();
                backView.setVisibility(View.GONE);
                layout_gift.setVisibility(View.GONE);
                break;
            case 16013:
                parseOnlineRewardCheck(new Gson().fromJson(eventBean.getMessage().getBodyJson().toString(), OnlineInfoResponse.class));
                break;
            case 16014: {
                ToastUtil.show(this, "已领取开播奖励");
                OnlineInfoResponse response = new OnlineInfoResponse();
                response.setReward(true);
                parseOnlineRewardCheck(response);
                break;
            }
            case 16016:
                parseSpeakerRank(16016, eventBean.getIndex(), eventBean.getMessage(), true);
                break;
            case 16017:
                parseSpeakerRank(16017, eventBean.getIndex(), eventBean.getMessage(), false);
                break;
            case 16022:
                backView.setVisibility(View.GONE);
                layout_gift.setVisibility(View.GONE);
                // falls through: reload the gift bag
            case 16023:
                try {
                    // The bag is cleared first, so a missing key_bags, an empty gift list or a
                    // parse error leaves it empty.
                    giftPackageList.clear();
                    YDYGiftPackageAdapter.notifyDataSetChanged();
                    // key_bags is a JSON object of gift id string to count. Only gifts in
                    // allGiftList with a nonzero count are listed, and the count is stored in the
                    // diamond field. Example: {"7":3} with gift id 7 gives one entry with diamond
                    // 3.
                    if (FormatUtil.isNotEmpty(Preference.getString(this, "key_bags")) && allGiftList != null
                            && allGiftList.size() > 0) {
                        // gift id -> count in the user's bag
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
                        YDYGiftPackageAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // ignored
                }
                break;
            case 20000:
                // Dismisses the dialog shown by 9997 before entering the room again.
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                enterRoom();
                break;
            case 20003:
                if (visiableToUser) {
                    finish();
                }
                break;
            case 20004:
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
                    // Only the first online user whose uid matches the event content is marked.
                    if (eventBean.getContent().equals(onlineList.get(i).getUid())) {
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
                    // Remaining free requests are 3 minus the stored count. Example: a stored 1
                    // leaves 2, so request3 may run.
                    int speakerFree = 3 - Preference.getInt(this, "speakerFree");
                    boolean ban = false;
                    // Starts at seat 1, skipping the owner seat, and stops at the first seat
                    // already held by this user.
                    for (int i = 1; i < chatSpeakerList.size(); i++) {
                        ChatSpeaker speaker = chatSpeakerList.get(i);
                        if (FormatUtil.isNotEmpty(speaker.getUid()) && speaker.getUid().equals(Preference.getString(this, "userId"))) {
                            ban = true;
                            break;
                        }
                    }
                    if (speakerFree > 0 && !ban) {
                        request3();
                    }
                }
                break;
            case 20054:
                if (Preference.getInt(this, "userGender") == 1) {
                    // For gender 1, 10 is taken off the local balance before falling through to
                    // mark the group as joined.
                    Preference.saveInt(this, "diamond", Preference.getInt(this, "diamond") - 10);
                }
                updateJoin(true);
                ToastUtil.show(this, "成功加入群组");
                // falls through: mark the group as joined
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
                // Created once and reused. 31007 dismisses it only if it was ever created.
                if (rewardDialog == null) {
                    rewardDialog = new RewardDialog(this, R.style.UserPreferDialogStyle);
                }
                rewardDialog.setDataAndEvent(eventBean.getRewardTime(), eventBean.getRewardMoney(), new RewardDialog.OnClickEvent() {
                    @Override
                    public void onConfirm(Object value) {
                        shareToMiniWX2();
                    }
                });
                break;
            case 31007:
                if (rewardDialog != null) {
                    rewardDialog.dismiss();
                }
                break;
            case 40003: {
                // The egg cost is deducted from the locally stored balance before the reply is
                // parsed. If parsing fails, the deduction and the dismissed dialog stay and no
                // result dialog appears.
                Preference.saveInt(this, "diamond", Preference.getInt(this, "diamond") - EggAmount);
                dialog_heart.setText(String.format("%s", Preference.getInt(this, "diamond")));
                isActive = false;
                jdDialog.dismiss();
                PomeloMessage.Message message = eventBean.getMessage();
                try {
                    dialog_gift_title_sub.setVisibility(View.GONE);
                    dialog_gift_iv.setVisibility(View.GONE);
                    JdGiftResponse response = new Gson().fromJson(message.getBodyJson().toString(), JdGiftResponse.class);
                    // Reward id 0 skips this block and falls to the no-reward layout below. Any
                    // other id shows the dialog and breaks out of the event switch early.
                    if (response.getRewardId() != 0) {
                        dialog_gift_back.setBackgroundResource(R.drawable.bg_jd_gift);
                        dialog_gift_state.setImageResource(R.drawable.bg_jd_gift_top);
                        int rewardId = response.getRewardId();
                        if (rewardId != 20) {
                            switch (rewardId) {
                                case 1:
                                    dialog_gift_title.setText(String.format("您获得%s爱心", response.getRewardAmount()));
                                    // Only reward 1 credits the local balance. Rewards 2 and 3
                                    // change text only, and ids 4 to 14 are the only ones that
                                    // make the subtitle visible again.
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
                                default:
                                    dialog_gift_title.setText("");
                                    dialog_gift_title_sub.setText("");
                                    break;
                            }
                        } else {
                            // reward 20: a card fragment, shown with its image
                            dialog_gift_title.setText("您获得财神卡碎片");
                            dialog_gift_title_sub.setText("");
                            dialog_gift_iv.setVisibility(View.VISIBLE);
                            // Fragment images exist only for gift ids 1 to 6. Other ids leave the
                            // image view visible but unset.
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
                                default:
                                    break;
                            }
                        }
                        jdGiftDialog.show();
                        break;
                    }
                    // no reward this time
                    dialog_gift_back.setBackgroundResource(R.drawable.bg_jd_gift_no);
                    dialog_gift_state.setImageResource(R.drawable.bg_jd_gift_top_no);
                    dialog_gift_title.setText("幸运值增加，离中大奖又近一步");
                    dialog_gift_title_sub.setText("");
                    jdGiftDialog.show();
                } catch (Exception e) {
                    // ignored
                }
                break;
            }
            case 50007:
                redPacketView.showReward(eventBean.getMessage());
                // The handler is optional; message 0 is sent only when one is set.
                if (giftHandler != null) {
                    giftHandler.sendEmptyMessage(0);
                }
                break;
            case 50008:
                shareToMiniWX2();
                break;
            default:
                break;
        }
    }

    /**
     * Stores the user's avatar URLs under their uid in avatarObject, replacing any earlier array
     * for that uid. A null map, an empty uid or an empty list returns without touching the
     * existing entry.
     */
    private void setAvatarRank(String userId, ArrayList<String> avatarList) {
        if (avatarObject == null) return;
        if (!FormatUtil.isNotEmpty(userId)) return;
        if (avatarList == null || avatarList.size() <= 0) return;
        try {
            JSONArray array = new JSONArray();
            for (String url : avatarList) {
                array.put(url);
            }
            avatarObject.put(userId, array);
        } catch (Exception e) {
            Log.d("XQSpecial==", "setAvatarRank: error" + e.getMessage());
        }
    }

    /**
     * Fills list position 0 from the owner info. The stream id is the uid with "xq" appended, the
     * same form used for guests, so uid 1001 gives "1001xq". An empty list throws inside the try
     * and is only logged.
     */
    private void setOwnerSpeaker(EnterRoom.OwnerInfo info) {
        try {
            ChatSpeaker ownerSpeaker = chatSpeakerList.get(0);
            ownerSpeaker.setStreamAvatar(info.getAvatar());
            ownerSpeaker.setStreamId(info.getUid() + "xq");
            ownerSpeaker.setStreamName(info.getNickName());
            ownerSpeaker.setGender(info.getGender());
            ownerSpeaker.setLocation(info.getLocation());
            ownerSpeaker.setUid(info.getUid());
            chatSpeakerList.set(0, ownerSpeaker);
        } catch (Exception e) {
            Log.d("XQSpecial==", "setOwnerSpeaker:Exception== " + e.getMessage());
        }
    }

    /**
     * index is the socket's 0-based guest index and is written to position index + 1. An index
     * past the end of the list throws and is logged, leaving the views unchanged. An index above 3
     * updates the list but no name view.
     */
    private void setChatSpeaker(int index, EnterRoom.Speaker speaker) {
        if (speaker == null) return;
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

            chatSpeakerList.set(index + 1, chatSpeaker);
            switch (index) {
                case 0:
                    if (isOwner) {
                        anchor_guest1_online.setVisibility(View.GONE);
                    }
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
            }
        } catch (Exception e) {
            Log.d("XQSpecial==", "setChatSpeaker:Exception== " + e.getMessage());
        }
    }

    private void changeTitle(int openCount) {
        for (int i = 0; i < layout_title.getChildCount(); i++) {
            if (i < openCount) {
                TextView textView = (TextView) layout_title.getChildAt(i);
            }
        }
    }

    private void checkRoomStatus() {
        if (FormatUtil.isNotEmpty(chatSpeakerList.get(1).getStreamId())) {
            for (int j = 2; j < chatSpeakerList.size(); j++) {
                if (FormatUtil.isNotEmpty(chatSpeakerList.get(j).getStreamId())) {
                    break;
                }
            }
        }
    }

    /**
     * position is already the list position, 1 to 4. removeUser is true only when the local user
     * takes the seat, because setInitSpeakerOn passes its startPreview flag here. Only then does
     * this device preview and publish. For other users, only the owner sees the mic icon.
     */
    private void setSpeakerOn(int position, boolean removeUser, ActionSpeakerOn actionSpeakerOn) {
        String streamId = actionSpeakerOn.getUser().getUid() + "xq";
        ChatSpeaker chatSpeaker = chatSpeakerList.get(position);
        chatSpeaker.setUid(actionSpeakerOn.getUser().getUid());
        chatSpeaker.setStreamId(streamId);
        chatSpeaker.setStreamName(actionSpeakerOn.getUser().getNickName());
        chatSpeaker.setStreamAvatar(actionSpeakerOn.getUser().getAvatar());
        chatSpeaker.setAge(actionSpeakerOn.getUser().getAge());
        chatSpeaker.setCdAge(actionSpeakerOn.getUser().getCdAge());
        chatSpeaker.setLocation(actionSpeakerOn.getUser().getLocation());
        chatSpeaker.setSpeakerMute(false);
        chatSpeakerList.set(position, chatSpeaker);

        // Going on mic clears the pending application.
        if (removeUser) {
            applyed = false;
            // Room type "2" skips the apply tag and mic enabling but still publishes below.
            if (!"2".equals(roomType)) {
                checkApplyTag(true);
                zegoLiveRoom.enableMic(true);
            }

            switch (position) {
                case 1:
                    anchor_mic_guest1.setVisibility(View.VISIBLE);
                    anchor_mic_guest1.setImageResource(R.drawable.mic);
                    zegoLiveRoom.setPreviewView(anchor_view_guest1);
                    zegoLiveRoom.setPreviewViewMode(1);
                    zegoLiveRoom.startPreview();
                    // Publishes under the same uid + "xq" id that other clients build from the
                    // uid, so they can find this stream.
                    zegoLiveRoom.startPublishing(streamId, rid, 0);
                    break;
                case 2:
                    anchor_mic_guest2.setVisibility(View.VISIBLE);
                    anchor_mic_guest2.setImageResource(R.drawable.mic);
                    zegoLiveRoom.setPreviewView(anchor_view_guest2);
                    zegoLiveRoom.setPreviewViewMode(1);
                    zegoLiveRoom.startPreview();
                    zegoLiveRoom.startPublishing(streamId, rid, 0);
                    break;
                case 3:
                    anchor_mic_guest3.setVisibility(View.VISIBLE);
                    anchor_mic_guest3.setImageResource(R.drawable.mic);
                    zegoLiveRoom.setPreviewView(anchor_view_guest3);
                    zegoLiveRoom.setPreviewViewMode(1);
                    zegoLiveRoom.startPreview();
                    zegoLiveRoom.startPublishing(streamId, rid, 0);
                    break;
                case 4:
                    anchor_mic_guest4.setVisibility(View.VISIBLE);
                    anchor_mic_guest4.setImageResource(R.drawable.mic);
                    zegoLiveRoom.setPreviewView(anchor_view_guest4);
                    zegoLiveRoom.setPreviewViewMode(1);
                    zegoLiveRoom.startPreview();
                    zegoLiveRoom.startPublishing(streamId, rid, 0);
                    break;
            }
        } else {
            switch (position) {
                case 1:
                    if (isOwner) {
                        anchor_mic_guest1.setVisibility(View.VISIBLE);
                        anchor_mic_guest1.setImageResource(R.drawable.mic);
                    }
                    break;
                case 2:
                    if (isOwner) {
                        anchor_mic_guest2.setVisibility(View.VISIBLE);
                        anchor_mic_guest2.setImageResource(R.drawable.mic);
                    }
                    break;
                case 3:
                    if (isOwner) {
                        anchor_mic_guest3.setVisibility(View.VISIBLE);
                        anchor_mic_guest3.setImageResource(R.drawable.mic);
                    }
                    break;
                case 4:
                    if (isOwner) {
                        anchor_mic_guest4.setVisibility(View.VISIBLE);
                        anchor_mic_guest4.setImageResource(R.drawable.mic);
                    }
                    break;
            }
        }
        if (actionSpeakerOn.getUser() != null) {
            switch (position) {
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
            }
        }
        // Only the owner keeps the apply list, and the seated user is taken out of it.
        if (isOwner) {

            for (ActionApply actionApply : applyUserList) {
                if (actionApply.getUid().equals(actionSpeakerOn.getUser().getUid())) {
                    // The break must follow the removal, because continuing the for-each over a
                    // modified ArrayList would throw ConcurrentModificationException.
                    applyUserList.remove(actionApply);
                    updateOnlineCount();
                    break;
                }
            }
        }
    }

    /**
     * Sends a seat event by its 0-based index to the matching slot's views. It then restores that
     * user's heart count and rank avatars from the cached JSON. Indices outside 0 to 3 do nothing.
     */
    private void setInitSpeakerOn(ActionSpeakerOn actionSpeakerOn, boolean startPreview) {
        switch (actionSpeakerOn.getIndex()) {
            case 0:
                if (isOwner) {
                    anchor_guest1_online.setVisibility(View.GONE);
                }
                anchor_view_guest1_invite.setVisibility(View.GONE);
                setSpeakerOn(actionSpeakerOn.getIndex() + 1, startPreview, actionSpeakerOn);
                if (avatarObject != null) {
                    try {
                        ArrayList<String> avatars = new ArrayList<>();
                        // The local JSONArray shadows the field, and this.avatarObject is the
                        // uid-keyed map. A missing uid yields an empty list, so initRankAvatar
                        // still runs with no avatars. A failing getString skips initRankAvatar
                        // silently.
                        JSONArray avatarObject = this.avatarObject.optJSONArray(actionSpeakerOn.getUser().getUid());
                        if (avatarObject != null && avatarObject.length() > 0) {
                            for (int i = 0; i < avatarObject.length(); i++) {
                                avatars.add(avatarObject.getString(i));
                            }
                        }
                        initRankAvatar(actionSpeakerOn.getIndex() + 1, avatars);
                    } catch (Exception e) {
                    }
                }
                break;
            case 1:
                anchor_view_guest2_invite.setVisibility(View.GONE);
                setSpeakerOn(actionSpeakerOn.getIndex() + 1, startPreview, actionSpeakerOn);

                // Heart counts are keyed by the uid just written to position 2. A missing or empty
                // entry shows "0".
                if (heartObject != null && FormatUtil.isNotEmpty(chatSpeakerList.get(2).getUid()) && FormatUtil.isNotEmpty(heartObject.optString(chatSpeakerList.get(2).getUid()))) {
                    tv_guest2.setText(heartObject.optString(chatSpeakerList.get(2).getUid()));
                } else {
                    tv_guest2.setText("0");
                }

                if (avatarObject != null) {
                    try {
                        ArrayList<String> avatars = new ArrayList<>();
                        JSONArray avatarObject = this.avatarObject.optJSONArray(actionSpeakerOn.getUser().getUid());
                        if (avatarObject != null && avatarObject.length() > 0) {
                            for (int i = 0; i < avatarObject.length(); i++) {
                                avatars.add(avatarObject.getString(i));
                            }
                        }
                        initRankAvatar(actionSpeakerOn.getIndex() + 1, avatars);
                    } catch (Exception e) {
                    }
                }
                break;
            case 2:
                anchor_view_guest3_invite.setVisibility(View.GONE);
                setSpeakerOn(actionSpeakerOn.getIndex() + 1, startPreview, actionSpeakerOn);
                if (heartObject != null && FormatUtil.isNotEmpty(chatSpeakerList.get(3).getUid()) && FormatUtil.isNotEmpty(heartObject.optString(chatSpeakerList.get(3).getUid()))) {
                    tv_guest3.setText(heartObject.optString(chatSpeakerList.get(3).getUid()));
                } else {
                    tv_guest3.setText("0");
                }

                if (avatarObject != null) {
                    try {
                        ArrayList<String> avatars = new ArrayList<>();
                        JSONArray avatarObject = this.avatarObject.optJSONArray(actionSpeakerOn.getUser().getUid());
                        if (avatarObject != null && avatarObject.length() > 0) {
                            for (int i = 0; i < avatarObject.length(); i++) {
                                avatars.add(avatarObject.getString(i));
                            }
                        }
                        initRankAvatar(actionSpeakerOn.getIndex() + 1, avatars);
                    } catch (Exception e) {
                    }
                }
                break;
            case 3:
                anchor_view_guest4_invite.setVisibility(View.GONE);
                setSpeakerOn(actionSpeakerOn.getIndex() + 1, startPreview, actionSpeakerOn);
                if (heartObject != null && FormatUtil.isNotEmpty(chatSpeakerList.get(4).getUid()) && FormatUtil.isNotEmpty(heartObject.optString(chatSpeakerList.get(4).getUid()))) {
                    tv_guest4.setText(heartObject.optString(chatSpeakerList.get(4).getUid()));
                } else {
                    tv_guest4.setText("0");
                }

                if (avatarObject != null) {
                    try {
                        ArrayList<String> avatars = new ArrayList<>();
                        JSONArray avatarObject = this.avatarObject.optJSONArray(actionSpeakerOn.getUser().getUid());
                        if (avatarObject != null && avatarObject.length() > 0) {
                            for (int i = 0; i < avatarObject.length(); i++) {
                                avatars.add(avatarObject.getString(i));
                            }
                        }
                        initRankAvatar(actionSpeakerOn.getIndex() + 1, avatars);
                    } catch (Exception e) {
                    }
                }
                break;
        }
    }

    /**
     * Codes 312, 313 and 314 resume seating, applying and going to the speaker seat. Each
     * continues only when both camera and audio are granted. Otherwise the user is told to enable
     * them in settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The result can arrive after the activity is destroyed, and then the views and the room
        // are left alone.
        if (isDestroyed()) {
            return;
        }

        switch (requestCode) {
            case 312:
                if (OSUtils.hasPermission(this, Manifest.permission.CAMERA) && OSUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
                    if (mActionSpeakerOn != null) {
                        setInitSpeakerOn(mActionSpeakerOn, true);
                    }
                } else {
                    ToastUtil.show(this, "请前往设置中打开相机/录音权限");
                }
                break;
            case 313:
                if (OSUtils.hasPermission(this, Manifest.permission.CAMERA) && OSUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
                    applySpeaker();
                } else {
                    ToastUtil.show(this, "请前往设置中打开相机/录音权限");
                }
                break;
            case 314:
                if (OSUtils.hasPermission(this, Manifest.permission.CAMERA) && OSUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
                    goToSpeaker();
                } else {
                    ToastUtil.show(this, "请前往设置中打开相机/录音权限");
                }
                break;
            default:
                break;
        }
    }

    /**
     * The local user needs camera and audio before publishing. With both granted, seating goes
     * ahead now. Otherwise the event is parked in mActionSpeakerOn and replayed from the 312
     * result.
     */
    private void request2(ActionSpeakerOn actionSpeakerOn) {
        if (OSUtils.hasPermission(this, Manifest.permission.CAMERA) && OSUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
            setInitSpeakerOn(actionSpeakerOn, true);
        } else {

            mActionSpeakerOn = actionSpeakerOn;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 312);
        }
    }

    private void speakerOn(ActionSpeakerOn actionSpeakerOn) {
        // Only the seat event for the logged-in user, whose uid equals the stored "userId", starts
        // local preview and publishing. Other users are shown without it.
        if (actionSpeakerOn.getUser().getUid().equals(Preference.getString(this, "userId"))) {

            request2(actionSpeakerOn);
        } else {
            setInitSpeakerOn(actionSpeakerOn, false);
        }
    }

    /**
     * Clears the guest slot named by the 0-based index. Playback of the stream stops in every
     * case. Publishing and preview stop only when the stream is this device's own, userId + "xq".
     * Any failure, such as a null stream id on an empty slot, is swallowed and leaves the
     * remaining steps undone.
     */
    private void speakerOff(ActionSpeakerOff actionSpeakerOff) {
        Log.d("XQSpecial==", "speakerOff: " + actionSpeakerOff.toString());
        try {
            ChatSpeaker chatSpeaker = chatSpeakerList.get(actionSpeakerOff.getIndex() + 1);
            String streamId = chatSpeaker.getStreamId();
            switch (actionSpeakerOff.getIndex()) {
                case 0:
                    zegoLiveRoom.stopPlayingStream(streamId);
                    // Matches the stream id form built in setSpeakerOn, so user 1001 stops
                    // publishing only for "1001xq".
                    if (streamId.equals(Preference.getString(this, "userId") + "xq")) {
                        zegoLiveRoom.stopPublishing();
                        zegoLiveRoom.stopPreview();
                        zegoLiveRoom.setPreviewView(null);
                    }
                    if (isOwner) {
                        anchor_guest1_online.setVisibility(View.VISIBLE);
                    }
                    anchor_view_guest1_invite.setVisibility(View.VISIBLE);
                    // resetSpeaker acts on the entry re-read from the same position, so the slot
                    // is emptied before the next seat event fills it.
                    chatSpeaker = chatSpeakerList.get(actionSpeakerOff.getIndex() + 1);
                    chatSpeaker.resetSpeaker();
                    chatSpeakerList.set(actionSpeakerOff.getIndex() + 1, chatSpeaker);
                    resetSpeakerRank1();
                    break;
                case 1:
                    tv_guest2.setText("0");
                    anchor_view_guest2_invite.setVisibility(View.VISIBLE);
                    anchor_mic_guest2.setVisibility(View.GONE);
                    zegoLiveRoom.stopPlayingStream(streamId);
                    if (streamId.equals(Preference.getString(this, "userId") + "xq")) {
                        zegoLiveRoom.stopPublishing();
                        zegoLiveRoom.stopPreview();
                        zegoLiveRoom.setPreviewView(null);
                    }
                    chatSpeaker = chatSpeakerList.get(actionSpeakerOff.getIndex() + 1);
                    chatSpeaker.resetSpeaker();
                    chatSpeakerList.set(actionSpeakerOff.getIndex() + 1, chatSpeaker);
                    resetSpeakerRank2();
                    break;
                case 2:
                    tv_guest3.setText("0");
                    anchor_view_guest3_invite.setVisibility(View.VISIBLE);
                    anchor_mic_guest3.setVisibility(View.GONE);
                    zegoLiveRoom.stopPlayingStream(streamId);
                    if (streamId.equals(Preference.getString(this, "userId") + "xq")) {
                        zegoLiveRoom.stopPublishing();
                        zegoLiveRoom.stopPreview();
                        zegoLiveRoom.setPreviewView(null);
                    }
                    chatSpeaker = chatSpeakerList.get(actionSpeakerOff.getIndex() + 1);
                    chatSpeaker.resetSpeaker();
                    chatSpeakerList.set(actionSpeakerOff.getIndex() + 1, chatSpeaker);
                    resetSpeakerRank3();
                    break;
                case 3:
                    tv_guest4.setText("0");
                    anchor_view_guest4_invite.setVisibility(View.VISIBLE);
                    anchor_mic_guest4.setVisibility(View.GONE);
                    zegoLiveRoom.stopPlayingStream(streamId);
                    if (streamId.equals(Preference.getString(this, "userId") + "xq")) {
                        zegoLiveRoom.stopPublishing();
                        zegoLiveRoom.stopPreview();
                        zegoLiveRoom.setPreviewView(null);
                    }
                    chatSpeaker = chatSpeakerList.get(actionSpeakerOff.getIndex() + 1);
                    chatSpeaker.resetSpeaker();
                    chatSpeakerList.set(actionSpeakerOff.getIndex() + 1, chatSpeaker);
                    resetSpeakerRank4();
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Empties heartObject by removing every key, so all slots later fall back to "0". A null
     * heartObject throws, and the exception is ignored.
     */
    private void cleanHeart() {
        try {
            Iterator<String> iterator = heartObject.keys();
            // collect the keys first: putting null removes the key and would break the iterator
            ArrayList<String> keys = new ArrayList<>();
            while (iterator.hasNext()) {
                keys.add(iterator.next());
            }
            for (String key : keys) {
                heartObject.put(key, null);
            }
        } catch (Exception e) {

        }
    }

	// Posts a success or error event for a socket request's response
	private static class ActionResultHandler implements OnDataHandler{

		private WeakReference<XQRoomSpecialActivity> activityRef;

		private ActionResultHandler(XQRoomSpecialActivity activity){
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void onData(PomeloMessage.Message message) {
			// The weak reference lets a late socket reply find the activity gone and do nothing.
			// Code 200 posts event 50004; any other code posts 15002 with the parsed error.
			if (null != activityRef.get() && !activityRef.get().isDestroyed()){
				BaseResponse response = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
				if (response.getCode() == 200) {
					EventBus.getDefault().post(new CustomEvent(50004));
				} else {
					EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(response.getError())));
				}
			}
		}
	}

	/**
	 * Each step from 2 to 5 lights its own label white and dims the other three; states 0, 1 and 6
	 * dim all four, and 0 and 1 also clear the heart data.
	 */
	private void setRoomStatus(int status) {
		switch (roomStatus) {
			case 0:
				tv_step2.setTextColor(getResources().getColor(R.color.color_white_half));
				tv_step3.setTextColor(getResources().getColor(R.color.color_white_half));
				tv_step4.setTextColor(getResources().getColor(R.color.color_white_half));
				tv_step5.setTextColor(getResources().getColor(R.color.color_white_half));
				cleanHeart();  //清除数据
				break;
			case 1:
				tv_step2.setTextColor(getResources().getColor(R.color.color_white_half));
				tv_step3.setTextColor(getResources().getColor(R.color.color_white_half));
				tv_step4.setTextColor(getResources().getColor(R.color.color_white_half));
				tv_step5.setTextColor(getResources().getColor(R.color.color_white_half));
				cleanHeart();  //清除数据
				break;
			case 2:
				//选择阶段
				tv_step2.setTextColor(getResources().getColor(R.color.color_white));
				tv_step3.setTextColor(getResources().getColor(R.color.color_white_half));
				tv_step4.setTextColor(getResources().getColor(R.color.color_white_half));
				tv_step5.setTextColor(getResources().getColor(R.color.color_white_half));
				break;
			case 3:
				//才艺展示
				tv_step2.setTextColor(getResources().getColor(R.color.color_white_half));
				tv_step3.setTextColor(getResources().getColor(R.color.color_white));
				tv_step4.setTextColor(getResources().getColor(R.color.color_white_half));
				tv_step5.setTextColor(getResources().getColor(R.color.color_white_half));
				break;
			case 4:
				//最终选择
				tv_step2.setTextColor(getResources().getColor(R.color.color_white_half));
				tv_step3.setTextColor(getResources().getColor(R.color.color_white_half));
				tv_step4.setTextColor(getResources().getColor(R.color.color_white));
				tv_step5.setTextColor(getResources().getColor(R.color.color_white_half));
				break;
			case 5:
				//公布结果
				tv_step2.setTextColor(getResources().getColor(R.color.color_white_half));
				tv_step3.setTextColor(getResources().getColor(R.color.color_white_half));
				tv_step4.setTextColor(getResources().getColor(R.color.color_white_half));
				tv_step5.setTextColor(getResources().getColor(R.color.color_white));
				break;
			case 6:
				//结束相亲
				tv_step2.setTextColor(getResources().getColor(R.color.color_white_half));
				tv_step3.setTextColor(getResources().getColor(R.color.color_white_half));
				tv_step4.setTextColor(getResources().getColor(R.color.color_white_half));
				tv_step5.setTextColor(getResources().getColor(R.color.color_white_half));
				break;
		}
		// The start button is only touched for the owner, and shows the next action for states 1
		// to 6. Any other state hides it. For non-owners its visibility is left as it was.
		if (isOwner) {
			btn_start.setVisibility(View.VISIBLE);
			switch (roomStatus) {
				case 1:
					btn_start.setText("立即开始");
					break;
				case 2:
					btn_start.setText("进入选择环节");
					break;
				case 3:
					btn_start.setText("进入才艺展示");
					break;
				case 4:
					btn_start.setText("进入最终选择");
					break;
				case 5:
					btn_start.setText("公布牵手结果");
					break;
				case 6:
					btn_start.setText("结束本轮相亲");
					break;
				default:
					btn_start.setVisibility(View.GONE);
					break;
			}
		}
	}

	/**
	 * Without a bind the animation view is hidden. A parse error clears onBind, so a later call
	 * hides the view instead of decoding again.
	 */
	private void showBindAnim() {
		if (parser == null) {
			parser = new SVGAParser(this);
		}
		if (onBind == null) {
			imageView_svga_special.setVisibility(View.GONE);
		} else {
			parser.decodeFromAssets("lock.svga", new SVGAParser.ParseCompletion() {
				@Override
				public void onComplete(SVGAVideoEntity videoItem) {
					SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
					String man = onBind.getSendAvatar();
					String woman = onBind.getReceiveAvatar();
                    // Avatar values that do not start with "http" are treated as paths and get the
                    // avatar base address prepended.
                    if (FormatUtil.isNotEmpty(man) && !man.startsWith("http")){
						man = String.format("%s%s", "https://cdn.example/user/avatar/v1/", man);
					}
					if (FormatUtil.isNotEmpty(woman) && !woman.startsWith("http")){
						woman = String.format("%s%s", "https://cdn.example/user/avatar/v1/", woman);
					}
					replaceAvatar(videoItem, dynamicEntity, man, woman);
				}

				@Override
				public void onError() {
					imageView_svga_special.setVisibility(View.GONE);
					onBind = null;
				}
			});
		}
	}

	/**
	 * Both bitmaps are reset so bitmaps from an earlier bind never count as loaded. The animation
	 * starts once, from whichever avatar load finishes last. If only one URL is set, it starts
	 * after that load alone. If neither is set, it starts at once with no dynamic images.
	 */
	private void replaceAvatar(final SVGAVideoEntity videoItem, final SVGADynamicEntity dynamicEntity, final String man, final String woman){
		Log.d("XQSpecial==", "onSuccessAnim:man= "+man+" woman="+woman);
		manBmp = null;
		womanBmp = null;
		if (FormatUtil.isEmpty(man) && FormatUtil.isEmpty(woman)){
			SVGADrawable drawable = new SVGADrawable(videoItem, dynamicEntity);
			imageView_svga_special.setImageDrawable(drawable);
			imageView_svga_special.startAnimation();
			imageView_svga_special.setVisibility(View.VISIBLE);
		}else{
			if (FormatUtil.isNotEmpty(man)){
				com.bumptech.glide.request.RequestOptions myOptions = RequestOptions.circleCropTransform();
				Glide.with(this).load(man).apply(myOptions).into(new SimpleTarget() {
					@Override
					public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
						loadDrawable((Drawable)resource, transition);
					}
					public void loadDrawable(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
						// This cast assumes Glide delivers a BitmapDrawable for this request.
						BitmapDrawable drawable = (BitmapDrawable) resource;
						manBmp = drawable.getBitmap();
						// The "man" and "woman" keys must match image keys inside lock.svga, or
						// the avatar is not swapped in.
						dynamicEntity.setDynamicImage(manBmp, "man");
						if (womanBmp != null || FormatUtil.isEmpty(woman)){
							SVGADrawable drawable1 = new SVGADrawable(videoItem, dynamicEntity);
							imageView_svga_special.setImageDrawable(drawable1);
							imageView_svga_special.startAnimation();
							imageView_svga_special.setVisibility(View.VISIBLE);
						}
					}
				});
			}

			if (FormatUtil.isNotEmpty(woman)){
				com.bumptech.glide.request.RequestOptions myOptions = RequestOptions.circleCropTransform();
				Glide.with(this).load(woman).apply(myOptions).into(new SimpleTarget() {
					@Override
					public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
						loadDrawable((Drawable)resource, transition);
					}
					public void loadDrawable(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
						BitmapDrawable drawable = (BitmapDrawable) resource;
						womanBmp = drawable.getBitmap();
						dynamicEntity.setDynamicImage(womanBmp, "woman");
						if (manBmp != null || FormatUtil.isEmpty(man)){
							SVGADrawable drawable1 = new SVGADrawable(videoItem, dynamicEntity);
							imageView_svga_special.setImageDrawable(drawable1);
							imageView_svga_special.startAnimation();
							imageView_svga_special.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}
	}

	/**
	 * Only an add into an empty queue kicks the handler. When the queue is not empty, the running
	 * chain reaches the new item by itself. angelShowed stops a second chain from starting while
	 * an entrance is still on screen.
	 */
	private void addAngelToList(ChatMessage message) {
		if (angelList == null) {
			angelList = new ArrayList<>();
		}
		if (angelList.size() > 0) {
			angelList.add(message);
		} else {
			angelList.add(message);
			if (!angelShowed && angelHandler != null) {
				angelHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * All entrance views are hidden first, so only the head of the queue is visible. An empty
	 * queue clears angelShowed, so the next add restarts the chain.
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
			showAngel(angelList.get(0));
			angelList.remove(0);
		} else {
			angelShowed = false;
		}
	}

	/**
	 * updateView returns how long the entrance stays up, and that value is the delay before the
	 * next queue check. An empty enterId moves straight on to the next item.
	 */
	private void showAngel(ChatMessage message) {
		Log.d("XQSpecial==", "showAngel: "+message.getNickName()+" and "+message.getAngelLevel());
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
				// Any enterId not listed above is treated as a shop entrance. Its music plays only
				// while XQApplication.ACTIVE_COUNT is positive and the shop entry has a non-empty
				// "music" value.
				default:
					if (angelHandler != null) {
						angelHandler.sendEmptyMessageDelayed(0, shopEnterView.updateView(message));
						if (XQApplication.ACTIVE_COUNT > 0) {
							JSONObject shop = DataUtil.getShopBean(this, message.getEnterId());
							if (shop != null && FormatUtil.isNotEmpty(shop.optString("music"))) {
								playSound2(shop.optString("music"));
							}
						}
					}
					break;
			}
		} else {
			if (angelHandler != null) {
				angelHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Any previous player is stopped and released first, so only one sound plays at a time. An
	 * empty url just stops the current sound. On completion the player releases itself and clears
	 * the field.
	 */
	private void playSound2(final String url) {
		try {
			if (mediaPlayer2 != null) {
				mediaPlayer2.stop();
				mediaPlayer2.release();
				mediaPlayer2 = null;
			}
			if (FormatUtil.isEmpty(url)) {
				return;
			}
			mediaPlayer2 = new MediaPlayer();
			mediaPlayer2.setDataSource(String.format("%s%s", "https://cdn.example/music/gift/", url));
			mediaPlayer2.prepareAsync();
			mediaPlayer2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mediaPlayer2.start();
				}
			});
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

	private void dismissCard() {
		if (layout_sp != null) {
			layout_sp.setVisibility(View.GONE);
		}
	}

	/**
	 * Clearing pending messages restarts the 3000 ms dismiss timer, so repeated calls keep the
	 * card up for 3 s after the last one. Years 1 to 6 pick an image; any other value hides the
	 * card at once.
	 */
	private void showCardCollect(int year) {
		if (cardDismissHandler == null) {
			cardDismissHandler = new CardDismissHandler(this);
		}
		cardDismissHandler.removeCallbacksAndMessages(null);
		cardDismissHandler.sendEmptyMessageDelayed(0, 3000);
		layout_sp.setVisibility(View.VISIBLE);
		switch (year) {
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
	 * INVISIBLE keeps the views' layout space while they are hidden between cards.
	 */
	private void checkQRList() {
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
			qrShowed = true;
			showQR(qrList.get(0));
			qrList.remove(0);
		} else {
			qrShowed = false;
		}
	}

	/**
	 * QR views are looked up on first use. Each card stays up for its updateView time plus a 200
	 * ms gap; for example, 3000 gives the next check after 3200 ms. An unknown type leaves time at
	 * 0, so the queue moves on after 200 ms.
	 */
	private void showQR(LoveDayResponse response) {
		int time = 0;
		switch (response.getType()) {
			case 1:
				if (qr1View == null) {
					qr1View = (QR1View) findViewById(R.id.qr1View);
				}
				time = qr1View.updateView(response);
				break;
			case 2:
				if (qr2View == null) {
					qr2View = (QR2View) findViewById(R.id.qr2View);
				}
				time = qr2View.updateView(response);
				break;
			case 3:
				if (qr3View == null) {
					qr3View = (QR3View) findViewById(R.id.qr3View);
				}
				time = qr3View.updateView(response);
				break;
		}
		if (qrHandler != null) {
			qrHandler.sendEmptyMessageDelayed(0, time + 200);
		}
	}

	/**
	 * The handler is created here before the first kick, because showQR only schedules the next
	 * check when qrHandler exists.
	 */
	private void addQrList(LoveDayResponse response) {
		if (qrList == null) {
			qrList = new ArrayList<>();
		}
		if (qrHandler == null) {
			qrHandler = new QRListHandler(this);
		}
		// As with the entrance queue, only an add into an empty queue starts the chain, and only
		// when no card is showing.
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
     * Runs on the main thread, so every branch may touch views directly. Routes with an empty
     * case, or not listed at all, are ignored. The message types set here are 4 for an entry, 3
     * for a gift, 2 for chat, 6 for a system line and 5 for a heart choice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBroadCast(PomeloMessage.Message message) {
        Log.d("XQSpecial==", "onBroadCast: " + message.getBodyJson() + " route==" + message.getRoute());
        switch (message.getRoute()) {
            case "onAdd":
                ChatMessage chatMessage = new Gson().fromJson(message.getBodyJson().toString(), ChatMessage.class);
                // Entries with speakerHide "2" are dropped entirely. No chat row is written, no
                // user is added and no angel entry is made.
                if (!FormatUtil.isEmpty(chatMessage.getSpeakerHide())) {
                    if ("2".equals(chatMessage.getSpeakerHide())) {
                        return;
                    }
                }
                chatMessage.setMessageType(4);
                updateData(chatMessage);
                addUser(chatMessage);
                if (FormatUtil.isNotEmpty(chatMessage.getEnterId())) {
                    addAngelToList(chatMessage);
                }
                break;
            case "onGift":
                ChatMessage chatMessage1 = new Gson().fromJson(message.getBodyJson().toString(), ChatMessage.class);
                Log.d("XQSpecial==", "onBroadCast: onGift" + chatMessage1.toString());
                chatMessage1.setMessageType(3);
                // The two single gifts are checked before the full list. If no id matches
                // anywhere, the name and icon stay as the server sent them.
                if (null != diamondGift && chatMessage1.getGiftId() == diamondGift.getId()) {
                    chatMessage1.setGiftName(diamondGift.getName());
                    chatMessage1.setGiftIcon(diamondGift.getImg());
                } else if (null != bdGift && chatMessage1.getGiftId() == bdGift.getId()) {
                    chatMessage1.setGiftName(bdGift.getName());
                    chatMessage1.setGiftIcon(bdGift.getImg());
                } else if (null != allGiftList) {
                    Iterator<Gift> iterator = allGiftList.iterator();
                    while (iterator.hasNext()) {
                        Gift gift = iterator.next();
                        if (gift.getId() == chatMessage1.getGiftId()) {
                            chatMessage1.setGiftName(gift.getName());
                            chatMessage1.setGiftIcon(gift.getImg());
                            break;
                        }
                    }
                }
                updateData(chatMessage1);
                updateSY(chatMessage1);
                addGiftToList(chatMessage1);
                break;
            case "onLeave":
                ActionLeave actionLeave = new Gson().fromJson(message.getBodyJson().toString(), ActionLeave.class);
                // A body without a uid removes nobody.
                if (actionLeave == null || actionLeave.getUid() == null) {
                } else {
                    removeUser(actionLeave.getUid());
                }
                break;
            case "onSpeaker":
                speakerOn(new Gson().fromJson(message.getBodyJson().toString(), ActionSpeakerOn.class));
                break;
            case "onSpeakerOne":
                // This route is handled the same way as onSpeaker, with the same body type.
                speakerOn(new Gson().fromJson(message.getBodyJson().toString(), ActionSpeakerOn.class));
                break;
            case "onUnspeaker":
                break;
            case "onForbid":
                Log.d("XQSpecial==", "onBroadCast:onForbid== " + message.getBodyJson());
                // Only the current user is affected. Nothing in this method sets isForbidSpeak
                // back to false, so input stays disabled for the rest of this screen.
                if (new Gson().fromJson(message.getBodyJson().toString(), ActionForbid.class).getUid().equals(Preference.getString(XQRoomSpecialActivity.this, "userId"))) {
                    isForbidSpeak = true;
                    input_message.setEnabled(false);
                    ToastUtil.show(this, "您在当前房间被禁言");
                }
                break;
            case "onKickRoom":
                ActionKick kickModel = new Gson().fromJson(message.getBodyJson().toString(), ActionKick.class);
                // Only a kick aimed at the current user closes the screen. Kicks for others are
                // ignored here.
                if (kickModel.getUid().equals(Preference.getString(this, "userId"))) {
                    Toast.makeText(XQRoomSpecialActivity.this, "您已被踢出房间", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            case "onApply":
                parseApplyFriend(new Gson().fromJson(message.getBodyJson().toString(), ActionApplyFriend.class));
                break;
            case "onUpdate":
                break;
            case "onInviteGuest":
                // Invites that arrive before the user has entered the room are dropped.
                if (!isInRoom) {
                    return;
                }
                ActionInvite roomInvite = new Gson().fromJson(message.getBodyJson().toString(), ActionInvite.class);
                StringBuilder builder = new StringBuilder();
                if (roomInvite.getGender() == 2) {
                    builder.append("红娘").append(roomInvite.getNickName()).append("邀请您来上麦");
                } else {
                    builder.append("月老").append(roomInvite.getNickName()).append("邀请您来上麦");
                }
                // The cost note is added only when the stored gender is not 2. Three free uses are
                // counted against speakerFree. For example, speakerFree 1 leaves 2, so the invite
                // is free; speakerFree 3 leaves 0, so the 15-heart note is shown.
                if (Preference.getInt(this, "userGender") != 2) {
                    if ((3 - Preference.getInt(this, "speakerFree")) > 0) {
                        builder.append("（本次免费）");
                    } else {
                        builder.append("（上麦需要消耗15爱心）");
                    }
                }
                // The dialog is built only once. Its text comes from the first invite, and later
                // invites only show it again.
                if (inviteDialog == null) {
                    inviteDialog = new AlertDialog.Builder(this).setTitle("提示").setMessage(builder.toString()).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            checkSpeakerStatus();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setCancelable(false).create();
                }
                // This avoids calling show on a dialog that is already on screen.
                if (!inviteDialog.isShowing()) {
                    inviteDialog.show();
                }

                break;
            case "onRoomDestroy":
                ActionRoomDestroy actionRoomDestroy = new Gson().fromJson(message.getBodyJson().toString(), ActionRoomDestroy.class);
                // The score dialog appears only if the current user is in the ranks. The first
                // matching rank wins.
                if (actionRoomDestroy.getRanks() != null && actionRoomDestroy.getRanks().size() > 0) {
                    ActionRoomDestroy.Rank rank = null;
                    for (int i = 0; i < actionRoomDestroy.getRanks().size(); i++) {
                        rank = actionRoomDestroy.getRanks().get(i);
                        if (Preference.getString(this, "userId").equals(rank.getUid())) {//字符串判断使用equals
                            tv_tag2.setText(String.format("恭喜你在本次非诚勿扰获得积分：%s分", rank.getScore()));
                            destroyDialog.show();
                            break;
                        }
                    }
                }
                // This event is posted on every destroy, whether or not the user had a rank.
                EventBus.getDefault().post(new CustomEvent(15006));
                break;
            case "onMessage":

                ChatMessage chatMessage2 = new Gson().fromJson(message.getBodyJson().toString(), ChatMessage.class);
                // Only the type "system" gives a system line. Anything else, including an empty
                // type, becomes normal chat.
                if (FormatUtil.isNotEmpty(chatMessage2.getType()) && "system".equals(chatMessage2.getType())) {
                    chatMessage2.setMessageType(6);
                } else {
                    chatMessage2.setMessageType(2);
                }
                updateData(chatMessage2);
                break;
            case "onGroupForbid":
                break;
            case "onGroupMessage":
                break;
            case "onGroupOperate":
                break;
            case "onGroupGift":
                break;
            case "onGoldLevelUp":
                ActionUpdate actionUpdate = new Gson().fromJson(message.getBodyJson().toString(), ActionUpdate.class);
                // Only matchmaker level "3" reacts. The dialog is created once and reused, and its
                // listener is replaced on each such message.
                if (FormatUtil.isNotEmpty(actionUpdate.getMatchmaker()) && "3".equals(actionUpdate.getMatchmaker())) {
                    EventBus.getDefault().post(new CustomEvent(20023));
                    if (mCSDialog == null) {
                        mCSDialog = new CSDialog(this, R.style.UserPreferDialogStyle);
                    }
                    mCSDialog.setDataAndEvent(new CSDialog.OnClickEvent() {
                        @Override
                        public void onConfirm(int position) {
                        }
                    });
                }
                break;
            case "onWorld":
                break;
            case "onLook":
                break;
            case "onSpeakerApply":
                ActionApply roomApply = new Gson().fromJson(message.getBodyJson().toString(), ActionApply.class);
                addApply(roomApply);
                break;
            case "onUnspeakerOne":
                speakerOff(new Gson().fromJson(message.getBodyJson().toString(), ActionSpeakerOff.class));
                break;
            case "onPrivate":
                break;
            case "onRoomStatus":
                ActionRoomStatus actionRoomStatus = new Gson().fromJson(message.getBodyJson().toString(), ActionRoomStatus.class);
                // The status is stored before the switch, so later code sees the new stage.
                roomStatus = actionRoomStatus.getStatus();
                setRoomStatus(actionRoomStatus.getTime());
                // These params are changed only in stages 2 to 5. They are written back after the
                // switch for every status, because a changed size does not take effect until
                // setLayoutParams is called.
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) animation_part.getLayoutParams();
                switch (roomStatus) {
                    // Statuses 0 and 1 reset the three guest heart counts to 0.
                    case 0:
                    case 1:
                        tv_guest2.setText(String.valueOf(0));
                        tv_guest3.setText(String.valueOf(0));
                        tv_guest4.setText(String.valueOf(0));
                        break;
                    case 2:
                        // Stages 2 to 5 all use a width of 346 dp. Stages 2 and 4 are 218 dp high,
                        // and stages 3 and 5 are 247 dp high. Each value is converted to pixels
                        // for the current screen.
                        layoutParams.width = FormatUtil.Dp2Px(this, 346);
                        layoutParams.height = FormatUtil.Dp2Px(this, 218);
                        animation_part.setImageResource(R.drawable.part2);
                        partHandler.sendEmptyMessage(0);
                        break;
                    case 3:
                        layoutParams.width = FormatUtil.Dp2Px(this, 346);
                        layoutParams.height = FormatUtil.Dp2Px(this, 247);
                        animation_part.setImageResource(R.drawable.part3);
                        partHandler.sendEmptyMessage(0);
                        break;
                    case 4:
                        layoutParams.width = FormatUtil.Dp2Px(this, 346);
                        layoutParams.height = FormatUtil.Dp2Px(this, 218);
                        animation_part.setImageResource(R.drawable.part4);
                        partHandler.sendEmptyMessage(0);
                        break;
                    case 5:
                        layoutParams.width = FormatUtil.Dp2Px(this, 346);
                        layoutParams.height = FormatUtil.Dp2Px(this, 247);
                        animation_part.setImageResource(R.drawable.part5);
                        partHandler.sendEmptyMessage(0);
                        break;
                    // The final stage hides the back view and both heart layouts. The parser is
                    // created on first use and kept for later.
                    case 6:
                        ///显示动画
                        backView.setVisibility(View.GONE);
                        layout_heart_type1.setVisibility(View.GONE);
                        layout_heart_type2.setVisibility(View.GONE);
                        if (parser == null) {
                            parser = new SVGAParser(this);
                        }
                        // A non-empty winner uid plays the success animation. An empty one plays
                        // the fail animation.
                        if (FormatUtil.isNotEmpty(actionRoomStatus.getWinnerUid())) {
                            /*有结果*/
                            parser.decodeFromAssets("success.svga", new SVGAParser.ParseCompletion() {
                                @Override
                                public void onComplete(SVGAVideoEntity videoItem) {
                                    imageView_svga_special.setVisibility(View.VISIBLE);
                                    SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
                                    String avatar = null;
                                    String avatar1 = null;
                                    // In room type "3", the first avatar is slot 1 and the second
                                    // is the winner. In other room types the order is swapped. The
                                    // winner is searched from slot 2 onward, so slot 1 is never
                                    // taken as the winner. A relative avatar path gets the CDN
                                    // prefix, and a full http address is used as is.
                                    if ("3".equals(roomType)) {
                                        avatar = chatSpeakerList.get(1).getStreamAvatar();
                                        if (FormatUtil.isNotEmpty(avatar)
                                                &&
                                                !avatar.startsWith("http")) {
                                            avatar = "https://a-cdn.app.example/user/avatar/v1/" + avatar;
                                        }
                                        for (int i = 2; i < chatSpeakerList.size(); i++) {
                                            ChatSpeaker chatSpeaker = chatSpeakerList.get(i);
                                            if (FormatUtil.isNotEmpty(chatSpeaker.getUid()) && chatSpeaker.getUid().equals(actionRoomStatus.getWinnerUid())) {
                                                avatar1 = chatSpeaker.getStreamAvatar();
                                                if (FormatUtil.isNotEmpty(avatar1)
                                                        &&
                                                        !avatar1.startsWith("http")) {
                                                    avatar1 = "https://a-cdn.app.example/user/avatar/v1/" + avatar1;
                                                    break;
                                                }
                                            }
                                        }
                                    } else {
                                        // here the winner's avatar is passed first
                                        avatar1 = chatSpeakerList.get(1).getStreamAvatar();
                                        if (FormatUtil.isNotEmpty(avatar1)
                                                &&
                                                !avatar1.startsWith("http")) {
                                            avatar1 = "https://a-cdn.app.example/user/avatar/v1/" + avatar1;
                                        }

                                        for (int i = 2; i < chatSpeakerList.size(); i++) {
                                            ChatSpeaker chatSpeaker = chatSpeakerList.get(i);
                                            if (FormatUtil.isNotEmpty(chatSpeaker.getUid()) && chatSpeaker.getUid().equals(actionRoomStatus.getWinnerUid())) {
                                                avatar = chatSpeaker.getStreamAvatar();
                                                if (FormatUtil.isNotEmpty(avatar)
                                                        &&
                                                        !avatar.startsWith("http")) {
                                                    avatar = "https://a-cdn.app.example/user/avatar/v1/" + avatar;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // Either avatar may still be null if the slot or the winner
                                    // was not found.
                                    replaceAvatar(videoItem, dynamicEntity, avatar, avatar1);
                                }

                                @Override
                                public void onError() {
                                    // If the asset cannot be parsed, the animation view is hidden
                                    // rather than left blank.
                                    imageView_svga_special.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            parser.decodeFromAssets("fail.svga", new SVGAParser.ParseCompletion() {
                                @Override
                                public void onComplete(SVGAVideoEntity videoItem) {
                                    imageView_svga_special.setVisibility(View.VISIBLE);
                                    SVGADrawable drawable = new SVGADrawable(videoItem);
                                    imageView_svga_special.setImageDrawable(drawable);
                                    imageView_svga_special.startAnimation();
                                }

                                @Override
                                public void onError() {
                                    imageView_svga_special.setVisibility(View.GONE);
                                }
                            });
                        }
                        break;
                    default:
                        break;
                }
                animation_part.setLayoutParams(layoutParams);
                break;
            case "onChooseHeart":

                ActionChooseHeart chooseHeartModel = new Gson().fromJson(message.getBodyJson().toString(), ActionChooseHeart.class);
                try {

                    // Scores are keyed by uid. Slots 2, 3 and 4 feed tv_guest2, tv_guest3 and
                    // tv_guest4. A missing or empty score shows 0 and leaves heartObject unchanged
                    // for that uid. Any exception, such as fewer than five slots, skips the rest
                    // of this branch, including the chat row.
                    JSONObject json = new JSONObject(chooseHeartModel.getHeartScores().toString());
                    ChatSpeaker user2 = chatSpeakerList.get(2);
                    ChatSpeaker user3 = chatSpeakerList.get(3);
                    ChatSpeaker user4 = chatSpeakerList.get(4);


                    if (FormatUtil.isNotEmpty(user2.getUid()) && FormatUtil.isNotEmpty(json.optString(user2.getUid()))) {
                        tv_guest2.setText(json.optString(user2.getUid()));
                        heartObject.put(user2.getUid(), json.optString(user2.getUid()));
                    } else {
                        tv_guest2.setText(String.valueOf(0));
                    }
                    if (FormatUtil.isNotEmpty(user3.getUid()) && FormatUtil.isNotEmpty(json.optString(user3.getUid()))) {
                        tv_guest3.setText(json.optString(user3.getUid()));
                        heartObject.put(user3.getUid(), json.optString(user3.getUid()));
                    } else {
                        tv_guest3.setText(String.valueOf(0));
                    }
                    if (FormatUtil.isNotEmpty(user4.getUid()) && FormatUtil.isNotEmpty(json.optString(user4.getUid()))) {
                        tv_guest4.setText(json.optString(user4.getUid()));
                        heartObject.put(user4.getUid(), json.optString(user4.getUid()));
                    } else {
                        tv_guest4.setText(String.valueOf(0));
                    }
                    ChatMessage heartChatMessage = new ChatMessage();
                    ChatSpeaker sourceChatSpeaker = null;
                    ChatSpeaker destChatSpeaker = null;
                    // The scan starts at slot 1, skipping the owner, and passes over empty slots.
                    // The source check comes first, so a uid that equals both the chooser and the
                    // chosen fills only the sender fields. If either side is not on a slot, its
                    // fields stay unset.
                    for (int i = 1; i < chatSpeakerList.size(); i++) {
                        ChatSpeaker chatSpeaker = chatSpeakerList.get(i);
                        if (FormatUtil.isNotEmpty(chatSpeaker.getUid())) {
                            if (chooseHeartModel.getUid().equals(chatSpeaker.getUid())) {
                                sourceChatSpeaker = chatSpeaker;

                                heartChatMessage.setAvatar(sourceChatSpeaker.getStreamAvatar());
                                heartChatMessage.setNickName(sourceChatSpeaker.getStreamName());
                                heartChatMessage.setGender(sourceChatSpeaker.getGender());
                                heartChatMessage.setUid(sourceChatSpeaker.getUid());
                            } else if (chooseHeartModel.getChooseUid().equals(chatSpeaker.getUid())) {
                                destChatSpeaker = chatSpeaker;
                                heartChatMessage.setReceiverAvatar(destChatSpeaker.getStreamAvatar());
                                heartChatMessage.setReceiverName(destChatSpeaker.getStreamName());
                                heartChatMessage.setReceiverGender(destChatSpeaker.getGender());
                                heartChatMessage.setReceiverId(destChatSpeaker.getUid());
                            }
                        }
                    }
                    heartChatMessage.setGiftAmount(chooseHeartModel.getScore());
                    heartChatMessage.setMessageType(5);
                    updateData(heartChatMessage);
                } catch (Exception e) {
                }


                break;
            case "onRoomTopAvatar":
                Log.d("XQSpecial==", "onBroadCast: onRoomTopAvatar" + message.getBodyJson().toString());
                ActionRoomTopAvatar actionRoomTopAvatar = new Gson().fromJson(message.getBodyJson().toString(), ActionRoomTopAvatar.class);
                // redRainCount is raised only from 0 to 1 here. Repeated rain flags leave it at 1.
                if (actionRoomTopAvatar.isRedPacketRain()) {
                    if (redRainCount == 0) {
                        redRainCount++;
                    }
                }
                if (FormatUtil.isNotEmpty(actionRoomTopAvatar.getType())) {
                    // "owner" maps to slot 0, and "speakerN" maps to slot N+1. For example,
                    // "speaker2" maps to slot 3.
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
                    }
                }
                break;
            case "onAuto":
                break;
            case "onSpeakerExclusive":
                break;
            case "onSpeakerMute":
                ActionMute actionMute = new Gson().fromJson(message.getBodyJson().toString(), ActionMute.class);

                // The mute index counts guests from 0, while the list has the owner at slot 0,
                // hence the +1. For example, index 2 is slot 3, which is anchor_mic_guest3.
                String muteUid = chatSpeakerList.get(actionMute.getIndex() + 1).getUid();
                switch (actionMute.getIndex()) {
                    case 0:
                        anchor_mic_guest1.setImageResource(actionMute.isMute() ? R.drawable.mic_mute : R.drawable.mic);
                        break;
                    case 1:
                        anchor_mic_guest2.setImageResource(actionMute.isMute() ? R.drawable.mic_mute : R.drawable.mic);
                        break;
                    case 2:
                        anchor_mic_guest3.setImageResource(actionMute.isMute() ? R.drawable.mic_mute : R.drawable.mic);
                        break;
                    case 3:
                        anchor_mic_guest4.setImageResource(actionMute.isMute() ? R.drawable.mic_mute : R.drawable.mic);
                        break;
                }
                // The local microphone is switched only when the muted slot belongs to the current
                // user. Mute true turns the mic off.
                if (FormatUtil.isNotEmpty(muteUid) && muteUid.equals(Preference.getString(this, "userId"))) {
                    zegoLiveRoom.enableMic(!actionMute.isMute());
                }
                break;
            case "onCollectCard":
                CardCollectResponse response = new Gson().fromJson(message.getBodyJson().toString(), CardCollectResponse.class);
                showCardCollect(response.getCardId());
                break;
            case "onLoverDay":
                addQrList(new Gson().fromJson(message.getBodyJson().toString(), LoveDayResponse.class));
                break;
            case "onLoveApply"://情缘绑定信息
                ActionQLBindMsg bindMsg = new Gson().fromJson(message.getBodyJson().toString(), ActionQLBindMsg.class);
                tv_ql_title.setText(bindMsg.getNickName());
                tv_ql_title_sub.setText(String.format("ID:%s", bindMsg.getUid()));
                // The requester's uid is kept so that the answer from the bind dialog can name
                // them.
                sendUid = bindMsg.getUid();
                String avatar = bindMsg.getAvatar();
                // A full http avatar is used as is, and a relative path gets the CDN prefix. With
                // no avatar, gender 2 shows the girl default and any other gender shows the boy
                // default.
                if (FormatUtil.isNotEmpty(avatar)) {
                    if (avatar.startsWith("http")) {
                        ImageUtil.showImg(this, avatar, iv_ql_icon, true);
                    } else {
                        ImageUtil.showImg(this, "https://a-cdn.app.example/user/avatar/v1/" + avatar, iv_ql_icon, true);
                    }
                } else {
                    if (bindMsg.getGender() == 2) {
                        ImageUtil.showImg(this, R.drawable.default_girl, iv_ql_icon, true);
                    } else {
                        ImageUtil.showImg(this, R.drawable.default_boy, iv_ql_icon, true);
                    }
                }
                // The dialog is shown only if it was already built. The fields above are filled in
                // either case.
                if (qlBindDialog != null) {
                    qlBindDialog.show();
                }
                break;
            case "onLoveBind"://绑定情缘
                // The parsed bind is kept in a field. The system line is added before the
                // animation starts. The list entry uses type 3, with the sender in the main fields
                // and the receiver in the receiver fields.
                onBind = new Gson().fromJson(message.getBodyJson().toString(), ActionOnBind.class);
                ChatMessage systemMsg = new ChatMessage();
                systemMsg.setMessageType(6);
                systemMsg.setContent(String.format("恭喜%s和%s成为平台认证情侣", onBind.getSendNickName(), onBind.getReceiveNickName()));
                updateData(systemMsg);
                showBindAnim();
                LoveDayResponse qlBindMsg = new LoveDayResponse();
                qlBindMsg.setAvatar(onBind.getSendAvatar());
                qlBindMsg.setReceiverAvatar(onBind.getReceiveAvatar());
                qlBindMsg.setGender(onBind.getSendGender());
                qlBindMsg.setReceiverGender(onBind.getReceiveGender());
                qlBindMsg.setNickName(onBind.getSendNickName());
                qlBindMsg.setReceiverName(onBind.getReceiveNickName());
                qlBindMsg.setType(3);
                addQrList(qlBindMsg);
                break;
        }
    }

    /**
     * Takes the next gift off the queue. The three animation views are hidden first so the
     * previous gift does not stay on screen under the next one.
     */
    private void checkSendGiftList() {
        animation_image3.setVisibility(View.GONE);
        animation6.setVisibility(View.GONE);
        animation100.setVisibility(View.GONE);
        if (sendGiftList != null && sendGiftList.size() > 0) {
            // cardMsg always points at the gift now showing, and is null when the queue is
            // drained.
            cardMsg = sendGiftList.get(0);
            showGift(sendGiftList.get(0));
            sendGiftList.remove(0);
        } else {
            cardMsg = null;
            sendGiftShowed = false;
            // Red rain runs only after the gift queue is empty, so it never overlaps a gift
            // animation. redHandler gets a message 18500 ms after the rain starts.
            if (sendGiftList != null && sendGiftList.size() == 0 && redRainCount > 0) {
                redPacketView.setVisibility(View.GONE);
                redPacketView.startRedRain();
                if (redHandler != null) {
                    redHandler.sendEmptyMessageDelayed(0, 18500L);
                }
            }
        }
    }

    /**
     * Both branches enqueue. Only a push onto an empty queue with nothing showing starts the chain
     * through giftHandler. Otherwise checkSendGiftList picks the gift up after the current one
     * ends.
     */
    private void addGiftToList(ChatMessage chatMessage) {
        if (sendGiftList.size() > 0) {
            sendGiftList.add(chatMessage);
        } else {
            sendGiftList.add(chatMessage);
            if (!sendGiftShowed) {
                if (giftHandler != null) {
                    giftHandler.sendEmptyMessage(0);
                }
            }
        }
    }

    /**
     * Looks up the gift id in the cached JSON array and returns the first match's "url". It
     * returns null when nothing is cached, no id matches or parsing throws. A match without "url"
     * yields "", which showGift treats the same as null.
     */
    private String getAnimation(ChatMessage chatMessage) {
        String animStr = Preference.getString(XQRoomSpecialActivity.this, "key_anim_content");
        if (FormatUtil.isNotEmpty(animStr)) {
            try {
                JSONArray jsonArray = new JSONArray(animStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    int id = jsonObject.optInt("id");
                    if (id == chatMessage.getGiftId()) {
                        return jsonObject.optString("url");
                    }
                }
            } catch (Exception e) {

            }
        }
        return null;
    }

    /**
     * No request is sent when the view reports no click data. Success for this reply is error ==
     * 0, not code 200.
     */
    private void redRain() {
        try {
            JSONObject jsonObject = redPacketView.getRedClickCount();
            if (jsonObject == null) {
                return;
            }

            XQApplication.getClient(this).request("hall.hallHandler.redPacketRain", jsonObject.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQSpecial==", "onData:loverMatch== " + message.getBodyJson());
                    BaseResponse response = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (response.getError() == 0) {
                        EventBus.getDefault().post(new CustomEvent(50007, message));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(response.getError())));
                    }
                }
            });

        } catch (Exception ignored) {
        }
    }

    /**
     * Same lookup as getAnimation, but it returns the "music" field.
     */
    private String getMusic(ChatMessage chatMessage) {
        String animStr = Preference.getString(XQRoomSpecialActivity.this, "key_anim_content");
        if (FormatUtil.isNotEmpty(animStr)) {
            try {
                JSONArray jsonArray = new JSONArray(animStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    int id = jsonObject.optInt("id");
                    if (id == chatMessage.getGiftId()) {
                        return jsonObject.optString("music");
                    }
                }
            } catch (Exception e) {

            }
        }
        return null;
    }

    /**
     * Only one gift sound exists at a time: any current player is stopped and released before a
     * new one is made. An empty name only stops the current sound.
     */
    private void playSound(final String name) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (FormatUtil.isEmpty(name)) {
                return;
            }
            mediaPlayer = new MediaPlayer();
            // The name is appended to a fixed base URL, e.g. "a.mp3" becomes
            // ".../music/gift/a.mp3".
            mediaPlayer.setDataSource(String.format("%s%s", "https://cdn.example/music/gift/", name));
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                    Log.d("XQSpecial==", "playSound: " + mediaPlayer.getDuration());
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            });
        } catch (Exception ignored) {
        }
    }

    private void showGift(ChatMessage chatMessage) {
        if (parser == null) {
            parser = new SVGAParser(XQRoomSpecialActivity.this);
        }
        // Set before any async decode so addGiftToList does not start a second chain while this
        // gift loads.
        sendGiftShowed = true;
        String animation = getAnimation(chatMessage);
        final String music = getMusic(chatMessage);
        if (FormatUtil.isNotEmpty(animation)) {
            try {
                parser.decodeFromURL(new URL(animation), new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(SVGAVideoEntity mSVGAVideoEntity) {
                        imageView_svga.setVisibility(View.VISIBLE);
                        SVGADrawable mSVGADrawable = new SVGADrawable(mSVGAVideoEntity);
                        imageView_svga.setImageDrawable(mSVGADrawable);
                        imageView_svga.startAnimation();
                        // The sound is played only while XQApplication.ACTIVE_COUNT is above zero.
                        // The animation plays either way.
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
            chatMessage.getGiftId();
            animation_image3.setLayoutParams(layoutParams);
            // Used only when the gift has no animation URL. Each id's view returns its own run
            // time, which becomes the delay before the next gift.
            switch (chatMessage.getGiftId()) {
                case 100:
                    int duration = animation100.updateView(chatMessage);
                    if (giftHandler != null) {
                        giftHandler.sendEmptyMessageDelayed(0, duration);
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
                        public void onComplete(SVGAVideoEntity mSVGAVideoEntity) {
                            imageView_svga.setVisibility(View.VISIBLE);
                            SVGADrawable mSVGADrawable = new SVGADrawable(mSVGAVideoEntity);
                            imageView_svga.setImageDrawable(mSVGADrawable);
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
                case 6:
                    if (giftHandler != null) {
                        int time = animation6.updateView(50);
                        giftHandler.sendEmptyMessageDelayed(0, time);
                    }
                    break;
                // Ids with no local animation advance the queue at once.
                default:
                    if (giftHandler != null) {
                        giftHandler.sendEmptyMessage(0);
                    }
                    break;
            }
        }
    }

    // Owner's share: 50% of gifts to the room itself, 40% of gifts to online users
    private void updateSY(ChatMessage chatMessage) {
        if (isOwner) {
            if (!rid.equals(chatMessage.getReceiverId())) {
                for (ChatMessage message : onlineList) {
                    if (message.getUid().equals(chatMessage.getReceiverId())) {
                        ownerSy += (Long.parseLong(chatMessage.getCostAmount()) * 0.4);
                        break;
                    }
                }
            } else {
                ownerSy += (Long.parseLong(chatMessage.getCostAmount()) * 0.5);
            }
            Log.d("XQSpecial==", "updateSY: " + ownerSy);

        }
    }

    /**
     * The time label is recomputed over the whole list on every add. A type-2 message shows its
     * time when it is more than 180000 ms (3 min) after the last shown one. For example, with
     * messages at T, T+100000 and T+200000, the first and third are marked, because the gap is
     * measured from T.
     */
    private void updateData(ChatMessage chatMessage) {
        mList.add(chatMessage);
        long lastTime = 0;
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getMessageType() == 2) {
                if (mList.get(i).getTime() - lastTime > 180000) {
                    mList.get(i).setTimeShow(true);
                    lastTime = mList.get(i).getTime();
                }
            }
        }
        adapter.notifyDataSetChanged();
        recyclerView.smoothScrollToPosition(mList.size());
    }

    /**
     * Values starting with "http" are used as given. Anything else is treated as a relative avatar
     * path under the avatar base URL. A null path leaves the view unchanged.
     */
    private void setImage(ImageView imageView, String path) {
        if (path != null) {
            if (path.startsWith("http")) {
                ImageUtil.showImg(this, path, imageView, true);
            } else {
                ImageUtil.showImg(this, "https://cdn.example/user/avatar/v1/" + path, imageView, true);
            }
        }
    }

    /**
     * Same as setImage, but it passes false to ImageUtil instead of true.
     */
    private void setImageRect(ImageView imageView, String path) {
        if (path != null) {
            if (path.startsWith("http")) {
                ImageUtil.showImg(this, path, imageView, false);
            } else {
                ImageUtil.showImg(this, "https://cdn.example/user/avatar/v1/" + path, imageView, false);
            }
        }
    }

    private void setContent(TextView textView, String content) {
        textView.setText(content);
    }

    /**
     * Owner only. The current user is never added, and entries are de-duplicated by uid. The count
     * is refreshed even when the user is the owner themself.
     */
    private void addUser(ChatMessage chatMessage) {
        if (isOwner) {
            if (!chatMessage.getUid().equals(Preference.getString(this, "userId"))) {
                boolean contains = false;
                for (ChatMessage message : onlineList) {
                    if (message.getUid().equals(chatMessage.getUid())) {
                        contains = true;
                        break;
                    }
                }
                if (!contains) {
                    onlineList.add(chatMessage);
                }
                if (allAdapter != null) {
                    allAdapter.notifyDataSetChanged();
                }
            }
            updateOnlineCount();
        }
    }

    private void addApply(ActionApply apply) {
        if (!isOwner) {
            return;
        }
        // Applies only to users already in the online list. The new apply is appended after
        // matching entries are removed, so it sits at the end of applyUserList.
        for (int i = 0; i < onlineList.size(); i++) {
            if (onlineList.get(i).getUid().equals(apply.getUid())) {
                ChatMessage message = onlineList.get(i);
                message.setSpeakerApply(apply.isSpeakerApply());
                onlineList.set(i, message);
                part1Adapter.notifyDataSetChanged();
                for (int j = 0; j < applyUserList.size(); j++) {
                    ActionApply userApply = applyUserList.get(j);
                    if (userApply.getUid().equals(apply.getUid())) {
                        applyUserList.remove(userApply);
                    }
                }
                applyUserList.add(apply);
                break;
            }
        }
        updateOnlineCount();

    }

    /**
     * Owner bookkeeping removes the first matching entry from each list, then the speaker slots
     * are checked for every viewer.
     */
    private void removeUser(String uid) {
        if (isOwner) {
            for (ActionApply apply : applyUserList) {
                if (apply.getUid().equals(uid)) {
                    applyUserList.remove(apply);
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
            if (FormatUtil.isNotEmpty(streamId)) {
                // A speaker's stream id is the uid plus "xq". Only the first slot with that stream
                // is handled.
                if ((uid + "xq").equals(streamId)) {
                    zegoLiveRoom.stopPlayingStream(streamId);
                    // Slot 0 is never reset here; only its stream is stopped. Slots 1 to 4 show
                    // their invite button again and clear their speaker data and rank.
                    switch (i) {
                        case 1:

                            if (isOwner) {
                                anchor_guest1_online.setVisibility(View.VISIBLE);
                            }
                            anchor_view_guest1_invite.setVisibility(View.VISIBLE);
                            ChatSpeaker speaker2 = chatSpeakerList.get(i);
                            speaker2.resetSpeaker();
                            chatSpeakerList.set(i, speaker2);
                            resetSpeakerRank1();

                            break;
                        case 2:
                            tv_guest2.setText("0");
                            anchor_view_guest2_invite.setVisibility(View.VISIBLE);
                            ChatSpeaker speaker3 = chatSpeakerList.get(i);
                            speaker3.resetSpeaker();
                            chatSpeakerList.set(i, speaker3);
                            resetSpeakerRank2();

                            break;
                        case 3:
                            tv_guest3.setText("0");
                            anchor_view_guest3_invite.setVisibility(View.VISIBLE);
                            ChatSpeaker speaker4 = chatSpeakerList.get(i);
                            speaker4.resetSpeaker();
                            chatSpeakerList.set(i, speaker4);
                            resetSpeakerRank3();

                            break;
                        case 4:
                            tv_guest4.setText("0");
                            anchor_view_guest4_invite.setVisibility(View.VISIBLE);
                            ChatSpeaker speaker5 = chatSpeakerList.get(i);
                            speaker5.resetSpeaker();
                            chatSpeakerList.set(i, speaker5);
                            resetSpeakerRank4();

                            break;
                    }
                    break;
                }
            }
        }
        if (isOwner) {
            // The invite panel is rebuilt only while it is on screen.
            if (layout_online.getVisibility() == View.VISIBLE) {
                updateInviteData();
            }
        }
    }

    private void updateOnlineCount() {
        // For example, 2 applies and 5 online users give "2申请/5在线". Both guest labels show the
        // same text.
        String content = applyUserList.size() + "申请/" +onlineList.size()+"在线";
        anchor_guest1_online.setText(content);
        anchor_guest2_online.setText(content);
    }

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

    private void loginRoom() {
        kbTime = System.currentTimeMillis();
        // Only non-owners queue message 0 on bdHandler, to fire 60 seconds from now. The start
        // time is kept in kbTime.
        if (!isOwner) {
            bdHandler.sendEmptyMessageDelayed(0, 60000);
        }

        // The streaming room id is the chat room id with the "prodXq" prefix, and enterRoom must
        // have filled the enterRoom field first. Nothing from the server reply is shown unless
        // that field and its owner info are set.
        zegoLiveRoom.loginRoom("prodXq" + rid, 1, new IZegoLoginCompletionCallback() {
            @Override
            public void onLoginCompletion(int i, ZegoStreamInfo[] zegoStreamInfos) {
                if (i == 0) {// 登录成功
                    isInRoom = true;
                    Log.d("XQSpecial==", "onLoginCompletion:登录房间成功 roomId == " + rid + " and length==" + zegoStreamInfos.length);
                    // 登录聊天室成功, 去拉流 推流

                    if (enterRoom != null && enterRoom.getOwnerInfo() != null) {

                        // History records are re-tagged as type 2 and shown before the type 1
                        // entry that follows them, so the divider sits after the old messages.
                        if (enterRoom.getRecords() != null && enterRoom.getRecords().size() > 0) {// 刷历史记录
                            for (ChatMessage chatMessage : enterRoom.getRecords()) {
                                chatMessage.setMessageType(2);
                                updateData(chatMessage);
                            }
                        }

                        ChatMessage newsChatMessage = new ChatMessage();
                        newsChatMessage.setMessageType(1);
                        updateData(newsChatMessage);

                        // When userHide is 2 the user's own join entry is not shown. Otherwise it
                        // is built from locally stored profile values, and it also goes to the
                        // angel list only when an entry effect id is present.
                        if (Preference.getInt(XQRoomSpecialActivity.this, "userHide") != 2) {// 我可不是神秘人
                            // 刚进入房间的时候（用户）列表显示自己的信息
                            ChatMessage chatMessage = new ChatMessage();
                            chatMessage.setMessageType(7);
                            chatMessage.setUid(Preference.getString(XQRoomSpecialActivity.this, "userId"));
                            chatMessage.setNickName(Preference.getString(XQRoomSpecialActivity.this, "userName"));
                            chatMessage.setAvatar(Preference.getString(XQRoomSpecialActivity.this, "avatar"));
                            chatMessage.setGender(Preference.getInt(XQRoomSpecialActivity.this, "userGender"));
                            // 设置用户等级;

                            chatMessage.setAngelLevel(Preference.getString(XQRoomSpecialActivity.this, "key_angel_level"));
                            chatMessage.setLoverName(Preference.getString(XQRoomSpecialActivity.this, "key_lover_name"));
                            chatMessage.setGuardName(Preference.getString(XQRoomSpecialActivity.this, "key_guard_name"));
                            chatMessage.setVipType(Preference.getString(XQRoomSpecialActivity.this, "key_vip_tag"));
                            chatMessage.setHeadType(Preference.getString(XQRoomSpecialActivity.this, "key_head_tag"));
                            chatMessage.setBlessLevel(Preference.getString(XQRoomSpecialActivity.this, "key_bless_tag"));

                            ConfigResponse.EffectShop enterData = DataUtil.getEnterData(XQRoomSpecialActivity.this);
                            if (enterData != null) {
                                chatMessage.setEnterId(enterData.getEffectId());
                            }
                            updateData(chatMessage);
                            if (FormatUtil.isNotEmpty(chatMessage.getEnterId())) {
                                addAngelToList(chatMessage);
                            }
                        }

                        // The list position decides the view: 0 is the anchor and 1 to 4 are the
                        // guest views. Entries with an empty stream id, or at position 5 and
                        // beyond, get no view.
                        for (int j = 0; j < chatSpeakerList.size(); j++) {
                            String s = chatSpeakerList.get(j).getStreamId();
                            Log.d("XQSpecial==", "onLoginCompletion: streamId==" + s);
                            if (!FormatUtil.isNotEmpty(s)) {
                                continue;
                            }
                            switch (j) {
                                case 0:
                                    // A slot is the user's own when its stream id, with every "xq"
                                    // removed, equals the stored userId. For example "xq123"
                                    // matches user "123". The user's own slot is previewed and
                                    // published under this room id; any other slot is played from
                                    // the server.
                                    if (!Preference.getString(XQRoomSpecialActivity.this, "userId").equals(s.replace("xq", ""))) {
                                        zegoLiveRoom.startPlayingStream(s, anchor_view);
                                        zegoLiveRoom.setViewMode(1, s);
                                    } else {
                                        zegoLiveRoom.setPreviewView(anchor_view);
                                        zegoLiveRoom.setPreviewViewMode(1);
                                        zegoLiveRoom.startPreview();
                                        zegoLiveRoom.startPublishing(s, rid, 0);
                                    }
                                    break;
                                case 1:
                                    // An occupied guest slot hides its invite button. Empty slots
                                    // are skipped above, so their button stays as it is.
                                    anchor_view_guest1_invite.setVisibility(View.GONE);
                                    if (!Preference.getString(XQRoomSpecialActivity.this, "userId").equals(s.replace("xq", ""))) {
                                        zegoLiveRoom.startPlayingStream(s, anchor_view_guest1);
                                        zegoLiveRoom.setViewMode(1, s);
                                    } else {
                                        zegoLiveRoom.setPreviewView(anchor_view_guest1);
                                        zegoLiveRoom.setPreviewViewMode(1);
                                        zegoLiveRoom.startPreview();
                                        zegoLiveRoom.startPublishing(s, rid, 0);
                                    }
                                    // The mute icon is set for any muted guest, but the mic icon
                                    // is shown and the local mic switched only on the user's own
                                    // slot. The mic stays off when the server reports that slot as
                                    // muted.
                                    if (chatSpeakerList.get(j).isSpeakerMute()) {
                                        anchor_mic_guest1.setImageResource(R.drawable.mic_mute);
                                    }
                                    if (Preference.getString(XQRoomSpecialActivity.this, "userId").equals(s.replace("xq", ""))) {
                                        anchor_mic_guest1.setVisibility(View.VISIBLE);
                                        zegoLiveRoom.enableMic(!chatSpeakerList.get(j).isSpeakerMute());
                                    }
                                    break;
                                case 2:
                                    anchor_view_guest2_invite.setVisibility(View.GONE);
                                    if (!Preference.getString(XQRoomSpecialActivity.this, "userId").equals(s.replace("xq", ""))) {
                                        zegoLiveRoom.startPlayingStream(s, anchor_view_guest2);
                                        zegoLiveRoom.setViewMode(1, s);
                                    } else {
                                        zegoLiveRoom.setPreviewView(anchor_view_guest2);
                                        zegoLiveRoom.setPreviewViewMode(1);
                                        zegoLiveRoom.startPreview();
                                        zegoLiveRoom.startPublishing(s, rid, 0);
                                    }
                                    if (chatSpeakerList.get(j).isSpeakerMute()) {
                                        anchor_mic_guest2.setImageResource(R.drawable.mic_mute);
                                    }
                                    if (Preference.getString(XQRoomSpecialActivity.this, "userId").equals(s.replace("xq", ""))) {
                                        anchor_mic_guest2.setVisibility(View.VISIBLE);
                                        zegoLiveRoom.enableMic(!chatSpeakerList.get(j).isSpeakerMute());
                                    }
                                    break;
                                case 3:
                                    anchor_view_guest3_invite.setVisibility(View.GONE);
                                    if (!Preference.getString(XQRoomSpecialActivity.this, "userId").equals(s.replace("xq", ""))) {
                                        zegoLiveRoom.startPlayingStream(s, anchor_view_guest3);
                                        zegoLiveRoom.setViewMode(1, s);
                                    } else {
                                        zegoLiveRoom.setPreviewView(anchor_view_guest3);
                                        zegoLiveRoom.setPreviewViewMode(1);
                                        zegoLiveRoom.startPreview();
                                        zegoLiveRoom.startPublishing(s, rid, 0);
                                    }
                                    if (chatSpeakerList.get(j).isSpeakerMute()) {
                                        anchor_mic_guest3.setImageResource(R.drawable.mic_mute);
                                    }
                                    if (Preference.getString(XQRoomSpecialActivity.this, "userId").equals(s.replace("xq", ""))) {
                                        anchor_mic_guest3.setVisibility(View.VISIBLE);
                                        zegoLiveRoom.enableMic(!chatSpeakerList.get(j).isSpeakerMute());
                                    }
                                    break;
                                case 4:
                                    anchor_view_guest4_invite.setVisibility(View.GONE);
                                    if (!Preference.getString(XQRoomSpecialActivity.this, "userId").equals(s.replace("xq", ""))) {
                                        zegoLiveRoom.startPlayingStream(s, anchor_view_guest4);
                                        zegoLiveRoom.setViewMode(1, s);
                                    } else {
                                        zegoLiveRoom.setPreviewView(anchor_view_guest4);
                                        zegoLiveRoom.setPreviewViewMode(1);
                                        zegoLiveRoom.startPreview();
                                        zegoLiveRoom.startPublishing(s, rid, 0);
                                    }
                                    if (chatSpeakerList.get(j).isSpeakerMute()) {
                                        anchor_mic_guest4.setImageResource(R.drawable.mic_mute);
                                    }
                                    if (Preference.getString(XQRoomSpecialActivity.this, "userId").equals(s.replace("xq", ""))) {
                                        anchor_mic_guest4.setVisibility(View.VISIBLE);
                                        zegoLiveRoom.enableMic(!chatSpeakerList.get(j).isSpeakerMute());
                                    }
                                    break;
                            }
                        }
                    }

                    // Runs after every successful login, even when the room data was missing and
                    // no streams were started.
                    startHandler();
                } else {
                    Log.d("XQSpecial==", "onLoginCompletion: 登录房间失败, stateCode ==" + i);
                }
            }
        });
    }

    /**
     * Same play-or-publish rule as in loginRoom, applied to a single view. An empty stream id
     * leaves the view untouched.
     */
    private void initSpeakerStatus(TextureView view, int i, String streamId) {
        if (FormatUtil.isEmpty(streamId)) {
            return;
        }
        if (!Preference.getString(XQRoomSpecialActivity.this, "userId").equals(streamId.replace("xq", ""))) {
            zegoLiveRoom.startPlayingStream(streamId, view);
            zegoLiveRoom.setViewMode(1, streamId);
        } else {
            zegoLiveRoom.setPreviewView(view);
            zegoLiveRoom.setPreviewViewMode(1);
            zegoLiveRoom.startPreview();
            zegoLiveRoom.startPublishing(streamId, rid, 0);
        }

    }

    private void speakerOnFromInvite(int index, String speakerId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("index", index);
            jsonObject.put("speakerId", speakerId);
            Log.d("XQSpecial==", "sendInvite: " + jsonObject.toString());
            XQApplication.getClient(this).request("chat.chatHandler.speakerOne", jsonObject.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQSpecial==", "onData:speakerOnFromInvite " + message.getBodyJson());
                    BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    // Only failures are reported, as event 15002 with the parsed error text. A
                    // successful reply changes nothing here.
                    if (baseResponse.getCode() != 200) {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
            // Errors while building or sending the request are only logged, so the caller gets no
            // signal.
            Log.d("XQSpecial==", "speakerOnFromInvite: " + e.getMessage() + e.getCause());
        }
    }

    private void enterRoom() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("rid", rid);
            jsonObject.put("roomType", roomType);
            Log.d("XQSpecial==", "enterRoom: " + rid + " " + roomType);
            XQApplication.getClient(this).request("connector.entryHandler.enterRoom", jsonObject.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    enterRoom = new Gson().fromJson(message.getBodyJson().toString(), EnterRoom.class);
                    Log.d("XQSpecial==", "onData: enterRoom" + message.getBodyJson());

                    // A positive kick time takes precedence over the error fields and is posted as
                    // event 13004 carrying that time. Otherwise entry counts as successful only
                    // when both error and statusCode are 0 (event 13000); anything else posts
                    // 15003.
                    if (enterRoom.getKickRoomTime() > 0) {
                        Log.d("XQSpecial==", "onData: KickRoom" + enterRoom.getKickRoomTime() + " AND " + System.currentTimeMillis());
                        EventBus.getDefault().post(new CustomEvent(13004, enterRoom.getKickRoomTime()));
                    } else {
                        if (enterRoom.getError() == 0 && enterRoom.getStatusCode() == 0) {
                            EventBus.getDefault().post(new CustomEvent(13000));
                        } else {
                            EventBus.getDefault().post(new CustomEvent(15003));
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.d("XQSpecial==", "enterRoom: " + e.getMessage() + e.getCause());
        }
    }

    /**
     * Order matters here. Streams, publishing and preview stop while the SDK is still initialised.
     * The preview view is released before logout, and unInitSDK comes last because every earlier
     * call goes through it.
     */
    private void disconnect() {
        //清理外部视频处理工厂
        ZegoExternalVideoFilter.setVideoFilterFactory(null, 0);

        // Stops a stream for every list entry, including slots with an empty stream id.
        for (int i = 0; i < chatSpeakerList.size(); i++) {
            zegoLiveRoom.stopPlayingStream(chatSpeakerList.get(i).getStreamId());
        }
        // 结束推流
        zegoLiveRoom.stopPublishing();
        // 停止预览，并把前面 setPreviewView 的 View 置空
        zegoLiveRoom.stopPreview();
        zegoLiveRoom.setPreviewView(null);
        // 退出聊天室
        zegoLiveRoom.logoutRoom();
        // 反初始化 SDK
        zegoLiveRoom.unInitSDK();
    }

    private void leaveRoom() {
        try {
            JSONObject jsonObject = new JSONObject();
            XQApplication.getClient(this).request("connector.entryHandler.leaveRoom", jsonObject.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQSpecial==", "onData:leaveRoom " + message.getBodyJson().toString());
                }
            });
        } catch (Exception e) {
            Log.d("XQSpecial==", "leaveRoom: " + e.getMessage() + e.getCause());
        }
        // Runs straight away, without waiting for the leave reply and even when sending the
        // request threw, so local streaming always stops.
        disconnect();
    }

    /**
     * Holds the activity only weakly, so a pending reply does not keep it alive. Replies that
     * arrive after the activity is gone or destroyed are dropped. Code 200 posts 50004 and any
     * other code posts 15002 with the parsed error.
     */
    private static class PomeloDataHandler implements OnDataHandler {
        private WeakReference<XQRoomSpecialActivity> activityRef;

        private PomeloDataHandler(XQRoomSpecialActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (activityRef.get() == null || activityRef.get().isDestroyed()) {
                return;
            }
            BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
            if (baseResponse.getCode() == 200) {
                EventBus.getDefault().post(new CustomEvent(50004));
            } else {
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
            }
        }
    }

    private void request4() {
        // goToSpeaker runs only when both camera and microphone are already granted. Otherwise
        // both are requested together with request code 0x13a.
        if (OSUtils.hasPermission(this, Manifest.permission.CAMERA) && OSUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
            goToSpeaker();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 0x13a);
        }
    }

    private void checkSpeakerStatus() {
        request4();
    }

    /**
     * Picks the first free speaker slot for the current user, where free means an empty stream id.
     * Slot 0 is never offered. In room type "3", gender 1 may only take slot 1 and every other
     * gender searches slots 2 and up. In all other room types the roles swap: gender 2 takes slot
     * 1. The list must hold at least two entries, or the get(1) branches throw.
     */
    private int getEmptyIndex() {
        int i = 0;
        if ("3".equals(roomType)) {
            if (Preference.getInt(XQRoomSpecialActivity.this, "userGender") != 1) {
                i = -1;
                for (int j = 2; j < chatSpeakerList.size(); j++) {
                    if (FormatUtil.isEmpty(chatSpeakerList.get(j).getStreamId())) {
                        i = j;
                        break;
                    }
                }
            } else {
                if (FormatUtil.isEmpty(chatSpeakerList.get(1).getStreamId())) {
                    i = 1;
                } else {
                    i = -1;
                }
            }
        } else {
            if (Preference.getInt(XQRoomSpecialActivity.this, "userGender") != 2) {
                i = -1;
                for (int j = 2; j < chatSpeakerList.size(); j++) {
                    if (FormatUtil.isEmpty(chatSpeakerList.get(j).getStreamId())) {
                        i = j;
                        break;
                    }
                }
            } else {
                if (FormatUtil.isEmpty(chatSpeakerList.get(1).getStreamId())) {
                    i = 1;
                } else {
                    i = -1;
                }
            }
        }
        // Shifts the slot number down by one, so slot 1 gives 0, slot 3 gives 2, and "no free
        // slot" (-1) comes back as -2. Callers must treat -2 as full, not as a usable index.
        return i - 1;
    }

    private void goToSpeaker() {
        // 从麦下到麦上
        try {
            // Position 0 of chatSpeakerList is skipped in every scan; only positions from 1 up are
            // mic slots.
            for (int i = 1; i < chatSpeakerList.size(); i++) {
                if (FormatUtil.isNotEmpty(chatSpeakerList.get(i).getUid()) && Preference.getString(this, "userId").equals(chatSpeakerList.get(i).getUid())) {
                    ToastUtil.show(this, "该用户已在麦上");
                    return;
                }
            }
            int index = -1;
            for (int i = 1; i < chatSpeakerList.size(); i++) {
                // A slot counts as free when its streamId is empty, even if a uid is still set.
                // The first free slot wins.
                if (FormatUtil.isEmpty(chatSpeakerList.get(i).getStreamId())) {
                    index = i;
                    break;
                }
            }
            if (index == -1) {
                ToastUtil.show(this, "麦上有人");
                return;
            }

            JSONObject reqMessage = new JSONObject();
            // The server counts slots from 0 but list position 0 is never a slot, so list position
            // 2 is sent as index 1.
            reqMessage.put("index", index - 1);
            XQApplication.getClient(this).request("hall.hallHandler.speaker", reqMessage.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQSpecial==", "onData:goToSpeaker " + message.getBodyJson());
                    BaseResponse ret = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (ret.getCode() == 200) {
                        EventBus.getDefault().post(new CustomEvent(14000));
                    } else {
                        // Every failed reply in this class is posted as 15002 with text from
                        // ParseErrorUtil.
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(ret.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d("XQSpecial==", "leaveRoom: " + e.getMessage() + e.getCause());
        }
    }

    private void sendInvite(int index, int position, String userId, boolean isRefuseInvite) {
        try {
            JSONObject reqMessage = new JSONObject();
            reqMessage.put("index", index);
            reqMessage.put("speakerId", userId);
            Log.d("XQSpecial==", "sendInvite: " + reqMessage.toString());
            XQApplication.getClient(this).request("chat.chatHandler.speakerOne", reqMessage.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQSpecial==", "onData:sendInvite " + message.getBodyJson());
                    BaseResponse ret = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (ret.getCode() == 200) {
                        // Only the event type differs: 16003 marks a refused invite and 16000 a
                        // normal one. Both carry position so the receiver can find the row.
                        if (isRefuseInvite) {//如果是用户拒绝邀请上麦
                            EventBus.getDefault().post(new CustomEvent(16003, position));
                        } else {
                            EventBus.getDefault().post(new CustomEvent(16000, position));
                        }
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(ret.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d("XQSpecial==", "leaveRoom: " + e.getMessage() + e.getCause());
        }
    }

    private void speakerOff(int index, String streamId) {
        // 下麦
        Log.d("XQSpecial==", "speakerOff: info==" + index + " and " + streamId);
        // An empty streamId means nothing is streaming on that slot, so no request is sent.
        if (FormatUtil.isEmpty(streamId)) {
            return;
        }
        try {
            JSONObject reqMessage = new JSONObject();
            reqMessage.put("index", index);
            // The unmic request passes the streamId as speakerId.
            reqMessage.put("speakerId", streamId);
            Log.d("XQSpecial==", "speakerOff: " + reqMessage.toString());
            XQApplication.getClient(this).request("chat.chatHandler.unspeakerOne", reqMessage.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQSpecial==", "onData:speakerOff " + message.getBodyJson());
                    BaseResponse ret = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (ret.getCode() != 200) {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(ret.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d("XQSpecial==", "leaveRoom: " + e.getMessage() + e.getCause());
        }
    }

    private void getActiveNear() {
        try {
            JSONObject reqMessage = new JSONObject();
            reqMessage.put("rid", rid);
            // nextInt(40) + 20 gives an age from 20 to 59 inclusive on each call.
            int age = new Random().nextInt(40) + 20;
            reqMessage.put("age", age);

            Log.d("XQSpecial==", "getActiveNear:request== " + reqMessage.toString());

            // limit is added after the log line, so the logged request does not show it.
            reqMessage.put("limit", 50);

            XQApplication.getClient(this).request("hall.hallHandler.getNearby", reqMessage.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQSpecial==", "onData: getActiveNear ==" + message.getBodyJson().toString());

                    EventBus.getDefault().post(new CustomEvent(11002, message));
                }
            });
        } catch (Exception e) {
            Log.d("XQSpecial==", "getRoomList: " + e.getMessage() + e.getCause());
        }
    }

    private void getFamiliar() {
        userPresenter.getFamiliar(10051);
    }

    private void request3() {
        //首先动态申请权限，如果有权限执行下一步
        if (OSUtils.hasPermission(this, Manifest.permission.CAMERA) && OSUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
            // 申请上麦
            applySpeaker();
        } else {
            // Both permissions are needed before applying. Otherwise both are requested under code
            // 313, and applySpeaker is not called here.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 313);
        }
    }

    private void checkApplyCondition() {
        boolean isMicroing = false;//是否已在麦上
        for (int i = 1; i < chatSpeakerList.size(); i++) {
            // The user counts as on the mic when any slot's uid matches the stored userId. Slots
            // with an empty uid are skipped.
            if (FormatUtil.isNotEmpty(chatSpeakerList.get(i).getUid()) && chatSpeakerList.get(i).getUid().equals(Preference.getString(this, "userId"))) {
                isMicroing = true;
                break;
            }
        }
        if (isMicroing) {//如果用户本人已在麦上，无需申请
            ToastUtil.show(this, "已在麦上，无需申请");
            return;
        }

        // Blocks a second application while applyed is true; the mic check above runs first, so a
        // user already on the mic gets that message instead.
        if (applyed) {
            ToastUtil.show(this, "已发送过申请，无需重复申请");
            return;
        }


        // userGender 2 skips every counter and diamond check.
        if (Preference.getInt(this, "userGender") == 2) {//如果是女生,就直接免费上
            request3();
        } else {
            int diamond = Preference.getInt(this, "diamond");
            int speakerFree = Preference.getInt(this, "speakerFree");
            // Three free mic turns per counter: speakerFree 1 leaves 2, and speakerFree 3 or more
            // leaves 0 or less.
            int canFreeCount = 3 - speakerFree;
            int shareCount = Preference.getInt(this, "key_speaker_share_count");
            // Remaining share turns are the granted count minus those used, e.g. 5 granted and 2
            // used leaves 3.
            int canShareCount = shareCount - Preference.getInt(this, "speakerShare");

            if (canFreeCount > 0) {//如果有次数，就直接免费上
                request3();
            } else {
                if (canShareCount >0){//如果有分享次数
                    // Below 15 diamonds the user goes straight to sharing with no choice, and
                    // autoToMic records that the mic should follow the share.
                    if (diamond < 15) {//如果钻石不足，就直接跳转分享
                        autoToMic = true;
                        shareToMiniWX();
                    } else {//否则就弹框，然后处理
                        // The dialog is built once and reused, so its text keeps the shareCount
                        // read on the first build.
                        if (applyDialog == null) {
                            View dialog_apply = LayoutInflater.from(this).inflate(R.layout.dialog_apply, null);
                            View btn_cancel = dialog_apply.findViewById(R.id.dialog_apply_cancel);
                            TextView tv_content = dialog_apply.findViewById(R.id.tv_share_content);
                            tv_content.setText(String.format("你今天%s次免费上麦机会，是否选择免费申请", shareCount));
                            View btn_confirm = dialog_apply.findViewById(R.id.dialog_apply_confirm);
                            // The close icon only dismisses, without applying or sharing.
                            View iv_close = dialog_apply.findViewById(R.id.dialog_apply_close);
                            iv_close.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (applyDialog != null) {
                                        applyDialog.dismiss();
                                    }
                                }
                            });
                            btn_cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Cancel still applies for the mic through request3, the same
                                    // call the other branches make. It does not just close the
                                    // dialog.
                                    request3();
                                    if (applyDialog != null) {
                                        applyDialog.dismiss();
                                    }
                                }
                            });
                            btn_confirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    autoToMic = true;
                                    shareToMiniWX();
                                    if (applyDialog != null) {
                                        applyDialog.dismiss();
                                    }
                                }
                            });


                            applyDialog = new AlertDialog.Builder(this, R.style.UserPreferDialogStyle).setView(dialog_apply).create();
                        }
                        applyDialog.show();

                    }
                }else {
                    // With no free turns and no share turns left, the apply goes ahead anyway, as
                    // for the free cases.
                    request3();
                }
            }
        }

    }

    private void applySpeaker() {
        // 上麦
        try {
            JSONObject reqMessage = new JSONObject();
            XQApplication.getClient(this).request("hall.hallHandler.speakerApply", reqMessage.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQSpecial==", "onData:applySpeaker " + message.getBodyJson());
                    BaseResponse ret = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (ret.getCode() == 200) {
                        EventBus.getDefault().post(new CustomEvent(16001));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(ret.getError())));
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    private void sendMessage() {
        // 发送消息
        long currentTimeMillis = System.currentTimeMillis();
        // Presses less than 1000 ms apart are dropped. pressTime moves on even when the send is
        // then refused for a ban or empty text.
        if (currentTimeMillis - pressTime < 1000) {
            return;
        } else {
            pressTime = currentTimeMillis;
        }
        long forbid_time = Preference.getLong(this, "key_forbid_time");
        // key_forbid_time is a wall-clock millisecond deadline. Once isForbidSpeak is set it stays
        // set, because this method never clears it.
        if (forbid_time > System.currentTimeMillis()) {
            isForbidSpeak = true;
        }
        if (isForbidSpeak) {
            ToastUtil.show(XQRoomSpecialActivity.this, "您在当前房间被禁言");
            return;
        } else {
            String message = input_message.getText().toString();
            // Text of any non-zero length is sent, including whitespace only.
            if (message.length() == 0) {
                Toast.makeText(XQRoomSpecialActivity.this, "请输入要发送的消息", Toast.LENGTH_SHORT).show();
            } else {
                // 发送消息的时候收起键盘
                SoftInputManager.hideSoftInput(XQRoomSpecialActivity.this, input_message);

                try {
                    JSONObject reqMessage = new JSONObject();
                    reqMessage.put("content", message);
                    Log.d("XQSpecial==", "sendMessage: " + reqMessage.toString());
                    XQApplication.getClient(this).request("chat.chatHandler.send", reqMessage.toString(), new OnDataHandler() {
                        @Override
                        public void onData(PomeloMessage.Message message) {
                            Log.d("XQSpecial==", "onData:sendMessage " + message.getBodyJson());
                            BaseResponse ret = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                            if (ret.getCode() == 200) {
                                EventBus.getDefault().post(new CustomEvent(16002, message));
                            } else {
                                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(ret.getError())));
                            }

                        }
                    });
                } catch (Exception e) {

                }


            }
        }
    }

    private void sendInviteFromOutSide(ArrayList<String> stringArrayList) {
        try {
            JSONObject reqMessage = new JSONObject();
            reqMessage.put("roomType", roomType);
            JSONArray userArray = new JSONArray();
            // An empty list still sends a request, with an empty invitedUids array.
            for (String s : stringArrayList) {
                userArray.put(s);
            }
            reqMessage.put("invitedUids", userArray);
            Log.d("XQSpecial==", "sendInvite: " + reqMessage.toString());
            XQApplication.getClient(this).request("chat.chatHandler.chooseInvite", reqMessage.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQSpecial==", "onData:sendInvite " + message.getBodyJson());
                    BaseResponse ret = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (ret.getCode() == 200) {
                        EventBus.getDefault().post(new CustomEvent(16000));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(ret.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d("XQSpecial==", "leaveRoom: " + e.getMessage() + e.getCause());
        }
    }

    private void changeType(int what) {

        if (recommendHandler == null) {
            return;
        }
    }

    private void parseDialogUserInfoPrefer(Object object) {
        // Only a MainPageResponse fills the dialog; any other object is ignored and leaves the
        // timer alone.
        if (object instanceof MainPageResponse) {
            if (dialogHandler != null) {
                // Clears the pending auto-close message first, so the close timer from an earlier
                // dialog cannot shut this new one early.
                dialogHandler.removeCallbacksAndMessages(null);
            }
            userPreferDialog.setDataAndEvent(object, new UserPreferDialog.OnClickEvent() {
                @Override
                public void onConfirm(Object o) {
                    if (o instanceof CustomEvent) {
                        CustomEvent event = (CustomEvent) o;
                        switch (event.getType()) {
                            case 17007:
                                // Event 17007 sends 50 of gift 100, and 17008 sends one of gift
                                // 34. The uid comes from the event content.
                                sendPreferGift(100, event.getContent(), 50);
                                break;
                            case 17008:
                                sendPreferGift(34, event.getContent(), 1);
                                break;
                            case 17002:
                                UserDetailPageActivity.startActivity(XQRoomSpecialActivity.this, event.getContent());
                                break;
                        }
                    }
                }

            });
            // Restarts the auto-close as what 0 after 10 seconds. The friend-request dialog waits
            // 20 seconds instead.
            if (dialogHandler != null) {
                dialogHandler.sendEmptyMessageDelayed(0, 10000);
            }
        }
    }

    private void parseApplyFriend(ActionApplyFriend actionApplyFriend) {
        if (dialogHandler != null) {
            dialogHandler.removeCallbacksAndMessages(null);
        }
        userPreferDialog.setDataAndEvent(actionApplyFriend, new UserPreferDialog.OnClickEvent() {
            @Override
            public void onConfirm(Object o) {
                if (o instanceof CustomEvent) {
                    CustomEvent event = (CustomEvent) o;
                    switch (event.getType()) {
                        case 17003:
                            userPresenter.friendAgree(event.getContent());
                            break;

                        case 17002:
                            UserDetailPageActivity.startActivity(XQRoomSpecialActivity.this, event.getContent());
                            break;

                    }
                }
            }

        });
        if (dialogHandler != null) {
            dialogHandler.sendEmptyMessageDelayed(0, 20000);
        }
    }

    private void sendPreferGift(int giftId, String uid, int giftAmount) {
        try {
            JSONObject reqMessage = new JSONObject();
            reqMessage.put("receiverId", uid);
            reqMessage.put("giftId", giftId);
            reqMessage.put("giftAmount", giftAmount);
            reqMessage.put("giftCurType", "diamond");
            Log.d("XQSpecial==", "sendPreferGift: " + reqMessage.toString());
            XQApplication.getClient(this).request("hall.hallHandler.sendGift", reqMessage.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQSpecial==", "onData:sendGift " + message.getBodyJson());
                    BaseResponse ret = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    // The local diamond balance changes only after the server returns 200.
                    if (ret.getCode() == 200) {
                        // Gift 100 costs one diamond per unit, so giftAmount 50 takes 50 off the
                        // local balance.
                        if (giftId == 100) {
                            int diamond = Preference.getInt(XQRoomSpecialActivity.this, "diamond");
                            Preference.saveInt(XQRoomSpecialActivity.this, "diamond", diamond - giftAmount * 1);
                        } else {
                            // 只有在礼物列表中找到该礼物时才扣钻石
                            for (Gift gift : giftList) {
                                if (gift.getId() == giftId) {
                                    int diamond = Preference.getInt(XQRoomSpecialActivity.this, "diamond");
                                    Preference.saveInt(XQRoomSpecialActivity.this, "diamond", diamond - gift.getDiamond());
                                    break;
                                }
                            }
                        }
                        EventBus.getDefault().post(new CustomEvent(16004, message));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(ret.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d("XQSpecial==", "sendGift: " + e.getMessage() + e.getCause());
        }
    }

    private void hideCustomDialog() {
        if (userPreferDialog != null && userPreferDialog.isShowing()) {
            userPreferDialog.dismiss();
        }
    }

    private void updateSpeakerRanks(String streamName, int position, boolean isInit) {
        // 求贡献排行榜
        if (FormatUtil.isEmpty(streamName)) {
            return;
        }
        if (isInit) {
            // Every "xq" in the name is removed, not only a prefix: "xq123" becomes "123". isInit
            // picks event 16016 or 16017.
            getSpeakerRank(16016, position, streamName.replace("xq", ""));
        } else {
            getSpeakerRank(16017, position, streamName.replace("xq", ""));
        }

    }

    private void getSpeakerRank(int eventType, int position, String streamName) {
        if (FormatUtil.isEmpty(streamName)) {
            return;
        }
        try {
            JSONObject reqMessage = new JSONObject();
            reqMessage.put("speakerId", streamName);
            XQApplication.getClient(this).request("chat.chatHandler.speakerRank", reqMessage.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQSpecial==", "onData: getSpeakerRank ==" + message.getBodyJson().toString());

                    // The reply is passed on raw with its eventType and position, and is parsed
                    // later by whoever handles the event.
                    EventBus.getDefault().post(new CustomEvent(eventType, position, message));
                }
            });
        } catch (Exception e) {

        }
    }

    private void parseSpeakerRank(int eventType, int position, PomeloMessage.Message message, boolean isInit) {
        SpeakerRankResponse rankResponse = new Gson().fromJson(message.getBodyJson().toString(), SpeakerRankResponse.class);
        updateRankAvatarByIndex(position, rankResponse.getSpeakerRanks());
        if (isInit) {
            // position indexes chatSpeakerList directly, so it must still be a valid index when
            // the rank reply arrives.
            updateRanksList(chatSpeakerList.get(position).getStreamName(), rankResponse);
        }
    }

    // 请求回调：成功时发送 50004 事件，失败时发送错误信息
    private static class RequestResultHandler implements OnDataHandler {
        /**
         * Held weakly so a pending server reply does not keep a closed activity in memory.
         */
        private WeakReference<XQRoomSpecialActivity> activityRef;

        private RequestResultHandler(XQRoomSpecialActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            // Replies can arrive after the activity is destroyed; they are dropped then, so no
            // event is posted.
            if (activityRef.get() != null && !activityRef.get().isDestroyed()) {
                BaseResponse response = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                if (response.getCode() == 200) {
                    EventBus.getDefault().post(new CustomEvent(50004));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(response.getError())));
                }
            }
        }
    }

    // 收到消息时关闭卡片
    private static class DismissCardHandler extends Handler {
        /**
         * Held weakly so queued messages do not keep a closed activity in memory.
         */
        private WeakReference<XQRoomSpecialActivity> activityRef;

        private DismissCardHandler(XQRoomSpecialActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Messages delivered after destroy are ignored, so dismissCard never runs on a dead
            // activity.
            if (activityRef.get() != null && !activityRef.get().isDestroyed()) {
                activityRef.get().dismissCard();
            }
        }
    }

    /**
     * 上头像 0为房主，1为嘉宾1 2为嘉宾2 3为嘉宾3 4为嘉宾4
     */
    private void updateRankAvatarByIndex(int index, ArrayList<SpeakerRankResponse.SpeakerRanks> list) {
        // When list is null, temp stays empty and all three slots for that index end up hidden.
        ArrayList<String> temp = new ArrayList<>();
        if (list != null) {
            for (SpeakerRankResponse.SpeakerRanks s : list) {
                temp.add(s.getAvatar());
            }
            try {
                // Avatars are cached under the uid of the speaker at the same index; a failure
                // here is ignored so the avatars are still drawn.
                if (avatarObject != null)
                    avatarObject.put(chatSpeakerList.get(index).getUid(), temp);
            } catch (Exception e) {

            }
        }

        // Index 0 maps to the owner and 1 to 4 map to speaker0 to speaker3; any other index draws
        // nothing.
        switch (index) {
            case 0:
                parseRoomTopAvatar("owner", temp);
                break;
            case 1:
                parseRoomTopAvatar("speaker0", temp);
                break;
            case 2:
                parseRoomTopAvatar("speaker1", temp);
                break;
            case 3:
                parseRoomTopAvatar("speaker2", temp);
                break;
            case 4:
                parseRoomTopAvatar("speaker3", temp);
                break;
        }
    }

    /**
     * Same index mapping as updateRankAvatarByIndex, for avatar lists that need no caching.
     */
    private void initRankAvatar(int index, ArrayList<String> temp) {
        switch (index) {
            case 0:
                parseRoomTopAvatar("owner", temp);
                break;
            case 1:
                parseRoomTopAvatar("speaker0", temp);
                break;
            case 2:
                parseRoomTopAvatar("speaker1", temp);
                break;
            case 3:
                parseRoomTopAvatar("speaker2", temp);
                break;
            case 4:
                parseRoomTopAvatar("speaker3", temp);
                break;
        }
    }

    private void updateRanksList(String rankName, SpeakerRankResponse rankList) {
        // An empty rank name leaves the dialog unchanged.
        if (FormatUtil.isEmpty(rankName)) return;

        rankList.setRankName(rankName);
        customDialog.setDataAndEvent(rankList, null);
        customDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * A null list counts as empty. Each key first hides its three slots and then shows only the
     * first three entries, so a list of two avatars shows two slots and hides the third, and
     * entries past the third are ignored.
     */
    private void parseRoomTopAvatar(String key, ArrayList<String> map) {
        if (map == null) map = new ArrayList<>();

        switch (key) {
            case "owner":
                avatar_rank_owner1.setVisibility(View.GONE);
                avatar_rank_owner2.setVisibility(View.GONE);
                avatar_rank_owner3.setVisibility(View.GONE);
                for (int i = 0; i < map.size(); i++) {
                    switch (i) {
                        case 0:
                            showImg(avatar_rank_owner1, map.get(i));
                            break;
                        case 1:
                            showImg(avatar_rank_owner2, map.get(i));
                            break;
                        case 2:
                            showImg(avatar_rank_owner3, map.get(i));
                            break;
                    }
                }
                break;
            case "speaker0":
                avatar_rank_guest11.setVisibility(View.GONE);
                avatar_rank_guest12.setVisibility(View.GONE);
                avatar_rank_guest13.setVisibility(View.GONE);
                for (int i = 0; i < map.size(); i++) {
                    switch (i) {
                        case 0:
                            showImg(avatar_rank_guest11, map.get(i));
                            break;
                        case 1:
                            showImg(avatar_rank_guest12, map.get(i));
                            break;
                        case 2:
                            showImg(avatar_rank_guest13, map.get(i));
                            break;
                    }
                }
                break;
            case "speaker1":
                avatar_rank_guest21.setVisibility(View.GONE);
                avatar_rank_guest22.setVisibility(View.GONE);
                avatar_rank_guest23.setVisibility(View.GONE);
                for (int i = 0; i < map.size(); i++) {
                    switch (i) {
                        case 0:
                            showImg(avatar_rank_guest21, map.get(i));
                            break;
                        case 1:
                            showImg(avatar_rank_guest22, map.get(i));
                            break;
                        case 2:
                            showImg(avatar_rank_guest23, map.get(i));
                            break;
                    }
                }
                break;
            case "speaker2":
                avatar_rank_guest31.setVisibility(View.GONE);
                avatar_rank_guest32.setVisibility(View.GONE);
                avatar_rank_guest33.setVisibility(View.GONE);
                for (int i = 0; i < map.size(); i++) {
                    switch (i) {
                        case 0:
                            showImg(avatar_rank_guest31, map.get(i));
                            break;
                        case 1:
                            showImg(avatar_rank_guest32, map.get(i));
                            break;
                        case 2:
                            showImg(avatar_rank_guest33, map.get(i));
                            break;
                    }
                }
                break;
            case "speaker3":
                avatar_rank_guest41.setVisibility(View.GONE);
                avatar_rank_guest42.setVisibility(View.GONE);
                avatar_rank_guest43.setVisibility(View.GONE);
                for (int i = 0; i < map.size(); i++) {
                    switch (i) {
                        case 0:
                            showImg(avatar_rank_guest41, map.get(i));
                            break;
                        case 1:
                            showImg(avatar_rank_guest42, map.get(i));
                            break;
                        case 2:
                            showImg(avatar_rank_guest43, map.get(i));
                            break;
                    }
                }
                break;
        }

    }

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

    /**
     * An empty avatar leaves the view as it is, which stays hidden after parseRoomTopAvatar.
     * Values not starting with "http" are file names and get the avatar base address prepended.
     */
    private void showImg(ImageView avatar_rank_guest, String avatar) {
        if (FormatUtil.isNotEmpty(avatar)) {
            avatar_rank_guest.setVisibility(View.VISIBLE);
            if (avatar.startsWith("http")) {
                ImageUtil.showImg(this, avatar, avatar_rank_guest, true);
            } else {
                ImageUtil.showImg(this, "https://cdn.datingapp.example/user/avatar/v1/" + avatar, avatar_rank_guest, true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The owner must confirm leaving. Everyone else leaves by pressing back twice within 2000
        // ms.
        if (isOwner) {
            new AlertDialog.Builder(this).setMessage("是否退出本次相亲").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        } else {
            long curTime = System.currentTimeMillis();
            // exitTime starts at 0, so the first press always shows the toast. A press at t
            // followed by one at t + 1500 exits, while one at t + 2500 shows the toast again and
            // restarts the window.
            if (curTime - exitTime > 2000) {
                exitTime = curTime;
                ToastUtil.show(this, "再按一次退出");
            } else {
                finish();
            }
        }
    }

    private void checkOnlineReward() {
        try {
            JSONObject object = new JSONObject();
            // The request takes no parameters, so an empty JSON object is sent.
            XQApplication.getClient(this).request("chat.chatHandler.onlineInfo", object.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQSpecial==", "onData: checkOnlineReward ==" + message.getBodyJson().toString());
                    OnlineInfoResponse onlineInfoResponse = new Gson().fromJson(message.getBodyJson().toString(), OnlineInfoResponse.class);
                    // This response signals success with error 0, unlike the code 200 check used
                    // elsewhere. The whole message is forwarded as event 16013.
                    if (onlineInfoResponse.getError() == 0) {
                        EventBus.getDefault().post(new CustomEvent(16013, message));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(onlineInfoResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d("XQSpecial==", "getRoomList: " + e.getMessage() + e.getCause());
        }
    }

    private void parseOnlineRewardCheck(OnlineInfoResponse onlineInfoResponse) {
        customDialog.setDataAndEvent(onlineInfoResponse, new CustomDialog.OnClickEvent() {
            @Override
            public void onConfirm(Object obj) {
                // Confirming the dialog claims the reward.
                getReward();
            }
        });
    }

    private void resetMessageSend() {
        ToastUtil.show(this, "您的禁言已被解禁");
        isForbidSpeak = false;
        // Re-enables the input that is disabled while speaking is forbidden.
        input_message.setEnabled(true);
    }

    private void regToWx() {
        // pay sends through this api, so regToWx must run before pay or api is still null.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");
    }

    private void applySpecialRoom(String rid) {
        try {
            JSONObject object = new JSONObject();
            object.put("rid", rid);
            XQApplication.getClient(this).request("hall.hallHandler.speakerExclusiveApply", object.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQSpecial==", "onData:applySpecialRoom== " + message.getBodyJson());
                    BaseResponse response = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (response.getCode() == 200) {

                        EventBus.getDefault().post(new CustomEvent(12001));

                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(response.getError())));
                    }
                }
            });
        } catch (Exception e) {
            ToastUtil.show(this, "申请失败");
        }
    }

    private void pay(OrderCreateResponse response) {

        Log.d("XQSpecial==", "pay: " + response.toString());
        // The order id is kept on the activity because the payment result arrives later, outside
        // this call.
        orderId = response.getOrderId();

        PayReq request = new PayReq();

        request.appId = response.getAppid();
        request.partnerId = response.getPartnerid();
        request.prepayId = response.getPrepayid();
        request.packageValue = response.getPackagevalue();
        request.nonceStr = response.getNoncestr();
        request.timeStamp = response.getTimestamp();
        request.sign = response.getPaySign();
        // The WeChat app takes over from here; this method does not wait for the outcome.
        api.sendReq(request);
    }

    private void aliPay(OrderCreateAliResponse response) {

        Log.d("XQSpecial==", "pay: " + response.toString());
        orderId = response.getOrderId();
        final String orderInfo = response.getOrderInfo();   // 订单信息

        // payV2 blocks until Alipay returns, so it runs on a separate thread. Its result map is
        // handed to mHandler as obj with what = 1.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(XQRoomSpecialActivity.this);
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

    public void shareToMiniWX() {
        IWXAPI wxAPI = WXAPIFactory.createWXAPI(XQRoomSpecialActivity.this, "YOUR_WX_APP_ID");
        if (!wxAPI.isWXAppInstalled()) {
            ToastUtil.show(XQRoomSpecialActivity.this, "请先安装微信客户端");
            return;
        }

        StringBuilder shareDes = new StringBuilder();

        ChatSpeaker sex1Speaker = new ChatSpeaker();
        ChatSpeaker sex2Speaker = new ChatSpeaker();

        //获取女嘉宾和男嘉宾
        if ("3".equals(roomType)) {
            // When roomType is "3", the speaker at index 1 fills sex2Speaker and the first later
            // speaker with a stream id fills sex1Speaker. Other room types do the reverse.
            // Speakers without a stream id are skipped. If none is found, the blank ChatSpeaker
            // remains and its avatar is empty. The list needs at least two entries.
            sex2Speaker = chatSpeakerList.get(1);
            for (int i = 2; i < chatSpeakerList.size(); i++) {
                if (FormatUtil.isNotEmpty(chatSpeakerList.get(i).getStreamId())) {
                    sex1Speaker = chatSpeakerList.get(i);
                    break;
                }
            }
        } else {
            sex1Speaker = chatSpeakerList.get(1);
            for (int i = 2; i < chatSpeakerList.size(); i++) {
                if (FormatUtil.isNotEmpty(chatSpeakerList.get(i).getStreamId())) {
                    sex2Speaker = chatSpeakerList.get(i);
                    break;
                }
            }
        }

        String sharePicUrl;
        // Picture and text follow this order: sex1Speaker's avatar, then sex2Speaker's avatar,
        // then the user's own saved avatar. Relative avatars get the same base address as in
        // showImg.
        if (FormatUtil.isNotEmpty(sex1Speaker.getStreamAvatar())) {//此时为女嘉宾头像
            shareDes.append("发现一个单身美女正在相亲，不要错过！");
            sharePicUrl = sex1Speaker.getStreamAvatar().startsWith("http") ? sex1Speaker.getStreamAvatar() : "https://cdn.datingapp.example/user/avatar/v1/" + sex1Speaker.getStreamAvatar();
        } else if (FormatUtil.isNotEmpty(sex2Speaker.getStreamAvatar())) {//此时为男嘉宾头像
            shareDes.append("发现一个条件不错的男嘉宾正在相亲，快来看看！");
            sharePicUrl = sex2Speaker.getStreamAvatar().startsWith("http") ? sex2Speaker.getStreamAvatar() : "https://cdn.datingapp.example/user/avatar/v1/" + sex2Speaker.getStreamAvatar();
        } else {//此时为个人头像
            shareDes.append("我在伊对缘房间里等你！");
            sharePicUrl = Preference.getString(this, "avatar").startsWith("http") ? Preference.getString(this, "avatar") : "https://cdn.datingapp.example/user/avatar/v1/" + Preference.getString(this, "avatar");
        }
        Share s = new Share();

        s.setImg(sharePicUrl);
        s.setContent(shareDes.toString());

        // The picture loads asynchronously, so sharing happens in the callback once the bitmap is
        // ready.
        new ImageTask(s.getImg(), new ImageTask.ImageLoadListener() {
            @Override
            public void onImageLoaded(Bitmap bitmap) {
                share(s, bitmap);
            }
        }).execute();

    }

    private void share(Share share, Bitmap bitmap) {
        // If the image failed to load, nothing is sent and the share tag is not saved.
        if (bitmap != null) {

            WXMiniProgramObject miniProgramObject = new WXMiniProgramObject();//小程序消息对象
            miniProgramObject.webpageUrl = "http://www.qq.com"; // 兼容低版本的网页链接
            miniProgramObject.miniprogramType = 0; // 正式版:0，测试版:1，体验版:2
            miniProgramObject.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id
            // The mini program path carries the invite code, room id and room type, so the page
            // can open this room.
            miniProgramObject.path = String.format("pages/index/index?inviteCode=%s&rid=%s&roomType=%s",Preference.getString(this,"inviteCode"),rid,roomType);            //小程序页面路径

            WXMediaMessage msg = new WXMediaMessage(miniProgramObject);
            msg.title = share.getContent();                    // 小程序消息title
            // The thumbnail is always scaled to 300 x 240, whatever the source size.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 300, 240, true);
            Log.d("XQSpecial==", "share:size== " + scaledBitmap.getByteCount());

            // The original bitmap is recycled after scaling; only the scaled copy is encoded
            // below.
            if (scaledBitmap != bitmap) {
                bitmap.recycle();
            }
            msg.thumbData = FileUtil.parseBmpToBytes(scaledBitmap);


            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Current time in milliseconds gives each send its own transaction value.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;  // 分享到会话
            Log.d("XQSpecial==", "shareToMiniWX: " + req.toString());
            IWXAPI wxAPI = WXAPIFactory.createWXAPI(XQRoomSpecialActivity.this, "YOUR_WX_APP_ID");
            wxAPI.sendReq(req);

            // Saved only after a request was actually sent.
            Preference.saveString(this,"key_share_tag","main");
        }

    }

    @Override
    public int layoutResId() {
        return R.layout.activity_xq_room_special;
    }

    /**
     * Shares the current room to a WeChat chat as a mini program card, with the title and image
     * picked from the speakers below. Shows a toast and returns when the WeChat client is not
     * installed.
     */
    public void shareToMiniWX2() {
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        if (!api.isWXAppInstalled()) {
            ToastUtil.show(this, "请先安装微信客户端");
            return;
        }

        StringBuilder sb = new StringBuilder();
        final String text;
        String img;
        final Share data = new Share();

        ChatSpeaker man = new ChatSpeaker();
        ChatSpeaker woman = new ChatSpeaker();
        // When roomType is "3", slot 1 supplies woman and the first later slot with a non-empty
        // stream id supplies man; any other roomType swaps the two roles. If no later slot has a
        // stream id, that speaker stays a blank ChatSpeaker, so its avatar check below fails and
        // the next branch is taken. Slot 1 must exist.
        if ("3".equals(roomType)) {
            woman = chatSpeakerList.get(1);
            for (int i = 2; i < chatSpeakerList.size(); i++) {
                if (FormatUtil.isNotEmpty(chatSpeakerList.get(i).getStreamId())) {
                    man = chatSpeakerList.get(i);
                    break;
                }
            }
        } else {
            man = chatSpeakerList.get(1);
            for (int i = 2; i < chatSpeakerList.size(); i++) {
                if (FormatUtil.isNotEmpty(chatSpeakerList.get(i).getStreamId())) {
                    woman = chatSpeakerList.get(i);
                    break;
                }
            }
        }

        // The share image and title are chosen in priority order: man's avatar, then woman's, then
        // the current user's saved avatar. A value starting with "http" is used as is; anything
        // else gets the CDN prefix, so "a.jpg" becomes ".../user/avatar/v1/a.jpg".
        if (FormatUtil.isNotEmpty(man.getStreamAvatar())) {
            //发现一个单身的女生正在找对象，不要错过
            sb.append("发现一个单身美女正在相亲，不要错过！");
            img = man.getStreamAvatar();
            if (img.startsWith("http")) {
                img = man.getStreamAvatar();
            } else {
                img = "https://cdn.example/user/avatar/v1/" + man.getStreamAvatar();
            }
        } else if (FormatUtil.isNotEmpty(woman.getStreamAvatar())) {
            sb.append("发现一个条件不错的男嘉宾正在相亲，快来看看！");
            //发现一个单身的男生正在找对象
            img = woman.getStreamAvatar();
            if (img.startsWith("http")) {
                img = woman.getStreamAvatar();
            } else {
                img = "https://cdn.example/user/avatar/v1/" + woman.getStreamAvatar();
            }
        } else {
            img = Preference.getString(XQRoomSpecialActivity.this, "avatar");
            if (img.startsWith("http")) {
                img = Preference.getString(XQRoomSpecialActivity.this, "avatar");
            } else {
                img = "https://cdn.example/user/avatar/v1/" + Preference.getString(XQRoomSpecialActivity.this, "avatar");
            }
            //我在伊对缘房间里等你！这个分享图片是用户自己的头像
            sb.append("我在伊对缘房间里等你！");
        }

        text = sb.toString();
        data.setImg(img);
        data.setContent(text);
        // The image loads asynchronously and share2 runs from the listener, so the WeChat request
        // goes out only after the bitmap arrives.
        new ImageTask(data.getImg(), new ImageTask.ImageLoadListener() {
            @Override
            public void onImageLoaded(Bitmap bitmap) {
                share2(data, bitmap);
            }
        }).execute();
    }

    /**
     * Builds and sends the mini program message. Does nothing when the image failed to load and
     * bitmap is null.
     */
    private void share2(Share data, Bitmap bitmap) {
        if (bitmap != null) {
            IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
            com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject miniProgramObj = new com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject();
            miniProgramObj.webpageUrl = "http://www.qq.com";
            miniProgramObj.miniprogramType = 0;// 正式版:0，测试版:1，体验版:2
            miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";// 小程序原始id
            // The mini program page receives the user's invite code, rid and roomType as query
            // parameters.
            miniProgramObj.path = String.format("pages/index/index?inviteCode=%s&rid=%s&roomType=%s",Preference.getString(XQRoomSpecialActivity.this, "inviteCode"), rid,roomType);//小程序页面路径
            WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
            msg.title = data.getContent();

            // The thumbnail is scaled to a fixed 300 x 240 before conversion to bytes. For an
            // ARGB_8888 source that is 300 * 240 * 4 = 288000 bytes, the figure logged next.
            Bitmap sb = Bitmap.createScaledBitmap(bitmap, 300, 240, true);
            Log.d("XQSpecial==", "share:size== " + sb.getByteCount());
            if (sb != bitmap) {
                bitmap.recycle();
            }
            msg.thumbData = FileUtil.parseBmpToBytes(sb);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the transaction id for this request.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;  // 会话
            Log.d("XQSpecial==", "shareToMiniWX: " + req.toString());
            api.sendReq(req);

            // Clears key_share_tag once the request has been sent.
            Preference.saveString(XQRoomSpecialActivity.this, "key_share_tag", "");
        }
    }

    private void request() {

    }

    private void startHandler() {

    }

    private void getReward() {

    }

    /**
     * Asks the server to forbid forbidId, passing time 24. An error value of 0 posts event 20014
     * with the id; anything else posts 15002 with the parsed error text. Exceptions while building
     * the request are caught and dropped.
     */
    private void changeSpeakerForbid(final String forbidId) {
        try {
            JSONObject params = new JSONObject();
            params.put("forbidId", forbidId);
            params.put("time", 24);
            XQApplication.getClient(XQRoomSpecialActivity.this).request("chat.chatHandler.forbid", params.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Gson gson = new Gson();
                    Log.d("XQSpecial==", "onData: changeSpeakerHide ==" + message.getBodyJson().toString());
                    BaseResponse baseResponse = gson.fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (baseResponse.getError() == 0) {
                        EventBus.getDefault().post(new CustomEvent(20014, forbidId));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Same request shape as changeSpeakerForbid but sent to kickRoom; success posts event 20015
     * with the id.
     */
    private void kickCustomer(final String forbidId) {
        try {
            JSONObject params = new JSONObject();
            params.put("forbidId", forbidId);
            params.put("time", 24);
            XQApplication.getClient(XQRoomSpecialActivity.this).request("chat.chatHandler.kickRoom", params.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Gson gson = new Gson();
                    Log.d("XQSpecial==", "onData: changeSpeakerHide ==" + message.getBodyJson().toString());
                    BaseResponse baseResponse = gson.fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (baseResponse.getError() == 0) {
                        EventBus.getDefault().post(new CustomEvent(20015, forbidId));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Sends chooseStart with an empty params object. Only a failure is reported, through event
     * 15002; success posts nothing.
     */
    private void roomStatusChange() {
        try {
            JSONObject params = new JSONObject();
            XQApplication.getClient(XQRoomSpecialActivity.this).request("chat.chatHandler.chooseStart", params.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Gson gson = new Gson();
                    Log.d("XQSpecial==", "onData: roomStatusChange ==" + message.getBodyJson().toString());
                    BaseResponse baseResponse = gson.fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (baseResponse.getError() != 0) {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d("XQSpecial==", "roomStatusChange: error=" + e.getMessage());
        }
    }

    /**
     * An empty chooseUid returns without a request. Only errors are posted, through event 15002.
     */
    private void chooseHeart(final String chooseUid) {
        if(FormatUtil.isEmpty(chooseUid)){
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("chooseUid", chooseUid);
            XQApplication.getClient(XQRoomSpecialActivity.this).request("chat.chatHandler.chooseOne", params.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Gson gson = new Gson();
                    Log.d("XQSpecial==", "onData: chooseHeart ==" + message.getBodyJson().toString());
                    BaseResponse baseResponse = gson.fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (baseResponse.getError() != 0) {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * If the current user is in slot 1, guests from slots 2 to 4 are shown, each card hidden when
     * its uid is empty, and the type1 panel is shown only when at least one guest is present. This
     * path needs at least five entries in the list. Otherwise, when slot 1 has a uid and the
     * current user holds any slot from 2 on, slot 1's speaker is shown in the type2 panel. This
     * method never hides layout_heart_type2.
     */
    private void showHeartDialog() {

        String uid = chatSpeakerList.get(1).getUid();
        int status = 0;
        if (FormatUtil.isNotEmpty(uid) && uid.equals(Preference.getString(this, "userId"))) {
            final ChatSpeaker guest1 = chatSpeakerList.get(2);
            final ChatSpeaker guest2 = chatSpeakerList.get(3);
            final ChatSpeaker guest3 = chatSpeakerList.get(4);
            if (FormatUtil.isNotEmpty(guest1.getUid())) {
                status = 1;
                layout_heart_type1_guest1.setVisibility(View.VISIBLE);
                // Each guest card must have the avatar ImageView as child 0 and the name TextView
                // as child 1; any other child order throws ClassCastException.
                ImageView avatar = (ImageView) layout_heart_type1_guest1.getChildAt(0);
                TextView name = (TextView) layout_heart_type1_guest1.getChildAt(1);
                setImage(avatar, guest1.getStreamAvatar());
                name.setText(guest1.getStreamName());
            } else {
                layout_heart_type1_guest1.setVisibility(View.GONE);
            }
            if (FormatUtil.isNotEmpty(guest2.getUid())) {
                status = 1;
                layout_heart_type1_guest2.setVisibility(View.VISIBLE);
                ImageView avatar = (ImageView) layout_heart_type1_guest2.getChildAt(0);
                TextView name = (TextView) layout_heart_type1_guest2.getChildAt(1);
                setImage(avatar, guest2.getStreamAvatar());
                name.setText(guest2.getStreamName());
            } else {
                layout_heart_type1_guest2.setVisibility(View.GONE);
            }
            if (FormatUtil.isNotEmpty(guest3.getUid())) {
                status = 1;
                layout_heart_type1_guest3.setVisibility(View.VISIBLE);
                ImageView avatar = (ImageView) layout_heart_type1_guest3.getChildAt(0);
                TextView name = (TextView) layout_heart_type1_guest3.getChildAt(1);
                setImage(avatar, guest3.getStreamAvatar());
                name.setText(guest3.getStreamName());
            } else {
                layout_heart_type1_guest3.setVisibility(View.GONE);
            }

            if (status == 1) {
                layout_heart_type1.setVisibility(View.VISIBLE);
            } else {
                layout_heart_type1.setVisibility(View.GONE);
            }

        } else {
            for (int i = 2; i < chatSpeakerList.size(); i++) {
                ChatSpeaker speaker = chatSpeakerList.get(i);
                if (FormatUtil.isNotEmpty(chatSpeakerList.get(1).getUid()) && FormatUtil.isNotEmpty(speaker.getUid()) && speaker.getUid().equals(Preference.getString(XQRoomSpecialActivity.this, "userId"))) {
                    ChatSpeaker user = chatSpeakerList.get(1);
                    setImage(heart_choose_avatar, user.getStreamAvatar());
                    heart_choose_name.setText(user.getStreamName());
                    layout_heart_type2.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }



    }

    /**
     * The reply is handled by LoverMatchHandler, which holds this activity only weakly.
     */
    private void loverMatch(String sendUid, String receiverUid) {
        try {
            JSONObject json = new JSONObject();
            json.put("sendUid", sendUid);
            json.put("receiveUid", receiverUid);
            XQApplication.getClient(XQRoomSpecialActivity.this).request("chat.chatHandler.loverMatch", json.toString(), new LoverMatchHandler(XQRoomSpecialActivity.this));
        } catch (Exception e) {

        }
    }

    /**
     * Uses the sendUid field and returns without a request when it is empty.
     */
    private void loverBind(){
        if(FormatUtil.isEmpty(sendUid)){
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("sendUid", sendUid);
            XQApplication.getClient(XQRoomSpecialActivity.this).request("chat.chatHandler.loverBind", json.toString(), new PomeloDataHandler(XQRoomSpecialActivity.this));
        } catch (Exception e) {

        }
    }

    /**
     * Handles the loverMatch reply with the same weak reference and destroy check. Code 200 posts
     * event 50003; anything else posts 15002.
     */
    private static class LoverMatchHandler implements OnDataHandler {
        private WeakReference<XQRoomSpecialActivity> activityRef;

        private LoverMatchHandler(XQRoomSpecialActivity activity){
            activityRef = new WeakReference<XQRoomSpecialActivity>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if(activityRef.get() == null || activityRef.get().isDestroyed()) return;

            Gson gson = new Gson();
            BaseResponse baseResponse = gson.fromJson(message.getBodyJson().toString(), BaseResponse.class);
            if (baseResponse.getCode() == 200) {
                EventBus.getDefault().post(new CustomEvent(50003));
            } else {
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
            }
        }
    }

    private void updateRankAvatar(int type, ArrayList<SpeakerRankResponse.SpeakerRanks> list) {
    }

    private void parseSpeakerRank(int type, PomeloMessage.Message message) {

    }

    private void setCountDown() {

    }

    /**
     * 通知礼物Handler
     */
    private static class GiftNotifyRunnable implements Runnable {
        final XQRoomSpecialActivity activity;

        GiftNotifyRunnable(XQRoomSpecialActivity activity) {
            this.activity = activity;
        }

        /**
         * The null guard skips the signal when giftHandler is not set. Otherwise it sends an empty
         * message carrying what = 0.
         */
        @Override
        public void run() {
            if (activity.giftHandler != null) {
                activity.giftHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * 显示动画图片
     */
    private static class ShowAnimationImageRunnable implements Runnable {
        final XQRoomSpecialActivity activity;

        ShowAnimationImageRunnable(XQRoomSpecialActivity activity) {
            this.activity = activity;
        }

        /**
         * Reveals animation_image3 and never hides it. It must run on the main thread because it
         * changes a view.
         */
        @Override
        public void run() {
            activity.animation_image3.setVisibility(View.VISIBLE);
        }
    }
}
