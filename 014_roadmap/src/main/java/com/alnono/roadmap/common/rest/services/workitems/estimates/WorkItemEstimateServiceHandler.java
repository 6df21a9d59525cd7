/*
 * Validates a request and then writes estimates or maintains the original estimates of a single
 * work item. Each of the three setters first flags whether the scheduling version should rise. It
 * then hands an anonymous callback to setEstimateForWorkItem, which runs the callback's checks and
 * writes only when every check passes. The two original-estimate operations run the same
 * assignability check inline. A failed check comes back as a 400 response, and success comes back
 * as the entity context's update response.
 */
package com.alnono.roadmap.common.rest.services.workitems.estimates;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.common.DataMode;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.estimate.DefaultEstimateExtractor;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioEstimatePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPlanConfigurationPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioSkillPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStagePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.VersionIncrementMode;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanUserAccess;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.entities.workitems.RestEstimate;
import com.alnono.roadmap.common.rest.services.workitems.constraints.WorkItemConstraintChecker;

import javax.ws.rs.core.Response;

public interface WorkItemEstimateServiceHandler {
	/**
	 * The three setters are declared Dynamic, and each Impl method sets the per-call increment
	 * flag on the entity context from the data mode.
	 */
	@AuthorizedPlanUserAccess(incrementSchedulingVersion = VersionIncrementMode.Dynamic)
	Response setSkillEstimate(final EntityContext<IWorkItem> entityContext, final String skillId,
			final RestEstimate estimate, final DataMode dataMode) throws Exception;

	@AuthorizedPlanUserAccess(incrementSchedulingVersion = VersionIncrementMode.Dynamic)
	Response setStageEstimate(final EntityContext<IWorkItem> entityContext, final String stageId,
			final RestEstimate estimate, final DataMode dataMode) throws Exception;

	@AuthorizedPlanUserAccess(incrementSchedulingVersion = VersionIncrementMode.Dynamic)
	Response setTotalEstimate(final EntityContext<IWorkItem> entityContext, final RestEstimate estimate,
			final DataMode dataMode) throws Exception;

	/**
	 * Both original-estimate maintenance operations are declared Off, unlike the setters.
	 */
	@AuthorizedPlanUserAccess(incrementSchedulingVersion = VersionIncrementMode.Off)
	Response setCurrentEstimatesAsOriginalEstimates(final EntityContext<IWorkItem> entityContext) throws Exception;

	@AuthorizedPlanUserAccess(incrementSchedulingVersion = VersionIncrementMode.Off)
	Response deleteOriginalEstimates(final EntityContext<IWorkItem> entityContext) throws Exception;

	class Impl implements WorkItemEstimateServiceHandler {
		private final PortfolioEstimatePersistence estimatePersistence;
		private final PortfolioSkillPersistence skillPersistence;
		private final PortfolioStagePersistence stagePersistence;
		private final WorkItemConstraintChecker workItemConstraintChecker;
		private final DefaultEstimateExtractor defaultEstimateExtractor;

		public Impl(PortfolioEstimatePersistence estimatePersistence, PortfolioStagePersistence stagePersistence,
				PortfolioSkillPersistence skillPersistence, PortfolioWorkItemPersistence workItemPersistence,
				PortfolioPlanConfigurationPersistence planConfigurationPersistence) {
			this.estimatePersistence = estimatePersistence;
			this.stagePersistence = stagePersistence;
			this.skillPersistence = skillPersistence;
			// The checker and the extractor are built here from the work item and plan
			// configuration persistence, and the class keeps no direct reference to either
			// persistence.
			this.workItemConstraintChecker = new WorkItemConstraintChecker(workItemPersistence);
			this.defaultEstimateExtractor = new DefaultEstimateExtractor(workItemPersistence,
					planConfigurationPersistence);
		}

		@Override
		public Response setSkillEstimate(final EntityContext<IWorkItem> entityContext, final String skillId,
				final RestEstimate estimate, final DataMode dataMode) throws Exception {
			// Only Default-mode writes request a scheduling version increment; Original-mode
			// writes leave the flag false.
			entityContext.setIncrementSchedulingVersion(dataMode == DataMode.Default);
			return setEstimateForWorkItem(entityContext, new EstimationServiceUtilCallback() {
				@Override
				public Response preOperationChecks() throws Exception {
					// isAssignable signals success with null, and any non-null string is used
					// verbatim as the error message of a 400.
					String constraintCheck = workItemConstraintChecker.isAssignable(entityContext.getEntityId());
					if (constraintCheck != null) {
						return ResponseBuilder.badRequest(RestMessaging.error(constraintCheck));
					}
					// Writing an original estimate needs originals to exist already. For example,
					// a PUT on the original path for a work item whose originals were never set,
					// or were deleted, fails here before the skill lookup.
					if ((dataMode == DataMode.Original)
							&& !estimatePersistence.hasOriginalEstimates(entityContext.getEntityId())) {
						return ResponseBuilder.badRequest(RestMessaging
								.error("Work item doesn't have original estimates!"));
					}
					// This check runs last, so an unknown skill on an unassignable work item
					// reports the constraint error rather than entity-not-found.
					if (!skillPersistence.exists(skillId)) {
						return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
					}
					// Null tells setEstimateForWorkItem that every check passed.
					return null;
				}

				@Override
				public void call() throws Exception {
					estimatePersistence.setSkillEstimate(entityContext.getEntityId(), skillId, estimate, dataMode);
				}
			});
		}

		@Override
		public Response setStageEstimate(final EntityContext<IWorkItem> entityContext, final String stageId,
				final RestEstimate estimate, final DataMode dataMode) throws Exception {
			entityContext.setIncrementSchedulingVersion(dataMode == DataMode.Default);
			return setEstimateForWorkItem(entityContext, new EstimationServiceUtilCallback() {
				@Override
				public Response preOperationChecks() throws Exception {
					// The check order matches the skill setter, with the stage id validated in
					// place of the skill id.
					String constraintCheck = workItemConstraintChecker.isAssignable(entityContext.getEntityId());
					if (constraintCheck != null) {
						return ResponseBuilder.badRequest(RestMessaging.error(constraintCheck));
					}
					if (dataMode == DataMode.Original
							&& !estimatePersistence.hasOriginalEstimates(entityContext.getEntityId())) {
						return ResponseBuilder.badRequest(RestMessaging
								.error("Work item doesn't have original estimates!"));
					}
					if (!stagePersistence.exists(stageId)) {
						return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
					}
					return null;
				}

				@Override
				public void call() throws Exception {
					estimatePersistence.setStageEstimate(entityContext.getEntityId(), stageId, estimate, dataMode);
				}
			});
		}

		@Override
		public Response setTotalEstimate(final EntityContext<IWorkItem> entityContext, final RestEstimate estimate,
				final DataMode dataMode) throws Exception {
			entityContext.setIncrementSchedulingVersion(dataMode == DataMode.Default);
			return setEstimateForWorkItem(entityContext, new EstimationServiceUtilCallback() {
				@Override
				public Response preOperationChecks() throws Exception {
					// There is no target id to validate, so the total setter stops after the
					// assignability and original-estimate checks.
					String constraintCheck = workItemConstraintChecker.isAssignable(entityContext.getEntityId());
					if (constraintCheck != null) {
						return ResponseBuilder.badRequest(RestMessaging.error(constraintCheck));
					}
					if (dataMode == DataMode.Original
							&& !estimatePersistence.hasOriginalEstimates(entityContext.getEntityId())) {
						return ResponseBuilder.badRequest(RestMessaging
								.error("Work item doesn't have original estimates!"));
					}
					return null;
				}

				@Override
				public void call() throws Exception {
					estimatePersistence.setTotalEstimate(entityContext.getEntityId(), estimate, dataMode);
				}
			});
		}

		@Override
		public Response setCurrentEstimatesAsOriginalEstimates(final EntityContext<IWorkItem> entityContext)
				throws Exception {
			// This check runs before any change, so a rejected work item keeps its existing
			// originals.
			String constraintCheck = workItemConstraintChecker.isAssignable(entityContext.getEntityId());
			if (constraintCheck != null) {
				return ResponseBuilder.badRequest(RestMessaging.error(constraintCheck));
			}

			// delete old estimates first
			estimatePersistence.clearOriginalEstimates(entityContext.getEntityId());

			final String entityId = entityContext.getEntityId();
			// The default estimate is an Optional and may be absent; it is handed to the copy
			// unchanged.
			Optional<Double> defaultEstimate = defaultEstimateExtractor
					.defaultEstimateForWorkItem(entityId);
			// Copies the current estimates into the originals emptied just above, so repeated
			// calls replace the originals rather than add to them.
			estimatePersistence.copyCurrentToOriginalEstimates(entityId, defaultEstimate, true);

			return entityContext.okForEntityUpdate();
		}

		@Override
		public Response deleteOriginalEstimates(final EntityContext<IWorkItem> entityContext) throws Exception {
			String constraintCheck = workItemConstraintChecker.isAssignable(entityContext.getEntityId());
			if (constraintCheck != null) {
				return ResponseBuilder.badRequest(RestMessaging.error(constraintCheck));
			}

			// Unlike the original-mode setters, this method has no hasOriginalEstimates check.
			estimatePersistence.clearOriginalEstimates(entityContext.getEntityId());
			return entityContext.okForEntityUpdate();
		}

		/**
		 * Runs the callback's checks and returns the first error response unchanged. Otherwise it
		 * performs the write and returns the entity context's update response. An exception from
		 * either step propagates to the caller.
		 */
		private static Response setEstimateForWorkItem(EntityContext<IWorkItem> entityContext,
				EstimationServiceUtilCallback callback) throws Exception {
			Response preOperationCheckResult = callback.preOperationChecks();
			if (preOperationCheckResult != null) {
				return preOperationCheckResult;
			}

			callback.call();
			return entityContext.okForEntityUpdate();
		}

		/**
		 * Pairs validation with the write so the three setters share one check-then-write
		 * sequence; preOperationChecks must return null for call to run.
		 */
		private interface EstimationServiceUtilCallback {
			Response preOperationChecks() throws Exception;

			void call() throws Exception;
		}
	}
}
