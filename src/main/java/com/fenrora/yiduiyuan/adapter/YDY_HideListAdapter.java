/*
 * Shows hidden message senders as blurred avatars, with the final row replaced by a lock image
 * instead of a sender. Every row, including the lock row, reports clicks to the single handler
 * with its bind-time position. setData swaps the backing list and redraws all rows.
 */
package com.fenrora.yiduiyuan.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.response.socketResponse.Message;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.util.ArrayList;

public class YDY_HideListAdapter extends RecyclerView.Adapter<HideListViewHolder> {

    /**
     * Log tag for the debug line written on each bind of a sender row.
     */
    private final static String TAG = "MessageAdapter";
    private ArrayList<Message> mList;
    private Context mContext;
    private OnItemClickHandler onItemClickHandler;

    public YDY_HideListAdapter(Context mContext, ArrayList<Message> mList, OnItemClickHandler onItemClickHandler) {
        this.mList = mList;
        this.mContext = mContext;
        this.onItemClickHandler = onItemClickHandler;
    }

    @Override
    @NonNull
    public HideListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new HideListViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_message_hide, viewGroup, false));
    }


    public void setData(ArrayList<Message> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull HideListViewHolder holder, int i) {
        final int position = i;
        // The last position always shows the lock, so its Message is never read; with a one-item
        // list that single row is the lock.
        if (position == (mList.size() - 1)) {
            holder.lock.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the avatar's space in the layout.
            holder.icon.setVisibility(View.INVISIBLE);
        } else {
            holder.lock.setVisibility(View.GONE);
            holder.icon.setVisibility(View.VISIBLE);
            Message message = mList.get(i);
            Log.d(TAG, "onBindViewHolder: " + message.getMsgType() + " " + message.getNickName());
            if (FormatUtil.isNotEmpty(message.getAvatar())) {
                if (message.getAvatar().startsWith("http")) {
                    ImageUtil.showBlurImg(mContext, message.getAvatar(), holder.icon);
                } else {
                    ImageUtil.showBlurImg(mContext, "https://cdn.example/user/avatar/v1/" + message.getAvatar(), holder.icon);
                }
            } else {
                // Without an avatar a default drawable is picked by gender: 2 selects the girl
                // image, any other value the boy image.
                if (message.getGender() == 2) {
                    ImageUtil.showBlurImg(mContext, R.drawable.default_girl, holder.icon);
                } else {
                    ImageUtil.showBlurImg(mContext, R.drawable.default_boy, holder.icon);
                }
            }
        }
        // Set on every row, so the lock row is clickable too.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickHandler.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }
}
