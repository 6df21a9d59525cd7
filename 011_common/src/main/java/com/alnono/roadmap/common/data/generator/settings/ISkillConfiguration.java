package com.alnono.roadmap.common.data.generator.settings;

import com.google.common.base.Optional;

/**
 * A skill of a stage of a generated plan.
 */
public interface ISkillConfiguration {

	String getTitle();

	Optional<Double> getPercentage();
}
