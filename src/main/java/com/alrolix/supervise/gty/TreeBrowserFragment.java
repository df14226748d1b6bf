/*
 * Browses a tree one level at a time in a list. mCurNode is the level on screen: tapping a node
 * that can hold children descends into it, and back climbs to the parent until the root is
 * reached. A TreeBuilder fills children on a background task only while a node has none, so
 * revisiting a level skips the build. Setup order matters: call setRootNode first, then
 * setParentIdColName or setTreeBuildAdapter, all before the view exists, because onViewCreated
 * loads the current level at once. Taps on leaf nodes go to the IOnNodeClickListener.
 */
package com.alrolix.supervise.gty;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrolix.supervise.gty.tree.ITreeNode;
import com.alrolix.supervise.gty.tree.TreeBuilder;
import com.alrolix.supervise.gty.tree.TreeNodeAdapter;
import com.alrolix.supervise.gty.utils.ImageHelper;
import com.fenrito.android.platform.UniversalAsyncTask;
import com.fenrito.android.platform.util.FileUtils;
import com.fenrito.android.platform.util.ViewUtils;
import com.fenrito.android.platform.view.UniversalAdapter;

import java.util.List;
import java.util.Map;

/**
 * 树形目录管理器
 */
public class TreeBrowserFragment<T extends ITreeNode> extends
		BaseFragment implements android.widget.AdapterView.OnItemClickListener {

	/** 当前节点 **/
	private ITreeNode mCurNode;
	ListView mListView;
	/** 节点点击回调**/
	private IOnNodeClickListener mNodeClickListener;
	UniversalAdapter<ITreeNode> mListAdapter = null;
	// 默认根节点
	private ITreeNode mRootNode = null;
	/**
	 * Stays -1 until onCreate sets the row layout, so renderListWithData relies on onCreate having
	 * run.
	 */
	private int mListItemLayoutId = -1;
	private TreeBuilder<T> mTreeBuilder;
	private TreeNodeAdapter mTreeNodeAdapter;
	
	/** 节点过虑 **/
	private INodeFilter mNodeFilter ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListItemLayoutId = R.layout.list_item_file;
		mNodeFilter = new DefaultNodeFilter();
	}
	
	public void setRootNode(ITreeNode rootNode){
		mRootNode = rootNode ;
		mCurNode = mRootNode;
	}

	public void setParentIdColName(String parentIDColName) {
		// Reads mCurNode's class, so setRootNode must come first. A later setTreeBuildAdapter
		// replaces this builder.
		mTreeBuilder = new TreeBuilder<T>(null, parentIDColName);
		mTreeBuilder.initDaoAndTableId((Class<T>) mCurNode.getClass());
		mTreeBuilder.setAutoRecursive(false);
	}

	public void setNodeClickListener(IOnNodeClickListener nodeClickListener) {
		mNodeClickListener = nodeClickListener;
	}
	
	public void setNodeFilter(INodeFilter filter){
		this.mNodeFilter = filter ;
	}

	public void setTreeBuildAdapter(TreeNodeAdapter treeNodeAdapter) {
		this.mTreeNodeAdapter = treeNodeAdapter;
		// Replaces any builder made by setParentIdColName, so whichever setter runs last decides
		// how children are built.
		this.mTreeBuilder = new TreeBuilder<T>(mTreeNodeAdapter);
	}
	
	public UniversalAdapter<ITreeNode> getListAdapter(){
		return mListAdapter ;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.frag_tree_browser, container,
				false);
		mListView = (ListView) ViewUtils.findViewAutoConvert(rootView,
				R.id.tree_listview);
		mListView.setOnItemClickListener(this);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		loadNodeChildsList();
	}

	public void loadNodeChildsList() {
		new UniversalAsyncTask(getActivity(), "正在搜索文件...") {
			@Override
			protected Object doInBackground(Object... params) {
				// Builds only for nodes that allow children and have none yet. A leaf, or a node
				// already built, returns getChilds as it stands, which may be null.
				if (mCurNode.childEnable() && mCurNode.getChilds() == null) {
					mTreeBuilder.buildChildNodes(mCurNode);
				}
				return mCurNode.getChilds();
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// A null child list leaves the previous rows on screen.
				if (result != null)
					renderListWithData((List<ITreeNode>) result);
			}
		}.execute("");
	}

	/**
	 * 向列表填充数据 
	 * 
	 * @param lists
	 */
	public void renderListWithData(List<ITreeNode> lists) {
		try {
			// The first call creates the adapter and binds it to the list. Later calls swap the
			// rows inside the same adapter.
			if (mListAdapter == null) {
				mListAdapter = new TreeBrowserAdapter(getActivity(), null , mListItemLayoutId);
				mListView.setAdapter(mListAdapter);
				mListAdapter.setData(lists);
			} else {
				mListAdapter.clearData();
				mListAdapter.addData(lists);
				mListAdapter.notifyDataSetChanged();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false at the root so the host can handle back itself; otherwise it moves up one
	 * level and reloads that level.
	 */
	private boolean backStack() {
		if (mCurNode.equals(mRootNode))
			return false;
		mCurNode = mCurNode.getParent();
		// 刷新数据列表
		loadNodeChildsList();
		return true;
	}

	@Override
	public boolean onBackPress() {
		return backStack();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ITreeNode tempNode = mListAdapter.getItem(position);
		// A node that can hold children becomes the current level and is reloaded. Any other node
		// is passed to the listener with its list position, if a listener is set.
		if (tempNode.childEnable()) {
			mCurNode = tempNode;
			loadNodeChildsList();
		}else{
			if (mNodeClickListener != null)
				mNodeClickListener.onNodeClick(tempNode , position);
		}
	}

	/** 内容适配器 **/
	public class TreeBrowserAdapter extends UniversalAdapter<ITreeNode> {

		
		public TreeBrowserAdapter(Context context, List<ITreeNode> data,
				int itemLayoutId) {
			super(context, data, itemLayoutId);
		}
		
		public  TreeBrowserAdapter(Context context){
			super(context);
		}

		@Override
		public void bindViewsData(int position, View itemView,
				ITreeNode itemData) {
			ImageView fileIcon = (ImageView) itemView
					.findViewById(R.id.file_icon);
			TextView fileName = (TextView) itemView
					.findViewById(R.id.file_name);
			CheckBox fileCheck = (CheckBox) itemView
					.findViewById(R.id.file_check_status);
			// The checkbox is hidden and forced unchecked and unclickable, so recycled rows never
			// show a stale check.
			fileCheck.setVisibility(View.GONE);
			int iconId = FileUtils.getFileIconId(getContext(),
					itemData.getName());
			// Image-type files get a picture loaded by name through ImageHelper; every other type
			// shows its resource icon.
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
			// Returns null; this adapter binds straight from ITreeNode objects.
			return null;
		}

	}

	public interface IOnNodeClickListener {
		public void onNodeClick(ITreeNode nodeData, int itemPos);
	}
	
	public interface INodeFilter{
		public boolean matches(ITreeNode obj , String keywords);
	}
	
	/**
	 * Case-sensitive substring match on the node name. An empty keyword matches every node, and a
	 * null keyword or name throws NullPointerException.
	 */
	public static class DefaultNodeFilter implements INodeFilter{

		@Override
		public boolean matches(ITreeNode obj, String keywords) {
			return obj.getName().contains(keywords);
		}		
		
	}

}
