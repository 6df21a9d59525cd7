/*
 * Declares the work item team and resource assignment actions, each marked for authorized plan
 * user access, and Impl carries them out. Four of them differ only in data mode, Default or
 * Replanning, and in whether the executor runs the operation for one entity or in bulk. Each of
 * those four builds a fresh operation from the shared factory for that call's assignment.
 * resetReplanningTeam is the exception and talks to persistence directly.
 */
package com.alnono.roadmap.common.rest.services.workitems.teamresource;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.common.DataMode;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioTeamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.handlers.BulkEntityContext;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanUserAccess;
import com.alnono.roadmap.common.rest.entities.assignment.RestTeamResourceAssignment;
import com.alnono.roadmap.common.rest.services.common.OperationExecutor;

import javax.ws.rs.core.Response;

public interface WorkItemTeamResourceServiceHandler {

    @AuthorizedPlanUserAccess
    Response setAssignment(EntityContext<IWorkItem> entityContext, RestTeamResourceAssignment assignment)
            throws Exception;

    @AuthorizedPlanUserAccess
    Response setReplanningAssignment(EntityContext<IWorkItem> entityContext, RestTeamResourceAssignment assignment)
            throws Exception;

    @AuthorizedPlanUserAccess
    Response setAssignmentInBulk(BulkEntityContext<IWorkItem> entityContext, RestTeamResourceAssignment assignment)
            throws Exception;

    @AuthorizedPlanUserAccess
    Response setReplanningAssignmentInBulk(BulkEntityContext<IWorkItem> entityContext,
            RestTeamResourceAssignment assignment) throws Exception;

    @AuthorizedPlanUserAccess
    Response resetReplanningTeam(EntityContext<IWorkItem> entityContext) throws Exception;

    /**
     * The factory is built once in the constructor and reused; workItemPersistence is kept here
     * only for resetReplanningTeam.
     */
    class Impl implements WorkItemTeamResourceServiceHandler {

        private final OperationExecutor operationExecutor;

        private final PortfolioWorkItemPersistence workItemPersistence;

        private final TeamResourceOperationFactory operationFactory;

        public Impl(OperationExecutor operationExecutor, PortfolioWorkItemPersistence workItemPersistence,
                PortfolioTeamPersistence teamPersistence) {
            this.operationExecutor = operationExecutor;
            this.workItemPersistence = workItemPersistence;
            // The team persistence goes only into the factory; Impl keeps no reference to it.
            this.operationFactory = new TeamResourceOperationFactory(workItemPersistence, teamPersistence);
        }

        @Override
        public Response setAssignment(EntityContext<IWorkItem> entityContext, RestTeamResourceAssignment assignment)
                throws Exception {
            // Default mode, so the operation writes with the replanning flag false.
            return operationExecutor.execute(entityContext, operationFactory.create(DataMode.Default, assignment));
        }

        @Override
        public Response setReplanningAssignment(EntityContext<IWorkItem> entityContext,
                RestTeamResourceAssignment assignment) throws Exception {
            // Replanning mode, so the same write runs with the replanning flag true.
            return operationExecutor.execute(entityContext, operationFactory.create(DataMode.Replanning, assignment));
        }

        @Override
        public Response setAssignmentInBulk(BulkEntityContext<IWorkItem> entityContext,
                RestTeamResourceAssignment assignment) throws Exception {
            // One operation object serves every id in the bulk context.
            return operationExecutor.executeInBulk(entityContext, operationFactory.create(DataMode.Default, assignment));
        }

        @Override
        public Response setReplanningAssignmentInBulk(BulkEntityContext<IWorkItem> entityContext,
                RestTeamResourceAssignment assignment) throws Exception {
            // Bulk form of the replanning write; mode and assignment are the same for every id.
            return operationExecutor.executeInBulk(entityContext,
                    operationFactory.create(DataMode.Replanning, assignment));
        }

        @Override
        public Response resetReplanningTeam(EntityContext<IWorkItem> entityContext) throws Exception {
            // This goes straight to persistence, with no TeamResourceOperation, so none of its
            // team, resource or assignable checks run here. The replanning resources go first,
            // then the replanning team relation.
            workItemPersistence.deleteResourceAssignments(Lists.newArrayList(entityContext.getEntityId()), true);
            // Works on the single entity id of the context, so there is no bulk form of this
            // reset.
            workItemPersistence.deleteReplanningTeam(entityContext.getEntityId());
            // The response comes from the entity context alone; nothing returned by the two
            // deletes is checked.
            return entityContext.okForEntityUpdate();
        }
    }
}
