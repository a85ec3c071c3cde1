/*
 * Shows a list-picker dialog whose title and selection mode depend on a type constant. The
 * constructor already shows the dialog. setDataAndEvent then wraps each string in a PickerBean and
 * builds a RecyclerView adapter over that shared dataList. Item clicks update each bean's selected
 * flag before redrawing. Confirm reads the flags back from dataList and passes the chosen text to
 * the listener. TYPE_USER_CHARM_PART allows several choices joined into one string, while every
 * other type keeps at most one item selected.
 */
package com.fenrora.yiduiyuan.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.adapter.YDY_PickerAdapter;
import com.fenrora.yiduiyuan.base.PickerBean;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.util.FormatUtil;

import java.util.ArrayList;
import java.util.List;

public class PickerDialog extends AlertDialog {
    private Context mContext;
    /**
     * Rebuilt on each setDataAndEvent call. The item-click handler reads this field, not a local,
     * when it redraws.
     */
    private YDY_PickerAdapter adapter;
    /**
     * Shared by the adapter and both click handlers. Each bean's selected flag is the only
     * selection state.
     */
    private ArrayList<PickerBean> dataList;
    private static final int MARGIN_DEFAULT = 40;
    /**
     * Type codes choose the title in setText. Only TYPE_USER_CHARM_PART also changes behaviour,
     * switching to multi-select.
     */
    public static final int TYPE_USER_AGE = 2001;
    public static final int TYPE_USER_EDUCATION = 2002;
    public static final int TYPE_USER_MARRIAGE = 2003;
    public static final int TYPE_USER_HEIGHT = 2004;
    public static final int TYPE_USER_INCOME = 2005;
    public static final int TYPE_USER_HOUSE = 2006;
    public static final int TYPE_USER_CHARM_PART = 2007;
    public static final int TYPE_USER_BLOOD_TYPE = 2008;
    public static final int TYPE_USER_MARRIAGE_AFTER = 2009;
    public static final int TYPE_USER_MARRIAGE_BEFORE = 2010;
    public static final int TYPE_CHARGE = 2011;

    public static final int TYPE_CD_LOCATION = 1001;
    public static final int TYPE_CD_AGE = 1002;
    public static final int TYPE_CD_HEIGHT = 1003;
    public static final int TYPE_CD_EDUCATION = 1004;
    public static final int TYPE_CD_INCOME = 1005;


    public PickerDialog(@NonNull Context context) {
        super(context);
        init(context);
    }

    public PickerDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }


    /**
     * Shows the dialog during construction, with outside taps not cancelling it, so the window
     * exists before setDataAndEvent sizes it and sets its content.
     */
    private void init(Context context) {
        this.mContext = context;
        setCanceledOnTouchOutside(false);
        show();

    }


    /**
     * A null list dismisses the dialog the constructor showed. An empty list shows an empty picker
     * whose confirm does nothing. The listener must be non-null once a selection can be confirmed.
     */
    public void setDataAndEvent(final int type, final List<String> list, final OnClickEvent listener) {
        if (list == null) {
            dismiss();
            return;
        }
        // Shows the dialog again in case it was dismissed. This also keeps show() ahead of
        // setContentView, so the inflated view replaces AlertDialog's own layout.
        show();
        dataList = new ArrayList<>();
        for (String s : list) {
            PickerBean bean = new PickerBean();
            bean.setContent(s);
            dataList.add(bean);
        }
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View inflate = inflater.inflate(R.layout.dialog_picker, null);
        TextView title = (TextView) inflate.findViewById(R.id.dialog_title);
        setText(type, title);
        View close = inflate.findViewById(R.id.dialog_close);
        View confirm = inflate.findViewById(R.id.dialog_confirm);
        final RecyclerView recycler = (RecyclerView) inflate.findViewById(R.id.dialog_recycler);
        // The boolean tells the adapter whether several items may be selected at once.
        adapter = new YDY_PickerAdapter(mContext, type == TYPE_USER_CHARM_PART, dataList, new OnItemClickHandler() {
            @Override
            public void onItemClick(int pos) {
                // Multi-select toggles the tapped item. Single-select clears every flag and then
                // sets the tapped one, so exactly one item stays selected.
                if (type == TYPE_USER_CHARM_PART) {
                    boolean selected = dataList.get(pos).isSelected();
                    dataList.get(pos).setSelected(!selected);
                } else {
                    for (int i = 0; i < dataList.size(); i++) {
                        dataList.get(i).setSelected(false);
                    }
                    dataList.get(pos).setSelected(true);
                }
                adapter.notifyDataSetChanged();
            }
        });
        recycler.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
        recycler.setAdapter(adapter);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //这里额外设置type值。
                if (type == TYPE_USER_CHARM_PART) {
                    StringBuilder ret = new StringBuilder();
                    for (int i = 0; i < dataList.size(); i++) {
                        if (dataList.get(i).isSelected()) {
                            ret.append(dataList.get(i).getContent() + "、");
                        }
                    }
                    if (ret.toString().length() > 0) {
                        listener.onConfirm(type, ret.subSequence(0, ret.toString().length() - 1).toString());
                        dismiss();
                    } else {
                        return;
                    }
                } else {
                    // Reports only the first selected item. With none selected the click does
                    // nothing and the dialog stays open.
                    for (int i = 0; i < dataList.size(); i++) {
                        if (dataList.get(i).isSelected()) {
                            listener.onConfirm(type, dataList.get(i).getContent());
                            dismiss();
                            break;
                        }
                    }
                }
            }
        });

        setMargin();
        setContentView(inflate);
    }

    /**
     * A type not listed here leaves the title from the layout.
     */
    private void setText(int type, TextView title) {
        switch (type) {
            case TYPE_USER_AGE:
                title.setText("修改年龄");
                break;
            case TYPE_USER_EDUCATION:
                title.setText("修改学历");
                break;
            case TYPE_USER_MARRIAGE:
                title.setText("修改婚姻状况");
                break;
            case TYPE_USER_HEIGHT:
                title.setText("修改身高");
                break;
            case TYPE_USER_INCOME:
                title.setText("修改月收入");
                break;
            case TYPE_USER_HOUSE:
                title.setText("修改住房情况");
                break;
            case TYPE_USER_CHARM_PART:
                title.setText("修改魅力部位");
                break;
            case TYPE_USER_BLOOD_TYPE:
                title.setText("修改血型");
                break;
            case TYPE_USER_MARRIAGE_AFTER:
                title.setText("修改婚后与父母同居");
                break;
            case TYPE_USER_MARRIAGE_BEFORE:
                title.setText("婚前同居");
                break;
            case TYPE_CHARGE:
                title.setText("选择爱心数量");
                break;
            case TYPE_CD_LOCATION:
                title.setText("修改所在地");
                break;
            case TYPE_CD_AGE:
                title.setText("修改年龄");
                break;
            case TYPE_CD_HEIGHT:
                title.setText("修改身高");
                break;
            case TYPE_CD_EDUCATION:
                title.setText("修改最低学历");
                break;
            case TYPE_CD_INCOME:
                title.setText("修改最低收入");
                break;
        }
    }

    /**
     * hide() dismisses the dialog instead of only hiding its window, so any hide call tears the
     * dialog down.
     */
    @Override
    public void hide() {
        dismiss();
    }

    /**
     * Sets the width to the screen width minus 40dp worth of pixels and lets the height wrap the
     * content. It does nothing when any part of the window chain is null.
     */
    private void setMargin() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (wm == null || wm.getDefaultDisplay() == null || getWindow() == null || getWindow().getAttributes() == null) {
            return;
        }
        wm.getDefaultDisplay().getMetrics(dm);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = dm.widthPixels - FormatUtil.Dp2Px(mContext, MARGIN_DEFAULT);//设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
    }

    /**
     * content is the selected item's text, or for TYPE_USER_CHARM_PART the joined selection.
     */
    public interface OnClickEvent {
        void onConfirm(int type, String content);
    }
}
