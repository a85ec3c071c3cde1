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
    private int EggAmount;
    private int TITLETAG;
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
    private ArrayList<ActionApply> applyUserList;
    private ArrayList<SpeakerHeartResponse> heartList;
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

    private IWXAPI api;
    private ZegoLiveRoom zegoLiveRoom;
    private EnterRoom enterRoom;
    private ActionSpeakerOn mActionSpeakerOn;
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
    private int GIFTUSERINDEX;
    private boolean fromBD, allSelected, isActive, fromNotification;
    private long kbTime, exitTime, pressTime;
    private ShareNewDialog shareNewDialog;
    private SVGAParser parser;
    private JSONObject avatarObject;
    private QRListHandler qrHandler;
    private DismissCardHandler cardDismissHandler;
    private RecommendHandler recommendHandler;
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

    private boolean sendGiftShowed;
    private ArrayList<ChatMessage> sendGiftList;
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
}
