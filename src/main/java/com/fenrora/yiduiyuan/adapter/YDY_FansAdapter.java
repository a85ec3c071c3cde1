/*
 * Binds a fan ranking list in which each record's type picks its row: type 1 uses the head layout
 * and any other type uses the content layout. Head rows show a ranked fan with score and heart
 * layout, or a placeholder when the uid is empty, plus fixed background images and a question
 * mark. Content rows show avatar, gender icon, nickname, an age and location line and the score.
 * Avatar and question taps go to one child click handler as a position and a uid, and the question
 * mark passes a null uid. setData swaps the list and redraws all rows.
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
import com.fenrora.yiduiyuan.handler.OnItemChildClickHandler;
import com.fenrora.yiduiyuan.response.shortResponse.RankFansResponse;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.util.ArrayList;

public class YDY_FansAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private Context mContext;
  /**
   * Receives a position and a uid; the null uid is what separates question taps from avatar taps.
   * It is called without a null check, so it must be non-null.
   */
  private OnItemChildClickHandler itemChildClickHandler;
  private ArrayList<RankFansResponse.Fans> mList;
  private static final int TYPE_FANS_HEAD = 0; // 0 粉丝头部
  private static final int TYPE_FANS_CONTENT = 1;// 1 粉丝内容

  public YDY_FansAdapter(Context context, ArrayList<RankFansResponse.Fans> list, OnItemChildClickHandler itemChildClickHandler) {
    this.mList = list;
    this.mContext = context;
    this.itemChildClickHandler = itemChildClickHandler;
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // Any type other than TYPE_FANS_HEAD gets the content layout.
    if (viewType == TYPE_FANS_HEAD) {
      return new HeadHolder(LayoutInflater.from(mContext).inflate(R.layout.item_fans_head, parent, false));
    } else {
      return new ContentHolder(LayoutInflater.from(mContext).inflate(R.layout.item_fans_content, parent, false));
    }
  }

  public void setData(ArrayList<RankFansResponse.Fans> list) {
    this.mList = list;
    notifyDataSetChanged();
  }

  @Override
  public int getItemViewType(int position) {
    RankFansResponse.Fans fans = mList.get(position);
    // Example: a record with type 1 becomes a head row, and records with type 0, 2 or any other
    // value become content rows.
    return fans.getType() == 1 ? TYPE_FANS_HEAD : TYPE_FANS_CONTENT;
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
    final RankFansResponse.Fans fans = mList.get(position);

    // The type is derived again from the same record, so it always matches the holder class that
    // onCreateViewHolder built for this data.
    switch (getItemViewType(position)) {
      case TYPE_FANS_HEAD:
        final HeadHolder headHolder = (HeadHolder) holder;
        // An empty uid marks an empty top slot. The placeholder tag is set, and avatar, name,
        // score, heart layout and avatar listener are cleared from the recycled holder.
        if (FormatUtil.isNotEmpty(fans.getUid()))//如果uid不为空，设置头像
        {
          // Head avatars use the stored name with a mid_ prefix under the base path, while content
          // rows use the bare name. Full http values are used as is, and an empty avatar falls
          // back to the gender default.
          if (FormatUtil.isNotEmpty(fans.getAvatar()))
            if (fans.getAvatar().startsWith("http"))
              ImageUtil.showImg(mContext, fans.getAvatar(), headHolder.icon, true);
            else
              ImageUtil.showImg(mContext, "https://cdn.example/user/avatar/v1/mid_" + fans.getAvatar(), headHolder.icon, true);
          else {
            if (fans.getGender() == 2)
              ImageUtil.showImg(mContext, R.drawable.default_girl, headHolder.icon, true);
            else
              ImageUtil.showImg(mContext, R.drawable.default_boy, headHolder.icon, true);
          }

          // Filled tag for a present fan. The placeholder branch sets the empty variant, so every
          // bind overwrites the tag left on a recycled holder.
          ImageUtil.showImg(mContext, R.drawable.icon_sh, headHolder.tag, false);
          headHolder.title.setText(fans.getNickName());
          headHolder.titleSub.setText(String.format("%s", fans.getScore()));
          headHolder.heartLayout.setVisibility(View.VISIBLE);
          headHolder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              itemChildClickHandler.onItemClick(position, fans.getUid());
            }
          });
        } else {//如果uid为空，设置占位图标签
          ImageUtil.showImg(mContext, R.drawable.icon_sh_no, headHolder.tag, false);
          headHolder.icon.setImageDrawable(null);
          headHolder.title.setText("");
          headHolder.titleSub.setText("");
          headHolder.heartLayout.setVisibility(View.GONE);
          headHolder.icon.setOnClickListener(null);
        }

        // Both background images are drawn on every head bind, whether or not the uid is present.
        ImageUtil.showImg(mContext, R.drawable.bg_fans_header, headHolder.header1, false);
        ImageUtil.showImg(mContext, R.drawable.bg_fans_header_tag, headHolder.header2, false);

        headHolder.question.setOnClickListener(new View.OnClickListener() {//问号点击监听
          @Override
          public void onClick(View v) {
            // A null uid marks this tap as a question tap rather than an avatar tap.
            itemChildClickHandler.onItemClick(position, null);
          }
        });
        break;
      case TYPE_FANS_CONTENT:
        final ContentHolder contentHolder = (ContentHolder) holder;
        if (FormatUtil.isNotEmpty(fans.getAvatar()))
          if (fans.getAvatar().startsWith("http"))
            ImageUtil.showImg(mContext, fans.getAvatar(), contentHolder.icon, true);
          else
            ImageUtil.showImg(mContext, "https://cdn.example/user/avatar/v1/" + fans.getAvatar(), contentHolder.icon, true);
        else {
          if (fans.getGender() == 2)
            ImageUtil.showImg(mContext, R.drawable.default_girl, contentHolder.icon, true);
          else
            ImageUtil.showImg(mContext, R.drawable.default_boy, contentHolder.icon, true);
        }

        // Gender 2 gets the girl icon, and every other value gets the boy icon.
        if (fans.getGender() == 2) {//性别
          contentHolder.iconSub.setImageResource(R.drawable.girl);
        } else {
          contentHolder.iconSub.setImageResource(R.drawable.boy);
        }

        contentHolder.title.setText(fans.getNickName());//昵称

        /**龄岁 | 所在地*/
        //设置龄岁信息和所在地
        StringBuilder ageInfo = new StringBuilder();
        // Age is shown only when it is positive. Example: age 25 in Shanghai gives "25 |
        // Shanghai", and age 0 with no location gives "未知".
        if (fans.getAge() > 0) {
          ageInfo.append(fans.getAge());
          ageInfo.append(" | ");
        }

        ageInfo.append(FormatUtil.isNotEmpty(fans.getLocation()) ? fans.getLocation() : "未知");
        contentHolder.titleSub.setText(ageInfo.toString());

        contentHolder.titleGift.setText(String.format("%s", fans.getScore()));//分数

        // Every content tap passes the record's uid, which may itself be empty.
        contentHolder.icon.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            itemChildClickHandler.onItemClick(position, fans.getUid());
          }
        });

        break;
    }

  }

  @Override
  public int getItemCount() {
    return mList == null ? 0 : mList.size();
  }


  static class HeadHolder extends RecyclerView.ViewHolder {
    ImageView icon, tag, header1, header2;//头像，标签，头部背景图，头部标签图
    View heartLayout;
    TextView title;
    TextView titleSub;
    View question;//问号点击区域

    /**
     * Looks up all eight child views once per holder so binds reuse them.
     */
    private HeadHolder(View itemView) {
      super(itemView);
      icon = (ImageView) itemView.findViewById(R.id.item_icon);
      tag = (ImageView) itemView.findViewById(R.id.item_tag);
      header1 = (ImageView) itemView.findViewById(R.id.iv_fans_header1);
      header2 = (ImageView) itemView.findViewById(R.id.iv_fans_header2);
      // Made visible for a present fan and hidden for a placeholder, so each bind sets its state.
      heartLayout = itemView.findViewById(R.id.layout_heart);
      title = (TextView) itemView.findViewById(R.id.item_title);
      titleSub = (TextView) itemView.findViewById(R.id.item_title_sub);
      question = itemView.findViewById(R.id.item_question);
    }
  }

  static class ContentHolder extends RecyclerView.ViewHolder {
    ImageView icon, iconSub;
    TextView title, titleSub, titleGift;


    /**
     * Finds the five content views once per holder.
     */
    private ContentHolder(View itemView) {
      super(itemView);

      icon = (ImageView) itemView.findViewById(R.id.item_icon);
      title = (TextView) itemView.findViewById(R.id.item_title);
      titleSub = (TextView) itemView.findViewById(R.id.item_title_sub);
      iconSub = (ImageView) itemView.findViewById(R.id.item_icon_sub);
      titleGift = (TextView) itemView.findViewById(R.id.item_title_gift);
    }
  }
}
