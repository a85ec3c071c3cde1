/*
 * Shows a user's profile page and lets the viewer send that user a gift or join the matchmaking
 * room the user is in. Startup loads the gift catalog, then asks UserPresenter for the profile
 * under request code 10003. The success callback inflates the ViewStub layout, fills every view,
 * and chains a request for the top-fans list, which returns under code 10008. Gifts sent from the
 * overlay panel go through the Pomelo client. Their results come back as EventBus CustomEvents, so
 * the main-thread subscriber updates the received-gift grid and the stored diamond balance. Every
 * view field stays null until the first profile response arrives, so nothing that touches the
 * views may run earlier.
 */
package com.fenrora.yiduiyuan.module.part1.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.adapter.YDY_FragPagerAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_GiftAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_GiftForUserAdapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.Gift;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.module.part2.activity.XQRoomActivity;
import com.fenrora.yiduiyuan.module.part2.fragment.ImageFragment;
import com.fenrora.yiduiyuan.module.part3.activity.UserDiamondActivity;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.shortResponse.MainPageResponse;
import com.fenrora.yiduiyuan.response.shortResponse.RankFansResponse;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.DataUtil;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.util.ParseErrorUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;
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
 * Implements UserView so the presenter can report back through success(requestCode, object) and
 * failed(msg). It attaches itself in initView and detaches in onDestroy.
 */
public class GroupDetailPageActivity extends BaseActivity implements UserView {

    private static final String TAG = "UserDetailPageActivity";
    /**
     * Selectors passed to showGift to choose which list and adapter it refills; any other value
     * makes showGift do nothing.
     */
    private static final int GIFT_SEND = 0, GIFT_RECEIVE = 1;

    /**
     * giftList is the full catalog and the source of images when the two grids are built.
     * sendGiftList and receiveGiftList are created in inflateView and are the exact instances the
     * two grid adapters hold, so they are cleared and refilled in place rather than reassigned.
     */
    private ArrayList<Gift> giftList, sendGiftList, receiveGiftList;
    /**
     * Gifts offered in the send panel, a filtered catalog list. Its Gift objects carry the
     * selected flag that onGiftChoose sets and sendGift reads.
     */
    private ArrayList<Gift> mGiftList;

    /**
     * Holds the profile layout until the first 10003 response; inflating it is what creates every
     * view field below.
     */
    private ViewStub viewStub;
    /**
     * Id of the profile to show. It is read from the intent extra and passed to both presenter
     * requests.
     */
    private String uid;
    private TextView user_pager_indicator, user_title, user_id, user_age, user_height, user_address, user_income, user_friend_declare,
            detail_tag_education, detail_tag_profession, detail_tag_house, detail_tag_charm_part, detail_tag_blood, detail_tag_marry_after,
            detail_tag_marry_before, user_friend_condition,text_part_xq,name_fans1,name_fans2,name_fans3,name_fans4,name_fans5;
    private ImageView user_role, user_gender,fans_top1,fans_top2,fans_top3,fans_top4,fans_top5;
    private ViewPager pager;
    private Button btn_confirm;
    /**
     * Created and attached in initView and detached in onDestroy; its callbacks land in success
     * and failed.
     */
    private UserPresenter userPresenter;
    /**
     * One adapter per grid, each bound in inflateView to its own list; showGift and onEvent notify
     * them after changing those lists.
     */
    private YDY_GiftForUserAdapter sendAdapter, receiveAdapter;

    private ImageView layout_gift_icon, layout_gift_icon_sub;
    private TextView layout_gift_title, layout_gift_title_sub, layout_gift_diamond_left;
    private RecyclerView layout_gift_recycler;
    private View layout_gift, layout_part_xq,detail_tag_pro,detail_tag_edu,detail_tag_hou,detail_tag_blo,
            detail_tag_after,detail_tag_before,detail_tag_cha;

    /**
     * Adapter of the send panel, sharing the mGiftList instance it was built with, so onGiftChoose
     * only needs to notify it.
     */
    private YDY_GiftAdapter YDYGiftAdapter;

    /**
     * Uid of the profile owner, set at the end of the 10003 handler and sent as the gift
     * recipient; it stays null until a profile has loaded.
     */
    private String receiverId;

    /**
     * Callers start the page through here so the profile id always travels under the "uid" extra
     * that parseIntent reads.
     */
    public static void startActivity(Context context, String uid) {
        Intent intent = new Intent(context, GroupDetailPageActivity.class);
        intent.putExtra("uid", uid);
        context.startActivity(intent);
    }

    @Override
    public int layoutResId() {
        return R.layout.layout_group_detail;
    }

    @Override
    protected void setFitsSystemWindows(boolean fitsSystemWindows) {
        // Ignores the requested value and always passes false to the base class, whatever the
        // caller asked.
        super.setFitsSystemWindows(false);
    }

    /**
     * Order matters here. The presenter must be attached before parseGift, because parseGift ends
     * by issuing the profile request. viewStub must also be found before a response can inflate
     * it. parseGift reads uid, so parseIntent has to have run first.
     */
    @Override
    public void initView() {
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);
        viewStub = findViewById(R.id.viewStub);
        parseGift();
        // Pairs with the unregister in onDestroy; gift results reach onEvent only while this
        // registration holds.
        EventBus.getDefault().register(this);
    }

    @Override
    public void parseIntent() {
        // Null when the activity was started without the extra; the value is passed on to the
        // presenter unchecked.
        this.uid = getIntent().getStringExtra("uid");

    }

    /**
     * Dispatches on the presenter's request code. Each branch also checks the response class, so
     * an object of an unexpected type is ignored.
     */
    @Override
    public void success(int requestCode, Object object) {
        switch (requestCode) {
            case 10003:

                if (object instanceof MainPageResponse) {
                    Log.d(TAG, "success: " + object.toString());
                    // ViewStub.inflate works only once; afterwards the stub has left the hierarchy
                    // and a second call throws, so this branch relies on the 10003 response
                    // arriving a single time. inflateView must finish before any view field below
                    // is touched.
                    inflateView(viewStub.inflate());
                    final MainPageResponse mainPage = (MainPageResponse) object;
                    user_title.setText(mainPage.getNickName());
                    user_role.setVisibility(View.VISIBLE);
                    // Gender 2 selects the girl icon; every other value, including unknown ones,
                    // gets the boy icon.
                    if (mainPage.getGender() == 2) {
                        user_gender.setImageResource(R.drawable.girl);
                    } else {
                        user_gender.setImageResource(R.drawable.boy);
                    }
                    user_role.setVisibility(View.VISIBLE);
                    // The matchmaker level picks the role badge: 1 splits by gender, 2 and 3 have
                    // fixed badges, and any other value hides the badge.
                    switch (mainPage.getMatchmaker()) {
                        case 1:
                            if (mainPage.getGender() == 2) {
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
                    user_id.setText(String.format("ID: %s", mainPage.getUid()));
                    // Each basic field falls back to a fixed placeholder when empty, so the labels
                    // never show a bare prefix with no value.
                    user_age.setText(String.format("年龄: %s岁", FormatUtil.isNotEmpty(mainPage.getAge()) ? mainPage.getAge() : "未知"));
                    user_height.setText(String.format("身高: %scm", FormatUtil.isNotEmpty(mainPage.getHeight()) ? mainPage.getHeight() : "未知"));
                    user_address.setText(String.format("地址: %s", FormatUtil.isNotEmpty(mainPage.getLocation()) ? mainPage.getLocation() : "未知"));
                    user_income.setText(String.format("收入: %s", FormatUtil.isNotEmpty(mainPage.getIncome()) ? mainPage.getIncome() : "未知"));
                    user_friend_declare.setText(FormatUtil.isNotEmpty(mainPage.getDeclaration()) ? mainPage.getDeclaration() : "暂无");
                    // For each optional tag, an empty value hides both the tag's container view
                    // and its text view, so the row simply leaves it out; a non-empty value is
                    // shown as it is.
                    if(FormatUtil.isEmpty(mainPage.getEducation())){
                        detail_tag_edu.setVisibility(View.GONE);
                        detail_tag_education.setVisibility(View.GONE);
                    }else {
                        detail_tag_education.setText(FormatUtil.isNotEmpty(mainPage.getEducation()) ? mainPage.getEducation() : "未知");
                    }
                    if(FormatUtil.isEmpty(mainPage.getProfession())){
                        detail_tag_pro.setVisibility(View.GONE);
                        detail_tag_profession.setVisibility(View.GONE);
                    }else {
                        detail_tag_profession.setText(FormatUtil.isNotEmpty(mainPage.getProfession()) ? mainPage.getProfession() : "未知");
                    }
                    if(FormatUtil.isEmpty(mainPage.getHouse())){
                        detail_tag_hou.setVisibility(View.GONE);
                        detail_tag_house.setVisibility(View.GONE);
                    }else {
                        detail_tag_house.setText(FormatUtil.isNotEmpty(mainPage.getHouse()) ? mainPage.getHouse() : "未知");
                    }
                    if(FormatUtil.isEmpty(mainPage.getCharmPart())){
                        detail_tag_cha.setVisibility(View.GONE);
                        detail_tag_charm_part.setVisibility(View.GONE);
                    }else {
                        detail_tag_charm_part.setText(FormatUtil.isNotEmpty(mainPage.getCharmPart()) ? mainPage.getCharmPart() : "未知");
                    }
                    if(FormatUtil.isEmpty(mainPage.getBloodType())){
                        detail_tag_blo.setVisibility(View.GONE);
                        detail_tag_blood.setVisibility(View.GONE);
                    }else {
                        detail_tag_blood.setText(FormatUtil.isNotEmpty(mainPage.getBloodType()) ? mainPage.getBloodType() : "未知");
                    }
                    if(FormatUtil.isEmpty(mainPage.getMarryAfter())){
                        detail_tag_after.setVisibility(View.GONE);
                        detail_tag_marry_after.setVisibility(View.GONE);
                    }else {
                        detail_tag_marry_after.setText(FormatUtil.isNotEmpty(mainPage.getMarryAfter()) ? mainPage.getMarryAfter() : "未知");
                    }
                    if(FormatUtil.isEmpty(mainPage.getMarryBefore())){
                        detail_tag_before.setVisibility(View.GONE);
                        detail_tag_marry_before.setVisibility(View.GONE);
                    }else {
                        detail_tag_marry_before.setText(FormatUtil.isNotEmpty(mainPage.getMarryBefore()) ? mainPage.getMarryBefore() : "未知");
                    }

                    // The room banner appears only when the profile is someone else's and has both
                    // a room id and a room type. The preference key "userId" holds the viewer's
                    // own id.
                    if (!Preference.getString(this, "userId").equals(mainPage.getUid())&&
                            (FormatUtil.isNotEmpty(mainPage.getRid())&&FormatUtil.isNotEmpty(mainPage.getRoomType()))) {
                        layout_part_xq.setVisibility(View.VISIBLE);
                        text_part_xq.setText(String.format("正在“%s”相亲", mainPage.getName()));
                        layout_part_xq.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Viewers whose stored role is 2 or 3 and whose userHide flag is
                                // not 1 enter any room directly. Everyone else also enters
                                // directly unless the room type is "2", which first goes through
                                // checkSpecialRoomCondition's dialogs. Example: role 1 with room
                                // type "2" leads to the dialogs; role 3 with userHide 1 and room
                                // type "1" enters directly.
                                if((Preference.getInt(GroupDetailPageActivity.this,"userRole") == 2||Preference.getInt(GroupDetailPageActivity.this,"userRole") == 3)&&
                                        Preference.getInt(GroupDetailPageActivity.this,"userHide")!=1){
                                    XQRoomActivity.startActivity(GroupDetailPageActivity.this, mainPage.getRid(), mainPage.getRoomType(),false,false);
                                }else {
                                    if ("2".equals(mainPage.getRoomType())) {
                                        checkSpecialRoomCondition(mainPage.getRid());
                                    }else {
                                        XQRoomActivity.startActivity(GroupDetailPageActivity.this, mainPage.getRid(), mainPage.getRoomType(),false,false);
                                    }
                                }
                            }
                        });
                    }else {
                        layout_part_xq.setVisibility(View.GONE);
                    }
                    // On the viewer's own profile the action button is hidden. Otherwise
                    // friendship decides whether it opens the chat or the gift panel.
                    if (Preference.getString(this, "userId").equals(mainPage.getUid())) {
                        btn_confirm.setVisibility(View.GONE);
                    } else {
                        if (mainPage.isIsfriend()) {
                            btn_confirm.setText("发消息");
                            btn_confirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Chat needs the first avatar, so a profile with a null or
                                    // empty avatar list gets a toast instead of a chat screen.
                                    ArrayList<String> avatars = mainPage.getAvatar();
                                    if (avatars != null && avatars.size() > 0) {
                                        ChatRoomActivity.startActivity(GroupDetailPageActivity.this,
                                                mainPage.getUid(), mainPage.getNickName(),
                                                avatars.get(0), mainPage.getGender(), mainPage.getHeadType(),mainPage.getVipType());
                                    } else {
                                        ToastUtil.show(GroupDetailPageActivity.this, "该用户信息不完整，无法进行聊天");
                                    }
                                }
                            });
                        } else {
                            btn_confirm.setText("送礼物加好友");
                            btn_confirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showGiftChoose();
                                }
                            });
                        }
                    }
                    // Builds the partner-condition line from whichever of the four fields are
                    // present, each with its unit. Example: location "A", age "25-30", an empty
                    // height and income "10k" give "A 25-30岁 收入10k". If all four are empty, the
                    // placeholder is shown instead.
                    StringBuilder builder = new StringBuilder();
                    if (FormatUtil.isNotEmpty(mainPage.getCdLocation())) {
                        builder.append(mainPage.getCdLocation());
                        builder.append(" ");
                    }
                    if (FormatUtil.isNotEmpty(mainPage.getCdAge())) {
                        builder.append(mainPage.getCdAge());
                        builder.append("岁 ");
                    }
                    if (FormatUtil.isNotEmpty(mainPage.getCdHeight())) {
                        builder.append(mainPage.getCdHeight());
                        builder.append("cm ");
                    }
                    if (FormatUtil.isNotEmpty(mainPage.getCdIncome())) {
                        builder.append("收入");
                        builder.append(mainPage.getCdIncome());
                    }
                    user_friend_condition.setText(builder.toString().length() > 0 ? builder.toString() : "未知");
                    showAvatar(mainPage.getAvatar());
                    showGift(mainPage.getGiftSend(), GIFT_SEND);
                    showGift(mainPage.getGiftReceive(), GIFT_RECEIVE);
                    // Requested here rather than at startup because the fans views only exist
                    // after inflation; the answer arrives under request code 10008.
                    userPresenter.getRankFans(uid);
                    if (mainPage.getAvatar() != null && mainPage.getAvatar().size() > 0) {
                        String avatar = mainPage.getAvatar().get(0);
                        // Full URLs are used as they are, and bare file names are joined to the
                        // avatar CDN base path. A null or empty avatar list leaves the panel icon
                        // unset.
                        if (avatar.startsWith("http")) {
                            ImageUtil.showImg(this, avatar, layout_gift_icon, true);
                        } else {
                            ImageUtil.showImg(this, "https://a-cdn.example/user/avatar/v1/" + avatar, layout_gift_icon, true);
                        }
                    }
                    // Fills the gift panel's header with the recipient's name, id and gender icon,
                    // matching the receiverId set just below.
                    layout_gift_title.setText(mainPage.getNickName());
                    layout_gift_title_sub.setText(String.format("ID:%s", mainPage.getUid()));
                    if (mainPage.getGender() == 2) {
                        ImageUtil.showImg(this, R.drawable.girl, layout_gift_icon_sub, false);
                    } else {
                        ImageUtil.showImg(this, R.drawable.boy, layout_gift_icon_sub, false);
                    }
                    receiverId = mainPage.getUid();
                }
                break;
            case 10008:
                // Fans arrive in ranked order. When the first fan's score exceeds 1000, the list
                // fills slots 1 to 5 in order; otherwise slot 1 is left untouched and fans fill
                // slots 2 to 5. Example: scores 1500, 800 and 300 fill slots 1, 2 and 3, while
                // scores 900 and 800 fill slots 2 and 3. Entries beyond the last slot match no
                // case and are skipped. A null or empty list changes nothing.
                if (object instanceof RankFansResponse) {
                    ArrayList<RankFansResponse.Fans> fans = ((RankFansResponse) object).getFansList();
                    if(fans!=null&&fans.size()>0){
                        if(fans.get(0).getScore()>1000){
                            for (int m = 0; m < fans.size(); m++) {
                                switch (m) {
                                    case 0:
                                        showFansAvatar(fans_top1, fans.get(m).getAvatar(), fans.get(m).getGender());
                                        name_fans1.setText(fans.get(m).getNickName());
                                        fans_top1.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        });
                                        break;
                                    case 1:
                                        showFansAvatar(fans_top2, fans.get(m).getAvatar(), fans.get(m).getGender());
                                        name_fans2.setText(fans.get(m).getNickName());
                                        break;
                                    case 2:
                                        showFansAvatar(fans_top3, fans.get(m).getAvatar(), fans.get(m).getGender());
                                        name_fans3.setText(fans.get(m).getNickName());
                                        break;
                                    case 3:
                                        showFansAvatar(fans_top4, fans.get(m).getAvatar(), fans.get(m).getGender());
                                        name_fans4.setText(fans.get(m).getNickName());
                                        break;
                                    case 4:
                                        showFansAvatar(fans_top5, fans.get(m).getAvatar(), fans.get(m).getGender());
                                        name_fans5.setText(fans.get(m).getNickName());
                                        break;
                                }
                            }
                        }else {
                            for (int m = 0; m < fans.size(); m++) {
                                switch (m) {
                                    case 0:
                                        showFansAvatar(fans_top2, fans.get(m).getAvatar(), fans.get(m).getGender());
                                        name_fans2.setText(fans.get(m).getNickName());
                                        break;
                                    case 1:
                                        showFansAvatar(fans_top3, fans.get(m).getAvatar(), fans.get(m).getGender());
                                        name_fans3.setText(fans.get(m).getNickName());
                                        break;
                                    case 2:
                                        showFansAvatar(fans_top4, fans.get(m).getAvatar(), fans.get(m).getGender());
                                        name_fans4.setText(fans.get(m).getNickName());
                                        break;
                                    case 3:
                                        showFansAvatar(fans_top5, fans.get(m).getAvatar(), fans.get(m).getGender());
                                        name_fans5.setText(fans.get(m).getNickName());
                                        break;
                                }
                            }
                        }
                    }
                }
                break;
        }
    }
    /**
     * Resolves an avatar the same way as the panel header: a full URL is used as is and a file
     * name goes under the CDN base path. An empty value falls back to the default picture for the
     * gender, with 2 selecting the girl default.
     */
    private void showFansAvatar(ImageView imageView, String avatar, int gender) {
        // real head
        if (FormatUtil.isNotEmpty(avatar)) {
            if (avatar.startsWith("http")) {
                ImageUtil.showImg(this, avatar, imageView, true);
            } else {
                ImageUtil.showImg(this, "https://a-cdn.example/user/avatar/v1/" + avatar, imageView, true);
            }
        } else {
            if (gender == 2) {
                ImageUtil.showImg(this, R.drawable.default_girl, imageView, true);
            } else {
                ImageUtil.showImg(this, R.drawable.default_boy, imageView, true);
            }
        }
    }

    /**
     * Builds one ImageFragment per avatar for the pager. A null or empty list returns early,
     * leaving the pager without an adapter and the indicator untouched.
     */
    private void showAvatar(ArrayList<String> avatars) {
        if (avatars == null || avatars.size() == 0) return;
        ArrayList<Fragment> fragments = new ArrayList<>();
        for (String avatar : avatars) {
            Bundle bundle = new Bundle();
            // Full URLs have their "/132" segment replaced with "/0", and bare names get a big_
            // prefix before the CDN base path, unlike the header and fans avatars, which use the
            // names unchanged. Example: "a.jpg" becomes the base path plus "big_a.jpg".
            if (avatar.startsWith("http")) {
                bundle.putString("path", avatar.replace("/132", "/0"));
            } else {
                bundle.putString("path", "https://a-cdn.example/user/avatar/v1/big_" + avatar);
            }
            fragments.add(ImageFragment.newInstance(bundle));
        }
        YDY_FragPagerAdapter adapter = new YDY_FragPagerAdapter(getSupportFragmentManager(), fragments);
        pager.setAdapter(adapter);
        // A limit equal to the page count keeps every avatar fragment created, instead of
        // destroying and rebuilding pages while swiping.
        pager.setOffscreenPageLimit(adapter.getCount());
        // The indicator is one-based: position 0 shows "1 / N", and onPageSelected keeps it in
        // step with each selection.
        user_pager_indicator.setText(String.format("%s / %s", 1, pager.getAdapter().getCount()));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected: " + position);
                user_pager_indicator.setText(String.format("%s / %s", position + 1, pager.getAdapter().getCount()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.d(TAG, "onPageScrollStateChanged: " + state);
            }
        });
    }

    /**
     * Rebuilds one grid from the catalog. Each catalog gift whose id is a key in the map becomes a
     * new Gift with that id, the catalog image, and the map's value stored in its diamond field.
     * Output follows catalog order, not map order. Example: catalog ids 1, 3, 5 and 7 with the map
     * {7:1, 3:2} give [3 with 2, 7 with 1]. Nothing happens when the map or the catalog is null.
     */
    private void showGift(HashMap<Integer, Integer> gifts, int type) {
        if (gifts == null || giftList == null) return;
        switch (type) {
            case GIFT_RECEIVE:
                try {
                    // The list is cleared and refilled in place because the adapter holds this
                    // very instance. An exception is logged, and the grid keeps whatever was added
                    // before it.
                    receiveGiftList.clear();
                    for (int i = 0; i < giftList.size(); i++) {
                        if (gifts.get(giftList.get(i).getId()) != null) {
                            Gift gift = new Gift();
                            gift.setId(giftList.get(i).getId());
                            gift.setDiamond(gifts.get(giftList.get(i).getId()));
                            gift.setImg(giftList.get(i).getImg());
                            receiveGiftList.add(gift);
                        }
                    }
                    receiveAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Log.d(TAG, "showGiftError: " + e.getMessage());
                }
                break;
            case GIFT_SEND:
                try {
                    sendGiftList.clear();
                    for (int i = 0; i < giftList.size(); i++) {
                        if (gifts.get(giftList.get(i).getId()) != null) {
                            Gift gift = new Gift();
                            gift.setId(giftList.get(i).getId());
                            gift.setDiamond(gifts.get(giftList.get(i).getId()));
                            gift.setImg(giftList.get(i).getImg());
                            sendGiftList.add(gift);
                        }
                    }
                    sendAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Log.d(TAG, "showGiftError: " + e.getMessage());
                }
                break;
        }
    }

    /**
     * Takes the shared catalog from XQApplication when present; otherwise it parses the raw gift
     * JSON array with Gson into a list owned by this activity. The profile request sits inside the
     * same try, so it is issued only after the catalog step completes without an exception.
     */
    private void parseGift() {
        try {
            if (XQApplication.giftList == null) {
                InputStream inputStream = getResources().openRawResource(R.raw.gift);
                byte[] buffer;
                try {
                    // The buffer is sized from available(), the byte count the stream reports it
                    // can supply. The stream is closed in finally even if the read throws.
                    buffer = new byte[inputStream.available()];
                    //将buffer读入字节数组
                    inputStream.read(buffer);
                } finally {
                    inputStream.close();
                }
                // Decoded with the platform default charset, then parsed as a top-level JSON array
                // with one gift object per element.
                String strGift = new String(buffer);
                JSONArray giftArray = new JSONArray(strGift);
                Gson gson = new Gson();
                giftList = new ArrayList<>();
                for (int i = 0; i < giftArray.length(); i++) {
                    Gift gift = gson.fromJson(giftArray.get(i).toString(), Gift.class);
                    giftList.add(gift);
                }
            } else {
                giftList = XQApplication.giftList;
            }
            // Uses request code 10003, which the success switch matches to the profile branch.
            userPresenter.getMainPage(uid, 10003);
        } catch (Exception ignored) {
        }
    }

    /**
     * Presenter failures are only toasted. If the profile request fails, the stub is never
     * inflated and the page shows no profile.
     */
    @Override
    public void failed(String msg) {
        ToastUtil.show(this, msg);
    }

    /**
     * Binds every view field from the freshly inflated layout and wires the grids, the back button
     * and the gift panel. It creates sendGiftList, receiveGiftList and their adapters, so showGift
     * has to run after it.
     */
    private void inflateView(View view) {
        pager = view.findViewById(R.id.pager);
        user_pager_indicator = view.findViewById(R.id.user_pager_indicator);
        user_title = view.findViewById(R.id.user_title);
        user_role = view.findViewById(R.id.user_role);
        // The role badge starts hidden, and the 10003 handler decides whether to show it.
        user_role.setVisibility(View.GONE);
        user_gender = view.findViewById(R.id.user_gender);
        user_id = view.findViewById(R.id.user_id);
        user_age = view.findViewById(R.id.user_age);
        user_height = view.findViewById(R.id.user_height);
        user_address = view.findViewById(R.id.user_address);
        user_income = view.findViewById(R.id.user_income);
        user_friend_declare = view.findViewById(R.id.user_friend_declare);
        detail_tag_education = view.findViewById(R.id.detail_tag_education);
        detail_tag_profession = view.findViewById(R.id.detail_tag_profession);
        detail_tag_house = view.findViewById(R.id.detail_tag_house);
        detail_tag_charm_part = view.findViewById(R.id.detail_tag_charm_part);
        detail_tag_blood = view.findViewById(R.id.detail_tag_blood);
        detail_tag_marry_after = view.findViewById(R.id.detail_tag_marry_after);
        detail_tag_marry_before = view.findViewById(R.id.detail_tag_marry_before);
        user_friend_condition = view.findViewById(R.id.user_friend_condition);
        btn_confirm = view.findViewById(R.id.btn_confirm);
        layout_part_xq = view.findViewById(R.id.layout_part_xq);
        text_part_xq = view.findViewById(R.id.text_part_xq);

        detail_tag_edu = view.findViewById(R.id.detail_tag_edu);
        detail_tag_pro = view.findViewById(R.id.detail_tag_pro);
        detail_tag_hou = view.findViewById(R.id.detail_tag_hou);
        detail_tag_cha = view.findViewById(R.id.detail_tag_cha);
        detail_tag_blo = view.findViewById(R.id.detail_tag_blo);
        detail_tag_after = view.findViewById(R.id.detail_tag_after);
        detail_tag_before = view.findViewById(R.id.detail_tag_before);
        fans_top1 = view.findViewById(R.id.fans_top1);
        fans_top2 = view.findViewById(R.id.fans_top2);
        fans_top3 = view.findViewById(R.id.fans_top3);
        fans_top4 = view.findViewById(R.id.fans_top4);
        fans_top5 = view.findViewById(R.id.fans_top5);
        name_fans1 = view.findViewById(R.id.name_fans1);
        name_fans2 = view.findViewById(R.id.name_fans2);
        name_fans3 = view.findViewById(R.id.name_fans3);
        name_fans4 = view.findViewById(R.id.name_fans4);
        name_fans5 = view.findViewById(R.id.name_fans5);
        RecyclerView gift_send_recyclerView = view.findViewById(R.id.gift_send_recyclerView);
        RecyclerView gift_receive_recyclerView = view.findViewById(R.id.gift_receive_recyclerView);
        // A RecyclerView cannot share its layout manager with another, so each grid gets its own
        // four-column instance.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        GridLayoutManager layoutManager2 = new GridLayoutManager(this, 4);
        gift_send_recyclerView.setLayoutManager(layoutManager);
        gift_receive_recyclerView.setLayoutManager(layoutManager2);
        sendGiftList = new ArrayList<>();
        receiveGiftList = new ArrayList<>();
        sendAdapter = new YDY_GiftForUserAdapter(this, sendGiftList);
        receiveAdapter = new YDY_GiftForUserAdapter(this, receiveGiftList);
        gift_send_recyclerView.setAdapter(sendAdapter);
        gift_receive_recyclerView.setAdapter(receiveAdapter);
        // Nested scrolling is turned off on both grids, so they do not take part in nested
        // scrolling with their parent.
        gift_send_recyclerView.setNestedScrollingEnabled(false);
        gift_receive_recyclerView.setNestedScrollingEnabled(false);
        view.findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        layout_gift = view.findViewById(R.id.layout_gift);
        // Passing null still marks the panel clickable, so taps on its background are consumed
        // instead of reaching the profile beneath.
        layout_gift.setOnClickListener(null);
        view.findViewById(R.id.layout_gift_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_gift.setVisibility(View.GONE);
            }
        });
        layout_gift_icon = view.findViewById(R.id.layout_gift_icon);
        layout_gift_icon_sub = view.findViewById(R.id.layout_gift_icon_sub);
        layout_gift_title = view.findViewById(R.id.layout_gift_title);
        layout_gift_title_sub = view.findViewById(R.id.layout_gift_title_sub);
        layout_gift_diamond_left = view.findViewById(R.id.layout_gift_diamond_left);
        layout_gift_recycler = view.findViewById(R.id.layout_gift_recycler);
        View send = view.findViewById(R.id.layout_gift_send);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        layout_gift_recycler.setLayoutManager(gridLayoutManager);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendGift();
            }
        });
        // Runs last, once layout_gift_recycler has been found and given its layout manager.
        parseGiftToSend();
    }

    /**
     * Builds the panel's choices from the same source as parseGift, keeping only gifts whose show
     * flag is 1 and whose id is not 100. It then replaces the list with whatever
     * DataUtil.parseGiftData returns. The adapter is created with that final list, so mGiftList
     * and the adapter share one instance. An exception leaves the panel without an adapter.
     */
    private void parseGiftToSend() {
        try {
            if (XQApplication.giftList == null) {
                InputStream inputStream = getResources().openRawResource(R.raw.gift);
                byte[] buffer;
                try {
                    buffer = new byte[inputStream.available()];
                    //将buffer读入字节数组
                    inputStream.read(buffer);
                } finally {
                    inputStream.close();
                }
                String strGift = new String(buffer);
                JSONArray giftArray = new JSONArray(strGift);
                Gson gson = new Gson();
                mGiftList = new ArrayList<>();
                for (int i = 0; i < giftArray.length(); i++) {
                    Gift gift = gson.fromJson(giftArray.get(i).toString(), Gift.class);
                    // Applies the same filter as the shared-catalog branch below, so both sources
                    // yield the same kind of list.
                    if (gift.getId() != 100 && gift.getShow() == 1)
                        mGiftList.add(gift);
                }
            } else {
                mGiftList = new ArrayList<>();
                for (Gift gift : XQApplication.giftList) {
                    if (gift.getId() != 100 && gift.getShow() == 1)
                        mGiftList.add(gift);
                }
            }
            mGiftList = DataUtil.parseGiftData(this, mGiftList);
            YDYGiftAdapter = new YDY_GiftAdapter(this, mGiftList, new OnItemClickHandler() {
                @Override
                public void onItemClick(int position) {
                    onGiftChoose(position);
                }
            });
            layout_gift_recycler.setAdapter(YDYGiftAdapter);
        } catch (Exception ignored) {
        }
    }

    /**
     * Keeps a single selection: the chosen position is set and every other gift is cleared. A
     * position outside the list clears every flag, after which sendGift finds nothing to send.
     */
    private void onGiftChoose(int position) {
        for (int i = 0; i < mGiftList.size(); i++) {
            if (i != position) {
                mGiftList.get(i).setSelected(false);
            } else {
                mGiftList.get(position).setSelected(true);
            }
        }
        YDYGiftAdapter.notifyDataSetChanged();
    }

    /**
     * Sends only the first selected gift; with nothing selected, the tap does nothing.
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
     * Requests one unit of the gift for receiverId, paid in diamonds. The reply handler does not
     * touch any views. It adjusts the stored balance and posts a CustomEvent: 16015 with the gift
     * id on code 200, or 15002 with the parsed error otherwise. onEvent then handles both on the
     * main thread.
     */
    private void sendGift(final Gift gift) {
        try {
            JSONObject params = new JSONObject();
            params.put("receiverId", receiverId);
            params.put("giftId", gift.getId());
            params.put("giftAmount", 1);
            params.put("giftCurType", "diamond");
            Log.d(TAG, "sendGift: " + params.toString());
            XQApplication.getClient(this).request("hall.hallHandler.sendGift", params.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d(TAG, "onData:sendGift " + message.getBodyJson());
                    Gson gson = new Gson();
                    BaseResponse response = gson.fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    // On success, the stored balance is lowered by the gift's catalog price,
                    // looked up in giftList by id. The discount bounds are parsed as longs and
                    // compared with System.currentTimeMillis, so they are epoch milliseconds, and
                    // the window is inclusive at both ends. Example: a balance of 500, price 100
                    // and discount price 80 give 420 inside the window and 400 outside it or when
                    // either bound is empty.
                    if (response.getCode() == 200) {
                        if (gift.getId() != 100) {
                            for (Gift gift1 : giftList) {
                                if (gift1.getId() == gift.getId()) {
                                    int diamond = Preference.getInt(GroupDetailPageActivity.this, "diamond");
                                    if (FormatUtil.isNotEmpty(gift1.getDiscountEnd()) && FormatUtil.isNotEmpty(gift1.getDiscountStart())) {
                                        long discountEnd = Long.parseLong(gift1.getDiscountEnd());
                                        long discountStart = Long.parseLong(gift1.getDiscountStart());
                                        if (discountStart <= System.currentTimeMillis() && System.currentTimeMillis() <= discountEnd) {
                                            Preference.saveInt(GroupDetailPageActivity.this, "diamond", diamond - gift1.getDiscountDiamond());
                                        } else {
                                            Preference.saveInt(GroupDetailPageActivity.this, "diamond", diamond - gift1.getDiamond());
                                        }
                                    } else {
                                        Preference.saveInt(GroupDetailPageActivity.this, "diamond", diamond - gift1.getDiamond());
                                    }
                                    break;
                                }
                            }
                        } else {
                            int diamond = Preference.getInt(GroupDetailPageActivity.this, "diamond");
                            Preference.saveInt(GroupDetailPageActivity.this, "diamond", diamond - 1);
                        }
                        // The gift id travels as a decimal string in the event content so onEvent
                        // can match it against the received grid.
                        EventBus.getDefault().post(new CustomEvent(16015, String.format("%s", gift.getId())));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(response.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "sendGift: " + e.getMessage() + e.getCause());
        }
    }

    /**
     * Runs on the main thread whichever thread posted, which lets the network callbacks above hand
     * their UI work over through EventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent event) {
        switch (event.getType()) {
            // Error event: the message is always toasted. When it equals the fixed
            // balance-shortage text, a dialog offers to close the panel and open
            // UserDiamondActivity.
            case 15002:
                ToastUtil.show(this, event.getContent());
                if ("爱心不足".equals(event.getContent())) {
                    new AlertDialog.Builder(this).setMessage("您的余额不足，是否前去充值？").setPositiveButton("去充值", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            layout_gift.setVisibility(View.GONE);
                            UserDiamondActivity.startActivity(GroupDetailPageActivity.this);
                            dialog.dismiss();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                }
                break;
            // Success event: the sent gift's count in the received grid goes up by one, or a new
            // entry with count 1 and the catalog image is appended when that id is not shown yet.
            // Example: received [3 with 2] and sending id 3 gives [3 with 3]; sending id 7 next
            // gives [3 with 3, 7 with 1]. The count lives in each entry's diamond field.
            case 16015:
                ToastUtil.show(this, "礼物赠送成功");
                int position = 0;
                boolean isExist = false;
                for (int i = 0; i < receiveGiftList.size(); i++) {
                    Gift gift = receiveGiftList.get(i);
                    if (event.getContent().equals(String.format("%s", gift.getId()))) {
                        position = i;
                        isExist = true;
                        break;
                    }
                }
                if (isExist) {
                    Gift gift = receiveGiftList.get(position);
                    gift.setDiamond(gift.getDiamond() + 1);
                    receiveGiftList.set(position, gift);
                } else {
                    // An id missing from the catalog adds nothing, but the adapter is still
                    // notified and the panel still closes.
                    for (int i = 0; i < giftList.size(); i++) {
                        if (Integer.parseInt(event.getContent()) == giftList.get(i).getId()) {
                            Gift gift1 = new Gift();
                            gift1.setId(giftList.get(i).getId());
                            gift1.setDiamond(1);
                            gift1.setImg(giftList.get(i).getImg());
                            receiveGiftList.add(gift1);
                            break;
                        }
                    }
                }
                receiveAdapter.notifyDataSetChanged();
                // Reads the preference that the send callback already lowered, so the label shows
                // the balance after this gift.
                updateDiamond();
                layout_gift.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Undoes initView's setup: the presenter drops its view and the subscriber is removed before
     * the base class finishes.
     */
    @Override
    protected void onDestroy() {
        userPresenter.detachView();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Opens the panel with a fresh balance label and the first gift preselected, so a send tap has
     * a gift to send unless the list is empty.
     */
    private void showGiftChoose() {
        updateDiamond();
        layout_gift.setVisibility(View.VISIBLE);
        onGiftChoose(0);
    }

    /**
     * Shows the stored balance, switching to units of ten thousand with two decimals, rounded half
     * up, once the balance exceeds 10000. Example: 15678 becomes 1.57 followed by 万, while exactly
     * 10000 is printed whole. The null check skips the update before the layout has been inflated.
     */
    private void updateDiamond() {
        if (layout_gift_diamond_left != null) {
            int diamond = Preference.getInt(this, "diamond");
            StringBuilder builder = new StringBuilder();
            builder.append("剩余:");
            if (diamond > 10000) {
                BigDecimal b = new BigDecimal(diamond / 10000f);
                builder.append(b.setScale(2, BigDecimal.ROUND_HALF_UP));
                builder.append("万");
            } else {
                builder.append(diamond);
            }
            layout_gift_diamond_left.setText(builder.toString());
        }
    }

    /**
     * Gate for room type "2". A viewer whose stored gender is not 2 is offered the application
     * only with a balance of at least 20, and otherwise gets a recharge dialog; for example, 19
     * leads to recharge and 20 to the application. Gender 2 is always offered the application. The
     * cancel button in each dialog only dismisses it.
     */
    private void checkSpecialRoomCondition(final String rid) {
        if (!(Preference.getInt(this, "userGender") == 2)) {
            //男性
            if (Preference.getInt(this, "diamond") >= 20) {
                //爱心足
                new AlertDialog.Builder(this).setMessage("专属相亲只允许申请后上麦（上麦后将消耗20爱心/1分钟）").setPositiveButton("立即申请", new DialogInterface.OnClickListener() {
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
            } else {
                //爱心不足
                new AlertDialog.Builder(this).setMessage("专属相亲上麦后将消耗20爱心/1分钟，您的余额不足，是否前去充值？").setPositiveButton("去充值", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserDiamondActivity.startActivity(GroupDetailPageActivity.this);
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
            //女性
            new AlertDialog.Builder(this).setMessage("专属相亲只允许申请后上麦").setPositiveButton("立即申请", new DialogInterface.OnClickListener() {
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
     * Sends the room id to the speakerExclusiveApply route and reports back through EventBus:
     * 12001 on code 200, or 15004 with the parsed error otherwise. This class's onEvent switch
     * handles neither type. An exception while building or sending the request shows a toast.
     */
    private void applySpecialRoom(final String rid) {
        try {
            JSONObject params = new JSONObject();
            params.put("rid", rid);
            XQApplication.getClient(this).request("hall.hallHandler.speakerExclusiveApply", params.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d(TAG, "onData:applySpecialRoom== " + message.getBodyJson());
                    Gson gson = new Gson();
                    BaseResponse response = gson.fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (response.getCode() == 200) {
                        EventBus.getDefault().post(new CustomEvent(12001));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15004, ParseErrorUtil.parseError(response.getError())));
                    }
                }
            });
        } catch (Exception e) {
            ToastUtil.show(this, "申请失败");
        }
    }
}
