/*
 * Declares the two theme actions for work items, both marked for authorized plan user access, and
 * Impl carries them out. Each call builds a new operation from the factory for the given theme id
 * and passes it to the executor, either for one entity or for every id in a bulk context.
 */
package com.alnono.roadmap.common.rest.services.workitems.theme;

import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioThemePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.handlers.BulkEntityContext;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanUserAccess;
import com.alnono.roadmap.common.rest.services.common.OperationExecutor;

import javax.ws.rs.core.Response;

public interface WorkItemThemeServiceHandler {

    @AuthorizedPlanUserAccess
    Response setTheme(EntityContext<IWorkItem> entityContext, String themeId) throws Exception;

    @AuthorizedPlanUserAccess
    Response setThemeInBulk(BulkEntityContext<IWorkItem> entityContext, String themeId) throws Exception;

    class Impl implements WorkItemThemeServiceHandler {

        private final ThemeOperationFactory operationFactory;

        private final OperationExecutor operationExecutor;

        public Impl(OperationExecutor operationExecutor, PortfolioWorkItemPersistence workItemPersistence,
                PortfolioThemePersistence themePersistence) {
            this.operationExecutor = operationExecutor;
            // Both persistence objects go only into the factory; Impl keeps no reference to
            // either.
            operationFactory = new ThemeOperationFactory(workItemPersistence, themePersistence);
        }

        @Override
        public Response setTheme(EntityContext<IWorkItem> entityContext, String themeId) throws Exception {
            // The theme id is handed to the factory unchanged, null included.
            return operationExecutor.execute(entityContext, operationFactory.create(themeId));
        }

        @Override
        public Response setThemeInBulk(BulkEntityContext<IWorkItem> entityContext, String themeId) throws Exception {
            // One operation serves the whole bulk context, so every id gets the same theme.
            return operationExecutor.executeInBulk(entityContext, operationFactory.create(themeId));
        }
    }
}
