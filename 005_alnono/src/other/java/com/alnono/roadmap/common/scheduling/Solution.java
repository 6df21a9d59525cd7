/*
 * Holds the latest scheduling result for one plan and computes it on a shared pool. solve()
 * cancels any running calculation, records the version being computed and submits a task that
 * transforms the plan into a problem, runs the solver and converts the schedule back. Only a task
 * that is still uninterrupted when it holds the lock may write plan, planSolution or error.
 * Readers take the same lock through withCurrentSolutionLock and getVersion, so they see the state
 * and the REST form of the solution together.
 */
package com.alnono.roadmap.common.scheduling;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSchedulingSolution;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSolutionState;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.common.scheduling.common.TimeTransformer;
import com.alnono.roadmap.common.scheduling.retrafo.IPlanSolution;
import com.alnono.roadmap.common.scheduling.retrafo.RoadmapToPlanSolutionTransformer;
import com.alnono.roadmap.common.scheduling.trafo.IRoadmapPlanningProblemTransformer;
import com.alnono.roadmap.common.scheduling.trafo.NoEstimatedWorkItemsDefinedException;
import com.alnono.roadmap.common.scheduling.trafo.RoadmapProblemTransformer;
import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblem;
import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblemDataSource;
import com.alnono.roadmap.scheduling.data.solution.IRoadmapSchedule;
import com.alnono.roadmap.scheduling.solver.IRoadmapPlanningProblemSolver;
import com.alnono.roadmap.scheduling.solver.RoadmapSolver;
import com.alnono.roadmap.scheduling.solver.SolverConfiguration;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents results of the scheduling algorithm.
 */
public class Solution {

    private static final Logger LOGGER = LoggerFactory.getLogger(Solution.class);

    /**
     * Guards future, plan, planSolution, error, transferableSolution and the version being
     * calculated; the worker thread takes it before it publishes anything.
     */
    private final Object lock = new Object();

    /**
     * The future this solution is locked against.
     */
    private Future<?> future;

    private IPlan plan;

    private IPlanSolution planSolution;

    private RestSchedulingSolution transferableSolution;

    private Exception error;

    /**
     * Version of the plan being computed; getVersion reports it only while no finished plan is
     * held. It is cleared on cancel.
     */
    private Long currentlyCalculatedPlanVersion;

    /**
     * Interrupts the running task, which notices through its interrupt checks. Because the task's
     * last check happens under this lock, a cancelled task cannot publish once cancel has
     * returned. Earlier results stay in place.
     */
    public void cancel() {
        synchronized (lock) {
            if (future != null) {
                LOGGER.info("[solution]\tCancelling...");
                future.cancel(true);
                future = null;
                currentlyCalculatedPlanVersion = null;
            }
        }
    }

    public void solve(final IPlan planToSolve) {
        // Taken before waiting for the lock, so the total time logged later includes that wait.
        final Long initTime = System.currentTimeMillis();
        LOGGER.info("[solution]\tWaiting for solution lock...");
        synchronized (lock) {
            // The lock is reentrant, so cancel can take it again from inside this block.
            cancel();

            // determine currently calculated plan version -> for External services to determine which plan's solution is
            // calculated right now
            currentlyCalculatedPlanVersion = planToSolve.getPlanVersion();
            LOGGER.info("[solution]\tStarting solution calculation...");
            // set task in future
            future = submitForSolving(planToSolve, initTime);
        }
    }

    private static ExecutorService getExecutorService() {
        return Context.getThreadPoolManager().executorService(Solution.class.getName(), 10);
    }

    private Future<?> submitForSolving(final IPlan planToSolve, final Long initTime) {
        return getExecutorService().submit(new Runnable() {

            @Override
            public void run() {

                try {
                    TimeTransformer timeTransformerForSolution = TimeTransformer.createFromPlan(planToSolve);

                    Long innerInnerInnerNow = System.currentTimeMillis();

                    // Checks between stages let a cancel stop the work before the next costly step
                    // instead of only after solving.
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException();
                    }

                    IRoadmapPlanningProblemTransformer roadmapTransformer = RoadmapProblemTransformer
                            .createInstance(timeTransformerForSolution);

                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException();
                    }

                    IRoadmapProblemDataSource problemDataSource = roadmapTransformer.createProblemDataSource(planToSolve);

                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException();
                    }

                    SolverConfiguration solverConfiguration = PlanSolverConfiguration
                            .createForPlan(planToSolve);

                    IRoadmapPlanningProblemSolver solver = RoadmapSolver.createInstance(solverConfiguration);

                    LOGGER.info("[solution]\tCreate solver:\t" + (System.currentTimeMillis() - innerInnerInnerNow) + "ms");

                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException();
                    }

                    Long innerNow = System.currentTimeMillis();
                    Optional<IRoadmapSchedule> result = solver.solveRoadmapPlanningProblem(problemDataSource);
                    final IPlanSolution convertedSolution;
                    // result.get() throws if the solver returned an absent schedule; that
                    // exception reaches the generic handler below and is stored as the error.
                    convertedSolution = convert(timeTransformerForSolution, planToSolve, result.get(), problemDataSource.getRoadmapProblem());

                    synchronized (lock) {

                        // here we need to check again because after synchronizing we might be cancelled
                        if (Thread.currentThread().isInterrupted()) {
                            throw new InterruptedException();
                        }

                        // Publishing replaces the result, clears error and future, and nulls the
                        // cached REST form so that it is rebuilt from the new solution.
                        planSolution = convertedSolution;
                        error = null;
                        future = null;
                        plan = planToSolve;

                        transferableSolution = null;
                    }

                    LOGGER.info("[solution]\tSolve:\t" + (System.currentTimeMillis() - innerNow) + "ms");
                    LOGGER.info("[solution]\tTotal:\t" + (System.currentTimeMillis() - initTime) + "ms");

                } catch (InterruptedException ex) {
                    LOGGER.info("Calculation cancelled.");
                } catch (NoEstimatedWorkItemsDefinedException ex) {
                    LOGGER.info("NoEstimatedWorkItemsDefinedException; trying to get lock to store error...");
                    synchronized (lock) {
                        if (Thread.currentThread().isInterrupted()) {
                            LOGGER.info("Calculation cancelled.");
                            return;
                        }
                        LOGGER.info("Got lock, plan solution is now empty");
                        planSolution = new EmptyPlanSolution(planToSolve); 
                        error = null;
                        future = null;
                        plan = planToSolve;

                        transferableSolution = null;

                    }
                } catch (Exception ex) {
                    LOGGER.error("Caught exception in scheduling algorithm", ex);
                    handleException(ex);
                }
            }

            // Stores the error and clears plan and solution, so getSolutionState reports ERROR and
            // getVersion falls back to currentlyCalculatedPlanVersion. It does nothing if this
            // task was cancelled in the meantime.
            private void handleException(Exception e) {
                synchronized (lock) {
                    if (Thread.currentThread().isInterrupted()) {
                        LOGGER.info("Calculation cancelled.");
                        return;
                    }
                    error = e;

                    plan = null;
                    planSolution = null;
                    transferableSolution = null;

                    future = null;
                }
            }
        });
    }
    
    /**
     * Maps the solver schedule back into plan terms with the same time transformer that built the
     * problem, and tags the result with the plan's version.
     */
    private static IPlanSolution convert(ITimeTransformer timeTransformer, IPlan plan, IRoadmapSchedule schedule,
            IRoadmapProblem problem) {
        RoadmapToPlanSolutionTransformer transformer = new RoadmapToPlanSolutionTransformer(timeTransformer);
        return transformer.transform(plan.getPlanVersion(), schedule, problem);
    }

    /**
     * Executes a callback function on a solution while it is locked against changing the solution.
     */
    public <T> T withCurrentSolutionLock(ISolutionCallback<T> execution) {
        // Both arguments are built under the lock, so the state and the solution given to the
        // callback come from the same result.
        synchronized (lock) {
            return execution.execute(getState(), getTransferableSolution());
        }
    }

    /**
     * While an earlier result is held, this reports that result's version even during a newer
     * calculation. With no plan it reports the version being computed, which is null after a
     * cancel.
     */
    public Long getVersion() {
        synchronized (lock) {
            if (plan != null) {
                return plan.getPlanVersion();
            } else {
                return currentlyCalculatedPlanVersion;
            }
        }
    }

    public IPlanSolution getPlanSolution() {
        return planSolution;
    }

    /**
     * Built on first request from plan and planSolution and cached until the next publish or error
     * clears it; null when either is missing. Callers hold the lock.
     */
    private RestSchedulingSolution getTransferableSolution() {
        if (transferableSolution == null && plan != null && planSolution != null) {
            transferableSolution = RestSchedulingSolution.from(plan, planSolution);
        }
        return transferableSolution;
    }

    /**
     * For ERROR the message falls back to the exception's simple class name, or to a fixed text
     * when no exception is stored.
     */
    private RestSolutionState getState() {
        final SolutionState solutionState = getSolutionState();

        final RestSolutionState state;

        if (solutionState == SolutionState.ERROR) {
            final String errorString;

            if (error != null) {
                if (error.getMessage() != null) {
                    errorString = error.getMessage();
                } else {
                    errorString = error.getClass().getSimpleName();
                }
            } else {
                errorString = "Unknown error";
            }

            state = new RestSolutionState(getVersion(), solutionState, errorString, error);
        } else {
            state = new RestSolutionState(getVersion(), solutionState);
        }

        return state;
    }

    /**
     * Order matters: a running calculation reads IN_PROGRESS even when an earlier result exists.
     * Publishing clears error and error handling clears planSolution, so the DONE and ERROR checks
     * never both match.
     */
    private SolutionState getSolutionState() {
        if (future != null) {
            return SolutionState.IN_PROGRESS;
        }

        if (planSolution != null) {
            return SolutionState.DONE;
        }

        if (error != null) {
            return SolutionState.ERROR;
        }

        return SolutionState.UNKNOWN;
    }
}
