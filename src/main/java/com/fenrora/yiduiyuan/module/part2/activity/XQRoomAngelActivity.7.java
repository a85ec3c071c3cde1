package com.fenrora.yiduiyuan.module.part2.activity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.google.gson.Gson;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.adapter.YDY_AngelRankAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_ChatAllAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_ChatInvitePart1Adapter;
import com.fenrora.yiduiyuan.adapter.YDY_ChatInvitePart2Adapter;
import com.fenrora.yiduiyuan.adapter.YDY_GiftPackageAdapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.Charge;
import com.fenrora.yiduiyuan.base.ChatSpeaker;
import com.fenrora.yiduiyuan.base.Gift;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.shortResponse.AngelRankResponse;
import com.fenrora.yiduiyuan.response.shortResponse.SpeakerHeartResponse;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.response.socketResponse.ChatMessage;
import com.fenrora.yiduiyuan.response.socketResponse.EnterRoom;
import com.fenrora.yiduiyuan.response.socketResponse.JdGiftResponse;
import com.fenrora.yiduiyuan.response.socketResponse.NearBy;
import com.fenrora.yiduiyuan.response.socketResponse.OnlineInfoResponse;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.util.ParseErrorUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.RedPacketView;
import com.fenrora.yiduiyuan.widget.RewardDialog;
import com.fenrora.yiduiyuan.widget.UserPreferDialog;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Matchmaking room screen in angel mode. It reacts to CustomEvent codes from EventBus and to
 * socket replies, and also acts as a UserView for payment and user results.
 */
public class XQRoomAngelActivity extends BaseActivity implements UserView {
    private View backView;
    private View layout_online;
    private View layout_all_invite;
    private TextView btn_group_info;
    private TextView btn_group_join;
    private RecyclerView online_recycler;
    private ImageView btn_apply;
    private TextView btn_title4;
    private TextView btn_apply_tag;
    private View layout_finish;
    private TextView text_in_finish;
    private TextView anchor_name;
    private TextView anchor_name_guest1_heart;
    private TextView anchor_name_guest2_heart;
    private TextView anchor_name_guest3_heart;
    private TextView anchor_name_guest4_heart;
    private TextView anchor_name_guest5_heart;
    private TextView anchor_name_guest6_heart;

    private ArrayList<AngelRankResponse> rankList;
    private YDY_AngelRankAdapter YDYAngelRankAdapter;

    private ArrayList<Gift> allGiftList;

    private ArrayList<Gift> giftPackageList;
    private YDY_GiftPackageAdapter YDYGiftPackageAdapter;

    private YDY_ChatAllAdapter allAdapter;
    private YDY_ChatInvitePart1Adapter part1Adapter;
    private ArrayList<ChatMessage> onlineList;
    private YDY_ChatInvitePart2Adapter part2Adapter;
    private ArrayList<NearBy.User> nearbyUserList;
    private View layout_gift;
    private ImageView dialog_gift_iv;
    private View dialog_gift_back;
    private ImageView dialog_gift_state;
    private TextView dialog_gift_title;
    private TextView dialog_gift_title_sub;
    private TextView dialog_heart;

    private View btn_angel_set;

    private EditText input_message;

    private RedPacketView redPacketView;
    GiftHandler giftHandler;

    private EnterRoom enterRoom;
    private ArrayList<ChatSpeaker> chatSpeakerList;
    private ArrayList<SpeakerHeartResponse> heartList;
    private int groupType;
    private String gid;
    private RewardDialog rewardDialog;
    private UserPreferDialog userPreferDialog;
    private UserPresenter userPresenter;
    private AlertDialog jdDialog;
    private AlertDialog jdGiftDialog;
    private boolean isInRoom;
    private int EggAmount;
    private boolean isActive;
    private boolean isForbidSpeak;
    private boolean applyed;
    private boolean fromBD;
    private boolean isOwner;
    private int goodsCount;
    private String goodsPrice;
    private String orderId;

    /**
     * Holds the activity weakly so a pending socket reply cannot keep a finished activity alive.
     * Replies that arrive after destroy are dropped.
     */
    private static class AngelResponseHandler implements OnDataHandler {
        private WeakReference<XQRoomAngelActivity> activityReference;

        private AngelResponseHandler(XQRoomAngelActivity activity) {
            activityReference = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (activityReference.get() != null && !activityReference.get().isDestroyed()) {
                BaseResponse response = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                // Code 200 is reported as event 50004. Any other code becomes event 15002 carrying
                // the parsed error text, which this activity's onEvent shows as a toast.
                if (response.getCode() == 200) {
                    EventBus.getDefault().post(new CustomEvent(50004));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(response.getError())));
                }
            }
        }
    }

    /**
     * Handles every event type on the main thread. The views it touches may only be changed there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent messageEvent) {
        switch (messageEvent.getType()) {
            case 9997:
                if (!alertDialog.isShowing()) {
                    alertDialog.show();
                }
                break;
            case 11002:
                NearBy nearBy = new Gson().fromJson(messageEvent.getMessage().getBodyJson().toString(), NearBy.class);
                // The old rows are cleared and the adapter notified before new data arrives, so an
                // empty or null reply leaves an empty list.
                nearbyUserList.clear();
                part2Adapter.notifyDataSetChanged();
                if (nearBy != null && nearBy.getUserList() != null && nearBy.getUserList().size() > 0) {
                    nearbyUserList.addAll(nearBy.getUserList());
                }
                // The invite-all bar is shown only when at least one nearby user came back.
                if (nearbyUserList.size() > 0) {
                    layout_all_invite.setVisibility(View.VISIBLE);
                } else {
                    layout_all_invite.setVisibility(View.GONE);
                }
                part2Adapter.setData(nearbyUserList);
                online_recycler.setAdapter(part2Adapter);
                online_recycler.setVisibility(View.VISIBLE);
                break;
            case 13000:
                if (enterRoom != null) {
                    if (enterRoom.getOwnerInfo() != null) {
                        EnterRoom.OwnerInfo ownerInfo = enterRoom.getOwnerInfo();
                        gid = ownerInfo.getGid();
                        if (FormatUtil.isNotEmpty(gid)) {
                            if (isOwner && btn_title4 != null) {
                                btn_title4.setVisibility(View.VISIBLE);
                            }
                            btn_group_info.setVisibility(View.VISIBLE);
                            btn_group_info.setEnabled(true);
                            // The owner's group id equals the user's own id, so the user is
                            // treated as the group's owner and gets no join button.
                            if (gid.equals(Preference.getString(this, "userId"))) {
                                btn_group_join.setVisibility(View.GONE);
                            } else {
                                btn_group_join.setVisibility(View.VISIBLE);
                                try {
                                    String gids = Preference.getString(this, "key_gids");
                                    // key_gids must hold a JSON array of group ids. If it is
                                    // missing or malformed, the exception is logged and the join
                                    // button keeps its previous text and enabled state.
                                    JSONArray array = new JSONArray(gids);
                                    boolean isjoin = false;
                                    for (int i = 0; i < array.length(); i++) {
                                        String name = array.getString(i);
                                        if (name.equals(gid)) {
                                            isjoin = true;
                                            break;
                                        }
                                    }
                                    if (isjoin) {
                                        btn_group_join.setEnabled(false);
                                        btn_group_join.setText("已入群");
                                        btn_group_join.setBackgroundResource(R.drawable.bg_group_tag4);
                                        // groupType 2 means joined and 3 means not joined. The
                                        // same values are set by the 20041 and 20043 events.
                                        groupType = 2;
                                    } else {
                                        btn_group_join.setEnabled(true);
                                        btn_group_join.setText("加群");
                                        btn_group_join.setBackgroundResource(R.drawable.bg_group_tag3);
                                        groupType = 3;
                                    }
                                } catch (Exception e) {
                                    Log.d("XQRoomAngelActivity==", "onEvent: error==" + e.getMessage());
                                }
                            }
                        } else {//不显示群消息
                            if (isOwner && btn_title4 != null) {
                                btn_title4.setVisibility(View.GONE);
                            }
                        }

                        if (ownerInfo.getGender() == 2) {
                            setContent(anchor_name, "红娘" + ownerInfo.getNickName());
                        } else {
                            setContent(anchor_name, "月老" + ownerInfo.getNickName());
                        }
                        setOwnerSpeaker(ownerInfo);
                        setAvatarRank(ownerInfo.getUid(),ownerInfo.getRankAvatars());
                        initRankAvatar(0, ownerInfo.getRankAvatars());

                    }

                    // The owner block above runs before this one, so seat 0 is filled before the
                    // guest seats.
                    if (enterRoom.getSpeaker() != null && enterRoom.getSpeaker().size() > 0) {
                        ArrayList<EnterRoom.Speaker> speakerList = enterRoom.getSpeaker();
                        if (speakerList != null && speakerList.size() > 0) {

                            if (speakerList.size() > 0 && speakerList.get(0) != null) {
                                // Server speaker i goes into seat i + 1, because seat 0 belongs to
                                // the owner. Speakers beyond the sixth are ignored.
                                setChatSpeaker(0, speakerList.get(0));
                                setAvatarRank(speakerList.get(0).getUid(),speakerList.get(0).getRankAvatars());
                                initRankAvatar(1, speakerList.get(0).getRankAvatars());
                            }
                            if (1 < speakerList.size() && speakerList.get(1) != null) {
                                setChatSpeaker(1, speakerList.get(1));
                                setAvatarRank(speakerList.get(1).getUid(),speakerList.get(1).getRankAvatars());
                                initRankAvatar(2, speakerList.get(1).getRankAvatars());
                            }
                            if (2 < speakerList.size() && speakerList.get(2) != null) {
                                setChatSpeaker(2, speakerList.get(2));
                                setAvatarRank(speakerList.get(2).getUid(),speakerList.get(2).getRankAvatars());
                                initRankAvatar(3, speakerList.get(2).getRankAvatars());
                            }
                            if (3 < speakerList.size() && speakerList.get(3) != null) {
                                setChatSpeaker(3, speakerList.get(3));
                                setAvatarRank(speakerList.get(3).getUid(),speakerList.get(3).getRankAvatars());
                                initRankAvatar(4, speakerList.get(3).getRankAvatars());
                            }
                            if (4 < speakerList.size() && speakerList.get(4) != null) {
                                setChatSpeaker(4, speakerList.get(4));
                                setAvatarRank(speakerList.get(4).getUid(),speakerList.get(4).getRankAvatars());
                                initRankAvatar(5, speakerList.get(4).getRankAvatars());
                            }
                            if (5 < speakerList.size() && speakerList.get(5) != null) {
                                setChatSpeaker(5, speakerList.get(5));
                                setAvatarRank(speakerList.get(5).getUid(),speakerList.get(5).getRankAvatars());
                                initRankAvatar(6, speakerList.get(5).getRankAvatars());
                            }
                        }
                    }

                    //在线用户
                    if (isOwner) {
                        if (enterRoom.getUsers() != null && enterRoom.getUsers().size() > 0) {
                            for (ChatMessage chatMessage : enterRoom.getUsers()) {
                                // Only the owner's view lists online users. Entries whose
                                // speakerHide is "2" are left out.
                                if (FormatUtil.isEmpty(chatMessage.getSpeakerHide()) || !"2".equals(chatMessage.getSpeakerHide())) {
                                    addUser(chatMessage);
                                }
                            }
                        }
                    }
                }
                if (enterRoom != null) {
                    if (enterRoom.getAngelInfos() != null) {
                        try {
                            // Keys of angelInfos are uids, each mapped to an object of heart data.
                            // A key whose value is not an object is skipped.
                            JSONObject jsonInfo = new JSONObject(enterRoom.getAngelInfos().toString());
                            Iterator iterator = jsonInfo.keys();
                            while (iterator.hasNext()) {
                                String uid = (String) iterator.next();
                                if (FormatUtil.isNotEmpty(uid) && jsonInfo.optJSONObject(uid) != null) {
                                    JSONObject jsonObject = jsonInfo.optJSONObject(uid);
                                    SpeakerHeartResponse heartResponse = new SpeakerHeartResponse();
                                    heartResponse.setUid(uid);
                                    heartResponse.setTopUid(jsonObject.optString("topUid"));
                                    heartResponse.setNickName(jsonObject.optString("nickName"));
                                    heartResponse.setAvatar(jsonObject.optString("avatar"));
                                    heartResponse.setGender(jsonObject.optInt("gender"));
                                    heartResponse.setTotalAmount(jsonObject.optInt("totalAmount"));
                                    //移除已有的
                                    for (int i = 0; i < heartList.size(); i++) {
                                        SpeakerHeartResponse response = heartList.get(i);
                                        if (uid.equals(response.getUid())) {
                                            heartList.remove(response);
                                            break;
                                        }
                                    }
                                    heartList.add(heartResponse);
                                }
                            }

                            // Starts at 1 because slot 0 is the owner, who has no heart counter.
                            // Slots 1–6 map to the six guest heart views; any other index matches
                            // no case.
                            for (int i = 1; i < chatSpeakerList.size(); i++) {
                                ChatSpeaker speaker = chatSpeakerList.get(i);
                                if (FormatUtil.isNotEmpty(speaker.getUid())) {

                                    for (int j = 0; j < heartList.size(); j++) {
                                        SpeakerHeartResponse response = heartList.get(j);
                                        if (FormatUtil.isNotEmpty(response.getUid())) {
                                            if (speaker.getUid().equals(response.getUid())) {
                                                switch (i) {
                                                    case 1:
                                                        anchor_name_guest1_heart.setText(String.format("%s", response.getTotalAmount()));
                                                        break;
                                                    case 2:
                                                        anchor_name_guest2_heart.setText(String.format("%s", response.getTotalAmount()));
                                                        break;
                                                    case 3:
                                                        anchor_name_guest3_heart.setText(String.format("%s", response.getTotalAmount()));
                                                        break;
                                                    case 4:
                                                        anchor_name_guest4_heart.setText(String.format("%s", response.getTotalAmount()));
                                                        break;
                                                    case 5:
                                                        anchor_name_guest5_heart.setText(String.format("%s", response.getTotalAmount()));
                                                        break;
                                                    case 6:
                                                        anchor_name_guest6_heart.setText(String.format("%s", response.getTotalAmount()));
                                                        break;
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                            }

                        } catch (Exception e) {

                        }
                    }
                    if (enterRoom.getAngelSends() != null) {
                        // A null angelSends leaves the rank list untouched, while an empty list
                        // clears it.
                        rankList.clear();
                        YDYAngelRankAdapter.notifyDataSetChanged();
                        if (enterRoom.getAngelSends().size() > 0) {
                            rankList.addAll(enterRoom.getAngelSends());
                            YDYAngelRankAdapter.notifyDataSetChanged();
                        }
                    }
                    // An empty status leaves the button's visibility as it was.
                    if (FormatUtil.isNotEmpty(enterRoom.getAngelStauts())) {
                        if (isOwner && "2".equals(enterRoom.getAngelStauts())) {
                            btn_angel_set.setVisibility(View.VISIBLE);
                        } else {
                            btn_angel_set.setVisibility(View.GONE);
                        }
                    }
                }
                //禁言
                long forbidTime = enterRoom != null ? enterRoom.getForbidTime() : 0;
                long apply_ftime = Preference.getLong(this, "key_forbid_time");
                // Speaking is disabled if either the server's forbid time or the locally stored
                // one is still in the future. Nothing in this handler re-enables input.
                if (forbidTime > System.currentTimeMillis() || apply_ftime > System.currentTimeMillis()) {
                    isForbidSpeak = true;
                    input_message.setEnabled(false);
                }
                // Runs even when enterRoom is null, after whatever state the message provided has
                // been applied.
                initRoom();
                break;
            case 13004:
                layout_finish.setVisibility(View.VISIBLE);
                // Event time is an epoch-millisecond deadline, so this is the number of seconds
                // left. For example, 5400 s gives big = 1 and small = (5400 - 3600) / 60 = 30,
                // shown as 1 hour 30 minutes. A deadline already past gives negative values.
                long time = (messageEvent.getTime() - System.currentTimeMillis()) / 1000;
                long big = time / 60 / 60;
                long small = (time - (big * 60 * 60)) / 60;
                text_in_finish.setText(String.format("你被踢出房间，%s小时%s分后才可进入", big, small));
                break;
            case 15000:
                if (messageEvent.getMessage() != null) {
                    Toast.makeText(this, ParseErrorUtil.parseError(messageEvent.getMessage()), Toast.LENGTH_SHORT).show();
                }
                break;
            case 15002:
                if (visiableToUser) {
                    ToastUtil.show(this, messageEvent.getContent());
                }
                // Only this exact error text opens the charge dialog. Other errors are just shown
                // as a toast when the screen is visible.
                if ("爱心不足".equals(messageEvent.getContent())) {
                    userPreferDialog.setDataAndEvent("charge", new UserPreferDialog.OnClickEvent() {
                        @Override
                        public void onConfirm(Object obj) {
                            if (obj instanceof Charge) {
                                fromBD = false;
                                Log.d("XQRoomAngelActivity==", "onConfirm:Charge== " + obj.toString());
                                Charge charge = (Charge) obj;
                                // Diamond count and price are kept in fields for use after the
                                // order is created and paid.
                                goodsCount = charge.getDiamond();
                                goodsPrice = charge.getPrice();
                                Map<String, Object> params = new HashMap<>();
                                params.put("goodsId", charge.getId());
                                params.put("goodsType", "diamond");
                                params.put("source", 1);
                                // Type 0 goes to createOrder and type 1 to createAliOrder. Any
                                // other type creates no order.
                                switch (charge.getChargeType()) {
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
                break;
            case 15005:
                ToastUtil.show(this, messageEvent.getContent());
                isActive = false;
                break;
            case 15006:
                try {
                    leaveRoom();
                } catch (Exception e) {
                }
                // then shown as a finished room, like 15003
            case 15003:
                //房间结束
                layout_finish.setVisibility(View.VISIBLE);
                text_in_finish.setText("当前相亲已结束");
                isInRoom = false;
                break;
            case 16000:
                try {
                    // The row index of the invited user arrives in the event's time field. An
                    // out-of-range index is swallowed, and the panels are still hidden.
                    int join = (int) messageEvent.getTime();
                    ChatMessage msg = onlineList.get(join);
                    msg.setSpeakerApply(false);
                    onlineList.set(join, msg);
                    part1Adapter.notifyItemChanged(join);
                } catch (Exception e) {
                }
                backView.setVisibility(View.GONE);
                layout_online.setVisibility(View.GONE);
                Toast.makeText(this, "邀请已发送成功", Toast.LENGTH_SHORT).show();
                break;
            case 16001:
                applyed = true;
                ImageUtil.showImg(this, R.drawable.icon_room_applyed, btn_apply, false);
                btn_apply_tag.setVisibility(View.INVISIBLE);
                Toast.makeText(this, "相亲申请已发送", Toast.LENGTH_SHORT).show();
                break;
            case 16002:
                input_message.setText("");
                break;
            case 16003:
                backView.setVisibility(View.GONE);
                layout_online.setVisibility(View.GONE);
                try {
                    // The row index comes from the event's time field. A bad index is ignored
                    // without failing the event.
                    int join = (int) messageEvent.getTime();
                    ChatMessage msg = onlineList.get(join);
                    msg.setSpeakerApply(false);
                    onlineList.set(join, msg);
                    part1Adapter.notifyItemChanged(join);
                } catch (Exception e) {
                }
                break;
            case 16004:
                updateDiamond();
                backView.setVisibility(View.GONE);
                layout_gift.setVisibility(View.GONE);
                break;
            case 16013:
                parseOnlineRewardCheck(new Gson().fromJson(messageEvent.getMessage().getBodyJson().toString(), OnlineInfoResponse.class));
                break;
            case 16014:
                ToastUtil.show(this, "已领取开播奖励");
                OnlineInfoResponse onlineInfoResponse= new OnlineInfoResponse();
                onlineInfoResponse.setReward(true);
                parseOnlineRewardCheck(onlineInfoResponse);
                break;
            case 16016:
                parseSpeakerRank(16016, messageEvent.getIndex(), messageEvent.getMessage(), true);
                break;
            case 16017:
                parseSpeakerRank(16017, messageEvent.getIndex(), messageEvent.getMessage(), false);
                break;
            case 16022:
                backView.setVisibility(View.GONE);
                layout_gift.setVisibility(View.GONE);
            // 16022 falls through to here, so hiding the gift panel is always followed by
            // rebuilding the package list.
            case 16023:
                try {
                    giftPackageList.clear();
                    YDYGiftPackageAdapter.notifyDataSetChanged();
                    // Without stored bags or a loaded gift list, the package list stays empty
                    // after the clear above.
                    if (FormatUtil.isNotEmpty(Preference.getString(this, "key_bags")) && allGiftList != null && allGiftList.size() > 0) {
                        JSONObject jsonObject = new JSONObject(Preference.getString(this, "key_bags"));
                        for (int i = 0; i < allGiftList.size(); i++) {
                            // key_bags is a JSON object keyed by gift id with a count as the
                            // value. For example, {"12":3} with gift 12 in allGiftList yields one
                            // entry whose diamond field holds 3. Ids missing from the object read
                            // as 0 and are skipped.
                            int num = jsonObject.optInt(String.format("%s", allGiftList.get(i).getId()));
                            if (num != 0) {
                                Gift packageGift = new Gift();
                                packageGift.setId(allGiftList.get(i).getId());
                                packageGift.setDiamond(num);
                                packageGift.setName(allGiftList.get(i).getName());
                                packageGift.setImg(allGiftList.get(i).getImg());
                                giftPackageList.add(packageGift);
                            }
                        }
                        YDYGiftPackageAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {

                }
                break;
            case 20000:
                // Dismisses the dialog shown by event 9997 before entering the room again.
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                enterRoom();
                break;
            case 20003:
                // Finishes only while the screen is visible to the user. Otherwise the event is
                // ignored.
                if (visiableToUser) {
                    finish();
                }
                break;
            case 20004:
                // The payment result can only be queried once an order id has been stored.
                if (FormatUtil.isNotEmpty(orderId)) {
                    userPresenter.getPayedResult(orderId);
                }
                break;
            case 20007:
                ToastUtil.show(this, "您的爱心不足，已被移出房间");
                finish();
                break;
            case 20014:
                ToastUtil.show(this, "该用户已被禁言");
                break;
            case 20015:
                ToastUtil.show(this, "该用户已被踢出");
                for (int i = 0; i < onlineList.size(); i++) {
                    // Event content carries the uid of the removed user. Only the first matching
                    // row is flagged.
                    if (messageEvent.getContent().equals(onlineList.get(i).getUid())) {
                        onlineList.get(i).setSpeakerForbidden(true);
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
                    // Three free seats in total. For example, a stored speakerFree of 1 leaves 2,
                    // so request3 may still be called.
                    int freeCount = 3 - Preference.getInt(this, "speakerFree");
                    // whether the current user already holds a guest seat
                    boolean isSpeaker = false;
                    // Seat 0 is the owner, so only guest seats are checked for the current user.
                    for (int i = 1; i < chatSpeakerList.size(); i++) {
                        ChatSpeaker speaker = chatSpeakerList.get(i);
                        if (FormatUtil.isNotEmpty(speaker.getUid()) && speaker.getUid().equals(Preference.getString(this, "userId"))) {
                            isSpeaker = true;
                            break;
                        }
                    }
                    // Only users with stored gender 1 who are not the owner, have free uses left
                    // and hold no seat reach request3.
                    if (freeCount > 0 && !isSpeaker) {
                        request3();
                    }
                }
                break;
            case 20054:
                if (Preference.getInt(this, "userGender") == 1) {
                    // The 10-point group fee is taken from the local balance only for users with
                    // stored gender 1.
                    Preference.saveInt(this, "diamond", Preference.getInt(this, "diamond") - 10);
                }
                updateJoin(true);
                ToastUtil.show(this, "成功加入群组");
            // 20054 falls through to here, so a successful join also applies the joined button
            // state and groupType 2.
            case 20041:
                btn_group_join.setEnabled(false);
                btn_group_join.setText("已入群");
                groupType = 2;
                btn_group_join.setBackgroundResource(R.drawable.bg_group_tag4);
                break;
            case 20043:
                btn_group_join.setEnabled(true);
                btn_group_join.setText("加群");
                groupType = 3;
                btn_group_join.setBackgroundResource(R.drawable.bg_group_tag3);
                break;
            case 31006:
                // The dialog is created once and reused for later reward events.
                if (rewardDialog == null) {
                    rewardDialog = new RewardDialog(this, R.style.UserPreferDialogStyle);
                }
                rewardDialog.setDataAndEvent(messageEvent.getRewardTime(), messageEvent.getRewardMoney(), new RewardDialog.OnClickEvent() {
                    @Override
                    public void onConfirm(Object object) {
                        shareToMiniWX2();
                    }
                });
                break;
            case 31007:
                if (rewardDialog != null) {
                    rewardDialog.dismiss();
                }
                break;
            case 40003:
                //减少爱心数量
                Preference.saveInt(this, "diamond", Preference.getInt(this, "diamond") - EggAmount);
                dialog_heart.setText(String.format("%s", Preference.getInt(this, "diamond")));
                isActive = false;
                // jdDialog is dismissed without a null check, so it must exist before this event
                // arrives.
                jdDialog.dismiss();
                PomeloMessage.Message jdMessage = messageEvent.getMessage();
                Log.d("XQRoomAngelActivity==", "onEvent: "+jdMessage.getBodyJson());
                try {
                    // Both views are hidden up front, so only the reward kinds that need them
                    // (4–14 for the sub-line, 20 for the image) show them again.
                    dialog_gift_title_sub.setVisibility(View.GONE);
                    dialog_gift_iv.setVisibility(View.GONE);
                    JdGiftResponse response = new Gson().fromJson(jdMessage.getBodyJson().toString(), JdGiftResponse.class);
                    // A reward id of 0 means nothing was won. It switches the dialog to the "no
                    // prize" artwork and text.
                    if (response.getRewardId() != 0) {
                        dialog_gift_back.setBackgroundResource(R.drawable.bg_jd_gift);
                        dialog_gift_state.setImageResource(R.drawable.bg_jd_gift_top);
                        switch (response.getRewardId()) {
                            case 1:
                                dialog_gift_title.setText(String.format("您获得%s爱心", response.getRewardAmount()));
                                // Only reward kind 1 credits the local balance. For example, a
                                // balance of 100 with EggAmount 10 and rewardAmount 30 ends at
                                // 120.
                                Preference.saveInt(this, "diamond", Preference.getInt(this, "diamond") + response.getRewardAmount());
                                dialog_heart.setText(String.format("%s", Preference.getInt(this, "diamond")));
                                dialog_gift_title_sub.setText("");
                                break;
                            case 2:
                                dialog_gift_title.setText(String.format("您获得%s元现金", response.getRewardAmount()));
                                dialog_gift_title_sub.setText("");
                                break;
                            case 3:
                                dialog_gift_title.setText(String.format("您获得礼物%sx%s", response.getDesc(), response.getRewardAmount()));
                                dialog_gift_title_sub.setText("");
                                break;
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
                                dialog_gift_title.setText(String.format("您获得%s", response.getDesc()));
                                dialog_gift_title_sub.setText("活动结束后7个工作日内客服联系您领取");
                                dialog_gift_title_sub.setVisibility(View.VISIBLE);
                                break;
                            case 20:
                                dialog_gift_title.setText("您获得财神卡碎片");
                                dialog_gift_title_sub.setText("");
                                dialog_gift_iv.setVisibility(View.VISIBLE);
                                //看看是几片
                                switch (response.getGiftId()) {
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
                    } else {
                        dialog_gift_back.setBackgroundResource(R.drawable.bg_jd_gift_no);
                        dialog_gift_state.setImageResource(R.drawable.bg_jd_gift_top_no);
                        dialog_gift_title.setText("幸运值增加，离中大奖又近一步");
                        dialog_gift_title_sub.setText("");
                    }
                    jdGiftDialog.show();
                } catch (Exception e) {

                }
                break;
            case 50006:
                btn_angel_set.setVisibility(View.GONE);
                break;
            case 50007:
                redPacketView.showReward(messageEvent.getMessage());
                // The reward view is shown first, then the gift handler is signalled with message
                // 0 if one exists.
                if (giftHandler != null) {
                    giftHandler.sendEmptyMessage(0);
                }
                break;
            case 50008:
                shareToMiniWX2();
                break;
        }
    }

}
