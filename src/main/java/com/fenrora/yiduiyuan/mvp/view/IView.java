/*
 * Callbacks presenters use to report either data tagged by request code or an error message.
 */
package com.fenrora.yiduiyuan.mvp.view;

public interface IView {
    void success(int requestCode,Object data);
    void failed(String msg);
}
