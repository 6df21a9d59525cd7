/*
 * Runs one scheduling calculation for a plan on a pooled thread and holds its outcome. calculate
 * submits a task that gets a process from the provider and executes it. The task then stores
 * either the REST solution or the exception and counts down the returned latch. The task writes
 * under lock, and readers take the same lock, either directly or through withCurrentSolutionLock.
 * calculate must come first and only once, and cancel needs it to have run.
 */
package com.alnono.roadmap.common.scheduling;

import com.atlassian.pocketknife.api.logging.Log;
import com.alnono.roadmap.common.data.entities.plans.SchedulingPlan;
import com.alnono.roadmap.common.extensions.threading.ThreadPoolExtension;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSchedulingSolution;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSchedulingSolutionFactory;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSolutionState;
import com.alnono.roadmap.common.rest.exceptions.ServerInfoProvider;
import com.alnono.roadmap.common.scheduling.trafo.NoEstimatedWorkItemsDefinedException;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class Calculation {

	private static final Log LOGGER = Log.with(Calculation.class);

	/**
	 * Guards future, started, transferableSolution and error, so cancel and the task's stores
	 * never overlap.
	 */
	private final Object lock = new Object();

	private final String calculationId;
	private final ThreadPoolExtension threadPoolExtension;
	private final CalculationProcessProvider calculationProcessProvider;
	private final SchedulingPlan plan;
	private final CalculationVitalityHandler vitalityHandler;

	private Future<?> future;
	private RestSchedulingSolution transferableSolution;
	private Exception error;
	private CountDownLatch finishedLatch;
	/**
	 * Set as the task's first step; cancel uses it to know whether the task's finally block will
	 * count the latch down.
	 */
	private boolean started;

	public Calculation(ThreadPoolExtension threadPoolExtension, CalculationProcessProvider calculationProcessProvider, CalculationVitalityHandler vitalityHandler,
					   SchedulingPlan plan) {
		this(UUID.randomUUID().toString(), threadPoolExtension, calculationProcessProvider, vitalityHandler, plan);
	}

	public Calculation(String calculationId, ThreadPoolExtension threadPoolExtension, CalculationProcessProvider calculationProcessProvider,
					   CalculationVitalityHandler vitalityHandler, SchedulingPlan plan) {
		this.calculationId = calculationId;
		this.threadPoolExtension = threadPoolExtension;
		this.calculationProcessProvider = calculationProcessProvider;
		this.plan = plan;
		this.vitalityHandler = vitalityHandler;
	}

	public CountDownLatch calculate() {

		Long start = System.currentTimeMillis();
		LOGGER.info("[solution]\tWaiting for solution lock...");
		final CountDownLatch latch = new CountDownLatch(1);

		synchronized (lock) {
			// A second calculate throws, even after the first one has finished.
			if (future != null) {
				throw new IllegalStateException("Calculation has already been started.");
			}

			LOGGER.info("[solution]\tStarting solution calculation...");
			finishedLatch = latch;
			ExecutorService executorService = threadPoolExtension.executorService(Calculation.class.getName(), 10);
			future = executorService.submit(new Runnable() {
				@Override
				public void run() {
					try {

						synchronized (lock) {
							started = true;
						}
						CalculationProcess calculationProcess = calculationProcessProvider.create(plan, calculationId, vitalityHandler);
						CalculationResult result = calculationProcess.execute();

						// The interrupt check and the store share one lock hold, so a cancel
						// cannot slip between them.
						synchronized (lock) {
							Threading.testInterrupted();
							transferableSolution = result.getResult();
						}

					} catch (InterruptedException ex) {
						// A cancelled run stores nothing, so its state stays IN_PROGRESS.
						Calculation.LOGGER.info("Calculation cancelled.");
					} catch (NoEstimatedWorkItemsDefinedException ex) {
						// A plan without estimated work items ends DONE with an empty solution
						// rather than an error.
						Calculation.LOGGER.info("NoEstimatedWorkItemsDefinedException; trying to get lock to store empty solution...");
						synchronized (lock) {
							Calculation.LOGGER.info("Got lock, plan solution is now empty");
							transferableSolution = RestSchedulingSolutionFactory.create(plan, new EmptyPlanSolution(plan), null);
						}
					} catch (RemoteStatusException ex) {
						// Stored like any other error; getState later returns its remote state as
						// it is.
						Calculation.LOGGER.error("Caught remote exception in scheduling algorithm", ex);
						synchronized (lock) {
							error = ex;
						}
					} catch (Exception ex) {
						// any other exception
						Calculation.LOGGER.error("Caught exception in scheduling algorithm", ex);
						synchronized (lock) {
							error = ex;
						}
					} finally {
						// Reached on every path, including an Error.
						latch.countDown();
					}
				}
			});
		}

		return latch;
	}

	public void cancel() {
		synchronized (lock) {
			if (future == null) {
				throw new IllegalStateException("Calculation has not yet been started.");
			}

			// A task that never started never runs its finally, so the latch is counted down here.
			// A started task does this itself, and a finished one makes cancel return false.
			if (future.cancel(true) && !started) {
				finishedLatch.countDown();
			}
		}
	}

	/**
	 * State and solution are read in one lock hold, so the callback always sees a matching pair.
	 */
	public <T> T withCurrentSolutionLock(ServerInfoProvider serverInfoProvider, ISolutionCallback<T> execution) {
		synchronized (lock) {
			T result = execution.execute(getState(serverInfoProvider), getTransferableSolution());
			return result;
		}
	}

	public Long getVersion() {
		return plan.getPlanVersion();
	}

	public RestSchedulingSolution getTransferableSolution() {
		synchronized (lock) {
			return transferableSolution;
		}
	}

	private RestSolutionState getState(ServerInfoProvider serverInfoProvider) {

		CalculationState calculationState = getSolutionState();
		RestSolutionState state;

		if (calculationState == CalculationState.ERROR) {

			String errorString;
			if (error != null) {
				if (error instanceof RemoteStatusException) {
					return ((RemoteStatusException) error).getSolutionState();
				}

				// Without a message the simple class name is used; for example, a bare
				// NullPointerException yields "NullPointerException".
				if (error.getMessage() != null) {
					errorString = error.getMessage();
				} else {
					errorString = error.getClass().getSimpleName();
				}
			} else {
				errorString = "Unknown error";

			}

			state = new RestSolutionState(serverInfoProvider, getVersion(), calculationState, errorString, error);
		} else {
			state = new RestSolutionState(getVersion(), calculationState);
		}

		return state;
	}

	/**
	 * A stored solution wins over an error, and UNKNOWN occurs only before calculate. Reads the
	 * fields unguarded and relies on its one caller holding lock.
	 */
	private CalculationState getSolutionState() {
		if (transferableSolution != null) {
			return CalculationState.DONE;
		}

		if (error != null) {
			return CalculationState.ERROR;
		}

		if (future != null) {
			return CalculationState.IN_PROGRESS;
		}

		return CalculationState.UNKNOWN;
	}

	public String getCalculationId() {
		return calculationId;
	}

	public Long getPlanVersion() {
		return plan.getPlanVersion();
	}
}
