/*
 * Spring component that sets up default permissions by passing its two injected services to a
 * shared utility. It keeps no other state, so each call to setDefaultPermissions depends only on
 * that utility and the services it is given.
 */
package com.alnono.roadmap.jira.common.components.extension.permission;

import com.atlassian.jira.security.groups.GroupManager;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPermissionPersistence;
import com.alnono.roadmap.common.extensions.permission.PermissionExtension;
import com.alnono.roadmap.jira.common.components.utils.DefaultPermissionUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JiraPermissionExtension implements PermissionExtension {

    private final GroupManager groupManager;
    private final PortfolioPermissionPersistence permissionPersistence;

    @Autowired
    public JiraPermissionExtension(GroupManager groupManager, PortfolioPermissionPersistence permissionPersistence) {
        this.groupManager = groupManager;
        this.permissionPersistence = permissionPersistence;
    }

    @Override
    public void setDefaultPermissions() throws PersistenceException {
        // Nothing here catches a PersistenceException thrown by the utility, so it reaches the
        // caller unchanged.
        DefaultPermissionUtil.setDefaultPermissions(groupManager, permissionPersistence);
    }
}
