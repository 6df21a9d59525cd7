package com.alnono.roadmap.common.data.entities.skills;

import com.alnono.roadmap.common.data.entities.common.IPercentable;
import com.alnono.util.IIdentifiable;

import java.util.List;

/**
 * A stage of the plan's process, with its share of the work and its skills.
 */
public interface SchedulingStage extends IIdentifiable, IPercentable {

    String getTitle();

    Long getSortOrder();

    List<? extends SchedulingSkill> getSkills();
}
