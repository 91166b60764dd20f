/*
 * Robolectric tests that drive the gift screens through the UI and check the views and the records
 * kept by the server field inherited from AppTest. Each test starts the app, moves by selecting
 * tabs and clicking, and waits for asynchronous loads before it asserts. The private helpers form
 * one navigation chain. tab selects a main-screen tab and returns the page of the wanted fragment.
 * gameGifts clicks a game row there to open its gift list. gift clicks a gift row in that list and
 * waits for the detail to fill. Tests that receive a gift log in first, because a tap while logged
 * out opens the login dialog instead.
 */
package com.obdeno.iddgame.mkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdeno.iddgame.mkt.activity.GameDetailActivity;
import com.obdeno.iddgame.mkt.activity.GiftDetailActivity;
import com.obdeno.iddgame.mkt.activity.GiftListActivity;
import com.obdeno.iddgame.mkt.activity.GiftSearchActivity;
import com.obdeno.iddgame.mkt.activity.MainActivity;
import com.obdeno.iddgame.mkt.activity.MyGiftActivity;
import com.obdeno.iddgame.mkt.fragments.GiftFragment;
import com.obdeno.iddgame.mkt.fragments.UserFragment;

import org.junit.Test;

/** The gifts: the gifts tab, a game's gifts, receiving a code, gift search, my gifts. */
public class GiftsTest extends AppTest {

    @Test
    public void giftsTabShowsTheBannerAndTheGamesWithGifts() {
        MainActivity main = startApp();
        View tab = tab(main, GiftFragment.class, 1);
        ListView games = list(tab);
        ViewPager ads = banner(tab);
        // The list and the banner fill separately, so the wait covers both adapters and the row
        // count before anything reads them.
        waitFor(() -> games.getAdapter() != null && games.getCount() == 4 && ads.getAdapter() != null);
        assertEquals(3, ads.getAdapter().getCount());
        click(ads.getChildAt(0));
        // The extra is read from the intent that started the detail, so this checks what the
        // banner page passes rather than what the detail later loads.
        assertEquals("1", next(main, GameDetailActivity.class).getIntent().getStringExtra("gameid"));
        // A row's text joins the game name, the gift description and the gift count, one per line,
        // so the whole row is matched at once.
        assertTrue(texts(games).contains("Dragon Quest Land\nDragon Land VIP pack: gems and a rare pet\n2个礼包"));
        // Position 2 is the row for the game whose name the list title must then carry, followed
        // by a fixed suffix.
        clickRow(games, 2);
        GiftListActivity gifts = next(main, GiftListActivity.class);
        assertEquals("Dragon Quest Land礼包", ((TextView) gifts.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void gameGiftsShowTenAtATimeAndOpenTheDetail() {
        GiftListActivity gifts = gameGifts(startApp(), 1);
        ListView list = list(gifts.getWindow().getDecorView());
        waitFor(() -> list.getAdapter() != null);
        // The first load shows ten gifts.
        assertEquals(10, list.getCount());
        pull(gifts.findViewById(R.id.pull_refresh_list), false, 12);
        // Position 11 exists only if the pull above added at least two rows beyond the first ten.
        clickRow(list, 11);
        GiftDetailActivity detail = next(gifts, GiftDetailActivity.class);
        // The detail fields fill from the server, so the title and end date are read only after
        // the remaining-count field shows its value.
        waitFor(() -> "20".equals(text(detail, R.id.surplus_tv)));
        // Positions count from zero, so position 11 is the twelfth gift, whose title ends in 12.
        assertEquals("Star Racer pack 12", text(detail, R.id.title));
        assertEquals("2030.12.31", text(detail, R.id.useendtime_tv));
    }

    @Test
    public void receivingShowsTheCodeCopiesItAndRefusesASecondTime() throws Exception {
        MainActivity main = startApp();
        AccountTest.logIn(main, "player1", "secret1");
        // Game row 2, first gift, loaded and ready.
        GiftDetailActivity detail = gift(main, 2, 0);
        click(detail.findViewById(R.id.get_btn));
        // The wait also requires code_tv, so the dialog found is the code dialog and not an
        // earlier one.
        waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.code_tv) != null);
        Dialog got = dialog();
        String code = ((TextView) got.findViewById(R.id.code_tv)).getText().toString();
        // received returns a JSON array of this account's receipts for key "2"; entry 0 is the
        // receipt just made, and its PackageCode must be the code on screen.
        assertEquals(code, server.gifts.received("2", server.accounts.byName("player1")).getJSONObject(0).getString("PackageCode"));
        click(got.findViewById(R.id.copy_btn));
        assertEquals("复制成功！", toast());
        assertFalse(got.isShowing());
        ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clip.getText().toString());
        // A second tap on the same gift gives a refusal toast instead of a new code.
        click(detail.findViewById(R.id.get_btn));
        waitForToast("您已经领取过该礼包！");
        // The second gift of the same game must have no codes left on the server, so its tap is
        // refused with a different toast.
        detail = gift(main, 2, 1);
        click(detail.findViewById(R.id.get_btn));
        waitForToast("礼包已经领完了！");
    }

    @Test
    public void receivingWhileLoggedOutAsksToLogIn() {
        GiftDetailActivity detail = gift(startApp(), 2, 0);
        click(detail.findViewById(R.id.get_btn));
        // No wait comes before these checks, so the login dialog must open during the click
        // itself; the account field marks it as the login dialog.
        assertTrue(dialog().isShowing());
        assertTrue(dialog().findViewById(R.id.account_et) != null);
    }

    @Test
    public void searchSuggestsGamesAndFindsGiftsByKeyword() {
        MainActivity main = startApp();
        View tab = tab(main, GiftFragment.class, 1);
        click(tab.findViewById(R.id.search_icon));
        GiftSearchActivity search = next(main, GiftSearchActivity.class);
        ListView hot = search.findViewById(R.id.listview);
        // The suggestions come from the server, so the wait is on three rows.
        waitFor(() -> hot.getAdapter() != null && hot.getCount() == 3);
        click(search.findViewById(R.id.search));
        // An empty search box is refused with a prompt toast.
        assertEquals("请输入礼包名称", toast());
        clickRow(hot, 0);
        ListView found = list(search.getWindow().getDecorView());
        // isShown is part of the wait because the results list lives in the same window and counts
        // only once it is visible.
        waitFor(() -> found.getAdapter() != null && found.isShown());
        assertEquals(10, found.getCount());
        // Results come ten at a time, like the game's gift list.
        pull(search.findViewById(R.id.pull_refresh_list), false, 12);
        type(search.findViewById(R.id.searchtext), "VIP");
        click(search.findViewById(R.id.search));
        // A keyword search replaces the earlier results, leaving one match.
        waitFor(() -> found.getCount() == 1);
        clickRow(found, 0);
        // The detail receives the gift id as the "id" extra.
        assertEquals("14", next(search, GiftDetailActivity.class).getIntent().getStringExtra("id"));
    }

    @Test
    public void myGiftsListTheReceivedCodeAndRemoveIt() throws Exception {
        MainActivity main = startApp();
        AccountTest.logIn(main, "player1", "secret1");
        GiftDetailActivity detail = gift(main, 3, 0);
        click(detail.findViewById(R.id.get_btn));
        waitFor(() -> dialog() != null && dialog().findViewById(R.id.code_tv) != null);
        String code = ((TextView) dialog().findViewById(R.id.code_tv)).getText().toString();
        // Index 4 is the me tab, whose page holds the my-gifts button.
        View me = tab(main, UserFragment.class, 4);
        click(me.findViewById(R.id.my_gift_iv));
        MyGiftActivity mine = next(main, MyGiftActivity.class);
        ListView list = list(mine.getWindow().getDecorView());
        // Exactly one row is expected: the receipt made above.
        waitFor(() -> list.getAdapter() != null && list.getCount() == 1);
        assertTrue(texts(list).contains(code));
        // The delete button is taken from a row view built by the adapter, and the confirm dialog
        // must be accepted before the delete goes ahead.
        click(list.getAdapter().getView(0, null, list).findViewById(R.id.del_btn));
        click(dialog().findViewById(R.id.confirm_btn));
        waitForToast("删除礼包成功");
        assertEquals(0, list.getCount());
        // Both the list and the server record are checked, so a delete that only updated the view
        // would fail.
        assertEquals(0, server.gifts.received("3", server.accounts.byName("player1")).length());
    }

    /** The tab's page of the main screen, selected. */
    private static View tab(MainActivity main, Class<? extends Fragment> cls, int index) {
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(index).select();
        settle(600); // past the gifts tab's delayed first load
        // The manager can hold fragments for pages other than the selected one, so the match is by
        // class, and the first instance found wins.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        // Reached when no fragment of the class is attached after the settle.
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }

    /** From the gifts tab, the game's gift list (row: its list position; the banner is 0). */
    private GiftListActivity gameGifts(MainActivity main, int row) {
        ListView games = list(tab(main, GiftFragment.class, 1));
        // The wait stops the click from failing on a list that is still short.
        waitFor(() -> games.getCount() > row);
        clickRow(games, row);
        return next(main, GiftListActivity.class);
    }

    /** The detail of a game's gift, opened from the gifts tab, once it has loaded. */
    private GiftDetailActivity gift(MainActivity main, int gameRow, int giftRow) {
        GiftListActivity gifts = gameGifts(main, gameRow);
        ListView list = list(gifts.getWindow().getDecorView());
        waitFor(() -> list.getAdapter() != null && list.getCount() > giftRow);
        clickRow(list, giftRow);
        GiftDetailActivity detail = next(gifts, GiftDetailActivity.class);
        // The detail fields start empty and fill from the server, so a non-empty remaining count
        // marks the load as done.
        waitFor(() -> !text(detail, R.id.surplus_tv).isEmpty());
        return detail;
    }

    private static ListView list(View root) {
        return ((PullToRefreshListView) root.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    private static void clickRow(ListView list, int position) {
        // The row view is built by the adapter for the position, so the row does not need to be
        // laid out or on screen.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Idling the main looper runs the activity start or handler work posted by the click
        // before the caller looks for it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
