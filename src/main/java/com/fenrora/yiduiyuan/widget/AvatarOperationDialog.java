/*
 * Builds and shows a bottom-sheet dialog for one photo of a profile grid. The caller constructs
 * it, then calls setDataAndEvent, which shows the dialog, inflates the action layout, wires four
 * buttons, installs the layout and stretches the window across the screen bottom. The photo name
 * and grid position are held only by the click listeners, which pass them back through
 * OnClickEvent.
 */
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
 * Bottom sheet for one photo of the profile grid: replace (18000), delete (18001) or view (18003).
 */
public class AvatarOperationDialog extends AlertDialog {

    /**
     * These codes arrive as the index argument of onConfirm, so the caller tells the actions apart
     * by comparing against them.
     */
    public static final int TYPE_REPLACE = 18000;
    public static final int TYPE_DELETE = 18001;
    public static final int TYPE_VIEW = 18003;

    private Context mContext;

    public AvatarOperationDialog(@NonNull Context context) {
        super(context);
        init(context);
    }

    public AvatarOperationDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
    }

    /**
     * Shows the dialog for the photo name s at grid position. A choice dismisses the dialog and
     * then reports its code with s and position; cancel reports nothing.
     */
    public void setDataAndEvent(final int position, final String s, final OnClickEvent event) {
        // show() comes before setContentView. AlertDialog installs its own content when it is
        // shown, which would replace a view set earlier.
        show();
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_avatar_operation, null);

        view.findViewById(R.id.tv_replace).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the handler can open
                // another screen or dialog with this one already gone.
                dismiss();
                event.onConfirm(TYPE_REPLACE, s, position);
            }
        });
        view.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                event.onConfirm(TYPE_DELETE, s, position);
            }
        });
        view.findViewById(R.id.tv_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                event.onConfirm(TYPE_VIEW, s, position);
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // setMargin follows setContentView, because the window attributes it changes belong to the
        // dialog that is already shown.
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
            // Takes the full display width in pixels, with no side margin.
            lp.width = dm.widthPixels;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * index is one of the TYPE_ codes, while s and position are the values given to
     * setDataAndEvent, handed back unchanged.
     */
    public interface OnClickEvent {
        void onConfirm(int index, String s, int position);
    }
}
