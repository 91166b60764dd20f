/*
 * Robolectric tests of the account-security screens: the overview, binding and changing phone and
 * email, security questions, real-name verification, and the login and withdrawal passwords. Every
 * test logs in through overview, which keeps the main activity so that reopen can show the
 * overview again after the account's state changes. Tests set state by writing fields of the
 * server's User object for the account and read the same object back to see what a request stored.
 * code takes the verification code from the server's codes map, so a test types exactly the code
 * the server expects. submit checks both the toast and whether the screen closed.
 */
package com.obdeno.iddgame.mkt;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.obdeno.iddgame.mkt.activity.AccountSecurityActivity;
import com.obdeno.iddgame.mkt.activity.BindEmailActivity;
import com.obdeno.iddgame.mkt.activity.BindPhoneActivity;
import com.obdeno.iddgame.mkt.activity.FindWithdrawPwdActivity;
import com.obdeno.iddgame.mkt.activity.LookVerifiedActivity;
import com.obdeno.iddgame.mkt.activity.MainActivity;
import com.obdeno.iddgame.mkt.activity.ModifyBindEmailOneStepActivity;
import com.obdeno.iddgame.mkt.activity.ModifyBindEmailTwoStepActivity;
import com.obdeno.iddgame.mkt.activity.ModifyBindPhoneOneStepActivity;
import com.obdeno.iddgame.mkt.activity.ModifyBindPhoneTwoStepActivity;
import com.obdeno.iddgame.mkt.activity.ModifyLoginPwdActivity;
import com.obdeno.iddgame.mkt.activity.ModifySecretSecurityOneStepActivity;
import com.obdeno.iddgame.mkt.activity.ModifySecretSecurityTwoStepActivity;
import com.obdeno.iddgame.mkt.activity.ModifyWithdrawPwdOneStepActivity;
import com.obdeno.iddgame.mkt.activity.ModifyWithdrawPwdTwoStepActivity;
import com.obdeno.iddgame.mkt.activity.SecretSecurityActivity;
import com.obdeno.iddgame.mkt.activity.VerifiedActivity;
import com.obdeno.iddgame.mkt.activity.WithdrawPwdActivity;
import com.obdeno.iddgame.mkt.activity.WithdrawPwdManagementActivity;
import com.obdeno.iddgame.mkt.config.Config;
import com.obdeno.iddgame.mkt.utils.DialogUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.stream.Collectors;

import stubserver.User;

/** Account security: binds, security questions, real name, login and withdrawal passwords. */
public class SecurityTest extends AppTest {
    /**
     * The server's own record of the account, not a copy: assigning its fields changes what the
     * app sees on its next request, and reading them shows what a request stored.
     */
    private User user;
    /**
     * Set by overview and used by reopen and by the restart in the password test, so overview must
     * run first.
     */
    private MainActivity main;

    @Before
    public void seedUser() {
        // Resets the login dialog static, which otherwise carries over from an earlier test.
        DialogUtils.mIsAutoLoginMode = false;
        user = server.accounts.byName("player1");
    }

    @Test
    public void overviewOpensTheBindOrTheChangeScreenByState() {
        // With the seeded state, the rows open the verification screen, the phone change (a phone
        // is bound), the email bind, question set-up, withdrawal set-up and the login password
        // screen.
        AccountSecurityActivity sec = overview();
        open(sec, R.id.verified_rl, VerifiedActivity.class);
        open(sec, R.id.bind_phone_rl, ModifyBindPhoneOneStepActivity.class);
        open(sec, R.id.mailbox_set_rl, BindEmailActivity.class);
        open(sec, R.id.secret_security_rl, SecretSecurityActivity.class);
        open(sec, R.id.cash_management_rl, WithdrawPwdActivity.class);
        open(sec, R.id.modify_login_password_rl, ModifyLoginPwdActivity.class);
        // Each piece of state is flipped: the phone cleared, and an email, two questions, a
        // withdrawal password and a real name added.
        user.mobile = "";
        user.email = "p1@mail.example";
        user.questions.add(new String[]{"1", "Mary"});
        user.questions.add(new String[]{"2", "1024"});
        user.withdrawPwd = "pay123";
        user.realName = "张三";
        user.idCard = "11010519491231002X";
        // The overview reads the state when it opens, so it is opened again before each row is
        // checked a second time.
        sec = reopen();
        // Each row now opens the opposite screen from before.
        open(sec, R.id.verified_rl, LookVerifiedActivity.class);
        open(sec, R.id.bind_phone_rl, BindPhoneActivity.class);
        open(sec, R.id.mailbox_set_rl, ModifyBindEmailOneStepActivity.class);
        open(sec, R.id.secret_security_rl, ModifySecretSecurityOneStepActivity.class);
        open(sec, R.id.cash_management_rl, WithdrawPwdManagementActivity.class);
    }

    @Test
    public void bindAPhoneThenChangeItInTwoSteps() {
        // With no phone bound, the row opens the bind screen.
        user.mobile = "";
        BindPhoneActivity bind = open(overview(), R.id.bind_phone_rl, BindPhoneActivity.class);
        type(bind.findViewById(R.id.password_et), "secret1");
        type(bind.findViewById(R.id.phone_et), "13900000002");
        // The code is requested after the number is typed, because the server keys each code by
        // the number it was sent to.
        type(bind.findViewById(R.id.code_et), code(bind, R.id.get_code_tv, "13900000002"));
        submit(bind, "绑定手机成功！");
        assertEquals("13900000002", user.mobile);

        // The overview is reopened so it sees the bound phone and opens the change screens.
        ModifyBindPhoneOneStepActivity one = open(reopen(), R.id.bind_phone_rl, ModifyBindPhoneOneStepActivity.class);
        type(one.findViewById(R.id.phone_et), "13900000002");
        type(one.findViewById(R.id.code_et), code(one, R.id.get_code_tv, "13900000002"));
        // The first step checks the old number; its success toast closes the screen and starts the
        // second step, which binds the new number.
        submit(one, "解绑手机成功！");
        ModifyBindPhoneTwoStepActivity two = next(one, ModifyBindPhoneTwoStepActivity.class);
        type(two.findViewById(R.id.phone_et), "13900000003");
        type(two.findViewById(R.id.code_et), code(two, R.id.get_code_tv, "13900000003"));
        submit(two, "绑定手机成功！");
        assertEquals("13900000003", user.mobile);
    }

    @Test
    public void bindAnEmailThenChangeItInTwoSteps() {
        // The seeded account has no email, so the row opens the bind screen.
        BindEmailActivity bind = open(overview(), R.id.mailbox_set_rl, BindEmailActivity.class);
        type(bind.findViewById(R.id.password_et), "secret1");
        type(bind.findViewById(R.id.email_et), "p1@mail.example");
        type(bind.findViewById(R.id.code_et), code(bind, R.id.get_code_tv, "p1@mail.example"));
        submit(bind, "绑定邮箱成功！");
        assertEquals("p1@mail.example", user.email);

        ModifyBindEmailOneStepActivity one = open(reopen(), R.id.mailbox_set_rl, ModifyBindEmailOneStepActivity.class);
        type(one.findViewById(R.id.email_et), "p1@mail.example");
        type(one.findViewById(R.id.code_et), code(one, R.id.get_code_tv, "p1@mail.example"));
        submit(one, "解绑邮箱成功！");
        ModifyBindEmailTwoStepActivity two = next(one, ModifyBindEmailTwoStepActivity.class);
        type(two.findViewById(R.id.email_et), "p1@new.example");
        type(two.findViewById(R.id.code_et), code(two, R.id.get_code_tv, "p1@new.example"));
        submit(two, "绑定邮箱成功！");
        assertEquals("p1@new.example", user.email);
    }

    @Test
    public void setSecurityQuestionsThenChangeThem() {
        SecretSecurityActivity set = open(overview(), R.id.secret_security_rl, SecretSecurityActivity.class);
        type(set.findViewById(R.id.password_et), "secret1");
        // Question 1's list opens from its text and question 2's from its arrow; pick then taps
        // the option by its text.
        click(set.findViewById(R.id.question1_tv));
        pick(set, R.id.question1_list_spinner, "您母亲的姓名是？");
        type(set.findViewById(R.id.answer1_et), "Mary");
        click(set.findViewById(R.id.question2_pull_iv));
        pick(set, R.id.question2_list_spinner, "您最喜欢的颜色是？");
        type(set.findViewById(R.id.answer2_et), "blue");
        submit(set, "保存成功！");
        // questions() lists id,answer pairs, so the two chosen questions are stored with ids 1 and
        // 6 and their answers.
        assertEquals("1,Mary,6,blue", questions());

        ModifySecretSecurityOneStepActivity one = open(reopen(), R.id.secret_security_rl, ModifySecretSecurityOneStepActivity.class);
        // The first step loads the stored questions from the server, so the answers are typed only
        // once the second question's text shows.
        waitFor(() -> texts(one.getWindow().getDecorView()).contains("您最喜欢的颜色是？"));
        type(one.findViewById(R.id.answer1_et), "Mary");
        type(one.findViewById(R.id.answer2_et), "blue");
        submit(one, "密保正确！");
        ModifySecretSecurityTwoStepActivity two = next(one, ModifySecretSecurityTwoStepActivity.class);
        click(two.findViewById(R.id.question1_ll));
        pick(two, R.id.question1_list_spinner, "您最好的朋友姓名是？");
        type(two.findViewById(R.id.answer1_et), "Tom");
        click(two.findViewById(R.id.question2_tv));
        pick(two, R.id.question2_list_spinner, "您父亲的姓名是？");
        type(two.findViewById(R.id.answer2_et), "John");
        submit(two, "保存成功！");
        // The new ids 8 and 4 with their answers replace the old pair, so the list still holds
        // exactly two entries.
        assertEquals("8,Tom,4,John", questions());
    }

    @Test
    public void changeTheLoginPasswordByPhoneThenByQuestions() {
        // Two seeded questions make the questions method available in the second half.
        user.questions.add(new String[]{"1", "Mary"});
        user.questions.add(new String[]{"2", "1024"});
        ModifyLoginPwdActivity byPhone = open(overview(), R.id.modify_login_password_rl, ModifyLoginPwdActivity.class);
        // The screen shows the bound phone once it has loaded, and the code goes to that number.
        waitFor(() -> "13800000001".equals(text(byPhone, R.id.phone_tv)));
        type(byPhone.findViewById(R.id.phone_code_et), code(byPhone, R.id.get_phone_code_tv, "13800000001"));
        newPassword(byPhone, "secret2");
        submit(byPhone, "保存成功！");
        assertEquals("secret2", user.pwd);
        // The server still maps the app's auth to the same User after the change, so the session
        // survives it.
        assertEquals(user, server.accounts.byAuth(Config.PF.getAuth()));

        ModifyLoginPwdActivity byQuestions = open(reopen(), R.id.modify_login_password_rl, ModifyLoginPwdActivity.class);
        click(byQuestions.findViewById(R.id.pull_iv));
        // Switching verification to the questions shows the stored first question in place of the
        // phone code.
        pick(byQuestions, R.id.verification_list_spinner, "密保");
        assertEquals("您母亲的姓名是？", text(byQuestions, R.id.question1_tv));
        type(byQuestions.findViewById(R.id.answer1_code_et), "Mary");
        type(byQuestions.findViewById(R.id.answer2_code_et), "1024");
        newPassword(byQuestions, "secret3");
        submit(byQuestions, "保存成功！");
        assertEquals("secret3", user.pwd);

        // after a restart the remembered account logs in with the new password
        server.accounts.logout(Config.PF.getAuth());
        Global.mIsLoginSuccess = false;
        AccountTest.openLogin(main);
        settle(3500);
        // The wait ends only when the automatic login succeeds, and the server must map the new
        // auth to the same User, which shows the saved password is the new one.
        waitFor(() -> Global.mIsLoginSuccess);
        assertEquals(user, server.accounts.byAuth(Config.PF.getAuth()));
    }

    @Test
    public void verifyARealNameThenViewIt() {
        VerifiedActivity verify = open(overview(), R.id.verified_rl, VerifiedActivity.class);
        type(verify.findViewById(R.id.name_tv), "张三");
        type(verify.findViewById(R.id.card_tv), "11010519491231002X");
        // A success toast closes the screen.
        submit(verify, "信息保存成功！");

        // With a real name stored, the row opens the view screen, which loads the name and card
        // number from the server.
        LookVerifiedActivity look = open(reopen(), R.id.verified_rl, LookVerifiedActivity.class);
        waitFor(() -> "张三".equals(text(look, R.id.name_tv)));
        assertEquals("11010519491231002X", text(look, R.id.card_tv));
    }

    @Test
    public void setTheWithdrawalPasswordByPhone() {
        WithdrawPwdActivity set = open(overview(), R.id.cash_management_rl, WithdrawPwdActivity.class);
        waitFor(() -> "13800000001".equals(text(set, R.id.phone_tv)));
        type(set.findViewById(R.id.phone_code_et), code(set, R.id.get_phone_code_tv, "13800000001"));
        newPassword(set, "pay123");
        submit(set, "保存成功！");
        assertEquals("pay123", user.withdrawPwd);
        // This open fails unless the row now leads to the management screen, which shows the
        // password was stored.
        open(reopen(), R.id.cash_management_rl, WithdrawPwdManagementActivity.class);
    }

    @Test
    public void changeTheWithdrawalPasswordThenFindItByEmail() {
        user.withdrawPwd = "pay123";
        user.email = "p1@mail.example";
        WithdrawPwdManagementActivity manage = open(overview(), R.id.cash_management_rl, WithdrawPwdManagementActivity.class);
        // The management screen stays open under both flows, so the find screen is also opened
        // from it.
        ModifyWithdrawPwdOneStepActivity one = open(manage, R.id.modify_pwd_rl, ModifyWithdrawPwdOneStepActivity.class);
        type(one.findViewById(R.id.pwd_et), "pay123");
        submit(one, "提现密码正确！");
        ModifyWithdrawPwdTwoStepActivity two = next(one, ModifyWithdrawPwdTwoStepActivity.class);
        newPassword(two, "pay456");
        submit(two, "修改提现密码成功！");
        assertEquals("pay456", user.withdrawPwd);

        FindWithdrawPwdActivity find = open(manage, R.id.find_pwd_rl, FindWithdrawPwdActivity.class);
        click(find.findViewById(R.id.verification_tv));
        // Switching verification to email makes the code go to the bound address.
        pick(find, R.id.verification_list_spinner, "邮箱");
        type(find.findViewById(R.id.email_code_et), code(find, R.id.get_email_code_tv, "p1@mail.example"));
        newPassword(find, "pay789");
        submit(find, "保存成功！");
        assertEquals("pay789", user.withdrawPwd);
    }

    @Test
    public void emptyFieldsWrongCodesWrongAnswersAndTakenAddressesAreRefused() {
        user.questions.add(new String[]{"1", "Mary"});
        user.questions.add(new String[]{"2", "1024"});
        // A second User holding this address makes it taken for the account under test.
        User other = new User();
        other.email = "taken@mail.example";
        server.accounts.users.add(other);
        AccountSecurityActivity sec = overview();

        BindEmailActivity bind = open(sec, R.id.mailbox_set_rl, BindEmailActivity.class);
        // Nothing has been typed yet; the prompt contains neither success word, so submit also
        // requires the screen to stay open.
        submit(bind, "请输入密码！");
        type(bind.findViewById(R.id.email_et), "taken@mail.example");
        click(bind.findViewById(R.id.get_code_tv));
        // A code request for a taken address is refused.
        waitForToast("邮箱已经绑定过账号，请更换邮箱！");
        type(bind.findViewById(R.id.email_et), "p1@mail.example");
        type(bind.findViewById(R.id.password_et), "secret1");
        // Appending a digit makes only the code wrong, with every other field valid, so the
        // refusal is for the code alone.
        type(bind.findViewById(R.id.code_et), code(bind, R.id.get_code_tv, "p1@mail.example") + "9");
        submit(bind, "验证码错误！");
        // The email stays empty, so nothing was bound.
        assertEquals("", user.email);

        // Opened from the same overview instance; the seeded questions make the row open the
        // verify step.
        ModifySecretSecurityOneStepActivity one = open(sec, R.id.secret_security_rl, ModifySecretSecurityOneStepActivity.class);
        waitFor(() -> text(one, R.id.question1_tv).length() > 0);
        type(one.findViewById(R.id.answer1_et), "Mary");
        // The second answer differs from the seeded one.
        type(one.findViewById(R.id.answer2_et), "2048");
        submit(one, "密保验证错误！");
    }

    /** Starts the app, logs player1 in and opens 账户与安全 from the me tab. */
    private AccountSecurityActivity overview() {
        // Stores the started activity in main so that reopen can reach the overview button later.
        main = startApp();
        AccountTest.logIn(main, "player1", "secret1");
        return reopen();
    }

    private AccountSecurityActivity reopen() {
        // Taps the overview button again and returns the new overview; overview must have set main
        // first.
        click(main.findViewById(R.id.account_security_iv));
        return next(main, AccountSecurityActivity.class);
    }

    /** Taps the row (again while the overview still waits for the bind status) and opens the screen. */
    private <T extends Activity> T open(Activity from, int id, Class<T> cls) {
        tapUntilStarted(from, from.findViewById(id));
        return next(from, cls);
    }

    /** Asks for a code with the button and returns the code that the server sent to the target. */
    private String code(Activity a, int button, String target) {
        View b = a.findViewById(button);
        click(b);
        // The button turns unclickable once the request has gone out, so the codes map is read
        // only after that, under the phone number or email the code was sent to.
        waitFor(() -> !b.isClickable());
        return server.accounts.codes.get(target);
    }

    private static void newPassword(Activity a, String pwd) {
        // Both fields get the same text, so the screens' match check passes.
        type(a.findViewById(R.id.password_et), pwd);
        type(a.findViewById(R.id.confirm_password_et), pwd);
    }

    /** Taps the screen's submit and waits for its message; a success closes the screen. */
    private static void submit(Activity a, String message) {
        // Clears earlier toasts so the wait matches a toast raised by this submit.
        ShadowToast.reset();
        click(a.findViewById(R.id.submit));
        waitForToast(message);
        // A message containing either success word must close the screen, and any other message
        // must leave it open; for example, the wrong-code message contains neither, so the screen
        // stays open.
        assertEquals(message.contains("成功") || message.contains("正确"), a.isFinishing());
    }

    /** Taps the row of a drop-down list that shows the text, once the list has laid it out. */
    private static void pick(Activity a, int list, String text) {
        ListView lv = a.findViewById(list);
        // Up to 1000 rounds, each followed by settle(20), bound the wait for the list to lay out
        // the row.
        for (int n = 0; n < 1000; n++) {
            for (int i = 0; i < lv.getChildCount(); i++) {
                // A row's texts end with a newline, so the wanted text is matched with one added.
                if (texts(lv.getChildAt(i)).equals(text + "\n")) {
                    click(lv.getChildAt(i));
                    return;
                }
            }
            settle(20);
        }
        throw new AssertionError("no row " + text);
    }

    private String questions() {
        // Joins every question as id then answer, all separated by commas in list order; two
        // entries give id1,answer1,id2,answer2.
        return user.questions.stream().map(q -> q[0] + "," + q[1]).collect(Collectors.joining(","));
    }
}
