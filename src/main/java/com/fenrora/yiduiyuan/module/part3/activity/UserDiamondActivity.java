/*
 * Shows a list of charge packages read from a bundled raw JSON resource and lets the user go on to
 * pay for one. initView sets up the header and RecyclerView, then parseCharge builds the list. The
 * list has a leading Charge holding the stored "diamond" balance, one Charge per JSON array
 * element, and a trailing empty Charge. The adapter's click callback opens PayActivity with the
 * id, price and diamond count of the entry at the given position. The activity is registered on
 * EventBus from initView until onDestroy, and an event of type 19999 refreshes the balance shown
 * in the leading entry.
 */
package com.fenrora.yiduiyuan.module.part3.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.adapter.YDY_ChargeAdapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.Charge;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.module.common.PayActivity;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.widget.WrapContentLinearLayoutManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

public class UserDiamondActivity extends BaseActivity{
    private RecyclerView recyclerView;
    private ArrayList<Charge> chargeList;
    private YDY_ChargeAdapter adapter;

    @Override
    public int layoutResId() {
        return R.layout.activity_user_diamond;
    }

    @Override
    public void parseIntent() {
    }

    public static void startActivity(Context context){
        Intent intent=new Intent(context,UserDiamondActivity.class);
        context.startActivity(intent);
    }
    /**
     * The argument is ignored, so this screen always passes false to the base class.
     */
    @Override
    protected void setFitsSystemWindows(boolean hasFitsSystemWindows) {
        super.setFitsSystemWindows(false);
    }

    /**
     * Reads the whole raw resource into a string, parses it as a JSON array, and turns each
     * element into a Charge with Gson. It then builds the adapter and attaches it to recyclerView,
     * so recyclerView must already be set. Any exception leaves adapter and chargeList as far as
     * they got.
     */
    private void parseCharge(){
        InputStream inputStream = null;
        try {
            inputStream = getResources().openRawResource(R.raw.charge);//得到资源
            // The buffer is sized from available() and filled by a single read. The bytes are then
            // decoded with the platform default charset.
            byte[] buffer = new byte[inputStream.available()];// 将inputStream转换为String
            inputStream.read(buffer);
            String chargeStr = new String(buffer);
            JSONArray jsonArray = new JSONArray(chargeStr);
            Gson gson = new Gson();
            chargeList=new ArrayList<>();
            // Position 0 is not a package. It only carries the current diamond balance, which the
            // 19999 event rewrites later.
            chargeList.add(new Charge());
            chargeList.get(0).setDiamond(Preference.getInt(this,"diamond"));
            for (int i = 0; i < jsonArray.length(); i++) {
                Charge bean = gson.fromJson(jsonArray.get(i).toString(), Charge.class);
                chargeList.add(bean);

            }
            // A trailing empty Charge, so the list holds the JSON entries plus two.
            chargeList.add(new Charge());
            adapter = new YDY_ChargeAdapter(this,chargeList,new OnItemClickHandler() {
                @Override
                public void onItemClick(int position) {
                    // The position indexes chargeList directly, so it counts the leading balance
                    // entry too. For example, position 1 is the first JSON package.
                    PayActivity.startActivity(UserDiamondActivity.this,chargeList.get(position).getId(),"diamond",chargeList.get(position).getPrice(),chargeList.get(position).getDiamond());
                }
            });
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    public void initView() {
        View layoutHeader = findViewById(R.id.layout_header);
        View headerBack = findViewById(R.id.header_back);
        TextView headerTitle = (TextView) findViewById(R.id.header_title);
        layoutHeader.setBackgroundColor(getResources().getColor(R.color.navigation_header));
        headerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        headerTitle.setText("爱心购买");
        recyclerView=(RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        // Must come after recyclerView is assigned, because parseCharge calls setAdapter on it.
        parseCharge();
        // Paired with the unregister in onDestroy. Events posted before this point are not
        // delivered here.
        EventBus.getDefault().register(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent event) {
        switch (event.getType()) {
            case 19999:
                // adapter stays null if parseCharge threw before creating it. This check keeps the
                // refresh from running in that case.
                if(adapter!=null&&chargeList!=null&&chargeList.get(0)!=null){
                    chargeList.get(0).setDiamond(Preference.getInt(this,"diamond"));
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
