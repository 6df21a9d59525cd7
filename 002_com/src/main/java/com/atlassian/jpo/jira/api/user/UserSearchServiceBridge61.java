/*
 * Finds users for Jira before 7.0 by scanning every application user from UserManager in memory.
 * It skips excluded names and keeps users whose name or display name contains the query, ignoring
 * case, until the limit is reached.
 */
package com.atlassian.jpo.jira.api.user;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jpo.apis.SupportedVersions;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@SupportedVersions(maxExclusive = "7.0")
public class UserSearchServiceBridge61 implements UserSearchServiceBridge
{

	private final UserManager userManager;

	@Autowired
	UserSearchServiceBridge61(UserManager userManager)
	{
		this.userManager = userManager;
	}

	@Override
	public List<ApplicationUser> findUsersByName(String query, Optional<Integer> maxResultsOptional, List<String> excludes)
	{
		// An absent limit means Integer.MAX_VALUE. A limit of 0 returns an empty list because the
		// size check runs before any add, and a negative limit never equals the size, so it caps
		// nothing.
		final int maxResults = (maxResultsOptional.isPresent() ? maxResultsOptional.get() : Integer.MAX_VALUE);
		final List<ApplicationUser> retVal = Lists.newArrayList();
		for (final ApplicationUser user : userManager.getAllApplicationUsers())
		{
			if (retVal.size() == maxResults)
			{
				break;
			}
			final String userName = user.getName();
			final String userDisplayName = user.getDisplayName();
			if (excludes != null)
			{
				if (excludes.contains(userName))
				{
					continue;
				}
			}
			// A null query matches everyone. Otherwise, for example, the query "Ann" keeps user
			// "jdoe" because the display name "Joanne" contains "ann".
			if (query != null)
			{
				boolean match = false;
				if (userName != null && userName.toLowerCase().contains(query.toLowerCase()))
				{
					match = true;
				}
				if (userDisplayName != null && userDisplayName.toLowerCase().contains(query.toLowerCase()))
				{
					match = true;
				}
				if (!match)
				{
					continue;
				}
			}
			retVal.add(user);
		}
		return retVal;
	}
}
