/*
 * Holds one process-wide activity reference that adapter code reads for context; it is null until
 * set.
 */
package com.sysafen.enhance;

import android.app.Activity;

public class Enhance
{
	private static Activity foregroundActivity;
	
	public static void setForegroundActivity(Activity activity) { foregroundActivity = activity; }
	
	public static Activity getForegroundActivity() { return foregroundActivity; }
}
