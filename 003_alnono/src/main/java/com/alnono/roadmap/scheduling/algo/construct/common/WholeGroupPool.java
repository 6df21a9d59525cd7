/*
 * Pool holding every mutable resource of one group, reusing the group's own sort key.
 */
package com.alnono.roadmap.scheduling.algo.construct.common;

public class WholeGroupPool extends AbstractMutableResourcePool implements IMutableResourcePool {

	public WholeGroupPool(IMutableResourceGroup resourceGroup) {
		super(resourceGroup, resourceGroup.getMutableResources(), resourceGroup.getSortKey());
	}

}
