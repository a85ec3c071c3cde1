/*
 * Shows one day's team income split by member. The "day" extra is used twice: as raw text in the
 * header title, and through parseDay as the epoch milliseconds passed to
 * UserPresenter.getMonthDetailIncome. The presenter answers through success, which writes the
 * total and refills mList. mList is the list the adapter was built on, so notifyDataSetChanged
 * redraws the rows; failed only shows the message. initView reads day, so it relies on parseIntent
 * having stored it first.
 */
package com.fenrora.yiduiyuan.module.part3.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.adapter.YDY_DayIncomeAdapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.shortResponse.DayIncomeResponse;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.WrapContentLinearLayoutManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Team income of one day picked in the monthly income list, by member. The day arrives as the
 * "day" extra (yyyyMMdd or epoch milliseconds) and is sent to getMonthDetailIncome as epoch
 * milliseconds; a row opens that member's income detail.
 */
public class MonthDetailActivity extends BaseActivity implements UserView {

    /**
     * Attached in initView and detached in onDestroy; it delivers its replies through success and
     * failed.
     */
    private UserPresenter userPresenter;
    /**
     * Raw "day" extra, or null when the extra is missing, which parseDay turns into the current
     * time.
     */
    private String day;
    /**
     * Shared with the adapter and refilled in place, never replaced, so the adapter keeps seeing
     * the same list.
     */
    private ArrayList<DayIncomeResponse.DayRecords> mList;
    private YDY_DayIncomeAdapter adapter;
    private TextView tv_income;
    private View layout_empty;

    public static void startActivity(Context context, String day) {
        Intent intent = new Intent(context, MonthDetailActivity.class);
        intent.putExtra("day", day);
        context.startActivity(intent);
    }

    @Override
    public int layoutResId() {
        return R.layout.activity_month_detail;
    }

    @Override
    public void parseIntent() {
        day = getIntent().getStringExtra("day");
    }

    @Override
    protected void setFitsSystemWindows(boolean flag) {
        // Ignores flag and always passes false up, whatever the caller asks.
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
        // With an empty or null day the title is only the suffix text; otherwise formatTime6 gets
        // the raw string, not the parsed milliseconds.
        header_title.setText(String.format("%s收入明细", FormatUtil.isNotEmpty(day) ? FormatUtil.formatTime6(day) : ""));

        tv_income = (TextView) findViewById(R.id.tv_income);
        layout_empty = findViewById(R.id.layout_empty);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        mList = new ArrayList<>();
        adapter = new YDY_DayIncomeAdapter(this, mList, new OnItemClickHandler() {
            @Override
            public void onItemClick(int position) {
                // Guards against a position from a stale layout after success cleared the list,
                // which would otherwise throw IndexOutOfBoundsException.
                if (position < mList.size()) {
                    DayIncomeResponse.DayRecords records = mList.get(position);
                    DDIncomeDetailActivity.startActivity(MonthDetailActivity.this, records.getUid(), records.getNickName(), records.getAvatar(), records.getGender(), records.getType());
                }
            }
        });
        recyclerView.setAdapter(adapter);

        // The only request; nothing here reloads the list while the screen stays open.
        userPresenter.getMonthDetailIncome(parseDay(day));
    }

    /**
     * yyyyMMdd (or yyyy-MM-dd) is read as local midnight of that day, a plain number as epoch
     * milliseconds; anything else, null included, gives the current time.
     */
    private static long parseDay(String day) {
        if (FormatUtil.isEmpty(day)) {
            return System.currentTimeMillis();
        }
        String text = day.trim();
        String[] patterns = {"yyyyMMdd", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            // Checking the length first gives each pattern only strings of its own shape: 8
            // characters try only yyyyMMdd, 10 only yyyy-MM-dd, and a 13-digit millisecond value
            // skips both and reaches Long.parseLong.
            if (text.length() != pattern.length()) {
                continue;
            }
            try {
                SimpleDateFormat parser = new SimpleDateFormat(pattern, Locale.CHINA);
                // Strict parsing rejects out-of-range fields such as month 56 instead of rolling
                // them into a later date, which sends the text on to the numeric parse.
                parser.setLenient(false);
                return parser.parse(text).getTime();
            } catch (ParseException e) {
                // Tries the next form.
            }
        }
        // An 8-character text that fails the date parse also lands here, so "12345678" reads as
        // 12345678 milliseconds.
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return System.currentTimeMillis();
        }
    }

    @Override
    public void success(int flag, Object object) {
        if (flag == GET_INCOME_DAY_FROM_MONTH && object instanceof DayIncomeResponse) {
            DayIncomeResponse response = (DayIncomeResponse) object;
            // The total is written even when the reply has no records.
            tv_income.setText(FormatUtil.formatMoney(response.getTotalAmount(), "元", false));
            mList.clear();
            // A null records list leaves mList empty, so the empty layout shows.
            if (response.getRecords() != null) {
                mList.addAll(response.getRecords());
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
        // Undoes the attachView call made in initView before the activity is torn down.
        userPresenter.detachView();
        super.onDestroy();
    }
}
