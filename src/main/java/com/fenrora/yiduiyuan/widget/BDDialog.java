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
 * Offer of the wall-dong gift for one heart. The send button reports 1 (one gift) and leaves
 * the dialog open, since the room closes it only once the gift can be paid; the close button
 * just closes it.
 */
public class BDDialog extends AlertDialog {
    //内容区域的外边距
    private static final int MARGIN_DEFAULT = 40;

    private Context mContext;

    public BDDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    /**
     * Shows the offer. show() runs before setContentView() so that AlertDialog's own layout does
     * not replace this view.
     */
    public void setDataAndEvent(final OnClickEvent listener) {
        setCanceledOnTouchOutside(false);
        show();
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_bd, null);
        ((TextView) view.findViewById(R.id.tv1)).setText("送TA一个壁咚");
        ((TextView) view.findViewById(R.id.tv2)).setText("只需1爱心，让TA注意到你");
        TextView confirm = (TextView) view.findViewById(R.id.dialog_confirm);
        confirm.setText("送出");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm(1);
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
        void onConfirm(int gift);
    }
}
