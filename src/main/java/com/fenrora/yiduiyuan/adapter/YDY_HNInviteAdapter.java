/*
 * Binds a list of invite records to rows showing the invitee's avatar, nickname, ID, in-room hours
 * and income, plus a reward amount and an action button while reward is below achieve. The list is
 * held by reference and replaced wholesale through setData, which redraws every row. Clicks on the
 * avatar go to the first handler and clicks on the action button to the second, each receiving the
 * row position at bind time.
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
import com.fenrora.yiduiyuan.response.shortResponse.HNInviteResponse;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class YDY_HNInviteAdapter extends RecyclerView.Adapter<HNInviteViewHolder> {

    private ArrayList<HNInviteResponse.Invite> mList;
    private Context mContext;
    /**
     * The first handler receives avatar clicks and the second receives fun3 clicks; neither is
     * null-checked before the call, so both must be non-null.
     */
    private OnItemClickHandler onItemClickHandler, onItemClickHandler2;

    public YDY_HNInviteAdapter(Context mContext, ArrayList<HNInviteResponse.Invite> mList, OnItemClickHandler onItemClickHandler, OnItemClickHandler onItemClickHandler2) {
        this.mList = mList;
        this.mContext = mContext;
        this.onItemClickHandler = onItemClickHandler;
        this.onItemClickHandler2 = onItemClickHandler2;
    }

    @Override
    @NonNull
    public HNInviteViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new HNInviteViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_hn_invite, viewGroup, false));
    }

    public void setData(ArrayList<HNInviteResponse.Invite> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull HNInviteViewHolder holder, int i) {
        // Copied to a final local so the anonymous click listeners can capture it.
        final int position = i;
        HNInviteResponse.Invite item = mList.get(i);
        if (FormatUtil.isNotEmpty(item.getAvatar())) {
            // Values starting with "http" (which also covers "https") are used as full URLs;
            // anything else is treated as a path under the avatar CDN base.
            if (item.getAvatar().startsWith("http")) {
                ImageUtil.showImg(mContext, item.getAvatar(), holder.icon, true);
            } else {
                ImageUtil.showImg(mContext, "https://cdn.example/user/avatar/v1/" + item.getAvatar(), holder.icon, true);
            }
        } else {
            // Clearing the drawable stops a recycled row from keeping the previous row's avatar.
            holder.icon.setImageDrawable(null);
        }
        holder.title.setText(item.getNickName());
        holder.titleSub.setText(String.format("ID:%s", item.getUid()));
        // In-room time is divided by 60 and printed with two decimals, e.g. 90 becomes "1.50"
        // before the hour suffix.
        holder.tag1.setText(String.format("%s小时", new DecimalFormat("0.00").format(item.getInroomTime() / 60F)));
        holder.tag2.setText(String.format("%s元", FormatUtil.formatMoney(item.getIncome(), null, false)));
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickHandler.onItemClick(position);
            }
        });
        holder.fun3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickHandler2.onItemClick(position);
            }
        });
        // fun3 and tag3 show only while reward is below achieve; a reward of 0, 1 or 2 picks one
        // of three amounts, and any other value leaves tag3's text as it was.
        if (item.getReward() < item.getAchieve()) {
            holder.fun3.setVisibility(View.VISIBLE);
            holder.tag3.setVisibility(View.VISIBLE);
            switch (item.getReward()) {
                case 0:
                    holder.tag3.setText("¥100");
                    break;
                case 1:
                    holder.tag3.setText("¥200");
                    break;
                case 2:
                    holder.tag3.setText("¥500");
                    break;
            }
        } else {
            holder.fun3.setVisibility(View.GONE);
            holder.tag3.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }
}
