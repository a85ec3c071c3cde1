package com.fenrora.yiduiyuan.module.part2.activity;

/**
 * 通知礼物Handler
 */

class XQRoomAudioActivity$114 implements Runnable {
    final XQRoomAudioActivity activity;

    XQRoomAudioActivity$114(XQRoomAudioActivity activity) {
        this.activity = activity;
    }

    /**
     * Does nothing while giftHandler is null. Otherwise it queues an empty message with what = 0.
     */
    @Override
    public void run() {
        if (activity.giftHandler != null) {
            activity.giftHandler.sendEmptyMessage(0);
        }
    }
}
