package com.alrenia.customer.util;

import android.app.Activity;

import java.util.ArrayList;

/**
 * The screens in the order they were last resumed (MyApplication pushes each resumed one).
 */
public class ActivityStack {
    private static final ActivityStack instance = new ActivityStack();
    private final ArrayList<Activity> activities = new ArrayList<>();

    public static ActivityStack getInstance() {
        return instance;
    }

    public void push(Activity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    /** The last resumed screen, or null before any. */
    public Activity getCurrentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }
}
