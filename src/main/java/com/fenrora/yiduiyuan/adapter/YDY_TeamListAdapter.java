/*
 * Binds a team member list to rows with an avatar, a nickname, a type icon, an ID line, invite,
 * count, hours and income figures, and two action buttons. The constructor takes three handlers:
 * the first receives taps on the whole row, the second taps on fun2Button and the third taps on
 * fun3Button. Each handler is given the bound position. The list is held by reference and replaced
 * whole through setData, and a null list counts as empty.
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
import com.fenrora.yiduiyuan.response.shortResponse.TeamListResponse;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.util.ArrayList;

public class YDY_TeamListAdapter extends RecyclerView.Adapter<YDY_TeamListAdapter.TeamListViewHolder> {

    private ArrayList<TeamListResponse.MatchMaker> mList;

    private Context mContext;

    /**
     * Receives the position when the row itself is tapped. The listeners call all three handlers
     * without a null check, so each must be non-null whenever its view can be tapped.
     */
    private OnItemClickHandler onItemClickHandler1;
    /**
     * Receives taps on fun2Button.
     */
    private OnItemClickHandler onItemClickHandler2;
    /**
     * Receives taps on fun3Button, whatever text that button shows for the row's type.
     */
    private OnItemClickHandler onItemClickHandler3;

    public YDY_TeamListAdapter(Context mContext    ,    ArrayList<TeamListResponse.MatchMaker> mList ,      OnItemClickHandler onItemClickHandler1    ,      OnItemClickHandler onItemClickHandler2   ,      OnItemClickHandler onItemClickHandler3  ) {
        this.mList = mList;
        this.mContext = mContext;
        this.onItemClickHandler1 = onItemClickHandler1;
        this.onItemClickHandler2 = onItemClickHandler2;
        this.onItemClickHandler3 = onItemClickHandler3;
    }

    @NonNull
    @Override
    public TeamListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_dd_team, parent, false);
        return new TeamListViewHolder(view);
    }

    /**
     * Stores the list reference and redraws all rows.
     */
    public void setData(ArrayList<TeamListResponse.MatchMaker> mList    ){
        this.mList = mList ;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull TeamListViewHolder holder, final int position) {

        TeamListResponse.MatchMaker data = mList.get(position);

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

        // For type 1, the icon depends on gender 1, 2 or 3, and fun3 becomes a red unbind action.
        // Types 2 and 3 get their own fixed icons and a gray label saying the user is a
        // supervisor. Any other type, or a type 1 row with a gender outside 1 to 3, shows no
        // icon. Any other type leaves the fun3 text as it was.
        holder.typeIcon.setImageDrawable(null);
        switch (data.getType()){
            case 1:
                switch (data.getGender()){
                    case 1:
                        holder.typeIcon.setImageResource(R.drawable.icon_yl_new);
                        break;
                    case 2:
                        holder.typeIcon.setImageResource(R.drawable.icon_hn_new);
                        break;
                    case 3:
                        holder.typeIcon.setImageResource(R.drawable.icon_dd_new);
                        break;
                }
                holder.fun3Button.setText("解除绑定");
                holder.fun3Button.setTextColor(mContext.getResources().getColor(R.color.color_hn_red));
                break;
            case 2:
                holder.typeIcon.setImageResource(R.drawable.icon_dd_new);
                holder.fun3Button.setText("该用户为督导");
                holder.fun3Button.setTextColor(mContext.getResources().getColor(R.color.color_gray));
                break;
            case 3:
                holder.typeIcon.setImageResource(R.drawable.icon_jdd_new);
                holder.fun3Button.setText("该用户为督导");
                holder.fun3Button.setTextColor(mContext.getResources().getColor(R.color.color_gray));
                break;
        }

        // Produces text such as "ID:1024". The count and time fields get a session suffix and an
        // hour suffix, for example "5场" and "12小时".
        holder.uid.setText(String.format("ID:%s",data.getUid()));
        holder.invite.setText(data.getInvite());
        holder.count.setText(String.format("%s场",data.getCount()));
        holder.time.setText(String.format("%s小时",data.getTime()));
        // FormatUtil.formatMoney formats the income with a yuan unit; the outer "%s" format only
        // turns its result into a string.
        holder.income.setText(String.format("%s",FormatUtil.formatMoney(data.getIncome(),"元",false)));
        // All three listeners are set again on each bind, replacing those from the row the holder
        // showed before, and each passes the position captured here.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickHandler1.onItemClick(position);
            }
        });

        holder.fun2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickHandler2.onItemClick(position);
            }
        });
        holder.fun3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickHandler3.onItemClick(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return null == mList ? 0 : mList.size();
    }

    // ViewHolder
    static class TeamListViewHolder extends RecyclerView.ViewHolder {

        /**
         * typeIcon is cleared before every bind and then set according to the row's type.
         */
        ImageView avatar;
        ImageView typeIcon;
        TextView nickName;
        TextView uid;
        TextView invite;
        TextView count;
        TextView time;
        TextView income;
        /**
         * fun2Button and fun3Button are plain text views that act as buttons; the text and color
         * of fun3Button change with the row type.
         */
        TextView fun2Button;
        TextView fun3Button;

        /**
         * Caches each child view once per inflated row; the four info views hold invite, count,
         * time and income, in that order.
         */
        private TeamListViewHolder(View itemView) {
            super(itemView);

            avatar = (ImageView) itemView.findViewById(R.id.item_icon);
            typeIcon = (ImageView) itemView.findViewById(R.id.item_tag);
            nickName = (TextView)itemView.findViewById(R.id.item_title);
            uid = (TextView)itemView.findViewById(R.id.item_title_sub);

            invite = (TextView)itemView.findViewById(R.id.item_info1);
            count = (TextView)itemView.findViewById(R.id.item_info2);
            time = (TextView)itemView.findViewById(R.id.item_info3);
            income = (TextView)itemView.findViewById(R.id.item_info4);

            fun2Button = (TextView)itemView.findViewById(R.id.item_fun2);
            fun3Button = (TextView)itemView.findViewById(R.id.item_fun3);

        }

    }

}
