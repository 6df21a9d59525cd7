/*
 * Maps roadmap external identifiers, made of "JIRA-" followed by a Jira user key, onto Jira's
 * UserManager. An identifier is claimed by its prefix, and the key is found by cutting that prefix
 * off before each lookup, so exists and enrich both rely on it being present. Listing wraps every
 * Jira application user in a JiraCommonRoadmapUser.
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

    /**
     * Used both to claim identifiers and to cut them; changing it changes which ids this class
     * accepts and how many characters are removed.
     */
    static final String JIRA_ID_PREFIX = "JIRA-";

    private final UserManager userManager;

    public JiraUserManagement(UserManager userManager) {
        this.userManager = userManager;
    }

    @Override
    public boolean isUserManagementFor(String externalIdentifier) {
        // Matching is case-sensitive, and a null identifier throws a NullPointerException.
        return externalIdentifier.startsWith(JIRA_ID_PREFIX);
    }

    @Override
    public boolean exists(String externalIdentifier) {
        return userManager.getUserByKey(getJiraId(externalIdentifier)) != null;
    }

    @Override
    public void enrich(IPerson person) {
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
        // Drops the first five characters, so "JIRA-admin" gives "admin"; an id shorter than the
        // prefix throws StringIndexOutOfBoundsException.
        return externalId.substring(JIRA_ID_PREFIX.length());
    }

    private static String getJiraId(Optional<String> externalId) {
        // An absent Optional yields a null key instead of throwing.
        if (externalId.isPresent()) {
            return getJiraId(externalId.get());
        }
        return null;
    }

}
