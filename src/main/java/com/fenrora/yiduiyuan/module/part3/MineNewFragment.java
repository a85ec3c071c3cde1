/*
 * Shows the signed-in user's own profile page: the main avatar, nickname, age, location, ID,
 * balances, a grid of extra photos and rows that open other screens. Server data arrives two ways.
 * Results of UserPresenter requests come back in success, keyed by request code. EventBus
 * CustomEvent posts arrive in onEvent; some of these are posted by this fragment or by its socket
 * reply handlers. Both paths share state through Preference keys such as "avatar",
 * "key_check_avatar", "userRole" and "userHide", and through the fields mList, replacePosition and
 * isInCheck. A photo change runs from request(), through a picked path (event 50043), compress,
 * then cropping (event 40048) or a direct upload, then success code 10009, then a
 * "hall.hallHandler.setting" request, and finally event 17005, which redraws the avatar.
 */
package com.fenrora.yiduiyuan.module.part3;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.wildma.pictureselector.PictureSelectUtils;
import com.fenrora.yiduiyuan.MainActivity;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.adapter.MineAvatarAdapter;
import com.fenrora.yiduiyuan.base.WebActivity;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.module.common.ImageActivity;
import com.fenrora.yiduiyuan.module.common.JBActivity;
import com.fenrora.yiduiyuan.module.common.SafeCenterActivity;
import com.fenrora.yiduiyuan.module.part2.activity.UserDetailPageActivity;
import com.fenrora.yiduiyuan.module.part3.activity.ClipImageActivity;
import com.fenrora.yiduiyuan.module.part3.activity.DDManagerActivity;
import com.fenrora.yiduiyuan.module.part3.activity.DynamicActivity;
import com.fenrora.yiduiyuan.module.part3.activity.HBActivity;
import com.fenrora.yiduiyuan.module.part3.activity.HNManagerActivity;
import com.fenrora.yiduiyuan.module.part3.activity.LevelUpHNActivity;
import com.fenrora.yiduiyuan.module.part3.activity.SettingActivity;
import com.fenrora.yiduiyuan.module.part3.activity.UserConditionActivity;
import com.fenrora.yiduiyuan.module.part3.activity.UserDiamondActivity;
import com.fenrora.yiduiyuan.module.part3.activity.UserDiamondExchangeActivity;
import com.fenrora.yiduiyuan.module.part3.activity.UserEditActivity;
import com.fenrora.yiduiyuan.module.part3.activity.UserRankActivity;
import com.fenrora.yiduiyuan.module.part3.activity.UserWalletNewActivity;
import com.fenrora.yiduiyuan.module.part3.activity.VipActivity;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.shortResponse.CheckDetailResponse;
import com.fenrora.yiduiyuan.response.shortResponse.MainPageResponse;
import com.fenrora.yiduiyuan.response.shortResponse.UploadResponse;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.response.socketResponse.CommonResponse;
import com.fenrora.yiduiyuan.response.socketResponse.Message;
import com.fenrora.yiduiyuan.response.socketResponse.Message_Table;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.DeviceUtil;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.util.ParseErrorUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.AvatarOperationDialog;
import com.fenrora.yiduiyuan.widget.AvatarSetDialog;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;

import id.zelory.compressor.Compressor;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for most rows and as the UserView that receives presenter results.
 * The presenter is created and attached in onCreateView and detached in onDestroy.
 */
public class MineNewFragment extends Fragment implements View.OnClickListener, UserView {
    private static final String TAG = "MineFragment";
    private TextView mine_age;
    private MineAvatarAdapter adapter;
    /**
     * Holds the photos after the main avatar. Index 0 of the server's avatar list is the main
     * avatar and is kept in the "avatar" preference instead. An empty string at the end is the
     * grid's upload slot.
     */
    private ArrayList<String> mList;
    private View mine_zm_layout;
    private View mine_hnks_layout;
    private View mine_hnxy_layout;

    @Override
    public void success(int code, Object data) {
        Log.d(TAG, "success: " + data.toString());
        switch (code) {
            // After storing the review details and updating the badge, this branch chains into the
            // main-page request, so a check-detail reply is followed by a full profile reload.
            case 20056:
                if (data instanceof CheckDetailResponse) {
                    checkDetailResponse = (CheckDetailResponse) data;
                    refreshCheckDetail();
                    getMainPage(Preference.getString(activity, "userId"));
                }
                break;
            case 10002:
                if (data instanceof MainPageResponse) {
                    // Once set, event 11004 stops re-requesting check details unless an avatar is
                    // still under review.
                    inited = true;
                    MainPageResponse response = (MainPageResponse) data;
                    // An avatar still under review takes priority over the server's first avatar.
                    // A value starting with "http" is used as is. A bare file name is appended to
                    // the avatar CDN path with a "mid_" prefix, so "abc.jpg" loads the mid-size
                    // "mid_abc.jpg".
                    String key_check_avatar = Preference.getString(activity, "key_check_avatar");
                    if (FormatUtil.isNotEmpty(key_check_avatar)){
                        if (key_check_avatar.startsWith("http")) {
                            ImageUtil.showImg(getContext(), key_check_avatar, mine_avatar, true);
                        } else {
                            String s = "https://avatar-cdn.example/user/avatar/v1/mid_" + key_check_avatar;
                            ImageUtil.showImg(getContext(), s, mine_avatar, true);
                        }
                    }else {
                        if (response.getAvatar() != null && response.getAvatar().size() > 0) {
                            String s1 = response.getAvatar().get(0);
                            if (s1.startsWith("http")) {
                                ImageUtil.showImg(getContext(), s1, mine_avatar, true);
                            } else {
                                String s = "https://avatar-cdn.example/user/avatar/v1/mid_" + s1;
                                ImageUtil.showImg(getContext(), s, mine_avatar, true);
                            }
                        }
                    }
                    // Both keys are cleared first, so a reply without avatars leaves no stale main
                    // avatar behind. The photo grid's click handler then refuses uploads until a
                    // main avatar exists.
                    Preference.saveString(activity,"avatar",null);
                    Preference.saveString(activity,"key_pre_avatar",null);
                    if (response.getAvatar() != null && response.getAvatar().size() > 0) {
                        String old = response.getAvatar().get(0);
                        Preference.saveString(activity,"avatar",old);
                        Preference.saveString(activity,"key_pre_avatar",old);
                        // The list is rebuilt from index 1. For example, avatars [a, b, c] give
                        // mList [b, c, ""]. With nine avatars, mList gets eight photos and no
                        // upload slot, because the size check below fails at 8.
                        mList.clear();
                        //如果有头像
                        for (int i = 1; i < response.getAvatar().size(); i++) {
                            mList.add(response.getAvatar().get(i));
                        }
                        if (mList.size() < 8) {
                            mList.add("");//添加一个上传空位
                        }
                        adapter.setData(mList);
                    } else {
                        //如果无头像
                        if (!tipShowed && !isInCheck) {
                            tipShowed = true;
                            EventBus.getDefault().post(new CustomEvent(90005));
                        }
                        // Gender value 2 picks the girl placeholder; every other value, including
                        // a missing one, picks the boy placeholder.
                        if (Preference.getInt(activity, "userGender") == 2) {
                            ImageUtil.showImg(activity, R.drawable.default_girl, mine_avatar, true);
                        } else {
                            ImageUtil.showImg(activity, R.drawable.default_boy, mine_avatar, true);
                        }
                        mList.clear();
                        mList.add("");//添加一个上传空位
                        adapter.setData(mList);
                    }
                    // The tag is visible only while the device clock lies strictly between the two
                    // fixed epoch-millisecond bounds; outside them it is hidden.
                    if (System.currentTimeMillis() > 1569859200000L && System.currentTimeMillis() < 1570723200000L) {
                        item_icon_tag.setVisibility(View.VISIBLE);
                    } else {
                        item_icon_tag.setVisibility(View.GONE);
                    }
                    // An empty nickname shows a placeholder label, but the raw, possibly empty,
                    // nickname is still saved under "userName".
                    mine_name.setText(FormatUtil.isNotEmpty(response.getNickName()) ? response.getNickName() : "暂无");
                    Preference.saveString(activity,"userName",response.getNickName());
                    if (FormatUtil.isEmpty(response.getAge())) {
                        mine_age.setText("未知");
                    } else {
                        mine_age.setText(String.format("%s岁", response.getAge()));
                    }
                    if (FormatUtil.isEmpty(response.getLocation())) {
                        mine_location.setText("未知");
                    } else {
                        mine_location.setText(response.getLocation());
                    }
                    // String.format turns the uid into text, whatever its type, and clipToBoard2
                    // copies this text.
                    mine_id.setText(String.format("%s", response.getUid()));
                    //个人资料是否完善
                    boolean flag1 = FormatUtil.isNotEmpty(response.getDeclaration()) && FormatUtil.isNotEmpty(response.getNickName()) && FormatUtil.isNotEmpty(response.getAge()) && FormatUtil.isNotEmpty(response.getEducation()) && FormatUtil.isNotEmpty(response.getMarital()) && FormatUtil.isNotEmpty(response.getHeight()) && FormatUtil.isNotEmpty(response.getIncome()) && FormatUtil.isNotEmpty(response.getProfession()) && FormatUtil.isNotEmpty(response.getHouse()) && FormatUtil.isNotEmpty(response.getCharmPart()) && FormatUtil.isNotEmpty(response.getBloodType()) && FormatUtil.isNotEmpty(response.getMarryAfter()) && FormatUtil.isNotEmpty(response.getMarryBefore());
                    if (flag1){
                        text_edit_tag.setText("已完善");
                    }else {
                        text_edit_tag.setText("");
                    }
                    // The partner-criteria label follows the same rule over five condition fields,
                    // and its text drives the tracking status of the condition row.
                    boolean flag2 = FormatUtil.isNotEmpty(response.getCdLocation()) && FormatUtil.isNotEmpty(response.getCdAge()) && FormatUtil.isNotEmpty(response.getCdHeight()) && FormatUtil.isNotEmpty(response.getCdEducation()) && FormatUtil.isNotEmpty(response.getCdIncome());
                    if (flag2) {
                        text_condition_tag.setText("已完善");
                    } else {
                        text_condition_tag.setText("");
                    }
                    // The reply's age and condition age overwrite the stored values, even when
                    // they are empty.
                    Preference.saveString(activity, "age", response.getAge());
                    Preference.saveString(activity,"cdAge",response.getCdAge());
                }
                break;
            case 10009:
                if (data instanceof UploadResponse) {
                    // Removes the first empty upload slot before indices are used. The slot sits
                    // at the end, so earlier positions stay valid for the replacement below.
                    mList.remove("");
                    // replacePosition is 100 for a main-avatar change (set in onClick), -1 to
                    // append a new photo, and otherwise the grid index being replaced.
                    if (replacePosition == 100) {//更改头像
                        String checkAvatar = ((UploadResponse) data).getName();
                        // The uploaded name is stored as the pending avatar, so success and event
                        // 17005 show it in place of the approved one.
                        Preference.saveString(activity, "key_check_avatar", checkAvatar);
                        // Counts this upload locally, so the daily-limit check in onClick includes
                        // it before the next check-detail reply replaces the counts.
                        checkDetailResponse.setAvatarCount(checkDetailResponse.getAvatarCount() + 1);
                        isInCheck = true;
                        //更改头像状态
                        mine_avatar_status.setVisibility(View.VISIBLE);
                        mine_avatar_tag.setVisibility(View.GONE);
                        // Sends the new name as the first avatar, followed by the existing photos.
                        updateInfo13(checkAvatar);
                    } else if (replacePosition != -1) {
                        //替换
                        String name = ((UploadResponse) data).getName();
                        // Overwrites the chosen grid entry in place, then sends the whole list so
                        // the server order matches the grid.
                        mList.set(replacePosition, name);
                        updateInfo3();
                    } else {
                        //新增
                        mList.add(((UploadResponse) data).getName());
                        updateInfo3();
                    }
                }
                break;
        }
    }

    @Override
    public void failed(String message) {

    }

    /**
     * Creates the fragment and attaches the given argument bundle; nothing in this class reads the
     * arguments back.
     */
    public static MineNewFragment NewInstance(Bundle args) {
        MineNewFragment fragment = new MineNewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // Casts the host, so this fragment can only be attached to MainActivity; any other host
        // throws ClassCastException here. The field is set before super is called.
        activity = (MainActivity) context;
        super.onAttach(context);
    }

    /**
     * A non-empty pending avatar shows the "in review" badge, hides the normal tag and sets
     * isInCheck; an empty one reverses all three. The reply's review values are always written
     * back to preferences, so "key_check_avatar" tracks the latest review state.
     */
    private void refreshCheckDetail() {
        if (checkDetailResponse != null) {
            //检查头像
            //头像审核在两个地方提示
            String checkAvatar = checkDetailResponse.getCheckAvatar();
            if (FormatUtil.isNotEmpty(checkAvatar)) {
                mine_avatar_status.setVisibility(View.VISIBLE);
                mine_avatar_tag.setVisibility(View.GONE);
                isInCheck = true;
            } else {
                mine_avatar_status.setVisibility(View.GONE);
                mine_avatar_tag.setVisibility(View.VISIBLE);
                isInCheck = false;
            }
            //保存审核信息
            Preference.saveString(activity, "key_check_avatar", checkDetailResponse.getCheckAvatar());
            adapter.setCheckAvatar();

            //保存审核信息
            Preference.saveString(activity, "key_check_decla", checkDetailResponse.getCheckDecla());
            // The declaration review count and limit are stored as ints from the same reply.
            Preference.saveInt(activity, "key_decla_count", checkDetailResponse.getDeclaCount());
            Preference.saveInt(activity, "key_decla_limit", checkDetailResponse.getDeclaLimit());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_part_mine_new, container, false);
        // Starts with an empty response, so the limit check in onClick and the count increment for
        // code 10009 can read the object before the first reply. In that case the limit is treated
        // as not set.
        checkDetailResponse = new CheckDetailResponse();
        view.findViewById(R.id.mine_safe_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SafeCenterActivity.startActivity(activity);
            }
        });

        ImageView iv_tag0 = view.findViewById(R.id.iv_tag0);
        ImageView iv_tag1 = view.findViewById(R.id.iv_tag1);
        ImageView iv_tag2 = view.findViewById(R.id.iv_tag2);
        ImageView iv_tag3 = view.findViewById(R.id.iv_tag3);
        ImageView iv_tag4 = view.findViewById(R.id.iv_tag4);
        ImageView iv_tag5 = view.findViewById(R.id.iv_tag5);
        ImageView iv_tag6 = view.findViewById(R.id.iv_tag6);
        ImageView iv_tag7 = view.findViewById(R.id.iv_tag7);
        ImageView iv_tag8 = view.findViewById(R.id.iv_tag8);
        ImageView iv_tag9 = view.findViewById(R.id.iv_tag9);
        ImageView iv_tag10 = view.findViewById(R.id.iv_tag10);
        ImageView iv_2tag1 = view.findViewById(R.id.iv_tag11);
        ImageView iv_2tag2 = view.findViewById(R.id.iv_tag12);
        ImageView iv_2tag3 = view.findViewById(R.id.iv_tag13);
        ImageView iv_2tag4 = view.findViewById(R.id.iv_tag14);
        ImageView iv_2tag5 = view.findViewById(R.id.iv_tag24);
        ImageView iv_3tag1 = view.findViewById(R.id.iv_tag33);
        ImageView iv_tag1_arrow = view.findViewById(R.id.iv_tag1_arrow);
        ImageView iv_tag2_arrow = view.findViewById(R.id.iv_tag2_arrow);
        ImageView iv_tag3_arrow = view.findViewById(R.id.iv_tag3_arrow);
        ImageView iv_tag4_arrow = view.findViewById(R.id.iv_tag4_arrow);
        ImageView iv_tag5_arrow = view.findViewById(R.id.iv_tag5_arrow);
        ImageView iv_tag6_arrow = view.findViewById(R.id.iv_tag6_arrow);
        ImageView iv_tag7_arrow = view.findViewById(R.id.iv_tag7_arrow);
        ImageView iv_tag8_arrow = view.findViewById(R.id.iv_tag8_arrow);
        ImageView iv_tag9_arrow = view.findViewById(R.id.iv_tag9_arrow);
        ImageView iv_tag10_arrow = view.findViewById(R.id.iv_tag10_arrow);
        ImageView iv_2tag1_arrow = view.findViewById(R.id.iv_tag11_arrow);
        ImageView iv_2tag2_arrow = view.findViewById(R.id.iv_tag12_arrow);
        ImageView iv_2tag3_arrow = view.findViewById(R.id.iv_tag13_arrow);
        ImageView iv_2tag4_arrow = view.findViewById(R.id.iv_tag14_arrow);
        ImageView iv_2tag5_arrow = view.findViewById(R.id.iv_tag24_arrow);
        ImageView iv_3tag1_arrow = view.findViewById(R.id.iv_tag33_arrow);
        ImageView iv_taghb= view.findViewById(R.id.iv_taghb);
        // All row icons and arrow images are loaded through ImageUtil from drawables; the last
        // argument is false here, unlike the avatar loads, which pass true.
        ImageUtil.showImg(activity,R.drawable.ic_mine_hb,iv_taghb,false);
        ImageUtil.showImg(activity,R.drawable.ic_mine_dd_new,iv_tag0,false);
        ImageUtil.showImg(activity,R.drawable.ic_new_jbzl,iv_tag1,false);
        ImageUtil.showImg(activity,R.drawable.ic_new_zytj,iv_tag2,false);
        ImageUtil.showImg(activity,R.drawable.ic_mine_tag3,iv_tag3,false);
        ImageUtil.showImg(activity,R.drawable.ic_new_wdmg,iv_tag4,false);
        ImageUtil.showImg(activity,R.drawable.ic_new_qb,iv_tag5,false);
        ImageUtil.showImg(activity,R.drawable.ic_new_hy,iv_tag6,false);
        ImageUtil.showImg(activity,R.drawable.ic_mine_tag77,iv_tag7,false);
        ImageUtil.showImg(activity,R.drawable.ic_mine_tag8_new,iv_tag8,false);
        ImageUtil.showImg(activity,R.drawable.ic_mine_tag9_new,iv_tag9,false);
        ImageUtil.showImg(activity,R.drawable.ic_mine_tag10_new,iv_tag10,false);
        ImageUtil.showImg(activity,R.drawable.ic_mine_tag11,iv_2tag1,false);
        ImageUtil.showImg(activity,R.drawable.ic_new_sz,iv_2tag2,false);
        ImageUtil.showImg(activity,R.drawable.ic_new_setting,iv_2tag3,false);
        ImageUtil.showImg(activity,R.drawable.ic_mine_tag14_new,iv_2tag4,false);
        ImageUtil.showImg(activity,R.drawable.ic_mine_tag4,iv_2tag5,false);
        ImageUtil.showImg(activity,R.drawable.ic_new_dt,iv_3tag1,false);
        ImageUtil.showImg(activity,R.drawable.ic_mine_right2,iv_tag1_arrow,false);
        ImageUtil.showImg(activity,R.drawable.ic_mine_right2,iv_tag2_arrow,false);
        ImageUtil.showImg(activity,R.drawable.ic_mine_right2,iv_tag3_arrow,false);
        ImageUtil.showImg(activity,R.drawable.ic_mine_right2,iv_tag4_arrow,false);
        ImageUtil.showImg(activity,R.drawable.ic_mine_right2,iv_tag5_arrow,false);
        ImageUtil.showImg(activity,R.drawable.ic_mine_right2,iv_tag6_arrow,false);
        ImageUtil.showImg(activity,R.drawable.ic_mine_right2,iv_tag7_arrow,false);
        ImageUtil.showImg(activity,R.drawable.ic_mine_right2,iv_tag8_arrow,false);
        ImageUtil.showImg(activity,R.drawable.ic_mine_right2,iv_tag9_arrow,false);
        ImageUtil.showImg(activity,R.drawable.ic_mine_right2,iv_tag10_arrow,false);
        ImageUtil.showImg(activity,R.drawable.ic_mine_right2,iv_2tag1_arrow,false);
        ImageUtil.showImg(activity,R.drawable.ic_mine_right2,iv_2tag2_arrow,false);
        ImageUtil.showImg(activity,R.drawable.ic_mine_right2,iv_2tag3_arrow,false);
        ImageUtil.showImg(activity,R.drawable.ic_mine_right2,iv_2tag4_arrow,false);
        ImageUtil.showImg(activity,R.drawable.ic_mine_right2,iv_2tag5_arrow,false);
        ImageUtil.showImg(activity,R.drawable.ic_mine_right2,iv_3tag1_arrow,false);

        // The dudao entry shows one of two child layouts to reflect the hidden state. Their
        // visibility is set in onEvent for events 20013 and 20008.
        layout_dudao = view.findViewById(R.id.layout_dudao);
        //我的独岛按钮
        layout_dd_unselected = view.findViewById(R.id.layout_dd_unselected);
        layout_dd_selected = view.findViewById(R.id.layout_dd_selected);
        view.findViewById(R.id.mine_hb_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HBActivity.startActivity(activity,false);
            }
        });
        layout_dudao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reply to this request comes back as event 20008, which switches the two
                // child layouts.
                changeSpeakerHide();
            }
        });
        // This dialog is inflated and built once per view creation. Its buttons use the jbDialog
        // field, which is assigned before any click can run.
        View inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_jubao, null);
        Button fun_left = inflate.findViewById(R.id.dialog_fun_left);
        //复制微信
        fun_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //复制到剪切板
                clipToBoard();
                ToastUtil.show(activity, "客服微信已复制");
                jbDialog.dismiss();
            }
        });
        View close = inflate.findViewById(R.id.dialog_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jbDialog.dismiss();
            }
        });
        jbDialog = new AlertDialog.Builder(activity).setView(inflate).create();

        TextView tvVersion = view.findViewById(R.id.tv_version);
        // Prefixes the installed version name with "v", so a version name of "1.0" is shown as
        // "v1.0".
        tvVersion.setText(String.format("v%s", DeviceUtil.getAppVersionName(activity)));

        // A new presenter is made for each view, and its results are delivered to success through
        // this fragment.
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);
        mine_avatar = view.findViewById(R.id.mine_avatar);
        mine_avatar_status = view.findViewById(R.id.mine_avatar_status);
        mine_avatar_tag = view.findViewById(R.id.mine_avatar_tag);
        mine_avatar.setOnClickListener(this);
        item_icon_tag = view.findViewById(R.id.item_icon_tag);
        mine_name = view.findViewById(R.id.mine_name);
        mine_id = view.findViewById(R.id.mine_id);
        tv_copy = view.findViewById(R.id.tv_copy);
        mine_diamond = view.findViewById(R.id.mine_diamond);
        mine_money = view.findViewById(R.id.mine_money);

        text_edit_tag = view.findViewById(R.id.text_edit_tag);
        text_condition_tag = view.findViewById(R.id.text_condition_tag);
        mine_age = view.findViewById(R.id.mine_age);
        mine_location = view.findViewById(R.id.mine_location);
        // The copy button copies the ID text that success wrote into mine_id.
        tv_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clipToBoard2();
                ToastUtil.show(activity, "ID已复制");
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        // The photo grid uses six columns; the drag callback below relies on a GridLayoutManager
        // to allow sideways moves.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 6));
        mList = new ArrayList<>();
        // The checks run in order: a pending review with no approved avatar shows a toast; no
        // approved avatar shows a different toast; an out-of-range position is ignored; a filled
        // cell opens the photo dialog; and the empty slot starts an upload.
        adapter = new MineAvatarAdapter(activity, mList, new OnItemClickHandler() {
            @Override
            public void onItemClick(final int position) {
                Log.d(TAG, "onItemClick: " + position);
                //检查头像
                //头像审核在两个地方提示
                String key_pre_avatar = Preference.getString(activity, "avatar");
                if (FormatUtil.isEmpty(key_pre_avatar) && isInCheck){
                    ToastUtil.show(activity, "您的头像正在审核，审核通过后再上传图片哦～");
                    return;
                }
                //没有审核头像和审核信息
                if (FormatUtil.isEmpty(key_pre_avatar)) {
                    ToastUtil.show(activity, "您还没有上传头像，点击上方头像位置试试呀～");
                    return;
                }
                // Stops a click on a position that the list no longer holds, for example while the
                // list is being rebuilt.
                if (position >= mList.size()) return;
                if (FormatUtil.isNotEmpty(mList.get(position))) {
                    //头像操作弹窗
                    AvatarOperationDialog dialog = new AvatarOperationDialog(activity);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setDataAndEvent(position, mList.get(position), new AvatarOperationDialog.OnClickEvent() {
                        @Override
                        public void onConfirm(int index, String s, int position) {
                            Log.d(TAG, "onConfirm: ");
                            // Resets to -1 first, so deleting or viewing a photo cannot leave an
                            // old index or the main-avatar marker for the next compress.
                            replacePosition = -1;
                            switch (index) {
                                case 18000://头像替换
                                    // The index is kept until the upload reply, where success
                                    // overwrites that entry with the uploaded name.
                                    replacePosition = position;
                                    request();
                                    break;
                                case 18001://头像删除
                                    // Removes by value, so only the first entry equal to the
                                    // chosen name goes. updateInfo then removes the slot and sends
                                    // the remaining list.
                                    mList.remove(s);
                                    updateInfo();
                                    break;
                                case 18003://头像查看
                                    // Opens the full list with the tapped photo selected; the list
                                    // may still contain the empty upload slot.
                                    ImageActivity.startActivity(activity, mList, s);
                                    break;
                            }
                        }
                    });
                } else {
                    //上传头像
                    replacePosition = -1;
                    // -1 makes the upload reply append the new name to the end of mList.
                    request();
                }
            }
        });
        recyclerView.setAdapter(adapter);
        View mine_exit_layout = view.findViewById(R.id.mine_exit_layout);
        View mine_info_layout = view.findViewById(R.id.mine_info_layout);
        View mine_diamond_layout = view.findViewById(R.id.mine_diamond_layout);
        View mine_diamond_exchange_layout = view.findViewById(R.id.mine_diamond_exchange_layout);
        View mine_wallet_layout = view.findViewById(R.id.mine_wallet_layout);
        View mine_condition_layout = view.findViewById(R.id.mine_condition_layout);
        View mine_jubao_layout = view.findViewById(R.id.mine_jubao_layout);
        View mine_clear_layout = view.findViewById(R.id.mine_clear_layout);
        View mine_rank_layout = view.findViewById(R.id.mine_rank_layout);
        View mine_dynamic_layout = view.findViewById(R.id.mine_dynamic_layout);
        View mine_vip_layout = view.findViewById(R.id.mine_vip_layout);
        mine_zm_layout = view.findViewById(R.id.mine_zm_layout);
        mine_hn_layout = view.findViewById(R.id.mine_hn_layout);
        mine_dd_layout = view.findViewById(R.id.mine_dd_layout);
        mine_hnks_layout = view.findViewById(R.id.mine_hnks_layout);
        mine_hnxy_layout = view.findViewById(R.id.mine_hnxy_layout);

        // Each of these rows goes to onClick, which switches on the view id.
        mine_exit_layout.setOnClickListener(this);
        mine_info_layout.setOnClickListener(this);
        mine_diamond_layout.setOnClickListener(this);
        mine_diamond_exchange_layout.setOnClickListener(this);
        mine_wallet_layout.setOnClickListener(this);
        mine_condition_layout.setOnClickListener(this);
        mine_jubao_layout.setOnClickListener(this);
        mine_clear_layout.setOnClickListener(this);
        mine_rank_layout.setOnClickListener(this);
        mine_dynamic_layout.setOnClickListener(this);
        mine_hn_layout.setOnClickListener(this);
        mine_dd_layout.setOnClickListener(this);
        mine_zm_layout.setOnClickListener(this);
        mine_vip_layout.setOnClickListener(this);
        mine_hnks_layout.setOnClickListener(this);
        mine_hnxy_layout.setOnClickListener(this);

        // The detail icon also goes to onClick, which opens the user's own detail page by the
        // stored userId.
        ImageView detail = view.findViewById(R.id.layout_detail);
        ImageUtil.showImg(activity, R.drawable.icon_mine_detail, detail, false);
        detail.setOnClickListener(this);

        // Enables drag-to-reorder on the photo grid: four directions with a grid layout, vertical
        // only otherwise, and swiping disabled by passing 0.
        new ItemTouchHelper(new ItemTouchHelper.Callback() {

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int dragFlags;
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                } else {
                    dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                }
                return makeMovementFlags(dragFlags, 0);
            }


            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Moves the dragged entry by swapping adjacent items. From 0 to 2 on [a, b, c],
                // the swaps give [b, a, c] and then [b, c, a]. The other items shift by one,
                // matching notifyItemMoved.
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(mList, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(mList, i, i - 1);
                    }
                }
                adapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // When the drag is released and selection returns to idle, the new order is sent
                // to the server. updateInfo3 skips empty strings, so a moved upload slot is not
                // sent.
                if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                    updateInfo3();
                }
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
            }
        }).attachToRecyclerView(recyclerView);
        // Registered once per instance, even when the view is recreated, and unregistered in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The page shows the stored role as its event does: this login's enter reply may be first.
        onEvent(new CustomEvent(CustomEvent.EVENT_REFRESH_ROLE));
        return view;
    }

    private void clipToBoard() {
        // Gets the framework clipboard service from the host activity and replaces its text with a
        // fixed contact string.
        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText("servicedesk001");
    }

    private void clipToBoard2() {
        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the ID exactly as displayed, so before the main page arrives it copies whatever
        // text the layout holds.
        cmb.setText(mine_id.getText().toString());
    }

    @Override
    public void onClick(View v) {
        // Each case matches a view id registered in onCreateView; an unmatched id does nothing.
        switch (v.getId()) {
            case R.id.layout_detail:
                UserDetailPageActivity.startActivity(activity, Preference.getString(activity, "userId"));
                break;
            case R.id.mine_avatar:
                // The daily limit applies only when a positive limit is set. With a limit of 3 and
                // a count of 3, a toast is shown and nothing is uploaded; a limit of 0 lets the
                // upload continue to the review check.
                if (checkDetailResponse.getAvatarLimit() > 0 && checkDetailResponse.getAvatarCount() >= checkDetailResponse.getAvatarLimit()) {
                    ToastUtil.show(activity, "今日头像修改次数已达上限");
                    return;
                }
                if (isInCheck) {
                    ToastUtil.show(activity, "您的头像正在审核，审核通过后再上传图片哦~");
                } else {
                    // 100 marks a main-avatar change, so compress routes the image to cropping and
                    // success then handles the upload as the pending avatar.
                    replacePosition = 100;
                    request();
                }
                break;
            case R.id.mine_clear_layout:
                //清除缓存
                List<Message> messages = SQLite.select().from(Message.class).where(Message_Table.uid.eq(Preference.getString(activity, "userId"))).queryList();
                for (Message message : messages) {
                    message.delete();
                    message.update();
                }
                EventBus.getDefault().post(new CustomEvent(11006));
                ToastUtil.show(activity, "缓存已清除");
                break;
            case R.id.mine_condition_layout:
                //择偶条件
                String s = text_condition_tag.getText().toString();
                // Sends a tracking call for the condition row. The status is "su" when the label
                // shows the criteria as complete and "ne" when the label is empty.
                userPresenter.traceAll(DeviceUtil.getTrackMap(activity,
                        "1013140000000",
                        "我的页面",
                        "征友条件",
                        null,
                        s.length() > 0 ? "su" : "ne"));
                UserConditionActivity.startActivity(activity, Preference.getString(activity, "userId"));
                break;
            case R.id.mine_exit_layout:
                //设置页面
                SettingActivity.startActivity(activity);
                break;
            case R.id.mine_info_layout:
                //基本资料
                String s2 = text_edit_tag.getText().toString();
                // Sends the same tracking call for the basic-profile row, using the completeness
                // label that success set.
                userPresenter.traceAll(DeviceUtil.getTrackMap(activity,
                        "1013130000000",
                        "我的页面",
                        "基本资料",
                        null,
                        s2.length() > 0 ? "su" : "ne"));
                UserEditActivity.startActivity(activity, Preference.getString(activity, "userId"));
                break;
            case R.id.mine_diamond_layout:
                //我的钻石
                UserDiamondActivity.startActivity(activity);
                break;
            case R.id.mine_diamond_exchange_layout:
                //钻石兑换
                UserDiamondExchangeActivity.startActivity(activity);
                break;
            case R.id.mine_wallet_layout:
                //钱包页面
                UserWalletNewActivity.startActivity(activity);
                break;
            case R.id.mine_rank_layout:
                //排行榜
                userPresenter.traceAll(DeviceUtil.getTrackMap(activity,
                        "1013110000000",
                        "我的页面",
                        "排行榜",
                        null,
                        null));
                UserRankActivity.startActivity(activity);
                break;
            case R.id.mine_dynamic_layout:
                //动态消息
                DynamicActivity.startActivity(activity);
                break;
            case R.id.mine_vip_layout:
                //vip
                VipActivity.startActivity(activity);
                break;
            case R.id.mine_zm_layout:
                //晋升红娘
                LevelUpHNActivity.startActivity(activity);
                break;
            case R.id.mine_hn_layout:
                //红娘后台
                userPresenter.traceAll(DeviceUtil.getTrackMap(activity,
                        "1013120000000",
                        "我的页面",
                        "红娘/月老后台",
                        null,
                        null));
                HNManagerActivity.startActivity(activity);
                break;
            case R.id.mine_dd_layout:
                //独岛管理
                DDManagerActivity.startActivity(activity);
                break;
            case R.id.mine_jubao_layout:
                //举报|帮助|客服按钮
                JBActivity.startActivity(activity);
                break;
            case R.id.mine_hnks_layout:
                // Both web rows open only when a URL has been stored under their key; otherwise
                // the tap does nothing.
                if (FormatUtil.isNotEmpty(Preference.getString(activity, "key_url_exam"))) {
                    WebActivity.startActivity(activity, Preference.getString(activity, "key_url_exam"));
                }
                break;
            case R.id.mine_hnxy_layout:
                if (FormatUtil.isNotEmpty(Preference.getString(activity, "key_url_college"))) {
                    WebActivity.startActivity(activity, Preference.getString(activity, "key_url_college"));
                }
                break;
        }
    }

    /**
     * The dialog is created once with its style and then reused; each call only replaces its click
     * callback. Type 1 opens the album picker and type 0 opens the camera, both started from the
     * host activity.
     */
    private void showAvatarDialog() {
        if (avatarSetDialog == null)
            avatarSetDialog = new AvatarSetDialog(activity, R.style.UserPreferDialogStyle);
        avatarSetDialog.setDataAndEvent(new AvatarSetDialog.OnClickEvent() {
            @Override
            public void onConfirm(int type) {
                switch (type) {
                    case 1:
                        PictureSelectUtils.getByAlbum(activity);
                        break;
                    case 0:
                        PictureSelectUtils.getByCamera(activity);
                        break;
                }
            }
        });
    }

    /**
     * Created on first use by showAvatarDialog, then reused.
     */
    AvatarSetDialog avatarSetDialog;
    private TextView mine_name, mine_id;
    private ImageView mine_avatar;
    /**
     * Replaced by each check-detail reply; success and onClick read its avatar count and limit.
     */
    CheckDetailResponse checkDetailResponse;
    private AlertDialog jbDialog;
    private MainActivity activity;
    /**
     * inited becomes true on the first main-page reply and then controls whether event 11004 asks
     * for check details again.
     */
    private boolean inited, preCheck;
    private TextView mine_avatar_status;
    private View mine_avatar_tag;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent event) {
        switch (event.getType()) {
            // A picked image path is compressed before upload; an empty path is ignored.
            case 50043:
                String path = event.getContent();
                if (FormatUtil.isNotEmpty(path))
                    compress(path);
                break;
            // Follows a successful avatar setting request. The list is redrawn from the stored
            // avatar, with the pending one first, and the upload slot is restored.
            case 17005:
                // Removes up to two empty entries, so the check below can add back a single slot.
                mList.remove("");
                mList.remove("");
                String modifyAvatar = Preference.getString(activity, "key_check_avatar");
                if (!FormatUtil.isNotEmpty(modifyAvatar))
                    modifyAvatar = Preference.getString(activity, "avatar");
                if (FormatUtil.isNotEmpty(modifyAvatar)) {
                    if (modifyAvatar.startsWith("http")) {
                        ImageUtil.showImg(getContext(), modifyAvatar, mine_avatar, true);
                    } else {
                        // Unlike the path built in success, this one has no "mid_" prefix, so the
                        // original-size file is requested.
                        String s = "https://avatar-cdn.example/user/avatar/v1/" + modifyAvatar;
                        ImageUtil.showImg(getContext(), s, mine_avatar, true);
                    }
                } else {
                    if (Preference.getInt(activity, "userGender") == 2) {
                        ImageUtil.showImg(activity, R.drawable.default_girl, mine_avatar, true);
                    } else {
                        ImageUtil.showImg(activity, R.drawable.default_boy, mine_avatar, true);
                    }
                }
                // Re-adds the upload slot only when fewer than eight entries remain and none is
                // present.
                if (mList.size() < 8 && !mList.contains("")) {
                    mList.add("");
                }
                adapter.notifyDataSetChanged();
                break;
            // The avatar dialog is prepared only while the host activity is alive and the fragment
            // is attached.
            case 204:
                if (activity != null && !activity.isDestroyed() && isAdded()) {
                    showAvatarDialog();
                }
                break;
            // Refreshes the diamond count and the role-based rows. Role 2 or 3 shows the dudao
            // row; any non-zero role shows the matchmaker row; role 0 shows only the promotion
            // row. So role 2 shows both of the first two and hides the promotion row.
            case 20013:
                //余额刷新
                if (mine_diamond != null && activity != null)
                    mine_diamond.setText(String.format("%s颗", Preference.getInt(activity, "diamond")));
                //刷新独岛
                if (mine_dd_layout != null) {
                    if (Preference.getInt(activity, "userRole") == 2 || Preference.getInt(activity, "userRole") == 3) {
                        mine_dd_layout.setVisibility(View.VISIBLE);
                    } else {
                        mine_dd_layout.setVisibility(View.GONE);
                    }
                }

                //刷新红娘
                if (mine_hn_layout != null) {
                    if (Preference.getInt(activity, "userRole") != 0) {
                        mine_hn_layout.setVisibility(View.VISIBLE);
                    } else {
                        mine_hn_layout.setVisibility(View.GONE);
                    }
                }
                if (mine_zm_layout != null) {
                    if (Preference.getInt(activity, "userRole") == 0) {
                        mine_zm_layout.setVisibility(View.VISIBLE);
                    } else {
                        mine_zm_layout.setVisibility(View.GONE);
                    }
                }
                //刷新独岛入口
                if (layout_dudao != null && layout_dd_unselected != null && layout_dd_selected != null) {
                    // The dudao entry appears only in super mode. There, a stored userHide of 1
                    // shows the unselected layout and any other value shows the selected one.
                    boolean supMode = Preference.getBoolean(activity, "key_super_model");
                    if (supMode) {
                        layout_dudao.setVisibility(View.VISIBLE);
                        int userHide = Preference.getInt(activity, "userHide");
                        if (userHide == 1) {
                            layout_dd_unselected.setVisibility(View.VISIBLE);
                            layout_dd_selected.setVisibility(View.GONE);
                        } else {
                            layout_dd_unselected.setVisibility(View.GONE);
                            layout_dd_selected.setVisibility(View.VISIBLE);
                        }
                    } else {
                        layout_dudao.setVisibility(View.GONE);
                    }
                }
                break;
            // Uploads the cropped bytes under the file name that compress saved on the main-avatar
            // path; nothing happens if no bytes arrived or the presenter is missing.
            case 40048:
                //上传裁剪后的头像
                byte[] imgByte = event.getSource();
                if (imgByte != null && userPresenter != null) {
                    userPresenter.uploadAvatarByte(fileName, imgByte);
                }
                break;
            // Refreshes both balances, then asks for check details again before the first main
            // page or while an avatar is under review. That reply's handling in success reloads
            // the main page.
            case 11004:
                //余额刷新
                if (mine_diamond != null && activity != null)
                    mine_diamond.setText(String.format("%s颗", Preference.getInt(activity, "diamond")));
                if (mine_money != null && activity != null)
                    mine_money.setText(FormatUtil.formatMoney(Preference.getInt(activity, "money"), "元", false));
                //刷新头像审核状态
                if (activity != null && (!inited || FormatUtil.isNotEmpty(Preference.getString(activity, "key_check_avatar")))) {
                    userPresenter.getCheckDetail();
                }
                break;
            // Refreshes only the two balances, without the review re-check done for event 11004.
            case 11005:
                //余额刷新
                if (mine_diamond != null && activity != null)
                    mine_diamond.setText(String.format("%s颗", Preference.getInt(activity, "diamond")));
                if (mine_money != null && activity != null)
                    mine_money.setText(FormatUtil.formatMoney(Preference.getInt(activity, "money"), "元", false));
                break;
            case 17006:
                ToastUtil.show(activity, "信息修改失败，请稍后重试");
                break;
            // Reloads the main page for the stored userId; the result lands in success under code
            // 10002.
            case 17009:
                getMainPage(Preference.getString(activity, "userId"));
                break;
            // Applies the server's hidden flag only for roles 2 and 3. Content "1" shows the
            // unselected layout and stores userHide 1; any other content stores 2, matching what
            // the 20013 branch reads back.
            case 20008:
                if (Preference.getInt(activity, "userRole") == 2 || Preference.getInt(activity, "userRole") == 3) {
                    if ("1".equals(event.getContent())) {
                        layout_dd_unselected.setVisibility(View.VISIBLE);
                        layout_dd_selected.setVisibility(View.GONE);
                        Preference.saveInt(activity, "userHide", 1);
                    } else {
                        layout_dd_unselected.setVisibility(View.GONE);
                        layout_dd_selected.setVisibility(View.VISIBLE);
                        Preference.saveInt(activity, "userHide", 2);
                    }
                }
                break;
        }

    }

    /**
     * Sends an empty JSON body and receives its reply in SpeakerHideHandler. A failure while
     * sending posts event 17006.
     */
    private void changeSpeakerHide() {
        try {
            JSONObject base = new JSONObject();

            // The reply is handled by SpeakerHideHandler, which holds this fragment only through a
            // weak reference.
            XQApplication.getClient(activity).request("hall.hallHandler.speakerHide", base.toString(), new SpeakerHideHandler(this));
        } catch (Exception e) {
            EventBus.getDefault().post(new CustomEvent(17006));
        }
    }

    private View layout_dudao, layout_dd_unselected, layout_dd_selected;

    /**
     * Set in compress when the main avatar is being changed, then used as the upload name for the
     * cropped bytes in event 40048.
     */
    private String fileName;
    private String replacePath;

    @Override
    public void onResume() {
        // Re-reads both balances from preferences each time the page resumes, so values saved
        // elsewhere appear without a server call.
        super.onResume();
        //余额刷新
        if (mine_diamond != null && activity != null)
            mine_diamond.setText(String.format("%s颗", Preference.getInt(activity, "diamond")));
        if (mine_money != null && activity != null)
            mine_money.setText(FormatUtil.formatMoney(Preference.getInt(activity, "money"), "元", false));
    }

    @Override
    public void onDestroy() {
        // Detaches the presenter and leaves the bus, undoing what onCreateView set up.
        userPresenter.detachView();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    private UserPresenter userPresenter;

    /**
     * Tags the request with 10002, so the reply reaches the main-page branch of success.
     */
    public void getMainPage(String userId) {
        userPresenter.getMainPage(userId, 10002);
    }

    /**
     * Posts event 203. Callers set replacePosition first, and that value later decides in compress
     * and success how the chosen image is used.
     */
    private void request() {
        EventBus.getDefault().post(new CustomEvent(203));
    }

    //补填标志
    private boolean tipShowed;
    private ImageView item_icon_tag;
    private TextView mine_location;
    private View mine_dd_layout;
    private View mine_hn_layout;
    private TextView tv_copy;

    /**
     * Compresses on an IO thread and handles the result on the main thread. replacePosition is
     * read when compression finishes, not when it starts. A main-avatar change goes to the crop
     * screen with its file name saved; any other image is uploaded by path. Errors are only
     * printed.
     */
    private void compress(String imgPath) {
        if (activity == null) return;
        File file = new File(imgPath);

        Log.d(TAG, "compress: Before" + file.getAbsolutePath());
        new Compressor(activity)
                .compressToFileAsFlowable(file)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File file) {
                        Log.d(TAG, "compress: After" + file.length());
                        Log.d(TAG, "compress: After" + file.getAbsolutePath());
                        if (replacePosition == 100) {
                            fileName = file.getName();
                            ClipImageActivity.startActivity(activity, file.getAbsolutePath());
                        } else {
                            userPresenter.uploadAvatar(file.getAbsolutePath());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    /**
     * Holds the fragment weakly, so a late socket reply does not keep it alive. The reply is
     * ignored if the fragment is gone or detached.
     */
    private static class SpeakerHideHandler implements OnDataHandler {

        private WeakReference<MineNewFragment> fragmentRef;

        private SpeakerHideHandler(MineNewFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            if (null != fragmentRef.get() && fragmentRef.get().isAdded()) {
                String result = data.getBodyJson().toString();
                Gson gson = new Gson();
                BaseResponse baseResp = gson.fromJson(result, BaseResponse.class);
                // An error of 0 posts event 20008 with speakerHide as text; a value of 1 becomes
                // "1" and selects the hidden layout. Any other error posts event 15002 with the
                // parsed message.
                if (baseResp.getError() == 0) {
                    EventBus.getDefault().post(new CustomEvent(20008, String.format("%s", baseResp.getSpeakerHide())));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResp.getError())));
                }
            }
        }
    }

    /**
     * Starts at 0 until a click sets it. After that it is 100 for the main avatar, -1 to append,
     * or a grid index to replace.
     */
    private int replacePosition;
    /**
     * Set by refreshCheckDetail from the server's pending avatar, and by success right after a
     * main-avatar upload. The avatar click and the grid click both check it.
     */
    boolean isInCheck;

    /**
     * Removes the upload slot from mList itself, then sends the approved avatar followed by the
     * non-empty photos. For example, "avatar" = m and mList = [b, ""] send [m, b]. Any exception
     * while building or sending posts event 17006.
     */
    private void updateInfo() {
        try {
            JSONObject base = new JSONObject();
            JSONArray avatarArray = new JSONArray();
            mList.remove("");
            String avatar = Preference.getString(activity, "avatar");
            if (FormatUtil.isNotEmpty(avatar)) {
                avatarArray.put(avatar);
            }
            for (String s : mList) {
                if (FormatUtil.isNotEmpty(s)) {
                    avatarArray.put(s);
                }
            }
            base.put("avatar", avatarArray);
            Log.d(TAG, "updateInfo: " + avatarArray.toString());
            XQApplication.getClient(activity).request("hall.hallHandler.setting", base.toString(), new MineNewFragment.AvatarSettingHandler(this));
        } catch (Exception e) {
            EventBus.getDefault().post(new CustomEvent(17006));
        }
    }

    /**
     * Shared by all three setting requests. Code 200 posts event 17005, which redraws the avatar
     * and the grid; any other code posts event 15004 with the parsed error. Replies are ignored
     * once the fragment is gone or detached.
     */
    private static class AvatarSettingHandler implements OnDataHandler {

        private WeakReference<MineNewFragment> fragmentRef;

        private AvatarSettingHandler(MineNewFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            if (null != fragmentRef.get() && fragmentRef.get().isAdded()) {
                String result = data.getBodyJson().toString();
                Gson gson = new Gson();
                CommonResponse baseResp = gson.fromJson(result, CommonResponse.class);
                if (baseResp.getCode() == 200) {
                    EventBus.getDefault().post(new CustomEvent(17005));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15004, ParseErrorUtil.parseError(baseResp.getError())));
                }
            }
        }
    }

    /**
     * Puts the newly uploaded pending avatar first instead of the stored approved one, then the
     * non-empty photos.
     */
    private void updateInfo13(String checkAvatar) {
        try {
            JSONObject base = new JSONObject();
            JSONArray avatarArray = new JSONArray();
            avatarArray.put(checkAvatar);
            for (String s : mList) {
                if (FormatUtil.isNotEmpty(s)) {
                    avatarArray.put(s);
                }
            }
            base.put("avatar", avatarArray);
            Log.d(TAG, "updateInfo13: " + avatarArray.toString());
            XQApplication.getClient(activity).request("hall.hallHandler.setting", base.toString(), new MineNewFragment.AvatarSettingHandler(this));
        } catch (Exception e) {
            EventBus.getDefault().post(new CustomEvent(17006));
        }
    }

    /**
     * Sends the approved avatar followed by the photos, like updateInfo. It leaves mList unchanged
     * and only skips empty strings, so the grid keeps its upload slot after reordering or uploads.
     */
    private void updateInfo3() {
        try {
            JSONObject base = new JSONObject();
            JSONArray avatarArray = new JSONArray();
            String avatar = Preference.getString(activity, "avatar");
            if (FormatUtil.isNotEmpty(avatar)) {
                avatarArray.put(avatar);
            }
            for (String s : mList) {
                if (FormatUtil.isNotEmpty(s)) {
                    avatarArray.put(s);
                }
            }
            base.put("avatar", avatarArray);
            Log.d(TAG, "updateInfo3: " + avatarArray.toString());
            XQApplication.getClient(activity).request("hall.hallHandler.setting", base.toString(), new MineNewFragment.AvatarSettingHandler(this));
        } catch (Exception e) {
            EventBus.getDefault().post(new CustomEvent(17006));
        }
    }
    /**
     * Written from the "diamond" and "money" preferences in onResume and by the balance events.
     */
    private TextView mine_diamond, mine_money;
    private TextView text_edit_tag;
    private TextView text_condition_tag;
}
