/*
 * Runs a scheduling calculation inside this JVM. execute turns the plan into a solver problem
 * using a time transformer built from the plan and configures and runs the roadmap solver. It then
 * converts the resulting schedule back into a plan solution with the same transformer and wraps
 * that in a REST solution. Between stages it calls Threading.testInterrupted, so a cancelled
 * calculation can stop before the next stage begins.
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
import com.alnono.roadmap.common.scheduling.trafo.NoEstimatedWorkItemsDefinedException;
import com.alnono.roadmap.common.scheduling.trafo.RoadmapProblemTransformer;
import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblemDataSource;
import com.alnono.roadmap.scheduling.data.solution.IRoadmapSchedule;
import com.alnono.roadmap.scheduling.solver.IRoadmapPlanningProblemSolver;
import com.alnono.roadmap.scheduling.solver.RoadmapSolver;
import com.alnono.roadmap.scheduling.solver.SolverConfiguration;
import com.alnono.util.graph.CyclesDetectedException;

public class LocalCalculationProcess implements CalculationProcess {

	private static final Log LOGGER = Log.with(LocalCalculationProcess.class);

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
	public CalculationResult execute() throws InterruptedException, NoEstimatedWorkItemsDefinedException, CyclesDetectedException {
		// One transformer serves both directions, so times converted back from the solution match
		// those given to the solver.
		TimeTransformer timeTransformerForSolution = TimeTransformer.createFromPlan(schedulingPlan);
		// Taken after the transformer is built, so the logged create time covers only problem
		// transformation and solver setup.
		Long now = System.currentTimeMillis();

		CalculationResult retVal;

		Threading.testInterrupted();
		IRoadmapPlanningProblemTransformer roadmapTransformer = RoadmapProblemTransformer.createInstance(timeTransformerForSolution, features);
		Threading.testInterrupted();
		IRoadmapProblemDataSource problemDataSource = roadmapTransformer.createProblemDataSource(schedulingPlan);

		Threading.testInterrupted();
		SolverConfiguration solverConfiguration = PlanSolverConfiguration.createForPlan(schedulingPlan);
		// The solver receives the vitality handler wrapped together with this calculation's id.
		IRoadmapPlanningProblemSolver solver = RoadmapSolver.createInstance(solverConfiguration, new CaclulationStateVitalityWrapper(vitalityHandler, calculationId));

		LOGGER.info("[solution]\tCreate solver:\t" + (System.currentTimeMillis() - now) + "ms");

		Threading.testInterrupted();

		now = System.currentTimeMillis();

		// This method runs no interrupt check while the solver runs; the next check comes after
		// conversion.
		Optional<IRoadmapSchedule> result = solver.solveRoadmapPlanningProblem(problemDataSource);

		RoadmapToPlanSolutionTransformer transformer = new RoadmapToPlanSolutionTransformer(timeTransformerForSolution);
		// get() requires the solver to return a schedule; an absent result makes Optional throw
		// IllegalStateException, which Calculation records as an error.
		IPlanSolution convertedSolution = transformer.transform(schedulingPlan.getPlanVersion(), result.get(), problemDataSource.getRoadmapProblem());

		Threading.testInterrupted();
		// The same roadmap problem feeds both conversion steps.
		RestSchedulingSolution solution = RestSchedulingSolutionFactory.create(schedulingPlan, convertedSolution, problemDataSource.getRoadmapProblem());
		retVal = new CalculationResult.Impl(calculationId, solution, -1L, -1L);

		return retVal;
	}

}
