package com.fenrora.yiduiyuan.module.part2.activity;

import android.view.View;

/**
 * 显示动画图片
 */

class XQRoomSpecialActivity$136 implements Runnable {
    final XQRoomSpecialActivity activity;

    XQRoomSpecialActivity$136(XQRoomSpecialActivity activity) {
        this.activity = activity;
    }

    /**
     * Reveals animation_image3 and never hides it. It must run on the main thread because it
     * changes a view.
     */
    @Override
    public void run() {
        activity.animation_image3.setVisibility(View.VISIBLE);
    }
}
