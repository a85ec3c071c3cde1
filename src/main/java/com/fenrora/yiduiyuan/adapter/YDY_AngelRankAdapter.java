/*
 * Shows a ranking as avatar cells in the item_angel_rank layout, each with a count badge. The
 * avatar is a full URL, a file name appended to a fixed base path, or a default picture chosen by
 * gender. The count picks one of four badge backgrounds and one of two text colours by range. From
 * 10000 upward it is shown in units of 万, which is 10,000. A tap on an avatar reports its position
 * through an optional handler, and setData replaces the list and redraws.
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
import com.fenrora.yiduiyuan.response.shortResponse.AngelRankResponse;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.math.BigDecimal;
import java.util.ArrayList;

public class YDY_AngelRankAdapter extends RecyclerView.Adapter<YDY_AngelRankAdapter.AngelRankViewHolder> {

    /**
     * Held by reference. A null list counts as zero cells.
     */
    private ArrayList<AngelRankResponse> mList;
    private Context mContext;
    private OnItemClickHandler onItemClickHandler;

    public YDY_AngelRankAdapter(Context mContext,
                                ArrayList<AngelRankResponse> list,
                                OnItemClickHandler onItemClickHandler) {
        this.mList = list;
        this.mContext = mContext;
        this.onItemClickHandler = onItemClickHandler;
    }

    @NonNull
    @Override
    public AngelRankViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_angel_rank, viewGroup, false);
        return new AngelRankViewHolder(v);
    }

    public void setData(ArrayList<AngelRankResponse> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull AngelRankViewHolder holder, int position) {

        AngelRankResponse response = mList.get(position);


        if (FormatUtil.isNotEmpty(response.getAvatar())) {
            if (response.getAvatar().startsWith("http")) {
                ImageUtil.showImg(mContext, response.getAvatar(), holder.iconView, true);
            } else {
                // This path adds no mid_ prefix.
                ImageUtil.showImg(mContext, "https://cdn.example/user/avatar/v1/" + response.getAvatar(), holder.iconView, true);
            }
        } else {
            // Only gender 2 gets the girl default. Every other value gets the boy default.
            if (response.getGender() == 2) {
                ImageUtil.showImg(mContext, R.drawable.default_girl, holder.iconView, true);
            } else {
                ImageUtil.showImg(mContext, R.drawable.default_boy, holder.iconView, true);
            }
        }

        //按数量区间设置颜色和背景
        if (response.getCount() < 1000) {
            // Counts below 10000 are shown in full with the normal colour. Backgrounds go by
            // range: below 1000 gets type4, 1000 to 4999 gets type3, and 5000 to 9999 gets type2.
            // Negative counts also land here, so 4999 shows "4999" on type3.
            holder.titleText.setTextColor(mContext.getResources().getColor(R.color.color_new_angel_rank_normal));
            holder.titleText.setText(String.format("%s", response.getCount()));
            holder.titleText.setBackgroundResource(R.drawable.bg_angel_type4);
        } else if (response.getCount() < 5000) {
            holder.titleText.setTextColor(mContext.getResources().getColor(R.color.color_new_angel_rank_normal));
            holder.titleText.setText(String.format("%s", response.getCount()));
            holder.titleText.setBackgroundResource(R.drawable.bg_angel_type3);
        } else if (response.getCount() < 10000) {
            holder.titleText.setTextColor(mContext.getResources().getColor(R.color.color_new_angel_rank_normal));
            holder.titleText.setText(String.format("%s", response.getCount()));
            holder.titleText.setBackgroundResource(R.drawable.bg_angel_type2);
        } else if (response.getCount() < 100000) {
            // Every count from 10000 up uses the dark colour and the type1 background.
            holder.titleText.setTextColor(mContext.getResources().getColor(R.color.color_new_angel_rank_dark));
            // The count is divided by 10000 exactly, then cut to two decimals rather than rounded. For
            // example, 12345 shows "1.23万" and 50000 shows "5.00万".
            holder.titleText.setText(String.format("%s万", BigDecimal.valueOf(response.getCount()).movePointLeft(4).setScale(2, BigDecimal.ROUND_DOWN) + ""));
            holder.titleText.setBackgroundResource(R.drawable.bg_angel_type1);
        } else if (response.getCount() < 1000000) {
            holder.titleText.setTextColor(mContext.getResources().getColor(R.color.color_new_angel_rank_dark));
            // The count is cut to one decimal rather than rounded. For example, 123456 becomes
            // 12.3456 and shows "12.3万", and 999999 shows "99.9万".
            holder.titleText.setText(String.format("%s万", BigDecimal.valueOf(response.getCount()).movePointLeft(4).setScale(1, BigDecimal.ROUND_DOWN) + ""));
            holder.titleText.setBackgroundResource(R.drawable.bg_angel_type1);
        } else {
            holder.titleText.setTextColor(mContext.getResources().getColor(R.color.color_new_angel_rank_dark));
            // From 1000000 up, the count is divided by 10000 directly, without the BigDecimal
            // scale used in the two branches above.
            holder.titleText.setText(String.format("%s万", response.getCount() / 10000 + ""));
            holder.titleText.setBackgroundResource(R.drawable.bg_angel_type1);
        }

        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null handler makes taps do nothing.
                if (onItemClickHandler != null) {
                    onItemClickHandler.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero cells.
        return mList == null ? 0 : mList.size();
    }

    static class AngelRankViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView titleText;

        private AngelRankViewHolder(View v) {
            super(v);
            iconView = v.findViewById(R.id.item_icon);
            titleText = v.findViewById(R.id.item_title);
        }
    }

}
