/*
 * Lists the members of a live room, one row per ChatMessage, with an avatar, a shortened nickname,
 * an age and location line, and four action controls. The first control shows the member's
 * speaking ban as both text and background. There are five tap targets, the avatar plus the four
 * controls, and each reports the bind-time position to its own OnItemClickHandler; any handler may
 * be null. The list is kept by reference and replaced only through setData.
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
 * 直播间全部成员适配器
 */
public class YDY_ChatAllAdapter extends RecyclerView.Adapter<YDY_ChatAllAdapter.ChatAllHolder> {

    private ArrayList<ChatMessage> mList;
    private Context mContext;

    /**
     * Handlers map to tap targets in order: onItemClickHandler for the avatar, then 1 to 4 for
     * item_fun1 to item_fun4. A null handler makes its target ignore taps.
     */
    private OnItemClickHandler onItemClickHandler, onItemClickHandler1, onItemClickHandler2;

    private OnItemClickHandler onItemClickHandler3, onItemClickHandler4;

    public YDY_ChatAllAdapter(Context context, ArrayList<ChatMessage> dataList, OnItemClickHandler onItemClickHandler,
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
    public ChatAllHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is ignored.
        return new ChatAllHolder(LayoutInflater.from(mContext).inflate(R.layout.item_chat_room_all, parent, false));
    }

    public void setData(ArrayList<ChatMessage> dataList) {
        this.mList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ChatAllHolder holder, int position) {
        //获取数据源中的数据
        ChatMessage info = mList.get(position);

        // If FormatUtil reports a non-empty avatar, a value starting with http is loaded as given.
        // Any other value is appended to the avatar CDN base, so a.jpg becomes …/v1/a.jpg. The
        // final true flag is passed the same way for URL and drawable sources.
        if (FormatUtil.isNotEmpty(info.getAvatar())) {
            if (info.getAvatar().startsWith("http")){
                ImageUtil.showImg(mContext,info.getAvatar(), holder.icon, true);
            } else {
                ImageUtil.showImg(mContext, "https://cdn.example/user/avatar/v1/" + info.getAvatar(), holder.icon, true);
            }
        } else {
            // With no avatar, gender 2 picks the girl default and any other value picks the boy
            // default.
            if (info.getGender() == 2) {
                ImageUtil.showImg(mContext, R.drawable.default_girl, holder.icon, true);
            } else {
                ImageUtil.showImg(mContext, R.drawable.default_boy, holder.icon, true);
            }
        }

        // The nickname is passed through FormatUtil.subString with a limit of 4 before display.
        holder.title.setText(FormatUtil.subString(info.getNickName(), 4));

        // The subtitle is the age plus " | " when getAge is not null, then the location or 未知. Age
        // 25 with no location gives "25 | 未知"; a location alone gives just the location.
        StringBuilder builder = new StringBuilder();
        if (info.getAge() != null) {
            builder.append(info.getAge());
            builder.append(" | ");
        }
        if (info.getLocation() != null) {
            builder.append(info.getLocation());
        } else {
            builder.append("未知");
        }
        holder.titleSub.setText(builder.toString());

        // Both branches set the label and the background, so a recycled row never carries the
        // previous member's ban state.
        if (info.isSpeakerForbidden()) {
            holder.fun1Text.setText("已禁言");
            holder.fun1Text.setBackgroundResource(R.drawable.bg_online_all_tag0);
        } else {
            holder.fun1Text.setText("禁言");
            holder.fun1Text.setBackgroundResource(R.drawable.bg_online_all_tag1);
        }

        // Listeners are replaced on every bind, so a recycled row drops its earlier ones. Each
        // listener captures this bind's position.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != onItemClickHandler) {
                    onItemClickHandler.onItemClick(position);
                }
            }
        });
        holder.fun1Text.setOnClickListener(new View.OnClickListener() {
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
        // A null list is treated as empty.
        return mList == null ? 0 : mList.size();
    }

    /**各种Holder**/

    static class ChatAllHolder extends RecyclerView.ViewHolder {
        /**
         * fun1Text is a TextView because it gets a ban label. The other three controls are only
         * clicked, so plain View fields are enough.
         */
        ImageView icon;
        TextView title;
        TextView titleSub;

        TextView fun1Text;
        View fun2View, fun3View, fun4View;

        private ChatAllHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_icon);
            title = itemView.findViewById(R.id.item_title);
            titleSub = itemView.findViewById(R.id.item_title_sub);

            fun1Text = itemView.findViewById(R.id.item_fun1);
            fun2View = itemView.findViewById(R.id.item_fun2);
            fun3View = itemView.findViewById(R.id.item_fun3);
            fun4View = itemView.findViewById(R.id.item_fun4);
        }
    }
}
