package com.zenvator.fmclock.tree;

/**
 * A leaf of the member type tree. Its fields are filled as MemberTypeCache fills a GroupNode:
 * id = level, code = name, name = id, path = url, summary = icon, extra = type, value = mid.
 */
public class TypeItem extends TreeNode {

	public TypeItem(int level, String name, String id, String url, String icon, String type, String mid) {
		setId(level);
		setCode(name);
		setName(id);
		setPath(url);
		setSummary(icon);
		setExtra(type);
		setValue(mid);
	}
}
