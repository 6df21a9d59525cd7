/*
 * Stand-in for the host's API (com.atlassian.jira.avatar.AvatarService), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.avatar;

import com.atlassian.jira.avatar.Avatar.Size;
import com.atlassian.jira.project.Project;

import java.net.URI;

public interface AvatarService {

    URI getProjectAvatarURL(Project project, Size size);
}
