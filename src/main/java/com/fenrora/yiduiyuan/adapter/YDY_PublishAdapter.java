/*
 * Shows publish images, where each string is either an image or an empty add slot. Non-empty
 * strings are loaded as URLs, or as file names under a fixed CDN path with a big_ prefix, and get
 * a visible delete tag. An empty string draws the add drawable with the tag hidden. Image taps go
 * to the optional click handler and tag taps go to the delete handler, both with the bound
 * position; setData replaces the list.
 */
package com.fenrora.yiduiyuan.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.util.ArrayList;

public class YDY_PublishAdapter extends RecyclerView.Adapter<YDY_PublishAdapter.PublishViewHolder> {
  private Context mContext;
  private ArrayList<String> mList;
  /**
   * onItemClickHandler may be null, while onItemDelHandler is called without a check.
   */
  private OnItemClickHandler onItemClickHandler, onItemDelHandler;

  public YDY_PublishAdapter(Context context, ArrayList<String> list, OnItemClickHandler onItemClickHandler, OnItemClickHandler onItemDelHandler) {
    this.mList = list;
    this.mContext = context;
    this.onItemClickHandler = onItemClickHandler;
    this.onItemDelHandler = onItemDelHandler;
  }

  @NonNull
  @Override
  public PublishViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
    View view = LayoutInflater.from(mContext).inflate(R.layout.item_avatar_publish, viewGroup, false);
    return new PublishViewHolder(view);
  }

  public void setData(ArrayList<String> list) {
    this.mList = list;
    notifyDataSetChanged();
  }

  @Override
  public void onBindViewHolder(@NonNull final PublishViewHolder holder, final int position) {
    String url = mList.get(position);
    // An empty entry marks the add slot. For example, a list of a.jpg and an empty string renders
    // one image with a delete tag and one add tile.
    if (FormatUtil.isNotEmpty(url)) {
      holder.deleteTagImage.setVisibility(View.VISIBLE);
      if (url.startsWith("http")) {
        ImageUtil.showImg(mContext, url, holder.iconImage, false, FormatUtil.Dp2Px(mContext, 10.0F));
      } else {
        ImageUtil.showImg(mContext, "https://cdn.example/trend/pic/v1/big_" + url, holder.iconImage, false, FormatUtil.Dp2Px(mContext, 10.0F));
      }
    } else {
      holder.deleteTagImage.setVisibility(View.GONE);
      ImageUtil.showImg(mContext, R.drawable.ic_publis_add, holder.iconImage, false, FormatUtil.Dp2Px(mContext, 10.0F));
    }

    holder.iconImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A null click handler makes image taps do nothing, including taps on the add tile.
        if (onItemClickHandler != null) {
          onItemClickHandler.onItemClick(position);
        }
      }
    });

    holder.deleteTagImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Called without a null check; it can fire only while the tag is visible, which happens
        // only for non-empty entries.
        onItemDelHandler.onItemClick(position);
      }
    });
  }

  @Override
  public int getItemCount() {
    // A null list yields zero rows.
    return mList == null ? 0 : mList.size();
  }

  static class PublishViewHolder extends RecyclerView.ViewHolder {
    ImageView iconImage, deleteTagImage;

    private PublishViewHolder(View itemView) {
      super(itemView);
      iconImage = itemView.findViewById(R.id.item_icon);
      deleteTagImage = itemView.findViewById(R.id.item_icon_tag);
    }
  }
}
