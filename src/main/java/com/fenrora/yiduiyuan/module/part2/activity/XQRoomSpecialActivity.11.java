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
import com.fenrora.yiduiyuan.adapter.YDY_ChatAllOldAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_ChatInvitePart1OldAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_ChatMessageAdapter;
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

/**
 * Room screen that queues gift animations, lists chat messages, tracks the online and apply lists
 * (owner only) and resets guest speaker slots when a user leaves.
 */
public class XQRoomSpecialActivity extends BaseActivity implements UserView {

    private String rid;
    private boolean isOwner;
    private float ownerSy;

    private ImageView anchor_view_guest1_invite;
    private TextView anchor_guest1_online;

    private ImageView anchor_view_guest2_invite;

    private TextView anchor_guest2_online;

    private ImageView anchor_view_guest3_invite;
    private ImageView anchor_view_guest4_invite;
    private RecyclerView recyclerView;
    private ZegoLiveRoom zegoLiveRoom;
    private YDY_ChatMessageAdapter adapter;
    private ArrayList<ChatMessage> mList;
    private ArrayList<ChatSpeaker> chatSpeakerList;

    private ArrayList<ActionApply> applyUserList;
    private ArrayList<ChatMessage> onlineList;

    private boolean sendGiftShowed;
    private ArrayList<ChatMessage> sendGiftList;
    ImageView animation_image3;
    private SVGAImageView imageView_svga;
    private SVGAParser parser;
    private DiamondGiftView animation100;
    private BalloonView animation6;
    GiftHandler giftHandler;
    private MediaPlayer mediaPlayer;
    private ChatMessage cardMsg;
    private int redRainCount;
    private RedPacketView redPacketView;
    private YDY_ChatAllOldAdapter allAdapter;
    private YDY_ChatInvitePart1OldAdapter part1Adapter;
    private View layout_online;


    private TextView tv_guest2;
    private TextView tv_guest3;
    private TextView tv_guest4;



    /**
     * Holds the activity weakly so a pending socket reply does not keep a closed screen alive.
     * Replies that arrive after the activity is gone or destroyed are dropped.
     */
    private static class PomeloDataHandler implements OnDataHandler {
        private WeakReference<XQRoomSpecialActivity> activityRef;

        private PomeloDataHandler(XQRoomSpecialActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (activityRef.get() == null || activityRef.get().isDestroyed()) {
                return;
            }

            BaseResponse response = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
            // Success here means code 200. Anything else is turned into an error text and posted
            // as event 15002.
            if (response.getCode() == 200) {
                EventBus.getDefault().post(new CustomEvent(50004));
            } else {
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(response.getError())));
            }


        }
    }

    /**
     * Takes the next gift off the queue. The three animation views are hidden first so the
     * previous gift does not stay on screen under the next one.
     */
    private void checkSendGiftList() {
        animation_image3.setVisibility(View.GONE);
        animation6.setVisibility(View.GONE);
        animation100.setVisibility(View.GONE);
        if (sendGiftList != null && sendGiftList.size() > 0) {
            // cardMsg always points at the gift now showing, and is null when the queue is
            // drained.
            cardMsg = sendGiftList.get(0);
            showGift(sendGiftList.get(0));
            sendGiftList.remove(0);
        } else {
            cardMsg = null;
            sendGiftShowed = false;
            // Red rain runs only after the gift queue is empty, so it never overlaps a gift
            // animation. redHandler gets a message 18500 ms after the rain starts.
            if (sendGiftList != null && sendGiftList.size() == 0 && redRainCount > 0) {
                redPacketView.setVisibility(View.GONE);
                redPacketView.startRedRain();
                if (redHandler != null) {
                    redHandler.sendEmptyMessageDelayed(0, 18500L);
                }
            }
        }
    }

    /**
     * Both branches enqueue. Only a push onto an empty queue with nothing showing starts the chain
     * through giftHandler. Otherwise checkSendGiftList picks the gift up after the current one
     * ends.
     */
    private void addGiftToList(ChatMessage chatMessage) {
        if (sendGiftList.size() > 0) {
            sendGiftList.add(chatMessage);
        } else {
            sendGiftList.add(chatMessage);
            if (!sendGiftShowed) {
                if (giftHandler != null) {
                    giftHandler.sendEmptyMessage(0);
                }
            }
        }
    }

    /**
     * Looks up the gift id in the cached JSON array and returns the first match's "url". It
     * returns null when nothing is cached, no id matches or parsing throws. A match without "url"
     * yields "", which showGift treats the same as null.
     */
    private String getAnimation(ChatMessage chatMessage) {
        String animStr = Preference.getString(XQRoomSpecialActivity.this, "key_anim_content");
        if (FormatUtil.isNotEmpty(animStr)) {
            try {
                JSONArray jsonArray = new JSONArray(animStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    int id = jsonObject.optInt("id");
                    if (id == chatMessage.getGiftId()) {
                        return jsonObject.optString("url");
                    }
                }
            } catch (Exception e) {

            }
        }
        return null;
    }

    /**
     * No request is sent when the view reports no click data. Success for this reply is error ==
     * 0, not code 200.
     */
    private void redRain() {
        try {
            JSONObject jsonObject = redPacketView.getRedClickCount();
            if (jsonObject == null) {
                return;
            }

            XQApplication.getClient(this).request("hall.hallHandler.redPacketRain", jsonObject.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQSpecial==", "onData:loverMatch== " + message.getBodyJson());
                    BaseResponse response = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (response.getError() == 0) {
                        EventBus.getDefault().post(new CustomEvent(50007, message));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(response.getError())));
                    }
                }
            });

        } catch (Exception ignored) {
        }
    }

    /**
     * Same lookup as getAnimation, but it returns the "music" field.
     */
    private String getMusic(ChatMessage chatMessage) {
        String animStr = Preference.getString(XQRoomSpecialActivity.this, "key_anim_content");
        if (FormatUtil.isNotEmpty(animStr)) {
            try {
                JSONArray jsonArray = new JSONArray(animStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    int id = jsonObject.optInt("id");
                    if (id == chatMessage.getGiftId()) {
                        return jsonObject.optString("music");
                    }
                }
            } catch (Exception e) {

            }
        }
        return null;
    }

    /**
     * Only one gift sound exists at a time: any current player is stopped and released before a
     * new one is made. An empty name only stops the current sound.
     */
    private void playSound(final String name) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (FormatUtil.isEmpty(name)) {
                return;
            }
            mediaPlayer = new MediaPlayer();
            // The name is appended to a fixed base URL, e.g. "a.mp3" becomes
            // ".../music/gift/a.mp3".
            mediaPlayer.setDataSource(String.format("%s%s", "https://cdn.example/music/gift/", name));
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                    Log.d("XQSpecial==", "playSound: " + mediaPlayer.getDuration());
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            });
        } catch (Exception ignored) {
        }
    }

    private void showGift(ChatMessage chatMessage) {
        if (parser == null) {
            parser = new SVGAParser(XQRoomSpecialActivity.this);
        }
        // Set before any async decode so addGiftToList does not start a second chain while this
        // gift loads.
        sendGiftShowed = true;
        String animation = getAnimation(chatMessage);
        final String music = getMusic(chatMessage);
        if (FormatUtil.isNotEmpty(animation)) {
            try {
                parser.decodeFromURL(new URL(animation), new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(SVGAVideoEntity mSVGAVideoEntity) {
                        imageView_svga.setVisibility(View.VISIBLE);
                        SVGADrawable mSVGADrawable = new SVGADrawable(mSVGAVideoEntity);
                        imageView_svga.setImageDrawable(mSVGADrawable);
                        imageView_svga.startAnimation();
                        // The sound is played only while XQApplication.ACTIVE_COUNT is above zero.
                        // The animation plays either way.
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
            chatMessage.getGiftId();
            animation_image3.setLayoutParams(layoutParams);
            // Used only when the gift has no animation URL. Each id's view returns its own run
            // time, which becomes the delay before the next gift.
            switch (chatMessage.getGiftId()) {
                case 100:
                    int duration = animation100.updateView(chatMessage);
                    if (giftHandler != null) {
                        giftHandler.sendEmptyMessageDelayed(0, duration);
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
                        public void onComplete(SVGAVideoEntity mSVGAVideoEntity) {
                            imageView_svga.setVisibility(View.VISIBLE);
                            SVGADrawable mSVGADrawable = new SVGADrawable(mSVGAVideoEntity);
                            imageView_svga.setImageDrawable(mSVGADrawable);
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
                case 6:
                    if (giftHandler != null) {
                        int time = animation6.updateView(50);
                        giftHandler.sendEmptyMessageDelayed(0, time);
                    }
                    break;
                // Ids with no local animation advance the queue at once.
                default:
                    if (giftHandler != null) {
                        giftHandler.sendEmptyMessage(0);
                    }
                    break;
            }
        }
    }

    // Owner's share: 50% of gifts to the room itself, 40% of gifts to online users
    private void updateSY(ChatMessage chatMessage) {
        if (isOwner) {
            if (!rid.equals(chatMessage.getReceiverId())) {
                for (ChatMessage message : onlineList) {
                    if (message.getUid().equals(chatMessage.getReceiverId())) {
                        ownerSy += (Long.parseLong(chatMessage.getCostAmount()) * 0.4);
                        break;
                    }
                }
            } else {
                ownerSy += (Long.parseLong(chatMessage.getCostAmount()) * 0.5);
            }
            Log.d("XQSpecial==", "updateSY: " + ownerSy);

        }
    }

    /**
     * The time label is recomputed over the whole list on every add. A type-2 message shows its
     * time when it is more than 180000 ms (3 min) after the last shown one. For example, with
     * messages at T, T+100000 and T+200000, the first and third are marked, because the gap is
     * measured from T.
     */
    private void updateData(ChatMessage chatMessage) {
        mList.add(chatMessage);
        long lastTime = 0;
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getMessageType() == 2) {
                if (mList.get(i).getTime() - lastTime > 180000) {
                    mList.get(i).setTimeShow(true);
                    lastTime = mList.get(i).getTime();
                }
            }
        }
        adapter.notifyDataSetChanged();
        recyclerView.smoothScrollToPosition(mList.size());
    }

    /**
     * Values starting with "http" are used as given. Anything else is treated as a relative avatar
     * path under the avatar base URL. A null path leaves the view unchanged.
     */
    private void setImage(ImageView imageView, String path) {
        if (path != null) {
            if (path.startsWith("http")) {
                ImageUtil.showImg(this, path, imageView, true);
            } else {
                ImageUtil.showImg(this, "https://cdn.example/user/avatar/v1/" + path, imageView, true);
            }
        }
    }

    /**
     * Same as setImage, but it passes false to ImageUtil instead of true.
     */
    private void setImageRect(ImageView imageView, String path) {
        if (path != null) {
            if (path.startsWith("http")) {
                ImageUtil.showImg(this, path, imageView, false);
            } else {
                ImageUtil.showImg(this, "https://cdn.example/user/avatar/v1/" + path, imageView, false);
            }
        }
    }

    private void setContent(TextView textView, String content) {
        textView.setText(content);
    }

    /**
     * Owner only. The current user is never added, and entries are de-duplicated by uid. The count
     * is refreshed even when the user is the owner themself.
     */
    private void addUser(ChatMessage chatMessage) {
        if (isOwner) {
            if (!chatMessage.getUid().equals(Preference.getString(this, "userId"))) {
                boolean contains = false;
                for (ChatMessage message : onlineList) {
                    if (message.getUid().equals(chatMessage.getUid())) {
                        contains = true;
                        break;
                    }
                }
                if (!contains) {
                    onlineList.add(chatMessage);
                }
                if (allAdapter != null) {
                    allAdapter.notifyDataSetChanged();
                }
            }
            updateOnlineCount();
        }
    }

    private void addApply(ActionApply apply) {
        if (!isOwner) {
            return;
        }
        // Applies only to users already in the online list. The new apply is appended after
        // matching entries are removed, so it sits at the end of applyUserList.
        for (int i = 0; i < onlineList.size(); i++) {
            if (onlineList.get(i).getUid().equals(apply.getUid())) {
                ChatMessage message = onlineList.get(i);
                message.setSpeakerApply(apply.isSpeakerApply());
                onlineList.set(i, message);
                part1Adapter.notifyDataSetChanged();
                for (int j = 0; j < applyUserList.size(); j++) {
                    ActionApply userApply = applyUserList.get(j);
                    if (userApply.getUid().equals(apply.getUid())) {
                        applyUserList.remove(userApply);
                    }
                }
                applyUserList.add(apply);
                break;
            }
        }
        updateOnlineCount();

    }

    /**
     * Owner bookkeeping removes the first matching entry from each list, then the speaker slots
     * are checked for every viewer.
     */
    private void removeUser(String uid) {
        if (isOwner) {
            for (ActionApply apply : applyUserList) {
                if (apply.getUid().equals(uid)) {
                    applyUserList.remove(apply);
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
            if (FormatUtil.isNotEmpty(streamId)) {
                // A speaker's stream id is the uid plus "xq". Only the first slot with that stream
                // is handled.
                if ((uid + "xq").equals(streamId)) {
                    zegoLiveRoom.stopPlayingStream(streamId);
                    // Slot 0 is never reset here; only its stream is stopped. Slots 1 to 4 show
                    // their invite button again and clear their speaker data and rank.
                    switch (i) {
                        case 1:

                            if (isOwner) {
                                anchor_guest1_online.setVisibility(View.VISIBLE);
                            }
                            anchor_view_guest1_invite.setVisibility(View.VISIBLE);
                            ChatSpeaker speaker2 = chatSpeakerList.get(i);
                            speaker2.resetSpeaker();
                            chatSpeakerList.set(i, speaker2);
                            resetSpeakerRank1();

                            break;
                        case 2:
                            tv_guest2.setText("0");
                            anchor_view_guest2_invite.setVisibility(View.VISIBLE);
                            ChatSpeaker speaker3 = chatSpeakerList.get(i);
                            speaker3.resetSpeaker();
                            chatSpeakerList.set(i, speaker3);
                            resetSpeakerRank2();

                            break;
                        case 3:
                            tv_guest3.setText("0");
                            anchor_view_guest3_invite.setVisibility(View.VISIBLE);
                            ChatSpeaker speaker4 = chatSpeakerList.get(i);
                            speaker4.resetSpeaker();
                            chatSpeakerList.set(i, speaker4);
                            resetSpeakerRank3();

                            break;
                        case 4:
                            tv_guest4.setText("0");
                            anchor_view_guest4_invite.setVisibility(View.VISIBLE);
                            ChatSpeaker speaker5 = chatSpeakerList.get(i);
                            speaker5.resetSpeaker();
                            chatSpeakerList.set(i, speaker5);
                            resetSpeakerRank4();

                            break;
                    }
                    break;
                }
            }
        }
        if (isOwner) {
            // The invite panel is rebuilt only while it is on screen.
            if (layout_online.getVisibility() == View.VISIBLE) {
                updateInviteData();
            }
        }
    }

    private void updateOnlineCount() {
        // For example, 2 applies and 5 online users give "2申请/5在线". Both guest labels show the
        // same text.
        String content = applyUserList.size() + "申请/" +onlineList.size()+"在线";
        anchor_guest1_online.setText(content);
        anchor_guest2_online.setText(content);
    }
}
