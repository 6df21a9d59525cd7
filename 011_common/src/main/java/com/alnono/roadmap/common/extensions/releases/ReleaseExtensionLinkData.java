package com.alnono.roadmap.common.extensions.releases;

/**
 * A linked version of the host and the project it belongs to.
 */
public interface ReleaseExtensionLinkData {

    String getLink();

    String getVersionName();

    String getVersionDescription();

    Long getProjectId();

    String getProjectKey();

    String getProjectName();

    String getProjectAvatar();
}
