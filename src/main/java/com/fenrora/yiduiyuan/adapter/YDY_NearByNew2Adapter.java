/*
 * Binds nearby users to item_nearby_new2 rows in a RecyclerView as profile cards. Each card shows
 * an avatar with a background ring that depends on the room, a shortened nickname, a declaration
 * with placeholder text, an age badge tinted by gender, location, and income, education and
 * marital status with placeholder text, plus a single VIP badge. When the user has a room, the row
 * shows a status line whose text, colour and icons are chosen by room type; otherwise it shows an
 * online-state label. The list is replaced as a whole through setData. Avatar taps go to the left
 * handler and other row taps go to the right handler, each with the position captured at bind
 * time.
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
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.response.socketResponse.NearBy;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.util.ArrayList;

public class YDY_NearByNew2Adapter extends RecyclerView.Adapter<YDY_NearByNew2Adapter.NearByNew2ViewHolder> {
    /**
     * Backing list, shared by reference with the caller. A null list means zero rows.
     */
    private ArrayList<NearBy.User> mList;
    private Context mContext;
    private OnItemClickHandler onItemLeftClickHandler;
    /**
     * Neither handler is null-checked before it is called, so callers must pass non-null handlers.
     */
    private OnItemClickHandler onItemRightClickHandler;

    public YDY_NearByNew2Adapter(Context context, ArrayList<NearBy.User> list, final OnItemClickHandler onItemLeftClickHandler, final OnItemClickHandler onItemRightClickHandler) {
        this.mList = list;
        this.mContext = context;
        this.onItemLeftClickHandler = onItemLeftClickHandler;
        this.onItemRightClickHandler = onItemRightClickHandler;
    }

    @NonNull
    @Override
    public NearByNew2ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        return new NearByNew2ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_nearby_new2, parent, false));
    }

    //creates the update of Data Set
    public void setData(ArrayList<NearBy.User> data) {
        // Swaps in the new list and rebinds every visible row via notifyDataSetChanged.
        mList = data;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull NearByNew2ViewHolder holder, final int position) {
        NearBy.User mUser = mList.get(position);
        // A value starting with "http" is used unchanged. Any other value gets a "mid_" prefix
        // after the base path, so "a1.jpg" loads the base path plus "mid_a1.jpg".
        if (FormatUtil.isNotEmpty(mUser.getAvatar())) {
            if (mUser.getAvatar().startsWith("http")) {
                ImageUtil.showImg(mContext, mUser.getAvatar(), holder.icon, true);
            } else {
                ImageUtil.showImg(mContext, "https://a-cdn.avatar-host.example/user/avatar/v1/mid_" + mUser.getAvatar(), holder.icon, true);
            }
        } else {
            // gender 2: female
            if (mUser.getGender() == 2) {
                ImageUtil.showImg(mContext, R.drawable.default_girl, holder.icon, true);
            } else {
                ImageUtil.showImg(mContext, R.drawable.default_boy, holder.icon, true);
            }
        }

        // The age badge is one container whose background and gender icon are set together. Gender
        // 2 takes the female variants and any other value takes the male ones. With no age, the
        // whole container is hidden.
        if (FormatUtil.isNotEmpty(mUser.getAge())) {
            holder.layoutAge.setVisibility(View.VISIBLE);
            // String.format with "%s" turns the age value into its string form for the text view.
            holder.detail.setText(String.format("%s", mUser.getAge()));
            if (mUser.getGender() == 2) {
                holder.layoutAge.setBackgroundResource(R.drawable.bg_new_trend_female);
                ImageUtil.showImg(mContext, R.drawable.ic_female2, holder.iconTag, false);
            } else {
                holder.layoutAge.setBackgroundResource(R.drawable.bg_new_trend_male);
                ImageUtil.showImg(mContext, R.drawable.ic_male2, holder.iconTag, false);
            }

        } else {
            holder.layoutAge.setVisibility(View.GONE);
        }

        if (FormatUtil.isNotEmpty(mUser.getLocation())) {
            holder.layoutLocation.setVisibility(View.VISIBLE);
            holder.titleSub2.setText(mUser.getLocation());
        } else {
            holder.layoutLocation.setVisibility(View.GONE);
        }
        // These three fields are never hidden. An empty value shows a fixed placeholder text
        // instead.
        if (FormatUtil.isNotEmpty(mUser.getIncome())) {
            holder.income.setText(mUser.getIncome());
        } else {
            holder.income.setText("未知");
        }
        if (FormatUtil.isNotEmpty(mUser.getEducation())) {
            holder.college.setText(mUser.getEducation());
        } else {
            holder.college.setText("未知");
        }
        if (FormatUtil.isNotEmpty(mUser.getMarital())) {
            holder.marriage.setText(mUser.getMarital());
        } else {
            holder.marriage.setText("未知");
        }

        // Every avatar-strip view is hidden on each bind, and no later step in this method shows
        // any of them again.
        holder.layoutEmptyAvatar.setVisibility(View.GONE);
        holder.layoutAvatar4.setVisibility(View.GONE);
        holder.avatar1.setVisibility(View.GONE);
        holder.avatar2.setVisibility(View.GONE);
        holder.avatar3.setVisibility(View.GONE);
        holder.avatar4.setVisibility(View.GONE);
        holder.avatarMore.setVisibility(View.GONE);
        holder.layoutEmptyAvatar.setVisibility(View.GONE);

        holder.title.setText(FormatUtil.subString(mUser.getNickName(), 6));

        // Unlike YDY_NearByAdapter, an empty declaration shows a placeholder sentence here instead
        // of hiding the line.
        if (FormatUtil.isNotEmpty(mUser.getDeclaration())) {
            holder.subTitle.setText(mUser.getDeclaration());
        } else {
            holder.subTitle.setText("这个人很懒，还没有填写交友心声呢");
        }

        holder.titleTag.setVisibility(View.GONE);

        // The second detail line is always hidden, because location is shown through
        // layoutLocation instead.
        holder.detail2.setVisibility(View.GONE);

        // Any non-empty VIP type shows the same single badge; the tier is not distinguished.
        if (FormatUtil.isNotEmpty(mUser.getVipType())) {
            holder.vipTag.setVisibility(View.VISIBLE);
            ImageUtil.showImg(mContext, R.drawable.ic_new_vip, holder.vipTag, false);
        } else {
            holder.vipTag.setVisibility(View.GONE);
        }

        holder.titleTag.setVisibility(View.GONE);
        // Visible only when age and location are both present. For example, an age with no
        // location leaves it hidden.
        if (FormatUtil.isNotEmpty(mUser.getAge()) && FormatUtil.isNotEmpty(mUser.getLocation())) {
            holder.titleTag.setVisibility(View.VISIBLE);
        }

        // Both room id and room type must be non-empty. In a room row, the status image, status
        // text, text colour, small icon and avatar ring are all set together per type. Types "6"
        // and "2" each have their own set, and any other type uses the third set.
        if (FormatUtil.isNotEmpty(mUser.getRid()) && FormatUtil.isNotEmpty(mUser.getRoomType())) {
            holder.layoutFun.setVisibility(View.GONE);
            holder.layoutFun2.setVisibility(View.VISIBLE);

            holder.onlineStatus.setVisibility(View.VISIBLE);
            if("6".equals(mUser.getRoomType())) {
                ImageUtil.showImg(mContext, R.drawable.ic_xq_new_tag66, holder.onlineStatus, false);
                holder.funText2.setText("小队语聊中");
                // Color.parseColor converts the "#RRGGBB" string into an opaque colour int.
                holder.funText2.setTextColor(Color.parseColor("#53CEDB"));
                ImageUtil.showImg(mContext, R.drawable.ic_xq_new_tag6, holder.funIcon3, false);
                holder.icon.setBackgroundResource(R.drawable.bg_near_xq_head6);

            }else if("2".equals(mUser.getRoomType())){
                ImageUtil.showImg(mContext, R.drawable.ic_xq_new_tag22, holder.onlineStatus, false);
                holder.funText2.setText("专属相亲中");
                holder.funText2.setTextColor(Color.parseColor("#8065F1"));
                ImageUtil.showImg(mContext, R.drawable.ic_xq_new_tag2, holder.funIcon3, false);
                holder.icon.setBackgroundResource(R.drawable.bg_near_xq_head2);
            }else {
                holder.funText2.setText("视频相亲中");
                holder.funText2.setTextColor(Color.parseColor("#FC7CC3"));
                ImageUtil.showImg(mContext, R.drawable.ic_xq_new_tag1, holder.funIcon3, false);
                ImageUtil.showImg(mContext, R.drawable.ic_xq_new_tag11, holder.onlineStatus, false);
                holder.icon.setBackgroundResource(R.drawable.bg_near_xq_head1);
            }
        } else {
            holder.layoutFun2.setVisibility(View.GONE);
            holder.onlineStatus.setVisibility(View.GONE);
            // The avatar background is reset to the white oval because room rows give it a
            // coloured ring, which a recycled holder would otherwise keep.
            holder.icon.setBackgroundResource(R.drawable.bg_oval_white);
            holder.layoutFun.setVisibility(View.VISIBLE);
            // A positive offline value selects the first label and hides funTag. Zero or below
            // selects the second label and shows funTag.
            if (mUser.getOffline() > 0){
                holder.fun.setText("刚刚在线");
                holder.funTag.setVisibility(View.GONE);
            } else {
                holder.fun.setText("在线");
                holder.funTag.setVisibility(View.VISIBLE);
            }
        }

        // All five avatar views report to the left handler with the position captured at this
        // bind.
        holder.avatar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemLeftClickHandler.onItemClick(position);
            }
        });
        holder.avatar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemLeftClickHandler.onItemClick(position);
            }
        });
        holder.avatar3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemLeftClickHandler.onItemClick(position);
            }
        });
        holder.avatar4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemLeftClickHandler.onItemClick(position);
            }
        });
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemLeftClickHandler.onItemClick(position);
            }
        });
        // Row taps that no avatar listener consumes go to the right handler. An avatar tap is
        // handled by that avatar's own listener and does not also reach this one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemRightClickHandler.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows rather than an exception.
        return mList == null ? 0 : mList.size();
    }

    /**
     * Resolves each child view once per inflated row, so binding needs no findViewById lookups.
     */
    static class NearByNew2ViewHolder extends RecyclerView.ViewHolder {
        ImageView funIcon3;
        TextView funText2;
        View layoutFun2;
        View layoutFun;
        View funTag;
        TextView titleSub2;
        View layoutLocation;
        View layoutAge;
        View layoutEmptyAvatar;
        View layoutAvatar4;
        ImageView avatar1;
        ImageView avatar2;
        ImageView avatar3;
        ImageView avatar4;
        TextView avatarMore;
        TextView  iconTagText;
        TextView income;
        TextView marriage;
        TextView college;
        ImageView icon;
        ImageView iconTag;
        ImageView vipTag;
        TextView title;
        TextView subTitle;
        TextView detail;
        TextView detail2;
        View titleTag;
        ImageView onlineStatus;
        TextView fun;

        private NearByNew2ViewHolder(View itemView) {
            super(itemView);
            funIcon3 = itemView.findViewById(R.id.item_fun3);
            funText2 = itemView.findViewById(R.id.item_fun2);
            layoutFun2 = itemView.findViewById(R.id.layout_fun2);
            layoutFun = itemView.findViewById(R.id.layout_fun);
            funTag = itemView.findViewById(R.id.item_fun_tag);
            titleSub2 = itemView.findViewById(R.id.item_title_sub2);
            layoutLocation = itemView.findViewById(R.id.item_layout_location);
            layoutAge = itemView.findViewById(R.id.item_layout_age);
            layoutEmptyAvatar = itemView.findViewById(R.id.layout_empty_avatar);
            layoutAvatar4 = itemView.findViewById(R.id.layout_avatar4);
            avatar1 = itemView.findViewById(R.id.iv_avatar1);
            avatar2 = itemView.findViewById(R.id.iv_avatar2);
            avatar3 = itemView.findViewById(R.id.iv_avatar3);
            avatar4 = itemView.findViewById(R.id.iv_avatar4);
            avatarMore = itemView.findViewById(R.id.tv_avatar_more);
            iconTagText = itemView.findViewById(R.id.tv_icon_tag);
            income = itemView.findViewById(R.id.tv_income);
            marriage = itemView.findViewById(R.id.tv_marriage);
            college = itemView.findViewById(R.id.tv_college);
            icon = itemView.findViewById(R.id.item_icon);
            iconTag = itemView.findViewById(R.id.item_icon_tag);
            vipTag = itemView.findViewById(R.id.item_vip_tag);
            title = itemView.findViewById(R.id.item_title);
            subTitle = itemView.findViewById(R.id.item_title_sub);
            detail = itemView.findViewById(R.id.item_title_detail);
            detail2 = itemView.findViewById(R.id.item_title_detail2);
            titleTag = itemView.findViewById(R.id.item_title_tag);
            onlineStatus = itemView.findViewById(R.id.item_online_status);
            fun = itemView.findViewById(R.id.item_fun);
        }
    }
}
