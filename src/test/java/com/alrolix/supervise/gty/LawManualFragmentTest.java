/*
 * Exercises the law manual screens inside FragmentHostActivity: the card screen, the folder tree,
 * keyword search, and the download and error handling behind opening a file. Helpers build the
 * host with an action and a KEY extra and read the fragment in the container after idling. They
 * poll with waitFor until cards, list rows or a started activity appear, since data and files
 * arrive asynchronously. An opened file is seen as an activity started on the application, which
 * opened() pops. The failure test runs a local HTTP server that answers 500 and counts requests.
 */
package com.alrolix.supervise.gty;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.alrolix.supervise.gty.net.InvokeParams;
import com.alrolix.supervise.gty.net.ServiceType;
import com.alrolix.supervise.gty.sync.DataSyncManager;
import com.alrolix.supervise.gty.tree.Handbook;
import com.alrolix.supervise.gty.view.LawManualCardView;
import com.fenrito.android.platform.db.DbHelper;
import com.fenrito.android.platform.http.DownloadResponseProcessor;
import com.fenrito.android.platform.http.HttpTask;
import com.fenrito.android.platform.http.ResponseErrorProcessor;
import com.fenrito.android.platform.http.impl.IProgressChangeView;
import com.lidroid.xutils.exception.HttpException;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.alrolix.supervise.gty.TestSupport.findByText;
import static com.alrolix.supervise.gty.TestSupport.texts;
import static com.alrolix.supervise.gty.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The law manual, manual search, tree browsing, and the download rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class LawManualFragmentTest {

    private static Activity host(String action, String key) {
        // As on a device, the front window has input focus (Robolectric leaves it off).
        return Robolectric.buildActivity(FragmentHostActivity.class, new Intent(action).putExtra("KEY", key))
                .setup().windowFocusChanged(true).get();
    }

    /**
     * Idles first so that pending fragment transactions are applied before the container is read.
     */
    private static Fragment shown(Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return a.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The cards of the manual screen, once the item cells are bound. */
    private static ViewGroup cards(Activity a) throws Exception {
        ViewGroup cards = a.findViewById(R.id.hbsc_content_layout);
        waitFor("cards", () -> {
            // Each poll idles 50 ms so that posted binding work runs between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return findByText(cards, "行政法规") != null;
        });
        return cards;
    }

    /** The shown list (tree or search results), once its adapter holds rows. */
    private static ListView list(Activity a, int id) throws Exception {
        // Each check goes through shown(), which idles the main looper, so the list can fill while
        // the test waits.
        waitFor("rows", () -> ((ListView) shown(a).getView().findViewById(id)).getAdapter() != null);
        return shown(a).getView().findViewById(id);
    }

    private static String name(ListView l, int position) {
        return ((Handbook) l.getItemAtPosition(position)).getName();
    }

    /** Names in the search result list (an XListView: one header row, one footer row). */
    private static Set<String> names(Activity a) throws Exception {
        ListView l = list(a, R.id.law_manual_list);
        Set<String> names = new TreeSet<String>();
        // Skips position 0 and the last position, which are the header and footer rows. The
        // TreeSet sorts the names, so the checks do not depend on row order.
        for (int i = 1; i < l.getCount() - 1; i++) {
            names.add(name(l, i));
        }
        return names;
    }

    /** Taps the result row showing this name, at its position in the list. */
    private static void tap(Activity a, String name) throws Exception {
        ListView l = list(a, R.id.law_manual_list);
        for (int i = 1; i < l.getCount() - 1; i++) {
            if (name.equals(name(l, i))) {
                // Clicks every row with that name, passing no child view.
                l.performItemClick(null, i, i);
            }
        }
    }

    private static Intent opened() throws Exception {
        waitFor("a file opened", () -> shadowOf(TestSupport.app()).peekNextStartedActivity() != null);
        // Pops the intent so that a later call waits for the next opened file.
        return shadowOf(TestSupport.app()).getNextStartedActivity();
    }

    @Test
    public void manualSyncsShowsCardsAndOpensPdfFromFolder() throws Exception {
        TestSupport.loginFirstOfficer();
        Activity a = host(SuperviseIntent.ACTION_LAW_MANUAL, null);
        ViewGroup cards = cards(a);
        // Each card's title background must match the entry at the same index in the title colour
        // array.
        int[] colors = a.getResources().getIntArray(R.array.hbsc_title_colors);
        String[] titles = {"环保法规|法律|行政法规|", "环保标准|排放标准|", "应急管理|应急预案|", "危险化学品|名录|"};
        assertEquals(4, cards.getChildCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], texts(cards.getChildAt(i)));
            assertEquals(colors[i], ((ColorDrawable) cards.getChildAt(i).findViewById(R.id.hbsc_title_layout)
                    .getBackground()).getColor());
        }

        findByText(cards, "法律").performClick();
        ListView tree = list(a, R.id.tree_listview);
        assertEquals("中华人民共和国环境保护法", name(tree, 0));
        tree.performItemClick(null, 0, 0);
        Intent pdf = opened();
        assertEquals(SuperviseIntent.ACTION_VIEW_PDF, pdf.getAction());
        assertEquals("中华人民共和国环境保护法", pdf.getStringExtra(PdfViewActivity.P_OPTION_TITLE));
        // The PDF is downloaded into the manual folder and must match the stub server's file byte
        // for byte.
        assertTrue(pdf.getData().getPath().endsWith("/manual/HB010101.pdf"));
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/HB010101.pdf").toPath()),
                Files.readAllBytes(new File(pdf.getData().getPath()).toPath()));

        a.onBackPressed();
        // Back pops the tree fragment and returns to the card screen.
        assertTrue(shown(a) instanceof LawManualFragment);
        EditText search = a.findViewById(R.id.key_word_ed);
        search.requestFocus();
        // Even padded with spaces, the key finds the two names containing the word. They are shown
        // on a search list fragment pushed as one back-stack entry.
        search.setText(" 污染 ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(shown(a) instanceof LawManualListFragment);
        assertEquals(1, a.getFragmentManager().getBackStackEntryCount());
        assertEquals("[中华人民共和国大气污染防治法（摘要）, 水污染防治法实施要点]", names(a).toString());
    }

    /** A card made in code without a handbook, or declared in a layout, binds when its screen asks. */
    @Test
    public void cardsMadeWithoutHandbookBindLater() throws Exception {
        TestSupport.loginFirstOfficer();
        ViewGroup cards = cards(host(SuperviseIntent.ACTION_LAW_MANUAL, null));
        // A card built in code and one built from an empty attribute set are added unbound and
        // idled. The layout one is then bound and shows only the name.
        LawManualCardView inCode = new LawManualCardView(cards.getContext());
        LawManualCardView inLayout = new LawManualCardView(cards.getContext(), Robolectric.buildAttributeSet().build());
        cards.addView(inCode);
        cards.addView(inLayout);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Handbook book = new Handbook();
        book.setWjmc("地方法规");
        inLayout.bindingData(book, Color.GREEN, R.drawable.icon_manual_hbfg_v3);
        assertEquals("地方法规|", texts(inLayout));
    }

    private static Activity searchFor(String key) throws Exception {
        TestSupport.loginFirstOfficer();
        DbHelper.getDbUtils().createTableIfNotExist(Handbook.class);
        // Syncs the manual data, after making sure its table exists, before the search screen
        // opens.
        DataSyncManager.getInstance().syncWithParams(new InvokeParams(ServiceType.QUERY_MANUAL_DATA));
        return host(SuperviseIntent.ACTION_LAW_MANUAL_SEARCH, key);
    }

    @Test
    public void searchListsMatchingFilesAndTapOpensOne() throws Exception {
        Activity a = searchFor("法");
        assertEquals("[中华人民共和国大气污染防治法（摘要）, 中华人民共和国环境保护法, 水污染防治法实施要点]", names(a).toString());
        tap(a, "水污染防治法实施要点");
        Intent txt = opened();
        assertEquals(Intent.ACTION_VIEW, txt.getAction());
        // A text file opens with a plain view intent and the text/plain type, unlike the PDF,
        // which uses its own action.
        assertEquals("text/plain", txt.getType());
        assertTrue(txt.getData().getPath().endsWith("/manual/HB01020101.txt"));
    }

    @Test
    public void treeOpensFoldersInPlaceGoesUpOnBackAndHandsFilesOn() throws Exception {
        TestSupport.loginFirstOfficer();
        Activity a = host(SuperviseIntent.ACTION_LAW_MANUAL, null);
        findByText(cards(a), "行政法规").performClick();
        Fragment tree = shown(a);
        ListView l = list(a, R.id.tree_listview);
        assertEquals("水污染防治", name(l, 0));
        l.performItemClick(null, 0, 0);
        waitFor("folder opened", () -> "水污染防治法实施要点".equals(name(l, 0)));
        // Opening a folder replaces the rows in the same fragment and starts no activity.
        assertTrue(shown(a) == tree && shadowOf(TestSupport.app()).peekNextStartedActivity() == null);

        a.onBackPressed();
        // Back inside a folder goes up a level in the same fragment instead of popping it.
        waitFor("back up", () -> "水污染防治".equals(name(l, 0)));
        assertTrue(shown(a) == tree);
        l.performItemClick(null, 0, 0);
        waitFor("folder opened", () -> "水污染防治法实施要点".equals(name(l, 0)));
        l.performItemClick(null, 0, 0);
        assertTrue(opened().getData().getPath().endsWith("/manual/HB01020101.txt"));

        // The first back leaves the folder and the second pops the tree; the activity stays open
        // on the card screen.
        a.onBackPressed();
        a.onBackPressed();
        assertTrue(shown(a) instanceof LawManualFragment);
        assertFalse(a.isFinishing());
    }

    private static void waitForDialog(String message) throws Exception {
        waitFor("dialog " + message, () -> TestSupport.latestDialog() != null && TestSupport.latestDialog().isShowing()
                && texts(TestSupport.latestDialog().getWindow().getDecorView()).contains(message));
    }

    private static void useUrl(String url) {
        PreferenceManager.getDefaultSharedPreferences(TestSupport.app()).edit().putString("ydzf_service_url", url).commit();
    }

    @Test
    public void failuresAreAskedOnceAndExplainedAndLocalFilesNeedNoRequest() throws Exception {
        // The temporary download path swaps the extension for .dltemp, or appends it when there is
        // none.
        assertEquals("/sd/manual/HB01.dltemp", HttpTask.createDownloadPath("/sd/manual/HB01.pdf"));
        assertEquals("/sd/manual/HB01.dltemp", HttpTask.createDownloadPath("/sd/manual/HB01"));
        AtomicInteger asked = new AtomicInteger();
        // Port 0 takes a free port; every request is counted and answered with 500 and no body.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", ex -> {
            asked.incrementAndGet();
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        failing.start();
        String failingUrl = "http://127.0.0.1:" + failing.getAddress().getPort() + "/supervise/service";
        try {
            TestSupport.loginFirstOfficer();
            useUrl(failingUrl);
            Activity manual = host(SuperviseIntent.ACTION_LAW_MANUAL, null);
            TestSupport.settle(1500);
            // The card screen's sync asks once, shows no cards and leaves no dialog showing.
            assertEquals(1, asked.get());
            assertEquals(0, ((ViewGroup) manual.findViewById(R.id.hbsc_content_layout)).getChildCount());
            assertFalse(TestSupport.latestDialog().isShowing());

            Activity a = searchFor("污染");
            tap(a, "中华人民共和国大气污染防治法（摘要）");
            String first = opened().getData().getPath();
            useUrl(failingUrl);
            // The failing URL is set again. Reopening the already downloaded file returns the same
            // path and the counter stays at 1, so local files are opened without a request.
            tap(a, "中华人民共和国大气污染防治法（摘要）");
            assertEquals(first, opened().getData().getPath());
            assertEquals(1, asked.get());
            tap(a, "水污染防治法实施要点");
            // A file not yet downloaded hits the 500 response and brings up the service error
            // dialog.
            waitForDialog("服务出错了，请稍后再试");
            // A connect timeout, passed straight to the error processor, maps to the poor-network
            // message.
            new ResponseErrorProcessor(a).process(new HttpException(
                    "org.apache.http.conn.ConnectTimeoutException: Connect to 127.0.0.1 timed out"));
            waitForDialog("网络不通畅，请稍后再试");

            // The socket takes a free port and is closed at once, so connecting to it is refused,
            // which maps to the service-stopped message.
            try (ServerSocket closed = new ServerSocket(0)) {
                useUrl("http://127.0.0.1:" + closed.getLocalPort() + "/supervise/service");
            }
            tap(a, "水污染防治法实施要点");
            waitForDialog("服务已停止，反馈给系统管理员");
            // With no active network the dialog says the network is off, and its settings button
            // opens wireless settings.
            shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            tap(a, "水污染防治法实施要点");
            waitForDialog("检测到您的网络未打开");
            TestSupport.clickInDialog(TestSupport.latestDialog(), "设置");
            assertEquals(Settings.ACTION_WIRELESS_SETTINGS, opened().getAction());
        } finally {
            // Stops the counting server with no delay, even when an assertion has failed.
            failing.stop(0);
        }
    }

    /** A download to app-internal storage, shown in the caller's own progress view, lands there. */
    @Test
    public void downloadToAnAbsolutePathWithOwnProgressView() throws Exception {
        TestSupport.loginFirstOfficer();
        File target = new File(TestSupport.app().getFilesDir(), "manual/HB01020101.txt");
        InvokeParams params = new InvokeParams(ServiceType.DOWNLOAD_MANUAL_FILE);
        params.addQueryStringParameter("fileId", "HB01020101");
        AtomicInteger finished = new AtomicInteger();
        AtomicReference<File> got = new AtomicReference<File>();
        // Downloads to an absolute path in internal storage through the caller's own progress
        // view, whose onFinish must be called exactly once.
        new HttpTask(TestSupport.app(), "正在下载...").downloadFile(target.getPath(), params, new IProgressChangeView() {
            public void initProgressMax(long max) {}
            public void onProgressChanged(long total, long current, int percent) {}
            public void onFinish() { finished.incrementAndGet(); }
        }, new DownloadResponseProcessor() {
            public void onDownloadSuccess(File f) { got.set(f); }
            public void onDownloadFailure(HttpException e) {}
        });
        // The success callback signals completion and receives the target file itself.
        waitFor("download", () -> got.get() != null);
        assertEquals(target, got.get());
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/HB01020101.txt").toPath()),
                Files.readAllBytes(target.toPath()));
        assertEquals(1, finished.get());
    }
}
