/*
 * Runs a one-to-one private chat with the user whose id arrives as uid. On open it loads the
 * peer's profile through UserPresenter; on success or failure it reloads this conversation's rows
 * from the local DBFlow Message table into mList, which the message adapter displays. Text, gifts,
 * upgrade requests and agent charges go out as Pomelo client requests; each reply is re-posted as
 * a CustomEvent, and onEvent stores and shows the resulting row on the main thread. Incoming
 * pushes reach onBroadCast, which stores them the same way. chargePos and joinPos hold the list
 * index of the row whose action is waiting for a reply, and a row's lookerId marks that its action
 * is done.
 */
package com.fenrora.yiduiyuan.module.part1.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.raizlabs.android.dbflow.sql.language.NameAlias;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.adapter.YDY_GiftAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_MessageInChatRoomAdapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.Charge;
import com.fenrora.yiduiyuan.base.Gift;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.module.part2.activity.UserDetailPageActivity;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.shortResponse.ConditionResponse;
import com.fenrora.yiduiyuan.response.shortResponse.GoldConditionResponse;
import com.fenrora.yiduiyuan.response.shortResponse.MainPageResponse;
import com.fenrora.yiduiyuan.response.socketResponse.ActionUpdate;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.response.socketResponse.Message;
import com.fenrora.yiduiyuan.response.socketResponse.Message_Table;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.DataUtil;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.util.ParseErrorUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.SoftInputManager;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.CSDialog;
import com.fenrora.yiduiyuan.widget.PickerDialog;
import com.fenrora.yiduiyuan.widget.WrapContentLinearLayoutManager;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements UserView, so UserPresenter reports back through success with a request code and data,
 * or through failed with an error text; the presenter is attached in initView and detached in
 * onDestroy.
 */
public class ChatRoomActivity extends BaseActivity implements UserView {
    private final static String TAG = "ChatRoomActivity";
    /**
     * uid is the peer's id: it is the receiverId of every request sent here and the otherId filter
     * of every local message query. nickName and avatar start from the intent and are replaced
     * once the profile loads.
     */
    private String uid, nickName, avatar, headType, vipType;
    private int gender;
    /**
     * Shared with the message adapter. Rows are addressed by position through chargePos and
     * joinPos, so clearing or reloading it while a reply is pending can change which row those
     * indexes point at.
     */
    private ArrayList<Message> mList;
    private YDY_MessageInChatRoomAdapter adapter;
    private RecyclerView recyclerView;
    private TextView header_title;
    private ImageView header_tag;
    private EditText input_message;
    /**
     * Display strings built by parseCharge, such as "6元60爱心" for price 6 and diamond 60. The
     * picker shows them, and the fourth row handler matches a stored location against them with
     * indexOf.
     */
    private ArrayList<String> chargeList;
    private PickerDialog pickerDialog;
    /**
     * Index in mList of the row whose charge or upgrade action was last tapped. The handlers for
     * events 16019, 16020, 16025, 22003 and 22004 mark that row as done.
     */
    private int chargePos;
    /**
     * Latest profile from request code 10002. It stays null until that reply arrives, which is why
     * every onEvent branch checks it before copying headType and vipType.
     */
    private MainPageResponse response;
    private ConditionResponse mConditionResponse;
    private GoldConditionResponse mGoldConditionResponse;
    private UserPresenter userPresenter;
    /**
     * Index of the row whose group-join or agree-join action was last tapped. Request code 10030
     * and event 20042 mark that row.
     */
    private int joinPos;
    private CSDialog mCSDialog;

    @Override
    public int layoutResId() {
        return R.layout.activity_chat_room;
    }

    /**
     * Dispatches presenter results by request code. 10002 is the code initView passes to
     * getMainPage. The other cases either continue an upgrade flow by sending a private message,
     * or mark a pending row.
     */
    @Override
    public void success(int requestCode, Object data) {
        switch (requestCode) {
            case 10002:
                if (data instanceof MainPageResponse) {
                    response = (MainPageResponse) data;
                    adapter.setUserInfo(response);
                    // Chooses the header badge from the peer's matchmaker level. Level 1 has two
                    // drawables, picked by the profile's gender (2 gets one, any other value the
                    // other). Levels outside 1 to 3 hide the badge.
                    switch (response.getMatchmaker()) {
                        case 1:
                            if (response.getGender() == 2) {
                                header_tag.setImageResource(R.drawable.icon_hn_new);
                            } else {
                                header_tag.setImageResource(R.drawable.icon_yl_new);

                            }
                            break;
                        case 2:
                            header_tag.setImageResource(R.drawable.icon_dd_new);
                            break;
                        case 3:
                            header_tag.setImageResource(R.drawable.icon_jdd_new);
                            break;
                        default:
                            header_tag.setVisibility(View.GONE);
                            break;
                    }
                    // Shows at most one upgrade button, based on the user's stored role and the
                    // peer's level. For example, with userRole 0 and matchmaker 2, only fun_hn is
                    // visible. onBroadCast repeats the same rules after a role change, so keep
                    // both places in step.
                    if (Preference.getInt(this, "userRole") == 2 && response.getMatchmaker() == 3) {
                        fun_cs.setVisibility(View.VISIBLE);
                    } else {
                        fun_cs.setVisibility(View.GONE);
                    }
                    if (Preference.getInt(this, "userRole") == 1 && response.getMatchmaker() == 3) {
                        fun_dd.setVisibility(View.VISIBLE);
                    } else {
                        fun_dd.setVisibility(View.GONE);
                    }
                    if (Preference.getInt(this, "userRole") == 0 && (response.getMatchmaker() == 2 || response.getMatchmaker() == 3)) {
                        fun_hn.setVisibility(View.VISIBLE);
                    } else {
                        fun_hn.setVisibility(View.GONE);
                    }
                    // The avatar is replaced only when the profile has at least one image. An
                    // empty or null list keeps the avatar passed in the intent.
                    if (response.getAvatar() != null && response.getAvatar().size() > 0) {
                        avatar = response.getAvatar().get(0);
                    }
                    nickName = response.getNickName();
                    header_title.setText(nickName);
                    // 更新几条信息里的user对象为当前拿到的数据
                    List<Message> messages = SQLite.select()
                            .from(Message.class)
                            .where(Message_Table.otherId.eq(uid), Message_Table.msgType.eq(1002), Message_Table.uid.eq(Preference.getString(this, "userId")))
                            .queryList();
                    // Copies the fresh name, avatar and VIP data into every stored row of this
                    // conversation, so the getData reload just below shows the current profile on
                    // older messages too.
                    for (Message message : messages) {
                        message.setAvatar(avatar);
                        message.setNickName(nickName);
                        message.setVipType(response.getVipType());
                        message.setVipEndTime(response.getVipEndTime());
                        message.update();
                    }
                    // This is the first load of the history. Until the profile request returns,
                    // either here or in failed, the list stays empty.
                    getData();
                }
                break;
            case 11003:
                if (data instanceof ConditionResponse) {
                    // Kept in a field because the 16018 handler reads the same response again to
                    // build the local copy of the application, after the server accepts it.
                    mConditionResponse = (ConditionResponse) data;
                    sendApplyMessage();
                }
                break;
            case 11004:
                sendAgreeMessage();
                break;
            case 20031:
                if (data instanceof GoldConditionResponse) {
                    mGoldConditionResponse = (GoldConditionResponse) data;
                    // Stops the gold flow unless the peer is the supervisor named in the response.
                    // Only then does it choose between sending the application and sending the
                    // progress report.
                    if (!uid.equals(mGoldConditionResponse.getSupervisor())) {
                        ToastUtil.show(this, "该金牌督导不是你的师父");
                        return;
                    }
                    // With no task data the full application is sent. Otherwise
                    // sendGoldTaskMessage reports the two task values instead.
                    if (mGoldConditionResponse.getTasks() == null) {
                        sendApplyGlodMessage();
                    } else {
                        sendGoldTaskMessage();
                    }
                }
                break;
            case 20032:
                sendGoldAgreeMessage();
                break;
            case 11013:
                sendHNAgreeMessage();
                break;
            case 20006:
                if (data instanceof ConditionResponse) {
                    mConditionResponse = (ConditionResponse) data;
                    sendHNApplyMessage();
                }
                break;
            case 10030:
                // Marks the row at joinPos as joined with "success", so the join handler ignores
                // further taps on it.
                Message message = mList.get(joinPos);
                message.setLookerId("success");
                message.update();
                mList.set(joinPos, message);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Shows the error, then still loads the local history, so a failed profile request leaves the
     * chat readable.
     */
    @Override
    public void failed(String error) {
        ToastUtil.show(this, error);
        getData();
    }

    /**
     * Opens the chat with the peer's id, name, avatar and gender as extras. In this overload
     * headType and vipType are not put, so parseIntent reads them back as null.
     */
    public static void startActivity(Context context, String uid, String nickName, String avatar, int gender) {
        Intent intent = new Intent(context, ChatRoomActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("nickName", nickName);
        intent.putExtra("avatar", avatar);
        intent.putExtra("gender", gender);
        context.startActivity(intent);
    }

    /**
     * Same as the shorter overload, but also passes headType. vipType is still left absent.
     */
    public static void startActivity(Context context, String uid, String nickName, String avatar, int gender, String headType) {
        Intent intent = new Intent(context, ChatRoomActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("nickName", nickName);
        intent.putExtra("avatar", avatar);
        intent.putExtra("gender", gender);
        intent.putExtra("headType", headType);
        context.startActivity(intent);
    }

    /**
     * The fullest overload; every extra that parseIntent reads is supplied.
     */
    public static void startActivity(Context context, String uid, String nickName, String avatar, int gender, String headType, String vipType) {
        Intent intent = new Intent(context, ChatRoomActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("nickName", nickName);
        intent.putExtra("avatar", avatar);
        intent.putExtra("gender", gender);
        intent.putExtra("headType", headType);
        intent.putExtra("vipType", vipType);
        context.startActivity(intent);
    }


    /**
     * Fills allGiftList and giftList. It uses the application-wide XQApplication.giftList when
     * that is set, and otherwise parses the raw gift JSON array with Gson. It then binds giftList
     * to the gift grid through YDY_GiftAdapter. Any exception is swallowed, which leaves the lists
     * in whatever state they reached.
     */
    private void parseGift() {
        try {
            if (XQApplication.giftList == null) {
                InputStream raw = getResources().openRawResource(R.raw.gift);
                byte[] buffer;
                try {
                    int len = raw.available();
                    buffer = new byte[len];
                    raw.read(buffer);
                } finally {
                    raw.close();
                }
                String content = new String(buffer);
                JSONArray array = new JSONArray(content);
                Gson gson = new Gson();
                allGiftList = new ArrayList<>();
                giftList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    String giftStr = array.get(i).toString();
                    Gift gift = gson.fromJson(giftStr, Gift.class);
                    allGiftList.add(gift);
                    // allGiftList keeps every entry, including id 100 and entries whose show is
                    // not 1, and is handed to the message adapter. giftList holds only the
                    // choosable gifts for the picker grid.
                    if (gift.getId() != 100 && gift.getShow() == 1) {
                        giftList.add(gift);
                    }
                }

            } else {
                giftList = new ArrayList<>();
                allGiftList = new ArrayList<>();
                for (Gift gift : XQApplication.giftList) {
                    allGiftList.add(gift);
                    if (gift.getId() != 100 && gift.getShow() == 1) {
                        giftList.add(gift);
                    }
                }
            }
            // The picker grid shows the list returned by DataUtil.parseGiftData, not the raw
            // filtered list, and sendGift also searches this returned list.
            giftList = DataUtil.parseGiftData(this, giftList);
            YDYGiftAdapter = new YDY_GiftAdapter(this, giftList, new OnItemClickHandler() {
                @Override
                public void onItemClick(int pos) {
                    onGiftChoose(pos);
                }
            });
            layout_gift_recycler.setAdapter(YDYGiftAdapter);
        } catch (Exception e) {
        }
    }

    /**
     * Keeps exactly one gift selected: the one at pos. A pos outside the list clears every
     * selection, so sendGift then finds nothing to send.
     */
    private void onGiftChoose(int pos) {
        for (int i = 0; i < giftList.size(); i++) {
            if (i != pos) {
                giftList.get(i).setSelected(false);
            } else {
                giftList.get(pos).setSelected(true);
            }
        }
        YDYGiftAdapter.notifyDataSetChanged();
    }

    /**
     * Builds chargeList from the raw charge JSON, one "price元diamond爱心" label per entry, in file
     * order. That order matters: the fourth row handler turns a label's index into a chargeId
     * equal to index + 1.
     */
    private void parseCharge() {
        try {
            InputStream raw = getResources().openRawResource(R.raw.charge);
            byte[] buffer;
            try {
                int len = raw.available();
                buffer = new byte[len];
                raw.read(buffer);
            } finally {
                raw.close();
            }
            String content = new String(buffer);
            JSONArray array = new JSONArray(content);
            Gson gson = new Gson();
            chargeList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                String giftStr = array.get(i).toString();
                Charge charge = gson.fromJson(giftStr, Charge.class);
                // Only the formatted label is kept. The Charge object is discarded, so the label
                // string is the only link back to an entry.
                chargeList.add(String.format("%s元%s爱心", charge.getPrice(), charge.getDiamond()));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Built once in initView around the point-check layout. dialogShow refills its fields each
     * time it opens.
     */
    private AlertDialog confirmDialog;

    /**
     * Views inside the confirm dialog. layout_point_empty being visible is what chargeConfirm
     * later treats as "not enough points".
     */
    private TextView dialog_id, dialog_point, dialog_point_total, dialog_point_left, dialog_point_charge;
    private View layout_point_left, layout_point_empty;

    /**
     * Fills the confirm dialog for the row at chargePos. The row's location has the form
     * "chargeId____amount____point", as built by onBroadCast. The amount and point values are
     * shown, and the remaining agent points are computed from them. A location without exactly
     * three parts leaves the point fields blank but still opens the dialog.
     */
    private void dialogShow() {
        Message msg = mList.get(chargePos);
        dialog_point.setText("");
        int pointCanUse = Preference.getInt(this, "key_agent_point");
        dialog_point_total.setText(String.format("%s", pointCanUse));
        if (FormatUtil.isNotEmpty(msg.getLocation())) {
            String[] split = msg.getLocation().split("____");
            if (split.length == 3) {
                dialog_point.setText(split[2]);
                dialog_point_charge.setText(split[1]);
                // Example: with 50 stored points and location "3____100____30", leftPoint is 20
                // and the left row is shown. With a point value of 60, leftPoint is -10 and the
                // empty row is shown instead.
                int leftPoint = pointCanUse - Integer.parseInt(split[2]);
                if (leftPoint < 0) {
                    layout_point_empty.setVisibility(View.VISIBLE);
                    layout_point_left.setVisibility(View.GONE);
                } else {
                    layout_point_left.setVisibility(View.VISIBLE);
                    layout_point_empty.setVisibility(View.GONE);
                    dialog_point_left.setText(String.format("%s", leftPoint));
                }
            }
        }
        confirmDialog.show();
    }

    /**
     * Confirms buying the entry of the row at chargePos. It relies on dialogShow having set the
     * visibility of layout_point_empty. The first location field is sent as chargeId with
     * agentCharge type 4, whose success event 22004 deducts the third field from the stored
     * points.
     */
    private void chargeConfirm() {
        Message msg = mList.get(chargePos);
        if (layout_point_empty.getVisibility() == View.VISIBLE) {
            ToastUtil.show(this, "点数不足");
            return;
        }
        if (FormatUtil.isNotEmpty(msg.getLocation())) {
            String[] split = msg.getLocation().split("____");
            if (split.length == 3) {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
                // With location "3____100____30", this sends chargeId 3.
                int point = Integer.parseInt(split[0]);
                agentCharge(4, point);
            }
        }
    }

    /**
     * First step of the supervisor upgrade. The presenter's answer returns through success, which
     * sends the application.
     */
    private void goToDD() {
        userPresenter.getCondition();
    }

    /**
     * First step of the matchmaker upgrade. It follows the same path through success as goToDD.
     */
    private void goToHN() {
        userPresenter.getHNCondition();
    }

    /**
     * First step of the gold-supervisor upgrade. success checks the supervisor and the tasks
     * before sending anything.
     */
    private void goToCS() {
        userPresenter.getCSCondition();
    }

    /**
     * Setup order matters here. The presenter is attached before any click can use it. parseGift
     * runs before the adapter is built, because the adapter takes allGiftList. The views used by
     * updateDiamond and initData are looked up before those calls. The profile request and
     * EventBus registration come last, once every view they touch exists. It also needs uid to be
     * set beforehand.
     */
    @Override
    public void initView() {
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);
        // 设置所有我的消息的头像
        List<Message> messages = SQLite.select()
                .from(Message.class)
                .where(Message_Table.msgType.eq(1002), Message_Table.uid.eq(Preference.getString(this, "userId")))
                .queryList();
        // Rows built locally by onEvent carry the user's own name in otherNickName. This gives
        // only those rows the avatar currently stored for the user.
        for (Message message : messages) {
            if (FormatUtil.isNotEmpty(message.getOtherNickName())) {
                message.setOtherAvatar(Preference.getString(this, "avatar"));
                message.update();
            }
        }

        fun_dd = findViewById(R.id.fun_dd);
        fun_cs = findViewById(R.id.fun_cs);
        fun_hn = findViewById(R.id.fun_hn);
        fun_dd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToDD();
            }
        });
        fun_hn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToHN();
            }
        });
        fun_cs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToCS();
            }
        });
        // The upgrade button's icon and label depend on the user's own stored gender: value 2 gets
        // one pair, any other value the other.
        ImageView fun_hn_image = (ImageView) findViewById(R.id.fun_hn_image);
        TextView fun_hn_text = (TextView) findViewById(R.id.fun_hn_text);
        if (Preference.getInt(this, "userGender") == 2) {
            ImageUtil.showImg(this, R.drawable.icon_lu_hn, fun_hn_image, false);
            fun_hn_text.setText("升级红娘");
        } else {
            ImageUtil.showImg(this, R.drawable.icon_lu_yl, fun_hn_image, false);
            fun_hn_text.setText("升级月老");
        }

        // The dialog view is inflated without a parent, because AlertDialog.Builder.setView hosts
        // it. dialog_id is set once to the peer's id.
        View inflateConfirm = LayoutInflater.from(this).inflate(R.layout.dialog_charge_point_check, null);
        dialog_id = inflateConfirm.findViewById(R.id.dialog_id);
        dialog_point = inflateConfirm.findViewById(R.id.dialog_point);
        dialog_point_total = inflateConfirm.findViewById(R.id.dialog_point_total);
        dialog_point_left = inflateConfirm.findViewById(R.id.dialog_point_left);
        dialog_point_charge = inflateConfirm.findViewById(R.id.dialog_point_charge);
        layout_point_left = inflateConfirm.findViewById(R.id.layout_point_left);
        layout_point_empty = inflateConfirm.findViewById(R.id.layout_point_empty);
        dialog_id.setText(uid);
        View cancel = inflateConfirm.findViewById(R.id.dialog_cancel);
        View confirm = inflateConfirm.findViewById(R.id.dialog_confirm);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chargeConfirm();
            }
        });
        confirmDialog = new AlertDialog.Builder(this).setView(inflateConfirm).create();


        // Created up front and hidden. The "2" row action later fills it with chargeList and a
        // callback.
        pickerDialog = new PickerDialog(this);
        pickerDialog.dismiss();
        parseCharge();
        View back = findViewById(R.id.header_back);
        header_title = findViewById(R.id.header_title);
        header_tag = findViewById(R.id.header_tag);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        header_title.setText(nickName);
        header_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserDetailPageActivity.startActivity(ChatRoomActivity.this, uid);
            }
        });

        btn_voice = findViewById(R.id.btn_voice);
        btn_emoji = findViewById(R.id.btn_emoji);
        btn_add = findViewById(R.id.btn_add);
        btn_send = findViewById(R.id.btn_send);
        layout_fun = findViewById(R.id.layout_fun);
        fun_gift = findViewById(R.id.fun_gift);
        fun_charge = findViewById(R.id.fun_charge);
        fun_shield = findViewById(R.id.fun_shield);
        fun_shield_image = (ImageView) findViewById(R.id.fun_shield_image);
        fun_shield_text = (TextView) findViewById(R.id.fun_shield_text);
        // Agents with role 0 get no charge button. onBroadCast re-applies this after a role
        // change.
        if (Preference.getInt(this, "userRole") == 0) {
            fun_charge.setVisibility(View.GONE);
        } else {
            fun_charge.setVisibility(View.VISIBLE);
        }
        fun_charge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 2 with chargeId -1 sends the charge request without a chargeId. Its success
                // event 22002 adds a local charge row.
                agentCharge(2, -1);
            }
        });

        layout_gift = findViewById(R.id.layout_gift);
        // Registering even a null listener marks the panel clickable, so taps on it are consumed
        // and do not reach the chat behind it.
        layout_gift.setOnClickListener(null);
        View layout_gift_close = findViewById(R.id.layout_gift_close);
        layout_gift_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_gift.setVisibility(View.GONE);
            }
        });
        layout_gift_icon = (ImageView) findViewById(R.id.layout_gift_icon);
        layout_gift_title = (TextView) findViewById(R.id.layout_gift_title);

        layout_gift_title_sub = (TextView) findViewById(R.id.layout_gift_title_sub);
        layout_gift_icon_sub = (ImageView) findViewById(R.id.layout_gift_icon_sub);

        layout_gift_diamond_left = (TextView) findViewById(R.id.layout_gift_diamond_left);
        layout_gift_recycler = findViewById(R.id.layout_gift_recycler);
        View layout_gift_send = findViewById(R.id.layout_gift_send);
        // The gift picker shows four gifts per row.
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        layout_gift_recycler.setLayoutManager(manager);
        layout_gift_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendGift();
            }
        });
        // parseGift must come before the adapter is built below, since it creates allGiftList.
        // updateDiamond needs the balance view looked up a few lines above.
        parseGift();
        updateDiamond();
        initData();
        layout_gift_icon_sub.setVisibility(View.GONE);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        mList = new ArrayList<>();
        // Five row handlers are passed, in order: avatar tap, join action, upgrade or charge
        // action, charge confirmation, and rejection of a gold request. Each handler indexes mList
        // by the adapter position it receives.
        adapter = new YDY_MessageInChatRoomAdapter(this, mList, allGiftList, new OnItemClickHandler() {
            @Override
            public void onItemClick(int pos) {
                // A row with both otherAvatar and otherNickName set was built locally for the
                // user's own message, so its avatar opens the user's own page. Other rows open the
                // peer's page.
                if (FormatUtil.isNotEmpty(mList.get(pos).getOtherAvatar())
                        && FormatUtil.isNotEmpty(mList.get(pos).getOtherNickName())) {
                    UserDetailPageActivity.startActivity(ChatRoomActivity.this, Preference.getString(ChatRoomActivity.this, "userId"));
                } else {
                    UserDetailPageActivity.startActivity(ChatRoomActivity.this, uid);
                }
            }
        }, new OnItemClickHandler() {
            @Override
            public void onItemClick(int pos) {
                // Acts only while lookerId is empty. Once the reply marks the row "success" or
                // "true", further taps do nothing.
                Message message = mList.get(pos);
                if (FormatUtil.isEmpty(message.getLookerId())) {
                    if (FormatUtil.isNotEmpty(message.getGid())) {
                        joinPos = pos;
                        // onBroadCast stores gid as "gid____groupName____groupAvatar" when all
                        // three are known. Only the first part is the group id. A plain gid is
                        // sent as it is.
                        String[] split = message.getGid().split("____");
                        if(split.length==3){
                            groupJoin(split[0]);
                        }else {
                            groupJoin(message.getGid());
                        }
                    } else if (FormatUtil.isNotEmpty(message.getSendId())) {
                        // Without a group, a row that has a sender is treated as a join request,
                        // and the sender is approved through the presenter.
                        joinPos = pos;
                        userPresenter.agreeJoin(message.getSendId());
                    }
                }
            }
        }, new OnItemClickHandler() {
            @Override
            public void onItemClick(int pos) {
                // Dispatches on the row's giftAmount code. Every branch except "2" stores
                // chargePos first, so the reply event marks this row.
                Message message = mList.get(pos);
                if (FormatUtil.isEmpty(message.getLookerId())) {
                    switch (message.getGiftAmount()) {
                        case "2"://充牌子
                            pickerDialog.setDataAndEvent(2011, chargeList, new PickerDialog.OnClickEvent() {
                                @Override
                                public void onConfirm(int order, String location) {
                                    Log.d(TAG, "onConfirm: ");
                                    // Stores the chosen entry as the row's location and saves it.
                                    // The fourth handler later looks this text up in chargeList to
                                    // derive the chargeId.
                                    message.setLocation(location);
                                    message.update();
                                    mList.set(pos, message);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                            break;
                        case "3"://购买牌子
                            chargePos = pos;
                            dialogShow();
                            break;
                        case "svLevelUp"://同意升级
                            chargePos = pos;
                            userPresenter.levelUp(uid);
                            break;
                        case "goldSvLevelUp"://同意升级
                            //金牌
                            chargePos = pos;
                            userPresenter.postAgreeGold(uid);
                            break;
                        case "mmLevelUp"://同意升级
                            chargePos = pos;
                            userPresenter.hnLevelUp(uid);
                            break;
                        default:
                            break;
                    }
                }
            }
        }, new OnItemClickHandler() {
            @Override
            public void onItemClick(int pos) {
                // Confirms a picked charge entry. For example, if the location equals the first
                // chargeList label, indexOf gives 0 and chargeId 1 is sent. A location that
                // matches no label sends nothing.
                Message message = mList.get(pos);
                if (FormatUtil.isEmpty(message.getLookerId()) && FormatUtil.isNotEmpty(message.getLocation())) {
                    chargePos = pos;
                    int index = chargeList.indexOf(message.getLocation());
                    if (index != -1) {
                        agentCharge(3, index + 1);
                    }
                }
            }
        }, new OnItemClickHandler() {
            @Override
            public void onItemClick(int pos) {
                // Only "goldSvLevelUp" rows react. A refusal text is sent, and its success event
                // 16027 adds the local refusal row.
                Message message = mList.get(pos);
                if (FormatUtil.isEmpty(message.getLookerId())) {
                    if (FormatUtil.isNotEmpty(message.getGiftAmount())) {
                        switch (message.getGiftAmount()) {
                            case "goldSvLevelUp":
                                sendMessage("金牌督导拒绝了你的出师请求！");
                                break;
                        }
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);

        input_message = findViewById(R.id.input_message);
        input_message.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        input_message.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter sends on key down and consumes the event. The matching key-up and all
                // other keys pass through unhandled.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    //处理事件
                    sendMessage();
                    return true;
                }
                return false;
            }
        });
        btn_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.show(ChatRoomActivity.this, "功能正在开发中……");
            }
        });
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The plus button toggles the function panel. Opening the gift panel or a
                // successful upgrade send hides it again.
                if (layout_fun.getVisibility() == View.VISIBLE) {
                    layout_fun.setVisibility(View.GONE);
                } else {
                    layout_fun.setVisibility(View.VISIBLE);
                }
            }
        });
        fun_gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the gift panel preselects the first gift, so sending without picking
                // sends giftList's first entry.
                onGiftChoose(0);
                layout_gift.setVisibility(View.VISIBLE);
                layout_fun.setVisibility(View.GONE);
            }
        });
        fun_shield.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeShieldStatus();
            }
        });
        // Shielding is stored per pair of accounts under "shield" + own id + peer id. Any non-null
        // value restores the shielded state and icon.
        if (Preference.getString(this, "shield" + Preference.getString(this, "userId") + uid) != null) {
            shield = true;
            fun_shield_image.setImageResource(R.drawable.shielded);
            fun_shield_text.setText("已屏蔽");
        }
        // The profile request goes out only after the adapter and header views exist, because
        // success updates both.
        userPresenter.getMainPage(uid, 10002);
        EventBus.getDefault().register(this);
    }

    /**
     * Toggles the stored shield marker for this pair of accounts and updates the icon and label.
     * Clearing relies on Preference.getString returning null after null has been saved. Every send
     * method checks the in-memory shield flag before doing anything.
     */
    private void changeShieldStatus() {
        if (Preference.getString(this, "shield" + Preference.getString(this, "userId") + uid) == null) {
            shield = true;
            Preference.saveString(this, "shield" + Preference.getString(this, "userId") + uid, "shield");
            fun_shield_image.setImageResource(R.drawable.shielded);
            fun_shield_text.setText("已屏蔽");
        } else {
            shield = false;
            Preference.saveString(this, "shield" + Preference.getString(this, "userId") + uid, null);
            fun_shield_image.setImageResource(R.drawable.shield);
            fun_shield_text.setText("屏蔽");
        }
    }

    /**
     * Fills the gift panel header with the peer's avatar, name and id. An avatar value not
     * starting with "http" is treated as a path and gets the CDN prefix. A null avatar leaves the
     * icon untouched.
     */
    private void initData() {
        if (avatar != null) {
            if (avatar.startsWith("http")) {
                ImageUtil.showImg(this, avatar, layout_gift_icon, true);
            } else {
                ImageUtil.showImg(this, "https://a-cdn.example/user/avatar/v1/" + avatar, layout_gift_icon, true);
            }
        }
        layout_gift_title.setText(nickName);
        layout_gift_title_sub.setText(String.format("ID:%s", uid));
    }

    /**
     * Tells the peer their supervisor upgrade was approved, with type "svAgree". Success posts
     * 16019, which marks the row at chargePos as done. Every send method below follows this
     * pattern: shield check, hide the keyboard, build the JSON, call hall.hallHandler.sendPrivate,
     * then post either a success code or 15002 with the parsed error.
     */
    private void sendAgreeMessage() {
        if (shield) {
            ToastUtil.show(this, "您已屏蔽对方，无法发送消息");
            return;
        }
        SoftInputManager.hideSoftInput(this, input_message);
        try {
            JSONObject obj = new JSONObject();
            obj.put("receiverId", uid);
            obj.put("type", "svAgree");
            obj.put("content", "【同意升级】");
            Log.d(TAG, "sendMessage: " + obj.toString());
            // The reply is relayed through EventBus, so the list and view changes in onEvent run
            // on the main thread whatever thread delivers this callback.
            XQApplication.getClient(this).request("hall.hallHandler.sendPrivate", obj.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d(TAG, "onData:sendMessage " + message.getBodyJson());
                    BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (baseResponse.getCode() == 200) {
                        EventBus.getDefault().post(new CustomEvent(16019, baseResponse.getTime()));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "sendMessage: error");
        }
    }

    /**
     * Sends the gold task progress as type "goldSvTask". It returns quietly when the stored gold
     * response or its tasks are missing. Success posts 16026, which builds the local row from the
     * same task data.
     */
    private void sendGoldTaskMessage() {
        if (shield) {
            ToastUtil.show(this, "您已屏蔽对方，无法发送消息");
            return;
        }
        if (mGoldConditionResponse == null || mGoldConditionResponse.getTasks() == null) {
            return;
        }
        SoftInputManager.hideSoftInput(this, input_message);
        try {
            JSONObject obj = new JSONObject();
            obj.put("receiverId", uid);
            obj.put("type", "goldSvTask");
            obj.put("content", "【出师进度】");
            // The tasks object is re-parsed from its string form. Key "1" becomes hostTime and key
            // "2" becomes hostIncome, each defaulting to 0 when absent.
            JSONObject jsonObject = new JSONObject(mGoldConditionResponse.getTasks().toString());
            obj.put("hostTime", jsonObject.optInt("1", 0));
            obj.put("hostIncome", jsonObject.optInt("2", 0));
            Log.d(TAG, "sendMessage: " + obj.toString());
            XQApplication.getClient(this).request("hall.hallHandler.sendPrivate", obj.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d(TAG, "onData:sendMessage " + message.getBodyJson());
                    BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (baseResponse.getCode() == 200) {
                        EventBus.getDefault().post(new CustomEvent(16026, baseResponse.getTime()));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "sendMessage: error");
        }
    }


    /**
     * Approves the peer's gold-supervisor request with type "goldSvAgree". Success posts 16025,
     * which marks the row at chargePos.
     */
    private void sendGoldAgreeMessage() {
        if (shield) {
            ToastUtil.show(this, "您已屏蔽对方，无法发送消息");
            return;
        }
        SoftInputManager.hideSoftInput(this, input_message);
        try {
            JSONObject obj = new JSONObject();
            obj.put("receiverId", uid);
            obj.put("type", "goldSvAgree");
            obj.put("content", "【同意升级】");
            Log.d(TAG, "sendMessage: " + obj.toString());
            XQApplication.getClient(this).request("hall.hallHandler.sendPrivate", obj.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d(TAG, "onData:sendMessage " + message.getBodyJson());
                    BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (baseResponse.getCode() == 200) {
                        EventBus.getDefault().post(new CustomEvent(16025, baseResponse.getTime()));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "sendMessage: error");
        }
    }

    /**
     * Approves the peer's matchmaker upgrade with type "mmAgree". Success posts 16020, which marks
     * the row at chargePos.
     */
    private void sendHNAgreeMessage() {
        if (shield) {
            ToastUtil.show(this, "您已屏蔽对方，无法发送消息");
            return;
        }
        SoftInputManager.hideSoftInput(this, input_message);
        try {
            JSONObject obj = new JSONObject();
            obj.put("receiverId", uid);
            obj.put("type", "mmAgree");
            obj.put("content", "【同意升级】");
            Log.d(TAG, "sendMessage: " + obj.toString());
            XQApplication.getClient(this).request("hall.hallHandler.sendPrivate", obj.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d(TAG, "onData:sendMessage " + message.getBodyJson());
                    BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (baseResponse.getCode() == 200) {
                        EventBus.getDefault().post(new CustomEvent(16020, baseResponse.getTime()));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "sendMessage: error");
        }
    }

    /**
     * Sends a matchmaker upgrade application ("mmLevelUp") built from mConditionResponse, which
     * success stored just before calling. Success posts 16021, and that handler recomputes the
     * same flags for the local row.
     */
    private void sendHNApplyMessage() {
        if (shield) {
            ToastUtil.show(this, "您已屏蔽对方，无法发送消息");
            return;
        }
        SoftInputManager.hideSoftInput(this, input_message);
        try {
            final JSONObject obj = new JSONObject();
            obj.put("receiverId", uid);
            obj.put("type", "mmLevelUp");
            final int speakerTime = mConditionResponse.getSpeakerTime();
            final int inviteCount = mConditionResponse.getInviteCount();
            final int fifthScore = mConditionResponse.getFifthScore();
            boolean LockLoverBefore = mConditionResponse.isLockLover();
            int speakerTimetg = mConditionResponse.getSpeakerTimeTg();
            final int inviteCounttg = mConditionResponse.getInviteCountTg();
            final int fifthScoretg = mConditionResponse.getFifthScoreTg();
            final boolean lockLoverCheck;
            // The lockLover flag is true when any one target is met, and the rule depends on the
            // user's stored gender. Gender 2: speaker time, invites or fifth score reaches its
            // target. Otherwise: invites or fifth score reaches its target, or lockLover was
            // already true. Example: speakerTime 30 against a target of 20 sets it for gender 2
            // only.
            if (Preference.getInt(this, "userGender") == 2) {//女
                obj.put("content", "【红娘升级消息】");
                if (speakerTime >= speakerTimetg || inviteCount >= inviteCounttg || fifthScore >= fifthScoretg) {
                    lockLoverCheck = true;
                } else {
                    lockLoverCheck = false;
                }
            } else {//男
                obj.put("content", "【月老升级消息】");
                if (inviteCount >= inviteCounttg || fifthScore >= fifthScoretg || LockLoverBefore) {
                    lockLoverCheck = true;
                } else {
                    lockLoverCheck = false;
                }
            }
            obj.put("lockLover", lockLoverCheck);
            obj.put("realName", mConditionResponse.isRealName());
            obj.put("talkExam", mConditionResponse.getTalkExam());
            obj.put("behaveExam", mConditionResponse.getBehaveExam());
            Log.d(TAG, "sendMessage: " + obj.toString());
            XQApplication.getClient(this).request("hall.hallHandler.sendPrivate", obj.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d(TAG, "onData:sendMessage " + message.getBodyJson());
                    BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (baseResponse.getCode() == 200) {
                        EventBus.getDefault().post(new CustomEvent(16021, baseResponse.getTime()));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "sendMessage: error");
        }
    }

    /**
     * Sends the gold-supervisor application. The four gold values travel under host* keys in this
     * order: team count, total income, host count, income count. Receivers in onBroadCast rebuild
     * the location in the same order, matching the sender's 16024 row.
     */
    private void sendApplyGlodMessage() {
        if (shield) {
            ToastUtil.show(this, "您已屏蔽对方，无法发送消息");
            return;
        }
        SoftInputManager.hideSoftInput(this, input_message);
        try {
            final JSONObject obj = new JSONObject();
            obj.put("receiverId", uid);
            obj.put("type", "goldSvLevelUp");
            obj.put("content", "【金牌督导升级消息】");
            obj.put("hostTime", mGoldConditionResponse.getTeamNum());
            obj.put("hostIncome", mGoldConditionResponse.getTotalIncome());
            obj.put("hostInvite", mGoldConditionResponse.getHostNum());
            obj.put("hostExam", mGoldConditionResponse.getIncomeNum());
            Log.d(TAG, "sendMessage: " + obj.toString());
            XQApplication.getClient(this).request("hall.hallHandler.sendPrivate", obj.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d(TAG, "onData:sendMessage " + message.getBodyJson());
                    BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (baseResponse.getCode() == 200) {
                        EventBus.getDefault().post(new CustomEvent(16024, baseResponse.getTime()));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "sendMessage: error");
        }
    }

    /**
     * Sends the supervisor application ("svLevelUp") from mConditionResponse. Success posts 16018,
     * which rebuilds the same fields for the local row.
     */
    private void sendApplyMessage() {
        if (shield) {
            ToastUtil.show(this, "您已屏蔽对方，无法发送消息");
            return;
        }
        SoftInputManager.hideSoftInput(this, input_message);
        try {
            final JSONObject obj = new JSONObject();
            obj.put("receiverId", uid);
            obj.put("type", "svLevelUp");
            obj.put("content", "【督导升级消息】");
            obj.put("realName", mConditionResponse.isRealName());
            obj.put("hostExam", mConditionResponse.getExamResult());
            boolean lockLoverCheck;
            // Example: income 2500 with fifthScore 3 gives true; income 1500 with fifthScore 6
            // also gives true. Only when both are below their thresholds is the flag false.
            if (mConditionResponse.getIncome() >= 2000 || mConditionResponse.getFifthScore() >= 6) {
                lockLoverCheck = true;
            } else {
                lockLoverCheck = false;
            }
            obj.put("lockLover", lockLoverCheck);

            Log.d(TAG, "sendMessage: " + obj.toString());
            XQApplication.getClient(this).request("hall.hallHandler.sendPrivate", obj.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d(TAG, "onData:sendMessage " + message.getBodyJson());
                    BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (baseResponse.getCode() == 200) {
                        EventBus.getDefault().post(new CustomEvent(16018, baseResponse.getTime()));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "sendMessage: error");
        }
    }

    /**
     * In-memory copy of the stored shield marker. It blocks every outgoing send, and onBroadCast
     * drops incoming messages while it is set.
     */
    private boolean shield;
    private TextView fun_shield_text;
    private ImageView fun_shield_image;

    /**
     * Sends the typed text. The input is not cleared here: the 16002 handler reads it to build the
     * local row and clears it only after the server accepts the text, so a failed send keeps what
     * was typed.
     */
    private void sendMessage() {
        if (shield) {
            ToastUtil.show(this, "您已屏蔽对方，无法发送消息");
            return;
        }
        String content = input_message.getText().toString();
        if (content.length() == 0) {
            ToastUtil.show(this, "请输入要发送的消息");
            return;
        }
        SoftInputManager.hideSoftInput(this, input_message);
        try {
            JSONObject obj = new JSONObject();
            obj.put("content", content);
            obj.put("receiverId", uid);
            Log.d(TAG, "sendMessage: " + obj.toString());
            XQApplication.getClient(this).request("hall.hallHandler.sendPrivate", obj.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d(TAG, "onData:sendMessage " + message.getBodyJson());
                    BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (baseResponse.getCode() == 200) {
                        EventBus.getDefault().post(new CustomEvent(16002, baseResponse.getTime()));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "sendMessage: error");
        }
    }

    /**
     * Sends fixed text, used for the gold refusal. Unlike the typed-text variant it has no empty
     * check. Its success code 16027 makes the local row carry the refusal wording rather than this
     * text.
     */
    private void sendMessage(String content) {
        if (shield) {
            ToastUtil.show(this, "您已屏蔽对方，无法发送消息");
            return;
        }
        SoftInputManager.hideSoftInput(this, input_message);
        try {
            JSONObject obj = new JSONObject();
            obj.put("content", content);
            obj.put("receiverId", uid);
            Log.d(TAG, "sendMessage: " + obj.toString());
            XQApplication.getClient(this).request("hall.hallHandler.sendPrivate", obj.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d(TAG, "onData:sendMessage " + message.getBodyJson());
                    BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (baseResponse.getCode() == 200) {
                        EventBus.getDefault().post(new CustomEvent(16027, baseResponse.getTime()));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "sendMessage: error");
        }
    }

    /**
     * Views of the input bar, the function panel and the gift panel, looked up in initView.
     */
    private View btn_voice, btn_emoji, btn_add, btn_send, fun_gift, fun_charge, fun_shield;
    private View fun_dd, fun_hn, fun_cs;
    private View layout_fun, layout_gift;
    private ImageView layout_gift_icon, layout_gift_icon_sub;
    private TextView layout_gift_title, layout_gift_title_sub, layout_gift_diamond_left;
    private RecyclerView layout_gift_recycler;

    /**
     * Records when the conversation was last viewed, under a key per peer. It is written on resume
     * and again on destroy.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Preference.saveLong(this, "key_read_time_" + uid, System.currentTimeMillis());
    }

    /**
     * The read time is saved before detaching, and EventBus is unregistered here to match the
     * registration at the end of initView.
     */
    @Override
    protected void onDestroy() {
        Preference.saveLong(this, "key_read_time_" + uid, System.currentTimeMillis());
        userPresenter.detachView();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Handles locally posted events on the main thread. Success codes either insert a new Message
     * row for the user's own action, saved and appended then re-flagged for time headers, or mark
     * the pending row at chargePos or joinPos as done. Code 15002 shows errors.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent event) {
        switch (event.getType()) {
            case 16002:
            case 16027://拒绝出师请求
                Message message = new Message();
                message.setUid(Preference.getString(this, "userId"));
                message.setOtherId(uid);
                // 16027 comes from the gold-refusal send and gets fixed text. 16002 takes the text
                // still in the input box.
                if (event.getType() == 16027) {
                    message.setContent("你拒绝了对方的出师请求！");
                } else {
                    message.setContent(input_message.getText().toString());
                }
                message.setTime(event.getTime());
                message.setNickName(nickName);
                message.setAvatar(avatar);
                // Own-side rows store the user's name and avatar in the other* fields, which is
                // how initView and the avatar handler tell them apart.
                message.setOtherNickName(Preference.getString(this, "userName"));
                message.setOtherAvatar(Preference.getString(this, "avatar"));
                message.setGender(Preference.getInt(this, "userGender"));
                message.setMsgType(1002);
                if (response != null) {
                    message.setHeadType(response.getHeadType());
                    message.setVipType(response.getVipType());
                }
                message.insert();
                mList.add(message);
                sortTimeAndNotify();
                // Cleared only now, after the text has been copied into the row.
                input_message.setText("");
                break;
            case 16018://督导升级消息
                layout_fun.setVisibility(View.GONE);
                message = new Message();
                message.setUid(Preference.getString(this, "userId"));
                message.setOtherId(uid);
                message.setSendId(Preference.getString(this, "userId"));
                message.setContent(input_message.getText().toString());
                message.setTime(event.getTime());
                message.setNickName(nickName);
                message.setAvatar(avatar);
                message.setContent("【督导升级消息】");
                message.setGiftAmount("svLevelUp");
                boolean lockLoverCheck;
                // Same rule as sendApplyMessage, so the local row shows what was sent. Example:
                // examResult 1, realName true, income 2500 gives location "true____1____true".
                if (mConditionResponse.getFifthScore() >= 6 || mConditionResponse.getIncome() >= 2000) {
                    lockLoverCheck = true;
                } else {
                    lockLoverCheck = false;
                }
                String location = String.format("%s____%s____%s", mConditionResponse.isRealName(), mConditionResponse.getExamResult(), lockLoverCheck);
                message.setLocation(location);
                message.setOtherNickName(Preference.getString(this, "userName"));
                message.setOtherAvatar(Preference.getString(this, "avatar"));
                message.setGender(Preference.getInt(this, "userGender"));
                message.setMsgType(1002);
                if (response != null) {
                    message.setHeadType(response.getHeadType());
                    message.setVipType(response.getVipType());
                }
                message.insert();
                mList.add(message);
                sortTimeAndNotify();
                break;
            case 16019:
            case 16020:
            case 16025://同意升级消息发送成功
                layout_fun.setVisibility(View.GONE);
                // Marks the row whose approve action was tapped with lookerId "true", so its
                // buttons stop responding, and redraws only that item.
                message = mList.get(chargePos);
                message.setLookerId("true");
                message.update();
                mList.set(chargePos, message);
                adapter.notifyItemChanged(chargePos);
                break;
            case 16024://金牌督导升级消息
                layout_fun.setVisibility(View.GONE);
                message = new Message();
                message.setUid(Preference.getString(this, "userId"));
                message.setOtherId(uid);
                message.setSendId(Preference.getString(this, "userId"));
                message.setContent(input_message.getText().toString());
                message.setTime(event.getTime());
                message.setNickName(nickName);
                message.setAvatar(avatar);
                message.setContent("【金牌督导升级消息】");
                message.setGiftAmount("goldSvLevelUp");
                // Four gold values joined by "____", in the same order onBroadCast uses for
                // received "goldSvLevelUp" messages.
                location = String.format("%s____%s____%s____%s",
                        mGoldConditionResponse.getTeamNum(),
                        mGoldConditionResponse.getTotalIncome(),
                        mGoldConditionResponse.getHostNum(),
                        mGoldConditionResponse.getIncomeNum());
                message.setLocation(location);
                message.setOtherNickName(Preference.getString(this, "userName"));
                message.setOtherAvatar(Preference.getString(this, "avatar"));
                message.setGender(Preference.getInt(this, "userGender"));
                message.setMsgType(1002);
                if (response != null) {
                    message.setHeadType(response.getHeadType());
                    message.setVipType(response.getVipType());
                }
                message.insert();
                mList.add(message);
                sortTimeAndNotify();
                break;
            case 16026://金牌出师记录保存
                // Without task data there is nothing to show, so the event is ignored. JSON errors
                // while building the row are swallowed.
                if (mGoldConditionResponse == null || mGoldConditionResponse.getTasks() == null) {
                    return;
                }
                try {
                    layout_fun.setVisibility(View.GONE);
                    message = new Message();
                    message.setUid(Preference.getString(this, "userId"));
                    message.setOtherId(uid);
                    message.setSendId(Preference.getString(this, "userId"));
                    message.setContent(input_message.getText().toString());
                    message.setTime(event.getTime());
                    message.setNickName(nickName);
                    message.setAvatar(avatar);
                    message.setContent("【出师进度】");
                    message.setGiftAmount("goldSvTask");
                    JSONObject jsonObject = new JSONObject(mGoldConditionResponse.getTasks().toString());
                    // optString yields an empty part when key "1" or "2" is missing, so the
                    // location can look like "5____".
                    location = String.format("%s____%s", jsonObject.optString("1"), jsonObject.optString("2"));
                    message.setLocation(location);
                    message.setOtherNickName(Preference.getString(this, "userName"));
                    message.setOtherAvatar(Preference.getString(this, "avatar"));
                    message.setGender(Preference.getInt(this, "userGender"));
                    message.setMsgType(1002);
                    if (response != null) {
                        message.setHeadType(response.getHeadType());
                        message.setVipType(response.getVipType());
                    }
                    message.insert();
                    mList.add(message);
                    sortTimeAndNotify();
                } catch (Exception e) {
                }

                break;
            case 22003:
                // 22003 follows a confirmed charge entry (agentCharge type 3). The row at
                // chargePos is marked done and the whole list is redrawn.
                message = mList.get(chargePos);
                message.setLookerId("true");
                message.update();
                mList.set(chargePos, message);
                adapter.notifyDataSetChanged();
                break;
            case 16021://月老升级消息
                layout_fun.setVisibility(View.GONE);
                message = new Message();
                message.setUid(Preference.getString(this, "userId"));
                message.setOtherId(uid);
                message.setSendId(Preference.getString(this, "userId"));
                message.setContent(input_message.getText().toString());
                message.setTime(event.getTime());
                message.setNickName(nickName);
                message.setAvatar(avatar);
                message.setGiftAmount("mmLevelUp");
                final int speakerTime = mConditionResponse.getSpeakerTime();
                final int inviteCount = mConditionResponse.getInviteCount();
                final int fifthScore = mConditionResponse.getFifthScore();
                boolean LockLoverBefore = mConditionResponse.isLockLover();
                int speakerTimetg = mConditionResponse.getSpeakerTimeTg();
                final int inviteCounttg = mConditionResponse.getInviteCountTg();
                final int fifthScoretg = mConditionResponse.getFifthScoreTg();
                // Recomputes the lockLover flag with the same gender-based rule as
                // sendHNApplyMessage, then stores realName, talkExam, behaveExam and the flag as
                // four "____"-joined parts.
                if (Preference.getInt(this, "userGender") == 2) {//女
                    message.setContent("【红娘升级消息】");
                    if (speakerTime >= speakerTimetg || inviteCount >= inviteCounttg || fifthScore >= fifthScoretg) {
                        lockLoverCheck = true;
                    } else {
                        lockLoverCheck = false;
                    }
                } else {//男
                    message.setContent("【月老升级消息】");
                    if (inviteCount >= inviteCounttg || fifthScore >= fifthScoretg || LockLoverBefore) {
                        lockLoverCheck = true;
                    } else {
                        lockLoverCheck = false;
                    }
                }
                location = String.format("%s____%s____%s____%s", mConditionResponse.isRealName(),
                        mConditionResponse.getTalkExam(),
                        mConditionResponse.getBehaveExam(),
                        lockLoverCheck);
                message.setLocation(location);
                message.setOtherNickName(Preference.getString(this, "userName"));
                message.setOtherAvatar(Preference.getString(this, "avatar"));
                message.setGender(Preference.getInt(this, "userGender"));
                message.setMsgType(1002);
                if (response != null) {
                    message.setHeadType(response.getHeadType());
                    message.setVipType(response.getVipType());
                }
                message.insert();
                mList.add(message);
                sortTimeAndNotify();
                break;
            case 16004:
                // The gift object rides on the event from sendGift's callback. costAmount records
                // the gift's regular diamond price even when a discount was deducted.
                Gift gift = (Gift) event.getGift();
                message = new Message();
                message.setUid(Preference.getString(this, "userId"));
                message.setOtherId(uid);
                message.setTime(event.getTime());
                message.setNickName(nickName);
                message.setAvatar(avatar);
                message.setGiftAmount("1");
                message.setGiftId(gift.getId());
                message.setCostAmount(gift.getDiamond() + "");
                message.setOtherNickName(Preference.getString(this, "userName"));
                message.setOtherAvatar(Preference.getString(this, "avatar"));
                message.setGender(Preference.getInt(this, "userGender"));
                message.setMsgType(1002);
                if (response != null) {
                    message.setHeadType(response.getHeadType());
                    message.setVipType(response.getVipType());
                }
                message.insert();
                mList.add(message);
                sortTimeAndNotify();
                // The balance text is refreshed from the stored diamond count, already lowered in
                // sendGift's callback.
                updateDiamond();
                layout_gift.setVisibility(View.GONE);
                break;
            case 15002:
                // Any reported failure closes the gift panel. The toast appears only while
                // visiableToUser is set.
                layout_gift.setVisibility(View.GONE);
                if (visiableToUser) {
                    ToastUtil.show(this, event.getContent());
                }
                break;
            case 9997:
                // Codes 9997 and 20000 show and hide the inherited alertDialog, each guarded so a
                // repeated event causes no second show or dismiss.
                if (!alertDialog.isShowing()) {
                    alertDialog.show();
                }
                break;
            case 20000:
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                break;

            case 20042:
                message = mList.get(joinPos);
                message.setLookerId("success");
                message.update();
                mList.set(joinPos, message);
                adapter.notifyDataSetChanged();
                // After a successful group join, a user with stored gender 1 has 10 taken off the
                // locally stored diamond count.
                if (Preference.getInt(this, "userGender") == 1) {
                    Preference.saveInt(this, "diamond", Preference.getInt(this, "diamond") - 10);
                }
                break;
            case 20040:
                ToastUtil.show(this, event.getContent());
                break;
            // Charge request sent from the function panel. The event carries no time, so the row
            // uses the device clock set a few lines below, which overrides the earlier setTime.
            case 22002:
                message = new Message();
                message.setUid(Preference.getString(this, "userId"));
                message.setOtherId(uid);
                message.setGiftAmount("1");
                message.setTime(event.getTime());
                message.setNickName(nickName);
                message.setAvatar(avatar);
                message.setOtherNickName(Preference.getString(this, "userName"));
                message.setOtherAvatar(Preference.getString(this, "avatar"));
                message.setGender(Preference.getInt(this, "userGender"));
                message.setMsgType(1002);
                message.setTime(System.currentTimeMillis());
                if (response != null) {
                    message.setHeadType(response.getHeadType());
                    message.setVipType(response.getVipType());
                }
                message.insert();
                mList.add(message);
                sortTimeAndNotify();
                break;
            case 22004:
                // A successful purchase (agentCharge type 4) marks the row and lowers the stored
                // agent points by the location's third part. Example: 50 points and location
                // "3____100____30" leave 20.
                message = mList.get(chargePos);
                message.setLookerId("true");
                message.update();
                mList.set(chargePos, message);
                adapter.notifyDataSetChanged();
                if (FormatUtil.isNotEmpty(message.getLocation())) {
                    String[] split = message.getLocation().split("____");
                    if (split.length == 3) {
                        int pointCanUse = Preference.getInt(this, "key_agent_point");
                        pointCanUse -= Integer.parseInt(split[2]);
                        Preference.saveInt(this, "key_agent_point", pointCanUse);
                    }
                }
                break;
        }
    }

    /**
     * Flags a row to show its time when it is more than three minutes (180000 ms) after the last
     * flagged row. Example: rows at 0, 2 and 4 minutes past some hour flag the first and third,
     * because 4 - 0 exceeds 3 but 2 - 0 does not. Flags are only ever set here, never cleared.
     */
    private void sortTimeAndNotify() {
        long lastTime = 0;
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getTime() - lastTime > 1000 * 60 * 3) {
                mList.get(i).setTimeShow(true);
                lastTime = mList.get(i).getTime();
            }
        }
        adapter.notifyDataSetChanged();
        recyclerView.smoothScrollToPosition(mList.size());
    }

    /**
     * Handles server pushes. "onPrivate" messages from this peer are converted to Message rows;
     * type and charge fields are folded into giftAmount and location; the row is stored once per
     * time value and appended. "onGoldLevelUp" with matchmaker "3" posts 20023 and prepares a
     * CSDialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBroadCast(PomeloMessage.Message message) {
        Log.d(TAG, "onBroadCast: " + message.getBodyJson());
        switch (message.getRoute()) {
            case "onPrivate":
                String type = null, hostIncome = null, hostTime = null, hostInvite = null, hostExam = null;
                String realName = null, talkExam = null, behaveExam = null, lockLover = null;
                String groupName = null;
                String groupAvatar = null;
                String chargeType = null;
                String chargeId = null;
                String chargeAmount = null;
                String chargePoint = null;
                // optString returns an empty string for absent keys, so later checks use
                // isNotEmpty rather than null tests.
                if (message.getBodyJson() != null) {
                    type = message.getBodyJson().optString("type");
                    hostIncome = message.getBodyJson().optString("hostIncome");
                    hostTime = message.getBodyJson().optString("hostTime");
                    hostInvite = message.getBodyJson().optString("hostInvite");
                    hostExam = message.getBodyJson().optString("hostExam");
                    realName = message.getBodyJson().optString("realName");
                    talkExam = message.getBodyJson().optString("talkExam");
                    behaveExam = message.getBodyJson().optString("behaveExam");
                    lockLover = message.getBodyJson().optString("lockLover");
                    groupName = message.getBodyJson().optString("groupName");
                    groupAvatar = message.getBodyJson().optString("groupAvatar");
                    chargeType = message.getBodyJson().optString("chargeType");
                    chargeId = message.getBodyJson().optString("chargeId");
                    chargeAmount = message.getBodyJson().optString("chargeAmount");
                    chargePoint = message.getBodyJson().optString("chargePoint");
                    // Online notices carry no chat content and are dropped.
                    if (FormatUtil.isNotEmpty(type) && type.equals("friendOnline")) {
                        return;
                    }
                }
                Message msg = new Gson().fromJson(message.getBodyJson().toString(), Message.class);
                // Only messages sent by this chat's peer are kept, and none while the peer is
                // shielded. Messages from other senders are ignored here.
                if (msg.getSendId().equals(uid) && !shield) {
                    if (FormatUtil.isNotEmpty(msg.getGid())
                            && FormatUtil.isNotEmpty(groupName)
                            && FormatUtil.isNotEmpty(groupAvatar)) {
                        String gid = msg.getGid();
                        Log.d(TAG, "onBroadCast: "+groupName+" and "+groupAvatar);
                        // Packs group name and avatar into gid, for example "g1____name____url".
                        // The join handler splits this and sends only the first part.
                        msg.setGid(String.format("%s____%s____%s", gid, groupName, groupAvatar));
                    }
                    // Builds "time____income____invite____exam", putting "0" in any missing part.
                    // For example, if only hostIncome 300 arrives, the location is
                    // "0____300____0____0".
                    if (FormatUtil.isNotEmpty(type) && "goldSvLevelUp".equals(type)) {//金牌督导升级
                        StringBuilder sb = new StringBuilder();
                        if (FormatUtil.isNotEmpty(hostTime)) {
                            sb.append(hostTime);
                            sb.append("____");
                        } else {
                            sb.append("0");
                            sb.append("____");
                        }
                        if (FormatUtil.isNotEmpty(hostIncome)) {
                            sb.append(hostIncome);
                            sb.append("____");
                        } else {
                            sb.append("0");
                            sb.append("____");
                        }
                        if (FormatUtil.isNotEmpty(hostInvite)) {
                            sb.append(hostInvite);
                            sb.append("____");
                        } else {
                            sb.append("0");
                            sb.append("____");
                        }
                        if (FormatUtil.isNotEmpty(hostExam)) {
                            sb.append(hostExam);
                        } else {
                            sb.append("0");
                        }
                        msg.setGiftAmount("goldSvLevelUp");
                        msg.setLocation(sb.toString());
                    }
                    // Two parts, time and income, each "0" when missing, matching the sender's
                    // 16026 row.
                    if (FormatUtil.isNotEmpty(type) && "goldSvTask".equals(type)) {//金牌任务进度
                        StringBuilder sb = new StringBuilder();
                        if (FormatUtil.isNotEmpty(hostTime)) {
                            sb.append(hostTime);
                            sb.append("____");
                        } else {
                            sb.append("0");
                            sb.append("____");
                        }
                        if (FormatUtil.isNotEmpty(hostIncome)) {
                            sb.append(hostIncome);
                        } else {
                            sb.append("0");
                        }
                        msg.setGiftAmount("goldSvTask");
                        msg.setLocation(sb.toString());
                    }
                    if (FormatUtil.isNotEmpty(type) && "svLevelUp".equals(type)) {//督导升级
                        StringBuilder sb = new StringBuilder();
                        if (FormatUtil.isNotEmpty(realName)) {
                            sb.append(realName);
                            sb.append("____");
                        } else {
                            sb.append("false");
                            sb.append("____");
                        }
                        if (FormatUtil.isNotEmpty(hostExam)) {
                            // The exam field may arrive as a boolean. "true" and "false" are
                            // stored as "1" and "0" so the location matches the numeric form used
                            // by the sender.
                            if ("true".equals(hostExam)) {
                                sb.append("1");
                                sb.append("____");
                            } else if ("false".equals(hostExam)) {
                                sb.append("0");
                                sb.append("____");
                            } else {
                                sb.append(hostExam);
                                sb.append("____");
                            }
                        } else {
                            sb.append("0");
                            sb.append("____");
                        }
                        if (FormatUtil.isNotEmpty(lockLover)) {
                            sb.append(lockLover);
                        } else {
                            sb.append("false");
                        }
                        msg.setGiftAmount("svLevelUp");
                        msg.setLocation(sb.toString());
                    }
                    // Four parts: realName, talkExam and behaveExam with "false", "0" and "0" as
                    // defaults, then lockLover defaulting to "false".
                    if (FormatUtil.isNotEmpty(type) && "mmLevelUp".equals(type)) {//月老升级
                        StringBuilder sb = new StringBuilder();
                        if (FormatUtil.isNotEmpty(realName)) {
                            sb.append(realName);
                            sb.append("____");
                        } else {
                            sb.append("false");
                            sb.append("____");
                        }
                        if (FormatUtil.isNotEmpty(talkExam)) {
                            sb.append(talkExam);
                            sb.append("____");
                        } else {
                            sb.append("0");
                            sb.append("____");
                        }
                        if (FormatUtil.isNotEmpty(behaveExam)) {
                            sb.append(behaveExam);
                            sb.append("____");
                        } else {
                            sb.append("0");
                            sb.append("____");
                        }
                        if (FormatUtil.isNotEmpty(lockLover)) {
                            sb.append(lockLover);
                        } else {
                            sb.append("false");
                        }
                        msg.setGiftAmount("mmLevelUp");
                        msg.setLocation(sb.toString());
                    }
                    // An approval changes the user's stored role (2 after "svAgree", 1 after
                    // "mmAgree") and announces it with 20013, before the button visibility below
                    // is recomputed.
                    if (FormatUtil.isNotEmpty(type) && "svAgree".equals(type)) {//督导升级接收同意
                        msg.setGiftAmount("svAgree");
                        Preference.saveInt(this, "userRole", 2);
                        EventBus.getDefault().post(new CustomEvent(20013));
                    }
                    if (FormatUtil.isNotEmpty(type) && "mmAgree".equals(type)) {//月老升级接收同意
                        msg.setGiftAmount("mmAgree");
                        Preference.saveInt(this, "userRole", 1);
                        EventBus.getDefault().post(new CustomEvent(20013));
                    }
                    if (FormatUtil.isNotEmpty(type) && "goldSvAgree".equals(type)) {//同意金牌接收出师请求
                        msg.setGiftAmount("goldSvAgree");
                    }
                    // Whatever the branches above set, a non-empty type ends up as giftAmount.
                    // Only chargeType, applied below, can override it.
                    if (FormatUtil.isNotEmpty(type)) {
                        msg.setGiftAmount(type);
                    }
                    // Re-applies the role and level rules from success, since an approval above
                    // may have changed userRole. This is skipped until the profile has loaded.
                    if (response != null) {
                        if (Preference.getInt(this, "userRole") == 2 && response.getMatchmaker() == 3) {
                            fun_cs.setVisibility(View.VISIBLE);
                        } else {
                            fun_cs.setVisibility(View.GONE);
                        }
                        if (Preference.getInt(this, "userRole") == 1 && response.getMatchmaker() == 3) {
                            fun_dd.setVisibility(View.VISIBLE);
                        } else {
                            fun_dd.setVisibility(View.GONE);
                        }
                        if (Preference.getInt(this, "userRole") == 0 && (response.getMatchmaker() == 2 || response.getMatchmaker() == 3)) {
                            fun_hn.setVisibility(View.VISIBLE);
                        } else {
                            fun_hn.setVisibility(View.GONE);
                        }
                        if (Preference.getInt(this, "userRole") == 0) {
                            fun_charge.setVisibility(View.GONE);
                        } else {
                            fun_charge.setVisibility(View.VISIBLE);
                        }
                    }
                    // Charge pushes use chargeType as the giftAmount code. Type "4" stores only
                    // the amount. Other types store "chargeId____amount____point", which
                    // dialogShow and chargeConfirm split into three parts.
                    if (FormatUtil.isNotEmpty(chargeType)) {
                        msg.setGiftAmount(chargeType);
                        switch (chargeType) {
                            case "4":
                                if (FormatUtil.isNotEmpty(chargeAmount)) {
                                    msg.setLocation(chargeAmount);
                                }
                                break;
                            default:
                                if (FormatUtil.isNotEmpty(chargeId) && FormatUtil.isNotEmpty(chargeAmount) && FormatUtil.isNotEmpty(chargePoint)) {
                                    msg.setLocation(String.format("%s____%s____%s", chargeId, chargeAmount, chargePoint));
                                }
                                break;
                        }
                    }
                    // Re-keys the pushed row to this account and this peer, so getData's query
                    // finds it later.
                    msg.setUid(Preference.getString(this, "userId"));
                    msg.setOtherId(msg.getSendId());
                    msg.setMsgType(1002);
                    // 如果查找到重复的消息，更新已有的记录
                    List<Message> queryList = SQLite.select()
                            .from(Message.class)
                            .where(Message_Table.otherId.eq(msg.getOtherId()),
                                    Message_Table.msgType.eq(msg.getMsgType()),
                                    Message_Table.uid.eq(Preference.getString(this, "userId")),
                                    Message_Table.time.eq(msg.getTime()))
                            .queryList();
                    // Rows are matched by peer, type, owner and time. A new time inserts the row.
                    // An existing match has only its giftAmount refreshed from chargeType, and is
                    // then appended to the list.
                    if (queryList.size() == 0) {
                        msg.insert();
                        mList.add(msg);
                    } else {
                        Message message2 = queryList.get(0);
                        if (FormatUtil.isNotEmpty(chargeType)) {
                            message2.setGiftAmount(chargeType);
                        }
                        message2.update();
                        mList.add(message2);
                    }
                    sortTimeAndNotify();
                }
                break;
            case "onGoldLevelUp":
                // The push is parsed as ActionUpdate. Only matchmaker "3" triggers 20023 and the
                // dialog set-up. The dialog is created once and reused.
                ActionUpdate actionUpdate = new Gson().fromJson(message.getBodyJson().toString(), ActionUpdate.class);
                if (FormatUtil.isNotEmpty(actionUpdate.getMatchmaker()) && "3".equals(actionUpdate.getMatchmaker())) {
                    EventBus.getDefault().post(new CustomEvent(20023));
                    if (mCSDialog == null) {
                        mCSDialog = new CSDialog(this, R.style.UserPreferDialogStyle);
                    }
                    mCSDialog.setDataAndEvent(new CSDialog.OnClickEvent() {
                        @Override
                        public void onConfirm(int role) {
                        }
                    });
                }
                break;
        }
    }

    /**
     * Reads the launch extras. gender falls back to 1 when absent, and headType and vipType become
     * null when the overload used did not set them.
     */
    @Override
    public void parseIntent() {
        uid = getIntent().getStringExtra("uid");
        nickName = getIntent().getStringExtra("nickName");
        avatar = getIntent().getStringExtra("avatar");
        headType = getIntent().getStringExtra("headType");
        vipType = getIntent().getStringExtra("vipType");
        gender = getIntent().getIntExtra("gender", 1);
    }

    /**
     * Replaces mList with every stored row of this conversation, ordered by time ascending, then
     * recomputes the time headers and scrolls to the end.
     */
    private void getData() {
        mList.clear();
        List<Message> queryList = SQLite.select()
                .from(Message.class)
                .where(Message_Table.otherId.eq(uid), Message_Table.msgType.eq(1002), Message_Table.uid.eq(Preference.getString(this, "userId")))
                .orderBy(NameAlias.of("time"), true)
                .queryList();
        mList.addAll(queryList);
        Log.d(TAG, "getData: mlist==" + mList.size());
        sortTimeAndNotify();
    }

    /**
     * Formats the stored diamond balance. Above 10000 it is shown in units of 万 with two decimals
     * rounded half up: 12345 becomes 1.2345, then 1.23, shown as "剩余:1.23万". Exactly 10000 is
     * shown plainly.
     */
    private void updateDiamond() {
        int diamond = Preference.getInt(this, "diamond");
        StringBuilder sb = new StringBuilder();
        sb.append("剩余:");
        if (diamond > 10000) {
            BigDecimal b = new BigDecimal(diamond / 10000F);
            sb.append(b.setScale(2, BigDecimal.ROUND_HALF_UP));
            sb.append("万");
        } else {
            sb.append(diamond);
        }
        layout_gift_diamond_left.setText(sb.toString());
    }

    /**
     * allGiftList holds every known gift for the message adapter. giftList holds only choosable
     * ones and carries the selection flags.
     */
    private ArrayList<Gift> allGiftList;
    private ArrayList<Gift> giftList;
    private YDY_GiftAdapter YDYGiftAdapter;

    /**
     * Sends the first selected gift. If nothing is selected nothing happens, and while the peer is
     * shielded a toast is shown instead.
     */
    private void sendGift() {
        if (shield) {
            ToastUtil.show(this, "您已屏蔽对方，无法赠送礼物");
            return;
        }
        for (Gift g : giftList) {
            if (g.isSelected()) {
                sendGift(g);
                break;
            }
        }
    }

    /**
     * Sends one unit of the gift, paid in diamonds. On success it lowers the locally stored
     * balance, then posts 16004 with the gift so onEvent adds the row and refreshes the balance
     * text.
     */
    private void sendGift(final Gift sentGift) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("receiverId", uid);
            obj.put("giftId", sentGift.getId());
            obj.put("giftAmount", 1);
            obj.put("giftCurType", "diamond");
            Log.d(TAG, "sendGift: " + obj.toString());
            XQApplication.getClient(this).request("hall.hallHandler.sendGift", obj.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d(TAG, "onData:sendGift " + message.getBodyJson());
                    BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (baseResponse.getCode() == 200) {
                        // Deducts the discounted price when the current time lies within the
                        // discount window, ends included, and the regular price otherwise.
                        // Example: 100 diamonds, price 20, discount 10 inside the window leaves
                        // 90. A gift missing from giftList is not deducted at all.
                        for (Gift g : giftList) {
                            if (g.getId() != sentGift.getId()) {
                                continue;
                            }

                            // 修改用户的余额
                            int myPoint = Preference.getInt(ChatRoomActivity.this, "diamond");
                            //限时折扣
                            if (FormatUtil.isNotEmpty(g.getDiscountEnd()) && FormatUtil.isNotEmpty(g.getDiscountStart())) {
                                long endTime = Long.parseLong(g.getDiscountEnd());
                                long startTime = Long.parseLong(g.getDiscountStart());
                                if (startTime <= System.currentTimeMillis() && System.currentTimeMillis() <= endTime) {
                                    Preference.saveInt(ChatRoomActivity.this, "diamond", myPoint - g.getDiscountDiamond());
                                } else {
                                    Preference.saveInt(ChatRoomActivity.this, "diamond", myPoint - g.getDiamond());
                                }
                            } else {
                                Preference.saveInt(ChatRoomActivity.this, "diamond", myPoint - g.getDiamond());
                            }
                            // end of 修改用户的余额
                            break;
                        }

                        EventBus.getDefault().post(new CustomEvent(16004, baseResponse.getTime(), sentGift));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "sendGift: " + e.getMessage() + e.getCause());
        }
    }

    /**
     * Asks to join group gid. Success, meaning error 0 and code 200, posts 20042, which marks the
     * row at joinPos. Any other reply posts 20040 with the parsed error text.
     */
    private void groupJoin(final String gid) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("gid", gid);
            XQApplication.getClient(this).request("hall.hallHandler.groupJoin", obj.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d(TAG, "onData: " + message.getBodyJson());
                    BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (baseResponse.getError() == 0 && baseResponse.getCode() == 200) {
                        EventBus.getDefault().post(new CustomEvent(20042));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(20040, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "groupJoin: " + e.getMessage());
        }
    }

    /**
     * Sends an agent charge request of type 1 to 4 to the peer. A chargeId of -1 leaves the field
     * out. On success the type selects the event, 22001 to 22004, handled in onEvent. Failures
     * post 15002.
     */
    private void agentCharge(final int type, int chargeId) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("receiverId", uid);
            obj.put("type", type);
            if (chargeId != -1) {
                obj.put("chargeId", chargeId);
            }
            XQApplication.getClient(this).request("hall.hallHandler.agentCharge", obj.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d(TAG, "onData: " + message.getBodyJson());
                    BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (baseResponse.getError() == 0 && baseResponse.getCode() == 200) {
                        // Only types 1 to 4 post a success event. Any other type returns no event
                        // even when the server accepts it.
                        switch (type) {
                            case 1:
                                EventBus.getDefault().post(new CustomEvent(22001));
                                break;
                            case 2:
                                EventBus.getDefault().post(new CustomEvent(22002));
                                break;
                            case 3:
                                EventBus.getDefault().post(new CustomEvent(22003));
                                break;
                            case 4:
                                EventBus.getDefault().post(new CustomEvent(22004));
                                break;
                        }
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "groupJoin: " + e.getMessage());
        }
    }
}
