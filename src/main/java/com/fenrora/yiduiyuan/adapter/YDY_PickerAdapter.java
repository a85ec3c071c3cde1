/*
 * Shows picker options as rows in one of two layouts, chosen once by the multiType constructor
 * flag: the multi layout marks a selected option with an icon, and the single layout marks it with
 * a background colour. onCreateViewHolder and onBindViewHolder branch on the same flag, so the
 * holder cast during binding matches the inflated type. A row tap passes its position to an
 * optional handler. Selection is read from each PickerBean and is not changed here.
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
import com.fenrora.yiduiyuan.base.PickerBean;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;

import java.util.ArrayList;

public class YDY_PickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private Context mContext;
  private ArrayList<PickerBean> mList;
  private OnItemClickHandler onItemClickHandler;
  /**
   * Set only in the constructor, which keeps the inflated holders and the cast in onBindViewHolder
   * in agreement.
   */
  private boolean multiType;

  public YDY_PickerAdapter(Context context, boolean multiType, ArrayList<PickerBean> list, OnItemClickHandler onItemClickHandler) {
    this.mList = list;
    this.mContext = context;
    this.multiType = multiType;
    this.onItemClickHandler = onItemClickHandler;
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
    View view;
    if (multiType) {
      view = LayoutInflater.from(mContext).inflate(R.layout.item_picker_multi, viewGroup, false);
      return new PickerMultiViewHolder(view);
    } else {
      view = LayoutInflater.from(mContext).inflate(R.layout.item_picker, viewGroup, false);
      return new PickerViewHolder(view);
    }
  }

  public void setData(ArrayList<PickerBean> list) {
    this.mList = list;
    notifyDataSetChanged();
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
    PickerBean pickerBean = mList.get(position);

    if (multiType) {
      PickerMultiViewHolder holder = (PickerMultiViewHolder) viewHolder;
      holder.titleText.setText(pickerBean.getContent());
      // Both selection states are set explicitly, so a recycled row drops an earlier marker.
      if (pickerBean.isSelected()) {
        holder.iconView.setVisibility(View.VISIBLE);
      } else {
        holder.iconView.setVisibility(View.GONE);
      }
    } else {
      PickerViewHolder holder = (PickerViewHolder) viewHolder;
      holder.titleText.setText(pickerBean.getContent());
      if (pickerBean.isSelected()) {
        holder.titleText.setBackgroundColor(mContext.getResources().getColor(R.color.back_item_picker_choose));
      } else {
        holder.titleText.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
      }
    }

    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A null handler makes taps do nothing; otherwise the handler receives the position
        // captured when this row was bound.
        if (onItemClickHandler != null) {
          onItemClickHandler.onItemClick(position);
        }
      }
    });
  }

  @Override
  public int getItemCount() {
    return mList == null ? 0 : mList.size();
  }

  static class PickerViewHolder extends RecyclerView.ViewHolder {
    TextView titleText;

    private PickerViewHolder(View itemView) {
      super(itemView);
      titleText = itemView.findViewById(R.id.item_title);
    }
  }

  static class PickerMultiViewHolder extends RecyclerView.ViewHolder {
    View iconView;
    TextView titleText;

    private PickerMultiViewHolder(View itemView) {
      super(itemView);
      iconView = itemView.findViewById(R.id.item_icon);
      titleText = itemView.findViewById(R.id.item_title);
    }
  }
}
