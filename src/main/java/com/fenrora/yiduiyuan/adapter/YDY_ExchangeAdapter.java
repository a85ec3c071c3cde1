/*
 * Shows a list of Charge entries as tappable rows that give the diamond count and the price. Three
 * holder classes exist: header, footer and item. getItemViewType returns TYPE_NORMAL for every
 * position, so every row is inflated and bound as an item. Each bind reads the Charge at its own
 * position, and a tap reports that position to the optional click handler. setData swaps the whole
 * list, and a null list gives no rows.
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
import com.fenrora.yiduiyuan.base.Charge;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.util.ArrayList;

public class YDY_ExchangeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private Context mContext;
  private ArrayList<Charge> mList;
  /**
   * View type codes. onBindViewHolder switches on their literal values 0 and 1, so renumbering
   * these constants would break that match.
   */
  private final int TYPE_HEADER = 0;  // 说明是带有Header的
  private final int TYPE_NORMAL = 1;
  private final int TYPE_BOTTOM = 2;
  /**
   * May be null; taps are then ignored.
   */
  private OnItemClickHandler onItemClickHandler;

  public YDY_ExchangeAdapter(Context context, ArrayList<Charge> mList, OnItemClickHandler onItemClickHandler) {
    this.mList = mList;
    this.mContext = context;
    this.onItemClickHandler = onItemClickHandler;
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // Any type value other than header or bottom falls to the item layout.
    switch (viewType) {
      case TYPE_HEADER:      //头
        return new HeaderHolder(LayoutInflater.from(mContext).inflate(R.layout.header_charge, parent, false));
      case TYPE_BOTTOM:      //尾
        return new FooterHolder(LayoutInflater.from(mContext).inflate(R.layout.footer_charge, parent, false));
      default:                         //身
        return new ItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_charge2, parent, false));
    }
  }

  /**
   * Replaces the list reference and redraws every row; null is allowed and shows nothing.
   */
  public void setData(ArrayList<Charge> list) {
    this.mList = list;
    notifyDataSetChanged();
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
    // Read before the switch, so every row type takes its Charge from the same index with no
    // offset for a header.
    final Charge charge = mList.get(position);    //与position一一对应
    switch (getItemViewType(position)) {
      case 0:
        //想找到header里面的内容，就需要声明header对应的ViewHolder
        final HeaderHolder holder_header = (HeaderHolder) holder;
        // Loads a fixed remote title image and shows this position's diamond count with no unit.
        ImageUtil.showImg(mContext, "https://cdn.example/pic/bg/xq_charge_title.png", holder_header.headerImage);
        holder_header.headerTitle.setText(String.format("%s", charge.getDiamond()));
        break;

      case 1:
        final ItemHolder holder_item = (ItemHolder) holder;
        // Example: diamond 60 and price 6 show as 60颗 and ￥6.
        holder_item.title.setText(String.format("%s颗", charge.getDiamond()));
        holder_item.titleSub.setText(String.format("￥%s", charge.getPrice()));    //充值金额
        holder_item.itemView.setOnClickListener(new View.OnClickListener() {      //item点击事件
          @Override
          public void onClick(View v) {
            if (onItemClickHandler != null) {
              onItemClickHandler.onItemClick(position);
            }
          }
        });
        break;
    }

  }

  @Override
  public int getItemCount() {
    return mList == null ? 0 : mList.size();      //身体有多少就加多少
  }

  @Override
  public int getItemViewType(int position) {
    // The same type is returned for every position, whatever the data holds.
    return TYPE_NORMAL;
  }

  static class HeaderHolder extends RecyclerView.ViewHolder {
    ImageView headerImage;
    TextView headerTitle;

    private HeaderHolder(View icView) {
      super(icView);
      headerImage = (ImageView) icView.findViewById(R.id.header_image);
      headerTitle = (TextView) icView.findViewById(R.id.header_title);
    }
  }

  /**
   * Holds no child views, and onBindViewHolder has no case for this type, so a bind sets nothing
   * on it.
   */
  static class FooterHolder extends RecyclerView.ViewHolder {

    private FooterHolder(View icView) {
      super(icView);

    }
  }

  static class ItemHolder extends RecyclerView.ViewHolder {
    TextView title;
    TextView titleSub;

    private ItemHolder(View icView) {
      super(icView);

      title = (TextView) icView.findViewById(R.id.item_title);       //xx颗
      titleSub = (TextView) icView.findViewById(R.id.item_title_sub); //￥
    }
  }

}
