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
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.fenrora.yiduiyuan.R;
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
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.shortResponse.MainPageResponse;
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
import com.fenrora.yiduiyuan.widget.RedPacketView;
import com.fenrora.yiduiyuan.widget.ShopEnterView;
import com.fenrora.yiduiyuan.widget.UserPreferDialog;
import com.fenrora.yiduiyuan.widget.WomenKingEnterView;
import com.fenrora.yiduiyuan.widget.WrapContentLinearLayoutManager;
import com.fenrora.yiduiyuan.widget.WrapLinearLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Multi-seat voice room screen with one host slot and eight guest slots. It also holds chat,
 * gifts, invitations, the egg game and the lover-binding dialogs. It acts as the UserView for its
 * UserPresenter.
 */
public class XQRoomAudioActivity extends BaseActivity implements UserView {

    private int EggAmount;
    private int TITLETAG;
    private int countDown;
    private int acType;
    private ObjectAnimator acXAnimator;
    private ObjectAnimator acYAnimator;

    private ImageView anchor_mic, anchor_mic_guest1, anchor_mic_guest2, anchor_mic_guest3, anchor_mic_guest4, anchor_mic_guest5, anchor_mic_guest6, anchor_mic_guest7, anchor_mic_guest8;

    private EditText input_message;
    private TextView btn_gift_and_package;
    private TextView btn_gift_all;

    private AlertDialog destroyDialog;

    private TextView btn_send;
    private AlertDialog jdDialog;
    private AlertDialog jdGiftDialog;
    private CustomDialog customDialog;
    private CustomDialog customVipDialog;
    private BlessEnterView blessEnterView;
    private Angel1EnterView angel1View;
    private Angel2EnterView angel2View;
    private Angel3EnterView angel3View;
    private ImageView iv_sp;
    private ImageView iv_ac_tag1;
    private ImageView iv_ac_tag2;
    private ImageView layout_christmas;
    private ImageView iv_ql_icon;

    private TextView anchor_name, anchor_name_guest1, anchor_name_guest2, anchor_name_guest3, anchor_name_guest4, anchor_name_guest5, anchor_name_guest6, anchor_name_guest7, anchor_name_guest8;
    private TextView anchor_speaker_off_view1, anchor_speaker_off_view2, anchor_speaker_off_view3, anchor_speaker_off_view4, anchor_speaker_off_view11, anchor_speaker_off_view22, anchor_speaker_off_view33, anchor_speaker_off_view44;
    private ImageView anchor_avatar, anchor_avatar_guest1, anchor_avatar_guest2, anchor_avatar_guest3, anchor_avatar_guest4, anchor_avatar_guest11, anchor_avatar_guest22, anchor_avatar_guest33, anchor_avatar_guest44;

    private View layout_online;
    private View layout_online2;
    private View layout_apply;
    private View layout_finish;
    private View layout_all_invite;
    private ImageView btn_all_invite;

    private TextView btn_apply_tag;
    private View btn_share_tag;
    private ImageView btn_apply;
    private View btn_share;

    private boolean isForbidSpeak;
    private JSONObject avatarObject;
    private boolean isOwner, fromBD, fromNotification, isActive;

    private YDY_ChatMessageNewAdapter adapter;
    private YDY_ChatAllAdapter allAdapter;

    private ArrayList<ActionApply> applyUserList;
    private ArrayList<Familiar.User> groupUserList, familiarUserList;
    private ArrayList<XQRoomActive> acList;

    private ArrayList<ChatSpeaker> chatSpeakerList;

    private EnterRoom enterRoom;

    private DialogHandler dialogHandler;
    GiftHandler giftHandler;

    private ImageView btn_jd_left, btn_jd_right;
    private TextView dialog_heart;
    private ImageView image_jd_left, image_jd_right;

    private View backView;

    private TextView anchor_guest2_online;
    private TextView btn_title4;

    private View layout_gift;
    private TextView dialog_gift_title, dialog_gift_title_sub;
    private ImageView layout_gift_icon, layout_gift_icon_sub;
    private TextView layout_gift_title, layout_gift_title_sub;
    private TextView layout_gift_diamond_left;
    private TextView dialog_info_tag1, dialog_info_tag2, dialog_info_tag3, dialog_info_tag4, dialog_info_tag5, dialog_info_tag6;
    private RecyclerView layout_gift_recycler, layout_gift_recycler_package;

    private boolean allSelected;
    private ChatMessage cardMsg;
    private int invitedPos;

    private ImageView image_dan;

    private SVGAImageView imageView_svga, imageView_svga_special;
    ImageView animation_image3;
    private String danUrl, christmasUrl;

    private BalloonView animation6;
    private DiamondGiftView animation100;

    private String goodsPrice;
    private int goodsCount;
    private View dialog_gift_back;
    private ImageView dialog_gift_state;
    private ImageView dialog_gift_iv;
    private ImageView guest_info_image;
    private TextView guest_info_title;
    private TextView guest_info_declare;
    private View layout_guest_info;
    private String indexBtn;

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

        giftHandler = new GiftHandler(this);
        dialogHandler = new DialogHandler(this);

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


}
