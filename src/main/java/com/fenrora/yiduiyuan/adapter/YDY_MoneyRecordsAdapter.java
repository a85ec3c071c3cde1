/*
 * Lists wallet money records. Each row's title comes from the record type and the related user id,
 * with the formatted time below it and the amount coloured by its sign. setData swaps the list by
 * reference and redraws all rows, and taps report the row position to the click handler.
 */
package com.fenrora.yiduiyuan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.response.shortResponse.MoneyRecordResponse;
import com.fenrora.yiduiyuan.util.FormatUtil;

import java.util.ArrayList;

public class YDY_MoneyRecordsAdapter extends RecyclerView.Adapter<YDY_MoneyRecordsAdapter.MoneyRecordsViewHolder> {
    /**
     * Held by reference. A null list means zero rows.
     */
    private ArrayList<MoneyRecordResponse.Records> mList;
    private Context mContext;
    private OnItemClickHandler onItemClickHandler;

    public YDY_MoneyRecordsAdapter(Context context, ArrayList<MoneyRecordResponse.Records> list, OnItemClickHandler onItemClickHandler) {
        this.mList = list;
        this.mContext = context;
        this.onItemClickHandler = onItemClickHandler;
    }

    @NonNull
    @Override
    public MoneyRecordsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MoneyRecordsViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_money_record, parent, false));
    }

    public void setData(ArrayList<MoneyRecordResponse.Records> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull MoneyRecordsViewHolder holder, final int position) {
        MoneyRecordResponse.Records records = mList.get(position);
        // The title text depends on both the type code and relateUid. See handleRecordType.
        holder.title.setText(handleRecordType(records.getType(), records.getRelateUid()));
        holder.time.setText(FormatUtil.formatTime(records.getTime()));
        //根据金额正负显示不同颜色
        if (records.getAmount() >= 0) {
            holder.amount.setTextColor(Color.parseColor("#FF4937"));
        } else {
            holder.amount.setTextColor(Color.parseColor("#0091FF"));
        }
        // Passes true as the third argument, where the monthly income adapter passes false.
        holder.amount.setText(FormatUtil.formatMoney(records.getAmount(), "元", true));

        // Captures the position at bind time and sends it to the handler on tap.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickHandler.onItemClick(position);
            }
        });
    }

    /**
     * Maps the type codes 1 to 20 and 98 to labels. Codes tied to another user put relateUid in
     * brackets, so type 4 with relateUid "123" gives "用户ID(123)送礼", and a null relateUid is
     * concatenated as "null". Any unlisted code returns "", which leaves the title blank.
     */
    private String handleRecordType(int type, String relateUid) {
        switch (type) {
            case 1:
                return "用户ID(" + relateUid + ")邀请返现";
            case 2:
                return "兑换爱心";
            case 3:
                return "用户ID(" + relateUid + ")房间消费";
            case 4:
                return "用户ID(" + relateUid + ")送礼";
            case 5:
                return "用户ID(" + relateUid + ")房间上麦";
            case 6:
                return "红娘提成";
            case 7:
                return "钱包提现";
            case 8:
                return "用户ID(" + relateUid + ")申请加好友";
            case 9:
                return "主持相亲红包";
            case 10:
                return "用户ID(" + relateUid + ")专属相亲";
            case 11:
                return "用户ID(" + relateUid + ")加群";
            case 12:
                return "邀请红娘(" + relateUid + ")奖励";
            case 13:
                return "用户ID(" + relateUid + ")邀请奖励";
            case 14:
                return "红娘业绩排行奖励";
            case 15:
                return "邀请排行奖励";
            case 16:
                return "VIP会员返现奖励";
            case 17:
                return "砸金蛋活动";
            case 18:
                return "红包雨活动";
            case 19:
                return "集财神卡活动";
            case 20:
                return "情人节活动";
            case 98:
                return "现金兑换爱心";
        }
        return "";
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    static class MoneyRecordsViewHolder extends RecyclerView.ViewHolder {
        /**
         * The time goes in item_title_sub and the amount in item_title_money.
         */
        TextView title, amount, time;

        private MoneyRecordsViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.item_title);
            time = view.findViewById(R.id.item_title_sub);
            amount = view.findViewById(R.id.item_title_money);
        }
    }
}
