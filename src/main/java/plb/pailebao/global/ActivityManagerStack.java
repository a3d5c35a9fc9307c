/*
 * A lazily created, synchronized singleton holding a list of activities; activities are added with
 * pushActivity, removed with pullActivity, and finishAllActivity finishes every one still listed.
 */
package plb.pailebao.global;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the activities that are alive, so that all of them can be finished at once (e.g. on log out).
 */
public class ActivityManagerStack {

    private static ActivityManagerStack instance;

    private final List<Activity> activities = new ArrayList<>();

    private ActivityManagerStack() {
    }

    public static synchronized ActivityManagerStack getInstance() {
        if (instance == null) {
            instance = new ActivityManagerStack();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        // The same activity pushed twice is listed twice, and each pull removes only one entry.
        activities.add(activity);
    }

    public void pullActivity(Activity activity) {
        activities.remove(activity);
    }

    public void finishAllActivity() {
        // Loops over a copy so that a pull made while finishing cannot change the list being
        // iterated; activities already finishing are skipped.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
