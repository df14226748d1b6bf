/*
 * Lists the inspection points of the logged-in officer: onCreate sets up a ListView with an empty
 * view and PointListAdapter, then queryPoints posts the user's id to GET_WRY_LIST. Every entry of
 * the answer's data array is handed to the adapter. Each row shows the name, the address and the
 * coordinates as text, and a network failure opens an error dialog.
 */
package com.alrolix.supervise.gty;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alrolix.supervise.gty.net.InvokeParams;
import com.alrolix.supervise.gty.net.ServiceType;
import com.lidroid.xutils.exception.HttpException;
import com.fenrito.android.platform.dialog.MessageDialog;
import com.fenrito.android.platform.http.HttpTask;
import com.fenrito.android.platform.http.JsonResponseProcessor;
import com.fenrito.android.platform.view.UniversalAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网格点位：当前执法人员的巡查点位(GET_WRY_LIST)
 * 
 * The map renderer is not rebuilt here; a plain list of the points stands in for the map.
 */
public class GridMapActivity extends BaseActivity {
	private ListView mListView;
	private UniversalAdapter<JSONObject> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grid_map);
		initActionBar("网格点位");
		mListView = (ListView) findViewAutoConvert(R.id.grid_point_list);
		mListView.setEmptyView(findViewAutoConvert(R.id.grid_point_empty));
		// The adapter starts with no data, so the empty view is shown until the answer arrives.
		mAdapter = new PointListAdapter(this, null, R.layout.list_item_grid_point);
		mListView.setAdapter(mAdapter);
		queryPoints();
	}

	private void queryPoints() {
		InvokeParams params = new InvokeParams(ServiceType.GET_WRY_LIST);
		// Needs a logged-in user: the id sent as yhid comes from SystemConfig.
		params.addQueryStringParameter("yhid", SystemConfig.getInstance().getLoginedUser().getUserId());
		HttpTask task = new HttpTask(this, "正在努力加载...");
		task.executePost(params, true, new JsonResponseProcessor() {

			@Override
			public void onSuccess(JSONObject response) {
				// A missing data array yields an empty list, which leaves the empty view in place;
				// the result field is not examined.
				JSONArray array = response.optJSONArray("data");
				List<JSONObject> points = new ArrayList<JSONObject>();
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						points.add(array.optJSONObject(i));
					}
				}
				mAdapter.addData(points);
				// notifyDataSetChanged is needed for the ListView to redraw with the new rows.
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(HttpException e) {
				MessageDialog dialog = new MessageDialog(GridMapActivity.this);
				dialog.setMessage("服务开小差了");
				dialog.show();
			}
		});
	}

	class PointListAdapter extends UniversalAdapter<JSONObject> {

		public PointListAdapter(Context context, List<JSONObject> data, int itemLayoutId) {
			super(context, data, itemLayoutId);
		}

		@Override
		public void bindViewsData(int position, View itemView, JSONObject itemData) {
			TextView name = (TextView) findViewAutoConvert(itemView, R.id.point_name);
			TextView address = (TextView) findViewAutoConvert(itemView, R.id.point_address);
			TextView pos = (TextView) findViewAutoConvert(itemView, R.id.point_position);
			name.setText(itemData.optString("WRYMC"));
			address.setText(itemData.optString("WRYDZ"));
			// Example: JD "120.1" and WD "30.2" give "经度 120.1，纬度 30.2"; a missing field leaves
			// its number blank.
			pos.setText("经度 " + itemData.optString("JD") + "，纬度 " + itemData.optString("WD"));
		}
	}
}
