/*
 * Caches the views of one coupon ranking row: a badge image, a title that the adapter keeps
 * hidden, and three text columns for the nickname, the diamond value and the coupon figure.
 */
package com.fenrora.yiduiyuan.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;

class InviteCouponViewHolder extends RecyclerView.ViewHolder {
    ImageView icon;
    TextView title, title1, title2, title3;

    InviteCouponViewHolder(View itemView) {
        super(itemView);
        icon = (ImageView) itemView.findViewById(R.id.item_icon);

        title = (TextView) itemView.findViewById(R.id.item_title);

        title1 = (TextView) itemView.findViewById(R.id.item_title1);
        title2 = (TextView) itemView.findViewById(R.id.item_title2);
        title3 = (TextView) itemView.findViewById(R.id.item_title3);
    }
}
