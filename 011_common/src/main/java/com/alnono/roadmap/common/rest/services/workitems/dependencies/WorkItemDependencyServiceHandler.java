/*
 * Handles a work item's dependencies through the work item persistence: removal takes the context
 * item and a dependee id, listing returns the context item's dependencies, and setting writes
 * several entries at once. Setting checks every listed item and prerequisite with the constraint
 * checker and against the context item's plan, and any failure ends the request with a bad
 * request. A successful write answers with a new ModificationResult.
 */
package com.alnono.roadmap.common.rest.services.workitems.dependencies;

import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.VersionIncrementMode;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanReadAccess;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanUserAccess;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.common.ModificationResult;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.entities.workitems.RestDependency;
import com.alnono.roadmap.common.rest.services.workitems.constraints.WorkItemConstraintChecker;

import java.util.List;

import javax.ws.rs.core.Response;

/**
 * Lists, sets and removes the dependencies between work items. Only work item types that can
 * have dependencies take part.
 */
public interface WorkItemDependencyServiceHandler {

    @AuthorizedPlanUserAccess(incrementPlanVersion = VersionIncrementMode.On, incrementEntityVersion = VersionIncrementMode.Off)
    Response deleteDependency(EntityContext<IWorkItem> entityContext, String dependee) throws Exception;

    @AuthorizedPlanReadAccess
    Response getDependenciesForWorkItem(EntityContext<IWorkItem> entityContext, Boolean includeDone) throws Exception;

    /**
     * The context names the first dependent work item, whose plan every dependency must share.
     */
    @AuthorizedPlanUserAccess(incrementPlanVersion = VersionIncrementMode.On, incrementEntityVersion = VersionIncrementMode.Off)
    Response setDependency(EntityContext<IWorkItem> entityContext, List<RestDependency> dependencies) throws Exception;

    public static class Impl implements WorkItemDependencyServiceHandler {
        private final PortfolioWorkItemPersistence workItemPersistence;
        private final WorkItemConstraintChecker workItemConstraintChecker;

        public Impl(PortfolioWorkItemPersistence workItemPersistence) {
            this.workItemPersistence = workItemPersistence;
            this.workItemConstraintChecker = new WorkItemConstraintChecker(workItemPersistence);
        }

        @Override
        public Response deleteDependency(EntityContext<IWorkItem> entityContext, String dependee) throws Exception {
            // The dependee id is passed on as given; neither its type nor its plan is checked
            // here.
            workItemPersistence.removeDependency(entityContext.getEntityId(), dependee);
            return entityContext.ok(new ModificationResult());
        }

        @Override
        public Response getDependenciesForWorkItem(EntityContext<IWorkItem> entityContext, Boolean includeDone) throws Exception {
            // A null includeDone counts as false.
            return entityContext.ok(workItemPersistence.getDependencies(entityContext.getEntityId(), includeDone != null && includeDone));
        }

        @Override
        public Response setDependency(EntityContext<IWorkItem> entityContext, List<RestDependency> dependencies) throws Exception {
            // Every work item named must be of a type that can have dependencies and be in the
            // context's plan; nothing is written otherwise.
            final String planId = entityContext.getEntityInfo().getPlanId();
            // For each entry the type check runs before the plan check, so an item that cannot
            // have dependencies and sits in another plan is answered with type-not-dependable. The
            // context's own item is checked only if it appears in the list.
            for (RestDependency dependency : dependencies) {
                if (!workItemConstraintChecker.isDependable(dependency.getId())) {
                    return ResponseBuilder.badRequest(RestMessaging.error("type-not-dependable"));
                }
                if (!planId.equals(workItemPersistence.getEntityInfo(dependency.getId()).getPlanId())) {
                    return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
                }
                // An entry with null prerequisites is checked only for its own id.
                if (dependency.getPrerequisites() != null) {
                    for (String id : dependency.getPrerequisites()) {
                        if (!workItemConstraintChecker.isDependable(id)) {
                            return ResponseBuilder.badRequest(RestMessaging.error("type-not-dependable"));
                        }
                        if (!planId.equals(workItemPersistence.getEntityInfo(id).getPlanId())) {
                            return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
                        }
                    }
                }
            }
            for (RestDependency dependency : dependencies) {
                // Each entry's prerequisites go through as sent, null included, with one call per
                // entry in list order.
                workItemPersistence.setDependencies(dependency.getId(), dependency.getPrerequisites());
            }
            return entityContext.ok(new ModificationResult());
        }
    }
}
