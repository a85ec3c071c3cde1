/*
 * Robolectric tests for the main screen's own tab and the screens it opens, checking what they
 * show against server state the tests set up. Each test fetches a user by token from
 * Screens.server().state and edits that user's fields, records or related users. It then logs in
 * through openMine, which clicks the own tab and waits until the name field is filled. Screens are
 * reached with open, which clicks a view and takes the next started activity. Screens.waitFor,
 * shows and the toast checks poll until asynchronous replies land. Money in the state is kept in
 * cents and shown in yuan, so 1234 appears as 12.34元.
 */
package com.fenrora.yiduiyuan;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrora.yiduiyuan.base.WebActivity;
import com.fenrora.yiduiyuan.module.common.PayVipActivity;
import com.fenrora.yiduiyuan.module.common.JBActivity;
import com.fenrora.yiduiyuan.module.part3.MineNewFragment;
import com.fenrora.yiduiyuan.module.part3.fragment.IncomeFragment;
import com.fenrora.yiduiyuan.module.part1.activity.ChatRoomActivity;
import com.fenrora.yiduiyuan.module.part1.activity.DynamicDetailActivity;
import com.fenrora.yiduiyuan.module.part3.activity.ClipImageActivity;
import com.fenrora.yiduiyuan.module.part3.activity.DDBindActivity;
import com.fenrora.yiduiyuan.module.part3.activity.DDIncomeActivity;
import com.fenrora.yiduiyuan.module.part3.activity.DDManagerActivity;
import com.fenrora.yiduiyuan.module.part3.activity.DDRenMingActivity;
import com.fenrora.yiduiyuan.module.part3.activity.DDTeamActivity;
import com.fenrora.yiduiyuan.module.part3.activity.DynamicActivity;
import com.fenrora.yiduiyuan.module.part3.activity.HBActivity;
import com.fenrora.yiduiyuan.module.part3.activity.HNInviteActivity;
import com.fenrora.yiduiyuan.module.part3.activity.HNManagerActivity;
import com.fenrora.yiduiyuan.module.part3.activity.LevelUpContactActivity;
import com.fenrora.yiduiyuan.module.part3.activity.LevelUpHNActivity;
import com.fenrora.yiduiyuan.module.part3.activity.LevelUpToGoldActivity;
import com.fenrora.yiduiyuan.module.part3.activity.MonthDetailActivity;
import com.fenrora.yiduiyuan.module.part3.activity.SettingActivity;
import com.fenrora.yiduiyuan.module.part3.activity.UserConditionActivity;
import com.fenrora.yiduiyuan.module.part3.activity.UserDiamondActivity;
import com.fenrora.yiduiyuan.module.part3.activity.UserDiamondExchangeActivity;
import com.fenrora.yiduiyuan.module.part3.activity.UserPointActivity;
import com.fenrora.yiduiyuan.module.part3.activity.UserRankActivity;
import com.fenrora.yiduiyuan.module.part3.activity.UserWalletActivity;
import com.fenrora.yiduiyuan.module.part3.activity.UserWalletNewActivity;
import com.fenrora.yiduiyuan.module.part3.activity.VipActivity;
import com.fenrora.yiduiyuan.module.part3.activity.WithDrawActivity;
import com.fenrora.yiduiyuan.module.part3.activity.UserEditActivity;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.HttpRecord;
import standin.State;
import standin.Trend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user's own tab and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineTest {

    /** Logs in as this user, opens the own tab and waits for its page to load. */
    private static MainActivity openMine(State.User me) throws Exception {
        // Screens.loginToMain signs in with the user's token and returns the main activity that
        // results.
        MainActivity main = Screens.loginToMain(me.token);
        main.findViewById(R.id.main_tab_mine).performClick();
        // An empty name means the page's data has not arrived yet, so a filled name serves as the
        // sign that the page has loaded.
        assertTrue(Screens.waitFor(() -> text(page(main), R.id.mine_name).length() > 0));
        return main;
    }

    private static State.User user(String token) throws Exception {
        // Returns the server's own user object, so field changes a test makes here are what the
        // server reports to the screens afterwards.
        return Screens.server().state.userForToken(token);
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView, and
        // NullPointerException if no view has that id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The own page: the view of the main window's MineNewFragment. */
    private static View page(MainActivity main) {
        // Looks the fragment up again on every call, so callers always get the view of whichever
        // MineNewFragment is attached now. The result is null if none is attached.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MineNewFragment) {
                return fragment.getView();
            }
        }
        return null;
    }

    @Test
    public void ownPageShowsProfilePhotosAndFigures() throws Exception {
        State.User me = user("token-mine-page");
        me.age = 28;
        // 1234 cents is expected back as 12.34元 in mine_money below.
        me.money = 1234;
        me.avatars.addAll(Arrays.asList("http://127.0.0.1:1/files/a.jpg", "http://127.0.0.1:1/files/b.jpg"));
        MainActivity main = openMine(me);
        assertEquals(me.nickName, text(page(main), R.id.mine_name));
        assertEquals(String.valueOf(me.id), text(page(main), R.id.mine_id));
        assertEquals("28岁", text(page(main), R.id.mine_age));
        // The diamond count is not set here, so 100 is whatever the server reports for a fresh
        // user.
        assertEquals("100颗", text(page(main), R.id.mine_diamond));
        assertEquals("12.34元", text(page(main), R.id.mine_money));
        RecyclerView photos = (RecyclerView) page(main).findViewById(R.id.recyclerView);
        assertEquals(2, photos.getAdapter().getItemCount()); // b.jpg and the upload slot
    }

    @Test
    public void profileEditSavesThroughSettingAndPageShowsIt() throws Exception {
        State.User me = user("token-mine-edit");
        MainActivity main = openMine(me);
        page(main).findViewById(R.id.mine_info_layout).performClick();
        UserEditActivity edit = Screens.startNext();
        // Waits until the edit screen has filled its nickname field before changing anything, so
        // the loaded data cannot overwrite the test's edits.
        assertTrue(Screens.waitFor(() -> text(edit, R.id.user_nick).equals(me.nickName)));

        edit.findViewById(R.id.user_age).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.dialog_recycler);
        String[] ages = edit.getResources().getStringArray(R.array.age);
        assertEquals(ages.length, list.getAdapter().getItemCount());
        // Runs pending main-thread work so the dialog's RecyclerView lays out its rows;
        // getChildAt(0) would be null before that.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ages[0], ((TextView) list.getChildAt(0).findViewById(R.id.item_title)).getText().toString());
        // Picks the fourth age, index 3, which the later asserts expect on the edit screen, in the
        // saved profile and on the own page.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        picker.findViewById(R.id.dialog_confirm).performClick();
        assertEquals(ages[3], text(edit, R.id.user_age));
        ((EditText) edit.findViewById(R.id.user_nick)).setText("小新");

        edit.findViewById(R.id.user_save).performClick();
        // Passing the latest toast as the message means a timeout reports what the screen said
        // instead of finishing.
        assertTrue(ShadowToast.getTextOfLatestToast(), Screens.waitFor(edit::isFinishing));
        assertEquals("信息修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(ages[3], me.profile.get("age"));
        // The own page refreshes on its own after the edit screen closes; waiting for the new
        // nickname shows the refresh has happened.
        assertTrue(Screens.waitFor(() -> text(page(main), R.id.mine_name).equals("小新")));
        assertEquals(ages[3], text(page(main), R.id.mine_age));
    }

    @Test
    public void chosenAvatarIsCroppedUploadedAndSet() throws Exception {
        State.User me = user("token-mine-avatar");
        MainActivity main = openMine(me);
        // Granting these up front keeps the avatar click from stopping at a permission request.
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        page(main).findViewById(R.id.mine_avatar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_album).performClick();
        // The album choice starts a pick-for-result from the main activity; it is kept so the
        // result can be delivered against the same intent.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // Takes the same start off the application's queue, so the peek at the crop step sees only
        // the crop screen.
        shadowOf(Screens.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // A 64x64 red bitmap compressed to JPEG gives the content resolver real image bytes to
        // return for the picked uri.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(main.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg.toByteArray()));
        // Delivers the picked uri as if the gallery had returned it, which leads the page to start
        // the crop screen.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));

        assertTrue(Screens.waitFor(() -> shadowOf(Screens.app()).peekNextStartedActivity() != null));
        ClipImageActivity clip = Screens.startNext();
        clip.findViewById(R.id.tv_confirm).performClick();
        assertTrue(Screens.waitFor(() -> me.avatars.size() == 1));
        String name = me.avatars.get(0);
        // The server stores each upload under the last path segment of the avatar URL it hands
        // back.
        assertTrue(Screens.server().state.uploads.containsKey(name.substring(name.lastIndexOf('/') + 1)));
        assertEquals(View.VISIBLE, page(main).findViewById(R.id.mine_avatar_status).getVisibility());
    }

    /** Clicks the view and starts the screen it asked for. */
    private static <T extends Activity> T open(Activity from, int id) throws Exception {
        return open(from.getWindow().getDecorView(), id);
    }

    private static <T extends Activity> T open(View root, int id) throws Exception {
        root.findViewById(id).performClick();
        return Screens.startNext();
    }

    private static boolean shows(Activity activity, String text) throws Exception {
        // Matches against the string form of the whole text list, so a substring of any one text
        // counts, unlike the exact contains checks elsewhere.
        return Screens.waitFor(() -> Screens.texts(activity).toString().contains(text));
    }

    @Test
    public void vipPageShowsStateAndOpensPayment() throws Exception {
        MainActivity main = openMine(user("token-mine-vip"));
        VipActivity vip = open(page(main), R.id.mine_vip_layout);
        // The VIP page shows the same name that the own page shows.
        assertTrue(Screens.texts(vip).contains(text(page(main), R.id.mine_name)));
        assertEquals("立即开通", text(vip, R.id.btn_confirm));
        vip.findViewById(R.id.btn_vip_7).performClick();
        assertEquals(View.VISIBLE, vip.findViewById(R.id.layout_vip_7_empty).getVisibility());
        vip.findViewById(R.id.btn_confirm).performClick();
        // The confirm button does not finish a purchase here; it only starts PayVipActivity, which
        // the test checks by class name.
        Intent pay = shadowOf(Screens.app()).getNextStartedActivity();
        assertEquals(PayVipActivity.class.getName(), pay.getComponent().getClassName());
        Screens.tap(vip.getWindow().getDecorView(), R.id.header_back);
        assertTrue(vip.isFinishing());
    }

    @Test
    public void levelUpPageShowsTheServersConditions() throws Exception {
        State.User me = user("token-mine-levelup");
        user("token-mine-invitee").inviterId = me.id;
        MainActivity main = openMine(me);
        LevelUpHNActivity levelUp = open(page(main), R.id.mine_zm_layout);
        // One user names this user as inviter, and the page shows that count against a target of
        // 3.
        assertTrue(shows(levelUp, "当前邀请：1/3"));
        assertEquals("1、邀请人数大于等于3人", text(levelUp, R.id.tag24));
        assertEquals("未认证", text(levelUp, R.id.tv_info1));
        int unmet = ((TextView) levelUp.findViewById(R.id.tv_info1)).getCurrentTextColor();
        // The status text for an unmet condition must be reddish: its red channel more than twice
        // its green.
        assertTrue(Color.red(unmet) > 2 * Color.green(unmet));
        levelUp.findViewById(R.id.btn_info1).performClick();
        assertEquals(WebActivity.class.getName(), shadowOf(Screens.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPlainUsersContactListShowsTheSupervisorsAndTheirTeams() throws Exception {
        State.User supervisor = user("token-mine-contact-dd");
        // Role 2 makes this user a supervisor, whose row should appear in the plain user's contact
        // list.
        supervisor.role = 2;
        supervisor.nickName = "督导小李";
        State.User member = user("token-mine-contact-hn");
        member.role = 1;
        // A member with role 1 and gender 2 counts toward the first of the two figures in the
        // supervisor's row, and nothing counts toward the second.
        member.gender = 2;
        member.supervisorId = supervisor.id;
        MainActivity main = openMine(user("token-mine-contact"));
        LevelUpHNActivity levelUp = open(page(main), R.id.mine_zm_layout);
        LevelUpContactActivity contact = open(levelUp, R.id.btn_confirm);
        RecyclerView list = (RecyclerView) contact.findViewById(R.id.recyclerView);
        assertTrue(Screens.waitFor(() -> Screens.rows(list).contains("督导小李")));
        List<String> row = Screens.texts(Screens.row(list, "督导小李"));
        assertTrue(row.toString(), row.containsAll(Arrays.asList("红娘:1", "月老:0")));
    }

    @Test
    public void aSupervisorAppointsAFoundUserAfterConfirming() throws Exception {
        State.User me = user("token-mine-appoint");
        me.role = 2;
        State.User other = user("token-mine-appointee");
        MainActivity main = openMine(me);
        DDManagerActivity dd = open(page(main), R.id.mine_dd_layout);
        DDRenMingActivity appoint = open(dd, R.id.tv_dd_renming);
        EditText search = (EditText) appoint.findViewById(R.id.edit_search);
        search.setText(String.valueOf(other.id));
        // Pressing Enter in the search field starts the lookup by the typed id.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(Screens.waitFor(() -> other.nickName.equals(text(appoint, R.id.item_title))));
        Screens.tap(appoint.getWindow().getDecorView(), R.id.item_fun3);
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(confirm.getWindow().getDecorView()).contains("是否确认任命操作？"));
        // The appointment is sent only after the positive button of the confirm dialog is pressed.
        confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.waitFor(() -> "任命消息发送成功，请等待对方确认".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aSupervisorsBindButtonOffersNoInviteForAPlainUserFoundAfterAMatchmaker() throws Exception {
        State.User me = user("token-mine-bind");
        me.role = 2;
        State.User matchmaker = user("token-mine-bind-hn");
        matchmaker.role = 1;
        State.User plain = user("token-mine-bind-plain");
        MainActivity main = openMine(me);
        DDManagerActivity dd = open(page(main), R.id.mine_dd_layout);
        DDBindActivity bind = open(dd, R.id.tv_dd_bind);
        EditText search = (EditText) bind.findViewById(R.id.edit_search);
        search.setText(String.valueOf(matchmaker.id));
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // For a role-1 user the row's action button is labelled as a bind request.
        assertTrue(Screens.waitFor(() -> "申请绑定红娘/月老".equals(text(bind, R.id.item_fun3))));
        search.setText(String.valueOf(plain.id));
        // Searching again replaces the row, so the label must change with the newly found user.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(Screens.waitFor(() -> plain.nickName.equals(text(bind, R.id.item_title))));
        assertFalse(Screens.texts(bind).contains("申请绑定红娘/月老"));
        bind.findViewById(R.id.item_fun3).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Passes when no dialog was ever shown or the latest one is not showing.
        assertFalse("a bind confirm opened for a plain user", confirm != null && confirm.isShowing());
    }

    @Test
    public void goldLevelUpOpensAChatWithTheSupervisorsOwnSupervisor() throws Exception {
        State.User gold = user("token-mine-gold-boss");
        gold.role = 3;
        gold.nickName = "金牌老周";
        State.User me = user("token-mine-gold-chat");
        me.role = 2;
        // The chat should open with this gold-level user, the supervisor of the logged-in
        // supervisor.
        me.supervisorId = gold.id;
        MainActivity main = openMine(me);
        DDManagerActivity dd = open(page(main), R.id.mine_dd_layout);
        LevelUpToGoldActivity levelUp = open(dd, R.id.tv_dd_gold);
        // Waits for the conditions to load before confirming, so the button acts on the server's
        // data.
        assertTrue(Screens.waitFor(() -> text(levelUp, R.id.tv_info1).length() > 0));
        levelUp.findViewById(R.id.btn_confirm).performClick();
        assertTrue(Screens.waitFor(() -> shadowOf(Screens.app()).peekNextStartedActivity() != null));
        ChatRoomActivity chat = Screens.startNext();
        assertEquals("金牌老周", text(chat, R.id.header_title));
    }

    @Test
    public void goldLevelUpCountsTheTeamsIncomeThisMonthInYuan() throws Exception {
        State.User me = user("token-mine-gold-figures");
        me.role = 2;
        // The test adds four income records of kind 4 this month: this user's own 100000 cents and
        // three from the team members added below.
        me.records.add(new HttpRecord("money", 4, 100000, "礼物", null));
        // Each pair is {role, income in cents}: two role-1 members just above and just below
        // 300000, and one role-2 member.
        int[][] members = {{1, 300000}, {1, 299900}, {2, 400000}};
        for (int i = 0; i < members.length; i++) {
            State.User member = user("token-mine-gold-figures" + i);
            member.role = members[i][0];
            member.supervisorId = me.id;
            member.records.add(new HttpRecord("money", 4, members[i][1], "礼物", null));
        }
        MainActivity main = openMine(me);
        DDManagerActivity dd = open(page(main), R.id.mine_dd_layout);
        LevelUpToGoldActivity levelUp = open(dd, R.id.tv_dd_gold);
        assertTrue(Screens.waitFor(() -> text(levelUp, R.id.tv_info2).length() > 0));
        // The team income sums all four records: 100000+300000+299900+400000 = 1099900 cents =
        // 10999 yuan, against a target of 30000.
        assertEquals("10999/30000", text(levelUp, R.id.tv_info2));
        // Only role-1 members with at least 300000 cents count here. 300000 qualifies, 299900
        // falls short and the role-2 member is left out, so the result is 1 of 2.
        assertEquals("1/2", text(levelUp, R.id.tv_info23));
    }

    @Test
    public void matchmakerAndSupervisorPagesShowFiguresAndTeam() throws Exception {
        State.User me = user("token-mine-super");
        me.role = 3;
        me.point = 7000;
        me.records.add(new HttpRecord("money", 4, 1500, "礼物", null));
        State.User member = user("token-mine-member");
        member.role = 2;
        member.supervisorId = me.id;
        MainActivity main = openMine(me);

        HNManagerActivity hn = open(page(main), R.id.mine_hn_layout);
        // The 1500-cent gift record is shown as 15 yuan of monthly results.
        assertTrue(shows(hn, "本月业绩 15 元"));
        // The point field, 7000, is shown as a second figure with no conversion.
        assertTrue(Screens.texts(hn).contains("本月业绩：7000"));

        DDManagerActivity dd = open(page(main), R.id.mine_dd_layout);
        DDTeamActivity team = open(dd, R.id.tv_dd_team);
        assertTrue(shows(team, "团队成员(1人)"));
        assertTrue(shows(team, member.nickName));
        DDIncomeActivity income = open(dd, R.id.tv_dd_income);
        // The income screen shows the same 1500 cents with two decimals.
        assertTrue(shows(income, "15.00"));
    }

    @Test
    public void matchmakerChargesVipForAnotherUserWithTheServersPoints() throws Exception {
        State.User me = user("token-mine-agent");
        me.role = 1;
        me.agentPoint = 120;
        State.User other = user("token-mine-agent-buyer");
        MainActivity main = openMine(me);
        HNManagerActivity hn = open(page(main), R.id.mine_hn_layout);
        assertTrue(shows(hn, "当前点数：120"));
        ((EditText) hn.findViewById(R.id.tv_proxy22)).setText(String.valueOf(other.id));
        hn.findViewById(R.id.tv_proxy23).performClick();
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog packages = ShadowDialog.getLatestDialog();
        assertEquals("当前点数：120", ((TextView) packages.findViewById(R.id.dialog_tip)).getText().toString());
        Screens.tap(packages.getWindow().getDecorView(), R.id.btn_vip_30);
        Screens.tap(packages.getWindow().getDecorView(), R.id.dialog_confirm);
        // A second dialog asks for confirmation once a package has been chosen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        assertTrue(Screens.waitFor(() -> "VIP代充成功".equals(ShadowToast.getTextOfLatestToast())));
        // 120 points less the 30-day package leaves 21, so the package cost 99 points. Both the
        // page and the server agree on that.
        assertTrue(Screens.texts(hn).contains("当前点数：21"));
        assertEquals(21, me.agentPoint);
        assertEquals("vip30", other.vipType);
    }

    @Test
    public void goldLevelUpShowsTheServersThresholds() throws Exception {
        State.User me = user("token-mine-gold");
        me.role = 2;
        MainActivity main = openMine(me);
        DDManagerActivity dd = open(page(main), R.id.mine_dd_layout);
        LevelUpToGoldActivity gold = open(dd, R.id.tv_dd_gold);
        assertEquals("1、督导团队>=5人", text(gold, R.id.tag4));
        assertEquals("4、在当月督导团队中，红娘月老个人业绩大于等于3000元的不少于2人", text(gold, R.id.tag28));
        // These labels carry thresholds sent by the server, so they change when the server's
        // values do.
        assertEquals("2、谢师礼（提示：7天内累计礼物值大于等于5200爱心）", text(gold, R.id.tag600));
    }

    @Test
    public void diamondPageListsTheRawPackages() throws Exception {
        MainActivity main = openMine(user("token-mine-diamond"));
        UserDiamondActivity diamond = open(page(main), R.id.mine_diamond_layout);
        shadowOf(Looper.getMainLooper()).idle();
        java.io.InputStream raw = diamond.getResources().openRawResource(R.raw.charge);
        // Reads the charge list from the raw resource the screen uses, so the expected count
        // follows whatever that file holds.
        org.json.JSONArray packs = new org.json.JSONArray(new String(readAll(raw), "UTF-8"));
        RecyclerView list = (RecyclerView) diamond.findViewById(R.id.recyclerView);
        assertEquals(packs.length() + 2, list.getAdapter().getItemCount()); // a header, the packs, a footer
        // The first pack's diamond count, taken from the JSON, must appear as 爱心N颗.
        assertTrue(Screens.texts(diamond).contains("爱心" + packs.getJSONObject(0).getInt("diamond") + "颗"));
    }

    private static byte[] readAll(java.io.InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // The loop stops when read returns -1 at the end of the stream.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void exchangeSendsItsRequestAndThePageShowsTheNewBalance() throws Exception {
        State.User me = user("token-mine-exchange");
        me.money = 1000;
        MainActivity main = openMine(me);
        UserDiamondExchangeActivity exchange = open(page(main), R.id.mine_diamond_exchange_layout);
        // Waits until the packs have loaded; the first one gives 60 diamonds.
        assertTrue(shows(exchange, "60颗"));
        RecyclerView list = (RecyclerView) exchange.findViewById(R.id.recyclerView);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // 100 diamonds plus the 60 bought makes 160; the server changes the figure asynchronously.
        assertTrue(Screens.waitFor(() -> me.diamond == 160));
        // 1000 cents less the pack's 600 leaves 400.
        assertEquals(400, me.money);
        assertTrue(Screens.waitFor(() -> "成功兑换60爱心".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(160, Preference.getInt(main, "diamond")); // what the own page shows on resume
        assertEquals("4.00", text(exchange, R.id.tv_money)); // 6元 came off 10.00
        // A pack dearer than the 4.00 left: the main window shows the server's refusal.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.waitFor(() -> "现金余额不足,请退出重新登录后查看".equals(ShadowToast.getTextOfLatestToast())));
        // The refused exchange leaves the diamond count unchanged.
        assertEquals(160, me.diamond);
    }

    @Test
    public void withdrawRefusesWrongAmountsAndSendsAFittingOneOnceShared() throws Exception {
        State.User me = user("token-mine-withdraw");
        me.money = 1500;
        MainActivity main = openMine(me);
        UserWalletNewActivity wallet = open(page(main), R.id.mine_wallet_layout);
        WithDrawActivity withdraw = open(wallet, R.id.btn_confirm2);
        // 1500 cents is shown as 15.00元.
        assertEquals("15.00元", text(withdraw, R.id.tv_money));
        RecyclerView amounts = (RecyclerView) withdraw.findViewById(R.id.recyclerView);
        // Waits until the server's amounts have filled the list beyond one row.
        assertTrue(Screens.waitFor(() -> amounts.getAdapter().getItemCount() > 1));
        withdraw.findViewById(R.id.btn_confirm).performClick();
        // Confirming before any amount is chosen is refused with a toast and nothing is sent.
        assertEquals("请选择提现金额", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // Rows are selected by clicking their title; idling first makes sure the view holder
        // exists.
        amounts.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_title).performClick();
        withdraw.findViewById(R.id.btn_confirm).performClick();
        assertEquals("当前余额不足", ShadowToast.getTextOfLatestToast()); // 50元 of 15.00元
        shadowOf(Looper.getMainLooper()).idle();
        amounts.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_title).performClick();
        withdraw.findViewById(R.id.btn_confirm).performClick();
        // No WeChat client is present under Robolectric, so the page stops at the share step with
        // this toast.
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());

        // WeChat's answer to the share the page would have sent: the withdrawal goes out.
        Preference.saveString(withdraw, "key_share_tag", "withDraw");
        // Builds the WeChat entry screen and hands it a share response; the saved tag tells it the
        // share was for a withdrawal, so it sends the request.
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(new SendMessageToWX.Resp());
        assertTrue(Screens.waitFor(() -> "提现申请成功".equals(ShadowToast.getTextOfLatestToast())));
        // 1500 less the 1000-cent (10元) withdrawal leaves 500.
        assertEquals(500, me.money);
        assertEquals("5.00元", text(withdraw, R.id.tv_money));
        UserWalletActivity records = open(wallet, R.id.mine_wallet_layout);
        RecyclerView list = (RecyclerView) records.findViewById(R.id.recyclerView);
        assertTrue(Screens.waitFor(() -> Screens.rows(list).contains("钱包提现")));
        assertTrue(Screens.texts(Screens.row(list, "钱包提现")).contains("-10.00元"));
        // This user has no income records, so the withdrawal does not count toward the running
        // total.
        assertTrue(shows(records, "累计收入：0.00元"));
    }

    @Test
    public void walletAndPointPagesShowTheServersFigures() throws Exception {
        State.User me = user("token-mine-wallet");
        me.role = 1;
        me.money = 2500;
        me.records.add(new HttpRecord("money", 4, 2500, "礼物", null));
        MainActivity main = openMine(me);
        UserWalletNewActivity walletNew = open(page(main), R.id.mine_wallet_layout);
        // The 2500-cent balance is shown as 25.00.
        assertTrue(shows(walletNew, "25.00"));
        UserWalletActivity wallet = open(walletNew, R.id.mine_wallet_layout);
        // The single 2500-cent gift record makes the running total 25.00元.
        assertTrue(shows(wallet, "累计收入：25.00元"));

        HNManagerActivity hn = open(page(main), R.id.mine_hn_layout);
        UserPointActivity points = open(hn, R.id.tv_proxy5);
        assertEquals("充值点数", text(points, R.id.header_title));
        RecyclerView packs = (RecyclerView) points.findViewById(R.id.recyclerView);
        // More than two items in the point-pack list means packs were listed in it.
        assertTrue(packs.getAdapter().getItemCount() > 2);
    }

    @Test
    public void missingScreensOpenFromTheirCallersWithWhatTheyPass() throws Exception {
        State.User me = user("token-mine-gaps");
        me.profile.put("cdAge", "25-30岁");
        me.profile.put("cdLocation", "浙江");
        me.money = 99999900; // first on the income rank
        MainActivity main = openMine(me);
        UserConditionActivity condition = open(page(main), R.id.mine_condition_layout);
        // The saved age range from the profile is shown on the conditions screen.
        assertTrue(shows(condition, "25-30岁"));
        assertEquals("浙江", text(condition, R.id.cd_location));

        SettingActivity setting = open(page(main), R.id.mine_exit_layout);
        assertEquals("v1.0", text(page(main), R.id.tv_version));
        // The setting screen shows the same version string as the own page.
        assertTrue(Screens.texts(setting).contains(text(page(main), R.id.tv_version)));
        UserRankActivity rank = open(page(main), R.id.mine_rank_layout);
        assertTrue(shows(rank, me.nickName));
        View first = Screens.row((RecyclerView) rank.findViewById(R.id.recyclerView), me.nickName);
        assertEquals(me.nickName, text(first, R.id.item_title_sub));
        assertEquals("99999900", text(first, R.id.item_title_right)); // the score: the money it ranks by
        // These two checks need only that the click opens a screen of the given type.
        assertTrue(open(page(main), R.id.mine_dynamic_layout) instanceof DynamicActivity);
        assertTrue(open(page(main), R.id.mine_jubao_layout) instanceof JBActivity);
    }

    @Test
    public void trendListShowsEachTrendInARowOfItsOwnAndOpensItsDetail() throws Exception {
        State.User me = user("token-mine-trends");
        State.User author = user("token-mine-trend-author");
        // Locks the shared state while adding the trends, so that nextSeq advances once per trend
        // and each one gets its own number.
        synchronized (Screens.server().state) {
            State state = Screens.server().state;
            state.trends.add(new Trend(state.nextSeq++, author.id, "周末去爬山", new ArrayList<String>(), "杭州"));
            state.trends.add(new Trend(state.nextSeq++, author.id, "今天的晚霞", new ArrayList<String>(), "杭州"));
        }
        MainActivity main = openMine(me);
        DynamicActivity dynamic = open(page(main), R.id.mine_dynamic_layout);
        RecyclerView list = (RecyclerView) dynamic.findViewById(R.id.recyclerView);
        assertTrue(Screens.waitFor(() -> Screens.rows(list).contains("周末去爬山")));
        View newest = Screens.row(list, "今天的晚霞");
        View older = Screens.row(list, "周末去爬山");
        // The trend added last sits above the earlier one and does not overlap it, so the list
        // runs newest first with one row per trend.
        assertTrue(older.getTop() >= newest.getBottom());
        assertTrue(Screens.texts(newest).contains(author.nickName));

        newest.performClick();
        DynamicDetailActivity detail = Screens.startNext();
        assertTrue(shows(detail, "今天的晚霞"));
        assertTrue(Screens.texts(detail).contains(author.nickName));
    }

    @Test
    public void redPacketPosterIsDrawnAndSaved() throws Exception {
        State.User me = user("token-mine-poster");
        MainActivity main = openMine(me);
        HBActivity poster = open(page(main), R.id.mine_hb_layout);
        assertEquals("生成海报", text(poster, R.id.header_title));
        assertTrue(Screens.texts(poster).contains(me.nickName));
        poster.findViewById(R.id.btn_confirm).performClick();
        // String.valueOf turns a missing toast into "null" rather than throwing, so the wait just
        // keeps polling.
        assertTrue(Screens.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片已保存至")));
    }

    @Test
    public void matchmakerLooksAUserUpAndChatsFromTheCard() throws Exception {
        State.User me = user("token-mine-lookup");
        me.role = 1;
        State.User other = user("token-mine-looked-up");
        MainActivity main = openMine(me);
        HNManagerActivity hn = open(page(main), R.id.mine_hn_layout);
        ((EditText) hn.findViewById(R.id.tv_proxy2)).setText(String.valueOf(other.id));
        hn.findViewById(R.id.tv_proxy11).performClick();
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(Screens.waitFor(() -> Screens.texts(card.getWindow().getDecorView()).contains(other.nickName)));
        card.findViewById(R.id.dialog_fun_left).performClick();
        assertEquals(ChatRoomActivity.class.getName(), shadowOf(Screens.app()).getNextStartedActivity().getComponent().getClassName());
        // Choosing chat from the card also closes the card.
        assertFalse(card.isShowing());
    }

    @Test
    public void matchmakerInviteListShowsTheInvitedMatchmakers() throws Exception {
        State.User me = user("token-mine-hn-inviter");
        me.role = 1;
        // Looked up before the screens open: Screens.server() drops the screens' bus subscriptions.
        State.User first = user("token-mine-hn-invitee1");
        State.User second = user("token-mine-hn-invitee2");
        for (State.User invitee : new State.User[]{first, second}) {
            invitee.inviterId = me.id;
            invitee.role = 1;
        }
        MainActivity main = openMine(me);
        HNManagerActivity hn = open(page(main), R.id.mine_hn_layout);
        HNInviteActivity invites = open(hn, R.id.item_tag2);
        RecyclerView list = (RecyclerView) invites.findViewById(R.id.recyclerView);
        assertTrue(Screens.waitFor(() -> Screens.rows(list).contains(second.nickName)));
        View row1 = Screens.row(list, first.nickName);
        View row2 = Screens.row(list, second.nickName);
        assertTrue(Screens.texts(row1).contains("ID:" + first.id));
        // The two rows do not overlap vertically, so each invitee has a row of its own.
        assertTrue(Math.max(row1.getTop(), row2.getTop()) >= Math.min(row1.getBottom(), row2.getBottom()));

        // The first step (¥100) is claimed; the row then offers the second (¥200).
        assertTrue(Screens.texts(row1).contains("¥100"));
        Screens.tap(row1, R.id.item_fun3);
        assertTrue(Screens.waitFor(() -> Screens.texts(Screens.row(list, first.nickName)).contains("¥200")));
        // Claiming the ¥100 step adds 10000 cents, and the stored money preference is updated to
        // match.
        assertEquals(10000, me.money);
        assertEquals(10000, Preference.getInt(invites, "money"));
    }

    @Test
    public void incomeMonthTabListsTheDaysAndOpensADaysDetail() throws Exception {
        State.User me = user("token-mine-month");
        me.role = 3;
        me.records.add(new HttpRecord("money", 4, 800, "礼物", null));
        MainActivity main = openMine(me);
        DDManagerActivity dd = open(page(main), R.id.mine_dd_layout);
        DDIncomeActivity income = open(dd, R.id.tv_dd_income);
        ViewGroup tabs = (ViewGroup) income.findViewById(R.id.layout_title);
        // The three tab labels are, in order, daily, monthly and total income.
        assertEquals(Arrays.asList("日收入", "月收入", "总收入"), Screens.texts(tabs));
        tabs.getChildAt(1).performClick();
        RecyclerView days = null;
        for (Fragment fragment : income.getSupportFragmentManager().getFragments()) {
            // The fragment created with type 1 is the month tab; days stays null if no such
            // fragment is attached.
            if (fragment instanceof IncomeFragment && fragment.getArguments().getInt("type") == 1) {
                days = (RecyclerView) fragment.getView().findViewById(R.id.recyclerView);
            }
        }
        // A lambda can only capture an effectively final local, and days is assigned inside the
        // loop.
        RecyclerView list = days;
        // Formatted with the default time zone and locale, which is how the rows are expected to
        // be labelled.
        String today = new java.text.SimpleDateFormat("MM月dd日").format(new java.util.Date());
        assertTrue(Screens.waitFor(() -> Screens.rows(list).contains(today)));
        View row = Screens.row(list, today);
        // The single 800-cent record today is shown as 8.00元 in today's row.
        assertTrue(Screens.texts(row).contains("8.00元"));
        row.performClick();
        MonthDetailActivity month = Screens.startNext();
        // The day's detail screen repeats the row's figure.
        assertTrue(shows(month, "8.00元"));
        // The 1st's row opens the 1st's own figure (0.00元 unless today is the 1st).
        View first = Screens.row(list, new java.text.SimpleDateFormat("MM月01日").format(new java.util.Date()));
        String figure = text(first, R.id.item_title_sub);
        first.performClick();
        MonthDetailActivity firstDay = Screens.startNext();
        assertTrue(Screens.waitFor(() -> figure.equals(text(firstDay, R.id.tv_income))));
    }
}
