/*
 * Connects a UserView to the remote calls of UserModel, turning each reply into either a tagged
 * success or a failure message. Every request method makes one model call and passes it a new
 * anonymous Observer, whose onNext casts the emitted object to the expected response type and
 * hands it to a private handle method. handle reports only while getView() is not null: most
 * handlers treat error 0 as success and call success(tag, payload) with a fixed integer tag, and
 * otherwise call failed() with ParseErrorUtil's text for the code. Some handlers also require
 * status "success" or a code of 200, some only require a non-null list, some accept any emitted
 * JsonArray or raw body, and a few discard the result entirely. The presenter keeps no per-request
 * state, so the integer tag is the only thing that tells the view which call a result belongs to.
 */
package com.fenrora.yiduiyuan.mvp.presenter;

import com.google.gson.JsonArray;
import com.fenrora.yiduiyuan.mvp.model.UserModel;
import com.fenrora.yiduiyuan.mvp.view.UserView;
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
import com.fenrora.yiduiyuan.util.ParseErrorUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * The only instance data is the model reference, so any number of requests can be in flight at
 * once and their callbacks may reach the view in any order. getView() is inherited and is checked
 * for null in every callback before the view is touched; that check is what stops a reply arriving
 * after the view is gone from being delivered.
 */
public class UserPresenter extends BasePresenter<UserView> {
    private static final String TAG = "UserPresenter";

    /**
     * Created once in the constructor and reused by every request method. Each call passes its own
     * new Observer, so the results of different requests are routed to different callbacks even
     * when they overlap.
     */
    private UserModel userModel;

    /**
     * Builds the model eagerly, so request methods can be called right after construction. A view
     * only has to be attached by the time results arrive, because every callback drops its result
     * while getView() is null.
     */
    public UserPresenter()
    {
        userModel=new UserModel();
    }

    /**
     * Requests connector data for seq and reports every outcome through success(10001, ...). The
     * view never sees failed() for this request, so it must check getError() on the payload it
     * receives to tell a good reply from a bad one.
     */
    public void getUserConnector(String seq)
    {
        userModel.getUserConnector(seq, new Observer() {
            // The Disposable is ignored here, as in every request in this class, so once a call
            // starts nothing in this presenter can cancel it.
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                // The Observer is raw, so onNext receives Object, and this cast is what fixes the
                // expected type. If the model emitted some other type, the cast would throw
                // ClassCastException inside onNext before handle runs; the same holds for every
                // cast in this class.
                handle((ConnectorResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                // A transport failure becomes a freshly constructed ConnectorResponse with nothing
                // set. Its error field holds whatever default that type has rather than a server
                // code, so the view can only tell this case apart by those defaults.
                if(getView()!=null)
                    getView().success(10001,new ConnectorResponse());
            }

            // Completion carries no data, and all reporting happens in onNext or onError. A stream
            // that completes without emitting anything therefore leaves the view with no answer at
            // all, here and in every other request.
            @Override
            public void onComplete() {

            }

            private void handle(ConnectorResponse l)
            {
                if(getView()!=null){
                    if(l.getError()==0)
                        getView().success(10001,l);
                    else
                    {
                        // On a server error only the code is copied into a new object and every
                        // other field the server sent is dropped. For example, a reply with error
                        // 3 reaches the view as a ConnectorResponse holding 3 and otherwise empty
                        // data.
                        ConnectorResponse connectorResponse=new ConnectorResponse();
                        connectorResponse.setError(l.getError());
                        getView().success(10001,connectorResponse);
                    }
                }
            }
        });
    }

    /**
     * Passes the parameter map m to the model's loginApp call untouched, so which keys it needs is
     * settled by the model. Error 0 is reported as success(10000, reply), any other code goes
     * through ParseErrorUtil to failed(), and a transport error sends the exception's own message.
     */
    public void loginApp(Map<String, String> m)
    {
        userModel.loginApp(m, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((LoginResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                // Transport failures pass the exception's message on verbatim, and
                // Throwable.getMessage() can be null for some exceptions. Only server-side error
                // codes are translated, by ParseErrorUtil.
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(LoginResponse l)
            {
                if(getView()!=null)
                {
                    // Error 0 is the success marker for this response type. Any other value, say
                    // 2, is passed as ParseErrorUtil.parseError(2), and only the resulting text
                    // reaches the view; the number itself does not.
                    if(l.getError()==0)
                        getView().success(10000,l);
                    else
                        getView().failed(ParseErrorUtil.parseError(l.getError()));
                }
            }
        });
    }

    /**
     * Calls the model's getMainPage with cat and action, and reuses action as the success tag.
     * Replies to calls with different action values therefore arrive under different tags: action
     * 5 yields success(5, page). action is final so the anonymous Observer can capture it.
     */
    public void getMainPage(String cat,final int action)
    {
        userModel.getMainPage(cat, action, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((MainPageResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(MainPageResponse m)
            {
                if(getView()!=null)
                {
                    // The tag is the caller's action rather than a constant. If a caller passed a
                    // value equal to a fixed tag used elsewhere, such as 10000, its reply would be
                    // indistinguishable from that other result at the view.
                    if(m.getError()==0)
                        getView().success(action,m);
                    else
                        getView().failed(ParseErrorUtil.parseError(m.getError()));
                }
            }
        });
    }

    /**
     * Follows the same pattern as getMainPage: action is passed to the model's getFamiliar and
     * also becomes the success tag for the Familiar result, so calls with actions 1 and 2 report
     * success(1, ...) and success(2, ...). failed() carries no tag, so an error cannot be traced
     * back to either call.
     */
    public void getFamiliar(final int action)
    {
        userModel.getFamiliar(action, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((Familiar)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(Familiar f)
            {
                if(getView()!=null)
                {
                    if(f.getError()==0)
                        getView().success(action,f);
                    else
                        getView().failed(ParseErrorUtil.parseError(f.getError()));
                }
            }
        });
    }

    /**
     * Calls the model's getRankFans for uid and reports the RankFansResponse under 10008. A
     * nonzero error is reported as ParseErrorUtil's text rather than as a number.
     */
    public void getRankFans(String uid)
    {
        userModel.getRankFans(uid, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((RankFansResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(RankFansResponse r)
            {
                if(getView()!=null)
                {
                    if(r.getError()==0)
                        getView().success(10008,r);
                    else
                        getView().failed(ParseErrorUtil.parseError(r.getError()));
                }
            }
        });
    }

    /**
     * Hands path to the model's uploadAvatar call. Success needs both error 0 and a status equal
     * to "success"; error 0 with any other status gives a fixed upload-failure message, and a
     * nonzero error is translated by ParseErrorUtil. Tag 10009 is shared with uploadAvatarByte, so
     * the view receives both uploads under one tag.
     */
    public void uploadAvatar(String path)
    {
        userModel.uploadAvatar(path, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((UploadResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(UploadResponse u)
            {
                if(getView()!=null)
                {
                    if(u.getError()==0)
                    {
                        // The status check sits inside the error-0 branch, so the error code takes
                        // priority: a reply with error 2 and status "success" still goes to
                        // failed() with the translated text for 2.
                        if(u.getStatus().equals("success"))
                            getView().success(10009,u);
                        else
                            getView().failed("上传失败");
                    }
                    else
                    {
                        getView().failed(ParseErrorUtil.parseError(u.getError()));
                    }
                }
            }
        });
    }

    /**
     * Uses the same two-stage check as uploadAvatar for the model's uploadPic call but reports
     * success under 20023, which keeps these replies apart from avatar replies at the view.
     */
    public void uploadPic(String path)
    {
        userModel.uploadPic(path, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((UploadResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(UploadResponse u)
            {
                if(getView()!=null)
                {
                    if(u.getError()==0)
                    {
                        if(u.getStatus().equals("success"))
                            getView().success(20023,u);
                        else
                            getView().failed("上传失败");
                    }
                    else
                    {
                        getView().failed(ParseErrorUtil.parseError(u.getError()));
                    }
                }
            }
        });
    }

    /**
     * Passes page straight to the model's getMoneyRecord call; the callback never uses it. The
     * view receives success(10010, ...) with no sign of which page was requested unless the
     * response itself carries that.
     */
    public void getMoneyRecord(final int page)
    {
        userModel.getMoneyRecord(page, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((MoneyRecordResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(MoneyRecordResponse m)
            {
                if(getView()!=null)
                {
                    if(m.getError()==0)
                        getView().success(10010,m);
                    else
                        getView().failed(ParseErrorUtil.parseError(m.getError()));
                }
            }
        });
    }

    /**
     * Calls the model's getPrivateMessage with no arguments and reports the MessageResponse under
     * 10011, or ParseErrorUtil's text for a nonzero error.
     */
    public void getPrivateMessage()
    {
        userModel.getPrivateMessage(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((MessageResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(MessageResponse m)
            {
                if(getView()!=null)
                {
                    if(m.getError()==0)
                        getView().success(10011,m);
                    else
                        getView().failed(ParseErrorUtil.parseError(m.getError()));
                }
            }
        });
    }

    /**
     * Calls the model's createOrder with params and reports the OrderCreateResponse under 10061.
     * createOrder2 makes the identical model call with tag 10071, so the view can tell which
     * method was used only by the tag.
     */
    public void createOrder(Map<String, Object> params)
    {
        userModel.createOrder(params, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((OrderCreateResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(OrderCreateResponse o)
            {
                if(getView()!=null)
                {
                    if(o.getError()==0)
                        getView().success(10061,o);
                    else
                        getView().failed(ParseErrorUtil.parseError(o.getError()));
                }
            }
        });
    }

    /**
     * Makes exactly the same model call as createOrder; only the success tag, 10071, differs.
     * Failures from either method reach failed() without a tag, so they cannot be told apart
     * there.
     */
    public void createOrder2(Map<String, Object> params)
    {
        userModel.createOrder(params, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((OrderCreateResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(OrderCreateResponse o)
            {
                if(getView()!=null)
                {
                    if(o.getError()==0)
                        getView().success(10071,o);
                    else
                        getView().failed(ParseErrorUtil.parseError(o.getError()));
                }
            }
        });
    }

    /**
     * Calls the model's createAliOrder with params and reports the OrderCreateAliResponse under
     * 10063. createAliOrder2 sends the same request and reports it under 10073.
     */
    public void createAliOrder(Map<String, Object> params)
    {
        userModel.createAliOrder(params, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((OrderCreateAliResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(OrderCreateAliResponse o)
            {
                if(getView()!=null)
                {
                    if(o.getError()==0)
                        getView().success(10063,o);
                    else
                        getView().failed(ParseErrorUtil.parseError(o.getError()));
                }
            }
        });
    }

    /**
     * Sends the same request as createAliOrder, with success tag 10073. The tag is the only
     * difference between the two methods, so the two values must stay distinct if either is
     * changed.
     */
    public void createAliOrder2(Map<String, Object> params)
    {
        userModel.createAliOrder(params, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((OrderCreateAliResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(OrderCreateAliResponse o)
            {
                if(getView()!=null)
                {
                    if(o.getError()==0)
                        getView().success(10073,o);
                    else
                        getView().failed(ParseErrorUtil.parseError(o.getError()));
                }
            }
        });
    }

    /**
     * Calls the model's getPayedResult for out_trade_no. A reply counts as success only with error
     * 0 and status "success"; error 0 with another status gives a fixed payment-information
     * message. Tag 10062 is also used by getAliPayedResult, so the view gets the same tag from
     * either lookup.
     */
    public void getPayedResult(String out_trade_no)
    {
        userModel.getPayedResult(out_trade_no, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((OrderPayedResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(OrderPayedResponse o)
            {
                if(getView()!=null)
                {
                    // Error codes are checked before status. For example, error 0 with status
                    // "fail" gives the fixed message, while error 5 gives ParseErrorUtil's text
                    // for 5 whatever the status says.
                    if(o.getError()==0)
                    {
                        if(o.getStatus().equals("success"))
                            getView().success(10062,o);
                        else
                            getView().failed("支付信息异常");
                    }

                    else
                        getView().failed(ParseErrorUtil.parseError(o.getError()));
                }
            }
        });
    }

    /**
     * Performs the same lookup and checks as getPayedResult but reports success under 10072, the
     * tag that getAliPayedResult3 also uses.
     */
    public void getPayedResult2(String out_trade_no)
    {
        userModel.getPayedResult(out_trade_no, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((OrderPayedResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(OrderPayedResponse o)
            {
                if(getView()!=null)
                {
                    if(o.getError()==0)
                    {
                        if(o.getStatus().equals("success"))
                            getView().success(10072,o);
                        else
                            getView().failed("支付信息异常");
                    }

                    else
                        getView().failed(ParseErrorUtil.parseError(o.getError()));
                }
            }
        });
    }

    /**
     * Calls the model's getAliPayedResult for trade_no and applies the same error-then-status
     * checks as getPayedResult. Success is reported under 10062, the same tag getPayedResult uses.
     */
    public void getAliPayedResult(String trade_no)
    {
        userModel.getAliPayedResult(trade_no, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((OrderPayedResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(OrderPayedResponse o)
            {
                if(getView()!=null)
                {
                    if(o.getError()==0)
                    {
                        if(o.getStatus().equals("success"))
                            getView().success(10062,o);
                        else
                            getView().failed("支付信息异常");
                    }

                    else
                        getView().failed(ParseErrorUtil.parseError(o.getError()));
                }
            }
        });
    }

    /**
     * Performs the same lookup as getAliPayedResult, with success tagged 10064, a tag no other
     * method here uses. Failures go to the shared failed() channel with no tag.
     */
    public void getAliPayedResult2(String trade_no)
    {
        userModel.getAliPayedResult(trade_no, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((OrderPayedResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(OrderPayedResponse o)
            {
                if(getView()!=null)
                {
                    if(o.getError()==0)
                    {
                        if(o.getStatus().equals("success"))
                            getView().success(10064,o);
                        else
                            getView().failed("支付信息异常");
                    }

                    else
                        getView().failed(ParseErrorUtil.parseError(o.getError()));
                }
            }
        });
    }

    /**
     * Performs the same lookup again, tagged 10072 like getPayedResult2. A view that issues both
     * receives both results under one tag and must rely on the payload or its own state to tell
     * them apart.
     */
    public void getAliPayedResult3(String trade_no)
    {
        userModel.getAliPayedResult(trade_no, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((OrderPayedResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(OrderPayedResponse o)
            {
                if(getView()!=null)
                {
                    if(o.getError()==0)
                    {
                        if(o.getStatus().equals("success"))
                            getView().success(10072,o);
                        else
                            getView().failed("支付信息异常");
                    }

                    else
                        getView().failed(ParseErrorUtil.parseError(o.getError()));
                }
            }
        });
    }

    /**
     * Calls the model's getFriendList with no arguments and reports the FriendsResponse under
     * 10015, or the translated error code.
     */
    public void getFriendList()
    {
        userModel.getFriendList(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((FriendsResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(FriendsResponse f)
            {
                if(getView()!=null)
                {
                    if(f.getError()==0)
                        getView().success(10015,f);
                    else
                        getView().failed(ParseErrorUtil.parseError(f.getError()));
                }
            }
        });
    }

    /**
     * Calls the model's friendAgree with uid. As with the other status-checked actions, error 0
     * alone is not enough: the status must also equal "success" for success(10016, ...). Otherwise
     * a fixed failure message is sent, or ParseErrorUtil's text when the error is nonzero.
     */
    public void friendAgree(String uid)
    {
        userModel.friendAgree(uid, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((BaseStatusResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(BaseStatusResponse f)
            {
                if(getView()!=null)
                {
                    if(f.getError()==0)
                    {
                        if(f.getStatus().equals("success"))
                            getView().success(10016,f);
                        else
                            getView().failed("同意好友申请失败");
                    }

                    else
                        getView().failed(ParseErrorUtil.parseError(f.getError()));
                }
            }
        });
    }

    /**
     * Calls the model's friendRefuse with uid using the same error-then-status checks. Success is
     * tagged 10017, and the fixed fallback message differs from friendAgree's.
     */
    public void friendRefuse(String uid)
    {
        userModel.friendRefuse(uid, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((BaseStatusResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(BaseStatusResponse f)
            {
                if(getView()!=null)
                {
                    if(f.getError()==0)
                    {
                        if(f.getStatus().equals("success"))
                            getView().success(10017,f);
                        else
                            getView().failed("拒绝好友申请失败");
                    }

                    else
                        getView().failed(ParseErrorUtil.parseError(f.getError()));
                }
            }
        });
    }

    /**
     * Calls the model's friendDel with uid using the same two-step checks, tagging success 10018
     * and falling back to its own fixed message.
     */
    public void friendDel(String uid)
    {
        userModel.friendDel(uid, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((BaseStatusResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(BaseStatusResponse f)
            {
                if(getView()!=null)
                {
                    if(f.getError()==0)
                    {
                        if(f.getStatus().equals("success"))
                            getView().success(10018,f);
                        else
                            getView().failed("删除好友失败");
                    }

                    else
                        getView().failed(ParseErrorUtil.parseError(f.getError()));
                }
            }
        });
    }

    /**
     * Sends gender to the model's chooseGender call and, unlike most methods here, judges the
     * reply by getCode()==200 rather than by getError(). Any other code, such as 500 or 403, gives
     * one fixed update-failure message; no code is translated, so the view cannot learn which code
     * came back.
     */
    public void chooseGender(int gender)
    {
        userModel.chooseGender(gender, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((BaseResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(BaseResponse f)
            {
                if(getView()!=null)
                {
                    // Only the exact value 200 passes; getError() is not consulted for this reply.
                    if(f.getCode()==200)
                    {
                        getView().success(10019,f);
                    }
                    else
                        getView().failed("信息更新失败");
                }
            }
        });
    }

    /**
     * Sends params to the model's postDot call with every callback left empty. Neither the reply,
     * a server error nor a transport failure reaches the view, and no tag is reserved for this
     * request.
     */
    public void postDot(Map<String, Object> params)
    {
        userModel.postDot(params, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                // The cast still runs before the empty handle, so the model must emit a
                // BaseResponse here just as it must for the methods that actually read the reply.
                handle((BaseResponse)o);
            }

            // Errors are swallowed without any report; nothing in this presenter retries the call.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            private void handle(BaseResponse f)
            {

            }
        });
    }

    /**
     * Has the same shape as postDot but calls the model's traceAll with params. The result and any
     * failure are discarded, so the view is never notified.
     */
    public void traceAll(Map<String, Object> params)
    {
        userModel.traceAll(params, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((BaseResponse)o);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            private void handle(BaseResponse f)
            {

            }
        });
    }

    /**
     * Calls the model's getConfig and reports the ConfigResponse under 10021, or the translated
     * error. Nothing here keeps a copy of the reply, so each call produces a new request.
     */
    public void getConfig()
    {
        userModel.getConfig(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((ConfigResponse) o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(ConfigResponse f)
            {
                if(getView()!=null)
                {
                    if(f.getError()==0)
                    {
                        getView().success(10021,f);
                    }
                    else
                    {
                        getView().failed(ParseErrorUtil.parseError(f.getError()));
                    }
                }
            }
        });
    }

    /**
     * Calls the model's getRankRecord, which emits a bare ArrayList of Record rather than a
     * wrapper with an error code. Null is the only failure checked: an empty list still counts as
     * success and reaches the view as success(10022, emptyList).
     */
    public void getRankRecord()
    {
        userModel.getRankRecord(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                // The cast is unchecked because of type erasure: only ArrayList itself is verified
                // here. A list holding some other element type would fail only later, when the
                // view reads an element.
                handle((ArrayList<Record>)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(ArrayList<Record> records)
            {
                if(getView()!=null)
                {
                    // A null list is the only failure signal because the emitted list has no error
                    // field; a non-null list with zero items passes.
                    if(records!=null)
                    {
                        getView().success(10022,records);
                    }
                    else
                    {
                        getView().failed("纪录获取失败");
                    }
                }
            }
        });
    }

    /**
     * Handles the list the same way as getRankRecord, for the model's getRankInvite with type,
     * tagged 10023. A null list gives a fixed record-fetch failure message.
     */
    public void getRankInvite(int type)
    {
        userModel.getRankInvite(type, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((ArrayList<Record>)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(ArrayList<Record> records)
            {
                if(getView()!=null)
                {
                    if(records!=null)
                    {
                        getView().success(10023,records);
                    }
                    else
                    {
                        getView().failed("纪录获取失败");
                    }
                }
            }
        });
    }

    /**
     * Handles the list like the other ranking lists, for the model's getRankIncome, tagged 10024.
     * type goes only to the model, so the view has to remember which type it asked for.
     */
    public void getRankIncome(int type)
    {
        userModel.getRankIncome(type, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((ArrayList<Record>)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(ArrayList<Record> records)
            {
                if(getView()!=null)
                {
                    if(records!=null)
                    {
                        getView().success(10024,records);
                    }
                    else
                    {
                        getView().failed("纪录获取失败");
                    }
                }
            }
        });
    }

    /**
     * Calls the model's getInviteList with num and reports the InviteResponse under 10025, or the
     * translated error code.
     */
    public void getInviteList(int num)
    {
        userModel.getInviteList(num, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((InviteResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(InviteResponse records)
            {
                if(getView()!=null)
                {
                    if(records.getError()==0)
                    {
                        getView().success(10025,records);
                    }
                    else
                    {
                        getView().failed(ParseErrorUtil.parseError(records.getError()));
                    }
                }
            }
        });
    }

    /**
     * Calls the model's getInviteNum with no argument and reports under 10026; a nonzero error
     * goes through ParseErrorUtil.
     */
    public void getInviteNum()
    {
        userModel.getInviteNum(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((InviteNumResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(InviteNumResponse records)
            {
                if(getView()!=null)
                {
                    if(records.getError()==0)
                    {
                        getView().success(10026,records);
                    }
                    else
                    {
                        getView().failed(ParseErrorUtil.parseError(records.getError()));
                    }
                }
            }
        });
    }

    /**
     * Calls the model's getInviteMoneyList with num and reports under 10027 after the usual
     * error-code check.
     */
    public void getInviteMoneyList(int num)
    {
        userModel.getInviteMoneyList(num, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((InviteMoneyResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(InviteMoneyResponse records)
            {
                if(getView()!=null)
                {
                    if(records.getError()==0)
                    {
                        getView().success(10027,records);
                    }
                    else
                    {
                        getView().failed(ParseErrorUtil.parseError(records.getError()));
                    }
                }
            }
        });
    }

    /**
     * Calls the model's getTestControl with params and reports quietly: only a reply with error 0
     * reaches the view, as success(10028, ...). Nonzero errors and transport failures are both
     * dropped, so the view cannot count on an answer to this call.
     */
    public void getTestControl(String params)
    {
        userModel.getTestControl(params, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((TestConfigResponse)o);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            private void handle(TestConfigResponse r)
            {
                if(getView()!=null){
                    // There is no else branch, so a reply with error 1 produces no callback at
                    // all.
                    if(r.getError()==0)
                        getView().success(10028,r);
                }
            }
        });
    }

    /**
     * Calls the model's agreeJoin with params. success(10030) needs error 0 plus status "success";
     * otherwise a fixed failure message is sent, or the translated code when the error is nonzero.
     */
    public void agreeJoin(String params)
    {
        userModel.agreeJoin(params, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((BaseStatusResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(BaseStatusResponse r)
            {
                if(getView()!=null){
                    if(r.getError()==0)
                    {
                        if(r.getStatus().equals("success"))
                            getView().success(10030,r);
                        else
                            getView().failed("加入团队失败");
                    }
                    else
                        getView().failed(ParseErrorUtil.parseError(r.getError()));
                }
            }
        });
    }

    /**
     * Calls the model's getGroupList with num and reports the GroupResponse under 10040, or the
     * translated error code.
     */
    public void getGroupList(int num)
    {
        userModel.getGroupList(num, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((GroupResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(GroupResponse r)
            {
                if(getView()!=null){
                    if(r.getError()==0)
                        getView().success(10040,r);
                    else
                        getView().failed(ParseErrorUtil.parseError(r.getError()));
                }
            }
        });
    }

    /**
     * Calls the model's getGroupDetail with id and reports under 10041. The id is not echoed back,
     * so overlapping requests for two ids can be told apart only by their payloads.
     */
    public void getGroupDetail(String id)
    {
        userModel.getGroupDetail(id, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((GroupInfoResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(GroupInfoResponse r)
            {
                if(getView()!=null){
                    if(r.getError()==0)
                        getView().success(10041,r);
                    else
                        getView().failed(ParseErrorUtil.parseError(r.getError()));
                }
            }
        });
    }

    /**
     * Calls the model's getBanner and reports the BannerResponse under 10050, using the standard
     * error-code check.
     */
    public void getBanner() {
        userModel.getBanner(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((BannerResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(BannerResponse b)
            {
                if(getView()!=null){
                    if(b.getError()==0)
                        getView().success(10050,b);
                    else
                        getView().failed(ParseErrorUtil.parseError(b.getError()));
                }
            }
        });
    }

    /**
     * Calls the model's getGruopMembers with page first and then id, matching this method's own
     * parameter order, and reports the GroupMembers result under 10042.
     */
    public void getGroupMembers(int page,String id)
    {
        userModel.getGruopMembers(page, id, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((GroupMembers)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(GroupMembers m)
            {
                if(getView()!=null){
                    if(m.getError()==0)
                        getView().success(10042,m);
                    else
                        getView().failed(ParseErrorUtil.parseError(m.getError()));
                }
            }
        });
    }

    /**
     * Calls the model's getGroupLogs with id and reports the GroupLogResponse under 10043, or the
     * translated error code.
     */
    public void getGroupLogs(String id)
    {
        userModel.getGroupLogs(id, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((GroupLogResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(GroupLogResponse m)
            {
                if(getView()!=null){
                    if(m.getError()==0)
                        getView().success(10043,m);
                    else
                        getView().failed(ParseErrorUtil.parseError(m.getError()));
                }
            }
        });
    }

    /**
     * Calls the model's queryMember with id and keyword. Both outcomes use success(10044, ...): a
     * clean reply sends the GroupSeachResponse, while a server error sends the translated message
     * String in the same slot, so the view has to check the payload's type. Only transport errors
     * go to failed().
     */
    public void queryMember(String id,String keyword)
    {
        userModel.queryMember(id,keyword, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((GroupSeachResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(GroupSeachResponse m)
            {
                if(getView()!=null){
                    // For example, error 7 arrives here as success(10044, text), where text is
                    // ParseErrorUtil's message for 7, and not as failed(text).
                    if(m.getError()==0)
                        getView().success(10044,m);
                    else
                        getView().success(10044,ParseErrorUtil.parseError(m.getError()));
                }
            }
        });
    }

    /**
     * Passes only cat to the model; action stays in the presenter and becomes the success tag for
     * the Familiar reply, as in getFamiliar. The anonymous class can read action because it is
     * never reassigned, which makes it effectively final.
     */
    public void getRoomGroupMember(int cat,int action)
    {
        userModel.getRoomGroupMember(cat, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((Familiar)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(Familiar m)
            {
                if(getView()!=null){
                    // action here is the caller's value: getRoomGroupMember(2, 30) reports
                    // success(30, ...), while the model only ever sees 2.
                    if(m.getError()==0)
                        getView().success(action,m);
                    else
                        getView().failed(ParseErrorUtil.parseError(m.getError()));
                }
            }
        });
    }

    /**
     * Calls the model's getLocation with lat and lng and reports the LocationResponse under 10031.
     * The doubles are passed exactly as given; nothing here checks that they lie within latitude
     * and longitude limits.
     */
    public void getLocation(double lat,double lng)
    {
        userModel.getLocation(lat,lng, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((LocationResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(LocationResponse m)
            {
                if(getView()!=null){
                    if(m.getError()==0)
                        getView().success(10031,m);
                    else
                        getView().failed(ParseErrorUtil.parseError(m.getError()));
                }
            }
        });
    }

    /**
     * Calls the model's getMonthPoint and reports the MonthPointResponse under 11000, or the
     * translated error code.
     */
    public void getMonthPoint()
    {
        userModel.getMonthPoint(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((MonthPointResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(MonthPointResponse m)
            {
                if(getView()!=null){
                    if(m.getError()==0)
                        getView().success(11000,m);
                    else
                        getView().failed(ParseErrorUtil.parseError(m.getError()));
                }
            }
        });
    }

    /**
     * Calls the model's getPointRecord and reports the PointRecordResponse under 11001, or the
     * translated error code.
     */
    public void getPointRecord()
    {
        userModel.getPointRecord(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((PointRecordResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(PointRecordResponse m)
            {
                if(getView()!=null){
                    if(m.getError()==0)
                        getView().success(11001,m);
                    else
                        getView().failed(ParseErrorUtil.parseError(m.getError()));
                }
            }
        });
    }

    /**
     * Calls the model's getHNInvite with page and reports the HNInviteResponse under 11002; the
     * page is not echoed back in the callback.
     */
    public void getHNInvite(int page)
    {
        userModel.getHNInvite(page, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((HNInviteResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(HNInviteResponse m)
            {
                if(getView()!=null){
                    if(m.getError()==0)
                        getView().success(11002,m);
                    else
                        getView().failed(ParseErrorUtil.parseError(m.getError()));
                }
            }
        });
    }

    /**
     * Calls the model's getCondition and reports a ConditionResponse under 11003. getHNCondition
     * delivers the same type under 20006, so the tag is the only thing that separates the two.
     */
    public void getCondition()
    {
        userModel.getCondition(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((ConditionResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(ConditionResponse m)
            {
                if(getView()!=null){
                    if(m.getError()==0)
                        getView().success(11003,m);
                    else
                        getView().failed(ParseErrorUtil.parseError(m.getError()));
                }
            }
        });
    }

    /**
     * Calls the model's levelUp with vip. success(11004) requires error 0 and status "success";
     * otherwise a fixed upgrade-failure message or the translated code is sent.
     */
    public void levelUp(String vip)
    {
        userModel.levelUp(vip, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((BaseStatusResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(BaseStatusResponse r)
            {
                if(getView()!=null)
                {
                    if(r.getError()==0)
                    {
                        if(r.getStatus().equals("success"))
                            getView().success(11004,r);
                        else
                            getView().failed("升级失败");
                    }
                    else
                        getView().failed(ParseErrorUtil.parseError(r.getError()));
                }
            }
        });
    }

    /**
     * Applies the same two-step check as levelUp to the model's hnLevelUp call with indentityCode,
     * tagged 11013. Both methods share the same fixed failure text, so failed() alone does not say
     * which of them failed.
     */
    public void hnLevelUp(String indentityCode)
    {
        userModel.hnLevelUp(indentityCode, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((BaseStatusResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(BaseStatusResponse r)
            {
                if(getView()!=null)
                {
                    if(r.getError()==0)
                    {
                        if(r.getStatus().equals("success"))
                            getView().success(11013,r);
                        else
                            getView().failed("升级失败");
                    }
                    else
                        getView().failed(ParseErrorUtil.parseError(r.getError()));
                }
            }
        });
    }

    /**
     * Calls the model's getTeamList with page and reports the TeamListResponse under 11005, or the
     * translated error code.
     */
    public void getTeamList(int page)
    {
        userModel.getTeamList(page, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((TeamListResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(TeamListResponse r)
            {
                if(getView()!=null){
                    if(r.getError()==0)
                        getView().success(11005,r);
                    else
                        getView().failed(ParseErrorUtil.parseError(r.getError()));
                }
            }
        });
    }

    /**
     * Calls the model's getDayIncome and reports the DayIncomeResponse under 11006, or the
     * translated error code.
     */
    public void getDayIncome()
    {
        userModel.getDayIncome(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((DayIncomeResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(DayIncomeResponse r)
            {
                if(getView()!=null){
                    if(r.getError()==0)
                        getView().success(11006,r);
                    else
                        getView().failed(ParseErrorUtil.parseError(r.getError()));
                }
            }
        });
    }

    /**
     * Calls the model's getDayIncomeBack and reports a DayIncomeResponse under 11007, the same tag
     * getMonthIncome uses for a MonthIncomeResponse. A view handling 11007 must check which type
     * it received before casting.
     */
    public void getDayIncomeBack()
    {
        userModel.getDayIncomeBack(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((DayIncomeResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(DayIncomeResponse r)
            {
                if(getView()!=null){
                    if(r.getError()==0)
                        getView().success(11007,r);
                    else
                        getView().failed(ParseErrorUtil.parseError(r.getError()));
                }
            }
        });
    }

    /**
     * Calls the model's getMonthIncome and reports under 11007, which it shares with
     * getDayIncomeBack. The payload types differ, so a cast in the view that assumes one of them
     * fails on the other.
     */
    public void getMonthIncome()
    {
        userModel.getMonthIncome(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((MonthIncomeResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(MonthIncomeResponse r)
            {
                if(getView()!=null){
                    if(r.getError()==0)
                        getView().success(11007,r);
                    else
                        getView().failed(ParseErrorUtil.parseError(r.getError()));
                }
            }
        });
    }

    /**
     * Passes the long time straight to the model's getMonthDetailIncome and reports the
     * DayIncomeResponse under 11015. The unit and meaning of time are set by the model and are not
     * checked here.
     */
    public void getMonthDetailIncome(long time)
    {
        userModel.getMonthDetailIncome(time, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((DayIncomeResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(DayIncomeResponse r)
            {
                if(getView()!=null){
                    if(r.getError()==0)
                        getView().success(11015,r);
                    else
                        getView().failed(ParseErrorUtil.parseError(r.getError()));
                }
            }
        });
    }

    /**
     * Calls the model's getAllIncome and reports the AllIncomeResponse under 11008, or the
     * translated error code.
     */
    public void getAllIncome()
    {
        userModel.getAllIncome(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((AllIncomeResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(AllIncomeResponse r)
            {
                if(getView()!=null){
                    if(r.getError()==0)
                        getView().success(11008,r);
                    else
                        getView().failed(ParseErrorUtil.parseError(r.getError()));
                }
            }
        });
    }

    /**
     * Calls the model's getIncomeDetail with uid and reports the IncomeDetailResponse under 11009,
     * or the translated error code.
     */
    public void getIncomeDetail(String uid)
    {
        userModel.getIncomeDetail(uid, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((IncomeDetailResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(IncomeDetailResponse r)
            {
                if(getView()!=null){
                    if(r.getError()==0)
                        getView().success(11009,r);
                    else
                        getView().failed(ParseErrorUtil.parseError(r.getError()));
                }
            }
        });
    }

    /**
     * Sends the json string to the model's unBind call. success(11010) requires error 0 and status
     * "success"; otherwise a fixed failure message or the translated code is sent.
     */
    public void unBind(String json)
    {
        userModel.unBind(json, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((BaseStatusResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(BaseStatusResponse r)
            {
                if(getView()!=null)
                {
                    if(r.getError()==0)
                    {
                        if(r.getStatus().equals("success"))
                            getView().success(11010,r);
                        else
                            getView().failed("解绑失败");
                    }
                    else
                        getView().failed(ParseErrorUtil.parseError(r.getError()));
                }
            }
        });
    }

    /**
     * Calls the model's agreeUpgrade with params. The reply is reported under 11012 after the
     * error-then-status checks, with the same fixed failure text that levelUp uses.
     */
    public void agreeUpgrade(String params)
    {
        userModel.agreeUpgrade(params, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((BaseStatusResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(BaseStatusResponse r)
            {
                if(getView()!=null)
                {
                    if(r.getError()==0)
                    {
                        if(r.getStatus().equals("success"))
                            getView().success(11012,r);
                        else
                            getView().failed("升级失败");
                    }
                    else
                        getView().failed(ParseErrorUtil.parseError(r.getError()));
                }
            }
        });
    }

    /**
     * Calls the model's superSearch with params and reports the SuperSearchResponse under 11011.
     * There is no status check: error 0 alone means success, whatever the response contains.
     */
    public void superSearch(String params)
    {
        userModel.superSearch(params, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((SuperSearchResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(SuperSearchResponse r)
            {
                if(getView()!=null)
                {
                    if(r.getError()==0)
                    {
                        getView().success(11011,r);
                    }
                    else
                        getView().failed(ParseErrorUtil.parseError(r.getError()));
                }
            }
        });
    }

    /**
     * The model emits a raw Gson JsonArray here with no error code to check, so any array that
     * arrives counts as success. It is serialised with toString() and sent as a JSON string under
     * 20001; an empty array becomes the text "[]" and is still reported as success.
     */
    public void getVipReward()
    {
        userModel.getVipReward(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((JsonArray) o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(JsonArray jsonArray)
            {
                if(getView()!=null){
                    // toString() on a Gson JsonArray yields compact JSON text, so the view
                    // receives a String for this tag, not the array.
                    getView().success(20001,jsonArray.toString());
                }
            }
        });
    }

    /**
     * Works like getVipReward for the model's getVipRewardList call: the JsonArray is turned into
     * its JSON text and sent under 20002, and the only failure path is a transport error.
     */
    public void getVipRewardList()
    {
        userModel.getVipRewardList(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((JsonArray) o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(JsonArray jsonArray)
            {
                if(getView()!=null){
                    getView().success(20002,jsonArray.toString());
                }
            }
        });
    }

    /**
     * Calls the model's getWalletMoneyRecord with num. The response type is the same as
     * getMoneyRecord's, but the tag is 20003, so the view can tell the two lists apart.
     */
    public void getWalletMoneyRecord(int num)
    {
        userModel.getWalletMoneyRecord(num, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((MoneyRecordResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(MoneyRecordResponse m)
            {
                if(getView()!=null)
                {
                    if(m.getError()==0)
                        getView().success(20003,m);
                    else
                        getView().failed(ParseErrorUtil.parseError(m.getError()));
                }
            }
        });
    }

    /**
     * Calls the model's vipRedpack and discards the result: handle and onError check for a view
     * and then do nothing, so neither success nor failure is ever reported.
     */
    public void vipRedpack()
    {
        userModel.vipRedpack(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((BaseResponse) o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null){

                }
            }

            @Override
            public void onComplete() {

            }

            private void handle(BaseResponse baseResponse)
            {
                // The attached-view check guards an empty block, so this result is discarded
                // whether or not a view is present.
                if(getView()!=null){

                }
            }
        });
    }

    /**
     * Converts the JsonArray emitted by the model's getJDD to its JSON text and sends it under
     * 20004. There is no error check, since the array carries no error field.
     */
    public void getJDD()
    {
        userModel.getJDD(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((JsonArray) o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(JsonArray j)
            {
                if(getView()!=null)
                    getView().success(20004,j.toString());
            }
        });
    }

    /**
     * Works like getJDD for the model's getDD call, reporting the JSON text under 20005.
     */
    public void getDD()
    {
        userModel.getDD(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((JsonArray) o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(JsonArray j)
            {
                if(getView()!=null)
                    getView().success(20005,j.toString());
            }
        });
    }

    /**
     * Calls the model's getHNCondition and reports the ConditionResponse under 20006 after the
     * standard error-code check.
     */
    public void getHNCondition()
    {
        userModel.getHNCondition(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((ConditionResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(ConditionResponse conditionResponse)
            {
                if(getView()!=null){
                    if(conditionResponse.getError()==0){
                        getView().success(20006,conditionResponse);
                    }
                    else
                        getView().failed(ParseErrorUtil.parseError(conditionResponse.getError()));
                }
            }
        });
    }

    /**
     * Calls the model's getWithDraw and reports the WithDrawResponse under 20007, or the
     * translated error code.
     */
    public void getWithDraw()
    {
        userModel.getWithDraw(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((WithDrawResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(WithDrawResponse p)
            {
                if(getView()!=null){
                    if(p.getError()==0)
                        getView().success(20007,p);
                    else
                        getView().failed(ParseErrorUtil.parseError(p.getError()));
                }
            }
        });
    }

    /**
     * Calls the model's getPunish and reports the PunishResponse under 20008, or the translated
     * error code.
     */
    public void getPunish()
    {
        userModel.getPunish(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((PunishResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(PunishResponse p)
            {
                if(getView()!=null){
                    if(p.getError()==0)
                        getView().success(20008,p);
                    else
                        getView().failed(ParseErrorUtil.parseError(p.getError()));
                }
            }
        });
    }

    /**
     * The model's getRelegation emits a KeepResponse, which is reported under 20009 or as a
     * translated error.
     */
    public void getRelegation()
    {
        userModel.getRelegation(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((KeepResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(KeepResponse keepResponse)
            {
                if(getView()!=null){
                    if(keepResponse.getError()==0)
                        getView().success(20009,keepResponse);
                    else
                        getView().failed(ParseErrorUtil.parseError(keepResponse.getError()));
                }
            }
        });
    }

    /**
     * Calls the model's getCardInfo and reports the CardInfoResponse, a type from the socket
     * response package, under 20010. It is judged by getError() exactly like the other response
     * types.
     */
    public void getCardInfo()
    {
        userModel.getCardInfo(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((CardInfoResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(CardInfoResponse c)
            {
                if(getView()!=null)
                {
                    if(c.getError()==0)
                        getView().success(20010,c);
                    else
                        getView().failed(ParseErrorUtil.parseError(c.getError()));
                }
            }
        });
    }

    /**
     * Calls the model's getBlessInfo and reports the BlessInfoResponse under 20011, or the
     * translated error code.
     */
    public void getBlessInfo()
    {
        userModel.getBlessInfo(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((BlessInfoResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(BlessInfoResponse c)
            {
                if(getView()!=null)
                {
                    if(c.getError()==0)
                        getView().success(20011,c);
                    else
                        getView().failed(ParseErrorUtil.parseError(c.getError()));
                }
            }
        });
    }

    /**
     * Passes the raw okhttp ResponseBody to the view under 20012 without reading it or checking
     * any code. The view gets the body unread and must consume it; an okhttp ResponseBody can be
     * read only once and should be closed after use.
     */
    public void getShareCode()
    {
        userModel.getShareCode(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((ResponseBody)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());

            }

            @Override
            public void onComplete() {

            }

            private void handle(ResponseBody responseBody)
            {
                if(getView()!=null)
                    getView().success(20012,responseBody);
            }
        });
    }

    /**
     * Calls the model's getXQRecord with page and reports the XQRecordResponse under 20013, or the
     * translated error code.
     */
    public void getXQRecord(int page)
    {
        userModel.getXQRecord(page, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((XQRecordResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(XQRecordResponse x)
            {
                if(getView()!=null)
                {
                    if(x.getError()==0)
                        getView().success(20013,x);
                    else
                        getView().failed(ParseErrorUtil.parseError(x.getError()));
                }
            }
        });
    }

    /**
     * Sends commet and type to the model's postComment call. A reply with error 0 counts as
     * success(20014) without any status check, unlike the trend-posting methods below, which also
     * require status "success".
     */
    public void postComment(String commet,int type)
    {
        userModel.postComment(commet, type, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((BaseResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(BaseResponse b)
            {
                if(getView()!=null)
                {
                    if(b.getError()==0)
                    {
                        getView().success(20014,b);
                    }
                    else
                        getView().failed(ParseErrorUtil.parseError(b.getError()));
                }
            }
        });
    }

    /**
     * Passes lastId, size, isHot and isJinghua unchanged to the model's getTrendList. The reply is
     * reported under 20015, a tag shared with getTrendListInUserPage, so a view that uses both
     * must know which one it called.
     */
    public void getTrendList(long lastId,String size,boolean isHot,boolean isJinghua)
    {
        userModel.getTrendList(lastId, size, isHot, isJinghua, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((TrendListResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(TrendListResponse t)
            {
                if(getView()!=null)
                {
                    if(t.getError()==0)
                    {
                        getView().success(20015,t);
                    }
                    else
                        getView().failed(ParseErrorUtil.parseError(t.getError()));
                }
            }
        });
    }

    /**
     * Takes the same arguments and applies the same checks as getTrendList, but calls the model's
     * getTrendListInUserPage; the success tag is the same 20015.
     */
    public void getTrendListInUserPage(long lastId,String size,boolean isHot,boolean isJinghua)
    {
        userModel.getTrendListInUserPage(lastId, size, isHot, isJinghua, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((TrendListResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(TrendListResponse t)
            {
                if(getView()!=null)
                {
                    if(t.getError()==0)
                    {
                        getView().success(20015,t);
                    }
                    else
                        getView().failed(ParseErrorUtil.parseError(t.getError()));
                }
            }
        });
    }

    /**
     * Calls the model's getTrendDetail with uId and lastId and reports the TrendDetailsResponse
     * under 20016, or the translated error code.
     */
    public void getTrendDetail(String uId,long lastId)
    {
        userModel.getTrendDetail(uId, lastId, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((TrendDetailsResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(TrendDetailsResponse t)
            {
                if(getView()!=null)
                {
                    if(t.getError()==0)
                    {
                        getView().success(20016,t);
                    }
                    else
                        getView().failed(ParseErrorUtil.parseError(t.getError()));
                }
            }
        });
    }

    /**
     * Calls the model's getCommentDetail with cId and lastId and reports the CommentDetailResponse
     * under 20029, or the translated error code.
     */
    public void getCommentDetail(String cId, long lastId)
    {
        userModel.getCommentDetail(cId, lastId, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((CommentDetailResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(CommentDetailResponse t)
            {
                if(getView()!=null)
                {
                    if(t.getError()==0)
                    {
                        getView().success(20029,t);
                    }
                    else
                        getView().failed(ParseErrorUtil.parseError(t.getError()));
                }
            }
        });
    }

    /**
     * Calls the model's postTrendLike with cId. Error 0 still needs status "success" for
     * success(20017). The literal sits on the left of equals, so a null status counts as failure
     * and gives the fixed fallback message rather than an exception.
     */
    public void postTrendLike(String cId)
    {
        userModel.postTrendLike(cId, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((BaseResponse) o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(BaseResponse t)
            {

                if(getView()!=null)
                {
                    if(t.getError()==0)
                    {
                        if("success".equals(t.getStatus())){
                            getView().success(20017,t);
                        }
                        else
                            getView().failed("点赞失败");
                    }

                    else
                        getView().failed(ParseErrorUtil.parseError(t.getError()));
                }

            }
        });
    }

    /**
     * Calls the model's postTrendDislike with cId using the same checks. Success is reported under
     * 20018, and the fallback is a fixed cancel-failure message.
     */
    public void postTrendDislike(String cId)
    {
        userModel.postTrendDislike(cId, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((BaseResponse) o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(BaseResponse t)
            {

                if(getView()!=null)
                {
                    if(t.getError()==0)
                    {
                        if("success".equals(t.getStatus())){
                            getView().success(20018,t);
                        }
                        else
                            getView().failed("取消失败");
                    }

                    else
                        getView().failed(ParseErrorUtil.parseError(t.getError()));
                }

            }
        });
    }

    /**
     * Calls the model's postCommentLike with the same checks as postTrendLike, tagged 20025; it
     * shares the same fixed fallback text.
     */
    public void postCommentLike(String cId)
    {
        userModel.postCommentLike(cId, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((BaseResponse) o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(BaseResponse t)
            {

                if(getView()!=null)
                {
                    if(t.getError()==0)
                    {
                        if("success".equals(t.getStatus())){
                            getView().success(20025,t);
                        }
                        else
                            getView().failed("点赞失败");
                    }

                    else
                        getView().failed(ParseErrorUtil.parseError(t.getError()));
                }

            }
        });
    }

    /**
     * Calls the model's postCommentDislike, tagged 20026, with the same fixed cancel-failure
     * fallback as postTrendDislike.
     */
    public void postCommentDislike(String cId)
    {
        userModel.postCommentDislike(cId, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((BaseResponse) o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(BaseResponse t)
            {

                if(getView()!=null)
                {
                    if(t.getError()==0)
                    {
                        if("success".equals(t.getStatus())){
                            getView().success(20026,t);
                        }
                        else
                            getView().failed("取消失败");
                    }

                    else
                        getView().failed(ParseErrorUtil.parseError(t.getError()));
                }

            }
        });
    }

    /**
     * Calls the model's postTrendDel with trendId. success(20019) needs error 0 and status
     * "success"; otherwise a fixed delete-failure message or the translated code is sent.
     */
    public void postTrendDel(String trendId)
    {
        userModel.postTrendDel(trendId, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((BaseResponse) o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(BaseResponse baseResponse)
            {
                if(getView()!=null)
                {
                    if(baseResponse.getError()==0)
                    {
                        // The literal-first equals makes a null status fall through to the fixed
                        // delete-failure message.
                        if("success".equals(baseResponse.getStatus()))
                            getView().success(20019,baseResponse);
                        else
                            getView().failed("删除失败");
                    }
                    else
                        getView().failed(ParseErrorUtil.parseError(baseResponse.getError()));
                }
            }
        });
    }

    /**
     * Calls the model's postTrendCheck with trendId. Success is reported under 20020, and the
     * fallback for a non-"success" status is its own fixed message.
     */
    public void postTrendCheck(String trendId)
    {
        userModel.postTrendCheck(trendId, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((BaseResponse) o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(BaseResponse baseResponse)
            {
                if(getView()!=null)
                {
                    if(baseResponse.getError()==0)
                    {
                        if("success".equals(baseResponse.getStatus()))
                            getView().success(20020,baseResponse);
                        else
                            getView().failed("审核失败");
                    }
                    else
                        getView().failed(ParseErrorUtil.parseError(baseResponse.getError()));
                }
            }
        });
    }

    /**
     * Calls the model's postCommentDel with commentId, reporting under 20021. It uses the same
     * fixed delete-failure text as postTrendDel, so failed() messages from the two look alike.
     */
    public void postCommentDel(String commentId)
    {
        userModel.postCommentDel(commentId, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((BaseResponse) o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(BaseResponse baseResponse)
            {
                if(getView()!=null)
                {
                    if(baseResponse.getError()==0)
                    {
                        if("success".equals(baseResponse.getStatus()))
                            getView().success(20021,baseResponse);
                        else
                            getView().failed("删除失败");
                    }
                    else
                        getView().failed(ParseErrorUtil.parseError(baseResponse.getError()));
                }
            }
        });
    }

    /**
     * Passes the whole ids list to the model's postDelBatch in one request and reports a single
     * result under 20030. There is no per-id outcome; one error-0, status-"success" reply stands
     * for the entire list, and an empty list is passed on as is.
     */
    public void postDelBatch(ArrayList<String> ids)
    {
        userModel.postDelBatch(ids, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((BaseResponse) o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(BaseResponse baseResponse)
            {
                if(getView()!=null)
                {
                    if(baseResponse.getError()==0)
                    {
                        if("success".equals(baseResponse.getStatus()))
                            getView().success(20030,baseResponse);
                        else
                            getView().failed("删除失败");
                    }
                    else
                        getView().failed(ParseErrorUtil.parseError(baseResponse.getError()));
                }
            }
        });
    }

    /**
     * Calls the model's postReplyDel with replyId, tagged 20022, with the same checks and
     * delete-failure fallback as the other deletions.
     */
    public void postReplyDel(String replyId)
    {
        userModel.postReplyDel(replyId, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((BaseResponse) o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(BaseResponse baseResponse)
            {
                if(getView()!=null)
                {
                    if(baseResponse.getError()==0)
                    {
                        if("success".equals(baseResponse.getStatus()))
                            getView().success(20022,baseResponse);
                        else
                            getView().failed("删除失败");
                    }
                    else
                        getView().failed(ParseErrorUtil.parseError(baseResponse.getError()));
                }
            }
        });
    }

    /**
     * Passes text, pics and location to the model's postTrendPublish. success(20024) follows the
     * error-then-status checks; otherwise a fixed publish-failure message or the translated code
     * is sent.
     */
    public void postTrendPublish(String text,ArrayList<String> pics,String location)
    {
        userModel.postTrendPublish(text, pics,location, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((BaseResponse) o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(BaseResponse baseResponse)
            {
                if(getView()!=null)
                {
                    if(baseResponse.getError()==0)
                    {
                        if("success".equals(baseResponse.getStatus()))
                            getView().success(20024,baseResponse);
                        else
                            getView().failed("发表失败");
                    }
                    else
                        getView().failed(ParseErrorUtil.parseError(baseResponse.getError()));
                }
            }
        });
    }

    /**
     * Passes id, text, urls and to to the model's postTrendComment. Success is reported under
     * 20027; otherwise a fixed reply-failure message or the translated code is sent.
     */
    public void postTrendComment(String id,String text,ArrayList<String> urls,String to)
    {
        userModel.postTrendComment(id, text, urls, to, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((BaseResponse) o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(BaseResponse baseResponse)
            {
                if(getView()!=null)
                {
                    if(baseResponse.getError()==0)
                    {
                        if("success".equals(baseResponse.getStatus()))
                            getView().success(20027,baseResponse);
                        else
                            getView().failed("回复失败");
                    }
                    else
                        getView().failed(ParseErrorUtil.parseError(baseResponse.getError()));
                }
            }
        });
    }

    /**
     * Passes commentId, trendId, urls, content and to to the model's postTrendReply in the same
     * order they are declared. Success is reported under 20028, and the fixed fallback text is
     * shared with postTrendComment.
     */
    public void postTrendReply(String commentId,String trendId,ArrayList<String> urls,String content,String to)
    {
        userModel.postTrendReply(commentId, trendId, urls,content, to, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((BaseResponse) o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(BaseResponse baseResponse)
            {
                if(getView()!=null)
                {
                    if(baseResponse.getError()==0)
                    {
                        if("success".equals(baseResponse.getStatus()))
                            getView().success(20028,baseResponse);
                        else
                            getView().failed("回复失败");
                    }
                    else
                        getView().failed(ParseErrorUtil.parseError(baseResponse.getError()));
                }
            }
        });
    }

    /**
     * Calls the model's getCSCondition and reports the GoldConditionResponse under 20031, or the
     * translated error code.
     */
    public void getCSCondition()
    {
        userModel.getCSCondition(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((GoldConditionResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(GoldConditionResponse r)
            {
                if(getView()!=null)
                {
                    if(r.getError()==0)
                        getView().success(20031,r);
                    else
                        getView().failed(ParseErrorUtil.parseError(r.getError()));
                }
            }
        });
    }

    /**
     * Sends condition to the model's postAgreeGold. success(20032) needs error 0 and status
     * "success"; otherwise a fixed failure message or the translated code is sent.
     */
    public void postAgreeGold(String condition)
    {
        userModel.postAgreeGold(condition, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((BaseResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(BaseResponse b)
            {
                if(getView()!=null)
                {
                    if(b.getError()==0)
                    {
                        if("success".equals(b.getStatus()))
                            getView().success(20032,b);
                        else
                            getView().failed("操作失败");
                    }
                    else
                        getView().failed(ParseErrorUtil.parseError(b.getError()));
                }
            }
        });
    }

    /**
     * Calls the model's getInviteCoupon and reports the InviteCouponResponse under 20033, or the
     * translated error code.
     */
    public void getInviteCoupon()
    {
        userModel.getInviteCoupon(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((InviteCouponResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(InviteCouponResponse r)
            {
                if(getView()!=null)
                {
                    if(r.getError()==0)
                        getView().success(20033,r);
                    else
                        getView().failed(ParseErrorUtil.parseError(r.getError()));
                }
            }
        });
    }

    /**
     * Calls the model's getShareDetail and reports the ShareDetailResponse under 20034, or the
     * translated error code.
     */
    public void getShareDetail()
    {
        userModel.getShareDetail(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((ShareDetailResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(ShareDetailResponse r)
            {
                if(getView()!=null)
                {
                    if(r.getError()==0)
                        getView().success(20034,r);
                    else
                        getView().failed(ParseErrorUtil.parseError(r.getError()));
                }
            }
        });
    }

    /**
     * Passes the emitted JsonArray itself under 20035, unlike getVipReward and getJDD, which send
     * its JSON text. The view must expect a JsonArray for this tag, and no error check is made.
     */
    public void getExchange()
    {
        userModel.getExchange(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((JsonArray)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(JsonArray j)
            {
                if(getView()!=null)
                {
                    // The array goes out as an object, so code in the view that treats this tag as
                    // a String would fail when it casts.
                    getView().success(20035,j);
                }
            }
        });
    }

    /**
     * Calls the model's getMoneyList and reports the MoneyListResponse under 20036, or the
     * translated error code.
     */
    public void getMoneyList()
    {
        userModel.getMoneyList(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((MoneyListResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(MoneyListResponse r)
            {
                if(getView()!=null)
                {
                    if(r.getError()==0)
                        getView().success(20036,r);
                    else
                        getView().failed(ParseErrorUtil.parseError(r.getError()));
                }
            }
        });
    }

    /**
     * Calls the model's getMoneyInfo and reports the MoneyInfoResponse under 20037. getMoneyMore
     * delivers the same type under 20038.
     */
    public void getMoneyInfo()
    {
        userModel.getMoneyInfo(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((MoneyInfoResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(MoneyInfoResponse r)
            {
                if(getView()!=null)
                {
                    if(r.getError()==0)
                        getView().success(20037,r);
                    else
                        getView().failed(ParseErrorUtil.parseError(r.getError()));
                }
            }
        });
    }

    /**
     * Delivers the same response type as getMoneyInfo through the model's getMoneyMore call; the
     * view keeps the two apart only by tag 20038.
     */
    public void getMoneyMore()
    {
        userModel.getMoneyMore(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((MoneyInfoResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(MoneyInfoResponse r)
            {
                if(getView()!=null)
                {
                    if(r.getError()==0)
                        getView().success(20038,r);
                    else
                        getView().failed(ParseErrorUtil.parseError(r.getError()));
                }
            }
        });
    }

    /**
     * Sends the JsonArray from the model's getMoneyBrowse as an object under 20039, with no error
     * check.
     */
    public void getMoneyBrowse()
    {
        userModel.getMoneyBrowse(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((JsonArray)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(JsonArray j)
            {
                if(getView()!=null)
                {
                    getView().success(20039,j);
                }
            }
        });
    }

    /**
     * Calls the model's getMoneyBrowseResult and reports the MoneyBrowseResult under 20040 after
     * the error-code check.
     */
    public void getMoneyBrowseResult()
    {
        userModel.getMoneyBrowseResult(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((MoneyBrowseResult)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(MoneyBrowseResult m)
            {
                if(getView()!=null)
                {
                    if(m.getError()==0)
                    {
                        getView().success(20040,m);
                    }
                    else
                        getView().failed(ParseErrorUtil.parseError(m.getError()));
                }
            }
        });
    }

    /**
     * Sends the JsonArray from the model's getMoneyReward as an object under 20041, with no error
     * check.
     */
    public void getMoneyReward()
    {
        userModel.getMoneyReward(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((JsonArray)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(JsonArray j)
            {
                if(getView()!=null)
                {
                    getView().success(20041,j);
                }
            }
        });
    }

    /**
     * Sends the JsonArray from the model's getShareMoneyRecord as an object under 20042, with no
     * error check.
     */
    public void getShareMoneyRecord()
    {
        userModel.getShareMoneyRecord(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((JsonArray)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(JsonArray j)
            {
                if(getView()!=null)
                {
                    getView().success(20042,j);
                }
            }
        });
    }

    /**
     * Calls the model's getCheckDetail and reports the CheckDetailResponse under 20056, or the
     * translated error code.
     */
    public void getCheckDetail()
    {
        userModel.getCheckDetail(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((CheckDetailResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(CheckDetailResponse r)
            {
                if(getView()!=null)
                {
                    if(r.getError()==0)
                        getView().success(20056,r);
                    else
                        getView().failed(ParseErrorUtil.parseError(r.getError()));
                }
            }
        });
    }

    /**
     * Passes fileName and the in-memory fileBytes to the model's uploadAvatarByte instead of a
     * file path. The reply is judged exactly as in uploadAvatar and reported under the same tag
     * 10009, so the view handles both uploads in one branch.
     */
    public void uploadAvatarByte(String fileName,byte[] fileBytes)
    {
        userModel.uploadAvatarByte(fileName,fileBytes, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((UploadResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(UploadResponse u)
            {
                if(getView()!=null)
                {
                    if(u.getError()==0)
                    {
                        if(u.getStatus().equals("success"))
                            getView().success(10009,u);
                        else
                            getView().failed("上传失败");
                    }
                    else
                    {
                        getView().failed(ParseErrorUtil.parseError(u.getError()));
                    }
                }
            }
        });
    }

    /**
     * Calls the model's userCancel with no arguments and checks only the status: "success" gives
     * success(20075), and anything else, including a null status, gives a fixed failure message.
     * The error code is never read, so error 4 with status "success" still counts as success.
     */
    public void userCancel()
    {
        userModel.userCancel(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((BaseResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(BaseResponse b)
            {
                if(getView()!=null)
                {
                    // No error check precedes this test, unlike getReportResult below, which reads
                    // the error code first.
                    if("success".equals(b.getStatus()))
                        getView().success(20075,b);
                    else
                        getView().failed("注销失败");
                }
            }
        });
    }

    /**
     * Overload of userCancel that passes params to the model. The reply is judged and tagged the
     * same way, so both overloads report under 20075.
     */
    public void userCancel(String params)
    {
        userModel.userCancel(params, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((BaseResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(BaseResponse b)
            {
                if(getView()!=null)
                {
                    if("success".equals(b.getStatus()))
                        getView().success(20075,b);
                    else
                        getView().failed("注销失败");
                }
            }
        });
    }

    /**
     * Calls the model's getCancelCode with params. Error 0 alone means success(20076), with no
     * status check; any other code is translated for failed().
     */
    public void getCancelCode(String params)
    {
        userModel.getCancelCode(params, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((BaseResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(BaseResponse b)
            {
                if(getView()!=null)
                {
                    if(b.getError()==0)
                    {
                        getView().success(20076,b);
                    }
                    else
                        getView().failed(ParseErrorUtil.parseError(b.getError()));
                }
            }
        });
    }

    /**
     * Hands path to the model's postReportPic with the same two-step check as the avatar upload,
     * tagged 20043.
     */
    public void postReportPic(String path)
    {
        userModel.postReportPic(path, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((UploadResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(UploadResponse u)
            {
                if(getView()!=null)
                {
                    if(u.getError()==0)
                    {
                        if(u.getStatus().equals("success"))
                            getView().success(20043,u);
                        else
                            getView().failed("上传失败");
                    }
                    else
                    {
                        getView().failed(ParseErrorUtil.parseError(u.getError()));
                    }
                }
            }
        });
    }

    /**
     * Calls the model's getReportResult with params. Success, under 20044, needs error 0 and
     * status "success"; for example, error 0 with status "fail" produces a fixed failure message
     * instead.
     */
    public void getReportResult(String params)
    {
        userModel.getReportResult(params, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handle((BaseResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                if(getView()!=null)
                    getView().failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            private void handle(BaseResponse b)
            {
                if(getView()!=null)
                {
                    // A nonzero error code is reported first; otherwise the status string decides
                    // this outcome.
                    if(b.getError()!=0)
                        getView().failed(ParseErrorUtil.parseError(b.getError()));
                    else if("success".equals(b.getStatus()))
                        getView().success(20044,b);
                    else
                        getView().failed("举报信息提交失败");
                }
            }
        });
    }
}
