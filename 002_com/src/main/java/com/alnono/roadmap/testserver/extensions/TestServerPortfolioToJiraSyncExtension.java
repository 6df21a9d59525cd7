/*
 * Adapts the default work-item-to-issue sync for the test server by assembling its collaborators
 * by hand from the mock component and the injected persistence beans. The constructor builds a
 * flag handler, data provider, issue updater and estimate task factory provider. It hands them,
 * with the custom fields and authentication context, to one DefaultPortfolioToJiraSyncExtension,
 * and both sync methods forward to that instance. Everything is built once per bean, so the mock
 * objects captured here serve every later sync.
 */
package com.alnono.roadmap.testserver.extensions;

import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioEstimatePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStagePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.extensions.issues.IssueSyncData;
import com.alnono.roadmap.common.extensions.issues.PortfolioToJiraSyncExtension;
import com.alnono.roadmap.jira.common.components.extension.issues.sync.jpo2jira.DefaultPortfolioToJiraSyncExtension;
import com.alnono.roadmap.jira.common.components.extension.issues.sync.jpo2jira.TestServerEstimateSyncTaskFactoryProvider;
import com.alnono.roadmap.jira.common.components.extension.issues.sync.jpo2jira.TestServerJiraIssueUpdater;
import com.alnono.roadmap.jira.common.components.extension.issues.sync.jpo2jira.TestServerPortfolioToJiraSyncDataProvider;
import com.alnono.roadmap.jira.common.components.sync.SynchronizationFlagHandler;
import com.alnono.roadmap.jira.common.components.utils.customfields.CustomFields;
import com.alnono.roadmap.testserver.extensions.mock.TestServerJiraMockComponent;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TestServerPortfolioToJiraSyncExtension implements PortfolioToJiraSyncExtension {

    /**
     * Delegate that does all the syncing; it is set once in the constructor and never replaced.
     */
    private final DefaultPortfolioToJiraSyncExtension extension;

    /**
     * Package-private constructor used by Spring autowiring: the five parameters are beans, while
     * every collaborator below is built by hand.
     */
    @Autowired
    TestServerPortfolioToJiraSyncExtension(TestServerJiraMockComponent jiraMockComponent,
                                           PortfolioWorkItemPersistence workItemPersistence,
                                           PortfolioEstimatePersistence estimatePersistence,
                                           PortfolioPlanPersistence planPersistence,
                                           PortfolioStagePersistence stagePersistence) {
        // A handler created here and passed only to the delegate.
        SynchronizationFlagHandler flagHandler = new SynchronizationFlagHandler();
        // The data provider and the estimate task factory provider both take application
        // properties from the mock component.
        TestServerPortfolioToJiraSyncDataProvider syncDataProvider = new TestServerPortfolioToJiraSyncDataProvider(jiraMockComponent.getApplicationProperties(), workItemPersistence, estimatePersistence);
        // Issue updates go through the mock's issue service and issue service bridge, under the
        // mock authentication context.
        TestServerJiraIssueUpdater issueUpdater = new TestServerJiraIssueUpdater(jiraMockComponent.getAuthenticationContext(), jiraMockComponent.getIssueService(), jiraMockComponent.getIssueServiceBridgeProxy());
        CustomFields customFields = jiraMockComponent.getCustomFields();
        TestServerEstimateSyncTaskFactoryProvider estimateSyncTaskFactoryProvider = new TestServerEstimateSyncTaskFactoryProvider(jiraMockComponent.getApplicationProperties(), jiraMockComponent.getAuthenticationContext(), jiraMockComponent.getLocaleManager());

        // Argument order must match the DefaultPortfolioToJiraSyncExtension constructor.
        // workItemPersistence goes both here and to the data provider above.
        this.extension = new DefaultPortfolioToJiraSyncExtension(flagHandler,
                syncDataProvider,
                issueUpdater,
                customFields,
                estimateSyncTaskFactoryProvider,
                jiraMockComponent.getAuthenticationContext(),
                workItemPersistence,
                planPersistence,
                stagePersistence);
    }

    @Override
    public void syncWorkItemToIssues(IssueSyncData issueSyncData) {
        // Both the single-item and list variants forward unchanged, so any exception from the
        // delegate reaches the caller.
        extension.syncWorkItemToIssues(issueSyncData);

    }

    @Override
    public void syncWorkItemsToIssues(List<IssueSyncData> issueSyncData) {
        extension.syncWorkItemsToIssues(issueSyncData);
    }
}
