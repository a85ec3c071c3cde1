package com.fenrora.yiduiyuan.module.part2.activity;

/**
 * 通知礼物Handler
 */

class XQRoomAngelActivity$131 implements Runnable {
    final XQRoomAngelActivity activity;

    XQRoomAngelActivity$131(XQRoomAngelActivity activity) {
        this.activity = activity;
    }

    /**
     * If giftHandler is null this does nothing. Otherwise it sends an empty message whose what is
     * 0.
     */
    @Override
    public void run() {
        if (activity.giftHandler != null) {
            activity.giftHandler.sendEmptyMessage(0);
        }
    }
}
