/*
 * Message tab page holding a ViewPager of four child fragments (Fragment_Msg, Fragment_Friend,
 * Fragment_Group, Fragment_NearBy2) with a row of title tabs above it. Tapping a tab sets the
 * pager's current item, and the page-change listener then calls changeTab, which sends a page-load
 * trace through UserPresenter for the first three pages, posts a CustomEvent for the page, and
 * restyles the tabs. The fragment is also an EventBus subscriber: a type-7000 event re-sends the
 * trace for whichever page is current. The presenter and the subscription are set up in
 * onCreateView and released in onDestroy.
 */
package com.fenrora.yiduiyuan.module.part1;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.adapter.YDY_FragPagerAdapter;
import com.fenrora.yiduiyuan.module.part1.fragment.Fragment_Friend;
import com.fenrora.yiduiyuan.module.part1.fragment.Fragment_Group;
import com.fenrora.yiduiyuan.module.part1.fragment.Fragment_Msg;
import com.fenrora.yiduiyuan.module.part1.fragment.Fragment_NearBy2;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.DeviceUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageFragment extends Fragment implements UserView {

    /**
     * Context captured in onAttach and passed to DeviceUtil.getTrackMap when building trace maps.
     */
    private Context activity;
    private LinearLayout layout_title;
    private ViewPager pager;
    private UserPresenter userPresenter;

    public static MessageFragment newInstance(Bundle args) {
        MessageFragment fragment = new MessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * pos is a pager index from 0 to 3; page 3 posts event 11000 but sends no trace, while pages 0
     * to 2 each send a trace tagged msg, friend or group.
     */
    private void changeTab(int pos) {
        switch (pos) {
            case 0:
                userPresenter.traceAll(DeviceUtil.getTrackMap(activity, "1010100000000", "消息页面", "页面加载", null, "msg"));
                EventBus.getDefault().post(new CustomEvent(11006));
                break;
            case 1:
                userPresenter.traceAll(DeviceUtil.getTrackMap(activity, "1010100000000", "消息页面", "页面加载", null, "friend"));
                EventBus.getDefault().post(new CustomEvent(11008));
                break;
            case 2:
                userPresenter.traceAll(DeviceUtil.getTrackMap(activity, "1010100000000", "消息页面", "页面加载", null, "group"));
                EventBus.getDefault().post(new CustomEvent(11009));
                break;
            case 3:
                EventBus.getDefault().post(new CustomEvent(11000));
                break;
        }

        // Assumes every child of layout_title is a RelativeLayout whose child 0 is the label
        // TextView and child 1 the dot; selecting page 2, for example, sets the third label to
        // 32sp with its dot visible and the others to 21sp with dots hidden.
        for (int i = 0, n = layout_title.getChildCount(); i < n; i++) {
            RelativeLayout layout_tab = (RelativeLayout) layout_title.getChildAt(i);
            TextView txt_tag = (TextView) layout_tab.getChildAt(0);
            View view_dot = layout_tab.getChildAt(1);
            if (i != pos) {
                txt_tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
                view_dot.setVisibility(View.INVISIBLE);
            } else {
                txt_tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
                view_dot.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_part_message, container, false);

        userPresenter = new UserPresenter();
        userPresenter.attachView(this);

        // Registered once per instance, even when the view is recreated, and unregistered in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        layout_title = (LinearLayout) view.findViewById(R.id.layout_title);
        // Tab index i is stored as the view tag and used as the pager index, so the order of
        // children in layout_title must match the order of fragments added below.
        for (int i = 0, n = layout_title.getChildCount(); i < n; i++) {
            View view_tab = layout_title.getChildAt(i);
            view_tab.setTag(i);
            view_tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tag = (Integer) v.getTag();
                    // pager is assigned further down in onCreateView, which works because clicks
                    // only arrive after onCreateView has returned.
                    pager.setCurrentItem(tag);
                }
            });
        }

        pager = (ViewPager) view.findViewById(R.id.pager);

        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(Fragment_Msg.newInstance(null));
        fragments.add(Fragment_Friend.newInstance(null));
        fragments.add(Fragment_Group.newInstance(null));
        fragments.add(Fragment_NearBy2.newInstance(null));

        YDY_FragPagerAdapter adapter = new YDY_FragPagerAdapter(getChildFragmentManager(), fragments);
        pager.setAdapter(adapter);
        // Limit equals the page count, so all child fragments stay alive when switching
        // tabs.
        pager.setOffscreenPageLimit(fragments.size());
        // changeTab runs only from this callback, so the tab styling before the first page change
        // comes from the layout, not from this class.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                changeTab(position);
            }
        });

        return view;
    }

    @Override
    public void success(int method, Object res) {

    }

    // 重新统计当前所在标签页的页面加载
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent event) {
        // Only type 7000 is handled, and page 3 sends no trace here, just as in changeTab.
        if (event.getType() == 7000 && pager != null) {
            switch (pager.getCurrentItem()) {
                case 0:
                    userPresenter.traceAll(DeviceUtil.getTrackMap(activity, "1010100000000", "消息页面", "页面加载", null, "msg"));
                    break;
                case 1:
                    userPresenter.traceAll(DeviceUtil.getTrackMap(activity, "1010100000000", "消息页面", "页面加载", null, "friend"));
                    break;
                case 2:
                    userPresenter.traceAll(DeviceUtil.getTrackMap(activity, "1010100000000", "消息页面", "页面加载", null, "group"));
                    break;
            }
        }
    }

    @Override
    public void failed(String msg) {

    }

    /**
     * Releases the presenter and the EventBus registration made in onCreateView; both calls expect
     * onCreateView to have run.
     */
    @Override
    public void onDestroy() {
        userPresenter.detachView();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }
}
