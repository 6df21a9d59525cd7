/*
 * Links roadmap people to Jira users through the "JIRA-" external-id prefix. isUserManagementFor
 * picks the identifiers this class handles. exists, enrich and getUserName then strip the prefix
 * and look up the rest as a Jira user key through the injected UserManager. No state is held
 * beyond that manager.
 */
package com.alnono.roadmap.jira.common.components.extension;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.extensions.usermanagement.UserManagementExtension;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JiraUserManagementExtension implements UserManagementExtension {

    static final String JIRA_ID_PREFIX = "JIRA-";

    private final UserManager userManager;

    @Autowired
    public JiraUserManagementExtension(UserManager userManager) {
        this.userManager = userManager;
    }

    @Override
    public boolean isUserManagementFor(String externalIdentifier) {
        // A null identifier throws NullPointerException.
        return externalIdentifier.startsWith(JIRA_ID_PREFIX);
    }

    @Override
    public boolean exists(String externalIdentifier) {
        return userManager.getUserByKey(getJiraId(externalIdentifier)) != null;
    }

    @Override
    public void enrich(IPerson person) {
        // If the lookup returns null, the next line throws NullPointerException, so exists should
        // pass first.
        ApplicationUser user = userManager.getUserByKey(getJiraId(person.getExternalId()));
        person.setTitle(user.getDisplayName());
        // details receives the login name, while title receives the display name.
        person.setDetails(user.getName());
    }

    @Override
    public Optional<String> getUserName(String nativeId) {
        ApplicationUser user = userManager.getUserByKey(getJiraId(nativeId));
        if (user != null) {
            return Optional.fromNullable(user.getName());
        }
        return Optional.absent();
    }

    private static String getJiraId(String tsId) {
        // Assumes the prefix is present: "JIRA-u42" becomes "u42". An input shorter than five
        // characters throws StringIndexOutOfBoundsException.
        return tsId.substring(JIRA_ID_PREFIX.length());
    }

    /**
     * An absent external id becomes a null key for the lookup.
     */
    private static String getJiraId(Optional<String> tsId) {
        if (tsId.isPresent()) {
            return getJiraId(tsId.get());
        } else {
            return null;
        }
    }
}
