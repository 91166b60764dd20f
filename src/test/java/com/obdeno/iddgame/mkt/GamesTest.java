/*
 * Exercises game browsing in the market app through Robolectric, against a stub server whose data
 * fixes the names, counts and texts asserted here. Each test starts the app and waits through home
 * until every home section is filled. It then clicks into activities, which it checks with next or
 * with the intents recorded by shadowOf. Login goes through the home tab's user dialog, and
 * installed games are set up by registering launcher activities with the package manager shadow.
 * Rows are read through row, which builds a fresh view from the adapter, so the assertions see the
 * current adapter data.
 */
package com.obdeno.iddgame.mkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdeno.iddgame.mkt.activity.GameDetailActivity;
import com.obdeno.iddgame.mkt.activity.GameSearchActivity;
import com.obdeno.iddgame.mkt.activity.GiftDetailActivity;
import com.obdeno.iddgame.mkt.activity.ImageGalleryActivity;
import com.obdeno.iddgame.mkt.activity.LeaderboardActivity;
import com.obdeno.iddgame.mkt.activity.MainActivity;
import com.obdeno.iddgame.mkt.activity.MyGameActivity;
import com.obdeno.iddgame.mkt.activity.PopularGameListActivity;
import com.obdeno.iddgame.mkt.activity.TypeGameListActivity;
import com.obdeno.iddgame.mkt.fragments.GameFragment;
import com.obdeno.iddgame.mkt.fragments.IndexFragment;
import com.obdeno.iddgame.mkt.fragments.UserFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import stubserver.User;

/** The home tab, the games tab, popular games, search, game details, rankings and my games. */
public class GamesTest extends AppTest {

    @Test
    public void homeTabShowsTheBannerNoticeAndGameSections() {
        MainActivity main = startApp();
        View home = home(main);
        ViewPager banner = banner(home);
        // The three banner pages and the six recommended slots come from the stub server's home
        // data.
        assertEquals(3, banner.getAdapter().getCount());
        assertEquals("新游上线 Knight Saga 今日开服", text(home, R.id.notice_tv));
        assertEquals(6, ((ViewGroup) home.findViewById(R.id.recommend_ll)).getChildCount());
        // popular: the best rated; download top: the most downloaded, 8 in the strip and the rest below
        assertEquals("Dragon Quest Land", label(home.findViewById(R.id.popular_listview), 0, R.id.title_tv));
        assertEquals(3, ((ListView) home.findViewById(R.id.popular_listview)).getCount());
        assertEquals(8, ((AdapterView<?>) home.findViewById(R.id.dwonload_top_gallery)).getCount());
        assertEquals("Knight Saga", label(home.findViewById(R.id.dwonload_top_gallery), 0, R.id.title_tv));
        assertEquals(4, ((ListView) home.findViewById(R.id.dwonload_listview)).getCount());
        assertEquals("Drift King", label(home.findViewById(R.id.new_top_gallery), 0, R.id.title_tv));

        // The first banner page leads to Dragon Quest Land, the same game that heads the popular
        // list.
        click(banner.getChildAt(0));
        GameDetailActivity detail = next(main, GameDetailActivity.class);
        waitFor(() -> text(detail, R.id.title_tv).equals("Dragon Quest Land"));
    }

    @Test
    public void homeButtonsOpenSearchRankingsPopularGamesAndTheQQContact() {
        MainActivity main = startApp();
        View home = home(main);
        click(home.findViewById(R.id.searchtext));
        next(main, GameSearchActivity.class);
        click(home.findViewById(R.id.leaderboard_iv));
        next(main, LeaderboardActivity.class);
        click(home.findViewById(R.id.more_tv));
        assertEquals("热门游戏列表", text(next(main, PopularGameListActivity.class), R.id.title));
        click(home.findViewById(R.id.qq_iv));
        // The QQ button starts an intent whose data is the chat URI checked here.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012345",
                shadowOf(main).getNextStartedActivity().getDataString());
        // my games needs a login
        click(home.findViewById(R.id.mygame_iv));
        // Without a login, the my-games button shows the login dialog and no activity is started.
        assertTrue(dialog().isShowing());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void signUpAndLotteryGiveTheirRewardOncePerDay() {
        MainActivity main = startApp();
        View home = home(main);
        login(main, home);
        // A second sign-up on the same day gets the already-signed toast instead of coins.
        click(home.findViewById(R.id.sign_up_iv));
        waitForToast("恭喜获得平台币10");
        click(home.findViewById(R.id.sign_up_iv));
        waitForToast("大人您已签过，明日请早哟！");

        // every prize left names coins, so the credit shows
        server.welfare.prizes.remove("谢谢参与");
        click(home.findViewById(R.id.lottery_iv));
        waitFor(() -> toast().startsWith("恭喜获得"));
        // Stripping every non-digit from the toast leaves the prize amount; for example, a toast
        // naming 15 coins yields 15.
        int prize = Integer.parseInt(toast().replaceAll("\\D", ""));
        click(home.findViewById(R.id.lottery_iv));
        waitForToast("机会天天有，今天已用过！");
        // the me tab shows the credited coins, and both rewards as today's income
        AccountTest.meTab(main);
        View me = fragment(main, UserFragment.class);
        // The balance is 60 plus the prize and today's income is 10 plus the prize, so the balance
        // before today's rewards is 50. For example, a prize of 5 gives a balance of 65 and an
        // income of 15.
        waitFor(() -> text(me, R.id.balance_tv).equals("" + (60 + prize)));
        assertEquals("" + (10 + prize), text(me, R.id.today_income_tv));
    }

    @Test
    public void gamesTabOpensATypeWhoseListPagesAndRefreshes() {
        MainActivity main = startApp();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(2).select();
        // The games tab is at index 2, and fragment waits out the tab's delayed request before
        // handing back its view.
        View games = fragment(main, GameFragment.class);
        ListView types = ((PullToRefreshListView) games.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Each type row shows the type's name with its leading games in numbered slots, and the
        // server has four types.
        waitFor(() -> types.getCount() == 4);
        View rpg = row(types, 0);
        assertEquals("角色扮演", text(rpg, R.id.title_type_tv));
        assertEquals("Dragon Quest Land", text(rpg, R.id.title1_tv));
        // the type has 12 games: its fifth place opens the whole type
        click(rpg.findViewById(R.id.title5_tv));
        TypeGameListActivity list = next(main, TypeGameListActivity.class);
        assertEquals("角色扮演", text(list, R.id.title));
        PullToRefreshListView pull = list.findViewById(R.id.pull_refresh_list);
        // The first page holds 10 games. pull with false grows the list to all 12, and pull with
        // true refreshes it back to the first 10.
        waitFor(() -> pull.getRefreshableView().getCount() == 10);
        pull(pull, false, 12);
        assertEquals("Ancient Runes", label(pull.getRefreshableView(), 11, R.id.title_tv));
        pull(pull, true, 10);
    }

    @Test
    public void popularGamesLoadPageByPageAndOpenAGame() {
        MainActivity main = startApp();
        click(home(main).findViewById(R.id.more_tv));
        PopularGameListActivity popular = next(main, PopularGameListActivity.class);
        PullToRefreshListView pull = popular.findViewById(R.id.pull_refresh_list);
        ListView list = pull.getRefreshableView();
        waitFor(() -> list.getCount() == 10);
        // Each pull with false loads one more page: 10 rows, then 20, then 23 when the last page
        // is short.
        pull(pull, false, 20);
        pull(pull, false, 23);
        // The click at position 22 opens the 23rd game, and its name travels in the started
        // intent's title extra.
        list.performItemClick(row(list, 22), 22, 22);
        assertEquals("Tank Storm", shadowOf(popular).getNextStartedActivity().getStringExtra("title"));
    }

    @Test
    public void searchSuggestsHotGamesFindsByNameAndRefusesAnEmptyKeyword() {
        MainActivity main = startApp();
        click(home(main).findViewById(R.id.searchtext));
        GameSearchActivity search = next(main, GameSearchActivity.class);
        ListView hot = search.findViewById(R.id.listview);
        // Before any search the list shows 10 hot games.
        waitFor(() -> hot.getCount() == 10);
        assertEquals("Knight Saga", label(hot, 0, R.id.name_tv));

        // An empty search box gives the enter-a-name toast.
        click(search.findViewById(R.id.search));
        waitForToast("请输入游戏名称！");

        // The keyword ra matches three games on the server, and the hot list is hidden once
        // results show.
        type(search.findViewById(R.id.searchtext), "ra");
        click(search.findViewById(R.id.search));
        ListView results = ((PullToRefreshListView) search.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        waitFor(() -> results.getCount() == 3);
        assertEquals("Star Racer", label(results, 0, R.id.title_tv));
        assertEquals(View.GONE, hot.getVisibility());
        // Enter in the box searches once: its key down and key up don't both add the results
        View box = search.findViewById(R.id.searchtext);
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // settle gives both key events time to be handled before the count is checked.
        settle(500);
        assertEquals(3, results.getCount());
        type(search.findViewById(R.id.searchtext), "zzz");
        click(search.findViewById(R.id.search));
        // A keyword that matches nothing shows the no-data view.
        waitFor(() -> search.findViewById(R.id.no_data_ll).getVisibility() == View.VISIBLE);
    }

    @Test
    public void gameDetailShowsTheGameItsScreenshotsAndGifts() {
        MainActivity main = startApp();
        View home = home(main);
        GameDetailActivity detail = openRecommended(main, home, 0, "Star Racer");
        // Size and download count are formatted from the game's data, and the star row holds 5
        // views.
        assertEquals("大小：12M", text(detail, R.id.size_tv));
        assertEquals("下载：3万次", text(detail, R.id.count_tv));
        assertEquals(5, ((ViewGroup) detail.findViewById(R.id.magnitude_star_ll)).getChildCount());

        ViewGroup shots = detail.findViewById(R.id.introduction_picture_ll);
        assertEquals(4, shots.getChildCount());
        // Clicking the third screenshot opens the gallery at index 2, so the clicked position is
        // passed on to the gallery.
        click(shots.getChildAt(2));
        ViewPager gallery = next(detail, ImageGalleryActivity.class).findViewById(R.id.viewpager);
        assertEquals(2, gallery.getCurrentItem());

        click(detail.findViewById(R.id.gift_tv));
        // The unreceived-gifts button shows the 12 gifts the server has for this game.
        click(detail.findViewById(R.id.unget_gift_btn));
        ListView gifts = detail.findViewById(R.id.unget_gift_list);
        assertEquals(12, gifts.getCount());
        assertEquals("Star Racer pack 1", label(gifts, 0, R.id.name_tv));

        // favouring needs a login
        click(detail.findViewById(R.id.favored_btn));
        assertTrue(dialog().isShowing());
        assertFalse(Global.mIsLoginSuccess);
    }

    @Test
    public void aUserSharesAGameAndDeletesAGiftReceivedFromIt() throws Exception {
        MainActivity main = startApp();
        View home = home(main);
        User user = login(main, home);
        GameDetailActivity detail = openRecommended(main, home, 0, "Star Racer");
        click(detail.findViewById(R.id.share_btn));
        GridView platforms = dialog().findViewById(R.id.share_grid);
        // Index 1 in the grid corresponds to ShareSDK.getPlatformList()[1], whose last shared
        // parameters are checked below.
        click(platforms.getAdapter().getView(1, null, platforms));
        waitFor(() -> ShadowToast.showedToast("分享成功"));
        Platform.ShareParams shared = ShareSDK.getPlatformList()[1].getLastShared();
        assertEquals("Star Racer event", shared.getTitle());
        assertEquals("http://m.gamehub.example/spread/1", shared.getUrl());

        // the user receives a gift on its page, then finds it on the game's page again
        click(detail.findViewById(R.id.gift_tv));
        click(detail.findViewById(R.id.unget_gift_btn));
        ListView gifts = detail.findViewById(R.id.unget_gift_list);
        // Row 1 is pack 2, which becomes the only received gift below.
        gifts.performItemClick(row(gifts, 1), 1, 1);
        GiftDetailActivity gift = next(detail, GiftDetailActivity.class);
        waitFor(() -> gift.findViewById(R.id.get_btn).isShown());
        click(gift.findViewById(R.id.get_btn));
        // The code dialog shows that the gift was received.
        waitFor(() -> dialog().findViewById(R.id.code_tv) != null);
        // Reopening the game's detail reloads its gifts, so the received list shows the new one.
        detail = openRecommended(main, home, 0, "Star Racer");
        click(detail.findViewById(R.id.gift_tv));
        ListView received = detail.findViewById(R.id.get_gift_list);
        assertEquals(1, received.getCount());
        assertEquals("Star Racer pack 2", label(received, 0, R.id.name_tv));
        click(row(received, 0).findViewById(R.id.del_btn));
        click(dialog().findViewById(R.id.confirm_btn));
        waitForToast("删除礼包成功！");
        // Deleting the gift empties both the shown list and the server's record for game 1 and
        // this user.
        assertEquals(0, received.getCount());
        assertEquals(0, server.gifts.received("1", user).length());
    }

    @Test
    public void rankingsShowGamesAndPlayersByType() {
        MainActivity main = startApp();
        click(home(main).findViewById(R.id.leaderboard_iv));
        LeaderboardActivity board = next(main, LeaderboardActivity.class);
        ListView list = ((PullToRefreshListView) board.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // The adapter is set only once the ranking data has arrived, so its presence marks the
        // load as done.
        waitFor(() -> list.getAdapter() != null);
        View head = row(list, 0);
        assertEquals("Knight Saga", text(head, R.id.title1_tv));
        assertEquals("下载榜", text(board, R.id.games_list1_tv));
        assertEquals("土豪榜", text(board, R.id.players_list1_tv));
        // the top 20: three above, the rest in the list (with the header row)
        assertEquals(17 + 1, list.getCount());

        // The second games ranking replaces the header's top entries, and clicking the first of
        // them passes game id 23 in the intent.
        click(board.findViewById(R.id.games_list2_ll));
        waitFor(() -> text(head, R.id.title1_tv).equals("Drift King"));
        click(head.findViewById(R.id.title1_tv));
        assertEquals("23", shadowOf(board).getNextStartedActivity().getStringExtra("gameid"));

        // The second players ranking shows nicknames, with 2200 in the first player's type field;
        // list row 2 comes after the header and one other row.
        click(board.findViewById(R.id.players_list2_ll));
        waitFor(() -> text(head, R.id.title1_tv).equals("Old Tiger"));
        assertEquals("2200", text(head, R.id.game_type1_tv));
        assertEquals("Blue Fox", label(list, 2, R.id.nick_tv));
    }

    @Test
    public void myGamesListsTheFavouredGamesAndOpensAnInstalledOne() {
        MainActivity main = startApp();
        View home = home(main);
        login(main, home);
        // the user favours Puzzle Garden, which is installed on the device
        install("com.example.puzzlegarden");
        // Position 2 of the recommended strip is Puzzle Garden.
        GameDetailActivity detail = openRecommended(main, home, 2, "Puzzle Garden");
        // Favouring works here because of the login above, and the toast shows that the server
        // accepted it.
        click(detail.findViewById(R.id.favored_btn));
        waitForToast("点赞成功！");

        click(home.findViewById(R.id.mygame_iv));
        MyGameActivity mine = next(main, MyGameActivity.class);
        ListView list = ((PullToRefreshListView) mine.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        waitFor(() -> list.getCount() == 1);
        // Because the package has a launcher activity, the row offers 打开, and clicking it starts
        // that package.
        View open = row(list, 0).findViewById(R.id.open_btn);
        assertEquals("打开", ((TextView) open).getText().toString());
        click(open);
        assertEquals("com.example.puzzlegarden", shadowOf(mine).getNextStartedActivity().getComponent().getPackageName());

        // a second tap takes the favour back, and the game leaves the list
        click(detail.findViewById(R.id.favored_btn));
        waitForToast("取消点赞成功！");
        ((PullToRefreshListView) mine.findViewById(R.id.pull_refresh_list)).pullReleased(true);
        // After the refresh started above, the list is empty and the no-data view shows.
        waitFor(() -> mine.findViewById(R.id.no_data_ll).getVisibility() == View.VISIBLE);
    }

    /** Opens the game that the home tab recommends at the position. */
    private GameDetailActivity openRecommended(MainActivity main, View home, int position, String name) {
        // The recommended slots are plain child views of recommend_ll, so the click goes to the
        // child at the given position.
        click(((ViewGroup) home.findViewById(R.id.recommend_ll)).getChildAt(position));
        GameDetailActivity detail = next(main, GameDetailActivity.class);
        // The detail loads its data after it opens, so the test waits for the title to confirm it
        // is the right game.
        waitFor(() -> text(detail, R.id.title_tv).equals(name));
        return detail;
    }

    /** The home tab once its banner, notice and sections have loaded (the loading view hides before the last of them). */
    private static View home(MainActivity main) {
        // All six recommended slots and non-empty popular, download-top and new-top lists must be
        // present, because the tests read each of them right away.
        View home = fragment(main, IndexFragment.class);
        waitFor(() -> home.findViewById(R.id.loading_ll).getVisibility() == View.GONE
                && banner(home).getAdapter() != null && !text(home, R.id.notice_tv).isEmpty()
                && ((ViewGroup) home.findViewById(R.id.recommend_ll)).getChildCount() == 6
                && ((AdapterView<?>) home.findViewById(R.id.popular_listview)).getCount() > 0
                && ((AdapterView<?>) home.findViewById(R.id.dwonload_top_gallery)).getCount() > 0
                && ((AdapterView<?>) home.findViewById(R.id.new_top_gallery)).getCount() > 0);
        return home;
    }

    private static View fragment(MainActivity main, Class<? extends Fragment> cls) {
        // Idling one second of main looper time covers the 500 ms request delay before the
        // fragments are searched.
        settle(700);
        // the tabs send their requests 500 ms after they are built
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }

    /** Logs player1 in through the login dialog of the home tab's user button. */
    private User login(MainActivity main, View home) {
        click(home.findViewById(R.id.user));
        android.app.Dialog login = dialog();
        type(login.findViewById(R.id.account_et), "player1");
        type(login.findViewById(R.id.pwd_et), "secret1");
        click(login.findViewById(R.id.login));
        // Global.mIsLoginSuccess turns true once the login answer arrives; the user record is then
        // read from the stub server by name.
        waitFor(() -> Global.mIsLoginSuccess);
        return server.accounts.byName("player1");
    }

    /** The package is installed on the device, with a launcher activity. */
    private static void install(String pkg) {
        // The launcher component is the package plus .Main, so com.example.puzzlegarden gives
        // com.example.puzzlegarden.Main. The MAIN/LAUNCHER filter makes a launch intent for that
        // package resolvable.
        ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    private static View row(AdapterView<?> list, int position) {
        // A null convert view gives a freshly built row from the current adapter data.
        return list.getAdapter().getView(position, null, list);
    }

    private static String label(View list, int position, int id) {
        // Casting to AdapterView lets the same helper read rows of the galleries as well as of the
        // lists.
        return text(row((AdapterView<?>) list, position), id);
    }
}
