/*
 * An activity with no members, relying wholly on Activity's default behavior.
 */
package com.ralnevex.SmartHomeiPhone;

import android.app.Activity;

public class Ctrl_Other_Activity extends Activity {
}
