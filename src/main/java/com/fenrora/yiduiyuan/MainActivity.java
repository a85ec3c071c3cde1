package com.fenrora.yiduiyuan;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.module.part1.MessageFragment;
import com.fenrora.yiduiyuan.module.part1.activity.ChatRoomActivity;
import com.fenrora.yiduiyuan.module.part1.activity.GroupDetailPageActivity;
import com.fenrora.yiduiyuan.module.part1.fragment.Fragment_Msg;
import com.fenrora.yiduiyuan.module.part2.XQFragmentNew;
import com.fenrora.yiduiyuan.module.part2.activity.XQRoomActivity;
import com.fenrora.yiduiyuan.module.part2.activity.XQRoomAngelActivity;
import com.fenrora.yiduiyuan.module.part2.activity.XQRoomAudioActivity;
import com.fenrora.yiduiyuan.module.part2.activity.XQRoomSpecialActivity;
import com.fenrora.yiduiyuan.module.part2.activity.UserDetailPageActivity;
import com.fenrora.yiduiyuan.module.part3.MineNewFragment;
import com.fenrora.yiduiyuan.module.part3.activity.LevelUpHNActivity;
import com.fenrora.yiduiyuan.module.part4.WalletFragment;
import com.fenrora.yiduiyuan.module.part4.activity.InviteHB2Activity;
import com.fenrora.yiduiyuan.module.part4.activity.InviteHBActivity;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.net.ImageTask;
import com.fenrora.yiduiyuan.response.shortResponse.ConnectorResponse;
import com.fenrora.yiduiyuan.response.shortResponse.MoneyInfoResponse;
import com.fenrora.yiduiyuan.response.shortResponse.ShareDetailResponse;
import com.fenrora.yiduiyuan.response.socketResponse.ActionInvite;
import com.fenrora.yiduiyuan.response.socketResponse.Message;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.DeviceUtil;
import com.fenrora.yiduiyuan.util.FileUtil;
import com.fenrora.yiduiyuan.util.OSUtils;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.InviteNewDialog;
import com.fenrora.yiduiyuan.widget.ShareNewDialog;
import com.fenrora.yiduiyuan.widget.TypeEnterDialog;
import com.fenrora.yiduiyuan.widget.UserCommentDialog;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.wildma.pictureselector.PictureSelectUtils;
import com.zvidia.pomelo.protocol.PomeloMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The main window: a tab for each part (messages, room hall, own page, wallet). On start it asks
 * the connector for the socket address and connects the socket there.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, UserView {

    private static final int[] TAB_IDS = {R.id.main_tab_msg, R.id.main_tab_hall, R.id.main_tab_mine, R.id.main_tab_wallet};
    private static final int TAB_HALL = 1;
    private static final int TAB_MINE = 2;
    private static final int TAB_WALLET = 3;
    /** The request code of the location permission (a request code has 16 bits). */
    private static final int REQUEST_LOCATION = 205;

    private UserPresenter userPresenter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int currentTab = -1;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    /** Opens the system page of this app's permissions. */
    public static void openPermissionSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }

    @Override
    public int layoutResId() {
        return R.layout.activity_main;
    }

    @Override
    public void parseIntent() {

    }

    @Override
    public void initView() {
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        EventBus.getDefault().register(this);
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);
        // Until this login's enter reply, the saved values may be an earlier login's.
        XQApplication.entered = false;
        userPresenter.getUserConnector(String.valueOf(System.currentTimeMillis()));
        // The wallet tab is made at start, hidden, so that it hears the wallet banners that the
        // hall's banner reply posts (40009).
        Fragment wallet = getSupportFragmentManager().findFragmentByTag("tab" + TAB_WALLET);
        if (wallet == null) {
            wallet = newTabFragment(TAB_WALLET);
            getSupportFragmentManager().beginTransaction().add(R.id.main_container, wallet, "tab" + TAB_WALLET)
                    .hide(wallet).commitNow();
        }
        showTab(TAB_HALL);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == v.getId()) {
                showTab(i);
            }
        }
    }

    /** The fragment of each tab: messages, room hall, own page, wallet. */
    private Fragment newTabFragment(int index) {
        switch (index) {
            case 0:
                return MessageFragment.newInstance(null);
            case 1:
                return new XQFragmentNew();
            case 2:
                return new MineNewFragment();
            default:
                return new WalletFragment();
        }
    }

    private void showTab(int index) {
        if (index == currentTab) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction transaction = manager.beginTransaction();
        Fragment current = manager.findFragmentByTag("tab" + currentTab);
        if (current != null) {
            transaction.hide(current);
        }
        Fragment fragment = manager.findFragmentByTag("tab" + index);
        if (fragment == null) {
            transaction.add(R.id.main_container, newTabFragment(index), "tab" + index);
        } else {
            transaction.show(fragment);
        }
        transaction.commitNowAllowingStateLoss();
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
        currentTab = index;
        if (index == TAB_WALLET) {
            // The wallet tab loads its record each time it is shown.
            EventBus.getDefault().post(new CustomEvent(CustomEvent.EVENT_GET_WALLET_INFO));
        } else if (index == TAB_MINE) {
            // The own page loads the user's main page each time it is shown.
            EventBus.getDefault().post(new CustomEvent(CustomEvent.EVENT_GET_MAIN_PAGE));
        }
    }

    @Override
    public void success(int requestCode, Object data) {
        if (requestCode == UserView.GET_CONNECTOR && data instanceof ConnectorResponse) {
            ConnectorResponse response = (ConnectorResponse) data;
            if (response.getError() == 0 && response.getHost() != null) {
                XQApplication.connectClient(response.getHost(), response.getPort());
            } else {
                EventBus.getDefault().post(new CustomEvent(CustomEvent.EVENT_RECONNECT_FAILED));
            }
        } else if (requestCode == 20034 && data instanceof ShareDetailResponse) {
            // The hall banner's share entry: stored as the wallet stores it, then its dialog.
            ShareDetailResponse response = (ShareDetailResponse) data;
            Preference.saveString(this, "key_tag_share_bg", response.getBgImg());
            Preference.saveString(this, "key_tag_share_content1", response.getContent1());
            Preference.saveString(this, "key_tag_share_content2", response.getContent2());
            Preference.saveString(this, "key_tag_share_content3", response.getContent3());
            Preference.saveString(this, "key_tag_share_poster_bg", response.getPosterBgImg());
            Preference.saveString(this, "key_tag_share_content", response.getShareContent());
            Preference.saveString(this, "key_tag_share_img", response.getShareImg());
            Preference.saveString(this, "key_tag_share_id", response.getShareId());
            new ShareNewDialog(this, R.style.UserPreferDialogStyle).setDataAndEvent(new ShareNewDialog.OnClickEvent() {
                @Override
                public void onConfirm(int status) {
                    if (status == 1) {
                        shareToMiniWXShare();
                    }
                }
            });
        } else if (requestCode == 20037 && data instanceof MoneyInfoResponse) {
            // The hall banner's invite cash entry: a new user first sees the type dialog.
            final MoneyInfoResponse moneyInfoResponse = (MoneyInfoResponse) data;
            if (moneyInfoResponse.isNew()) {
                new TypeEnterDialog(this, R.style.UserPreferDialogStyle).setDataAndEvent(new TypeEnterDialog.OnClickEvent() {
                    @Override
                    public void onConfirm() {
                        InviteHBActivity.startActivity(MainActivity.this, moneyInfoResponse);
                    }
                });
            } else {
                InviteHB2Activity.startActivity(this, moneyInfoResponse);
            }
        }
    }

    /** Shares the WeChat mini program with the stored share content, as the wallet does. */
    private void shareToMiniWXShare() {
        if (!WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID").isWXAppInstalled()) {
            ToastUtil.show(this, "请先安装微信客户端");
            return;
        }
        final String shareContent = Preference.getString(this, "key_tag_share_content");
        new ImageTask("https://cdn.example/pic/bg/" + Preference.getString(this, "key_tag_share_img"), new ImageTask.ImageLoadListener() {
            @Override
            public void onImageLoaded(Bitmap bitmap) {
                // A null bitmap ends the share silently.
                if (bitmap == null) {
                    return;
                }
                WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                miniProgramObj.webpageUrl = "http://www.qq.com";
                miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
                miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";
                String shareId = Preference.getString(MainActivity.this, "key_tag_share_id");
                miniProgramObj.path = "pages/index/index?inviteCode=" + Preference.getString(MainActivity.this, "inviteCode") + "&shareId=" + shareId;
                userPresenter.traceAll(DeviceUtil.getTrackMap(MainActivity.this, "1024100000000", "分享上麦", "相亲页面", null, shareId));
                WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
                msg.title = shareContent;
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 300, 240, true);
                if (thumbBmp != bitmap) {
                    bitmap.recycle();
                }
                msg.thumbData = FileUtil.parseBmpToBytes(thumbBmp);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = "" + System.currentTimeMillis();
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                WXAPIFactory.createWXAPI(MainActivity.this, "YOUR_WECHAT_APP_ID").sendReq(req);
                Preference.saveString(MainActivity.this, "key_share_tag", "main");
            }
        }).execute();
    }

    @Override
    public void failed(String msg) {
        ToastUtil.show(this, msg);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent event) {
        switch (event.getType()) {
            case CustomEvent.EVENT_RECONNECT_FAILED:
                if (visiableToUser && !alertDialog.isShowing()) {
                    alertDialog.show();
                }
                break;
            case CustomEvent.EVENT_ENTER:
                // The hall tab loads its room lists once the socket has entered.
                EventBus.getDefault().post(new CustomEvent(CustomEvent.EVENT_GET_ROOM_LIST));
                break;
            case CustomEvent.EVENT_ROOM_RELOGIN:
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                break;
            case CustomEvent.EVENT_GO_TO_WALLET:
                showTab(TAB_WALLET);
                break;
            case CustomEvent.EVENT_KICK_OFF:
                XQApplication.exitAndReLogin(this);
                break;
            case 203:
                // The own page changes the avatar only with the camera and the storage: ask for them.
                if (OSUtils.hasPermission(this, Manifest.permission.CAMERA)
                        && OSUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    EventBus.getDefault().post(new CustomEvent(204));
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 203);
                }
                break;
            case CustomEvent.EVENT_LOCATION_GET:
                // The nearby page needs the location: ask for it.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
                break;
            case CustomEvent.EVENT_LOCATION_GET2:
                // The last known location goes to the server, then the nearby page fetches its list.
                Location location = ((LocationManager) getSystemService(LOCATION_SERVICE)).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    userPresenter.getLocation(location.getLatitude(), location.getLongitude());
                }
                EventBus.getDefault().post(new CustomEvent(CustomEvent.EVENT_GET_NEARBY2));
                break;
            case 201:
                // The hall creates a room only with the camera and the microphone: ask for them.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 201);
                break;
            case CustomEvent.EVENT_MAIN_SHARE:
                // The hall's share button: the hall's page goes to WeChat.
                ((XQFragmentNew) getSupportFragmentManager().findFragmentByTag("tab" + TAB_HALL)).shareToWX();
                break;
            case CustomEvent.EVENT_MAIN_SHARE2:
                // The hall banner's share entry, as the wallet runs it: the share detail, then its dialog.
                userPresenter.getShareDetail();
                break;
            case CustomEvent.EVENT_MAIN_SHARE_FOR_INVITE:
                // The hall banner's invite cash entry, as the wallet runs it: the invite red packet.
                userPresenter.getMoneyInfo();
                break;
            case CustomEvent.EVENT_HN_TIP_OPEN:
                // A user of role 0 pressed 创建房间: the matchmaker apply page.
                LevelUpHNActivity.startActivity(this);
                break;
            case CustomEvent.EVENT_ERROR_ON_SOCKET:
                // A server's refusal, shown here unless the screen in front shows its own (the rooms,
                // the chat, the user and group pages).
                Activity front = XQApplication.frontActivity();
                if (!(front instanceof XQRoomActivity || front instanceof XQRoomAudioActivity
                        || front instanceof XQRoomSpecialActivity || front instanceof XQRoomAngelActivity
                        || front instanceof ChatRoomActivity || front instanceof UserDetailPageActivity
                        || front instanceof GroupDetailPageActivity)) {
                    ToastUtil.show(this, event.getContent());
                }
                break;
            case CustomEvent.EVENT_HOST_COMMENT:
                // The guest on seat 1 left a video room, which is closing: the host's comment card.
                Bundle bundle = new Bundle();
                bundle.putString("uid", event.getUid());
                bundle.putString("avatar", event.getAvatar());
                new UserCommentDialog(this).setDataAndEvent(bundle, new UserCommentDialog.OnClickEvent() {
                    @Override
                    public void onConfirm(String comment, int grade) {
                        userPresenter.postComment(comment, grade);
                    }
                });
                break;
        }
    }

    /**
     * A room's invite ("onInviteGuest") that reaches the main window while it is shown opens the
     * invite card; confirming enters that room, a video room as invited onto the mic. An open room
     * answers the invites itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBroadCast(PomeloMessage.Message msg) {
        if ("onPrivate".equals(msg.getRoute())) {
            savePrivate(msg);
            return;
        }
        if (!"onInviteGuest".equals(msg.getRoute()) || !visiableToUser) {
            return;
        }
        final ActionInvite invite = new Gson().fromJson(msg.getBodyJson().toString(), ActionInvite.class);
        new InviteNewDialog(this, R.style.UserPreferDialogStyle).setDataAndEvent(invite, new InviteNewDialog.OnClickEvent() {
            @Override
            public void onConfirm(Object data) {
                if (invite.isCancel()) {
                    return;
                }
                switch (invite.getRoomType()) {
                    case "1":
                    case "2":
                        XQRoomActivity.startActivity(MainActivity.this, invite.getRid(), invite.getRoomType(), false, true);
                        break;
                    case "3":
                    case "4":
                        XQRoomSpecialActivity.startActivity(MainActivity.this, invite.getRid(), invite.getRoomType(), false);
                        break;
                    case "5":
                        XQRoomAngelActivity.startActivity(MainActivity.this, invite.getRid(), invite.getRoomType(), false);
                        break;
                    case "6":
                        XQRoomAudioActivity.startActivity(MainActivity.this, invite.getRid(), invite.getRoomType(), false);
                        break;
                }
            }
        });
    }

    /**
     * Stores a pushed private message (online notices aside) for the messages tab, whichever tab
     * is shown, and redraws that tab. It runs after the push's other subscribers: an open chat with
     * the sender stores it first, and the duplicate check then skips it here.
     */
    private void savePrivate(PomeloMessage.Message msg) {
        if (msg.getBodyJson() == null || "friendOnline".equals(msg.getBodyJson().optString("type"))) {
            return;
        }
        final Message message;
        try {
            message = new Gson().fromJson(msg.getBodyJson().toString(), Message.class);
        } catch (Exception e) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (Fragment_Msg.saveMessage(MainActivity.this, message)) {
                    EventBus.getDefault().post(new CustomEvent(CustomEvent.EVENT_GET_MESSAGE_UPDATE));
                }
            }
        });
    }

    /**
     * Both granted: the hall's waiting room creation goes on (202), the own page's avatar change
     * (204). The location, granted or not: the nearby page goes on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 201 && OSUtils.hasPermission(this, Manifest.permission.CAMERA)
                && OSUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
            EventBus.getDefault().post(new CustomEvent(202));
        } else if (requestCode == 203 && OSUtils.hasPermission(this, Manifest.permission.CAMERA)
                && OSUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            EventBus.getDefault().post(new CustomEvent(204));
        } else if (requestCode == REQUEST_LOCATION) {
            if (OSUtils.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                EventBus.getDefault().post(new CustomEvent(CustomEvent.EVENT_LOCATION_GET2));
            } else {
                // Refused: the nearby page fetches without the location from now on.
                Preference.saveBoolean(this, Preference.KEY_LOCATION_REFUSED, true);
                EventBus.getDefault().post(new CustomEvent(CustomEvent.EVENT_GET_NEARBY2));
            }
        }
    }

    /** A picture picked for the own page's avatar goes to the page as event 50043. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = PictureSelectUtils.onActivityResult(this, requestCode, resultCode, data);
        if (path != null) {
            EventBus.getDefault().post(new CustomEvent(50043, path));
        }
    }

    @Override
    protected void onDestroy() {
        userPresenter.detachView();
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
