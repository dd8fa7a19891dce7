/*
 * Base for nodes of a category tree, holding public data fields with accessors and a set of
 * boolean flags. The child operations throw UnsupportedOperationException unless a subclass such
 * as GroupNode overrides them. Callers must therefore know that a node holds children before they
 * add, read, count or search them.
 */
package com.zenvator.fmclock.tree;

import java.io.Serializable;

/**
 * 获取树结构数据， 实现分类节点
 * 
 */
public abstract class TreeNode implements Serializable {
	public int id;
	public String code;
	public String name;
	public String path;
	public String summary;
	public String extra;
	public int level;
	public String value;

	/**
	 * All flags start false, so a new node is unselected, collapsed, invisible and disabled until
	 * a caller sets them.
	 */
	public boolean selected = false;
	public boolean expanded = false;
	public boolean visible = false;
	public boolean enabled = false;
	public boolean checked = false;
	public boolean hidden = false;
	public boolean locked = false;
	public boolean dirty = false;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * These four methods form the child interface that leaf nodes reject.
	 */
	public void addChild(TreeNode type) {
		throw new UnsupportedOperationException();
	}

	public TreeNode getChild(int position) {
		throw new UnsupportedOperationException();
	}

	public int getChildCount() {
		throw new UnsupportedOperationException();
	}

	public TreeNode findChild(String path) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		// Joins name, code and path with " , ", and unset fields print as "null".
		buffer.append(name).append(" , ").append(code).append(" , ").append(path);
		return buffer.toString();
	}
}
