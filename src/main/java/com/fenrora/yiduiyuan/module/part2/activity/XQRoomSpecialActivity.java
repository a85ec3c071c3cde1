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
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.zego.videofilter.faceunity.FURenderer;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.adapter.YDY_ChatAllOldAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_ChatInvitePart1OldAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_ChatInvitePart2OldAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_ChatInvitePart3OldAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_ChatMessageAdapter;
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
import com.fenrora.yiduiyuan.widget.ShopEnterView;
import com.fenrora.yiduiyuan.widget.UserPreferDialog;
import com.fenrora.yiduiyuan.widget.WomenKingEnterView;
import com.fenrora.yiduiyuan.widget.WrapLinearLayout;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Activity for this room screen. Its timed UI work runs through Handler messages. The static
 * nested handlers hold the activity only through a WeakReference and ignore messages once it is
 * destroyed, so a delayed message cannot act on a finished screen. The anonymous handlers below
 * are inner classes bound to a looper.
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
    private boolean isOwner;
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
    private int TITLETAG;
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
    private boolean autoToMic;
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
    private ArrayList<ChatSpeaker> chatSpeakerList;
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
    private ArrayList<Familiar.User> groupUserList;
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
    private boolean isForbidSpeak;
    private ImageView iv_ac_tag1, iv_ac_tag2;
    private ImageView iv_ql_icon;
    private AlertDialog jdDialog;
    private AlertDialog jdGiftDialog;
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
    private long pressTime;
    private AlertDialog qlBindDialog;
    private AlertDialog qlRuleDialog;
    private YDY_QLSetAdapter qlSetAdapter;
    private AlertDialog qlSetDialog;
    private String receiverId;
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
}
