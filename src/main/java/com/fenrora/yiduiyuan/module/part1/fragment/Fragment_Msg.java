package com.fenrora.yiduiyuan.module.part1.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raizlabs.android.dbflow.sql.language.NameAlias;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.adapter.YDY_MessageListAdapter;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.module.part1.activity.ChatRoomActivity;
import com.fenrora.yiduiyuan.module.part1.activity.LookedListActivity;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.User;
import com.fenrora.yiduiyuan.response.shortResponse.FriendsResponse;
import com.fenrora.yiduiyuan.response.shortResponse.MessageResponse;
import com.fenrora.yiduiyuan.response.socketResponse.Message;
import com.fenrora.yiduiyuan.response.socketResponse.Message_Table;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Messages tab: one row per private chat, built from the stored Message rows (msgType 1002) of
 * the logged-in user, newest chat first. Chats with users who are not friends are folded into one
 * "陌生人消息" row, and the profile visits (msgType 1001) into one row on top. It also stores the
 * private messages that the server kept (getPrivateMessage); MainActivity stores the pushed ones
 * ("onPrivate") with saveMessage, whichever tab is shown.
 */
public class Fragment_Msg extends Fragment implements UserView {

    /**
     * msgType of a private chat message and of a profile visit, as ChatRoomActivity and
     * LookedListActivity store them.
     */
    private static final int TYPE_CHAT = 1002;
    private static final int TYPE_LOOK = 1001;

    private Context activity;
    private UserPresenter userPresenter;
    private SwipeRefreshLayout refreshLayout;
    private View layout_empty;
    private ArrayList<Message> mList;
    private YDY_MessageListAdapter adapter;

    /**
     * Uids of the friends from the last friend-list reply; null until one arrives, and then no chat
     * counts as a stranger's.
     */
    private Set<String> friendIds;

    public static Fragment_Msg newInstance(Bundle bundle) {
        Fragment_Msg fragment = new Fragment_Msg();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Presenter and EventBus live as long as the view; both are released in onDestroyView.
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);
        EventBus.getDefault().register(this);

        View view = inflater.inflate(R.layout.fragment_msg_list, container, false);
        layout_empty = view.findViewById(R.id.layout_empty);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        mList = new ArrayList<>();
        adapter = new YDY_MessageListAdapter(activity, mList, new OnItemClickHandler() {
            @Override
            public void onItemClick(int position) {
                if (position >= mList.size()) {
                    return;
                }
                Message message = mList.get(position);
                if (message.getMsgType() == TYPE_LOOK) {
                    LookedListActivity.startActivity(activity, TYPE_LOOK, null);
                } else if (FormatUtil.isEmpty(message.getOtherId())) {
                    // The folded row of the strangers' chats carries no other uid.
                    LookedListActivity.startActivity(activity, TYPE_CHAT, null);
                } else {
                    ChatRoomActivity.startActivity(activity, message.getOtherId(), message.getNickName(), message.getAvatar(),
                            message.getGender(), message.getHeadType(), message.getVipType());
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // The first page of the pager gets no selection event, so it loads by itself.
        showList();
        getData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from a chat: its read time moved, so the unread counts change.
        if (mList != null) {
            showList();
        }
    }

    @Override
    public void onDestroyView() {
        userPresenter.detachView();
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Asks for the friend list (to tell strangers apart) and for the messages the server kept.
     * Both replies redraw the list.
     */
    private void getData() {
        userPresenter.getFriendList();
        userPresenter.getPrivateMessage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent event) {
        switch (event.getType()) {
            // Tab selected, cache cleared, or logged in again: reload from the server and the
            // store.
            case CustomEvent.EVENT_GET_MESSAGE:
            case CustomEvent.EVENT_ENTER:
                showList();
                getData();
                break;
            // Something changed the stored messages: redraw from the store only.
            case CustomEvent.EVENT_GET_MESSAGE_UPDATE:
                showList();
                break;
        }
    }

    /**
     * Stores a received message as ChatRoomActivity does (uid = me, otherId = sender, msgType
     * 1002, a typed line with its state and figures), unless a row of that chat with the same time
     * is stored already. Returns whether it was stored. MainActivity stores the pushed ones with it.
     */
    public static boolean saveMessage(Context activity, Message msg) {
        String userId = Preference.getString(activity, "userId");
        if (msg == null || FormatUtil.isEmpty(userId) || FormatUtil.isEmpty(msg.getSendId()) || msg.getSendId().equals(userId)) {
            return false;
        }
        msg.setUid(userId);
        msg.setOtherId(msg.getSendId());
        msg.setMsgType(TYPE_CHAT);
        msg.keepFields();
        List<Message> same = SQLite.select()
                .from(Message.class)
                .where(Message_Table.otherId.eq(msg.getOtherId()),
                        Message_Table.msgType.eq(TYPE_CHAT),
                        Message_Table.uid.eq(userId),
                        Message_Table.time.eq(msg.getTime()))
                .queryList();
        if (same.size() > 0) {
            return false;
        }
        msg.insert();
        return true;
    }

    /**
     * Rebuilds the rows from the store: the visits row, then the newest message of each chat (the
     * strangers' chats as one row), newest first, each with its unread count in ext1.
     */
    private void showList() {
        String userId = Preference.getString(activity, "userId");
        mList.clear();
        if (FormatUtil.isNotEmpty(userId)) {
            List<Message> looks = SQLite.select()
                    .from(Message.class)
                    .where(Message_Table.msgType.eq(TYPE_LOOK), Message_Table.uid.eq(userId))
                    .orderBy(NameAlias.of("time"), false)
                    .queryList();
            List<Message> chats = SQLite.select()
                    .from(Message.class)
                    .where(Message_Table.msgType.eq(TYPE_CHAT), Message_Table.uid.eq(userId))
                    .orderBy(NameAlias.of("time"), false)
                    .queryList();

            // Newest message and unread count of each chat, in order of the newest message.
            Map<String, Message> latest = new LinkedHashMap<>();
            Map<String, Integer> unread = new LinkedHashMap<>();
            for (Message message : chats) {
                String otherId = message.getOtherId();
                if (FormatUtil.isEmpty(otherId)) {
                    continue;
                }
                if (!latest.containsKey(otherId)) {
                    latest.put(otherId, message);
                    unread.put(otherId, 0);
                }
                // Unread: received after the chat was last open.
                if (otherId.equals(message.getSendId())
                        && message.getTime() > Preference.getLong(activity, "key_read_time_" + otherId)) {
                    unread.put(otherId, unread.get(otherId) + 1);
                }
            }

            Set<String> strangers = updateStrangers(latest.keySet());
            Message strangerRow = null;
            int strangerUnread = 0;
            ArrayList<Message> rows = new ArrayList<>();
            for (Map.Entry<String, Message> entry : latest.entrySet()) {
                Message message = entry.getValue();
                int count = unread.get(entry.getKey());
                if (strangers.contains(entry.getKey())) {
                    strangerUnread += count;
                    // Chats are in newest-first order, so the first stranger's chat is the newest.
                    if (strangerRow == null) {
                        strangerRow = new Message();
                        strangerRow.setMsgType(TYPE_CHAT);
                        strangerRow.setNickName("陌生人消息");
                        strangerRow.setTime(message.getTime());
                        strangerRow.setContent(String.format("%s:%s", message.getNickName(), message.getContent()));
                        rows.add(strangerRow);
                    }
                } else {
                    message.setExt1(count > 0 ? String.valueOf(count) : null);
                    rows.add(message);
                }
            }
            if (strangerRow != null) {
                strangerRow.setExt1(strangerUnread > 0 ? String.valueOf(strangerUnread) : null);
            }

            if (looks.size() > 0) {
                // The newest visit stands for all of them; unread are those after the visit list
                // was last opened.
                Message lookRow = looks.get(0);
                int lookUnread = 0;
                long lookTime = Preference.getLong(activity, "key_look_time_");
                for (Message look : looks) {
                    if (look.getTime() > lookTime) {
                        lookUnread++;
                    }
                }
                lookRow.setExt1(lookUnread > 0 ? String.valueOf(lookUnread) : null);
                mList.add(lookRow);
            }
            mList.addAll(rows);
        }
        adapter.setData(mList);
        if (layout_empty != null) {
            layout_empty.setVisibility(mList.size() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The chats (by other uid) that count as strangers': those with users outside the friend list.
     * They are added to the stored stranger list, the comma-joined uids that Fragment_Friend keeps
     * in step with the friend list. Before any friend list has arrived no chat counts.
     */
    private Set<String> updateStrangers(Set<String> otherIds) {
        Set<String> strangers = new HashSet<>();
        if (friendIds == null) {
            return strangers;
        }
        for (String otherId : otherIds) {
            if (!friendIds.contains(otherId)) {
                strangers.add(otherId);
            }
        }
        String key = String.format("%s%s", Preference.getString(activity, "key_msg_stranger"), Preference.getString(activity, "userId"));
        String stored = Preference.getString(activity, key);
        List<String> list = new ArrayList<>();
        if (FormatUtil.isNotEmpty(stored)) {
            list.addAll(Arrays.asList(stored.split(",")));
        }
        boolean changed = false;
        for (String uid : strangers) {
            if (!list.contains(uid)) {
                list.add(uid);
                changed = true;
            }
        }
        if (changed) {
            StringBuilder sb = new StringBuilder();
            for (String uid : list) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(uid);
            }
            Preference.saveString(activity, key, sb.toString());
        }
        return strangers;
    }

    @Override
    public void success(int code, Object data) {
        refreshLayout.setRefreshing(false);
        switch (code) {
            case UserView.GET_FRIEND_LIST:
                if (data instanceof FriendsResponse) {
                    FriendsResponse response = (FriendsResponse) data;
                    friendIds = new HashSet<>();
                    if (response.getFriendList() != null) {
                        for (User user : response.getFriendList()) {
                            friendIds.add(user.getUid());
                        }
                    }
                    showList();
                }
                break;
            case UserView.GET_PRIVATE_MESSAGE:
                if (data instanceof MessageResponse) {
                    MessageResponse response = (MessageResponse) data;
                    if (response.getMessages() != null) {
                        for (Message message : response.getMessages()) {
                            saveMessage(activity, message);
                        }
                    }
                    showList();
                }
                break;
        }
    }

    /**
     * Loads run in the background, so a failure only stops the spinner; the stored rows stay.
     */
    @Override
    public void failed(String msg) {
        refreshLayout.setRefreshing(false);
    }
}
