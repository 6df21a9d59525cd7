/*
 * Interface for a block of effort estimates: an optional total plus one list per stage and one per
 * skill. Entries are read back as IEstimate but added or set from RestEstimate values, and lookups
 * by stage or skill name return an Optional that may be absent.
 */
package com.alnono.roadmap.common.data.entities.workitems;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.rest.entities.workitems.RestEstimate;

import java.util.List;

/**
 * Contains the effort estimations: total, per stage and per skill.
 */
public interface IEstimateBlock {

	Optional<IEstimate> getTotal();

	List<IEstimate> getStages();

	List<IEstimate> getSkills();

	Optional<IEstimate> getEstimateForSkill(String skill);

	Optional<IEstimate> getEstimateForStage(String stage);

	void addStageEstimate(RestEstimate stageEstimate);

	void addSkillEstimate(RestEstimate skillEstimate);

	void setTotal(RestEstimate total);

	void setStages(List<IEstimate> stages);

	void setSkills(List<IEstimate> skills);

}
