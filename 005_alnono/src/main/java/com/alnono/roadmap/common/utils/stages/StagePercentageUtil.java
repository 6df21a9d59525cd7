package com.alnono.roadmap.common.utils.stages;

import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.entities.skills.IStage;

import java.util.List;
import java.util.Map;

public class StagePercentageUtil {

	/**
	 * Percentages are fractions of 1, keyed by stage id. Stages without one share what is left of 1
	 * equally; if the explicit values reach 1 or more, the others get 0.
	 */
	public static Map<String, Double> computeStagePercentages(List<IStage> stages) {
		Map<String, Double> stagePercentages = Maps.newHashMap();

		double stagesWithoutPercentages = 0;

		double stagePercentageSums = 0;
		for (IStage stage : stages) {
			if (stage.getPercentage() != null) {
				stagePercentages.put(stage.getId(), stage.getPercentage());
				stagePercentageSums += stage.getPercentage();
			} else {
				stagesWithoutPercentages++;
			}
		}

		double remainingPercentages = Math.max(0, 1 - stagePercentageSums);
		double computedStagePercentage = 0;
		if (remainingPercentages > 0) {
			computedStagePercentage = remainingPercentages / stagesWithoutPercentages;
		}

		for (IStage stage : stages) {
			if (!stagePercentages.containsKey(stage.getId())) {
				stagePercentages.put(stage.getId(), computedStagePercentage);
			}
		}

		return stagePercentages;
	}
}
