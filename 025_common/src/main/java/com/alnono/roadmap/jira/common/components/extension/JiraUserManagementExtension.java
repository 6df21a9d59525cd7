/*
 * Maps roadmap people to Jira users by treating any external id that starts with JIRA- as a Jira
 * user key with that prefix stripped. It reports whether a user exists, copies a user's display
 * name and email into a person, lists every Jira application user wrapped as a roadmap user, and
 * looks up user names, all through UserManager lookups by key.
 */
package com.alnono.roadmap.jira.common.components.extension;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.extensions.usermanagement.ICommonRoadmapUser;
import com.alnono.roadmap.common.extensions.usermanagement.IUserManagement;
import com.alnono.roadmap.common.extensions.usermanagement.UserManagementExtension;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JiraUserManagementExtension implements UserManagementExtension, IUserManagement {

    final static String JIRA_ID_PREFIX = "JIRA-";

    private final UserManager userManager;

    @SuppressWarnings("SpringJavaAutowiringInspection")
    @Autowired
    public JiraUserManagementExtension(UserManager userManager) {
        this.userManager = userManager;
    }

    @Override
    public boolean isUserManagementFor(String externalIdentifier) {
        // The prefix test is case-sensitive, and a null id throws.
        return externalIdentifier.startsWith(JIRA_ID_PREFIX);
    }

    @Override
    public boolean exists(String externalIdentifier) {
        return userManager.getUserByKey(getJiraId(externalIdentifier)) != null;
    }

    @Override
    public void enrich(IPerson person) {
        ApplicationUser user = userManager.getUserByKey(getJiraId(person.getExternalId()));
        // The display name becomes the person's title and the email address becomes its details.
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

    @Override
    public Optional<String> getUserName(String nativeId) {
        ApplicationUser user = userManager.getUserByKey(getJiraId(nativeId));
        if (user != null) {
            return Optional.fromNullable(user.getName());
        }
        return Optional.absent();
    }

    /**
     * Drops the first five characters without checking the prefix, so callers should test
     * isUserManagementFor first; JIRA-admin becomes admin, and a string shorter than five
     * characters throws.
     */
    private static String getJiraId(String externalId) {
        return externalId.substring(JIRA_ID_PREFIX.length());
    }

    /**
     * An absent id yields a null key, which is then passed to getUserByKey as is.
     */
    private static String getJiraId(Optional<String> externalId) {
        if (externalId.isPresent()) {
            return getJiraId(externalId.get());
        }
        return null;
    }

}
