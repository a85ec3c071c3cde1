/*
 * Turns a list of nearby-user records into cards built from item_nearby_new, one card per list
 * entry. onCreateViewHolder inflates a card, and the holder looks up its child views once.
 * onBindViewHolder then fills those views from the user at that position, and sets visibility on
 * both sides of most choices so that a recycled card does not keep the previous user's state. Taps
 * on the main avatar, the photo strip and the tag3 area go to the left handler, and taps on the
 * action label go to the right handler; both receive the bound position. setData replaces the list
 * and rebinds every row.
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
import com.fenrora.yiduiyuan.response.socketResponse.NearBy;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.util.ArrayList;

public class YDY_NearByNewAdapter extends RecyclerView.Adapter<YDY_NearByNewAdapter.NearByViewHolder> {
  private Context mContext;
  /**
   * Backing list, held by reference and replaced as a whole by setData; it may be null, which
   * getItemCount treats as zero rows.
   */
  private ArrayList<NearBy.User> mList;
  /**
   * Both handlers are called on click without a null check, so they must be non-null whenever a
   * bound card can be tapped.
   */
  private OnItemClickHandler onItemLeftClickHandler, onItemRightClickHandler;

  public YDY_NearByNewAdapter(Context context, ArrayList<NearBy.User> list, OnItemClickHandler onItemLeftClickHandler, OnItemClickHandler onItemRightClickHandler) {
    this.mList = list;
    this.mContext = context;
    this.onItemLeftClickHandler = onItemLeftClickHandler;
    this.onItemRightClickHandler = onItemRightClickHandler;
  }

  @NonNull
  @Override
  public NearByViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
    // The parent is passed only for layout params, with attachToRoot false, because RecyclerView
    // attaches the view itself.
    View view = LayoutInflater.from(mContext).inflate(R.layout.item_nearby_new, viewGroup, false);
    return new NearByViewHolder(view);
  }

  /**
   * Swaps the list reference and calls notifyDataSetChanged, so every visible row is rebound; no
   * item-level diffing is done.
   */
  public void setData(ArrayList<NearBy.User> list) {
    this.mList = list;
    notifyDataSetChanged();
  }

  @Override
  public void onBindViewHolder(@NonNull final NearByViewHolder holder, final int position) {
    NearBy.User user = mList.get(position);
    // A main avatar starting with http is loaded as given. Any other value that
    // FormatUtil.isNotEmpty accepts is treated as a file name and appended to a fixed CDN path
    // with a mid_ prefix. An empty value falls back to a default drawable: gender 2 picks the girl
    // image and any other value, including 0, picks the boy image.
    if (FormatUtil.isNotEmpty(user.getAvatar())) {
      if (user.getAvatar().startsWith("http")) {
        ImageUtil.showImg(mContext, user.getAvatar(), holder.iconImage, false, FormatUtil.Dp2Px(mContext, 8.0F));
      } else {
        ImageUtil.showImg(mContext, "https://cdn.example/user/avatar/v1/mid_" + user.getAvatar(), holder.iconImage, false, FormatUtil.Dp2Px(mContext, 8.0F));
      }
    } else {
      if (user.getGender() == 2) {
        ImageUtil.showImg(mContext, R.drawable.default_girl, holder.iconImage, false, FormatUtil.Dp2Px(mContext, 8.0F));
      } else {
        ImageUtil.showImg(mContext, R.drawable.default_boy, holder.iconImage, false, FormatUtil.Dp2Px(mContext, 8.0F));
      }
    }

    ImageUtil.showImg(mContext, R.drawable.ic_near_des_new, holder.iconTagImage, false);
    ImageUtil.showImg(mContext, R.drawable.ic_near_des_new_more, holder.iconTag2Image, false);

    // Income, education and marital status each fall back to the same fixed placeholder text when
    // empty, so a recycled card never shows the previous user's values.
    if (FormatUtil.isNotEmpty(user.getIncome())) {
      holder.incomeText.setText(user.getIncome());
    } else {
      holder.incomeText.setText("未知");
    }
    if (FormatUtil.isNotEmpty(user.getEducation())) {
      holder.collegeText.setText(user.getEducation());
    } else {
      holder.collegeText.setText("未知");
    }
    if (FormatUtil.isNotEmpty(user.getMarital())) {
      holder.marriageText.setText(user.getMarital());
    } else {
      holder.marriageText.setText("未知");
    }

    // Both containers are reset first because the branches below only ever turn emptyAvatarLayout
    // on; without this, a recycled card could keep an earlier user's empty panel or fourth slot.
    holder.emptyAvatarLayout.setVisibility(View.GONE);
    holder.avatar4Layout.setVisibility(View.GONE);
    // The four strip slots show avatarAll entries at indexes 1 to 4, so index 0 is not drawn in
    // the strip, and the more label counts the entries beyond index 4. For example, 7 entries fill
    // the slots from indexes 1 to 4 and label +3, while 1 entry shows no slot and the empty panel.
    if (user.getAvatarAll() != null && user.getAvatarAll().size() > 0) {
      if (user.getAvatarAll().size() > 4) {
        holder.avatarMoreText.setVisibility(View.VISIBLE);
        holder.avatarMoreText.setText(String.format("+%s", user.getAvatarAll().size() - 4));
      } else {
        holder.avatarMoreText.setVisibility(View.GONE);
      }
      // With exactly one entry every slot stays hidden, so the empty-avatar panel is shown in
      // place of a blank strip.
      if (user.getAvatarAll().size() == 1) {
        holder.emptyAvatarLayout.setVisibility(View.VISIBLE);
      }
      // When a slot's index test fails, that slot and all later ones are hidden, so the later
      // checks only repeat those hides. For example, 2 entries show slot 1 and hide slots 2 to 4.
      if (1 < user.getAvatarAll().size()) {
        holder.avatar1Image.setVisibility(View.VISIBLE);
        String avatar = user.getAvatarAll().get(1);
        if (FormatUtil.isNotEmpty(avatar)) {
          if (avatar.startsWith("http")) {
            ImageUtil.showImg(mContext, avatar, holder.avatar1Image, false, FormatUtil.Dp2Px(mContext, 4.0F));
          } else {
            // Strip images use the same CDN path as the main avatar but without the mid_ prefix,
            // and pass a 4 dp value converted to pixels instead of 8 dp.
            ImageUtil.showImg(mContext, "https://cdn.example/user/avatar/v1/" + avatar, holder.avatar1Image, false, FormatUtil.Dp2Px(mContext, 4.0F));
          }
        }
      } else {
        holder.avatar1Image.setVisibility(View.GONE);
        holder.avatar2Image.setVisibility(View.GONE);
        holder.avatar3Image.setVisibility(View.GONE);
        holder.avatar4Layout.setVisibility(View.GONE);
      }

      if (2 < user.getAvatarAll().size()) {
        holder.avatar2Image.setVisibility(View.VISIBLE);
        String avatar = user.getAvatarAll().get(2);
        if (FormatUtil.isNotEmpty(avatar)) {
          if (avatar.startsWith("http")) {
            ImageUtil.showImg(mContext, avatar, holder.avatar2Image, false, FormatUtil.Dp2Px(mContext, 4.0F));
          } else {
            ImageUtil.showImg(mContext, "https://cdn.example/user/avatar/v1/" + avatar, holder.avatar2Image, false, FormatUtil.Dp2Px(mContext, 4.0F));
          }
        }
      } else {
        holder.avatar2Image.setVisibility(View.GONE);
        holder.avatar3Image.setVisibility(View.GONE);
        holder.avatar4Layout.setVisibility(View.GONE);
      }

      if (3 < user.getAvatarAll().size()) {
        holder.avatar3Image.setVisibility(View.VISIBLE);
        String avatar = user.getAvatarAll().get(3);
        if (FormatUtil.isNotEmpty(avatar)) {
          if (avatar.startsWith("http")) {
            ImageUtil.showImg(mContext, avatar, holder.avatar3Image, false, FormatUtil.Dp2Px(mContext, 4.0F));
          } else {
            ImageUtil.showImg(mContext, "https://cdn.example/user/avatar/v1/" + avatar, holder.avatar3Image, false, FormatUtil.Dp2Px(mContext, 4.0F));
          }
        }
      } else {
        holder.avatar3Image.setVisibility(View.GONE);
        holder.avatar4Layout.setVisibility(View.GONE);
      }

      // Both avatar4Layout and avatar4Image are switched on here, while the else branch hides only
      // the layout.
      if (4 < user.getAvatarAll().size()) {
        holder.avatar4Layout.setVisibility(View.VISIBLE);
        holder.avatar4Image.setVisibility(View.VISIBLE);
        String avatar = user.getAvatarAll().get(4);
        if (FormatUtil.isNotEmpty(avatar)) {
          if (avatar.startsWith("http")) {
            ImageUtil.showImg(mContext, avatar, holder.avatar4Image, false, FormatUtil.Dp2Px(mContext, 4.0F));
          } else {
            ImageUtil.showImg(mContext, "https://cdn.example/user/avatar/v1/" + avatar, holder.avatar4Image, false, FormatUtil.Dp2Px(mContext, 4.0F));
          }
        }
      } else {
        holder.avatar4Layout.setVisibility(View.GONE);
      }
    } else {
      holder.avatar1Image.setVisibility(View.GONE);
      holder.avatar2Image.setVisibility(View.GONE);
      holder.avatar3Image.setVisibility(View.GONE);
      holder.avatar4Image.setVisibility(View.GONE);
      holder.avatarMoreText.setVisibility(View.GONE);

      holder.emptyAvatarLayout.setVisibility(View.VISIBLE);
    }
    // Hidden by default and shown again only for a declaration longer than 42 characters; for
    // example, 43 characters shows it and exactly 42 does not.
    holder.iconTag2Image.setVisibility(View.GONE);
    // The nickname is passed through FormatUtil.subString with 6 as the limit.
    holder.titleText.setText(FormatUtil.subString(user.getNickName(), 6));
    if (FormatUtil.isNotEmpty(user.getDeclaration())) {
      holder.titleSubText.setText(user.getDeclaration());
      if (user.getDeclaration().length() > 42) {
        holder.iconTag2Image.setVisibility(View.VISIBLE);
      }
    } else {
      holder.titleSubText.setText("这个人很懒，还没有填写交友心声呢");
    }
    // Age and location each show or hide their own text, while the tag view between them is
    // decided after the VIP block.
    if (FormatUtil.isNotEmpty(user.getAge())) {
      holder.titleDetailText.setVisibility(View.VISIBLE);
      holder.titleDetailText.setText(user.getAge());
    } else {
      holder.titleDetailText.setVisibility(View.GONE);
      holder.titleTagView.setVisibility(View.GONE);
    }
    if (FormatUtil.isNotEmpty(user.getLocation())) {
      holder.titleDetail2Text.setVisibility(View.VISIBLE);
      holder.titleDetail2Text.setText(user.getLocation());
    } else {
      holder.titleDetail2Text.setVisibility(View.GONE);
    }
    if (FormatUtil.isNotEmpty(user.getVipType())) {
      holder.vipTagImage.setVisibility(View.VISIBLE);
      // Any other non-empty value hides the tag.
      switch (user.getVipType()) {
        case "vip3":
          ImageUtil.showImg(mContext, R.drawable.icon_tag_vip_3, holder.vipTagImage, false);
          break;
        case "vip7":
          ImageUtil.showImg(mContext, R.drawable.icon_tag_vip_7, holder.vipTagImage, false);
          break;
        case "vip30":
          ImageUtil.showImg(mContext, R.drawable.icon_tag_vip_30, holder.vipTagImage, false);
          break;
        default:
          holder.vipTagImage.setVisibility(View.GONE);
          break;
      }
    } else {
      holder.vipTagImage.setVisibility(View.GONE);
    }
    // titleTagView is shown only when both age and location are non-empty, so age without a
    // location leaves it hidden; this also replaces the hide done in the age branch.
    holder.titleTagView.setVisibility(View.GONE);
    if (FormatUtil.isNotEmpty(user.getAge()) && FormatUtil.isNotEmpty(user.getLocation())) {
      holder.titleTagView.setVisibility(View.VISIBLE);
    }
    // The status icon is made visible first because the room branch below may hide it again. An
    // offline value above zero shows the offline icon, and zero or below shows the online icon.
    holder.onlineStatusImage.setVisibility(View.VISIBLE);
    if (user.getOffline() > 0) {
      ImageUtil.showImg(mContext, R.drawable.ic_offline_new, holder.onlineStatusImage, false);
    } else {
      ImageUtil.showImg(mContext, R.drawable.ic_online_new, holder.onlineStatusImage, false);
    }
    // When both a room id and a room type are present, types 2, 3 and 5 get their own text and
    // backgrounds and any other type gets the type1 set; every room case hides the online icon.
    // Otherwise the room tag is hidden and the label takes a fixed text with the type0 background.
    if (FormatUtil.isNotEmpty(user.getRid()) && FormatUtil.isNotEmpty(user.getRoomType())) {
      holder.iconTagText.setVisibility(View.VISIBLE);
      switch (user.getRoomType()) {
        case "2":
          holder.onlineStatusImage.setVisibility(View.GONE);
          holder.funText.setText("专属相亲");
          holder.funText.setBackgroundResource(R.drawable.bg_near_new_type2);
          holder.iconTagText.setBackgroundResource(R.drawable.bg_near_new_type2_tag);
          break;
        case "3":
          holder.onlineStatusImage.setVisibility(View.GONE);
          holder.funText.setText("5人相亲");
          holder.funText.setBackgroundResource(R.drawable.bg_near_new_type3);
          holder.iconTagText.setBackgroundResource(R.drawable.bg_near_new_type3_tag);
          break;
        case "5":
          holder.onlineStatusImage.setVisibility(View.GONE);
          holder.funText.setText("7人相亲");
          holder.funText.setBackgroundResource(R.drawable.bg_near_new_type5);
          holder.iconTagText.setBackgroundResource(R.drawable.bg_near_new_type5_tag);
          break;
        default:
          holder.onlineStatusImage.setVisibility(View.GONE);
          holder.funText.setText("去相亲");
          holder.funText.setBackgroundResource(R.drawable.bg_near_new_type1);
          holder.iconTagText.setBackgroundResource(R.drawable.bg_near_new_type1_tag);
          break;
      }
    } else {
      holder.iconTagText.setVisibility(View.GONE);
      holder.funText.setText("发消息");
      holder.funText.setBackgroundResource(R.drawable.bg_near_new_type0);
    }

    //左边点击事件列表
    holder.avatar1Image.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Each listener captures the position from this bind call, and each bind replaces the
        // previous listener, so a rebound card reports its new position.
        onItemLeftClickHandler.onItemClick(position);
      }
    });
    holder.avatar2Image.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onItemLeftClickHandler.onItemClick(position);
      }
    });
    holder.avatar3Image.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onItemLeftClickHandler.onItemClick(position);
      }
    });
    holder.avatar4Image.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onItemLeftClickHandler.onItemClick(position);
      }
    });
    holder.tag3Layout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onItemLeftClickHandler.onItemClick(position);
      }
    });
    holder.iconImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onItemLeftClickHandler.onItemClick(position);
      }
    });

    //右边的点击监听
    holder.funText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Only funText routes to the right handler, whatever label or room type it currently
        // shows.
        onItemRightClickHandler.onItemClick(position);
      }
    });
  }

  @Override
  public int getItemCount() {
    // A null list yields zero rows.
    return mList == null ? 0 : mList.size();
  }

  /**
   * Holds the card's child views, looked up once per inflated view; the fields are package-visible
   * so onBindViewHolder can set them directly.
   */
  static class NearByViewHolder extends RecyclerView.ViewHolder {
    View emptyAvatarLayout, avatar4Layout, tag3Layout;
    ImageView avatar1Image, avatar2Image, avatar3Image, avatar4Image, iconImage, iconTagImage, iconTag2Image, vipTagImage, onlineStatusImage;
    TextView avatarMoreText, iconTagText, incomeText, marriageText, collegeText, titleText, titleSubText, titleDetailText, titleDetail2Text, funText;
    View titleTagView;

    private NearByViewHolder(View itemView) {
      super(itemView);
      emptyAvatarLayout = itemView.findViewById(R.id.layout_empty_avatar);
      avatar4Layout = itemView.findViewById(R.id.layout_avatar4);
      avatar1Image = itemView.findViewById(R.id.iv_avatar1);
      avatar2Image = itemView.findViewById(R.id.iv_avatar2);
      avatar3Image = itemView.findViewById(R.id.iv_avatar3);
      avatar4Image = itemView.findViewById(R.id.iv_avatar4);
      avatarMoreText = itemView.findViewById(R.id.tv_avatar_more);
      iconTagText = itemView.findViewById(R.id.tv_icon_tag);
      incomeText = itemView.findViewById(R.id.tv_income);
      marriageText = itemView.findViewById(R.id.tv_marriage);
      collegeText = itemView.findViewById(R.id.tv_college);
      tag3Layout = itemView.findViewById(R.id.layout_tag3);
      iconImage = itemView.findViewById(R.id.item_icon);
      iconTagImage = itemView.findViewById(R.id.item_icon_tag);
      iconTag2Image = itemView.findViewById(R.id.item_icon_tag2);
      vipTagImage = itemView.findViewById(R.id.item_vip_tag);
      titleText = itemView.findViewById(R.id.item_title);
      titleSubText = itemView.findViewById(R.id.item_title_sub);
      titleDetailText = itemView.findViewById(R.id.item_title_detail);
      titleDetail2Text = itemView.findViewById(R.id.item_title_detail2);
      titleTagView = itemView.findViewById(R.id.item_title_tag);
      onlineStatusImage = itemView.findViewById(R.id.item_online_status);
      funText = itemView.findViewById(R.id.item_fun);
    }
  }
}
