/*
 * Carries what one calculation process hands back: the calculation id, the solution and two
 * timings. Impl stores the four constructor values and returns them unchanged. Nothing here
 * measures time or substitutes a value, so the caller that builds the result supplies the timings,
 * including any unknown marker.
 */
package com.alnono.roadmap.common.scheduling;

import com.alnono.roadmap.common.rest.entities.scheduling.RestSchedulingSolution;

/**
 * The solution of one calculation process with its timings in milliseconds (-1 when unknown).
 */
public interface CalculationResult {

	String getCalculationId();

	RestSchedulingSolution getResult();

	long getSolverCreationTime();

	long getSolveTime();

	/**
	 * All fields are final. The solution object is shared with the caller, not copied.
	 */
	class Impl implements CalculationResult {

		private final String calculationId;
		private final RestSchedulingSolution result;
		private final long solverCreationTime;
		private final long solveTime;

		public Impl(String calculationId, RestSchedulingSolution result, long solverCreationTime, long solveTime) {
			this.calculationId = calculationId;
			this.result = result;
			this.solverCreationTime = solverCreationTime;
			this.solveTime = solveTime;
		}

		@Override
		public String getCalculationId() {
			return calculationId;
		}

		@Override
		public RestSchedulingSolution getResult() {
			return result;
		}

		@Override
		public long getSolverCreationTime() {
			return solverCreationTime;
		}

		@Override
		public long getSolveTime() {
			return solveTime;
		}
	}
}
