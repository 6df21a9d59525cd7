/*
 * Runs one scheduling calculation for a plan on a pooled thread and holds its outcome. calculate
 * submits a task that builds a CalculationProcess, executes it and stores either the solution or
 * the caught exception under lock. The latch it returns is released when the task ends or when
 * cancel is called. A calculation can be started only once and cancelled only after it has
 * started. Readers see the state and solution together through withCurrentSolutionLock, and the
 * state is derived from which of solution, error and future are set.
 */
package com.alnono.roadmap.common.scheduling;

import com.atlassian.pocketknife.api.logging.Log;
import com.alnono.roadmap.common.data.entities.plans.SchedulingPlan;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSchedulingSolution;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSchedulingSolutionFactory;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSolutionState;
import com.alnono.roadmap.common.rest.exceptions.ServerInfoProvider;
import com.alnono.roadmap.common.scheduling.remote.RemoteStatusException;
import com.alnono.roadmap.common.scheduling.trafo.NoEstimatedWorkItemsDefinedException;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class Calculation
{

    private final static Log LOGGER = Log.with(Calculation.class);

    /**
     * Guards future, latch, transferableSolution and error, which are written by both the
     * calculating thread and callers.
     */
    private final Object lock = new Object();

    private final String calculationId;

    private final CalculationExecutor calculationExecutor;

    private final CalculationProcessProvider calculationProcessProvider;

    private final SchedulingPlan plan;

    private final CalculationVitalityHandler vitalityHandler;

    private Future<?> future;

    private RestSchedulingSolution transferableSolution;

    private Exception error;

    /**
     * Set once by calculate; counted down either by the task when it finishes or by cancel, so
     * waiters are released in both cases.
     */
    private CountDownLatch latch;

    public Calculation(CalculationExecutor calculationExecutor,
            CalculationProcessProvider calculationProcessProvider, CalculationVitalityHandler vitalityHandler, SchedulingPlan plan)
    {
        this(UUID.randomUUID().toString(), calculationExecutor, calculationProcessProvider, vitalityHandler, plan);
    }

    public Calculation(String calculationId, CalculationExecutor calculationExecutor,
            CalculationProcessProvider calculationProcessProvider, CalculationVitalityHandler vitalityHandler, SchedulingPlan plan)
    {
        this.calculationId = calculationId;
        this.calculationExecutor = calculationExecutor;
        this.calculationProcessProvider = calculationProcessProvider;
        this.plan = plan;
        this.vitalityHandler = vitalityHandler;
    }

    /**
     * Throws IllegalStateException on a second call. Holding the lock while submitting means
     * cancel sees either no future at all or both future and latch set.
     */
    public CountDownLatch calculate()
    {
        long threadStartTime = System.currentTimeMillis();
        LOGGER.info("[solution]\tWaiting for solution lock...");
        // The task counts down this local reference, which is the same object stored in the latch
        // field.
        final CountDownLatch latch = new CountDownLatch(1);
        synchronized (lock)
        {
            if (this.future != null)
            {
                throw new IllegalStateException("Calculation has already been started.");
            }
            this.latch = latch;
            LOGGER.info("[solution]\tStarting solution calculation...");
            ExecutorService executorService = this.calculationExecutor.get();

            this.future = executorService.submit(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // The long-running work happens outside the lock, so state queries and
                        // cancel are not blocked while the plan is being solved.
                        CalculationProcess calculationProcess = calculationProcessProvider.create(plan, calculationId, vitalityHandler);
                        CalculationResult result = calculationProcess.execute();
                        synchronized (lock)
                        {
                            // cancel interrupts while holding the same lock, so this check always
                            // runs either before that cancel or after any interrupt it sent, never
                            // between the interrupt and the store.
                            Threading.testInterrupted();
                            transferableSolution = result.getResult();
                        }
                    }
                    catch (InterruptedException ex)
                    {
                        // nothing is stored if the thread was interrupted
                        LOGGER.info("Calculation cancelled.");
                    }
                    catch (NoEstimatedWorkItemsDefinedException ex)
                    {
                        // A plan with no estimated work items is reported as DONE with an empty
                        // solution rather than as ERROR.
                        LOGGER.info("NoEstimatedWorkItemsDefinedException; trying to get lock to store empty solution...");
                        synchronized (lock)
                        {
                            LOGGER.info("Got lock, plan solution is now empty");
                            transferableSolution = RestSchedulingSolutionFactory.create(plan, new EmptyPlanSolution(plan), null);
                        }
                    }
                    catch (RemoteStatusException ex)
                    {
                        // Kept apart from the general handler because getState returns this
                        // exception's own solution state instead of building one from its message.
                        LOGGER.error("Caught remote exception in scheduling algorithm", ex);
                        synchronized (lock)
                        {
                            error = ex;
                        }
                    } catch (Exception ex)
                    {
                        LOGGER.error("Caught exception in scheduling algorithm", ex);
                        synchronized (lock)
                        {
                            error = ex;
                        }
                    }

                    // Reached after the task completes or after any Exception has been handled, so
                    // a waiter on the latch is released on every one of these paths.
                    latch.countDown();
                }

            });
        }

        return latch;

    }

    /**
     * future.cancel(true) interrupts the running task, and counting down the latch releases
     * waiters even if the task never reaches its own countDown; a second countDown on a released
     * latch has no effect.
     */
    public void cancel()
    {
        synchronized (lock)
        {
            if (this.future == null)
            {
                throw new IllegalStateException("Calculation has not yet been started.");
            }
            this.future.cancel(true);
            this.latch.countDown();
        }

    }

    /**
     * The state and the solution are read under one lock hold, so the callback never pairs a DONE
     * state with a missing solution; getTransferableSolution re-enters the same lock.
     */
    public <T> T withCurrentSolutionLock(ServerInfoProvider serverInfoProvider, ISolutionCallback<T> execution)
    {
        synchronized (lock)
        {
            return execution.execute(getState(serverInfoProvider), getTransferableSolution());
        }
    }

    public Long getSchedulingVersion()
    {
        return plan.getSchedulingVersion();
    }

    public RestSchedulingSolution getTransferableSolution()
    {
        synchronized (lock)
        {
            return transferableSolution;
        }
    }

    /**
     * Only called with the lock held. For ERROR the text is the exception message, or its simple
     * class name when the message is null, so a NullPointerException without a message is reported
     * as "NullPointerException".
     */
    private RestSolutionState getState(ServerInfoProvider serverInfoProvider)
    {
        RestSolutionState state;
        CalculationState calculationState = getSolutionState();
        if (calculationState == CalculationState.ERROR)
        {
            String errorString;
            if (error != null)
            {
                if (error instanceof RemoteStatusException)
                {
                    return ((RemoteStatusException)error).getSolutionState();
                }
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
            state = new RestSolutionState(serverInfoProvider, getSchedulingVersion(), calculationState, errorString, error);
        }
        else
        {
            state = new RestSolutionState(getSchedulingVersion(), calculationState);
        }
        return state;
    }

    /**
     * The solution takes precedence over the error. After cancel with no result stored, future is
     * still set, so the state reads IN_PROGRESS. UNKNOWN appears only before calculate has been
     * called.
     */
    private CalculationState getSolutionState()
    {
        if (transferableSolution != null)
        {
            return CalculationState.DONE;
        }
        else
        {
            if (error != null)
            {
                return CalculationState.ERROR;
            }
            else if (future != null)
            {
                return CalculationState.IN_PROGRESS;
            }
        }

        return CalculationState.UNKNOWN;
    }

    public String getCalculationId()
    {
        return calculationId;
    }

    public Future<?> getFuture()
    {
        return future;
    }
}
