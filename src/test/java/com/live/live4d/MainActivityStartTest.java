/*
 * Starts the app under Robolectric and checks that the tab host opens ResultActivity first. It
 * also checks that the first server reply set the hidden live URL and left the favourites ending
 * with the new-item label, and that each of ten tabs can be selected in turn.
 */
package com.live.live4d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void startsWithTabsAndSelectsEachTab() {
        MainActivity main = AppRun.start(true);

        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof ResultActivity);
        // initApp's first request was answered and its URLs taken.
        assertEquals(AppRun.server.url() + "jlive_hide_cache", AppState.liveUrlHidden);
        assertEquals(main.getString(R.string.page_favnum_item_new), AppState.favNumbers.get(AppState.favNumbers.size() - 1));
        for (int tab = 0; tab < 10; tab++) {
            main.tabHost.setCurrentTab(tab);
            // Each switch gets 200 ms of app time before the tab index is read.
            AppRun.runUntil(() -> false, 200);
            assertEquals(tab, main.tabHost.getCurrentTab());
        }
    }
}
