/*
 * Defines the four status operations used by both status services, and their default
 * implementation. Each implemented method asks StatusOperationFactory for an operation that
 * carries a DataMode (Default or Replanning) and a map from work item id to status. It then hands
 * that operation with its entity context to OperationExecutor and returns the executor's Response
 * unchanged. Single-item calls wrap their one status in a one-entry map, so single and bulk
 * requests share the same factory path. The interface methods carry @AuthorizedPlanUserAccess, and
 * the services call them only through a secured proxy.
 */
package com.alnono.roadmap.common.rest.services.workitems.status;

import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.common.DataMode;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioEstimatePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStreamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioTeamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.handlers.BulkEntityContext;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanUserAccess;
import com.alnono.roadmap.common.rest.entities.workitems.status.RestBulkWorkItemStatus;
import com.alnono.roadmap.common.rest.entities.workitems.status.RestWorkItemStatus;
import com.alnono.roadmap.common.rest.services.common.OperationExecutor;

import java.util.Map;

import javax.ws.rs.core.Response;

/**
 * The interface is what the secured proxy implements. Every method here is annotated, so none of
 * them is reachable from the services without passing the proxy.
 */
public interface WorkItemStatusServiceHandler {

    @AuthorizedPlanUserAccess
    Response setStatus(EntityContext<IWorkItem> entityContext, RestWorkItemStatus status) throws Exception;

    @AuthorizedPlanUserAccess
    Response setReplanningStatus(EntityContext<IWorkItem> entityContext, RestWorkItemStatus status) throws Exception;

    @AuthorizedPlanUserAccess
    Response setStatusInBulk(BulkEntityContext<IWorkItem> entityContext, RestBulkWorkItemStatus status) throws Exception;

    @AuthorizedPlanUserAccess
    Response setReplanningStatusInBulk(BulkEntityContext<IWorkItem> entityContext, RestBulkWorkItemStatus status) throws Exception;

    /**
     * Keeps no per-request state. Both fields are set once in the constructor and are only read
     * afterwards.
     */
    public static class Impl implements WorkItemStatusServiceHandler {

        /**
         * Builds one operation per call from a mode and an id-to-status map, using the five
         * persistences passed in at construction.
         */
        private final StatusOperationFactory operationFactory;
        /**
         * Runs the operations that this class builds and produces the HTTP Response for each one.
         */
        private final OperationExecutor operationExecutor;

        public Impl(OperationExecutor operationExecutor, PortfolioWorkItemPersistence workItemPersistence,
                PortfolioEstimatePersistence estimatePersistence, PortfolioStreamPersistence streamPersistence,
                PortfolioTeamPersistence teamPersistence, PortfolioPlanPersistence planPersistence) {

            this.operationExecutor = operationExecutor;
            // The factory takes its persistences in the order work item, estimate, stream, team,
            // plan. This differs from the services' constructor order, which puts team before
            // stream, so keep the arguments positional as written.
            this.operationFactory =
                    new StatusOperationFactory(workItemPersistence, estimatePersistence, streamPersistence, teamPersistence, planPersistence);
        }

        @Override
        public Response setStatus(EntityContext<IWorkItem> entityContext, RestWorkItemStatus status) throws Exception {
            // For example, a context for work item "W1" produces the map {"W1": status}, and that
            // map is turned into a Default-mode operation run against the same context.
            return operationExecutor.execute(entityContext, operationFactory.create(DataMode.Default,
                    createStatusMap(entityContext, status)));
        }

        @Override
        public Response setReplanningStatus(EntityContext<IWorkItem> entityContext, RestWorkItemStatus status)
                throws Exception {
            // Same single-entry map as setStatus, but the operation is created in Replanning mode.
            return operationExecutor.execute(entityContext, operationFactory.create(DataMode.Replanning,
                    createStatusMap(entityContext, status)));
        }

        @Override
        public Response setStatusInBulk(BulkEntityContext<IWorkItem> entityContext, RestBulkWorkItemStatus status)
                throws Exception {
            // Uses the body's status map exactly as sent. The ids in the context also come from
            // the body, through getIds(), and the two are not compared against each other here.
            return operationExecutor.executeInBulk(entityContext, operationFactory.create(DataMode.Default, status.getStatusMap()));
        }

        @Override
        public Response setReplanningStatusInBulk(BulkEntityContext<IWorkItem> entityContext, RestBulkWorkItemStatus status)
                throws Exception {
            // The bulk counterpart of setReplanningStatus: the body's map is passed unchanged to a
            // Replanning-mode operation.
            return operationExecutor.executeInBulk(entityContext,
                    operationFactory.create(DataMode.Replanning, status.getStatusMap()));
        }

        /**
         * Adapts a single status to the map form that the factory expects, keyed by the context's
         * entity id.
         */
        private static Map<String, RestWorkItemStatus> createStatusMap(EntityContext<?> entityContext, RestWorkItemStatus status) {
            // A new mutable map is created on each call, so no map is shared between requests.
            Map<String, RestWorkItemStatus> retVal = Maps.newHashMap();
            retVal.put(entityContext.getEntityId(), status);

            return retVal;
        }

    }
}
