/*
 * Shows a two-column grid of rooms from a Pomelo room-list request and keeps only rooms whose type
 * is "2". Request replies arrive on static handler classes that hold the fragment weakly and
 * re-post each reply as a CustomEvent on EventBus. onEvent then parses that reply on the main
 * thread and refills the grid, the search overlay or the recommendation list. Tapping a room
 * either enters it or, for type "2" rooms, opens a dialog based on gender and diamond balance that
 * can send an apply request. EventBus registration and the presenter are set up in onCreateView,
 * so events are handled only after the view exists.
 */
package com.fenrora.yiduiyuan.module.part2.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.gson.Gson;
import com.fenrora.yiduiyuan.MainActivity;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.adapter.RoomType12Adapter;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.module.part2.activity.RecommendActivity;
import com.fenrora.yiduiyuan.module.part2.activity.XQRoomActivity;
import com.fenrora.yiduiyuan.module.part3.activity.UserDiamondActivity;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.response.socketResponse.XQList;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.FormatUtil;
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
import org.json.JSONObject;

public class XQFragmentNormal2 extends Fragment implements UserView {
    private static final String TAG = "XQFragment";

    /**
     * Set in onAttach by casting the context, so the host must be a MainActivity or the cast
     * throws ClassCastException.
     */
    private MainActivity activity;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView2;
    /**
     * The same list instance is handed to adapter2; it is cleared and refilled on every room-list
     * reply.
     */
    private ArrayList<XQList.RoomList> mList2;
    private RoomType12Adapter adapter2;
    /**
     * Holds at most four rooms from mList2 that have both a guest avatar and a guest nickname. It
     * is rebuilt on each reply and handed to RecommendActivity on event 20021.
     */
    private ArrayList<XQList.RoomList> recommendList;

    private View layout_search2;
    private View searchNoResultTip2, searchNoResultImage2;
    /**
     * Holds at most one entry, because a search reply is parsed as a single RoomList.
     */
    private ArrayList<XQList.RoomList> searchList2;
    private RoomType12Adapter searchAdapter2;

    public static XQFragmentNormal2 NewInstance(Bundle bundle) {
        XQFragmentNormal2 fragment = new XQFragmentNormal2();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is any other activity type.
        activity = (MainActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registering here ties event delivery to the view, so events posted before onCreateView
        // are not received.
        EventBus.getDefault().register(this);
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);
        View view = inflater.inflate(R.layout.fragment_part_xq_normal_special, container, false);
        recyclerView2 = view.findViewById(R.id.recyclerView2);
        recyclerView2.setLayoutManager(new GridLayoutManager(activity, 2));
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // Pull-to-refresh posts event 2000 for other subscribers, shows the spinner and requests
        // the list. The spinner stops when event 20036 arrives or when the request throws.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                EventBus.getDefault().post(new CustomEvent(2000));
                refreshLayout.setRefreshing(true);
                getRoomList();
            }
        });

        mList2 = new ArrayList<>();
        recommendList = new ArrayList<>();
        adapter2 = new RoomType12Adapter(activity, mList2, new OnItemClickHandler() {
            @Override
            public void onItemClick(int pos) {
                // Rooms whose type is neither "1" nor "2" get a toast. If the stored userId equals
                // the room id, the room opens with the owner flag true. Role 2 or 3 skips the
                // special-room check unless userHide is 1. For example, role 3 with userHide 0 on
                // a type "2" room enters directly. Any other user on a type "2" room goes through
                // checkSpecialRoomCondition.
                XQList.RoomList list = mList2.get(pos);
                Log.d(TAG, "onItemClick: " + list.getName());
                if ("1".equals(list.getRoomType()) || "2".equals(list.getRoomType())) {
                    if (Preference.getString(activity, "userId").equals(list.getRid())) {
                        //房主
                        XQRoomActivity.startActivity(getContext(), list.getRid(), list.getRoomType(), true, false);
                    } else if (Preference.getInt(activity, "userRole") == 2 || Preference.getInt(activity, "userRole") == 3) {
                        if (Preference.getInt(activity, "userHide") == 1) {
                            if ("2".equals(list.getRoomType())) {
                                //专属相亲房进房条件
                                checkSpecialRoomCondition(list.getRid());
                            } else {
                                XQRoomActivity.startActivity(getContext(), list.getRid(), list.getRoomType(), false, false);
                            }
                        } else {
                            XQRoomActivity.startActivity(getContext(), list.getRid(), list.getRoomType(), false, false);
                        }
                    } else if ("2".equals(list.getRoomType())) {
                        //专属相亲房进房条件
                        checkSpecialRoomCondition(list.getRid());
                    } else {
                        XQRoomActivity.startActivity(getContext(), list.getRid(), list.getRoomType(), false, false);
                    }
                } else {
                    ToastUtil.show(activity, "暂不支持此房间类型");
                }
            }
        });
        recyclerView2.setNestedScrollingEnabled(false);
        recyclerView2.setAdapter(adapter2);

        RecyclerView searchRecyclerView = view.findViewById(R.id.searchRecyclerView2);
        layout_search2 = view.findViewById(R.id.layout_search2);
        // Setting even a null click listener makes the overlay clickable, so taps on it are
        // consumed and do not reach the grid underneath.
        layout_search2.setOnClickListener(null);
        searchNoResultImage2 = view.findViewById(R.id.searchNoResultImage2);
        searchNoResultTip2 = view.findViewById(R.id.searchNoResultTip2);
        Button btn_back_to_hall = view.findViewById(R.id.btn_back_to_hall2);

        searchList2 = new ArrayList<>();
        // Uses the same routing rules as the main grid but reads from searchList2. Some branches
        // pass activity and others getContext(), and both are the attached host.
        searchAdapter2 = new RoomType12Adapter(activity, searchList2, new OnItemClickHandler() {
            @Override
            public void onItemClick(int pos) {
                XQList.RoomList list = searchList2.get(pos);
                Log.d(TAG, "onItemClick: " + list.getName());
                if ("1".equals(list.getRoomType()) || "2".equals(list.getRoomType())) {
                    if (Preference.getString(activity, "userId").equals(list.getRid())) {
                        //房主
                        XQRoomActivity.startActivity(getContext(), list.getRid(), list.getRoomType(), true, false);
                    } else if (Preference.getInt(activity, "userRole") == 2 || Preference.getInt(activity, "userRole") == 3) {
                        if (Preference.getInt(activity, "userHide") == 1) {
                            if ("2".equals(list.getRoomType())) {
                                //专属相亲房进房条件
                                checkSpecialRoomCondition(list.getRid());
                            } else {
                                XQRoomActivity.startActivity(activity, list.getRid(), list.getRoomType(), false, false);
                            }
                        } else {
                            XQRoomActivity.startActivity(getContext(), list.getRid(), list.getRoomType(), false, false);
                        }
                    } else if ("2".equals(list.getRoomType())) {
                        //专属相亲房进房条件
                        checkSpecialRoomCondition(list.getRid());
                    } else {
                        XQRoomActivity.startActivity(activity, list.getRid(), list.getRoomType(), false, false);
                    }
                } else {
                    ToastUtil.show(activity, "暂不支持此房间类型");
                }
            }
        });
        searchRecyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        searchRecyclerView.setAdapter(searchAdapter2);
        btn_back_to_hall.setText("返回大厅");
        btn_back_to_hall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the search overlay and shows the grid again. searchList2 keeps its entry
                // until the next search reply clears it.
                layout_search2.setVisibility(View.GONE);
                recyclerView2.setVisibility(View.VISIBLE);
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        // Detaches the presenter that was created and attached in onCreateView.
        userPresenter.detachView();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Event codes: 3001 search text, 20036 room-list reply, EVENT_ROOM_SEARCH1 search reply, 5000 and 5003
     * reload triggers, 20021 open recommendations.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent event) {
        Log.d("onEvent", "onEvent: " + event.getType());
        switch (event.getType()) {
            case 3001:
                // The event content is sent as the ownerUid of a search request.
                searchRoom(event.getContent());
                break;
            case 20036:
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }

                // The grid is cleared before the reply is checked, so a reply with a non-zero code
                // or error leaves the grid empty.
                XQList xqList = new Gson().fromJson(event.getMessage().getBodyJson().toString(), XQList.class);
                mList2.clear();
                // Only a reply whose code and error are both 0 adds rooms.
                if (xqList.getCode() == 0 && xqList.getError() == 0) {
                    for (XQList.RoomList list : xqList.getRoomList()) {
                        if ("2".equals(list.getRoomType())) {
                            //该界面显示相亲房
                            mList2.add(list);
                        }
                    }
                }
                adapter2.setData(mList2);

                //生成推荐数据
                recommendList.clear();
                // For example, if A lacks an avatar and B to F are complete, recommendList becomes
                // B, C, D, E, and the loop stops once the size reaches 4. With fewer matching
                // rooms the list is shorter and may be empty.
                for (XQList.RoomList list : mList2) {
                    if (FormatUtil.isNotEmpty(list.getGuestAvatar()) && FormatUtil.isNotEmpty(list.getGuestNickName())) {
                        recommendList.add(list);
                    }
                    if (recommendList.size() == 4) {
                        break;
                    }
                }
                // Broadcasts the recommendations, together with the flag true, to other
                // subscribers as event 20022.
                EventBus.getDefault().post(new CustomEvent(20022, recommendList, true));
                break;
            case CustomEvent.EVENT_ROOM_SEARCH1:
                //房间搜索
                layout_search2.setVisibility(View.VISIBLE);
                recyclerView2.setVisibility(View.GONE);

                // A result counts only when rid is non-empty and the room type is "2". Otherwise
                // the no-result tip and image show and searchList2 stays empty.
                XQList.RoomList data = new Gson().fromJson(event.getMessage().getBodyJson().toString(), XQList.RoomList.class);
                searchList2.clear();
                if (FormatUtil.isNotEmpty(data.getRid()) && "2".equals(data.getRoomType())) {
                    searchList2.add(data);

                    searchNoResultTip2.setVisibility(View.GONE);
                    searchNoResultImage2.setVisibility(View.GONE);
                } else {
                    searchNoResultTip2.setVisibility(View.VISIBLE);
                    searchNoResultImage2.setVisibility(View.VISIBLE);
                }
                searchAdapter2.setData(searchList2);
                break;
            case 5000:
                // Event 5000 reloads only while fewer than 50 rooms are shown. For example, 49
                // rooms triggers a reload and 50 does not.
                if (mList2.size() < 50) {
                    getRoomList();
                }
                break;
            // Event 5002 falls through to 5003, and both reload without any condition.
            case 5002:
            case 5003:
                getRoomList();
                break;
            case 20021:
                // Opens the recommendation screen with whatever recommendList currently holds,
                // which may be empty before the first reply.
                RecommendActivity.startActivity(activity, recommendList);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters when the view is torn down, pairing with the registration in onCreateView.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void success(int code, Object data) {

    }

    @Override
    public void failed(String msg) {

    }

    /**
     * Requests up to 100 rooms with roomType "102". The reply comes back later through
     * RoomListHandler as event 20036. If the request throws, the spinner stops and the grid is
     * emptied.
     */
    private void getRoomList() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("roomType", "102");
            jsonObject.put("limit", 100);
            XQApplication.getClient(activity).request("hall.hallHandler.getRoomList",
                    jsonObject.toString(),
                    new RoomListHandler(this));
        } catch (Exception e) {
            Log.d(TAG, "getRoomList: " + e.getMessage() + e.getCause());
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            mList2.clear();
            adapter2.notifyDataSetChanged();
        }
    }

    /**
     * Being static with a WeakReference, the handler does not keep the fragment alive while a
     * request is pending. Replies that arrive after the fragment is collected or no longer added
     * are dropped.
     */
    private static class RoomListHandler implements OnDataHandler {
        private WeakReference<XQFragmentNormal2> fragment;

        private RoomListHandler(XQFragmentNormal2 fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (fragment.get() != null && fragment.get().isAdded()) {
                // Re-posting hands parsing to onEvent, which runs on the main thread whichever
                // thread delivers onData.
                EventBus.getDefault().post(new CustomEvent(20036, message));
            }
        }
    }

    /**
     * Searches by ownerUid with roomType "1". If building or sending the request throws, event
     * 15001 is posted.
     */
    private void searchRoom(String content) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ownerUid", content);
            jsonObject.put("roomType", "1");
            XQApplication.getClient(activity).request("hall.hallHandler.roomSearch",
                    jsonObject.toString(),
                    new RoomSearchHandler(this));
        } catch (Exception e) {
            EventBus.getDefault().post(new CustomEvent(15001));
        }
    }

    /**
     * Follows the same weak-reference pattern as RoomListHandler but posts EVENT_ROOM_SEARCH1.
     */
    private static class RoomSearchHandler implements OnDataHandler {
        private WeakReference<XQFragmentNormal2> fragment;

        private RoomSearchHandler(XQFragmentNormal2 fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (fragment.get() != null && fragment.get().isAdded()) {
                EventBus.getDefault().post(new CustomEvent(CustomEvent.EVENT_ROOM_SEARCH1, message));
            }
        }
    }

    /**
     * 专属相亲房进房条件
     *
     * @param rid 房间id
     */
    private void checkSpecialRoomCondition(String rid) {
        // Users whose gender is not 2 need a locally stored diamond balance of at least 20 to see
        // the apply dialog. For example, 19 shows the recharge dialog that opens
        // UserDiamondActivity, while 20 shows the apply dialog. Gender 2 sees the apply dialog
        // with no balance check.
        if (Preference.getInt(activity, "userGender") != 2) {
            if (Preference.getInt(activity, "diamond") >= 20) {
                //余额足够
                new AlertDialog.Builder(activity)
                        .setMessage("专属相亲只允许申请后上麦（上麦后将消耗20爱心/1分钟）")
                        .setPositiveButton("立即申请", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Sends the apply request first, then dismisses the dialog.
                                applySpecialRoom(rid);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
            } else {
                //余额不足
                new AlertDialog.Builder(activity)
                        .setMessage("专属相亲上麦后将消耗20爱心/1分钟，您的余额不足，是否前去充值？")
                        .setPositiveButton("去充值", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UserDiamondActivity.startActivity(activity);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
            }
        } else {
            new AlertDialog.Builder(activity)
                    .setMessage("专属相亲只允许申请后上麦")
                    .setPositiveButton("立即申请", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            applySpecialRoom(rid);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();
        }
    }

    /**
     * 申请专属相亲上麦
     *
     * @param rid 房间id
     */
    private void applySpecialRoom(String rid) {
        // If building or sending the request fails, event 15004 is posted instead.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("rid", rid);
            // The server reply arrives later through ApplySpecialRoomHandler, not as a return
            // value.
            XQApplication.getClient(activity).request("hall.hallHandler.speakerExclusiveApply",
                    jsonObject.toString(),
                    new ApplySpecialRoomHandler(this));
        } catch (Exception e) {
            Log.d(TAG, "applySpecialRoom: " + e.getMessage() + e.getCause());
            EventBus.getDefault().post(new CustomEvent(15004, "申请失败"));
        }
    }

    /**
     * Reads a BaseResponse from the reply. Code 200 posts event 12001. Any other code posts 15004
     * with the text from ParseErrorUtil. This handler tests code 200, whereas the room-list reply
     * is accepted on code 0.
     */
    private static class ApplySpecialRoomHandler implements OnDataHandler {
        private WeakReference<XQFragmentNormal2> fragment;

        private ApplySpecialRoomHandler(XQFragmentNormal2 fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (fragment.get() != null && fragment.get().isAdded()) {
                BaseResponse response = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                if (response.getCode() == 200) {
                    EventBus.getDefault().post(new CustomEvent(12001));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15004, ParseErrorUtil.parseError(response.getError())));
                }
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Created and attached in onCreateView and detached in onDestroy, so it is null before the
     * view is first created.
     */
    private UserPresenter userPresenter;
}
