/*
 * Shows one card per OnlineInfoResponse.FreezeBean. Each card has the record's date, two condition
 * labels built from target1 and target2, and a row split between p1 and p2. Text colors,
 * backgrounds and weights are chosen in onBindViewHolder from the bean's selected flag and its
 * condition1 and condition2 values. Every branch sets each of them, so a recycled card keeps none
 * of its old styling. Tapping the fun view reports the bound position to the OnItemClickHandler
 * given at construction.
 */
package com.fenrora.yiduiyuan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.response.socketResponse.OnlineInfoResponse;
import com.fenrora.yiduiyuan.util.FormatUtil;

import java.util.ArrayList;

public class RewardInRoomAdapter extends RecyclerView.Adapter<RewardInRoomAdapter.RewardInRoomViewHolder> {

    private Context mContext;
    private ArrayList<OnlineInfoResponse.FreezeBean> mList;
    private OnItemClickHandler onItemClickHandler;
    /**
     * Thresholds fixed at construction and written into the two condition labels; setData does not
     * change them.
     */
    private int target1;
    private int target2;

    public RewardInRoomAdapter(Context context, ArrayList<OnlineInfoResponse.FreezeBean> list, int target11, int target22, OnItemClickHandler onItemClickHandler) {
        this.mList = list;
        this.mContext = context;
        this.onItemClickHandler = onItemClickHandler;
        this.target1 = target11;
        this.target2 = target22;
    }

    @NonNull
    @Override
    public RewardInRoomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view =
                LayoutInflater.from(mContext).inflate(R.layout.item_reward_in_room, viewGroup, false);
        return new RewardInRoomViewHolder(view);
    }

    /**
     * Replaces the list reference and redraws all rows; the targets and handler stay as
     * constructed.
     */
    public void setData(ArrayList<OnlineInfoResponse.FreezeBean> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RewardInRoomViewHolder viewHolder, int position) {
        OnlineInfoResponse.FreezeBean bean = mList.get(position);

        long createTime = bean.getCreateTime();
        String current = FormatUtil.formatTime5(createTime);
        // Adds one day in milliseconds: 24*60*60*1000 = 86,400,000, which fits in an int before
        // the addition widens it to long. So next is the day after createTime, formatted the same
        // way as current.
        String next = FormatUtil.formatTime5(createTime + 24 * 60 * 60 * 1000);
        viewHolder.time.setText(current);
        // title1 reads as the next day's performance exceeding target1 元; title2 reads as three
        // consecutive days after freezing each exceeding target2 元.
        viewHolder.title1.setText(String.format("%s日业绩大于%s元", next, target1));
        viewHolder.title2.setText(String.format("冻结后连续3日业绩大于%s元", target2));
        // The fun view switches to bg_reward_get2 and the tag hides once condition2 is exactly 3
        // or condition1 is positive. Otherwise it gets the get1 background and the tag shows.
        if (bean.getCondition2() == 3 || bean.getCondition1() > 0) {
            viewHolder.fun.setBackgroundResource(R.drawable.bg_reward_get2);
            viewHolder.tag.setVisibility(View.GONE);
        } else {
            viewHolder.fun.setBackgroundResource(R.drawable.bg_reward_get1);
            viewHolder.tag.setVisibility(View.VISIBLE);
        }


        // These casts require p1 and p2 to sit directly inside a LinearLayout. The params are
        // edited in place and set back below, which makes the row lay out again with the new
        // weights.
        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) viewHolder.p1.getLayoutParams();
        LinearLayout.LayoutParams layoutParams1 =
                (LinearLayout.LayoutParams) viewHolder.p2.getLayoutParams();

        // A selected bean shows both conditions in the white, state3 style and puts the whole
        // weight of 3 on p2, whatever its condition values.
        if (bean.isSelected()) {
            viewHolder.title1.setTextColor(Color.parseColor("#FFFFFF"));
            viewHolder.condition1Bg.setBackgroundResource(R.drawable.bg_condition_state3);
            viewHolder.title2.setTextColor(Color.parseColor("#FFFFFF"));
            viewHolder.condition2Bg.setBackgroundResource(R.drawable.bg_condition_state3);
            layoutParams.weight = 0;
            layoutParams1.weight = 3;
        } else {

            // Condition 1 is styled as met whenever its value is positive.
            if (bean.getCondition1() > 0) {
                viewHolder.title1.setTextColor(Color.parseColor("#FFFFFF"));
                viewHolder.condition1Bg.setBackgroundResource(R.drawable.bg_condition_state3);
            } else {
                viewHolder.title1.setTextColor(Color.parseColor("#333333"));
                viewHolder.condition1Bg.setBackgroundResource(R.drawable.bg_condition_state1);
            }

            // Condition 2 is styled as met only at exactly 3. On every path p1 and p2 share a
            // total weight of 3: condition2 = 1 gives p1:p2 = 1:2, 2 gives 2:1, and 3 gives 0:3.
            if (bean.getCondition2() > 0) {
                if (bean.getCondition2() == 3) {
                    viewHolder.title2.setTextColor(Color.parseColor("#FFFFFF"));
                    viewHolder.condition2Bg.setBackgroundResource(R.drawable.bg_condition_state3);
                    layoutParams.weight = 0;
                    layoutParams1.weight = 3;
                } else {
                    viewHolder.title2.setTextColor(Color.parseColor("#333333"));
                    viewHolder.condition2Bg.setBackgroundResource(R.drawable.bg_condition_state1);
                    layoutParams.weight = bean.getCondition2();
                    layoutParams1.weight = (3 - bean.getCondition2());
                }
            } else {
                viewHolder.title2.setTextColor(Color.parseColor("#333333"));
                viewHolder.condition2Bg.setBackgroundResource(R.drawable.bg_condition_state1);
                // Reached when condition2 is zero or below; zero gives a weight split of 0:3, the
                // same as a met condition.
                layoutParams.weight = bean.getCondition2();
                layoutParams1.weight = (3 - bean.getCondition2());
            }
        }


        // Setting the params back is what applies the weight changes; editing the objects alone
        // does not trigger a new layout.
        viewHolder.p1.setLayoutParams(layoutParams);
        viewHolder.p2.setLayoutParams(layoutParams1);

        // The listener is rebuilt on every bind and captures the position passed to that bind.
        // onItemClickHandler is called without a null check, so a handler has to be supplied at
        // construction.
        viewHolder.fun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickHandler.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mList == null ? 0 : mList.size();
    }

    /**
     * Holds the nine child views. p1 and p2 are the weighted parts of the row, and condition1Bg
     * and condition2Bg carry the per-condition backgrounds.
     */
    static class RewardInRoomViewHolder extends RecyclerView.ViewHolder {

        TextView title1;
        TextView title2;
        TextView time;
        View condition1Bg;
        View condition2Bg;
        View tag;
        View fun;
        View p1;
        View p2;

        private RewardInRoomViewHolder(View view) {
            super(view);
            title1 = view.findViewById(R.id.item_title1);
            title2 = view.findViewById(R.id.item_title2);
            condition1Bg = view.findViewById(R.id.item_title11);
            condition2Bg = view.findViewById(R.id.item_title22);
            time = view.findViewById(R.id.item_time);
            fun = view.findViewById(R.id.item_fun);
            tag = view.findViewById(R.id.item_tag);
            p1 = view.findViewById(R.id.item_p1);
            p2 = view.findViewById(R.id.item_p2);
        }
    }
}
