package com.alrolix.supervise.gty;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrolix.supervise.gty.login.LoginUser;
import com.alrolix.supervise.gty.trace.TraceService;
import com.fenrito.android.platform.db.DbHelper;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test helpers: the server stand-in (started once per JVM on a free loopback port), the
 * logged-in officer, the device position, and waiting for the app's asynchronous work.
 */
public final class TestSupport {
    /** First officer of stubs/server/data: 18 colleagues in organisation 330100101. */
    public static final String USER_ID = "U0001", USER_NAME = "张建国", USER_PHONE = "13800000001",
            USER_ORG = "330100101";

    private TestSupport() {
    }

    /** The server's address; the server is started on first use and stopped with the JVM. */
    public static synchronized String serverUrl() throws Exception {
        String url = System.getProperty("test.server.url");
        if (url != null) {
            return url;
        }
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        File store = Files.createTempDirectory("server-store").toFile();
        File log = new File("target/test-server.log");
        log.getParentFile().mkdirs();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/server/SuperviseServer.java", "" + port, "stubs/server/data", store.getPath())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(log)).start();
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception e) {
                if (System.currentTimeMillis() > end || !p.isAlive()) {
                    throw new IllegalStateException("server stand-in did not start, see " + log);
                }
                Thread.sleep(100);
            }
        }
        url = "http://127.0.0.1:" + port + "/supervise/service";
        System.setProperty("test.server.store", store.getPath());
        System.setProperty("test.server.url", url);
        return url;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Points the app's ydzf_service_url preference at the server stand-in. */
    public static void useServer() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("ydzf_service_url", serverUrl()).commit();
    }

    /** Server preference plus the first officer stored as logged in, as a successful login leaves it. */
    public static LoginUser loginFirstOfficer() throws Exception {
        useServer();
        LoginUser lu = new LoginUser();
        lu.setUserId(USER_ID);
        lu.setName(USER_NAME);
        lu.setPhoneNum(USER_PHONE);
        lu.setZzjg(USER_ORG);
        lu.setLoginTime(new Date());
        DbHelper.getDbUtils().saveOrUpdate(lu);
        SystemConfig.getInstance().initLoginedUser(lu);
        return lu;
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for a while, letting background work come back. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Grants location, enables GPS with a last known fix there, and makes the geocoder answer. */
    public static void pinLocation(double lat, double lon, String city, String addressLine) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        Address a = new Address(Locale.CHINA);
        a.setLocality(city);
        a.setAddressLine(0, addressLine);
        a.setLatitude(lat);
        a.setLongitude(lon);
        CityGeocoder.result = new ArrayList<Address>();
        CityGeocoder.result.add(a);
    }

    /** Makes bindService(TraceService) hand over the real service's binder, as the device does. */
    public static TraceService bindTraceService() {
        TraceService service = Robolectric.setupService(TraceService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), TraceService.class), service.onBind(null));
        return service;
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the view showing exactly this text inside the dialog (its buttons are plain views). */
    public static void clickInDialog(Dialog dialog, String text) {
        View v = findByText(dialog.getWindow().getDecorView(), text);
        if (v == null) {
            fail("no \"" + text + "\" in dialog");
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static View findByText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findByText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** All texts shown under a view, joined by '|', for assertions on what a screen shows. */
    public static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** Test-only geocoder: answers the address that pinLocation set (Robolectric's answers nothing). */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        static List<Address> result = new ArrayList<Address>();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return result;
        }
    }

    /** The server's store dir (what it received: positions, tables/, records.jsonl). */
    public static File serverStore() throws Exception {
        serverUrl();
        return new File(System.getProperty("test.server.store"));
    }

    /** Text of a file the server stored, "" while it does not exist. */
    public static String serverStored(String relativePath) {
        try {
            File f = new File(serverStore(), relativePath);
            return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
