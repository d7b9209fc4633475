package com.galvatro.android53kf.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens: a support FragmentActivity, so that the screens can embed the support
 * fragmentTitle and host support fragments.
 */
public class MainFramentActivity extends FragmentActivity {
}
