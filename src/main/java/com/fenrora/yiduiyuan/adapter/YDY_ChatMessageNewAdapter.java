/*
 * Renders chat-room socket messages in a RecyclerView, choosing a row layout and holder class from
 * each message's type and whether it carries a VIP type. getItemViewType maps each ChatMessage to
 * a view-type code, and onCreateViewHolder inflates the layout for that code into one of four
 * holder classes. onBindViewHolder works out the same code again to pick its binding branch, so
 * the two switches must stay in step or a holder cast fails. Rows show avatars, badge icons, lover
 * or guard titles and coloured text, and tapping an avatar reports the row position and a user id
 * to the optional click handler. The adapter keeps the caller's list by reference and replaces it
 * only through setData.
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
import com.fenrora.yiduiyuan.response.socketResponse.ChatMessage;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.util.Preference;

import java.util.ArrayList;

/**
 * Holders are recycled between rows of the same view type, which is why the binding branches set
 * visibility on both the show and the hide paths instead of relying on layout defaults.
 */
public class YDY_ChatMessageNewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used to inflate layouts, load images, read colour resources and read the stored "userId"
     * preference.
     */
    private Context mContext;
    /**
     * The caller's own list, not a copy. It may be null, in which case getItemCount reports zero
     * and no row is bound.
     */
    private ArrayList<ChatMessage> mList;
    /**
     * May be null. Every avatar click listener checks it and does nothing when it is absent.
     */
    private OnItemChildClickHandler itemChildClickHandler;

    /**
     * Stores the three arguments as given and creates no list, so a null list gives an empty view
     * until setData supplies one.
     */
    public YDY_ChatMessageNewAdapter(Context mContext, ArrayList<ChatMessage> mList, OnItemChildClickHandler itemChildClickHandler) {
        this.mList = mList;
        this.mContext = mContext;
        this.itemChildClickHandler = itemChildClickHandler;
    }

    /**
     * Inflates the layout for the code returned by getItemViewType, with attachToRoot false so
     * that RecyclerView attaches the view itself. Codes 1 and 6 share TipViewHolder with different
     * layouts, and 2 and 22 share MessageViewHolder. Code 7 and every unlisted code, such as 4 or
     * 0, share EnterViewHolder. Example: a type-2 message with a VIP type gets code 22 and the
     * msg_new2 layout.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new TipViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_chat_message_tip_new, parent, false));
            case 2:
                return new MessageViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_chat_message_msg_new, parent, false));
            case 22:
                return new MessageViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_chat_message_msg_new2, parent, false));
            case 3:
                return new GiftViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_chat_message_gift_new, parent, false));
            case 5:
                return new HeartViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_chat_message_heart, parent, false));
            case 6:
                return new TipViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_jd_gift_new, parent, false));
            case 7:
                return new EnterViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_chat_message_enter_new2, parent, false));
            default:
                return new EnterViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_chat_message_enter_new, parent, false));
        }
    }

    /**
     * Swaps in a new list reference and rebinds every row through notifyDataSetChanged. The
     * adapter is not told about later in-place edits to that same list, so the caller must notify
     * it after such edits.
     */
    public void setData(ArrayList<ChatMessage> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    /**
     * Returns the raw message type for 1, 3, 4, 5 and 6. For type 2, a non-empty VIP type switches
     * the code to 22, and for any other type it switches the code to 7. Without a VIP type those
     * other types pass through unchanged. So a type-7 message without VIP still gets code 7, and a
     * raw type-22 message without VIP gets code 22 and binds as a chat message.
     */
    @Override
    public int getItemViewType(int position) {
        switch (mList.get(position).getMessageType()) {
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
                return mList.get(position).getMessageType();
            case 2:
                // Example: a type-2 message with vipType "vip7" returns 22, and the same message
                // with an empty vipType returns 2.
                if (FormatUtil.isNotEmpty(mList.get(position).getVipType()))
                    return 22;
                else
                    return mList.get(position).getMessageType();
            default:
                // Example: a type-0 message with vipType "vip3" returns 7, which selects the
                // enter_new2 layout. Without a VIP type it returns 0 and falls to the default
                // enter layout.
                if (FormatUtil.isNotEmpty(mList.get(position).getVipType()))
                    return 7;
                else
                    return mList.get(position).getMessageType();
        }
    }

    /**
     * Binds one row by branching on the view-type code. Code 5 heart rows and code 3 gift rows
     * show a sender and a receiver, code 6 sets the tip text, and codes 2 and 22 build a
     * "nickname:content" chat line. Every other code except 1 builds an entry line of the nickname
     * followed by "进入房间". Each bind replaces the avatar click listener, so a tap reports this
     * bind's position and user id rather than an earlier row's.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ChatMessage message = mList.get(position);
        // Copied into a final local so the anonymous click listeners below can capture the
        // position as it was at bind time.
        final int pos = position;
        // Filled only by the chat-message and entry branches. A fresh builder on each bind keeps
        // one row's text out of the next.
        StringBuilder builder = new StringBuilder();
        // Calls getItemViewType again instead of reading holder.getItemViewType(), so any change
        // to that mapping reaches both inflation and binding. The casts below rely on the holder
        // class that onCreateViewHolder chose for the same code.
        switch (getItemViewType(position)) {
            case 5:
                HeartViewHolder heartViewHolder = (HeartViewHolder) holder;
                // Avatar rule used by every branch. A value starting with "http" is loaded as it
                // is, and any other non-empty value is appended to the fixed avatar base path, so
                // "a.jpg" becomes the base path plus "a.jpg". An empty value falls back to
                // default_girl when gender is 2 and to default_boy for any other gender value.
                if (FormatUtil.isNotEmpty(message.getAvatar())) {
                    if (message.getAvatar().startsWith("http")) {
                        ImageUtil.showImg(mContext, message.getAvatar(), heartViewHolder.avatar, true);
                    } else {
                        ImageUtil.showImg(mContext, "https://a-cdn.chatroom.example/user/avatar/v1/" + message.getAvatar(), heartViewHolder.avatar, true);
                    }
                } else {
                    if (message.getGender() == 2) {
                        ImageUtil.showImg(mContext, R.drawable.default_girl, heartViewHolder.avatar, true);
                    } else {
                        ImageUtil.showImg(mContext, R.drawable.default_boy, heartViewHolder.avatar, true);
                    }
                }
                // Both tags show only while the current time is strictly after the first fixed
                // epoch-millisecond bound and strictly before the second, and they are GONE
                // outside that window. Each currentTimeMillis call reads the clock separately.
                if (System.currentTimeMillis() > 1569859200000L && System.currentTimeMillis() < 1570723200000L) {
                    heartViewHolder.avatarTag.setVisibility(View.VISIBLE);
                    heartViewHolder.receiverTag.setVisibility(View.VISIBLE);
                } else {
                    heartViewHolder.avatarTag.setVisibility(View.GONE);
                    heartViewHolder.receiverTag.setVisibility(View.GONE);
                }

                // Same avatar rule as for the sender, applied to the receiver's avatar and the
                // receiver's gender.
                if (FormatUtil.isNotEmpty(message.getReceiverAvatar())) {
                    if (message.getReceiverAvatar().startsWith("http")) {
                        ImageUtil.showImg(mContext, message.getReceiverAvatar(), heartViewHolder.receiverAvatar, true);
                    } else {
                        ImageUtil.showImg(mContext, "https://a-cdn.chatroom.example/user/avatar/v1/" + message.getReceiverAvatar(), heartViewHolder.receiverAvatar, true);
                    }
                } else {
                    if (message.getReceiverGender() == 2) {
                        ImageUtil.showImg(mContext, R.drawable.default_girl, heartViewHolder.receiverAvatar, true);
                    } else {
                        ImageUtil.showImg(mContext, R.drawable.default_boy, heartViewHolder.receiverAvatar, true);
                    }
                }

                // The sender avatar reports the sender's uid, and the receiver avatar below
                // reports receiverId, both with the same row position.
                heartViewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null handler makes the tap a no-op. The field is read when the click
                        // happens, not when the row is bound.
                        if (itemChildClickHandler != null) {
                            itemChildClickHandler.onItemClick(pos, message.getUid());
                        }
                    }
                });


                heartViewHolder.receiverAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemChildClickHandler != null) {
                            itemChildClickHandler.onItemClick(pos, message.getReceiverId());
                        }
                    }
                });

                // Names pass through FormatUtil.subString with 4 here, while the gift row uses 2.
                // Name colour is color_msg_gift for gender 2 and color_msg_foreground otherwise,
                // chosen separately for sender and receiver.
                heartViewHolder.nickText.setText(FormatUtil.subString(message.getNickName(), 4));
                if (message.getGender() == 2) {
                    heartViewHolder.nickText.setTextColor(mContext.getResources().getColor(R.color.color_msg_gift));
                } else {
                    heartViewHolder.nickText.setTextColor(mContext.getResources().getColor(R.color.color_msg_foreground));
                }

                if (message.getReceiverGender() == 2) {
                    heartViewHolder.receiverNameText.setTextColor(mContext.getResources().getColor(R.color.color_msg_gift));
                } else {
                    heartViewHolder.receiverNameText.setTextColor(mContext.getResources().getColor(R.color.color_msg_foreground));
                }
                heartViewHolder.receiverNameText.setText(FormatUtil.subString(message.getReceiverName(), 4));
                // The amount is placed with %s after the fixed text, so an amount of 5 renders as
                // "，两人爱心+5".
                heartViewHolder.giftText.setText(String.format("，两人爱心+%s", message.getGiftAmount()));
                break;
            case 3:
                // Gift row. It uses the same avatar, time-window tag and click rules as the heart
                // row, and adds a gift icon and a "name x amount" label.
                GiftViewHolder giftViewHolder = (GiftViewHolder) holder;
                if (FormatUtil.isNotEmpty(message.getAvatar())) {
                    if (message.getAvatar().startsWith("http")) {
                        ImageUtil.showImg(mContext, message.getAvatar(), giftViewHolder.avatar, true);
                    } else {
                        ImageUtil.showImg(mContext, "https://a-cdn.chatroom.example/user/avatar/v1/" + message.getAvatar(), giftViewHolder.avatar, true);
                    }
                } else {
                    if (message.getGender() == 2) {
                        ImageUtil.showImg(mContext, R.drawable.default_girl, giftViewHolder.avatar, true);
                    } else {
                        ImageUtil.showImg(mContext, R.drawable.default_boy, giftViewHolder.avatar, true);
                    }
                }
                if (System.currentTimeMillis() > 1569859200000L && System.currentTimeMillis() < 1570723200000L) {
                    giftViewHolder.avatarTag.setVisibility(View.VISIBLE);
                    giftViewHolder.receiverTag.setVisibility(View.VISIBLE);
                } else {
                    giftViewHolder.avatarTag.setVisibility(View.GONE);
                    giftViewHolder.receiverTag.setVisibility(View.GONE);
                }

                if (FormatUtil.isNotEmpty(message.getReceiverAvatar())) {
                    if (message.getReceiverAvatar().startsWith("http")) {
                        ImageUtil.showImg(mContext, message.getReceiverAvatar(), giftViewHolder.receiverAvatar, true);
                    } else {
                        ImageUtil.showImg(mContext, "https://a-cdn.chatroom.example/user/avatar/v1/" + message.getReceiverAvatar(), giftViewHolder.receiverAvatar, true);
                    }
                } else {
                    if (message.getReceiverGender() == 2) {
                        ImageUtil.showImg(mContext, R.drawable.default_girl, giftViewHolder.receiverAvatar, true);
                    } else {
                        ImageUtil.showImg(mContext, R.drawable.default_boy, giftViewHolder.receiverAvatar, true);
                    }
                }

                giftViewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemChildClickHandler != null) {
                            itemChildClickHandler.onItemClick(pos, message.getUid());
                        }
                    }
                });


                giftViewHolder.receiverAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemChildClickHandler != null) {
                            itemChildClickHandler.onItemClick(pos, message.getReceiverId());
                        }
                    }
                });

                // The gift row passes 2 to subString for both names, where the heart row passes 4.
                giftViewHolder.nickText.setText(FormatUtil.subString(message.getNickName(), 2));
                if (message.getGender() == 2) {
                    giftViewHolder.nickText.setTextColor(mContext.getResources().getColor(R.color.color_msg_gift));
                } else {
                    giftViewHolder.nickText.setTextColor(mContext.getResources().getColor(R.color.color_msg_foreground));
                }

                if (message.getReceiverGender() == 2) {
                    giftViewHolder.receiverNameText.setTextColor(mContext.getResources().getColor(R.color.color_msg_gift));
                } else {
                    giftViewHolder.receiverNameText.setTextColor(mContext.getResources().getColor(R.color.color_msg_foreground));
                }

                giftViewHolder.receiverNameText.setText(FormatUtil.subString(message.getReceiverName(), 2));

                StringBuilder giftBuilder = new StringBuilder();
                // Gift id 100 uses a fixed heart image and the label "爱心". Any other id builds its
                // icon URL from the gift image base path plus getGiftIcon() and takes its label
                // from getGiftName(). Example: a gift named "Rose" with amount 3 renders "Rosex3",
                // and gift 100 with amount 2 renders "爱心x2".
                if (message.getGiftId() == 100) {
                    ImageUtil.showImg(mContext, "https://a-cdn.chatroom.example/pic/xqgift/heart.png", giftViewHolder.giftIcon, true);
                    giftBuilder.append("爱心");
                } else {
                    // The gift icon is always appended to the base path, with no "http" prefix
                    // check as is done for avatars.
                    ImageUtil.showImg(mContext, "https://a-cdn.chatroom.example/pic/xqgift/" + message.getGiftIcon(), giftViewHolder.giftIcon, true);
                    giftBuilder.append(message.getGiftName());
                }
                giftBuilder.append("x").append(message.getGiftAmount());
                giftViewHolder.giftText.setText(giftBuilder.toString());
                break;
            case 6:
                // Code-6 rows show the message content as their only bound text.
                TipViewHolder tip = (TipViewHolder) holder;
                tip.title.setText(message.getContent());
                break;
            case 2:
                MessageViewHolder messageHolder = (MessageViewHolder) holder;
                // The time label appears only when the message's timeShow flag is set. Its text
                // comes from FormatUtil.getChatDistance applied to the message time.
                if (message.isTimeShow()) {
                    messageHolder.timeText.setVisibility(View.VISIBLE);
                    messageHolder.timeText.setText(FormatUtil.getChatDistance(message.getTime()));
                } else {
                    messageHolder.timeText.setVisibility(View.GONE);
                }
                if (FormatUtil.isNotEmpty(message.getAvatar())) {
                    if (message.getAvatar().startsWith("http")) {
                        ImageUtil.showImg(mContext, message.getAvatar(), messageHolder.avatar, true);
                    } else {
                        ImageUtil.showImg(mContext, "https://a-cdn.chatroom.example/user/avatar/v1/" + message.getAvatar(), messageHolder.avatar, true);
                    }
                } else {
                    if (message.getGender() == 2) {
                        ImageUtil.showImg(mContext, R.drawable.default_girl, messageHolder.avatar, true);
                    } else {
                        ImageUtil.showImg(mContext, R.drawable.default_boy, messageHolder.avatar, true);
                    }
                }
                messageHolder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemChildClickHandler != null) {
                            itemChildClickHandler.onItemClick(pos, message.getUid());
                        }
                    }
                });
                // The chat line is the nickname, a colon, then the content. The length of the
                // coloured prefix is computed further down.
                builder.append(message.getNickName());
                builder.append(":");
                builder.append(message.getContent());

                // Hidden first because a recycled holder may still show the tag from a VIP row.
                // The visibility block below decides it again.
                messageHolder.vipTagIcon.setVisibility(View.GONE);
                // The angel icon shows only for levels "1", "2" and "3", and the mapping runs
                // backwards: "1" loads ic_angel3 and "3" loads ic_angel1. Any other non-empty
                // level, or an empty one, hides the icon.
                if (FormatUtil.isNotEmpty(message.getAngelLevel())) {
                    messageHolder.angelIcon.setVisibility(View.VISIBLE);
                    switch (message.getAngelLevel()) {
                        case "1":
                            ImageUtil.showImg(mContext, R.drawable.ic_angel3, messageHolder.angelIcon, false);
                            break;
                        case "2":
                            ImageUtil.showImg(mContext, R.drawable.ic_angel2, messageHolder.angelIcon, false);
                            break;
                        case "3":
                            ImageUtil.showImg(mContext, R.drawable.ic_angel1, messageHolder.angelIcon, false);
                            break;
                        default:
                            messageHolder.angelIcon.setVisibility(View.GONE);
                            break;
                    }
                } else {
                    messageHolder.angelIcon.setVisibility(View.GONE);
                }
                // Each known VIP type loads a matching frame into headIcon and a tag into
                // vipTagIcon. Only "vip30", "vip7" and "vip3" load images. Another non-empty value
                // loads nothing, yet the block below still makes headIcon and the tag visible with
                // whatever image the holder already has.
                if (FormatUtil.isNotEmpty(message.getVipType())) {
                    switch (message.getVipType()) {
                        case "vip30":
                            ImageUtil.showImg(mContext, R.drawable.header_vip_30, messageHolder.headIcon, false);
                            ImageUtil.showImg(mContext, R.drawable.icon_tag_vip_30, messageHolder.vipTagIcon, false);
                            break;
                        case "vip7":
                            ImageUtil.showImg(mContext, R.drawable.header_vip_7, messageHolder.headIcon, false);
                            ImageUtil.showImg(mContext, R.drawable.icon_tag_vip_7, messageHolder.vipTagIcon, false);
                            break;
                        case "vip3":
                            ImageUtil.showImg(mContext, R.drawable.header_vip_3, messageHolder.headIcon, false);
                            ImageUtil.showImg(mContext, R.drawable.icon_tag_vip_3, messageHolder.vipTagIcon, false);
                            break;
                    }
                }
                // Head types load into vipIcon, with "1" and "3" swapped: "1" loads
                // ic_year_head_type3, "3" loads ic_year_head_type1 and "4" keeps type4. "5" picks
                // ic_qrj_girl for gender 2 and ic_qrj_boy otherwise, and "6" loads ic_woman_king.
                // Other values load nothing.
                if (FormatUtil.isNotEmpty(message.getHeadType())) {
                    switch (message.getHeadType()) {
                        case "1":
                            ImageUtil.showImg(mContext, R.drawable.ic_year_head_type3, messageHolder.vipIcon, false);
                            break;
                        case "2":
                            ImageUtil.showImg(mContext, R.drawable.ic_year_head_type2, messageHolder.vipIcon, false);
                            break;
                        case "3":
                            ImageUtil.showImg(mContext, R.drawable.ic_year_head_type1, messageHolder.vipIcon, false);
                            break;
                        case "4":
                            ImageUtil.showImg(mContext, R.drawable.ic_year_head_type4, messageHolder.vipIcon, false);
                            break;
                        case "5":
                            if (message.getGender() == 2) {
                                ImageUtil.showImg(mContext, R.drawable.ic_qrj_girl, messageHolder.vipIcon, false);
                            } else {
                                ImageUtil.showImg(mContext, R.drawable.ic_qrj_boy, messageHolder.vipIcon, false);
                            }
                            break;
                        case "6":
                            ImageUtil.showImg(mContext, R.drawable.ic_woman_king, messageHolder.vipIcon, false);
                            break;
                    }
                }
                // Visibility rules. With both a VIP type and a head type, the VIP tag always
                // shows. Head types 1–4 then show the VIP frame (headIcon) and hide vipIcon, and
                // head types 5 and 6 do the reverse. With only a VIP type, the frame and tag show. With
                // only a head type, only vipIcon shows. With neither, all three are hidden.
                if (FormatUtil.isNotEmpty(message.getVipType()) && FormatUtil.isNotEmpty(message.getHeadType())) {
                    messageHolder.vipTagIcon.setVisibility(View.VISIBLE);
                    switch (message.getHeadType()) {
                        case "1":
                        case "2":
                        case "3":
                        case "4":
                            messageHolder.vipIcon.setVisibility(View.GONE);
                            messageHolder.headIcon.setVisibility(View.VISIBLE);
                            break;
                        case "5":
                        case "6":
                            messageHolder.vipIcon.setVisibility(View.VISIBLE);
                            messageHolder.headIcon.setVisibility(View.GONE);
                            break;
                        // Any unknown head type lands here and leaves vipIcon and headIcon at
                        // whatever visibility the recycled holder had.
                        default:
                            break;
                    }
                } else if (FormatUtil.isNotEmpty(message.getVipType())) {
                    messageHolder.vipIcon.setVisibility(View.GONE);
                    messageHolder.headIcon.setVisibility(View.VISIBLE);
                    messageHolder.vipTagIcon.setVisibility(View.VISIBLE);
                } else if (FormatUtil.isNotEmpty(message.getHeadType())) {
                    messageHolder.vipIcon.setVisibility(View.VISIBLE);
                    messageHolder.headIcon.setVisibility(View.GONE);
                    messageHolder.vipTagIcon.setVisibility(View.GONE);
                } else {
                    messageHolder.vipIcon.setVisibility(View.GONE);
                    messageHolder.headIcon.setVisibility(View.GONE);
                    messageHolder.vipTagIcon.setVisibility(View.GONE);
                }
                // A lover name takes precedence, so when both a lover and a guard name are set
                // only the lover container shows. In the guard case the guard icon shows only when
                // the head type is empty. Example: guardName "Bo" with no head type shows the
                // guard icon and "Bo的守护".
                if (FormatUtil.isNotEmpty(message.getLoverName())) {
                    messageHolder.loverContainer.setVisibility(View.VISIBLE);
                    messageHolder.guardContainer.setVisibility(View.GONE);
                    messageHolder.guardIcon.setVisibility(View.GONE);
                    messageHolder.loverTitle.setText(String.format("%s的情侣", message.getLoverName()));
                } else if (FormatUtil.isNotEmpty(message.getGuardName())) {
                    messageHolder.loverContainer.setVisibility(View.GONE);
                    messageHolder.guardContainer.setVisibility(View.VISIBLE);
                    // Example: a guard row with head type "6" hides guardIcon, and the block above
                    // has already made vipIcon visible instead.
                    if (FormatUtil.isEmpty(message.getHeadType())) {
                        messageHolder.guardIcon.setVisibility(View.VISIBLE);
                    } else {
                        messageHolder.guardIcon.setVisibility(View.GONE);
                    }
                    messageHolder.guardTitle.setText(String.format("%s的守护", message.getGuardName()));
                } else {
                    messageHolder.loverContainer.setVisibility(View.GONE);
                    messageHolder.guardContainer.setVisibility(View.GONE);
                    messageHolder.guardIcon.setVisibility(View.GONE);
                }
                // The length covers the nickname plus the colon after it. Example: nickname "Ann"
                // and content "hi" give the text "Ann:hi" and a length of 4. With an empty
                // nickname the length stays 1.
                int length = 1;
                if (FormatUtil.isNotEmpty(message.getNickName())) {
                    length = 1 + message.getNickName().length();
                }
                // Only a non-empty uid is compared with the value stored under "userId". A
                // matching row passes colour 0xffffff00 to setSpanColor, and every other row
                // passes -1.
                if (FormatUtil.isNotEmpty(message.getUid()) && message.getUid().equals(Preference.getString(mContext, "userId"))) {
                    FormatUtil.setSpanColor(messageHolder.contentText, builder.toString(), length, 0xffffff00);
                } else {
                    FormatUtil.setSpanColor(messageHolder.contentText, builder.toString(), length, -1);
                }
                break;
            case 22:
                // Code 22 repeats the code-2 binding step for step on the msg_new2 layout. A
                // change made to one branch has to be copied to the other to keep the two layouts
                // consistent.
                MessageViewHolder holder1 = (MessageViewHolder) holder;
                if (message.isTimeShow()) {
                    holder1.timeText.setVisibility(View.VISIBLE);
                    holder1.timeText.setText(FormatUtil.getChatDistance(message.getTime()));
                } else {
                    holder1.timeText.setVisibility(View.GONE);
                }
                if (FormatUtil.isNotEmpty(message.getAvatar())) {
                    if (message.getAvatar().startsWith("http")) {
                        ImageUtil.showImg(mContext, message.getAvatar(), holder1.avatar, true);
                    } else {
                        ImageUtil.showImg(mContext, "https://a-cdn.chatroom.example/user/avatar/v1/" + message.getAvatar(), holder1.avatar, true);
                    }
                } else {
                    if (message.getGender() == 2) {
                        ImageUtil.showImg(mContext, R.drawable.default_girl, holder1.avatar, true);
                    } else {
                        ImageUtil.showImg(mContext, R.drawable.default_boy, holder1.avatar, true);
                    }
                }
                holder1.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemChildClickHandler != null) {
                            itemChildClickHandler.onItemClick(pos, message.getUid());
                        }
                    }
                });
                builder.append(message.getNickName());
                builder.append(":");
                builder.append(message.getContent());

                // Same reset of the VIP tag before the later visibility decision, for the same
                // reason as in the code-2 branch.
                holder1.vipTagIcon.setVisibility(View.GONE);
                if (FormatUtil.isNotEmpty(message.getAngelLevel())) {
                    holder1.angelIcon.setVisibility(View.VISIBLE);
                    switch (message.getAngelLevel()) {
                        case "1":
                            ImageUtil.showImg(mContext, R.drawable.ic_angel3, holder1.angelIcon, false);
                            break;
                        case "2":
                            ImageUtil.showImg(mContext, R.drawable.ic_angel2, holder1.angelIcon, false);
                            break;
                        case "3":
                            ImageUtil.showImg(mContext, R.drawable.ic_angel1, holder1.angelIcon, false);
                            break;
                        default:
                            holder1.angelIcon.setVisibility(View.GONE);
                            break;
                    }
                } else {
                    holder1.angelIcon.setVisibility(View.GONE);
                }
                if (FormatUtil.isNotEmpty(message.getVipType())) {
                    switch (message.getVipType()) {
                        case "vip30":
                            ImageUtil.showImg(mContext, R.drawable.header_vip_30, holder1.headIcon, false);
                            ImageUtil.showImg(mContext, R.drawable.icon_tag_vip_30, holder1.vipTagIcon, false);
                            break;
                        case "vip7":
                            ImageUtil.showImg(mContext, R.drawable.header_vip_7, holder1.headIcon, false);
                            ImageUtil.showImg(mContext, R.drawable.icon_tag_vip_7, holder1.vipTagIcon, false);
                            break;
                        case "vip3":
                            ImageUtil.showImg(mContext, R.drawable.header_vip_3, holder1.headIcon, false);
                            ImageUtil.showImg(mContext, R.drawable.icon_tag_vip_3, holder1.vipTagIcon, false);
                            break;
                    }
                }
                if (FormatUtil.isNotEmpty(message.getHeadType())) {
                    switch (message.getHeadType()) {
                        case "1":
                            ImageUtil.showImg(mContext, R.drawable.ic_year_head_type3, holder1.vipIcon, false);
                            break;
                        case "2":
                            ImageUtil.showImg(mContext, R.drawable.ic_year_head_type2, holder1.vipIcon, false);
                            break;
                        case "3":
                            ImageUtil.showImg(mContext, R.drawable.ic_year_head_type1, holder1.vipIcon, false);
                            break;
                        case "4":
                            ImageUtil.showImg(mContext, R.drawable.ic_year_head_type4, holder1.vipIcon, false);
                            break;
                        case "5":
                            if (message.getGender() == 2) {
                                ImageUtil.showImg(mContext, R.drawable.ic_qrj_girl, holder1.vipIcon, false);
                            } else {
                                ImageUtil.showImg(mContext, R.drawable.ic_qrj_boy, holder1.vipIcon, false);
                            }
                            break;
                        case "6":
                            ImageUtil.showImg(mContext, R.drawable.ic_woman_king, holder1.vipIcon, false);
                            break;
                    }
                }
                // Same four-way visibility rule as the code-2 branch, which also leaves both icons
                // untouched for an unknown head type.
                if (FormatUtil.isNotEmpty(message.getVipType()) && FormatUtil.isNotEmpty(message.getHeadType())) {
                    holder1.vipTagIcon.setVisibility(View.VISIBLE);
                    switch (message.getHeadType()) {
                        case "1":
                        case "2":
                        case "3":
                        case "4":
                            holder1.vipIcon.setVisibility(View.GONE);
                            holder1.headIcon.setVisibility(View.VISIBLE);
                            break;
                        case "5":
                        case "6":
                            holder1.vipIcon.setVisibility(View.VISIBLE);
                            holder1.headIcon.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                } else if (FormatUtil.isNotEmpty(message.getVipType())) {
                    holder1.vipIcon.setVisibility(View.GONE);
                    holder1.headIcon.setVisibility(View.VISIBLE);
                    holder1.vipTagIcon.setVisibility(View.VISIBLE);
                } else if (FormatUtil.isNotEmpty(message.getHeadType())) {
                    holder1.vipIcon.setVisibility(View.VISIBLE);
                    holder1.headIcon.setVisibility(View.GONE);
                    holder1.vipTagIcon.setVisibility(View.GONE);
                } else {
                    holder1.vipIcon.setVisibility(View.GONE);
                    holder1.headIcon.setVisibility(View.GONE);
                    holder1.vipTagIcon.setVisibility(View.GONE);
                }
                // Same lover-over-guard precedence as code 2. Only the order of the hide calls
                // differs.
                if (FormatUtil.isNotEmpty(message.getLoverName())) {
                    holder1.loverContainer.setVisibility(View.VISIBLE);
                    holder1.guardIcon.setVisibility(View.GONE);
                    holder1.guardContainer.setVisibility(View.GONE);
                    holder1.loverTitle.setText(String.format("%s的情侣", message.getLoverName()));
                } else if (FormatUtil.isNotEmpty(message.getGuardName())) {
                    holder1.loverContainer.setVisibility(View.GONE);
                    holder1.guardContainer.setVisibility(View.VISIBLE);
                    if (FormatUtil.isEmpty(message.getHeadType())) {
                        holder1.guardIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder1.guardIcon.setVisibility(View.GONE);
                    }
                    holder1.guardTitle.setText(String.format("%s的守护", message.getGuardName()));
                } else {
                    holder1.guardContainer.setVisibility(View.GONE);
                    holder1.guardIcon.setVisibility(View.GONE);
                    holder1.loverContainer.setVisibility(View.GONE);
                }
                // Same prefix length as code 2: the nickname length plus one for the colon, or 1
                // when the nickname is empty.
                int length1 = 1;
                if (FormatUtil.isNotEmpty(message.getNickName())) {
                    length1 = 1 + message.getNickName().length();
                }
                if (FormatUtil.isNotEmpty(message.getUid()) && message.getUid().equals(Preference.getString(mContext, "userId"))) {
                    FormatUtil.setSpanColor(holder1.contentText, builder.toString(), length1, 0xffffff00);
                } else {
                    FormatUtil.setSpanColor(holder1.contentText, builder.toString(), length1, -1);
                }
                break;
            default:
                // Entry row. Every code without its own case, such as 4, 7 and 0, binds here. The
                // text is the nickname followed directly by "进入房间", with no colon.
                EnterViewHolder enterViewHolder = (EnterViewHolder) holder;
                if (FormatUtil.isNotEmpty(message.getAvatar())) {
                    if (message.getAvatar().startsWith("http")) {
                        ImageUtil.showImg(mContext, message.getAvatar(), enterViewHolder.avatar, true);
                    } else {
                        ImageUtil.showImg(mContext, "https://a-cdn.chatroom.example/user/avatar/v1/" + message.getAvatar(), enterViewHolder.avatar, true);
                    }
                } else {
                    if (message.getGender() == 2) {
                        ImageUtil.showImg(mContext, R.drawable.default_girl, enterViewHolder.avatar, true);
                    } else {
                        ImageUtil.showImg(mContext, R.drawable.default_boy, enterViewHolder.avatar, true);
                    }
                }
                enterViewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemChildClickHandler != null) {
                            itemChildClickHandler.onItemClick(pos, message.getUid());
                        }
                    }
                });
                builder.append(message.getNickName());
                builder.append("进入房间");
                // Same reset-then-decide order for the VIP tag as in the chat rows.
                enterViewHolder.vipTagIcon.setVisibility(View.GONE);
                if (FormatUtil.isNotEmpty(message.getAngelLevel())) {
                    enterViewHolder.angelIcon.setVisibility(View.VISIBLE);
                    // Same rule as the message row: "1" shows ic_angel3 and "3" shows ic_angel1.
                    switch (message.getAngelLevel()) {
                        case "1":
                            ImageUtil.showImg(mContext, R.drawable.ic_angel3, enterViewHolder.angelIcon, false);
                            break;
                        case "2":
                            ImageUtil.showImg(mContext, R.drawable.ic_angel2, enterViewHolder.angelIcon, false);
                            break;
                        case "3":
                            ImageUtil.showImg(mContext, R.drawable.ic_angel1, enterViewHolder.angelIcon, false);
                            break;
                        default:
                            enterViewHolder.angelIcon.setVisibility(View.GONE);
                            break;
                    }
                } else {
                    enterViewHolder.angelIcon.setVisibility(View.GONE);
                }

                // Same frame and tag images per VIP type as in the chat rows.
                if (FormatUtil.isNotEmpty(message.getVipType())) {
                    switch (message.getVipType()) {
                        case "vip30":
                            ImageUtil.showImg(mContext, R.drawable.header_vip_30, enterViewHolder.headIcon, false);
                            ImageUtil.showImg(mContext, R.drawable.icon_tag_vip_30, enterViewHolder.vipTagIcon, false);
                            break;
                        case "vip7":
                            ImageUtil.showImg(mContext, R.drawable.header_vip_7, enterViewHolder.headIcon, false);
                            ImageUtil.showImg(mContext, R.drawable.icon_tag_vip_7, enterViewHolder.vipTagIcon, false);
                            break;
                        case "vip3":
                            ImageUtil.showImg(mContext, R.drawable.header_vip_3, enterViewHolder.headIcon, false);
                            ImageUtil.showImg(mContext, R.drawable.icon_tag_vip_3, enterViewHolder.vipTagIcon, false);
                        default:
                            break;
                    }
                }

                // Same head-type images, with the same swapped numbering, as in the chat rows.
                if (FormatUtil.isNotEmpty(message.getHeadType())) {
                    switch (message.getHeadType()) {
                        case "1":
                            ImageUtil.showImg(mContext, R.drawable.ic_year_head_type3, enterViewHolder.vipIcon, false);
                            break;
                        case "2":
                            ImageUtil.showImg(mContext, R.drawable.ic_year_head_type2, enterViewHolder.vipIcon, false);
                            break;
                        case "3":
                            ImageUtil.showImg(mContext, R.drawable.ic_year_head_type1, enterViewHolder.vipIcon, false);
                            break;
                        case "4":
                            ImageUtil.showImg(mContext, R.drawable.ic_year_head_type4, enterViewHolder.vipIcon, false);
                            break;
                        case "5":
                            if (message.getGender() == 2) {
                                ImageUtil.showImg(mContext, R.drawable.ic_qrj_girl, enterViewHolder.vipIcon, false);
                            } else {
                                ImageUtil.showImg(mContext, R.drawable.ic_qrj_boy, enterViewHolder.vipIcon, false);
                            }
                            break;
                        case "6":
                            ImageUtil.showImg(mContext, R.drawable.ic_woman_king, enterViewHolder.vipIcon, false);
                            break;
                    }
                }

                // Same four-way visibility rule as in the chat rows.
                if (FormatUtil.isNotEmpty(message.getVipType()) && FormatUtil.isNotEmpty(message.getHeadType())) {
                    enterViewHolder.vipTagIcon.setVisibility(View.VISIBLE);
                    switch (message.getHeadType()) {
                        case "1":
                        case "2":
                        case "3":
                        case "4":
                            enterViewHolder.vipIcon.setVisibility(View.GONE);
                            enterViewHolder.headIcon.setVisibility(View.VISIBLE);
                            break;
                        case "5":
                        case "6":
                            enterViewHolder.vipIcon.setVisibility(View.VISIBLE);
                            enterViewHolder.headIcon.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                } else if (FormatUtil.isNotEmpty(message.getVipType())) {
                    enterViewHolder.vipIcon.setVisibility(View.GONE);
                    enterViewHolder.headIcon.setVisibility(View.VISIBLE);
                    enterViewHolder.vipTagIcon.setVisibility(View.VISIBLE);
                } else if (FormatUtil.isNotEmpty(message.getHeadType())) {
                    enterViewHolder.vipIcon.setVisibility(View.VISIBLE);
                    enterViewHolder.headIcon.setVisibility(View.GONE);
                    enterViewHolder.vipTagIcon.setVisibility(View.GONE);
                } else {
                    enterViewHolder.vipIcon.setVisibility(View.GONE);
                    enterViewHolder.headIcon.setVisibility(View.GONE);
                    enterViewHolder.vipTagIcon.setVisibility(View.GONE);
                }
                // Unlike the chat rows, this branch sets the content text inside each of the three
                // title branches. The lover and guard branches pass the color_msg_foreground
                // resource, and the plain branch passes -1.
                if (FormatUtil.isNotEmpty(message.getLoverName())) {
                    enterViewHolder.loverContainer.setVisibility(View.VISIBLE);
                    enterViewHolder.guardContainer.setVisibility(View.GONE);
                    enterViewHolder.guardIcon.setVisibility(View.GONE);
                    // No separator follows the nickname here, so the prefix is just the nickname.
                    // Example: "Ann" gives the text "Ann进入房间" and a length of 3, and an empty
                    // nickname gives 0.
                    int enterLength = 0;
                    if (FormatUtil.isNotEmpty(message.getNickName())) {
                        enterLength = message.getNickName().length();
                    }
                    FormatUtil.setSpanColor(enterViewHolder.contentText, builder.toString(), enterLength, mContext.getResources().getColor(R.color.color_msg_foreground));
                    enterViewHolder.loverTitle.setText(String.format("%s的情侣", message.getLoverName()));
                } else if (FormatUtil.isNotEmpty(message.getGuardName())) {
                    enterViewHolder.loverContainer.setVisibility(View.GONE);
                    enterViewHolder.guardContainer.setVisibility(View.VISIBLE);
                    if (FormatUtil.isEmpty(message.getHeadType())) {
                        enterViewHolder.guardIcon.setVisibility(View.VISIBLE);
                    } else {
                        enterViewHolder.guardIcon.setVisibility(View.GONE);
                    }
                    int enterLength = 0;
                    if (FormatUtil.isNotEmpty(message.getNickName())) {
                        enterLength = message.getNickName().length();
                    }
                    FormatUtil.setSpanColor(enterViewHolder.contentText, builder.toString(), enterLength, mContext.getResources().getColor(R.color.color_msg_foreground));
                    enterViewHolder.guardTitle.setText(String.format("%s的守护", message.getGuardName()));
                } else {
                    enterViewHolder.loverContainer.setVisibility(View.GONE);
                    enterViewHolder.guardContainer.setVisibility(View.GONE);
                    enterViewHolder.guardIcon.setVisibility(View.GONE);
                    int enterLength = 0;
                    if (FormatUtil.isNotEmpty(message.getNickName())) {
                        enterLength = message.getNickName().length();
                    }
                    FormatUtil.setSpanColor(enterViewHolder.contentText, builder.toString(), enterLength, -1);
                }
                break;
            case 1:
                // tip rows need no binding
                break;
        }
    }

    /**
     * Handles a null list, so a null list from the constructor or from setData shows an empty list
     * instead of throwing.
     */
    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Holder for entry rows, meaning code 7 and the default. Field names differ from the view ids:
     * vipIcon is item_icon_avatar, headIcon is item_icon_tag, contentText is item_title_sub and
     * guardTitle is item_title. Binding uses these fields without null checks, so both enter
     * layouts need these ids.
     */
    static class EnterViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        ImageView headIcon;
        ImageView angelIcon;
        View guardIcon;
        View loverContainer;
        View guardContainer;
        TextView loverTitle;
        TextView guardTitle;
        TextView contentText;
        ImageView vipTagIcon;
        ImageView vipIcon;

        private EnterViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.item_icon);
            vipIcon = itemView.findViewById(R.id.item_icon_avatar);
            angelIcon = itemView.findViewById(R.id.item_icon_angel);
            loverContainer = itemView.findViewById(R.id.layout_title_container_ql);
            guardContainer = itemView.findViewById(R.id.layout_title_container);
            guardIcon = itemView.findViewById(R.id.item_icon_sub);
            loverTitle = itemView.findViewById(R.id.item_title_ql);
            vipTagIcon = itemView.findViewById(R.id.item_vip_tag);
            guardTitle = itemView.findViewById(R.id.item_title);
            headIcon = itemView.findViewById(R.id.item_icon_tag);
            contentText = itemView.findViewById(R.id.item_title_sub);
        }
    }

    /**
     * Holder for heart rows (code 5). avatarTag and receiverTag are the two views that the
     * time-window check shows or hides.
     */
    static class HeartViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        ImageView receiverAvatar;
        ImageView giftIcon;
        View avatarTag;
        View receiverTag;
        TextView nickText;
        TextView receiverNameText;
        TextView giftText;

        private HeartViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.item_icon);
            nickText = itemView.findViewById(R.id.item_title);
            receiverNameText = itemView.findViewById(R.id.item_title_sub);
            receiverAvatar = itemView.findViewById(R.id.item_icon_sub);
            giftIcon = itemView.findViewById(R.id.item_icon_gift);
            giftText = itemView.findViewById(R.id.item_title_gift);
            avatarTag = itemView.findViewById(R.id.item_icon_tag);
            receiverTag = itemView.findViewById(R.id.item_icon_tag2);
        }
    }

    /**
     * Holder for codes 1 and 6. Its only field is title, read only for code 6.
     */
    static class TipViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        private TipViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_title);
        }
    }

    /**
     * Uses the same ids as EnterViewHolder plus item_time for timeText. Both the msg_new and
     * msg_new2 layouts bind through it.
     */
    static class MessageViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        ImageView headIcon;
        ImageView angelIcon;
        View guardIcon;
        View loverContainer;
        View guardContainer;
        TextView loverTitle;
        TextView guardTitle;
        TextView contentText;
        TextView timeText;
        ImageView vipTagIcon;
        ImageView vipIcon;

        private MessageViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.item_icon);
            vipIcon = itemView.findViewById(R.id.item_icon_avatar);
            angelIcon = itemView.findViewById(R.id.item_icon_angel);
            loverContainer = itemView.findViewById(R.id.layout_title_container_ql);
            guardContainer = itemView.findViewById(R.id.layout_title_container);
            guardIcon = itemView.findViewById(R.id.item_icon_sub);
            loverTitle = itemView.findViewById(R.id.item_title_ql);
            vipTagIcon = itemView.findViewById(R.id.item_vip_tag);
            guardTitle = itemView.findViewById(R.id.item_title);
            headIcon = itemView.findViewById(R.id.item_icon_tag);
            timeText = itemView.findViewById(R.id.item_time);
            contentText = itemView.findViewById(R.id.item_title_sub);
        }
    }

    /**
     * Uses the same ids as HeartViewHolder. In the gift row, giftIcon receives the gift image and
     * giftText receives the "name x amount" label.
     */
    static class GiftViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        ImageView receiverAvatar;
        ImageView giftIcon;
        View avatarTag;
        View receiverTag;
        TextView nickText;
        TextView receiverNameText;
        TextView giftText;

        private GiftViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.item_icon);
            nickText = itemView.findViewById(R.id.item_title);
            receiverNameText = itemView.findViewById(R.id.item_title_sub);
            receiverAvatar = itemView.findViewById(R.id.item_icon_sub);
            giftIcon = itemView.findViewById(R.id.item_icon_gift);
            giftText = itemView.findViewById(R.id.item_title_gift);
            avatarTag = itemView.findViewById(R.id.item_icon_tag);
            receiverTag = itemView.findViewById(R.id.item_icon_tag2);
        }
    }
}
