/*
 * Maps roadmap people whose external id starts with the "JIRA-" prefix onto platform users. The
 * prefix marks which ids this class handles, and the rest of the id is used as the platform user
 * key for existence checks and for copying the display name and email.
 */
package com.alnono.roadmap.jira.common.components.extension;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.extensions.usermanagement.ICommonRoadmapUser;
import com.alnono.roadmap.common.extensions.usermanagement.IUserManagement;

import java.util.List;

public class JiraUserManagement implements IUserManagement {

    static final String JIRA_ID_PREFIX = "JIRA-";

    private final UserManager userManager;

    public JiraUserManagement(UserManager userManager) {
        this.userManager = userManager;
    }

    @Override
    public boolean isUserManagementFor(String externalIdentifier) {
        // The prefix test is case-sensitive.
        return externalIdentifier.startsWith(JIRA_ID_PREFIX);
    }

    @Override
    public boolean exists(String externalIdentifier) {
        return userManager.getUserByKey(getJiraId(externalIdentifier)) != null;
    }

    @Override
    public void enrich(IPerson person) {
        // Uses the user found under the stripped key; its display name becomes the title and its
        // email address the details.
        ApplicationUser user = userManager.getUserByKey(getJiraId(person.getExternalId()));
        person.setTitle(user.getDisplayName());
        person.setDetails(user.getEmailAddress());
    }

    @Override
    public List<ICommonRoadmapUser> listUsers() {
        List<ICommonRoadmapUser> retVal = Lists.newArrayList();

        for (ApplicationUser jiraUser : userManager.getAllApplicationUsers()) {
            retVal.add(new JiraCommonRoadmapUser(jiraUser));
        }

        return retVal;
    }

    private static String getJiraId(String externalId) {
        // Removes as many characters as the prefix has, without checking them, so only ids
        // accepted by isUserManagementFor map correctly; JIRA-admin yields admin.
        return externalId.substring(JIRA_ID_PREFIX.length());
    }

    private static String getJiraId(Optional<String> externalId) {
        // An absent external id maps to a null key.
        if (externalId.isPresent()) {
            return getJiraId(externalId.get());
        }

        // no external id present
        return null;
    }
}
