/*
 * Shows one ranking list at a time in a single RecyclerView. The chosen tab and period live in
 * curTab and period. Each tab or period tap in onClick updates one of them and calls refresh,
 * which restyles the controls, puts a fresh empty list and adapter on the RecyclerView and sends
 * the matching presenter request. success fills the current list only for the flag of the tab now
 * shown, and failed only shows the message.
 */
package com.fenrora.yiduiyuan.module.part3.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.adapter.YDY_RankRecordAdapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.shortResponse.Record;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;

/**
 * Ranking boards: income (getRankIncome), invites (getRankInvite), each by week or by month, and
 * the user's own reward records (getRankRecord). The period goes to the server as "type": 1 for
 * the week board, 2 for the month board.
 */
public class UserRankActivity extends BaseActivity implements UserView, View.OnClickListener {

    /**
     * The tab indices are also positions in the tabs array and the board kind given to
     * YDY_RankRecordAdapter, so they must keep the array's order.
     */
    private static final int TAB_INCOME = 0;
    private static final int TAB_INVITE = 1;
    private static final int TAB_RECORD = 2;
    /**
     * Passed unchanged as the argument of getRankIncome and getRankInvite.
     */
    public static final int PERIOD_WEEK = 1;
    public static final int PERIOD_MONTH = 2;

    private UserPresenter userPresenter;
    /**
     * Replaced by refresh on every switch; success always fills the list the current adapter was
     * built on.
     */
    private ArrayList<Record> mList;
    private YDY_RankRecordAdapter adapter;
    private RecyclerView recyclerView;
    private TextView[] tabs;
    private TextView tv_week, tv_month;
    private View layout_period, layout_empty;
    /**
     * Starting state: income board, weekly period.
     */
    private int curTab = TAB_INCOME;
    private int period = PERIOD_WEEK;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, UserRankActivity.class));
    }

    @Override
    public int layoutResId() {
        return R.layout.activity_user_rank;
    }

    @Override
    public void parseIntent() {

    }

    @Override
    protected void setFitsSystemWindows(boolean flag) {
        // Ignores flag and always passes false up.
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
        header_title.setText("排行榜");

        // The array order must follow TAB_INCOME, TAB_INVITE and TAB_RECORD, because refresh
        // compares each index with curTab.
        tabs = new TextView[]{
                (TextView) findViewById(R.id.tv_tab_income),
                (TextView) findViewById(R.id.tv_tab_invite),
                (TextView) findViewById(R.id.tv_tab_record)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        tv_week = (TextView) findViewById(R.id.tv_week);
        tv_month = (TextView) findViewById(R.id.tv_month);
        tv_week.setOnClickListener(this);
        tv_month.setOnClickListener(this);
        layout_period = findViewById(R.id.layout_period);
        layout_empty = findViewById(R.id.layout_empty);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        mList = new ArrayList<>();
        // First load, with the default income tab and week period.
        refresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tab_income:
                curTab = TAB_INCOME;
                break;
            case R.id.tv_tab_invite:
                curTab = TAB_INVITE;
                break;
            case R.id.tv_tab_record:
                curTab = TAB_RECORD;
                break;
            // Changing the period keeps the current tab; on the record tab the period row is
            // hidden, so these taps cannot come from there.
            case R.id.tv_week:
                period = PERIOD_WEEK;
                break;
            case R.id.tv_month:
                period = PERIOD_MONTH;
                break;
            default:
                // Unknown ids return without refresh, so no request is sent.
                return;
        }
        // Picking the tab or period already shown still reloads it.
        refresh();
    }

    /**
     * Marks the chosen tab and period, empties the list and asks for the board shown now. The
     * adapter is made anew for the tab, since it takes the board kind when constructed.
     */
    private void refresh() {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == curTab);
            // The first color marks the chosen tab and the second the others; the period labels
            // use the same pair.
            tabs[i].setTextColor(i == curTab ? 0xffff5e87 : 0xff666666);
        }
        tv_week.setTextColor(period == PERIOD_WEEK ? 0xffff5e87 : 0xff666666);
        tv_month.setTextColor(period == PERIOD_MONTH ? 0xffff5e87 : 0xff666666);
        // The record board has no period, so its row is hidden and getRankRecord is called without
        // one.
        layout_period.setVisibility(curTab == TAB_RECORD ? View.GONE : View.VISIBLE);

        mList = new ArrayList<>();
        adapter = new YDY_RankRecordAdapter(this, mList, curTab);
        recyclerView.setAdapter(adapter);
        // Hidden while loading, so the empty layout appears only after a reply with no records.
        layout_empty.setVisibility(View.GONE);
        switch (curTab) {
            case TAB_INCOME:
                userPresenter.getRankIncome(period);
                break;
            case TAB_INVITE:
                userPresenter.getRankInvite(period);
                break;
            case TAB_RECORD:
                userPresenter.getRankRecord();
                break;
        }
    }

    @Override
    public void success(int flag, Object object) {
        // A reply for a board that is no longer shown is dropped.
        boolean current = (flag == GET_RANK_INCOME && curTab == TAB_INCOME)
                || (flag == GET_RANK_INVITE && curTab == TAB_INVITE)
                || (flag == GET_RANK_RECORD && curTab == TAB_RECORD);
        // Example: a tap on invite right after income sends getRankInvite; if the income reply
        // arrives next, curTab is TAB_INVITE and that reply is ignored.
        if (current && object instanceof ArrayList) {
            mList.clear();
            // Elements that are not Record are skipped, so a list holding only other objects ends
            // as an empty board.
            for (Object o : (ArrayList<?>) object) {
                if (o instanceof Record) {
                    mList.add((Record) o);
                }
            }
            adapter.notifyDataSetChanged();
            layout_empty.setVisibility(mList.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void failed(String msg) {
        ToastUtil.show(this, msg);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the attachView call in initView.
        userPresenter.detachView();
        super.onDestroy();
    }
}
