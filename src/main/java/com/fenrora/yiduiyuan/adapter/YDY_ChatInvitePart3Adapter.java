/*
 * Shows Familiar.User entries as selectable rows, using the item_chat_room_nearby layout that
 * YDY_ChatInvitePart2Adapter also uses. It differs from that adapter in two ways: the avatar is a
 * list of which only the first element is shown, and the item_icon_tag view is never looked up, so
 * it keeps whatever visibility the layout gives it. The selection mark follows each entry's
 * isSelected flag, which this adapter never changes. Updating the flags and then calling setData
 * or a notify method redraws the rows, and a row tap passes its bound position to the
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
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.response.socketResponse.Familiar;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.util.ArrayList;

public class YDY_ChatInvitePart3Adapter extends RecyclerView.Adapter<YDY_ChatInvitePart3Adapter.ChatInvitePart3Holder> {

    private Context mContext;

    /**
     * Held by reference, not copied. A null list counts as empty.
     */
    private ArrayList<Familiar.User> mList;
    private OnItemClickHandler onItemClickHandler;

    public YDY_ChatInvitePart3Adapter(Context context, ArrayList<Familiar.User> list, OnItemClickHandler handler) {
        this.mList = list;
        this.mContext = context;
        this.onItemClickHandler = handler;
    }

    @NonNull
    @Override
    public ChatInvitePart3Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChatInvitePart3Holder(LayoutInflater.from(mContext).inflate(R.layout.item_chat_room_nearby, parent, false));
    }

    /**
     * Swaps the list and rebinds every visible row.
     */
    public void setData(ArrayList<Familiar.User> list) {
        this.mList = list;
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ChatInvitePart3Holder holder, final int position) {
        Familiar.User act = mList.get(position);
        // Only the first avatar element is used, cast to String. It loads as is when it starts
        // with "http", otherwise it is appended to the fixed base URL. A null or empty avatar list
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
            // Gender code 2 selects default_girl, and other values select default_boy.
            if (act.getGender() == 2) {
                ImageUtil.showImg(mContext, R.drawable.default_girl, holder.icon, true);
            } else {
                ImageUtil.showImg(mContext, R.drawable.default_boy, holder.icon, true);
            }
        }
        holder.title.setText(FormatUtil.subString(act.getNickName(), 4));
        // Age and a space come first when the age is non-null, then the location or the fixed
        // placeholder. For example, age 28 with no location gives "28 " followed by the
        // placeholder.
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
        // Both states are set explicitly because recycled holders keep the previous row's
        // drawable.
        if (act.isSelected()) {
            holder.clickIcon.setImageResource(R.drawable.radius_checked);
        } else {
            holder.clickIcon.setImageResource(R.drawable.radius_unchecked);
        }
        holder.amount.setText(act.getDiamond());

        // The whole row takes taps. Each bind installs a new listener with the position from that
        // bind, and it does nothing when no handler was given.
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
        // A null list gives zero rows.
        return mList == null ? 0 : mList.size();
    }

    /**
     * Resolves the row's child views once at inflation, leaving out the tag view that the shared
     * layout contains.
     */
    static class ChatInvitePart3Holder extends RecyclerView.ViewHolder {

        ImageView icon, clickIcon;
        TextView title, subtitle, count, amount;

        private ChatInvitePart3Holder(View itemView) {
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
