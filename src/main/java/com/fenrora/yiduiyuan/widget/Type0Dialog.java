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
import com.fenrora.yiduiyuan.response.shortResponse.BrowseBean;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Red pack found in a browsed record. While fewer than 3 packs were opened today its button opens
 * it: the row's red-pack flag is cleared and CustomEvent 40021 asks the page to fetch the result.
 */
public class Type0Dialog extends AlertDialog {

    private Context mContext;
    private static final int MARGIN_DEFAULT = 40;
    private static final int MAX_BROWSE = 3;

    public Type0Dialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
    }

    /**
     * Shows the dialog (again) for the record that holds the pack. browseCount is how many packs
     * were opened today, out of 3.
     */
    public void setDataAndEvent(final BrowseBean bean, int browseCount) {
        setCanceledOnTouchOutside(false);
        show();
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_type0, null);
        ImageView iv_avatar = view.findViewById(R.id.iv_avatar);
        TextView tv_name = view.findViewById(R.id.tv_name);
        TextView tv_content = view.findViewById(R.id.tv_content);
        TextView btn_confirm = view.findViewById(R.id.btn_confirm);

        if (FormatUtil.isNotEmpty(bean.getAvatar())) {
            // Same rule as the list rows: "http..." is a full URL, anything else a CDN file name.
            if (bean.getAvatar().startsWith("http")) {
                ImageUtil.showImg(mContext, bean.getAvatar(), iv_avatar, true);
            } else {
                ImageUtil.showImg(mContext, "https://cdn.example/user/avatar/v1/" + bean.getAvatar(), iv_avatar, true);
            }
        }
        tv_name.setText(String.format("%s的红包", bean.getNickName()));

        final boolean canOpen = browseCount < MAX_BROWSE;
        if (canOpen) {
            tv_content.setText(String.format("今日还可拆%s个红包", MAX_BROWSE - browseCount));
            btn_confirm.setText("开");
        } else {
            tv_content.setText("今日红包已拆完，明天再来吧");
            btn_confirm.setText("知道了");
        }

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canOpen) {
                    // The pack is used up; the icon goes away when the row is next bound.
                    bean.setRedPack(false);
                    EventBus.getDefault().post(new CustomEvent(CustomEvent.EVENT_INVITE2_SHARE3_SUCCESS));
                }
                dismiss();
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
