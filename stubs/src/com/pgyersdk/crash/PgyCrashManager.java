// Stand-in for Pgyer SDK's com.pgyersdk.crash.PgyCrashManager, written for this project from its callers:
// the crash-report service can't be had here, so register only logs that it is not present.
package com.pgyersdk.crash;

import android.content.Context;
import android.util.Log;

public class PgyCrashManager {
	public static void register(Context context) {
		Log.i("PgyCrashManager", "Pgyer crash reporting is not present in this build; nothing is reported");
	}
}
