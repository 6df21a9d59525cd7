/*
 * Part of the stand-in for the host's API, which no registry serves:
 * an implementation of the host API that the host-side code runs on.
 */
package com.atlassian.jira.memory;

import com.atlassian.jira.avatar.Avatar;
import com.atlassian.jira.avatar.AvatarService;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.project.Project;

import java.net.URI;

// A project's avatar is served under the instance's base URL, by project id and size.
public class MemoryAvatarService implements AvatarService {

    private final ApplicationProperties applicationProperties;

    public MemoryAvatarService(final ApplicationProperties applicationProperties) {
        this.applicationProperties = applicationProperties;
    }

    @Override
    public URI getProjectAvatarURL(final Project project, final Avatar.Size size) {
        final String baseUrl = applicationProperties.getString("jira.baseurl");
        return URI.create((baseUrl == null ? "" : baseUrl) + "/secure/projectavatar?size=" + size.name().toLowerCase()
                + "&pid=" + project.getId());
    }
}
