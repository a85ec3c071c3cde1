/*
 * Lists income records, turning each record's numeric type and related user ID into a label, its
 * time into a formatted string and its amount into money text with the yuan unit. Records are read
 * from the list held by reference; setData replaces it and redraws every row. The adapter has no
 * click handling.
 */
package com.fenrora.yiduiyuan.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.response.shortResponse.IncomeDetailResponse;
import com.fenrora.yiduiyuan.util.FormatUtil;

import java.util.ArrayList;

public class YDY_IncomeDetailRecordsAdapter extends RecyclerView.Adapter<IncomeDetailRecordsViewHolder> {

    private ArrayList<IncomeDetailResponse.IncomeDetailRecord> mList;
    private Context mContext;

    public YDY_IncomeDetailRecordsAdapter(Context mContext, ArrayList<IncomeDetailResponse.IncomeDetailRecord> mList) {
        this.mList = mList;
        this.mContext = mContext;
    }

    @Override
    @NonNull
    public IncomeDetailRecordsViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new IncomeDetailRecordsViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_money_record, viewGroup, false));
    }

    public void setData(ArrayList<IncomeDetailResponse.IncomeDetailRecord> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull IncomeDetailRecordsViewHolder holder, int i) {
        IncomeDetailResponse.IncomeDetailRecord item = mList.get(i);
        holder.title.setText(handleRecordType(item.getType(), item.getRelateUid()));
        // Time and amount formatting are delegated to FormatUtil, with "元" passed as the unit for
        // the amount.
        holder.titleSub.setText(FormatUtil.formatTime(item.getTime()));
        holder.titleMoney.setText(FormatUtil.formatMoney(item.getAmount(), "元", true));
    }

    /**
     * Maps type codes 1 to 17 to fixed labels; several of them splice the uid into parentheses,
     * e.g. type 3 with uid "42" gives "用户ID(42)房间消费". Types without a uid ignore it, and a null
     * uid appears as "null" in those that use it.
     */
    private String handleRecordType(int type, String uid) {
        // Starts empty so an unknown type code, including 0 or anything above 17, yields an empty
        // title.
        String name = "";
        switch (type) {
            case 1:
                name = "用户ID(" + uid + ")邀请返现";
                break;
            case 2:
                name = "兑换爱心";
                break;
            case 3:
                name = "用户ID(" + uid + ")房间消费";
                break;
            case 4:
                name = "用户ID(" + uid + ")送礼";
                break;
            case 5:
                name = "用户ID(" + uid + ")房间上麦";
                break;
            case 6:
                name = "红娘提成";
                break;
            case 7:
                name = "钱包提现";
                break;
            case 8:
                name = "用户ID(" + uid + ")申请加好友";
                break;
            case 9:
                name = "主持相亲红包";
                break;
            case 10:
                name = "用户ID(" + uid + ")专属相亲";
                break;
            case 11:
                name = "用户ID(" + uid + ")加群";
                break;
            case 12:
                name = "邀请红娘(" + uid + ")奖励";
                break;
            case 13:
                name = "用户ID(" + uid + ")邀请奖励";
                break;
            case 14:
                name = "红娘业绩排行奖励";
                break;
            case 15:
                name = "邀请排行奖励";
                break;
            case 16:
                name = "VIP会员返现奖励";
                break;
            case 17:
                name = "活动";
                break;
        }
        return name;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be created before data arrives.
        return mList == null ? 0 : mList.size();
    }
}
