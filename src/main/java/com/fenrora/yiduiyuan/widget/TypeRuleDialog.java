package com.fenrora.yiduiyuan.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.adapter.InviteCashAdapter;
import com.fenrora.yiduiyuan.response.shortResponse.BrowseBean;
import com.fenrora.yiduiyuan.util.FormatUtil;

import java.util.ArrayList;

/**
 * Rules of the invite cash page plus this user's cash records (InviteCashAdapter rows). It only
 * shows information; the close icon dismisses it.
 */
public class TypeRuleDialog extends AlertDialog {

    private Context mContext;
    private static final int MARGIN_DEFAULT = 40;

    public TypeRuleDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
    }

    /**
     * Shows the dialog (again) with the given records; a null or empty list shows the empty text.
     */
    public void setDataAndEvent(ArrayList<BrowseBean> list) {
        setCanceledOnTouchOutside(true);
        show();
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_type_rule, null);
        TextView tv_rule = view.findViewById(R.id.tv_rule);
        TextView tv_empty = view.findViewById(R.id.tv_empty);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);

        tv_rule.setText("活动规则\n"
                + "1. 完成分享、邀请等任务即可领取现金，累计满100元可申请提现；\n"
                + "2. 现金奖励需在倒计时结束前提现，过期将失效；\n"
                + "3. 浏览晒单记录每日最多可拆3个红包；\n"
                + "4. 如发现作弊行为，平台有权取消奖励。");

        boolean empty = list == null || list.isEmpty();
        tv_empty.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // InviteCashAdapter counts 5 rows for a null list, so it gets an empty list instead.
        recyclerView.setAdapter(new InviteCashAdapter(mContext, list == null ? new ArrayList<BrowseBean>() : list));

        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setMargin();
        setContentView(view);
    }

    /**
     * The width is the screen width minus MARGIN_DEFAULT dp; the height follows the content. If
     * any window piece is null, the dialog keeps its default size.
     */
    private void setMargin() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (wm == null || wm.getDefaultDisplay() == null || getWindow() == null || getWindow().getAttributes() == null) {
            return;
        }
        wm.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = dm.widthPixels - FormatUtil.Dp2Px(mContext, MARGIN_DEFAULT);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
    }
}
