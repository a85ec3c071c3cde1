/*
 * Shows the gift ranking for one uid. initView attaches the presenter, builds a reusable tip
 * dialog and the list, and then requests the ranking. success rebuilds the list for code 10008 and
 * marks the first row with type 1. That row is either the top entry when its score is at least
 * 1000, or a blank entry inserted in front. Tapping a row with an empty uid shows the tip dialog;
 * any other row opens that user's detail page.
 */
package com.fenrora.yiduiyuan.module.part2.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.adapter.YDY_FansAdapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.handler.OnItemChildClickHandler;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.shortResponse.RankFansResponse;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;

/**
 * 15天礼物赠送榜
 */
public class UserFansActivity extends BaseActivity implements UserView {

    private String uid;
    private ArrayList<RankFansResponse.Fans> mList;
    private YDY_FansAdapter adapter;

    private UserPresenter userPresenter;

    /**
     * Built once in initView and shown again on each tap on a row with an empty uid.
     */
    private AlertDialog dialog;
    private View dialogView;

    @Override
    public int layoutResId() {
        return R.layout.activity_user_fans;
    }

    @Override
    protected void setFitsSystemWindows(boolean fitsSystemWindows) {
        super.setFitsSystemWindows(false);
    }

    public static void startActivity(Context context, String uid) {
        Intent intent = new Intent(context, UserFansActivity.class);
        intent.putExtra("uid", uid);
        context.startActivity(intent);
    }

    @Override
    public void parseIntent() {
        uid = getIntent().getStringExtra("uid");
    }

    @Override
    public void initView() {
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);

        dialog = new AlertDialog.Builder(this).create();
        // Inflated without a parent, because it becomes the dialog's content only after show.
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_tip, null);
        dialogView.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        View header = findViewById(R.id.layout_header);
        View back = findViewById(R.id.header_back);
        TextView title = findViewById(R.id.header_title);

        header.setBackgroundResource(R.drawable.bg_btn_new_type2_rect);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        title.setText("15天礼物赠送榜");

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        mList = new ArrayList<>();
        adapter = new YDY_FansAdapter(this, mList, new OnItemChildClickHandler() {
            @Override
            public void onItemClick(int position, String uid) {
                if (FormatUtil.isEmpty(uid)) {
                    // setContentView comes after show because an AlertDialog installs its own
                    // content when first shown, which would replace a view set earlier.
                    dialog.show();
                    dialog.setContentView(dialogView);
                } else {
                    UserDetailPageActivity.startActivity(UserFansActivity.this, uid);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));

        // Requested last, once the adapter exists, so success can fill the list.
        userPresenter.getRankFans(uid);
    }


    @Override
    public void success(int what, Object object) {
        if (what == 10008 && object instanceof RankFansResponse) {
            RankFansResponse response = (RankFansResponse) object;
            ArrayList<RankFansResponse.Fans> rankList = response.getFansList();
            // Cleared and refreshed first, so an empty or null ranking leaves an empty list.
            mList.clear();
            adapter.notifyDataSetChanged();
            if (rankList != null && rankList.size() > 0) {
                // For example, if the top score is 800, a blank type-1 entry goes in front and n
                // ranks give n+1 rows. If it is 1200, the top entry itself becomes type 1 and
                // there are n rows.
                if (rankList.get(0).getScore() < 1000) {
                    RankFansResponse.Fans fans = new RankFansResponse.Fans();
                    fans.setType(1);
                    mList.add(fans);
                } else {
                    rankList.get(0).setType(1);
                }
                mList.addAll(rankList);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void failed(String error) {
        ToastUtil.show(this, error);
    }

    @Override
    protected void onDestroy() {
        // Stops presenter results from reaching the destroyed activity.
        userPresenter.detachView();
        super.onDestroy();
    }
}
