/*
 * Shows the wallet screen: the balance read from Preference, the total income and a list of money
 * records that grows one page at a time. initView attaches a UserPresenter with this activity as
 * its UserView, wires the header, the withdraw button and the list, and asks for page 1. The
 * presenter's answers come back through success or failed. The fields page, loading and canLoad
 * are shared by the scroll listener, getData and those two callbacks, so a scroll does not start a
 * second request while one is pending and paging stops after a short page. onDestroy detaches the
 * presenter.
 */
package com.fenrora.yiduiyuan.module.part3.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.adapter.YDY_MoneyRecordsAdapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.module.part2.activity.UserDetailPageActivity;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.shortResponse.MoneyRecordResponse;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;

/**
 * Wallet details: the stored balance, the withdraw entry and the money records, loaded page by
 * page (20 a page) through getMoneyRecord as the list is scrolled to its end.
 */
public class UserWalletActivity extends BaseActivity implements UserView {

    /**
     * Size of a full page. A reply with fewer records than this sets canLoad to false, so no
     * further page is asked for.
     */
    private static final int PAGE_SIZE = 20;

    private UserPresenter userPresenter;
    private ArrayList<MoneyRecordResponse.Records> mList;
    private YDY_MoneyRecordsAdapter adapter;
    private TextView tv_money, tv_total;
    private View layout_empty;
    /**
     * The last page asked for; getData pre-increments it, so the first request is page 1.
     */
    private int page;
    /**
     * Set from getData until success or failed. While it is set the scroll listener starts no
     * request, and failed uses it to know whether page was advanced.
     */
    private boolean loading;
    /**
     * Stays false until the first reply, so the scroll listener cannot ask for page 2 before page
     * 1 has arrived. It becomes false again once a page comes back short.
     */
    private boolean canLoad;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, UserWalletActivity.class));
    }

    @Override
    public int layoutResId() {
        return R.layout.activity_user_wallet;
    }

    @Override
    public void parseIntent() {

    }

    @Override
    protected void setFitsSystemWindows(boolean flag) {
        // The flag passed in is ignored: the base class always gets false, whatever the caller
        // asks for.
        super.setFitsSystemWindows(false);
    }

    @Override
    public void initView() {
        userPresenter = new UserPresenter();
        // The presenter must be attached before the getData call at the end of this method,
        // because its answers come back to this activity through success and failed.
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
        header_title.setText("我的钱包");

        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_total = (TextView) findViewById(R.id.tv_total);
        layout_empty = findViewById(R.id.layout_empty);
        findViewById(R.id.btn_withdraw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WithDrawActivity.startActivity(UserWalletActivity.this);
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The scroll listener pages only when the layout manager is an instance of
        // LinearLayoutManager, so any manager set here must keep that type or no further page will
        // load.
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        mList = new ArrayList<>();
        // The adapter gets mList itself, and success later passes the same list to setData after
        // changing it. The click handler therefore reads the same rows the adapter shows.
        adapter = new YDY_MoneyRecordsAdapter(this, mList, new OnItemClickHandler() {
            @Override
            public void onItemClick(int position) {
                // Records that name another user open that user's page; the others do nothing.
                if (position < mList.size()) {
                    String relateUid = mList.get(position).getRelateUid();
                    if (FormatUtil.isNotEmpty(relateUid)) {
                        UserDetailPageActivity.startActivity(UserWalletActivity.this, relateUid);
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
                    // For example, with 20 rows loaded the next page is asked for only when row 19
                    // is the last visible row. An empty list never pages, because of the size
                    // check above.
                    if (layoutManager instanceof LinearLayoutManager
                            && ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() == mList.size() - 1) {
                        getData();
                    }
                }
            }
        });
        // First request: page goes from 0 to 1, so success clears the list and fills in the total.
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A withdrawal changes the balance, so it is read again whenever the screen shows.
        if (tv_money != null) {
            // The balance is the int stored under the key money, formatted with the 元 suffix. The
            // null check skips this step if tv_money has not been found yet.
            tv_money.setText(FormatUtil.formatMoney(Preference.getInt(this, "money"), "元", false));
        }
    }

    private void getData() {
        loading = true;
        // Pre-increment: page is advanced before the request, so on a failure it must be stepped
        // back, which failed does while loading is set.
        userPresenter.getMoneyRecord(++page);
    }

    @Override
    public void success(int flag, Object object) {
        // Replies with another flag or of another type are ignored here and leave loading and
        // canLoad as they were.
        if (flag == GET_MONEY_RECORD && object instanceof MoneyRecordResponse) {
            MoneyRecordResponse response = (MoneyRecordResponse) object;
            loading = false;
            canLoad = true;
            // Page 1 replaces the list and sets the total; later pages only append.
            if (page == 1) {
                mList.clear();
                tv_total.setText(String.format("累计收入：%s", FormatUtil.formatMoney(response.getTotalIncome(), "元", false)));
            }
            ArrayList<MoneyRecordResponse.Records> records = response.getRecords();
            // A short or empty page is the last one.
            if (records == null || records.size() < PAGE_SIZE) {
                canLoad = false;
            }
            // A null records list adds nothing but still refreshes the adapter and the empty view.
            // A page of 20 keeps canLoad true, and a page of 7 ends paging.
            if (records != null) {
                mList.addAll(records);
            }
            adapter.setData(mList);
            // The empty view shows only when no page has brought any record.
            layout_empty.setVisibility(mList.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void failed(String msg) {
        // Only a failure while a request is pending undoes the page step, so the next getData asks
        // for the same page again. For example, page 3 fails, page falls back to 2, and the next
        // scroll asks for 3. canLoad is left as it was.
        if (loading) {
            page--;
        }
        loading = false;
        ToastUtil.show(this, msg);
    }

    @Override
    protected void onDestroy() {
        // The presenter is detached before the base class tears down, which ends its link to this
        // view.
        userPresenter.detachView();
        super.onDestroy();
    }
}
