/*
 * Shows one user's profile page and lets the viewer act on it: send gifts, open a chat, enter the
 * user's live room, remove a lover binding, and like, delete, mark or share the user's posts.
 * initView builds the unbind dialog and the presenter, loads the gift catalogue and then asks the
 * presenter for the profile. That result arrives in success, which inflates the ViewStub through
 * inflateView and fills the views, so most view fields stay null until then. Later presenter
 * results also arrive in success, keyed by a type code. Socket requests made through the app
 * client report back by posting CustomEvent objects, which onEvent handles on the main thread.
 * operatePos, mList and the gift lists are shared between click handlers and these callbacks, and
 * the cached diamond balance is lowered locally after gifts and unbinding.
 */
package com.fenrora.yiduiyuan.module.part2.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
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
import com.fenrora.yiduiyuan.adapter.TrendMineAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_FragPagerAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_GiftAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_GiftForUserAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_UserDetailInfoAdapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.Gift;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.module.part1.activity.ChatRoomActivity;
import com.fenrora.yiduiyuan.module.part1.activity.DynamicDetailActivity;
import com.fenrora.yiduiyuan.module.part2.fragment.ImageFragment;
import com.fenrora.yiduiyuan.module.part3.activity.UserDiamondActivity;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.net.ImageTask;
import com.fenrora.yiduiyuan.response.shortResponse.MainPageResponse;
import com.fenrora.yiduiyuan.response.shortResponse.RankFansResponse;
import com.fenrora.yiduiyuan.response.shortResponse.TrendListResponse;
import com.fenrora.yiduiyuan.response.shortResponse.UserDetailInfo;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.DataUtil;
import com.fenrora.yiduiyuan.util.FileUtil;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.util.ParseErrorUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.CheckForTopScrollView;
import com.fenrora.yiduiyuan.widget.WrapContentLinearLayoutManager;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity for a single user's profile, keyed by the uid extra; it implements UserView so that
 * UserPresenter can deliver its results through success and failed.
 */
public class UserDetailPageActivity extends BaseActivity implements UserView {
    private static final String TAG = "UserDetailPageActivity";

    private TextView user_pager_indicator;
    private ViewPager pager;
    private TextView user_title;
    private TextView user_id;
    private TextView user_age;
    private TextView user_height;
    private TextView user_address;
    private TextView user_income;
    private TextView user_friend_declare;
    private TextView user_friend_condition;
    private TextView btn_confirm;
    private TextView text_part_xq;
    private View layout_part_xq;
    private View layout_fans2;


    private YDY_GiftAdapter YDYGiftAdapter;
    /**
     * Gifts offered in the send panel: the catalogue without id 100 and without entries whose show
     * value is not 1, after DataUtil processing. The selected flag on these Gift objects is the
     * panel's only selection state.
     */
    private ArrayList<Gift> mGiftList;

    private ImageView iv_fans1;
    private ImageView iv_fans2;
    private ImageView iv_fans3;
    private ImageView iv_fans4;
    private ImageView iv_fans5;


    private RecyclerView infoRecycler;
    /**
     * Rows for the detail list, rebuilt from scratch on each profile result so that only non-empty
     * fields appear.
     */
    private ArrayList<UserDetailInfo> infosList;

    private View layout_header;
    private View layout_header2;
    private TextView header_title;

    private View layout_gift;
    private CheckForTopScrollView scrollView;
    private TextView layout_gift_diamond_left;
    private RecyclerView layout_gift_recycler;
    private ImageView layout_gift_icon;
    private TextView layout_gift_title;
    private TextView layout_gift_title_sub;
    private ImageView layout_gift_icon_sub;

    /**
     * Full gift catalogue, taken from the application cache or the raw resource. It is used to
     * resolve ids to images and prices. parseGift fills it before the profile request, and
     * showGift returns early while it is null.
     */
    private ArrayList<Gift> giftList;
    /**
     * Per-profile gift tallies drawn by sendAdapter and receiveAdapter. In these lists each Gift's
     * diamond field holds a count taken from the profile's map, not a price.
     */
    private ArrayList<Gift> sendGiftList;
    private ArrayList<Gift> receiveGiftList;
    /**
     * Selectors for showGift: GIFT_SEND refills sendGiftList and GIFT_RECEIVE refills
     * receiveGiftList; any other value makes showGift do nothing.
     */
    private static final int GIFT_SEND = 0;
    private static final int GIFT_RECEIVE = 1;

    /**
     * Posts shown in the trend tab, created in inflateView. The adapter is handed this same list,
     * and success replaces or edits its entries in place before calling setData.
     */
    private ArrayList<TrendListResponse.TrendBean> mList;
    private TrendMineAdapter adapter;
    /**
     * Binding data from the last profile result. It feeds the unbind dialog, the iv_ql click and
     * the 2000 deduction in onEvent; it is null when the profile has none.
     */
    private MainPageResponse.LoverInfo loverInfo;

    private UserPresenter userPresenter;

    private String uid;
    /**
     * When true, the role badge stays hidden whatever the matchmaker value is.
     */
    private boolean hideTag;
    private MainPageResponse mainPageResponse;

    /**
     * Opens the profile for uid without a hideTag extra, so parseIntent reads hideTag as false.
     */
    public static void startActivity(Context context, String uid) {
        Intent intent = new Intent(context, UserDetailPageActivity.class);
        intent.putExtra("uid", uid);
        context.startActivity(intent);
    }

    /**
     * Same as the two-argument form, but also passes hideTag so the caller can suppress the role
     * badge.
     */
    public static void startActivity(Context context, String uid, boolean hideTag) {
        Intent intent = new Intent(context, UserDetailPageActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("hideTag", hideTag);
        context.startActivity(intent);
    }


    private ImageView user_role;
    private ImageView user_vip;
    private ImageView iv_qian;
    private ImageView iv_ql;
    private ImageView iv_ql_tag;
    private ImageView iv_ql_close;
    private ImageView iv_ql_icon;
    private TextView tv_ql_title;
    private TextView tv_ql_title_sub;
    private TextView tv_ql_cancel;
    private TextView tv_ql_confirm;

    /**
     * Unbind confirmation dialog, built once in initView and reused. Only its texts change, in
     * setQLInfo.
     */
    private AlertDialog qlDialog;
    private TextView user_team;
    /**
     * Set when the viewer sees the gift-to-befriend button. Closing the gift panel, finishing a
     * gift or leaving for recharge shows btn_confirm again only when this is true. Because of
     * that, the own-profile case, where the button is hidden, keeps its state.
     */
    private boolean canHide;
    TextView tv_fun1;
    View tv_fun11;
    TextView tv_fun2;
    View tv_fun22;
    View layout_part_info;
    RecyclerView dynamicRecyclerView;

    /**
     * Dispatches presenter results by type code and checks the data class before casting, so a
     * payload of the wrong class for a code is ignored. Codes that touch mList or adapter assume
     * inflateView has run; the trend list request is only made from inflateView. The like, unlike,
     * delete and check results act on operatePos, which the click that started the request stored.
     */
    @Override
    public void success(int type, Object data) {

        switch (type) {
            case 10008:
                if (data instanceof RankFansResponse) {
                    ArrayList<RankFansResponse.Fans> fansList = ((RankFansResponse) data).getFansList();
                    if (fansList != null && fansList.size() > 0) {
                        // Fills up to five fan slots from the ranking. If the first fan's score is
                        // above 1000, fans go to slots 1 to 5 in order. Otherwise slot 1 is left
                        // untouched and fans go to slots 2 to 5, so a fifth fan is dropped.
                        // Example: scores 1500 and 900 put the first fan in iv_fans1 and the
                        // second in iv_fans2; scores 800 and 600 put them in iv_fans2 and
                        // iv_fans3.
                        if (fansList.get(0).getScore() > 1000) {
                            for (int i = 0; i < fansList.size(); i++) {
                                switch (i) {
                                    case 0:
                                        showFansAvatar(iv_fans1, fansList.get(i).getAvatar(), fansList.get(i).getGender());
                                        iv_fans1.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                            }
                                        });
                                        break;
                                    case 1:
                                        showFansAvatar(iv_fans2, fansList.get(i).getAvatar(), fansList.get(i).getGender());
                                        break;
                                    case 2:
                                        showFansAvatar(iv_fans3, fansList.get(i).getAvatar(), fansList.get(i).getGender());
                                        break;
                                    case 3:
                                        showFansAvatar(iv_fans4, fansList.get(i).getAvatar(), fansList.get(i).getGender());
                                        break;
                                    case 4:
                                        showFansAvatar(iv_fans5, fansList.get(i).getAvatar(), fansList.get(i).getGender());
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } else {
                            for (int i = 0; i < fansList.size(); i++) {
                                switch (i) {
                                    case 0:
                                        showFansAvatar(iv_fans2, fansList.get(i).getAvatar(), fansList.get(i).getGender());
                                        break;
                                    case 1:
                                        showFansAvatar(iv_fans3, fansList.get(i).getAvatar(), fansList.get(i).getGender());
                                        break;
                                    case 2:
                                        showFansAvatar(iv_fans4, fansList.get(i).getAvatar(), fansList.get(i).getGender());
                                        break;
                                    case 3:
                                        showFansAvatar(iv_fans5, fansList.get(i).getAvatar(), fansList.get(i).getGender());
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }

                    }
                }
                break;
            case 20015:
                if (data instanceof TrendListResponse) {
                    ArrayList<TrendListResponse.TrendBean> trendBeans = ((TrendListResponse) data).getTrendList();
                    // Replaces the whole list rather than appending, so the tab shows exactly the
                    // posts in this result. A null trend list would make addAll throw.
                    mList.clear();
                    mList.addAll(trendBeans);
                    Log.d(TAG, "success:size " + mList.size());
                    adapter.setData(mList);
                }
                break;
            case 20017:
                if (data instanceof BaseResponse) {
                    TrendListResponse.TrendBean trendBean = mList.get(operatePos);
                    // Marks the post liked and raises its like count by one. The setLike overloads
                    // take a flag and a count, and the count is read through getLike. Example: a
                    // count of 4 becomes 5.
                    trendBean.setLike(true);
                    trendBean.setLike(trendBean.getLike() + 1);
                    mList.set(operatePos, trendBean);
                    adapter.setData(mList);
                }
                break;
            case 20018:
                if (data instanceof BaseResponse) {
                    TrendListResponse.TrendBean trendBean = mList.get(operatePos);
                    // Mirror of the like case: clears the flag and lowers the count by one, so 5
                    // becomes 4.
                    trendBean.setLike(false);
                    trendBean.setLike(trendBean.getLike() - 1);
                    mList.set(operatePos, trendBean);
                    adapter.setData(mList);
                }
                break;
            case 20019:
                if (data instanceof BaseResponse) {
                    // Removes the post at operatePos. Later posts shift down by one position, so a
                    // stale operatePos would now point at a different post.
                    mList.remove(operatePos);
                    adapter.setData(mList);
                }
                break;
            case 20020:
                if (data instanceof BaseResponse) {
                    TrendListResponse.TrendBean trendBean = mList.get(operatePos);
                    // Sets the post's check value to 1 in place, then redraws.
                    trendBean.setCheck(1);
                    mList.set(operatePos, trendBean);
                    adapter.setData(mList);
                }
                break;
            case 10002:
                if (data instanceof MainPageResponse) {
                    Log.d(TAG, "success: " + data.toString());
                    // A ViewStub can be inflated only once, so this branch relies on one profile
                    // result per activity. Every view field used below is assigned by inflateView
                    // at this point.
                    inflateView(viewStub.inflate());
                    final MainPageResponse page = (MainPageResponse) data;
                    // Kept so the iv_qian click handler can read the bless fields later, after
                    // this local has gone out of scope.
                    mainPageResponse = page;
                    user_title.setText(page.getNickName());
                    header_title.setText(page.getNickName());

                    if (FormatUtil.isNotEmpty(page.getBlessName()) && FormatUtil.isNotEmpty(page.getBlessContent())) {
                        iv_qian.setVisibility(View.VISIBLE);
                        ImageUtil.showImg(UserDetailPageActivity.this, R.drawable.ic_user_qian, iv_qian, false);
                    } else {
                        iv_qian.setVisibility(View.GONE);
                    }
                    iv_qian.setVisibility(View.GONE);
                    user_role.setVisibility(View.VISIBLE);
                    // Gender 2 selects the female icon and background; every other value,
                    // including an unset one, gets the male ones.
                    if (page.getGender() == 2) {
                        user_gender.setImageResource(R.drawable.ic_nv_u);
                        layout_gender_age.setBackgroundResource(R.drawable.bg_g_u_f);
                    } else {
                        user_gender.setImageResource(R.drawable.ic_nan_u);
                        layout_gender_age.setBackgroundResource(R.drawable.bg_g_u_m);
                    }
                    if (hideTag) {
                        user_role.setVisibility(View.GONE);
                    } else {
                        // Matchmaker 1 shows a badge chosen by gender, 2 and 3 show fixed badges,
                        // and any other value hides the badge made visible just above.
                        switch (page.getMatchmaker()) {
                            case 1:
                                if (page.getGender() == 2) {
                                    user_role.setImageResource(R.drawable.icon_hn_new);
                                } else {
                                    user_role.setImageResource(R.drawable.icon_yl_new);
                                }
                                break;
                            case 2:
                                user_role.setImageResource(R.drawable.icon_dd_new);
                                break;
                            case 3:
                                user_role.setImageResource(R.drawable.icon_jdd_new);
                                break;
                            default:
                                user_role.setVisibility(View.GONE);
                                break;
                        }
                    }
                    // Only the two known VIP strings show a badge; an unknown non-empty value
                    // hides it, as an empty one does.
                    if (FormatUtil.isNotEmpty(page.getVipType())) {
                        user_vip.setVisibility(View.VISIBLE);
                        switch (page.getVipType()) {
                            case "vip30":
                                user_vip.setImageResource(R.drawable.icon_tag_vip_30);
                                break;
                            case "vip7":
                                user_vip.setImageResource(R.drawable.icon_tag_vip_7);
                                break;
                            default:
                                user_vip.setVisibility(View.GONE);
                                break;
                        }
                    } else {
                        user_vip.setVisibility(View.GONE);
                    }

                    user_id.setText(String.format("伊对缘ID: %s", page.getUid()));
                    if (FormatUtil.isNotEmpty(page.getAge())) {
                        user_age.setText(String.format("%s", FormatUtil.isNotEmpty(page.getAge()) ? page.getAge() : "未知"));
                    } else {
                        user_age.setText("未知");
                    }
                    if (FormatUtil.isNotEmpty(page.getHeight())) {
                        user_height.setText(String.format("身高: %scm", FormatUtil.isNotEmpty(page.getHeight()) ? page.getHeight() : "未知"));
                    } else {
                        user_height.setText("身高: 未知");
                    }

                    // Missing income and location fall back to the placeholder text rather than
                    // staying blank.
                    user_income.setText(String.format("收入: %s", FormatUtil.isNotEmpty(page.getIncome()) ? page.getIncome() : "未知"));
                    user_address.setText(String.format("%s", FormatUtil.isNotEmpty(page.getLocation()) ? page.getLocation() : "未知"));
                    user_friend_declare.setText(FormatUtil.isNotEmpty(page.getDeclaration()) ? page.getDeclaration() : "暂无");


                    // Detail rows are added in this fixed order and only for non-empty fields, so
                    // the list can be empty and row positions differ between users. Example: a
                    // profile with only height and education yields two rows, height then
                    // education.
                    infosList = new ArrayList<>();
                    if (FormatUtil.isNotEmpty(page.getHeight())) {
                        UserDetailInfo userDetailInfo = new UserDetailInfo();
                        userDetailInfo.setName("身高");
                        userDetailInfo.setContent(page.getHeight());
                        infosList.add(userDetailInfo);
                    }

                    if (FormatUtil.isNotEmpty(page.getIncome())) {
                        UserDetailInfo userDetailInfo = new UserDetailInfo();
                        userDetailInfo.setName("收入");
                        userDetailInfo.setContent(page.getIncome());
                        infosList.add(userDetailInfo);
                    }

                    if (FormatUtil.isNotEmpty(page.getEducation())) {
                        UserDetailInfo userDetailInfo = new UserDetailInfo();
                        userDetailInfo.setName("学历");
                        userDetailInfo.setContent(page.getEducation());
                        infosList.add(userDetailInfo);
                    }

                    if (FormatUtil.isNotEmpty(page.getProfession())) {
                        UserDetailInfo userDetailInfo = new UserDetailInfo();
                        userDetailInfo.setName("职业");
                        userDetailInfo.setContent(page.getProfession());
                        infosList.add(userDetailInfo);
                    }

                    if (FormatUtil.isNotEmpty(page.getHouse())) {
                        UserDetailInfo userDetailInfo = new UserDetailInfo();
                        userDetailInfo.setName("住房情况");
                        userDetailInfo.setContent(page.getHouse());
                        infosList.add(userDetailInfo);
                    }

                    if (FormatUtil.isNotEmpty(page.getCharmPart())) {
                        UserDetailInfo userDetailInfo = new UserDetailInfo();
                        userDetailInfo.setName("魅力部位");
                        userDetailInfo.setContent(page.getCharmPart());
                        infosList.add(userDetailInfo);
                    }

                    if (FormatUtil.isNotEmpty(page.getBloodType())) {
                        UserDetailInfo userDetailInfo = new UserDetailInfo();
                        userDetailInfo.setName("血型");
                        userDetailInfo.setContent(page.getBloodType());
                        infosList.add(userDetailInfo);
                    }

                    if (FormatUtil.isNotEmpty(page.getMarryAfter())) {
                        UserDetailInfo userDetailInfo = new UserDetailInfo();
                        userDetailInfo.setName("与父母同居");
                        userDetailInfo.setContent(page.getMarryAfter());
                        infosList.add(userDetailInfo);
                    }

                    if (FormatUtil.isNotEmpty(page.getMarryBefore())) {
                        UserDetailInfo userDetailInfo = new UserDetailInfo();
                        userDetailInfo.setName("婚前同居");
                        userDetailInfo.setContent(page.getMarryBefore());
                        infosList.add(userDetailInfo);
                    }

                    // A new adapter and layout manager are attached on each profile result, bound
                    // to the freshly built infosList.
                    YDY_UserDetailInfoAdapter mAdapter = new YDY_UserDetailInfoAdapter(this, infosList);
                    infoRecycler.setLayoutManager(new WrapContentLinearLayoutManager(this));
                    infoRecycler.setAdapter(mAdapter);

                    // The live-room entry appears only when the profile is someone else's and it
                    // reports both a room id and a room type. Types 1, 2, 3, 5 and 6 get their own
                    // background. Any other type keeps the layout's default background but still
                    // shows the entry.
                    if (!Preference.getString(UserDetailPageActivity.this, "userId").equals(page.getUid()) && FormatUtil.isNotEmpty(page.getRid()) && FormatUtil.isNotEmpty(page.getRoomType())) {
                        layout_part_xq.setVisibility(View.VISIBLE);
                        switch (page.getRoomType()) {
                            case "1":
                                layout_part_xq.setBackgroundResource(R.drawable.bg_near_new_type1_r);
                                break;
                            case "2":
                                layout_part_xq.setBackgroundResource(R.drawable.bg_near_new_type2_r);
                                break;
                            case "3":
                                layout_part_xq.setBackgroundResource(R.drawable.bg_near_new_type3_r);
                                break;
                            case "5":
                                layout_part_xq.setBackgroundResource(R.drawable.bg_near_new_type5_r);
                                break;
                            case "6":
                                layout_part_xq.setBackgroundResource(R.drawable.bg_near_new_type6_r);
                                break;
                        }
                        // Type 6 gets the voice label, which matches the audio room screen it
                        // opens; every other type gets the video label.
                        if ("6".equals(page.getRoomType())) {
                            text_part_xq.setText("正在语音相亲");
                        } else {
                            text_part_xq.setText("正在视频相亲");
                        }

                        layout_part_xq.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The room type is read again at click time from the captured
                                // page. For type 2, users whose userRole is 2 or 3 enter directly
                                // unless userHide is 1, and everyone else goes through
                                // checkSpecialRoomCondition. Types 3 and 4 share one screen, and
                                // any unlisted type does nothing on click.
                                switch (page.getRoomType()) {
                                    case "1":
                                        XQRoomActivity.startActivity(UserDetailPageActivity.this, page.getRid(), page.getRoomType(), false, false);
                                        break;
                                    case "2":
                                        if ((Preference.getInt(UserDetailPageActivity.this, "userRole") != 2 && Preference.getInt(UserDetailPageActivity.this, "userRole") != 3) || Preference.getInt(UserDetailPageActivity.this, "userHide") == 1) {
                                            checkSpecialRoomCondition(page.getRid());
                                        } else {
                                            XQRoomActivity.startActivity(UserDetailPageActivity.this, page.getRid(), page.getRoomType(), false, false);
                                        }
                                        break;
                                    case "3":
                                    case "4":
                                        XQRoomSpecialActivity.startActivity(UserDetailPageActivity.this, page.getRid(), page.getRoomType(), false);
                                        break;
                                    case "5":
                                        XQRoomAngelActivity.startActivity(UserDetailPageActivity.this, page.getRid(), page.getRoomType(), false);
                                        break;
                                    case "6":
                                        XQRoomAudioActivity.startActivity(UserDetailPageActivity.this, page.getRid(), page.getRoomType(), false);
                                        break;
                                }
                            }
                        });
                    } else {
                        layout_part_xq.setVisibility(View.GONE);
                    }

                    // Own profile hides the action button. For a friend, the button opens chat
                    // using the first avatar and refuses with a toast when there is none.
                    // Otherwise it opens the gift panel and sets canHide, so the button can return
                    // after the panel closes.
                    if (Preference.getString(this, "userId").equals(page.getUid())) {
                        btn_confirm.setVisibility(View.GONE);
                    } else {
                        if (page.isIsfriend()) {
                            btn_confirm.setVisibility(View.VISIBLE);
                            btn_confirm.setText("发消息");
                            btn_confirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ArrayList<String> avatars = page.getAvatar();
                                    if (avatars != null && avatars.size() > 0) {
                                        ChatRoomActivity.startActivity(UserDetailPageActivity.this, page.getUid(), page.getNickName(), avatars.get(0), page.getGender(), page.getHeadType(), page.getVipType());
                                    } else {
                                        ToastUtil.show(UserDetailPageActivity.this, "该用户信息不完整，无法进行聊天");
                                    }
                                }
                            });
                        } else {
                            canHide = true;
                            btn_confirm.setVisibility(View.VISIBLE);
                            btn_confirm.setText("送礼物加好友");
                            btn_confirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showGiftChoose();
                                }
                            });
                        }
                    }

                    // Builds the partner-condition line from whichever criteria are present; each
                    // part has its unit suffix and a trailing space, except income, which comes
                    // last. Example: location A, age 25-30 and height 170 with no income give "A
                    // 25-30岁 170cm ". With nothing present, the placeholder is shown.
                    StringBuilder builder = new StringBuilder();
                    if (FormatUtil.isNotEmpty(page.getCdLocation())) {
                        builder.append(page.getCdLocation());
                        builder.append(" ");
                    }
                    if (FormatUtil.isNotEmpty(page.getCdAge())) {
                        builder.append(page.getCdAge());
                        builder.append("岁 ");
                    }
                    if (FormatUtil.isNotEmpty(page.getCdHeight())) {
                        builder.append(page.getCdHeight());
                        builder.append("cm ");
                    }
                    if (FormatUtil.isNotEmpty(page.getCdIncome())) {
                        builder.append("收入");
                        builder.append(page.getCdIncome());
                    }
                    user_friend_condition.setText(builder.toString().length() > 0 ? builder.toString() : "未知");

                    showAvatar(page.getAvatar());

                    // Both tallies need giftList, which parseGift filled before it made the
                    // profile request.
                    showGift(page.getGiftSend(), GIFT_SEND);
                    showGift(page.getGiftReceive(), GIFT_RECEIVE);

                    // The fan ranking is requested only now, because its result writes into fan
                    // image views that exist only after inflation.
                    userPresenter.getRankFans(uid);
                    // The gift panel header uses the first avatar. Paths without an http prefix
                    // are relative and get the avatar CDN prefix, the same rule used for fans and
                    // the lover.
                    if (page.getAvatar() != null && page.getAvatar().size() > 0) {
                        String avatar = page.getAvatar().get(0);
                        if (avatar.startsWith("http")) {
                            ImageUtil.showImg(this, avatar, layout_gift_icon, true);
                        } else {
                            ImageUtil.showImg(this, "https://cdn.app.example/user/avatar/v1/" + avatar, layout_gift_icon, true);
                        }
                    }
                    layout_gift_title.setText(page.getNickName());
                    layout_gift_title_sub.setText(String.format("ID:%s", page.getUid()));
                    if (page.getGender() == 2) {
                        ImageUtil.showImg(this, R.drawable.girl, layout_gift_icon_sub, false);
                    } else {
                        ImageUtil.showImg(this, R.drawable.boy, layout_gift_icon_sub, false);
                    }
                    // sendGift addresses this id, so gifts go to the profile that was actually
                    // loaded. Before this point receiverId is null, but the gift panel cannot be
                    // opened yet.
                    receiverId = page.getUid();

                    // The team line is shown only to viewers whose stored userRole is 2 or 3, and
                    // only when both supervisor fields are present.
                    if ((Preference.getInt(this, "userRole") == 2 || Preference.getInt(this, "userRole") == 3) && FormatUtil.isNotEmpty(page.getSupervisorName()) && FormatUtil.isNotEmpty(page.getSupervisorUid())) {
                        user_team.setText(String.format("所属团队:%s(%s)", page.getSupervisorName(), page.getSupervisorUid()));
                        user_team.setVisibility(View.VISIBLE);
                    } else {
                        user_team.setVisibility(View.GONE);
                    }

                    loverInfo = page.getLoverInfo();
                    // setQLInfo does nothing when loverInfo is null, so the dialog keeps its
                    // layout texts in that case.
                    setQLInfo();
                    if (page.getLoverInfo() != null) {
                        iv_ql.setVisibility(View.VISIBLE);
                        iv_ql_tag.setVisibility(View.VISIBLE);
                        // The unbind control appears only when the binding's end time, compared
                        // with the clock in epoch milliseconds, has passed and the page is the
                        // viewer's own.
                        if (System.currentTimeMillis() > page.getLoverInfo().getEndTime() && page.getUid().equals(Preference.getString(UserDetailPageActivity.this, "userId"))) {
                            iv_ql_close.setVisibility(View.VISIBLE);
                        } else {
                            iv_ql_close.setVisibility(View.GONE);
                        }

                        String tempAvatar = page.getLoverInfo().getAvatar();
                        if (FormatUtil.isNotEmpty(tempAvatar)) {
                            if (tempAvatar.startsWith("http")) {
                                ImageUtil.showImg(this, tempAvatar, iv_ql, true);
                            } else {
                                ImageUtil.showImg(this, "https://cdn.app.example/user/avatar/v1/" + tempAvatar, iv_ql, true);
                            }
                        } else {
                            if (page.getLoverInfo().getGender() == 2) {
                                ImageUtil.showImg(this, R.drawable.default_girl, iv_ql, true);
                            } else {
                                ImageUtil.showImg(this, R.drawable.default_boy, iv_ql, true);
                            }
                        }
                    } else {
                        iv_ql.setVisibility(View.GONE);
                        iv_ql_tag.setVisibility(View.GONE);
                        iv_ql_close.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    /**
     * Loads an avatar into iv. Absolute http paths are used as given, other non-empty paths go
     * under the avatar CDN prefix, and an empty path gets the default picture for the gender (2
     * for female, anything else male). A null iv is ignored.
     */
    private void showFansAvatar(ImageView iv, String avatarPath, int gender) {
        if (iv == null) {
            return;
        }
        if (FormatUtil.isNotEmpty(avatarPath)) {
            if (avatarPath.startsWith("http")) {
                ImageUtil.showImg(this, avatarPath, iv, true);
            } else {
                ImageUtil.showImg(this, "https://cdn.app.example/user/avatar/v1/" + avatarPath, iv, true);
            }
        } else {
            if (gender == 2) {
                ImageUtil.showImg(this, R.drawable.default_girl, iv, true);
            } else {
                ImageUtil.showImg(this, R.drawable.default_boy, iv, true);
            }
        }
    }

    /**
     * Builds one ImageFragment per avatar and shows them in the pager. A null or empty list
     * returns at once, leaving the pager without an adapter and the indicator unchanged.
     */
    private void showAvatar(ArrayList<String> avatar) {
        if (avatar == null || avatar.size() == 0) {
            return;
        }
        ArrayList<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < avatar.size(); i++) {
            ImageFragment fragment = null;
            String path = avatar.get(i);
            Bundle bundle = new Bundle();
            // Example: a URL ending in /132 ends in /0 instead. String.replace changes every
            // occurrence, so any /132 or /64 segment elsewhere in the URL is rewritten as well.
            if (path.startsWith("http")) {
                // request the full-size image instead of the thumbnail
                bundle.putString("path", path.replace("/132", "/0").replace("/64", "/0"));
            } else {
                // Relative paths take the big_ variant under the avatar CDN prefix; abc.jpg
                // becomes the prefix followed by big_abc.jpg.
                bundle.putString("path", "https://cdn.app.example/user/avatar/v1/big_" + path);
            }
            fragment = ImageFragment.newInstance(bundle);
            fragments.add(fragment);
        }
        YDY_FragPagerAdapter adapter = new YDY_FragPagerAdapter(getSupportFragmentManager(), fragments);
        pager.setAdapter(adapter);
        // Keeps every page alive, so swiping back never reloads an image.
        pager.setOffscreenPageLimit(adapter.getCount());
        user_pager_indicator.setText(String.format("%s / %s", 1, avatar.size()));
        // Eight avatars counts as a full set: pink indicator and the full icon. Any other count
        // shows white text and the other icon.
        if (avatar.size() == 8) {
            user_pager_indicator.setTextColor(Color.parseColor("#FF5E87"));
            ImageUtil.showImg(UserDetailPageActivity.this, R.drawable.ic_user_detail_pic_full, user_pager_pic, false);
        } else {
            user_pager_indicator.setTextColor(Color.parseColor("#ffffff"));
            ImageUtil.showImg(UserDetailPageActivity.this, R.drawable.ic_user_detail_pic_not_full, user_pager_pic, false);
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                Log.d(TAG, "onPageSelected: " + i);
                // Pages are zero-based while the indicator is one-based, so page 0 of 3 shows "1 /
                // 3".
                user_pager_indicator.setText(String.format("%s / %s", i + 1, pager.getAdapter().getCount()));
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                Log.d(TAG, "onPageScrollStateChanged: " + i);
            }
        });

    }

    /**
     * Rebuilds one tally list from a map of gift id to count. It walks giftList rather than the
     * map, so tallies follow catalogue order and ids missing from the catalogue are dropped.
     * Example: map {5:2, 999:1} with catalogue ids 1 to 10 yields one entry, id 5 with count 2 in
     * its diamond field. Exceptions are logged, leaving the list as far as it got.
     */
    private void showGift(HashMap<Integer, Integer> map, int type) {
        if (map == null || giftList == null) {
            return;
        }
        switch (type) {
            case GIFT_SEND:
                try {
                    // Clearing and notifying before the rebuild keeps the adapter in step with the
                    // list even if the loop throws partway.
                    sendGiftList.clear();
                    sendAdapter.notifyDataSetChanged();
                    for (int i = 0; i < giftList.size(); i++) {
                        if (map.get(giftList.get(i).getId()) != null) {
                            Gift gift = new Gift();
                            gift.setId(giftList.get(i).getId());
                            gift.setDiamond(map.get(giftList.get(i).getId()));
                            gift.setImg(giftList.get(i).getImg());
                            sendGiftList.add(gift);
                        }
                    }
                    sendAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Log.d(TAG, "showGiftError: " + e.getMessage());
                }
                break;
            case GIFT_RECEIVE:
                try {
                    receiveGiftList.clear();
                    receiveAdapter.notifyDataSetChanged();
                    for (int i = 0; i < giftList.size(); i++) {
                        if (map.get(giftList.get(i).getId()) != null) {
                            Gift gift = new Gift();
                            gift.setId(giftList.get(i).getId());
                            gift.setDiamond(map.get(giftList.get(i).getId()));
                            gift.setImg(giftList.get(i).getImg());
                            receiveGiftList.add(gift);
                        }
                    }
                    receiveAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Log.d(TAG, "showGiftError: " + e.getMessage());
                }
                break;
        }
    }

    /**
     * Loads the catalogue into giftList, either from XQApplication.giftList or, when that is null,
     * by parsing the raw gift JSON array with Gson. Only then does it request the profile with
     * type 10002, so showGift has the catalogue when the result arrives. If reading or parsing
     * throws, the exception is swallowed and the profile is never requested, leaving the stub
     * uninflated.
     */
    private void parseGift() {
        try {
            if (XQApplication.giftList == null) {
                InputStream is = getResources().openRawResource(R.raw.gift);
                byte[] buffer;
                try {
                    int lenght = is.available();
                    buffer = new byte[lenght];
                    is.read(buffer);
                } finally {
                    // Closing in finally releases the resource stream even when reading throws.
                    is.close();
                }
                // Decoded with the default charset, which is UTF-8 on Android.
                String result = new String(buffer);
                JSONArray jsonArray = new JSONArray(result);
                Gson gson = new Gson();
                giftList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    Gift gift = gson.fromJson(jsonArray.get(i).toString(), Gift.class);
                    giftList.add(gift);
                }
            } else {
                // Shares the cached list object rather than copying it, so this screen and the
                // cache see the same Gift instances.
                giftList = XQApplication.giftList;
            }

            userPresenter.getMainPage(uid, 10002);
        } catch (Exception e) {

        }
    }

    /**
     * Presenter failures are shown as a toast with the message as given; no view state is changed.
     */
    @Override
    public void failed(String errMsg) {
        ToastUtil.show(this, errMsg);
    }


    /**
     * Fills the unbind dialog from loverInfo. The confirm label is the plain one when the viewer
     * sent the binding (sendUid) and the 2000-cost label otherwise. This matches onEvent, which
     * lowers the balance by 2000 only for non-senders. Nicknames are cut by FormatUtil.subString
     * with a limit of 5.
     */
    private void setQLInfo() {
        if (loverInfo != null) {
            showFansAvatar(iv_ql_icon, loverInfo.getAvatar(), loverInfo.getGender());
            tv_ql_title.setText(FormatUtil.subString(loverInfo.getNickName(), 5));
            tv_ql_title_sub.setText(String.format("ID:%s", loverInfo.getUid()));
            if (Preference.getString(this, "userId").equals(loverInfo.getSendUid())) {
                tv_ql_confirm.setText("解除");
            } else {
                tv_ql_confirm.setText("解除(2000爱心)");
            }
        }
    }

    /**
     * Prepares what does not depend on the profile: the unbind dialog, a presenter attached to
     * this view and the ViewStub reference that success inflates later. parseGift then starts the
     * profile request. Registering with EventBus last lets onEvent receive socket results.
     */
    @Override
    public void initView() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_ql_unbind, null);
        iv_ql_icon = view.findViewById(R.id.iv_ql_icon);

        tv_ql_title = view.findViewById(R.id.tv_ql_title);
        tv_ql_title_sub = view.findViewById(R.id.tv_ql_title_sub);

        tv_ql_cancel = view.findViewById(R.id.tv_ql_cancel);
        tv_ql_confirm = view.findViewById(R.id.tv_ql_confirm);

        tv_ql_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (qlDialog != null) {
                    qlDialog.dismiss();
                }
            }
        });

        // Dismissing does not wait for the request. The outcome arrives later as CustomEvent 50001
        // on success or 15002 on error.
        tv_ql_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loverDel();
                if (qlDialog != null) {
                    qlDialog.dismiss();
                }
            }
        });

        qlDialog = new AlertDialog.Builder(UserDetailPageActivity.this, R.style.UserPreferDialogStyle).setView(view).create();
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);
        viewStub = findViewById(R.id.viewStub);

        parseGift();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void setFitsSystemWindows(boolean fitsSystemWindows) {
        super.setFitsSystemWindows(false);
    }

    private ViewStub viewStub;

    /**
     * Binds every view of the inflated stub, wires the tabs, trend list and gift panel, and
     * immediately requests the first trend list using the admin flag from preferences. It must run
     * before anything that touches the view fields, mList, adapter or the gift adapters.
     */
    private void inflateView(View view) {
        layout_part_info = view.findViewById(R.id.layout_part_info);
        dynamicRecyclerView = view.findViewById(R.id.dynamicRecyclerView);
        mList = new ArrayList<>();
        // The six handlers are, in order: open the post, open its author's profile, toggle like,
        // delete, mark checked and share. The three that call the presenter store operatePos first
        // so success can find the post; only the author handler checks the index against the list
        // size.
        adapter = new TrendMineAdapter(this, mList, uid,Preference.getBoolean(this,"key_trend_admin"),
                new OnItemClickHandler() {
                    @Override
                    public void onItemClick(int pos) {
                        TrendListResponse.TrendBean trendBean = mList.get(pos);
                        DynamicDetailActivity.startActivity(UserDetailPageActivity.this, trendBean.get_id());
                    }
                },
                new OnItemClickHandler() {
                    @Override
                    public void onItemClick(int pos) {
                        if (pos < mList.size()) {
                            TrendListResponse.TrendBean trendBean = mList.get(pos);
                            UserDetailPageActivity.startActivity(UserDetailPageActivity.this, trendBean.getUid());
                        }
                    }
                },
                new OnItemClickHandler() {
                    @Override
                    public void onItemClick(int pos) {
                        operatePos = pos;
                        TrendListResponse.TrendBean trendBean = mList.get(pos);
                        // The current like flag chooses the request, so a second tap on a liked
                        // post sends dislike, whose result lowers the count again.
                        if (trendBean.isLike()) {
                            userPresenter.postTrendDislike(trendBean.get_id());
                        } else {
                            userPresenter.postTrendLike(trendBean.get_id());
                        }
                    }
                },
                new OnItemClickHandler() {
                    @Override
                    public void onItemClick(int pos) {
                        operatePos = pos;
                        TrendListResponse.TrendBean trendBean = mList.get(pos);
                        userPresenter.postTrendDel(trendBean.get_id());
                    }
                },
                new OnItemClickHandler() {
                    @Override
                    public void onItemClick(int pos) {
                        operatePos = pos;
                        TrendListResponse.TrendBean trendBean = mList.get(pos);
                        userPresenter.postTrendCheck(trendBean.get_id());
                    }
                },
                new OnItemClickHandler() {
                    @Override
                    public void onItemClick(int pos) {
                        TrendListResponse.TrendBean trendBean = mList.get(pos);
                        shareToMiniWX(trendBean);
                    }
                });
        dynamicRecyclerView.setAdapter(adapter);
        dynamicRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        dynamicRecyclerView.setNestedScrollingEnabled(false);
        // The result of this request arrives in success and replaces mList.
        userPresenter.getTrendListInUserPage(0L, uid, false,Preference.getBoolean(this,"key_trend_admin"));

        tv_fun1 = (TextView) view.findViewById(R.id.tv_fun1);
        tv_fun11 = view.findViewById(R.id.tv_fun11);
        tv_fun22 = view.findViewById(R.id.tv_fun22);
        // tv_fun1's listener uses tv_fun2, which is assigned a few lines below. This works because
        // the listener runs only on a click, after inflateView has returned. The chosen tab's text
        // grows to 32sp, the other shrinks to 21sp, its marker view (tv_fun11 or tv_fun22) shows,
        // and the info and trend sections swap.
        tv_fun1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_fun1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
                tv_fun2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
                tv_fun11.setVisibility(View.VISIBLE);
                tv_fun22.setVisibility(View.GONE);
                layout_part_info.setVisibility(View.VISIBLE);
                dynamicRecyclerView.setVisibility(View.GONE);
            }
        });
        tv_fun2 = (TextView) view.findViewById(R.id.tv_fun2);
        tv_fun2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_fun1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
                tv_fun2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
                tv_fun11.setVisibility(View.GONE);
                tv_fun22.setVisibility(View.VISIBLE);
                layout_part_info.setVisibility(View.GONE);
                dynamicRecyclerView.setVisibility(View.VISIBLE);
            }
        });

        layout_fans2 = view.findViewById(R.id.layout_fans2);
        layout_fans2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserFansActivity.startActivity(UserDetailPageActivity.this, uid);
            }
        });

        pager = view.findViewById(R.id.pager);
        user_pager_indicator = view.findViewById(R.id.user_pager_indicator);
        user_pager_pic = view.findViewById(R.id.user_pager_pic);

        iv_ql = view.findViewById(R.id.iv_ql);
        iv_ql_tag = view.findViewById(R.id.iv_ql_tag);
        iv_ql_close = view.findViewById(R.id.iv_ql_close);
        iv_qian = view.findViewById(R.id.iv_qian);
        // Opens the bless screen only when the stored profile has both bless fields; before the
        // profile arrives, mainPageResponse is null and the tap does nothing.
        iv_qian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainPageResponse != null && FormatUtil.isNotEmpty(mainPageResponse.getBlessName()) && FormatUtil.isNotEmpty(mainPageResponse.getBlessContent())) {
                    BlessShowActivity.startActivity(UserDetailPageActivity.this, mainPageResponse.getUid(), mainPageResponse.getBlessName(), mainPageResponse.getBlessContent());
                }
            }
        });
        // Shows the shared unbind dialog; success makes this control visible only in the case it
        // checks.
        iv_ql_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (qlDialog != null) {
                    qlDialog.show();
                }
            }
        });

        // Opens the lover's profile as a new instance of this activity, stacked on top of the
        // current one.
        iv_ql.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (loverInfo != null && FormatUtil.isNotEmpty(loverInfo.getUid())) {
                    UserDetailPageActivity.startActivity(UserDetailPageActivity.this, loverInfo.getUid());
                }
            }
        });

        user_title = view.findViewById(R.id.user_title);
        user_role = view.findViewById(R.id.user_role);
        user_vip = view.findViewById(R.id.user_vip);
        // Badges start hidden; success shows them only for a known role or VIP type.
        user_role.setVisibility(View.GONE);
        user_vip.setVisibility(View.GONE);
        user_gender = view.findViewById(R.id.user_gender);
        layout_gender_age = view.findViewById(R.id.layout_gender_age);
        user_id = view.findViewById(R.id.user_id);
        user_age = view.findViewById(R.id.user_age);
        user_height = view.findViewById(R.id.user_height);
        user_address = view.findViewById(R.id.user_address);
        user_income = view.findViewById(R.id.user_income);
        user_friend_declare = view.findViewById(R.id.user_friend_declare);
        infoRecycler = view.findViewById(R.id.infoRecycler);
        infoRecycler.setNestedScrollingEnabled(false);
        user_friend_condition = view.findViewById(R.id.user_friend_condition);
        btn_confirm = view.findViewById(R.id.btn_confirm);
        layout_part_xq = view.findViewById(R.id.layout_part_xq);
        text_part_xq = view.findViewById(R.id.text_part_xq);
        user_team = view.findViewById(R.id.user_team);

        iv_fans1 = view.findViewById(R.id.iv_fans1);
        iv_fans2 = view.findViewById(R.id.iv_fans2);
        iv_fans3 = view.findViewById(R.id.iv_fans3);
        iv_fans4 = view.findViewById(R.id.iv_fans4);
        iv_fans5 = view.findViewById(R.id.iv_fans5);

        RecyclerView gift_send_recyclerView = view.findViewById(R.id.gift_send_recyclerView);
        RecyclerView gift_receive_recyclerView = view.findViewById(R.id.gift_receive_recyclerView);
        // Both tally grids show four gifts per row and are backed by the lists that showGift
        // refills.
        GridLayoutManager glm_send = new GridLayoutManager(this, 4);
        GridLayoutManager glm_receive = new GridLayoutManager(this, 4);
        gift_send_recyclerView.setLayoutManager(glm_send);
        gift_receive_recyclerView.setLayoutManager(glm_receive);
        sendGiftList = new ArrayList<>();
        receiveGiftList = new ArrayList<>();
        sendAdapter = new YDY_GiftForUserAdapter(this, sendGiftList);
        receiveAdapter = new YDY_GiftForUserAdapter(this, receiveGiftList);
        gift_send_recyclerView.setAdapter(sendAdapter);
        gift_receive_recyclerView.setAdapter(receiveAdapter);
        gift_send_recyclerView.setNestedScrollingEnabled(false);
        gift_receive_recyclerView.setNestedScrollingEnabled(false);


        view.findViewById(R.id.btn_back2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        layout_header = view.findViewById(R.id.layout_header);
        layout_header2 = view.findViewById(R.id.layout_header2);
        layout_header.setBackgroundColor(Color.parseColor("#ffffff"));
        View header_back = view.findViewById(R.id.header_back);
        header_title = (TextView) view.findViewById(R.id.header_title);
        header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        scrollView = (CheckForTopScrollView) view.findViewById(R.id.scrollView);

        layout_gift = view.findViewById(R.id.layout_gift);
        // Passing null still makes the panel clickable, so taps on its background are consumed
        // instead of reaching the views behind it.
        layout_gift.setOnClickListener(null);
        view.findViewById(R.id.layout_gift_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the panel brings the action button back only in the not-yet-friend case
                // marked by canHide.
                layout_gift.setVisibility(View.GONE);
                if (canHide) {
                    btn_confirm.setVisibility(View.VISIBLE);
                }
            }
        });

        layout_gift_icon = view.findViewById(R.id.layout_gift_icon);
        layout_gift_icon_sub = view.findViewById(R.id.layout_gift_icon_sub);
        layout_gift_title = view.findViewById(R.id.layout_gift_title);
        layout_gift_title_sub = view.findViewById(R.id.layout_gift_title_sub);

        layout_gift_diamond_left = view.findViewById(R.id.layout_gift_diamond_left);
        layout_gift_recycler = view.findViewById(R.id.layout_gift_recycler);

        View layout_gift_send = view.findViewById(R.id.layout_gift_send);
        GridLayoutManager gridLayoutManager_gift = new GridLayoutManager(this, 4);
        layout_gift_recycler.setLayoutManager(gridLayoutManager_gift);
        layout_gift_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends whatever gift is selected in the panel; nothing is sent when none is
                // selected.
                sendGift();
            }
        });

        // Built here because layout_gift_recycler exists only after inflation.
        parseGiftToSend();
    }


    /**
     * Builds the send panel's list from the same sources as parseGift, skipping id 100 and gifts
     * whose show value is not 1. The list is passed through DataUtil.parseGiftData and then bound
     * to a selection adapter whose clicks go to onGiftChoose. Any exception is swallowed, leaving
     * mGiftList and YDYGiftAdapter as they were.
     */
    private void parseGiftToSend() {
        try {
            if (XQApplication.giftList == null) {
                InputStream is = getResources().openRawResource(R.raw.gift);
                byte[] buffer;
                try {
                    int lenght = is.available();
                    buffer = new byte[lenght];
                    is.read(buffer);
                } finally {
                    is.close();
                }
                String result = new String(buffer);
                JSONArray jsonArray = new JSONArray(result);
                Gson gson = new Gson();
                mGiftList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    Gift gift = gson.fromJson(jsonArray.get(i).toString(), Gift.class);
                    if (gift.getId() != 100 && gift.getShow() == 1) {
                        mGiftList.add(gift);
                    }
                }
            } else {
                mGiftList = new ArrayList<>();
                for (Gift gift : XQApplication.giftList) {
                    // Filters into a new list, so the cached catalogue itself keeps every gift.
                    if (gift.getId() != 100 && gift.getShow() == 1) {
                        mGiftList.add(gift);
                    }
                }

            }

            mGiftList = DataUtil.parseGiftData(this,mGiftList);

            YDYGiftAdapter = new YDY_GiftAdapter(UserDetailPageActivity.this, mGiftList, new OnItemClickHandler() {
                @Override
                public void onItemClick(int pos) {
                    onGiftChoose(pos);
                }
            });
            layout_gift_recycler.setAdapter(YDYGiftAdapter);
        } catch (Exception e) {

        }
    }

    /**
     * Keeps exactly one gift selected: the one at pos is selected, every other is cleared, and the
     * whole grid redraws. Example: pos 2 among five gifts leaves only the third selected. A pos
     * outside the list clears every selection, and an empty list changes nothing.
     */
    private void onGiftChoose(int pos) {
        for (int i = 0; i < mGiftList.size(); i++) {
            if (i != pos) {
                mGiftList.get(i).setSelected(false);
            } else {
                mGiftList.get(pos).setSelected(true);
            }
        }
        YDYGiftAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the first selected gift. Since onGiftChoose keeps at most one selected, that is the
     * chosen one.
     */
    private void sendGift() {
        for (Gift gift : mGiftList) {
            if (gift.isSelected()) {
                sendGift(gift);
                break;
            }
        }
    }

    /**
     * Asks the socket server to send one unit of the gift to receiverId, paid in diamonds. The
     * reply handler lowers the cached balance and then reports through EventBus, so UI changes
     * happen in onEvent on the main thread. Exceptions while building or sending are only logged.
     */
    private void sendGift(final Gift gift) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("receiverId", receiverId);
            jsonObject.put("giftId", gift.getId());
            jsonObject.put("giftAmount", 1);
            jsonObject.put("giftCurType", "diamond");
            Log.d(TAG, "sendGift: " + jsonObject.toString());
            XQApplication.getClient(UserDetailPageActivity.this).request("hall.hallHandler.sendGift", jsonObject.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d(TAG, "onData:sendGift " + message.getBodyJson());
                    BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (baseResponse.getCode() == 200) {
                        // The price comes from the catalogue entry with the same id. Inside the
                        // discount window, where start and end are epoch-millisecond strings and
                        // both ends are inclusive, the discount price is deducted; outside it, the
                        // regular price. Example: start 1000, end 2000 and now 1500 take the
                        // discount, while now 2001 takes the regular price. Id 100 deducts 1
                        // without a lookup, and an id missing from the catalogue deducts nothing.
                        if (gift.getId() != 100) {
                            for (Gift gift2 : giftList) {
                                if (gift2.getId() == gift.getId()) {
                                    int curDiamond = Preference.getInt(UserDetailPageActivity.this, "diamond");
                                    if (FormatUtil.isNotEmpty(gift2.getDiscountEnd()) && FormatUtil.isNotEmpty(gift2.getDiscountStart()) ) {
                                        long end = Long.parseLong(gift2.getDiscountEnd());
                                        if (Long.parseLong(gift2.getDiscountStart()) <=System.currentTimeMillis() && System.currentTimeMillis() <= end) {
                                            Preference.saveInt(UserDetailPageActivity.this, "diamond", curDiamond - gift2.getDiscountDiamond());
                                        } else {
                                            Preference.saveInt(UserDetailPageActivity.this, "diamond", curDiamond - gift2.getDiamond());
                                        }
                                    } else {
                                        Preference.saveInt(UserDetailPageActivity.this, "diamond", curDiamond - gift2.getDiamond());
                                    }
                                    break;
                                }
                            }
                        } else {
                            int curDiamond = Preference.getInt(UserDetailPageActivity.this, "diamond");
                            Preference.saveInt(UserDetailPageActivity.this, "diamond", curDiamond - 1);
                        }
                        // The gift id travels as a string, so onEvent can match it against tally
                        // entries and parse it back.
                        EventBus.getDefault().post(new CustomEvent(16015, String.format("%s", gift.getId())));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "sendGift: " + e.getMessage() + e.getCause());
        }
    }

    private YDY_GiftForUserAdapter sendAdapter;
    private YDY_GiftForUserAdapter receiveAdapter;
    private String receiverId;
    private ImageView user_pager_pic;
    private ImageView user_gender;
    private View layout_gender_age;

    /**
     * Index in mList of the post whose like, delete or check request is pending. The adapter
     * handler sets it before the request and success reads it.
     */
    private int operatePos;


    /**
     * Receives CustomEvent posts from this screen's socket callbacks and from elsewhere, always on
     * the main thread. EventBus delivers to every registered subscriber, so each open instance of
     * this screen reacts to these types.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent event) {
        switch (event.getType()) {
            case 15002:
                ToastUtil.show(UserDetailPageActivity.this, event.getContent());
                // For this one error text, the toast is followed by a dialog offering the recharge
                // screen. Choosing it also closes the gift panel and restores the button when
                // canHide is set.
                if ("爱心不足".equals(event.getContent())) {
                    AlertDialog dialog = new AlertDialog.Builder(UserDetailPageActivity.this).setMessage("您的余额不足，是否前去充值？").setPositiveButton("去充值", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            layout_gift.setVisibility(View.GONE);
                            if (canHide) {
                                btn_confirm.setVisibility(View.VISIBLE);
                            }
                            UserDiamondActivity.startActivity(UserDetailPageActivity.this);
                            dialogInterface.dismiss();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).create();
                    dialog.show();
                }
                break;
            case 9997: {
                // 9997 and 20000 show and hide alertDialog. Each first checks isShowing, so
                // repeated events neither stack nor fail.
                if (!alertDialog.isShowing()) {
                    alertDialog.show();
                }
                break;
            }
            case 20000: {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                break;
            }
            // Counts a gift just sent toward the receive tally. An entry with the same id gains
            // one; otherwise a new entry with count 1 is added using the catalogue image. Example:
            // with id 7 at 3, sending id 7 makes it 4, and sending id 9 appends id 9 at 1. The
            // balance label is then refreshed from the value already lowered in sendGift, and the
            // panel closes.
            case 16015:
                ToastUtil.show(UserDetailPageActivity.this, "礼物赠送成功");
                boolean finded = false;
                for (int i = 0; i < receiveGiftList.size(); i++) {
                    Gift gift = receiveGiftList.get(i);
                    if (event.getContent().equals(String.format("%s", gift.getId()))) {
                        gift.setDiamond(gift.getDiamond() + 1);
                        receiveGiftList.set(i, gift);
                        finded = true;
                        break;
                    }
                }
                if (!finded) {
                    for (int i = 0; i < giftList.size(); i++) {
                        // Integer.parseInt relies on the content being the gift id string that
                        // sendGift posted.
                        if (Integer.parseInt(event.getContent()) == giftList.get(i).getId()) {
                            Gift gift = new Gift();
                            gift.setId(giftList.get(i).getId());
                            gift.setDiamond(1);
                            gift.setImg(giftList.get(i).getImg());
                            receiveGiftList.add(gift);
                            break;
                        }
                    }
                }
                receiveAdapter.notifyDataSetChanged();
                updateDiamond();
                layout_gift.setVisibility(View.GONE);
                if (canHide) {
                    btn_confirm.setVisibility(View.VISIBLE);
                }
                break;
            // Hides every lover view. When the viewer did not send the binding, the cached balance
            // also drops by 2000, matching the label set in setQLInfo; the sender's balance is
            // left alone.
            case 50001:
                ToastUtil.show(this, "情侣已解除绑定");
                iv_ql.setVisibility(View.GONE);
                iv_ql_tag.setVisibility(View.GONE);
                iv_ql_close.setVisibility(View.GONE);
                if (loverInfo != null) {
                    if (!Preference.getString(UserDetailPageActivity.this, "userId").equals(loverInfo.getSendUid())) {
                        Preference.saveInt(this, "diamond", Preference.getInt(this, "diamond") - 2000);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the presenter and posts type 88888, which falls to the default case here,
        // before unregistering and running the base teardown.
        userPresenter.detachView();
        EventBus.getDefault().post(new CustomEvent(88888));
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public int layoutResId() {
        return R.layout.layout_user_detail;
    }

    @Override
    public void parseIntent() {
        // Reads the uid and hideTag extras; hideTag is false when the single-argument starter was
        // used.
        this.uid = getIntent().getStringExtra("uid");
        this.hideTag = getIntent().getBooleanExtra("hideTag", false);
    }

    /**
     * Refreshes the balance, opens the panel with the first gift preselected and hides the action
     * button while the panel is up.
     */
    private void showGiftChoose() {
        updateDiamond();
        layout_gift.setVisibility(View.VISIBLE);
        onGiftChoose(0);
        btn_confirm.setVisibility(View.GONE);
    }

    /**
     * Shows the cached balance, switching to units of ten thousand above 10000, with two decimals
     * rounded half up. Example: 12345 becomes 1.23 plus the unit character, 25000 becomes 2.50,
     * and exactly 10000 stays 10000. It does nothing before inflation, while the label is still
     * null.
     */
    private void updateDiamond() {
        if (layout_gift_diamond_left != null) {
            int diamond = Preference.getInt(this, "diamond");
            StringBuilder sb = new StringBuilder();
            sb.append("剩余:");
            if (diamond > 10000) {
                BigDecimal bigDecimal = new BigDecimal(diamond / 10000.0f);
                sb.append(bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP));
                sb.append("万");
            } else {
                sb.append(diamond);
            }
            layout_gift_diamond_left.setText(sb.toString());
        }
    }

    /**
     * Chooses the prompt shown before applySpecialRoom can run for room rid. Viewers whose
     * userGender is 2 get the apply prompt with no cost note. Others need at least 20 cached
     * diamonds to get the apply prompt with the per-minute cost; below that they get a recharge
     * prompt instead. Example: a balance of 19 leads to the recharge prompt.
     */
    private void checkSpecialRoomCondition(final String rid) {
        if (Preference.getInt(UserDetailPageActivity.this, "userGender") == 2) {
            AlertDialog dialog = new AlertDialog.Builder(UserDetailPageActivity.this).setMessage("专属相亲只允许申请后上麦").setPositiveButton("立即申请", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    applySpecialRoom(rid);
                    dialogInterface.dismiss();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).create();
            dialog.show();
        } else {
            if (Preference.getInt(UserDetailPageActivity.this, "diamond") >= 20) {
                AlertDialog dialog = new AlertDialog.Builder(UserDetailPageActivity.this).setMessage("专属相亲只允许申请后上麦（上麦后将消耗20爱心/1分钟）").setPositiveButton("立即申请", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        applySpecialRoom(rid);
                        dialogInterface.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create();
                dialog.show();
            } else {
                AlertDialog dialog = new AlertDialog.Builder(UserDetailPageActivity.this).setMessage("专属相亲上麦后将消耗20爱心/1分钟，您的余额不足，是否前去充值？").setPositiveButton("去充值", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        UserDiamondActivity.startActivity(UserDetailPageActivity.this);
                        dialogInterface.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create();
                dialog.show();
            }
        }
    }

    /**
     * Sends the application for room rid over the socket client. The result is posted as
     * CustomEvent 12001 or 15004, and neither type has a case in onEvent, so this screen takes no
     * action on them itself. A failure to build or send shows a toast at once.
     */
    private void applySpecialRoom(final String rid) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("rid", rid);
            XQApplication.getClient(this).request("hall.hallHandler.speakerExclusiveApply", jsonObject.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d(TAG, "onData:applySpecialRoom== " + message.getBodyJson());
                    BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (baseResponse.getCode() == 200) {
                        EventBus.getDefault().post(new CustomEvent(12001));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15004, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
            ToastUtil.show(this, "申请失败");

        }
    }

    /**
     * Asks the server to remove the binding with the lover in loverInfo. Success posts 50001 so
     * onEvent can update the page and balance; an error posts 15002 with the parsed message. It
     * returns at once when loverInfo is null, and exceptions are swallowed.
     */
    private void loverDel() {
        if (loverInfo == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("loverUid", loverInfo.getUid());
            XQApplication.getClient(this).request("hall.hallHandler.loverDel", jsonObject.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d(TAG, "onData:applySpecialRoom== " + message.getBodyJson());
                    BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (baseResponse.getCode() == 200) {
                        EventBus.getDefault().post(new CustomEvent(50001));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }

                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Shares a post to WeChat as a mini-program card; without the WeChat app only a toast appears.
     * A post without pictures uses an app drawable as the cover. Otherwise the first picture, with
     * the trend CDN prefix added to relative paths, is loaded by ImageTask, and share runs from
     * its callback.
     */
    public void shareToMiniWX(TrendListResponse.TrendBean trendBean) {
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        if (!iwxapi.isWXAppInstalled()) {
            ToastUtil.show(this, "请先安装微信客户端");
        } else {
            if (trendBean.getPictures() == null || trendBean.getPictures().size() == 0) {
                //使用应用背景
                Drawable d = getResources().getDrawable(R.drawable.bg_login_splash);
                share(trendBean.getContent(), drawableToBitmap(d));
            } else {
                String imgUrl = trendBean.getPictures().get(0);
                if (!imgUrl.startsWith("http")) {
                    imgUrl = "https://cdn.app.example/trend/pic/v1/big_" + imgUrl;
                }
                ImageTask imageTask = new ImageTask(imgUrl, new ImageTask.ImageLoadListener() {
                    @Override
                    public void onImageLoaded(Bitmap bitmap) {
                        share(trendBean.getContent(), bitmap);
                    }
                });
                imageTask.execute();
            }

        }
    }


    /**
     * Renders a drawable into a new bitmap of its intrinsic size: RGB_565 for opaque drawables,
     * which uses half the memory, and ARGB_8888 otherwise. The drawable needs a positive intrinsic
     * width and height, because Bitmap.createBitmap rejects zero or negative sizes. setBounds also
     * changes the bounds of the drawable passed in.
     */
    public static final Bitmap drawableToBitmap(Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Sends the card to a WeChat chat session; a null bitmap means nothing is sent. The cover is
     * scaled to 300 by 240 without keeping the aspect ratio, and the input bitmap is then
     * recycled, so callers must not use it afterwards. The current time in milliseconds serves as
     * the request's transaction id, and the stored invite code is appended to the mini-program
     * path.
     */
    private void share(String title, Bitmap bitmap) {
        if (null != bitmap) {
            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            miniProgramObj.webpageUrl = "http://www.qq.com";
            miniProgramObj.miniprogramType = 0;// 正式版:0，测试版:1，体验版:2
            miniProgramObj.userName = "YOUR_MINIPROGRAM_ID";     // 小程序原始id
            miniProgramObj.path = "pages/index/index?inviteCode=" + Preference.getString(this, "inviteCode");            //小程序页面路径
            WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
            msg.title = title;                    // 小程序消息title

            Bitmap scaledThumbBmp = Bitmap.createScaledBitmap(bitmap, 300, 240, true);
            bitmap.recycle();
            msg.thumbData = FileUtil.parseBmpToBytes(scaledThumbBmp);  // 小程序消息封面图片

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = System.currentTimeMillis() + "";
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            IWXAPI iwapi = WXAPIFactory.createWXAPI(UserDetailPageActivity.this, "YOUR_WX_APP_ID");
            iwapi.sendReq(req);
        }
    }
}
