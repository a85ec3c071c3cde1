/*
 * Binds a ranking list to rows that show a rank mark, an avatar, a nickname, a combined age and
 * location line, and an amount. The rank comes only from the row position, so the list must
 * already be in rank order. The list is held by reference and replaced whole through setData, and
 * a null list counts as empty. Rows do not respond to clicks.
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
import com.fenrora.yiduiyuan.response.socketResponse.SpeakerRankResponse;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.util.ArrayList;

public class YDY_SpeakerRankAdapter  extends RecyclerView.Adapter<YDY_SpeakerRankAdapter.SpeakerRankViewHolder>{

    private ArrayList<SpeakerRankResponse.SpeakerRanks> mList;

    private Context mContext;

    public YDY_SpeakerRankAdapter(Context mContext    ,    ArrayList<SpeakerRankResponse.SpeakerRanks> mList  ) {
        this.mList = mList;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public SpeakerRankViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_speaker_rank, parent, false);
        return new SpeakerRankViewHolder(view);
    }

    /**
     * Stores the list reference and redraws all rows.
     */
    public void setData(ArrayList<SpeakerRankResponse.SpeakerRanks> mList    ){
        this.mList = mList ;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull SpeakerRankViewHolder holder, final int position) {

        SpeakerRankResponse.SpeakerRanks data = mList.get(position);

        // Positions 0 to 2 show a badge image and hide the number; every other position hides the
        // badge and shows the position plus one, so position 3 shows "4". Each branch sets the
        // visibility of both views, which keeps recycled rows correct.
        switch (position){
            case 0:
                holder.rankBadge.setVisibility(View.VISIBLE);
                holder.rankText.setVisibility(View.GONE);
                ImageUtil.showImg(mContext,R.drawable.pos1,holder.rankBadge,false);
                break;
            case 1:
                holder.rankBadge.setVisibility(View.VISIBLE);
                holder.rankText.setVisibility(View.GONE);
                ImageUtil.showImg(mContext,R.drawable.pos2,holder.rankBadge,false);
                break;
            case 2:
                holder.rankBadge.setVisibility(View.VISIBLE);
                holder.rankText.setVisibility(View.GONE);
                ImageUtil.showImg(mContext,R.drawable.pos3,holder.rankBadge,false);
                break;
            default:
                holder.rankBadge.setVisibility(View.GONE);
                holder.rankText.setVisibility(View.VISIBLE);
                holder.rankText.setText(String.format("%s",position+1));
                break;

        }

        // Avatars starting with "http" are loaded as given, and other non-empty names get the
        // fixed avatar base path. With no avatar, gender 2 picks the girl default and any other
        // value picks the boy default.
        if (FormatUtil.isNotEmpty(data.getAvatar())){
            if (data.getAvatar().startsWith("http")) {
                ImageUtil.showImg(mContext, data.getAvatar(), holder.avatar, true);
            } else {
                ImageUtil.showImg(mContext, "https://a-cdn.example/user/avatar/v1/" + data.getAvatar(), holder.avatar, true);
            }
        }else{
            if (data.getGender()==2){
                ImageUtil.showImg(mContext,R.drawable.default_girl,holder.avatar,true);
            }else {
                ImageUtil.showImg(mContext,R.drawable.default_boy,holder.avatar,true);
            }
        }

        holder.nickName.setText(data.getNickName());
        holder.amount.setText(data.getAmount());

        // Joins age and location with " | ". Age 30 and location L give "30 | L", a missing age
        // gives just "L", and a missing location leaves "30 | " with the separator at the end.
        StringBuilder builder = new StringBuilder();
        if (FormatUtil.isNotEmpty(data.getAge())){
            builder.append(data.getAge());
            builder.append(" | ");
        }

        if (FormatUtil.isNotEmpty(data.getLocation())){
            builder.append(data.getLocation());
        }

        holder.info.setText(builder.toString());

    }

    @Override
    public int getItemCount() {
        return null == mList ? 0 : mList.size();
    }

    // ViewHolder
    static class SpeakerRankViewHolder extends RecyclerView.ViewHolder {

        /**
         * Badge image for the top three positions; rankText holds the number for all other
         * positions.
         */
        ImageView rankBadge;
        TextView  rankText;
        ImageView avatar;
        TextView nickName;
        TextView info;
        TextView amount;

        /**
         * Caches each child view once per inflated row.
         */
        private SpeakerRankViewHolder(View itemView) {
            super(itemView);
            rankBadge = (ImageView) itemView.findViewById(R.id.item_tag111);
            rankText = (TextView) itemView.findViewById(R.id.item_tag222);
            avatar = (ImageView)itemView.findViewById(R.id.item_icon);
            nickName = (TextView) itemView.findViewById(R.id.item_title);
            info = (TextView) itemView.findViewById(R.id.item_title_sub);
            amount = (TextView) itemView.findViewById(R.id.item_title_right);
        }

    }
}
