/*
 * Finds users for Jira 7.0 and later by delegating to Jira's UserSearchService, fetched through
 * ComponentAccessor on each call. The search parameters allow an empty query, filter out excluded
 * names and cap the results only when a limit is given.
 */
package com.atlassian.jpo.jira.api.user;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.bc.user.search.UserSearchParams;
import com.atlassian.jira.bc.user.search.UserSearchService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jpo.apis.SupportedVersions;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
@SupportedVersions(minInclusive = "7.0")
public class UserSearchServiceBridge70 implements UserSearchServiceBridge
{
	@Override
	public List<ApplicationUser> findUsersByName(final String query, final Optional<Integer> maxResults, final List<String> excludes)
	{
		UserSearchService userSearchService = ComponentAccessor.getComponent(UserSearchService.class);
		final UserSearchParams.Builder params = UserSearchParams.builder();
		params.allowEmptyQuery(true).filter(new Predicate<User>()
		{
			@Override
			public boolean apply(final User user)
			{
				// A null exclude list keeps every user, and exclusion matches the exact user name.
				return excludes == null || !excludes.contains(user.getName());
			}
		});
		if (maxResults.isPresent())
		{
			params.maxResults(maxResults.get());
		}
		// The query passes through unchanged, so matching rules come from the service.
		return userSearchService.findUsers(query, params.build());
	}
}
