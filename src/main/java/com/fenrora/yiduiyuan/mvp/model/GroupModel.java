/*
 * Requests one page of groups: getGroupList turns a page number into an offset-and-limit JSON body
 * and posts it through one shared GroupService. The call runs on an IO thread and the reply
 * reaches the caller's observer on the Android main thread.
 */
package com.fenrora.yiduiyuan.mvp.model;

import com.google.gson.Gson;
import com.fenrora.yiduiyuan.net.RetrofitHelper;
import com.fenrora.yiduiyuan.net.service.GroupService;
import com.fenrora.yiduiyuan.response.shortResponse.GroupResponse;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class GroupModel{
    /**
     * Shared by all instances; volatile so the double-checked lock in getInstance never hands out
     * a half-built proxy.
     */
    private volatile static GroupService service;

    private static GroupService getInstance() {
        if (service == null) {
            synchronized (GroupModel.class) {
                if (service == null) {
                    service = RetrofitHelper.getInstance().create(GroupService.class);
                }
            }
        }
        return service;
    }

    public void getGroupList(int page, Observer<GroupResponse> resultObserver) {
        Map<String,Object> map=new HashMap<>();
        // Pages hold 20 items, so page 2 sends index 20 and limit 40.
        map.put("index",(page - 1) * 20);
        map.put("limit",page * 20);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), new Gson().toJson(map));
        getInstance().getGroupList(requestBody).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(resultObserver);
    }
}
