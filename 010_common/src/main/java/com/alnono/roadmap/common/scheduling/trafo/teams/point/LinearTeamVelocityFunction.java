/*
 * Wraps a PositiveLinearFunction as the team velocity per slot. getVelocity and isPositiveEnding
 * delegate to it. The static factories build it from a start velocity and an increment, given
 * either directly or through the team's incremental adjustment.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.point;

import com.atlassian.pocketknife.api.logging.Log;
import com.alnono.roadmap.common.data.entities.people.SchedulingTeam;
import com.alnono.util.function.PositiveLinearFunction;

import javax.annotation.concurrent.Immutable;

/**
 * Team velocity that changes linearly from slot to slot by the team's
 * incremental adjustment.
 */
@Immutable
public class LinearTeamVelocityFunction implements ITeamVelocityFunction {

	private static final Log LOGGER = Log.with(LinearTeamVelocityFunction.class);

	private final PositiveLinearFunction function;

	private LinearTeamVelocityFunction(final PositiveLinearFunction function) {
		this.function = function;
	}

	@Override
	public float getVelocity(final int slotIndex) {
		return function.getAt(slotIndex);
	}

	@Override
	public boolean isPositiveEnding() {
		return function.isPositiveEnding();
	}

	/**
	 * Only the increment comes from the team; the start velocity comes from the caller. For
	 * example, a velocity of 20 and an adjustment of 2.5 give a function built from (20, 2.5).
	 */
	public static LinearTeamVelocityFunction createInstance(final SchedulingTeam team, final float velocity) {
		LOGGER.debug("create instance for team: %s", team);
		float increment = getIncrement(team.getIncrementalAdjustment());
		return createInstance(velocity, increment);
	}

	private static float getIncrement(final Double increment) {
		// A missing adjustment counts as an increment of 0 and is then passed on like any other
		// value.
		if (increment == null) {
			return 0;
		}

		return increment.floatValue();
	}

	public static LinearTeamVelocityFunction createInstance(final float velocity, final float increment) {
		PositiveLinearFunction positiveLinearFunction = new PositiveLinearFunction(velocity, increment);
		LinearTeamVelocityFunction instance = new LinearTeamVelocityFunction(positiveLinearFunction);
		LOGGER.debug("created instance: %s", instance);
		return instance;
	}
}
