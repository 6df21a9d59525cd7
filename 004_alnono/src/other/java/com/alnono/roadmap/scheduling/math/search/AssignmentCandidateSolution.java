package com.alnono.roadmap.scheduling.math.search;

import com.alnono.roadmap.scheduling.math.AssignmentResource;
import com.alnono.util.SortableId;
import com.alnono.util.collection.MutablePositivePrimitivesMap;

import java.util.Map;

/**
 * Defines a solution to an assignment candidate as a map  
 * for each sub-assignment to the (cumulated) assigned work amounts of each assignment resource.
 */
public interface AssignmentCandidateSolution {

    /**
     * Returns the mapping
     * 
     * <ul>
     * <li>from the sub-assignment identifier
     * <li>to the (cumulated) assigned work amounts 
     *     for each resource
     *     for each work type identifier
     * </ul>
     * 
     * @return the mapping 
     */
    Map<String, Map<AssignmentResource, MutablePositivePrimitivesMap<SortableId>>> getResourceToTypeAssignments();

    /**
     * @return the assignment candidate to which the LP solution belongs
     */
    AssignmentCandidate getCandidate();
}
