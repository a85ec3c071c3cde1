/*
 * Shows a full-screen invite card built from an ActionInvite and reports the user's choice through
 * OnClickEvent. setDataAndEvent shows the dialog and inflates the card. It then styles the card by
 * room type, fills in the guest fields (or placeholders when there is no guest uid) and loads the
 * host and guest avatars. Last, it sizes the window with setMargin and installs the view. Both
 * buttons hand the same ActionInvite to one callback, so the listener can tell them apart only by
 * its cancel flag.
 */
package com.fenrora.yiduiyuan.widget;

import android.content.Context;
import android.graphics.Color;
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
import com.fenrora.yiduiyuan.util.Preference;

public class InviteNewDialog extends AlertDialog {
    //内容区域的外边距
    private static final int MARGIN_DEFAULT = 55;

    private Context mContext;

    public InviteNewDialog(@NonNull Context context) {
        super(context);
        init(context);
    }

    public InviteNewDialog(@NonNull Context context, int theme) {
        super(context, theme);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
    }

    /**
     * 切换加载各类弹窗(添加监听事件)
     */
    public void setDataAndEvent(final Object data, final OnClickEvent listener) {
        // Touches outside the card are ignored, but the back key can still cancel the dialog
        // because setCancelable is left at its default.
        setCanceledOnTouchOutside(false);
        // show() runs before setContentView, so the dialog's window already exists and the
        // inflated card replaces the default alert content.
        show();
        if (data instanceof ActionInvite) {
            final ActionInvite invite = (ActionInvite) data;
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_new_invite22, null);
            View item_cancel = view.findViewById(R.id.item_cancel);
            View item_confirm = view.findViewById(R.id.item_confirm);
            ImageView item_icon_back = (ImageView) view.findViewById(R.id.item_icon_back);
            ImageView item_icon = (ImageView) view.findViewById(R.id.item_icon);
            ImageView iv_confirm = (ImageView) view.findViewById(R.id.iv_confirm);
            ImageView iv_owner = (ImageView) view.findViewById(R.id.iv_owner);
            TextView item_title = (TextView) view.findViewById(R.id.item_title);
            TextView item_age = (TextView) view.findViewById(R.id.item_age);
            TextView item_location = (TextView) view.findViewById(R.id.item_location);
            TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
            TextView tv_owner = (TextView) view.findViewById(R.id.tv_owner);
            View layout_tag = (View) view.findViewById(R.id.layout_tag);
            View tag1 = (View) view.findViewById(R.id.tag1);
            View layout_tag6 = (View) view.findViewById(R.id.layout_tag6);
            
            // The current user's stored gender picks the tagline below: 1 gives the female-guest
            // line and any other value gives the male-guest line.
            int gender = Preference.getInt(mContext, "userGender");
            // Room types "6", "2" and "1" each choose which tag rows are visible and which header
            // backgrounds frame the guest avatar. Any other type matches no case and keeps the
            // layout's defaults.
            switch (invite.getRoomType()) {
                case "6":
                    layout_tag.setVisibility(View.GONE);
                    layout_tag6.setVisibility(View.VISIBLE);
                    tag1.setBackgroundResource(R.drawable.bg_invite_owner2);
                    item_icon_back.setBackgroundResource(R.drawable.bg_new_invite_header61);
                    item_icon.setBackgroundResource(R.drawable.bg_new_invite_header62);
                    break;

                case "2":
                    layout_tag.setVisibility(View.VISIBLE);
                    layout_tag6.setVisibility(View.GONE);
                    tag1.setBackgroundResource(R.drawable.bg_invite_owner);
                    item_icon_back.setBackgroundResource(R.drawable.bg_new_invite_header21);
                    item_icon.setBackgroundResource(R.drawable.bg_new_invite_header22);
                    break;

                case "1":
                    layout_tag.setVisibility(View.GONE);
                    layout_tag6.setVisibility(View.GONE);
                    tag1.setBackgroundResource(R.drawable.bg_invite_owner);
                    item_icon_back.setBackgroundResource(R.drawable.bg_new_invite_header11);
                    item_icon.setBackgroundResource(R.drawable.bg_new_invite_header12);
                    break;
            }

            // The confirm styling has two variants: type "1" gets the dark-text variant, and every
            // other type, including "2" and "6", gets the white-text one.
            if ("1".equals(invite.getRoomType())) {
                ImageUtil.showImg(mContext, R.drawable.ic_invite_cm1, iv_confirm, false);
                item_confirm.setBackgroundResource(R.drawable.bg_invite_confirm1);
                tv_confirm.setTextColor(Color.parseColor("#333333"));
            } else {
                ImageUtil.showImg(mContext, R.drawable.ic_invite_cm2, iv_confirm, false);
                item_confirm.setBackgroundResource(R.drawable.bg_invite_confirm2);
                tv_confirm.setTextColor(Color.WHITE);
            }
            // A non-empty guest uid means a guest is present, so the guest's nickname, age and
            // location are shown. Otherwise placeholder text is used, and the age renders as the
            // age label followed by the unknown marker.
            if (FormatUtil.isNotEmpty(invite.getGusetUid())) {
                if (gender == 1) {
                    tv_owner.setText("女嘉宾很温柔，快来认识");
                } else {
                    tv_owner.setText("男嘉宾很帅气，快来认识");
                }

                item_title.setText(invite.getGuestNickName());
                item_age.setText(String.format("年龄：%s", invite.getGuestAge()));
                item_location.setText(String.format("%s", invite.getGuestLocation()));
            } else {
                tv_owner.setText("快来认识心仪的嘉宾吧");
                item_title.setText("虚位以待");
                item_age.setText(String.format("年龄：%s", "未知"));
                item_location.setText(String.format("%s", "未知"));
            }

            // An avatar starting with http is loaded as given. Any other value is treated as a
            // file name, so "a.jpg" loads from the fixed avatar base path as mid_a.jpg. An empty
            // value leaves iv_owner as the layout drew it.
            if (FormatUtil.isNotEmpty(invite.getAvatar())) {
                if (invite.getAvatar().startsWith("http")) {
                    ImageUtil.showImg(mContext, invite.getAvatar(), iv_owner, true);
                } else {
                    ImageUtil.showImg(mContext, "https://a-cdn.avatar-host.example/user/avatar/v1/mid_" + invite.getAvatar(), iv_owner, true);
                }
            }

            // The guest avatar follows the same rule and is drawn as item_icon's image, above the
            // background chosen by room type.
            if (FormatUtil.isNotEmpty(invite.getGuestAvatar())) {
                if (invite.getGuestAvatar().startsWith("http")) {
                    ImageUtil.showImg(mContext, invite.getGuestAvatar(), item_icon, true);
                } else {
                    ImageUtil.showImg(mContext, "https://a-cdn.avatar-host.example/user/avatar/v1/mid_" + invite.getGuestAvatar(), item_icon, true);
                }
            } else {
                // Without a guest avatar, the second speaker's avatar stands in, but only when the
                // list has exactly two entries and the second is non-null. A list of one or three
                // entries falls through to the default logo.
                if (invite.getSpeaker() != null && invite.getSpeaker().size() == 2 && invite.getSpeaker().get(1) != null) {
                    if (invite.getSpeaker().get(1).getAvatar().startsWith("http")) {
                        ImageUtil.showImg(mContext, invite.getSpeaker().get(1).getAvatar(), item_icon, true);
                    } else {
                        ImageUtil.showImg(mContext, "https://a-cdn.avatar-host.example/user/avatar/v1/mid_" + invite.getSpeaker().get(1).getAvatar(), item_icon, true);
                    }
                } else {
                    ImageUtil.showImg(mContext, R.drawable.logo_avatar_new, item_icon, true);
                }
            }

            // Cancel sets the flag on the shared invite before passing it on, so the listener
            // receives the same instance that confirm would send.
            item_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ActionInvite) data).setCancel(true);
                    listener.onConfirm(data);
                    dismiss();
                }
            });
            // Confirm passes the invite unchanged, so its cancel flag keeps whatever value it
            // arrived with. Both buttons dismiss after the callback returns.
            item_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onConfirm(data);
                    dismiss();
                }
            });
            setMargin();
            setContentView(view);
        } else {
            // Non-invite data has already been shown by the show() call above, so the dialog opens
            // and closes at once with no card.
            dismiss();
        }
    }

    /**
     * 将弹窗宽高设为屏幕宽高
     */
    private void setMargin() {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // If the window manager, display, window or its attributes are missing, the method returns
        // and the dialog keeps its theme size.
        if (windowManager == null || windowManager.getDefaultDisplay() == null || getWindow() == null || getWindow().getAttributes() == null) {
            return;
        }
        windowManager.getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // The window takes the display's pixel size, so a 1080 x 2160 display gives a 1080 x 2160
        // window.
        layoutParams.width = metrics.widthPixels;
        layoutParams.height = metrics.heightPixels;
        getWindow().setAttributes(layoutParams);
    }

    /**
     * This single callback serves both buttons, and its value is the object passed to
     * setDataAndEvent.
     */
    public interface OnClickEvent {
        void onConfirm(Object value);
    }
}
