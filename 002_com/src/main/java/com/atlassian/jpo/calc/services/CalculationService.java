/*
 * Exposes the calculation lifecycle as a REST resource under "calculate". POST parses the request,
 * checks the client version, creates state for the calculation id and starts the calculation on a
 * background pool, then returns at once. GET lets the client poll that state until the worker
 * stores a result or an error, then hands it out and removes the state. DELETE removes the state,
 * which the vitality handler's cancelled check reads as a cancellation. The worker and the polling
 * requests share data only through MicrosCalculationState.
 */
package com.atlassian.jpo.calc.services;

import com.atlassian.jpo.calc.aws.AWSMetadataUtil;
import com.atlassian.jpo.calc.cache.CalculationStateProvider;
import com.atlassian.jpo.calc.cache.MicrosCalculationState;
import com.atlassian.jpo.calc.scheduling.MicrosSchedulingHandler;
import com.atlassian.jpo.calc.scheduling.ThreadPoolController;
import com.atlassian.jpo.calc.utils.StateUtil;
import com.atlassian.jpo.calc.versioning.RangeChecker;
import com.atlassian.jpo.calc.versioning.VersionRangeException;
import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.alnono.roadmap.common.gson.RestSchedulingSolutionGson;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSchedulingSolution;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSolutionState;
import com.alnono.roadmap.common.scheduling.Calculation;
import com.alnono.roadmap.common.scheduling.CalculationState;
import com.alnono.roadmap.common.scheduling.ISolutionCallback;
import com.alnono.roadmap.common.scheduling.entities.transferables.TransferableCalculationParameters;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Path("calculate")
@Component
public class CalculationService
{
    private static final Logger LOGGER = LoggerFactory.getLogger(CalculationService.class);
    /**
     * Minutes the worker waits for the calculation before storing a timeout error.
     */
    private static final int CALCULATION_TIMEOUT = 5;
    /**
     * Milliseconds (120000 is two minutes) that a timed-out or failed calculation gets to stop
     * before it is counted as a possible infinite loop.
     */
    private static final long CALCULATION_SHUTDOWN_GRACE_PERIOD = 120000l;

    private final ThreadPoolController threadPool;
    private final StateUtil stateUtil;
    private final MicrosSchedulingHandler scheduling;
    private final StateResponseUtil responses;
    private final CalculationStateProvider calculationStateProvider;
    private final AWSMetadataUtil metaData;
    private final RangeChecker rangeChecker;


    @Autowired
    public CalculationService(final ThreadPoolController threadPool, final StateUtil stateUtil, final MicrosSchedulingHandler handler, final StateResponseUtil responses, final CalculationStateProvider calculationStateProvider, final AWSMetadataUtil metaData, final RangeChecker rangeChecker)
    {
        this.threadPool = threadPool;
        this.stateUtil = stateUtil;
        this.scheduling = handler;
        this.responses = responses;
        this.calculationStateProvider = calculationStateProvider;
        this.metaData = metaData;
        this.rangeChecker = rangeChecker;
    }


    @Path("{calculationId}")
    @DELETE
    @Produces({MediaType.APPLICATION_JSON})
    public Response cancel(@PathParam("calculationId") final String calculationId)
    {
        LOGGER.info("[{}] cancel requested.", calculationId);
        final Optional<MicrosCalculationState> stateOptional = calculationStateProvider.forId(calculationId);

        if (!stateOptional.isPresent())
        {
            return responses.notFound("unknown-id");
        }

        final MicrosCalculationState state = stateOptional.get();
        // Once the provider no longer finds this id, later polls get the not-found response and
        // the vitality handler's cancelled check returns true, so the running calculation can stop
        // at its next check.
        state.remove();
        return responses.ok();
    }

    @Path("{calculationId}")
    @GET
    @Produces({MediaType.APPLICATION_JSON})
    public Response check(@PathParam("calculationId") final String calculationId)
    {

        final Optional<MicrosCalculationState> stateOptional = calculationStateProvider.forId(calculationId);
        if (!stateOptional.isPresent())
        {
            return responses.notFound("unknown-id");
        }

        final MicrosCalculationState state = stateOptional.get();

        try
        {
            // A stored result is delivered once: the finally block removes the state whether or
            // not building the response succeeds, so a later poll gets not-found.
            if (state.hasResult())
            {
                final String result = state.getResult();
                try
                {
                    if (state.isSuccessful())
                    {
                        // The result was stored by the worker as JSON and is passed through
                        // unchanged as the body.
                        return responses.ok(result);
                    }
                    else
                    {
                        return responses.error(result);
                    }
                }
                finally
                {
                    state.remove();
                }
            }

            // Each poll that finds no result is recorded on the state before liveness is judged.
            state.updatePollingHeartbeat();

            // make sure the calculation is still making progress
            if (state.isCalculationAlive())
            {
                // 204 No Content tells the client the calculation is still running and it should
                // poll again.
                return responses.noContent();
            }
            else
            {
                LOGGER.warn("[{}] Calculation timed out due to inactive heartbeat.", calculationId);
                // A calculation with a stale heartbeat is abandoned: its state is removed, so its
                // own vitality checks report cancellation, and the client gets a timeout error.
                state.remove();
                return responses.error("calculation-timeout", null);
            }
        }
        catch (final Exception ex)
        {
            // Any failure while reading the state becomes a 500 with a generic error code instead
            // of escaping the resource method.
            LOGGER.warn(String.format("[%s] Unexpected exception during polling.", calculationId), ex);
            return responses.error("unexpected-remote-exception", ex);
        }

    }

    @POST
    @Produces({MediaType.APPLICATION_JSON})
    public Response calculate(final String planAsJson)
    {
        final Gson gson = RestSchedulingSolutionGson.get();
        // The same Gson instance later serialises the results, so requests and stored results
        // share one JSON configuration.
        final TransferableCalculationParameters parameters = gson.fromJson(planAsJson, TransferableCalculationParameters.class);

        try
        {
            // The version check comes first, so an unsupported client is rejected before any state
            // exists.
            rangeChecker.check(parameters.getClientVersion());
        }
        catch (final VersionRangeException ex)
        {
            return responses.error("invalid-client-version", ex);
        }

        final String calculationId = parameters.getCalculationId();


        // sanity check for accidental retrigger from a single client
        final Optional<MicrosCalculationState> stateOptional = calculationStateProvider.forId(calculationId);
        // A second POST for an id that still has state is refused, so two workers never write into
        // the same state.
        if (stateOptional.isPresent())
        {
            LOGGER.info("[{}] Re-triggered already triggered calculation.", parameters.getCalculationId());
            return responses.error("multiple-trigger", null);
        }

        LOGGER.info("[{}] Triggered calculation.", parameters.getCalculationId());

        // State must exist before the worker starts, because the worker stores its outcome there
        // and the vitality handler treats missing state as cancelled.
        final MicrosCalculationState state = calculationStateProvider.create(calculationId, metaData.getInstanceId());

        final Calculation calculation = scheduling.trigger(parameters);

        calculateThreaded(calculation, state, gson);

        // The 200 only confirms the start; the outcome is fetched by polling with GET.
        return responses.ok();
    }

    private void superviseCalculationShutdown(final Calculation calculation)
    {
        // Without a future there is nothing to watch, so no timer is started.
        if (calculation.getFuture() != null)
        {
            // One timer per supervised calculation; the task cancels its own timer, so the timer
            // thread ends after this single run.
            final Timer timer = new Timer("CalculationShutdownTimer");
            timer.schedule(new TimerTask()
            {

                @Override
                public void run()
                {
                    timer.cancel();
                    // Example: a calculation that timed out at five minutes and is still running
                    // 120000 ms later is logged and counted in StateUtil. The health check reports
                    // that count and fails once it exceeds four.
                    if (!calculation.getFuture().isDone())
                    {
                        LOGGER.warn(String.format("Found possible infinite loop in calculation %s.", calculation.getCalculationId()));
                        stateUtil.notePossibleInfiniteLoop();
                    }
                }
            }, CALCULATION_SHUTDOWN_GRACE_PERIOD);
        }
    }

    /**
     * Submits a worker that waits for the calculation and then copies its outcome into
     * calculationState as JSON. The timeout branch, the exception branch and every branch of the
     * lock callback each end in setResult or setErrorResult. The pool is fetched by this class's
     * name, so all calculations share it.
     */
    private void calculateThreaded(final Calculation calculation, final MicrosCalculationState calculationState, final Gson gson)
    {
        final String calculationId = calculation.getCalculationId();

        // manage the execution of this calculation outside of the calculation's serial lock
        threadPool.executorService(CalculationService.class.getName(), 100).submit(new Runnable()
        {

            @Override
            public void run()
            {
                try
                {
                    // await returns false when five minutes pass before the calculation completes;
                    // the calculation itself is not stopped here.
                    final boolean calculationFinished = calculation.calculate().await(CALCULATION_TIMEOUT, TimeUnit.MINUTES);
                    if (!calculationFinished)
                    {
                        LOGGER.warn("[{}] Calculation timed out.", calculationId);
                        final RestSolutionState errorState = new RestSolutionState(Optional.absent(), calculation.getSchedulingVersion(), CalculationState.ERROR, "calculation-timeout", null);
                        calculationState.setErrorResult(gson.toJson(errorState));
                        // After the error is stored the calculation may still be running, so
                        // shutdown supervision checks later whether it has stopped.
                        superviseCalculationShutdown(calculation);
                        return;
                    }
                }
                catch (final Exception ex)
                {
                    LOGGER.warn(String.format("[%s] Unexpected error.", calculationId), ex);
                    // The caught exception is passed into the error state along with the generic
                    // error code.
                    final RestSolutionState errorState = new RestSolutionState(Optional.absent(), calculation.getSchedulingVersion(), CalculationState.ERROR, "unexpected-remote-exception", ex);
                    calculationState.setErrorResult(gson.toJson(errorState));
                    superviseCalculationShutdown(calculation);
                    return;
                }

                // keep this part light-weight as this is run while the calculation's solution has a lock
                calculation.withCalculationLock(Optional.absent(), new ISolutionCallback<Void>()
                {
                    @Override
                    public Void execute(final RestSolutionState state, final RestSchedulingSolution transferrableSolution)
                    {
                        try
                        {

                            // Only DONE stores the solution as a success. UNKNOWN, ERROR and any
                            // other state store the state object as an error result, which polling
                            // answers with a 500.
                            if (state.getState() == CalculationState.DONE)
                            {
                                LOGGER.warn(String.format("[%s] Calculation finished successfully.", calculation.getCalculationId()));
                                calculationState.setResult(gson.toJson(transferrableSolution));
                            }
                            else if (state.getState() == CalculationState.UNKNOWN)
                            {
                                LOGGER.warn(String.format("[%s] Unexpected UNKNOWN state.", calculationId));
                                calculationState.setErrorResult(gson.toJson(state));
                            }
                            else if (state.getState() == CalculationState.ERROR)
                            {
                                LOGGER.warn(String.format("[%s] Calculation finished with ERROR.", calculation.getCalculationId()));
                                calculationState.setErrorResult(gson.toJson(state));
                            }
                            else
                            {
                                LOGGER.warn(String.format("[%s] Unexpected state.", calculation.getCalculationId()));
                                calculationState.setErrorResult(gson.toJson(state));
                            }
                        }
                        catch (final Exception ex)
                        {
                            // A failure while building the result is caught inside the callback,
                            // so an error result is still stored and the callback returns
                            // normally.
                            LOGGER.error(String.format("[%s] Error during result handling.", calculationId), ex);
                            final RestSolutionState errorState = new RestSolutionState(Optional.absent(), calculation.getSchedulingVersion(), CalculationState.ERROR, "unexpected-remote-exception", ex);
                            calculationState.setErrorResult(gson.toJson(errorState));
                        }

                        return null;
                    }


                });
            }
        });
    }

}
