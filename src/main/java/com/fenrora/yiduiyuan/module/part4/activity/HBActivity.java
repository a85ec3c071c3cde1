/*
 * Lists the VIP red packets returned by the server. initView sets up the header, the list and a
 * UserPresenter, then calls getVipReward. The reply arrives in success as type 20001 holding a
 * JSON array string, and each element is parsed with Gson into an HBResponse row. The wallet
 * button posts event 40001, which WalletFragment answers by showing its backView, and then closes
 * this screen.
 */
package com.fenrora.yiduiyuan.module.part4.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.adapter.YDY_HBAdapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.shortResponse.HBResponse;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

/**
 * 首页钱包-红包
 *
 */
public class HBActivity extends BaseActivity implements UserView {

    private ArrayList<HBResponse> mList;
    private YDY_HBAdapter adapter;
    private UserPresenter userPresenter;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, HBActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void success(int type, Object object) {
        switch (type) {
            case 20001:
                if (object instanceof String) {
                    // The list is emptied and the adapter refreshed before parsing, so rows from
                    // an earlier reply are not kept. Any parse exception is ignored, and the
                    // second refresh is then skipped.
                    mList.clear();
                    adapter.notifyDataSetChanged();
                    String result = (String) object;
                    try {
                        JSONArray jsonArray = new JSONArray(result);
                        Gson gson = new Gson();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each element is turned back into text and parsed on its own. For
                            // example, a three-element array gives three rows in array order.
                            HBResponse hbResponse = gson.fromJson(jsonArray.get(i).toString(), HBResponse.class);
                            mList.add(hbResponse);
                        }
                        adapter.notifyDataSetChanged();
                    } catch (Exception ignored) {}
                }
                break;

        }
    }

    @Override
    public void failed(String error) {
        ToastUtil.show(this, error);
    }

    @Override
    protected void setFitsSystemWindows(boolean flag) {
        // Ignores the flag and always passes false to the base class.
        super.setFitsSystemWindows(false);
    }

    @Override
    public void parseIntent() {

    }

    @Override
    public void initView() {
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);
        View layout_header = findViewById(R.id.layout_header);
        View header_back = findViewById(R.id.header_back);
        TextView header_title = findViewById(R.id.header_title);
        layout_header.setBackgroundColor(Color.WHITE);
        header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        header_title.setText("领取红包");
        findViewById(R.id.btn_go_to_wallet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new CustomEvent(40001));
                finish();
            }
        });
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        // success changes mList and then calls notifyDataSetChanged on the adapter built with it.
        // Both must exist before the request below can return.
        mList = new ArrayList<>();
        adapter = new YDY_HBAdapter(this, mList);
        recyclerView.setAdapter(adapter);
        // Fetched once, when the view is built.
        userPresenter.getVipReward();
    }

    @Override
    protected void onDestroy() {
        // Detaches before teardown so later presenter results are not delivered to this activity.
        userPresenter.detachView();
        super.onDestroy();
    }

    @Override
    public int layoutResId() {
        return R.layout.activity_wallet_hb;
    }
}
