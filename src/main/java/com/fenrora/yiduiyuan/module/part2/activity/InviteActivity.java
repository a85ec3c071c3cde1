/*
 * Shows the invite-friends screen: a reward ladder driven by the number of successful invites, a
 * paged list of invited users whose rewards can be claimed, and a rotating banner of recent reward
 * claims. initView wires the views, then asks UserPresenter for the invite totals and the first
 * list page; both results come back through success or failed. Share buttons, tier tips and list
 * rows all lead to shareToMiniWX, which picks a random share entry, loads its image and sends a
 * mini-program card to a WeChat chat. A claim goes through the socket client in getInviteReward.
 * Its reply is posted as a CustomEvent to onEvent on the main thread, which updates the row and
 * the successful-invite count.
 */
package com.fenrora.yiduiyuan.module.part2.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.adapter.YDY_InviteMoneyListAdapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.Share;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.net.ImageTask;
import com.fenrora.yiduiyuan.response.shortResponse.InviteMoneyResponse;
import com.fenrora.yiduiyuan.response.shortResponse.InviteNumResponse;
import com.fenrora.yiduiyuan.response.socketResponse.Reward;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.FileUtil;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ParseErrorUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.InviteTipDialog;
import com.fenrora.yiduiyuan.widget.WrapContentLinearLayoutManager;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the UserView for its presenter. Code 10026 in success carries the invite totals, and
 * code 10027 carries one page of the invite list.
 */
public class InviteActivity extends BaseActivity implements UserView {
    private static final String TAG = "InviteActivity";
    private TextView text_tip3;
    private TextView text_tip4;
    private TextView text_tip5;
    private TextView text_tip6;
    private TextView text_invite_num;
    private TextView text_invite_money;
    private TextView text_tab1;
    private TextView text_tab2;
    private View layout_tab1;
    private View layout_tab2;
    private RecyclerView recyclerView;
    /**
     * Backing list shared with the adapter. It is changed in place and never replaced, so the
     * adapter always sees the same instance.
     */
    private ArrayList<InviteMoneyResponse.Invites> mList;
    private YDY_InviteMoneyListAdapter adapter;
    /**
     * Number of list pages received so far. It is 0 before the first page arrives, so the next
     * request is always for page index + 1.
     */
    private int index;
    private UserPresenter userPresenter;
    private View layout_tab2_empty;
    /**
     * True while a list page request is outstanding. getData sets it, and success or failed clears
     * it.
     */
    private boolean loading;
    /**
     * Becomes false once a page returns fewer than 20 rows, which ends scroll-triggered paging.
     */
    private boolean canLoad;
    private InviteTipDialog tipDialog;
    private ConstraintLayout layout_11;
    private ConstraintLayout layout_12;
    private ConstraintLayout layout_13;
    private ConstraintLayout layout_21;
    private ConstraintLayout layout_22;
    private ConstraintLayout layout_23;
    private ConstraintLayout layout_31;
    private ConstraintLayout layout_32;
    private ConstraintLayout layout_41;
    /**
     * Count of successful invites from the server. It is raised locally when a claimed row reaches
     * reward stage 3, and it selects the tier in formatTotalNum, in changeActive and for the
     * stage-2 claim amount.
     */
    private int successNum;
    private View image_tag4;
    private View line_tag;
    private ArrayList<Share> shareList;
    /**
     * Row whose reward is being claimed. Only a tap on a claimable row sets it; every other share
     * path clears it, so event 24003 claims only for that row.
     */
    private InviteMoneyResponse.Invites curInvites;
    private View layout_dialog;
    private TextView dialog_item_tip2;
    private View newsContainer;
    private TextView newsText;
    private ArrayList<InviteNumResponse.InviteNews> newsList;
    /**
     * Running count of news items shown by the banner. It is taken modulo the list size, so it
     * wraps instead of indexing past the end.
     */
    private int position;

    /**
     * Drives the news banner as a two-message loop on the thread that builds the activity. Message
     * 0 slides the text out upward; message 1 swaps in the next item, slides it in from below and
     * schedules message 0 again. Each cycle takes 500 ms out, 500 ms in and a 3000 ms hold, and
     * the loop only stops when onDestroy removes pending messages.
     */
    private Handler newsHanler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    ObjectAnimator animator = ObjectAnimator.ofFloat(newsText, "translationY", 0, -newsText.getHeight());
                    animator.setDuration(500);
                    animator.start();
                    // Waits the same 500 ms as the slide-out animation, so the text is swapped
                    // only after it has left view.
                    newsHanler.sendEmptyMessageDelayed(1, 500);
                    break;
                case 1:
                    // With 3 news items and position 2 before this step, position becomes 3, and 3
                    // % 3 shows item 0 again.
                    position++;
                    newsText.setText(String.format("%s刚刚领取了邀请奖励%s元", newsList.get(position % newsList.size()).getName(), FormatUtil.formatMoney(newsList.get(position % newsList.size()).getAmount(), "", false)));
                    // Starts one text height below and moves to 0, so the new item rises into
                    // place.
                    ObjectAnimator animator1 = ObjectAnimator.ofFloat(newsText, "translationY", newsText.getHeight(), 0);
                    animator1.setDuration(500);
                    animator1.start();
                    newsHanler.sendEmptyMessageDelayed(0, 3000);
                    break;
            }
        }
    };


    /**
     * Fills the tier banner from the successful-invite count: the current per-invite amount, the
     * next tier's amount, and the first and last invite positions of the current tier. The bounds
     * are exclusive upper bounds, so a count of 2 already falls in the 4.5 tier and shows
     * positions 3 to 5. A count of 6000 or more matches no branch and leaves the texts as they
     * were.
     */
    private void formatTotalNum(int newSuccessNum) {
        if (newSuccessNum < 2) {
            text_tip3.setText("当前奖励区间：4元/位");
            text_tip4.setText("4.5元/位");
            text_tip5.setText("第1位");
            text_tip6.setText("第2位");
        } else if (newSuccessNum < 5) {
            text_tip3.setText("当前奖励区间：4.5元/位");
            text_tip4.setText("5元/位");
            text_tip5.setText("第3位");
            text_tip6.setText("第5位");
        } else if (newSuccessNum < 20) {
            text_tip3.setText("当前奖励区间：5元/位");
            text_tip4.setText("5.5元/位");
            text_tip5.setText("第6位");
            text_tip6.setText("第20位");
        } else if (newSuccessNum < 100) {
            text_tip3.setText("当前奖励区间：5.5元/位");
            text_tip4.setText("6元/位");
            text_tip5.setText("第21位");
            text_tip6.setText("第100位");
        } else if (newSuccessNum < 500) {
            text_tip3.setText("当前奖励区间：6元/位");
            text_tip4.setText("6.5元/位");
            text_tip5.setText("第101位");
            text_tip6.setText("第500位");
        } else if (newSuccessNum < 1000) {
            text_tip3.setText("当前奖励区间：6.5元/位");
            text_tip4.setText("11元/位");
            text_tip5.setText("第501位");
            text_tip6.setText("第1000位");
        } else if (newSuccessNum < 2000) {
            text_tip3.setText("当前奖励区间：11元/位");
            text_tip4.setText("11.5元/位");
            text_tip5.setText("第1001位");
            text_tip6.setText("第2000位");
        } else if (newSuccessNum < 4000) {
            text_tip3.setText("当前奖励区间：11.5元/位");
            text_tip4.setText("12元/位");
            text_tip5.setText("第2001位");
            text_tip6.setText("第4000位");
        } else if (newSuccessNum < 6000) {
            text_tip3.setText("当前奖励区间：12元/位");
            text_tip4.setText("12元/位");
            text_tip5.setText("第4001位");
            text_tip6.setText("第6000位");
        }
    }

    /**
     * Shows the cumulative reward for num invites as a piecewise sum. Each branch starts from the
     * total at the previous tier's upper bound and adds (num minus that bound) times the tier
     * rate; for num = 7 that is 21.5 + (7 - 5) * 5 = 31.5. Unlike formatTotalNum, the bounds are
     * inclusive and the caller passes the total count. Only the first branch uses integer
     * arithmetic, so 2 shows as 8 while 4 shows as 17.0.
     */
    private void formatTotalNum2(int num) {
        if (num <= 2) {
            text_invite_money.setText(String.format("%s", num * 4));
        } else if (num <= 5) {
            text_invite_money.setText(String.format("%s", 8 + ((num - 2) * 4.5)));
        } else if (num <= 20) {
            text_invite_money.setText(String.format("%s", 21.5 + ((num - 5) * 5)));
        } else if (num <= 100) {
            text_invite_money.setText(String.format("%s", 96.5 + ((num - 20) * 5.5)));
        } else if (num <= 500) {
            text_invite_money.setText(String.format("%s", 536.5 + ((num - 100) * 6.0)));
        } else if (num <= 1000) {
            text_invite_money.setText(String.format("%s", 2936.5 + ((num - 500) * 6.5)));
        } else if (num <= 2000) {
            text_invite_money.setText(String.format("%s", 6186.5 + ((num - 1000) * 11.0)));
        } else if (num <= 4000) {
            text_invite_money.setText(String.format("%s", 17186.5 + ((num - 2000) * 11.5)));
        } else if (num <= 6000) {
            text_invite_money.setText(String.format("%s", 40186.5 + ((num - 4000) * 12.0)));
        }
    }

    /**
     * Highlights tier cells cumulatively, adding one cell per tier in the order 11, 12, 13, 23,
     * 22, 21, 31, 32, 41; this matches tip types 1 to 9 in initView. changeLayout only ever
     * applies the active style, so cells highlighted earlier stay highlighted. The tag and line
     * colour mark a count past its tier's lower bound and are hidden exactly at 0, 2, 5, 20, 100,
     * 500, 1000, 2000 and 4000. For example, successNum 3 lights cells 11 and 12 and shows the
     * tag.
     */
    private void changeActive() {
        if (successNum < 2) {
            changeLayout(layout_11);
            if (successNum >= 1) {
                image_tag4.setVisibility(View.VISIBLE);
                line_tag.setBackgroundColor(getResources().getColor(R.color.back_btn_second));
            } else {
                line_tag.setBackgroundColor(getResources().getColor(R.color.color_user_info_tag2));
                image_tag4.setVisibility(View.GONE);
            }
        } else if (successNum < 5) {
            changeLayout(layout_11);
            changeLayout(layout_12);
            if (successNum >= 3) {
                image_tag4.setVisibility(View.VISIBLE);
                line_tag.setBackgroundColor(getResources().getColor(R.color.back_btn_second));
            } else {
                line_tag.setBackgroundColor(getResources().getColor(R.color.color_user_info_tag2));
                image_tag4.setVisibility(View.GONE);
            }
        } else if (successNum < 20) {
            changeLayout(layout_11);
            changeLayout(layout_12);
            changeLayout(layout_13);
            if (successNum >= 6) {
                image_tag4.setVisibility(View.VISIBLE);
                line_tag.setBackgroundColor(getResources().getColor(R.color.back_btn_second));
            } else {
                line_tag.setBackgroundColor(getResources().getColor(R.color.color_user_info_tag2));
                image_tag4.setVisibility(View.GONE);
            }
        } else if (successNum < 100) {
            changeLayout(layout_11);
            changeLayout(layout_12);
            changeLayout(layout_13);
            changeLayout(layout_23);
            if (successNum >= 21) {
                image_tag4.setVisibility(View.VISIBLE);
                line_tag.setBackgroundColor(getResources().getColor(R.color.back_btn_second));
            } else {
                line_tag.setBackgroundColor(getResources().getColor(R.color.color_user_info_tag2));
                image_tag4.setVisibility(View.GONE);
            }
        } else if (successNum < 500) {
            changeLayout(layout_11);
            changeLayout(layout_12);
            changeLayout(layout_13);
            changeLayout(layout_23);
            changeLayout(layout_22);

            if (successNum >= 101) {
                image_tag4.setVisibility(View.VISIBLE);
                line_tag.setBackgroundColor(getResources().getColor(R.color.back_btn_second));
            } else {
                line_tag.setBackgroundColor(getResources().getColor(R.color.color_user_info_tag2));
                image_tag4.setVisibility(View.GONE);
            }
        } else if (successNum < 1000) {
            changeLayout(layout_11);
            changeLayout(layout_12);
            changeLayout(layout_13);
            changeLayout(layout_23);
            changeLayout(layout_22);

            changeLayout(layout_21);
            if (successNum >= 501) {
                image_tag4.setVisibility(View.VISIBLE);
                line_tag.setBackgroundColor(getResources().getColor(R.color.back_btn_second));
            } else {
                line_tag.setBackgroundColor(getResources().getColor(R.color.color_user_info_tag2));
                image_tag4.setVisibility(View.GONE);
            }
        } else if (successNum < 2000) {
            changeLayout(layout_11);
            changeLayout(layout_12);
            changeLayout(layout_13);
            changeLayout(layout_23);
            changeLayout(layout_22);
            changeLayout(layout_21);
            changeLayout(layout_31);
            if (successNum >= 1001) {
                image_tag4.setVisibility(View.VISIBLE);
                line_tag.setBackgroundColor(getResources().getColor(R.color.back_btn_second));
            } else {
                line_tag.setBackgroundColor(getResources().getColor(R.color.color_user_info_tag2));
                image_tag4.setVisibility(View.GONE);
            }
        } else if (successNum < 4000) {
            changeLayout(layout_11);
            changeLayout(layout_12);
            changeLayout(layout_13);
            changeLayout(layout_23);
            changeLayout(layout_22);
            changeLayout(layout_21);
            changeLayout(layout_31);
            changeLayout(layout_32);
            if (successNum >= 2001) {
                image_tag4.setVisibility(View.VISIBLE);
                line_tag.setBackgroundColor(getResources().getColor(R.color.back_btn_second));
            } else {
                line_tag.setBackgroundColor(getResources().getColor(R.color.color_user_info_tag2));
                image_tag4.setVisibility(View.GONE);
            }
        } else if (successNum < 6000) {
            changeLayout(layout_11);
            changeLayout(layout_12);
            changeLayout(layout_13);
            changeLayout(layout_23);
            changeLayout(layout_22);
            changeLayout(layout_21);
            changeLayout(layout_31);
            changeLayout(layout_32);
            changeLayout(layout_41);
            if (successNum >= 4001) {
                image_tag4.setVisibility(View.VISIBLE);
                line_tag.setBackgroundColor(getResources().getColor(R.color.back_btn_second));
            } else {
                line_tag.setBackgroundColor(getResources().getColor(R.color.color_user_info_tag2));
                image_tag4.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Relies on each tier cell holding an ImageView first and three TextViews after it, in that
     * child order; any other layout makes these casts throw. The span ends at length minus 1, so
     * every character of the description except the last turns yellow.
     */
    private void changeLayout(ConstraintLayout layout) {
        ImageView image = (ImageView) layout.getChildAt(0);
        TextView num = (TextView) layout.getChildAt(1);
        TextView desc = (TextView) layout.getChildAt(2);
        TextView money = (TextView) layout.getChildAt(3);
        num.setTextColor(getResources().getColor(R.color.invite_top));
        desc.setTextColor(Color.WHITE);
        num.setBackgroundResource(R.drawable.icon_shape1);
        FormatUtil.setSpanColor(desc, desc.getText().toString(), 0, desc.getText().toString().length() - 1, Color.YELLOW);
        image.setImageResource(R.drawable.reward_yes);
        money.setTextColor(Color.WHITE);
    }

    @Override
    public void success(int code, Object data) {
        switch (code) {
            case 10026:
                // A data object of any other type is ignored for this code.
                if (data instanceof InviteNumResponse) {
                    InviteNumResponse response = (InviteNumResponse) data;
                    int num = response.getTotalNum();
                    text_invite_num.setText(String.format("%s", num));
                    successNum = response.getSuccessNum();
                    // The tier texts and cell highlights use the successful count, while the money
                    // total uses the total count.
                    formatTotalNum(successNum);
                    formatTotalNum2(num);
                    changeActive();

                    // Without news the banner is hidden and the handler loop never starts.
                    if (response.getInviteNews() != null && response.getInviteNews().size() > 0) {
                        startAnim(response.getInviteNews());
                    } else {
                        newsContainer.setVisibility(View.GONE);
                    }
                }
                break;

            case 10027:
                if (data instanceof InviteMoneyResponse) {
                    loading = false;
                    // index counts pages received, so it reaches 1 on the first page, which
                    // replaces whatever the list held.
                    index++;
                    InviteMoneyResponse response = (InviteMoneyResponse) data;
                    if (index == 1) {
                        mList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    if (response.getInvites() != null) {
                        // 20 is treated as the page size, so a short page means there are no
                        // further pages. A null invite list leaves canLoad unchanged.
                        if (response.getInvites().size() < 20) {
                            canLoad = false;
                        } else {
                            canLoad = true;
                        }
                        mList.addAll(response.getInvites());
                    }
                    adapter.notifyDataSetChanged();
                    // The empty view is shown only when no page so far has produced a row.
                    if (mList.size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        layout_tab2_empty.setVisibility(View.VISIBLE);
                    } else {
                        layout_tab2_empty.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    @Override
    public void failed(String message) {
        // Clearing loading lets the next idle scroll at the list end ask for the same page again,
        // since index was not advanced.
        loading = false;
        ToastUtil.show(this, message);
    }

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, InviteActivity.class));
    }

    @Override
    public int layoutResId() {
        return R.layout.activity_invite;
    }

    @Override
    protected void setFitsSystemWindows(boolean fit) {
        // Ignores the requested value and always passes false to the base class.
        super.setFitsSystemWindows(false);
    }

    @Override
    public void parseIntent() {

    }

    /**
     * Only 1 and 2 are handled. Each swaps the selected tab background and shows that tab's
     * content pane.
     */
    private void changeTab(int index) {
        switch (index) {
            case 1:
                text_tab1.setBackgroundResource(R.drawable.bg_invite_selected);
                text_tab2.setBackgroundResource(R.drawable.bg_invite_unselected);
                layout_tab1.setVisibility(View.VISIBLE);
                layout_tab2.setVisibility(View.GONE);
                break;
            case 2:
                text_tab1.setBackgroundResource(R.drawable.bg_invite_unselected);
                text_tab2.setBackgroundResource(R.drawable.bg_invite_selected);
                layout_tab1.setVisibility(View.GONE);
                layout_tab2.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Binds a tier cell so a tap hands the tip dialog the cell's tier type and a confirm callback.
     * Confirming shares without claiming, so curInvites is cleared first to keep event 24003 from
     * claiming for an earlier row.
     */
    private void init233(View v, int type) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.setDataAndEvent(0, type, new InviteTipDialog.OnClickEvent() {
                    @Override
                    public void onConfirm(Object object) {
                        curInvites = null;
                        shareToMiniWX();
                    }
                });
            }
        });
    }

    /**
     * Copies the news into a new list for the handler to read, shows item 0 at once, and starts
     * the loop with message 0 after 1000 ms. The list must be non-empty, which the caller checks.
     */
    private void startAnim(ArrayList<InviteNumResponse.InviteNews> newsList) {
        this.newsList = new ArrayList<>();
        this.newsList.addAll(newsList);
        newsText.setText(String.format("%s刚刚领取了邀请奖励%s元", this.newsList.get(0).getName(), FormatUtil.formatMoney(this.newsList.get(0).getAmount(), "", false)));
        newsHanler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public void initView() {
        newsContainer = findViewById(R.id.a1);
        newsText = findViewById(R.id.t1);

        layout_dialog = findViewById(R.id.layout_dialog);
        // Setting even a null listener makes the overlay clickable, so taps on it are consumed
        // instead of reaching the views below.
        layout_dialog.setOnClickListener(null);
        dialog_item_tip2 = findViewById(R.id.dialog_item_tip2);
        View dialog_cancel = findViewById(R.id.dialog_cancel);
        View dialog_confirm = findViewById(R.id.dialog_confirm);
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_dialog.setVisibility(View.GONE);
            }
        });
        dialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares with curInvites still set to the tapped row, so the later 24003 event
                // claims that row's reward.
                shareToMiniWX();
                layout_dialog.setVisibility(View.GONE);
            }
        });

        tipDialog = new InviteTipDialog(this);

        layout_11 = findViewById(R.id.layout_11);
        layout_12 = findViewById(R.id.layout_12);
        layout_13 = findViewById(R.id.layout_13);
        layout_21 = findViewById(R.id.layout_21);
        layout_22 = findViewById(R.id.layout_22);
        layout_23 = findViewById(R.id.layout_23);
        layout_31 = findViewById(R.id.layout_31);
        layout_32 = findViewById(R.id.layout_32);
        layout_41 = findViewById(R.id.layout_41);

        // The type numbers follow the highlight order of changeActive, not the cell ids: layout_23
        // is 4 and layout_21 is 6.
        init233(layout_11, 1);
        init233(layout_12, 2);
        init233(layout_13, 3);
        init233(layout_21, 6);
        init233(layout_22, 5);
        init233(layout_23, 4);
        init233(layout_31, 7);
        init233(layout_32, 8);
        init233(layout_41, 9);

        text_tip3 = findViewById(R.id.text_tip3);
        text_tip4 = findViewById(R.id.text_tip4);
        text_tip5 = findViewById(R.id.text_tip5);
        text_tip6 = findViewById(R.id.text_tip6);
        image_tag4 = findViewById(R.id.image_tag4);
        line_tag = findViewById(R.id.line_tag);

        text_invite_num = findViewById(R.id.text_invite_num);
        text_invite_money = findViewById(R.id.text_invite_money);
        text_tab1 = findViewById(R.id.text_tab1);
        text_tab2 = findViewById(R.id.text_tab2);
        layout_tab1 = findViewById(R.id.layout_tab1);
        layout_tab2 = findViewById(R.id.layout_tab2);
        text_tab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTab(1);
            }
        });
        text_tab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTab(2);
            }
        });
        layout_tab2_empty = findViewById(R.id.layout_tab2_empty);
        recyclerView = findViewById(R.id.recyclerView);
        mList = new ArrayList<>();
        // Only the fourth handler acts; the other three are empty.
        adapter = new YDY_InviteMoneyListAdapter(this, mList, new OnItemClickHandler() {
            @Override
            public void onItemClick(int pos) {

            }
        }, new OnItemClickHandler() {
            @Override
            public void onItemClick(int pos) {

            }
        }, new OnItemClickHandler() {
            @Override
            public void onItemClick(int pos) {

            }
        }, new OnItemClickHandler() {
            @Override
            public void onItemClick(int pos) {
                InviteMoneyResponse.Invites invites = mList.get(pos);
                // A row whose reward is below its achieve value is treated as claimable. The
                // overlay shows the amount for its current reward value, and the amount for value
                // 2 steps up with successNum in the same tiers as formatTotalNum. Any other row
                // goes straight to sharing with nothing to claim.
                if (invites.getReward() < invites.getAchieve()) {
                    curInvites = invites;
                    switch (invites.getReward()) {
                        case 0:
                            dialog_item_tip2.setText("2元");
                            break;

                        case 1:
                            dialog_item_tip2.setText("1元");
                            break;

                        case 2:
                            if (successNum < 2) {
                                dialog_item_tip2.setText("1元");
                            } else if (successNum < 5) {
                                dialog_item_tip2.setText("1.5元");
                            } else if (successNum < 20) {
                                dialog_item_tip2.setText("2元");
                            } else if (successNum < 100) {
                                dialog_item_tip2.setText("2.5元");
                            } else if (successNum < 500) {
                                dialog_item_tip2.setText("3元");
                            } else if (successNum < 1000) {
                                dialog_item_tip2.setText("3.5元");
                            } else if (successNum < 2000) {
                                dialog_item_tip2.setText("8元");
                            } else if (successNum < 4000) {
                                dialog_item_tip2.setText("8.5元");
                            } else if (successNum < 6000) {
                                dialog_item_tip2.setText("9元");
                            }
                            break;
                    }
                    layout_dialog.setVisibility(View.VISIBLE);
                } else {
                    curInvites = null;
                    shareToMiniWX();
                }
            }
        });
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Loads the next page on idle only when the last row is visible, the list is
                // non-empty, no request is in flight and the last page was full.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof WrapContentLinearLayoutManager) {
                        WrapContentLinearLayoutManager manager = (WrapContentLinearLayoutManager) layoutManager;
                        if (manager.findLastVisibleItemPosition() == mList.size() - 1 && mList.size() > 0) {
                            if (!loading) {
                                Log.d(TAG, "onScrollStateChanged: =========");
                                if (canLoad) {
                                    getData();
                                }
                            }
                        }
                    }
                }
            }
        });

        View layout_header = findViewById(R.id.layout_header);
        View header_back = findViewById(R.id.header_back);
        TextView header_title = findViewById(R.id.header_title);
        layout_header.setBackgroundColor(getResources().getColor(R.color.navigation_header));
        header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        header_title.setText("邀请好友");

        View btn_invite1 = findViewById(R.id.btn_invite1);
        View btn_invite2 = findViewById(R.id.btn_invite2);
        View btn_invite3 = findViewById(R.id.btn_invite3);
        TextView text_share_reward_tip = findViewById(R.id.text_share_reward_tip);
        TextView text_tip1 = findViewById(R.id.text_tip1);
        TextView text_tip2 = findViewById(R.id.text_tip2);

        initShareEvent(btn_invite1);
        initShareEvent(btn_invite2);
        initShareEvent(btn_invite3);

        // The two numbers bound the highlighted span by character index.
        FormatUtil.setSpanColor(text_share_reward_tip, "好友充值，您将获得相应充值金额的10%现金返现。", 16, 23, getResources().getColor(R.color.rank_title_back_month));
        FormatUtil.setSpanColor(text_tip1, "分享到三个以上微信群，成功邀请几率提升200%。", 13, getResources().getColor(R.color.rank_title_back_month));
        FormatUtil.setSpanColor(text_tip2, "好友充值更有10%现金可领。", 9, getResources().getColor(R.color.rank_title_back_month));

        // The view is attached before the two requests below, since their results come back
        // through success and failed.
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);

        // Pairs with the unregister in onDestroy; onEvent receives nothing before this point.
        EventBus.getDefault().register(this);
        userPresenter.getInviteNum();
        getData();
    }

    /**
     * The next page is asked for and index is increased only when it arrives, so the first call
     * asks for page 1 and a failed page is asked for again. loading blocks further
     * scroll-triggered requests until success or failure clears it.
     */
    private void getData() {
        loading = true;
        userPresenter.getInviteMoneyList(index + 1);
    }

    @Override
    protected void onDestroy() {
        userPresenter.detachView();
        // Removing all pending messages stops the banner loop, which would otherwise keep
        // reposting itself and updating the views after destruction.
        newsHanler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Plain invite buttons share without claiming, so curInvites is cleared first.
     */
    private void initShareEvent(View v) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curInvites = null;
                shareToMiniWX();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent event) {
        switch (event.getType()) {
            case 24003:
                if (curInvites != null) {
                    // 24003 leads to a claim only when a row tap has set curInvites; shares from
                    // buttons and tier cells leave it null.
                    getInviteReward(curInvites.getUid());
                }
                break;

            case 20018:
                ToastUtil.show(this, "奖励领取成功");
                // This local index shadows the page counter field, which stays untouched. -1 means
                // no row carries the claimed uid.
                int index = -1;
                for (int i = 0; i < mList.size(); i++) {
                    if (event.getContent().equals(mList.get(i).getUid())) {
                        index = i;
                        int reward = mList.get(index).getReward();
                        reward++;
                        // Reaching 3 counts the invite as successful, so the count and tier
                        // display move on. For example, reward 2 becomes 3, successNum 4 becomes
                        // 5, and the banner shows the 5 tier with positions 6 to 20.
                        if (reward == 3) {
                            successNum++;
                            formatTotalNum(successNum);
                            changeActive();
                        }
                        mList.get(index).setReward(reward);
                        // Only the first row with a matching uid is updated.
                        break;
                    }
                }
                if (index != -1) {
                    adapter.notifyItemChanged(index);
                }
                break;

            case 20019:
                ToastUtil.show(this, event.getContent());
                break;
        }
    }

    /**
     * Needs the WeChat app installed; without it only a toast is shown. It uses the
     * application-wide share list when present, otherwise parses the bundled raw resource. It then
     * picks a random entry and loads its image through ImageTask, and share runs from the load
     * callback.
     */
    public void shareToMiniWX() {
        IWXAPI wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        boolean isWXAppInstalled = wxApi.isWXAppInstalled();
        if (!isWXAppInstalled) {
            ToastUtil.show(this, "请先安装微信客户端");
        } else {
            if (XQApplication.shareList == null) {
                // parseShare fills only this activity's list, so each call re-reads the resource
                // while the application list is null.
                parseShare();
            } else {
                shareList = XQApplication.shareList;
            }
            // nextInt needs a non-empty list; with 4 entries it picks an index from 0 to 3.
            Share item = shareList.get(new Random().nextInt(shareList.size()));
            Log.d(TAG, "shareToMiniWX: image path == https://a-cdn.example/pic/avatar/" + item.getImg());
            new ImageTask("https://a-cdn.example/pic/avatar/" + item.getImg(), new ImageTask.ImageLoadListener() {
                @Override
                public void onImageLoaded(Bitmap bitmap) {
                    share(item, bitmap);
                }
            }).execute();
        }
    }

    private void share(final Share item, Bitmap bitmap) {
        // A failed image load passes null, and then nothing is sent.
        if (bitmap != null) {
            WXMiniProgramObject miniProject = new WXMiniProgramObject();
            miniProject.webpageUrl = "http://www.qq.com";
            miniProject.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
            miniProject.userName = "YOUR_MINI_PROGRAM_USERNAME";
            // The mini-program opens its index page with the stored invite code and the chosen
            // share id as query parameters.
            miniProject.path = "pages/index/index?inviteCode=" + Preference.getString(this, "inviteCode") + "&shareId=" + item.getId();

            WXMediaMessage miniMessage = new WXMediaMessage(miniProject);
            miniMessage.title = item.getContent();

            // Scale the image down for the message thumbnail
            Bitmap bmp = Bitmap.createScaledBitmap(bitmap, 300, 240, true);
            Log.d(TAG, "share:size== " + bmp.getByteCount());
            // createScaledBitmap can return the source itself when the size already matches, so
            // the original is recycled only when a new bitmap was made.
            if (bmp != bitmap) {
                bitmap.recycle();
            }
            miniMessage.thumbData = FileUtil.parseBmpToBytes(bmp);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the request's transaction id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = miniMessage;
            // WXSceneSession sends the card to a chat rather than to the public feed.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            Log.d(TAG, "shareToMiniWX: " + req.toString());

            IWXAPI wxApi = WXAPIFactory.createWXAPI(InviteActivity.this, "YOUR_WECHAT_APP_ID");
            wxApi.sendReq(req);

            // Saves invite under key_share_tag once the request has been handed to the SDK.
            Preference.saveString(this, "key_share_tag", "invite");
        }
    }

    /**
     * Reads the whole raw resource with a single read sized by available(), then converts each
     * JSON array element to a Share through Gson. The result goes only into this activity's
     * shareList.
     */
    private void parseShare() {
        try {
            InputStream is = getResources().openRawResource(R.raw.share);
            byte[] buffer;
            try {
                int size = is.available();

                buffer = new byte[size];

                is.read(buffer);
            } finally {
                is.close();
            }

            String result = new String(buffer);
            JSONArray jArray = new JSONArray(result);

            Gson gson = new Gson();
            shareList = new ArrayList<>();
            for (int i = 0; i < jArray.length(); i++) {
                Share item = gson.fromJson(jArray.get(i).toString(), Share.class);
                shareList.add(item);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends the claim to the socket route hall.hallHandler.inviteMoney with the invited user's uid
     * and turns the reply into events. Error 0 posts 20018 with that uid and adds the reward money
     * to the stored money value; any other error posts 20019 with a readable message. Posting
     * through EventBus moves the UI work to onEvent on the main thread.
     */
    private void getInviteReward(String invitedUid) {
        try {
            JSONObject json = new JSONObject();
            json.put("invitedId", invitedUid);
            XQApplication.getClient(this).request("hall.hallHandler.inviteMoney", json.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message msg) {
                    Log.d(TAG, "onData: changeSpeakerHide ==" + msg.getBodyJson().toString());
                    Reward response = new Gson().fromJson(msg.getBodyJson().toString(), Reward.class);
                    if (response.getError() == 0) {
                        EventBus.getDefault().post(new CustomEvent(20018, invitedUid));

                        int totalMoney = response.getReward().getMoney();
                        int localMoney = Preference.getInt(InviteActivity.this, "money");

                        // The stored total grows by the reward: stored 50 plus a reward of 20
                        // saves 70.
                        Preference.saveInt(InviteActivity.this, "money", totalMoney + localMoney);
                    } else {
                        EventBus.getDefault().post(new CustomEvent(20019, ParseErrorUtil.parseError(response.getError())));
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    private void showMoneyDialog() {

    }
}
