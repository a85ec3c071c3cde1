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
import com.fenrora.yiduiyuan.response.shortResponse.BrowseBean;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.FormatUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Withdraw dialog of the invite cash page. With a reward already taken it only says so; with the
 * cash at the 100 yuan cap its button posts CustomEvent 40020 (share, then withdraw); below the cap
 * it shows what is missing and its button posts 40018 (open the current step dialog).
 */
public class TypeGetDialog extends AlertDialog {

    private Context mContext;
    private static final int MARGIN_DEFAULT = 40;
    /**
     * The withdraw threshold in fen; the page caps its money at this value.
     */
    private static final int MONEY_FULL = 10000;
    private static final int LIST_MAX = 3;

    public TypeGetDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
    }

    /**
     * Shows the dialog (again). money is in fen, step is the page's current step (only shown),
     * list holds recent withdrawals of other users (the first few are shown, null or empty shows
     * none) and reward is above 0 once this user has withdrawn.
     */
    public void setDataAndEvent(int money, int step, ArrayList<BrowseBean> list, int reward) {
        setCanceledOnTouchOutside(false);
        show();
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_type_get, null);
        TextView tv_money = view.findViewById(R.id.tv_money);
        TextView tv_content = view.findViewById(R.id.tv_content);
        TextView tv_list = view.findViewById(R.id.tv_list);
        TextView btn_confirm = view.findViewById(R.id.btn_confirm);

        tv_money.setText(FormatUtil.formatMoney(money, "元", false));

        final int eventType;
        if (reward > 0) {
            tv_content.setText("您已经成功提现");
            btn_confirm.setText("知道了");
            eventType = 0;
        } else if (money >= MONEY_FULL) {
            tv_content.setText("现金已满100元，分享给好友即可提现");
            btn_confirm.setText("分享提现");
            eventType = CustomEvent.EVENT_INVITE2_SHARE3;
        } else {
            tv_content.setText(String.format("还差%s元即可提现（当前第%s步）",
                    FormatUtil.formatMoney(MONEY_FULL - money, "", false), step));
            btn_confirm.setText("继续领现金");
            eventType = CustomEvent.EVENT_INVITE2_SHARE_SHOW;
        }

        StringBuilder builder = new StringBuilder();
        if (list != null) {
            for (int i = 0; i < list.size() && i < LIST_MAX; i++) {
                BrowseBean bean = list.get(i);
                if (builder.length() > 0) {
                    builder.append("\n");
                }
                builder.append(String.format("%s 邀请%s名好友获得100元现金已到账", bean.getNickName(), bean.getInviteCount()));
            }
        }
        tv_list.setText(builder.toString());
        tv_list.setVisibility(builder.length() > 0 ? View.VISIBLE : View.GONE);

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (eventType != 0) {
                    EventBus.getDefault().post(new CustomEvent(eventType));
                }
            }
        });
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
}
