package com.alnono.roadmap.common.rest.services.sync;

import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioExtensionLinkPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioReleasePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStagePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.extensions.analytics.AnalyticsExtension;
import com.alnono.roadmap.common.extensions.releases.ReleaseExtension;
import com.alnono.roadmap.common.extensions.workitems.WorkItemExtension;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.handlers.VersionIncrementMode;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanFullUserAccess;
import com.alnono.roadmap.common.handlers.sync.SyncResult;
import com.alnono.roadmap.common.handlers.sync.SyncServiceHandler;
import com.alnono.roadmap.common.handlers.sync.SyncServiceHandlerImpl;
import com.alnono.roadmap.common.rest.services.workitems.sync.WorkItemBulkSyncService;
import com.alnono.roadmap.common.scheduling.Scheduling;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Endpoint for syncing one plan's work items, then its releases, to the extension; the path id is
 * the plan id. The answer holds the result of each part, as the work item bulk sync gives it.
 */
@Path("/plans/{id}/sync")
@Component
public class PlanSyncService {

	private final Handler handler;

	/**
	 * The sync as the secured proxy calls it: it answers with a response, as the proxy does when it
	 * refuses a call (unknown plan, no permission, no licence).
	 */
	public interface Handler {
		@AuthorizedPlanFullUserAccess(
				incrementEntityVersion = VersionIncrementMode.Off,
				incrementPlanVersion = VersionIncrementMode.Off)
		Response sync(EntityContext<IPlan> entityContext, RestSyncConfiguration config) throws Exception;
	}

	/**
	 * Calls go through the factory's proxy, which also gets the plan persistence.
	 */
	@Autowired
	public PlanSyncService(SecuredInvocationHandlerFactory handlerFactory, AnalyticsExtension analyticsExtension,
			PortfolioPlanPersistence planPersistence, PortfolioWorkItemPersistence workItemPersistence,
			PortfolioStagePersistence stagePersistence, PortfolioReleasePersistence releasePersistence,
			PortfolioExtensionLinkPersistence linkPersistence, WorkItemExtension workItemExtension,
			ReleaseExtension releaseExtension, Scheduling scheduling) {
		final SyncServiceHandler sync = new SyncServiceHandlerImpl(analyticsExtension, planPersistence, workItemPersistence,
				stagePersistence, releasePersistence, linkPersistence, workItemExtension, releaseExtension, scheduling);
		handler = handlerFactory.createProxy(Handler.class, new Handler() {
			@Override
			public Response sync(EntityContext<IPlan> entityContext, RestSyncConfiguration config) throws Exception {
				SyncResult result = sync.sync(entityContext, config);
				return entityContext.ok(new RestSyncResult(WorkItemBulkSyncService.toRestResult(result.getWorkItemSyncResult()),
						WorkItemBulkSyncService.toRestResult(result.getReleaseSyncResult())));
			}
		}, planPersistence);
	}

	@POST
	public Response sync(@PathParam("id") String planId, RestSyncConfiguration config) throws Exception {
		return handler.sync(EntityContext.<IPlan>from(planId), config);
	}
}
