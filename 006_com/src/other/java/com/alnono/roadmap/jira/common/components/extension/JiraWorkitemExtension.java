/*
 * Jira side of the work-item extension interface, which answers link-data queries, issue searches,
 * work-item syncs and issue creation. The constructor builds one helper per job from the injected
 * Jira services. Each public method other than getExtensionLinkData forwards its arguments to one
 * of these helpers. getExtensionLinkData loads the issue hierarchy for the requested keys and
 * derives per-issue status from it. It then computes self progress and full progress from that
 * status, and packs them together with the hierarchy graph and key map into a JiraExtensionData.
 */
package com.alnono.roadmap.jira.common.components.extension;

import com.atlassian.jira.bc.filter.SearchRequestService;
import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.config.LocaleManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.IssueFactory;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.worklog.WorklogManager;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.entities.extensions.IExtensionLinkData;
import com.alnono.roadmap.common.data.entities.extensions.IExtensionLinkProgress;
import com.alnono.roadmap.common.data.entities.extensions.IExtensionLinkStatusData;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.extensions.workitems.CreateIssueRequest;
import com.alnono.roadmap.common.extensions.workitems.CreateIssueResult;
import com.alnono.roadmap.common.extensions.workitems.IIssueSearchResult;
import com.alnono.roadmap.common.extensions.workitems.IWorkItemExtension;
import com.alnono.roadmap.common.extensions.workitems.IssueInfo;
import com.alnono.roadmap.common.extensions.workitems.ProgressConfiguration;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessage;
import com.alnono.roadmap.common.rest.entities.workitems.bulk.RestWorkItemBulkSync;
import com.alnono.roadmap.common.rest.services.system.IIssueRequest;
import com.alnono.roadmap.common.scheduling.Solution;
import com.alnono.roadmap.common.utils.progress.IExtensionInfo;
import com.alnono.roadmap.jira.common.components.extension.issues.CreateIssueRequestHandler;
import com.alnono.roadmap.jira.common.components.extension.issues.sync.IssueSyncronizationRequestHandler;
import com.alnono.roadmap.jira.common.components.links.IssueHierarchyResult;
import com.alnono.roadmap.jira.common.components.links.JiraIssueAccessor;
import com.alnono.roadmap.jira.common.components.progress.FullProgressCalculator;
import com.alnono.roadmap.jira.common.components.progress.FullProgressCalculatorFactory;
import com.alnono.roadmap.jira.common.components.progress.ProgressDataExtractorFactory;
import com.alnono.roadmap.jira.common.components.progress.SelfProgressExtractor;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JiraWorkitemExtension implements IWorkItemExtension
{
    /**
     * Used only by find, for debug output of the request and its result.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(JiraWorkitemExtension.class);

    private final JiraIssueFilterUtil issueFilterUtil;

    /**
     * Obtained from a static factory rather than built from the injected services, and used by
     * find.
     */
    private final IJiraIssueRequestHandler issueRequestHandler;

    /**
     * Receives sync calls unchanged and is built from the locale, application properties,
     * authentication context and issue service.
     */
    private final IssueSyncronizationRequestHandler issueSyncronizationRequestHandler;

    /**
     * Built with the issue and worklog managers and used only to load the hierarchy for
     * getExtensionLinkData.
     */
    private final JiraIssueAccessor jiraIssueAccessor;

    /**
     * Shared by the issue accessor and by every status entry that createStatusData builds.
     */
    private final IExtensionInfo jiraInfo;

    /**
     * Holds its own references to the issue, project, constants and permission services and
     * handles createIssue.
     */
    private final CreateIssueRequestHandler createIssueRequestHandler;

    /**
     * All helpers are created eagerly here, so each holds the services it was given for the life
     * of this extension.
     */
    public JiraWorkitemExtension(final IssueManager issueManager, final IssueFactory issueFactory,
                                 final IssueService issueService, final ProjectManager projectManager,
                                 final ConstantsManager constantsManager, final JiraAuthenticationContext authenticationContext,
                                 final SearchRequestService searchRequestService, final LocaleManager localeManager,
                                 final ApplicationProperties applicationProperties, final PermissionManager permissionManager,
                                 final WorklogManager workLogManager, final IExtensionInfo jiraInfo)
    {
        issueRequestHandler = JiraIssueRequestHandler.createInstance();
        issueFilterUtil = new JiraIssueFilterUtil(searchRequestService);
        issueSyncronizationRequestHandler = new IssueSyncronizationRequestHandler(localeManager, applicationProperties, authenticationContext, issueService);
        this.jiraInfo = jiraInfo;

        jiraIssueAccessor = new JiraIssueAccessor(issueManager, workLogManager, jiraInfo);

        createIssueRequestHandler = new CreateIssueRequestHandler(issueManager, issueFactory, projectManager,
                constantsManager, authenticationContext, applicationProperties, permissionManager);
    }

    @Override
    public IExtensionLinkData getExtensionLinkData(final ProgressConfiguration progressConfiguration, final Set<String> issueKeys) throws Exception
    {
        // The hierarchy result is loaded once and feeds the graph, the status map, the
        // self-progress extractor and the full-progress calculator.
        final IssueHierarchyResult issueHierarchyResult = jiraIssueAccessor.retrieveFullHierarchy(issueKeys);

        final IJiraIssueHierarchy issueHierarchy = IssueHierarchyJGraphTImpl.create(issueHierarchyResult);

        final Map<String, IssueInfo> issueInfosByKey = issueHierarchyResult.getIssueInfoByKey();
        // Status data must come first because both progress steps take the status map as input.
        final Map<String, IExtensionLinkStatusData> statusMap = createStatusData(issueInfosByKey);
        // The extractor is chosen from the progress configuration and works on the issues loaded
        // for the hierarchy.
        final SelfProgressExtractor selfProgressDataExtractor = ProgressDataExtractorFactory.createInstance(progressConfiguration, issueHierarchyResult.getIssuesByKey());
        final Map<String, IExtensionLinkProgress> progressMap = selfProgressDataExtractor.getProgressData(statusMap);

        // Full progress combines the status map, the hierarchy graph, the loaded issues and the
        // configuration, so it depends on every earlier step.
        final FullProgressCalculator progress = FullProgressCalculatorFactory.create(statusMap, issueHierarchy, issueHierarchyResult.getIssuesByKey(), progressConfiguration);
        final Map<String, IExtensionLinkProgress> fullProgresses = progress.calculate();

        // Self progress and full progress are returned side by side, along with the key map taken
        // unchanged from the hierarchy result.
        return new JiraExtensionData(statusMap, issueHierarchy, progressMap, fullProgresses, issueHierarchyResult.getJpoJiraKeyMap());

    }

    /**
     * Keys mapped to null are skipped, so the result can be smaller than the input; for example,
     * {A-1: info, A-2: null} yields only A-1. Iteration order follows the input map, and the
     * result is a HashMap with no defined order.
     */
    private Map<String, IExtensionLinkStatusData> createStatusData(final Map<String, IssueInfo> issuesByKey)
    {
        final Map<String, IExtensionLinkStatusData> statusMap = Maps.newHashMap();
        for (final String link : issuesByKey.keySet())
        {
            final IssueInfo issue = issuesByKey.get(link);
            if (issue == null)
            {
                continue;
            }
            final IExtensionLinkStatusData linkStatus = ExtensionLinkStatusData.createStatusData(issuesByKey.get(link), jiraInfo);
            statusMap.put(link, linkStatus);
        }
        return statusMap;
    }

    @Override
    public IIssueSearchResult find(final IIssueRequest request) throws Exception
    {
        LOGGER.debug("find issues for request: {}", request);
        // The generic request is converted to its Jira form before the handler sees it.
        final IJiraIssueRequest jiraRequest = JiraIssueRequest.createInstance(request);
        final IIssueSearchResult result = issueRequestHandler.getResult(jiraRequest);
        LOGGER.debug("found results: {}", result);
        return result;
    }

    @Override
    public List<RestMessage> syncToExtention(final IWorkItem workItem, final RestWorkItemBulkSync config,
                                            final String planningUnit,
                                            final List<IStage> stages, final Map<String, Double> stagePercentages,
                                            final Optional<Solution> solution) throws Exception
    {
        // All arguments, including the optional solution, are passed on unchanged, and the
        // handler's messages are returned as is.
        return issueSyncronizationRequestHandler.syncToExtention(workItem, config, planningUnit, stages, stagePercentages, solution);
    }

    @Override
    public CreateIssueResult createIssue(CreateIssueRequest request) throws Exception
    {
        // The handler's specific checked exceptions surface through this method's broader throws
        // Exception.
        return createIssueRequestHandler.createIssue(request);
    }
}
