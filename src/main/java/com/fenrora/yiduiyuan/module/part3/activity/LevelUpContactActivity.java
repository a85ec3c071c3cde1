/*
 * Shows a screen of contacts the user can message to ask for a role upgrade, picking the prompt
 * and the list request from the stored user role. initView attaches the presenter, builds an empty
 * list and adapter, then requests contacts, and success later refills that same list from a JSON
 * array. Tapping a row opens a chat with that contact, and onDestroy detaches the presenter.
 */
package com.fenrora.yiduiyuan.module.part3.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.adapter.YDY_LUCAdapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.module.part1.activity.ChatRoomActivity;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.shortResponse.LUCResponse;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;

import org.json.JSONArray;

//联系上级
public class LevelUpContactActivity extends BaseActivity implements UserView {
    /**
     * Attached in initView before any request is sent, and detached in onDestroy, so callbacks
     * reach this view only while it is alive.
     */
    private UserPresenter userPresenter;
    /**
     * Owned by the adapter and read by the click handler by position, so it must be changed in
     * place and never replaced.
     */
    private ArrayList<LUCResponse> mList2;
    private YDY_LUCAdapter adapter2;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, LevelUpContactActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int layoutResId() {
        return R.layout.activity_level_up_contact;
    }

    @Override
    public void parseIntent() {

    }

    /**
     * Both result codes are handled the same way; any other code, or data that is not a String, is
     * ignored.
     */
    @Override
    public void success(int interfaceType, Object data) {
        switch (interfaceType) {
            // contact list responses for getDD() / getJDD()
            case 20004:
            case 20005:
                if (data instanceof String) {
                    // Clearing and notifying before parsing means a reply that fails to parse
                    // leaves no stale rows from an earlier load on screen.
                    mList2.clear();
                    adapter2.notifyDataSetChanged();
                    try {
                        String response = (String) data;
                        // Expects a top-level JSON array; each element is turned back into JSON
                        // text by toString so Gson can map it onto one contact bean.
                        JSONArray jsonArray = new JSONArray(response);
                        Gson gson = new Gson();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Object o = jsonArray.get(i);
                            LUCResponse bean = gson.fromJson(o.toString(), LUCResponse.class);
                            mList2.add(bean);
                        }
                        // Reached only when every element parsed; the exception is swallowed, so a
                        // failed parse shows no message.
                        adapter2.notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                }
                break;
        }
    }

    @Override
    public void failed(String errMsg) {
        ToastUtil.show(this, errMsg);
    }

    @Override
    protected void setFitsSystemWindows(boolean joinStatusBar) {
        // Ignores the argument and always passes false to the base class.
        super.setFitsSystemWindows(false);
    }

    @Override
    public void initView() {
        userPresenter = new UserPresenter();
        // Must run before the role switch below, because that switch sends the contact request.
        userPresenter.attachView(this);

        View layout_header = findViewById(R.id.layout_header);
        ImageView header_back = findViewById(R.id.header_back);
        TextView header_title = findViewById(R.id.header_title);
        layout_header.setBackgroundColor(0xFFFFFFFF);

        header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        View layout_luc_part1 = findViewById(R.id.layout_luc_part1);
        View layout_luc_part2 = findViewById(R.id.layout_luc_part2);
        View layout_luc_part3 = findViewById(R.id.layout_luc_part3);
        TextView tv_luc_part2 = findViewById(R.id.tv_luc_part2);
        TextView tv_luc_part3 = findViewById(R.id.tv_luc_part3);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        mList2 = new ArrayList<>();
        // The adapter must exist before the request is sent so that success can fill it.
        adapter2 = new YDY_LUCAdapter(this, mList2, new OnItemClickHandler() {
            @Override
            public void onItemClick(int position) {
                // Position indexes mList2 directly, so it stays valid only while the list matches
                // what the adapter shows.
                LUCResponse item = mList2.get(position);
                ChatRoomActivity.startActivity(LevelUpContactActivity.this, item.getUid(), item.getNickName(),
                        item.getAvatar(), item.getGender(), item.getHeadType());
            }
        });
        recyclerView.setAdapter(adapter2);

        // The role is read from preferences on each visit; 0 and 1 show different sections and
        // send different requests.
        switch (Preference.getInt(this, "userRole")) {
            case 0: {
                header_title.setText("联系督导");
                layout_luc_part1.setVisibility(View.GONE);
                layout_luc_part2.setVisibility(View.GONE);
                layout_luc_part3.setVisibility(View.VISIBLE);
                String text3 = "加以下任一督导或者金牌督导，说明自己已经满足升级红娘条件，想成为红娘，若符合条件，督导或者金牌督导会安排进行面试。建议联系多个督导或者金牌督导，只要其中一个回复同意绑定即可升级为红娘或者月老。";
                String tipText3 = "建议联系";
                // For example, if the phrase starts at index k, the color runs from k to the end
                // of the text, covering the advice sentence and all that follows.
                int startIndex3 = text3.indexOf(tipText3);
                SpannableString span3 = new SpannableString(text3);
                // INCLUSIVE_EXCLUSIVE extends the color to text inserted at the span start but not
                // to text added at the end.
                span3.setSpan(new ForegroundColorSpan(Color.parseColor("#FF698F")), startIndex3,
                        text3.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tv_luc_part3.setText(span3);
                userPresenter.getDD();
                break;
            }
            // Shows sections 1 and 2 instead of section 3, and highlights section 2's text from
            // the same phrase to its end.
            case 1: {
                header_title.setText("联系金牌督导");
                layout_luc_part1.setVisibility(View.VISIBLE);
                layout_luc_part2.setVisibility(View.VISIBLE);
                layout_luc_part3.setVisibility(View.GONE);
                String text2 = "加以下任一金牌督导，说明自己已经满足升级督导条件，想成为督导，若符合条件，金牌督导会安排平台进行面试。建议联系多金牌督导，只要其中一个回复即可。";
                String tipText2 = "建议联系";
                int startIndex2 = text2.indexOf(tipText2);
                SpannableString span2 = new SpannableString(text2);
                span2.setSpan(new ForegroundColorSpan(Color.parseColor("#FF698F")), startIndex2,
                        text2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tv_luc_part2.setText(span2);
                userPresenter.getJDD();
                break;
            }
            // An unknown role only shows a toast; no request is sent, so the list stays empty.
            default: {
                ToastUtil.show(this, "用户身份异常");
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Detached before super.onDestroy so the presenter stops delivering results to this
        // closing activity.
        userPresenter.detachView();
        super.onDestroy();
    }

}
