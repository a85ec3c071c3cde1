package com.fenrora.yiduiyuan.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short text toasts. One Toast is shown at a time: a new message cancels the one on screen instead
 * of queueing behind it.
 */
public class ToastUtil {

    private static Toast toast;

    /**
     * Shows content as a short toast. Safe from any thread; the toast is made on the main looper
     * with the application context, so a finishing activity may pass itself. A null context or
     * empty text shows nothing.
     */
    public static void show(Context context, final String content) {
        if (context == null || FormatUtil.isEmpty(content)) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(appContext, content);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showNow(appContext, content);
                }
            });
        }
    }

    private static void showNow(Context context, String content) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
        toast.show();
    }
}
