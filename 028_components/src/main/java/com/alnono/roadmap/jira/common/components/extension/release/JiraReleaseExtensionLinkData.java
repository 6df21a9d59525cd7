/*
 * Holds the display data for one linked Jira version: the link ID, the version's name and
 * description, and details of its project. Instances come only from the static factory, which
 * reads the values out of the Jira objects once at creation. The getters therefore return that
 * snapshot and not live Jira state.
 */
package com.alnono.roadmap.jira.common.components.extension.release;

import com.atlassian.jira.avatar.Avatar;
import com.atlassian.jira.avatar.AvatarService;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.version.Version;
import com.alnono.roadmap.common.extensions.releases.ReleaseExtensionLinkData;

import java.net.URI;

class JiraReleaseExtensionLinkData implements ReleaseExtensionLinkData {
	private final Long projectId;
	private final String projectKey;
	private final String projectName;
	private final String projectAvatar;
	private final String versionName;
	private final String versionDescription;
	private final String link;

	private JiraReleaseExtensionLinkData(String link, Long projectId, String projectKey, String projectName, String projectAvatar, String versionName, String versionDescription) {
		this.link = link;
		this.projectId = projectId;
		this.projectKey = projectKey;
		this.projectName = projectName;
		this.projectAvatar = projectAvatar;
		this.versionName = versionName;
		this.versionDescription = versionDescription;
	}

	@Override
	public Long getProjectId() {
		return projectId;
	}

	@Override
	public String getProjectKey() {
		return projectKey;
	}

	@Override
	public String getProjectName() {
		return projectName;
	}

	@Override
	public String getProjectAvatar() {
		return projectAvatar;
	}

	@Override
	public String getVersionName() {
		return versionName;
	}

	@Override
	public String getVersionDescription() {
		return versionDescription;
	}

	@Override
	public String getLink() {
		return link;
	}

    /**
     * A null project leaves the project ID, key, name and avatar all null. The version must not be
     * null, since its name and description are read unconditionally. The avatar is requested at
     * small size, and a null URI from the service leaves the avatar null rather than failing.
     */
    static JiraReleaseExtensionLinkData createInstance(String link, Version jiraVersion, Project jiraProject, AvatarService avatarService) {
        String projectKey = null;
        Long projectId = null;
        String projectName = null;
        String avatarUrl = null;

        if (jiraProject != null) {
            projectId = jiraProject.getId();
            projectKey = jiraProject.getKey();
            projectName = jiraProject.getName();

            URI uri = avatarService.getProjectAvatarURL(jiraProject, Avatar.Size.SMALL);
            if (uri != null) {
                avatarUrl = uri.toString();
            }
        }

        return new JiraReleaseExtensionLinkData(
            link,
            projectId,
            projectKey,
            projectName, 
            avatarUrl, 
            jiraVersion.getName(), 
            jiraVersion.getDescription()
        );
    }
}
