package com.alrenia.customer.util;

import android.content.Context;

/**
 * Start-up configuration, run by WelcomeActivity. The app's settings are its defaults
 * (BaseActivity's flags) and MyApplication's set-up, so there is nothing more to set here.
 */
public class AppConfigInitializer {

    public static void initialize(Context context) {
    }
}
