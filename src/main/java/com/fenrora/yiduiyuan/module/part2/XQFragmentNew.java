/*
 * Hosts the matchmaking home tab: a three-page ViewPager of room lists under enlargeable tab
 * labels, a room-ID search box, a share button and a create-room entry. Much of its work is
 * posting numbered CustomEvents on EventBus for other components, while onEvent receives events
 * and updates this screen or starts requests. ROOMTYPE, set from the selected page, links the
 * tabs, the delayed first refresh and the create-room dialog. Room creation and exclusive-room
 * applications go to the server through the application's Pomelo client, whose static handlers
 * hold the fragment weakly and report back as further events. onAttach must run first, since most
 * methods use the MainActivity it stores.
 */
package com.fenrora.yiduiyuan.module.part2;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fenrora.yiduiyuan.MainActivity;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.adapter.YDY_FragPagerAdapter;
import com.fenrora.yiduiyuan.base.Share;
import com.fenrora.yiduiyuan.module.part2.activity.XQRoomActivity;
import com.fenrora.yiduiyuan.module.part2.activity.XQRoomAngelActivity;
import com.fenrora.yiduiyuan.module.part2.activity.XQRoomAudioActivity;
import com.fenrora.yiduiyuan.module.part2.activity.XQRoomSpecialActivity;
import com.fenrora.yiduiyuan.module.part2.fragment.XQFragmentNormal;
import com.fenrora.yiduiyuan.module.part2.fragment.XQFragmentNormal2;
import com.fenrora.yiduiyuan.module.part2.fragment.XQFragmentSpecial;
import com.fenrora.yiduiyuan.module.part3.activity.UserDiamondActivity;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.socketResponse.ActionCreateRoom;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.response.socketResponse.CreateRoom;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.DeviceUtil;
import com.fenrora.yiduiyuan.util.FileUtil;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.util.OSUtils;
import com.fenrora.yiduiyuan.util.ParseErrorUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.SoftInputManager;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.CustomDialog;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class XQFragmentNew extends Fragment implements UserView{

    /**
     * Stores the given bundle as the fragment arguments; nothing in this class reads them back, so
     * null is accepted.
     */
    public static XQFragmentNew NewInstance(Bundle bundle){
        XQFragmentNew fragment = new XQFragmentNew();
        fragment.setArguments(bundle);
        return fragment;
    }
    private static final String TAG = "XQFragment";

    private UserPresenter userPresenter;
    private SwipeRefreshLayout refreshLayout;
    private EditText edit_search;
    private TextView header_tag2;
    private ViewPager pager;
    private TextView btn_room_normal,btn_room_normal22,btn_room_special;
    private View btn_room_normal2,btn_room_normal23,btn_room_special2;
    private ImageView btn_share;
    private View layout_header_tag2;

    /**
     * Set by the first event 12000 so the delayed refresh is scheduled once per fragment instance;
     * it is never reset, so later 12000 events are ignored even after the view is recreated.
     */
    private boolean inited;

    private int ROOMTYPE;//1大厅 5专属 2

    private MainActivity activity;

    /**
     * Bound to the looper of the thread that constructs the fragment; what==2, sent by the 12000
     * case with a 100 ms delay, is the only message this class sends it.
     */
    private Handler handler = new Handler(Looper.myLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any message first stops the pull-to-refresh spinner; the null check covers a message
            // handled when no view has set refreshLayout.
            if (refreshLayout != null) refreshLayout.setRefreshing(false);
            if (msg.what == 2){
                // Only types 1 and 5 post a reload event here; with ROOMTYPE 2 the message just
                // stops the spinner.
                switch (ROOMTYPE){
                    case 1:
                        EventBus.getDefault().post(new CustomEvent(5000));
                        break;
                    case 5:
                        EventBus.getDefault().post(new CustomEvent(6000));
                        break;
                }
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means this fragment can only be attached to a MainActivity, and any other host
        // throws ClassCastException here. The stored activity is the Context for preferences,
        // toasts, dialogs and room launches.
        activity = (MainActivity)context;
    }

    /**
     * Records the room type, enlarges only the selected tab label, then posts that page's load
     * event and a page-load trace. It is called from onPageSelected on each page change; a value
     * other than 1, 5 or 2 is stored but changes nothing on screen.
     */
    private void changeRoomType(int event){
        this.ROOMTYPE = event;
        switch (ROOMTYPE){
            case 1:
                // Selected label at 32 sp, the other two at 21 sp, and only the selected label's
                // companion view visible; cases 5 and 2 follow the same pattern.
                btn_room_normal.setTextSize(TypedValue.COMPLEX_UNIT_SP,32);
                btn_room_normal22.setTextSize(TypedValue.COMPLEX_UNIT_SP,21);
                btn_room_special.setTextSize(TypedValue.COMPLEX_UNIT_SP,21);
                btn_room_normal2.setVisibility(View.VISIBLE);
                btn_room_normal23.setVisibility(View.GONE);
                btn_room_special2.setVisibility(View.GONE);
                EventBus.getDefault().post(new CustomEvent(5000));
                userPresenter.traceAll(DeviceUtil.getTrackMap(activity,
                        "1012100000000", "相亲页面", "页面加载", null, "lobby"));
                break;
            case 5:
                btn_room_normal.setTextSize(TypedValue.COMPLEX_UNIT_SP,21);
                btn_room_normal22.setTextSize(TypedValue.COMPLEX_UNIT_SP,21);
                btn_room_special.setTextSize(TypedValue.COMPLEX_UNIT_SP,32);
                btn_room_normal2.setVisibility(View.GONE);
                btn_room_normal23.setVisibility(View.GONE);
                btn_room_special2.setVisibility(View.VISIBLE);
                EventBus.getDefault().post(new CustomEvent(6000));
                userPresenter.traceAll(DeviceUtil.getTrackMap(activity,
                        "1012100000000", "相亲页面", "页面加载", null, "personal"));
                break;
            case 2:
                btn_room_normal.setTextSize(TypedValue.COMPLEX_UNIT_SP,21);
                btn_room_normal22.setTextSize(TypedValue.COMPLEX_UNIT_SP,32);
                btn_room_special.setTextSize(TypedValue.COMPLEX_UNIT_SP,21);
                btn_room_normal2.setVisibility(View.GONE);
                btn_room_normal23.setVisibility(View.VISIBLE);
                btn_room_special2.setVisibility(View.GONE);
                // Type 2 posts event 5002 rather than 5000, yet sends the same "lobby" trace tag
                // as type 1.
                EventBus.getDefault().post(new CustomEvent(5002));
                userPresenter.traceAll(DeviceUtil.getTrackMap(activity,
                        "1012100000000", "相亲页面", "页面加载", null, "lobby"));
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Paired with unregister in onDestroyView, so each view lifetime registers once; EventBus
        // throws if the same subscriber registers twice.
        EventBus.getDefault().register(this);
        // A fresh presenter is made on every view creation and attached with this fragment as its
        // UserView; onDestroy detaches it.
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);
        View view = inflater.inflate(R.layout.fragment_part_xq_new,container,false);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }
        });
        header_tag2 = view.findViewById(R.id.header_tag2);
        layout_header_tag2 = view.findViewById(R.id.layout_header_tag2);
        pager = view.findViewById(R.id.pager);
        // Page order fixes the mappings used elsewhere: index 0 is room type 1, index 1 is type 5,
        // index 2 is type 2, as used by onPageSelected, searchRoom and the 15003/15006 case.
        ArrayList<Fragment> list = new ArrayList<>();
        list.add(XQFragmentNormal.NewInstance(null));
        list.add(XQFragmentSpecial.NewInstance(null));
        list.add(XQFragmentNormal2.NewInstance(null));
        YDY_FragPagerAdapter adapter = new YDY_FragPagerAdapter(getChildFragmentManager(), list);
        pager.setAdapter(adapter);
        // A limit equal to the page count (3) keeps all three child pages alive while any one is
        // shown, so switching tabs does not recreate them.
        pager.setOffscreenPageLimit(list.size());
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Translates a page index into a room type; changeRoomType then restyles the
                // labels and posts the reload event. Indexes outside 0..2 are ignored.
                switch (position){
                    case 0:
                        changeRoomType(1);
                        break;
                    case 1:
                        changeRoomType(5);
                        break;
                    case 2:
                        changeRoomType(2);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Set directly for the initial page 0 instead of through changeRoomType, so no label
        // restyling, event or trace happens at creation; the delayed message after event 12000
        // later posts the type-1 reload.
        ROOMTYPE = 1;
        btn_room_normal = view.findViewById(R.id.btn_room_normal);
        btn_room_normal22 = view.findViewById(R.id.btn_room_normal22);
        btn_room_normal2 = view.findViewById(R.id.btn_room_normal2);
        btn_room_normal23 = view.findViewById(R.id.btn_room_normal23);
        btn_room_special = view.findViewById(R.id.btn_room_special);
        btn_room_special2 = view.findViewById(R.id.btn_room_special2);
        btn_room_normal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab clicks only move the pager; the type change and its events come from
                // onPageSelected, which ViewPager does not fire when the page is already current.
                pager.setCurrentItem(0);
            }
        });
        btn_room_special.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(1);
            }
        });
        btn_room_normal22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(2);
            }
        });
        btn_share = view.findViewById(R.id.btn_share);
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a share trace and posts event 20020 for another component to handle; this
                // listener does not share anything itself.
                userPresenter.traceAll(DeviceUtil.getTrackMap(activity,
                        "1012130000000", "相亲页面", "分享", null, null));
                EventBus.getDefault().post(new CustomEvent(20020));
            }
        });
        layout_header_tag2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored ban is checked before the role: any id above 0 shows the stored ban
                // text and stops, whatever the role. Event 20075 dims this entry only from id
                // 20000, so ids 1 to 19999 block creation without dimming it.
                final int key_user_forbid_id = Preference.getInt(activity, "key_user_forbid_id");
                String key_user_forbid_des = Preference.getString(activity,"key_user_forbid_des");
                if (key_user_forbid_id > 0){
                    ToastUtil.show(activity,key_user_forbid_des);
                }else if(Preference.getInt(activity,"userRole") != 0){
                    userPresenter.traceAll(DeviceUtil.getTrackMap(activity,
                            "1012140000000", "相亲页面", "创直播间", null, null));
                    final CustomDialog dialog = new CustomDialog(activity,R.style.UserPreferDialogStyle);
                    ActionCreateRoom createRoom = new ActionCreateRoom();
                    // The dialog is seeded with the current ROOMTYPE and a default name, so a
                    // stored userName of "A" gives "A相亲房".
                    createRoom.setROOMTYPE(ROOMTYPE);
                    createRoom.setName(String.format("%s相亲房",Preference.getString(activity,"userName")));
                    dialog.setDataAndEvent(createRoom, new CustomDialog.OnClickEvent() {
                        @Override
                        public void onConfirm(Object object) {
                            // The confirm callback receives an Object; anything other than an
                            // ActionCreateRoom is ignored.
                            if(object instanceof ActionCreateRoom){
                                Log.d(TAG, "onConfirm: "+object.toString());
                                ActionCreateRoom data = (ActionCreateRoom)object;

                                // Type "100" never creates a room: it only opens a rules dialog
                                // filled from stored progress figures. Every other type goes
                                // through request, which checks permissions first.
                                if("100".equals(data.getType())){
                                    View view1 = LayoutInflater.from(activity).inflate(R.layout.dialog_rule_for_special,null);
                                    final TextView tv1 = view1.findViewById(R.id.tv1);
                                    final TextView tv2 = view1.findViewById(R.id.tv2);
                                    final TextView tv3 = view1.findViewById(R.id.tv3);
                                    final TextView tv4 = view1.findViewById(R.id.tv4);
                                    final TextView tv5 = view1.findViewById(R.id.tv5);
                                    final TextView tv6 = view1.findViewById(R.id.tv6);
                                    final TextView tv1_sub = view1.findViewById(R.id.tv1_sub);
                                    final TextView tv2_sub = view1.findViewById(R.id.tv2_sub);
                                    final TextView tv3_sub = view1.findViewById(R.id.tv3_sub);
                                    final TextView tv4_sub = view1.findViewById(R.id.tv4_sub);
                                    final TextView tv5_sub = view1.findViewById(R.id.tv5_sub);
                                    final TextView tv6_sub = view1.findViewById(R.id.tv6_sub);
                                    View btn_confirm = view1.findViewById(R.id.btn_confirm);
                                    final int key_last_fifth = Preference.getInt(activity,"key_last_fifth");
                                    final int key_fifth = Preference.getInt(activity,"key_fifth");
                                    final int key_last_month = Preference.getInt(activity,"key_last_month");
                                    final int key_month = Preference.getInt(activity, "key_month");
                                    final int key_last_week = Preference.getInt(activity,"key_last_week");
                                    final int key_week = Preference.getInt(activity,"key_week");
                                    tv1.setText(String.format("%s",key_last_month));
                                    tv2.setText(String.format("%s",key_month));
                                    tv3.setText(String.format("%s",key_last_week));
                                    tv4.setText(String.format("%s",key_week));
                                    tv5.setText(String.format("%s",key_last_fifth));
                                    tv6.setText(String.format("%s",key_fifth));
                                    // Previous-period labels only report whether the stored figure
                                    // met its bar: 2000 for key_last_month, 300 for key_last_week,
                                    // 6 for key_last_fifth; the test is >=, so exactly 2000
                                    // passes.
                                    tv1_sub.setText(key_last_month >= 2000 ? "本月可开启":"本月不可开启");
                                    tv3_sub.setText(key_last_week >= 300 ? "本周可开启":"本周不可开启");
                                    tv5_sub.setText(key_last_fifth >= 6 ? "本月可开启":"本月不可开启");
                                    if (key_fifth >= 6){
                                        tv6_sub.setText("下月可开启");
                                    }else {
                                        // Below the bar the shortfall is shown with its number
                                        // highlighted. The span starts at 2 because the prefix 还差
                                        // is two characters and ends after the number's digits:
                                        // key_fifth 4 gives temp 2, text 还差2下月可开启, span 2 to 3.
                                        int temp = 6 - key_fifth;
                                        FormatUtil.setSpanColor(tv6_sub, String.format("还差%s下月可开启",temp),
                                                2, 2 + String.format("%s",temp).length(), activity.getResources().getColor(R.color.special_rule_highlight));
                                    }
                                    if (key_month >= 2000){
                                        tv2_sub.setText("下月可开启");
                                    }else {
                                        int temp = 2000 - key_month;
                                        FormatUtil.setSpanColor(tv2_sub, String.format("还差%s下月可开启",temp), 2,
                                                2 + String.format("%s",temp).length(), activity.getResources().getColor(R.color.special_rule_highlight));
                                    }
                                    if (key_week >= 300){
                                        tv4_sub.setText("下周可开启");
                                    }else {
                                        // Same shortfall pattern for the week: key_week 120 gives
                                        // temp 180, text 还差180下周可开启, and the span runs from 2 to
                                        // 5, covering the three digits.
                                        int temp = 300 - key_week;
                                        FormatUtil.setSpanColor(tv4_sub, String.format("还差%s下周可开启",temp), 2,
                                                2 + String.format("%s",temp).length(), activity.getResources().getColor(R.color.special_rule_highlight));
                                    }
                                    // The dialog is built and shown before the confirm listener is
                                    // attached; the listener captures it as final and only
                                    // dismisses it.
                                    final AlertDialog alertDialog = new AlertDialog.Builder(activity).setView(view1).create();
                                    alertDialog.show();
                                    btn_confirm.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alertDialog.dismiss();
                                        }
                                    });

                                }else {
                                    request(data.getName(),data.getType());
                                }
                            }
                        }
                    });
                    // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard appear over the
                    // dialog's window.
                    if (dialog.getWindow() != null) dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                }else {
                    EventBus.getDefault().post(new CustomEvent(20010));
                }
            }
        });
        view.findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchRoom();
            }
        });
        edit_search = view.findViewById(R.id.edit_search);
        // The listener holds the fragment weakly, so the EditText does not keep a destroyed
        // fragment reachable.
        edit_search.setOnKeyListener(new SearchKeyListener(this));
        // A hall shows the stored role as its event does, and the ban once this login's enter
        // reply has stored it; before that, the reply's own event follows.
        onEvent(new CustomEvent(CustomEvent.EVENT_REFRESH_ROLE));
        if (XQApplication.entered) {
            onEvent(new CustomEvent(CustomEvent.EVENT_PUNISH_REFRESH));
        }
        return view;
    }

    private void request(String name, String roomType) {
        // Creating directly needs both camera and audio permission. Without them the name and type
        // are parked in mName and mType and event 201 is posted; a later event 202 replays
        // createRoom with the parked values.
        if (OSUtils.hasPermission(activity, Manifest.permission.CAMERA) && OSUtils.hasPermission(activity,Manifest.permission.RECORD_AUDIO)) {
            createRoom(name,roomType);
        }else {
            mName = name;
            mType = roomType;
            EventBus.getDefault().post(new CustomEvent(201));
        }
    }

    @Override
    public void onDestroy() {
        userPresenter.detachView();
        DeviceUtil.fixInputMethodManagerLeak(getContext());
        super.onDestroy();
    }

    /**
     * Hides the keyboard first, so it closes even when the input is empty. An empty ID shows a
     * prompt and sends nothing; otherwise the ID is posted with an event chosen by the visible
     * page: page 0 posts 3000, page 1 posts 4000, page 2 posts 3001.
     */
    private void searchRoom(){
        SoftInputManager.hideSoftInput(activity.getApplicationContext(),edit_search);
        String code = edit_search.getText().toString();
        if (FormatUtil.isEmpty(code)) {
            ToastUtil.show(activity,"请输入红娘/月老的ID");
            return;
        }
        switch (pager.getCurrentItem()){
            case 0:
                EventBus.getDefault().post(new CustomEvent(3000,code));
                break;
            case 1:
                EventBus.getDefault().post(new CustomEvent(4000,code));
                break;
            case 2:
                EventBus.getDefault().post(new CustomEvent(3001,code));
                break;
        }
    }
    private static class SearchKeyListener implements View.OnKeyListener{
        private WeakReference<XQFragmentNew> fragmentRef;
        private SearchKeyListener(XQFragmentNew fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Acts only on the ENTER key-down while the fragment is still reachable and added,
            // returning true to consume it; the ENTER key-up and all other keys return false, so
            // the EditText handles them normally.
            if (fragmentRef.get() != null && fragmentRef.get().isAdded() && keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                //处理事件
                fragmentRef.get().searchRoom();
                return true;
            }
            return false;
        }
    }


    /**
     * Parking slots for a create request that request() deferred for permissions; they stay null
     * until the first deferral and keep the last deferred values afterwards.
     */
    private String mName,mType;

    /**
     * Delivered on the main thread by EventBus, and also called directly from onCreateView with
     * two events before it returns, after all view fields have been set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent event){
        Log.d("onEvent", "onEvent: "+event.getType());
        switch (event.getType()){
            case 8000:
                // Event 8000 only repeats the page-load trace, for types 1 and 5; type 2 sends
                // nothing.
                switch (ROOMTYPE){
                    case 1:
                        userPresenter.traceAll(DeviceUtil.getTrackMap(activity,
                                "1012100000000", "相亲页面", "页面加载", null, "lobby"));
                        break;
                    case 5:
                        userPresenter.traceAll(DeviceUtil.getTrackMap(activity,
                                "1012100000000", "相亲页面", "页面加载", null, "personal"));
                        break;
                }
                break;
            case 20075://已禁言
                // Dims the create-room entry to half opacity only when the stored ban id is at
                // least 20000.
                if (Preference.getInt(activity,"key_user_forbid_id") >= 20000) layout_header_tag2.setAlpha(0.5f);
                break;
            case 40006:
                pager.setCurrentItem(0);
                break;
            case 40007:
                pager.setCurrentItem(1);
                break;
            case 12000:
                // Only the first 12000 event schedules the refresh; the message runs 100 ms later
                // and posts the reload event for the type current at that moment, not at posting
                // time.
                if (!inited){
                    inited = true;
                    handler.sendEmptyMessageDelayed(2,100);
                }
                break;
            case 15003:
            case 15006:
                // Both events reload the visible page: page 0 posts 5001, page 1 posts 6000, page
                // 2 posts 5003. These differ from the codes changeRoomType posts for pages 0 and 2
                // (5000 and 5002).
                switch (pager.getCurrentItem()){
                    case 0:
                        EventBus.getDefault().post(new CustomEvent(5001));
                        break;
                    case 1:
                        EventBus.getDefault().post(new CustomEvent(6000));
                        break;
                    case 2:
                        EventBus.getDefault().post(new CustomEvent(5003));
                        break;
                }
                break;
            case 202:
                // Second half of the permission deferral in request(): creates the room with the
                // name and type parked there.
                createRoom(mName,mType);
                break;
            case 20024://分享
                // A stored image index is appended to the remote image path; an empty index falls
                // back to the bundled share icon.
                String share_img_index = Preference.getString(activity,"key_tag_share_btn_index");
                if (FormatUtil.isNotEmpty(share_img_index)){
                    ImageUtil.showImg(activity, "https://a-cdn.example/pic/bg/"+share_img_index,btn_share,false);
                }else {
                    ImageUtil.showImg(activity, R.drawable.icon_share_main,btn_share,false);
                }
                break;
            case 15001:
                ToastUtil.show(activity,"登录信息过期，请重新登录");
                // Shows the expired-login message, then hands off to the application's
                // exit-and-relogin routine with this activity.
                XQApplication.exitAndReLogin(activity);
                break;
            case 20013://更新
                // Role 0 sees an apply label chosen by gender, 2 against any other value; every
                // other role sees the create label. The null check covers delivery before
                // onCreateView has set the field.
                if(Preference.getInt(activity,"userRole") == 0) {
                    if(header_tag2 != null) {
                        if(Preference.getInt(activity, "userGender") == 2) {
                            header_tag2.setText("申请红娘");
                        } else {
                            header_tag2.setText("申请月老");
                        }
                    }
                } else {
                    if(header_tag2 != null) header_tag2.setText("创建房间");
                }
                break;
            case 20031:
                // Both events carry a ready-made message in their content: 20031 comes from
                // parseCreateRoom failures and 15004 from SpecialApplyHandler.
                ToastUtil.show(activity,event.getContent());
                break;
            case 15004://申请失败
                ToastUtil.show(activity,event.getContent());
                break;
            case 12001://申请成功
                ToastUtil.show(activity,"申请成功");
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering with the view means events stop reaching this fragment while it has no
        // view, even though it stays attached.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Asks for confirmation before applying for an exclusive room. Gender 2 goes straight to the
     * apply prompt; anyone else needs a cached diamond balance of at least 20: 20 shows the apply
     * prompt with the cost note, 19 shows the recharge prompt that opens UserDiamondActivity.
     */
    private void checkSpecialRoomCondition(final String rid) {
        if (Preference.getInt(activity,"userGender") == 2){
            new AlertDialog.Builder(activity)
                    .setMessage("专属相亲只允许申请后上麦")
                    .setPositiveButton("立即申请", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            applySpecialRoom(rid);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        }else {
            if (Preference.getInt(activity,"diamond") >= 20){
                new AlertDialog.Builder(activity)
                        .setMessage("专属相亲只允许申请后上麦（上麦后将消耗20爱心/1分钟）")
                        .setPositiveButton("立即申请", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                applySpecialRoom(rid);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            }else {
                new AlertDialog.Builder(activity)
                        .setMessage("专属相亲上麦后将消耗20爱心/1分钟，您的余额不足，是否前去充值？")
                        .setPositiveButton("去充值", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UserDiamondActivity.startActivity(activity);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        }
    }
    /**
     * Reply handler for an exclusive-room application. It holds the fragment weakly and drops
     * replies once the fragment is unreachable or not added; results go out as events, so onEvent
     * shows the toast on the main thread whatever thread delivered the reply.
     */
    private static class SpecialApplyHandler implements OnDataHandler{
        private WeakReference<XQFragmentNew> fragmentRef;
        private SpecialApplyHandler(XQFragmentNew fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }
        @Override
        public void onData(PomeloMessage.Message msg) {
            if (fragmentRef.get() != null && fragmentRef.get().isAdded()){
                BaseResponse response = new Gson().fromJson(msg.getBodyJson().toString(), BaseResponse.class);
                // Code 200 posts event 12001; any other code posts 15004 with the parsed error
                // text.
                if (response.getCode() == 200){
                    EventBus.getDefault().post(new CustomEvent(12001));
                }else {
                    EventBus.getDefault().post(new CustomEvent(15004, ParseErrorUtil.parseError(response.getError())));
                }
            }
        }
    }
    /**
     * Sends the room id to the exclusive-apply route; an exception while building or sending shows
     * a failure toast, while server-side refusals arrive through SpecialApplyHandler.
     */
    private void applySpecialRoom(String rid){
        try {
            JSONObject object = new JSONObject();
            object.put("rid",rid);
            XQApplication.getClient(activity).request("hall.hallHandler.speakerExclusiveApply", object.toString(), new SpecialApplyHandler(this));
        }catch (Exception e){
            ToastUtil.show(activity,"申请失败");
        }
    }

    /**
     * Handles a create-room reply. Success needs both error 0 and code 200; the requested type
     * then picks the room screen and trace tag, and the new room id is opened as its creator. Any
     * other reply posts event 20031 with the parsed error, which onEvent shows as a toast.
     */
    private void parseCreateRoom(PomeloMessage.Message msg,String roomType){
        CreateRoom createRoom = new Gson().fromJson(msg.getBodyJson().toString(), CreateRoom.class);
        Log.d(TAG, "onData:createRoom "+msg.toString());
        if (createRoom.getError() == 0 && createRoom.getCode() == 200){
            // Types 1 and 2 share XQRoomActivity, 3 and 4 share XQRoomSpecialActivity; an unlisted
            // type succeeds with no screen opened and no message.
            switch (roomType){
                case "2":
                    userPresenter.traceAll(DeviceUtil.getTrackMap(activity,
                            "1012141000000", "相亲页面", "创直播间-专属", null, null));
                    XQRoomActivity.startActivity(activity,createRoom.getRid(),roomType,true,false);
                    break;
                case "1":
                    userPresenter.traceAll(DeviceUtil.getTrackMap(activity,
                            "1012141100000", "相亲页面", "创直播间-大厅", null, null));
                    XQRoomActivity.startActivity(activity,createRoom.getRid(),roomType,true,false);
                    break;
                case "5":
                    userPresenter.traceAll(DeviceUtil.getTrackMap(activity,
                            "1012141300000", "相亲页面", "创直播间-七人", null, null));
                    XQRoomAngelActivity.startActivity(activity,createRoom.getRid(),roomType,true);
                    break;
                case "3":
                case "4":
                    userPresenter.traceAll(DeviceUtil.getTrackMap(activity,
                            "1012141200000", "相亲页面", "创直播间-五人", null, null));
                    XQRoomSpecialActivity.startActivity(activity,createRoom.getRid(),roomType,true);
                    break;
                case "6":
                    userPresenter.traceAll(DeviceUtil.getTrackMap(activity,
                            "1012141400000", "相亲页面", "创直播间-语音", null, null));
                    XQRoomAudioActivity.startActivity(activity,createRoom.getRid(),roomType,true);
                    break;
            }
        }else {
            EventBus.getDefault().post(new CustomEvent(20031,ParseErrorUtil.parseError(createRoom.getError())));
        }
    }
    /**
     * Carries the type sent with the request, so the reply is routed by what was asked for; like
     * SpecialApplyHandler it ignores replies once the fragment is unreachable or not added.
     */
    private static class CreateRoomHandler implements OnDataHandler{
        private WeakReference<XQFragmentNew> fragmentRef;
        private String roomType;
        private CreateRoomHandler(XQFragmentNew fragment,String roomType) {
            fragmentRef = new WeakReference<>(fragment);
            this.roomType = roomType;
        }
        @Override
        public void onData(PomeloMessage.Message msg) {
            if (fragmentRef.get() != null && fragmentRef.get().isAdded()){
                fragmentRef.get().parseCreateRoom(msg,roomType);
            }
        }
    }
    /**
     * Sends name and type to the create-room route, with the reply going to CreateRoomHandler. A
     * failure to build or send is only logged, so the user sees nothing in that case.
     */
    private void createRoom(String name,final String roomType){
        try {
            JSONObject object = new JSONObject();
            object.put("name",name);
            object.put("roomType",roomType);
            XQApplication.getClient(activity).request("hall.hallHandler.createRoom", object.toString(), new CreateRoomHandler(XQFragmentNew.this,roomType));
        }catch (Exception e){
            Log.d(TAG, "createRoom:Fail "+e.getMessage()+e.getCause());
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }


    /**
     * Shares a web page link to a chat through the WeChat SDK. It stops with a prompt if the
     * client app is not installed; otherwise it wraps the URL, title, description and a logo
     * thumbnail into one send request.
     */
    public void shareToWX(){
        IWXAPI api = WXAPIFactory.createWXAPI(activity,"YOUR_WECHAT_APP_ID");
        if(!api.isWXAppInstalled()) {
            ToastUtil.show(activity,"请先安装微信客户端");
            return;
        }
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = "https://stage.example/activity/index.html?type=xq_hunter";

        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = "网页标题网页标题网页标题网页标题网页标题网页标题网页标题网页标题网页标题网页标题网页标题网页标题网页标题网页标题网页标题网页标题网页标题网页标题网页标题网页标题网页标题网页标题网页标题网页标题网页标题网页标题网页标题网页标题网页标题网页标题网页标题 ";
        msg.description = "网页描述网页描述网页描述网页描述网页描述网页描述网页描述网页描述网页描述网页描述网页描述网页描述网页描述网页描述网页描述网页描述网页描述网页描述网页描述网页描述网页描述网页描述网页描述网页描述网页描述网页描述网页描述网页描述网页描述网页描述网页描述网页描述";
        Bitmap thumb = BitmapFactory.decodeResource(getResources(),R.drawable.logo);
        msg.thumbData = FileUtil.parseBmpToBytes2(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        // WXSceneSession sends to a single chat rather than to the timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    private ArrayList<Share> shareList;
    /**
     * Loads the bundled share JSON array into shareList, one Share per element via Gson. Any
     * exception ends parsing without a message; if it happens partway through the loop, shareList
     * keeps the entries parsed so far.
     */
    private void parseShare(){
        try {
            InputStream inputStream = getResources().openRawResource(R.raw.share);
            byte[] buffer;
            try {
                // The resource is read into a buffer sized by available(), and new String(buffer)
                // decodes it with the platform default charset.
                int len = inputStream.available();
                buffer = new byte[len];
                inputStream.read(buffer);
            } finally {
                inputStream.close();
            }
            String temp = new String(buffer);
            JSONArray jsonArray = new JSONArray(temp);
            Gson gson = new Gson();
            shareList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++){
                Share share = gson.fromJson(jsonArray.get(i).toString(),Share.class);
                shareList.add(share);
            }
        }catch (Exception e){
        }

    }

    /**
     * UserView callbacks from the presenter; this fragment takes no action on the results of its
     * traceAll calls.
     */
    @Override
    public void success(int tag, Object data) {

    }

    @Override
    public void failed(String msg) {

    }

    private void share(final Share share, Bitmap bitmap){
    }

}
