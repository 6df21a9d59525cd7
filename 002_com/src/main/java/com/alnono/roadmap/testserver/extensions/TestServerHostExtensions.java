/*
 * Supplies the test server's Spring context with the two host extensions that need Jira services.
 * Each bean method builds the production Jira-backed class and feeds it the plan persistence beans
 * from the context. The services a test stubs (issue service, authentication context, locale
 * manager and application properties) come from the shared TestServerJiraMockComponent, so a stub
 * set on it reaches both extensions. Every other Jira service is a fresh Mockito mock, whose
 * methods return Mockito's defaults: null, zero, false or empty collections.
 */
package com.alnono.roadmap.testserver.extensions;

import com.atlassian.jira.bc.filter.SearchRequestService;
import com.atlassian.jira.bc.issue.link.IssueLinkService;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.config.PriorityManager;
import com.atlassian.jira.issue.IssueFactory;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.link.IssueLinkManager;
import com.atlassian.jira.issue.link.IssueLinkTypeManager;
import com.atlassian.jira.issue.worklog.WorklogManager;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.project.version.VersionManager;
import com.atlassian.jira.security.PermissionManager;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioEstimatePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioResourcePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStagePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.extensions.events.ItemEventListenerExtension;
import com.alnono.roadmap.common.extensions.info.InfoExtension;
import com.alnono.roadmap.common.extensions.threading.ThreadPoolExtension;
import com.alnono.roadmap.common.extensions.workitems.WorkItemExtension;
import com.alnono.roadmap.jira.common.components.extension.JiraItemEventListenerExtension;
import com.alnono.roadmap.jira.common.components.extension.JiraWorkItemExtension;
import com.alnono.roadmap.testserver.extensions.mock.TestServerJiraMockComponent;

import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Component;

import static org.mockito.Mockito.mock;

/**
 * The host's work item and item event extensions, built on the Jira services of the
 * TestServerJiraMockComponent; the services it holds no mock of are plain Mockito mocks.
 */
@Component
public class TestServerHostExtensions {

    /**
     * Spring resolves every parameter from the context. The constructor's arguments are
     * positional, so their order must follow JiraWorkItemExtension's constructor exactly. The
     * unstubbed mocks, such as IssueManager, SearchService, PermissionManager and the link
     * services, answer with Mockito defaults rather than data, so any work item path that depends
     * on them sees empty results.
     */
    @Bean
    public WorkItemExtension workItemExtension(PersistenceIndex persistenceIndex, TestServerJiraMockComponent jiraMock,
            InfoExtension infoExtension, PortfolioEstimatePersistence estimatePersistence,
            PortfolioStagePersistence stagePersistence, PortfolioResourcePersistence resourcePersistence) {
        return new JiraWorkItemExtension(persistenceIndex, mock(IssueManager.class), mock(IssueFactory.class),
                jiraMock.getIssueService(), mock(SearchService.class), mock(ProjectManager.class),
                mock(ConstantsManager.class), jiraMock.getAuthenticationContext(), mock(SearchRequestService.class),
                jiraMock.getLocaleManager(), jiraMock.getApplicationProperties(), mock(PermissionManager.class),
                mock(WorklogManager.class), mock(VersionManager.class), mock(PriorityManager.class), infoExtension,
                estimatePersistence, stagePersistence, resourcePersistence, mock(IssueLinkManager.class),
                mock(IssueLinkService.class), mock(IssueLinkTypeManager.class));
    }

    /**
     * Uses the same jiraMock, so the authentication context and issue service that a test stubs
     * are the ones both extensions see. The thread pool extension is taken from the context, so
     * event handling runs on whatever pool that bean provides.
     */
    @Bean
    public ItemEventListenerExtension itemEventListenerExtension(PersistenceIndex persistenceIndex,
            ThreadPoolExtension threadPoolExtension, TestServerJiraMockComponent jiraMock,
            PortfolioPlanPersistence planPersistence, PortfolioWorkItemPersistence workItemPersistence,
            PortfolioStagePersistence stagePersistence) {
        return new JiraItemEventListenerExtension(persistenceIndex, threadPoolExtension,
                jiraMock.getAuthenticationContext(), jiraMock.getIssueService(), planPersistence, workItemPersistence,
                stagePersistence);
    }
}
