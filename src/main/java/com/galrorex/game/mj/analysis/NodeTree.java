/*
 * Keeps combination nodes in a tree linked by parent, first-child and sibling pointers, where the
 * root level is one sibling chain that starts at root. appendNode adds a node at the end of a
 * level, insertChild adds one under a node, and both hand the splicing to insertAfter.
 */
package com.galrorex.game.mj.analysis;

/**
 * 保存分解过程的组合树。
 */
public final class NodeTree {
	private TreeNode	root	= null;
	private static TreeNode nextOf( TreeNode target ){
		return (target == null ? null : target.nextSibling);
	}
	
	/**
	 * Splices a new node directly after cur and gives it cur's parent; a null cur goes to
	 * appendNode on the root level instead.
	 */
	private TreeNode insertAfter(PlayerState group, TreeNode cur) {
		TreeNode item;
		if (cur == null) {
			item = appendNode(group, cur);
		} else {
			item = new TreeNode(this);
			item.parent = cur.parent;
			item.prevSibling = cur;
			item.nextSibling = cur.nextSibling;
			cur.nextSibling = item;
			// 必须防止操作原始索引结点时出现空指针。
			if (item.nextSibling != null) {
				item.nextSibling.prevSibling = item;
			}
			item.group = group;
		}
		return item;
	}

	/** 在 cur 所在层的末尾追加结点；cur 为空时使用根结点所在的层。 */
	public final TreeNode appendNode(PlayerState group, TreeNode cur) {
		TreeNode item;
		if (cur == null) {
			if (root == null) {
				root = item = new TreeNode(this);
				item.group = group;
				return item;
			}
			cur = root;
		}
		// Walks to the last sibling of cur's level, so with root siblings A then B, a new node
		// goes after B.
		for (; nextOf(cur) != null; cur = nextOf(cur))
			;
		item = insertAfter(group, cur);
		return item;
	}

	/**
	 * 为 cur 添加子结点；已有子结点时追加到子结点层的末尾。
	 */
	public final TreeNode insertChild(PlayerState group, TreeNode cur) {
		TreeNode item;
		if (cur == null) {
			item = appendNode(group, cur);
		} else {
			// 查询有无子级。
			TreeNode child = (cur == null ? null : cur.child);
			// A later child goes after the last existing child, so cur.child keeps pointing at the
			// first child.
			if (child != null) {
				// 找到子结点层的最后一个结点。
				if (cur == null) {
					cur = null;
				} else {
					cur = cur.child;
					if (cur != null) {
						while (cur.nextSibling != null) {
							cur = cur.nextSibling;
						}
					} else {
						cur = null;
					}
				}
				item = insertAfter(group, cur);
			} else {
				item = new TreeNode(this);
				item.parent = cur;
				if (cur != null) {
					cur.child = item;
				}
				item.group = group;
			}
		}

		return item;
	}
	
}
