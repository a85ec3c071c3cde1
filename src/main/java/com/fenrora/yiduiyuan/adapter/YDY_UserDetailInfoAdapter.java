/*
 * Shows UserDetailInfo entries as single-line "name：content" rows in item_user_detail_infos, with
 * no click handling. setData swaps the list and redraws all rows, and a null list counts as zero
 * rows.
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
import com.fenrora.yiduiyuan.response.shortResponse.UserDetailInfo;

import java.util.ArrayList;

public class YDY_UserDetailInfoAdapter extends RecyclerView.Adapter<YDY_UserDetailInfoAdapter.UserDetailInfoViewHolder> {



    private Context mContext;
    private ArrayList<UserDetailInfo> mList;


    public YDY_UserDetailInfoAdapter(Context mContext, ArrayList<UserDetailInfo> mList) {
        this.mList = mList;
        this.mContext = mContext;

    }

    @NonNull
    @Override
    public UserDetailInfoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new UserDetailInfoViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_user_detail_infos, parent, false));
    }

    public void setData(ArrayList<UserDetailInfo> mList){
        this.mList = mList;
        notifyDataSetChanged();;
    }

    @Override
    public void onBindViewHolder(@NonNull UserDetailInfoViewHolder holder, int position) {
        UserDetailInfo infoBean = mList.get(position);
        // Name and content are joined with a full-width colon, e.g. name "Height" and content
        // "170" give "Height：170"; a null part prints as "null" through String.format.
        holder.titleText.setText(String.format("%s：%s", infoBean.getName(), infoBean.getContent()));
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return mList == null ? 0 : mList.size();
    }

    static class UserDetailInfoViewHolder extends RecyclerView.ViewHolder{
        TextView subtitleText, titleText;
        View lineView;

        private UserDetailInfoViewHolder(@NonNull View itemView) {
            super(itemView);

            subtitleText = itemView.findViewById(R.id.item_title_sub);
            lineView = itemView.findViewById(R.id.iv_line);
            titleText = itemView.findViewById(R.id.item_title);
        }
    }
}
