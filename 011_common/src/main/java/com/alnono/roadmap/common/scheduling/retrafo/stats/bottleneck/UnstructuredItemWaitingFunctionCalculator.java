/*
 * Computes, for one unstructured item schedule, a step function per resource type that gives the
 * amount of that type's work waiting at each time point from 0 to the schedule end. Stage profiles
 * from StageProfileCreator give the amount eligible in each stage over time. Per-type functions
 * for done plus in-progress work come from StepFunctionCreator over the schedule's work
 * assignments. For each type, the waiting amount is the smaller of the work still left for that
 * type and the amount eligible in the first stage that lists the type. Both helpers are created
 * once per instance and reused across calls.
 */
package com.alnono.roadmap.common.scheduling.retrafo.stats.bottleneck;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.processing.IProcessingDefinition;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.solution.IUnstructuredItemSchedule;
import com.alnono.roadmap.scheduling.data.work.IAggregatedWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.collection.PositivePrimitivesMap;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
public class UnstructuredItemWaitingFunctionCalculator {

	private final StepFunctionCreator stepFunctionCreator = new StepFunctionCreator();
	private final StageProfileCreator stageProfileCreator = new StageProfileCreator();

	public Map<IResourceType, IBoundedDiscreteStepFunction> getWaitingFunctions(IUnstructuredItemSchedule schedule,
			IProcessingDefinition processingDefinition) {

		Map<IResourceType, IBoundedDiscreteStepFunction> waitingFunctions = Maps.newHashMap();

		LinkedHashMap<IProcessingStage, IUnstructuredStageProfile> stageProfiles = stageProfileCreator
				.calculateStageProfiles(schedule, processingDefinition);

		// amount(done) + amount(wip)
		Map<IResourceType, IBoundedDiscreteStepFunction> typeDoneFunctions = calculateTypeDoneFunctions(schedule);

		int end = schedule.getEnd();
		IAggregatedWorkPackage workPackage = schedule.getAggregatedWorkPackage();
		Set<IResourceType> types = workPackage.getResourceTypes();
		PositivePrimitivesMap<IResourceType> typeAmounts = workPackage.getPositiveTypeAmounts();

		for (IResourceType type : types) {
			float typeNeeded = typeAmounts.get(type);
			IBoundedDiscreteStepFunction doneAndProgress = typeDoneFunctions.get(type);
			IUnstructuredStageProfile stageProfile = getStageProfileForType(type, stageProfiles);
			IBoundedDiscreteStepFunction waitingFunction = new BoundedDiscreteStepFunction(end);

			// Both bounds are inclusive, so end+1 points are set; for end 5 that is points 0
			// through 5.
			for (int i = 0; i <= end; i++) {
				float stageEligible = stageProfile.getEligibleStageAmount(i).get();
				float typeDone = doneAndProgress.getAt(i).get();
				// Example: with 10 needed and 4 done, 3 eligible gives 3 waiting, while 8 eligible
				// gives the 6 still left.
				float typeWaiting = Math.min((typeNeeded - typeDone), stageEligible);
				waitingFunction.setAt(i, typeWaiting);
			}

			waitingFunctions.put(type, waitingFunction);
		}

		return waitingFunctions;
	}

	private IUnstructuredStageProfile getStageProfileForType(IResourceType type,
			LinkedHashMap<IProcessingStage, IUnstructuredStageProfile> stageProfiles) {
		// The LinkedHashMap's insertion order decides the result: the first stage whose resource
		// types include the type wins, and null is returned when no stage lists it.
		for (Entry<IProcessingStage, IUnstructuredStageProfile> stageEntry : stageProfiles.entrySet()) {
			if (stageEntry.getKey().getResourceTypes().contains(type)) {
				return stageEntry.getValue();
			}
		}
		return null;
	}

	private Map<IResourceType, IBoundedDiscreteStepFunction> calculateTypeDoneFunctions(
			IUnstructuredItemSchedule schedule) {
		Set<IResourceType> types = schedule.getAggregatedWorkPackage().getPositiveTypeAmounts().keySet();
		Map<IResourceType, IBoundedDiscreteStepFunction> doneAndProgressFunctions = Maps.newHashMap();
		// Each function is built from all of the schedule's work assignments but counts only the
		// single type in the set passed.
		for (IResourceType type : types) {
			IBoundedDiscreteStepFunction doneAndProgress = stepFunctionCreator
					.addAmountsOnStart(Sets.newHashSet(type), schedule.getWorkAssignments(), schedule.getEnd());
			doneAndProgressFunctions.put(type, doneAndProgress);
		}
		return doneAndProgressFunctions;

	}

}
