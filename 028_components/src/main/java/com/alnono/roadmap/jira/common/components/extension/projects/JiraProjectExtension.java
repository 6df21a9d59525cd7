/*
 * Lists the Jira projects the current user may reach at a given access level and packages them
 * with their issue types and Jira Agile field ids. Each of the two public entry points passes
 * retrieveProjects a ProjectRetrieval callback that chooses the candidate projects.
 * retrieveProjects looks up agile data first and then runs the callback. After that it applies the
 * maxResults cap, builds issue type data for each project and adds the time tracking flag.
 * getAllProjects and checkPermission filter projects by permission for both entry points. All
 * fields are injected services, and no mutable state is shared between calls.
 */
package com.alnono.roadmap.jira.common.components.extension.projects;

import com.atlassian.jira.avatar.Avatar;
import com.atlassian.jira.avatar.AvatarService;
import com.atlassian.jira.bc.project.ProjectService;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.fields.layout.field.FieldLayout;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.Permissions;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.extensions.projects.IssueTypeData;
import com.alnono.roadmap.common.extensions.projects.ListProjectResult;
import com.alnono.roadmap.common.extensions.projects.ProjectAccess;
import com.alnono.roadmap.common.extensions.projects.ProjectData;
import com.alnono.roadmap.common.extensions.projects.ProjectExtension;
import com.alnono.roadmap.common.extensions.projects.ProjectIssueTypeData;
import com.alnono.roadmap.jira.common.api.agile.JiraAgileCustomFieldUnavailableException;
import com.alnono.roadmap.jira.common.api.agile.JiraAgileUnavailableException;
import com.alnono.roadmap.jira.common.components.utils.BaseURL;
import com.alnono.roadmap.jira.common.components.utils.IconURLs;
import com.alnono.roadmap.jira.common.components.utils.JiraAgile;
import com.alnono.roadmap.jira.common.components.utils.TimeTracking;
import com.alnono.roadmap.jira.common.components.utils.customfields.CustomFields;
import com.alnono.roadmap.jira.common.components.utils.customfields.JiraAgileCustomFieldData;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@ExportAsService
public class JiraProjectExtension implements ProjectExtension {

    /**
     * Used only to warn when the project manager returns a null project list.
     */
    private static final Log LOGGER = Log.with(JiraProjectExtension.class);

    private final ProjectService projectService;
    private final ProjectManager projectManager;
    private final AvatarService avatarService;
    private final ApplicationProperties applicationProperties;
    private final FieldLayoutManager fieldLayoutManager;
    private final JiraAuthenticationContext authenticationContext;
    private final PermissionManager permissionManager;

    @Autowired
    public JiraProjectExtension(ProjectService projectService,
                                ProjectManager projectManager,
                                AvatarService avatarService,
                                ApplicationProperties applicationProperties,
                                FieldLayoutManager fieldLayoutManager,
                                JiraAuthenticationContext authenticationContext,
                                PermissionManager permissionManager) {
        this.projectService = projectService;
        this.projectManager = projectManager;
        this.avatarService = avatarService;
        this.applicationProperties = applicationProperties;
        this.fieldLayoutManager = fieldLayoutManager;
        this.authenticationContext = authenticationContext;
        this.permissionManager = permissionManager;
    }

    /**
     * Matching ignores case and looks for the query as a substring of the name or the key, so "ab"
     * matches key "XAB". A null queryString matches every project. maxResults is not applied here:
     * the callback returns every matching viewable project, and retrieveProjects applies the cap
     * later.
     */
    @Override
    public ListProjectResult listProjects(final ProjectAccess projectAccess,
                                          final String queryString,
                                          Integer maxResults,
                                          final Set<Long> excludedIds,
                                          boolean loadRequiredFields) {

        return retrieveProjects(maxResults, new ProjectRetrieval() {
            @Override
            public List<Project> apply() {
                List<Project> retVal = Lists.newArrayList();

                // The user is read when retrieveProjects invokes the callback, which happens after
                // the agile data lookup.
                ApplicationUser applicationUser = authenticationContext.getUser();
                List<Project> viewableProjects = getAllProjects(applicationUser, projectAccess);

                for (Project project : viewableProjects) {
                    String name = project.getName();
                    String key = project.getKey();

                    // A null excludedIds excludes nothing, and excluded projects are skipped
                    // before any matching is done.
                    if (excludedIds != null && excludedIds.contains(project.getId())) {
                        continue;
                    }

                    boolean match;

                    if (queryString != null) {
                        // Both sides are lowercased, so query "Road" matches name "roadmap". A
                        // project with a null name can still match on its key.
                        match = ((name != null) && name.toLowerCase().contains(queryString.toLowerCase()))
                                || ((key != null) && key.toLowerCase().contains(queryString.toLowerCase()));
                    }
                    else {
                        match = true;
                    }

                    if (match) {
                        retVal.add(project);
                    }
                }

                return retVal;
            }
        }, loadRequiredFields);
    }

    /**
     * Returns the requested project if it exists and passes the access check. Otherwise it returns
     * the first viewable project, and an empty list if there is none. It passes a null maxResults,
     * so the result is never capped and moreAvailable stays false.
     */
    @Override
    public ListProjectResult getDefaultedProject(final ProjectAccess projectAccess, final Long projectId, boolean loadRequiredFields) {
        return retrieveProjects(null, new ProjectRetrieval() {
            @Override
            public List<Project> apply() {
                ApplicationUser applicationUser = authenticationContext.getUser();
                ProjectService.GetProjectResult getResult = projectService.getProjectById(applicationUser, projectId);
                // An invalid lookup, a null project or a failed permission check all fall through
                // to the fallback below instead of producing an error.
                if (getResult.isValid() && getResult.getProject() != null
                        && checkPermission(getResult.getProject(), applicationUser, projectAccess)) {
                    return Lists.newArrayList(getResult.getProject());
                }

                List<Project> viewableProjects = getAllProjects(applicationUser, projectAccess);
                // The fallback keeps the order the project manager returned, so the first
                // permitted project in that order is chosen.
                if (viewableProjects.size() > 0) {
                    return Lists.newArrayList(viewableProjects.get(0));
                }

                return Lists.newArrayList();
            }
        }, loadRequiredFields);
    }

    /**
     * Returns a new list of the projects that pass checkPermission, in their original order. A
     * null list from the project manager logs a warning and gives an empty list.
     */
    private List<Project> getAllProjects(final ApplicationUser user, final ProjectAccess projectAccess) {
        List<Project> allProjects = projectManager.getProjectObjects();
        if (allProjects == null) {
            LOGGER.warn("Failed to retrieve projects.");
            return Lists.newArrayList();
        }
        return Lists.newArrayList(Iterables.filter(allProjects, new Predicate<Project>() {
            @Override
            public boolean apply(@Nullable Project project) {
                return checkPermission(project, user, projectAccess);
            }
        }));
    }

    /**
     * Maps the access level to a Jira permission: BROWSE needs browse and CREATE_ISSUES needs
     * create issue. Any other value, including null, needs project admin.
     */
    private boolean checkPermission(Project project, ApplicationUser user, ProjectAccess projectAccess) {
        if (projectAccess == ProjectAccess.BROWSE) {
            if (permissionManager.hasPermission(Permissions.BROWSE, project, user.getDirectoryUser())) {
                return true;
            }
        } else if (projectAccess == ProjectAccess.CREATE_ISSUES) {
            if (permissionManager.hasPermission(Permissions.CREATE_ISSUE, project, user.getDirectoryUser())) {
                return true;
            }
        } else {
            if (permissionManager.hasPermission(Permissions.PROJECT_ADMIN, project, user.getDirectoryUser())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds the result from whatever the callback returns. Project order is preserved, and
     * projects without non-subtask issue types are dropped.
     */
    private ListProjectResult retrieveProjects(Integer maxResults, ProjectRetrieval retrieval, boolean loadRequiredFields) {
        String baseUrl = BaseURL.get(applicationProperties);

        JiraAgileCustomFieldData agileCustomFieldData = null;
        boolean agileCustomFieldsUnavailable = false;
        // Agile data is only fetched when Jira Agile is available and licensed. If Jira Agile is
        // unavailable, the data stays null and nothing is reported. If the agile custom fields are
        // missing, the flag is set so the result can report it.
        if (JiraAgile.isAvailableAndLicensed()) {
            try {
                agileCustomFieldData = CustomFields.getJiraAgileData();
            } catch (JiraAgileUnavailableException e) {
                // not available, ignore
            } catch (JiraAgileCustomFieldUnavailableException e) {
                agileCustomFieldsUnavailable = true;
            }
        }

        List<ProjectData> projects = Lists.newArrayList();
        Map<String, IssueTypeData> issueTypes = Maps.newHashMap();
        boolean moreAvailable = false;

        List<Project> retrievedProjects = retrieval.apply();
        for (Project project : retrievedProjects) {
            // The cap is checked before each project is handled. With maxResults 2 and three
            // projects, the third pass finds size 2, sets moreAvailable and stops. Only projects
            // actually added count, so moreAvailable can be true even if the remaining project
            // would later have been dropped.
            if ((maxResults != null) && (projects.size() == maxResults)) {
                moreAvailable = true;
                break;
            }

            List<ProjectIssueTypeData> projectIssueTypes = Lists.newArrayList();
            // Subtask types are skipped entirely: they appear neither in the project's types nor
            // in the shared type map.
            for (IssueType type : project.getIssueTypes()) {
                if (!type.isSubTask()) {
                    String id = type.getId();

                    List<String> requiredFields = Lists.newArrayList();
                    // Required fields are looked up only when requested. Each required layout item
                    // contributes the id of its orderable field.
                    if (loadRequiredFields) {
                        FieldLayout layout = fieldLayoutManager.getFieldLayout(project, id);
                        for (FieldLayoutItem item : layout.getRequiredFieldLayoutItems(project, Lists.newArrayList(id))) {
                            requiredFields.add(item.getOrderableField().getId());
                        }
                    }

                    projectIssueTypes.add(new ProjectIssueTypeData.Impl(id, requiredFields));

                    // True only when agile data exists and the story points field is either global
                    // or lists this issue type id. Example: a non-global field enabled for types
                    // {"10001"} gives true for id "10001" and false for "10002".
                    boolean storyPointEnabled = agileCustomFieldData != null &&
                            (agileCustomFieldData.getStoryPointsCustomField().isGlobal()
                                    || agileCustomFieldData.getStoryPointEnabledIssueTypeIds().contains(id));

                    // The map is keyed by type id, so a type shared by several projects appears
                    // once. A later put replaces the earlier entry, and since every value here
                    // depends only on the type and the shared agile data, the replacement is
                    // identical.
                    issueTypes.put(id, new IssueTypeData.Impl(
                            id,
                            type.getName(),
                            type.getDescription(),
                            IconURLs.adapt(baseUrl, type.getIconUrl()),
                            type.isSubTask(),
                            storyPointEnabled));
                }
            }

            // The avatar URL is fetched only for projects that are actually added.
            if (projectIssueTypes.size() > 0) {
                String avatarUrl = avatarService.getProjectAvatarURL(project, Avatar.Size.SMALL).toString();
                projects.add(new ProjectData.Impl(project.getId(), project.getKey(), project.getName(), avatarUrl, projectIssueTypes));
            }
        }

        boolean timeTrackingEnabled = TimeTracking.isEnabled(applicationProperties);

        // With agile data, the epic and story points ids are filled in and the unavailable flag is
        // false. Otherwise those four ids are null and the flag reports whether the custom fields
        // were missing.
        if (agileCustomFieldData != null) {
            return new ListProjectResult.Impl(
                    projects,
                    Lists.newArrayList(issueTypes.values()),
                    moreAvailable,
                    timeTrackingEnabled,
                    agileCustomFieldData.getEpicIssueTypeId(),
                    agileCustomFieldData.getEpicLinkField().getId(),
                    agileCustomFieldData.getEpicLabelField().getId(),
                    agileCustomFieldData.getStoryPointsCustomField().getId(),
                    false );
        } else {
            return new ListProjectResult.Impl(
                    projects,
                    Lists.newArrayList(issueTypes.values()),
                    moreAvailable,
                    timeTrackingEnabled,
                    null, null, null, null,
                    agileCustomFieldsUnavailable );
        }
    }

    /**
     * Callback that lets each public method supply its own project selection, while
     * retrieveProjects does the shared building.
     */
    private interface ProjectRetrieval {
        List<Project> apply();
    }
}
