/*
 * Drives the supervised-company list against the test server in two tests. The first logs in the
 * first officer, reads the count on MainActivity and clicks it. It then builds
 * SupervisedListActivity from the captured intent and clicks a row, expecting DetailActivity for
 * that row's record. The second submits twelve records and loads the list. It then clicks the
 * footer's load-more and checks that each record shows once, newest first. The adapter wraps the
 * records with a header at position 0 and a footer at the end, and every index below allows for
 * both.
 */
package com.alrolix.supervise.gty;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alrolix.supervise.gty.login.LoginUser;
import com.alrolix.supervise.gty.net.ServiceType;
import com.alrolix.supervise.gty.net.UploadParams;
import com.fenrito.android.platform.http.HttpTask;
import com.fenrito.android.platform.view.XListView;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.alrolix.supervise.gty.TestSupport.texts;
import static com.alrolix.supervise.gty.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The count on the home screen opens the checked companies; a row opens its record (list header offset). */
@RunWith(RobolectricTestRunner.class)
public class SupervisedListActivityTest {

    @Test
    public void countOpensListAndRowOpensItsRecord() throws Exception {
        TestSupport.loginFirstOfficer();
        // Sets the GPS fix and the geocoder answer before MainActivity is built, so its first
        // location lookup finds them.
        TestSupport.pinLocation(30.27, 120.15, "杭州市", "杭州市上城区解放路100号");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView count = main.findViewById(R.id.statistic_count);
        // The count arrives asynchronously, and waitFor keeps idling the main looper until the
        // text is non-empty.
        waitFor("statistic count", () -> count.getText().length() > 0);
        assertTrue(Integer.parseInt(count.getText().toString()) >= 3);
        main.findViewById(R.id.supervise_count_decorate).performClick();
        // getNextStartedActivity only records the intent; building the list from that intent below
        // carries over whatever extras the click put in.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SupervisedListActivity.class.getName(), open.getComponent().getClassName());

        SupervisedListActivity list = Robolectric.buildActivity(SupervisedListActivity.class, open).setup().get();
        XListView lv = list.findViewById(R.id.supervised_list_view);
        // Header plus footer take two places, so more than four means at least three record rows.
        waitFor("rows", () -> lv.getAdapter().getCount() > 4); // header, 3+ records, footer
        ListAdapter rows = lv.getAdapter();
        int pos = -1;
        String all = "";
        for (int i = 0; i < rows.getCount(); i++) {
            // Each row is rendered and flattened to its visible texts joined by '|', so the match
            // below checks name, address, status and date in that order.
            String shown = texts(rows.getView(i, null, lv));
            all += shown;
            if (shown.contains("杭州湖滨电镀厂|杭州市上城区湖滨路16号|异常|2024-05-13|")) {
                pos = i;
            }
        }
        assertTrue(all, all.contains("杭州西子印染有限公司|杭州市上城区解放路88号|正常|2024-05-08|"));
        // everything the server has is loaded, so the footer's load-more is off
        assertFalse(all, all.contains("加载更多"));

        // pos stays -1 if the row was not found, and 0 would be the header, so pos > 0 proves a
        // real record row matched.
        assertTrue(all, pos > 0);
        View row = rows.getView(pos, null, lv);
        lv.performItemClick(row, pos, rows.getItemId(pos));
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // SEED0002 is the record behind the matched row, so this proves the header-offset position
        // was mapped to the right record.
        assertEquals("SEED0002", detail.getStringExtra("XH"));
    }

    /** An officer with more records than a page: pulling up the footer appends the next page once. */
    @Test
    public void loadMoreAppendsTheNextPage() throws Exception {
        TestSupport.useServer();
        // This officer is only set in SystemConfig with an id and name, not stored in the
        // database.
        LoginUser lu = new LoginUser();
        lu.setUserId("U0090");
        lu.setName("翁磊");
        SystemConfig.getInstance().initLoginedUser(lu);
        // Twelve records with days 01 to 12 in XGSJ; closing each response stream finishes that
        // request before the next one is sent.
        for (int i = 1; i <= 12; i++) {
            UploadParams p = new UploadParams(ServiceType.SUBMIT_XCJC);
            p.addBodyParameter("yhid", "U0090");
            p.addBodyParameter("data", new JSONObject().put("XH", "PAGED" + i).put("WRYMC", "企业" + i)
                    .put("SFFXWT", "0").put("XGSJ", String.format("2024-06-%02d 09:00", i)).put("YHID", "U0090").toString());
            new HttpTask().sendRequest(p).getBaseStream().close();
        }
        SupervisedListActivity list = Robolectric.buildActivity(SupervisedListActivity.class).setup().get();
        XListView lv = list.findViewById(R.id.supervised_list_view);
        // More than two adapter entries means at least one record beside header and footer.
        waitFor("first page", () -> lv.getAdapter().getCount() > 2);
        View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
        TestSupport.findByText(footer, "加载更多").performClick();
        // With twelve records the full list has 14 entries, and more than 12 means the next page
        // arrived; settle then lets any further response arrive, so a repeated append would show
        // as duplicate names.
        waitFor("next page", () -> lv.getAdapter().getCount() > 12);
        TestSupport.settle(300);
        String all = "";
        // Skips the header at 0 and the footer at the end; the first '|' field of each row is its
        // company name.
        for (int i = 1; i < lv.getAdapter().getCount() - 1; i++) {
            all += texts(lv.getAdapter().getView(i, null, lv)).split("\\|")[0] + ",";
        }
        assertEquals("企业12,企业11,企业10,企业9,企业8,企业7,企业6,企业5,企业4,企业3,企业2,企业1,", all);
    }
}
