/*
 * Builds a team's work-slot definition from its sprints. SprintDefinitionTransformer drops invalid
 * sprints and removes overlaps. IntervalPadding then produces padding intervals from the sprint
 * length in days and the next time step for the team's iteration start type.
 * VariableScrumWorkSlots combines the sprint intervals, the padding and the shared time-step
 * presence function under the team id. Sprint length in weeks is taken from the team first, then
 * from a positive caller default, then from a constant.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.common;

import com.alnono.roadmap.common.data.entities.people.SchedulingTeam;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.common.scheduling.trafo.TransformationConstants;
import com.alnono.roadmap.scheduling.data.group.IntervalPadding;
import com.alnono.roadmap.scheduling.data.group.TimeStepPresenceFunction;
import com.alnono.roadmap.scheduling.data.group.VariableScrumWorkSlots;
import com.alnono.roadmap.scheduling.data.group.WorkSlotsDefinition;
import com.alnono.util.IdentifiableInterval;
import com.alnono.util.function.IIntegerInterval;

import java.util.List;

import javax.annotation.Nullable;

public class ScrumSprintTransformer
{

    private final TimeStepPresenceFunction timeStepPresenceFunction;
    private final SprintDefinitionTransformer filter;
    private final IntervalPadding intervalPadding;
    private final ITimeTransformer timeTransformer;

    public ScrumSprintTransformer(final ITimeTransformer timeTransformer, final TimeStepPresenceFunction timeStepPresenceFunction)
    {
        // The sprint transformer is built from the same time transformer used for padding, so
        // sprint and padding intervals share one time-step scale.
        this(new SprintDefinitionTransformer(timeTransformer), new IntervalPadding(), timeStepPresenceFunction, timeTransformer);
    }

    ScrumSprintTransformer(final SprintDefinitionTransformer filter, final IntervalPadding intervalPadding,
                           final TimeStepPresenceFunction timeStepPresenceFunction, final ITimeTransformer timeTransformer)
    {
        this.filter = filter;
        this.intervalPadding = intervalPadding;
        this.timeStepPresenceFunction = timeStepPresenceFunction;
        this.timeTransformer = timeTransformer;
    }

    public WorkSlotsDefinition createWorkSlotDefinition(final SchedulingTeam team, @Nullable final Integer defaultWeekCount)
    {
        final List<IdentifiableInterval> filteredDefinitions = filter.transformSprints(team.getSprints());
        // Weeks are converted to days for padding, e.g. a two-week sprint gives 2 * 7 = 14; the
        // same weeks value is passed again below.
        final List<IIntegerInterval> paddedIntervals = intervalPadding.createPaddingIntervals(filteredDefinitions, getWeeksPerSprint(team, defaultWeekCount) * 7,
                timeTransformer.getNextTimeStep(team.getIterationStartType()));
        return VariableScrumWorkSlots.create(team.getId(), filteredDefinitions, paddedIntervals, timeStepPresenceFunction, getWeeksPerSprint(team, defaultWeekCount));
    }

    /**
     * Only null is checked on the team value, so a team's zero or negative setting is returned as
     * is. The caller default is used only when it is above zero. Example: team null and default 0
     * gives DEFAULT_SPRINT_WEEKS; team null and default 3 gives 3.
     */
    static int getWeeksPerSprint(final SchedulingTeam team, @Nullable final Integer defaultWeekCount)
    {
        final Integer teamWeeks = team.getWeeksPerSprint();
        if (teamWeeks != null)
        {
            return teamWeeks;
        }

        if (defaultWeekCount != null && defaultWeekCount > 0)
        {
            return defaultWeekCount;
        }

        return TransformationConstants.DEFAULT_SPRINT_WEEKS;
    }

}
