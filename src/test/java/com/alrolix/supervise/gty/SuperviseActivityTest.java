/*
 * Robolectric tests of SuperviseActivity, the on-site inspection form. setUp logs in, syncs the
 * CommonCode table that fills the spinners and the pwyz dialog, and pins a location. open() builds
 * the activity and waits until the default processor and the single add-photo tile are in place.
 * The tests fill in and submit a form with photos and then read it back from the server. They also
 * check code-list order and the codes saved for the chosen labels, required fields, the Back
 * confirm, resuming a draft, a failed submit, a restored pwyz dialog, and autosave without the
 * code table. Local state is read through localRecord, the first SuperviseRecord row.
 */
package com.alrolix.supervise.gty;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.alrolix.supervise.gty.bean.CommonCode;
import com.alrolix.supervise.gty.bean.SuperviseRecord;
import com.alrolix.supervise.gty.net.InvokeParams;
import com.alrolix.supervise.gty.net.ServiceType;
import com.alrolix.supervise.gty.sync.DataSyncManager;
import com.fenrito.android.platform.db.DbHelper;
import com.fenrito.android.platform.http.HttpTask;
import com.lidroid.xutils.db.sqlite.Selector;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static com.alrolix.supervise.gty.TestSupport.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The on-site inspection form with the pwyz choice, then the form rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SuperviseActivityTest {
    /**
     * The menu item id of submit, passed to clickMenuItem.
     */
    private static final int MENU_SUBMIT = 31;

    @Before
    public void setUp() throws Exception {
        loginFirstOfficer();
        DbHelper.getDbUtils().createTableIfNotExist(CommonCode.class); // as LoginActivity syncs it
        DataSyncManager.getInstance().syncTable(CommonCode.class);
        pinLocation(30.27, 120.15, "杭州市", "杭州市上城区解放路100号");
    }

    private ActivityController<SuperviseActivity> open() throws Exception {
        ActivityController<SuperviseActivity> c = Robolectric.buildActivity(SuperviseActivity.class).setup();
        SuperviseActivity a = c.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // processor default, photo tile
        // The processor name and the photo tile appear asynchronously, so the tests start only
        // once both are present.
        waitFor("form ready", () -> text(a, R.id.task_processor).length() > 0
                && ((ViewGroup) a.findViewById(R.id.evidences_container)).getChildCount() == 1);
        return c;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static void click(Activity a, int groupId, String text) {
        // Clicks the child of the group that shows the given text, such as the "是" and "否"
        // options.
        findByText(a.findViewById(groupId), text).performClick();
    }

    private static List<String> items(Spinner s) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < s.getCount(); i++) {
            // Assumes that the spinner's adapter holds plain strings.
            out.add((String) s.getItemAtPosition(i));
        }
        return out;
    }

    private static SuperviseRecord localRecord() throws Exception {
        return DbHelper.getDbUtils().findFirst(Selector.from(SuperviseRecord.class));
    }

    private static String dialogText() {
        return texts(latestDialog().getWindow().getDecorView());
    }

    /**
     * Opens the pwyz dialog fragment, tagged "PWYZ", and clicks the given rows in order; the test
     * with rows 5 then 1 shows that a click toggles a row. Executing the pending transactions
     * after "确定" makes the dismissal finish before the caller reads the form.
     */
    private static void choosePwyz(Activity a, int... rows) throws Exception {
        a.findViewById(R.id.inspect_pwyz).performClick();
        waitFor("pwyz dialog", () -> a.getFragmentManager().findFragmentByTag("PWYZ") != null);
        DialogFragment pwyz = (DialogFragment) a.getFragmentManager().findFragmentByTag("PWYZ");
        ListView list = pwyz.getDialog().findViewById(R.id.pwyz_list);
        for (int r : rows) {
            list.performItemClick(null, r, r);
        }
        clickInDialog(pwyz.getDialog(), "确定");
        a.getFragmentManager().executePendingTransactions();
    }

    @Test
    public void inspectionIsFilledAndSubmittedWithPhotos() throws Exception {
        SuperviseActivity a = open().get();
        ShadowActivity sa = shadowOf(a);
        assertEquals(USER_NAME, text(a, R.id.task_processor));
        // The indicator becomes visible once nearby records have been found for the pinned
        // location.
        waitFor("nearby records", () -> a.findViewById(R.id.indicator).getVisibility() == View.VISIBLE);
        assertEquals("杭州市上城区解放路100号", text(a, R.id.location_address));
        a.findViewById(R.id.indicator).performClick();
        PopupWindow nearby = shadowOf(app()).getLatestPopupWindow();
        ListView list = nearby.getContentView().findViewById(R.id.location_tip_list);
        // The first nearby row starts with a unit's name, followed by an approximate distance.
        assertTrue(texts(list.getAdapter().getView(0, null, list)).startsWith("杭州西子印染有限公司|约 "));
        // Picking a nearby record fills the unit's address and number and closes the popup.
        list.performItemClick(null, 0, 0);
        assertFalse(nearby.isShowing());
        assertEquals("杭州市上城区解放路88号", text(a, R.id.wrydz));
        assertEquals("WRY001", text(a, R.id.wrybh));

        Spinner illegal = a.findViewById(R.id.inspect_illegal_type), solution = a.findViewById(R.id.inspect_solution);
        // The problem spinners stay hidden until "是" is chosen and hide again on "否".
        assertEquals(View.GONE, illegal.getVisibility());
        click(a, R.id.is_exist_problem, "是");
        assertEquals(View.VISIBLE, solution.getVisibility());
        click(a, R.id.is_exist_problem, "否");
        assertEquals(View.GONE, illegal.getVisibility());
        click(a, R.id.is_exist_problem, "是");
        illegal.setSelection(3);
        solution.setSelection(solution.getCount() - 1);
        type(a, R.id.xcqk, "废水排放口有异味");
        // Rows 0 and 2 give "废水,噪声": the chosen labels are joined by commas in row order.
        choosePwyz(a, 0, 2);
        assertEquals("废水,噪声", text(a, R.id.inspect_pwyz));

        // photos: two from the picker, preview the second, remove the first
        ViewGroup evidences = a.findViewById(R.id.evidences_container);
        // At first the only child is the add tile, and clicking it opens the image picker for a
        // result.
        evidences.getChildAt(0).performClick();
        ShadowActivity.IntentForResult pick = sa.getNextStartedActivityForResult();
        assertEquals("alrolix.supervise.action.IMAGE_BROWSER", pick.intent.getAction());
        File p1 = new File(app().getCacheDir(), "ev1.jpg"), p2 = new File(app().getCacheDir(), "ev2.jpg");
        Files.write(p1.toPath(), "one".getBytes(UTF_8));
        Files.write(p2.toPath(), "two".getBytes(UTF_8));
        // The picker returns a comma-separated list of paths. Both photos go before the add tile,
        // so child 0 is the first photo, child 1 the second, and the count becomes 3.
        sa.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("IMAGE_PATH", p1 + "," + p2));
        assertEquals(3, evidences.getChildCount());
        evidences.getChildAt(1).performClick();
        Intent show = sa.getNextStartedActivity();
        assertEquals("alrolix.supervise.action.IMAGE_SHOW", show.getAction());
        assertEquals(p2.getPath(), show.getStringExtra("image_paths"));
        // A long press on child 0 and "移除" remove the first photo, leaving the second photo and
        // the tile.
        evidences.getChildAt(0).performLongClick();
        clickInDialog(latestDialog(), "移除");
        assertEquals(2, evidences.getChildCount());

        sa.clickMenuItem(MENU_SUBMIT);
        // Submitting is asynchronous; the record is marked submitted by the time the success
        // dialog shows.
        waitFor("success dialog", () -> dialogText().contains("提交成功"));
        SuperviseRecord local = localRecord();
        assertTrue(local.isSubmitted());
        clickInDialog(latestDialog(), "确定");
        assertTrue(a.isFinishing());

        InvokeParams params = new InvokeParams(ServiceType.GET_XCJC_LIST);
        params.addQueryStringParameter("yhid", USER_ID);
        // Reads this user's inspection list from the server; the loop keeps the last row whose XH
        // matches the local record.
        JSONArray rows = new JSONObject(new String(new HttpTask().sendRequest(params).getBaseStream()
                .readAllBytes(), UTF_8)).getJSONArray("data");
        JSONObject sent = null;
        for (int i = 0; i < rows.length(); i++) {
            sent = local.getXh().equals(rows.getJSONObject(i).getString("XH")) ? rows.getJSONObject(i) : sent;
        }
        // "1" stands for "是", and "0401,0403" are the pwyz rows 0 and 2 as codes. 30.27 is the
        // latitude pinned in setUp.
        assertEquals("杭州西子印染有限公司|1|0203|0309|0401,0403|张建国|30.27", sent.getString("WRYMC") + "|"
                + sent.getString("SFFXWT") + "|" + sent.getString("WTLX") + "|" + sent.getString("CLFS") + "|"
                + sent.getString("PWYZ") + "|" + sent.getString("ZFRY") + "|" + sent.getString("WD"));
        assertEquals("two", serverStored("photos/" + local.getXh() + "/ev2.jpg")); // the kept photo arrived
        assertEquals("", serverStored("photos/" + local.getXh() + "/ev1.jpg")); // the removed one did not
    }

    /** Codes synced later stay before 其他 (0212, 0309, 0405); labels keep their codes; a new pwyz choice replaces the old. */
    @Test
    public void codeListsKeepOtherLastAndChoicesReachTheRecord() throws Exception {
        // The third column is the active flag: "0214" is "0" and must not be listed, while the
        // other three are "1".
        String[][] added = {{"0213", "新增违法类型", "1"}, {"0214", "已停用类型", "0"}, {"0310", "新增处理方式", "1"},
                {"0406", "新增因子", "1"}};
        for (String[] r : added) {
            CommonCode cc = new CommonCode();
            cc.setCode(r[0]);
            cc.setContent(r[1]);
            cc.setSfyx(r[2]);
            DbHelper.getDbUtils().save(cc);
        }
        ActivityController<SuperviseActivity> c = open();
        SuperviseActivity a = c.get();
        Spinner illegal = a.findViewById(R.id.inspect_illegal_type), solution = a.findViewById(R.id.inspect_solution);
        List<String> il = items(illegal), sl = items(solution);
        // 14 items are a placeholder, twelve synced entries including "其他", and the one new active
        // type; "0214" is left out. The new type sits just before "其他", at index 12.
        assertEquals(List.of("请选择", "未批先建", "环评手续不全", "新增违法类型", "其他"),
                List.of(il.get(0), il.get(1), il.get(11), il.get(12), il.get(13)));
        assertEquals(14, il.size());
        assertEquals(List.of("跟踪复查", "新增处理方式", "其他"), sl.subList(sl.size() - 3, sl.size()));

        type(a, R.id.wrymc, "杭州湖滨电镀厂");
        type(a, R.id.xcqk, "现场检查");
        click(a, R.id.is_exist_problem, "是");
        // size - 2 is the new type, saved as 0213; the last solution item is "其他", which keeps its
        // code 0309 rather than the new 0310.
        illegal.setSelection(il.size() - 2);
        solution.setSelection(sl.size() - 1);
        choosePwyz(a, 5);
        assertEquals("其他", text(a, R.id.inspect_pwyz));
        choosePwyz(a, 5, 1); // uncheck 其他, check 废气
        assertEquals("废气", text(a, R.id.inspect_pwyz));
        c.pause(); // autosave
        SuperviseRecord saved = localRecord();
        // Only 0402 is left in pwyz, so the second choice replaced the first rather than adding to
        // it.
        assertEquals("1|0213|0309|0402", saved.getIsExistProblem() + "|" + saved.getIllegalType() + "|"
                + saved.getSolution() + "|" + saved.getPwyz());
        assertFalse(saved.isSubmitted());
    }

    /** Required-field messages, Back confirm, and today's unsubmitted record offered on the next start. */
    @Test
    public void requiredFieldsBackConfirmAndResumeOfCachedRecord() throws Exception {
        ActivityController<SuperviseActivity> c = open();
        SuperviseActivity a = c.get();
        // The empty form fails on the unit name first, then on the situation, and nothing is saved
        // while the form is invalid.
        shadowOf(a).clickMenuItem(MENU_SUBMIT);
        assertTrue(dialogText().contains("请填写排污单位名称"));
        type(a, R.id.wrymc, "杭州湖滨电镀厂");
        shadowOf(a).clickMenuItem(MENU_SUBMIT);
        assertTrue(dialogText().contains("请填写巡查情况"));
        assertNull(localRecord());
        type(a, R.id.xcqk, "电镀废水超标");
        click(a, R.id.is_exist_problem, "是");
        ((Spinner) a.findViewById(R.id.inspect_illegal_type)).setSelection(3);
        // onKeyDown returns true because Back is consumed to show the confirm dialog instead of
        // finishing.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(dialogText().contains("数据未提交，是否确定退出？"));
        assertFalse(a.isFinishing());
        clickInDialog(latestDialog(), "退出");
        assertTrue(a.isFinishing());
        c.pause().stop().destroy();
        // Leaving keeps the draft, unsubmitted.
        assertFalse(localRecord().isSubmitted());

        ActivityController<SuperviseActivity> c2 = open();
        SuperviseActivity a2 = c2.get();
        // The next form offers the unsubmitted draft. "继续" restores the text, the visible spinner
        // and its selected label.
        assertTrue(dialogText().contains("检测到您对[杭州湖滨电镀厂]的检查未提交，是否继续检查？"));
        clickInDialog(latestDialog(), "继续");
        assertEquals("电镀废水超标", text(a2, R.id.xcqk));
        Spinner illegal = a2.findViewById(R.id.inspect_illegal_type);
        assertEquals(View.VISIBLE, illegal.getVisibility());
        assertEquals("超标排放", illegal.getSelectedItem());
        c2.pause().stop().destroy();
        // Resuming reuses the draft, so there is still one record.
        assertEquals(1, DbHelper.getDbUtils().count(SuperviseRecord.class));

        open();
        // Declining the offer deletes the draft.
        clickInDialog(latestDialog(), "取消");
        assertEquals(0, DbHelper.getDbUtils().count(SuperviseRecord.class));
    }

    /** A failed submit says so and keeps the record, which the name field then offers to fill in. */
    @Test
    public void failedSubmitKeepsRecordForNameMatch() throws Exception {
        int dead;
        // The port is bound and then released, so nothing listens on it and every request to it
        // fails.
        try (ServerSocket s = new ServerSocket(0)) {
            dead = s.getLocalPort();
        }
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("ydzf_service_url", "http://127.0.0.1:" + dead + "/supervise/service").commit();
        ActivityController<SuperviseActivity> c = open();
        SuperviseActivity a = c.get();
        type(a, R.id.wrymc, "杭州湖滨电镀厂");
        type(a, R.id.xcqk, "电镀废水超标");
        shadowOf(a).clickMenuItem(MENU_SUBMIT);
        waitFor("failure dialog", () -> dialogText().contains("服务开小差了，请稍后再试"));
        assertFalse(localRecord().isSubmitted());
        clickInDialog(latestDialog(), "确定");
        type(a, R.id.wrydz, "杭州市上城区湖滨路16号"); // the form is still a draft: Back asks, pause saves the edit
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(dialogText().contains("数据未提交，是否确定退出？"));
        c.pause().stop().destroy();
        // The address typed after the failure was saved when the activity paused.
        assertEquals("杭州市上城区湖滨路16号", localRecord().getWrydz());

        useServer();
        SuperviseActivity a2 = open().get();
        // Typing part of the name shows a dropdown of saved records, and picking one fills the
        // form from the failed draft.
        type(a2, R.id.wrymc, "湖滨");
        PopupWindow dropdown = shadowOf(app()).getLatestPopupWindow();
        assertTrue(dropdown.isShowing());
        findByText(dropdown.getContentView(), "杭州湖滨电镀厂").performClick();
        assertEquals("杭州湖滨电镀厂", text(a2, R.id.wrymc));
        assertEquals("电镀废水超标", text(a2, R.id.xcqk));
    }

    /** A pwyz dialog brought back from saved state (as after the app was stopped) shows its own form's entries. */
    @Test
    public void restoredPwyzDialogShowsItsOwnEntries() throws Exception {
        ActivityController<SuperviseActivity> c = open();
        c.get().findViewById(R.id.inspect_pwyz).performClick();
        waitFor("pwyz dialog", () -> c.get().getFragmentManager().findFragmentByTag("PWYZ") != null);
        // A second form chooses row 1, while the first form's dialog stays open with nothing
        // chosen.
        choosePwyz(open().get(), 1); // another form chooses 废气
        Bundle saved = new Bundle();
        c.pause().stop().saveInstanceState(saved);
        Parcel p = Parcel.obtain();
        p.writeBundle(saved);
        p.setDataPosition(0);
        // The Bundle is written to a Parcel and read back, as when saved state outlives the
        // process.
        saved = p.readBundle(SuperviseActivity.class.getClassLoader());
        SuperviseActivity a = Robolectric.buildActivity(SuperviseActivity.class).setup(saved).get();
        DialogFragment pwyz = (DialogFragment) a.getFragmentManager().findFragmentByTag("PWYZ");
        ListView list = pwyz.getDialog().findViewById(R.id.pwyz_list);
        // Row 1's status mark is invisible: the restored dialog shows its own form's empty choice,
        // not the other form's.
        assertEquals(View.INVISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.im_status).getVisibility());
    }

    /** With the code table not synced (login without network), a filled form is still autosaved. */
    @Test
    public void formWithoutCodeTableIsAutosaved() throws Exception {
        // Dropping the table leaves the form without code lists.
        DbHelper.getDbUtils().dropTable(CommonCode.class);
        ActivityController<SuperviseActivity> c = open();
        type(c.get(), R.id.wrymc, "杭州湖滨电镀厂");
        type(c.get(), R.id.xcqk, "电镀废水超标");
        c.pause();
        // The situation is saved while pwyz stays empty.
        assertEquals("电镀废水超标|", localRecord().getSituation() + "|" + localRecord().getPwyz());
    }
}
