/*
 * Registers as a JAX-RS exception mapper for every Exception raised by the REST resources.
 * WebApplicationException instances already carry a response, so their status, headers and entity
 * are logged and that response is returned unchanged. Every other exception is logged with its
 * stack trace and turned into an internal server error whose body is an ExceptionWrapper. Server
 * details for that wrapper come from a PluginServerInfoProvider built from the injected
 * ActiveObjectsUtilities.
 */
package com.alnono.roadmap.common.rest.services;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.rest.exceptions.ExceptionWrapper;
import com.alnono.roadmap.common.rest.exceptions.PluginServerInfoProvider;
import com.alnono.roadmap.common.rest.exceptions.ServerInfoProvider;

import java.util.List;
import java.util.Map;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Maps exceptions to an internal server error response carrying the exception details.
 * Web application exceptions keep their own response.
 *
 */
@Component
@Provider
public class RestExceptionMapper implements ExceptionMapper<Exception> {

    private static final Log LOGGER = Log.with(RestExceptionMapper.class);

    private final ActiveObjectsUtilities activeObjectsUtilities;

    @Autowired
    public RestExceptionMapper(ActiveObjectsUtilities activeObjectsUtilities) {
        this.activeObjectsUtilities = activeObjectsUtilities;
        LOGGER.debug("Instantiating RestExceptionMapper");
    }

    @Override
    public Response toResponse(Exception throwable) {

        if (throwable instanceof WebApplicationException) {
            WebApplicationException ex = (WebApplicationException) throwable;
            LOGGER.error("WebApplicationException: " + throwable.getMessage());
            LOGGER.error("\tStatus " + ex.getResponse().getStatus());
            // Logs each response header on its own line, skipping null values and joining the
            // rest.
            for (Map.Entry<String, List<Object>> entry : ex.getResponse().getMetadata().entrySet()) {
                List<String> stringValues = Lists.newArrayList();
                for (Object o : entry.getValue()) {
                    if (o != null) {
                        stringValues.add(String.valueOf(o));
                    }
                }

                LOGGER.error("\t" + entry.getKey() + ":\t" +
                        StringUtils.join(stringValues));
            }
            LOGGER.error("\tEntity: " + ex.getResponse().getEntity());
            return ex.getResponse();
        }

        LOGGER.warn("Sending exception to client.", throwable);

        // A new provider is created per error so server details are gathered at the time of the
        // failure.
        return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                .entity(ExceptionWrapper.from(throwable, Optional.<ServerInfoProvider>of(new PluginServerInfoProvider(activeObjectsUtilities))))
                .build();

    }
}
