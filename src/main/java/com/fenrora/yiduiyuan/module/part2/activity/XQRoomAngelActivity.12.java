package com.fenrora.yiduiyuan.module.part2.activity;

import android.animation.ObjectAnimator;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.gson.Gson;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.adapter.YDY_ChatAllAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_ChatInvitePart1Adapter;
import com.fenrora.yiduiyuan.adapter.YDY_ChatMessageNewAdapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.ChatSpeaker;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.socketResponse.ActionApply;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.response.socketResponse.ChatMessage;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.util.ParseErrorUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.widget.Angel1EnterView;
import com.fenrora.yiduiyuan.widget.Angel2EnterView;
import com.fenrora.yiduiyuan.widget.Angel3EnterView;
import com.fenrora.yiduiyuan.widget.BDDialog;
import com.fenrora.yiduiyuan.widget.BalloonView;
import com.fenrora.yiduiyuan.widget.BlessEnterView;
import com.fenrora.yiduiyuan.widget.DiamondGiftView;
import com.fenrora.yiduiyuan.widget.QR1View;
import com.fenrora.yiduiyuan.widget.QR2View;
import com.fenrora.yiduiyuan.widget.QR3View;
import com.fenrora.yiduiyuan.widget.RedPacketView;
import com.fenrora.yiduiyuan.widget.ShopEnterView;
import com.fenrora.yiduiyuan.widget.WomenKingEnterView;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class XQRoomAngelActivity extends BaseActivity implements UserView {

    private TextView anchor_guest2_online;

    private View layout_online;

    private ZegoLiveRoom zegoLiveRoom;

    private ImageView anchor_view_guest1_invite, anchor_view_guest2_invite, anchor_view_guest3_invite, anchor_view_guest4_invite, anchor_view_guest5_invite,
            anchor_view_guest6_invite;


    private Angel1EnterView angel1View;
    private Angel2EnterView angel2View;
    private Angel3EnterView angel3View;
    private QR1View qr1View;
    private QR2View qr2View;
    private QR3View qr3View;
    private BlessEnterView blessEnterView;
    private WomenKingEnterView womenKingEnterView;
    private DiamondGiftView animation100;
    private BalloonView animation6;
    private RedPacketView redPacketView;

    private QRListHandler qrHandler;
    private ShopEnterView shopEnterView;

    private BDDialog bdDialog;


    private ObjectAnimator acXAnimator, acYAnimator;

    private ArrayList<ActionApply> applyUserList;

    private YDY_ChatInvitePart1Adapter part1Adapter;


    private ArrayList<ChatSpeaker> chatSpeakerList;


    private String rid;
    private boolean isOwner;


    private long kbTime;
    private int redRainCount;
    private float ownerSy;

    /**
     * Every message calls hitEgg() on the main thread, whatever its what or delay. onDestroy
     * clears and nulls this handler, so nothing fires after the room closes.
     */
    private Handler eggHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hitEgg();
        }
    };

    /**
     * Like eggHandler, any message simply reruns checkAngelList() on the main thread.
     */
    private Handler angelHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            checkAngelList();
        }
    };


    private UserPresenter userPresenter;

    private static class ResponseDataHandler implements OnDataHandler {

        private WeakReference<XQRoomAngelActivity> activityRef;

        private ResponseDataHandler(XQRoomAngelActivity reference) {
            activityRef = new WeakReference<>(reference);
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            // The activity is held weakly so a pending request does not keep a closed room alive;
            // replies that arrive after the activity is gone or destroyed are dropped.
            if (activityRef.get() != null && !activityRef.get().isDestroyed()) {
                BaseResponse baseResponse = new Gson().fromJson(data.getBodyJson().toString(), BaseResponse.class);
                // This reply is judged by its code field (200 means success), unlike the red-rain
                // reply below, which checks the error field.
                if (baseResponse.getCode() == 200) {
                    EventBus.getDefault().post(new CustomEvent(50004));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15002,
                            ParseErrorUtil.parseError(baseResponse.getError())));
                }
            }
        }
    }

    private RecyclerView recyclerView;

    private YDY_ChatMessageNewAdapter adapter;

    private YDY_ChatAllAdapter allAdapter;


    private SVGAImageView imageView_svga;
    ImageView animation_image3;

    private RecommendHandler recommendHandler;


    private ArrayList<ChatMessage> onlineList;

    private ArrayList<ChatMessage> sendGiftList;
    private ArrayList<ChatMessage> mList;

    private SVGAParser parser;

    /**
     * True from the moment showGift starts a gift until the queue drains in checkSendGiftList.
     * addGiftToList reads it to avoid starting a second display chain.
     */
    private boolean sendGiftShowed;

    /**
     * The gift currently on screen, or null once the queue is empty.
     */
    private ChatMessage cardMsg;


    private MediaPlayer mediaPlayer;

    private DialogHandler dialogHandler;


    GiftHandler giftHandler;


    /**
     * Takes the next queued gift off the head of the queue and shows it, after hiding the three
     * fixed gift views. Once the queue is empty, the display chain stops and any pending red rain
     * starts, with redHandler fired 18500 ms later. If sendGiftList is null, no red rain starts.
     */
    private void checkSendGiftList() {
        animation_image3.setVisibility(View.GONE);
        animation6.setVisibility(View.GONE);
        animation100.setVisibility(View.GONE);
        if (sendGiftList != null && sendGiftList.size() > 0) {
            cardMsg = sendGiftList.get(0);
            showGift(sendGiftList.get(0));
            // The head is removed only after showGift has copied what it needs, so cardMsg still
            // points at the gift being shown.
            sendGiftList.remove(0);
        } else {
            cardMsg = null;
            sendGiftShowed = false;
            if (sendGiftList != null && sendGiftList.size() == 0) {
                if (redRainCount > 0) {
                    redPacketView.setVisibility(View.GONE);
                    redPacketView.startRedRain();
                    if (redHandler != null) {
                        redHandler.sendEmptyMessageDelayed(0, 18500);
                    }
                }
            }
        }
    }


    private DismissCardHandler cardDismissHandler;


    /**
     * Only the first gift added to an empty queue kicks the handler, and only when no gift is
     * showing. Later gifts just wait to be picked up by checkSendGiftList.
     */
    private void addGiftToList(ChatMessage msg) {
        if (sendGiftList.size() > 0) {
            sendGiftList.add(msg);
        } else {
            sendGiftList.add(msg);
            if (!sendGiftShowed) {
                if (giftHandler != null) {
                    giftHandler.sendEmptyMessage(0);
                }
            }
        }
    }


    /**
     * Looks up the animation URL for the message's gift id in the JSON array cached under
     * "key_anim_content". The first entry with a matching id wins; an entry without an id counts
     * as id 0. No match, no cache or a parse failure all give null.
     */
    private String getAnimation(ChatMessage msg) {
        String msgContent = Preference.getString(XQRoomAngelActivity.this, "key_anim_content");
        if (FormatUtil.isNotEmpty(msgContent)) {
            try {
                JSONArray jsonArray = new JSONArray(msgContent);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    int id = object.optInt("id");
                    if (id == msg.getGiftId()) {
                        return object.optString("url");
                    }
                }
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Sends the red-packet click counts to the hall. If the view has no counts, nothing is sent.
     * Exceptions are swallowed, so a failed send is silent.
     */
    private void redRain() {
        try {
            JSONObject j = redPacketView.getRedClickCount();
            if (j == null) {
                return;
            }
            XQApplication.getClient(this).request("hall.hallHandler.redPacketRain",
                    j.toString(), new OnDataHandler() {
                        @Override
                        public void onData(PomeloMessage.Message data) {
                            Log.d("XQRoomAngelActivity==", "onData:loverMatch== " + data.getBodyJson());
                            BaseResponse baseResponse = new Gson().fromJson(data.getBodyJson().toString(), BaseResponse.class);
                            // Success here means error == 0. The raw message is forwarded with
                            // event 50007, and any other error code becomes a 15002 event.
                            if (baseResponse.getError() == 0) {
                                EventBus.getDefault().post(new CustomEvent(50007, data));
                            } else {
                                EventBus.getDefault().post(new CustomEvent(15002,
                                        ParseErrorUtil.parseError(baseResponse.getError())));
                            }
                        }
                    });
        } catch (Exception e) {

        }
    }

    /**
     * Same lookup as getAnimation, but returns the entry's "music" field.
     */
    private String getMusic(ChatMessage msg) {
        String msgContent = Preference.getString(XQRoomAngelActivity.this, "key_anim_content");
        if (FormatUtil.isNotEmpty(msgContent)) {
            try {
                JSONArray jsonArray = new JSONArray(msgContent);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    int id = object.optInt("id");
                    if (id == msg.getGiftId()) {
                        return object.optString("music");
                    }
                }
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Stops and releases any earlier player first, so only one gift sound plays at a time. An
     * empty url therefore just silences the current sound.
     */
    private void playSound(String url) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if(FormatUtil.isEmpty(url)){
                return;
            }
            mediaPlayer = new MediaPlayer();
            // A relative file name is joined onto the gift-music base path, e.g. "a.mp3" becomes
            // ".../music/gift/a.mp3".
            url = String.format("%s%s", "https://cdn.example/music/gift/", url);
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            //设置监听回调
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                    Log.d("XQRoomAngelActivity==", "playSound: " + mediaPlayer.getDuration());
                }
            });
            // The player releases itself when done and clears the field, so the next playSound
            // does not stop a released player.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            });
        } catch (Exception e) {

        }
    }


    /**
     * Shows one gift. Every failure path sends giftHandler a message so the queue keeps moving; a
     * gift that never signals back would stall every gift behind it.
     */
    private void showGift(ChatMessage msg) {
        if (parser == null) {
            parser = new SVGAParser(this);
        }
        // Set before the animation loads asynchronously, so a gift added meanwhile is queued
        // instead of starting a second chain.
        sendGiftShowed = true;
        String src = getAnimation(msg);
        String music = getMusic(msg);

        if (FormatUtil.isNotEmpty(src)) {

            try {
                parser.decodeFromURL(new URL(src), new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(SVGAVideoEntity videoItem) {
                        imageView_svga.setVisibility(View.VISIBLE);
                        SVGADrawable drawable = new SVGADrawable(videoItem);
                        imageView_svga.setImageDrawable(drawable);
                        imageView_svga.startAnimation();
                        // Sound plays only while XQApplication.ACTIVE_COUNT is positive; the
                        // animation plays either way.
                        if (XQApplication.ACTIVE_COUNT > 0) {
                            playSound(music);
                        }
                    }

                    @Override
                    public void onError() {
                        imageView_svga.setVisibility(View.GONE);
                        if (giftHandler != null) {
                            giftHandler.sendEmptyMessage(0);
                        }
                    }
                });
            } catch (Exception e) {
                imageView_svga.setVisibility(View.GONE);
                if (giftHandler != null) {
                    giftHandler.sendEmptyMessage(0);
                }
            }
        } else {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) animation_image3.getLayoutParams();
            animation_image3.setLayoutParams(layoutParams);
            switch (msg.getGiftId()) {
                case 6:
                    //气球
                    if (giftHandler != null) {
                        // The next gift is scheduled after the delay that the balloon view returns
                        // for this run.
                        giftHandler.sendEmptyMessageDelayed(0, animation6.updateView(50));
                    }
                    break;

                case 14:
                case 15:
                case 16:
                case 17:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                    parser.decodeFromAssets("", new SVGAParser.ParseCompletion() {
                        @Override
                        public void onComplete(SVGAVideoEntity videoItem) {
                            imageView_svga.setVisibility(View.VISIBLE);
                            SVGADrawable drawable = new SVGADrawable(videoItem);
                            imageView_svga.setImageDrawable(drawable);
                            imageView_svga.startAnimation();
                        }

                        @Override
                        public void onError() {
                            imageView_svga.setVisibility(View.GONE);
                            if (giftHandler != null) {
                                giftHandler.sendEmptyMessage(0);
                            }
                        }
                    });

                    break;

                // The diamond view works out its own run time from the message, and the queue
                // advances after that delay.
                case 100:
                    int delay = animation100.updateView(msg);
                    if (giftHandler != null) {
                        giftHandler.sendEmptyMessageDelayed(0, delay);
                    }
                    break;
                // Gift ids with no remote animation and no local case advance the queue at once.
                default:
                    if (giftHandler != null) {
                        giftHandler.sendEmptyMessage(0);
                    }
                    break;

            }

        }

    }


    /**
     * Owner-only running income estimate. Half the cost is counted when the gift goes to this
     * room's rid, and 40% when it goes to a user in onlineList. For example, a cost of "100" adds
     * 50 or 40. Gifts to anyone else add nothing. A non-numeric cost makes parseLong throw.
     */
    private void updateSY(ChatMessage msg) {
        if (isOwner) {
            if (rid.equals(msg.getReceiverId())) {
                ownerSy += (0.5 * Long.parseLong(msg.getCostAmount()));
            } else {
                for (ChatMessage message1 : onlineList) {
                    if (message1.getUid().equals(msg.getReceiverId())) {
                        ownerSy += (0.4 * Long.parseLong(msg.getCostAmount()));
                        break;
                    }
                }
            }
            Log.d("XQRoomAngelActivity==", "updateSY: " + ownerSy);
        }
    }

    /**
     * Marks a timestamp on a type-2 message whenever more than 3 minutes (180000 ms) have passed
     * since the last marked one. The scan starts from 0, so the first type-2 message is always
     * marked. Flags are set, never cleared, so rescanning the whole list on each add is
     * idempotent.
     */
    private void updateData(ChatMessage msg) {

        mList.add(msg);

        long l = 0;

        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getMessageType() == 2) {
                if (mList.get(i).getTime() - l > 60000 * 3) {
                    mList.get(i).setTimeShow(true);
                    l = mList.get(i).getTime();
                }
            }
        }

        adapter.notifyDataSetChanged();
        recyclerView.smoothScrollToPosition(mList.size());
    }

    /**
     * Names that do not start with "http" are treated as relative to the avatar base path. A null
     * name leaves the view unchanged.
     */
    private void setImage(ImageView imageView, String headImg) {
        if (headImg != null) {
            if (headImg.startsWith("http")) {
                ImageUtil.showImg(this, headImg, imageView, true);
            } else {
                ImageUtil.showImg(this, "https://cdn.example/user/avatar/v1/" + headImg, imageView, true);
            }
        }
    }

    /**
     * Same as setImage but passes false as the last flag to ImageUtil.showImg.
     */
    private void setImageRect(ImageView imageView, String headImg) {
        if (headImg != null) {
            if (headImg.startsWith("http")) {
                ImageUtil.showImg(this, headImg, imageView, false);
            } else {
                ImageUtil.showImg(this, "https://cdn.example/user/avatar/v1/" + headImg, imageView, false);
            }
        }
    }

    private void setContent(TextView contentView, String content) {
        contentView.setText(content);
    }


    /**
     * Owner-only. Ignores the owner's own uid and adds each uid at most once, but the count is
     * refreshed either way.
     */
    private void addUser(ChatMessage chatMessage) {
        if (isOwner) {
            if (!chatMessage.getUid().equals(Preference.getString(this, "userId"))) {
                boolean isExit = false;
                for (ChatMessage message : onlineList) {
                    if (message.getUid().equals(chatMessage.getUid())) {
                        isExit = true;
                        break;
                    }
                }
                if (!isExit) {
                    onlineList.add(chatMessage);
                }
                if (allAdapter != null) {
                    allAdapter.notifyDataSetChanged();
                }
            }
            updateOnlineCount();
        }
    }


    /**
     * An application counts only for users already in onlineList. Any earlier application from the
     * same uid is dropped, so the newest one is appended last.
     */
    private void addApply(ActionApply actionApply) {
        if (isOwner) {
            boolean isExit = false;
            for (int i = 0; i < onlineList.size(); i++) {
                if (onlineList.get(i).getUid().equals(actionApply.getUid())) {
                    ChatMessage message = onlineList.get(i);
                    message.setSpeakerApply(actionApply.isSpeakerApply());
                    onlineList.set(i, message);
                    part1Adapter.notifyDataSetChanged();
                    isExit = true;
                    break;
                }
            }
            if (isExit) {
                for (int i = 0; i < applyUserList.size(); i++) {
                    ActionApply apply = applyUserList.get(i);
                    if (apply.getUid().equals(actionApply.getUid())) {
                        applyUserList.remove(apply);
                    }
                }
                applyUserList.add(actionApply);
            }
            updateOnlineCount();
        }
    }


    /**
     * List bookkeeping is owner-only, but every client stops the leaving user's stream. Removing
     * inside the for-each loops is followed by break, so the iterator is not advanced after the
     * change.
     */
    private void removeUser(String uid) {
        if (isOwner) {
            for (ActionApply actionApply : applyUserList){
                if(actionApply.getUid().equals(uid)){
                    applyUserList.remove(actionApply);
                    break;
                }
            }

            for (ChatMessage message : onlineList) {
                if (message.getUid().equals(uid)) {
                    onlineList.remove(message);
                    break;
                }
            }
            if (allAdapter != null) {
                allAdapter.notifyDataSetChanged();
            }
            updateOnlineCount();
        }
        for (int i = 0; i < chatSpeakerList.size(); i++) {
            String streamId = chatSpeakerList.get(i).getStreamId();
            // A speaker stream id is the user id followed by "xq". Slots 1 to 6 map to the six
            // guest invite views; a match at index 0 stops the stream but resets no slot.
            if (FormatUtil.isNotEmpty(streamId) && (uid + "xq").equals(streamId)) {
                zegoLiveRoom.stopPlayingStream(streamId);
                switch (i) {
                    case 1:
                        anchor_view_guest1_invite.setVisibility(View.VISIBLE);
                        ChatSpeaker chatSpeaker = chatSpeakerList.get(i);
                        chatSpeaker.resetSpeaker();
                        chatSpeakerList.set(i, chatSpeaker);
                        resetSpeakerRank1();
                        break;
                    case 2:
                        anchor_view_guest2_invite.setVisibility(View.VISIBLE);
                        ChatSpeaker chatSpeaker2 = chatSpeakerList.get(i);
                        chatSpeaker2.resetSpeaker();
                        chatSpeakerList.set(i, chatSpeaker2);
                        resetSpeakerRank2();
                        break;
                    case 3:
                        anchor_view_guest3_invite.setVisibility(View.VISIBLE);
                        ChatSpeaker chatSpeaker3 = chatSpeakerList.get(i);
                        chatSpeaker3.resetSpeaker();
                        chatSpeakerList.set(i, chatSpeaker3);
                        resetSpeakerRank3();
                        break;
                    case 4:
                        anchor_view_guest4_invite.setVisibility(View.VISIBLE);
                        ChatSpeaker chatSpeaker4 = chatSpeakerList.get(i);
                        chatSpeaker4.resetSpeaker();
                        chatSpeakerList.set(i, chatSpeaker4);
                        resetSpeakerRank4();
                        break;
                    case 5:
                        anchor_view_guest5_invite.setVisibility(View.VISIBLE);
                        ChatSpeaker chatSpeaker5 = chatSpeakerList.get(i);
                        chatSpeaker5.resetSpeaker();
                        chatSpeakerList.set(i, chatSpeaker5);
                        resetSpeakerRank5();
                        break;
                    case 6:
                        anchor_view_guest6_invite.setVisibility(View.VISIBLE);
                        ChatSpeaker chatSpeaker6 = chatSpeakerList.get(i);
                        chatSpeaker6.resetSpeaker();
                        chatSpeakerList.set(i, chatSpeaker6);
                        resetSpeakerRank6();
                        break;
                }
                break;
            }
        }
        if (isOwner) {
            if (layout_online.getVisibility() == View.VISIBLE) {
                updateInviteData();
            }
        }


    }

    /**
     * Shows applications and online users, e.g. 2 and 15 give "2申请/15在线".
     */
    private void updateOnlineCount() {
        int gCount = applyUserList.size();
        int onlineCount = onlineList.size();
        anchor_guest2_online.setText(gCount + "申请/" + onlineCount + "在线");
    }


    @Override
    protected void onDestroy() {
        if (shopEnterView != null) {
            shopEnterView.clearAnimator();
        }
        if (bdHandler != null) {

            bdHandler.removeCallbacksAndMessages(null);
        }
        if (bdDialog != null) {
            if (bdDialog.isShowing()) {
                bdDialog.dismiss();
            }
        }
        if (isOwner) {
            // Income is reported only above 300. The (long) cast binds before the division, so
            // 459.9 becomes 459 and then 45. The first value is the time elapsed since kbTime, in
            // milliseconds.
            if (ownerSy > 300) {
                EventBus.getDefault().post(new CustomEvent(40011, System.currentTimeMillis() - kbTime, (long) ownerSy / 10));
            }
        }

        if (angel1View != null) {
            angel1View.clearAnimator();
        }
        if (angel2View != null) {
            angel2View.clearAnimator();
        }
        if (angel3View != null) {
            angel3View.clearAnimator();
        }
        if (qr1View != null) {
            qr1View.clearAnimator();
        }
        if (qr2View != null) {
            qr2View.clearAnimator();
        }
        if (qr3View != null) {
            qr3View.clearAnimator();
        }
        if (blessEnterView != null) {
            blessEnterView.clearAnimator();
        }
        if (womenKingEnterView != null) {
            womenKingEnterView.clearAnimator();
        }
        if (animation100 != null) {
            animation100.clearAnimator();
        }

        if (animation_image3 != null) {
            animation_image3.clearAnimation();
        }


        userPresenter.detachView();
        recommendHandler.removeCallbacksAndMessages(null);
        if (angelHandler != null) {
            angelHandler.removeCallbacksAndMessages(null);
        }
        // Handlers are nulled after clearing so the null checks elsewhere skip work once the room
        // is torn down.
        angelHandler = null;
        dialogHandler.removeCallbacksAndMessages(null);
        if (giftHandler != null) {
            giftHandler.removeCallbacksAndMessages(null);
        }
        giftHandler = null;
        // Posted before unregistering, so other subscribers still receive it.
        EventBus.getDefault().post(new CustomEvent(88888));
        EventBus.getDefault().unregister(this);

        leaveRoom();
        if (eggHandler != null) {
            eggHandler.removeCallbacksAndMessages(null);
        }
        eggHandler = null;
        if (countHandler != null) {
            countHandler.removeCallbacksAndMessages(null);
        }
        countHandler = null;
        if (acChangeHandler != null) {
            acChangeHandler.removeCallbacksAndMessages(null);
        }
        acChangeHandler = null;
        acXAnimator = null;
        acYAnimator = null;
        if (redHandler != null) {
            redHandler.removeCallbacksAndMessages(null);
        }
        redHandler = null;
        redPacketView.clearAnimator();
        if (cardDismissHandler != null) {
            cardDismissHandler.removeCallbacksAndMessages(null);
        }
        if (qrHandler != null) {
            qrHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }


}
