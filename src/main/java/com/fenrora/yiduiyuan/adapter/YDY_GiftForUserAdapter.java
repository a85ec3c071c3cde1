/*
 * Binds a RecyclerView of Gift entries with no click handling, each showing the gift image from a
 * fixed base URL plus the img value, and a caption made of "x" and the getDiamond() value. setData
 * swaps the list and redraws every row.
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
import com.fenrora.yiduiyuan.base.Gift;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.util.ArrayList;

public class YDY_GiftForUserAdapter extends RecyclerView.Adapter<YDY_GiftForUserAdapter.GiftUserItemHolder> {

    private ArrayList<Gift> mList;
    private Context mContext;

    /**
     * Keeps the caller's list by reference, so changes to it show only after setData or another
     * notify call.
     */
    public YDY_GiftForUserAdapter(Context context, ArrayList<Gift> list) {
        this.mList = list;
        this.mContext = context;
    }

    @NonNull
    @Override
    public GiftUserItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GiftUserItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_gift_in_user, parent, false));
    }

    public void setData(ArrayList<Gift> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull GiftUserItemHolder holder, int position) {
        Gift bean = mList.get(position);
        ImageUtil.showImg(mContext, "https://a-cdn.example/pic/xqgift/" + bean.getImg(), holder.icon, true);
        // A diamond value of 5 is shown as "x5"; the caption is formatted with %s, so it carries
        // no units or rounding.
        holder.title.setText(String.format("x%s", bean.getDiamond()));
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of throwing.
        return mList == null ? 0 : mList.size();
    }

    static class GiftUserItemHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;

        private GiftUserItemHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.item_icon);
            this.title = itemView.findViewById(R.id.item_title);
        }
    }
}
