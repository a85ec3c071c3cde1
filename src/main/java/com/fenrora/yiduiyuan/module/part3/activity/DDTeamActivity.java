/*
 * Lists a supervisor's team members, lets them be filtered by the header tabs in layout_title, and
 * lets members be unbound. Tapping a tab calls changeTitle, which restyles the tabs and asks
 * UserPresenter for the list of that tab index. A TeamListResponse delivered to success with code
 * 11005 replaces mList and updates the member count in the title. For unbinding, a row click on a
 * type-1 member stores its uid and opens a confirmation dialog that calls unBind. Success code
 * 11010 then posts event 33333 with that uid, and onEvent removes the matching row.
 */
package com.fenrora.yiduiyuan.module.part3.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.adapter.YDY_TeamListAdapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.module.part1.activity.ChatRoomActivity;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.shortResponse.TeamListResponse;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 督导我的团队
 */
public class DDTeamActivity extends BaseActivity implements UserView {

    private UserPresenter userPresenter;

    private RelativeLayout layout_title;
    private ArrayList<TeamListResponse.MatchMaker> mList;
    private YDY_TeamListAdapter adapter;

    /**
     * Index of the highlighted tab. Its default of 0 matches the initial getTeamList(0) call in
     * initView.
     */
    private int curPos;
    private TextView header_title;

    /**
     * ----解绑操作----
     */
    private AlertDialog unbindDialog;
    /**
     * Written when an unbind is requested and read both by the dialog and by the 11010 success
     * case. Both therefore act on the last member chosen.
     */
    private String uid;

    @Override
    public void success(int code, Object data) {
        switch (code) {
            default:
                break;
            case 11010://解绑
                // The team list is not reloaded. The row is removed locally through the 33333
                // event handled in onEvent.
                EventBus.getDefault().post(new CustomEvent(33333, uid));
                break;
            case 11005:
                if (data instanceof TeamListResponse) {
                    TeamListResponse response = (TeamListResponse) data;
                    // The list is cleared and the adapter notified before the new data is added,
                    // so a null or empty result leaves an empty list. For example, three members
                    // give the title "团队成员(3人)".
                    mList.clear();
                    adapter.notifyDataSetChanged();

                    if (response.getMatchmakers() != null && response.getMatchmakers().size() > 0) {
                        mList.addAll(response.getMatchmakers());
                        adapter.notifyDataSetChanged();
                    }

                    header_title.setText(String.format("团队成员(%s人)", mList.size()));
                }
                break;
        }
    }

    @Override
    public void failed(String code) {
        // The failure string is shown to the user as received.
        ToastUtil.show(this, code);
    }

    public static void startActivity(Context activity) {
        activity.startActivity(new Intent(activity, DDTeamActivity.class));
    }

    @Override
    protected void setFitsSystemWindows(boolean b) {
        // The argument is ignored, and false is always passed up.
        super.setFitsSystemWindows(false);
    }

    private void changeTitle(int pos) {
        // Tapping the selected tab again does nothing and sends no new request.
        if (curPos == pos) {
            return;
        }

        /**
         * 取消之前选中的项目
         */
        RelativeLayout layout_content = (RelativeLayout) layout_title.getChildAt(curPos);
        // Each tab is a RelativeLayout whose child 0 is the label and child 1 is the underline
        // view. The old tab drops to 14sp with a hidden underline, and the new one grows to 18sp
        // with a visible underline.
        TextView textView = (TextView) layout_content.getChildAt(0);
        View view = layout_content.getChildAt(1);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setVisibility(View.INVISIBLE);

        /**
         * 选中当前项目
         */
        layout_content = (RelativeLayout) layout_title.getChildAt(pos);
        textView = (TextView) layout_content.getChildAt(0);
        view = layout_content.getChildAt(1);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        view.setVisibility(View.VISIBLE);

        curPos = pos;

        // The tab index itself is passed as the list query, so tab 1 requests getTeamList(1).
        userPresenter.getTeamList(curPos);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent event) {
        switch (event.getType()) {
            case 33333:
                // Compares against the uid carried by the event, not the field. Only the first
                // match is removed, and the loop breaks right away so the removal cannot disturb
                // its index.
                String uid = event.getContent();

                for (int i = 0; i < mList.size(); i++) {
                    if (mList.get(i).getUid().equals(uid)) {
                        mList.remove(i);
                        adapter.notifyDataSetChanged();

                        header_title.setText(String.format("团队成员(%s人)", mList.size()));
                        break;
                    }
                }
                break;
        }
    }

    @Override
    public void initView() {
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);

        EventBus.getDefault().register(this);

        View layout_header = findViewById(R.id.layout_header);
        ImageView header_back = (ImageView) findViewById(R.id.header_back);
        header_title = (TextView) findViewById(R.id.header_title);

        layout_header.setBackgroundResource(R.drawable.bg_header_new);

        header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        header_title.setText("团队成员");

        unbindDialog = new AlertDialog.Builder(this)
                .setMessage("是否确认解绑操作？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 解绑
                        userPresenter.unBind(uid);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        layout_title = (RelativeLayout) findViewById(R.id.layout_title);

        for (int i = 0; i < layout_title.getChildCount(); i++) {
            RelativeLayout layout_content = (RelativeLayout) layout_title.getChildAt(i);
            // The child index is stored as the tag so the shared listener can read back which tab
            // was tapped.
            layout_content.setTag(i);
            layout_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    changeTitle(pos);
                }
            });
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        mList = new ArrayList<>();
        adapter = new YDY_TeamListAdapter(this, mList, new OnItemClickHandler() {
            @Override
            public void onItemClick(int position) {//收益
                TeamListResponse.MatchMaker bean = mList.get(position);
                DDIncomeDetailActivity.startActivity(DDTeamActivity.this, bean.getUid(), bean.getNickName(), bean.getAvatar(), bean.getGender(), bean.getType());
            }
        }, new OnItemClickHandler() {//私聊
            @Override
            public void onItemClick(int position) {
                TeamListResponse.MatchMaker bean = mList.get(position);
                ChatRoomActivity.startActivity(DDTeamActivity.this, bean.getUid(), bean.getNickName(), bean.getAvatar(), bean.getGender(), bean.getHeadType());
            }
        }, new OnItemClickHandler() {//解绑
            @Override
            public void onItemClick(int position) {
                TeamListResponse.MatchMaker bean = mList.get(position);
                // Only members whose type is 1 can be unbound. Taps on other rows are ignored.
                if (bean.getType() == 1) {
                    uid = bean.getUid();
                    unbindDialog.show();
                }
            }
        });

        recyclerView.setAdapter(adapter);

        // Loads tab 0 at start, matching the initial curPos.
        userPresenter.getTeamList(0);
    }


    @Override
    protected void onDestroy() {
        userPresenter.detachView();
        // The presenter is detached and the subscriber unregistered before the activity is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void parseIntent() {

    }

    @Override
    public int layoutResId() {
        return R.layout.activity_manager_dd_team;
    }
}
