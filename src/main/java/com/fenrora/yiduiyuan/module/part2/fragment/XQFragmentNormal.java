/*
 * Shows a two-column grid of rooms with a banner header, a top block of up to four rooms, a paged
 * main list below it, and a search overlay that shows at most one room. Room-list and search
 * requests go out through the client from XQApplication. Their replies come back through small
 * handler classes that repost them as CustomEvent objects, so list and view updates happen in
 * onEvent. The page field is shared state: getRoomList increments it before each request, and
 * onEvent uses it to decide whether to rebuild the lists or append to them. Banner data arrives
 * from UserPresenter in success, which also stores wallet icons and toast settings and
 * rebroadcasts them on EventBus.
 */
package com.fenrora.yiduiyuan.module.part2.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.stx.xhb.xbanner.XBanner;
import com.fenrora.yiduiyuan.MainActivity;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.adapter.RoomType12Adapter;
import com.fenrora.yiduiyuan.base.BannerInfo;
import com.fenrora.yiduiyuan.base.WebActivity;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.module.part2.activity.ActivityAllActivity;
import com.fenrora.yiduiyuan.module.part2.activity.BlessActivity;
import com.fenrora.yiduiyuan.module.part2.activity.InviteActivity;
import com.fenrora.yiduiyuan.module.part2.activity.NewYearActivity;
import com.fenrora.yiduiyuan.module.part2.activity.RecommendActivity;
import com.fenrora.yiduiyuan.module.part2.activity.VipActiveActivity;
import com.fenrora.yiduiyuan.module.part2.activity.XQRoomActivity;
import com.fenrora.yiduiyuan.module.part3.activity.InviteNewActivity;
import com.fenrora.yiduiyuan.module.part3.activity.UserDiamondActivity;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.shortResponse.BannerResponse;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.response.socketResponse.XQList;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.DeviceUtil;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.util.ParseErrorUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class XQFragmentNormal extends Fragment implements UserView {
    /**
     * Set in onAttach by casting the host context, so the fragment can only be attached to a
     * MainActivity. Every click handler, dialog and request uses it as the Context.
     */
    private MainActivity activity;

    private static final String TAG = "XQFragment";
    private RecyclerView recyclerView1;
    private XRecyclerView recyclerView2;
    /**
     * Number of the room-list page last requested. At 0, the next getRoomList call asks for page
     * 1, which rebuilds both lists instead of appending.
     */
    private int page;
    private RoomType12Adapter adapter1;
    private RoomType12Adapter adapter2;
    /**
     * Top block shown inside the header. It is filled only from page 1 replies and holds at most
     * four rooms.
     */
    private ArrayList<XQList.RoomList> mList1;
    /**
     * Main paged list. It holds the page 1 rooms after the first four, plus every room from later
     * pages.
     */
    private ArrayList<XQList.RoomList> mList2;
    /**
     * Up to four rooms that have both a guest avatar and a guest nickname. It is rebuilt after
     * each list reply and handed to RecommendActivity on event 20021.
     */
    private ArrayList<XQList.RoomList> recommendList;

    private XBanner xbanner;
    private ArrayList<BannerInfo> bannerList;

    private View layout_search2;
    private View searchNoResultImage2;
    private View searchNoResultTip2;
    /**
     * Holds at most one room, the result of the latest search.
     */
    private ArrayList<XQList.RoomList> searchList2;
    private RoomType12Adapter searchAdapter2;

    public XQFragmentNormal() {
    }

    public static XQFragmentNormal NewInstance(Bundle bundle) {
        XQFragmentNormal fragmentNormal = new XQFragmentNormal();
        fragmentNormal.setArguments(bundle);
        return fragmentNormal;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a MainActivity.
        activity = (MainActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registration happens when the view is created, so every reply reposted by the handler
        // classes reaches this fragment only while this subscription is active.
        EventBus.getDefault().register(this);
        // The presenter reports back through the UserView methods success and failed. It is
        // detached again in onDestroy.
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);
        View view = inflater.inflate(R.layout.fragment_part_xq_normal_special2, container, false);
        // The header holds the banner and the top grid. Because it is added to recyclerView2
        // below, both scroll as part of the main list.
        View header = inflater.inflate(R.layout.layout_header_xq, container, false);
        xbanner = header.findViewById(R.id.xbanner);
        recyclerView1 = header.findViewById(R.id.recyclerView1);
        recyclerView2 = view.findViewById(R.id.recyclerView2);
        recyclerView1.setLayoutManager(new GridLayoutManager(activity, 2));
        recyclerView2.setLayoutManager(new GridLayoutManager(activity, 2));
        // Pull-to-refresh sets page to 0 so the next request fetches page 1. It also re-enables
        // load-more, which a short reply may have turned off, and reloads the banner. Load-more
        // only asks for the next page.
        recyclerView2.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                recyclerView2.setLoadingMoreEnabled(true);
                page = 0;
                getBanner();
                getRoomList();
            }

            @Override
            public void onLoadMore() {
                getRoomList();
            }
        });
        recyclerView2.setLoadingMoreEnabled(true);

        mList1 = new ArrayList<>();
        mList2 = new ArrayList<>();
        recommendList = new ArrayList<>();
        adapter2 = new RoomType12Adapter(activity, mList2, new OnItemClickHandler() {
            @Override
            public void onItemClick(int position) {
                XQList.RoomList room = mList2.get(position);
                Log.d(TAG, "onItemClick: " + room.getName());
                // Only room types "1" and "2" can be opened; any other type shows a toast.
                if ("1".equals(room.getRoomType()) || "2".equals(room.getRoomType())) {
                    // When the stored userId equals the room id, the user opens their own room and
                    // enters with the owner flag set to true.
                    if (Preference.getString(activity, "userId").equals(room.getRid())) {
                        XQRoomActivity.startActivity(getContext(), room.getRid(), room.getRoomType(), true, false);
                    } else {
                        // && binds tighter than ||, so the check path runs when the stored role is
                        // neither 2 nor 3, or when userHide is 1. For example, role 2 with
                        // userHide 0 enters directly, while role 2 with userHide 1 on a type "2"
                        // room gets the dialog from checkSpecialRoomCondition.
                        if (Preference.getInt(activity, "userRole") != 2 && Preference.getInt(activity, "userRole") != 3 || Preference.getInt(activity, "userHide") == 1) {
                            if ("2".equals(room.getRoomType())) {
                                checkSpecialRoomCondition(room.getRid());
                            } else {
                                XQRoomActivity.startActivity(getContext(), room.getRid(), room.getRoomType(), false, false);
                            }
                        } else {
                            XQRoomActivity.startActivity(getContext(), room.getRid(), room.getRoomType(), false, false);
                        }
                    }
                } else {
                    ToastUtil.show(activity, "暂不支持此房间类型");
                }
            }
        });
        // Applies the same opening rules as the main list's handler, but to rooms in the top
        // block.
        adapter1 = new RoomType12Adapter(activity, mList1, new OnItemClickHandler() {
            @Override
            public void onItemClick(int position) {//顶部content的列表条目
                XQList.RoomList room = mList1.get(position);
                Log.d(TAG, "onItemClick: " + room.getName());
                if ("1".equals(room.getRoomType()) || "2".equals(room.getRoomType())) {
                    if (Preference.getString(activity, "userId").equals(room.getRid())) {
                        XQRoomActivity.startActivity(getContext(), room.getRid(), room.getRoomType(), true, false);
                    } else {
                        if (Preference.getInt(activity, "userRole") != 2 && Preference.getInt(activity, "userRole") != 3 || Preference.getInt(activity, "userHide") == 1) {
                            if ("2".equals(room.getRoomType())) {
                                checkSpecialRoomCondition(room.getRid());
                            } else {
                                XQRoomActivity.startActivity(getContext(), room.getRid(), room.getRoomType(), false, false);
                            }
                        } else {
                            XQRoomActivity.startActivity(getContext(), room.getRid(), room.getRoomType(), false, false);
                        }
                    }
                } else {
                    ToastUtil.show(activity, "暂不支持此房间类型");
                }
            }
        });

        // Nested scrolling is off for both grids, so the header grid moves only as part of
        // recyclerView2.
        recyclerView1.setNestedScrollingEnabled(false);
        recyclerView2.setNestedScrollingEnabled(false);
        recyclerView1.setAdapter(adapter1);
        recyclerView2.setAdapter(adapter2);
        recyclerView2.addHeaderView(header);

        RecyclerView searchRecyclerView = view.findViewById(R.id.searchRecyclerView2);
        layout_search2 = view.findViewById(R.id.layout_search2);
        // Setting even a null listener makes the overlay clickable, so taps on it are consumed
        // instead of reaching the lists beneath.
        layout_search2.setOnClickListener(null);
        searchNoResultImage2 = view.findViewById(R.id.searchNoResultImage2);
        searchNoResultTip2 = view.findViewById(R.id.searchNoResultTip2);
        Button buttonToHall = view.findViewById(R.id.btn_back_to_hall2);
        searchList2 = new ArrayList<>();
        searchAdapter2 = new RoomType12Adapter(activity, searchList2, new OnItemClickHandler() {
            @Override
            public void onItemClick(int position) {
                XQList.RoomList room = searchList2.get(position);
                Log.d(TAG, "onItemClick: " + room.getName());
                // There is no room type check here because EVENT_ROOM_SEARCH1 only ever adds rooms of type "1"
                // to searchList2.
                if (Preference.getString(activity, "userId").equals(room.getRid())) {
                    XQRoomActivity.startActivity(getContext(), room.getRid(), room.getRoomType(), true, false);
                } else {
                    if (Preference.getInt(activity, "userRole") != 2 && Preference.getInt(activity, "userRole") != 3 || Preference.getInt(activity, "userHide") == 1) {
                        if ("2".equals(room.getRoomType())) {
                            checkSpecialRoomCondition(room.getRid());
                        } else {
                            XQRoomActivity.startActivity(activity, room.getRid(), room.getRoomType(), false, false);
                        }
                    } else {
                        XQRoomActivity.startActivity(getContext(), room.getRid(), room.getRoomType(), false, false);
                    }
                }
            }
        });
        searchRecyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        searchRecyclerView.setAdapter(searchAdapter2);
        buttonToHall.setText("返回大厅");
        // Closing the overlay restores the three views that EVENT_ROOM_SEARCH1 hid. The last
        // result stays in searchList2 until the next search replaces it.
        buttonToHall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_search2.setVisibility(View.GONE);
                recyclerView2.setVisibility(View.VISIBLE);
                recyclerView1.setVisibility(View.VISIBLE);
                xbanner.setVisibility(View.VISIBLE);
            }
        });

        // Only the banner is requested here. Room lists are requested from the refresh listener
        // and from events 5001 and 5000.
        getBanner();
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Auto-play runs only between onResume and onStop, so the banner does not rotate while the
        // fragment is stopped.
        xbanner.startAutoPlay();
    }

    private void getBanner() {
        userPresenter.getBanner();
    }


    @Override
    public void onStop() {
        super.onStop();
        xbanner.stopAutoPlay();
    }

    @Override
    public void onDestroy() {
        // Undoes the presenter attach and the EventBus registration made in onCreateView.
        userPresenter.detachView();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on the main thread, so replies reposted by the handler classes can touch views here.
     * Cases are chosen by the numeric event type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent event) {
        Log.d("onEvent", "onEvent: " + event.getType());
        switch (event.getType()) {
            case 2000://刷新banner
                getBanner();
                break;
            case 5001://刷新房间列表
                // Performs the same reset as pull-to-refresh, but without reloading the banner.
                page = 0;
                recyclerView2.setLoadingMoreEnabled(true);
                getRoomList();
                break;
            // Handles the reply to getRoomList, posted by RoomListHandler. page already holds the
            // number of the page this reply answers, because getRoomList increments it before
            // sending.
            case 20034://获取房间列表
                if (recyclerView2 != null) {
                    // Ends any pull-to-refresh spinner, whether or not the reply succeeded.
                    recyclerView2.refreshComplete();
                }
                XQList xqList = new Gson().fromJson(event.getMessage().getBodyJson().toString(), XQList.class);
                // A page 1 reply clears both lists before the code and error fields are checked.
                if (page == 1) {
                    mList1.clear();
                    mList2.clear();
                }
                if (xqList.getCode() == 0 && xqList.getError() == 0) {
                    if (page == 1) {
                        // Page 1 keeps only type "1" rooms. The first four go to the top block and
                        // the rest go to the main list. For example, a reply with 10 type "1"
                        // rooms gives 4 in mList1 and 6 in mList2.
                        for (XQList.RoomList roomList : xqList.getRoomList()) {
                            if ("1".equals(roomList.getRoomType())) {
                                if (mList1.size() < 4) {
                                    mList1.add(roomList);
                                } else {
                                    mList2.add(roomList);
                                }
                            }
                        }
                        // For page 1, load-more is turned off when the reply holds fewer than 96
                        // rooms, counted over the whole reply before type filtering. Later pages
                        // compare against 100.
                        if (xqList.getRoomList().size() < 96) {
                            recyclerView2.setLoadingMoreEnabled(false);
                        }
                        adapter1.setData(mList1);
                        adapter2.setData(mList2);
                    } else {
                        if (xqList.getRoomList().size() < 100) {
                            recyclerView2.setLoadingMoreEnabled(false);
                        }
                        // Later pages are appended to mList2 without any room-type filter.
                        mList2.addAll(xqList.getRoomList());
                        adapter2.setData(mList2);
                    }
                }

                // Recommendations are rebuilt on every list reply. Qualifying rooms are taken from
                // the top block first, then from the main list, stopping at four. For example,
                // with two qualifying rooms in mList1, the loop over mList2 adds up to two more.
                recommendList.clear();
                for (XQList.RoomList roomList : mList1){
                    if (FormatUtil.isNotEmpty(roomList.getGuestAvatar()) && FormatUtil.isNotEmpty(roomList.getGuestNickName())){
                        recommendList.add(roomList);
                    }
                    if (recommendList.size() == 4){
                        break;
                    }
                }

                if (recommendList.size() < 4){
                    for (XQList.RoomList roomList : mList2){
                        if (FormatUtil.isNotEmpty(roomList.getGuestAvatar()) && FormatUtil.isNotEmpty(roomList.getGuestNickName())){
                            recommendList.add(roomList);
                        }
                        if (recommendList.size() == 4){
                            break;
                        }
                    }
                }
                // Posts this same list instance, which the next list reply clears and refills.
                EventBus.getDefault().post(new CustomEvent(20022, recommendList, true));
                break;
            case 20021:
                // Opens RecommendActivity with the current recommendations, which are empty until
                // the first list reply arrives.
                RecommendActivity.startActivity(activity, recommendList);
                break;
            case 3000:
                // The event content is sent as the owner user id of the room to search for.
                searchRoom(event.getContent());
                break;
            case CustomEvent.EVENT_ROOM_SEARCH1://搜索到的房间
                // A search reply hides the banner and both grids and shows the overlay, even when
                // nothing matched.
                layout_search2.setVisibility(View.VISIBLE);
                recyclerView2.setVisibility(View.GONE);
                recyclerView1.setVisibility(View.GONE);
                xbanner.setVisibility(View.GONE);
                XQList.RoomList room = new Gson().fromJson(event.getMessage().getBodyJson().toString(), XQList.RoomList.class);
                searchList2.clear();
                // A reply counts as a result only if it has a non-empty rid and room type "1".
                // Anything else shows the no-result image and tip.
                if (FormatUtil.isNotEmpty(room.getRid()) && "1".equals(room.getRoomType())) {
                    searchList2.add(room);
                    searchNoResultTip2.setVisibility(View.GONE);
                    searchNoResultImage2.setVisibility(View.GONE);
                } else {
                    searchNoResultTip2.setVisibility(View.VISIBLE);
                    searchNoResultImage2.setVisibility(View.VISIBLE);
                }
                searchAdapter2.setData(searchList2);
                break;
            case 5000:
                // Reloads from page 1 only when the two lists together hold fewer than 50 rooms.
                // For example, 4 in the top block plus 30 in the main list gives 34 and triggers a
                // reload, while 4 plus 60 does not.
                if (mList1.size() + mList2.size() < 50){
                    page = 0;
                    recyclerView2.setLoadingMoreEnabled(true);
                    getRoomList();
                }
                break;
            default:
        }
    }

    @Override
    public void success(int requestCode, Object result) {
        if (requestCode == 10050) {//获取banner
            if (result instanceof BannerResponse) {
                BannerResponse response = (BannerResponse) result;
                // The field is replaced, not appended to, and the click listener below reads it at
                // click time, so clicks index the latest list.
                bannerList = new ArrayList<>();
                if (response.getBannerList() != null) {
                    for (BannerResponse.BannerList bl : response.getBannerList()) {
                        BannerInfo bannerInfo = new BannerInfo();
                        bannerInfo.setId(bl.getId());
                        bannerInfo.setImg(bl.getImg());
                        // The image name is appended to a fixed CDN prefix. The resulting path is
                        // what gets loaded and what the click handler matches keywords against.
                        bannerInfo.setPath("https://cdn.example/pic/banner/" + bl.getImg());
                        bannerInfo.setType(bl.getType());
                        bannerInfo.setUrl(bl.getUrl());
                        bannerList.add(bannerInfo);
                    }
                }
                Preference.saveString(activity, "key_url_college", response.getCollegeUrl());
                Preference.saveString(activity, "key_url_exam", response.getExamListUrl());
                //钱包的第一个图标
                try {
                    // Each wallet list is saved as a JSON string in Preference and also posted as
                    // a BannerInfo list. Its own try block means a JSON failure here skips only
                    // this block, not the second wallet list or the main banner.
                    JSONArray arr1 = new JSONArray();
                    ArrayList<BannerInfo> bannerList1 = new ArrayList<>();
                    if (response.getWalletBannerList() != null) {
                        for (BannerResponse.BannerList bl : response.getWalletBannerList()) {
                            BannerInfo bannerInfo = new BannerInfo();
                            bannerInfo.setId(bl.getId());
                            bannerInfo.setImg(bl.getImg());
                            bannerInfo.setPath("https://cdn.example/pic/banner/" + bl.getImg());
                            bannerInfo.setType(bl.getType());
                            bannerInfo.setUrl(bl.getUrl());
                            JSONObject bannerObj = new JSONObject();
                            bannerObj.put("id", bl.getId());
                            bannerObj.put("img", bl.getImg());
                            bannerObj.put("path", "https://cdn.example/pic/banner/" + bl.getImg());
                            bannerObj.put("type", bl.getType());//type=2为链接
                            bannerObj.put("url", bl.getUrl());
                            arr1.put(bannerObj);
                            bannerList1.add(bannerInfo);
                        }
                    }
                    Preference.saveString(activity, "key_tag_wallet1", arr1.toString());
                    Log.d(TAG, "success: arr1==" + arr1.toString());
                    EventBus.getDefault().post(new CustomEvent(40009, bannerList1));
                } catch (Exception ignored) {
                }
                //钱包的第二个图标栏
                try {
                    // Does the same as the first wallet block for the second list, which also
                    // carries title and content. It is saved under its own key and posted as event
                    // 40012.
                    JSONArray arr2 = new JSONArray();
                    ArrayList<BannerInfo> bannerList2 = new ArrayList<>();
                    if (response.getWallteGames() != null) {
                        for (BannerResponse.BannerList bl : response.getWallteGames()) {
                            BannerInfo bannerInfo = new BannerInfo();
                            bannerInfo.setId(bl.getId());
                            bannerInfo.setImg(bl.getImg());
                            bannerInfo.setPath("https://cdn.example/pic/banner/" + bl.getImg());
                            bannerInfo.setType(bl.getType());
                            bannerInfo.setUrl(bl.getUrl());
                            bannerInfo.setTitle(bl.getTitle());
                            bannerInfo.setContent(bl.getContent());
                            JSONObject bannerObj = new JSONObject();
                            bannerObj.put("id", bl.getId());
                            bannerObj.put("img", bl.getImg());
                            bannerObj.put("path", "https://cdn.example/pic/banner/" + bl.getImg());
                            bannerObj.put("type", bl.getType());
                            bannerObj.put("url", bl.getUrl());
                            bannerObj.put("title", bl.getTitle());
                            bannerObj.put("content", bl.getContent());
                            arr2.put(bannerObj);
                            bannerList2.add(bannerInfo);
                        }
                    }
                    Preference.saveString(activity, "key_tag_wallet2", arr2.toString());
                    Log.d(TAG, "success: arr2==" + arr2.toString());
                    EventBus.getDefault().post(new CustomEvent(40012, bannerList2));
                } catch (Exception ignored) {
                }

                // The toast fields from the response are only forwarded, as a Bundle on event
                // 44444; this fragment does not show them.
                Bundle bundle = new Bundle();
                bundle.putString("toastImg", response.getToastImg());
                bundle.putString("toastType", response.getToastType());
                bundle.putString("toastUrl", response.getToastUrl());
                bundle.putBoolean("toastForce", response.isToastForce());
                EventBus.getDefault().post(new CustomEvent(44444, bundle));

                // An empty banner list hides the banner instead of showing an empty carousel.
                if (bannerList.size() > 0) {
                    xbanner.setVisibility(View.VISIBLE);
                    xbanner.setBannerData(bannerList);
                    xbanner.loadImage(new XBanner.XBannerAdapter() {
                        @Override
                        public void loadBanner(XBanner banner, Object model, View view, int position) {
                            if (model instanceof BannerInfo) {
                                // Loads each BannerInfo path into the page's ImageView, passing
                                // 8dp converted to pixels.
                                ImageUtil.showImg(activity, ((BannerInfo) model).getPath(), (ImageView) view, false, FormatUtil.Dp2Px(activity, 8.0F));
                            }
                        }
                    });
                    xbanner.setOnItemClickListener(new XBanner.OnItemClickListener() {
                        @Override
                        public void onItemClick(XBanner banner, Object model, View view, int position) {
                            BannerInfo info = bannerList.get(position);
                            // Records a tracking entry for the clicked banner id before any
                            // navigation.
                            userPresenter.traceAll(DeviceUtil.getTrackMap(activity, "1012110000000", "相亲页面",
                                    "banner", null, String.format("%s", info.getId())));
                            // Type 2 with a non-empty URL opens a web page and skips the path
                            // checks.
                            if (info.getType() == 2 && FormatUtil.isNotEmpty(info.getUrl())) {//需要跳转
                                WebActivity.startActivity(activity, info.getUrl());
                                return;
                            }
                            String imgPath = bannerList.get(position).getPath();
                            // Otherwise, the target is the first keyword the image path contains,
                            // checked in this order. A path containing none of them does nothing.
                            if (FormatUtil.isNotEmpty(imgPath)) {
                                if (imgPath.contains("shituReward")) {
                                    InviteActivity.startActivity(activity);
                                } else if (imgPath.contains("vipActivity")) {
                                    VipActiveActivity.startActivity(activity);
                                } else if (imgPath.contains("activityAll")) {
                                    ActivityAllActivity.startActivity(activity);
                                } else if (imgPath.contains("collectCard")) {
                                    NewYearActivity.startActivity(activity);
                                } else if (imgPath.contains("xq_banner_blessing")) {
                                    BlessActivity.startActivity(activity);
                                } else if (imgPath.contains("ipShare")){
                                    EventBus.getDefault().post(new CustomEvent(20025));
                                } else if (imgPath.contains("shareCash")){
                                    EventBus.getDefault().post(new CustomEvent(20026));
                                }
                            } else if (FormatUtil.isNotEmpty(info.getImg()) && info.getImg().contains("wallet_invite")) {
                                InviteNewActivity.startActivity(activity);
                            }
                        }
                    });
                } else {
                    xbanner.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void failed(String message) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroyView() {
        // Stops event delivery when the view is torn down, since onEvent writes to views created
        // in onCreateView.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void getRoomList() {
        try {
            // page is incremented before the request is built, so it names the page being fetched.
            // After onRefresh sets it to 0, this call fetches page 1.
            page++;
            JSONObject json = new JSONObject();
            // The room type code and page size are fixed. The limit of 100 matches the threshold
            // that onEvent applies to later pages.
            json.put("roomType", "101");
            json.put("limit", 100);
            ArrayList<String> rids = new ArrayList<>();
            // From the second page on, the rids already held in mList1 and mList2 go with the
            // request.
            if (page != 1) {
                for (XQList.RoomList room : mList1) {
                    rids.add(room.getRid());
                }
                for (XQList.RoomList room : mList2) {
                    rids.add(room.getRid());
                }
            }
            // On page 1 the rids list is empty, so no rids key is sent.
            if (rids.size() > 0) {
                json.put("rids", rids);
            }
            // The reply arrives asynchronously through RoomListHandler, which reposts it as event
            // 20034.
            XQApplication.getClient(activity)
                    .request("hall.hallHandler.getRoomList", json.toString(),
                            new RoomListHandler(this));
        } catch (Exception e) {
            // If the request cannot be built or sent, the main list is emptied and redrawn, and
            // page stays incremented.
            Log.d(TAG, "getRoomList: " + e.getMessage() + e.getCause());
            mList2.clear();
            adapter2.notifyDataSetChanged();
        }
    }

    private void searchRoom(String ownerUid) {
        try {
            JSONObject json = new JSONObject();
            json.put("ownerUid", ownerUid);
            // The search is limited to room type "1" in the request as well as in the reply check
            // in onEvent.
            json.put("roomType", "1");
            XQApplication.getClient(activity)
                    .request("hall.hallHandler.roomSearch", json.toString(),
                            new RoomSearchHandler(this));
        } catch (Exception e) {
            // Failures are reported by posting event 15001, not by a toast here.
            EventBus.getDefault().post(new CustomEvent(15001));
        }
    }

    private UserPresenter userPresenter;

    /**
     * Holds the fragment weakly so a pending request does not keep it alive. A reply that arrives
     * after the fragment is gone or no longer added is dropped.
     */
    private static class RoomListHandler implements OnDataHandler {
        private WeakReference<XQFragmentNormal> fragment;

        private RoomListHandler(XQFragmentNormal activity) {
            this.fragment = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            if (fragment.get() != null && fragment.get().isAdded()) {
                Log.d(TAG, "onData: " + data.getBodyJson().toString());
                // Forwards the raw message; parsing happens in onEvent.
                EventBus.getDefault().post(new CustomEvent(20034, data));
            }
        }
    }

    /**
     * Follows the same weak-reference pattern for search replies, forwarding them as
     * EVENT_ROOM_SEARCH1.
     */
    private static class RoomSearchHandler implements OnDataHandler {
        private WeakReference<XQFragmentNormal> fragment;

        private RoomSearchHandler(XQFragmentNormal activity) {
            this.fragment = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            if (fragment.get() != null && fragment.get().isAdded()) {
                EventBus.getDefault().post(new CustomEvent(CustomEvent.EVENT_ROOM_SEARCH1, data));
            }
        }
    }

    /**
     * Reads the stored gender and diamond balance. Users whose gender value is not 2 need a
     * balance of at least 20 to get the apply dialog; with 19 they are offered UserDiamondActivity
     * instead. Gender 2 gets the apply dialog with no balance check.
     */
    private void checkSpecialRoomCondition(String rid) {
        if (Preference.getInt(activity, "userGender") != 2) {
            if (Preference.getInt(activity, "diamond") >= 20) {
                new AlertDialog.Builder(activity)
                        .setMessage("专属相亲只允许申请后上麦（上麦后将消耗20爱心/1分钟）")
                        .setPositiveButton("立即申请", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The apply request is sent only from the positive button; the
                                // negative button just closes the dialog.
                                applySpecialRoom(rid);
                                dialog.dismiss();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            } else {
                new AlertDialog.Builder(activity)
                        .setMessage("专属相亲上麦后将消耗20爱心/1分钟，您的余额不足，是否前去充值？")
                        .setPositiveButton("去充值", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UserDiamondActivity.startActivity(activity);
                                dialog.dismiss();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        } else {
            new AlertDialog.Builder(activity)
                    .setMessage("专属相亲只允许申请后上麦")
                    .setPositiveButton("立即申请", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            applySpecialRoom(rid);
                            dialog.dismiss();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        }
    }

    /**
     * Sends the apply request, and the outcome comes back through SpecialRoomApplyHandler. Only a
     * failure to build or send the request shows a toast here.
     */
    private void applySpecialRoom(String rid) {
        try {
            JSONObject json = new JSONObject();
            json.put("rid", rid);
            XQApplication.getClient(activity).request("hall.hallHandler.speakerExclusiveApply", json.toString(), new SpecialRoomApplyHandler(this));
        } catch (Exception e) {
            Log.d(TAG, "applySpecialRoom: " + e.getMessage() + e.getCause());
            ToastUtil.show(activity, "申请失败，请稍后重试");
        }
    }

    /**
     * Parses the reply as a BaseResponse. Code 200 posts event 12001, and any other code posts
     * 15004 with the error text from ParseErrorUtil. Nothing is posted once the fragment is gone
     * or no longer added.
     */
    private static class SpecialRoomApplyHandler implements OnDataHandler {
        private WeakReference<XQFragmentNormal> fragment;

        private SpecialRoomApplyHandler(XQFragmentNormal activity) {
            this.fragment = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            if (fragment.get() != null && fragment.get().isAdded()) {
                BaseResponse response = new Gson().fromJson(data.getBodyJson().toString(), BaseResponse.class);
                if (response.getCode() == 200) {
                    EventBus.getDefault().post(new CustomEvent(12001));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15004, ParseErrorUtil.parseError(response.getError())));
                }
            }
        }
    }
}
