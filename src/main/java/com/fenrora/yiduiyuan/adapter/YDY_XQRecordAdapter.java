/*
 * Lists records that each pair an owner with a miai person in item_xq_record rows. Each row shows
 * the owner's avatar and gender icon, the miai avatar, nickname and age or location, a relative
 * time and a separator line. A tap on the owner avatar goes to the first handler and a tap
 * elsewhere on the row to the second, both with the bound position. setData replaces the list and
 * redraws all rows.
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
import com.fenrora.yiduiyuan.response.shortResponse.XQRecordResponse;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.util.ArrayList;

public class YDY_XQRecordAdapter extends RecyclerView.Adapter<YDY_XQRecordAdapter.XQRecordViewHolder> {


    private Context mContext;
    private ArrayList<XQRecordResponse.XQRecord> mList;
    /**
     * Both handlers are called without a null check, so both must be non-null.
     */
    private OnItemClickHandler onItemClickHandler, onItemClickHandler2;

    public YDY_XQRecordAdapter(Context mContext, ArrayList<XQRecordResponse.XQRecord> mList,
                               OnItemClickHandler onItemClickHandler, OnItemClickHandler onItemClickHandler2) {
        this.mList = mList;
        this.mContext = mContext;
        this.onItemClickHandler = onItemClickHandler;
        this.onItemClickHandler2 = onItemClickHandler2;
    }

    @NonNull
    @Override
    public XQRecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new XQRecordViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_xq_record, parent, false));
    }

    public void setData(ArrayList<XQRecordResponse.XQRecord> mList){
        this.mList = mList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull XQRecordViewHolder holder, final int position) {
        XQRecordResponse.XQRecord bean = mList.get(position);
        //分隔线
        if(position == mList.size() - 1){
            holder.lineView.setVisibility(View.INVISIBLE);
        }else{
            holder.lineView.setVisibility(View.VISIBLE);
        }
        //icon
        if(bean.getOwnerGender() == 2){
            ImageUtil.showImg(mContext, R.drawable.ic_record_hn, holder.genderIcon, false);
        }else{
            ImageUtil.showImg(mContext, R.drawable.ic_record_yl, holder.genderIcon, false);
        }
        //时间
        holder.timeText.setText(FormatUtil.getChatDistance(bean.getCreateTime()));
        //头像
        if(FormatUtil.isNotEmpty(bean.getOwnerAvatar())){
            if(bean.getOwnerAvatar().startsWith("http")){//图片url
                ImageUtil.showImg(mContext, bean.getOwnerAvatar(), holder.avatarIcon, true);
            } else {//图片名称
                ImageUtil.showImg(mContext, "https://cdn.app.example/user/avatar/v1/" + bean.getOwnerAvatar(), holder.avatarIcon, true);
            }
        }else{
            // With no owner avatar, gender 2 gets the girl placeholder and any other value the boy
            // one.
            if(bean.getOwnerGender() == 2){//女
                ImageUtil.showImg(mContext, R.drawable.default_girl, holder.avatarIcon, true);
            }else{
                ImageUtil.showImg(mContext, R.drawable.default_boy, holder.avatarIcon, true);
            }
        }

        //头像
        if(FormatUtil.isNotEmpty(bean.getMiaiAvatar())){
            if(bean.getMiaiAvatar().startsWith("http")){//图片url
                ImageUtil.showImg(mContext, bean.getMiaiAvatar(), holder.miaiAvatarIcon, true);
            } else {//图片名称
                ImageUtil.showImg(mContext, "https://cdn.app.example/user/avatar/v1/" + bean.getMiaiAvatar(), holder.miaiAvatarIcon, true);
            }
        }else{
            if(bean.getMiaiGender() == 2){//女
                ImageUtil.showImg(mContext, R.drawable.default_girl, holder.miaiAvatarIcon, true);
            }else{
                ImageUtil.showImg(mContext, R.drawable.default_boy, holder.miaiAvatarIcon, true);
            }
        }
        //昵称
        holder.nickNameText.setText(bean.getMiaiNickName());
        //年龄 地址
        if(bean.getMiaiAge() != 0 && FormatUtil.isNotEmpty(bean.getMiaiLocation())){
            holder.ageText.setVisibility(View.VISIBLE);
            holder.tagText.setVisibility(View.VISIBLE);
            holder.locationText.setVisibility(View.VISIBLE);
            holder.ageText.setText(String.format("%s", bean.getMiaiAge()));
            holder.locationText.setText(bean.getMiaiLocation());
        }else if(bean.getMiaiAge() != 0){
            holder.ageText.setVisibility(View.VISIBLE);
            holder.tagText.setVisibility(View.GONE);
            holder.locationText.setVisibility(View.GONE);
            holder.ageText.setText(String.format("%s", bean.getMiaiAge()));
        }else if(FormatUtil.isNotEmpty(bean.getMiaiLocation())){
            holder.ageText.setVisibility(View.VISIBLE);
            holder.tagText.setVisibility(View.GONE);
            holder.locationText.setVisibility(View.GONE);
            holder.ageText.setText(bean.getMiaiLocation());
        }else{
            holder.ageText.setVisibility(View.GONE);
            holder.tagText.setVisibility(View.GONE);
            holder.locationText.setVisibility(View.GONE);
        }

        //头像点击监听
        holder.avatarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickHandler.onItemClick(position);
            }
        });
        //整条数据点击监听
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickHandler2.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return mList == null ? 0 : mList.size();
    }


    /**
     * ageText holds either the age or, when the age is 0, the location.
     */
    static class XQRecordViewHolder extends RecyclerView.ViewHolder{
        TextView
                timeText, //时间
                tagText, //标签
                nickNameText, //昵称
                ageText, //年龄/地址
                locationText;//地址
        ImageView
                avatarIcon, //创建者头像
                miaiAvatarIcon, //相亲对象头像
                genderIcon;//性别icon
        View lineView;//分隔线

        private XQRecordViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarIcon = itemView.findViewById(R.id.item_icon);
            lineView = itemView.findViewById(R.id.iv_line);
            miaiAvatarIcon = itemView.findViewById(R.id.item_icon_sub);
            genderIcon = itemView.findViewById(R.id.item_icon_tag);
            nickNameText = itemView.findViewById(R.id.item_title);
            ageText = itemView.findViewById(R.id.item_title_detail);
            locationText = itemView.findViewById(R.id.item_title_detail2);
            tagText = itemView.findViewById(R.id.item_title_tag);
            timeText = itemView.findViewById(R.id.item_time);
        }
    }
}
