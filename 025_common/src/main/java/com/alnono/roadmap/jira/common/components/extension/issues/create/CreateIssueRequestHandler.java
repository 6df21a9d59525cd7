/*
 * Creates a Jira issue for the logged-in user from a CreateIssueRequest and returns its id and
 * key. The public method first checks that the user may create issues in the requested project. It
 * then fills a new MutableIssue field by field, resolving ids through the injected managers and
 * checking each optional value before setting it. Nothing is persisted until
 * issueManager.createIssueObject at the end, so an exception thrown by any earlier check leaves no
 * issue behind.
 */
package com.alnono.roadmap.jira.common.components.extension.issues.create;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.config.PriorityManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.exception.CreateException;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueFactory;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.priority.Priority;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.project.version.Version;
import com.atlassian.jira.project.version.VersionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.Permissions;
import com.atlassian.jira.user.ApplicationUser;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alnono.roadmap.jira.common.components.extension.issues.CreateIssueException;
import com.alnono.roadmap.common.extensions.workitems.CreateIssuePermissionException;
import com.alnono.roadmap.common.extensions.workitems.CreateIssueRequest;
import com.alnono.roadmap.common.extensions.workitems.CreateIssueResult;
import com.alnono.roadmap.jira.common.api.agile.JiraAgileCustomFieldUnavailableException;
import com.alnono.roadmap.jira.common.api.agile.JiraAgileUnavailableException;
import com.alnono.roadmap.jira.common.components.utils.TimeTracking;
import com.alnono.roadmap.jira.common.components.utils.UnassignedAssignments;
import com.alnono.roadmap.jira.common.components.utils.customfields.CustomFields;

import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateIssueRequestHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(CreateIssueRequestHandler.class);
    private final IssueManager issueManager;
    private final IssueFactory issueFactory;
    private final ProjectManager projectManager;
    private final ConstantsManager constantsManager;
    private final JiraAuthenticationContext authenticationContext;
    private final ApplicationProperties applicationProperties;
    private final PermissionManager permissionManager;
    private final VersionManager versionManager;
    private final PriorityManager priorityManager;

    public CreateIssueRequestHandler(final IssueManager issueManager, final IssueFactory issueFactory,
                                     final ProjectManager projectManager, final ConstantsManager constantsManager,
                                     final JiraAuthenticationContext authenticationContext, final ApplicationProperties applicationProperties,
                                     final PermissionManager permissionManager, final VersionManager versionManager,
                                     final PriorityManager priorityManager) {

        this.issueManager = issueManager;
        this.issueFactory = issueFactory;
        this.projectManager = projectManager;
        this.constantsManager = constantsManager;
        this.authenticationContext = authenticationContext;
        this.applicationProperties = applicationProperties;
        this.permissionManager = permissionManager;
        this.versionManager = versionManager;
        this.priorityManager = priorityManager;
    }

    public CreateIssueResult createIssue(final CreateIssueRequest request) throws CreateIssueException, CreateException,
            JiraAgileUnavailableException, JiraAgileCustomFieldUnavailableException, CreateIssuePermissionException {

        // Needs an authenticated user. A null from getUser would make getDirectoryUser throw a
        // NullPointerException before the permission check runs.
        final ApplicationUser applicationUser = authenticationContext.getUser();
        final User user = applicationUser.getDirectoryUser();

        // The request is accepted only if the requested project is among those where the user
        // holds CREATE_ISSUE.
        final Collection<Project> authorizedProjects = permissionManager.getProjects(Permissions.CREATE_ISSUE,
                applicationUser);
        final Project project = projectManager.getProjectObj(request.getProjectId());

        if (!authorizedProjects.contains(project)) {
            throw new CreateIssuePermissionException();
        }

        final MutableIssue issue = issueFactory.getIssue();
        issue.setProjectObject(project);
        issue.setIssueTypeObject(constantsManager.getIssueTypeObject(request.getIssueTypeId()));
        issue.setReporter(user);

        // The configured default priority is used when there is one. Otherwise the middle entry of
        // the list is taken, or the lower of the two middle entries when the count is even. With 5
        // priorities, (5 - 1) / 2 = 2 in integer division, so index 2; with 4 priorities, (4 - 1)
        // / 2 = 1. An empty list gives index 0, and get throws on it.
        Priority priority = priorityManager.getDefaultPriority();
        if (priority == null) {
            @SuppressWarnings("deprecation")
            List<Priority> priorities = priorityManager.getPriorities();
            priority = priorities.get((int) Math.floor((priorities.size() - 1) / 2));
        }
        issue.setPriorityObject(priority);

        // When the instance does not allow unassigned issues, the project's default assignee is
        // set. The empty set means no components are taken into account when choosing that
        // assignee.
        if (!UnassignedAssignments.isAllowed(applicationProperties)) {
            final User defaultAssignee = projectManager.getDefaultAssignee(project, Sets.newHashSet());
            issue.setAssignee(defaultAssignee);
        }

        issue.setSummary(request.getTitle());

        // Only a null description is skipped. Any other value, an empty string included, is set as
        // given.
        if (request.getDescription() != null) {
            issue.setDescription(request.getDescription());
        }

        // When time tracking is off, an estimate makes the request fail instead of being dropped
        // silently. When it is accepted, the remaining and original estimates are both set to the
        // same value.
        if (request.getOriginalEstimate() != null) {
            if (!TimeTracking.isEnabled(applicationProperties)) {
                throw new CreateIssueException("Failed to set original estimate due to disabled time tracking.");
            }

            issue.setEstimate(request.getOriginalEstimate());
            issue.setOriginalEstimate(request.getOriginalEstimate());
        }

        // Fix version ids that don't resolve are logged and skipped instead of failing the
        // request. If none of them resolve, fix versions stay unset. For example, with ids [10,
        // 99] where only 10 exists, the issue gets version 10 alone.
        if (request.getFixVersions() != null && request.getFixVersions().size() > 0) {
            final List<Version> fixVersions = Lists.newArrayList();

            for (Long fixVersion : request.getFixVersions()) {
                final Version version = versionManager.getVersion(fixVersion);

                if (version != null) {
                    fixVersions.add(version);
                } else {
                    LOGGER.info("Version for ID {} not found and ignored.", fixVersion);
                }
            }

            if (fixVersions.size() > 0) {
                issue.setFixVersions(fixVersions);
            }
        }

        // The epic label is set as given, without validation.
        if (request.getEpicLabel() != null) {
            CustomField epicLabelField = CustomFields.getEpicLabelCustomField();
            issue.setCustomFieldValue(epicLabelField, request.getEpicLabel());
        }

        // The epic link is a key that must resolve to an existing issue. The field stores the
        // Issue object itself, not the key.
        if (request.getEpicLink() != null) {
            Issue epic = issueManager.getIssueObject(request.getEpicLink());

            if (epic == null) {
                throw new CreateIssueException("Epic for key '" + request.getEpicLink() + "' not found.");
            }

            CustomField epicLinkField = CustomFields.getEpicLinkCustomField();
            issue.setCustomFieldValue(epicLinkField, epic);
        }


        // A story points field that is limited to certain issue types rejects a request whose
        // issue type id is not among them; a global field accepts any type. For example, a field
        // tied to types "10001" and "10002" rejects a request for type "10003".
        if (request.getStoryPoints() != null) {
            CustomField storyPointsField = CustomFields.getStoryPointsCustomField();

            if (!storyPointsField.isGlobal()) {
                final Collection<String> associatedIssueTypeIds = CustomFields.getAssociatedIssueTypeIds(storyPointsField);

                if (!associatedIssueTypeIds.contains(request.getIssueTypeId())) {
                    throw new CreateIssueException("Issue type (" + request.getIssueTypeId() + ") does not allow setting story points.");
                }
            }

            issue.setCustomFieldValue(storyPointsField, request.getStoryPoints());
        }

        // Persists the issue with the directory user as creator. Every step above only prepared
        // the in-memory MutableIssue.
        final Issue createdIssue = issueManager.createIssueObject(user, issue);

        // The result reads the id and key from the created issue on each call. The numeric id is
        // returned as a decimal string, so 10200 becomes "10200".
        return new CreateIssueResult() {

            @Override
            public String getIssueId() {
                return Long.toString(createdIssue.getId());
            }

            @Override
            public String getIssueKey() {
                return createdIssue.getKey();
            }
        };
    }
}
