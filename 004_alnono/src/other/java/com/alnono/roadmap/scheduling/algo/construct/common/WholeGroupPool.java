package com.alnono.roadmap.scheduling.algo.construct.common;

/**
 * A resource pool that represents a whole group and all its resources.
 */
public class WholeGroupPool extends AbstractMutableResourcePool implements IMutableResourcePool {

	public WholeGroupPool(IMutableResourceGroup resourceGroup) {
		// The pool covers every mutable resource of the group and takes over the group's sort key
		// as its own.
		super(resourceGroup, resourceGroup.getMutableResources(), resourceGroup.getSortKey());
	}

	@Override
	public String toString() {
		return "WholeGroupPool{group=" + resourceGroup.getId() + "}";
	}
}
