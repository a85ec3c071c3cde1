/*
 * Callback that reports a clicked item's position together with an id string.
 */
package com.fenrora.yiduiyuan.handler;

public interface OnItemChildClickHandler {
    void onItemClick(int position, String Id);
}
