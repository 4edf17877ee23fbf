package com.qualemex.shared.poisonlollipop.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's own screens. Each screen puts a support Toolbar in its layout and makes it the
 * action bar through setSupportActionBar, so the screens look alike on every Android version.
 */
public class PoisonActionBarActivity extends AppCompatActivity {
}
