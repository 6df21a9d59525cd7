package com.atlassian.jpo.jira.api.scheme;

import com.atlassian.jira.scheme.SchemeEntity;

import java.util.List;

/**
 * Permission scheme entries of the Jira version in use.
 */
public interface SchemeEntityTypeUtilsBridge {

    void removeCreateIssuePermission(Iterable<SchemeEntity> entities);

    void addCreateIssuePermissionForDevelopers(List<SchemeEntity> entities);
}
