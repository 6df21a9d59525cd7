/*
 * Adapts the untyped listener callbacks to the handler's generic methods by casting the class to
 * Class<Object>. The handler is built once in the constructor. The auth context, issue service and
 * persistences kept here are handed to it again on each persist call. Deletes forward only the
 * type and the item.
 */
package com.alnono.roadmap.jira.common.components.extension;

import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStagePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.extensions.events.ItemEventListenerExtension;
import com.alnono.roadmap.common.extensions.threading.ThreadPoolExtension;

/**
 * The host's listener of stored and deleted entities: hands them to the {@link JiraEntityEventHandler},
 * which syncs stored work items to their issues in the background and drops the links of deleted stages.
 */
public class JiraItemEventListenerExtension implements ItemEventListenerExtension {

    /**
     * Owns the only handler instance; both callbacks go through it.
     */
    private final JiraEntityEventHandler entityEventHandler;
    /**
     * These five are kept only to be forwarded on every persist call.
     */
    private final JiraAuthenticationContext authenticationContext;
    private final IssueService issueService;
    private final PortfolioPlanPersistence planPersistence;
    private final PortfolioWorkItemPersistence workItemPersistence;
    private final PortfolioStagePersistence stagePersistence;

    public JiraItemEventListenerExtension(PersistenceIndex persistenceIndex, ThreadPoolExtension threadPoolExtension,
            JiraAuthenticationContext authenticationContext, IssueService issueService, PortfolioPlanPersistence planPersistence,
            PortfolioWorkItemPersistence workItemPersistence, PortfolioStagePersistence stagePersistence) {
        // The handler gets the plan and work item persistences here and again on each persist
        // call, so both must be the same instances.
        this.entityEventHandler = new JiraEntityEventHandler(persistenceIndex, planPersistence, workItemPersistence, threadPoolExtension);
        this.authenticationContext = authenticationContext;
        this.issueService = issueService;
        this.planPersistence = planPersistence;
        this.workItemPersistence = workItemPersistence;
        this.stagePersistence = stagePersistence;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onAfterItemPersist(Class<?> type, Object item) {
        // Forwards a fixed true flag together with the services held here. The cast is unchecked
        // but erased at run time.
        entityEventHandler.onAfterItemPersist((Class<Object>) type, item, true, authenticationContext, issueService,
                planPersistence, workItemPersistence, stagePersistence);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onAfterItemDeleted(Class<?> type, Object item) {
        // A delete passes no services, only the type and the item.
        entityEventHandler.onAfterItemDeleted((Class<Object>) type, item);
    }
}
