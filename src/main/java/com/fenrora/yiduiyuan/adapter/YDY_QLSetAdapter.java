/*
 * Binds MainPageResponse.LoverApplys entries to selectable RecyclerView rows. Each row shows an
 * avatar, a nickname, the counterpart's ID and a status icon taken from the model's isSelected
 * flag. Taps are forwarded by position to the OnItemClickHandler given at construction. The
 * adapter never changes selection itself, so the handler must update the model and refresh the
 * list before the icon changes.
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
import com.fenrora.yiduiyuan.response.shortResponse.MainPageResponse;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.util.ArrayList;

public class YDY_QLSetAdapter extends RecyclerView.Adapter<YDY_QLSetAdapter.QLSetHolder> {

    private Context mContext;
    private OnItemClickHandler onItemClickHandler;
    /**
     * Kept by reference from the caller. A null list counts as zero rows.
     */
    private ArrayList<MainPageResponse.LoverApplys> mList;

    public YDY_QLSetAdapter(Context mContext, ArrayList<MainPageResponse.LoverApplys> mList, OnItemClickHandler onItemClickHandler) {
        this.mList = mList;
        this.mContext = mContext;
        this.onItemClickHandler = onItemClickHandler;
    }

    @NonNull
    @Override
    public QLSetHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new QLSetHolder(LayoutInflater.from(mContext).inflate(R.layout.item_ql_set, parent, false));
    }

    public void setData(ArrayList<MainPageResponse.LoverApplys> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull QLSetHolder holder, int position) {
        MainPageResponse.LoverApplys model = mList.get(position);
        // Uses the same avatar rule as the other adapters: http values load unchanged, other
        // non-empty names go under the avatar base URL, and an empty avatar picks the gender
        // default.
        if (FormatUtil.isNotEmpty(model.getAvatar()))
            if (model.getAvatar().startsWith("http")) {
                ImageUtil.showImg(mContext, model.getAvatar(), holder.icon, true);
            } else {
                ImageUtil.showImg(mContext, "https://a-cdn.example/user/avatar/v1/" + model.getAvatar(), holder.icon, true);
            }
        else {
            if (model.getGender() == 2) {
                ImageUtil.showImg(mContext, R.drawable.default_girl, holder.icon, true);
            } else {
                ImageUtil.showImg(mContext, R.drawable.default_boy, holder.icon, true);
            }
        }

        // Both branches set an icon so a recycled holder never keeps the previous row's selection
        // state.
        if (model.isSelected()) {
            holder.statusIcon.setImageResource(R.drawable.icon_ql_selected);
        } else {
            holder.statusIcon.setImageResource(R.drawable.icon_ql_unselected);
        }


        holder.title.setText(model.getNickName());
        // The subtitle names the other party. When fromId is non-empty and equals sendUid, the
        // receiver's ID is shown; otherwise the sender's ID is shown. For example, fromId A,
        // sendUid A and receiveUid B gives ID:B. An empty fromId always shows sendUid.
        try {
            if (FormatUtil.isNotEmpty(model.getFromId()) && model.getFromId().equals(model.getSendUid())) {
                holder.subtitle.setText(String.format("ID:%s", model.getReceiveUid()));
            } else {
                holder.subtitle.setText(String.format("ID:%s", model.getSendUid()));
            }
        } catch (Exception e) {

        }

        // The listener captures the position as of this bind. The handler is called without a null
        // check, so it must be supplied at construction.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickHandler.onItemClick(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Looks up the avatar, status icon, title and subtitle views once per inflated item_ql_set
     * layout.
     */
    static class QLSetHolder extends RecyclerView.ViewHolder {
        TextView title;           //标题
        TextView subtitle;        //副标题
        ImageView icon;           //icon
        ImageView statusIcon;           //icon
        private QLSetHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.item_icon);
            statusIcon = (ImageView) itemView.findViewById(R.id.item_icon_sub);
            title = (TextView) itemView.findViewById(R.id.item_title);
            subtitle = (TextView) itemView.findViewById(R.id.item_title_sub);
        }
    }
}
