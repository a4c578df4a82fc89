/*
 * Lets the real TabHost, TabSpec, TabActivity and ActivityGroup code run under Robolectric, and
 * replaces LocalActivityManager with a map of ActivityControllers keyed by tab id plus the one
 * last resumed. The real TabHost asks startActivity for a tab's window. The first request for an
 * id builds the activity and takes it through create, start, postCreate and resume, while a switch
 * pauses the previous tab and resumes the chosen one. getCurrentActivity and getActivity only read
 * that state.
 */
package com.live.live4d;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part of a TabActivity: Robolectric's own shadows fake TabHost and never create a
 * tab's activity. These call-through shadows let the framework's TabHost run, and the
 * LocalActivityManager shadow creates, pauses and resumes each tab's activity as a phone does.
 */
public class TabHostShadows {

    @Implements(TabHost.class)
    public static class CallThroughTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class CallThroughTabSpec {
    }

    @Implements(TabActivity.class)
    public static class CallThroughTabActivity extends ShadowActivity {
    }

    @Implements(ActivityGroup.class)
    public static class CallThroughActivityGroup extends ShadowActivity {
    }

    @Implements(LocalActivityManager.class)
    public static class TabActivities {
        /**
         * Entries are never removed, so each id's activity is created once and kept.
         */
        private final Map<String, ActivityController<? extends Activity>> tabs = new HashMap<>();
        private ActivityController<? extends Activity> resumed;

        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            ActivityController<? extends Activity> tab = tabs.get(id);
            // The old tab is paused before the new one resumes; asking again for the resumed id
            // pauses and resumes nothing.
            if (tab != resumed && resumed != null) {
                resumed.pause();
            }
            if (tab == null) {
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                tab = Robolectric.buildActivity(cls, intent);
                tabs.put(id, tab);
                resumed = tab;
                tab.create().start().postCreate(null).resume();
            } else if (tab != resumed) {
                resumed = tab;
                tab.resume();
            }
            return tab.get().getWindow();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return resumed == null ? null : resumed.get();
        }

        @Implementation
        protected Activity getActivity(String id) {
            return tabs.containsKey(id) ? tabs.get(id).get() : null;
        }
    }
}
