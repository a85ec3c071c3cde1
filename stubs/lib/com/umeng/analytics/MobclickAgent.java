// Stand-in for the Umeng analytics SDK: does nothing.
package com.umeng.analytics;

import android.content.Context;

/**
 * Page-visit hooks called from BaseActivity; nothing is recorded or sent.
 */
public class MobclickAgent {

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
