package com.obdeno.iddgame.mkt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdeno.iddgame.mkt.activity.DownloadActivity;
import com.obdeno.iddgame.mkt.activity.DownloadRedActivity;
import com.obdeno.iddgame.mkt.activity.MainActivity;
import com.lidroid.xutils.http.HttpHandler;
import com.obdeno.iddgame.mkt.config.Config;
import com.obdeno.iddgame.mkt.download.xutils.DownloadInfo;
import com.obdeno.iddgame.mkt.download.xutils.DownloadService;
import com.obdeno.iddgame.mkt.fragments.IndexFragment;
import com.obdeno.iddgame.mkt.fragments.WelfareFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Game downloads, the download list, the channel download at start and download for coins (issue 5). */
public class DownloadTest extends AppTest {

    @Before
    public void clearDownloads() throws Exception {
        // the app's download manager is a static that would outlive this test's application
        setStatic(DownloadService.class, "DOWNLOAD_MANAGER", null);
    }

    @Test
    public void gameFromTheHomeListDownloadsPausesResumesAndOffersInstall() throws Exception {
        MainActivity main = startApp();
        ListView list = tab(main, 0, IndexFragment.class).findViewById(R.id.popular_listview);
        waitFor(() -> list.getCount() > 0);
        server.downloads.held = true;
        click(button(list, 0, R.id.btn_download));
        assertEquals("暂停", label(list, 0, R.id.btn_download));
        click(button(list, 0, R.id.btn_download));
        assertEquals("继续", label(list, 0, R.id.btn_download));

        server.downloads.held = false;
        click(button(list, 0, R.id.btn_download));
        waitFor(() -> "安装".equals(label(list, 0, R.id.btn_download)));
        click(button(list, 0, R.id.btn_download));
        assertInstalls(main);
    }

    @Test
    public void downloadListShowsEachDownloadAndPausesResumesInstallsAndDeletes() throws Exception {
        MainActivity main = startApp();
        View home = tab(main, 0, IndexFragment.class);
        ListView games = home.findViewById(R.id.popular_listview);
        waitFor(() -> games.getCount() > 1);
        server.downloads.held = true;
        click(button(games, 0, R.id.btn_download));
        click(button(games, 1, R.id.btn_download));
        click(home.findViewById(R.id.download));
        DownloadActivity downloads = next(main, DownloadActivity.class);
        ListView list = downloads.findViewById(R.id.listview);
        // the last added comes first: rows are the header, game 2, game 1, the finished header
        assertEquals("进行中(2)", label(list, 0, R.id.act_downloadlist_tv_ing));
        click(button(list, 1, R.id.download_btn));
        assertEquals("下载暂停", label(list, 1, R.id.download_state));
        assertEquals("继续", label(list, 1, R.id.download_btn));

        server.downloads.held = false;
        waitFor(() -> "已完成(1)".equals(label(list, 2, R.id.act_download_tv_finish)));
        click(button(list, 1, R.id.download_btn));
        waitFor(() -> "已完成(2)".equals(label(list, 1, R.id.act_download_tv_finish)));
        assertEquals("下载成功", label(list, 2, R.id.download_state));
        assertEquals("安装", label(list, 2, R.id.download_btn));
        click(button(list, 2, R.id.download_btn));
        File first = assertInstalls(downloads);

        click(button(list, 2, R.id.download_remove_btn));
        assertEquals("已完成(1)", label(list, 1, R.id.act_download_tv_finish));
        assertFalse(first.exists());
    }

    @Test
    public void channelDownloadAtStartIsQueuedOnceAndOpensTheDownloadList() throws Exception {
        RuntimeEnvironment.getApplication();
        // what ChannelUtil stores when a channel package carries META-INF/ddurl
        Config.PF.setThirdPartyDownloadURL("http://api.gamehub.example/files/game3.apk");
        MainActivity main = startApp();
        DownloadActivity downloads = next(main, DownloadActivity.class);
        ListView list = downloads.findViewById(R.id.listview);
        waitFor(() -> "安装".equals(label(list, 2, R.id.download_btn)));
        assertEquals("game3.apk", label(list, 2, R.id.title));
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
        waitFor(() -> list.getCount() == 2 && texts(red.findViewById(R.id.title_tv)).contains("Download for coins"));
        assertEquals("下载送平台币：20", label(list, 1, R.id.content));

        click(button(list, 1, R.id.download_btn));
        waitFor(() -> "安装".equals(label(list, 1, R.id.download_btn)));
        click(button(list, 1, R.id.download_btn));
        assertInstalls(red);
    }

    @Test
    public void downloadTheServerCannotServeFailsAndIsRetried() throws Exception {
        MainActivity main = startApp();
        ListView list = tab(main, 0, IndexFragment.class).findViewById(R.id.popular_listview);
        waitFor(() -> list.getCount() > 0);
        byte[] package1 = server.downloads.packages.remove("game1.apk");
        click(button(list, 0, R.id.btn_download));
        waitFor(() -> "重试".equals(label(list, 0, R.id.btn_download)));

        server.downloads.packages.put("game1.apk", package1);
        click(button(list, 0, R.id.btn_download));
        waitFor(() -> "安装".equals(label(list, 0, R.id.btn_download)));
    }

    @Test
    public void downloadListOutlivesTheAppWithUnfinishedDownloadsPaused() throws Exception {
        MainActivity main = startApp();
        View home = tab(main, 0, IndexFragment.class);
        ListView games = home.findViewById(R.id.popular_listview);
        waitFor(() -> games.getCount() > 1);
        click(button(games, 0, R.id.btn_download));
        waitFor(() -> "安装".equals(label(games, 0, R.id.btn_download)));
        server.downloads.held = true;
        click(button(games, 1, R.id.btn_download));
        HttpHandler<File> running = DownloadService.getDownloadManager(main).getDownloadInfoList().get(1).getHandler();
        waitFor(() -> running.getState() == HttpHandler.State.STARTED);

        // the process ends with its download; the next one reads the list back from the app's database
        running.cancel();
        setStatic(DownloadService.class, "DOWNLOAD_MANAGER", null);
        server.downloads.held = false;
        click(home.findViewById(R.id.download));
        ListView list = next(main, DownloadActivity.class).findViewById(R.id.listview);
        assertEquals("下载暂停", label(list, 1, R.id.download_state));
        assertEquals("下载成功", label(list, 3, R.id.download_state));
        click(button(list, 1, R.id.download_btn));
        waitFor(() -> "已完成(2)".equals(label(list, 1, R.id.act_download_tv_finish)));
    }

    /** Selects the tab as a user does and gives the root view of its fragment. */
    private static View tab(MainActivity main, int index, Class<? extends Fragment> cls) {
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(index).select();
        settle(700);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }

    /** The row at the position as the list shows it now. */
    private static View row(ListView list, int position) {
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
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        File file = new File(intent.getData().getPath());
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
