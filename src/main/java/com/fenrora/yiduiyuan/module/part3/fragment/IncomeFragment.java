/*
 * Lists the user's earnings for one period chosen by the "type" argument: 0 for the day, 1 for the
 * month, 2 for all time. onCreateView builds all three lists and adapters but attaches only the
 * one matching type, and only type 0 fetches data there. getData issues the matching presenter
 * request when a 33333 event arrives. Replies return through success keyed 11006, 11007 and 11008,
 * each setting the heading, the total and the rows of its own list. Tapping a day row opens a
 * per-user detail, tapping a month row opens that day's detail, and all-time rows do nothing.
 */
package com.fenrora.yiduiyuan.module.part3.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.adapter.YDY_AllIncomeAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_DayIncomeAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_MonthIncomeAdapter;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.module.part3.activity.DDIncomeDetailActivity;
import com.fenrora.yiduiyuan.module.part3.activity.MonthDetailActivity;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.shortResponse.AllIncomeResponse;
import com.fenrora.yiduiyuan.response.shortResponse.DayIncomeResponse;
import com.fenrora.yiduiyuan.response.shortResponse.MonthIncomeResponse;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述：用户获得的收益
 */
public class IncomeFragment extends Fragment implements UserView {

    private Context mContext;
    /**
     * Period selector read from the arguments; 0 when the key is absent.
     */
    private int type;
    private ArrayList<DayIncomeResponse.DayRecords> mList1;
    private ArrayList<MonthIncomeResponse.MonthRecords> mList2;
    private ArrayList<AllIncomeResponse.AllRecords> mList3;
    private YDY_DayIncomeAdapter YDYDayIncomeAdapter;
    private YDY_MonthIncomeAdapter monthIncomeAdapter;
    private YDY_AllIncomeAdapter YDYAllIncomeAdapter;
    private TextView tv_income1, tv_income2;
    private UserPresenter userPresenter;

    @Override
    public void success(int type, Object response) {
        // Each case checks the reply's class before casting, so a mismatched object is skipped
        // without error.
        switch (type){
            case 11006:
                if (response instanceof DayIncomeResponse) {
                    DayIncomeResponse res = (DayIncomeResponse) response;
                    tv_income1.setText("你今日获得分成");
                    tv_income2.setText(FormatUtil.formatMoney(res.getTotalAmount(), "", false));
                    // Clearing and redrawing first means a reply with null or no records shows an
                    // empty list while the total still updates.
                    mList1.clear();
                    YDYDayIncomeAdapter.notifyDataSetChanged();
                    if (res.getRecords() != null && res.getRecords().size() > 0) {
                        mList1.addAll(res.getRecords());
                        YDYDayIncomeAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case 11007:
                if (response instanceof MonthIncomeResponse) {
                    MonthIncomeResponse res = (MonthIncomeResponse) response;
                    tv_income1.setText("你本月获得分成");
                    tv_income2.setText(FormatUtil.formatMoney(res.getTotalAmount(), "", false));
                    mList2.clear();
                    monthIncomeAdapter.notifyDataSetChanged();
                    if (res.getRecords() != null && res.getRecords().size() > 0) {
                        mList2.addAll(res.getRecords());
                        monthIncomeAdapter.notifyDataSetChanged();
                    }
                }

                break;
            case 11008:
                if (response instanceof AllIncomeResponse) {
                    AllIncomeResponse res = (AllIncomeResponse) response;
                    tv_income1.setText("你累计获得分成");
                    tv_income2.setText(FormatUtil.formatMoney(res.getTotalAmount(), "", false));
                    mList3.clear();
                    YDYAllIncomeAdapter.notifyDataSetChanged();
                    if (res.getRecords() != null && res.getRecords().size() > 0) {
                        mList3.addAll(res.getRecords());
                        YDYAllIncomeAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    @Override
    public void failed(String errorMsg) {
        ToastUtil.show(mContext, errorMsg);
    }

    /**
     * Arguments go through setArguments, so type is known before onCreateView runs.
     */
    public static IncomeFragment NewInstance(Bundle bundle) {
        IncomeFragment detailFragment = new IncomeFragment();
        detailFragment.setArguments(bundle);
        return detailFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        if (args != null) {
            type = args.getInt("type", 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // onCreateView can run again when the view is recreated while onDestroy runs once. For
        // that reason the old presenter is detached before a new one is attached, and EventBus
        // registration is guarded against a second register.
        if (userPresenter != null) {
            userPresenter.detachView();
        }
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        View view = inflater.inflate(R.layout.fragment_income, container, false);
        tv_income1 = (TextView) view.findViewById(R.id.tv_income1);
        tv_income2 = (TextView) view.findViewById(R.id.tv_income2);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
        // Lists are rebuilt with each view, so rows from an earlier view are not carried over.
        mList1 = new ArrayList<>();
        mList2 = new ArrayList<>();
        mList3 = new ArrayList<>();
        YDYDayIncomeAdapter = new YDY_DayIncomeAdapter(mContext, mList1, new OnItemClickHandler() {
            @Override
            public void onItemClick(int position) {
                DayIncomeResponse.DayRecords records = mList1.get(position);
                // Opens the per-user detail with the fields of the tapped day record.
                DDIncomeDetailActivity.startActivity(mContext, records.getUid(), records.getNickName(), records.getAvatar(), records.getGender(), records.getType());
            }
        });
        monthIncomeAdapter = new YDY_MonthIncomeAdapter(mContext, mList2, new OnItemClickHandler() {
            @Override
            public void onItemClick(int position) {
                MonthIncomeResponse.MonthRecords records = mList2.get(position);
                MonthDetailActivity.startActivity(mContext, records.getDay());
            }
        });
        YDYAllIncomeAdapter = new YDY_AllIncomeAdapter(mContext, mList3, new OnItemClickHandler() {
            @Override
            public void onItemClick(int position) {

            }
        });

        // Types 1 and 2 only attach their adapter, and their data arrives after a 33333 event
        // calls getData. Any other type attaches no adapter.
        switch (type) {
            case 0:
                recyclerView.setAdapter(YDYDayIncomeAdapter);
                userPresenter.getDayIncome();
                break;
            case 1:
                recyclerView.setAdapter(monthIncomeAdapter);
                break;
            case 2:
                recyclerView.setAdapter(YDYAllIncomeAdapter);
                break;
        }

        return view;
    }

    private void getData() {
        // Maps type to its presenter request; an unknown type sends nothing.
        switch (type) {
            case 0:
                userPresenter.getDayIncome();
                break;
            case 1:
                userPresenter.getMonthIncome();
                break;
            case 2:
                userPresenter.getAllIncome();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent event) {
        // A 33333 event with non-empty content reloads every income fragment. Otherwise its time
        // value, cast to int, picks the one to reload; for example, time 1 reloads only the
        // monthly list.
        if (event.getType() == 33333) {
            if (FormatUtil.isNotEmpty(event.getContent())) {
                getData();
            } else {
                if ((int) event.getTime() == type) {
                    getData();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the presenter and the EventBus registration made in onCreateView.
        userPresenter.detachView();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
