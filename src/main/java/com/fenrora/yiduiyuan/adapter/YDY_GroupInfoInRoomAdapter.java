/*
 * Shows member avatars only, from item_group_avatar2, with no names or tags. The avatar source
 * follows the same order as in YDY_GroupInfoAdapter. A value starting with http is loaded
 * directly, any other non-empty value is joined to the CDN avatar path, and an empty value falls
 * back to a drawable chosen by gender. Taps on the avatar report the position to the
 * OnItemClickHandler.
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
import com.fenrora.yiduiyuan.response.shortResponse.GroupInfoResponse;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.util.ArrayList;

public class YDY_GroupInfoInRoomAdapter extends RecyclerView.Adapter<YDY_GroupInfoInRoomAdapter.GroupInfoInRoomViewHolder> {

    private Context mContext;

    private ArrayList<GroupInfoResponse.Member> mList;

    private OnItemClickHandler onItemClickHandler;
    public YDY_GroupInfoInRoomAdapter(Context context, ArrayList<GroupInfoResponse.Member> mList, OnItemClickHandler onItemClickHandler){
        this.mList = mList;
        this.mContext = context;
        this.onItemClickHandler = onItemClickHandler;
    }

    @NonNull
    @Override
    public GroupInfoInRoomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new GroupInfoInRoomViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_group_avatar2,viewGroup,false));
    }

    /**
     * Replaces the list reference and redraws every cell; a null list gives zero cells.
     */
    public void setData(ArrayList<GroupInfoResponse.Member> list){
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull GroupInfoInRoomViewHolder holder, final int position) {
        GroupInfoResponse.Member member = mList.get(position);
        String imgUrl = member.getAvatar();
        // For example, an avatar value of a.jpg loads from the CDN avatar path ending in a.jpg,
        // while an empty avatar with gender 2 shows default_girl.
        if (FormatUtil.isNotEmpty(imgUrl)){
            if (imgUrl.startsWith("http")){
                ImageUtil.showImg(mContext, imgUrl,holder.iconImage,true);
            }else {
                ImageUtil.showImg(mContext, "https://cdn.example/user/avatar/v1/" +imgUrl,holder.iconImage,true);
            }
        }else {
            if (member.getGender()==2){
                ImageUtil.showImg(mContext, R.drawable.default_girl,holder.iconImage,true);
            }else {
                ImageUtil.showImg(mContext, R.drawable.default_boy,holder.iconImage,true);
            }
        }

        // The handler receives the position captured at bind time; without a handler the tap is
        // ignored.
        holder.iconImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickHandler!=null){
                    onItemClickHandler.onItemClick(position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        return mList==null?0:mList.size();
    }

    /**
     * Holds only the avatar image, since nothing else in this cell is bound.
     */
    static class GroupInfoInRoomViewHolder extends RecyclerView.ViewHolder{

        ImageView iconImage;
        private GroupInfoInRoomViewHolder(View itemView) {
            super(itemView);
            iconImage = itemView.findViewById(R.id.item_icon);
        }
    }
}
