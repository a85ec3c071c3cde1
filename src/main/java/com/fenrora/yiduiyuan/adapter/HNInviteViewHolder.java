/*
 * Caches the views of one invite row, looking each one up once when the row is inflated so the
 * adapter can fill them on every bind without searching the layout again.
 */
package com.fenrora.yiduiyuan.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;

class HNInviteViewHolder extends RecyclerView.ViewHolder {
    ImageView icon;
    TextView title, tag1, tag2, tag3;
    TextView titleSub;
    View fun3;

    HNInviteViewHolder(View itemView) {
        super(itemView);
        icon = (ImageView) itemView.findViewById(R.id.item_icon);

        title = (TextView) itemView.findViewById(R.id.item_title);
        titleSub = (TextView) itemView.findViewById(R.id.item_title_sub);

        tag1 = (TextView) itemView.findViewById(R.id.item_tag1);
        tag2 = (TextView) itemView.findViewById(R.id.item_tag2);

        // fun3 is kept as a plain View because the adapter sets only its visibility and click
        // listener.
        fun3 = itemView.findViewById(R.id.item_fun3);
        tag3 = (TextView) itemView.findViewById(R.id.item_tag3);
    }
}
