package com.obdeno.iddgame.mkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obdeno.iddgame.mkt.activity.GameDetailActivity;
import com.obdeno.iddgame.mkt.activity.MainActivity;
import com.obdeno.iddgame.mkt.activity.PartnerActivity;
import com.obdeno.iddgame.mkt.activity.PayActivity;
import com.obdeno.iddgame.mkt.activity.SpikeActivity;
import com.obdeno.iddgame.mkt.activity.ThematicActivity;
import com.obdeno.iddgame.mkt.activity.WebViewActivity;
import com.obdeno.iddgame.mkt.activity.WinningRecordActivity;
import com.obdeno.iddgame.mkt.fragments.WelfareFragment;

import org.junit.Test;

/** The welfare area (issue 10): the welfare tab, events, flash sale, lottery records and partners, from the start. */
public class WelfareTest extends AppTest {

    @Test
    public void welfareTabShowsBannerNoticeAndOpensItsScreens() {
        MainActivity main = startApp();
        View tab = tab(main, 3, WelfareFragment.class);
        assertEquals("福利公告 秒杀有礼每天准时开抢", ((TextView) tab.findViewById(R.id.notice_tv)).getText().toString());
        ViewPager banner = (ViewPager) ((ViewGroup) tab.findViewById(R.id.ad_cb)).getChildAt(0);
        assertEquals(3, banner.getAdapter().getCount());
        click(banner.getChildAt(0));
        assertEquals("http://m.gamehub.example/event/1", started(main).getStringExtra("url"));
        click(tab.findViewById(R.id.new_welfare_iv));
        Intent welfare = started(main);
        assertEquals(WebViewActivity.class.getName(), welfare.getComponent().getClassName());
        assertEquals("新手礼包周", welfare.getStringExtra("title"));
        click(tab.findViewById(R.id.notice_tv));
        assertEquals(SpikeActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void eventsPageUpAndOpenTheirPages() {
        MainActivity main = startApp();
        click(tab(main, 0, null).findViewById(R.id.thematic_activities_iv));
        ThematicActivity events = next(main, ThematicActivity.class);
        PullToRefreshBase<?> list = events.findViewById(R.id.pull_refresh_list);
        waitFor(() -> rows(list) == 10);
        list.pullReleased(false);
        waitFor(() -> rows(list) == 12);
        list.pullReleased(true);
        waitFor(() -> rows(list) == 10);
        assertTrue(texts(list).contains("活动已结束"));
        AbsListView rows = list.getRefreshableView();
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertEquals("http://m.gamehub.example/event/2", started(events).getStringExtra("url"));
    }

    @Test
    public void flashSaleCountsDownBuysAndRefusesWhatWasBought() {
        MainActivity main = startApp();
        AccountTest.logIn(main, "player1", "secret1");
        click(tab(main, 3, WelfareFragment.class).findViewById(R.id.spike_ll));
        SpikeActivity sale = next(main, SpikeActivity.class);
        PullToRefreshBase<?> grid = sale.findViewById(R.id.pull_refresh_grid);
        waitFor(() -> rows(grid) == 4);
        AbsListView items = grid.getRefreshableView();
        // item 3 starts in two hours: its button waits and its countdown runs
        TextView later = items.getChildAt(2).findViewById(R.id.time_start);
        assertEquals("未开始", ((TextView) items.getChildAt(2).findViewById(R.id.buy_tv)).getText().toString());
        assertTrue(later.getText().toString().startsWith("0天1时59分"));
        String before = later.getText().toString();
        settle(1200);
        assertNotEquals(before, later.getText().toString());
        assertEquals("已结束", ((TextView) items.getChildAt(3).findViewById(R.id.buy_tv)).getText().toString());
        // item 2 was bought before
        click(items.getChildAt(1).findViewById(R.id.buy_tv));
        waitForToast("您已经购买过了！");
        click(items.getChildAt(0).findViewById(R.id.buy_tv));
        waitFor(() -> shadowOf(sale).peekNextStartedActivity() != null);
        PayActivity pay = next(sale, PayActivity.class);
        assertEquals("1", pay.getIntent().getStringExtra("id"));
        assertEquals("9.90", pay.getIntent().getStringExtra("money"));
    }

    @Test
    public void aLotteryWinOnTheHomeTabShowsInTheRecords() {
        MainActivity main = startApp();
        AccountTest.logIn(main, "player1", "secret1");
        click(tab(main, 0, null).findViewById(R.id.lottery_iv));
        waitFor(() -> toast() != null && toast().startsWith("恭喜获得"));
        String prize = toast().substring("恭喜获得".length());
        click(tab(main, 4, null).findViewById(R.id.winning_record_iv));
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
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("播报员加盟", ((TextView) partners.findViewById(R.id.title_tv)).getText().toString());
        assertTrue(texts(list).contains("Sky Fighter"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent game = started(partners);
        assertEquals(GameDetailActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("2", game.getStringExtra("gameid"));
    }

    /** Taps the tab and waits for its first requests; returns the tab's view. */
    private static View tab(MainActivity main, int index, Class<? extends Fragment> cls) {
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(index).select();
        settle(1000);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls == null ? f.getUserVisibleHint() : cls.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no tab " + index);
    }

    private static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static int rows(PullToRefreshBase<?> list) {
        return list.getRefreshableView().getAdapter() == null ? -1 : list.getRefreshableView().getAdapter().getCount();
    }
}
