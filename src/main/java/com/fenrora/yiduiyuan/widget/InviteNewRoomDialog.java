/*
 * Shows a full-screen prompt built from a ChatSpeaker and reports the user's choice as a string
 * code through OnClickEvent. setDataAndEvent shows the dialog, inflates the card and fills in the
 * speaker's name, age, location and avatar. It sets the button text and tip by stream id, then
 * sizes the window and installs the view. Cancel reports "1" and closes the dialog, while confirm
 * reports "2" and leaves closing to the caller.
 */
package com.fenrora.yiduiyuan.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.base.ChatSpeaker;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

public class InviteNewRoomDialog extends AlertDialog {
    //内容区域的外边距
    private static final int MARGIN_DEFAULT = 55;

    private Context mContext;

    public InviteNewRoomDialog(@NonNull Context context) {
        super(context);
        init(context);
    }

    public InviteNewRoomDialog(@NonNull Context context, int theme) {
        super(context, theme);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
    }

    /**
     * 切换加载各类弹窗(添加监听事件)
     */
    public void setDataAndEvent(Object data, final OnClickEvent listener) {
        setCanceledOnTouchOutside(false);
        // Neither outside touches nor the back key close this dialog, so only cancel or code that
        // calls dismiss() can end it.
        setCancelable(false);
        show();
        if (data instanceof ChatSpeaker) {
            ChatSpeaker mSpeaker = (ChatSpeaker) data;
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_new_invite222, null);
            View item_cancel = view.findViewById(R.id.item_cancel);
            View item_confirm = view.findViewById(R.id.item_confirm);
            ImageView item_icon = (ImageView) view.findViewById(R.id.item_icon);
            TextView item_title = (TextView) view.findViewById(R.id.item_title);
            TextView item_age = (TextView) view.findViewById(R.id.item_age);
            TextView item_location = (TextView) view.findViewById(R.id.item_location);
            TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
            TextView tv_owner = (TextView) view.findViewById(R.id.tv_owner);

            item_title.setText(mSpeaker.getStreamName());
            item_age.setText(mSpeaker.getAge());
            item_location.setText(mSpeaker.getLocation());
            // Stream ids "4" and "3" each set their own confirm text and an HTML tip whose label
            // and body get different grays. Any other id dismisses the dialog, yet the setup below
            // still runs on it.
            switch (mSpeaker.getStreamId()) {
                case "4":
                    tv_confirm.setText("此次上麦0.1元");
                    tv_owner.setText(Html.fromHtml("<font color='#333333'>大数据：</font><font color='#666666'>59%的用户在上麦后找到了另一半</font>"));
                    break;
                case "3":
                    tv_confirm.setText("免费上麦");
                    tv_owner.setText(Html.fromHtml("<font color='#333333'>情感提示：</font><font color='#666666'>上麦才有机会表白</font>"));
                    break;
                default:
                    dismiss();
                    break;
            }

            // An http value is used as given; otherwise it is joined to the fixed avatar base path
            // with a mid_ prefix. An empty value leaves item_icon as laid out.
            if (FormatUtil.isNotEmpty(mSpeaker.getStreamAvatar())) {
                if (mSpeaker.getStreamAvatar().startsWith("http")) {
                    ImageUtil.showImg(mContext, mSpeaker.getStreamAvatar(), item_icon, true);
                } else {
                    ImageUtil.showImg(mContext, "https://a-cdn.avatar-host.example/user/avatar/v1/mid_" + mSpeaker.getStreamAvatar(), item_icon, true);
                }
            }

            item_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel reports "1" and closes the dialog itself.
                    listener.onConfirm("1");
                    dismiss();
                }
            });
            item_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm reports "2" without dismissing, so the dialog stays up until the
                    // listener or later code closes it. Each further tap reports "2" again.
                    listener.onConfirm("2");
                }
            });
            setMargin();
            setContentView(view);
        } else {
            dismiss();
        }
    }

    /**
     * 将弹窗宽高设为屏幕宽高
     */
    private void setMargin() {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // If any of these pieces is missing, resizing is skipped and the dialog keeps the theme's
        // default size.
        if (windowManager == null || windowManager.getDefaultDisplay() == null || getWindow() == null || getWindow().getAttributes() == null) {
            return;
        }
        windowManager.getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = metrics.widthPixels;
        layoutParams.height = metrics.heightPixels;
        getWindow().setAttributes(layoutParams);
    }

    /**
     * The value is a String code typed as Object: "1" for cancel and "2" for confirm.
     */
    public interface OnClickEvent {
        void onConfirm(Object value);
    }
}
