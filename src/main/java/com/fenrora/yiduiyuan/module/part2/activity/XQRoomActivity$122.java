package com.fenrora.yiduiyuan.module.part2.activity;

import android.view.View;

/**
 * 显示动画图片
 */

class XQRoomActivity$122 implements Runnable {
    final XQRoomActivity activity;

    XQRoomActivity$122(XQRoomActivity activity) {
        this.activity = activity;
    }

    /**
     * This touches a view, so it must run on the main thread. It only reveals animation_image3 and
     * never hides it.
     */
    @Override
    public void run() {
        activity.animation_image3.setVisibility(View.VISIBLE);
    }
}
