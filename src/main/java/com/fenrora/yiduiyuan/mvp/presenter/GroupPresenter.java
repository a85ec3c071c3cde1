/*
 * Asks GroupModel for a page of groups and passes the outcome to the attached GroupView. A
 * response goes to success, tagged with GET_GROUP_LIST, and an error's message goes to failed.
 * Both callbacks run on the main thread because of how the model schedules the call.
 */
package com.fenrora.yiduiyuan.mvp.presenter;

import com.fenrora.yiduiyuan.mvp.model.GroupModel;
import com.fenrora.yiduiyuan.mvp.view.GroupView;
import com.fenrora.yiduiyuan.response.shortResponse.GroupResponse;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class GroupPresenter extends BasePresenter<GroupView> {
    private GroupModel groupModel;

    public GroupPresenter() {
        groupModel = new GroupModel();
    }

    public void getGroupList(int page) {
        groupModel.getGroupList(page, new Observer<GroupResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(GroupResponse groupResponse) {
                deliverResponse(groupResponse);
            }

            /**
             * 分发返回的数据到 view
             *
             * @param response 返回的数据
             */
            private void deliverResponse(GroupResponse response) {
                // The view may have been detached or collected while the request was in flight;
                // the result is then dropped.
                if (getView() != null)
                    getView().success(GroupView.GET_GROUP_LIST, response);
            }

            @Override
            public void onError(Throwable e) {
                if (getView() != null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
