/*
 * Lists live-room members with the item_chat_room_all_old layout: an avatar, a shortened nickname,
 * an age and location line, and four action views. The speaking ban is shown only through the
 * background of the first action view, with no text. There are five tap targets, the avatar plus
 * the four action views, and each passes its bind-time position to its own OnItemClickHandler,
 * skipped when that handler is null. Data comes in by reference through the constructor or
 * setData.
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

/**
 * 直播间全部成员旧适配器
 */
public class YDY_ChatAllOldAdapter extends RecyclerView.Adapter<YDY_ChatAllOldAdapter.ChatAllOldHolder> {

    private ArrayList<ChatMessage> mList;
    private Context mContext;

    /**
     * Handler order maps to tap targets: onItemClickHandler for the avatar, then 1 to 4 for
     * item_fun1 to item_fun4.
     */
    private OnItemClickHandler onItemClickHandler, onItemClickHandler1, onItemClickHandler2;

    private OnItemClickHandler onItemClickHandler3, onItemClickHandler4;

    public YDY_ChatAllOldAdapter(Context context, ArrayList<ChatMessage> dataList, OnItemClickHandler onItemClickHandler,
                              OnItemClickHandler onItemClickHandler1, OnItemClickHandler onItemClickHandler2,
                              OnItemClickHandler onItemClickHandler3, OnItemClickHandler onItemClickHandler4) {

        this.mList = dataList;
        this.mContext = context;
        this.onItemClickHandler = onItemClickHandler;
        this.onItemClickHandler1 = onItemClickHandler1;
        this.onItemClickHandler2 = onItemClickHandler2;
        this.onItemClickHandler3 = onItemClickHandler3;
        this.onItemClickHandler4 = onItemClickHandler4;
    }

    @NonNull
    @Override
    public ChatAllOldHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // There is a single row layout, so viewType is not used.
        return new ChatAllOldHolder(LayoutInflater.from(mContext).inflate(R.layout.item_chat_room_all_old, parent, false));
    }

    /**
     * Swaps the list reference and redraws all rows; no diffing is done.
     */
    public void setData(ArrayList<ChatMessage> dataList) {
        this.mList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ChatAllOldHolder holder, int position) {
        //获取数据源中的数据
        ChatMessage info = mList.get(position);

        // A non-empty avatar starting with http is used as given. Any other non-empty value is
        // appended to the avatar CDN base, so b.png becomes …/v1/b.png.
        if (FormatUtil.isNotEmpty(info.getAvatar())) {
            if (info.getAvatar().startsWith("http")){
                ImageUtil.showImg(mContext, info.getAvatar(), holder.icon, true);
            } else {
                ImageUtil.showImg(mContext, "https://cdn.example/user/avatar/v1/" + info.getAvatar(), holder.icon, true);
            }
        } else {
            // When the avatar is empty, gender 2 loads the girl default and any other gender loads
            // the boy default.
            if (info.getGender() == 2) {
                ImageUtil.showImg(mContext, R.drawable.default_girl, holder.icon, true);
            } else {
                ImageUtil.showImg(mContext, R.drawable.default_boy, holder.icon, true);
            }
        }



        // The nickname is shortened by FormatUtil.subString with a limit of 4.
        holder.title.setText(FormatUtil.subString(info.getNickName(), 4));

        // Age and location are joined by a single space instead of " | ". Age 30 with no location
        // gives "30 未知"; no age gives only the location or 未知.
        StringBuilder builder = new StringBuilder();
        if (info.getAge() != null) {
            builder.append(info.getAge());
            builder.append(" ");
        }
        if (info.getLocation() != null) {
            builder.append(info.getLocation());
        } else {
            builder.append("未知");
        }
        holder.titleSub.setText(builder.toString());

        // Only the background of fun1View shows the ban state. Both branches set it, so recycled
        // rows are always overwritten.
        if (info.isSpeakerForbidden()) {
            holder.fun1View.setBackgroundResource(R.drawable.bg_online_tag0);
        } else {
            holder.fun1View.setBackgroundResource(R.drawable.bg_online_tag1);
        }

        // All five listeners are set again on each bind and capture this bind's position.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != onItemClickHandler) {
                    onItemClickHandler.onItemClick(position);
                }
            }
        });
        holder.fun1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != onItemClickHandler1) {
                    onItemClickHandler1.onItemClick(position);
                }
            }
        });
        holder.fun2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != onItemClickHandler2) {
                    onItemClickHandler2.onItemClick(position);
                }
            }
        });
        holder.fun3View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != onItemClickHandler3) {
                    onItemClickHandler3.onItemClick(position);
                }
            }
        });
        holder.fun4View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != onItemClickHandler4) {
                    onItemClickHandler4.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder is never reached with it.
        return mList == null ? 0 : mList.size();
    }

    /**各种Holder**/

    static class ChatAllOldHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        TextView titleSub;

        /**
         * fun1View is a plain View here because the ban state is shown only by its background, not
         * by text.
         */
        View fun1View, fun2View, fun3View, fun4View;

        private ChatAllOldHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_icon);
            title = itemView.findViewById(R.id.item_title);
            titleSub = itemView.findViewById(R.id.item_title_sub);

            fun1View = itemView.findViewById(R.id.item_fun1);
            fun2View = itemView.findViewById(R.id.item_fun2);
            fun3View = itemView.findViewById(R.id.item_fun3);
            fun4View = itemView.findViewById(R.id.item_fun4);
        }
    }
}
