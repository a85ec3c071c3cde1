/*
 * Shows charge options inside a dialog as a single-layout RecyclerView list, drawing each row as
 * selected or unselected from its Charge's isSelected flag. A tap anywhere on a row passes that
 * row's bind-time position to the OnItemClickHandler. The adapter itself never changes the
 * selection flags, so a new look appears only after the rows are rebound, for example through
 * setData.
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
import com.fenrora.yiduiyuan.base.Charge;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;

import java.util.ArrayList;

/**
 * 充值项适配器
 */
public class YDY_ChargeInDialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Charge> mList;
    private Context mContext;

    private OnItemClickHandler onItemClickHandler;


    public YDY_ChargeInDialogAdapter(Context context, ArrayList<Charge> dataList, OnItemClickHandler onItemClickHandler) {

        this.mList = dataList;
        this.mContext = context;
        this.onItemClickHandler = onItemClickHandler;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // All rows share one layout, so getItemViewType is not overridden and viewType is ignored.
        return new DialogItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_charge_dialog, parent, false));
    }

    /**
     * Swaps the list reference and rebinds every row, which is how changed isSelected flags become
     * visible.
     */
    public void setData(ArrayList<Charge> dataList) {
        this.mList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        //获取数据源中的数据
        Charge info = mList.get(position);

        DialogItemHolder itemHolder = (DialogItemHolder) holder;

        // Both branches set the background and all three text colours, so a recycled row never
        // keeps the previous row's look.
        if (info.isSelected()){
            itemHolder.itemView.setBackgroundResource(R.drawable.bg_stroke_main_pay);
            itemHolder.title.setTextColor(mContext.getResources().getColor(R.color.back_btn_main));
            itemHolder.tag.setTextColor(mContext.getResources().getColor(R.color.back_btn_main));
            itemHolder.titleSub.setTextColor(mContext.getResources().getColor(R.color.back_btn_main));
        } else {
            itemHolder.itemView.setBackgroundResource(R.drawable.bg_stroke_gray_pay);
            itemHolder.title.setTextColor(mContext.getResources().getColor(R.color.color_gray));
            itemHolder.tag.setTextColor(mContext.getResources().getColor(R.color.color_gray));
            itemHolder.titleSub.setTextColor(mContext.getResources().getColor(R.color.color_gray));
        }

        // The diamond count is shown bare and the price gets a 元 suffix, so price 30 gives 30元.
        itemHolder.title.setText(String.format("%s", info.getDiamond()));
        itemHolder.titleSub.setText(String.format("%s元", info.getPrice()));
        // The whole row is the click target, and the listener captures the position at bind time.
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != onItemClickHandler) {
                    onItemClickHandler.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Guards against a null list, which is treated as zero rows.
        return mList == null ? 0 : mList.size();
    }

    static class DialogItemHolder extends RecyclerView.ViewHolder {
        /**
         * tag only gets a colour in onBindViewHolder; its text is never set here.
         */
        TextView title, tag, titleSub;

        private DialogItemHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_title);
            tag = itemView.findViewById(R.id.item_tag);
            titleSub = itemView.findViewById(R.id.item_title_sub);
        }
    }
}
