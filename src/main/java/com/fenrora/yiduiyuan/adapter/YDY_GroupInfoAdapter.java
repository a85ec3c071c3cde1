/*
 * Shows group members as avatar cells from item_group_avatar. The first position carries one tag,
 * other admin members a second tag, and a member with an empty uid is drawn as an invite cell with
 * a fixed icon and label. Avatars come from a full URL, from a CDN avatar path built from a
 * relative name, or from a default drawable chosen by gender. Only taps on the avatar image reach
 * the OnItemClickHandler, which gets the position and must itself tell an invite cell from a real
 * member.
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
import com.fenrora.yiduiyuan.response.shortResponse.GroupInfoResponse;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.util.ArrayList;

public class YDY_GroupInfoAdapter extends RecyclerView.Adapter<YDY_GroupInfoAdapter.GroupInfoViewHolder> {

    private Context mContext;

    private ArrayList<GroupInfoResponse.Member> mList;

    private OnItemClickHandler onItemClickHandler;
    public YDY_GroupInfoAdapter(Context context, ArrayList<GroupInfoResponse.Member> mList, OnItemClickHandler onItemClickHandler){
        this.mList = mList;
        this.mContext = context;
        this.onItemClickHandler = onItemClickHandler;
    }

    @NonNull
    @Override
    public GroupInfoViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new GroupInfoViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_group_avatar,viewGroup,false));
    }

    public void setData(ArrayList<GroupInfoResponse.Member> list){
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull  GroupInfoViewHolder holder, final int position) {
        GroupInfoResponse.Member member = mList.get(position);
        // Position 0 shows the first tag and never the admin tag, even for an admin; later
        // positions show the admin tag only when isAdmin is true. Each branch sets both tags so
        // recycled cells are reset.
        if (position==0){
            holder.tagText.setVisibility(View.VISIBLE);
            holder.tag2Text.setVisibility(View.GONE);
        }else {
            holder.tagText.setVisibility(View.GONE);
            if (member.isAdmin()){
                holder.tag2Text.setVisibility(View.VISIBLE);
            }else {
                holder.tag2Text.setVisibility(View.GONE);
            }
        }
        // An empty uid marks the invite entry: it gets the invite drawable, the label 邀请 and the
        // invite colour instead of an avatar and nickname.
        if (FormatUtil.isEmpty(member.getUid())){
            holder.titleText.setText("邀请");
            ImageUtil.showImg(mContext, R.drawable.icon_group_invite,holder.iconImage,false);
            holder.titleText.setTextColor(mContext.getResources().getColor(R.color.group_invite));
        }else {
            String imgUrl = member.getAvatar();
            if (FormatUtil.isNotEmpty(imgUrl)){
                // A value starting with http, which includes https, is loaded as given; any other
                // value is treated as a name under the CDN avatar path.
                if (imgUrl.startsWith("http")){
                    ImageUtil.showImg(mContext, imgUrl,holder.iconImage,true);
                }else {
                    ImageUtil.showImg(mContext, "https://cdn.example/user/avatar/v1/" +imgUrl,holder.iconImage,true);
                }
            }else {
                // Gender 2 uses default_girl; any other value, such as 0 or 1, uses default_boy.
                if (member.getGender()==2){
                    ImageUtil.showImg(mContext, R.drawable.default_girl,holder.iconImage,true);
                }else {
                    ImageUtil.showImg(mContext, R.drawable.default_boy,holder.iconImage,true);
                }
            }
            holder.titleText.setText(member.getNickName());
            // The colour is set again here because a recycled cell may last have been the invite
            // cell with the invite colour.
            holder.titleText.setTextColor(mContext.getResources().getColor(R.color.color_new_main_black_light));
        }

        // Clicks on the title or elsewhere in the cell are not reported, only those on the avatar
        // image, and the handler gets the bind-time position.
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
        return mList==null?0:mList.size();
    }

    static class GroupInfoViewHolder extends RecyclerView.ViewHolder{

        ImageView iconImage;

        TextView titleText;

        TextView tagText;

        TextView tag2Text;
        private GroupInfoViewHolder(View itemView) {
            super(itemView);
            iconImage = itemView.findViewById(R.id.item_icon);
            titleText = itemView.findViewById(R.id.item_title);
            tagText = itemView.findViewById(R.id.item_tag);
            tag2Text = itemView.findViewById(R.id.item_tag2);
        }
    }
}
