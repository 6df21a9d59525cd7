/*
 * Loads a scheduling plan by id and asks EstimateSuggestionUtil for one suggestion per work item
 * id. Each suggestion is then written through the context's persistence layer: the total, then
 * each stage estimate, then each skill estimate, then the replanning status. A null total or null
 * status is skipped, but both estimate maps must be non-null.
 */
package com.alnono.roadmap.common.utils.estimate;

import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.rest.entities.workitems.RestEstimate;
import com.alnono.roadmap.common.scheduling.entities.SchedulingPlan;

import java.util.Map;

public class EstimateReplanningUtil {

  public static void applySuggestions(String planId) throws Exception {
    IPlan plan = new SchedulingPlan(planId);

    Map<String, EstimateReplanningSuggestion> suggestions = EstimateSuggestionUtil.computeSuggestions(plan);

    // Any exception from a write ends the loop, so the remaining work items are not processed.
    for (String workItemId : suggestions.keySet()) {
      EstimateReplanningSuggestion suggestion = suggestions.get(workItemId);

      // A null total leaves the stored total untouched; a non-null value is wrapped in a
      // RestEstimate before saving.
      if (suggestion.getTotalEstimate() != null) {
        Context.getPersistenceLayer().estimates().setTotalEstimate(workItemId, new RestEstimate(suggestion.getTotalEstimate()), true, false);
      }

      for (String stageId : suggestion.getStageEstimates().keySet()) {
        Context.getPersistenceLayer().estimates().setStageEstimate(workItemId, stageId, suggestion.getStageEstimates().get(stageId), true, false);
      }

      for (String skillId : suggestion.getSkillEstimates().keySet()) {
        Context.getPersistenceLayer().estimates().setSkillEstimate(workItemId, skillId, suggestion.getSkillEstimates().get(skillId), true, false);
      }

      if (suggestion.getStatus() != null) {
        Context.getPersistenceLayer().workItems().setReplanningStatus(workItemId, suggestion.getStatus());
      }
    }
  }
}
