/*
 * Binds a list of MoneyListBean rows into a RecyclerView, one item_money_list view per row,
 * showing an avatar, nickname, formatted amount and time. The list is held by reference and read
 * by position in onBindViewHolder. setData swaps in a new list and redraws every row. A caller
 * that changes the list it passed in has to call setData, or another notify method, before
 * RecyclerView shows the change.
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

public class MoneyListAdapter extends RecyclerView.Adapter<MoneyListAdapter.MoneyListViewHolder> {

    private Context mContext;
    /**
     * May be null; getItemCount then reports zero, so onBindViewHolder is never reached with a
     * null list.
     */
    private ArrayList<MoneyListBean> mList;

    public MoneyListAdapter(Context context, ArrayList<MoneyListBean> list) {
        this.mList = list;
        this.mContext = context;
    }

    @NonNull
    @Override
    public MoneyListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(mContext).inflate(R.layout.item_money_list, parent, false);
        return new MoneyListViewHolder(view);
    }

    /**
     * Replaces the reference rather than copying, and uses a full notifyDataSetChanged, so every
     * visible row rebinds.
     */
    public void setData(ArrayList<MoneyListBean> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull MoneyListViewHolder viewHolder, int position) {
        MoneyListBean bean = mList.get(position);
        // An avatar that starts with "http" is loaded as given, and any other non-empty value is
        // appended to a fixed avatar base URL. An empty value falls back to the default_boy
        // drawable. Both loaded cases pass 8 dp converted to pixels.
        if (FormatUtil.isNotEmpty(bean.getAvatar())) {
            if (bean.getAvatar().startsWith("http")) {
                ImageUtil.showImg(mContext, bean.getAvatar(), viewHolder.icon, false,
                        FormatUtil.Dp2Px(mContext, 8));
            } else {
                ImageUtil.showImg(mContext,
                        "https://avatar-cdn.example/user/avatar/v1/" + bean.getAvatar(),
                        viewHolder.icon, false, FormatUtil.Dp2Px(mContext, 8));
            }
        } else {
            viewHolder.icon.setImageResource(R.drawable.default_boy);
        }
        // Only the first row shows the tag. The GONE branch is needed because a recycled holder
        // may still be VISIBLE from an earlier bind at position 0.
        if (position == 0) {
            viewHolder.tag.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tag.setVisibility(View.GONE);
        }
        viewHolder.title.setText(bean.getNickName());
        // The amount is formatted with a 元 suffix and false as the third FormatUtil argument.
        viewHolder.money.setText(FormatUtil.formatMoney(bean.getMoney(), "元", false));
        viewHolder.time.setText(FormatUtil.getChatDistance(bean.getCreateTime()));
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Looks up the five child views once per inflated layout, so binding does no view searches.
     */
    static class MoneyListViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView title;
        TextView time;
        TextView money;
        View tag;

        private MoneyListViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.item_icon);
            title = view.findViewById(R.id.item_title);
            time = view.findViewById(R.id.item_time);
            money = view.findViewById(R.id.item_money);
            tag = view.findViewById(R.id.iv_tag);
        }
    }
}
