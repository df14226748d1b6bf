/*
 * Builds a tree of ITreeNode rows from the xUtils database, either through a TreeNodeAdapter or by
 * matching a parent-id column against the row class's id column. buildTree must run first, since
 * it fills dao, table, mId and classOfT for buildChildNodes and closeBuild. In recursive mode all
 * rows load once and the whole tree is built in memory; otherwise each call queries one level, and
 * deeper levels come from buildChildNodes.
 */
package com.alrolix.supervise.gty.tree;

import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.Column;
import com.lidroid.xutils.db.table.Table;
import com.fenrito.android.platform.db.DbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 树结构构建器，支持两种方式：
 * 一次性把所有的数据加载到内存中，然后再递归筛选；
 * 或逐层递归查询数据库。
 */
public class TreeBuilder<T extends ITreeNode> {
	/**
	 * All rows loaded in recursive mode, filtered in memory per parent; null in per-level mode.
	 */
	private List<T> allNodes = null;
		
	/**
	 * true 将所有对象一次性全部加载出来后，在内存中创建树结构；
	 * false 每递归一次进行一次数据库查询，逐层递归查询，获得树结构
	 */
	private boolean autoRecursive;
	
	//父节点键字段，需要与数据库中的字段Column对应起来，不然会出错，这个是必选项
	private String pidColName;
	
	//里面包含根节点树id的数据对象值
	private Object rootNodeIdValue;
	
	DbUtils dao = null;
	Table table = null;
	Column mId = null;
	Class<T> classOfT;
	
	private WhereBuilder whereBuilder;
	//若用户设定了主键的字段Column，使用用户设定的
	public void setExplicitId(Column explicitId) {
		this.mId = explicitId;
	}
	
	public boolean isAutoRecursive() {
		return autoRecursive;
	}

	/**
	 * Forwarded to the adapter so both use the same mode; set it before buildTree, which reads it
	 * while loading the root.
	 */
	public void setAutoRecursive(boolean autoRecursive) {
		this.autoRecursive = autoRecursive;
		if (mAdapter != null) {
			mAdapter.setAutoRecursive(autoRecursive);
		}
	}

	public String getPidColName() {
		return pidColName;
	}

	public void setPidColName(String pidColName) {
		this.pidColName = pidColName;
	}

	public Object getRootNodeIdValue() {
		return rootNodeIdValue;
	}

	public void setRootNodeIdValue(Object rootNodeIdValue) {
		this.rootNodeIdValue = rootNodeIdValue;
	}

	public WhereBuilder getWhereBuilder() {
		return whereBuilder;
	}

	public void setWhereBuilder(WhereBuilder whereBuilder) {
		this.whereBuilder = whereBuilder;
	}

	// 构造器1,这个方式，用户完全可以自己控制sql的查询方式
	public TreeBuilder(TreeNodeAdapter adapter) {
		mAdapter = adapter;
		autoRecursive = true;
		adapter.setAutoRecursive(autoRecursive);
	}
	
	//构造2，按根节点id和父ID字段名查询
	public TreeBuilder(String rootNodeIdValue, String pidColName) {
		// autoRecursive stays false here, so this builder works level by level unless
		// setAutoRecursive(true) is called.
		this.rootNodeIdValue = rootNodeIdValue;
		this.pidColName = pidColName;
	}
	
	private T mTree;
		
	private TreeNodeAdapter mAdapter;
	
	//返回生成的树结构
	public T getTree() {
		return mTree;
	}
	
	//构建整棵树
	@SuppressWarnings("unchecked")
	public void buildTree(Class<T> clazz) {
		classOfT = clazz;
		
		initDaoAndTableId(clazz);
		// Without an id column name nothing is built.
		if (!TextUtils.isEmpty(mId.getColumnName())) {
			try {
				mTree = mAdapter == null ? getRootNode(dao, clazz) : (T) mAdapter.getRootNode(dao, rootNodeIdValue);
				if (mTree == null) {
					return;
				}
				recursiveNode(mTree, clazz);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	public void initDaoAndTableId(Class<T> clazz) {
		if (classOfT == null) {
			classOfT = clazz;
		}
		
		dao = DbHelper.getDbUtils();
		table = Table.get(dao, clazz);
		if (this.mId == null) {
			mId = table.id;
		}
	}

	@SuppressWarnings("unchecked")
	private T getRootNode(DbUtils dao, Class<T> clazz) {
		T root =  null;		
		try{
			Selector s = Selector.from(clazz);
			// The root must match rootNodeIdValue and any whereBuilder filter; a failure yields a
			// null root, which ends buildTree.
			s.where(mId.getColumnName(), "=", rootNodeIdValue);
			if (whereBuilder != null) {
				s.and(whereBuilder);
			}
			root = dao.findFirst(s);
			
			if (autoRecursive) {
				Selector si = Selector.from(clazz);
				if (whereBuilder != null) {
					si.where(whereBuilder);
				}
				allNodes = dao.findAll(si);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			root = null;
		}
		
		return root;
	}
	
	// 递归子构建
	@SuppressWarnings("unchecked")
	private void recursiveNode(ITreeNode parentNode, Class<T> clazz) {
		if(!parentNode.childEnable()) {
			return ;
		}
		
		try {
			List<T> childNodes = mAdapter == null ? getChildNodes(parentNode, clazz) : (List<T>) (List) mAdapter.getChildNodes(dao, parentNode);
			if (childNodes != null && childNodes.size() > 0) {
				for (T child : childNodes) {
					parentNode.addChild(child);
					
					// Only recursive mode descends; otherwise just direct children are attached.
					if(autoRecursive) {
						recursiveNode(child, clazz);// 递归遍历
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	private List<T> getChildNodes(ITreeNode parentNode, Class<T> clazz) {
		List<T> nodes = null;
		
		try {
			if (TextUtils.isEmpty(pidColName)) {
				// Caught below, so a missing parent column name yields null and no children.
				throw new Exception("必须设置父ID的字段名");
			}
			
			Object tid = mId.getColumnValue(parentNode);
			// If the full load failed or never ran, this falls back to a query.
			if (autoRecursive&&null!=allNodes) {
				nodes = new ArrayList<T>();
				Column c = table.columnMap.get(pidColName);
				for (T n : allNodes) {
					// Both sides are compared as strings, so an Integer id 5 matches a parent
					// value "5"; a null id becomes "null" and matches rows whose parent column is
					// null.
					if (String.valueOf(tid).equals(String.valueOf(c.getColumnValue(n)))) {
						nodes.add(n);
					}
				}
			}else{
				Selector select = Selector.from(clazz);
				select.where(pidColName, "=", tid);
				if (whereBuilder != null) {
					select.and(whereBuilder);
				}
				nodes = dao.findAll(select);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return nodes;
	}
	
	//构建下级树节点数据
	public void buildChildNodes(ITreeNode node) {
		recursiveNode(node, classOfT);
	}
	
	public void closeBuild() {
		// Per-level mode closes the database handle here, so call it only after the last
		// buildChildNodes.
		if (!autoRecursive) {
			dao.close();
		}
	}
	
	//创建树，后使用后清空占用的资源
	public void clear() {
		// Empties the loaded row list in place rather than dropping the reference.
		mTree = null;
		if (allNodes != null) {
			allNodes.clear();
		}
	}
}
