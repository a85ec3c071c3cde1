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
 * Step dialog for invite steps 3 (setDataAndEvent) and 6 (setDataAndEvent2): asks the user to
 * invite a friend before the cash expires. Its button asks the page to share (CustomEvent 40015);
 * the close icon only dismisses.
 */
public class Type3Dialog extends AlertDialog {

    private Context mContext;
    private static final int MARGIN_DEFAULT = 40;

    public Type3Dialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
    }

    /**
     * Step 3: invite one friend. endTime is the expiry in epoch milliseconds.
     */
    public void setDataAndEvent(long endTime) {
        showContent("邀请1名好友，有机会立即提现", "好友通过你的分享进入即算邀请成功", endTime);
    }

    /**
     * Step 6: invite a friend to register. endTime is the expiry in epoch milliseconds.
     */
    public void setDataAndEvent2(long endTime) {
        showContent("邀请好友注册有机会立即提现", "好友通过你的分享完成注册即算邀请成功", endTime);
    }

    private void showContent(String title, String content, long endTime) {
        setCanceledOnTouchOutside(false);
        show();
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_type3, null);
        TextView tv_title = view.findViewById(R.id.tv_title);
        TextView tv_content = view.findViewById(R.id.tv_content);
        TextView tv_time = view.findViewById(R.id.tv_time);

        tv_title.setText(title);
        tv_content.setText(content);
        // The time left is shown as of opening; it does not tick while the dialog is open.
        String left = FormatUtil.formatLeftTime(endTime);
        if (FormatUtil.isNotEmpty(left)) {
            tv_time.setText(String.format("%s后现金将失效", left));
        } else {
            tv_time.setText("现金奖励已失效");
        }

        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 40015: the page shares to WeChat without a share tag.
        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new CustomEvent(CustomEvent.EVENT_INVITE2_SHARE2));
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
