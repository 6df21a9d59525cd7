/*
 * Wraps a Jira ApplicationUser so it can be used as a roadmap user. Reads take the title from the
 * user's display name and build the external id from the user key, while the id, details and
 * description read as null. Setting the title, details or description throws, and setVersion does
 * nothing, so the version stays -1.
 */
package com.alnono.roadmap.jira.common.components.extension;

import com.atlassian.jira.user.ApplicationUser;
import com.google.common.base.Optional;
import com.alnono.roadmap.common.extensions.usermanagement.ICommonRoadmapUser;

public class JiraCommonRoadmapUser implements ICommonRoadmapUser {

    private final ApplicationUser user;

    public JiraCommonRoadmapUser(ApplicationUser user) {
        this.user = user;
    }

    @Override
    public String getTitle() {
        return user.getDisplayName();
    }

    @Override
    public void setTitle(String s) {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public Optional<String> getExternalId() {
        // The concatenation is never null, so the Optional is always present; for example, key
        // "u42" gives "JIRA-u42", and a null key gives "JIRA-null".
        return Optional.fromNullable("JIRA-" + user.getKey());
    }

    @Override
    public String getDetails() {
        return null;
    }

    @Override
    public void setDetails(String s) {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public void setDescription(String s) {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public Long getVersion() {
        // A fixed -1, because setVersion keeps nothing.
        return -1L;
    }

    @Override
    public void setVersion(Long aLong) {
        // do nothing
    }
}
