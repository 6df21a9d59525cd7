package com.alnono.roadmap.common.data.entities.skills;

import com.alnono.roadmap.common.data.entities.common.IPercentable;
import com.alnono.util.IIdentifiable;

/**
 * A skill of a stage, with its share of the stage's work.
 */
public interface SchedulingSkill extends IIdentifiable, IPercentable {

    String getTitle();

    Long getSortOrder();

    Double getPercentage();
}
