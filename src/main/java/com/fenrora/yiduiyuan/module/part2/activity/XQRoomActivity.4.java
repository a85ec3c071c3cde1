package com.fenrora.yiduiyuan.module.part2.activity;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.fenrora.yiduiyuan.adapter.YDY_ChatAllAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_ChatMessageNewAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_GroupInfoInRoomAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_QLSetAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_XQRoomListAdapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.Charge;
import com.fenrora.yiduiyuan.base.ChatSpeaker;
import com.fenrora.yiduiyuan.base.WebActivity;
import com.fenrora.yiduiyuan.handler.OnItemChildClickHandler;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.module.part1.activity.GroupInfoActivity;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.shortResponse.GroupInfoResponse;
import com.fenrora.yiduiyuan.response.shortResponse.MainPageResponse;
import com.fenrora.yiduiyuan.response.shortResponse.XQRoomActive;
import com.fenrora.yiduiyuan.response.socketResponse.ActionApply;
import com.fenrora.yiduiyuan.response.socketResponse.ChatMessage;
import com.fenrora.yiduiyuan.response.socketResponse.EnterRoom;
import com.fenrora.yiduiyuan.response.socketResponse.Familiar;
import com.fenrora.yiduiyuan.response.socketResponse.NearBy;
import com.fenrora.yiduiyuan.response.socketResponse.XQList;
import com.fenrora.yiduiyuan.util.DeviceUtil;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.Angel1EnterView;
import com.fenrora.yiduiyuan.widget.Angel2EnterView;
import com.fenrora.yiduiyuan.widget.Angel3EnterView;
import com.fenrora.yiduiyuan.widget.BalloonView;
import com.fenrora.yiduiyuan.widget.BlessEnterView;
import com.fenrora.yiduiyuan.widget.CustomDialog;
import com.fenrora.yiduiyuan.widget.DiamondGiftView;
import com.fenrora.yiduiyuan.widget.UserPreferDialog;
import com.fenrora.yiduiyuan.widget.WrapContentLinearLayoutManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Live matchmaking room screen. It shows an anchor seat and two guest seats, chat, gifts, invites
 * and the eggs and activities running in the room, and it can switch to another room without being
 * recreated.
 */
public class XQRoomActivity extends BaseActivity implements UserView {

    private int EggAmount;
    private int INVITEGENDER;
    private int TIME;
    private int TITLETAG;
    private ArrayList<XQRoomActive> acList;
    private int acType;
    private ObjectAnimator acXAnimator;
    private ObjectAnimator acYAnimator;
    private YDY_ChatMessageNewAdapter adapter;
    private YDY_ChatAllAdapter allAdapter;
    private boolean allSelected;
    private ImageView anchor_avatar;
    private ImageView anchor_avatar_guest1;
    private ImageView anchor_avatar_guest1_type;
    private ImageView anchor_avatar_guest2;
    private ImageView anchor_avatar_guest2_type;
    private ImageView anchor_avatar_type;
    private TextView anchor_guest1_online;
    private TextView anchor_guest2_online;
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
    private Angel1EnterView angel1View;
    private Angel2EnterView angel2View;
    private Angel3EnterView angel3View;
    private DiamondGiftView animation100;
    private BalloonView animation6;
    ImageView animation_image3;
    private ArrayList<ActionApply> applyFemaleList;
    private ArrayList<ActionApply> applyMaleList;
    private JSONObject avatarObject;
    private ImageView avatar_rank_guest11;
    private ImageView avatar_rank_guest12;
    private ImageView avatar_rank_guest13;
    private ImageView avatar_rank_guest21;
    private ImageView avatar_rank_guest22;
    private ImageView avatar_rank_guest23;
    private ImageView avatar_rank_owner1;
    private ImageView avatar_rank_owner2;
    private ImageView avatar_rank_owner3;
    private View backView;
    //今日祝福相关
    private BlessEnterView blessEnterView;
    private ImageView btn_all_invite;
    private TextView btn_apply_tag;
    private TextView btn_gift_all;
    private TextView btn_gift_and_package;
    private View btn_group_info;
    private TextView btn_group_join;
    private ImageView btn_jd_left;
    private ImageView btn_jd_right;
    private TextView btn_send;
    private View btn_share;
    private View btn_share_tag;
    private TextView btn_title4;
    private ChatMessage cardMsg;
    private boolean changeRoom;
    private ArrayList<ChatSpeaker> chatSpeakerList;
    private String christmasUrl;
    private int countDown;
    private CustomDialog customDialog;
    private CustomDialog customVipDialog;
    private String danUrl;
    private DialogHandler2 dialogHandler;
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
    private EnterRoom enterRoom;
    private ArrayList<Familiar.User> familiarFemaleUserList;
    private ArrayList<Familiar.User> familiarMaleUserList;
    private ArrayList<Familiar.User> femailGroupUserList;
    private ArrayList<ChatMessage> femaleList;
    private ArrayList<NearBy.User> femaleUserList;
    private boolean firstToShow;
    private boolean fromBD;
    private boolean fromNotification;
    private String gid;
    GiftHandler2 giftHandler;
    private int goodsCount;
    private String goodsPrice;
    private YDY_GroupInfoInRoomAdapter groupAdapter;
    private ArrayList<GroupInfoResponse.Member> groupList;
    private int groupType;
    private View guest_info1;
    private View guest_info2;
    private TextView guest_info_declare;
    private ImageView guest_info_image;
    private TextView guest_info_title;
    private TextView header_title;
    private ObjectAnimator hideAnimator;
    private SVGAImageView imageView_svga;
    private SVGAImageView imageView_svga_special;
    private ImageView image_dan;
    private ImageView image_jd_left;
    private ImageView image_jd_right;
    private String indexBtn;
    private EditText input_message;
    private boolean isActive;
    private boolean isForbidSpeak;
    private boolean isInvited;
    private boolean isOwner;
    private ImageView iv_ac_tag1;
    private ImageView iv_ac_tag2;
    private ImageView iv_ac_tag3;
    private ImageView iv_ac_tag4;
    private ImageView iv_ac_tag5;
    private ImageView iv_ac_tag6;
    private ImageView iv_ql_icon;
    private ImageView iv_sp;
    private AlertDialog jdDialog;
    private AlertDialog jdGiftDialog;

    @Override
    public void initView() {
        shopEnterView = findViewById(com.fenrora.yiduiyuan.R.ViewIds.shopEnterView);
        indexBtn = Preference.getString(this,"key_tag_share_btn_room");

        womenKingEnterView = findViewById(com.fenrora.yiduiyuan.R.ViewIds.womenKingEnterView);
        blessEnterView = findViewById(com.fenrora.yiduiyuan.R.ViewIds.blessEnterView);

        layout_interest_not = findViewById(com.fenrora.yiduiyuan.R.ViewIds.layout_interest_not);
        layout_sp = findViewById(com.fenrora.yiduiyuan.R.ViewIds.layout_sp);
        iv_sp = findViewById(com.fenrora.yiduiyuan.R.ViewIds.iv_sp);
        findViewById(com.fenrora.yiduiyuan.R.ViewIds.iv_sp_close).setOnClickListener(new View.OnClickListener() {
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
        redPacketView = findViewById(com.fenrora.yiduiyuan.R.ViewIds.redPacketView);
        parentView = findViewById(com.fenrora.yiduiyuan.R.ViewIds.parentView);

        iv_ac_tag1 = findViewById(com.fenrora.yiduiyuan.R.ViewIds.iv_ac_tag1);
        iv_ac_tag2 = findViewById(com.fenrora.yiduiyuan.R.ViewIds.iv_ac_tag2);
        iv_ac_tag3 = findViewById(com.fenrora.yiduiyuan.R.ViewIds.iv_ac_tag3);
        iv_ac_tag4 = findViewById(com.fenrora.yiduiyuan.R.ViewIds.iv_ac_tag4);
        iv_ac_tag5 = findViewById(com.fenrora.yiduiyuan.R.ViewIds.iv_ac_tag5);
        iv_ac_tag6 = findViewById(com.fenrora.yiduiyuan.R.ViewIds.iv_ac_tag6);
        layout_christmas = (ImageView) findViewById(com.fenrora.yiduiyuan.R.ViewIds.layout_christmas);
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

        angel1View = findViewById(com.fenrora.yiduiyuan.R.ViewIds.angel1View);
        angel2View = findViewById(com.fenrora.yiduiyuan.R.ViewIds.angel2View);
        angel3View = findViewById(com.fenrora.yiduiyuan.R.ViewIds.angel3View);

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
            dialogHandler = new DialogHandler2(this);
            userPreferDialog = new UserPreferDialog(this, com.fenrora.yiduiyuan.R.style.UserPreferDialogStyle);
            customDialog= new CustomDialog(this,com.fenrora.yiduiyuan.R.style.UserPreferDialogStyle);
            customVipDialog= new CustomDialog(this,com.fenrora.yiduiyuan.R.style.UserPreferDialogStyle);


            View qlBindView = LayoutInflater.from(XQRoomActivity.this).inflate(com.fenrora.yiduiyuan.R.layout.dialog_ql_bind, null);
            iv_ql_icon = qlBindView.findViewById(com.fenrora.yiduiyuan.R.ViewIds.iv_ql_icon);
            tv_ql_title = qlBindView.findViewById(com.fenrora.yiduiyuan.R.ViewIds.tv_ql_title);
            tv_ql_title_sub = qlBindView.findViewById(com.fenrora.yiduiyuan.R.ViewIds.tv_ql_title_sub);
            qlBindView.findViewById(com.fenrora.yiduiyuan.R.ViewIds.tv_bind_confirm).setOnClickListener(new View.OnClickListener() {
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
            ImageView qlRuleTip = qlSetView.findViewById(com.fenrora.yiduiyuan.R.ViewIds.iv_ql_bind_rule_tip);
            ImageUtil.showImg(XQRoomActivity.this, com.fenrora.yiduiyuan.R.drawable.icon_ql_rule_tip, qlRuleTip, false);
            qlRuleTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (qlRuleDialog != null) {
                        qlRuleDialog.show();
                    }
                }
            });
            View qlSetCancel = qlSetView.findViewById(com.fenrora.yiduiyuan.R.ViewIds.tv_ql_set_cancel);
            View qlSetConfirm = qlSetView.findViewById(com.fenrora.yiduiyuan.R.ViewIds.tv_ql_set_confirm);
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
            RecyclerView qlApplyRecycler = qlSetView.findViewById(com.fenrora.yiduiyuan.R.ViewIds.qlRecyclerView);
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
            qlRuleView.findViewById(com.fenrora.yiduiyuan.R.ViewIds.dialog_rule_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (qlRuleDialog != null) {
                        qlRuleDialog.dismiss();
                    }
                }
            });
            qlRuleDialog = new AlertDialog.Builder(XQRoomActivity.this, com.fenrora.yiduiyuan.R.style.UserPreferDialogStyle).setView(qlRuleView).create();
            View jdView = LayoutInflater.from(XQRoomActivity.this).inflate(com.fenrora.yiduiyuan.R.layout.dialog_jd, null);
            ImageView tag1 = jdView.findViewById(com.fenrora.yiduiyuan.R.ViewIds.tag1);
            ImageView tag4 = jdView.findViewById(com.fenrora.yiduiyuan.R.ViewIds.tag4);
            ImageUtil.showImg(XQRoomActivity.this, com.fenrora.yiduiyuan.R.drawable.bg_jd_top_new, tag1, false);
            ImageUtil.showImg(XQRoomActivity.this, com.fenrora.yiduiyuan.R.drawable.bg_jd_bottom_new, tag4, false);
            View tv_active = jdView.findViewById(com.fenrora.yiduiyuan.R.ViewIds.tv_active);
            tv_active.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The activity link on the egg dialog opens only when danUrl is not empty.
                    if (FormatUtil.isNotEmpty(danUrl)) {
                        WebActivity.startActivity(XQRoomActivity.this, danUrl);
                    }
                }
            });
            dialog_heart = jdView.findViewById(com.fenrora.yiduiyuan.R.ViewIds.dialog_heart);
            View dialog_jd_close = jdView.findViewById(com.fenrora.yiduiyuan.R.ViewIds.dialog_close);
            ImageView dialog_charge = jdView.findViewById(com.fenrora.yiduiyuan.R.ViewIds.dialog_charge);
            ImageUtil.showImg(XQRoomActivity.this, com.fenrora.yiduiyuan.R.drawable.icon_jd_charge, dialog_charge, false);
            btn_jd_left = jdView.findViewById(com.fenrora.yiduiyuan.R.ViewIds.btn_jd_left);
            btn_jd_right = jdView.findViewById(com.fenrora.yiduiyuan.R.ViewIds.btn_jd_right);
            tv_jd_left = jdView.findViewById(com.fenrora.yiduiyuan.R.ViewIds.tv_jd_left);
            tv_jd_right = jdView.findViewById(com.fenrora.yiduiyuan.R.ViewIds.tv_jd_right);
            image_jd_left = jdView.findViewById(com.fenrora.yiduiyuan.R.ViewIds.image_jd_left);
            image_jd_right = jdView.findViewById(com.fenrora.yiduiyuan.R.ViewIds.image_jd_right);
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
            View dialog_gift_close = jdGiftView.findViewById(com.fenrora.yiduiyuan.R.ViewIds.dialog_gift_close);
            View dialog_gift_continue = jdGiftView.findViewById(com.fenrora.yiduiyuan.R.ViewIds.dialog_gift_continue);
            dialog_gift_title = jdGiftView.findViewById(com.fenrora.yiduiyuan.R.ViewIds.dialog_gift_title);
            dialog_gift_title_sub = jdGiftView.findViewById(com.fenrora.yiduiyuan.R.ViewIds.dialog_gift_title_sub);
            dialog_gift_iv = jdGiftView.findViewById(com.fenrora.yiduiyuan.R.ViewIds.dialog_gift_iv);
            dialog_gift_back = jdGiftView.findViewById(com.fenrora.yiduiyuan.R.ViewIds.dialog_gift_back);

            dialog_gift_state = jdGiftView.findViewById(com.fenrora.yiduiyuan.R.ViewIds.dialog_gift_state);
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
        image_dan = findViewById(com.fenrora.yiduiyuan.R.ViewIds.image_dan);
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
        RecyclerView groupRecycler = findViewById(com.fenrora.yiduiyuan.R.ViewIds.groupRecycler);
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
        btn_group_info = findViewById(com.fenrora.yiduiyuan.R.ViewIds.btn_group_info);
        btn_group_join = findViewById(com.fenrora.yiduiyuan.R.ViewIds.btn_group_join);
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
        imageView_svga = findViewById(com.fenrora.yiduiyuan.R.ViewIds.imageView_svga);
        imageView_svga_special = findViewById(com.fenrora.yiduiyuan.R.ViewIds.imageView_svga_special);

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
        layout_special_gift = findViewById(com.fenrora.yiduiyuan.R.ViewIds.layout_special_gift);
        TIME = 0;
        animation_image3 = findViewById(com.fenrora.yiduiyuan.R.ViewIds.animation_image3);
        animation6 = findViewById(com.fenrora.yiduiyuan.R.ViewIds.animation6);
        animation100 = findViewById(com.fenrora.yiduiyuan.R.ViewIds.animation100);
        sendGiftList = new ArrayList<>();
        layout_room_special = findViewById(com.fenrora.yiduiyuan.R.ViewIds.layout_room_special);
        special_time = findViewById(com.fenrora.yiduiyuan.R.ViewIds.special_time);
        special_cost = findViewById(com.fenrora.yiduiyuan.R.ViewIds.special_cost);
        special_diamond = findViewById(com.fenrora.yiduiyuan.R.ViewIds.special_diamond);
        special_layout_diamond = findViewById(com.fenrora.yiduiyuan.R.ViewIds.special_layout_diamond);

        special_charge = findViewById(com.fenrora.yiduiyuan.R.ViewIds.special_charge);

        special_close = findViewById(com.fenrora.yiduiyuan.R.ViewIds.special_close);
        btn_share = findViewById(com.fenrora.yiduiyuan.R.ViewIds.btn_share);


        backView = findViewById(com.fenrora.yiduiyuan.R.ViewIds.backView);
        layout_online = findViewById(com.fenrora.yiduiyuan.R.ViewIds.layout_online);
        layout_online_all = findViewById(com.fenrora.yiduiyuan.R.ViewIds.layout_online_all);

        View item_close_online_all = findViewById(com.fenrora.yiduiyuan.R.ViewIds.item_close_online_all);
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

        View header_center = findViewById(com.fenrora.yiduiyuan.R.ViewIds.header_center);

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


        layout_guest = findViewById(com.fenrora.yiduiyuan.R.ViewIds.layout_guest);
        guest_info1 = findViewById(com.fenrora.yiduiyuan.R.ViewIds.guest_info1);
        guest_info2 = findViewById(com.fenrora.yiduiyuan.R.ViewIds.guest_info2);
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

        View header_back = findViewById(com.fenrora.yiduiyuan.R.ViewIds.header_back);
        View header_back2 = findViewById(com.fenrora.yiduiyuan.R.ViewIds.header_back2);
        header_title = findViewById(com.fenrora.yiduiyuan.R.ViewIds.header_title);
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

        layout_finish = findViewById(com.fenrora.yiduiyuan.R.ViewIds.layout_finish);
        text_in_finish = findViewById(com.fenrora.yiduiyuan.R.ViewIds.text_in_finish);
        layout_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout_finish.setVisibility(View.GONE);

        anchor_avatar_type = findViewById(com.fenrora.yiduiyuan.R.ViewIds.anchor_avatar_type);
        anchor_avatar_guest1_type = findViewById(com.fenrora.yiduiyuan.R.ViewIds.anchor_avatar_guest1_type);
        anchor_avatar_guest2_type = findViewById(com.fenrora.yiduiyuan.R.ViewIds.anchor_avatar_guest2_type);
        avatar_rank_owner1 = findViewById(com.fenrora.yiduiyuan.R.ViewIds.avatar_rank_owner1);
        avatar_rank_owner2 = findViewById(com.fenrora.yiduiyuan.R.ViewIds.avatar_rank_owner2);
        avatar_rank_owner3 = findViewById(com.fenrora.yiduiyuan.R.ViewIds.avatar_rank_owner3);
        avatar_rank_guest11 = findViewById(com.fenrora.yiduiyuan.R.ViewIds.avatar_rank_guest11);
        avatar_rank_guest12 = findViewById(com.fenrora.yiduiyuan.R.ViewIds.avatar_rank_guest12);
        avatar_rank_guest13 = findViewById(com.fenrora.yiduiyuan.R.ViewIds.avatar_rank_guest13);
        avatar_rank_guest21 = findViewById(com.fenrora.yiduiyuan.R.ViewIds.avatar_rank_guest21);
        avatar_rank_guest22 = findViewById(com.fenrora.yiduiyuan.R.ViewIds.avatar_rank_guest22);
        avatar_rank_guest23 = findViewById(com.fenrora.yiduiyuan.R.ViewIds.avatar_rank_guest23);
        initTopAvatarEvent(avatar_rank_owner1);
        initTopAvatarEvent(avatar_rank_guest11);
        initTopAvatarEvent(avatar_rank_guest21);

        layout_other_room_tip = findViewById(com.fenrora.yiduiyuan.R.ViewIds.layout_other_room_tip);
        View owner_gift = findViewById(com.fenrora.yiduiyuan.R.ViewIds.owner_gift);
        layout_other_room = findViewById(com.fenrora.yiduiyuan.R.ViewIds.layout_other_room);
        View layout_other_room_tag = findViewById(com.fenrora.yiduiyuan.R.ViewIds.layout_other_room_tag);
        RecyclerView otherRecyclerView = findViewById(com.fenrora.yiduiyuan.R.ViewIds.otherRecyclerView);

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

        anchor_view = findViewById(com.fenrora.yiduiyuan.R.ViewIds.anchor_view);
        anchor_view_guest1 = findViewById(com.fenrora.yiduiyuan.R.ViewIds.anchor_view_guest1);
        anchor_view_guest2 = findViewById(com.fenrora.yiduiyuan.R.ViewIds.anchor_view_guest2);

        anchor_avatar = findViewById(com.fenrora.yiduiyuan.R.ViewIds.anchor_avatar);
        anchor_avatar_guest1 = findViewById(com.fenrora.yiduiyuan.R.ViewIds.anchor_avatar_guest1);
        anchor_avatar_guest2 = findViewById(com.fenrora.yiduiyuan.R.ViewIds.anchor_avatar_guest2);
        initAvatarClickEvent(anchor_avatar);
        initAvatarClickEvent(anchor_avatar_guest1);
        initAvatarClickEvent(anchor_avatar_guest2);
        anchor_name = findViewById(com.fenrora.yiduiyuan.R.ViewIds.anchor_name);
        anchor_name_guest1 = findViewById(com.fenrora.yiduiyuan.R.ViewIds.anchor_name_guest1);
        anchor_name_guest11 = findViewById(com.fenrora.yiduiyuan.R.ViewIds.anchor_name_guest11);
        anchor_name_guest2 = findViewById(com.fenrora.yiduiyuan.R.ViewIds.anchor_name_guest2);
        anchor_name_guest22 = findViewById(com.fenrora.yiduiyuan.R.ViewIds.anchor_name_guest22);
        anchor_mic = findViewById(com.fenrora.yiduiyuan.R.ViewIds.anchor_mic);
        anchor_mic_guest1 = findViewById(com.fenrora.yiduiyuan.R.ViewIds.anchor_mic_guest1);
        anchor_mic_guest2 = findViewById(com.fenrora.yiduiyuan.R.ViewIds.anchor_mic_guest2);

        anchor_view_guest1_invite = findViewById(com.fenrora.yiduiyuan.R.ViewIds.anchor_view_guest1_invite);
        anchor_view_guest2_invite = findViewById(com.fenrora.yiduiyuan.R.ViewIds.anchor_view_guest2_invite);
        // Both invite placeholders start visible. For viewers they get boy and girl images and no
        // click handler further down.
        anchor_view_guest1_invite.setVisibility(View.VISIBLE);
        anchor_view_guest2_invite.setVisibility(View.VISIBLE);

        layout_guest_info = findViewById(com.fenrora.yiduiyuan.R.ViewIds.layout_guest_info);
        View guest_close = findViewById(com.fenrora.yiduiyuan.R.ViewIds.guest_close);
        guest_info_image = findViewById(com.fenrora.yiduiyuan.R.ViewIds.guest_info_image);
        guest_info_title = findViewById(com.fenrora.yiduiyuan.R.ViewIds.guest_info_title);
        guest_info_declare = findViewById(com.fenrora.yiduiyuan.R.ViewIds.guest_info_declare);
        dialog_info_tag1 = findViewById(com.fenrora.yiduiyuan.R.ViewIds.dialog_info_tag1);
        dialog_info_tag2 = findViewById(com.fenrora.yiduiyuan.R.ViewIds.dialog_info_tag2);
        dialog_info_tag3 = findViewById(com.fenrora.yiduiyuan.R.ViewIds.dialog_info_tag3);
        dialog_info_tag4 = findViewById(com.fenrora.yiduiyuan.R.ViewIds.dialog_info_tag4);
        dialog_info_tag5 = findViewById(com.fenrora.yiduiyuan.R.ViewIds.dialog_info_tag5);
        dialog_info_tag6 = findViewById(com.fenrora.yiduiyuan.R.ViewIds.dialog_info_tag6);
        wrapLayout = findViewById(com.fenrora.yiduiyuan.R.ViewIds.wrapLayout);

        guest_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backView.setVisibility(View.GONE);
                layout_guest_info.setVisibility(View.GONE);
            }
        });

        layout_gift = findViewById(com.fenrora.yiduiyuan.R.ViewIds.layout_gift);
        View layout_gift_charge = findViewById(com.fenrora.yiduiyuan.R.ViewIds.tv_gift_charge);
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
        btn_gift_and_package = findViewById(com.fenrora.yiduiyuan.R.ViewIds.btn_gift_and_package);
        btn_gift_all = findViewById(com.fenrora.yiduiyuan.R.ViewIds.btn_gift_all);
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
        View layout_gift_close = findViewById(com.fenrora.yiduiyuan.R.ViewIds.layout_gift_close);
        layout_gift_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backView.setVisibility(View.GONE);
                layout_gift.setVisibility(View.GONE);
            }
        });
        layout_gift_icon = findViewById(com.fenrora.yiduiyuan.R.ViewIds.layout_gift_icon);
        layout_gift_icon_sub = findViewById(com.fenrora.yiduiyuan.R.ViewIds.layout_gift_icon_sub);
        layout_gift_title = findViewById(com.fenrora.yiduiyuan.R.ViewIds.layout_gift_title);
        layout_gift_title_sub = findViewById(com.fenrora.yiduiyuan.R.ViewIds.layout_gift_title_sub);
        View anchor_gift = findViewById(com.fenrora.yiduiyuan.R.ViewIds.anchor_gift);
        View anchor_gift_input = findViewById(com.fenrora.yiduiyuan.R.ViewIds.anchor_gift_input);
        View anchor_gift_guest1 = findViewById(com.fenrora.yiduiyuan.R.ViewIds.anchor_gift_guest1);
        View anchor_gift_guest2 = findViewById(com.fenrora.yiduiyuan.R.ViewIds.anchor_gift_guest2);

        View anchor_diamond = findViewById(com.fenrora.yiduiyuan.R.ViewIds.anchor_diamond);
        View anchor_diamond_input = findViewById(com.fenrora.yiduiyuan.R.ViewIds.anchor_diamond_input);
        View anchor_diamond_guest1 = findViewById(com.fenrora.yiduiyuan.R.ViewIds.anchor_diamond_guest1);
        View anchor_diamond_guest2 = findViewById(com.fenrora.yiduiyuan.R.ViewIds.anchor_diamond_guest2);
        layout_gift_diamond_left = findViewById(com.fenrora.yiduiyuan.R.ViewIds.layout_gift_diamond_left);
        layout_gift_recycler = findViewById(com.fenrora.yiduiyuan.R.ViewIds.layout_gift_recycler);
        View layout_gift_send = findViewById(com.fenrora.yiduiyuan.R.ViewIds.layout_gift_send);
        // The gift grid and the package grid both show four items per row.
        layout_gift_recycler.setLayoutManager(new GridLayoutManager(this, 4));

        layout_gift_recycler_package = findViewById(com.fenrora.yiduiyuan.R.ViewIds.layout_gift_recycler_package);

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
        btn_send = findViewById(com.fenrora.yiduiyuan.R.ViewIds.btn_send);
        input_message = findViewById(com.fenrora.yiduiyuan.R.ViewIds.input_message);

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

        layout_all_invite = findViewById(com.fenrora.yiduiyuan.R.ViewIds.layout_all_invite);
        btn_all_invite = findViewById(com.fenrora.yiduiyuan.R.ViewIds.btn_all_invite);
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

        anchor_guest1_online = findViewById(com.fenrora.yiduiyuan.R.ViewIds.anchor_guest1_online);
        anchor_guest2_online = findViewById(com.fenrora.yiduiyuan.R.ViewIds.anchor_guest2_online);
        recyclerView = findViewById(com.fenrora.yiduiyuan.R.ViewIds.recyclerView);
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
            online_recycler = findViewById(com.fenrora.yiduiyuan.R.ViewIds.online_recycler);
            View btn_close = findViewById(com.fenrora.yiduiyuan.R.ViewIds.btn_close);
            View btn_confirm = findViewById(com.fenrora.yiduiyuan.R.ViewIds.btn_confirm);
            TextView btn_title1 = findViewById(com.fenrora.yiduiyuan.R.ViewIds.btn_title1);
            TextView btn_title2 = findViewById(com.fenrora.yiduiyuan.R.ViewIds.btn_title2);
            TextView btn_title3 = findViewById(com.fenrora.yiduiyuan.R.ViewIds.btn_title3);
            btn_title4 = findViewById(com.fenrora.yiduiyuan.R.ViewIds.btn_title4);
            TextView anchor_speaker_off_view1 = findViewById(com.fenrora.yiduiyuan.R.ViewIds.anchor_speaker_off_view1);
            TextView anchor_speaker_off_view2 = findViewById(com.fenrora.yiduiyuan.R.ViewIds.anchor_speaker_off_view2);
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
            RecyclerView allRecycler = findViewById(com.fenrora.yiduiyuan.R.ViewIds.allRecyclerView);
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
            TextView anchor_speaker_off_view1 = findViewById(com.fenrora.yiduiyuan.R.ViewIds.anchor_speaker_off_view1);
            TextView anchor_speaker_off_view2 = findViewById(com.fenrora.yiduiyuan.R.ViewIds.anchor_speaker_off_view2);
            anchor_speaker_off_view1.setVisibility(View.GONE);
            anchor_speaker_off_view2.setVisibility(View.GONE);
            btn_share_tag = findViewById(com.fenrora.yiduiyuan.R.ViewIds.btn_share_tag);
            btn_apply_tag = findViewById(com.fenrora.yiduiyuan.R.ViewIds.btn_apply_tag);
            layout_apply = findViewById(com.fenrora.yiduiyuan.R.ViewIds.layout_apply);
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

}
