/*
 * Binds a list of Gift objects into cells inflated from item_gift_old, one cell per list element.
 * Each bind loads the gift picture from a fixed CDN gift path joined to the gift's image name. It
 * then picks the selected or normal background and decides whether a discount is live by comparing
 * the current time with the gift's start and end strings. Last, it shows a corner tag image chosen
 * by gift id. The list is the caller's own reference, replaced through setData, and a click hands
 * only the adapter position to the OnItemClickHandler, so the caller looks the gift up itself.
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
import com.fenrora.yiduiyuan.base.Gift;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.util.ArrayList;

public class YDY_GiftOldAdapter extends RecyclerView.Adapter<YDY_GiftOldAdapter.GiftOldViewHolder> {

    private Context mContext;

    /**
     * Kept as the caller's reference, so changes the caller makes show after the next notify call.
     * It may be null, in which case getItemCount reports zero.
     */
    private ArrayList<Gift> mList;

    private OnItemClickHandler onItemClickHandler;

    public YDY_GiftOldAdapter(Context context, ArrayList<Gift> mList, OnItemClickHandler onItemClickHandler){
        this.mList = mList;
        this.mContext = context;
        this.onItemClickHandler = onItemClickHandler;
    }

    @NonNull
    @Override
    public GiftOldViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new GiftOldViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_gift_old,viewGroup,false));
    }

    /**
     * Swaps in a new list and redraws every row at once through notifyDataSetChanged; passing null
     * empties the view.
     */
    public void setData(ArrayList<Gift> list){
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull final GiftOldViewHolder holder, final int position) {
        Gift gift = mList.get(position);
        ImageUtil.showImg(mContext, "https://cdn.example/pic/xqgift/" + gift.getImg(), holder.iconImage,true);

        holder.titleText.setText(gift.getName());

        //选中时显示特定背景
        if (gift.isSelected()){
            // Both branches set a background because cells are recycled; without the else a reused
            // cell would keep the selected look.
            holder.parentLayout.setBackgroundResource(R.drawable.bg_gift_selected);
        }else {
            holder.parentLayout.setBackgroundResource(R.drawable.bg_gift);
        }

        // A discount is considered only when both bounds are non-empty. They are parsed as longs
        // and compared with System.currentTimeMillis, so they are read as epoch milliseconds, and
        // a non-numeric value throws NumberFormatException during binding.
        if (FormatUtil.isNotEmpty(gift.getDiscountEnd())&&FormatUtil.isNotEmpty(gift.getDiscountStart())){
            long endTime = Long.parseLong(gift.getDiscountEnd());
            long startTime = Long.parseLong(gift.getDiscountStart());
            // Both bounds are inclusive: with start 1000 and end 2000, a current time of 2000
            // still shows the discount while 2001 hides it. Inside the window the discount text
            // shows x followed by the regular diamond value, and the main price text shows the
            // discounted value.
            if (startTime<=System.currentTimeMillis()&&System.currentTimeMillis()<=endTime){
                holder.discountLayout.setVisibility(View.VISIBLE);
                holder.discountText.setText(String.format("x%s",gift.getDiamond()));
                holder.diamondText.setText(String.format("%s",gift.getDiscountDiamond()));
            }else {
                // Outside the window, as with a missing bound below, the discount layout is hidden
                // and only the regular diamond value is shown.
                holder.discountLayout.setVisibility(View.GONE);
                holder.diamondText.setText(String.format("%s",gift.getDiamond()));
            }
        }else {
            holder.discountLayout.setVisibility(View.GONE);
            holder.diamondText.setText(String.format("%s",gift.getDiamond()));
        }


        //角标
        switch (gift.getId()){
            case 8:
                holder.tagImage.setVisibility(View.VISIBLE);
                ImageUtil.showImg(mContext, R.drawable.mark_ql,holder.tagImage,false);
                break;
            case 22:
                holder.tagImage.setVisibility(View.VISIBLE);
                ImageUtil.showImg(mContext, R.drawable.ic_chris,holder.tagImage,false);
                break;
            case 10:
                holder.tagImage.setVisibility(View.VISIBLE);
                ImageUtil.showImg(mContext, R.drawable.mark_guard,holder.tagImage,false);
                break;
            case 23:
            case 24:
                holder.tagImage.setVisibility(View.VISIBLE);
                ImageUtil.showImg(mContext, R.drawable.ic_chris,holder.tagImage,false);
                break;
            default:
                holder.tagImage.setVisibility(View.GONE);
                break;
        }

        // The listener keeps the position from bind time and passes only that index on; with a
        // null handler a click does nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickHandler!=null){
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
     * Finds each child view once per inflated cell so that binding does not search the view tree
     * again.
     */
    static class GiftOldViewHolder extends RecyclerView.ViewHolder{

        TextView titleText;

        ImageView iconImage;

        ImageView subIconImage;

        TextView diamondText;

        TextView discountText;

        View parentLayout;

        //优惠layout
        View discountLayout;

        ImageView tagImage;
        private GiftOldViewHolder(View itemView) {
            super(itemView);
            discountLayout = itemView.findViewById(R.id.xgView);
            discountText = itemView.findViewById(R.id.item_title_sub2);
            parentLayout = itemView.findViewById(R.id.item_parent);
            iconImage = (ImageView) itemView.findViewById(R.id.item_icon);
            titleText = (TextView) itemView.findViewById(R.id.item_title);
            subIconImage = (ImageView) itemView.findViewById(R.id.item_icon_sub);
            diamondText = (TextView) itemView.findViewById(R.id.item_title_sub);
            tagImage = itemView.findViewById(R.id.item_gift_tag);

        }
    }
}
