/*
 * Shows KeepResponse.Matchmaker entries as item_dd_keep rows, each with the nickname and the
 * income as a colored number. setData replaces the list and rebinds every row, and a null list
 * counts as empty.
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
import com.fenrora.yiduiyuan.response.shortResponse.KeepResponse;

import java.util.ArrayList;

public class YDY_KeepAdapter extends RecyclerView.Adapter<YDY_KeepAdapter.KeepViewHolder> {
    /**
     * The list is held by reference. Edits made to it elsewhere appear only after setData or
     * another notify call.
     */
    private ArrayList<KeepResponse.Matchmaker> mList;
    private Context mContext;
    private OnItemClickHandler onItemClickHandler1;

    public YDY_KeepAdapter(Context context, ArrayList<KeepResponse.Matchmaker> list, OnItemClickHandler handler1)
    {
        mList = list;
        mContext = context;
        onItemClickHandler1 = handler1;
    }

    @NonNull
    @Override
    public KeepViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new KeepViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_dd_keep, viewGroup, false));
    }

    public void setData(ArrayList<KeepResponse.Matchmaker> list)
    {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull KeepViewHolder viewHolder, int i) {
        KeepResponse.Matchmaker matchmaker = mList.get(i);
        viewHolder.title.setText(matchmaker.getNickName());
        // An income of 100 or more uses color_new_other, and anything below uses color_new_main.
        // So 100 takes the first color and 99 the second. Both branches set a color, so a recycled
        // row never keeps the previous row's color.
        if(matchmaker.getIncome() >= 100)
        {
            viewHolder.titleSub.setTextColor(mContext.getResources().getColor(R.color.color_new_other));
        } else
        {
            viewHolder.titleSub.setTextColor(mContext.getResources().getColor(R.color.color_new_main));
        }
        // The income is written as a plain decimal integer with no unit or grouping, so 1500
        // appears as "1500".
        viewHolder.titleSub.setText(String.format("%s", Integer.valueOf(matchmaker.getIncome())));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so binding does not run before data is set.
        return mList == null? 0 : mList.size();
    }

    static class KeepViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView titleSub;

        private KeepViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.item_title);
            titleSub = (TextView) view.findViewById(R.id.item_title_sub);
        }
    }
}
