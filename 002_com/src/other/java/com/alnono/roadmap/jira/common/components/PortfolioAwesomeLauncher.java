/*
 * Starts the plugin only after three lifecycle signals have all arrived, in any order: Spring's
 * afterPropertiesSet, the PluginEnabledEvent carrying this plugin's own key, and SAL's onStart.
 * Each signal is recorded in a synchronized set, and the call that completes the set runs launch.
 * Launch flushes ActiveObjects and, if configuration is not yet initialized, sets default
 * permissions and initializes it. afterPropertiesSet also registers the instance with the event
 * publisher, which delivers the plugin-enabled and issue events; destroy unregisters it. Issue
 * update and delete events go to a JiraIssueEventHandler built in the constructor, but are dropped
 * until all three signals have been seen.
 */
package com.alnono.roadmap.jira.common.components;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.event.issue.IssueEvent;
import com.atlassian.jira.event.type.EventType;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.plugin.event.events.PluginEnabledEvent;
import com.atlassian.pocketknife.api.logging.Log;
import com.atlassian.pocketknife.api.querydsl.ConnectionProvider;
import com.atlassian.sal.api.lifecycle.LifecycleAware;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioConfigurationPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioEstimatePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioExtensionLinkPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPermissionPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.extensions.workitems.WorkItemExtension;
import com.alnono.roadmap.jira.common.components.issues.IssueEventWrapper;
import com.alnono.roadmap.jira.common.components.issues.JiraIssueEventHandler;
import com.alnono.roadmap.jira.common.components.issues.SyncableFields;
import com.alnono.roadmap.jira.common.components.sync.SynchronizationFlagHandler;
import com.alnono.roadmap.jira.common.components.utils.DefaultPermissionUtil;
import com.alnono.roadmap.jira.common.components.utils.DevelopmentMode;

import java.util.EnumSet;
import java.util.Set;

import javax.annotation.concurrent.GuardedBy;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

public class PortfolioAwesomeLauncher implements LifecycleAware, InitializingBean, DisposableBean
{
    private static final Log LOGGER = Log.with(PortfolioAwesomeLauncher.class);

    /**
     * Compared with the key of each enabled plugin so that only this plugin's own enablement
     * counts as a lifecycle signal.
     */
    public static final String PLUGIN_KEY = "com.alnono.roadmaps-jira";

    private final EventPublisher eventPublisher;
    private final ActiveObjects ao;
    /**
     * Built here rather than injected, and owned solely by this launcher.
     */
    private final JiraIssueEventHandler jiraIssueEventHandler;

    private final GroupManager groupManager;
    private final PortfolioPermissionPersistence permissionPersistence;
    private final PortfolioConfigurationPersistence configurationPersistence;

    enum LifecycleEvent
    {
        AFTER_PROPERTIES_SET,
        PLUGIN_ENABLED,
        LIFECYCLE_AWARE_ON_START
    }

    /**
     * Records which lifecycle signals have arrived. EnumSet is not thread-safe, so every read and
     * write goes through the synchronized isLifecycleReady methods.
     */
    @GuardedBy("this") private final Set<LifecycleEvent> lifecycleEvents = EnumSet.noneOf(LifecycleEvent.class);

    /**
     * Most dependencies are handed straight to the issue event handler and not kept. Only the ones
     * launch and event routing need are stored as fields.
     */
    public PortfolioAwesomeLauncher(EventPublisher eventPublisher,
            ActiveObjects ao,
            GroupManager groupManager,
            SyncableFields syncableFields,
            ConnectionProvider connectionProvider,
            PortfolioPlanPersistence planPersistence,
            PortfolioPermissionPersistence permissionPersistence,
            PortfolioConfigurationPersistence configurationPersistence,
            PortfolioExtensionLinkPersistence extensionLinkPersistence,
            PortfolioWorkItemPersistence workItemPersistence,
            PortfolioEstimatePersistence estimatePersistence,
            WorkItemExtension workItemExtension,
            ApplicationProperties applicationProperties,
            SynchronizationFlagHandler flagHandler)
    {
        // In development mode, logging for the whole package prefix is raised to info so the
        // startup messages show.
        if (DevelopmentMode.isOn())
        {
            Log.with("com.alnono").setInfoLogLevel();
        }

        this.eventPublisher = eventPublisher;
        this.ao = ao;
        this.groupManager = groupManager;
        this.permissionPersistence = permissionPersistence;
        this.configurationPersistence = configurationPersistence;

        this.jiraIssueEventHandler = new JiraIssueEventHandler(flagHandler,
                connectionProvider,
                workItemPersistence,
                estimatePersistence,
                planPersistence,
                extensionLinkPersistence,
                workItemExtension,
                applicationProperties,
                syncableFields);
    }

    /**
     * Registration must happen before anything else. The plugin-enabled signal arrives only
     * through the publisher, so without it onPluginEnabled would never be called and the set could
     * never fill.
     */
    @Override
    public void afterPropertiesSet()
    {
        // register with the eventPublisher
        registerListener();

        // Add one of the lifecycle events
        onLifecycleEvent(LifecycleEvent.AFTER_PROPERTIES_SET);
    }

    @Override
    public void onStart()
    {
        // Add one of the lifecycle events
        onLifecycleEvent(LifecycleEvent.LIFECYCLE_AWARE_ON_START);
    }

    @EventListener
    public void onPluginEnabled(PluginEnabledEvent event)
    {
        // Enable events for other plugins are ignored.
        if (PLUGIN_KEY.equals(event.getPlugin().getKey()))
        {
            // Add one of the lifecycle events
            onLifecycleEvent(LifecycleEvent.PLUGIN_ENABLED);
        }
    }

    private void onLifecycleEvent(LifecycleEvent event)
    {
        LOGGER.info("Got Lifecycle event: " + event);

        // Only the call that adds a new signal and fills the set gets true, so launch runs at most
        // once. A failure is logged and swallowed, not retried. The set stays full, so issue
        // events are still handled afterwards.
        if (isLifecycleReady(event))
        {
            LOGGER.info("Got the last lifecycle event... Time to get started!");
            try
            {
                launch();
            }
            catch (Exception ex)
            {
                LOGGER.error("Unexpected error during launch");
                LOGGER.exception(ex, Log.LogLevel.ERROR);
            }
        }
    }

    private synchronized boolean isLifecycleReady(LifecycleEvent event)
    {
        // If the signal is a duplicate, add returns false and the check short-circuits, so a
        // repeated signal cannot trigger a second launch. Because the method holds the monitor,
        // two threads delivering the last two signals cannot both see a full set.
        return lifecycleEvents.add(event) && isLifecycleReady();
    }

    private synchronized boolean isLifecycleReady()
    {
        // Ready when the set holds every constant of the enum, currently three.
        return lifecycleEvents.size() == LifecycleEvent.values().length;
    }

    private void launch() throws Exception
    {
        LOGGER.info("");
        LOGGER.info("==================================");
        LOGGER.info("=== Lauching JIRA Portfolio... ===");
        LOGGER.info("==================================");
        LOGGER.info("");

        // ActiveObjects is flushed before configuration is read or written.
        initActiveObjects();
        initConfiguration();

        LOGGER.info("");
        LOGGER.info("============================================");
        LOGGER.info("=== JIRA Portfolio launched successfully ===");
        LOGGER.info("============================================");
        LOGGER.info("");
    }

    @Override
    public void destroy() throws Exception
    {
        unregisterListener();
    }

    private void registerListener()
    {
        LOGGER.info("Registering eventPublisher listener");
        eventPublisher.register(this);
    }

    private void unregisterListener()
    {
        LOGGER.info("Unregistering eventPublisher listener");
        eventPublisher.unregister(this);
    }

    /**
     * Flushes ActiveObjects' cached entities so the configuration and permission reads that follow
     * go to the database.
     */
    private void initActiveObjects()
    {
        LOGGER.info("Initalizing ActiveObjects");
        ao.flushAll();
    }

    /**
     * Default permissions are written before initialize() marks configuration as done. If
     * permission setup throws, configuration stays uninitialized and a later start tries again.
     * Any failure is rethrown as IllegalStateException, which onLifecycleEvent catches and logs.
     */
    private void initConfiguration()
    {
        try
        {
            LOGGER.info("Initializing JIRA Portfolio configurations...");
            boolean initialized = configurationPersistence.isInitialized();
            if (!initialized)
            {
                DefaultPermissionUtil.setDefaultPermissions(groupManager, permissionPersistence);
                configurationPersistence.initialize();
                LOGGER.info("Configurations successfully initialized.");
            }
            else
            {
                LOGGER.info("Configurations have already been initialized.");
            }
        }
        catch (Exception ex)
        {
            LOGGER.warn("Failed to initialize JIRA Portfolio configuration, plugin system not ready yet.");
            throw new IllegalStateException("Failed to initialize JIRA Portfolio configuration", ex);
        }
    }

    @EventListener
    public void onIssueEvent(IssueEvent issueEvent)
    {
        // Checks the full set under the monitor. Events arriving before launch has been triggered
        // are dropped, not queued.
        if (!isLifecycleReady())
        {
            LOGGER.info("IssueEvent received by JIRA Portfolio, but the plugin is still in startup. Event will be ignored.");
            return;
        }

        final Long eventTypeId = issueEvent.getEventTypeId();
        // Only update and delete events are handled; all other event types are ignored. Deletion
        // passes just the issue key, while updates get the whole event in a wrapper.
        if (eventTypeId.equals(EventType.ISSUE_UPDATED_ID))
        {
            jiraIssueEventHandler.handleIssueUpdatedEvent(new IssueEventWrapper(issueEvent));
        }
        else if (eventTypeId.equals(EventType.ISSUE_DELETED_ID))
        {
            final Issue issue = issueEvent.getIssue();
            jiraIssueEventHandler.handleIssueDeleted(issue.getKey());
        }
    }
}
