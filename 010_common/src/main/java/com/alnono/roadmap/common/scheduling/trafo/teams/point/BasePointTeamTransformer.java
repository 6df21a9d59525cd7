/*
 * Shared base for points-team transformers. It holds a ScrumSprintTransformer for subclasses to
 * build sprint slot definitions. It also resolves a team's velocity in order: the team's own
 * value, then the global default, then a constant fallback.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.point;

import com.atlassian.pocketknife.api.logging.Log;
import com.alnono.roadmap.common.data.entities.people.SchedulingTeam;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.common.scheduling.trafo.TransformationConstants;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.WorkDayPresenceFunction;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.sprints.ScrumSprintTransformer;

import javax.annotation.Nullable;

abstract class BasePointTeamTransformer {

    private static final Log LOGGER = Log.with(BasePointTeamTransformer.class);
    /**
     * Protected so that subclasses can create the slot definition for a team from it.
     */
    protected final ScrumSprintTransformer sprintTransformer;

    /**
     * Creates instance with given parameters.
     *
     * @param timeTransformer provides initial project time related fallback functions
     * @param workDayPresenceFunction provides day enabled function for team
     */
    BasePointTeamTransformer(ITimeTransformer timeTransformer,
                             WorkDayPresenceFunction workDayPresenceFunction) {
        this(new ScrumSprintTransformer(timeTransformer, workDayPresenceFunction));
    }

    /**
     * Creates instance with given parameters.
     *
     * @param sprintTransformer scrum sprint transformer
     */
    BasePointTeamTransformer(ScrumSprintTransformer sprintTransformer) {
        this.sprintTransformer = sprintTransformer;
    }

    /**
     * Returns the first non-null of team velocity and global default, or else the fallback
     * constant, narrowed to float. For example, a null team velocity with a global default of 20.0
     * gives 20.0f, and a debug line is logged. Reaching the constant logs a warning.
     */
    protected float getVelocity(SchedulingTeam team, @Nullable Double globalDefaultVelocity) {
        Double teamVelocity = team.getVelocity();
        if (teamVelocity != null) {
            return teamVelocity.floatValue();
        }
        if (globalDefaultVelocity != null) {
            LOGGER.debug("use default velocity for team: %s", team);
            return globalDefaultVelocity.floatValue();
        }
        LOGGER.warn("no valid team and default velocity found - use fallback velocity");
        return (float) TransformationConstants.FALLBACK_VELOCITY;
    }

}
