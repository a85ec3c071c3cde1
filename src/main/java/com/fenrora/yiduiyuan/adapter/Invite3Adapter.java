/*
 * Feeds a RecyclerView with an endlessly repeating feed of BrowseBean invite records, using
 * item_i2 rows. getItemCount reports Integer.MAX_VALUE for any non-empty list, and
 * onBindViewHolder wraps each position with a modulo, so the rows cycle through mList without end.
 * Each row shows an avatar, a nickname, an invite-count message, a formatted time and a red-pack
 * icon. A click on that icon is forwarded to the OnItemClickHandler given to the constructor, and
 * setData swaps the list and redraws every row.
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

public class Invite3Adapter extends RecyclerView.Adapter<Invite3Adapter.Invite3ViewHolder> {

    private Context mContext;
    private ArrayList<BrowseBean> mList;
    private OnItemClickHandler onItemClickHandler;

    public Invite3Adapter(Context context, ArrayList<BrowseBean> list, OnItemClickHandler onItemClickHandler) {
        mList = list;
        mContext = context;
        this.onItemClickHandler = onItemClickHandler;
    }

    @NonNull
    @Override
    public Invite3ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new Invite3ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_i2, viewGroup, false));
    }

    public void setData(ArrayList<BrowseBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * Positions run far past the list and are wrapped into it: with 3 beans, position 7 binds
     * index 7 % 3 = 1. An empty or null list never reaches this method, because getItemCount then
     * returns 0.
     */
    @Override
    public void onBindViewHolder(@NonNull Invite3ViewHolder viewHolder, int position) {
        // the list is shown as an endless loop
        BrowseBean bean = mList.get(position % mList.size());
        if (FormatUtil.isNotEmpty(bean.getAvatar())) {
            // Values starting with http are used as full URLs. Any other value is treated as a
            // file name and appended to a fixed avatar base path, and both cases pass an 8dp value
            // converted to pixels.
            if (bean.getAvatar().startsWith("http")) {
                ImageUtil.showImg(mContext, bean.getAvatar(), viewHolder.icon, true, FormatUtil.Dp2Px(mContext, 8));
            } else {
                ImageUtil.showImg(mContext, "https://cdn.example/user/avatar/v1/" + bean.getAvatar(), viewHolder.icon, true, FormatUtil.Dp2Px(mContext, 8));
            }
        } else {
            // Clearing the drawable stops a recycled row from keeping the previous bean's avatar.
            viewHolder.icon.setImageDrawable(null);
        }
        viewHolder.title.setText(bean.getNickName());
        // Only the invite count comes from the bean; the 100 in the message is literal text.
        viewHolder.money.setText(String.format("邀请%s名好友获得100元现金已到账", bean.getInviteCount()));
        viewHolder.time.setText(FormatUtil.formatTime5(bean.getCreateTime()));

        // Visibility is set in both branches because holders are recycled and may carry the
        // previous row's state.
        if(bean.isRedPack()) {
            viewHolder.redPackIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.redPackIcon.setVisibility(View.GONE);
        }
        viewHolder.redPackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler gets the raw adapter position, which can exceed the list size; to
                // map it to a bean, take it modulo mList.size().
                onItemClickHandler.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Integer.MAX_VALUE makes the list effectively endless, while a null or empty list gives 0
        // so that onBindViewHolder's modulo never divides by zero.
        return mList == null || mList.size() == 0 ? 0 : Integer.MAX_VALUE;
    }

    static class Invite3ViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        ImageView redPackIcon;
        TextView title;
        TextView time;
        TextView money;
        private Invite3ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_icon);
            redPackIcon = itemView.findViewById(R.id.item_icon2);
            title = itemView.findViewById(R.id.item_title);
            time = itemView.findViewById(R.id.item_time);
            money = itemView.findViewById(R.id.item_money);
        }
    }

}
