/*
 * Lets the user spend stored money on diamond packages fetched from the server. initView attaches
 * a UserPresenter, registers on EventBus, sets up a two-column grid and asks the presenter for the
 * list, which arrives in success as method 20035. Clicking an item stores it in chargeBean and
 * shows a reused confirm dialog. Confirming sends a "hall.hallHandler.exchange" request with the
 * item's id and records the item as exchangingBean. ExchangeResultHandler turns the reply into an
 * EventBus event, and onEvent updates the stored balances and the money label on the main thread.
 */
package com.fenrora.yiduiyuan.module.part3.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.adapter.YDY_ExchangeAdapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.Charge;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ParseErrorUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserDiamondExchangeActivity extends BaseActivity implements UserView {
    private RecyclerView recyclerView;
    /**
     * The same list instance is given to the adapter, and success clears and refills it in place.
     */
    private ArrayList<Charge> chargeList;
    private YDY_ExchangeAdapter adapter;
    private TextView tv_money;
    private AlertDialog confirmDialog;
    private UserPresenter userPresenter;
    /**
     * chargeBean is the item last clicked and the one shown in the dialog. exchangingBean is only
     * set once a request is sent, so the 31008 branch credits the item that was actually
     * requested.
     */
    private Charge chargeBean;
    private Charge exchangingBean;
    @Override
    public int layoutResId() {
        return R.layout.activity_user_diamond_exchange;
    }

    @Override
    public void parseIntent() {
    }

    public static void startActivity(Context context){
        Intent intent=new Intent(context,UserDiamondExchangeActivity.class);
        context.startActivity(intent);
    }
    @Override
    protected void setFitsSystemWindows(boolean hasFitsSystemWindows) {
        super.setFitsSystemWindows(false);
    }


    @Override
    public void initView() {
        // The presenter is attached and EventBus registered before getExchange can produce
        // callbacks. Both are undone in onDestroy.
        userPresenter=new UserPresenter();
        userPresenter.attachView(this);
        EventBus.getDefault().register(this);
        View headerBack = findViewById(R.id.header_back);
        TextView headerTitle = (TextView) findViewById(R.id.header_title);
        headerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        headerTitle.setText("爱心兑换");
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_money.setText(FormatUtil.formatMoney(Preference.getInt(this,"money"),null,false));
        recyclerView=(RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this,2));
        chargeList=new ArrayList<>();
        // The click handler only selects an item and asks for confirmation; nothing is sent until
        // the positive button is pressed.
        adapter = new YDY_ExchangeAdapter(this,chargeList, new OnItemClickHandler() {
            @Override
            public void onItemClick(int position) {
                chargeBean=chargeList.get(position);
                showConfirmDialog();
            }
        });
        recyclerView.setAdapter(adapter);
        ((TextView) findViewById(R.id.item_kf)).setText(String.format("客服微信：%s",Preference.getString(this,"key_wx")));
        // Asynchronous; the list comes back through success with method 20035, or an error message
        // through failed.
        userPresenter.getExchange();
    }

    @Override
    public void success(int method, Object data) {
        // Only a Gson JsonArray is accepted. It goes through toString into an org.json JSONArray,
        // and each element is parsed back into a Charge. If anything throws, setData is skipped.
        if(method==20035 && data instanceof JsonArray){
            try {
                JSONArray jsonArray = new JSONArray(data.toString());
                Gson gson = new Gson();
                chargeList.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    Charge bean = gson.fromJson(jsonArray.get(i).toString(), Charge.class);
                    chargeList.add(bean);
                }
                adapter.setData(chargeList);
            }catch (Exception e){
            }
        }
    }

    @Override
    public void failed(String errMsg) {
        ToastUtil.show(this,errMsg);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent event) {
        switch (event.getType()) {
            // Rereads "money" from Preference and redraws the label. The 31008 branch below posts
            // this event after saving the new money value.
            case 50009:
                tv_money.setText(FormatUtil.formatMoney(Preference.getInt(this,"money"),null,false));
                break;
            case 31008:
                // ExchangeResultHandler posts 31008 on code 200. The exchanged item's diamond count
                // is added to the stored balance here, so a balance of 100 plus an item of 50
                // saves 150; its price (in yuan) comes off the stored money (in fen), which 50009
                // redraws.
                if(exchangingBean!=null){
                    int diamond = Preference.getInt(this, "diamond");
                    int money = Preference.getInt(this, "money");
                    Preference.saveInt(this, "diamond", diamond+exchangingBean.getDiamond());
                    // Gson-free conversion of the price string to an integer. For example, "12.5"
                    // gives Math.round(1250.0f), which is 1250.
                    Preference.saveInt(this, "money", money-Math.round(Float.parseFloat(exchangingBean.getPrice())*100));
                    EventBus.getDefault().post(new CustomEvent(50009));
                    ToastUtil.show(this,String.format("成功兑换%s爱心",exchangingBean.getDiamond()));
                }
                break;
        }
    }
    private void showConfirmDialog() {
        // The dialog is built once and reused. Its message is reset from chargeBean on every show.
        if (confirmDialog == null) {
            confirmDialog = new AlertDialog.Builder(this)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The dialog is dismissed before the request starts, so a second tap
                            // cannot confirm the same prompt again.
                            if (confirmDialog != null) confirmDialog.dismiss();
                            startExchange();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (confirmDialog != null) confirmDialog.dismiss();
                        }
                    })
                    .create();
        }

        if (chargeBean != null) {
            confirmDialog.setMessage(String.format("是否确定兑换爱心%s颗？",chargeBean.getDiamond()));
            confirmDialog.show();
        }
    }

    private void startExchange() {
        // No-op when nothing has been selected.
        if (chargeBean== null) return;
        try {
            JSONObject param = new JSONObject();
            param.put("exchangeId", chargeBean.getId());
            // Set only after the parameter is built, so a failure in put leaves the previous
            // exchangingBean untouched.
            exchangingBean = chargeBean;
            // The reply arrives later on ExchangeResultHandler, not in this method.
            XQApplication.getClient(this).request("hall.hallHandler.exchange", param.toString(), new ExchangeResultHandler(this));
        } catch (Exception e) {
            ToastUtil.show(this,"兑换失败");
        }
    }

    /**
     * Static, holding the activity only through a WeakReference, so a pending request does not
     * keep the activity reachable. Replies are dropped once it is collected or destroyed.
     */
    private static class ExchangeResultHandler implements OnDataHandler {
        private WeakReference<UserDiamondExchangeActivity> activityRef;

        private ExchangeResultHandler(UserDiamondExchangeActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            if (activityRef.get() == null || activityRef.get().isDestroyed()) return;
            // The body JSON is read into a BaseResponse, and only its code decides which event is
            // posted.
            BaseResponse baseResponse = new Gson().fromJson(data.getBodyJson().toString(), BaseResponse.class);
            if (baseResponse.getCode() == 200) {
                // The reply is attached as payload, but the 31008 branch in onEvent reads
                // exchangingBean rather than this payload.
                EventBus.getDefault().post(new CustomEvent(31008, data));
            } else {
                // Carries the parsed error text. This activity's onEvent has no case for 15002.
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
            }
        }
    }
    @Override
    protected void onDestroy() {
        // Detaches the presenter and unregisters from EventBus before the base class tears down,
        // so late events and presenter callbacks stop reaching this instance.
        userPresenter.detachView();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
