/*
 * Shows photo slots in item_avatar2 cells. Each entry is a full URL, a file name appended to a
 * fixed base path with a mid_ prefix, or empty. An empty entry shows the ic_new_mine_add icon.
 * Every image goes through the four-argument showImg call, without the extra Dp2Px argument used
 * by YDY_AvatarAdapter. A tap on any slot reports its position through an optional handler, and
 * setData replaces the list and redraws.
 */
package com.fenrora.yiduiyuan.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.util.ArrayList;

public class YDY_AvatarNewAdapter extends RecyclerView.Adapter<YDY_AvatarNewAdapter.AvatarNewViewHolder> {

    /**
     * Held by reference. A null list counts as zero slots.
     */
    private ArrayList<String> mList;
    private Context mContext;
    private OnItemClickHandler onItemClickHandler;

    public YDY_AvatarNewAdapter(Context mContext,
                                ArrayList<String> list,
                                OnItemClickHandler onItemClickHandler) {
        this.mList = list;
        this.mContext = mContext;
        this.onItemClickHandler = onItemClickHandler;
    }

    @NonNull
    @Override
    public AvatarNewViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_avatar2, viewGroup, false);
        return new AvatarNewViewHolder(v);
    }

    public void setData(ArrayList<String> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull AvatarNewViewHolder holder, int position) {

        String url = mList.get(position);

        if (FormatUtil.isNotEmpty(url)) {
            if (url.startsWith("http")) {
                ImageUtil.showImg(mContext, url, holder.iconView, false);
            } else {
                ImageUtil.showImg(mContext, "https://cdn.example/user/avatar/v1/mid_" + url, holder.iconView, false);
            }
        } else {
            // A null or empty entry shows this placeholder in place of a photo.
            ImageUtil.showImg(mContext, R.drawable.ic_new_mine_add, holder.iconView, false);
        }

        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null handler makes taps do nothing.
                if (onItemClickHandler != null) {
                    onItemClickHandler.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero slots.
        return mList == null ? 0 : mList.size();
    }

    static class AvatarNewViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;

        private AvatarNewViewHolder(View v) {
            super(v);
            iconView = v.findViewById(R.id.item_icon);
        }
    }

}
