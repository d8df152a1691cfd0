/*
 * Holds one combination and links it to its parent, first child and siblings, so a leaf can be
 * followed back to the root.
 */
package com.galrorex.game.mj.analysis;

/**
 * 组合树的结点。
 */
public final class TreeNode {
	final NodeTree owner;
	// 父结点。
	TreeNode	parent;
	// 前一个同级结点。
	TreeNode	prevSibling;
	// 第一个子结点。
	TreeNode	child;
	// 后一个同级结点。
	TreeNode	nextSibling;
	// 结点保存的组合。
	PlayerState			group;

	TreeNode(NodeTree owner) {
		this.owner = owner;
		parent = null;
		prevSibling = null;
		child = null;
		nextSibling = null;
		group = null;
	}
}
