/*
 * Renders room cards for room types 1 and 2 from XQList.RoomList rows. Each card shows the owner's
 * avatar and name, the guest's larger avatar, nickname, age and location, and a marker for type 2
 * rooms. Rows come from a list reference set by the constructor or by setData, which redraws
 * everything. Each bind sets the avatars, texts and visibility of the optional parts, so recycled
 * cards are restyled for their new row. Clicking a card passes its bound position to the optional
 * OnItemClickHandler.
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
import com.fenrora.yiduiyuan.response.socketResponse.XQList;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.util.ArrayList;

//1,2房间
public class RoomType12Adapter extends RecyclerView.Adapter<RoomType12Adapter.RoomType12ViewHolder> {

    private Context mContext;
    private ArrayList<XQList.RoomList> mList;
    private OnItemClickHandler onItemClickHandler;

    public RoomType12Adapter(Context context, ArrayList<XQList.RoomList> list, OnItemClickHandler onItemClickHandler) {
        this.mList = list;
        this.mContext = context;
        this.onItemClickHandler = onItemClickHandler;
    }

    @NonNull
    @Override
    public RoomType12ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(mContext).inflate(R.layout.item_xq_card_type12, parent, false);
        return new RoomType12ViewHolder(view);
    }

    public void setData(ArrayList<XQList.RoomList> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RoomType12ViewHolder viewHolder, int position) {
        XQList.RoomList bean = mList.get(position);
        // The owner avatar is used as given when it starts with "http", and any other non-empty
        // value is appended to the fixed avatar base URL. An empty value picks a default image by
        // gender.
        if (FormatUtil.isNotEmpty(bean.getOwnerAvatar())) {
            if (bean.getOwnerAvatar().startsWith("http")) {
                ImageUtil.showImg(mContext, bean.getOwnerAvatar(), viewHolder.icon, true);
            } else {
                ImageUtil.showImg(mContext,
                        "https://avatar-cdn.example/user/avatar/v1/" + bean.getOwnerAvatar(),
                        viewHolder.icon, true);
            }
        } else {
            // Gender code 2 gets default_girl; every other value gets default_boy.
            if (bean.getOwnerGender() == 2) {
                ImageUtil.showImg(mContext, R.drawable.default_girl, viewHolder.icon, true);
            } else {
                ImageUtil.showImg(mContext, R.drawable.default_boy, viewHolder.icon, true);
            }
        }
        viewHolder.topic.setText(bean.getOwnerName());
        // Unlike the owner branch this tests only for null, so an empty string still goes to the
        // URL branch. Relative guest names also get a mid_ prefix after the base URL, and all
        // three paths pass 16 dp converted to pixels.
        if (bean.getGuestAvatar() != null) {
            if (bean.getGuestAvatar().startsWith("http")) {
                ImageUtil.showImg(mContext, bean.getGuestAvatar(), viewHolder.iconLarge, false,
                        FormatUtil.Dp2Px(mContext, 16));
            } else {
                ImageUtil.showImg(mContext,
                        "https://avatar-cdn.example/user/avatar/v1/mid_" + bean.getGuestAvatar(),
                        viewHolder.iconLarge, false, FormatUtil.Dp2Px(mContext, 16));
            }
        } else {
            ImageUtil.showImg(mContext, R.drawable.logo_avatar_new,
                    viewHolder.iconLarge, false, FormatUtil.Dp2Px(mContext, 16));
        }
        viewHolder.title.setText(bean.getGuestNickName());
        // An age of 0 clears the text instead of showing 0岁, and the clear is needed so a recycled
        // card loses the previous row's age.
        if (bean.getGuestAge() != 0) {
            viewHolder.guest.setText(String.format("%s岁", bean.getGuestAge()));
        } else {
            viewHolder.guest.setText("");
        }
        // A null location hides the whole tag1 container; only the non-null case writes tag's
        // text.
        if (bean.getGuestLocation() != null) {
            viewHolder.tag1.setVisibility(View.VISIBLE);
            viewHolder.tag.setText(bean.getGuestLocation());
        } else {
            viewHolder.tag1.setVisibility(View.GONE);
        }

        // Only room type exactly "2" shows roomTag; null and any other value hide it.
        if (bean.getRoomType() != null && "2".equals(bean.getRoomType())) {
            viewHolder.roomTag.setVisibility(View.VISIBLE);
        } else {
            viewHolder.roomTag.setVisibility(View.GONE);
        }

        // The handler may be null, and clicks are then ignored; the reported position is the one
        // passed to this bind.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickHandler != null) {
                    onItemClickHandler.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mList == null ? 0 : mList.size();
    }

    /**
     * Looks up the eight child views once per inflated card.
     */
    static class RoomType12ViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        ImageView iconLarge;
        TextView topic;
        TextView title;
        TextView guest;
        TextView tag;
        View tag1;
        View roomTag;

        private RoomType12ViewHolder(View view) {
            super(view);
            roomTag = view.findViewById(R.id.item_room_tag);
            tag1 = view.findViewById(R.id.item_tag1);
            icon = view.findViewById(R.id.item_icon);
            title = view.findViewById(R.id.item_title);
            topic = view.findViewById(R.id.item_topic);
            iconLarge = view.findViewById(R.id.item_icon_large);
            guest = view.findViewById(R.id.item_guest);
            tag = view.findViewById(R.id.item_tag);
        }
    }
}
