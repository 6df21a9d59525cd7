/*
 * Holds a fixed title and ability set for a generated resource and leaves every other part of the
 * resource empty. Presences, absences and availability intervals come back as new empty
 * collections on each call, so changes a caller makes to them are not kept. Availability comes
 * back absent. Callers therefore see a resource with no time restrictions and no availability
 * value of its own.
 */
package com.alnono.roadmap.common.data.generator.teams;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

/**
 * A resource with abilities, always present, with the default availability.
 */
public class ResourceConfiguration implements IResourceConfiguration {

    private final String title;
    private final Set<IAbilityConfiguration> abilityConfigurations;

    public ResourceConfiguration(String title, Set<IAbilityConfiguration> abilityConfigurations) {
        this.title = title;
        this.abilityConfigurations = abilityConfigurations;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public Set<IAbilityConfiguration> getAbilityConfigurations() {
        return abilityConfigurations;
    }

    @Override
    public Set<IPresenceConfiguration> getPresenceConfigurations() {
        return Sets.newHashSet();
    }

    @Override
    public Set<IAbsenceConfiguration> getAbsenceConfigurations() {
        return Sets.newHashSet();
    }

    @Override
    public Optional<Double> getAvailability() {
        // Absent rather than a number such as zero, so no value is ever supplied here.
        return Optional.absent();
    }

    @Override
    public List<IAvailabilityConfiguration> getAvailabilityConfigurations() {
        return Lists.newArrayList();
    }
}
