/*
 * Caches the views of one invite reward row; fun3 is typed as ImageView here because the adapter
 * swaps its drawable between a reward icon and a share icon depending on the invitee's progress.
 */
package com.fenrora.yiduiyuan.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;

class InviteMoneyListViewHolder extends RecyclerView.ViewHolder {
    ImageView icon, fun3;
    TextView title;
    TextView titleSub;

    InviteMoneyListViewHolder(View itemView) {
        super(itemView);
        icon = (ImageView) itemView.findViewById(R.id.item_icon);
        title = (TextView) itemView.findViewById(R.id.item_title);
        titleSub = (TextView) itemView.findViewById(R.id.item_title_sub);
        fun3 = (ImageView) itemView.findViewById(R.id.item_fun3);
    }
}
