/*
 * Lists chat room users in the same item_chat_room_in row as the older invite list. The one
 * addition is an icon tag whose visibility follows each message's isShowGood flag. Each row shows
 * the avatar, a shortened nickname, an age and location line, an applied or not-applied status,
 * and a diamond amount. setData swaps the list reference and redraws everything. Taps on a row's
 * click area report the bound position to the optional handler.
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

public class YDY_ChatInvitePart1NewAdapter extends RecyclerView.Adapter<YDY_ChatInvitePart1NewAdapter.ChatInvitePart1NewViewHolder>{

    private ArrayList<ChatMessage> mList;
    private Context mContext;

    private OnItemClickHandler onItemClickHandler;

    public YDY_ChatInvitePart1NewAdapter(Context context, ArrayList<ChatMessage> list, OnItemClickHandler handler) {
        mList = list;
        mContext = context;
        onItemClickHandler = handler;
    }

    @Override
    @NonNull
    public ChatInvitePart1NewViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // A single layout serves all rows, so the view type argument is ignored. The layout must
        // contain item_icon_tag for the extra tag view.
        return new ChatInvitePart1NewViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_chat_room_in, viewGroup, false));
    }

    /**
     * Replaces the list reference without copying and refreshes all rows. A null list makes
     * getItemCount return 0.
     */
    public void setData(ArrayList<ChatMessage> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ChatInvitePart1NewViewHolder holder, final int position) {
        ChatMessage chatMessage = mList.get(position);
        // Full "http" URLs load as given, and other non-empty values get the fixed avatar host
        // prefix. Empty values fall back to a default chosen by gender, where 2 means the girl
        // image.
        if (FormatUtil.isNotEmpty(chatMessage.getAvatar())) {
            if (chatMessage.getAvatar().startsWith("http")){
                ImageUtil.showImg(mContext, chatMessage.getAvatar(), holder.icon,true);
            }else {
                ImageUtil.showImg(mContext, "https://a-cdn.avatars.example/user/avatar/v1/" + chatMessage.getAvatar(), holder.icon,true);
            }
        } else {
            if (chatMessage.getGender() == 2) {
                ImageUtil.showImg(mContext, R.drawable.default_girl, holder.icon,true);
            } else {
                ImageUtil.showImg(mContext, R.drawable.default_boy, holder.icon,true);
            }
        }
        // The nickname goes through FormatUtil.subString with 4 before display.
        holder.titleText.setText(FormatUtil.subString(chatMessage.getNickName(), 4));
        // Age, then a space, then location. A missing location becomes the unknown label, so age
        // 30 alone reads "30 " plus that label.
        StringBuilder builder = new StringBuilder();
        if (chatMessage.getAge() != null) {
            builder.append(chatMessage.getAge());
            builder.append(" ");
        }
        if (chatMessage.getLocation() != null) {
            builder.append(chatMessage.getLocation());
        } else {
            builder.append("未知");
        }
        holder.titleSubText.setText(builder.toString());
        // Each branch sets both the text and the color, so a recycled row always gets the color
        // matching its status.
        if (chatMessage.isSpeakerApply()) {
            holder.statusText.setText("已申请");
            holder.statusText.setTextColor(mContext.getResources().getColor(R.color.color_new_other));
        } else {
            holder.statusText.setText("未申请");
            holder.statusText.setTextColor(mContext.getResources().getColor(R.color.color_new_other2));
        }
        holder.amountText.setText(chatMessage.getDiamond());
        // Both branches set visibility, so a recycled row never keeps the tag from an earlier
        // record.
        if (chatMessage.isShowGood()){
            holder.iconTag.setVisibility(View.VISIBLE);
        }else{
            holder.iconTag.setVisibility(View.GONE);
        }
        // Set on every bind; it reports the position captured at bind time.
        holder.clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onItemClickHandler!=null){
                    onItemClickHandler.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Null-safe count, which keeps RecyclerView from asking to bind rows before a list exists.
        return (mList == null) ? 0 : mList.size();
    }

    /**
     * Caches the row views once per holder. It adds iconTag to the fields used by the older invite
     * list holder, and that view is looked up from item_icon_tag.
     */
    static class ChatInvitePart1NewViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView titleText;
        TextView titleSubText;
        TextView statusText;
        TextView amountText;
        View clickView;
        View iconTag;

        private ChatInvitePart1NewViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.item_icon);
            titleText = (TextView) view.findViewById(R.id.item_title);
            titleSubText = (TextView) view.findViewById(R.id.item_title_sub);
            statusText = (TextView) view.findViewById(R.id.item_status);
            amountText = (TextView) view.findViewById(R.id.item_amount);
            clickView = view.findViewById(R.id.item_click);
            iconTag=view.findViewById(R.id.item_icon_tag);
        }
    }
}
