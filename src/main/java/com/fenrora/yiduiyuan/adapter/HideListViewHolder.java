/*
 * Caches the avatar and lock image views of one hidden-message row; the adapter shows the lock on
 * the last row and the avatar on every other row.
 */
package com.fenrora.yiduiyuan.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.fenrora.yiduiyuan.R;

class HideListViewHolder extends RecyclerView.ViewHolder {
    ImageView icon, lock;

    HideListViewHolder(View itemView) {
        super(itemView);
        icon = (ImageView) itemView.findViewById(R.id.item_icon);

        lock = (ImageView) itemView.findViewById(R.id.item_lock);
    }
}
