/*
 * Offers two GET endpoints under /async for polling a long-running task by its service id. The
 * progress endpoint returns the current state and task state as JSON or XML. The result endpoint
 * returns the stored result, but only once the task reports DONE. Both endpoints get every value
 * from static LongRunningService calls.
 */
package com.alnono.roadmap.common.rest.services;

import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.async.RestLongRunningTaskState;
import com.alnono.roadmap.common.rest.utils.async.LongRunningService;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.stereotype.Component;

@Consumes({ MediaType.APPLICATION_JSON })
@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
@Path("/async")
@Component
public class AsyncTaskService
{

	@GET
    @Path("progress/{serviceId}")
    public Response getTaskStatus(@PathParam("serviceId") String serviceId) throws Throwable
    {
        RestLongRunningTaskState state = new RestLongRunningTaskState(LongRunningService.getState(serviceId), LongRunningService.getTaskState(serviceId));
        return ResponseBuilder.ok(state);
    }

	@GET
    @Path("result/{serviceId}")
    public Response getTaskResult(@PathParam("serviceId") String serviceId) throws Throwable
    {
        // Any state other than DONE gives 400, so a client must poll progress until DONE before it
        // asks for the result.
        if (LongRunningService.getState(serviceId) != LongRunningService.State.DONE)
        {
            return ResponseBuilder.badRequest();
        }
        // The Response from fetch is returned as it is, without being passed through
        // ResponseBuilder.
        return LongRunningService.fetch(serviceId);
    }
}
