/*
 * Lists who claimed a 红包 and how much, one row for each HBResponse, showing an avatar, a possibly
 * shortened nickname, the amount and the claim time. setData replaces the list and redraws it; the
 * rows have no click handling.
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
import com.fenrora.yiduiyuan.response.shortResponse.HBResponse;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.util.ArrayList;

public class YDY_HBAdapter extends RecyclerView.Adapter<YDY_HBAdapter.HBHolder> {

    private ArrayList<HBResponse> mList;
    private Context mContext;

    public YDY_HBAdapter(Context context, ArrayList<HBResponse> list) {
        this.mList = list;
        this.mContext = context;
    }

    @NonNull
    @Override
    public HBHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new HBHolder(LayoutInflater.from(mContext).inflate(R.layout.item_hb, viewGroup, false));
    }

    public void setData(ArrayList<HBResponse> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull HBHolder hbHolder, int i) {
        final HBResponse model = this.mList.get(i);

        //头像
        if (FormatUtil.isNotEmpty(model.getAvatar())) {
            // An "http" avatar is loaded as given, and any other value is appended to the fixed
            // avatar base URL.
            if (model.getAvatar().startsWith("http")) {
                ImageUtil.showImg(mContext, model.getAvatar(), hbHolder.iconView, true);
            } else {
                ImageUtil.showImg(mContext, "https://avatar-cdn.example/user/avatar/v1/" + model.getAvatar(), hbHolder.iconView, true);
            }
        } else {
            // Without an avatar the default_boy drawable is used, whatever the gender.
            hbHolder.iconView.setImageResource(R.drawable.default_boy);
        }

        //昵称
        if (FormatUtil.isNotEmpty(model.getNickName())) {
            // A name longer than five characters is passed through FormatUtil.subString(name, 4),
            // while a name of five characters or fewer is shown whole.
            if (model.getNickName().length() > 5) {
                hbHolder.nickNameView.setText(FormatUtil.subString(model.getNickName(), 4));
            } else {
                hbHolder.nickNameView.setText(model.getNickName());
            }
        } else {
            // An empty name is set unchanged.
            hbHolder.nickNameView.setText(model.getNickName());
        }

        hbHolder.amountView.setText(String.format("领取了%s元红包", model.getAmount()));
        // Wraps the result of formatTime4 in "%s", so a null result appears as the text "null".
        hbHolder.timeView.setText(String.format("%s", FormatUtil.formatTime4(model.getTime())));
    }

    @Override
    public int getItemCount() {
        return this.mList == null ? 0 : this.mList.size();
    }

    /**
     * Holder for claim rows; amountView uses the item_title_sub id and timeView uses item_time.
     */
    static class HBHolder extends RecyclerView.ViewHolder {

        ImageView iconView;

        TextView nickNameView;
        TextView amountView;
        TextView timeView;

        private HBHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.item_icon);

            nickNameView = itemView.findViewById(R.id.item_title);
            timeView = itemView.findViewById(R.id.item_time);
            amountView = itemView.findViewById(R.id.item_title_sub);
        }
    }
}
