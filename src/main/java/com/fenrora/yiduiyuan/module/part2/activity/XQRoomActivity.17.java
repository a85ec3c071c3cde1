/*
 * Nested callbacks for a room screen that turn server replies into EventBus events, plus a Handler
 * that re-runs a list check. Each socket handler holds the activity weakly and drops the reply
 * once the activity is gone or destroyed. Otherwise it parses the body JSON into a BaseResponse
 * with Gson and posts either a success event or the shared 15002 event, which carries the error
 * text from ParseErrorUtil. Handlers differ in their success test: some check code 200, others
 * check error 0.
 */
package com.fenrora.yiduiyuan.module.part2.activity;
import android.os.Message;
import com.google.gson.Gson;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.ParseErrorUtil;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;
import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public class XQRoomActivity extends BaseActivity implements UserView {
    private static class RewardUnfreezeHandler implements OnDataHandler {

        /**
         * Weak so a reply still pending after the screen closes does not keep the activity from
         * being garbage collected.
         */
        private WeakReference<XQRoomActivity> activityWeakReference;

        private RewardUnfreezeHandler(XQRoomActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            XQRoomActivity activity = activityWeakReference.get();
            // A reply that arrives after the activity is collected or destroyed is dropped, and no
            // event is posted.
            if (null != activity && !activity.isDestroyed()) {
                String json = data.getBodyJson().toString();
                BaseResponse baseResponse = new Gson().fromJson(json, BaseResponse.class);
                // Success means code 200, which posts 50003 with no payload; any other code posts
                // 15002 instead.
                if (baseResponse.getCode() == 200) {
                    EventBus.getDefault().post(new CustomEvent(50003));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                }
            }
        }
    }

    /**
     * Same flow as RewardUnfreezeHandler, but success posts 16030.
     */
    private static class OnlineRewardHandler implements OnDataHandler {

        private WeakReference<XQRoomActivity> activityWeakReference;

        private OnlineRewardHandler(XQRoomActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            XQRoomActivity activity = activityWeakReference.get();
            if (null != activity && !activity.isDestroyed()) {
                String json = data.getBodyJson().toString();
                BaseResponse baseResponse = new Gson().fromJson(json, BaseResponse.class);
                if (baseResponse.getCode() == 200) {
                    EventBus.getDefault().post(new CustomEvent(16030));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                }
            }
        }
    }

    /**
     * Success is judged by error being 0, not by code, unlike the reward handlers.
     */
    private static class ForbidSpeakHandler implements OnDataHandler {

        private WeakReference<XQRoomActivity> activityWeakReference;
        /**
         * User id captured when the handler is built; it is echoed in the success event because
         * the reply body is not read for it.
         */
        private String uid;

        private ForbidSpeakHandler(XQRoomActivity activity, String uid) {
            activityWeakReference = new WeakReference<>(activity);
            this.uid = uid;
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            XQRoomActivity activity = activityWeakReference.get();
            if (null != activity && !activity.isDestroyed()) {
                String json = data.getBodyJson().toString();
                BaseResponse baseResponse = new Gson().fromJson(json, BaseResponse.class);
                if (baseResponse.getError() == 0) {
                    // Sends the uid along so subscribers know which user the 20015 event concerns.
                    EventBus.getDefault().post(new CustomEvent(20015, uid));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                }
            }
        }
    }

    /**
     * Same shape as ForbidSpeakHandler; a reply with error 0 posts 20014 with the stored uid.
     */
    private static class KickRoomHandler implements OnDataHandler {

        private WeakReference<XQRoomActivity> activityWeakReference;
        private String uid;

        private KickRoomHandler(XQRoomActivity activity, String uid) {
            activityWeakReference = new WeakReference<>(activity);
            this.uid = uid;
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            XQRoomActivity activity = activityWeakReference.get();
            if (null != activity && !activity.isDestroyed()) {
                String json = data.getBodyJson().toString();
                BaseResponse baseResponse = new Gson().fromJson(json, BaseResponse.class);
                if (baseResponse.getError() == 0) {
                    EventBus.getDefault().post(new CustomEvent(20014, uid));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                }
            }
        }
    }

    /**
     * Reports failures only: a reply with code 200 posts nothing, and any other code posts 15002.
     */
    private static class GroupJoinHandler implements OnDataHandler {
        private WeakReference<XQRoomActivity> activityWeakReference;

        private GroupJoinHandler(XQRoomActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            XQRoomActivity activity = activityWeakReference.get();
            if (null != activity && !activity.isDestroyed()) {
                String json = data.getBodyJson().toString();
                BaseResponse baseResponse = new Gson().fromJson(json, BaseResponse.class);
                if (baseResponse.getCode() != 200) {
                    EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                }
            }
        }
    }

    /**
     * Message-driven rather than socket-driven; every message delivered here triggers checkQRList
     * whatever its what or payload.
     */
    private static class RecommendHandler extends android.os.Handler {

        private WeakReference<XQRoomActivity> activityWeakReference;

        private RecommendHandler(XQRoomActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The base handleMessage runs first, before the activity check.
            super.handleMessage(msg);
            XQRoomActivity activity = activityWeakReference.get();
            // Skips the check once the activity is collected or destroyed, so a message still
            // queued after the screen closes does nothing.
            if (null != activity && !activity.isDestroyed()) {
                activity.checkQRList();
            }
        }
    }
}
