/*
 * Serves the REST operations that start, cancel and query scheduling for a plan, each addressed by
 * the plan id in the EntityContext and each marked as needing plan read access. Impl asks
 * Scheduling for the plan's Calculation and builds its Response inside that calculation's
 * withCalculationLock callback, which hands in the current RestSolutionState and the transferable
 * solution. A plan with no calculation yields a not-found response in all three operations.
 */
package com.alnono.roadmap.common.rest.services.scheduling;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanReadAccess;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSchedulingSolution;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSolutionState;
import com.alnono.roadmap.common.rest.exceptions.PluginServerInfoProvider;
import com.alnono.roadmap.common.rest.exceptions.ServerInfoProvider;
import com.alnono.roadmap.common.scheduling.Calculation;
import com.alnono.roadmap.common.scheduling.CalculationState;
import com.alnono.roadmap.common.scheduling.ISolutionCallback;
import com.alnono.roadmap.common.scheduling.Scheduling;

import javax.ws.rs.core.Response;

public interface SchedulingServiceHandler {

    @AuthorizedPlanReadAccess
    public Response triggerScheduling(final EntityContext<IPlan> context) throws Exception;

    @AuthorizedPlanReadAccess
    public Response cancelScheduling(final EntityContext<IPlan> context) throws Exception;

    @AuthorizedPlanReadAccess
    public Response getSolutionState(final EntityContext<IPlan> context) throws Exception;

    public static class Impl implements SchedulingServiceHandler {

        private final ServerInfoProvider serverInfoProvider;
        private final Scheduling scheduling;

        /**
         * The server info provider is built once from the ActiveObjects utilities and passed to
         * every withCalculationLock call.
         */
        public Impl(final ActiveObjectsUtilities ao, final Scheduling scheduling) {
            this.scheduling = scheduling;
            this.serverInfoProvider =  new PluginServerInfoProvider(ao);
        }

        @Override
        public Response triggerScheduling(EntityContext<IPlan> context) throws Exception {
            // Triggering answers exactly like getSolutionState called right afterwards: the caller
            // gets the current state, or the full solution if the calculation already reports
            // DONE.
            scheduling.triggerSolution(context.getEntityId());
            return buildStateOrSolutionResponse(context.getEntityId());
        }

        @Override
        public Response cancelScheduling(EntityContext<IPlan> context) throws Exception {
            Optional<Calculation> calculation = scheduling.getSolutionForPlan(context.getEntityId());
            if(!calculation.isPresent()) {
                return ResponseBuilder.notFound();
            }
            // The state check and the cancel both run inside the same withCalculationLock
            // callback, so the decision uses the state handed to that callback.
            return (calculation.get()).withCalculationLock(Optional.of(serverInfoProvider), new ISolutionCallback<Response>() {
                @Override
                public Response execute(RestSolutionState state, RestSchedulingSolution transferrableSolution) {
                    // Only an in-progress calculation is cancelled; the reply keeps the old
                    // solution version and carries whatever state cancel() returns, while any
                    // other state is echoed back unchanged.
                    if(state.getState() == CalculationState.IN_PROGRESS) {
                        CalculationState cancellationState = calculation.get().cancel();
                        return ResponseBuilder.ok(new RestSolutionState(state.getSolutionVersion(), cancellationState));
                    }
                    return ResponseBuilder.ok(state);
                }
            });
        }

        @Override
        public Response getSolutionState(EntityContext<IPlan> context) throws Exception {
            return buildStateOrSolutionResponse(context.getEntityId());
        }

        /**
         * Maps the calculation state to a response: DONE returns the full solution body, UNKNOWN
         * returns not found, and every other state returns only the state object.
         */
        private Response buildStateOrSolutionResponse(String planId) {
            Optional<Calculation> calculation = scheduling.getSolutionForPlan(planId);
            if(!calculation.isPresent()) {
                return ResponseBuilder.notFound();
            }
            return (calculation.get()).withCalculationLock(Optional.of(serverInfoProvider), new ISolutionCallback<Response>() {
                @Override
                public Response execute(RestSolutionState state, RestSchedulingSolution transferrableSolution) {
                    if(state.getState() == CalculationState.DONE) {
                        return ResponseBuilder.ok(transferrableSolution);
                    }else if(state.getState() == CalculationState.UNKNOWN) {
                        return ResponseBuilder.notFound();
                    }
                    return ResponseBuilder.ok(state);
                }
            });
        }
    }
}
