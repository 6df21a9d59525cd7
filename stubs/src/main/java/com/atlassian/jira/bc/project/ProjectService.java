/*
 * Stand-in for the host's API (com.atlassian.jira.bc.project.ProjectService), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.bc.project;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceResultImpl;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;

import java.util.List;

public interface ProjectService {

    GetProjectResult getProjectById(ApplicationUser user, Long id);

    GetProjectResult getProjectById(User user, Long id);

    GetProjectResult getProjectByKey(ApplicationUser user, String key);

    GetProjectResult getProjectByKey(User user, String key);

    ServiceOutcome<List<Project>> getAllProjects(ApplicationUser user);

    ServiceOutcome<List<Project>> getAllProjects(User user);

    CreateProjectValidationResult validateCreateProject(User user, String name, String key, String description, String lead, String url, Long assigneeType);

    Project createProject(CreateProjectValidationResult result);

    UpdateProjectSchemesValidationResult validateUpdateProjectSchemes(User user, Long permissionSchemeId, Long notificationSchemeId, Long issueSecuritySchemeId);

    void updateProjectSchemes(UpdateProjectSchemesValidationResult result, Project project);

    DeleteProjectValidationResult validateDeleteProject(ApplicationUser user, String key);

    DeleteProjectValidationResult validateDeleteProject(User user, String key);

    ProjectResult deleteProject(ApplicationUser user, DeleteProjectValidationResult result);

    ProjectResult deleteProject(User user, DeleteProjectValidationResult result);

    class ProjectResult extends ServiceResultImpl {

        private final Project project;

        public ProjectResult(final ErrorCollection errorCollection, final Project project) {
            super(errorCollection);
            this.project = project;
        }

        public Project getProject() {
            return project;
        }
    }

    class GetProjectResult extends ProjectResult {

        public GetProjectResult(final ErrorCollection errorCollection, final Project project) {
            super(errorCollection, project);
        }
    }

    class DeleteProjectValidationResult extends ProjectResult {

        public DeleteProjectValidationResult(final ErrorCollection errorCollection, final Project project) {
            super(errorCollection, project);
        }
    }

    class CreateProjectValidationResult extends ServiceResultImpl {

        private final String name;
        private final String key;
        private final String description;
        private final String lead;

        public CreateProjectValidationResult(final ErrorCollection errorCollection, final String name, final String key,
                final String description, final String lead) {
            super(errorCollection);
            this.name = name;
            this.key = key;
            this.description = description;
            this.lead = lead;
        }

        public String getName() {
            return name;
        }

        public String getKey() {
            return key;
        }

        public String getDescription() {
            return description;
        }

        public String getLead() {
            return lead;
        }
    }

    class UpdateProjectSchemesValidationResult extends ServiceResultImpl {

        private final Long permissionSchemeId;
        private final Long issueSecuritySchemeId;

        /**
         * This stub result stores only the permission and issue security scheme ids, so a
         * notification scheme id given to validateUpdateProjectSchemes cannot reach
         * updateProjectSchemes through it. The host's result also keeps the notification scheme id
         * and has a getter for it.
         */
        public UpdateProjectSchemesValidationResult(final ErrorCollection errorCollection, final Long permissionSchemeId,
                final Long issueSecuritySchemeId) {
            super(errorCollection);
            this.permissionSchemeId = permissionSchemeId;
            this.issueSecuritySchemeId = issueSecuritySchemeId;
        }

        public Long getPermissionSchemeId() {
            return permissionSchemeId;
        }

        public Long getIssueSecuritySchemeId() {
            return issueSecuritySchemeId;
        }
    }
}
