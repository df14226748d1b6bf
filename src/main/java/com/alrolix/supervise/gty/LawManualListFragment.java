/*
 * Searches the locally stored handbook rows for a keyword passed in the fragment arguments and
 * lists the matches; tapping a match downloads that file and opens it. onCreateView reads the
 * keyword, sets up the list and starts search. Its background query fills dataList, and its
 * onPostExecute either hands the rows to processSearchResult or shows a no-result dialog.
 * SearchResultAdapter binds each row's icon and name.
 */
package com.alrolix.supervise.gty;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrolix.supervise.gty.net.InvokeParams;
import com.alrolix.supervise.gty.net.ServiceType;
import com.alrolix.supervise.gty.tree.Handbook;
import com.alrolix.supervise.gty.utils.ImageHelper;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.fenrito.android.platform.UniversalAsyncTask;
import com.fenrito.android.platform.db.DbHelper;
import com.fenrito.android.platform.dialog.MessageDialog;
import com.fenrito.android.platform.http.DownloadResponseProcessor;
import com.fenrito.android.platform.http.HttpTask;
import com.fenrito.android.platform.util.FileUtils;
import com.fenrito.android.platform.view.UniversalAdapter;
import com.fenrito.android.platform.view.XListView;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 环保手册搜索结果显示界面
 * 
 */
@SuppressWarnings("unused")
@FragmentAction(action=SuperviseIntent.ACTION_LAW_MANUAL_SEARCH)
public class LawManualListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private View mRootView;
	private String keyWord;
	private XListView mResultList;
	/**
	 * Stays -1 until initView assigns the row layout, which the adapter receives when
	 * processSearchResult creates it.
	 */
	private int mListItemLayoutId = -1;
	
	/**
	 * Written by the background query and read again in onPostExecute.
	 */
	private List<Handbook> dataList;
	private SearchResultAdapter mResultAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getFragmentHost() != null){
			getFragmentHost().setTitle("搜索结果");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//初始化Layout布局
		mRootView = inflater.inflate(R.layout.activity_law_manual_list, container,false);
		
	    initParams();
	    initView();
	    search();
		return mRootView;
	}

	private void initParams() {
		Bundle bundle = getArguments();
		// getArguments must be non-null here, as it is when LawManualFragment.queryData opens this
		// fragment with a "KEY" string.
		keyWord = bundle.getString("KEY");
	}

	private void initView() {
		mListItemLayoutId = R.layout.list_item_file;
		mResultList = (XListView)findViewAutoConvert(mRootView, R.id.law_manual_list);
		mResultList.setOnItemClickListener(this);
		// Pull refresh and pull loading are off, so the list changes only through search.
		mResultList.setPullLoadEnable(false);
		mResultList.setPullRefreshEnable(false);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list position is one ahead of the adapter index, so position 1 maps to the first
		// result.
		int actualPos = position-1;
		Handbook book = mResultAdapter.getItem(actualPos);
		openManualFile(book);
	}
	
	/*
	 * 进行环保手册的搜索。
	 */
	public void search() {
		UniversalAsyncTask queryFile = new UniversalAsyncTask(getActivity(),
				"正在检索内容...") {

			@Override
			protected Object doInBackground(Object... params) {
				try {
					Selector selector = Selector.from(Handbook.class);
					// The keyword is wrapped as a substring match, so "water" becomes "%water%"
					// and matches any WJMC that contains it. Only rows with SFWJ equal to "1"
					// qualify, and true requests descending XGSJ order.
					selector.where("WJMC", "LIKE", "%" + keyWord + "%");
					selector.and("SFWJ", "=", "1");
					selector.orderBy("XGSJ", true);
					dataList = DbHelper.getDbUtils()
							.findAll(selector);
				} catch (DbException e) {
					e.printStackTrace();
				}
				// null is returned when the query threw; an empty list means nothing matched.
				return dataList;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// Both a null result and an empty list lead to the no-result dialog.
				if (result != null && !dataList.isEmpty()) {
					processSearchResult(dataList);
				} else {
					MessageDialog dialog = new MessageDialog(getActivity(),
							"未检索到相关内容");
					dialog.show();
				}
			}
		};
		queryFile.execute("");
	}
	
	/*
	 * 对查询出来的结果进行视图的显示。
	 */
	private void processSearchResult(List<Handbook> handbooks) {
		try {
			// The first call creates the adapter and sets the rows. Later calls clear and refill
			// the same adapter and refresh the list.
			if (mResultAdapter == null) {
				mResultAdapter = new SearchResultAdapter(this.getActivity(),
						null, mListItemLayoutId);

				mResultList.setAdapter(mResultAdapter);
				mResultAdapter.setData(handbooks);
			} else {
				mResultAdapter.clearData();
				mResultAdapter.addData(handbooks);
				mResultAdapter.notifyDataSetChanged();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/*
	 * 下载手册文件，并从本地读取数据进行相应的显示。
	 */
	private void openManualFile(final Handbook manual){
		// Same download-and-open flow as LawManualFragment.openManualFile, using getXh as the
		// fileId parameter. PDF files open through ACTION_VIEW_PDF with getWjmc as the title.
		InvokeParams params = new InvokeParams(
				ServiceType.DOWNLOAD_MANUAL_FILE);
		params.addQueryStringParameter("fileId", manual
				.getXh());
		HttpTask task = new HttpTask(
				this.getActivity(), "正在下载...");
		DownloadResponseProcessor processor = new DownloadResponseProcessor() {

			@Override
			public void onDownloadSuccess(File downloadFile) {
				if (downloadFile != null && downloadFile.exists()) {
					Intent intent = FileUtils
							.openFile(getSavePath(manual));
					if (".pdf".equalsIgnoreCase(manual.getWjhzm())) {// 如果是PDF文件打开方式不同
						intent.setAction(SuperviseIntent.ACTION_VIEW_PDF);
						intent.putExtra(PdfViewActivity.P_OPTION_TITLE,
								manual.getWjmc());
					}
					startActivity(intent);
				}
			}

			@Override
			public void onDownloadFailure(HttpException e) {

			}
		};
		task.downloadFile(getSavePath(manual),
				params, processor);
	}
	
	private String getSavePath(Handbook manual) {
		// Matches LawManualFragment's save path, so a file downloaded from either screen lands at
		// the same location.
		return SystemConfig.getInstance().getFileRootPath() + "manual/"
				+ manual.getXh() + manual.getWjhzm();
	}
	
	public class SearchResultAdapter extends UniversalAdapter<Handbook> {
		public SearchResultAdapter(Context context) {
			super(context);
		}

		public SearchResultAdapter(Context context, List<Handbook> data,
				int itemLayoutId) {
			super(context, data, itemLayoutId);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void bindViewsData(int position, View convertView,
				Handbook itemData) {
			ImageView fileIcon = (ImageView) convertView
					.findViewById(R.id.file_icon);
			TextView fileName = (TextView) convertView
					.findViewById(R.id.file_name);
			CheckBox fileCheck = (CheckBox) convertView
					.findViewById(R.id.file_check_status);
			// The shared row layout carries a checkbox; here it is hidden, unchecked and not
			// clickable.
			fileCheck.setVisibility(View.GONE);

			int iconId = FileUtils.getFileIconId(getContext(),
					itemData.getName());
			// When FileUtils returns the image-file icon, ImageHelper.syncImageView fills the view
			// from the item's name. Any other file type uses its static icon resource.
			if (iconId != R.drawable.libicon_file_png_jpg_bmp_gif_jpeg) {
				ImageHelper.loadResourceBitmap(getContext().getResources(),
						iconId, fileIcon);
			} else {
				ImageHelper.syncImageView(getContext(), fileIcon,
						itemData.getName());
			}

			fileName.setText(itemData.getName());
			fileCheck.setChecked(false);
			fileCheck.setClickable(false);
		}

		@Override
		public Map<String, Object> getMapData(int position) {
			// Returns null; rows are bound from the Handbook objects in bindViewsData.
			return null;
		}
	}

}
