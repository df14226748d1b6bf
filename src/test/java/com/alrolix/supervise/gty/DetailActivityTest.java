/*
 * Opens the record detail screen through its XH extra and checks either the ten shown fields or
 * the failure dialog. The first test saves a local code entry before opening, so one coded field
 * shows its content instead of its code.
 */
package com.alrolix.supervise.gty;

import android.content.Intent;
import android.widget.TextView;

import com.alrolix.supervise.gty.bean.CommonCode;
import com.fenrito.android.platform.db.DbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.alrolix.supervise.gty.TestSupport.texts;
import static com.alrolix.supervise.gty.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

/** The detail screen shows the record with the XH it was given. */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    /**
     * setup() creates, starts and resumes the activity, so the screen's own loading has begun when
     * this returns.
     */
    private static DetailActivity open(String xh) {
        Intent i = new Intent(TestSupport.app(), DetailActivity.class).putExtra("XH", xh);
        return Robolectric.buildActivity(DetailActivity.class, i).setup().get();
    }

    @Test
    public void showsTheRecordWithCodeNames() throws Exception {
        TestSupport.loginFirstOfficer();
        CommonCode problem = new CommonCode();
        problem.setCode("0203");
        problem.setContent("超标排放");
        DbHelper.getDbUtils().save(problem);

        DetailActivity d = open("SEED0002");
        TextView name = d.findViewById(R.id.detail_wrymc);
        // The record arrives asynchronously; a non-empty name field is taken as the sign that the
        // fields are filled.
        waitFor("record shown", () -> name.getText().length() > 0);
        // 0302 is not in the local code table, so the code itself is shown
        assertEquals("杭州湖滨电镀厂|杭州市上城区湖滨路16号|WRY002|异常|超标排放|0302|电镀废水总铬超标排放。|张建国,陈立|"
                + "2024-05-13 09:10|2024-05-13 10:05|", values(d));
    }

    @Test
    public void unknownRecordShowsServiceFailure() throws Exception {
        // Points the app at the server, where the unknown XH makes the request fail and the
        // failure is reported in a dialog.
        TestSupport.useServer();
        open("NO-SUCH-XH");
        waitFor("failure dialog", () -> TestSupport.latestDialog() != null
                && texts(TestSupport.latestDialog().getWindow().getDecorView()).contains("服务开小差了"));
    }

    /**
     * Joins the field texts in a fixed order, each followed by '|', so ten fields give ten
     * separators, including a trailing one.
     */
    private static String values(DetailActivity d) {
        StringBuilder sb = new StringBuilder();
        for (int id : new int[]{R.id.detail_wrymc, R.id.detail_wrydz, R.id.detail_wrybh, R.id.detail_sffxwt, R.id.detail_wtlx,
                R.id.detail_clfs, R.id.detail_xcqk, R.id.detail_zfry, R.id.detail_kssj, R.id.detail_jssj}) {
            sb.append(((TextView) d.findViewById(id)).getText()).append('|');
        }
        return sb.toString();
    }
}
