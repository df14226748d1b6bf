/*
 * Runs an on-site inspection form. onCreate inflates the layout and wraps it in a
 * CustomViewBinder. It loads code lists from the local database into two spinners and pwyzItems,
 * requests a location fix, and offers to resume an unsent record from today. packRecord reads the
 * form through the binder and adds ids, times, location and the selected pwyz codes; cached
 * records, nearby results and name matches are written back through the same binder. Evidence
 * images in mEvidences mirror the thumbnails in mEvidenceContainer, whose last child is the add
 * button. submit uploads the record with its image files and saves it locally, and onPause
 * autosaves a valid form while no submit is pending.
 */
package com.alrolix.supervise.gty;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.alrolix.supervise.gty.bean.CommonCode;
import com.alrolix.supervise.gty.bean.EnterpriseInfo;
import com.alrolix.supervise.gty.bean.Evidence;
import com.alrolix.supervise.gty.bean.Pwyz;
import com.alrolix.supervise.gty.bean.SuperviseRecord;
import com.alrolix.supervise.gty.bean.TimeRecord;
import com.alrolix.supervise.gty.bean.ZfryXx;
import com.alrolix.supervise.gty.net.InvokeParams;
import com.alrolix.supervise.gty.net.ServiceType;
import com.alrolix.supervise.gty.net.UploadParams;
import com.alrolix.supervise.gty.view.RadioElement;
import com.alrolix.supervise.gty.view.SpinnerElement;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.HttpException;
import com.fenrito.android.platform.db.DbHelper;
import com.fenrito.android.platform.dialog.BaseDialog;
import com.fenrito.android.platform.dialog.MessageDialog;
import com.fenrito.android.platform.http.HttpTask;
import com.fenrito.android.platform.http.JsonResponseProcessor;
import com.fenrito.android.platform.util.BeanUtil;
import com.fenrito.android.platform.util.DateUtils;
import com.fenrito.android.platform.util.DimensionUtils;
import com.fenrito.android.platform.util.FileUtils;
import com.fenrito.android.platform.util.JsonUtils;
import com.fenrito.android.platform.util.LocationHelper;
import com.fenrito.android.platform.util.StringUtils;
import com.fenrito.android.platform.util.ViewUtils;
import com.fenrito.android.platform.view.AutoLineFeedLayout;
import com.fenrito.android.platform.view.BindableTextView;
import com.fenrito.android.platform.view.CustomViewBinder;
import com.fenrito.android.platform.view.UniversalAdapter;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the check listener for the problem radio element, the click handler for the address,
 * indicator, processor and evidence views, and the long-click handler that removes evidence
 * thumbnails.
 */
public class SuperviseActivity extends BaseActivity implements RadioElement.IOnCheckChangeListener, AdapterView.OnItemClickListener, View.OnClickListener, View.OnLongClickListener {

    /**
     * Request code for SelectPersonActivity; onActivityResult turns the returned person list into
     * the processor text.
     */
    public static final int REQUEST_SELECT_PERSON = 47;
    /**
     * Item id of the single submit action added in onCreateOptionsMenu.
     */
    private final int MENU_ID_SUBMIT = 31;
    /**
     * Request code for the image browser; its result adds evidence entries and thumbnails.
     */
    private final int REQUEST_IMAGE_PICK = 271;

    /**
     * Record last packed, resumed or submitted. packRecord copies its xh, cjr and cjsj so that
     * repeated saves hit the same database row; deleteById is given getXh, so xh serves as the row
     * key.
     */
    private SuperviseRecord mExistRecord = null;
    /**
     * Set to true when submit starts and back to false when the server rejects the record or the
     * request fails. While it is true, onPause skips the autosave and tipForExit shows no dialog.
     */
    private boolean isDoSubmitted = false;
    private SpinnerElement mSpinnerIllegalType;
    private SpinnerElement mSpinnerSolution;
    private BindableTextView mPwyz;
    private BitmapUtils mBitmapUtils = null;
    /**
     * Evidence entries keyed by increasing ints, so valueAt(i) lines up with container child i;
     * the add button always stays after the last thumbnail.
     */
    private SparseArray<Evidence> mEvidences = null;
    private AutoLineFeedLayout mEvidenceContainer;
    /**
     * Four thumbnails per row; the width formula in initEvidenceItemDimenDelay divides by this.
     */
    private final int mEvidenceColumnCount = 4;
    /**
     * Stays -1 until the delayed measurement runs; the add button is created only after that, so
     * it gets the real width.
     */
    private int mColumnWidth = -1;
    private int mEvidenceItemMargin = -1;
    /**
     * Set once in onCreate; packRecord writes it as both cjsj and kssj.
     */
    private Date mSuperviseStart = null;
    private View mRootView = null;
    private BindableTextView editProcessor;
    private TextView mTxtAddress;
    private TextView mEditName;
    private TextView mEditAddress;
    private TextView mEditID;
    private PopupWindow mNearbyWindow;
    private PopupWindow mDropdownWindow;
    private PopupWindow mEnterDropdownWindow;
    /**
     * Latest location fix. It is null until the pin listener succeeds, and in that case packRecord
     * leaves latitude and longitude unset.
     */
    private BDLocation mPinnedLocation;
    /**
     * Filled as a side effect of isRecordEffective and shown when submit is refused.
     */
    private String notEmptyMsg;
    private CustomViewBinder mViewBinder;
    /**
     * All loaded 04 codes, each with a selected flag. initSpinner replaces the list, the pwyz
     * dialog edits the flags, and packRecord reads them.
     */
    private List<Pwyz> pwyzItems = new ArrayList<Pwyz>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The throwaway LinearLayout only supplies layout params for the inflated root; because
        // attach is false, the root is not added to it.
        mRootView = LayoutInflater.from(this).inflate(R.layout.activity_inspect, new LinearLayout(this), false);
        mViewBinder = new CustomViewBinder(mRootView);
        setContentView(mRootView);
        initActionBar("现场检查");
        // Toggling this radio element calls onCheck, which shows or hides both spinners.
        RadioElement re = (RadioElement) findViewAutoConvert(R.id.is_exist_problem);
        re.setChangeListener(this);
        mSpinnerIllegalType = (SpinnerElement) findViewAutoConvert(R.id.inspect_illegal_type);
        mSpinnerSolution = (SpinnerElement) findViewAutoConvert(R.id.inspect_solution);
        mPwyz = (BindableTextView) findViewAutoConvert(R.id.inspect_pwyz);
        Button btn = (Button) findViewAutoConvert(R.id.test);
        // packRecord here only prints the record; the returned object is discarded.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                packRecord();
            }

        });
        editProcessor = (BindableTextView) findViewAutoConvert(R.id.task_processor);
        View selectProcessor = findViewById(R.id.select_processor);
        selectProcessor.setOnClickListener(this);

        mTxtAddress = (TextView) findViewAutoConvert(R.id.location_address);
        mTxtAddress.setOnClickListener(this);
        mEditName = (TextView) findViewAutoConvert(R.id.wrymc);
        // Every edit of the name field runs a database match and may open the local-record
        // dropdown.
        mEditName.addTextChangedListener(mEditListener);
        mEditAddress = (TextView) findViewAutoConvert(R.id.wrydz);
        mEditID = (TextView) findViewAutoConvert(R.id.wrybh);
        View view = findViewById(R.id.no_code);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditID.setText("000000000000000000");
            }

        });
        View indicator = findViewById(R.id.indicator);
        indicator.setOnClickListener(this);
        // Fills the spinners and pwyzItems from the database before anything can bind data to
        // them.
        initSpinner();

        initPwyz();
        // Created before the delayed layout callback so thumbnails and evidence entries always
        // have a map to join.
        mEvidences = new SparseArray<Evidence>();
        mEvidenceContainer = (AutoLineFeedLayout) findViewAutoConvert(R.id.evidences_container);
        // Column width needs the container's measured width, which is only known after layout,
        // hence the posted task.
        initEvidenceItemDimenDelay();
        mSuperviseStart = new Date();
        getLocationPinner().setScanSpan(0);
        // mPinListener stores the fix, fills the address fields and queries nearby records.
        getLocationPinner().startLocation(mPinListener);
        initDelay();
        // Queries the database synchronously and may show a dialog offering to resume today's
        // unsent record.
        tipForBindCache();
    }

    /**
     * Opens PwyzDialogFragment with the whole pwyzItems list in a bundle; on return it rewrites
     * the selected flags and the names shown in mPwyz.
     */
    private void initPwyz() {
        mPwyz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // 添加参数
                bundle.putSerializable("DATA", (Serializable) pwyzItems);
                PwyzDialogFragment pwyzDialogFragment = PwyzDialogFragment.newInstance(bundle);
                pwyzDialogFragment.setOnSelectedFinishListener(new PwyzDialogFragment.OnSelectedFinishListener() {
                    @Override
                    public void selectedFinish(List<Pwyz> p) {
                        // A null or empty result leaves both the previous flags and the shown text
                        // unchanged.
                        if (p != null && p.size() != 0) {
                            String pwyzNames = "";
                            // The returned items replace the earlier choice, so entries unchecked
                            // in the dialog are unmarked first.
                            for (Pwyz item : pwyzItems) {
                                item.setSelected(false);
                            }
                            for (Pwyz pwyz : p) {
                                // Names are joined with a leading comma that is cut below; for
                                // example, A and B give ",A,B", which becomes "A,B".
                                pwyzNames += "," + pwyz.getDmzmc();
                                // Marks the entry in pwyzItems that equals each returned item,
                                // using indexOf; packRecord later reads these isSelected flags to
                                // build the code list.
                                pwyzItems.get(pwyzItems.indexOf(pwyz)).setSelected(true);
                            }
                            if (pwyzNames.startsWith(",")) {
                                pwyzNames = pwyzNames.substring(1);
                            }
                            mPwyz.setText(pwyzNames);
                        }
                    }
                });
                pwyzDialogFragment.show(getFragmentManager(), "PWYZ");
            }
        });
    }


    /**
     * After 100 ms on the main looper, it puts the logged-in user's name into the processor field
     * and binds SFFXWT "0" into the form through the binder.
     */
    private void initDelay() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                editProcessor.setText(SystemConfig.getInstance().getLoginedUser().getName());
                JSONObject data = new JSONObject();
                JsonUtils.put(data, "SFFXWT", "0");
                mViewBinder.recursiveBindData(data, true);
            }

        }, 100);
    }

    /**
     * Runs 300 ms after posting, once the container has a measured width. It sets 10dp spacing,
     * computes the column width and adds the trailing add button.
     */
    private void initEvidenceItemDimenDelay() {
        mEvidenceContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                mEvidenceItemMargin = DimensionUtils.dip2Px(getApplication(), 10);
                mEvidenceContainer.setHorizontalMargin(mEvidenceItemMargin);
                mEvidenceContainer.setVerticalMargin(mEvidenceItemMargin);
                int cw = mEvidenceContainer.getMeasuredWidth();
                // Three gaps separate four columns, and the left padding is counted for both
                // sides. With a 1080px width, a 30px margin and 30px padding, this gives (1080 -
                // 90 - 60) / 4 = 232 by integer division.
                mColumnWidth = (cw - (3 * mEvidenceItemMargin)
                                - (2 * mEvidenceContainer.getPaddingLeft())) / mEvidenceColumnCount;
                // A null evidence creates the add button, which is appended last; every later
                // thumbnail is inserted before it.
                addEvidenceItem(null);
            }
        }, 300);
    }

    /**
     * 添加证据视图项
     *
     * @param e 证据
     */
    private void addEvidenceItem(Evidence e) {
        ImageView itemView = new ImageView(this);
        // Items are square, with mColumnWidth on each side.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(mColumnWidth, mColumnWidth);
        itemView.setLayoutParams(lp);
        // The shared onClick tells the add button from a thumbnail by the child index.
        itemView.setOnClickListener(this);
        if (e == null) {
            itemView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            itemView.setImageResource(R.drawable.icon_photo_add);
            mEvidenceContainer.addView(itemView);
        } else {
            itemView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Only thumbnails get long-click removal; the add button does not.
            itemView.setOnLongClickListener(this);
            if (mBitmapUtils == null) {
                mBitmapUtils = new BitmapUtils(this);
            }
            // Inserted just before the add button. With the add button and two thumbnails present,
            // childCount is 3 and the new view goes to index 2.
            mEvidenceContainer.addView(itemView, mEvidenceContainer.getChildCount() - 1);
            // BitmapUtils is created on first use and loads the image from the evidence's local
            // path into the view.
            mBitmapUtils.display(itemView, e.getLocalPath());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The only menu item, always shown as an action.
        menu.add(Menu.NONE, MENU_ID_SUBMIT, Menu.NONE, "提交");
        menu.findItem(MENU_ID_SUBMIT).setIcon(R.drawable.record_submit)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (MENU_ID_SUBMIT == item.getItemId()) {
            // Validation fills notEmptyMsg, which the else branch shows when required fields are
            // empty.
            if (isRecordEffective()) {
                // Set before submit so that an onPause during the upload does not autosave over
                // the record.
                isDoSubmitted = true;
                submit();
            } else {
                MessageDialog dialog = new MessageDialog(this, notEmptyMsg);
                dialog.show();
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * 概述：将记录打包成SuperviseRecord包装类
     *
     * @return 执法记录包装
     */
    private SuperviseRecord packRecord() {
        // The binder copies form values into JSON keys, which are converted into a
        // SuperviseRecord.
        JSONObject formData = new JSONObject();
        mViewBinder.recursiveFetchJson(formData);
        SuperviseRecord record = BeanUtil.convertJsonStr2Entity(formData.toString(), SuperviseRecord.class);
        // xh is a 14-character yyyyMMddHHmmss prefix followed by a 36-character UUID string, 50
        // characters in all.
        String prefix = DateUtils.formatDate(new Date(), "yyyyMMddHHmmss");
        String xh = prefix + UUID.randomUUID().toString();//唯一编号
        record.setXh(xh);
        // Times are kept to the minute: creation and start times use mSuperviseStart, while
        // modification and end times use now.
        String dateStrStart = DateUtils.formatDate(mSuperviseStart, "yyyy-MM-dd HH:mm");
        String dateStrEnd = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm");
        String yhid = SystemConfig.getInstance().getLoginedUser().getUserId();
        String pwyz = "";
        // Selected codes are comma-joined. For example, 0402 and 0405 selected give ",0402,0405",
        // which becomes "0402,0405"; with none selected the value is an empty string.
        for (Pwyz p : pwyzItems) {
            if (p.isSelected()) {
                pwyz += "," + p.getDmzbh();
            }
        }
        if (pwyz.startsWith(",")) {
            pwyz = pwyz.substring(1);
        }
        record.setPwyz(pwyz);
        record.setCjr(yhid);
        record.setXgr(yhid);
        record.setActor(yhid);
        record.setCjsj(dateStrStart);
        record.setXgsj(dateStrEnd);
        record.setKssj(dateStrStart);
        record.setJssj(dateStrEnd);
        if (mPinnedLocation != null) {
            // Coordinates are stored as their decimal string forms.
            record.setLatitude(mPinnedLocation.getLatitude() + "");
            record.setLongitude(mPinnedLocation.getLongitude() + "");
        }
        // Reusing the earlier xh, cjr and cjsj makes saveOrUpdate update that row and keeps its
        // original creator and creation time; kssj still comes from mSuperviseStart.
        if (mExistRecord != null) {
            record.setXh(mExistRecord.getXh());
            record.setCjr(mExistRecord.getCjr());
            record.setCjsj(mExistRecord.getCjsj());
        }

        try {
            // Links the record to the first TimeRecord whose IS_FINISH is "0". On any database
            // error the record is returned without that id.
            Selector s = Selector.from(TimeRecord.class);
            s.where("IS_FINISH", "=", "0");
            TimeRecord tr = DbHelper.getDbUtils().findFirst(s);
            if (tr != null) {
                record.setTimeRecordId(tr.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println(record);
        return record;
    }

    /**
     * 概述：将填写记录提交
     */
    private void submit() {
        // Packing again reuses mExistRecord's xh, so a retried submit stays on the same row.
        final SuperviseRecord record = packRecord();
        // Stored before the upload so that later autosaves and retries keep this xh.
        mExistRecord = record;
        // The server receives the user id and the record JSON as the "data" field.
        JSONObject submitRecord = BeanUtil.entitys2JsonObj(record);
        UploadParams params = new UploadParams(ServiceType.SUBMIT_XCJC);
        params.addBodyParameter("yhid", SystemConfig.getInstance().getLoginedUser().getUserId());
        params.addBodyParameter("data", submitRecord.toString());
        if (mEvidences.size() > 0) {
            for (int i = 0; i < mEvidences.size(); i++) {
                Evidence e = mEvidences.valueAt(i);
                String fn = StringUtils.parseFileName(e.getLocalPath());
                // Each evidence file is a body part named after its own file name.
                params.addBodyParameter(fn, new File(e.getLocalPath()));
            }
        }
        // The HttpTask shows the progress text while the post runs.
        HttpTask submitTask = new HttpTask(this, "正在提交...");
        submitTask.executePost(params, true, new JsonResponseProcessor() {
            @Override
            public void onSuccess(JSONObject response) {
                // Only a result of "1" counts as accepted; the record is then flagged as submitted
                // and the screen closes when the dialog is confirmed.
                if ("1".equals(response.optString("result"))) {
                    record.setSubmitted(true);
                    MessageDialog dialog = new MessageDialog(SuperviseActivity.this, "提交成功");
                    dialog.show();
                    dialog.setPositiveButton("确定", new BaseDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onClick(Dialog dialog, View v) {
                            SuperviseActivity.this.finish();
                        }
                    });
                } else {
                    // Not taken: the form stays a draft, so pause autosaves and Back asks again.
                    isDoSubmitted = false;
                }
                // Saved locally in both branches; the submitted flag is true only when the server
                // accepted the record.
                saveRecordLocal(record);
            }

            @Override
            public void onFailure(HttpException e) {
                // Failure returns to draft state, so autosave and the exit prompt work again, and
                // the record is kept locally.
                isDoSubmitted = false;
                saveRecordLocal(record);
                MessageDialog dialog = new MessageDialog(SuperviseActivity.this, "服务开小差了，请稍后再试");
                dialog.show();
            }
        });
    }

    /**
     * 概述：查找当天未提交的记录
     */
    private SuperviseRecord findCacheRecord() {
        // Returns null when the table does not exist yet or the query throws.
        SuperviseRecord record = null;
        try {
            DbUtils dbUtils = DbHelper.getDbUtils();
            if (dbUtils.tableIsExist(SuperviseRecord.class)) {
                String todayStr = DateUtils.formatDate(new Date(), "yyyy-MM-dd");
                Selector s = Selector.from(SuperviseRecord.class);
                // xgsj is written as yyyy-MM-dd HH:mm, so a prefix match on today's yyyy-MM-dd
                // selects rows modified today.
                s.where("xgsj", "LIKE", todayStr + "%");
                s.and("wrymc", "!=", "");
                s.and("is_submit", "=", "0");
                // Descending order on xgsj makes findFirst return the most recently modified
                // match.
                s.orderBy("xgsj", true);
                record = dbUtils.findFirst(s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return record;
    }

    private void saveRecordLocal(SuperviseRecord record) {
        try {
            // Inserts or updates by the record's key; errors are only printed, so a failed save
            // goes unnoticed by callers.
            DbHelper.getDbUtils().saveOrUpdate(record);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the confirmation dialog was shown, meaning the back key is consumed.
     * Returns false once a submit has been started, unless it failed.
     */
    private boolean tipForExit() {
        boolean result = false;
        if (!isDoSubmitted) {
            result = true;
            MessageDialog dialog = new MessageDialog(this, "数据未提交，是否确定退出？");
            dialog.show();
            // Only the 退出 button finishes the activity; closing the dialog any other way keeps the
            // form open.
            dialog.setPositiveButton("退出", new BaseDialog.OnDialogButtonClickListener() {
                @Override
                public void onClick(Dialog dialog, View v) {
                    SuperviseActivity.this.finish();
                }
            });
        }
        return result;
    }

    /**
     * Called once from onCreate. If findCacheRecord returns a record, the user can resume it or
     * discard it.
     */
    private void tipForBindCache() {
        final SuperviseRecord cacheRecord = findCacheRecord();
        if (cacheRecord != null) {
            String msg = "检测到您对[" + cacheRecord.getWrymc() + "]的检查未提交，是否继续检查？";
            MessageDialog dialog = new MessageDialog(this, msg);
            dialog.show();
            dialog.setPositiveButton("继续", new BaseDialog.OnDialogButtonClickListener() {
                @Override
                public void onClick(Dialog dialog, View v) {
                    // Resuming adopts the cached record, so later packs keep its xh, cjr and cjsj.
                    mExistRecord = cacheRecord;
                    // The watcher is detached while binding so that setting the name does not open
                    // the local-match dropdown.
                    mEditName.removeTextChangedListener(mEditListener);
                    JSONObject recordJson = BeanUtil.entitys2JsonObj(cacheRecord);
                    mViewBinder.recursiveBindData(recordJson, true);
                    mEditName.addTextChangedListener(mEditListener);
                }
            });
            dialog.setNegativeButton("取消", new BaseDialog.OnDialogButtonClickListener() {
                @Override
                public void onClick(Dialog dialog, View v) {
                    try {
                        // Cancel deletes the cached row but still keeps it as mExistRecord, so the
                        // next pack reuses its xh and a later save writes a row under that key
                        // again.
                        mExistRecord = cacheRecord;
                        DbHelper.getDbUtils().deleteById(SuperviseRecord.class, mExistRecord.getXh());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 概述：验证填写内容是否为空
     *
     * @return true：有效，false:为空
     */
    private boolean isRecordEffective() {
        // The fetched JSON is thrown away; the call only makes the binder compute its not-empty
        // message, and an empty message means the form is valid.
        JSONObject json = new JSONObject();
        mViewBinder.recursiveFetchJson(json);
        notEmptyMsg = mViewBinder.getNotEmptyMsg();
        return TextUtils.isEmpty(notEmptyMsg);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Autosaves on every pause, but not after a submit has been started (unless it failed) and
        // only when the required fields are filled.
        if (!isDoSubmitted) {
            if (isRecordEffective()) {
                SuperviseRecord cacheRecord = packRecord();
                // Adopting the packed record makes the next autosave update this row instead of
                // adding one with a new xh.
                mExistRecord = cacheRecord;
                saveRecordLocal(cacheRecord);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back first closes the name dropdown, then the nearby window. With required fields empty
        // it exits directly; otherwise tipForExit asks, and default handling runs only when it
        // returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mDropdownWindow != null && mDropdownWindow.isShowing()) {
                mDropdownWindow.dismiss();
            } else if (mNearbyWindow != null && mNearbyWindow.isShowing()) {
                mNearbyWindow.dismiss();
            } else if (!isRecordEffective() || !tipForExit()) {
                result = super.onKeyDown(keyCode, event);
            }
        } else {
            // Keys other than Back keep their default handling.
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Sorts CommonCode rows with SFYX "1" by code prefix: 02 feeds the illegal-type spinner, 03
     * feeds the solution spinner and 04 fills pwyzItems. Errors are printed and leave whatever was
     * already set.
     */
    private void initSpinner() {
        try {
            Selector selector = Selector.from(CommonCode.class);
            // Only codes with SFYX "1" are loaded. With no rows, the spinners stay empty and
            // pwyzItems stays an empty list.
            selector.where("SFYX", "=", "1");
            List<CommonCode> codes = DbHelper.getDbUtils().findAll(selector);
            if (codes != null && codes.size() > 0) {
                List<String> illegalItems = new ArrayList<String>();
                List<String> illegalValues = new ArrayList<String>();
                List<String> solutionItems = new ArrayList<String>();
                List<String> solutionValues = new ArrayList<String>();
                pwyzItems = new ArrayList<>();
                // Starts as a new empty Pwyz and is replaced by the entry with code 0405; that
                // entry is moved to the end below.
                Pwyz lastPwyz=new Pwyz();
                for (int i = 0; i < codes.size(); i++) {
                    CommonCode ce = codes.get(i);
                    String code = ce.getCode();
                    String content = ce.getContent();
                    if (code.startsWith("02")) {//违法类型
                        illegalItems.add(content);
                        illegalValues.add(code);
                    }
                    if (code.startsWith("03")) {
                        solutionItems.add(content);
                        solutionValues.add(code);
                    }
                    if (code.startsWith("04")) {
                        Pwyz pwyz = new Pwyz();
                        pwyz.setDmzbh(code);
                        pwyz.setDmzmc(content);
                        if ("0405".equals(code)) {
                            lastPwyz = pwyz;
                        }
                        pwyzItems.add(pwyz);
                    }

                }
                // move code 0212 to the end of the list
                int illegalIndex = illegalValues.indexOf("0212");
                // The label is found through the code's index before the code moves. For example,
                // values [0201, 0212, 0203] become [0201, 0203, 0212], and the labels follow in
                // the same order.
                illegalValues.remove("0212");
                illegalValues.add(illegalValues.size(), "0212");
                String illegalLabel = illegalItems.get(illegalIndex);
                illegalItems.remove(illegalLabel);
                illegalItems.add(illegalItems.size(), illegalLabel);
                // move code 0309 to the end of the list
                int solutionIndex = solutionValues.indexOf("0309");
                solutionValues.remove("0309");
                solutionValues.add(solutionValues.size(), "0309");
                String solutionLabel = solutionItems.get(solutionIndex);
                solutionItems.remove(solutionLabel);
                solutionItems.add(solutionItems.size(), solutionLabel);

                pwyzItems.remove(lastPwyz);
                pwyzItems.add(pwyzItems.size(), lastPwyz);

                // Values and labels are set in matching order, so spinner position i maps label i
                // to code i.
                mSpinnerIllegalType.setItemValues(illegalValues);
                mSpinnerIllegalType.bindAdapterData(illegalItems);
                mSpinnerSolution.setItemValues(solutionValues);
                mSpinnerSolution.bindAdapterData(solutionItems);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows both spinners only when the checked button's text is "是", and resets them to the first
     * item each time they appear; hidden spinners keep their selection.
     */
    @Override
    public void onCheck(View checkView) {
        String text = ((RadioButton) checkView).getText().toString();
        boolean visible = "是".equals(text);
        mSpinnerIllegalType.setVisibility(visible ? View.VISIBLE : View.GONE);
        mSpinnerSolution.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            mSpinnerIllegalType.setSelection(0);
            mSpinnerSolution.setSelection(0);
        }
    }

    /**
     * Sends the user id with jd as longitude and wd as latitude. A result of "1" with a non-empty
     * data array shows the indicator and builds the nearby window; any other reply hides the
     * indicator, and failures are ignored.
     */
    private void queryNearbyRecord(BDLocation location) {
        InvokeParams params = new InvokeParams(ServiceType.QUERY_WRY_SITES_DATA);
        params.addQueryStringParameter("yhid", SystemConfig.getInstance().getLoginedUser().getUserId());
        params.addQueryStringParameter("jd", location.getLongitude() + "");
        params.addQueryStringParameter("wd", location.getLatitude() + "");
        HttpTask task = new HttpTask(this);
        task.executePost(params, false, new JsonResponseProcessor() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response != null) {
                    if ("1".equals(response.optString("result"))) {
                        JSONArray itemArray = response.optJSONArray("data");
                        if (itemArray != null && itemArray.length() > 0) {
                            findViewById(R.id.indicator).setVisibility(View.VISIBLE);
                            // showNearbyRecord builds the window only on its first call, so later
                            // results keep the first list.
                            showNearbyRecord(itemArray);
                        } else {
                            findViewById(R.id.indicator).setVisibility(View.GONE);
                        }
                    } else {
                        findViewById(R.id.indicator).setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(HttpException e) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.location_address || v.getId() == R.id.indicator) {
            // Nothing opens until a nearby query has built the window.
            if (mNearbyWindow != null) {
                mNearbyWindow.showAsDropDown(mTxtAddress);
            }
        } else if (v.getId() == R.id.select_processor) {
            Intent intent = new Intent(this, SelectPersonActivity.class);
            startActivityForResult(intent, REQUEST_SELECT_PERSON);
        } else {
            // Any other clicked view is an evidence item. The last child is the add button, and
            // any earlier index matches the position in mEvidences because thumbnails are inserted
            // in key order before the button.
            int index = mEvidenceContainer.indexOfChild(v);
            if (index == mEvidenceContainer.getChildCount() - 1) {
                pickEvidence();
            } else {
                previewEvidence(index);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // The index is captured when the dialog opens. Removing the entry and the view at that
        // same index keeps mEvidences and the children aligned, and returning true stops the click
        // from also firing.
        final int index = mEvidenceContainer.indexOfChild(v);
        MessageDialog dialog = new MessageDialog(this, "您是否要移除该证据？");
        dialog.setTitle("移除提示");
        dialog.show();
        dialog.setPositiveButton("移除", new BaseDialog.OnDialogButtonClickListener() {
            @Override
            public void onClick(Dialog dialog, View v) {
                mEvidences.removeAt(index);
                mEvidenceContainer.removeViewAt(index);
            }
        });
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position equal to the evidence count is the slot after the last thumbnail, which is
        // the add button.
        if (position == mEvidences.size()) {
            pickEvidence();
        } else {
            previewEvidence(position);
        }
    }

    private void pickEvidence() {
        // Asks the image browser for a result with the Camera bucket name and a required-result
        // value of 10.
        Intent intent = new Intent(SuperviseIntent.ACTION_IMAGE_BROWSER);
        intent.putExtra(ImageBrowserFragment.P_REQUIRE_RESULT_NUM, 10);
        intent.putExtra(ImageBrowserFragment.P_OPTION_BUCKET_NAME, "Camera");
        startActivityForResult(intent, REQUEST_IMAGE_PICK);
    }

    private void previewEvidence(int position) {
        Intent intent = new Intent(SuperviseIntent.ACTION_IMAGE_SHOW);
        intent.putExtra(ImageShowFragment.IMAGE_SHOW_TYPE, ImageShowFragment.SHOW_TYPE_SELECTED);
        // Passes the one local path of the chosen evidence to the image viewer.
        intent.putExtra(ImageShowFragment.P_REQUIRE_IMAGE_PATHS, mEvidences.valueAt(position).getLocalPath());
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_SELECT_PERSON:
                if (resultCode == RESULT_OK) {
                    //处理人
                    String processor = "";
                    // Names are comma-joined without a leading comma; for example, A and B give
                    // "A,B".
                    ArrayList<ZfryXx> persons = data.getParcelableArrayListExtra(SelectPersonActivity.SELECTPERSONRESULT);
                    for (ZfryXx zfryXx : persons) {
                        processor += "," + zfryXx.getXm();
                    }
                    if (processor.startsWith(",")) {
                        processor = processor.substring(1);
                    }
                    this.editProcessor.setText(processor);
                }
                break;
            case REQUEST_IMAGE_PICK:
                if (resultCode == RESULT_OK) {
                    // The browser returns paths as one comma-separated string. Paths already in
                    // mEvidences are skipped, which also covers duplicates within the same result.
                    String[] paths = data.getStringExtra(ImageBrowserFragment.P_RESULT_IMAGE_PATH).split(",");
                    for (String p : paths) {
                        if (!isEvidenceExist(p)) {
                            Evidence e = new Evidence();
                            e.setEid(UUID.randomUUID().toString());
                            e.setName(FileUtils.parseFileName(p));
                            e.setLocalPath(p);
                            // append after the largest key so earlier removals don't overwrite an entry
                            int key = mEvidences.size() > 0 ? mEvidences.keyAt(mEvidences.size() - 1) + 1 : 0;
                            mEvidences.put(key, e);
                            addEvidenceItem(e);
                        }
                    }
                }
                break;
            default:
                break;
        }
        // Called for every request code after local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A linear scan comparing exact path strings; it returns false when there is no evidence yet.
     */
    private boolean isEvidenceExist(String path) {
        boolean exist = false;
        for (int i = 0; i < mEvidences.size(); i++) {
            if (mEvidences.valueAt(i).getLocalPath().equals(path)) {
                exist = true;
                break;
            }
        }
        return exist;
    }

    /**
     * Only afterTextChanged acts, running a database match on the full name text after every edit.
     */
    private TextWatcher mEditListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            matchLocalRecord(s.toString());
        }
    };

    /**
     * Matches any record whose WRYMC contains the keyword, newest XGSJ first. An empty keyword
     * matches every row, and % or _ in the text act as LIKE wildcards.
     */
    private void matchLocalRecord(String keyword) {
        Selector s = Selector.from(SuperviseRecord.class);
        s.where("WRYMC", "LIKE", "%" + keyword + "%");
        s.orderBy("XGSJ", true);
        try {
            List<SuperviseRecord> matchRecords = DbHelper.getDbUtils().findAll(s);
            tipForLocalRecord(matchRecords);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    private void tipForLocalRecord(List<SuperviseRecord> matchRecords) {
        // With no matches nothing happens, and a window that is already showing stays as it is.
        if (matchRecords != null && matchRecords.size() > 0) {
            int offsetX = DimensionUtils.dip2Px(this, 10);
            if (mDropdownWindow == null) {
                mDropdownWindow = new PopupWindow(this);
                mDropdownWindow.setOutsideTouchable(true);
                // The width is fixed from the name field the first time the window is created. For
                // example, a 600px field with 20px padding and a 30px offset gives 610px.
                mDropdownWindow.setWidth(mEditName.getWidth() - mEditName.getPaddingLeft() + offsetX);
                mDropdownWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                Drawable bg = getResources().getDrawable(android.R.drawable.dialog_holo_light_frame);
                mDropdownWindow.setBackgroundDrawable(bg); // 设置背景框
            }
            LinearLayout parent = new LinearLayout(this);
            parent.setOrientation(LinearLayout.VERTICAL);
            // The grey background shows through the 1dp top margins between rows as dividers.
            parent.setBackgroundColor(Color.parseColor("#DDDDDD"));
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            parent.setLayoutParams(lp);
            int padding = DimensionUtils.dip2Px(this, 10);
            int dividerHeight = DimensionUtils.dip2Px(this, 1);
            int index = 0;
            for (final SuperviseRecord sr : matchRecords) {
                TextView itemView = new TextView(this);
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                itemView.setTextColor(Color.parseColor("#666666"));
                itemView.setBackgroundColor(Color.WHITE);
                itemView.setSingleLine();
                itemView.setEllipsize(TextUtils.TruncateAt.END);
                itemView.setPadding(padding, padding, padding, padding);
                LinearLayout.LayoutParams ilp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                if (index > 0) {
                    ilp.topMargin = dividerHeight;
                }
                itemView.setLayoutParams(ilp);
                itemView.setText(sr.getWrymc());
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDropdownWindow.dismiss();
                        mEditName.removeTextChangedListener(mEditListener);
                        JSONObject recordJson = BeanUtil.entitys2JsonObj(sr);
                        // Binds the whole stored record into the form, but mExistRecord is not
                        // changed, so the next packRecord still creates a new xh.
                        mViewBinder.recursiveBindData(recordJson, true);
                        mEditName.addTextChangedListener(mEditListener);
                    }
                });
                parent.addView(itemView);
                index++;
            }
            mDropdownWindow.setContentView(parent);
            // The x offset is padding minus 10dp, for example 20 - 30 = -10px, so the window
            // starts slightly left of the text.
            mDropdownWindow.showAsDropDown(mEditName, mEditName.getPaddingLeft() - offsetX, 0);
        }
    }

    @SuppressWarnings("deprecation")
    private void showNearbyRecord(JSONArray items) {
        if (mNearbyWindow == null) {
            mNearbyWindow = new PopupWindow(this);
            mNearbyWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mNearbyWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            mNearbyWindow.setOutsideTouchable(true);
            ColorDrawable bg = new ColorDrawable(Color.parseColor("#FFEDED"));
            mNearbyWindow.setBackgroundDrawable(bg); // 设置背景框
            RelativeLayout parent = new RelativeLayout(this);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            parent.setLayoutParams(lp);
            TextView txtTip = new TextView(this);
            txtTip.setText("当前位置发现执法记录：");
            // The ids let the list's BELOW and ABOVE rules find the title and the close bar.
            txtTip.setId(R.id.location_tip_title);
            RelativeLayout.LayoutParams txtLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            txtLp.leftMargin = DimensionUtils.dip2Px(this, 10);
            txtTip.setLayoutParams(txtLp);
            parent.addView(txtTip);
            TextView txtClose = new TextView(this);
            txtClose.setText("关闭");
            txtClose.setId(R.id.location_tip_close);
            txtClose.setGravity(Gravity.CENTER);
            txtClose.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            txtClose.setTextColor(Color.WHITE);
            txtClose.setBackgroundColor(getResources().getColor(R.color.theme_color));
            int padding = DimensionUtils.dip2Px(this, 10);
            txtClose.setPadding(padding, padding, padding, padding);
            RelativeLayout.LayoutParams closeLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            closeLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            txtClose.setLayoutParams(closeLp);
            parent.addView(txtClose);
            txtClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mNearbyWindow.dismiss();
                }
            });
            ListView listView = new ListView(this);
            listView.setId(R.id.location_tip_list);
            listView.setDividerHeight(DimensionUtils.dip2Px(this, 1));
            RelativeLayout.LayoutParams listLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            listLp.addRule(RelativeLayout.BELOW, R.id.location_tip_title);
            // The list sits between the title line and the close bar.
            listLp.addRule(RelativeLayout.ABOVE, R.id.location_tip_close);
            listView.setLayoutParams(listLp);

            // The JSON items are copied into a list that both the adapter and the click handler
            // index by position.
            final List<JSONObject> data = new ArrayList<JSONObject>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject json = items.optJSONObject(i);
                data.add(json);
            }
            UniversalAdapter<JSONObject> adapter = new UniversalAdapter<JSONObject>(this, data, R.layout.list_item_nearby) {
                @Override
                public void bindViewsData(int position, View convertView, JSONObject itemData) {
                    TextView txtTitle = (TextView) ViewUtils.findViewAutoConvert(convertView, R.id.title);
                    TextView txtDistance = (TextView) ViewUtils.findViewAutoConvert(convertView, R.id.distance);
                    // Each row shows the item's title and detail strings.
                    txtTitle.setText(itemData.optString("title"));
                    txtDistance.setText(itemData.optString("detail"));
                }
            };
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mNearbyWindow.dismiss();
                    mEditName.removeTextChangedListener(mEditListener);
                    // The tapped item's JSON object is bound into the form with the name watcher
                    // detached.
                    mViewBinder.recursiveBindData(data.get(position), true);
                    mEditName.addTextChangedListener(mEditListener);
                }
            });
            parent.addView(listView);
            mNearbyWindow.setContentView(parent);
        }
    }

    /**
     * Stores every successful fix. A non-empty address updates the location label, and it fills
     * the address field only when that field is still empty, so typed text is kept. A nearby query
     * is sent even without an address, and failures are ignored.
     */
    private LocationHelper.PinLocationListener mPinListener = new LocationHelper.PinLocationListener() {
        @Override
        public void onSuccess(BDLocation location) {
            if (location != null) {
                mPinnedLocation = location;
                String address = location.getAddrStr();
                if (!TextUtils.isEmpty(address)) {
                    mTxtAddress.setText(address);
                    if (TextUtils.isEmpty(mEditAddress.getText())) {
                        mEditAddress.setText(address);
                    }
                }
                queryNearbyRecord(location);
            }
        }

        @Override
        public void onFailure(int errorCode) {
        }
    };

    private TextWatcher mEditIDListener = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            matchEnterpriseRecord(s.toString());
        }
    };

    /**
     * Matches any EnterpriseInfo whose WRYMC contains the keyword, newest XGSJ first, and passes
     * the list to the ID dropdown.
     */
    private void matchEnterpriseRecord(String keyword) {
        Selector s = Selector.from(EnterpriseInfo.class);
        s.where("WRYMC", "LIKE", "%" + keyword + "%");
        s.orderBy("XGSJ", true);
        try {
            List<EnterpriseInfo> matchRecords = DbHelper.getDbUtils().findAll(s);
            tipForEnterpriseInfo(matchRecords);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    private void tipForEnterpriseInfo(List<EnterpriseInfo> matchRecords) {
        if (matchRecords != null && matchRecords.size() > 0) {
            int offsetX = DimensionUtils.dip2Px(this, 10);
            if (mEnterDropdownWindow == null) {
                mEnterDropdownWindow = new PopupWindow(this);
                mEnterDropdownWindow.setOutsideTouchable(true);
                mEnterDropdownWindow.setWidth(mEditID.getWidth() - mEditID.getPaddingLeft() + offsetX);
                mEnterDropdownWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                Drawable bg = getResources().getDrawable(android.R.drawable.dialog_holo_light_frame);
                mEnterDropdownWindow.setBackgroundDrawable(bg); // 设置背景框
            }
            LinearLayout parent = new LinearLayout(this);
            parent.setOrientation(LinearLayout.VERTICAL);
            parent.setBackgroundColor(Color.parseColor("#DDDDDD"));
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            parent.setLayoutParams(lp);
            int padding = DimensionUtils.dip2Px(this, 10);
            int dividerHeight = DimensionUtils.dip2Px(this, 1);
            int index = 0;
            for (final EnterpriseInfo info : matchRecords) {
                TextView itemView = new TextView(this);
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                itemView.setTextColor(Color.parseColor("#666666"));
                itemView.setBackgroundColor(Color.WHITE);
                itemView.setSingleLine();
                itemView.setEllipsize(TextUtils.TruncateAt.END);
                itemView.setPadding(padding, padding, padding, padding);
                LinearLayout.LayoutParams ilp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                if (index > 0) {
                    ilp.topMargin = dividerHeight;
                }
                itemView.setLayoutParams(ilp);
                itemView.setText(info.getWrymc());
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mEnterDropdownWindow.dismiss();
                        mEditID.removeTextChangedListener(mEditListener);
                        String wryid = info.getWryid();
                        String wrymc = info.getWrymc();
                        mEditID.setText(wryid);
                        // Setting the name fires mEditListener, which runs matchLocalRecord with
                        // the picked name.
                        mEditName.setText(wrymc);
                        mEditID.addTextChangedListener(mEditListener);
                    }
                });
                parent.addView(itemView);
                index++;
            }
            mEnterDropdownWindow.setContentView(parent);
            mEnterDropdownWindow.showAsDropDown(mEditID, mEditID.getPaddingLeft() - offsetX, 0);
        }
    }
}
