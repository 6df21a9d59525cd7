/*
 * Implements the product's work item extension on top of Jira by building one handler per
 * operation in its constructor and forwarding each interface call to the matching handler. Spring
 * creates it as a component and exports it as a service, injecting the Jira managers and services
 * and the portfolio persistence objects that the handlers need. The handlers are created once and
 * kept in final fields, so every call on this instance goes to the same handler objects. The
 * injected JiraAuthenticationContext is used here and passed into several handlers to resolve the
 * current user.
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
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioEstimatePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioResourcePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStagePersistence;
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

import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@ExportAsService
public class JiraWorkItemExtension implements WorkItemExtension {

    private static final Log LOGGER = Log.with(JiraWorkItemExtension.class);

    private final JiraIssueFilterUtil issueFilterUtil;

    /**
     * Typed as the handler interface and obtained from a factory method, unlike the other
     * handlers, which are constructed directly.
     */
    private final IJiraIssueRequestHandler issueRequestHandler;

    private final IssueSyncronizationRequestHandler issueSyncronizationRequestHandler;

    private final CreateIssueRequestHandler createIssueRequestHandler;

    private final IssueDataRequestHandler issueDataRequestHandler;

    /**
     * Kept for the two methods that need it directly: resolving the user for link data and
     * building Jira search requests.
     */
    private final JiraAuthenticationContext authenticationContext;

    /**
     * At call time only find reads this, to build the Jira search request; it is also handed to
     * several handlers at construction.
     */
    private final ApplicationProperties applicationProperties;

    private final CreateIssueLinksRequestHandler createIssueLinksRequestHandler;

    /**
     * Many parameters exist only to be passed on to handlers, and each handler receives just the
     * subset it needs. The same issueService, authenticationContext and applicationProperties
     * instances are shared among the handlers that take them.
     */
    @Autowired
    public JiraWorkItemExtension(
            PersistenceIndex persistenceIndex, IssueManager issueManager, IssueFactory issueFactory,
            IssueService issueService, IssueLinkManager issueLinkManager, IssueLinkService issueLinkService,
            IssueLinkTypeManager issueLinkTypeManager, SearchService searchService, ProjectManager projectManager,
            ConstantsManager constantsManager, JiraAuthenticationContext authenticationContext,
            SearchRequestService searchRequestService, LocaleManager localeManager,
            ApplicationProperties applicationProperties, PermissionManager permissionManager,
            WorklogManager workLogManager, VersionManager versionManager, PriorityManager priorityManager,
            InfoExtension jiraInfo, PortfolioEstimatePersistence estimatePersistence,
            PortfolioStagePersistence stagePersistence, PortfolioResourcePersistence resourcePersistence) {
        this.authenticationContext = authenticationContext;
        this.applicationProperties = applicationProperties;

        issueFilterUtil = new JiraIssueFilterUtil(searchRequestService);
        // The search handler gets only the search service, the issue manager and the info
        // extension.
        issueRequestHandler = JiraIssueRequestHandler.createInstance(searchService, issueManager, jiraInfo);
        // Synchronisation is the only handler here given the persistence index and the estimate,
        // stage and resource persistence objects.
        issueSyncronizationRequestHandler =
                new IssueSyncronizationRequestHandler(persistenceIndex, localeManager, applicationProperties,
                                                      authenticationContext, issueService, versionManager, permissionManager,
                                                      estimatePersistence, stagePersistence, resourcePersistence
                );
        issueDataRequestHandler =
                new IssueDataRequestHandler(issueManager, workLogManager, searchService, applicationProperties,
                                            jiraInfo
                );
        createIssueRequestHandler =
                new CreateIssueRequestHandler(
                        issueManager, issueFactory, projectManager, constantsManager, authenticationContext,
                        applicationProperties, permissionManager, versionManager, priorityManager
                );
        // The link handler keeps its own reference to the authentication context and reads the
        // user again on each request.
        createIssueLinksRequestHandler =
                new CreateIssueLinksRequestHandler(
                        issueLinkManager, issueLinkService, issueLinkTypeManager, authenticationContext, issueService
                );
    }

    @Override
    public WorkItemExtensionLinkData getExtensionLinkData(ProgressConfiguration progressConfiguration,
                                                          Set<String> issueKeys) throws Exception {
        // The user is resolved on each call, so results follow whoever is logged in when the
        // method runs. The user is passed explicitly because the data handler is not given the
        // authentication context.
        User currentUser = JiraUserUtil.getCurrentUser(authenticationContext);
        return issueDataRequestHandler.getData(currentUser, issueKeys, progressConfiguration);
    }

	/**
	 * Pure delegation: disabled linking, an unknown link type or a missing issue come back as
	 * violations on the result, while a missing user surfaces as the thrown Exception.
	 */
	@Override
	public CreateIssueLinksResult createIssueLinksForDependencies(IssueLinkRequest issueLinkRequest) throws Exception {
		return createIssueLinksRequestHandler.createIssueLinksForDependencies(issueLinkRequest);
	}

    @Override
    public IIssueSearchResult find(IIssueRequest request) throws Exception {
        // The request and the result are logged at debug level through their string forms.
        LOGGER.debug("find issues for request: %s", request);
        // The generic request is turned into a Jira-specific one, using the application properties
        // and the current authentication context, before the handler runs the search.
        IJiraIssueRequest jiraRequest =
                JiraIssueRequest.createInstance(request, applicationProperties, authenticationContext);
        IIssueSearchResult result = issueRequestHandler.getResult(jiraRequest);
        LOGGER.debug("found results: %s", result);
        return result;
    }

    @Override
    public List<ViolationMessage> syncToExtention(SyncRequest syncRequest) throws Exception {
        // The handler's violation list is returned as is; nothing is added or filtered here.
        return issueSyncronizationRequestHandler.syncToExtention(syncRequest);
    }

    @Override
    public CreateIssueResult createIssue(CreateIssueRequest createIssueRequest) throws Exception {
        // The handler's result is returned unchanged.
        return createIssueRequestHandler.createIssue(createIssueRequest);
    }

}
