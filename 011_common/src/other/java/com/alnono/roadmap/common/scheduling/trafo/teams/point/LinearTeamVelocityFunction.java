/*
 * Gives a team's velocity per sprint index by delegating to a PositiveLinearFunction built from a
 * velocity and an increment.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.point;

import com.atlassian.pocketknife.api.logging.Log;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.util.function.PositiveLinearFunction;

import javax.annotation.concurrent.Immutable;

@Immutable
public class LinearTeamVelocityFunction
        implements ITeamVelocityFunction
{

    private static final Log LOGGER = Log.with(LinearTeamVelocityFunction.class);
    private final PositiveLinearFunction function;

    private LinearTeamVelocityFunction(PositiveLinearFunction function) {this.function = function;}

    /**
     * Both queries delegate to the wrapped function, so its construction arguments alone decide
     * every result.
     */
    @Override
    public double getVelocity(int sprintIndex) {return function.getAt(sprintIndex);}

    @Override
    public boolean isPositiveEnding() {return function.isPositiveEnding();}

    // creation
    public static LinearTeamVelocityFunction createInstance(ITeam team, float velocity) {
        // Reads the team's incremental adjustment, with null becoming 0, then defers to the
        // two-argument factory.
        LOGGER.debug("create instance for team: {}", team);

        float increment = getIncrement(team.getIncrementalAdjustment());
        return createInstance(velocity, increment);
    }

    private static float getIncrement(Double increment) {
        if (increment == null) { return 0.0f; }

        return increment.floatValue();
    }

    public static LinearTeamVelocityFunction createInstance(float velocity, float increment) {
        // Velocity and increment are passed through unchanged, e.g. 30 and 2 build the function
        // from exactly 30 and 2.
        PositiveLinearFunction positiveLinearFunction = new PositiveLinearFunction(velocity, increment);
        LinearTeamVelocityFunction instance = new LinearTeamVelocityFunction(positiveLinearFunction);

        LOGGER.debug("created instance: {}", instance);
        return instance;
    }
}
