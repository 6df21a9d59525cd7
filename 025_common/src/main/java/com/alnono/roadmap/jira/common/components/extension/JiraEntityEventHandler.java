/*
 * Reacts to entity lifecycle events for the Jira integration. After a stage is deleted it removes
 * that stage's issue links on work items. After a work item is persisted it hands the item to a
 * JiraIssueSynchronizer, which syncs it to Jira issues. The synchronizer, its link accessor and
 * its sync utility are built once in the constructor around the shared PersistenceIndex. The
 * persist work runs either on the calling thread or on a pooled executor, chosen per call, and
 * both handlers log exceptions instead of propagating them.
 */
package com.alnono.roadmap.jira.common.components.extension;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioExtensionLinkPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStagePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.extensions.threading.ThreadPoolExtension;
import com.alnono.roadmap.jira.common.components.issues.JiraIssueLinkAccessor;
import com.alnono.roadmap.jira.common.components.issues.JiraIssueSynchronizer;
import com.alnono.roadmap.jira.common.components.utils.JiraSyncUtil;
import com.alnono.roadmap.jira.common.components.utils.JiraUserUtil;

import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JiraEntityEventHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(JiraEntityEventHandler.class);
    private final PersistenceIndex persistenceIndex;
    private final ThreadPoolExtension threadPoolExtension;
    private final JiraIssueSynchronizer jiraIssueSynchronizer;

    public JiraEntityEventHandler(PersistenceIndex sharedPersistenceIndex, PortfolioPlanPersistence portfolioPlanPersistence,
            PortfolioWorkItemPersistence workItemPersistence, ThreadPoolExtension threadPoolExtension) {
        this.persistenceIndex = sharedPersistenceIndex;
        this.threadPoolExtension = threadPoolExtension;
        // The link accessor and sync utility get the same index this handler keeps, so all of them
        // resolve persistence beans from one place.
        JiraIssueLinkAccessor jiraIssueLinkAccessor = new JiraIssueLinkAccessor(persistenceIndex);
        JiraSyncUtil jiraSyncUtil = new JiraSyncUtil(persistenceIndex);
        jiraIssueSynchronizer = new JiraIssueSynchronizer(portfolioPlanPersistence, workItemPersistence, jiraIssueLinkAccessor, jiraSyncUtil);
    }

    /**
     * The executor is requested from the thread pool extension on each async call, keyed by this
     * class's name.
     */
    private ExecutorService getExecutorService() {
        return threadPoolExtension.executorService(JiraEntityEventHandler.class.getName(), 5);
    }

    /**
     * Looked up from the index's context on each use rather than held as a field.
     */
    private PortfolioExtensionLinkPersistence getExtensionLinkPersistence() {
        return persistenceIndex.getBeanFromContext(PortfolioExtensionLinkPersistence.class);
    }

    /**
     * When async is true the runnable runs later on a pool thread and this method returns at once;
     * otherwise the work finishes before returning.
     */
    private void execute(boolean async, Runnable runnable) {
        if (async) {
            getExecutorService().execute(runnable);
        } else {
            runnable.run();
        }
    }

    public <T> void onAfterItemDeleted(Class<T> clazz, final T item) {

        // This is an identity comparison, so only the exact IStage class token matches; an
        // implementation class passed as clazz does nothing.
        if (clazz == IStage.class) {
            // remove all stage links to work items for the given stage
            try {
                // Links are matched by a key built from the stage id; for a stage with id 42 the
                // key is jira-issue-stage-42.
                getExtensionLinkPersistence().removeAllExtensionLinksWithKey(AOWorkItem.class,
                        "jira-issue-stage-" + ((IStage) item).getId());
            } catch (Exception ex) {
                LOGGER.error("Failed to remove stage links for deleted stage.", ex);
            }
        }
    }

    public <T> void onAfterItemPersist(Class<T> clazz, final T item, boolean async, final JiraAuthenticationContext authContext,
            final IssueService issueService, final PortfolioPlanPersistence portfolioPlanPersistence,
            final PortfolioWorkItemPersistence workItemPersistence, final PortfolioStagePersistence stagePersistence) {

        // Only work item persists that come with an authentication context are synced; other
        // entity types, and calls without a context, do nothing.
        if (clazz == IWorkItem.class && authContext != null) {
            // The user is resolved here on the calling thread and captured by the runnable, so an
            // async run still uses the user who triggered the persist; when no user is logged in,
            // nothing is scheduled.
            final User currentUser = JiraUserUtil.getCurrentUser(authContext);

            if (currentUser != null) {
                execute(async, new Runnable() {
                    @Override
                    public void run() {
                        // The catch sits inside the runnable so that failures on a pool thread are
                        // logged rather than escaping to that thread.
                        try {
                            jiraIssueSynchronizer.onWorkItemPersisted(portfolioPlanPersistence, workItemPersistence, stagePersistence,
                                    (IWorkItem) item, currentUser, issueService);
                        } catch (Exception ex) {
                            LOGGER.error("Failed to synchronize work item to JIRA issues.", ex);
                        }
                    }
                });
            }
        }
    }
}
