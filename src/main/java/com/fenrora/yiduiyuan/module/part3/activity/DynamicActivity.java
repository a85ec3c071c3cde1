package com.fenrora.yiduiyuan.module.part3.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.adapter.YDY_TrendNewAdapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.module.part1.activity.ChatRoomActivity;
import com.fenrora.yiduiyuan.module.part1.activity.DynamicDetailActivity;
import com.fenrora.yiduiyuan.module.part2.activity.UserDetailPageActivity;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.shortResponse.TrendListResponse;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;

/**
 * Trend feed with three tabs: newest, hot (isHot) and picked (isJinghua). Pages of PAGE_SIZE are
 * asked for with the id of the last trend shown as lastId (0 for the first page). The rows' taps
 * open the trend, the author's page or a chat with the author, like or unlike, delete, mark as
 * checked (admins) or share the text.
 */
public class DynamicActivity extends BaseActivity implements UserView, View.OnClickListener {

    private static final int PAGE_SIZE = 20;
    private static final int TAB_NEW = 0;
    private static final int TAB_HOT = 1;
    private static final int TAB_BEST = 2;

    private UserPresenter userPresenter;
    private ArrayList<TrendListResponse.TrendBean> mList;
    private YDY_TrendNewAdapter adapter;
    private TextView[] tabs;
    private View layout_empty;
    private int curTab = TAB_NEW;
    private long lastId;
    private boolean loading;
    private boolean canLoad;
    /**
     * Loads the list pages; each tab gets its own, so a page of a tab left while pending is dropped.
     */
    private UserPresenter listPresenter;
    /**
     * The row a like, unlike, delete or check was sent for; its reply applies to this row.
     */
    private int operatePos = -1;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, DynamicActivity.class));
    }

    @Override
    public int layoutResId() {
        return R.layout.activity_dynamic;
    }

    @Override
    public void parseIntent() {

    }

    @Override
    protected void setFitsSystemWindows(boolean flag) {
        super.setFitsSystemWindows(false);
    }

    @Override
    public void initView() {
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);

        View layout_header = findViewById(R.id.layout_header);
        ImageView header_back = (ImageView) findViewById(R.id.header_back);
        TextView header_title = (TextView) findViewById(R.id.header_title);
        layout_header.setBackgroundResource(R.drawable.bg_header_new);
        header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        header_title.setText("动态");

        tabs = new TextView[]{
                (TextView) findViewById(R.id.tv_tab_new),
                (TextView) findViewById(R.id.tv_tab_hot),
                (TextView) findViewById(R.id.tv_tab_best)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        layout_empty = findViewById(R.id.layout_empty);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        mList = new ArrayList<>();
        adapter = new YDY_TrendNewAdapter(this, mList, Preference.getString(this, "userId"), Preference.getBoolean(this, "key_trend_admin"),
                new OnItemClickHandler() {
                    @Override
                    public void onItemClick(int pos) {
                        if (pos < mList.size()) {
                            DynamicDetailActivity.startActivity(DynamicActivity.this, mList.get(pos).get_id());
                        }
                    }
                },
                new OnItemClickHandler() {
                    @Override
                    public void onItemClick(int pos) {
                        openUser(pos);
                    }
                },
                new OnItemClickHandler() {
                    @Override
                    public void onItemClick(int pos) {
                        if (pos < mList.size()) {
                            operatePos = pos;
                            TrendListResponse.TrendBean trendBean = mList.get(pos);
                            // The reply comes back as 20017 for a like or 20018 for an unlike.
                            if (trendBean.isLike()) {
                                userPresenter.postTrendDislike(trendBean.get_id());
                            } else {
                                userPresenter.postTrendLike(trendBean.get_id());
                            }
                        }
                    }
                },
                new OnItemClickHandler() {
                    @Override
                    public void onItemClick(int pos) {
                        if (pos < mList.size()) {
                            operatePos = pos;
                            userPresenter.postTrendDel(mList.get(pos).get_id());
                        }
                    }
                },
                new OnItemClickHandler() {
                    @Override
                    public void onItemClick(int pos) {
                        if (pos < mList.size()) {
                            operatePos = pos;
                            userPresenter.postTrendCheck(mList.get(pos).get_id());
                        }
                    }
                },
                new OnItemClickHandler() {
                    @Override
                    public void onItemClick(int pos) {
                        // The matchmaking and gift entries (hidden by the adapter) lead to the
                        // author's page, where both can be done.
                        openUser(pos);
                    }
                },
                new OnItemClickHandler() {
                    @Override
                    public void onItemClick(int pos) {
                        openUser(pos);
                    }
                },
                new OnItemClickHandler() {
                    @Override
                    public void onItemClick(int pos) {
                        share(pos);
                    }
                },
                new OnItemClickHandler() {
                    @Override
                    public void onItemClick(int pos) {
                        if (pos < mList.size()) {
                            TrendListResponse.TrendBean trendBean = mList.get(pos);
                            if (FormatUtil.isNotEmpty(trendBean.getUid()) && !trendBean.getUid().equals(Preference.getString(DynamicActivity.this, "userId"))) {
                                ChatRoomActivity.startActivity(DynamicActivity.this, trendBean.getUid(), trendBean.getNickName(), trendBean.getAvatar(), trendBean.getGender());
                            }
                        }
                    }
                });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The next page is asked for once scrolling stops with the last row visible.
                if (canLoad && !loading && mList.size() > 0 && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager
                            && ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() == mList.size() - 1) {
                        getData();
                    }
                }
            }
        });
        selectTab(TAB_NEW);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tab_new:
                selectTab(TAB_NEW);
                break;
            case R.id.tv_tab_hot:
                selectTab(TAB_HOT);
                break;
            case R.id.tv_tab_best:
                selectTab(TAB_BEST);
                break;
        }
    }

    /**
     * Marks the tab, empties the list and loads the tab's first page.
     */
    private void selectTab(int tab) {
        curTab = tab;
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(i == tab ? 0xffff5e87 : 0xff666666);
        }
        mList.clear();
        adapter.setData(mList);
        layout_empty.setVisibility(View.GONE);
        lastId = 0L;
        canLoad = false;
        if (listPresenter != null) {
            listPresenter.detachView();
        }
        listPresenter = new UserPresenter();
        listPresenter.attachView(this);
        getData();
    }

    private void getData() {
        loading = true;
        listPresenter.getTrendList(lastId, String.valueOf(PAGE_SIZE), curTab == TAB_HOT, curTab == TAB_BEST);
    }

    private void openUser(int pos) {
        if (pos < mList.size() && FormatUtil.isNotEmpty(mList.get(pos).getUid())) {
            UserDetailPageActivity.startActivity(this, mList.get(pos).getUid());
        }
    }

    /**
     * Shares the trend's text through the system share sheet.
     */
    private void share(int pos) {
        if (pos >= mList.size()) {
            return;
        }
        TrendListResponse.TrendBean trendBean = mList.get(pos);
        String text = FormatUtil.isNotEmpty(trendBean.getContent()) ? trendBean.getContent() : "来看看TA的动态";
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            startActivity(Intent.createChooser(intent, "分享到"));
        } catch (Exception e) {
            ToastUtil.show(this, "暂无可分享的应用");
        }
    }

    /**
     * The numeric id of the last trend, the paging key of the next page; 0 (no more pages) when
     * the list is empty or the id is not a number.
     */
    private long lastIdOf(ArrayList<TrendListResponse.TrendBean> list) {
        if (list == null || list.size() == 0) {
            return 0L;
        }
        try {
            return Long.parseLong(list.get(list.size() - 1).get_id());
        } catch (NumberFormatException | NullPointerException e) {
            return 0L;
        }
    }

    @Override
    public void success(int flag, Object data) {
        switch (flag) {
            case GET_TREND_LIST:
                if (data instanceof TrendListResponse) {
                    loading = false;
                    ArrayList<TrendListResponse.TrendBean> trendBeans = ((TrendListResponse) data).getTrendList();
                    if (lastId == 0L) {
                        mList.clear();
                    }
                    if (trendBeans != null) {
                        mList.addAll(trendBeans);
                    }
                    lastId = lastIdOf(trendBeans);
                    // A short page, or one whose last id cannot page on, ends the list.
                    canLoad = trendBeans != null && trendBeans.size() >= PAGE_SIZE && lastId != 0L;
                    adapter.setData(mList);
                    layout_empty.setVisibility(mList.size() == 0 ? View.VISIBLE : View.GONE);
                }
                break;
            case POST_TREND_LIKE:
                if (operatePos >= 0 && operatePos < mList.size()) {
                    TrendListResponse.TrendBean trendBean = mList.get(operatePos);
                    trendBean.setLike(true);
                    trendBean.setLike(trendBean.getLike() + 1);
                    adapter.setData(mList);
                }
                break;
            case POST_TREND_DISLIKE:
                if (operatePos >= 0 && operatePos < mList.size()) {
                    TrendListResponse.TrendBean trendBean = mList.get(operatePos);
                    trendBean.setLike(false);
                    trendBean.setLike(trendBean.getLike() - 1);
                    adapter.setData(mList);
                }
                break;
            case POST_TREND_DELETE:
                if (operatePos >= 0 && operatePos < mList.size()) {
                    mList.remove(operatePos);
                    operatePos = -1;
                    adapter.setData(mList);
                    layout_empty.setVisibility(mList.size() == 0 ? View.VISIBLE : View.GONE);
                }
                break;
            case POST_TREND_CHECK:
                if (operatePos >= 0 && operatePos < mList.size()) {
                    mList.get(operatePos).setCheck(1);
                    adapter.setData(mList);
                }
                break;
        }
    }

    @Override
    public void failed(String msg) {
        loading = false;
        ToastUtil.show(this, msg);
    }

    @Override
    protected void onDestroy() {
        userPresenter.detachView();
        listPresenter.detachView();
        super.onDestroy();
    }
}
