/*
 * Wraps each user-side endpoint of UserService in one method that turns its arguments into a
 * request and hands the reply to the caller's Observer. Most methods put their arguments into a
 * HashMap, serialise it to JSON with Gson through toBody, and pass the result to the matching
 * service call. Uploads instead build a single multipart part through filePart or bytesPart. Every
 * call goes through schedule, so the network work runs on the io scheduler and the observer gets
 * the result on the Android main thread. One UserService instance is created on first use by
 * getInstance and kept in a static field shared by every UserModel object.
 */
package com.fenrora.yiduiyuan.mvp.model;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.fenrora.yiduiyuan.net.RetrofitHelper;
import com.fenrora.yiduiyuan.net.service.UserService;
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
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * The user-side requests of UserPresenter: each method builds the JSON body of one UserService
 * call from its arguments (the argument names are the JSON keys) and runs it like GroupModel.
 */
public class UserModel {
    /**
     * Content type of every body built by toBody, and also of the raw text that getReportResult
     * sends.
     */
    private static final MediaType JSON = MediaType.parse("application/json;charset=UTF-8");
    /**
     * Content type of every uploaded part. It is the same for each upload, whatever the file
     * actually holds.
     */
    private static final MediaType IMAGE = MediaType.parse("image/*");
    /** The multipart part name of every upload. */
    private static final String PART_FILE = "file";

    /**
     * Shared by every UserModel object. It stays null until the first call that goes through
     * getInstance.
     */
    private volatile static UserService service;

    /**
     * Lazily creates the shared service. The volatile field and the second null check keep
     * concurrent callers to a single instance.
     */
    private static UserService getInstance() {
        if (service == null) {
            synchronized (UserModel.class) {
                if (service == null) {
                    // RetrofitHelper is asked for a service only on this first creation; every
                    // later call returns the cached instance.
                    service = RetrofitHelper.getInstance().create(UserService.class);
                }
            }
        }
        return service;
    }

    private static RequestBody toBody(Object body) {
        // A new Gson is made on each call. Default Gson drops map entries whose value is null, so
        // a null argument sends no key at all rather than a JSON null, and an empty map sends {}.
        return RequestBody.create(JSON, new Gson().toJson(body));
    }

    private static List<MultipartBody.Part> filePart(File file) {
        // The file is only opened when OkHttp writes the request body, so a path that does not
        // exist fails when the request is sent, not while this part is built.
        RequestBody body = RequestBody.create(IMAGE, file);
        // The part's filename is the file's own name, taken from the last segment of the path.
        return Collections.singletonList(MultipartBody.Part.createFormData(PART_FILE, file.getName(), body));
    }

    private static List<MultipartBody.Part> bytesPart(String fileName, byte[] bytes) {
        // The bytes are sent as given. fileName only sets the filename carried in the part, and no
        // file is read.
        RequestBody body = RequestBody.create(IMAGE, bytes);
        return Collections.singletonList(MultipartBody.Part.createFormData(PART_FILE, fileName, body));
    }

    /**
     * The request runs on the io scheduler, and the observer is called back on the main thread.
     */
    private static <T> void schedule(Observable<T> request, Observer<T> resultObserver) {
        // subscribeOn puts the subscription, and with it the network call, on the io scheduler
        // wherever it sits in the chain. observeOn moves only the emitted results and errors to
        // the main thread, so the observer can touch views directly.
        request.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(resultObserver);
    }

    public void getUserConnector(String seq, Observer<ConnectorResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        map.put("seq", seq);
        // The body is {"seq": seq}; a null seq leaves it as {}.
        schedule(getInstance().getConnector(toBody(map)), resultObserver);
    }

    public void loginApp(Map<String, String> params, Observer<LoginResponse> resultObserver) {
        // params is serialised exactly as given, so its keys and values must already be the ones
        // the service call expects. No key is added here.
        schedule(getInstance().loginApp(toBody(params)), resultObserver);
    }

    /**
     * cat is the uid of the user whose page is asked for; an empty uid asks for the caller's own.
     */
    public void getMainPage(String cat, int action, Observer<MainPageResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", cat);
        // action is an int and goes out as a JSON number alongside the uid string.
        map.put("action", action);
        schedule(getInstance().getMainPage(toBody(map)), resultObserver);
    }

    public void getFamiliar(int action, Observer<Familiar> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        map.put("action", action);
        // Only the action number is sent; no uid goes with this call.
        schedule(getInstance().getFamiliar(toBody(map)), resultObserver);
    }

    public void getRankFans(String uid, Observer<RankFansResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        // The body carries just the uid, which may name any user.
        schedule(getInstance().getRankFans(toBody(map)), resultObserver);
    }

    /**
     * Sends the file at path as the multipart part "file", as every upload here does.
     */
    public void uploadAvatar(String path, Observer<UploadResponse> resultObserver) {
        schedule(getInstance().uploadAvatar(filePart(new File(path))), resultObserver);
    }

    public void uploadPic(String path, Observer<UploadResponse> resultObserver) {
        // Same single part named file as uploadAvatar, sent to the uploadPic service call instead.
        schedule(getInstance().uploadPic(filePart(new File(path))), resultObserver);
    }

    public void getMoneyRecord(int page, Observer<MoneyRecordResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        // page is sent as a JSON number with no check, so 0 or a negative value reaches the server
        // unchanged.
        map.put("page", page);
        schedule(getInstance().getMoneyRecord(toBody(map)), resultObserver);
    }

    public void getPrivateMessage(Observer<MessageResponse> resultObserver) {
        // This call sends no body at all, because the service method takes no argument. Calls such
        // as getConfig instead send an empty JSON object.
        schedule(getInstance().getPrivateMessage(), resultObserver);
    }

    public void createOrder(Map<String, Object> params, Observer<OrderCreateResponse> resultObserver) {
        // The caller builds the whole order map. This method and createAliOrder differ here only
        // in which service method they call.
        schedule(getInstance().createOrder(toBody(params)), resultObserver);
    }

    public void createAliOrder(Map<String, Object> params, Observer<OrderCreateAliResponse> resultObserver) {
        schedule(getInstance().createAliOrder(toBody(params)), resultObserver);
    }

    public void getPayedResult(String out_trade_no, Observer<OrderPayedResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        // The key is out_trade_no here, while getAliPayedResult below sends trade_no.
        map.put("out_trade_no", out_trade_no);
        schedule(getInstance().getPayedResult(toBody(map)), resultObserver);
    }

    public void getAliPayedResult(String trade_no, Observer<OrderPayedResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        map.put("trade_no", trade_no);
        schedule(getInstance().getAliPayedResult(toBody(map)), resultObserver);
    }

    public void getFriendList(Observer<FriendsResponse> resultObserver) {
        schedule(getInstance().getFriendList(), resultObserver);
    }

    public void friendAgree(String uid, Observer<BaseStatusResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        // friendAgree, friendRefuse and friendDel all send the same body {"uid": uid} and differ
        // only in the service call.
        schedule(getInstance().friendAgree(toBody(map)), resultObserver);
    }

    public void friendRefuse(String uid, Observer<BaseStatusResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        schedule(getInstance().friendRefuse(toBody(map)), resultObserver);
    }

    public void friendDel(String uid, Observer<BaseStatusResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        schedule(getInstance().friendDel(toBody(map)), resultObserver);
    }

    public void chooseGender(int gender, Observer<BaseResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        map.put("gender", gender);
        // gender is an int and is written as a JSON number.
        schedule(getInstance().chooseGender(toBody(map)), resultObserver);
    }

    public void postDot(Map<String, Object> params, Observer<BaseResponse> resultObserver) {
        // Like loginApp, the map is passed through untouched. postDot and traceAll differ only in
        // the service method.
        schedule(getInstance().postDot(toBody(params)), resultObserver);
    }

    public void traceAll(Map<String, Object> params, Observer<BaseResponse> resultObserver) {
        schedule(getInstance().traceAll(toBody(params)), resultObserver);
    }

    public void getConfig(Observer<ConfigResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        // The map stays empty, yet toBody still produces the body {}, so the service always gets a
        // JSON object. The same holds for every other method here that builds an empty map.
        schedule(getInstance().getConfig(toBody(map)), resultObserver);
    }

    public void getRankRecord(Observer<ArrayList<Record>> resultObserver) {
        // No request body. The reply is a plain list of Record items rather than a wrapper
        // response.
        schedule(getInstance().getRankRecord(), resultObserver);
    }

    public void getRankInvite(int type, Observer<ArrayList<Record>> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        // getRankInvite and getRankIncome both send {"type": type} and return a list of Record.
        // Only the service method differs.
        map.put("type", type);
        schedule(getInstance().getRankInvite(toBody(map)), resultObserver);
    }

    public void getRankIncome(int type, Observer<ArrayList<Record>> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        schedule(getInstance().getRankIncome(toBody(map)), resultObserver);
    }

    public void getInviteList(int page, Observer<InviteResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        // page goes out unchanged, as in getMoneyRecord. getInviteMoneyList below uses the same
        // body.
        map.put("page", page);
        schedule(getInstance().getInviteList(toBody(map)), resultObserver);
    }

    public void getInviteNum(Observer<InviteNumResponse> resultObserver) {
        schedule(getInstance().getInviteNum(), resultObserver);
    }

    public void getInviteMoneyList(int page, Observer<InviteMoneyResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        schedule(getInstance().getInviteMoneyList(toBody(map)), resultObserver);
    }

    public void getTestControl(String channel, Observer<TestConfigResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        map.put("channel", channel);
        // The channel string is sent as given; a null channel sends {}.
        schedule(getInstance().getTestControl(toBody(map)), resultObserver);
    }

    public void agreeJoin(String uid, Observer<BaseStatusResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        // Same uid body as the friend calls, sent to agreeJoin.
        schedule(getInstance().agreeJoin(toBody(map)), resultObserver);
    }

    /**
     * Pages like GroupModel.getGroupList: 1-based with 20 items each, sent as index and limit.
     */
    public void getGroupList(int page, Observer<GroupResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        // Worked numbers: page 1 sends index 0 and limit 20, and page 3 sends index 40 and limit
        // 60.
        map.put("index", (page - 1) * 20);
        map.put("limit", page * 20);
        schedule(getInstance().getGroupList(toBody(map)), resultObserver);
    }

    public void getGroupDetail(String id, Observer<GroupInfoResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        schedule(getInstance().getGroupDetail(toBody(map)), resultObserver);
    }

    public void getBanner(Observer<BannerResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        schedule(getInstance().getBanner(toBody(map)), resultObserver);
    }

    public void getGruopMembers(int page, String id, Observer<GroupMembers> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        // Unlike getGroupList, this sends the page number itself together with the group id.
        map.put("page", page);
        map.put("id", id);
        schedule(getInstance().getGruopMembers(toBody(map)), resultObserver);
    }

    public void getGroupLogs(String id, Observer<GroupLogResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        schedule(getInstance().getGroupLogs(toBody(map)), resultObserver);
    }

    public void queryMember(String id, String keyword, Observer<GroupSeachResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        // Both id and keyword go in one body. A null keyword is dropped by Gson, so only the id is
        // sent.
        map.put("keyword", keyword);
        schedule(getInstance().queryMember(toBody(map)), resultObserver);
    }

    public void getRoomGroupMember(int cat, Observer<Familiar> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        // cat is an int here and is sent under the key cat, as a JSON number.
        map.put("cat", cat);
        schedule(getInstance().getRoomGroupMember(toBody(map)), resultObserver);
    }

    public void getLocation(double lat, double lng, Observer<LocationResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        map.put("lat", lat);
        // Both coordinates are doubles and are written as JSON numbers with no rounding done here.
        map.put("lng", lng);
        schedule(getInstance().getLocation(toBody(map)), resultObserver);
    }

    public void getMonthPoint(Observer<MonthPointResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        schedule(getInstance().getMonthPoint(toBody(map)), resultObserver);
    }

    public void getPointRecord(Observer<PointRecordResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        schedule(getInstance().getPointRecord(toBody(map)), resultObserver);
    }

    public void getHNInvite(int page, Observer<HNInviteResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        // Paged the same way as getInviteList: a bare page number.
        schedule(getInstance().getHNInvite(toBody(map)), resultObserver);
    }

    public void getCondition(Observer<ConditionResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        schedule(getInstance().getCondition(toBody(map)), resultObserver);
    }

    public void levelUp(String uid, Observer<BaseStatusResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        // levelUp and hnLevelUp send the same {"uid": uid} body to different service methods.
        schedule(getInstance().levelUp(toBody(map)), resultObserver);
    }

    public void hnLevelUp(String uid, Observer<BaseStatusResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        schedule(getInstance().hnLevelUp(toBody(map)), resultObserver);
    }

    /**
     * type is the team tab the caller shows; the tab index is the list type.
     */
    public void getTeamList(int type, Observer<TeamListResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        schedule(getInstance().getTeamList(toBody(map)), resultObserver);
    }

    /**
     * The five income calls share supervisor/income; "type" names the shape the reply must have:
     * "day", "dayBack", "month", "monthDetail" (with "time", the day asked for) or "all".
     */
    public void getDayIncome(Observer<DayIncomeResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", "day");
        schedule(getInstance().getDayIncome(toBody(map)), resultObserver);
    }

    public void getDayIncomeBack(Observer<DayIncomeResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", "dayBack");
        // Same service method and reply type as getDayIncome; only the type value differs.
        schedule(getInstance().getDayIncome(toBody(map)), resultObserver);
    }

    public void getMonthIncome(Observer<MonthIncomeResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", "month");
        schedule(getInstance().getMonthIncome(toBody(map)), resultObserver);
    }

    public void getMonthDetailIncome(long time, Observer<DayIncomeResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", "monthDetail");
        // time is a long and goes out as a JSON number next to the type.
        map.put("time", time);
        // This uses its own service method, getMonthDetailIncome, but its reply type is
        // DayIncomeResponse, the same as the day calls.
        schedule(getInstance().getMonthDetailIncome(toBody(map)), resultObserver);
    }

    public void getAllIncome(Observer<AllIncomeResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", "all");
        // The reply type AllIncomeResponse differs from both the day and month replies.
        schedule(getInstance().getAllIncome(toBody(map)), resultObserver);
    }

    public void getIncomeDetail(String uid, Observer<IncomeDetailResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        // Income detail for the user named by uid, sent as a single-key body.
        schedule(getInstance().getIncomeDetail(toBody(map)), resultObserver);
    }

    public void unBind(String uid, Observer<BaseStatusResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        // unBind and agreeUpgrade both send {"uid": uid} and reply with BaseStatusResponse.
        schedule(getInstance().unBind(toBody(map)), resultObserver);
    }

    public void agreeUpgrade(String uid, Observer<BaseStatusResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        schedule(getInstance().agreeUpgrade(toBody(map)), resultObserver);
    }

    public void superSearch(String keyword, Observer<SuperSearchResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        map.put("keyword", keyword);
        // The keyword is sent exactly as typed; no trimming or length check happens here.
        schedule(getInstance().superSearch(toBody(map)), resultObserver);
    }

    public void getVipReward(Observer<JsonArray> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        // The reply stays a raw Gson JsonArray that the observer must read itself.
        // getVipRewardList, getJDD, getDD, getExchange, getMoneyBrowse, getMoneyReward and
        // getShareMoneyRecord reply the same way.
        schedule(getInstance().getVipReward(toBody(map)), resultObserver);
    }

    public void getVipRewardList(Observer<JsonArray> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        schedule(getInstance().getVipRewardList(toBody(map)), resultObserver);
    }

    /**
     * Same endpoint as getMoneyRecord; "type": "wallet" is what sets the wallet list apart.
     */
    public void getWalletMoneyRecord(int page, Observer<MoneyRecordResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        // type is always wallet here, and page is passed through with no check.
        map.put("type", "wallet");
        schedule(getInstance().getWalletMoneyRecord(toBody(map)), resultObserver);
    }

    public void vipRedpack(Observer<BaseResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        // No arguments, so the body is {}; the reply is a BaseResponse.
        schedule(getInstance().vipRedpack(toBody(map)), resultObserver);
    }

    public void getJDD(Observer<JsonArray> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        schedule(getInstance().getJDD(toBody(map)), resultObserver);
    }

    public void getDD(Observer<JsonArray> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        schedule(getInstance().getDD(toBody(map)), resultObserver);
    }

    public void getHNCondition(Observer<ConditionResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        schedule(getInstance().getHNCondition(toBody(map)), resultObserver);
    }

    public void getWithDraw(Observer<WithDrawResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        // An empty body; the WithDrawResponse that comes back is handed to the observer unchanged.
        schedule(getInstance().getWithDraw(toBody(map)), resultObserver);
    }

    public void getPunish(Observer<PunishResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        schedule(getInstance().getPunish(toBody(map)), resultObserver);
    }

    public void getRelegation(Observer<KeepResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        schedule(getInstance().getRelegation(toBody(map)), resultObserver);
    }

    public void getCardInfo(Observer<CardInfoResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        // One of several no-argument calls whose reply type comes from the socketResponse package
        // rather than shortResponse.
        schedule(getInstance().getCardInfo(toBody(map)), resultObserver);
    }

    public void getBlessInfo(Observer<BlessInfoResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        schedule(getInstance().getBlessInfo(toBody(map)), resultObserver);
    }

    public void getShareCode(Observer<ResponseBody> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        // The reply is an OkHttp ResponseBody passed on unparsed, so the observer has to read it
        // and close it.
        schedule(getInstance().getShareCode(toBody(map)), resultObserver);
    }

    public void getXQRecord(int page, Observer<XQRecordResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        // Paged by a bare page number, like getMoneyRecord.
        schedule(getInstance().getXQRecord(toBody(map)), resultObserver);
    }

    public void postComment(String comment, int type, Observer<BaseResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        map.put("comment", comment);
        // The comment text goes out as a string and type as a JSON number.
        map.put("type", type);
        schedule(getInstance().postComment(toBody(map)), resultObserver);
    }

    public void getTrendList(long lastId, String size, boolean isHot, boolean isJinghua, Observer<TrendListResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        map.put("lastId", lastId);
        // size is a String, so it goes out as a JSON string, while lastId is a number and isHot
        // and isJinghua are booleans.
        map.put("size", size);
        map.put("isHot", isHot);
        map.put("isJinghua", isJinghua);
        schedule(getInstance().getTrendList(toBody(map)), resultObserver);
    }

    /**
     * Same endpoint as getTrendList, for the trends of one user: "uid" instead of "size".
     */
    public void getTrendListInUserPage(long lastId, String uid, boolean isHot, boolean isJinghua, Observer<TrendListResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        map.put("lastId", lastId);
        map.put("uid", uid);
        map.put("isHot", isHot);
        map.put("isJinghua", isJinghua);
        // Calls the same getTrendList service method as getTrendList above, so only the keys in
        // the body differ.
        schedule(getInstance().getTrendList(toBody(map)), resultObserver);
    }

    public void getTrendDetail(String trendId, long lastId, Observer<TrendDetailsResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        map.put("trendId", trendId);
        // lastId goes with the trendId, in the same way as in the trend list calls.
        map.put("lastId", lastId);
        schedule(getInstance().getTrendDetail(toBody(map)), resultObserver);
    }

    public void getCommentDetail(String commentId, long lastId, Observer<CommentDetailResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        map.put("commentId", commentId);
        // Same shape as getTrendDetail, keyed by commentId instead of trendId.
        map.put("lastId", lastId);
        schedule(getInstance().getCommentDetail(toBody(map)), resultObserver);
    }

    public void postTrendLike(String trendId, Observer<BaseResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        map.put("trendId", trendId);
        // postTrendLike, postTrendDislike, postTrendDel and postTrendCheck all send {"trendId":
        // trendId} and differ only in the service call.
        schedule(getInstance().postTrendLike(toBody(map)), resultObserver);
    }

    public void postTrendDislike(String trendId, Observer<BaseResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        map.put("trendId", trendId);
        schedule(getInstance().postTrendDislike(toBody(map)), resultObserver);
    }

    public void postCommentLike(String commentId, Observer<BaseResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        map.put("commentId", commentId);
        // The like, dislike and delete calls for comments send {"commentId": commentId}.
        schedule(getInstance().postCommentLike(toBody(map)), resultObserver);
    }

    public void postCommentDislike(String commentId, Observer<BaseResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        map.put("commentId", commentId);
        schedule(getInstance().postCommentDislike(toBody(map)), resultObserver);
    }

    public void postTrendDel(String trendId, Observer<BaseResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        map.put("trendId", trendId);
        schedule(getInstance().postTrendDel(toBody(map)), resultObserver);
    }

    public void postTrendCheck(String trendId, Observer<BaseResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        map.put("trendId", trendId);
        schedule(getInstance().postTrendCheck(toBody(map)), resultObserver);
    }

    public void postCommentDel(String commentId, Observer<BaseResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        map.put("commentId", commentId);
        schedule(getInstance().postCommentDel(toBody(map)), resultObserver);
    }

    public void postDelBatch(ArrayList<String> ids, Observer<BaseResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        // ids is serialised as a JSON array of strings. An empty list sends [], while a null list
        // drops the key.
        map.put("ids", ids);
        schedule(getInstance().postDelBatch(toBody(map)), resultObserver);
    }

    public void postReplyDel(String replyId, Observer<BaseResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        map.put("replyId", replyId);
        // Replies are deleted by replyId alone.
        schedule(getInstance().postReplyDel(toBody(map)), resultObserver);
    }

    public void postTrendPublish(String text, ArrayList<String> pics, String location, Observer<BaseResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        map.put("text", text);
        // pics becomes a JSON array. A null location is dropped from the body rather than sent as
        // null.
        map.put("pics", pics);
        map.put("location", location);
        schedule(getInstance().postTrendPublish(toBody(map)), resultObserver);
    }

    public void postTrendComment(String trendId, String text, ArrayList<String> urls, String to, Observer<BaseResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        map.put("trendId", trendId);
        map.put("text", text);
        // urls becomes a JSON array. to is sent as given and, if null, is left out.
        map.put("urls", urls);
        map.put("to", to);
        schedule(getInstance().postTrendComment(toBody(map)), resultObserver);
    }

    public void postTrendReply(String commentId, String trendId, ArrayList<String> urls, String content, String to, Observer<BaseResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        map.put("commentId", commentId);
        map.put("trendId", trendId);
        // Carries both ids together with the content, the urls array and the to field in one body.
        map.put("urls", urls);
        map.put("content", content);
        map.put("to", to);
        schedule(getInstance().postTrendReply(toBody(map)), resultObserver);
    }

    public void getCSCondition(Observer<GoldConditionResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        // An empty body; the reply is read as a GoldConditionResponse.
        schedule(getInstance().getCSCondition(toBody(map)), resultObserver);
    }

    public void postAgreeGold(String uid, Observer<BaseResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        // A single uid, like the other agree calls, but the reply here is a BaseResponse.
        schedule(getInstance().postAgreeGold(toBody(map)), resultObserver);
    }

    public void getInviteCoupon(Observer<InviteCouponResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        schedule(getInstance().getInviteCoupon(toBody(map)), resultObserver);
    }

    public void getShareDetail(Observer<ShareDetailResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        schedule(getInstance().getShareDetail(toBody(map)), resultObserver);
    }

    public void getExchange(Observer<JsonArray> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        schedule(getInstance().getExchange(toBody(map)), resultObserver);
    }

    public void getMoneyList(Observer<MoneyListResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        // getMoneyList, getMoneyInfo and getMoneyMore all send {}. The last two share the reply
        // type MoneyInfoResponse.
        schedule(getInstance().getMoneyList(toBody(map)), resultObserver);
    }

    public void getMoneyInfo(Observer<MoneyInfoResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        schedule(getInstance().getMoneyInfo(toBody(map)), resultObserver);
    }

    public void getMoneyMore(Observer<MoneyInfoResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        schedule(getInstance().getMoneyMore(toBody(map)), resultObserver);
    }

    public void getMoneyBrowse(Observer<JsonArray> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        schedule(getInstance().getMoneyBrowse(toBody(map)), resultObserver);
    }

    public void getMoneyBrowseResult(Observer<MoneyBrowseResult> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        // Same empty body as getMoneyBrowse, but the reply is parsed into MoneyBrowseResult
        // instead of a raw JsonArray.
        schedule(getInstance().getMoneyBrowseResult(toBody(map)), resultObserver);
    }

    public void getMoneyReward(Observer<JsonArray> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        schedule(getInstance().getMoneyReward(toBody(map)), resultObserver);
    }

    public void getShareMoneyRecord(Observer<JsonArray> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        schedule(getInstance().getShareMoneyRecord(toBody(map)), resultObserver);
    }

    public void getCheckDetail(Observer<CheckDetailResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        schedule(getInstance().getCheckDetail(toBody(map)), resultObserver);
    }

    public void uploadAvatarByte(String fileName, byte[] fileBytes, Observer<UploadResponse> resultObserver) {
        // Goes to the same uploadAvatar service call as uploadAvatar, with the given bytes in
        // place of a file read from disk.
        schedule(getInstance().uploadAvatar(bytesPart(fileName, fileBytes)), resultObserver);
    }

    public void userCancel(Observer<BaseResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        // Two overloads reach the same userCancel service call: this one sends {}, and the one
        // below sends {"code": code}.
        schedule(getInstance().userCancel(toBody(map)), resultObserver);
    }

    public void userCancel(String code, Observer<BaseResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        map.put("code", code);
        // A null code is dropped by Gson, which makes the body {}, the same as the no-argument
        // overload.
        schedule(getInstance().userCancel(toBody(map)), resultObserver);
    }

    public void getCancelCode(String phone, Observer<BaseResponse> resultObserver) {
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        // The phone string is sent as given; no format check happens here.
        schedule(getInstance().getCancelCode(toBody(map)), resultObserver);
    }

    public void postReportPic(String path, Observer<UploadResponse> resultObserver) {
        // Same single image part named file as the other uploads, sent to postReportPic.
        schedule(getInstance().postReportPic(filePart(new File(path))), resultObserver);
    }

    /**
     * params is the report as JSON text and is sent as the body unchanged.
     */
    public void getReportResult(String params, Observer<BaseResponse> resultObserver) {
        // The text is neither parsed nor checked. It is sent as the body with the JSON content
        // type and skips toBody, so a string that is not valid JSON goes out unchanged.
        schedule(getInstance().getReportResult(RequestBody.create(JSON, params)), resultObserver);
    }
}
