/*
 * Shows group chat records in a RecyclerView. Each record's gravity value picks the row kind: 1001
 * and 1003 inflate a full message row in a left or right layout, and every other value gets a
 * plain text row. Binding a full row does four things in turn. It chooses which decoration images
 * to load and show (VIP head tag, VIP level tag, avatar frame) from a VIP type and a head type. It
 * then fills in the avatar, the gift or text content, the owner or admin badge, the time and the
 * gender icon. Left rows read the VIP type from the record, while right rows read it from the
 * stored "key_vip_tag" preference. Taps on the avatar go to the shared OnItemClickHandler.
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
import com.fenrora.yiduiyuan.response.socketResponse.GroupChatEnter;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.util.Preference;

import java.util.ArrayList;

public class YDY_ChatGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing records, held by reference and not copied. setData swaps it. It may be null, in
     * which case getItemCount reports 0 and no row is bound.
     */
    private ArrayList<GroupChatEnter.Records> mList;
    /**
     * Used to inflate layouts, load images, look up colors and read the stored VIP tag preference.
     */
    private Context mContext;

    /**
     * Optional. Every avatar click checks it for null before calling it, so passing null only
     * turns avatar taps off.
     */
    private OnItemClickHandler onItemClickHandler;

    /**
     * These values also serve as RecyclerView view types, because getItemViewType returns the
     * record's gravity unchanged. A record needs 1001 or 1003 to get a full message row, and any
     * other number renders as centered text.
     */
    public final static int GRIVATE_LEFT = 1001; //左对齐
    public final static int GRIVATE_CENTER = 1002; //居中
    public final static int GRIVATE_RIGHT = 1003; //右对齐


    public YDY_ChatGroupAdapter(Context context, ArrayList<GroupChatEnter.Records> list, OnItemClickHandler handler) {
        mList = list;
        mContext = context;
        onItemClickHandler = handler;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Left and right share GroupChatViewHolder and differ only in the inflated layout. 1002
        // and any unknown value fall to the center layout, so a gravity of 0 gives a text row.
        // onBindViewHolder casts holders by the same grouping, so both switches must change
        // together or the cast throws ClassCastException.
        switch (viewType) {
            case GRIVATE_LEFT:
            case GRIVATE_RIGHT: {
                return new GroupChatViewHolder(LayoutInflater.from(mContext).inflate((viewType == GRIVATE_LEFT) ? R.layout.item_group_chat_left : R.layout.item_group_chat_right, viewGroup, false));
            }
            case GRIVATE_CENTER:
            default: {
                return new GroupTextViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_group_chat_center, viewGroup, false));
            }
        }
    }

    /**
     * Replaces the list reference and redraws every row, with no per-item change events. Passing
     * null empties the list.
     */
    public void setData(ArrayList<GroupChatEnter.Records> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // No bounds or null check. RecyclerView only asks for positions below getItemCount, which
        // is 0 when the list is null.
        return mList.get(position).getGravity();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {

        GroupChatEnter.Records groupChatInfo = mList.get(position);
        // The type is computed again from the same gravity, so it matches the holder that
        // onCreateViewHolder built for this row.
        int viewType = getItemViewType(position);
        // Filled only on branches that read the stored VIP preference.
        String tag;
        switch (viewType) {
            case GRIVATE_LEFT: {
                // The cast holds because onCreateViewHolder builds a GroupChatViewHolder for 1001.
                GroupChatViewHolder holder = (GroupChatViewHolder) viewHolder;
                if (getItemViewType(position)==GRIVATE_LEFT){
                    //鉴权会员等级
                    if (FormatUtil.isNotEmpty(groupChatInfo.getVipType())){
                        // The known levels are "vip3", "vip7" and "vip30". Each loads a matching
                        // pair of images: one into the head tag view and one into the level tag
                        // view. Any other non-empty string loads no image at this step.
                        switch (groupChatInfo.getVipType()){
                            case "vip3":
                                ImageUtil.showImg(mContext,R.drawable.header_vip_3,holder.headTagIcon,false);
                                ImageUtil.showImg(mContext,R.drawable.icon_tag_vip_3,holder.vipTagIcon,false);
                                break;
                            case "vip7":
                                ImageUtil.showImg(mContext,R.drawable.header_vip_7,holder.headTagIcon,false);
                                ImageUtil.showImg(mContext,R.drawable.icon_tag_vip_7,holder.vipTagIcon,false);
                                break;
                            case "vip30":
                                ImageUtil.showImg(mContext,R.drawable.header_vip_30,holder.headTagIcon,false);
                                ImageUtil.showImg(mContext,R.drawable.icon_tag_vip_30,holder.vipTagIcon,false);
                                break;
                        }
                    }
                    //鉴权头像标签
                    if(FormatUtil.isNotEmpty(groupChatInfo.getHeadType())){
                        // Head types "1" to "6" each load one frame image into avatarFrame. Type
                        // "5" also depends on gender: gender 2 gets the girl frame, and any other
                        // value gets the boy frame. Any other head type loads nothing.
                        switch (groupChatInfo.getHeadType()){
                            case "1":
                                ImageUtil.showImg(mContext,R.drawable.ic_year_head_type3,holder.avatarFrame,false);
                                break;
                            case "2":
                                ImageUtil.showImg(mContext,R.drawable.ic_year_head_type2,holder.avatarFrame,false);
                                break;
                            case "3":
                                ImageUtil.showImg(mContext,R.drawable.ic_year_head_type1,holder.avatarFrame,false);
                                break;
                            case "4":
                                ImageUtil.showImg(mContext,R.drawable.ic_year_head_type4,holder.avatarFrame,false);
                                break;
                            case "5":
                                if (groupChatInfo.getGender()==2){
                                    ImageUtil.showImg(mContext,R.drawable.ic_qrj_girl,holder.avatarFrame,false);
                                }else {
                                    ImageUtil.showImg(mContext,R.drawable.ic_qrj_boy,holder.avatarFrame,false);
                                }
                                break;
                            case "6":
                                ImageUtil.showImg(mContext,R.drawable.ic_woman_king,holder.avatarFrame,false);
                                break;
                        }
                    }


                    // With both a level and a head type, the level tag always shows. Head types
                    // "1" to "4" show the VIP head tag instead of the frame, and "5" and "6" show
                    // the frame instead of the head tag.
                    if (FormatUtil.isNotEmpty(groupChatInfo.getVipType()) && FormatUtil.isNotEmpty(groupChatInfo.getHeadType())){
                        //显示vip等级标签
                        holder.vipTagIcon.setVisibility(View.VISIBLE);
                        switch (groupChatInfo.getHeadType()){
                            case "1":
                            case "2":
                            case "3":
                            case "4":
                                //代表使用头像
                                holder.avatarFrame.setVisibility(View.GONE);
                                holder.headTagIcon.setVisibility(View.VISIBLE);
                                break;
                            case "5":
                            case "6":
                                //代表使用头像框
                                holder.avatarFrame.setVisibility(View.VISIBLE);
                                holder.headTagIcon.setVisibility(View.GONE);
                                break;
                        }
                    }else if (FormatUtil.isNotEmpty(groupChatInfo.getVipType())){
                        //显示vip头像标签并且显示vip等级标签
                        holder.avatarFrame.setVisibility(View.GONE);
                        holder.headTagIcon.setVisibility(View.VISIBLE);
                        holder.vipTagIcon.setVisibility(View.VISIBLE);
                    }else if (FormatUtil.isNotEmpty(groupChatInfo.getHeadType())){
                        holder.avatarFrame.setVisibility(View.VISIBLE);
                        holder.headTagIcon.setVisibility(View.GONE);
                        holder.vipTagIcon.setVisibility(View.GONE);
                    }else if (!FormatUtil.isNotEmpty(groupChatInfo.getVipType()) && !FormatUtil.isNotEmpty(groupChatInfo.getHeadType())){
                        holder.avatarFrame.setVisibility(View.GONE);
                        holder.headTagIcon.setVisibility(View.GONE);
                        holder.vipTagIcon.setVisibility(View.GONE);
                    }

                }else {
                    tag = Preference.getString(mContext,"key_vip_tag");
                    //鉴权会员等级
                    if (FormatUtil.isNotEmpty(tag)){
                        switch (tag){
                            case "vip3":
                                ImageUtil.showImg(mContext,R.drawable.header_vip_3,holder.headTagIcon,false);
                                ImageUtil.showImg(mContext,R.drawable.icon_tag_vip_3,holder.vipTagIcon,false);
                                break;
                            case "vip7":
                                ImageUtil.showImg(mContext,R.drawable.header_vip_7,holder.headTagIcon,false);
                                ImageUtil.showImg(mContext,R.drawable.icon_tag_vip_7,holder.vipTagIcon,false);
                                break;
                            case "vip30":
                                ImageUtil.showImg(mContext,R.drawable.header_vip_30,holder.headTagIcon,false);
                                ImageUtil.showImg(mContext,R.drawable.icon_tag_vip_30,holder.vipTagIcon,false);
                                break;
                        }
                    }
                    //鉴权头像标签
                    if(FormatUtil.isNotEmpty(groupChatInfo.getHeadType())){
                        switch (groupChatInfo.getHeadType()){
                            case "1":
                                ImageUtil.showImg(mContext,R.drawable.ic_year_head_type3,holder.avatarFrame,false);
                                break;
                            case "2":
                                ImageUtil.showImg(mContext,R.drawable.ic_year_head_type2,holder.avatarFrame,false);
                                break;
                            case "3":
                                ImageUtil.showImg(mContext,R.drawable.ic_year_head_type1,holder.avatarFrame,false);
                                break;
                            case "4":
                                ImageUtil.showImg(mContext,R.drawable.ic_year_head_type4,holder.avatarFrame,false);
                                break;
                            case "5":
                                if (groupChatInfo.getGender()==2){
                                    ImageUtil.showImg(mContext,R.drawable.ic_qrj_girl,holder.avatarFrame,false);
                                }else {
                                    ImageUtil.showImg(mContext,R.drawable.ic_qrj_boy,holder.avatarFrame,false);
                                }
                                break;
                            case "6":
                                ImageUtil.showImg(mContext,R.drawable.ic_woman_king,holder.avatarFrame,false);
                                break;
                        }
                    }


                    if (FormatUtil.isNotEmpty(tag) && FormatUtil.isNotEmpty(groupChatInfo.getHeadType())){
                        //显示vip等级标签
                        holder.vipTagIcon.setVisibility(View.VISIBLE);
                        switch (groupChatInfo.getHeadType()){
                            case "1":
                            case "2":
                            case "3":
                            case "4":
                                //代表使用头像
                                holder.avatarFrame.setVisibility(View.GONE);
                                holder.headTagIcon.setVisibility(View.VISIBLE);
                                break;
                            case "5":
                            case "6":
                                //代表使用头像框
                                holder.avatarFrame.setVisibility(View.VISIBLE);
                                holder.headTagIcon.setVisibility(View.GONE);
                                break;
                        }
                    }else if (FormatUtil.isNotEmpty(tag)){
                        //显示vip头像标签并且显示vip等级标签
                        holder.avatarFrame.setVisibility(View.GONE);
                        holder.headTagIcon.setVisibility(View.VISIBLE);
                        holder.vipTagIcon.setVisibility(View.VISIBLE);
                    }else if (FormatUtil.isNotEmpty(groupChatInfo.getHeadType())){
                        holder.avatarFrame.setVisibility(View.VISIBLE);
                        holder.headTagIcon.setVisibility(View.GONE);
                        holder.vipTagIcon.setVisibility(View.GONE);
                    }else if (!FormatUtil.isNotEmpty(tag) && !FormatUtil.isNotEmpty(groupChatInfo.getHeadType())){
                        holder.avatarFrame.setVisibility(View.GONE);
                        holder.headTagIcon.setVisibility(View.GONE);
                        holder.vipTagIcon.setVisibility(View.GONE);
                    }

                }

                // An avatar value starting with "http" is used as a full URL. Any other non-empty
                // value is treated as a path and added to the end of a fixed avatar host prefix;
                // for example, "a1.jpg" loads that prefix followed by a1.jpg. When
                // FormatUtil.isNotEmpty rejects the avatar, a bundled default is chosen by gender:
                // 2 gives the girl image, anything else the boy image.
                if (FormatUtil.isNotEmpty(groupChatInfo.getAvatar())) {
                    if (groupChatInfo.getAvatar().startsWith("http")){
                        ImageUtil.showImg(mContext, groupChatInfo.getAvatar(), holder.icon,true);
                    }else {
                        ImageUtil.showImg(mContext, "https://a-cdn.avatars.example/user/avatar/v1/" + groupChatInfo.getAvatar(), holder.icon,true);
                    }
                } else {
                    if (groupChatInfo.getGender() == 2) {
                        ImageUtil.showImg(mContext, R.drawable.default_girl, holder.icon,true);
                    }else{
                        ImageUtil.showImg(mContext, R.drawable.default_boy, holder.icon,true);
                    }
                }
                // A new listener is set on every bind and replaces the one from the row's earlier
                // record. It captures the position passed to this bind and fires only for taps on
                // the avatar image, not the whole row.
                holder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onItemClickHandler != null) {
                            onItemClickHandler.onItemClick(position);
                        }
                    }
                });
                // A non-empty type marks a gift message. The content line becomes a gift sentence,
                // and the gift icon and name are shown. Otherwise the plain content text shows and
                // both gift views hide, which also resets rows recycled from gift messages.
                if (FormatUtil.isNotEmpty(groupChatInfo.getType())) {
                    if (FormatUtil.isNotEmpty(groupChatInfo.getReceiverName())) {
                        // The format puts a two-character prefix before the receiver name, so
                        // receiver "abc" gives the prefix followed by abc. The result then goes
                        // through FormatUtil.subString with 6 before it is colored.
                        String suc = String.format("送给%s", FormatUtil.isNotEmpty(groupChatInfo.getReceiverName()) ? groupChatInfo.getReceiverName() : "");
                        suc = FormatUtil.subString(suc, 6);
                        // Start index 2 equals the prefix length, so the range passed for the
                        // group_invite color covers only the part after the prefix, that is, the
                        // receiver name.
                        FormatUtil.setSpanColor(holder.contentText, suc, 2, suc.length(), mContext.getResources().getColor(R.color.group_invite));
                    }else {
                        // A gift with no receiver name shows a fixed send label instead of the
                        // sentence.
                        holder.contentText.setText("送出");
                    }
                    // The gift name and gift image come from the record as given. The gift image
                    // is loaded from getGiftPath with no prefixing, unlike the avatar.
                    holder.giftNameText.setText(groupChatInfo.getGiftName());
                    ImageUtil.showImg(mContext, groupChatInfo.getGiftPath(), holder.giftIcon,false);
                    holder.giftIcon.setVisibility(View.VISIBLE);
                    holder.giftNameText.setVisibility(View.VISIBLE);
                }else {
                    holder.contentText.setText(groupChatInfo.getContent());
                    holder.giftIcon.setVisibility(View.GONE);
                    holder.giftNameText.setVisibility(View.GONE);
                }
                holder.nickNameText.setText(groupChatInfo.getNickName());
                // Owner wins over admin, so a record flagged as both shows only the owner badge.
                // Every branch sets both badges, so a recycled row never keeps an old badge.
                if (groupChatInfo.isOwner()) {
                    holder.ownerTag.setVisibility(View.VISIBLE);
                    holder.adminTag.setVisibility(View.GONE);
                }else  if(groupChatInfo.isAdmin()) {
                    holder.ownerTag.setVisibility(View.GONE);
                    holder.adminTag.setVisibility(View.VISIBLE);
                }else{
                    holder.ownerTag.setVisibility(View.GONE);
                    holder.adminTag.setVisibility(View.GONE);
                }
                // The time label appears only when the record asks for it. The time value is
                // turned into display text by FormatUtil.getChatDistance.
                if (groupChatInfo.isShowTime()) {
                    holder.timeText.setVisibility(View.VISIBLE);
                    holder.timeText.setText(FormatUtil.getChatDistance(groupChatInfo.getTime()));
                } else {
                    holder.timeText.setVisibility(View.GONE);
                }
                // Gender 2 gets the girl icon, and every other value, including 0, gets the boy
                // icon.
                if (groupChatInfo.getGender() == 2) {
                    holder.genderIcon.setImageResource(R.drawable.girl);
                } else {
                    holder.genderIcon.setImageResource(R.drawable.boy);
                }
                break;
            }
            case GRIVATE_RIGHT: {
                // The cast holds because onCreateViewHolder builds a GroupChatViewHolder for 1003.
                GroupChatViewHolder holder = (GroupChatViewHolder) viewHolder;
                //鉴权会员等级
                tag = Preference.getString(mContext,"key_vip_tag");
                if (FormatUtil.isNotEmpty(tag)){
                   switch (tag){
                       case "vip3":
                           ImageUtil.showImg(mContext,R.drawable.header_vip_3,holder.headTagIcon,false);
                           ImageUtil.showImg(mContext,R.drawable.icon_tag_vip_3,holder.vipTagIcon,false);
                           break;
                       case "vip7":
                           ImageUtil.showImg(mContext,R.drawable.header_vip_7,holder.headTagIcon,false);
                           ImageUtil.showImg(mContext,R.drawable.icon_tag_vip_7,holder.vipTagIcon,false);
                           break;
                       case "vip30":
                           ImageUtil.showImg(mContext,R.drawable.header_vip_30,holder.headTagIcon,false);
                           ImageUtil.showImg(mContext,R.drawable.icon_tag_vip_30,holder.vipTagIcon,false);
                           break;
                   }
                }
                //鉴权头像标签
                if(FormatUtil.isNotEmpty(groupChatInfo.getHeadType())){
                    // Same head-type to frame mapping as left rows, including the gender choice
                    // for type "5".
                    switch (groupChatInfo.getHeadType()){
                        case "1":
                            ImageUtil.showImg(mContext,R.drawable.ic_year_head_type3,holder.avatarFrame,false);
                            break;
                        case "2":
                            ImageUtil.showImg(mContext,R.drawable.ic_year_head_type2,holder.avatarFrame,false);
                            break;
                        case "3":
                            ImageUtil.showImg(mContext,R.drawable.ic_year_head_type1,holder.avatarFrame,false);
                            break;
                        case "4":
                            ImageUtil.showImg(mContext,R.drawable.ic_year_head_type4,holder.avatarFrame,false);
                            break;
                        case "5":
                            if (groupChatInfo.getGender()==2){
                                ImageUtil.showImg(mContext,R.drawable.ic_qrj_girl,holder.avatarFrame,false);
                            }else {
                                ImageUtil.showImg(mContext,R.drawable.ic_qrj_boy,holder.avatarFrame,false);
                            }
                            break;
                        case "6":
                            ImageUtil.showImg(mContext,R.drawable.ic_woman_king,holder.avatarFrame,false);
                            break;
                    }
                }


                // Same visibility rules as left rows, keyed on the stored tag instead of the
                // record's VIP type.
                if (FormatUtil.isNotEmpty(tag) && FormatUtil.isNotEmpty(groupChatInfo.getHeadType())){
                    //显示vip等级标签
                    holder.vipTagIcon.setVisibility(View.VISIBLE);
                    switch (groupChatInfo.getHeadType()){
                        case "1":
                        case "2":
                        case "3":
                        case "4":
                            //代表使用头像
                            holder.avatarFrame.setVisibility(View.GONE);
                            holder.headTagIcon.setVisibility(View.VISIBLE);
                            break;
                        case "5":
                        case "6":
                            //代表使用头像框
                            holder.avatarFrame.setVisibility(View.VISIBLE);
                            holder.headTagIcon.setVisibility(View.GONE);
                            break;
                    }
                }else if (FormatUtil.isNotEmpty(tag)){
                    //显示vip头像标签并且显示vip等级标签
                    holder.avatarFrame.setVisibility(View.GONE);
                    holder.headTagIcon.setVisibility(View.VISIBLE);
                    holder.vipTagIcon.setVisibility(View.VISIBLE);
                }else if (FormatUtil.isNotEmpty(groupChatInfo.getHeadType())){
                    holder.avatarFrame.setVisibility(View.VISIBLE);
                    holder.headTagIcon.setVisibility(View.GONE);
                    holder.vipTagIcon.setVisibility(View.GONE);
                }else if (!FormatUtil.isNotEmpty(tag) && !FormatUtil.isNotEmpty(groupChatInfo.getHeadType())){
                    holder.avatarFrame.setVisibility(View.GONE);
                    holder.headTagIcon.setVisibility(View.GONE);
                    holder.vipTagIcon.setVisibility(View.GONE);
                }

                // Same avatar rule as left rows: full URLs as given, bare paths after the fixed
                // host prefix, gender defaults when empty.
                if (FormatUtil.isNotEmpty(groupChatInfo.getAvatar())) {
                    if (groupChatInfo.getAvatar().startsWith("http")){
                        ImageUtil.showImg(mContext, groupChatInfo.getAvatar(), holder.icon,true);
                    }else {
                        ImageUtil.showImg(mContext, "https://a-cdn.avatars.example/user/avatar/v1/" + groupChatInfo.getAvatar(), holder.icon,true);
                    }
                } else {
                    if (groupChatInfo.getGender() == 2) {
                        ImageUtil.showImg(mContext, R.drawable.default_girl, holder.icon,true);
                    } else {
                        ImageUtil.showImg(mContext, R.drawable.default_boy, holder.icon,true);
                    }
                }
                // Like left rows, only the avatar is clickable, and it reports the position
                // captured at bind time.
                holder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onItemClickHandler != null) {
                            onItemClickHandler.onItemClick(position);
                        }
                    }
                });

                // Gift and text handling match left rows: a non-empty type shows the gift
                // sentence, gift name and gift icon.
                if (FormatUtil.isNotEmpty(groupChatInfo.getType())) {
                    if (FormatUtil.isNotEmpty(groupChatInfo.getReceiverName())) {
                        String suc = String.format("送给%s", FormatUtil.isNotEmpty(groupChatInfo.getReceiverName()) ? groupChatInfo.getReceiverName() : "");
                        suc = FormatUtil.subString(suc, 6);
                        FormatUtil.setSpanColor(holder.contentText, suc, 2, suc.length(), mContext.getResources().getColor(R.color.group_invite));
                    }else {
                        holder.contentText.setText("送出");
                    }
                    holder.giftNameText.setText(groupChatInfo.getGiftName());
                    ImageUtil.showImg(mContext, groupChatInfo.getGiftPath(), holder.giftIcon,false);
                    holder.giftIcon.setVisibility(View.VISIBLE);
                    holder.giftNameText.setVisibility(View.VISIBLE);
                }else {
                    holder.contentText.setText(groupChatInfo.getContent());
                    holder.giftIcon.setVisibility(View.GONE);
                    holder.giftNameText.setVisibility(View.GONE);
                }
                holder.nickNameText.setText(groupChatInfo.getNickName());
                // Owner again takes precedence over admin, and both badges are set in every
                // branch.
                if (groupChatInfo.isOwner()) {
                    holder.ownerTag.setVisibility(View.VISIBLE);
                    holder.adminTag.setVisibility(View.GONE);
                }else if (groupChatInfo.isAdmin()) {
                    holder.ownerTag.setVisibility(View.GONE);
                    holder.adminTag.setVisibility(View.VISIBLE);
                }else {
                    holder.ownerTag.setVisibility(View.GONE);
                    holder.adminTag.setVisibility(View.GONE);
                }
                if (groupChatInfo.isShowTime()) {
                    holder.timeText.setVisibility(View.VISIBLE);
                    holder.timeText.setText(FormatUtil.getChatDistance(groupChatInfo.getTime()));
                } else {
                    holder.timeText.setVisibility(View.GONE);
                }
                // Gender 2 picks the girl icon, and any other value picks the boy icon.
                if (groupChatInfo.getGender() == 2) {
                    holder.genderIcon.setImageResource(R.drawable.girl);
                } else {
                    holder.genderIcon.setImageResource(R.drawable.boy);
                }
                break;
            }
            case GRIVATE_CENTER:
            default: {
                // The cast holds because onCreateViewHolder builds a GroupTextViewHolder for 1002
                // and any unknown gravity. Center rows bind only the content text, with no avatar,
                // tags or click handling.
                GroupTextViewHolder holder = (GroupTextViewHolder) viewHolder;
                holder.contentText.setText(groupChatInfo.getContent());
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no other method is called before setData supplies a
        // list.
        return (mList == null) ? 0 : mList.size();
    }

    /**
     * Caches the views of both the left and right layouts, so both layouts must define every id
     * looked up here. findViewById returns null for a missing id, and binding would then fail on
     * that field.
     */
    static class GroupChatViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        ImageView avatarFrame;
        TextView timeText;
        ImageView headTagIcon;
        ImageView vipTagIcon;
        ImageView genderIcon;
        TextView nickNameText;
        /**
         * Kept as plain Views because binding changes only their visibility.
         */
        View ownerTag;
        View adminTag;
        TextView contentText;
        ImageView giftIcon;
        TextView giftNameText;

        private GroupChatViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.item_icon);
            avatarFrame = (ImageView) view.findViewById(R.id.item_icon_avatar);
            timeText = (TextView) view.findViewById(R.id.item_time);
            headTagIcon = (ImageView) view.findViewById(R.id.item_icon_tag);
            vipTagIcon = (ImageView) view.findViewById(R.id.item_vip_tag);
            genderIcon = (ImageView) view.findViewById(R.id.item_tag);
            nickNameText = (TextView) view.findViewById(R.id.item_title);
            ownerTag = view.findViewById(R.id.item_tag2);
            adminTag = view.findViewById(R.id.item_tag3);
            contentText = (TextView) view.findViewById(R.id.item_content);
            giftIcon = (ImageView) view.findViewById(R.id.item_content_gift);
            giftNameText = (TextView) view.findViewById(R.id.item_content_tag);
        }
    }

    /**
     * Holder for center rows. It looks up only the content text, so the center layout needs only
     * the item_content id.
     */
    static class GroupTextViewHolder extends RecyclerView.ViewHolder {
        TextView contentText;

        private GroupTextViewHolder(View view) {
            super(view);
            contentText = (TextView) view.findViewById(R.id.item_content);
        }
    }

}
