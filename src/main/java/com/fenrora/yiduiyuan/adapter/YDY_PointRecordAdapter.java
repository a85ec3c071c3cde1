/*
 * Lists point records as rows built from item_point_record, showing a type text, an amount and a
 * formatted time. onBindViewHolder reads the record at the position and fills the three text
 * views, and setData swaps the list and rebinds all rows.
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
import com.fenrora.yiduiyuan.response.shortResponse.PointRecordResponse;
import com.fenrora.yiduiyuan.util.FormatUtil;

import java.util.ArrayList;

public class YDY_PointRecordAdapter extends RecyclerView.Adapter<YDY_PointRecordAdapter.PointRecordViewHolder> {
  private Context mContext;
  private ArrayList<PointRecordResponse.PointRecord> mList;

  public YDY_PointRecordAdapter(Context context, ArrayList<PointRecordResponse.PointRecord> list) {
    this.mList = list;
    this.mContext = context;
  }

  @NonNull
  @Override
  public PointRecordViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
    View view = LayoutInflater.from(mContext).inflate(R.layout.item_point_record, viewGroup, false);
    return new PointRecordViewHolder(view);
  }

  public void setData(ArrayList<PointRecordResponse.PointRecord> list) {
    this.mList = list;
    notifyDataSetChanged();
  }

  @Override
  public void onBindViewHolder(@NonNull final PointRecordViewHolder holder, int position) {
    PointRecordResponse.PointRecord pointRecord = mList.get(position);

    // The amount is formatted with %s followed by a fixed unit suffix; for example, an amount of
    // 50 gives 50 followed by that suffix.
    holder.amountText.setText(String.format("%s点", pointRecord.getAmount()));
    // Time conversion is left entirely to FormatUtil.formatTime3.
    holder.timeText.setText(FormatUtil.formatTime3(pointRecord.getTime()));
    // Types 1 and 2 get fixed labels, and type 2 also includes the buyer uid. Any other type
    // clears the text, so a recycled row does not keep an old label.
    switch (pointRecord.getType()) {
      case 1: //充值
        holder.typeText.setText("充点");
        break;
      case 2: //划拨
        holder.typeText.setText(String.format("给ID:%s划拨爱心", pointRecord.getBuyUid()));
        break;
      default:
        holder.typeText.setText("");
        break;
    }
  }

  @Override
  public int getItemCount() {
    // A null list yields zero rows.
    return mList == null ? 0 : mList.size();
  }

  static class PointRecordViewHolder extends RecyclerView.ViewHolder {
    TextView typeText, amountText, timeText;

    private PointRecordViewHolder(View itemView) {
      super(itemView);
      // typeText is bound to item_title and amountText to item_title_sub.
      typeText = itemView.findViewById(R.id.item_title);
      amountText = itemView.findViewById(R.id.item_title_sub);
      timeText = itemView.findViewById(R.id.item_time);
    }
  }
}
