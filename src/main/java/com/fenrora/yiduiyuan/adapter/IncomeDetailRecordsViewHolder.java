/*
 * Caches the three text views of one income record row, which the adapter fills with the record's
 * label, its formatted time and its money amount on each bind.
 */
package com.fenrora.yiduiyuan.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;

class IncomeDetailRecordsViewHolder extends RecyclerView.ViewHolder {
    TextView title, titleSub, titleMoney;

    IncomeDetailRecordsViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.item_title);
        titleSub = (TextView) itemView.findViewById(R.id.item_title_sub);
        titleMoney = (TextView) itemView.findViewById(R.id.item_title_money);
    }
}
