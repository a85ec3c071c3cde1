/*
 * Shows one group's details and lets the user join or leave it. initView attaches the presenter,
 * registers on the EventBus, builds a five-column member grid and asks for the group detail;
 * success fills the header views and the grid from the answer. The button sends a join or leave
 * request over the socket client. GroupHandler turns the answer into a CustomEvent on the bus, and
 * onEvent acts on it only while pendingType matches that kind of request. A successful change
 * updates the stored key_gids list, switches groupType, redraws the button and reloads the
 * details; onDestroy undoes the attach and the bus registration.
 */
package com.fenrora.yiduiyuan.module.part1.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.adapter.YDY_GroupInfoAdapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.module.part2.activity.UserDetailPageActivity;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.shortResponse.GroupInfoResponse;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.util.ParseErrorUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A group's info: avatar, name, introduction, place, member count and the member grid (the first
 * member is the leader). Group type 1 is the user's own group, 2 one the user joined (it can be
 * left here), 3 any other (it can be joined here). Joining and leaving post EVENT_GROUP_JOIN and
 * EVENT_GROUP_QUIT, which the room screens and the groups tab follow.
 */
public class GroupInfoActivity extends BaseActivity implements UserView {

    private static final String TAG = "GroupInfoActivity";

    /**
     * Comes from the "gid" extra and may be null; getData then sends nothing and the views stay
     * empty.
     */
    private String gid;
    /**
     * Decides the button's look in showButton and what a click does; it changes after a join or
     * leave, and when the server reports membership.
     */
    private int groupType;
    // The join or leave request this screen sent and still waits for, -1 when none.
    private int pendingType = -1;

    /**
     * Its answers come back through success and failed until onDestroy detaches it.
     */
    private UserPresenter userPresenter;
    private ImageView group_avatar;
    private TextView group_name, group_intro, group_location, group_count, btn_group;
    /**
     * The same list instance the adapter shows; the grid click handler reads it by position.
     */
    private ArrayList<GroupInfoResponse.Member> mList;
    private YDY_GroupInfoAdapter adapter;

    /**
     * groupType: 1 own group, 2 joined, 3 not joined.
     */
    public static void startActivity(Context context, String gid, int groupType) {
        // The extra keys must match the ones parseIntent reads.
        Intent intent = new Intent(context, GroupInfoActivity.class);
        intent.putExtra("gid", gid);
        intent.putExtra("groupType", groupType);
        context.startActivity(intent);
    }

    @Override
    public int layoutResId() {
        return R.layout.activity_group_info;
    }

    @Override
    protected void setFitsSystemWindows(boolean fitsSystemWindows) {
        // Ignores the argument and always passes false.
        super.setFitsSystemWindows(false);
    }

    @Override
    public void parseIntent() {
        gid = getIntent().getStringExtra("gid");
        // A missing extra falls back to 3, so the screen offers joining.
        groupType = getIntent().getIntExtra("groupType", 3);
    }

    @Override
    public void initView() {
        // Both the presenter and the bus are set up before getData below, so the detail answer and
        // the join/leave events have a receiver.
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);
        EventBus.getDefault().register(this);

        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView header_title = (TextView) findViewById(R.id.header_title);
        header_title.setText("单身团资料");

        group_avatar = (ImageView) findViewById(R.id.group_avatar);
        group_name = (TextView) findViewById(R.id.group_name);
        group_intro = (TextView) findViewById(R.id.group_intro);
        group_location = (TextView) findViewById(R.id.group_location);
        group_count = (TextView) findViewById(R.id.group_count);
        btn_group = (TextView) findViewById(R.id.btn_group);
        btn_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 hides the button in showButton, so a click only comes with type 2 or 3;
                // leaving asks for confirmation first, joining does not.
                if (groupType == 2) {
                    confirmQuit();
                } else if (groupType == 3) {
                    groupJoin();
                }
            }
        });
        // Draws the button from the intent's type; success may change it once the server answers.
        showButton();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        mList = new ArrayList<>();
        adapter = new YDY_GroupInfoAdapter(this, mList, new OnItemClickHandler() {
            @Override
            public void onItemClick(int position) {
                // Checks the position against the current list, because the list is cleared and
                // refilled on each reload; members without a uid open nothing.
                if (position < mList.size() && FormatUtil.isNotEmpty(mList.get(position).getUid())) {
                    UserDetailPageActivity.startActivity(GroupInfoActivity.this, mList.get(position).getUid());
                }
            }
        });
        recyclerView.setAdapter(adapter);

        getData();
    }

    private void getData() {
        if (FormatUtil.isNotEmpty(gid)) {
            userPresenter.getGroupDetail(gid);
        }
    }

    /**
     * The button follows the group type: none for the own group, leave for a joined one, join
     * otherwise.
     */
    private void showButton() {
        switch (groupType) {
            case 1:
                btn_group.setVisibility(View.GONE);
                break;
            case 2:
                btn_group.setVisibility(View.VISIBLE);
                btn_group.setText("退出单身团");
                break;
            default:
                btn_group.setVisibility(View.VISIBLE);
                btn_group.setText("加入单身团");
                break;
        }
    }

    @Override
    public void success(int code, Object data) {
        // Answers for any other request code, or of another type, are ignored.
        if (code == UserView.GET_GROUP_DETAIL && data instanceof GroupInfoResponse) {
            GroupInfoResponse response = (GroupInfoResponse) data;
            if (FormatUtil.isNotEmpty(response.getAvatar())) {
                // A value starting with "http" is used as is; any other value is taken as a file
                // name under a fixed base address, and an empty one shows the default drawable.
                if (response.getAvatar().startsWith("http")) {
                    ImageUtil.showImg(this, response.getAvatar(), group_avatar, true);
                } else {
                    ImageUtil.showImg(this, "https://cdn.example/user/avatar/v1/" + response.getAvatar(), group_avatar, true);
                }
            } else {
                ImageUtil.showImg(this, R.drawable.default_girl, group_avatar, true);
            }
            group_name.setText(response.getName());
            group_intro.setText(FormatUtil.isNotEmpty(response.getIntroduction()) ? response.getIntroduction() : "暂无介绍");
            if (FormatUtil.isNotEmpty(response.getLocation())) {
                group_location.setVisibility(View.VISIBLE);
                group_location.setText(response.getLocation());
            } else {
                group_location.setVisibility(View.GONE);
            }
            // The count arrives as text; an empty count shows as "0人".
            group_count.setText(String.format("%s人", FormatUtil.isNotEmpty(response.getCount()) ? response.getCount() : "0"));
            // The server knows membership better than the caller's stored type.
            if (groupType == 3 && response.isJoined()) {
                groupType = 2;
                showButton();
            }
            // Clearing first makes a reload after joining or leaving replace the members rather
            // than append to them.
            mList.clear();
            if (response.getMembers() != null) {
                mList.addAll(response.getMembers());
            }
            adapter.setData(mList);
        }
    }

    @Override
    public void failed(String msg) {
        ToastUtil.show(this, msg);
    }

    private void confirmQuit() {
        // The leave request goes out only from the positive button.
        new AlertDialog.Builder(this).setMessage("确定退出该单身团吗？").setPositiveButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                groupQuit();
                dialog.dismiss();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Sends {"gid"}; the answer comes back as EVENT_GROUP_JOIN or EVENT_GROUP_ERROR.
     */
    private void groupJoin() {
        try {
            JSONObject object = new JSONObject();
            object.put("gid", gid);
            // Set before sending, so onEvent accepts the answer that GroupHandler posts.
            pendingType = CustomEvent.EVENT_GROUP_JOIN;
            // The body is the id as a JSON string, e.g. gid "42" sends {"gid":"42"}.
            XQApplication.getClient(this).request("hall.hallHandler.groupJoin", object.toString(),
                    new GroupHandler(this, CustomEvent.EVENT_GROUP_JOIN));
        } catch (Exception e) {
            Log.d(TAG, "groupJoin: " + e.getMessage());
        }
    }

    /**
     * Sends {"gid"}; the answer comes back as EVENT_GROUP_QUIT or EVENT_GROUP_ERROR.
     */
    private void groupQuit() {
        try {
            JSONObject object = new JSONObject();
            object.put("gid", gid);
            pendingType = CustomEvent.EVENT_GROUP_QUIT;
            XQApplication.getClient(this).request("hall.hallHandler.groupQuit", object.toString(),
                    new GroupHandler(this, CustomEvent.EVENT_GROUP_QUIT));
        } catch (Exception e) {
            Log.d(TAG, "groupQuit: " + e.getMessage());
        }
    }

    /**
     * Turns a join or leave answer into an event: the given type when error is 0 and code 200,
     * EVENT_GROUP_ERROR with the error text otherwise. Holds the activity weakly and drops answers
     * that come after it is gone.
     */
    private static class GroupHandler implements OnDataHandler {
        /**
         * A weak reference, so a request still in flight does not keep a closed screen alive.
         */
        private WeakReference<GroupInfoActivity> activityRef;
        private int successType;

        private GroupHandler(GroupInfoActivity activity, int successType) {
            this.activityRef = new WeakReference<>(activity);
            this.successType = successType;
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            // Once the activity is gone or destroyed, nothing is posted, so Fragment_Group also
            // misses that answer.
            if (activityRef.get() == null || activityRef.get().isDestroyed()) {
                return;
            }
            BaseResponse response = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
            // Both conditions are needed; error 0 with any code other than 200 is still reported
            // as an error.
            if (response.getError() == 0 && response.getCode() == 200) {
                // Every subscriber gets this event, including Fragment_Group, which reloads its
                // list, and this activity.
                EventBus.getDefault().post(new CustomEvent(successType));
            } else {
                EventBus.getDefault().post(new CustomEvent(CustomEvent.EVENT_GROUP_ERROR, ParseErrorUtil.parseError(response.getError())));
            }
        }
    }

    /**
     * MAIN delivery moves the handler's posts onto the UI thread, so onEvent can touch the views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent event) {
        switch (event.getType()) {
            case CustomEvent.EVENT_GROUP_JOIN:
                // Join events this screen did not ask for, such as ones posted from another
                // screen, fall through without effect.
                if (pendingType != CustomEvent.EVENT_GROUP_JOIN) {
                    break;
                }
                pendingType = -1;
                // Store first, so the groups tab reads the new key_gids when it reloads on the
                // same event; getData then refreshes the count and the members.
                updateJoined(true);
                groupType = 2;
                showButton();
                ToastUtil.show(this, "成功加入单身团");
                getData();
                break;
            case CustomEvent.EVENT_GROUP_QUIT:
                if (pendingType != CustomEvent.EVENT_GROUP_QUIT) {
                    break;
                }
                pendingType = -1;
                // Removes the id from key_gids, so the groups tab no longer counts it as joined
                // unless the server's flag says so.
                updateJoined(false);
                groupType = 3;
                showButton();
                getData();
                break;
            case CustomEvent.EVENT_GROUP_ERROR:
                // Any error event clears the wait, whichever request it belongs to, and shows its
                // text.
                pendingType = -1;
                ToastUtil.show(this, event.getContent());
                break;
        }
    }

    /**
     * Adds this group's id to key_gids (a JSON array of the joined ids, numbers where they are
     * numeric) or takes it out.
     */
    private void updateJoined(boolean joined) {
        JSONArray array;
        try {
            // A missing or malformed stored value leaves an empty array, so a join then stores a
            // list of just this id.
            array = new JSONArray(Preference.getString(this, "key_gids"));
        } catch (Exception e) {
            array = new JSONArray();
        }
        try {
            JSONArray result = new JSONArray();
            boolean found = false;
            for (int i = 0; i < array.length(); i++) {
                // Compares as strings, so a stored number 42 matches gid "42".
                if (array.getString(i).equals(gid)) {
                    found = true;
                    // When leaving, every matching entry is skipped; when joining, the entry is
                    // kept and found stops a duplicate from being added.
                    if (!joined) {
                        continue;
                    }
                }
                // The other entries are copied with their original types, numbers staying numbers.
                result.put(array.get(i));
            }
            if (joined && !found) {
                try {
                    // A numeric id is stored as a number, e.g. "42" becomes 42; "g7" fails to
                    // parse and is stored as the string.
                    result.put(Integer.parseInt(gid));
                } catch (NumberFormatException e) {
                    result.put(gid);
                }
            }
            // The whole array is written back, replacing the old value.
            Preference.saveString(this, "key_gids", result.toString());
        } catch (Exception e) {
            Log.d(TAG, "updateJoined: " + e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        // Detaching and unregistering here stop late presenter answers and bus events from
        // reaching a destroyed screen.
        userPresenter.detachView();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
