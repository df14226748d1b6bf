/*
 * Maps one row of the V_WDZX_HBSC table, read from JSON through the Gson names and stored through
 * the xUtils column names, and lets that row sit in an in-memory tree. The xh value is the tree
 * id, wjmc is the name, and sjwjjxh holds the parent row's xh, which loaders match on. The parent
 * and childs links are transient and are filled only by addChild, children are read back sorted by
 * pxh, and sfwj marks a leaf.
 */
package com.alrolix.supervise.gty.tree;

import com.google.gson.annotations.SerializedName;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 手册
 */
@Table(name="V_WDZX_HBSC")
public class Handbook implements ITreeNode, Comparator<ITreeNode>{

	@Id
	@SerializedName(value="XH")
	@Column(column="XH")
	private String xh;
	
	@SerializedName(value="WJMC")
	@Column(column="WJMC")
	private String wjmc;
	
	@SerializedName(value="SJWJJXH")
	@Column(column="SJWJJXH")
	private String sjwjjxh;
	
	@SerializedName(value="SCSJ")
	@Column(column="SCSJ")
	private String scsj;
	
	@SerializedName(value="WJDX")
	@Column(column="WJDX")
	private String wjdx;
	
	@SerializedName(value="WJHZM")
	@Column(column="WJHZM")
	private String wjhzm;
	
	@SerializedName(value="CJR")
	@Column(column="CJR")
	private String cjr;
	
	@SerializedName(value="CJSJ")
	@Column(column="CJSJ")
	private String cjsj;
	
	@SerializedName(value="XGR")
	@Column(column="XGR")
	private String xgr;
	
	@SerializedName(value="XGSJ")
	@Column(column="XGSJ")
	private String xgsj;
	
	@SerializedName(value="ORGID")
	@Column(column="ORGID")
	private String orgid;
	
	@SerializedName(value="PXH")
	@Column(column="PXH")
	private int pxh;
	
	/**
	 * When true the node is a leaf: childEnable returns false and builders never load its
	 * children.
	 */
	@SerializedName(value="SFWJ")
	@Column(column="SFWJ")
	private boolean sfwj;
	
	@Transient
	private ITreeNode parent;
	
	@Transient
	private List<ITreeNode> childs;
	
	private Date llsj;
	private int llcs;
	/**
	 * Display category set by setViewType(); stays 1 until that method runs.
	 */
	@Transient
	private int viewType = 1;

	public String getXh() {
		return xh;
	}

	public void setXh(String xh) {
		this.xh = xh;
	}

	public String getWjmc() {
		return wjmc;
	}

	public void setWjmc(String wjmc) {
		this.wjmc = wjmc;
	}

	public String getSjwjjxh() {
		return sjwjjxh;
	}

	public void setSjwjjxh(String sjwjjxh) {
		this.sjwjjxh = sjwjjxh;
	}

	public String getScsj() {
		return scsj;
	}

	public void setScsj(String scsj) {
		this.scsj = scsj;
	}

	public String getWjdx() {
		return wjdx;
	}

	public void setWjdx(String wjdx) {
		this.wjdx = wjdx;
	}

	public String getWjhzm() {
		return wjhzm;
	}

	public void setWjhzm(String wjhzm) {
		this.wjhzm = wjhzm;
	}

	public String getCjr() {
		return cjr;
	}

	public void setCjr(String cjr) {
		this.cjr = cjr;
	}

	public String getCjsj() {
		return cjsj;
	}

	public void setCjsj(String cjsj) {
		this.cjsj = cjsj;
	}

	public String getXgr() {
		return xgr;
	}

	public void setXgr(String xgr) {
		this.xgr = xgr;
	}

	public String getXgsj() {
		return xgsj;
	}

	public void setXgsj(String xgsj) {
		this.xgsj = xgsj;
	}

	public String getOrgid() {
		return orgid;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

	public int getPxh() {
		return pxh;
	}

	public void setPxh(int pxh) {
		this.pxh = pxh;
	}

	public boolean isSfwj() {
		return sfwj;
	}

	public void setSfwj(boolean sfwj) {
		this.sfwj = sfwj;
	}

	public Date getLlsj() {
		return llsj;
	}

	public void setLlsj(Date llsj) {
		this.llsj = llsj;
	}

	public int getLlcs() {
		return llcs;
	}

	public void setLlcs(int llcs) {
		this.llcs = llcs;
	}
	
	public void setViewType(int type) {
		this.viewType = type;
	}
	
    public int getViewType() {
        return this.viewType;
    }
	
	@Override
	public String getName() {
		return this.wjmc;
	}

	@Override
	public void setTreeId(String id) {
		this.xh = id;
	}
	
	@Override
	public String getTreeId() {
		return this.xh;
	}

	@Override
	public void setName(String str) {
		this.wjmc = str;
	}
	
	@Override
	public void addChild(ITreeNode child) {
		// The list is created lazily, so getChilds returns null for a node that never received a
		// child.
		if (this.childs == null) {
			this.childs = new ArrayList<ITreeNode>();
		}
		// Handbook does not override equals, so contains checks identity: the same object is added
		// once, but two objects for one row are both kept. The parent link is set only when the
		// child is actually added.
		if (!this.childs.contains(child)) {
			this.childs.add(child);
			child.setParent(this);
		}
	}

	@Override
	public void removeChild(ITreeNode child) {
		// The removed child keeps its parent link.
		if (this.childs != null) {
			this.childs.remove(child);
		}
	}

	@Override
	public void setParent(ITreeNode parent) {
		this.parent = parent;
	}

	@Override
	public ITreeNode getParent() {
		return this.parent;
	}

	@Override
	public List<ITreeNode> getChilds() {
		if(this.childs != null){
			// Sorts the list in place on every call, with this node as the comparator; equal pxh
			// values keep insertion order because Collections.sort is stable.
			Collections.sort(this.childs, this);
		}
		return this.childs;
	}

	@Override
	public void iterator() {
		
	}

	@Override
	public boolean childEnable() {
		return !this.sfwj;
	}

	@Override
	public int getLevel() {
		// Counts up through parent links: a root is level 1, its child 2, a grandchild 3.
		return getParent() == null ? 1 : getParent().getLevel()+1;
	}

	@Override
	public int compare(ITreeNode node1, ITreeNode node2) {
		// Every compared node must be a Handbook, or the cast throws ClassCastException.
		Handbook s1 = (Handbook) node1;
		Handbook s2 = (Handbook) node2;
		// Ascending by pxh: 3 against 5 gives -1, 5 against 5 gives 0.
		return s1.getPxh()<s2.getPxh()?-1:(s1.getPxh()==s2.getPxh()?0:1);
	}

    /**
     * Gives 3 for a leaf, 1 when the first child can itself hold children, and 2 when there are no
     * children or the first child is a leaf. Only the unsorted first child is checked, so call
     * this after children are attached, or a branch gets 2.
     */
    public void setViewType() {
        if (childEnable()) {
            if (childs != null && childs.size() > 0 && childs.get(0).childEnable()) {
                setViewType(1);
            } else {
                setViewType(2);
            }
        } else {
            setViewType(3);
        }
    }
}
