package com.fenrora.yiduiyuan.module.part3.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.adapter.YDY_KeepAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_PunishAdapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.shortResponse.KeepResponse;
import com.fenrora.yiduiyuan.response.shortResponse.PunishResponse;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;

/**
 * Supervisor back office: entries to the income, team, bind, appoint and gold upgrade screens,
 * and two lists below them, the team's relegation standing (getRelegation) and the punishment
 * notices (getPunish).
 */
public class DDManagerActivity extends BaseActivity implements UserView, View.OnClickListener {

    private static final int TAB_KEEP = 0;
    private static final int TAB_PUNISH = 1;

    private UserPresenter userPresenter;
    private RecyclerView recyclerView;
    private ArrayList<KeepResponse.Matchmaker> keepList;
    private ArrayList<PunishResponse.PunishInfo> punishList;
    private YDY_KeepAdapter keepAdapter;
    private YDY_PunishAdapter punishAdapter;
    private TextView tv_tab_keep, tv_tab_punish;
    private View layout_empty;
    private int curTab = TAB_KEEP;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, DDManagerActivity.class));
    }

    @Override
    public int layoutResId() {
        return R.layout.activity_dd_manager;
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
        header_title.setText("督导后台");

        findViewById(R.id.tv_dd_income).setOnClickListener(this);
        findViewById(R.id.tv_dd_team).setOnClickListener(this);
        findViewById(R.id.tv_dd_bind).setOnClickListener(this);
        findViewById(R.id.tv_dd_renming).setOnClickListener(this);
        findViewById(R.id.tv_dd_gold).setOnClickListener(this);
        tv_tab_keep = (TextView) findViewById(R.id.tv_tab_keep);
        tv_tab_punish = (TextView) findViewById(R.id.tv_tab_punish);
        tv_tab_keep.setOnClickListener(this);
        tv_tab_punish.setOnClickListener(this);
        layout_empty = findViewById(R.id.layout_empty);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        keepList = new ArrayList<>();
        punishList = new ArrayList<>();
        keepAdapter = new YDY_KeepAdapter(this, keepList, new OnItemClickHandler() {
            @Override
            public void onItemClick(int position) {
                // A kept matchmaker carries only a name and an income, so a row opens nothing.
            }
        });
        punishAdapter = new YDY_PunishAdapter(this, punishList);
        showTab(TAB_KEEP);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dd_income:
                DDIncomeActivity.startActivity(this);
                break;
            case R.id.tv_dd_team:
                DDTeamActivity.startActivity(this);
                break;
            case R.id.tv_dd_bind:
                DDBindActivity.startActivity(this);
                break;
            case R.id.tv_dd_renming:
                DDRenMingActivity.startActivity(this);
                break;
            case R.id.tv_dd_gold:
                LevelUpToGoldActivity.startActivity(this);
                break;
            case R.id.tv_tab_keep:
                showTab(TAB_KEEP);
                break;
            case R.id.tv_tab_punish:
                showTab(TAB_PUNISH);
                break;
        }
    }

    /**
     * Puts the tab's adapter on the list and asks for its data again.
     */
    private void showTab(int tab) {
        curTab = tab;
        tv_tab_keep.setTextColor(tab == TAB_KEEP ? 0xffff5e87 : 0xff666666);
        tv_tab_punish.setTextColor(tab == TAB_PUNISH ? 0xffff5e87 : 0xff666666);
        if (tab == TAB_KEEP) {
            recyclerView.setAdapter(keepAdapter);
            layout_empty.setVisibility(keepList.size() == 0 ? View.VISIBLE : View.GONE);
            userPresenter.getRelegation();
        } else {
            recyclerView.setAdapter(punishAdapter);
            layout_empty.setVisibility(punishList.size() == 0 ? View.VISIBLE : View.GONE);
            userPresenter.getPunish();
        }
    }

    @Override
    public void success(int flag, Object object) {
        switch (flag) {
            case GET_DD_KEEP:
                if (object instanceof KeepResponse) {
                    keepList.clear();
                    if (((KeepResponse) object).getMatchmakers() != null) {
                        keepList.addAll(((KeepResponse) object).getMatchmakers());
                    }
                    keepAdapter.setData(keepList);
                    if (curTab == TAB_KEEP) {
                        layout_empty.setVisibility(keepList.size() == 0 ? View.VISIBLE : View.GONE);
                    }
                }
                break;
            case GET_PUNISH:
                if (object instanceof PunishResponse) {
                    punishList.clear();
                    if (((PunishResponse) object).getPunishInfos() != null) {
                        punishList.addAll(((PunishResponse) object).getPunishInfos());
                    }
                    punishAdapter.setData(punishList);
                    if (curTab == TAB_PUNISH) {
                        layout_empty.setVisibility(punishList.size() == 0 ? View.VISIBLE : View.GONE);
                    }
                }
                break;
        }
    }

    @Override
    public void failed(String msg) {
        ToastUtil.show(this, msg);
    }

    @Override
    protected void onDestroy() {
        userPresenter.detachView();
        super.onDestroy();
    }
}
