/*
 * Binds one RecyclerView list of User entries in which section headers, a footer, friend rows and
 * friend-request rows sit side by side, telling them apart per item in getItemViewType.
 * onCreateViewHolder inflates one layout per type. Header and footer share the single-text
 * FriendsTitleHolder, while friend and request rows share FriendItemHolder and differ only in
 * which views onBindViewHolder shows and which handler a click reaches. Three OnItemClickHandler
 * callbacks receive the bound position: one for the avatar, a left one for the request's left
 * button and the friend row body, and a right one for the request's right button and the in-room
 * button. setData swaps the backing list and redraws every row.
 */
package com.fenrora.yiduiyuan.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.response.User;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.util.ArrayList;

public class YDY_FriendsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the caller's list by reference, not a copy, so header and footer rows are ordinary
     * User objects inside it; null is allowed and counts as empty.
     */
    private ArrayList<User> mList;
    private Context mContext;
    /**
     * All three handlers are called without null checks, so a caller must pass non-null ones for
     * every row kind it shows.
     */
    private OnItemClickHandler onItemLeftClickHandler;
    private OnItemClickHandler onItemRightClickHandler;
    private OnItemClickHandler onItemClickHandler;
    /**
     * View type values only need to be distinct; getItemViewType returns them, and both
     * onCreateViewHolder and onBindViewHolder switch on them.
     */
    private static final int TYPE_HEAD = 0;
    private static final int TYPE_FRIEND = 1;
    private static final int TYPE_FRIEND_APPLY = 2;
    private static final int TYPE_FOOTER = 3;

    public YDY_FriendsAdapter(Context context, ArrayList<User> list, OnItemClickHandler onItemLeftClickHandler, OnItemClickHandler onItemRightClickHandler, OnItemClickHandler onItemClickHandler) {
        this.mList = list;
        this.mContext = context;
        this.onItemLeftClickHandler = onItemLeftClickHandler;
        this.onItemRightClickHandler = onItemRightClickHandler;
        this.onItemClickHandler = onItemClickHandler;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Friend and request rows get the same holder class, so both item_friend and
        // item_friend_apply must contain every id FriendItemHolder looks up, because binding
        // touches all of those views for both kinds.
        switch (viewType) {
            case TYPE_FOOTER:
                return new FriendsTitleHolder(LayoutInflater.from(mContext).inflate(R.layout.item_friends_footer, parent, false));
            case TYPE_HEAD:
                return new FriendsTitleHolder(LayoutInflater.from(mContext).inflate(R.layout.item_friend_and_apply_header, parent, false));
            case TYPE_FRIEND_APPLY:
                return new FriendItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_friend_apply, parent, false));
            default:
                return new FriendItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_friend, parent, false));
        }
    }

    /**
     * Replaces the reference and redraws all rows; passing null makes getItemCount return 0.
     */
    public void setData(ArrayList<User> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The order of checks decides the type: the footer flag wins first, then an empty uid
        // marks a header, then the apply flag. For example, a non-footer User with uid "" and
        // apply true becomes TYPE_HEAD, and its apply flag only picks the header's title.
        User bean = mList.get(position);
        if (bean.isFooter()) {
            return TYPE_FOOTER;
        }
        if (FormatUtil.isEmpty(bean.getUid())) {
            return TYPE_HEAD;
        }
        if (bean.isApply()) {
            return TYPE_FRIEND_APPLY;
        }
        return TYPE_FRIEND;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        User bean = mList.get(position);
        // Recomputing the type from the same bean keeps each cast below in line with the holder
        // class that onCreateViewHolder made for that type.
        switch (getItemViewType(position)) {
            case TYPE_FOOTER: {
                FriendsTitleHolder titleHolder = (FriendsTitleHolder) holder;
                // Footer rows reuse the location field as their text.
                titleHolder.title.setText(bean.getLocation());
            }
            break;
            case TYPE_HEAD: {
                FriendsTitleHolder titleHolder = (FriendsTitleHolder) holder;
                // The header's apply flag picks the request-section title; otherwise it shows the
                // friends-section title.
                if (bean.isApply()) {
                    titleHolder.title.setText("好友请求");
                } else {
                    titleHolder.title.setText("我的好友");
                }
            }
            break;
            case TYPE_FRIEND:
            case TYPE_FRIEND_APPLY: {
                FriendItemHolder itemHolder = (FriendItemHolder) holder;
                // An avatar that starts with "http" is used as a full URL, and any other value is
                // treated as a path appended to a fixed base URL. An empty avatar falls back to a
                // placeholder: gender 2 gets default_girl, and every other value, unknown ones
                // included, gets default_boy.
                if (FormatUtil.isNotEmpty(bean.getAvatar())) {
                    if (bean.getAvatar().startsWith("http")) {
                        ImageUtil.showImg(mContext, bean.getAvatar(), itemHolder.icon, true);
                    } else {
                        ImageUtil.showImg(mContext, "https://a-cdn.example/user/avatar/v1/" + bean.getAvatar(), itemHolder.icon, true);
                    }
                } else {
                    if (bean.getGender() == 2) {
                        ImageUtil.showImg(mContext, R.drawable.default_girl, itemHolder.icon, true);
                    } else {
                        ImageUtil.showImg(mContext, R.drawable.default_boy, itemHolder.icon, true);
                    }
                }
                // Setting a listener on each bind replaces the one left on this reused holder by
                // its previous row, so the avatar click reports the position captured at this
                // bind.
                itemHolder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickHandler.onItemClick(position);
                    }
                });
                // The nickname passes through FormatUtil.subString with a limit of 4 before it is
                // shown.
                itemHolder.title.setText(FormatUtil.subString(bean.getNickName(), 4));
                // Only these three VIP types set the frame and tag images; other values clear both.
                if (FormatUtil.isNotEmpty(bean.getVipType())) {
                    switch (bean.getVipType()) {
                        case "vip30":
                            ImageUtil.showImg(mContext, R.drawable.header_vip_30, itemHolder.iconTag, false);
                            ImageUtil.showImg(mContext, R.drawable.icon_tag_vip_30, itemHolder.vipTag, false);
                            break;
                        case "vip7":
                            ImageUtil.showImg(mContext, R.drawable.header_vip_7, itemHolder.iconTag, false);
                            ImageUtil.showImg(mContext, R.drawable.icon_tag_vip_7, itemHolder.vipTag, false);
                            break;
                        case "vip3":
                            ImageUtil.showImg(mContext, R.drawable.header_vip_3, itemHolder.iconTag, false);
                            ImageUtil.showImg(mContext, R.drawable.icon_tag_vip_3, itemHolder.vipTag, false);
                            break;
                        default:
                            itemHolder.iconTag.setImageDrawable(null);
                            itemHolder.vipTag.setImageDrawable(null);
                            break;
                    }
                }
                // Head type numbers do not follow the drawable suffixes: "1" uses type3 and "3"
                // uses type1. Type "5" also depends on gender, and values outside "1" to "6" set
                // no image here.
                if (FormatUtil.isNotEmpty(bean.getHeadType())) {
                    switch (bean.getHeadType()) {
                        case "1":
                            ImageUtil.showImg(mContext, R.drawable.ic_year_head_type3, itemHolder.avatarIcon, false);
                            break;
                        case "2":
                            ImageUtil.showImg(mContext, R.drawable.ic_year_head_type2, itemHolder.avatarIcon, false);
                            break;
                        case "3":
                            ImageUtil.showImg(mContext, R.drawable.ic_year_head_type1, itemHolder.avatarIcon, false);
                            break;
                        case "4":
                            ImageUtil.showImg(mContext, R.drawable.ic_year_head_type4, itemHolder.avatarIcon, false);
                            break;
                        case "5":
                            if (bean.getGender() == 2) {
                                ImageUtil.showImg(mContext, R.drawable.ic_qrj_girl, itemHolder.avatarIcon, false);
                            } else {
                                ImageUtil.showImg(mContext, R.drawable.ic_qrj_boy, itemHolder.avatarIcon, false);
                            }
                            break;
                        case "6":
                            ImageUtil.showImg(mContext, R.drawable.ic_woman_king, itemHolder.avatarIcon, false);
                            break;
                    }
                }
                // With both set, the VIP tag always shows; head types 1 to 4 let the VIP frame win
                // and 5 and 6 show the head badge. With only one set, only that one's views show. With
                // neither, all are hidden, because holders are reused across rows.
                if (FormatUtil.isNotEmpty(bean.getVipType()) && FormatUtil.isNotEmpty(bean.getHeadType())) {
                    itemHolder.vipTag.setVisibility(View.VISIBLE);
                    switch (bean.getHeadType()) {
                        case "1":
                        case "2":
                        case "3":
                        case "4":
                            itemHolder.avatarIcon.setVisibility(View.GONE);
                            itemHolder.iconTag.setVisibility(View.VISIBLE);
                            break;
                        case "5":
                        case "6":
                            itemHolder.avatarIcon.setVisibility(View.VISIBLE);
                            itemHolder.iconTag.setVisibility(View.GONE);
                            break;
                    }
                } else {
                    if (FormatUtil.isNotEmpty(bean.getVipType())) {
                        itemHolder.avatarIcon.setVisibility(View.GONE);
                        //显示vip头像
                        itemHolder.iconTag.setVisibility(View.VISIBLE);
                        itemHolder.vipTag.setVisibility(View.VISIBLE);
                    } else if (FormatUtil.isNotEmpty(bean.getHeadType())) {
                        itemHolder.avatarIcon.setVisibility(View.VISIBLE);
                        itemHolder.iconTag.setVisibility(View.GONE);
                        itemHolder.vipTag.setVisibility(View.GONE);
                    } else {
                        itemHolder.avatarIcon.setVisibility(View.GONE);
                        itemHolder.iconTag.setVisibility(View.GONE);
                        itemHolder.vipTag.setVisibility(View.GONE);
                    }
                }
                // The lover tag is set in both directions because reused holders may still show it
                // from an earlier row.
                if (bean.isLover()) {
                    itemHolder.qlTag.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.qlTag.setVisibility(View.GONE);
                }
                // A friend with both a room id and a room type shows the room subtitle in place of
                // the guest info block. Request rows, and friends with either value empty, show
                // guest info and hide the subtitle.
                if (!bean.isApply()) {
                    if (FormatUtil.isNotEmpty(bean.getRid()) && FormatUtil.isNotEmpty(bean.getRoomType())) {
                        itemHolder.subTitle.setVisibility(View.VISIBLE);
                        itemHolder.subTitle.setText(String.format("正在“%s”相亲", bean.getRoomName()));
                        itemHolder.guestInfoLayout.setVisibility(View.GONE);
                    } else {
                        itemHolder.subTitle.setVisibility(View.GONE);
                        itemHolder.guestInfoLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    itemHolder.subTitle.setVisibility(View.GONE);
                    itemHolder.guestInfoLayout.setVisibility(View.VISIBLE);
                }
                // Age drives the detail text and the title tag together, so both appear or vanish
                // as a pair.
                if (FormatUtil.isNotEmpty(bean.getAge())) {
                    itemHolder.detail.setVisibility(View.VISIBLE);
                    itemHolder.titleTag.setVisibility(View.VISIBLE);
                    itemHolder.detail.setText(bean.getAge());
                } else {
                    itemHolder.detail.setVisibility(View.GONE);
                    itemHolder.titleTag.setVisibility(View.GONE);
                }
                if (FormatUtil.isNotEmpty(bean.getLocation())) {
                    itemHolder.detail2.setVisibility(View.VISIBLE);
                    itemHolder.detail2.setText(bean.getLocation());
                } else {
                    itemHolder.detail2.setVisibility(View.GONE);
                }
                // Request rows show both action buttons and never the online dot. Friend rows hide
                // both buttons here and show the dot only when getOffline() is 0 or negative.
                if (bean.isApply()) {
                    itemHolder.funLeftButton.setVisibility(View.VISIBLE);
                    itemHolder.funButton.setVisibility(View.VISIBLE);
                    itemHolder.onlineStatus.setVisibility(View.GONE);
                } else {
                    itemHolder.funLeftButton.setVisibility(View.GONE);
                    itemHolder.funButton.setVisibility(View.GONE);
                    if (bean.getOffline() > 0) {
                        itemHolder.onlineStatus.setVisibility(View.GONE);
                    } else {
                        itemHolder.onlineStatus.setVisibility(View.VISIBLE);
                    }
                }
                // Friend and request rows are separate view types, and RecyclerView reuses holders
                // only within a type, so a holder never carries listeners left by the other row
                // kind.
                if (bean.isApply()) {
                    itemHolder.funLeftButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onItemLeftClickHandler.onItemClick(position);
                        }
                    });
                    itemHolder.funButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onItemRightClickHandler.onItemClick(position);
                        }
                    });
                } else {
                    // On friend rows, tapping anywhere on the row goes to the left handler, the
                    // same one a request's left button uses.
                    itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onItemLeftClickHandler.onItemClick(position);
                        }
                    });
                    // The right handler is attached only under the same room condition that makes
                    // the button visible below.
                    if (FormatUtil.isNotEmpty(bean.getRid()) && FormatUtil.isNotEmpty(bean.getRoomType())) {
                        itemHolder.funButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onItemRightClickHandler.onItemClick(position);
                            }
                        });
                    }
                }
                //房间内按钮
                if (!bean.isApply() && FormatUtil.isNotEmpty(bean.getRid()) && FormatUtil.isNotEmpty(bean.getRoomType())) {
                    itemHolder.funButton.setVisibility(View.VISIBLE);
                    switch (bean.getRoomType()) {
                        case "1":
                            itemHolder.funButton.setBackgroundResource(R.drawable.bg_near_new_type1_r);
                            break;
                        case "2":
                            itemHolder.funButton.setBackgroundResource(R.drawable.bg_near_new_type2_r);
                            break;
                        case "3":
                            itemHolder.funButton.setBackgroundResource(R.drawable.bg_near_new_type3_r);
                            break;
                        case "5":
                            itemHolder.funButton.setBackgroundResource(R.drawable.bg_near_new_type5_r);
                            break;
                        case "6":
                            itemHolder.funButton.setBackgroundResource(R.drawable.bg_near_new_type6_r);
                            break;
                    }
                }
            }
            break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so a null passed to setData or the constructor leaves the
        // list empty instead of failing here.
        return mList == null ? 0 : mList.size();
    }

    /**
     * Used for both the header and footer layouts, so each must provide item_title.
     */
    static class FriendsTitleHolder extends RecyclerView.ViewHolder {
        TextView title;

        private FriendsTitleHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.item_title);
        }
    }

    /**
     * Shared by the friend and request layouts; the fields are looked up once per holder and
     * reused on each rebind.
     */
    static class FriendItemHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        ImageView iconTag;
        ImageView vipTag;
        ImageView avatarIcon;
        ImageView qlTag;
        View guestInfoLayout;
        TextView title;
        TextView subTitle;
        TextView detail;
        TextView detail2;
        View titleTag;
        View onlineStatus;
        Button funButton;
        Button funLeftButton;

        private FriendItemHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.item_icon);
            this.avatarIcon = itemView.findViewById(R.id.item_icon_avatar);
            this.vipTag = itemView.findViewById(R.id.item_vip_tag);
            this.qlTag = itemView.findViewById(R.id.item_ql_tag);
            this.guestInfoLayout = itemView.findViewById(R.id.layout_guest_info);
            this.title = itemView.findViewById(R.id.item_title);
            this.subTitle = itemView.findViewById(R.id.item_title_sub);
            this.detail = itemView.findViewById(R.id.item_title_detail);
            this.detail2 = itemView.findViewById(R.id.item_title_detail2);
            this.titleTag = itemView.findViewById(R.id.item_title_tag);
            this.onlineStatus = itemView.findViewById(R.id.item_online_status);
            this.funButton = itemView.findViewById(R.id.item_fun);
            this.funLeftButton = itemView.findViewById(R.id.item_fun_left);
            this.iconTag = itemView.findViewById(R.id.item_icon_tag);
        }
    }
}
