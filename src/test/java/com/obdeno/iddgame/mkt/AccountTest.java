/*
 * Drives the app's account flows end to end against the stub server. Each test starts the app,
 * works dialogs and screens with AppTest's helpers, and waits for replies with waitFor. It then
 * checks both what the app shows (toasts, texts, started activities) and the server's account
 * records. logIn, openLogin and meTab are static so other areas' tests can reuse them. The
 * per-test reset here adds the static auto-login flag to what AppTest resets.
 */
package com.obdeno.iddgame.mkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdeno.iddgame.mkt.activity.BillingRecordActivity;
import com.obdeno.iddgame.mkt.activity.MainActivity;
import com.obdeno.iddgame.mkt.activity.MessageActivity;
import com.obdeno.iddgame.mkt.activity.ModifyAvatarActivity;
import com.obdeno.iddgame.mkt.activity.ModifyBornActivity;
import com.obdeno.iddgame.mkt.activity.ModifyIncomeActivity;
import com.obdeno.iddgame.mkt.activity.ModifyLocationActivity;
import com.obdeno.iddgame.mkt.activity.ModifyNickActivity;
import com.obdeno.iddgame.mkt.activity.ModifyQQActivity;
import com.obdeno.iddgame.mkt.activity.ModifySexActivity;
import com.obdeno.iddgame.mkt.activity.MyGiftActivity;
import com.obdeno.iddgame.mkt.activity.RechargeActivity;
import com.obdeno.iddgame.mkt.activity.SetActivity;
import com.obdeno.iddgame.mkt.activity.TransactionRecordActivity;
import com.obdeno.iddgame.mkt.activity.UserInfoActivity;
import com.obdeno.iddgame.mkt.activity.WinningRecordActivity;
import com.obdeno.iddgame.mkt.activity.WithdrawActivity;
import com.obdeno.iddgame.mkt.activity.WithdrawPwdActivity;
import com.obdeno.iddgame.mkt.config.Config;
import com.obdeno.iddgame.mkt.db.LoginHistoryHelper;
import com.obdeno.iddgame.mkt.utils.AsyncHttpUtil;
import com.obdeno.iddgame.mkt.utils.DialogUtils;
import com.obdeno.iddgame.mkt.view.wheelview.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import cn.sharesdk.framework.ShareSDK;
import stubserver.StubServer;
import stubserver.User;

/** Accounts: register, log in and out, passwords, saved accounts, the me tab, the profile, sharing. */
public class AccountTest extends AppTest {

    @Before
    public void freshDialogs() {
        DialogUtils.mIsAutoLoginMode = false;
    }

    /** Logs in from the me tab through the login dialog; leaves the me tab shown (other areas' tests call it). */
    public static void logIn(MainActivity main, String name, String pwd) {
        Dialog login = openLogin(main);
        type(login.findViewById(R.id.account_et), name);
        type(login.findViewById(R.id.pwd_et), pwd);
        click(login.findViewById(R.id.login));
        // Blocks until the app's static login flag turns true; waitFor throws after its time
        // limit.
        waitFor(() -> Global.mIsLoginSuccess);
        // Lets the replies and delayed posts that follow a login run before the caller reads the
        // me tab.
        settle(600);
    }

    /** Shows the me tab and taps the avatar, which asks for a login while logged out. */
    static Dialog openLogin(MainActivity main) {
        meTab(main);
        click(main.findViewById(R.id.iv_avatar));
        // The latest shown dialog, which the avatar tap has just opened.
        return dialog();
    }

    static void meTab(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(4).select();
        settle(100);
    }

    /** Taps the button that sends a code and returns the code the server made for the target. */
    private String code(Dialog d, int id, String target) {
        // Drops any older code for the target so the wait below ends only on the code made by this
        // tap.
        server.accounts.codes.remove(target);
        click(d.findViewById(id));
        waitFor(() -> server.accounts.codes.containsKey(target));
        return server.accounts.codes.get(target);
    }

    /** Waits for the toast; replies that come late may show their own toasts after it. */
    private static void toastShown(String text) {
        // showedToast matches any toast since the last reset, not only the latest, so a late toast
        // shown after it does not hide it.
        waitFor(() -> ShadowToast.showedToast(text));
    }

    private static String row(Activity profile, int row) {
        // Each profile row is a layout whose value sits in its own content_tv.
        return text(profile.findViewById(row), R.id.content_tv);
    }

    @Test
    public void aNewUserRegistersAndSetsAPassword() {
        MainActivity main = startApp();
        Dialog login = openLogin(main);
        click(login.findViewById(R.id.register_tv));
        Dialog register = dialog();
        type(register.findViewById(R.id.phone_et), "13900000009");
        // The code is taken from the server's record and typed in, as a user would from the SMS.
        type(register.findViewById(R.id.code_et), code(register, R.id.get_code_tv, "13900000009"));
        click(register.findViewById(R.id.next));
        toastShown("注册成功");
        // Registering already logs the user in, before any password exists.
        assertTrue(Global.mIsLoginSuccess);
        Dialog setPwd = dialog();
        type(setPwd.findViewById(R.id.pwd_et), "newpass9");
        type(setPwd.findViewById(R.id.confirm_pwd_et), "newpass9");
        click(setPwd.findViewById(R.id.ok));
        toastShown("密码设置成功");
        settle(600);
        User user = server.accounts.byName("13900000009");
        assertEquals("newpass9", user.pwd);
        // The auth the app stored belongs to the new user.
        assertEquals(user, server.accounts.byAuth(Config.PF.getAuth()));
        // A new user's nick shows their phone number.
        waitFor(() -> text(main.getWindow().getDecorView(), R.id.user_nick_tv).equals("13900000009"));
    }

    /** Logs out on the profile, opened from the me tab. */
    private UserInfoActivity logOut(MainActivity main) {
        // While logged in, the avatar opens the profile activity instead of the login dialog.
        click(main.findViewById(R.id.iv_avatar));
        UserInfoActivity profile = next(main, UserInfoActivity.class);
        // the profile's own requests are answered before the logout is sent, so none comes back refused after a later login
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncHttpUtil.getClient().getThreadPool();
        waitFor(() -> !row(profile, R.id.nick).isEmpty() && requests.getActiveCount() == 0);
        // Reset so an earlier logout toast cannot satisfy the wait below.
        ShadowToast.reset();
        click(profile.findViewById(R.id.logout_btn));
        toastShown("退出登陆成功！");
        return profile;
    }

    @Test
    public void theUserLogsOutFromTheProfile() {
        MainActivity main = startApp();
        logIn(main, "player1", "secret1");
        // Kept so the server can be asked afterwards whether this session still exists.
        String auth = Config.PF.getAuth();
        UserInfoActivity profile = logOut(main);
        assertFalse(Global.mIsLoginSuccess);
        // Null means the server dropped the old auth at logout.
        assertNull(server.accounts.byAuth(auth));
        assertTrue(profile.isFinishing());
        // the next tap asks for a login again
        assertTrue(openLogin(main).findViewById(R.id.login).isShown());
    }

    @Test
    public void theMeTabShowsTheUsersDataOpensTheirScreensAndInvitesFriendsThroughTheSharePage() {
        MainActivity main = startApp();
        // the share texts aren't had before the tap, so the tap asks for them
        StubServer.Route share = server.route("Business/Activity/getAppShareParam");
        AtomicBoolean tapped = new AtomicBoolean();
        server.on("Business/Activity/getAppShareParam", r -> tapped.get() ? share.handle(r) : StubServer.status(500));
        logIn(main, "player1", "secret1");
        View me = main.getWindow().getDecorView();
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncHttpUtil.getClient().getThreadPool();
        // Waiting for no active requests means the figures read next come from finished replies.
        waitFor(() -> text(me, R.id.user_nick_tv).equals("Player One") && requests.getActiveCount() == 0);
        assertEquals("50", text(me, R.id.balance_tv));
        assertEquals("100.00", text(me, R.id.can_carry_tv));
        assertEquals("3", text(me, R.id.invited_friends_tv));

        tapped.set(true);
        click(main.findViewById(R.id.invite_friends_tv));
        // the share page opens once the share texts have come (a progress dialog shows until then)
        waitFor(() -> dialog().findViewById(R.id.share_grid) != null);
        // No progress dialog is left showing once the share page is up.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        GridView platforms = dialog().findViewById(R.id.share_grid);
        // One grid cell per ShareSDK platform.
        assertEquals(ShareSDK.getPlatformList().length, platforms.getCount());
        // Builds cell 0 straight from the adapter; it is a TextView with the platform's name.
        View wechat = platforms.getAdapter().getView(0, null, platforms);
        assertEquals("Wechat", ((TextView) wechat).getText().toString());
        click(wechat);
        toastShown("分享成功");
        // The share on platform 0 carried the invite title, and its link ends in the uid query
        // checked next.
        assertEquals("邀请好友", ShareSDK.getPlatformList()[0].getLastShared().getTitle());
        assertTrue(ShareSDK.getPlatformList()[0].getLastShared().getUrl().endsWith("uid=1"));

        // the entries open the user's screens; withdrawing asks first whether a withdrawal password is set
        Object[] entries = {R.id.recharge_btn, RechargeActivity.class, R.id.message_iv, MessageActivity.class,
                R.id.set_iv, SetActivity.class, R.id.winning_record_tv, WinningRecordActivity.class,
                R.id.transaction_record_iv, TransactionRecordActivity.class, R.id.my_gift_tv, MyGiftActivity.class,
                R.id.billing_records_iv, BillingRecordActivity.class, R.id.withdraw_btn, WithdrawPwdActivity.class};
        // entries alternates a view id and the activity it should start, so the loop steps by 2.
        for (int i = 0; i < entries.length; i += 2) {
            click(main.findViewById((Integer) entries[i]));
            // peek leaves the intent queued; getNextStartedActivity below consumes it, so each
            // round sees only its own start.
            waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
            assertEquals(((Class<?>) entries[i + 1]).getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // With a withdrawal password set on the server, the same button now opens the withdraw
        // screen.
        server.accounts.byName("player1").withdrawPwd = "pay123";
        click(main.findViewById(R.id.withdraw_btn));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(WithdrawActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aUserLogsInBySmsCode() {
        MainActivity main = startApp();
        Dialog login = openLogin(main);
        // Switches the dialog to the SMS-code mode with its phone and code fields.
        click(login.findViewById(R.id.code_login));
        type(login.findViewById(R.id.phone_et), "13800000001");
        type(login.findViewById(R.id.code_et), code(login, R.id.get_code_tv, "13800000001"));
        click(login.findViewById(R.id.login));
        waitFor(() -> Global.mIsLoginSuccess);
        // 13800000001 is player1's phone on the stub, so the session belongs to player1.
        assertEquals(server.accounts.byName("player1"), server.accounts.byAuth(Config.PF.getAuth()));
        assertFalse(login.isShowing());
    }

    @Test
    public void aLostPasswordIsResetByAPhoneCode() {
        MainActivity main = startApp();
        Dialog login = openLogin(main);
        click(login.findViewById(R.id.forget_pwd_tv));
        Dialog confirm = dialog();
        type(confirm.findViewById(R.id.account_et), "player1");
        click(confirm.findViewById(R.id.next));
        // The account name is accepted before any verification method is offered.
        toastShown("账号验证成功");
        Dialog verify = dialog();
        // Phone is the method shown first.
        assertEquals("手机", text(verify.getWindow().getDecorView(), R.id.verification_tv));
        click(verify.findViewById(R.id.pull_iv));
        ListView methods = verify.findViewById(R.id.verification_list_spinner);
        // Opens the method list and picks its first entry by building and tapping its row.
        click(methods.getAdapter().getView(0, null, methods));
        // The phone shown is the one stored for player1.
        assertEquals("13800000001", text(verify.getWindow().getDecorView(), R.id.phone_tv));
        type(verify.findViewById(R.id.phone_code_et), code(verify, R.id.get_phone_code_tv, "13800000001"));
        click(verify.findViewById(R.id.next));
        toastShown("验证成功");
        Dialog reset = dialog();
        type(reset.findViewById(R.id.pwd_et), "another7");
        type(reset.findViewById(R.id.confirm_pwd_et), "another7");
        click(reset.findViewById(R.id.ok));
        toastShown("密码重置成功");
        // The server holds the new password before the login below tries it.
        assertEquals("another7", server.accounts.byName("player1").pwd);

        // The login dialog opened first is used again, now with the new password.
        type(login.findViewById(R.id.account_et), "player1");
        type(login.findViewById(R.id.pwd_et), "another7");
        click(login.findViewById(R.id.login));
        waitFor(() -> Global.mIsLoginSuccess);
    }

    @Test
    public void afterARestartTheRememberedAccountLogsInThroughTheAutoLoginDialog() {
        MainActivity main = startApp();
        logIn(main, "player1", "secret1");
        // The server drops the session, so the restarted app must log in again instead of reusing
        // its auth.
        server.accounts.logout(Config.PF.getAuth());
        // a new process: the app's memory is gone, its preferences and saved accounts stay
        main.finish();
        // Resets the static login flag as a new process would; the preferences and saved accounts
        // are kept.
        Global.mIsLoginSuccess = false;
        main = startApp();
        Dialog auto = openLogin(main);
        // With a remembered account, the avatar opens the auto-login dialog, greeting the saved
        // name.
        assertEquals("欢迎您:player1", text(auto.getWindow().getDecorView(), R.id.user_name_tv));
        // the dialog stays at least 3 s, then closes once the login has answered
        settle(3500);
        waitFor(() -> Global.mIsLoginSuccess && !auto.isShowing());
        assertEquals(server.accounts.byName("player1"), server.accounts.byAuth(Config.PF.getAuth()));
    }

    @Test
    public void aSavedAccountLogsInFromTheListAndIsDeleted() {
        MainActivity main = startApp();
        logIn(main, "player1", "secret1");
        // Logging out keeps the account in the saved-account list.
        logOut(main);
        Dialog login = openLogin(main);
        // the saved account is filled in, its password shown as stars
        assertEquals("player1", text(login.getWindow().getDecorView(), R.id.account_et));
        // The saved password is masked, not shown.
        assertEquals("*******", text(login.getWindow().getDecorView(), R.id.pwd_et));
        // Logs in with the saved password without typing anything.
        click(login.findViewById(R.id.login));
        waitFor(() -> Global.mIsLoginSuccess);

        logOut(main);
        login = openLogin(main);
        // pull_iv opens the saved-account list under the account field.
        click(login.findViewById(R.id.pull_iv));
        ListView saved = login.findViewById(R.id.account_list_spinner);
        assertEquals(View.VISIBLE, saved.getVisibility());
        // Two logins of the same account leave one saved entry.
        assertEquals(1, saved.getCount());
        // Taps the row's delete icon, then confirms in the dialog that opens.
        click(saved.getAdapter().getView(0, null, saved).findViewById(R.id.del_iv));
        click(dialog().findViewById(R.id.confirm_btn));
        assertEquals(0, saved.getCount());
        assertEquals("", text(login.getWindow().getDecorView(), R.id.account_et));
        // The deletion reaches the login-history database, not just the list.
        assertTrue(new LoginHistoryHelper(main).getSearchHistoryList().isEmpty());
    }

    @Test
    public void loginAndRegisterErrorsShowTheirMessages() {
        MainActivity main = startApp();
        Dialog login = openLogin(main);
        click(login.findViewById(R.id.login));
        // The empty account is refused before any request, so the latest toast can be read at
        // once.
        assertEquals("请输入帐号", ShadowToast.getTextOfLatestToast());
        type(login.findViewById(R.id.account_et), "player1");
        type(login.findViewById(R.id.pwd_et), "wrong99");
        click(login.findViewById(R.id.login));
        toastShown("密码错误！");
        assertFalse(Global.mIsLoginSuccess);

        click(login.findViewById(R.id.code_login));
        type(login.findViewById(R.id.phone_et), "13800000001");
        // An extra "0" makes the code wrong.
        type(login.findViewById(R.id.code_et), code(login, R.id.get_code_tv, "13800000001") + "0");
        click(login.findViewById(R.id.login));
        toastShown("验证码错误！");

        click(login.findViewById(R.id.register_tv));
        Dialog register = dialog();
        type(register.findViewById(R.id.phone_et), "13800000001");
        // A phone that already has an account is refused when the code is asked for.
        click(register.findViewById(R.id.get_code_tv));
        toastShown("手机号码已存在！");
        // No account was made by the refused attempts.
        assertEquals(1, server.accounts.users.size());
    }

    @Test
    public void eachProfileFieldIsEditedAndShownOnTheProfile() {
        MainActivity main = startApp();
        logIn(main, "player1", "secret1");
        click(main.findViewById(R.id.iv_avatar));
        // Built through a controller so the profile can be paused and resumed after the edits.
        ActivityController<UserInfoActivity> opened = Robolectric.buildActivity(UserInfoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        UserInfoActivity profile = opened.get();
        // The phone row filling in shows the profile reply has arrived.
        waitFor(() -> row(profile, R.id.phone).equals("13800000001"));

        ModifyNickActivity nick = edit(profile, R.id.nick, ModifyNickActivity.class);
        assertEquals("Player One", text(nick.getWindow().getDecorView(), R.id.nick_tv));
        type(nick.findViewById(R.id.nick_tv), "Ace");
        save(nick);
        ModifyQQActivity qq = edit(profile, R.id.qq, ModifyQQActivity.class);
        type(qq.findViewById(R.id.nick_tv), "123456");
        save(qq);
        ModifySexActivity sex = edit(profile, R.id.sex, ModifySexActivity.class);
        click(sex.findViewById(R.id.male_rb));
        save(sex);
        ModifyAvatarActivity avatar = edit(profile, R.id.avatar, ModifyAvatarActivity.class);
        GridView grid = avatar.findViewById(R.id.gridview);
        // Reset so only a toast from this pick can satisfy the wait.
        ShadowToast.reset();
        // Picking grid position 5 saves at once, with no submit button; the server then holds
        // avatar "5".
        grid.performItemClick(null, 5, 5);
        toastShown("保存成功！");

        ModifyBornActivity born = edit(profile, R.id.birthday, ModifyBornActivity.class);
        click(born.findViewById(R.id.birthday_rl));
        // One step down the year wheel gives 1976; month and day stay 1, so the field shows
        // "1976-1-1".
        pick(R.id.year, 1);
        assertEquals("1976-1-1", text(born.getWindow().getDecorView(), R.id.birthday_tv));
        save(born);
        ModifyLocationActivity location = edit(profile, R.id.location, ModifyLocationActivity.class);
        click(location.findViewById(R.id.location_rl));
        // One step on the province wheel; the city and district follow it, giving the names and
        // ids checked below.
        pick(R.id.province, 1);
        save(location);
        ModifyIncomeActivity income = edit(profile, R.id.monthly_income, ModifyIncomeActivity.class);
        click(income.findViewById(R.id.income_rl));
        // Two steps on the cycle wheel give "2000-3000".
        pick(R.id.cycle, 2);
        save(income);

        // back on the profile; a reply that shows the last edit was made after all of them
        opened.pause().resume();
        waitFor(() -> row(profile, R.id.monthly_income).equals("2000-3000"));
        assertEquals("Ace", row(profile, R.id.nick));
        assertEquals("123456", row(profile, R.id.qq));
        assertEquals("男", row(profile, R.id.sex));
        assertEquals("1976-1-1", row(profile, R.id.birthday));
        assertEquals("广东省,广州市,天河区", row(profile, R.id.location));
        User user = server.accounts.byName("player1");
        assertEquals("5", user.avatar);
        // The id text from the location picker is what reaches the server.
        assertEquals("440000,440100,440106", user.location);
    }

    /** Taps a profile row and opens its editor. */
    private <T extends Activity> T edit(UserInfoActivity profile, int row, Class<T> cls) {
        click(profile.findViewById(row));
        return next(profile, cls);
    }

    private static void save(Activity editor) {
        // Reset so a previous editor's save toast cannot satisfy this one.
        ShadowToast.reset();
        click(editor.findViewById(R.id.submit));
        toastShown("保存成功！");
        // A saved editor closes itself.
        assertTrue(editor.isFinishing());
    }

    /** Moves the wheel of the shown picker down by the given number of items, tapping the item below. */
    private static void pick(int wheelId, int steps) {
        // Popups are separate window roots, so each root the window manager holds is searched for
        // the wheel.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        View wheel = null;
        // If several roots hold a wheel with the id, the last one found is used; if none does,
        // wheel stays null and the cast below throws.
        for (String name : windows.getViewRootNames()) {
            if (windows.getRootView(name).findViewById(wheelId) instanceof WheelView) {
                wheel = windows.getRootView(name).findViewById(wheelId);
            }
        }
        for (int i = 0; i < steps; i++) {
            // One tap per step, each on child 3 of the wheel.
            click(((ViewGroup) wheel).getChildAt(3));
        }
    }
}
