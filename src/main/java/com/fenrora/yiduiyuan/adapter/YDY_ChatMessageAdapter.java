/*
 * Feeds a RecyclerView with chat rows built from a list of ChatMessage objects, picking a layout
 * and a view holder for each row from the message type. onCreateViewHolder inflates the layout for
 * that type, and onBindViewHolder casts the holder back and fills it in: avatars, angel, VIP and
 * head badges, lover or guard titles, colored content text, and gift or heart summaries. Avatar
 * taps report the row position and a user id to the optional OnItemChildClickHandler. setData
 * swaps the whole list and asks for a full redraw.
 */
package com.fenrora.yiduiyuan.adapter;

import android.content.Context;
import android.graphics.Color;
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

import java.util.ArrayList;

/**
 * Holds the current message list, the context used for inflation, resources and image loading, and
 * the click callback. Every row kind is rebound from scratch on each bind, because recycled
 * holders keep the visibility and images from their last message.
 */
public class YDY_ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list, which may be null. Only getItemCount guards against null, so the other methods
     * run only while the count is above zero.
     */
    private ArrayList<ChatMessage> mList;
    private Context mContext;
    /**
     * Optional callback for avatar taps. Each listener checks it for null at click time, so a null
     * handler makes taps do nothing.
     */
    private OnItemChildClickHandler itemChildClickHandler;

    /**
     * Keeps the given list reference as is, so changes made later to that list show up only after
     * the caller notifies the adapter.
     */
    public YDY_ChatMessageAdapter(Context context, ArrayList<ChatMessage> list, OnItemChildClickHandler itemChildClickHandler) {
        mList = list;
        mContext = context;
        this.itemChildClickHandler = itemChildClickHandler;
    }

    /**
     * Maps the message type to a layout. Types 1 and 6 share TitleViewHolder but inflate different
     * layouts, and any type not listed, such as 0 or 4, falls through to the enter layout.
     * onBindViewHolder relies on this same mapping when it casts the holder.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new TitleViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_chat_message_tip, parent, false));
            case 2:
                return new MessageViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_chat_message_msg, parent, false));
            case 3:
                return new GiftViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_chat_message_gift, parent, false));
            case 5:
                return new HeartViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_chat_message_heart, parent, false));
            // Type 6 reuses TitleViewHolder, so its layout must contain an item_title view for the
            // holder lookup and the bind step.
            case 6:
                return new TitleViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_jd_gift, parent, false));
        }
        // This fallback has to match the default branch of onBindViewHolder, which casts to
        // EnterViewHolder.
        return new EnterViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_chat_message_enter, parent, false));
    }

    /**
     * Replaces the list reference and redraws every row. A null list makes getItemCount report
     * zero.
     */
    public void setData(ArrayList<ChatMessage> list) {
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * The raw message type is the view type. Both onCreateViewHolder and onBindViewHolder switch
     * on this value, so a new type needs a case in both places.
     */
    @Override
    public int getItemViewType(int position) {
        return mList.get(position).getMessageType();
    }

    /**
     * Switches on the same view type that chose the holder, so each cast matches the holder that
     * was created. Each branch sets the visibility of every optional view it uses, because holders
     * are recycled between messages.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ChatMessage message = mList.get(position);
        // Shared text buffer. The message and enter branches build the content line here, and the
        // span index later counts characters within it.
        StringBuilder builder = new StringBuilder();
        switch (getItemViewType(position)) {
            // Type 1 rows keep the tip layout exactly as inflated, and no per-message data is
            // bound.
            case 1: {
                break;
            }
            case 2: {
                MessageViewHolder viewHolder = (MessageViewHolder) holder;
                // The timestamp is shown only for messages flagged to show time, and is formatted
                // as a relative distance by FormatUtil.getChatDistance. It is hidden otherwise so
                // a recycled row does not keep an old time.
                if (message.isTimeShow()) {
                    viewHolder.timeText.setVisibility(View.VISIBLE);
                    viewHolder.timeText.setText(FormatUtil.getChatDistance(message.getTime()));
                } else {
                    viewHolder.timeText.setVisibility(View.GONE);
                }
                // An avatar value that starts with "http" is loaded as a full URL. Any other
                // non-empty value is treated as a file name and appended to the fixed avatar base
                // path. With no avatar, gender 2 gets the default girl drawable and every other
                // gender value gets the boy drawable.
                if (FormatUtil.isNotEmpty(message.getAvatar())) {
                    if (message.getAvatar().startsWith("http")) {
                        ImageUtil.showImg(mContext, message.getAvatar(), viewHolder.avatar, true);
                    } else {
                        ImageUtil.showImg(mContext, "https://cdn.media-host.example/user/avatar/v1/" + message.getAvatar(), viewHolder.avatar, true);
                    }
                } else {
                    if (message.getGender() == 2) {
                        ImageUtil.showImg(mContext, R.drawable.default_girl, viewHolder.avatar, true);
                    } else {
                        ImageUtil.showImg(mContext, R.drawable.default_boy, viewHolder.avatar, true);
                    }
                }
                // Angel levels are mapped in reverse: "3" loads ic_angel1, "2" loads ic_angel2,
                // and "1" loads ic_angel3. Any other non-empty value hides the icon, just as an
                // empty value does.
                if (FormatUtil.isNotEmpty(message.getAngelLevel())) {
                    viewHolder.angelIcon.setVisibility(View.VISIBLE);
                    switch (message.getAngelLevel()) {
                        case "3":
                            ImageUtil.showImg(mContext, R.drawable.ic_angel1, viewHolder.angelIcon, false);
                            break;
                        case "2":
                            ImageUtil.showImg(mContext, R.drawable.ic_angel2, viewHolder.angelIcon, false);
                            break;
                        case "1":
                            ImageUtil.showImg(mContext, R.drawable.ic_angel3, viewHolder.angelIcon, false);
                            break;
                        default:
                            viewHolder.angelIcon.setVisibility(View.GONE);
                            break;
                    }
                } else {
                    viewHolder.angelIcon.setVisibility(View.GONE);
                }
                // The listener captures the position and message from this bind. A tap reports
                // that bind-time position together with the sender uid.
                viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemChildClickHandler != null) {
                            itemChildClickHandler.onItemClick(position, message.getUid());
                        }
                    }
                });
                // Content line is nickname, colon, content. For example, nickname "Ann" and
                // content "hi" give "Ann:hi", which is 6 characters.
                builder.append(message.getNickName()).append(":").append(message.getContent());
                // The tag starts hidden, and the visibility block below decides whether to show
                // it. The VIP switch only loads images and never touches visibility.
                viewHolder.vipTag.setVisibility(View.GONE);
                // Only "vip3", "vip7" and "vip30" load images, into both the header icon and the
                // tag. Any other non-empty value loads nothing, yet the block below still makes
                // those views visible, showing whatever image they last held.
                if (FormatUtil.isNotEmpty(message.getVipType())) {
                    switch (message.getVipType()) {
                        case "vip3":
                            ImageUtil.showImg(mContext, R.drawable.header_vip_3, viewHolder.vipIcon, false);
                            ImageUtil.showImg(mContext, R.drawable.icon_tag_vip_3, viewHolder.vipTag, false);
                            break;
                        case "vip7":
                            ImageUtil.showImg(mContext, R.drawable.header_vip_7, viewHolder.vipIcon, false);
                            ImageUtil.showImg(mContext, R.drawable.icon_tag_vip_7, viewHolder.vipTag, false);
                            break;
                        case "vip30":
                            ImageUtil.showImg(mContext, R.drawable.header_vip_30, viewHolder.vipIcon, false);
                            ImageUtil.showImg(mContext, R.drawable.icon_tag_vip_30, viewHolder.vipTag, false);
                            break;
                    }
                }
                // Head types load a badge image: "1" and "3" map to the type3 and type1 drawables,
                // "2" and "4" keep their own numbers, "5" picks a drawable by gender, and "6" has
                // one fixed image. Other values leave the previous image in place.
                if (FormatUtil.isNotEmpty(message.getHeadType())) {
                    switch (message.getHeadType()) {
                        case "1":
                            ImageUtil.showImg(mContext, R.drawable.ic_year_head_type3, viewHolder.headIcon, false);
                            break;
                        case "2":
                            ImageUtil.showImg(mContext, R.drawable.ic_year_head_type2, viewHolder.headIcon, false);
                            break;
                        case "3":
                            ImageUtil.showImg(mContext, R.drawable.ic_year_head_type1, viewHolder.headIcon, false);
                            break;
                        case "4":
                            ImageUtil.showImg(mContext, R.drawable.ic_year_head_type4, viewHolder.headIcon, false);
                            break;
                        case "5":
                            if (message.getGender() == 2) {
                                ImageUtil.showImg(mContext, R.drawable.ic_qrj_girl, viewHolder.headIcon, false);
                            } else {
                                ImageUtil.showImg(mContext, R.drawable.ic_qrj_boy, viewHolder.headIcon, false);
                            }
                            break;
                        case "6":
                            ImageUtil.showImg(mContext, R.drawable.ic_woman_king, viewHolder.headIcon, false);
                            break;
                    }
                }

                // vip icon show
                if (FormatUtil.isNotEmpty(message.getVipType()) && FormatUtil.isNotEmpty(message.getHeadType())) {
                    // With both a VIP type and a head type set, the tag is always shown. Head
                    // types 1 to 4 give way to the VIP icon, while types 5 and 6 keep the head icon
                    // and hide the VIP icon.
                    viewHolder.vipTag.setVisibility(View.VISIBLE);
                    // A non-empty head type outside "1" to "6" matches no case, so the head and
                    // VIP icons keep the visibility they had from the previous bind.
                    switch (message.getHeadType()) {
                        case "1":
                        case "2":
                        case "3":
                        case "4":
                            viewHolder.headIcon.setVisibility(View.GONE);
                            viewHolder.vipIcon.setVisibility(View.VISIBLE);
                            break;
                        case "5":
                        case "6":
                            viewHolder.headIcon.setVisibility(View.VISIBLE);
                            viewHolder.vipIcon.setVisibility(View.GONE);
                            break;
                    }
                } else {
                    // At most one of the two values is set here. VIP alone shows the VIP icon and
                    // tag, a head type alone shows only the head icon, and with neither set all
                    // three are hidden.
                    if (FormatUtil.isNotEmpty(message.getVipType())) {
                        viewHolder.headIcon.setVisibility(View.GONE);
                        viewHolder.vipIcon.setVisibility(View.VISIBLE);
                        viewHolder.vipTag.setVisibility(View.VISIBLE);
                    } else if (FormatUtil.isNotEmpty(message.getHeadType())) {
                        viewHolder.headIcon.setVisibility(View.VISIBLE);
                        viewHolder.vipIcon.setVisibility(View.GONE);
                        viewHolder.vipTag.setVisibility(View.GONE);
                    } else {
                        viewHolder.headIcon.setVisibility(View.GONE);
                        viewHolder.vipIcon.setVisibility(View.GONE);
                        viewHolder.vipTag.setVisibility(View.GONE);
                    }
                }
                // show lover name
                if (FormatUtil.isNotEmpty(message.getLoverName())) {
                    // The lover title takes precedence over the guard title. When both names are
                    // set, only the lover container is shown, and the guard icon is hidden.
                    viewHolder.loverContainer.setVisibility(View.VISIBLE);
                    viewHolder.guardContainer.setVisibility(View.GONE);
                    viewHolder.guardIcon.setVisibility(View.GONE);
                    int color = mContext.getResources().getColor(R.color.color_msg_foreground);
                    // The split index covers the nickname plus the colon. For "Ann:hi" it is 3 + 1
                    // = 4. With an empty nickname it is 1, which covers just the colon.
                    int loverLastIndex = FormatUtil.isNotEmpty(message.getNickName()) ? message.getNickName().length() + 1 : 1;
                    FormatUtil.setSpanColor(viewHolder.contentText, builder.toString(), loverLastIndex, color);
                    // The title is the lover name followed by a fixed suffix.
                    viewHolder.loverTitle.setText(String.format("%s的情侣", message.getLoverName()));
                }
                // show guard name
                else if (FormatUtil.isNotEmpty(message.getGuardName())) {
                    viewHolder.loverContainer.setVisibility(View.GONE);
                    viewHolder.guardContainer.setVisibility(View.VISIBLE);
                    // The small guard icon appears only when the message has no head type, so it
                    // never shows beside a head badge.
                    if (FormatUtil.isEmpty(message.getHeadType())) {
                        viewHolder.guardIcon.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.guardIcon.setVisibility(View.GONE);
                    }
                    int color = mContext.getResources().getColor(R.color.color_msg_foreground);
                    // Same index rule as the lover branch, nickname length plus one for the colon,
                    // but here the guard name is set and no lover name is.
                    int guardLastIndex = FormatUtil.isNotEmpty(message.getNickName()) ? message.getNickName().length() + 1 : 1;
                    FormatUtil.setSpanColor(viewHolder.contentText, builder.toString(), guardLastIndex, color);
                    // The title is the guard name followed by a fixed suffix.
                    viewHolder.guardTitle.setText(String.format("%s的守护", message.getGuardName()));
                } else {
                    viewHolder.loverContainer.setVisibility(View.GONE);
                    viewHolder.guardContainer.setVisibility(View.GONE);
                    viewHolder.guardIcon.setVisibility(View.GONE);
                    int lastIndex = FormatUtil.isNotEmpty(message.getNickName()) ? 1 + message.getNickName().length() : 1;
                    // Without a lover or guard name, both containers and the guard icon are
                    // hidden. The content line is still split at nickname length plus one, but it
                    // is passed Color.WHITE instead of the foreground color resource.
                    FormatUtil.setSpanColor(viewHolder.contentText, builder.toString(), lastIndex, Color.WHITE);
                }

                break;
            }
            case 3: {
                // Gift row: sender avatar, receiver avatar, both names, the gift image and a "name
                // x amount" label.
                GiftViewHolder viewHolder = (GiftViewHolder) holder;
                if (FormatUtil.isNotEmpty(message.getAvatar())) {
                    if (message.getAvatar().startsWith("http")) {
                        ImageUtil.showImg(mContext, message.getAvatar(), viewHolder.senderAvatar, true);
                    } else {
                        ImageUtil.showImg(mContext, "https://cdn.media-host.example/user/avatar/v1/" + message.getAvatar(), viewHolder.senderAvatar, true);
                    }
                } else {
                    if (message.getGender() == 2) {
                        ImageUtil.showImg(mContext, R.drawable.default_girl, viewHolder.senderAvatar, true);
                    } else {
                        ImageUtil.showImg(mContext, R.drawable.default_boy, viewHolder.senderAvatar, true);
                    }
                }
                // Both tag icons are shown only while the current time is strictly between two
                // fixed epoch-millisecond bounds. The check runs on every bind, so a row can
                // change when it is rebound after either bound.
                if (System.currentTimeMillis() > 1569859200000L && System.currentTimeMillis() < 1570723200000L) {
                    viewHolder.tagIcon.setVisibility(View.VISIBLE);
                    viewHolder.tagIcon2.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tagIcon.setVisibility(View.GONE);
                    viewHolder.tagIcon2.setVisibility(View.GONE);
                }
                // The receiver avatar follows the same rules as the sender avatar. It uses the
                // receiver's gender for the default drawable.
                if (FormatUtil.isNotEmpty(message.getReceiverAvatar())) {
                    if (message.getReceiverAvatar().startsWith("http")) {
                        ImageUtil.showImg(mContext, message.getReceiverAvatar(), viewHolder.receiverAvatar, true);
                    } else {
                        ImageUtil.showImg(mContext, "https://cdn.media-host.example/user/avatar/v1/" + message.getReceiverAvatar(), viewHolder.receiverAvatar, true);
                    }
                } else {
                    if (message.getReceiverGender() == 2) {
                        ImageUtil.showImg(mContext, R.drawable.default_girl, viewHolder.receiverAvatar, true);
                    } else {
                        ImageUtil.showImg(mContext, R.drawable.default_boy, viewHolder.receiverAvatar, true);
                    }
                }
                // Each of the two avatars gets its own listener. The sender tap reports the uid,
                // and the receiver tap reports the receiver id. Both report the bind-time
                // position.
                viewHolder.senderAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemChildClickHandler != null) {
                            itemChildClickHandler.onItemClick(position, message.getUid());
                        }
                    }
                });
                viewHolder.receiverAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemChildClickHandler != null) {
                            itemChildClickHandler.onItemClick(position, message.getReceiverId());
                        }
                    }
                });
                // Names go through FormatUtil.subString with a limit of 4.
                viewHolder.senderName.setText(FormatUtil.subString(message.getNickName(), 4));
                // Gender 2 colors a name with color_msg_gift, and every other value uses
                // color_msg_foreground. The sender and receiver are colored separately, each by
                // their own gender.
                if (message.getGender() == 2) {
                    viewHolder.senderName.setTextColor(mContext.getResources().getColor(R.color.color_msg_gift));
                } else {
                    viewHolder.senderName.setTextColor(mContext.getResources().getColor(R.color.color_msg_foreground));
                }
                if (message.getReceiverGender() == 2) {
                    viewHolder.receiverName.setTextColor(mContext.getResources().getColor(R.color.color_msg_gift));
                } else {
                    viewHolder.receiverName.setTextColor(mContext.getResources().getColor(R.color.color_msg_foreground));
                }
                viewHolder.receiverName.setText(FormatUtil.subString(message.getReceiverName(), 4));
                StringBuilder b = new StringBuilder();
                // Gift id 100 is a special case: it loads a fixed heart image and a fixed label,
                // ignoring the message's gift icon and name. Every other id appends the gift icon
                // file name to the gift image base path.
                if (message.getGiftId() == 100) {
                    ImageUtil.showImg(mContext, "https://cdn.media-host.example/pic/xqgift/heart.png", viewHolder.giftIcon, true);
                    b.append("爱心");
                } else {
                    ImageUtil.showImg(mContext, "https://cdn.media-host.example/pic/xqgift/" + message.getGiftIcon(), viewHolder.giftIcon, true);
                    b.append(message.getGiftName());
                }
                // Label is the gift name, "x", then the amount. For example, name "Rose" with
                // amount 3 gives "Rosex3".
                b.append("x").append(message.getGiftAmount());
                viewHolder.giftText.setText(b.toString());
                break;
            }
            case 5: {
                // Heart row: same avatar, tag, click and name handling as the gift row, but with
                // no gift image. The text reports the heart amount instead.
                HeartViewHolder viewHolder = (HeartViewHolder) holder;

                if (FormatUtil.isNotEmpty(message.getAvatar())) {
                    if (message.getAvatar().startsWith("http")) {
                        ImageUtil.showImg(mContext, message.getAvatar(), viewHolder.senderAvatar, true);
                    } else {
                        ImageUtil.showImg(mContext, "https://cdn.media-host.example/user/avatar/v1/" + message.getAvatar(), viewHolder.senderAvatar, true);
                    }
                } else {
                    if (message.getGender() == 2) {
                        ImageUtil.showImg(mContext, R.drawable.default_girl, viewHolder.senderAvatar, true);
                    } else {
                        ImageUtil.showImg(mContext, R.drawable.default_boy, viewHolder.senderAvatar, true);
                    }
                }
                // Same fixed time window as the gift row controls both tag icons.
                if (System.currentTimeMillis() > 1569859200000L && System.currentTimeMillis() < 1570723200000L) {
                    viewHolder.tagIcon.setVisibility(View.VISIBLE);
                    viewHolder.tagIcon2.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tagIcon.setVisibility(View.GONE);
                    viewHolder.tagIcon2.setVisibility(View.GONE);
                }
                if (FormatUtil.isNotEmpty(message.getReceiverAvatar())) {
                    if (message.getReceiverAvatar().startsWith("http")) {
                        ImageUtil.showImg(mContext, message.getReceiverAvatar(), viewHolder.receiverAvatar, true);
                    } else {
                        ImageUtil.showImg(mContext, "https://cdn.media-host.example/user/avatar/v1/" + message.getReceiverAvatar(), viewHolder.receiverAvatar, true);
                    }
                } else {
                    if (message.getReceiverGender() == 2) {
                        ImageUtil.showImg(mContext, R.drawable.default_girl, viewHolder.receiverAvatar, true);
                    } else {
                        ImageUtil.showImg(mContext, R.drawable.default_boy, viewHolder.receiverAvatar, true);
                    }
                }

                // Sender taps report the uid and receiver taps report the receiver id, both with
                // the position from this bind.
                viewHolder.senderAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemChildClickHandler != null) {
                            itemChildClickHandler.onItemClick(position, message.getUid());
                        }
                    }
                });
                viewHolder.receiverAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemChildClickHandler != null) {
                            itemChildClickHandler.onItemClick(position, message.getReceiverId());
                        }
                    }
                });
                viewHolder.senderName.setText(FormatUtil.subString(message.getNickName(), 4));
                if (message.getGender() == 2) {
                    viewHolder.senderName.setTextColor(mContext.getResources().getColor(R.color.color_msg_gift));
                } else {
                    viewHolder.senderName.setTextColor(mContext.getResources().getColor(R.color.color_msg_foreground));
                }
                if (message.getReceiverGender() == 2) {
                    viewHolder.receiverName.setTextColor(mContext.getResources().getColor(R.color.color_msg_gift));
                } else {
                    viewHolder.receiverName.setTextColor(mContext.getResources().getColor(R.color.color_msg_foreground));
                }
                viewHolder.receiverName.setText(FormatUtil.subString(message.getReceiverName(), 4));

                // The amount is put into a fixed text template, so an amount of 5 ends the line
                // with "+5".
                viewHolder.giftText.setText(String.format("，两人爱心+%s", message.getGiftAmount()));

                break;
            }
            case 6: {
                // Type 6 shows only the message content in the title view of the layout inflated
                // for type 6.
                TitleViewHolder viewHolder = (TitleViewHolder) holder;
                viewHolder.title.setText(message.getContent());
                break;
            }
            default: {
                // Enter row, used for every type not handled above. It shares the message row's
                // badge, lover and guard logic but has no timestamp.
                EnterViewHolder viewHolder = (EnterViewHolder) holder;
                if (FormatUtil.isNotEmpty(message.getAvatar())) {
                    if (message.getAvatar().startsWith("http")) {
                        ImageUtil.showImg(mContext, message.getAvatar(), viewHolder.avatar, true);
                    } else {
                        ImageUtil.showImg(mContext, "https://cdn.media-host.example/user/avatar/v1/" + message.getAvatar(), viewHolder.avatar, true);
                    }
                } else {
                    if (message.getGender() == 2) {
                        ImageUtil.showImg(mContext, R.drawable.default_girl, viewHolder.avatar, true);
                    } else {
                        ImageUtil.showImg(mContext, R.drawable.default_boy, viewHolder.avatar, true);
                    }
                }
                viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemChildClickHandler != null) {
                            itemChildClickHandler.onItemClick(position, message.getUid());
                        }
                    }
                });
                // Enter text is the nickname followed by "进入房间", with no colon, so the span starts
                // right after the nickname.
                builder.append(message.getNickName()).append("进入房间");
                // Hidden first for the same reason as in the message row: the VIP switch only
                // loads images, and the visibility block decides what shows.
                viewHolder.vipTag.setVisibility(View.GONE);
                // Same reversed mapping as the message row: "3" loads ic_angel1 and "1" loads
                // ic_angel3. Unknown values hide the icon.
                if (FormatUtil.isNotEmpty(message.getAngelLevel())) {
                    viewHolder.angelIcon.setVisibility(View.VISIBLE);
                    switch (message.getAngelLevel()) {
                        case "3":
                            ImageUtil.showImg(mContext, R.drawable.ic_angel1, viewHolder.angelIcon, false);
                            break;
                        case "2":
                            ImageUtil.showImg(mContext, R.drawable.ic_angel2, viewHolder.angelIcon, false);
                            break;
                        case "1":
                            ImageUtil.showImg(mContext, R.drawable.ic_angel3, viewHolder.angelIcon, false);
                            break;
                        default:
                            viewHolder.angelIcon.setVisibility(View.GONE);
                            break;
                    }
                } else {
                    viewHolder.angelIcon.setVisibility(View.GONE);
                }
                // Only the three listed VIP values load images. Other non-empty values still make
                // the icon and tag visible through the block below.
                if (FormatUtil.isNotEmpty(message.getVipType())) {
                    switch (message.getVipType()) {
                        case "vip3":
                            ImageUtil.showImg(mContext, R.drawable.header_vip_3, viewHolder.vipIcon, false);
                            ImageUtil.showImg(mContext, R.drawable.icon_tag_vip_3, viewHolder.vipTag, false);
                            break;
                        case "vip7":
                            ImageUtil.showImg(mContext, R.drawable.header_vip_7, viewHolder.vipIcon, false);
                            ImageUtil.showImg(mContext, R.drawable.icon_tag_vip_7, viewHolder.vipTag, false);
                            break;
                        case "vip30":
                            ImageUtil.showImg(mContext, R.drawable.header_vip_30, viewHolder.vipIcon, false);
                            ImageUtil.showImg(mContext, R.drawable.icon_tag_vip_30, viewHolder.vipTag, false);
                            break;
                    }
                }

                // Same head badge mapping as the message row, including the gender-based choice
                // for "5". Unlisted values load nothing.
                if (FormatUtil.isNotEmpty(message.getHeadType())) {
                    switch (message.getHeadType()) {
                        case "1":
                            ImageUtil.showImg(mContext, R.drawable.ic_year_head_type3, viewHolder.headIcon, false);
                            break;
                        case "2":
                            ImageUtil.showImg(mContext, R.drawable.ic_year_head_type2, viewHolder.headIcon, false);
                            break;
                        case "3":
                            ImageUtil.showImg(mContext, R.drawable.ic_year_head_type1, viewHolder.headIcon, false);
                            break;
                        case "4":
                            ImageUtil.showImg(mContext, R.drawable.ic_year_head_type4, viewHolder.headIcon, false);
                            break;
                        case "5":
                            if (message.getGender() == 2) {
                                ImageUtil.showImg(mContext, R.drawable.ic_qrj_girl, viewHolder.headIcon, false);
                            } else {
                                ImageUtil.showImg(mContext, R.drawable.ic_qrj_boy, viewHolder.headIcon, false);
                            }
                            break;
                        case "6":
                            ImageUtil.showImg(mContext, R.drawable.ic_woman_king, viewHolder.headIcon, false);
                            break;
                    }
                }

                // vip icon show
                if (FormatUtil.isNotEmpty(message.getVipType()) && FormatUtil.isNotEmpty(message.getHeadType())) {
                    // Same precedence as the message row: head types 1 to 4 yield to the VIP icon,
                    // and types 5 and 6 keep the head icon.
                    viewHolder.vipTag.setVisibility(View.VISIBLE);
                    switch (message.getHeadType()) {
                        case "1":
                        case "2":
                        case "3":
                        case "4":
                            viewHolder.headIcon.setVisibility(View.GONE);
                            viewHolder.vipIcon.setVisibility(View.VISIBLE);
                            break;
                        case "5":
                        case "6":
                            viewHolder.headIcon.setVisibility(View.VISIBLE);
                            viewHolder.vipIcon.setVisibility(View.GONE);
                            break;
                    }
                } else {
                    // Only one of VIP type and head type is set here, or neither. The three icons
                    // follow the same rules as in the message row.
                    if (FormatUtil.isNotEmpty(message.getVipType())) {
                        viewHolder.headIcon.setVisibility(View.GONE);
                        viewHolder.vipIcon.setVisibility(View.VISIBLE);
                        viewHolder.vipTag.setVisibility(View.VISIBLE);
                    } else if (FormatUtil.isNotEmpty(message.getHeadType())) {
                        viewHolder.headIcon.setVisibility(View.VISIBLE);
                        viewHolder.vipIcon.setVisibility(View.GONE);
                        viewHolder.vipTag.setVisibility(View.GONE);
                    } else {
                        viewHolder.headIcon.setVisibility(View.GONE);
                        viewHolder.vipIcon.setVisibility(View.GONE);
                        viewHolder.vipTag.setVisibility(View.GONE);
                    }
                }

                // show lover name
                if (FormatUtil.isNotEmpty(message.getLoverName())) {
                    // The lover title again takes precedence over the guard title. The guard
                    // container and guard icon are hidden when a lover name exists.
                    viewHolder.loverContainer.setVisibility(View.VISIBLE);
                    viewHolder.guardContainer.setVisibility(View.GONE);
                    viewHolder.guardIcon.setVisibility(View.GONE);
                    int color = mContext.getResources().getColor(R.color.color_msg_foreground);
                    // There is no colon in this line, so the index is just the nickname length.
                    // For example, "Ann" plus the fixed suffix gives index 3, and an empty
                    // nickname gives 0.
                    int last = FormatUtil.isNotEmpty(message.getNickName()) ? message.getNickName().length() : 0;
                    FormatUtil.setSpanColor(viewHolder.contentText, builder.toString(), last, color);
                    viewHolder.loverTitle.setText(String.format("%s的情侣", message.getLoverName()));
                }
                // show guard name
                else if (FormatUtil.isNotEmpty(message.getGuardName())) {
                    viewHolder.loverContainer.setVisibility(View.GONE);
                    viewHolder.guardContainer.setVisibility(View.VISIBLE);
                    // As in the message row, the guard icon is shown only when no head badge is
                    // set.
                    if (FormatUtil.isEmpty(message.getHeadType())) {
                        viewHolder.guardIcon.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.guardIcon.setVisibility(View.GONE);
                    }
                    int color = mContext.getResources().getColor(R.color.color_msg_foreground);
                    int last = FormatUtil.isNotEmpty(message.getNickName()) ? message.getNickName().length() : 0;
                    FormatUtil.setSpanColor(viewHolder.contentText, builder.toString(), last, color);
                    viewHolder.guardTitle.setText(String.format("%s的守护", message.getGuardName()));
                } else {
                    viewHolder.loverContainer.setVisibility(View.GONE);
                    viewHolder.guardContainer.setVisibility(View.GONE);
                    viewHolder.guardIcon.setVisibility(View.GONE);
                    // With no lover or guard name, the index is the nickname length and the color
                    // passed is Color.WHITE.
                    int last = FormatUtil.isNotEmpty(message.getNickName()) ? message.getNickName().length() : 0;
                    FormatUtil.setSpanColor(viewHolder.contentText, builder.toString(), last, Color.WHITE);
                }

                break;
            }

        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so RecyclerView never calls the methods that read
        // mList.
        return mList == null ? 0 : mList.size();
    }

    /**
     * Holder for types 1 and 6. The type 1 layout is never bound, while type 6 sets the single
     * title text.
     */
    static class TitleViewHolder extends RecyclerView.ViewHolder {

        TextView title;

        private TitleViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.item_title);
        }
    }

    /**
     * Holder for the enter layout. It uses the same view ids as MessageViewHolder, which lets both
     * bind branches share field names. There is no time view.
     */
    static class EnterViewHolder extends RecyclerView.ViewHolder {

        ImageView avatar;
        ImageView angelIcon;
        ImageView vipTag;
        ImageView vipIcon;
        ImageView headIcon;
        View loverContainer;
        View guardContainer;
        View guardIcon;
        TextView loverTitle;
        TextView guardTitle;
        TextView contentText;

        /**
         * Private constructor, but the enclosing adapter can still call it. Each lookup expects
         * that id in the enter layout.
         */
        private EnterViewHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.item_icon);
            headIcon = view.findViewById(R.id.item_icon_avatar);
            angelIcon = view.findViewById(R.id.item_icon_angel);
            loverContainer = view.findViewById(R.id.layout_title_container_ql);
            guardContainer = view.findViewById(R.id.layout_title_container);
            guardIcon = view.findViewById(R.id.item_icon_sub);
            loverTitle = view.findViewById(R.id.item_title_ql);
            vipTag = view.findViewById(R.id.item_vip_tag);
            guardTitle = view.findViewById(R.id.item_title);
            vipIcon = view.findViewById(R.id.item_icon_tag);
            contentText = view.findViewById(R.id.item_title_sub);
        }
    }

    /**
     * Holder for type 2 rows: the same id set as the enter holder plus a time label.
     */
    static class MessageViewHolder extends RecyclerView.ViewHolder {

        TextView timeText;
        ImageView avatar;
        ImageView vipTag;
        ImageView vipIcon;
        TextView contentText;
        TextView guardTitle;
        TextView loverTitle;
        ImageView angelIcon;
        ImageView headIcon;
        View loverContainer;
        View guardContainer;
        View guardIcon;

        /**
         * Field names are the meaning used by the bind code. For example, guardTitle is item_title
         * and contentText is item_title_sub.
         */
        private MessageViewHolder(View view) {
            super(view);
            loverTitle = view.findViewById(R.id.item_title_ql);
            headIcon = view.findViewById(R.id.item_icon_avatar);
            angelIcon = view.findViewById(R.id.item_icon_angel);
            loverContainer = view.findViewById(R.id.layout_title_container_ql);
            avatar = view.findViewById(R.id.item_icon);
            vipTag = view.findViewById(R.id.item_vip_tag);
            guardTitle = view.findViewById(R.id.item_title);
            timeText = view.findViewById(R.id.item_time);
            contentText = view.findViewById(R.id.item_title_sub);
            guardIcon = view.findViewById(R.id.item_icon_sub);
            guardContainer = view.findViewById(R.id.layout_title_container);

            vipIcon = view.findViewById(R.id.item_icon_tag);
        }
    }

    /**
     * Holder for type 5. Its fields and ids are the same as GiftViewHolder's, but giftIcon is
     * never bound for this type.
     */
    static class HeartViewHolder extends RecyclerView.ViewHolder {
        ImageView senderAvatar;
        TextView senderName;
        TextView receiverName;
        ImageView receiverAvatar;
        ImageView giftIcon;
        TextView giftText;
        View tagIcon;
        View tagIcon2;

        private HeartViewHolder(View view) {
            super(view);
            senderAvatar = view.findViewById(R.id.item_icon);
            senderName = view.findViewById(R.id.item_title);
            receiverName = view.findViewById(R.id.item_title_sub);
            receiverAvatar = view.findViewById(R.id.item_icon_sub);
            giftIcon = view.findViewById(R.id.item_icon_gift);
            giftText = view.findViewById(R.id.item_title_gift);
            tagIcon = view.findViewById(R.id.item_icon_tag);
            tagIcon2 = view.findViewById(R.id.item_icon_tag2);
        }
    }

    /**
     * Holder for type 3 gift rows: two avatars, two names, the gift image and label, and two
     * time-limited tag views.
     */
    static class GiftViewHolder extends RecyclerView.ViewHolder {

        ImageView senderAvatar;
        TextView senderName;
        View tagIcon;
        View tagIcon2;
        TextView receiverName;
        ImageView receiverAvatar;
        ImageView giftIcon;
        TextView giftText;

        /**
         * Looks up the same ids as HeartViewHolder, so both row layouts must declare all eight
         * ids.
         */
        private GiftViewHolder(View view) {
            super(view);
            senderAvatar = view.findViewById(R.id.item_icon);
            senderName = view.findViewById(R.id.item_title);
            receiverName = view.findViewById(R.id.item_title_sub);
            receiverAvatar = view.findViewById(R.id.item_icon_sub);
            giftIcon = view.findViewById(R.id.item_icon_gift);
            giftText = view.findViewById(R.id.item_title_gift);
            tagIcon = view.findViewById(R.id.item_icon_tag);
            tagIcon2 = view.findViewById(R.id.item_icon_tag2);
        }
    }
}
