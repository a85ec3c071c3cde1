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
import com.fenrora.yiduiyuan.util.FormatUtil;

/**
 * Card collection reward: when it was paid out and how much. The share button reports the
 * amount and leaves the dialog open (the reward-close event closes it); the close button just
 * closes it.
 */
public class RewardDialog extends AlertDialog {
    //内容区域的外边距
    private static final int MARGIN_DEFAULT = 40;

    private Context mContext;

    public RewardDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    /**
     * Shows the reward; money is in fen, e.g. 1234 shows "12.34元". show() runs before
     * setContentView() so that AlertDialog's own layout does not replace this view.
     */
    public void setDataAndEvent(String time, final int money, final OnClickEvent listener) {
        setCanceledOnTouchOutside(false);
        show();
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_year_reward, null);
        ((TextView) view.findViewById(R.id.tv1)).setText(FormatUtil.formatMoney(money, "元", false));
        // A missing time is left out of the line.
        TextView timeView = (TextView) view.findViewById(R.id.tv2);
        if (FormatUtil.isNotEmpty(time)) {
            timeView.setText(String.format("%s 瓜分奖金已到账", time));
        } else {
            timeView.setText("瓜分奖金已到账");
        }
        TextView confirm = (TextView) view.findViewById(R.id.dialog_confirm);
        confirm.setText("分享给好友");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm(money);
            }
        });
        view.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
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

    public interface OnClickEvent {
        void onConfirm(Object data);
    }
}
