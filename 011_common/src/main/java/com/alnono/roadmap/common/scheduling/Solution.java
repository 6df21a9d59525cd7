/*
 * Keeps the latest scheduling result for a plan and recomputes it on a background thread. solve
 * cancels any running job, records the requested plan version and submits a task. The task builds
 * a time transformer, turns the plan into a solver problem, runs the solver and converts the
 * schedule back into a plan solution. The caller threads and the worker share the mutable fields
 * and write them under one lock. The worker publishes a result, an empty solution or an error only
 * if it was not interrupted. Readers go through withCurrentSolutionLock, which derives a state and
 * a cached REST form from these fields.
 */
package com.alnono.roadmap.common.scheduling;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.plans.ISchedulingPlan;
import com.alnono.roadmap.common.extensions.features.FeatureExtension;
import com.alnono.roadmap.common.extensions.threading.ThreadPoolExtension;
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

public class Solution
{
    private static final Log LOGGER = Log.with(Solution.class);

    /**
     * Guards every field below. Java monitors are reentrant, so solve can call cancel while
     * already holding it.
     */
    private final Object lock = new Object();
    /**
     * Non-null only while a submitted job has not yet published, and that alone makes the state
     * IN_PROGRESS.
     */
    private Future<?> future;
    private IPlan plan;
    private IPlanSolution planSolution;
    private RestSchedulingSolution transferableSolution;
    private Exception error;
    /**
     * getVersion falls back to this while no plan is published, for example during the first run
     * or after an error cleared plan.
     */
    private Long currentlyCalculatedPlanVersion;

    public Solution()
    {
    }

    public void cancel()
    {
        synchronized (lock)
        {
            if (future != null)
            {
                LOGGER.info("[solution]\tCancelling...");
                // Interruption sets the worker's flag, which the task polls between steps and
                // again under the lock before it writes.
                future.cancel(true);
                future = null;
                currentlyCalculatedPlanVersion = null;
            }
        }
    }

    public void solve(final ISchedulingPlan planToSolve, ThreadPoolExtension threadPoolExtension, FeatureExtension featureExtension)
    {
        final Long initTime = System.currentTimeMillis();
        LOGGER.info("[solution]\tWaiting for solution lock...");
        synchronized (lock)
        {
            // Cancelling first means an earlier task that has not published finds itself
            // interrupted and discards its result.
            cancel();
            this.currentlyCalculatedPlanVersion = planToSolve.getPlanVersion();
            LOGGER.info("[solution]\tStarting solution calculation...");
            future = submitForSolving(planToSolve, initTime, threadPoolExtension, featureExtension);
        }
    }

    private static ExecutorService getExecutorService(ThreadPoolExtension threadPoolExtension)
    {
        return threadPoolExtension.executorService(Solution.class.getName(), 10);
    }

    private Future<?> submitForSolving(final ISchedulingPlan planToSolve, final Long initTime, ThreadPoolExtension threadPoolExtension, final FeatureExtension featureExtension)
    {
        return getExecutorService(threadPoolExtension).submit(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    TimeTransformer timeTransformerForSolution = TimeTransformer.createFromPlan(planToSolve);
                    Long now = System.currentTimeMillis();

                    // These checks let a cancelled job stop between the expensive setup steps.
                    // Throwing InterruptedException routes it to the quiet cancellation branch.
                    if (Thread.currentThread().isInterrupted())
                    {
                        throw new InterruptedException();
                    }

                    IRoadmapPlanningProblemTransformer roadmapTransformer = RoadmapProblemTransformer.createInstance(timeTransformerForSolution, featureExtension);

                    if (Thread.currentThread().isInterrupted())
                    {
                        throw new InterruptedException();
                    }

                    IRoadmapProblemDataSource problemDataSource = roadmapTransformer.createProblemDataSource(planToSolve);

                    if (Thread.currentThread().isInterrupted())
                    {
                        throw new InterruptedException();
                    }

                    SolverConfiguration solverConfiguration = PlanSolverConfiguration.createForPlan(planToSolve);
                    IRoadmapPlanningProblemSolver solver = RoadmapSolver.createInstance(solverConfiguration);

                    LOGGER.info("[solution]\tCreate solver:\t" + (System.currentTimeMillis() - now) + "ms");

                    if (Thread.currentThread().isInterrupted())
                    {
                        throw new InterruptedException();
                    }

                    now = System.currentTimeMillis();
                    Optional<IRoadmapSchedule> result = solver.solveRoadmapPlanningProblem(problemDataSource);
                    // If the solver returns an absent Optional, Guava's get throws
                    // IllegalStateException, which the generic catch stores as an error.
                    IPlanSolution convertedSolution = convert(timeTransformerForSolution, planToSolve, result.get(), problemDataSource.getRoadmapProblem());

                    synchronized (lock)
                    {
                        // cancel may run while the solver is busy, so this final check under the
                        // lock keeps a stale result from replacing the state of a newer solve.
                        if (Thread.currentThread().isInterrupted())
                        {
                            throw new InterruptedException();
                        }
                        // Clearing future makes the state DONE, and dropping the cached REST form
                        // makes the next read rebuild it from the new plan and solution.
                        planSolution = convertedSolution;
                        error = null;
                        future = null;
                        plan = planToSolve;
                        transferableSolution = null;
                    }
                    LOGGER.info("[solution]\tSolve:\t" + (System.currentTimeMillis() - now) + "ms");
                    LOGGER.info("[solution]\tTotal:\t" + (System.currentTimeMillis() - initTime) + "ms");
                }
                catch (InterruptedException ex)
                {
                    LOGGER.info("Calculation cancelled.");
                }
                catch (NoEstimatedWorkItemsDefinedException ex)
                {
                    // A plan without estimated work items is published as an empty solution, so
                    // the state reads DONE with no assignments rather than ERROR.
                    LOGGER.info("NoEstimatedWorkItemsDefinedException; trying to get lock to store error...");
                    synchronized (lock)
                    {
                        if (Thread.currentThread().isInterrupted())
                        {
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
                }
                catch (Exception ex)
                {
                    LOGGER.error("Caught exception in scheduling algorithm", ex);
                    handleException(ex);
                }
            }

            private void handleException(Exception e)
            {
                synchronized (lock)
                {
                    // An interrupted worker drops its failure, so a cancellation or a newer solve
                    // is not reported as an error.
                    if (Thread.currentThread().isInterrupted())
                    {
                        return;
                    }
                    error = e;
                    // planSolution is checked before error, so it is cleared to make the state
                    // ERROR rather than an older DONE. getVersion then uses the recorded
                    // calculation version.
                    plan = null;
                    planSolution = null;
                    future = null;
                    transferableSolution = null;
                }
            }
        });
    }

    private static IPlanSolution convert(ITimeTransformer timeTransformer, IPlan plan, IRoadmapSchedule schedule, IRoadmapProblem problem)
    {
        RoadmapToPlanSolutionTransformer transformer = new RoadmapToPlanSolutionTransformer(timeTransformer);
        return transformer.transform(plan.getPlanVersion(), schedule, problem);
    }

    /**
     * The lock stays held while the state and the REST solution are computed and while the
     * callback runs, so the callback sees a pair that no worker changes midway.
     */
    public <T> T withCurrentSolutionLock(ActiveObjectsUtilities ao, ISolutionCallback<T> execution)
    {
        synchronized (lock)
        {
            return execution.execute(getState(ao), getTransferableSolution());
        }
    }

    /**
     * Returns null when no plan is published and cancel has cleared the recorded version.
     */
    public Long getVersion()
    {
        if (plan != null)
        {
            return plan.getPlanVersion();
        }
        else
        {
            return currentlyCalculatedPlanVersion;
        }
    }

    public IPlanSolution getPlanSolution()
    {
        return planSolution;
    }

    private RestSchedulingSolution getTransferableSolution()
    {
        // Needs both plan and planSolution. In IN_PROGRESS with an earlier result present it
        // returns that earlier solution, and in ERROR or UNKNOWN it stays null.
        if (transferableSolution == null && plan != null && planSolution != null)
        {
            transferableSolution = RestSchedulingSolution.from(plan, planSolution);
        }
        return transferableSolution;
    }

    /**
     * Only ERROR carries a message and the exception. The message is the exception's own, else its
     * simple class name, so a bare NullPointerException yields "NullPointerException".
     */
    private RestSolutionState getState(ActiveObjectsUtilities activeObjectsUtilities)
    {
        RestSolutionState state;
        SolutionState solutionState = getSolutionState();
        if (solutionState == SolutionState.ERROR)
        {
            String errorString;
            if (error != null)
            {
                if (error.getMessage() != null)
                {
                    errorString = error.getMessage();
                }
                else
                {
                    errorString = error.getClass().getSimpleName();
                }
            }
            else
            {
                errorString = "Unknown error";
            }
            state = new RestSolutionState(activeObjectsUtilities, getVersion(), solutionState, errorString, error);
        }
        else
        {
            state = new RestSolutionState(getVersion(), solutionState);
        }

        return state;
    }

    private SolutionState getSolutionState()
    {
        // A running job outranks an older result, which outranks an error, so a new solve reports
        // IN_PROGRESS while the previous solution is still readable.
        if (future != null)
        {
            return SolutionState.IN_PROGRESS;
        }
        else if (planSolution != null)
        {
            return SolutionState.DONE;
        }
        else if (error != null)
        {
            return SolutionState.ERROR;
        }
        else
        {
            return SolutionState.UNKNOWN;
        }
    }

}
