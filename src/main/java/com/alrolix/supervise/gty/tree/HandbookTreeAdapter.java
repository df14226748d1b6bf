package com.alrolix.supervise.gty.tree;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 环保手册 
 * @ClassName HandbookTreeAdapter
 */

public class HandbookTreeAdapter extends TreeNodeAdapter {
	
	/**
	 * Only copied into the root's SJWJJXH.
	 */
	private String rootParentId;
	
	private String rootCode;
	
	private List<Handbook> allHandbooks = null;
	
	public HandbookTreeAdapter(String pid, String root) {
		this.rootParentId = pid;
		this.rootCode = root;
	}
	
	/* (non-Javadoc)
	 * @see com.alrolix.supervise.gty.tree.TreeNodeAdapter#getRootNode(com.lidroid.xutils.DbUtils, java.lang.Object)
	 */
	@Override
	public ITreeNode getRootNode(DbUtils dao, Object rootNodeIdValue) {
		// The root is built in memory, not loaded from the table, and rootNodeIdValue is ignored.
		// Rows whose SJWJJXH equals rootCode become its children.
		Handbook c = new Handbook();
		
		c.setXh(rootCode);
		c.setSjwjjxh(rootParentId);
		c.setWjmc("环保手册");
		
		if (autoRecursive) {
			Selector s = Selector.from(Handbook.class);
		
			try {
				// Loads the whole table once. If this fails, allHandbooks keeps its old value, which
				// may be null.
				allHandbooks = dao.findAll(s);
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		
		return c;
	}

	/* (non-Javadoc)
	 * @see com.alrolix.supervise.gty.tree.TreeNodeAdapter#getChildNodes(com.lidroid.xutils.DbUtils, com.alrolix.supervise.gty.tree.ITreeNode)
	 */
	@Override
	public List<ITreeNode> getChildNodes(DbUtils dao, ITreeNode parent) {
		if (autoRecursive) {
			// With no cached rows this returns null and does not fall back to a query.
			if (allHandbooks != null && allHandbooks.size()>0) {
				List<ITreeNode> result = new ArrayList<ITreeNode>();
				// A null xh, such as a null rootCode, throws here. TreeBuilder.recursiveNode
				// catches it.
				String xh = ((Handbook)parent).getXh();
				
				for (ITreeNode itn : allHandbooks) {
					Handbook c = (Handbook)itn;
					if (xh.equals(c.getSjwjjxh())) {
						result.add(itn);
					}
				}
				return result;
			}
			
		} else {
			Selector s = Selector.from(Handbook.class);
			s.and("SJWJJXH", "=", ((Handbook)parent).getXh());
			// Only this branch orders by PXH. Cached results keep table order until getChilds
			// sorts them.
			s.orderBy("PXH");
			try {
				return dao.findAll(s);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return null;
		
	}

}
