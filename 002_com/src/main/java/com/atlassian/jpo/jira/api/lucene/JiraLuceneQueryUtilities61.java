/*
 * Builds a Lucene filter that limits search hits to what the current user may see, for Jira
 * versions before 7.0. Spring injects the authentication context and permissions filter generator,
 * and each call turns the current user into a permission query wrapped as a Filter.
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
@SupportedVersions(maxExclusive = "7.0")
public class JiraLuceneQueryUtilities61 implements JiraLuceneQueryUtilities
{
	private final JiraAuthenticationContext authenticationContext;
	private final PermissionsFilterGenerator filterGenerator;

	@Autowired
	public JiraLuceneQueryUtilities61(JiraAuthenticationContext authenticationContext, PermissionsFilterGenerator filterGenerator)
	{
		this.authenticationContext = authenticationContext;
		this.filterGenerator = filterGenerator;
	}

	@Override
	public Filter getProjectPermissionFilterForCurrentUser()
	{
		// The authentication context's user is unwrapped to its directory user before the
		// generator builds the query from it.
		final Query permissionFilter = filterGenerator.getQuery(authenticationContext.getUser().getDirectoryUser());
		return new QueryWrapperFilter(permissionFilter);
	}
}
