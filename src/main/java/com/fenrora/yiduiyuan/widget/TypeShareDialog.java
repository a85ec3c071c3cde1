/*
 * Shows a full-screen prompt that cannot be cancelled, displays a money amount, and reports which
 * of two areas the user tapped. The caller creates the dialog and then calls setDataAndEvent. That
 * method shows the dialog, fills in the amount, wires both taps to the callback, sizes the window
 * and finally installs the inflated view. Each tap reports a type to OnClickEvent and then
 * dismisses.
 */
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

public class TypeShareDialog extends AlertDialog {

    private Context mContext;
    private static final int MARGIN_DEFAULT = 55;

    public TypeShareDialog(@NonNull Context context) {
        super(context);
        init(context);
    }

    public TypeShareDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    private void init(Context context){
        this.mContext = context;
    }

    public void setDataAndEvent(int money, final OnClickEvent event){
        // Outside taps and the back key are both disabled, so the dialog closes only through the
        // two tap handlers below, and each of them calls the callback first.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        show();
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_type_share,null);
        // Setting a listener, even a null one, makes the root clickable, so taps that miss the two
        // children stop at the root.
        view.setOnClickListener(null);

        TextView moneyView = view.findViewById(R.id.tv_money);
        moneyView.setText(FormatUtil.formatMoney(money,"元",true));

        view.findViewById(R.id.layout_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                event.onConfirm(1);
                dismiss();
            }
        });

        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                event.onConfirm(0);
                dismiss();
            }
        });

        // The window is stretched to the display's full pixel width and height. The view is set
        // after show(), so it replaces the layout the dialog installs while being shown.
        setMargin();
        setContentView(view);
    }

    private void setMargin(){
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (wm != null &&  wm.getDefaultDisplay() != null && getWindow() != null && getWindow().getAttributes() != null){
            wm.getDefaultDisplay().getMetrics(dm);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = dm.widthPixels;
            lp.height = dm.heightPixels;
            getWindow().setAttributes(lp);
        }
    }

    public interface OnClickEvent {
        void onConfirm(int type);
    }
}
