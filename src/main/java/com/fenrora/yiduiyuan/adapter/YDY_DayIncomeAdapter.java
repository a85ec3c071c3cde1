/*
 * Binds a list of daily income records to RecyclerView rows, one inflated item layout per record.
 * Each bind draws the avatar from a full URL, a relative name under a fixed base path or a gender
 * default, then the nickname, a tag chosen by type and gender, the ID line and the formatted
 * income. setData swaps the whole list and redraws every row, and getItemCount treats a null list
 * as empty. A row click reports only the adapter position to the handler given at construction.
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
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.response.shortResponse.DayIncomeResponse;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.util.ArrayList;

public class YDY_DayIncomeAdapter extends RecyclerView.Adapter<YDY_DayIncomeAdapter.DayIncomeHolder> {
  private Context mContext;
  /**
   * Held by reference, so the caller's list and the adapter's list are the same object; the
   * adapter never copies it.
   */
  private ArrayList<DayIncomeResponse.DayRecords> mList;
  /**
   * Called on every row click with no null check, so a non-null handler must be passed in.
   */
  private OnItemClickHandler onItemClickHandler1;

  public YDY_DayIncomeAdapter(Context context, ArrayList<DayIncomeResponse.DayRecords> mList, OnItemClickHandler onItemClickHandler) {
    this.mList = mList;
    this.mContext = context;
    this.onItemClickHandler1 = onItemClickHandler;
  }

  @NonNull
  @Override
  public DayIncomeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // attachToRoot is false so RecyclerView adds the view itself, while the parent still supplies
    // the layout params.
    return new DayIncomeHolder(LayoutInflater.from(mContext).inflate(R.layout.item_dd_income_day, parent, false));
  }

  /**
   * Replaces the list reference and redraws all rows. A null list is allowed and gives zero rows.
   */
  public void setData(ArrayList<DayIncomeResponse.DayRecords> list) {
    this.mList = list;
    notifyDataSetChanged();
  }

  @Override
  public void onBindViewHolder(@NonNull DayIncomeHolder holder, final int position) {
    DayIncomeResponse.DayRecords dayRecords = mList.get(position);

    // A non-empty avatar starting with http is used as is, and any other non-empty value, such as
    // abc.jpg, is appended to a fixed base path. An empty avatar falls back to the girl default
    // for gender 2 and to the boy default for every other gender.
    if (FormatUtil.isNotEmpty(dayRecords.getAvatar()))
      if (dayRecords.getAvatar().startsWith("http"))
        ImageUtil.showImg(mContext, dayRecords.getAvatar(), holder.icon, true);
      else
        ImageUtil.showImg(mContext, "https://cdn.example/user/avatar/v1/" + dayRecords.getAvatar(), holder.icon, true);
    else {
      if (dayRecords.getGender() == 2)
        ImageUtil.showImg(mContext, R.drawable.default_girl, holder.icon, true);
      else
        ImageUtil.showImg(mContext, R.drawable.default_boy, holder.icon, true);
    }
    holder.title.setText(dayRecords.getNickName());

    // Type 1 picks the tag by gender 1 to 3, while types 2 and 3 have fixed tags. Any other type
    // or gender shows no tag image.
    holder.tag.setImageDrawable(null);
    switch (dayRecords.getType()) {
      case 1:
        switch (dayRecords.getGender()) {
          case 1:
            holder.tag.setImageResource(R.drawable.icon_yl_new);
            break;
          case 2:
            holder.tag.setImageResource(R.drawable.icon_hn_new);
            break;
          case 3:
            holder.tag.setImageResource(R.drawable.icon_dd_new);
            break;
        }
        break;
      case 2:
        holder.tag.setImageResource(R.drawable.icon_dd_new);
        break;
      case 3:
        holder.tag.setImageResource(R.drawable.icon_jdd_new);
        break;
    }
    // Example: uid 10086 shows as ID:10086.
    holder.titleSub.setText(String.format("ID:%s", dayRecords.getUid()));           //设置ID

    // The %s format only turns the value into text, so the row shows exactly what formatMoney
    // returns for the income with the 元 unit and the false flag.
    holder.info4.setText(String.format("%s", FormatUtil.formatMoney(dayRecords.getIncome(), "元", false)));     //设置收益

    // A new listener is set on each bind and replaces the one left on a recycled holder. It
    // reports the position captured at bind time.
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onItemClickHandler1.onItemClick(position);
      }
    });

  }

  @Override
  public int getItemCount() {
    // A null list yields zero rows, so no bind ever reads it.
    return mList == null ? 0 : mList.size();
  }


  static class DayIncomeHolder extends RecyclerView.ViewHolder {
    TextView title;
    TextView titleSub;
    ImageView tag, icon;
    TextView info4;

    /**
     * Looks up the five child views once per holder, so later binds don't search the view tree
     * again.
     */
    private DayIncomeHolder(View itemView) {
      super(itemView);
      icon = (ImageView) itemView.findViewById(R.id.item_icon);
      tag = (ImageView) itemView.findViewById(R.id.item_tag);
      title = (TextView) itemView.findViewById(R.id.item_title);
      titleSub = (TextView) itemView.findViewById(R.id.item_title_sub);
      info4 = (TextView) itemView.findViewById(R.id.item_info4);
    }
  }
}
