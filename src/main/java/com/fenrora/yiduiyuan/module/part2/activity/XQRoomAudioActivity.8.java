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
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.response.socketResponse.ChatMessage;
import com.fenrora.yiduiyuan.response.socketResponse.EnterRoom;
import com.fenrora.yiduiyuan.response.socketResponse.JdGiftResponse;
import com.fenrora.yiduiyuan.response.socketResponse.NearBy;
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
import org.json.JSONObject;

public class XQRoomAudioActivity extends BaseActivity implements UserView {
    private TextView anchor_name;


    private ImageView btn_apply;//申请上麦
    private TextView btn_apply_tag;//申请上麦标签
    private TextView btn_title4;
    private ImageView dialog_gift_state;
    private TextView dialog_gift_title, dialog_gift_title_sub;
    private ImageView dialog_gift_iv;
    private View dialog_gift_back;//礼包弹窗背景
    private YDY_GiftPackageAdapter YDYGiftPackageAdapter;
    private boolean applyed;//当前是否已申请上麦
    private boolean isActive;
    private boolean isForbidSpeak;//是否被禁言
    private boolean isInRoom;//当前是否在房间
    private boolean isOwner;//当前用户是否房主

    private ArrayList<ChatMessage> onlineList;//房间在线用户列表
    private ArrayList<ChatSpeaker> chatSpeakerList;
    private ArrayList<NearBy.User> nearbyUserList;
    private RewardDialog rewardDialog;
    private UserPreferDialog userPreferDialog;

    private View backView, layout_online, layout_gift, layout_all_invite, layout_finish;
    private RecyclerView online_recycler;
    private EditText input_message;

    private ArrayList<Gift> allGiftList, giftPackageList;//礼物和背包队列
    private UserPresenter userPresenter;
    private String orderId, goodsPrice;
    private String gid;
    private AlertDialog jdDialog, jdGiftDialog;
    private TextView text_in_finish;

    private int EggAmount;
    private int goodsCount;

    private TextView dialog_heart;
    private EnterRoom enterRoom;
    private YDY_ChatAllAdapter allAdapter;
    private YDY_ChatInvitePart1Adapter part1Adapter;
    private YDY_ChatInvitePart2Adapter part2Adapter;
    private boolean fromBD;
    private RedPacketView redPacketView;

    GiftHandler giftHandler;

    // Handles the server reply to a room join request
    private static class JoinRoomDataHandler implements OnDataHandler {
        /**
         * A weak reference keeps this handler from holding the activity alive once it is gone.
         */
        private WeakReference<XQRoomAudioActivity> activityRef;

        private JoinRoomDataHandler(XQRoomAudioActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            // A reply that arrives after the activity is destroyed is dropped without parsing.
            if (activityRef.get() != null && !activityRef.get().isDestroyed()) {
                BaseResponse response = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                if (response.getCode() == 200) {
                    // The outcome is passed on as an event rather than touching views here,
                    // because onEvent is subscribed on the main thread.
                    EventBus.getDefault().post(new CustomEvent(50004));
                } else {
                    // Any code other than 200 becomes a 15002 event carrying the parsed error
                    // text. That event shows a toast and may open the charge dialog.
                    EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(response.getError())));
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent event) {
        switch (event.getType()) {
            case 13000://进入房间数据
                if (enterRoom != null) {
                    if (enterRoom.getOwnerInfo() != null) {
                        EnterRoom.OwnerInfo owner = enterRoom.getOwnerInfo();
                        gid = owner.getGid();
                        // The button is changed only for the owner. For anyone else its visibility
                        // is left untouched.
                        if (FormatUtil.isNotEmpty(gid)) {
                            if (isOwner && btn_title4 != null)
                                btn_title4.setVisibility(View.VISIBLE);
                        } else {
                            if (isOwner && btn_title4 != null)
                                btn_title4.setVisibility(View.GONE);
                        }
                        // Gender 2 gets the 红娘 prefix. Any other value gets 月老.
                        if (owner.getGender() == 2)
                            setContent(anchor_name, "红娘" + owner.getNickName());
                        else setContent(anchor_name, "月老" + owner.getNickName());
                        setOwnerSpeaker(owner);
                        setAvatarRank(owner.getUid(), owner.getRankAvatars());
                        initRankAvatar(0,owner.getRankAvatars());
                    }
                    // Fills at most eight speaker seats. Speaker i goes to seat i and rank slot
                    // i+1, because slot 0 belongs to the owner. Entries past the eighth are
                    // ignored, and a null entry leaves its seat as it was.
                    if (enterRoom.getSpeaker() != null && enterRoom.getSpeaker().size() > 0) {
                        ArrayList<EnterRoom.Speaker> chatSpeaker = enterRoom.getSpeaker();
                        if (chatSpeaker != null && chatSpeaker.size() > 0) {
                            if (chatSpeaker.size() > 0 && chatSpeaker.get(0) != null) {
                                setChatSpeaker(0, chatSpeaker.get(0));
                                setAvatarRank(chatSpeaker.get(0).getUid(), chatSpeaker.get(0).getRankAvatars());
                                initRankAvatar(1, chatSpeaker.get(0).getRankAvatars());
                            }
                            if (1 < chatSpeaker.size() && chatSpeaker.get(1) != null) {
                                setChatSpeaker(1, chatSpeaker.get(1));
                                setAvatarRank(chatSpeaker.get(1).getUid(), chatSpeaker.get(1).getRankAvatars());
                                initRankAvatar(2, chatSpeaker.get(1).getRankAvatars());
                            }
                            if (2 < chatSpeaker.size() && chatSpeaker.get(2) != null) {
                                setChatSpeaker(2, chatSpeaker.get(2));
                                setAvatarRank(chatSpeaker.get(2).getUid(), chatSpeaker.get(2).getRankAvatars());
                                initRankAvatar(3, chatSpeaker.get(2).getRankAvatars());
                            }
                            if (3 < chatSpeaker.size() && chatSpeaker.get(3) != null) {
                                setChatSpeaker(3, chatSpeaker.get(3));
                                setAvatarRank(chatSpeaker.get(3).getUid(), chatSpeaker.get(3).getRankAvatars());
                                initRankAvatar(4, chatSpeaker.get(3).getRankAvatars());
                            }
                            if (4 < chatSpeaker.size() && chatSpeaker.get(4) != null) {
                                setChatSpeaker(4, chatSpeaker.get(4));
                                setAvatarRank(chatSpeaker.get(4).getUid(), chatSpeaker.get(4).getRankAvatars());
                                initRankAvatar(5, chatSpeaker.get(4).getRankAvatars());
                            }
                            if (5 < chatSpeaker.size() && chatSpeaker.get(5) != null) {
                                setChatSpeaker(5, chatSpeaker.get(5));
                                setAvatarRank(chatSpeaker.get(5).getUid(), chatSpeaker.get(5).getRankAvatars());
                                initRankAvatar(6, chatSpeaker.get(5).getRankAvatars());
                            }
                            if (6 < chatSpeaker.size() && chatSpeaker.get(6) != null) {
                                setChatSpeaker(6, chatSpeaker.get(6));
                                setAvatarRank(chatSpeaker.get(6).getUid(), chatSpeaker.get(6).getRankAvatars());
                                initRankAvatar(7, chatSpeaker.get(6).getRankAvatars());
                            }
                            if (7 < chatSpeaker.size() && chatSpeaker.get(7) != null) {
                                setChatSpeaker(7, chatSpeaker.get(7));
                                setAvatarRank(chatSpeaker.get(7).getUid(), chatSpeaker.get(7).getRankAvatars());
                                initRankAvatar(8, chatSpeaker.get(7).getRankAvatars());
                            }
                        }
                    }
                    // Only the owner's list is filled from the join data, and users whose
                    // speakerHide is "2" are left out.
                    if (isOwner && enterRoom.getUsers() != null && enterRoom.getUsers().size() > 0) {
                        for (ChatMessage user : enterRoom.getUsers()) {
                            if (!FormatUtil.isEmpty(user.getSpeakerHide())){
                                if ("2".equals(user.getSpeakerHide()))continue;
                            }
                            addUser(user);
                        }
                    }
                }
                // Speech is blocked if either the server's forbid time or the locally stored one
                // is still in the future. Both are compared as epoch milliseconds. Nothing here
                // sets the flag back to false.
                long forbidTime = enterRoom != null ? enterRoom.getForbidTime() : 0;
                long forbidTime_key = Preference.getLong(XQRoomAudioActivity.this, "key_forbid_time");
                if (forbidTime > System.currentTimeMillis() || forbidTime_key > System.currentTimeMillis()) {
                    isForbidSpeak = true;
                    input_message.setEnabled(false);
                }
                // Runs even when enterRoom is null, so the room is set up with whatever state is
                // already present.
                initRoom();
                break;

            case 15005:
                ToastUtil.show(this, event.getContent());
                isActive = false;
                break;

            case 20032:
                checkApplyTag(false);
                if (Preference.getInt(this, "userGender") == 1 && !isOwner) {
                    // For a gender-1 user who is not the owner, the remaining count is 3 minus
                    // "speakerFree". For example, speakerFree 1 leaves 2. A value of 3 or more
                    // stops the request.
                    int speaker = 3 - Preference.getInt(this, "speakerFree");
                    boolean isSpeaker = false;
                    // The scan starts at index 1, so only entries from index 1 on count as already
                    // holding a seat.
                    for (int i = 1; i < chatSpeakerList.size(); i++) {
                        ChatSpeaker speaker1 = chatSpeakerList.get(i);
                        if (FormatUtil.isNotEmpty(speaker1.getUid()) && speaker1.getUid().equals(Preference.getString(this, "userId"))) {
                            isSpeaker = true;
                            break;
                        }
                    }
                    if (speaker > 0 && !isSpeaker)
                        request3();
                }
                break;

            case 16002:
                input_message.setText("");
                break;

            case 11002:
                Gson gs4 = new Gson();
                NearBy nearby = gs4.fromJson(event.getMessage().getBodyJson().toString(), NearBy.class);
                // Clearing first means an empty or null reply leaves the list empty and hides the
                // invite-all button.
                nearbyUserList.clear();
                if (nearby != null && nearby.getUserList() != null && nearby.getUserList().size() > 0)
                    nearbyUserList.addAll(nearby.getUserList());
                if (nearbyUserList.size() > 0)
                    layout_all_invite.setVisibility(View.VISIBLE);
                else layout_all_invite.setVisibility(View.GONE);
                part2Adapter.setData(nearbyUserList);
                // Switches the shared recycler to the nearby-user adapter.
                online_recycler.setAdapter(part2Adapter);
                online_recycler.setVisibility(View.VISIBLE);
                break;
            case 15000:
                if (event.getMessage() != null) {
                    Toast.makeText(this, ParseErrorUtil.parseError(event.getMessage()), Toast.LENGTH_SHORT).show();
                }
                break;

            case 9997:
                // Checking isShowing first avoids showing the dialog twice.
                if (!alertDialog.isShowing())
                    alertDialog.show();
                break;

            case 20000:
                // Dismisses the dialog before re-entering the room.
                if (alertDialog.isShowing()) alertDialog.dismiss();
                enterRoom();
                break;

            case 20004:
                // The payment result is queried only once an order id exists.
                if (FormatUtil.isNotEmpty(orderId))
                    userPresenter.getPayedResult(orderId);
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
                    // The event content carries the uid. Only the first matching user is marked.
                    if (event.getContent().equals(onlineList.get(i).getUid())) {
                        onlineList.get(i).setSpeakerForbidden(true);

                        break;
                    }
                }
                if (allAdapter != null)
                    allAdapter.setData(onlineList);
                break;

            case 50007:
                redPacketView.showReward(event.getMessage());
                // Signals the gift handler with message 0 after the red packet reward is shown.
                if (giftHandler != null) {
                    giftHandler.sendEmptyMessage(0);
                }
                break;

            case 50008:
                shareToMiniWX2();
                break;

            case 31006:
                // Created on first use and reused afterwards. Each event only resets its data and
                // callback.
                if (rewardDialog == null) {
                    rewardDialog = new RewardDialog(this, com.fenrora.yiduiyuan.R.style.UserPreferDialogStyle);
                }
                rewardDialog.setDataAndEvent(event.getRewardTime(), event.getRewardMoney(), new RewardDialog.OnClickEvent() {
                    @Override
                    public void onConfirm(Object data) {
                        shareToMiniWX2();
                    }
                });
                break;

            case 31007:
                if (rewardDialog != null) {
                    rewardDialog.dismiss();
                }
                break;

            case 16016:
                parseSpeakerRank(16016, event.getIndex(), event.getMessage(), true);
                break;

            case 16017:
                parseSpeakerRank(16017, event.getIndex(), event.getMessage(), false);
                break;

            case 16000:
                try {
                    // The list index travels in the event's time field. Any failure here, such as
                    // an out-of-range index, is swallowed, so the panel still closes and the toast
                    // still shows.
                    int index = (int) event.getTime();
                    ChatMessage chatMessage2 = onlineList.get(index);
                    chatMessage2.setSpeakerApply(false);
                    onlineList.set(index, chatMessage2);
                    part1Adapter.notifyItemChanged(index);
                } catch (Exception e) {

                }
                backView.setVisibility(View.GONE);
                layout_online.setVisibility(View.GONE);
                Toast.makeText(this, "邀请已发送成功", Toast.LENGTH_SHORT).show();
                break;

            case 16003:
                backView.setVisibility(View.GONE);
                layout_online.setVisibility(View.GONE);
                try {
                    int index = (int) event.getTime();
                    ChatMessage chatMessage2 = onlineList.get(index);
                    chatMessage2.setSpeakerApply(false);
                    onlineList.set(index, chatMessage2);
                    part1Adapter.notifyItemChanged(index);
                } catch (Exception e) {

                }
                break;

            case 16001:
                applyed = true;
                // Marks the application as sent and hides the tag until checkApplyTag resets it.
                ImageUtil.showImg(this, com.fenrora.yiduiyuan.R.drawable.icon_room_applyed, btn_apply, false);
                btn_apply_tag.setVisibility(View.INVISIBLE);
                Toast.makeText(this, "相亲申请已发送", Toast.LENGTH_SHORT).show();
                break;

            case 16004:
                updateDiamond();
                backView.setVisibility(View.GONE);
                layout_gift.setVisibility(View.GONE);
                break;

            case 16022:
                backView.setVisibility(View.GONE);
                layout_gift.setVisibility(View.GONE);
                // falls through to refresh the bag list
            case 16023:
                try {
                    // Rebuilds the bag from the "key_bags" JSON, which maps a gift id as a string
                    // to a count. Only gifts listed in allGiftList with a non-zero count are kept,
                    // and the count is stored in the diamond field. For example, {"5":3} with gift
                    // 5 known gives one entry with diamond 3. Ids missing from allGiftList are
                    // dropped, and optInt yields 0 for absent ids.
                    giftPackageList.clear();
                    if (FormatUtil.isNotEmpty(Preference.getString(this, "key_bags")) && allGiftList != null && allGiftList.size() > 0) {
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
                    }
                    YDYGiftPackageAdapter.setData(giftPackageList);
                } catch (Exception e) {

                }
                break;

            case 20003:
                // Leaves only while this screen is visible to the user.
                if (visiableToUser)
                    finish();
                break;
            case 13004:
                layout_finish.setVisibility(View.VISIBLE);
                // The event time is the ban expiry in epoch milliseconds, so this holds the whole
                // seconds left. For example, 5,400,000 ms ahead is 5400 s, which shows 1 hour
                // (5400/3600) and 30 minutes ((5400-3600)/60). Integer division drops any partial
                // minute.
                long ms = (event.getTime() - System.currentTimeMillis()) / 1000;
                long hour = ms / 60 / 60;
                long min = (ms - hour * 60 * 60) / 60;
                text_in_finish.setText(String.format("你被踢出房间，%s小时%s分后才可进入", hour, min));
                break;
            case 15006:
                try {
                    // A failure while leaving is ignored so the finished screen is still shown.
                    leaveRoom();
                } catch (Exception e) {

                }
                // falls through: the room is shown as finished
            case 15003:
                layout_finish.setVisibility(View.VISIBLE);
                text_in_finish.setText("当前相亲已结束");
                // Marks the user as out of the room for the rest of the activity's logic.
                isInRoom = false;
                break;

            case 40003:
                // The egg cost is taken off the locally cached "diamond" balance before the reply
                // is read, and reward type 1 adds its amount back. For example, balance 100,
                // EggAmount 20, reward 1 with amount 50 gives 80 and then 130.
                Preference.saveInt(this, "diamond", Preference.getInt(this, "diamond") - EggAmount);
                dialog_heart.setText(String.format("%s", Preference.getInt(this, "diamond")));
                isActive = false;
                jdDialog.dismiss();
                PomeloMessage.Message message = event.getMessage();
                Log.d("XQRoomAudioActivity==", "onEvent: " + message.getBodyJson());
                try {
                    // The subtitle and image are hidden first so an earlier result does not carry
                    // over. Only rewards 4–14 and 20 show them again.
                    dialog_gift_title_sub.setVisibility(View.GONE);
                    dialog_gift_iv.setVisibility(View.GONE);
                    JdGiftResponse response = new Gson().fromJson(message.getBodyJson().toString(), JdGiftResponse.class);

                    // Reward id 0 means no prize and uses the "no" backgrounds.
                    if (response.getRewardId() == 0) {
                        dialog_gift_back.setBackgroundResource(com.fenrora.yiduiyuan.R.drawable.bg_jd_gift_no);
                        dialog_gift_state.setImageResource(com.fenrora.yiduiyuan.R.drawable.bg_jd_gift_top_no);
                        dialog_gift_title.setText("幸运值增加，离中大奖又近一步");
                        dialog_gift_title_sub.setText("");
                    } else {
                        dialog_gift_back.setBackgroundResource(com.fenrora.yiduiyuan.R.drawable.bg_jd_gift);
                        dialog_gift_state.setImageResource(com.fenrora.yiduiyuan.R.drawable.bg_jd_gift_top);
                        switch (response.getRewardId()) {
                            case 1:
                                dialog_gift_title.setText(String.format("您获得%s爱心", response.getRewardAmount()));
                                Preference.saveInt(XQRoomAudioActivity.this, "diamond", response.getRewardAmount() + Preference.getInt(this, "diamond"));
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
                            // Reward ids 4 to 14 share one message plus the follow-up contact
                            // line.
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
                                // Fragment images exist only for gift ids 1 to 6. Any other id
                                // loads no image.
                                switch (response.getGiftId()) {
                                    case 1:
                                        ImageUtil.showImg(this, com.fenrora.yiduiyuan.R.drawable.ic_year_h, dialog_gift_iv, false);
                                        break;
                                    case 2:
                                        ImageUtil.showImg(this, com.fenrora.yiduiyuan.R.drawable.ic_year_n, dialog_gift_iv, false);
                                        break;
                                    case 3:
                                        ImageUtil.showImg(this, com.fenrora.yiduiyuan.R.drawable.ic_year_s, dialog_gift_iv, false);
                                        break;
                                    case 4:
                                        ImageUtil.showImg(this, com.fenrora.yiduiyuan.R.drawable.ic_year_p, dialog_gift_iv, false);
                                        break;
                                    case 5:
                                        ImageUtil.showImg(this, com.fenrora.yiduiyuan.R.drawable.ic_year_x, dialog_gift_iv, false);
                                        break;
                                    case 6:
                                        ImageUtil.showImg(this, com.fenrora.yiduiyuan.R.drawable.ic_year_q, dialog_gift_iv, false);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                dialog_gift_title.setText("");
                                dialog_gift_title_sub.setText("");
                                break;
                        }
                    }
                    // An exception anywhere above skips showing this dialog, although the cost has
                    // already been deducted and jdDialog dismissed.
                    jdGiftDialog.show();
                } catch (Exception e) {

                }
                break;

            case 15002:
                // The toast appears only while visible, but the charge check below runs either
                // way.
                if (visiableToUser) {
                    ToastUtil.show(this, event.getContent());
                }
                // Only this exact error text opens the charge dialog.
                if ("爱心不足".equals(event.getContent())) {
                    userPreferDialog.setDataAndEvent("charge", new UserPreferDialog.OnClickEvent() {
                        @Override
                        public void onConfirm(Object data) {
                            if (data instanceof Charge) {
                                Log.d("XQRoomAudioActivity==", "onConfirm:Charge== " + data.toString());
                                fromBD = false;
                                Charge charge = (Charge) data;
                                // The chosen pack's count and price are kept in fields for the
                                // order flow started below.
                                goodsCount = charge.getDiamond();
                                goodsPrice = charge.getPrice();
                                Map<String, Object> map = new HashMap<>();
                                map.put("goodsId", charge.getId());
                                map.put("goodsType", "diamond");
                                map.put("source", 1);
                                // Charge type 0 calls createOrder and 1 calls createAliOrder. Any
                                // other type creates no order.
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
                break;

            default:
                break;
        }
    }
}
