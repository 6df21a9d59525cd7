/*
 * Implements WorkItemExtension for Jira as a thin facade that forwards each operation to its own
 * handler: link creation for dependencies, issue data loading, issue search, syncing work items to
 * issues, and issue creation. The constructor receives Jira's managers and services plus roadmap
 * persistence beans through Spring autowiring. It hands each handler only the ones that handler
 * needs. The authentication context is either given to handlers or read per call to find the
 * current user. Exceptions from the handlers propagate unchanged to the caller.
 */
package com.alnono.roadmap.jira.common.components.extension;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.bc.filter.SearchRequestService;
import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.config.LocaleManager;
import com.atlassian.jira.config.PriorityManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.IssueFactory;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.bc.issue.link.IssueLinkService;
import com.atlassian.jira.issue.link.IssueLinkManager;
import com.atlassian.jira.issue.link.IssueLinkTypeManager;
import com.atlassian.jira.issue.worklog.WorklogManager;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.project.version.VersionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItemExtensionLinkData;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioEstimatePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioResourcePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStagePersistence;
import com.alnono.roadmap.common.extensions.info.InfoExtension;
import com.alnono.roadmap.common.extensions.workitems.CreateIssueLinksResult;
import com.alnono.roadmap.common.extensions.workitems.CreateIssueRequest;
import com.alnono.roadmap.common.extensions.workitems.CreateIssueResult;
import com.alnono.roadmap.common.extensions.workitems.IssueLinkRequest;
import com.alnono.roadmap.common.extensions.workitems.ProgressConfiguration;
import com.alnono.roadmap.common.extensions.workitems.WorkItemExtension;
import com.alnono.roadmap.common.extensions.workitems.IIssueSearchResult;
import com.alnono.roadmap.common.handlers.common.violations.ViolationMessage;
import com.alnono.roadmap.common.handlers.sync.workitems.WorkItemSyncConfiguration;
import com.alnono.roadmap.common.rest.services.system.IIssueRequest;
import com.alnono.roadmap.common.scheduling.retrafo.IPlanSolution;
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
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JiraWorkItemExtension implements WorkItemExtension
{

  private static final Logger LOGGER = LoggerFactory.getLogger(JiraWorkItemExtension.class);
  private final JiraIssueFilterUtil issueFilterUtil;
  /**
   * Built through a static factory rather than a constructor, from the search service, issue
   * manager and info extension.
   */
  private final IJiraIssueRequestHandler issueRequestHandler;
  private final IssueSyncronizationRequestHandler issueSyncronizationRequestHandler;
  private final CreateIssueRequestHandler createIssueRequestHandler;
  private final IssueDataRequestHandler issueDataRequestHandler;
  private final CreateIssueLinksRequestHandler createIssueLinksRequestHandler;
  /**
   * Kept so that the current user and search requests are worked out at call time rather than when
   * the component is built.
   */
  private final JiraAuthenticationContext authenticationContext;
  /**
   * Needed by find to build each JiraIssueRequest.
   */
  private final ApplicationProperties applicationProperties;

  @SuppressWarnings("SpringJavaAutowiringInspection")
  @Autowired
  public JiraWorkItemExtension(PersistenceIndex persistenceIndex, IssueManager issueManager,
                               IssueFactory issueFactory, IssueService issueService, SearchService searchService, ProjectManager projectManager,
                               ConstantsManager constantsManager, JiraAuthenticationContext authenticationContext,
                               SearchRequestService searchRequestService, LocaleManager localeManager,
                               ApplicationProperties applicationProperties, PermissionManager permissionManager,
                               WorklogManager workLogManager, VersionManager versionManager,
                               PriorityManager priorityManager, InfoExtension jiraInfo,
                               PortfolioEstimatePersistence estimatePersistence, PortfolioStagePersistence stagePersistence,
                               PortfolioResourcePersistence resourcePersistence,
                               IssueLinkManager issueLinkManager, IssueLinkService issueLinkService,
                               IssueLinkTypeManager issueLinkTypeManager)
  {
    this.authenticationContext = authenticationContext;
    this.applicationProperties = applicationProperties;
    this.issueFilterUtil = new JiraIssueFilterUtil(searchRequestService);
    this.issueRequestHandler = JiraIssueRequestHandler
            .createInstance(searchService, issueManager, jiraInfo);
    // The sync handler is the only one here that gets the shared PersistenceIndex and the
    // estimate, stage and resource persistence.
    this.issueSyncronizationRequestHandler = new IssueSyncronizationRequestHandler(persistenceIndex,
            localeManager, applicationProperties, authenticationContext, issueService, versionManager, permissionManager,
            estimatePersistence, stagePersistence, resourcePersistence);
    this.issueDataRequestHandler = new IssueDataRequestHandler(issueManager, workLogManager,
            searchService, applicationProperties, jiraInfo);
    // Creation gets the issue factory together with the project, constants, permission, version
    // and priority managers and the auth context.
    this.createIssueRequestHandler = new CreateIssueRequestHandler(issueManager, issueFactory,
            projectManager, constantsManager, authenticationContext, applicationProperties, permissionManager,
            versionManager, priorityManager);
    // Link creation gets both the link manager and the link service, plus the link type manager
    // and the issue service.
    this.createIssueLinksRequestHandler = new CreateIssueLinksRequestHandler(
            issueLinkManager, issueLinkService, issueLinkTypeManager, authenticationContext, issueService);
  }

  @Override
  public CreateIssueLinksResult createIssueLinksForDependencies(IssueLinkRequest issueLinkRequest) throws Exception
  {
    // Forwarded unchanged; any exception from the handler reaches the caller.
    return createIssueLinksRequestHandler.createIssueLinksForDependencies(issueLinkRequest);
  }

  @Override
  public WorkItemExtensionLinkData getExtensionLinkData(ProgressConfiguration progressConfiguration,
                                                        Set<String> issueKeys) throws Exception
  {

    // The user is read on each call and passed along with the issue keys, so the data is requested
    // for whoever is logged in at the moment of the call.
    User currentUser = JiraUserUtil.getCurrentUser(authenticationContext);
    return issueDataRequestHandler.getData(currentUser, issueKeys, progressConfiguration);
  }

  @Override
  public IIssueSearchResult find(IIssueRequest request) throws Exception
  {
    LOGGER.debug("find issues for request: {}", request);
    // The generic request is turned into a Jira-specific one using the application properties and
    // the auth context before the search runs.
    IJiraIssueRequest jiraRequest = JiraIssueRequest.createInstance(request, applicationProperties, authenticationContext);
    IIssueSearchResult result = issueRequestHandler.getResult(jiraRequest);
    LOGGER.debug("found results: {}", result);
    return result;
  }

  @Override
  public List<ViolationMessage> syncToExtention(IWorkItem workItem,
                                                WorkItemSyncConfiguration config, String planningUnit, List<IStage> stages,
                                                Map<String, Double> stagePercentages, @Nullable IPlanSolution solution)
          throws Exception
  {
    // The plan solution may be null and is passed through as is, together with the stages and the
    // percentage map keyed by string.
    return issueSyncronizationRequestHandler.syncToExtention(workItem, config, planningUnit, stages,
            stagePercentages, solution);
  }

  @Override
  public CreateIssueResult createIssue(CreateIssueRequest request) throws Exception
  {
    // Forwarded to the creation handler; its result or exception is returned to the caller
    // unchanged.
    return createIssueRequestHandler.createIssue(request);
  }

}
