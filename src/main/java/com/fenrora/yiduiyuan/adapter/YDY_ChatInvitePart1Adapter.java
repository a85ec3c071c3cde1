/*
 * Lists chat room users in one fixed row layout. Each row shows the avatar, a shortened nickname,
 * an age and location line, an applied or not-applied status, and a diamond amount. The list is
 * held by reference, and setData swaps it and redraws all rows. A tap anywhere on a row's click
 * area reports the row's position to the optional OnItemClickHandler.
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

public class YDY_ChatInvitePart1Adapter extends RecyclerView.Adapter<YDY_ChatInvitePart1Adapter.ChatInvitePart1ViewHolder>{

    private ArrayList<ChatMessage> mList;
    private Context mContext;

    private OnItemClickHandler onItemClickHandler;

    public YDY_ChatInvitePart1Adapter(Context context, ArrayList<ChatMessage> list,OnItemClickHandler handler) {
        mList = list;
        mContext = context;
        onItemClickHandler = handler;
    }

    @Override
    @NonNull
    public ChatInvitePart1ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Every row uses item_chat_room_in, and the view type argument is ignored.
        return new ChatInvitePart1ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_chat_room_in, viewGroup, false));
    }

    /**
     * Swaps the list reference without copying and redraws every row. Passing null empties the
     * list.
     */
    public void setData(ArrayList<ChatMessage> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ChatInvitePart1ViewHolder holder,final int position) {
        ChatMessage chatMessage = mList.get(position);
        // An avatar starting with "http" is used as given. Any other non-empty value is added
        // after a fixed host prefix. With no avatar, gender 2 gets the girl default and anything
        // else the boy default.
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
        // The nickname is passed through FormatUtil.subString with 4 before display.
        holder.titleText.setText(FormatUtil.subString(chatMessage.getNickName(), 4));
        // Builds the line under the name from age and location. For example, age 25 with no
        // location gives "25 " followed by the unknown label, and no age with location "X" gives
        // just "X".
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
        // Both branches set the text and its color, so recycled rows never keep the other state's
        // color.
        if (chatMessage.isSpeakerApply()) {
            holder.statusText.setText("已申请");
            holder.statusText.setTextColor(mContext.getResources().getColor(R.color.color_new_other));
        } else {
            holder.statusText.setText("未申请");
            holder.statusText.setTextColor(mContext.getResources().getColor(R.color.color_new_other2));
        }
        holder.amountText.setText(chatMessage.getDiamond());
        // The listener is set again on every bind and reports the position captured at this bind.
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
        // A null list counts as empty, so onBindViewHolder never reads from a null list.
        return (mList == null) ? 0 : mList.size();
    }

    static class ChatInvitePart1ViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView titleText;
        TextView titleSubText;
        TextView statusText;
        TextView amountText;
        View clickView;

        private ChatInvitePart1ViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.item_icon);
            titleText = (TextView) view.findViewById(R.id.item_title);
            titleSubText = (TextView) view.findViewById(R.id.item_title_sub);
            statusText = (TextView) view.findViewById(R.id.item_status);
            amountText = (TextView) view.findViewById(R.id.item_amount);
            clickView = view.findViewById(R.id.item_click);
        }
    }
}
