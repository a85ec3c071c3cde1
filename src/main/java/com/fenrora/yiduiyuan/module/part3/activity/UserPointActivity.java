/*
 * Screen that lists point packages read from a raw JSON resource and opens PayActivity for the one
 * tapped. parseCharge builds the list with an extra leading item that holds the value stored under
 * key_agent_point, then a trailing blank item, and hands the list to YDY_ChargePointAdapter. After
 * setup, the activity listens on EventBus so that event 19999 can refresh that leading item from
 * preferences.
 */
package com.fenrora.yiduiyuan.module.part3.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.adapter.YDY_ChargePointAdapter;
import com.fenrora.yiduiyuan.base.AgentPoint;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.module.common.PayActivity;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.widget.WrapContentLinearLayoutManager;

import java.io.InputStream;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

public class UserPointActivity extends BaseActivity{


	private RecyclerView recyclerView;
	private YDY_ChargePointAdapter adapter;
	/**
	 * Index 0 is the stored-point row and the last index is a blank row; the packages from the raw
	 * resource sit in between.
	 */
	private ArrayList<AgentPoint> chargeList;
    public static void startActivity(Context context)
    {
        Intent intent = new Intent(context,UserPointActivity.class);
        context.startActivity(intent);
    }

    
    @Override
	protected void setFitsSystemWindows(boolean fitsSystemWindows) {
		super.setFitsSystemWindows(false);
	}
    
	/**
	 * Reads the whole resource into one buffer sized by available() and parses it as a JSON array
	 * of AgentPoint. With three entries in the array, the list holds five items and the packages
	 * sit at positions 1 to 3. Any exception is swallowed, leaving adapter null and the list
	 * without an adapter, and finally closes the stream in every case.
	 */
	private void parseCharge() {
		InputStream is = null;
		try {
			is = getResources().openRawResource(R.raw.agentpoint);
	        int length = is.available();
	        byte[] buffer = new byte[length];
	        is.read(buffer);
	        String charge = new String(buffer);
	        JSONArray jsonArray = new JSONArray(charge);
			Gson gson = new Gson();
		    chargeList = new ArrayList<AgentPoint>();

			chargeList.add(new AgentPoint());
			chargeList.get(0).setPoint(Preference.getInt(this,"key_agent_point"));
		    for (int i=0;i<jsonArray.length();i++) {
		    	AgentPoint charge2 = gson.fromJson(jsonArray.get(i).toString(), AgentPoint.class);
		    	chargeList.add(charge2);
			}
			chargeList.add(new AgentPoint());
			adapter = new YDY_ChargePointAdapter(this, chargeList, new OnItemClickHandler() {
				@Override
				public void onItemClick(int position) {
					// Sends the tapped item's id, price and point to PayActivity with the type
					// "point".
					PayActivity.startActivity(UserPointActivity.this,chargeList.get(position).getId(), "point", chargeList.get(position).getPrice(), chargeList.get(position).getPoint());
				}
			});
			recyclerView.setAdapter(adapter);

		} catch (Exception e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public void initView() {
		View layout_header = findViewById(R.id.layout_header);
		ImageView header_back = (ImageView) findViewById(R.id.header_back);
		header_back.setImageResource(R.drawable.icon_header_back_white);
		TextView header_title = (TextView) findViewById(R.id.header_title);
		layout_header.setBackgroundResource(R.drawable.bg_header_new);
		
		header_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		header_title.setTextColor(0xffffffff);
		header_title.setText("充值点数");

		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		// Runs after recyclerView is bound, because parseCharge sets the adapter on it.
		parseCharge();
		EventBus.getDefault().register(this);

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(CustomEvent customEvent){
		switch (customEvent.getType()){
			case 19999:
				if (adapter != null && chargeList != null){
					if (chargeList.get(0) != null){
						chargeList.get(0).setPoint(Preference.getInt(this,"key_agent_point"));
						adapter.notifyDataSetChanged();

					}
				}
				break;
		}
	}
	@Override
	protected void onDestroy() {
		// Matches the registration done in initView.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public int layoutResId() {
		return R.layout.activity_user_diamond;
	}

	@Override
	public void parseIntent() {
		
	}

}
