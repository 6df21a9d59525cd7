/*
 * Builds an Operation bound to one theme id. Its pre-check turns an id that the theme persistence
 * does not know into a bad-request response and otherwise returns null. Its per-item step writes
 * that same id onto each work item id it is given.
 */
package com.alnono.roadmap.common.rest.services.workitems.theme;

import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioThemePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.services.common.Operation;

import javax.ws.rs.core.Response;

/**
 * Builds the operation that sets the theme of work items.
 */
public class ThemeOperationFactory {

    private final PortfolioWorkItemPersistence workItemPersistence;
    private final PortfolioThemePersistence themePersistence;

    public ThemeOperationFactory(PortfolioWorkItemPersistence workItemPersistence, PortfolioThemePersistence themePersistence) {
        this.workItemPersistence = workItemPersistence;
        this.themePersistence = themePersistence;
    }

    /**
     * Every work item handled by the returned operation gets the same captured themeId, null
     * included.
     */
    public Operation create(final String themeId) {
        return new Operation() {

            @Override
            public Response preOperationChecks() throws Exception {
                // A null theme id clears the theme.
                if (themeId != null && !themePersistence.exists(themeId)) {
                    return ResponseBuilder.badRequest(RestMessaging.error("invalid-theme-assignment"));
                }
                // Null means the check passed; the error response is the only non-null result.
                return null;
            }

            @Override
            public void performOperation(String workItemId) throws Exception {
                workItemPersistence.setTheme(workItemId, themeId);
            }
        };
    }
}
