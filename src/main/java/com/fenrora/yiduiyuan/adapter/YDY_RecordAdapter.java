/*
 * Lists Record entries in item_record rows, showing each record's uid and amount. The list is held
 * by reference, treated as empty when null, and replaced with setData, which rebinds every visible
 * row.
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
import com.fenrora.yiduiyuan.response.shortResponse.Record;

import java.util.ArrayList;

public class YDY_RecordAdapter extends RecyclerView.Adapter<YDY_RecordAdapter.RecordHolder> {

    private Context mContext;
    private ArrayList<Record> mList;

    public YDY_RecordAdapter(Context mContext, ArrayList<Record> mList) {
        this.mList = mList;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public RecordHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecordHolder(LayoutInflater.from(mContext).inflate(R.layout.item_record, parent, false));
    }

    public void setData(ArrayList<Record> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecordHolder holder, int position) {
        Record model = mList.get(position);
        // Only subtitle and rightText are written. The title is never set here, so it shows
        // whatever item_record defines.
        holder.subtitle.setText(model.getUid());
        holder.rightText.setText(model.getAmount());
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Looks up the three text views of one item_record row once, at inflation time.
     */
    static class RecordHolder extends RecyclerView.ViewHolder {
        TextView title;           //标题
        TextView subtitle;        //副标题
        TextView rightText;           //充值数量

        private RecordHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.item_title);
            subtitle = (TextView) itemView.findViewById(R.id.item_title_sub);
            rightText = (TextView) itemView.findViewById(R.id.item_title_right);
        }
    }
}
