package com.fenrora.yiduiyuan.module.part2.activity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.google.gson.Gson;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.adapter.YDY_ChatAllAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_ChatInvitePart2Adapter;
import com.fenrora.yiduiyuan.adapter.YDY_GiftPackageAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_XQRoomListAdapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.Charge;
import com.fenrora.yiduiyuan.base.ChatSpeaker;
import com.fenrora.yiduiyuan.base.Gift;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.socketResponse.ChatMessage;
import com.fenrora.yiduiyuan.response.socketResponse.EnterRoom;
import com.fenrora.yiduiyuan.response.socketResponse.JdGiftResponse;
import com.fenrora.yiduiyuan.response.socketResponse.NearBy;
import com.fenrora.yiduiyuan.response.socketResponse.OnlineInfoResponse;
import com.fenrora.yiduiyuan.response.socketResponse.XQList;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.DeviceUtil;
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

/**
 * Room screen that reacts to socket and app events posted as CustomEvent on the EventBus.
 * chatSpeakerList is used as fixed seats: index 0 is the owner, 1 and 2 are the guest seats, so it
 * must hold at least three entries before any room event arrives.
 */
public class XQRoomActivity extends BaseActivity implements UserView {

    private View backView;
    private TextView header_title;
    private TextView btn_title4;
    private ImageView anchor_avatar;
    private ImageView anchor_avatar_type;
    private TextView anchor_name;
    private ImageView anchor_avatar_guest1;
    private ImageView anchor_avatar_guest1_type;
    private TextView anchor_name_guest1;
    private TextView anchor_name_guest11;
    private ImageView anchor_view_guest1_invite;
    private TextureView anchor_view_guest1;
    private ImageView anchor_avatar_guest2;
    private ImageView anchor_avatar_guest2_type;
    private TextView anchor_name_guest2;
    private TextView anchor_name_guest22;
    private ImageView anchor_view_guest2_invite;
    private RecyclerView online_recycler;
    private EditText input_message;
    private View layout_gift;
    private String roomName;
    private String gid;
    private boolean isOwner;
    private View btn_group_info;
    private TextView btn_apply_tag;
    private ArrayList<ChatSpeaker> chatSpeakerList;
    private YDY_ChatAllAdapter allAdapter;
    private YDY_ChatInvitePart2Adapter part2Adapter;
    private UserPresenter userPresenter;
    private int goodsCount;
    private String goodsPrice;

    private boolean applyed;
    private EnterRoom enterRoom;
    private ArrayList<ChatMessage> onlineList;
    private boolean fromBD;
    private UserPreferDialog userPreferDialog;
    private TextView text_in_finish;
    private View layout_finish;
    private View layout_other_room;
    private ArrayList<XQList.RoomList> xqRoomList;
    private View layout_all_invite;
    private ArrayList<NearBy.User> maleUserList;
    private ArrayList<NearBy.User> femaleUserList;
    private TextView btn_group_join;
    private YDY_XQRoomListAdapter xqRoomListAdapter;
    private View layout_other_room_tip;
    private View layout_online;
    private RedPacketView redPacketView;
    private boolean isActive;
    private boolean isInRoom;
    private ZegoLiveRoom zegoLiveRoom;
    private View dialog_gift_back;
    private TextView dialog_gift_title;
    private TextView dialog_gift_title_sub;
    private ImageView dialog_gift_iv;
    private ImageView dialog_gift_state;
    private AlertDialog jdDialog;
    private int EggAmount;
    private AlertDialog jdGiftDialog;
    private RewardDialog rewardDialog;
    private String orderId;
    private YDY_GiftPackageAdapter YDYGiftPackageAdapter;
    private ArrayList<Gift> giftPackageList;
    private ArrayList<Gift> allGiftList;
    /**
     * Sent an empty message 0 each time a reward is shown (event 50007); skipped while null.
     */
    GiftHandler2 giftHandler;
    /**
     * Join state of the owner's group as set here: 2 means already joined (join button hidden), 3
     * means not joined (join button shown).
     */
    private int groupType;
    private TextureView anchor_view_guest2;
    private TextView dialog_heart;
    /**
     * Chooses which invite list is shown: 1 shows the users with gender 2, any other value shows
     * the rest.
     */
    private int INVITEGENDER;
    private String rid;

    /**
     * MAIN thread mode keeps every branch below on the UI thread, so views and the shared lists
     * are touched from one thread only.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent customEvent) {
        // Fall-throughs are deliberate: 15006 runs into 15003, 16022 into 16023, and 20054 into
        // 20041.
        switch (customEvent.getType()) {
            case 9997:
                // Shown here and dismissed in 20000, which then re-enters the room; the isShowing
                // checks stop a second show or a dismiss of a hidden dialog.
                if (!alertDialog.isShowing()) {
                    alertDialog.show();
                }
                break;
            case 11002: {
                NearBy nearBy = new Gson().fromJson(customEvent.getMessage().getBodyJson().toString(), NearBy.class);
                // Both lists are cleared and the current adapter is told before the rebuild, so
                // the old adapter never draws rows that are no longer there.
                maleUserList.clear();
                femaleUserList.clear();
                if (part2Adapter != null) {
                    part2Adapter.notifyDataSetChanged();
                }
                if (nearBy != null && nearBy.getUserList() != null) {
                    for (NearBy.User relationMan : nearBy.getUserList()) {
                        // Only gender 2 counts as female; any other value, including unknown ones,
                        // goes to the male list.
                        if (relationMan.getGender() == 2) {
                            femaleUserList.add(relationMan);
                        } else {
                            maleUserList.add(relationMan);
                        }
                    }
                }
                // newly registered users are listed first
                if (INVITEGENDER == 1) {
                    if (femaleUserList.size() > 0) {
                        layout_all_invite.setVisibility(View.VISIBLE);
                    } else {
                        layout_all_invite.setVisibility(View.GONE);
                    }
                    ArrayList<NearBy.User> list = new ArrayList<>();
                    ArrayList<NearBy.User> old_list = new ArrayList<>();
                    for (NearBy.User user : femaleUserList) {
                        // The stored setting is in minutes: 30 gives 1,800,000 ms, so a user
                        // created less than 30 minutes ago is flagged and moved ahead. Order
                        // inside each group is kept.
                        long time = Preference.getInt(this, "key_new_time") * 60 * 1000;
                        long over_time = user.getCreateTime() + time;
                        if (over_time > System.currentTimeMillis()) {
                            user.setShowGood(true);
                            list.add(user);
                        } else {
                            old_list.add(user);
                        }
                    }
                    // Refilled in place rather than replaced, because the click handler reads the
                    // list through this field by position.
                    femaleUserList.clear();
                    femaleUserList.addAll(list);
                    femaleUserList.addAll(old_list);

                    // A new adapter is built on every refresh. The click handler checks
                    // INVITEGENDER again when tapped, so it toggles whichever list is current at
                    // that moment.
                    part2Adapter = new YDY_ChatInvitePart2Adapter(this, femaleUserList, new OnItemClickHandler() {
                        @Override
                        public void onItemClick(int pos) {
                            if (INVITEGENDER == 1) {
                                femaleUserList.get(pos).setSelected(!femaleUserList.get(pos).isSelected());
                            } else {
                                maleUserList.get(pos).setSelected(!maleUserList.get(pos).isSelected());
                            }
                            part2Adapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    if (maleUserList.size() > 0) {
                        layout_all_invite.setVisibility(View.VISIBLE);
                    } else {
                        layout_all_invite.setVisibility(View.GONE);
                    }
                    ArrayList<NearBy.User> list = new ArrayList<>();
                    ArrayList<NearBy.User> old_list = new ArrayList<>();
                    for (NearBy.User user : maleUserList) {
                        long time = Preference.getInt(this, "key_new_time") * 60 * 1000;
                        long over_time = user.getCreateTime() + time;
                        if (over_time > System.currentTimeMillis()) {
                            user.setShowGood(true);
                            list.add(user);
                        } else {
                            old_list.add(user);
                        }
                    }
                    maleUserList.clear();
                    maleUserList.addAll(list);
                    maleUserList.addAll(old_list);

                    part2Adapter = new YDY_ChatInvitePart2Adapter(this, maleUserList, new OnItemClickHandler() {
                        @Override
                        public void onItemClick(int pos) {
                            if (INVITEGENDER == 1) {
                                femaleUserList.get(pos).setSelected(!femaleUserList.get(pos).isSelected());
                            } else {
                                maleUserList.get(pos).setSelected(!maleUserList.get(pos).isSelected());
                            }
                            part2Adapter.notifyDataSetChanged();
                        }
                    });
                }
                // Set after the list is sorted, so row positions match the reordered entries.
                online_recycler.setAdapter(part2Adapter);
                online_recycler.setVisibility(View.VISIBLE);
                break;
            }
            case 13000:
                // Does nothing until enterRoom has been filled; this event only redraws the
                // header, seats and user list from it.
                if (enterRoom != null) {
                    header_title.setText(enterRoom.getName());
                    roomName = enterRoom.getName();
                    if (enterRoom.getOwnerInfo() != null) {
                        EnterRoom.OwnerInfo ownerInfo = enterRoom.getOwnerInfo();
                        gid = ownerInfo.getGid();
                        // Without a gid the group buttons stay as they are and only the owner's
                        // title button is hidden.
                        if (FormatUtil.isNotEmpty(gid)) {
                            userPresenter.getGroupDetail(gid);
                            if (isOwner && btn_title4 != null) {
                                btn_title4.setVisibility(View.VISIBLE);
                            }
                            btn_group_info.setVisibility(View.VISIBLE);
                            // The owner's own group never shows a join button.
                            if (gid.equals(Preference.getString(this, "userId"))) {
                                btn_group_join.setVisibility(View.GONE);
                            } else {
                                btn_group_join.setVisibility(View.VISIBLE);
                                try {
                                    // key_gids holds a JSON array of joined group ids. If reading
                                    // or parsing fails, the exception is swallowed and the button
                                    // stays visible with groupType unchanged.
                                    String key_gids = Preference.getString(this, "key_gids");
                                    JSONArray jsonArray = new JSONArray(key_gids);
                                    boolean in = false;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        if (jsonArray.getString(i).equals(gid)) {
                                            in = true;
                                            break;
                                        }
                                    }
                                    if (in) {
                                        btn_group_join.setEnabled(false);
                                        btn_group_join.setText("已入团");
                                        btn_group_join.setVisibility(View.GONE);
                                        groupType = 2;
                                    } else {
                                        btn_group_join.setEnabled(true);
                                        btn_group_join.setText("加团");
                                        btn_group_join.setVisibility(View.VISIBLE);
                                        groupType = 3;
                                    }
                                } catch (Exception e) {
                                }
                            }
                        } else {
                            if (isOwner && btn_title4 != null) {
                                btn_title4.setVisibility(View.GONE);
                            }
                        }
                        setImage(anchor_avatar, anchor_avatar_type, ownerInfo.getAvatar(), ownerInfo.getHeadType());
                        if (ownerInfo.getGender() == 2) {
                            setContent(anchor_name, String.format("%s%s", "红娘", ownerInfo.getNickName()));
                        } else {
                            setContent(anchor_name, String.format("%s%s", "月老", ownerInfo.getNickName()));
                        }
                        initRankAvatar(0, ownerInfo.getRankAvatars());
                    }

                    if (enterRoom.getOwnerInfo() != null) {
                        // Seat 0 is always the owner. The owner starts muted, and the stream id is
                        // uid + "xq", the same rule used for the guest seats and for our own
                        // publish in 14000.
                        ChatSpeaker chatSpeaker = chatSpeakerList.get(0);
                        chatSpeaker.setAge(enterRoom.getOwnerInfo().getAge());
                        chatSpeaker.setGender(enterRoom.getOwnerInfo().getGender());
                        chatSpeaker.setLocation(enterRoom.getOwnerInfo().getLocation());
                        chatSpeaker.setSpeakerMute(true);
                        chatSpeaker.setStreamAvatar(enterRoom.getOwnerInfo().getAvatar());
                        chatSpeaker.setUid(enterRoom.getOwnerInfo().getUid());
                        chatSpeaker.setStreamId(String.format("%s%s", enterRoom.getOwnerInfo().getUid(), "xq"));
                        if (enterRoom.getOwnerInfo().getGender() == 2) {
                            chatSpeaker.setStreamName(String.format("%s%s", "红娘", enterRoom.getOwnerInfo().getNickName()));
                        } else {
                            chatSpeaker.setStreamName(String.format("%s%s", "月老", enterRoom.getOwnerInfo().getNickName()));
                        }
                        chatSpeakerList.set(0, chatSpeaker);
                        // Overwrites the name set a few lines above with the same red-matchmaker
                        // or matchmaker prefix, now taken from the seat entry.
                        setContent(anchor_name, chatSpeaker.getStreamName());
                    }

                    if (enterRoom.getSpeaker() != null && enterRoom.getSpeaker().size() > 0) {
                        ArrayList<EnterRoom.Speaker> speakerList = enterRoom.getSpeaker();
                        EnterRoom.Speaker one = null;
                        EnterRoom.Speaker two = null;
                        // Only lists of exactly one or two speakers fill seats. Any other size
                        // leaves both guest seats untouched.
                        if (speakerList.size() == 2) {
                            one = speakerList.get(0);
                            two = speakerList.get(1);
                        } else if (speakerList.size() == 1) {
                            one = speakerList.get(0);
                        }

                        if (one != null) {
                            setImage(anchor_avatar_guest1, anchor_avatar_guest1_type, one.getAvatar(), one.getHeadType());
                            setContent(anchor_name_guest1, one.getNickName());
                            // Builds e.g. "175cm 28岁 " followed by the location; each part is
                            // skipped when empty, so the text can be blank.
                            StringBuilder detail = new StringBuilder();
                            if (FormatUtil.isNotEmpty(one.getHeight())) {
                                detail.append(one.getHeight());
                                detail.append("cm ");
                            }
                            if (FormatUtil.isNotEmpty(one.getAge())) {
                                detail.append(one.getAge());
                                detail.append("岁 ");
                            }
                            if (FormatUtil.isNotEmpty(one.getLocation())) {
                                detail.append(one.getLocation());
                            }
                            setContent(anchor_name_guest11, detail.toString());
                            initRankAvatar(1, one.getRankAvatars());

                            ChatSpeaker chatSpeaker1 = chatSpeakerList.get(1);
                            chatSpeaker1.setAge(one.getAge());
                            chatSpeaker1.setGender(one.getGender());
                            chatSpeaker1.setLocation(one.getLocation());
                            chatSpeaker1.setSpeakerMute(one.isMute());
                            chatSpeaker1.setStreamAvatar(one.getAvatar());
                            chatSpeaker1.setUid(one.getUid());
                            chatSpeaker1.setStreamId(String.format("%s%s", one.getUid(), "xq"));
                            chatSpeaker1.setStreamName(one.getNickName());
                            chatSpeakerList.set(1, chatSpeaker1);
                        }
                        if (two != null) {
                            setImage(anchor_avatar_guest2, anchor_avatar_guest2_type, two.getAvatar(), two.getHeadType());
                            setContent(anchor_name_guest2, two.getNickName());
                            StringBuilder detail = new StringBuilder();
                            if (FormatUtil.isNotEmpty(two.getHeight())) {
                                detail.append(two.getHeight());
                                detail.append("cm ");
                            }
                            if (FormatUtil.isNotEmpty(two.getAge())) {
                                detail.append(two.getAge());
                                detail.append("岁 ");
                            }
                            if (FormatUtil.isNotEmpty(two.getLocation())) {
                                detail.append(two.getLocation());
                            }
                            setContent(anchor_name_guest22, detail.toString());
                            initRankAvatar(2, two.getRankAvatars());

                            ChatSpeaker chatSpeaker2 = chatSpeakerList.get(2);
                            chatSpeaker2.setAge(two.getAge());
                            chatSpeaker2.setGender(two.getGender());
                            chatSpeaker2.setLocation(two.getLocation());
                            chatSpeaker2.setSpeakerMute(two.isMute());
                            chatSpeaker2.setStreamAvatar(two.getAvatar());
                            chatSpeaker2.setUid(two.getUid());
                            chatSpeaker2.setStreamId(String.format("%s%s", two.getUid(), "xq"));
                            chatSpeaker2.setStreamName(two.getNickName());
                            chatSpeakerList.set(2, chatSpeaker2);
                        }
                    }
                    // Only the owner gets the user list. Entries whose speakerHide is "2" are left
                    // out.
                    if (isOwner && enterRoom.getUsers() != null && enterRoom.getUsers().size() > 0) {
                        for (ChatMessage chatMessage : enterRoom.getUsers()) {
                            if (!FormatUtil.isEmpty(chatMessage.getSpeakerHide()) && "2".equals(chatMessage.getSpeakerHide())) {
                                continue;
                            }
                            addUser(chatMessage);
                        }
                    }
                }
                break;
            case 13002: {
                XQList xqList = new Gson().fromJson(customEvent.getMessage().getBodyJson().toString(), XQList.class);
                xqRoomList.clear();
                xqRoomListAdapter.notifyDataSetChanged();
                // The list is filled only when both code and error are 0. Otherwise it stays
                // empty, because it was already cleared above.
                if (xqList.getCode() == 0 && xqList.getError() == 0) {
                    Log.d("XQRoomActivity===", "onData: " + xqList.getRoomList());
                    xqRoomList.addAll(xqList.getRoomList());
                }
                xqRoomListAdapter.notifyDataSetChanged();
                break;
            }
            case 13004: {
                layout_finish.setVisibility(View.VISIBLE);
                // The event time is the end of the kick in ms. For example, 5,430 s remaining
                // gives hours 1 and minus (5430 - 3600) / 60 = 30; the spare 30 s are dropped by
                // integer division.
                long end = customEvent.getTime();
                long now = System.currentTimeMillis();
                long delta = (end - now) / 1000;
                long hours = (delta / 60 / 60);
                long minus = (delta - (hours * 60 * 60)) / 60;
                text_in_finish.setText(String.format("你被踢出房间，%s小时%s分后才可进入", hours, minus));
                layout_other_room_tip.setVisibility(View.VISIBLE);
                break;
            }
            case 14000: {
                // publish own stream on the guest seat for this user's gender
                if (Preference.getInt(this, "userGender") != 2) {
                    anchor_view_guest1_invite.setVisibility(View.GONE);
                    zegoLiveRoom.setPreviewView(anchor_view_guest1);
                    zegoLiveRoom.setPreviewViewMode(1);
                    zegoLiveRoom.startPreview();
                    ChatSpeaker chatSpeaker = chatSpeakerList.get(1);
                    chatSpeaker.setUid(Preference.getString(this, "userId"));
                    chatSpeaker.setStreamId(Preference.getString(this, "userId") + "xq");
                    chatSpeaker.setStreamName(Preference.getString(this, "userName"));
                    chatSpeaker.setStreamAvatar(Preference.getString(this, "avatar"));
                    chatSpeaker.setAge(Preference.getString(this, "age"));
                    chatSpeaker.setCdAge(Preference.getString(this, "cdAge"));
                    chatSpeaker.setLocation(Preference.getString(this, "userProvince"));
                    chatSpeakerList.set(1, chatSpeaker);
                    // The stream id follows the uid + "xq" rule that the other seats use, so every
                    // client finds this stream by the user's id.
                    zegoLiveRoom.startPublishing(chatSpeaker.getStreamId(), rid, 0);
                } else {
                    anchor_view_guest2_invite.setVisibility(View.GONE);
                    zegoLiveRoom.setPreviewView(anchor_view_guest2);
                    zegoLiveRoom.setPreviewViewMode(1);
                    zegoLiveRoom.startPreview();
                    ChatSpeaker chatSpeaker = chatSpeakerList.get(2);
                    chatSpeaker.setUid(Preference.getString(this, "userId"));
                    chatSpeaker.setStreamId(Preference.getString(this, "userId") + "xq");
                    chatSpeaker.setStreamName(Preference.getString(this, "userName"));
                    chatSpeaker.setStreamAvatar(Preference.getString(this, "avatar"));
                    chatSpeaker.setAge(Preference.getString(this, "age"));
                    chatSpeaker.setCdAge(Preference.getString(this, "cdAge"));
                    chatSpeaker.setLocation(Preference.getString(this, "userProvince"));
                    chatSpeakerList.set(2, chatSpeaker);
                    zegoLiveRoom.startPublishing(chatSpeaker.getStreamId(), rid, 0);
                }
                break;
            }
            case 15000:
                if (customEvent.getMessage() != null) {
                    Toast.makeText(this, ParseErrorUtil.parseError(customEvent.getMessage()), Toast.LENGTH_SHORT).show();
                }
                break;
            case 15002:
                // The toast appears only while visible, but the charge dialog below is prepared on
                // every matching message.
                if (visiableToUser) {
                    ToastUtil.show(this, customEvent.getContent());
                }
                // Matches the exact server text for too few hearts. Any other wording skips the
                // charge dialog.
                if ("爱心不足".equals(customEvent.getContent())) {
                    userPreferDialog.setDataAndEvent("charge", new UserPreferDialog.OnClickEvent() {
                        @Override
                        public void onConfirm(Object obj) {
                            if (obj instanceof Charge) {
                                Log.d("XQRoomActivity===", "onConfirm:Charge== " + obj.toString());
                                fromBD = false;
                                Charge charge = (Charge) obj;
                                // Kept on the activity so the pending purchase is still known once
                                // the order call returns.
                                goodsCount = charge.getDiamond();
                                goodsPrice = charge.getPrice();
                                Map<String, Object> map = new HashMap<>();
                                map.put("goodsId", charge.getId());
                                map.put("goodsType", "diamond");
                                // chargeType 0 creates an order through createOrder, 1 through
                                // createAliOrder; any other value creates no order but still sends
                                // the trace.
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
                                userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomActivity.this,
                                        "1015170000000", "直播间页面", "爱心充值", null, null));
                            }
                        }
                    });
                }
                break;
            case 15005:
                ToastUtil.show(this, customEvent.getContent());
                // Cleared here and after the egg draw in 40003.
                isActive = false;
                break;
            case 15006:
                try {
                    leaveRoom();
                } catch (Exception e) {

                }
                // falls through to show the finished state
            case 15003:
                layout_finish.setVisibility(View.VISIBLE);
                text_in_finish.setText("相亲结束");
                isInRoom = false;
                getRoomList();
                layout_other_room.setVisibility(View.VISIBLE);
                break;
            case 16000:
                backView.setVisibility(View.GONE);
                layout_online.setVisibility(View.GONE);
                Toast.makeText(this, "邀请已发送成功", Toast.LENGTH_SHORT).show();
                break;
            case 16001:
                applyed = true;
                btn_apply_tag.setVisibility(View.INVISIBLE);
                Toast.makeText(this, "相亲申请已发送", Toast.LENGTH_SHORT).show();
                break;
            case 16002:
                input_message.setText("");
                break;
            case 16003:
                backView.setVisibility(View.GONE);
                layout_online.setVisibility(View.GONE);
                break;
            case 16004:
                updateDiamond();
                backView.setVisibility(View.GONE);
                layout_gift.setVisibility(View.GONE);
                break;
            case 16007:
            case 16008:
            case 16009:
            case 16010:
            case 16011:
            case 16012:
                parseSpeakerRank(customEvent.getType(), customEvent.getMessage());
                break;
            case 16013:
                parseOnlineRewardCheck(new Gson().fromJson(customEvent.getMessage().getBodyJson().toString(), OnlineInfoResponse.class));
                break;
            case 16014:
                ToastUtil.show(this, "时长奖励已被领取，请到限时领取钱包中查看");
                checkOnlineReward();
                break;
            case 16022:
                backView.setVisibility(View.GONE);
                layout_gift.setVisibility(View.GONE);
            case 16023:
                // Both events rebuild the package list. 16022 also hides the gift panel first.
                try {
                    giftPackageList.clear();
                    YDYGiftPackageAdapter.notifyDataSetChanged();
                    // key_bags holds a JSON object that maps a gift id (as a string) to an owned
                    // count. Without it, or without the full gift list, the package list stays
                    // empty after the clear above.
                    if (FormatUtil.isNotEmpty(Preference.getString(XQRoomActivity.this, "key_bags")) && allGiftList != null && allGiftList.size() > 0) {
                        JSONObject jsonObject = new JSONObject(Preference.getString(XQRoomActivity.this, "key_bags"));
                        for (int i = 0; i < allGiftList.size(); i++) {
                            // optInt yields 0 for a missing id, so gifts the user doesn't own are
                            // skipped. The count is stored in the Gift's diamond field for
                            // display.
                            int count = jsonObject.optInt(String.format("%s", allGiftList.get(i).getId()));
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

                }
                break;
            case 16030:
                ToastUtil.show(this, "冻结奖励领取成功");
                checkOnlineReward();
                break;
            case 20000:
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
                ToastUtil.show(XQRoomActivity.this, "您的爱心不足，已被移出房间");
                finish();
                break;
            case 20014:
                ToastUtil.show(XQRoomActivity.this, "该用户已被禁言");
                break;
            case 20015:
                ToastUtil.show(XQRoomActivity.this, "该用户已被踢出");
                // The event content carries the uid. Only the first matching online entry is
                // marked.
                for (int j = 0; j < onlineList.size(); j++) {
                    if (customEvent.getContent().equals(onlineList.get(j).getUid())) {
                        onlineList.get(j).setSpeakerForbidden(true);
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
                    // speakerFree 0 gives level 3 and speakerFree 1 gives level 2. A request is
                    // made only while level is above 0 and the user is not already seated.
                    int level = 3 - Preference.getInt(this, "speakerFree");
                    boolean inMq = false;
                    // Starts at 1 so the owner's seat is never counted as our own seat.
                    for (int i = 1; i < chatSpeakerList.size(); i++) {
                        ChatSpeaker chatSpeaker = chatSpeakerList.get(i);
                        if (FormatUtil.isNotEmpty(chatSpeaker.getUid()) && chatSpeaker.getUid().equals(Preference.getString(this, "userId"))) {
                            inMq = true;
                            break;
                        }
                    }
                    if (level > 0 && !inMq) {
                        request3(false);
                    }
                }
                break;
            case 20054:
                if (Preference.getInt(this, "userGender") == 1) {
                    // Joining costs 10 hearts for gender 1. Only the local copy is reduced here,
                    // then the case runs into 20041 to show the joined state.
                    Preference.saveInt(this, "diamond", Preference.getInt(this, "diamond") - 10);
                }
                updateJoin(true);
                ToastUtil.show(XQRoomActivity.this, "成功加入单身团");
            case 20041:
                btn_group_join.setEnabled(false);
                btn_group_join.setText("已入团");
                btn_group_join.setVisibility(View.GONE);
                groupType = 2;
                break;
            case 20043:
                btn_group_join.setEnabled(true);
                btn_group_join.setText("加团");
                groupType = 3;
                btn_group_join.setVisibility(View.VISIBLE);
                break;
            case 31006:
                // Created once and reused for later reward events.
                if (rewardDialog == null) {
                    rewardDialog = new RewardDialog(XQRoomActivity.this, R.style.UserPreferDialogStyle);
                }
                rewardDialog.setDataAndEvent(customEvent.getRewardTime(), customEvent.getRewardMoney(), new RewardDialog.OnClickEvent() {
                    @Override
                    public void onConfirm(Object obj) {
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
                // The draw cost is taken off the local balance before the response is read. Reward
                // type 1 adds its amount back afterwards. If parsing fails, the deduction stays
                // and no result dialog is shown.
                Preference.saveInt(this, "diamond", Preference.getInt(this, "diamond") - EggAmount);
                dialog_heart.setText(String.format("%s", Preference.getInt(this, "diamond")));
                isActive = false;
                jdDialog.dismiss();
                PomeloMessage.Message message = customEvent.getMessage();
                Log.d("XQRoomActivity===", "onEvent: Egg==" + message.getBodyJson());
                try {
                    // Both are hidden first, so each reward branch shows only the views it needs.
                    dialog_gift_title_sub.setVisibility(View.GONE);
                    dialog_gift_iv.setVisibility(View.GONE);
                    JdGiftResponse jdGiftResponse = new Gson().fromJson(message.getBodyJson().toString(), JdGiftResponse.class);
                    // rewardId 0 means nothing was won and shows the "no prize" look. Any non-zero
                    // id uses the prize background.
                    if (jdGiftResponse.getRewardId() != 0) {
                        dialog_gift_back.setBackgroundResource(R.drawable.bg_jd_gift);
                        ImageUtil.showImg(this, R.drawable.bg_jd_gift_top, dialog_gift_state, false);
                        switch (jdGiftResponse.getRewardId()) {
                            case 1:
                                dialog_gift_title.setText(String.format("您获得%s爱心", jdGiftResponse.getRewardAmount()));
                                Preference.saveInt(this, "diamond", Preference.getInt(this, "diamond") + jdGiftResponse.getRewardAmount());
                                dialog_heart.setText(String.format("%s", Preference.getInt(this, "diamond")));
                                dialog_gift_title_sub.setText("");
                                break;
                            case 2:
                                dialog_gift_title.setText(String.format("您获得%s元现金", jdGiftResponse.getRewardAmount()));
                                dialog_gift_title_sub.setText("");
                                break;
                            case 3:
                                dialog_gift_title.setText(String.format("您获得礼物%sx%s", jdGiftResponse.getDesc(), jdGiftResponse.getRewardAmount()));
                                dialog_gift_title_sub.setText("");
                                break;
                            // Types 4 to 14 share one text built from desc, plus a follow-up note
                            // in the subtitle.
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
                                dialog_gift_title.setText(String.format("您获得%s", jdGiftResponse.getDesc()));
                                dialog_gift_title_sub.setText("活动结束后7个工作日内客服联系您领取");
                                dialog_gift_title_sub.setVisibility(View.VISIBLE);
                                break;
                            case 20:
                                dialog_gift_title.setText("您获得财神卡碎片");
                                dialog_gift_title_sub.setText("");
                                dialog_gift_iv.setVisibility(View.VISIBLE);
                                // giftId 1 to 6 each pick one fragment image. Other ids keep the
                                // view visible without setting an image here.
                                switch (jdGiftResponse.getGiftId()) {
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
                        jdGiftDialog.show();
                    } else {
                        dialog_gift_back.setBackgroundResource(R.drawable.bg_jd_gift_no);
                        ImageUtil.showImg(this, R.drawable.bg_jd_gift_top_no, dialog_gift_state, false);
                        dialog_gift_title.setText("幸运值增加，离中大奖又近一步");
                        dialog_gift_title_sub.setText("");
                        jdGiftDialog.show();
                    }
                } catch (Exception e) {

                }
                break;
            }
            case 50003:
                ToastUtil.show(this, "绑定消息发送成功");
                break;
            case 50004:
                ToastUtil.show(this, "情侣关系绑定成功");
                break;
            case 50007:
                redPacketView.showReward(customEvent.getMessage());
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

    /**
     * Socket callback that holds the activity only weakly, so a pending reply does not keep a
     * closed screen alive. Replies that arrive after the activity is gone or destroyed are
     * dropped.
     */
    private static class OnlineInfoHandler implements OnDataHandler {
        private WeakReference<XQRoomActivity> mActivity;

        private OnlineInfoHandler(XQRoomActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (mActivity.get() == null || mActivity.get().isDestroyed()) {
                return;
            }
            OnlineInfoResponse onlineInfoResponse = new Gson().fromJson(message.getBodyJson().toString(), OnlineInfoResponse.class);
            // error 0 is routed to 16013 for the online-reward check. Any other error becomes a
            // 15002 text event, which shows a toast and goes through the same too-few-hearts
            // check.
            if (onlineInfoResponse.getError() == 0) {
                EventBus.getDefault().post(new CustomEvent(16013, message));
            } else {
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(onlineInfoResponse.getError())));
            }
        }
    }
}
