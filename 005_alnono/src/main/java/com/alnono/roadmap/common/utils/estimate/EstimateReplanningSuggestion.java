/*
 * Holds one work item's suggested replanning: a status code, a total estimate, and estimates keyed
 * by stage id and by skill id. The fields are final, but the maps are stored and returned as
 * passed in, so changes made through a getter reach the suggestion itself.
 */
package com.alnono.roadmap.common.utils.estimate;

import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.entities.workitems.IEstimate;
import com.alnono.roadmap.common.data.entities.workitems.WorkItemStatus;

import java.util.Map;

public class EstimateReplanningSuggestion {

  private final Integer status;
  private final Double totalEstimate;
  private final Map<String, IEstimate> stageEstimates;
  private final Map<String, IEstimate> skillEstimates;

  public EstimateReplanningSuggestion(Integer status, Double totalEstimate, Map<String, IEstimate> stageEstimates, Map<String, IEstimate> skillEstimates) {
    this.status = status;
    this.totalEstimate = totalEstimate;
    this.stageEstimates = stageEstimates;
    this.skillEstimates = skillEstimates;
  }

  public Double getTotalEstimate() {
    return totalEstimate;
  }

  public Map<String, IEstimate> getStageEstimates() {
    return stageEstimates;
  }

  public Map<String, IEstimate> getSkillEstimates() {
    return skillEstimates;
  }

  public Integer getStatus() {
    return status;
  }

  /**
   * Used for finished items: COMPLETED status, a zero total and empty maps, so a consumer
   * iterating the maps writes no stage or skill estimates.
   */
  public static EstimateReplanningSuggestion createDoneSuggestion() {
    return new EstimateReplanningSuggestion(WorkItemStatus.COMPLETED, 0d, Maps.<String, IEstimate>newHashMap(), Maps.<String, IEstimate>newHashMap());
  }
}
