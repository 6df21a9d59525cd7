/*
 * Builds and stores a Jira issue from a CreateIssueRequest for the logged-in user, then returns
 * the new issue's id and key. The constructor only keeps the Jira services, and createIssue does
 * all the work in one pass. It checks create permission on the target project, then fills a fresh
 * MutableIssue with project, type, reporter, an optional default assignee, summary, description,
 * estimates and epic or story-point custom fields. Every validation throws before
 * createIssueObject is reached, so a rejected request stores nothing.
 */
package com.alnono.roadmap.jira.common.components.extension.issues;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.exception.CreateException;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueFactory;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.Permissions;
import com.atlassian.jira.user.ApplicationUser;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.extensions.workitems.CreateIssuePermissionException;
import com.alnono.roadmap.common.extensions.workitems.CreateIssueRequest;
import com.alnono.roadmap.common.extensions.workitems.CreateIssueResult;
import com.alnono.roadmap.jira.common.api.agile.JiraAgileCustomFieldUnavailableException;
import com.alnono.roadmap.jira.common.api.agile.JiraAgileUnavailableException;
import com.alnono.roadmap.jira.common.components.utils.TimeTracking;
import com.alnono.roadmap.jira.common.components.utils.UnassignedAssignments;
import com.alnono.roadmap.jira.common.components.utils.customfields.CustomFields;

import java.util.Collection;

public class CreateIssueRequestHandler
{
    private final IssueManager issueManager;
    private final IssueFactory issueFactory;
    private final ProjectManager projectManager;
    private final ConstantsManager constantsManager;

    private final JiraAuthenticationContext authenticationContext;
    private final ApplicationProperties applicationProperties;
    private final PermissionManager permissionManager;

    public CreateIssueRequestHandler(IssueManager issueManager, IssueFactory issueFactory,
                                     ProjectManager projectManager, ConstantsManager constantsManager,
                                     JiraAuthenticationContext authenticationContext,
                                     ApplicationProperties applicationProperties,
                                     PermissionManager permissionManager)
    {
        this.issueManager = issueManager;
        this.issueFactory = issueFactory;
        this.projectManager = projectManager;
        this.constantsManager = constantsManager;
        this.authenticationContext = authenticationContext;
        this.applicationProperties = applicationProperties;
        this.permissionManager = permissionManager;
    }

    /**
     * CreateIssuePermissionException means the project is not among those the user may create
     * issues in. CreateIssueException covers disabled time tracking, an unknown epic key, or story
     * points on an issue type outside the field's context. Any other declared exception comes from
     * the calls made here.
     */
    public CreateIssueResult createIssue(CreateIssueRequest request) throws CreateIssueException, CreateException, JiraAgileUnavailableException, JiraAgileCustomFieldUnavailableException, CreateIssuePermissionException
    {
        // The same user is the permission subject, the reporter and the creator, and
        // getDirectoryUser gives the User form that those calls take.
        final ApplicationUser applicationUser = authenticationContext.getUser();
        final User user = applicationUser.getDirectoryUser();

        // Permission is checked by whether the project appears in the user's CREATE_ISSUE project
        // list, not by a per-project permission call.
        Collection<Project> authorizedProjects = permissionManager.getProjects(Permissions.CREATE_ISSUE, applicationUser);
        Project project = projectManager.getProjectObj(request.getProjectId());
        if (!authorizedProjects.contains(project))
        {
            throw new CreateIssuePermissionException();
        }

        // This is a blank in-memory issue, and nothing is persisted until createIssueObject runs
        // below.
        final MutableIssue issue = issueFactory.getIssue();
        issue.setProjectObject(project);
        issue.setIssueTypeObject(constantsManager.getIssueTypeObject(request.getIssueTypeId()));

        issue.setReporter(user);

        // When unassigned issues are not allowed, the project's default assignee is set, and an
        // empty component set is passed so no component is considered.
        if(!UnassignedAssignments.isAllowed(applicationProperties)){
            User defaultAssignee = projectManager.getDefaultAssignee(project, Sets.newHashSet());
            issue.setAssignee(defaultAssignee);
        }

        // The summary is always set from the title, while the description is set only when one is
        // supplied.
        issue.setSummary(request.getTitle());
        if(request.getDescription() != null) {
            issue.setDescription(request.getDescription());
        }

        // An estimate is rejected rather than dropped when time tracking is off. Otherwise the
        // remaining and original estimates both start at the requested value, so a request of 3600
        // sets both to 3600.
        if(request.getOriginalEstimate() != null) {
            if(!TimeTracking.isEnabled(applicationProperties)) {
                throw new CreateIssueException("Failed to set original estimate due to disabled time tracking.");
            }

            issue.setEstimate(request.getOriginalEstimate());
            issue.setOriginalEstimate(request.getOriginalEstimate());
        }

        if(request.getEpicLabel() != null) {
            CustomField epicLabelField = CustomFields.getEpicLabelCustomField();
            issue.setCustomFieldValue(epicLabelField, request.getEpicLabel());
        }

        // The epic link arrives as an issue key and is resolved to the Issue object the custom
        // field stores, and an unknown key aborts with that key in the message.
        if(request.getEpicLink() != null) {
            Issue epic = issueManager.getIssueObject(request.getEpicLink());
            if(epic == null) {
                throw new CreateIssueException("Epic for key '" + request.getEpicLink() + "' not found.");
            }

            CustomField epicLinkField = CustomFields.getEpicLinkCustomField();
            issue.setCustomFieldValue(epicLinkField, epic);
        }

        // A global story-points field applies to every issue type. Otherwise the requested type id
        // must be among the field's associated types, so type 10001 against a field limited to
        // 10002 is rejected.
        if(request.getStoryPoints() != null) {
            CustomField storyPointsField = CustomFields.getStoryPointsCustomField();

            // validate that story points can be set for the selected issue type
            if(!storyPointsField.isGlobal() &&
                    !CustomFields.getAssociatedIssueTypeIds(storyPointsField).contains(request.getIssueTypeId())) {
                throw new CreateIssueException("Issue type (" + request
                        .getIssueTypeId() + ") does not allow setting story points.");
            }

            issue.setCustomFieldValue(storyPointsField, request.getStoryPoints());
        }

        // This is the only persisting step, and all checks above must pass before it runs.
        final Issue createdIssue = issueManager.createIssueObject(user, issue);

        // The result reads id and key from the created issue on each call, turning the numeric id
        // into a string.
        return new CreateIssueResult()
        {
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
