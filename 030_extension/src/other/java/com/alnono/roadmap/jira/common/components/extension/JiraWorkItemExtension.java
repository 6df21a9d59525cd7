/*
 * Serves Jira work items to the roadmap by delegating each WorkItemExtension call to a dedicated
 * handler. The constructor takes the Jira services and roadmap persistence injected by Spring,
 * builds one handler per operation, and keeps them in final fields for the life of the component.
 * Search first wraps the generic request in a Jira-specific request built with the stored
 * application properties and authentication context, then hands it to the search handler. Fetching
 * link data, creating dependency links, syncing changes back and creating issues each pass
 * straight through to their handler, and any exception a handler throws reaches the caller
 * unchanged.
 */
package com.alnono.roadmap.jira.common.components.extension;

import com.atlassian.jira.bc.filter.SearchRequestService;
import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.bc.issue.link.IssueLinkService;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.config.LocaleManager;
import com.atlassian.jira.config.PriorityManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.IssueFactory;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.link.IssueLinkManager;
import com.atlassian.jira.issue.link.IssueLinkTypeManager;
import com.atlassian.jira.project.version.VersionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jpo.jira.api.issue.IssueHelperBridgeProxy;
import com.atlassian.jpo.jira.api.issue.IssueManagerBridgeProxy;
import com.atlassian.jpo.jira.api.issue.IssueServiceBridgeProxy;
import com.atlassian.jpo.jira.api.issue.link.IssueLinkServiceBridgeProxy;
import com.atlassian.jpo.jira.api.project.ProjectManagerBridgeProxy;
import com.atlassian.jpo.jira.api.search.SearchServiceBridgeProxy;
import com.atlassian.pocketknife.api.logging.Log;
import com.alnono.roadmap.common.data.entities.workitems.WorkItemExtensionLinkData;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioExtensionLinkPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioResourcePersistence;
import com.alnono.roadmap.common.extensions.features.FeatureExtension;
import com.alnono.roadmap.common.extensions.workitems.CreateIssueLinksResult;
import com.alnono.roadmap.common.extensions.workitems.CreateIssueRequest;
import com.alnono.roadmap.common.extensions.workitems.CreateIssueResult;
import com.alnono.roadmap.common.extensions.workitems.IIssueRequest;
import com.alnono.roadmap.common.extensions.workitems.IssueLinkRequest;
import com.alnono.roadmap.common.extensions.workitems.ProgressConfiguration;
import com.alnono.roadmap.common.extensions.workitems.SyncRequest;
import com.alnono.roadmap.common.extensions.workitems.WorkItemExtension;
import com.alnono.roadmap.common.extensions.workitems.search.IIssueSearchResult;
import com.alnono.roadmap.common.handlers.common.violations.ViolationMessage;
import com.alnono.roadmap.common.stats.MonitoredCallResult;
import com.alnono.roadmap.jira.common.components.agile.JiraAgileAccessor;
import com.alnono.roadmap.jira.common.components.extension.filters.JiraIssueFilterUtil;
import com.alnono.roadmap.jira.common.components.extension.issues.create.CreateIssueRequestHandler;
import com.alnono.roadmap.jira.common.components.extension.issues.data.IssueDataRequestHandler;
import com.alnono.roadmap.jira.common.components.extension.issues.data.hierarchy.LuceneJiraIssueAccessor;
import com.alnono.roadmap.jira.common.components.extension.issues.links.CreateIssueLinksRequestHandler;
import com.alnono.roadmap.jira.common.components.extension.issues.search.IJiraIssueRequest;
import com.alnono.roadmap.jira.common.components.extension.issues.search.IJiraIssueRequestHandler;
import com.alnono.roadmap.jira.common.components.extension.issues.search.JiraIssueRequest;
import com.alnono.roadmap.jira.common.components.extension.issues.search.JiraIssueRequestHandler;
import com.alnono.roadmap.jira.common.components.extension.issues.sync.IssueSyncronizationRequestHandler;
import com.alnono.roadmap.jira.common.components.sync.SynchronizationFlagHandler;
import com.alnono.roadmap.jira.common.components.utils.customfields.CustomFields;

import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JiraWorkItemExtension implements WorkItemExtension {

    /**
     * Used only by find, to log each request and its result at debug level.
     */
    private static final Log LOGGER = Log.with(JiraWorkItemExtension.class);

    private final JiraIssueFilterUtil issueFilterUtil;

    /**
     * Handles find. It is held through its interface and obtained from a static factory instead of
     * a constructor.
     */
    private final IJiraIssueRequestHandler issueRequestHandler;

    /**
     * Writes roadmap changes back to Jira for syncToExtention and returns any violation messages
     * it collects.
     */
    private final IssueSyncronizationRequestHandler issueSyncronizationRequestHandler;

    /**
     * Creates single issues for createIssue.
     */
    private final CreateIssueRequestHandler createIssueRequestHandler;

    /**
     * Loads link data for a set of issue keys, with progress settings, for getExtensionLinkData.
     */
    private final IssueDataRequestHandler issueDataRequestHandler;

    /**
     * Kept because find builds a new Jira request on each call and needs it then. It is also
     * passed into the sync and creation handlers.
     */
    private final JiraAuthenticationContext authenticationContext;

    /**
     * Kept for the same per-call request building in find, and also passed into the sync and
     * creation handlers.
     */
    private final ApplicationProperties applicationProperties;

    /**
     * Creates Jira issue links for plan dependencies for createIssueLinksForDependencies.
     */
    private final CreateIssueLinksRequestHandler createIssueLinksRequestHandler;

    /**
     * Spring supplies every argument. Most are not kept on this class: they are only handed to the
     * handlers built below, so adding a dependency to a handler means adding it here too.
     */
    @Autowired
    public JiraWorkItemExtension(IssueManager issueManager,
                                 IssueManagerBridgeProxy issueManagerBridgeProxy,
                                 IssueFactory issueFactory,
                                 IssueService issueService,
                                 IssueServiceBridgeProxy issueServiceBridgeProxy,
                                 IssueLinkManager issueLinkManager,
                                 IssueLinkService issueLinkService,
                                 IssueLinkServiceBridgeProxy issueLinkServiceBridgeProxy,
                                 IssueLinkTypeManager issueLinkTypeManager,
                                 IssueHelperBridgeProxy issueHelperBridgeProxy,
                                 SearchServiceBridgeProxy searchServiceBridgeProxy,
                                 ProjectManagerBridgeProxy projectManagerBridgeProxy,
                                 ConstantsManager constantsManager,
                                 JiraAuthenticationContext authenticationContext,
                                 SearchRequestService searchRequestService,
                                 LocaleManager localeManager,
                                 ApplicationProperties applicationProperties,
                                 PermissionManager permissionManager,
                                 VersionManager versionManager,
                                 PriorityManager priorityManager,
                                 JiraAgileAccessor agileAccessor,
                                 LuceneJiraIssueAccessor luceneJiraIssueAccessor,
                                 CustomFields customFields,
                                 PersistenceIndex persistenceIndex,
                                 PortfolioResourcePersistence resourcePersistence,
                                 PortfolioExtensionLinkPersistence extensionLinkPersistence,
                                 JiraUserManagementExtension jiraUserManagementExtension,
                                 FeatureExtension featureExtension,
                                 SynchronizationFlagHandler flagHandler) {
        this.authenticationContext = authenticationContext;
        this.applicationProperties = applicationProperties;
        this.issueFilterUtil = new JiraIssueFilterUtil(searchRequestService);
        // Search needs the search bridge, issue manager, agile accessor and custom fields.
        this.issueRequestHandler = JiraIssueRequestHandler.createInstance(searchServiceBridgeProxy, issueManager,
                                                                          agileAccessor, customFields);

        // The sync handler gets the widest set of collaborators: issue, version, permission and
        // link services for editing Jira, roadmap persistence for stored data, the user-management
        // extension for resolving people, the feature extension, and the synchronization flag
        // handler.
        this.issueSyncronizationRequestHandler = new IssueSyncronizationRequestHandler(flagHandler,
                                                                                       customFields, localeManager,
                                                                                       applicationProperties,
                                                                                       authenticationContext,
                                                                                       issueService,
                                                                                       issueServiceBridgeProxy,
                                                                                       versionManager,
                                                                                       permissionManager,
                                                                                       issueLinkManager,
                                                                                       issueLinkService,
                                                                                       issueLinkServiceBridgeProxy,
                                                                                       issueLinkTypeManager,
                                                                                       persistenceIndex,
                                                                                       resourcePersistence,
                                                                                       extensionLinkPersistence,
                                                                                       jiraUserManagementExtension,
                                                                                       featureExtension);
        // Data lookups use the Lucene-based accessor together with the agile accessor and custom
        // fields.
        this.issueDataRequestHandler = new IssueDataRequestHandler(agileAccessor, customFields,
                                                                   luceneJiraIssueAccessor);

        // Creation gets the issue factory and helper, project and constants managers, and the
        // version and priority managers alongside the shared services.
        this.createIssueRequestHandler = new CreateIssueRequestHandler(issueManager, issueManagerBridgeProxy,
                                                                       issueFactory, issueHelperBridgeProxy,
                                                                       projectManagerBridgeProxy, constantsManager,
                                                                       authenticationContext, applicationProperties,

                                                                       permissionManager, versionManager,
                                                                       priorityManager, customFields);
        // Link creation shares the link managers and the feature extension with the sync handler,
        // but it is a separate instance with its own arguments.
        this.createIssueLinksRequestHandler = new CreateIssueLinksRequestHandler(issueLinkManager,
                                                                                 issueLinkServiceBridgeProxy,
                                                                                 issueLinkTypeManager,
                                                                                 authenticationContext,
                                                                                 issueServiceBridgeProxy,
                                                                                 featureExtension);

    }

    @Override
    public MonitoredCallResult<WorkItemExtensionLinkData> getExtensionLinkData(ProgressConfiguration progressConfiguration, Set<String> issueKeys) throws Exception {
        // The handler takes the keys first and the configuration second, the reverse of this
        // method's parameters.
        return issueDataRequestHandler.getData(issueKeys, progressConfiguration);
    }

    @Override
    public CreateIssueLinksResult createIssueLinksForDependencies(IssueLinkRequest planId) throws Exception {
        // The IssueLinkRequest named planId is passed to the handler unchanged.
        return createIssueLinksRequestHandler.createIssueLinksForDependencies(planId);
    }

    @Override
    public IIssueSearchResult find(IIssueRequest request) throws Exception {
        LOGGER.debug("find issues for request: %s", request);
        // The search handler only accepts the Jira-specific request form, so each call builds a
        // fresh one from the generic request plus the stored properties and authentication
        // context.
        IJiraIssueRequest jiraRequest = JiraIssueRequest.createInstance(request, applicationProperties,
                                                                        authenticationContext);
        IIssueSearchResult result = issueRequestHandler.getResult(jiraRequest);
        LOGGER.debug("found results: %s", result);
        return result;
    }

    @Override
    public List<ViolationMessage> syncToExtention(SyncRequest request) throws Exception {
        // Returns the handler's violation list as it is.
        return issueSyncronizationRequestHandler.syncToExtention(request);
    }

    @Override
    public CreateIssueResult createIssue(CreateIssueRequest request) throws Exception {
        // Issue creation is passed straight to its handler.
        return createIssueRequestHandler.createIssue(request);
    }
}
