/*
 * Shows the current user's locally stored messages of one type, read with DBFlow from the Message
 * table, newest first. parseIntent picks the type, and initView sets the title, two RecyclerViews
 * and their click targets. onResume then rebuilds both lists from the database each time the
 * screen returns to the foreground. Without the VIP preference, only the first three rows are
 * shown in full; the next three go to a horizontal teaser row, a count of opposite-gender senders
 * beyond the first three is displayed, and teaser taps open the VIP screen.
 */
package com.fenrora.yiduiyuan.module.part1.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.raizlabs.android.dbflow.sql.language.NameAlias;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.adapter.YDY_HideListAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_LookedListAdapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.module.part2.activity.UserDetailPageActivity;
import com.fenrora.yiduiyuan.module.part3.activity.VipActivity;
import com.fenrora.yiduiyuan.response.socketResponse.Message;
import com.fenrora.yiduiyuan.response.socketResponse.Message_Table;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class LookedListActivity extends BaseActivity {

    private static final String TAG = "MessageListActivity";

    private YDY_LookedListAdapter adapter;
    private ArrayList<Message> mList;

    private String otherId;// 被查看对象ID
    private int msgType;// 消息类型

    private View hideLayout;
    private TextView tv_hide_count;
    private View hideOtherSpecialLayout;
    private ArrayList<Message> hideList;
    private YDY_HideListAdapter hideListAdapter;
    /**
     * Counts the messages after the first three whose gender differs from the user's. It covers
     * every such row, not just the three shown in the teaser.
     */
    private int hideCount;

    /**
     * 开始这个Activity的静态方法
     */
    public static void startActivity(Context context, int msgType, String otherUid) {
        Intent intent = new Intent(context, LookedListActivity.class);
        intent.putExtra("msgType", msgType);
        intent.putExtra("otherId", otherUid);
        context.startActivity(intent);
    }

    @Override
    protected void setFitsSystemWindows(boolean fitsSystemWindows) {
        super.setFitsSystemWindows(false);
    }

    @Override
    public int layoutResId() {
        return R.layout.activity_message_list;
    }

    @Override
    public void parseIntent() {
        otherId = getIntent().getStringExtra("otherId");
        // Defaults to 1002 when the extra is missing. The value 1001 changes the title, the click
        // target and whether onResume writes the look time.
        msgType = getIntent().getIntExtra("msgType", 1002);
    }

    @Override
    public void initView() {
        View header = findViewById(R.id.layout_header);
        View header_back = findViewById(R.id.header_back);
        TextView header_title = findViewById(R.id.header_title);
        header.setBackgroundResource(R.drawable.bg_btn_new_type2_rect);
        header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        header_title.setText(msgType == 1001 ? "谁看过我" : "陌生人消息");

        hideLayout = findViewById(R.id.hideLayout);
        hideOtherSpecialLayout = findViewById(R.id.hideOtherSpecialLayout);
        tv_hide_count = findViewById(R.id.tv_hide_count);
        findViewById(R.id.tv_go_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VipActivity.startActivity(LookedListActivity.this);
            }
        });
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        RecyclerView hideRecycler = findViewById(R.id.hideRecycler);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(LookedListActivity.this));
        // The teaser row scrolls horizontally.
        hideRecycler.setLayoutManager(new WrapContentLinearLayoutManager(LookedListActivity.this, LinearLayoutManager.HORIZONTAL, false));
        mList = new ArrayList<>();
        hideList = new ArrayList<>();
        adapter = new YDY_LookedListAdapter(LookedListActivity.this, mList, new OnItemClickHandler() {
            @Override
            public void onItemClick(int position) {
                Message message = mList.get(position);
                // Type 1001 rows open the sender's profile. Every other type opens a chat with the
                // stored name, avatar, gender, head type and VIP type.
                if (msgType == 1001) {
                    UserDetailPageActivity.startActivity(LookedListActivity.this, message.getOtherId());
                } else {
                    ChatRoomActivity.startActivity(LookedListActivity.this,
                            message.getOtherId(), message.getNickName(), message.getAvatar(), message.getGender(), message.getHeadType(), message.getVipType());
                }
            }
        });
        hideListAdapter = new YDY_HideListAdapter(LookedListActivity.this, hideList, new OnItemClickHandler() {
            @Override
            public void onItemClick(int position) {
                VipActivity.startActivity(LookedListActivity.this);
            }
        });
        recyclerView.setAdapter(adapter);
        hideRecycler.setAdapter(hideListAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on each resume, so a VIP flag set while the screen was away is reflected.
        mList.clear();
        // Filters by type and the stored userId and sorts descending by time, so index 0 has the
        // largest time value.
        List<Message> msgList = SQLite.select().from(Message.class).where(
                Message_Table.msgType.eq(msgType),
                Message_Table.uid.eq(Preference.getString(LookedListActivity.this, "userId")))
                .orderBy(NameAlias.of("time"), false).queryList();

        hideList.clear();
        hideCount = 0;
        // Any non-empty VIP tag shows every row and leaves hideList empty, which hides the teaser.
        if (FormatUtil.isNotEmpty(Preference.getString(this, "key_vip_tag"))) {
            mList.addAll(msgList);
        } else {
            int myGender = Preference.getInt(this, "userGender");
            // For 10 rows: indices 0-2 go to the list, 3-5 to the teaser, and 6-9 are only
            // counted. hideCount counts the opposite-gender rows among indices 3-9.
            for (int i = 0; i < msgList.size(); i++) {
                Message message = msgList.get(i);
                if (i < 3) {
                    mList.add(message);
                } else if (i < 6) {
                    hideList.add(message);
                    if (message.getGender() != myGender) {
                        hideCount++;
                    }
                } else {
                    if (message.getGender() != myGender) {
                        hideCount++;
                    }
                }
            }
        }
        if (hideList.size() > 0) {
            // A blank Message is appended after the real teaser rows, so three hidden rows give
            // four teaser items.
            Message message = new Message();
            hideList.add(message);
            hideLayout.setVisibility(View.VISIBLE);
            // The opposite-gender banner shows only when at least one such row is hidden.
            if (hideCount > 0) {
                hideOtherSpecialLayout.setVisibility(View.VISIBLE);
                tv_hide_count.setText(String.format("%s位异性", hideCount));
            } else {
                hideOtherSpecialLayout.setVisibility(View.GONE);
            }
            hideListAdapter.setData(hideList);
        } else {
            hideLayout.setVisibility(View.GONE);
        }
        adapter.setData(mList);
        // Records when the visit list was last viewed; the message list reads it for its unread count.
        if (msgType == 1001) {
            Preference.saveLong(this, "key_look_time_", System.currentTimeMillis());
        }
    }
}
