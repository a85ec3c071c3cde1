package com.fenrora.yiduiyuan.module.part2.activity;

import android.media.MediaPlayer;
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
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.socketResponse.ActionApply;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.response.socketResponse.ChatMessage;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.util.ParseErrorUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.widget.BalloonView;
import com.fenrora.yiduiyuan.widget.DiamondGiftView;
import com.fenrora.yiduiyuan.widget.RedPacketView;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class XQRoomAudioActivity extends BaseActivity implements UserView {

    private YDY_ChatMessageNewAdapter adapter;

    private MediaPlayer mediaPlayer;
    private YDY_ChatAllAdapter allAdapter;
    private float ownerSy;
    private ImageView anchor_mic_guest1,anchor_mic_guest2,anchor_mic_guest3,anchor_mic_guest4,anchor_mic_guest5,
            anchor_mic_guest6,anchor_mic_guest7,anchor_mic_guest8;
    private TextView anchor_name_guest1,anchor_name_guest2,anchor_name_guest3,anchor_name_guest4,anchor_name_guest5,
            anchor_name_guest6,anchor_name_guest7,anchor_name_guest8;
    private TextView anchor_speaker_off_view1,anchor_speaker_off_view2,anchor_speaker_off_view3,anchor_speaker_off_view4,
            anchor_speaker_off_view11,anchor_speaker_off_view22,anchor_speaker_off_view33,anchor_speaker_off_view44;

    private ImageView anchor_avatar_guest1,anchor_avatar_guest2,anchor_avatar_guest3,anchor_avatar_guest4,
            anchor_avatar_guest11,anchor_avatar_guest22,anchor_avatar_guest33,anchor_avatar_guest44;

    private View layout_op1,layout_op2,layout_op3,layout_op4,layout_op11,layout_op22,layout_op33,layout_op44;

    private ArrayList<ChatSpeaker> chatSpeakerList;

    private ArrayList<ChatMessage> onlineList;
    private ArrayList<ActionApply> applyUserList;
    private View layout_online;
    private TextView anchor_guest2_online;
    private YDY_ChatInvitePart1Adapter part1Adapter;
    ImageView animation_image3;
    private BalloonView animation6;
    private DiamondGiftView animation100;
    private SVGAImageView imageView_svga;
    private SVGAParser parser;
    private boolean sendGiftShowed;
    private int redRainCount;
    private ChatMessage cardMsg;
    GiftHandler giftHandler;

    private ArrayList<ChatMessage> sendGiftList;
    private boolean isOwner;
    private String rid;

    private ArrayList<ChatMessage> mList;
    private RecyclerView recyclerView;
    private RedPacketView redPacketView;
    private ZegoLiveRoom zegoLiveRoom;

    /**
     * Holds the activity only weakly, so a pending server reply does not keep a closed room screen
     * in memory. Replies that arrive after the activity is collected or destroyed are dropped.
     */
    private static class RoomDataHandler implements OnDataHandler{
        private WeakReference<XQRoomAudioActivity> activityRef;

        private RoomDataHandler(XQRoomAudioActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }
        @Override
        public void onData(PomeloMessage.Message data) {
            // Both checks are needed: get() is null only after collection, while a destroyed
            // activity can still be reachable.
            if (activityRef.get() != null && !activityRef.get().isDestroyed()) {
                BaseResponse response = new Gson().fromJson(data.getBodyJson().toString(), BaseResponse.class);
                // Only code 200 counts as success here. Any other code posts the error event with
                // the parsed error text.
                if (response.getCode() == 200) {
                    EventBus.getDefault().post(new CustomEvent(50004));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15002,
                            ParseErrorUtil.parseError(response.getError())));
                }
            }
        }
    }

    /**
     * Advances the gift queue in arrival order: the head is shown, kept in cardMsg, then removed.
     * When the queue is empty, the showing flag is cleared so the next addGiftToList starts the
     * queue again.
     */
    private void checkSendGiftList() {
        // The built-in gift views are hidden before every step so the previous gift's view does
        // not stay on screen under the next one.
        animation_image3.setVisibility(View.GONE);
        animation6.setVisibility(View.GONE);
        animation100.setVisibility(View.GONE);
        if (null != sendGiftList && sendGiftList.size() > 0) {
            cardMsg = sendGiftList.get(0);
            showGift(sendGiftList.get(0));
            sendGiftList.remove(0);
        } else {
            cardMsg = null;
            sendGiftShowed = false;
            //开始红包雨
            if (null != sendGiftList && sendGiftList.size() == 0 && redRainCount > 0) {
                redPacketView.setVisibility(View.GONE);
                redPacketView.startRedRain();
                if (null != redHandler) {
                    // Message 0 goes to redHandler 18500 ms (18.5 s) after the rain starts.
                    redHandler.sendEmptyMessageDelayed(0, 18500);
                }
            }
        }
    }

    /**
     * Precondition: sendGiftList is not null. Only the add that makes an empty queue non-empty
     * wakes giftHandler, and only if no gift is showing. Later adds wait for checkSendGiftList to
     * reach them.
     */
    private void addGiftToList(ChatMessage msg) {
        if (sendGiftList.size() > 0) {
            sendGiftList.add(msg);
        } else {
            sendGiftList.add(msg);
            if (!sendGiftShowed && null != giftHandler) {
                giftHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Returns the "url" of the first entry in the stored gift config whose "id" equals the gift
     * id. Returns null when the preference is empty, no entry matches, or parsing throws.
     * optString gives "" for a missing url, which showGift treats like no animation.
     */
    private String getAnimation(ChatMessage item) {
        String animUrl;
        String systemAnim = Preference.getString(this, "key_anim_content");
        if (FormatUtil.isNotEmpty(systemAnim)) {
            try {
                JSONArray jsonArray = new JSONArray(systemAnim);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.optJSONObject(i);
                    if (json.optInt("id") == item.getGiftId()) {
                        animUrl = json.optString("url");
                        return animUrl;
                    }
                }
                return null;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Does nothing when redPacketView has no click count to report. Success here is error == 0,
     * not code == 200. Any exception is swallowed.
     */
    private void redRain() {
        try {
            JSONObject json = redPacketView.getRedClickCount();
            if (null == json)
                return;
            XQApplication.getClient(this).request("hall.hallHandler.redPacketRain", json.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message data) {
                    Log.d("XQRoomAudioActivity==", "onData:loverMatch== " + data.getBodyJson());
                    BaseResponse response = new Gson().fromJson(data.getBodyJson().toString(), BaseResponse.class);
                    if (response.getError() == 0) {
                        EventBus.getDefault().post(new CustomEvent(50007, data));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002,
                                ParseErrorUtil.parseError(response.getError())));
                    }
                }
            });
        } catch (Exception e){
        }
    }

    /**
     * Same lookup as getAnimation but reads "music". The value is a file name that playSound
     * appends to the gift music path.
     */
    private String getMusic(ChatMessage item) {
        String musicUrl;
        String systemAnim = Preference.getString(this, "key_anim_content");
        if (FormatUtil.isNotEmpty(systemAnim)) {
            try {
                JSONArray jsonArray = new JSONArray(systemAnim);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.optJSONObject(i);
                    if (json.optInt("id") == item.getGiftId()) {
                        musicUrl = json.optString("music");
                        return musicUrl;
                    }
                }
                return null;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Any earlier player is stopped and released first, so at most one gift sound plays. An empty
     * name only stops the previous sound.
     */
    private void playSound(String music) {
        try {
            if (null != mediaPlayer) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (FormatUtil.isEmpty(music))
                return;
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(String.format("%s%s", "https://cdn.example/music/gift/", music));
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                    Log.d("XQRoomAudioActivity==", "playSound: " + mediaPlayer.getDuration());
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The field is cleared after release so the next playSound does not stop an
                    // already released player.
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * sendGiftShowed is set before any asynchronous decode, so a gift added meanwhile is queued
     * instead of starting a second animation. A configured URL wins over the built-in ids. Every
     * failure path posts giftHandler at once so the queue does not stall.
     */
    private void showGift(ChatMessage item) {
        if (parser == null) {
            parser = new SVGAParser(this);
        }
        sendGiftShowed = true;
        String animUrl = getAnimation(item);
        String musicUrl = getMusic(item);
        if (FormatUtil.isNotEmpty(animUrl)) {
            try {
                parser.decodeFromURL(new URL(animUrl), new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                        imageView_svga.setVisibility(View.VISIBLE);
                        SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
                        imageView_svga.setImageDrawable(drawable);
                        imageView_svga.startAnimation();
                        if (XQApplication.ACTIVE_COUNT > 0) {
                            // The sound starts only once the animation has decoded and only while
                            // ACTIVE_COUNT is positive.
                            playSound(musicUrl);
                        }
                    }

                    @Override
                    public void onError() {
                        imageView_svga.setVisibility(View.GONE);
                        if (null != giftHandler) {
                            giftHandler.sendEmptyMessage(0);
                        }
                    }
                });
            } catch (Exception e) {
                imageView_svga.setVisibility(View.GONE);
                if (null != giftHandler) {
                    giftHandler.sendEmptyMessage(0);
                }
            }
        } else {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) animation_image3.getLayoutParams();
            animation_image3.setLayoutParams(layoutParams);
            switch (item.getGiftId()) {
                case 6:
                    if (null != giftHandler) {
                        // The delay before the queue advances is whatever
                        // animation6.updateView(50) returns.
                        giftHandler.sendEmptyMessageDelayed(0, animation6.updateView(50));
                    }
                    break;
                case 100:
                    int time = animation100.updateView(item);
                    if (null != giftHandler) {
                        giftHandler.sendEmptyMessageDelayed(0, time);
                    }
                    break;
                // Id 18 is not in this list and falls to default. In this block only the error
                // path posts giftHandler.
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
                        public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                            imageView_svga.setVisibility(View.VISIBLE);
                            SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
                            imageView_svga.setImageDrawable(drawable);
                            imageView_svga.startAnimation();
                        }

                        @Override
                        public void onError() {
                            imageView_svga.setVisibility(View.GONE);
                            if (null != giftHandler) {
                                giftHandler.sendEmptyMessage(0);
                            }
                        }
                    });
                    break;
                // Ids with no configured URL and no built-in view advance the queue immediately.
                default:
                    if (null != giftHandler) {
                        giftHandler.sendEmptyMessage(0);
                    }
                    break;
            }
        }
    }

    /**
     * Only the owner tracks this. A gift to the room id adds half the cost, and a gift to a listed
     * online user adds 40%. Other receivers add nothing. Example: cost "100" adds 50 or 40.
     * getCostAmount must parse as a long.
     */
    private void updateSY(ChatMessage item) {
        if (isOwner) {
            if (rid.equals(item.getReceiverId())) {
                ownerSy += Long.parseLong(item.getCostAmount()) * 0.5;
            } else {
                for (ChatMessage msg : onlineList) {
                    if (msg.getUid().equals(item.getReceiverId())) {
                        ownerSy += Long.parseLong(item.getCostAmount()) * 0.4;
                        break;
                    }
                }
            }
            Log.d("XQRoomAudioActivity==", "updateSY: " + ownerSy);
        }
    }

    /**
     * Re-scans the whole list on every add. A type 2 message gets a timestamp when it is more than
     * 180000 ms (3 min) after the last stamped one. Example: times 1000000, 1100000, 1200000 stamp
     * the first and third. Flags are only ever set to true.
     */
    private void updateData(ChatMessage item) {
        mList.add(item);
        long last = 0L;
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getMessageType() == 2) {
                if (mList.get(i).getTime() - last > (1000 * 60 * 3)) {
                    mList.get(i).setTimeShow(true);
                    last = mList.get(i).getTime();
                }
            }
        }
        adapter.setData(mList);
        recyclerView.smoothScrollToPosition(mList.size());
    }

    /**
     * A value starting with "http" is used as is. Any other value is appended to the avatar path.
     * Null leaves the view unchanged. setImageRect differs only in the last flag passed to
     * ImageUtil.showImg.
     */
    private void setImage(ImageView iv, String value) {
        if (null != value) {
            if (value.startsWith("http")) {
                ImageUtil.showImg(this, value, iv, true);
            } else {
                ImageUtil.showImg(this, "https://cdn.example/user/avatar/v1/" + value, iv, true);
            }
        }
    }

    private void setImageRect(ImageView iv, String value) {
        if (null != value) {
            if (value.startsWith("http")) {
                ImageUtil.showImg(this, value, iv, false);
            } else {
                ImageUtil.showImg(this, "https://cdn.example/user/avatar/v1/" + value, iv, false);
            }
        }
    }

    private void setContent(TextView tv, String value) {
        tv.setText(value);
    }

    /**
     * Owner only. The owner's own user id is never listed, and a uid already online is not added
     * twice. The count is refreshed either way.
     */
    private void addUser(ChatMessage item) {
        if (isOwner) {
            if (!item.getUid().equals(Preference.getString(this, "userId"))) {
                boolean isOnline = false;
                for (ChatMessage chat : onlineList) {
                    if (chat.getUid().equals(item.getUid())) {
                        isOnline = true;
                        break;
                    }
                }
                if (!isOnline) {
                    onlineList.add(item);
                }
                if (allAdapter != null) {
                    allAdapter.setData(onlineList);
                }
            }
            updateOnlineCount();
        }
    }

    /**
     * Applies are kept only for users already in onlineList. Earlier entries for the same uid are
     * removed before the new one is appended. The count is refreshed even when the user is not
     * found.
     */
    private void addApply(ActionApply item) {
        if (isOwner) {
            for (int i = 0; i < onlineList.size(); i++) {
                if (onlineList.get(i).getUid().equals(item.getUid())) {
                    ChatMessage chat = onlineList.get(i);
                    chat.setSpeakerApply(item.isSpeakerApply());
                    onlineList.set(i, chat);
                    part1Adapter.setData(onlineList);

                    for (int j = 0; j < applyUserList.size(); j++) {
                        ActionApply apply = applyUserList.get(j);
                        if (apply.getUid().equals(item.getUid())) {
                            applyUserList.remove(apply);
                        }
                    }
                    applyUserList.add(item);
                    break;
                }
            }
            updateOnlineCount();
        }
    }

    private void removeUser(String uid) {
        if (isOwner) {
            // Each loop stops right after its remove. Continuing a for-each over an ArrayList
            // after removing from it would throw ConcurrentModificationException.
            for (ActionApply chat : applyUserList) {
                if (chat.getUid().equals(uid)) {
                    applyUserList.remove(chat);
                    break;
                }
            }
            for (ChatMessage chat : onlineList) {
                if (chat.getUid().equals(uid)) {
                    onlineList.remove(chat);
                    break;
                }
            }
            if (allAdapter != null) {
                allAdapter.setData(onlineList);
            }
            updateOnlineCount();
        }
        // This runs for owners and guests. A seat belongs to the user whose stream id is the uid
        // plus "xq", and an empty stream id marks an empty seat. Only the first matching seat is
        // stopped and reset.
        for (int i = 0; i < chatSpeakerList.size(); i++) {
            String streamId = chatSpeakerList.get(i).getStreamId();
            if (FormatUtil.isNotEmpty(streamId) && (uid + "xq").equals(streamId)) {
                zegoLiveRoom.stopPlayingStream(streamId);
                ChatSpeaker chatSpeaker = chatSpeakerList.get(i);
                chatSpeaker.resetSpeaker();
                chatSpeakerList.set(i, chatSpeaker);
                // Seats 1 to 4 use the views numbered 1 to 4. Seats 5 to 8 use guest5 to guest8
                // with the 11/22/33/44 views. Seat 0 has no view reset here.
                switch (i) {
                    case 1:
                        layout_op1.setVisibility(View.GONE);
                        anchor_mic_guest1.setVisibility(View.GONE);
                        anchor_speaker_off_view1.clearAnimation();
                        anchor_speaker_off_view1.setVisibility(View.GONE);
                        anchor_name_guest1.setText("");
                        ImageUtil.showImg(this, "", anchor_avatar_guest1, true);
                        break;
                    case 2:
                        layout_op2.setVisibility(View.GONE);
                        anchor_mic_guest2.setVisibility(View.GONE);
                        anchor_speaker_off_view2.clearAnimation();
                        anchor_speaker_off_view2.setVisibility(View.GONE);
                        anchor_name_guest2.setText("");
                        ImageUtil.showImg(this, "", anchor_avatar_guest2, true);
                        break;
                    case 3:
                        layout_op3.setVisibility(View.GONE);
                        anchor_mic_guest3.setVisibility(View.GONE);
                        anchor_speaker_off_view3.clearAnimation();
                        anchor_speaker_off_view3.setVisibility(View.GONE);
                        anchor_name_guest3.setText("");
                        ImageUtil.showImg(this, "", anchor_avatar_guest3, true);
                        break;
                    case 4:
                        layout_op4.setVisibility(View.GONE);
                        anchor_mic_guest4.setVisibility(View.GONE);
                        anchor_speaker_off_view4.clearAnimation();
                        anchor_speaker_off_view4.setVisibility(View.GONE);
                        anchor_name_guest4.setText("");
                        ImageUtil.showImg(this, "", anchor_avatar_guest4, true);
                        break;
                    case 5:
                        layout_op11.setVisibility(View.GONE);
                        anchor_mic_guest5.setVisibility(View.GONE);
                        anchor_speaker_off_view11.clearAnimation();
                        anchor_speaker_off_view11.setVisibility(View.GONE);
                        anchor_name_guest5.setText("");
                        ImageUtil.showImg(this, "", anchor_avatar_guest11, true);
                        break;
                    case 6:
                        layout_op22.setVisibility(View.GONE);
                        anchor_mic_guest6.setVisibility(View.GONE);
                        anchor_speaker_off_view22.clearAnimation();
                        anchor_speaker_off_view22.setVisibility(View.GONE);
                        anchor_name_guest6.setText("");
                        ImageUtil.showImg(this, "", anchor_avatar_guest22, true);
                        break;
                    case 7:
                        layout_op33.setVisibility(View.GONE);
                        anchor_mic_guest7.setVisibility(View.GONE);
                        anchor_speaker_off_view33.clearAnimation();
                        anchor_speaker_off_view33.setVisibility(View.GONE);
                        anchor_name_guest7.setText("");
                        ImageUtil.showImg(this, "", anchor_avatar_guest33, true);
                        break;
                    case 8:
                        layout_op44.setVisibility(View.GONE);
                        anchor_mic_guest8.setVisibility(View.GONE);
                        anchor_speaker_off_view44.clearAnimation();
                        anchor_speaker_off_view44.setVisibility(View.GONE);
                        anchor_name_guest8.setText("");
                        ImageUtil.showImg(this, "", anchor_avatar_guest44, true);
                        break;
                }
                break;
            }
        }
        // The invite list is refreshed only while the online panel is showing.
        if (isOwner && layout_online.getVisibility() == View.VISIBLE) {
            updateInviteData();
        }
    }

    private void updateOnlineCount() {
        if (null != anchor_guest2_online) {
            int applyCount = applyUserList.size();
            int onlineCount = onlineList.size();
            // Example: 2 applies and 5 online users show "2申请/5在线".
            anchor_guest2_online.setText(applyCount + "申请/" + onlineCount + "在线");
        }
    }
}
