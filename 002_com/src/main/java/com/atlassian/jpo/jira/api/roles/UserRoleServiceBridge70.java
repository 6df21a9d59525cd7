/*
 * Answers application-role questions for Jira 7.0 and later, fetching the
 * ApplicationAuthorizationService through ComponentAccessor on every call rather than holding an
 * injected reference.
 */
package com.atlassian.jpo.jira.api.roles;

import com.atlassian.application.api.ApplicationKey;
import com.atlassian.jira.application.ApplicationAuthorizationService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jpo.apis.SupportedVersions;

import org.springframework.stereotype.Component;

@Component
@SupportedVersions(minInclusive = "7.0")
public class UserRoleServiceBridge70 implements UserRoleServiceBridge
{
	@Override
	public boolean isRenaissanceEnabled()
	{
		final ApplicationAuthorizationService applicationAuthorizationService = ComponentAccessor.getComponent(ApplicationAuthorizationService.class);
		return applicationAuthorizationService.rolesEnabled();
	}

	@Override
	public boolean hasSoftwareRole(ApplicationUser user)
	{
		final ApplicationAuthorizationService applicationAuthorizationService = ComponentAccessor.getComponent(ApplicationAuthorizationService.class);
		// When roles are disabled no access check applies, so the method falls through and every
		// user counts as a software user.
		if (applicationAuthorizationService.rolesEnabled())
		{
			// The key names the Jira Software application, and canUseApplication asks whether this
			// user may use it.
			final ApplicationKey SOFTWARE_KEY = ApplicationKey.valueOf("jira-software");
			return applicationAuthorizationService.canUseApplication(user, SOFTWARE_KEY);
		}
		return true;
	}
}
