/*
 * Renders room cards for room types 3 to 6 from XQSpecialList.RoomList rows. Each card shows the
 * owner's avatar and name, a label and backgrounds chosen by room type, and a strip of up to six
 * member avatars. onBindViewHolder drops empty avatar strings and then fills the six slots from
 * img4 back to img01 through the private showImg helper, hiding the slots it cannot fill. The list
 * reference comes from the constructor or from setData, which redraws all rows. Clicks report the
 * bound position to the optional OnItemClickHandler.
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
import com.fenrora.yiduiyuan.response.socketResponse.XQSpecialList;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.util.ArrayList;

//3-6房间
public class RoomType35Adapter extends RecyclerView.Adapter<RoomType35Adapter.RoomType35ViewHolder> {

    private Context mContext;
    private ArrayList<XQSpecialList.RoomList> mList;
    private OnItemClickHandler onItemClickHandler;

    public RoomType35Adapter(Context context, ArrayList<XQSpecialList.RoomList> list, OnItemClickHandler onItemClickHandler) {
        this.mList = list;
        this.mContext = context;
        this.onItemClickHandler = onItemClickHandler;
    }

    @NonNull
    @Override
    public RoomType35ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(mContext).inflate(R.layout.item_xq_card_type35, parent, false);
        return new RoomType35ViewHolder(view);
    }

    public void setData(ArrayList<XQSpecialList.RoomList> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RoomType35ViewHolder viewHolder, int position) {
        XQSpecialList.RoomList bean = mList.get(position);
        // The owner avatar follows the same rule as the member avatars: "http" values are used as
        // given and other non-empty values are appended to the base URL. An empty value picks
        // default_girl for gender 2 and default_boy for anything else.
        if (FormatUtil.isNotEmpty(bean.getOwnerAvatar())) {
            if (bean.getOwnerAvatar().startsWith("http")) {
                ImageUtil.showImg(mContext, bean.getOwnerAvatar(), viewHolder.icon, true);
            } else {
                ImageUtil.showImg(mContext,
                        "https://avatar-cdn.example/user/avatar/v1/" + bean.getOwnerAvatar(),
                        viewHolder.icon, true);
            }
        } else {
            if (bean.getOwnerGender() == 2) {
                ImageUtil.showImg(mContext, R.drawable.default_girl, viewHolder.icon, true);
            } else {
                ImageUtil.showImg(mContext, R.drawable.default_boy, viewHolder.icon, true);
            }
        }


        // A null room type becomes "" so the switch on a String cannot throw. Types 3 and 4 share
        // one label and style.
        switch (bean.getRoomType() == null ? "" : bean.getRoomType()) {
            case "3":
            case "4":
                viewHolder.title.setText("非诚勿扰");
                viewHolder.title.setBackgroundResource(R.drawable.bg_new_card_tag3);
                viewHolder.back.setBackgroundResource(R.drawable.bg_new_room_type3);
                break;
            case "5":
                viewHolder.title.setText("7人天使");
                viewHolder.title.setBackgroundResource(R.drawable.bg_new_card_tag5);
                viewHolder.back.setBackgroundResource(R.drawable.bg_new_room_type5);
                break;
            case "6":
                viewHolder.title.setText("多人语音");
                viewHolder.title.setBackgroundResource(R.drawable.bg_new_card_tag6);
                viewHolder.back.setBackgroundResource(R.drawable.bg_new_room_type6);
                break;
            // Any other value, "" included, leaves the title text and both backgrounds as the
            // holder's previous bind set them.
            default:
                break;
        }

        viewHolder.titleSub.setText(String.format("%s", bean.getOwnerName()));

        // A null or empty avatars list hides all six slots in the outer else.
        ArrayList<String> avatars = bean.getAvatars();
        if (avatars != null && avatars.size() > 0) {

            // Copies only non-empty entries, so the slot steps below count real images; for
            // example ["a", "", "b"] becomes ["a", "b"].
            ArrayList<String> avatars2 = new ArrayList<>();
            for (int i = 0; i < avatars.size(); i++) {
                if (FormatUtil.isNotEmpty(avatars.get(i))) {
                    avatars2.add(avatars.get(i));
                }
            }
            if (avatars2.size() > 0) {

                // Slots fill from the end of the filtered list. index starts at the last element
                // for img4 and drops by one for each of img3, img2, img1, img0 and img01 in turn.
                // With two avatars a and b, img4 gets b and img3 gets a. At index -1 the img2 step
                // then hides img2, img1, img0 and img01. With more than six avatars only the last
                // six show.
                int index = avatars2.size() - 1;
                if (index > -1 && FormatUtil.isNotEmpty(avatars2.get(index))) {
                    viewHolder.img4.setVisibility(View.VISIBLE);
                    showImg(viewHolder.img4, avatars2.get(index));
                } else {
                    viewHolder.img01.setVisibility(View.GONE);
                    viewHolder.img0.setVisibility(View.GONE);
                    viewHolder.img1.setVisibility(View.GONE);
                    viewHolder.img2.setVisibility(View.GONE);
                    viewHolder.img3.setVisibility(View.GONE);
                    viewHolder.img4.setVisibility(View.GONE);
                }
                // Each failing step hides its own slot and every slot further along the order, so
                // the later failing steps only repeat those hides.
                index = index - 1;
                if (index > -1 && FormatUtil.isNotEmpty(avatars2.get(index))) {
                    viewHolder.img3.setVisibility(View.VISIBLE);
                    showImg(viewHolder.img3, avatars2.get(index));
                } else {
                    viewHolder.img01.setVisibility(View.GONE);
                    viewHolder.img0.setVisibility(View.GONE);
                    viewHolder.img1.setVisibility(View.GONE);
                    viewHolder.img2.setVisibility(View.GONE);
                    viewHolder.img3.setVisibility(View.GONE);
                }
                index = index - 1;
                if (index > -1 && FormatUtil.isNotEmpty(avatars2.get(index))) {
                    viewHolder.img2.setVisibility(View.VISIBLE);
                    showImg(viewHolder.img2, avatars2.get(index));
                } else {
                    viewHolder.img01.setVisibility(View.GONE);
                    viewHolder.img0.setVisibility(View.GONE);
                    viewHolder.img1.setVisibility(View.GONE);
                    viewHolder.img2.setVisibility(View.GONE);
                }
                index = index - 1;
                if (index > -1 && FormatUtil.isNotEmpty(avatars2.get(index))) {
                    viewHolder.img1.setVisibility(View.VISIBLE);
                    showImg(viewHolder.img1, avatars2.get(index));
                } else {
                    viewHolder.img01.setVisibility(View.GONE);
                    viewHolder.img0.setVisibility(View.GONE);
                    viewHolder.img1.setVisibility(View.GONE);
                }
                index = index - 1;
                if (index > -1 && FormatUtil.isNotEmpty(avatars2.get(index))) {
                    viewHolder.img0.setVisibility(View.VISIBLE);
                    showImg(viewHolder.img0, avatars2.get(index));
                } else {
                    viewHolder.img01.setVisibility(View.GONE);
                    viewHolder.img0.setVisibility(View.GONE);
                }
                // img01 is the last slot filled and takes the sixth-from-last avatar when there
                // are at least six.
                index = index - 1;
                if (index > -1 && FormatUtil.isNotEmpty(avatars2.get(index))) {
                    viewHolder.img01.setVisibility(View.VISIBLE);
                    showImg(viewHolder.img01, avatars2.get(index));
                } else {
                    viewHolder.img01.setVisibility(View.GONE);
                }
            } else {
                // Reached only if every entry was empty, so no member avatar is shown.
                viewHolder.img01.setVisibility(View.GONE);
                viewHolder.img0.setVisibility(View.GONE);
                viewHolder.img1.setVisibility(View.GONE);
                viewHolder.img2.setVisibility(View.GONE);
                viewHolder.img3.setVisibility(View.GONE);
                viewHolder.img4.setVisibility(View.GONE);
            }

        } else {
            viewHolder.img01.setVisibility(View.GONE);
            viewHolder.img0.setVisibility(View.GONE);
            viewHolder.img1.setVisibility(View.GONE);
            viewHolder.img2.setVisibility(View.GONE);
            viewHolder.img3.setVisibility(View.GONE);
            viewHolder.img4.setVisibility(View.GONE);
        }

        // The handler may be null, and clicks are then ignored; the position is the one passed to
        // this bind.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickHandler != null) {
                    onItemClickHandler.onItemClick(position);
                }
            }
        });

    }

    /**
     * Loads one member avatar with the same http-or-base-URL rule as the owner avatar and the same
     * true flag. It does nothing for a null view or an empty URL.
     */
    private void showImg(ImageView imageView, String url) {
        if (imageView != null) {
            if (FormatUtil.isEmpty(url)) {
                return;
            }
            if (url.startsWith("http")) {
                ImageUtil.showImg(mContext, url, imageView, true);
            } else {
                ImageUtil.showImg(mContext,
                        "https://avatar-cdn.example/user/avatar/v1/" + url,
                        imageView, true);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mList == null ? 0 : mList.size();
    }

    /**
     * img01 through img4 are the six member slots; binding fills img4 first and img01 last, and
     * back carries the room-type background.
     */
    static class RoomType35ViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView title;
        TextView titleSub;
        ImageView img01;
        View back;
        ImageView img0;
        ImageView img1;
        ImageView img2;
        ImageView img3;
        ImageView img4;

        private RoomType35ViewHolder(View view) {
            super(view);
            back = view.findViewById(R.id.item_back);
            icon = view.findViewById(R.id.item_icon);
            title = view.findViewById(R.id.item_title);
            titleSub = view.findViewById(R.id.item_title_sub);
            img01 = view.findViewById(R.id.item_img01);
            img0 = view.findViewById(R.id.item_img0);
            img1 = view.findViewById(R.id.item_img1);
            img2 = view.findViewById(R.id.item_img2);
            img3 = view.findViewById(R.id.item_img3);
            img4 = view.findViewById(R.id.item_img4);
        }
    }
}
