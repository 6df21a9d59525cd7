/*
 * Runs one scheduling calculation for a plan on a background executor and keeps its outcome,
 * either a solution or an exception, for later readers. calculate() submits a task that builds a
 * process from the provider, executes it and stores the result. cancel(), isCancelled() and the
 * getters read or change the same fields under one lock. The reported state is derived from which
 * of solution, error and future are set rather than stored separately. cancel() requires
 * calculate() to have run first unless a solution is already present.
 */
package com.alnono.roadmap.common.scheduling;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.plans.SchedulingPlan;
import com.alnono.roadmap.common.extensions.analytics.CalculationAnalytics;
import com.alnono.roadmap.common.extensions.analytics.PlanProperties;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSchedulingSolution;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSchedulingSolutionFactory;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSolutionState;
import com.alnono.roadmap.common.rest.exceptions.ServerInfoProvider;
import com.alnono.roadmap.common.scheduling.remote.RemoteStatusException;
import com.alnono.roadmap.common.scheduling.retrafo.IPlanSolution;
import com.alnono.roadmap.common.scheduling.retrafo.TransferableSolutions;
import com.alnono.roadmap.common.scheduling.trafo.NoEstimatedWorkItemsDefinedException;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class Calculation {

	private final static Log LOGGER = Log.with(Calculation.class);
	/**
	 * Guards future, latch, transferableSolution and error across the caller thread and the
	 * executor thread.
	 */
	private final Object lock = new Object();

	private final String calculationId;
	private final CalculationExecutor calculationExecutor;
	private final CalculationProcessProvider calculationProcessProvider;
	private final CalculationAnalytics analytics;

	private final SchedulingPlan plan;
	private final CalculationVitalityHandler vitalityHandler;

	/**
	 * Set once by calculate(); null means the calculation has not started.
	 */
	private Future<?> future;
	private CountDownLatch latch;
	/**
	 * A non-null value means DONE, and it takes precedence over error in getSolutionState().
	 */
	protected RestSchedulingSolution transferableSolution;
	private Exception error;
	private boolean cancelled;
	
	public Calculation(CalculationExecutor calculationExecutor, CalculationProcessProvider calculationProcessProvider, CalculationVitalityHandler vitalityHandler, CalculationAnalytics analytics, SchedulingPlan plan) {
		// Each calculation built this way gets a fresh random UUID as its id, which is used in
		// analytics events and passed to the process.
		this(UUID.randomUUID().toString(), calculationExecutor, calculationProcessProvider, vitalityHandler, analytics, plan);
	}
	
	public Calculation(String calculationId, CalculationExecutor calculationExecutor, CalculationProcessProvider calculationProcessProvider, CalculationVitalityHandler vitalityHandler, CalculationAnalytics analytics, SchedulingPlan plan) {
		this.calculationId = calculationId;
		this.calculationExecutor = calculationExecutor;
		this.calculationProcessProvider = calculationProcessProvider;
		this.analytics = analytics;
		this.plan = plan;
		this.vitalityHandler = vitalityHandler;
	}
	
	public CountDownLatch calculate() {
		// Calculates without reacting to the result; the caller can still await the returned latch
		// or read the solution afterwards.
		return calculate(new CalculationListener() {
			@Override
			public void completedWithResult(String planId, RestSchedulingSolution solution) {
			}
		});
	}

	/**
	 * Starts the calculation and returns a latch released when the background task ends on any
	 * caught outcome or cancel() cancels it. A second call on a started calculation throws
	 * IllegalStateException.
	 */
	public CountDownLatch calculate(final CalculationListener calculationListener) {
		// Taken before the task is queued, so the Total log and the finish analytics include time
		// spent waiting in the executor: queued 200 ms and run 800 ms gives Total about 1000 ms
		// but Calculate about 800 ms.
		final Long t1 = System.currentTimeMillis();
		final CountDownLatch latch = new CountDownLatch(1);

		synchronized (lock) {
			// An already stored solution makes this call a no-op whose latch has count zero, so
			// await() on it returns at once.
			if (this.transferableSolution != null) {
				LOGGER.warn("Calculate has been triggered on a complete calculation. Ignoring.");
				return new CountDownLatch(0);
			}

			if (future != null) {
				throw new IllegalStateException("Calculation has already been started.");
			}

			analytics.publishCalculationStarted(calculationId, calculationProcessProvider.getMode().toString(), PlanProperties.createFromPlan(plan));

			LOGGER.info("[calculation]\tStarting solution calculation...");
			ExecutorService executorService = calculationExecutor.get();
			// Stored before submit so that cancel() can release the same latch the caller awaits.
			this.latch = latch;

			future = executorService.submit(new Runnable() {
				@Override
				public void run() {
					try {
						Long t2 = System.currentTimeMillis();
						CalculationProcess calculationProcess = calculationProcessProvider.create(plan, calculationId, vitalityHandler);
						CalculationResult result = calculationProcess.execute();

						synchronized (lock) {
							// Checking and storing under the lock that cancel() holds while
							// interrupting means the two can't interleave. If cancel() ran first,
							// this thread is already interrupted at the check. If the store ran
							// first, cancel() finds the solution and only reports DONE.
							Threading.testInterrupted();
							transferableSolution = result.getResult();
						}

						// Called outside the lock, so listener work such as persisting doesn't
						// block cancel() or readers. It reads the field written just above, which
						// nothing else changes once set.
						calculationListener.completedWithResult(plan.getId(), transferableSolution);
						analytics.publishCalculationFinished(calculationId, calculationProcessProvider.getMode().toString(), PlanProperties.createFromPlan(plan), transferableSolution.getLength(), System.currentTimeMillis() - t1, (long) transferableSolution.getAssignments().size());
						
						LOGGER.info("[calculation]\tCreate solver:\t" + result.getSolverCreationTime() + "ms");
						LOGGER.info("[calculation]\tSolve:\t\t" + result.getSolveTime() + "ms");
						LOGGER.info("[calculation]\tCalculate:\t" + (System.currentTimeMillis() - t2) + "ms");
						LOGGER.info("[calculation]\tTotal:\t\t" + (System.currentTimeMillis() - t1) + "ms");
					} catch (InterruptedException ex) {
						LOGGER.info("Calculation cancelled.");
					} catch (NoEstimatedWorkItemsDefinedException ex) {
						// A plan with no estimated work items still finishes as DONE, holding an
						// empty solution that the listener receives like any other.
						LOGGER.info("NoEstimatedWorkItemsDefinedException; trying to get lock to store empty solution...");
						synchronized (lock) {
							LOGGER.info("Got lock, plan solution is now empty");
							transferableSolution = RestSchedulingSolutionFactory.create(plan, new EmptyPlanSolution(plan), null);
							calculationListener.completedWithResult(plan.getId(), transferableSolution);
						}
					} catch (RemoteStatusException ex) {
						// Remote failures get their own branch; getState() later returns the state
						// carried by the exception itself.
						LOGGER.error("Caught remote exception in scheduling algorithm", ex);
						synchronized (lock) {
							error = ex;
						}
					} catch (Exception ex) {
						LOGGER.error("Caught exception in scheduling algorithm", ex);
						synchronized (lock) {
							error = ex;
						}
					}

					// Reached after every caught outcome, including cancellation, so awaiting
					// callers wake. When cancel() has already counted down, this call leaves the
					// count at zero.
					latch.countDown();
				}
			});
		}

		return latch;
	}

	public CalculationState cancel() {
		synchronized (lock) {
			// A finished calculation can't be cancelled; it reports DONE without touching the
			// future.
			if (transferableSolution != null) {
				return getSolutionState();
			}

			if (future == null) {
				throw new IllegalStateException("Calculation has not yet been started.");
			}

			// future.cancel(true) interrupts a running task. The latch is released here as well
			// because a task cancelled before it starts never runs its own countDown(). Afterwards
			// getSolutionState() sees a done future with no solution or error and reports
			// CANCELLED.
			if (!future.isDone()) {
				analytics.publishCalculationCancelled(calculationId, calculationProcessProvider.getMode().toString(), PlanProperties.createFromPlan(plan));
				future.cancel(true);
				latch.countDown();
			}
			return getSolutionState();
		}
	}

	public boolean isCancelled() {
		synchronized (lock) {
			return CalculationState.CANCELLED == getSolutionState();
		}
	}

	public <T> T withCalculationLock(Optional<ServerInfoProvider> serverInfoProvider, ISolutionCallback<T> execution) {
		synchronized (lock) {
			// State and solution are read in one locked section, so the callback never sees a DONE
			// state paired with a null solution, or the reverse.
			return execution.execute(getState(serverInfoProvider), getTransferableSolution());
		}
	}

	public Long getSchedulingVersion() {
		return plan.getSchedulingVersion();
	}

	public RestSchedulingSolution getTransferableSolution() {
		synchronized (lock) {
			return transferableSolution;
		}
	}

	/**
	 * The plan solution that the transferable solution holds; null while there is none.
	 */
	public IPlanSolution getPlanSolution() {
		RestSchedulingSolution solution = getTransferableSolution();
		return solution != null ? TransferableSolutions.toPlanSolution(solution) : null;
	}

	/**
	 * Called only from withCalculationLock(), so the fields it reads are under the lock.
	 */
	private RestSolutionState getState(Optional<ServerInfoProvider> serverInfoProvider) {
		RestSolutionState state = null;
		CalculationState calculationState = getSolutionState();

		if (calculationState == CalculationState.ERROR) {
			String errorString;
			if (error != null) {
				// A RemoteStatusException already carries a complete solution state, which is
				// returned unchanged. Other errors are described by their message or, when it is
				// null, by their class name: a NullPointerException without a message yields
				// "NullPointerException".
				if (error instanceof RemoteStatusException) {
					return ((RemoteStatusException) error).getSolutionState();
				} else if (error.getMessage() != null) {
					errorString = error.getMessage();
				} else {
					errorString = error.getClass().getSimpleName();
				}
			} else {
				errorString = "Unknown error";
			}

			state = new RestSolutionState(serverInfoProvider, getSchedulingVersion(), calculationState, errorString, error);
		} else {
			state = new RestSolutionState(getSchedulingVersion(), calculationState);
		}

		return state;
	}

	/**
	 * Order matters: a stored solution wins over a recorded error, and only with neither does the
	 * future decide. A done future without solution or error means the task was cancelled or ended
	 * through InterruptedException, hence CANCELLED. UNKNOWN means calculate() was never called.
	 * Every caller holds the lock.
	 */
	private CalculationState getSolutionState() {
		if (transferableSolution != null) {
			return CalculationState.DONE;
		} else if (error != null) {
			return CalculationState.ERROR;
		} else if (future != null) {
			if (!future.isDone()) {
				return CalculationState.IN_PROGRESS;
			} else {
				return CalculationState.CANCELLED;
			}
		}

		return CalculationState.UNKNOWN;
	}

	public String getCalculationId() {
		return calculationId;
	}

	public Future<?> getFuture() {
		return future;
	}

}
