/*
 * Describes everything the generator needs to build one plan: optional title, description and
 * replanning instant, the stream mode flag, and the four sub-configurations for settings, teams,
 * time plan and backlog.
 */
package com.alnono.roadmap.common.data.generator;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.generator.backlog.IBacklogConfiguration;
import com.alnono.roadmap.common.data.generator.settings.ISettingsConfiguration;
import com.alnono.roadmap.common.data.generator.teams.ITeamsConfiguration;
import com.alnono.roadmap.common.data.generator.time.ITimePlanConfiguration;

/**
 * Everything a generated plan consists of.
 */
public interface IPlanGeneratorConfiguration {

    Optional<String> getTitle();

    Optional<String> getDescription();

    /**
     * Absent means the plan gets no replanning instant; PlanGeneratorConfiguration always returns
     * absent here.
     */
    Optional<Long> getReplanningInstant();

    boolean isStreamMode();

    ISettingsConfiguration getSettingsConfiguration();

    ITeamsConfiguration getTeamsConfiguration();

    ITimePlanConfiguration getTimePlanConfiguration();

    IBacklogConfiguration getBacklogConfiguration();
}
