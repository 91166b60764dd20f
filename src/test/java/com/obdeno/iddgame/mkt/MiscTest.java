/*
 * Robolectric tests of the screens reached from the me tab and from the main screen's make-money
 * button: messages, settings and their sub-screens, and the web page with its JavaScript bridge.
 * fromMeTab handles login. The first tap on a me-tab button opens the login dialog, it logs in
 * there, then taps again to start the screen. fromSettings builds on fromMeTab by opening the
 * settings screen and then one of its rows. The @Before method resets a static of the login
 * dialogs before every test, so each login starts from the same mode.
 */
package com.obdeno.iddgame.mkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdeno.iddgame.mkt.activity.AboutActivity;
import com.obdeno.iddgame.mkt.activity.ContactActivity;
import com.obdeno.iddgame.mkt.activity.MainActivity;
import com.obdeno.iddgame.mkt.activity.MessageActivity;
import com.obdeno.iddgame.mkt.activity.MessageDetailActivity;
import com.obdeno.iddgame.mkt.activity.OpinionActivity;
import com.obdeno.iddgame.mkt.activity.QuestionActivity;
import com.obdeno.iddgame.mkt.activity.RechargeActivity;
import com.obdeno.iddgame.mkt.activity.ServiceActivity;
import com.obdeno.iddgame.mkt.activity.SetActivity;
import com.obdeno.iddgame.mkt.activity.SoftwareSetActivity;
import com.obdeno.iddgame.mkt.activity.WebViewActivity;
import com.obdeno.iddgame.mkt.config.Config;
import com.obdeno.iddgame.mkt.utils.DialogUtils;
import com.obdeno.iddgame.mkt.view.WebView.RootWebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;

/** Messages, settings, the FAQ, feedback and the web page. */
public class MiscTest extends AppTest {

    @Before
    public void loginDialogsStartAfresh() {
        DialogUtils.mIsAutoLoginMode = false; // a static of the login dialogs, which outlives a test
    }

    /** Starts the app, logs in from the me tab's login dialog and taps the me tab's button. */
    private <T extends Activity> T fromMeTab(int button, Class<T> cls) {
        MainActivity main = startApp();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(4).select();
        // Lets the tab switch finish before the button is looked up.
        settle(100);
        // While logged out this tap opens the login dialog, not the screen.
        click(main.findViewById(button));
        Dialog login = dialog();
        type(login.findViewById(R.id.account_et), "player1");
        type(login.findViewById(R.id.pwd_et), "secret1");
        click(login.findViewById(R.id.login));
        // The second tap must wait for the app's login flag, or it would open the login dialog
        // again.
        waitFor(() -> Global.mIsLoginSuccess);
        click(main.findViewById(button));
        return next(main, cls);
    }

    /**
     * Opens the settings screen through fromMeTab, then the screen behind the settings row with
     * the given id.
     */
    private <T extends Activity> T fromSettings(int row, Class<T> cls) {
        SetActivity set = fromMeTab(R.id.set_iv, SetActivity.class);
        click(set.findViewById(row));
        return next(set, cls);
    }

    /**
     * Clicks through a row view built by the adapter, like GiftsTest's clickRow but without idling
     * the looper afterwards; callers read the result from fresh adapter views.
     */
    private static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Builds a fresh row view for the position, so visibility reflects the adapter's state rather
     * than any laid-out child.
     */
    private static boolean answerShown(ListView list, int position) {
        return list.getAdapter().getView(position, null, list).findViewById(R.id.content_tv).getVisibility() == View.VISIBLE;
    }

    @Test
    public void messagesArePagedAndARowOpensItsMessage() {
        MessageActivity messages = fromMeTab(R.id.message_iv, MessageActivity.class);
        PullToRefreshListView pull = messages.findViewById(R.id.pull_refresh_list);
        ListView list = pull.getRefreshableView();
        // The first load shows ten messages.
        waitFor(() -> list.getAdapter() != null && list.getCount() == 10);
        pull(pull, false, 12);
        // Row 11, the twelfth message, exists only after the pull.
        clickRow(list, 11);
        MessageDetailActivity detail = next(messages, MessageDetailActivity.class);
        // The detail's text is every text view under the content, in order and each ending with a
        // newline: type, title, time and body.
        assertEquals("游戏通知\n邀请好友得奖励\n2024-05-09 10:00:00\n邀请好友得奖励，详情请在游戏中心查看。\n",
                texts(detail.findViewById(android.R.id.content)));
    }

    @Test
    public void softwareSettingsShowTheCacheSizeAndClearIt() throws Exception {
        SetActivity set = fromMeTab(R.id.set_iv, SetActivity.class);
        // A 2048-byte file is 2048 / 1024 = 2.00 KB. The assertion below therefore also fixes the
        // two-decimal format, and it needs the cache directory to be otherwise empty.
        Files.write(new File(set.getCacheDir(), "page.cache").toPath(), new byte[2048]);
        click(set.findViewById(R.id.software_set_rl));
        SoftwareSetActivity software = next(set, SoftwareSetActivity.class);
        TextView size = software.findViewById(R.id.size_tv);
        assertEquals("2.00KB", size.getText().toString());
        click(software.findViewById(R.id.software_rl));
        // Clearing needs confirmation in a dialog; after that the size reads zero in the same
        // format and the dialog is closed.
        click(dialog().findViewById(R.id.confirm_btn));
        assertEquals("0.00KB", size.getText().toString());
        assertFalse(dialog().isShowing());
    }

    @Test
    public void contactShowsTheServersNumbers() {
        ContactActivity contact = fromSettings(R.id.contact_rl, ContactActivity.class);
        // The numbers come from the server, so the wait is on the first field, and the other two
        // are read only after it has filled.
        waitFor(() -> ((TextView) contact.findViewById(R.id.kefu_tv)).getText().toString().equals("QQ:800012345"));
        assertEquals("QQ:800067890", ((TextView) contact.findViewById(R.id.business_tv)).getText().toString());
        assertEquals("QQ:123456789", ((TextView) contact.findViewById(R.id.qq_group_tv)).getText().toString());
    }

    @Test
    public void aboutOpensTheTerms() {
        AboutActivity about = fromSettings(R.id.about_rl, AboutActivity.class);
        click(about.findViewById(R.id.service_ll));
        ServiceActivity service = next(about, ServiceActivity.class);
        assertTrue(((TextView) service.findViewById(R.id.service_tv)).getText().toString().contains("帐号服务条款的接受"));
    }

    @Test
    public void faqTappingAQuestionOpensItsAnswerAndClosesTheOpenOne() {
        QuestionActivity faq = fromSettings(R.id.question_rl, QuestionActivity.class);
        ListView list = faq.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getCount() == 3);
        // Row 1 opens, then row 0 opens and row 1 closes, so only one answer shows at a time;
        // tapping the open row again closes it.
        clickRow(list, 1);
        assertTrue(answerShown(list, 1));
        clickRow(list, 0);
        assertTrue(answerShown(list, 0));
        assertFalse(answerShown(list, 1));
        clickRow(list, 0);
        assertFalse(answerShown(list, 0));
    }

    @Test
    public void feedbackRefusesAnEmptyTextAndSendsOne() throws Exception {
        OpinionActivity opinion = fromSettings(R.id.opinion_rl, OpinionActivity.class);
        // With an empty text, the send is refused with a prompt toast.
        click(opinion.findViewById(R.id.send_btn));
        assertEquals("请输入意见！", toast());
        type(opinion.findViewById(R.id.input_et), "希望多出礼包");
        click(opinion.findViewById(R.id.send_btn));
        waitForToast("提交成功！");
        // A successful send closes the feedback screen.
        assertTrue(opinion.isFinishing());
        // The server stores the logged-in user name with the text, so the send must carry the
        // account.
        assertEquals("player1", server.misc.opinions.get(0).getString("UserName"));
        assertEquals("希望多出礼包", server.misc.opinions.get(0).getString("Text"));
    }

    /**
     * Starts the app, opens the web page from the make-money button, and settles so the page load
     * has been issued before the checks.
     */
    private WebViewActivity makeMoneyPage() {
        MainActivity main = startApp();
        click(main.findViewById(R.id.make_money_iv));
        WebViewActivity web = next(main, WebViewActivity.class);
        settle(300);
        return web;
    }

    @Test
    public void webPageOpensItsUrlWithItsTitleAndThePagesTitle() {
        WebViewActivity web = makeMoneyPage();
        TextView title = web.findViewById(R.id.title);
        // The screen's own title shows before the page reports one.
        assertEquals("赚点零花钱", title.getText().toString());
        RootWebView page = web.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(page);
        // The load must use the invite-detail URL and send the app id from Config.PF as the APPID
        // header.
        assertEquals("http://m.gamehub.example/app.php?do=inviteDetail", shadow.getLastLoadedUrl());
        assertEquals(Config.PF.getAPPID(), shadow.getLastAdditionalHttpHeaders().get("APPID"));
        // Calling onReceivedTitle as the page would shows that the page's title replaces the one
        // the screen opened with.
        shadow.getWebChromeClient().onReceivedTitle(page, "邀请详情");
        assertEquals("邀请详情", title.getText().toString());
        // a link on the site stays in the page; one to another site, out of reach of the page's calls into the app, opens in the browser
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(page, "http://m.gamehub.example/app.php?do=rule"));
        // Returning true means the WebView does not load the link itself; instead an ACTION_VIEW
        // intent for the same URL is started, as checked below.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(page, "http://elsewhere.example/"));
        Intent browser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://elsewhere.example/", browser.getDataString());
    }

    @Test
    public void pageCallsReachTheApp() {
        WebViewActivity web = makeMoneyPage();
        ShadowWebView page = shadowOf((RootWebView) web.findViewById(R.id.webView));
        // The object registered under the JavaScript name ddgame is the activity itself, so its
        // public methods are called directly, as the page would call them.
        WebViewActivity ddgame = (WebViewActivity) page.getJavascriptInterface("ddgame");
        ddgame.showShare("赚点零花钱", "http://m.gamehub.example/app.php?do=inviteDetail", "邀请好友", "");
        // showShare opens a dialog holding the share grid.
        assertTrue(dialog().findViewById(R.id.share_grid).isShown());
        ddgame.goRecharge();
        // goRecharge starts the recharge screen from the page activity.
        assertEquals(RechargeActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());

        // logging in from the page reloads it
        ddgame.login();
        Dialog login = dialog();
        type(login.findViewById(R.id.account_et), "player1");
        type(login.findViewById(R.id.pwd_et), "secret1");
        click(login.findViewById(R.id.login));
        // A login finishes this page activity and starts a fresh one, so the wait on isFinishing
        // also covers the login reply.
        waitFor(web::isFinishing);
        web = next(web, WebViewActivity.class);

        // after a link, back returns to the invitation page once the page has asked for it
        page = shadowOf((RootWebView) web.findViewById(R.id.webView));
        // Two history entries are pushed so that, without the goBack call, back would step within
        // the WebView history.
        page.pushEntryToHistory("http://m.gamehub.example/app.php?do=inviteDetail");
        page.pushEntryToHistory("http://m.gamehub.example/app.php?do=rule");
        // After goBack with the invitation URL, the back button finishes this activity and starts
        // a new page screen with the original title instead of stepping back.
        web.goBack("http://m.gamehub.example/app.php?do=inviteDetail");
        click(web.findViewById(R.id.back));
        assertTrue(web.isFinishing());
        assertEquals("赚点零花钱", ((TextView) next(web, WebViewActivity.class).findViewById(R.id.title)).getText().toString());
    }
}
