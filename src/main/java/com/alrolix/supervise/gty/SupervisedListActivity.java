/*
 * Shows a paged list of inspected records for the logged-in user and loads further pages when the
 * user pulls up at the bottom. onCreate wires the XListView to a RecordListAdapter and requests
 * the first page. onLoadMore and onRefresh both go through querySupervisedList, whose callback
 * appends rows, advances the shared PageCursor and switches pull-to-load on or off. Tapping a row
 * opens DetailActivity with that record's Xh. The arrow bitmap is drawn once in onCreate, shared
 * by every row and recycled in onDestroy.
 */
package com.alrolix.supervise.gty;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrolix.supervise.gty.bean.SuperviseRecord;
import com.alrolix.supervise.gty.net.InvokeParams;
import com.alrolix.supervise.gty.net.ServiceType;
import com.alrolix.supervise.gty.utils.PageCursor;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.fenrito.android.platform.dialog.MessageDialog;
import com.fenrito.android.platform.http.HttpTask;
import com.fenrito.android.platform.http.JsonResponseProcessor;
import com.fenrito.android.platform.util.BeanUtil;
import com.fenrito.android.platform.util.BitmapUtils;
import com.fenrito.android.platform.util.DimensionUtils;
import com.fenrito.android.platform.view.UniversalAdapter;
import com.fenrito.android.platform.view.XListView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SupervisedListActivity extends BaseActivity implements AdapterView.OnItemClickListener , XListView.IXListViewListener{
	private UniversalAdapter<SuperviseRecord> mListAdapter;
	private PageCursor mPageCursor;
	private XListView mListView ;
	/**
	 * Drawn once and reused by every row binding; recycled in onDestroy, so no row may bind after
	 * that.
	 */
	private Bitmap mNextIndicator = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cursor must exist before querySupervisedList runs, because the request reads its
		// loaded count for the offset.
		mPageCursor = new PageCursor();
		setContentView(R.layout.activity_supervised_list);
		initActionBar("已检查企业");
		mListView = (XListView) findViewAutoConvert(R.id.supervised_list_view);
		mListAdapter = new RecordListAdapter(this, null, R.layout.inspected_list_item_company);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(this);
		// Paging starts through the footer with pull refresh off; onSuccess later sets pull-load
		// from the cursor's hasMore.
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(false);
		mListView.setXListViewListener(this);
		mListView.setDividerHeight(DimensionUtils.dip2Px(this, 1));
		mNextIndicator = BitmapUtils.drawItemNextIndicator(this);
		// true marks this as the initial load, so neither callback calls stopLoadMore.
		querySupervisedList(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// the list has a header row, so list positions are shifted by one
		SuperviseRecord record = mListAdapter.getItem(position-1);
		Intent intent = new Intent(this , DetailActivity.class);
		intent.putExtra("XH", record.getXh());
		startActivity(intent);
	}
	
	/**
	 * isRefreshOrInit is true for the first load and for a refresh, and false for a load-more.
	 * Only the false case ends the footer's loading state, in both callbacks. Rows are always
	 * appended, never replaced, so a refresh must clear the adapter first.
	 */
	private void querySupervisedList(final boolean isRefreshOrInit){
		InvokeParams params = new InvokeParams(ServiceType.GET_XCJC_LIST);
		params.addQueryStringParameter("yhid", SystemConfig.getInstance().getLoginedUser().getUserId());
		// The next page starts after the rows already loaded (0 for the first page).
		params.addQueryStringParameter("offset", mPageCursor.getLoadedCount() + "");
		HttpTask task = new HttpTask(this, "正在努力加载...");
		task.executePost(params, true, new JsonResponseProcessor(){

			@Override
			public void onSuccess(JSONObject responseJson) {
				String result  = responseJson.optString("result");
				// Only a result of "1" adds rows and moves the cursor. The page length goes to
				// addLoadedCount, and the loaded count becomes the next request's offset. Any
				// other result leaves both the list and the cursor unchanged.
				if("1".equals(result)){
					JSONArray array = responseJson.optJSONArray("data");
					int total = responseJson.optInt("total");
					int pageLen = array.length();
					mPageCursor.init(total, pageLen);
					List<SuperviseRecord> datas = BeanUtil.convertArrayStr2Entitys(array.toString(), new TypeToken<List<SuperviseRecord>>(){}.getType());
					mPageCursor.addLoadedCount(pageLen);
					mListAdapter.addData(datas);
					mListAdapter.notifyDataSetChanged();
				}
				// Runs whatever the result, so the footer follows hasMore even when the server
				// does not return "1".
				mListView.setPullLoadEnable(mPageCursor.hasMore());
				if(!isRefreshOrInit)
					mListView.stopLoadMore();
			}

			@Override
			public void onFailure(HttpException failureException) {
				// A failure shows a dialog but leaves the cursor untouched, so the next load-more
				// asks for the same offset again.
				MessageDialog dialog = new MessageDialog(SupervisedListActivity.this);
				dialog.setMessage("服务开小差了");
				dialog.show();
				if(!isRefreshOrInit)
					mListView.stopLoadMore();
			}
			
		});
	}

	@Override
	public void onRefresh() {
		// Reset, clear and redraw happen before the request, so the fresh first page is not
		// appended to stale rows and its offset comes from the reset cursor.
		mPageCursor.reset();
		mListAdapter.clearData();
		mListAdapter.notifyDataSetChanged();
		querySupervisedList(true);
	}

	@Override
	public void onLoadMore() {
		querySupervisedList(false);
	}
	
	/**
	 * An inner class, so bindViewsData can reach the activity's shared mNextIndicator.
	 */
	class RecordListAdapter extends UniversalAdapter<SuperviseRecord>{

		public RecordListAdapter(Context context, List<SuperviseRecord> data,
				int itemLayoutId) {
			super(context, data, itemLayoutId);
		}
		
		public  RecordListAdapter(Context context){
			super(context);
		}
		
		@Override
		public void bindViewsData(int position, View itemView,
				SuperviseRecord itemData) {
			TextView companyName = (TextView) findViewAutoConvert(itemView , R.id.company_name);
			TextView companyAddress = (TextView) findViewAutoConvert(itemView , R.id.company_address);
			TextView statusIndicator  = (TextView) findViewAutoConvert(itemView , R.id.status_indicator);
			TextView  checkDate  = (TextView) findViewAutoConvert(itemView , R.id.status_check_date);
			ImageView indicatorNext = (ImageView) findViewAutoConvert(itemView , R.id.next_level_indicator);
			indicatorNext.setImageBitmap(mNextIndicator);
			companyName.setText(itemData.getWrymc());
			companyAddress.setText(itemData.getWrydz());
			// A problem flag of "0" shows 正常; any other value, including null, shows 异常.
			boolean isNormal = "0".equals(itemData.getIsExistProblem());
			statusIndicator.setText(isNormal?"正常":"异常");
			statusIndicator.setBackgroundResource(isNormal?R.drawable.supervised_status_offline:R.drawable.supervised_status_online);
			// Shows only the first ten characters of Xgsj, so the value must be at least ten
			// characters long or substring throws.
			checkDate.setText(itemData.getXgsj().substring(0, 10));
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the shared arrow bitmap once the screen is gone.
		mNextIndicator.recycle();
	}

}
