/*
 * Provides endpoints that add, replace and remove extension links on a work item. Each method
 * forwards the expected plan version, the entity version (here a String), the path id and the link
 * data to ExtendableServiceUtils, along with the work-items persistence layer. Version checks and
 * the response are built in that utility.
 */
package com.alnono.roadmap.common.rest.services.workitems;

import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.rest.entities.extensions.RestExtensionLink;
import com.alnono.roadmap.common.rest.entities.extensions.RestExtensionLinks;
import com.alnono.roadmap.common.rest.utils.ExtendableServiceUtils;

import javax.ws.rs.DELETE;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@Path("/workitems/{id}/links")
public class WorkItemExtensionLinkService {

	@POST
	public Response addExtensionLink(@PathParam(value = "id") String id,
			@QueryParam("planVersion") String expectedPlanVersion, @QueryParam("version") String version,
			RestExtensionLink link) throws Exception {
		// Adds one link from the body, whereas PUT below replaces the links with the given set.
		return ExtendableServiceUtils.addLinkTo(expectedPlanVersion, version, id, link, Context.getPersistenceLayer()
				.workItems());
	}

	@PUT
	public Response setExtensionLinks(@PathParam(value = "id") String id,
			@QueryParam("planVersion") String expectedPlanVersion, @QueryParam("version") String version,
			RestExtensionLinks links) throws Exception {
		return ExtendableServiceUtils.setLinks(expectedPlanVersion, version, id, links, Context.getPersistenceLayer()
				.workItems());
	}

	@DELETE
	public Response removeExtensionLink(@PathParam(value = "id") String id,
			@QueryParam("planVersion") String expectedPlanVersion, @QueryParam("version") String version,
			@QueryParam("key") String key, @QueryParam("value") String value) throws Exception {
		// The key and value query parameters are wrapped in a RestExtensionLink, the same type the
		// POST body carries.
		return ExtendableServiceUtils.removeLinkFrom(expectedPlanVersion, version, id, new RestExtensionLink(key,
				value), Context.getPersistenceLayer().workItems());
	}

}
