package compat;

import android.app.Activity;

/** Base class of the app's plain activities. */
public class BaseActivity extends Activity {
}
