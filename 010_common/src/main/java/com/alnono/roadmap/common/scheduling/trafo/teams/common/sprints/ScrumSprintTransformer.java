/*
 * Builds a team's work slot definition in one pass: the team's sprints are filtered and
 * de-overlapped into identifiable intervals, the gaps are filled with generated intervals of the
 * default sprint length, and both lists are merged into a VariableScrumWorkSlots. The padding
 * starts at the time step the time transformer gives for the team's iteration start type.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.common.sprints;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.people.SchedulingSprint;
import com.alnono.roadmap.common.data.entities.people.SchedulingTeam;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.common.scheduling.trafo.TransformationConstants;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.WorkDayPresenceFunction;
import com.alnono.roadmap.scheduling.data.resources.WorkSlotsDefinition;
import com.alnono.util.function.IIntegerInterval;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Helper class for scheduling contexts which resolve a team's calendar based on scrum sprints.
 * Sprints can have arbitrary start/end dates. If there is at least a week of space in between them,
 * "virtual" sprints will be created. This transformer creates the neccessary work slot definition.
 **/
public class ScrumSprintTransformer {

    private final WorkDayPresenceFunction workDayPresenceFunction;
    private final SprintDefinitionTransformer filter;
    private final IntervalPadding intervalPadding;
    private final ITimeTransformer timeTransformer;

    /**
     * Wires the default filter and padding; the package-private constructor below lets both be
     * replaced.
     */
    public ScrumSprintTransformer(ITimeTransformer timeTransformer, WorkDayPresenceFunction workDayPresenceFunction) {
        this(new SprintDefinitionTransformer(timeTransformer), new IntervalPadding(), workDayPresenceFunction, timeTransformer);
    }

    ScrumSprintTransformer(SprintDefinitionTransformer filter, IntervalPadding intervalPadding, WorkDayPresenceFunction workDayPresenceFunction, ITimeTransformer timeTransformer) {
        this.filter = filter;
        this.intervalPadding = intervalPadding;
        this.workDayPresenceFunction = workDayPresenceFunction;
        this.timeTransformer = timeTransformer;
    }


    public WorkSlotsDefinition createWorkSlotDefinition(SchedulingTeam team, @Nullable Integer defaultWeekCount) {
        List<SchedulingSprint> sprintDefinitions = Lists.<SchedulingSprint>newArrayList(team.getSprints());
        int weeksPerSprint = getWeeksPerSprint(team, defaultWeekCount);
        String teamId = team.getId();
        List<IdentifiableInterval> filteredDefinitions = filter.transformSprints(sprintDefinitions);
        int offset = timeTransformer.getNextTimeStep(team.getIterationStartType());
        // Padding length is weeks times seven days; with 2-week sprints, generated intervals
        // default to 14 time steps and fill the space from offset up to the last filtered sprint.
        List<IIntegerInterval> paddedIntervals = intervalPadding.createPaddingIntervals(filteredDefinitions, weeksPerSprint * BaseScrumSlotsDefinition.DAYS_PER_WEEK, offset);

        // Filtered sprints and padding are passed as separate lists; VariableScrumWorkSlots
        // interleaves them by start time and assigns slot indexes.
        return VariableScrumWorkSlots.createForTeam(teamId, filteredDefinitions, paddedIntervals, workDayPresenceFunction, weeksPerSprint);
    }

    /**
     * Precedence: any non-null team value wins, even zero or negative; otherwise a positive
     * defaultWeekCount; otherwise DEFAULT_SPRINT_WEEKS. For example, a team value of null with a
     * default of 0 yields the constant.
     */
    static int getWeeksPerSprint(SchedulingTeam team, @Nullable Integer defaultWeekCount) {
        Integer teamWeeks = team.getWeeksPerSprint();
        if (teamWeeks != null) {
            return teamWeeks;
        }

        if (defaultWeekCount != null && defaultWeekCount > 0) {
            return defaultWeekCount;
        }
        else {
            return TransformationConstants.DEFAULT_SPRINT_WEEKS;
        }
    }


}
