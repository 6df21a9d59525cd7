/*
 * Part of the stand-in for the host's API, which no registry serves:
 * an implementation of the host API that the host-side code runs on.
 */
package com.atlassian.jira.memory;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.bc.project.ProjectService;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.ApplicationUsers;
import com.atlassian.jira.util.SimpleErrorCollection;

import java.util.ArrayList;
import java.util.List;

// Finds, creates and deletes the projects of a MemoryProjectManager; a user sees the projects they may browse.
public class MemoryProjectService implements ProjectService {

    private static final int BROWSE = 10;

    private final MemoryProjectManager projectManager;
    private final MemoryPermissionManager permissionManager;
    private final MemoryUserManager userManager;

    public MemoryProjectService(final MemoryProjectManager projectManager, final MemoryPermissionManager permissionManager,
            final MemoryUserManager userManager) {
        this.projectManager = projectManager;
        this.permissionManager = permissionManager;
        this.userManager = userManager;
    }

    @Override
    public GetProjectResult getProjectById(final ApplicationUser user, final Long id) {
        return visible(user, projectManager.getProjectObj(id), "id " + id);
    }

    @Override
    public GetProjectResult getProjectById(final User user, final Long id) {
        return getProjectById(ApplicationUsers.from(user), id);
    }

    @Override
    public GetProjectResult getProjectByKey(final ApplicationUser user, final String key) {
        Project found = null;
        for (Project project : projectManager.getProjectObjects()) {
            if (project.getKey().equalsIgnoreCase(key)) {
                found = project;
            }
        }
        return visible(user, found, "key " + key);
    }

    @Override
    public GetProjectResult getProjectByKey(final User user, final String key) {
        return getProjectByKey(ApplicationUsers.from(user), key);
    }

    @Override
    public ServiceOutcome<List<Project>> getAllProjects(final ApplicationUser user) {
        return ServiceOutcomeImpl.<List<Project>>ok(new ArrayList<Project>(permissionManager.getProjects(BROWSE, user)));
    }

    @Override
    public ServiceOutcome<List<Project>> getAllProjects(final User user) {
        return getAllProjects(ApplicationUsers.from(user));
    }

    /** The key is 2 to 10 capital letters or digits, starting with a letter, and unused; name and lead must be given. */
    @Override
    public CreateProjectValidationResult validateCreateProject(final User user, final String name, final String key, final String description,
            final String lead, final String url, final Long assigneeType) {
        final SimpleErrorCollection errors = new SimpleErrorCollection();
        if (name == null || name.trim().isEmpty()) {
            errors.addError("projectName", "You must specify a valid project name.");
        }
        if (key == null || !key.matches("[A-Z][A-Z0-9]{1,9}")) {
            errors.addError("projectKey", "You must specify a valid project key.");
        } else {
            for (Project project : projectManager.getProjectObjects()) {
                if (project.getKey().equalsIgnoreCase(key)) {
                    errors.addError("projectKey", "Project '" + project.getName() + "' uses this project key.");
                }
            }
        }
        if (lead == null || userManager.getUserByName(lead) == null) {
            errors.addError("projectLead", "The user you have specified as project lead does not exist.");
        }
        return new CreateProjectValidationResult(errors, name, key, description, lead);
    }

    /** Creates the project; its lead may browse it, create issues in it and administer it. */
    @Override
    public Project createProject(final CreateProjectValidationResult result) {
        if (!result.isValid()) {
            throw new IllegalStateException("The project was not validated: " + result.getErrorCollection().getErrors());
        }
        final ApplicationUser lead = userManager.getUserByName(result.getLead());
        final Project project = projectManager.addProject(result.getKey(), result.getName(), lead);
        permissionManager.grant(BROWSE, project, lead);
        permissionManager.grant(11, project, lead);
        permissionManager.grant(23, project, lead);
        return project;
    }

    @Override
    public UpdateProjectSchemesValidationResult validateUpdateProjectSchemes(final User user, final Long permissionSchemeId,
            final Long notificationSchemeId, final Long issueSecuritySchemeId) {
        // No check is made, whereas Jira checks that the caller may administer the project and
        // that each scheme exists. The notification scheme id is dropped.
        return new UpdateProjectSchemesValidationResult(new SimpleErrorCollection(), permissionSchemeId, issueSecuritySchemeId);
    }

    /** Schemes are not kept here: the update only checks that it was validated. */
    @Override
    public void updateProjectSchemes(final UpdateProjectSchemesValidationResult result, final Project project) {
        if (!result.isValid()) {
            throw new IllegalStateException("The schemes were not validated");
        }
    }

    @Override
    public DeleteProjectValidationResult validateDeleteProject(final ApplicationUser user, final String key) {
        // The user is ignored here: any caller passes validation, whereas Jira requires the global
        // administer permission to create a project. The URL and assignee type are dropped and not
        // kept in the result.
        final GetProjectResult found = getProjectByKey(user, key);
        return new DeleteProjectValidationResult(found.getErrorCollection(), found.getProject());
    }

    @Override
    public DeleteProjectValidationResult validateDeleteProject(final User user, final String key) {
        return validateDeleteProject(ApplicationUsers.from(user), key);
    }

    @Override
    public ProjectResult deleteProject(final ApplicationUser user, final DeleteProjectValidationResult result) {
        if (!result.isValid()) {
            throw new IllegalStateException("The deletion was not validated");
        }
        projectManager.removeProject(result.getProject());
        return new ProjectResult(new SimpleErrorCollection(), result.getProject());
    }

    @Override
    public ProjectResult deleteProject(final User user, final DeleteProjectValidationResult result) {
        return deleteProject(ApplicationUsers.from(user), result);
    }

    private GetProjectResult visible(final ApplicationUser user, final Project project, final String what) {
        final SimpleErrorCollection errors = new SimpleErrorCollection();
        if (project == null || !permissionManager.hasPermission(BROWSE, project, user)) {
            errors.addErrorMessage("No project could be found with " + what + ".");
            return new GetProjectResult(errors, null);
        }
        return new GetProjectResult(errors, project);
    }
}
