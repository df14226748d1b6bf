/*
 * Lets the user pick persons from the local database and returns the checked ones as a Parcelable
 * list to the calling activity. Rows arrive in pages of 15. queryPersonData loads the logged-in
 * user's organisation, or the whole actor list while a special action is active. searchPersonData
 * loads name or department matches. Each load appends to the adapter and advances mPageCursor's
 * offset. mCheckStatus holds one flag per adapter row, and the adapter, row taps and the confirm
 * menu all index it by row. If either source table is still syncing, loading waits behind a
 * progress dialog until a sync-finish event arrives on the main thread.
 */
package com.alrolix.supervise.gty;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.alrolix.supervise.gty.bean.ZfryXx;
import com.alrolix.supervise.gty.sync.DataSyncManager;
import com.alrolix.supervise.gty.sync.SyncFinishEvent;
import com.alrolix.supervise.gty.utils.PageCursor;
import com.alrolix.supervise.gty.view.AmbiguousProgress;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.exception.DbException;
import com.fenrito.android.platform.db.DbHelper;
import com.fenrito.android.platform.util.DimensionUtils;
import com.fenrito.android.platform.view.BindableEditText;
import com.fenrito.android.platform.view.BindableTextView;
import com.fenrito.android.platform.view.UniversalAdapter;
import com.fenrito.android.platform.view.XListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectPersonActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        XListView.IXListViewListener, TextWatcher {
	/**
	 * Extra key under which the confirm action puts the checked persons in the result intent.
	 */
	public static final String SELECTPERSONRESULT="PERSON_RESULT";
	private BindableEditText mSearchView;
	private XListView mListView;
	private LinearLayout mEmptyView;
	private PageCursor mPageCursor;
	private PersonListAdapter mListAdapter;
	/**
	 * Null until rows first load. It is reassigned whenever rows are added or the search text is
	 * cleared, so its length follows the adapter's row count.
	 */
	private boolean[] mCheckStatus = null;
	private Handler mHandler=new Handler();
	/**
	 * Points at the adapter's own data list after each load, so getSelectedItems reads the same
	 * rows the flags describe.
	 */
	List<ZfryXx> mZfryXxs = new ArrayList<ZfryXx>();
	/**
	 * Set after the first non-empty organisation page, so the logged-in user is preselected only
	 * once and never on later pages or reloads.
	 */
	private boolean isDefaultSelectInited = false;
	/**
	 * Guards setEmptyView so the empty view is built and added to the layout only once.
	 */
	private boolean isFirstAdd = true;
	private Dialog mSyncTip = null;

	/**
	 * Every search starts from the first page: it clears the cursor and adapter, loads matching
	 * rows, and shows the empty view when nothing matched.
	 */
	Runnable mSearchTask=new Runnable() { 
		public void run() { 
			String data=mSearchView.getText().toString(); 
			reset();
			searchPersonData(data);
			if(mListAdapter.getData()==null||mListAdapter.getData().size()==0){
				setEmptyView();
			}else{
				mListAdapter.notifyDataSetChanged();
			}
		} 
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageCursor = new PageCursor();
		setContentView(R.layout.activity_selectperson);
		initActionBar("选择人员");
		mSearchView = (BindableEditText) findViewAutoConvert(R.id.key_word_ed);

		mSearchView.addTextChangedListener(this);
		mListView = (XListView) findViewAutoConvert(R.id.law_manual_list);
		mListAdapter = new PersonListAdapter(this, null, R.layout.list_item_person);
		
		mListView.setAdapter(mListAdapter);

		mListView.setOnItemClickListener(this);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(false);
		mListView.setXListViewListener(this);
		mListView.setDividerHeight(DimensionUtils.dip2Px(this, 1));

		// The first load runs now only when neither table is syncing. Otherwise a progress tip is
		// shown and the activity subscribes for the finish event, which onDestroy unregisters.
		if(!DataSyncManager.getInstance().isTableSyncing("T_ZFRYXX") && !DataSyncManager.getInstance().isTableSyncing("T_ZZJGB")) {
			queryPersonData();
		}else {
			showSyncTip();
			//监听同步完成事件
			EventBus.getDefault().register(this);
		}
	}

	private void showSyncTip() {
		// Kept in mSyncTip so the sync-finish handler can tell whether the tip is still on screen.
		mSyncTip = new AmbiguousProgress(this).setMessage("正在同步人员信息").setStickColor(getResources().getColor(R.color.theme_color)).build(160,100);
		mSyncTip.show();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SyncFinishEvent finishEvent) {
		// An event may arrive while the other table is still syncing; only when both are idle is
		// the delayed load scheduled.
		if(!DataSyncManager.getInstance().isTableSyncing("T_ZFRYXX") && !DataSyncManager.getInstance().isTableSyncing("T_ZZJGB")) {

			// After one second the tip is dismissed and the first page loaded. If two qualifying
			// events post this task, the first run dismisses the tip, so the isShowing check stops
			// the second from loading the page again.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(mSyncTip.isShowing()) {
						mSyncTip.dismiss();
						queryPersonData();
					}
				}
			}, 1000);
		}
    }

	/**
	 * Loads the next page and appends it. While a special action is active, the whole actor list
	 * is taken in one call instead of an SQL page.
	 */
	private void queryPersonData() {
		List<ZfryXx> zfryXxs;
		if(SpecialActionManager.isActioning()){
			zfryXxs = SpecialActionManager.getActors();
		} else {
			Cursor execQuery = null;
			zfryXxs = new ArrayList<ZfryXx>();
			try {
				// The offset is the number of rows already loaded; on the third call, with 30 rows
				// loaded, the query reads rows 30 to 44 of the user's organisation.
				execQuery = DbHelper.getDbUtils().execQuery(new SqlInfo("select ryxx.XM,zzjg.BMMC from T_ZFRYXX ryxx left join T_ZZJGB zzjg on ryxx.SSJGID = zzjg.SSJGID where ryxx.SSJGID = ? limit 15 offset "+mPageCursor.getLoadedCount(),
						SystemConfig.getInstance().getLoginedUser().getZzjg()));
			} catch (DbException e1) {
				e1.printStackTrace();
			}
			// A failed query leaves the cursor null and yields an empty page, which turns off
			// further loading below.
			if (execQuery!=null && execQuery.getCount()>0){
				while (execQuery.moveToNext()){
					ZfryXx zfryXx = new ZfryXx();
					zfryXx.setXm(execQuery.getString(execQuery.getColumnIndex("XM")));
					zfryXx.setZzjg(execQuery.getString(execQuery.getColumnIndex("BMMC")));
					zfryXxs.add(zfryXx);
				}
			}
			if (execQuery!=null){
				execQuery.close();
			}
		}
		if(zfryXxs != null && zfryXxs.size() > 0){
			mListAdapter.addData(zfryXxs);
			mPageCursor.addLoadedCount(zfryXxs.size());
			// Reallocated to the adapter's full row count so every row has a slot. Earlier check
			// marks are carried over.
			mCheckStatus = mCheckStatus == null ? new boolean[mListAdapter.getCount()]
					: Arrays.copyOf(mCheckStatus, mListAdapter.getCount());
			// Checks rows whose name equals the logged-in user's name, only in the first non-empty
			// page loaded.
			if(!isDefaultSelectInited) {
				initDefaultSelectItem(zfryXxs);
			}
			mListAdapter.notifyDataSetChanged();
			mZfryXxs = mListAdapter.getData();
			// A page shorter than 15 means the data has run out. The actor list arrives whole, so
			// paging stops after it as well.
			if(zfryXxs.size() < 15 || SpecialActionManager.isActioning()){
				mListView.setPullLoadEnable(false);
			} else {
				mListView.setPullLoadEnable(true);
			}
		} else {
			mListView.setPullLoadEnable(false);
		}
	}

	/**
	 * On the first call, builds a centred icon and message and adds it to the layout returned by
	 * getParentView. Every call then sets it as the list's empty view.
	 */
	private void setEmptyView() {
		if(isFirstAdd){
		mEmptyView=new LinearLayout(this);
		mEmptyView.setVisibility(View.GONE);
		mEmptyView.setId(R.id.select_person_empty_view);
		isFirstAdd = false;
		mEmptyView.setGravity(Gravity.CENTER);
		mEmptyView.setOrientation(LinearLayout.VERTICAL);
		LayoutParams params=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		params.gravity=Gravity.CENTER;
		mEmptyView.setLayoutParams(params);
		ImageView imageView=new ImageView(this);
		imageView.setImageResource(R.drawable.icon_user);
		TextView textView=new TextView(this);
		textView.setText("没有匹配的结果");
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		textView.setTextColor(Color.parseColor("#9F9B95"));
		LayoutParams childParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		childParams.setMargins(0, DimensionUtils.dip2Px(this, 5), 0, 0);
		childParams.gravity=Gravity.CENTER_HORIZONTAL;
		mEmptyView.addView(imageView, childParams);
		mEmptyView.addView(textView, childParams);
		ViewGroup parent= (ViewGroup) mListView.getParent();
		parent = getParentView(parent);
		parent.addView(mEmptyView);
		}
		mListView.setEmptyView(mEmptyView);
	}

	private ViewGroup getParentView(ViewGroup parent) {
		ViewGroup tempVg=parent;
		if(parent.getParent()!=null&&parent.getParent() instanceof ViewGroup){
			tempVg= (ViewGroup) parent.getParent();
			getParentView(tempVg);
		}
		return tempVg;
	}

	/**
	 * Returns to offset zero and reloads the organisation list; any search text is not used here.
	 */
	@Override
	public void onRefresh() {
		mPageCursor.reset();
		mListAdapter.clearData();
		mListAdapter.notifyDataSetChanged();
		queryPersonData();
	}

	@Override
	public void onLoadMore() {
		// Load-more continues whichever list is showing: the search when there is text, otherwise
		// the organisation list.
		if(!TextUtils.isEmpty(mSearchView.getText())){
			searchPersonData(mSearchView.getText().toString());
		} else {
			queryPersonData();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
		// list positions are offset by one because of the list header
		mCheckStatus[position -1] = !mCheckStatus[position -1];
		mListAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The confirm action. onOptionsItemSelected returns the current selection for whichever
		// item is chosen.
		menu.add(0, 0, 0, "确定");

        MenuItem item=menu.findItem(0);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		ArrayList<ZfryXx> selectItems = getSelectedItems();
		Intent resultIntent = new Intent();
		// With no row checked, the result is RESULT_CANCELED without the list extra, so callers
		// find the extra only on RESULT_OK.
		if (selectItems != null) {
			resultIntent.putParcelableArrayListExtra(SELECTPERSONRESULT, selectItems);
			setResult(RESULT_OK, resultIntent);
		}else {
			setResult(RESULT_CANCELED, resultIntent);
		}
		finish();
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Matches flags to mZfryXxs by index, as the dialog's selector does, and returns null when no
	 * row is checked.
	 */
	private ArrayList<ZfryXx> getSelectedItems(){
		ArrayList<ZfryXx> result = null;
		if (mCheckStatus != null && mCheckStatus.length > 0){
			int index = 0;
			for(boolean s : mCheckStatus){
				if (s){
					if (result == null){
						result = new ArrayList<ZfryXx>();
					}
					result.add(mZfryXxs.get(index));

				} 
				index ++;
			}
		}
		return result;
	}

	class PersonListAdapter extends UniversalAdapter<ZfryXx> {

		public PersonListAdapter(Context context) {
			super(context);
		}

		public PersonListAdapter(Context context, List<ZfryXx> data, int itemLayoutId) {
			super(context, data, itemLayoutId);
		}

		@Override
		public void bindViewsData(int position, View convertView, ZfryXx itemData) {
			ImageView imv_status =
					(ImageView) findViewAutoConvert(convertView, R.id.imv_status);
			BindableTextView tv_title =
					(BindableTextView) findViewAutoConvert(convertView, R.id.tv_title);
			BindableTextView tv_summary =
					(BindableTextView) findViewAutoConvert(convertView, R.id.tv_summary);
			tv_title.setText(itemData.getXm());
			tv_summary.setText(itemData.getZzjg());
			// position here is the adapter's own index, without the header offset that onItemClick
			// subtracts.
			if(mCheckStatus[position]) {
				imv_status.setVisibility(View.VISIBLE);
			} else {
				imv_status.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if(EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().unregister(this);
		}
		// A delayed first load or a posted search must not run on the ended screen.
		mHandler.removeCallbacksAndMessages(null);
		reset();
	}

	/**
	 * Returns paging to offset zero and empties the adapter; callers that need the check flags
	 * cleared do that themselves. The null checks let it run even if onCreate never created the
	 * cursor or adapter.
	 */
	private void reset() {
		if (mPageCursor != null) {
			mPageCursor.reset();
		}
		if (mListAdapter != null) {
			mListAdapter.clearData();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Non-empty text posts a search to the main thread. Empty text lists the organisation
		// again from its first page, unchecked as after a search.
		if(s.length()>0){
			// Each change that leaves text posts another search task, and every run reloads from
			// the first page.
			mHandler.post(mSearchTask);
		}else{
			reset();
			mCheckStatus = null;
			queryPersonData();
			mListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Pages through rows whose name or department contains the keyword; for "li" both placeholders
	 * receive "%li%". Paging follows the same 15-row rule as queryPersonData.
	 */
	protected void searchPersonData(String keyword) {

		Cursor execQuery = null;
		List<ZfryXx> zfryXxs = new ArrayList<ZfryXx>();
		try {
			execQuery = DbHelper.getDbUtils().execQuery(new SqlInfo("select ryxx.XM,zzjg.BMMC from T_ZFRYXX ryxx left join T_ZZJGB zzjg on ryxx.SSJGID = zzjg.SSJGID where ryxx.XM like ? or zzjg.BMMC like ? limit 15 offset "+mPageCursor.getLoadedCount(),
					"%"+keyword+"%", "%"+keyword+"%"));
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		if (execQuery!=null && execQuery.getCount()>0){
			while (execQuery.moveToNext()){
				ZfryXx zfryXx = new ZfryXx();
				zfryXx.setXm(execQuery.getString(execQuery.getColumnIndex("XM")));
				zfryXx.setZzjg(execQuery.getString(execQuery.getColumnIndex("BMMC")));
				zfryXxs.add(zfryXx);
			}
		}
		if (execQuery!=null){
			execQuery.close();
		}
		if(zfryXxs != null && zfryXxs.size() > 0){
			mListAdapter.addData(zfryXxs);
			mPageCursor.addLoadedCount(zfryXxs.size());
			mCheckStatus = new boolean[mListAdapter.getCount()];
			mListAdapter.notifyDataSetChanged();
			mZfryXxs = mListAdapter.getData();
			if(zfryXxs.size() < 15){
				mListView.setPullLoadEnable(false);
			} else {
				mListView.setPullLoadEnable(true);
			}
		} else {
			mListView.setPullLoadEnable(false);
		}
	}

	/**
	 * Sets only the first persons.size() flags, using an exact match with the logged-in user's
	 * name; if that name appears twice in the page, both rows are checked.
	 */
	private void initDefaultSelectItem(List<ZfryXx> persons) {
		isDefaultSelectInited = true;
		String userName = SystemConfig.getInstance().getLoginedUser().getName();
		for (int i=0;i<persons.size();i++){
			ZfryXx p = persons.get(i);
			mCheckStatus[i] = userName.equals(p.getXm());
		}
	}
}
