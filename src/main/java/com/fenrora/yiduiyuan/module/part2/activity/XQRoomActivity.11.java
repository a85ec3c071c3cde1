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
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.adapter.YDY_ChatAllAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_ChatMessageNewAdapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.socketResponse.ActionApply;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.response.socketResponse.ChatMessage;
import com.fenrora.yiduiyuan.response.socketResponse.OnlineInfoResponse;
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

public class XQRoomActivity extends BaseActivity implements UserView {

    private boolean isOwner;

    private RecyclerView recyclerView;
    ImageView animation_image3;
    private BalloonView animation6;

    private SVGAImageView imageView_svga;

    private DiamondGiftView animation100;
    private SVGAParser parser;
    GiftHandler2 giftHandler;
    //发送礼物队列
    private ArrayList<ChatMessage> sendGiftList;
    private boolean sendGiftShowed;
    private ChatMessage cardMsg;

    //房主房间财富值
    private float ownerSy;
    private RedPacketView redPacketView;
    private String rid;
    private String roomType;

    private YDY_ChatMessageNewAdapter adapter;
    private ArrayList<ChatMessage> mList;
    private MediaPlayer mediaPlayer;

    private YDY_ChatAllAdapter allAdapter;

    private ArrayList<ChatMessage> maleList;
    private ArrayList<ChatMessage> femaleList;
    private ArrayList<ActionApply> applyMaleList;
    private ArrayList<ActionApply> applyFemaleList;
    private ArrayList<ChatMessage> onlineList;

    private int redRainCount;

    /**
     * Sends the red-rain result only when the red packet view reports a click count. A null count
     * means no request at all, and any exception is swallowed, so a failure here never reaches the
     * user.
     */
    private void redRain() {
        try {
            JSONObject object = redPacketView.getRedClickCount();
            if (object == null)
                return;
            XQApplication.getClient(this).request(
                    "hall.hallHandler.redPacketRain",
                    object.toString(), new GiftResultHandler50007(this));
        } catch (Exception ignored) {
        }
    }


    /**
     * Static class with a weak reference, so a pending request does not keep a finished activity
     * in memory. A reply that arrives after the activity is gone or destroyed is dropped.
     */
    private static class GiftResultHandler50007 implements OnDataHandler {

        private WeakReference<XQRoomActivity> activityWeakReference;

        private GiftResultHandler50007(XQRoomActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message pMessage) {
            if (activityWeakReference.get() == null || activityWeakReference.get().isDestroyed()) {
                return;
            }
            String message = pMessage.getBodyJson().toString();
            BaseResponse response = new Gson().fromJson(message, BaseResponse.class);
            // Error 0 posts event 50007 carrying the raw message. Any other code posts event 15002
            // with the text from ParseErrorUtil, so listeners tell success from failure by the
            // event code alone.
            if (response.getError() == 0) {
                CustomEvent event = new CustomEvent(50007, pMessage);
                EventBus.getDefault().post(event);
            } else {
                CustomEvent event = new CustomEvent(15002, ParseErrorUtil.parseError(response.getError()));
                EventBus.getDefault().post(event);
            }
        }
    }


    /**
     * Returns "diamond" only when the stored userGender is 1 and speakerFree is at least 3. Every
     * other case returns null, including missing preferences.
     */
    private String getDiamondTag() {
        int gen = Preference.getInt(XQRoomActivity.this, "userGender");
        int freeNum = Preference.getInt(XQRoomActivity.this, "speakerFree");
        if (gen == 1 && freeNum >= 3) {
            return "diamond";
        } else {
            return null;
        }
    }



    /**
     * 检查礼物队列，显示队列中的礼物
     */
    private void checkSendGiftList() {
        // Hides all three non-SVGA gift views first, so the previous gift's view is not left on
        // screen when the next one starts.
        animation_image3.setVisibility(View.GONE);
        animation6.setVisibility(View.GONE);
        animation100.setVisibility(View.GONE);
        if (sendGiftList != null && sendGiftList.size() > 0) {
            // The head of the queue becomes cardMsg, is shown, and only then is removed. cardMsg
            // therefore always holds the gift currently on screen.
            cardMsg = sendGiftList.get(0);
            showGift(sendGiftList.get(0));
            sendGiftList.remove(0);
        } else {
            // Queue drained: no gift is showing, so the next addGiftToList call must restart the
            // chain itself.
            cardMsg = null;
            sendGiftShowed = false;
            if (sendGiftList != null && sendGiftList.size() == 0) {
                // Red rain starts only after the gift queue is empty, so it never overlaps a gift
                // animation. redHandler then gets message 0 after 18500 ms (18.5 s).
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

    /**
     * 添加礼物
     */
    private void addGiftToList(ChatMessage costInfo) {
        // sendGiftList must be non-null here. The handler is kicked only when the list was empty
        // and nothing is showing. Otherwise the running chain reaches this gift through
        // checkSendGiftList, and a second kick would start a parallel chain.
        if (sendGiftList.size() > 0) {
            sendGiftList.add(costInfo);
        } else {
            sendGiftList.add(costInfo);
            //没有在显示礼物
            if (!sendGiftShowed) {
                if (giftHandler != null)
                    giftHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * 根据id获取动画地址
     */
    private String getAnimation(ChatMessage info) {
        // Linear search of the cached animation table stored under "key_anim_content". The first
        // entry whose id equals the gift id wins. Malformed JSON or a null entry is swallowed and
        // gives null.
        String ga = Preference.getString(this, "key_anim_content");
        if (FormatUtil.isNotEmpty(ga)) {
            try {
                JSONArray array = new JSONArray(ga);
                for (int j = 0; j < array.length(); j++) {
                    JSONObject json = array.optJSONObject(j);
                    if (json.optInt("id") == info.getGiftId()) {
                        return json.optString("url");
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * 根据id获取动画播放音乐
     */
    private String getMusic(ChatMessage info) {
        // Same lookup as getAnimation but returns the "music" field. Both read and parse the table
        // again on every call.
        String ga = Preference.getString(this, "key_anim_content");
        if (FormatUtil.isNotEmpty(ga)) {
            try {
                JSONArray array = new JSONArray(ga);
                for (int j = 0; j < array.length(); j++) {
                    JSONObject json = array.optJSONObject(j);
                    if (json.optInt("id") == info.getGiftId()) {
                        return json.optString("music");
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * 播放音乐
     */
    private void playSound(String url) {
        try {
            // Any earlier sound is stopped and released first, so at most one gift sound plays.
            // This happens even when url is empty, so a silent gift also cuts off the previous
            // sound.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (FormatUtil.isEmpty(url)) {
                return;
            }

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(String.format("%s%s",
                    "https://a-cdn.example/music/gift/", url));
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();//MediaPlayer对象，调用start()方法
                    Log.d("XQRoomActivity===", "playSound: "+mediaPlayer.getDuration() );
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Releasing and nulling on completion keeps the next playSound call from
                    // stopping a player that was already released.
                    mediaPlayer.stop();//MediaPlayer对象调用stop()方法，停止播放
                    mediaPlayer.release();//MediaPlayer对象，调用release()方法
                    mediaPlayer = null;
                }
            });

        } catch (Exception ignored) {
        }
    }

    /**
     * 播放礼物信息
     */
    private void showGift(ChatMessage costInfo) {
        // The parser is created once and reused for every gift.
        if (parser == null) {
            parser = new SVGAParser(this);
        }
        Log.d("XQRoomActivity===", "showGift: GiftId="+costInfo.getGiftId());
        // Set before any asynchronous work so that addGiftToList does not start a second chain
        // while this gift loads.
        sendGiftShowed = true;
        String url = getAnimation(costInfo);
        String musicUrl = getMusic(costInfo);

        // A gift with a remote animation URL is played from the network. Gifts without one fall
        // back to the built-in views or assets chosen by gift id.
        if (FormatUtil.isNotEmpty(url)) {
            try {
                URL url1 = new URL(url);
                parser.decodeFromURL(url1, new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(SVGAVideoEntity videoItem) {
                        imageView_svga.setVisibility(View.VISIBLE);
                        SVGADrawable drawable = new SVGADrawable(videoItem);
                        imageView_svga.setImageDrawable(drawable);
                        imageView_svga.startAnimation();
                        // Sound plays only while XQApplication.ACTIVE_COUNT is above 0.
                        if (XQApplication.ACTIVE_COUNT>0) {
                            playSound(musicUrl);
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
            } catch (Exception ignored) {
                // A malformed URL or a parser exception advances the queue in the same way as
                // onError.
                imageView_svga.setVisibility(View.GONE);
                if (giftHandler != null) {
                    giftHandler.sendEmptyMessage(0);
                }
            }
        } else {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) animation_image3.getLayoutParams();
            animation_image3.setLayoutParams(layoutParams);
            switch (costInfo.getGiftId()) {
                case 6:
                    // Gift 6 waits for the delay returned by the balloon view's updateView(50)
                    // before asking for the next gift.
                    if (giftHandler != null)
                        giftHandler.sendEmptyMessageDelayed(0,
                                animation6.updateView(50));
                    break;
                case 100:
                    // Gift 100 waits for the delay returned by the diamond view's updateView
                    // before the next gift.
                    int delay = animation100.updateView(costInfo);
                    if (giftHandler != null) {
                        giftHandler.sendEmptyMessageDelayed(0, delay);
                    }
                    break;
                default:
                    switch (costInfo.getGiftId()) {
                        case 14:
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
                        case 15:
                        case 16:
                        case 17:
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
                        case 19:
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
                        case 20:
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
                        case 21:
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
                        case 22:
                        case 23:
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
                        default:
                            // Unknown gift ids have nothing to show, so the queue moves on at
                            // once.
                            if (giftHandler != null) {
                                giftHandler.sendEmptyMessage(0);
                            }
                            break;
                    }
                    break;
            }
        }

    }



    /**
     * 按礼物接收者累计房主收益
     */
    private void updateSY(ChatMessage costInfo) {
        // Only the room owner accumulates. A gift to rid adds half the cost, and a gift to a user
        // in onlineList adds 0.4 of it. For a cost of "100" that is 50 or 40. Gifts to anyone else
        // add nothing. A cost that is not a whole number makes Long.parseLong throw.
        if (isOwner) {
            if (rid.equals(costInfo.getReceiverId())) {
                ownerSy += 0.5 * Long.parseLong(costInfo.getCostAmount());
            } else {
                for (ChatMessage onlineItem : onlineList) {
                    if (onlineItem.getUid().equals(costInfo.getReceiverId())) {
                        ownerSy += 0.4 * Long.parseLong(costInfo.getCostAmount());
                        break;
                    }
                }
            }
            Log.d("XQRoomActivity===", "updateSY: "+ownerSy);
        }
    }


    /**
     * Time labels are recomputed over the whole list on every append. A type-2 message shows its
     * time when it is more than 180000 ms (3 minutes) after the last labelled one. For times T,
     * T+100 s and T+200 s, the first and third are labelled. Labels are only ever set, never
     * cleared.
     */
    private void updateData(ChatMessage info) {
        mList.add(info);
        long message_last = 0;
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getMessageType() == 2) {
                if (mList.get(i).getTime() - message_last > 180000L) {
                    mList.get(i).setTimeShow(true);
                    message_last = mList.get(i).getTime();
                }
            }
        }
        adapter.notifyDataSetChanged();
        recyclerView.smoothScrollToPosition(mList.size());
    }



    /**
     * 头像图标显示
     *
     * @param imageView      头像图片
     * @param headImageView  标识
     * @param url   头像url
     * @param headType 头像类型
     */
    private void setImage(ImageView imageView, ImageView headImageView, String url, String headType) {
        // Each known headType maps to a badge drawable. An empty or unknown type uses INVISIBLE
        // rather than GONE, so the badge keeps its layout space.
        if (FormatUtil.isNotEmpty(headType)) {
            headImageView.setVisibility(View.VISIBLE);
                switch (headType) {
                    case "1":
                        ImageUtil.showImg(this, R.drawable.ic_year_head_type3, headImageView, false);
                        break;
                    case "3":
                        ImageUtil.showImg(this, R.drawable.ic_year_head_type1, headImageView, false);
                        break;
                    case "4":
                        ImageUtil.showImg(this, R.drawable.ic_year_head_type4, headImageView, false);
                        break;
                    case "6":
                        ImageUtil.showImg(this, R.drawable.ic_woman_king, headImageView, false);
                        break;
                    case "2":
                        ImageUtil.showImg(this, R.drawable.ic_year_head_type2, headImageView, false);
                        break;
                    default:
                        headImageView.setVisibility(View.INVISIBLE);
                        break;
                }
        } else {
            headImageView.setVisibility(View.INVISIBLE);
        }
        // A URL starting with "http" is used as is. Any other value is treated as a path under the
        // avatar CDN base. A null URL leaves the avatar image unchanged.
        if (url != null) {
            if (url.startsWith("http")) {
                ImageUtil.showImg(this, url, imageView, true);
            } else {
                ImageUtil.showImg(this, "https://a-cdn.example/user/avatar/v1/" + url, imageView, true);
            }
        }
    }

    /**
     * Badge-only version of setImage, with the same headType mapping.
     */
    private void setImage2(ImageView headImageView,String headType) {
        if (FormatUtil.isNotEmpty(headType)) {
            headImageView.setVisibility(View.VISIBLE);
            switch (headType) {
                case "1":
                    ImageUtil.showImg(this, R.drawable.ic_year_head_type3, headImageView, false);
                    break;
                case "3":
                    ImageUtil.showImg(this, R.drawable.ic_year_head_type1, headImageView, false);
                    break;
                case "4":
                    ImageUtil.showImg(this, R.drawable.ic_year_head_type4, headImageView, false);
                    break;
                case "6":
                    ImageUtil.showImg(this, R.drawable.ic_woman_king, headImageView, false);
                    break;
                case "2":
                    ImageUtil.showImg(this, R.drawable.ic_year_head_type2, headImageView, false);
                    break;
                default:
                    headImageView.setVisibility(View.INVISIBLE);
                    break;
            }
        } else {
            headImageView.setVisibility(View.INVISIBLE);
        }
    }

    private void setContent(TextView tvName,String nickName){
        tvName.setText(nickName);
    }

    private void addUser(ChatMessage message) {
        // Owner only. The owner's own uid is never added to any list, but the online count is
        // still refreshed.
        if (isOwner) {
            if (!message.getUid().equals(Preference.getString(this, "userId"))) {

                // Gender 2 goes to femaleList. Every other value, including unknown ones, goes to
                // maleList. Each list skips a uid it already holds.
                switch (message.getGender()) {
                    case 2:
                        boolean flag = false;
                        for (ChatMessage temp : femaleList) {
                            if (temp.getUid().equals(message.getUid())) {
                                flag = true;
                                break;
                            }
                        }
                        if (!flag) {
                            femaleList.add(message);
                        }
                        break;
                    default:
                        boolean flag2 = false;
                        for (ChatMessage temp : maleList) {
                            if (temp.getUid().equals(message.getUid())) {
                                flag2 = true;
                                break;
                            }
                        }
                        if (!flag2) {
                            maleList.add(message);
                        }
                        break;
                }

                boolean flag = false;
                for (ChatMessage chat : onlineList) {
                    if (chat.getUid().equals(message.getUid())) {
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    onlineList.add(message);
                }
                if (allAdapter != null) {
                    allAdapter.notifyDataSetChanged();
                }
            }
            updateOnlineCount();
        }
    }


    private void addApply(ActionApply applycostInfo) {
        if (isOwner) {

            // In room type "2" an application replaces any earlier one from the same uid. The
            // user's list entry is rebuilt from the application with speakerApply set and moved to
            // the end of the gender list.
            if ("2".equals(roomType)) {
                if (applycostInfo.getGender() == 2) {

                    for (int i = 0; i < applyFemaleList.size(); i++) {
                        ActionApply apply = applyFemaleList.get(i);
                        if (apply.getUid().equals(applycostInfo.getUid())) {
                            applyFemaleList.remove(apply);
                        }
                    }
                    applyFemaleList.add(applycostInfo);
                    for (int i = 0; i < femaleList.size(); i++) {
                        ChatMessage costInfo = femaleList.get(i);
                        if (costInfo.getUid().equals(applycostInfo.getUid())) {
                            femaleList.remove(costInfo);
                        }
                    }
                    ChatMessage costInfo = new ChatMessage();
                    costInfo.setAvatar(applycostInfo.getAvatar());
                    costInfo.setNickName(applycostInfo.getNickName());
                    costInfo.setAge(applycostInfo.getAge());
                    costInfo.setLocation(applycostInfo.getLocation());
                    costInfo.setGender(applycostInfo.getGender());
                    costInfo.setSpeakerApply(true);
                    costInfo.setDiamond(applycostInfo.getDiamond());
                    costInfo.setUid(applycostInfo.getUid());
                    femaleList.add(costInfo);

                } else {

                    for (int i = 0; i < applyMaleList.size(); i++) {
                        ActionApply apply = applyMaleList.get(i);
                        if (apply.getUid().equals(applycostInfo.getUid())) {
                            applyMaleList.remove(apply);
                        }
                    }
                    applyMaleList.add(applycostInfo);
                    for (int i = 0; i < maleList.size(); i++) {
                        ChatMessage costInfo = maleList.get(i);
                        if (costInfo.getUid().equals(applycostInfo.getUid())) {
                            maleList.remove(costInfo);
                        }
                    }
                    ChatMessage costInfo = new ChatMessage();
                    costInfo.setAvatar(applycostInfo.getAvatar());
                    costInfo.setNickName(applycostInfo.getNickName());
                    costInfo.setAge(applycostInfo.getAge());
                    costInfo.setLocation(applycostInfo.getLocation());
                    costInfo.setGender(applycostInfo.getGender());
                    costInfo.setSpeakerApply(true);
                    costInfo.setDiamond(applycostInfo.getDiamond());
                    costInfo.setUid(applycostInfo.getUid());
                    maleList.add(costInfo);
                }

            } else {
                // In other room types only users already in maleList or femaleList are updated. An
                // application from an unknown uid changes nothing but the online count.
                for (int i = 0; i < maleList.size(); i++) {
                    if (maleList.get(i).getUid().equals(applycostInfo.getUid())) {
                        maleList.get(i).setSpeakerApply(applycostInfo.isSpeakerApply());
                        for (int j = 0; j < applyMaleList.size(); j++) {
                            ActionApply apply = applyMaleList.get(j);
                            if (apply.getUid().equals(applycostInfo.getUid())) {
                                applyMaleList.remove(apply);
                            }
                        }
                        applyMaleList.add(applycostInfo);
                        break;
                    }
                }
                for (int i = 0; i < femaleList.size(); i++) {
                    if (femaleList.get(i).getUid().equals(applycostInfo.getUid())) {
                        femaleList.get(i).setSpeakerApply(applycostInfo.isSpeakerApply());
                        for (int j = 0; j < applyFemaleList.size(); j++) {
                            ActionApply apply = applyFemaleList.get(j);
                            if (apply.getUid().equals(applycostInfo.getUid())) {
                                applyFemaleList.remove(apply);
                            }
                        }
                        applyFemaleList.add(applycostInfo);
                        break;
                    }
                }
            }
            updateOnlineCount();
        }
    }


    /**
     * Same weak-reference pattern as GiftResultHandler50007. Success posts event 16013 with the
     * raw message, and failure posts 15002 with the parsed error text.
     */
    private static class OnlineInfoHandler implements OnDataHandler {
        private WeakReference<XQRoomActivity> activityWeakReference;

        private OnlineInfoHandler(XQRoomActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message pMessage) {
            if (activityWeakReference.get() == null || activityWeakReference.get().isDestroyed()) {
                return;
            }
            String message = pMessage.getBodyJson().toString();
            OnlineInfoResponse response = new Gson().fromJson(message, OnlineInfoResponse.class);
            if (response.getError() == 0) {
                CustomEvent event = new CustomEvent(16013, pMessage);
                EventBus.getDefault().post(event);
            } else {
                CustomEvent event = new CustomEvent(15002, ParseErrorUtil.parseError(response.getError()));
                EventBus.getDefault().post(event);
            }
        }
    }
}
