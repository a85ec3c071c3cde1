/*
 * Declares, as a Retrofit interface, the HTTP calls the app makes to its backend, so no call logic
 * lives here; Retrofit generates an implementation in which each method becomes one POST. Most
 * methods take a prebuilt RequestBody that is sent unchanged, and the reply is converted into the
 * declared type: a response model, a Gson JsonArray, a list of Record, a plain Object or a raw
 * ResponseBody. The three multipart methods take a list of ready-made parts instead. No state is
 * shared between methods and no call order is enforced here; each returned Observable performs its
 * request only when subscribed.
 */
package com.fenrora.yiduiyuan.net.service;

import com.google.gson.JsonArray;
import com.fenrora.yiduiyuan.response.shortResponse.AllIncomeResponse;
import com.fenrora.yiduiyuan.response.shortResponse.BannerResponse;
import com.fenrora.yiduiyuan.response.shortResponse.BaseStatusResponse;
import com.fenrora.yiduiyuan.response.shortResponse.BlessInfoResponse;
import com.fenrora.yiduiyuan.response.shortResponse.CheckDetailResponse;
import com.fenrora.yiduiyuan.response.shortResponse.CommentDetailResponse;
import com.fenrora.yiduiyuan.response.shortResponse.ConditionResponse;
import com.fenrora.yiduiyuan.response.shortResponse.ConfigResponse;
import com.fenrora.yiduiyuan.response.shortResponse.ConnectorResponse;
import com.fenrora.yiduiyuan.response.shortResponse.DayIncomeResponse;
import com.fenrora.yiduiyuan.response.shortResponse.FriendsResponse;
import com.fenrora.yiduiyuan.response.shortResponse.GoldConditionResponse;
import com.fenrora.yiduiyuan.response.shortResponse.GroupInfoResponse;
import com.fenrora.yiduiyuan.response.shortResponse.GroupLogResponse;
import com.fenrora.yiduiyuan.response.shortResponse.GroupMembers;
import com.fenrora.yiduiyuan.response.shortResponse.GroupResponse;
import com.fenrora.yiduiyuan.response.shortResponse.GroupSeachResponse;
import com.fenrora.yiduiyuan.response.shortResponse.HNInviteResponse;
import com.fenrora.yiduiyuan.response.shortResponse.IncomeDetailResponse;
import com.fenrora.yiduiyuan.response.shortResponse.InviteCouponResponse;
import com.fenrora.yiduiyuan.response.shortResponse.InviteMoneyResponse;
import com.fenrora.yiduiyuan.response.shortResponse.InviteNumResponse;
import com.fenrora.yiduiyuan.response.shortResponse.InviteResponse;
import com.fenrora.yiduiyuan.response.shortResponse.KeepResponse;
import com.fenrora.yiduiyuan.response.shortResponse.LocationResponse;
import com.fenrora.yiduiyuan.response.shortResponse.LoginResponse;
import com.fenrora.yiduiyuan.response.shortResponse.MainPageResponse;
import com.fenrora.yiduiyuan.response.shortResponse.MessageResponse;
import com.fenrora.yiduiyuan.response.shortResponse.MoneyBrowseResult;
import com.fenrora.yiduiyuan.response.shortResponse.MoneyInfoResponse;
import com.fenrora.yiduiyuan.response.shortResponse.MoneyListResponse;
import com.fenrora.yiduiyuan.response.shortResponse.MoneyRecordResponse;
import com.fenrora.yiduiyuan.response.shortResponse.MonthIncomeResponse;
import com.fenrora.yiduiyuan.response.shortResponse.MonthPointResponse;
import com.fenrora.yiduiyuan.response.shortResponse.OrderCreateAliResponse;
import com.fenrora.yiduiyuan.response.shortResponse.OrderCreateResponse;
import com.fenrora.yiduiyuan.response.shortResponse.OrderPayedResponse;
import com.fenrora.yiduiyuan.response.shortResponse.PointRecordResponse;
import com.fenrora.yiduiyuan.response.shortResponse.PunishResponse;
import com.fenrora.yiduiyuan.response.shortResponse.RankFansResponse;
import com.fenrora.yiduiyuan.response.shortResponse.Record;
import com.fenrora.yiduiyuan.response.shortResponse.ShareDetailResponse;
import com.fenrora.yiduiyuan.response.shortResponse.SuperSearchResponse;
import com.fenrora.yiduiyuan.response.shortResponse.TeamListResponse;
import com.fenrora.yiduiyuan.response.shortResponse.TestConfigResponse;
import com.fenrora.yiduiyuan.response.shortResponse.TrendDetailsResponse;
import com.fenrora.yiduiyuan.response.shortResponse.TrendListResponse;
import com.fenrora.yiduiyuan.response.shortResponse.UploadResponse;
import com.fenrora.yiduiyuan.response.shortResponse.WithDrawResponse;
import com.fenrora.yiduiyuan.response.shortResponse.XQRecordResponse;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.response.socketResponse.CardInfoResponse;
import com.fenrora.yiduiyuan.response.socketResponse.Familiar;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

/**
 * Every path is relative with no leading slash, so Retrofit appends it to the base URL's path, and
 * that base URL must end with "/" or Retrofit rejects it when it is set. Both prefixes,
 * center-api-xq and center-api-trace, resolve against that single base URL.
 */
public interface UserService {

    /**
     * The reply body is converted into LoginResponse; a non-2xx status reaches the subscriber as
     * an error instead of a LoginResponse, and the same holds for every typed method below.
     */
    @POST("center-api-xq/user/loginApp")
    Observable<LoginResponse> loginApp(@Body RequestBody body);

    @POST("center-api-xq/user/chooseGender")
    Observable<BaseResponse> chooseGender(@Body RequestBody body);

    @POST("center-api-xq/user/mainPage")
    Observable<MainPageResponse> getMainPage(@Body RequestBody body);

    @POST("center-api-xq/supervisor/unbind")
    Observable<BaseStatusResponse> unBind(@Body RequestBody body);

    @POST("center-api-xq/supervisor/agreeJoin")
    Observable<BaseStatusResponse> agreeJoin(@Body RequestBody body);

    /**
     * Returns a bare JsonArray rather than a model, so the caller reads elements by hand; a reply
     * whose top level is an object rather than an array fails conversion and arrives as an error.
     * getJDD, the vipReward pair, getShareMoneyRecord, getMoneyBrowse, getMoneyReward and
     * getExchange work the same way.
     */
    @POST("center-api-xq/matchmaker/superList")
    Observable<JsonArray> getDD(@Body RequestBody body);

    @POST("center-api-xq/supervisor/gold")
    Observable<JsonArray> getJDD(@Body RequestBody body);

    @POST("center-api-xq/supervisor/agreeGold")
    Observable<BaseResponse> postAgreeGold(@Body RequestBody body);

    @POST("center-api-xq/message/control")
    Observable<TestConfigResponse> getTestControl(@Body RequestBody body);

    /**
     * getPayedResult and getAliPayedResult share OrderPayedResponse but post to charge/query and
     * charge/aliQuery respectively.
     */
    @POST("center-api-xq/charge/query")
    Observable<OrderPayedResponse> getPayedResult(@Body RequestBody body);

    @POST("center-api-xq/charge/aliQuery")
    Observable<OrderPayedResponse> getAliPayedResult(@Body RequestBody body);

    @POST("center-api-xq/supervisor/search")
    Observable<SuperSearchResponse> superSearch(@Body RequestBody body);

    /**
     * Posts under center-api-trace rather than center-api-xq; traceAll further down uses
     * traceAll/dot under the same prefix.
     */
    @POST("center-api-trace/trace/dot")
    Observable<BaseResponse> postDot(@Body RequestBody body);

    /**
     * Takes no parameter, so Retrofit sends the POST with an empty body rather than a caller-built
     * one; getRankRecord, getFriendList and getInviteNum behave the same.
     */
    @POST("center-api-xq/message/private")
    Observable<MessageResponse> getPrivateMessage();

    @POST("center-api-xq/message/cancelCode")
    Observable<BaseResponse> getCancelCode(@Body RequestBody body);

    /**
     * getVipReward and getVipRewardList end in the same vipReward segment but sit under record and
     * invite, so they are separate endpoints.
     */
    @POST("center-api-xq/record/vipReward")
    Observable<JsonArray> getVipReward(@Body RequestBody body);

    @POST("center-api-xq/invite/vipReward")
    Observable<JsonArray> getVipRewardList(@Body RequestBody body);

    @POST("center-api-xq/invite/vipRedpack")
    Observable<BaseResponse> vipRedpack(@Body RequestBody body);


    @POST("center-api-xq/record/point")
    Observable<PointRecordResponse> getPointRecord(@Body RequestBody body);

    /**
     * getMoneyRecord and getWalletMoneyRecord post to the same record/money path with identical
     * parameter and return types; they differ only by name, so any change to that endpoint affects
     * callers of both.
     */
    @POST("center-api-xq/record/money")
    Observable<MoneyRecordResponse> getMoneyRecord(@Body RequestBody body);

    @POST("center-api-xq/record/money")
    Observable<MoneyRecordResponse> getWalletMoneyRecord(@Body RequestBody body);

    @POST("center-api-xq/record/miai")
    Observable<XQRecordResponse> getXQRecord(@Body RequestBody body);

    @POST("center-api-xq/record/cardInfo")
    Observable<CardInfoResponse> getCardInfo(@Body RequestBody body);

    /**
     * getFamiliar and getRoomGroupMember hit different room paths but share the Familiar model, so
     * changing that class changes how both replies are read.
     */
    @POST("center-api-xq/room/familiar")
    Observable<Familiar> getFamiliar(@Body RequestBody body);

    @POST("center-api-xq/room/groupMember")
    Observable<Familiar> getRoomGroupMember(@Body RequestBody body);

    @POST("center-api-xq/user/connector")
    Observable<ConnectorResponse> getConnector(@Body RequestBody body);

    @POST("center-api-xq/user/location")
    Observable<LocationResponse> getLocation(@Body RequestBody body);

    /**
     * createOrder and createAliOrder post to different charge paths and return different order
     * models, OrderCreateResponse and OrderCreateAliResponse.
     */
    @POST("center-api-xq/charge/diamondApp")
    Observable<OrderCreateResponse> createOrder(@Body RequestBody body);

    @POST("center-api-xq/charge/alipay")
    Observable<OrderCreateAliResponse> createAliOrder(@Body RequestBody body);

    @POST("center-api-xq/report/detail")
    Observable<BaseResponse> getReportResult(@Body RequestBody body);

    /**
     * The argument replaces {path} and, because encoded is left false, Retrofit percent-encodes
     * it, so a slash is not kept as a separator: passing "a/b" requests "a%2Fb". With no body
     * parameter the POST is sent empty, and the reply is typed only as Object.
     */
    @POST("{path}")
    Observable<Object> getResult(@Path("path") String path);

    /**
     * The generic argument survives at runtime, so the converter is asked for ArrayList<Record>
     * and each element becomes a Record; getRankIncome and getRankInvite return the same type but
     * also take a body.
     */
    @POST("center-api-xq/rank/record")
    Observable<ArrayList<Record>> getRankRecord();

    @POST("center-api-xq/rank/income")
    Observable<ArrayList<Record>> getRankIncome(@Body RequestBody body);

    @POST("center-api-xq/rank/invite")
    Observable<ArrayList<Record>> getRankInvite(@Body RequestBody body);

    @POST("center-api-xq/rank/fans")
    Observable<RankFansResponse> getRankFans(@Body RequestBody body);

    @POST("center-api-xq/supervisor/relegation")
    Observable<KeepResponse> getRelegation(@Body RequestBody body);

    /**
     * levelUp and agreeUpgrade post under supervisor; hnLevelUp further down is the matchmaker
     * counterpart and shares BaseStatusResponse.
     */
    @POST("center-api-xq/supervisor/levelUp")
    Observable<BaseStatusResponse> levelUp(@Body RequestBody body);

    @POST("center-api-xq/supervisor/agreeUpgrade")
    Observable<BaseStatusResponse> agreeUpgrade(@Body RequestBody body);

    @POST("center-api-xq/supervisor/punish")
    Observable<PunishResponse> getPunish(@Body RequestBody body);

    @POST("center-api-xq/supervisor/condition")
    Observable<ConditionResponse> getCondition(@Body RequestBody body);

    @POST("center-api-xq/supervisor/list")
    Observable<TeamListResponse> getTeamList(@Body RequestBody body);

    @POST("center-api-xq/group/list")
    Observable<GroupResponse> getGroupList(@Body RequestBody body);

    @POST("center-api-xq/group/details")
    Observable<GroupInfoResponse> getGroupDetail(@Body RequestBody body);

    /**
     * Uses the name getGruopMembers as written; callers must match that spelling.
     */
    @POST("center-api-xq/group/members")
    Observable<GroupMembers> getGruopMembers(@Body RequestBody body);

    @POST("center-api-xq/group/queryMember")
    Observable<GroupSeachResponse> queryMember(@Body RequestBody body);

    @POST("center-api-xq/friend/list")
    Observable<FriendsResponse> getFriendList();

    @POST("center-api-xq/group/operateLog")
    Observable<GroupLogResponse> getGroupLogs(@Body RequestBody body);

    /**
     * getHNCondition shares ConditionResponse with getCondition but posts under matchmaker rather
     * than supervisor.
     */
    @POST("center-api-xq/matchmaker/condition")
    Observable<ConditionResponse> getHNCondition(@Body RequestBody body);

    @POST("center-api-xq/matchmaker/levelUp")
    Observable<BaseStatusResponse> hnLevelUp(@Body RequestBody body);

    @POST("center-api-xq/matchmaker/satisfy")
    Observable<BaseResponse> postComment(@Body RequestBody body);

    @POST("center-api-xq/invite/matchmaker")
    Observable<HNInviteResponse> getHNInvite(@Body RequestBody body);

    @POST("center-api-xq/check/detail")
    Observable<CheckDetailResponse> getCheckDetail(@Body RequestBody body);

    @POST("center-api-xq/message/config")
    Observable<ConfigResponse> getConfig(@Body RequestBody body);

    @POST("center-api-xq/message/banner")
    Observable<BannerResponse> getBanner(@Body RequestBody body);

    /**
     * Four methods post to supervisor/income and differ only in the type the reply is converted
     * into: AllIncomeResponse, MonthIncomeResponse, and DayIncomeResponse twice. Retrofit treats
     * them as separate calls, so the caller must pick the method whose model fits the reply its
     * body asks for; a mismatch is not caught at compile time.
     */
    @POST("center-api-xq/supervisor/income")
    Observable<AllIncomeResponse> getAllIncome(@Body RequestBody body);

    @POST("center-api-xq/supervisor/income")
    Observable<MonthIncomeResponse> getMonthIncome(@Body RequestBody body);

    @POST("center-api-xq/supervisor/income")
    Observable<DayIncomeResponse> getDayIncome(@Body RequestBody body);

    /**
     * Reuses DayIncomeResponse for the same income path, so it differs from getDayIncome only by
     * name.
     */
    @POST("center-api-xq/supervisor/income")
    Observable<DayIncomeResponse> getMonthDetailIncome(@Body RequestBody body);

    @POST("center-api-xq/supervisor/detail")
    Observable<IncomeDetailResponse> getIncomeDetail(@Body RequestBody body);

    @POST("center-api-xq/invite/list")
    Observable<InviteResponse> getInviteList(@Body RequestBody body);

    //获取邀请红包列表
    @POST("center-api-xq/invite/moneyList")
    Observable<InviteMoneyResponse> getInviteMoneyList(@Body RequestBody body);

    @POST("center-api-xq/invite/moneyNum")
    Observable<InviteNumResponse> getInviteNum();

    /**
     * Posts to invite/nums even though the reply model is WithDrawResponse.
     */
    @POST("center-api-xq/invite/nums")
    Observable<WithDrawResponse> getWithDraw(@Body RequestBody body);

    @POST("center-api-xq/invite/coupon")
    Observable<InviteCouponResponse> getInviteCoupon(@Body RequestBody body);

    @POST("center-api-xq/record/blessInfo")
    Observable<BlessInfoResponse> getBlessInfo(@Body RequestBody body);

    @Multipart
    @POST("center-api-xq/upload/avatar")
    Observable<UploadResponse> uploadAvatar(@Part List<MultipartBody.Part> parts);


    /**
     * Same rule as uploadAvatar: the caller builds every part, including the file parts.
     */
    @Multipart
    @POST("center-api-xq/report/pic")
    Observable<UploadResponse> postReportPic(@Part List<MultipartBody.Part> parts);

    /**
     * Same multipart rule again, posting under trend rather than upload or report.
     */
    @Multipart
    @POST("center-api-xq/trend/pic")
    Observable<UploadResponse> uploadPic(@Part List<MultipartBody.Part> parts);

    @POST("center-api-xq/user/wxACode")
    Observable<ResponseBody> getShareCode(@Body RequestBody body);

    @POST("center-api-xq/trend/publish")
    Observable<BaseResponse> postTrendPublish(@Body RequestBody body);

    @POST("center-api-xq/trend/comment")
    Observable<BaseResponse> postTrendComment(@Body RequestBody body);

    @POST("center-api-xq/comment/reply")
    Observable<BaseResponse> postTrendReply(@Body RequestBody body);

    @POST("center-api-xq/share/moneyRecord")
    Observable<JsonArray> getShareMoneyRecord(@Body RequestBody body);

    @POST("center-api-xq/share/moneyBrowseList")
    Observable<JsonArray> getMoneyBrowse(@Body RequestBody body);

    /**
     * Unlike getMoneyBrowse, which returns an untyped list, this converts its reply into a
     * MoneyBrowseResult model.
     */
    @POST("center-api-xq/share/moneyBrowse")
    Observable<MoneyBrowseResult> getMoneyBrowseResult(@Body RequestBody body);

    @POST("center-api-xq/trend/like")
    Observable<BaseResponse> postTrendLike(@Body RequestBody body);

    @POST("center-api-xq/trend/dislike")
    Observable<BaseResponse> postTrendDislike(@Body RequestBody body);

    @POST("center-api-xq/trend/delete")
    Observable<BaseResponse> postTrendDel(@Body RequestBody body);

    @POST("center-api-xq/record/monthPoint")
    Observable<MonthPointResponse> getMonthPoint(@Body RequestBody body);

    @POST("center-api-xq/trend/detail")
    Observable<TrendDetailsResponse> getTrendDetail(@Body RequestBody body);

    @POST("center-api-xq/trend/list")
    Observable<TrendListResponse> getTrendList(@Body RequestBody body);

    @POST("center-api-xq/comment/delete")
    Observable<BaseResponse> postCommentDel(@Body RequestBody body);

    @POST("center-api-xq/comment/like")
    Observable<BaseResponse> postCommentLike(@Body RequestBody body);

    @POST("center-api-xq/comment/dislike")
    Observable<BaseResponse> postCommentDislike(@Body RequestBody body);

    @POST("center-api-xq/reply/delete")
    Observable<BaseResponse> postReplyDel(@Body RequestBody body);

    @POST("center-api-xq/user/cancel")
    Observable<BaseResponse> userCancel(@Body RequestBody body);

    @POST("center-api-xq/trend/check")
    Observable<BaseResponse> postTrendCheck(@Body RequestBody body);

    @POST("center-api-trace/traceAll/dot")
    Observable<BaseResponse> traceAll(@Body RequestBody body);

    @POST("center-api-xq/share/detail")
    Observable<ShareDetailResponse> getShareDetail(@Body RequestBody body);
    /**
     * getMoneyMore and getMoneyInfo post to different share paths but both convert into
     * MoneyInfoResponse, so that class must fit both replies.
     */
    @POST("center-api-xq/share/moneyMore")
    Observable<MoneyInfoResponse> getMoneyMore(@Body RequestBody body);

    @POST("center-api-xq/share/moneyInfo")
    Observable<MoneyInfoResponse> getMoneyInfo(@Body RequestBody body);

    @POST("center-api-xq/share/moneyList")
    Observable<MoneyListResponse> getMoneyList(@Body RequestBody body);
    /**
     * getCommentDetail returns a typed CommentDetailResponse, while the like, dislike and delete
     * calls for comments return only BaseResponse.
     */
    @POST("center-api-xq/comment/detail")
    Observable<CommentDetailResponse> getCommentDetail(@Body RequestBody body);
    @POST("center-api-xq/share/moneyReward")
    Observable<JsonArray> getMoneyReward(@Body RequestBody body);

    @POST("center-api-xq/friend/agree")
    Observable<BaseStatusResponse> friendAgree(@Body RequestBody body);

    /**
     * friendDel and friendRefuse post to friend/del and friend/delApply respectively and share
     * BaseStatusResponse, whereas postDelBatch uses friend/delBatch and returns BaseResponse.
     */
    @POST("center-api-xq/friend/del")
    Observable<BaseStatusResponse> friendDel(@Body RequestBody body);

    @POST("center-api-xq/friend/delApply")
    Observable<BaseStatusResponse> friendRefuse(@Body RequestBody body);

    @POST("center-api-xq/charge/exchange")
    Observable<JsonArray> getExchange(@Body RequestBody body);

    @POST("center-api-xq/friend/delBatch")
    Observable<BaseResponse> postDelBatch(@Body RequestBody body);

    /**
     * getCSCondition reads supervisor/conditionGold into GoldConditionResponse, unlike
     * getCondition, which reads supervisor/condition into ConditionResponse.
     */
    @POST("center-api-xq/supervisor/conditionGold")
    Observable<GoldConditionResponse> getCSCondition(@Body RequestBody body);
}
