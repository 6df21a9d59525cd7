/*
 * Describes a stage by title, optional percentage and color text, and its skills in list order.
 */
package com.alnono.roadmap.common.data.generator.settings;

import com.google.common.base.Optional;

import java.util.List;

/**
 * A stage of a generated plan.
 */
public interface IStageConfiguration {

	String getTitle();

	Optional<Double> getPercentage();

	Optional<String> getColorAsString();

	List<ISkillConfiguration> getSkillConfigurations();
}
