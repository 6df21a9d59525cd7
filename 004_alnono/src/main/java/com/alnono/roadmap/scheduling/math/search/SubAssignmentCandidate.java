package com.alnono.roadmap.scheduling.math.search;

import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.math.AssignmentResource;
import com.alnono.util.IIdentifiable;
import com.alnono.util.collection.PositivePrimitivesMap;

import java.util.Set;

/**
 * An identifiable sub-assignment of an {@link AssignmentCandidate}.
 */
public interface SubAssignmentCandidate extends IIdentifiable {

    /**
     * The demands that must be met by these resources.
     *
     * @return the resource demands
     */
    PositivePrimitivesMap<IResourceType> getDemand();

    /**
     * Returns the subset of the resources from the corresponding parent assignment candidate
     * from which the work amount can be assigned.
     * 
     * @return the resources allowed to solve this assignment
     */
    Set<AssignmentResource> getCombination();

}
