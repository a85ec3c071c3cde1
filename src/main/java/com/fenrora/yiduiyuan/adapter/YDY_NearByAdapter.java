/*
 * Binds a list of nearby users to item_nearby rows in a RecyclerView. Each row shows an avatar (a
 * remote image or a default chosen by gender), a shortened nickname, an optional declaration, age
 * and location, VIP badges, an online marker, and an action button whose label and background
 * depend on whether the user is in a room. The list is replaced as a whole through setData, which
 * redraws every row. Avatar taps go to the left handler and action-button taps go to the right
 * handler; each receives the position captured when the row was bound.
 */
package com.fenrora.yiduiyuan.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.response.socketResponse.NearBy;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.util.ArrayList;

public class YDY_NearByAdapter extends RecyclerView.Adapter<YDY_NearByAdapter.NearByViewHolder> {
    /**
     * Backing list, shared by reference with the caller. A null list means zero rows, so no row is
     * ever bound from it.
     */
    private ArrayList<NearBy.User> mList;
    private Context mContext;
    /**
     * Avatar taps go here and action-button taps go to the right handler. Neither is null-checked
     * before it is called, so callers must pass non-null handlers.
     */
    private OnItemClickHandler onItemLeftClickHandler;
    private OnItemClickHandler onItemRightClickHandler;

    public YDY_NearByAdapter(Context context, ArrayList<NearBy.User> list, final OnItemClickHandler onItemLeftClickHandler, final OnItemClickHandler onItemRightClickHandler) {
        this.mList = list;
        this.mContext = context;
        this.onItemLeftClickHandler = onItemLeftClickHandler;
        this.onItemRightClickHandler = onItemRightClickHandler;
    }

    @NonNull
    @Override
    public NearByViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        return new NearByViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_nearby, parent, false));
    }

    //creates the update of Data Set
    public void setData(ArrayList<NearBy.User> data) {
        // Replaces the list and calls notifyDataSetChanged, so every visible row is rebound rather
        // than only the rows that changed.
        mList = data;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull NearByViewHolder holder, final int position) {
        // Every data-dependent view below is set explicitly to VISIBLE or GONE. Holders are
        // recycled and would otherwise keep the previous user's state.
        NearBy.User mUser = mList.get(position);
        if (FormatUtil.isNotEmpty(mUser.getAvatar())) {
            // A value starting with "http" (which also covers "https") is used as a full URL. Any
            // other value is treated as a file name and appended to the fixed avatar base path, so
            // "a1.jpg" loads that base path plus "a1.jpg".
            if (mUser.getAvatar().startsWith("http")) {
                ImageUtil.showImg(mContext, mUser.getAvatar(), holder.icon, true);
            } else {
                ImageUtil.showImg(mContext, "https://a-cdn.avatar-host.example/user/avatar/v1/" + mUser.getAvatar(), holder.icon, true);
            }
        } else {
            // gender 2: female
            if (mUser.getGender() == 2) {
                // Any gender value other than 2, such as 0 or 1, falls back to the male default.
                ImageUtil.showImg(mContext, R.drawable.default_girl, holder.icon, true);
            } else {
                ImageUtil.showImg(mContext, R.drawable.default_boy, holder.icon, true);
            }
        }

        // The nickname is passed through FormatUtil.subString with a limit of 6 before it is
        // displayed.
        holder.title.setText(FormatUtil.subString(mUser.getNickName(), 6));

        if (FormatUtil.isNotEmpty(mUser.getDeclaration())) {
            holder.subTitle.setText(mUser.getDeclaration());
            holder.subTitle.setVisibility(View.VISIBLE);
        } else {
            holder.subTitle.setVisibility(View.GONE);
        }

        if (FormatUtil.isNotEmpty(mUser.getAge())) {
            holder.detail.setVisibility(View.VISIBLE);
            holder.detail.setText(mUser.getAge());
        } else {
            holder.detail.setVisibility(View.GONE);
            holder.titleTag.setVisibility(View.GONE);
        }

        if (FormatUtil.isNotEmpty(mUser.getLocation())) {
            holder.detail2.setVisibility(View.VISIBLE);
            holder.detail2.setText(mUser.getLocation());
        } else {
            holder.detail2.setVisibility(View.GONE);
        }

        if (FormatUtil.isNotEmpty(mUser.getVipType())) {
            holder.vipTag.setVisibility(View.VISIBLE);
            holder.iconTag.setVisibility(View.VISIBLE);
            //type:vip3 vip7 vip30
            switch (mUser.getVipType()) {
                // Only these three exact strings show badges. Any other non-empty value, such as
                // "vip1", reaches the default branch and hides both badge views, just as an empty
                // type does.
                case "vip30":
                    ImageUtil.showImg(mContext, R.drawable.icon_tag_vip_30, holder.vipTag, false);
                    ImageUtil.showImg(mContext, R.drawable.header_vip_30, holder.iconTag, false);
                    break;
                case "vip7":
                    ImageUtil.showImg(mContext, R.drawable.icon_tag_vip_7, holder.vipTag, false);
                    ImageUtil.showImg(mContext, R.drawable.header_vip_7, holder.iconTag, false);
                    break;
                case "vip3":
                    ImageUtil.showImg(mContext, R.drawable.icon_tag_vip_3, holder.vipTag, false);
                    ImageUtil.showImg(mContext, R.drawable.header_vip_3, holder.iconTag, false);
                    break;
                default:
                    holder.vipTag.setVisibility(View.GONE);
                    holder.iconTag.setVisibility(View.GONE);
                    break;
            }
        } else {
            holder.vipTag.setVisibility(View.GONE);
            holder.iconTag.setVisibility(View.GONE);
        }

        // The separator tag is reset here and shown only when both age and location are present.
        // For example, age "25" with an empty location leaves it hidden.
        holder.titleTag.setVisibility(View.GONE);
        if (FormatUtil.isNotEmpty(mUser.getAge()) && FormatUtil.isNotEmpty(mUser.getLocation())) {
            holder.titleTag.setVisibility(View.VISIBLE);
        }

        // Any positive offline value hides the online marker; zero or a negative value shows it.
        if (mUser.getOffline() > 0) {
            holder.onlineStatus.setVisibility(View.GONE);
        } else {
            holder.onlineStatus.setVisibility(View.VISIBLE);
        }

        // Both room id and room type must be non-empty. Type "5" gets its own label and the type3
        // background, and every other type gets the type2 background. Without a room, the button
        // takes the type1 label and background.
        if (FormatUtil.isNotEmpty(mUser.getRid()) && FormatUtil.isNotEmpty(mUser.getRoomType())) {
            switch (mUser.getRoomType()) {
                case "5":
                    holder.fun.setText("7人相亲");
                    holder.fun.setBackgroundResource(R.drawable.bg_btn_nearby_type3);
                    break;
                default:
                    holder.fun.setText("去相亲");
                    holder.fun.setBackgroundResource(R.drawable.bg_btn_nearby_type2);
                    break;
            }
        } else {
            holder.fun.setText("发消息");
            holder.fun.setBackgroundResource(R.drawable.bg_btn_nearby_type1);
        }


        //click
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Listeners are reattached on each bind, so a recycled holder does not keep the
                // previous row's callback. The position passed is the one captured at this bind.
                onItemLeftClickHandler.onItemClick(position);
            }
        });
        holder.fun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemRightClickHandler.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Looks up each child view once per inflated row, so binding needs no findViewById calls.
     */
    static class NearByViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        ImageView vipTag;
        TextView title;
        TextView subTitle;
        TextView detail;
        TextView detail2;
        View titleTag;
        View onlineStatus;
        TextView fun;
        ImageView iconTag;

        private NearByViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_icon);
            vipTag = itemView.findViewById(R.id.item_vip_tag);
            title = itemView.findViewById(R.id.item_title);
            subTitle = itemView.findViewById(R.id.item_title_sub);
            detail = itemView.findViewById(R.id.item_title_detail);
            detail2 = itemView.findViewById(R.id.item_title_detail2);
            titleTag = itemView.findViewById(R.id.item_title_tag);
            onlineStatus = itemView.findViewById(R.id.item_online_status);
            fun = itemView.findViewById(R.id.item_fun);
            iconTag = itemView.findViewById(R.id.item_icon_tag);
        }
    }
}
