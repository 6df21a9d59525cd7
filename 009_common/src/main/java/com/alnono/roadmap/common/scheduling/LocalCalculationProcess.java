/*
 * Computes a schedule on the current thread. It converts the plan into a solver problem using a
 * time transformer built from the plan, runs the solver, and converts the resulting schedule back
 * through the same time transformer. The result is wrapped as a REST solution with timing
 * metadata. Interrupt checks between stages let a cancelled calculation stop at the next stage
 * boundary instead of running to the end.
 */
package com.alnono.roadmap.common.scheduling;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.plans.SchedulingPlan;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSchedulingSolution;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSchedulingSolutionFactory;
import com.alnono.roadmap.common.scheduling.common.SchedulingFeatureSettings;
import com.alnono.roadmap.common.scheduling.common.TimeTransformer;
import com.alnono.roadmap.common.scheduling.retrafo.IPlanSolution;
import com.alnono.roadmap.common.scheduling.retrafo.RoadmapToPlanSolutionTransformer;
import com.alnono.roadmap.common.scheduling.trafo.IRoadmapPlanningProblemTransformer;
import com.alnono.roadmap.common.scheduling.trafo.RoadmapProblemTransformer;
import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblemDataSource;
import com.alnono.roadmap.scheduling.data.solution.IRoadmapSchedule;
import com.alnono.roadmap.scheduling.solver.IRoadmapPlanningProblemSolver;
import com.alnono.roadmap.scheduling.solver.RoadmapSolver;
import com.alnono.roadmap.scheduling.solver.SolverConfiguration;

public class LocalCalculationProcess implements CalculationProcess {

	private final static Log LOGGER = Log.with(LocalCalculationProcess.class);
	
	private final SchedulingPlan schedulingPlan;
	private final String calculationId;
	private final SchedulingFeatureSettings features;
	private final CalculationVitalityHandler vitalityHandler;

	public LocalCalculationProcess(SchedulingPlan schedulingPlan, String calculationId, SchedulingFeatureSettings features, CalculationVitalityHandler vitalityHandler) {
		this.schedulingPlan = schedulingPlan;
		this.calculationId = calculationId;
		this.features = features;
		this.vitalityHandler = vitalityHandler;
	}

	@Override
	public CalculationResult execute() throws Exception {
		CalculationResult retVal;
		
		long t1 = System.currentTimeMillis();
		// One transformer serves both directions, so times in the solution line up with those in
		// the problem.
		TimeTransformer timeTransformerForSolution = TimeTransformer.createFromPlan(schedulingPlan);
		
		Threading.testInterrupted();
		IRoadmapPlanningProblemTransformer roadmapTransformer = RoadmapProblemTransformer.createInstance(timeTransformerForSolution, features);
		
		Threading.testInterrupted();
		IRoadmapProblemDataSource problemDataSource = roadmapTransformer.createProblemDataSource(schedulingPlan);
		
		Threading.testInterrupted();
		SolverConfiguration solverConfiguration = PlanSolverConfiguration.createForPlan(schedulingPlan);
		
		// The solver receives the vitality handler wrapped together with this calculation's id.
		IRoadmapPlanningProblemSolver solver = RoadmapSolver.createInstance(solverConfiguration, new CaclulationStateVitalityWrapper(vitalityHandler, calculationId));
		
		Threading.testInterrupted();
		// Covers everything from t1 up to solver creation: the time transformer, the problem
		// transformation and the solver configuration.
		long solverCreationTime = (System.currentTimeMillis() - t1);
		LOGGER.info("[process]\tCreate solver:\t" + solverCreationTime + "ms");
		long t2 = System.currentTimeMillis();
		Optional<IRoadmapSchedule> result = solver.solveRoadmapPlanningProblem(problemDataSource);
		
		RoadmapToPlanSolutionTransformer transformer = new RoadmapToPlanSolutionTransformer(timeTransformerForSolution);
		
		// Guava's Optional.get() throws IllegalStateException when the solver returned no
		// schedule, and Calculation records that as an ERROR state.
		IPlanSolution convertedSolution = transformer.transform(schedulingPlan.getSchedulingVersion(), result.get(), problemDataSource.getRoadmapProblem());
		
		Threading.testInterrupted();
		RestSchedulingSolution solution = RestSchedulingSolutionFactory.create(schedulingPlan, convertedSolution, problemDataSource.getRoadmapProblem());
		
		// Measured from t2, so it also covers back-transformation and REST conversion: 900 ms of
		// solving plus 100 ms of conversion is logged and stored as 1000 ms.
		long solveTime = (System.currentTimeMillis() - t2);
		LOGGER.info("[process]\tCreate solve:\t" + solveTime + "ms");
		solution.setMetaData(solverCreationTime, solveTime);
		
		// Carries the calculation id and both timings so Calculation can log them next to its own
		// measurements.
		retVal = new CalculationResult.Impl(calculationId, solution, solverCreationTime, solveTime);
		
		return retVal;
	}
	
}
