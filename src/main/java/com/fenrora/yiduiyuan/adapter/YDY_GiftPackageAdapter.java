/*
 * Binds Gift objects into cells inflated from item_gift_package, with the same image, title,
 * selection background and click reporting as YDY_GiftOldAdapter, but with no discount window and
 * no corner tag. The diamond value is shown as plain text on each bind and the tag image is hidden
 * on each bind. The caller's list is kept by reference and swapped through setData, and clicks
 * hand only the position to the OnItemClickHandler.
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
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.util.ArrayList;

public class YDY_GiftPackageAdapter extends RecyclerView.Adapter<YDY_GiftPackageAdapter.GiftPackageViewHolder> {

    private Context mContext;

    private ArrayList<Gift> mList;

    private OnItemClickHandler onItemClickHandler;
    public YDY_GiftPackageAdapter(Context context, ArrayList<Gift> mList, OnItemClickHandler onItemClickHandler){
        this.mList = mList;
        this.mContext = context;
        this.onItemClickHandler = onItemClickHandler;
    }

    @NonNull
    @Override
    public GiftPackageViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new GiftPackageViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_gift_package,viewGroup,false));
    }

    /**
     * Replaces the list reference and redraws every row; a null list shows nothing because
     * getItemCount returns zero.
     */
    public void setData(ArrayList<Gift> list){
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull final GiftPackageViewHolder holder, final int position) {
        Gift gift = mList.get(position);
        // The image path is the fixed CDN gift prefix joined to getImg; by Java string rules a
        // null name would be appended as the text null.
        ImageUtil.showImg(mContext, "https://cdn.example/pic/xqgift/" + gift.getImg(), holder.iconImage,true);

        holder.titleText.setText(gift.getName());

        //选中时显示特定背景
        if (gift.isSelected()){
            // Setting the background in both branches resets recycled cells that were last bound
            // to a selected gift.
            holder.parentLayout.setBackgroundResource(R.drawable.bg_gift_selected);
        }else {
            holder.parentLayout.setBackgroundResource(R.drawable.bg_gift);
        }

        // String.format with %s prints whatever getDiamond returns, so a value of 50 shows as 50
        // and a null shows as null.
        holder.subTitleText.setText(String.format("%s",gift.getDiamond()));
        // Hidden on every bind, so no tag carries over between recycled cells in this layout.
        holder.tagImage.setVisibility(View.GONE);
        // The bind-time position is what the handler gets; a null handler ignores the click.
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
        // A null list counts as empty instead of throwing.
        return mList==null?0:mList.size();
    }

    static class GiftPackageViewHolder extends RecyclerView.ViewHolder{

        TextView titleText;

        TextView subTitleText;

        ImageView iconImage;

        ImageView subIconImage;

        View parentLayout;

        ImageView tagImage;
        private GiftPackageViewHolder(View itemView) {
            super(itemView);
            parentLayout = itemView.findViewById(R.id.item_parent);
            iconImage = (ImageView) itemView.findViewById(R.id.item_icon);
            titleText = (TextView) itemView.findViewById(R.id.item_title);
            subIconImage = (ImageView) itemView.findViewById(R.id.item_icon_sub);
            subTitleText = (TextView) itemView.findViewById(R.id.item_title_sub);
            tagImage = itemView.findViewById(R.id.item_gift_tag);
        }
    }
}
