/*
 * View contract for the group list; GET_GROUP_LIST tags its success calls.
 */
package com.fenrora.yiduiyuan.mvp.view;

public interface GroupView extends IView {
    int GET_GROUP_LIST = 20001;
}
