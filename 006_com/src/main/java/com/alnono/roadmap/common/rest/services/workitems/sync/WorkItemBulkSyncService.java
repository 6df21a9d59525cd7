package com.alnono.roadmap.common.rest.services.workitems.sync;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStagePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.extensions.analytics.AnalyticsExtension;
import com.alnono.roadmap.common.extensions.workitems.WorkItemExtension;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.handlers.VersionIncrementMode;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanFullUserAccess;
import com.alnono.roadmap.common.handlers.common.violations.ViolationMessage;
import com.alnono.roadmap.common.handlers.sync.SyncOperationResult;
import com.alnono.roadmap.common.handlers.sync.workitems.ValidatedWorkItemSyncConfiguration;
import com.alnono.roadmap.common.handlers.sync.workitems.WorkItemSyncServiceHandler;
import com.alnono.roadmap.common.handlers.sync.workitems.WorkItemSyncServiceHandlerImpl;
import com.alnono.roadmap.common.rest.entities.common.RestBulkItemResult;
import com.alnono.roadmap.common.rest.entities.common.RestItemResult;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessage;
import com.alnono.roadmap.common.rest.services.sync.RestWorkItemSyncConfiguration;
import com.alnono.roadmap.common.scheduling.Scheduling;

import java.util.List;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Endpoint for bulk-syncing the listed work items of one plan to the extension; the path id is the
 * plan id. The answer holds a result per requested item: its error, or its warnings.
 */
@Path("/plans/{id}/workitems/bulk/sync")
@Component
public class WorkItemBulkSyncService {

	private final Handler handler;

	/**
	 * The sync as the secured proxy calls it: it answers with a response, as the proxy does when it
	 * refuses a call (unknown plan, no permission, no licence).
	 */
	public interface Handler {
		@AuthorizedPlanFullUserAccess(
				incrementEntityVersion = VersionIncrementMode.Off,
				incrementPlanVersion = VersionIncrementMode.Off)
		Response syncWorkitems(EntityContext<IPlan> entityContext, RestWorkItemSyncConfiguration config) throws Exception;
	}

	/**
	 * Calls go through the factory's proxy, which also gets the plan persistence.
	 */
	@Autowired
	public WorkItemBulkSyncService(SecuredInvocationHandlerFactory handlerFactory, AnalyticsExtension analyticsExtension,
			PortfolioPlanPersistence planPersistence, PortfolioWorkItemPersistence workItemPersistence,
			PortfolioStagePersistence stagePersistence, WorkItemExtension workItemExtension, Scheduling scheduling) {
		final WorkItemSyncServiceHandler sync = new WorkItemSyncServiceHandlerImpl(planPersistence, workItemPersistence,
				stagePersistence, analyticsExtension, workItemExtension, scheduling);
		handler = handlerFactory.createProxy(Handler.class, new Handler() {
			@Override
			public Response syncWorkitems(EntityContext<IPlan> entityContext, RestWorkItemSyncConfiguration config)
					throws Exception {
				return entityContext.ok(toRestResult(sync.syncWorkitems(entityContext,
						ValidatedWorkItemSyncConfiguration.tryCreate(config).orNull())));
			}
		}, planPersistence);
	}

	@POST
	public Response syncWorkitems(@PathParam("id") String planId, RestWorkItemSyncConfiguration config) throws Exception {
		return handler.syncWorkitems(EntityContext.<IPlan>from(planId), config);
	}

	/**
	 * An item with an error violation gets that error; any other item its warnings (null when it has
	 * none). Global violations of type "error" become global errors, all others global warnings.
	 */
	public static RestBulkItemResult toRestResult(SyncOperationResult result) {
		RestBulkItemResult restResult = new RestBulkItemResult();
		for (String id : result.getProcessedItems()) {
			List<ViolationMessage> violations = result.getItemViolations().get(id);
			String error = null;
			List<RestMessage> warnings = Lists.newArrayList();
			if (violations != null) {
				for (ViolationMessage violation : violations) {
					if ("error".equals(violation.getViolationType())) {
						error = violation.getMessage();
					} else {
						warnings.add(RestMessage.fromViolationMessage(violation));
					}
				}
			}
			restResult.addResult(error != null ? new RestItemResult(id, error)
					: new RestItemResult(id, null, warnings.size() > 0 ? warnings : null));
		}
		for (ViolationMessage violation : result.getGlobalViolations()) {
			if ("error".equals(violation.getViolationType())) {
				restResult.addGlobalError(RestMessage.fromViolationMessage(violation));
			} else {
				restResult.addGlobalWarning(RestMessage.fromViolationMessage(violation));
			}
		}
		return restResult;
	}
}
