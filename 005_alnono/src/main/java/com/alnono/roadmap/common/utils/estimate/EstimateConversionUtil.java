package com.alnono.roadmap.common.utils.estimate;

import com.alnono.roadmap.common.data.entities.plans.IPlanConfiguration;
import com.alnono.roadmap.common.data.entities.plans.PlanningUnit;

/**
 * Converts time estimates of the issue tracker (seconds) into the planning unit of a plan.
 */
public final class EstimateConversionUtil {

	private static final double SECONDS_PER_HOUR = 3600;
	/**
	 * Hours of a day where the plan gives none, as elsewhere in the program.
	 */
	private static final double DEFAULT_HOURS_PER_DAY = 8;

	private EstimateConversionUtil() {
	}

	/**
	 * @return the factor that turns seconds into the planning unit, e.g. 1/3600 for hours; there is
	 *         none for story points (IllegalArgumentException)
	 */
	public static double getCoefficient(PlanningUnit planningUnit, double hoursPerDay) {
		switch (planningUnit) {
			case DAYS:
				return 1 / (hoursPerDay * SECONDS_PER_HOUR);
			case HOURS:
				return 1 / SECONDS_PER_HOUR;
			default:
				throw new IllegalArgumentException("No time conversion for planning unit '" + planningUnit + "'.");
		}
	}

	public static double getCoefficient(IPlanConfiguration planConfiguration) {
		return getCoefficient(PlanningUnit.from(planConfiguration.getPlanningUnit()), DEFAULT_HOURS_PER_DAY);
	}
}
