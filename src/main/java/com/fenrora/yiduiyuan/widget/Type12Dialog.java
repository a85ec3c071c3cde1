package com.fenrora.yiduiyuan.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.FormatUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Step dialog for invite steps 1 and 2: shows the cash collected so far and the step's task. Its
 * button asks the page to share (CustomEvent 40013); the close icon only dismisses.
 */
public class Type12Dialog extends AlertDialog {

    private Context mContext;
    private static final int MARGIN_DEFAULT = 40;

    public Type12Dialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
    }

    /**
     * Shows the dialog (again) with the current money in fen and the step (1 or 2; any other
     * step shows the step 1 text). Shown before the content is set, as AlertDialog builds its own
     * content on show().
     */
    public void setDataAndEvent(int money, int step) {
        setCanceledOnTouchOutside(false);
        show();
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_type12, null);
        TextView tv_title = view.findViewById(R.id.tv_title);
        TextView tv_money = view.findViewById(R.id.tv_money);
        TextView tv_content = view.findViewById(R.id.tv_content);

        tv_money.setText(FormatUtil.formatMoney(money, "元", false));
        if (step == 2) {
            tv_title.setText("分享给好友，再领一次现金");
            tv_content.setText("分享给微信好友，即可再领一次现金");
        } else {
            tv_title.setText("邀请好友助力，领更多现金");
            tv_content.setText("好友帮你助力，现金越领越多");
        }

        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 40013: the page shares to WeChat with the "invite_hb" tag.
        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new CustomEvent(CustomEvent.EVENT_INVITE2_SHARE));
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
