/*
 * Covers the wallet screens for a logged-in player1 against the test server's wallet: recharging,
 * paying flash-sale orders, withdrawing, and reading the bill and sign-up records. Each test
 * starts from logIn, then opens screens with helpers that click and wait for the next started
 * activity. It checks both the screen texts and the server's state: user.balance,
 * user.platformCoin and server.wallet.orders. The rows helper flattens a list's rows into text, so
 * a whole bill table is compared as one string. As the checks show, player1 starts with a balance
 * of 100 and 50 platform coins.
 */
package com.obdeno.iddgame.mkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obdeno.iddgame.mkt.activity.BillingRecordActivity;
import com.obdeno.iddgame.mkt.activity.MainActivity;
import com.obdeno.iddgame.mkt.activity.PayActivity;
import com.obdeno.iddgame.mkt.activity.RechargeActivity;
import com.obdeno.iddgame.mkt.activity.SpikeActivity;
import com.obdeno.iddgame.mkt.activity.TransactionRecordActivity;
import com.obdeno.iddgame.mkt.activity.WithdrawActivity;

import org.junit.Before;
import org.junit.Test;

import stubserver.User;

/** The wallet: recharge, paying a flash-sale order, withdrawing, the bills and the sign-up records. */
public class WalletTest extends AppTest {
    /**
     * The player's account on the test server; tests set its withdraw password and read its
     * balance and coins directly.
     */
    private User user;
    private MainActivity main;

    /**
     * Runs before each test, so every test begins on the main activity with player1 logged in.
     */
    @Before
    public void logIn() {
        user = server.accounts.byName("player1");
        main = startApp();
        AccountTest.logIn(main, "player1", "secret1");
    }

    @Test
    public void rechargeByAlipayComesBackUnpaidAndIsInTheBills() {
        RechargeActivity recharge = open(main, R.id.recharge_btn, RechargeActivity.class);
        // The clicks wait until the first amount reads 10 and the Alipay row is shown, so they
        // meet a loaded screen.
        waitFor(() -> text(recharge, R.id.money1_tv).equals("10") && shown(recharge, R.id.aplay_rl));
        click(recharge.findViewById(R.id.money1_tv));
        // The rate is ten coins per yuan: 10 yuan gives 100.0 platform coins.
        assertEquals("当前选择的充值金额：10元，到账平台币100.0平台币", text(recharge, R.id.pay_tv));
        click(recharge.findViewById(R.id.aplay_rl));
        click(recharge.findViewById(R.id.pay_btn));
        // PayTask always answers that the user cancelled, so the single order ends with status 2
        // and the balance stays at 100.
        waitFor(() -> recharge.isFinishing() && server.wallet.orders.size() == 1 && server.wallet.orders.get(0).status == 2);
        assertEquals(100, user.balance, 0.001);

        TransactionRecordActivity bills = bills(R.id.platform_coin_recharge_tv);
        // Skipping two texts per row drops the week day and date, which leaves the coins, the
        // amount and the cancelled state.
        assertEquals("100平台币\n10.00元\n取消支付\n", rows(bills, R.id.platform_coin_recharge_pull_refresh_list, 2));
    }

    @Test
    public void rechargeFromTheBalanceTurnsItIntoCoins() {
        RechargeActivity recharge = open(main, R.id.recharge_btn, RechargeActivity.class);
        waitFor(() -> text(recharge, R.id.money2_tv).equals("30") && shown(recharge, R.id.balance_rl));
        assertEquals("余额支付（100.00元）", text(recharge, R.id.balance_tv));
        click(recharge.findViewById(R.id.money2_tv));
        click(recharge.findViewById(R.id.balance_rl));
        click(recharge.findViewById(R.id.pay_btn));
        waitForToast("充值成功！");
        // Worked: 30 yuan from the balance of 100 leaves 70, and 30 yuan at ten coins each adds
        // 300 to the starting 50, giving 350.
        assertEquals(70, user.balance, 0.001);
        assertEquals(350, user.platformCoin);
    }

    @Test
    public void flashSaleCountsDownAndSellsAnItemOncePaidFromTheBalance() {
        SpikeActivity spike = spike();
        AbsListView items = items(spike);
        // item 3 starts in two hours: its button waits and its countdown runs
        assertEquals("未开始", text(items.getChildAt(2), R.id.buy_tv));
        TextView later = items.getChildAt(2).findViewById(R.id.time_start);
        String before = later.getText().toString();
        // The countdown reads as days, hours and minutes, so a start just under two hours away
        // shows 0天1时59分.
        assertTrue(before, before.startsWith("0天1时59分"));
        settle(1200);
        // After 1.2 seconds the text must differ, which shows that the countdown is refreshed
        // while the screen is open.
        assertNotEquals(before, later.getText().toString());
        // The first item starts with 20 in stock; the purchase below must bring this down to 19.
        assertEquals("剩余：20", text(items.getChildAt(0), R.id.remaining_tv));
        PayActivity pay = buy(spike);
        // The pay screen receives the item's id, 1, as a string extra.
        assertEquals("1", pay.getIntent().getStringExtra("id"));
        assertEquals("100平台币", text(pay, R.id.commodity_tv));
        assertEquals("9.90元", text(pay, R.id.money_tv));
        waitFor(() -> text(pay, R.id.balance_tv).equals("余额支付（100.00元）"));
        click(pay.findViewById(R.id.balance_rl));
        click(pay.findViewById(R.id.pay_btn));
        waitForToast("充值成功！");
        assertTrue(pay.isFinishing());
        // Worked: 9.90 from the balance of 100 leaves 90.10, and the 100 coins bought raise the
        // starting 50 to 150.
        assertEquals(90.10, user.balance, 0.001);
        assertEquals(150, user.platformCoin);

        TransactionRecordActivity bills = bills(R.id.spike_tv);
        String rows = rows(bills, R.id.spike_pull_refresh_list, 2);
        // A flash-sale bill row begins with the coin count, the coin text and the price, and ends
        // with the paid state; texts between them are not checked.
        assertTrue(rows, rows.startsWith("100\n100平台币\n9.90元\n") && rows.endsWith("完成支付\n"));
        // sold once: one less in stock, and the buyer can't buy it again
        AbsListView again = items(spike());
        assertEquals("剩余：19", text(again.getChildAt(0), R.id.remaining_tv));
        click(again.getChildAt(0).findViewById(R.id.buy_tv));
        waitForToast("您已经购买过了！");
    }

    @Test
    public void flashSaleOrderByAlipayWeChatOrUnionPayComesBackUnpaid() {
        SpikeActivity spike = spike();
        // The three outside ways to pay, each tried on a fresh order.
        int[] ways = {R.id.aplay_rl, R.id.weixin_rl, R.id.online_rl};
        for (int i = 0; i < ways.length; i++) {
            PayActivity pay = buy(spike);
            click(pay.findViewById(ways[i]));
            click(pay.findViewById(R.id.pay_btn));
            // Each way finishes the pay screen and starts the record screen instead of showing a
            // result there.
            waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
            TransactionRecordActivity record = next(pay, TransactionRecordActivity.class);
            assertTrue(pay.isFinishing());
            // The count is copied into a final local so the lambda can use it; after way i the
            // server holds i+1 orders, the latest one cancelled (status 2).
            int orders = i + 1;
            waitFor(() -> server.wallet.orders.size() == orders && server.wallet.orders.get(orders - 1).status == 2);
            settle(1200);
            String rows = rows(record, R.id.spike_pull_refresh_list, 2);
            assertTrue(rows, rows.startsWith("100\n100平台币\n9.90元\n") && rows.contains("取消支付\n"));
        }
        // The cancel message is checked once, after the loop.
        assertEquals("用户取消了支付", toast());
        // No way charged the balance, so it is still 100.
        assertEquals(100, user.balance, 0.001);
    }

    @Test
    public void withdrawWithThePasswordIsInTheBills() {
        // Set on the server's user before the screen opens, so this is the password the withdrawal
        // is checked against.
        user.withdrawPwd = "654321";
        WithdrawActivity withdraw = open(main, R.id.withdraw_btn, WithdrawActivity.class);
        waitFor(() -> text(withdraw, R.id.description_tv).startsWith("提现申请提交后"));
        apply(withdraw, "100", "654321");
        waitFor(() -> dialog() != null && texts(dialog().getWindow().getDecorView()).equals("提现申请已提交，请等待审核\n"));
        // Withdrawing all 100 empties the balance at once, even though the bill below still shows
        // the request awaiting review; the amount field is cleared after the submit.
        assertEquals(0, user.balance, 0.001);
        assertEquals("", text(withdraw, R.id.money_et));

        TransactionRecordActivity bills = bills(R.id.withdraw_tv);
        assertEquals("100.00元\n审核中\n", rows(bills, R.id.withdraw_pull_refresh_list, 2));
    }

    @Test
    public void withdrawRefusesAWrongPasswordOrTooLargeAnAmount() {
        user.withdrawPwd = "654321";
        WithdrawActivity withdraw = open(main, R.id.withdraw_btn, WithdrawActivity.class);
        // Checked in this order: a wrong password, then 150, which is more than the balance of
        // 100, then 50, which is below the minimum of 100; none of them changes the balance.
        apply(withdraw, "100", "123456");
        waitForToast("提现密码错误！");
        apply(withdraw, "150", "654321");
        waitForToast("提现金额不足！");
        apply(withdraw, "50", "654321");
        waitForToast("提现金额最低不能少于 100 元！");
        assertEquals(100, user.balance, 0.001);
    }

    @Test
    public void billsListTheSharedIncomeAndGameRecharges() {
        // The bills open on the shared-income list, which is read before any tab is clicked.
        TransactionRecordActivity bills = open(main, R.id.transaction_record_iv, TransactionRecordActivity.class);
        assertEquals("Star Racer\n+6.00元\n", rows(bills, R.id.share_pull_refresh_list, 2));
        click(bills.findViewById(R.id.game_recharge_tv));
        assertEquals("Dragon Quest Land\n支付宝\n30.00\n", rows(bills, R.id.game_recharge_pull_refresh_list, 2));
        click(bills.findViewById(R.id.spike_tv));
        // No flash-sale purchase was made, so that list shows its no-data view instead of rows.
        waitFor(() -> shown(bills, R.id.no_data_ll));
    }

    @Test
    public void signUpOnTheHomeTabIsInTheSignUpRecords() {
        tab(0);
        click(main.findViewById(R.id.sign_up_iv));
        // Sign-up adds coins above the starting 50; the test waits for the rise instead of
        // assuming an amount.
        waitFor(() -> user.platformCoin > 50);
        tab(4);
        BillingRecordActivity records = open(main, R.id.billing_records_iv, BillingRecordActivity.class);
        // The first record must show exactly the coins the sign-up added: for example, 60 coins
        // gives +10平台币.
        assertTrue(rows(records, R.id.pull_refresh_list, 0).startsWith("+" + (user.platformCoin - 50) + "平台币\n"));
    }

    /**
     * Selects a tab of the main screen and gives it 300 ms to load.
     */
    private void tab(int index) {
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(index).select();
        settle(300);
    }

    /** Opens the flash sale from the welfare tab. */
    private SpikeActivity spike() {
        tab(3);
        return open(main, R.id.spike_ll, SpikeActivity.class);
    }

    /** The flash sale's items, once the four are laid out. */
    private static AbsListView items(SpikeActivity spike) {
        AbsListView items = ((PullToRefreshBase<?>) spike.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
        waitFor(() -> items.getChildCount() == 4);
        return items;
    }

    /** Buys the first flash-sale item (100 platform coins for 9.90), which opens the payment. */
    private PayActivity buy(SpikeActivity spike) {
        AbsListView items = items(spike);
        click(items.getAdapter().getView(0, null, items).findViewById(R.id.buy_tv));
        waitFor(() -> shadowOf(spike).peekNextStartedActivity() != null);
        PayActivity pay = next(spike, PayActivity.class);
        // Returns only once the Alipay and balance rows are shown, so callers can click any way to
        // pay at once.
        waitFor(() -> shown(pay, R.id.aplay_rl) && shown(pay, R.id.balance_rl));
        return pay;
    }

    /** Opens the bills from the me tab on the given tab. */
    private TransactionRecordActivity bills(int tabId) {
        tab(4);
        TransactionRecordActivity bills = open(main, R.id.transaction_record_iv, TransactionRecordActivity.class);
        // Gives the bills' first requests time to answer before another tab is clicked.
        settle(1200);
        click(bills.findViewById(tabId));
        return bills;
    }

    private static void apply(WithdrawActivity withdraw, String money, String pwd) {
        // The account field gets the same value on every call; only the amount and the password
        // vary.
        type(withdraw.findViewById(R.id.aplay_et), "p1@pay.example");
        type(withdraw.findViewById(R.id.money_et), money);
        type(withdraw.findViewById(R.id.pwd_et), pwd);
        click(withdraw.findViewById(R.id.submit));
    }

    /** The texts of the list's rows, each row without its first `skip` texts (week day and date). */
    private static String rows(Activity a, int listId, int skip) {
        PullToRefreshBase<?> list = a.findViewById(listId);
        AbsListView rows = list.getRefreshableView();
        // Waits for an adapter with at least one row, so an empty list is never read as having no
        // rows.
        waitFor(() -> rows.getAdapter() != null && !rows.getAdapter().isEmpty());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // A row's texts come joined by newlines; splitting them and dropping the first skip
            // leaves the rest, each ended by a newline. For example, with skip 2, a row of day,
            // date, 100.00元 and 审核中 gives "100.00元\n审核中\n".
            String[] texts = texts(rows.getAdapter().getView(i, null, rows)).split("\n");
            for (int j = skip; j < texts.length; j++) {
                sb.append(texts[j]).append('\n');
            }
        }
        return sb.toString();
    }

    private static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
        click(from.findViewById(id));
        // Waits for the started activity before next turns it into an instance of cls.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, cls);
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
