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
import android.widget.ImageView;
import android.widget.TextView;
import com.opensource.svgaplayer.SVGACallback;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.adapter.YDY_AngelRankAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_ChatAllAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_ChatInvitePart1Adapter;
import com.fenrora.yiduiyuan.adapter.YDY_ChatInvitePart2Adapter;
import com.fenrora.yiduiyuan.adapter.YDY_ChatInvitePart3Adapter;
import com.fenrora.yiduiyuan.adapter.YDY_ChatMessageNewAdapter;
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
import com.fenrora.yiduiyuan.response.shortResponse.AngelRankResponse;
import com.fenrora.yiduiyuan.response.shortResponse.MainPageResponse;
import com.fenrora.yiduiyuan.response.shortResponse.SpeakerHeartResponse;
import com.fenrora.yiduiyuan.response.shortResponse.XQRoomActive;
import com.fenrora.yiduiyuan.response.socketResponse.ActionApply;
import com.fenrora.yiduiyuan.response.socketResponse.ChatMessage;
import com.fenrora.yiduiyuan.response.socketResponse.EnterRoom;
import com.fenrora.yiduiyuan.response.socketResponse.Familiar;
import com.fenrora.yiduiyuan.response.socketResponse.NearBy;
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
 * Room screen for the seven-seat angel session. Seat 0 is the main anchor view and seats 1 to 6
 * are the guest views. The layout changes by role: a user whose id equals rid gets the mic, invite
 * and speaker-off controls, and everyone else gets the apply button instead.
 */
public class XQRoomAngelActivity extends BaseActivity implements UserView {

    /**
     * Cost tier of the current egg round: 20 from the left button, 100 from the right.
     */
    private int EggAmount;
    /**
     * Active invite tab: 1 is the nearby list and 2 the familiar list for select-all.
     */
    private int TITLETAG;
    private YDY_AngelRankAdapter YDYAngelRankAdapter;
    private ArrayList<XQRoomActive> acList;
    /**
     * Banner rotation counter. It is always used modulo acList.size().
     */
    private int acType;
    private ObjectAnimator acXAnimator;
    private ObjectAnimator acYAnimator;
    private YDY_ChatMessageNewAdapter adapter;
    private YDY_ChatAllAdapter allAdapter;
    /**
     * Current select-all state for the active invite tab.
     */
    private boolean allSelected;
    private TextView anchor_guest2_online;
    private ImageView anchor_mic;
    private ImageView anchor_mic_guest1;
    private ImageView anchor_mic_guest2;
    private ImageView anchor_mic_guest3;
    private ImageView anchor_mic_guest4;
    private ImageView anchor_mic_guest5;
    private ImageView anchor_mic_guest6;
    private TextView anchor_name;
    private TextView anchor_name_guest1;
    private TextView anchor_name_guest1_heart;
    private TextView anchor_name_guest2;
    private TextView anchor_name_guest2_heart;
    private TextView anchor_name_guest3;
    private TextView anchor_name_guest3_heart;
    private TextView anchor_name_guest4;
    private TextView anchor_name_guest4_heart;
    private TextView anchor_name_guest5;
    private TextView anchor_name_guest5_heart;
    private TextView anchor_name_guest6;
    private TextView anchor_name_guest6_heart;
    private TextureView anchor_view;
    private TextureView anchor_view_guest1;
    private ImageView anchor_view_guest1_invite;
    private TextureView anchor_view_guest2;
    private ImageView anchor_view_guest2_invite;
    private TextureView anchor_view_guest3;
    private ImageView anchor_view_guest3_invite;
    private TextureView anchor_view_guest4;
    private ImageView anchor_view_guest4_invite;
    private TextureView anchor_view_guest5;
    private ImageView anchor_view_guest5_invite;
    private TextureView anchor_view_guest6;
    private ImageView anchor_view_guest6_invite;

    private Angel1EnterView angel1View;
    private Angel2EnterView angel2View;
    private Angel3EnterView angel3View;

    private DiamondGiftView animation100;
    private BalloonView animation6;
    ImageView animation_image3;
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
    private ImageView avatar_rank_guest51;
    private ImageView avatar_rank_guest52;
    private ImageView avatar_rank_guest53;
    private ImageView avatar_rank_guest61;
    private ImageView avatar_rank_guest62;
    private ImageView avatar_rank_guest63;
    private ImageView avatar_rank_owner1;
    private ImageView avatar_rank_owner2;
    private ImageView avatar_rank_owner3;
    private View backView;
    private BlessEnterView blessEnterView;
    private ImageView btn_all_invite;
    private View btn_angel_set;
    private ImageView btn_apply;
    private TextView btn_apply_tag;
    private TextView btn_gift_all;
    private TextView btn_gift_and_package;
    private TextView btn_group_info;
    private TextView btn_group_join;
    private ImageView btn_jd_left;
    private ImageView btn_jd_right;
    private TextView btn_send;
    private View btn_share;
    private View btn_share_tag;
    private TextView btn_title4;
    private ChatMessage cardMsg;
    /**
     * Seven seat slots: 0 is the main anchor and 1 to 6 are guests.
     */
    private ArrayList<ChatSpeaker> chatSpeakerList;
    private String christmasUrl;
    /**
     * Egg round countdown in seconds. It starts at 3.
     */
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

    private TextView dialog_info_tag1, dialog_info_tag2, dialog_info_tag3, dialog_info_tag4, dialog_info_tag5, dialog_info_tag6;

    private EnterRoom enterRoom;
    private ArrayList<Familiar.User> familiarUserList;
    /**
     * Every charge path on this screen sets this to false before creating an order.
     */
    private boolean fromBD;
    /**
     * One-shot flag. It is cleared as soon as the wake-up trace is sent.
     */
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
    private ArrayList<SpeakerHeartResponse> heartList;
    private String rid;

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
        giftHandler = new GiftHandler(this);
        dialogHandler = new DialogHandler(this);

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
}
