/*
 * Lists the daily income entries of a month. Each row gets a title built from the record's day
 * string and an amount from FormatUtil.formatMoney. setData swaps the list by reference and
 * redraws all rows, and a tap sends the row position to the handler.
 */
package com.fenrora.yiduiyuan.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.response.shortResponse.MonthIncomeResponse;
import com.fenrora.yiduiyuan.util.FormatUtil;

import java.util.ArrayList;

public class YDY_MonthIncomeAdapter extends RecyclerView.Adapter<YDY_MonthIncomeAdapter.MonthIncomeViewHolder> {
    private ArrayList<MonthIncomeResponse.MonthRecords> mList;
    private Context mContext;
    /**
     * The tap handler for the rows, despite the numbered name.
     */
    private OnItemClickHandler onItemClickHandler1;

    public YDY_MonthIncomeAdapter(Context context, ArrayList<MonthIncomeResponse.MonthRecords> list, OnItemClickHandler onItemClickHandler1) {
        this.mList = list;
        this.mContext = context;
        this.onItemClickHandler1 = onItemClickHandler1;
    }

    @NonNull
    @Override
    public MonthIncomeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MonthIncomeViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_dd_income_month, parent, false));
    }

    public void setData(ArrayList<MonthIncomeResponse.MonthRecords> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull MonthIncomeViewHolder holder, final int position) {
        MonthIncomeResponse.MonthRecords records = mList.get(position);
        try {
            // Reads characters 4 and 5 of the day as the month and everything from index 6 to the
            // end as the day of month. For example, a value ending in "0315" after four leading
            // characters gives "03月15日". A value with more characters keeps the extra ones in the
            // day part.
            holder.title.setText(String.format("%s月%s日", records.getDay().substring(4, 6), records.getDay().substring(6, records.getDay().length())));
        } catch (Exception e) {
            // A null day or one shorter than six characters throws on substring. The catch then
            // shows the raw value instead.
            holder.title.setText(records.getDay());
        }
        // Passes false as the third argument, where the money records adapter passes true.
        holder.income.setText(FormatUtil.formatMoney(records.getIncome(), "元", false));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickHandler1.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return mList == null ? 0 : mList.size();
    }

    static class MonthIncomeViewHolder extends RecyclerView.ViewHolder {
        TextView title, income;

        private MonthIncomeViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.item_title);
            income = view.findViewById(R.id.item_title_sub);
        }
    }
}
