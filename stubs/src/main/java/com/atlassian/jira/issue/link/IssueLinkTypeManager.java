/*
 * Stand-in for the host's API (com.atlassian.jira.issue.link.IssueLinkTypeManager), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.issue.link;

import java.util.Collection;

public interface IssueLinkTypeManager {

    IssueLinkType getIssueLinkType(Long id);

    IssueLinkType getIssueLinkType(Long id, boolean excludeSystemLinks);
}
