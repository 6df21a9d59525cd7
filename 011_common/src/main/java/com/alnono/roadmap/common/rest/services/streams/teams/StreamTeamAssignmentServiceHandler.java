/*
 * Replaces the set of teams assigned to a stream in response to a REST call. Impl first asks a
 * TeamsAvailableValidator for an error message about the request. If one comes back, it answers
 * with a bad request and touches no data. Otherwise it deletes the stream's existing
 * stream-to-team rows and writes the requested team ids through a StreamToTeamSql built from the
 * persistence index and the ActiveObjects utilities.
 */
package com.alnono.roadmap.common.rest.services.streams.teams;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.releases.IStream;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;
import com.alnono.roadmap.common.data.persistence.ao.entities.ntom.sql.StreamToTeamSql;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioTeamPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanUserAccess;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;

import java.sql.SQLException;

import javax.ws.rs.core.Response;

/**
 * Manages stream to team assignment operations via REST.
 */
public interface StreamTeamAssignmentServiceHandler {

    /**
     * Assigns teams to a stream. All previous assignments are removed.
     *
     * @param roadmapContext the entity context.
     * @param request        the team to stream assignment request.
     * @return the REST response
     * @throws Exception
     */
    @AuthorizedPlanUserAccess
    Response handleRequest(EntityContext<IStream> roadmapContext, StreamTeamAssignmentRequest request) throws Exception;

    /**
     * Implementation of the stream team assignment service handler.
     */
    class Impl implements StreamTeamAssignmentServiceHandler {

        private static final Log LOGGER = Log.with(StreamTeamAssignmentServiceHandler.class);

        /**
         * Consulted before any database work, so a rejected request leaves the existing
         * assignments untouched.
         */
        private final TeamsAvailableValidator validator;
        private final StreamToTeamSql streamToTeamSql;

        /**
         * Public constructor: it wraps the team persistence in a new TeamsAvailableValidator and
         * delegates to the package-private constructor.
         */
        public Impl(PersistenceIndex persistenceIndex,
                ActiveObjectsUtilities activeObjectsUtilities,
                PortfolioTeamPersistence teamPersistence) {
            this(persistenceIndex, activeObjectsUtilities, new TeamsAvailableValidator(teamPersistence));
        }

        /**
         * Package-private constructor that takes a ready validator, so code in this package can
         * supply its own. The SQL helper is still always created here from the persistence index
         * and utilities.
         */
        Impl(PersistenceIndex persistenceIndex,
                ActiveObjectsUtilities activeObjectsUtilities,
                TeamsAvailableValidator teamsAvailableValidator) {
            this.validator = teamsAvailableValidator;
            this.streamToTeamSql = new StreamToTeamSql(persistenceIndex, activeObjectsUtilities);
        }

        @Override
        public Response handleRequest(EntityContext<IStream> entityContext, StreamTeamAssignmentRequest request) throws Exception {
            LOGGER.debug("handle request: {}", request);
            // An absent Optional means the request passed validation; a present one carries the
            // message returned in the error body.
            Optional<String> errorResponse = validator.tryGetErrorResponse(request);

            if (errorResponse.isPresent()) {
                LOGGER.debug("return error response: {}", errorResponse.get());
                return ResponseBuilder.badRequest(RestMessaging.error(errorResponse.get()));
            }

            // The context's entity id serves as the stream id, and the success response comes from
            // the context rather than from ResponseBuilder.
            executeOperation(entityContext.getEntityId(), request);
            return entityContext.okForEntityUpdate();
        }

        protected void executeOperation(String streamId, StreamTeamAssignmentRequest request) throws SQLException {
            // Clearing before setting gives replace semantics: the stream keeps the requested
            // assignments instead of the old ones plus the new. Reversing the two calls would
            // delete the assignments just written.
            streamToTeamSql.clearStreamAssignmentsForStream(streamId);
            streamToTeamSql.setTeamAssignment(streamId, request.getTeamIds());
        }

    }
}
