/*
 * Lists users who can be invited to a group, in cells from item_group_invite. Each cell shows an
 * avatar, a shortened nickname, an optional declaration, age and location, and an action button.
 * Clicks go to two handlers: the avatar reports the position to onItemLeftClickHandler and the
 * action button reports it to onItemRightClickHandler. The button background shows whether the
 * user has applied, and a decoration on the avatar appears only inside a fixed time window. The
 * list is kept by reference and swapped through setData.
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
import com.fenrora.yiduiyuan.response.User;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.util.ArrayList;

/**
 * Typed on the generic RecyclerView.ViewHolder, so binding casts to GroupInviteViewHolder. The
 * cast holds because onCreateViewHolder returns only that holder type.
 */
public class YDY_GroupInviteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;

    private ArrayList<User> mList;

    private OnItemClickHandler onItemLeftClickHandler;

    private OnItemClickHandler onItemRightClickHandler;

    public YDY_GroupInviteAdapter(Context context, ArrayList<User> mList, OnItemClickHandler onItemLeftClickHandler, OnItemClickHandler onItemRightClickHandler){
        this.mList = mList;
        this.mContext = context;
        this.onItemLeftClickHandler = onItemLeftClickHandler;
        this.onItemRightClickHandler = onItemRightClickHandler;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new GroupInviteViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_group_invite,viewGroup,false));
    }

    public void setData(ArrayList<User> list){
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        User user = mList.get(position);
        GroupInviteViewHolder viewHolder = (GroupInviteViewHolder) holder;
        // The avatar source is chosen in order: a value starting with http is loaded directly,
        // other non-empty values are joined to the CDN avatar path, and an empty value uses
        // default_girl for gender 2 and default_boy otherwise.
        if (FormatUtil.isNotEmpty(user.getAvatar())){
            if (user.getAvatar().startsWith("http")){
                ImageUtil.showImg(mContext, user.getAvatar(),viewHolder.iconImage,true);
            }else {
                ImageUtil.showImg(mContext, "https://cdn.example/user/avatar/v1/" + user.getAvatar(),viewHolder.iconImage,true);
            }
        }else {
            if (user.getGender()==2){
                ImageUtil.showImg(mContext, R.drawable.default_girl,viewHolder.iconImage,true);
            }else {
                ImageUtil.showImg(mContext, R.drawable.default_boy,viewHolder.iconImage,true);
            }
        }

        // The icon tag shows only while the current time lies strictly between two fixed
        // epoch-millisecond constants; at either bound or outside them it is hidden. The check
        // runs on every bind, so the tag changes without any data update.
        if (System.currentTimeMillis() > 1569859200000L && System.currentTimeMillis() < 1570723200000L) {
            viewHolder.iconTagView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iconTagView.setVisibility(View.GONE);
        }
        // The nickname goes through FormatUtil.subString with a limit of 10 before it is
        // displayed.
        viewHolder.titleText.setText(FormatUtil.subString(user.getNickName(),10));
        // Declaration, age and location each hide their view when empty, so a cell recycled from a
        // user with more details does not keep old text.
        if (FormatUtil.isNotEmpty(user.getDeclaration())){
            viewHolder.subTitleText.setVisibility(View.VISIBLE);
            viewHolder.subTitleText.setText(user.getDeclaration());
        }else {
            viewHolder.subTitleText.setVisibility(View.GONE);
        }

        // Age controls two views: the detail text and the title tag view appear and disappear
        // together.
        if (FormatUtil.isNotEmpty(user.getAge())){
            viewHolder.detailText.setVisibility(View.VISIBLE);
            viewHolder.titleTagView.setVisibility(View.VISIBLE);
            viewHolder.detailText.setText(user.getAge());
        }else {
            viewHolder.detailText.setVisibility(View.GONE);
            viewHolder.titleTagView.setVisibility(View.GONE);
        }


        if (FormatUtil.isNotEmpty(user.getLocation())){
            viewHolder.detail2Text.setVisibility(View.VISIBLE);
            viewHolder.detail2Text.setText(user.getLocation());
        }else {
            viewHolder.detail2Text.setVisibility(View.GONE);
        }


        //点击头像
        viewHolder.iconImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemLeftClickHandler!=null){
                    onItemLeftClickHandler.onItemClick(position);
                }
            }
        });

        // isApply picks the bg_online_tag0 background, otherwise bg_group_invite. The button stays
        // clickable in both states, so the right handler receives clicks either way.
        if (user.isApply()){
            viewHolder.funText.setBackgroundResource(R.drawable.bg_online_tag0);
        }else {
            viewHolder.funText.setBackgroundResource(R.drawable.bg_group_invite);
        }
        viewHolder.funText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemRightClickHandler!=null){
                    onItemRightClickHandler.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items.
        return mList==null?0:mList.size();
    }

    /**
     * Caches each child view of the invite cell once per inflation so that binding does not repeat
     * findViewById.
     */
    static class GroupInviteViewHolder extends RecyclerView.ViewHolder{

        ImageView iconImage;

        TextView titleText;

        TextView subTitleText;

        TextView detailText;

        TextView detail2Text;

        View titleTagView;

        TextView funText;

        View iconTagView;
        private GroupInviteViewHolder(View itemView) {
            super(itemView);
            iconImage = itemView.findViewById(R.id.item_icon);
            titleText = itemView.findViewById(R.id.item_title);
            subTitleText = itemView.findViewById(R.id.item_title_sub);
            detailText = itemView.findViewById(R.id.item_title_detail);
            detail2Text = itemView.findViewById(R.id.item_title_detail2);
            titleTagView = itemView.findViewById(R.id.item_title_tag);
            funText = itemView.findViewById(R.id.item_fun);
            iconTagView = itemView.findViewById(R.id.item_icon_tag);
        }
    }
}
