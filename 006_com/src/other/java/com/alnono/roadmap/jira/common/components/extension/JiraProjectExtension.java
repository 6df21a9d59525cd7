/*
 * Builds the project catalogue for the roadmap client: every project the current user may browse,
 * or may create issues in, with its issue types and their required fields. listProjects first
 * probes the agile add-on for its custom field data. It then filters the platform's project list
 * against the set of projects the user has permission for and builds REST entities for each
 * project and issue type. Issue types are also collected into one map shared across all projects.
 * The agile data decides which of two result shapes is returned: one with the epic and story
 * points field ids, or one with a flag saying those fields are missing.
 */
package com.alnono.roadmap.jira.common.components.extension;

import com.atlassian.jira.avatar.Avatar;
import com.atlassian.jira.avatar.AvatarService;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.fields.layout.field.FieldLayout;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.extensions.projects.IProjectExtension;
import com.alnono.roadmap.common.extensions.projects.ProjectAccess;
import com.alnono.roadmap.common.rest.entities.system.RestIssueType;
import com.alnono.roadmap.common.rest.entities.system.RestProject;
import com.alnono.roadmap.common.rest.entities.system.RestProjectSearchResult;
import com.alnono.roadmap.jira.common.api.agile.JiraAgileCustomFieldUnavailableException;
import com.alnono.roadmap.jira.common.api.agile.JiraAgileUnavailableException;
import com.alnono.roadmap.jira.common.components.utils.BaseURL;
import com.alnono.roadmap.jira.common.components.utils.IconURLs;
import com.alnono.roadmap.jira.common.components.utils.JiraAgile;
import com.alnono.roadmap.jira.common.components.utils.TimeTracking;
import com.alnono.roadmap.jira.common.components.utils.customfields.CustomFields;
import com.alnono.roadmap.jira.common.components.utils.customfields.JiraAgileCustomFieldData;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class JiraProjectExtension implements IProjectExtension {

    private final ProjectManager projectManager;
    private final AvatarService avatarService;
    private final ApplicationProperties applicationProperties;
    private final FieldLayoutManager fieldLayoutManager;
    private final JiraAuthenticationContext authenticationContext;
    private final PermissionManager permissionManager;

    public JiraProjectExtension(ProjectManager projectManager, AvatarService avatarService, ApplicationProperties applicationProperties, FieldLayoutManager fieldLayoutManager, JiraAuthenticationContext authenticationContext, PermissionManager permissionManager) {
        this.projectManager = projectManager;
        this.avatarService = avatarService;
        this.applicationProperties = applicationProperties;
        this.fieldLayoutManager = fieldLayoutManager;
        this.authenticationContext = authenticationContext;
        this.permissionManager = permissionManager;
    }

    @Override
    public RestProjectSearchResult listProjects(ProjectAccess projectAccess) {
        String baseUrl = BaseURL.get(applicationProperties);
        ApplicationUser applicationUser = authenticationContext.getUser();

        // Both stay null when the agile add-on is absent. agileCustomFieldsUnavailable becomes
        // true only when the add-on is present but its custom fields can't be found, so the flag
        // has three states: null, true or never false.
        JiraAgileCustomFieldData agileCustomFieldData = null;
        Boolean agileCustomFieldsUnavailable = null;

        if (JiraAgile.isAvailable()) {
            try {
                agileCustomFieldData = CustomFields.getJiraAgileData();
            } catch (JiraAgileUnavailableException e) {
                // this should virtually never happen - nevertheless ignore (after all we checked before)
            } catch (JiraAgileCustomFieldUnavailableException e) {
                agileCustomFieldsUnavailable = true;
            }
        }

        // Any access value other than BROWSE is checked against the create-issue permission.
        final int permission = projectAccess == ProjectAccess.BROWSE ? com.atlassian.jira.security.Permissions.BROWSE : com.atlassian.jira.security.Permissions.CREATE_ISSUE;
        Collection<Project> authorizedProjects = permissionManager.getProjects(permission, applicationUser);

        List<RestProject> projects = Lists.newArrayList();
        Map<String, RestIssueType> issueTypes = Maps.newHashMap();

        // Walks all projects and keeps only the authorized ones, so the output follows the
        // platform's project order rather than the permission collection's order.
        for (Project project : projectManager.getProjectObjects()) {
            if (!authorizedProjects.contains(project)) {
                // this project is not authorized to be seen by the user
                continue;
            }

            String avatarUrl = avatarService.getProjectAvatarURL(project, Avatar.Size.SMALL).toString();
            RestProject restProject = new RestProject(project.getId());
            restProject.setIcon(avatarUrl);
            restProject.setKey(project.getKey());
            restProject.setName(project.getName());

            for (IssueType issueType : project.getIssueTypes()) {
                String issueTypeId = issueType.getId();
                List<String> requiredFields = Lists.newArrayList();
                FieldLayout fieldLayout = fieldLayoutManager.getFieldLayout(project, issueTypeId);
                // Required fields are the items marked mandatory in this project's field layout
                // for this single issue type, reported by orderable field id.
                for (FieldLayoutItem item : fieldLayout.getRequiredFieldLayoutItems(project, Lists.newArrayList(issueTypeId))) {
                    requiredFields.add(item.getOrderableField().getId());
                }
                // True when the story points field is global or enabled for this issue type;
                // otherwise null rather than false, and always null when no agile data was loaded.
                Boolean storyPointEnabled = (agileCustomFieldData != null) && (agileCustomFieldData.getStoryPointsCustomField().isGlobal() || agileCustomFieldData.getStoryPointEnabledIssueTypeIds().contains(issueTypeId))
                        ? Boolean.TRUE : null;
                RestIssueType restIssueType = new RestIssueType(
                        issueTypeId, issueType.getDescription(), IconURLs.adapt(baseUrl, issueType.getIconUrl()), issueType.getName(),
                        issueType.isSubTask(), storyPointEnabled);

                // Keyed by issue type id, so a type shared by several projects appears once in the
                // global list; the last project seen supplies its entry.
                issueTypes.put(issueTypeId, restIssueType);

                restProject.addIssueType(restIssueType, requiredFields);
            }

            projects.add(restProject);
        }

        final boolean timeTrackingEnabled = TimeTracking.isEnabled(applicationProperties);
        // With agile data the result carries the epic link, epic label, epic issue type and story
        // points ids; without it, only the unavailable flag, which may be null.
        if (agileCustomFieldData != null) {
            return new RestProjectSearchResult(projects, Lists.newArrayList(issueTypes.values()), timeTrackingEnabled,
                    agileCustomFieldData.getEpicLinkField().getId(), agileCustomFieldData.getEpicLabelField().getId(), agileCustomFieldData.getEpicIssueTypeId(), agileCustomFieldData.getStoryPointsCustomField().getId());
        }
        return new RestProjectSearchResult(projects, Lists.newArrayList(issueTypes.values()), timeTrackingEnabled, agileCustomFieldsUnavailable);
    }

}
