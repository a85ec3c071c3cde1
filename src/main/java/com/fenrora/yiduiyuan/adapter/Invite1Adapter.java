/*
 * Binds invite helpers to item_i1 rows of a RecyclerView. onCreateViewHolder inflates a row and
 * its holder looks up the four views once. onBindViewHolder fills those views from the bean at the
 * row's position. setData stores the caller's list as it is and redraws every row.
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
import com.fenrora.yiduiyuan.response.shortResponse.MoneyListBean;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.util.ArrayList;

/**
 * Lists the friends who took part of the invite red packet, one row per MoneyListBean: avatar,
 * nick name, time and the amount they helped add.
 */
public class Invite1Adapter extends RecyclerView.Adapter<Invite1Adapter.Invite1ViewHolder> {

    private Context mContext;
    private ArrayList<MoneyListBean> mList;

    public Invite1Adapter(Context context, ArrayList<MoneyListBean> list) {
        mList = list;
        mContext = context;
    }

    @NonNull
    @Override
    public Invite1ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new Invite1ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_i1, viewGroup, false));
    }

    /**
     * The given list replaces the reference rather than being copied, so later changes the caller
     * makes to it appear at the next redraw; null empties the view.
     */
    public void setData(ArrayList<MoneyListBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull Invite1ViewHolder viewHolder, int position) {
        MoneyListBean bean = mList.get(position);
        if (FormatUtil.isNotEmpty(bean.getAvatar())) {
            // Same rule as Invite3Adapter: a value starting with "http" is a full URL, anything
            // else is a file name under the CDN avatar path.
            if (bean.getAvatar().startsWith("http")) {
                ImageUtil.showImg(mContext, bean.getAvatar(), viewHolder.icon, true, FormatUtil.Dp2Px(mContext, 8));
            } else {
                ImageUtil.showImg(mContext, "https://cdn.example/user/avatar/v1/" + bean.getAvatar(), viewHolder.icon, true, FormatUtil.Dp2Px(mContext, 8));
            }
        } else {
            // Holders are reused between rows, so without this a row with no avatar would keep the
            // image of the friend bound to it before.
            viewHolder.icon.setImageDrawable(null);
        }
        viewHolder.title.setText(bean.getNickName());
        viewHolder.time.setText(FormatUtil.formatTime4(bean.getCreateTime()));
        // A plus sign is put before formatMoney's text, so each amount reads as money added.
        viewHolder.money.setText(String.format("+%s", FormatUtil.formatMoney(bean.getMoney(), "元", false)));
    }

    @Override
    public int getItemCount() {
        // With mList null the count is 0, so onBindViewHolder never calls get on it.
        return mList == null ? 0 : mList.size();
    }

    static class Invite1ViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView title;
        TextView time;
        TextView money;
        /**
         * The view lookups happen here once per holder, not on each bind; the private constructor
         * means only the adapter creates holders.
         */
        private Invite1ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_icon);
            title = itemView.findViewById(R.id.item_title);
            time = itemView.findViewById(R.id.item_time);
            money = itemView.findViewById(R.id.item_money);
        }
    }

}
