package com.obdeno.iddgame.mkt;

import android.support.design.widget.TabLayout;

import com.obdeno.iddgame.mkt.activity.MainActivity;

import org.junit.Test;

/** The start command (see README): starts the app against the server stand-in and prints its main screen. */
public class StartApp extends AppTest {

    @Test
    public void start() {
        MainActivity main = startApp();
        settle(1500);
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        StringBuilder out = new StringBuilder("Tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            out.append(i == tabs.getSelectedTabPosition() ? " [" : " ").append(tabs.getTabAt(i).getText())
                    .append(i == tabs.getSelectedTabPosition() ? "]" : "");
        }
        System.out.println(out);
        System.out.println("Main screen shows:\n" + texts(main.getWindow().getDecorView()));
    }
}
