package com.cyvonor.bpms.bpel.model;

public interface Tree {

	/**
	 * this interface allows to 
	 * navigate and set properties on a tree structure.
	 * Could have "foolproof" implementations of other parts of model,
	 * that is implementations does the linking between elements at runtime
	 * rather than managing a tree of renderers.
	 * Renderers can be specialized in implementations since their tree can traversed blindly,
	 * and DTD checks made.
	 * Difficult to error check for field useage in runtime though. Need some kind of lint.
	 */
	public abstract Tree getFirstChildTree();
	/**
	 * Navigation is bidirectional; each getter returns null where no such neighbour exists.
	 */
	public abstract Tree getLastChildTree();
	public abstract Tree getNextSiblingTree();
	public abstract Tree getParentTree();
	public abstract Tree getPrevSiblingTree();
	/**
	 * Properties form an open key-value map on each node, keyed by any object.
	 */
	public abstract void setTreeProperty(Object key, Object value);
	public abstract Object getTreeProperty(Object key);

}
