package com.alrolix.supervise.gty.tree;

import com.lidroid.xutils.DbUtils;

import java.util.List;

/**
 * Description : 数据加载适配接口 
 * @ClassName TreeNodeAdapter
 */

public abstract class TreeNodeAdapter {
	//是否自动加载树结构
	protected boolean autoRecursive;
	
	public boolean isAutoRecursive() {
		return autoRecursive;
	}

	public void setAutoRecursive(boolean autoRecursive) {
		this.autoRecursive = autoRecursive;
	}

	/**
	 * 获得根节点
	 * @param dao
	 * @param rootNodeIdValue
	 * @return
	 */
	public abstract ITreeNode  getRootNode(DbUtils dao, Object rootNodeIdValue);
	
	/**
	 * 获得子节点列表
	 * @param dao
	 * @param parent
	 * @return
	 */
	public abstract List<ITreeNode> getChildNodes(DbUtils dao, ITreeNode parent);
}
