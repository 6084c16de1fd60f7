package com.calvotor.f2fextension;

import android.app.Activity;

/**
 * Base of the game activity: a plain Activity that Android_F2F builds on.
 */
public class f2fBaseActivity extends Activity {
}
