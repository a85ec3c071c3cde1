/*
 * Shows JBBean items in a RecyclerView using item_jb rows, each with an icon and the bean's name.
 * The icon is one of two drawables, chosen by the bean's selected flag. A click anywhere on a row
 * passes its position to the OnItemClickHandler. The adapter never changes a selection itself, so
 * the caller updates the beans and then calls setData or another notify method to redraw the
 * icons.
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
import com.fenrora.yiduiyuan.response.shortResponse.JBBean;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.util.ArrayList;

public class JBAdapter extends RecyclerView.Adapter<JBAdapter.JBViewHolder> {

    private Context mContext;
    private ArrayList<JBBean> mList;
    private OnItemClickHandler onItemClickHandler;

    public JBAdapter(Context context, ArrayList<JBBean> list, OnItemClickHandler onItemClickHandler) {
        mList = list;
        mContext = context;
        this.onItemClickHandler = onItemClickHandler;
    }

    @NonNull
    @Override
    public JBViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new JBViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_jb, viewGroup, false));
    }

    public void setData(ArrayList<JBBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull JBViewHolder viewHolder, int position) {
        JBBean bean = mList.get(position);
        // Both branches load a drawable, so a recycled row never keeps the icon of the other
        // state.
        if (bean.isSelected()) {
            ImageUtil.showImg(mContext, R.drawable.ic_jb_new_s, viewHolder.icon, false);
        } else {
            ImageUtil.showImg(mContext, R.drawable.ic_jb_new_uns, viewHolder.icon, false);
        }
        viewHolder.title.setText(bean.getName());
        // The listener is replaced on every bind, so it reports the position from the most recent
        // bind of this holder.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickHandler.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so setData(null) clears the list without any bind reading
        // from it.
        return mList == null ? 0 : mList.size();
    }

    static class JBViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        private JBViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_icon);
            title = itemView.findViewById(R.id.item_title);
        }
    }

}
