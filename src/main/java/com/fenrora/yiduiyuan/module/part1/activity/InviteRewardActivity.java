/*
 * Shows a paged list of invited users with their cash-back amounts, and lets the user share an
 * invite mini-program card or claim a reward for one invite. initView wires up the list,
 * pull-to-refresh and a confirmation overlay, then asks UserPresenter for page 1. Results come
 * back through success or failed, which keep index, loading and canLoad consistent for the
 * scroll-to-end loader. A claim runs from the dialog through shareToMiniWX and share; a later
 * 24002 event calls getInviteReward, whose socket reply is posted again as a 20016 or 20017 event
 * and handled in onEvent. curInvite is the state shared along that chain.
 */
package com.fenrora.yiduiyuan.module.part1.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.adapter.YDY_InviteRewardAdapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.Share;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.module.part2.activity.UserDetailPageActivity;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.net.ImageTask;
import com.fenrora.yiduiyuan.response.shortResponse.InviteResponse;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.FileUtil;
import com.fenrora.yiduiyuan.util.FormatUtil;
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

public class InviteRewardActivity extends BaseActivity implements UserView {

    private TextView totalNum;
    private View layout_empty;
    private View layout_dialog;

    private ArrayList<InviteResponse.Invite> mList;
    private YDY_InviteRewardAdapter adapter;
    /**
     * Last page number requested. It starts at 0, so the first getData asks for page 1, and page 1
     * is the page that makes success clear the list.
     */
    private int index;
    /**
     * True from getData until success (type 10025) or failed. It stops the scroll listener from
     * starting a second page load, and tells failed whether to roll index back.
     */
    private boolean loading;
    /**
     * Set false once a page returns fewer than 20 invites, which stops further scroll loads until
     * a refresh sets it again.
     */
    private boolean canLoad;
    private SwipeRefreshLayout refreshLayout;
    private UserPresenter userPresenter;

    /**
     * Invite whose reward the overlay offers. The claim button sets it; the plain share button and
     * every 20016 or 20017 result clear it, so a 24002 event only claims for an invite chosen
     * through the dialog.
     */
    private InviteResponse.Invite curInvite;
    private TextView dialog_item_tip;
    private TextView dialog_item_tip2;

    private static final String TAG = "InviteRewardActivity";
    private ArrayList<Share> shareList;

    /**
     * 开始这个Activity的静态方法
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, InviteRewardActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void setFitsSystemWindows(boolean fitsSystemWindows) {
        // Passes false whatever value the caller gives, so this screen always turns off fitting to
        // system windows.
        super.setFitsSystemWindows(false);
    }

    @Override
    public int layoutResId() {
        return R.layout.activity_invite_reward;
    }

    @Override
    public void parseIntent() {
    }

    @Override
    public void initView() {
        totalNum = findViewById(R.id.totalNum);
        layout_empty = findViewById(R.id.layout_empty);
        findViewById(R.id.tv_empty_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToMiniWX();
            }
        });
        layout_dialog = findViewById(R.id.layout_dialog);
        // A null listener still makes the overlay clickable, so taps on its background are
        // consumed instead of reaching the list behind it.
        layout_dialog.setOnClickListener(null);
        dialog_item_tip = findViewById(R.id.dialog_item_tip);
        dialog_item_tip2 = findViewById(R.id.dialog_item_tip2);
        View dialog_cancel = findViewById(R.id.dialog_cancel);
        View dialog_confirm = findViewById(R.id.dialog_confirm);
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layout_dialog.setVisibility(View.GONE);
            }
        });
        dialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming only shares. The reward request is sent later, from onEvent, while
                // curInvite still holds this item.
                shareToMiniWX();
            }
        });

        View header = findViewById(R.id.layout_header);
        View header_back = findViewById(R.id.header_back);
        TextView header_title = findViewById(R.id.header_title);
        header.setBackgroundColor(getResources().getColor(R.color.navigation_header));
        header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        header_title.setText("返现红包");

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(InviteRewardActivity.this));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                // Loads the next page only after scrolling stops with the last row visible. The
                // size check keeps an empty list from matching, where last is -1 and size - 1 is
                // also -1.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
                    if (layoutManager instanceof WrapContentLinearLayoutManager) {
                        WrapContentLinearLayoutManager linearLayoutManager = (WrapContentLinearLayoutManager) layoutManager;
                        int last = linearLayoutManager.findLastVisibleItemPosition();
                        if (last == mList.size() - 1 && mList.size() > 0) {
                            if (!loading && canLoad) {
                                getData();
                            }
                        }
                    }
                }
            }
        });
        mList = new ArrayList<>();
        adapter = new YDY_InviteRewardAdapter(InviteRewardActivity.this, mList,
                new OnItemClickHandler() {
                    @Override
                    public void onItemClick(int position) {
                        UserDetailPageActivity.startActivity(InviteRewardActivity.this, mList.get(position).getUid());
                    }
                }, new OnItemClickHandler() {
            @Override
            public void onItemClick(int position) {
                InviteResponse.Invite item = mList.get(position);
                ChatRoomActivity.startActivity(InviteRewardActivity.this, item.getUid(), item.getNickName(),
                        item.getAvatar(), item.getGender(), item.getHeadType());
            }
        }, new OnItemClickHandler() {
            @Override
            public void onItemClick(int position) {
                // Clearing the selection makes this a plain invite share, so a later 24002 event
                // claims nothing.
                curInvite = null;
                shareToMiniWX();
            }
        }, new OnItemClickHandler() {
            @Override
            public void onItemClick(int position) {
                InviteResponse.Invite item = mList.get(position);
                curInvite = item;
                // Fills the overlay with the invited uid and the formatted cash-back amount, then
                // shows it.
                dialog_item_tip.setText(String.format("用户%s充值返利", item.getUid()));
                dialog_item_tip2.setText(FormatUtil.formatMoney(item.getChargeBack(), "元", false));
                layout_dialog.setVisibility(View.VISIBLE);
            }
        });
        recyclerView.setAdapter(adapter);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 0 makes getData request page 1, which clears the list in success.
                // canLoad is reopened because an earlier short page may have closed it.
                index = 0;
                canLoad = true;
                getData();
            }
        });
        EventBus.getDefault().register(this);
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);
        // The first load runs after EventBus registration and after the presenter is attached, so
        // responses and events have a live target.
        index = 0;
        getData();
    }

    private void getData() {
        // Increments before requesting, so index names the page in flight; failed undoes the
        // increment.
        index++;
        loading = true;
        userPresenter.getInviteList(index);
    }

    @Override
    public void success(int type, Object object) {
        // Stops the refresh spinner for every result type, but only type 10025 touches the paging
        // state.
        refreshLayout.setRefreshing(false);
        if (type == 10025) {
            loading = false;
            if (object instanceof InviteResponse) {
                InviteResponse response = (InviteResponse) object;
                // Page 1 replaces the list and updates the total-count header; later pages only
                // append.
                if (index == 1) {
                    totalNum.setText(String.format("共%s人", response.getTotalNum()));
                    mList.clear();
                    adapter.notifyDataSetChanged();
                }
                // A page shorter than 20 is treated as the last one: 20 items keep canLoad true, 7
                // items set it false.
                if (response.getInvites().size() < 20) {
                    canLoad = false;
                } else {
                    canLoad = true;
                }
                mList.addAll(response.getInvites());
                adapter.notifyDataSetChanged();

                // Checked after appending, so the list can only be empty here when page 1 returned
                // nothing.
                if (mList.size() == 0) {
                    layout_empty.setVisibility(View.VISIBLE);
                } else {
                    layout_empty.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void failed(String message) {
        refreshLayout.setRefreshing(false);
        // Rolls back the increment from getData so the same page is requested again. A failed page
        // 2 returns index to 1, and the next getData asks for 2 again.
        if (loading) {
            index--;
        }
        loading = false;
        ToastUtil.show(InviteRewardActivity.this, message);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent event) {
        switch (event.getType()) {
            // Claims the reward for the invite selected through the overlay; with no selection the
            // event is ignored.
            case 24002:
                if (curInvite != null) {
                    getInviteReward(curInvite.getUid());
                }
                break;

            // Posted by getInviteReward on success, carrying the invited uid. It adds that
            // invite's cash-back to the stored money value and marks the invite with -1: with
            // money 500 and cash-back 120, the stored value becomes 620. Only the first matching
            // uid is changed.
            case 20016:
                for (int i = 0; i < mList.size(); i++) {
                    if (event.getContent().equals(mList.get(i).getUid())) {
                        InviteResponse.Invite invite = mList.get(i);
                        Preference.saveInt(InviteRewardActivity.this, "money",
                                Preference.getInt(InviteRewardActivity.this, "money") + mList.get(i).getChargeBack());
                        invite.setChargeBack(-1);
                        mList.set(i, invite);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
                curInvite = null;
                break;

            // Failure result from getInviteReward; its content is the text produced by
            // ParseErrorUtil.
            case 20017:
                ToastUtil.show(InviteRewardActivity.this, event.getContent());
                curInvite = null;
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus so events stop reaching this activity, and detaches this view
        // from the presenter, before calling the superclass.
        EventBus.getDefault().unregister(this);
        userPresenter.detachView();
        super.onDestroy();
    }

    public void shareToMiniWX() {
        IWXAPI api = WXAPIFactory.createWXAPI(InviteRewardActivity.this, "YOUR_WX_APP_ID");
        // Stops with a toast when the app is not installed, before any share data is loaded or any
        // image is fetched.
        if (!api.isWXAppInstalled()) {
            ToastUtil.show(InviteRewardActivity.this, "请先安装微信客户端");
            return;
        }
        // Uses the application-wide share list when it is set. Otherwise it parses the bundled raw
        // resource into this activity's field only.
        if (XQApplication.shareList == null) {
            parseShare();
        } else {
            shareList = XQApplication.shareList;
        }
        // Picks one share entry at random. Its img names the cover image fetched below, and its id
        // goes into the mini-program path.
        final Share share = shareList.get(new Random().nextInt(shareList.size()));
        Log.d(TAG, "shareToMiniWX: image path == https://cdn.example/pic/avatar/" + share.getImg());
        // The image loads asynchronously; share runs from the listener with the bitmap, which may
        // be null.
        new ImageTask("https://cdn.example/pic/avatar/" + share.getImg(), new ImageTask.ImageLoadListener() {
            @Override
            public void onImageLoaded(Bitmap bmp) {
                share(share, bmp);
            }
        }).execute();
    }

    private void parseShare() {
        InputStream is = null;
        try {
            is = getResources().openRawResource(R.raw.share);
            // Reads the whole resource in one call sized by available(). The bytes are decoded
            // with the platform charset and parsed as a JSON array of Share objects.
            int len = is.available();
            byte[] buffer = new byte[len];
            is.read(buffer);
            String str = new String(buffer);
            JSONArray array = new JSONArray(str);
            Gson gson = new Gson();
            shareList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                Share share = gson.fromJson(array.get(i).toString(), Share.class);
                shareList.add(share);
            }
        } catch (Exception e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
    }

    private void share(Share share, Bitmap bmp) {
        // A null bitmap ends the share with no message, and the overlay stays open.
        if (bmp != null) {
            WXMiniProgramObject object = new WXMiniProgramObject();
            object.webpageUrl = "http://www.qq.com";
            object.miniprogramType = 0;
            object.userName = "YOUR_MINI_PROGRAM_ID"; // 小程序原始id
            // The path passes the stored invite code and the chosen share id as query parameters
            // to the mini-program's index page.
            object.path = "pages/index/index?inviteCode=" + Preference.getString(InviteRewardActivity.this, "inviteCode") + "&shareId=" + share.getId();// 小程序页面路径
            WXMediaMessage msg = new WXMediaMessage(object); //小程序消息对象
            msg.title = share.getContent(); //小程序消息title
            //小程序消息封面图片
            Bitmap image = Bitmap.createScaledBitmap(bmp, 300, 240, true);

            Log.d(TAG, "share:size== " + image.getByteCount());
            // The source is recycled only after the scaled 300x240 copy exists, and only when it is
            // a different object. That copy becomes thumbData.
            if (image != bmp) {
                bmp.recycle();
            }
            msg.thumbData = FileUtil.parseBmpToBytes(image);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds, as a string, serves as this request's transaction
            // value.
            req.transaction = System.currentTimeMillis() + "";
            req.message = msg;
            // Sends the card to a single chat session.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            Log.d(TAG, "shareToMiniWX: " + req.toString());

            IWXAPI api = WXAPIFactory.createWXAPI(InviteRewardActivity.this, "YOUR_WX_APP_ID");
            api.sendReq(req);
            // After sending, stores the share tag as inviteReward and hides the overlay.
            Preference.saveString(InviteRewardActivity.this, "key_share_tag", "inviteReward");
            layout_dialog.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the claim for one invited uid over the socket client and reports the result only
     * through EventBus. Error 0 posts 20016 with the uid; any other code posts 20017 with its
     * parsed message. Posting means onEvent, which uses the MAIN thread mode, updates the list on
     * the UI thread whatever thread onData runs on.
     */
    private void getInviteReward(final String uId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("invitedId", uId);
            XQApplication.getClient(InviteRewardActivity.this).request("hall.hallHandler.inviteReward", jsonObject.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message data) {
                    Log.d(TAG, "onData: changeSpeakerHide ==" + data.getBodyJson().toString());
                    Gson gson = new Gson();
                    BaseResponse response = gson.fromJson(data.getBodyJson().toString(), BaseResponse.class);
                    if (response.getError() == 0) {
                        EventBus.getDefault().post(new CustomEvent(20016, uId));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(20017, ParseErrorUtil.parseError(response.getError())));
                    }
                }
            });
        } catch (Exception e) {
        }
    }
}
