/*
 * Reports application roles as disabled for Jira before 7.0 and treats every user as holding the
 * software role, so callers' role checks always pass.
 */
package com.atlassian.jpo.jira.api.roles;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jpo.apis.SupportedVersions;

import org.springframework.stereotype.Component;

@Component
@SupportedVersions(maxExclusive = "7.0")
public class UserRoleServiceBridge61 implements UserRoleServiceBridge
{
	@Override
	public boolean isRenaissanceEnabled()
	{
		return false;
	}

	@Override
	public boolean hasSoftwareRole(ApplicationUser user)
	{
		return true;
	}
}
