/*
 * Lists and creates Jira project versions, and maps a version back to its project. findVersions
 * filters a project's versions by an exclusion set and a name term, fetches one extra match to
 * report whether more exist, and shifts dates with JiraTimeZoneUtil.addTimeZoneOffset.
 * createVersion goes the other way: it reads the request dates as UTC and applies
 * removeTimeZoneOffset before building the version. It checks the project, then project admin
 * permission, then Jira validation, then creation, and each failure ends in a distinct exception,
 * with Jira error collections translated by checkErrorCollection.
 */
package com.alnono.roadmap.jira.common.components.extension.versions;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.project.ProjectService;
import com.atlassian.jira.bc.project.version.VersionService;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.project.version.Version;
import com.atlassian.jira.project.version.VersionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.Permissions;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.extensions.projects.ProjectNotFoundException;
import com.alnono.roadmap.common.extensions.versions.CreateVersionDuplicateNameException;
import com.alnono.roadmap.common.extensions.versions.CreateVersionPermissionException;
import com.alnono.roadmap.common.extensions.versions.CreateVersionReleaseDateBeforeStartDateException;
import com.alnono.roadmap.common.extensions.versions.CreateVersionRequest;
import com.alnono.roadmap.common.extensions.versions.ListVersionResult;
import com.alnono.roadmap.common.extensions.versions.UnhandledCreateVersionErrorException;
import com.alnono.roadmap.common.extensions.versions.VersionData;
import com.alnono.roadmap.common.extensions.versions.VersionExtension;
import com.alnono.roadmap.jira.common.components.utils.JiraTimeZoneUtil;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@ExportAsService
public class JiraVersionExtension implements VersionExtension {

  private final ProjectService projectService;
  private final ProjectManager projectManager;
  private final VersionManager versionManager;
  private final VersionService versionService;
  private final JiraAuthenticationContext authenticationContext;
  private final ApplicationProperties applicationProperties;
  private final PermissionManager permissionManager;

  @Autowired
  public JiraVersionExtension(ProjectService projectService, ProjectManager projectManager,
                              VersionManager versionManager, VersionService versionService,
                              JiraAuthenticationContext authenticationContext, ApplicationProperties applicationProperties,
                              PermissionManager permissionManager) {
    this.projectService = projectService;
    this.projectManager = projectManager;
    this.versionManager = versionManager;
    this.versionService = versionService;
    this.authenticationContext = authenticationContext;
    this.applicationProperties = applicationProperties;
    this.permissionManager = permissionManager;
  }

  @Override
  public ListVersionResult findVersions(Long projectId, String searchTerm, Set<Long> excluded, Integer maxResults) {
    // A null exclusion set is replaced by an empty one, so the contains check below needs no null
    // test.
    excluded = Objects.firstNonNull(excluded, Sets.<Long> newHashSet());
    ApplicationUser applicationUser = authenticationContext.getUser();
    ProjectService.GetProjectResult getProjectResult = projectService.getProjectById(applicationUser, projectId);

    // A project the current user cannot get through ProjectService, as judged by the result's
    // validity, yields the shared EMPTY result rather than an exception.
    if (!getProjectResult.isValid()) {
      return ListVersionResult.EMPTY;
    }

    List<Version> versions = versionManager.getVersions(getProjectResult.getProject());
    List<Version> filteredVersions = Lists.newArrayList();
    for (Version version : versions) {
      if (excluded.contains(version.getId())) {
        continue;
      }

      // A null searchTerm keeps every version; with a term, the match is a case-insensitive
      // substring test, and versions with a null name are skipped.
      if (searchTerm != null) {
        String name = version.getName();
        if (name == null || !name.toLowerCase().contains(searchTerm.toLowerCase())) {
          continue;
        }
      }

      filteredVersions.add(version);

      // Collects one version beyond maxResults to detect further results: with maxResults 10 and
      // 15 matches, the loop stops at 11, ten are returned and moreAvailable is true.
      if (filteredVersions.size() == maxResults + 1) {
        break;
      }
    }

    // The time zone is read once here and captured by the transform below, rather than fetched for
    // each version.
    final TimeZone jiraTimeZone = JiraTimeZoneUtil.getJiraDefaultTimeZone(applicationProperties);

    // Iterables.transform is lazy; copying it into returnList below runs the conversion once and
    // fixes the list that the result hands out.
    Iterable<VersionData> versionData = Iterables.transform(Iterables.limit(filteredVersions, maxResults),
            new Function<Version, VersionData>() {

              @Override
              public VersionData apply(@Nullable Version version) {
                // Null start or release dates stay null; other dates are shifted by the Jira
                // default time zone offset.
                Date correctedStartDate = version.getStartDate() != null ?
                        JiraTimeZoneUtil.addTimeZoneOffset(version.getStartDate(), jiraTimeZone) : null;
                Date correctedReleaseDate = version.getReleaseDate() != null ?
                        JiraTimeZoneUtil.addTimeZoneOffset(version.getReleaseDate(), jiraTimeZone) : null;

                return new VersionData.Impl(version.getId(), version.getName(), version.getDescription(), correctedStartDate, correctedReleaseDate);
              }
            });

    final List<VersionData> returnList = Lists.newArrayList(versionData);

    final boolean moreAvailable = filteredVersions.size() > maxResults;
    return new ListVersionResult() {

      @Override
      public List<VersionData> getVersions() {
        return returnList;
      }

      @Override
      public boolean isMoreAvailable() {
        return moreAvailable;
      }
    };
  }

  @Override
  public Long createVersion(@Nonnull CreateVersionRequest request) throws Exception {
    Preconditions.checkNotNull(request, "request must not be null");

    ApplicationUser applicationUser = authenticationContext.getUser();

    // Existence is checked before permission, so a missing project raises ProjectNotFoundException
    // even for a user without admin rights.
    Project project = projectManager.getProjectObj(request.getProjectId());
    if (project == null) {
      throw new ProjectNotFoundException();
    }

    Collection<Project> authorizedProjects = permissionManager.getProjects(Permissions.PROJECT_ADMIN, applicationUser);
    // New versions are only allowed on projects where the user holds project administration,
    // tested as membership in that collection.
    if (!authorizedProjects.contains(project)) {
      throw new CreateVersionPermissionException();
    }

    Date startDateJIRA = null;
    Date releaseDateJIRA = null;
    final TimeZone jiraTimeZone = JiraTimeZoneUtil.getJiraDefaultTimeZone(applicationProperties);

    // Each request date is wrapped as a Joda DateTime in UTC, turned back into a Date and passed
    // through removeTimeZoneOffset; a missing date stays null on the builder.
    if (request.getStartDateUTC() != null) {
      DateTime startDateUTC = new DateTime(request.getStartDateUTC(), DateTimeZone.UTC);
      startDateJIRA = JiraTimeZoneUtil.removeTimeZoneOffset(startDateUTC.toDate(), jiraTimeZone);
    }

    if (request.getEndDateUTC() != null) {
      DateTime releaseDateUTC = new DateTime(request.getEndDateUTC(), DateTimeZone.UTC);
      releaseDateJIRA = JiraTimeZoneUtil.removeTimeZoneOffset(releaseDateUTC.toDate(), jiraTimeZone);
    }

    VersionService.VersionBuilder versionBuilder = versionService.newBuilder();
    versionBuilder.name(request.getName()).description(request.getDescription()).
            startDate(startDateJIRA).releaseDate(releaseDateJIRA).projectId(request.getProjectId());

    // Validation and creation both run as the current user's directory user, and the builder's
    // errors are checked before anything is created.
    VersionService.VersionBuilderValidationResult versionBuilderValidationResult =
            versionService.validateCreate(applicationUser.getDirectoryUser(), versionBuilder);

    // On success the new version's id is returned; a failure at either step throws the exception
    // built by checkErrorCollection.
    if (versionBuilderValidationResult.isValid()) {
      ServiceOutcome<Version> versionServiceOutcome = versionService.create(applicationUser.getDirectoryUser(), versionBuilderValidationResult);

      if (versionServiceOutcome.isValid()) {
        return versionServiceOutcome.getReturnedValue().getId();
      } else {
        throw checkErrorCollection(versionServiceOutcome.getErrorCollection());
      }
    } else {
      throw checkErrorCollection(versionBuilderValidationResult.getErrorCollection());
    }
  }

  @Override
  public Long getProjectIdForVersion(Long version) {
    // An id with no matching version gives null instead of an exception.
    Version jiraVersion = versionManager.getVersion(version);

    if (jiraVersion == null) {
      return null;
    }

    return jiraVersion.getProjectId();
  }

  /**
   * Maps Jira's field errors to roadmap exceptions, with name taking precedence: errors on both
   * name and releaseDate give CreateVersionDuplicateNameException, startDate or releaseDate alone
   * give the date-order exception, and anything else joins the messages with "; ", e.g. messages A
   * and B become "A; B".
   */
  private Exception checkErrorCollection(ErrorCollection collection) {
    if (collection.getErrors().containsKey("name")) {
      return new CreateVersionDuplicateNameException();
    } else if (collection.getErrors().containsKey("releaseDate") || collection.getErrors().containsKey("startDate")) {
      return new CreateVersionReleaseDateBeforeStartDateException();
    } else {
      return new UnhandledCreateVersionErrorException(Joiner.on("; ").join(collection.getErrorMessages()));
    }
  }
}
