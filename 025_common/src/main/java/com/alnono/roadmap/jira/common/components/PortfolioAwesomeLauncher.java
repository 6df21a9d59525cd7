/*
 * Launches the plugin only after three lifecycle signals have all arrived, in any order: Spring's
 * afterPropertiesSet, a PluginEnabledEvent carrying this plugin's key, and SAL's onStart. Each
 * signal is recorded in an EnumSet guarded by this object's lock. The call that completes the set
 * runs launch. launch flushes ActiveObjects, installs a persistence layer and the roadmap
 * extension in the static Context, and writes default permissions and configuration if none exist
 * yet. The listener registered in afterPropertiesSet also receives issue events, and it forwards
 * update and delete events to a JiraIssueEventHandler built in the constructor; destroy
 * unregisters that listener.
 */
package com.alnono.roadmap.jira.common.components;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.event.issue.IssueEvent;
import com.atlassian.jira.event.type.EventType;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.plugin.event.events.PluginEnabledEvent;
import com.atlassian.sal.api.lifecycle.LifecycleAware;
import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;
import com.alnono.roadmap.common.data.persistence.ao.AOPersistenceLayer;
import com.alnono.roadmap.common.data.persistence.ao.common.ActiveObjectsAccessor;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioConfigurationPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPermissionPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.extensions.IRoadmapExtension;
import com.alnono.roadmap.jira.common.components.issues.JiraIssueEventHandler;
import com.alnono.roadmap.jira.common.components.utils.DefaultPermissionUtil;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import javax.annotation.concurrent.GuardedBy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * Launches the plugin once all lifecycle events have been received and forwards issue events.
 */
public class PortfolioAwesomeLauncher implements LifecycleAware, InitializingBean, DisposableBean {

    private static final Logger LOGGER = LoggerFactory.getLogger(PortfolioAwesomeLauncher.class);

    /**
     * Compared with the key of each enabled plugin so that enable events from other plugins are
     * not counted as a lifecycle signal.
     */
    public static final String PLUGIN_KEY = "com.alnono.roadmaps-jira";

    private final EventPublisher eventPublisher;
    private final ActiveObjects ao;
    private final IssueManager issueManager;
    private final JiraIssueEventHandler jiraIssueEventHandler;
    private final GroupManager groupManager;
    private final PortfolioPermissionPersistence permissionPersistence;
    private final PortfolioConfigurationPersistence configurationPersistence;
    private final PersistenceIndex persistenceIndex;
    private final IRoadmapExtension roadmapExtension;

    /**
     * The event that might start the plugin
     */
    enum LifecycleEvent {
        /**
         * Launch waits until one of each value here has been recorded, so adding a value adds a
         * signal that must arrive before launch can run.
         */
        AFTER_PROPERTIES_SET,
        PLUGIN_ENABLED,
        LIFECYCLE_AWARE_ON_START
    }

    /**
     * The lifecycle events received so far.
     */
    @GuardedBy("this")
    private final Set<LifecycleEvent> lifecycleEvents = EnumSet.noneOf(LifecycleEvent.class);

    public PortfolioAwesomeLauncher(final EventPublisher eventPublisher,
                                    final ActiveObjects ao,
                                    final IssueManager issueManager,
                                    final GroupManager groupManager,
                                    final PersistenceIndex persistenceIndex,
                                    final PortfolioPlanPersistence planPersistence,
                                    final PortfolioWorkItemPersistence workItemPersistence,
                                    final PortfolioPermissionPersistence permissionPersistence,
                                    final PortfolioConfigurationPersistence configurationPersistence,
                                    final IRoadmapExtension roadmapExtension) {

        this.eventPublisher = eventPublisher;
        this.ao = ao;
        this.issueManager = issueManager;
        this.groupManager = groupManager;
        this.permissionPersistence = permissionPersistence;
        this.configurationPersistence = configurationPersistence;
        this.persistenceIndex = persistenceIndex;
        this.roadmapExtension = roadmapExtension;

        // The handler gets the same persistence index that launch later wraps into the persistence
        // layer placed in Context.
        this.jiraIssueEventHandler = new JiraIssueEventHandler(persistenceIndex, planPersistence, workItemPersistence);
    }

    //=== Life Cycle ===

    /**
     * Called once the bean properties have been set.
     */
    @Override
    public void afterPropertiesSet() {
        // Registering first is what lets a later PluginEnabledEvent reach onPluginEnabled; without
        // it PLUGIN_ENABLED would never be recorded and launch would never run.
        registerListener();
        onLifecycleEvent(LifecycleEvent.AFTER_PROPERTIES_SET);
    }

    /**
     * Called when the plugin has been instantiated and its {@link LifecycleAware#onStart} callbacks have all been called.
     */
    @Override
    public void onStart() {
        onLifecycleEvent(LifecycleEvent.LIFECYCLE_AWARE_ON_START);
    }

    @EventListener
    public void onPluginEnabled(PluginEnabledEvent event) {
        // Enable events for every plugin arrive here; only this plugin's key records a signal.
        if (PLUGIN_KEY.equals(event.getPlugin().getKey())) {
            onLifecycleEvent(LifecycleEvent.PLUGIN_ENABLED);
        }
    }

    private void onLifecycleEvent(LifecycleEvent event) {
        LOGGER.info("Got Lifecycle event: " + event);
        if (isLifecycleReady(event)) {
            LOGGER.info("Got the last lifecycle event... Time to get started!");
            // Exceptions from launch are logged and swallowed, so the callback that delivered the
            // last signal does not fail. The plugin then stays unlaunched, because the set is full
            // and no later signal can make isLifecycleReady return true again.
            try {
                launch();
            } catch (Exception ex) {
                LOGGER.error("Unexpected error during launch", ex);
            }
        }
    }

    /**
     * Synchronized method to check if a lifecylce event is ready to start the system.
     *
     * @param event the event that may cause the system tos tart.
     * @return true, if we have now received all lifecycle events, false otherwise.
     */
    private synchronized boolean isLifecycleReady(LifecycleEvent event) {
        // add returns false for a value already present, so a repeated signal cannot trigger a
        // second launch. Only the call that adds the third distinct value gets true. Example:
        // AFTER_PROPERTIES_SET, PLUGIN_ENABLED, PLUGIN_ENABLED, LIFECYCLE_AWARE_ON_START give
        // false, false, false, true. Because the method is synchronized, exactly one thread sees
        // true when signals race.
        return lifecycleEvents.add(event) && lifecycleEvents.size() == LifecycleEvent.values().length;
    }

    /**
     * Launch the plugin if its good to go.
     *
     * @throws Exception
     */
    private void launch() throws Exception {
        LOGGER.info("");
        LOGGER.info("==================================");
        LOGGER.info("=== Lauching JIRA Portfolio... ===");
        LOGGER.info("==================================");
        LOGGER.info("");
        // ActiveObjects is flushed before the persistence layer wrapping the same instance is put
        // into Context.
        initActiveObjects();
        // the static-style resources reach the same persistence services and the host extension through the static Context
        Context.setPersistenceLayer(new AOPersistenceLayer(new ActiveObjectsAccessor(ao, "db"), persistenceIndex));
        Context.setExtensions(Collections.singletonList(roadmapExtension));
        // Runs after Context is set, so if configuration fails the Context values assigned above
        // stay in place.
        initConfiguration();
        LOGGER.info("");
        LOGGER.info("============================================");
        LOGGER.info("=== JIRA Portfolio launched successfully ===");
        LOGGER.info("============================================");
        LOGGER.info("");
    }

    @Override
    public void destroy() throws Exception {
        unregisterListener();
    }

    private void registerListener() {
        LOGGER.info("Registering eventPublisher listener");
        eventPublisher.register(this);
    }

    private void unregisterListener() {
        LOGGER.info("Unregistering eventPublisher listener");
        eventPublisher.unregister(this);
    }

    private void initActiveObjects() {
        LOGGER.info("Initalizing ActiveObjects");
        ao.flushAll();
    }

    private void initConfiguration() {
        try {
            LOGGER.info("Initializing JIRA Portfolio configurations...");
            // The stored flag limits default permissions and initial configuration to the first
            // successful launch against a store; later launches only log.
            boolean initialized = configurationPersistence.isInitialized();
            if (!initialized) {
                // If this throws, initialize is not reached and the flag stays unset, so the next
                // launch attempts both steps again.
                DefaultPermissionUtil.setDefaultPermissions(groupManager, permissionPersistence);
                configurationPersistence.initialize();
                LOGGER.info("Configurations successfully initialized.");
            } else {
                LOGGER.info("Configurations have already been initialized.");
            }
        } catch (Exception ex) {
            // The failure is wrapped and rethrown, and onLifecycleEvent then logs it a second time
            // as an error.
            LOGGER.warn("Failed to initialize JIRA Portfolio configuration, plugin system not ready yet.", ex);
            throw new IllegalStateException("Failed to initialize JIRA Portfolio configuration", ex);
        }
    }

    //=== Events ===

    @EventListener
    public void onIssueEvent(IssueEvent issueEvent) {
        // Events of any type other than issue updated or issue deleted fall through both branches
        // and are ignored.
        Long eventTypeId = issueEvent.getEventTypeId();
        if (eventTypeId.equals(EventType.ISSUE_UPDATED_ID)) {
            // The issue manager is handed on with the event rather than being held by the handler.
            jiraIssueEventHandler.handleIssueUpdatedEvent(issueEvent, issueManager);
        } else if (eventTypeId.equals(EventType.ISSUE_DELETED_ID)) {
            Issue issue = issueEvent.getIssue();
            // For deletions only the issue key is forwarded, taken from the issue attached to the
            // event.
            jiraIssueEventHandler.handleIssueDeleted(issue.getKey());
        }
    }

}
