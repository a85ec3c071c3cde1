/*
 * Shows a list of ChatMessage entries in a RecyclerView as rows of the item_chat_room_in_old
 * layout. Each row has an avatar, a nickname, an age-and-location line, a status label chosen by
 * isSpeakerApply, and an amount. The caller supplies the list and an OnItemClickHandler, and
 * setData swaps the list and redraws the rows. Binding fills a row from the entry at its position.
 * A tap on the row's item_click view hands that position back to the handler.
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
import com.fenrora.yiduiyuan.response.socketResponse.ChatMessage;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.util.ArrayList;

public class YDY_ChatInvitePart1OldAdapter extends RecyclerView.Adapter<YDY_ChatInvitePart1OldAdapter.ChatInvitePart1OldHolder> {

    /**
     * Used both to inflate rows and to load images through ImageUtil.
     */
    private Context mContext;

    /**
     * Held by reference, not copied, so edits the caller makes to this list show only after
     * setData or another notify call. It may be null, which getItemCount treats as empty.
     */
    private ArrayList<ChatMessage> mList;
    private OnItemClickHandler onItemClickHandler;



    public YDY_ChatInvitePart1OldAdapter(Context context, ArrayList<ChatMessage> list, OnItemClickHandler handler) {
        this.mList = list;
        this.mContext = context;
        this.onItemClickHandler = handler;
    }

    @NonNull
    @Override
    public ChatInvitePart1OldHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChatInvitePart1OldHolder(LayoutInflater.from(mContext).inflate(R.layout.item_chat_room_in_old, parent, false));
    }

    /**
     * Replaces the whole list and calls notifyDataSetChanged, so every visible row is rebound, not
     * only the ones that changed.
     */
    public void setData(ArrayList<ChatMessage> list) {
        this.mList = list;
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ChatInvitePart1OldHolder holder, final int position) {
        ChatMessage act = mList.get(position);
        // The avatar source is picked in this order: a value starting with "http" is loaded as is,
        // any other non-empty value is appended to the fixed base URL, and an empty value falls
        // back to a bundled default chosen by gender.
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
        // The subtitle is the age and a space, then the location, or a fixed placeholder when the
        // location is null. For example, age 25 with location "Beijing" gives "25 Beijing", age 25
        // with no location gives "25 " plus the placeholder, and with neither only the placeholder
        // shows.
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
        // Both branches set the text because a recycled holder still shows whatever the previous
        // row left there.
        if (act.isSpeakerApply()) {
            holder.status.setText("已申请");
        } else {
            holder.status.setText("未申请");
        }
        holder.amount.setText(act.getDiamond());

        // This new listener replaces the one from the holder's previous binding. It passes the
        // position captured at bind time, and taps are ignored when no handler was given.
        holder.clickArea.setOnClickListener(new View.OnClickListener() {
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
        // A null list counts as empty, so the adapter can be created before any data arrives.
        return mList == null ? 0 : mList.size();
    }

    /**
     * Looks up each child view once when a row is inflated, so binding does not search the view
     * tree again.
     */
    static class ChatInvitePart1OldHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView title, subtitle, status, amount;
        View clickArea;

        private ChatInvitePart1OldHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_icon);
            title = itemView.findViewById(R.id.item_title);
            subtitle = itemView.findViewById(R.id.item_title_sub);
            status = itemView.findViewById(R.id.item_status);
            amount = itemView.findViewById(R.id.item_amount);
            clickArea = itemView.findViewById(R.id.item_click);
        }
    }
}
