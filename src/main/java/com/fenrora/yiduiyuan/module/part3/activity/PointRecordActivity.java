/*
 * Lists the point records fetched once in initView through UserPresenter.getPointRecord. The reply
 * comes back through success, which refills mList, hands it to the adapter with setData and
 * toggles the empty layout. failed only shows the message.
 */
package com.fenrora.yiduiyuan.module.part3.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.adapter.YDY_PointRecordAdapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.shortResponse.PointRecordResponse;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;

/**
 * Point records of a matchmaker (top-ups and transfers), loaded once through getPointRecord.
 */
public class PointRecordActivity extends BaseActivity implements UserView {

    private UserPresenter userPresenter;
    /**
     * Created in initView and refilled in place on each accepted reply.
     */
    private ArrayList<PointRecordResponse.PointRecord> mList;
    private YDY_PointRecordAdapter adapter;
    private View layout_empty;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, PointRecordActivity.class));
    }

    @Override
    public int layoutResId() {
        return R.layout.activity_point_record;
    }

    /**
     * This screen takes no extras.
     */
    @Override
    public void parseIntent() {

    }

    @Override
    protected void setFitsSystemWindows(boolean flag) {
        // Ignores flag and always passes false up.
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
        header_title.setText("点数记录");

        layout_empty = findViewById(R.id.layout_empty);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        mList = new ArrayList<>();
        adapter = new YDY_PointRecordAdapter(this, mList);
        recyclerView.setAdapter(adapter);

        // The only request; the list is not reloaded while the screen stays open.
        userPresenter.getPointRecord();
    }

    @Override
    public void success(int flag, Object object) {
        // Only a reply with flag 11001 that carries a PointRecordResponse is taken; any other
        // reply is ignored.
        if (flag == 11001 && object instanceof PointRecordResponse) {
            PointRecordResponse response = (PointRecordResponse) object;
            mList.clear();
            // Null records count as none, so the empty layout shows.
            if (response.getRecords() != null) {
                mList.addAll(response.getRecords());
            }
            // The adapter is given the same list it was built with, after it was cleared and
            // refilled.
            adapter.setData(mList);
            layout_empty.setVisibility(mList.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void failed(String msg) {
        ToastUtil.show(this, msg);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the attachView call in initView.
        userPresenter.detachView();
        super.onDestroy();
    }
}
