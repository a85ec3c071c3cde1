/*
 * Binds a list of post beans to rows of the item_trend layout. Each row shows the avatar, name,
 * gender icon, like state, text, age and location, relative time, counts and pictures. Each
 * clickable part of the row is wired to one of eight OnItemClickHandler callbacks, which receive
 * the row position. The caller owns both the list and the handlers; the adapter only reads the
 * list, and setData swaps it and forces a full rebind. userId and isAdmin are fixed at
 * construction and decide whether the delete and manage buttons appear, while each bean's rid
 * chooses between the xq and gift buttons.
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
import com.fenrora.yiduiyuan.response.shortResponse.TrendListResponse;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.widget.CustomTrendPic;
import com.fenrora.yiduiyuan.widget.CustomTrendReply;

import java.util.ArrayList;

/**
 * List of trend posts.
 */
public class YDY_TrendAdapter extends RecyclerView.Adapter< YDY_TrendAdapter.TrendViewHolder> {

    /**
     * Read by position in onBindViewHolder. It may be null, in which case getItemCount reports
     * zero rows.
     */
    private ArrayList<TrendListResponse.TrendBean> mList;
    private Context mContext;
    /**
     * Together with userId, decides for each row whether the delete and manage buttons show. No
     * setter changes either value, so they stay fixed for the adapter's lifetime.
     */
    private boolean isAdmin;
    private String userId;
    /**
     * Row callbacks, each given the bound position. They are called without a null check, so every
     * handler passed to the constructor must be non-null or the matching tap throws.
     */
    private OnItemClickHandler onItemHandler;
    private OnItemClickHandler onItemAvatarHandler;
    private OnItemClickHandler onItemLikeHandler;
    private OnItemClickHandler onItemDelHandler;
    private OnItemClickHandler onItemManageHandler;
    private OnItemClickHandler onItemXQHandler;
    private OnItemClickHandler onItemGiftHandler;
    private OnItemClickHandler onItemShareHandler;

    public YDY_TrendAdapter(Context context,
                            ArrayList<TrendListResponse.TrendBean> list,
                            String userId,
                            boolean isAdmin,
                            OnItemClickHandler onItemHandler,
                            OnItemClickHandler onItemAvatarHandler,
                            OnItemClickHandler onItemLikeHandler,
                            OnItemClickHandler onItemDelHandler,
                            OnItemClickHandler onItemManageHandler,
                            OnItemClickHandler onItemXQHandler,
                            OnItemClickHandler onItemGiftHandler,
                            OnItemClickHandler onItemShareHandler
    ) {
        this.userId = userId;
        this.isAdmin = isAdmin;
        this.mList = list;
        this.mContext = context;
        this.onItemHandler = onItemHandler;
        this.onItemAvatarHandler = onItemAvatarHandler;
        this.onItemLikeHandler = onItemLikeHandler;
        this.onItemDelHandler = onItemDelHandler;
        this.onItemManageHandler = onItemManageHandler;
        this.onItemXQHandler = onItemXQHandler;
        this.onItemGiftHandler = onItemGiftHandler;
        this.onItemShareHandler = onItemShareHandler;
    }

    @NonNull
    @Override
    public TrendViewHolder onCreateViewHolder(@NonNull ViewGroup group, int i) {
        // Passes the parent so the row gets its layout params, but with attachToRoot false,
        // because RecyclerView attaches the row itself.
        return new YDY_TrendAdapter.TrendViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_trend, group, false));
    }

    /**
     * Stores the given reference rather than a copy, then notifyDataSetChanged rebinds every
     * visible row. Passing null empties the list, since getItemCount returns 0 for null.
     */
    public void setData(ArrayList<TrendListResponse.TrendBean> list){
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull final TrendViewHolder holder, final int position) {
        final TrendListResponse.TrendBean bean = mList.get(position);

        // Avatar source has three cases. A value starting with "http" is used as a full URL. Any
        // other non-empty value is appended, with an extra name prefix, to a fixed CDN path. A
        // null or empty value falls back to a placeholder drawable chosen by gender.
        if(FormatUtil.isNotEmpty(bean.getAvatar())){
            if(bean.getAvatar().startsWith("http")) {
                ImageUtil.showImg(mContext, bean.getAvatar(), holder.avatar,true);
            }else{
                ImageUtil.showImg(mContext, "https://a-cdn.avatar.example/user/avatar/v1/mid_"+bean.getAvatar(), holder.avatar,true);
            }
        }else {
            // Gender 2 selects the female placeholder; every other value, including 0 or an
            // unknown one, gets the male placeholder. The gender icon below follows the same rule.
            if (bean.getGender() == 2) {
                ImageUtil.showImg(mContext, R.drawable.default_girl, holder.avatar,true);
            } else {
                ImageUtil.showImg(mContext, R.drawable.default_boy, holder.avatar,true);
            }
        }


        holder.nickName.setText(bean.getNickName());
        if(bean.isLike()){
            ImageUtil.showImg(mContext, R.drawable.ic_trend_fun12, holder.likeIcon,false);
        }else{
            ImageUtil.showImg(mContext, R.drawable.ic_trend_fun11, holder.likeIcon,false);
        }
        if(bean.getGender() == 2) {
            ImageUtil.showImg(mContext, R.drawable.ic_female, holder.genderIcon,false);
        }else{
            ImageUtil.showImg(mContext, R.drawable.ic_male, holder.genderIcon,false);
        }
        // Each visibility toggle sets both states because holders are recycled. Without the else
        // branch, a reused row would keep the previous post's visibility.
        if (FormatUtil.isNotEmpty(bean.getContent())) {
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentText.setText(bean.getContent());
        }else{
            holder.contentText.setVisibility(View.GONE);
        }

        // Builds the subtitle from age and location. Age 25 with location "Paris" gives "25 |
        // Paris". Age 0 with a location gives just the location, and with neither the subtitle is
        // an empty string.
        StringBuilder builder = new StringBuilder();
        if(bean.getAge() > 0) {
            builder.append(bean.getAge());
            builder.append(" | ");
        }
        if(FormatUtil.isNotEmpty(bean.getLocation())) {
            builder.append(bean.getLocation());
        }
        holder.subtitle.setText(builder.toString());

        // FormatUtil turns the creation time into the relative-time text shown in the row.
        holder.timeText.setText(FormatUtil.getChatDistance(bean.getCreateTime()));

        // Counts are formatted through %s so a string reaches setText. If the getters return int,
        // a direct setText call would select the resource-id overload instead.
        holder.likeCount.setText(String.format("%s", bean.getLike()));
        holder.commentCount.setText(String.format("%s", bean.getComment()));
        // The picture grid shows only when there is at least one picture; null and empty lists
        // both hide it.
        if(bean.getPictures() != null && bean.getPictures().size() > 0){
            holder.picView.setVisibility(View.VISIBLE);
            holder.picView.setData(bean.getPictures());
        }else{
            holder.picView.setVisibility(View.GONE);
        }

        // Listeners are set again on every bind, so a recycled holder reports the position it is
        // currently showing.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemAvatarHandler.onItemClick(position);
            }
        });
        // A tap anywhere in funLayout, not only on the icon, fires the like callback.
        holder.funLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemLikeHandler.onItemClick(position);
            }
        });
        holder.delView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemDelHandler.onItemClick(position);
            }
        });
        holder.manageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemManageHandler.onItemClick(position);
            }
        });
        // Whole-row taps go to onItemHandler. Taps on the avatar and buttons are handled by their
        // own listeners and do not reach this one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemHandler.onItemClick(position);
            }
        });

        // Own posts, or any post for an admin, can be deleted
        if((FormatUtil.isNotEmpty(bean.getUid()) && bean.getUid().equals(userId)) ||
                isAdmin){
            holder.delView.setVisibility(View.VISIBLE);
        }else{
            holder.delView.setVisibility(View.GONE);
        }

        // The manage button appears only for admins and only for posts whose check value is 0. Any
        // other check value hides it, even for admins.
        if(isAdmin && bean.getCheck() == 0){
            holder.manageView.setVisibility(View.VISIBLE);
        }else{
            holder.manageView.setVisibility(View.GONE);
        }
        // A non-empty rid shows the xq button and hides the gift button, otherwise the reverse.
        // Exactly one of the two is visible in each row.
        if(FormatUtil.isNotEmpty(bean.getRid())){
            holder.xqView.setVisibility(View.VISIBLE);
            holder.giftView.setVisibility(View.GONE);
        }else {
            holder.xqView.setVisibility(View.GONE);
            holder.giftView.setVisibility(View.VISIBLE);
        }

        holder.xqView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemXQHandler.onItemClick(position);
            }
        });
        holder.giftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemGiftHandler.onItemClick(position);
            }
        });

        holder.shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemShareHandler.onItemClick(position);
            }
        });

        // The reply widget in item_trend is hidden on every bind and never receives data in this
        // list.
        holder.replyView.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // Treating null as 0 lets the adapter be built and attached before any data has loaded.
        return mList == null ? 0 : mList.size();
    }


    /**
     * Looks up the row's subviews once, when the row is created, so each bind reuses them instead
     * of searching the view tree.
     */
    static class TrendViewHolder extends RecyclerView.ViewHolder{
        View funLayout;
        CustomTrendReply replyView;
        View xqView;
        View giftView;
        View delView;
        View manageView;
        ImageView likeIcon;
        TextView likeCount;
        ImageView shareIcon;
        TextView commentCount;
        TextView timeText;
        ImageView avatar;
        ImageView genderIcon;
        TextView nickName;
        TextView subtitle;
        TextView contentText;
        CustomTrendPic picView;

        private TrendViewHolder(@NonNull View itemView) {
            super(itemView);
            funLayout = itemView.findViewById(R.id.layout_fun1);
            replyView = itemView.findViewById(R.id.item_reply);
            xqView = itemView.findViewById(R.id.item_xq);
            giftView = itemView.findViewById(R.id.item_gift);
            delView = itemView.findViewById(R.id.item_del);
            manageView = itemView.findViewById(R.id.item_manager);
            likeIcon = itemView.findViewById(R.id.item_fun1);
            // Only the share icon itself is the share tap target, unlike the like action, which
            // uses the surrounding funLayout.
            shareIcon = itemView.findViewById(R.id.item_fun3);
            likeCount = itemView.findViewById(R.id.item_tv1);
            commentCount = itemView.findViewById(R.id.item_tv2);
            timeText = itemView.findViewById(R.id.item_time);
            avatar = itemView.findViewById(R.id.item_icon);
            genderIcon = itemView.findViewById(R.id.item_icon_tag);
            nickName = itemView.findViewById(R.id.item_title);
            subtitle = itemView.findViewById(R.id.item_title_sub);
            contentText = itemView.findViewById(R.id.item_content);
            picView = itemView.findViewById(R.id.item_trend_pic);
        }
    }
}
