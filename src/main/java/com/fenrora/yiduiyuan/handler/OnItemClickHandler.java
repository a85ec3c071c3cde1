/*
 * Callback that reports only the position of a clicked item.
 */
package com.fenrora.yiduiyuan.handler;

public interface OnItemClickHandler {
    void onItemClick(int position);
}
