package com.fenrora.yiduiyuan.module.part2.activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.ChatSpeaker;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.socketResponse.ActionOnAngelBind;
import com.fenrora.yiduiyuan.response.socketResponse.ActionOnBind;
import com.fenrora.yiduiyuan.response.socketResponse.ActionSpeakerOff;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.response.socketResponse.ChatMessage;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.DataUtil;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.util.ParseErrorUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.widget.Angel1EnterView;
import com.fenrora.yiduiyuan.widget.Angel2EnterView;
import com.fenrora.yiduiyuan.widget.Angel3EnterView;
import com.fenrora.yiduiyuan.widget.BlessEnterView;
import com.fenrora.yiduiyuan.widget.ShopEnterView;
import com.fenrora.yiduiyuan.widget.WomenKingEnterView;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class XQRoomAudioActivity extends BaseActivity implements UserView {
    private View layout_op1;
    private View layout_op2;
    private View layout_op3;
    private View layout_op4;
    private View layout_op11;
    private View layout_op22;
    private View layout_op33;
    private View layout_op44;
    private ImageView anchor_mic_guest1;
    private ImageView anchor_avatar_guest1;
    private TextView anchor_name_guest1;
    private TextView anchor_speaker_off_view1;
    private ImageView anchor_mic_guest2;
    private ImageView anchor_avatar_guest2;
    private TextView anchor_name_guest2;
    private TextView anchor_speaker_off_view2;
    private ImageView anchor_mic_guest3;
    private ImageView anchor_avatar_guest3;
    private TextView anchor_name_guest3;
    private TextView anchor_speaker_off_view3;
    private ImageView anchor_mic_guest4;
    private ImageView anchor_avatar_guest4;
    private TextView anchor_name_guest4;
    private TextView anchor_speaker_off_view4;
    private ImageView anchor_mic_guest5;
    private TextView anchor_speaker_off_view11;
    private TextView anchor_name_guest5;
    private ImageView anchor_avatar_guest11;
    private ImageView anchor_mic_guest6;
    private ImageView anchor_avatar_guest22;
    private TextView anchor_name_guest6;
    private TextView anchor_speaker_off_view22;
    private ImageView anchor_mic_guest7;
    private ImageView anchor_avatar_guest33;
    private TextView anchor_name_guest7;
    private TextView anchor_speaker_off_view33;
    private ImageView anchor_mic_guest8;
    private ImageView anchor_avatar_guest44;
    private TextView anchor_name_guest8;
    private TextView anchor_speaker_off_view44;
    private ArrayList<ChatSpeaker> chatSpeakerList;
    private ZegoLiveRoom zegoLiveRoom;
    private SVGAImageView imageView_svga_special;
    private SVGAParser parser;

    private View layout_sp;
    private Angel1EnterView angel1View;
    private Angel2EnterView angel2View;
    private Angel3EnterView angel3View;

    private BlessEnterView blessEnterView;
    private WomenKingEnterView womenKingEnterView;

    private MediaPlayer mediaPlayer2;
    private ShopEnterView shopEnterView;

    private ArrayList<ChatMessage> angelList;
    private boolean angelShowed;
    private Bitmap manBmp;
    private Bitmap womanBmp;

    /**
     * Every message, immediate or delayed, runs checkAngelList on the main thread, so the entry
     * views are always updated on the UI thread. The delayed messages from showAngel form a chain
     * that plays queued entries one after another.
     */
    private Handler angelHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            checkAngelList();
        }
    };


    private ActionOnBind onBind;
    private ActionOnAngelBind onAngelBind;

    private void speakerOff(ActionSpeakerOff actionSpeakerOff) {
        Log.d("XQRoomAudioActivity==", "speakerOff:====== "+actionSpeakerOff.toString());
        try {
            // The server index is zero-based, while slots in chatSpeakerList start at 1, so index
            // 0 maps to slot 1 and index 7 to slot 8. Any failure, such as an index outside the
            // list or a null stream ID, is caught below, only logged, and leaves every view
            // unchanged.
            String streamID = chatSpeakerList.get(actionSpeakerOff.getIndex() + 1).getStreamId();
            zegoLiveRoom.stopPlayingStream(streamID);
            // A stream ID made of the stored userId plus "xq" is this device's own stream. Leaving
            // the seat must then also stop publishing and the local preview, not just playback.
            if (streamID.equals(Preference.getString(XQRoomAudioActivity.this, "userId") + "xq")) {
                zegoLiveRoom.stopPublishing();
                zegoLiveRoom.stopPreview();
                zegoLiveRoom.setPreviewView(null);
            }
            // The speaker is reset in place and stored back at the same slot, so the list keeps
            // its fixed eight seat positions.
            ChatSpeaker chatSpeaker = chatSpeakerList.get(actionSpeakerOff.getIndex() + 1);
            chatSpeaker.resetSpeaker();
            chatSpeakerList.set(actionSpeakerOff.getIndex() + 1, chatSpeaker);

            // Slots 1–4 use the layout_op1..4 and avatar_guest1..4 views. Slots 5–8 use
            // layout_op11..44, speaker_off_view11..44 and avatar_guest11..44, but mic_guest5..8
            // and name_guest5..8. A slot outside 1–8 matches no case and only resets the list
            // entry.
            switch (actionSpeakerOff.getIndex() + 1) {
                case 1:
                    layout_op1.setVisibility(View.GONE);
                    anchor_mic_guest1.setVisibility(View.GONE);
                    anchor_speaker_off_view1.clearAnimation();
                    anchor_speaker_off_view1.setVisibility(View.GONE);
                    anchor_name_guest1.setText("");
                    ImageUtil.showImg(XQRoomAudioActivity.this, "", anchor_avatar_guest1, true);
                    break;
                case 2:
                    layout_op2.setVisibility(View.GONE);
                    anchor_mic_guest2.setVisibility(View.GONE);
                    anchor_speaker_off_view2.clearAnimation();
                    anchor_speaker_off_view2.setVisibility(View.GONE);
                    anchor_name_guest2.setText("");
                    ImageUtil.showImg(XQRoomAudioActivity.this, "", anchor_avatar_guest2, true);
                    break;
                case 3:
                    layout_op3.setVisibility(View.GONE);
                    anchor_mic_guest3.setVisibility(View.GONE);
                    anchor_speaker_off_view3.clearAnimation();
                    anchor_speaker_off_view3.setVisibility(View.GONE);
                    anchor_name_guest3.setText("");
                    ImageUtil.showImg(XQRoomAudioActivity.this, "", anchor_avatar_guest3, true);
                    break;
                case 4:
                    layout_op4.setVisibility(View.GONE);
                    anchor_mic_guest4.setVisibility(View.GONE);
                    anchor_speaker_off_view4.clearAnimation();
                    anchor_speaker_off_view4.setVisibility(View.GONE);
                    anchor_name_guest4.setText("");
                    ImageUtil.showImg(XQRoomAudioActivity.this, "", anchor_avatar_guest4, true);
                    break;
                case 5:
                    layout_op11.setVisibility(View.GONE);
                    anchor_mic_guest5.setVisibility(View.GONE);
                    anchor_speaker_off_view11.clearAnimation();
                    anchor_speaker_off_view11.setVisibility(View.GONE);
                    anchor_name_guest5.setText("");
                    ImageUtil.showImg(XQRoomAudioActivity.this, "", anchor_avatar_guest11, true);
                    break;
                case 6:
                    layout_op22.setVisibility(View.GONE);
                    anchor_mic_guest6.setVisibility(View.GONE);
                    anchor_speaker_off_view22.clearAnimation();
                    anchor_speaker_off_view22.setVisibility(View.GONE);
                    anchor_name_guest6.setText("");
                    ImageUtil.showImg(XQRoomAudioActivity.this, "", anchor_avatar_guest22, true);
                    break;
                case 7:
                    layout_op33.setVisibility(View.GONE);
                    anchor_mic_guest7.setVisibility(View.GONE);
                    anchor_speaker_off_view33.clearAnimation();
                    anchor_speaker_off_view33.setVisibility(View.GONE);
                    anchor_name_guest7.setText("");
                    ImageUtil.showImg(XQRoomAudioActivity.this, "", anchor_avatar_guest33, true);
                    break;
                case 8:
                    layout_op44.setVisibility(View.GONE);
                    anchor_mic_guest8.setVisibility(View.GONE);
                    anchor_speaker_off_view44.clearAnimation();
                    anchor_speaker_off_view44.setVisibility(View.GONE);
                    anchor_name_guest8.setText("");
                    ImageUtil.showImg(XQRoomAudioActivity.this, "", anchor_avatar_guest44, true);
                    break;

            }
        } catch (Exception e) {
            Log.d("XQRoomAudioActivity==", "speakerOff: ");
        }
    }


    /**
     * Plays the "lock.svga" bind animation with both users' avatars. It needs onBind to be set.
     * Without it, the animation view is hidden and nothing is parsed.
     */
    private void showBindAnim() {
        if (parser == null) {
            parser = new SVGAParser(this);
        }
        if (onBind == null) {
            imageView_svga_special.setVisibility(View.GONE);
            return;
        }
        parser.decodeFromAssets("lock.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
                String man = onBind.getSendAvatar();
                String woman = onBind.getReceiveAvatar();
                // relative avatar paths are resolved against the avatar CDN
                String u1 = man;
                if (FormatUtil.isNotEmpty(u1) && !u1.startsWith("http")) {
                    u1 = "https://cdn.app.example/user/avatar/v1/" + u1;
                }
                String u2 = woman;
                if (FormatUtil.isNotEmpty(u2) && !u2.startsWith("http")) {
                    u2 = "https://cdn.app.example/user/avatar/v1/" + u2;
                }
                replaceAvatar2(videoItem, dynamicEntity, u1, u2);
            }

            @Override
            public void onError() {
                // Clearing onBind on a parse failure means a later call hides the view instead of
                // retrying with stale data.
                imageView_svga_special.setVisibility(View.GONE);
                onBind = null;
            }
        });

    }

    /**
     * Starts the animation only once every non-empty avatar has loaded. If both are empty, it
     * starts at once with no replaced images.
     */
    private void replaceAvatar2(SVGAVideoEntity videoItem, SVGADynamicEntity dynamicEntity, String man, String woman) {
        Log.d("XQRoomAudioActivity==", "onSuccessAnim:man= " + man + " woman=" + woman);
        // Both bitmaps are cleared first, so the callbacks below only ever see bitmaps loaded by
        // this call.
        manBmp = null;
        womanBmp = null;
        // FormatUtil.isEmpty on each URL decides which loads are started. The same checks inside
        // the callbacks tell each callback whether it must wait for the other.
        if (FormatUtil.isEmpty(man) && FormatUtil.isEmpty(woman)) {
            SVGADrawable drawable = new SVGADrawable(videoItem, dynamicEntity);
            imageView_svga_special.setImageDrawable(drawable);
            imageView_svga_special.startAnimation();
            imageView_svga_special.setVisibility(View.VISIBLE);
            return;
        }

        if (FormatUtil.isNotEmpty(man)) {
            RequestOptions options = RequestOptions.circleCropTransform();
            Glide.with(this).load(man).apply(options).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    // The cast requires Glide to deliver a BitmapDrawable. The "man" and "woman"
                    // keys must match the image keys in the SVGA file.
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) resource;
                    manBmp = bitmapDrawable.getBitmap();
                    dynamicEntity.setDynamicImage(manBmp, "man");
                    // Callbacks run one at a time on the main thread. With both avatars requested,
                    // the first to finish sees the other bitmap still null and waits, and the
                    // second starts the animation, so it starts once. If a load never completes,
                    // this callback never runs, and the animation does not start while the other
                    // avatar is still awaited.
                    if (womanBmp != null || FormatUtil.isEmpty(woman)) {
                        SVGADrawable drawable = new SVGADrawable(videoItem, dynamicEntity);
                        imageView_svga_special.setImageDrawable(drawable);
                        imageView_svga_special.startAnimation();
                        imageView_svga_special.setVisibility(View.VISIBLE);
                    }

                }
            });
        }

        if (FormatUtil.isNotEmpty(woman)) {
            RequestOptions options = RequestOptions.circleCropTransform();
            Glide.with(this).load(woman).apply(options).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) resource;
                    womanBmp = bitmapDrawable.getBitmap();
                    dynamicEntity.setDynamicImage(womanBmp, "woman");
                    if (manBmp != null || FormatUtil.isEmpty(man)) {
                        SVGADrawable drawable = new SVGADrawable(videoItem, dynamicEntity);
                        imageView_svga_special.setImageDrawable(drawable);
                        imageView_svga_special.startAnimation();
                        imageView_svga_special.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Same loading rules as replaceAvatar2, but it reads onAngelBind, which must be non-null
     * unless both URLs are empty.
     */
    private void replaceAvatar(SVGAVideoEntity videoItem, SVGADynamicEntity dynamicEntity, String man, String woman) {
        Log.d("XQRoomAudioActivity==", "onSuccessAnim:man= " + man + " woman=" + woman);
        manBmp = null;
        womanBmp = null;
        if (FormatUtil.isEmpty(man) && FormatUtil.isEmpty(woman)) {
            SVGADrawable drawable = new SVGADrawable(videoItem, dynamicEntity);
            imageView_svga_special.setImageDrawable(drawable);
            imageView_svga_special.startAnimation();
            imageView_svga_special.setVisibility(View.VISIBLE);
            return;
        }

        // With guard status set, both avatars are awaited as in replaceAvatar2.
        if (onAngelBind.isGuardStatus()) {
            if (FormatUtil.isNotEmpty(man)) {
                RequestOptions options = RequestOptions.circleCropTransform();
                Glide.with(this).load(man).apply(options).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) resource;
                        manBmp = bitmapDrawable.getBitmap();
                        dynamicEntity.setDynamicImage(manBmp, "man");
                        if (womanBmp != null || FormatUtil.isEmpty(woman)) {
                            SVGADrawable drawable = new SVGADrawable(videoItem, dynamicEntity);
                            imageView_svga_special.setImageDrawable(drawable);
                            imageView_svga_special.startAnimation();
                            imageView_svga_special.setVisibility(View.VISIBLE);
                        }

                    }
                });
            }

            if (FormatUtil.isNotEmpty(woman)) {
                RequestOptions options = RequestOptions.circleCropTransform();
                Glide.with(this).load(woman).apply(options).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) resource;
                        womanBmp = bitmapDrawable.getBitmap();
                        dynamicEntity.setDynamicImage(womanBmp, "woman");
                        if (manBmp != null || FormatUtil.isEmpty(man)) {
                            SVGADrawable drawable = new SVGADrawable(videoItem, dynamicEntity);
                            imageView_svga_special.setImageDrawable(drawable);
                            imageView_svga_special.startAnimation();
                            imageView_svga_special.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        } else {
            // Without guard status, only the "man" avatar is used, and the animation starts as
            // soon as it loads. If "man" is empty here while "woman" is not, no animation is
            // started.
            if (FormatUtil.isNotEmpty(man)) {
                RequestOptions options = RequestOptions.circleCropTransform();
                Glide.with(this).load(man).apply(options).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) resource;
                        manBmp = bitmapDrawable.getBitmap();
                        dynamicEntity.setDynamicImage(manBmp, "man");
                        SVGADrawable drawable = new SVGADrawable(videoItem, dynamicEntity);
                        imageView_svga_special.setImageDrawable(drawable);
                        imageView_svga_special.startAnimation();
                        imageView_svga_special.setVisibility(View.VISIBLE);
                    }
                });
            }
        }


    }

    /**
     * Holds the activity only through a WeakReference, so a pending socket reply does not keep a
     * finished activity alive. Replies that arrive after the activity is gone or destroyed are
     * dropped.
     */
    private static class RoomDataHandler implements OnDataHandler {
        private WeakReference<XQRoomAudioActivity> activityRef;

        private RoomDataHandler(XQRoomAudioActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            if (activityRef.get() == null || activityRef.get().isDestroyed()) {
                return;
            }
            BaseResponse dataContent = new Gson().fromJson(data.getBodyJson().toString(), BaseResponse.class);
            // Code 200 posts event 50004. Any other code posts event 15002 with the parsed error
            // text.
            if (dataContent.getCode() == 200) {
                EventBus.getDefault().post(new CustomEvent(50004));
            } else {
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(dataContent.getError())));
            }
        }
    }

    private void dismissCard() {
        if (layout_sp != null) {
            layout_sp.setVisibility(View.GONE);
        }
    }

    /**
     * Queues an entry effect. The handler is kicked only when the queue was empty and nothing is
     * showing. Otherwise the running chain picks up the new entry when the current one ends.
     */
    private void addAngelToList(ChatMessage message) {
        if (angelList == null) {
            angelList = new ArrayList<>();
        }
        if (angelList.size() > 0) {
            angelList.add(message);
        } else {
            angelList.add(message);
            if (!angelShowed) {
                if (angelHandler != null) {
                    angelHandler.sendEmptyMessage(0);
                }
            }
        }

    }

    /**
     * Hides every entry view before showing the next one, so only one effect is visible at a time.
     * Reaching an empty queue sets angelShowed to false, which ends the chain and lets
     * addAngelToList start a new one.
     */
    private void checkAngelList() {
        blessEnterView.setVisibility(View.GONE);
        womenKingEnterView.setVisibility(View.GONE);
        angel1View.setVisibility(View.GONE);
        angel2View.setVisibility(View.GONE);
        angel3View.setVisibility(View.GONE);
        shopEnterView.setVisibility(View.GONE);
        if (angelList != null && angelList.size() > 0) {
            angelShowed = true;
            // The entry is removed from the head after showAngel has been called, so the queue
            // size stays above zero while it is being shown.
            ChatMessage message = angelList.get(0);
            showAngel(message);
            angelList.remove(0);
        } else {
            angelShowed = false;
        }
    }

    /**
     * Each updateView returns the delay in milliseconds before the next queued entry is processed.
     * That delay keeps the chain going.
     */
    private void showAngel(ChatMessage message) {
        Log.d("XQRoomAudioActivity==", "showAngel: " + message.getNickName() + " and " + message.getAngelLevel());
        if (FormatUtil.isNotEmpty(message.getEnterId())) {
            switch (message.getEnterId()) {
                case "angel1":
                    if (angelHandler != null) {
                        angelHandler.sendEmptyMessageDelayed(0, angel1View.updateView(message));
                    }
                    break;
                case "angel2":
                    if (angelHandler != null) {
                        angelHandler.sendEmptyMessageDelayed(0, angel3View.updateView(message));
                    }
                    break;
                case "angel3":
                    if (angelHandler != null) {
                        angelHandler.sendEmptyMessageDelayed(0, angel2View.updateView(message));
                    }
                    break;
                case "bless1":
                case "bless2":
                case "bless3":
                    if (angelHandler != null) {
                        angelHandler.sendEmptyMessageDelayed(0, blessEnterView.updateView(message));
                    }
                    break;
                // Any enterId not matched above is treated as a shop entry. Its music plays only
                // while XQApplication.ACTIVE_COUNT is positive and the shop bean has a non-empty
                // "music" value.
                default:
                    if (angelHandler != null) {
                        angelHandler.sendEmptyMessageDelayed(0, shopEnterView.updateView(message));
                        if (XQApplication.ACTIVE_COUNT > 0) {
                            JSONObject shop = DataUtil.getShopBean(XQRoomAudioActivity.this, message.getEnterId());
                            if (shop != null) {
                                String enter_music = shop.optString("music");
                                if (FormatUtil.isNotEmpty(enter_music)) {
                                    playSound2(shop.optString("music"));
                                }
                            }

                        }
                    }
                    break;
            }
        } else {
            // An entry with no enterId shows nothing and moves straight on to the next one.
            if (angelHandler != null) {
                angelHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Only one entry sound plays at a time, because any previous player is stopped and released
     * first. An empty path therefore just stops the current sound. The file name is appended to
     * the gift music base URL.
     */
    private void playSound2(String filePath) {
        try {
            if (mediaPlayer2 != null) {
                mediaPlayer2.stop();
                mediaPlayer2.release();
                mediaPlayer2 = null;
            }
            if (FormatUtil.isEmpty(filePath)) {
                return;
            }
            mediaPlayer2 = new MediaPlayer();
            mediaPlayer2.setDataSource(String.format("%s%s", "https://cdn.app.example/music/gift/", filePath));
            mediaPlayer2.prepareAsync();
            mediaPlayer2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer2.start();
                }
            });
            // The player releases itself when playback ends, and the field is set to null so the
            // next call does not stop an already released player.
            mediaPlayer2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mediaPlayer2.stop();
                    mediaPlayer2.release();
                    mediaPlayer2 = null;
                }
            });
        } catch (Exception e) {
        }

    }

}
