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
import com.fenrora.yiduiyuan.response.socketResponse.ActionInvite;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

/**
 * Invitation from the room owner to go on mic, for new users. Both buttons report the
 * ActionInvite through onConfirm, with cancel set to true for the cancel button and false for
 * confirm, and then close the dialog.
 */
public class InviteDialog extends AlertDialog {
    //内容区域的外边距
    private static final int MARGIN_DEFAULT = 40;

    private Context mContext;

    public InviteDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    /**
     * Shows the invitation: the inviter's avatar (by gender when missing), the text the caller
     * put in guestNickName, and the inviter's age and location. Only the buttons close it.
     * show() runs before setContentView() so that AlertDialog's own layout does not replace
     * this view.
     */
    public void setDataAndEvent(final ActionInvite invite, final OnClickEvent listener) {
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        show();
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_invite_guest, null);
        ImageView icon = (ImageView) view.findViewById(R.id.item_icon);
        // An avatar starting with "http" is used as given; any other one is a path under the
        // avatar CDN prefix.
        if (FormatUtil.isNotEmpty(invite.getAvatar())) {
            if (invite.getAvatar().startsWith("http")) {
                ImageUtil.showImg(mContext, invite.getAvatar(), icon, true);
            } else {
                ImageUtil.showImg(mContext, "https://cdn.example/user/avatar/v1/" + invite.getAvatar(), icon, true);
            }
        } else if (invite.getGender() == 2) {
            ImageUtil.showImg(mContext, R.drawable.default_girl, icon, true);
        } else {
            ImageUtil.showImg(mContext, R.drawable.default_boy, icon, true);
        }
        ((TextView) view.findViewById(R.id.item_title)).setText(invite.getGuestNickName());
        // The inviter's age and location, each left out when empty.
        StringBuilder info = new StringBuilder();
        if (FormatUtil.isNotEmpty(invite.getAge())) {
            info.append(invite.getAge()).append("岁");
        }
        if (FormatUtil.isNotEmpty(invite.getLocation())) {
            if (info.length() > 0) {
                info.append(" · ");
            }
            info.append(invite.getLocation());
        }
        ((TextView) view.findViewById(R.id.tv1)).setText(info.toString());
        TextView cancel = (TextView) view.findViewById(R.id.dialog_cancel);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invite.setCancel(true);
                listener.onConfirm(invite);
                dismiss();
            }
        });
        TextView confirm = (TextView) view.findViewById(R.id.dialog_confirm);
        confirm.setText("上麦");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invite.setCancel(false);
                listener.onConfirm(invite);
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
