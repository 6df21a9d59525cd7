/*
 * Builds a Lucene filter from the project-permission query for the current user, for Jira 7.0 and
 * later, using the authentication context and filter generator supplied by Spring constructor
 * injection.
 */
package com.atlassian.jpo.jira.api.lucene;

import com.atlassian.jira.issue.search.parameters.lucene.PermissionsFilterGenerator;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jpo.apis.SupportedVersions;

import org.apache.lucene.search.Filter;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.QueryWrapperFilter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@SupportedVersions(minInclusive = "7.0")
public class JiraLuceneQueryUtilities70 implements JiraLuceneQueryUtilities
{
	private final JiraAuthenticationContext authenticationContext;
	private final PermissionsFilterGenerator filterGenerator;

	@Autowired
	public JiraLuceneQueryUtilities70(JiraAuthenticationContext authenticationContext, PermissionsFilterGenerator filterGenerator)
	{
		this.authenticationContext = authenticationContext;
		this.filterGenerator = filterGenerator;
	}

	@Override
	public Filter getProjectPermissionFilterForCurrentUser()
	{
		// The logged-in ApplicationUser goes straight to the generator, and QueryWrapperFilter
		// adapts the resulting query to the Filter type callers expect.
		final Query permissionFilter = filterGenerator.getQuery(authenticationContext.getLoggedInUser());
		return new QueryWrapperFilter(permissionFilter);
	}
}
