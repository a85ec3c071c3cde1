/*
 * Shows Record entries in two row styles chosen per item. Leaderboard rows are for entries with
 * both a nickname and a score; history rows are for everything else. getItemViewType decides the
 * style, and onCreateViewHolder inflates item_rank_record or item_record to match.
 * onBindViewHolder works out the style again for the same position to choose which fields to fill.
 * Both layouts use the same holder class, which looks up the same four view IDs in either one.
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
import com.fenrora.yiduiyuan.response.shortResponse.Record;
import com.fenrora.yiduiyuan.util.FormatUtil;

import java.util.ArrayList;

public class YDY_RankRecordAdapter extends RecyclerView.Adapter<YDY_RankRecordAdapter.RankRecordHolder> {

    private Context mContext;
    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int TYPE_RANK = 0;
    private static final int TYPE_RECORD = 1;

    private ArrayList<Record> mList;
    private int rankType;

    public YDY_RankRecordAdapter(Context mContext, ArrayList<Record> mList, int rankType) {
        this.mList = mList;
        this.mContext = mContext;
        this.rankType = rankType;
    }

    @NonNull
    @Override
    public RankRecordHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_RANK) {
            return new RankRecordHolder(LayoutInflater.from(mContext).inflate(R.layout.item_rank_record, parent, false));
        } else {
            return new RankRecordHolder(LayoutInflater.from(mContext).inflate(R.layout.item_record, parent, false));

        }
    }

    /**
     * A row counts as a leaderboard row only when both nickname and score are non-empty. Missing
     * either one makes it a history row.
     */
    @Override
    public int getItemViewType(int position) {
        Record model = mList.get(position);
        if (FormatUtil.isNotEmpty(model.getNickName()) && FormatUtil.isNotEmpty(model.getScore())) {
            return TYPE_RANK;
        } else {
            return TYPE_RECORD;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RankRecordHolder holder, int position) {
        Record model = mList.get(position);
        if (getItemViewType(position) == TYPE_RANK) {
            // Positions 0–2 show medal icons with blank rank text. From position 3 on, the icon is
            // hidden and the text shows position + 1, so position 3 shows 4. Ranks follow list
            // order, not any field of the record.
            switch (position) {
                case 0:
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.title.setText("");
                    holder.icon.setImageResource(R.mipmap.icon_rank1);
                    break;
                case 1:
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.title.setText("");
                    holder.icon.setImageResource(R.mipmap.icon_rank2);
                    break;
                case 2:
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.title.setText("");
                    holder.icon.setImageResource(R.mipmap.icon_rank3);
                    break;
                default:
                    holder.icon.setVisibility(View.GONE);
                    holder.title.setText(String.format("%s", position + 1));
                    break;
            }
            holder.subtitle.setText(model.getNickName());
            holder.rightText.setText(model.getScore());
        } else {
            // History rows take the date from createTime and show the amount formatted with the 元
            // unit. Type codes 1–4 build a subtitle that names the weekly or monthly income or
            // invitation ranking plus the record's rank; type 3 with rank 2 gives 月收入第2名. Other
            // type codes set no subtitle.
            holder.title.setText(FormatUtil.formatTime2(model.getCreateTime()));
            holder.rightText.setText(FormatUtil.formatMoney(model.getAmount(),"元",false));
            switch (model.getType()) {
                case 1:
                    holder.subtitle.setText(String.format("%s第%s名", "周收入", model.getRank()));
                    break;
                case 2:
                    holder.subtitle.setText(String.format("%s第%s名", "周邀请", model.getRank()));
                    break;
                case 3:
                    holder.subtitle.setText(String.format("%s第%s名", "月收入", model.getRank()));
                    break;
                case 4:
                    holder.subtitle.setText(String.format("%s第%s名", "月邀请", model.getRank()));
                    break;
            }
        }

    }


    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * One holder class serves both layouts, so each layout is expected to provide these IDs.
     */
    static class RankRecordHolder extends RecyclerView.ViewHolder {
        TextView title;           //标题
        TextView subtitle;        //副标题
        TextView rightText;
        ImageView icon;           //icon

        private RankRecordHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.item_icon);
            title = (TextView) itemView.findViewById(R.id.item_title);
            subtitle = (TextView) itemView.findViewById(R.id.item_title_sub);
            rightText = (TextView) itemView.findViewById(R.id.item_title_right);
        }
    }
}
