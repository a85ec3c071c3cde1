/*
 * Builds one dialog whose content depends on the runtime type of the object passed to
 * setDataAndEvent. The cases are an online-reward card, a speaker ranking list, two kinds of user
 * profile card, two room-creation pickers, and several invitation cards. setDataAndEvent shows the
 * dialog first, inflates the matching layout, fills it from the object, wires click handlers that
 * report choices through the single OnClickEvent callback, and then calls setMargin and
 * setContentView. setMargin sets the window width to the screen width minus a fixed margin, and
 * the private showImg helper loads speaker avatars with a default image as fallback. All branches
 * use the context stored by init, and an object of any other type dismisses the dialog at once.
 */
package com.fenrora.yiduiyuan.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.adapter.YDY_SpeakerRankAdapter;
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

import java.util.ArrayList;

/**
 * 自定义Dialog
 */
public class CustomOldDialog extends AlertDialog {

    /**
     * Margin in dp that setMargin converts with FormatUtil.Dp2Px and subtracts from the screen
     * width, so the dialog is narrower than the display by that amount.
     */
    private static final int MARGIN_DEFAULT = 40;

    /**
     * Context given to the constructor. It is used to inflate every layout, resolve colors, read
     * Preference values, reach the window manager in setMargin and start the user detail activity
     * from the lover avatar.
     */
    private Context mContext;

    /**
     * Uses the default dialog theme. init only stores the context, so the dialog has no content
     * until setDataAndEvent runs.
     */
    public CustomOldDialog(@NonNull Context context) {
        super(context);
        init(context);
    }

    /**
     * Same as the one-argument constructor, but passes an explicit theme resource to AlertDialog.
     */
    public CustomOldDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    /**
     * Shared by both constructors, so mContext is set before any other method can use it.
     */
    private void init(Context context) {
        mContext = context;
    }

    /**
     * Entry point that picks a branch by checking the object's type with instanceof, in order.
     * Each branch inflates its own layout, binds data and installs click handlers. Handlers that
     * report a choice call listener.onConfirm with a Boolean, a CustomEvent, or the same object
     * that was passed in. Close, refuse and cancel buttons never touch the listener. Because the
     * anonymous handlers capture response and object, each click reads the current state of those
     * objects, not a copy taken when the dialog was built.
     */
    public void setDataAndEvent(Object object, final OnClickEvent listener) {
        // By default a tap outside does not close the dialog. Only the online-reward branch and
        // room-creation type 5 turn outside cancelling back on.
        setCanceledOnTouchOutside(false);

        // show() runs before any setContentView. AlertDialog's onCreate installs its own built-in
        // layout, so calling setContentView afterwards replaces that layout instead of being
        // overwritten by it. It also makes sure the window exists when setMargin reads its
        // attributes.
        show();
        // Online reward card. The confirm label has three states: already claimed, still counting
        // down, or ready to claim.
        if (object instanceof OnlineInfoResponse) {
            //房间里的在线奖励

            setCanceledOnTouchOutside(true);

            final OnlineInfoResponse response = (OnlineInfoResponse) object;
            // Inflated with a null parent, so the root's own layout width is dropped. The dialog
            // width comes from setMargin instead.
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_online_reward, null);
            View close = view.findViewById(R.id.dialog_close);
            TextView confirm = view.findViewById(R.id.dialog_confirm);
            ImageView icon = view.findViewById(R.id.dialog_item_icon);
            // The reward icon is always the same fixed remote image, whatever the response
            // contains.
            ImageUtil.showImg(mContext, "https://cdn.app-assets.example/pic/bg/xq_redpack_thirty.png", icon, false);

            // When the reward flag is set, the button shows the claimed label, has its click
            // listener removed and switches to the light text color, so the claim callback can no
            // longer fire.
            if (response.isReward()) {
                confirm.setText("已领取");
                confirm.setOnClickListener(null);
                confirm.setTextColor(mContext.getResources().getColor(R.color.color_new_main_black_light_min));
            } else {
                // Online time below 240 means the reward is not yet available, and the label
                // counts down the remaining minutes. For example, getOnlineTime() of 200 gives
                // minutes 40.
                if (response.getOnlineTime() < 240) {
                    confirm.setTextColor(mContext.getResources().getColor(R.color.color_new_main_black));
                    int minutes = 240 - response.getOnlineTime();
                    // The text becomes "40分钟后可领取" for the example above. The span bounds are 0 and
                    // the length of "40", which is 2, so only the number gets the warn color. The
                    // listener is cleared so the button does nothing while counting down.
                    FormatUtil.setSpanColor(confirm, String.format("%s分钟后可领取", 240 - response.getOnlineTime()), 0, String.format("%s", minutes).length(), mContext.getResources().getColor(R.color.color_new_warn));
                    confirm.setOnClickListener(null);
                } else {
                    confirm.setTextColor(mContext.getResources().getColor(R.color.color_new_main));
                    confirm.setText("领取奖励");
                    // Ready state. The click reports a boxed Boolean true to the caller and does
                    // not dismiss the dialog, so closing is left to the close button or a tap
                    // outside.
                    confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onConfirm(true);
                        }
                    });
                }
            }

            // The close button only dismisses the dialog. The listener is not notified.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // The window width is applied before the content is set, matching the order used by
            // every branch.
            setMargin();
            setContentView(view);
        } else if (object instanceof SpeakerRankResponse) {
            // Speaker ranking card: a title line showing the session total and a list of rank
            // entries.
            final SpeakerRankResponse response = (SpeakerRankResponse) object;
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_speaker_rank, null);
            View close = view.findViewById(R.id.dialog_close);
            TextView total = view.findViewById(R.id.dialog_item_title_sub);
            RecyclerView recyclerView = view.findViewById(R.id.dialog_recycler);
            // WrapContentLinearLayoutManager is used so the list measures to its content inside a
            // dialog whose height is WRAP_CONTENT.
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
            // With a null rank list no adapter is attached, and the RecyclerView stays empty
            // instead of failing.
            if (response.getSpeakerRanks() != null) {
                recyclerView.setAdapter(new YDY_SpeakerRankAdapter(mContext, response.getSpeakerRanks()));
            }

            // The prefix before %s is five characters long, so index 5 is where the formatted
            // total begins. The warn coloring starts there.
            FormatUtil.setSpanColor(total, String.format("本场爱心：%s", response.getTotals()), 5, mContext.getResources().getColor(R.color.color_new_warn));


            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            setMargin();
            setContentView(view);
        } else if (object instanceof MainPageResponse) {
            // Profile card. getShowPlace() 0 builds the full card with actions and badges, and 1
            // builds a reduced card with only the avatar, name, declaration, tags and one action.
            final MainPageResponse response = (MainPageResponse) object;
            if (response.getShowPlace() == 0) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_user_info_vip, null);
                ImageView qlLock = view.findViewById(R.id.dialog_item_ql_lock);
                ImageView ql = view.findViewById(R.id.dialog_ql);
                ImageView qlTag = view.findViewById(R.id.dialog_ql_tag);
                ImageView close = view.findViewById(R.id.dialog_close);
                View vipTag = view.findViewById(R.id.vip_tag);
                ImageView icon = view.findViewById(R.id.dialog_item_icon);
                ImageView shouhu = view.findViewById(R.id.dialog_item_fans);
                ImageView matchmaker = view.findViewById(R.id.item_icon_hn);
                ImageView tag = view.findViewById(R.id.item_icon_tag);
                ImageView vip = view.findViewById(R.id.item_vip_tag);
                ImageView leftShouhu = view.findViewById(R.id.dialog_fan);
                TextView title = view.findViewById(R.id.dialog_item_title);
                TextView subTitle = view.findViewById(R.id.dialog_item_tag);
                TextView tag_directed = view.findViewById(R.id.dialog_fun_left);
                TextView tag_send = view.findViewById(R.id.dialog_fun_right);
                TextView description = view.findViewById(R.id.dialog_item_description);
                TextView tag1 = view.findViewById(R.id.dialog_info_tag1);
                TextView tag2 = view.findViewById(R.id.dialog_info_tag2);
                TextView tag3 = view.findViewById(R.id.dialog_info_tag3);
                View layoutManager = view.findViewById(R.id.dialog_item_manager);
                View layoutFriend = view.findViewById(R.id.dialog_to_friend);

                // The add-friend entry is shown only for someone who is not yet a friend, has a
                // non-empty uid, and is not the signed-in user, whose id is read from the "userId"
                // preference. Otherwise the layout's own visibility is left unchanged.
                if (!response.isIsfriend()
                        && FormatUtil.isNotEmpty(response.getUid())
                        && !response.getUid().equals(Preference.getString(mContext, "userId"))
                ) {
                    //不是好友关系
                    layoutFriend.setVisibility(View.VISIBLE);
                }

                // The lover-apply lock appears only when there is no lover yet, the viewer is the
                // owner, the user is on a speaker seat, and the room type is "1". All four must
                // hold.
                if (response.getLoverInfo() == null && response.isOwner() && response.isOnSpeaker()
                        && FormatUtil.isNotEmpty(response.getRoomType()) && "1".equals(response.getRoomType())) {
                    //本人且在麦位上
                    qlLock.setVisibility(View.VISIBLE);
                    // Reports event 50002 and closes. Before reporting, it prepares the pending
                    // lover applications.
                    qlLock.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Each pending application is stamped with this profile's uid as its
                            // fromId, so the receiver can tell whose applications they are. The
                            // list is changed in place on the response.
                            if (response.getLoverApplys() != null && response.getLoverApplys().size() > 0) {
                                for (int i = 0; i < response.getLoverApplys().size(); i++) {
                                    MainPageResponse.LoverApplys data = response.getLoverApplys().get(i);
                                    data.setFromId(response.getUid());
                                    response.getLoverApplys().set(i, data);
                                }
                            }

                            // The list is passed as it stands, so it may be null or empty. The
                            // extra argument 1 is passed through unchanged.
                            listener.onConfirm(new CustomEvent(50002, response.getLoverApplys(), 1));
                            dismiss();
                        }
                    });
                }

                // A lover relationship takes priority over guardian fans. The fan views are hidden
                // and the lover avatar and its tag are shown.
                if (response.getLoverInfo() != null) {
                    //有情侣关系的取情侣的头像
                    shouhu.setVisibility(View.GONE);
                    leftShouhu.setVisibility(View.GONE);
                    ql.setVisibility(View.VISIBLE);
                    qlTag.setVisibility(View.VISIBLE);
                    ql.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The conditions are checked again at click time. With no lover uid
                            // the tap does nothing and the dialog stays open.
                            if (mContext != null && response.getLoverInfo() != null && FormatUtil.isNotEmpty(response.getLoverInfo().getUid())) {
                                UserDetailPageActivity.startActivity(mContext, response.getLoverInfo().getUid());
                                dismiss();
                            }
                        }
                    });
                    // A value starting with "http" is used as a full URL. Anything else is treated
                    // as a file name and appended to the avatar base path, without the size prefix
                    // used for the main avatar.
                    String avatar = response.getLoverInfo().getAvatar();
                    if (FormatUtil.isNotEmpty(avatar)) {
                        if (avatar.startsWith("http")) {
                            ImageUtil.showImg(mContext, avatar, ql, true);
                        } else {
                            ImageUtil.showImg(mContext, "https://cdn.app-assets.example/user/avatar/v1/" + avatar, ql, true);
                        }
                    } else {
                        // With no lover avatar a default picture is chosen by gender. Gender 2
                        // picks the girl image, and any other value picks the boy image.
                        if (response.getLoverInfo().getGender() == 2) {
                            ImageUtil.showImg(mContext, R.drawable.default_girl, ql, true);
                        } else {
                            ImageUtil.showImg(mContext, R.drawable.default_boy, ql, true);
                        }
                    }
                } else if (response.getFans() != null && response.getFans().size() > 0) {
                    //有守护者就取守护者的头像
                    shouhu.setVisibility(View.VISIBLE);
                    leftShouhu.setVisibility(View.VISIBLE);
                    ql.setVisibility(View.GONE);
                    qlTag.setVisibility(View.GONE);
                    // Only the first fan is considered. This branch runs only when there is no
                    // lover info and the fan list is non-empty.
                    MainPageResponse.Fans fans = response.getFans().get(0);
                    // The guardian frame and avatar are applied only when that fan has an avatar
                    // and a score of at least 1000. For example, a score of 999 leaves both views
                    // with their layout defaults.
                    if (fans != null && FormatUtil.isNotEmpty(fans.getAvatar()) && fans.getScore() >= 1000) {
                        shouhu.setImageResource(R.drawable.icon_shouhu_avatar);
                        if (fans.getAvatar().startsWith("http")) {
                            ImageUtil.showImg(mContext, fans.getAvatar(), leftShouhu, true);
                        } else {
                            ImageUtil.showImg(mContext, "https://cdn.app-assets.example/user/avatar/v1/" + fans.getAvatar(), leftShouhu, true);
                        }
                    }
                }

                // A non-empty VIP type makes both VIP images visible. An empty type hides them and
                // resets the frame background to the level-zero drawable.
                if (FormatUtil.isNotEmpty(response.getVipType())) {
                    vip.setVisibility(View.VISIBLE);
                    tag.setVisibility(View.VISIBLE);
                    // Only "vip7" and "vip30" set images and a frame. Any other non-empty value
                    // leaves the views visible but keeps whatever drawables the layout defines.
                    switch (response.getVipType()) {
                        case "vip7":
                            ImageUtil.showImg(mContext, R.drawable.icon_tag_vip_7, vip, false);
                            ImageUtil.showImg(mContext, R.drawable.header_vip_7, tag, false);
                            vipTag.setBackgroundResource(R.drawable.bg_vip_k_vip7);
                            break;
                        case "vip30":
                            ImageUtil.showImg(mContext, R.drawable.icon_tag_vip_30, vip, false);
                            ImageUtil.showImg(mContext, R.drawable.header_vip_30, tag, false);
                            vipTag.setBackgroundResource(R.drawable.bg_vip_k_vip30);
                            break;
                    }
                } else {
                    vip.setVisibility(View.GONE);
                    tag.setVisibility(View.GONE);
                    vipTag.setBackgroundResource(R.drawable.bg_vip_k_vip0);
                }

                // The matchmaker badge is hidden while the user is on a speaker seat and shown
                // otherwise.
                if (response.isOnSpeaker()) {
                    matchmaker.setVisibility(View.GONE);
                } else {
                    matchmaker.setVisibility(View.VISIBLE);
                    // Code 1 picks the badge by gender, with gender 2 getting the red-matchmaker
                    // icon. Codes 2 and 3 have fixed icons. Code 0 and any unknown code leave the
                    // visible badge with the layout's default image.
                    switch (response.getMatchmaker()) {
                        case 0:
                            break;
                        case 1:
                            //女神是红娘 男神是月老
                            if (response.getGender() == 2) {
                                ImageUtil.showImg(mContext, R.drawable.icon_hn_new, matchmaker, false);
                            } else {
                                ImageUtil.showImg(mContext, R.drawable.icon_yl_new, matchmaker, false);
                            }
                            break;
                        case 2:
                            ImageUtil.showImg(mContext, R.drawable.icon_dd_new, matchmaker, false);
                            break;
                        case 3:
                            ImageUtil.showImg(mContext, R.drawable.icon_jdd_new, matchmaker, false);
                            break;
                    }
                }

                // The manager entry follows the admin flag exactly. Unlike the other optional
                // views, it is explicitly hidden when the flag is false.
                if (response.isHasAdmin()) {
                    layoutManager.setVisibility(View.VISIBLE);
                } else {
                    layoutManager.setVisibility(View.GONE);
                }

                //取头像列表中的第一个
                if (response.getAvatar() != null && response.getAvatar().size() > 0) {
                    // Only the first avatar in the list is shown. A relative name gets the avatar
                    // base path plus the mid_ prefix, while an absolute "http" URL is used as is.
                    // With a null or empty list the layout's placeholder stays.
                    String avatar = response.getAvatar().get(0);
                    if (avatar.startsWith("http")) {
                        ImageUtil.showImg(mContext, avatar, icon, true);
                    } else {
                        ImageUtil.showImg(mContext, "https://cdn.app-assets.example/user/avatar/v1/mid_" + avatar, icon, true);
                    }
                }

                // The nickname is set without an emptiness check, so a null value simply clears
                // the title.
                title.setText(response.getNickName());

                // An empty declaration leaves the layout's default description text in place
                // instead of blanking it.
                if (FormatUtil.isNotEmpty(response.getDeclaration())) {
                    description.setText(response.getDeclaration());
                }
                // Age, height and location each become a tag that is shown only when non-empty and
                // explicitly hidden otherwise, so the remaining tags close up.
                if (FormatUtil.isNotEmpty(response.getAge())) {
                    tag1.setVisibility(View.VISIBLE);
                    tag1.setText(response.getAge());
                } else {
                    tag1.setVisibility(View.GONE);
                }
                if (FormatUtil.isNotEmpty(response.getHeight())) {
                    tag2.setVisibility(View.VISIBLE);
                    tag2.setText(response.getHeight());
                } else {
                    tag2.setVisibility(View.GONE);
                }
                if (FormatUtil.isNotEmpty(response.getLocation())) {
                    tag3.setVisibility(View.VISIBLE);
                    tag3.setText(response.getLocation());
                } else {
                    tag3.setVisibility(View.GONE);
                }

                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

                // The guardian avatar reports event 17004 with the profile uid, then closes. It is
                // clickable even when the fan branch above did not run.
                shouhu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onConfirm(new CustomEvent(17004, response.getUid()));
                        dismiss();
                    }
                });

                // Tapping the main avatar reports event 17002 with the uid and closes.
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onConfirm(new CustomEvent(17002, response.getUid()));
                        dismiss();
                    }
                });

                // This action reports event 17000 with the nickname, not the uid.
                tag_directed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onConfirm(new CustomEvent(17000, response.getNickName()));
                        dismiss();
                    }
                });

                // Reports event 17001 with the uid and closes.
                tag_send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onConfirm(new CustomEvent(17001, response.getUid()));
                        dismiss();
                    }
                });

                // The add-friend entry sends the same event 17001 with the uid as tag_send, so the
                // caller handles both the same way.
                layoutFriend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onConfirm(new CustomEvent(17001, response.getUid()));
                        dismiss();
                    }
                });

                // Reports event 20053 with the uid. Unlike the other actions it does not dismiss,
                // so the dialog stays open after the callback.
                layoutManager.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onConfirm(new CustomEvent(20053, response.getUid()));
                    }
                });

                setMargin();
                setContentView(view);
            } else if (response.getShowPlace() == 1) {
                // Reduced profile card. It repeats the avatar, text and tag binding of the full
                // card but has no badges, friend entry, guardian or manager.
                View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_user_info2, null);
                ImageView close = view.findViewById(R.id.dialog_close);
                ImageView icon = view.findViewById(R.id.dialog_item_icon);
                TextView title = view.findViewById(R.id.dialog_item_title);
                // Here the action bound to dialog_fun_left reports event 17000 with the nickname,
                // the same event the full card sends from its directed button.
                TextView tag_send = view.findViewById(R.id.dialog_fun_left);
                TextView description = view.findViewById(R.id.dialog_item_description);
                TextView tag1 = view.findViewById(R.id.dialog_info_tag1);
                TextView tag2 = view.findViewById(R.id.dialog_info_tag2);
                TextView tag3 = view.findViewById(R.id.dialog_info_tag3);

                //取头像列表中的第一个
                if (response.getAvatar() != null && response.getAvatar().size() > 0) {
                    String avatar = response.getAvatar().get(0);
                    if (avatar.startsWith("http")) {
                        ImageUtil.showImg(mContext, avatar, icon, true);
                    } else {
                        ImageUtil.showImg(mContext, "https://cdn.app-assets.example/user/avatar/v1/mid_" + avatar, icon, true);
                    }
                }

                title.setText(response.getNickName());

                if (FormatUtil.isNotEmpty(response.getDeclaration())) {
                    description.setText(response.getDeclaration());
                }
                if (FormatUtil.isNotEmpty(response.getAge())) {
                    tag1.setVisibility(View.VISIBLE);
                    tag1.setText(response.getAge());
                } else {
                    tag1.setVisibility(View.GONE);
                }
                if (FormatUtil.isNotEmpty(response.getHeight())) {
                    tag2.setVisibility(View.VISIBLE);
                    tag2.setText(response.getHeight());
                } else {
                    tag2.setVisibility(View.GONE);
                }
                if (FormatUtil.isNotEmpty(response.getLocation())) {
                    tag3.setVisibility(View.VISIBLE);
                    tag3.setText(response.getLocation());
                } else {
                    tag3.setVisibility(View.GONE);
                }

                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onConfirm(new CustomEvent(17002, response.getUid()));
                        dismiss();
                    }
                });

                tag_send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onConfirm(new CustomEvent(17000, response.getNickName()));
                        dismiss();
                    }
                });

                setMargin();
                setContentView(view);
            }
        } else if (object instanceof ActionCreateRoom) {
            //创建房间
            switch (((ActionCreateRoom) object).getROOMTYPE()) {
                // Room type 1: the user names the room and chooses one of two room kinds.
                case 1:
                    View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_room_create, null);
                    final EditText nameEdit = view.findViewById(R.id.input_room_name);
                    // The suggested name is shown only as a hint, so an untouched field still has
                    // empty text.
                    nameEdit.setHint(((ActionCreateRoom) object).getName());
                    View close = view.findViewById(R.id.room_create_close);
                    View normal = view.findViewById(R.id.btn_room_create_normal);
                    View special = view.findViewById(R.id.btn_room_create_special);

                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });

                    // Both create buttons change the same ActionCreateRoom the caller passed in
                    // and hand it back through the listener. The caller therefore sees its own
                    // object with the name and type filled in.
                    normal.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Typed text wins; an empty field falls back to the hint. For example,
                            // leaving the field blank with a hint of "A" reports the name "A".
                            // This button sets type "1".
                            String roomName = nameEdit.getText().toString();
                            if (roomName.length() > 0) {
                                ((ActionCreateRoom) object).setName(roomName);
                            } else {
                                ((ActionCreateRoom) object).setName(nameEdit.getHint().toString());
                            }
                            ((ActionCreateRoom) object).setType("1");
                            listener.onConfirm(object);
                            dismiss();
                        }
                    });

                    // Same name rule as the normal button, but reports type "2".
                    special.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String roomName = nameEdit.getText().toString();
                            if (roomName.length() > 0) {
                                ((ActionCreateRoom) object).setName(roomName);
                            } else {
                                ((ActionCreateRoom) object).setName(nameEdit.getHint().toString());
                            }
                            ((ActionCreateRoom) object).setType("2");
                            listener.onConfirm(object);
                            dismiss();
                        }
                    });

                    setMargin();
                    setContentView(view);
                    break;
                // Room type 5: a picker for the two multi-person formats. Outside taps may cancel
                // it.
                case 5:
                    setCanceledOnTouchOutside(true);

                    View viewCreate = LayoutInflater.from(mContext).inflate(R.layout.dialog_room_create_special, null);
                    final TextView roomName = viewCreate.findViewById(R.id.input_room_name);
                    View closeCreate = viewCreate.findViewById(R.id.room_create_close);
                    View normalCreate = viewCreate.findViewById(R.id.btn_room_create_normal);
                    View specialCreate = viewCreate.findViewById(R.id.btn_room_create_special);
                    View specialRule = viewCreate.findViewById(R.id.layout_rule);


                    // The boolean preference "key_fcwr" decides availability. When it is false,
                    // the label says the format cannot be opened this week and both buttons get
                    // the unavailable background.
                    if (Preference.getBoolean(mContext, "key_fcwr")) {
                        roomName.setText("本周可开启多人场");
                    } else {
                        roomName.setText("本周不可开启多人场");
                        normalCreate.setBackgroundResource(R.drawable.bg_room_create_type_no);
                        specialCreate.setBackgroundResource(R.drawable.bg_room_create_type_no);
                    }

                    closeCreate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismiss();
                        }
                    });

                    // The preference is read again at click time, not taken from the value used to
                    // draw the buttons. When it is false the click does nothing and the dialog
                    // stays open.
                    normalCreate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // When allowed, this button reports a fixed room name with type "5".
                            if (Preference.getBoolean(mContext, "key_fcwr")) {
                                ((ActionCreateRoom) object).setName("七人天使场");
                                ((ActionCreateRoom) object).setType("5");
                                listener.onConfirm(object);
                                dismiss();
                            }
                        }
                    });

                    specialCreate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Same gate as above. When allowed, this button reports a fixed name
                            // with type "3".
                            if (Preference.getBoolean(mContext, "key_fcwr")) {
                                ((ActionCreateRoom) object).setName("非诚勿扰");
                                ((ActionCreateRoom) object).setType("3");
                                listener.onConfirm(object);
                                dismiss();
                            }
                        }
                    });

                    // The rule link is not gated by the preference. It always reports type "100"
                    // with the same fixed name and closes.
                    specialRule.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((ActionCreateRoom) object).setName("非诚勿扰");
                            ((ActionCreateRoom) object).setType("100");
                            listener.onConfirm(object);
                            dismiss();
                        }
                    });

                    setMargin();
                    setContentView(viewCreate);
                    break;
                // Any other room type has no layout, so the dialog that show() already opened is
                // dismissed.
                default:
                    dismiss();
                    break;
            }


        } else if (object instanceof ActionInvite) {
            //邀请相亲
            ActionInvite response = (ActionInvite) object;
            // Invitation card. The room type string selects the layout, and "3" and "4" share one
            // layout.
            switch (response.getRoomType()) {
                case "1":
                    // Type "1": an owner card and a guest slot that is either filled or a
                    // placeholder.
                    View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_invite, null);
                    View refuse = view.findViewById(R.id.dialog_refuse_icon);
                    View accept = view.findViewById(R.id.dialog_accept_icon);
                    ImageView ownerImg = view.findViewById(R.id.dialog_invite_owner);
                    ImageView tag = view.findViewById(R.id.dialog_invite_tag);
                    ImageView guestImg = view.findViewById(R.id.dialog_invite_guest);
                    ImageView guestOnLine = view.findViewById(R.id.dialog_invite_guest_online);
                    TextView ownerNickName = view.findViewById(R.id.dialog_title_owner);
                    TextView ownerSubTitle = view.findViewById(R.id.dialog_title_sub_owner);
                    View guestLayout = view.findViewById(R.id.layout_dialog_guest);
                    TextView guestNickName = view.findViewById(R.id.dialog_title_guest);
                    TextView guestSubTitle = view.findViewById(R.id.dialog_title_sub_guest);

                    //男神是月老 女神是红娘
                    if (response.getGender() == 2) {
                        // The inviter's badge depends on gender. Gender 2 gets the red-matchmaker
                        // invite icon and any other value gets the other icon.
                        ImageUtil.showImg(mContext, R.drawable.icon_hn_invite, tag, false);
                    } else {
                        ImageUtil.showImg(mContext, R.drawable.icon_yl_invite, tag, false);
                    }

                    ownerNickName.setText(response.getNickName());
                    // Subtitle built as age then location, joined by " | ". For example, age "25"
                    // with location "X" gives "25 | X", age alone gives "25 | " with the separator
                    // left in, and location alone gives "X".
                    StringBuilder builder = new StringBuilder();
                    if (FormatUtil.isNotEmpty(response.getAge())) {
                        builder.append(response.getAge()).append(" | ");
                    }
                    if (FormatUtil.isNotEmpty(response.getLocation())) {
                        builder.append(response.getLocation());
                    }
                    ownerSubTitle.setText(builder.toString());

                    if (FormatUtil.isNotEmpty(response.getAvatar())) {
                        if (response.getAvatar().startsWith("http")) {
                            // This overload is called without the boolean flag the other avatar
                            // loads pass. The mid_ prefix is added for relative names.
                            ImageUtil.showImg(mContext, response.getAvatar(), ownerImg);
                        } else {
                            ImageUtil.showImg(mContext, "https://cdn.app-assets.example/user/avatar/v1/mid_" + response.getAvatar(), ownerImg);
                        }
                    }

                    // A non-empty guest uid shows the guest block, puts the guest avatar into
                    // guestOnLine and hides the placeholder image.
                    if (FormatUtil.isNotEmpty(response.getGusetUid())) {
                        guestLayout.setVisibility(View.VISIBLE);
                        guestOnLine.setVisibility(View.VISIBLE);
                        guestImg.setVisibility(View.INVISIBLE);
                        guestNickName.setText(response.getGuestNickName());
                        // The builder is cleared and reused, so the guest subtitle follows the
                        // same age and location rule without any owner text.
                        builder.delete(0, builder.toString().length());
                        if (FormatUtil.isNotEmpty(response.getGuestAge())) {
                            builder.append(response.getGuestAge()).append(" | ");
                        }
                        if (FormatUtil.isNotEmpty(response.getGuestLocation())) {
                            builder.append(response.getGuestLocation());
                        }
                        guestSubTitle.setText(builder.toString());

                        // This branch is reached only when the guest uid is non-empty. Like the
                        // owner avatar, the guest avatar is drawn only when it is non-empty.
                        if (FormatUtil.isNotEmpty(response.getGuestAvatar())) {
                            if (response.getGuestAvatar().startsWith("http")) {
                                ImageUtil.showImg(mContext, response.getGuestAvatar(), guestOnLine);
                            } else {
                                ImageUtil.showImg(mContext, "https://cdn.app-assets.example/user/avatar/v1/mid_" + response.getGuestAvatar(), guestOnLine);
                            }
                        }
                    } else {
                        // With no guest, the guest block is hidden with INVISIBLE rather than
                        // GONE, so it keeps its space. A placeholder is chosen from the signed-in
                        // user's stored "userGender": 2 shows invite_boy and anything else shows
                        // invite_girl.
                        guestLayout.setVisibility(View.INVISIBLE);
                        guestOnLine.setVisibility(View.INVISIBLE);
                        guestImg.setVisibility(View.VISIBLE);
                        if (Preference.getInt(mContext, "userGender") == 2) {
                            ImageUtil.showImg(mContext, R.drawable.invite_boy, guestImg, false);
                        } else {
                            ImageUtil.showImg(mContext, R.drawable.invite_girl, guestImg, false);
                        }
                    }

                    TextView content = view.findViewById(R.id.dialog_content);
                    // The message embeds the inviter's nickname. A null nickname is formatted as
                    // the text "null".
                    content.setText(String.format("%s邀请您来相亲", response.getNickName()));

                    refuse.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });

                    // Accepting reports the ActionInvite itself, unchanged, and closes. Refusing
                    // only closes.
                    accept.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onConfirm(object);
                            dismiss();
                        }
                    });

                    setMargin();
                    setContentView(view);
                    break;
                case "2":
                    // Type "2": a single inviter card with the badge, name, age, location and
                    // avatar.
                    View viewSp = LayoutInflater.from(mContext).inflate(R.layout.dialog_invite2, null);

                    View refuseSp = viewSp.findViewById(R.id.dialog_refuse_icon);
                    View acceptSp = viewSp.findViewById(R.id.dialog_accept_icon);
                    ImageView img = viewSp.findViewById(R.id.dialog_invite_owner);
                    TextView titleSp = viewSp.findViewById(R.id.dialog_title_owner);
                    TextView subTitle = viewSp.findViewById(R.id.dialog_title_sub_owner);
                    TextView age = viewSp.findViewById(R.id.dialog_title_sub_owner2);
                    ImageView matchMaker = viewSp.findViewById(R.id.dialog_title_sub_owner3);

                    // Gender 2 gets the red-matchmaker badge and any other value gets the other
                    // badge.
                    if (response.getGender() == 2) {
                        ImageUtil.showImg(mContext, R.drawable.icon_hn_new, matchMaker, false);
                    } else {
                        ImageUtil.showImg(mContext, R.drawable.icon_yl_new, matchMaker, false);
                    }

                    titleSp.setText(response.getNickName());

                    if (FormatUtil.isNotEmpty(response.getAge())) {
                        age.setVisibility(View.VISIBLE);
                        // Age is shown with the "岁" suffix appended and hidden when empty, and
                        // location follows the same show-or-hide rule.
                        age.setText(response.getAge() + "岁");
                    } else {
                        age.setVisibility(View.GONE);
                    }

                    if (FormatUtil.isNotEmpty(response.getLocation())) {
                        subTitle.setVisibility(View.VISIBLE);
                        subTitle.setText(response.getLocation());
                    } else {
                        subTitle.setVisibility(View.GONE);
                    }

                    if (FormatUtil.isNotEmpty(response.getAvatar())) {
                        if (response.getAvatar().startsWith("http")) {
                            ImageUtil.showImg(mContext, response.getAvatar(), img, true);
                        } else {
                            ImageUtil.showImg(mContext, "https://cdn.app-assets.example/user/avatar/v1/mid_" + response.getAvatar(), img, true);
                        }
                    }

                    TextView contentSp = viewSp.findViewById(R.id.dialog_content);
                    contentSp.setText("邀请你进入专属相亲");

                    refuseSp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });

                    acceptSp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onConfirm(object);
                            dismiss();
                        }
                    });

                    setMargin();
                    setContentView(viewSp);
                    break;
                case "3":
                case "4":
                    // Types "3" and "4" share one layout: the inviter's avatar plus four guest
                    // slots.
                    View viewFc = LayoutInflater.from(mContext).inflate(R.layout.dialog_invite_special, null);
                    TextView namePerson = viewFc.findViewById(R.id.item_title);
                    TextView titleFc = viewFc.findViewById(R.id.item_title_sub);
                    TextView guestTag = viewFc.findViewById(R.id.item_tv2);
                    TextView onTag = viewFc.findViewById(R.id.item_tv3);
                    ImageView icon1 = viewFc.findViewById(R.id.item_img1);
                    ImageView icon2 = viewFc.findViewById(R.id.item_img2);
                    ImageView icon3 = viewFc.findViewById(R.id.item_img3);
                    ImageView icon4 = viewFc.findViewById(R.id.item_img4);
                    ImageView icon5 = viewFc.findViewById(R.id.item_img5);
                    View cancel = viewFc.findViewById(R.id.dialog_cancel);
                    View confirm = viewFc.findViewById(R.id.dialog_confirm);

                    // An empty inviter avatar falls back to a gender default, with gender 2
                    // picking the girl image.
                    if (FormatUtil.isNotEmpty(response.getAvatar())) {
                        if (response.getAvatar().startsWith("http")) {
                            ImageUtil.showImg(mContext, response.getAvatar(), icon1, true);
                        } else {
                            ImageUtil.showImg(mContext, "https://cdn.app-assets.example/user/avatar/v1/mid_" + response.getAvatar(), icon1, true);
                        }
                    } else {
                        if (response.getGender() == 2) {
                            ImageUtil.showImg(mContext, R.drawable.default_girl, icon1, true);
                        } else {
                            ImageUtil.showImg(mContext, R.drawable.default_boy, icon1, true);
                        }
                    }

                    // The title's role word is chosen by gender, with gender 2 picking the
                    // red-matchmaker word.
                    namePerson.setText(String.format("%s邀请你参与相亲", response.getGender() == 2 ? "红娘" : "月老"));
                    titleFc.setText("非诚勿扰");
                    guestTag.setText("嘉宾");
                    onTag.setText("嘉宾");
                    // Up to four speakers fill icon2 to icon5 by list position. Extra speakers are
                    // ignored, and with fewer than four the later slots keep their layout images.
                    // A null entry in a slot gets the default girl picture through showImg.
                    if (response.getSpeaker() != null && response.getSpeaker().size() > 0) {
                        ArrayList<ActionInvite.Speaker> speakders = response.getSpeaker();

                        if (speakders.size() > 0) {
                            ActionInvite.Speaker speaker = speakders.get(0);
                            if (speaker != null) {
                                showImg(icon2, speaker.getAvatar(), response.getRoomType().equals("3"));
                            } else {
                                showImg(icon2, null, response.getRoomType().equals("3"));
                            }
                        }

                        if (1 < speakders.size()) {
                            ActionInvite.Speaker speaker = speakders.get(1);
                            if (speaker != null) {
                                showImg(icon3, speaker.getAvatar(), !response.getRoomType().equals("3"));
                            } else {
                                showImg(icon3, null, !response.getRoomType().equals("3"));
                            }
                        }

                        if (2 < speakders.size()) {
                            ActionInvite.Speaker speaker = speakders.get(2);
                            if (speaker != null) {
                                showImg(icon4, speaker.getAvatar(), !response.getRoomType().equals("3"));
                            } else {
                                showImg(icon4, null, !response.getRoomType().equals("3"));
                            }
                        }

                        if (3 < speakders.size()) {
                            ActionInvite.Speaker speaker = speakders.get(3);
                            if (speaker != null) {
                                showImg(icon5, speaker.getAvatar(), !response.getRoomType().equals("3"));
                            } else {
                                showImg(icon5, null, !response.getRoomType().equals("3"));
                            }
                        }
                    } else {
                        // With a null or empty speaker list, all four slots get the default girl
                        // picture.
                        ImageUtil.showImg(mContext, R.drawable.default_girl, icon2, true);
                        ImageUtil.showImg(mContext, R.drawable.default_girl, icon3, true);
                        ImageUtil.showImg(mContext, R.drawable.default_girl, icon4, true);
                        ImageUtil.showImg(mContext, R.drawable.default_girl, icon5, true);
                    }

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });

                    confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onConfirm(object);
                            dismiss();
                        }
                    });

                    setMargin();
                    setContentView(viewFc);
                    break;
                case "5":
                    // Type "5": the inviter with a gender badge, plus three slots for qualifying
                    // speakers.
                    View viewAngel = LayoutInflater.from(mContext).inflate(R.layout.dialog_invite_angel, null);
                    View cancelAngel = viewAngel.findViewById(R.id.dialog_tv_cancel);
                    View confirmAngel = viewAngel.findViewById(R.id.dialog_tv_confirm);
                    ImageView imgIcon1 = viewAngel.findViewById(R.id.item_img1);
                    ImageView imgIcon1Tag = viewAngel.findViewById(R.id.item_img1_tag);
                    ImageView imgIcon2 = viewAngel.findViewById(R.id.item_img2);
                    ImageView imgIcon3 = viewAngel.findViewById(R.id.item_img3);
                    ImageView imgIcon4 = viewAngel.findViewById(R.id.item_img4);
                    TextView namePerson1 = viewAngel.findViewById(R.id.item_title);

                    if (FormatUtil.isNotEmpty(response.getAvatar())) {
                        if (response.getAvatar().startsWith("http")) {
                            ImageUtil.showImg(mContext, response.getAvatar(), imgIcon1, true);
                        } else {
                            ImageUtil.showImg(mContext, "https://cdn.app-assets.example/user/avatar/v1/mid_" + response.getAvatar(), imgIcon1, true);
                        }
                    } else {
                        if (response.getGender() == 2) {
                            ImageUtil.showImg(mContext, R.drawable.default_girl, imgIcon1, true);
                        } else {
                            ImageUtil.showImg(mContext, R.drawable.default_boy, imgIcon1, true);
                        }
                    }

                    if (response.getGender() == 2) {
                        ImageUtil.showImg(mContext, R.drawable.icon_hn_new, imgIcon1Tag, false);
                    } else {
                        ImageUtil.showImg(mContext, R.drawable.icon_yl_new, imgIcon1Tag, false);
                    }

                    // Only speakers that are non-null, have an avatar and have gender 2 count, and
                    // they fill imgIcon2 to imgIcon4 in order. For example, [gender 1, gender 2
                    // with avatar A, gender 2 with no avatar, gender 2 with avatar B] puts A in
                    // imgIcon2 and B in imgIcon3 and leaves imgIcon4 unchanged.
                    if (response.getSpeaker() != null && response.getSpeaker().size() > 0) {
                        ArrayList<ActionInvite.Speaker> speakerList = response.getSpeaker();
                        int num = 0;
                        for (int i = 0; i < speakerList.size(); i++) {
                            ActionInvite.Speaker speaker = speakerList.get(i);
                            if (speaker != null && FormatUtil.isNotEmpty(speaker.getAvatar()) && speaker.getGender() == 2) {
                                // num counts only qualifying speakers. From the fourth match on,
                                // num is past 2, no case matches, and those speakers are skipped.
                                switch (num) {
                                    case 0:
                                        showImg(imgIcon2, speaker.getAvatar(), response.getRoomType().equals("3"));
                                        break;
                                    case 1:
                                        showImg(imgIcon3, speaker.getAvatar(), response.getRoomType().equals("3"));
                                        break;
                                    case 2:
                                        showImg(imgIcon4, speaker.getAvatar(), response.getRoomType().equals("3"));
                                        break;
                                }
                                num++;
                            }
                        }
                    } else {
                        // With a null or empty speaker list, all three slots get the default girl
                        // picture. A non-empty list with no qualifying speakers leaves them
                        // unchanged instead.
                        ImageUtil.showImg(mContext, R.drawable.default_girl, imgIcon2, true);
                        ImageUtil.showImg(mContext, R.drawable.default_girl, imgIcon3, true);
                        ImageUtil.showImg(mContext, R.drawable.default_girl, imgIcon4, true);
                    }

                    // The inviter's nickname is the only text set in this layout. The other labels
                    // come from the layout itself.
                    namePerson1.setText(response.getNickName());

                    cancelAngel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });

                    // As with the other invite types, confirming reports the unchanged
                    // ActionInvite and closes.
                    confirmAngel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onConfirm(object);
                            dismiss();
                        }
                    });

                    setMargin();
                    setContentView(viewAngel);
                    break;
            }
        } else {
            dismiss();
        }
    }

    /**
     * Loads a speaker avatar into the given view. A value starting with "http" is used directly
     * and any other non-empty value is appended to the avatar base path without the mid_ prefix. A
     * null or empty value shows the default girl picture.
     */
    private void showImg(ImageView img, String avatar, boolean isF) {
        if (FormatUtil.isNotEmpty(avatar)) {
            if (avatar.startsWith("http")) {
                ImageUtil.showImg(mContext, avatar, img, true);
            } else {
                ImageUtil.showImg(mContext, "https://cdn.app-assets.example/user/avatar/v1/" + avatar, img, true);
            }
        } else {
            ImageUtil.showImg(mContext, R.drawable.default_girl, img, true);
        }
    }

    /**
     * Sets the window width to the screen width minus MARGIN_DEFAULT converted to pixels, and the
     * height to wrap the content.
     */
    private void setMargin() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // If the window manager, the display, the window or its attributes are missing, the method
        // returns early and the window keeps its current size.
        if (wm == null || wm.getDefaultDisplay() == null  || getWindow() == null || getWindow().getAttributes() == null) {
            return;
        }

        wm.getDefaultDisplay().getMetrics(outMetrics);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // For example, a 1080 px wide screen where Dp2Px turns 40 into 120 px gives a width of 960
        // px.
        params.width = outMetrics.widthPixels - FormatUtil.Dp2Px(mContext, MARGIN_DEFAULT);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The attributes object is changed and then set back on the window, so the new width and
        // height take effect.
        getWindow().setAttributes(params);
    }

    /**
     * Single callback shared by all branches. The argument is a Boolean for the reward claim, a
     * CustomEvent for profile actions, or the same ActionCreateRoom or ActionInvite that was
     * passed in, so receivers must check its type.
     */
    public interface OnClickEvent {
        void onConfirm(Object o);
    }
}
