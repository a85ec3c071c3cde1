package com.fenrora.yiduiyuan.module.part2.activity;

/**
 * 通知礼物Handler
 */

class XQRoomSpecialActivity$3 implements Runnable {
    final XQRoomSpecialActivity activity;

    XQRoomSpecialActivity$3(XQRoomSpecialActivity activity) {
        this.activity = activity;
    }

    /**
     * The null guard skips the signal when giftHandler is not set. Otherwise it sends an empty
     * message carrying what = 0.
     */
    @Override
    public void run() {
        if (activity.giftHandler != null) {
            activity.giftHandler.sendEmptyMessage(0);
        }
    }
}
