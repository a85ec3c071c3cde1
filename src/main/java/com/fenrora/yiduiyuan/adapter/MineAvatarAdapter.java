/*
 * Displays a list of avatar strings in a RecyclerView using item_avatar2 rows. A non-empty string
 * is loaded as an image, either directly as a URL or as a file name under a fixed avatar path with
 * a mid_ prefix. An empty string shows the ic_mine_add drawable instead. Taps on the image send
 * the row position to the optional OnItemClickHandler, and the caller can look up the string at
 * that position to tell an empty slot from an existing avatar.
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

public class MineAvatarAdapter extends RecyclerView.Adapter<MineAvatarAdapter.MineAvatarViewHolder> {

    private Context mContext;
    private ArrayList<String> mList;
    private String mCheckAvatar;
    private OnItemClickHandler onItemClickHandler;

    public MineAvatarAdapter(Context context, ArrayList<String> list, OnItemClickHandler onItemClickHandler) {
        mList = list;
        mContext = context;
        this.onItemClickHandler = onItemClickHandler;
    }

    @NonNull
    @Override
    public MineAvatarViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MineAvatarViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_avatar2, viewGroup, false));
    }

    public void setData(ArrayList<String> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void setCheckAvatar(){
    }

    @Override
    public void onBindViewHolder(@NonNull MineAvatarViewHolder viewHolder, int position) {
        // Empty entries act as placeholder slots: FormatUtil.isNotEmpty decides between loading an
        // avatar and showing the add drawable.
        String s = mList.get(position);
        if (FormatUtil.isNotEmpty(s)) {
            // Full http URLs are loaded without an extra argument. Bare names get the mid_ prefix
            // on the base path and an extra 4dp value converted to pixels, the same value the add
            // drawable uses.
            if (s.startsWith("http")) {
                ImageUtil.showImg(mContext, s, viewHolder.icon, false);
            } else {
                ImageUtil.showImg(mContext, "https://cdn.example/user/avatar/v1/mid_" + s, viewHolder.icon, false, FormatUtil.Dp2Px(mContext, 4));
            }
        } else {
            ImageUtil.showImg(mContext, R.drawable.ic_mine_add, viewHolder.icon, false, FormatUtil.Dp2Px(mContext, 4));
        }

        viewHolder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler may be null, and in that case taps on the image do nothing.
                if (onItemClickHandler != null) {
                    onItemClickHandler.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so setData(null) empties the view.
        return mList == null ? 0 : mList.size();
    }

    static class MineAvatarViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;

        private MineAvatarViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_icon);
        }
    }

}
