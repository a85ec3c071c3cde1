/*
 * Shows NearBy.User entries as rows of the item_chat_room_nearby_old layout. It fills the same
 * avatar, nickname, age-and-location, count and amount fields as YDY_ChatInvitePart2Adapter, and
 * marks selection with the _old checked and unchecked drawables. This layout has no tag view, so
 * isShowGood is not read. The selection mark follows each entry's isSelected flag, which this
 * adapter never changes, so a new selection appears only after the entries change and setData or a
 * notify method is called. Tapping a row reports its bound position to the OnItemClickHandler.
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
import com.fenrora.yiduiyuan.response.socketResponse.NearBy;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.util.ArrayList;

public class YDY_ChatInvitePart2OldAdapter extends RecyclerView.Adapter<YDY_ChatInvitePart2OldAdapter.ChatInvitePart2OldHolder> {

    private Context mContext;

    /**
     * Kept by reference, not copied, and may be null, which counts as an empty list.
     */
    private ArrayList<NearBy.User> mList;
    private OnItemClickHandler onItemClickHandler;

    public YDY_ChatInvitePart2OldAdapter(Context context, ArrayList<NearBy.User> list, OnItemClickHandler handler) {
        this.mList = list;
        this.mContext = context;
        this.onItemClickHandler = handler;
    }

    @NonNull
    @Override
    public ChatInvitePart2OldHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChatInvitePart2OldHolder(LayoutInflater.from(mContext).inflate(R.layout.item_chat_room_nearby_old, parent, false));
    }

    /**
     * Replaces the list and redraws all visible rows.
     */
    public void setData(ArrayList<NearBy.User> list) {
        this.mList = list;
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ChatInvitePart2OldHolder holder, final int position) {
        NearBy.User act = mList.get(position);
        // An avatar starting with "http" is used as is, and any other non-empty value is appended
        // to the fixed base URL. An empty or missing avatar falls back to a gender default.
        if (FormatUtil.isNotEmpty(act.getAvatar())) {
            if (act.getAvatar().startsWith("http")) {
                ImageUtil.showImg(mContext, act.getAvatar(), holder.icon, true);
            } else {
                // relative avatar paths are resolved against the avatar CDN
                ImageUtil.showImg(mContext, "https://avatar-cdn.example/user/avatar/v1/" + act.getAvatar(), holder.icon, true);
            }
        } else {
            // Gender code 2 selects default_girl, and every other value selects default_boy.
            if (act.getGender() == 2) {
                ImageUtil.showImg(mContext, R.drawable.default_girl, holder.icon, true);
            } else {
                ImageUtil.showImg(mContext, R.drawable.default_boy, holder.icon, true);
            }
        }
        holder.title.setText(FormatUtil.subString(act.getNickName(), 4));
        // The subtitle is the age plus a space when the age is non-null, then the location or the
        // fixed placeholder. For example, age 22 with location "Hangzhou" gives "22 Hangzhou".
        StringBuilder sb = new StringBuilder();
        if (act.getAge() != null) {
            sb.append(act.getAge()).append(" ");
        }
        if (act.getLocation() != null) {
            sb.append(act.getLocation());
        } else {
            sb.append("未知");
        }
        holder.subtitle.setText(sb.toString());
        holder.count.setText(act.getSpeakerCount());
        // Both branches are needed because recycled holders keep the drawable from their earlier
        // row.
        if (act.isSelected()) {
            holder.clickIcon.setImageResource(R.drawable.radius_checked_old);
        } else {
            holder.clickIcon.setImageResource(R.drawable.radius_unchecked_old);
        }
        holder.amount.setText(act.getDiamond());

        // The listener is replaced on every bind and carries the position from that bind. Without
        // a handler, taps do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickHandler != null) {
                    onItemClickHandler.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Zero rows for a null list.
        return mList == null ? 0 : mList.size();
    }

    /**
     * Finds the row's child views once per inflated row.
     */
    static class ChatInvitePart2OldHolder extends RecyclerView.ViewHolder {

        ImageView icon, clickIcon;
        TextView title, subtitle, count, amount;

        private ChatInvitePart2OldHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_icon);
            title = itemView.findViewById(R.id.item_title);
            subtitle = itemView.findViewById(R.id.item_title_sub);
            count = itemView.findViewById(R.id.item_count);
            clickIcon = itemView.findViewById(R.id.item_click);
            amount = itemView.findViewById(R.id.item_amount);
        }
    }
}
