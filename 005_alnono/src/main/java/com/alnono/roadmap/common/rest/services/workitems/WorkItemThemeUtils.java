/*
 * Shared theme-assignment logic for the single and bulk theme endpoints. It hands the id list to
 * WorkItemBulkUtil.performInBulk with a callback made of a one-time check that the theme exists,
 * an empty per-item check, and a per-item operation that stores the theme id.
 */
package com.alnono.roadmap.common.rest.services.workitems;

import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.persistence.IPersistenceLayer;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.common.RestVersionedId;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.services.workitems.common.CommonWorkItemService;
import com.alnono.roadmap.common.rest.utils.WorkItemBulkUtil;

import java.util.List;

import javax.ws.rs.core.Response;

public class WorkItemThemeUtils {

    public static Response setTheme(final CommonWorkItemService workItemThemeService, List<RestVersionedId> workItemIds, final String expectedPlanVersion,
                                    final String themeId, final boolean isBulkOperation) throws Exception {
        return WorkItemBulkUtil.performInBulk(workItemIds, expectedPlanVersion, workItemThemeService, false, isBulkOperation, new WorkItemBulkUtil.IWorkItemBulkOperationCallback() {
            @Override
            public void performOperation(String workItemId) throws Exception {
                data().workItems().setTheme(workItemId, themeId);
            }

            @Override
            public Response preOperationChecks() throws Exception {
                // Only a non-null theme id is looked up; a null one passes this check and is later
                // handed to setTheme as is.
                if (themeId != null) {
                    if (!data().themes().exists(themeId)) {
                        return ResponseBuilder.badRequest(RestMessaging.error("invalid-theme-assignment"));
                    }
                }

                return null;
            }

            @Override
            public void preItemCheck(String workItemId) throws Exception {

            }
        });
    }

    /**
     * Lets the static method and its anonymous callback reach the persistence layer through the
     * Context.
     */
    private static IPersistenceLayer data() {
        return Context.getPersistenceLayer();
    }

}
