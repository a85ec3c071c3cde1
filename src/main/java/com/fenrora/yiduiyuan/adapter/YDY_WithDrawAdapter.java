/*
 * Lays out withdrawal amount options as item_withdraw rows, each a single text with the amount and
 * a background picked by the bean's selected flag. A click passes the row's position to the
 * handler, but the adapter never changes isSelected itself. The caller must update the beans and
 * then call setData or a notify method before the highlight moves.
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
import com.fenrora.yiduiyuan.response.shortResponse.WithDrawBean;

import java.util.ArrayList;

public class YDY_WithDrawAdapter extends RecyclerView.Adapter<YDY_WithDrawAdapter.WithDrawViewHolder> {


    private Context mContext;
    private ArrayList<WithDrawBean> mList;
    private OnItemClickHandler onItemClickHandler;

    public YDY_WithDrawAdapter(Context mContext, ArrayList<WithDrawBean> mList, OnItemClickHandler onItemClickHandler) {
        this.mList = mList;
        this.mContext = mContext;
        this.onItemClickHandler = onItemClickHandler;
    }

    @NonNull
    @Override
    public WithDrawViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new WithDrawViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_withdraw, parent, false));
    }

    public void setData(ArrayList<WithDrawBean> mList){
        this.mList = mList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull WithDrawViewHolder holder, final int position) {
        WithDrawBean bean = mList.get(position);
        //金额
        holder.amountText.setText(String.format("%s元", bean.getAmount()));
        //选中未选中
        if(bean.isSelected()){
            holder.amountText.setBackgroundResource(R.drawable.bg_with_draw_selected);
        }else{
            holder.amountText.setBackgroundResource(R.drawable.bg_with_draw_unselected);
        }
        // Only the amount text takes clicks, and a null handler makes the click do nothing.
        holder.amountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickHandler!=null){
                    onItemClickHandler.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return mList == null ? 0 : mList.size();
    }


    static class WithDrawViewHolder extends RecyclerView.ViewHolder{
        TextView amountText;
        private WithDrawViewHolder(@NonNull View itemView) {
            super(itemView);
            amountText = itemView.findViewById(R.id.item_title);
        }
    }
}
