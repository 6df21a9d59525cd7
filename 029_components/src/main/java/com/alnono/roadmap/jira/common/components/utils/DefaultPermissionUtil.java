/*
 * Grants plugin full-editor permission to Jira's standard user groups, looking each group up and
 * storing one permission per group that exists through persistCached; missing groups are skipped.
 */
package com.alnono.roadmap.jira.common.components.utils;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.security.groups.GroupManager;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPermissionPersistence;
import com.alnono.roadmap.common.rest.entities.permissions.RestPermission;

public class DefaultPermissionUtil
{
	private static String JIRA_USERS = "jira-users";
	private static String JIRA_CORE_USERS = "jira-core-users";
	private static String JIRA_SOFTWARE_USERS = "jira-software-users";

	public static void setDefaultPermissions( final GroupManager groupManager,
			final PortfolioPermissionPersistence permissionPersistence ) throws PersistenceException
	{
		// Groups are handled in this order; a PersistenceException stops the loop, so groups after
		// a failing one get no permission.
		setDefaultPermissionsForGroup( groupManager, permissionPersistence, JIRA_USERS );
		setDefaultPermissionsForGroup( groupManager, permissionPersistence, JIRA_CORE_USERS );
		setDefaultPermissionsForGroup( groupManager, permissionPersistence, JIRA_SOFTWARE_USERS );
	}

	private static void setDefaultPermissionsForGroup( final GroupManager groupManager,
			final PortfolioPermissionPersistence permissionPersistence, final String groupName )
			throws PersistenceException
	{
		Group group = groupManager.getGroup( groupName );
		// A null result means the group is absent on this instance; it is skipped silently and no
		// permission is stored for it.
		if ( group != null )
		{
			// The name comes from the resolved Group rather than the constant passed in.
			RestPermission jiraUsersPermission
					= RestPermission.createPluginFullEditorGroupPermission( group.getName() );
			permissionPersistence.persistCached( jiraUsersPermission );
		}
	}

}
