/*
 * Tests the phone-number login and the code-table sync that each LoginActivity start triggers.
 * Each test starts logged out against the test server with a SyncEvents subscriber, and start()
 * rebuilds the activity so it reads the stored user again. The first test covers the prefilled
 * number, the button's enabling, a refused number and a successful login. The second checks that a
 * changed stored VERSION_CODE drops the code tables before syncing, while an unchanged one keeps
 * local rows.
 */
package com.alrolix.supervise.gty.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;

import com.alrolix.supervise.gty.MainActivity;
import com.alrolix.supervise.gty.R;
import com.alrolix.supervise.gty.SyncEvents;
import com.alrolix.supervise.gty.SystemConfig;
import com.alrolix.supervise.gty.TestSupport;
import com.alrolix.supervise.gty.bean.CommonCode;
import com.alrolix.supervise.gty.tree.Handbook;
import com.fenrito.android.platform.db.DbHelper;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login by phone number, and the code tables sync at login. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Registered per test and unregistered in tearDown; otherwise earlier subscribers would stay
     * on the default EventBus and keep logging.
     */
    private SyncEvents events;

    @Before
    public void setUp() throws Exception {
        SystemConfig.getInstance().initLoginedUser(null);
        TestSupport.useServer();
        events = SyncEvents.register();
    }

    @After
    public void tearDown() {
        events.unregister();
    }

    private static LoginActivity start() {
        SystemConfig.getInstance().initLoginedUser(null); // a new start reads the stored user again
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void whitelistedNumberLogsInAndIsPrefilledNextStart() throws Exception {
        // A user stored with a login time one day back; the assertion below shows its phone number
        // is prefilled on start.
        LoginUser yesterday = new LoginUser();
        yesterday.setUserId("U0002");
        yesterday.setPhoneNum("13800000003");
        yesterday.setLoginTime(new Date(System.currentTimeMillis() - 86400000L));
        DbHelper.getDbUtils().saveOrUpdate(yesterday);

        LoginActivity login = start();
        EditText phone = login.findViewById(R.id.phone_num_input);
        Button button = login.findViewById(R.id.login_btn);
        assertEquals("13800000003", phone.getText().toString());
        assertTrue(button.isEnabled());
        // Whitespace alone disables the button, so the input is judged after trimming.
        phone.setText("   ");
        assertFalse(button.isEnabled());

        // A number the server does not whitelist: a refusal dialog appears and no activity is
        // started.
        phone.setText("13900000099");
        assertTrue(button.isEnabled());
        button.performClick();
        TestSupport.waitFor("whitelist dialog", () -> TestSupport.latestDialog() != null
                && TestSupport.latestDialog().isShowing() && TestSupport
                .texts(TestSupport.latestDialog().getWindow().getDecorView()).contains("手机号不在白名单中"));
        assertNull(shadowOf(login).getNextStartedActivity());

        // The stored name and organisation checked below come from the server's answer, since the
        // test sets neither.
        phone.setText(TestSupport.USER_PHONE);
        button.performClick();
        TestSupport.waitFor("MainActivity", login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        LoginUser stored = DbHelper.getDbUtils().findFirst(Selector.from(LoginUser.class)
                .where("USER_ID", "=", TestSupport.USER_ID));
        assertEquals(TestSupport.USER_NAME, stored.getName());
        assertEquals(TestSupport.USER_ORG, stored.getZzjg());

        // The later login's number replaces yesterday's on the next start.
        EditText phoneNextStart = start().findViewById(R.id.phone_num_input);
        assertEquals(TestSupport.USER_PHONE, phoneNextStart.getText().toString());
        // Every start syncs the code tables; waiting for both finishes keeps a running sync from
        // spilling into the next test.
        events.await("V_WDZX_HBSC", 2); // both starts' code table syncs are over
    }

    @Test
    public void changedVersionDropsCodeTablesBeforeSync() throws Exception {
        DbUtils db = DbHelper.getDbUtils();
        // Both stale rows carry a 2030 modification time, later than anything the server sends, so
        // only dropping the tables lets fresh rows in.
        CommonCode staleCode = new CommonCode();
        staleCode.setCode("9901");
        staleCode.setXgsj("2030-01-01 00:00:00");
        Handbook staleBook = new Handbook();
        staleBook.setXh("OLD1");
        staleBook.setXgsj("2030-01-01 00:00:00");
        db.saveOrUpdate(staleCode);
        db.saveOrUpdate(staleBook);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TestSupport.app());
        // 0 differs from the installed version 1, which is what makes the start below drop the
        // code tables.
        prefs.edit().putInt("VERSION_CODE", 0).commit(); // stored by an older install (manifest: 1)

        start();
        events.await("V_WDZX_HBSC", 1);
        // 26 codes and 17 handbook entries are exactly what the server returns, so neither stale
        // row survived.
        assertEquals(26, db.count(CommonCode.class));
        assertEquals(17, db.count(Handbook.class));
        CommonCode code = db.findFirst(Selector.from(CommonCode.class).where("DMZBH", "=", "0201"));
        assertEquals("未批先建", code.getContent());
        // The new version is stored, so the next start keeps the tables.
        assertEquals(1, prefs.getInt("VERSION_CODE", -1));

        db.saveOrUpdate(staleCode); // same version next start: kept, nothing newer to fetch
        start();
        events.await("V_WDZX_HBSC", 2);
        assertNotNull(db.findFirst(Selector.from(CommonCode.class).where("DMZBH", "=", "9901")));
        // The server's 26 codes plus the re-saved 9901 give 27.
        assertEquals(27, db.count(CommonCode.class));
    }
}
