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
 * Asks whether to leave the invite cash page, showing the cash collected. "继续领现金" posts
 * CustomEvent 40018 (the page opens its step dialog), "残忍离开" posts 40017 (the page finishes).
 */
public class TypeExitDialog extends AlertDialog {

    private Context mContext;
    private static final int MARGIN_DEFAULT = 40;

    public TypeExitDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
    }

    /**
     * Shows the dialog (again) with the current money in fen. Back or an outside tap only closes
     * the dialog and the page stays.
     */
    public void setDataAndEvent(int money) {
        setCanceledOnTouchOutside(true);
        show();
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_type_exit, null);
        TextView tv_money = view.findViewById(R.id.tv_money);
        TextView tv_content = view.findViewById(R.id.tv_content);

        tv_money.setText(FormatUtil.formatMoney(money, "元", false));
        tv_content.setText("现金已经到手，离开后将无法继续领取，确定要离开吗？");

        view.findViewById(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new CustomEvent(CustomEvent.EVENT_INVITE2_SHARE_SHOW));
                dismiss();
            }
        });
        view.findViewById(R.id.btn_quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                EventBus.getDefault().post(new CustomEvent(CustomEvent.EVENT_INVITE2_SHARE_QUIT_CONFIRM));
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
