/*
 * Retrofit endpoint that posts a raw JSON body to group/list, relative to the base URL of
 * RetrofitHelper's instance, and emits the parsed GroupResponse.
 */
package com.fenrora.yiduiyuan.net.service;

import com.fenrora.yiduiyuan.response.shortResponse.GroupResponse;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface GroupService {
    @POST("group/list")
    Observable<GroupResponse> getGroupList(@Body RequestBody body);
}
