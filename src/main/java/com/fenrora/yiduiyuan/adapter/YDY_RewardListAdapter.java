/*
 * Renders reward entries as rows with a status title, an amount, a description and an action
 * button. The button's label and background depend on the reward's type and state. Types 99 and
 * 100 are time-gated and are checked against the current clock when the row binds. Other types
 * depend on isReward and a countdown string supplied by the model. The button only reports the
 * tapped position, so what a tap does in each state is decided by the handler.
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
import com.fenrora.yiduiyuan.response.shortResponse.RewardList;
import com.fenrora.yiduiyuan.util.FormatUtil;

import java.util.ArrayList;

public class YDY_RewardListAdapter extends RecyclerView.Adapter<YDY_RewardListAdapter.RewardListHolder> {

    private Context mContext;
    private ArrayList<RewardList> mList;
    private OnItemClickHandler onItemClickHandler;

    public YDY_RewardListAdapter(Context mContext, ArrayList<RewardList> mList, OnItemClickHandler onItemClickHandler) {
        this.mList = mList;
        this.mContext = mContext;
        this.onItemClickHandler = onItemClickHandler;
    }

    @NonNull
    @Override
    public RewardListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RewardListHolder(LayoutInflater.from(mContext).inflate(R.layout.item_wallet_reward, parent, false));
    }

    public void setData(ArrayList<RewardList> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RewardListHolder holder, int position) {
        RewardList model = mList.get(position);
        // For types 99 and 100, the button becomes claimable once System.currentTimeMillis()
        // passes endTime, so endTime must be in epoch milliseconds. The state is only checked
        // again when the row is rebound, not as time passes.
        if (model.getType() == 99 || model.getType() == 100) {
            holder.title.setText(String.format("领取时间:%s", FormatUtil.formatTime5(model.getEndTime())));
            if (System.currentTimeMillis() > model.getEndTime()) {
                holder.funButton.setText("立即领取");
                holder.funButton.setBackgroundResource(R.drawable.bg_btn_new_type2);
            } else {
                holder.funButton.setText("时间未到");
                holder.funButton.setBackgroundResource(R.drawable.bg_btn_new_type0);
            }
        } else {
            // For other types, a finished reward (isReward) is claimable. Otherwise a non-empty
            // countdown keeps the reward active: type 1 prompts to activate and other types prompt
            // to invite. An empty countdown marks it expired and uses the type0 background.
            if (model.isReward()) {
                holder.title.setText("已完成");
                holder.funButton.setText("领取");
                holder.funButton.setBackgroundResource(R.drawable.bg_btn_new_type2);
            } else {
                if (FormatUtil.isNotEmpty(model.getCountDownTime())) {
                    holder.title.setText(String.format("剩余时间:%s", model.getCountDownTime()));
                    if (model.getType() == 1) {
                        holder.funButton.setText("立即开通");
                    } else {
                        holder.funButton.setText("去邀请");
                    }
                    holder.funButton.setBackgroundResource(R.drawable.bg_btn_new_type2);
                } else {
                    holder.title.setText("剩余时间:已过期");
                    holder.funButton.setText("已失效");
                    holder.funButton.setBackgroundResource(R.drawable.bg_btn_new_type0);
                }
            }
        }

        holder.amount.setText(model.getAmount());
        // Type 1 describes opening VIP, and types 2–4 need 1, 2 or 3 invited VIP users. Type 99
        // prefixes formatTime7 of createTime, and type 100 prefixes formatTime6 of date. Other
        // types set no description.
        switch (model.getType()) {
            case 1:
                holder.subtitle.setText("开通VIP可立即提现");
                break;
            case 2:
                holder.subtitle.setText("邀请1名用户开通VIP即可领取");
                break;
            case 3:
                holder.subtitle.setText("邀请2名用户开通VIP即可领取");
                break;
            case 4:
                holder.subtitle.setText("邀请3名用户开通VIP即可领取");
                break;
            case 99:
                holder.subtitle.setText(String.format("%sVIP奖励", FormatUtil.formatTime7(model.getCreateTime())));
                break;
            case 100:
                holder.subtitle.setText(String.format("%s时长奖励", FormatUtil.formatTime6(model.getDate())));
                break;
        }

        // The listener sits on the button, not the whole row, and fires in every state, including
        // expired and not-yet-due ones. With a null handler, taps are ignored.
        holder.funButton.setOnClickListener(new View.OnClickListener() {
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
        return mList == null ? 0 : mList.size();
    }

    /**
     * Maps amount to item_title2 and funButton to item_fun. funButton is a TextView used as the
     * action button.
     */
    static class RewardListHolder extends RecyclerView.ViewHolder {
        TextView title;           //标题
        TextView amount;
        TextView subtitle;      //副标题
        TextView funButton;  //操作按钮
        ImageView icon;      //icon

        private RewardListHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.item_icon);
            title = (TextView) itemView.findViewById(R.id.item_title);
            amount = (TextView) itemView.findViewById(R.id.item_title2);
            subtitle = (TextView) itemView.findViewById(R.id.item_title_sub);
            funButton = (TextView) itemView.findViewById(R.id.item_fun);
        }
    }
}
