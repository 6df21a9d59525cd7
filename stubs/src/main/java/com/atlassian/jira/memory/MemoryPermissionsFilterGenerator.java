/*
 * Part of the stand-in for the host's API, which no registry serves:
 * an implementation of the host API that the host-side code runs on.
 */
package com.atlassian.jira.memory;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.issue.search.parameters.lucene.PermissionsFilterGenerator;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.ApplicationUsers;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;

// The issues a user may see: those of the projects the user may browse, by the index's project id field.
public class MemoryPermissionsFilterGenerator implements PermissionsFilterGenerator {

    static final int BROWSE = 10;
    static final String PROJECT_ID_FIELD = "projid";

    private final PermissionManager permissionManager;

    public MemoryPermissionsFilterGenerator(final PermissionManager permissionManager) {
        this.permissionManager = permissionManager;
    }

    @Override
    public Query getQuery(final User searcher) {
        return getQuery(ApplicationUsers.from(searcher));
    }

    @Override
    public Query getQuery(final ApplicationUser searcher) {
        final BooleanQuery query = new BooleanQuery();
        for (Project project : permissionManager.getProjects(BROWSE, searcher)) {
            query.add(new TermQuery(new Term(PROJECT_ID_FIELD, String.valueOf(project.getId()))), BooleanClause.Occur.SHOULD);
        }
        return query;
    }
}
