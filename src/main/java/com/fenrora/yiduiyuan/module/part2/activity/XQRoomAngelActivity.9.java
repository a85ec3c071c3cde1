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

public class XQRoomAngelActivity extends BaseActivity implements UserView {

    private ImageView anchor_view_guest1_invite, anchor_view_guest2_invite, anchor_view_guest3_invite, anchor_view_guest4_invite, anchor_view_guest5_invite, anchor_view_guest6_invite;
    private ImageView anchor_mic_guest2, anchor_mic_guest3, anchor_mic_guest4, anchor_mic_guest5, anchor_mic_guest6;
    private ActionOnAngelBind onAngelBind;
    private ActionOnBind onBind;
    private SVGAImageView imageView_svga_special;
    private SVGAParser parser;
    private Bitmap manBmp, womanBmp;
    private ShopEnterView shopEnterView;
    private ArrayList<ChatMessage> angelList;
    private boolean angelShowed;
    private BlessEnterView blessEnterView;
    private WomenKingEnterView womenKingEnterView;
    private Angel1EnterView angel1View;
    private Angel2EnterView angel2View;
    private Angel3EnterView angel3View;
    private MediaPlayer mediaPlayer2;
    private View layout_sp, layout_angel_bind;


    private static class ResponseDataHandler implements OnDataHandler {

        /**
         * The socket callback holds the activity weakly so a pending response does not keep it
         * alive. Replies that arrive after destroy are dropped.
         */
        private WeakReference<XQRoomAngelActivity> activityRef;

        private ResponseDataHandler(XQRoomAngelActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (activityRef.get() == null || activityRef.get().isDestroyed()) {
                return;
            }
            BaseResponse response = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
            // Code 200 posts event 50004. Any other code posts 15002 carrying the parsed error
            // text.
            if (response.getCode() == 200) {
                EventBus.getDefault().post(new CustomEvent(50004));
            } else {
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(response.getError())));
            }
        }
    }

    private ZegoLiveRoom zegoLiveRoom;
    private ArrayList<ChatSpeaker> chatSpeakerList;

    private void speakerOff(ActionSpeakerOff speakerOff) {
        Log.d("XQRoomAngelActivity==", "speakerOff: " + speakerOff.toString());
        try {
            // Guest indices are shifted by one because slot 0 of chatSpeakerList is not a guest
            // seat. Guest 0 uses slot 1 and guest 5 uses slot 6. If the index is out of range,
            // get() throws before any stream is stopped, and the catch below makes the call a
            // no-op.
            String streamID = chatSpeakerList.get(speakerOff.getIndex() + 1).getStreamId();
            zegoLiveRoom.stopPlayingStream(streamID);
            // A stream id equal to this user's id plus "xq" means this device owns the seat. In
            // that case the local publish and camera preview are torn down along with playback.
            if (streamID.equals(Preference.getString(this, "userId") + "xq")) {
                zegoLiveRoom.stopPublishing();
                zegoLiveRoom.stopPreview();
                zegoLiveRoom.setPreviewView(null);
            }

            // Only indices 0–5 reset a seat view. Any other index stops the stream and changes
            // nothing else. Guest 1 has no mic icon, so case 0 hides none.
            switch (speakerOff.getIndex()) {
                case 0:
                    anchor_view_guest1_invite.setVisibility(View.VISIBLE);
                    ChatSpeaker chatSpeaker = chatSpeakerList.get(speakerOff.getIndex() + 1);
                    chatSpeaker.resetSpeaker();
                    chatSpeakerList.set(speakerOff.getIndex() + 1, chatSpeaker);
                    resetSpeakerRank1();
                    break;
                case 1:
                    anchor_view_guest2_invite.setVisibility(View.VISIBLE);
                    anchor_mic_guest2.setVisibility(View.GONE);
                    chatSpeaker = chatSpeakerList.get(speakerOff.getIndex() + 1);
                    chatSpeaker.resetSpeaker();
                    chatSpeakerList.set(speakerOff.getIndex() + 1, chatSpeaker);
                    resetSpeakerRank2();
                    break;
                case 2:
                    anchor_view_guest3_invite.setVisibility(View.VISIBLE);
                    anchor_mic_guest3.setVisibility(View.GONE);
                    chatSpeaker = chatSpeakerList.get(speakerOff.getIndex() + 1);
                    chatSpeaker.resetSpeaker();
                    chatSpeakerList.set(speakerOff.getIndex() + 1, chatSpeaker);
                    resetSpeakerRank3();
                    break;
                case 3:
                    anchor_view_guest4_invite.setVisibility(View.VISIBLE);
                    anchor_mic_guest4.setVisibility(View.GONE);
                    chatSpeaker = chatSpeakerList.get(speakerOff.getIndex() + 1);
                    chatSpeaker.resetSpeaker();
                    chatSpeakerList.set(speakerOff.getIndex() + 1, chatSpeaker);
                    resetSpeakerRank4();
                    break;
                case 4:
                    anchor_view_guest5_invite.setVisibility(View.VISIBLE);
                    anchor_mic_guest5.setVisibility(View.GONE);
                    chatSpeaker = chatSpeakerList.get(speakerOff.getIndex() + 1);
                    chatSpeaker.resetSpeaker();
                    chatSpeakerList.set(speakerOff.getIndex() + 1, chatSpeaker);
                    resetSpeakerRank5();
                    break;
                case 5:
                    anchor_view_guest6_invite.setVisibility(View.VISIBLE);
                    anchor_mic_guest6.setVisibility(View.GONE);
                    chatSpeaker = chatSpeakerList.get(speakerOff.getIndex() + 1);
                    chatSpeaker.resetSpeaker();
                    chatSpeakerList.set(speakerOff.getIndex() + 1, chatSpeaker);
                    resetSpeakerRank6();
                    break;
            }
        } catch (Exception ex) {

        }
    }

    private void showBindAnim() {
        // One parser is created on first use and reused for later animations.
        if (parser == null) {
            parser = new SVGAParser(this);
        }
        // With no bind data there is nothing to show, so any animation still visible is hidden.
        if (onBind == null) {
            imageView_svga_special.setVisibility(View.GONE);
            return;
        }
        parser.decodeFromAssets("lock.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                final SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
                String man = onBind.getSendAvatar();
                String woman = onBind.getReceiveAvatar();
                // A bare avatar file name gets the fixed avatar base path in front. A value that
                // already starts with "http" is used unchanged.
                if (FormatUtil.isNotEmpty(man) && !man.startsWith("http")) {
                    man = "https://a-cdn.example/user/avatar/v1/" + man;
                }
                if (FormatUtil.isNotEmpty(woman) && !woman.startsWith("http")) {
                    woman = "https://a-cdn.example/user/avatar/v1/" + woman;
                }
                replaceAvatar2(svgaVideoEntity, dynamicEntity, man, woman);
            }

            @Override
            public void onError() {
                imageView_svga_special.setVisibility(View.GONE);
                // After a decode failure the bind data is dropped, so a later call hides the view
                // instead of retrying.
                onBind = null;
            }
        });
    }

    /**
     * Manages two Glide loads so the animation starts exactly once. The load that finishes second
     * starts it, and a side with an empty URL does not need to be waited for. If both URLs are
     * empty, the animation plays with no dynamic images.
     */
    private void replaceAvatar2(SVGAVideoEntity svgaVideoEntity, final SVGADynamicEntity dynamicEntity, final String man, final String woman) {
        Log.d("XQRoomAngelActivity==", "onSuccessAnim:man= " + man + " woman=" + woman);
        // The bitmaps are cleared first so bitmaps left from an earlier animation are not taken as
        // this one's finished loads.
        manBmp = null;
        womanBmp = null;
        if (FormatUtil.isEmpty(man) && FormatUtil.isEmpty(woman)) {
            SVGADrawable drawable = new SVGADrawable(svgaVideoEntity, dynamicEntity);
            imageView_svga_special.setImageDrawable(drawable);
            imageView_svga_special.startAnimation();
            imageView_svga_special.setVisibility(View.VISIBLE);
            return;
        }

        if (FormatUtil.isNotEmpty(man)) {
            RequestOptions options2 = RequestOptions.circleCropTransform();
            Glide.with(this).load(man).apply(options2).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    BitmapDrawable bd = (BitmapDrawable) resource;
                    manBmp = bd.getBitmap();
                    // "man" and "woman" are the image keys this bitmap replaces in the decoded
                    // animation.
                    dynamicEntity.setDynamicImage(manBmp, "man");
                    if (womanBmp != null || FormatUtil.isEmpty(woman)) {
                        SVGADrawable drawable = new SVGADrawable(svgaVideoEntity, dynamicEntity);
                        imageView_svga_special.setImageDrawable(drawable);
                        imageView_svga_special.startAnimation();
                        imageView_svga_special.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        if (FormatUtil.isNotEmpty(woman)) {
            RequestOptions options2 = RequestOptions.circleCropTransform();
            Glide.with(this).load(woman).apply(options2).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    BitmapDrawable bd = (BitmapDrawable) resource;
                    womanBmp = bd.getBitmap();
                    dynamicEntity.setDynamicImage(womanBmp, "woman");
                    if (manBmp != null || FormatUtil.isEmpty(man)) {
                        SVGADrawable drawable = new SVGADrawable(svgaVideoEntity, dynamicEntity);
                        imageView_svga_special.setImageDrawable(drawable);
                        imageView_svga_special.startAnimation();
                        imageView_svga_special.setVisibility(View.VISIBLE);
                    }
                }
            });
        }


    }

    private void showAngelAnim() {
        if (parser == null) {
            parser = new SVGAParser(this);
        }
        // An empty level counts the same as having no bind data.
        if (onAngelBind == null || FormatUtil.isEmpty(onAngelBind.getAngelLevel())) {
            imageView_svga_special.setVisibility(View.GONE);
            layout_angel_bind.setVisibility(View.GONE);
            return;
        } else {
            String level = onAngelBind.getAngelLevel();
            String svgaUrl;
            // Levels "1", "2" and "3" pick their own asset. Any other value falls back to
            // angel1.svga.
            switch (level) {
                case "1":
                    svgaUrl = "angel1.svga";
                    break;
                case "2":
                    svgaUrl = "angel2.svga";
                    break;
                case "3":
                    svgaUrl = "angel3.svga";
                    break;
                default:
                    svgaUrl = "angel1.svga";
                    break;
            }
            parser.decodeFromAssets(svgaUrl, new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                    final SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
                    String man = onAngelBind.getTopAvatar();
                    String woman = onAngelBind.getAngelAvatar();
                    if (FormatUtil.isNotEmpty(man) && !man.startsWith("http")) {
                        man = "https://a-cdn.example/user/avatar/v1/" + man;
                    }
                    if (FormatUtil.isNotEmpty(woman) && !woman.startsWith("http")) {
                        woman = "https://a-cdn.example/user/avatar/v1/" + woman;
                    }
                    replaceAvatar(svgaVideoEntity, dynamicEntity, man, woman);

                    // The bind layout is visible only while guard status is set. This is decided
                    // again on every successful decode.
                    if (onAngelBind.isGuardStatus()) {
                        layout_angel_bind.setVisibility(View.VISIBLE);
                    } else {
                        layout_angel_bind.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError() {
                    imageView_svga_special.setVisibility(View.GONE);
                    layout_angel_bind.setVisibility(View.GONE);
                    // The bind data is dropped after a decode failure, as in showBindAnim.
                    onAngelBind = null;
                }
            });
        }
    }

    private void replaceAvatar(SVGAVideoEntity svgaVideoEntity, final SVGADynamicEntity dynamicEntity, final String man, final String woman) {
        Log.d("XQRoomAngelActivity==", "onSuccessAnim:man= " + man + " woman=" + woman);
        manBmp = null;
        womanBmp = null;
        if (FormatUtil.isEmpty(man) && FormatUtil.isEmpty(woman)) {
            SVGADrawable drawable = new SVGADrawable(svgaVideoEntity, dynamicEntity);
            imageView_svga_special.setImageDrawable(drawable);
            imageView_svga_special.startAnimation();
            imageView_svga_special.setVisibility(View.VISIBLE);
            return;
        }
        // Without guard status only the top avatar is loaded, and the animation starts as soon as
        // it arrives. The angel avatar slot keeps the image built into the asset.
        if (onAngelBind.isGuardStatus()) {
            if (FormatUtil.isNotEmpty(man)) {
                RequestOptions options2 = RequestOptions.circleCropTransform();
                Glide.with(this).load(man).apply(options2).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        BitmapDrawable bd = (BitmapDrawable) resource;
                        manBmp = bd.getBitmap();
                        dynamicEntity.setDynamicImage(manBmp, "man");
                        if (womanBmp != null || FormatUtil.isEmpty(woman)) {
                            SVGADrawable drawable = new SVGADrawable(svgaVideoEntity, dynamicEntity);
                            imageView_svga_special.setImageDrawable(drawable);
                            imageView_svga_special.startAnimation();
                            imageView_svga_special.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
            if (FormatUtil.isNotEmpty(woman)) {
                RequestOptions options2 = RequestOptions.circleCropTransform();
                Glide.with(this).load(woman).apply(options2).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        BitmapDrawable bd = (BitmapDrawable) resource;
                        womanBmp = bd.getBitmap();
                        dynamicEntity.setDynamicImage(womanBmp, "woman");
                        if (manBmp != null || FormatUtil.isEmpty(man)) {
                            SVGADrawable drawable = new SVGADrawable(svgaVideoEntity, dynamicEntity);
                            imageView_svga_special.setImageDrawable(drawable);
                            imageView_svga_special.startAnimation();
                            imageView_svga_special.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        } else {
            if (FormatUtil.isNotEmpty(man)) {
                RequestOptions options2 = RequestOptions.circleCropTransform();
                Glide.with(this).load(man).apply(options2).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        BitmapDrawable bd = (BitmapDrawable) resource;
                        manBmp = bd.getBitmap();
                        dynamicEntity.setDynamicImage(manBmp, "man");
                        SVGADrawable drawable = new SVGADrawable(svgaVideoEntity, dynamicEntity);
                        imageView_svga_special.setImageDrawable(drawable);
                        imageView_svga_special.startAnimation();
                        imageView_svga_special.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    /**
     * Runs on the main looper so the entry views can be changed directly. Each message only moves
     * the entry queue forward by one item.
     */
    private Handler angelHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            checkAngelList();
        }
    };

    /**
     * Adds an entry to the queue. A non-empty list means a show is already scheduled, so the item
     * only waits its turn. Otherwise the queue is started, unless an item is still on screen. Its
     * delayed message will pick up the new entry.
     */
    private void addAngelToList(ChatMessage chatMessage) {
        if (angelList == null) {
            angelList = new ArrayList<>();
        }
        if (angelList.size() > 0) {
            angelList.add(chatMessage);
            return;
        }
        angelList.add(chatMessage);
        if (!angelShowed && angelHandler != null) {
            angelHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Every entry view is hidden first so at most one banner is visible at a time.
     */
    private void checkAngelList() {
        blessEnterView.setVisibility(View.GONE);
        womenKingEnterView.setVisibility(View.GONE);
        angel1View.setVisibility(View.GONE);
        angel2View.setVisibility(View.GONE);
        angel3View.setVisibility(View.GONE);
        shopEnterView.setVisibility(View.GONE);
        if (angelList != null && angelList.size() > 0) {
            // The head is removed as soon as it is shown, so the list can be empty while
            // angelShowed is still true. The flag, not the list size, tells addAngelToList whether
            // a show is running.
            angelShowed = true;
            showAngel(angelList.get(0));
            angelList.remove(0);
        } else {
            // Clearing the flag on an empty queue lets the next addAngelToList start it again.
            angelShowed = false;
        }
    }

    /**
     * Each updateView returns how long, in milliseconds, the banner stays up. The next queue step
     * is scheduled after that delay.
     */
    private void showAngel(ChatMessage message) {
        Log.d("XQRoomAngelActivity==", "showAngel: " + message.getNickName() + " and " + message.getAngelLevel());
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
                default:
                    if (angelHandler != null) {
                        angelHandler.sendEmptyMessageDelayed(0, shopEnterView.updateView(message));
                        // Shop entry music plays only while XQApplication.ACTIVE_COUNT is above
                        // zero and the shop bean has a non-empty "music" value.
                        if (XQApplication.ACTIVE_COUNT > 0) {
                            JSONObject object = DataUtil.getShopBean(this, message.getEnterId());
                            if (object != null) {
                                if (FormatUtil.isNotEmpty(object.optString("music"))) {
                                    playSound2(object.optString("music"));
                                }
                            }
                        }
                    }
                    break;
            }
        } else {
            // An entry with no enter id shows nothing and moves straight on to the next one.
            if (angelHandler != null) {
                angelHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Only one entry sound plays at a time, so any earlier player is stopped and released first.
     * An empty name just silences the current sound. Errors from the player are swallowed.
     */
    private void playSound2(String sound) {
        try {
            if (mediaPlayer2 != null) {
                mediaPlayer2.stop();
                mediaPlayer2.release();
                mediaPlayer2 = null;
            }
            if (FormatUtil.isEmpty(sound)) {
                return;
            }
            mediaPlayer2 = new MediaPlayer();
            // The sound name is appended as-is to the fixed gift music base path.
            mediaPlayer2.setDataSource(String.format("%s%s", "https://a-cdn.example/music/gift/", sound));
            mediaPlayer2.prepareAsync();
            mediaPlayer2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Playback starts only after asynchronous preparation finishes. Calling
                    // start() before that would fail.
                    mediaPlayer2.start();
                }
            });
            mediaPlayer2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The player releases itself when playback ends, so the next playSound2 call
                    // finds the field null.
                    mediaPlayer2.stop();
                    mediaPlayer2.release();
                    mediaPlayer2 = null;
                }
            });
        } catch (Exception ex) {

        }

    }

    private void dismissCard() {
        // The card layout may not exist yet, so a null view is skipped.
        if (layout_sp != null) {
            layout_sp.setVisibility(View.GONE);
        }
    }

}
