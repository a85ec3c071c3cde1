/*
 * Shows a ranking of inviters in which each row gets a badge for its position, the inviter's
 * nickname, a diamond value and a coupon figure scaled by ten. Badges come from ten fixed
 * drawables chosen by adapter position, not by any field of the record, so they follow list order.
 * setData replaces the held list and redraws every row.
 */
package com.fenrora.yiduiyuan.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.response.shortResponse.InviteCouponResponse;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.util.ArrayList;

public class YDY_InviteCouponAdapter extends RecyclerView.Adapter<InviteCouponViewHolder> {

    private ArrayList<InviteCouponResponse.Rank> mList;
    private Context mContext;
    private OnItemClickHandler onItemClickHandler;

    public YDY_InviteCouponAdapter(Context mContext, ArrayList<InviteCouponResponse.Rank> mList, OnItemClickHandler onItemClickHandler) {
        this.mList = mList;
        this.mContext = mContext;
        this.onItemClickHandler = onItemClickHandler;
    }

    @Override
    @NonNull
    public InviteCouponViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new InviteCouponViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_invite_new, viewGroup, false));
    }

    public void setData(ArrayList<InviteCouponResponse.Rank> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull InviteCouponViewHolder holder, int i) {
        InviteCouponResponse.Rank item = mList.get(i);
        // The title view is hidden on every bind, so this layout's title never shows in this list.
        holder.title.setVisibility(View.GONE);
        // Badge drawables exist only for positions 0 to 9. The badge is hidden for rows from the
        // eleventh on.
        holder.icon.setVisibility(View.VISIBLE);
        // The icon is made VISIBLE just above because a recycled holder may have been hidden at
        // position 10 or later and then rebound to one of the first ten rows.
        switch (i) {
            case 0:
                ImageUtil.showImg(mContext, R.drawable.ic_r1, holder.icon, false);
                break;
            case 1:
                ImageUtil.showImg(mContext, R.drawable.ic_r2, holder.icon, false);
                break;
            case 2:
                ImageUtil.showImg(mContext, R.drawable.ic_r3, holder.icon, false);
                break;
            case 3:
                ImageUtil.showImg(mContext, R.drawable.ic_r4, holder.icon, false);
                break;
            case 4:
                ImageUtil.showImg(mContext, R.drawable.ic_r5, holder.icon, false);
                break;
            case 5:
                ImageUtil.showImg(mContext, R.drawable.ic_r6, holder.icon, false);
                break;
            case 6:
                ImageUtil.showImg(mContext, R.drawable.ic_r7, holder.icon, false);
                break;
            case 7:
                ImageUtil.showImg(mContext, R.drawable.ic_r8, holder.icon, false);
                break;
            case 8:
                ImageUtil.showImg(mContext, R.drawable.ic_r9, holder.icon, false);
                break;
            case 9:
                ImageUtil.showImg(mContext, R.drawable.ic_r10, holder.icon, false);
                break;
            default:
                // INVISIBLE keeps the badge's space in the row.
                holder.icon.setVisibility(View.INVISIBLE);
                break;
        }
        holder.title1.setText(item.getNickName());
        holder.title2.setText(item.getDiamond());
        // Coupon is multiplied by 10 before display, e.g. an integer coupon of 3 is shown as "30".
        holder.title3.setText(String.format("%s", item.getCoupon() * 10));
    }

    @Override
    public int getItemCount() {
        // Returning 0 for a null list lets the view show nothing until setData supplies one.
        return mList == null ? 0 : mList.size();
    }
}
