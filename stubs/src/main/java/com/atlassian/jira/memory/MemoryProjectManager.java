/*
 * Part of the stand-in for the host's API, which no registry serves:
 * an implementation of the host API that the host-side code runs on.
 */
package com.atlassian.jira.memory;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.bc.project.version.VersionService;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.project.version.Version;
import com.atlassian.jira.project.version.VersionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.ApplicationUsers;
import com.atlassian.jira.util.SimpleErrorCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

// Projects, each project's default assignee, and versions, kept in memory. Ids count up from 10000.
public class MemoryProjectManager implements ProjectManager, VersionManager, VersionService {

    private final AtomicLong ids = new AtomicLong(10000L);
    private final Map<Long, Project> projects = new LinkedHashMap<Long, Project>();
    private final Map<Long, ApplicationUser> defaultAssignees = new LinkedHashMap<Long, ApplicationUser>();
    private final Map<Long, Version> versions = new LinkedHashMap<Long, Version>();

    public synchronized MemoryProject addProject(final String key, final String name, final ApplicationUser lead) {
        final MemoryProject project = new MemoryProject(ids.incrementAndGet(), key, name, null);
        projects.put(project.getId(), project);
        defaultAssignees.put(project.getId(), lead);
        return project;
    }

    /** Removes the project with its versions. */
    public synchronized void removeProject(final Project project) {
        projects.remove(project.getId());
        defaultAssignees.remove(project.getId());
        versions.values().removeIf(version -> version.getProjectId().equals(project.getId()));
    }

    @Override
    public synchronized List<Project> getProjectObjects() {
        return new ArrayList<Project>(projects.values());
    }

    @Override
    public synchronized Project getProjectObj(final Long id) {
        return id == null ? null : projects.get(id);
    }

    @Override
    public synchronized User getDefaultAssignee(final Project project, final Collection<?> components) {
        // The components argument is ignored and the lead passed to addProject is returned, even
        // when null, whereas Jira's default assignee depends on the components given.
        return ApplicationUsers.toDirectoryUser(defaultAssignees.get(project.getId()));
    }

    @Override
    public synchronized Version getVersion(final Long id) {
        return id == null ? null : versions.get(id);
    }

    @Override
    public synchronized List<Version> getVersions(final Long projectId) {
        final List<Version> retVal = new ArrayList<Version>();
        for (Version version : versions.values()) {
            if (version.getProjectId().equals(projectId)) {
                retVal.add(version);
            }
        }
        return retVal;
    }

    @Override
    public List<Version> getVersions(final Project project) {
        return getVersions(project.getId());
    }

    @Override
    public VersionResult getVersionById(final User user, final Long versionId) {
        final SimpleErrorCollection errors = new SimpleErrorCollection();
        final Version version = getVersion(versionId);
        if (version == null) {
            errors.addErrorMessage("No version with id " + versionId);
        }
        return new VersionResult(errors, version);
    }

    @Override
    public VersionResult getVersionById(final ApplicationUser user, final Long versionId) {
        return getVersionById(ApplicationUsers.toDirectoryUser(user), versionId);
    }

    @Override
    public VersionBuilder newBuilder() {
        return new VersionBuilder();
    }

    @Override
    public VersionBuilder newBuilder(final Version version) {
        return new VersionBuilder(version);
    }

    /** A version needs a name and an existing project; the name is unique within the project. */
    @Override
    public synchronized VersionBuilderValidationResult validateCreate(final User user, final VersionBuilder versionBuilder) {
        // Here and in validateUpdate the user argument is never read, so no permission check is
        // made; Jira's version service also requires the user to be allowed to administer the
        // project.
        final SimpleErrorCollection errors = validate(versionBuilder);
        return new VersionBuilderValidationResult(errors, versionBuilder);
    }

    @Override
    public VersionBuilderValidationResult validateCreate(final ApplicationUser user, final VersionBuilder versionBuilder) {
        return validateCreate(ApplicationUsers.toDirectoryUser(user), versionBuilder);
    }

    @Override
    public synchronized ServiceOutcome<Version> create(final User user, final VersionBuilderValidationResult validationResult) {
        return store(ids.incrementAndGet(), validationResult);
    }

    @Override
    public ServiceOutcome<Version> create(final ApplicationUser user, final VersionBuilderValidationResult validationResult) {
        return create(ApplicationUsers.toDirectoryUser(user), validationResult);
    }

    @Override
    public synchronized VersionBuilderValidationResult validateUpdate(final User user, final VersionBuilder versionBuilder) {
        final SimpleErrorCollection errors = validate(versionBuilder);
        if (versionBuilder.getVersion() == null || !versions.containsKey(versionBuilder.getVersion().getId())) {
            errors.addErrorMessage("The version to update does not exist");
        }
        return new VersionBuilderValidationResult(errors, versionBuilder);
    }

    @Override
    public VersionBuilderValidationResult validateUpdate(final ApplicationUser user, final VersionBuilder versionBuilder) {
        return validateUpdate(ApplicationUsers.toDirectoryUser(user), versionBuilder);
    }

    @Override
    public synchronized ServiceOutcome<Version> update(final User user, final VersionBuilderValidationResult validationResult) {
        return store(validationResult.getVersionBuilder().getVersion().getId(), validationResult);
    }

    @Override
    public ServiceOutcome<Version> update(final ApplicationUser user, final VersionBuilderValidationResult validationResult) {
        return update(ApplicationUsers.toDirectoryUser(user), validationResult);
    }

    private SimpleErrorCollection validate(final VersionBuilder builder) {
        final SimpleErrorCollection errors = new SimpleErrorCollection();
        final Project project = getProjectObj(builder.getProjectId());
        if (project == null) {
            errors.addErrorMessage("No project with id " + builder.getProjectId());
        }
        if (builder.getName() == null || builder.getName().trim().isEmpty()) {
            errors.addError("name", "You must specify a valid version name");
        } else if (project != null) {
            for (Version other : getVersions(project.getId())) {
                final boolean same = builder.getVersion() != null && other.getId().equals(builder.getVersion().getId());
                if (!same && other.getName().equalsIgnoreCase(builder.getName().trim())) {
                    errors.addError("name", "A version with this name already exists in this project.");
                }
            }
        }
        if (builder.getStartDate() != null && builder.getReleaseDate() != null && builder.getStartDate().after(builder.getReleaseDate())) {
            errors.addError("startDate", "The start date must be before the release date.");
        }
        return errors;
    }

    private ServiceOutcome<Version> store(final Long id, final VersionBuilderValidationResult validationResult) {
        if (!validationResult.isValid()) {
            return new ServiceOutcomeImpl<Version>(validationResult.getErrorCollection(), null);
        }
        final VersionBuilder builder = validationResult.getVersionBuilder();
        final Version version = new MemoryVersion(id, getProjectObj(builder.getProjectId()), builder.getName().trim(),
                builder.getDescription(), builder.getStartDate(), builder.getReleaseDate());
        versions.put(id, version);
        return ServiceOutcomeImpl.ok(version);
    }
}
