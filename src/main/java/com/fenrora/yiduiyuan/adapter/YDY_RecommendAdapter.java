/*
 * Fills a RecyclerView of XQList.RoomList entries with each room's guest avatar and guest
 * nickname. Taps are forwarded by position to an optional OnItemClickHandler. The list is kept by
 * reference and swapped through setData, which rebinds every visible row.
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
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.response.socketResponse.XQList;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.util.ArrayList;

public class YDY_RecommendAdapter extends RecyclerView.Adapter<YDY_RecommendAdapter.RecommendHolder> {

    private Context mContext;
    private ArrayList<XQList.RoomList> mList;
    private OnItemClickHandler onItemClickHandler;

    public YDY_RecommendAdapter(Context mContext, ArrayList<XQList.RoomList> mList, OnItemClickHandler onItemClickHandler) {
        this.mList = mList;
        this.mContext = mContext;
        this.onItemClickHandler = onItemClickHandler;
    }

    @NonNull
    @Override
    public RecommendHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecommendHolder(LayoutInflater.from(mContext).inflate(R.layout.item_recommend, parent, false));

    }

    public void setData(ArrayList<XQList.RoomList> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }



    @Override
    public void onBindViewHolder(@NonNull RecommendHolder holder, int position) {
        XQList.RoomList model = mList.get(position);

        // A relative avatar name gets the base URL plus a mid_ prefix, while an absolute http
        // value loads unchanged. An empty avatar clears the image so a recycled row does not keep
        // the previous guest's picture.
        if (FormatUtil.isNotEmpty(model.getGuestAvatar())) {
            if (model.getGuestAvatar().startsWith("http")) {
                ImageUtil.showImg(mContext, model.getGuestAvatar(), holder.icon, true);
            } else {
                ImageUtil.showImg(mContext, "https://a-cdn.example/user/avatar/v1/mid_" + model.getGuestAvatar(), holder.icon, true);
            }
        } else {
            holder.icon.setImageDrawable(null);
        }
        holder.title.setText(model.getGuestNickName());

        // With a null handler, taps do nothing. The position passed is the one captured when the
        // row was last bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickHandler != null) {
                    onItemClickHandler.onItemClick(position);
                }
            }
        });

    }


    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Caches the avatar and title views of one item_recommend row.
     */
    static class RecommendHolder extends RecyclerView.ViewHolder {
        TextView title;           //标题
        ImageView icon;           //icon

        private RecommendHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.item_icon);
            title = (TextView) itemView.findViewById(R.id.item_title);
        }
    }
}
