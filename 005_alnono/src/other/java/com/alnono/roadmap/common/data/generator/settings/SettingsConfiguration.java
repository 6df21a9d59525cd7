/*
 * Holds the plan settings used by the generator: the stage list, two sprint flags, two numeric
 * limits and a planning unit. Instances come only from the nested Builder, which starts from
 * defaults and lets callers override values one at a time before build copies them into a new
 * object. All fields are final, but the stage list reference is kept as given, so later changes
 * the caller makes to that list remain visible.
 */
package com.alnono.roadmap.common.data.generator.settings;

import com.google.common.base.Preconditions;

import java.util.List;

public class SettingsConfiguration implements ISettingsConfiguration
{
    private final List<IStageConfiguration> stageConfigurations;

    private final boolean sprintWarningsEnabled;

    private final boolean sprintConstraintsEnabled;

    private final long minimumWorkLoadForUnstructuredEpics;

    private final long maxAssignableResourcesPerStory;
    
    private final String planningUnit;

    /**
     * Private so that instances are built through the Builder. Values are stored without checks,
     * so the planning unit restriction exists only in the Builder.
     */
    private SettingsConfiguration(List<IStageConfiguration> stageConfigurations, boolean sprintWarningsEnabled,
                                 boolean sprintConstraintsEnabled, long minimumWorkLoadForUnstructuredEpics,
                                 long maxAssignableResourcesPerStory, String planningUnit)
    {
        this.stageConfigurations = stageConfigurations;
        this.sprintWarningsEnabled = sprintWarningsEnabled;
        this.sprintConstraintsEnabled = sprintConstraintsEnabled;
        this.minimumWorkLoadForUnstructuredEpics = minimumWorkLoadForUnstructuredEpics;
        this.maxAssignableResourcesPerStory = maxAssignableResourcesPerStory;
        this.planningUnit = planningUnit;
    }

    @Override
    public List<IStageConfiguration> getStageConfigurations()
    {
        // Returns the same list that was passed to the Builder, not a copy; SettingsPersistency
        // walks it in reverse.
        return stageConfigurations;
    }

    @Override
    public boolean isSprintWarningsEnabled()
    {
        return sprintWarningsEnabled;
    }

    @Override
    public boolean isSprintConstraintEnabled()
    {
        return sprintConstraintsEnabled;
    }

    @Override
    public long getMinimumWorkLoadForUnstructuredEpics()
    {
        return minimumWorkLoadForUnstructuredEpics;
    }

    @Override
    public long getMaxAssignableResourcesPerStory()
    {
        return maxAssignableResourcesPerStory;
    }

    @Override
    public String getPlanningUnit()
    {
        return planningUnit;
    }

    /**
     * Each with method sets one value and returns this, so calls can be chained and repeated, with
     * the last call winning. build may be called more than once, and each call makes a new object
     * that shares the same stage list.
     */
    public static class Builder
    {
        private final List<IStageConfiguration> stageConfigurations;

        /**
         * Defaults: sprint warnings off, sprint constraints on, both numeric limits 5 and the
         * planning unit days.
         */
        private boolean sprintWarningsEnabled = false;

        private boolean sprintConstraintsEnabled = true;

        private long minimumWorkLoadForUnstructuredEpics = 5L;

        private long maxAssignableResourcesPerStory = 5L;
        
        private String planningUnit = "days";

        /**
         * The stage list is the only required value, and it is not checked for null here.
         */
        public Builder(List<IStageConfiguration> stageConfigurations)
        {
            this.stageConfigurations = stageConfigurations;
        }

        public Builder withSprintWarningsEnabled(boolean sprintWarningsEnabled)
        {
            this.sprintWarningsEnabled = sprintWarningsEnabled;
            return this;
        }

        public Builder withSprintConstraintsEnabled(boolean sprintConstraintsEnabled)
        {
            this.sprintConstraintsEnabled = sprintConstraintsEnabled;
            return this;
        }

        /**
         * No range check is applied, so zero or negative limits pass straight through to the built
         * settings; the same holds for the resource limit below.
         */
        public Builder withMinimumWorkLoadForUnstructuredEpics(long minWorkLoadForUnstructuredEpics)
        {
            this.minimumWorkLoadForUnstructuredEpics = minWorkLoadForUnstructuredEpics;
            return this;
        }

        public Builder withMaxAssignableResourcesPerStory(long maxAssignableResourcesPerStory)
        {
            this.maxAssignableResourcesPerStory = maxAssignableResourcesPerStory;
            return this;
        }
        
        public Builder withPlanningUnit(String planningUnit)
        {
            // Only the exact, case-sensitive strings days and hours are accepted. Anything else,
            // such as null or Days, makes checkArgument throw IllegalArgumentException, and the
            // previous unit stays in place.
            Preconditions.checkArgument("days".equals(planningUnit)
                    || "hours".equals(planningUnit));
            this.planningUnit = planningUnit;
            return this;
        }

        public SettingsConfiguration build()
        {
            return new SettingsConfiguration(stageConfigurations, sprintWarningsEnabled, sprintConstraintsEnabled,
                    minimumWorkLoadForUnstructuredEpics, maxAssignableResourcesPerStory, planningUnit);
        }
    }
}
