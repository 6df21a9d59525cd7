/*
 * Base class for Jira integration tests that sets up the logged-in user and provides a temporary
 * project. Before each test a JUnit rule reads the Login and ProjectCreationLogin annotations,
 * picks the base and project-creation users, and logs in as the base user, which fills the shared
 * user field. withProject creates a project keyed DPK as the creation user and gives it the
 * default permission and issue security schemes. It then runs the callback as the base user and
 * deletes the project in a finally block.
 */
package it;

import com.atlassian.jira.bc.project.ProjectService;
import com.atlassian.jira.bc.security.login.LoginService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.security.IssueSecuritySchemeManager;
import com.atlassian.jira.permission.PermissionSchemeManager;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;

import it.login.Login;
import it.login.ProjectCreationLogin;
import it.login.User;

import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.rules.TestWatcher;
import org.junit.runner.Description;
import org.ofbiz.core.entity.GenericEntityException;
import org.ofbiz.core.entity.GenericValue;

/**
 * Base test case.
 */
public class BaseIntegrationTest {

    @Rule
    public TestRule watchman = new TestWatcher() {
        @Override
        protected void starting(Description description) {
            Login login = description.getAnnotation(Login.class);
            baseUser = login != null ? login.user() : User.ADMIN;
            ProjectCreationLogin projectCreationLogin = description.getAnnotation(ProjectCreationLogin.class);
            projectCreationUser = projectCreationLogin != null ? projectCreationLogin.user() : baseUser;

            login(baseUser);
        }
    };


    private static final String ID_FIELD = "id";
    public static final String DEFAULT_PROJECT_NAME = "dpk";
    public static final String DEFAULT_PROJECT_KEY = "DPK";

    /**
     * These components are read when the test object is built; only projectService is checked for
     * null before use.
     */
    private final JiraAuthenticationContext authenticationContext = ComponentAccessor.getJiraAuthenticationContext();
    private final UserManager userManager = ComponentAccessor.getUserManager();
    private final LoginService loginService;
    private final ProjectService projectService;
    private final IssueSecuritySchemeManager securitySchemeManager;
    private final PermissionSchemeManager permissionSchemeManager = ComponentAccessor.getPermissionSchemeManager();
    protected User baseUser;
    protected User projectCreationUser;
    /**
     * Replaced on every login call, so it always refers to whoever logged in last; withProject
     * passes it to the create, scheme and delete calls.
     */
    protected ApplicationUser user;

    public BaseIntegrationTest() {
        loginService = ComponentAccessor.getComponent(LoginService.class);
        projectService = ComponentAccessor.getComponent(ProjectService.class);
        securitySchemeManager = ComponentAccessor.getComponent(IssueSecuritySchemeManager.class);
    }

    protected void withProject(Function func) throws Exception {
        if (projectService == null) {
            throw new Exception("Project service not available.");
        }
        // Stays null if validation or creation throws, so the finally block deletes only a project
        // that was actually created.
        Project project = null;
        try {
            // Reference comparison is enough because annotation elements of type User must be enum
            // constants; equal users skip the switch.
            if (baseUser != projectCreationUser) {
                login(projectCreationUser);
            }
            ProjectService.CreateProjectValidationResult createProjectValidationResult = projectService.validateCreateProject(user.getDirectoryUser(), DEFAULT_PROJECT_NAME, DEFAULT_PROJECT_KEY, "Foo", user.getDirectoryUser().getName(), "http://www.atlassian.com", null);
            project = projectService.createProject(createProjectValidationResult);
            // The scheme ids come from getPermissionSchemeId and getSecuritySchemeId and may be
            // null when no default scheme exists.
            ProjectService.UpdateProjectSchemesValidationResult schemeValidationResult = projectService.validateUpdateProjectSchemes(user.getDirectoryUser(),getPermissionSchemeId(),null,getSecuritySchemeId());
            projectService.updateProjectSchemes(schemeValidationResult, project);

            // Switching back means the callback sees the base user's permissions, not the
            // creator's.
            if (baseUser != projectCreationUser) {
                login(baseUser);
            }
            func.apply(project);
        } finally {
            // Deletion runs as the creator, then the base user is restored; removing the fixed key
            // DPK frees it for the next withProject call.
            if (baseUser != projectCreationUser) {
                login(projectCreationUser);
            }
            if (project != null) {
                ProjectService.DeleteProjectValidationResult deleteValidationResult = projectService.validateDeleteProject(user, DEFAULT_PROJECT_KEY);
                projectService.deleteProject(user, deleteValidationResult);
            }
            if (baseUser != projectCreationUser) {
                login(baseUser);
            }
        }
    }

    /**
     * Looks up the named user, authenticates it, makes it the logged-in user of the authentication
     * context, authenticates the context's user again, and stores that user in the user field.
     */
    private void login(User user) {
        ApplicationUser applicationUser = userManager.getUserByName(user.getUsername());
        com.atlassian.crowd.embedded.api.User directoryUser = applicationUser.getDirectoryUser();
        loginService.authenticate(applicationUser.getDirectoryUser(), user.getPassword());
        authenticationContext.setLoggedInUser(directoryUser);
        loginService.authenticate(authenticationContext.getUser().getDirectoryUser(), user.getPassword());

        this.user = authenticationContext.getUser();
    }

    /**
     * Returns the id of the default issue security scheme, or null when there is none or its id
     * cannot be read as a number.
     */
    private Long getSecuritySchemeId() throws GenericEntityException {
        GenericValue defaultScheme = securitySchemeManager.getDefaultScheme();
        return getLong(defaultScheme, ID_FIELD);
    }

    private Long getPermissionSchemeId() throws GenericEntityException {
        GenericValue defaultScheme = permissionSchemeManager.getDefaultScheme();
        return getLong(defaultScheme, ID_FIELD);
    }

    /**
     * Long values pass through, Integer values are widened, and String values are parsed, so
     * "10000" gives 10000L and "abc" gives null. A null entity, a missing field or any other type
     * also gives null.
     */
    private static Long getLong(GenericValue gv, String fieldName) {
        if (gv == null) {
            return null;
        }
        Object o = gv.get(fieldName);
        if (o == null) {
            return null;
        }
        if (o instanceof Long) {
            return (Long) o;
        }
        if (o instanceof Integer) {
            return (long) (Integer) o;
        }
        if (o instanceof String) {
            try {
                return Long.valueOf((String) o);
            } catch (NumberFormatException ex) {
                return null;
            }
        }
        return null;
    }

    /**
     * Receives the project created by withProject; if it throws, the project is still deleted
     * before the exception propagates.
     */
    protected interface Function {
        void apply(Project project) throws Exception;
    }
}
