/*
 * Lists monthly income records in item_dd_income_all rows. Each row has a title built from the
 * record's month string and a subtitle with the income passed through FormatUtil.formatMoney with
 * a 元 suffix. setData replaces the list and redraws every row, and a null list shows no rows.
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
import com.fenrora.yiduiyuan.response.shortResponse.AllIncomeResponse;
import com.fenrora.yiduiyuan.util.FormatUtil;

import java.util.ArrayList;

public class YDY_AllIncomeAdapter extends RecyclerView.Adapter<YDY_AllIncomeAdapter.AllIncomeViewHolder> {

    private ArrayList<AllIncomeResponse.AllRecords> mList;
    private Context mContext;
    private OnItemClickHandler onItemClickHandler1;

    public YDY_AllIncomeAdapter(Context mContext,
                                ArrayList<AllIncomeResponse.AllRecords> list,
                                OnItemClickHandler onItemClickHandler1) {
        this.mList = list;
        this.mContext = mContext;
        this.onItemClickHandler1 = onItemClickHandler1;
    }

    @NonNull
    @Override
    public AllIncomeViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_dd_income_all, viewGroup, false);
        return new AllIncomeViewHolder(v);
    }

    public void setData(ArrayList<AllIncomeResponse.AllRecords> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull AllIncomeViewHolder holder, int position) {

        AllIncomeResponse.AllRecords response = mList.get(position);

        // The first four characters are taken as the year and the rest as the month. For example,
        // "202403" becomes "2024年03月" and "20241" becomes "2024年1月".
        try {
            String year = response.getMonth().substring(0, 4);
            String month = response.getMonth().substring(4, response.getMonth().length());
            holder.titleText.setText(String.format("%s年%s月", year, month));
        } catch (Exception e) {
            // A month string shorter than four characters, or a null one, throws in substring or
            // length. It is then shown as it is, so "202" shows "202".
            holder.titleText.setText(response.getMonth());
        }


        holder.subtitleText.setText(FormatUtil.formatMoney(response.getIncome(), "元", false));

    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return mList == null ? 0 : mList.size();
    }

    static class AllIncomeViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        TextView subtitleText;

        private AllIncomeViewHolder(View v) {
            super(v);
            titleText = v.findViewById(R.id.item_title);
            subtitleText = v.findViewById(R.id.item_title_sub);
        }
    }

}
