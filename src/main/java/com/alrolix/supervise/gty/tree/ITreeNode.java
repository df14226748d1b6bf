/*
 * Contract for a tree node: id and name, parent and child links, whether it may hold children, and
 * its depth.
 */
package com.alrolix.supervise.gty.tree;

import java.util.List;

public interface ITreeNode {
	
	public String getName();
	
	public void setName(String name);
	
	public void setTreeId(String id);
	
	public String getTreeId();
	
	public <E extends ITreeNode> void addChild(E child);
	
	public void removeChild(ITreeNode child);
	
	public void setParent(ITreeNode parent);
	
	public ITreeNode getParent();
	
	public List<ITreeNode> getChilds();
	
	public void iterator();
	
	public boolean childEnable();
	
	public int getLevel();
}
