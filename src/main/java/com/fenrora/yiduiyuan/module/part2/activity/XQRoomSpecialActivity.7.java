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
import com.google.gson.JsonObject;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.adapter.YDY_ChatAllOldAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_ChatInvitePart1OldAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_ChatInvitePart2OldAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_GiftPackageAdapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.Charge;
import com.fenrora.yiduiyuan.base.ChatSpeaker;
import com.fenrora.yiduiyuan.base.Gift;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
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
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class XQRoomSpecialActivity extends BaseActivity implements UserView {
    private TextView tv_guest2, tv_guest3, tv_guest4, anchor_name;
    private ArrayList<ChatSpeaker> chatSpeakerList;
    private ArrayList<Gift> giftPackageList;
    private ArrayList<Gift> allGiftList;
    private RecyclerView online_recycler;
    private UserPreferDialog userPreferDialog;
    private YDY_ChatAllOldAdapter allAdapter;
    private View backView, layout_online, layout_gift, layout_finish, layout_all_invite;
    private boolean isOwner, applyed, fromBD, isForbidSpeak, isActive;
    private YDY_GiftPackageAdapter YDYGiftPackageAdapter;
    private ArrayList<NearBy.User> nearbyUserList;
    private TextView text_in_finish, btn_group_info, btn_group_join, btn_apply_tag, btn_title4;
    private ArrayList<ChatMessage> onlineList;
    private YDY_ChatInvitePart1OldAdapter part1Adapter;
    private ImageView dialog_gift_state, dialog_gift_iv;
    private YDY_ChatInvitePart2OldAdapter part2Adapter;
    private RedPacketView redPacketView;
    private AlertDialog jdDialog, jdGiftDialog;
    GiftHandler giftHandler;
    private UserPresenter userPresenter;
    private int groupType, EggAmount, roomStatus, goodsCount;
    private RewardDialog rewardDialog;
    private TextView dialog_heart;
    private TextView btn_apply;
    private EditText input_message;
    private View dialog_gift_back;
    private TextView dialog_gift_title;
    private TextView dialog_gift_title_sub;
    private String goodsPrice, orderId, gid;
    private boolean isInRoom;
    private EnterRoom enterRoom;
    private JSONObject heartObject;

    /**
     * Static nested class holding only a weak reference, so a pending socket reply does not keep a
     * finished activity alive. Results go out as EventBus events and reach the UI through onEvent
     * on the main thread.
     */
    private static class PomeloDataHandler implements OnDataHandler {

        private WeakReference<XQRoomSpecialActivity> activityRef;

        private PomeloDataHandler(XQRoomSpecialActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            // Replies that arrive after the activity is gone or destroyed are dropped. The
            // reference is only used as this liveness check, so the handler never touches views
            // itself.
            if (null == activityRef.get() || activityRef.get().isDestroyed()) return;
            String json = message.getBodyJson().toString();
            final BaseResponse bean = new Gson().fromJson(json, BaseResponse.class);
            // Code 200 posts 50004. Any other code posts 15002 with the parsed error text, which
            // onEvent shows and, for the "爱心不足" text, answers with the charge dialog.
            if (bean.getCode() == 200) {
                EventBus.getDefault().post(new CustomEvent(50004));
            } else {
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(bean.getError())));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent eventBean) {
        switch (eventBean.getType()) {
            case 9997:
                if (!alertDialog.isShowing()) {
                    alertDialog.show();
                }
                break;
            case 11002: {
                NearBy nearBy = new Gson().fromJson(eventBean.getMessage().getBodyJson().toString(), NearBy.class);
                // The list is cleared and the adapter notified before refilling. A null or empty
                // reply therefore leaves no stale rows and hides the invite-all layout.
                nearbyUserList.clear();
                part2Adapter.notifyDataSetChanged();
                if (null != nearBy && null != nearBy.getUserList() && nearBy.getUserList().size() > 0) {
                    nearbyUserList.addAll(nearBy.getUserList());
                }
                if (nearbyUserList.size() > 0) {
                    layout_all_invite.setVisibility(View.VISIBLE);
                } else {
                    layout_all_invite.setVisibility(View.GONE);
                }
                part2Adapter.setData(nearbyUserList);
                online_recycler.setAdapter(part2Adapter);
                online_recycler.setVisibility(View.VISIBLE);
                break;
            }
            // Rebuilds the room from enterRoom. The owner goes to rank slot 0 and speakers 0 to 3
            // go to slots 1 to 4. With enterRoom null, only the forbid check and initRoom run.
            case 13000: {
                if (null != enterRoom) {
                    if (null != enterRoom.getOwnerInfo()) {
                        EnterRoom.OwnerInfo ownerInfo = enterRoom.getOwnerInfo();
                        gid = ownerInfo.getGid();
                        if (FormatUtil.isNotEmpty(gid)) {
                            if (isOwner && btn_title4 != null) {
                                btn_title4.setVisibility(View.VISIBLE);
                            }
                            btn_group_info.setVisibility(View.VISIBLE);
                            btn_group_info.setEnabled(true);
                            // The join button is hidden when the group id equals the current user
                            // id.
                            if (gid.equals(Preference.getString(this, "userId"))) {
                                btn_group_join.setVisibility(View.GONE);
                            } else {
                                btn_group_join.setVisibility(View.VISIBLE);
                                boolean isJoined = false;
                                // key_gids must hold a JSON array of group id strings. If it is
                                // missing or unparsable, the error is only logged, and the join
                                // button and groupType keep their previous state.
                                try {
                                    // ids of the groups the user has already joined
                                    String json = Preference.getString(this, "key_gids");
                                    JSONArray jsonArray = new JSONArray(json);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        if (jsonArray.getString(i).equals(gid)) {
                                            isJoined = true;
                                            break;
                                        }
                                    }
                                    if (isJoined) {
                                        btn_group_join.setEnabled(false);
                                        btn_group_join.setText("已入群");
                                        btn_group_join.setBackgroundResource(R.drawable.bg_group_tag4);
                                        // groupType follows the button: 2 once joined, 3 while
                                        // joinable. Cases 20041 and 20043 keep the same pairing.
                                        groupType = 2;
                                    } else {
                                        btn_group_join.setEnabled(true);
                                        btn_group_join.setText("加群");
                                        btn_group_join.setBackgroundResource(R.drawable.bg_group_tag3);
                                        groupType = 3;
                                    }
                                } catch (Exception e) {
                                    Log.d("XQSpecial==", "onEvent: error==" + e.getMessage());
                                }
                            }
                        } else {
                            if (isOwner && btn_title4 != null) {
                                btn_title4.setVisibility(View.GONE);
                            }
                        }
                        // Gender 2 gets the "红娘" prefix and every other value gets "月老".
                        if (ownerInfo.getGender() == 2) {
                            setContent(anchor_name, "红娘" + ownerInfo.getNickName());
                        } else {
                            setContent(anchor_name, "月老" + ownerInfo.getNickName());
                        }
                        setOwnerSpeaker(ownerInfo);
                        setAvatarRank(ownerInfo.getUid(), ownerInfo.getRankAvatars());
                        initRankAvatar(0, ownerInfo.getRankAvatars());
                    }
                    // Speakers past the fourth are ignored. A null entry leaves its seat
                    // untouched, and the later entries still fill their own seats.
                    if (null != enterRoom.getSpeaker() && enterRoom.getSpeaker().size() > 0) {
                        ArrayList<EnterRoom.Speaker> speakers = enterRoom.getSpeaker();
                        if (null != speakers && speakers.size() > 0) {
                            if (speakers.size() > 0 && speakers.get(0) != null) {
                                setChatSpeaker(0, speakers.get(0));
                                setAvatarRank(speakers.get(0).getUid(), speakers.get(0).getRankAvatars());
                                initRankAvatar(1, speakers.get(0).getRankAvatars());
                            }
                            if (1 < speakers.size() && speakers.get(1) != null) {
                                setChatSpeaker(1, speakers.get(1));
                                setAvatarRank(speakers.get(1).getUid(), speakers.get(1).getRankAvatars());
                                initRankAvatar(2, speakers.get(1).getRankAvatars());
                            }
                            if (2 < speakers.size() && speakers.get(2) != null) {
                                setChatSpeaker(2, speakers.get(2));
                                setAvatarRank(speakers.get(2).getUid(), speakers.get(2).getRankAvatars());
                                initRankAvatar(3, speakers.get(2).getRankAvatars());
                            }
                            if (3 < speakers.size() && speakers.get(3) != null) {
                                setChatSpeaker(3, speakers.get(3));
                                setAvatarRank(speakers.get(3).getUid(), speakers.get(3).getRankAvatars());
                                initRankAvatar(4, speakers.get(3).getRankAvatars());
                            }
                        }
                    }
                    JsonObject heartScores = enterRoom.getHeartScores();
                    roomStatus = enterRoom.getStatus();
                    setRoomStatus(enterRoom.getChooseTime());
                    // Scores are shown only when the status is neither 0 nor 1. Otherwise
                    // heartObject becomes empty, so later lookups find no score.
                    if (heartScores != null && roomStatus != 0 && roomStatus != 1) {
                        try {
                            heartObject = new JSONObject(heartScores.toString());
                            // Needs at least five seats in chatSpeakerList. A shorter list throws,
                            // the exception is logged, and the guest labels keep their old text.
                            ChatSpeaker speaker2 = chatSpeakerList.get(2);
                            ChatSpeaker speaker3 = chatSpeakerList.get(3);
                            ChatSpeaker speaker4 = chatSpeakerList.get(4);
                            // A seat with no uid, or a uid without a score, shows "0".
                            if (FormatUtil.isNotEmpty(speaker2.getUid()) && FormatUtil.isNotEmpty(heartObject.optString(speaker2.getUid()))) {
                                tv_guest2.setText(heartObject.optString(speaker2.getUid()));
                            } else tv_guest2.setText("0");
                            if (FormatUtil.isNotEmpty(speaker3.getUid()) && FormatUtil.isNotEmpty(heartObject.optString(speaker3.getUid()))) {
                                tv_guest3.setText(heartObject.optString(speaker3.getUid()));
                            } else tv_guest3.setText("0");
                            if (FormatUtil.isNotEmpty(speaker4.getUid()) && FormatUtil.isNotEmpty(heartObject.optString(speaker4.getUid()))) {
                                tv_guest4.setText(heartObject.optString(speaker4.getUid()));
                            } else tv_guest4.setText("0");
                        } catch (Exception e) {
                            Log.d("XQSpecial==", "onEvent: error=" + e.getMessage());
                        }
                    } else {
                        heartObject = new JSONObject();
                    }
                    if (isOwner) {
                        if (null != enterRoom.getUsers() && enterRoom.getUsers().size() > 0) {
                            for (ChatMessage user : enterRoom.getUsers()) {
                                // users with speakerHide "2" stay hidden
                                if (FormatUtil.isEmpty(user.getSpeakerHide()) || !"2".equals(user.getSpeakerHide())) {
                                    addUser(user);
                                }
                            }
                        }
                    }
                }
                // Either the server time or the locally saved key_forbid_time disables input while
                // it lies in the future, in milliseconds. A past time does not re-enable anything
                // here.
                long forbidTime = 0;
                if (null != enterRoom) {
                    forbidTime = enterRoom.getForbidTime();
                }
                long forbidTime1 = Preference.getLong(this, "key_forbid_time");
                if (forbidTime > System.currentTimeMillis() || forbidTime1 > System.currentTimeMillis()) {
                    isForbidSpeak = true;
                    input_message.setEnabled(false);
                }
                // Runs even when enterRoom is null.
                initRoom();
                break;
            }
            case 13004: {
                layout_finish.setVisibility(View.VISIBLE);
                // The event time is an absolute millisecond timestamp. Example: 5,400,000 ms ahead
                // gives 5400 s, so 1 hour and (5400 - 3600) / 60 = 30 minutes. Division truncates,
                // so leftover seconds are dropped.
                long seconds = (eventBean.getTime() - System.currentTimeMillis()) / 1000L;
                long hours = seconds / 60L / 60L;
                long minutes = (seconds - hours * 60L * 60L) / 60L;
                text_in_finish.setText(String.format("你被踢出房间，%s小时%s分后才可进入", hours, minutes));
                break;
            }
            case 15000:
                if (eventBean.getMessage() != null) {
                    Toast.makeText(this, ParseErrorUtil.parseError(eventBean.getMessage()), Toast.LENGTH_SHORT).show();
                }
                break;
            case 15002:
                // Only the toast depends on visibility. The charge dialog is still prepared for
                // the "爱心不足" text when the screen is hidden.
                if (visiableToUser)
                    ToastUtil.show(this, eventBean.getContent());
                if ("爱心不足".equals(eventBean.getContent())) {
                    userPreferDialog.setDataAndEvent("charge", new UserPreferDialog.OnClickEvent() {
                        @Override
                        public void onConfirm(Object value) {
                            if (value instanceof Charge) {
                                Log.d("XQSpecial==", "onConfirm:Charge== " + value.toString());
                                fromBD = false;
                                Charge charge = (Charge) value;
                                // Count and price are kept in fields for use after the order is
                                // paid. Charge type 0 goes to createOrder and 1 to createAliOrder;
                                // any other type sends no order.
                                goodsCount = charge.getDiamond();
                                goodsPrice = charge.getPrice();
                                Map<String, Object> param = new HashMap<>();
                                param.put("goodsId", charge.getId());
                                param.put("goodsType", "diamond");
                                param.put("source", 1);
                                switch (charge.getChargeType()) {
                                    case 0:
                                        userPresenter.createOrder(param);
                                        break;
                                    case 1:
                                        userPresenter.createAliOrder(param);
                                        break;
                                }
                            }
                        }
                    });
                }
                break;
            case 15005:
                ToastUtil.show(this, eventBean.getContent());
                isActive = false;
                break;
            // Leaving the room may fail; either way the code falls through to the finished state
            // shared with 15003.
            case 15006:
                try {
                    leaveRoom();
                } catch (Exception e) {
                    // ignored, the room is shown as finished anyway
                }
                // falls through
            case 15003:
                layout_finish.setVisibility(View.VISIBLE);
                text_in_finish.setText("当前相亲已结束");
                isInRoom = false;
                break;
            case 16000:
                try {
                    // The list position travels in the event's time field. A stale or out-of-range
                    // position is swallowed, and the panel still closes and the toast still shows.
                    int position = (int) eventBean.getTime();
                    ChatMessage message = onlineList.get(position);
                    message.setSpeakerApply(false);
                    onlineList.set(position, message);
                    part1Adapter.notifyItemChanged(position);
                } catch (Exception e) {
                    // ignored
                }
                backView.setVisibility(View.GONE);
                layout_online.setVisibility(View.GONE);
                Toast.makeText(this, "邀请已发送成功", Toast.LENGTH_SHORT).show();
                break;
            case 16001:
                applyed = true;
                btn_apply.setText("已申请");
                btn_apply_tag.setVisibility(View.INVISIBLE);
                Toast.makeText(this, "相亲申请已发送", Toast.LENGTH_SHORT).show();
                break;
            case 16002:
                input_message.setText("");
                break;
            case 16003:
                backView.setVisibility(View.GONE);
                layout_online.setVisibility(View.GONE);
                // Same seat update as 16000, but the panel closes first and no toast is shown.
                try {
                    int position = (int) eventBean.getTime();
                    ChatMessage message = onlineList.get(position);
                    message.setSpeakerApply(false);
                    onlineList.set(position, message);
                    part1Adapter.notifyItemChanged(position);
                } catch (Exception e) {
                    // ignored
                }
                break;
            case 16004:
                updateDiamond();
                backView.setVisibility(View.GONE);
                layout_gift.setVisibility(View.GONE);
                break;
            case 16013:
                parseOnlineRewardCheck(new Gson().fromJson(eventBean.getMessage().getBodyJson().toString(), OnlineInfoResponse.class));
                break;
            case 16014: {
                ToastUtil.show(this, "已领取开播奖励");
                OnlineInfoResponse response = new OnlineInfoResponse();
                response.setReward(true);
                parseOnlineRewardCheck(response);
                break;
            }
            case 16016:
                parseSpeakerRank(16016, eventBean.getIndex(), eventBean.getMessage(), true);
                break;
            case 16017:
                parseSpeakerRank(16017, eventBean.getIndex(), eventBean.getMessage(), false);
                break;
            case 16022:
                backView.setVisibility(View.GONE);
                layout_gift.setVisibility(View.GONE);
                // falls through: reload the gift bag
            case 16023:
                try {
                    // The bag is cleared first, so a missing key_bags, an empty gift list or a
                    // parse error leaves it empty.
                    giftPackageList.clear();
                    YDYGiftPackageAdapter.notifyDataSetChanged();
                    // key_bags is a JSON object of gift id string to count. Only gifts in
                    // allGiftList with a nonzero count are listed, and the count is stored in the
                    // diamond field. Example: {"7":3} with gift id 7 gives one entry with diamond
                    // 3.
                    if (FormatUtil.isNotEmpty(Preference.getString(this, "key_bags")) && allGiftList != null
                            && allGiftList.size() > 0) {
                        // gift id -> count in the user's bag
                        JSONObject bags = new JSONObject(Preference.getString(this, "key_bags"));
                        for (int i = 0; i < allGiftList.size(); i++) {
                            int count = bags.optInt(String.format("%s", allGiftList.get(i).getId()));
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
                    // ignored
                }
                break;
            case 20000:
                // Dismisses the dialog shown by 9997 before entering the room again.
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
                ToastUtil.show(this, "您的爱心不足，已被移出房间");
                finish();
                break;
            case 20014:
                ToastUtil.show(this, "该用户已被禁言");
                break;
            case 20015:
                ToastUtil.show(this, "该用户已被踢出");
                for (int i = 0; i < onlineList.size(); i++) {
                    // Only the first online user whose uid matches the event content is marked.
                    if (eventBean.getContent().equals(onlineList.get(i).getUid())) {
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
                    // Remaining free requests are 3 minus the stored count. Example: a stored 1
                    // leaves 2, so request3 may run.
                    int speakerFree = 3 - Preference.getInt(this, "speakerFree");
                    boolean ban = false;
                    // Starts at seat 1, skipping the owner seat, and stops at the first seat
                    // already held by this user.
                    for (int i = 1; i < chatSpeakerList.size(); i++) {
                        ChatSpeaker speaker = chatSpeakerList.get(i);
                        if (FormatUtil.isNotEmpty(speaker.getUid()) && speaker.getUid().equals(Preference.getString(this, "userId"))) {
                            ban = true;
                            break;
                        }
                    }
                    if (speakerFree > 0 && !ban) {
                        request3();
                    }
                }
                break;
            case 20054:
                if (Preference.getInt(this, "userGender") == 1) {
                    // For gender 1, 10 is taken off the local balance before falling through to
                    // mark the group as joined.
                    Preference.saveInt(this, "diamond", Preference.getInt(this, "diamond") - 10);
                }
                updateJoin(true);
                ToastUtil.show(this, "成功加入群组");
                // falls through: mark the group as joined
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
                // Created once and reused. 31007 dismisses it only if it was ever created.
                if (rewardDialog == null) {
                    rewardDialog = new RewardDialog(this, R.style.UserPreferDialogStyle);
                }
                rewardDialog.setDataAndEvent(eventBean.getRewardTime(), eventBean.getRewardMoney(), new RewardDialog.OnClickEvent() {
                    @Override
                    public void onConfirm(Object value) {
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
                // The egg cost is deducted from the locally stored balance before the reply is
                // parsed. If parsing fails, the deduction and the dismissed dialog stay and no
                // result dialog appears.
                Preference.saveInt(this, "diamond", Preference.getInt(this, "diamond") - EggAmount);
                dialog_heart.setText(String.format("%s", Preference.getInt(this, "diamond")));
                isActive = false;
                jdDialog.dismiss();
                PomeloMessage.Message message = eventBean.getMessage();
                try {
                    dialog_gift_title_sub.setVisibility(View.GONE);
                    dialog_gift_iv.setVisibility(View.GONE);
                    JdGiftResponse response = new Gson().fromJson(message.getBodyJson().toString(), JdGiftResponse.class);
                    // Reward id 0 skips this block and falls to the no-reward layout below. Any
                    // other id shows the dialog and breaks out of the event switch early.
                    if (response.getRewardId() != 0) {
                        dialog_gift_back.setBackgroundResource(R.drawable.bg_jd_gift);
                        dialog_gift_state.setImageResource(R.drawable.bg_jd_gift_top);
                        int rewardId = response.getRewardId();
                        if (rewardId != 20) {
                            switch (rewardId) {
                                case 1:
                                    dialog_gift_title.setText(String.format("您获得%s爱心", response.getRewardAmount()));
                                    // Only reward 1 credits the local balance. Rewards 2 and 3
                                    // change text only, and ids 4 to 14 are the only ones that
                                    // make the subtitle visible again.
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
                                default:
                                    dialog_gift_title.setText("");
                                    dialog_gift_title_sub.setText("");
                                    break;
                            }
                        } else {
                            // reward 20: a card fragment, shown with its image
                            dialog_gift_title.setText("您获得财神卡碎片");
                            dialog_gift_title_sub.setText("");
                            dialog_gift_iv.setVisibility(View.VISIBLE);
                            // Fragment images exist only for gift ids 1 to 6. Other ids leave the
                            // image view visible but unset.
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
                                default:
                                    break;
                            }
                        }
                        jdGiftDialog.show();
                        break;
                    }
                    // no reward this time
                    dialog_gift_back.setBackgroundResource(R.drawable.bg_jd_gift_no);
                    dialog_gift_state.setImageResource(R.drawable.bg_jd_gift_top_no);
                    dialog_gift_title.setText("幸运值增加，离中大奖又近一步");
                    dialog_gift_title_sub.setText("");
                    jdGiftDialog.show();
                } catch (Exception e) {
                    // ignored
                }
                break;
            }
            case 50007:
                redPacketView.showReward(eventBean.getMessage());
                // The handler is optional; message 0 is sent only when one is set.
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
}
