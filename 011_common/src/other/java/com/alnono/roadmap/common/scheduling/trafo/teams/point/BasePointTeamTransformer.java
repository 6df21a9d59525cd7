/*
 * Shared base for point-based team transformers, adding to the scrum base a velocity lookup with
 * fallbacks.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.point;

import com.atlassian.pocketknife.api.logging.Log;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.WorkDayPresenceFunction;
import com.alnono.roadmap.common.scheduling.trafo.teams.scrum.BaseScrumTeamTransformer;

import javax.annotation.Nullable;

abstract class BasePointTeamTransformer
        extends BaseScrumTeamTransformer
{

    private static final Log LOGGER = Log.with(BasePointTeamTransformer.class);

    BasePointTeamTransformer(ITimeTransformer timeTransformer) {
        super(timeTransformer);
    }

    BasePointTeamTransformer(WorkDayPresenceFunction workDayPresenceFunction) {
        super(workDayPresenceFunction);
    }

    /**
     * Precedence is the team's own velocity, then the plan-wide default, then a fixed 40 with a
     * warning. For example, a team without a velocity and a default of 25 gets 25.0, and with
     * neither set it gets 40.0.
     */
    protected float getVelocity(ITeam team, @Nullable Double globalDefaultVelocity) {
        Double teamVelocity = team.getVelocity();

        if (teamVelocity != null) {
            return (float) teamVelocity.doubleValue();
        }
        else if (globalDefaultVelocity != null) {
            LOGGER.debug("use default velocity for team: {}", team);
            return globalDefaultVelocity.floatValue();
        }
        else {
            LOGGER.warn("no valid team and default velocity found - use fallback velocity");
            return 40.0f;
        }
    }
}
