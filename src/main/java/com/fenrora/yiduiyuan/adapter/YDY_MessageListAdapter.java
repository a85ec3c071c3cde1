/*
 * Binds each Message in the list to one row of a message list: the avatar image, VIP header and
 * tag images, a head badge, the nickname, a subtitle line, the time, age and location details and
 * an unread badge, and sends row taps to the click handler. onBindViewHolder does all of this in a
 * fixed order. First it loads the images. Then it decides which of the three badge views are
 * visible. Next it picks the subtitle from the message type and the gift fields, and last it lays
 * out the details. The list is held by reference and is swapped through setData, which redraws
 * every row.
 */
package com.fenrora.yiduiyuan.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.response.socketResponse.Message;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.util.ArrayList;

public class YDY_MessageListAdapter extends RecyclerView.Adapter<YDY_MessageListAdapter.MessageListViewHolder> {
    /**
     * Tag for the debug log written on each bind.
     */
    private static final String TAG = "MessageAdapter";
    /**
     * Backing list held by reference and never copied. It may be null, which getItemCount treats
     * as zero rows.
     */
    private ArrayList<Message> mList;
    private Context mContext;
    /**
     * Receives the row position when a row is tapped.
     */
    private OnItemClickHandler onItemClickHandler;

    public YDY_MessageListAdapter(Context context, ArrayList<Message> list, OnItemClickHandler onItemClickHandler) {
        this.mList = list;
        this.mContext = context;
        this.onItemClickHandler = onItemClickHandler;
    }

    @NonNull
    @Override
    public MessageListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params, while RecyclerView attaches the view itself.
        return new MessageListViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_message, parent, false));
    }

    /**
     * Replaces the list and calls notifyDataSetChanged, so every visible row rebinds from the new
     * list.
     */
    public void setData(ArrayList<Message> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull MessageListViewHolder holder, final int position) {
        Message message = mList.get(position);
        Log.d(TAG, "onBindViewHolder: " + message.getMsgType() + " " + message.getNickName());
        // An avatar value starting with "http" is used as a full address, which also covers
        // "https". Any other non-empty value is treated as a path appended to a fixed base. An
        // empty avatar falls back to a bundled drawable.
        if (FormatUtil.isNotEmpty(message.getAvatar())) {
            if(message.getAvatar().startsWith("http")){
                ImageUtil.showImg(mContext, message.getAvatar(), holder.icon, true);
            } else {
                ImageUtil.showImg(mContext, "https://a-cdn.chatapp.example/user/avatar/v1/" + message.getAvatar(), holder.icon, true);
            }
        } else {
            // Gender 2 selects the girl placeholder. Every other value, including 0, selects the
            // boy placeholder.
            if (message.getGender() == 2) {
                ImageUtil.showImg(mContext, R.drawable.default_girl, holder.icon, true);
            } else {
                ImageUtil.showImg(mContext, R.drawable.default_boy, holder.icon, true);
            }
        }
        // Only vip30, vip7 and vip3 load header and tag images. Any other non-empty vipType clears
        // both images here.
        if (FormatUtil.isNotEmpty(message.getVipType())) {
            switch (message.getVipType()) {
                case "vip30":
                    ImageUtil.showImg(mContext, R.drawable.header_vip_30, holder.vipHeader, false);
                    ImageUtil.showImg(mContext, R.drawable.icon_tag_vip_30, holder.vipTag, false);
                    break;
                case "vip7":
                    ImageUtil.showImg(mContext, R.drawable.header_vip_7, holder.vipHeader, false);
                    ImageUtil.showImg(mContext, R.drawable.icon_tag_vip_7, holder.vipTag, false);
                    break;
                case "vip3":
                    ImageUtil.showImg(mContext, R.drawable.header_vip_3, holder.vipHeader, false);
                    ImageUtil.showImg(mContext, R.drawable.icon_tag_vip_3, holder.vipTag, false);
                    break;
                default:
                    holder.vipHeader.setImageDrawable(null);
                    holder.vipTag.setImageDrawable(null);
                    break;
            }
        }
        // Head codes "1" to "6" each load one badge drawable. "1" loads type3 and "3" loads type1,
        // so the drawable numbers do not follow the codes. Code "5" also depends on gender, with 2
        // giving the girl image. Other codes load nothing here.
        if (FormatUtil.isNotEmpty(message.getHeadType())) {
            switch (message.getHeadType()) {
                case "1":
                    ImageUtil.showImg(mContext, R.drawable.ic_year_head_type3, holder.headBadge, false);
                    break;
                case "2":
                    ImageUtil.showImg(mContext, R.drawable.ic_year_head_type2, holder.headBadge, false);
                    break;
                case "3":
                    ImageUtil.showImg(mContext, R.drawable.ic_year_head_type1, holder.headBadge, false);
                    break;
                case "4":
                    ImageUtil.showImg(mContext, R.drawable.ic_year_head_type4, holder.headBadge, false);
                    break;
                case "5":
                    if (message.getGender() == 2) {
                        ImageUtil.showImg(mContext, R.drawable.ic_qrj_girl, holder.headBadge, false);
                    } else {
                        ImageUtil.showImg(mContext, R.drawable.ic_qrj_boy, holder.headBadge, false);
                    }
                    break;
                case "6":
                    ImageUtil.showImg(mContext, R.drawable.ic_woman_king, holder.headBadge, false);
                    break;
            }
        }
        //如果这个地方需要显示会员图标
        if (FormatUtil.isNotEmpty(message.getVipType()) && FormatUtil.isNotEmpty(message.getHeadType())) {
            // With both set, the VIP tag always shows. Head codes 1 to 4 hide the badge in favour
            // of the VIP header, and codes 5 and 6 keep the badge and hide the header.
            holder.vipTag.setVisibility(View.VISIBLE);
            switch (message.getHeadType()) {
                case "1":
                case "2":
                case "3":
                case "4":
                    holder.headBadge.setVisibility(View.GONE);
                    holder.vipHeader.setVisibility(View.VISIBLE);
                    break;
                case "5":
                case "6":
                    holder.headBadge.setVisibility(View.VISIBLE);
                    holder.vipHeader.setVisibility(View.GONE);
                    break;
            }
        } else if (FormatUtil.isNotEmpty(message.getVipType())) {
            // Only vipType is set: the header and tag show and the badge is hidden.
            holder.headBadge.setVisibility(View.GONE);
            holder.vipHeader.setVisibility(View.VISIBLE);
            holder.vipTag.setVisibility(View.VISIBLE);
        } else if (FormatUtil.isNotEmpty(message.getHeadType())) {
            // Only headType is set: the badge shows and both VIP images are hidden.
            holder.headBadge.setVisibility(View.VISIBLE);
            holder.vipHeader.setVisibility(View.GONE);
            holder.vipTag.setVisibility(View.GONE);
        } else {
            // Neither is set, so all three image overlays are hidden.
            holder.headBadge.setVisibility(View.GONE);
            holder.vipHeader.setVisibility(View.GONE);
            holder.vipTag.setVisibility(View.GONE);
        }
        if (FormatUtil.isNotEmpty(message.getNickName())) {
            // Names longer than five characters go through FormatUtil.subString with 4. A
            // seven-character name is passed there, while a name of exactly five characters is
            // shown whole.
            if (message.getNickName().length() > 5) {
                holder.title.setText(FormatUtil.subString(message.getNickName(), 4));
            } else {
                holder.title.setText(message.getNickName());
            }
        } else {
            // A null or empty nickname is passed to setText unchanged.
            holder.title.setText(message.getNickName());
        }
        //查看资料的时候和正常消息不一样要显示
        if (message.getMsgType() == 1001) {
            // Type 1001 puts the elapsed time inside the subtitle sentence and clears the
            // separate time view.
            holder.time.setText("");
            // Uses the same getChatDistance text that the other types put in the time view.
            String chatDistance = FormatUtil.getChatDistance(message.getTime());
            holder.titleSub.setText(String.format("%s查看了您的个人信息", chatDistance));
        } else {
            holder.time.setText(FormatUtil.getChatDistance(message.getTime()));
            // The subtitle is chosen in this order. A non-zero gift id with a gift amount shows
            // the gift line. Otherwise an amount of "1" to "4" shows the recharge line. For
            // example, giftId 0 with amount "3" and nickname "Ann" gives "Ann:[充值爱心]".
            if (message.getGiftId() != 0 && FormatUtil.isNotEmpty(message.getGiftAmount())) {
                //礼物ID不是0，就显示送礼消息
                holder.titleSub.setText("[送你一件礼物希望你喜欢]");
            } else {
                if (FormatUtil.isNotEmpty(message.getGiftAmount()) && ("1".equals(message.getGiftAmount()) || "2".equals(message.getGiftAmount()) || "3".equals(message.getGiftAmount()) || "4".equals(message.getGiftAmount()))) {
                    //礼物数量为1到4时，显示充值爱心消息
                    holder.titleSub.setText(String.format("%s:[充值爱心]", message.getNickName()));
                } else {
                    // With both content and giftAmount set, giftAmount acts as an event keyword.
                    // Listed keywords such as "svAgree" show the content, and any other value,
                    // such as "abc", shows the unknown-type placeholder.
                    if (FormatUtil.isNotEmpty(message.getContent()) && FormatUtil.isNotEmpty(message.getGiftAmount())) {
                        if ("supervisorInvite".equals(message.getGiftAmount()) || "supervisorAppoint".equals(message.getGiftAmount()) || "svAgree".equals(message.getGiftAmount()) || "svLevelUp".equals(message.getGiftAmount()) || "mmAgree".equals(message.getGiftAmount()) || "mmLevelUp".equals(message.getGiftAmount()) || "goldSvAgree".equals(message.getGiftAmount()) || "goldSvTask".equals(message.getGiftAmount()) || "goldSvLevelUp".equals(message.getGiftAmount())) {
                            holder.titleSub.setText(message.getContent());
                        } else {
                            holder.titleSub.setText("{未知的消息类型}");
                        }
                    } else {
                        // Reached when content or giftAmount is empty. The content is shown as it
                        // is, even if it is empty.
                        holder.titleSub.setText(message.getContent());
                    }
                }
            }
        }
        // A location containing "____" or "爱心" is not shown as a place. Only the age appears, and
        // only when it is non-zero.
        if (FormatUtil.isNotEmpty(message.getLocation()) && (message.getLocation().contains("____") || message.getLocation().contains("爱心"))) {
            if (message.getAge() != 0) {
                holder.detail.setVisibility(View.VISIBLE);
                holder.titleTag.setVisibility(View.GONE);
                holder.detail2.setVisibility(View.GONE);
                // Formats the numeric age as text before it goes to setText.
                holder.detail.setText(String.format("%s", message.getAge()));
            } else {
                holder.detail.setVisibility(View.GONE);
                holder.titleTag.setVisibility(View.GONE);
                holder.detail2.setVisibility(View.GONE);
            }
        } else {
            // With both age and location, the age goes in detail, the titleTag separator shows,
            // and the location goes in detail2.
            if (message.getAge() != 0 && FormatUtil.isNotEmpty(message.getLocation())) {
                holder.detail.setVisibility(View.VISIBLE);
                holder.titleTag.setVisibility(View.VISIBLE);
                holder.detail2.setVisibility(View.VISIBLE);
                holder.detail.setText(String.format("%s", message.getAge()));
                holder.detail2.setText(message.getLocation());
            } else if (message.getAge() != 0) {
                holder.detail.setVisibility(View.VISIBLE);
                holder.titleTag.setVisibility(View.GONE);
                holder.detail2.setVisibility(View.GONE);
                holder.detail.setText(String.format("%s", message.getAge()));
            } else if (FormatUtil.isNotEmpty(message.getLocation())) {
                holder.detail.setVisibility(View.VISIBLE);
                holder.titleTag.setVisibility(View.GONE);
                holder.detail2.setVisibility(View.GONE);
                holder.detail.setText(message.getLocation());
            } else {
                holder.detail.setVisibility(View.GONE);
                holder.titleTag.setVisibility(View.GONE);
                holder.detail2.setVisibility(View.GONE);
            }
        }

        // ext1 is shown as it is in the unread badge. An empty value hides the badge.
        if (FormatUtil.isNotEmpty(message.getExt1())) {
            holder.unread.setVisibility(View.VISIBLE);
            holder.unread.setText(message.getExt1());
        } else {
            holder.unread.setVisibility(View.GONE);
        }

        // The listener captures the position the row had when it was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickHandler.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so setData(null) clears the list.
        return mList == null ? 0 : mList.size();
    }

    static class MessageListViewHolder extends RecyclerView.ViewHolder {
        /**
         * The field names do not match the layout ids. headBadge is item_icon_avatar and vipHeader
         * is item_icon_tag.
         */
        ImageView icon, headBadge, vipHeader, vipTag;
        TextView title, detail, time, unread, detail2, titleTag, titleSub;

        /**
         * Each view is looked up once per inflated row and reused on every rebind of this holder.
         */
        private MessageListViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.item_icon);
            headBadge = view.findViewById(R.id.item_icon_avatar);
            title = view.findViewById(R.id.item_title);
            titleSub = view.findViewById(R.id.item_title_sub);
            detail = view.findViewById(R.id.item_title_detail);
            detail2 = view.findViewById(R.id.item_title_detail2);
            titleTag = view.findViewById(R.id.item_title_tag);
            unread = view.findViewById(R.id.item_unread);
            time = view.findViewById(R.id.item_time);
            vipHeader = view.findViewById(R.id.item_icon_tag);
            vipTag = view.findViewById(R.id.item_vip_tag);
        }
    }
}
