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

/**
 * Conversation list. msgType picks the row style: 1001 recent visitors, 1002 system messages, 1005
 * a chat with one user, and 1006 records. A tap on the icon goes to the left handler, and a tap on
 * the row goes to the right handler.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {

    private Context mContext;
    private ArrayList<Message> mList;
    private OnItemClickHandler onItemLeftClickHandler;
    private OnItemClickHandler onItemRightClickHandler;
    private static final String TAG = "MessageAdapter";

    public MessageAdapter(Context context, ArrayList<Message> list, OnItemClickHandler onItemLeftClickHandler,OnItemClickHandler onItemRightClickHandler) {
        mList = list;
        mContext = context;
        this.onItemLeftClickHandler = onItemLeftClickHandler;
        this.onItemRightClickHandler = onItemRightClickHandler;
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MessageViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_message, viewGroup, false));
    }

    public void setData(ArrayList<Message> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder viewHolder, int position) {
        Message message = mList.get(position);
        Log.d(TAG, "onBindViewHolder: "+message.getMsgType()+" "+message.getNickName());
        // The fixed-title types (1001, 1002, 1006) hide avatar, tagIcon and vipTagIcon and show a
        // bundled icon. Only 1005 shows per-user images.
        switch (message.getMsgType()) {
            case 1001:
                viewHolder.title.setText("最近访客");
                viewHolder.avatar.setVisibility(View.GONE);
                viewHolder.tagIcon.setVisibility(View.GONE);
                viewHolder.vipTagIcon.setVisibility(View.GONE);
                ImageUtil.showImg(mContext, R.drawable.ic_msg_new_kgw, viewHolder.icon, true);
                // An empty nickname clears the subtitle so a recycled row does not show an earlier
                // visitor's text.
                if (FormatUtil.isNotEmpty(message.getNickName())) {
                    viewHolder.subtitle.setText(String.format("%s查看了您的信息", message.getNickName()));
                }else {
                    viewHolder.subtitle.setText("");
                }
                break;
            case 1002:
                viewHolder.title.setText("系统消息");
                viewHolder.avatar.setVisibility(View.GONE);
                viewHolder.tagIcon.setVisibility(View.GONE);
                viewHolder.vipTagIcon.setVisibility(View.GONE);
                ImageUtil.showImg(mContext, R.drawable.ic_msg_new_msr, viewHolder.icon, true);
                if (FormatUtil.isNotEmpty(message.getNickName())) {
                    viewHolder.subtitle.setText(String.format("%s:%s", message.getNickName(), message.getContent()));
                }
                // giftAmount doubles as a kind code. With a non-zero giftId it marks a gift, and
                // "1" to "4" mark a recharge. The codes listed below show the content as is, and
                // any other non-empty code with content shows the unknown-type placeholder.
                if (message.getGiftId()!=0&& FormatUtil.isNotEmpty(message.getGiftAmount())){
                    viewHolder.subtitle.setText("[送你一件礼物希望你喜欢]");
                }else if (FormatUtil.isNotEmpty(message.getGiftAmount())&&("1".equals(message.getGiftAmount())||"2".equals(message.getGiftAmount())||"3".equals(message.getGiftAmount())||"4".equals(message.getGiftAmount()))){
                    viewHolder.subtitle.setText(String.format("%s:[充值爱心]",message.getNickName()));
                }else {
                    Log.d(TAG, "onBindViewHolder: "+message.getContent()+" and "+message.getGiftAmount());
                    // If either the content or giftAmount is empty, the content is shown
                    // unchanged.
                    if (FormatUtil.isNotEmpty(message.getContent())&&FormatUtil.isNotEmpty(message.getGiftAmount())){
                        // This list of recognised codes is repeated in the 1005 case, and the two
                        // must stay in step.
                        if ("supervisorInvite".equals(message.getGiftAmount())||"supervisorAppoint".equals(message.getGiftAmount())
                                ||"svAgree".equals(message.getGiftAmount())||"svLevelUp".equals(message.getGiftAmount())||"mmAgree".equals(message.getGiftAmount())||"mmLevelUp".equals(message.getGiftAmount())
                                ||"goldSvAgree".equals(message.getGiftAmount())||"goldSvTask".equals(message.getGiftAmount())||"goldSvLevelUp".equals(message.getGiftAmount())) {
                            viewHolder.subtitle.setText(message.getContent());
                        }else {
                            viewHolder.subtitle.setText("{未知的消息类型}");
                        }
                    }else {
                        viewHolder.subtitle.setText(message.getContent());
                    }
                }

                break;
            case 1005:
                viewHolder.title.setText(message.getNickName());
                // This text is replaced after the switch when getTime() > 0, and the label is
                // hidden otherwise.
                viewHolder.time.setText(FormatUtil.formatTime(message.getTime()));
                viewHolder.subtitle.setText(message.getContent());
                // Same gift, recharge and code rules as 1002. Here the recharge text leaves out
                // the nickname because the title already shows it.
                if (message.getGiftId()!=0&&FormatUtil.isNotEmpty(message.getGiftAmount())){
                    viewHolder.subtitle.setText("[送你一件礼物希望你喜欢]");
                }else if (FormatUtil.isNotEmpty(message.getGiftAmount())&&("1".equals(message.getGiftAmount())||"2".equals(message.getGiftAmount())||"3".equals(message.getGiftAmount())||"4".equals(message.getGiftAmount()))){
                    viewHolder.subtitle.setText("[充值爱心]");
                }else {
                    if (FormatUtil.isNotEmpty(message.getContent())&&FormatUtil.isNotEmpty(message.getGiftAmount())){
                        if ("supervisorInvite".equals(message.getGiftAmount())||"supervisorAppoint".equals(message.getGiftAmount())
                                ||"svAgree".equals(message.getGiftAmount())||"svLevelUp".equals(message.getGiftAmount())||"mmAgree".equals(message.getGiftAmount())||"mmLevelUp".equals(message.getGiftAmount())
                                ||"goldSvAgree".equals(message.getGiftAmount())||"goldSvTask".equals(message.getGiftAmount())||"goldSvLevelUp".equals(message.getGiftAmount())) {
                            viewHolder.subtitle.setText(message.getContent());
                        }else {
                            viewHolder.subtitle.setText("{未知的消息类型}");
                        }
                    }else {
                        viewHolder.subtitle.setText(message.getContent());
                    }

                }

                // A full URL is used as is, and a bare file name is appended to the CDN avatar
                // path. With no avatar, gender 2 gets the girl default and any other gender gets
                // the boy default.
                if (FormatUtil.isNotEmpty(message.getAvatar())) {
                    if (message.getAvatar().startsWith("http")) {
                        ImageUtil.showImg(mContext, message.getAvatar(), viewHolder.icon, true);
                    } else {
                        ImageUtil.showImg(mContext, "https://cdn.example/user/avatar/v1/" + message.getAvatar(), viewHolder.icon, true);
                    }
                } else {
                    if (message.getGender() == 2) {
                        ImageUtil.showImg(mContext, R.drawable.default_girl, viewHolder.icon, true);
                    } else {
                        ImageUtil.showImg(mContext, R.drawable.default_boy, viewHolder.icon, true);
                    }
                }
                // vipType values other than vip3, vip7 and vip30 load no tag images.
                if (FormatUtil.isNotEmpty(message.getVipType())) {
                    switch (message.getVipType()) {
                        case "vip3":
                            ImageUtil.showImg(mContext, R.drawable.header_vip_3, viewHolder.tagIcon, false);
                            ImageUtil.showImg(mContext, R.drawable.icon_tag_vip_3, viewHolder.vipTagIcon, false);
                            break;
                        case "vip7":
                            ImageUtil.showImg(mContext, R.drawable.header_vip_7, viewHolder.tagIcon, false);
                            ImageUtil.showImg(mContext, R.drawable.icon_tag_vip_7, viewHolder.vipTagIcon, false);
                            break;
                        case "vip30":
                            ImageUtil.showImg(mContext, R.drawable.header_vip_30, viewHolder.tagIcon, false);
                            ImageUtil.showImg(mContext, R.drawable.icon_tag_vip_30, viewHolder.vipTagIcon, false);
                            break;
                    }
                }
                // headType chooses the frame loaded into avatar. "5" depends on gender, and values
                // outside "1" to "6" load nothing.
                if (FormatUtil.isNotEmpty(message.getHeadType())) {
                    switch (message.getHeadType()) {
                        case "1":
                            ImageUtil.showImg(mContext, R.drawable.ic_year_head_type3, viewHolder.avatar, false);
                            break;
                        case "2":
                            ImageUtil.showImg(mContext, R.drawable.ic_year_head_type2, viewHolder.avatar, false);
                            break;
                        case "3":
                            ImageUtil.showImg(mContext, R.drawable.ic_year_head_type1, viewHolder.avatar, false);
                            break;
                        case "4":
                            ImageUtil.showImg(mContext, R.drawable.ic_year_head_type4, viewHolder.avatar, false);
                            break;
                        case "5":
                            if (message.getGender() == 2) { // 女
                                ImageUtil.showImg(mContext, R.drawable.ic_qrj_girl, viewHolder.avatar, false);
                            } else { // 男
                                ImageUtil.showImg(mContext, R.drawable.ic_qrj_boy, viewHolder.avatar, false);
                            }
                            break;
                        case "6":
                            ImageUtil.showImg(mContext, R.drawable.ic_woman_king, viewHolder.avatar, false);
                            break;
                    }
                }

                // When both vipType and headType are set, vipTagIcon is shown; headType "1" to "4"
                // then uses tagIcon instead of the avatar frame, while "5" and "6" use the frame. When
                // only one of the two is set, only that one's views show. When neither is set, all
                // three are hidden.
                if (FormatUtil.isNotEmpty(message.getVipType())&&FormatUtil.isNotEmpty(message.getHeadType())){
                    viewHolder.vipTagIcon.setVisibility(View.VISIBLE);
                    switch (message.getHeadType()) {
                        case "1":
                        case "2":
                        case "3":
                        case "4":
                            viewHolder.avatar.setVisibility(View.GONE);
                            viewHolder.tagIcon.setVisibility(View.VISIBLE);
                            break;
                        case "5":
                        case "6":
                            viewHolder.avatar.setVisibility(View.VISIBLE);
                            viewHolder.tagIcon.setVisibility(View.GONE);
                            break;
                    }
                }else if (FormatUtil.isNotEmpty(message.getVipType())){
                    viewHolder.avatar.setVisibility(View.GONE);
                    viewHolder.tagIcon.setVisibility(View.VISIBLE);
                    viewHolder.vipTagIcon.setVisibility(View.VISIBLE);
                }else if (FormatUtil.isNotEmpty(message.getHeadType())){
                    viewHolder.avatar.setVisibility(View.VISIBLE);
                    viewHolder.tagIcon.setVisibility(View.GONE);
                    viewHolder.vipTagIcon.setVisibility(View.GONE);
                }else {
                    viewHolder.avatar.setVisibility(View.GONE);
                    viewHolder.tagIcon.setVisibility(View.GONE);
                    viewHolder.vipTagIcon.setVisibility(View.GONE);
                }


                break;
            case 1006:
                viewHolder.title.setText("相亲记录");
                viewHolder.avatar.setVisibility(View.GONE);
                viewHolder.tagIcon.setVisibility(View.GONE);
                viewHolder.vipTagIcon.setVisibility(View.GONE);
                ImageUtil.showImg(mContext, R.drawable.ic_record_msg, viewHolder.icon, true);
                viewHolder.subtitle.setText(message.getNickName());
                break;
        }

        // This runs for every type after the switch, so it overrides the 1005 formatTime text. A
        // time of 0 or less hides the label.
        if (message.getTime() > 0) {
            viewHolder.time.setVisibility(View.VISIBLE);
            viewHolder.time.setText(FormatUtil.getChatDistance(message.getTime()));
        } else {
            viewHolder.time.setVisibility(View.GONE);
        }

        // ext1 holds the unread badge text. An empty value hides the badge.
        if (FormatUtil.isNotEmpty(message.getExt1())) {
            viewHolder.unread.setVisibility(View.VISIBLE);
            viewHolder.unread.setText(message.getExt1());
        } else {
            viewHolder.unread.setVisibility(View.GONE);
        }

        // The listeners are recreated on each bind so they carry this row's position. A tap on the
        // icon is handled by its own listener and does not reach the row listener.
        viewHolder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemLeftClickHandler.onItemClick(position);
            }
        });

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemRightClickHandler.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    static class MessageViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        ImageView avatar;
        TextView title;
        TextView subtitle;
        TextView detail;
        TextView detailSecondary;
        TextView unread;
        TextView time;

        ImageView tagIcon;
        ImageView vipTagIcon;

        private MessageViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_icon);
            avatar = itemView.findViewById(R.id.item_icon_avatar);
            title = itemView.findViewById(R.id.item_title);
            subtitle = itemView.findViewById(R.id.item_title_sub);
            detail = itemView.findViewById(R.id.item_title_detail);
            detailSecondary = itemView.findViewById(R.id.item_title_detail2);
            unread = itemView.findViewById(R.id.item_unread);
            time = itemView.findViewById(R.id.item_time);
            tagIcon = itemView.findViewById(R.id.item_icon_tag);
            vipTagIcon = itemView.findViewById(R.id.item_vip_tag);
        }
    }

}
