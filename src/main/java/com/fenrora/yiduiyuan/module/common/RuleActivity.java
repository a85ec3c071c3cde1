/*
 * Shows one of two fixed texts as a titled page of paragraphs, chosen by an int type. The static
 * startActivity writes the type under "ruleType", parseIntent reads it into ruleType, and initView
 * uses it to pick the header title and a string-array resource. Each array entry is added to
 * layout_text as its own TextView.
 */
package com.fenrora.yiduiyuan.module.common;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.base.BaseActivity;

import java.util.Arrays;
import java.util.List;

/**
 * 用户服务协议 / 用户隐私声明
 */
public class RuleActivity extends BaseActivity {

    /**
     * Values accepted for the "ruleType" extra; any other value matches no switch case, so the
     * list stays null, the title is not set and no text is added.
     */
    public static final int TYPE_SERVICE = 1;
    public static final int TYPE_PRIVATE = 2;

    private int ruleType;

    @Override
    public int layoutResId() {
        return R.layout.activity_rule;
    }

    @Override
    public void parseIntent() {
        // Falls back to TYPE_SERVICE when the extra is absent, so starting this activity without
        // it shows the service text.
        ruleType = getIntent().getIntExtra("ruleType", TYPE_SERVICE);
    }

    @Override
    public void initView() {
        View layout_back = findViewById(R.id.header_back);
        TextView txt_title = (TextView) findViewById(R.id.header_title);

        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        List<String> list = null;

        switch (ruleType) {
            case TYPE_SERVICE:
                txt_title.setText("用户服务协议");
                list = Arrays.asList(getResources().getStringArray(R.array.rule_service));
                break;
            case TYPE_PRIVATE:
                txt_title.setText("用户隐私声明");
                list = Arrays.asList(getResources().getStringArray(R.array.rule_private));
                break;
        }

        LinearLayout layout_text = (LinearLayout) findViewById(R.id.layout_text);

        if (list != null) {
            // Each entry becomes its own 15dp black TextView, appended in resource order, so a
            // two-entry array yields two stacked paragraphs.
            for (String text : list) {
                TextView txt = new TextView(this);
                txt.setText(text);
                txt.setTextColor(getResources().getColor(R.color.color_black));
                txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                layout_text.addView(txt);
            }
        }
    }

    /**
     * The extra key must match the one parseIntent reads; type should be TYPE_SERVICE or
     * TYPE_PRIVATE.
     */
    public static void startActivity(Context context, int type) {
        Intent intent = new Intent(context, RuleActivity.class);
        intent.putExtra("ruleType", type);
        context.startActivity(intent);
    }
}
