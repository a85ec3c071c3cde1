package com.fenrora.yiduiyuan.module.part1.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.adapter.YDY_GroupListAdapter;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.module.part1.activity.GroupInfoActivity;
import com.fenrora.yiduiyuan.module.part2.activity.UserDetailPageActivity;
import com.fenrora.yiduiyuan.mvp.presenter.GroupPresenter;
import com.fenrora.yiduiyuan.mvp.view.GroupView;
import com.fenrora.yiduiyuan.response.shortResponse.GroupResponse;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

/**
 * Groups tab: the groups of the server's list, 20 a page, under three headers: the user's own
 * group (its id is the user's uid, or the user leads it), the groups the user joined (the
 * server's "joined" flag or an id in key_gids), and the rest as recommendations. The next page
 * loads when the list is scrolled to its end.
 */
public class Fragment_Group extends Fragment implements GroupView {

    /**
     * Header msgTypes of YDY_GroupListAdapter; also the group types GroupInfoActivity takes.
     */
    private static final int TYPE_MINE = 1, TYPE_JOINED = 2, TYPE_OTHER = 3;
    private static final int PAGE_SIZE = 20;

    private Context activity;
    private GroupPresenter groupPresenter;
    private SwipeRefreshLayout refreshLayout;
    private View layout_empty;

    /**
     * Every group loaded so far, in server order; mList is rebuilt from it with the headers.
     */
    private ArrayList<GroupResponse.GroupList> groups;
    private ArrayList<GroupResponse.GroupList> mList;
    private YDY_GroupListAdapter adapter;

    private int page;
    private boolean loading;
    private boolean canLoad;
    private boolean inited;

    public static Fragment_Group newInstance(Bundle bundle) {
        Fragment_Group fragment = new Fragment_Group();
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
        groupPresenter = new GroupPresenter();
        groupPresenter.attachView(this);
        EventBus.getDefault().register(this);

        View view = inflater.inflate(R.layout.fragment_group_list, container, false);
        layout_empty = view.findViewById(R.id.layout_empty);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        groups = new ArrayList<>();
        mList = new ArrayList<>();
        adapter = new YDY_GroupListAdapter(activity, mList,
                new OnItemClickHandler() {
                    @Override
                    public void onItemClick(int position) {
                        // The avatar opens the leader's page.
                        if (position < mList.size()) {
                            GroupResponse.GroupList group = mList.get(position);
                            if (group.getLeaderInfo() != null && group.getLeaderInfo().size() > 0) {
                                UserDetailPageActivity.startActivity(activity, group.getLeaderInfo().get(0).getUid());
                            } else {
                                GroupInfoActivity.startActivity(activity, group.getGid(), typeOf(group));
                            }
                        }
                    }
                },
                new OnItemClickHandler() {
                    @Override
                    public void onItemClick(int position) {
                        if (position < mList.size()) {
                            GroupResponse.GroupList group = mList.get(position);
                            GroupInfoActivity.startActivity(activity, group.getGid(), typeOf(group));
                        }
                    }
                });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Next page once scrolling stops with the last row in view, one request at a time.
                if (canLoad && !loading && mList.size() > 0 && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager
                            && ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() == mList.size() - 1) {
                        getData();
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        groupPresenter.detachView();
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent event) {
        switch (event.getType()) {
            // Tab selected: the first load only, with the spinner.
            case CustomEvent.EVENT_GET_GROUP:
                if (!inited) {
                    refreshLayout.setRefreshing(true);
                    refresh();
                }
                break;
            // A group was joined or left somewhere: reload from the first page once loaded.
            case CustomEvent.EVENT_GROUP_REFRESH:
            case CustomEvent.EVENT_GROUP_JOIN:
            case CustomEvent.EVENT_GROUP_QUIT:
                if (inited) {
                    refresh();
                }
                break;
        }
    }

    private void refresh() {
        page = 0;
        getData();
    }

    private void getData() {
        // Set before the request so the scroll listener cannot send a second one.
        loading = true;
        groupPresenter.getGroupList(++page);
    }

    @Override
    public void success(int code, Object data) {
        refreshLayout.setRefreshing(false);
        if (code != GroupView.GET_GROUP_LIST || !(data instanceof GroupResponse)) {
            return;
        }
        inited = true;
        loading = false;
        GroupResponse response = (GroupResponse) data;
        if (page == 1) {
            groups.clear();
        }
        ArrayList<GroupResponse.GroupList> list = response.getGroupList();
        // A short page is the last one.
        canLoad = list != null && list.size() >= PAGE_SIZE;
        if (list != null) {
            groups.addAll(list);
        }
        showList();
    }

    @Override
    public void failed(String msg) {
        refreshLayout.setRefreshing(false);
        loading = false;
        // The failed page is asked for again on the next scroll to the end.
        if (page > 0) {
            page--;
        }
        if (isAdded() && getUserVisibleHint() && FormatUtil.isNotEmpty(msg)) {
            ToastUtil.show(activity, msg);
        }
    }

    /**
     * Rebuilds the rows: each non-empty section under its header row (a row without gid).
     */
    private void showList() {
        ArrayList<GroupResponse.GroupList> mine = new ArrayList<>();
        ArrayList<GroupResponse.GroupList> joined = new ArrayList<>();
        ArrayList<GroupResponse.GroupList> others = new ArrayList<>();
        for (GroupResponse.GroupList group : groups) {
            if (FormatUtil.isEmpty(group.getGid())) {
                continue;
            }
            switch (typeOf(group)) {
                case TYPE_MINE:
                    mine.add(group);
                    break;
                case TYPE_JOINED:
                    joined.add(group);
                    break;
                default:
                    others.add(group);
                    break;
            }
        }
        mList.clear();
        addSection(mine, TYPE_MINE);
        addSection(joined, TYPE_JOINED);
        addSection(others, TYPE_OTHER);
        adapter.setData(mList);
        if (layout_empty != null) {
            layout_empty.setVisibility(mList.size() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    private void addSection(ArrayList<GroupResponse.GroupList> section, int type) {
        if (section.size() == 0) {
            return;
        }
        GroupResponse.GroupList header = new GroupResponse.GroupList();
        header.setMsgType(type);
        mList.add(header);
        mList.addAll(section);
    }

    /**
     * 1 for the user's own group, 2 for a joined one, 3 for any other.
     */
    private int typeOf(GroupResponse.GroupList group) {
        String userId = Preference.getString(activity, "userId");
        if (FormatUtil.isNotEmpty(userId)) {
            if (userId.equals(group.getGid())) {
                return TYPE_MINE;
            }
            if (group.getLeaderInfo() != null && group.getLeaderInfo().size() > 0
                    && userId.equals(group.getLeaderInfo().get(0).getUid())) {
                return TYPE_MINE;
            }
        }
        if (group.isJoined() || isInJoinedIds(group.getGid())) {
            return TYPE_JOINED;
        }
        return TYPE_OTHER;
    }

    /**
     * Whether key_gids (a JSON array of the joined group ids) holds this id.
     */
    private boolean isInJoinedIds(String gid) {
        try {
            JSONArray array = new JSONArray(Preference.getString(activity, "key_gids"));
            for (int i = 0; i < array.length(); i++) {
                if (array.getString(i).equals(gid)) {
                    return true;
                }
            }
        } catch (Exception e) {
            // No list stored, or not a JSON array: no joined group.
        }
        return false;
    }
}
