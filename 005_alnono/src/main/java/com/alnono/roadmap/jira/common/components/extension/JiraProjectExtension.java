/*
 * Builds the project catalogue sent to the client: every project returned by the project manager,
 * with its small avatar, key, name and issue types. Each issue type carries the ids of the fields
 * its project's field layout marks as required. Issue types are also collected once per id across
 * all projects. The result adds the epic link and epic label field ids, the epic issue type id and
 * whether time tracking is enabled.
 */
package com.alnono.roadmap.jira.common.components.extension;

import com.atlassian.jira.avatar.Avatar;
import com.atlassian.jira.avatar.AvatarService;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.layout.field.FieldLayout;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.extensions.projects.IProjectExtension;
import com.alnono.roadmap.common.rest.entities.system.RestIssueType;
import com.alnono.roadmap.common.rest.entities.system.RestProject;
import com.alnono.roadmap.common.rest.entities.system.RestProjectSearchResult;
import com.alnono.roadmap.jira.common.components.utils.CustomFields;
import com.alnono.roadmap.jira.common.components.utils.IconURLs;

import java.util.List;
import java.util.Map;

public class JiraProjectExtension implements IProjectExtension {

    private final ProjectManager projectManager;
    private final AvatarService avatarService;
    private final ApplicationProperties applicationProperties;
    private final FieldLayoutManager fieldLayoutManager;

    public JiraProjectExtension(ProjectManager projectManager, AvatarService avatarService, ApplicationProperties applicationProperties, FieldLayoutManager fieldLayoutManager) {
        this.projectManager = projectManager;
        this.avatarService = avatarService;
        this.applicationProperties = applicationProperties;
        this.fieldLayoutManager = fieldLayoutManager;
    }

    @Override
    public RestProjectSearchResult listProjects() {
        // IconURLs.adapt combines this base URL with each issue type's icon URL.
        String baseUrl = applicationProperties.getString("jira.baseurl");

        List<RestProject> projects = Lists.newArrayList();
        // Keyed by issue type id so that a type shared by several projects appears once; the last
        // project visited supplies the entry.
        Map<String, RestIssueType> issueTypes = Maps.newHashMap();

        for (Project project : projectManager.getProjectObjects()) {
            String avatarUrl = avatarService.getProjectAvatarURL(project, Avatar.Size.SMALL).toString();

            RestProject restProject = new RestProject(project.getId());
            restProject.setIcon(avatarUrl);
            restProject.setKey(project.getKey());
            restProject.setName(project.getName());

            for (IssueType type : project.getIssueTypes()) {
                String id = type.getId();

                List<String> requiredFields = Lists.newArrayList();

                // Required fields depend on both the project and the issue type, so the layout is
                // looked up per pair and the list is stored with the project, not with the shared
                // issue type.
                FieldLayout layout = fieldLayoutManager.getFieldLayout(project, id);

                for (FieldLayoutItem item : layout.getRequiredFieldLayoutItems(project, Lists.newArrayList(id))) {
                    requiredFields.add(item.getOrderableField().getId());
                }

                // no agile data is loaded here, so whether story points are enabled is left unknown (null)
                RestIssueType issueType = new RestIssueType(id, type.getDescription(), IconURLs.adapt(baseUrl, type.getIconUrl()), type.getName(), type.isSubTask(), null);
                issueTypes.put(id, issueType);
                restProject.addIssueType(issueType, requiredFields);
            }

            projects.add(restProject);
        }
        boolean timeTrackingEnabled = applicationProperties.getOption("jira.option.timetracking");
        CustomField epicLinkField = CustomFields.getEpicLinkField();
        CustomField epicLabelField = CustomFields.getEpicLabelField();
        String epicIssueTypeId = CustomFields.getEpicIssueTypeId();

        // Epic fields that could not be found are sent as null ids.
        return new RestProjectSearchResult(epicLinkField != null ? epicLinkField.getId() : null,
                epicLabelField != null ? epicLabelField.getId() : null,
                epicIssueTypeId,
                timeTrackingEnabled,
                projects,
                Lists.newArrayList(issueTypes.values()));
    }
}
