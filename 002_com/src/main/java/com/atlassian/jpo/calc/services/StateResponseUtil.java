/*
 * Builds the JAX-RS responses used by the calculation resource: 204 while a calculation runs, 200
 * with or without a body, 500 for errors and 404 for unknown ids. Error bodies are either a
 * prepared JSON string or a RestSolutionState in ERROR state. That state carries an error code
 * and, optionally, an exception, with an absent solution and a null scheduling version.
 */
package com.atlassian.jpo.calc.services;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSolutionState;
import com.alnono.roadmap.common.scheduling.CalculationState;

import javax.ws.rs.core.Response;

import org.springframework.stereotype.Component;

@Component
public class StateResponseUtil
{


    public Response noContent()
    {
        return Response.noContent().build();
    }

    public Response ok()
    {
        return Response.ok().build();
    }

    public Response ok(final String result)
    {
        return Response.ok().entity(result).build();
    }

    /**
     * The body is sent as given; the caller supplies error JSON that the worker already stored for
     * the calculation.
     */
    public Response error(final String result)
    {
        return Response.serverError().entity(result).build();
    }

    public Response error(final String error, final Exception ex)
    {
        final RestSolutionState errorState = new RestSolutionState(Optional.absent(), null, CalculationState.ERROR, error, ex);
        return Response.serverError().entity(errorState).build();
    }

    public Response notFound(final String details)
    {
        final RestSolutionState errorState = new RestSolutionState(Optional.absent(), null, CalculationState.ERROR, details, null);
        return Response.status(Response.Status.NOT_FOUND).entity(errorState).build();
    }
}
