package com.alnono.roadmap.scheduling.data.assignment;

import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourceGroup;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourcePool;

import java.util.Set;

/**
 *
 * The assignment restriction says which resource pools can access which activity.
 * 
 */
public interface IAssignmentRestriction {

	/**
	 * Narrows the given groups down to the mutable pools this restriction lets reach the activity.
	 */
	public Set<IMutableResourcePool> filterMutableResourcePools(Set<IMutableResourceGroup> resourcePools);

	public Set<IResourcePool> getResourcePools();

}
