/*
 * Lists BrowseBean cash records in a RecyclerView, one item_d_i_cash row per bean, showing each
 * record's creation time and money amount. Rows map one-to-one to mList positions, and setData
 * replaces the list and redraws all rows.
 */
package com.fenrora.yiduiyuan.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.response.shortResponse.BrowseBean;
import com.fenrora.yiduiyuan.util.FormatUtil;

import java.util.ArrayList;

public class InviteCashAdapter extends RecyclerView.Adapter<InviteCashAdapter.InviteCashViewHolder> {

    private Context mContext;
    private ArrayList<BrowseBean> mList;

    public InviteCashAdapter(Context context, ArrayList<BrowseBean> list) {
        mList = list;
        mContext = context;
    }

    @NonNull
    @Override
    public InviteCashViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new InviteCashViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_d_i_cash, viewGroup, false));
    }

    public void setData(ArrayList<BrowseBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull InviteCashViewHolder viewHolder, int position) {
        BrowseBean bean = mList.get(position);
        viewHolder.time.setText(FormatUtil.formatTime5(bean.getCreateTime()));
        // Whatever FormatUtil.formatMoney returns for the amount, called with an empty string and
        // false, is shown after a "+ " prefix.
        viewHolder.money.setText(String.format("+ %s", FormatUtil.formatMoney(bean.getMoney(), "", false)));
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so calling setData(null) empties the view and
        // onBindViewHolder is never asked to read from it.
        return mList == null ? 0 : mList.size();
    }

    static class InviteCashViewHolder extends RecyclerView.ViewHolder {

        TextView time;
        TextView money;
        private InviteCashViewHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.item_time);
            money = itemView.findViewById(R.id.item_money);
        }
    }

}
