/*
 * Loads the trend and one page of its comments in a single getTrendDetail call keyed by the id of
 * the last comment shown, where 0 means the first page. Every answer redraws the trend header and
 * either replaces or extends mList. Replies to the open comment (curComment) page the same way
 * through getCommentDetail and lastReplyId. Each list has a loading flag and a pending flag: a
 * reload asked for while a request is out is recorded and run when the answer or a failure
 * returns. Likes and deletes remember their row in operatePos, and success updates counts locally
 * or reloads.
 */
package com.fenrora.yiduiyuan.module.part1.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.adapter.YDY_TrendCommentAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_TrendCommentDetailAdapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.module.part2.activity.UserDetailPageActivity;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.shortResponse.CommentDetailResponse;
import com.fenrora.yiduiyuan.response.shortResponse.TrendDetailsResponse;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.SoftInputManager;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.CustomTrendPic;
import com.fenrora.yiduiyuan.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;

/**
 * One trend with its comments, 20 a page, older ones loading when the page is scrolled to its end.
 * The box at the bottom comments on the trend; tapping a comment opens its replies above the box,
 * and the box then replies to that comment (or to the reply tapped). The author of a comment, the
 * trend's author and trend admins may delete it.
 */
public class DynamicDetailActivity extends BaseActivity implements UserView {

    /**
     * A page shorter than this marks the end; comments and replies share the value.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Request codes of UserPresenter's trend calls.
     */
    private static final int TREND_DETAIL = 20016, TREND_LIKE = 20017, TREND_DISLIKE = 20018, TREND_DEL = 20019,
            COMMENT_DEL = 20021, REPLY_DEL = 20022, COMMENT_LIKE = 20025, COMMENT_DISLIKE = 20026,
            COMMENT_SEND = 20027, REPLY_SEND = 20028, COMMENT_DETAIL = 20029;

    /**
     * Read from the intent in parseIntent; every trend request uses it.
     */
    private String trendId;
    /**
     * The signed-in user's id from Preference; canDelete and both adapters compare uids against
     * it.
     */
    private String userId;
    /**
     * Read from the key_trend_admin preference; when true, canDelete allows everything.
     */
    private boolean isAdmin;
    private UserPresenter userPresenter;

    /**
     * Null until the first TREND_DETAIL answer, so the header's click handlers check it first;
     * every later page's response replaces it.
     */
    private TrendDetailsResponse trend;
    private ImageView trend_avatar, trend_like_icon;
    private TextView trend_name, trend_time, trend_content, trend_like_count, trend_comment_count;
    private View trend_del, layout_reply;
    private CustomTrendPic trend_pic;
    private TextView reply_title;
    private EditText input_comment;

    private ArrayList<TrendDetailsResponse.Comment> mList;
    private YDY_TrendCommentAdapter adapter;
    /**
     * Id of the last comment loaded; 0 asks for the first page and makes the answer replace mList.
     */
    private long lastCommentId;
    /**
     * loading is true while a detail request is out; canLoad is true when the last page came back
     * full.
     */
    private boolean loading, canLoad;
    /**
     * Whether the first page is to be loaded again once the page in flight returns.
     */
    private boolean refreshPending;

    private ArrayList<CommentDetailResponse.Reply> replyList;
    private YDY_TrendCommentDetailAdapter replyAdapter;
    /**
     * The same kind of cursor as lastCommentId, but for the open comment's replies.
     */
    private long lastReplyId;
    /**
     * Play the roles of loading and canLoad for the reply list.
     */
    private boolean replyLoading, replyCanLoad;
    /**
     * Whether replies are to be loaded again once the request in flight returns.
     */
    private boolean replyPending;

    /**
     * The comment whose replies are open, or null while the box comments on the trend.
     */
    private TrendDetailsResponse.Comment curComment;
    /**
     * The uid the next reply answers.
     */
    private String replyTo;
    /**
     * The row a like or delete request acts on; one request at a time.
     */
    private int operatePos;

    public static void startActivity(Context context, String trendId) {
        Intent intent = new Intent(context, DynamicDetailActivity.class);
        intent.putExtra("trendId", trendId);
        context.startActivity(intent);
    }

    @Override
    public int layoutResId() {
        return R.layout.activity_dynamic_detail;
    }

    @Override
    protected void setFitsSystemWindows(boolean fitsSystemWindows) {
        // Ignores the argument and always passes false.
        super.setFitsSystemWindows(false);
    }

    @Override
    public void parseIntent() {
        trendId = getIntent().getStringExtra("trendId");
    }

    @Override
    public void initView() {
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);
        userId = Preference.getString(this, "userId");
        isAdmin = Preference.getBoolean(this, "key_trend_admin");

        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView header_title = (TextView) findViewById(R.id.header_title);
        header_title.setText("动态详情");

        trend_avatar = (ImageView) findViewById(R.id.trend_avatar);
        trend_name = (TextView) findViewById(R.id.trend_name);
        trend_time = (TextView) findViewById(R.id.trend_time);
        trend_content = (TextView) findViewById(R.id.trend_content);
        trend_pic = (CustomTrendPic) findViewById(R.id.trend_pic);
        trend_like_icon = (ImageView) findViewById(R.id.trend_like_icon);
        trend_like_count = (TextView) findViewById(R.id.trend_like_count);
        trend_comment_count = (TextView) findViewById(R.id.trend_comment_count);
        trend_del = findViewById(R.id.trend_del);
        trend_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trend != null) {
                    UserDetailPageActivity.startActivity(DynamicDetailActivity.this, trend.getUid());
                }
            }
        });
        trend_like_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trend's own like flag decides which call is made; the icon and count change
                // only when success hears back.
                if (trend != null) {
                    if (trend.isLike()) {
                        userPresenter.postTrendDislike(trendId);
                    } else {
                        userPresenter.postTrendLike(trendId);
                    }
                }
            }
        });
        trend_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm("确定删除这条动态吗？", new Runnable() {
                    @Override
                    public void run() {
                        // On success the activity finishes.
                        userPresenter.postTrendDel(trendId);
                    }
                });
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        // The list scrolls with the surrounding NestedScrollView, which is why comment paging
        // hangs on that view's scroll listener rather than on the list.
        recyclerView.setNestedScrollingEnabled(false);
        mList = new ArrayList<>();
        // The four handlers are, in order: a tap on a row (opens its replies), a tap on the
        // author, the like toggle, and delete. Each one checks pos against the list size first.
        adapter = new YDY_TrendCommentAdapter(this, mList, userId, isAdmin,
                new OnItemClickHandler() {
                    @Override
                    public void onItemClick(int pos) {
                        if (pos < mList.size()) {
                            openReplies(mList.get(pos));
                        }
                    }
                },
                new OnItemClickHandler() {
                    @Override
                    public void onItemClick(int pos) {
                        if (pos < mList.size()) {
                            UserDetailPageActivity.startActivity(DynamicDetailActivity.this, mList.get(pos).getUid());
                        }
                    }
                },
                new OnItemClickHandler() {
                    @Override
                    public void onItemClick(int pos) {
                        if (pos < mList.size()) {
                            // Recorded before the request so COMMENT_LIKE or COMMENT_DISLIKE know
                            // which row to update.
                            operatePos = pos;
                            TrendDetailsResponse.Comment comment = mList.get(pos);
                            if (comment.isLike()) {
                                userPresenter.postCommentDislike(comment.get_id());
                            } else {
                                userPresenter.postCommentLike(comment.get_id());
                            }
                        }
                    }
                },
                new OnItemClickHandler() {
                    @Override
                    public void onItemClick(final int pos) {
                        if (pos < mList.size()) {
                            final TrendDetailsResponse.Comment comment = mList.get(pos);
                            // A refused row gets a toast and never reaches the dialog.
                            if (!canDelete(comment.getUid())) {
                                ToastUtil.show(DynamicDetailActivity.this, "只能删除自己的评论");
                                return;
                            }
                            confirm("确定删除这条评论吗？", new Runnable() {
                                @Override
                                public void run() {
                                    // Set only when the user confirms, so cancelling leaves
                                    // operatePos as an earlier request set it.
                                    operatePos = pos;
                                    userPresenter.postCommentDel(comment.get_id());
                                }
                            });
                        }
                    }
                });
        recyclerView.setAdapter(adapter);

        NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.scrollView);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Older comments once the page is scrolled to its end.
                View child = v.getChildAt(0);
                // The end is reached when the visible bottom meets the content's height. Example:
                // with content 3000px, viewport 1200px and scrollY 1800, 3000 >= 3000, so the next
                // page loads if canLoad is set and no request is out.
                if (child != null && scrollY + v.getHeight() >= child.getHeight() && canLoad && !loading) {
                    getData();
                }
            }
        });

        layout_reply = findViewById(R.id.layout_reply);
        reply_title = (TextView) findViewById(R.id.reply_title);
        findViewById(R.id.reply_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeReplies();
            }
        });
        RecyclerView replyRecycler = (RecyclerView) findViewById(R.id.reply_recycler);
        replyRecycler.setLayoutManager(new WrapContentLinearLayoutManager(this));
        replyList = new ArrayList<>();
        // Same handler order as the comment adapter, with null in the like slot.
        replyAdapter = new YDY_TrendCommentDetailAdapter(this, replyList, userId, isAdmin,
                new OnItemClickHandler() {
                    @Override
                    public void onItemClick(int pos) {
                        // Answers that reply's author.
                        if (pos < replyList.size()) {
                            CommentDetailResponse.Reply reply = replyList.get(pos);
                            // The next reply answers this reply's author instead of the comment's,
                            // and the hint names them.
                            replyTo = reply.getUid();
                            input_comment.setHint(String.format("回复 %s", reply.getNickName()));
                        }
                    }
                },
                new OnItemClickHandler() {
                    @Override
                    public void onItemClick(int pos) {
                        if (pos < replyList.size()) {
                            UserDetailPageActivity.startActivity(DynamicDetailActivity.this, replyList.get(pos).getUid());
                        }
                    }
                },
                // Replies cannot be liked.
                null,
                new OnItemClickHandler() {
                    @Override
                    public void onItemClick(final int pos) {
                        if (pos < replyList.size()) {
                            final CommentDetailResponse.Reply reply = replyList.get(pos);
                            if (!canDelete(reply.getUid())) {
                                ToastUtil.show(DynamicDetailActivity.this, "只能删除自己的回复");
                                return;
                            }
                            confirm("确定删除这条回复吗？", new Runnable() {
                                @Override
                                public void run() {
                                    operatePos = pos;
                                    userPresenter.postReplyDel(reply.get_id());
                                }
                            });
                        }
                    }
                });
        replyRecycler.setAdapter(replyAdapter);
        replyRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads only when scrolling stops with the last reply on screen, the list
                // non-empty, the last page full and no reply request out.
                if (replyCanLoad && !replyLoading && replyList.size() > 0 && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager
                            && ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() == replyList.size() - 1) {
                        getReplies();
                    }
                }
            }
        });

        input_comment = (EditText) findViewById(R.id.input_comment);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });

        // First load: lastCommentId becomes 0, and the trend is fetched with its first page of
        // comments.
        refresh();
    }

    /**
     * Whether the user may delete what this uid wrote.
     */
    private boolean canDelete(String uid) {
        // There are three ways to pass: being an admin, being the item's author, or being the
        // trend's author. Example: the trend's author may delete anyone's comment under it. With
        // an empty userId only the admin case can pass, and before the trend loads the third case
        // is false.
        return isAdmin
                || (FormatUtil.isNotEmpty(userId) && userId.equals(uid))
                || (trend != null && FormatUtil.isNotEmpty(userId) && userId.equals(trend.getUid()));
    }

    /**
     * The action runs only on the delete button, before the dialog is dismissed.
     */
    private void confirm(String message, final Runnable action) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                action.run();
                dialog.dismiss();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * The trend and its newest comments again.
     */
    private void refresh() {
        // A reload asked for during a page request is postponed, not dropped: success discards the
        // answer to that request and calls this again.
        if (loading) {
            refreshPending = true;
            return;
        }
        // Resetting the cursor is what makes the answer clear mList before adding.
        lastCommentId = 0;
        getData();
    }

    private void getData() {
        // The scroll listener calls this directly after checking canLoad and loading itself, while
        // refresh goes through its own check.
        loading = true;
        userPresenter.getTrendDetail(trendId, lastCommentId);
    }

    private void openReplies(TrendDetailsResponse.Comment comment) {
        // The box now replies to this comment, by default answering its author.
        curComment = comment;
        replyTo = comment.getUid();
        input_comment.setHint(String.format("回复 %s", comment.getNickName()));
        reply_title.setText(String.format("%s 的评论", comment.getNickName()));
        layout_reply.setVisibility(View.VISIBLE);
        // Cleared right away so the previous comment's replies never show under the new title
        // while loading.
        replyList.clear();
        replyAdapter.setData(replyList);
        lastReplyId = 0;
        getReplies();
    }

    private void closeReplies() {
        // Only the target and the hint are reset; the reply rows stay in replyList until the next
        // openReplies clears them.
        curComment = null;
        replyTo = null;
        input_comment.setHint("说点什么吧");
        layout_reply.setVisibility(View.GONE);
    }

    private void getReplies() {
        // Nothing is loaded while no comment is open. If a request is already out, this call
        // becomes a pending one that runs when that request answers.
        if (curComment != null) {
            if (replyLoading) {
                replyPending = true;
                return;
            }
            replyLoading = true;
            userPresenter.getCommentDetail(curComment.get_id(), lastReplyId);
        }
    }

    /**
     * Comments on the trend, or replies when a comment's replies are open.
     */
    private void send() {
        // Blank or whitespace-only input is refused. The text is cleared only on COMMENT_SEND or
        // REPLY_SEND, so a failed send keeps it.
        String content = input_comment.getText().toString().trim();
        if (content.length() == 0) {
            ToastUtil.show(this, "请输入内容");
            return;
        }
        SoftInputManager.hideSoftInput(this, input_comment);
        // curComment decides the target: a reply with replyTo as the answered uid, or a comment on
        // the trend. Both pass an empty picture list.
        if (curComment != null) {
            userPresenter.postTrendReply(curComment.get_id(), trendId, new ArrayList<String>(), content, replyTo);
        } else {
            userPresenter.postTrendComment(trendId, content, new ArrayList<String>(), null);
        }
    }

    /**
     * Ids arrive as strings; one that is null or not a decimal long gives 0, the same value that
     * stands for the first page.
     */
    private static long idOf(String id) {
        try {
            return Long.parseLong(id);
        } catch (Exception e) {
            return 0;
        }
    }

    private void showTrend() {
        // A full URL is used as it is, and any other name goes under the CDN avatar path. With no
        // avatar, gender 2 gets the girl default and every other value gets the boy default.
        if (FormatUtil.isNotEmpty(trend.getAvatar())) {
            if (trend.getAvatar().startsWith("http")) {
                ImageUtil.showImg(this, trend.getAvatar(), trend_avatar, true);
            } else {
                ImageUtil.showImg(this, "https://cdn.example/user/avatar/v1/" + trend.getAvatar(), trend_avatar, true);
            }
        } else if (trend.getGender() == 2) {
            ImageUtil.showImg(this, R.drawable.default_girl, trend_avatar, true);
        } else {
            ImageUtil.showImg(this, R.drawable.default_boy, trend_avatar, true);
        }
        trend_name.setText(trend.getNickName());
        // Shows the relative time, followed by the location when there is one.
        if (FormatUtil.isNotEmpty(trend.getLocation())) {
            trend_time.setText(String.format("%s | %s", FormatUtil.getChatDistance(trend.getCreateTime()), trend.getLocation()));
        } else {
            trend_time.setText(FormatUtil.getChatDistance(trend.getCreateTime()));
        }
        trend_content.setText(trend.getContent());
        // The picture grid is hidden when the list is null or empty.
        if (trend.getPictures() != null && trend.getPictures().size() > 0) {
            trend_pic.setVisibility(View.VISIBLE);
            trend_pic.setData(trend.getPictures());
        } else {
            trend_pic.setVisibility(View.GONE);
        }
        showTrendLike();
        trend_comment_count.setText(String.format("%s", trend.getComment()));
        // Uses the same rule as comment deletion, so admins and the trend's author see the button.
        trend_del.setVisibility(canDelete(trend.getUid()) ? View.VISIBLE : View.GONE);
    }

    private void showTrendLike() {
        // Picks one of two icons, for liked and for not liked.
        ImageUtil.showImg(this, trend.isLike() ? R.drawable.ic_trend_fun12 : R.drawable.ic_trend_fun11, trend_like_icon, false);
        trend_like_count.setText(String.format("%s", trend.getLike()));
    }

    @Override
    public void success(int code, Object data) {
        switch (code) {
            case TREND_DETAIL:
                if (data instanceof TrendDetailsResponse) {
                    // Cleared before the pending check, since otherwise refresh would postpone
                    // itself again.
                    loading = false;
                    if (refreshPending) {
                        refreshPending = false;
                        refresh();
                        break;
                    }
                    TrendDetailsResponse response = (TrendDetailsResponse) data;
                    trend = response;
                    showTrend();
                    // Still 0 only when this answer is a first page, which replaces the list;
                    // later pages append.
                    if (lastCommentId == 0) {
                        mList.clear();
                    }
                    ArrayList<TrendDetailsResponse.Comment> comments = response.getComments();
                    // A full page means there may be more. Example: 20 comments set canLoad, while
                    // 7 or none clear it and the scroll listener stops asking.
                    canLoad = comments != null && comments.size() >= PAGE_SIZE;
                    if (comments != null && comments.size() > 0) {
                        mList.addAll(comments);
                        // The last comment's id becomes the cursor for the next page; an empty
                        // page leaves the cursor as it was.
                        lastCommentId = idOf(comments.get(comments.size() - 1).get_id());
                    }
                    adapter.setData(mList);
                }
                break;
            case COMMENT_DETAIL:
                if (data instanceof CommentDetailResponse) {
                    // Reply answers follow the same order: clear the flag, run a pending request
                    // instead of using this answer, then replace or append according to
                    // lastReplyId.
                    replyLoading = false;
                    if (replyPending) {
                        replyPending = false;
                        getReplies();
                        break;
                    }
                    ArrayList<CommentDetailResponse.Reply> replys = ((CommentDetailResponse) data).getReplys();
                    if (lastReplyId == 0) {
                        replyList.clear();
                    }
                    replyCanLoad = replys != null && replys.size() >= PAGE_SIZE;
                    if (replys != null && replys.size() > 0) {
                        replyList.addAll(replys);
                        lastReplyId = idOf(replys.get(replys.size() - 1).get_id());
                    }
                    replyAdapter.setData(replyList);
                }
                break;
            case TREND_LIKE:
                // Updated locally with no reload: the boolean overload sets the flag and the int
                // one sets the count.
                if (trend != null) {
                    trend.setLike(true);
                    trend.setLike(trend.getLike() + 1);
                    showTrendLike();
                }
                break;
            case TREND_DISLIKE:
                if (trend != null) {
                    trend.setLike(false);
                    // The count never drops below zero; a count of 0 stays 0.
                    trend.setLike(Math.max(0, trend.getLike() - 1));
                    showTrendLike();
                }
                break;
            case TREND_DEL:
                ToastUtil.show(this, "删除成功");
                finish();
                break;
            case COMMENT_LIKE:
                // operatePos is only range-checked, against whatever mList holds now.
                if (operatePos < mList.size()) {
                    TrendDetailsResponse.Comment comment = mList.get(operatePos);
                    comment.setLike(true);
                    comment.setLike(comment.getLike() + 1);
                    adapter.setData(mList);
                }
                break;
            case COMMENT_DISLIKE:
                if (operatePos < mList.size()) {
                    TrendDetailsResponse.Comment comment = mList.get(operatePos);
                    comment.setLike(false);
                    comment.setLike(Math.max(0, comment.getLike() - 1));
                    adapter.setData(mList);
                }
                break;
            case COMMENT_DEL:
                // Compared by reference: if the deleted comment's replies are open, the panel
                // closes before the list reloads from its first page.
                if (operatePos < mList.size() && mList.get(operatePos) == curComment) {
                    closeReplies();
                }
                refresh();
                break;
            case REPLY_DEL:
                if (operatePos < replyList.size()) {
                    // The reply is removed from the panel locally instead of reloading the
                    // replies.
                    replyList.remove(operatePos);
                    replyAdapter.setData(replyList);
                }
                // The comment rows show the first replies, so they are loaded again.
                refresh();
                break;
            case COMMENT_SEND:
                // Reloads from the first page, so both the comment rows and the trend's comment
                // count are fetched again.
                input_comment.setText("");
                refresh();
                break;
            case REPLY_SEND:
                input_comment.setText("");
                // Both lists reload from their start: the open comment's replies and the comments
                // around it.
                lastReplyId = 0;
                getReplies();
                refresh();
                break;
        }
    }

    @Override
    public void failed(String msg) {
        // The failing request is not known here, so both loading flags are cleared and any
        // postponed load runs now.
        loading = false;
        replyLoading = false;
        ToastUtil.show(this, msg);
        if (refreshPending) {
            refreshPending = false;
            refresh();
        }
        if (replyPending) {
            replyPending = false;
            getReplies();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the reply panel first; only a second press leaves the page.
        if (layout_reply != null && layout_reply.getVisibility() == View.VISIBLE) {
            closeReplies();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Detaches the presenter attached in initView.
        userPresenter.detachView();
        super.onDestroy();
    }
}
