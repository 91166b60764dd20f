/*
 * Drives the market app through Robolectric to check game downloads end to end: each test starts
 * the app, reaches a screen by clicks, and reads labels and states from list rows built fresh by
 * the adapter. The stub server's download side serves package bytes keyed by the last path segment
 * of a game's download URL. Its held flag keeps transfers from finishing, so running and paused
 * states can be seen. Finished downloads are checked by assertInstalls, which ties the started
 * VIEW intent back to a download manager record and compares the file's bytes with the server's.
 */
package com.obdeno.iddgame.mkt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdeno.iddgame.mkt.activity.AboutActivity;
import com.obdeno.iddgame.mkt.activity.DownloadActivity;
import com.obdeno.iddgame.mkt.activity.DownloadRedActivity;
import com.obdeno.iddgame.mkt.activity.MainActivity;
import com.obdeno.iddgame.mkt.activity.ServiceActivity;
import com.obdeno.iddgame.mkt.activity.SetActivity;
import com.lidroid.xutils.http.HttpHandler;
import com.obdeno.iddgame.mkt.config.Config;
import com.obdeno.iddgame.mkt.download.xutils.DownloadInfo;
import com.obdeno.iddgame.mkt.download.xutils.DownloadService;
import com.obdeno.iddgame.mkt.entity.GameItem;
import com.obdeno.iddgame.mkt.fragments.IndexFragment;
import com.obdeno.iddgame.mkt.fragments.WelfareFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Game downloads, the download list, the channel download at start and download for coins. */
public class DownloadTest extends AppTest {

    @Test
    public void gameFromTheHomeListDownloadsPausesResumesAndOffersInstall() throws Exception {
        MainActivity main = startApp();
        ListView list = popularGames(tab(main, 0, IndexFragment.class));
        // While held is set the server keeps the transfer open, so the first click leaves the row
        // running and the second click can pause it.
        server.downloads.held = true;
        click(button(list, 0, R.id.btn_download));
        assertEquals("暂停", label(list, 0, R.id.btn_download));
        click(button(list, 0, R.id.btn_download));
        assertEquals("继续", label(list, 0, R.id.btn_download));

        // Lifting the hold before the third click lets the resumed download run to completion; the
        // label then turns to 安装 and the bar reaches 100.
        server.downloads.held = false;
        click(button(list, 0, R.id.btn_download));
        waitFor(() -> "安装".equals(label(list, 0, R.id.btn_download)));
        assertEquals(100, ((ProgressBar) button(list, 0, R.id.download_pb)).getProgress());
        // Clicking the finished row starts the installer intent that assertInstalls reads next.
        click(button(list, 0, R.id.btn_download));
        assertInstalls(main);
        // each click also asked for a new download of the game, which is kept once
        assertEquals(1, DownloadService.getDownloadManager(main).getDownloadInfoListCount());
    }

    @Test
    public void downloadListShowsEachDownloadAndPausesResumesInstallsAndDeletes() throws Exception {
        MainActivity main = startApp();
        View home = tab(main, 0, IndexFragment.class);
        ListView games = popularGames(home);
        // Both downloads start under the hold so that both rows are still in progress when the
        // download list opens.
        server.downloads.held = true;
        click(button(games, 0, R.id.btn_download));
        click(button(games, 1, R.id.btn_download));
        click(home.findViewById(R.id.download));
        DownloadActivity downloads = next(main, DownloadActivity.class);
        ListView list = downloads.findViewById(R.id.listview);
        // the last added comes first: rows are the header, game 2, game 1, the finished header
        assertEquals("进行中(2)", label(list, 0, R.id.act_downloadlist_tv_ing));
        // Row 1 is game 2, by the order noted above; pausing it while game 1 keeps going lets the
        // two rows differ once the hold is lifted.
        click(button(list, 1, R.id.download_btn));
        assertEquals("下载暂停", label(list, 1, R.id.download_state));
        assertEquals("继续", label(list, 1, R.id.download_btn));

        // With the hold lifted, game 1 finishes on its own, while game 2 stays paused until the
        // click below resumes it.
        server.downloads.held = false;
        // a finished download moves down to the finished section as its row is shown again
        waitFor(() -> texts(row(list, 2)).contains("已完成(1)"));
        click(button(list, 1, R.id.download_btn));
        // Once both are finished the finished header sits at row 1 with a count of 2, so the
        // finished rows start at row 2.
        waitFor(() -> texts(row(list, 1)).contains("已完成(2)"));
        assertEquals("下载成功", label(list, 2, R.id.download_state));
        assertEquals("安装", label(list, 2, R.id.download_btn));
        click(button(list, 2, R.id.download_btn));
        File first = assertInstalls(downloads);

        // Removing the installed download drops the finished count to 1 and deletes its file; the
        // File returned by assertInstalls is what lets the test check the deletion.
        click(button(list, 2, R.id.download_remove_btn));
        assertEquals("已完成(1)", label(list, 1, R.id.act_download_tv_finish));
        assertFalse(first.exists());
    }

    @Test
    public void channelDownloadAtStartIsQueuedOnceAndOpensTheDownloadList() throws Exception {
        RuntimeEnvironment.getApplication();
        // what ChannelUtil stores when a channel package carries META-INF/ddurl
        Config.PF.setThirdPartyDownloadURL("http://api.gamehub.example/files/game3.apk");
        // With a third-party URL stored, starting the app queues that download and opens the
        // download list by itself, which is the start that next expects.
        MainActivity main = startApp();
        DownloadActivity downloads = next(main, DownloadActivity.class);
        ListView list = downloads.findViewById(R.id.listview);
        // The queued download ends up in the finished section at row 2, titled by the URL's file
        // name.
        waitFor(() -> "安装".equals(label(list, 2, R.id.download_btn)));
        assertEquals("game3.apk", label(list, 2, R.id.title));
        // After the start, the stored URL no longer holds the download address, and a file id has
        // been recorded.
        assertEquals("ddurl", Config.PF.getThirdPartyDownloadURL());
        assertEquals(100001, Config.PF.getThirdPartyDownloadFileId());
        click(button(list, 2, R.id.download_btn));
        assertInstalls(downloads);
    }

    @Test
    public void downloadForCoinsShowsTheActivityAndDownloadsItsGames() throws Exception {
        MainActivity main = startApp();
        click(tab(main, 3, WelfareFragment.class).findViewById(R.id.download_ll));
        DownloadRedActivity red = next(main, DownloadRedActivity.class);
        ListView list = red.findViewById(R.id.listview);
        // The list and the title both arrive from the server, so the test waits for both before
        // reading row 1.
        waitFor(() -> list.getCount() == 2 && texts(red.findViewById(R.id.title_tv)).contains("Download for coins"));
        assertEquals("下载送平台币：20", label(list, 1, R.id.content));

        click(button(list, 1, R.id.download_btn));
        waitFor(() -> "安装".equals(label(list, 1, R.id.download_btn)));
        click(button(list, 1, R.id.download_btn));
        assertInstalls(red);

        // the system installs the game: the row opens it
        String pkg = ((GameItem) list.getAdapter().getItem(1)).getPackageName();
        ComponentName game = new ComponentName(pkg, pkg + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The package manager shadow gets a launcher activity for the game's package. The
        // PACKAGE_ADDED broadcast below then tells the app the game is there, and the row's button
        // turns to 打开.
        shadowOf(red.getPackageManager()).addActivityIfNotPresent(game);
        shadowOf(red.getPackageManager()).addIntentFilterForActivity(game, launcher);
        red.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        waitFor(() -> "打开".equals(label(list, 1, R.id.download_btn)));
        click(button(list, 1, R.id.download_btn));
        // Clicking 打开 starts the launcher component registered above.
        assertEquals(game, shadowOf(red).getNextStartedActivity().getComponent());
    }

    @Test
    public void downloadTheServerCannotServeFailsAndIsRetried() throws Exception {
        MainActivity main = startApp();
        ListView list = popularGames(tab(main, 0, IndexFragment.class));
        String url = ((GameItem) list.getAdapter().getItem(0)).getDownload();
        // Removing the package from the server makes the download fail. The key is the URL's last
        // path segment: for example, a URL ending in /files/game3.apk gives game3.apk.
        byte[] bytes = server.downloads.packages.remove(url.substring(url.lastIndexOf('/') + 1));
        click(button(list, 0, R.id.btn_download));
        waitFor(() -> "重试".equals(label(list, 0, R.id.btn_download)));

        // Putting the same bytes back under the same key lets the retry click run to completion.
        server.downloads.packages.put(url.substring(url.lastIndexOf('/') + 1), bytes);
        click(button(list, 0, R.id.btn_download));
        waitFor(() -> "安装".equals(label(list, 0, R.id.btn_download)));
    }

    @Test
    public void downloadListOutlivesTheAppWithUnfinishedDownloadsPaused() throws Exception {
        MainActivity main = startApp();
        View home = tab(main, 0, IndexFragment.class);
        ListView games = popularGames(home);
        // Game 1 finishes first, so it is already recorded as done before the second download
        // starts.
        click(button(games, 0, R.id.btn_download));
        waitFor(() -> "安装".equals(label(games, 0, R.id.btn_download)));
        server.downloads.held = true;
        click(button(games, 1, R.id.btn_download));
        // Index 1 of the manager's list is the second download; the test takes its handler so that
        // it can end the transfer itself once it has started.
        HttpHandler<File> running = DownloadService.getDownloadManager(main).getDownloadInfoList().get(1).getHandler();
        waitFor(() -> running.getState() == HttpHandler.State.STARTED);

        // the process ends with its download; the next one reads the list back from the app's database
        running.cancel();
        // Clearing the static manager makes the next getDownloadManager call build a fresh
        // manager, which has to read the list back from the database.
        setStatic(DownloadService.class, "DOWNLOAD_MANAGER", null);
        server.downloads.held = false;
        click(home.findViewById(R.id.download));
        ListView list = next(main, DownloadActivity.class).findViewById(R.id.listview);
        // The cancelled download comes back paused at row 1. The finished one is at row 3, after
        // the finished header at row 2.
        assertEquals("下载暂停", label(list, 1, R.id.download_state));
        assertEquals("下载成功", label(list, 3, R.id.download_state));
        // Resuming the paused download with the hold off leaves both finished, so the finished
        // header moves up to row 1 with a count of 2.
        click(button(list, 1, R.id.download_btn));
        waitFor(() -> texts(row(list, 1)).contains("已完成(2)"));
    }

    @Test
    public void aboutShowsTheLogoAndDownloadsTheNewerVersionForInstall() throws Exception {
        // The server advertises version 2 both in the download config and in the start data, which
        // makes the app show an update dialog at start.
        server.downloads.config.put("version", "2");
        server.misc.start.put("NowVersion", 2);
        MainActivity main = startApp();
        waitFor(() -> dialog() != null);
        // The update dialog shown at start is dismissed with its left button so that the login and
        // settings flow can go on.
        click(dialog().findViewById(R.id.left_update_bt));
        AccountTest.logIn(main, "player1", "secret1");
        click(main.findViewById(R.id.set_iv));
        SetActivity set = next(main, SetActivity.class);
        click(set.findViewById(R.id.about_rl));
        AboutActivity about = next(set, AboutActivity.class);
        ImageView logo = about.findViewById(R.id.logo);
        // The logo loads asynchronously, so the test waits for its drawable.
        waitFor(() -> logo.getDrawable() != null);
        click(about.findViewById(R.id.service_ll));
        next(about, ServiceActivity.class);

        // The version row opens the upgrade dialog again. Its right button downloads the new
        // version, and its middle button, used after progress shows 100%, hands the file to a VIEW
        // intent.
        click(about.findViewById(R.id.version_ll));
        waitFor(() -> dialog().findViewById(R.id.message_update_tv) != null);
        Dialog upgrade = dialog();
        assertEquals("新版本：V2", ((TextView) upgrade.findViewById(R.id.message_update_tv)).getText().toString());
        click(upgrade.findViewById(R.id.right_update_bt));
        waitFor(() -> "100%".equals(((TextView) upgrade.findViewById(R.id.progress_tv)).getText().toString()));
        click(upgrade.findViewById(R.id.middle_update_bt));
        Intent intent = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        File file = new File(intent.getData().getPath());
        // The saved name starts with the version number and a fixed prefix and ends in .apk, and
        // its bytes must equal the server's ddgame_app.apk.
        assertTrue(file.getName().startsWith("2_ddgame_app_") && file.getName().endsWith(".apk"));
        assertArrayEquals(server.downloads.packages.get("ddgame_app.apk"), Files.readAllBytes(file.toPath()));
    }

    /** Selects the tab as a user does and gives the root view of its fragment. */
    private static View tab(MainActivity main, int index, Class<? extends Fragment> cls) {
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(index).select();
        // settle gives the selected tab's fragment time to be built and attached before the
        // fragment manager is searched.
        settle(700);
        // The first attached fragment of the wanted class is returned; if none of that class is
        // attached, the test fails.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }

    /** The home tab's popular games, once they are there. */
    private static ListView popularGames(View home) {
        ListView games = home.findViewById(R.id.popular_listview);
        // More than one row is required because the tests use rows 0 and 1.
        waitFor(() -> games.getCount() > 1);
        return games;
    }

    /** The row at the position as the list shows it now. */
    private static View row(ListView list, int position) {
        // A null convert view makes the adapter build a new row from its current data, so labels
        // show the state at the time of the call, not what the ListView last laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private static View button(ListView list, int position, int id) {
        return row(list, position).findViewById(id);
    }

    private static String label(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** The activity offered the system installer a downloaded package, whole. */
    private File assertInstalls(Activity from) throws Exception {
        // Takes the next unread started intent from the activity's shadow, so it has to be called
        // right after the click that starts the installer.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        File file = new File(intent.getData().getPath());
        // The file is tied back to a download by its save path, and its bytes must match the
        // server's package for that download's URL key; a path that no download owns fails the
        // test.
        for (DownloadInfo info : DownloadService.getDownloadManager(from).getDownloadInfoList()) {
            if (info.getFileSavePath().equals(file.getPath())) {
                String url = info.getDownloadUrl();
                assertArrayEquals(server.downloads.packages.get(url.substring(url.lastIndexOf('/') + 1)),
                        Files.readAllBytes(file.toPath()));
                return file;
            }
        }
        throw new AssertionError("not a download: " + file);
    }
}
