/*
 * Shows Familiar.User entries as rows of the item_chat_room_nearby_old layout, and uses the _old
 * checked and unchecked drawables for the selection mark. Binding mirrors
 * YDY_ChatInvitePart3Adapter. The avatar is a list of which only the first element is shown, with
 * a gender default when it is null or empty. The subtitle joins age and location. The mark follows
 * each entry's isSelected flag, which this adapter never changes, so selection changes appear
 * after the entries are updated and setData or a notify method is called. A row tap reports its
 * bound position to the OnItemClickHandler.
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
import com.fenrora.yiduiyuan.response.socketResponse.Familiar;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.util.ArrayList;

public class YDY_ChatInvitePart3OldAdapter extends RecyclerView.Adapter<YDY_ChatInvitePart3OldAdapter.ChatInvitePart3OldHolder> {

    private Context mContext;

    /**
     * Held by reference, not copied. A null list counts as empty.
     */
    private ArrayList<Familiar.User> mList;
    private OnItemClickHandler onItemClickHandler;

    public YDY_ChatInvitePart3OldAdapter(Context context, ArrayList<Familiar.User> list, OnItemClickHandler handler) {
        this.mList = list;
        this.mContext = context;
        this.onItemClickHandler = handler;
    }

    @NonNull
    @Override
    public ChatInvitePart3OldHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChatInvitePart3OldHolder(LayoutInflater.from(mContext).inflate(R.layout.item_chat_room_nearby_old, parent, false));
    }

    /**
     * Replaces the list and redraws all visible rows.
     */
    public void setData(ArrayList<Familiar.User> list) {
        this.mList = list;
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ChatInvitePart3OldHolder holder, final int position) {
        Familiar.User act = mList.get(position);
        // Reads only the first avatar element, as a String. A value with the "http" prefix loads
        // directly, and any other value is appended to the fixed base URL. A null or empty list
        // falls back to a gender default.
        if (act.getAvatar() != null && act.getAvatar().size() > 0) {
            String value = (String) act.getAvatar().get(0);
            if (value.startsWith("http")) {
                ImageUtil.showImg(mContext, value, holder.icon, true);
            } else {
                // relative avatar paths are resolved against the avatar CDN
                ImageUtil.showImg(mContext, "https://avatar-cdn.example/user/avatar/v1/" + value, holder.icon, true);
            }
        } else {
            // Gender code 2 picks default_girl, and any other value picks default_boy.
            if (act.getGender() == 2) {
                ImageUtil.showImg(mContext, R.drawable.default_girl, holder.icon, true);
            } else {
                ImageUtil.showImg(mContext, R.drawable.default_boy, holder.icon, true);
            }
        }
        holder.title.setText(FormatUtil.subString(act.getNickName(), 4));
        // For example, age 35 with location "Chengdu" gives "35 Chengdu". A null age drops the age
        // and its space, and a null location is replaced by the fixed placeholder.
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
        // Each state sets its drawable because a recycled holder would otherwise show the previous
        // row's mark.
        if (act.isSelected()) {
            holder.clickIcon.setImageResource(R.drawable.radius_checked_old);
        } else {
            holder.clickIcon.setImageResource(R.drawable.radius_unchecked_old);
        }
        holder.amount.setText(act.getDiamond());

        // Each bind replaces the listener on the whole row and captures that bind's position. With
        // no handler, taps do nothing.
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
        // Zero rows when the list is null.
        return mList == null ? 0 : mList.size();
    }

    /**
     * Caches the row's child views once per inflated row.
     */
    static class ChatInvitePart3OldHolder extends RecyclerView.ViewHolder {

        ImageView icon, clickIcon;
        TextView title, subtitle, count, amount;

        private ChatInvitePart3OldHolder(View itemView) {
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
