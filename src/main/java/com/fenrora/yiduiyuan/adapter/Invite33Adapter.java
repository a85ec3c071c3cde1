/*
 * Binds each BrowseBean to an item_i33 row: avatar, nick name, a reward message carrying the
 * invite count, a date from formatTime5, and a red-pack icon shown only when isRedPack() is true.
 * Rows are drawn straight from the list given to the constructor or to setData, and nothing is
 * copied. A tap on the visible icon hands the row's position to the OnItemClickHandler, and the
 * caller looks up the bean itself.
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
import com.fenrora.yiduiyuan.response.shortResponse.BrowseBean;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.util.ArrayList;

/**
 * Shows BrowseBean rows once each (the full list behind the looping Invite3Adapter). A tap on a
 * row's red-pack icon reports the row position.
 */
public class Invite33Adapter extends RecyclerView.Adapter<Invite33Adapter.Invite33ViewHolder> {

    private Context mContext;
    private ArrayList<BrowseBean> mList;
    /**
     * May be null, and then taps on the red-pack icon are ignored.
     */
    private OnItemClickHandler onItemClickHandler;

    public Invite33Adapter(Context context, ArrayList<BrowseBean> list, OnItemClickHandler onItemClickHandler) {
        mList = list;
        mContext = context;
        this.onItemClickHandler = onItemClickHandler;
    }

    @NonNull
    @Override
    public Invite33ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new Invite33ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_i33, viewGroup, false));
    }

    /**
     * Keeps the passed list itself rather than a copy, then redraws every row.
     */
    public void setData(ArrayList<BrowseBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull Invite33ViewHolder viewHolder, final int position) {
        BrowseBean bean = mList.get(position);
        // A value starting with "http" is used as a full URL; any other non-empty value is a file
        // name appended to the CDN avatar path, with corners rounded by 8dp.
        if (FormatUtil.isNotEmpty(bean.getAvatar())) {
            if (bean.getAvatar().startsWith("http")) {
                ImageUtil.showImg(mContext, bean.getAvatar(), viewHolder.icon, true, FormatUtil.Dp2Px(mContext, 8));
            } else {
                ImageUtil.showImg(mContext, "https://cdn.example/user/avatar/v1/" + bean.getAvatar(), viewHolder.icon, true, FormatUtil.Dp2Px(mContext, 8));
            }
        } else {
            // Clears the image so a recycled row does not keep the avatar of the bean it showed
            // before.
            viewHolder.icon.setImageDrawable(null);
        }
        viewHolder.title.setText(bean.getNickName());
        // Fills the invite count into a fixed message; the amount in the text does not come from
        // the bean.
        viewHolder.money.setText(String.format("邀请%s名好友获得100元现金已到账", bean.getInviteCount()));
        viewHolder.time.setText(FormatUtil.formatTime5(bean.getCreateTime()));

        // Both branches set the visibility, because a recycled view keeps whatever the previous
        // bean left.
        if (bean.isRedPack()) {
            viewHolder.redPackIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.redPackIcon.setVisibility(View.GONE);
        }
        // Every bind replaces the previous listener with a new one, which carries the position
        // this bind was given.
        viewHolder.redPackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickHandler != null) {
                    onItemClickHandler.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows, so onBindViewHolder is then never called.
        return mList == null ? 0 : mList.size();
    }

    static class Invite33ViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        ImageView redPackIcon;
        TextView title;
        TextView time;
        TextView money;
        private Invite33ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_icon);
            redPackIcon = itemView.findViewById(R.id.item_icon2);
            title = itemView.findViewById(R.id.item_title);
            time = itemView.findViewById(R.id.item_time);
            money = itemView.findViewById(R.id.item_money);
        }
    }

}
