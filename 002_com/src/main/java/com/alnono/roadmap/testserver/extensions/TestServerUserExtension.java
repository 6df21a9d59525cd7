/*
 * Builds the inherited logic of JiraUserExtension from the mock component's authentication, group,
 * user, global permission and user-search services. It adds a Mockito feature manager made here.
 */
package com.alnono.roadmap.testserver.extensions;

import com.atlassian.jira.config.FeatureManager;
import com.alnono.roadmap.jira.common.components.extension.users.JiraUserExtension;
import com.alnono.roadmap.testserver.extensions.mock.TestServerJiraMockComponent;

import org.mockito.Mockito;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TestServerUserExtension extends JiraUserExtension {

    @Autowired
    public TestServerUserExtension(TestServerJiraMockComponent jiraMock) {
        // createFeatureManager must be static because it runs inside the super(...) argument list,
        // before the instance exists.
        super(jiraMock.getAuthenticationContext(),
                jiraMock.getGroupManager(),
                jiraMock.getGroupManagerBridgeProxy(),
                jiraMock.getUserManager(),
                jiraMock.getGlobalPermissionManager(),
                createFeatureManager(),
                jiraMock.getUserSearchServiceBridgeProxy());
    }

    // mocked feature manager that always reports a non-OnDemand instance
    private static FeatureManager createFeatureManager() {
        FeatureManager fm = Mockito.mock(FeatureManager.class);
        // Every other FeatureManager method on this mock returns Mockito defaults, for example
        // false for booleans.
        Mockito.when(fm.isOnDemand()).thenReturn(false);
        return fm;
    }

}
