/*
 * Shows point packages in a RecyclerView with the same position rule as the charge list: the first
 * entry is the header, the last is the footer and the rest are items. Every row, including the
 * header and footer, is an AgentPoint in mList, and the header shows the first entry's point
 * value. The footer binds no data. Item taps report the bind-time position to the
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
import com.fenrora.yiduiyuan.base.AgentPoint;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.util.ArrayList;

/**
 * 点数充值项适配器
 */
public class YDY_ChargePointAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is held by reference and may be null. A null list counts as zero rows.
     */
    private ArrayList<AgentPoint> mList;
    private Context mContext;

    private OnItemClickHandler onItemClickHandler;

    /**
     * These view-type codes come from getItemViewType and select both the layout and the binding
     * branch.
     */
    private final int TYPE_HEADER = 0; //头布局
    private final int TYPE_NORMAL = 1; //正常布局
    private final int TYPE_BOTTOM = 2; //底部布局

    public YDY_ChargePointAdapter(Context context, ArrayList<AgentPoint> dataList, OnItemClickHandler onItemClickHandler) {

        this.mList = dataList;
        this.mContext = context;
        this.onItemClickHandler = onItemClickHandler;
    }

    //设置不同的item
    @Override
    public int getItemViewType(int position) {
        // The last position is tested first, so a one-entry list shows only the footer. With four
        // entries the rows are header, item, item, footer.
        if (position == mList.size() - 1) {
            return TYPE_BOTTOM;
        } else if (position == 0) {
            return TYPE_HEADER;
        } else {
            return TYPE_NORMAL;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_HEADER:
                holder = new PointHeaderHolder(LayoutInflater.from(mContext).inflate(R.layout.header_charge_point,parent,false));
                break;
            case TYPE_NORMAL:
            // Unknown codes fall back to the item layout, so holder is never left null.
            default:
                holder = new PointItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_charge_point, parent, false));
                break;
            case TYPE_BOTTOM:    //底部布局
                holder = new PointFooterHolder(LayoutInflater.from(mContext).inflate(R.layout.footer_charge_point, parent, false));
                break;
        }
        return holder;
    }

    /**
     * Replaces the list and redraws every row, so the header and footer move with the new size.
     */
    public void setData(ArrayList<AgentPoint> dataList) {
        this.mList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        //获取数据源中的数据
        AgentPoint info = mList.get(position);
        // The type is computed from the position again here, and each cast relies on it matching
        // the type chosen at creation.
        switch (getItemViewType(position)) {
            case TYPE_NORMAL:
                PointItemHolder itemHolder = (PointItemHolder) holder;
                // Shows the points with a 点 suffix and the price with a ￥ prefix; point 100 and
                // price 10 give 100点 and ￥10.
                itemHolder.title.setText(String.format("%s点", info.getPoint()));
                itemHolder.title2.setText(String.format("￥%s", info.getPrice()));
                // The listener is set on titleSub, which gets no text here, rather than on the
                // whole row. It reports the bind-time position.
                itemHolder.titleSub.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != onItemClickHandler) {
                            onItemClickHandler.onItemClick(position);
                        }
                    }
                });
                break;
            case TYPE_HEADER:
                PointHeaderHolder headerHolder = (PointHeaderHolder) holder;
                // The header always loads the same fixed remote image and shows the first entry's
                // point value.
                ImageUtil.showImg(mContext,"https://cdn.example/pic/bg/xq_charge_title.png",headerHolder.headerImage);
                headerHolder.headerTitle.setText(String.format("%s",info.getPoint()));
                break;
            // The footer's AgentPoint is fetched above but nothing is bound to it.
            case TYPE_BOTTOM:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so no bind or type lookup runs.
        return mList == null ? 0 : mList.size();
    }

    /**充值项**/
    static class PointItemHolder extends RecyclerView.ViewHolder {
        TextView title, title2, titleSub;

        private PointItemHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_title);
            title2 = itemView.findViewById(R.id.item_title2);
            titleSub = itemView.findViewById(R.id.item_title_sub);
        }
    }

    /**头布局**/
    static class PointHeaderHolder extends RecyclerView.ViewHolder {
        ImageView headerImage;
        TextView headerTitle;

        private PointHeaderHolder(View itemView) {
            super(itemView);
            headerImage = itemView.findViewById(R.id.header_image);
            headerTitle = itemView.findViewById(R.id.header_title);
        }
    }

    /**尾布局**/
    static class PointFooterHolder extends RecyclerView.ViewHolder {
        /**
         * The footer layout has no child views that need lookup.
         */
        private PointFooterHolder(View itemView) {
            super(itemView);

        }
    }
}
