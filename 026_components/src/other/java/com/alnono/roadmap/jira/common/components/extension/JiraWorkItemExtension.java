/*
 * Implements the work-item extension service on Jira by building a fixed set of Jira-backed
 * request handlers once, in the constructor, and handing each public operation to one of them. The
 * constructor receives the Jira managers and services and passes each handler only the ones it
 * needs. The handlers, the authentication context and the application properties are final and are
 * shared by every call. The data and search calls first turn the caller's input into Jira terms:
 * the current user for data, a Jira-specific request for search. Sync, issue creation and link
 * creation pass their request through unchanged.
 */
package com.alnono.roadmap.jira.common.components.extension;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.bc.filter.SearchRequestService;
import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.bc.issue.link.IssueLinkService;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.config.LocaleManager;
import com.atlassian.jira.config.PriorityManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.IssueFactory;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.link.IssueLinkManager;
import com.atlassian.jira.issue.link.IssueLinkTypeManager;
import com.atlassian.jira.issue.worklog.WorklogManager;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.project.version.VersionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.atlassian.pocketknife.api.logging.Log;
import com.alnono.roadmap.common.data.entities.workitems.WorkItemExtensionLinkData;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioExtensionLinkPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioResourcePersistence;
import com.alnono.roadmap.common.extensions.info.InfoExtension;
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
import com.alnono.roadmap.jira.common.components.extension.filters.JiraIssueFilterUtil;
import com.alnono.roadmap.jira.common.components.extension.issues.create.CreateIssueRequestHandler;
import com.alnono.roadmap.jira.common.components.extension.issues.data.IssueDataRequestHandler;
import com.alnono.roadmap.jira.common.components.extension.issues.links.CreateIssueLinksRequestHandler;
import com.alnono.roadmap.jira.common.components.extension.issues.search.IJiraIssueRequest;
import com.alnono.roadmap.jira.common.components.extension.issues.search.IJiraIssueRequestHandler;
import com.alnono.roadmap.jira.common.components.extension.issues.search.JiraIssueRequest;
import com.alnono.roadmap.jira.common.components.extension.issues.search.JiraIssueRequestHandler;
import com.alnono.roadmap.jira.common.components.extension.issues.sync.IssueSyncronizationRequestHandler;
import com.alnono.roadmap.jira.common.components.utils.JiraUserUtil;
import com.alnono.roadmap.jira.common.components.utils.customfields.CustomFields;

import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Registered as a Spring component and exported as a plugin service, so other modules can obtain
 * it through the WorkItemExtension interface rather than this class.
 */
@Component
@ExportAsService
public class JiraWorkItemExtension implements WorkItemExtension {

    /**
     * Messages use %s placeholders that are filled from the arguments, as in the two debug calls
     * in find.
     */
    private static final Log LOGGER = Log.with(JiraWorkItemExtension.class);

    private final JiraIssueFilterUtil issueFilterUtil;
    /**
     * Typed as the handler interface because the instance comes from a factory method rather than
     * a constructor.
     */
    private final IJiraIssueRequestHandler issueRequestHandler;
    private final IssueSyncronizationRequestHandler issueSyncronizationRequestHandler;
    private final CreateIssueRequestHandler createIssueRequestHandler;
    private final IssueDataRequestHandler issueDataRequestHandler;
    /**
     * Kept as fields because find and getExtensionLinkData use them on every call. The other
     * managers are only passed to the handlers during construction.
     */
    private final JiraAuthenticationContext authenticationContext;
    private final ApplicationProperties applicationProperties;
    private final CreateIssueLinksRequestHandler createIssueLinksRequestHandler;

    /**
     * Spring supplies every parameter. Some instances go to several handlers:
     * authenticationContext goes to the sync, create and link handlers and is also kept here, and
     * applicationProperties goes to the sync, data and create handlers.
     */
    @Autowired
    public JiraWorkItemExtension(IssueManager issueManager, IssueFactory issueFactory, IssueService issueService, IssueLinkManager issueLinkManager, IssueLinkService issueLinkService,
            IssueLinkTypeManager issueLinkTypeManager, SearchService searchService, ProjectManager projectManager, ConstantsManager constantsManager,
            JiraAuthenticationContext authenticationContext, SearchRequestService searchRequestService, LocaleManager localeManager,
            ApplicationProperties applicationProperties, PermissionManager permissionManager, WorklogManager workLogManager, VersionManager versionManager,
            PriorityManager priorityManager, InfoExtension jiraInfo, CustomFields customFields, PersistenceIndex persistenceIndex, PortfolioResourcePersistence resourcePersistence,
            PortfolioExtensionLinkPersistence extensionLinkPersistence, JiraUserManagementExtension jiraUserManagementExtension) {

        this.authenticationContext = authenticationContext;
        this.applicationProperties = applicationProperties;
        this.issueFilterUtil = new JiraIssueFilterUtil(searchRequestService);
        this.issueRequestHandler = JiraIssueRequestHandler.createInstance(searchService, issueManager, jiraInfo, customFields);
        // The sync handler receives the widest set of dependencies. Besides the issue, version,
        // permission and link services, it gets the persistence index, the resource and
        // extension-link persistence, and the user-management extension.
        this.issueSyncronizationRequestHandler = new IssueSyncronizationRequestHandler(customFields, localeManager, applicationProperties, authenticationContext, issueService,
                versionManager, permissionManager, issueLinkManager, issueLinkService, issueLinkTypeManager, persistenceIndex, resourcePersistence, extensionLinkPersistence,
                jiraUserManagementExtension);
        this.issueDataRequestHandler = new IssueDataRequestHandler(issueManager, workLogManager, searchService, applicationProperties, jiraInfo, customFields);
        this.createIssueRequestHandler = new CreateIssueRequestHandler(issueManager, issueFactory, projectManager, constantsManager, authenticationContext, applicationProperties,
                permissionManager, versionManager, priorityManager, customFields);
        // The link handler shares the issue link manager, service and type manager with the sync
        // handler, so both work on the same link data.
        this.createIssueLinksRequestHandler = new CreateIssueLinksRequestHandler(issueLinkManager, issueLinkService, issueLinkTypeManager, authenticationContext, issueService);

    }

    /**
     * The current user is looked up at call time, so issue data is loaded as whoever is
     * authenticated for this call. The handler's JiraExtensionData result is returned as the
     * WorkItemExtensionLinkData type this method declares.
     */
    public WorkItemExtensionLinkData getExtensionLinkData(ProgressConfiguration progressConfiguration, Set<String> issueKeys) throws Exception {
        User currentUser = JiraUserUtil.getCurrentUser(authenticationContext);
        return issueDataRequestHandler.getData(currentUser, issueKeys, progressConfiguration);
    }

    /**
     * Passes the request straight to the link handler, which holds its own authentication context
     * to act as the current user.
     */
    public CreateIssueLinksResult createIssueLinksForDependencies(IssueLinkRequest request) throws Exception {
        return createIssueLinksRequestHandler.createIssueLinksForDependencies(request);
    }

    /**
     * The generic request is logged, converted to a Jira request, run through the search handler,
     * and the result is logged before it is returned.
     */
    @Override
    public IIssueSearchResult find(IIssueRequest request) throws Exception {

        LOGGER.debug("find issues for request: %s", request);
        // The conversion uses the application properties and the authentication context, so the
        // Jira request depends on instance settings and the calling user, not on the generic
        // request alone.
        IJiraIssueRequest jiraRequest = JiraIssueRequest.createInstance(request, applicationProperties, authenticationContext);
        IIssueSearchResult result = issueRequestHandler.getResult(jiraRequest);
        LOGGER.debug("found results: %s", result);
        return result;
    }

    /**
     * Returns the violation messages produced by the sync handler unchanged; this class adds no
     * checks of its own.
     */
    public List<ViolationMessage> syncToExtention(SyncRequest request) throws Exception {
        return issueSyncronizationRequestHandler.syncToExtention(request);
    }

    /**
     * Issue creation is done entirely by the create handler, which received the project,
     * constants, priority and version managers at construction.
     */
    public CreateIssueResult createIssue(CreateIssueRequest request) throws Exception {
        return createIssueRequestHandler.createIssue(request);
    }

}
