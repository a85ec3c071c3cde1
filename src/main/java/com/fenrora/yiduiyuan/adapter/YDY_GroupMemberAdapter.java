/*
 * Lists a group's members in a RecyclerView, one row for each GroupMembers.Members entry. Each
 * bind marks the row at position 0 with the owner tag, picks an avatar from a URL or a gender
 * default, sets a gender icon and builds an info line from age and location. Tapping the avatar
 * passes the position and the member's uid to the child-click handler given to the constructor.
 * setData replaces the list and redraws it.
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
import com.fenrora.yiduiyuan.handler.OnItemChildClickHandler;
import com.fenrora.yiduiyuan.response.shortResponse.GroupMembers;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.util.ArrayList;

public class YDY_GroupMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<GroupMembers.Members> mList;
    private Context mContext;

    private OnItemChildClickHandler itemChildClickHandler;

    public YDY_GroupMemberAdapter(Context context, ArrayList<GroupMembers.Members> list, OnItemChildClickHandler itemChildClickHandler) {
        this.mList = list;
        this.mContext = context;
        this.itemChildClickHandler = itemChildClickHandler;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MemberHolder(LayoutInflater.from(this.mContext).inflate(R.layout.item_group_member, parent, false));
    }

    public void setData(ArrayList<GroupMembers.Members> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final GroupMembers.Members model = this.mList.get(position);
        MemberHolder memberHolder = (MemberHolder) holder;
        // Ownership is decided by position alone: whichever member is first in the list gets the
        // owner tag, so the owner must come first. Both branches set the visibility because
        // holders are recycled.
        if (position == 0) {
            memberHolder.ownerTagView.setVisibility(View.VISIBLE);
        } else {
            memberHolder.ownerTagView.setVisibility(View.GONE);
        }
        // The avatar is loaded as given when it starts with "http", and otherwise appended to the
        // fixed avatar base URL; with no avatar, gender 2 gets default_girl and any other value
        // gets default_boy.
        if (FormatUtil.isNotEmpty(model.getAvatar())) {
            if (model.getAvatar().startsWith("http")) {
                ImageUtil.showImg(this.mContext, model.getAvatar(), memberHolder.iconView, true);
            } else {
                ImageUtil.showImg(this.mContext, "https://avatar-cdn.example/user/avatar/v1/" + model.getAvatar(), memberHolder.iconView, true);
            }
        } else {
            //默认头像
            if (model.getGender() == 2) {
                ImageUtil.showImg(mContext, R.drawable.default_girl, memberHolder.iconView, true);
            } else {
                ImageUtil.showImg(mContext, R.drawable.default_boy, memberHolder.iconView, true);
            }
        }

        //性别
        if (model.getGender() == 2) {
            memberHolder.genderIconView.setImageResource(R.drawable.girl);
        } else {
            memberHolder.genderIconView.setImageResource(R.drawable.boy);
        }

        memberHolder.nickNameView.setText(model.getNickName());
        // Builds "age | location", leaving out the age part when it is empty and using 未知 for an
        // empty location; for example age 28 with no location gives "28 | 未知".
        StringBuilder builder = new StringBuilder();
        if (FormatUtil.isNotEmpty(model.getAge())) {
            builder.append(model.getAge());
            builder.append(" | ");
        }
        builder.append(FormatUtil.isNotEmpty(model.getLocation()) ? model.getLocation() : "未知");
        memberHolder.infoView.setText(builder.toString());

        // Captures this bind's position and model, so the uid it delivers belongs to the member
        // shown when the row was bound.
        memberHolder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YDY_GroupMemberAdapter.this.itemChildClickHandler.onItemClick(position, model.getUid());
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.mList == null ? 0 : this.mList.size();
    }

    /**
     * Holder for member rows; ownerTagView reuses the item_title_gift id from the layout.
     */
    static class MemberHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        ImageView genderIconView;
        TextView nickNameView;
        TextView infoView;
        TextView ownerTagView;

        private MemberHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.item_icon);
            nickNameView = itemView.findViewById(R.id.item_title);
            infoView = itemView.findViewById(R.id.item_title_sub);
            genderIconView = itemView.findViewById(R.id.item_icon_sub);
            ownerTagView = itemView.findViewById(R.id.item_title_gift);
        }
    }
}
