package com.fenrora.yiduiyuan.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.util.Preference;

/**
 * Prompt to share for more free mic turns, built from the share detail the caller stored. It
 * reports 0 when shown, 1 for the share button and 2 for the close button; both buttons close
 * it.
 */
public class ShareNewDialog extends AlertDialog {
    //内容区域的外边距
    private static final int MARGIN_DEFAULT = 40;

    private Context mContext;

    public ShareNewDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    /**
     * Shows the prompt from the stored key_tag_share_bg and key_tag_share_content1 to 3.
     * show() runs before setContentView() so that AlertDialog's own layout does not replace
     * this view.
     */
    public void setDataAndEvent(final OnClickEvent listener) {
        setCanceledOnTouchOutside(false);
        show();
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_share_new, null);
        // An empty background keeps the placeholder; empty lines stay empty.
        String bg = Preference.getString(mContext, Preference.KEY_TAG_SHARE_BG);
        if (FormatUtil.isNotEmpty(bg)) {
            ImageUtil.showImg(mContext, bg, (ImageView) view.findViewById(R.id.iv_bg), false);
        }
        ((TextView) view.findViewById(R.id.tv1))
                .setText(Preference.getString(mContext, Preference.KEY_TAG_SHARE_CONTENT1));
        ((TextView) view.findViewById(R.id.tv2))
                .setText(Preference.getString(mContext, Preference.KEY_TAG_SHARE_CONTENT2));
        ((TextView) view.findViewById(R.id.tv3))
                .setText(Preference.getString(mContext, Preference.KEY_TAG_SHARE_CONTENT3));
        TextView confirm = (TextView) view.findViewById(R.id.dialog_confirm);
        confirm.setText("立即分享");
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
                listener.onConfirm(2);
                dismiss();
            }
        });
        setMargin();
        setContentView(view);
        listener.onConfirm(0);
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
        void onConfirm(int status);
    }
}
