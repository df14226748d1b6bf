/*
 * Robolectric tests of SelectPersonActivity, the list used to choose the people of an inspection.
 * syncPeople creates and syncs the four people tables before an activity is built. shown reads
 * every data row as "name|department", with a check mark when the row is ticked, and moreButton
 * finds the visible load-more footer. The tests cover paging at 15 rows and returning the choice
 * to SuperviseActivity, waiting for a people sync that is still in flight, and search by name or
 * by department. They also cover the special-action actor list for another user and a person's
 * parcel round trip. The last test uses the OpenedCursors shadow to check that every SQLiteCursor
 * opened is closed again.
 */
package com.alrolix.supervise.gty;

import android.app.Activity;
import android.app.Dialog;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteQuery;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alrolix.supervise.gty.bean.ActorPool;
import com.alrolix.supervise.gty.bean.SpecialAction;
import com.alrolix.supervise.gty.bean.ZfryXx;
import com.alrolix.supervise.gty.bean.Zzjgb;
import com.alrolix.supervise.gty.login.LoginUser;
import com.alrolix.supervise.gty.sync.DataSyncManager;
import com.fenrito.android.platform.db.DbHelper;
import com.fenrito.android.platform.view.XListView;
import com.lidroid.xutils.db.sqlite.Selector;

import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static com.alrolix.supervise.gty.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Choosing the people of an inspection. */
@RunWith(RobolectricTestRunner.class)
public class SelectPersonActivityTest {

    /** The people tables, created and synced as MainActivity does. */
    private static void syncPeople() throws Exception {
        // The tables must exist before syncTable stores rows into them.
        for (Class<?> c : new Class<?>[]{Zzjgb.class, ZfryXx.class, SpecialAction.class, ActorPool.class}) {
            DbHelper.getDbUtils().createTableIfNotExist(c);
        }
        // The tests read these tables right after this returns.
        DataSyncManager.getInstance().syncTable(Zzjgb.class, ZfryXx.class, SpecialAction.class, ActorPool.class);
    }

    /** Name|department of each row, with a trailing " ✓" when checked. */
    private static List<String> shown(Activity a) {
        // XListView wraps its adapter in a HeaderViewListAdapter with a header and a footer.
        // Unwrapping it gives the person rows alone, so index 0 is the first person.
        ListAdapter ad = ((HeaderViewListAdapter) ((XListView) a.findViewById(R.id.law_manual_list))
                .getAdapter()).getWrappedAdapter();
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < ad.getCount(); i++) {
            // A null convertView builds a fresh row for each index, so the result does not depend
            // on which rows are on screen.
            View row = ad.getView(i, null, null);
            out.add(((TextView) row.findViewById(R.id.tv_title)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.tv_summary)).getText()
                    + (row.findViewById(R.id.imv_status).getVisibility() == View.VISIBLE ? " ✓" : ""));
        }
        return out;
    }

    /** The list's "加载更多" footer, or null when hidden. */
    private static View moreButton(Activity a) {
        XListView list = a.findViewById(R.id.law_manual_list);
        // The footer is the last item of the wrapped adapter. Returning null when it is hidden
        // lets a test assert that the last page has been reached.
        View more = findByText(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list), "加载更多");
        return more != null && more.getVisibility() == View.VISIBLE ? more : null;
    }

    @Test
    public void processorIsChosenFromTheOrganisationPageByPage() throws Exception {
        loginFirstOfficer();
        syncPeople();
        SuperviseActivity form = Robolectric.buildActivity(SuperviseActivity.class).setup().get();
        form.findViewById(R.id.select_processor).performClick();
        // The form starts SelectPersonActivity for a result, and the same intent is reused so that
        // the activity gets the form's extras.
        ShadowActivity.IntentForResult req = shadowOf(form).getNextStartedActivityForResult();
        ActivityController<SelectPersonActivity> c = Robolectric.buildActivity(SelectPersonActivity.class, req.intent).setup();
        SelectPersonActivity a = c.get();
        List<String> page = shown(a);
        assertEquals(15, page.size());
        // The first row comes checked before any click.
        assertEquals("张建国|杭州市环境监察支队 ✓", page.get(0));
        assertEquals("王芳|杭州市环境监察支队", page.get(1));
        moreButton(a).performClick();
        List<String> all = shown(a);
        // Loading more appends 3 rows to the 15, keeps the first rows in place, and hides the
        // footer.
        assertEquals(18, all.size());
        assertEquals(page.get(0), all.get(0));
        assertEquals("唐宁|杭州市环境监察支队", all.get(17));
        assertNull(moreButton(a));
        ((XListView) a.findViewById(R.id.law_manual_list)).performItemClick(null, 2, 2); // header is row 0
        // Position 2 is data row 1, the second person. With the first still checked, the result
        // lists both names in list order.
        shadowOf(a).clickMenuItem(0); // 确定
        assertTrue(a.isFinishing());
        // Robolectric does not deliver results on its own, so the result code and intent are
        // handed back to the form here.
        shadowOf(form).receiveResult(req.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        assertEquals("张建国,王芳", ((TextView) form.findViewById(R.id.task_processor)).getText().toString());
        c.destroy();
    }

    /** A running people sync holds the list back until it ends, answered or not; then search by name or department. */
    @Test
    public void waitsForRunningSyncThenSearchesByNameOrDepartment() throws Exception {
        loginFirstOfficer();
        syncPeople(); // stored by an earlier sync; the next one gets no answer
        ActivityController<SelectPersonActivity> c;
        Dialog tip;
        // A second sync of two of the tables, run on its own thread so that the test can build the
        // activity while it waits.
        Thread sync = new Thread(() -> DataSyncManager.getInstance().syncTable(Zzjgb.class, ZfryXx.class));
        // The socket accepts a connection but never answers. The service URL points at it, so the
        // sync request hangs until the socket is closed.
        try (ServerSocket held = new ServerSocket(0)) {
            // The 20 s accept timeout keeps the test from hanging if the sync never connects.
            held.setSoTimeout(20000);
            PreferenceManager.getDefaultSharedPreferences(app()).edit()
                    .putString("ydzf_service_url", "http://127.0.0.1:" + held.getLocalPort() + "/s").commit();
            sync.start();
            try (Socket pending = held.accept()) { // the sync is now waiting for its answer
                assertTrue(DataSyncManager.getInstance().isTableSyncing("T_ZFRYXX"));
                // Built while T_ZFRYXX is still syncing, the activity shows the sync tip and an
                // empty list.
                c = Robolectric.buildActivity(SelectPersonActivity.class).setup();
                tip = latestDialog();
                assertTrue(tip.isShowing());
                assertTrue(texts(tip.getWindow().getDecorView()).contains("正在同步人员信息"));
                assertEquals(0, shown(c.get()).size());
            }
        }
        sync.join(20000); // closed unanswered: the sync ends and posts SyncFinishEvent; the list loads a second later
        // Advancing the looper by one second runs the list load that is posted after the sync
        // ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(tip.isShowing());
        assertEquals(15, shown(c.get()).size());

        TextView search = c.get().findViewById(R.id.key_word_ed);
        // Setting the text triggers the search, and idling the main looper lets it finish before
        // the rows are read.
        search.setText("王");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("王芳|杭州市环境监察支队"), shown(c.get()));
        // "西湖" matches department names, which gives five rows.
        search.setText("西湖");
        shadowOf(Looper.getMainLooper()).idle();
        List<String> west = shown(c.get());
        assertEquals(5, west.size());
        assertTrue(west.contains("韩雪|西湖区环境监察大队"));
        c.destroy();
    }

    /** An officer in the running special action chooses among its actors of his region. */
    @Test
    public void specialActionActorsAreListedForAnActor() throws Exception {
        useServer();
        LoginUser lu = new LoginUser(); // 李明 (U0019, org 330106101) logged in
        lu.setUserId("U0019");
        lu.setName("李明");
        lu.setZzjg("330106101");
        // Registers this user as logged in, in place of loginFirstOfficer, so the list is built
        // for this user's organisation.
        SystemConfig.getInstance().initLoginedUser(lu);
        syncPeople();
        ActivityController<SelectPersonActivity> c = Robolectric.buildActivity(SelectPersonActivity.class).setup();
        List<String> actors = shown(c.get());
        // Only the first row is checked by position; the other rows are compared as a set. All
        // four fit on one page, so there is no footer.
        assertEquals("陈立|杭州市环境监察支队", actors.get(0));
        assertEquals(Set.of("陈立|杭州市环境监察支队", "李明|西湖区环境监察大队 ✓", "许海|西湖区环境监察大队",
                "邓超|西湖区环境监察大队"), Set.copyOf(actors));
        assertNull(moreButton(c.get()));
        c.destroy();
    }

    /** The chosen people reach the form as parcels (PERSON_RESULT) with their phone number. */
    @Test
    public void chosenPersonKeepsPhoneNumberThroughParcel() throws Exception {
        loginFirstOfficer();
        syncPeople();
        ZfryXx me = DbHelper.getDbUtils().findFirst(Selector.from(ZfryXx.class).where("YHID", "=", USER_ID));
        Parcel p = Parcel.obtain();
        me.writeToParcel(p, 0);
        // The parcel is rewound to 0 so that reading starts where writing began.
        p.setDataPosition(0);
        assertEquals(USER_PHONE, ZfryXx.CREATOR.createFromParcel(p).getSjhm());
    }

    /** Every database cursor opened, to see that each is closed again. */
    @Implements(SQLiteCursor.class)
    public static class OpenedCursors {
        /**
         * Collects every cursor built while the shadow is active; the test reads this list at its
         * end.
         */
        static final List<SQLiteCursor> ALL = new ArrayList<SQLiteCursor>();
        @RealObject
        private SQLiteCursor real;

        @Implementation
        protected void __constructor__(SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
            // The real constructor runs first so that the cursor works as usual; only then is it
            // recorded.
            Shadow.invokeConstructor(SQLiteCursor.class, real, ClassParameter.from(SQLiteCursorDriver.class, driver),
                    ClassParameter.from(String.class, editTable), ClassParameter.from(SQLiteQuery.class, query));
            ALL.add(real);
        }
    }

    /** Clearing a search lists the organisation again from its first page; no page query is left open. */
    @Test
    @Config(shadows = OpenedCursors.class)
    public void clearedSearchListsTheOrganisationAgain() throws Exception {
        loginFirstOfficer();
        syncPeople();
        ActivityController<SelectPersonActivity> c = Robolectric.buildActivity(SelectPersonActivity.class).setup();
        TextView search = c.get().findViewById(R.id.key_word_ed);
        search.setText("西湖");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, shown(c.get()).size());
        // Clearing the search goes back to the organisation list at its first page of 15 rows.
        search.setText("");
        shadowOf(Looper.getMainLooper()).idle();
        List<String> page = shown(c.get());
        assertEquals(15, page.size());
        assertEquals("王芳|杭州市环境监察支队", page.get(1));
        moreButton(c.get()).performClick();
        assertEquals("唐宁|杭州市环境监察支队", shown(c.get()).get(17));
        // Each cursor opened by the searches and page loads must be closed by this point.
        for (SQLiteCursor opened : OpenedCursors.ALL) {
            assertTrue(opened.isClosed());
        }
        c.destroy();
    }
}
