/*
 * Holds only a title; getPercentage always returns absent, so any skill built here carries no
 * percentage.
 */
package com.alnono.roadmap.common.data.generator.settings;

import com.google.common.base.Optional;

/**
 * A skill without percentage.
 */
public class SkillConfiguration implements ISkillConfiguration {

	private final String title;

	public SkillConfiguration(String title) {
		this.title = title;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public Optional<Double> getPercentage() {
		return Optional.absent();
	}
}
