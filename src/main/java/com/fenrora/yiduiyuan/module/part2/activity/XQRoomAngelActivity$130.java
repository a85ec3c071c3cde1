package com.fenrora.yiduiyuan.module.part2.activity;

import android.view.View;

/**
 * 显示动画图片
 */

class XQRoomAngelActivity$130 implements Runnable {
    final XQRoomAngelActivity activity;

    XQRoomAngelActivity$130(XQRoomAngelActivity activity) {
        this.activity = activity;
    }

    /**
     * It only makes animation_image3 visible and never hides it. Post it to the main thread, since
     * it touches a view.
     */
    @Override
    public void run() {
        activity.animation_image3.setVisibility(View.VISIBLE);
    }
}
