/*
 * Shows a bottom-anchored sheet with a user's avatar and two action areas, and reports the chosen
 * action together with that user's uid. setDataAndEvent takes the data as a Bundle carrying "uid"
 * and "avatar". It shows the dialog, binds the views, sizes the window and then installs the view;
 * any other object makes it dismiss again at once. Each action tap calls OnClickEvent.onConfirm
 * with the uid and 0 or 1 and then dismisses. The close view dismisses without a callback.
 */
package com.fenrora.yiduiyuan.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

public class UserCommentDialog extends AlertDialog {

    private static final String TAG = "UserPreferDialog";
    private Context mContext;

    public UserCommentDialog(@NonNull Context context) {
        this(context,0);
    }

    public UserCommentDialog(@NonNull Context context, int themeResId) {
        // Both constructors end here, and the theme passed to the superclass is always
        // R.style.UserPreferDialogStyle.
        super(context, R.style.UserPreferDialogStyle);
        init(context);
    }

    private void init(Context context){
        this.mContext = context;
    }


    public void setDataAndEvent(Object object, final UserCommentDialog.OnClickEvent event){
        // Only outside taps are disabled; the back key can still cancel the dialog, which closes
        // it without calling the callback.
        setCanceledOnTouchOutside(false);
        show();
        if (object instanceof Bundle){
            Bundle info = (Bundle) object;
            // A Bundle without this key yields null, so uid may reach the callback as null.
            final String uid = info.getString("uid");
            String avatar = info.getString("avatar");

            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_comment, null);
            ImageView itemIcon = view.findViewById(R.id.item_avatar);
            View funLeft = view.findViewById(R.id.item_fun1);
            View funRight = view.findViewById(R.id.item_fun2);
            View close = view.findViewById(R.id.item_close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            if (FormatUtil.isNotEmpty(avatar)){
                // An avatar starting with "http" is loaded as a full address; anything else is
                // treated as a file name and appended to the fixed avatar base path. A null or
                // empty avatar loads nothing, and the layout's image stays.
                if (avatar.startsWith("http")){
                    ImageUtil.showImg(mContext,avatar,itemIcon,true);
                }else{
                    ImageUtil.showImg(mContext,"https://a-cdn.17zhuyu.com/user/avatar/v1/" + avatar,itemIcon,true);
                }
            }

            funLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    event.onConfirm(uid,0);
                    dismiss();
                }
            });

            funRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    event.onConfirm(uid,1);
                    dismiss();
                }
            });

            //调整边距
            setMargin();
            setContentView(view);
        }else{
            dismiss();
        }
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
            // The window spans the full display width and height, with its content pinned to the
            // bottom.
            getWindow().setGravity(Gravity.BOTTOM);
        }
    }

    public interface OnClickEvent {
        void onConfirm(String uid,int type);
    }
}
