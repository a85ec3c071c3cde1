/*
 * Shows banner entries as item_wallet_banner rows with an image, a title and a content line, and
 * reports the clicked row's position to an optional handler. An image value is either a full URL
 * or a file name resolved against a fixed CDN picture path. setData replaces the list and redraws
 * every row, and a null list counts as empty.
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
import com.fenrora.yiduiyuan.base.BannerInfo;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.util.ArrayList;

public class YDY_WalletBannerAdapter extends RecyclerView.Adapter<YDY_WalletBannerAdapter.WalletBannerViewHolder> {


    private Context mContext;
    private ArrayList<BannerInfo> mList;
    /**
     * May be null; clicks are then ignored.
     */
    private OnItemClickHandler onItemClickHandler;

    private static final String TAG = "YDY_WalletBannerAdapter";

    public YDY_WalletBannerAdapter(Context mContext, ArrayList<BannerInfo> mList, OnItemClickHandler onItemClickHandler) {
        this.mList = mList;
        this.mContext = mContext;
        this.onItemClickHandler = onItemClickHandler;
    }

    @NonNull
    @Override
    public WalletBannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new WalletBannerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_wallet_banner, parent, false));
    }

    public void setData(ArrayList<BannerInfo> mList){
        this.mList = mList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull WalletBannerViewHolder holder, final int position) {
        BannerInfo info = mList.get(position);

        // An empty img loads nothing, so the icon is cleared to keep a recycled holder from showing an earlier image.
        if(FormatUtil.isNotEmpty(info.getImg())){
            // A value starting with "http" is loaded as is; any other value is appended to the
            // fixed picture path, e.g. "b.png" loads b.png from that folder.
            if(info.getImg().startsWith("http")){//图片url
                ImageUtil.showImg(mContext, info.getImg(), holder.iconView, false);
            } else {//图片名称
                ImageUtil.showImg(mContext, "https://cdn.app.example/pic/bg/" + info.getImg(), holder.iconView, false);
            }


        } else {
            holder.iconView.setImageDrawable(null);
        }

        // Title and content are set on every bind, so a recycled row never keeps the previous
        // banner's text.
        holder.titleText.setText(info.getTitle());
        holder.subtitleText.setText(info.getContent());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured at bind time, and a null handler turns the
                // click into a no-op.
                if(onItemClickHandler!=null){
                    onItemClickHandler.onItemClick(position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return mList==null?0:mList.size();
    }


    static class WalletBannerViewHolder extends RecyclerView.ViewHolder{
        ImageView iconView;
        TextView titleText, subtitleText;

        private WalletBannerViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.item_icon);
            titleText = itemView.findViewById(R.id.item_title);
            // The content text goes into item_title2, under the title.
            subtitleText = itemView.findViewById(R.id.item_title2);
        }
    }
}
