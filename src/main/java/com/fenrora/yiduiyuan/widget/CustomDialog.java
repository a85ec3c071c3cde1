/*
 * Builds one in-app popup from whatever object it is handed, chosen by that object's runtime type:
 * an online-duration reward panel with a list of frozen days, a speaker ranking list, a user
 * profile card in two sizes, a room-creation chooser, or one of several invitation cards.
 * setDataAndEvent is the only entry point. It shows the dialog, inflates the matching layout,
 * fills it from the object's getters and wires each control to report back through the caller's
 * OnClickEvent, usually dismissing afterwards. The reward panel also keeps its list and adapter in
 * fields, because a delayed DialogHandler message later clears a row's highlight through
 * changePerformance.
 */
package com.fenrora.yiduiyuan.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.adapter.RewardInRoomAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_SpeakerRankAdapter;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.module.part2.activity.UserDetailPageActivity;
import com.fenrora.yiduiyuan.response.shortResponse.MainPageResponse;
import com.fenrora.yiduiyuan.response.socketResponse.ActionCreateRoom;
import com.fenrora.yiduiyuan.response.socketResponse.ActionInvite;
import com.fenrora.yiduiyuan.response.socketResponse.OnlineInfoResponse;
import com.fenrora.yiduiyuan.response.socketResponse.SpeakerRankResponse;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.util.Preference;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * An AlertDialog whose whole content is swapped in by setDataAndEvent. One instance holds only the
 * state of the last reward panel it built: the freeze list, its adapter and the deselect handler.
 * Every other branch keeps its data in local variables and listener closures.
 */
public class CustomDialog extends AlertDialog {

    /**
     * Created lazily on the first row tap and reused after that, so removeMessages() reaches any
     * earlier pending deselect.
     */
    private DialogHandler onlineHandler;
    /**
     * Adapter of the reward panel's RecyclerView. It is set in the OnlineInfoResponse branch and
     * reused by the row-click callback and by changePerformance, which both push the whole
     * freezeList back into it after changing one row.
     */
    private RewardInRoomAdapter rewardInRoomAdapter;
    /**
     * Rows of the reward panel. The list is replaced with a fresh ArrayList on every
     * OnlineInfoResponse call, and is left empty when the response has no freezes. The adapter,
     * the click callback and changePerformance all index into this same instance by row position.
     */
    private ArrayList<OnlineInfoResponse.FreezeBean> freezeList;

    /**
     * Context given at construction. It is used for inflating layouts, loading images, reading
     * Preference values, resolving colours and reaching the window service in setMargin.
     */
    private Context mContext;

    /**
     * Total horizontal space, in dp, that setMargin takes off the screen width. For example, if
     * FormatUtil.Dp2Px turns 55 into 165 px on a 1080 px wide screen, the dialog window becomes
     * 915 px wide.
     */
    private static final int MARGIN_DEFAULT = 55;



    /**
     * Single callback for every branch. The payload depends on what was shown: a date or the
     * "getReward" string from the reward panel, a CustomEvent from the profile card, or the same
     * ActionCreateRoom or ActionInvite object passed in, after a button has changed its fields.
     */
    public interface OnClickEvent {
        void onConfirm(Object data);
    }

    /**
     * Both constructors only record the context. No content exists until setDataAndEvent is
     * called.
     */
    public CustomDialog(@NonNull Context context) {
        super(context);
        init(context);
    }

    public CustomDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    /**
     * Shared by both constructors so that mContext is set the same way whichever theme is used.
     */
    private void init(Context context) {
        mContext = context;
    }

    /**
     * Runs when a delayed DialogHandler message arrives, about 500 ms after a row tap. It clears
     * the selected flag of the row at index, writes the bean back to the same slot and hands the
     * whole list to the adapter again. That undoes the highlight set in the row-click callback.
     * The index comes from Message.what, so it must still be a valid position in freezeList.
     */
    private void changePerformance(int index) {
        OnlineInfoResponse.FreezeBean next = freezeList.get(index);
        next.setSelected(false);
        freezeList.set(index, next);
        rewardInRoomAdapter.setData(freezeList);
    }

    /**
     * Call once per dialog. It shows the dialog first and then replaces the content. Showing first
     * matters because AlertDialog installs its own content when it is created, and that would
     * replace a view set earlier. Outside taps stay disabled unless the reward panel or the type-5
     * room chooser turns them back on. An object of any type not handled below dismisses the
     * dialog again straight away.
     */
    public void setDataAndEvent(Object object, OnClickEvent onClickEvent) {
        setCanceledOnTouchOutside(false);
        show();
        if (object instanceof OnlineInfoResponse) {
            // 是否可以点击空白处取消
            setCanceledOnTouchOutside(true);
            OnlineInfoResponse onlineInfoResponse = ((OnlineInfoResponse) object);

            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_online_reward_new, null);
            View layoutInfo = view.findViewById(R.id.dialog_close);
            View layout_freeze = view.findViewById(R.id.layout_freeze);
            RecyclerView recyclerView = view.findViewById(R.id.recyclerView);

            TextView tvInfo1 = view.findViewById(R.id.tv_info1);
            TextView tvInfo2 = view.findViewById(R.id.tv_info2);
            TextView tvInfo5 = view.findViewById(R.id.tv_info5);
            // Both target values are inserted with %s, so the number appears exactly as the
            // getter's toString gives it, with no rounding or unit change.
            tvInfo1.setText(String.format("A:次日直播业绩大于%s元", onlineInfoResponse.getTarget1()));
            tvInfo2.setText(String.format("B:冻结后3日业绩连续大于%s元", onlineInfoResponse.getTarget2()));

            TextView dialog_confirm = view.findViewById(R.id.dialog_confirm);
            ImageView dialog_item_icon = view.findViewById(R.id.dialog_item_icon);
            ImageUtil.showImg(mContext, "https://cdn.example/pic/bg/xq_redpack_thirty.png", dialog_item_icon, false);


            freezeList = new ArrayList<>();
            // The list only appears when at least one freeze exists. Otherwise the layout_freeze
            // block is shown in its place. The numbered footnote in tvInfo5 differs between the
            // two layouts only in its leading item number, 4 with the list and 5 without it.
            if (onlineInfoResponse.getFreezes() != null && onlineInfoResponse.getFreezes().size() > 0) {
                layout_freeze.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                freezeList.addAll(onlineInfoResponse.getFreezes());
                tvInfo5.setText("4.当日取得时长奖励时处于解冻中的用户在24点之前完成业绩次日自动解冻");
            } else {
                layout_freeze.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                tvInfo5.setText("5.当日取得时长奖励时处于解冻中的用户在24点之前完成业绩次日自动解冻");
            }

            // The adapter gets the live freezeList instance plus both targets. Row taps come back
            // through this OnItemClickHandler with the row's position.
            rewardInRoomAdapter = new RewardInRoomAdapter(mContext, freezeList, onlineInfoResponse.getTarget1(), onlineInfoResponse.getTarget2(), new OnItemClickHandler() {
                // A row with condition2 equal to 3, or condition1 above 0, is not highlighted. Its
                // date is sent to onConfirm right away. Every other row is marked selected,
                // redrawn, and queued for deselection 500 ms later. For example, a row with
                // condition1 = 0 and condition2 = 1 only flashes, while one with condition1 = 2
                // reports its date.
                @Override
                public void onItemClick(int currentPosition) {
                    OnlineInfoResponse.FreezeBean freezeBean = freezeList.get(currentPosition);
                    if (freezeBean.getCondition2() == 3 || freezeBean.getCondition1() > 0) {
                        onClickEvent.onConfirm(freezeBean.getDate());
                        return;
                    }

                    // 选中后延迟500ms取消选中
                    freezeBean.setSelected(true);
                    freezeList.set(currentPosition, freezeBean);
                    rewardInRoomAdapter.setData(freezeList);
                    // The handler is created on the first tap that needs it. Because the tap
                    // arrives on the UI thread, the no-argument Handler constructor ties it to
                    // that thread's Looper, so changePerformance also runs there.
                    if (onlineHandler == null) {
                        onlineHandler = new DialogHandler(CustomDialog.this);
                    }
                    // Clears whatever is still queued for this row, so at most one delayed deselect
                    // per row is pending at a time. A second tap on the same row within 500 ms
                    // replaces that row's message rather than adding to it.
                    onlineHandler.removeMessages(currentPosition);
                    // The row position is carried in Message.what. That same value is what
                    // removeMessages matches on and what handleMessage passes to
                    // changePerformance.
                    Message message = onlineHandler.obtainMessage();
                    message.what = currentPosition;
                    onlineHandler.sendMessageDelayed(message, 500);
                }
            });

            // The layout manager is attached after the adapter. Rows only appear once both are
            // set, which happens before setContentView.
            recyclerView.setAdapter(rewardInRoomAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));


            // The button state is chosen in a fixed order. Already claimed wins first; its label
            // depends on whether freezes remain. Next comes too little online time, then zero
            // income, and only then is the button clickable. Every branch except the last clears
            // the click listener so a tap does nothing.
            if (onlineInfoResponse.isReward()) { // 已领取
                if (freezeList.size() == 0) {
                    dialog_confirm.setText("已领取");
                    dialog_confirm.setOnClickListener(null);
                    dialog_confirm.setTextColor(mContext.getResources().getColor(R.color.color_new_main_black_light_min));
                } else {
                    dialog_confirm.setText("解冻后方可领取");
                    dialog_confirm.setOnClickListener(null);
                    dialog_confirm.setTextColor(mContext.getResources().getColor(R.color.color_new_main_black_light_min));
                }
            } else if (onlineInfoResponse.getOnlineTime() < 240) {
                dialog_confirm.setTextColor(mContext.getResources().getColor(R.color.color_new_main_black));
                // The coloured span runs from index 0 to the length of the remaining number's
                // text, so only the digits are tinted. For example, an online time of 5 gives 235
                // remaining, and characters 0 to 3 get the warning colour.
                FormatUtil.setSpanColor(dialog_confirm, String.format("%s分钟后可领取", (240 - onlineInfoResponse.getOnlineTime())), 0, String.format("%s", (240 - onlineInfoResponse.getOnlineTime())).length(), mContext.getResources().getColor(R.color.color_new_warn));
                dialog_confirm.setOnClickListener(null);
            } else {
                // Integer division by 100 drops any remainder. An income of 99 becomes 0 and the
                // reward cannot be claimed, while an income of 250 becomes 2 and the claim button
                // is enabled.
                int income = onlineInfoResponse.getIncome() / 100;

                if (income == 0) {
                    // No text colour is set on this path, so the button keeps whatever colour the
                    // layout gives it.
                    dialog_confirm.setText(String.format("业绩%s不可领取", 0));
                    dialog_confirm.setOnClickListener(null);
                } else {
                    dialog_confirm.setTextColor(mContext.getResources().getColor(R.color.color_new_main));
                    dialog_confirm.setText("点击领取");
                    // The only active state. A tap sends the literal "getReward" to the caller and
                    // leaves the dialog open.
                    dialog_confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClickEvent.onConfirm("getReward");
                        }
                    });
                }
            }


            // The view named dialog_close dismisses the dialog. No callback fires, so the caller
            // hears nothing about the close.
            layoutInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            // This branch never calls setMargin, so the window keeps its default width rather than
            // screen width minus MARGIN_DEFAULT.
            setContentView(view);
        } else if (object instanceof SpeakerRankResponse) { // 说话列表
            // The speaker ranking panel has no callback. Its only action is close.
            SpeakerRankResponse speakerRankResponse = ((SpeakerRankResponse) object);
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_speaker_rank, null);
            View dialog_close = view.findViewById(R.id.dialog_close);
            TextView dialog_item_title_sub = view.findViewById(R.id.dialog_item_title_sub);
            RecyclerView dialog_recycler = view.findViewById(R.id.dialog_recycler);
            dialog_recycler.setLayoutManager(new WrapContentLinearLayoutManager(mContext)); // 切记要设置manager，否则列表不可见

            // With a null rank list no adapter is attached, and the list shows no rows.
            if (speakerRankResponse.getSpeakerRanks() != null) {
                dialog_recycler.setAdapter(new YDY_SpeakerRankAdapter(mContext, speakerRankResponse.getSpeakerRanks()));
            }

            ImageView tag1 = view.findViewById(R.id.tag1);
            ImageUtil.showImg(mContext, R.drawable.icon_top_aimu, tag1, false);

            // The coloured part starts at index 5, just past the five-character label prefix, so
            // only the total is tinted. For example, a total of 320 colours "320" and nothing
            // before it.
            FormatUtil.setSpanColor(dialog_item_title_sub, String.format("本场爱心：%s", speakerRankResponse.getTotals()), 5, mContext.getResources().getColor(R.color.color_new_warn));

            dialog_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // setMargin runs before setContentView. It changes only the window attributes, so the
            // order between the two does not matter, but both come after show().
            setMargin();
            setContentView(view);
        } else if (object instanceof MainPageResponse) {
            // getShowPlace picks the card. 0 builds the full profile card with relations, VIP and
            // title decorations and five actions. 1 builds a reduced card with only avatar, name,
            // declaration, tags, close and two actions.
            MainPageResponse mainPageResponse = (MainPageResponse) object;

            if (mainPageResponse.getShowPlace() == 0) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_user_info_vip, null);
                ImageView qlLock = view.findViewById(R.id.dialog_item_ql_lock);
                ImageView dialog_ql = view.findViewById(R.id.dialog_ql);
                ImageView dialog_ql_tag = view.findViewById(R.id.dialog_ql_tag);
                // The lock and lover-tag images are loaded for every full card. Whether they can
                // be seen is decided later by the lover checks.
                ImageUtil.showImg(mContext, R.drawable.icon_ql_lock, qlLock, false);
                ImageUtil.showImg(mContext, R.drawable.icon_ql_tag, dialog_ql_tag, false);

                ImageView dialog_close = view.findViewById(R.id.dialog_close);
                View vipTag = view.findViewById(R.id.vip_tag);
                ImageView dialog_item_icon = view.findViewById(R.id.dialog_item_icon);
                ImageView dialog_item_fans = view.findViewById(R.id.dialog_item_fans);
                ImageView item_icon_avatar = view.findViewById(R.id.item_icon_avatar);
                ImageUtil.showImg(mContext, R.drawable.icon_shouhu, dialog_item_fans, false);
                ImageView item_icon_hn = view.findViewById(R.id.item_icon_hn);
                ImageView item_icon_tag = view.findViewById(R.id.item_icon_tag);
                ImageView item_vip_new = view.findViewById(R.id.item_vip_tag);
                ImageView dialog_fan = view.findViewById(R.id.dialog_fan);
                TextView dialog_item_title = view.findViewById(R.id.dialog_item_title);
                TextView dialog_item_tag = view.findViewById(R.id.dialog_item_tag);
                TextView dialog_fun_left = view.findViewById(R.id.dialog_fun_left);
                TextView dialog_fun_right = view.findViewById(R.id.dialog_fun_right);
                TextView dialog_item_description = view.findViewById(R.id.dialog_item_description);
                TextView dialog_info_tag1 = view.findViewById(R.id.dialog_info_tag1);
                TextView dialog_info_tag2 = view.findViewById(R.id.dialog_info_tag2);
                TextView dialog_info_tag3 = view.findViewById(R.id.dialog_info_tag3);
                View dialog_item_manager = view.findViewById(R.id.dialog_item_manager);
                View dialog_to_friend = view.findViewById(R.id.dialog_to_friend);

                // The add-friend control is made visible only for a non-friend with a non-empty
                // uid that differs from the "userId" stored in Preference, so your own card never
                // offers it. This code never hides it, so its other state comes from the layout.
                if (!mainPageResponse.isIsfriend() && FormatUtil.isNotEmpty(mainPageResponse.getUid()) && !mainPageResponse.getUid().equals(Preference.getString(mContext, "userId"))) {
                    dialog_to_friend.setVisibility(View.VISIBLE);
                }

                // The lock appears only when all of these hold: the user has no lover, the owner
                // flag is set, the user is on the speaker seats, and the room type is non-empty
                // and not "2". For example, the same user in a room of type "2" gets no lock.
                if (mainPageResponse.getLoverInfo() == null && mainPageResponse.isOwner() && mainPageResponse.isOnSpeaker() && FormatUtil.isNotEmpty(mainPageResponse.getRoomType()) && !"2".equals(mainPageResponse.getRoomType())) {
                    qlLock.setVisibility(View.VISIBLE);
                    qlLock.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Before the list is reported, each pending lover application is
                            // stamped with this card's uid as its fromId, in place in the
                            // response's own list. The event is sent even when that list is null
                            // or empty, and the dialog is then dismissed.
                            if (mainPageResponse.getLoverApplys() != null && mainPageResponse.getLoverApplys().size() > 0) {
                                for (int i = 0; i < mainPageResponse.getLoverApplys().size(); i++) {
                                    MainPageResponse.LoverApplys loverApplys = mainPageResponse.getLoverApplys().get(i);
                                    loverApplys.setFromId(mainPageResponse.getUid());
                                    mainPageResponse.getLoverApplys().set(i, loverApplys);
                                }
                            }
                            onClickEvent.onConfirm(new CustomEvent(50002, mainPageResponse.getLoverApplys(), 1));
                            dismiss();
                        }
                    });
                }

                // A lover takes the slot the top fan would use. Both fan views are hidden and the
                // lover avatar and tag are shown instead.
                if (mainPageResponse.getLoverInfo() != null) { // 有情侣
                    dialog_item_fans.setVisibility(View.GONE);
                    dialog_fan.setVisibility(View.GONE);
                    dialog_ql.setVisibility(View.VISIBLE);
                    dialog_ql_tag.setVisibility(View.VISIBLE);

                    dialog_ql.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tap is ignored unless a context, a lover and a non-empty lover
                            // uid are all present. Only then does it open the lover's detail page
                            // and dismiss.
                            if (mContext != null && mainPageResponse.getLoverInfo() != null && FormatUtil.isNotEmpty(mainPageResponse.getLoverInfo().getUid())) {
                                UserDetailPageActivity.startActivity(mContext, mainPageResponse.getLoverInfo().getUid());
                                dismiss();
                            }
                        }
                    });
                    String lover_avatar = mainPageResponse.getLoverInfo().getAvatar();
                    if (FormatUtil.isNotEmpty(lover_avatar)) {
                        // An avatar value beginning with "http" is used as a full address.
                        // Anything else is treated as a file name and appended to the fixed avatar
                        // path prefix, without the "mid_" prefix used for the card's main avatar.
                        if (lover_avatar.startsWith("http")) {
                            ImageUtil.showImg(mContext, lover_avatar, dialog_ql, true);
                        } else {
                            ImageUtil.showImg(mContext, "https://cdn.example/user/avatar/v1/" + lover_avatar, dialog_ql, true);
                        }
                    } else {
                        // With no lover avatar, gender 2 gets the girl placeholder. Every other
                        // gender value, including unknown, gets the boy placeholder.
                        if (mainPageResponse.getLoverInfo().getGender() == 2) { // 女头像
                            ImageUtil.showImg(mContext, R.drawable.default_girl, dialog_ql, true);
                        } else { // 男或性别未知
                            ImageUtil.showImg(mContext, R.drawable.default_boy, dialog_ql, true);
                        }
                    }
                } else {
                    // Only the first fan is considered. The fan views are made visible as soon as
                    // the list is non-empty, but the fan's avatar and the frame icon are loaded
                    // only when that fan has an avatar and a score of at least 1000.
                    if (mainPageResponse.getFans() != null && mainPageResponse.getFans().size() > 0) {
                        dialog_item_fans.setVisibility(View.VISIBLE);
                        dialog_fan.setVisibility(View.VISIBLE);
                        dialog_ql.setVisibility(View.GONE);
                        dialog_ql_tag.setVisibility(View.GONE);

                        MainPageResponse.Fans fan = mainPageResponse.getFans().get(0);
                        if (fan != null && FormatUtil.isNotEmpty(fan.getAvatar())) {
                            // For example, a score of 999 leaves dialog_item_fans with the
                            // icon_shouhu image loaded earlier and dialog_fan without a picture. A
                            // score of 1000 swaps in icon_shouhu_avatar and loads the avatar.
                            if (fan.getScore() >= 1000) { // 贡献达到1000
                                ImageUtil.showImg(mContext, R.drawable.icon_shouhu_avatar, dialog_item_fans, false);
                                if (fan.getAvatar().startsWith("http")) {
                                    ImageUtil.showImg(mContext, fan.getAvatar(), dialog_fan, true);
                                } else {
                                    ImageUtil.showImg(mContext, "https://cdn.example/user/avatar/v1/" + fan.getAvatar(), dialog_fan, true);
                                }
                            }
                        }
                    }
                }


                // Only "vip30" and "vip7" are recognised. Any other non-empty value matches no
                // case, so neither icon is loaded and no frame background is set. An empty value
                // gets the vip0 frame.
                if (FormatUtil.isNotEmpty(mainPageResponse.getVipType())) {
                    // 更换vip贵族图标和头像边框
                    switch (mainPageResponse.getVipType()) {
                        case "vip30":
                            ImageUtil.showImg(mContext, R.drawable.icon_tag_vip_30, item_vip_new, false);
                            ImageUtil.showImg(mContext, R.drawable.header_vip_30, item_icon_tag, false);
                            vipTag.setBackgroundResource(R.drawable.bg_vip_k_vip30);
                            break;
                        case "vip7":
                            ImageUtil.showImg(mContext, R.drawable.icon_tag_vip_7, item_vip_new, false);
                            ImageUtil.showImg(mContext, R.drawable.header_vip_7, item_icon_tag, false);
                            vipTag.setBackgroundResource(R.drawable.bg_vip_k_vip7);
                            break;
                    }
                } else {
                    vipTag.setBackgroundResource(R.drawable.bg_vip_k_vip0);
                }

                // Picks the avatar decoration for head types "1" to "6". Type "5" depends on
                // gender, with 2 getting the girl image. Any other value loads nothing.
                if (FormatUtil.isNotEmpty(mainPageResponse.getHeadType())) {
                // 更换头像边框
                switch (mainPageResponse.getHeadType()) {
                    case "1": //年度贵族头饰：3
                        ImageUtil.showImg(mContext, R.drawable.ic_year_head_type3, item_icon_avatar, false);
                        break;
                    case "2": //年度贵族头饰：2
                        ImageUtil.showImg(mContext, R.drawable.ic_year_head_type2, item_icon_avatar, false);
                        break;
                    case "3": //年度贵族头饰：1
                        ImageUtil.showImg(mContext, R.drawable.ic_year_head_type1, item_icon_avatar, false);
                        break;
                    case "4": //年度贵族头饰：4
                        ImageUtil.showImg(mContext, R.drawable.ic_year_head_type4, item_icon_avatar, false);
                        break;
                    case "5":
                        if (mainPageResponse.getGender() == 2) {
                            ImageUtil.showImg(mContext, R.drawable.ic_qrj_girl, item_icon_avatar, false);
                        } else {
                            ImageUtil.showImg(mContext, R.drawable.ic_qrj_boy, item_icon_avatar, false);
                        }
                        break;
                    case "6":
                        ImageUtil.showImg(mContext, R.drawable.ic_woman_king, item_icon_avatar, false);
                        break;
                }

                }

                // Decides which decoration is visible. With both VIP and head type set, head types
                // "1" to "4" show the VIP icons and "5" shows the head decoration. Any other head
                // type leaves visibility as the layout had it. With only VIP, the VIP icons show.
                // With only head type, the decoration shows. With neither, all three views are
                // hidden.
                if (FormatUtil.isNotEmpty(mainPageResponse.getVipType()) && FormatUtil.isNotEmpty(mainPageResponse.getHeadType())) {

                    switch (mainPageResponse.getHeadType()) {
                        case "1": // 年度贵族头饰：3
                        case "2": // 年度贵族头饰：2
                        case "3": // 年度贵族头饰：1
                        case "4": // 年度贵族头饰：4
                            item_icon_avatar.setVisibility(View.GONE);
                            item_vip_new.setVisibility(View.VISIBLE);
                            item_icon_tag.setVisibility(View.VISIBLE);
                            break;
                        case "5":
                            item_icon_avatar.setVisibility(View.VISIBLE);
                            item_vip_new.setVisibility(View.GONE);
                            item_icon_tag.setVisibility(View.GONE);
                            break;
                    }
                } else if (FormatUtil.isNotEmpty(mainPageResponse.getVipType())) { // 有贵族
                    item_icon_avatar.setVisibility(View.GONE);
                    item_vip_new.setVisibility(View.VISIBLE);
                    item_icon_tag.setVisibility(View.VISIBLE);
                } else if (FormatUtil.isNotEmpty(mainPageResponse.getHeadType())) { // 有头像特效
                    item_icon_avatar.setVisibility(View.VISIBLE);
                    item_vip_new.setVisibility(View.GONE);
                    item_icon_tag.setVisibility(View.GONE);
                } else { // 都没有
                    item_icon_avatar.setVisibility(View.GONE);
                    item_vip_new.setVisibility(View.GONE);
                    item_icon_tag.setVisibility(View.GONE);
                }

                // On the speaker seats the title badge is hidden. Otherwise it is made visible and
                // filled by matchmaker level: 1 depends on gender, while 2 and 3 have fixed icons.
                // Any other level leaves the badge visible with no image loaded here.
                if (mainPageResponse.isOnSpeaker()) { // 已上麦，则不显示头衔
                    item_icon_hn.setVisibility(View.GONE);
                } else {
                    item_icon_hn.setVisibility(View.VISIBLE);

                    switch (mainPageResponse.getMatchmaker()) {
                        case 1:
                            if (mainPageResponse.getGender() == 2) { // 女
                                ImageUtil.showImg(mContext, R.drawable.icon_hn_new, item_icon_hn, false);
                            } else {
                                ImageUtil.showImg(mContext, R.drawable.icon_yl_new, item_icon_hn, false);
                            }
                            break;
                        case 2:
                            ImageUtil.showImg(mContext, R.drawable.icon_dd_new, item_icon_hn, false);
                            break;
                        case 3:
                            ImageUtil.showImg(mContext, R.drawable.icon_jdd_new, item_icon_hn, false);
                            break;
                    }
                }


                // 管理员
                if (mainPageResponse.isHasAdmin()) {
                    // Visibility follows isHasAdmin alone. The listener below is attached either
                    // way, but a GONE view cannot be tapped.
                    dialog_item_manager.setVisibility(View.VISIBLE);
                } else {
                    dialog_item_manager.setVisibility(View.GONE);
                }


                // Only the first avatar entry is used. A non-http value gets the fixed avatar path
                // prefix plus "mid_". A null or empty list leaves the icon as the layout defines
                // it.
                if (mainPageResponse.getAvatar() != null && mainPageResponse.getAvatar().size() > 0) {
                    String portrait = mainPageResponse.getAvatar().get(0);
                    if (portrait.startsWith("http")) {
                        ImageUtil.showImg(mContext, portrait, dialog_item_icon, true);
                    } else {
                        ImageUtil.showImg(mContext, "https://cdn.example/user/avatar/v1/mid_" + portrait, dialog_item_icon, true);
                    }
                }

                // Nickname is always set. The declaration is set only when non-empty, so otherwise
                // the layout's default text remains. Each of age, height and location shows its
                // tag only when non-empty.
                dialog_item_title.setText(mainPageResponse.getNickName());
                if (FormatUtil.isNotEmpty(mainPageResponse.getDeclaration())) {
                    dialog_item_description.setText(mainPageResponse.getDeclaration());
                }
                if (FormatUtil.isNotEmpty(mainPageResponse.getAge())) {
                    dialog_info_tag1.setVisibility(View.VISIBLE);
                    dialog_info_tag1.setText(mainPageResponse.getAge());
                } else {
                    dialog_info_tag1.setVisibility(View.GONE);
                }

                if (FormatUtil.isNotEmpty(mainPageResponse.getHeight())) {
                    dialog_info_tag2.setVisibility(View.VISIBLE);
                    dialog_info_tag2.setText(mainPageResponse.getHeight());
                } else {
                    dialog_info_tag2.setVisibility(View.GONE);
                }

                if (FormatUtil.isNotEmpty(mainPageResponse.getLocation())) {
                    dialog_info_tag3.setVisibility(View.VISIBLE);
                    dialog_info_tag3.setText(mainPageResponse.getLocation());
                } else {
                    dialog_info_tag3.setVisibility(View.GONE);
                }


                // Each action reports a CustomEvent with its own code and then dismisses. The left
                // button sends the nickname, and the others send the uid. The right button and the
                // add-friend control send the same code and payload.
                dialog_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                dialog_item_fans.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickEvent.onConfirm(new CustomEvent(17004, mainPageResponse.getUid()));
                        dismiss();
                    }
                });
                dialog_item_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickEvent.onConfirm(new CustomEvent(17002, mainPageResponse.getUid()));
                        dismiss();
                    }
                });
                dialog_fun_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickEvent.onConfirm(new CustomEvent(17000, mainPageResponse.getNickName()));
                        dismiss();
                    }
                });
                dialog_fun_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickEvent.onConfirm(new CustomEvent(17001, mainPageResponse.getUid()));
                        dismiss();
                    }
                });

                // 添加好友
                dialog_to_friend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickEvent.onConfirm(new CustomEvent(17001, mainPageResponse.getUid()));
                        dismiss();
                    }
                });

                // 管理员
                dialog_item_manager.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickEvent.onConfirm(new CustomEvent(20053, mainPageResponse.getUid()));
                    }
                });

                setMargin();
                setContentView(view);
            } else if (mainPageResponse.getShowPlace() == 1) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_user_info2, null);

                ImageView dialog_close = view.findViewById(R.id.dialog_close);
                ImageView dialog_item_icon = view.findViewById(R.id.dialog_item_icon);
                TextView dialog_item_title = view.findViewById(R.id.dialog_item_title);
                TextView dialog_fun_left = view.findViewById(R.id.dialog_fun_left);
                TextView dialog_item_description = view.findViewById(R.id.dialog_item_description);
                TextView dialog_info_tag1 = view.findViewById(R.id.dialog_info_tag1);
                TextView dialog_info_tag2 = view.findViewById(R.id.dialog_info_tag2);
                TextView dialog_info_tag3 = view.findViewById(R.id.dialog_info_tag3);

                if (mainPageResponse.getAvatar() != null && mainPageResponse.getAvatar().size() > 0) {
                    String portrait = mainPageResponse.getAvatar().get(0);
                    if (portrait.startsWith("http")) {
                        ImageUtil.showImg(mContext, portrait, dialog_item_icon, true);
                    } else {
                        ImageUtil.showImg(mContext, "https://cdn.example/user/avatar/v1/mid_" + portrait, dialog_item_icon, true);
                    }
                }

                dialog_item_title.setText(mainPageResponse.getNickName());
                if (FormatUtil.isNotEmpty(mainPageResponse.getDeclaration())) {
                    dialog_item_description.setText(mainPageResponse.getDeclaration());
                }


                if (FormatUtil.isNotEmpty(mainPageResponse.getAge())) {
                    dialog_info_tag1.setVisibility(View.VISIBLE);
                    dialog_info_tag1.setText(mainPageResponse.getAge());
                } else {
                    dialog_info_tag1.setVisibility(View.GONE);
                }

                if (FormatUtil.isNotEmpty(mainPageResponse.getHeight())) {
                    dialog_info_tag2.setVisibility(View.VISIBLE);
                    dialog_info_tag2.setText(mainPageResponse.getHeight());
                } else {
                    dialog_info_tag2.setVisibility(View.GONE);
                }

                if (FormatUtil.isNotEmpty(mainPageResponse.getLocation())) {
                    dialog_info_tag3.setVisibility(View.VISIBLE);
                    dialog_info_tag3.setText(mainPageResponse.getLocation());
                } else {
                    dialog_info_tag3.setVisibility(View.GONE);
                }

                dialog_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                dialog_item_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickEvent.onConfirm(new CustomEvent(17002, mainPageResponse.getUid()));
                        dismiss();
                    }
                });
                dialog_fun_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickEvent.onConfirm(new CustomEvent(17000, mainPageResponse.getNickName()));
                        dismiss();
                    }
                });

                setMargin();
                setContentView(view);
            }
        } else if (object instanceof ActionCreateRoom) {
            // 创建房间对话框
            ActionCreateRoom actionCreateRoom = ((ActionCreateRoom) object);
            // ROOMTYPE picks the chooser. 5 is the multi-type chooser, 1 is the named-room form,
            // and any other value dismisses the dialog right away without a callback.
            switch (actionCreateRoom.getROOMTYPE()) {
                case 5:
                    setCanceledOnTouchOutside(true);
                    final View view4 = LayoutInflater.from(mContext).inflate(R.layout.dialog_room_create_special, null);
                    TextView input_room_name = view4.findViewById(R.id.input_room_name);
                    View room_create_close = view4.findViewById(R.id.room_create_close);
                    View btn_room_create_normal = view4.findViewById(R.id.btn_room_create_normal);
                    View btn_room_create_special = view4.findViewById(R.id.btn_room_create_special);
                    View btn_room_create_audio = view4.findViewById(R.id.btn_room_create_audio);
                    View layout_rule = view4.findViewById(R.id.layout_rule);

                    // The "key_fcwr" flag only changes the label and greys the button here. The
                    // click handler reads the flag again when tapped, so a button shown as
                    // disabled does nothing while the flag is false.
                    if (Preference.getBoolean(mContext, "key_fcwr")) {
                        input_room_name.setText("本周可开启多人场");
                    } else { // 没有权限无法点击
                        input_room_name.setText("本周不可开启多人场");
                        btn_room_create_special.setBackgroundResource(R.drawable.bg_room_create_type_no);
                    }

                    // The normal-room button is only made visible when "key_angel_room_open" is
                    // true. Its handler checks the flag again before acting.
                    if (Preference.getBoolean(mContext, "key_angel_room_open")) {
                        btn_room_create_normal.setVisibility(View.VISIBLE);
                    }

                    room_create_close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                    // Each button writes a name and a type code into the ActionCreateRoom that was
                    // passed in, then returns that same object. The caller tells the choices apart
                    // by type: "6" audio, "5" normal, "3" special, and "100" from the rule link.
                    btn_room_create_audio.setOnClickListener(new View.OnClickListener() { // 语音房
                        @Override
                        public void onClick(View v) {
                            ((ActionCreateRoom) object).setName("多人语音场");
                            ((ActionCreateRoom) object).setType("6");
                            onClickEvent.onConfirm(object);
                            dismiss();
                        }
                    });
                    btn_room_create_normal.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Preference.getBoolean(mContext, "key_angel_room_open")) {
                                ((ActionCreateRoom) object).setName("七人天使场");
                                ((ActionCreateRoom) object).setType("5");
                                onClickEvent.onConfirm(object);
                                dismiss();
                            }
                        }
                    });
                    btn_room_create_special.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Preference.getBoolean(mContext, "key_fcwr")) {
                                ((ActionCreateRoom) object).setName("非诚勿扰");
                                ((ActionCreateRoom) object).setType("3");
                                onClickEvent.onConfirm(object);
                                dismiss();
                            }
                        }
                    });
                    // The rule link uses the same name as the special room but type "100". It
                    // reports even when "key_fcwr" is false.
                    layout_rule.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ActionCreateRoom) object).setName("非诚勿扰");
                            ((ActionCreateRoom) object).setType("100");
                            onClickEvent.onConfirm(object);
                            dismiss();
                        }
                    });
                    setMargin();
                    setContentView(view4);
                    break;
                case 1:
                    // The EditText hint is pre-filled with the object's current name, so that name
                    // becomes the default.
                    final View view1 = LayoutInflater.from(mContext).inflate(R.layout.dialog_room_create, null);
                    final EditText input_room_name1 = view1.findViewById(R.id.input_room_name);
                    input_room_name1.setHint(actionCreateRoom.getName());
                    View room_create_close1 = view1.findViewById(R.id.room_create_close);
                    View btn_room_create_normal1 = view1.findViewById(R.id.btn_room_create_normal);
                    View btn_room_create_special1 = view1.findViewById(R.id.btn_room_create_special);

                    room_create_close1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                    btn_room_create_normal1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Typed text wins. An empty field falls back to the hint. For example,
                            // leaving the field blank with a hint of "Room A" creates a room named
                            // "Room A". Only the type differs between the two buttons, "1" here
                            // and "2" below.
                            String s = input_room_name1.getText().toString();
                            if (s.length() > 0) {
                                ((ActionCreateRoom) object).setName(s);
                            } else {
                                ((ActionCreateRoom) object).setName(input_room_name1.getHint().toString());
                            }
                            ((ActionCreateRoom) object).setType("1");
                            onClickEvent.onConfirm(object);
                            dismiss();
                        }
                    });
                    btn_room_create_special1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String s = input_room_name1.getText().toString();
                            if (s.length() > 0) {
                                ((ActionCreateRoom) object).setName(s);
                            } else {
                                ((ActionCreateRoom) object).setName(input_room_name1.getHint().toString());
                            }
                            ((ActionCreateRoom) object).setType("2");
                            onClickEvent.onConfirm(object);
                            dismiss();
                        }
                    });
                    setMargin();
                    setContentView(view1);
                    break;
                default:
                    dismiss();
                    break;
            }
        } else if (object instanceof ActionInvite) {
            ActionInvite actionInvite = ((ActionInvite) object);
            // Each room-type string gets its own invitation layout. Types "3" and "4" share one. A
            // value not listed matches no case, and no layout is set.
            switch (actionInvite.getRoomType()) {
                case "1":
                    // 相亲
                    View view3 = LayoutInflater.from(mContext).inflate(R.layout.dialog_invite, null);
                    // 邀请人
                    View dialog_refuse_icon = view3.findViewById(R.id.dialog_refuse_icon);
                    // The inviter's badge image is chosen by gender, with 2 getting the female
                    // variant.
                    View dialog_accept_icon = view3.findViewById(R.id.dialog_accept_icon);
                    ImageView dialog_invite_owner = view3.findViewById(R.id.dialog_invite_owner);
                    ImageView dialog_invite_tag = view3.findViewById(R.id.dialog_invite_tag);
                    // 被邀请人1
                    ImageView dialog_invite_guest = view3.findViewById(R.id.dialog_invite_guest);
                    ImageView dialog_invite_guest_online = view3.findViewById(R.id.dialog_invite_guest_online);

                    TextView dialog_title_owner = view3.findViewById(R.id.dialog_title_owner);
                    TextView dialog_title_sub_owner = view3.findViewById(R.id.dialog_title_sub_owner);

                    View layout_dialog_guest = view3.findViewById(R.id.layout_dialog_guest);
                    TextView dialog_title_guest = view3.findViewById(R.id.dialog_title_guest);
                    TextView dialog_title_sub_guest = view3.findViewById(R.id.dialog_title_sub_guest);
                    if (actionInvite.getGender() == 2) {
                        ImageUtil.showImg(mContext, R.drawable.icon_hn_invite, dialog_invite_tag, false);
                    } else {
                        ImageUtil.showImg(mContext, R.drawable.icon_yl_invite, dialog_invite_tag, false);
                    }

                    // 本人邀请信息
                    dialog_title_owner.setText(actionInvite.getNickName());
                    // Builds the sub-line as age, then " | ", then location. For example, "25" and
                    // "Shanghai" give "25 | Shanghai". An age with no location gives "25 | ", and
                    // a location alone appears with no separator.
                    StringBuilder infoBuilder = new StringBuilder();
                    if (FormatUtil.isNotEmpty(actionInvite.getAge())) {
                        infoBuilder.append(actionInvite.getAge());
                        infoBuilder.append(" | ");
                    }
                    if (FormatUtil.isNotEmpty(actionInvite.getLocation())) {
                        infoBuilder.append(actionInvite.getLocation());
                    }
                    dialog_title_sub_owner.setText(infoBuilder.toString());
                    // 头像
                    if (FormatUtil.isNotEmpty(actionInvite.getAvatar())) {
                        // This branch uses the three-argument ImageUtil.showImg. Non-http values
                        // get the "mid_" avatar prefix.
                        if (actionInvite.getAvatar().startsWith("http")) {
                            ImageUtil.showImg(mContext, actionInvite.getAvatar(), dialog_invite_owner);
                        } else {
                            ImageUtil.showImg(mContext, "https://cdn.example/user/avatar/v1/mid_" + actionInvite.getAvatar(), dialog_invite_owner);
                        }
                    }
                    // 被邀请人信息
                    if (FormatUtil.isNotEmpty(actionInvite.getGusetUid())) {
                        // A guest is present when its uid is non-empty. The guest's info block and
                        // avatar view are shown, and the placeholder is set to INVISIBLE so it
                        // keeps its space. The builder is cleared and reused for the guest's
                        // sub-line with the same age | location rule.
                        layout_dialog_guest.setVisibility(View.VISIBLE);
                        dialog_invite_guest_online.setVisibility(View.VISIBLE);
                        dialog_invite_guest.setVisibility(View.INVISIBLE);

                        dialog_title_guest.setText(actionInvite.getGuestNickName());
                        infoBuilder.delete(0, infoBuilder.toString().length());

                        if (FormatUtil.isNotEmpty(actionInvite.getGuestAge())) {
                            infoBuilder.append(actionInvite.getGuestAge());
                            infoBuilder.append(" | ");
                        }
                        if (FormatUtil.isNotEmpty(actionInvite.getGuestLocation())) {
                            infoBuilder.append(actionInvite.getGuestLocation());
                        }
                        dialog_title_sub_guest.setText(infoBuilder.toString());

                        // 头像
                        if (FormatUtil.isNotEmpty(actionInvite.getGuestAvatar()) && actionInvite.getGuestAvatar().startsWith("http")) {
                            // A guest avatar that is empty loads nothing, and the online view
                            // keeps its layout image.
                            ImageUtil.showImg(mContext, actionInvite.getGuestAvatar(), dialog_invite_guest_online);
                        } else if (FormatUtil.isNotEmpty(actionInvite.getGuestAvatar())) {
                            ImageUtil.showImg(mContext, "https://cdn.example/user/avatar/v1/mid_" + actionInvite.getGuestAvatar(), dialog_invite_guest_online);
                        }
                    } else {
                        // Without a guest, the placeholder shows the opposite gender to the
                        // current user as stored in Preference "userGender". A stored 2 shows the
                        // boy image, and any other value shows the girl image.
                        layout_dialog_guest.setVisibility(View.INVISIBLE);
                        dialog_invite_guest_online.setVisibility(View.INVISIBLE);
                        dialog_invite_guest.setVisibility(View.VISIBLE);
                        if (Preference.getInt(mContext, "userGender") == 2) { // 女
                            ImageUtil.showImg(mContext, R.drawable.invite_boy, dialog_invite_guest, false);
                        } else {
                            ImageUtil.showImg(mContext, R.drawable.invite_girl, dialog_invite_guest, false);
                        }
                    }
                    TextView dialog_content = view3.findViewById(R.id.dialog_content);
                    dialog_content.setText(String.format("%s邀请您来相亲", actionInvite.getNickName()));

                    // Refusing and accepting both return the same ActionInvite. Refuse sets its
                    // cancel flag to true first, which is the only way the caller can tell them
                    // apart.
                    dialog_refuse_icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ActionInvite) object).setCancel(true);
                            onClickEvent.onConfirm(object);
                            dismiss();
                        }
                    });
                    dialog_accept_icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClickEvent.onConfirm(object);
                            dismiss();
                        }
                    });
                    setMargin();
                    setContentView(view3);
                    break;
                case "2":
                    // The private invitation card shows only the inviter. Age gets a unit suffix,
                    // and age and location are each hidden when empty.
                    View view2222 = LayoutInflater.from(mContext).inflate(R.layout.dialog_invite2, null);
                    View dialog_refuse_icon222 = view2222.findViewById(R.id.dialog_refuse_icon);
                    View dialog_accept_icon222 = view2222.findViewById(R.id.dialog_accept_icon);
                    ImageView dialog_invite_owner222 = view2222.findViewById(R.id.dialog_invite_owner);
                    ImageView dialog_invite_owner2223 = view2222.findViewById(R.id.dialog_invite_owner222);
                    ImageUtil.showImg(mContext, R.drawable.bg_invite222, dialog_invite_owner2223, false);

                    TextView dialog_title_owner222 = view2222.findViewById(R.id.dialog_title_owner);
                    TextView dialog_title_sub_owner222 = view2222.findViewById(R.id.dialog_title_sub_owner);
                    TextView dialog_title_sub_owner2222 = view2222.findViewById(R.id.dialog_title_sub_owner2);
                    ImageView dialog_title_sub_owner2223 = view2222.findViewById(R.id.dialog_title_sub_owner3);

                    if (actionInvite.getGender() == 2) {
                        ImageUtil.showImg(mContext, R.drawable.icon_hn_new, dialog_title_sub_owner2223, false);
                    } else {
                        ImageUtil.showImg(mContext, R.drawable.icon_yl_new, dialog_title_sub_owner2223, false);
                    }

                    dialog_title_owner222.setText(actionInvite.getNickName()); // 昵称
                    if (FormatUtil.isNotEmpty(actionInvite.getAge())) {
                        dialog_title_sub_owner2222.setVisibility(View.VISIBLE);
                        dialog_title_sub_owner2222.setText(actionInvite.getAge() + "岁");
                    } else {
                        dialog_title_sub_owner2222.setVisibility(View.GONE);
                    }
                    if (FormatUtil.isNotEmpty(actionInvite.getLocation())) {
                        dialog_title_sub_owner222.setVisibility(View.VISIBLE);
                        dialog_title_sub_owner222.setText(actionInvite.getLocation());
                    } else {
                        dialog_title_sub_owner222.setVisibility(View.GONE);
                    }

                    // 头像
                    if (FormatUtil.isNotEmpty(actionInvite.getAvatar())) {
                        if (actionInvite.getAvatar().startsWith("http")) {
                            ImageUtil.showImg(mContext, actionInvite.getAvatar(), dialog_invite_owner222, true);
                        } else {
                            ImageUtil.showImg(mContext, "https://cdn.example/user/avatar/v1/mid_" + actionInvite.getAvatar(), dialog_invite_owner222, true);
                        }
                    }

                    TextView dialog_content1 = view2222.findViewById(R.id.dialog_content);
                    dialog_content1.setText("邀请你进入专属相亲");

                    // Same refuse and accept contract as type "1": refuse sets cancel true, then
                    // both return the object and dismiss.
                    dialog_refuse_icon222.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ActionInvite) object).setCancel(true);
                            onClickEvent.onConfirm(object);
                            dismiss();
                        }
                    });
                    dialog_accept_icon222.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClickEvent.onConfirm(object);
                            dismiss();
                        }
                    });
                    setMargin();
                    setContentView(view2222);
                    break;
                case "3":
                case "4":
                    // Group invitation: the inviter avatar goes in slot 1, or a placeholder picked
                    // by gender. Up to four speakers fill slots 2 to 5 in list order.
                    View view222 = LayoutInflater.from(mContext).inflate(R.layout.dialog_invite_special, null);
                    // 标题
                    TextView item_title = view222.findViewById(R.id.item_title);
                    TextView item_title_sub = view222.findViewById(R.id.item_title_sub);
                    TextView item_tv2 = view222.findViewById(R.id.item_tv2);
                    TextView item_tv3 = view222.findViewById(R.id.item_tv3);
                    // 人头像
                    ImageView item_img1 = view222.findViewById(R.id.item_img1);
                    ImageView item_img2 = view222.findViewById(R.id.item_img2);
                    ImageView item_img3 = view222.findViewById(R.id.item_img3);
                    ImageView item_img4 = view222.findViewById(R.id.item_img4);
                    ImageView item_img5 = view222.findViewById(R.id.item_img5);
                    View dialog_cancel = view222.findViewById(R.id.dialog_cancel);
                    View dialog_confirm = view222.findViewById(R.id.dialog_confirm);

                    if (FormatUtil.isNotEmpty(actionInvite.getAvatar())) {
                        if (actionInvite.getAvatar().startsWith("http")) {
                            ImageUtil.showImg(mContext, actionInvite.getAvatar(), item_img1, true);
                        } else {
                            ImageUtil.showImg(mContext, "https://cdn.example/user/avatar/v1/mid_" + actionInvite.getAvatar(), item_img1, true);
                        }
                    } else {
                        if (actionInvite.getGender() == 2) {
                            ImageUtil.showImg(mContext, R.drawable.default_girl, item_img1, true);
                        } else {
                            ImageUtil.showImg(mContext, R.drawable.default_boy, item_img1, true);
                        }
                    }

                    // The role word in the title comes from gender alone: 2 gives the first word,
                    // and any other value gives the second.
                    item_title.setText(String.format("%s邀请你参与相亲", actionInvite.getGender() == 2 ? "红娘" : "月老"));

                    item_title_sub.setText("非诚勿扰");


                    item_tv2.setText("嘉宾");
                    item_tv3.setText("嘉宾");

                    // A speaker entry that is null, or has no avatar, gets the girl placeholder
                    // through showImg. Slots past the end of a shorter list are not touched. For
                    // example, two speakers fill slots 2 and 3 and leave 4 and 5 as the layout has
                    // them. With a null or empty list, all four get the placeholder.
                    if (actionInvite.getSpeaker() != null && actionInvite.getSpeaker().size() > 0) {
                        ArrayList<ActionInvite.Speaker> speaker = actionInvite.getSpeaker();

                        if (speaker.size() > 0) {
                            ActionInvite.Speaker item = speaker.get(0);
                            if (item != null) {
                                showImg(item_img2, item.getAvatar(), actionInvite.getRoomType().equals("3"));
                            } else {
                                showImg(item_img2, null, actionInvite.getRoomType().equals("3"));
                            }
                        }
                        if (1 < speaker.size()) {
                            ActionInvite.Speaker item = speaker.get(1);
                            if (item != null) {
                                showImg(item_img3, item.getAvatar(), !actionInvite.getRoomType().equals("3"));
                            } else {
                                showImg(item_img3, null, !actionInvite.getRoomType().equals("3"));
                            }
                        }
                        if (2 < speaker.size()) {
                            ActionInvite.Speaker item = speaker.get(2);
                            if (item != null) {
                                showImg(item_img4, item.getAvatar(), !actionInvite.getRoomType().equals("3"));
                            } else {
                                showImg(item_img4, null, !actionInvite.getRoomType().equals("3"));
                            }
                        }
                        if (3 < speaker.size()) {
                            ActionInvite.Speaker item = speaker.get(3);
                            if (item != null) {
                                showImg(item_img5, item.getAvatar(), !actionInvite.getRoomType().equals("3"));
                            } else {
                                showImg(item_img5, null, !actionInvite.getRoomType().equals("3"));
                            }
                        }
                    } else {
                        ImageUtil.showImg(mContext, R.drawable.default_girl, item_img2, true);
                        ImageUtil.showImg(mContext, R.drawable.default_girl, item_img3, true);
                        ImageUtil.showImg(mContext, R.drawable.default_girl, item_img4, true);
                        ImageUtil.showImg(mContext, R.drawable.default_girl, item_img5, true);
                    }
                    // Here cancel only dismisses and sends no callback, unlike the refuse button
                    // of types "1" and "2". Only confirm reports the object.
                    dialog_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                    dialog_confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClickEvent.onConfirm(object);
                            dismiss();
                        }
                    });
                    setMargin();
                    setContentView(view222);
                    break;
                case "5":
                    // Angel-room invitation: inviter in slot 1 with a role badge chosen by gender,
                    // and up to three speakers in the remaining slots.
                    View view25 = LayoutInflater.from(mContext).inflate(R.layout.dialog_invite_angel, null);

                    View dialog_tv_cancel = view25.findViewById(R.id.dialog_tv_cancel);

                    View dialog_tv_confirm = view25.findViewById(R.id.dialog_tv_confirm);
                    ImageView item_img_a1 = view25.findViewById(R.id.item_img1);
                    ImageView item_img_a1_tag = view25.findViewById(R.id.item_img1_tag);
                    ImageView item_img_a2 = view25.findViewById(R.id.item_img2);
                    ImageView item_img_a3 = view25.findViewById(R.id.item_img3);
                    ImageView item_img_a4 = view25.findViewById(R.id.item_img4);
                    TextView item_title_a = view25.findViewById(R.id.item_title);

                    // 头像
                    if (FormatUtil.isNotEmpty(actionInvite.getAvatar())) {
                        if (actionInvite.getAvatar().startsWith("http")) {
                            ImageUtil.showImg(mContext, actionInvite.getAvatar(), item_img_a1, true);
                        } else {
                            ImageUtil.showImg(mContext, "https://cdn.example/user/avatar/v1/mid_" + actionInvite.getAvatar(), item_img_a1, true);
                        }
                    } else {
                        if (actionInvite.getGender() == 2) {
                            ImageUtil.showImg(mContext, R.drawable.default_girl, item_img_a1, true);
                        } else {
                            ImageUtil.showImg(mContext, R.drawable.default_boy, item_img_a1, true);
                        }
                    }
                    // 红娘
                    if (actionInvite.getGender() == 2) {
                        ImageUtil.showImg(mContext, R.drawable.icon_hn_new, item_img_a1_tag, false);
                    } else {
                        ImageUtil.showImg(mContext, R.drawable.icon_yl_new, item_img_a1_tag, false);
                    }

                    if (actionInvite.getSpeaker() != null && actionInvite.getSpeaker().size() > 0) {
                        ArrayList<ActionInvite.Speaker> speaker = actionInvite.getSpeaker();

                        // size counts only speakers that pass the filter, so passing entries pack
                        // into slots 2 to 4 in order and anything past the third is skipped. For
                        // example, [male, female A, null, female B] puts A in slot 2 and B in slot
                        // 3, and leaves slot 4 untouched.
                        int size = 0; // 记录需要显示的位置
                        for (int m = 0; m < speaker.size(); m++) {
                            ActionInvite.Speaker item = speaker.get(m);
                            if (item != null && FormatUtil.isNotEmpty(item.getAvatar())) {
                                // A speaker needs both a non-empty avatar and gender 2 to be
                                // placed. Entries that fail either check do not use up a slot.
                                if (item.getGender() == 2) { // 女性才显示
                                    switch (size) {
                                        case 0:
                                            showImg(item_img_a2, item.getAvatar(), actionInvite.getRoomType().equals("3"));
                                            break;
                                        case 1:
                                            showImg(item_img_a3, item.getAvatar(), actionInvite.getRoomType().equals("3"));
                                            break;
                                        case 2:
                                            showImg(item_img_a4, item.getAvatar(), actionInvite.getRoomType().equals("3"));
                                            break;
                                    }
                                    size++;
                                }
                            }
                        }
                    } else {
                        ImageUtil.showImg(mContext, R.drawable.default_girl, item_img_a2, true);
                        ImageUtil.showImg(mContext, R.drawable.default_girl, item_img_a3, true);
                        ImageUtil.showImg(mContext, R.drawable.default_girl, item_img_a4, true);
                    }

                    item_title_a.setText(actionInvite.getNickName());
                    // As in types "3" and "4", cancel just closes. Confirm returns the unchanged
                    // ActionInvite and dismisses.
                    dialog_tv_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                    dialog_tv_confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClickEvent.onConfirm(object);
                            dismiss();
                        }
                    });
                    setMargin();
                    setContentView(view25);
                    break;
            }
        } else {
            dismiss();
        }
    }

    /**
     * Loads a speaker avatar into the given view. A value beginning with "http" is used as it is,
     * any other non-empty value is appended to the fixed avatar path prefix without "mid_", and a
     * null or empty value gets the girl placeholder.
     */
    private void showImg(ImageView item_img2, String avatar, boolean result) {
        if (FormatUtil.isNotEmpty(avatar)) {
            if (avatar.startsWith("http")) {
                ImageUtil.showImg(mContext, avatar, item_img2, true);
            } else {
                ImageUtil.showImg(mContext, "https://cdn.example/user/avatar/v1/" + avatar, item_img2, true);
            }
        } else {
            ImageUtil.showImg(mContext, R.drawable.default_girl, item_img2, true);
        }
    }

    /**
     * Sets the window width to screen width minus MARGIN_DEFAULT converted to pixels, and the
     * height to wrap its content. If the window manager, display, window or attributes are null,
     * it does nothing and the default size stays.
     */
    private void setMargin() {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (windowManager != null && windowManager.getDefaultDisplay() != null && getWindow() != null && getWindow().getAttributes() != null) {
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.width = displayMetrics.widthPixels - FormatUtil.Dp2Px(mContext, MARGIN_DEFAULT);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(layoutParams);
        }
    }

    /**
     * Queues the delayed deselect for reward rows. It holds the dialog only through a
     * WeakReference, so a message still queued does not keep a closed dialog in memory.
     */
    private static class DialogHandler extends Handler {
        /**
         * Can be cleared by the garbage collector once nothing else refers to the dialog.
         * handleMessage then finds null and skips the update.
         */
        private WeakReference<CustomDialog> dialogRef;

        private DialogHandler(CustomDialog customDialog) {
            this.dialogRef = new WeakReference<>(customDialog);
        }

        /**
         * Acts only if the dialog still exists and is showing. A deselect that arrives after
         * dismissal is dropped, so changePerformance never touches a panel that has closed.
         * msg.what is the row position set when the message was queued.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CustomDialog customDialog = dialogRef.get();
            if (customDialog != null && customDialog.isShowing()) {
                customDialog.changePerformance(msg.what);
            }
        }
    }
}
