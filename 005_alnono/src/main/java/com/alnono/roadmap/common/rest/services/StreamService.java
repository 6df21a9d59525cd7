/*
 * Serves streams under "/streams". The base class handles the generic entity operations on stream
 * persistence, and this class maps streams to RestStream and copies the common fields, color and
 * short name on update. Deletion and the release sub-endpoints build an EntityContext from the
 * path id and the query versions. They then delegate to a handler proxy that the
 * SecuredInvocationHandlerFactory builds around StreamServiceHandler.Impl. The stream persistence
 * is also kept here, because building a RestStream needs it.
 */
package com.alnono.roadmap.common.rest.services;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.releases.IStream;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioReleasePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStreamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.common.RestRank;
import com.alnono.roadmap.common.rest.entities.releases.RestRelease;
import com.alnono.roadmap.common.rest.entities.releases.RestStream;
import com.alnono.roadmap.common.rest.services.common.BaseOperationsService;
import com.alnono.roadmap.common.rest.services.streams.StreamServiceHandler;

import java.sql.SQLException;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Path("/streams")
@Component
public class StreamService extends BaseOperationsService<IStream, RestStream> {

	private final StreamServiceHandler handler;
	/**
	 * The class keeps its own reference because transform passes it to the RestStream constructor.
	 * The base class and the handler's Impl receive the same instance.
	 */
	private final PortfolioStreamPersistence streamPersistence;

	@Autowired
	public StreamService(SecuredInvocationHandlerFactory handlerFactory, ActiveObjectsUtilities activeObjectsUtilities,
			PortfolioStreamPersistence streamPersistence, PortfolioReleasePersistence releasePersistence,
			PortfolioWorkItemPersistence workItemPersistence) {
		super(RestStream.class, streamPersistence, handlerFactory);
		this.streamPersistence = streamPersistence;
		// The handler's Impl gets the stream, release and work-item persistence, and the proxy is
		// created with the stream persistence as its last argument.
		this.handler = handlerFactory.createProxy(StreamServiceHandler.class,
				new StreamServiceHandler.Impl(activeObjectsUtilities, streamPersistence, releasePersistence, workItemPersistence), streamPersistence);
	}

	@Override
	protected RestStream transform(IStream entity, boolean includeReplanningData) {
		try {
			// transform cannot declare the checked SQLException that the RestStream constructor
			// throws, so the exception is rethrown as a RuntimeException with the original as its
			// cause.
			return new RestStream(entity, streamPersistence);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected Response update(RestStream source, IStream target, boolean allowNull) {
		// The inherited updateCommons runs first, and then color and short name follow the same
		// rule. With allowNull false a null field keeps the stored value, and with allowNull true
		// it is overwritten.
		updateCommons(source, target, allowNull);
		if (allowNull || source.getColor() != null) {
			target.setColor(source.getColor());
		}
		if (allowNull || source.getShortName() != null) {
			target.setShortName(source.getShortName());
		}
		return null;
	}

	// replaced by the delete below, which requires a stream to move the work items to
	@Override
	@Path("{id}/deprecated")
	public Response entryDelete(
			@PathParam("id") String id,
			@QueryParam("version") Long version,
			@QueryParam("planVersion") Long expectedPlanVersion) throws Exception {
		// The inherited delete is moved off the plain id path to "{id}/deprecated" and answers not
		// found. Deleting a stream on "{id}" therefore reaches only the overload below, which
		// takes moveTo.
		return ResponseBuilder.notFound();
	}

	@DELETE
	@Path("{id}")
	public Response entryDelete(
			@PathParam("id") String id,
			@QueryParam("version") Long version,
			@QueryParam("planVersion") Long expectedPlanVersion,
			@QueryParam("moveTo") String alternateStreamId)
			throws Exception {
		// The moveTo query value is passed as the alternate stream id, and it is null when the
		// query omits it. The handler receives it together with the entity version and the
		// expected plan version.
		return handler.entryDelete(EntityContext.from(id, version, expectedPlanVersion), alternateStreamId);
	}

	@GET
	@Path("{id}/releases/later")
	public Response getLaterRelease(@PathParam("id") String streamId,
			@QueryParam("planVersion") Long expectedPlanVersion) throws Exception {
		// This asks the handler for the stream's later release, using a context made from the
		// stream id and the optional expected plan version.
		return handler.getLaterRelease(EntityContext.from(streamId, expectedPlanVersion));
	}

	@GET
	@Path("{id}/releases")
	public Response getAllReleases(@PathParam("id") String streamId,
			@QueryParam("planVersion") Long expectedPlanVersion) throws Exception {
		// This lists the stream's releases, using a context made from the stream id and the
		// optional expected plan version.
		return handler.getAllReleases(EntityContext.from(streamId, expectedPlanVersion));
	}

	@POST
	@Path("{id}/releases")
	public Response addReleaseToStream(@PathParam("id") String streamId,
			@QueryParam("planVersion") Long expectedPlanVersion,
			RestRelease newRelease) throws Exception {
		// The RestRelease body is passed to the handler as the new release for the stream in the
		// path.
		return handler.addReleaseToStream(EntityContext.from(streamId, expectedPlanVersion), newRelease);
	}

	@PUT
	@Path("{id}/releases/rank")
	public Response rankRelease(@PathParam("id") String streamId,
			@QueryParam("planVersion") Long expectedPlanVersion, RestRank rank)
			throws Exception {
		// The RestRank body orders the releases within this stream, not the stream itself.
		return handler.rankRelease(EntityContext.from(streamId, expectedPlanVersion), rank);
	}
}
