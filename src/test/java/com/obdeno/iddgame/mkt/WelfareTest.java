/*
 * Checks the welfare tab, and the screens that it and the home and me tabs open, against the test
 * server's data. Each test starts the app and selects a tab through the tab helper, which finds
 * the tab's fragment by class among the main activity's fragments. It then clicks and reads which
 * activity the click started and with what extras. Some tests first log in as player1; one checks
 * that a logged-out user only gets a dialog and nothing is started.
 */
package com.obdeno.iddgame.mkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obdeno.iddgame.mkt.activity.GameDetailActivity;
import com.obdeno.iddgame.mkt.activity.MainActivity;
import com.obdeno.iddgame.mkt.activity.PartnerActivity;
import com.obdeno.iddgame.mkt.activity.SpikeActivity;
import com.obdeno.iddgame.mkt.activity.ThematicActivity;
import com.obdeno.iddgame.mkt.activity.WebViewActivity;
import com.obdeno.iddgame.mkt.activity.WinningRecordActivity;
import com.obdeno.iddgame.mkt.fragments.IndexFragment;
import com.obdeno.iddgame.mkt.fragments.UserFragment;
import com.obdeno.iddgame.mkt.fragments.WelfareFragment;

import org.junit.Test;

/** The welfare area: the welfare tab, events, lottery records and partners, from the start; the flash sale is in WalletTest. */
public class WelfareTest extends AppTest {

    @Test
    public void welfareTabShowsBannerNoticeAndOpensItsScreens() {
        MainActivity main = startApp();
        View tab = tab(main, 3, WelfareFragment.class);
        ViewPager banner = banner(tab);
        // The notice and the banner fill from separate answers, so the test waits for both.
        waitFor(() -> !text(tab, R.id.notice_tv).isEmpty() && banner.getAdapter() != null);
        assertEquals("福利公告 秒杀有礼每天准时开抢", text(tab, R.id.notice_tv));
        assertEquals(3, banner.getAdapter().getCount());
        // The first banner page opens the first event's url.
        click(banner.getChildAt(0));
        assertEquals("http://m.gamehub.example/event/1", started(main).getStringExtra("url"));
        // the picture opens nothing until its own request has answered
        tapUntilStarted(main, tab.findViewById(R.id.new_welfare_iv));
        Intent welfare = started(main);
        assertEquals(WebViewActivity.class.getName(), welfare.getComponent().getClassName());
        assertEquals("新手礼包周", welfare.getStringExtra("title"));
        click(tab.findViewById(R.id.notice_tv));
        assertEquals(SpikeActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void eventsPageUpAndOpenTheirPages() {
        MainActivity main = startApp();
        click(tab(main, 0, IndexFragment.class).findViewById(R.id.thematic_activities_iv));
        ThematicActivity events = next(main, ThematicActivity.class);
        PullToRefreshBase<?> list = events.findViewById(R.id.pull_refresh_list);
        // The first page of events holds 10 rows.
        waitFor(() -> rows(list) == 10);
        pull(list, false, 12);
        pull(list, true, 10);
        settle(100);
        // After paging and refreshing, the list still starts with an event in progress.
        assertTrue(texts(list).startsWith("活动进行中\n"));
        AbsListView rows = list.getRefreshableView();
        // Row position 1 is the second event, whose url ends in /event/2.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertEquals("http://m.gamehub.example/event/2", started(events).getStringExtra("url"));
    }

    @Test
    public void partnersAndBuyingAskALoggedOutUserToLogIn() {
        MainActivity main = startApp();
        View tab = tab(main, 3, WelfareFragment.class);
        click(tab.findViewById(R.id.partner_ll));
        // A logged-out tap on partners only shows a dialog; it is dismissed before the flash sale
        // is tried.
        assertTrue(dialog().isShowing());
        dialog().dismiss();
        AbsListView items = sale(main, tab);
        click(items.getChildAt(0).findViewById(R.id.buy_tv));
        assertTrue(dialog().isShowing());
        // Neither the flash-sale screen nor the main activity has started another activity.
        assertEquals(null, shadowOf((Activity) items.getContext()).peekNextStartedActivity());
        assertEquals(null, shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void aLotteryWinOnTheHomeTabShowsInTheRecords() {
        MainActivity main = startApp();
        AccountTest.logIn(main, "player1", "secret1");
        click(tab(main, 0, IndexFragment.class).findViewById(R.id.lottery_iv));
        // The prize can vary, so it is read from the toast text after 恭喜获得 and then looked for in
        // the records.
        waitFor(() -> toast() != null && toast().startsWith("恭喜获得"));
        String prize = toast().substring("恭喜获得".length());
        click(tab(main, 4, UserFragment.class).findViewById(R.id.winning_record_iv));
        WinningRecordActivity records = next(main, WinningRecordActivity.class);
        PullToRefreshBase<?> list = records.findViewById(R.id.pull_refresh_list);
        waitFor(() -> rows(list) == 1);
        assertTrue(texts(list).startsWith(prize + "\n"));
    }

    @Test
    public void partnersListTheSpreadGamesAndOpenOne() {
        MainActivity main = startApp();
        AccountTest.logIn(main, "player1", "secret1");
        click(tab(main, 3, WelfareFragment.class).findViewById(R.id.partner_ll));
        PartnerActivity partners = next(main, PartnerActivity.class);
        AbsListView list = partners.findViewById(R.id.listview);
        View screen = partners.getWindow().getDecorView();
        // The list and the title come from separate answers, so both must be in: two games and a
        // non-empty title.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 && !text(screen, R.id.title_tv).isEmpty());
        assertEquals("播报员加盟", text(screen, R.id.title_tv));
        assertTrue(texts(list).contains("Sky Fighter"));
        // The first partner row opens the detail of game 2, passed as the string extra gameid.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent game = started(partners);
        assertEquals(GameDetailActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("2", game.getStringExtra("gameid"));
    }

    /** Taps the tab and waits for its first requests; returns the tab's view. */
    private static View tab(MainActivity main, int index, Class<? extends Fragment> cls) {
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(index).select();
        // Waits one second so the fragment exists and its first requests have answered before its
        // view is returned.
        settle(1000);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        // No fragment of the class means the tab did not show it.
        throw new AssertionError("no tab " + index);
    }

    /** Opens the flash sale from the welfare tab and waits for its items. */
    private static AbsListView sale(MainActivity main, View tab) {
        click(tab.findViewById(R.id.spike_ll));
        PullToRefreshBase<?> grid = next(main, SpikeActivity.class).findViewById(R.id.pull_refresh_grid);
        // Waits for four items, then lets them lay out before the grid is returned.
        waitFor(() -> rows(grid) == 4);
        settle(100);
        return grid.getRefreshableView();
    }

    private static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static int rows(PullToRefreshBase<?> list) {
        // Returns -1 while there is no adapter, so a wait for any count never matches a list that
        // is still unset.
        return list.getRefreshableView().getAdapter() == null ? -1 : list.getRefreshableView().getAdapter().getCount();
    }
}
