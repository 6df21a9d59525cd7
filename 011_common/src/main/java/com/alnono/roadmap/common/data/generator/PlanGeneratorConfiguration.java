/*
 * Implements a generator configuration that carries only the four sub-configurations. The title,
 * description and replanning instant are always absent, and stream mode is always false. Each
 * getter returns exactly the object passed to the constructor.
 */
package com.alnono.roadmap.common.data.generator;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.generator.backlog.IBacklogConfiguration;
import com.alnono.roadmap.common.data.generator.settings.ISettingsConfiguration;
import com.alnono.roadmap.common.data.generator.teams.ITeamsConfiguration;
import com.alnono.roadmap.common.data.generator.time.ITimePlanConfiguration;

/**
 * A plan to generate, without title, description or replanning instant and not in stream mode.
 */
public class PlanGeneratorConfiguration implements IPlanGeneratorConfiguration {

    /**
     * Final and set only in the constructor, so the four parts can't be replaced later, though the
     * objects themselves may still change.
     */
    private final ISettingsConfiguration settingsConfiguration;
    private final ITeamsConfiguration teamsConfiguration;
    private final ITimePlanConfiguration timePlanConfiguration;
    private final IBacklogConfiguration backlogConfiguration;

    /**
     * Does no null checks, so each getter returns whatever was passed here, null included.
     */
    public PlanGeneratorConfiguration(ISettingsConfiguration settingsConfiguration, ITeamsConfiguration teamsConfiguration,
            ITimePlanConfiguration timePlanConfiguration, IBacklogConfiguration backlogConfiguration) {
        this.settingsConfiguration = settingsConfiguration;
        this.teamsConfiguration = teamsConfiguration;
        this.timePlanConfiguration = timePlanConfiguration;
        this.backlogConfiguration = backlogConfiguration;
    }

    /**
     * Always absent, so any code that reads the title of such a plan must handle a missing value.
     */
    @Override
    public Optional<String> getTitle() {
        return Optional.absent();
    }

    @Override
    public Optional<String> getDescription() {
        return Optional.absent();
    }

    @Override
    public Optional<Long> getReplanningInstant() {
        return Optional.absent();
    }

    /**
     * Fixed at false, so this class can't describe a stream-mode plan.
     */
    @Override
    public boolean isStreamMode() {
        return false;
    }

    @Override
    public ISettingsConfiguration getSettingsConfiguration() {
        return settingsConfiguration;
    }

    @Override
    public ITeamsConfiguration getTeamsConfiguration() {
        return teamsConfiguration;
    }

    @Override
    public ITimePlanConfiguration getTimePlanConfiguration() {
        return timePlanConfiguration;
    }

    @Override
    public IBacklogConfiguration getBacklogConfiguration() {
        return backlogConfiguration;
    }
}
