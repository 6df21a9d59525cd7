package com.alnono.roadmap.common.utils.estimate;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.skills.ISkill;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.entities.workitems.IEstimate;
import com.alnono.roadmap.common.data.entities.workitems.IEstimateBlock;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;

import java.util.List;
import java.util.Map;

public class TotalEstimateUtil {

	public static enum EstimateType {
		CURRENT, ORIGINAL
	}

	/**
	 * A parent's own estimates are ignored when it has children, so only leaves contribute. For a
	 * leaf, the total, stage and skill estimates are all added together rather than chosen
	 * between.
	 */
	public static Double getTotalEstimate(IWorkItem workItem, EstimateType estimateType, List<IStage> stages,
			Map<String, Double> stagePercentages, IStage stage) {
		Double retVal = 0D;

		// if the workitem has children, sum up their estimates

		if (workItem.getChildren() != null && workItem.getChildren().size() > 0) {
			for (IWorkItem child : workItem.getChildren()) {
				retVal += getTotalEstimate(child, estimateType, stages, stagePercentages, stage);
			}
		} // if no child is present, use target workitem estimate
		else {
			IEstimateBlock estimates = estimateType == EstimateType.CURRENT ? workItem.getCurrentEstimates() : workItem
					.getOriginalEstimates();
			if (estimates.getTotal().isPresent()) {
				// stagePercentages must hold this stage's id, otherwise unboxing the null lookup
				// throws.
				if (stage != null) {
					retVal += estimates.getTotal().get().getEstimate() * stagePercentages.get(stage.getId());
				} else {
					retVal += estimates.getTotal().get().getEstimate();
				}
			}

			for (IStage stageEntry : stages) {
				// if I am only looking for one stage, and this is not THE
				// stage, I'll skip it
				if (stage != null && !stage.getId().equals(stageEntry.getId())) {
					continue;
				}
				Optional<IEstimate> estimateOnStage = estimates.getEstimateForStage(stageEntry.getId());
				if (estimateOnStage.isPresent()) {
					retVal += estimateOnStage.get().getEstimate();
				} else { // if the stages are not estimated, check for skill
							// sums
					if (stageEntry.getSkills() != null && stageEntry.getSkills().size() > 0) {
						// Skill estimates count only for a stage without a stage estimate, so the
						// two are never both added for the same stage.
						for (ISkill skill : stageEntry.getSkills()) {
							Optional<IEstimate> estimateOnSkill = estimates.getEstimateForSkill(skill.getId());
							if (estimateOnSkill.isPresent()) {
								retVal += estimateOnSkill.get().getEstimate();
							}
						}
					}
				}
			}
		}

		return retVal;
	}
}
