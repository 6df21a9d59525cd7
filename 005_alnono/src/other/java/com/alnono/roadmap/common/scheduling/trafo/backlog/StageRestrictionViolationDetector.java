package com.alnono.roadmap.common.scheduling.trafo.backlog;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.assignment.IAssignmentRestriction;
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

/**
 * Checks whether a single pool of the assignment can cover every stage's required resource types
 * within the per-stage resource limit.
 */
class StageRestrictionViolationDetector implements IStageRestrictionViolationDetecor {

	@Override
	public Optional<IScheduleViolation> tryFindRestrictionViolation(String workItemId,
			IAggregatedWorkPackage workDemand, IAssignmentRestriction assignment, int maxResourcesPerStage) {

		// One suitable pool is enough; a violation is reported only when no pool fits, including
		// when there are no pools at all.
		for (IResourcePool pool : assignment.getResourcePools()) {
			Set<IWorkResource> resources = pool.getResources();
			if (isAssignmentPossible(resources, workDemand, maxResourcesPerStage)) {
				return Optional.absent();
			}
		}

		IScheduleViolation scheduleViolation = new ResourceCountRestrictionViolation(workItemId);
		return Optional.<IScheduleViolation> of(scheduleViolation);
	}

	// returns true if the demand can be fulfilled by the regarded resources
	// within the specified resource count limit
	private boolean isAssignmentPossible(Set<IWorkResource> resources, IAggregatedWorkPackage workDemand,
			int resourceLimit) {

		// per stage we test if the restrictions can be fulfilled
		List<IProcessingStage> stages = workDemand.getSpecifiedStages();
		// Every specified stage must pass on its own; one failing stage rules out the whole pool.
		for (IProcessingStage stage : stages) {
			// the next retrieval must be possible, otherwise the resources
			// couldn't fulfill all stages
			IProcessingStageWorkPackage stageDemand = workDemand.getWorkPackageForStage(stage).get();
			if (!isAssignmentPossible(resources, stageDemand, resourceLimit)) {
				return false;
			}
		}
		return true;
	}

	private boolean isAssignmentPossible(Set<IWorkResource> resources, IProcessingStageWorkPackage stageDemand,
			int resourceLimit) {
		// demand of type A+B+C
		// resource availability A+B+D

		// check if type B|C is fulfillable (resource limit = 1)
		// - get all subsets with length <= min(resourceLimit,#resources)
		// - check if a subset contains all resource type from the demand

		Set<Set<IResourceType>> typeSubsets = extractTypeSubsets(resources);
		// Only combinations of exactly min(distinct type sets, limit) are tried; merging more sets
		// only adds types, so smaller combinations are covered too. E.g. resources with {A,B},
		// {A,B} and {C} give two sets; demand {A,C} fails at limit 1 and passes at limit 2.
		CombinationGenerator<Set<IResourceType>> combinator = new CombinationGenerator<>(typeSubsets,
				Math.min(typeSubsets.size(), resourceLimit));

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

		Set<Set<IResourceType>> sets = Sets.newHashSet();
		for (IWorkResource resource : resources) {
			Set<IResourceType> resourceTypes = resource.getResourceTypes();
			sets.add(resourceTypes);
		}
		return sets;
	}

}
