package com.fenrora.yiduiyuan.module.part2.activity;

/**
 * 通知礼物Handler
 */

class XQRoomActivity$123 implements Runnable {
    final XQRoomActivity activity;

    XQRoomActivity$123(XQRoomActivity activity) {
        this.activity = activity;
    }

    /**
     * The null check drops the signal when giftHandler is unset. Otherwise it sends an empty
     * message with what = 0.
     */
    @Override
    public void run() {
        if (activity.giftHandler != null) {
            activity.giftHandler.sendEmptyMessage(0);
        }
    }
}
