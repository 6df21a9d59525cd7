/*
 * Holds a stage title and its skill configurations for the generator. It never supplies a
 * percentage or a colour: both optionals are always absent, so callers need their own fallbacks.
 */
package com.alnono.roadmap.common.data.generator.settings;

import com.google.common.base.Optional;

import java.util.List;

/**
 * A stage with its skills, without percentage and colour.
 */
public class StageConfiguration implements IStageConfiguration {

	private final String title;
	private final List<ISkillConfiguration> skillConfigurations;

	/**
	 * Keeps the caller's list itself, so later changes to that list show through
	 * getSkillConfigurations.
	 */
	public StageConfiguration(String title, List<ISkillConfiguration> skillConfigurations) {
		this.title = title;
		this.skillConfigurations = skillConfigurations;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public Optional<Double> getPercentage() {
		return Optional.absent();
	}

	@Override
	public Optional<String> getColorAsString() {
		return Optional.absent();
	}

	@Override
	public List<ISkillConfiguration> getSkillConfigurations() {
		return skillConfigurations;
	}
}
