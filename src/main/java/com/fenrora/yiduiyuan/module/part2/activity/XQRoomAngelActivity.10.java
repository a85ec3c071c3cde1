package com.fenrora.yiduiyuan.module.part2.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.socketResponse.LoveDayResponse;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.widget.QR1View;
import com.fenrora.yiduiyuan.widget.QR2View;
import com.fenrora.yiduiyuan.widget.QR3View;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class XQRoomAngelActivity extends BaseActivity implements UserView {

	/**
	 * 倒计时关闭特效卡片
	 */
	private static class DismissCardHandler extends Handler {

		private WeakReference<XQRoomAngelActivity> activityRef;

		private DismissCardHandler(XQRoomAngelActivity activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The weak reference keeps delayed messages from holding the activity; a destroyed
			// activity's views are left alone.
			if (activityRef.get() == null || activityRef.get().isDestroyed()) {
				return;
			}
			activityRef.get().dismissCard();
		}

	}

	/**
	 * 有七巧云图时会以队列的形式轮流展示
	 */
	private static class QRListHandler extends Handler {

		private WeakReference<XQRoomAngelActivity> activityRef;

		private QRListHandler(XQRoomAngelActivity activity) {
			this.activityRef = new WeakReference<>(activity);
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

	private View layout_sp;
	private ImageView iv_sp;

	private QR1View qr1View;
	private QR2View qr2View;
	private QR3View qr3View;

	private DismissCardHandler cardDismissHandler;
	private QRListHandler qrHandler;

	private ArrayList<LoveDayResponse> qrList;
	private boolean qrShowed;


	/**
	 * 显示爱情卡片
	 *
	 * @param type
	 */
	private void showCardCollect(int type) {
		if (cardDismissHandler == null) {
			cardDismissHandler = new DismissCardHandler(this);
		}
		// Drops any pending dismiss so each new card stays for the full 3000 ms, and only one
		// dismiss is ever queued.
		cardDismissHandler.removeCallbacksAndMessages(null);
		cardDismissHandler.sendEmptyMessageDelayed(0, 3000);

		layout_sp.setVisibility(View.VISIBLE);
		switch (type) {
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
	 * 检查七巧云图的队列
	 */
	private void checkQRList() {
		// All three views are hidden before the head of the queue is shown, so only one is visible
		// at a time.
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
			// qrShowed stays true while the chain of delayed checks runs and turns false only once
			// the queue is empty.
			qrShowed = true;
			showQR(qrList.get(0));
			qrList.remove(0);
		} else {
			qrShowed = false;
		}
	}

	/**
	 * 显示七巧云图
	 *
	 * @param response
	 */
	private void showQR(LoveDayResponse response) {
		int duration = 0;
		switch (response.getType()) {
			case 1:
				if (qr1View == null) {
					qr1View = (QR1View) findViewById(R.ViewIds.qr1View);
				}
				duration = qr1View.updateView(response);
				break;
			case 2:
				if (qr2View == null) {
					qr2View = (QR2View) findViewById(R.ViewIds.qr2View);
				}
				duration = qr2View.updateView(response);
				break;
			case 3:
				if (qr3View == null) {
					qr3View = (QR3View) findViewById(R.ViewIds.qr3View);
				}
				duration = qr3View.updateView(response);
				break;
		}

		if (qrHandler != null) {
			// The next check runs 200 ms after the item's own duration; a duration of 3000 gives
			// 3200 ms. An unknown type leaves duration at 0, so the queue moves on after 200 ms.
			qrHandler.sendEmptyMessageDelayed(0, duration + 200);
		}
	}

	/**
	 * 添加七巧云图到队列中
	 *
	 * @param response
	 */
	private void addQrList(LoveDayResponse response) {
		if (qrList == null) {
			qrList = new ArrayList<>();
		}
		if (qrHandler == null) {
			qrHandler = new QRListHandler(this);
		}

		if (qrList.size() > 0) {
			qrList.add(response);
		} else {
			qrList.add(response);
			// The handler is kicked only when nothing is playing; while an item is on screen, the
			// check already scheduled by showQR takes the new entry.
			if (!qrShowed ) {
				if(qrHandler != null){
					qrHandler.sendEmptyMessage(0);
				}
			}
		}
	}




}
