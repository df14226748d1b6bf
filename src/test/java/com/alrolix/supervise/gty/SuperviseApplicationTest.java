/*
 * Checks that starting the application under Robolectric installs CrashHandler as the default
 * uncaught-exception handler, gives SystemConfig the application as its context, opens a database
 * file named supervise.db, and makes LoginActivity the package's launch entry.
 */
package com.alrolix.supervise.gty;

import android.content.Intent;

import com.alrolix.supervise.gty.login.LoginActivity;
import com.fenrito.android.platform.db.DbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The application starts its parts, and the launcher is the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SuperviseApplicationTest {

    @Test
    public void startInitialisesPartsAndLaunchesLogin() throws Exception {
        // Robolectric creates the application and runs its onCreate before the test body, so
        // everything asserted below is already in place; the cast fails if the manifest names
        // another application class.
        SuperviseApplication app = (SuperviseApplication) TestSupport.app();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertSame(app, SystemConfig.getInstance().getContext());
        assertTrue(DbHelper.getDbUtils().getDatabase().getPath().endsWith("/supervise.db"));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
    }
}
