/*
 * Binds a RecyclerView of Gift entries, each with an image, name, price text and an optional
 * badge, and highlights the selected entry. onBindViewHolder checks twice whether the current time
 * falls inside the gift's discount window. The first check picks the price text and its color; the
 * second decides between a discount-ratio tag and a per-id badge icon. Row clicks report the bound
 * position to an optional OnItemClickHandler, and setData swaps the list and redraws every row.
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
import com.fenrora.yiduiyuan.base.Gift;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.math.BigDecimal;
import java.util.ArrayList;

public class YDY_GiftAdapter extends RecyclerView.Adapter<YDY_GiftAdapter.GiftItemHolder> {

    private ArrayList<Gift> mList;
    private Context mContext;
    private OnItemClickHandler onItemClickHandler;

    /**
     * The handler may be null; the click listener checks for it before calling.
     */
    public YDY_GiftAdapter(Context context, ArrayList<Gift> list, OnItemClickHandler onItemClickHandler) {
        this.mList = list;
        this.mContext = context;
        this.onItemClickHandler = onItemClickHandler;
    }

    @NonNull
    @Override
    public GiftItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GiftItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_gift, parent, false));
    }

    public void setData(ArrayList<Gift> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull GiftItemHolder holder, final int position) {
        final Gift bean = mList.get(position);
        // The gift's img value is appended to a fixed base URL to form the image address.
        ImageUtil.showImg(mContext, "https://a-cdn.example/pic/xqgift/" + bean.getImg(), holder.icon, true);
        holder.title.setText(bean.getName());
        // Selection shows the item_parent view and tints the price with the main color. Unselected
        // rows use INVISIBLE rather than GONE, so the row keeps its size.
        if (bean.isSelected()) {
            holder.parent.setVisibility(View.VISIBLE);
            //选中是字体颜色变色
            holder.subTitle.setTextColor(mContext.getResources().getColor(R.color.color_new_main));
        } else {
            holder.parent.setVisibility(View.INVISIBLE);
            holder.subTitle.setTextColor(mContext.getResources().getColor(R.color.color_new_main_black_light));
        }
        // Both discount bounds are decimal strings parsed with Long.parseLong and compared with
        // System.currentTimeMillis, so they must hold epoch milliseconds; non-numeric text throws
        // NumberFormatException. The window is inclusive at both ends: with start 1000 and end
        // 2000, a current time of 2000 still counts as discounted.
        if (FormatUtil.isNotEmpty(bean.getDiscountEnd()) && FormatUtil.isNotEmpty(bean.getDiscountStart())) {
            long endNum = Long.parseLong(bean.getDiscountEnd());
            long startNum = Long.parseLong(bean.getDiscountStart());
            if (startNum <= System.currentTimeMillis() && System.currentTimeMillis() <= endNum) {
                // xgView is set to GONE in all three price branches.
                holder.xgView.setVisibility(View.GONE);
                // For id 26, all three branches replace the price with the same fixed formatted
                // string and ignore both price fields.
                if (bean.getId() == 26) {
                    holder.subTitle.setText(String.format("%s颗x%s爱心", 6, 8));
                } else {
                    holder.subTitle.setText(String.format("%s爱心", bean.getDiscountDiamond()));
                }
                // This must run after the selection color above: it overrides only the unselected
                // light color with a fixed color, and a selected row keeps the main color.
                if (!bean.isSelected()) {
                    holder.subTitle.setTextColor(Color.parseColor("#FF4937"));
                }
            } else {
                holder.xgView.setVisibility(View.GONE);
                if (bean.getId() == 26) {
                    holder.subTitle.setText(String.format("%s颗x%s爱心", 6, 8));
                } else {
                    holder.subTitle.setText(String.format("%s爱心", bean.getDiamond()));
                }
            }
        } else {
            holder.xgView.setVisibility(View.GONE);
            if (bean.getId() == 26) {
                holder.subTitle.setText(String.format("%s颗x%s爱心", 6, 8));
            } else {
                holder.subTitle.setText(String.format("%s爱心", bean.getDiamond()));
            }
        }

        // The window is checked again here for the tag, using the same inclusive bounds as the
        // price branch above.
        if (FormatUtil.isNotEmpty(bean.getDiscountEnd()) && FormatUtil.isNotEmpty(bean.getDiscountStart())) {
            long startNum = Long.parseLong(bean.getDiscountStart());
            if (startNum <= System.currentTimeMillis() && System.currentTimeMillis() <= Long.parseLong(bean.getDiscountEnd())) {
                holder.giftTag.setVisibility(View.VISIBLE);
                holder.giftTagIcon.setVisibility(View.GONE);
                // The ratio is discountDiamond / diamond * 10 in float, printed with %s and
                // rounded to one decimal with HALF_DOWN. For example, 80 and 100 give 0.8 * 10 =
                // 8.0, so the tag reads "8.0" followed by the suffix. getDiamond() must be
                // non-zero, because a float division by zero yields Infinity or NaN, whose text
                // BigDecimal rejects with NumberFormatException.
                String fdoubleNuber1 = String.format("%s", (bean.getDiscountDiamond() * 1.0f / bean.getDiamond()) * 10);
                BigDecimal db = new BigDecimal(fdoubleNuber1);
                holder.giftTag.setText(String.format("%s折", db.setScale(1, BigDecimal.ROUND_HALF_DOWN)));
                holder.giftTag.setBackgroundResource(R.drawable.bg_gift_tag_zk);
            } else {
                // Outside the window, the ratio tag is hidden and the listed ids get a badge
                // drawable; any other id hides the badge icon.
                holder.giftTag.setVisibility(View.GONE);
                switch (bean.getId()) {
                    case 50:
                    case 51:
                    case 52:
                        holder.giftTagIcon.setVisibility(View.VISIBLE);
                        ImageUtil.showImg(mContext, R.drawable.ic_gift_cj, holder.giftTagIcon, false);
                        break;
                    case 55:
                    case 56:
                        holder.giftTagIcon.setVisibility(View.VISIBLE);
                        ImageUtil.showImg(mContext, R.drawable.ic_gift_ky, holder.giftTagIcon, false);
                        break;
                    case 53:
                    case 54:
                        holder.giftTagIcon.setVisibility(View.VISIBLE);
                        ImageUtil.showImg(mContext, R.drawable.ic_gift_yx, holder.giftTagIcon, false);
                        break;
                    case 46:
                        holder.giftTagIcon.setVisibility(View.VISIBLE);
                        ImageUtil.showImg(mContext, R.drawable.ic_gift_ql1, holder.giftTagIcon, false);
                        break;
                    case 47:
                        holder.giftTagIcon.setVisibility(View.VISIBLE);
                        ImageUtil.showImg(mContext, R.drawable.ic_gift_ql2, holder.giftTagIcon, false);
                        break;
                    case 37:
                        holder.giftTagIcon.setVisibility(View.VISIBLE);
                        ImageUtil.showImg(mContext, R.drawable.ic_gift_sh, holder.giftTagIcon, false);
                        break;
                    case 57:
                    case 58:
                        holder.giftTagIcon.setVisibility(View.VISIBLE);
                        ImageUtil.showImg(mContext, R.drawable.ic_gift_qrj, holder.giftTagIcon, false);
                        break;
                    case 59:
                    case 60:
                        holder.giftTagIcon.setVisibility(View.VISIBLE);
                        ImageUtil.showImg(mContext, R.drawable.ic_gift_nwj, holder.giftTagIcon, false);
                        break;
                    default:
                        holder.giftTagIcon.setVisibility(View.GONE);
                        break;
                }
            }
        } else {
            holder.giftTag.setVisibility(View.GONE);
            // Uses the same id-to-badge mapping as the branch above, so a gift with no discount
            // fields gets the same badge as one whose window has passed.
            switch (bean.getId()) {
                case 50:
                case 51:
                case 52:
                    holder.giftTagIcon.setVisibility(View.VISIBLE);
                    ImageUtil.showImg(mContext, R.drawable.ic_gift_cj, holder.giftTagIcon, false);
                    break;
                case 55:
                case 56:
                    holder.giftTagIcon.setVisibility(View.VISIBLE);
                    ImageUtil.showImg(mContext, R.drawable.ic_gift_ky, holder.giftTagIcon, false);
                    break;
                case 53:
                case 54:
                    holder.giftTagIcon.setVisibility(View.VISIBLE);
                    ImageUtil.showImg(mContext, R.drawable.ic_gift_yx, holder.giftTagIcon, false);
                    break;
                case 46:
                    holder.giftTagIcon.setVisibility(View.VISIBLE);
                    ImageUtil.showImg(mContext, R.drawable.ic_gift_ql1, holder.giftTagIcon, false);
                    break;
                case 47:
                    holder.giftTagIcon.setVisibility(View.VISIBLE);
                    ImageUtil.showImg(mContext, R.drawable.ic_gift_ql2, holder.giftTagIcon, false);
                    break;
                case 37:
                    holder.giftTagIcon.setVisibility(View.VISIBLE);
                    ImageUtil.showImg(mContext, R.drawable.ic_gift_sh, holder.giftTagIcon, false);
                    break;
                case 57:
                case 58:
                    holder.giftTagIcon.setVisibility(View.VISIBLE);
                    ImageUtil.showImg(mContext, R.drawable.ic_gift_qrj, holder.giftTagIcon, false);
                    break;
                case 59:
                case 60:
                    holder.giftTagIcon.setVisibility(View.VISIBLE);
                    ImageUtil.showImg(mContext, R.drawable.ic_gift_nwj, holder.giftTagIcon, false);
                    break;
                default:
                    holder.giftTagIcon.setVisibility(View.GONE);
                    break;
            }
        }
        // The listener is replaced on each bind and reports the position captured at this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickHandler != null) {
                    onItemClickHandler.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Fields are looked up once per holder and reused whenever the holder is rebound to another
     * gift.
     */
    static class GiftItemHolder extends RecyclerView.ViewHolder {
        View xgView;
        TextView subTitle2;
        View parent;
        ImageView icon;
        TextView title;
        TextView subTitle;
        TextView giftTag;
        ImageView giftTagIcon;

        private GiftItemHolder(View itemView) {
            super(itemView);
            this.xgView = itemView.findViewById(R.id.xgView);
            this.subTitle2 = itemView.findViewById(R.id.item_title_sub2);
            this.parent = itemView.findViewById(R.id.item_parent);
            this.icon = itemView.findViewById(R.id.item_icon);
            this.title = itemView.findViewById(R.id.item_title);
            this.subTitle = itemView.findViewById(R.id.item_title_sub);
            this.giftTag = itemView.findViewById(R.id.item_gift_tag);
            this.giftTagIcon = itemView.findViewById(R.id.item_iv_gift_tag);
        }

    }
}
