/*
 * Shows the current user's own profile page: a header with avatar, name, age, location and ID,
 * diamond and money balances, an avatar grid, and menu rows that open other screens. Profile data
 * come from UserPresenter.getMainPage with code 10002 into success(), which fills the views and
 * rebuilds mList. A new avatar takes this path: event 204 opens the picture selector with request
 * 21, onActivityResult compresses the picked file, the presenter uploads it and reports code
 * 10009, and updateInfo sends the list to the server. The server's answer comes back through
 * UpdateInfoHandler as event 17005 or 17006, and onEvent redraws. Other EventBus events refresh
 * balances, role-dependent rows and the speaker-hide switch.
 */
package com.fenrora.yiduiyuan.module.part3;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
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
import com.wildma.pictureselector.PictureSelector;
import com.fenrora.yiduiyuan.MainActivity;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.adapter.YDY_AvatarAdapter;
import com.fenrora.yiduiyuan.base.WebActivity;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.module.part2.activity.UserDetailPageActivity;
import com.fenrora.yiduiyuan.module.part3.activity.DDManagerActivity;
import com.fenrora.yiduiyuan.module.part3.activity.DynamicActivity;
import com.fenrora.yiduiyuan.module.part3.activity.HNManagerActivity;
import com.fenrora.yiduiyuan.module.part3.activity.LevelUpHNActivity;
import com.fenrora.yiduiyuan.module.part3.activity.SettingActivity;
import com.fenrora.yiduiyuan.module.part3.activity.UserConditionActivity;
import com.fenrora.yiduiyuan.module.part3.activity.UserDiamondActivity;
import com.fenrora.yiduiyuan.module.part3.activity.UserDiamondExchangeActivity;
import com.fenrora.yiduiyuan.module.part3.activity.UserEditActivity;
import com.fenrora.yiduiyuan.module.part3.activity.UserRankActivity;
import com.fenrora.yiduiyuan.module.part3.activity.UserWalletActivity;
import com.fenrora.yiduiyuan.module.part3.activity.VipActivity;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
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
 * Acts as the single click listener for every menu row and as the UserView that receives presenter
 * results through success and failed. The activity field must be set in onAttach, and the views
 * must be bound in onCreateView, before any click, event or presenter result can use them.
 */
public class MineFragment extends Fragment implements View.OnClickListener,UserView {

    private static final String TAG = "MineFragment";

    private UserPresenter userPresenter;
    private ImageView mine_avatar;
    private ImageView item_icon_tag;
    private TextView mine_name;
    private TextView mine_id;
    private TextView mine_diamond;
    private TextView mine_money;
    private TextView text_edit_tag;
    private TextView text_condition_tag;
    private TextView mine_age;
    private TextView mine_location;
    /**
     * Avatar entries are either full http URLs or bare names. An empty string is kept at the end
     * as the add slot, but only while there are fewer than 8 real entries. For example, 7 avatars
     * give 8 items including the slot, and 8 avatars give 8 items with no slot.
     */
    private ArrayList<String> mList; // 头像列表
    private View mine_zm_layout, mine_hn_layout, mine_dd_layout, mine_hnks_layout, mine_hnxy_layout;
    private View layout_dudao;
    private View layout_dd_unselected, layout_dd_selected;
    /**
     * Built once in onCreateView and shown by the report row. Its copy button and its close button
     * both dismiss it.
     */
    private AlertDialog jbDialog;

    private MainActivity activity;
    /**
     * Becomes true after the first 10002 result is handled. Event 11004 fetches the main page only
     * while this is still false.
     */
    private boolean inited; // 是否初始化信息
    private YDY_AvatarAdapter adapter;
    /**
     * When this is non-null, the 10009 upload branch removes this entry from mList before it
     * appends the newly uploaded name.
     */
    private String replacePath; // 最后一次替换的图片

    /**
     * Stores args through setArguments, so the framework hands them back when it recreates the
     * fragment.
     */
    public static MineFragment NewInstance(Bundle args) {
        MineFragment mineFragment = new MineFragment();
        mineFragment.setArguments(args);
        return mineFragment;
    }


    @Override
    public void onAttach(Context context) {
        // The cast throws if the host is not a MainActivity. This activity reference is the
        // Context used for preferences, images, toasts and starting screens throughout the class.
        activity = (MainActivity) context;
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached to the container, because a fragment returns its root view and the
        // framework adds it.
        View view = inflater.inflate(R.layout.fragment_part_mine, container, false);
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
        ImageView iv_tag11 = view.findViewById(R.id.iv_tag11);
        ImageView iv_tag12 = view.findViewById(R.id.iv_tag12);
        ImageView iv_tag13 = view.findViewById(R.id.iv_tag13);
        ImageView iv_tag14 = view.findViewById(R.id.iv_tag14);
        ImageView iv_tag24 = view.findViewById(R.id.iv_tag24);
        ImageView iv_tag33 = view.findViewById(R.id.iv_tag33);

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
        ImageView iv_tag11_arrow = view.findViewById(R.id.iv_tag11_arrow);
        ImageView iv_tag12_arrow = view.findViewById(R.id.iv_tag12_arrow);
        ImageView iv_tag13_arrow = view.findViewById(R.id.iv_tag13_arrow);
        ImageView iv_tag14_arrow = view.findViewById(R.id.iv_tag14_arrow);
        ImageView iv_tag24_arrow = view.findViewById(R.id.iv_tag24_arrow);
        ImageView iv_tag33_arrow = view.findViewById(R.id.iv_tag33_arrow);

        // Loads each static menu icon through ImageUtil. The iv_tag24 view reuses the ic_mine_tag4
        // drawable.
        ImageUtil.showImg(activity, R.drawable.ic_mine_dd, iv_tag0, false);
        ImageUtil.showImg(activity, R.drawable.ic_mine_tag1, iv_tag1, false);
        ImageUtil.showImg(activity, R.drawable.ic_mine_tag2, iv_tag2, false);
        ImageUtil.showImg(activity, R.drawable.ic_mine_tag3, iv_tag3, false);
        ImageUtil.showImg(activity, R.drawable.ic_mine_tag4, iv_tag4, false);
        ImageUtil.showImg(activity, R.drawable.ic_mine_tag5, iv_tag5, false);
        ImageUtil.showImg(activity, R.drawable.ic_mine_tag6, iv_tag6, false);
        ImageUtil.showImg(activity, R.drawable.ic_mine_tag7, iv_tag7, false);
        ImageUtil.showImg(activity, R.drawable.ic_mine_tag8, iv_tag8, false);
        ImageUtil.showImg(activity, R.drawable.ic_mine_tag9, iv_tag9, false);
        ImageUtil.showImg(activity, R.drawable.ic_mine_tag10, iv_tag10, false);
        ImageUtil.showImg(activity, R.drawable.ic_mine_tag11, iv_tag11, false);
        ImageUtil.showImg(activity, R.drawable.ic_mine_tag12, iv_tag12, false);
        ImageUtil.showImg(activity, R.drawable.ic_mine_tag13, iv_tag13, false);
        ImageUtil.showImg(activity, R.drawable.ic_mine_tag14, iv_tag14, false);
        ImageUtil.showImg(activity, R.drawable.ic_mine_tag4, iv_tag24, false);
        ImageUtil.showImg(activity, R.drawable.ic_mine_tag33, iv_tag33, false);

        // Every row gets the same right-arrow drawable.
        ImageUtil.showImg(activity, R.drawable.ic_mine_right, iv_tag1_arrow, false);
        ImageUtil.showImg(activity, R.drawable.ic_mine_right, iv_tag2_arrow, false);
        ImageUtil.showImg(activity, R.drawable.ic_mine_right, iv_tag3_arrow, false);
        ImageUtil.showImg(activity, R.drawable.ic_mine_right, iv_tag4_arrow, false);
        ImageUtil.showImg(activity, R.drawable.ic_mine_right, iv_tag5_arrow, false);
        ImageUtil.showImg(activity, R.drawable.ic_mine_right, iv_tag6_arrow, false);
        ImageUtil.showImg(activity, R.drawable.ic_mine_right, iv_tag7_arrow, false);
        ImageUtil.showImg(activity, R.drawable.ic_mine_right, iv_tag8_arrow, false);
        ImageUtil.showImg(activity, R.drawable.ic_mine_right, iv_tag9_arrow, false);
        ImageUtil.showImg(activity, R.drawable.ic_mine_right, iv_tag10_arrow, false);
        ImageUtil.showImg(activity, R.drawable.ic_mine_right, iv_tag11_arrow, false);
        ImageUtil.showImg(activity, R.drawable.ic_mine_right, iv_tag12_arrow, false);
        ImageUtil.showImg(activity, R.drawable.ic_mine_right, iv_tag13_arrow, false);
        ImageUtil.showImg(activity, R.drawable.ic_mine_right, iv_tag14_arrow, false);
        ImageUtil.showImg(activity, R.drawable.ic_mine_right, iv_tag24_arrow, false);
        ImageUtil.showImg(activity, R.drawable.ic_mine_right, iv_tag33_arrow, false);

        layout_dudao = view.findViewById(R.id.layout_dudao);
        layout_dd_unselected = view.findViewById(R.id.layout_dd_unselected);
        layout_dd_selected = view.findViewById(R.id.layout_dd_selected);
        // Tapping the row only sends a toggle request to the server. The selected and unselected
        // layouts change later, when event 20008 arrives with the server's state.
        layout_dudao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeSpeakerHide();
            }
        });

        // Inflated with no parent because the AlertDialog built below hosts the view.
        View jubaoView = LayoutInflater.from(activity).inflate(R.layout.dialog_jubao, null);
        Button btn_copy = jubaoView.findViewById(R.id.dialog_fun_left);
        btn_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies a fixed string to the clipboard, shows a toast, then closes the dialog.
                // jbDialog is assigned below, before any click on this button can run.
                clipToBoard();
                ToastUtil.show(activity, "客服微信已复制");
                jbDialog.dismiss();
            }
        });
        jubaoView.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jbDialog.dismiss();
            }
        });
        jbDialog = new AlertDialog.Builder(activity)
                .setView(jubaoView)
                .create();

        TextView tv_version = view.findViewById(R.id.tv_version);
        // The version label is the literal "v" followed by the app's version name.
        tv_version.setText(String.format("v%s", DeviceUtil.getAppVersionName(activity)));
        // Attaching the presenter routes its results to success and failed on this fragment. The
        // presenter is detached again in onDestroy.
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);


        mine_avatar = view.findViewById(R.id.mine_avatar);
        mine_avatar.setOnClickListener(this);
        item_icon_tag = view.findViewById(R.id.item_icon_tag);
        mine_name = view.findViewById(R.id.mine_name);
        mine_id = view.findViewById(R.id.mine_id);
        mine_diamond = view.findViewById(R.id.mine_diamond);
        mine_money = view.findViewById(R.id.mine_money);
        text_edit_tag = view.findViewById(R.id.text_edit_tag);
        text_condition_tag = view.findViewById(R.id.text_condition_tag);
        mine_age = view.findViewById(R.id.mine_age);
        mine_location = view.findViewById(R.id.mine_location);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        // The grid has four columns, so the 8 avatar slots fill exactly two rows.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 4));

        mList = new ArrayList<>();

        // Item clicks are only logged. The picture selector is opened by event 204 in onEvent, not
        // by this handler.
        adapter = new YDY_AvatarAdapter(activity, mList, new OnItemClickHandler() {
            @Override
            public void onItemClick(int pos) {
                Log.d(TAG, "onItemClick: " + pos);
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


        // These rows are kept as fields because event 20013 shows or hides them according to
        // userRole.
        mine_zm_layout = view.findViewById(R.id.mine_zm_layout); // 红娘助目
        mine_hn_layout = view.findViewById(R.id.mine_hn_layout); // 红娘权限
        mine_dd_layout = view.findViewById(R.id.mine_dd_layout); // 嘟嘟管理
        mine_hnks_layout = view.findViewById(R.id.mine_hnks_layout); // 红娘考试
        mine_hnxy_layout = view.findViewById(R.id.mine_hnxy_layout); // 红娘学院


        // Every row goes through the id switch in onClick.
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


        // The detail icon and the header avatar open the same detail screen, for the stored
        // userId.
        ImageView layout_detail = view.findViewById(R.id.layout_detail);
        ImageUtil.showImg(activity, R.drawable.icon_mine_detail, layout_detail, false);
        layout_detail.setOnClickListener(this);

        // The helper supports drag reordering only. swipeFlags is 0, so onSwiped is never reached.
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {

            //返回可以拖动的方向
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                //如果你想让侧滑动功能 只要在makeMovementFlags中写入ItemTouchHelper.LEFT和ItemTouchHelper.RIGHT即可
                final int dragFlags;
                // The grid layout allows dragging in all four directions. Any other layout manager
                // allows only horizontal drags.
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                } else {
                    dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                }
                final int swipeFlags = 0;
                return makeMovementFlags(dragFlags, swipeFlags);
            }


            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Walks the item one step at a time with adjacent swaps, so every item in between
                // shifts by one. Example: dragging from 1 to 3 in [A,B,C,D] swaps (1,2) and then
                // (2,3), giving [A,C,D,B].
                int fromPosition = viewHolder.getAdapterPosition();//得到拖动ViewHolder的position
                int toPosition = target.getAdapterPosition();//得到目标ViewHolder的position
                if (fromPosition < toPosition) {
                    //分别把中间所有的item的位置重新交换
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(mList, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(mList, i, i - 1);
                    }
                }
                // The adapter is notified only after mList has changed, so the animated move
                // matches the data. Returning true accepts the move.
                adapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            //滑动需要重写的方法
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // The action state goes back to idle when a dragged item is released, so each
                // finished drag sends the current order once. updateInfo skips empty strings, so
                // the position of the add slot is never sent.
                if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                    updateInfo();
                }
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
            }
        });
        //绑定到recyclerView上
        mItemTouchHelper.attachToRecyclerView(recyclerView);
        // Registered once per instance, even when the view is recreated, and unregistered in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    private void clipToBoard() {
        // Uses android.content.ClipboardManager, which is obtained from the system service lookup
        // and set through its plain setText method.
        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText("example_service_01");
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view. Some rows first send a tracking map through
        // userPresenter.traceAll and then open their screen.
        switch (v.getId()) {
            case R.id.layout_detail:
            case R.id.mine_avatar:
                UserDetailPageActivity.startActivity(activity, Preference.getString(activity, "userId"));
                break;
            case R.id.mine_diamond_exchange_layout:
                // 钻石兑换
                UserDiamondExchangeActivity.startActivity(activity);
                break;
            case R.id.mine_jubao_layout:
                jbDialog.show();
                break;
            // Deletes, through DBFlow, every stored Message whose uid equals the saved userId. It
            // then posts event 11006 so other subscribers can react to the cleared history.
            case R.id.mine_clear_layout:
                // 清除聊天缓存
                List<Message> list1 = SQLite.select()
                        .from(Message.class)
                        .where(Message_Table.uid.eq(Preference.getString(activity, "userId")))
                        .queryList();
                for (Message msg : list1) {
                    msg.delete();
                    msg.update();
                }

                EventBus.getDefault().post(new CustomEvent(11006));
                ToastUtil.show(activity, "缓存已清除");
                break;

            case R.id.mine_rank_layout:
                // Passes fixed tracking codes and page labels to DeviceUtil.getTrackMap.
                userPresenter.traceAll(DeviceUtil.getTrackMap(activity, "1013110000000", "我的页面", "排行榜", null, null));
                UserRankActivity.startActivity(activity);
                break;

            case R.id.mine_dynamic_layout:
                DynamicActivity.startActivity(activity);
                break;

            case R.id.mine_exit_layout:
                SettingActivity.startActivity(activity);
                break;

            case R.id.mine_info_layout:
                // The tracking value is "su" when the edit tag has text and "ne" when it is empty.
                // success sets that tag to text only when all 13 profile fields are filled.
                String tagEdit = text_edit_tag.getText().toString();
                userPresenter.traceAll(DeviceUtil.getTrackMap(activity, "1013130000000", "我的页面", "基本资料", null, tagEdit.length() > 0 ? "su" : "ne"));
                UserEditActivity.startActivity(activity, Preference.getString(activity, "userId"));
                break;

            case R.id.mine_hn_layout:
                userPresenter.traceAll(DeviceUtil.getTrackMap(activity, "1013120000000", "我的页面", "红娘/月老后台", null, null));
                HNManagerActivity.startActivity(activity);
                break;
            case R.id.mine_vip_layout:
                VipActivity.startActivity(activity);
                break;

            case R.id.mine_zm_layout:
                LevelUpHNActivity.startActivity(activity);
                break;

            case R.id.mine_dd_layout:
                DDManagerActivity.startActivity(activity);
                break;

            case R.id.mine_hnks_layout:
                // When the stored exam URL is empty, the click does nothing.
                if (FormatUtil.isNotEmpty(Preference.getString(activity, "key_url_exam"))) {
                    WebActivity.startActivity(activity, Preference.getString(activity, "key_url_exam"));
                }
                break;

            case R.id.mine_hnxy_layout:
                // When the stored college URL is empty, the click does nothing.
                if (FormatUtil.isNotEmpty(Preference.getString(activity, "key_url_college"))) {
                    WebActivity.startActivity(activity, Preference.getString(activity, "key_url_college"));
                }
                break;

            case R.id.mine_condition_layout:
                // Uses the same "su"/"ne" rule, driven by text_condition_tag, which success fills
                // only when all five condition fields are present.
                String tagCondition = text_condition_tag.getText().toString();
                userPresenter.traceAll(DeviceUtil.getTrackMap(activity,
                        "1013140000000",
                        "我的页面",
                        "征友条件",
                        null,
                        tagCondition.length() > 0 ? "su" : "ne"));
                UserConditionActivity.startActivity(activity, Preference.getString(activity, "userId"));
                break;

            case R.id.mine_wallet_layout:
                UserWalletActivity.startActivity(activity);
                break;
            case R.id.mine_diamond_layout:
                UserDiamondActivity.startActivity(activity);
                break;
        }
    }

    // 更新个人信息
    private void updateInfo() {
        // Sends the whole avatar list, in its current order, as the "avatar" array. Any failure
        // while building or sending posts event 17006.
        try {
            JSONObject jsonObj = new JSONObject();
            JSONArray jsonArr = new JSONArray();
            // Example: ["a","b",""] is sent as the array ["a","b"].
            for (String a : mList) {
                if (FormatUtil.isNotEmpty(a)) {
                    jsonArr.put(a);
                }
            }
            jsonObj.put("avatar", jsonArr); // 头像信息
            Log.d(TAG, "updateInfo: " + jsonArr.toString());
            // The request is asynchronous, and its reply is handled by UpdateInfoHandler. An
            // exception thrown while the request is being built or sent is caught below.
            XQApplication.getClient(activity).request("hall.hallHandler.setting", jsonObj.toString(), new UpdateInfoHandler(this));
        } catch (Exception e) {
            EventBus.getDefault().post(new CustomEvent(17006));
        }
    }


    /**
     * Holds the fragment only through a WeakReference, so a pending request does not keep it
     * alive. A reply is dropped if the fragment has been collected or is no longer added.
     */
    private static class UpdateInfoHandler implements OnDataHandler {
        private WeakReference<MineFragment> fragmentRef;

        private UpdateInfoHandler(MineFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onData(PomeloMessage.Message o) {
            MineFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded()) {
                // Code 200 posts 17005, which makes onEvent redraw the avatar and grid. Any other
                // code posts 17006, which shows the failure toast. Posting through EventBus lets
                // the MAIN-mode subscriber touch views on the main thread.
                CommonResponse response = new Gson().fromJson(o.getBodyJson().toString(), CommonResponse.class);
                if (response.getCode() == 200) {
                    EventBus.getDefault().post(new CustomEvent(17005));
                } else {
                    EventBus.getDefault().post(new CustomEvent(17006));
                }
            }
        }
    }


    /**
     * Uses the same weak-reference guard as UpdateInfoHandler for the speakerHide reply.
     */
    private static class SpeakerHideHandler implements OnDataHandler {
        private WeakReference<MineFragment> fragmentRef;

        private SpeakerHideHandler(MineFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            BaseResponse object;
            MineFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded()) {
                object = new Gson().fromJson(data.getBodyJson().toString(), BaseResponse.class);
                // Error 0 posts 20008 with speakerHide as a string, and onEvent treats "1" as the
                // hidden state. A non-zero error posts 15002 with the parsed message, and this
                // fragment's onEvent has no case for 15002.
                if (object.getError() == 0) {
                    EventBus.getDefault().post(new CustomEvent(20008, String.format("%s", object.getSpeakerHide())));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(object.getError())));
                }
            }
        }
    }

    // 切换嘟嘟隐藏状态
    private void changeSpeakerHide() {
        try {
            JSONObject jsonObj = new JSONObject();
            // Sends an empty JSON object, so the server decides the new state. If sending throws,
            // 17006 shows the generic failure toast.
            XQApplication.getClient(activity).request("hall.hallHandler.speakerHide", jsonObj.toString(), new MineFragment.SpeakerHideHandler(this));
        } catch (Exception ignored) {
            EventBus.getDefault().post(new CustomEvent(17006));
        }
    }


    //事件响应方法
    //接收到分发到事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent event) {
        // Runs on the main thread because of ThreadMode.MAIN, so it can touch views whichever
        // thread posted the event. Codes without a case are ignored.
        switch (event.getType()) {
            case 17006:
                ToastUtil.show(activity, "信息修改失败，请稍后重试");
                break;
            case 17005:
                // 更新头像
                mList.remove("");
                if (mList.size() > 0) {
                    String avt = mList.get(0);
                    if (avt.startsWith("http")) {
                        ImageUtil.showImg(getContext(), avt, mine_avatar, true);
                    } else {
                        ImageUtil.showImg(getContext(), "https://cdn.avatar.example/user/avatar/v1/" + avt, mine_avatar, true);
                    }
                    Preference.saveString(activity, "avatar", avt);
                } else {
                    if (Preference.getInt(activity, "userGender") == 2) {
                        ImageUtil.showImg(activity, R.drawable.default_girl, mine_avatar, true);
                    } else {
                        ImageUtil.showImg(activity, R.drawable.default_boy, mine_avatar, true);
                    }
                }

                // Adds the slot back only when there are fewer than 8 entries and none is present,
                // so a full grid of 8 has no add slot.
                if (mList.size() < 8) {
                    // 设置默认图片
                    if (!mList.contains("")) {
                        mList.add("");
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            case 17009:
                // Fetches the main page again, and the result arrives in success as code 10002.
                getMainPage(Preference.getString(activity, "userId"));
                break;
            case 204:
                // Returns early when the activity is gone or the fragment is detached, since the
                // selector needs a live fragment. Request code 21 must match the case in
                // onActivityResult.
                if (activity == null || activity.isDestroyed() || !isAdded()) {
                    return;
                }
                PictureSelector
                        .create(this, 21)
                        .selectPicture(false, 200, 200, 1, 1);
                break;
            case 20008:
                // 嘟嘟开关切换
                if (Preference.getInt(activity, "userRole") == 2 || Preference.getInt(activity, "userRole") == 3) {
                    if ("1".equals(event.getContent())) {
                        // 关闭
                        layout_dd_unselected.setVisibility(View.VISIBLE);
                        layout_dd_selected.setVisibility(View.GONE);
                        Preference.saveInt(activity, "userHide", 1);
                    } else {
                        // 开启
                        layout_dd_unselected.setVisibility(View.GONE);
                        layout_dd_selected.setVisibility(View.VISIBLE);
                        Preference.saveInt(activity, "userHide", 2);
                    }
                }
                break;

            case 11004:
                // Balances are read from preferences, not from the event. Diamonds get the "颗"
                // suffix and money goes through FormatUtil.formatMoney. The first 11004 also loads
                // the profile while inited is false.
                if (mine_diamond != null && activity != null) {
                    mine_diamond.setText(String.format("%s颗", Preference.getInt(activity, "diamond")));
                }

                if (mine_money != null && activity != null) {
                    mine_money.setText(FormatUtil.formatMoney(Preference.getInt(activity, "money"), "元", false));
                }

                if (!inited) {
                    // 第一次进入加载用户信息
                    getMainPage(Preference.getString(activity, "userId"));
                }
                break;

            case 11005:
                // Same balance refresh as 11004, but it never fetches the profile.
                if (mine_diamond != null && activity != null) {
                    mine_diamond.setText(String.format("%s颗", Preference.getInt(activity, "diamond")));
                }

                if (mine_money != null && activity != null) {
                    mine_money.setText(FormatUtil.formatMoney(Preference.getInt(activity, "money"), "元", false));
                }
                break;

            case 20013:
                if (mine_diamond != null && activity != null) {
                    mine_diamond.setText(String.format("%s颗", Preference.getInt(activity, "diamond")));
                }

                // 红娘权限更改
                if (mine_hn_layout != null) {
                    // The role-based rows exclude each other: hn shows for any role other than 0,
                    // zm only for role 0, and dd only for roles 2 and 3. For example, role 2 shows
                    // hn and dd and hides zm.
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

                if (mine_dd_layout != null) {
                    if (Preference.getInt(activity, "userRole") == 2 || Preference.getInt(activity, "userRole") == 3) {
                        mine_dd_layout.setVisibility(View.VISIBLE);
                    } else {
                        mine_dd_layout.setVisibility(View.GONE);
                    }
                }

                // 嘟嘟
                if (layout_dudao != null && layout_dd_unselected != null && layout_dd_selected != null) {
                    // The speaker row appears only when key_super_model is true. Its sub-layout
                    // follows the stored userHide: 1 shows unselected, and any other value shows
                    // selected.
                    if (Preference.getBoolean(activity, "key_super_model")) {
                        layout_dudao.setVisibility(View.VISIBLE);
                        if (Preference.getInt(activity, "userHide") == 1) {
                            // 关闭
                            layout_dd_unselected.setVisibility(View.VISIBLE);
                            layout_dd_selected.setVisibility(View.GONE);
                        } else {
                            // 开启
                            layout_dd_unselected.setVisibility(View.GONE);
                            layout_dd_selected.setVisibility(View.VISIBLE);
                        }
                    } else {
                        layout_dudao.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the balances again on every resume, so values saved to preferences while the
        // fragment was not resumed are shown.
        if (mine_diamond != null && activity != null) {
            mine_diamond.setText(String.format("%s颗", Preference.getInt(activity, "diamond")));
        }

        if (mine_money != null && activity != null) {
            mine_money.setText(FormatUtil.formatMoney(Preference.getInt(activity, "money"), "元", false));
        }
    }

    @Override
    public void onDestroy() {
        // Detaching first stops presenter results from reaching this fragment. Unregistering stops
        // EventBus from calling onEvent after destruction.
        userPresenter.detachView();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void getMainPage(String uid) {
        // Tags the request with 10002, which is the code success switches on.
        userPresenter.getMainPage(uid, 10002);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    private void request() {
        EventBus.getDefault().post(new CustomEvent(203));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 21, from the picture selector, is handled. resultCode is not checked, and a
        // null data Intent or a missing activity skips it.
        switch (requestCode) {
            case 21:
                if (data != null && activity != null) {
                    String path = data.getStringExtra("image_Path");
                    compress(path);
                }
                break;

        }
    }

    /**
     * Compresses the file on the io scheduler and delivers the result on the main thread, where
     * the presenter uploads it and later reports code 10009. On failure the stack trace is only
     * printed, so the avatar list stays as it was and no message is shown.
     */
    private void compress(String path) {
        if (activity != null) {
            File photoFile = new File(path);
            Log.d(TAG, "compress: Before" + photoFile.getAbsolutePath());
            // 执行压缩操作
            new Compressor(activity)
                    .compressToFileAsFlowable(photoFile)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<File>() {
                        @Override
                        public void accept(File file) {
                            // 压缩完成
                            Log.d(TAG, "compress: After" + file.length());
                            Log.d(TAG, "compress: After" + file.getAbsolutePath());

                            userPresenter.uploadAvatar(file.getAbsolutePath());
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            // 压缩失败
                            throwable.printStackTrace();
                        }
                    });
        }
    }

    @Override
    public void success(int code, Object object) {
        Log.d(TAG, "success: " + object.toString());
        // Each branch checks the result type with instanceof before casting, so a result of the
        // wrong type for its code is ignored.
        switch (code) {
            case 10002:
                if (object instanceof MainPageResponse) {
                    inited = true;
                    MainPageResponse mainPageResponse = (MainPageResponse) object;
                    // 头像
                    if (mainPageResponse.getAvatar() != null && mainPageResponse.getAvatar().size() > 0) {
                        String avt = mainPageResponse.getAvatar().get(0);
                        if (avt.startsWith("http")) {
                            ImageUtil.showImg(getContext(), avt, mine_avatar, true);
                        } else {
                            ImageUtil.showImg(getContext(), "https://cdn.avatar.example/user/avatar/v1/mid_" + avt, mine_avatar, true);
                        }
                        Preference.saveString(activity, "avatar", avt);
                        mList.clear();
                        adapter.notifyDataSetChanged();
                        mList.addAll(mainPageResponse.getAvatar());
                        if (mList.size() < 8) {
                            mList.add("");
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // 设置默认头像
                        if (Preference.getInt(activity, "userGender") == 2) {
                            ImageUtil.showImg(activity, R.drawable.default_girl, mine_avatar, true);
                        } else {
                            ImageUtil.showImg(activity, R.drawable.default_boy, mine_avatar, true);
                        }
                        mList.clear();
                        mList.add("");
                        adapter.notifyDataSetChanged();
                    }

                    // The tag icon is visible only while the current time lies between two fixed
                    // epoch-millisecond bounds, and hidden otherwise.
                    if ((System.currentTimeMillis() > 1569859200000L) && (System.currentTimeMillis() < 1570723200000L)) {
                        item_icon_tag.setVisibility(View.VISIBLE);
                    } else {
                        item_icon_tag.setVisibility(View.GONE);
                    }

                    // An empty nickname shows "暂无", but the raw nickname is saved to preferences
                    // even when it is empty.
                    mine_name.setText(FormatUtil.isNotEmpty(mainPageResponse.getNickName()) ? mainPageResponse.getNickName() : "暂无");
                    Preference.saveString(activity, "userName", mainPageResponse.getNickName());
                    // Age is shown with the "岁" suffix, and an empty age or location shows "未知".
                    if (FormatUtil.isEmpty(mainPageResponse.getAge())) {
                        mine_age.setText("未知");
                    } else {
                        mine_age.setText(String.format("%s岁", mainPageResponse.getAge()));
                    }
                    if (FormatUtil.isEmpty(mainPageResponse.getLocation())) {
                        mine_location.setText("未知");
                    } else {
                        mine_location.setText(mainPageResponse.getLocation());
                    }

                    mine_id.setText(String.format("ID:%s", mainPageResponse.getUid()));

                    // The edit tag reads "已完善" only when all 13 profile fields are non-empty, and
                    // is cleared otherwise. onClick later reads this text to choose "su" or "ne".
                    if (FormatUtil.isNotEmpty(mainPageResponse.getDeclaration())
                            && FormatUtil.isNotEmpty(mainPageResponse.getNickName())
                            && FormatUtil.isNotEmpty(mainPageResponse.getAge())
                            && FormatUtil.isNotEmpty(mainPageResponse.getEducation())
                            && FormatUtil.isNotEmpty(mainPageResponse.getMarital())
                            && FormatUtil.isNotEmpty(mainPageResponse.getHeight())
                            && FormatUtil.isNotEmpty(mainPageResponse.getIncome())
                            && FormatUtil.isNotEmpty(mainPageResponse.getProfession())
                            && FormatUtil.isNotEmpty(mainPageResponse.getHouse())
                            && FormatUtil.isNotEmpty(mainPageResponse.getCharmPart())
                            && FormatUtil.isNotEmpty(mainPageResponse.getBloodType())
                            && FormatUtil.isNotEmpty(mainPageResponse.getMarryAfter())
                            && FormatUtil.isNotEmpty(mainPageResponse.getMarryBefore())) {
                        text_edit_tag.setText("已完善");
                    } else {
                        text_edit_tag.setText("");
                    }

                    // The condition tag needs all five cd* fields to be non-empty.
                    if (FormatUtil.isNotEmpty(mainPageResponse.getCdLocation())
                            && FormatUtil.isNotEmpty(mainPageResponse.getCdAge())
                            && FormatUtil.isNotEmpty(mainPageResponse.getCdHeight())
                            && FormatUtil.isNotEmpty(mainPageResponse.getCdEducation())
                            && FormatUtil.isNotEmpty(mainPageResponse.getCdIncome())
                    ) {
                        text_condition_tag.setText("已完善");
                    } else {
                        text_condition_tag.setText("");
                    }

                    // 恢复基础数据
                    Preference.saveString(activity, "age", mainPageResponse.getAge());
                    Preference.saveString(activity, "cdAge", mainPageResponse.getCdAge());
                }
                break;

            case 10009:
                // Example: with ["a","b",""], uploading "c" gives ["a","b","c",""], and updateInfo
                // sends ["a","b","c"]. The header avatar is redrawn only after the server's 17005
                // reply.
                if (object instanceof UploadResponse) {
                    if (replacePath != null) {
                        mList.remove(replacePath);
                    }
                    mList.remove("");
                    mList.add(((UploadResponse) object).getName());
                    if (mList.size() < 8) {
                        mList.add("");
                    }
                    adapter.notifyDataSetChanged();
                    updateInfo();
                }
                break;
        }
    }

    @Override
    public void failed(String msg) {
    }
}
