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
import com.fenrora.yiduiyuan.util.Preference;

/**
 * Congratulation shown when the user is promoted to super matchmaker (matchmaker "3"). The
 * confirm button reports 1 and the close button 0; both close the dialog.
 */
public class CSDialog extends AlertDialog {
    //内容区域的外边距
    private static final int MARGIN_DEFAULT = 40;

    private Context mContext;

    public CSDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    /**
     * Shows the congratulation; the title follows the stored userGender (2 is 红娘, anything else
     * 月老). show() runs before setContentView() so that AlertDialog's own layout does
     * not replace this view.
     */
    public void setDataAndEvent(final OnClickEvent listener) {
        setCanceledOnTouchOutside(false);
        show();
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_cs, null);
        String role = Preference.getInt(mContext, "userGender") == 2 ? "红娘" : "月老";
        ((TextView) view.findViewById(R.id.tv1)).setText("恭喜晋升");
        ((TextView) view.findViewById(R.id.tv2)).setText(String.format("您已成为超级%s", role));
        TextView confirm = (TextView) view.findViewById(R.id.dialog_confirm);
        confirm.setText("我知道了");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm(1);
                dismiss();
            }
        });
        view.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm(0);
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
        void onConfirm(int type);
    }
}
