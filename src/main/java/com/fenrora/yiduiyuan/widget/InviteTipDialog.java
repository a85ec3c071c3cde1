/*
 * Shows a reward-tier tip dialog for invitations. setDataAndEvent shows the dialog and stops there
 * unless type is 0. Otherwise it inflates a custom layout, fills its texts from one of nine tiers
 * picked by actionType, wires the close and confirm buttons, sizes the window and installs the
 * layout as content. Confirm reports type to an OnClickEvent listener and then dismisses.
 * setMargin reads the window attributes, so it only takes effect after show() has created the
 * window, which setDataAndEvent ensures by calling show() first.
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
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

public class InviteTipDialog extends AlertDialog {
    /**
     * Context from the constructor, used for inflating, image loading, colour lookup and display
     * metrics.
     */
    private Context mContext;
    /**
     * Total horizontal inset in dp that setMargin subtracts from the screen width.
     */
    private static final int MARGIN_DEFAULT = 40;



    public InviteTipDialog(@NonNull Context context) {
        super(context);
        init(context);
    }

    public InviteTipDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }


    private void init(Context context) {
        this.mContext = context;
    }


    /**
     * The listener must be non-null, since the confirm handler calls it without a check. Any type
     * other than 0 shows the dialog, dismisses it at once and sets no content.
     */
    public void setDataAndEvent(final int type, final int actionType, final OnClickEvent listener) {
        setCanceledOnTouchOutside(false);
        // show() comes before setContentView so that AlertDialog's own layout, installed when the
        // dialog is first created, is already in place and gets replaced by the inflated view
        // rather than overwriting it. It also creates the window that setMargin sizes.
        show();
        if (type != 0) {
            dismiss();
            return;
        } else {
            // Only a dialog that goes on to display content can be cancelled by an outside tap.
            setCanceledOnTouchOutside(true);
        }
        // Stays null for an actionType outside 1 to 9, in which case every text view keeps its
        // layout default.
        String content = null;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View inflate = inflater.inflate(R.layout.dialog_invite_tip, null);

        View close = inflate.findViewById(R.id.dialog_close);
        ImageView confirm = inflate.findViewById(R.id.dialog_confirm);
        TextView tv1 = inflate.findViewById(R.id.tv1);
        TextView tv2 = inflate.findViewById(R.id.tv2);
        TextView tv3 = inflate.findViewById(R.id.tv3);
        TextView tv4 = inflate.findViewById(R.id.tv4);
        TextView tv5 = inflate.findViewById(R.id.tv5);
        ImageView iv_tag_top = inflate.findViewById(R.id.iv_tag_top);
        ImageUtil.showImg(mContext, R.drawable.icon_invite_top, iv_tag_top, false);
        ImageUtil.showImg(mContext, R.drawable.icon_invite11, confirm, false);

        // Each tier sets the per-invite rate (tv1), the tier total (tv2), the invite range (tv3),
        // a second amount (tv5) equal to the rate minus 3, and an HTML summary. Each total is the
        // rate times the number of invites in the range. Case 3 covers invites 6 to 20, so 15 at 5
        // gives 75. Case 8 covers 2001 to 4000, so 2000 at 11.5 gives 23000.
        switch (actionType) {
            case 1:
                tv1.setText("4元/位");
                // The end index is the length of the number before 元, for example 4 for "13.5元" in
                // case 2, so the span range covers just the digits.
                FormatUtil.setSpanColor(tv2, "8元", 0, 1, mContext.getResources().getColor(R.color.rank_title_back_month));
                tv3.setText("邀请1-2位");
                tv5.setText("获得1元");
                content = "您成功邀请<font color='#FF0000'>第1-2位</font>好友每位好友会按照<font color='#FF0000'>4</font>元的奖金发放，<font color='#FF0000'>共计可得8元</font>。";
                break;
            case 2:
                tv1.setText("4.5元/位");
                FormatUtil.setSpanColor(tv2, "13.5元", 0, 4, mContext.getResources().getColor(R.color.rank_title_back_month));
                tv3.setText("邀请3-5位");
                tv5.setText("获得1.5元");
                content = "您成功邀请<font color='#FF0000'>第3-5位</font>好友每位好友会按照<font color='#FF0000'>4.5</font>元的奖金发放，<font color='#FF0000'>共计可得13.5元</font>。";
                break;
            case 3:
                tv1.setText("5元/位");
                FormatUtil.setSpanColor(tv2, "75元", 0, 2, mContext.getResources().getColor(R.color.rank_title_back_month));
                tv3.setText("邀请6-20位");
                tv5.setText("获得2元");
                content = "您成功邀请<font color='#FF0000'>第6-20位</font>好友每位好友会按照<font color='#FF0000'>5</font>元的奖金发放，<font color='#FF0000'>共计可得75元</font>。";
                break;
            case 4:
                tv1.setText("5.5元/位");
                FormatUtil.setSpanColor(tv2, "440元", 0, 3, mContext.getResources().getColor(R.color.rank_title_back_month));
                tv3.setText("邀请21-100位");
                tv5.setText("获得2.5元");
                content = "您成功邀请<font color='#FF0000'>第21-100位</font>好友每位好友会按照<font color='#FF0000'>5.5</font>元的奖金发放，<font color='#FF0000'>共计可得440元</font>。";
                break;
            case 5:
                tv1.setText("6元/位");
                FormatUtil.setSpanColor(tv2, "2400元", 0, 4, mContext.getResources().getColor(R.color.rank_title_back_month));
                tv3.setText("邀请101-500位");
                tv5.setText("获得3元");
                content = "您成功邀请<font color='#FF0000'>第101-500位</font>好友每位好友会按照<font color='#FF0000'>6</font>元的奖金发放，<font color='#FF0000'>共计可得2400元</font>。";
                break;
            case 6:
                tv1.setText("6.5元/位");
                FormatUtil.setSpanColor(tv2, "3250元", 0, 4, mContext.getResources().getColor(R.color.rank_title_back_month));
                tv3.setText("邀请501-1000位");
                tv5.setText("获得3.5元");
                content = "您成功邀请<font color='#FF0000'>第501-1000位</font>好友每位好友会按照<font color='#FF0000'>6.5</font>元的奖金发放，<font color='#FF0000'>共计可得3250元</font>。";
                break;
            case 7:
                tv1.setText("11元/位");
                FormatUtil.setSpanColor(tv2, "11000元", 0, 5, mContext.getResources().getColor(R.color.rank_title_back_month));
                tv3.setText("邀请1001-2000位");
                tv5.setText("获得8元");
                content = "您成功邀请<font color='#FF0000'>第1001-2000位</font>好友每位好友会按照<font color='#FF0000'>11</font>元的奖金发放，<font color='#FF0000'>共计可得11000元</font>。";
                break;
            case 8:
                tv1.setText("11.5元/位");
                FormatUtil.setSpanColor(tv2, "23000元", 0, 5, mContext.getResources().getColor(R.color.rank_title_back_month));
                tv3.setText("邀请2001-4000位");
                tv5.setText("获得8.5元");
                content = "您成功邀请<font color='#FF0000'>第2001-4000位</font>好友每位好友会按照<font color='#FF0000'>11.5</font>元的奖金发放，<font color='#FF0000'>共计可得23000元</font>。";
                break;
            case 9:
                tv1.setText("12元/位");
                FormatUtil.setSpanColor(tv2, "24000元", 0, 5, mContext.getResources().getColor(R.color.rank_title_back_month));
                tv3.setText("邀请4001-6000位");
                tv5.setText("获得9元");
                content = "您成功邀请<font color='#FF0000'>第4001-6000位</font>好友每位好友会按照<font color='#FF0000'>12</font>元的奖金发放，<font color='#FF0000'>共计可得24000元</font>。";
                break;
        }


        // Html.fromHtml turns the font tags into coloured spans. This step is skipped when no tier
        // matched.
        if (content != null) {
            tv4.setText(Html.fromHtml(content));
        }


        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // type is always 0 here, because other values returned earlier. It reaches the listener
        // boxed as an Integer.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //这里额外设置type值。
                listener.onConfirm(type);
                dismiss();
            }
        });

        // Runs before the content is set. The window attributes exist because show() has already
        // run.
        setMargin();
        setContentView(inflate);
    }

    private void setMargin() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // Keeps the default width when the window manager, display, window or its attributes are
        // unavailable.
        if (wm == null || wm.getDefaultDisplay() == null || getWindow() == null || getWindow().getAttributes() == null) {
            return;
        }
        wm.getDefaultDisplay().getMetrics(dm);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Example: on a 1080px-wide screen where Dp2Px gives 120 for 40, the dialog is 960px wide,
        // and its height follows the content.
        lp.width = dm.widthPixels - FormatUtil.Dp2Px(mContext, MARGIN_DEFAULT);//设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
    }

    /**
     * Fired only by the confirm button, just before the dialog dismisses.
     */
    public interface OnClickEvent {
        void onConfirm(Object type);
    }
}
