/*
 * Serves a plan's scheduling solution over REST. Each method looks up the solution by plan id and
 * answers 404 when there is none. Otherwise it builds the response inside the solution's lock
 * callback, so the state and the solution are read together.
 */
package com.alnono.roadmap.common.rest.utils;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSchedulingSolution;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSolutionState;
import com.alnono.roadmap.common.scheduling.ISolutionCallback;
import com.alnono.roadmap.common.scheduling.Scheduling;
import com.alnono.roadmap.common.scheduling.Solution;
import com.alnono.roadmap.common.scheduling.SolutionState;

import javax.ws.rs.core.Response;

public class SchedulingServiceUtils {

    public static Response withSolution(String planId) {
        Optional<Solution> solution = Scheduling.getSolutionForPlan(planId);
        if (!solution.isPresent()) {
            return ResponseBuilder.notFound();
        }

        return solution.get().withCurrentSolutionLock(new ISolutionCallback<Response>() {

            @Override
            public Response execute(RestSolutionState state, RestSchedulingSolution transferrableSolution) {
                // While the solution is not DONE, only its state is returned; the full
                // transferable solution is sent only once the state is DONE.
                if (state.getState() != SolutionState.DONE) {
                    return new ResponseBuilder().ok(state);
                }
                else {
                    return new ResponseBuilder().ok(transferrableSolution);
                }
            }

        });
    }

    public static Response cancelScheduling(String planId) {
        Optional<Solution> solution = Scheduling.getSolutionForPlan(planId);
        if (!solution.isPresent()) {
            return ResponseBuilder.notFound();
        }

        // cancel() runs before the locked callback and outside it. The response then carries the
        // state read afterwards under the lock, and the solution itself is never returned from
        // this method.
        solution.get().cancel();

        return solution.get().withCurrentSolutionLock(new ISolutionCallback<Response>() {

            @Override
            public Response execute(RestSolutionState state, RestSchedulingSolution transferrableSolution) {
                return new ResponseBuilder().ok(state);
            }

        });
    }
}
