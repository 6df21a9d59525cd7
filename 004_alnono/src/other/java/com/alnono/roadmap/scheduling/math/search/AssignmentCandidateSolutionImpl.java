/*
 * Stores the nested assignment map built by AssignmentSolutionCreator together with the candidate
 * that map solves, and hands both back unchanged. toString prints both, and the creator's debug
 * log uses it.
 */
package com.alnono.roadmap.scheduling.math.search;

import com.alnono.roadmap.scheduling.math.AssignmentResource;
import com.alnono.util.SortableId;
import com.alnono.util.collection.MutablePositivePrimitivesMap;

import java.util.Map;

import javax.annotation.concurrent.Immutable;

/**
 * The default immutable implementation of a {@link AssignmentCandidateSolution}.
 */
@Immutable
class AssignmentCandidateSolutionImpl implements AssignmentCandidateSolution {

    /**
     * Keyed by the stage-task id of each LP variable, then by resource, then by type id. Only the
     * combinations that appear in the LP solution have entries, so a missing key means nothing was
     * assigned there.
     */
    private final Map<String, Map<AssignmentResource, MutablePositivePrimitivesMap<SortableId>>> resourceToTypeAssignments;

    private final AssignmentCandidate candidate;

    AssignmentCandidateSolutionImpl(Map<String, Map<AssignmentResource, MutablePositivePrimitivesMap<SortableId>>> resourceToTypeAssignments,
            AssignmentCandidate candidate) {
        this.resourceToTypeAssignments = resourceToTypeAssignments;
        this.candidate = candidate;
    }

    @Override
    public Map<String, Map<AssignmentResource, MutablePositivePrimitivesMap<SortableId>>> getResourceToTypeAssignments() {
        return resourceToTypeAssignments;
    }

    @Override
    public AssignmentCandidate getCandidate() {
        return candidate;
    }

    @Override
    public String toString() {
        return "AssignmentCandidateSolutionImpl [resourceToTypeAssignments=" + resourceToTypeAssignments + ", candidate=" + candidate + "]";
    }

}
