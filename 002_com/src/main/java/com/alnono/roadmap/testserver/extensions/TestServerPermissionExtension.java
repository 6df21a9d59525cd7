/*
 * Reuses the permission logic of JiraPermissionExtension, wiring it to the mock component's group
 * manager and to the injected permission persistence. Spring supplies both constructor arguments,
 * and the group manager is fetched from the mock once, at construction.
 */
package com.alnono.roadmap.testserver.extensions;

import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPermissionPersistence;
import com.alnono.roadmap.jira.common.components.extension.permission.JiraPermissionExtension;
import com.alnono.roadmap.testserver.extensions.mock.TestServerJiraMockComponent;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TestServerPermissionExtension extends JiraPermissionExtension {

    @Autowired
    public TestServerPermissionExtension(TestServerJiraMockComponent jiraMockComponent, PortfolioPermissionPersistence permissionPersistence) {
        super(jiraMockComponent.getGroupManager(), permissionPersistence);
    }
}
