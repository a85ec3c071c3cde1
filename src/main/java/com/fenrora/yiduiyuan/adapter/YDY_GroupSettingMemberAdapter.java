/*
 * Lists group members for a group settings screen in a RecyclerView. As in the member list,
 * position 0 is treated as the owner. The owner row hides both the admin tag and the action view,
 * while every other row shows the action view and shows the admin tag only when isAdmin is true.
 * Each row also shows an avatar, a nickname and an online or offline label. Two child-click
 * handlers receive the position and the uid: the first for avatar taps and the second for taps on
 * the action view.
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

public class YDY_GroupSettingMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<GroupMembers.Members> mList;
    private Context mContext;

    /**
     * Receives avatar taps as (position, uid).
     */
    private OnItemChildClickHandler itemChildClickHandler;
    /**
     * Receives taps on the action view as (position, uid); the owner row hides that view, so only
     * non-owner rows can reach this handler.
     */
    private OnItemChildClickHandler itemChildClickHandler2;

    public YDY_GroupSettingMemberAdapter(Context context, ArrayList<GroupMembers.Members> list,
                                         OnItemChildClickHandler itemChildClickHandler,
                                         OnItemChildClickHandler itemChildClickHandler2) {
        this.mList = list;
        this.mContext = context;
        this.itemChildClickHandler = itemChildClickHandler;
        this.itemChildClickHandler2 = itemChildClickHandler2;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SettingMemberHolder(LayoutInflater.from(this.mContext).inflate(R.layout.item_group_member_setting, parent, false));
    }

    public void setData(ArrayList<GroupMembers.Members> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final GroupMembers.Members model = this.mList.get(position);
        SettingMemberHolder settingHolder = (SettingMemberHolder) holder;
        // Each branch sets the visibility of all three views, because a recycled holder would
        // otherwise keep the previous row's tags.
        if (position == 0) {
            settingHolder.ownerTagView.setVisibility(View.VISIBLE);
            settingHolder.adminTagView.setVisibility(View.GONE);
            settingHolder.funView.setVisibility(View.GONE);
        } else {
            settingHolder.ownerTagView.setVisibility(View.GONE);
            settingHolder.funView.setVisibility(View.VISIBLE);
            if (model.isAdmin()) {
                settingHolder.adminTagView.setVisibility(View.VISIBLE);
            } else {
                settingHolder.adminTagView.setVisibility(View.GONE);
            }
        }
        // Avatar choice follows the member list: an "http" value is used as given, any other value
        // is appended to the base URL, and an empty value falls back to a gender default.
        if (FormatUtil.isNotEmpty(model.getAvatar())) {
            if (model.getAvatar().startsWith("http")) {
                ImageUtil.showImg(this.mContext, model.getAvatar(), settingHolder.iconView, true);
            } else {
                ImageUtil.showImg(this.mContext, "https://avatar-cdn.example/user/avatar/v1/" + model.getAvatar(), settingHolder.iconView, true);
            }
        } else {
            //默认头像
            if (model.getGender() == 2) {
                ImageUtil.showImg(mContext, R.drawable.default_girl, settingHolder.iconView, true);
            } else {
                ImageUtil.showImg(mContext, R.drawable.default_boy, settingHolder.iconView, true);
            }
        }

        settingHolder.nickNameView.setText(model.getNickName());

        //在线状态
        if (FormatUtil.isNotEmpty(model.getOffline())) {
            settingHolder.onlineStatusView.setText("离线");
        } else {
            settingHolder.onlineStatusView.setText("在线");
        }

        settingHolder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YDY_GroupSettingMemberAdapter.this.itemChildClickHandler.onItemClick(position, model.getUid());
            }
        });

        // The listener is set on the owner row as well, where funView is hidden and so cannot be
        // tapped.
        settingHolder.funView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YDY_GroupSettingMemberAdapter.this.itemChildClickHandler2.onItemClick(position, model.getUid());
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.mList == null ? 0 : this.mList.size();
    }

    /**
     * Holder for settings rows; the owner and admin tags use item_title_gift and item_title_gift2,
     * and funView is the per-member action view.
     */
    static class SettingMemberHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView onlineStatusView;
        TextView nickNameView;
        TextView ownerTagView;
        TextView adminTagView;
        TextView funView;

        private SettingMemberHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.item_icon);
            nickNameView = itemView.findViewById(R.id.item_title);
            onlineStatusView = itemView.findViewById(R.id.item_title_sub);
            ownerTagView = itemView.findViewById(R.id.item_title_gift);
            adminTagView = itemView.findViewById(R.id.item_title_gift2);
            funView = itemView.findViewById(R.id.item_fun);
        }
    }
}
