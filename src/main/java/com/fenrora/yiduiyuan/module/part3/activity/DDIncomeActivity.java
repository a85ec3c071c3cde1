/*
 * Shows an income screen: a row of tab headers above a StaticViewPager holding three
 * IncomeFragment pages, created with type 0, 1 and 2. Tapping a header calls changeTitle, which
 * restyles the old and new headers and stores the new index in curPos. It then posts that index as
 * CustomEvent 33333 and moves the pager to it without animation.
 */
package com.fenrora.yiduiyuan.module.part3.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.adapter.YDY_FragPagerAdapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.module.part3.fragment.IncomeFragment;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.shortResponse.TeamListResponse;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.StaticViewPager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class DDIncomeActivity extends BaseActivity implements UserView {
    private RelativeLayout layout_title;
    private StaticViewPager pager;
    /**
     * Index of the selected header and page. It starts at 0, matching the pager's first page, so
     * tapping the first tab at start changes nothing.
     */
    private int curPos;


    @Override
    public void success(int code, Object data) {
        switch (code) {
            case 11005:
                if (data instanceof TeamListResponse) {
                }
                break;
        }
    }


    @Override
    public void failed(String message) {
        ToastUtil.show(this, message);
    }

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, DDIncomeActivity.class));
    }

    @Override
    protected void setFitsSystemWindows(boolean fitsSystemWindows) {
        super.setFitsSystemWindows(false);
    }

    @Override
    public void parseIntent() {

    }

    /**
     * Returns at once when the position is already selected. Each header must be a RelativeLayout
     * whose child 0 is a TextView and child 1 the underline, because both are read by index. For
     * example, moving from 0 to 2 sets tab 0 back to 14sp with its underline hidden and enlarges
     * tab 2 to 18sp with its underline shown. It then sets curPos to 2, posts event 33333 with 2
     * and shows page 2.
     */
    private void changeTitle(int position) {
        if (curPos != position) {
            RelativeLayout layout_old = (RelativeLayout) layout_title.getChildAt(curPos);
            TextView tv_old = (TextView) layout_old.getChildAt(0);
            View line_old = layout_old.getChildAt(1);
            tv_old.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            line_old.setVisibility(View.INVISIBLE);

            RelativeLayout layout_new = (RelativeLayout) layout_title.getChildAt(position);
            TextView tv_new = (TextView) layout_new.getChildAt(0);
            View line_new = layout_new.getChildAt(1);
            tv_new.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            line_new.setVisibility(View.VISIBLE);

            curPos = position;
            EventBus.getDefault().post(new CustomEvent(33333, curPos));
            pager.setCurrentItem(curPos, false);
        }
    }

    @Override
    public void initView() {
        View layout_header = findViewById(R.id.layout_header);
        ImageView header_back = findViewById(R.id.header_back);
        TextView header_title = findViewById(R.id.header_title);
        layout_header.setBackgroundResource(R.drawable.bg_header_new);
        header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        header_title.setText("收入明细");

        layout_title = findViewById(R.id.layout_title);
        // Each header stores its own index as its tag, so the same listener works for every tab.
        // Header i selects pager page i, which lines up only while the header count matches the
        // three fragments.
        for (int i = 0; i < layout_title.getChildCount(); i++) {
            RelativeLayout layout_child = (RelativeLayout) layout_title.getChildAt(i);
            layout_child.setTag(i);
            layout_child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int) v.getTag();
                    changeTitle(index);
                }
            });
        }

        // The type value in each bundle is the only thing that sets the three fragments apart.
        ArrayList<Fragment> fragments = new ArrayList<>();
        Bundle bundle1 = new Bundle();
        bundle1.putInt("type", 0);
        Bundle bundle2 = new Bundle();
        bundle2.putInt("type", 1);
        Bundle bundle3 = new Bundle();
        bundle3.putInt("type", 2);
        fragments.add(IncomeFragment.NewInstance(bundle1));
        fragments.add(IncomeFragment.NewInstance(bundle2));
        fragments.add(IncomeFragment.NewInstance(bundle3));

        pager = findViewById(R.id.pager);
        YDY_FragPagerAdapter adapter = new YDY_FragPagerAdapter(getSupportFragmentManager(), fragments);
        pager.setAdapter(adapter);
        // An offscreen limit equal to the page count keeps every fragment alive while tabs are
        // switched.
        pager.setOffscreenPageLimit(fragments.size());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int layoutResId() {
        return R.layout.activity_manager_dd_income;
    }


}
