/*
 * Shows the environmental handbook's top-level categories as cards, and fetches handbook rows from
 * the server when the local table is empty. onCreateView wires the search box, then initData
 * either builds the tree from the database through loadData or calls syncData. The background task
 * in syncData syncs and then calls loadData again once rows exist. A click on a card can open a
 * TreeBrowserFragment for that category, and a click on a node there downloads the file and opens
 * it. A submitted keyword replaces this fragment with LawManualListFragment.
 */
package com.alrolix.supervise.gty;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrolix.supervise.gty.net.InvokeParams;
import com.alrolix.supervise.gty.net.ServiceType;
import com.alrolix.supervise.gty.sync.DataSyncManager;
import com.alrolix.supervise.gty.tree.Handbook;
import com.alrolix.supervise.gty.tree.ITreeNode;
import com.alrolix.supervise.gty.tree.TreeBuilder;
import com.alrolix.supervise.gty.view.LawManualCardView;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.fenrito.android.platform.UniversalAsyncTask;
import com.fenrito.android.platform.db.DbHelper;
import com.fenrito.android.platform.http.DownloadResponseProcessor;
import com.fenrito.android.platform.http.HttpTask;
import com.fenrito.android.platform.util.FileUtils;
import com.fenrito.android.platform.util.NetworkUtils;
import com.fenrito.android.platform.view.BindableEditText;

import java.io.File;
import java.util.List;

/**
* 类说明 环保手册主界面
*/
@SuppressWarnings("unused")
@FragmentAction(action = SuperviseIntent.ACTION_LAW_MANUAL)
public class LawManualFragment extends BaseFragment implements LawManualCardView.OnManualClickListener {

	private View mRootView;
	private LinearLayout mContentLayout;
	private BindableEditText mSearchView;
	
	/**
	 * Created on the first loadData call and reused on later ones.
	 */
	private TreeBuilder<Handbook> builder;
	private Handbook mHandbookRoot;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getFragmentHost() != null){
			getFragmentHost().setTitle("环保手册");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//初始化Layout布局
		mRootView = inflater.inflate(R.layout.activity_law_manual, container,false);
		initView();
		initData();
		return mRootView;
	}

	private void initView() {
		mContentLayout = (LinearLayout)findViewAutoConvert(mRootView, R.id.hbsc_content_layout);
		mSearchView = (BindableEditText)findViewAutoConvert(mRootView, R.id.key_word_ed);
		mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A search runs only for IME_NULL or IME_ACTION_SEARCH with a non-null key event.
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs.
				if ((actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH)
						&& event != null) {
					String keyWord = v.getText().toString()
							.trim();
					queryData(keyWord);
				}
				return false;
			}
		});
	}
	/* 
	 * 打开搜索结果界面，按关键字进行查询。
	 */
	private void queryData(String keyWord){
		LawManualListFragment fragment = new LawManualListFragment();
		Bundle bundle = new Bundle();
		// LawManualListFragment.initParams reads the keyword back from this "KEY" argument. The
		// back-stack entry lets Back return to the cards.
		bundle.putString("KEY", keyWord);
		fragment.setArguments(bundle);

		this.getFragmentManager().beginTransaction()
				.addToBackStack(null)
				.replace(R.id.fragment_container, fragment, "law_manual_list").commit();
	}
	
	/*
	 * 根据数据计算出HandBook树，然后进行绑定到视图中去。
	 */
	private void loadData() {
		if (builder == null) {
			builder = new TreeBuilder<Handbook>("ROOT", "SJWJJXH");
			// With automatic recursion off, the loop below builds the children of each top-level
			// node explicitly after buildTree.
			builder.setAutoRecursive(false);
		}
		builder.buildTree(Handbook.class);
		this.mHandbookRoot = builder.getTree();
		if (mHandbookRoot != null && mHandbookRoot.getChilds() != null) {
			List<ITreeNode> childs = mHandbookRoot.getChilds();
			for (int i = 0; i < childs.size(); i++) {
				ITreeNode node = childs.get(i);
				builder.buildChildNodes(node);
			}
			updateView();
		} else {
			// An empty tree falls back to a network sync.
			syncData();
		}
	}
	/*
	 * 前端进行数据初始化的时候，如果本地数据为空，则从网络上获取数据，加载到本地数据库上以后再进行
	 * 相应的数据显示操作。
	 */
	private void initData() {
		try {
			// Any stored Handbook row means local data is used. A DbException is only printed, so
			// no cards appear.
			if(DbHelper.getDbUtils().count(Handbook.class) > 0){
				loadData();
			}else{
				syncData();
			}
		} catch (DbException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * 把手册分成4大类，呈现在更新界面上。
	 */
	private void updateView(){
		// Colors and icons are picked by child index, so child i gets colors[i] and icons[i]. The
		// icons array holds four entries; for example, the third category (i = 2) gets the third
		// icon.
		int[] colors = this.getActivity().getResources()
				.getIntArray(R.array.hbsc_title_colors);
		
		int[] icons = new int[] { R.drawable.icon_manual_hbfg_v3,
				R.drawable.icon_manual_hbbz_v3,
				R.drawable.icon_manual_yjgl_v3,
				R.drawable.icon_manual_wxhxp_v3 };

		if(mHandbookRoot != null && mHandbookRoot.getChilds() != null){
			List<ITreeNode> childs = mHandbookRoot.getChilds();
			for(int i = 0; i < childs.size(); i++){
				Handbook node = (Handbook)childs.get(i); 
				LawManualCardView manualCard = new LawManualCardView(
						this.getActivity(), node, colors[i],icons[i]);
				manualCard.setManualClickListener(this);
				// Cards are appended; updateView does not clear mContentLayout first.
				mContentLayout.addView(manualCard);
			}
		}
	}
	/*
	 * 监测网络情况，如果网络有连接情况，则从网络上获取环保手册数据信息。
	 */
	private void syncData(){
		// Without a network connection nothing is fetched and no message is shown.
		if (NetworkUtils.isNetworkOpened(this.getActivity())) {
			UniversalAsyncTask syncTask = new UniversalAsyncTask(
					this.getActivity(), "正在更新环保手册...") {

				@Override
				protected Object doInBackground(Object... executeParams) {
					try {
						// The table is created up front so the findAll in onPostExecute queries an
						// existing table. A failure here is only printed.
						DbHelper.getDbUtils().createTableIfNotExist(Handbook.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
					InvokeParams params = new InvokeParams(
							ServiceType.QUERY_MANUAL_DATA);
					// The sync call's outcome is not checked here. Success is judged in
					// onPostExecute by whether Handbook rows now exist.
					DataSyncManager.getInstance().syncWithParams(
							params);
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					super.onPostExecute(result);
					try {
						List<Handbook> bs = DbHelper.getDbUtils().findAll(Handbook.class);
						// A failed sync leaves the table empty; loading it would sync again without end.
						if( bs != null && bs.size() > 0){
							loadData();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			syncTask.execute("");
		}
	}
	
	@Override
	public void onManualClick(final View view,final Handbook handbook) {
		// Only a handbook with children enabled and view type 1 opens a tree browser; other clicks
		// do nothing.
		if(handbook != null && handbook.childEnable() && handbook.getViewType() == 1){
			//显示树形结构
			TreeBrowserFragment<Handbook> fragment = new TreeBrowserFragment<Handbook>();
			fragment.setRootNode(handbook);
			// Uses the same parent column as the TreeBuilder in loadData.
			fragment.setParentIdColName("SJWJJXH");
			fragment.setNodeClickListener(new TreeBrowserFragment.IOnNodeClickListener() {
				@Override
				public void onNodeClick(ITreeNode node, int position) {
					Handbook book = (Handbook)node;
					openManualFile(book);
				}
			});

			this.getFragmentManager().beginTransaction()
					.addToBackStack(null)
					.replace(R.id.fragment_container, fragment, "tree_list").commit();
		}
	}
	/*
	 * 下载手册文件，并从本地读取数据进行相应的显示。
	 */
	private void openManualFile(final Handbook manual){
		InvokeParams params = new InvokeParams(
				ServiceType.DOWNLOAD_MANUAL_FILE);
		// The handbook's getXh value both identifies the file on the server and names the saved
		// copy in getSavePath.
		params.addQueryStringParameter("fileId", manual
				.getXh());
		HttpTask task = new HttpTask(
				getActivity(), "正在下载...");
		DownloadResponseProcessor processor = new DownloadResponseProcessor() {

			@Override
			public void onDownloadSuccess(File downloadFile) {
				if (downloadFile != null && downloadFile.exists()) {
					Intent intent = FileUtils
							.openFile(getSavePath(manual));
					// The extension comparison ignores case, so ".PDF" also matches. Such files
					// get ACTION_VIEW_PDF and the getWjmc title, while other files keep the intent
					// that FileUtils.openFile built.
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
		// getWjhzm carries its own dot, so getXh "12" with ".pdf" gives the file root plus
		// "manual/12.pdf".
		return SystemConfig.getInstance().getFileRootPath() + "manual/"
				+ manual.getXh() + manual.getWjhzm();
	}

}
