/*
 * Shows a list of picture names or URLs as image cells in the item_avatar_trend layout. A tap on
 * an image reports its position through one optional OnItemClickHandler. An entry that starts with
 * "http" is loaded as is, and any other non-empty entry is appended to a fixed base path. setData
 * replaces the list and redraws every cell.
 */
package com.fenrora.yiduiyuan.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.util.ArrayList;

public class TrendPicAdapter extends RecyclerView.Adapter<TrendPicAdapter.TrendPicViewHolder> {

    private static final String TAG = "TrendPicAdapter";

    /**
     * Held by reference. A null list is allowed and counts as zero cells.
     */
    private ArrayList<String> mList;
    private Context mContext;
    private OnItemClickHandler onItemClickHandler;

    public TrendPicAdapter(Context mContext,
                           ArrayList<String> list,
                           OnItemClickHandler onItemClickHandler) {
        this.mList = list;
        this.mContext = mContext;
        this.onItemClickHandler = onItemClickHandler;
    }

    @NonNull
    @Override
    public TrendPicViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_avatar_trend, viewGroup, false);
        return new TrendPicViewHolder(v);
    }

    public void setData(ArrayList<String> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull TrendPicViewHolder holder, int position) {

        String url = mList.get(position);
        Log.d(TAG, "onBindViewHolder: " + url);

        // No load call is made for a null or empty entry.
        if (FormatUtil.isNotEmpty(url)) {
            if (url.startsWith("http")) {
                ImageUtil.showImg(mContext, url, holder.iconView, false);
            } else {
                // Unlike the avatar paths in TrendMineAdapter, this path adds no mid_ prefix.
                ImageUtil.showImg(mContext, "https://cdn.example/user/avatar/v1/" + url, holder.iconView, false);
            }
        }

        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler may be null, and in that case taps do nothing.
                if (onItemClickHandler != null) {
                    onItemClickHandler.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero cells.
        return mList == null ? 0 : mList.size();
    }

    static class TrendPicViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView titleText;

        private TrendPicViewHolder(View v) {
            super(v);
            iconView = v.findViewById(R.id.item_icon);
            titleText = v.findViewById(R.id.item_title);
        }
    }

}
