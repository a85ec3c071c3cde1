/*
 * Shows NearBy.User entries as selectable rows of the item_chat_room_nearby layout. Each row has
 * an avatar, a nickname, an age-and-location line, a count, a checked or unchecked mark, an
 * optional tag view and an amount. The mark and the tag come straight from each entry's isSelected
 * and isShowGood flags. The adapter never changes these flags itself, so a new selection shows
 * only after the entries are updated and setData or a notify method is called. A tap anywhere on
 * the row passes its bound position to the OnItemClickHandler.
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

public class YDY_ChatInvitePart2Adapter extends RecyclerView.Adapter<YDY_ChatInvitePart2Adapter.ChatInvitePart2Holder> {

    private Context mContext;

    /**
     * Held by reference, not copied, so changes the caller makes show only after a notify call. It
     * may be null, which getItemCount treats as empty.
     */
    private ArrayList<NearBy.User> mList;
    private OnItemClickHandler onItemClickHandler;

    public YDY_ChatInvitePart2Adapter(Context context, ArrayList<NearBy.User> list, OnItemClickHandler handler) {
        this.mList = list;
        this.mContext = context;
        this.onItemClickHandler = handler;
    }

    @NonNull
    @Override
    public ChatInvitePart2Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChatInvitePart2Holder(LayoutInflater.from(mContext).inflate(R.layout.item_chat_room_nearby, parent, false));
    }

    /**
     * Swaps in a new list and rebinds every visible row through notifyDataSetChanged.
     */
    public void setData(ArrayList<NearBy.User> list) {
        this.mList = list;
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ChatInvitePart2Holder holder, final int position) {
        NearBy.User act = mList.get(position);
        // A value starting with "http" loads directly, and any other non-empty value is appended
        // to the fixed base URL. An empty value falls through to the gender default below.
        if (FormatUtil.isNotEmpty(act.getAvatar())) {
            if (act.getAvatar().startsWith("http")) {
                ImageUtil.showImg(mContext, act.getAvatar(), holder.icon, true);
            } else {
                // relative avatar paths are resolved against the avatar CDN
                ImageUtil.showImg(mContext, "https://avatar-cdn.example/user/avatar/v1/" + act.getAvatar(), holder.icon, true);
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
        // Builds "age location". For example, age 30 and location "Shanghai" give "30 Shanghai",
        // and a null location puts the fixed placeholder in its place, after the age and its space
        // if an age is present.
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
        // Each state sets its own drawable, because a recycled holder would otherwise keep the
        // mark of the row it showed before.
        if (act.isSelected()) {
            holder.clickIcon.setImageResource(R.drawable.radius_checked);
        } else {
            holder.clickIcon.setImageResource(R.drawable.radius_unchecked);
        }
        // GONE rather than INVISIBLE, so the hidden tag also gives up its space in the row.
        if (act.isShowGood()) {
            holder.iconTag.setVisibility(View.VISIBLE);
        } else {
            holder.iconTag.setVisibility(View.GONE);
        }
        holder.amount.setText(act.getDiamond());

        // The whole row is the tap target here. Each bind replaces the old listener and reports
        // the position captured at bind time, or does nothing when no handler was given.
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
        // A null list gives zero rows, so onBindViewHolder is never reached with it.
        return mList == null ? 0 : mList.size();
    }

    /**
     * Caches the row's child views once at inflation. iconTag is a plain View because only its
     * visibility is changed.
     */
    static class ChatInvitePart2Holder extends RecyclerView.ViewHolder {

        View iconTag;
        ImageView icon, clickIcon;
        TextView title, subtitle, count, amount;

        private ChatInvitePart2Holder(View itemView) {
            super(itemView);
            iconTag = itemView.findViewById(R.id.item_icon_tag);
            icon = itemView.findViewById(R.id.item_icon);
            title = itemView.findViewById(R.id.item_title);
            subtitle = itemView.findViewById(R.id.item_title_sub);
            count = itemView.findViewById(R.id.item_count);
            clickIcon = itemView.findViewById(R.id.item_click);
            amount = itemView.findViewById(R.id.item_amount);
        }
    }
}
