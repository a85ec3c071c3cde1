/*
 * Shows a two-column grid of rooms loaded from the Pomelo client, and a search overlay that shows
 * a single room found by owner. Pull-to-refresh and event 6000 call getRoomList. Its reply comes
 * back through RoomListHandler as event 20035, and onEvent parses it into mList2. Event 4000 calls
 * searchRoom with the event content. Its reply comes back as 16056, and onEvent shows the overlay
 * with either one room or a no-result tip. All server replies reach the views through the
 * EventBus, which this fragment joins in onCreateView. Tapping a room opens one of three room
 * activities, chosen by its room type string.
 */
package com.fenrora.yiduiyuan.module.part2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.fenrora.yiduiyuan.MainActivity;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.adapter.RoomType35Adapter;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.module.part2.activity.XQRoomAngelActivity;
import com.fenrora.yiduiyuan.module.part2.activity.XQRoomAudioActivity;
import com.fenrora.yiduiyuan.module.part2.activity.XQRoomSpecialActivity;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.socketResponse.XQSpecialList;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements UserView only so the UserPresenter can attach to it; success and failed do nothing
 * here.
 */
public class XQFragmentSpecial extends Fragment implements UserView {
    private static final String TAG = "XQFragment";
    private SwipeRefreshLayout refreshLayout;

    private RecyclerView recyclerView2;
    /**
     * The same list instance is handed to adapter2, so it is always cleared and refilled in place
     * rather than replaced.
     */
    private ArrayList<XQSpecialList.RoomList> mList2;
    private RoomType35Adapter adapter2;

    private MainActivity activity;
    private UserPresenter userPresenter;

    /**
     * Holds at most one room, because a search reply is parsed as a single RoomList.
     */
    private ArrayList<XQSpecialList.RoomList> searchList2;
    private RoomType35Adapter searchAdapter2;
    private View layout_search2;
    private View searchNoResultImage2;
    private View searchNoResultTip2;

    /**
     * Creates the fragment with the given bundle set as its arguments.
     */
    public static XQFragmentSpecial NewInstance(Bundle bundle) {
        XQFragmentSpecial fragment = new XQFragmentSpecial();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainActivity; any other host throws ClassCastException when the
        // fragment attaches.
        activity = (MainActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registers here, before the views exist, so refreshLayout is null-checked wherever events
        // use it.
        EventBus.getDefault().register(this);
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);

        View view = inflater.inflate(R.layout.fragment_part_xq_normal_special, container, false);

        recyclerView2 = (RecyclerView) view.findViewById(R.id.recyclerView2);
        recyclerView2.setLayoutManager(new GridLayoutManager(activity, 2));
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Posts event 2000 for other subscribers before requesting again; the spinner
                // stops when 20035 arrives or the request throws.
                refreshLayout.setRefreshing(true);
                EventBus.getDefault().post(new CustomEvent(2000));
                getRoomList();
            }
        });
        mList2 = new ArrayList<>();
        adapter2 = new RoomType35Adapter(activity, mList2, new OnItemClickHandler() {
            @Override
            public void onItemClick(int position) {
                // The position indexes mList2 directly because adapter2 renders that same list.
                XQSpecialList.RoomList bean = mList2.get(position);
                // Types "3" and "4" open the special room, "5" the angel room and "6" the audio
                // room; any other type only shows a "room type not supported yet" toast.
                switch (bean.getRoomType()) {
                    case "3":
                    case "4":
                        XQRoomSpecialActivity.startActivity(activity, bean.getRid(), bean.getRoomType(), false);
                        break;
                    case "5":
                        XQRoomAngelActivity.startActivity(activity, bean.getRid(), bean.getRoomType(), false);
                        break;
                    case "6":
                        XQRoomAudioActivity.startActivity(activity, bean.getRid(), bean.getRoomType(), false);
                        break;
                    default:
                        ToastUtil.show(activity, "暂不支持此房间类型");
                        break;
                }
            }
        });
        // Turns off nested scrolling so the grid does not take part in its parent's nested
        // scrolling.
        recyclerView2.setNestedScrollingEnabled(false);
        recyclerView2.setAdapter(adapter2);

        RecyclerView searchRecyclerView2 = (RecyclerView) view.findViewById(R.id.searchRecyclerView2);
        layout_search2 = view.findViewById(R.id.layout_search2);
        // Passing a null listener still makes the overlay clickable, so taps on it are consumed
        // and do not reach the hall grid beneath.
        layout_search2.setOnClickListener(null);
        searchNoResultImage2 = view.findViewById(R.id.searchNoResultImage2);
        searchNoResultTip2 = view.findViewById(R.id.searchNoResultTip2);
        View btn_back_to_hall2 = view.findViewById(R.id.btn_back_to_hall2);

        searchList2 = new ArrayList<>();
        searchAdapter2 = new RoomType35Adapter(activity, searchList2, new OnItemClickHandler() {
            @Override
            public void onItemClick(int position) {
                XQSpecialList.RoomList bean = (XQSpecialList.RoomList) searchList2.get(position);
                switch (bean.getRoomType()) {
                    case "6":
                        XQRoomAudioActivity.startActivity(activity, bean.getRid(), bean.getRoomType(), false);
                        break;
                    case "5":
                        XQRoomAngelActivity.startActivity(activity, bean.getRid(), bean.getRoomType(), false);
                        break;
                    case "3":
                    case "4":
                        XQRoomSpecialActivity.startActivity(activity, bean.getRid(), bean.getRoomType(), false);
                        break;
                    default:
                        ToastUtil.show(activity, "暂不支持此房间类型");
                        break;
                }
            }
        });
        searchRecyclerView2.setLayoutManager(new GridLayoutManager(activity, 2));
        searchRecyclerView2.setAdapter(searchAdapter2);

        // Hides the overlay and shows the hall grid again; searchList2 keeps the old result until
        // the next search reply clears it.
        btn_back_to_hall2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_search2.setVisibility(View.GONE);
                recyclerView2.setVisibility(View.VISIBLE);
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        // Detaches the presenter so it holds no reference to this fragment after destruction.
        userPresenter.detachView();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent event) {
        Log.d("onEvent", "onEvent: " + event.getType());
        switch (event.getType()) {
            case 20035:
                if (refreshLayout != null) refreshLayout.setRefreshing(false);

                XQSpecialList bean = new Gson().fromJson(event.getMessage().getBodyJson().toString(), XQSpecialList.class);
                // The grid is emptied before the code check, so a failed reply leaves it empty
                // rather than showing stale rooms.
                mList2.clear();
                adapter2.notifyDataSetChanged();
                // Rooms are added only when both code and error are 0.
                if (bean.getCode() == 0 && bean.getError() == 0) {
                    mList2.addAll(bean.getRoomList());
                    adapter2.notifyDataSetChanged();
                }
                break;
            case 16056:
                // Every search reply switches to the overlay, whether or not it found a room.
                layout_search2.setVisibility(View.VISIBLE);
                recyclerView2.setVisibility(View.GONE);

                XQSpecialList.RoomList bean3 = new Gson().fromJson(event.getMessage().getBodyJson().toString(), XQSpecialList.RoomList.class);
                searchList2.clear();
                // A non-empty rid counts as a hit; a reply without one leaves the list empty and
                // shows the no-result image and tip.
                if (FormatUtil.isNotEmpty(bean3.getRid())) {
                    searchList2.add(bean3);
                    searchNoResultTip2.setVisibility(View.GONE);
                    searchNoResultImage2.setVisibility(View.GONE);
                } else {
                    searchNoResultTip2.setVisibility(View.VISIBLE);
                    searchNoResultImage2.setVisibility(View.VISIBLE);
                }
                searchAdapter2.notifyDataSetChanged();
                break;
            case 4000:
                // Event 4000 carries the owner uid to search for in its content.
                searchRoom(event.getContent());
                break;
            case 6000:
                getRoomList();
                break;
        }
    }

    @Override
    public void success(int type, Object result) {

    }

    @Override
    public void failed(String msg) {

    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Asks the hall for rooms of type "5". On any exception it stops the spinner and empties the
     * grid, so the screen does not wait for a reply that will never come.
     */
    private void getRoomList() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("roomType", "5");
            XQApplication.getClient(activity).request("hall.hallHandler.getRoomList", obj.toString(), new RoomListHandler(this));
        } catch (Exception e) {
            Log.d(TAG, "getRoomList: " + e.getMessage() + e.getCause());
            if (refreshLayout != null) refreshLayout.setRefreshing(false);
            mList2.clear();
            adapter2.notifyDataSetChanged();
        }
    }

    /**
     * Searches rooms of type "3" by owner uid; if the request throws, it posts event 15001 for
     * other subscribers instead of showing anything here.
     */
    private void searchRoom(String uid) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("ownerUid", uid);
            obj.put("roomType", "3");
            XQApplication.getClient(activity).request("hall.hallHandler.roomSearch", obj.toString(), new RoomSearchHandler(this));
        } catch (Exception e) {
            EventBus.getDefault().post(new CustomEvent(15001));
        }
    }

    /**
     * 获取房间列表
     */
    private static class RoomListHandler implements OnDataHandler {
        /**
         * A weak reference lets the fragment be collected while a request is still pending.
         */
        private WeakReference<XQFragmentSpecial> fragmentRef;

        private RoomListHandler(XQFragmentSpecial fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            XQFragmentSpecial fragment = fragmentRef.get();
            // Replies that arrive after the fragment is collected or removed are dropped instead
            // of posted.
            if (fragment != null && fragment.isAdded()) {
                EventBus.getDefault().post(new CustomEvent(20035, message));
            }
        }
    }

    /**
     * 房间搜索返回
     */
    private static class RoomSearchHandler implements OnDataHandler {
        private WeakReference<XQFragmentSpecial> fragmentRef;

        private RoomSearchHandler(XQFragmentSpecial fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            XQFragmentSpecial fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded()) {
                // Reposted as 16056 so the result is handled by onEvent on the main thread.
                EventBus.getDefault().post(new CustomEvent(16056, message));
            }
        }
    }
}
