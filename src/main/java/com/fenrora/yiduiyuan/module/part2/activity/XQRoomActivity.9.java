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
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.socketResponse.ChatMessage;
import com.fenrora.yiduiyuan.response.socketResponse.LoveDayResponse;
import com.fenrora.yiduiyuan.response.socketResponse.OnlineInfoResponse;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.DataUtil;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.util.ParseErrorUtil;
import com.fenrora.yiduiyuan.widget.Angel1EnterView;
import com.fenrora.yiduiyuan.widget.Angel2EnterView;
import com.fenrora.yiduiyuan.widget.Angel3EnterView;
import com.fenrora.yiduiyuan.widget.BlessEnterView;
import com.fenrora.yiduiyuan.widget.QR1View;
import com.fenrora.yiduiyuan.widget.QR2View;
import com.fenrora.yiduiyuan.widget.QR3View;
import com.fenrora.yiduiyuan.widget.ShopEnterView;
import com.fenrora.yiduiyuan.widget.WomenKingEnterView;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Room screen that queues entrance banners and love-day full-screen scenes. Each queue shows one
 * item at a time, and the next item is checked after the duration the shown view returns.
 */
public class XQRoomActivity extends BaseActivity implements UserView {

    private Bitmap manBmp;
    private Bitmap womanBmp;

    /**
     * This handler is bound to the main looper, so checkAngelList always changes views on the UI
     * thread. Each message shows at most one queued entrance.
     */
    private Handler angelHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            checkAngelList();
        }
    };
    private QrHandler qrHandler;
    private ArrayList<LoveDayResponse> qrList;
    private boolean qrShowed;
    private CardDismissHandler cardDismissHandler;
    private BlessEnterView blessEnterView;
    private WomenKingEnterView womenKingEnterView;
    private Angel1EnterView angel1View;
    private Angel2EnterView angel2View;
    private Angel3EnterView angel3View;
    private ShopEnterView shopEnterView;
    private QR1View qr1View;
    private QR2View qr2View;
    private QR3View qr3View;
    private SVGAImageView imageView_svga_special;
    private MediaPlayer mediaPlayer2;
    private View layout_sp;
    private ImageView iv_sp;

    /**
     * Plays the special SVGA once every requested avatar is set as the dynamic image "man" or
     * "woman". With neither URL it plays at once. With one URL it plays when that image loads.
     * With both, whichever load finishes second starts it.
     */
    private void replaceAvatar(SVGAVideoEntity videoItem, SVGADynamicEntity dynamicItem, String man,String woman) {
        Log.d(XQRoomActivity.class.getSimpleName()+"===","onSuccessAnim:man= "+man+" woman="+woman);
        // Cleared so the null checks in the callbacks refer to this call's loads, not to bitmaps
        // left from an earlier call.
        manBmp = null;
        womanBmp = null;

        if (FormatUtil.isEmpty(man) && FormatUtil.isEmpty(woman)){
            SVGADrawable drawable = new SVGADrawable(videoItem, dynamicItem);
            imageView_svga_special.setImageDrawable(drawable);
            imageView_svga_special.startAnimation();
            imageView_svga_special.setVisibility(View.VISIBLE);
            return;
        }
        if (FormatUtil.isNotEmpty(man)) {
            RequestOptions requestOptions = RequestOptions.circleCropTransform();
            Glide.with(this).load(man).apply(requestOptions).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    // Assumes Glide delivers a BitmapDrawable; any other Drawable type throws
                    // ClassCastException here.
                    BitmapDrawable drawable = (BitmapDrawable) resource;
                    manBmp = drawable.getBitmap();
                    dynamicItem.setDynamicImage(manBmp,"man");
                    // The woman avatar was requested but has not loaded yet, so its callback
                    // starts the animation instead.
                    if (womanBmp == null && FormatUtil.isNotEmpty(woman)){

                    }else {
                        SVGADrawable svgaDrawable = new SVGADrawable(videoItem,dynamicItem);
                        imageView_svga_special.setImageDrawable(svgaDrawable);
                        imageView_svga_special.startAnimation();
                        imageView_svga_special.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        if (FormatUtil.isNotEmpty(woman)) {
            RequestOptions requestOptions = RequestOptions.circleCropTransform();
            Glide.with(this).load(woman).apply(requestOptions).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    BitmapDrawable drawable = (BitmapDrawable) resource;
                    womanBmp = drawable.getBitmap();
                    dynamicItem.setDynamicImage(womanBmp,"woman");
                    // The man avatar was requested but has not loaded yet, so its callback starts
                    // the animation instead.
                    if (manBmp == null && FormatUtil.isNotEmpty(man)){

                    }else {
                        SVGADrawable svgaDrawable = new SVGADrawable(videoItem,dynamicItem);
                        imageView_svga_special.setImageDrawable(svgaDrawable);
                        imageView_svga_special.startAnimation();
                        imageView_svga_special.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    private ArrayList<ChatMessage> angelList;
    private boolean angelShowed;
    /**
     * Only an add onto an empty queue sends a message, and only when nothing is showing. Otherwise
     * the running chain picks the entry up when the current delay expires.
     */
    private void addAngelToList(ChatMessage msg) {

        if (angelList == null) {
            angelList = new ArrayList<>();
        }
        if (angelList.size() > 0) {
            angelList.add(msg);
        } else {
            angelList.add(msg);
            if (!angelShowed && angelHandler != null) {
                angelHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Hides every entrance view first, so at most one is visible. Then it shows the head of the
     * queue and removes it. An empty queue sets angelShowed to false, which ends the chain until
     * addAngelToList restarts it.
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
            ChatMessage message = angelList.get(0);
            showAngel(message);
            angelList.remove(0);
        } else {
            angelShowed = false;
        }
    }


    /**
     * Each updateView returns the delay in ms before the next queue check. An empty enterId moves
     * straight to the next entry, and unmatched ids fall to the shop view.
     */
    private void showAngel(ChatMessage message) {
        Log.d(XQRoomActivity.class.getSimpleName()+"===","showAngel: "+message.getNickName()+" and "+message.getAngelLevel());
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
                        // Music plays only while ACTIVE_COUNT is above zero and the shop bean has
                        // a non-empty "music" name.
                        if (XQApplication.ACTIVE_COUNT > 0){
                            JSONObject shopBean = DataUtil.getShopBean(this,message.getEnterId());
                            if (shopBean != null && FormatUtil.isNotEmpty(shopBean.optString("music"))){
                                playSound2(shopBean.optString("music"));
                            }
                        }
                    }
                    break;
            }
        } else {
            if (angelHandler != null) {
                angelHandler.sendEmptyMessage(0);
            }
        }
    }
    //播放进场音乐
    private void playSound2(String music){
        try {
            if (mediaPlayer2 != null) {
                mediaPlayer2.stop();
                mediaPlayer2.release();
                mediaPlayer2 = null;
            }
            if (FormatUtil.isEmpty(music)) {
                return;
            }
            mediaPlayer2 = new MediaPlayer();
            mediaPlayer2.setDataSource(String.format("%s%s", "https://a-cdn.example/music/gift/", music));
            // Preparation is asynchronous, and playback starts in onPrepared.
            mediaPlayer2.prepareAsync();
            //准备完成后开始播放
            mediaPlayer2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer2.start();
                }
            });
            //音乐播放完毕后处理回调
            mediaPlayer2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Releasing the player and clearing the field means the next playSound2 call
                    // finds null and does not touch a released player.
                    mediaPlayer2.stop();
                    mediaPlayer2.release();
                    mediaPlayer2 = null;
                }
            });
        }catch (Exception e){}
    }

    private void dismissCard(){
        if (layout_sp != null){
           layout_sp.setVisibility(View.GONE);
        }
    }
    /**
     * A value of 1 to 6 picks the year image; any other value hides the card. Each call restarts
     * the 3000 ms timer, so the card stays up 3 s after the latest call.
     */
    private void showCardCollect(int lLove){
        if (cardDismissHandler == null){
            cardDismissHandler = new CardDismissHandler(this);
        }
        // Drops an earlier pending dismiss, so it cannot hide a newer card early.
        cardDismissHandler.removeCallbacksAndMessages(null);
        cardDismissHandler.sendEmptyMessageDelayed(0,3000);
        layout_sp.setVisibility(View.VISIBLE);
        switch (lLove){
            case 1:
                ImageUtil.showImg(this, R.drawable.ic_year_h,iv_sp,false);
                break;
            case 2:
                ImageUtil.showImg(this, R.drawable.ic_year_n,iv_sp,false);
                break;
            case 3:
                ImageUtil.showImg(this, R.drawable.ic_year_s,iv_sp,false);
                break;
            case 4:
                ImageUtil.showImg(this, R.drawable.ic_year_p,iv_sp,false);
                break;
            case 5:
                ImageUtil.showImg(this, R.drawable.ic_year_x,iv_sp,false);
                break;
            case 6:
                ImageUtil.showImg(this, R.drawable.ic_year_q,iv_sp,false);
                break;
            default:
                layout_sp.setVisibility(View.GONE);
                break;
        }
    }
    /**
     * Static, with a weak reference, so delayed messages do not keep the activity alive. Messages
     * are ignored once the activity is destroyed.
     */
    private static class CardDismissHandler extends Handler {
        private WeakReference<XQRoomActivity> activityRef;

        private CardDismissHandler(XQRoomActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() == null || activityRef.get().isDestroyed()) {
                return;
            }
            activityRef.get().dismissCard();
        }
    }


    /**
     * 在线信息返回处理
     */
    private static class OnlineInfoHandler implements OnDataHandler {
        private WeakReference<XQRoomActivity> activityRef;

        private OnlineInfoHandler(XQRoomActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message data) {

            if (activityRef.get() == null || activityRef.get().isDestroyed()) {
                return;
            }
            OnlineInfoResponse response = new Gson().fromJson(data.getBodyJson().toString(), OnlineInfoResponse.class);
            if (response.getError() == 0) {
                EventBus.getDefault().post(new CustomEvent(16013,data));
            } else {
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(response.getError())));
            }
        }
    }

    //恋爱日推送加入队列
    private void addQrList(LoveDayResponse response) {
        if (qrList == null) {
            qrList = new ArrayList<>();
        }
        if (qrHandler == null){
            qrHandler = new QrHandler(this);
        }
        if (qrList.size() > 0) {
            qrList.add(response);
        } else {
            qrList.add(response);
            if (!qrShowed && qrHandler != null) {
                qrHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * 检查恋爱日列表
     */
    private void checkQRList(){
        if (qr1View != null){
            qr1View.setVisibility(View.INVISIBLE);
        }
        if (qr2View != null){
            qr2View.setVisibility(View.INVISIBLE);
        }
        if (qr3View != null){
            qr3View.setVisibility(View.INVISIBLE);
        }
        if (qrList != null && qrList.size() > 0) {
            qrShowed = true;
            LoveDayResponse msg = qrList.get(0);
            showQR(msg);
            qrList.remove(0);
        } else {
            qrShowed = false;
        }
    }

    /**
     * 恋爱日场景展示
     * @param loveDayResponse
     */
    private void showQR(LoveDayResponse loveDayResponse){
        // A type outside 1 to 3 leaves i at 0, so the next check comes after 200 ms.
        int i =0;
        switch (loveDayResponse.getType()){
            case 1:
                if (qr1View == null){
                    qr1View = (QR1View) findViewById(R.id.qr1View);
                }
                i = qr1View.updateView(loveDayResponse);
                break;
            case 2:
                if (qr2View == null){
                    qr2View = (QR2View) findViewById(R.id.qr2View);
                }
                i = qr2View.updateView(loveDayResponse);
                break;
            case 3:
                if (qr3View == null){
                    qr3View = (QR3View)findViewById(R.id.qr3View);
                }
                i = qr3View.updateView(loveDayResponse);
                break;
        }
        if (qrHandler != null){
            // Adds a 200 ms gap after each scene. For example, a returned 5000 gives the next
            // check at 5200 ms.
            qrHandler.sendEmptyMessageDelayed(0,i+200);
        }
    }

    /**
     * 恋爱日刷全屏定时器
     */
    private static class QrHandler extends Handler {
        private WeakReference<XQRoomActivity> activityRef;

        private QrHandler(XQRoomActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() == null || activityRef.get().isDestroyed()) {
                return;
            }

            activityRef.get().checkQRList();
        }
    }
}
