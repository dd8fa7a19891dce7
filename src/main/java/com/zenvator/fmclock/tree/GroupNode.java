/*
 * A tree node that keeps an ordered list of child nodes and supports indexed access and search by
 * name.
 */
package com.zenvator.fmclock.tree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupNode extends TreeNode {

	private List<TreeNode> children = new ArrayList<TreeNode>();

	@Override
	public void addChild(TreeNode type) {
		children.add(type);
	}

	@Override
	public TreeNode getChild(int position) {
		return children.get(position);
	}

	@Override
	public int getChildCount() {
		return children.size();
	}

	@Override
	public TreeNode findChild(String path) {
		// Depth-first search: a GroupNode matches by its own name or through its subtree, a
		// TypeItem matches by name only, and other node types are skipped; null means no match.
		for (TreeNode t : children) {
			if (t instanceof GroupNode) {
				if (t.getName().equals(path)
						// 在子分组中递归查找
						|| (t = t.findChild(path)) != null)
					return t;
			} else if (t instanceof TypeItem) {
				if (t.getName().equals(path))
					return t;
			}
		}
		return null;
	}
}
