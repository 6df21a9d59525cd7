/*
 * Turns any Exception that leaves a JAX-RS resource into an HTTP response. Permission failures
 * become 403 and refused self-deletion becomes 412. License failures become 402 with the exception
 * message as the body. Everything else becomes 500 with an ExceptionWrapper built from the
 * exception. A WebApplicationException also ends as 500, after its own status, headers and entity
 * are logged at error level.
 */
package com.alnono.roadmap.common.rest.services;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.persistence.ao.entities.permissions.RoadmapsLicenseException;
import com.alnono.roadmap.common.data.persistence.ao.entities.permissions.RoadmapsPermissionException;
import com.alnono.roadmap.common.data.persistence.ao.entities.permissions.RoadmapsPermissionSelfDeletionException;
import com.alnono.roadmap.common.rest.exceptions.ExceptionWrapper;

import java.util.List;
import java.util.Map;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Provider
public class RestExceptionMapper implements ExceptionMapper<Exception>
{

    private final static Logger LOGGER = LoggerFactory.getLogger(RestExceptionMapper.class);

    public RestExceptionMapper()
    {
        LOGGER.debug("Instantiationg RestExceptionMapper");
    }

    @Override
    public Response toResponse(Exception throwable)
    {
        // The checks run in order and return on the first match, so if one of these exception
        // types extends another, the earlier check decides the status.
        if (throwable instanceof RoadmapsPermissionException)
    	{
    		LOGGER.info("Permission denied.");
 			return Response.status(Status.FORBIDDEN).build();
    	}

        if (throwable instanceof RoadmapsPermissionSelfDeletionException)
    	{
    		LOGGER.info("Self deletion denied.");
 			return Response.status(Status.PRECONDITION_FAILED).build();
    	}

        // License failures are not logged here, and their message goes to the client as the
        // response body.
        if (throwable instanceof RoadmapsLicenseException)
    	{
 			return Response.status(402).entity(throwable.getMessage()).build();
    	}


		if (throwable instanceof WebApplicationException)
        {
			WebApplicationException ex = (WebApplicationException) throwable;
			LOGGER.error("WebApplicationException: " + throwable.getMessage());
			LOGGER.error("\tStatus " + ex.getResponse().getStatus());
			// For each header, the non-null values are turned into strings and logged on one line
			// with the header name; null values are dropped.
			for( Map.Entry<String, List<Object>> entry : ex.getResponse().getMetadata().entrySet())
			{
				List<String> stringValues = Lists.newArrayList();
				for (Object o : entry.getValue())
				{
					if (o != null)
						stringValues.add(String.valueOf(o));
				}
				LOGGER.error("\t" + entry.getKey() + ":\t" + StringUtils.join(stringValues));
			}

			LOGGER.error("\tEntity: " +  ex.getResponse().getEntity());
        }

        // Every exception not matched above reaches this point, and it is logged with its stack
        // trace at warn level before the 500 response is built.
        LOGGER.warn("Sending exception to client.", throwable);

        return Response.status(Status.INTERNAL_SERVER_ERROR).entity(ExceptionWrapper.from(throwable)).build();
    }

}
