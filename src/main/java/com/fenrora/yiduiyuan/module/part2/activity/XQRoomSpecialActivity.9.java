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
import android.widget.Button;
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
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.socketResponse.ActionOnBind;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.response.socketResponse.ChatMessage;
import com.fenrora.yiduiyuan.response.socketResponse.LoveDayResponse;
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

public class XQRoomSpecialActivity extends BaseActivity implements UserView{

	private Angel1EnterView angel1View;
	private Angel2EnterView angel2View;
	private Angel3EnterView angel3View;
	private ArrayList<ChatMessage> angelList;
	private boolean angelShowed;
	private BlessEnterView blessEnterView;
	private Button btn_start;
	private CardDismissHandler cardDismissHandler;
	private SVGAImageView imageView_svga_special;
	private boolean isOwner;
	private ImageView iv_sp;
	private View layout_sp;
	private Bitmap manBmp;
	private MediaPlayer mediaPlayer2;
	private ActionOnBind onBind;
	private SVGAParser parser;
	private QR1View qr1View;
	private QR2View qr2View;
	private QR3View qr3View;
	private QRListHandler qrHandler;
	private ArrayList<LoveDayResponse> qrList;
	private boolean qrShowed;
	private int roomStatus;
	private ShopEnterView shopEnterView;
	private TextView tv_step2;
	private TextView tv_step3;
	private TextView tv_step4;
	private TextView tv_step5;
	private Bitmap womanBmp;
	private WomenKingEnterView womenKingEnterView;

	/**
	 * Bound to the main looper, so the view changes in checkAngelList run on the UI thread. Each
	 * message advances the entrance queue by one.
	 */
	private Handler angelHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			checkAngelList();
		}
	};

	// Posts a success or error event for a socket request's response
	private static class ActionResultHandler implements OnDataHandler{

		private WeakReference<XQRoomSpecialActivity> activityRef;

		private ActionResultHandler(XQRoomSpecialActivity activity){
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void onData(PomeloMessage.Message message) {
			// The weak reference lets a late socket reply find the activity gone and do nothing.
			// Code 200 posts event 50004; any other code posts 15002 with the parsed error.
			if (null != activityRef.get() && !activityRef.get().isDestroyed()){
				BaseResponse response = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
				if (response.getCode() == 200) {
					EventBus.getDefault().post(new CustomEvent(50004));
				} else {
					EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(response.getError())));
				}
			}
		}
	}

	/**
	 * Static with a weak reference, so delayed queue ticks do not hold the activity. A tick
	 * arriving after destroy is dropped.
	 */
	private static class QRListHandler extends Handler{

		private WeakReference<XQRoomSpecialActivity> activityRef;

		private QRListHandler(XQRoomSpecialActivity activity){
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (null != activityRef.get() && !activityRef.get().isDestroyed()){
				activityRef.get().checkQRList();
			}
		}
	}

	/**
	 * Same pattern as QRListHandler: a delayed hide that does nothing once the activity is
	 * destroyed.
	 */
	private static class CardDismissHandler extends Handler{

		private WeakReference<XQRoomSpecialActivity> activityRef;

		private CardDismissHandler(XQRoomSpecialActivity activity){
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (null != activityRef.get() && !activityRef.get().isDestroyed()) {
				activityRef.get().dismissCard();
			}
		}
	}

	/**
	 * Each step from 2 to 5 lights its own label white and dims the other three; states 0, 1 and 6
	 * dim all four, and 0 and 1 also clear the heart data.
	 */
	private void setRoomStatus(int status) {
		switch (roomStatus) {
			case 0:
				tv_step2.setTextColor(getResources().getColor(R.color.color_white_half));
				tv_step3.setTextColor(getResources().getColor(R.color.color_white_half));
				tv_step4.setTextColor(getResources().getColor(R.color.color_white_half));
				tv_step5.setTextColor(getResources().getColor(R.color.color_white_half));
				cleanHeart();  //清除数据
				break;
			case 1:
				tv_step2.setTextColor(getResources().getColor(R.color.color_white_half));
				tv_step3.setTextColor(getResources().getColor(R.color.color_white_half));
				tv_step4.setTextColor(getResources().getColor(R.color.color_white_half));
				tv_step5.setTextColor(getResources().getColor(R.color.color_white_half));
				cleanHeart();  //清除数据
				break;
			case 2:
				//选择阶段
				tv_step2.setTextColor(getResources().getColor(R.color.color_white));
				tv_step3.setTextColor(getResources().getColor(R.color.color_white_half));
				tv_step4.setTextColor(getResources().getColor(R.color.color_white_half));
				tv_step5.setTextColor(getResources().getColor(R.color.color_white_half));
				break;
			case 3:
				//才艺展示
				tv_step2.setTextColor(getResources().getColor(R.color.color_white_half));
				tv_step3.setTextColor(getResources().getColor(R.color.color_white));
				tv_step4.setTextColor(getResources().getColor(R.color.color_white_half));
				tv_step5.setTextColor(getResources().getColor(R.color.color_white_half));
				break;
			case 4:
				//最终选择
				tv_step2.setTextColor(getResources().getColor(R.color.color_white_half));
				tv_step3.setTextColor(getResources().getColor(R.color.color_white_half));
				tv_step4.setTextColor(getResources().getColor(R.color.color_white));
				tv_step5.setTextColor(getResources().getColor(R.color.color_white_half));
				break;
			case 5:
				//公布结果
				tv_step2.setTextColor(getResources().getColor(R.color.color_white_half));
				tv_step3.setTextColor(getResources().getColor(R.color.color_white_half));
				tv_step4.setTextColor(getResources().getColor(R.color.color_white_half));
				tv_step5.setTextColor(getResources().getColor(R.color.color_white));
				break;
			case 6:
				//结束相亲
				tv_step2.setTextColor(getResources().getColor(R.color.color_white_half));
				tv_step3.setTextColor(getResources().getColor(R.color.color_white_half));
				tv_step4.setTextColor(getResources().getColor(R.color.color_white_half));
				tv_step5.setTextColor(getResources().getColor(R.color.color_white_half));
				break;
		}
		// The start button is only touched for the owner, and shows the next action for states 1
		// to 6. Any other state hides it. For non-owners its visibility is left as it was.
		if (isOwner) {
			btn_start.setVisibility(View.VISIBLE);
			switch (roomStatus) {
				case 1:
					btn_start.setText("立即开始");
					break;
				case 2:
					btn_start.setText("进入选择环节");
					break;
				case 3:
					btn_start.setText("进入才艺展示");
					break;
				case 4:
					btn_start.setText("进入最终选择");
					break;
				case 5:
					btn_start.setText("公布牵手结果");
					break;
				case 6:
					btn_start.setText("结束本轮相亲");
					break;
				default:
					btn_start.setVisibility(View.GONE);
					break;
			}
		}
	}

	/**
	 * Without a bind the animation view is hidden. A parse error clears onBind, so a later call
	 * hides the view instead of decoding again.
	 */
	private void showBindAnim() {
		if (parser == null) {
			parser = new SVGAParser(this);
		}
		if (onBind == null) {
			imageView_svga_special.setVisibility(View.GONE);
		} else {
			parser.decodeFromAssets("lock.svga", new SVGAParser.ParseCompletion() {
				@Override
				public void onComplete(SVGAVideoEntity videoItem) {
					SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
					String man = onBind.getSendAvatar();
					String woman = onBind.getReceiveAvatar();
                    // Avatar values that do not start with "http" are treated as paths and get the
                    // avatar base address prepended.
                    if (FormatUtil.isNotEmpty(man) && !man.startsWith("http")){
						man = String.format("%s%s", "https://cdn.example/user/avatar/v1/", man);
					}
					if (FormatUtil.isNotEmpty(woman) && !woman.startsWith("http")){
						woman = String.format("%s%s", "https://cdn.example/user/avatar/v1/", woman);
					}
					replaceAvatar(videoItem, dynamicEntity, man, woman);
				}

				@Override
				public void onError() {
					imageView_svga_special.setVisibility(View.GONE);
					onBind = null;
				}
			});
		}
	}

	/**
	 * Both bitmaps are reset so bitmaps from an earlier bind never count as loaded. The animation
	 * starts once, from whichever avatar load finishes last. If only one URL is set, it starts
	 * after that load alone. If neither is set, it starts at once with no dynamic images.
	 */
	private void replaceAvatar(final SVGAVideoEntity videoItem, final SVGADynamicEntity dynamicEntity, final String man, final String woman){
		Log.d("XQSpecial==", "onSuccessAnim:man= "+man+" woman="+woman);
		manBmp = null;
		womanBmp = null;
		if (FormatUtil.isEmpty(man) && FormatUtil.isEmpty(woman)){
			SVGADrawable drawable = new SVGADrawable(videoItem, dynamicEntity);
			imageView_svga_special.setImageDrawable(drawable);
			imageView_svga_special.startAnimation();
			imageView_svga_special.setVisibility(View.VISIBLE);
		}else{
			if (FormatUtil.isNotEmpty(man)){
				com.bumptech.glide.request.RequestOptions myOptions = RequestOptions.circleCropTransform();
				Glide.with(this).load(man).apply(myOptions).into(new SimpleTarget() {
					@Override
					public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
						loadDrawable((Drawable)resource, transition);
					}
					public void loadDrawable(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
						// This cast assumes Glide delivers a BitmapDrawable for this request.
						BitmapDrawable drawable = (BitmapDrawable) resource;
						manBmp = drawable.getBitmap();
						// The "man" and "woman" keys must match image keys inside lock.svga, or
						// the avatar is not swapped in.
						dynamicEntity.setDynamicImage(manBmp, "man");
						if (womanBmp != null || FormatUtil.isEmpty(woman)){
							SVGADrawable drawable1 = new SVGADrawable(videoItem, dynamicEntity);
							imageView_svga_special.setImageDrawable(drawable1);
							imageView_svga_special.startAnimation();
							imageView_svga_special.setVisibility(View.VISIBLE);
						}
					}
				});
			}

			if (FormatUtil.isNotEmpty(woman)){
				com.bumptech.glide.request.RequestOptions myOptions = RequestOptions.circleCropTransform();
				Glide.with(this).load(woman).apply(myOptions).into(new SimpleTarget() {
					@Override
					public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
						loadDrawable((Drawable)resource, transition);
					}
					public void loadDrawable(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
						BitmapDrawable drawable = (BitmapDrawable) resource;
						womanBmp = drawable.getBitmap();
						dynamicEntity.setDynamicImage(womanBmp, "woman");
						if (manBmp != null || FormatUtil.isEmpty(man)){
							SVGADrawable drawable1 = new SVGADrawable(videoItem, dynamicEntity);
							imageView_svga_special.setImageDrawable(drawable1);
							imageView_svga_special.startAnimation();
							imageView_svga_special.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}
	}

	/**
	 * Only an add into an empty queue kicks the handler. When the queue is not empty, the running
	 * chain reaches the new item by itself. angelShowed stops a second chain from starting while
	 * an entrance is still on screen.
	 */
	private void addAngelToList(ChatMessage message) {
		if (angelList == null) {
			angelList = new ArrayList<>();
		}
		if (angelList.size() > 0) {
			angelList.add(message);
		} else {
			angelList.add(message);
			if (!angelShowed && angelHandler != null) {
				angelHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * All entrance views are hidden first, so only the head of the queue is visible. An empty
	 * queue clears angelShowed, so the next add restarts the chain.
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
			showAngel(angelList.get(0));
			angelList.remove(0);
		} else {
			angelShowed = false;
		}
	}

	/**
	 * updateView returns how long the entrance stays up, and that value is the delay before the
	 * next queue check. An empty enterId moves straight on to the next item.
	 */
	private void showAngel(ChatMessage message) {
		Log.d("XQSpecial==", "showAngel: "+message.getNickName()+" and "+message.getAngelLevel());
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
				// Any enterId not listed above is treated as a shop entrance. Its music plays only
				// while XQApplication.ACTIVE_COUNT is positive and the shop entry has a non-empty
				// "music" value.
				default:
					if (angelHandler != null) {
						angelHandler.sendEmptyMessageDelayed(0, shopEnterView.updateView(message));
						if (XQApplication.ACTIVE_COUNT > 0) {
							JSONObject shop = DataUtil.getShopBean(this, message.getEnterId());
							if (shop != null && FormatUtil.isNotEmpty(shop.optString("music"))) {
								playSound2(shop.optString("music"));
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

	/**
	 * Any previous player is stopped and released first, so only one sound plays at a time. An
	 * empty url just stops the current sound. On completion the player releases itself and clears
	 * the field.
	 */
	private void playSound2(final String url) {
		try {
			if (mediaPlayer2 != null) {
				mediaPlayer2.stop();
				mediaPlayer2.release();
				mediaPlayer2 = null;
			}
			if (FormatUtil.isEmpty(url)) {
				return;
			}
			mediaPlayer2 = new MediaPlayer();
			mediaPlayer2.setDataSource(String.format("%s%s", "https://cdn.example/music/gift/", url));
			mediaPlayer2.prepareAsync();
			mediaPlayer2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mediaPlayer2.start();
				}
			});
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

	private void dismissCard() {
		if (layout_sp != null) {
			layout_sp.setVisibility(View.GONE);
		}
	}

	/**
	 * Clearing pending messages restarts the 3000 ms dismiss timer, so repeated calls keep the
	 * card up for 3 s after the last one. Years 1 to 6 pick an image; any other value hides the
	 * card at once.
	 */
	private void showCardCollect(int year) {
		if (cardDismissHandler == null) {
			cardDismissHandler = new CardDismissHandler(this);
		}
		cardDismissHandler.removeCallbacksAndMessages(null);
		cardDismissHandler.sendEmptyMessageDelayed(0, 3000);
		layout_sp.setVisibility(View.VISIBLE);
		switch (year) {
			case 1:
				ImageUtil.showImg(this, R.drawable.ic_year_h, iv_sp, false);
				break;
			case 2:
				ImageUtil.showImg(this, R.drawable.ic_year_n, iv_sp, false);
				break;
			case 3:
				ImageUtil.showImg(this, R.drawable.ic_year_s, iv_sp, false);
				break;
			case 4:
				ImageUtil.showImg(this, R.drawable.ic_year_p, iv_sp, false);
				break;
			case 5:
				ImageUtil.showImg(this, R.drawable.ic_year_x, iv_sp, false);
				break;
			case 6:
				ImageUtil.showImg(this, R.drawable.ic_year_q, iv_sp, false);
				break;
			default:
				layout_sp.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * INVISIBLE keeps the views' layout space while they are hidden between cards.
	 */
	private void checkQRList() {
		if (qr1View != null) {
			qr1View.setVisibility(View.INVISIBLE);
		}
		if (qr2View != null) {
			qr2View.setVisibility(View.INVISIBLE);
		}
		if (qr3View != null) {
			qr3View.setVisibility(View.INVISIBLE);
		}
		if (qrList != null && qrList.size() > 0) {
			qrShowed = true;
			showQR(qrList.get(0));
			qrList.remove(0);
		} else {
			qrShowed = false;
		}
	}

	/**
	 * QR views are looked up on first use. Each card stays up for its updateView time plus a 200
	 * ms gap; for example, 3000 gives the next check after 3200 ms. An unknown type leaves time at
	 * 0, so the queue moves on after 200 ms.
	 */
	private void showQR(LoveDayResponse response) {
		int time = 0;
		switch (response.getType()) {
			case 1:
				if (qr1View == null) {
					qr1View = (QR1View) findViewById(R.id.qr1View);
				}
				time = qr1View.updateView(response);
				break;
			case 2:
				if (qr2View == null) {
					qr2View = (QR2View) findViewById(R.id.qr2View);
				}
				time = qr2View.updateView(response);
				break;
			case 3:
				if (qr3View == null) {
					qr3View = (QR3View) findViewById(R.id.qr3View);
				}
				time = qr3View.updateView(response);
				break;
		}
		if (qrHandler != null) {
			qrHandler.sendEmptyMessageDelayed(0, time + 200);
		}
	}

	/**
	 * The handler is created here before the first kick, because showQR only schedules the next
	 * check when qrHandler exists.
	 */
	private void addQrList(LoveDayResponse response) {
		if (qrList == null) {
			qrList = new ArrayList<>();
		}
		if (qrHandler == null) {
			qrHandler = new QRListHandler(this);
		}
		// As with the entrance queue, only an add into an empty queue starts the chain, and only
		// when no card is showing.
		if (qrList.size() > 0) {
			qrList.add(response);
		} else {
			qrList.add(response);
			if (!qrShowed && qrHandler != null) {
				qrHandler.sendEmptyMessage(0);
			}
		}
	}


}
