/*
 * Binds a list of room entries to rows of the item_xq_other layout, showing a guest avatar, a
 * title and a subtitle built from age and location. The caller supplies the list and an optional
 * click handler when building the adapter. setData swaps in a new list and redraws every row. Each
 * row click passes the position of that row's last bind to the handler.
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
import com.fenrora.yiduiyuan.response.socketResponse.XQList;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.util.ArrayList;

public class YDY_XQRoomListAdapter extends RecyclerView.Adapter<YDY_XQRoomListAdapter.RoomItemHolder> {
    private ArrayList<XQList.RoomList> mList;
    private Context mContext;
    private OnItemClickHandler onItemClickHandler;

    /**
     * The list may be null; getItemCount then reports zero rows, so nothing is bound.
     */
    public YDY_XQRoomListAdapter(Context context, ArrayList<XQList.RoomList> list, OnItemClickHandler onItemClickHandler) {
        this.mList = list;
        this.mContext = context;
        this.onItemClickHandler = onItemClickHandler;
    }

    @NonNull
    @Override
    public RoomItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RoomItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_xq_other, parent, false));
    }

    /**
     * Replaces the whole list and redraws every row through notifyDataSetChanged, so no per-item
     * animations run; passing null empties the list.
     */
    public void setData(ArrayList<XQList.RoomList> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RoomItemHolder holder, final int position) {
        XQList.RoomList item = mList.get(position);
        // The owner name is only a first value for the title: it is overwritten by the guest
        // nickname below, or the title is hidden when there is no nickname.
        holder.title.setText(item.getOwnerName());
        // Avatar source: a value starting with "http" is loaded as given, any other non-null value
        // is appended to the avatar host path, and null falls back to the bundled logo_avatar_new
        // drawable. All three calls pass the same 4 dp value converted to pixels.
        if (item.getGuestAvatar() != null) {
            if (item.getGuestAvatar().startsWith("http")) {
                ImageUtil.showImg(mContext, item.getGuestAvatar(), holder.icon, false, FormatUtil.Dp2Px(mContext, 4.0F));
            } else {
                ImageUtil.showImg(mContext, "https://avatar-cdn.example/user/avatar/v1/mid_" + item.getGuestAvatar(), holder.icon, false, FormatUtil.Dp2Px(mContext, 4.0F));
            }
        } else {
            ImageUtil.showImg(mContext, R.drawable.logo_avatar_new, holder.icon, false, FormatUtil.Dp2Px(mContext, 4.0F));
        }
        // 用户昵称
        if (FormatUtil.isNotEmpty(item.getGuestNickName())) {
            holder.title.setVisibility(View.VISIBLE);
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.title.setText(item.getGuestNickName());
            // Subtitle examples: age 28 with location L gives "28岁 | L"; age 0 gives "未知 | L"; a
            // null location puts "未知" after the separator.
            StringBuilder sb = new StringBuilder();
            if (item.getGuestAge() != 0) {
                sb.append(item.getGuestAge()).append("岁 | ");
            } else {
                sb.append("未知 | ");
            }
            // 用户所在地
            if (item.getGuestLocation() != null) {
                sb.append(item.getGuestLocation());
            } else {
                sb.append("未知");
            }
            holder.subtitle.setText(sb.toString());
        } else {
            // Without a nickname both text lines are hidden, so the row shows only the avatar.
            holder.title.setVisibility(View.GONE);
            holder.subtitle.setVisibility(View.GONE);
        }
        // A new listener is set on every bind and replaces the one left from the row's previous
        // item. It reports the position this bind received and does nothing if no handler was
        // given.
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
        return mList==null?0:mList.size();
    }

    /**
     * Looks up the three views once when a row is inflated, so each bind reuses them instead of
     * searching the layout again.
     */
    static class RoomItemHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        TextView subtitle;

        private RoomItemHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.item_icon);
            title = (TextView) itemView.findViewById(R.id.item_title);
            subtitle = (TextView) itemView.findViewById(R.id.item_title_sub);
        }
    }
}
