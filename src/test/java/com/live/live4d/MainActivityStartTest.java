package com.live.live4d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TabHostShadows.CallThroughTabHost.class, TabHostShadows.CallThroughTabSpec.class,
        TabHostShadows.CallThroughTabActivity.class, TabHostShadows.CallThroughActivityGroup.class,
        TabHostShadows.TabActivities.class})
public class MainActivityStartTest {

    @Test
    public void startsWithTabsAndSelectsEachTab() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        assertNotNull(AppState.resultActivity);
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof ResultActivity);
        assertNotNull(AppState.machineUid);
        assertEquals(main.getString(R.string.page_favnum_item_new), AppState.favNumbers.get(AppState.favNumbers.size() - 1));
        for (int tab = 0; tab < 10; tab++) {
            main.tabHost.setCurrentTab(tab);
            ShadowLooper.idleMainLooper();
            assertEquals(tab, main.tabHost.getCurrentTab());
        }
    }
}
