/*
 * Shows the replies to a single comment, reusing the item_trend_comment row layout and the comment
 * list's binding. Each row shows the avatar, name, text, pictures, time with an optional location,
 * like state and count, gender badge and age. The nested reply widget that comes with that layout
 * is always hidden here. Four OnItemClickHandler callbacks receive the tapped position, and null
 * ones are skipped. setData swaps in the caller-owned list and rebinds every row.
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
import com.fenrora.yiduiyuan.response.shortResponse.CommentDetailResponse;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.widget.CustomTrendPic;
import com.fenrora.yiduiyuan.widget.CustomTrendReply;

import java.util.ArrayList;

/**
 * List of replies to a comment.
 */
public class YDY_TrendCommentDetailAdapter extends RecyclerView.Adapter< YDY_TrendCommentDetailAdapter.TrendCommentDetailViewHolder> {

    /**
     * Read by position when binding. A null list yields zero rows.
     */
    private ArrayList<CommentDetailResponse.Reply> mList;
    private Context mContext;
    private String userId;
    private boolean isAdmin;
    /**
     * Any of these may be null. The listeners check before calling, so unsupported actions can
     * simply be omitted.
     */
    private OnItemClickHandler onItemHandler;
    private OnItemClickHandler onItemAvatarHandler;
    private OnItemClickHandler onItemLikeHandler;
    private OnItemClickHandler onItemDelHandler;

    public YDY_TrendCommentDetailAdapter(Context context,
                                         ArrayList<CommentDetailResponse.Reply> list,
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
    public TrendCommentDetailViewHolder onCreateViewHolder(@NonNull ViewGroup group, int i) {
        // Inflates the same layout as the comment list, which is why the holder looks up the same
        // view ids.
        return new TrendCommentDetailViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_trend_comment, group, false));
    }

    /**
     * Replaces the stored reference with the caller's list and triggers a full rebind.
     */
    public void setData(ArrayList<CommentDetailResponse.Reply> list){
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull final TrendCommentDetailViewHolder holder, final int position) {
        final CommentDetailResponse.Reply reply = mList.get(position);

        // Values beginning with "http" load as given. Other non-empty values are appended to a
        // fixed CDN path. A null or empty avatar falls through to the gender placeholder.
        if(FormatUtil.isNotEmpty(reply.getAvatar())){
            if(reply.getAvatar().startsWith("http")) {
                ImageUtil.showImg(mContext, reply.getAvatar(), holder.avatar,true);
            }else{
                ImageUtil.showImg(mContext, "https://a-cdn.avatar.example/user/avatar/v1/"+reply.getAvatar(), holder.avatar,true);
            }
        }else {
            // Only gender 2 gets the female placeholder; every other value gets the male one.
            if (reply.getGender() == 2) {
                ImageUtil.showImg(mContext, R.drawable.default_girl, holder.avatar,true);
            } else {
                ImageUtil.showImg(mContext, R.drawable.default_boy, holder.avatar,true);
            }
        }

        holder.nickName.setText(reply.getNickName());
        holder.contentText.setText(reply.getContent());

        // The grid is shown only when there is at least one picture. Hiding it otherwise keeps a
        // recycled row from displaying another reply's images.
        if(reply.getPictures() != null && reply.getPictures().size() > 0){
            holder.picView.setVisibility(View.VISIBLE);
            holder.picView.setData(reply.getPictures());
        }else{
            holder.picView.setVisibility(View.GONE);
        }

        // With no location the line holds only the relative time. Otherwise it reads "<relative
        // time> | <location>".
        if(!FormatUtil.isNotEmpty(reply.getLocation())) {
            holder.timeText.setText(FormatUtil.getChatDistance(reply.getCreateTime()));
        }else{
            holder.timeText.setText(String.format("%s | %s", FormatUtil.getChatDistance(reply.getCreateTime()), reply.getLocation()));
        }

        if(reply.isLike()){
            ImageUtil.showImg(mContext, R.drawable.ic_trend_fun12, holder.likeIcon,false);
        }else{
            ImageUtil.showImg(mContext, R.drawable.ic_trend_fun11, holder.likeIcon,false);
        }
        // Badge background and icon switch together. 2 selects the second pair and any other value
        // the first.
        if(reply.getGender() == 2) {
            holder.sexLayout.setBackgroundResource(R.drawable.bg_comment_sex2);
            ImageUtil.showImg(mContext, R.drawable.ic_sex2, holder.genderIcon,false);
        }else{
            holder.sexLayout.setBackgroundResource(R.drawable.bg_comment_sex1);
            ImageUtil.showImg(mContext, R.drawable.ic_sex1, holder.genderIcon,false);
        }

        // The like count and age are formatted through %s so they are set as text. An age of 0 is
        // shown as "0".
        holder.likeCount.setText(String.format("%s", reply.getLike()));
        holder.ageText.setText(String.format("%s", reply.getAge()));

        // Hidden on every bind; the reply widget from the shared layout never receives data in
        // this list.
        holder.replyView.setVisibility(View.GONE);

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
        // The like tap is bound to the icon alone.
        holder.likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemLikeHandler != null) {
                    onItemLikeHandler.onItemClick(position);
                }
            }
        });
        // delView keeps whatever visibility the layout gives it; this adapter only attaches the
        // tap callback.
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
        // Returns 0 for a null list, so the adapter can exist before replies have loaded.
        return mList == null ? 0 : mList.size();
    }


    /**
     * Holds the shared comment-row subviews, looked up once per inflated row.
     */
    static class TrendCommentDetailViewHolder extends RecyclerView.ViewHolder{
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

        private TrendCommentDetailViewHolder(@NonNull View itemView) {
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
