/*
 * Shows photo slots in item_avatar cells. Each entry is either a full URL, a file name appended to
 * a fixed base path with a mid_ prefix, or empty. An empty entry shows an add icon. A tap on any
 * slot, including an empty one, reports its position through an optional OnItemClickHandler.
 * setData replaces the list and redraws every slot.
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

public class YDY_AvatarAdapter extends RecyclerView.Adapter<YDY_AvatarAdapter.AvatarViewHolder> {

    /**
     * Held by reference. A null list counts as zero slots.
     */
    private ArrayList<String> mList;
    private Context mContext;
    private OnItemClickHandler onItemClickHandler;

    public YDY_AvatarAdapter(Context mContext,
                             ArrayList<String> list,
                             OnItemClickHandler onItemClickHandler) {
        this.mList = list;
        this.mContext = mContext;
        this.onItemClickHandler = onItemClickHandler;
    }

    @NonNull
    @Override
    public AvatarViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_avatar, viewGroup, false);
        return new AvatarViewHolder(v);
    }

    public void setData(ArrayList<String> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull AvatarViewHolder holder, int position) {

        String url = mList.get(position);

        if (FormatUtil.isNotEmpty(url)) {
            if (url.startsWith("http")) {
                // Full URLs use the four-argument showImg call, with no extra argument.
                ImageUtil.showImg(mContext, url, holder.iconView, false);
            } else {
                // The fifth argument, FormatUtil.Dp2Px of 4.0f with this context, is passed only
                // for base-path images and the add icon.
                ImageUtil.showImg(mContext, "https://cdn.example/user/avatar/v1/mid_" + url, holder.iconView, false, FormatUtil.Dp2Px(mContext, 4.0f));
            }
        } else {
            // A null or empty entry shows the ic_mine_add placeholder in that slot instead of a
            // photo.
            ImageUtil.showImg(mContext, R.drawable.ic_mine_add, holder.iconView, false, FormatUtil.Dp2Px(mContext, 4.0f));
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

    static class AvatarViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;

        private AvatarViewHolder(View v) {
            super(v);
            iconView = v.findViewById(R.id.item_icon);
        }
    }

}
