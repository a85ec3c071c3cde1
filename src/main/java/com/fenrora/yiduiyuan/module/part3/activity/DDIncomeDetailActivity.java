/*
 * Shows one bound user's profile card and income record list, with buttons to chat or to unbind.
 * startActivity puts uid, nickname, avatar, gender and type into the intent, and parseIntent
 * copies them into fields. initView builds the card from those fields, sets up the list, then asks
 * UserPresenter for the income detail of uid. Results return through success: the detail code
 * refills mList. The unbind code, reached through the confirm dialog, posts CustomEvent 33333 with
 * the uid and closes the screen.
 */
package com.fenrora.yiduiyuan.module.part3.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.adapter.YDY_IncomeDetailRecordsAdapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.module.part1.activity.ChatRoomActivity;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.shortResponse.IncomeDetailResponse;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class DDIncomeDetailActivity extends BaseActivity implements UserView{
    private String uid;
    private String nickName;
    private String avatar;
    private int gender;
    private int type;
    private UserPresenter userPresenter;
    /**
     * Created in initView and shared with the adapter, so success changes this list in place and
     * then notifies the adapter.
     */
    private ArrayList<IncomeDetailResponse.IncomeDetailRecord> mList;
    private YDY_IncomeDetailRecordsAdapter adapter;
    private AlertDialog unbindDialog;


    /**
     * For 11009 the list is cleared and the adapter notified first. As a result, null or empty
     * records leave an empty list instead of the previous records; non-empty records are then
     * appended and notified again.
     */
    @Override
    public void success(int code, Object data) {
        switch (code) {
            case 11009:
                if(data instanceof IncomeDetailResponse){
                    IncomeDetailResponse response = (IncomeDetailResponse) data;
                    mList.clear();
                    adapter.notifyDataSetChanged();
                    if(response.getRecords() != null){
                        if(response.getRecords().size() > 0){
                            mList.addAll(response.getRecords());
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // DDIncomeActivity posts the same event type 33333 with a tab index, so the payload
            // type depends on the sender; here it carries the unbound uid.
            case 11010:
                EventBus.getDefault().post(new CustomEvent(33333, uid));
                finish();
                break;
        }
    }



    @Override
    public void failed(String message) {
        ToastUtil.show(this, message);
    }

    public static void startActivity(Context context, String uid, String nickName, String avatar, int gender, int type){
        Intent intent = new Intent(context, DDIncomeDetailActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("nickName", nickName);
        intent.putExtra("avatar", avatar);
        intent.putExtra("gender", gender);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void setFitsSystemWindows(boolean fitsSystemWindows) {
        super.setFitsSystemWindows(false);
    }

    @Override
    public void parseIntent() {
        uid = getIntent().getStringExtra("uid");
        nickName = getIntent().getStringExtra("nickName");
        avatar = getIntent().getStringExtra("avatar");
        // A missing gender or type falls back to 1, so an intent without them is shown like a type
        // 1 user of gender 1.
        gender = getIntent().getIntExtra("gender", 1);
        type = getIntent().getIntExtra("type", 1);
    }

    @Override
    public void initView() {
        // The presenter is attached first because both the unbind dialog and the detail request at
        // the end of this method report back through it.
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);
        unbindDialog = new AlertDialog.Builder(this).setMessage("是否确认解绑操作？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                userPresenter.unBind(uid);
                dialog.dismiss();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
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
        header_title.setText("红娘信息");

        ImageView item_icon = findViewById(R.id.item_icon);
        ImageView item_tag = findViewById(R.id.item_tag);
        TextView item_title = findViewById(R.id.item_title);
        TextView item_title_sub = findViewById(R.id.item_title_sub);
        TextView item_fun3 = findViewById(R.id.item_fun3);
        View item_fun2 = findViewById(R.id.item_fun2);
        // Uses the same avatar rule as the search screen: a value starting with http is used as
        // given, any other non-empty value is appended to the CDN prefix, and an empty one picks
        // the girl default for gender 2 and the boy default otherwise.
        if(FormatUtil.isNotEmpty(avatar)){
            if(avatar.startsWith("http")){
                ImageUtil.showImg(this, avatar, item_icon, true);
            }else{
                String trueAvatar = "https://a-cdn.example/user/avatar/v1/" + avatar;
                ImageUtil.showImg(this, trueAvatar, item_icon, true);
            }
        }else{
            if(gender == 2){
                ImageUtil.showImg(this, R.drawable.default_girl, item_icon, true);
            }else{
                ImageUtil.showImg(this, R.drawable.default_boy, item_icon, true);
            }
        }
        item_title.setText(nickName);
        // Type 1 chooses the tag by gender, with gender 3 also getting the supervisor icon. It
        // wires the action button to the unbind dialog and keeps whatever text the layout gives
        // the button. Types 2 and 3 show a gray supervisor label with no action. Any other type
        // leaves the tag and button untouched.
        switch(type){
            case 1:
                switch (gender){
                    case 1:
                        item_tag.setImageResource(R.drawable.icon_yl_new);
                        break;
                    case 2:
                        item_tag.setImageResource(R.drawable.icon_hn_new);
                        break;
                    case 3:
                        item_tag.setImageResource(R.drawable.icon_dd_new);
                        break;
                }
                item_fun3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unbindDialog.show();
                    }
                });
                break;
            case 2:
                item_tag.setImageResource(R.drawable.icon_dd_new);
                item_fun3.setText("该用户为督导");
                item_fun3.setTextColor(getResources().getColor(R.color.color_gray));
                item_fun3.setOnClickListener(null);
                break;
            case 3:
                item_tag.setImageResource(R.drawable.icon_jdd_new);
                item_fun3.setText("该用户为督导");
                item_fun3.setTextColor(getResources().getColor(R.color.color_gray));
                item_fun3.setOnClickListener(null);
                break;
        }
        item_title_sub.setText(String.format("ID:%s", uid));
        item_fun2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatRoomActivity.startActivity(DDIncomeDetailActivity.this, uid, nickName, avatar, gender);
            }
        });

        // mList and adapter must exist before the detail request below, since its result is
        // written into them.
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        mList = new ArrayList<>();
        adapter = new YDY_IncomeDetailRecordsAdapter(this, mList);
        recyclerView.setAdapter(adapter);

        userPresenter.getIncomeDetail(uid);
    }

    @Override
    protected void onDestroy() {
        // Detaches the presenter that initView attached, before the base teardown.
        userPresenter.detachView();
        super.onDestroy();
    }

    @Override
    public int layoutResId() {
        return R.layout.activity_manager_dd_income_detail;
    }


}
