/*
 * Static hooks that the roadmap core calls after entities change, to keep Jira-side data in step.
 * When a stage is deleted, the work item extension links keyed to that stage are removed. When a
 * work item is persisted, the current Jira user is captured and the item is synchronized to Jira
 * issues, either inline or on a shared pool. Failures are logged, never thrown to the caller.
 */
package com.alnono.roadmap.jira.common.components.extension;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.jira.common.components.issues.JiraIssueSynchronizer;

import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JiraEntityEventHandler {

    private final static Logger LOGGER = LoggerFactory.getLogger(JiraRoadmapExtension.class);

    private static ExecutorService getExecutorService() {
        // The pool is looked up in the Context's thread pool manager under this class's name, so
        // every call shares the same named pool.
        return Context.getThreadPoolManager().executorService(JiraEntityEventHandler.class.getName(), 5);
    }

    /**
     * When threaded is false, the runnable runs on the calling thread and its work finishes before
     * the hook returns.
     */
    private static void execute(boolean threaded, Runnable runnable) {
        if (threaded) {
            getExecutorService().execute(runnable);
        } else {
            runnable.run();
        }
    }

    public static <T> void onAfterItemDeleted(Class<T> clazz, T item) {
        if (clazz == IStage.class) {
            try {
                // Links are keyed by stage id; for example, deleting stage 42 removes every
                // AOWorkItem extension link with key jira-issue-stage-42.
                Context.getPersistenceLayer().extensionLinks()
                        .removeAllExtensionLinksWithKey(AOWorkItem.class, "jira-issue-stage-" + ((IStage) item).getId());
            }
            catch(Exception ex) {
                LOGGER.error("Failed to remove stage links for deleted stage.", ex);
            }
        }
    }

    public static <T> void onAfterItemPersist(Class<T> clazz, final T item, boolean threaded) {
        if (clazz == IWorkItem.class) {
            JiraAuthenticationContext context = ComponentAccessor.getJiraAuthenticationContext();

            // fetch current user before running the synchronization
            if (context != null) {
                // The user is read here on the calling thread, so the task carries the triggering
                // user even when it runs on a pool thread. Without a context or user, no
                // synchronization happens.
                ApplicationUser user = context.getUser();

                if (user != null) {
                    final User currentUser = user.getDirectoryUser();

                    // The task catches its own exceptions because on the pool they would otherwise
                    // not reach any caller.
                    execute(threaded, new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JiraIssueSynchronizer.onWorkItemPersisted((IWorkItem) item, currentUser);
                            } catch (Exception ex) {
                                LOGGER.error("Failed to synchronize work item to JIRA issues.", ex);
                            }
                        }
                    });
                }
            }
        }
    }
}
