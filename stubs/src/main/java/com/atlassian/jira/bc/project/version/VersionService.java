/*
 * Stand-in for the host's API (com.atlassian.jira.bc.project.version.VersionService), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.bc.project.version;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceResultImpl;
import com.atlassian.jira.project.version.Version;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;

import java.util.Date;

public interface VersionService {

    VersionResult getVersionById(User user, Long versionId);

    VersionResult getVersionById(ApplicationUser user, Long versionId);

    VersionBuilder newBuilder();

    VersionBuilder newBuilder(Version version);

    VersionBuilderValidationResult validateCreate(User user, VersionBuilder versionBuilder);

    VersionBuilderValidationResult validateCreate(ApplicationUser user, VersionBuilder versionBuilder);

    ServiceOutcome<Version> create(User user, VersionBuilderValidationResult validationResult);

    ServiceOutcome<Version> create(ApplicationUser user, VersionBuilderValidationResult validationResult);

    VersionBuilderValidationResult validateUpdate(User user, VersionBuilder versionBuilder);

    VersionBuilderValidationResult validateUpdate(ApplicationUser user, VersionBuilder versionBuilder);

    ServiceOutcome<Version> update(User user, VersionBuilderValidationResult validationResult);

    ServiceOutcome<Version> update(ApplicationUser user, VersionBuilderValidationResult validationResult);

    class VersionResult extends ServiceResultImpl {

        private final Version version;

        public VersionResult(final ErrorCollection errorCollection, final Version version) {
            super(errorCollection);
            this.version = version;
        }

        public Version getVersion() {
            return version;
        }
    }

    class VersionBuilderValidationResult extends ServiceResultImpl {

        private final VersionBuilder versionBuilder;

        public VersionBuilderValidationResult(final ErrorCollection errorCollection, final VersionBuilder versionBuilder) {
            super(errorCollection);
            this.versionBuilder = versionBuilder;
        }

        public VersionBuilder getVersionBuilder() {
            return versionBuilder;
        }
    }

    /** Collects the fields of a version to create, or the changes to an existing one. */
    class VersionBuilder {

        private final Version version;
        private Long projectId;
        private String name;
        private String description;
        private Date startDate;
        private Date releaseDate;

        public VersionBuilder() {
            this.version = null;
        }

        public VersionBuilder(final Version version) {
            this.version = version;
            this.projectId = version.getProjectId();
            this.name = version.getName();
            this.description = version.getDescription();
            this.startDate = version.getStartDate();
            this.releaseDate = version.getReleaseDate();
        }

        public VersionBuilder projectId(final Long projectId) {
            this.projectId = projectId;
            return this;
        }

        public VersionBuilder name(final String name) {
            this.name = name;
            return this;
        }

        public VersionBuilder description(final String description) {
            this.description = description;
            return this;
        }

        public VersionBuilder startDate(final Date startDate) {
            this.startDate = startDate;
            return this;
        }

        public VersionBuilder releaseDate(final Date releaseDate) {
            this.releaseDate = releaseDate;
            return this;
        }

        public Version getVersion() {
            return version;
        }

        public Long getProjectId() {
            return projectId;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public Date getStartDate() {
            return startDate;
        }

        public Date getReleaseDate() {
            return releaseDate;
        }
    }
}
