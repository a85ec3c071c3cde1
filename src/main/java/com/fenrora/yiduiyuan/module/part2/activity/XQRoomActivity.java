package com.fenrora.yiduiyuan.module.part2.activity;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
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
import com.fenrora.yiduiyuan.adapter.YDY_ChatAllAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_ChatInvitePart1NewAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_ChatInvitePart2Adapter;
import com.fenrora.yiduiyuan.adapter.YDY_ChatInvitePart3Adapter;
import com.fenrora.yiduiyuan.adapter.YDY_ChatMessageNewAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_GiftAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_GiftPackageAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_GroupInfoInRoomAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_QLSetAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_XQRoomListAdapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.ChatSpeaker;
import com.fenrora.yiduiyuan.base.Gift;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.shortResponse.GroupInfoResponse;
import com.fenrora.yiduiyuan.response.shortResponse.MainPageResponse;
import com.fenrora.yiduiyuan.response.shortResponse.XQRoomActive;
import com.fenrora.yiduiyuan.response.socketResponse.ActionApply;
import com.fenrora.yiduiyuan.response.socketResponse.ActionOnBind;
import com.fenrora.yiduiyuan.response.socketResponse.ActionSpeakerOn;
import com.fenrora.yiduiyuan.response.socketResponse.ChatMessage;
import com.fenrora.yiduiyuan.response.socketResponse.EnterRoom;
import com.fenrora.yiduiyuan.response.socketResponse.Familiar;
import com.fenrora.yiduiyuan.response.socketResponse.LoveDayResponse;
import com.fenrora.yiduiyuan.response.socketResponse.NearBy;
import com.fenrora.yiduiyuan.response.socketResponse.XQList;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.widget.Angel1EnterView;
import com.fenrora.yiduiyuan.widget.Angel2EnterView;
import com.fenrora.yiduiyuan.widget.Angel3EnterView;
import com.fenrora.yiduiyuan.widget.BDDialog;
import com.fenrora.yiduiyuan.widget.BalloonView;
import com.fenrora.yiduiyuan.widget.BlessEnterView;
import com.fenrora.yiduiyuan.widget.CSDialog;
import com.fenrora.yiduiyuan.widget.CustomDialog;
import com.fenrora.yiduiyuan.widget.DiamondGiftView;
import com.fenrora.yiduiyuan.widget.InviteDialog;
import com.fenrora.yiduiyuan.widget.InviteNewRoomDialog;
import com.fenrora.yiduiyuan.widget.NotInterestView;
import com.fenrora.yiduiyuan.widget.QR1View;
import com.fenrora.yiduiyuan.widget.QR2View;
import com.fenrora.yiduiyuan.widget.QR3View;
import com.fenrora.yiduiyuan.widget.RedPacketView;
import com.fenrora.yiduiyuan.widget.RewardDialog;
import com.fenrora.yiduiyuan.widget.ShareNewDialog;
import com.fenrora.yiduiyuan.widget.ShopEnterView;
import com.fenrora.yiduiyuan.widget.UserCommentDialog;
import com.fenrora.yiduiyuan.widget.UserInterestingDialog;
import com.fenrora.yiduiyuan.widget.UserPreferDialog;
import com.fenrora.yiduiyuan.widget.WomenKingEnterView;
import com.fenrora.yiduiyuan.widget.WrapLinearLayout;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Room screen whose timed work runs through Handler messages. The static nested handlers hold the
 * activity only weakly and drop a message once it is gone or destroyed.
 */
public class XQRoomActivity extends BaseActivity implements UserView {
    /**
     * Values are milliseconds and double as RecommendHandler message codes: 300000 ms = 5 min,
     * 60000 ms = 1 min, 600000 ms = 10 min. They must stay distinct, because the switch uses them
     * as case labels.
     */
    private static final int RECOMMEND_TIME300 = 300000;
    private static final int RECOMMEND_TIME60 = 60000;
    private static final int RECOMMEND_TIME600 = 600000;
    private static final int SDK_PAY_FLAG = 1;
    private static final String TAG = "XQRoomActivity===";
    private static final int roomRole = 1;

    private String rid;

    private WrapLinearLayout wrapLayout;
    private boolean qrShowed;
    private boolean bdShowed;
    private boolean sendGiftShowed;
    private boolean commentShowed;

    /**
     * Index counter for acList. It is incremented before use, so with 3 entries the images appear
     * as 1, 2, 0, 1, and so on.
     */
    private int acType;

    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;
    private View dialog_room_invite_btn_cancel;
    private View dialog_room_invite_btn_confirm;
    private TextView dialog_room_invite_tv_content;
    private ImageView dialog_room_invite_icon;
    private ImageView dialog_room_invite_icon_tag;

    private ImageView image_dan;
    private ObjectAnimator acXAnimator;
    private ObjectAnimator acYAnimator;
    private ArrayList<XQRoomActive> acList;

    private ImageView guest_info_image;
    private TextView guest_info_title;
    private TextView guest_info_declare;
    private View guest_info1;
    private View guest_info2;

    private View backView;
    private View btn_group_info;
    private TextView header_title;
    private View btn_share;

    private ImageView iv_ac_tag1;
    private ImageView iv_ac_tag2;
    private ImageView iv_ac_tag3;
    private ImageView iv_ac_tag4;
    private ImageView iv_ac_tag5;
    private ImageView iv_ac_tag6;
    private ArrayList<TextView> titleList;
    private int TITLETAG;

    private TextView anchor_guest1_online;
    private TextView anchor_guest2_online;

    private DiamondGiftView animation100;
    private BalloonView animation6;

    private View layout_apply;
    private AlertDialog applyDialog;
    private AlertDialog inviteDialog;
    private AlertDialog joinDialog;

    private ShareNewDialog shareNewDialog;
    private IWXAPI api;
    private String sendUid;
    private String receiverId;
    private View layout_gift;
    private View layout_finish;
    private RecyclerView layout_gift_recycler_package;
    private TextView layout_gift_diamond_left;
    private TextView text_in_finish;
    private boolean isOwner;
    private RecyclerView layout_gift_recycler;
    private UserCommentDialog userCommentDialog;
    private TextView btn_gift_and_package;
    private TextView btn_gift_all;
    private ChatMessage cardMsg;
    private boolean isInvited;
    private boolean isInRoom;
    private int INVITEGENDER;
    private boolean fromNotification;
    private InviteDialog mInviteDialog;
    private boolean isForbidSpeak;

    private ArrayList<ChatMessage> sendGiftList;
    private InviteNewRoomDialog inviteNewRoomDialog;
    private View layout_other_room_tip;
    private RedPacketView redPacketView;
    private ArrayList<MainPageResponse.LoverApplys> mLoverApplysList;
    private int pointTag;
    private ArrayList<Gift> giftList;
    private ArrayList<Gift> allGiftList;
    private YDY_GiftAdapter YDYGiftAdapter;
    private ActionSpeakerOn mActionSpeakerOn;
    private UserPresenter userPresenter;
    private int GIFTUSERINDEX;
    protected FURenderer mFURenderer;
    private RewardDialog rewardDialog;
    private UserPreferDialog userPreferDialog;
    private ArrayList<Gift> giftPackageList;
    private JSONObject avatarObject;

    private String indexBtn;

    private WomenKingEnterView womenKingEnterView;
    private ShopEnterView shopEnterView;
    private BlessEnterView blessEnterView;
    private Angel1EnterView angel1View;
    private Angel2EnterView angel2View;
    private Angel3EnterView angel3View;

    private ArrayList<ChatSpeaker> chatSpeakerList;

    private QR1View qr1View;
    private QR2View qr2View;
    private QR3View qr3View;

    ImageView animation_image3;

    private ImageView iv_ql_icon;
    private TextView tv_ql_title;
    private TextView tv_ql_title_sub;

    private String christmasUrl;
    private String danUrl;

    private ImageView image_jd_left;
    private ImageView image_jd_right;
    private TextView tv_jd_left;
    private TextView tv_jd_right;
    private AlertDialog jdDialog;
    private AlertDialog jdGiftDialog;

    private int EggAmount;

    private AlertDialog qlRuleDialog;
    private AlertDialog qlSetDialog;
    private AlertDialog qlBindDialog;
    private YDY_QLSetAdapter qlSetAdapter;

    private CSDialog mCSDialog;

    private int goodsCount;
    private int formNewDialog;

    private NotInterestView layout_interest_not;

    private ConstraintLayout layout_room_special;
    private View layout_special_gift;
    private SVGAImageView imageView_svga_special;
    private View special_layout_diamond;
    private TextView special_diamond;
    private TextView special_time;
    private TextView special_charge;
    private TextView special_cost;
    private View special_close;

    private Gift bdGift;

    private boolean allSelected;

    private BDDialog bdDialog;
    private Bitmap manBmp;
    private Bitmap womanBmp;
    private boolean tiped;
    private boolean firstToShow;

    private YDY_GroupInfoInRoomAdapter groupAdapter;
    private ArrayList<GroupInfoResponse.Member> groupList;

    private YDY_XQRoomListAdapter xqRoomListAdapter;
    private ArrayList<XQList.RoomList> xqRoomList;

    private int CURRENT_TYPE;
    private int TIME;
    private YDY_GiftPackageAdapter YDYGiftPackageAdapter;
    private YDY_ChatMessageNewAdapter adapter;
    private YDY_ChatAllAdapter allAdapter;
    private ImageView anchor_avatar;
    private ImageView anchor_avatar_guest1;
    private ImageView anchor_avatar_guest1_type;
    private ImageView anchor_avatar_guest2;
    private ImageView anchor_avatar_guest2_type;
    private ImageView anchor_avatar_type;
    private ImageView anchor_mic;
    private ImageView anchor_mic_guest1;
    private ImageView anchor_mic_guest2;
    private TextView anchor_name;
    private TextView anchor_name_guest1;
    private TextView anchor_name_guest11;
    private TextView anchor_name_guest2;
    private TextView anchor_name_guest22;
    private TextureView anchor_view;
    private TextureView anchor_view_guest1;
    private ImageView anchor_view_guest1_invite;
    private TextureView anchor_view_guest2;
    private ImageView anchor_view_guest2_invite;
    private ArrayList<ChatMessage> angelList;
    private boolean angelShowed;
    private ArrayList<ActionApply> applyFemaleList;
    private ArrayList<ActionApply> applyMaleList;
    private boolean applyed;
    private ImageView avatar_rank_guest11;
    private ImageView avatar_rank_guest12;
    private ImageView avatar_rank_guest13;
    private ImageView avatar_rank_guest21;
    private ImageView avatar_rank_guest22;
    private ImageView avatar_rank_guest23;
    private ImageView avatar_rank_owner1;
    private ImageView avatar_rank_owner2;
    private ImageView avatar_rank_owner3;
    private ImageView btn_all_invite;
    private TextView btn_apply_tag;
    private TextView btn_group_join;
    private ImageView btn_jd_left;
    private ImageView btn_jd_right;
    private TextView btn_send;
    private View btn_share_tag;
    private TextView btn_title4;
    private CardDismissHandler cardDismissHandler;
    private boolean changeRoom;
    private boolean changeZSANDDTRoom;
    /**
     * Shared by both countHandler codes. If a left and a right countdown ran together, each tick
     * of either would decrement the same value.
     */
    private int countDown;
    private CustomDialog customDialog;
    private CustomDialog customVipDialog;
    private CustomDialogHandler dialogHandler;
    private View dialog_gift_back;
    private ImageView dialog_gift_iv;
    private ImageView dialog_gift_state;
    private TextView dialog_gift_title;
    private TextView dialog_gift_title_sub;
    private TextView dialog_heart;
    private TextView dialog_info_tag1;
    private TextView dialog_info_tag2;
    private TextView dialog_info_tag3;
    private TextView dialog_info_tag4;
    private TextView dialog_info_tag5;
    private TextView dialog_info_tag6;
    private Gift diamondGift;
    private EnterRoom enterRoom;
    private long exitTime;
    private ArrayList<Familiar.User> familiarFemaleUserList;
    private ArrayList<Familiar.User> familiarMaleUserList;
    private ArrayList<Familiar.User> femailGroupUserList;
    private ArrayList<ChatMessage> femaleList;
    private ArrayList<NearBy.User> femaleUserList;
    private boolean fromBD;
    private String gid;
    GiftHandler giftHandler;
    private String goodsPrice;
    private int groupType;
    private SVGAImageView imageView_svga;
    private EditText input_message;
    private InterestHandler interestHandler;
    private UserInterestingDialog interestingDialog;
    private boolean isActive;
    private ImageView iv_sp;
    private long kbTime;
    private View layout_all_invite;
    private ImageView layout_christmas;
    private ImageView layout_gift_icon;
    private ImageView layout_gift_icon_sub;
    private TextView layout_gift_title;
    private TextView layout_gift_title_sub;
    private View layout_guest;
    private View layout_guest_info;
    private View layout_online;
    private View layout_online_all;
    private View layout_other_room;
    private View layout_sp;
    private ArrayList<ChatMessage> mList;
    private ArrayList<Familiar.User> mailGroupUserList;
    private ArrayList<ChatMessage> maleList;
    private ArrayList<NearBy.User> maleUserList;
    private MediaPlayer mediaPlayer;
    private MediaPlayer mediaPlayer2;
    private ActionOnBind onBind;
    private ArrayList<ChatMessage> onlineList;
    private RecyclerView online_recycler;
    private String orderId;
    private float ownerSy;
    private View parentView;
    private SVGAParser parser;
    private YDY_ChatInvitePart1NewAdapter part1Adapter;
    private YDY_ChatInvitePart2Adapter part2Adapter;
    private YDY_ChatInvitePart3Adapter part3Adapter;
    private YDY_ChatInvitePart3Adapter part4Adapter;
    private long pressTime;
    private QrHandler qrHandler;
    private ArrayList<LoveDayResponse> qrList;
    private RecommendHandler recommendHandler;
    private RecyclerView recyclerView;
    private int redRainCount;
    private long resumeTime;
    private String roomName;
    private String roomType;
    private SpeakerExclusiveHandler speakerExclusiveHandler;
    private CheckToDialogHandler speakerHandler;
    private long stayTime;
    private TimeHandler timeHandler;
    private int windowHeight;
    private int windowWidth;
    private ZegoLiveRoom zegoLiveRoom;

    /**
     * Static, with a weak reference, so a queued or delayed message does not keep a closed
     * activity reachable. The no-argument Handler constructor binds to the current thread's
     * Looper, so this must be built on a thread that has one, such as the main thread.
     */
    static class GiftHandler extends Handler {
        private WeakReference<XQRoomActivity> activityRef;

        private GiftHandler(XQRoomActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null && !activityRef.get().isDestroyed()) {
                activityRef.get().checkSendGiftList();
            }
        }
    }

    private static class QrHandler extends Handler {

        private WeakReference<XQRoomActivity> activityRef;

        private QrHandler(XQRoomActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null && !activityRef.get().isDestroyed()) {
                activityRef.get().checkQRList();
            }
        }
    }

    private static class CardDismissHandler extends Handler {
        private WeakReference<XQRoomActivity> activityRef;

        private CardDismissHandler(XQRoomActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null && !activityRef.get().isDestroyed()) {
                activityRef.get().dismissCard();
            }
        }
    }

    private static class InterestHandler extends Handler {
        private WeakReference<XQRoomActivity> activityRef;

        private InterestHandler(XQRoomActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null && !activityRef.get().isDestroyed()) {
                // Code 0 shows the interest dialog and 1 hides it. Any other code is ignored.
                switch (msg.what) {
                    case 0:
                        activityRef.get().showInterestDialog();
                        break;
                    case 1:
                        activityRef.get().hideInterestDialog();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Bound explicitly to the main Looper, because handling a message starts animators and loads
     * an image into a view.
     */
    private Handler acChangeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The loop reschedules itself only inside this check. A null or empty acList ends it
            // until a new message is sent.
            if (acList != null && acList.size() > 0) {
                acXAnimator.start();
                acYAnimator.start();
                // Increment first, then take the modulo, so the index stays in range even if
                // acList shrank between ticks. For example, with size 4 and acType becoming 7,
                // index 7 % 4 = 3 is shown.
                ++acType;
                XQRoomActive xqRoomActive = acList.get(acType % acList.size());
                // The entry's icon name is appended to a fixed path prefix, so getIcon must hold
                // only the file part.
                ImageUtil.showImg(XQRoomActivity.this, "https://a-cdn.17zhuyu.com/pic/bg/" + xqRoomActive.getIcon(), image_dan, false);
                acChangeHandler.sendEmptyMessageDelayed(0, 5000);
            }
        }
    };

    /**
     * One hitEgg call per message. Nothing here reschedules, so every hit needs its own message.
     */
    private Handler eggHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hitEgg();
        }
    };

    private Handler countHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Decremented before the check, so the first number shown is one below the start
            // value. Starting from 3, the label reads 2, then 1, and hides on the third tick.
            countDown--;
            if (countDown > 0) {
                // Code 0 drives the left label and code 1 the right one. Each code reschedules
                // only itself after 1000 ms.
                switch (msg.what) {
                    case 0:
                        tv_jd_left.setText(String.format("%s", countDown));
                        countHandler.sendEmptyMessageDelayed(0, 1000);
                        break;
                    case 1:
                        tv_jd_right.setText(String.format("%s", countDown));
                        countHandler.sendEmptyMessageDelayed(1, 1000);
                        break;
                    default:
                        break;
                }
            } else {
                // Reaching zero ends the loop: no further message is posted, the label is hidden
                // and the icon switches to its _ss drawable. An unknown code still decrements
                // countDown but changes nothing on screen.
                switch (msg.what) {
                    case 0:
                        tv_jd_left.setVisibility(View.GONE);
                        ImageUtil.showImg(XQRoomActivity.this, com.fenrora.yiduiyuan.R.drawable.icon_jd_left_ss, image_jd_left, false);
                        break;
                    case 1:
                        tv_jd_right.setVisibility(View.GONE);
                        ImageUtil.showImg(XQRoomActivity.this, com.fenrora.yiduiyuan.R.drawable.icon_jd_right_ss, image_jd_right, false);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private Handler angelHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // One checkAngelList pass per message, on the main Looper.
            super.handleMessage(msg);
            checkAngelList();
        }
    };

    private Handler inviteCountDownHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The stored value is read again on every tick, so a change written elsewhere is
            // picked up by the next tick.
            String leftTime = FormatUtil.formatLeftTime(Preference.getLong(XQRoomActivity.this, "key_new_user_time"));
            btn_apply_tag.setText(leftTime);
            // The loop keeps ticking every second while formatLeftTime returns non-empty text. The
            // first empty result ends it with checkApplyTag(false), and nothing is rescheduled
            // after that.
            if (FormatUtil.isNotEmpty(leftTime)) {
                inviteCountDownHandler.sendEmptyMessageDelayed(0, 1000);
            } else {
                checkApplyTag(false);
            }
        }
    };

    private static class CheckToDialogHandler extends Handler {
        private WeakReference<XQRoomActivity> activityRef;

        private CheckToDialogHandler(XQRoomActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The reference is read once into a local, so the null check and the call use the same
            // object.
            XQRoomActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed()) {
                activity.checkToDialog();
            }
        }
    }

    // Cycles the recommend interval: 60s -> 300s -> 600s -> 60s
    private static class RecommendHandler extends Handler {
        private WeakReference<XQRoomActivity> activityRef;

        private RecommendHandler(XQRoomActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            XQRoomActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed()) {
                // The message code is the interval that just elapsed, and each maps to the next
                // interval passed to changeType. Codes other than the three constants are ignored.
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

    private static class CustomDialogHandler extends Handler {
        private WeakReference<XQRoomActivity> activityRef;

        private CustomDialogHandler(XQRoomActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // One hideCustomDialog call per message. Send it delayed to hide the dialog after a
            // pause.
            if (activityRef.get() != null && !activityRef.get().isDestroyed()) {
                activityRef.get().hideCustomDialog();
            }
        }
    }

    private static class TimeHandler extends Handler {
        private WeakReference<XQRoomActivity> activityRef;

        private TimeHandler(XQRoomActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // One updateTimeAndDiamond call per message. Any repetition depends on whoever sends
            // the messages.
            if (activityRef.get() != null && !activityRef.get().isDestroyed()) {
                activityRef.get().updateTimeAndDiamond();
            }
        }
    }

    private static class SpeakerExclusiveHandler extends Handler {
        private WeakReference<XQRoomActivity> activityRef;

        private SpeakerExclusiveHandler(XQRoomActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // One speakerExclusive call per message, behind the same destroyed-activity guard.
            if (activityRef.get() != null && !activityRef.get().isDestroyed()) {
                activityRef.get().speakerExclusive();
            }
        }
    }
}
