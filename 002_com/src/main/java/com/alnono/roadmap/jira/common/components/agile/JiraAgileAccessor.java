package com.alnono.roadmap.jira.common.components.agile;

import com.google.common.base.Optional;

/**
 * What the program needs to know about the Agile plug-in and the current user's access to it.
 */
public interface JiraAgileAccessor {

    /**
     * The version of the installed Agile plug-in; absent when it is not installed.
     */
    Optional<String> getVersion();

    boolean isAvailable();

    boolean isAvailableAndLicensed();

    /**
     * Whether the host grants applications by role (its application roles are on).
     */
    boolean isRenaissanceEnabled();

    /**
     * Whether the current user may use the software application.
     */
    boolean isSoftwareUser();

    /**
     * Whether the current user can work with Agile: it is there, licensed and theirs to use.
     */
    boolean isUsable();
}
