/*
 * Defines the operations that set or clear a work item's release and stream assignment, and their
 * default implementation. Four methods pass a RestReleaseStreamAssignment and a DataMode to
 * StreamReleaseOperationFactory and run the resulting operation through OperationExecutor, either
 * for one work item or in bulk. resetReplanningRelease does not use the factory or the executor;
 * it deletes the replanning release and stream directly through the work item persistence. Every
 * interface method carries @AuthorizedPlanUserAccess.
 */
package com.alnono.roadmap.common.rest.services.workitems.streamrelease;

import com.alnono.roadmap.common.data.common.DataMode;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStreamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.handlers.BulkEntityContext;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanUserAccess;
import com.alnono.roadmap.common.rest.entities.assignment.RestReleaseStreamAssignment;
import com.alnono.roadmap.common.rest.services.common.OperationExecutor;

import javax.ws.rs.core.Response;

/**
 * Each method is annotated for plan-user access and receives either a single EntityContext or a
 * BulkEntityContext of work items.
 */
public interface WorkItemStreamReleaseServiceHandler {

    @AuthorizedPlanUserAccess
    Response setAssignment(EntityContext<IWorkItem> entityContext, RestReleaseStreamAssignment assignment) throws Exception;

    @AuthorizedPlanUserAccess
    Response setReplanningAssignment(EntityContext<IWorkItem> entityContext, RestReleaseStreamAssignment assignment) throws Exception;

    @AuthorizedPlanUserAccess
    Response setAssignmentInBulk(BulkEntityContext<IWorkItem> entityContext, RestReleaseStreamAssignment assignment) throws Exception;

    @AuthorizedPlanUserAccess
    Response setReplanningAssignmentInBulk(BulkEntityContext<IWorkItem> entityContext, RestReleaseStreamAssignment assignment) throws Exception;

    /**
     * Unlike the other methods, this one takes no body: it only needs the work item id held in the
     * context.
     */
    @AuthorizedPlanUserAccess
    Response resetReplanningRelease(EntityContext<IWorkItem> entityContext) throws Exception;

    /**
     * Holds no per-request state. All three fields are assigned once in the constructor.
     */
    public static class Impl implements WorkItemStreamReleaseServiceHandler {

        private final OperationExecutor operationExecutor;
        /**
         * Kept only for resetReplanningRelease, which writes through it directly. The factory also
         * receives the same persistence when it is built.
         */
        private final PortfolioWorkItemPersistence workItemPersistence;
        private final StreamReleaseOperationFactory operationFactory;

        public Impl(OperationExecutor operationExecutor, PortfolioWorkItemPersistence workItemPersistence, PortfolioStreamPersistence streamPersistence) {
            this.operationExecutor = operationExecutor;
            this.workItemPersistence = workItemPersistence;
            // The factory is built here from the work item and stream persistences, so callers
            // supply only those two persistences and never the factory itself.
            this.operationFactory = new StreamReleaseOperationFactory(workItemPersistence, streamPersistence);
        }

        @Override
        public Response setAssignment(EntityContext<IWorkItem> entityContext, RestReleaseStreamAssignment assignment) throws Exception {
            // Default mode with a single work item context. The assignment object is passed to the
            // factory unchanged.
            return operationExecutor.execute(entityContext, operationFactory.create(DataMode.Default, assignment));
        }

        @Override
        public Response setReplanningAssignment(EntityContext<IWorkItem> entityContext, RestReleaseStreamAssignment assignment) throws Exception {
            return operationExecutor.execute(entityContext, operationFactory.create(DataMode.Replanning, assignment));
        }

        @Override
        public Response setAssignmentInBulk(BulkEntityContext<IWorkItem> entityContext, RestReleaseStreamAssignment assignment) throws Exception {
            // A single assignment object is used to build one operation, which the executor runs
            // for the whole bulk context.
            return operationExecutor.executeInBulk(entityContext, operationFactory.create(DataMode.Default, assignment));
        }

        @Override
        public Response setReplanningAssignmentInBulk(BulkEntityContext<IWorkItem> entityContext, RestReleaseStreamAssignment assignment)
                throws Exception {
            // The bulk form of setReplanningAssignment, built in Replanning mode.
            return operationExecutor.executeInBulk(entityContext, operationFactory.create(DataMode.Replanning, assignment));
        }

        @Override
        public Response resetReplanningRelease(EntityContext<IWorkItem> entityContext) throws Exception {
            // The replanning release is deleted first and the replanning stream second. Both
            // deletions use the same entity id taken from the context.
            workItemPersistence.deleteReplanningRelease(entityContext.getEntityId());
            workItemPersistence.deleteReplanningStream(entityContext.getEntityId());

            // The response comes from the context itself rather than from OperationExecutor,
            // because no operation is run here.
            return entityContext.okForEntityUpdate();
        }

    }

}
