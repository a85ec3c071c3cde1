/*
 * Shows, hides and queries the on-screen keyboard through the system input method service, doing
 * nothing when the context, view or service is null.
 */
package com.fenrora.yiduiyuan.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftInputManager {

    public static void hideSoftInput(Context context, View view) {
        if (context == null || view == null) return;
        InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im != null) {
            // The view only supplies a window token; HIDE_NOT_ALWAYS leaves a keyboard opened with
            // SHOW_FORCED on screen.
            im.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void showSoftInput(Context context, View view) {
        if (context == null || view == null) return;
        InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im != null) {
            // SHOW_IMPLICIT is a soft request, and the view normally needs focus for it to take
            // effect.
            im.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static boolean getSoftInputState(Context context) {
        if (context == null) return false;
        InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im != null) {
            // isActive with no argument reports whether any view is active in the input method,
            // not whether the keyboard is visible.
            return im.isActive();
        }
        return false;
    }
}
