package com.alnono.roadmap.common.scheduling.trafo.backlog;

import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.entities.workitems.IEstimate;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.work.AggregatedWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IAggregatedWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IProcessingStageWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.data.work.ProcessingStageWorkPackage;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns an item's estimates into per-stage demand per resource type, converting day estimates to
 * hours.
 */
class WorkDemandCalculator {

	private static final Logger LOGGER = LoggerFactory.getLogger(WorkDemandCalculator.class);

	// pre condition: thoroughly tested work items (null free etc.), estimables
	// might either be Epics or Stories
	// TODO this method has dynamic behaviour that defines the behaviour of the
	// program (e.g. total effort time computation)

	Optional<IAggregatedWorkPackage> tryCreateWorkDemand(IWorkItem workItem, List<IProcessingStage> processingStages,
			String unit) {
		LOGGER.debug("create work demand for epic: {}", workItem);

		// the calculated demand will count for all stages
		LinkedHashMap<IProcessingStage, IProcessingStageWorkPackage> stageToWorkDemandMap = Maps.newLinkedHashMap();
		// Stages that yield no work package are left out; the linked map keeps the remaining
		// stages in the given order.
		for (IProcessingStage processingStage : processingStages) {
			Map<IResourceType, Double> stageDemandMap = createWorkDemandMap(workItem, processingStage, unit);

			Optional<IProcessingStageWorkPackage> stageDemands = ProcessingStageWorkPackage
					.tryCreateFromDemandMap(processingStage, stageDemandMap);
			if (stageDemands.isPresent()) {
				stageToWorkDemandMap.put(processingStage, stageDemands.get());
			}
		}
		return AggregatedWorkPackage.tryCreateInstance(stageToWorkDemandMap);
	}

	// maps effort to skill demands via predecessing estimates, i.e. exactly one
	// effort for all skills to work on a single estimable
	private Map<IResourceType, Double> createWorkDemandMap(IWorkItem estimable, IProcessingStage processingStage,
			String unit) {
		// search for any direct effort estimates
		Optional<IEstimate> itemEstimate = estimable.getCurrentEstimates().getTotal();
		// A total estimate wins over stage and skill estimates, and a stage estimate wins over
		// skill estimates.
		if (itemEstimate.isPresent()) {
			// for now we just allocate the total effort here in order to allow
			// detection of the violations
			double overallDemand = itemEstimate.get().getEstimate();
			// E.g. a total of 10 with a stage default percentage of 0.5 gives 5 for this stage. A
			// null estimate value would fail on unboxing, so items must be null-free.
			double overallStageDemand = overallDemand * processingStage.getDefaultPercentage();
			return caculateDemandMap(overallStageDemand, processingStage, unit);
		}

		Optional<IEstimate> stageEstimate = estimable.getCurrentEstimates().getEstimateForStage(processingStage.getId());
		if (stageEstimate.isPresent()) {
			// for now we just allocate the total effort here in order to allow
			// detection of the violations
			double overallStageDemand = stageEstimate.get().getEstimate();
			return caculateDemandMap(overallStageDemand, processingStage, unit);
		}

		// if that data is not available we use the skill-level estimates
		// (if any)
		return handleSkillLevelEstimate(estimable, processingStage, unit);
	}

	private Map<IResourceType, Double> caculateDemandMap(double overallStageDemand, IProcessingStage processingStage,
			String unit) {
		// for now we just allocate the total effort here in order to allow
		// detection of the violations

		Map<IResourceType, Double> demandMap = Maps.newHashMap();
		// The unit must not be null; any value other than exactly "days" leaves the numbers
		// unscaled.
		Set<IResourceType> resourceTypes = processingStage.getResourceTypes();
		for (IResourceType resourceType : resourceTypes) {
			double percentage = resourceType.getPercentageWithinProcessingStage();
			// E.g. a stage demand of 5 with a type percentage of 0.4 gives 2, or 16 hours when the
			// unit is days.
			double workDemand = percentage * overallStageDemand;
			// day estimates are converted to hours (8 hours per day)
			if (unit.equals("days")) {
				workDemand *= 8.0;
			}

			// Non-positive shares are logged and omitted, so an all-zero stage produces an empty
			// map.
			if (workDemand <= 0d) {
				LOGGER.debug("calculated non-positive work demand for skill: {}", resourceType);
			} else {
				demandMap.put(resourceType, workDemand);
			}
		}
		LOGGER.debug("created demand map with {} non-zero entries", demandMap.size());
		return demandMap;
	}

	private Map<IResourceType, Double> handleSkillLevelEstimate(IWorkItem workItem, IProcessingStage processingStage,
			String unit) {

		Map<IResourceType, Double> demandMap = Maps.newHashMap();

		Set<IResourceType> resourceTypes = processingStage.getResourceTypes();
		for (IResourceType resourceType : resourceTypes) {
			Optional<IEstimate> estimate = workItem.getCurrentEstimates().getEstimateForSkill(resourceType.getId());

			if (!estimate.isPresent()) {
				// this should not happen, since the processing stage will have
				// passed the validation before, maybe report an internal
				// warning or similar
				LOGGER.trace("found empty skill entry");
				continue;
			} else {
				// Skill estimates are used as given, not scaled by stage or type percentages.
				double workDemand = estimate.get().getEstimate();
				if (workDemand <= 0d) {
					LOGGER.debug("skip empty demand for resource type: {}", resourceType);
					continue;
				} else {
					// day estimates are converted to hours (8 hours per day)
					if (unit.equals("days")) {
						workDemand *= 8.0;
					}
					demandMap.put(resourceType, workDemand);
					LOGGER.debug("add estimation for resource type {}: {}", resourceType, workDemand);
				}
			}
		}
		LOGGER.debug("created demand map with {} non-zero entries", demandMap.size());
		return demandMap;
	}

	Optional<IProcessingStageWorkPackage> tryCreateStageWorkDemand(IWorkItem workItem,
			IProcessingStage processingStage, String unit) {
		LOGGER.debug("create work demand map for stage {} of story {}", processingStage, workItem);
		// Uses the same total, stage, skill precedence as whole items, for a single stage.
		Map<IResourceType, Double> demandMap = createWorkDemandMap(workItem, processingStage, unit);
		return ProcessingStageWorkPackage.tryCreateFromDemandMap(processingStage, demandMap);
	}

}
