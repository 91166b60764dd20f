/*
 * Drives the app's start against the test server's start answer: each test calls startApp,
 * sometimes after changing that answer (a stop flag, a newer version) or with a view link, then
 * checks the main activity, its dialogs, the activity it starts next or the toast it shows.
 * Global.mStartData holds the start settings that the first test reads after the start.
 */
package com.obdeno.iddgame.mkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.obdeno.iddgame.mkt.activity.DownloadActivity;
import com.obdeno.iddgame.mkt.activity.MainActivity;

import org.junit.Test;

import java.io.File;

/** The start: start settings, the tabs, the stop and upgrade dialogs, the game link, leaving. */
public class StartTest extends AppTest {

    @Test
    public void startSettingsArriveAndTheFiveTabsShow() {
        MainActivity main = startApp();
        assertTrue(Global.mStartData.isLoadSuccess);
        assertEquals("800012345", Global.mStartData.Kefu);
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(5, tabs.getTabCount());
        assertEquals("我的", tabs.getTabAt(4).getText().toString());
    }

    @Test
    public void stoppedServerShowsTheStopDialogAndLeaves() throws Exception {
        // The flag goes into the server's start answer before startApp, so the very first start
        // request already carries it and the stop dialog is up as soon as the app starts.
        server.misc.start.put("IsStoped", 1).put("StopReason", "停服维护");
        MainActivity main = startApp();
        Dialog stop = main.mDialogStop;
        assertTrue(stop.isShowing());
        assertEquals("停服维护", ((TextView) stop.findViewById(R.id.stop_tv)).getText().toString());
        // The left button both closes the dialog and ends the main activity, as the two checks
        // after the click require.
        click(stop.findViewById(R.id.left_bt));
        assertFalse(stop.isShowing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void newerVersionOffersTheUpgradeAndDownloadsIt() throws Exception {
        // A NowVersion of 2 counts as newer than the running build, so the upgrade dialog appears
        // and names the version as V2.
        server.misc.start.put("NowVersion", 2);
        MainActivity main = startApp();
        Dialog upgrade = dialog();
        assertTrue(upgrade.isShowing());
        assertEquals("新版本：V2", ((TextView) upgrade.findViewById(R.id.message_update_tv)).getText().toString());
        click(upgrade.findViewById(R.id.right_update_bt));
        TextView progress = upgrade.findViewById(R.id.progress_tv);
        // The download runs in the background; only once the progress text reaches 100% is the
        // install button expected to be clickable.
        waitFor(() -> "100%".equals(progress.getText().toString()));
        View install = upgrade.findViewById(R.id.middle_update_bt);
        assertTrue(install.isClickable());
        click(install);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The install intent points at the downloaded file: its name begins with the version, 2,
        // and its length of 65536 bytes means the whole download was written.
        File apk = new File(intent.getData().getPath());
        assertTrue(apk.getName().startsWith("2_ddgame_app_") && apk.getName().endsWith(".apk"));
        assertEquals(65536, apk.length());
    }

    @Test
    public void gameLinkQueuesTheGameAndOpensTheDownloadList() {
        MainActivity main = startApp(new Intent(Intent.ACTION_VIEW, Uri.parse("ddgame://game?gameid=2")));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        DownloadActivity downloads = next(main, DownloadActivity.class);
        settle(500);
        assertTrue(texts(downloads.getWindow().getDecorView()).contains("Dragon Quest Land"));
    }

    @Test
    public void firstBackOnlyWarns() {
        MainActivity main = startApp();
        // onKeyDown returns true for the first back press: the key is consumed and a toast warns,
        // but the activity stays open.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次后退键退出应用程序!", toast());
        assertFalse(main.isFinishing());
    }
}
