/*
 * Shows the charge list in a RecyclerView with three row layouts chosen by position: the first
 * entry becomes a header, the last becomes a footer and the rest are buyable items. Every row,
 * including the header and footer, is backed by an entry of mList, so the list passed to the
 * constructor or to setData must already hold those entries. Item taps pass the bind-time position
 * to the OnItemClickHandler.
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
import com.fenrora.yiduiyuan.base.Charge;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.util.Preference;

import java.util.ArrayList;

/**
 * 充值项适配器
 */
public class YDY_ChargeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The backing list is held by reference, not copied. It may be null, in which case
     * getItemCount reports zero rows and no binding happens.
     */
    private ArrayList<Charge> mList;
    private Context mContext;

    private OnItemClickHandler onItemClickHandler;

    /**
     * These view-type codes are returned by getItemViewType and switched on in both
     * onCreateViewHolder and onBindViewHolder.
     */
    private final int TYPE_HEADER = 0; //头布局
    private final int TYPE_NORMAL = 1; //正常布局
    private final int TYPE_BOTTOM = 2; //底部布局

    public YDY_ChargeAdapter(Context context, ArrayList<Charge> dataList, OnItemClickHandler onItemClickHandler) {

        this.mList = dataList;
        this.mContext = context;
        this.onItemClickHandler = onItemClickHandler;
    }

    //设置不同的item
    @Override
    public int getItemViewType(int position) {
        // The last-position test runs before the first-position test, so a one-entry list gets
        // TYPE_BOTTOM at position 0 and no header. With five entries, position 0 is the header,
        // positions 1 to 3 are items and position 4 is the footer.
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
                holder = new ChargeHeaderHolder(LayoutInflater.from(mContext).inflate(R.layout.header_charge,parent,false));
                break;
            case TYPE_NORMAL:
            // Any code other than header or bottom gets the item layout, so holder is always
            // assigned before it is returned.
            default:
                holder = new ChargeItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_charge, parent, false));
                break;
            case TYPE_BOTTOM:    //底部布局
                holder = new ChargeFooterHolder(LayoutInflater.from(mContext).inflate(R.layout.footer_charge, parent, false));
                break;
        }
        return holder;
    }

    /**
     * Replaces the list reference and redraws every row, so the header and footer positions are
     * recomputed from the new size.
     */
    public void setData(ArrayList<Charge> dataList) {
        this.mList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        //获取数据源中的数据
        Charge info = mList.get(position);
        // Uses the same position rule as onCreateViewHolder, so each cast below matches the holder
        // that was created for that type.
        switch (getItemViewType(position)) {
            case TYPE_NORMAL:
                ChargeItemHolder itemHolder = (ChargeItemHolder) holder;
                // Shows the diamond count in a 爱心…颗 label and the price with a ￥ prefix; diamond
                // 60 and price 6 give 爱心60颗 and ￥6.
                itemHolder.title.setText(String.format("爱心%s颗", info.getDiamond()));
                itemHolder.titleSub.setText(String.format("￥%s", info.getPrice()));
                // Only the price text is clickable, not the whole row. The listener reports the
                // position as it was when the row was bound.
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
                ChargeHeaderHolder headerHolder = (ChargeHeaderHolder) holder;
                // The header always loads the same fixed remote image and shows the diamond value
                // of the first entry.
                ImageUtil.showImg(mContext,"https://cdn.example/pic/bg/xq_charge_title.png",headerHolder.headerImage);
                headerHolder.headerTitle.setText(String.format("%s",info.getDiamond()));
                break;
            case TYPE_BOTTOM:
                ChargeFooterHolder footerHolder = (ChargeFooterHolder) holder;

                // The footer ignores its Charge entry. On each bind it shows a contact string read
                // from Preference under key_wx.
                String kefu = Preference.getString(mContext, "key_wx");
                footerHolder.kefuText.setText(String.format("客服微信：%s",kefu));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**充值项**/
    static class ChargeItemHolder extends RecyclerView.ViewHolder {
        TextView title, titleSub;

        private ChargeItemHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_title);
            titleSub = itemView.findViewById(R.id.item_title_sub);
        }
    }

    /**头布局**/
    static class ChargeHeaderHolder extends RecyclerView.ViewHolder {
        ImageView headerImage;
        TextView headerTitle;

        private ChargeHeaderHolder(View itemView) {
            super(itemView);
            headerImage = itemView.findViewById(R.id.header_image);
            headerTitle = itemView.findViewById(R.id.header_title);
        }
    }

    /**尾布局**/
    static class ChargeFooterHolder extends RecyclerView.ViewHolder {
        TextView kefuText;

        private ChargeFooterHolder(View itemView) {
            super(itemView);
            kefuText = itemView.findViewById(R.id.item_kf);
        }
    }
}
