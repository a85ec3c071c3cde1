/*
 * Shows a paged list of the user's matchmaker invites loaded through UserPresenter, with an
 * empty-state view that offers a mini-program share instead. Scrolling to the last item requests
 * the next page; index, loading and canLoad keep one request in flight at a time and stop paging
 * after a short page. Tapping an item's reward action sends a socket request whose callback posts
 * event 20016 or 20017. onEvent applies the outcome on the main thread to the remembered item and
 * to the stored money balance.
 */
package com.fenrora.yiduiyuan.module.part3.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.adapter.YDY_HNInviteAdapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.Share;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.module.part2.activity.UserDetailPageActivity;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.net.ImageTask;
import com.fenrora.yiduiyuan.response.shortResponse.HNInviteResponse;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.FileUtil;
import com.fenrora.yiduiyuan.util.ParseErrorUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.WrapContentLinearLayoutManager;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class HNInviteActivity extends BaseActivity implements UserView {
    private static final String TAG = "HNInviteActivity";

    private View layout_empty_not;
    private View layout_empty;
    /**
     * Backing list shared with the adapter; cleared when page 1 arrives and appended to for later
     * pages.
     */
    private ArrayList<HNInviteResponse.Invite> mList;
    private YDY_HNInviteAdapter adapter;
    /**
     * Last page requested. It starts at 0 and getData pre-increments it, so the first request asks
     * for page 1.
     */
    private int index;
    /**
     * True from getData until success or failed, so the scroll listener cannot start a second
     * request.
     */
    private boolean loading;
    /**
     * Turns false once a page returns fewer than 20 items or none, which ends paging.
     */
    private boolean canLoad;
    private UserPresenter userPresenter;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, HNInviteActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int layoutResId() {
        return R.layout.activity_hn_invite;
    }

    @Override
    public void success(int flag, Object object) {
        if (flag == 11002) {
            if (object instanceof HNInviteResponse) {
                HNInviteResponse response = (HNInviteResponse) object;
                loading = false;
                canLoad = true;
                if (index == 1) {
                    mList.clear();
                }
                if (response.getInvites() != null && response.getInvites().size() > 0) {
                    if (response.getInvites().size() < 20) {
                        canLoad = false;
                    }
                    mList.addAll(response.getInvites());
                    adapter.setData(mList);
                } else {
                    canLoad = false;
                }
                if (mList.size() == 0) {
                    layout_empty.setVisibility(View.VISIBLE);
                    layout_empty_not.setVisibility(View.GONE);
                } else {
                    layout_empty.setVisibility(View.GONE);
                    layout_empty_not.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void failed(String msg) {
        loading = false;
        canLoad = true;
        index--;
        ToastUtil.show(this, msg);
    }

    @Override
    protected void setFitsSystemWindows(boolean flag) {
        super.setFitsSystemWindows(false);
    }

    @Override
    public void initView() {
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);
        EventBus.getDefault().register(this);
        layout_empty_not = findViewById(R.id.layout_empty_not);
        layout_empty = findViewById(R.id.layout_empty);
        // The empty-state button sends the mini-program share card instead of loading anything.
        findViewById(R.id.tv_empty_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToMiniWX();
            }
        });
        View layout_header = findViewById(R.id.layout_header);
        ImageView header_back = (ImageView) findViewById(R.id.header_back);
        TextView header_title = (TextView) findViewById(R.id.header_title);

        layout_header.setBackgroundResource(R.drawable.bg_header_new);
        header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        header_title.setText("邀请红娘得现金");

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        mList = new ArrayList<>();
        // The first handler opens the tapped user's detail page. The second remembers the tapped
        // position and item, then requests the invite reward for it.
        adapter = new YDY_HNInviteAdapter(this, mList, new OnItemClickHandler() {
            @Override
            public void onItemClick(int position) {
                UserDetailPageActivity.startActivity(HNInviteActivity.this, mList.get(position).getUid());
            }
        }, new OnItemClickHandler() {
            @Override
            public void onItemClick(int position) {
                curPos = position;
                curInvite = mList.get(curPos);
                getInviteReward();
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Loads the next page only when paging is open, no request is pending, the list is
            // non-empty, scrolling has stopped and the last visible position is the final list
            // item, e.g. position 19 of 20.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (canLoad && !loading) {
                    if (null == mList || mList.size() <= 0) {
                        return;
                    }
                    // 滚动停止且已到最后一项时加载下一页
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                        if (layoutManager instanceof LinearLayoutManager) {
                            int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                            if (lastVisibleItemPosition == mList.size() - 1) {
                                getData();
                            }
                        }
                    }
                }
            }
        });
        // Initial load; index becomes 1.
        getData();
    }

    private void getData() {
        loading = true;
        userPresenter.getHNInvite(++index);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent event) {
        switch (event.getType()) {
            case 20000:
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                break;
            case 9997:
                if (!alertDialog.isShowing()) {
                    alertDialog.show();
                }
                break;
            case 20017:
                ToastUtil.show(this, event.getContent());
                break;
            case 20016:
                curInvite.setReward(curInvite.getReward() + 1);
                mList.set(curPos, curInvite);
                adapter.notifyDataSetChanged();
                try {
                    String json = event.getContent();
                    JSONObject object = new JSONObject(json);
                    JSONObject data = object.optJSONObject("reward");
                    if (data != null) {
                        int add = data.optInt("money");
                        int now = Preference.getInt(this, "money");
                        Log.d(TAG, "onEvent: " + Preference.getInt(this, "money"));
                        Preference.saveInt(this, "money", now + add);
                        Log.d(TAG, "onEvent: " + Preference.getInt(this, "money"));
                    }
                } catch (Exception ignored) {
                }
                break;
        }
    }

    /**
     * Set by the reward click handler and read when event 20016 arrives.
     */
    private int curPos;
    private HNInviteResponse.Invite curInvite;

    /**
     * Sends the tapped item's uid as matchmaker over the socket client. The reply comes in a
     * callback, so it posts an event instead of touching views. Error code 0 posts 20016 with the
     * full reply JSON; any other code posts 20017 with the text ParseErrorUtil gives for it.
     * Exceptions while building or sending the request are swallowed.
     */
    private void getInviteReward() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("matchmaker", curInvite.getUid());
            XQApplication.getClient(this).request("hall.hallHandler.inviteMatchmaker", jsonObject.toString(), new
                    OnDataHandler() {
                        @Override
                        public void onData(PomeloMessage.Message message) {
                            Log.d(TAG, "onData: changeSpeakerHide ==" + message.getBodyJson().toString());
                            Gson gson = new Gson();
                            BaseResponse response = gson.fromJson(message.getBodyJson().toString(),
                                    BaseResponse.class);
                            if (response.getError() == 0) {
                                // 成功
                                EventBus.getDefault().post(new CustomEvent(20016, message.getBodyJson().toString()));
                            } else {
                                EventBus.getDefault().post(new CustomEvent(20017, ParseErrorUtil.parseError(response.getError())));
                            }
                        }
                    });
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the EventBus registration and the presenter attachment made in initView.
        EventBus.getDefault().unregister(this);
        userPresenter.detachView();
        super.onDestroy();
    }

    @Override
    public void parseIntent() {
    }

    /**
     * Needs WeChat installed; otherwise only a toast is shown. The share list comes from the
     * application-wide cache when set, else from parseShare. One entry is picked at random, and
     * its image is downloaded before share builds the message.
     */
    public void shareToMiniWX() {
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        if (!api.isWXAppInstalled()) {
            ToastUtil.show(this, "请先安装微信客户端");
        } else {
            if (XQApplication.shareList == null) {
                parseShare();
            } else {
                shareList = XQApplication.shareList;
            }
            final Share share = shareList.get(new Random().nextInt(shareList.size()));

            ImageTask task = new ImageTask("https://cdn.example/pic/avatar/" + share.getImg(),
                    new ImageTask.ImageLoadListener() {
                        @Override
                        public void onImageLoaded(Bitmap bmp) {
                            share(share, bmp);
                        }
                    });
            task.execute();
        }
    }

    /**
     * Entries the random pick in shareToMiniWX draws from.
     */
    private ArrayList<Share> shareList;

    /**
     * Converts each element of the raw share resource's JSON array to a Share, in resource order.
     * Errors are swallowed, and the stream is closed in finally whether or not parsing succeeded.
     */
    private void parseShare() {
        InputStream is = null;
        try {
            is = getResources().openRawResource(R.raw.share);
            byte[] buf = new byte[is.available()];
            is.read(buf);
            String json = new String(buf);
            JSONArray array = new JSONArray(json);
            Gson gson = new Gson();
            shareList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                Share share = gson.fromJson(array.get(i).toString(), Share.class);
                shareList.add(share);
            }
        } catch (Exception ignored) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private void share(Share share, Bitmap bmp) {
        // Skips sending when no bitmap was downloaded. The page path carries the stored invite
        // code and the Share id. The thumbnail is scaled to 300 by 240, and the original is
        // recycled only if a new bitmap was made. The request goes to a chat session with the
        // current milliseconds as its transaction, and then key_share_tag is cleared.
        if (bmp != null) {
            //初始化 WXMiniProgramObject 和 WXMediaMessage 对象
            WXMiniProgramObject wxMiniObj = new WXMiniProgramObject();
            //兼容低版本的网页链接
            wxMiniObj.webpageUrl = "http://www.qq.com";
            wxMiniObj.miniprogramType = 0;//正式版:0，测试版:1，体验版:2
            wxMiniObj.userName = "YOUR_MINIPROGRAM_ID";     //小程序原始id
            wxMiniObj.path = "pages/index/index?inviteCode=" + Preference.getString(this,
                    "inviteCode") + "&shareId=" + share.getId();           //小程序页面路径；
            WXMediaMessage msg = new WXMediaMessage(wxMiniObj);
            msg.title = share.getContent();//小程序消息title
            Bitmap sendDload = Bitmap.createScaledBitmap(bmp, 300, 240, true);
            if (sendDload != bmp) {
                bmp.recycle();
            }
            msg.thumbData = FileUtil.parseBmpToBytes(sendDload);  //小程序消息封面图片

            //构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = System.currentTimeMillis() + "";
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            //调用api接口，发送数据到微信
            IWXAPI wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
            wxapi.sendReq(req);
            Preference.saveString(this, "key_share_tag", "");
        }
    }
}
