/*
 * Exposes one PUT endpoint at /streams/{id}/assignment that sets which teams are assigned to a
 * stream. The request becomes an EntityContext built from the stream id, the stream's expected
 * version and the expected plan version. The team ids from the body are wrapped in a
 * StreamTeamAssignmentRequest, and both are passed to a handler proxy. Whatever Response that
 * handler returns is sent back unchanged.
 */
package com.alnono.roadmap.common.rest.services.streams.teams;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStreamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioTeamPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.rest.entities.releases.RestStreamTeamAssignment;

import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Path("/streams/{id}/assignment")
@Component
public class StreamTeamAssignmentService {

    private static final Logger LOGGER = LoggerFactory.getLogger(StreamTeamAssignmentService.class);

    private final StreamTeamAssignmentServiceHandler handler;

    @Autowired
    public StreamTeamAssignmentService(final PersistenceIndex persistenceIndex,
            final SecuredInvocationHandlerFactory handlerFactory,
            final ActiveObjectsUtilities activeObjectsUtilities,
            final PortfolioTeamPersistence teamPersistence,
            final PortfolioStreamPersistence streamPersistence

    ) {

        // Builds the proxy around StreamTeamAssignmentServiceHandler.Impl, passing stream
        // persistence to the factory alongside it, then defers to the constructor below.
        this(handlerFactory.createProxy(StreamTeamAssignmentServiceHandler.class,
                new StreamTeamAssignmentServiceHandler.Impl(persistenceIndex, activeObjectsUtilities, teamPersistence),
                streamPersistence));
    }

    /**
     * Package-private, so code in this package can supply any handler without going through the
     * proxy factory.
     */
    StreamTeamAssignmentService(final StreamTeamAssignmentServiceHandler handler) {
        this.handler = handler;
    }

    @PUT
    public Response setAssignment(@PathParam("id") String streamId, @QueryParam("planVersion") Long expectedPlanVersion,
            @QueryParam("version") Long expectedEntityVersion,
            RestStreamTeamAssignment assignment) throws Exception {

        // Argument order matters: the entity version comes before the plan version, and either is
        // null when its query value is absent.
        Response retVal = handler.handleRequest(
                EntityContext.from(streamId, expectedEntityVersion, expectedPlanVersion),
                StreamTeamAssignmentRequest.createNullSafe(assignment.getTeamIds()));
        return retVal;
    }

}
