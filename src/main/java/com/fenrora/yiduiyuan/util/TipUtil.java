/*
 * Shows custom full-width toasts at the top of the screen carrying a nickname and text, and
 * cancels them on request. show posts its work to the main looper, builds the view, records the
 * toast in a shared list and widens its window through reflection before showing it, while
 * hideToast cancels every recorded toast. Each toast removes itself from the list once its view
 * leaves the window.
 */
package com.fenrora.yiduiyuan.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrora.yiduiyuan.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONObject;

public class TipUtil {

    /**
     * Created lazily on first show; the adds and removes inside show run in main-thread callbacks.
     */
    private static ArrayList<Toast> toastList;
    private static float downPosY;
    private static final float minDistance = 20;

    public static void show(final Context context, String nick, String content, JSONObject json, String type) {
        if (toastList == null) {
            toastList = new ArrayList<>();
        }
        // Posting to the main looper lets callers on any thread use this, since the toast and its
        // view are built there.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                final Toast toast = new Toast(context.getApplicationContext());
                // Added before show so that hideToast can cancel it while it is on screen; a toast
                // whose post has not run yet is not in the list and escapes hideToast.
                toastList.add(toast);
                View layout = LayoutInflater.from(context).inflate(R.layout.toast, null);
                ((TextView) layout.findViewById(R.id.toast_nick)).setText(nick);
                ((TextView) layout.findViewById(R.id.toast_content)).setText(content);
                layout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View view) {
                    }

                    @Override
                    public void onViewDetachedFromWindow(View view) {
                        toastList.remove(toast);
                    }
                });
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

                toast.setView(layout);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);

                // Reflection reads the private mTN and its mParams; if the platform lacks those
                // fields the exception is printed and the toast still shows with default window
                // settings.
                try {
                    //通过反射修改Toast的窗口参数
                    Object mTN = getField(toast, "mTN");
                    if (mTN != null) {
                        Object mParams = getField(mTN, "mParams");
                        if (mParams != null && mParams instanceof WindowManager.LayoutParams) {
                            WindowManager.LayoutParams params = (WindowManager.LayoutParams) mParams;
                            // Assignment replaces every existing flag instead of adding these two.
                            params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving full width and
                            // the content's height.
                            params.width = -1;
                            params.height = -2;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                toast.show();
            }
        });
    }

    private static Object getField(Object object, String name) throws NoSuchFieldException, IllegalAccessException {
        // getDeclaredField searches only the runtime class itself, not its superclasses, and
        // throws when the field is absent.
        Field f = object.getClass().getDeclaredField(name);
        if (f != null) {
            f.setAccessible(true);
            return f.get(object);
        }
        return null;
    }

    public static void hideToast() {
        if (toastList != null) {
            for (Toast toast : toastList) {
                toast.cancel();
            }
            toastList.clear();
        }
    }

}
