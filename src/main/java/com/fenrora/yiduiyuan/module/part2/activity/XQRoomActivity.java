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
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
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
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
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
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.XQApplication;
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
import com.fenrora.yiduiyuan.response.shortResponse.GroupInfoResponse;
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
import com.fenrora.yiduiyuan.response.socketResponse.HeadChangeResponse;
import com.fenrora.yiduiyuan.response.socketResponse.JdGiftResponse;
import com.fenrora.yiduiyuan.response.socketResponse.LoveDayResponse;
import com.fenrora.yiduiyuan.response.socketResponse.NearBy;
import com.fenrora.yiduiyuan.response.socketResponse.OnlineInfoResponse;
import com.fenrora.yiduiyuan.response.socketResponse.SpeakerRankResponse;
import com.fenrora.yiduiyuan.response.socketResponse.XQList;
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
import com.fenrora.yiduiyuan.widget.WrapContentLinearLayoutManager;
import com.fenrora.yiduiyuan.widget.WrapLinearLayout;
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
import org.json.JSONArray;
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
    /**
     * Sent an empty message 0 each time a reward is shown (event 50007); skipped while null.
     */
    GiftHandler2 giftHandler;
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

    private RecommendHandler2 recommendHandler;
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
     * Ends one red-packet round: it hides the view, stops its animation, counts redRainCount down
     * and calls redRain() for the next round. This handler does not check the count itself.
     */
    private Handler redHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            redPacketView.setVisibility(View.GONE);
            redPacketView.clearAnimator();
            redRainCount = redRainCount - 1;
            redRain();
        }
    };

    /**
     * Main-thread handler that checks once a minute whether to show the gift dialog. It only acts
     * while the stored diamond balance is exactly 0 and the dialog has not yet been shown.
     */
    private Handler bdHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (Preference.getInt(XQRoomActivity.this, "diamond") == 0 && !bdShowed) {
                Random random = new Random();
                // nextInt(10) returns 0 to 9, so each tick shows the dialog with a 1-in-10 chance.
                // The other nine cases reschedule the tick 60 000 ms later. Clearing pending
                // messages first keeps at most one tick queued.
                if (random.nextInt(10) != 5) {
                    if (bdHandler != null) {
                        bdHandler.removeCallbacksAndMessages(null);
                        bdHandler.sendEmptyMessageDelayed(0, 60 * 1000);
                    }
                } else {
                    if (bdHandler != null) {
                        bdHandler.removeCallbacksAndMessages(null);
                    }
                    // This is set before the dialog is built, so a later tick can never show it a
                    // second time in this activity.
                    bdShowed = true;
                    if (bdDialog == null) {
                        bdDialog = new BDDialog(XQRoomActivity.this, R.style.UserPreferDialogStyle);
                    }

                    long newbieTime = Preference.getLong(XQRoomActivity.this, "new_bie_time");

                    // status is 1 when the day difference between now and the stored
                    // "new_bie_time" is 0 or less, and 0 otherwise. The trace sends "1" for the
                    // first case and "2" for the second.
                    int status = FormatUtil.differentDays(new Date(System.currentTimeMillis()), new Date(newbieTime)) > 0 ? 0 : 1;
                    userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomActivity.this, "1027000000000", "壁咚礼物", null, String.format("%s", Preference.getInt(XQRoomActivity.this, "userGender")), status == 1 ? "1" : "2"));

                    bdDialog.setDataAndEvent(new BDDialog.OnClickEvent() {
                        @Override
                        public void onConfirm(int gift) {
                                // The balance is read again at click time because it may have
                                // changed after the dialog opened. A balance of at least 1 is
                                // needed to send.
                                if (Preference.getInt(XQRoomActivity.this, "diamond") >= 1) {
                                    bdDialog.dismiss();
                                    // The gift goes to the user at index 0.
                                    GIFTUSERINDEX = 0;
                                    sendGift(bdGift, false);
                                } else {
                                    ToastUtil.show(XQRoomActivity.this, "爱心不足");

                                    userPreferDialog.setDataAndEvent("charge", new UserPreferDialog.OnClickEvent() {
                                        @Override
                                        public void onConfirm(Object object) {
                                            if (object instanceof Charge) {
                                                Log.d("XQRoomActivity===", "onConfirm:" + "Charge== " + object.toString());
                                                // Marks this purchase as started from the gift
                                                // dialog, so postDot() sends the recharge trace once
                                                // payment is confirmed.
                                                fromBD = true;
                                                Charge charge = (Charge) object;

                                                // These are kept in fields because the payment
                                                // result arrives later through success(). goodsCount
                                                // is the amount added to the stored balance on tag
                                                // 10062.
                                                goodsCount = charge.getDiamond();
                                                goodsPrice = charge.getPrice();

                                                Map<String, Object> orderMap = new HashMap<>();
                                                orderMap.put("goodsId", charge.getId());
                                                orderMap.put("goodsType", "diamond");
                                                orderMap.put("source", 1);

                                                // Type 0 goes through createOrder and type 1 through
                                                // createAliOrder. Any other type creates no order.
                                                switch (charge.getChargeType()) {
                                                    case 0:
                                                        userPresenter.createOrder(orderMap);
                                                        break;
                                                    case 1:
                                                        userPresenter.createAliOrder(orderMap);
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
    };

    /**
     * Payment result handler. msg.what 1 carries the result map in msg.obj.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // A reported success is confirmed with the server by order id. Without a
                        // stored orderId, nothing is queried.
                        if (FormatUtil.isNotEmpty(orderId)) {
                            userPresenter.getAliPayedResult(orderId);
                        }
                    } else {
                        ToastUtil.show(XQRoomActivity.this, "取消支付");
                    }
                    break;
                }
            }
        }
    };

    /**
     * Drives the special-gift layout: 0 shows it, 1 calls hideGift() and 2 hides the layout
     * directly.
     */
    private Handler specialHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    showSpecialGift();
                    break;
                case 1:
                    hideGift();
                    break;
                case 2:
                    layout_special_gift.setVisibility(View.GONE);
                    break;
            }
        }
    };


    // 即构 AppID，需填入实际值
    private static final long ZEGO_APP_ID = 0L;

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

    /**
     * Holds the activity only through a weak reference, so a pending socket callback does not keep
     * a finished room screen alive. Replies are forwarded as EventBus events instead of touching
     * views.
     */
    private static class OnlineInfoHandler implements OnDataHandler {
        private WeakReference<XQRoomActivity> activityRef;

        private OnlineInfoHandler(XQRoomActivity activity) {
            this.activityRef = new WeakReference<>(activity);

        }

        @Override
        public void onData(PomeloMessage.Message message) {
            // Drops the reply without parsing it once the activity has been collected or
            // destroyed.
            if (activityRef.get() == null || activityRef.get().isDestroyed()) {
                return;
            }
            OnlineInfoResponse response = new Gson().fromJson(message.getBodyJson().toString(), OnlineInfoResponse.class);
            // Error code 0 forwards the raw message as event 16013. Any other code is turned into
            // text by ParseErrorUtil and posted as 15002.
            if (response.getError() == 0) {
                EventBus.getDefault().post(new CustomEvent(16013, message));
            } else {
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(response.getError())));
            }
        }
    }

    /**
     * This overload passes no room name, so roomName reads back as null.
     */
    public static void startActivity(Context context, String rid, String roomType, boolean isOwner, boolean isInvited) {
        Intent intent = new Intent(context, XQRoomActivity.class);
        intent.putExtra("rid", rid);
        intent.putExtra("roomType", roomType);
        intent.putExtra("isOwner", isOwner);
        intent.putExtra("isInvited", isInvited);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, String rid, String roomType, boolean isOwner, boolean isInvited, String roomName) {
        Intent intent = new Intent(context, XQRoomActivity.class);
        intent.putExtra("rid", rid);
        intent.putExtra("roomName", roomName);
        intent.putExtra("roomType", roomType);
        intent.putExtra("isOwner", isOwner);
        intent.putExtra("isInvited", isInvited);
        context.startActivity(intent);
    }

    /**
     * Refreshes the room fields from the activity's intent extras and clears the notification. The
     * wake-up trace is skipped while userPresenter is still null.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        rid = getIntent().getStringExtra("rid");
        roomType = getIntent().getStringExtra("roomType");
        roomName = getIntent().getStringExtra("roomName");
        isOwner = getIntent().getBooleanExtra("isOwner", false);
        isInvited = getIntent().getBooleanExtra("isInvited", false);
        fromNotification = getIntent().getBooleanExtra("fromNotification", false);

        if (fromNotification && userPresenter != null) {
            userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomActivity.this, "1028100000000", "系统通知-唤醒", null, null, null));
        }

        removeNotification();

    }

    @Override
    public void parseIntent() {
        rid = getIntent().getStringExtra("rid");
        roomType = getIntent().getStringExtra("roomType");
        roomName = getIntent().getStringExtra("roomName");
        isOwner = getIntent().getBooleanExtra("isOwner", false);
        isInvited = getIntent().getBooleanExtra("isInvited", false);
        fromNotification = getIntent().getBooleanExtra("fromNotification", false);
    }

    /**
     * Sends the recharge trace only for purchases started from the gift dialog. The flag is
     * cleared so the trace goes out once per purchase.
     */
    private void postDot() {
        if (fromBD) {
            fromBD = false;
            long newbieTime = Preference.getLong(this, "new_bie_time");

            int status = FormatUtil.differentDays(new Date(System.currentTimeMillis()), new Date(newbieTime)) > 0 ? 0 : 1;

            userPresenter.traceAll(DeviceUtil.getTrackMap(this, "1027100000000", "壁咚礼物-充值", null, String.format("%s", Preference.getInt(this, "userGender")), status == 1 ? "1" : "2"));
        }
    }

    /**
     * Presenter callback where the tag identifies which request finished.
     */
    @Override
    public void success(int tag, Object object) {
        switch (tag) {
            case 10020:
                parseUserInfo(object);
                break;
            case 10006:
                if (object instanceof Familiar) {
                    // The list is cleared and the old adapter notified before the list is
                    // refilled. This keeps the RecyclerView from drawing rows against a list whose
                    // size has changed.
                    familiarMaleUserList.clear();
                    if (part3Adapter != null)
                        part3Adapter.notifyDataSetChanged();
                    Log.d("XQRoomActivity===", "success:Mail " + object.toString());
                    Familiar familiar = (Familiar) object;
                    if (familiar.getUserList() != null && familiar.getUserList().size() > 0) {
                        familiarMaleUserList.addAll(familiar.getUserList());
                    }

                    // The invite-all layout is visible only while the loaded list is non-empty.
                    if (familiarMaleUserList.size() > 0) {
                        layout_all_invite.setVisibility(View.VISIBLE);
                    } else {
                        layout_all_invite.setVisibility(View.GONE);
                    }
                    // A new adapter is built and attached on every reply. part3Adapter is shared
                    // by the male and female lists, so whichever list loaded last is the one on
                    // screen.
                    part3Adapter = new YDY_ChatInvitePart3Adapter(XQRoomActivity.this, familiarMaleUserList, new OnItemClickHandler() {
                        @Override
                        public void onItemClick(int i) {
                            if (INVITEGENDER == 1) {
                                familiarFemaleUserList.get(i).setSelected(!familiarFemaleUserList.get(i).isSelected());
                            } else {
                                familiarMaleUserList.get(i).setSelected(!familiarMaleUserList.get(i).isSelected());
                            }
                            part3Adapter.notifyDataSetChanged();

                        }
                    });
                    online_recycler.setAdapter(part3Adapter);
                    online_recycler.setVisibility(View.VISIBLE);
                }
                break;
            case 10007:
                if (object instanceof Familiar) {
                    Log.d("XQRoomActivity===", "success:Femail " + object.toString());
                    familiarFemaleUserList.clear();
                    if (part3Adapter != null)
                        part3Adapter.notifyDataSetChanged();
                    Familiar familiar = (Familiar) object;
                    if (familiar.getUserList() != null && familiar.getUserList().size() > 0) {
                        familiarFemaleUserList.addAll(familiar.getUserList());
                    }
                    if (familiarFemaleUserList.size() > 0) {
                        layout_all_invite.setVisibility(View.VISIBLE);
                    } else {
                        layout_all_invite.setVisibility(View.GONE);
                    }
                    part3Adapter = new YDY_ChatInvitePart3Adapter(XQRoomActivity.this, familiarFemaleUserList, new OnItemClickHandler() {
                        @Override
                        public void onItemClick(int i) {
                            if (INVITEGENDER == 1) {
                                familiarFemaleUserList.get(i).setSelected(!familiarFemaleUserList.get(i).isSelected());
                            } else {
                                familiarMaleUserList.get(i).setSelected(!familiarMaleUserList.get(i).isSelected());
                            }
                            part3Adapter.notifyDataSetChanged();

                        }
                    });
                    online_recycler.setAdapter(part3Adapter);
                    online_recycler.setVisibility(View.VISIBLE);
                }
                break;
            case 10016:
                ToastUtil.show(XQRoomActivity.this, "好友添加成功");
                break;
            case 10041:
                if (object instanceof GroupInfoResponse) {
                    GroupInfoResponse response = (GroupInfoResponse) object;
                    // The group list is rebuilt from scratch on every reply. A null member list
                    // leaves it empty.
                    groupList.clear();
                    if (response.getMembers() != null) {
                        ArrayList<GroupInfoResponse.Member> members = response.getMembers();
                        // show at most four members
                        int length = members.size() <= 4 ? members.size() : 4;
                        for (int i = 0; i < length; i++) {
                            GroupInfoResponse.Member member = members.get(i);
                            groupList.add(member);
                        }
                    }
                    groupAdapter.setData(groupList);
                }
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
            case 10013:
                showInterestDialog(object);
                break;
            case 10061:
                if (object instanceof OrderCreateResponse) {
                    pay((OrderCreateResponse)object);
                }
                break;
            case 10063:
                if (object instanceof OrderCreateAliResponse) {
                    aliPay((OrderCreateAliResponse) object);
                }
            case 10062:
                if (object instanceof OrderPayedResponse) {
                    // Adds the count stored when the order was created to the locally stored
                    // balance, then refreshes the dialog label and the other diamond displays.
                    // goodsCount is not reset here, so it must be set before every order.
                    Preference.saveInt(this, "diamond", Preference.getInt(this, "diamond") + goodsCount);         //爱心
                    dialog_heart.setText(String.format("%s", Preference.getInt(this, "diamond")));
                    postDot();
                    updateDiamond();
                    ToastUtil.show(this, "充值成功");
                }
                break;
            case 10045:
                if (object instanceof Familiar) {
                    femailGroupUserList.clear();
                    if (part4Adapter != null)
                        part4Adapter.notifyDataSetChanged();
                    Log.d("XQRoomActivity===", "success:Mail " + object.toString());
                    Familiar familiar = (Familiar) object;
                    if (familiar.getUserList() != null && familiar.getUserList().size() > 0) {
                        femailGroupUserList.addAll(familiar.getUserList());
                    }

                    if (femailGroupUserList.size() > 0) {
                        layout_all_invite.setVisibility(View.VISIBLE);
                    } else {
                        layout_all_invite.setVisibility(View.GONE);
                    }
                    part4Adapter = new YDY_ChatInvitePart3Adapter(XQRoomActivity.this, femailGroupUserList, new OnItemClickHandler() {
                        @Override
                        public void onItemClick(int i) {
                            if (INVITEGENDER == 1) {
                                femailGroupUserList.get(i).setSelected(!femailGroupUserList.get(i).isSelected());
                            } else {
                                mailGroupUserList.get(i).setSelected(!mailGroupUserList.get(i).isSelected());
                            }
                            part4Adapter.notifyDataSetChanged();

                        }
                    });
                    online_recycler.setAdapter(part4Adapter);
                    online_recycler.setVisibility(View.VISIBLE);
                }
                break;
            case 10046:
                // object must be a Familiar here, since this branch casts without a type check.
                mailGroupUserList.clear();
                if (part4Adapter != null)
                    part4Adapter.notifyDataSetChanged();
                Log.d("XQRoomActivity===", "success:Mail " + object.toString());
                Familiar familiar = (Familiar) object;
                if (familiar.getUserList() != null && familiar.getUserList().size() > 0) {
                    mailGroupUserList.addAll(familiar.getUserList());
                }

                if (mailGroupUserList.size() > 0) {
                    layout_all_invite.setVisibility(View.VISIBLE);
                } else {
                    layout_all_invite.setVisibility(View.GONE);
                }
                // As with part3Adapter, part4Adapter is shared by both group lists, and the list
                // loaded last is the one shown.
                part4Adapter = new YDY_ChatInvitePart3Adapter(XQRoomActivity.this, mailGroupUserList, new OnItemClickHandler() {
                    @Override
                    public void onItemClick(int i) {
                        if (INVITEGENDER == 1) {
                            femailGroupUserList.get(i).setSelected(!femailGroupUserList.get(i).isSelected());
                        } else {
                            mailGroupUserList.get(i).setSelected(!mailGroupUserList.get(i).isSelected());
                        }
                        part4Adapter.notifyDataSetChanged();

                    }
                });
                online_recycler.setAdapter(part4Adapter);
                online_recycler.setVisibility(View.VISIBLE);
                break;
            case 20034:
                if (object instanceof ShareDetailResponse) {
                    ShareDetailResponse response = (ShareDetailResponse) object;
                    // Every share field is cached under its own preference key before the dialog
                    // is set up.
                    Preference.saveString(this, "key_tag_share_bg", response.getBgImg());
                    Preference.saveString(this, "key_tag_share_content1", response.getContent1());
                    Preference.saveString(this, "key_tag_share_content2", response.getContent2());
                    Preference.saveString(this, "key_tag_share_content3", response.getContent3());
                    Preference.saveString(this, "key_tag_share_poster_bg", response.getPosterBgImg());
                    Preference.saveString(this, "key_tag_share_content", response.getShareContent());
                    Preference.saveString(this, "key_tag_share_img", response.getShareImg());
                    Preference.saveString(this, "key_tag_share_id", response.getShareId());

                    // The dialog is created once and reused. Its click handler is replaced on each
                    // reply.
                    if (shareNewDialog == null) {
                        shareNewDialog = new ShareNewDialog(this, R.style.UserPreferDialogStyle);
                    }
                    shareNewDialog.setDataAndEvent(new ShareNewDialog.OnClickEvent() {
                        @Override
                        public void onConfirm(int status) {
                            // Status 0 only sends a trace, 1 shares through shareToMiniWXShare(),
                            // and 2 does nothing.
                            switch (status) {
                                case 0:
                                    userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomActivity.this, "1024000000000", "分享上麦", null, null, null));
                                    break;
                                case 1:
                                    shareToMiniWXShare();
                                    break;
                                case 2:
                                    break;
                            }
                        }
                    });
                }
                break;
            case 20014:
                ToastUtil.show(this, "评价成功");
                break;
        }
    }

    /**
     * 用户详情
     */
    private void parseUserInfo(Object data) {
        if (data instanceof MainPageResponse) {
            MainPageResponse userInfo = (MainPageResponse) data;
            if (userInfo.getAvatar() != null && userInfo.getAvatar().size() > 0) {
                String url = userInfo.getAvatar().get(0);
                // An avatar not starting with "http" is treated as a path and prefixed with the
                // avatar base address.
                if (url.startsWith("http")) {
                    ImageUtil.showImg(this, url, guest_info_image, true);
                } else {
                    String head = "https://cdn.example/user/avatar/v1/" + url;
                    ImageUtil.showImg(this, head, guest_info_image, true);
                }
            } else {
                // Gender 2 gets the girl default; every other value, including unset, gets the boy
                // default.
                if (userInfo.getGender() == 2) {
                    ImageUtil.showImg(this, R.drawable.default_girl, guest_info_image, false);
                } else {
                    ImageUtil.showImg(this, R.drawable.default_boy, guest_info_image, false);
                }
            }
            guest_info_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserDetailPageActivity.startActivity(XQRoomActivity.this, userInfo.getUid());
                }
            });
            guest_info_title.setText(userInfo.getNickName());
            guest_info_declare.setText(FormatUtil.isNotEmpty(userInfo.getDeclaration()) ? userInfo.getDeclaration()
                    : "暂无");

            if (FormatUtil.isNotEmpty(userInfo.getAge())) {
                dialog_info_tag1.setVisibility(View.VISIBLE);
                dialog_info_tag1.setText(userInfo.getAge() + "岁");
            } else {
                dialog_info_tag1.setVisibility(View.GONE);
            }

            if (FormatUtil.isNotEmpty(userInfo.getHeight())) {
                dialog_info_tag2.setVisibility(View.VISIBLE);
                dialog_info_tag2.setText(userInfo.getHeight());
            } else {
                dialog_info_tag2.setVisibility(View.GONE);
            }

            if (FormatUtil.isNotEmpty(userInfo.getLocation())) {
                dialog_info_tag3.setVisibility(View.VISIBLE);
                dialog_info_tag3.setText(userInfo.getLocation());
            } else {
                dialog_info_tag3.setVisibility(View.GONE);
            }
            // Condition tags appear in a fixed order (location, age, height, education, income),
            // each only when non-empty.
            ArrayList<String> data3 = new ArrayList<>();
            if (FormatUtil.isNotEmpty(userInfo.getCdLocation())) {
                data3.add(String.format("所在地：%s", userInfo.getCdLocation()));
            }

            if (FormatUtil.isNotEmpty(userInfo.getCdAge())) {
                data3.add(String.format("年龄：%s", userInfo.getCdAge()));
            }
            if (FormatUtil.isNotEmpty(userInfo.getCdHeight())) {
                data3.add(String.format("身高：%s", userInfo.getCdHeight()));
            }
            if (FormatUtil.isNotEmpty(userInfo.getCdEducation())) {
                data3.add(String.format("最低学历：%s", userInfo.getCdEducation()));
            }
            if (FormatUtil.isNotEmpty(userInfo.getCdIncome())) {
                data3.add(String.format("最低收入：%s", userInfo.getCdIncome()));
            }
            // Old tags are removed first so that opening the panel again does not stack them.
            wrapLayout.removeAllViews();
            for (String item : data3) {
                View view = LayoutInflater.from(this).inflate(R.layout.item_guest_info_tag, null);
                ((TextView) view.findViewById(R.id.guest_item)).setText(item);
                wrapLayout.addView(view);
            }
            // The dim back view is shown together with the panel.
            backView.setVisibility(View.VISIBLE);
            layout_guest_info.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 礼物dialog
     */

    private void parseGiftUserInfo(Object data) {
        if (data instanceof MainPageResponse) {
            MainPageResponse userInfo = (MainPageResponse) data;
            // No fallback image here, so with an empty avatar list the icon keeps whatever it last
            // showed.
            if (userInfo.getAvatar() != null && userInfo.getAvatar().size() > 0) {
                String url = userInfo.getAvatar().get(0);
                if (url.startsWith("http")) {
                    ImageUtil.showImg(this, url, layout_gift_icon, true);
                } else {
                    String head = "https://cdn.example/user/avatar/v1/" + url;
                    ImageUtil.showImg(this, head, layout_gift_icon, true);
                }
            }
            layout_gift_title.setText(userInfo.getNickName());
            layout_gift_title_sub.setText(String.format("ID:%s",
                    userInfo.getUid()));
            if (userInfo.getGender() == 2) {
                ImageUtil.showImg(this, R.drawable.girl, layout_gift_icon_sub, false);
            } else {
                ImageUtil.showImg(this, R.drawable.boy, layout_gift_icon_sub, false);
            }
            receiverId = userInfo.getUid();
            backView.setVisibility(View.VISIBLE);
            layout_gift.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 用户信息弹窗
     */
    private void parseDialogUserInfo(Object data) {
        if (data instanceof MainPageResponse) {
            MainPageResponse userInfo = (MainPageResponse) data;
            // Owner, on-speaker and room type are copied onto the response so the dialog receives
            // them with the user data.
            userInfo.setOwner(isOwner);
            boolean isOnSpeaker = false;
            // A speaker counts as on mic only with a non-empty stream id and a matching uid.
            // Entries without a stream are ignored.
            for (int i = 0; i < chatSpeakerList.size(); i++) {
                ChatSpeaker speaker = chatSpeakerList.get(i);
                if (FormatUtil.isNotEmpty(speaker.getStreamId()) &&
                        FormatUtil.isNotEmpty(speaker.getUid())
                        && speaker.getUid().equals(userInfo.getUid())) {
                    isOnSpeaker = true;
                    break;
                }
            }
            userInfo.setOnSpeaker(isOnSpeaker);
            userInfo.setRoomType(roomType);
            customVipDialog.setDataAndEvent(userInfo, new CustomDialog.OnClickEvent() {
                @Override
                public void onConfirm(Object result) {
                    if (result instanceof CustomEvent) {
                        CustomEvent customEvent = (CustomEvent) result;
                        switch (customEvent.getType()) {
                            case 17001:
                                // This receiver id is overwritten again whenever parseGiftUserInfo
                                // runs.
                                XQRoomActivity.this.receiverId = customEvent.getContent();
                                showGiftChoose(4);
                                break;
                            case 17000:
                                // Prefills "@name " and moves the cursor to the end so typing
                                // continues after the mention.
                                input_message.setText(String.format("@%s ", customEvent.getContent()));
                                input_message.setSelection(input_message.getText().toString().length());
                                break;
                            // On-speaker state is worked out again at click time for the tapped
                            // uid, since the speaker list can change while the dialog is open.
                            case 17002:
                                boolean isOnSpeaker2 = false;
                                for (int i = 0; i < chatSpeakerList.size(); i++) {
                                    ChatSpeaker speaker = chatSpeakerList.get(i);
                                    if (FormatUtil.isNotEmpty(speaker.getStreamId()) &&
                                            FormatUtil.isNotEmpty(speaker.getUid())
                                            && speaker.getUid().equals(customEvent.getContent())) {
                                        isOnSpeaker2 = true;
                                        break;
                                    }
                                }
                                UserDetailPageActivity.startActivity(XQRoomActivity.this, customEvent.getContent(), isOnSpeaker2);
                                break;
                            case 17004:
                                UserFansActivity.startActivity(XQRoomActivity.this, customEvent.getContent());
                                break;

                            case 50002:
                                ArrayList<MainPageResponse.LoverApplys> lists = customEvent.getLoverApplys();
                                if (lists != null && lists.size() > 0) {
                                    // The adapter is notified once after clearing and again after
                                    // refilling, so the old rows are dropped before the new list
                                    // is shown.
                                    mLoverApplysList.clear();
                                    qlSetAdapter.notifyDataSetChanged();
                                    mLoverApplysList.addAll(lists);
                                    qlSetAdapter.notifyDataSetChanged();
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


    @Override
    public void failed(String error) {
        ToastUtil.show(this, error);
    }

    /**
     * 解析礼物
     */
    private void parseGift() {
        try {
            // The raw gift resource is parsed only when the application holds no cached list.
            // Otherwise the cached gifts are split the same way.
            if (XQApplication.giftList == null) {
                InputStream inputStream = getResources().openRawResource(R.raw.gift);
                byte[] data;
                try {
                    data = new byte[inputStream.available()];
                    inputStream.read(data);
                } finally {
                    inputStream.close();
                }
                String jsonStr = new String(data);
                JSONArray array = new JSONArray(jsonStr);
                Gson gson = new Gson();

                giftList = new ArrayList<>();
                allGiftList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    Gift gift = gson.fromJson(array.get(i).toString(), Gift.class);
                    // Ids 100 and 99 are held apart in diamondGift and bdGift, so they never reach
                    // allGiftList or giftList. The same split is repeated for the cached list
                    // below.
                    if (gift.getId() == 100) {
                        diamondGift = gift;
                    } else if (gift.getId() == 99) {
                        bdGift = gift;
                    } else {
                        allGiftList.add(gift);
                        // allGiftList keeps every other gift, shown or not, because the package
                        // lookup below matches bag ids against it. Only show == 1 gifts go to the
                        // shop list.
                        if (gift.getShow() == 1) {
                            giftList.add(gift);
                        }
                    }
                }
            } else {
                allGiftList = new ArrayList<>();
                giftList = new ArrayList<>();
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
            // giftList is replaced by the DataUtil result before the adapter is built.
            // onGiftChoose indexes that same list, so both must keep referring to one object.
            giftList= DataUtil.parseGiftData(this,giftList);
            YDYGiftAdapter = new YDY_GiftAdapter(this, giftList, new OnItemClickHandler() {
                @Override
                public void onItemClick(int position) {
                    onGiftChoose(position);
                }
            });


            giftPackageList = new ArrayList<>();
            // key_bags is a JSON object keyed by gift id as a string, e.g. {"5":3} gives one
            // package entry with id 5, whose diamond field holds the count 3.
            if (FormatUtil.isNotEmpty(Preference.getString(this, "key_bags"))) {
                JSONObject giftObject = new JSONObject(Preference.getString(this, "key_bags"));
                Log.d("XQRoomActivity===", "parseGift: "+giftObject.toString());
                for (int i = 0; i < allGiftList.size(); i++) {
                    int amount = giftObject.optInt(String.format("%s", allGiftList.get(i).getId()));
                    Log.d("XQRoomActivity===", "parseGiftId: "+amount+"  and  "+allGiftList.get(i).getId());
                    // optInt yields 0 for a missing key, so gifts absent from the bag and gifts
                    // with a zero count are both left out. Any non-zero count, negative included,
                    // is kept.
                    if (amount != 0) {
                        Gift data = new Gift();
                        data.setId(allGiftList.get(i).getId());
                        data.setDiamond(amount);
                        data.setName(allGiftList.get(i).getName());
                        data.setImg(allGiftList.get(i).getImg());
                        giftPackageList.add(data);
                    }
                }
            }
            YDYGiftPackageAdapter = new YDY_GiftPackageAdapter(this, giftPackageList, new OnItemClickHandler() {
                @Override
                public void onItemClick(int position) {
                    onGiftPackageChoose(position);
                }
            });

            layout_gift_recycler.setAdapter(YDYGiftAdapter);
            layout_gift_recycler_package.setAdapter(YDYGiftPackageAdapter);
        } catch (Exception e) {
            Log.d("XQRoomActivity===", "parseGift: " + e.getMessage());
        }
    }

    /**
     * 礼物选择回调
     */
    private void onGiftChoose(int position) {
        // Exactly the tapped item ends up selected. An out-of-range position clears every
        // selection.
        for (int i = 0; i < giftList.size(); i++) {
            if (i == position) {
                giftList.get(position).setSelected(true);
            } else {
                giftList.get(i).setSelected(false);
            }
        }
        if (YDYGiftAdapter != null) {
            YDYGiftAdapter.notifyDataSetChanged();
        }
    }

    private void onGiftPackageChoose(int position) {
        for (int i = 0; i < giftPackageList.size(); i++) {
            if (i == position) {
                giftPackageList.get(position).setSelected(true);
            } else {
                giftPackageList.get(i).setSelected(false);
            }
        }
        if (YDYGiftPackageAdapter != null) {
            YDYGiftPackageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void setStatusBarDarkTheme(boolean dark) {
        // The argument is ignored; the parent always receives false.
        super.setStatusBarDarkTheme(false);
    }

    /**
     * 加入聊天房间
     */
    private void groupJoin() {
        try {
            JSONObject object = new JSONObject();
            object.put("gid", gid);
            XQApplication.getClient(this).request("hall.hallHandler.groupJoin", object.toString(), new GroupJoinHandler(this));
        } catch (Exception e) {
            // A failed join is only logged; no event is posted.
            Log.d("XQRoomActivity===", "groupJoin: error");
        }
    }


    /**
     * Socket callbacks hold the activity weakly so a pending request does not keep a closed room
     * alive. Results leave through EventBus rather than touching the activity.
     */
    private static class GroupJoinHandler implements OnDataHandler {

        private WeakReference<XQRoomActivity> activityRef;

        private GroupJoinHandler(XQRoomActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            // A reply arriving after the activity is gone or destroyed is dropped.
            if (activityRef.get() == null || activityRef.get().isDestroyed()) {
                return;
            }
            BaseResponse msg = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
            // Joining needs both error 0 and code 200. Any other reply is posted as 15002 with the
            // parsed error text.
            if (msg.getError() == 0 && msg.getCode() == 200) {
                EventBus.getDefault().post(new CustomEvent(20054));
            } else {
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(msg.getError())));
            }
        }
    }

    private void removeNotification() {
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // This cancels every notification the app has posted, not only room ones.
            notificationManager.cancelAll();
        }
    }

    private void resetJdView() {
        // Outside the egg window this shows a toast and returns without touching the dialog.
        if (!checkEggActive()) {
            ToastUtil.show(this, "活动已结束");
            return;
        }
        try {
            // Both halves are reset to the intact images before every showing.
            ImageUtil.showImg(this, R.drawable.icon_jd_left_qq, image_jd_left, false);
            ImageUtil.showImg(this, R.drawable.icon_jd_right_qq, image_jd_right, false);
            jdDialog.show();
            if (jdDialog.getWindow() != null) {
                // The window is sized after show(), when the dialog's window has been set up.
                jdDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }
        } catch (Exception e) {
        }
    }

    //读取当前有效的活动
    private void checkActive() {
        String ac = Preference.getString(this, "key_active_content");
        // acList is rebuilt on every call. A parse failure leaves it with whatever entries were
        // added before the failure.
        acList = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(ac);
            Gson gson = new Gson();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    XQRoomActive active = gson.fromJson(object.toString(), XQRoomActive.class);
                    switch (active.getType()) {
                        case "eggNewYear":
                            // Both bounds are strict and in epoch milliseconds. An entry starting
                            // or ending exactly now is inactive.
                            if (active.getEndTime() > System.currentTimeMillis() && System.currentTimeMillis() > active.getStartTime()) {
                                danUrl = active.getUrl();
                                acList.add(active);
                            } else {
                                // Each eggNewYear entry overwrites danUrl, so the last such entry
                                // decides it.
                                danUrl = null;
                            }
                            break;
                        default:
                            if (active.getEndTime() > System.currentTimeMillis() && System.currentTimeMillis() > active.getStartTime()) {
                                // Other activity types are kept only with jump type 1 and a
                                // non-empty jump URL.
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

    //砸蛋
    private boolean checkEggActive() {
        String ac = Preference.getString(this, "key_active_content");
        try {
            JSONArray array = new JSONArray(ac);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    String type = object.optString("type");
                    if ("eggNewYear".equals(type)) {
                        // Only the first eggNewYear entry is consulted here. Missing times read as
                        // 0, which makes the activity inactive.
                        return object.optLong("endTime") > System.currentTimeMillis()
                                && System.currentTimeMillis() > object.optLong("startTime");
                    }
                }
            }
        } catch (Exception e) {
        }
        // An empty or unparseable preference, or no matching entry, counts as inactive.
        return false;
    }

    //圣诞狂欢
    private boolean checkChristmasActive() {
        String ac = Preference.getString(this, "key_active_content");
        try {
            JSONArray array = new JSONArray(ac);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    String type = object.optString("type");
                    // The type is matched exactly as spelled here, so the stored value must use
                    // the same spelling.
                    if ("chrismas".equals(type)) {
                        return object.optLong("endTime") > System.currentTimeMillis()
                                && System.currentTimeMillis() > object.optLong("startTime");
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }


    /**
     * 砸蛋
     */
    private void hitEgg() {
        try {
            JSONObject object = new JSONObject();
            // EggAmount starts at 0 and is sent unchanged.
            object.put("amount", EggAmount);
            XQApplication.getClient(this).request("hall.hallHandler.hitEgg", object.toString(), new ResultErrorHandler40003(this));
        } catch (Exception e) {
        }
    }

    private static class ResultErrorHandler40003 implements OnDataHandler {

        private WeakReference<XQRoomActivity> activityRef;

        private ResultErrorHandler40003(XQRoomActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (activityRef.get() == null || activityRef.get().isDestroyed()) {
                return;
            }
            BaseResponse msg = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
            // Only the error field is checked here. On success the whole message goes out with
            // 40003; failures use 15005.
            if (msg.getError() == 0) {
                EventBus.getDefault().post(new CustomEvent(40003, message));
            } else {
                EventBus.getDefault().post(new CustomEvent(15005, ParseErrorUtil.parseError(msg.getError())));
            }
        }
    }

    private static class CodeCheckHandler implements OnDataHandler {

        private WeakReference<XQRoomActivity> activityRef;

        private CodeCheckHandler(XQRoomActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (activityRef.get() == null || activityRef.get().isDestroyed()) {
                return;
            }
            BaseResponse msg = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
            // Only the code field is checked here, unlike the join handler.
            if (msg.getCode() == 200) {
                EventBus.getDefault().post(new CustomEvent(16001));
            } else {
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(msg.getError())));
            }
        }
    }

    @Override
    public void initView() {
        shopEnterView = findViewById(com.fenrora.yiduiyuan.R.id.shopEnterView);
        indexBtn = Preference.getString(this,"key_tag_share_btn_room");

        womenKingEnterView = findViewById(com.fenrora.yiduiyuan.R.id.womenKingEnterView);
        blessEnterView = findViewById(com.fenrora.yiduiyuan.R.id.blessEnterView);

        layout_interest_not = findViewById(com.fenrora.yiduiyuan.R.id.layout_interest_not);
        layout_sp = findViewById(com.fenrora.yiduiyuan.R.id.layout_sp);
        iv_sp = findViewById(com.fenrora.yiduiyuan.R.id.iv_sp);
        findViewById(com.fenrora.yiduiyuan.R.id.iv_sp_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layout_sp.setVisibility(View.GONE);
            }
        });

        DisplayMetrics metric = getResources().getDisplayMetrics();
        // The screen size is taken from display metrics in pixels and read again on every initView
        // call.
        windowHeight = metric.heightPixels;
        windowWidth = metric.widthPixels;
        redPacketView = findViewById(com.fenrora.yiduiyuan.R.id.redPacketView);
        parentView = findViewById(com.fenrora.yiduiyuan.R.id.parentView);

        iv_ac_tag1 = findViewById(com.fenrora.yiduiyuan.R.id.iv_ac_tag1);
        iv_ac_tag2 = findViewById(com.fenrora.yiduiyuan.R.id.iv_ac_tag2);
        iv_ac_tag3 = findViewById(com.fenrora.yiduiyuan.R.id.iv_ac_tag3);
        iv_ac_tag4 = findViewById(com.fenrora.yiduiyuan.R.id.iv_ac_tag4);
        iv_ac_tag5 = findViewById(com.fenrora.yiduiyuan.R.id.iv_ac_tag5);
        iv_ac_tag6 = findViewById(com.fenrora.yiduiyuan.R.id.iv_ac_tag6);
        layout_christmas = (ImageView) findViewById(com.fenrora.yiduiyuan.R.id.layout_christmas);
        if (layout_christmas != null) {
            layout_christmas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Christmas entry opens a page only when its URL is not empty.
                    if (FormatUtil.isNotEmpty(christmasUrl)) {
                        WebActivity.startActivity(XQRoomActivity.this, christmasUrl);
                    }
                }
            });
        }
        ImageUtil.showImg(this, com.fenrora.yiduiyuan.R.drawable.ic_room12_tag1, iv_ac_tag1, false);
        ImageUtil.showImg(this, com.fenrora.yiduiyuan.R.drawable.ic_room12_tag2, iv_ac_tag2, false);
        ImageUtil.showImg(this, com.fenrora.yiduiyuan.R.drawable.ic_ac_christmas, layout_christmas, false);
        // The room background depends on whether the Christmas activity is running, and it is
        // chosen again on every initView call.
        if (checkChristmasActive()) {
            parentView.setBackgroundResource(com.fenrora.yiduiyuan.R.drawable.bg_room_active12);
        } else {
            parentView.setBackgroundResource(com.fenrora.yiduiyuan.R.drawable.bg_xq_room_angel);
        }

        angel1View = findViewById(com.fenrora.yiduiyuan.R.id.angel1View);
        angel2View = findViewById(com.fenrora.yiduiyuan.R.id.angel2View);
        angel3View = findViewById(com.fenrora.yiduiyuan.R.id.angel3View);

        chatSpeakerList = new ArrayList<>();
        // There are always exactly three speaker slots. Index 0 belongs to the anchor, and indexes
        // 1 and 2 to the two guest seats, which matches the micClickEvent indexes and the
        // guest_info handlers. The list is rebuilt empty on every initView call.
        for (int index = 0; index < 3; index ++) {
            ChatSpeaker chatSpeaker = new ChatSpeaker();
            chatSpeakerList.add(chatSpeaker);
        }

        removeNotification();

        // One-time setup. Everything created here survives room switches and is shared by every
        // room shown by this activity.
        if (!changeRoom) {
            regToWx();
            EventBus.getDefault().register(this);
            userPresenter = new UserPresenter();
            userPresenter.attachView(this);
            recommendHandler = new RecommendHandler2(this);
            giftHandler = new GiftHandler2(this);
            speakerExclusiveHandler = new SpeakerExclusiveHandler(this);
            timeHandler = new TimeHandler(this);
            dialogHandler = new CustomDialogHandler(this);
            userPreferDialog = new UserPreferDialog(this, com.fenrora.yiduiyuan.R.style.UserPreferDialogStyle);
            customDialog= new CustomDialog(this,com.fenrora.yiduiyuan.R.style.UserPreferDialogStyle);
            customVipDialog= new CustomDialog(this,com.fenrora.yiduiyuan.R.style.UserPreferDialogStyle);


            View qlBindView = LayoutInflater.from(XQRoomActivity.this).inflate(com.fenrora.yiduiyuan.R.layout.dialog_ql_bind, null);
            iv_ql_icon = qlBindView.findViewById(com.fenrora.yiduiyuan.R.id.iv_ql_icon);
            tv_ql_title = qlBindView.findViewById(com.fenrora.yiduiyuan.R.id.tv_ql_title);
            tv_ql_title_sub = qlBindView.findViewById(com.fenrora.yiduiyuan.R.id.tv_ql_title_sub);
            qlBindView.findViewById(com.fenrora.yiduiyuan.R.id.tv_bind_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Binding is allowed only when the current user's id matches the uid in guest
                    // slot 1 or 2. An empty uid in a slot never counts as a match.
                    if ((FormatUtil.isNotEmpty(chatSpeakerList.get(1).getUid()) && Preference.getString(XQRoomActivity.this, "userId").equals(chatSpeakerList.get(1).getUid())) || (FormatUtil.isNotEmpty(chatSpeakerList.get(2).getUid()) && Preference.getString(XQRoomActivity.this, "userId").equals(chatSpeakerList.get(2).getUid()))) {
                        loverBind();
                        if (qlBindDialog != null) {
                            qlBindDialog.dismiss();
                        }
                    } else {
                        ToastUtil.show(XQRoomActivity.this, "在麦上才可以绑定");
                    }
                }
            });
            qlBindDialog = new AlertDialog.Builder(XQRoomActivity.this, com.fenrora.yiduiyuan.R.style.UserPreferDialogStyle).setView(qlBindView).create();
            // The bind dialog cannot be cancelled by touch or back, so it closes only through the
            // confirm path, which also requires the user to be on a seat.
            qlBindDialog.setCanceledOnTouchOutside(false);
            qlBindDialog.setCancelable(false);

            View qlSetView = LayoutInflater.from(XQRoomActivity.this).inflate(com.fenrora.yiduiyuan.R.layout.dialog_ql_set, null);
            ImageView qlRuleTip = qlSetView.findViewById(com.fenrora.yiduiyuan.R.id.iv_ql_bind_rule_tip);
            ImageUtil.showImg(XQRoomActivity.this, com.fenrora.yiduiyuan.R.drawable.icon_ql_rule_tip, qlRuleTip, false);
            qlRuleTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (qlRuleDialog != null) {
                        qlRuleDialog.show();
                    }
                }
            });
            View qlSetCancel = qlSetView.findViewById(com.fenrora.yiduiyuan.R.id.tv_ql_set_cancel);
            View qlSetConfirm = qlSetView.findViewById(com.fenrora.yiduiyuan.R.id.tv_ql_set_confirm);
            qlSetCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (qlSetDialog != null) {
                        qlSetDialog.dismiss();
                    }
                }
            });
            qlSetConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // the first selected apply, or null when none is selected
                    MainPageResponse.LoverApplys selectApply = null;
                    // Selection is exclusive (see the item click handler below), so stopping at
                    // the first selected entry finds the only one.
                    for (int index = 0; index < mLoverApplysList.size(); index ++) {
                        MainPageResponse.LoverApplys mItem = mLoverApplysList.get(index);
                        if (mItem.isSelected()) {
                            selectApply = mItem;
                            break;
                        }
                    }
                    if (selectApply != null) {
                        loverMatch(selectApply.getSendUid(), selectApply.getReceiveUid());
                        if (qlSetDialog != null) {
                            qlSetDialog.dismiss();
                        }
                    } else {
                        ToastUtil.show(XQRoomActivity.this, "请选择一名用户");
                    }
                }
            });
            RecyclerView qlApplyRecycler = qlSetView.findViewById(com.fenrora.yiduiyuan.R.id.qlRecyclerView);
            qlApplyRecycler.setLayoutManager(new WrapContentLinearLayoutManager(XQRoomActivity.this));
            mLoverApplysList = new ArrayList<>();
            qlSetAdapter = new YDY_QLSetAdapter(XQRoomActivity.this, mLoverApplysList, new OnItemClickHandler() {
                @Override
                public void onItemClick(int position) {
                    // Turns every entry off except the tapped one, so at most one apply is
                    // selected at any time.
                    for (int index = 0; index < mLoverApplysList.size(); index ++) {
                        MainPageResponse.LoverApplys mItem = mLoverApplysList.get(index);
                        if (index != position) {
                            mItem.setSelected(false);
                        } else {
                            mItem.setSelected(true);
                        }
                        mLoverApplysList.set(index, mItem);
                    }
                    qlSetAdapter.notifyDataSetChanged();
                }
            });
            qlApplyRecycler.setAdapter(qlSetAdapter);
            qlSetDialog = new AlertDialog.Builder(XQRoomActivity.this, com.fenrora.yiduiyuan.R.style.UserPreferDialogStyle).setView(qlSetView).create();
            View qlRuleView = LayoutInflater.from(XQRoomActivity.this).inflate(com.fenrora.yiduiyuan.R.layout.dialog_ql_bind_rule, null);
            qlRuleView.findViewById(com.fenrora.yiduiyuan.R.id.dialog_rule_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (qlRuleDialog != null) {
                        qlRuleDialog.dismiss();
                    }
                }
            });
            qlRuleDialog = new AlertDialog.Builder(XQRoomActivity.this, com.fenrora.yiduiyuan.R.style.UserPreferDialogStyle).setView(qlRuleView).create();
            View jdView = LayoutInflater.from(XQRoomActivity.this).inflate(com.fenrora.yiduiyuan.R.layout.dialog_jd, null);
            ImageView tag1 = jdView.findViewById(com.fenrora.yiduiyuan.R.id.tag1);
            ImageView tag4 = jdView.findViewById(com.fenrora.yiduiyuan.R.id.tag4);
            ImageUtil.showImg(XQRoomActivity.this, com.fenrora.yiduiyuan.R.drawable.bg_jd_top_new, tag1, false);
            ImageUtil.showImg(XQRoomActivity.this, com.fenrora.yiduiyuan.R.drawable.bg_jd_bottom_new, tag4, false);
            View tv_active = jdView.findViewById(com.fenrora.yiduiyuan.R.id.tv_active);
            tv_active.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The activity link on the egg dialog opens only when danUrl is not empty.
                    if (FormatUtil.isNotEmpty(danUrl)) {
                        WebActivity.startActivity(XQRoomActivity.this, danUrl);
                    }
                }
            });
            dialog_heart = jdView.findViewById(com.fenrora.yiduiyuan.R.id.dialog_heart);
            View dialog_jd_close = jdView.findViewById(com.fenrora.yiduiyuan.R.id.dialog_close);
            ImageView dialog_charge = jdView.findViewById(com.fenrora.yiduiyuan.R.id.dialog_charge);
            ImageUtil.showImg(XQRoomActivity.this, com.fenrora.yiduiyuan.R.drawable.icon_jd_charge, dialog_charge, false);
            btn_jd_left = jdView.findViewById(com.fenrora.yiduiyuan.R.id.btn_jd_left);
            btn_jd_right = jdView.findViewById(com.fenrora.yiduiyuan.R.id.btn_jd_right);
            tv_jd_left = jdView.findViewById(com.fenrora.yiduiyuan.R.id.tv_jd_left);
            tv_jd_right = jdView.findViewById(com.fenrora.yiduiyuan.R.id.tv_jd_right);
            image_jd_left = jdView.findViewById(com.fenrora.yiduiyuan.R.id.image_jd_left);
            image_jd_right = jdView.findViewById(com.fenrora.yiduiyuan.R.id.image_jd_right);
            ImageUtil.showImg(XQRoomActivity.this, com.fenrora.yiduiyuan.R.drawable.bg_jd_btn_left, btn_jd_left, false);
            ImageUtil.showImg(XQRoomActivity.this, com.fenrora.yiduiyuan.R.drawable.bg_jd_btn_right, btn_jd_right, false);
            ImageUtil.showImg(XQRoomActivity.this, com.fenrora.yiduiyuan.R.drawable.icon_jd_left_qq, image_jd_left, false);
            ImageUtil.showImg(XQRoomActivity.this, com.fenrora.yiduiyuan.R.drawable.icon_jd_right_qq, image_jd_right, false);
            btn_jd_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isActive blocks a second egg run from starting while one is already counting
                    // down. Neither button resets it here.
                    if (!isActive) {
                        // The left egg needs at least 20 stored diamonds, the same amount it
                        // assigns to EggAmount. If the balance is lower, the charge picker opens
                        // instead of starting the run.
                        if (Preference.getInt(XQRoomActivity.this, "diamond") < 20) {
                            if (userPreferDialog != null) {
                                userPreferDialog.setDataAndEvent("charge", new UserPreferDialog.OnClickEvent() {
                                    @Override
                                    public void onConfirm(Object object) {
                                        if (object instanceof Charge) {
                                            Log.d("XQRoomActivity===", "onConfirm:Charge== " + object.toString());
                                            // fromBD is cleared, and the count and price of the
                                            // chosen package are kept, before the order is
                                            // created. This way any later step that reads them
                                            // sees this purchase.
                                            fromBD = false;
                                            Charge charge = (Charge) object;
                                            goodsCount = charge.getDiamond();
                                            goodsPrice = charge.getPrice();
                                            Map<String, Object> queryMap = new HashMap<>();
                                            queryMap.put("goodsId", charge.getId());
                                            queryMap.put("goodsType", "diamond");
                                            queryMap.put("source", 1);
                                            // Charge type 0 creates an order with createOrder and
                                            // type 1 with createAliOrder. Any other type creates
                                            // no order, but the trace call below still runs.
                                            switch (charge.getChargeType()) {
                                                case 0:
                                                    userPresenter.createOrder(queryMap);
                                                    break;
                                                case 1:
                                                    userPresenter.createAliOrder(queryMap);
                                                    break;
                                            }
                                            userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomActivity.this, "1015170000000", "直播间页面", "爱心充值", null, null));
                                        }
                                    }
                                });
                            }
                        } else {
                            isActive = true;
                            EggAmount = 20;
                            // Worked timing: the counter shows 3, countHandler ticks once every
                            // 1000 ms, and eggHandler fires after 3000 ms, so the egg result
                            // arrives as the count reaches zero.
                            countDown = 3;
                            tv_jd_left.setVisibility(View.VISIBLE);
                            tv_jd_left.setText(String.format("%s", countDown));
                            if (eggHandler != null) {
                                eggHandler.sendEmptyMessageDelayed(0, 3000);
                            }
                            if (countHandler != null) {
                                // Message what 0 marks the left egg's countdown. The right button
                                // sends what 1, so the handler can tell which label to update.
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
                        // The right egg needs at least 100 stored diamonds, matching the EggAmount
                        // of 100 set below.
                        if (Preference.getInt(XQRoomActivity.this, "diamond") < 100) {
                            if (userPreferDialog != null) {
                                userPreferDialog.setDataAndEvent("charge", new UserPreferDialog.OnClickEvent() {
                                    @Override
                                    public void onConfirm(Object object) {
                                        if (object instanceof Charge) {
                                            Log.d("XQRoomActivity===", "onConfirm:Charge== " + object.toString());
                                            Charge charge = (Charge) object;
                                            fromBD = false;
                                            goodsCount = charge.getDiamond();
                                            goodsPrice = charge.getPrice();
                                            Map<String, Object> queryMap = new HashMap<>();
                                            queryMap.put("goodsId", charge.getId());
                                            queryMap.put("goodsType", "diamond");
                                            queryMap.put("source", 1);
                                            switch (charge.getChargeType()) {
                                                case 0:
                                                    userPresenter.createOrder(queryMap);
                                                    break;
                                                case 1:
                                                    userPresenter.createAliOrder(queryMap);
                                                    break;
                                            }
                                            userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomActivity.this, "1015170000000", "直播间页面", "爱心充值", null, null));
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
                                eggHandler.sendEmptyMessageDelayed(0, 3000);
                            }
                            if (countHandler != null) {
                                // Message what 1 marks the right egg's countdown. The left button
                                // sends what 0.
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
                            public void onConfirm(Object object) {
                                if (object instanceof Charge) {
                                    Log.d("XQRoomActivity===", "onConfirm:Charge== " + object.toString());
                                    fromBD = false;
                                    Charge charge = (Charge) object;
                                    goodsCount = charge.getDiamond();
                                    goodsPrice = charge.getPrice();
                                    Map<String, Object> queryMap = new HashMap<>();
                                    queryMap.put("goodsId", charge.getId());
                                    queryMap.put("goodsType", "diamond");
                                    queryMap.put("source", 1);
                                    switch (charge.getChargeType()) {
                                        case 0:
                                            userPresenter.createOrder(queryMap);
                                            break;
                                        case 1:
                                            userPresenter.createAliOrder(queryMap);
                                            break;
                                    }
                                    userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomActivity.this, "1015170000000", "直播间页面", "爱心充值", null, null));
                                }
                            }
                        });
                    }
                }
            });
            dialog_jd_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (jdDialog != null) {
                        jdDialog.dismiss();
                    }
                }
            });
            jdDialog = new AlertDialog.Builder(XQRoomActivity.this, com.fenrora.yiduiyuan.R.style.UserPreferDialogStyle).setView(jdView).create();
            // The no-title feature has to be requested before the dialog is first shown and its
            // content is installed, which is why it is set straight after create().
            jdDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            jdDialog.setCanceledOnTouchOutside(false);

            View jdGiftView = LayoutInflater.from(XQRoomActivity.this).inflate(com.fenrora.yiduiyuan.R.layout.dialog_jd_gift, null);
            View dialog_gift_close = jdGiftView.findViewById(com.fenrora.yiduiyuan.R.id.dialog_gift_close);
            View dialog_gift_continue = jdGiftView.findViewById(com.fenrora.yiduiyuan.R.id.dialog_gift_continue);
            dialog_gift_title = jdGiftView.findViewById(com.fenrora.yiduiyuan.R.id.dialog_gift_title);
            dialog_gift_title_sub = jdGiftView.findViewById(com.fenrora.yiduiyuan.R.id.dialog_gift_title_sub);
            dialog_gift_iv = jdGiftView.findViewById(com.fenrora.yiduiyuan.R.id.dialog_gift_iv);
            dialog_gift_back = jdGiftView.findViewById(com.fenrora.yiduiyuan.R.id.dialog_gift_back);

            dialog_gift_state = jdGiftView.findViewById(com.fenrora.yiduiyuan.R.id.dialog_gift_state);
            dialog_gift_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (jdGiftDialog != null) {
                        jdGiftDialog.dismiss();
                    }
                }
            });

            dialog_gift_continue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (jdGiftDialog != null) {
                        jdGiftDialog.dismiss();
                    }
                    // "Continue" closes the result dialog, resets the egg dialog's state, and only
                    // then reopens it, so the new round starts from a clean view.
                    resetJdView();
                    if (jdDialog != null) {
                        jdDialog.show();
                    }
                }
            });
            jdGiftDialog = new AlertDialog.Builder(XQRoomActivity.this, com.fenrora.yiduiyuan.R.style.UserPreferDialogStyle).setView(jdGiftView).create();
            jdGiftDialog.setCanceledOnTouchOutside(false);
        }
        // dialog_heart is assigned only inside the one-time block, so this refresh of the stored
        // diamond count relies on that block having run on the first call.
        dialog_heart.setText(String.format("%s", Preference.getInt(XQRoomActivity.this, "diamond")));
        image_dan = findViewById(com.fenrora.yiduiyuan.R.id.image_dan);
        image_dan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (acList != null && acList.size() > 0) {
                    // The modulo keeps the index inside the list as acType keeps growing. For
                    // example, with acType 7 and 3 entries the shown entry is index 1. The
                    // emptiness check above guards against dividing by zero.
                    XQRoomActive room8Active = acList.get(acType % acList.size());
                    switch (room8Active.getType()) {
                        // The "eggNewYear" entry resets the egg views. Other entries open their
                        // jump URL only when jumpType is 1 and the URL is not empty.
                        case "eggNewYear":
                            resetJdView();
                            break;
                        default:
                            if (room8Active.getJumpType() == 1) {
                                if (FormatUtil.isNotEmpty(room8Active.getJumpUrl())) {
                                    WebActivity.startActivity(XQRoomActivity.this, room8Active.getJumpUrl());
                                }
                            }
                            break;
                    }
                }
            }
        });
        // image_dan pops in by scaling from 0 to 1 on both axes over 500 ms.
        acXAnimator = ObjectAnimator.ofFloat(image_dan, "scaleX", 0.0f, 1.0f);
        acYAnimator = ObjectAnimator.ofFloat(image_dan, "scaleY", 0.0f, 1.0f);
        acXAnimator.setDuration(500);
        acYAnimator.setDuration(500);
        // checkActive fills acList. An empty or null result hides the entry icon.
        checkActive();
        if (acList != null && acList.size() > 0) {
            image_dan.setVisibility(View.VISIBLE);
            // The rotation restarts from the first entry on every initView call, including after a
            // room switch.
            acType = 0;
            ImageUtil.showImg(this, "https://cdn.example/pic/bg/" + acList.get(acType).getIcon(), image_dan, false);
            // Rotation through the entries happens only when there is more than one, one change
            // every 5 seconds.
            if (acList.size() > 1) {
                acChangeHandler.sendEmptyMessageDelayed(0, 5 * 1000);
            }
        } else {
            image_dan.setVisibility(View.GONE);
        }
        RecyclerView groupRecycler = findViewById(com.fenrora.yiduiyuan.R.id.groupRecycler);
        groupRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        groupList = new ArrayList<>();
        groupAdapter = new YDY_GroupInfoInRoomAdapter(this, groupList, new OnItemClickHandler() {
            @Override
            public void onItemClick(int position) {
                GroupInfoResponse.Member member = groupList.get(position);
                UserDetailPageActivity.startActivity(XQRoomActivity.this, member.getUid());
            }
        });
        groupRecycler.setAdapter(groupAdapter);
        btn_group_info = findViewById(com.fenrora.yiduiyuan.R.id.btn_group_info);
        btn_group_join = findViewById(com.fenrora.yiduiyuan.R.id.btn_group_join);
        btn_group_info.setVisibility(View.INVISIBLE);
        btn_group_join.setVisibility(View.GONE);
        btn_group_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (btn_group_info.getVisibility() == View.VISIBLE) {
                    userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomActivity.this, "1015140000000", "直播间页面", "群资料", null, null));
                    // Opening the group info of a group whose id equals the user's own id passes
                    // type 1. Every other group opens with the stored groupType.
                    if (gid.equals(Preference.getString(XQRoomActivity.this, "userId"))) {
                        GroupInfoActivity.startActivity(XQRoomActivity.this, gid, 1);
                    } else {
                        GroupInfoActivity.startActivity(XQRoomActivity.this, gid, groupType);
                    }
                }
            }
        });
        btn_group_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (enterRoom != null && enterRoom.getOwnerInfo() != null && btn_group_join.getVisibility() == View.VISIBLE) {
                    userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomActivity.this, "1015150000000", "直播间页面", "加群", null, null));
                    // The join dialog is built once and reused. Its message holds the owner's
                    // nickname as it was when the dialog was first built.
                    if (joinDialog == null) {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("是否加入【").append(enterRoom.getOwnerInfo().getNickName()).append("】的相亲群？");
                        // Users whose stored gender is 2 see no cost in the prompt. Everyone else
                        // is told that joining uses 10 hearts.
                        if (Preference.getInt(XQRoomActivity.this, "userGender") != 2) {
                            stringBuilder.append("（消耗10爱心）");
                        }
                        joinDialog = new AlertDialog.Builder(XQRoomActivity.this)
                                .setMessage("提示")
                                .setMessage(stringBuilder.toString())
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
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

        avatarObject = new JSONObject();
        imageView_svga = findViewById(com.fenrora.yiduiyuan.R.id.imageView_svga);
        imageView_svga_special = findViewById(com.fenrora.yiduiyuan.R.id.imageView_svga_special);

        imageView_svga.setCallback(new SVGACallback() {
            @Override
            public void onPause() {

            }

            @Override
            public void onFinished() {
                imageView_svga.setVisibility(View.GONE);
                // Once a gift animation ends, a card prompt appears when the current user is the
                // sender with a card id above 0. Failing that, it appears when the user is the
                // receiver with a receiver card id above 0. The sender check is made first.
                if (cardMsg != null) {
                    String userId = Preference.getString(XQRoomActivity.this, "userId");
                    if (FormatUtil.isNotEmpty(cardMsg.getUid()) && cardMsg.getUid().equals(userId) && cardMsg.getSendCardId() > 0) {
                        showCardCollect(cardMsg.getSendCardId());
                    } else if (FormatUtil.isNotEmpty(cardMsg.getReceiverId()) && cardMsg.getReceiverId().equals(userId) && cardMsg.getReceiverCardId() > 0) {
                        showCardCollect(cardMsg.getReceiverCardId());
                    }
                }
                // giftHandler gets message 0 after every finished animation, whether or not a card
                // was shown.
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
                // The bitmaps and bind data used by the special animation are released once it
                // ends, so they are not kept for the next one.
                manBmp = null;
                womanBmp = null;
                onBind = null;
            }

            @Override
            public void onRepeat() {

            }

            @Override
            public void onStep(int i, double v) {

            }
        });

        firstToShow = true;
        // Ownership is decided by comparing the stored user id with the room id rid, which makes
        // the room id the owner's user id.
        isOwner = Preference.getString(XQRoomActivity.this, "userId").equals(rid);
        layout_special_gift = findViewById(com.fenrora.yiduiyuan.R.id.layout_special_gift);
        TIME = 0;
        animation_image3 = findViewById(com.fenrora.yiduiyuan.R.id.animation_image3);
        animation6 = findViewById(com.fenrora.yiduiyuan.R.id.animation6);
        animation100 = findViewById(com.fenrora.yiduiyuan.R.id.animation100);
        sendGiftList = new ArrayList<>();
        layout_room_special = findViewById(com.fenrora.yiduiyuan.R.id.layout_room_special);
        special_time = findViewById(com.fenrora.yiduiyuan.R.id.special_time);
        special_cost = findViewById(com.fenrora.yiduiyuan.R.id.special_cost);
        special_diamond = findViewById(com.fenrora.yiduiyuan.R.id.special_diamond);
        special_layout_diamond = findViewById(com.fenrora.yiduiyuan.R.id.special_layout_diamond);

        special_charge = findViewById(com.fenrora.yiduiyuan.R.id.special_charge);

        special_close = findViewById(com.fenrora.yiduiyuan.R.id.special_close);
        btn_share = findViewById(com.fenrora.yiduiyuan.R.id.btn_share);


        backView = findViewById(com.fenrora.yiduiyuan.R.id.backView);
        layout_online = findViewById(com.fenrora.yiduiyuan.R.id.layout_online);
        layout_online_all = findViewById(com.fenrora.yiduiyuan.R.id.layout_online_all);

        View item_close_online_all = findViewById(com.fenrora.yiduiyuan.R.id.item_close_online_all);
        // Setting a null click listener still makes a View clickable, so the overlay takes taps
        // and keeps them from reaching views underneath. The same holds for the other overlays
        // given null listeners below.
        backView.setOnClickListener(null);
        item_close_online_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backView.setVisibility(View.GONE);
                layout_online_all.setVisibility(View.GONE);
            }
        });

        View header_center = findViewById(com.fenrora.yiduiyuan.R.id.header_center);

        if (isOwner) {
            header_center.setVisibility(View.VISIBLE);
        } else {
            header_center.setVisibility(View.GONE);
        }

        header_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backView.setVisibility(View.VISIBLE);
                layout_online_all.setVisibility(View.VISIBLE);
            }
        });

        layout_room_special.setOnClickListener(null);
        special_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the special-room overlay leaves the activity entirely instead of only
                // hiding the overlay.
                XQRoomActivity.this.finish();
            }
        });
        special_charge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userPreferDialog != null) {
                    userPreferDialog.setDataAndEvent("charge", new UserPreferDialog.OnClickEvent() {
                        @Override
                        public void onConfirm(Object object) {
                            if (object instanceof Charge) {
                                Log.d("XQRoomActivity===", "onConfirm:Charge== " + object.toString());
                                fromBD = false;
                                Charge charge = (Charge) object;
                                goodsCount = charge.getDiamond();
                                goodsPrice = charge.getPrice();
                                Map<String, Object> queryMap = new HashMap<>();
                                queryMap.put("goodsId", charge.getId());
                                queryMap.put("goodsType", "diamond");
                                queryMap.put("source", 1);
                                switch (charge.getChargeType()) {
                                    case 0:
                                        userPresenter.createOrder(queryMap);
                                        break;
                                    case 1:
                                        userPresenter.createAliOrder(queryMap);
                                        break;
                                }
                                userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomActivity.this, "1015170000000", "直播间页面", "爱心充值", null, null));
                            }
                        }
                    });
                }
            }
        });
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomActivity.this, "1015120000000", "直播间页面", "分享", null, null));
                shareToMiniWX();
            }
        });


        layout_guest = findViewById(com.fenrora.yiduiyuan.R.id.layout_guest);
        guest_info1 = findViewById(com.fenrora.yiduiyuan.R.id.guest_info1);
        guest_info2 = findViewById(com.fenrora.yiduiyuan.R.id.guest_info2);
        layout_guest.setVisibility(View.GONE);
        guest_info1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FormatUtil.isNotEmpty(chatSpeakerList.get(1).getUid())) {
                    userPresenter.getMainPage(chatSpeakerList.get(1).getUid(), 10020);
                }
            }
        });
        guest_info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FormatUtil.isNotEmpty(chatSpeakerList.get(2).getUid())) {
                    userPresenter.getMainPage(chatSpeakerList.get(2).getUid(), 10020);
                }
            }
        });

        View header_back = findViewById(com.fenrora.yiduiyuan.R.id.header_back);
        View header_back2 = findViewById(com.fenrora.yiduiyuan.R.id.header_back2);
        header_title = findViewById(com.fenrora.yiduiyuan.R.id.header_title);
        header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomActivity.this, "1015200000000", "直播间页面", "返回", null, null));
                new AlertDialog.Builder(XQRoomActivity.this)
                        .setMessage("是否退出本次相亲")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomActivity.this, "1015201100000", "直播间页面", "返回-确认", null, null));
                                dialog.dismiss();
                                // The host-comment check runs before finish(), while the activity
                                // and its state are still available.
                                checkHostComment();
                                finish();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomActivity.this, "1015201000000", "直播间页面", "返回-取消", null, null));
                                dialog.dismiss();
                            }
                        })
                        .create().show();
            }
        });
        header_back2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomActivity.this, "1015200000000", "直播间页面", "返回", null, null));
                new AlertDialog.Builder(XQRoomActivity.this)
                        .setMessage("是否退出本次相亲")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomActivity.this, "1015201100000", "直播间页面", "返回-确认", null, null));
                                dialog.dismiss();
                                checkHostComment();
                                finish();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomActivity.this, "1015201000000", "直播间页面", "返回-取消", null, null));
                                dialog.dismiss();
                            }
                        })
                        .create().show();
            }
        });

        layout_finish = findViewById(com.fenrora.yiduiyuan.R.id.layout_finish);
        text_in_finish = findViewById(com.fenrora.yiduiyuan.R.id.text_in_finish);
        layout_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout_finish.setVisibility(View.GONE);

        anchor_avatar_type = findViewById(com.fenrora.yiduiyuan.R.id.anchor_avatar_type);
        anchor_avatar_guest1_type = findViewById(com.fenrora.yiduiyuan.R.id.anchor_avatar_guest1_type);
        anchor_avatar_guest2_type = findViewById(com.fenrora.yiduiyuan.R.id.anchor_avatar_guest2_type);
        avatar_rank_owner1 = findViewById(com.fenrora.yiduiyuan.R.id.avatar_rank_owner1);
        avatar_rank_owner2 = findViewById(com.fenrora.yiduiyuan.R.id.avatar_rank_owner2);
        avatar_rank_owner3 = findViewById(com.fenrora.yiduiyuan.R.id.avatar_rank_owner3);
        avatar_rank_guest11 = findViewById(com.fenrora.yiduiyuan.R.id.avatar_rank_guest11);
        avatar_rank_guest12 = findViewById(com.fenrora.yiduiyuan.R.id.avatar_rank_guest12);
        avatar_rank_guest13 = findViewById(com.fenrora.yiduiyuan.R.id.avatar_rank_guest13);
        avatar_rank_guest21 = findViewById(com.fenrora.yiduiyuan.R.id.avatar_rank_guest21);
        avatar_rank_guest22 = findViewById(com.fenrora.yiduiyuan.R.id.avatar_rank_guest22);
        avatar_rank_guest23 = findViewById(com.fenrora.yiduiyuan.R.id.avatar_rank_guest23);
        initTopAvatarEvent(avatar_rank_owner1);
        initTopAvatarEvent(avatar_rank_guest11);
        initTopAvatarEvent(avatar_rank_guest21);

        layout_other_room_tip = findViewById(com.fenrora.yiduiyuan.R.id.layout_other_room_tip);
        View owner_gift = findViewById(com.fenrora.yiduiyuan.R.id.owner_gift);
        layout_other_room = findViewById(com.fenrora.yiduiyuan.R.id.layout_other_room);
        View layout_other_room_tag = findViewById(com.fenrora.yiduiyuan.R.id.layout_other_room_tag);
        RecyclerView otherRecyclerView = findViewById(com.fenrora.yiduiyuan.R.id.otherRecyclerView);

        // The owner sees the online-reward gift entry. Everyone else sees the tip that opens the
        // list of other rooms.
        if (isOwner) {
            layout_other_room_tip.setVisibility(View.GONE);
            owner_gift.setVisibility(View.VISIBLE);
        } else {
            layout_other_room_tip.setVisibility(View.VISIBLE);
            owner_gift.setVisibility(View.GONE);
        }

        layout_other_room.setVisibility(View.GONE);
        layout_other_room.setOnClickListener(null);
        layout_other_room_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomActivity.this, "1015110000000", "直播间页面", "正在相亲", null, null));
                // The room list is requested before the panel is shown. The adapter below fills it
                // from xqRoomList.
                getRoomList();
                layout_other_room.setVisibility(View.VISIBLE);
            }
        });
        layout_other_room_tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layout_other_room.setVisibility(View.GONE);
            }
        });
        owner_gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkOnlineReward();
            }
        });
        xqRoomList = new ArrayList<>();
        xqRoomListAdapter = new YDY_XQRoomListAdapter(this, xqRoomList, new OnItemClickHandler() {
            @Override
            public void onItemClick(int position) {
                // The position is checked against the list size, because a click can arrive after
                // the list has shrunk.
                if (xqRoomList != null && position < xqRoomList.size()) {
                    XQList.RoomList roomList = (XQList.RoomList) xqRoomList.get(position);
                    // Picking the room already shown only shows a toast. No leave or rejoin
                    // happens.
                    if (rid.equals(roomList.getRid())) {
                        ToastUtil.show(XQRoomActivity.this, "您正在当前房间中");
                    } else {
                        // Switching rooms replaces rid and roomType first, because the initView
                        // call below reads both to work out ownership, the special-room overlay
                        // and which room to enter.
                        rid = roomList.getRid();
                        roomType = roomList.getRoomType();
                        isOwner = false;
                        isInvited = false;
                        // Pending messages on these handlers belong to the old room and are
                        // dropped so they cannot act on the new one. recommendHandler is called
                        // without a null check, so it must already exist, which holds once the
                        // first initView call has run.
                        recommendHandler.removeCallbacksAndMessages(null);
                        if (dialogHandler != null) {
                            dialogHandler.removeCallbacksAndMessages(null);
                        }
                        if (giftHandler != null) {
                            giftHandler.removeCallbacksAndMessages(null);
                        }
                        // Setting changeRoom makes the next initView call skip the one-time setup
                        // block: EventBus registration, the presenter, the handlers and the
                        // dialogs. greenrobot EventBus rejects a second register call for the same
                        // subscriber.
                        changeRoom = true;

                        // leaveRoom has to run before initView, because initView ends by entering
                        // the room that rid now names.
                        leaveRoom();
                        initView();
                    }
                }
            }
        });
        otherRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        otherRecyclerView.setAdapter(xqRoomListAdapter);

        anchor_view = findViewById(com.fenrora.yiduiyuan.R.id.anchor_view);
        anchor_view_guest1 = findViewById(com.fenrora.yiduiyuan.R.id.anchor_view_guest1);
        anchor_view_guest2 = findViewById(com.fenrora.yiduiyuan.R.id.anchor_view_guest2);

        anchor_avatar = findViewById(com.fenrora.yiduiyuan.R.id.anchor_avatar);
        anchor_avatar_guest1 = findViewById(com.fenrora.yiduiyuan.R.id.anchor_avatar_guest1);
        anchor_avatar_guest2 = findViewById(com.fenrora.yiduiyuan.R.id.anchor_avatar_guest2);
        initAvatarClickEvent(anchor_avatar);
        initAvatarClickEvent(anchor_avatar_guest1);
        initAvatarClickEvent(anchor_avatar_guest2);
        anchor_name = findViewById(com.fenrora.yiduiyuan.R.id.anchor_name);
        anchor_name_guest1 = findViewById(com.fenrora.yiduiyuan.R.id.anchor_name_guest1);
        anchor_name_guest11 = findViewById(com.fenrora.yiduiyuan.R.id.anchor_name_guest11);
        anchor_name_guest2 = findViewById(com.fenrora.yiduiyuan.R.id.anchor_name_guest2);
        anchor_name_guest22 = findViewById(com.fenrora.yiduiyuan.R.id.anchor_name_guest22);
        anchor_mic = findViewById(com.fenrora.yiduiyuan.R.id.anchor_mic);
        anchor_mic_guest1 = findViewById(com.fenrora.yiduiyuan.R.id.anchor_mic_guest1);
        anchor_mic_guest2 = findViewById(com.fenrora.yiduiyuan.R.id.anchor_mic_guest2);

        anchor_view_guest1_invite = findViewById(com.fenrora.yiduiyuan.R.id.anchor_view_guest1_invite);
        anchor_view_guest2_invite = findViewById(com.fenrora.yiduiyuan.R.id.anchor_view_guest2_invite);
        // Both invite placeholders start visible. For viewers they get boy and girl images and no
        // click handler further down.
        anchor_view_guest1_invite.setVisibility(View.VISIBLE);
        anchor_view_guest2_invite.setVisibility(View.VISIBLE);

        layout_guest_info = findViewById(com.fenrora.yiduiyuan.R.id.layout_guest_info);
        View guest_close = findViewById(com.fenrora.yiduiyuan.R.id.guest_close);
        guest_info_image = findViewById(com.fenrora.yiduiyuan.R.id.guest_info_image);
        guest_info_title = findViewById(com.fenrora.yiduiyuan.R.id.guest_info_title);
        guest_info_declare = findViewById(com.fenrora.yiduiyuan.R.id.guest_info_declare);
        dialog_info_tag1 = findViewById(com.fenrora.yiduiyuan.R.id.dialog_info_tag1);
        dialog_info_tag2 = findViewById(com.fenrora.yiduiyuan.R.id.dialog_info_tag2);
        dialog_info_tag3 = findViewById(com.fenrora.yiduiyuan.R.id.dialog_info_tag3);
        dialog_info_tag4 = findViewById(com.fenrora.yiduiyuan.R.id.dialog_info_tag4);
        dialog_info_tag5 = findViewById(com.fenrora.yiduiyuan.R.id.dialog_info_tag5);
        dialog_info_tag6 = findViewById(com.fenrora.yiduiyuan.R.id.dialog_info_tag6);
        wrapLayout = findViewById(com.fenrora.yiduiyuan.R.id.wrapLayout);

        guest_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backView.setVisibility(View.GONE);
                layout_guest_info.setVisibility(View.GONE);
            }
        });

        layout_gift = findViewById(com.fenrora.yiduiyuan.R.id.layout_gift);
        View layout_gift_charge = findViewById(com.fenrora.yiduiyuan.R.id.tv_gift_charge);
        layout_gift_charge.setOnClickListener(new View.OnClickListener() {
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
                            Map<String, Object> queryMap = new HashMap<>();
                            queryMap.put("goodsId", charge.getId());
                            queryMap.put("goodsType", "diamond");
                            switch (charge.getChargeType()) {
                                case 0:
                                    userPresenter.createOrder(queryMap);
                                    break;
                                case 1:
                                    userPresenter.createAliOrder(queryMap);
                                    break;
                            }
                            userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomActivity.this, "1015170000000", "直播间页面", "爱心充值", null, null));
                        }
                    }
                });
            }
        });
        btn_gift_and_package = findViewById(com.fenrora.yiduiyuan.R.id.btn_gift_and_package);
        btn_gift_all = findViewById(com.fenrora.yiduiyuan.R.id.btn_gift_all);
        btn_gift_and_package.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layout_gift_recycler.setVisibility(View.GONE);
                layout_gift_recycler_package.setVisibility(View.VISIBLE);

                // Switching to the package tab selects its first item, so the send button always
                // has a package gift chosen.
                onGiftPackageChoose(0);


                btn_gift_and_package.setTextColor(getResources().getColor(com.fenrora.yiduiyuan.R.color.color_new_main));
                btn_gift_all.setTextColor(getResources().getColor(com.fenrora.yiduiyuan.R.color.color_new_main_white));

            }
        });
        btn_gift_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layout_gift_recycler.setVisibility(View.VISIBLE);
                layout_gift_recycler_package.setVisibility(View.GONE);

                // Switching back to the gift tab selects its first gift in the same way.
                onGiftChoose(0);

                btn_gift_and_package.setTextColor(getResources().getColor(com.fenrora.yiduiyuan.R.color.color_new_main_white));
                btn_gift_all.setTextColor(getResources().getColor(com.fenrora.yiduiyuan.R.color.color_new_main));
            }
        });
        layout_gift.setOnClickListener(null);
        View layout_gift_close = findViewById(com.fenrora.yiduiyuan.R.id.layout_gift_close);
        layout_gift_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backView.setVisibility(View.GONE);
                layout_gift.setVisibility(View.GONE);
            }
        });
        layout_gift_icon = findViewById(com.fenrora.yiduiyuan.R.id.layout_gift_icon);
        layout_gift_icon_sub = findViewById(com.fenrora.yiduiyuan.R.id.layout_gift_icon_sub);
        layout_gift_title = findViewById(com.fenrora.yiduiyuan.R.id.layout_gift_title);
        layout_gift_title_sub = findViewById(com.fenrora.yiduiyuan.R.id.layout_gift_title_sub);
        View anchor_gift = findViewById(com.fenrora.yiduiyuan.R.id.anchor_gift);
        View anchor_gift_input = findViewById(com.fenrora.yiduiyuan.R.id.anchor_gift_input);
        View anchor_gift_guest1 = findViewById(com.fenrora.yiduiyuan.R.id.anchor_gift_guest1);
        View anchor_gift_guest2 = findViewById(com.fenrora.yiduiyuan.R.id.anchor_gift_guest2);

        View anchor_diamond = findViewById(com.fenrora.yiduiyuan.R.id.anchor_diamond);
        View anchor_diamond_input = findViewById(com.fenrora.yiduiyuan.R.id.anchor_diamond_input);
        View anchor_diamond_guest1 = findViewById(com.fenrora.yiduiyuan.R.id.anchor_diamond_guest1);
        View anchor_diamond_guest2 = findViewById(com.fenrora.yiduiyuan.R.id.anchor_diamond_guest2);
        layout_gift_diamond_left = findViewById(com.fenrora.yiduiyuan.R.id.layout_gift_diamond_left);
        layout_gift_recycler = findViewById(com.fenrora.yiduiyuan.R.id.layout_gift_recycler);
        View layout_gift_send = findViewById(com.fenrora.yiduiyuan.R.id.layout_gift_send);
        // The gift grid and the package grid both show four items per row.
        layout_gift_recycler.setLayoutManager(new GridLayoutManager(this, 4));

        layout_gift_recycler_package = findViewById(com.fenrora.yiduiyuan.R.id.layout_gift_recycler_package);

        layout_gift_recycler_package.setLayoutManager(new GridLayoutManager(this, 4));
        initShowGiftChooseClickEvent(anchor_gift_input);
        initShowGiftChooseClickEvent(anchor_gift);
        initShowGiftChooseClickEvent(anchor_gift_guest1);
        initShowGiftChooseClickEvent(anchor_gift_guest2);
        initShowGiftChooseClickEvent(anchor_view_guest1);
        initShowGiftChooseClickEvent(anchor_view_guest2);

        initDiamondClickEvent(anchor_diamond);
        initDiamondClickEvent(anchor_diamond_input);
        initDiamondClickEvent(anchor_diamond_guest1);
        initDiamondClickEvent(anchor_diamond_guest2);
        layout_gift_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Send follows whichever grid is visible. If neither is visible, nothing is sent.
                if (layout_gift_recycler.getVisibility() == View.VISIBLE) {
                    sendGift();
                } else if (layout_gift_recycler_package.getVisibility() == View.VISIBLE) {
                    sendPackageGift();
                }
            }
        });
        parseGift();
        btn_send = findViewById(com.fenrora.yiduiyuan.R.id.btn_send);
        input_message = findViewById(com.fenrora.yiduiyuan.R.id.input_message);

        // roomType "2" is the special room. Its overlay covers the room and chat input stays
        // disabled. The owner has every child of the overlay hidden. Users with gender 2 see no
        // cost and no charge button, and everyone else sees their stored diamond count.
        if ("2".equals(roomType)) {
            layout_room_special.setVisibility(View.VISIBLE);
            btn_send.setEnabled(false);
            input_message.setEnabled(false);
            if (isOwner) {
                for (int index = 0; index < layout_room_special.getChildCount(); index ++) {
                    layout_room_special.getChildAt(index).setVisibility(View.GONE);
                }
            } else {
                if (Preference.getInt(XQRoomActivity.this, "userGender") == 2) {
                    special_cost.setVisibility(View.INVISIBLE);
                    special_layout_diamond.setVisibility(View.INVISIBLE);
                    special_charge.setVisibility(View.GONE);
                } else {
                    special_diamond.setText(String.format("%s", Preference.getInt(XQRoomActivity.this, "diamond")));
                }
            }
        } else {
            layout_room_special.setVisibility(View.GONE);
            btn_send.setEnabled(true);
            input_message.setEnabled(true);
        }
        isForbidSpeak =false;
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
            }
        });
        input_message.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter sends, and it returns true to consume the key. The
                // matching key-up returns false, so one press sends one message.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    sendMessage();
                    return true;
                }
                return false;
            }
        });

        layout_all_invite = findViewById(com.fenrora.yiduiyuan.R.id.layout_all_invite);
        btn_all_invite = findViewById(com.fenrora.yiduiyuan.R.id.btn_all_invite);
        layout_all_invite.setVisibility(View.GONE);
        layout_all_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TITLETAG picks the list behind the select-all toggle: 1 is nearby users, 2 is
                // familiar users and 3 is group users. Any other value does nothing. INVITEGENDER
                // 1 targets the female list, and any other value targets the male list.
                switch (TITLETAG) {
                    case 1:
                        if (INVITEGENDER == 1) {
                            if (!allSelected) {
                                allSelected = true;
                                btn_all_invite.setImageResource(com.fenrora.yiduiyuan.R.drawable.radius_checked);
                                // Select-all marks at most the first 10 users. With 25 users,
                                // entries 0 to 9 are selected; with 4 users, all 4 are. Clearing
                                // always clears the whole list.
                                int total = 10;
                                if (femaleUserList.size() < 10) {
                                    total = femaleUserList.size();
                                }
                                for (int index = 0; index < total; index ++) {
                                    NearBy.User user = (NearBy.User) femaleUserList.get(index);
                                    user.setSelected(true);
                                }
                            } else {
                                allSelected = false;
                                btn_all_invite.setImageResource(com.fenrora.yiduiyuan.R.drawable.radius_unchecked);
                                for (int index = 0; index < femaleUserList.size(); index ++) {
                                    NearBy.User user = (NearBy.User) femaleUserList.get(index);
                                    user.setSelected(false);
                                }
                            }
                        } else {
                            if (!allSelected) {
                                allSelected = true;
                                btn_all_invite.setImageResource(com.fenrora.yiduiyuan.R.drawable.radius_checked);
                                int total = 10;
                                if (maleUserList.size() < 10) {
                                    total = maleUserList.size();
                                }
                                for (int index = 0; index < total; index ++) {
                                    NearBy.User user = (NearBy.User) maleUserList.get(index);
                                    user.setSelected(true);
                                }
                            } else {
                                allSelected = false;
                                btn_all_invite.setImageResource(com.fenrora.yiduiyuan.R.drawable.radius_unchecked);
                                for (int index = 0; index < maleUserList.size(); index ++) {
                                    NearBy.User user = (NearBy.User) maleUserList.get(index);
                                    user.setSelected(false);
                                }
                            }
                        }
                        // Each list redraws only through its own adapter, part2 for nearby, part3
                        // for familiar and part4 for group, and only when that adapter exists.
                        if (part2Adapter != null) {
                            part2Adapter.notifyDataSetChanged();
                        }
                        break;
                    case 2:
                        if (INVITEGENDER == 1) {
                            if (!allSelected) {
                                allSelected = true;
                                btn_all_invite.setImageResource(com.fenrora.yiduiyuan.R.drawable.radius_checked);
                                int total = 10;
                                if (familiarFemaleUserList.size() < 10) {
                                    total = familiarFemaleUserList.size();
                                }
                                for (int index = 0; index < total; index ++) {
                                    Familiar.User user = (Familiar.User) familiarFemaleUserList.get(index);
                                    user.setSelected(true);
                                }
                            } else {
                                allSelected = false;
                                btn_all_invite.setImageResource(com.fenrora.yiduiyuan.R.drawable.radius_unchecked);
                                for (int index = 0; index < familiarFemaleUserList.size(); index ++) {
                                    Familiar.User user = (Familiar.User) familiarFemaleUserList.get(index);
                                    user.setSelected(false);
                                }
                            }

                        } else {
                            if (!allSelected) {
                                allSelected = true;
                                btn_all_invite.setImageResource(com.fenrora.yiduiyuan.R.drawable.radius_checked);
                                int total = 10;
                                if (familiarMaleUserList.size() < 10) {
                                    total = familiarMaleUserList.size();
                                }
                                for (int index = 0; index < total; index ++) {
                                    Familiar.User user = (Familiar.User) familiarMaleUserList.get(index);
                                    user.setSelected(true);
                                }
                            } else {
                                allSelected = false;
                                btn_all_invite.setImageResource(com.fenrora.yiduiyuan.R.drawable.radius_unchecked);
                                for (int index = 0; index < familiarMaleUserList.size(); index ++) {
                                    Familiar.User user = (Familiar.User) familiarMaleUserList.get(index);
                                    user.setSelected(false);
                                }
                            }
                        }
                        if (part3Adapter != null) {
                            part3Adapter.notifyDataSetChanged();
                        }
                        break;
                    case 3:
                        if (INVITEGENDER == 1) {
                            if (!allSelected) {
                                allSelected = true;
                                btn_all_invite.setImageResource(com.fenrora.yiduiyuan.R.drawable.radius_checked);
                                int total = 10;
                                if (femailGroupUserList.size() < 10) {
                                    total = femailGroupUserList.size();
                                }
                                for (int index = 0; index < total; index ++) {
                                    Familiar.User user = (Familiar.User) femailGroupUserList.get(index);
                                    user.setSelected(true);
                                }
                            } else {
                                allSelected = false;
                                btn_all_invite.setImageResource(com.fenrora.yiduiyuan.R.drawable.radius_unchecked);
                                for (int index = 0; index < femailGroupUserList.size(); index ++) {
                                    Familiar.User user = (Familiar.User) femailGroupUserList.get(index);
                                    user.setSelected(false);
                                }
                            }
                        } else {
                            if (!allSelected) {
                                allSelected = true;
                                btn_all_invite.setImageResource(com.fenrora.yiduiyuan.R.drawable.radius_checked);
                                int total = 10;
                                if (mailGroupUserList.size() < 10) {
                                    total = mailGroupUserList.size();
                                }
                                for (int index = 0; index < total; index ++) {
                                    Familiar.User user = (Familiar.User) mailGroupUserList.get(index);
                                    user.setSelected(true);
                                }
                            } else {
                                allSelected = false;
                                btn_all_invite.setImageResource(com.fenrora.yiduiyuan.R.drawable.radius_unchecked);
                                for (int index = 0; index < mailGroupUserList.size(); index ++) {
                                    Familiar.User user = (Familiar.User) mailGroupUserList.get(index);
                                    user.setSelected(false);
                                }
                            }
                        }
                        if (part4Adapter != null) {
                            part4Adapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        });

        anchor_guest1_online = findViewById(com.fenrora.yiduiyuan.R.id.anchor_guest1_online);
        anchor_guest2_online = findViewById(com.fenrora.yiduiyuan.R.id.anchor_guest2_online);
        recyclerView = findViewById(com.fenrora.yiduiyuan.R.id.recyclerView);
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
        // Only the owner gets the invite, mic, speaker-off and online-list controls, and the
        // invite user lists are created only in this branch. Viewers get the apply button instead.
        if (isOwner) {
            anchor_guest1_online.setVisibility(View.VISIBLE);
            anchor_guest2_online.setVisibility(View.VISIBLE);
            anchor_mic.setVisibility(View.VISIBLE);
            anchor_mic_guest1.setVisibility(View.VISIBLE);
            anchor_mic_guest2.setVisibility(View.VISIBLE);

            inviteClickEvent(anchor_guest1_online, 0);
            inviteClickEvent(anchor_guest2_online, 1);

            inviteClickEvent(anchor_view_guest1_invite, 0);
            inviteClickEvent(anchor_view_guest2_invite, 1);
            online_recycler = findViewById(com.fenrora.yiduiyuan.R.id.online_recycler);
            View btn_close = findViewById(com.fenrora.yiduiyuan.R.id.btn_close);
            View btn_confirm = findViewById(com.fenrora.yiduiyuan.R.id.btn_confirm);
            TextView btn_title1 = findViewById(com.fenrora.yiduiyuan.R.id.btn_title1);
            TextView btn_title2 = findViewById(com.fenrora.yiduiyuan.R.id.btn_title2);
            TextView btn_title3 = findViewById(com.fenrora.yiduiyuan.R.id.btn_title3);
            btn_title4 = findViewById(com.fenrora.yiduiyuan.R.id.btn_title4);
            TextView anchor_speaker_off_view1 = findViewById(com.fenrora.yiduiyuan.R.id.anchor_speaker_off_view1);
            TextView anchor_speaker_off_view2 = findViewById(com.fenrora.yiduiyuan.R.id.anchor_speaker_off_view2);
            online_recycler.setLayoutManager(new WrapContentLinearLayoutManager(this));
            // Title tab positions 0 to 3 follow the order in which the tabs are added here.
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
            initSpeakerOffClickEvent(anchor_speaker_off_view1, 0);
            initSpeakerOffClickEvent(anchor_speaker_off_view2, 1);
            onlineList = new ArrayList<>();
            maleList = new ArrayList<>();
            femaleList = new ArrayList<>();
            applyMaleList = new ArrayList<>();
            applyFemaleList = new ArrayList<>();
            maleUserList = new ArrayList<>();
            femaleUserList = new ArrayList<>();
            familiarMaleUserList = new ArrayList<>();
            familiarFemaleUserList = new ArrayList<>();
            femailGroupUserList = new ArrayList<>();
            mailGroupUserList = new ArrayList<>();
            RecyclerView allRecycler = findViewById(com.fenrora.yiduiyuan.R.id.allRecyclerView);
            allRecycler.setLayoutManager(new WrapContentLinearLayoutManager(this));
            allAdapter = new YDY_ChatAllAdapter(this, onlineList,
                    new OnItemClickHandler() {
                        @Override
                        public void onItemClick(int position) {
                            // Every online-list action checks the position against onlineList,
                            // since clicks can arrive after the list has changed.
                            if (position < onlineList.size()) {
                                UserDetailPageActivity.startActivity(XQRoomActivity.this, onlineList.get(position).getUid());
                            }
                        }
                    },
                    new OnItemClickHandler() {
                        @Override
                        public void onItemClick(int position) {
                            if (position < onlineList.size()) {
                                backView.setVisibility(View.GONE);
                                layout_online_all.setVisibility(View.GONE);
                                // The forbidden flag is set locally straight after the request, so
                                // the row updates without waiting for a server reply.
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
                        // Mentions insert "@nickname " and move the cursor to the end of the text,
                        // so the user keeps typing after the mention.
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
                        // The diamond balance is refreshed before the user's page is requested.
                        updateDiamond();
                        userPresenter.getMainPage(onlineList.get(position).getUid(), 10004);
                    }
                }
            });
            allRecycler.setAdapter(allAdapter);
        } else {
            anchor_guest1_online.setVisibility(View.GONE);
            anchor_guest2_online.setVisibility(View.GONE);

            anchor_mic.setVisibility(View.GONE);
            anchor_mic_guest1.setVisibility(View.GONE);
            anchor_mic_guest2.setVisibility(View.GONE);
            anchor_view_guest1_invite.setOnClickListener(null);
            anchor_view_guest2_invite.setOnClickListener(null);
            TextView anchor_speaker_off_view1 = findViewById(com.fenrora.yiduiyuan.R.id.anchor_speaker_off_view1);
            TextView anchor_speaker_off_view2 = findViewById(com.fenrora.yiduiyuan.R.id.anchor_speaker_off_view2);
            anchor_speaker_off_view1.setVisibility(View.GONE);
            anchor_speaker_off_view2.setVisibility(View.GONE);
            btn_share_tag = findViewById(com.fenrora.yiduiyuan.R.id.btn_share_tag);
            btn_apply_tag = findViewById(com.fenrora.yiduiyuan.R.id.btn_apply_tag);
            layout_apply = findViewById(com.fenrora.yiduiyuan.R.id.layout_apply);
            checkApplyTag(false);
            // The invite countdown starts only for users with stored gender 1, only while the
            // current time is before the stored new-user time, and only in roomType "1".
            if(Preference.getInt(this, "userGender") == 1
                    && System.currentTimeMillis() < Preference.getLong(this, "key_new_user_time")
                    && "1".equals(roomType) ){
                inviteCountDownHandler.sendEmptyMessage(0);
            }
            layout_apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pointTag=1;
                    // In roomType "1", a user with a stored lover name cannot apply for a seat.
                    // Any non-empty name blocks the apply check.
                    if ("1".equals(roomType) && FormatUtil.isNotEmpty(Preference.getString(XQRoomActivity.this,"key_lover_name"))) {
                        ToastUtil.show(XQRoomActivity.this,"您已绑定情侣，无法上麦");
                        return;
                    }

                    checkApplyCondition();

                }
            });
            // Viewers see fixed boy and girl placeholder images in the two guest seats.
            anchor_view_guest1_invite.setImageResource(com.fenrora.yiduiyuan.R.drawable.nobody_boy);
            anchor_view_guest2_invite.setImageResource(com.fenrora.yiduiyuan.R.drawable.nobody_girl);
        }
        // fromNotification is cleared before use, so the notification path runs once. Later calls,
        // including room switches, go through enterRoom.
        if (fromNotification) {
            fromNotification = false;
            if (userPresenter != null) {
                userPresenter.traceAll(DeviceUtil.getTrackMap(this, "1028100000000", "系统通知-唤醒", null, null, null));
            }
            request5();
        } else {
            enterRoom();
        }
        // The special-gift banner slides in from 375 dp off to the right over 1.8 s, overshooting
        // before it settles.
        showAnimator = ObjectAnimator.ofFloat(layout_special_gift, "translationX", (float) FormatUtil.Dp2Px(XQRoomActivity.this, 375), 0);
        showAnimator.setDuration(1800);
        showAnimator.setInterpolator(new OvershootInterpolator());

        // The hide animation moves the banner from its place to 375 dp off to the left, pulling
        // back slightly before it leaves.
        hideAnimator = ObjectAnimator.ofFloat(layout_special_gift, "translationX", 0, (float) (0 - FormatUtil.Dp2Px(XQRoomActivity.this, 375)));
        hideAnimator.setDuration(1800);
        hideAnimator.setInterpolator(new AnticipateInterpolator());
    }
    /**
     * Holds the activity weakly so a pending gift request does not keep a closed room alive; the
     * reply is dropped if the activity is gone or destroyed.
     */
    private static class GiftSendCallback implements OnDataHandler {

        private WeakReference<XQRoomActivity> activityRef;
        private Gift gift;
        private boolean flag;

        private GiftSendCallback(XQRoomActivity activity, Gift gift, boolean flag) {
            activityRef = new WeakReference<>(activity);
            this.gift = gift;
            this.flag = flag;
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (activityRef.get() == null)
                return;
            if (activityRef.get().isDestroyed())
                return;
            activityRef.get().parseSendGift(message, gift, flag);
        }
    }


    /**
     * Room type "2" skips the whole apply-tag layout. Gender 2 keeps the layout but hides the
     * apply label.
     */
    private void checkApplyTag(boolean flag) {
        if (!"2".equals(roomType)) {
            layout_apply.setVisibility(View.VISIBLE);
            if (Preference.getInt(this, "userGender") == 2) {
                btn_apply_tag.setVisibility(View.INVISIBLE);
                btn_share_tag.setVisibility(View.GONE);
            } else if (Preference.getInt(this, "userGender") == 1 && System.currentTimeMillis() < Preference.getLong(this, "key_new_user_time") && "1".equals(roomType)) {
                // new male users in type "1" rooms: the apply tag is left unchanged
            } else {
                // Only a true flag charges for a join; a false flag just redraws the label from
                // the stored counters.
                if (flag) {
                    if (Preference.getInt(this, "userGender") == 1) {
                        // The first three mic joins are free, counted by "speakerFree". After that
                        // each join takes 15 diamonds from the local balance. For example,
                        // speakerFree 1 gives i = 2, so the counter becomes 2 and nothing is
                        // charged.
                        int i = 3 - Preference.getInt(this, "speakerFree");
                        if (i > 0) {
                            Preference.saveInt(this, "speakerFree", Preference.getInt(this, "speakerFree") + 1);
                        } else {
                            Preference.saveInt(this, "diamond", Preference.getInt(this, "diamond") - 15);
                        }
                    }
                }
                btn_apply_tag.setVisibility(View.VISIBLE);
                int diamond = Preference.getInt(this, "diamond");
                int useFree = Preference.getInt(this, "speakerFree");
                int freeLeft = 3 - useFree;
                int allFree = Preference.getInt(this, "key_speaker_share_count");
                int shareFree = Preference.getInt(this, "speakerShare");
                int freeShareLeft = allFree - shareFree;
                 Log.d("XQRoomActivity===", "checkApplyTag: "+freeShareLeft);
                // Label priority: remaining basic free joins, then share-earned free joins
                // (today's left / total), then the 15-diamond price. The share button is shown
                // only while something free is left.
                if (freeLeft > 0) {
                    btn_apply_tag.setText(String.format("免费上麦%s次", freeLeft));
                    btn_share_tag.setVisibility(View.VISIBLE);
                } else if (freeShareLeft > 0) {

                    btn_apply_tag.setText(String.format("今日免费%s/%s次", freeShareLeft, allFree));
                    btn_share_tag.setVisibility(View.VISIBLE);
                } else {
                    btn_apply_tag.setText("爱心x15");
                    btn_share_tag.setVisibility(View.GONE);
                }
            }
        }
        btn_share_tag.setVisibility(View.GONE);
    }

    private void checkApplyTag2() {
        // Path 4 of the new-user dialog takes one diamond locally. The trace event sends "2" for
        // that path and "1" otherwise.
        if (formNewDialog == 4) {
            Preference.saveInt(this, "diamond", Preference.getInt(this, "diamond") - 1);
            if (userPresenter != null)
                userPresenter.traceAll(DeviceUtil.getTrackMap(this, "1029110000000", "新手上麦弹窗", "接受", null, "2"));
        } else {
            if (userPresenter != null)
                userPresenter.traceAll(DeviceUtil.getTrackMap(this, "1029110000000", "新手上麦弹窗", "接受", null, "1"));
        }
        // Cleared before the refresh, and the refresh passes false, so accepting the dialog never
        // also takes the per-join charge.
        formNewDialog = 0;
        checkApplyTag(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (isDestroyed()) {
            return;
        }
        // Each request code resumes the action that asked for permission: 312 speaker-on, 313
        // apply, 314 and 316 the two go-to-speaker flows, 315 entering the room. Camera and
        // microphone must both be granted.
        switch (requestCode) {
            case 312:
                if (OSUtils.hasPermission(this, Manifest.permission.CAMERA) && OSUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
                    if (mActionSpeakerOn != null) {
                        setSpeakerOn(mActionSpeakerOn, true);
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
            case 315:
                if (OSUtils.hasPermission(this, Manifest.permission.CAMERA) && OSUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
                    enterRoom();
                } else {
                    ToastUtil.show(this, "请前往设置中打开相机/录音权限");
                }
                break;
            case 316:
                if (OSUtils.hasPermission(this, Manifest.permission.CAMERA) && OSUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
                    goToSpeaker2();
                } else {
                    ToastUtil.show(this, "请前往设置中打开相机/录音权限");
                }
                break;
        }
    }

    private void request5() {
        if (OSUtils.hasPermission(this, Manifest.permission.CAMERA) && OSUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
            enterRoom();
        } else {
            // Code 315 sends a grant back to enterRoom() through onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 315);
        }
    }

    private void initTopAvatarEvent(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Slot 0 goes with the owner views and slots 1 and 2 with the guests, so
                // chatSpeakerList must hold at least three entries.
                switch (view.getId()) {
                    case R.id.avatar_rank_guest11:
                        updateSpeakerRanks(chatSpeakerList.get(1).getStreamId(), true);
                        break;
                    case R.id.avatar_rank_guest21:
                        updateSpeakerRanks(chatSpeakerList.get(2).getStreamId(), true);
                        break;
                    case R.id.avatar_rank_owner1:
                        updateSpeakerRanks(chatSpeakerList.get(0).getStreamId(), true);
                        break;
                }
            }
        });
    }

    private void initAvatarClickEvent(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.anchor_avatar:
                        // A profile is fetched only for a seat that has a uid.
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(0).getUid()))
                            userPresenter.getMainPage(chatSpeakerList.get(0).getUid(), 10005);
                        break;
                    case R.id.anchor_avatar_guest1:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(1).getUid()))
                            userPresenter.getMainPage(chatSpeakerList.get(1).getUid(), 10005);
                        break;
                    case R.id.anchor_avatar_guest2:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(2).getUid()))
                            userPresenter.getMainPage(chatSpeakerList.get(2).getUid(), 10005);
                        break;
                }
            }
        });
    }

    private void initShowGiftChooseClickEvent(View view) {
        // In room type "2", a non-owner with userHide 2 gets no listener, so these views cannot
        // open the gift panel.
        if ("2".equals(roomType)  && !isOwner&& Preference.getInt(this,"userHide")==2){}else{
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.anchor_view_guest1:
                            showGiftChoose(1);
                            return;
                        case R.id.anchor_view_guest2:
                            showGiftChoose(2);
                            return;
                        case R.id.anchor_gift_input:
                        case R.id.anchor_gift:
                            showGiftChoose(0);
                            return;
                        case R.id.anchor_gift_guest1:
                            showGiftChoose(1);
                            return;
                        case R.id.anchor_gift_guest2:
                            showGiftChoose(2);
                            return;
                            default:
                    }
                }
            });
        }

    }

    // index 0..2 picks a speaker slot; any other index sends to receiverId
    private void showGiftChoose(int index) {
        userPresenter.traceAll(DeviceUtil.getTrackMap(this, "1015180000000", "直播间页面", "礼物", null, null));

        layout_gift_recycler.setVisibility(View.VISIBLE);
        layout_gift_recycler_package.setVisibility(View.GONE);
        btn_gift_and_package.setTextColor(getResources().getColor(R.color.color_new_main_white));
        btn_gift_all.setTextColor(getResources().getColor(R.color.color_new_main));
        // Set before onGiftChoose and before the send, since sendGift reads the target from this
        // field.
        GIFTUSERINDEX = index;
        onGiftChoose(0);
        boolean flag = false;
        String uid = null;
        switch (index) {
            case 1:
            case 0:
            case 2:
                ChatSpeaker chatSpeaker = chatSpeakerList.get(index);
                // A seat with no uid shows a toast and skips the balance refresh and profile
                // fetch.
                if (FormatUtil.isEmpty(chatSpeaker.getUid())) {
                    flag = true;
                } else {
                    uid = chatSpeaker.getUid();
                }
                break;
            default:
                uid = receiverId;
                break;
        }
        if (flag) {
            ToastUtil.show(this, "该用户信息异常，请稍后重试");
        } else {
            updateDiamond();
            // Request tag 10004 marks a profile fetch for the gift panel. Avatar taps use 10005.
            userPresenter.getMainPage(uid, 10004);
        }
    }

    /**
     * Balances above 10000 show in units of 万, rounded half-up to two decimals. For example,
     * 123456 shows "12.35万", and exactly 10000 shows "10000".
     */
    private void updateDiamond() {
        int diamond = Preference.getInt(this, "diamond");

        StringBuilder stringBuilder = new StringBuilder();
        if (diamond > 10000) {
            stringBuilder.append(new BigDecimal(diamond / 10000.00f).setScale(2, BigDecimal.ROUND_HALF_UP));
            stringBuilder.append("万");
        } else {
            stringBuilder.append(diamond);
        }
        layout_gift_diamond_left.setText(stringBuilder.toString());

    }

    private void sendGift() {
        // Only the first selected gift is sent.
        for (Gift gift : giftList) {
            if (gift.isSelected()) {
                sendGift(gift, false);
                break;
            }
        }
    }

    private void sendPackageGift() {
        for (Gift gift : giftPackageList) {
            if (gift.isSelected()) {
                sendGift(gift, true);
                break;
            }
        }
    }

    private void initDiamondClickEvent(View view) {
        // Same restriction as the gift panel. Any view other than the two guest diamond buttons
        // targets slot 0.
        if ("2".equals(roomType) && !isOwner&& Preference.getInt(this,"userHide")==2){}else{
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.anchor_diamond_guest2:
                            GIFTUSERINDEX = 2;
                            break;
                        case R.id.anchor_diamond_guest1:
                            GIFTUSERINDEX = 1;
                            break;
                            default:
                                GIFTUSERINDEX = 0;
                    }
                    // Nothing is sent until a diamond gift has been set.
                    if (diamondGift != null)
                        sendGift(diamondGift, false);

                }
            });
        }

    }

    private void sendGift(Gift gift, boolean bag) {
        try {


            String touId = null;
            // Slots 0 to 2 send to the speaker in that seat; any other index sends to receiverId.
            // The uid of an empty seat is sent as it is.
            switch (GIFTUSERINDEX) {
                case 0:
                case 1:
                case 2:
                    ChatSpeaker chatSpeaker = chatSpeakerList.get(GIFTUSERINDEX);
                    touId = chatSpeaker.getUid();
                    break;
                default:
                    touId = receiverId;
                    break;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("receiverId", touId);
            if (bag) {
                // giftItem 1 marks the gift as coming from the bag, not bought with diamonds.
                jsonObject.put("giftItem", 1);
            }
            jsonObject.put("giftId", gift.getId());
            // Each send is exactly one gift paid in diamonds.
            jsonObject.put("giftAmount", 1);
            jsonObject.put("giftCurType", "diamond");
            Log.d("XQRoomActivity===", "sendGift: " + jsonObject.toString());
            XQApplication.getClient(this).request("hall.hallHandler.sendGift", jsonObject.toString(),
                    new GiftSendCallback(this, gift, bag));
        } catch (Exception e) {
            Log.d("XQRoomActivity===", "sendGift: " + e.getMessage() + e.getCause());
        }
    }

    /**
     * The local diamond balance and bag counts change only after the server answers 200. Any other
     * code posts the parsed error as event 15002.
     */
    private void parseSendGift(PomeloMessage.Message message, Gift gift, boolean bag) {
        BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
        if (baseResponse.getCode() == 200) {
            // Gift id 100 always costs 1 diamond here, whatever its listed price.
            if (gift.getId() == 100) {
                Preference.saveInt(this, "diamond", Preference.getInt(this, "diamond") - 1);
            } else {
                if (!bag) {
                    for (Gift gift1 : giftList) {
                        if (gift1.getId() == gift.getId()) {
                            int diamond = Preference.getInt(this, "diamond");
                            if (FormatUtil.isNotEmpty(gift1.getDiscountEnd()) && FormatUtil.isNotEmpty(gift1.getDiscountStart())) {
                                long endTime = Long.parseLong(gift1.getDiscountEnd());
                                long startTime = Long.parseLong(gift1.getDiscountStart());
                                // The discount window is in epoch milliseconds and includes both
                                // ends. Outside it, or without both bounds, the full price is
                                // charged.
                                if (startTime <= System.currentTimeMillis() && System.currentTimeMillis() <= endTime) {
                                    Preference.saveInt(this, "diamond", diamond - gift1.getDiscountDiamond());
                                } else {
                                    Preference.saveInt(this, "diamond", diamond - gift1.getDiamond());
                                }
                            } else {
                                Preference.saveInt(this, "diamond", diamond - gift1.getDiamond());
                            }
                            break;
                        }
                    }
                    EventBus.getDefault().post(new CustomEvent(16004, message));
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(Preference.getString(this, "key_bags"));
                        for (Gift gift1 : giftPackageList) {
                            if (gift1.getId() == gift.getId()) {
                                // "key_bags" maps gift id to remaining count. The count is written
                                // back as a string, and the key is removed when the last item
                                // (count 1) is sent.
                                int aInt = jsonObject.optInt(String.format("%s", gift1.getId()));
                                if (aInt != 1) {
                                    jsonObject.put(String.format("%s", gift1.getId()), String.format("%s", aInt - 1));
                                } else {
                                    jsonObject.remove(String.format("%s", gift1.getId()));
                                }
                                break;
                            }

                        }
                        // Any parse or write failure skips this bookkeeping silently, but the
                        // 16022 event is still posted.
                        Preference.saveString(this, "key_bags", jsonObject.toString());
                    } catch (Exception e) {
                    }

                    EventBus.getDefault().post(new CustomEvent(16022, message));
                }
            }

        } else {
            EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
        }
    }

    private void initSpeakerOffClickEvent(View view, final int position) {

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position counts guest seats from 0. The +1 skips slot 0, which belongs to the
                // owner views.
                ChatSpeaker chatSpeaker = chatSpeakerList.get(position + 1);
                if (FormatUtil.isNotEmpty(chatSpeaker.getUid())) {
                    speakerOff(position, chatSpeaker.getUid());
                }
            }
        });
    }


    private void initConfirmClickEvent(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TITLETAG 1, 2 and 3 pick the active, familiar and group invite lists. Each
                // invite needs the guest seat INVITEGENDER + 1 to have no stream.
                switch (TITLETAG) {
                    case 1:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(INVITEGENDER + 1).getStreamId())) {
                            ToastUtil.show(XQRoomActivity.this, "麦上有人");
                        } else {
                            inviteActive();
                        }
                        break;
                    case 2:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(INVITEGENDER + 1).getStreamId())) {
                            ToastUtil.show(XQRoomActivity.this, "麦上有人");
                        } else {
                            inviteFamiliar();
                        }
                        break;
                    case 3:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(INVITEGENDER + 1).getStreamId())) {
                            ToastUtil.show(XQRoomActivity.this, "麦上有人");
                        } else {
                            inviteGroup();
                        }
                        break;
                }
            }
        });
    }

    private void inviteActive() {
        ArrayList<String> uids = new ArrayList<>();
        // INVITEGENDER 1 invites from the female list and any other value from the male list.
        // Nothing is sent when no user is selected.
        if (INVITEGENDER == 1) {
            for (NearBy.User user : femaleUserList) {
                if (user.isSelected()) {
                    uids.add(user.getUid());
                }
            }

        } else {
            for (NearBy.User user : maleUserList) {
                if (user.isSelected()) {
                    uids.add(user.getUid());
                }
            }
        }
        Log.d("XQRoomActivity===", "inviteActive: " + uids.toString());
        if (uids.size() > 0) {
            sendInviteFromOutSide(uids);
        }
    }

    /**
     * This handler holds the activity only weakly, so a pending socket request does not keep a
     * finished activity alive. The response itself is not otherwise used.
     */
    private static class ActivityLivenessCheckHandler implements OnDataHandler {
        private WeakReference<XQRoomActivity> activityReference;

        private ActivityLivenessCheckHandler(XQRoomActivity activity) {
            activityReference = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (activityReference.get() != null) {
                activityReference.get().isDestroyed();
            }
        }
    }

    private void inviteGroup() {
        ArrayList<String> uids = new ArrayList<>();
        // Gender 1 reads the female group list; any other value reads the male list. Nothing is
        // sent when no user is selected.
        if (INVITEGENDER == 1) {
            for (Familiar.User user : femailGroupUserList) {
                if (user.isSelected()) {
                    uids.add(user.getUid());
                }
            }
        } else {
            for (Familiar.User user : mailGroupUserList) {
                if (user.isSelected()) {
                    uids.add(user.getUid());
                }
            }
        }
        if (uids.size() > 0) {
            sendInviteFromOutSide(uids);
        }
    }

    private void inviteFamiliar() {
        ArrayList<String> uids = new ArrayList<>();
        // This uses the same gender rule as inviteGroup, applied to the familiar lists.
        if (INVITEGENDER == 1) {
            for (Familiar.User user : familiarFemaleUserList) {
                if (user.isSelected()) {
                    uids.add(user.getUid());
                }
            }
        } else {
            for (Familiar.User user : familiarMaleUserList) {
                if (user.isSelected()) {
                    uids.add(user.getUid());
                }
            }
        }
        if (uids.size() > 0) {
            sendInviteFromOutSide(uids);
        }
    }

    private void initTitleClickEvent(TextView textView, final int index) {
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any tab switch resets select-all and hides the list until updateInviteData shows
                // the content for the new tab.
                btn_all_invite.setImageResource(R.drawable.radius_unchecked);
                allSelected = false;
                layout_all_invite.setVisibility(View.GONE);
                online_recycler.setVisibility(View.GONE);
                for (int i = 0; i < titleList.size(); i ++) {
                    titleList.get(i).setTextColor(getResources().getColor(R.color.color_new_main_black));
                }
                switch (index) {
                    case 0:
                        titleList.get(index).setBackgroundResource(R.drawable.bg_tl_corner_10);
                        break;
                    case 1:
                        titleList.get(index).setBackgroundResource(R.drawable.bg_nm_corner_10);
                        break;
                    case 2:
                        // Tab 2 takes the top-right corner when gid is empty, because it is then
                        // the last tab. With a group it is a middle tab.
                        if (FormatUtil.isNotEmpty(gid)) {
                            titleList.get(index).setBackgroundResource(R.drawable.bg_nm_corner_10);
                        } else {
                            titleList.get(index).setBackgroundResource(R.drawable.bg_tr_corner_10);
                        }
                        break;
                    case 3:
                        titleList.get(index).setBackgroundResource(R.drawable.bg_tr_corner_10);
                        break;
                }

                titleList.get(index).setTextColor(getResources().getColor(R.color.color_new_main_white));
                // The new tab's background is set before the old one is cleared. Skipping the
                // clear when the same tab is clicked again keeps the background that was just set.
                if (TITLETAG != index) {
                    titleList.get(TITLETAG).setBackgroundColor(0);
                }
                TITLETAG = index;
                updateInviteData();
            }
        });
    }

    /**
     * 刷新邀请数据
     */
    private void updateInviteData() {
        // Only the room owner can invite, so non-owners get no list and no request.
        if (!isOwner) {
            return;
        }
        switch (TITLETAG) {
            case 0:
                if (INVITEGENDER == 1) {
                    ArrayList<ChatMessage> newmale = new ArrayList<>();
                    ArrayList<ChatMessage> oldmale = new ArrayList<>();
                    for (ChatMessage message : femaleList) {
                        // Messages created within the last key_new_time minutes (5 gives a 300000
                        // ms window) move to the front with showGood set. Both groups keep their
                        // original order.
                        if (message.getCreateTime() + Preference.getInt(this, "key_new_time") * 60 * 1000 > System.currentTimeMillis()) {
                            message.setShowGood(true);
                            newmale.add(message);
                        } else {
                            oldmale.add(message);
                        }
                    }
                    femaleList.clear();
                    femaleList.addAll(newmale);
                    femaleList.addAll(oldmale);
                    part1Adapter = new YDY_ChatInvitePart1NewAdapter(XQRoomActivity.this, femaleList, new OnItemClickHandler() {
                        @Override
                        public void onItemClick(int i) {
                            if (INVITEGENDER == 1) {
                                // The seat for the invited gender is INVITEGENDER + 1, so gender 1
                                // checks seat 2 and gender 0 checks seat 1. A non-empty stream id
                                // means someone is on that seat, and no invite is sent.
                                if (FormatUtil.isNotEmpty(chatSpeakerList.get(INVITEGENDER + 1).getStreamId())) {
                                    ToastUtil.show(XQRoomActivity.this, "麦上有人");
                                } else {
                                    // The position can be stale if the list changed after the
                                    // adapter was built, so out-of-range clicks are ignored.
                                    if (i < femaleList.size()) {
                                        // Room type "2" sends a single-uid batch invite. Other
                                        // rooms send a direct invite with the gender code and the
                                        // user's apply flag.
                                        if ("2".equals(roomType)) {
                                            ArrayList<String> uids = new ArrayList<>();
                                            uids.add(femaleList.get(i).getUid());
                                            sendInviteFromOutSide(uids);
                                        } else {
                                            sendInvite(1, i, femaleList.get(i).getUid(), femaleList.get(i).isSpeakerApply());
                                        }
                                    }
                                }
                            } else {
                                if (FormatUtil.isNotEmpty(chatSpeakerList.get(INVITEGENDER + 1).getStreamId())) {
                                    ToastUtil.show(XQRoomActivity.this, "麦上有人");
                                } else {
                                    if (i < maleList.size()) {
                                        if ("2".equals(roomType)) {
                                            ArrayList<String> uids = new ArrayList<>();
                                            uids.add(maleList.get(i).getUid());
                                            sendInviteFromOutSide(uids);
                                        } else {
                                            sendInvite(0, i, maleList.get(i).getUid(), maleList.get(i).isSpeakerApply());
                                        }
                                    }
                                }
                            }
                        }
                    });
                } else {
                    ArrayList<ChatMessage> newFemale = new ArrayList<>();
                    ArrayList<ChatMessage> oldFemale = new ArrayList<>();
                    for (ChatMessage message : maleList) {
                        if (message.getCreateTime() + Preference.getInt(this, "key_new_time") * 60 * 1000 > System.currentTimeMillis()) {
                            message.setShowGood(true);
                            newFemale.add(message);
                        } else {
                            oldFemale.add(message);
                        }
                    }
                    maleList.clear();
                    maleList.addAll(newFemale);
                    maleList.addAll(oldFemale);
                    part1Adapter = new YDY_ChatInvitePart1NewAdapter(XQRoomActivity.this, maleList, new OnItemClickHandler() {
                        @Override
                        public void onItemClick(int i) {
                            if (INVITEGENDER == 1) {
                                if (FormatUtil.isNotEmpty(chatSpeakerList.get(INVITEGENDER + 1).getStreamId())) {
                                    ToastUtil.show(XQRoomActivity.this, "麦上有人");
                                } else {
                                    if ("2".equals(roomType)) {
                                        ArrayList<String> uids = new ArrayList<>();
                                        uids.add(femaleList.get(i).getUid());
                                        sendInviteFromOutSide(uids);
                                    } else {
                                        sendInvite(1, i, femaleList.get(i).getUid(), femaleList.get(i).isSpeakerApply());
                                    }
                                }
                            } else {
                                if (FormatUtil.isNotEmpty(chatSpeakerList.get(INVITEGENDER + 1).getStreamId())) {
                                    ToastUtil.show(XQRoomActivity.this, "麦上有人");
                                } else {
                                    if ("2".equals(roomType)) {
                                        ArrayList<String> uids = new ArrayList<>();
                                        uids.add(maleList.get(i).getUid());
                                        sendInviteFromOutSide(uids);
                                    } else {
                                        sendInvite(0, i, maleList.get(i).getUid(), maleList.get(i).isSpeakerApply());
                                    }
                                }
                            }
                        }
                    });
                }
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

    private void inviteClickEvent(View view, final int gender) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gender must be set before performClick, because the click runs the tab
                // listener at once and that listener reads INVITEGENDER.
                INVITEGENDER = gender;
                backView.setVisibility(View.VISIBLE);
                layout_online.setVisibility(View.VISIBLE);
                titleList.get(0).performClick();
            }
        });
    }

    private void micClickEvent(final ImageView imageView, final int index) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMicStatus(imageView, index);
            }
        });
    }

    private void changeMicStatus(ImageView imageView, int index) {
        ChatSpeaker speaker = chatSpeakerList.get(index);
        boolean mute = !speaker.isSpeakerMute();
        speaker.setSpeakerMute(mute);
        chatSpeakerList.set(index, speaker);
        // Index 0 is the local mic, driven through the Zego engine, and its icon follows the new
        // flag. Indexes 1 and 2 map to server seats 0 and 1. The stored flag is flipped before any
        // request is made, so a failed request does not revert it.
        switch (index) {
            case 0:
                zegoLiveRoom.enableMic(mute);
                if (mute) {
                    imageView.setImageResource(R.drawable.mic_new);
                } else {
                    imageView.setImageResource(R.drawable.mic_mute_new);
                }
                break;
            case 1:
                muteMic(0, mute);
                break;
            case 2:
                muteMic(1, mute);
                break;
        }
    }

    private void muteMic(int index, boolean mute) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("index", index);
            jsonObject.put("mute", mute);
            // Exceptions are only logged, and the request is sent without any retry.
            XQApplication.getClient(this).request("chat.chatHandler.speakerMute", jsonObject.toString(), new ActivityLivenessCheckHandler(this));
        } catch (Exception e) {
            Log.d("XQRoomActivity===", "onData: " + "muteMic" + e.getMessage() + e.getCause());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The trace is sent on every resume, not only the first one, and carries the stored user
        // gender as text.
        if (userPresenter != null) {
            userPresenter.traceAll(DeviceUtil.getTrackMap(this, "1015100000000",
                    "直播间页面", "页面加载",
                    String.format("%s", Preference.getInt(this, "userGender")), null));
        }
        if (stayTime > 0) {
            //重新进入时，开启延时
            if (stayTime < CURRENT_TYPE) {
                //停留时间未到，用剩余时间作为延时时间
                if (CURRENT_TYPE - stayTime < 60 * 1000) {
                    //剩余时间不足60s，延时1分钟
                    if (recommendHandler != null) {
                        recommendHandler.sendEmptyMessageDelayed(CURRENT_TYPE, 60 * 1000);
                    }
                } else {
                    //剩余时间多于60s，延时剩余时间
                    if (recommendHandler != null) {
                        recommendHandler.sendEmptyMessageDelayed(CURRENT_TYPE, CURRENT_TYPE - stayTime);
                    }
                }
            } else {
                //停留时间已超出，延时1分钟
                if (recommendHandler != null) {
                    recommendHandler.sendEmptyMessageDelayed(CURRENT_TYPE, 60 * 1000);
                }
            }
        }
        resumeTime = System.currentTimeMillis();
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // stayTime covers only the last resume-to-stop span and is not added to earlier visits.
        // Clearing the handler drops every pending message, so onResume must always schedule the
        // next one again.
        stayTime = System.currentTimeMillis() - resumeTime;
        if (recommendHandler != null) {
            recommendHandler.removeCallbacksAndMessages(null);
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void updateJoin(boolean isEnter) {
        try {
            // key_gids holds a JSON array of numeric ids. getString turns 123 into "123", so it
            // compares equal to a gid of "123".
            String json = Preference.getString(this, "key_gids");
            JSONArray array = new JSONArray(json);
            if (isEnter) {
                int X = -1;
                for (int i = 0; i < array.length(); i++) {
                    if (array.getString(i).equals(gid)) {
                        X = i;
                        break;
                    }
                }
                // The gid is appended only when absent, so entering twice does not duplicate it.
                if (X == -1) {
                    array.put(Integer.parseInt(gid));
                }
                Log.d("XQRoomActivity===", "updateJoin: " + array.toString());
                Preference.saveString(this, "key_gids", array.toString());
            } else {
                // Leaving rebuilds the array without every entry equal to gid.
                JSONArray newArray = new JSONArray();
                for (int i = 0; i < array.length(); i++) {
                    String gid1 = array.getString(i);
                    if (!gid1.equals(gid)) {
                        newArray.put(Integer.parseInt(gid1));
                    }
                }
                Log.d("XQRoomActivity===", "updateJoin: " + newArray.toString());
                Preference.saveString(this, "key_gids", newArray.toString());
            }
        } catch (Exception e) {
        }
    }

    /**
     * MAIN thread mode keeps every branch below on the UI thread, so views and the shared lists
     * are touched from one thread only.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent customEvent) {
        // Fall-throughs are deliberate: 15006 runs into 15003, 16022 into 16023, and 20054 into
        // 20041.
        switch (customEvent.getType()) {
            case 9997:
                // Shown here and dismissed in 20000, which then re-enters the room; the isShowing
                // checks stop a second show or a dismiss of a hidden dialog.
                if (!alertDialog.isShowing()) {
                    alertDialog.show();
                }
                break;
            case 11002: {
                NearBy nearBy = new Gson().fromJson(customEvent.getMessage().getBodyJson().toString(), NearBy.class);
                // Both lists are cleared and the current adapter is told before the rebuild, so
                // the old adapter never draws rows that are no longer there.
                maleUserList.clear();
                femaleUserList.clear();
                if (part2Adapter != null) {
                    part2Adapter.notifyDataSetChanged();
                }
                if (nearBy != null && nearBy.getUserList() != null) {
                    for (NearBy.User relationMan : nearBy.getUserList()) {
                        // Only gender 2 counts as female; any other value, including unknown ones,
                        // goes to the male list.
                        if (relationMan.getGender() == 2) {
                            femaleUserList.add(relationMan);
                        } else {
                            maleUserList.add(relationMan);
                        }
                    }
                }
                // newly registered users are listed first
                if (INVITEGENDER == 1) {
                    if (femaleUserList.size() > 0) {
                        layout_all_invite.setVisibility(View.VISIBLE);
                    } else {
                        layout_all_invite.setVisibility(View.GONE);
                    }
                    ArrayList<NearBy.User> list = new ArrayList<>();
                    ArrayList<NearBy.User> old_list = new ArrayList<>();
                    for (NearBy.User user : femaleUserList) {
                        // The stored setting is in minutes: 30 gives 1,800,000 ms, so a user
                        // created less than 30 minutes ago is flagged and moved ahead. Order
                        // inside each group is kept.
                        long time = Preference.getInt(this, "key_new_time") * 60 * 1000;
                        long over_time = user.getCreateTime() + time;
                        if (over_time > System.currentTimeMillis()) {
                            user.setShowGood(true);
                            list.add(user);
                        } else {
                            old_list.add(user);
                        }
                    }
                    // Refilled in place rather than replaced, because the click handler reads the
                    // list through this field by position.
                    femaleUserList.clear();
                    femaleUserList.addAll(list);
                    femaleUserList.addAll(old_list);

                    // A new adapter is built on every refresh. The click handler checks
                    // INVITEGENDER again when tapped, so it toggles whichever list is current at
                    // that moment.
                    part2Adapter = new YDY_ChatInvitePart2Adapter(this, femaleUserList, new OnItemClickHandler() {
                        @Override
                        public void onItemClick(int pos) {
                            if (INVITEGENDER == 1) {
                                femaleUserList.get(pos).setSelected(!femaleUserList.get(pos).isSelected());
                            } else {
                                maleUserList.get(pos).setSelected(!maleUserList.get(pos).isSelected());
                            }
                            part2Adapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    if (maleUserList.size() > 0) {
                        layout_all_invite.setVisibility(View.VISIBLE);
                    } else {
                        layout_all_invite.setVisibility(View.GONE);
                    }
                    ArrayList<NearBy.User> list = new ArrayList<>();
                    ArrayList<NearBy.User> old_list = new ArrayList<>();
                    for (NearBy.User user : maleUserList) {
                        long time = Preference.getInt(this, "key_new_time") * 60 * 1000;
                        long over_time = user.getCreateTime() + time;
                        if (over_time > System.currentTimeMillis()) {
                            user.setShowGood(true);
                            list.add(user);
                        } else {
                            old_list.add(user);
                        }
                    }
                    maleUserList.clear();
                    maleUserList.addAll(list);
                    maleUserList.addAll(old_list);

                    part2Adapter = new YDY_ChatInvitePart2Adapter(this, maleUserList, new OnItemClickHandler() {
                        @Override
                        public void onItemClick(int pos) {
                            if (INVITEGENDER == 1) {
                                femaleUserList.get(pos).setSelected(!femaleUserList.get(pos).isSelected());
                            } else {
                                maleUserList.get(pos).setSelected(!maleUserList.get(pos).isSelected());
                            }
                            part2Adapter.notifyDataSetChanged();
                        }
                    });
                }
                // Set after the list is sorted, so row positions match the reordered entries.
                online_recycler.setAdapter(part2Adapter);
                online_recycler.setVisibility(View.VISIBLE);
                break;
            }
            case 13000:
                // Does nothing until enterRoom has been filled; this event only redraws the
                // header, seats and user list from it.
                if (enterRoom != null) {
                    header_title.setText(enterRoom.getName());
                    roomName = enterRoom.getName();
                    if (enterRoom.getOwnerInfo() != null) {
                        EnterRoom.OwnerInfo ownerInfo = enterRoom.getOwnerInfo();
                        gid = ownerInfo.getGid();
                        // Without a gid the group buttons stay as they are and only the owner's
                        // title button is hidden.
                        if (FormatUtil.isNotEmpty(gid)) {
                            userPresenter.getGroupDetail(gid);
                            if (isOwner && btn_title4 != null) {
                                btn_title4.setVisibility(View.VISIBLE);
                            }
                            btn_group_info.setVisibility(View.VISIBLE);
                            // The owner's own group never shows a join button.
                            if (gid.equals(Preference.getString(this, "userId"))) {
                                btn_group_join.setVisibility(View.GONE);
                            } else {
                                btn_group_join.setVisibility(View.VISIBLE);
                                try {
                                    // key_gids holds a JSON array of joined group ids. If reading
                                    // or parsing fails, the exception is swallowed and the button
                                    // stays visible with groupType unchanged.
                                    String key_gids = Preference.getString(this, "key_gids");
                                    JSONArray jsonArray = new JSONArray(key_gids);
                                    boolean in = false;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        if (jsonArray.getString(i).equals(gid)) {
                                            in = true;
                                            break;
                                        }
                                    }
                                    if (in) {
                                        btn_group_join.setEnabled(false);
                                        btn_group_join.setText("已入团");
                                        btn_group_join.setVisibility(View.GONE);
                                        groupType = 2;
                                    } else {
                                        btn_group_join.setEnabled(true);
                                        btn_group_join.setText("加团");
                                        btn_group_join.setVisibility(View.VISIBLE);
                                        groupType = 3;
                                    }
                                } catch (Exception e) {
                                }
                            }
                        } else {
                            if (isOwner && btn_title4 != null) {
                                btn_title4.setVisibility(View.GONE);
                            }
                        }
                        setImage(anchor_avatar, anchor_avatar_type, ownerInfo.getAvatar(), ownerInfo.getHeadType());
                        if (ownerInfo.getGender() == 2) {
                            setContent(anchor_name, String.format("%s%s", "红娘", ownerInfo.getNickName()));
                        } else {
                            setContent(anchor_name, String.format("%s%s", "月老", ownerInfo.getNickName()));
                        }
                        initRankAvatar(0, ownerInfo.getRankAvatars());
                    }

                    if (enterRoom.getOwnerInfo() != null) {
                        // Seat 0 is always the owner. The owner starts muted, and the stream id is
                        // uid + "xq", the same rule used for the guest seats and for our own
                        // publish in 14000.
                        ChatSpeaker chatSpeaker = chatSpeakerList.get(0);
                        chatSpeaker.setAge(enterRoom.getOwnerInfo().getAge());
                        chatSpeaker.setGender(enterRoom.getOwnerInfo().getGender());
                        chatSpeaker.setLocation(enterRoom.getOwnerInfo().getLocation());
                        chatSpeaker.setSpeakerMute(true);
                        chatSpeaker.setStreamAvatar(enterRoom.getOwnerInfo().getAvatar());
                        chatSpeaker.setUid(enterRoom.getOwnerInfo().getUid());
                        chatSpeaker.setStreamId(String.format("%s%s", enterRoom.getOwnerInfo().getUid(), "xq"));
                        if (enterRoom.getOwnerInfo().getGender() == 2) {
                            chatSpeaker.setStreamName(String.format("%s%s", "红娘", enterRoom.getOwnerInfo().getNickName()));
                        } else {
                            chatSpeaker.setStreamName(String.format("%s%s", "月老", enterRoom.getOwnerInfo().getNickName()));
                        }
                        chatSpeakerList.set(0, chatSpeaker);
                        // Overwrites the name set a few lines above with the same red-matchmaker
                        // or matchmaker prefix, now taken from the seat entry.
                        setContent(anchor_name, chatSpeaker.getStreamName());
                    }

                    if (enterRoom.getSpeaker() != null && enterRoom.getSpeaker().size() > 0) {
                        ArrayList<EnterRoom.Speaker> speakerList = enterRoom.getSpeaker();
                        EnterRoom.Speaker one = null;
                        EnterRoom.Speaker two = null;
                        // Only lists of exactly one or two speakers fill seats. Any other size
                        // leaves both guest seats untouched.
                        if (speakerList.size() == 2) {
                            one = speakerList.get(0);
                            two = speakerList.get(1);
                        } else if (speakerList.size() == 1) {
                            one = speakerList.get(0);
                        }

                        if (one != null) {
                            setImage(anchor_avatar_guest1, anchor_avatar_guest1_type, one.getAvatar(), one.getHeadType());
                            setContent(anchor_name_guest1, one.getNickName());
                            // Builds e.g. "175cm 28岁 " followed by the location; each part is
                            // skipped when empty, so the text can be blank.
                            StringBuilder detail = new StringBuilder();
                            if (FormatUtil.isNotEmpty(one.getHeight())) {
                                detail.append(one.getHeight());
                                detail.append("cm ");
                            }
                            if (FormatUtil.isNotEmpty(one.getAge())) {
                                detail.append(one.getAge());
                                detail.append("岁 ");
                            }
                            if (FormatUtil.isNotEmpty(one.getLocation())) {
                                detail.append(one.getLocation());
                            }
                            setContent(anchor_name_guest11, detail.toString());
                            initRankAvatar(1, one.getRankAvatars());

                            ChatSpeaker chatSpeaker1 = chatSpeakerList.get(1);
                            chatSpeaker1.setAge(one.getAge());
                            chatSpeaker1.setGender(one.getGender());
                            chatSpeaker1.setLocation(one.getLocation());
                            chatSpeaker1.setSpeakerMute(one.isMute());
                            chatSpeaker1.setStreamAvatar(one.getAvatar());
                            chatSpeaker1.setUid(one.getUid());
                            chatSpeaker1.setStreamId(String.format("%s%s", one.getUid(), "xq"));
                            chatSpeaker1.setStreamName(one.getNickName());
                            chatSpeakerList.set(1, chatSpeaker1);
                        }
                        if (two != null) {
                            setImage(anchor_avatar_guest2, anchor_avatar_guest2_type, two.getAvatar(), two.getHeadType());
                            setContent(anchor_name_guest2, two.getNickName());
                            StringBuilder detail = new StringBuilder();
                            if (FormatUtil.isNotEmpty(two.getHeight())) {
                                detail.append(two.getHeight());
                                detail.append("cm ");
                            }
                            if (FormatUtil.isNotEmpty(two.getAge())) {
                                detail.append(two.getAge());
                                detail.append("岁 ");
                            }
                            if (FormatUtil.isNotEmpty(two.getLocation())) {
                                detail.append(two.getLocation());
                            }
                            setContent(anchor_name_guest22, detail.toString());
                            initRankAvatar(2, two.getRankAvatars());

                            ChatSpeaker chatSpeaker2 = chatSpeakerList.get(2);
                            chatSpeaker2.setAge(two.getAge());
                            chatSpeaker2.setGender(two.getGender());
                            chatSpeaker2.setLocation(two.getLocation());
                            chatSpeaker2.setSpeakerMute(two.isMute());
                            chatSpeaker2.setStreamAvatar(two.getAvatar());
                            chatSpeaker2.setUid(two.getUid());
                            chatSpeaker2.setStreamId(String.format("%s%s", two.getUid(), "xq"));
                            chatSpeaker2.setStreamName(two.getNickName());
                            chatSpeakerList.set(2, chatSpeaker2);
                        }
                    }
                    // Only the owner gets the user list. Entries whose speakerHide is "2" are left
                    // out.
                    if (isOwner && enterRoom.getUsers() != null && enterRoom.getUsers().size() > 0) {
                        for (ChatMessage chatMessage : enterRoom.getUsers()) {
                            if (!FormatUtil.isEmpty(chatMessage.getSpeakerHide()) && "2".equals(chatMessage.getSpeakerHide())) {
                                continue;
                            }
                            addUser(chatMessage);
                        }
                    }
                }
                break;
            case 13002: {
                XQList xqList = new Gson().fromJson(customEvent.getMessage().getBodyJson().toString(), XQList.class);
                xqRoomList.clear();
                xqRoomListAdapter.notifyDataSetChanged();
                // The list is filled only when both code and error are 0. Otherwise it stays
                // empty, because it was already cleared above.
                if (xqList.getCode() == 0 && xqList.getError() == 0) {
                    Log.d("XQRoomActivity===", "onData: " + xqList.getRoomList());
                    xqRoomList.addAll(xqList.getRoomList());
                }
                xqRoomListAdapter.notifyDataSetChanged();
                break;
            }
            case 13004: {
                layout_finish.setVisibility(View.VISIBLE);
                // The event time is the end of the kick in ms. For example, 5,430 s remaining
                // gives hours 1 and minus (5430 - 3600) / 60 = 30; the spare 30 s are dropped by
                // integer division.
                long end = customEvent.getTime();
                long now = System.currentTimeMillis();
                long delta = (end - now) / 1000;
                long hours = (delta / 60 / 60);
                long minus = (delta - (hours * 60 * 60)) / 60;
                text_in_finish.setText(String.format("你被踢出房间，%s小时%s分后才可进入", hours, minus));
                layout_other_room_tip.setVisibility(View.VISIBLE);
                break;
            }
            case 14000: {
                // publish own stream on the guest seat for this user's gender
                if (Preference.getInt(this, "userGender") != 2) {
                    anchor_view_guest1_invite.setVisibility(View.GONE);
                    zegoLiveRoom.setPreviewView(anchor_view_guest1);
                    zegoLiveRoom.setPreviewViewMode(1);
                    zegoLiveRoom.startPreview();
                    ChatSpeaker chatSpeaker = chatSpeakerList.get(1);
                    chatSpeaker.setUid(Preference.getString(this, "userId"));
                    chatSpeaker.setStreamId(Preference.getString(this, "userId") + "xq");
                    chatSpeaker.setStreamName(Preference.getString(this, "userName"));
                    chatSpeaker.setStreamAvatar(Preference.getString(this, "avatar"));
                    chatSpeaker.setAge(Preference.getString(this, "age"));
                    chatSpeaker.setCdAge(Preference.getString(this, "cdAge"));
                    chatSpeaker.setLocation(Preference.getString(this, "userProvince"));
                    chatSpeakerList.set(1, chatSpeaker);
                    // The stream id follows the uid + "xq" rule that the other seats use, so every
                    // client finds this stream by the user's id.
                    zegoLiveRoom.startPublishing(chatSpeaker.getStreamId(), rid, 0);
                } else {
                    anchor_view_guest2_invite.setVisibility(View.GONE);
                    zegoLiveRoom.setPreviewView(anchor_view_guest2);
                    zegoLiveRoom.setPreviewViewMode(1);
                    zegoLiveRoom.startPreview();
                    ChatSpeaker chatSpeaker = chatSpeakerList.get(2);
                    chatSpeaker.setUid(Preference.getString(this, "userId"));
                    chatSpeaker.setStreamId(Preference.getString(this, "userId") + "xq");
                    chatSpeaker.setStreamName(Preference.getString(this, "userName"));
                    chatSpeaker.setStreamAvatar(Preference.getString(this, "avatar"));
                    chatSpeaker.setAge(Preference.getString(this, "age"));
                    chatSpeaker.setCdAge(Preference.getString(this, "cdAge"));
                    chatSpeaker.setLocation(Preference.getString(this, "userProvince"));
                    chatSpeakerList.set(2, chatSpeaker);
                    zegoLiveRoom.startPublishing(chatSpeaker.getStreamId(), rid, 0);
                }
                break;
            }
            case 15000:
                if (customEvent.getMessage() != null) {
                    Toast.makeText(this, ParseErrorUtil.parseError(customEvent.getMessage()), Toast.LENGTH_SHORT).show();
                }
                break;
            case 15002:
                // The toast appears only while visible, but the charge dialog below is prepared on
                // every matching message.
                if (visiableToUser) {
                    ToastUtil.show(this, customEvent.getContent());
                }
                // Matches the exact server text for too few hearts. Any other wording skips the
                // charge dialog.
                if ("爱心不足".equals(customEvent.getContent())) {
                    userPreferDialog.setDataAndEvent("charge", new UserPreferDialog.OnClickEvent() {
                        @Override
                        public void onConfirm(Object obj) {
                            if (obj instanceof Charge) {
                                Log.d("XQRoomActivity===", "onConfirm:Charge== " + obj.toString());
                                fromBD = false;
                                Charge charge = (Charge) obj;
                                // Kept on the activity so the pending purchase is still known once
                                // the order call returns.
                                goodsCount = charge.getDiamond();
                                goodsPrice = charge.getPrice();
                                Map<String, Object> map = new HashMap<>();
                                map.put("goodsId", charge.getId());
                                map.put("goodsType", "diamond");
                                // chargeType 0 creates an order through createOrder, 1 through
                                // createAliOrder; any other value creates no order but still sends
                                // the trace.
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
                                userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomActivity.this,
                                        "1015170000000", "直播间页面", "爱心充值", null, null));
                            }
                        }
                    });
                }
                break;
            case 15005:
                ToastUtil.show(this, customEvent.getContent());
                // Cleared here and after the egg draw in 40003.
                isActive = false;
                break;
            case 15006:
                try {
                    leaveRoom();
                } catch (Exception e) {

                }
                // falls through to show the finished state
            case 15003:
                layout_finish.setVisibility(View.VISIBLE);
                text_in_finish.setText("相亲结束");
                isInRoom = false;
                getRoomList();
                layout_other_room.setVisibility(View.VISIBLE);
                break;
            case 16000:
                backView.setVisibility(View.GONE);
                layout_online.setVisibility(View.GONE);
                Toast.makeText(this, "邀请已发送成功", Toast.LENGTH_SHORT).show();
                break;
            case 16001:
                applyed = true;
                btn_apply_tag.setVisibility(View.INVISIBLE);
                Toast.makeText(this, "相亲申请已发送", Toast.LENGTH_SHORT).show();
                break;
            case 16002:
                input_message.setText("");
                break;
            case 16003:
                backView.setVisibility(View.GONE);
                layout_online.setVisibility(View.GONE);
                break;
            case 16004:
                updateDiamond();
                backView.setVisibility(View.GONE);
                layout_gift.setVisibility(View.GONE);
                break;
            case 16007:
            case 16008:
            case 16009:
            case 16010:
            case 16011:
            case 16012:
                parseSpeakerRank(customEvent.getType(), customEvent.getMessage());
                break;
            case 16013:
                parseOnlineRewardCheck(new Gson().fromJson(customEvent.getMessage().getBodyJson().toString(), OnlineInfoResponse.class));
                break;
            case 16014:
                ToastUtil.show(this, "时长奖励已被领取，请到限时领取钱包中查看");
                checkOnlineReward();
                break;
            case 16022:
                backView.setVisibility(View.GONE);
                layout_gift.setVisibility(View.GONE);
            case 16023:
                // Both events rebuild the package list. 16022 also hides the gift panel first.
                try {
                    giftPackageList.clear();
                    YDYGiftPackageAdapter.notifyDataSetChanged();
                    // key_bags holds a JSON object that maps a gift id (as a string) to an owned
                    // count. Without it, or without the full gift list, the package list stays
                    // empty after the clear above.
                    if (FormatUtil.isNotEmpty(Preference.getString(XQRoomActivity.this, "key_bags")) && allGiftList != null && allGiftList.size() > 0) {
                        JSONObject jsonObject = new JSONObject(Preference.getString(XQRoomActivity.this, "key_bags"));
                        for (int i = 0; i < allGiftList.size(); i++) {
                            // optInt yields 0 for a missing id, so gifts the user doesn't own are
                            // skipped. The count is stored in the Gift's diamond field for
                            // display.
                            int count = jsonObject.optInt(String.format("%s", allGiftList.get(i).getId()));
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

                }
                break;
            case 16030:
                ToastUtil.show(this, "冻结奖励领取成功");
                checkOnlineReward();
                break;
            case 20000:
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
                ToastUtil.show(XQRoomActivity.this, "您的爱心不足，已被移出房间");
                finish();
                break;
            case 20014:
                ToastUtil.show(XQRoomActivity.this, "该用户已被禁言");
                break;
            case 20015:
                ToastUtil.show(XQRoomActivity.this, "该用户已被踢出");
                // The event content carries the uid. Only the first matching online entry is
                // marked.
                for (int j = 0; j < onlineList.size(); j++) {
                    if (customEvent.getContent().equals(onlineList.get(j).getUid())) {
                        onlineList.get(j).setSpeakerForbidden(true);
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
                    // speakerFree 0 gives level 3 and speakerFree 1 gives level 2. A request is
                    // made only while level is above 0 and the user is not already seated.
                    int level = 3 - Preference.getInt(this, "speakerFree");
                    boolean inMq = false;
                    // Starts at 1 so the owner's seat is never counted as our own seat.
                    for (int i = 1; i < chatSpeakerList.size(); i++) {
                        ChatSpeaker chatSpeaker = chatSpeakerList.get(i);
                        if (FormatUtil.isNotEmpty(chatSpeaker.getUid()) && chatSpeaker.getUid().equals(Preference.getString(this, "userId"))) {
                            inMq = true;
                            break;
                        }
                    }
                    if (level > 0 && !inMq) {
                        request3(false);
                    }
                }
                break;
            case 20054:
                if (Preference.getInt(this, "userGender") == 1) {
                    // Joining costs 10 hearts for gender 1. Only the local copy is reduced here,
                    // then the case runs into 20041 to show the joined state.
                    Preference.saveInt(this, "diamond", Preference.getInt(this, "diamond") - 10);
                }
                updateJoin(true);
                ToastUtil.show(XQRoomActivity.this, "成功加入单身团");
            case 20041:
                btn_group_join.setEnabled(false);
                btn_group_join.setText("已入团");
                btn_group_join.setVisibility(View.GONE);
                groupType = 2;
                break;
            case 20043:
                btn_group_join.setEnabled(true);
                btn_group_join.setText("加团");
                groupType = 3;
                btn_group_join.setVisibility(View.VISIBLE);
                break;
            case 31006:
                // Created once and reused for later reward events.
                if (rewardDialog == null) {
                    rewardDialog = new RewardDialog(XQRoomActivity.this, R.style.UserPreferDialogStyle);
                }
                rewardDialog.setDataAndEvent(customEvent.getRewardTime(), customEvent.getRewardMoney(), new RewardDialog.OnClickEvent() {
                    @Override
                    public void onConfirm(Object obj) {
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
                // The draw cost is taken off the local balance before the response is read. Reward
                // type 1 adds its amount back afterwards. If parsing fails, the deduction stays
                // and no result dialog is shown.
                Preference.saveInt(this, "diamond", Preference.getInt(this, "diamond") - EggAmount);
                dialog_heart.setText(String.format("%s", Preference.getInt(this, "diamond")));
                isActive = false;
                jdDialog.dismiss();
                PomeloMessage.Message message = customEvent.getMessage();
                Log.d("XQRoomActivity===", "onEvent: Egg==" + message.getBodyJson());
                try {
                    // Both are hidden first, so each reward branch shows only the views it needs.
                    dialog_gift_title_sub.setVisibility(View.GONE);
                    dialog_gift_iv.setVisibility(View.GONE);
                    JdGiftResponse jdGiftResponse = new Gson().fromJson(message.getBodyJson().toString(), JdGiftResponse.class);
                    // rewardId 0 means nothing was won and shows the "no prize" look. Any non-zero
                    // id uses the prize background.
                    if (jdGiftResponse.getRewardId() != 0) {
                        dialog_gift_back.setBackgroundResource(R.drawable.bg_jd_gift);
                        ImageUtil.showImg(this, R.drawable.bg_jd_gift_top, dialog_gift_state, false);
                        switch (jdGiftResponse.getRewardId()) {
                            case 1:
                                dialog_gift_title.setText(String.format("您获得%s爱心", jdGiftResponse.getRewardAmount()));
                                Preference.saveInt(this, "diamond", Preference.getInt(this, "diamond") + jdGiftResponse.getRewardAmount());
                                dialog_heart.setText(String.format("%s", Preference.getInt(this, "diamond")));
                                dialog_gift_title_sub.setText("");
                                break;
                            case 2:
                                dialog_gift_title.setText(String.format("您获得%s元现金", jdGiftResponse.getRewardAmount()));
                                dialog_gift_title_sub.setText("");
                                break;
                            case 3:
                                dialog_gift_title.setText(String.format("您获得礼物%sx%s", jdGiftResponse.getDesc(), jdGiftResponse.getRewardAmount()));
                                dialog_gift_title_sub.setText("");
                                break;
                            // Types 4 to 14 share one text built from desc, plus a follow-up note
                            // in the subtitle.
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
                                dialog_gift_title.setText(String.format("您获得%s", jdGiftResponse.getDesc()));
                                dialog_gift_title_sub.setText("活动结束后7个工作日内客服联系您领取");
                                dialog_gift_title_sub.setVisibility(View.VISIBLE);
                                break;
                            case 20:
                                dialog_gift_title.setText("您获得财神卡碎片");
                                dialog_gift_title_sub.setText("");
                                dialog_gift_iv.setVisibility(View.VISIBLE);
                                // giftId 1 to 6 each pick one fragment image. Other ids keep the
                                // view visible without setting an image here.
                                switch (jdGiftResponse.getGiftId()) {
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
                        jdGiftDialog.show();
                    } else {
                        dialog_gift_back.setBackgroundResource(R.drawable.bg_jd_gift_no);
                        ImageUtil.showImg(this, R.drawable.bg_jd_gift_top_no, dialog_gift_state, false);
                        dialog_gift_title.setText("幸运值增加，离中大奖又近一步");
                        dialog_gift_title_sub.setText("");
                        jdGiftDialog.show();
                    }
                } catch (Exception e) {

                }
                break;
            }
            case 50003:
                ToastUtil.show(this, "绑定消息发送成功");
                break;
            case 50004:
                ToastUtil.show(this, "情侣关系绑定成功");
                break;
            case 50007:
                redPacketView.showReward(customEvent.getMessage());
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
     * Reply handler for requests whose answer is not needed. The reply is ignored.
     */
    private static class EmptyDataHandler implements OnDataHandler {

        private WeakReference<XQRoomActivity> activityRef;

        private EmptyDataHandler(XQRoomActivity mActivity) {
            activityRef = new WeakReference<>(mActivity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
        }
    }

    /**
     * Only the local user's own slot change comes here. It is applied at once if both camera and
     * microphone are granted. Otherwise the action is kept in mActionSpeakerOn, and permission is
     * requested under code 312.
     */
    private void request2(ActionSpeakerOn mActionSpeakerOn) {
        if (OSUtils.hasPermission(this, Manifest.permission.CAMERA) && OSUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
            setSpeakerOn(mActionSpeakerOn, true);
        } else {
            this.mActionSpeakerOn = mActionSpeakerOn;
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
            }, 312);
        }
    }

    private void hideInterestDialog() {
        if (interestingDialog != null && interestingDialog.isShowing()) {
            interestingDialog.dismiss();
        }
    }

    /**
     * Runs only when both slots have a stream and the local user sits in list position 1. The user
     * in position 2 then has their main page fetched under tag 10013. The dialog itself opens from
     * that reply, in showInterestDialog(Object).
     */
    private void showInterestDialog() {
        ChatSpeaker guest = chatSpeakerList.get(1);
        ChatSpeaker host = chatSpeakerList.get(2);
        if (FormatUtil.isNotEmpty(guest.getStreamId()) && FormatUtil.isNotEmpty(host.getStreamId())) {
            if (FormatUtil.isNotEmpty(guest.getUid()) && guest.getUid().equals(Preference.getString(XQRoomActivity.this, "userId"))) {
                String hostUserId = host.getUid();
                if (FormatUtil.isNotEmpty(hostUserId)) {
                    userPresenter.getMainPage(hostUserId, 10013);
                }
            }
        }
    }


    /**
     * Builds the dialog and handler lazily, so repeated replies reuse the same instances. Replies
     * that are not MainPageResponse are ignored.
     */
    private void showInterestDialog(Object object) {
        if (object instanceof MainPageResponse) {
            MainPageResponse response = (MainPageResponse) object;
            if (interestingDialog == null) {
                interestingDialog = new UserInterestingDialog(this, R.style.UserPreferDialogStyle);
            }
            if (interestHandler == null) {
                interestHandler = new XQRoomActivity.InterestHandler(this);
            }
            // Clearing first drops any pending show or hide. Then the hide at 1 * 60 * 1000 =
            // 60,000 ms is the only timer left.
            interestHandler.removeCallbacksAndMessages(null);
            interestHandler.sendEmptyMessageDelayed(1, 1L * 60 * 1000);
            interestingDialog.setDataAndEvent(response, new UserInterestingDialog.OnClickEvent() {

                @Override
                public void onConfirm(Object object) {
                    if (object instanceof CustomEvent) {
                        CustomEvent event = (CustomEvent) object;
                        switch (event.getType()) {
                            case 17002:
                                UserDetailPageActivity.startActivity(XQRoomActivity.this, event.getContent());
                                break;
                            case 17007:
                                postNotInterest();
                                break;
                            case 17008:
                                sendPreferGift(26, event.getContent(), 2);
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
     * Sends an empty JSON object, so the body is "{}". The reply is discarded.
     */
    private void postNotInterest() {
        try {
            JSONObject jsonObject = new JSONObject();
            XQApplication.getClient(XQRoomActivity.this).request("chat.chatHandler.nofeeling", jsonObject.toString(), new EmptyDataHandler(XQRoomActivity.this));
        } catch (Exception e) {
        }
    }


    /**
     * Uses the same conditions as showInterestDialog(). It does not show anything now; it arms a
     * show 3 * 60 * 1000 = 180,000 ms later.
     */
    private void checkInterestingDialog() {
        ChatSpeaker guest = chatSpeakerList.get(1);
        ChatSpeaker host = chatSpeakerList.get(2);
        if (FormatUtil.isNotEmpty(guest.getStreamId()) && FormatUtil.isNotEmpty(host.getStreamId())) {
            if (FormatUtil.isNotEmpty(guest.getUid()) && guest.getUid().equals(Preference.getString(this, "userId"))) {
                if (interestHandler == null) {
                    interestHandler = new InterestHandler(this);
                }
                // Each call restarts the 3-minute countdown instead of stacking a second show.
                interestHandler.removeCallbacksAndMessages(null);
                interestHandler.sendEmptyMessageDelayed(0, 3L * 60 * 1000);
            }
        }
    }


    /**
     * Server slot indexes are 0-based and chatSpeakerList is offset by one. Slot 0 maps to
     * position 1 and slot 1 maps to position 2.
     */
    private void speakerOff(ActionSpeakerOff actionSpeakerOff) {
        Log.d("XQRoomActivity===", "speakerOff: " + actionSpeakerOff.toString());
        ChatSpeaker chatSpeaker = chatSpeakerList.get(actionSpeakerOff.getIndex() + 1);
        checkHostComment2();
        zegoLiveRoom.stopPlayingStream(chatSpeaker.getStreamId());
        // If the slot being cleared is the local user's, their own publish and preview are stopped
        // as well. In room type "2" the activity also closes.
        if (FormatUtil.isNotEmpty(chatSpeaker.getUid()) && chatSpeaker.getUid().equals(Preference.getString(this, "userId"))) {
            zegoLiveRoom.stopPublishing();
            zegoLiveRoom.stopPreview();
            zegoLiveRoom.setPreviewView(null);
            if ("2".equals(roomType)) {
                ToastUtil.show(this, "您已经被移出专属房间");
                finish();
            }
        }
        switch (actionSpeakerOff.getIndex()) {
            case 0:
                // Only the owner sees the guest info panels. The outer guest layout collapses only
                // once both panels are invisible.
                if (isOwner) {
                    guest_info1.setVisibility(View.INVISIBLE);
                    if (guest_info2.getVisibility() == View.INVISIBLE) {
                        layout_guest.setVisibility(View.GONE);
                    }
                }
                anchor_view_guest1_invite.setVisibility(View.VISIBLE);
                anchor_mic_guest1.setVisibility(View.GONE);
                // The speaker object is reset in place and stored back at the same position, so
                // the slot stays in the list but is empty.
                chatSpeaker.resetSpeaker();
                chatSpeakerList.set(actionSpeakerOff.getIndex() + 1, chatSpeaker);
                resetSpeakerRank1();
                break;
            case 1:
                if (isOwner) {
                    guest_info2.setVisibility(View.INVISIBLE);
                    if (guest_info1.getVisibility() == View.INVISIBLE) {
                        layout_guest.setVisibility(View.GONE);
                    }
                }
                // Leaving slot 1 cancels anything queued on recommendHandler. Slot 1 is the only
                // one that arms it, via startHandler() in setSpeakerOn.
                if (recommendHandler != null) {
                    recommendHandler.removeCallbacksAndMessages(null);
                }
                anchor_view_guest2_invite.setVisibility(View.VISIBLE);
                anchor_mic_guest2.setVisibility(View.GONE);
                chatSpeaker.resetSpeaker();
                chatSpeakerList.set(actionSpeakerOff.getIndex() + 1, chatSpeaker);
                resetSpeakerRank2();
                break;
            default:
                break;
        }
        // A slot change invalidates the interest dialog countdown. Any pending show or hide is
        // cancelled.
        if (interestHandler != null) {
            interestHandler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * Fills a slot with a user. isSelf means the local user is taking the slot: tracking is sent,
     * the mic is enabled, and preview and publishing start.
     */
    private void setSpeakerOn(ActionSpeakerOn actionSpeakerOn, boolean isSelf) {
        if (isSelf) {
            applyed = false;
            // pointTag records which entry path led here. It is reset to 0 afterwards, so each
            // successful join is tracked once.
            switch (pointTag) {
                case 1:
                    userPresenter.traceAll(DeviceUtil.getTrackMap(this, "1015161000000", "直播间页面", "申请相亲-成功上麦", String.format("%s", Preference.getInt(this, "userGender")), getDiamondTag()));
                    break;
                case 2:
                    userPresenter.traceAll(DeviceUtil.getTrackMap(this, "1015211200000", "直播间页面", "邀请上麦弹框-成功上麦", String.format("%s", Preference.getInt(this, "userGender")), getDiamondTag()));
                    break;
                case 3:
                    userPresenter.traceAll(DeviceUtil.getTrackMap(this, "1015220000000", "直播间页面", "成功上麦", String.format("%s", Preference.getInt(this, "userGender")), null));
                    break;
                default:
                    break;
            }
            pointTag = 0;
        }

        switch (actionSpeakerOn.getIndex()) {
            case 0:
                if (isOwner) {
                    layout_guest.setVisibility(View.VISIBLE);
                    guest_info1.setVisibility(View.VISIBLE);
                }
                anchor_view_guest1_invite.setVisibility(View.GONE);
                // The order matters: the preview view is set before startPreview, and the speaker
                // fields are filled before startPublishing uses the stream id.
                if (isSelf) {
                    anchor_mic_guest1.setVisibility(View.VISIBLE);
                    anchor_mic_guest1.setImageResource(R.drawable.mic_new);
                    // Slot 0 picks its apply-tag check by formNewDialog. Slot 1 always calls
                    // checkApplyTag(false).
                    if (formNewDialog != 0) {
                        checkApplyTag2();
                    } else {
                        checkApplyTag(true);
                    }
                    zegoLiveRoom.enableMic(true);
                    zegoLiveRoom.setPreviewView(anchor_view_guest1);
                    zegoLiveRoom.setPreviewViewMode(1);
                    zegoLiveRoom.startPreview();
                    ChatSpeaker chatSpeaker = chatSpeakerList.get(1);
                    chatSpeaker.setUid(Preference.getString(this, "userId"));
                    // Stream ids are the user id followed by "xq", for both the local user and
                    // remote users. speakerOff stops playback by this same id.
                    chatSpeaker.setStreamId(Preference.getString(this, "userId") + "xq");
                    chatSpeaker.setStreamName(Preference.getString(this, "userId"));
                    chatSpeaker.setStreamAvatar(Preference.getString(this, "avatar"));
                    chatSpeaker.setSpeakerMute(false);
                    chatSpeaker.setAge(Preference.getString(this, "age"));
                    chatSpeaker.setCdAge(Preference.getString(this, "cdAge"));
                    chatSpeaker.setLocation(Preference.getString(this, "userProvince"));
                    zegoLiveRoom.startPublishing(chatSpeaker.getStreamId(), rid, 0);
                    chatSpeakerList.set(1, chatSpeaker);
                    // In room type "2" the time handler starts 1000 ms later. Only slot 0 also
                    // triggers speakerExclusiveHandler.
                    if ("2".equals(roomType)) {
                        if (timeHandler != null) {
                            timeHandler.sendEmptyMessageDelayed(0, 1000);
                        }
                        if (speakerExclusiveHandler != null) {
                            speakerExclusiveHandler.sendEmptyMessage(0);
                        }
                    }
                } else {
                    // A remote user's stream is not played here. Only the slot data is recorded.
                    if (isOwner) {
                        anchor_mic_guest1.setVisibility(View.VISIBLE);
                        anchor_mic_guest1.setImageResource(R.drawable.mic_new);
                    }
                    ChatSpeaker chatSpeaker = chatSpeakerList.get(1);
                    chatSpeaker.setUid(actionSpeakerOn.getUser().getUid());
                    chatSpeaker.setStreamId(actionSpeakerOn.getUser().getUid() + "xq");
                    chatSpeaker.setStreamName(actionSpeakerOn.getUser().getNickName());
                    chatSpeaker.setStreamAvatar(actionSpeakerOn.getUser().getAvatar());
                    chatSpeaker.setAge(actionSpeakerOn.getUser().getAge());
                    chatSpeaker.setCdAge(actionSpeakerOn.getUser().getCdAge());
                    chatSpeaker.setLocation(actionSpeakerOn.getUser().getLocation());
                    chatSpeakerList.set(1, chatSpeaker);
                }

                if (actionSpeakerOn.getUser() != null) {
                    anchor_name_guest1.setText(actionSpeakerOn.getUser().getNickName());
                    // Builds the subtitle from whichever parts are present. For example, height
                    // "170", age "25" and location "Hubei" give "170cm 25岁 Hubei". With no
                    // location, it ends in a trailing space.
                    StringBuilder sexChar = new StringBuilder();
                    if (FormatUtil.isNotEmpty(actionSpeakerOn.getUser().getHeight())) {
                        sexChar.append(actionSpeakerOn.getUser().getHeight());
                        sexChar.append("cm ");
                    }
                    if (FormatUtil.isNotEmpty(actionSpeakerOn.getUser().getAge())) {
                        sexChar.append(actionSpeakerOn.getUser().getAge());
                        sexChar.append("岁 ");
                    }
                    if (FormatUtil.isNotEmpty(actionSpeakerOn.getUser().getLocation())) {
                        sexChar.append(actionSpeakerOn.getUser().getLocation());
                    }

                    setContent(anchor_name_guest11, sexChar.toString());
                    // avatarObject maps a uid to an array of avatar strings. A missing or empty
                    // array still calls initRankAvatar, with an empty list, so the slot's rank
                    // avatars are reset rather than left from the previous user.
                    if (avatarObject != null) {
                        try {
                            ArrayList<String> avatars = new ArrayList<>();
                            JSONArray array = avatarObject.optJSONArray(actionSpeakerOn.getUser().getUid());

                            if (array != null && array.length() > 0) {
                                for (int index = 0; index < array.length(); index++) {
                                    avatars.add(array.getString(index));
                                }
                                initRankAvatar(actionSpeakerOn.getIndex() + 1, avatars);
                            } else {
                                initRankAvatar(actionSpeakerOn.getIndex() + 1, avatars);
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                setImage(anchor_avatar_guest1, anchor_avatar_guest1_type, actionSpeakerOn.getUser().getAvatar(), actionSpeakerOn.getUser().getHeadType());

                // The owner drops the user from the male apply list once they take slot 0. The
                // loop breaks right after remove, because continuing a for-each after removing
                // would throw ConcurrentModificationException. Only the first matching entry is
                // removed.
                if (isOwner) {
                    for (ActionApply actionApply : applyMaleList) {
                        if (actionApply.getUid().equals(actionSpeakerOn.getUser().getUid())) {
                            applyMaleList.remove(actionApply);
                            updateOnlineCount();
                            break;
                        }
                    }
                }
                break;
            case 1:
                if (isOwner) {
                    layout_guest.setVisibility(View.VISIBLE);
                    guest_info2.setVisibility(View.VISIBLE);
                }
                anchor_view_guest2_invite.setVisibility(View.GONE);
                if (isSelf) {
                    anchor_mic_guest2.setVisibility(View.VISIBLE);
                    anchor_mic_guest2.setImageResource(R.drawable.mic_new);
                    zegoLiveRoom.enableMic(true);
                    checkApplyTag(false);
                    zegoLiveRoom.setPreviewView(anchor_view_guest2);
                    zegoLiveRoom.setPreviewViewMode(1);
                    zegoLiveRoom.startPreview();
                    ChatSpeaker chatSpeaker = chatSpeakerList.get(2);
                    chatSpeaker.setUid(Preference.getString(this, "userId"));
                    chatSpeaker.setStreamId(Preference.getString(this, "userId") + "xq");
                    chatSpeaker.setStreamName(Preference.getString(this, "userId"));
                    chatSpeaker.setStreamAvatar(Preference.getString(this, "avatar"));
                    chatSpeaker.setSpeakerMute(false);
                    chatSpeaker.setAge(Preference.getString(this, "age"));
                    chatSpeaker.setCdAge(Preference.getString(this, "cdAge"));
                    chatSpeaker.setLocation(Preference.getString(this, "userProvince"));
                    zegoLiveRoom.startPublishing(chatSpeaker.getStreamId(), rid, 0);
                    chatSpeakerList.set(2, chatSpeaker);
                    if ("2".equals(roomType)) {
                        if (timeHandler != null) {
                            timeHandler.sendEmptyMessageDelayed(0, 1000);
                        }
                    }
                } else {
                    if (isOwner) {
                        anchor_mic_guest2.setVisibility(View.VISIBLE);
                        anchor_mic_guest2.setImageResource(R.drawable.mic_new);
                    }
                    ChatSpeaker chatSpeaker = chatSpeakerList.get(2);
                    chatSpeaker.setUid(actionSpeakerOn.getUser().getUid());
                    chatSpeaker.setStreamId(actionSpeakerOn.getUser().getUid() + "xq");
                    chatSpeaker.setStreamName(actionSpeakerOn.getUser().getNickName());
                    chatSpeaker.setStreamAvatar(actionSpeakerOn.getUser().getAvatar());
                    chatSpeaker.setAge(actionSpeakerOn.getUser().getAge());
                    chatSpeaker.setCdAge(actionSpeakerOn.getUser().getCdAge());
                    chatSpeaker.setLocation(actionSpeakerOn.getUser().getLocation());
                    chatSpeakerList.set(2, chatSpeaker);
                }

                if (actionSpeakerOn.getUser() != null) {
                    anchor_name_guest2.setText(actionSpeakerOn.getUser().getNickName());
                    StringBuilder sexChar = new StringBuilder();
                    if (FormatUtil.isNotEmpty(actionSpeakerOn.getUser().getHeight())) {
                        sexChar.append(actionSpeakerOn.getUser().getHeight());
                        sexChar.append("cm ");
                    }
                    if (FormatUtil.isNotEmpty(actionSpeakerOn.getUser().getAge())) {
                        sexChar.append(actionSpeakerOn.getUser().getAge());
                        sexChar.append("岁 ");
                    }
                    if (FormatUtil.isNotEmpty(actionSpeakerOn.getUser().getLocation())) {
                        sexChar.append(actionSpeakerOn.getUser().getLocation());
                    }
                    setContent(anchor_name_guest22, sexChar.toString());

                    if (avatarObject != null) {
                        try {
                            ArrayList<String> avatars = new ArrayList<>();
                            JSONArray array = avatarObject.optJSONArray(actionSpeakerOn.getUser().getUid());

                            if (array != null && array.length() > 0) {
                                for (int index = 0; index < array.length(); index++) {
                                    avatars.add(array.getString(index));
                                }
                                initRankAvatar(actionSpeakerOn.getIndex() + 1, avatars);
                            } else {
                                initRankAvatar(actionSpeakerOn.getIndex() + 1, avatars);
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                setImage(anchor_avatar_guest2, anchor_avatar_guest2_type, actionSpeakerOn.getUser().getAvatar(), actionSpeakerOn.getUser().getHeadType());
                // Same as slot 0, but against the female apply list.
                if (isOwner) {
                    for (ActionApply actionApply : applyFemaleList) {
                        if (actionApply.getUid().equals(actionSpeakerOn.getUser().getUid())) {
                            applyFemaleList.remove(actionApply);
                            updateOnlineCount();
                            break;
                        }
                    }
                }

                // Runs for every user taking slot 1, not only the local one.
                startHandler();
                break;
            default:
                break;
        }
        // Re-evaluated after every join. The 3-minute countdown starts only once both slots are
        // filled and the local user is in position 1.
        checkInterestingDialog();
    }


    /**
     * Self joins go through the permission check first. Other users' joins are applied directly.
     */
    private void speakerOn(ActionSpeakerOn actionSpeakerOn) {
        if (actionSpeakerOn.getUser().getUid().equals(Preference.getString(this, "userId"))) {
            request2(actionSpeakerOn);
        } else {
            setSpeakerOn(actionSpeakerOn, false);
        }
    }


    /**
     * The parser is created once and reused. Without a pending onBind, the animation view is
     * hidden and nothing is decoded.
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
                Log.d("XQRoomActivity===", "onComplete: Anim======");
                SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
                String senderAvatar = onBind.getSendAvatar();
                String receiverAvatar = onBind.getReceiveAvatar();

                // Avatar values that do not start with "http" are treated as relative names and
                // get the avatar base URL prefix. Empty values are passed through unchanged.
                if (FormatUtil.isNotEmpty(senderAvatar) && !senderAvatar.startsWith("http")) {
                    senderAvatar = "https://avatar-cdn.example/user/avatar/v1/" + senderAvatar;
                }

                if (FormatUtil.isNotEmpty(receiverAvatar) && !receiverAvatar.startsWith("http")) {
                    receiverAvatar = "https://avatar-cdn.example/user/avatar/v1/" + receiverAvatar;
                }
                replaceAvatar(videoItem, dynamicEntity, senderAvatar, receiverAvatar);
            }

            @Override
            public void onError() {
                Log.d("XQRoomActivity===", "onError: Anim======");
                imageView_svga_special.setVisibility(View.GONE);
                onBind = null;
            }
        });
    }

    /**
     * Plays the special SVGA once every requested avatar is set as the dynamic image "man" or
     * "woman". With neither URL it plays at once. With one URL it plays when that image loads.
     * With both, whichever load finishes second starts it.
     */
    private void replaceAvatar(SVGAVideoEntity videoItem, SVGADynamicEntity dynamicItem, String man,String woman) {
        Log.d(XQRoomActivity.class.getSimpleName()+"===","onSuccessAnim:man= "+man+" woman="+woman);
        // Cleared so the null checks in the callbacks refer to this call's loads, not to bitmaps
        // left from an earlier call.
        manBmp = null;
        womanBmp = null;

        if (FormatUtil.isEmpty(man) && FormatUtil.isEmpty(woman)){
            SVGADrawable drawable = new SVGADrawable(videoItem, dynamicItem);
            imageView_svga_special.setImageDrawable(drawable);
            imageView_svga_special.startAnimation();
            imageView_svga_special.setVisibility(View.VISIBLE);
            return;
        }
        if (FormatUtil.isNotEmpty(man)) {
            RequestOptions requestOptions = RequestOptions.circleCropTransform();
            Glide.with(this).load(man).apply(requestOptions).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    // Assumes Glide delivers a BitmapDrawable; any other Drawable type throws
                    // ClassCastException here.
                    BitmapDrawable drawable = (BitmapDrawable) resource;
                    manBmp = drawable.getBitmap();
                    dynamicItem.setDynamicImage(manBmp,"man");
                    // The woman avatar was requested but has not loaded yet, so its callback
                    // starts the animation instead.
                    if (womanBmp == null && FormatUtil.isNotEmpty(woman)){

                    }else {
                        SVGADrawable svgaDrawable = new SVGADrawable(videoItem,dynamicItem);
                        imageView_svga_special.setImageDrawable(svgaDrawable);
                        imageView_svga_special.startAnimation();
                        imageView_svga_special.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        if (FormatUtil.isNotEmpty(woman)) {
            RequestOptions requestOptions = RequestOptions.circleCropTransform();
            Glide.with(this).load(woman).apply(requestOptions).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    BitmapDrawable drawable = (BitmapDrawable) resource;
                    womanBmp = drawable.getBitmap();
                    dynamicItem.setDynamicImage(womanBmp,"woman");
                    // The man avatar was requested but has not loaded yet, so its callback starts
                    // the animation instead.
                    if (manBmp == null && FormatUtil.isNotEmpty(man)){

                    }else {
                        SVGADrawable svgaDrawable = new SVGADrawable(videoItem,dynamicItem);
                        imageView_svga_special.setImageDrawable(svgaDrawable);
                        imageView_svga_special.startAnimation();
                        imageView_svga_special.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
    /**
     * Only an add onto an empty queue sends a message, and only when nothing is showing. Otherwise
     * the running chain picks the entry up when the current delay expires.
     */
    private void addAngelToList(ChatMessage msg) {

        if (angelList == null) {
            angelList = new ArrayList<>();
        }
        if (angelList.size() > 0) {
            angelList.add(msg);
        } else {
            angelList.add(msg);
            if (!angelShowed && angelHandler != null) {
                angelHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Hides every entrance view first, so at most one is visible. Then it shows the head of the
     * queue and removes it. An empty queue sets angelShowed to false, which ends the chain until
     * addAngelToList restarts it.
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
            ChatMessage message = angelList.get(0);
            showAngel(message);
            angelList.remove(0);
        } else {
            angelShowed = false;
        }
    }


    /**
     * Each updateView returns the delay in ms before the next queue check. An empty enterId moves
     * straight to the next entry, and unmatched ids fall to the shop view.
     */
    private void showAngel(ChatMessage message) {
        Log.d(XQRoomActivity.class.getSimpleName()+"===","showAngel: "+message.getNickName()+" and "+message.getAngelLevel());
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
                        // Music plays only while ACTIVE_COUNT is above zero and the shop bean has
                        // a non-empty "music" name.
                        if (XQApplication.ACTIVE_COUNT > 0){
                            JSONObject shopBean = DataUtil.getShopBean(this,message.getEnterId());
                            if (shopBean != null && FormatUtil.isNotEmpty(shopBean.optString("music"))){
                                playSound2(shopBean.optString("music"));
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
    //播放进场音乐
    private void playSound2(String music){
        try {
            if (mediaPlayer2 != null) {
                mediaPlayer2.stop();
                mediaPlayer2.release();
                mediaPlayer2 = null;
            }
            if (FormatUtil.isEmpty(music)) {
                return;
            }
            mediaPlayer2 = new MediaPlayer();
            mediaPlayer2.setDataSource(String.format("%s%s", "https://a-cdn.example/music/gift/", music));
            // Preparation is asynchronous, and playback starts in onPrepared.
            mediaPlayer2.prepareAsync();
            //准备完成后开始播放
            mediaPlayer2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer2.start();
                }
            });
            //音乐播放完毕后处理回调
            mediaPlayer2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Releasing the player and clearing the field means the next playSound2 call
                    // finds null and does not touch a released player.
                    mediaPlayer2.stop();
                    mediaPlayer2.release();
                    mediaPlayer2 = null;
                }
            });
        }catch (Exception e){}
    }

    private void dismissCard(){
        if (layout_sp != null){
           layout_sp.setVisibility(View.GONE);
        }
    }
    /**
     * A value of 1 to 6 picks the year image; any other value hides the card. Each call restarts
     * the 3000 ms timer, so the card stays up 3 s after the latest call.
     */
    private void showCardCollect(int lLove){
        if (cardDismissHandler == null){
            cardDismissHandler = new CardDismissHandler(this);
        }
        // Drops an earlier pending dismiss, so it cannot hide a newer card early.
        cardDismissHandler.removeCallbacksAndMessages(null);
        cardDismissHandler.sendEmptyMessageDelayed(0,3000);
        layout_sp.setVisibility(View.VISIBLE);
        switch (lLove){
            case 1:
                ImageUtil.showImg(this, R.drawable.ic_year_h,iv_sp,false);
                break;
            case 2:
                ImageUtil.showImg(this, R.drawable.ic_year_n,iv_sp,false);
                break;
            case 3:
                ImageUtil.showImg(this, R.drawable.ic_year_s,iv_sp,false);
                break;
            case 4:
                ImageUtil.showImg(this, R.drawable.ic_year_p,iv_sp,false);
                break;
            case 5:
                ImageUtil.showImg(this, R.drawable.ic_year_x,iv_sp,false);
                break;
            case 6:
                ImageUtil.showImg(this, R.drawable.ic_year_q,iv_sp,false);
                break;
            default:
                layout_sp.setVisibility(View.GONE);
                break;
        }
    }

    //恋爱日推送加入队列
    private void addQrList(LoveDayResponse response) {
        if (qrList == null) {
            qrList = new ArrayList<>();
        }
        if (qrHandler == null){
            qrHandler = new QrHandler(this);
        }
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
     * 检查恋爱日列表
     */
    private void checkQRList(){
        if (qr1View != null){
            qr1View.setVisibility(View.INVISIBLE);
        }
        if (qr2View != null){
            qr2View.setVisibility(View.INVISIBLE);
        }
        if (qr3View != null){
            qr3View.setVisibility(View.INVISIBLE);
        }
        if (qrList != null && qrList.size() > 0) {
            qrShowed = true;
            LoveDayResponse msg = qrList.get(0);
            showQR(msg);
            qrList.remove(0);
        } else {
            qrShowed = false;
        }
    }

    /**
     * 恋爱日场景展示
     * @param loveDayResponse
     */
    private void showQR(LoveDayResponse loveDayResponse){
        // A type outside 1 to 3 leaves i at 0, so the next check comes after 200 ms.
        int i =0;
        switch (loveDayResponse.getType()){
            case 1:
                if (qr1View == null){
                    qr1View = (QR1View) findViewById(R.id.qr1View);
                }
                i = qr1View.updateView(loveDayResponse);
                break;
            case 2:
                if (qr2View == null){
                    qr2View = (QR2View) findViewById(R.id.qr2View);
                }
                i = qr2View.updateView(loveDayResponse);
                break;
            case 3:
                if (qr3View == null){
                    qr3View = (QR3View)findViewById(R.id.qr3View);
                }
                i = qr3View.updateView(loveDayResponse);
                break;
        }
        if (qrHandler != null){
            // Adds a 200 ms gap after each scene. For example, a returned 5000 gives the next
            // check at 5200 ms.
            qrHandler.sendEmptyMessageDelayed(0,i+200);
        }
    }

    /**
     * 按route分发房间内推送的广播消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBroadCast(PomeloMessage.Message msg) {
        Log.d("XQRoomActivity===", "onBroadCast: " + msg.getBodyJson() + " route==" + msg.getRoute());
        // Runs on the main thread (ThreadMode.MAIN), so every branch may touch views directly.
        // Routes with empty cases are received and ignored on purpose.
        switch (msg.getRoute()) {
            case "onWorld"://公共消息
                break;
            case "onPrivate":
                break;
            case "onLook"://观众推送信息
                break;
            case "onAuto"://自动消息
                break;
            case "onUpdate"://更新信息
                break;
            case "onSpeaker"://上麦
                speakerOn(new Gson().fromJson(msg.getBodyJson().toString(), ActionSpeakerOn.class));
                break;
            case "onLeave"://观众下线
                ActionLeave actionLeave = new Gson().fromJson(msg.getBodyJson().toString(), ActionLeave.class);
                // A leave push with no body or no uid is skipped rather than removing a blank
                // entry.
                if (null != actionLeave && null != actionLeave.getUid()) {
                    removeUser(actionLeave.getUid());
                }
                break;
            case "onApply": //申请好友
                parseApplyFriend(new Gson().fromJson(msg.getBodyJson().toString(), ActionApplyFriend.class));
                break;
            case "onRoomDestroy"://房间被销毁
                EventBus.getDefault().post(new CustomEvent(15006));
                break;
            case "onMessage"://接收消息
                ChatMessage chatMessage = new Gson().fromJson(msg.getBodyJson().toString(), ChatMessage.class);
                // Only a type of exactly "system" is shown as message type 6, the same type used
                // for the locally built bind notice below. Everything else is shown as type 2.
                if (FormatUtil.isNotEmpty(chatMessage.getType()) && "system".equals(chatMessage.getType())) {
                    chatMessage.setMessageType(6);
                } else {
                    chatMessage.setMessageType(2);
                }
                updateData(chatMessage);
                break;
            case "onForbid"://禁言
                Log.d("XQRoomActivity===", "onBroadCast:onForbid== " + msg.getBodyJson());
                ActionForbid actionForbid = new Gson().fromJson(msg.getBodyJson().toString(), ActionForbid.class);
                // Only a forbid aimed at the stored userId disables input. Forbids for other
                // members change nothing here.
                if (actionForbid.getUid().equals(Preference.getString(this, "userId"))) {//自己被禁言
                    isForbidSpeak = true;
                    input_message.setEnabled(false);
                    ToastUtil.show(this, "您在当前房间被禁言");
                }
                break;
            case "onKickRoom": //踢出房间
                ActionKick actionKick = new Gson().fromJson(msg.getBodyJson().toString(), ActionKick.class);
                // A kick closes the screen only when the kicked uid is the current user.
                if (actionKick.getUid().equals(Preference.getString(this, "userId"))) {//自己被踢
                    Toast.makeText(this, "您已被踢出房间", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            case "onInviteGuest"://主播邀请上麦
                // Invites that arrive before isInRoom is set are dropped. The return leaves the
                // whole handler, which is harmless because nothing follows the switch.
                if (!isInRoom) {
                    return;
                }
                ActionInvite actionInvite = new Gson().fromJson(msg.getBodyJson().toString(), ActionInvite.class);
                // Uses InviteDialog only when userGender is 1, the stored key_new_user_time is
                // still in the future, and roomType is "1". Every other case uses the inline
                // AlertDialog below.
                if (Preference.getInt(this, "userGender") == 1 && System.currentTimeMillis() < Preference.getLong(this, "key_new_user_time") && "1".equals(roomType)) {
                    if (mInviteDialog == null) {
                        mInviteDialog = new InviteDialog(this, R.style.UserPreferDialogStyle);
                    }
                    StringBuilder gNickName = new StringBuilder();
                    // The title prefix depends on the owner's gender: 2 gives "红娘", anything else
                    // gives "月老". With no owner info there is no prefix.
                    if (null != enterRoom && null != enterRoom.getOwnerInfo()) {
                        if (enterRoom.getOwnerInfo().getGender() == 2) {
                            gNickName.append("红娘");
                        } else {
                            gNickName.append("月老");
                        }
                    }
                    gNickName.append(actionInvite.getNickName());
                    gNickName.append("邀请您来上麦");
                    actionInvite.setInRoom(true);
                    actionInvite.setRoomType(roomType);
                    actionInvite.setGuestNickName(gNickName.toString());
                    mInviteDialog.setDataAndEvent(actionInvite, new InviteDialog.OnClickEvent() {
                        @Override
                        public void onConfirm(Object data) {
                            // InviteDialog reports both buttons through onConfirm, and isCancel
                            // tells them apart.
                            if (((ActionInvite) data).isCancel()) {
                                //1015211000000=直播间-邀请上麦弹框-取消
                                userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomActivity.this, "1015211000000", "直播间页面", "邀请上麦弹框-取消", String.format("%s", Preference.getInt(XQRoomActivity.this, "userGender")),getDiamondTag()));
                            } else {
                                // pointTag is set on every confirm, even when the lover check
                                // below then refuses the mic.
                                pointTag = 2;
                                //1015211100000=直播间-邀请上麦弹框-确认
                                userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomActivity.this, "1015211100000", "直播间页面", "邀请上麦弹框-确认", String.format("%s", Preference.getInt(XQRoomActivity.this, "userGender")),getDiamondTag()));
                                //绑定情侣不能上麦
                                if (FormatUtil.isNotEmpty(Preference.getString(XQRoomActivity.this, "key_lover_name"))) {
                                    ToastUtil.show(XQRoomActivity.this, "您已绑定情侣，无法上麦");
                                } else {
                                    checkSpeakerStatus();
                                }
                            }
                        }
                    });
                } else {
                    StringBuilder nickName = new StringBuilder();
                    if (null != enterRoom && null != enterRoom.getOwnerInfo()) {
                        if (enterRoom.getOwnerInfo().getGender() == 2) {
                            nickName.append("红娘");
                        } else {
                            nickName.append("月老");
                        }
                    }
                    nickName.append(actionInvite.getNickName());
                    nickName.append("邀请您来上麦");
                    // The cost hint is added only when userGender is not 2. With speakerFree = 2,
                    // 3 - 2 = 1 > 0 gives the free text. With speakerFree = 3 or more, the
                    // 15-heart text is shown.
                    if (Preference.getInt(this, "userGender") != 2) {
                        if (3 - Preference.getInt(this, "speakerFree") > 0) {
                            nickName.append("（本次免费）");
                        } else {
                            nickName.append("（上麦需要消耗15爱心）");
                        }
                    }
                    // The dialog and its child views are inflated once and reused, so the fields
                    // below always point into that single view.
                    if (null == inviteDialog) {
                        View view = LayoutInflater.from(this).inflate(R.layout.dialog_room_invite, null);
                        dialog_room_invite_icon = view.findViewById(R.id.dialog_room_invite_icon);
                        dialog_room_invite_icon_tag = view.findViewById(R.id.dialog_room_invite_icon_tag);
                        dialog_room_invite_tv_content = view.findViewById(R.id.dialog_room_invite_tv_content);
                        dialog_room_invite_btn_cancel = view.findViewById(R.id.dialog_room_invite_btn_cancel);
                        dialog_room_invite_btn_confirm = view.findViewById(R.id.dialog_room_invite_btn_confirm);
                        inviteDialog = new AlertDialog.Builder(this, R.style.UserPreferDialogStyle).setView(view).setCancelable(false).create();
                        inviteDialog.setCanceledOnTouchOutside(false);
                        inviteDialog.setCancelable(false);
                    }
                    // Text and avatar are rewritten on every invite because the dialog instance is
                    // reused.
                    dialog_room_invite_tv_content.setText(nickName.toString());
                    if (null != enterRoom && null != enterRoom.getOwnerInfo()) {
                        EnterRoom.OwnerInfo ownerInfo = enterRoom.getOwnerInfo();
                        if (FormatUtil.isNotEmpty(ownerInfo.getAvatar())) {
                            // An avatar that starts with "http" is used as given. Any other value
                            // is treated as a path and appended to the avatar CDN base.
                            if (ownerInfo.getAvatar().startsWith("http")) {
                                ImageUtil.showImg(this, ownerInfo.getAvatar(), dialog_room_invite_icon, true);
                            } else {
                                ImageUtil.showImg(this, "https://cdn.example/user/avatar/v1/" + ownerInfo.getAvatar(), dialog_room_invite_icon, true);
                            }
                        } else {
                            // When there is no avatar, a default image is chosen by the owner's
                            // gender.
                            if (ownerInfo.getGender() == 2) {
                                ImageUtil.showImg(this, R.drawable.default_girl, dialog_room_invite_icon, true);
                            } else {
                                ImageUtil.showImg(this, R.drawable.default_boy, dialog_room_invite_icon, true);
                            }
                        }
                        if (ownerInfo.getGender() == 2) {
                            ImageUtil.showImg(this, R.drawable.icon_hn_new, dialog_room_invite_icon_tag, false);
                        } else {
                            ImageUtil.showImg(this, R.drawable.icon_yl_new, dialog_room_invite_icon_tag, false);
                        }
                    }
                    // Listeners are set again on every invite and replace the previous ones. They
                    // read fields when clicked, not when set.
                    dialog_room_invite_btn_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //1015211000000=直播间-邀请上麦弹框-取消
                            userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomActivity.this, "1015211000000", "直播间页面", "邀请上麦弹框-取消", String.format("%s", Preference.getInt(XQRoomActivity.this, "userGender")),getDiamondTag()));
                            if (inviteDialog != null) {
                                inviteDialog.dismiss();
                            }
                        }
                    });
                    dialog_room_invite_btn_confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same flow as the InviteDialog branch: trace, close, then refuse if a
                            // lover is bound, otherwise check the speaker status.
                            pointTag = 2;
                            //1015211100000=直播间-邀请上麦弹框-确认
                            userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomActivity.this, "1015211100000", "直播间页面", "邀请上麦弹框-确认", String.format("%s", Preference.getInt(XQRoomActivity.this, "userGender")),getDiamondTag()));
                            if (inviteDialog != null) {
                                inviteDialog.dismiss();
                            }
                            //绑定情侣不能上麦
                            if (FormatUtil.isNotEmpty(Preference.getString(XQRoomActivity.this, "key_lover_name"))) {
                                ToastUtil.show(XQRoomActivity.this, "您已绑定情侣，无法上麦");
                            } else {
                                checkSpeakerStatus();
                            }
                        }
                    });
                    // The exposure trace fires only when the dialog is not already open. A second
                    // invite while it is open just updates the text.
                    if (!inviteDialog.isShowing()) {
                        //1015210000000=直播间-邀请上麦弹框曝光
                        userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomActivity.this, "1015210000000", "直播间页面", "邀请上麦弹框", String.format("%s", Preference.getInt(XQRoomActivity.this, "userGender")),getDiamondTag()));
                        inviteDialog.show();
                    }
                }
                break;
            case "onSpeakerApply"://上麦申请
                addApply(new Gson().fromJson(msg.getBodyJson().toString(), ActionApply.class));
                break;
            case "onGift"://礼物消息
                ChatMessage gift = new Gson().fromJson(msg.getBodyJson().toString(), ChatMessage.class);
                Log.d("XQRoomActivity===", "onBroadCast: onGift" + gift.toString());
                gift.setMessageType(3);
                //特殊礼物设置
                if (diamondGift != null && gift.getGiftId() == diamondGift.getId()) {
                    gift.setGiftName(diamondGift.getName());
                    gift.setGiftIcon(diamondGift.getImg());
                } else if (bdGift != null && gift.getGiftId() == bdGift.getId()) {
                    gift.setGiftName(bdGift.getName());
                    gift.setGiftIcon(bdGift.getImg());
                } else {
                    if (null != allGiftList) {
                        for (Gift g : allGiftList) {
                            if (g.getId() == gift.getGiftId()) {
                                gift.setGiftName(g.getName());
                                gift.setGiftIcon(g.getImg());
                                break;
                            }
                        }
                    }
                }
                // The gift goes to the chat list first, then to updateSY, then to the gift list.
                updateData(gift);
                updateSY(gift);
                addGiftToList(gift);
                break;
            case "onGroupMessage": //公会普通消息

                break;
            case "onGroupGift":   //公会通知消息

                break;
            case "onGroupOperate": //公会操作类消息

                break;
            case "onGroupForbid": //公会禁言

                break;
            case "onHeadChange": //头衔变化
                HeadChangeResponse headChangeResponse = new Gson().fromJson(msg.getBodyJson().toString(), HeadChangeResponse.class);
                // Seat order in chatSpeakerList is 0 = owner, 1 = first guest, 2 = second guest.
                // This is the same mapping used by onRoomTopAvatar. The search stops at the first
                // uid match, and a match at a higher index changes no icon.
                for (int i = 0; i < chatSpeakerList.size(); i++) {
                    ChatSpeaker speaker = chatSpeakerList.get(i);
                    if (FormatUtil.isNotEmpty(speaker.getUid()) && FormatUtil.isNotEmpty(headChangeResponse.getUid()) && headChangeResponse.getUid().equals(speaker.getUid())) {
                        switch (i) {
                            case 0:
                                setImage2(anchor_avatar_type, headChangeResponse.getHeadType());
                                break;
                            case 1:
                                setImage2(anchor_avatar_guest1_type, headChangeResponse.getHeadType());
                                break;
                            case 2:
                                setImage2(anchor_avatar_guest2_type, headChangeResponse.getHeadType());
                                break;
                        }
                        break;
                    }
                }
                break;
            case "onSpeakerMute": //用户静音
                ActionMute actionMute = new Gson().fromJson(msg.getBodyJson().toString(), ActionMute.class);
                // The push uses a 0-based guest index, so +1 skips the owner slot. For example,
                // index 0 maps to list slot 1 and the anchor_mic_guest1 icon.
                ChatSpeaker speaker = chatSpeakerList.get(actionMute.getIndex() + 1);
                speaker.setSpeakerMute(actionMute.isMute());
                chatSpeakerList.set(actionMute.getIndex() + 1, speaker);
                switch (actionMute.getIndex()) {
                    case 0:
                        anchor_mic_guest1.setImageResource(actionMute.isMute() ? R.drawable.mic_mute_new : R.drawable.mic_new);
                        if (FormatUtil.isNotEmpty(speaker.getUid()) && speaker.getUid().equals(Preference.getString(this, "userId"))) {//自己被静音
                            // Only when the muted seat is the current user is the local microphone
                            // switched. A mute of true disables it.
                            zegoLiveRoom.enableMic(!actionMute.isMute());
                        }
                        break;
                    case 1:
                        anchor_mic_guest2.setImageResource(actionMute.isMute() ? R.drawable.mic_mute_new : R.drawable.mic_new);
                        if (FormatUtil.isNotEmpty(speaker.getUid()) && speaker.getUid().equals(Preference.getString(this, "userId"))) {//自己被静音
                            zegoLiveRoom.enableMic(!actionMute.isMute());
                        }
                        break;
                }
                break;
            case "onRoomTopAvatar": //榜单头像更新
                Log.d("XQRoomActivity===", "onBroadCast: onRoomTopAvatar" + msg.getBodyJson().toString());
                ActionRoomTopAvatar actionRoomTopAvatar = new Gson().fromJson(msg.getBodyJson().toString(), ActionRoomTopAvatar.class);
                if (FormatUtil.isNotEmpty(actionRoomTopAvatar.getType())) {
                    // Types other than "owner", "speaker0" and "speaker1" do not refresh ranks,
                    // but the red packet flag is still read.
                    switch (actionRoomTopAvatar.getType()) {
                        case "owner":
                            updateSpeakerRanks(chatSpeakerList.get(0).getStreamId(), false);
                            break;
                        case "speaker0":
                            updateSpeakerRanks(chatSpeakerList.get(1).getStreamId(), false);
                            break;
                        case "speaker1":
                            updateSpeakerRanks(chatSpeakerList.get(2).getStreamId(), false);
                            break;
                    }
                }
                if (actionRoomTopAvatar.isRedPacketRain()) {
                    // redRainCount only moves from 0 to 1 here. Later rain flags leave it at 1.
                    if (redRainCount == 0) {
                        redRainCount++;
                    }
                }
                break;
            case "onSpeakerOne": //上麦
                speakerOn(new Gson().fromJson(msg.getBodyJson().toString(), ActionSpeakerOn.class));
                break;
            case "onUnspeaker"://下麦
                break;
            case "onUnspeakerOne"://下麦
                speakerOff(new Gson().fromJson(msg.getBodyJson().toString(), ActionSpeakerOff.class));
                break;
            case "onSpeakerExclusive": //交友麦位消息
                // This route only triggers specialHandler with what = 0. The body is not read.
                specialHandler.sendEmptyMessage(0);
                break;
            case "onAdd": //用户信息
                ChatMessage chatMessage1 = new Gson().fromJson(msg.getBodyJson().toString(), ChatMessage.class);
                // A speakerHide of "2" suppresses the entry message and the user-list add
                // completely. Any other value, or none, shows the entry as type 4.
                if (FormatUtil.isEmpty(chatMessage1.getSpeakerHide()) || !"2".equals(chatMessage1.getSpeakerHide())) {
                    chatMessage1.setMessageType(4);
                    updateData(chatMessage1);
                    addUser(chatMessage1);
                    // Only entries that carry an enterId also go to the angel list.
                    if (FormatUtil.isNotEmpty(chatMessage1.getEnterId())) {
                        addAngelToList(chatMessage1);
                    }
                }
                break;
            case "onGoldLevelUp":
                ActionUpdate actionUpdate = new Gson().fromJson(msg.getBodyJson().toString(), ActionUpdate.class);
                // Only a matchmaker value of exactly "3" posts the event and prepares the dialog.
                // The dialog is created once and reused, with a confirm callback that does
                // nothing.
                if (FormatUtil.isNotEmpty(actionUpdate.getMatchmaker()) && "3".equals(actionUpdate.getMatchmaker())) {
                    EventBus.getDefault().post(new CustomEvent(20023));
                    if (mCSDialog == null) {
                        mCSDialog = new CSDialog(this, R.style.UserPreferDialogStyle);
                    }
                    mCSDialog.setDataAndEvent(new CSDialog.OnClickEvent() {
                        @Override
                        public void onConfirm(int type) {
                        }
                    });
                }
                break;
            case "onLoverDay":
                LoveDayResponse dayResponse = new Gson().fromJson(msg.getBodyJson().toString(), LoveDayResponse.class);
                addQrList(dayResponse);
                break;
            case "onLoveApply":
                //收到绑定情侣的请求
                ActionQLBindMsg bindMsg = new Gson().fromJson(msg.getBodyJson().toString(), ActionQLBindMsg.class);
                tv_ql_title.setText(bindMsg.getNickName());
                tv_ql_title_sub.setText(String.format("ID:%s", bindMsg.getUid()));
                // The sender uid of the bind request is stored in sendUid.
                sendUid = bindMsg.getUid();
                String avatar = bindMsg.getAvatar();
                if (FormatUtil.isNotEmpty(avatar)) {
                    if (avatar.startsWith("http")) {
                        ImageUtil.showImg(this, avatar, iv_ql_icon, true);
                    } else {
                        ImageUtil.showImg(this, "https://cdn.example/user/avatar/v1/" + avatar, iv_ql_icon, true);
                    }
                } else {
                    if (bindMsg.getGender() == 2) {
                        ImageUtil.showImg(this, R.drawable.default_girl, iv_ql_icon, true);
                    } else {
                        ImageUtil.showImg(this, R.drawable.default_boy, iv_ql_icon, true);
                    }
                }
                // The request is shown only if the bind dialog has already been built. Otherwise
                // the views are filled but nothing is displayed.
                if (qlBindDialog != null) {
                    qlBindDialog.show();
                }
                break;
            case "onLoveBind":
                //绑定情侣成功
                onBind = new Gson().fromJson(msg.getBodyJson().toString(), ActionOnBind.class);
                //拼接消息
                ChatMessage response = new ChatMessage();
                response.setMessageType(6);
                response.setContent(String.format("恭喜%s和%s成为平台认证情侣", onBind.getSendNickName(), onBind.getReceiveNickName()));
                updateData(response);
                showBindAnim();
                //推送给情侣栏
                LoveDayResponse dayResponse1 = new LoveDayResponse();
                // Sender fields map to the first person and receiver fields to the second,
                // matching the LoveDayResponse layout used for onLoverDay.
                dayResponse1.setAvatar(onBind.getSendAvatar());
                dayResponse1.setReceiverAvatar(onBind.getReceiveAvatar());
                dayResponse1.setGender(onBind.getSendGender());
                dayResponse1.setReceiverGender(onBind.getReceiveGender());
                dayResponse1.setNickName(onBind.getSendNickName());
                dayResponse1.setReceiverName(onBind.getReceiveNickName());
                dayResponse1.setType(3);
                addQrList(dayResponse1);
                break;
            case "onCollectCard":
                CardCollectResponse cardCollectResponse = new Gson().fromJson(msg.getBodyJson().toString(), CardCollectResponse.class);
                showCardCollect(cardCollectResponse.getCardId());
                break;
            case "onNoFeeling":
                try {
                    // optBoolean yields false when the key is missing or not a boolean, so only an
                    // explicit true updates the view. Any exception is swallowed and the push is
                    // skipped.
                    boolean no_feeling = msg.getBodyJson().optBoolean("nofeeling");
                    if (no_feeling) {
                        layout_interest_not.updateView();
                    }
                } catch (Exception e) {
                }
                break;
        }
    }

    /**
     * Sends the red-rain result only when the red packet view reports a click count. A null count
     * means no request at all, and any exception is swallowed, so a failure here never reaches the
     * user.
     */
    private void redRain() {
        try {
            JSONObject object = redPacketView.getRedClickCount();
            if (object == null)
                return;
            XQApplication.getClient(this).request(
                    "hall.hallHandler.redPacketRain",
                    object.toString(), new GiftResultHandler50007(this));
        } catch (Exception ignored) {
        }
    }


    /**
     * Static class with a weak reference, so a pending request does not keep a finished activity
     * in memory. A reply that arrives after the activity is gone or destroyed is dropped.
     */
    private static class GiftResultHandler50007 implements OnDataHandler {

        private WeakReference<XQRoomActivity> activityWeakReference;

        private GiftResultHandler50007(XQRoomActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message pMessage) {
            if (activityWeakReference.get() == null || activityWeakReference.get().isDestroyed()) {
                return;
            }
            String message = pMessage.getBodyJson().toString();
            BaseResponse response = new Gson().fromJson(message, BaseResponse.class);
            // Error 0 posts event 50007 carrying the raw message. Any other code posts event 15002
            // with the text from ParseErrorUtil, so listeners tell success from failure by the
            // event code alone.
            if (response.getError() == 0) {
                CustomEvent event = new CustomEvent(50007, pMessage);
                EventBus.getDefault().post(event);
            } else {
                CustomEvent event = new CustomEvent(15002, ParseErrorUtil.parseError(response.getError()));
                EventBus.getDefault().post(event);
            }
        }
    }


    /**
     * Returns "diamond" only when the stored userGender is 1 and speakerFree is at least 3. Every
     * other case returns null, including missing preferences.
     */
    private String getDiamondTag() {
        int gen = Preference.getInt(XQRoomActivity.this, "userGender");
        int freeNum = Preference.getInt(XQRoomActivity.this, "speakerFree");
        if (gen == 1 && freeNum >= 3) {
            return "diamond";
        } else {
            return null;
        }
    }



    /**
     * 检查礼物队列，显示队列中的礼物
     */
    private void checkSendGiftList() {
        // Hides all three non-SVGA gift views first, so the previous gift's view is not left on
        // screen when the next one starts.
        animation_image3.setVisibility(View.GONE);
        animation6.setVisibility(View.GONE);
        animation100.setVisibility(View.GONE);
        if (sendGiftList != null && sendGiftList.size() > 0) {
            // The head of the queue becomes cardMsg, is shown, and only then is removed. cardMsg
            // therefore always holds the gift currently on screen.
            cardMsg = sendGiftList.get(0);
            showGift(sendGiftList.get(0));
            sendGiftList.remove(0);
        } else {
            // Queue drained: no gift is showing, so the next addGiftToList call must restart the
            // chain itself.
            cardMsg = null;
            sendGiftShowed = false;
            if (sendGiftList != null && sendGiftList.size() == 0) {
                // Red rain starts only after the gift queue is empty, so it never overlaps a gift
                // animation. redHandler then gets message 0 after 18500 ms (18.5 s).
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
     * 添加礼物
     */
    private void addGiftToList(ChatMessage costInfo) {
        // sendGiftList must be non-null here. The handler is kicked only when the list was empty
        // and nothing is showing. Otherwise the running chain reaches this gift through
        // checkSendGiftList, and a second kick would start a parallel chain.
        if (sendGiftList.size() > 0) {
            sendGiftList.add(costInfo);
        } else {
            sendGiftList.add(costInfo);
            //没有在显示礼物
            if (!sendGiftShowed) {
                if (giftHandler != null)
                    giftHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * 根据id获取动画地址
     */
    private String getAnimation(ChatMessage info) {
        // Linear search of the cached animation table stored under "key_anim_content". The first
        // entry whose id equals the gift id wins. Malformed JSON or a null entry is swallowed and
        // gives null.
        String ga = Preference.getString(this, "key_anim_content");
        if (FormatUtil.isNotEmpty(ga)) {
            try {
                JSONArray array = new JSONArray(ga);
                for (int j = 0; j < array.length(); j++) {
                    JSONObject json = array.optJSONObject(j);
                    if (json.optInt("id") == info.getGiftId()) {
                        return json.optString("url");
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * 根据id获取动画播放音乐
     */
    private String getMusic(ChatMessage info) {
        // Same lookup as getAnimation but returns the "music" field. Both read and parse the table
        // again on every call.
        String ga = Preference.getString(this, "key_anim_content");
        if (FormatUtil.isNotEmpty(ga)) {
            try {
                JSONArray array = new JSONArray(ga);
                for (int j = 0; j < array.length(); j++) {
                    JSONObject json = array.optJSONObject(j);
                    if (json.optInt("id") == info.getGiftId()) {
                        return json.optString("music");
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * 播放音乐
     */
    private void playSound(String url) {
        try {
            // Any earlier sound is stopped and released first, so at most one gift sound plays.
            // This happens even when url is empty, so a silent gift also cuts off the previous
            // sound.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (FormatUtil.isEmpty(url)) {
                return;
            }

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(String.format("%s%s",
                    "https://a-cdn.example/music/gift/", url));
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();//MediaPlayer对象，调用start()方法
                    Log.d("XQRoomActivity===", "playSound: "+mediaPlayer.getDuration() );
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Releasing and nulling on completion keeps the next playSound call from
                    // stopping a player that was already released.
                    mediaPlayer.stop();//MediaPlayer对象调用stop()方法，停止播放
                    mediaPlayer.release();//MediaPlayer对象，调用release()方法
                    mediaPlayer = null;
                }
            });

        } catch (Exception ignored) {
        }
    }

    /**
     * 播放礼物信息
     */
    private void showGift(ChatMessage costInfo) {
        // The parser is created once and reused for every gift.
        if (parser == null) {
            parser = new SVGAParser(this);
        }
        Log.d("XQRoomActivity===", "showGift: GiftId="+costInfo.getGiftId());
        // Set before any asynchronous work so that addGiftToList does not start a second chain
        // while this gift loads.
        sendGiftShowed = true;
        String url = getAnimation(costInfo);
        String musicUrl = getMusic(costInfo);

        // A gift with a remote animation URL is played from the network. Gifts without one fall
        // back to the built-in views or assets chosen by gift id.
        if (FormatUtil.isNotEmpty(url)) {
            try {
                URL url1 = new URL(url);
                parser.decodeFromURL(url1, new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(SVGAVideoEntity videoItem) {
                        imageView_svga.setVisibility(View.VISIBLE);
                        SVGADrawable drawable = new SVGADrawable(videoItem);
                        imageView_svga.setImageDrawable(drawable);
                        imageView_svga.startAnimation();
                        // Sound plays only while XQApplication.ACTIVE_COUNT is above 0.
                        if (XQApplication.ACTIVE_COUNT>0) {
                            playSound(musicUrl);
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
            } catch (Exception ignored) {
                // A malformed URL or a parser exception advances the queue in the same way as
                // onError.
                imageView_svga.setVisibility(View.GONE);
                if (giftHandler != null) {
                    giftHandler.sendEmptyMessage(0);
                }
            }
        } else {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) animation_image3.getLayoutParams();
            animation_image3.setLayoutParams(layoutParams);
            switch (costInfo.getGiftId()) {
                case 6:
                    // Gift 6 waits for the delay returned by the balloon view's updateView(50)
                    // before asking for the next gift.
                    if (giftHandler != null)
                        giftHandler.sendEmptyMessageDelayed(0,
                                animation6.updateView(50));
                    break;
                case 100:
                    // Gift 100 waits for the delay returned by the diamond view's updateView
                    // before the next gift.
                    int delay = animation100.updateView(costInfo);
                    if (giftHandler != null) {
                        giftHandler.sendEmptyMessageDelayed(0, delay);
                    }
                    break;
                default:
                    switch (costInfo.getGiftId()) {
                        case 14:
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
                        case 15:
                        case 16:
                        case 17:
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
                        case 19:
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
                        case 20:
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
                        case 21:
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
                        case 22:
                        case 23:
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
                        default:
                            // Unknown gift ids have nothing to show, so the queue moves on at
                            // once.
                            if (giftHandler != null) {
                                giftHandler.sendEmptyMessage(0);
                            }
                            break;
                    }
                    break;
            }
        }

    }



    /**
     * 按礼物接收者累计房主收益
     */
    private void updateSY(ChatMessage costInfo) {
        // Only the room owner accumulates. A gift to rid adds half the cost, and a gift to a user
        // in onlineList adds 0.4 of it. For a cost of "100" that is 50 or 40. Gifts to anyone else
        // add nothing. A cost that is not a whole number makes Long.parseLong throw.
        if (isOwner) {
            if (rid.equals(costInfo.getReceiverId())) {
                ownerSy += 0.5 * Long.parseLong(costInfo.getCostAmount());
            } else {
                for (ChatMessage onlineItem : onlineList) {
                    if (onlineItem.getUid().equals(costInfo.getReceiverId())) {
                        ownerSy += 0.4 * Long.parseLong(costInfo.getCostAmount());
                        break;
                    }
                }
            }
            Log.d("XQRoomActivity===", "updateSY: "+ownerSy);
        }
    }


    /**
     * Time labels are recomputed over the whole list on every append. A type-2 message shows its
     * time when it is more than 180000 ms (3 minutes) after the last labelled one. For times T,
     * T+100 s and T+200 s, the first and third are labelled. Labels are only ever set, never
     * cleared.
     */
    private void updateData(ChatMessage info) {
        mList.add(info);
        long message_last = 0;
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getMessageType() == 2) {
                if (mList.get(i).getTime() - message_last > 180000L) {
                    mList.get(i).setTimeShow(true);
                    message_last = mList.get(i).getTime();
                }
            }
        }
        adapter.notifyDataSetChanged();
        recyclerView.smoothScrollToPosition(mList.size());
    }



    /**
     * 头像图标显示
     *
     * @param imageView      头像图片
     * @param headImageView  标识
     * @param url   头像url
     * @param headType 头像类型
     */
    private void setImage(ImageView imageView, ImageView headImageView, String url, String headType) {
        // Each known headType maps to a badge drawable. An empty or unknown type uses INVISIBLE
        // rather than GONE, so the badge keeps its layout space.
        if (FormatUtil.isNotEmpty(headType)) {
            headImageView.setVisibility(View.VISIBLE);
                switch (headType) {
                    case "1":
                        ImageUtil.showImg(this, R.drawable.ic_year_head_type3, headImageView, false);
                        break;
                    case "3":
                        ImageUtil.showImg(this, R.drawable.ic_year_head_type1, headImageView, false);
                        break;
                    case "4":
                        ImageUtil.showImg(this, R.drawable.ic_year_head_type4, headImageView, false);
                        break;
                    case "6":
                        ImageUtil.showImg(this, R.drawable.ic_woman_king, headImageView, false);
                        break;
                    case "2":
                        ImageUtil.showImg(this, R.drawable.ic_year_head_type2, headImageView, false);
                        break;
                    default:
                        headImageView.setVisibility(View.INVISIBLE);
                        break;
                }
        } else {
            headImageView.setVisibility(View.INVISIBLE);
        }
        // A URL starting with "http" is used as is. Any other value is treated as a path under the
        // avatar CDN base. A null URL leaves the avatar image unchanged.
        if (url != null) {
            if (url.startsWith("http")) {
                ImageUtil.showImg(this, url, imageView, true);
            } else {
                ImageUtil.showImg(this, "https://a-cdn.example/user/avatar/v1/" + url, imageView, true);
            }
        }
    }

    /**
     * Badge-only version of setImage, with the same headType mapping.
     */
    private void setImage2(ImageView headImageView,String headType) {
        if (FormatUtil.isNotEmpty(headType)) {
            headImageView.setVisibility(View.VISIBLE);
            switch (headType) {
                case "1":
                    ImageUtil.showImg(this, R.drawable.ic_year_head_type3, headImageView, false);
                    break;
                case "3":
                    ImageUtil.showImg(this, R.drawable.ic_year_head_type1, headImageView, false);
                    break;
                case "4":
                    ImageUtil.showImg(this, R.drawable.ic_year_head_type4, headImageView, false);
                    break;
                case "6":
                    ImageUtil.showImg(this, R.drawable.ic_woman_king, headImageView, false);
                    break;
                case "2":
                    ImageUtil.showImg(this, R.drawable.ic_year_head_type2, headImageView, false);
                    break;
                default:
                    headImageView.setVisibility(View.INVISIBLE);
                    break;
            }
        } else {
            headImageView.setVisibility(View.INVISIBLE);
        }
    }

    private void setContent(TextView tvName,String nickName){
        tvName.setText(nickName);
    }

    private void addUser(ChatMessage message) {
        // Owner only. The owner's own uid is never added to any list, but the online count is
        // still refreshed.
        if (isOwner) {
            if (!message.getUid().equals(Preference.getString(this, "userId"))) {

                // Gender 2 goes to femaleList. Every other value, including unknown ones, goes to
                // maleList. Each list skips a uid it already holds.
                switch (message.getGender()) {
                    case 2:
                        boolean flag = false;
                        for (ChatMessage temp : femaleList) {
                            if (temp.getUid().equals(message.getUid())) {
                                flag = true;
                                break;
                            }
                        }
                        if (!flag) {
                            femaleList.add(message);
                        }
                        break;
                    default:
                        boolean flag2 = false;
                        for (ChatMessage temp : maleList) {
                            if (temp.getUid().equals(message.getUid())) {
                                flag2 = true;
                                break;
                            }
                        }
                        if (!flag2) {
                            maleList.add(message);
                        }
                        break;
                }

                boolean flag = false;
                for (ChatMessage chat : onlineList) {
                    if (chat.getUid().equals(message.getUid())) {
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    onlineList.add(message);
                }
                if (allAdapter != null) {
                    allAdapter.notifyDataSetChanged();
                }
            }
            updateOnlineCount();
        }
    }


    private void addApply(ActionApply applycostInfo) {
        if (isOwner) {

            // In room type "2" an application replaces any earlier one from the same uid. The
            // user's list entry is rebuilt from the application with speakerApply set and moved to
            // the end of the gender list.
            if ("2".equals(roomType)) {
                if (applycostInfo.getGender() == 2) {

                    for (int i = 0; i < applyFemaleList.size(); i++) {
                        ActionApply apply = applyFemaleList.get(i);
                        if (apply.getUid().equals(applycostInfo.getUid())) {
                            applyFemaleList.remove(apply);
                        }
                    }
                    applyFemaleList.add(applycostInfo);
                    for (int i = 0; i < femaleList.size(); i++) {
                        ChatMessage costInfo = femaleList.get(i);
                        if (costInfo.getUid().equals(applycostInfo.getUid())) {
                            femaleList.remove(costInfo);
                        }
                    }
                    ChatMessage costInfo = new ChatMessage();
                    costInfo.setAvatar(applycostInfo.getAvatar());
                    costInfo.setNickName(applycostInfo.getNickName());
                    costInfo.setAge(applycostInfo.getAge());
                    costInfo.setLocation(applycostInfo.getLocation());
                    costInfo.setGender(applycostInfo.getGender());
                    costInfo.setSpeakerApply(true);
                    costInfo.setDiamond(applycostInfo.getDiamond());
                    costInfo.setUid(applycostInfo.getUid());
                    femaleList.add(costInfo);

                } else {

                    for (int i = 0; i < applyMaleList.size(); i++) {
                        ActionApply apply = applyMaleList.get(i);
                        if (apply.getUid().equals(applycostInfo.getUid())) {
                            applyMaleList.remove(apply);
                        }
                    }
                    applyMaleList.add(applycostInfo);
                    for (int i = 0; i < maleList.size(); i++) {
                        ChatMessage costInfo = maleList.get(i);
                        if (costInfo.getUid().equals(applycostInfo.getUid())) {
                            maleList.remove(costInfo);
                        }
                    }
                    ChatMessage costInfo = new ChatMessage();
                    costInfo.setAvatar(applycostInfo.getAvatar());
                    costInfo.setNickName(applycostInfo.getNickName());
                    costInfo.setAge(applycostInfo.getAge());
                    costInfo.setLocation(applycostInfo.getLocation());
                    costInfo.setGender(applycostInfo.getGender());
                    costInfo.setSpeakerApply(true);
                    costInfo.setDiamond(applycostInfo.getDiamond());
                    costInfo.setUid(applycostInfo.getUid());
                    maleList.add(costInfo);
                }

            } else {
                // In other room types only users already in maleList or femaleList are updated. An
                // application from an unknown uid changes nothing but the online count.
                for (int i = 0; i < maleList.size(); i++) {
                    if (maleList.get(i).getUid().equals(applycostInfo.getUid())) {
                        maleList.get(i).setSpeakerApply(applycostInfo.isSpeakerApply());
                        for (int j = 0; j < applyMaleList.size(); j++) {
                            ActionApply apply = applyMaleList.get(j);
                            if (apply.getUid().equals(applycostInfo.getUid())) {
                                applyMaleList.remove(apply);
                            }
                        }
                        applyMaleList.add(applycostInfo);
                        break;
                    }
                }
                for (int i = 0; i < femaleList.size(); i++) {
                    if (femaleList.get(i).getUid().equals(applycostInfo.getUid())) {
                        femaleList.get(i).setSpeakerApply(applycostInfo.isSpeakerApply());
                        for (int j = 0; j < applyFemaleList.size(); j++) {
                            ActionApply apply = applyFemaleList.get(j);
                            if (apply.getUid().equals(applycostInfo.getUid())) {
                                applyFemaleList.remove(apply);
                            }
                        }
                        applyFemaleList.add(applycostInfo);
                        break;
                    }
                }
            }
            updateOnlineCount();
        }
    }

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

    //视频上麦
    private static class RoomOpSuccessHandler14000 implements OnDataHandler {
        /**
         * Held weakly so a late server reply does not keep a destroyed activity alive.
         */
        private WeakReference<XQRoomActivity> activity;

        private RoomOpSuccessHandler14000(XQRoomActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            // Replies that arrive after the activity is gone are dropped without posting any
            // event.
            if (activity.get()==null || activity.get().isDestroyed()) return;
            BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
            // Only code 200 counts as success. Any other code is passed through ParseErrorUtil and
            // posted as event 15002.
            if (baseResponse.getCode() == 200) {
                EventBus.getDefault().post(new CustomEvent(14000));
            } else {
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
            }
        }
    }

    private void loginRoom() {
        if(!changeZSANDDTRoom){
            // The start time is kept while changeZSANDDTRoom is set, so switching rooms that way
            // does not reset kbTime.
            kbTime = System.currentTimeMillis();
        }

        if (!isOwner) {
            // Non-owners post message 0 to bdHandler after 1000 * 30 * 2 = 60000 ms, that is 60
            // seconds after login starts. The owner never schedules it.
            bdHandler.sendEmptyMessageDelayed(0, 1000 * 30 * 2L);
        }


        Log.d("XQRoomActivity===", "loginRoom: prodXq"+rid);
        // The media room id is "prodXq" followed by rid. The login callback does all seat setup,
        // so nothing is played or published before it succeeds.
        zegoLiveRoom.loginRoom("prodXq" + rid, 1, new IZegoLoginCompletionCallback() {
            @Override
            public void onLoginCompletion(int stateCode, ZegoStreamInfo[] zegoStreamInfoArray) {
                if (stateCode == 0) {
                    isInRoom = true;
                    Log.d("XQRoomActivity===", "onLoginCompletion:" + "登录房间成功 roomId == " + rid + " and length==" + zegoStreamInfoArray.length);

                    // Order matters here: history records are added as type 2, then the host entry
                    // as type 1, then the user's own entrance as type 7.
                    if (enterRoom != null && enterRoom.getOwnerInfo() != null) {
                        if (enterRoom.getRecords() != null && enterRoom.getRecords().size() > 0) {
                            for (ChatMessage chatMessage : enterRoom.getRecords()) {
                                chatMessage.setMessageType(2);
                                updateData(chatMessage);
                            }
                        }
                        ChatMessage hostM = new ChatMessage();
                        hostM.setMessageType(1);
                        updateData(hostM);

                        // The user's own entrance line is shown unless userHide is 2.
                        if (Preference.getInt(XQRoomActivity.this, "userHide") != 2) {
                            ChatMessage chatEnter = new ChatMessage();
                            chatEnter.setMessageType(7);
                            chatEnter.setUid(Preference.getString(XQRoomActivity.this, "userId"));
                            chatEnter.setNickName(Preference.getString(XQRoomActivity.this, "userName"));
                            chatEnter.setAvatar(Preference.getString(XQRoomActivity.this, "avatar"));
                            chatEnter.setGender(Preference.getInt(XQRoomActivity.this, "userGender"));
                            chatEnter.setAngelLevel(Preference.getString(XQRoomActivity.this, "key_angel_level"));
                            chatEnter.setLoverName(Preference.getString(XQRoomActivity.this, "key_lover_name"));
                            chatEnter.setGuardName(Preference.getString(XQRoomActivity.this, "key_guard_name"));
                            chatEnter.setVipType(Preference.getString(XQRoomActivity.this, "key_vip_tag"));
                            chatEnter.setHeadType(Preference.getString(XQRoomActivity.this, "key_head_tag"));
                            chatEnter.setBlessLevel(Preference.getString(XQRoomActivity.this, "key_bless_tag"));

                            ConfigResponse.EffectShop enterData = DataUtil.getEnterData(XQRoomActivity.this);
                            if (enterData != null) {
                                chatEnter.setEnterId(enterData.getEffectId());
                            }
                            updateData(chatEnter);
                            // The angel list entry is added only when an enter effect id was
                            // found.
                            if(FormatUtil.isNotEmpty(chatEnter.getEnterId())){
                                addAngelToList(chatEnter);
                            }
                        }


                        // Speaker order is positional: with two entries, index 0 is taken as male
                        // and index 1 as female. With one entry, only the male slot is set. A null
                        // list or any other size leaves both slots null.
                        ArrayList<EnterRoom.Speaker> speakers = enterRoom.getSpeaker();
                        EnterRoom.Speaker maleSpeaker = null;
                        EnterRoom.Speaker femaleSpeaker = null;
                        if (speakers != null) {
                            if (speakers.size() == 2) {
                                maleSpeaker = speakers.get(0);
                                femaleSpeaker = speakers.get(1);
                            } else if (speakers.size() == 1) {
                                maleSpeaker = speakers.get(0);
                            }
                        }

                        // 播放麦上其他人的流，自己在麦上则预览并推流
                        guest_info1.setVisibility(View.INVISIBLE);
                        guest_info2.setVisibility(View.INVISIBLE);
                        // Seats map by index: 0 to anchor_view, 1 to guest 1 and 2 to guest 2.
                        // Entries past index 2 are ignored. A seat with an empty stream id or uid
                        // is skipped, so its invite icon stays as it was. For your own seat the
                        // camera is previewed and published; for anyone else the remote stream is
                        // played.
                        for (int i = 0; i < chatSpeakerList.size(); i++) {
                            ChatSpeaker chatSpeaker = chatSpeakerList.get(i);
                            String streamId = chatSpeaker.getStreamId();
                            if (FormatUtil.isNotEmpty(streamId) && FormatUtil.isNotEmpty(chatSpeaker.getUid())) {
                                switch (i) {
                                    case 0:
                                        if (!Preference.getString(XQRoomActivity.this, "userId").equals(chatSpeaker.getUid())) {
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
                                        if (!Preference.getString(XQRoomActivity.this, "userId").equals(chatSpeaker.getUid())) {
                                            zegoLiveRoom.startPlayingStream(streamId, anchor_view_guest1);
                                            zegoLiveRoom.setViewMode(1, streamId);
                                        } else {
                                            zegoLiveRoom.setPreviewView(anchor_view_guest1);
                                            zegoLiveRoom.setPreviewViewMode(1);
                                            zegoLiveRoom.startPreview();
                                            zegoLiveRoom.startPublishing(streamId, rid, 0);
                                        }
                                        // The mute icon is only ever set here, never cleared, so
                                        // an unmuted seat keeps whatever image the view already
                                        // had.
                                        if (chatSpeakerList.get(i).isSpeakerMute()) {
                                            anchor_mic_guest1.setImageResource(R.drawable.mic_mute);
                                        }
                                        if (Preference.getString(XQRoomActivity.this, "userId").equals(chatSpeaker.getUid())) {
                                            anchor_mic_guest1.setVisibility(View.VISIBLE);
                                            // Only the local user's own seat drives the
                                            // microphone; other seats just show their state.
                                            zegoLiveRoom.enableMic(!chatSpeakerList.get(i).isSpeakerMute());
                                        }
                                        break;
                                    case 2:
                                        anchor_view_guest2_invite.setVisibility(View.GONE);
                                        if (!Preference.getString(XQRoomActivity.this, "userId").equals(chatSpeaker.getUid())) {
                                            zegoLiveRoom.startPlayingStream(streamId, anchor_view_guest2);
                                            zegoLiveRoom.setViewMode(1, streamId);
                                        } else {
                                            zegoLiveRoom.setPreviewView(anchor_view_guest2);
                                            zegoLiveRoom.setPreviewViewMode(1);
                                            zegoLiveRoom.startPreview();
                                            zegoLiveRoom.startPublishing(streamId, rid, 0);
                                        }
                                        if (chatSpeakerList.get(i).isSpeakerMute()) {
                                            anchor_mic_guest2.setImageResource(R.drawable.mic_mute);
                                        }
                                        if (Preference.getString(XQRoomActivity.this, "userId").equals(chatSpeaker.getUid())) {
                                            anchor_mic_guest2.setVisibility(View.VISIBLE);
                                            zegoLiveRoom.enableMic(!chatSpeakerList.get(i).isSpeakerMute());
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }


                        // In room type "2", a non-owner with userHide 1 leaves when the seat for
                        // their gender is already taken. Gender 1 checks the male slot and gender
                        // 2 the female slot.
                        if ("2".equals(roomType) && !isOwner && Preference.getInt(XQRoomActivity.this, "userHide") == 1) {
                            if (Preference.getInt(XQRoomActivity.this, "userGender") == 1 && maleSpeaker != null) {
                                ToastUtil.show(XQRoomActivity.this, "当前麦序已有人");
                                finish();
                            }
                            if (Preference.getInt(XQRoomActivity.this, "userGender")==2 && femaleSpeaker != null) {
                                ToastUtil.show(XQRoomActivity.this, "当前麦序已有人");
                                finish();
                            }
                        }

                        // startHandler runs only when enterRoom carried owner info.
                        startHandler();
                    }

                    //指派上麦
                    if (isInvited) {
                        if (Preference.getInt(XQRoomActivity.this,"userGender")==2) {
                            pointTag = 3;
                            goToSpeaker();
                        }
                    }  else {
                        if ("2".equals(roomType) && !isOwner && Preference.getInt(XQRoomActivity.this, "userHide") == 1) {
                            pointTag = 3;
                            goToSpeaker();
                        }
                    }


                     // The handler is created once and reused. Every successful login queues one
                     // more check, run 5000 ms later.
                     if(speakerHandler==null) speakerHandler = new CheckToDialogHandler(XQRoomActivity.this);
                     speakerHandler.sendEmptyMessageDelayed(0, 1000 * 5);


                } else {
                    // A failed login is only logged, and isInRoom keeps its previous value.
                    Log.d("XQRoomActivity===", "onLoginCompletion: " + "登录房间失败, stateCode ==" + stateCode);
                }
            }
        });
    }

    private void checkToDialog() {
        //在麦上或者自己为房主均不需要弹出
        if(!"1".equals(roomType)) return;
        if(Preference.getInt(this,"userGender")==2) return;
        // More than two entries are required because indices 1 and 2 are read below.
        if(chatSpeakerList!=null && chatSpeakerList.size()>2){
            boolean imOnMic = false;
            for (int i = 0; i < chatSpeakerList.size(); i++) {
                ChatSpeaker chatSpeaker = chatSpeakerList.get(i);
                    if(FormatUtil.isNotEmpty(chatSpeaker.getUid()) &&chatSpeaker.getUid().equals(Preference.getString(this,"userId"))){
                        imOnMic = true;
                        break;
                    }
            }
            if(!isOwner && !imOnMic){
                //判断麦位
                boolean maleIn = !FormatUtil.isEmpty(chatSpeakerList.get(1).getUid());
                if(!maleIn){
                    //可以上麦
                    int leftTimes = Preference.getInt(this,"key_speaker_count");
                    // The newbie period ends once the current time reaches the stored
                    // key_new_user_time.
                    boolean timesOut =System.currentTimeMillis()>=Preference.getLong(this,"key_new_user_time");
                    if(inviteNewRoomDialog==null) inviteNewRoomDialog = new InviteNewRoomDialog(this,R.style.UserPreferDialogStyle);
                    ChatSpeaker femaleSpeaker = chatSpeakerList.get(2);
                    // If seat 2 is empty, the entry at index 0 is used as the speaker shown in the
                    // dialog.
                    if(FormatUtil.isEmpty(femaleSpeaker.getUid())) femaleSpeaker = chatSpeakerList.get(0);
                    // The dialog gets a copy, so the variant marker set below leaves the seat's
                    // stream id alone.
                    femaleSpeaker = new Gson().fromJson(new Gson().toJson(femaleSpeaker), ChatSpeaker.class);
                    if(femaleSpeaker!=null &&!FormatUtil.isEmpty(femaleSpeaker.getUid())){
                        // Within the newbie period, or with zero remaining times, the free variant
                        // is shown. It is traced as variant "1".
                        if(!timesOut || leftTimes==0){
                            // The copy's stream id becomes the dialog variant marker "3". The paid
                            // branch below uses "4".
                            femaleSpeaker.setStreamId("3");
                            if(userPresenter!=null)
                                userPresenter.traceAll(DeviceUtil.getTrackMap(this,"1029000000000","新手上麦弹窗",null,null,"1"));
                            inviteNewRoomDialog.setDataAndEvent(femaleSpeaker, new InviteNewRoomDialog.OnClickEvent() {
                                @Override
                                public void onConfirm(Object response) {
                                    if(response instanceof String){
                                        switch ((String)response){
                                            case "1":
                                                if(userPresenter!=null)
                                                    userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomActivity.this,"1029100000000","新手上麦弹窗","拒绝",null,"1"));
                                                break;
                                            case "2":
                                                // formNewDialog records which dialog variant started
                                                // the mic request, before permissions are checked.
                                                formNewDialog = 3;
                                                request33();
                                                break;
                                        }
                                    }
                                }
                                });
                            return;
                        }else{
                            // 新手期已过且剩余次数在 1~3 之间才弹出
                            if(leftTimes < 1 || leftTimes > 3) return;
                            femaleSpeaker.setStreamId("4");
                            if(userPresenter!=null)
                                userPresenter.traceAll(DeviceUtil.getTrackMap(this,"1029000000000","新手上麦弹窗",null,null,"2"));
                            inviteNewRoomDialog.setDataAndEvent(femaleSpeaker, new InviteNewRoomDialog.OnClickEvent() {
                                @Override
                                public void onConfirm(Object response) {
                                    if(response instanceof String){
                                        switch ((String)response){
                                            case "1":
                                                if(userPresenter!=null)
                                                    userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomActivity.this,"1029100000000","新手上麦弹窗","拒绝",null,"2"));
                                                break;
                                            case "2":
                                                // The paid variant needs at least 1 diamond.
                                                // Otherwise the charge dialog is shown and the
                                                // invite dialog stays open.
                                                if(Preference.getInt(XQRoomActivity.this,"diamond")<1){
                                                    ToastUtil.show(XQRoomActivity.this,"爱心不足");
                                                    userPreferDialog.setDataAndEvent("charge", new UserPreferDialog.OnClickEvent() {
                                                        @Override
                                                        public void onConfirm(Object response) {
                                                            if (response instanceof Charge) {
                                                                fromBD = false;
                                                                Log.d("XQRoomActivity===", "onConfirm:Charge== " + response.toString());
                                                                Charge charge = (Charge) response;
                                                                goodsCount = charge.getDiamond();
                                                                goodsPrice = charge.getPrice();
                                                                Map<String, Object> map = new HashMap<>();
                                                                map.put("goodsId", charge.getId());
                                                                map.put("goodsType", "diamond");
                                                                // Charge type 0 creates an order with createOrder
                                                                // and type 1 with createAliOrder. Any other type
                                                                // creates no order, but the tracking call below
                                                                // still runs.
                                                                switch (charge.getChargeType()) {
                                                                    case 0:
                                                                        userPresenter.createOrder(map);
                                                                        break;
                                                                    case 1:
                                                                        userPresenter.createAliOrder(map);
                                                                        break;
                                                                }
                                                                userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomActivity.this,"1015170000000","直播间页面","爱心充值",null,null));
                                                            }
                                                        }
                                                    });

                                                }else {
                                                    inviteNewRoomDialog.dismiss();
                                                    // Marks the request as coming from the paid variant;
                                                    // the free variant uses 3.
                                                    formNewDialog = 4;
                                                    request33();
                                                }
                                                break;
                                        }
                                    }
                                }
                            });
                        }
                    }

                }
            }
        }
    }


    private void request33() {
        // Both camera and audio permission are needed before going on mic. If either is missing,
        // both are requested again together.
        if (OSUtils.hasPermission(XQRoomActivity.this, Manifest.permission.CAMERA) && OSUtils.hasPermission(XQRoomActivity.this, Manifest.permission.RECORD_AUDIO)) {
            goToSpeaker2();
        } else {
            String[] params = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
            // Request code 316 identifies this request in the permission result.
            ActivityCompat.requestPermissions(XQRoomActivity.this, params, 316);
        }
    }

    private void goToSpeaker2() {
        try {
            JSONObject jsonObject = new JSONObject();
            // Gender 2 asks for index 1. Every other value, including an unset one, asks for index
            // 0.
            if (Preference.getInt(this, "userGender") != 2) {
                jsonObject.put("index", 0);
            } else {
                jsonObject.put("index", 1);
            }
            Log.d("XQRoomActivity===", "goToSpeaker: "+jsonObject.toString());
            // The reply is handled by RoomOpSuccessHandler14000, which posts either event 14000 or
            // error event 15002.
            XQApplication.getClient(this).request("hall.hallHandler.speakerNewbie", jsonObject.toString(), new RoomOpSuccessHandler14000(this));
        } catch (Exception e) {
            Log.d("XQRoomActivity===", "leaveRoom: " + e.getMessage() + e.getCause());
        }
    }

    /**
     * Carries the gender index, list position and payment flag from sendInvite, so the right list
     * entry is updated only once the server accepts.
     */
    private static class SendInviteHandler implements OnDataHandler {
        private WeakReference<XQRoomActivity> activity;
        private int firstArg;
        private int position;
        private boolean withDiamond;

        private SendInviteHandler(XQRoomActivity activity, int i, int position, boolean withDiamond) {
            this.activity = new WeakReference<>(activity);
            this.firstArg = i;
            this.position = position;
            this.withDiamond = withDiamond;
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (activity.get() == null || activity.get().isDestroyed()) {
                return;
            }
            activity.get().parseSendInvite(message, firstArg, position, withDiamond);
        }
    }

    /**
     * Reports failures only; a 200 reply posts nothing.
     */
    private static class NonSuccessErrorHandler implements OnDataHandler {
        private WeakReference<XQRoomActivity> activity;

        private NonSuccessErrorHandler(XQRoomActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (activity.get() == null || activity.get().isDestroyed()) {
                return;
            }
            BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
            if (baseResponse.getCode() != 200) {
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
            }
        }
    }

    /**
     * Forwards the nearby-user reply unparsed; the receiver does the parsing.
     */
    private static class NearDataHandler implements OnDataHandler {
        private WeakReference<XQRoomActivity> activity;

        private NearDataHandler(XQRoomActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (activity.get() == null || activity.get().isDestroyed()) {
                return;
            }
            Log.d("XQRoomActivity===", "onNear: " + message.getBodyJson());
            EventBus.getDefault().post(new CustomEvent(11002, message));
        }
    }

    /**
     * Only checks liveness; the body of the leaveRoom reply is never read.
     */
    private static class ActivityLivenessHandler implements OnDataHandler {
        private WeakReference<XQRoomActivity> activity;

        private ActivityLivenessHandler(XQRoomActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (activity.get() == null || activity.get().isDestroyed()) {
                return;
            }
        }
    }


    private static class EnterRoomHandler implements OnDataHandler {
        private WeakReference<XQRoomActivity> activity;

        private EnterRoomHandler(XQRoomActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (activity.get() == null || activity.get().isDestroyed()) {
                return;
            }
            activity.get().parseEnterRoom(message);
        }
    }

    /**
     * A positive kick time takes precedence over error and status, so a kicked user never reaches
     * initRoom. Entry succeeds only when both error and statusCode are 0; any other case posts
     * 15003.
     */
    private void parseEnterRoom(PomeloMessage.Message message) {
        enterRoom = new Gson().fromJson(message.getBodyJson().toString(), EnterRoom.class);
        Log.d("XQRoomActivity===", "onData: enterRoom" + message.getBodyJson());
        if (enterRoom.getKickRoomTime() > 0) {
            Log.d("XQRoomActivity===", "onData: KickRoom" + enterRoom.getKickRoomTime() + " AND " + System.currentTimeMillis());
            EventBus.getDefault().post(new CustomEvent(13004, enterRoom.getKickRoomTime()));
        } else if (enterRoom.getError() == 0 && enterRoom.getStatusCode() == 0) {
            EventBus.getDefault().post(new CustomEvent(13000));
            long forbidTime = 0;
            if (enterRoom != null) {
                forbidTime = enterRoom.getForbidTime();
            }
            // Speech is blocked if either the server forbid time or the locally stored
            // key_forbid_time is still in the future. Both are compared with currentTimeMillis.
            // The input is disabled before initRoom runs.
            long forbidTime1 = Preference.getLong(this, "key_forbid_time");
            if (forbidTime > System.currentTimeMillis() || forbidTime1 > System.currentTimeMillis()) {
                isForbidSpeak = true;
                input_message.setEnabled(false);
            }
            initRoom();
        } else {
            EventBus.getDefault().post(new CustomEvent(15003));
        }
    }

    /**
     * Sends rid and roomType. An exception is only logged, so no enter reply or event follows it.
     */
    private void enterRoom() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("rid", rid);
            obj.put("roomType", roomType);
            Log.d("XQRoomActivity===", "enterRoom: " + rid + " " + roomType);
            XQApplication.getClient(this).request("connector.entryHandler.enterRoom", obj.toString(), new EnterRoomHandler(this));
        } catch (Exception e) {
            Log.d("XQRoomActivity===", "enterRoom: " + e.getMessage() + e.getCause());
        }
    }

    /**
     * Teardown order: clear the video filter factory, stop every remote stream, stop own
     * publishing and preview, detach the preview view, log out, and uninit the SDK last, after
     * every call that uses the engine.
     */
    private void disconnect() {
        ZegoExternalVideoFilter.setVideoFilterFactory(null, 0);
        for (int i = 0; i < chatSpeakerList.size(); i++) {
            zegoLiveRoom.stopPlayingStream(chatSpeakerList.get(i).getStreamId());
        }
        zegoLiveRoom.stopPublishing();
        zegoLiveRoom.stopPreview();
        zegoLiveRoom.setPreviewView(null);
        zegoLiveRoom.logoutRoom();
        zegoLiveRoom.unInitSDK();
    }

    /**
     * The leave request's reply is ignored. Media teardown runs even when building or sending the
     * request throws.
     */
    private void leaveRoom() {
        try {
            JSONObject obj = new JSONObject();
            XQApplication.getClient(this).request("connector.entryHandler.leaveRoom", obj.toString(), new ActivityLivenessHandler(this));
        } catch (Exception e) {
            Log.d("XQRoomActivity===", "leaveRoom: " + e.getMessage() + e.getCause());
        }
        disconnect();
    }
    /**
     * Going on mic needs both CAMERA and RECORD_AUDIO. Otherwise permission is requested with code
     * 314, distinct from the 313 used by request3.
     */
    private void request4() {
        if (OSUtils.hasPermission(this, "android.permission.CAMERA") && OSUtils.hasPermission(this, "android.permission.RECORD_AUDIO")) {
            goToSpeaker();
        } else {
            ActivityCompat.requestPermissions(
                    this, new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"},
                    314);
        }
    }

    private void checkSpeakerStatus() {
        request4();
    }

    /**
     * Gender 2 sends index 1; every other stored value, including unset, sends index 0.
     */
    private void goToSpeaker() {
        try {
            JSONObject obj = new JSONObject();
            if (Preference.getInt(this, "userGender") != 2) {
                obj.put("index", 0);
            } else {
                obj.put("index", 1);
            }
            XQApplication.getClient(this).request("hall.hallHandler.speaker", obj.toString(), new RoomOpSuccessHandler14000(this));
        } catch (Exception e) {
            Log.d("XQRoomActivity===", "leaveRoom: " + e.getMessage() + e.getCause());
        }
    }

    /**
     * arg1 is the index that was sent: 1 updates femaleList and any other value updates maleList.
     * position must still be valid in that list or get throws. withDiamond picks 16003 over 16000.
     */
    private void parseSendInvite(PomeloMessage.Message message, int arg1, int position, boolean withDiamond) {
        BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
        if (baseResponse.getCode() == 200) {
            if (withDiamond) {
                EventBus.getDefault().post(new CustomEvent(16003));
            } else {
                EventBus.getDefault().post(new CustomEvent(16000));
            }
            if (arg1 != 1) {
                maleList.get(position).setSpeakerApply(false);
            } else {
                femaleList.get(position).setSpeakerApply(false);
            }
        } else {
            EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
        }
    }

    private void sendInvite(int gender, int position, String uid, boolean withDiamond) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("index", gender);
            obj.put("speakerId", uid);
            Log.d("XQRoomActivity===", "sendInvite: " + obj.toString());
            XQApplication.getClient(this).request("chat.chatHandler.speakerOne", obj.toString(), new SendInviteHandler(this, gender, position, withDiamond));
        } catch (Exception e) {
            Log.d("XQRoomActivity===", "leaveRoom: " + e.getMessage() + e.getCause());
        }
    }

    private void speakerOff(int gender, String uid) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("index", gender);
            obj.put("speakerId", uid);
            Log.d("XQRoomActivity===", "speakerOff: " + obj.toString());
            XQApplication.getClient(this).request("chat.chatHandler.unspeakerOne", obj.toString(), new NonSuccessErrorHandler(this));
        } catch (Exception e) {
            Log.d("XQRoomActivity===", "leaveRoom: " + e.getMessage() + e.getCause());
        }
    }

    /**
     * The seat read is chatSpeakerList[INVITEGENDER + 1], so INVITEGENDER 1 reads index 2 and the
     * list must hold at least INVITEGENDER + 2 entries. An occupied seat (non-empty stream id)
     * sends its own age, cdAge and location.
     */
    private void getActiveNear() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("rid", rid);
            ChatSpeaker chatSpeakerBean = chatSpeakerList.get(INVITEGENDER + 1);
            if (FormatUtil.isNotEmpty(chatSpeakerBean.getStreamId())) {
                obj.put("cdAge", chatSpeakerBean.getCdAge());
                obj.put("age", chatSpeakerBean.getAge());
                obj.put("location", chatSpeakerBean.getLocation());
            } else {
                //如果时空座，传一个随机年龄
                Random random = new Random();
                // nextInt(40) gives 0..39, so the age falls in 20..59.
                obj.put("age", 20 + random.nextInt(40));
            }
            if (INVITEGENDER == 1) {
                obj.put("gender", 1);
            } else {
                obj.put("gender", 2);
            }
            Log.d("XQRoomActivity===", "getActiveNear:request== " + obj.toString());
            // limit is added after the log line, so the logged request does not show it.
            obj.put("limit", 50);
            XQApplication.getClient(this).request("hall.hallHandler.getNearby", obj.toString(), new NearDataHandler(this));
        } catch (Exception e) {
            Log.d("XQRoomActivity===", "getRoomList: " + e.getMessage() + e.getCause());
        }
    }

    private void getFamiliar() {
        if (INVITEGENDER == 1) {
            userPresenter.getFamiliar(10007);
        } else {
            userPresenter.getFamiliar(10006);
        }
    }

    /**
     * Mirrors getActiveNear: INVITEGENDER 1 queries 2, otherwise 1.
     */
    private void getGroupMember() {
        if (INVITEGENDER == 1) {
            userPresenter.getRoomGroupMember(2, 10045);
        } else {
            userPresenter.getRoomGroupMember(1, 10046);
        }
    }

    private void request3(boolean withDiamond) {
        // Tracking runs before the permission check, so an attempt is recorded even when
        // permission is then requested. The "diamond" label appears only on the paid path;
        // otherwise it is null.
        userPresenter.traceAll(DeviceUtil.getTrackMap(this, "1015160000000", "直播间页面", "申请相亲", String.format("%s", Preference.getInt(this, "userGender")), withDiamond ? "diamond" : null));
        if (OSUtils.hasPermission(this, "android.permission.CAMERA") && OSUtils.hasPermission(this, "android.permission.RECORD_AUDIO")) {
            applySpeaker();
        } else {
            ActivityCompat.requestPermissions(
                    this, new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"},
                    313);
        }
    }
    /**
     * Checks run in this order: already seated, already applied, female, new male in roomType "1"
     * before key_new_user_time, free quota, share quota, diamonds. Seat 0 is skipped by starting
     * the loop at 1.
     */
    private void checkApplyCondition() {
        boolean isOnMic = false;
        for (int i = 1; i < chatSpeakerList.size(); i++) {
            ChatSpeaker chatSpeaker = chatSpeakerList.get(i);
            if (FormatUtil.isNotEmpty(chatSpeaker.getUid()) && chatSpeaker.getUid().equals(Preference.getString(this, "userId"))) {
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
        if (Preference.getInt(this, "userGender") == 2) {
            //女
            request3(false);
        } else if (Preference.getInt(this, "userGender") == 1 && System.currentTimeMillis() < Preference.getLong(this, "key_new_user_time") && "1".equals(roomType)) {
            //新用户
            request3(false);
        } else {
            // Example: with 1 free use spent, 3 - 1 = 2 free applications remain. With
            // key_speaker_share_count 2 and speakerShare 2, 2 - 2 = 0 shares remain, so the
            // diamond branch decides.
            int userDiamond = Preference.getInt(this, "diamond");
            int speakerFree = 3;
            //免费上麦/免费上麦次数
            int currentFreeSpeakerTime = speakerFree - Preference.getInt(this, "speakerFree");
            //日分享次数范围
            int shareTimeScope = Preference.getInt(this, "key_speaker_share_count");
            //分享免费上麦次数，分享日次数-分享免费上麦次数
            int shareSpeakerTime = shareTimeScope - Preference.getInt(this, "speakerShare");

            if (currentFreeSpeakerTime > 0) {
                //免费申请
                request3(false);
            } else if (shareSpeakerTime > 0) {
                // With share quota left but fewer than 15 diamonds, sharing is the only route. A
                // non-empty indexBtn fetches share details first.
                if (userDiamond < 15) {
                    //分享申请
                    if (FormatUtil.isNotEmpty(indexBtn)) {
                        userPresenter.getShareDetail();
                    } else {
                        shareToMiniWX();
                    }
                } else {
                    // The dialog is built once and reused, so its text keeps the shareTimeScope
                    // read on first build.
                    if (applyDialog == null) {
                        View view = LayoutInflater.from(this).inflate(R.layout.dialog_apply, null);
                        View cancel = view.findViewById(R.id.dialog_apply_cancel);
                        TextView likeGodContent = (TextView) view.findViewById(R.id.tv_share_content);
                        likeGodContent.setText(String.format("你今天%s次免费上麦机会，是否选择免费申请", shareTimeScope));
                        View confirm = view.findViewById(R.id.dialog_apply_confirm);
                        view.findViewById(R.id.dialog_apply_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (applyDialog != null) {
                                    applyDialog.dismiss();
                                }
                            }
                        });
                        // Cancel applies with diamonds; confirm shares instead.
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                request3(true);
                                if (applyDialog != null) {
                                    applyDialog.dismiss();
                                }
                            }
                        });
                        confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                shareToMiniWX();
                                if (applyDialog != null) {
                                    applyDialog.dismiss();
                                }
                            }
                        });
                        applyDialog = new AlertDialog.Builder(this, R.style.UserPreferDialogStyle).setView(view).create();
                    }
                    applyDialog.show();
                }
            } else {
                // No free or share quota left: under 15 diamonds opens the charge dialog instead
                // of applying.
                if (userDiamond < 15) {
                    //充值申请
                    ToastUtil.show(this, "爱心不足");
                    userPreferDialog.setDataAndEvent("charge", new UserPreferDialog.OnClickEvent() {
                        @Override
                        public void onConfirm(Object info) {
                            if (info instanceof Charge) {
                                Log.d("XQRoomActivity===", "onConfirm:Charge== " + info.toString());
                                // The chosen package's diamonds and price are kept in fields for
                                // later use. chargeType 0 orders through createOrder and 1 through
                                // createAliOrder; any other type creates no order but is still
                                // traced.
                                fromBD = false;
                                goodsCount = ((Charge) info).getDiamond();
                                goodsPrice = ((Charge) info).getPrice();
                                Map<String, Object> map = new HashMap<>();
                                map.put("goodsId", ((Charge) info).getId());
                                map.put("goodsType", "diamond");
                                switch (((Charge) info).getChargeType()) {
                                    case 0:
                                        userPresenter.createOrder(map);
                                        break;
                                    case 1:
                                        userPresenter.createAliOrder(map);
                                        break;
                                }
                                userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomActivity.this, "1015170000000", "直播间页面", "爱心充值", null, null));
                            }
                        }
                    });
                } else {
                    //付费申请
                    request3(true);
                }
            }
        }
    }

    private void applySpeaker() {
        try {
            JSONObject obj = new JSONObject();
            // The request body is empty. Any exception is dropped without logging.
            XQApplication.getClient(this).request("hall.hallHandler.speakerApply", obj.toString(), new CodeCheckHandler(this));
        } catch (Exception e) {
        }
    }

    //留言
    private void sendMessage() {
        // At most one send per second. pressTime is updated before the other checks, so a muted or
        // empty attempt also restarts the 1000 ms window.
        long timeMillis = System.currentTimeMillis();
        if (timeMillis - pressTime < 1000) {
            return;
        }
        pressTime = timeMillis;
        // The stored forbid time can switch the mute on, but nothing here switches it off.
        if (Preference.getLong(this, "key_forbid_time") > System.currentTimeMillis()) {
            isForbidSpeak = true;
        }
        if (isForbidSpeak) {
            ToastUtil.show(this, "您在当前房间被禁言");
            return;
        }
        final String message = input_message.getText().toString();
        // Only the empty string is rejected; whitespace-only text is sent. The input box is not
        // cleared here.
        if (message.length() == 0) {
            Toast.makeText(this, "请输入要发送的消息", Toast.LENGTH_SHORT).show();
            return;
        }
        SoftInputManager.hideSoftInput(this, input_message);
        try {
            JSONObject obj = new JSONObject();
            obj.put("content", message);
            Log.d("XQRoomActivity===", "sendMessage: " + obj.toString());
            XQApplication.getClient(this).request("chat.chatHandler.send", obj.toString(), new RoomOpMessageHandler16002(this));
        } catch (Exception e) {

        }
    }

    /**
     * Uids are sent in list order. An empty list sends an empty invitedUids array.
     */
    private void sendInviteFromOutSide(ArrayList<String> inviteUids) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("roomType", roomType);
            JSONArray jsonArray = new JSONArray();
            Iterator<String> stringIterator = inviteUids.iterator();
            while (stringIterator.hasNext()) {
                String inviteuid = stringIterator.next();
                jsonArray.put(inviteuid);
            }
            obj.put("invitedUids", jsonArray);
            Log.d("XQRoomActivity===", "sendInvite: " + obj.toString());
            XQApplication.getClient(this).request("chat.chatHandler.chooseInvite", obj.toString(),new RoomOpSuccessHandler(this));
        } catch (Exception e) {
            Log.d("XQRoomActivity===", "leaveRoom: " + e.getMessage() + e.getCause());
        }
    }

    /**
     * type is both the message code and the delay in ms; for example, 60000 is posted to fire
     * after 60 s. resumeTime and CURRENT_TYPE update whenever the handler exists, even if seat 2
     * is empty or the user is the owner and nothing is posted.
     */
    private void changeType(int type) {
        if (recommendHandler != null) {
            resumeTime = System.currentTimeMillis();
            CURRENT_TYPE = type;
            if (FormatUtil.isNotEmpty(chatSpeakerList.get(2).getUid()) && !isOwner) {
                userPresenter.getMainPage(chatSpeakerList.get(2).getUid(), 10012);
                if (recommendHandler != null) {
                    recommendHandler.sendEmptyMessageDelayed(type, type);
                }
            }
        }
    }

    /**
     * Clears every pending message first, so at most one timer runs. A new 60 s timer is posted
     * only when seat 2 has a stream, the user's gender is 1 and userHide is not 2. chatSpeakerList
     * must hold at least 3 entries.
     */
    private void startHandler() {
        if (recommendHandler != null) {
            recommendHandler.removeCallbacksAndMessages(null);
        }
        if (FormatUtil.isNotEmpty(chatSpeakerList.get(2).getStreamId()) && Preference.getInt(this, "userGender") == 1 && Preference.getInt(this, "userHide") != 2 && recommendHandler != null) {
            recommendHandler.sendEmptyMessageDelayed(60000, 60000L);
        }
    }

    private void parseDialogUserInfoPrefer(Object responseObject){
        // Any other response type is ignored and leaves the dialog and its timer alone.
        if(responseObject instanceof MainPageResponse){
            // Clear any pending hide first, so an earlier timer cannot dismiss the new content
            // early. The 10 s timer then restarts from now.
            if (null != dialogHandler)
                dialogHandler.removeCallbacksAndMessages(null);
            userPreferDialog.setDataAndEvent(responseObject, new UserPreferDialog.OnClickEvent() {
                @Override
                public void onConfirm(Object t) {
                    if(t instanceof CustomEvent){
                        CustomEvent customEvent = (CustomEvent)t;
                        switch (customEvent.getType()){
                            case 17002:
                                UserDetailPageActivity.startActivity(XQRoomActivity.this, customEvent.getContent());
                                break;
                            case 17007:
                                int diamondGiftId = 100;
                                int diamondGiftNum = 50;
                                sendPreferGift(diamondGiftId, customEvent.getContent(), diamondGiftNum);
                                break;
                            case 17008:
                                int goldGiftId = 34;
                                int goldGiftNum = 1;
                                sendPreferGift(goldGiftId, customEvent.getContent(), goldGiftNum);
                                break;
                        }
                    }
                }
            });
            if (null != dialogHandler)
                dialogHandler.sendEmptyMessageDelayed(0, 10000);
        }
    }

    private void parseApplyFriend(ActionApplyFriend applyFriend){
        if (null != dialogHandler)
            dialogHandler.removeCallbacksAndMessages(null);
        userPreferDialog.setDataAndEvent(applyFriend, new UserPreferDialog.OnClickEvent() {
            @Override
            public void onConfirm(Object t) {
                if(t instanceof CustomEvent){
                    CustomEvent customEvent = (CustomEvent)t;
                    switch (customEvent.getType()){
                        case 17002:
                            UserDetailPageActivity.startActivity(XQRoomActivity.this, customEvent.getContent());
                            break;
                        case 17003:
                            userPresenter.friendAgree(customEvent.getContent());
                            break;
                    }
                }
            }
        });
        // Friend requests stay up for 20 s, twice as long as profile cards.
        if (null != dialogHandler)
            dialogHandler.sendEmptyMessageDelayed(0, 20000);
    }

    private static class PreferGiftHandler implements OnDataHandler {

        private WeakReference<XQRoomActivity> mAc;
        private int sendGiftId;
        private int sendGiftAmount;

        /**
         * The request reply does not repeat the gift id or amount, so both are kept here for the
         * balance update.
         */
        private PreferGiftHandler(XQRoomActivity ac, int sendGiftId, int sendGiftAmount) {
            mAc = new WeakReference<XQRoomActivity>(ac);
            this.sendGiftId = sendGiftId;
            this.sendGiftAmount = sendGiftAmount;
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            // The weak reference stops a pending socket request from keeping a closed room alive.
            // Replies that arrive after the activity is gone or destroyed are dropped.
            if(mAc.get() != null && !mAc.get().isDestroyed()) {
                mAc.get().parseSendPreferGift(message, sendGiftId, sendGiftAmount);
            }
        }
    }
    private void parseSendPreferGift(PomeloMessage.Message message,int sendGiftId, int sendGiftAmount) {
        Gson gson = new Gson();
        BaseResponse baseResponse = gson.fromJson(message.getBodyJson().toString(), BaseResponse.class);
        if (baseResponse.getCode() == 200) {

            if (sendGiftId == 100) {
                // 钻石礼物
                int amount = Preference.getInt(this, "diamond");
                // Gift 100 is charged one diamond per unit, so the preference card's 50-unit send
                // lowers the stored balance by 50. The local balance changes only after the server
                // answers with code 200.
                int lastedAmount = amount - sendGiftAmount * 1;
                Preference.saveInt(this, "diamond", lastedAmount);
            } else {
                // Other gifts are charged by their listed diamond price. For example, a price of
                // 10 sent 3 times subtracts 30. If the id is not in giftList, the stored balance
                // stays as it is.
                for (Gift gift : giftList) {
                    if (gift.getId() == sendGiftId) {
                        int amount = Preference.getInt(this, "diamond");
                        int price = gift.getDiamond();
                        int lastedAmount = amount - price * sendGiftAmount;

                        Preference.saveInt(this, "diamond", lastedAmount);
                        break;
                    }
                }
            }
            EventBus.getDefault().post(new CustomEvent(16004, message));
        } else {
            EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
        }
    }

    private void sendPreferGift(int giftId, String preferId,int sendGiftGiftAmount){
        try {
            JSONObject giftData = new JSONObject();
            giftData.put("receiverId", preferId);
            giftData.put("giftId", giftId);
            giftData.put("giftAmount", sendGiftGiftAmount);
            //金币or钻石
            giftData.put("giftCurType", "diamond");
            Log.d("XQRoomActivity===", "sendPreferGift: "+giftData.toString());
            XQApplication.getClient(this).request("hall.hallHandler.sendGift", giftData.toString(), new PreferGiftHandler(this, giftId, sendGiftGiftAmount));
        } catch (Exception e) {
            Log.d("XQRoomActivity===", "sendGift: " + e.getMessage() + e.getCause());
        }
    }
    private void hideCustomDialog() {
        if (null != userPreferDialog && userPreferDialog.isShowing()) {
            userPreferDialog.dismiss();
        }
    }

    // event codes: 16007-16009 open the rank list, 16010-16012 only refresh the avatars
    private void updateSpeakerRanks(String streamId, boolean isOwner) {
        if (FormatUtil.isEmpty(streamId)) {
            return;
        }

        // Only list positions 0 to 2 have rank slots, and any later match is ignored. A speaker
        // needs both uid and stream id, and the loop does not stop at the first match. If two
        // speakers share a stream id, each one sends a request.
        for (int i = 0; i < chatSpeakerList.size(); i++) {
            ChatSpeaker chatSpeaker = chatSpeakerList.get(i);
            if (FormatUtil.isNotEmpty(chatSpeaker.getUid()) && FormatUtil.isNotEmpty(chatSpeaker.getStreamId())) {
                if (streamId.equals(chatSpeaker.getStreamId())) {
                    switch (i) {
                        case 0:
                            if (isOwner) {
                                getSpeakerRank(16007, chatSpeaker.getUid());
                            } else {
                                getSpeakerRank(16010, chatSpeaker.getUid());
                            }
                            break;
                        case 1:
                            if (isOwner) {
                                getSpeakerRank(16008, chatSpeaker.getUid());
                            } else {
                                getSpeakerRank(16011, chatSpeaker.getUid());
                            }
                            break;
                        case 2:
                            if (isOwner) {
                                getSpeakerRank(16009, chatSpeaker.getUid());
                            } else {
                                getSpeakerRank(16012, chatSpeaker.getUid());
                            }
                            break;
                    }
                }
            }
        }
    }

    private static class EventForwardHandler implements OnDataHandler {

        private WeakReference<XQRoomActivity> mAc;
        private int event;

        /**
         * The event code chosen at request time travels with the reply, so the subscriber knows
         * which slot and which mode the ranks belong to.
         */
        private EventForwardHandler(XQRoomActivity ac, int event) {
            mAc = new WeakReference<XQRoomActivity>(ac);
            this.event = event;
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if(mAc.get() != null && !mAc.get().isDestroyed()) {
                EventBus.getDefault().post(new CustomEvent(event, message));
            }
        }
    }

    private void getSpeakerRank(int event, String uid){
        // Without a uid no request is made, and the slot keeps whatever it showed before. Errors
        // while building or sending are ignored.
        if (FormatUtil.isEmpty(uid)) {
            return;
        }
        try {
            JSONObject speaker = new JSONObject();
            speaker.put("speakerId", uid);
            XQApplication.getClient(this).request("chat.chatHandler.speakerRank", speaker.toString(), new EventForwardHandler(this, event));
        } catch (Exception e) {
        }
    }

    private void parseSpeakerRank(int event, PomeloMessage.Message message) {
        Gson gson = new Gson();
        SpeakerRankResponse speakerRankResponse = gson.fromJson(message.getBodyJson().toString(), SpeakerRankResponse.class);
        updateRankAvatar(event, speakerRankResponse.getSpeakerRanks());
        // Avatars are refreshed for every rank event, but only 16007 to 16009 open the list
        // dialog. Those three use the speaker's stream id as the list title.
        switch (event) {
            case 16007:
                updateRanksList(chatSpeakerList.get(0).getStreamId(), speakerRankResponse);
                break;
            case 16008:
                updateRanksList(chatSpeakerList.get(1).getStreamId(), speakerRankResponse);
                break;
            case 16009:
                updateRanksList(chatSpeakerList.get(2).getStreamId(), speakerRankResponse);
                break;
        }
    }

    private void updateRanksList(String rankName, SpeakerRankResponse speakerRankResponse) {
        // With no stream id there is no title, so the dialog is left unchanged. The avatars were
        // already updated by then.
        if (FormatUtil.isEmpty(rankName)) {
            return;
        }

        speakerRankResponse.setRankName(rankName);

        customDialog.setDataAndEvent(speakerRankResponse, null);
        customDialog.setCanceledOnTouchOutside(true);
    }


    private void parseRoomTopAvatar(String position, ArrayList<String> avators) {

        if (null == avators) {
            avators = new ArrayList<>();
        }
        switch (position) {
            case "owner":
                // All three slots are hidden before any are shown. A shorter list therefore leaves
                // no avatars from the previous update. Only the first three avatars are drawn, and
                // an unknown position changes nothing.
                avatar_rank_owner1.setVisibility(View.GONE);
                avatar_rank_owner2.setVisibility(View.GONE);
                avatar_rank_owner3.setVisibility(View.GONE);

                for (int i = 0; i < avators.size(); i++) {
                    String avatar = avators.get(i);
                    switch (i) {
                        case 0:
                            showImg(avatar_rank_owner1, avatar);
                            break;
                        case 1:
                            showImg(avatar_rank_owner2, avatar);
                            break;
                        case 2:
                            showImg(avatar_rank_owner3, avatar);
                            break;
                    }
                }
                break;
            case "speaker0":
                avatar_rank_guest11.setVisibility(View.GONE);
                avatar_rank_guest12.setVisibility(View.GONE);
                avatar_rank_guest13.setVisibility(View.GONE);

                for (int i = 0; i < avators.size(); i++) {
                    String avatar = avators.get(i);
                    switch (i) {
                        case 0:
                            showImg(avatar_rank_guest11, avatar);
                            break;
                        case 1:
                            showImg(avatar_rank_guest12, avatar);
                            break;
                        case 2:
                            showImg(avatar_rank_guest13, avatar);
                            break;
                    }
                }
                break;
            case "speaker1":
                avatar_rank_guest21.setVisibility(View.GONE);
                avatar_rank_guest22.setVisibility(View.GONE);
                avatar_rank_guest23.setVisibility(View.GONE);

                for (int i = 0; i < avators.size(); i++) {
                    String avatar = avators.get(i);
                    switch (i) {
                        case 0:
                            showImg(avatar_rank_guest21, avatar);
                            break;
                        case 1:
                            showImg(avatar_rank_guest22, avatar);
                            break;
                        case 2:
                            showImg(avatar_rank_guest23, avatar);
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

    private void showImg(ImageView imageView, String avatar) {
        // An empty avatar keeps its slot hidden. The caller has already set it to GONE.
        if (FormatUtil.isNotEmpty(avatar)) {
            imageView.setVisibility(View.VISIBLE);
            // "http" also matches "https" URLs, so any absolute address is used as is. Other
            // values are treated as a path under the avatar CDN.
            if (avatar.startsWith("http")) {
                ImageUtil.showImg(this, avatar, imageView, true);
            } else {
                ImageUtil.showImg(this, "https://cdn.example/user/avatar/v1/" + avatar, imageView, true);
            }

        }
    }

    private void updateRankAvatar(int event, ArrayList<SpeakerRankResponse.SpeakerRanks> speakerRanks) {
        ArrayList<String> avatars = new ArrayList<>();
        // Null ranks become an empty list, which hides all three slots.
        if (null != speakerRanks) {
            for (SpeakerRankResponse.SpeakerRanks speakerRank : speakerRanks) {
                avatars.add(speakerRank.getAvatar());
            }
        }

        // Event pairs map to list positions. 16007/16010 go to index 0 and the "owner" slot.
        // 16008/16011 go to index 1 and "speaker0". 16009/16012 go to index 2 and "speaker1". The
        // "speakerN" names are one lower than the list index.
        switch (event) {
            case 16007:
            case 16010:
                parseRoomTopAvatar("owner", avatars);
                try {
                    // The avatars are also stored under the speaker's uid, so they can be found
                    // again later. Any failure while storing is ignored and does not undo the
                    // on-screen update.
                    if (null != avatarObject) {
                        avatarObject.put(chatSpeakerList.get(0).getUid(), avatars);
                    }
                } catch (Exception e) {
                }
                break;
            case 16008:
            case 16011:
                parseRoomTopAvatar("speaker0", avatars);
                try {
                    if (null != avatarObject) {
                        avatarObject.put(chatSpeakerList.get(1).getUid(), avatars);
                    }
                } catch (Exception e) {
                }
                break;
            case 16009:
            case 16012:
                parseRoomTopAvatar("speaker1", avatars);
                try {
                    if (null != avatarObject) {
                        avatarObject.put(chatSpeakerList.get(2).getUid(), avatars);
                    }
                } catch (Exception e) {
                }
                break;
        }
    }

    private void initRankAvatar(int position, ArrayList<String> avatars) {
        // Null means no ranks, so the slots for that position are cleared.
        if (null == avatars) {
            avatars = new ArrayList<>();
        }

        switch (position) {
            case 0:
                parseRoomTopAvatar("owner", avatars);
                break;
            case 1:
                parseRoomTopAvatar("speaker0", avatars);
                break;
            case 2:
                parseRoomTopAvatar("speaker1", avatars);
                break;
        }
    }

    private void checkHostComment() {

        // This applies only in room type "1", and only when the current user is the speaker at
        // index 1. The post carries the uid and avatar of the index-0 speaker.
        if ("1".equals(roomType)
                && chatSpeakerList != null
                && chatSpeakerList.size() > 1
                && FormatUtil.isNotEmpty(chatSpeakerList.get(1).getUid())
                && chatSpeakerList.get(1).getUid().equals(Preference.getString(this, "userId"))) {

            // This only posts the event and leaves commentShowed unchanged. The flag is set by
            // checkHostComment2 once the dialog is built.
            if (!commentShowed) {

                EventBus.getDefault().post(new CustomEvent(50010, chatSpeakerList.get(0).getUid(), chatSpeakerList.get(0).getStreamAvatar()));

            }
        }

    }

    private void checkHostComment2() {

        if ("1".equals(roomType)
                && chatSpeakerList != null
                && chatSpeakerList.size() > 1
                && FormatUtil.isNotEmpty(chatSpeakerList.get(1).getUid())
                && chatSpeakerList.get(1).getUid().equals(Preference.getString(this, "userId"))) {

            // The flag is set before the dialog is filled, so a later exit through
            // checkHostComment does not post the comment event again.
            commentShowed = true;

            // One dialog is created lazily and then reused for later calls.
            if (null == userCommentDialog) {
                userCommentDialog = new UserCommentDialog(this);
            }

            Bundle bundle = new Bundle();
            bundle.putString("uid", chatSpeakerList.get(0).getUid());
            bundle.putString("avatar", chatSpeakerList.get(0).getStreamAvatar());
            userCommentDialog.setDataAndEvent(bundle, new UserCommentDialog.OnClickEvent() {
                @Override
                public void onConfirm(String comment, int grade) {
                    if (null != userPresenter)
                        userPresenter.postComment(comment, grade);
                }
            });

        }

    }

    @Override
    public void onBackPressed() {

        // The owner must confirm before leaving. Each choice is logged with its own tracking code.
        if (isOwner) {
            userPresenter.traceAll(DeviceUtil.getTrackMap(this, "1015200000000", "直播间页面", "返回", null, null));

            new AlertDialog.Builder(this)
                    .setMessage("是否退出本次相亲")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomActivity.this, "1015201100000", "直播间页面", "返回-确认", null, null));

                            dialog.dismiss();

                            XQRoomActivity.this.finish();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomActivity.this, "1015201000000", "直播间页面", "返回-取消", null, null));

                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        } else {

            // For other users, the first back press opens the other-rooms panel and starts its
            // list request.
            if (layout_other_room.getVisibility() == View.GONE) {
                getRoomList();

                layout_other_room.setVisibility(View.VISIBLE);
            } else {

                // A second press within 2000 ms leaves the room. For example, presses at t and
                // t+1500 exit, while t+2500 shows the toast again and restarts the window.
                // exitTime starts at 0, so the first press after the panel opens always shows the
                // toast.
                if((System.currentTimeMillis()-exitTime) > 2000){
                    exitTime = System.currentTimeMillis();
                    ToastUtil.show(this, "再按一次退出");
                } else {

                    // The comment check runs before finish() so its event is posted while the
                    // activity is still alive.
                    checkHostComment();
                    finish();
                }

            }



        }

    }

    private static class MessageForwardHandler13002 implements OnDataHandler {

        private WeakReference<XQRoomActivity> mAc;

        private MessageForwardHandler13002(XQRoomActivity ac) {
            mAc = new WeakReference<XQRoomActivity>(ac);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if(mAc.get() != null && !mAc.get().isDestroyed()) {
                EventBus.getDefault().post(new CustomEvent(13002, message));
            }
        }
    }

    private void getRoomList(){

        try {
            JSONObject param = new JSONObject();
            param.put("type","room");
            // The limit is sent as the string "10", not as a number.
            param.put("limit","10");

            // The reply is forwarded unchanged as event 13002. The activity is the subscriber that
            // handles it.
            XQApplication.getClient(this).request("hall.hallHandler.getRoomList", param.toString(), new MessageForwardHandler13002(this));
        } catch (Exception e) {
            Log.d("XQRoomActivity===", "getRoomList: " + e.getMessage()+e.getCause());
        }
    }

    private void checkOnlineReward(){

        try {
            JSONObject data = new JSONObject();
            XQApplication.getClient(this).request("chat.chatHandler.onlineInfo", data.toString(), new OnlineInfoHandler(this));
        } catch (Exception e) {
            Log.d("XQRoomActivity===", "getRoomList: " + e.getMessage()+e.getCause());
        }
    }


    private void parseOnlineRewardCheck(OnlineInfoResponse onlineInfoResponse){

        onlineInfoResponse.setRoomType(roomType);
        customDialog.setDataAndEvent(onlineInfoResponse, new CustomDialog.OnClickEvent() {
            @Override
            public void onConfirm(Object t) {
                // Only string choices are handled. "getReward" claims the reward, and any other
                // string is passed on as the argument to getFreezeReward.
                if(t instanceof String) {
                    String res = (String) t;
                    Log.d("XQRoomActivity===", "onConfirm: " + res);
                    switch (res) {
                        case "getReward":
                            getReward();
                            break;
                        default:
                            getFreezeReward(res);
                            break;
                    }
                }
            }
        });
    }

    private void getReward(){

        // The reward is tied to the speaker at index 0. Without that uid, no request is sent.
        if (FormatUtil.isEmpty(chatSpeakerList.get(0).getUid())) {
            return;
        }

        try {
            JSONObject data = new JSONObject();
            data.put("ownerUid", chatSpeakerList.get(0).getUid());

            XQApplication.getClient(this).request("hall.hallHandler.onlineReward", data.toString(), new OnlineRewardHandler(this));
        } catch (Exception e) {
            Log.d("XQRoomActivity===", "getRoomList: " + e.getMessage()+e.getCause());
        }
    }

    private static class OnlineRewardHandler implements OnDataHandler {

        private WeakReference<XQRoomActivity> mAc;

        private OnlineRewardHandler(XQRoomActivity ac) {
            mAc = new WeakReference<XQRoomActivity>(ac);

        }

        @Override
        public void onData(PomeloMessage.Message message) {

            if (mAc.get() != null && !mAc.get().isDestroyed()) {
                Gson gson = new Gson();
                BaseResponse baseResponse = gson.fromJson(message.getBodyJson().toString(), BaseResponse.class);
                if (baseResponse.getCode() == 200) {
                    // Success sends no payload, only the event code.
                    EventBus.getDefault().post(new CustomEvent(16014));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                }
            }

        }
    }


    private void getFreezeReward(String date) {
        // The request is skipped when speaker slot 0 has no uid.
        if (FormatUtil.isEmpty(chatSpeakerList.get(0).getUid())) return;
        try {
            JSONObject object = new JSONObject();
            object.put("date", date);
            XQApplication.getClient(this).request("chat.chatHandler.onlineRewardUnfreeze", object.toString(), new RewardUnfreezeHandler(this));
        } catch (Exception e) {
            Log.d("XQRoomActivity===", "getRoomList: " + e.getMessage() + e.getCause());
        }
    }

    /**
     * Replies can arrive after the room is closed. The handler is static and holds the activity
     * weakly, so a pending request never keeps it alive, and a late reply is dropped.
     */
    private static class RewardUnfreezeHandler implements OnDataHandler {
        private WeakReference<XQRoomActivity> activityRef;

        private RewardUnfreezeHandler(XQRoomActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (activityRef.get() == null || activityRef.get().isDestroyed()) return;
            BaseResponse response = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
            // This reply and CodeCheckHandler's count as success only on code 200. The kick,
            // forbid and online-info handlers check for error == 0 instead, so keep each test as
            // it is.
            if (response.getCode() == 200) {
                EventBus.getDefault().post(new CustomEvent(16030));
            } else {
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(response.getError())));
            }
        }
    }


    /**
     * This lifts the local mute: the flag is cleared and typing is allowed again.
     */
    private void resetMessageSend() {
        ToastUtil.show(this, "您的禁言已被解禁");
        isForbidSpeak = false;
        input_message.setEnabled(true);
    }

    /**
     * A one-second tick. TIME counts ticks, and the diamond label is refreshed only when the
     * stored userGender is not 2.
     */
    private void updateTimeAndDiamond() {
        TIME++;
        if (special_time != null && special_diamond != null) {
            special_time.setText(FormatUtil.formatTimeInChat(TIME));
            if (Preference.getInt(this, "userGender") != 2) {
                special_diamond.setText(String.format("%s", Preference.getInt(this, "diamond")));
            }
        }

        // The tick re-queues itself, so the loop ends only when timeHandler is null.
        if (timeHandler != null)
            timeHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * 专享通道
     */
    private void speakerExclusive() {
        // The next tick is queued before any balance check, so the minute cycle keeps running
        // while the dialog is open. It stops only when speakerExclusiveHandler is null.
        if (speakerExclusiveHandler != null)
            speakerExclusiveHandler.sendEmptyMessageDelayed(0, 60 * 1000L);
        int diamond = Preference.getInt(this, "diamond");
        // Exactly 20 counts as low: nothing is deducted, and the user gets the one-minute warning
        // instead.
        if (diamond <= 20) {
            // tiped makes the prompt appear once per low-balance stretch. It is cleared only when
            // a later tick sees more than 20, such as after a recharge.
            if (!tiped) {
                tiped = true;
                new AlertDialog.Builder(this)
                        .setMessage("你的爱心数量还可相亲1分钟，1分钟后将自动下麦。是否立即充值爱心？")
                        .setPositiveButton("充值", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                userPreferDialog.setDataAndEvent("charge", new UserPreferDialog.OnClickEvent() {
                                    @Override
                                    public void onConfirm(Object value) {
                                        if (value instanceof Charge) {
                                            Log.d("XQRoomActivity===", "onConfirm:Charge== " + value.toString());
                                            // Amount and price are kept on the activity; only
                                            // goodsId, goodsType and source go into the order
                                            // request.
                                            fromBD = false;
                                            Charge charge = (Charge) value;
                                            goodsCount = charge.getDiamond();
                                            goodsPrice = charge.getPrice();
                                            Map<String, Object> map = new HashMap<>();
                                            map.put("goodsId", charge.getId());
                                            map.put("goodsType", "diamond");
                                            map.put("source", 1);
                                            // A chargeType of 0 or 1 picks one of the two order
                                            // requests. Any other value creates no order, but the
                                            // trace below is still sent.
                                            switch (charge.getChargeType()) {
                                                case 0:
                                                    userPresenter.createOrder(map);
                                                    break;
                                                case 1:
                                                    userPresenter.createAliOrder(map);
                                                    break;
                                                default:
                                            }
                                            userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomActivity.this, "1015170000000", "直播间页面", "爱心充值", null, null));

                                        }
                                    }
                                });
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
            } else {
                finish();
            }
        } else {
            // With the balance above 20, the minute is deducted locally and the low-balance prompt
            // is armed again.
            tiped = false;
            Preference.saveInt(this, "diamond", diamond - 20);
        }
        // This request goes out on every tick, including the tick that calls finish(), and its
        // body is always an empty JSON object.
        try {
            JSONObject object = new JSONObject();
            XQApplication.getClient(this).request("hall.hallHandler.speakerExclusive", object.toString(), new ErrorNotifyHandler(this));
        } catch (Exception ignored) {
        }
    }

    private static class KickRoomHandler implements OnDataHandler {
        private WeakReference<XQRoomActivity> activityRef;
        private String tagText;

        private KickRoomHandler(XQRoomActivity activity, String tagText) {
            activityRef = new WeakReference<>(activity);
            this.tagText = tagText;
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (activityRef.get() == null || activityRef.get().isDestroyed()) return;
            BaseResponse response = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
            if (response.getError() == 0) {
                EventBus.getDefault().post(new CustomEvent(20015, tagText));
            } else {
                //失败
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(response.getError())));
            }
        }
    }

    private static class ErrorNotifyHandler implements OnDataHandler {
        private WeakReference<XQRoomActivity> activityRef;

        private ErrorNotifyHandler(XQRoomActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (activityRef.get() == null || activityRef.get().isDestroyed()) return;
            BaseResponse response = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
            // Only failures are reported; a successful reply posts nothing.
            if (response.getError() != 0) {
                EventBus.getDefault().post(new CustomEvent(20007));
            }

        }
    }

    private static class ForbidSpeakHandler implements OnDataHandler {
        private WeakReference<XQRoomActivity> activityRef;
        private String tagText;

        private ForbidSpeakHandler(XQRoomActivity activity, String tagText) {
            activityRef = new WeakReference<>(activity);
            this.tagText = tagText;
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (activityRef.get() == null || activityRef.get().isDestroyed()) return;
            BaseResponse response = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
            if (response.getError() == 0) {
                EventBus.getDefault().post(new CustomEvent(20014, tagText));
            } else {
                //失败
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(response.getError())));
            }
        }
    }

    /**
     * 注册微信支付
     */
    private void regToWx() {
        // The same id is used for creating the API and for registering the app.
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        api.registerApp("WX_APP_ID_PLACEHOLDER");
    }

    /**
     * All fields are copied unchanged from the server order, because the signature is computed
     * over them. orderId is stored before sending.
     */
    private void pay(OrderCreateResponse bean) {
        Log.d("XQRoomActivity===", "pay: " + bean.toString());
        orderId = bean.getOrderId();
        PayReq request = new PayReq();
        request.appId = bean.getAppid();
        request.partnerId = bean.getPartnerid();
        request.prepayId = bean.getPrepayid();
        request.packageValue = bean.getPackagevalue();
        request.nonceStr = bean.getNoncestr();
        request.timeStamp = bean.getTimestamp();
        request.sign = bean.getPaySign();
        api.sendReq(request);
    }


    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result map reaches
     * the main thread through mHandler as what = 1.
     */
    private void aliPay(OrderCreateAliResponse bean) {
        // 支付宝订单
        Log.d("XQRoomActivity===", "pay: " + bean.toString());
        orderId = bean.getOrderId();
        final String orderInfo = bean.getOrderInfo();   // 订单信息
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(XQRoomActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 在子线程中支付，结果交给 mHandler
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * The image is chosen from speaker slot 2, then slot 1, then the user's own avatar, each with
     * a matching title. chatSpeakerList must hold at least three entries. A path without "http",
     * such as "a.jpg", gets the avatar base URL prefixed.
     */
    public void shareToMiniWX() {
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(XQRoomActivity.this, "WX_APP_ID_PLACEHOLDER");
        if (!iwxapi.isWXAppInstalled()) {
            ToastUtil.show(XQRoomActivity.this, "请先安装微信客户端");
            return;
        }
        StringBuilder builder = new StringBuilder();

        String img2 = chatSpeakerList.get(2).getStreamAvatar();
        String img1 = chatSpeakerList.get(1).getStreamAvatar();

        String img = null;
        if (FormatUtil.isNotEmpty(img2)) {
            builder.append("发现一个单身美女正在相亲，不要错过！");
            if (!img2.startsWith("http")) {
                img2 = "https://cdn.example/user/avatar/v1/" + img2;
            }
            img = img2;
        } else if (FormatUtil.isNotEmpty(img1)) {
            builder.append("发现一个条件不错的男嘉宾正在相亲，快来看看！");
            if (!img1.startsWith("http")) {
                img1 = "https://cdn.example/user/avatar/v1/" + img1;
            }
            img = img1;
        } else {
            builder.append("我在伊对缘房间里等你！");
            if (!Preference.getString(this, "avatar").startsWith("http")) {
                img = "https://cdn.example/user/avatar/v1/" + Preference.getString(this, "avatar");
            } else {
                img = Preference.getString(this, "avatar");
            }
        }
        final Share share = new Share();
        share.setImg(img);
        share.setContent(builder.toString());
        new ImageTask(share.getImg(), new ImageTask.ImageLoadListener() {
            @Override
            public void onImageLoaded(Bitmap bitmap) {
                // The image loads asynchronously, and share() only runs when the bitmap is not
                // null.
                share(share, bitmap);
            }
        }).execute();
    }

    private void share(Share share, Bitmap bitmap) {
        if (bitmap != null) {
            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            miniProgramObj.webpageUrl = "http://www.qq.com"; // 兼容低版本的网页链接
            miniProgramObj.miniprogramType = 0;// 正式版:0，测试版:1，体验版:2
            miniProgramObj.userName = "gh_placeholder";     // 小程序原始id
            miniProgramObj.path = String.format("pages/index/index?inviteCode=%s&rid=%s&roomType=%s", Preference.getString(this, "inviteCode"), rid, roomType);            //小程序页面路径

            WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
            msg.title = share.getContent();                    // 小程序消息title
            // The cover is scaled to 300x240. At 4 bytes per pixel that is 288,000 bytes before
            // encoding, which is the size logged below.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 300, 240, true);
            Log.d("XQRoomActivity===", "share:size== " + scaled.getByteCount());
            // The full-size bitmap is freed here; only scaled is read after this.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            msg.thumbData = FileUtil.parseBmpToBytes(scaled);                      // 小程序消息封面图片


            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // A millisecond timestamp gives each request its own transaction id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // WXSceneSession sends to a single chat, not to Moments.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            Log.d("XQRoomActivity===", "shareToMiniWX: " + req.toString());
            WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER").sendReq(req);
            // Storing "main" here is the only thing that differs from share2(), which stores an
            // empty tag.
            Preference.saveString(this, "key_share_tag", "main");

        }
    }

    /**
     * This matches shareToMiniWX() step for step, except that the result goes through share2().
     */
    public void shareToMiniWX2() {
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(XQRoomActivity.this, "WX_APP_ID_PLACEHOLDER");
        if (!iwxapi.isWXAppInstalled()) {
            ToastUtil.show(XQRoomActivity.this, "请先安装微信客户端");
            return;
        }
        StringBuilder builder = new StringBuilder();

        String img2 = chatSpeakerList.get(2).getStreamAvatar();
        String img1 = chatSpeakerList.get(1).getStreamAvatar();

        String img = null;
        if (FormatUtil.isNotEmpty(img2)) {
            builder.append("发现一个单身美女正在相亲，不要错过！");
            if (!img2.startsWith("http")) {
                img2 = "https://cdn.example/user/avatar/v1/" + img2;
            }
            img = img2;
        } else if (FormatUtil.isNotEmpty(img1)) {
            builder.append("发现一个条件不错的男嘉宾正在相亲，快来看看！");
            if (!img1.startsWith("http")) {
                img1 = "https://cdn.example/user/avatar/v1/" + img1;
            }
            img = img1;
        } else {
            builder.append("我在伊对缘房间里等你！");
            if (!Preference.getString(this, "avatar").startsWith("http")) {
                img = "https://cdn.example/user/avatar/v1/" + Preference.getString(this, "avatar");
            } else {
                img = Preference.getString(this, "avatar");
            }
        }
        final Share share = new Share();
        share.setImg(img);
        share.setContent(builder.toString());
        new ImageTask(share.getImg(), new ImageTask.ImageLoadListener() {
            @Override
            public void onImageLoaded(Bitmap bitmap) {
                share2(share, bitmap);
            }
        }).execute();
    }

    private void share2(Share share, Bitmap bitmap) {
        if (bitmap != null) {
            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            miniProgramObj.webpageUrl = "http://www.qq.com"; // 兼容低版本的网页链接
            miniProgramObj.miniprogramType = 0;// 正式版:0，测试版:1，体验版:2
            miniProgramObj.userName = "gh_placeholder";     // 小程序原始id
            miniProgramObj.path = String.format("pages/index/index?inviteCode=%s&rid=%s&roomType=%s", Preference.getString(this, "inviteCode"), rid, roomType);            //小程序页面路径

            WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
            msg.title = share.getContent();                    // 小程序消息title
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 300, 240, true);
            Log.d("XQRoomActivity===", "share:size== " + scaled.getByteCount());
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            msg.thumbData = FileUtil.parseBmpToBytes(scaled);                      // 小程序消息封面图片


            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            Log.d("XQRoomActivity===", "shareToMiniWX: " + req.toString());
            WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER").sendReq(req);
            Preference.saveString(this, "key_share_tag", "");
        }
    }

    /**
     * The ban length is always 24. The target id travels with the handler so that the success
     * event names the user.
     */
    private void changeSpeakerForbid(String id) {
        try {
            JSONObject object = new JSONObject();
            object.put("forbidId", id);
            object.put("time", 24);
            XQApplication.getClient(this).request("chat.chatHandler.forbid", object.toString(), new ForbidSpeakHandler(this, id));
        } catch (Exception ignored) {
        }
    }

    /**
     * The kick request reuses the "forbidId" and "time" keys of the forbid request, and the id is
     * again passed to the handler for the success event.
     */
    private void kickCustomer(String id) {
        try {
            JSONObject object = new JSONObject();
            object.put("forbidId", id);
            object.put("time", 24);
            XQApplication.getClient(this).request("chat.chatHandler.kickRoom", object.toString(), new KickRoomHandler(this, id));
        } catch (Exception ignored) {
        }
    }

    /**
     * Pending messages are cleared first, so an earlier timer cannot cut this display short.
     * Message 1 follows 3 seconds after the view appears.
     */
    private void showSpecialGift() {
        specialHandler.removeCallbacksAndMessages(null);
        showAnimator.start();
        layout_special_gift.setVisibility(View.VISIBLE);
        specialHandler.sendEmptyMessageDelayed(1, 3000);
    }

    /**
     * This only starts the hide animation and queues message 2 after 3 seconds; the view's
     * visibility is not changed here.
     */
    private void hideGift() {
        specialHandler.removeCallbacksAndMessages(null);
        hideAnimator.start();
        specialHandler.sendEmptyMessageDelayed(2, 3000);
    }

    private void loverMatch(String sendUid, String receiveUid) {
        try {
            JSONObject object = new JSONObject();
            object.put("sendUid", sendUid);
            object.put("receiveUid", receiveUid);
            XQApplication.getClient(this).request("chat.chatHandler.loverMatch", object.toString(), new InviteSuccessHandler(this));
        } catch (Exception ignored) {
        }
    }

    private void loverBind() {
        // Nothing is sent when no sendUid has been recorded.
        if (FormatUtil.isEmpty(sendUid)) return;
        try {
            JSONObject object = new JSONObject();
            object.put("sendUid", sendUid);
            XQApplication.getClient(this).request("chat.chatHandler.loverBind", object.toString(), new ShareSuccessHandler(this));
        } catch (Exception ignored) {
        }
    }

    /**
     * Content and image name come from stored preferences. The image name is appended to the
     * picture base URL as is.
     */
    public void shareToMiniWXShare() {
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(XQRoomActivity.this, "WX_APP_ID_PLACEHOLDER");
        if (!iwxapi.isWXAppInstalled()) {
            ToastUtil.show(XQRoomActivity.this, "请先安装微信客户端");
            return;
        }
        final String shareContent = Preference.getString(this, "key_tag_share_content");
        final String shareImg = Preference.getString(this, "key_tag_share_img");
        new ImageTask("https://cdn.example/pic/bg/" + shareImg, new ImageTask.ImageLoadListener() {
            @Override
            public void onImageLoaded(Bitmap bitmap) {
                shareShare(shareContent, bitmap);
            }
        }).execute();
    }


    @Override
    public int layoutResId() {
        return com.fenrora.yiduiyuan.R.layout.activity_xq_room;
    }

    private void request() {
    }

    private void checkShareCondition() {
    }

    /**
     * Shares a mini program card to a WeChat chat, with desc as the title and bitmap as the
     * thumbnail. A null bitmap makes this a no-op: nothing is tracked, sent or saved. The caller
     * must not use bitmap after this call, because it is recycled here.
     */
    private void shareShare(String desc, Bitmap bitmap) {
        if (bitmap != null) {
            WXMiniProgramObject miniProgramObject = new WXMiniProgramObject();
            miniProgramObject.webpageUrl = "http://www.qq.com";
            // 0 selects the release build of the mini program.
            miniProgramObject.miniprogramType = 0;
            miniProgramObject.userName = "YOUR_MINI_PROGRAM_ID";
            String shareTagId = Preference.getString(this, "key_tag_share_id");
            // inviteCode and shareId are joined into the query string as read from preferences,
            // without escaping. A value missing from preferences goes in as whatever
            // Preference.getString returns for it.
            String link = "pages/index/index?" + "inviteCode=" + Preference.getString(XQRoomActivity.this, "inviteCode") + "&shareId=" + shareTagId;
            miniProgramObject.path = link;
            // The tracking event is sent before the share request, so it is recorded even if
            // WeChat rejects or never opens the share.
            userPresenter.traceAll(DeviceUtil.getTrackMap(this,
                    "1024000000000",
                    "分享上麦",
                    null,
                    null,
                    "1000"));
            WXMediaMessage msg = new WXMediaMessage(miniProgramObject);
            msg.title = desc;
            // A fixed 300x240 thumbnail keeps thumbData small. The source aspect ratio is not
            // kept, so other shapes are stretched.
            Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, 300, 240, true);
            // The original is recycled right after scaling; only bitmap2 may be touched from here
            // on.
            if (bitmap2 != bitmap) {
                bitmap.recycle();
            }
            byte[] bytes = FileUtil.parseBmpToBytes(bitmap2);
            msg.thumbData = bytes;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction only needs to be unique per request. Two shares within the same
            // millisecond would get the same value.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // WXSceneSession sends to a single chat or group rather than to Moments.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            // The API object is built for each share and never registered here.
            final IWXAPI api = WXAPIFactory.createWXAPI(XQRoomActivity.this, "YOUR_WX_APP_ID");
            api.sendReq(req);
            // This is written after sendReq returns, not when WeChat confirms, so it is set
            // whether or not the user completes the share.
            Preference.saveString(this, "key_share_tag", "main");
        }
    }

    /**
     * Invite-from-outside reply. Code 200 posts 16014 with no payload.
     */
    private static class InviteFromOutsideHandler implements OnDataHandler {

        private WeakReference<XQRoomActivity> activityWeakReference;

        private InviteFromOutsideHandler(XQRoomActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            XQRoomActivity activity = activityWeakReference.get();
            if (null != activity && !activity.isDestroyed()) {
                String json = data.getBodyJson().toString();
                BaseResponse baseResponse = new Gson().fromJson(json, BaseResponse.class);
                if (baseResponse.getCode() == 200) {
                    EventBus.getDefault().post(new CustomEvent(16014));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                }
            }
        }
    }

    /**
     * Share reply. Code 200 posts 50004.
     */
    private static class ShareSuccessHandler implements OnDataHandler {

        private WeakReference<XQRoomActivity> activityWeakReference;

        private ShareSuccessHandler(XQRoomActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            XQRoomActivity activity = activityWeakReference.get();
            if (null != activity && !activity.isDestroyed()) {
                String json = data.getBodyJson().toString();
                BaseResponse baseResponse = new Gson().fromJson(json, BaseResponse.class);
                if (baseResponse.getCode() == 200) {
                    EventBus.getDefault().post(new CustomEvent(50004));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                }
            }
        }
    }

    /**
     * Code 200 forwards the raw message as 16002. Anything else posts 15002.
     */
    private static class RoomOpMessageHandler16002 implements OnDataHandler {

        private WeakReference<XQRoomActivity> activityWeakReference;

        private RoomOpMessageHandler16002(XQRoomActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            XQRoomActivity activity = activityWeakReference.get();
            if (null != activity && !activity.isDestroyed()) {
                String json = data.getBodyJson().toString();
                BaseResponse request = new Gson().fromJson(json, BaseResponse.class);
                if (request.getCode() == 200) {
                    EventBus.getDefault().post(new CustomEvent(16002, data));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(request.getError())));
                }
            }
        }
    }

    /**
     * Code 200 posts 16000, and anything else posts 15002.
     */
    private static class RoomOpSuccessHandler implements OnDataHandler {

        private WeakReference<XQRoomActivity> activityWeakReference;

        private RoomOpSuccessHandler(XQRoomActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            XQRoomActivity activity = activityWeakReference.get();
            if (null != activity && !activity.isDestroyed()) {
                String json = data.getBodyJson().toString();
                BaseResponse baseResponse = new Gson().fromJson(json, BaseResponse.class);
                if (baseResponse.getCode() == 200) {
                    EventBus.getDefault().post(new CustomEvent(16000));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                }
            }
        }
    }

    /**
     * The strictest check here: success needs both error == 0 and code == 200. If either fails,
     * 15002 is posted with whatever the error field holds, which may be 0.
     */
    private static class InviteSuccessHandler implements OnDataHandler {

        private WeakReference<XQRoomActivity> activityWeakReference;

        private InviteSuccessHandler(XQRoomActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            XQRoomActivity activity = activityWeakReference.get();
            if (null != activity && !activity.isDestroyed()) {
                String json = data.getBodyJson().toString();
                BaseResponse baseResponse = new Gson().fromJson(json, BaseResponse.class);
                if (baseResponse.getError() == 0 && baseResponse.getCode() == 200) {
                    EventBus.getDefault().post(new CustomEvent(50003));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                }
            }
        }
    }

    /**
     * Rotates the type through a fixed cycle, 300000 to 600000 to 60000 and back to 300000. A what
     * outside these three is ignored, so the rotation stops there.
     */
    private static class RecommendHandler2 extends android.os.Handler {

        private WeakReference<XQRoomActivity> activityWeakReference;

        private RecommendHandler2(XQRoomActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            XQRoomActivity activity = activityWeakReference.get();
            if (null != activity && !activity.isDestroyed()) {
                switch (msg.what) {
                    case 300000:
                        activity.changeType(600000);
                        break;
                    case 600000:
                        activity.changeType(60000);
                        break;
                    case 60000:
                        activity.changeType(300000);
                        break;
                }
            }
        }
    }

    /**
     * Package-private, unlike its siblings. Any message re-runs checkSendGiftList.
     */
    static class GiftHandler2 extends android.os.Handler {

        private WeakReference<XQRoomActivity> activityWeakReference;

        private GiftHandler2(XQRoomActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            XQRoomActivity activity = activityWeakReference.get();
            if (null != activity && !activity.isDestroyed()) {
                activity.checkSendGiftList();
            }
        }

    }

    /**
     * 显示动画图片
     */
    private static class ShowImage3Runnable implements Runnable {
        final XQRoomActivity activity;

        ShowImage3Runnable(XQRoomActivity activity) {
            this.activity = activity;
        }

        /**
         * This touches a view, so it must run on the main thread. It only reveals animation_image3 and
         * never hides it.
         */
        @Override
        public void run() {
            activity.animation_image3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 通知礼物Handler
     */
    private static class GiftNotifyRunnable implements Runnable {
        final XQRoomActivity activity;

        GiftNotifyRunnable(XQRoomActivity activity) {
            this.activity = activity;
        }

        /**
         * The null check drops the signal when giftHandler is unset. Otherwise it sends an empty
         * message with what = 0.
         */
        @Override
        public void run() {
            if (activity.giftHandler != null) {
                activity.giftHandler.sendEmptyMessage(0);
            }
        }
    }
}
