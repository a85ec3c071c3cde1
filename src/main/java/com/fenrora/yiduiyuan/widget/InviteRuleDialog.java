/*
 * Shows a full-screen rules card from a fixed layout with a single button that closes it.
 * setDataAndEvent shows the dialog, wires that button, sizes the window to the display and then
 * installs the view.
 */
package com.fenrora.yiduiyuan.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.fenrora.yiduiyuan.R;

public class InviteRuleDialog extends AlertDialog {
    //内容区域的外边距
    private static final int MARGIN_DEFAULT = 55;

    private Context mContext;

    public InviteRuleDialog(@NonNull Context context) {
        super(context);
        init(context);
    }

    public InviteRuleDialog(@NonNull Context context, int theme) {
        super(context, theme);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
    }

    /**
     * 加载弹窗内容(添加监听事件)
     */
    public void setDataAndEvent() {
        setCanceledOnTouchOutside(false);
        // show() comes before setContentView, so the inflated card replaces the default alert
        // content in a window that already exists.
        show();
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_new_invite, null);
        View item_confirm = view.findViewById(R.id.item_confirm);

        item_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is the button's only effect, and no callback is invoked.
                dismiss();
            }
        });

        setMargin();
        setContentView(view);
    }

    /**
     * 将弹窗宽高设为屏幕宽高
     */
    private void setMargin() {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // Resizing is skipped when the window manager, display, window or its attributes are
        // missing.
        if (windowManager == null || windowManager.getDefaultDisplay() == null || getWindow() == null || getWindow().getAttributes() == null) {
            return;
        }
        windowManager.getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Width and height take the display's pixel size, so a 720 x 1280 display gives a 720 x
        // 1280 window.
        layoutParams.width = metrics.widthPixels;
        layoutParams.height = metrics.heightPixels;
        getWindow().setAttributes(layoutParams);
    }

    /**
     * This callback takes an int value, unlike the Object-based callbacks of the two invite
     * dialogs.
     */
    public interface OnClickEvent {
        void onConfirm(int value);
    }
}
