/*
 * Binds the comments of a post to rows of item_trend_comment. Each row shows the avatar, name,
 * text, pictures, relative time with an optional location, like state and count, a gender badge
 * with age, and the comment's replies in a nested reply widget. Four OnItemClickHandler callbacks
 * receive the tapped row's position, and a null handler makes that tap do nothing. The caller owns
 * the list; setData replaces it and rebinds all rows.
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
import com.fenrora.yiduiyuan.response.shortResponse.TrendDetailsResponse;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.widget.CustomTrendPic;
import com.fenrora.yiduiyuan.widget.CustomTrendReply;

import java.util.ArrayList;

/**
 * List of comments on a trend post.
 */
public class YDY_TrendCommentAdapter extends RecyclerView.Adapter< YDY_TrendCommentAdapter.TrendCommentViewHolder> {

    /**
     * Read by position in onBindViewHolder. Null is allowed and produces no rows.
     */
    private ArrayList<TrendDetailsResponse.Comment> mList;
    private Context mContext;
    private String userId;
    private boolean isAdmin;
    /**
     * Any of these may be null. Each listener checks its handler before calling it, so a caller
     * can pass null for actions the screen does not offer.
     */
    private OnItemClickHandler onItemHandler;
    private OnItemClickHandler onItemAvatarHandler;
    private OnItemClickHandler onItemLikeHandler;
    private OnItemClickHandler onItemDelHandler;

    public YDY_TrendCommentAdapter(Context context,
                                   ArrayList<TrendDetailsResponse.Comment> list,
                                   String userId,
                                   boolean isAdmin,
                                   OnItemClickHandler onItemHandler,
                                   OnItemClickHandler onItemAvatarHandler,
                                   OnItemClickHandler onItemLikeHandler,
                                   OnItemClickHandler onItemDelHandler) {
        this.mList = list;
        this.mContext = context;
        this.userId = userId;
        this.isAdmin = isAdmin;
        this.onItemHandler = onItemHandler;
        this.onItemAvatarHandler = onItemAvatarHandler;
        this.onItemLikeHandler = onItemLikeHandler;
        this.onItemDelHandler = onItemDelHandler;
    }

    @NonNull
    @Override
    public TrendCommentViewHolder onCreateViewHolder(@NonNull ViewGroup group, int i) {
        // attachToRoot is false because RecyclerView adds the inflated row to the list itself.
        return new TrendCommentViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_trend_comment, group, false));
    }

    /**
     * Keeps the caller's list reference and rebinds every row. Null empties the list.
     */
    public void setData(ArrayList<TrendDetailsResponse.Comment> list){
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull final TrendCommentViewHolder holder, final int position) {
        final TrendDetailsResponse.Comment comment = mList.get(position);

        // A value starting with "http" is used as a full URL. Any other non-empty value is
        // appended directly to a fixed CDN path, with no extra name prefix as in the post list. A
        // missing avatar uses a gender placeholder.
        if(FormatUtil.isNotEmpty(comment.getAvatar())){
            if(comment.getAvatar().startsWith("http")){
                ImageUtil.showImg(mContext, comment.getAvatar(), holder.avatar,true);
            }else{
                ImageUtil.showImg(mContext, "https://a-cdn.avatar.example/user/avatar/v1/"+comment.getAvatar(), holder.avatar,true);
            }
        }else {
            // Gender 2 picks the female placeholder; any other value picks the male one.
            if (comment.getGender() == 2) {
                ImageUtil.showImg(mContext, R.drawable.default_girl, holder.avatar,true);
            } else {
                ImageUtil.showImg(mContext, R.drawable.default_boy, holder.avatar,true);
            }
        }

        holder.nickName.setText(comment.getNickName());
        holder.contentText.setText(comment.getContent());

        // Pictures show only for a non-null, non-empty list; otherwise the grid is hidden so a
        // recycled row drops old images.
        if(comment.getPictures() != null && comment.getPictures().size() > 0){
            holder.picView.setVisibility(View.VISIBLE);
            holder.picView.setData(comment.getPictures());
        }else{
            holder.picView.setVisibility(View.GONE);
        }

        // Without a location only the relative time is shown. With one, the text becomes
        // "<relative time> | <location>".
        if(!FormatUtil.isNotEmpty(comment.getLocation())) {
            holder.timeText.setText(FormatUtil.getChatDistance(comment.getCreateTime()));
        }else{
            holder.timeText.setText(String.format("%s | %s", FormatUtil.getChatDistance(comment.getCreateTime()), comment.getLocation()));
        }

        if(comment.isLike()){
            ImageUtil.showImg(mContext, R.drawable.ic_trend_fun12, holder.likeIcon,false);
        }else{
            ImageUtil.showImg(mContext, R.drawable.ic_trend_fun11, holder.likeIcon,false);
        }
        if(comment.getGender() == 2) {
            // Gender sets both the badge background and its icon. Value 2 picks the second style
            // and anything else the first. Both are set on every bind so a recycled row never
            // keeps the other style.
            holder.sexLayout.setBackgroundResource(R.drawable.bg_comment_sex2);
            ImageUtil.showImg(mContext, R.drawable.ic_sex2, holder.genderIcon,false);
        }else{
            holder.sexLayout.setBackgroundResource(R.drawable.bg_comment_sex1);
            ImageUtil.showImg(mContext, R.drawable.ic_sex1, holder.genderIcon,false);
        }

        holder.likeCount.setText(String.format("%s", comment.getLike()));
        // Age is printed as-is, so 0 appears as "0", whereas the post list leaves out an age of 0.
        holder.ageText.setText(String.format("%s", comment.getAge()));
        // Replies appear in the nested CustomTrendReply only when the list is non-null and
        // non-empty; otherwise the widget is hidden.
        if(comment.getReplys() != null && comment.getReplys().size() > 0){
            holder.replyView.setVisibility(View.VISIBLE);
            holder.replyView.setData(comment.getReplys());
        }else{
            holder.replyView.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemHandler != null) {
                    onItemHandler.onItemClick(position);
                }
            }
        });
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemAvatarHandler != null) {
                    onItemAvatarHandler.onItemClick(position);
                }
            }
        });
        // Only the like icon itself is the tap target here, not a surrounding layout.
        holder.likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemLikeHandler != null) {
                    onItemLikeHandler.onItemClick(position);
                }
            }
        });
        // This adapter never sets delView's visibility, so the button shows as the inflated layout
        // declares; only its tap is wired.
        holder.delView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onItemDelHandler != null) {
                    onItemDelHandler.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Null counts as zero rows, so binding is never requested against a null list.
        return mList == null ? 0 : mList.size();
    }


    /**
     * Caches the subviews of item_trend_comment once per inflated row for reuse across binds.
     */
    static class TrendCommentViewHolder extends RecyclerView.ViewHolder{
        View delView;
        View sexLayout;
        TextView ageText;
        TextView likeCount;
        TextView timeText;
        ImageView avatar;
        ImageView likeIcon;
        ImageView genderIcon;
        TextView nickName;
        TextView contentText;
        CustomTrendPic picView;
        CustomTrendReply replyView;

        private TrendCommentViewHolder(@NonNull View itemView) {
            super(itemView);
            sexLayout = itemView.findViewById(R.id.layout_sex);
            ageText = itemView.findViewById(R.id.item_age);
            replyView = itemView.findViewById(R.id.item_reply);
            likeIcon = itemView.findViewById(R.id.item_fun1);
            likeCount = itemView.findViewById(R.id.item_tv1);
            delView = itemView.findViewById(R.id.item_del);
            timeText = itemView.findViewById(R.id.item_time);
            picView = itemView.findViewById(R.id.item_trend_pic);
            avatar = itemView.findViewById(R.id.item_icon);
            nickName = itemView.findViewById(R.id.item_title);
            contentText = itemView.findViewById(R.id.item_content);
            genderIcon = itemView.findViewById(R.id.item_icon_tag);
        }
    }
}
