package com.alnono.roadmap.scheduling.data.solution;

public enum WarningType {

	/*
	 * Ignores dependencies to items that have already been realized or that are
	 * already ranked higher IN THE SAME PROJECT. When scheduling multiple
	 * projects, this can also be a target-contradicting goal.
	 */
	DependenciesIgnored("dependencies-ignored"),

	/*
	 * Not all work could be scheduled
	 */
	NotFullyScheduled("not-fully-scheduled"),

	/*
	 * Sprint boundaries where exceeded
	 */
	SprintExceeded("sprint-exceeded"),

	/*
	 * Planing horizon was reached what means that at least one item may not be
	 * fully scheduled.
	 */
	PlanningHorizonReached("horizon-reached"),

	/*
	 * One or more constraints (release dates, due dates, earliest starts)
	 * provide constraints that could not be considered and therefore a solution
	 * was emitted that is inconsistent with such a constraint
	 */
	ReleaseShift("release-shifted"),

	/*
	 * An earliest start was ignored
	 */
	EarliestStartIgnored("earliest-start-ignored"),

	/*
	 * Some item is assigned to a specific resource slot for too much
	 */
	Overbooked("overbooked");

	/**
	 * toString returns this code rather than the constant name, so ReleaseShift prints
	 * "release-shifted". Changing a code changes every string built through toString.
	 */
	private final String code;

	private WarningType(String code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return code;
	}
}
