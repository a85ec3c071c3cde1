/*
 * Lets the user choose a gender and submit it. Tapping one of two tag views records GENDER_BOY or
 * GENDER_GIRL, shows the matching item view and hides the other. Confirm refuses while nothing is
 * chosen (gender 0) and otherwise calls chooseGender on the presenter. On success code 10019 it
 * opens MainActivity, posts CustomEvent 20009 on the default EventBus and finishes.
 */
package com.fenrora.yiduiyuan.module.common;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenrora.yiduiyuan.MainActivity;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

public class GenderChooseActivity extends BaseActivity implements UserView {


    /**
     * These are the values sent to chooseGender; gender 0 means nothing has been picked yet.
     */
    public static final int GENDER_BOY = 1;
    public static final int GENDER_GIRL = 2;

    private View item_gender1;
    private View item_gender2;

    private View item_gender1_tag;
    private View item_gender2_tag;
    private View btn_confirm;

    private int gender;

    private UserPresenter userPresenter;

    @Override
    public void success(int code, Object response) {
        // Any other success code is ignored and the screen stays open.
        if(code == 10019) {
            MainActivity.startActivity(this);
            EventBus.getDefault().post(new CustomEvent(20009));
            finish();
        }
    }

    @Override
    public void failed(String message) {
        ToastUtil.show(this, message);
    }


    public static void startActivity(Context context) {
        Intent intent = new Intent(context, GenderChooseActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void parseIntent() {
    }

    @Override
    public int layoutResId() {
        return R.layout.activity_gender_choose;
    }


    @Override
    public void initView() {
        // Reset to 0 so that confirm needs an explicit choice after each initialisation.
        gender = 0;

        userPresenter = new UserPresenter();
        userPresenter.attachView(this);

        View backView = findViewById(R.id.header_back);
        TextView titleView = (TextView) findViewById(R.id.header_title);

        item_gender1 = findViewById(R.id.item_gender1);
        item_gender2 = findViewById(R.id.item_gender2);

        item_gender1_tag = findViewById(R.id.item_gender1_tag);
        item_gender2_tag = findViewById(R.id.item_gender2_tag);

        btn_confirm = findViewById(R.id.btn_confirm);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        titleView.setText("性别选择");

        // The click listener sits on the tag view, while visibility changes on the item view.
        // INVISIBLE keeps the hidden item's space in the layout.
        item_gender1_tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item_gender1.setVisibility(View.VISIBLE);
                item_gender2.setVisibility(View.INVISIBLE);
                gender = GENDER_BOY;
            }
        });

        item_gender2_tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item_gender1.setVisibility(View.INVISIBLE);
                item_gender2.setVisibility(View.VISIBLE);
                gender = GENDER_GIRL;
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, confirming before any tag is tapped shows only a toast. After
                // tapping the second tag, chooseGender(2) is sent.
                if (gender == 0) {
                    ToastUtil.show(GenderChooseActivity.this, "请选择您的性别");
                } else {
                    userPresenter.chooseGender(gender);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        userPresenter.detachView();
        super.onDestroy();
    }
}
