package com.atlassian.jpo.agile.api.project;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jpo.agile.api.AgileNotAvailableException;
import com.atlassian.jpo.agile.api.AgileServiceOutcomeException;

/**
 * Project operations of the Agile plug-in; one implementation per Agile version range.
 */
public interface AgileProjectServiceBridge {

    Project createScrumProject(ApplicationUser user, String name, String key, String description,
            String leadUserName, String url, Long assigneeType, Long avatarId)
            throws AgileNotAvailableException, AgileServiceOutcomeException;
}
