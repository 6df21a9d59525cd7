/*
 * Builds immutable assignment candidates for the search. createInstance starts a candidate at one
 * time index from a list of sub-candidates, gathering their resources, those resources' costs,
 * their positive availabilities at that slot and a sort key. createAddTime derives a new candidate
 * from an existing one by appending the next time index and adding each resource's unassigned work
 * in that slot to the aggregated availabilities. Everything except the time list and the
 * availabilities is carried over unchanged.
 */
package com.alnono.roadmap.scheduling.math;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.math.search.AssignmentCandidate;
import com.alnono.roadmap.scheduling.math.search.SubAssignmentCandidate;
import com.alnono.util.LogUtil;
import com.alnono.util.RmConstants;
import com.alnono.util.RmSortableUtils;
import com.alnono.util.collection.MutablePositivePrimitivesMap;
import com.alnono.util.collection.MutablePrimitivesMap;
import com.alnono.util.collection.PrimitivesMap;
import com.alnono.util.collection.RmCollectionUtils;

import java.util.List;
import java.util.Set;

public class AssignmentCandidateFactory {

    private static final Log LOGGER = Log.with(ImmutableAssignmentCandidate.class);

    public AssignmentCandidate createAddTime(AssignmentCandidate candidate, BoundAssignmentProblem problem) {
        // The new slot is one past the candidate's latest time, e.g. times [3, 4] with latest time
        // 4 gain 5.
        int addTime = candidate.getLatestTime() + 1;
        List<Integer> times = Lists.newArrayList(candidate.getTimeIndices());
        times.add(addTime);

        // Availabilities accumulate across slots: a resource with 2.0 already aggregated and 1.5
        // unassigned in the new slot ends with 3.5. The resource set is taken from the cost map's
        // keys.
        MutablePositivePrimitivesMap<AssignmentResource> availabilities = RmCollectionUtils.newMutablePositiveMap(candidate.getAggregatedAvailabilities());
        for (AssignmentResource resource : candidate.getResourceCosts().keySet()) {
            availabilities.add(resource, resource.getUnassignedWorkInWorkSlot(addTime));
        }

        ImmutableAssignmentCandidate instance;
        // Sync start comes from the old candidate here, while createInstance reads it from the
        // problem.
        instance = new ImmutableAssignmentCandidate(
                candidate.getSubAssignmentCandidates(),
                times,
                candidate.getResourceCosts(),
                availabilities,
                candidate.getSortKey(),
                candidate.isSyncStart(),
                problem.getOverallDemand());

        LogUtil.debug(LOGGER, "created instance: %s", instance);
        return instance;
    }

    static ImmutableAssignmentCandidate createInstance(
            List<SubAssignmentCandidate> subAssignmentCandidates, int time, BoundAssignmentProblem problem)
            throws InterruptedException {
        // get all resources and respective costs
        Set<AssignmentResource> allResources = getAllResources(subAssignmentCandidates);
        LogUtil.debug(LOGGER, "create instance for combination %s and time %s", allResources, Integer.valueOf(time));

        // set the time
        List<Integer> times = Lists.newArrayList(time);

        // calculate the current availabilities from the given time index
        MutablePositivePrimitivesMap<AssignmentResource> availabilities = RmCollectionUtils
                .newMutablePositiveMap(allResources.size());
        // Resources with no unassigned work at this time are left out of the map rather than
        // stored as zero.
        for (AssignmentResource resource : allResources) {
            float availability = resource.getUnassignedWorkInWorkSlot(time);
            if (availability > 0) {
                availabilities.put(resource, availability);
            }
        }

        // create the instance
        ImmutableAssignmentCandidate instance;
        instance = new ImmutableAssignmentCandidate(
                subAssignmentCandidates,
                times,
                getResourceCosts(allResources),
                availabilities,
                createSortKey(subAssignmentCandidates),
                problem.isSyncStart(),
                problem.getOverallDemand());

        LogUtil.debug(LOGGER, "created instance: %s", instance);
        return instance;
    }

    private static PrimitivesMap<AssignmentResource> getResourceCosts(Set<AssignmentResource> resources) {
        MutablePrimitivesMap<AssignmentResource> resourceCosts = RmCollectionUtils.newMutableMap(resources.size());
        for (AssignmentResource resource : resources) {
            resourceCosts.put(resource, resource.getCost());
        }
        return resourceCosts;
    }

    /**
     * The union removes duplicates, so a resource shared by several sub-candidates gets a single
     * cost and availability entry.
     */
    private static Set<AssignmentResource> getAllResources(Iterable<SubAssignmentCandidate> subAssignmentCandidates) {
        Set<AssignmentResource> allResources = Sets.newHashSet();
        for (SubAssignmentCandidate subAssignmentCandidate : subAssignmentCandidates) {
            allResources.addAll(subAssignmentCandidate.getCombination());
        }
        return allResources;
    }

    /**
     * Each sub-candidate's resource keys are listed in RmSortableUtils order, each followed by the
     * delimiter, with one more delimiter closing the sub-candidate; writing the delimiter as ';'
     * and assuming a sorts before b, sub-candidates {b, a} and {c} give "a;b;;c;;". Order inside a
     * sub-candidate does not change the key, order between sub-candidates does.
     */
    private static String createSortKey(List<SubAssignmentCandidate> combination) {
        StringBuilder sortKey = new StringBuilder("");
        for (SubAssignmentCandidate subCombination : combination) {
            for (AssignmentResource assignmentResource : RmSortableUtils.sort(subCombination.getCombination())) {
                sortKey.append(assignmentResource.getSortKey()).append(RmConstants.SORT_DELIMITER);
            }
            sortKey.append(RmConstants.SORT_DELIMITER);
        }
        return sortKey.toString();
    }

}
