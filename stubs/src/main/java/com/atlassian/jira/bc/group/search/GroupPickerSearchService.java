/*
 * Stand-in for the host's API (com.atlassian.jira.bc.group.search.GroupPickerSearchService), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.bc.group.search;

import com.atlassian.crowd.embedded.api.Group;

import java.util.List;

public interface GroupPickerSearchService {

    List<Group> findGroups(String query);
}
