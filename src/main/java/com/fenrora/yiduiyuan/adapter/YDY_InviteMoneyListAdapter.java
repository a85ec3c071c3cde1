/*
 * Shows invited users with an avatar, a shortened nickname, their reward progress out of 3 and an
 * action icon whose drawable depends on that progress. Avatar clicks go to the first handler and
 * action icon clicks to the fourth, each with the row's bind-time position. setData replaces the
 * held list and redraws every row.
 */
package com.fenrora.yiduiyuan.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.response.shortResponse.InviteMoneyResponse;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.util.ArrayList;

public class YDY_InviteMoneyListAdapter extends RecyclerView.Adapter<InviteMoneyListViewHolder> {

    private ArrayList<InviteMoneyResponse.Invites> mList;
    private Context mContext;
    private OnItemClickHandler onItemClickHandler;
    private OnItemClickHandler onItemClickHandler1;
    private OnItemClickHandler onItemClickHandler2;
    private OnItemClickHandler onItemClickHandler3;

    public YDY_InviteMoneyListAdapter(Context mContext, ArrayList<InviteMoneyResponse.Invites> mList,
                                      OnItemClickHandler onItemClickHandler, OnItemClickHandler onItemClickHandler1,
                                      OnItemClickHandler onItemClickHandler2, OnItemClickHandler onItemClickHandler3) {
        this.mList = mList;
        this.mContext = mContext;
        this.onItemClickHandler = onItemClickHandler;
        this.onItemClickHandler1 = onItemClickHandler1;
        this.onItemClickHandler2 = onItemClickHandler2;
        this.onItemClickHandler3 = onItemClickHandler3;
    }

    @Override
    @NonNull
    public InviteMoneyListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new InviteMoneyListViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_invite_reward, viewGroup, false));
    }

    public void setData(ArrayList<InviteMoneyResponse.Invites> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull InviteMoneyListViewHolder holder, int i) {
        // Final copy of the position for capture by the click listeners below.
        final int position = i;
        InviteMoneyResponse.Invites item = mList.get(position);
        if (FormatUtil.isNotEmpty(item.getAvatar())) {
            // A value starting with "http" is loaded as is; any other value is appended to the
            // avatar CDN base path.
            if (item.getAvatar().startsWith("http")) {
                ImageUtil.showImg(mContext, item.getAvatar(), holder.icon, true);
            } else {
                ImageUtil.showImg(mContext, "https://cdn.example/user/avatar/v1/" + item.getAvatar(), holder.icon, true);
            }
        } else {
            // With no avatar, gender 2 selects the girl placeholder and every other value the boy
            // placeholder.
            if (item.getGender() == 2) {
                ImageUtil.showImg(mContext, R.drawable.default_girl, holder.icon, true);
            } else {
                ImageUtil.showImg(mContext, R.drawable.default_boy, holder.icon, true);
            }
        }
        // Progress text puts reward over a fixed total of 3 in full-width brackets, e.g. reward 2
        // shows "（2/3）".
        holder.titleSub.setText(String.format("（%s/3）", item.getReward()));
        // While reward is below achieve the icon is the reward drawable; once reward reaches or
        // passes achieve it becomes the share drawable. Both branches set an image, so a recycled
        // row never keeps the previous one.
        if (item.getReward() < item.getAchieve()) {
            holder.fun3.setImageResource(R.drawable.icon_invite_reward);
        } else {
            holder.fun3.setImageResource(R.drawable.icon_invite_share);
        }
        holder.title.setText(FormatUtil.subString(item.getNickName(), 6));
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickHandler.onItemClick(position);
            }
        });

        // The same fourth handler fires whichever drawable fun3 shows, so the receiver must decide
        // what the click means from the item at that position.
        holder.fun3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickHandler3.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }
}
