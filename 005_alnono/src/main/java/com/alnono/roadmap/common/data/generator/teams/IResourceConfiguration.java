package com.alnono.roadmap.common.data.generator.teams;

import com.google.common.base.Optional;

import java.util.List;
import java.util.Set;

/**
 * A resource of a team of a generated plan: the person (title, abilities, presences, absences), its
 * availability and its availability intervals.
 */
public interface IResourceConfiguration {

	String getTitle();

	Set<IAbilityConfiguration> getAbilityConfigurations();

	Set<IPresenceConfiguration> getPresenceConfigurations();

	Set<IAbsenceConfiguration> getAbsenceConfigurations();

	Optional<Double> getAvailability();

	List<IAvailabilityConfiguration> getAvailabilityConfigurations();
}
