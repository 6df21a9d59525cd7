/*
 * Exposes three PUT endpoints that set a skill, stage or total estimate on a work item, each
 * handing an anonymous callback to EstimationServiceUtils.setEstimateForWorkItem. That utility
 * first resolves the plan info and answers entity-not-found if there is none, then runs
 * preOperationChecks, and invokes call() only when the checks return null; afterwards it
 * increments the work item and plan versions. Checks run in a fixed order: children,
 * assignability, existence of the skill or stage, then the subclass hook. Subclasses choose the
 * data mode used by every setter through replanning() and original().
 */
package com.alnono.roadmap.common.rest.services.workitems.common;

import com.alnono.roadmap.common.data.common.DataMode;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.entities.workitems.RestEstimate;
import com.alnono.roadmap.common.rest.utils.EstimationServiceUtils;
import com.alnono.roadmap.common.rest.utils.WorkItemServiceUtils;

import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

public abstract class CommonWorkItemEstimateService extends CommonWorkItemService {

	/**
	 * Together with original(), picks the data mode of every estimate setter in this class.
	 */
	protected abstract boolean replanning();

	/**
	 * Consulted only when replanning() is false, so if both return true the mode is Replanning.
	 */
	protected abstract boolean original();

	/**
	 * Replanning takes precedence over Original, and both false gives Default; for example
	 * replanning() false and original() true yields Original.
	 */
	private DataMode dataMode() {
		return replanning() ? DataMode.Replanning : original() ? DataMode.Original : DataMode.Default;
	}
	
    /**
     * Subclass hook run last in each check chain; null lets the write proceed, while any non-null
     * response is returned to the client instead of writing.
     */
    protected Response additionalPreOperationsCheck(final String id) throws Exception {
    	return null;
    }

	@PUT
	@Path("/skill/{skillId}")
	public Response setSkillEstimate(@PathParam("id") final String id, @PathParam("skillId") final String skillId,
			@QueryParam("planVersion") final String expectedPlanVersion, final RestEstimate estimate) throws Exception {
		return EstimationServiceUtils.setEstimateForWorkItem(id, expectedPlanVersion,
				new EstimationServiceUtils.IEstimationServiceUtilCallback() {
					
					@Override
					public void call() throws Exception {
						// The data mode is read when the write happens, after all checks have
						// passed.
						data().estimates().setSkillEstimate(id, skillId, estimate, dataMode());
					}

					@Override
					public Response preOperationChecks() throws Exception {
						// Items with child work items are rejected before the assignability
						// lookup.
						Response preRequest = preRequestCheck(id);
						if (preRequest != null) {
							return preRequest;
						}

						if (!WorkItemServiceUtils.isAssignable(id)) {
							return ResponseBuilder.badRequest(RestMessaging.error("non-assignable-item"));
						}
						
						// An unknown skill id becomes a bad request with entity-not-found rather
						// than reaching the setter.
						if (!data().skills().exists(skillId)) {
							return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
						}
						
						return additionalPreOperationsCheck(id);
					}
				});

	}

	@PUT
	@Path("/stage/{stageId}")
	public Response setStageEstimate(@PathParam("id") final String id, @PathParam("stageId") final String stageId,
			@QueryParam("planVersion") final String expectedPlanVersion, final RestEstimate estimate) throws Exception {
		return EstimationServiceUtils.setEstimateForWorkItem(id, expectedPlanVersion, new EstimationServiceUtils.IEstimationServiceUtilCallback() {
					
                    @Override
                    public void call() throws Exception {
                        data().estimates().setStageEstimate(id, stageId, estimate, dataMode());
                    }

                    @Override
                    public Response preOperationChecks() throws Exception {
						Response preRequest = preRequestCheck(id);
						if (preRequest != null) {
							return preRequest;
						}

						if (!WorkItemServiceUtils.isAssignable(id)) {
							return ResponseBuilder.badRequest(RestMessaging.error("non-assignable-item"));
						}
						
						// An unknown stage id becomes a bad request with entity-not-found rather
						// than reaching the setter.
						if (!data().stages().exists(stageId)) {
							return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
						}

						return additionalPreOperationsCheck(id);
					}
                });

	}

	@PUT
	@Path("/total")
	public Response setTotalEstimate(@PathParam("id") final String id,
			@QueryParam("planVersion") final String expectedPlanVersion, final RestEstimate estimate) throws Exception {
		// Unlike the skill and stage endpoints, there is no sub-entity to verify, so only the
		// child and assignability checks precede the hook.
		return EstimationServiceUtils.setEstimateForWorkItem(id, expectedPlanVersion,
				new EstimationServiceUtils.IEstimationServiceUtilCallback() {
					
					@Override
					public void call() throws Exception {
						data().estimates().setTotalEstimate(id, estimate, dataMode());
					}

					@Override
					public Response preOperationChecks() throws Exception {
						Response preRequest = preRequestCheck(id);
						if (preRequest != null) {
							return preRequest;
						}

						if (!WorkItemServiceUtils.isAssignable(id)) {
							return ResponseBuilder.badRequest(RestMessaging.error("non-assignable-item"));
						}

						return additionalPreOperationsCheck(id);
					}
				});

	}

}
