// Stand-in for the analytics tracker's activity-start hooks (analytics service, not rebuilt here):
// records the class name of every activity started, in order, so a run can read them. One tracker
// per application.
package tracking;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * getInstance replaces the shared instance, and its recorded names, whenever a different
 * application context arrives.
 */
public class AppForegroundTracker {

    private static AppForegroundTracker instance;

    private final Context appContext;

    public final List<String> startedActivities = new ArrayList<>();

    private AppForegroundTracker(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized AppForegroundTracker getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new AppForegroundTracker(appContext);
        }
        return instance;
    }

    public void activityStart(Activity activity) {
        startedActivities.add(activity.getClass().getName());
    }

    public void activityStop(Activity activity) {
    }
}
