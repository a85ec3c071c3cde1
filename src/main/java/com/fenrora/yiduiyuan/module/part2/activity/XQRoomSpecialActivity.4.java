package com.fenrora.yiduiyuan.module.part2.activity;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.adapter.YDY_ChatAllOldAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_ChatInvitePart1OldAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_ChatInvitePart2OldAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_ChatInvitePart3OldAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_ChatMessageAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_QLSetAdapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.Charge;
import com.fenrora.yiduiyuan.base.ChatSpeaker;
import com.fenrora.yiduiyuan.base.WebActivity;
import com.fenrora.yiduiyuan.handler.OnItemChildClickHandler;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.module.part1.activity.GroupInfoActivity;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.shortResponse.MainPageResponse;
import com.fenrora.yiduiyuan.response.shortResponse.XQRoomActive;
import com.fenrora.yiduiyuan.response.socketResponse.ActionApply;
import com.fenrora.yiduiyuan.response.socketResponse.ChatMessage;
import com.fenrora.yiduiyuan.response.socketResponse.EnterRoom;
import com.fenrora.yiduiyuan.response.socketResponse.Familiar;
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

public class XQRoomSpecialActivity extends BaseActivity implements UserView {

    private int EggAmount;
    private int TIME;
    private int TITLETAG;
    private ArrayList<XQRoomActive> acList;
    private int acType;
    private ObjectAnimator acXAnimator;
    private ObjectAnimator acYAnimator;
    private YDY_ChatMessageAdapter adapter;
    private YDY_ChatAllOldAdapter allAdapter;
    private boolean allSelected;
    private View anchor_diamond_input;
    private View anchor_diamond_input2;
    private TextView anchor_guest1_online;
    private TextView anchor_guest2_online;
    private ImageView anchor_mic;
    private ImageView anchor_mic_guest1;
    private ImageView anchor_mic_guest2;
    private ImageView anchor_mic_guest3;
    private ImageView anchor_mic_guest4;
    private TextView anchor_name;
    private TextView anchor_name_guest1;
    private TextView anchor_name_guest2;
    private TextView anchor_name_guest3;
    private TextView anchor_name_guest4;
    private TextureView anchor_view;
    private TextureView anchor_view_guest1;
    private ImageView anchor_view_guest1_invite;
    private TextureView anchor_view_guest2;
    private ImageView anchor_view_guest2_invite;
    private TextureView anchor_view_guest3;
    private ImageView anchor_view_guest3_invite;
    private TextureView anchor_view_guest4;
    private ImageView anchor_view_guest4_invite;
    private Angel1EnterView angel1View;
    private Angel2EnterView angel2View;
    private Angel3EnterView angel3View;
    private DiamondGiftView animation100;
    private BalloonView animation6;
    ImageView animation_image3;
    private ImageView animation_part;
    private ArrayList<ActionApply> applyUserList;
    private JSONObject avatarObject;
    private ImageView avatar_rank_guest11;
    private ImageView avatar_rank_guest12;
    private ImageView avatar_rank_guest13;
    private ImageView avatar_rank_guest21;
    private ImageView avatar_rank_guest22;
    private ImageView avatar_rank_guest23;
    private ImageView avatar_rank_guest31;
    private ImageView avatar_rank_guest32;
    private ImageView avatar_rank_guest33;
    private ImageView avatar_rank_guest41;
    private ImageView avatar_rank_guest42;
    private ImageView avatar_rank_guest43;
    private ImageView avatar_rank_owner1;
    private ImageView avatar_rank_owner2;
    private ImageView avatar_rank_owner3;
    private View backView;
    private BlessEnterView blessEnterView;
    private ImageView btn_all_invite;
    private TextView btn_apply;
    private TextView btn_apply_tag;
    private TextView btn_gift_all;
    private TextView btn_gift_and_package;
    private TextView btn_group_info;
    private TextView btn_group_join;
    private ImageView btn_jd_left;
    private ImageView btn_jd_right;
    private TextView btn_send;
    private View btn_share;
    private Button btn_start;
    private TextView btn_title4;
    private View btn_type1_guest2;
    private View btn_type1_guest3;
    private View btn_type1_guest4;
    private ChatMessage cardMsg;
    private ArrayList<ChatSpeaker> chatSpeakerList;
    private String christmasUrl;
    private int countDown;
    private CustomDialog customDialog;
    private CustomDialog customVipDialog;
    private String danUrl;
    private AlertDialog destroyDialog;
    private DialogHandler dialogHandler;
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
    private ArrayList<Familiar.User> familiarUserList;
    private boolean firstToShow;
    private boolean fromBD;
    private boolean fromNotification;
    private String gid;
    GiftHandler giftHandler;
    private int goodsCount;
    private String goodsPrice;
    private int groupType;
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
    private EditText input_message;
    private int invitedPos;
    private boolean isActive;
    private boolean isForbidSpeak;//全员禁言
    private boolean isOwner;
    private ImageView iv_ac_tag1;
    private ImageView iv_ac_tag2;
    private ImageView iv_ql_icon;
    private ImageView iv_sp;
    private AlertDialog jdDialog;
    private AlertDialog jdGiftDialog;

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

}
