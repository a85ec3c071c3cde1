/*
 * Shows one received money amount, a count and a list of money records, and leads on to
 * InviteHB2Activity. parseIntent takes a MoneyInfoResponse from the "data" extra. Each onResume
 * requests money info (result type 20037) and the money list (result type 20036), and success
 * applies each reply as it arrives. The list is rebuilt with the user's own row first, made from
 * the saved avatar and name and the current moneyInfoResponse. handler1 and setAnim together make
 * the wallet button pulse once a second until onDestroy stops them.
 */
package com.fenrora.yiduiyuan.module.part4.activity;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.adapter.MoneyListAdapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.shortResponse.MoneyInfoResponse;
import com.fenrora.yiduiyuan.response.shortResponse.MoneyListBean;
import com.fenrora.yiduiyuan.response.shortResponse.MoneyListResponse;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;

/**
 * 首页钱包-领取收徒红包展示页面
 *
 */

public class InviteHBActivity extends BaseActivity implements UserView {

    private ArrayList<MoneyListBean> mList;
    private MoneyListAdapter adapter;

    private MoneyInfoResponse moneyInfoResponse;
    private TextView tv_count, tv_money;
    private View btn_go_to_wallet;
    private UserPresenter userPresenter;

    public static void startActivity(Context context, MoneyInfoResponse moneyInfoResponse) {
        Intent intent = new Intent(context, InviteHBActivity.class);
        // Stored under the "data" key and read back in parseIntent with getSerializableExtra.
        intent.putExtra("data", moneyInfoResponse);
        context.startActivity(intent);
    }

    @Override
    public void success(int type, Object object) {
        switch (type) {
            case 20036:
                if (object instanceof MoneyListResponse) {
                    MoneyListResponse moneyListResponse = (MoneyListResponse) object;
                    // If moneyInfoResponse is null the first row is left out. If the money list is
                    // null, the exception is swallowed and the adapter is not given new data.
                    try {
                        // The count label is set before the list is rebuilt, so it updates even if
                        // building the rows later throws.
                        tv_count.setText(String.format("已领取%s个", moneyListResponse.getMoneyCount()));
                        mList.clear();
                        if (moneyInfoResponse != null) {
                            // moneyInfoResponse is either the intent extra or the most recent
                            // 20037 result, whichever was set last. For that reason the user's row
                            // can hold the newest amount only if the info reply arrived before the
                            // list reply.
                            MoneyListBean upBean = new MoneyListBean();
                            upBean.setAvatar(Preference.getString(this, "avatar"));
                            upBean.setNickName(Preference.getString(this, "userName"));
                            upBean.setCreateTime(moneyInfoResponse.getCreateTime());
                            upBean.setMoney(moneyInfoResponse.getMoney());
                            mList.add(upBean);
                        }
                        mList.addAll(moneyListResponse.getMoneyList());
                        adapter.setData(mList);
                    } catch (Exception ignored) {

                    }
                }
                break;
            case 20037:
                if (object instanceof MoneyInfoResponse) {
                    // Replacing the field also changes the data passed on by the wallet button and
                    // the user's row the next time the list arrives.
                    moneyInfoResponse = (MoneyInfoResponse) object;
                    tv_money.setText(FormatUtil.formatMoney(moneyInfoResponse.getMoney(), "", false));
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
        super.setFitsSystemWindows(false);
    }

    /**
     * Each message runs setAnim, which schedules the next message, so the pulse repeats in a loop.
     */
    private Handler handler1 = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            setAnim();
        }
    };

    /**
     * Scales the button on both axes from 1 to 1.1 at the midpoint and back to 1 over 1000 ms. The
     * next call is scheduled 1000 ms later, so the pulses run back to back.
     */
    private void setAnim(){
        Keyframe keyframe1 = Keyframe.ofFloat(0f, 1f);
        Keyframe keyframe2 = Keyframe.ofFloat(0.5f, 1.1f);
        Keyframe keyframe3 = Keyframe.ofFloat(1f, 1f);
        PropertyValuesHolder valuesHolder1 = PropertyValuesHolder.ofKeyframe("ScaleX", keyframe1, keyframe2, keyframe3);
        PropertyValuesHolder valuesHolder2 = PropertyValuesHolder.ofKeyframe("ScaleY", keyframe1, keyframe2, keyframe3);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(btn_go_to_wallet, valuesHolder1, valuesHolder2);
        objectAnimator.setDuration(1000);
        objectAnimator.start();
        // onDestroy sets handler1 to null, and this check then keeps the loop from being
        // rescheduled.
        if (handler1 != null){
            handler1.sendEmptyMessageDelayed(1, 1000);
        }
    }

    @Override
    public void parseIntent() {
        // Without the extra this stays null, and the wallet button does nothing until a 20037
        // result arrives.
        moneyInfoResponse = (MoneyInfoResponse) getIntent().getSerializableExtra("data");
    }

    @Override
    public void initView() {
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);
        tv_count = findViewById(R.id.tv_count);
        tv_money = findViewById(R.id.tv_money);

        View header_back = findViewById(R.id.header_back);
        TextView header_title = findViewById(R.id.header_title);

        header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btn_go_to_wallet = findViewById(R.id.btn_go_to_wallet);
        btn_go_to_wallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes on only once money info exists, and finishing removes this screen from the
                // back stack.
                if (moneyInfoResponse != null) {
                    InviteHB2Activity.startActivity(InviteHBActivity.this, moneyInfoResponse);
                    finish();
                }
            }
        });
        // Starts the pulse loop. This must come after btn_go_to_wallet is found, because the
        // animator targets it.
        setAnim();
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        mList = new ArrayList<>();
        adapter = new MoneyListAdapter(this, mList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both requests are sent on every resume, so returning to the screen refreshes it. Their
        // replies may come back in either order.
        userPresenter.getMoneyInfo();
        userPresenter.getMoneyList();
    }

    @Override
    protected void onDestroy() {
        userPresenter.detachView();
        // Clears queued pulses and nulls the handler so setAnim cannot schedule another one.
        if (handler1 != null){
            handler1.removeCallbacksAndMessages(null);
            handler1 = null;
        }
        super.onDestroy();
    }

    @Override
    public int layoutResId() {
        return R.layout.activity_invite_hb;
    }
}
