package com.alnono.roadmap.common.scheduling.retrafo.stats.bottleneck;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.processing.IProcessingDefinition;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.solution.IUnstructuredItemSchedule;
import com.alnono.roadmap.scheduling.data.work.IAggregatedWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.IImmutableNonEmptyPosDoubleMap;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

/**
 * Calculator for functions indicating for each time the amount of work waiting
 * for each resource type given an unstructured work schedule.
 * 
 */
@Immutable
public class UnstructuredItemWaitingFunctionCalculator {

	private final StepFunctionCreator stepFunctionCreator = new StepFunctionCreator();

	private final StageProfileCreator stageProfileCreator = new StageProfileCreator();

	/**
	 * Computes the number of units waiting for each resource type over the time
	 * horizon given the specified individual work item scheduling solution and
	 * the prevailing processing conditions.
	 * 
	 * @param schedule
	 *            the individual work item schedule
	 * @param processingDefinition
	 *            the processing stages
	 * @return the number of units waiting for each resource type over the
	 *         time horizon
	 */
	public Map<IResourceType, IBoundedDiscreteStepFunction> getWaitingFunctions(
			IUnstructuredItemSchedule schedule, IProcessingDefinition processingDefinition) {
		
		Map<IResourceType, IBoundedDiscreteStepFunction> waitingFunctions = Maps.newHashMap();
		LinkedHashMap<IProcessingStage, IUnstructuredStageProfile> stageProfiles = stageProfileCreator
				.calculateStageProfiles(schedule, processingDefinition);
		Map<IResourceType, IBoundedDiscreteStepFunction> typeDoneFunctions = calculateTypeDoneFunctions(schedule);
		int end = schedule.getEnd();
		IAggregatedWorkPackage workPackage = schedule.getAggregatedWorkPackage();
		Set<IResourceType> types = workPackage.getResourceTypes();
		IImmutableNonEmptyPosDoubleMap<IResourceType> typeAmounts = workPackage.getPositiveTypeAmounts();
		// For each type, the waiting amount at time i is the smaller of the work of that type
		// still open and the amount eligible in its stage. For example, with 10 needed, 4 done and
		// 3 eligible, 3 is waiting; with 8 eligible, 6 is waiting.
		for (IResourceType type : types) {
			// types without a positive amount have no work to wait for
			if (!typeAmounts.keySet().contains(type)) {
				continue;
			}
			// determine global state
			double typeNeeded = typeAmounts.get(type).doubleValue();
			IBoundedDiscreteStepFunction doneAndProgress = typeDoneFunctions.get(type);
			// get type stage profile
			IUnstructuredStageProfile stageProfile = getStageProfileForType(type, stageProfiles);
			// initialize function
			IBoundedDiscreteStepFunction waitingFunction = new BoundedDiscreteStepFunction(end);
			// iterate over time
			for (int i = 0; i <= end; i++) {
				// get eligible stage amount and type done at this time
				double stageEligible = stageProfile.getEligibleStageAmount(i).get();
				double typeDone = doneAndProgress.getAt(i).get();
				// compute waiting amount
				double typeWaiting = Math.min(typeNeeded - typeDone, stageEligible);
				// set waiting amount
				waitingFunction.setAt(i, typeWaiting);
			}
			waitingFunctions.put(type, waitingFunction);
		}
		return waitingFunctions;
	}

	/**
	 * Returns the profile of the first stage, in the map's iteration order, whose resource types
	 * contain the type, or null if no stage does. The LinkedHashMap keeps stage order, so a type
	 * listed in several stages always resolves to the earliest one.
	 */
	private IUnstructuredStageProfile getStageProfileForType(IResourceType type, LinkedHashMap<IProcessingStage, IUnstructuredStageProfile> stageProfiles) {
		for (Map.Entry<IProcessingStage, IUnstructuredStageProfile> stageEntry : stageProfiles.entrySet()) {
			if (stageEntry.getKey().getResourceTypes().contains(type)) {
				return stageEntry.getValue();
			}
		}
		return null;
	}

	/**
	 * Builds one function per type that has a positive amount in the work package. Each one is
	 * made by StepFunctionCreator.addAmountsOnStart from all work assignments, restricted to that
	 * single type, over the horizon up to the schedule end.
	 */
	private Map<IResourceType, IBoundedDiscreteStepFunction> calculateTypeDoneFunctions(
			IUnstructuredItemSchedule schedule) {
		// calculate completed functions
		Set<IResourceType> types = schedule.getAggregatedWorkPackage().getPositiveTypeAmounts().keySet();
		Map<IResourceType, IBoundedDiscreteStepFunction> doneAndProgressFunctions = Maps.newHashMap();
		// -> project on resource types
		for (IResourceType type : types) {
			IBoundedDiscreteStepFunction doneAndProgress = stepFunctionCreator.addAmountsOnStart(
					Sets.newHashSet(type), schedule.getWorkAssignments(), schedule.getEnd());
			doneAndProgressFunctions.put(type, doneAndProgress);
		}
		return doneAndProgressFunctions;
	}
}
