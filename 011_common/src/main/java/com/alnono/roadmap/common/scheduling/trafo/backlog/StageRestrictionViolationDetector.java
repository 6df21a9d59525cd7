/*
 * Checks whether some resource pool of an assignment restriction can cover every specified stage
 * of a work package with at most a given number of resources per stage. When no pool can, it
 * reports a ResourceCountRestrictionViolation. tryFindRestrictionViolation walks the pools, and
 * the package-level check requires every stage to pass. The stage-level check tries combinations
 * of the pool's distinct resource-type sets and succeeds when their union contains all the types
 * the stage needs.
 */
package com.alnono.roadmap.common.scheduling.trafo.backlog;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.assignment.AssignmentRestriction;
import com.alnono.roadmap.scheduling.data.assignment.IResourcePool;
import com.alnono.roadmap.scheduling.data.problem.IScheduleViolation;
import com.alnono.roadmap.scheduling.data.problem.ResourceCountRestrictionViolation;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.work.IAggregatedWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IProcessingStageWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.RmUtils;

import java.util.List;
import java.util.Set;

import org.uncommons.maths.combinatorics.CombinationGenerator;

class StageRestrictionViolationDetector implements IStageRestrictionViolationDetecor {

    @Override
    public Optional<IScheduleViolation> tryFindRestrictionViolation(String workItemId, IAggregatedWorkPackage workDemand, AssignmentRestriction assignment, int maxResourcesPerStage) {
        // The first pool that fits ends the search with absent. The violation is returned only
        // when every pool fails, which includes the case of no pools at all.
        for (IResourcePool pool : assignment.getResourcePools()) {
            Set<IWorkResource> resources = pool.getResources();
            if (isAssignmentPossible(resources, workDemand, maxResourcesPerStage)) {
                return Optional.absent();
            }
        }
        return Optional.<IScheduleViolation> of(new ResourceCountRestrictionViolation(workItemId));
    }

    private boolean isAssignmentPossible(Set<IWorkResource> resources, IAggregatedWorkPackage workDemand, int resourceLimit) {
        List<IProcessingStage> stages = workDemand.getSpecifiedStages();
        for (IProcessingStage stage : stages) {
            // get() is called on the stage package, so each specified stage is expected to have
            // one. A work demand with no specified stages counts as assignable.
            IProcessingStageWorkPackage stageDemand = workDemand.getWorkPackageForStage(stage).get();
            if (!isAssignmentPossible(resources, stageDemand, resourceLimit)) {
                return false;
            }
        }
        return true;
    }

    private boolean isAssignmentPossible(Set<IWorkResource> resources, IProcessingStageWorkPackage stageDemand, int resourceLimit) {
        Set<Set<IResourceType>> typeSubsets = extractTypeSubsets(resources);
        // Only combinations of exactly min(distinct type sets, limit) are tried, which is enough
        // because adding a set can only enlarge the union. Example: with type sets {A}, {B},
        // {A,C}, limit 2 and a stage needing {B,C}, the pair {B}+{A,C} merges to {A,B,C} and
        // returns true.
        CombinationGenerator<Set<IResourceType>> combinator = new CombinationGenerator<Set<IResourceType>>(typeSubsets, Math.min(typeSubsets.size(), resourceLimit));
        while (combinator.hasMore()) {
            List<Set<IResourceType>> combination = combinator.nextCombinationAsList();
            Set<IResourceType> allAvailables = RmUtils.mergeToSet(combination);
            if (allAvailables.containsAll(stageDemand.getResourceTypes())) {
                return true;
            }
        }
        return false;
    }

    private Set<Set<IResourceType>> extractTypeSubsets(Set<IWorkResource> resources) {
        // Because this is a set of sets, resources with equal type sets count once, so the limit
        // applies to distinct type profiles.
        Set<Set<IResourceType>> sets = Sets.newHashSet();
        for (IWorkResource resource : resources) {
            Set<IResourceType> resourceTypes = resource.getResourceTypes();
            sets.add(resourceTypes);
        }
        return sets;
    }
}
