// Stand-in for Pgyer SDK's com.pgyersdk.update.PgyUpdateManager, written for this project from its callers:
// the update service can't be had here, so register only logs that it is not present; no update is ever offered.
package com.pgyersdk.update;

import android.app.Activity;
import android.util.Log;

public class PgyUpdateManager {
	public static void register(Activity activity, String appId) {
		Log.i("PgyUpdateManager", "Pgyer update service is not present in this build (app " + appId + "); no update offered");
	}
}
