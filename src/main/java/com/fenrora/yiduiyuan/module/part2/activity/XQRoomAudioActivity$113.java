package com.fenrora.yiduiyuan.module.part2.activity;

import android.view.View;

/**
 * 显示动画图片
 */

class XQRoomAudioActivity$113 implements Runnable {
    final XQRoomAudioActivity activity;

    XQRoomAudioActivity$113(XQRoomAudioActivity activity) {
        this.activity = activity;
    }

    /**
     * Makes animation_image3 visible and never hides it again. It touches a view, so it must run
     * on the main thread.
     */
    @Override
    public void run() {
        activity.animation_image3.setVisibility(View.VISIBLE);
    }
}
