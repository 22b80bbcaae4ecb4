package com.shuyu.android.learning;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends AppCompatActivity {

    public Activity getActivity() {
        return this;
    }
}
