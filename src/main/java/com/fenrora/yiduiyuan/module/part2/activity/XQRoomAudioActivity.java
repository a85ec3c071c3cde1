package com.fenrora.yiduiyuan.module.part2.activity;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.fenrora.yiduiyuan.R;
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
import com.fenrora.yiduiyuan.response.shortResponse.MainPageResponse;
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
    private ArrayList<ChatSpeaker> chatSpeakerList;
    private ArrayList<Familiar.User> familiarUserList;

    private int EggAmount;

    private String receiverId;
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

}
