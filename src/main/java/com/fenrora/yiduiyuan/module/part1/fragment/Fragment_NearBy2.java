/*
 * Shows a pull-to-refresh list of nearby users fetched over a Pomelo websocket client, and routes
 * taps to a user's profile, a room of that user's room type, or a private chat. Refresh requests
 * arrive as EventBus events or from swipes; getData sends the query, and NearByDataHandler reposts
 * the reply as event 11001, which onEvent parses into mList and pushes to the adapter. The view,
 * adapter and list are created in onCreateView, and EventBus registration there is paired with
 * unregistration in onDestroyView. A banner prompts for notification permission when
 * areNotificationsEnabled returns false, and a paid special-room path shows dialogs before sending
 * an apply request.
 */
package com.fenrora.yiduiyuan.module.part1.fragment;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenrora.yiduiyuan.MainActivity;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.adapter.YDY_NearByNew2Adapter;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.module.part1.activity.ChatRoomActivity;
import com.fenrora.yiduiyuan.module.part2.activity.UserDetailPageActivity;
import com.fenrora.yiduiyuan.module.part2.activity.XQRoomActivity;
import com.fenrora.yiduiyuan.module.part2.activity.XQRoomAngelActivity;
import com.fenrora.yiduiyuan.module.part2.activity.XQRoomAudioActivity;
import com.fenrora.yiduiyuan.module.part2.activity.XQRoomSpecialActivity;
import com.fenrora.yiduiyuan.module.part3.activity.UserDiamondActivity;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.response.socketResponse.NearBy;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.OSUtils;
import com.fenrora.yiduiyuan.util.ParseErrorUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.widget.WrapContentLinearLayoutManager;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class Fragment_NearBy2 extends Fragment {
    private static final String TAG = "Fragment_NearBy";
    /**
     * Context captured in onAttach; every Preference read, dialog, toast and activity launch below
     * goes through it.
     */
    private Context activity;
    private View layout_empty;
    private View layout_permission;

    /**
     * The same list instance is handed to the adapter, so it is only mutated in place
     * (clear/addAll) followed by notifyDataSetChanged; users with a room are kept ahead of users
     * without one.
     */
    private ArrayList<NearBy.User> mList;
    private YDY_NearByNew2Adapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Stays false until the first 11001 result is handled, so the first 11000 event always fetches
     * regardless of the 30-second throttle.
     */
    private boolean inited;
    public static Fragment_NearBy2 newInstance(Bundle type) {
        Fragment_NearBy2 fragment = new Fragment_NearBy2();
        fragment.setArguments(type);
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
        // Registering here and unregistering in onDestroyView means onEvent only runs while
        // refreshLayout, adapter and mList exist.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.fragment_nearby_msg, container, false);
        layout_empty = view.findViewById(R.id.layout_empty);
        layout_permission = view.findViewById(R.id.layout_permission);
        View btn_permission_open = view.findViewById(R.id.btn_permission_open);
        View btn_permission_close = view.findViewById(R.id.btn_permission_close);
        btn_permission_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.openPermissionSetting(activity);
            }
        });
        btn_permission_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onEvent handles type 77777 by hiding layout_permission.
                EventBus.getDefault().post(new CustomEvent(77777));
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // A swipe calls getData directly, bypassing the throttle and location-permission checks
        // that event 11000 applies.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        mList = new ArrayList<>();
        adapter = new YDY_NearByNew2Adapter(activity, mList, new OnItemClickHandler() {
            @Override
            public void onItemClick(int position) {
                // Guards against a tap on a position that no longer exists after the list was
                // cleared by a new result.
                if (position < mList.size()) {
                    UserDetailPageActivity.startActivity(activity, mList.get(position).getUid());
                }
            }
        }, new OnItemClickHandler() {
            @Override
            public void onItemClick(int position) {
                if (position < mList.size()) {
                    NearBy.User user = mList.get(position);
                    // Users with both a room id and a room type are sent to the room screen for
                    // that type; anyone else opens a private chat.
                    if (FormatUtil.isNotEmpty(user.getRid()) && FormatUtil.isNotEmpty(user.getRoomType())) {
                        // A room type outside "1" to "6" matches no case, so the tap does nothing.
                        switch (user.getRoomType()) {
                            case "1":
                                XQRoomActivity.startActivity(getContext(), user.getRid(), user.getRoomType(), false, false);
                                break;
                            case "2":
                                // Roles 2 and 3 enter the room directly unless userHide is 1;
                                // every other role, and hidden roles 2 and 3, go through the
                                // special-room dialogs first.
                                if (Preference.getInt(activity, "userRole") == 2 || Preference.getInt(activity, "userRole") == 3) {
                                    if (Preference.getInt(activity, "userHide") == 1) {//隐身
                                        checkSpecialRoomCondition(user.getRid());
                                    } else {
                                        XQRoomActivity.startActivity(getContext(), user.getRid(), user.getRoomType(), false, false);
                                    }
                                } else {
                                    checkSpecialRoomCondition(user.getRid());
                                }
                                break;
                            case "3":
                            case "4":
                                XQRoomSpecialActivity.startActivity(activity, user.getRid(), user.getRoomType(), false);
                                break;
                            case "5":
                                XQRoomAngelActivity.startActivity(activity, user.getRid(), user.getRoomType(), false);
                                break;
                            case "6":
                                XQRoomAudioActivity.startActivity(activity, user.getRid(), user.getRoomType(), false);
                                break;
                        }
                    } else {
                        ChatRoomActivity.startActivity(activity, user.getUid(), user.getNickName(), user.getAvatar(), user.getGender(), user.getHeadType(), user.getVipType());
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // Only the enabled case touches the banner here; otherwise it keeps its inflated
        // visibility until event 77777 hides it.
        if (areNotificationsEnabled()) {
            layout_permission.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Names of the hidden AppOpsManager method and field looked up by reflection below.
     */
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

    /**
     * Returns false only when a platform check reports notifications off; a missing context or
     * NotificationManager, an API level below KitKat, or any reflection failure all yield true,
     * which leaves the banner as inflated.
     */
    public boolean areNotificationsEnabled() {
        if (activity != null) {
            NotificationManager mNotificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // On API 24 and later the public NotificationManager API answers directly.
                    return mNotificationManager.areNotificationsEnabled();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    AppOpsManager mAppOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
                    ApplicationInfo appInfo = activity.getApplicationInfo();
                    String pkg = activity.getApplicationContext().getPackageName();
                    int uid = appInfo.uid;
                    Class appOpsClass;
                    // AppOpsManager.checkOpNoThrow is hidden, so it is looked up by reflection
                    try {
                        appOpsClass = Class.forName(AppOpsManager.class.getName());
                        Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE,
                                String.class);
                        Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
                        // The field is static, so the argument to get is ignored; its int is the
                        // op code passed to checkOpNoThrow.
                        int value = (Integer) opPostNotificationValue.get(Integer.class);
                        // Checks the op for this app's uid and package; any mode other than
                        // MODE_ALLOWED, such as ignored or errored, counts as disabled.
                        return ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
                    } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException | InvocationTargetException | IllegalAccessException | RuntimeException e) {
                        return true;
                    }
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Chooses between two dialogs: when userGender is not 2 and the stored diamond count is below
     * 20 (for example 19), the positive button opens UserDiamondActivity; at 20 or more, or when
     * userGender is 2, the positive button calls applySpecialRoom.
     */
    private void checkSpecialRoomCondition(String rid) {
        if (Preference.getInt(activity, "userGender") != 2) {
            if (Preference.getInt(activity, "diamond") < 20) {
                new AlertDialog.Builder(activity).setMessage("\u4e13\u5c5e\u76f8\u4eb2\u4e0a\u9ea6\u540e\u5c06\u6d88\u801720\u7231\u5fc3/1\u5206\u949f\uff0c\u60a8\u7684\u4f59\u989d\u4e0d\u8db3\uff0c\u662f\u5426\u524d\u53bb\u5145\u503c\uff1f").setPositiveButton("\u53bb\u5145\u503c", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserDiamondActivity.startActivity(activity);
                        dialog.dismiss();
                    }
                }).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            } else {
                new AlertDialog.Builder(activity).setMessage("\u4e13\u5c5e\u76f8\u4eb2\u53ea\u5141\u8bb8\u7533\u8bf7\u540e\u4e0a\u9ea6\uff08\u4e0a\u9ea6\u540e\u5c06\u6d88\u801720\u7231\u5fc3/1\u5206\u949f\uff09").setPositiveButton("\u7acb\u5373\u7533\u8bf7", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        applySpecialRoom(rid);
                        dialog.dismiss();
                    }
                }).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        } else {
            new AlertDialog.Builder(activity).setMessage("\u4e13\u5c5e\u76f8\u4eb2\u53ea\u5141\u8bb8\u7533\u8bf7\u540e\u4e0a\u9ea6").setPositiveButton("\u7acb\u5373\u7533\u8bf7", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    applySpecialRoom(rid);
                    dialog.dismiss();
                }
            }).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        }
    }

    /**
     * Any failure building or sending the request is reported to the user with a short toast.
     */
    private void applySpecialRoom(String rid) {
        try {
            JSONObject object = new JSONObject();
            object.put("rid", rid);
            // The reply handler holds the fragment only weakly, so a pending request does not keep
            // a destroyed fragment in memory.
            XQApplication.getClient(activity).request("hall.hallHandler.speakerExclusiveApply", object.toString(), new ApplySpecialRoomHandler(this));
        } catch (Exception e) {
            Log.d(TAG, "applySpecialRoom: " + e.getMessage());
            Toast.makeText(activity, "申请失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static nested class so it carries no implicit reference to the fragment; results are ignored
     * once the fragment is collected or detached.
     */
    private static class ApplySpecialRoomHandler implements OnDataHandler {
        private WeakReference<Fragment_NearBy2> fragmentRef;

        private ApplySpecialRoomHandler(Fragment_NearBy2 fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onData(PomeloMessage.Message msg) {
            // isAdded is checked so nothing is posted for a fragment that has left its activity.
            if (fragmentRef.get() != null && fragmentRef.get().isAdded()) {
                String json = msg.getBodyJson().toString();
                BaseResponse baseResponse = new Gson().fromJson(json, BaseResponse.class);
                // Code 200 posts event 12001; any other code posts 15004 carrying the error text
                // produced by ParseErrorUtil.
                if (baseResponse.getCode() == 200) {
                    EventBus.getDefault().post(new CustomEvent(12001));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15004, ParseErrorUtil.parseError(baseResponse.getError())));
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Delivered on the main thread, so the cases below may update views and the adapter directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent event) {
        switch (event.getType()) {
            case 11000:
                // Throttle: if the last refresh was stored at t=0, an event at 20 s is skipped and
                // one at 31 s proceeds. The timestamp is saved before the request, so a failed
                // request still counts as a refresh.
                if (!inited || (System.currentTimeMillis() - Preference.getLong(activity, "near_by_refresh_time") > 30 * 1000)) {
                    Preference.saveLong(activity, "near_by_refresh_time", System.currentTimeMillis());
                    // With location marked refused the fetch runs at once; otherwise, with coarse
                    // location granted, the spinner starts and 90008 is posted, and without it
                    // 90007 is posted and no spinner is shown.
                    if (Preference.getBoolean(activity, "key_location_refused")) {
                        refreshLayout.setRefreshing(true);
                        getData();
                    } else {
                        if (OSUtils.hasPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            refreshLayout.setRefreshing(true);
                            EventBus.getDefault().post(new CustomEvent(90008));
                        } else {
                            EventBus.getDefault().post(new CustomEvent(90007));
                        }
                    }
                }
                break;
            case 11001:
                // Marked initialised even when the reply has no user list, so later 11000 events
                // are throttled.
                inited = true;
                String json = event.getMessage().getBodyJson().toString();
                Gson gson = new Gson();
                NearBy nearBy = gson.fromJson(json, NearBy.class);
                // Clearing and notifying before the null check means a reply without a user list
                // still empties the screen.
                mList.clear();
                adapter.notifyDataSetChanged();
                if (nearBy != null && nearBy.getUserList() != null) {
                    Log.d(TAG, "onData: " + nearBy.getUserList());
                    ArrayList<NearBy.User> list = new ArrayList<>();
                    ArrayList<NearBy.User> list2 = new ArrayList<>();
                    // Stable partition: a reply of [A (no room), B (room), C (no room)] becomes
                    // [B, A, C].
                    for (NearBy.User user : nearBy.getUserList()) {
                        if (FormatUtil.isNotEmpty(user.getRid()) && FormatUtil.isNotEmpty(user.getRoomType())) {
                            list.add(user);
                        } else {
                            list2.add(user);
                        }
                    }
                    mList.addAll(list);
                    mList.addAll(list2);
                    adapter.notifyDataSetChanged();
                }
                // Shows the empty placeholder exactly when the rebuilt list has no rows.
                if (layout_empty != null) {
                    if (mList.size() > 0) {
                        layout_empty.setVisibility(View.GONE);
                    } else {
                        layout_empty.setVisibility(View.VISIBLE);
                    }
                }
                // Stops the spinner whether it was started by a swipe or by event 11000.
                refreshLayout.setRefreshing(false);
                break;
            case 77777:
                if (layout_permission != null) {
                    layout_permission.setVisibility(View.GONE);
                }
                break;
            case 11012:
                // Event 11012 fetches immediately, without the throttle and without starting the
                // spinner.
                getData();
                break;
        }
    }

    /**
     * Builds the nearby query from stored preferences (gender, age filters and province) and sends
     * it; if building or sending throws, the spinner is stopped, since no 11001 event will arrive
     * to stop it.
     */
    private void getData() {
        try {
            JSONObject object = new JSONObject();
            object.put("type", "all");
            object.put("gender", Preference.getInt(activity, "userGender"));
            object.put("cdAge", Preference.getString(activity, "cdAge"));
            object.put("age", Preference.getString(activity, "age"));
            object.put("location", Preference.getString(activity, "userProvince"));
            Log.d(TAG, "getData: " + object.toString());
            // The reply comes back through NearByDataHandler, which reposts it as event 11001, so
            // parsing and list updates happen in onEvent on the main thread.
            XQApplication.getClient(getContext()).request("hall.hallHandler.getNearby", object.toString(), new NearByDataHandler(this));
        } catch (Exception e) {
            Log.d(TAG, "onData: nearby ==: " + e.getMessage() + e.getCause());
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Weakly holds the fragment so an outstanding query does not keep it alive; the raw message is
     * forwarded unparsed.
     */
    private static class NearByDataHandler implements OnDataHandler {
        private WeakReference<Fragment_NearBy2> fragmentRef;

        private NearByDataHandler(Fragment_NearBy2 fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onData(PomeloMessage.Message msg) {
            if (fragmentRef.get() != null && fragmentRef.get().isAdded()) {
                // Only posted while the fragment is still added, so onEvent is not asked to update
                // a detached view.
                EventBus.getDefault().post(new CustomEvent(11001, msg));
            }
        }
    }
}
