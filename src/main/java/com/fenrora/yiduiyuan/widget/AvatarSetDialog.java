package com.fenrora.yiduiyuan.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.fenrora.yiduiyuan.R;

/**
 * Bottom sheet that asks where a new avatar comes from: type 1 is the album, type 0 the camera.
 */
public class AvatarSetDialog extends AlertDialog {

    private Context mContext;

    public AvatarSetDialog(@NonNull Context context) {
        super(context);
        init(context);
    }

    public AvatarSetDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
    }

    /**
     * Shows the dialog. Each choice reports its type and then dismisses; cancel reports nothing.
     */
    public void setDataAndEvent(final OnClickEvent event) {
        setCanceledOnTouchOutside(true);
        // show() comes first: an AlertDialog installs its own content when shown, which would
        // replace a view set earlier.
        show();
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_avatar_set, null);

        view.findViewById(R.id.tv_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                event.onConfirm(1);
            }
        });
        view.findViewById(R.id.tv_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                event.onConfirm(0);
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(view);
        setMargin();
    }

    /**
     * Full screen width at the bottom; keeps the default size when the window is not there.
     */
    private void setMargin() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (wm != null && wm.getDefaultDisplay() != null && getWindow() != null && getWindow().getAttributes() != null) {
            wm.getDefaultDisplay().getMetrics(dm);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = dm.widthPixels;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            getWindow().setAttributes(lp);
        }
    }

    public interface OnClickEvent {
        void onConfirm(int type);
    }
}
