/*
 * Stand-in for the JPush Android client's cn.jpush.android.api.InstrumentedActivity (the JPush client
 * is not served on Maven Central). Main_Activity extends it; it is a plain Activity here.
 */
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
