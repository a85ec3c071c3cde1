package com.fenrora.yiduiyuan.module.part1.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.adapter.YDY_FriendsAdapter;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.module.part1.activity.ChatRoomActivity;
import com.fenrora.yiduiyuan.module.part1.activity.InviteRewardActivity;
import com.fenrora.yiduiyuan.module.part2.activity.UserDetailPageActivity;
import com.fenrora.yiduiyuan.module.part2.activity.XQRoomActivity;
import com.fenrora.yiduiyuan.module.part2.activity.XQRoomAngelActivity;
import com.fenrora.yiduiyuan.module.part2.activity.XQRoomAudioActivity;
import com.fenrora.yiduiyuan.module.part2.activity.XQRoomSpecialActivity;
import com.fenrora.yiduiyuan.module.part3.activity.UserDiamondActivity;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.User;
import com.fenrora.yiduiyuan.response.shortResponse.FriendsResponse;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.DeviceUtil;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.util.ParseErrorUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.WrapContentLinearLayoutManager;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Friends tab. It lists pending friend requests, then friends, then a footer row, all in one flat
 * list of User rows that the adapter tells apart by their flags. It also keeps the friend and
 * stranger uid lists in Preference in step with the server.
 */
public class Fragment_Friend extends Fragment implements UserView {

    private static final String TAG = Fragment_Friend.class.getSimpleName();

    private Context activity;

    private UserPresenter userPresenter;

    private SwipeRefreshLayout refreshLayout;

    private ArrayList<User> mList;

    private YDY_FriendsAdapter adapter;

    private boolean inited;

    public static Fragment_Friend newInstance(Bundle bundle){
        Fragment_Friend fragment = new Fragment_Friend();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // This keeps the host context for dialogs, preferences and starting activities, including
        // from the click handlers.
        this.activity = activity;
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The presenter and the EventBus registration are created with the view and released in
        // onDestroyView. Each view lifetime gets a fresh pair.
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);

        EventBus.getDefault().register(this);
        View contentView = inflater.inflate(R.layout.fragment_friend, container, false);
        ImageView image_header = (ImageView) contentView.findViewById(R.id.image_header);
        ImageUtil.showImg(activity, "https://cdn.app.example/pic/bg/xq_news_redpackTitle.png", image_header);
        image_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header click is traced before the invite reward page opens.
                userPresenter.traceAll(DeviceUtil.getTrackMap(activity,
                        "1010131000000",
                        "消息页面",
                        "好友-返现红包",
                        null,
                        null)
                );
                InviteRewardActivity.startActivity(activity);
            }
        });
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        refreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        mList = new ArrayList<>();
        adapter = new YDY_FriendsAdapter(activity, mList,
                new OnItemClickHandler() {
                    @Override
                    public void onItemClick(int position) {
                        // On an apply row this action refuses the request; on any other row it
                        // opens a chat with that user.
                        User user = mList.get(position);
                        if(user.isApply()){
                            userPresenter.friendRefuse(mList.get(position).getUid());
                        }else{
                            ChatRoomActivity.startActivity(activity, user.getUid(), user.getNickName(), user.getAvatar(), user.getGender(), user.getHeadType(), user.getVipType());
                        }
                    }
                },
                new OnItemClickHandler() {
                    @Override
                    public void onItemClick(int position) {
                        // Positions at or past the end of the list are ignored.
                        if(position<mList.size()) {
                            User user = mList.get(position);
                            // On an apply row this action accepts the request. On any other row it
                            // enters the user's room, but only when both the room id and the room
                            // type are present.
                            if (user.isApply()) {
                                userPresenter.friendAgree(user.getUid());
                            }else{
                                if(FormatUtil.isNotEmpty(user.getRid()) && FormatUtil.isNotEmpty(user.getRoomType())) {

                                    switch (user.getRoomType()) {
                                        case "1":
                                            XQRoomActivity.startActivity(getContext(), user.getRid(), user.getRoomType(), false, false);
                                            break;
                                        case "2":
                                            // Room type "2" is entered directly only by userRole 2
                                            // or 3 who are not hidden ("userHide" != 1). Everyone
                                            // else must apply first.
                                            if((Preference.getInt(activity , "userRole") == 2 || Preference.getInt(activity, "userRole") == 3) && Preference.getInt(activity, "userHide") != 1){
                                                XQRoomActivity.startActivity(getContext(), user.getRid(), user.getRoomType(), false, false);
                                            }else{
                                                checkSpecialRoomCondition(user.getRid());
                                            }

                                            break;
                                        case "3":
                                        case "4":
                                            XQRoomSpecialActivity.startActivity(activity, user.getRid(), user.getRoomType(), false);
                                            break;
                                        case "5":
                                            XQRoomAngelActivity.startActivity(activity, user.getRid(), user.getRoomType(), false);
                                            break;
                                        case "6":
                                            XQRoomAudioActivity.startActivity(activity, user.getRid(), user.getRoomType(), false);
                                            break;
                                    }
                                }
                            }
                        }
                    }
                },
                new OnItemClickHandler() {
                    @Override
                    public void onItemClick(int position) {
                        if(position<mList.size()) {
                            User user = mList.get(position);
                            UserDetailPageActivity.startActivity(activity, user.getUid());
                        }
                    }
                });
        recyclerView.setAdapter(adapter);

        return contentView;
    }

    private void checkSpecialRoomCondition(final String rid) {
        // Only users whose "userGender" is not 2 need a balance check. The threshold of 20 matches
        // the cost per minute stated in the dialog. Below it, they are offered the recharge page
        // instead of the apply dialog.
        if(Preference.getInt(activity, "userGender") != 2){
            if(Preference.getInt(activity, "diamond") >= 20){
                new AlertDialog.Builder(activity).setMessage("专属相亲只允许申请后上麦（上麦后将消耗20爱心/1分钟）").setPositiveButton("立即申请", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        applySpecialRoom(rid);
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }else{
                new AlertDialog.Builder(activity).setMessage("专属相亲上麦后将消耗20爱心/1分钟，您的余额不足，是否前去充值？").setPositiveButton("去充值", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserDiamondActivity.startActivity(activity);
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        }else{
            new AlertDialog.Builder(activity).setMessage("专属相亲只允许申请后上麦").setPositiveButton("立即申请", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    applySpecialRoom(rid);
                    dialog.dismiss();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        }

    }

    /**
     * This sends the apply request with body {"rid": rid}. The answer comes back through
     * ApplyResultHandler as an event, not as a return value.
     */
    private void applySpecialRoom(String rid) {
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("rid", rid);
            XQApplication.getClient(activity).request("hall.hallHandler.speakerExclusiveApply", jsonObject.toString(), new ApplyResultHandler(Fragment_Friend.this));
        }catch (Exception e){
            EventBus.getDefault().post(new CustomEvent(15004, "申请失败"));
        }
    }

    /**
     * 独家相亲房申请结果
     */
    private static class ApplyResultHandler implements OnDataHandler{

        /**
         * This is a weak reference, so a pending reply does not keep a destroyed fragment alive.
         */
        private WeakReference<Fragment_Friend> fragment;

        private ApplyResultHandler(Fragment_Friend fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            // Replies that arrive after the fragment is gone or detached are dropped.
            if(fragment.get()!=null && fragment.get().isAdded()){
                Gson gson = new Gson();
                BaseResponse baseResponse = gson.fromJson(data.getBodyJson().toString(), BaseResponse.class);
                // Code 200 posts event 12001. Any other code posts 15004 with the parsed error
                // text.
                if(baseResponse.getCode() == 200){
                    EventBus.getDefault().post(new CustomEvent(12001));

                }else{
                    EventBus.getDefault().post(new CustomEvent(15004, ParseErrorUtil.parseError(baseResponse.getError())));
                }
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent customEvent){
        switch (customEvent.getType()){
            // Event 11008 does the first load with the spinner shown, and only until a friend list
            // has arrived once. Later reloads come from pull-to-refresh or results 10016-10018.
            case 11008:
                if(!inited) {
                    getData();
                    refreshLayout.setRefreshing(true);
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        userPresenter.detachView();

        // This pairs with the register call in onCreateView. Leaving it out would deliver events
        // to a fragment whose views are gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void getData(){
        userPresenter.getFriendList();
    }

    @Override
    public void success(int code, Object data) {
        // Any success result stops the pull-to-refresh spinner, whatever the code.
        refreshLayout.setRefreshing(false);
        switch (code){
            case 10015:
                if(data instanceof FriendsResponse){
                    // This is set only on a friend-list result. From then on, event 11008 no
                    // longer triggers a load.
                    inited = true;
                    FriendsResponse response = (FriendsResponse) data;
                    mList.clear();
                    // The adapter is told about the cleared list before the rows are rebuilt. A
                    // second notify at the end shows the final rows.
                    adapter.notifyDataSetChanged();
                    // Request section: a blank User flagged as apply goes first as the section
                    // header row, then every request user is flagged as apply too. The header row
                    // has no uid, so a row being an apply row does not mean it has a uid.
                    if(response!=null && response.getApplyList()!=null && response.getApplyList().size()!=0){
                        User apply = new User();
                        apply.setApply(true);
                        mList.add(apply);
                        for(User user:response.getApplyList()){
                            user.setApply(true);
                            mList.add(user);
                        }
                    }
                    // The stored friend uid list is keyed by the value of "userId", not by the
                    // literal key. It is cleared first so that an empty or missing friend list
                    // leaves nothing stale behind.
                    Preference.saveString(activity, Preference.getString(activity, "userId"), null);
                    if(response!=null && response.getFriendList()!=null) {
                        if(response.getFriendList().size()>0){
                            // A blank, unflagged User is the separator row before friends. It is
                            // added only when at least one friend exists.
                            User s = new User();
                            mList.add(s);
                            mList.addAll(response.getFriendList());
                        }
                        User fotter = new User();
                        fotter.setFooter(true);
                        String vipTag = Preference.getString(activity, "key_vip_tag");
                        if(FormatUtil.isNotEmpty(vipTag)){
                            switch (vipTag){
                                case "vip7":
                                    // The footer shows "count/limit". With 12 friends, "vip7"
                                    // gives "12/300", "vip30" gives "12/400", and any other or
                                    // empty tag gives "12/200".
                                    fotter.setLocation(String.format("%s/%s", response.getFriendList().size(), "300"));
                                    break;
                                case "vip30":
                                    fotter.setLocation(String.format("%s/%s", response.getFriendList().size(), "400"));
                                    break;
                                default:
                                    fotter.setLocation(String.format("%s/%s", response.getFriendList().size(), "200"));
                                    break;
                            }
                        }else{
                            fotter.setLocation(String.format("%s/%s", response.getFriendList().size(), "200"));
                        }
                        mList.add(fotter);
                        // The stranger list key is the "key_msg_stranger" value followed by the
                        // "userId" value. It holds a comma-joined uid string.
                        String preferid = String.format("%s%s", Preference.getString(activity, "key_msg_stranger"), Preference.getString(activity, "userId"));
                        String strangerId = Preference.getString(activity, preferid);
                        List<String> extra = new ArrayList<>();
                        if(FormatUtil.isNotEmpty(strangerId)){
                            extra.addAll(Arrays.asList(strangerId.split(",")));
                        }
                        if(response.getFriendList().size()>0){
                            StringBuilder sb = new StringBuilder();
                            boolean has = false;
                            // This builds the comma-joined uid list of all friends and drops any
                            // friend from the stranger list. For example, strangers "a,b,c" with
                            // friend b become "a,c".
                            for(User user:response.getFriendList()){
                                String uid = user.getUid();
                                sb.append(uid).append(",");
                                if(extra.size()>0 && extra.contains(uid)){
                                    extra.remove(uid);
                                    has = true;
                                }
                            }
                            // The stranger entry is rewritten only if a friend was removed from
                            // it. If it ends up empty, it is saved as null rather than "".
                            if (has) {
                                StringBuilder ex = new StringBuilder();
                                for (String id : extra) {
                                    ex.append(id).append(",");
                                }
                                if (ex.toString().length() > 0) {
                                    // This drops the trailing comma added by the loop above.
                                    // "a,c," becomes "a,c".
                                    String result = ex.subSequence(0, ex.toString().length() - 1).toString();
                                    Preference.saveString(activity, String.format("%s%s", Preference.getString(activity, "key_msg_stranger"), Preference.getString(activity, "userId")), result);
                                } else {
                                    Preference.saveString(activity, String.format("%s%s", Preference.getString(activity, "key_msg_stranger"), Preference.getString(activity, "userId")), null);
                                }
                            }
                            if(sb.toString().length()>0){
                                String result = sb.subSequence(0, sb.toString().length()-1).toString();

                                Preference.saveString(activity, Preference.getString(activity, "userId"), result);
                            }else{
                                Preference.saveString(activity, Preference.getString(activity, "userId"), null);
                            }

                        }
                    }else{
                        Preference.saveString(activity, Preference.getString(activity, "userId"), null);
                        User fotter = new User();
                        fotter.setFooter(true);
                        String vipTag = Preference.getString(activity, "key_vip_tag");
                        if(FormatUtil.isNotEmpty(vipTag)){
                            switch (vipTag){
                                case "vip7":
                                    fotter.setLocation(String.format("%s/%s", "0", "300"));
                                    break;
                                case "vip30":
                                    fotter.setLocation(String.format("%s/%s", "0", "400"));
                                    break;
                                default:
                                    fotter.setLocation(String.format("%s/%s", "0", "200"));
                                    break;
                            }
                        }else{
                            fotter.setLocation(String.format("%s/%s", "0", "200"));
                        }
                        mList.add(fotter);
                    }

                    adapter.notifyDataSetChanged();
                }
                break;
            // These results re-request the friend list so the rows reflect the change.
            case 10016:
            case 10017:
            case 10018:
                getData();
                break;
            default:
                break;
        }

    }

    @Override
    public void failed(String error) {
        // Failures stop the spinner and show the error as a toast. The list is left as it was.
        refreshLayout.setRefreshing(false);
        ToastUtil.show(activity, error);
    }
}
