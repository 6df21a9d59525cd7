/*
 * Part of the stand-in for the host's API, which no registry serves:
 * an implementation of the host API that the host-side code runs on.
 */
package com.atlassian.jira.memory;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.exception.CreateException;
import com.atlassian.jira.issue.IssueInputParameters;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.version.Version;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.ApplicationUsers;
import com.atlassian.jira.util.SimpleErrorCollection;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Creates, reads, updates and transitions the issues of a {@link MemoryIssueManager}. Estimates are
 * durations such as "1w 2d 3h 30m" (a day of 8 hours, a week of 5 days) and are stored in seconds.
 * A transition moves the issue to the status given for its action id with {@link #addTransition}. A due date is
 * read in the date picker format of the instance's settings, in the logged-in user's locale.
 */
public class MemoryIssueService implements IssueService {

    private static final Pattern DURATION_PART = Pattern.compile("(\\d+(?:\\.\\d+)?)\\s*([wdhm])");
    private static final long MINUTE = 60L;
    private static final long HOUR = 60L * MINUTE;
    /**
     * A day is fixed at 8 hours and a week at 5 days here, whereas Jira reads both from its time
     * tracking settings and uses these numbers only as defaults.
     */
    private static final long DAY = 8L * HOUR;
    private static final long WEEK = 5L * DAY;

    private final MemoryIssueManager issueManager;
    private final MemoryProjectManager projectManager;
    private final MemoryUserManager userManager;
    private final MemoryApplicationProperties applicationProperties;
    private final MemoryLocaleManager localeManager;
    private final MemoryAuthenticationContext authenticationContext;
    private final Map<Integer, Status> transitions = new ConcurrentHashMap<Integer, Status>();

    public MemoryIssueService(final MemoryIssueManager issueManager, final MemoryProjectManager projectManager,
            final MemoryUserManager userManager, final MemoryApplicationProperties applicationProperties,
            final MemoryLocaleManager localeManager, final MemoryAuthenticationContext authenticationContext) {
        this.issueManager = issueManager;
        this.projectManager = projectManager;
        this.userManager = userManager;
        this.applicationProperties = applicationProperties;
        this.localeManager = localeManager;
        this.authenticationContext = authenticationContext;
    }

    public void addTransition(final int actionId, final Status targetStatus) {
        transitions.put(actionId, targetStatus);
    }

    @Override
    public IssueResult getIssue(final User user, final String key) {
        // The user is ignored, so no browse permission is checked, whereas Jira reports an error
        // for an issue the user may not see.
        final SimpleErrorCollection errors = new SimpleErrorCollection();
        final MutableIssue issue = issueManager.getIssueObject(key);
        if (issue == null) {
            errors.addErrorMessage("The issue no longer exists: " + key);
        }
        return new IssueResult(issue, errors);
    }

    @Override
    public IssueResult getIssue(final ApplicationUser user, final String key) {
        return getIssue(ApplicationUsers.toDirectoryUser(user), key);
    }

    @Override
    public IssueInputParameters newIssueInputParameters() {
        return new MemoryIssueInputParameters();
    }

    /** A new issue needs an existing project and a summary. */
    @Override
    public CreateValidationResult validateCreate(final User user, final IssueInputParameters issueInputParameters) {
        final MemoryIssueInputParameters params = (MemoryIssueInputParameters) issueInputParameters;
        // The user is not checked for create permission, and only the project and summary are
        // required, whereas Jira also requires an issue type and validates the other required
        // fields.
        final SimpleErrorCollection errors = new SimpleErrorCollection();
        final Project project = projectManager.getProjectObj(params.getProjectId());
        if (project == null) {
            errors.addError("pid", "No project with id " + params.getProjectId());
        }
        if (params.getSummary() == null || params.getSummary().trim().isEmpty()) {
            errors.addError("summary", "You must specify a summary of the issue.");
        }
        final MemoryIssue issue = new MemoryIssue();
        issue.setProjectObject(project);
        if (project != null) {
            apply(issue, params, errors);
        }
        return new CreateValidationResult(issue, errors, params);
    }

    @Override
    public CreateValidationResult validateCreate(final ApplicationUser user, final IssueInputParameters issueInputParameters) {
        return validateCreate(ApplicationUsers.toDirectoryUser(user), issueInputParameters);
    }

    /** As {@link #validateCreate}, and the parent must be stored; the sub-task goes into the parent's project. */
    @Override
    public CreateValidationResult validateSubTaskCreate(final User user, final Long parentId, final IssueInputParameters issueInputParameters) {
        final MutableIssue parent = issueManager.getIssueObject(parentId);
        final MemoryIssueInputParameters params = (MemoryIssueInputParameters) issueInputParameters;
        if (parent != null && params.getProjectId() == null) {
            params.setProjectId(parent.getProjectId());
        }
        final CreateValidationResult result = validateCreate(user, params);
        if (parent == null) {
            ((SimpleErrorCollection) result.getErrorCollection()).addErrorMessage("No parent issue with id " + parentId);
        }
        return new SubTaskCreateValidationResult(result, parent);
    }

    @Override
    public CreateValidationResult validateSubTaskCreate(final ApplicationUser user, final Long parentId, final IssueInputParameters issueInputParameters) {
        return validateSubTaskCreate(ApplicationUsers.toDirectoryUser(user), parentId, issueInputParameters);
    }

    @Override
    public IssueResult create(final User user, final CreateValidationResult createValidationResult) {
        if (!createValidationResult.isValid()) {
            throw new IllegalStateException("The issue was not validated: " + createValidationResult.getErrorCollection().getErrors());
        }
        final SimpleErrorCollection errors = new SimpleErrorCollection();
        final MutableIssue issue = createValidationResult.getIssue();
        try {
            issueManager.createIssueObject(user, issue);
            if (createValidationResult instanceof SubTaskCreateValidationResult) {
                issueManager.createSubTaskIssueLink(((SubTaskCreateValidationResult) createValidationResult).parent, issue, user);
            }
        } catch (CreateException e) {
            errors.addErrorMessage(e.getMessage());
        }
        return new IssueResult(issue, errors);
    }

    @Override
    public IssueResult create(final ApplicationUser user, final CreateValidationResult createValidationResult) {
        return create(ApplicationUsers.toDirectoryUser(user), createValidationResult);
    }

    /** The issue must exist; the summary, where given, must not be blank. */
    @Override
    public UpdateValidationResult validateUpdate(final User user, final Long issueId, final IssueInputParameters issueInputParameters) {
        final MemoryIssueInputParameters params = (MemoryIssueInputParameters) issueInputParameters;
        // The user is ignored, so no edit permission is checked here, unlike in Jira.
        final SimpleErrorCollection errors = new SimpleErrorCollection();
        final MutableIssue issue = issueManager.getIssueObject(issueId);
        if (issue == null) {
            errors.addErrorMessage("No issue with id " + issueId);
        }
        if (params.getSummary() != null && params.getSummary().trim().isEmpty()) {
            errors.addError("summary", "You must specify a summary of the issue.");
        }
        if (issue != null) {
            apply(new MemoryIssue(), params, errors);
        }
        return new UpdateValidationResult(issue, errors, params);
    }

    @Override
    public UpdateValidationResult validateUpdate(final ApplicationUser user, final Long issueId, final IssueInputParameters issueInputParameters) {
        return validateUpdate(ApplicationUsers.toDirectoryUser(user), issueId, issueInputParameters);
    }

    @Override
    public IssueResult update(final User user, final UpdateValidationResult updateValidationResult) {
        if (!updateValidationResult.isValid()) {
            throw new IllegalStateException("The update was not validated: " + updateValidationResult.getErrorCollection().getErrors());
        }
        final SimpleErrorCollection errors = new SimpleErrorCollection();
        final MemoryIssue issue = (MemoryIssue) updateValidationResult.getIssue();
        synchronized (issue) {
            apply(issue, (MemoryIssueInputParameters) updateValidationResult.getIssueInputParameters(), errors);
        }
        return new IssueResult(issue, errors);
    }

    @Override
    public IssueResult update(final ApplicationUser user, final UpdateValidationResult updateValidationResult) {
        return update(ApplicationUsers.toDirectoryUser(user), updateValidationResult);
    }

    /** The issue must exist and the action must have a target status. */
    @Override
    public TransitionValidationResult validateTransition(final User user, final Long issueId, final int actionId,
            final IssueInputParameters issueInputParameters) {
        // The input parameters are ignored and no workflow conditions are checked, whereas Jira
        // validates the action against the issue's workflow and the fields in the parameters.
        final SimpleErrorCollection errors = new SimpleErrorCollection();
        final MutableIssue issue = issueManager.getIssueObject(issueId);
        if (issue == null) {
            errors.addErrorMessage("No issue with id " + issueId);
        }
        if (!transitions.containsKey(actionId)) {
            errors.addErrorMessage("No transition with action id " + actionId);
        }
        return new TransitionValidationResult(issue, errors, actionId);
    }

    @Override
    public TransitionValidationResult validateTransition(final ApplicationUser user, final Long issueId, final int actionId,
            final IssueInputParameters issueInputParameters) {
        return validateTransition(ApplicationUsers.toDirectoryUser(user), issueId, actionId, issueInputParameters);
    }

    @Override
    public IssueResult transition(final User user, final TransitionValidationResult transitionResult) {
        if (!transitionResult.isValid()) {
            throw new IllegalStateException("The transition was not validated");
        }
        final MemoryIssue issue = (MemoryIssue) transitionResult.getIssue();
        // Only the status is set here, whereas Jira also runs the post functions of the workflow
        // transition.
        issue.setStatusObject(transitions.get(transitionResult.getActionId()));
        return new IssueResult(issue, new SimpleErrorCollection());
    }

    @Override
    public IssueResult transition(final ApplicationUser user, final TransitionValidationResult transitionResult) {
        return transition(ApplicationUsers.toDirectoryUser(user), transitionResult);
    }

    /** Writes the given fields to the issue; a field that cannot be read is reported and left unchanged. */
    private void apply(final MemoryIssue issue, final MemoryIssueInputParameters params, final SimpleErrorCollection errors) {
        if (params.getSummary() != null) {
            issue.setSummary(params.getSummary());
        }
        if (params.getDescription() != null) {
            issue.setDescription(params.getDescription());
        }
        if (params.isAssigneeSet()) {
            final ApplicationUser assignee = userManager.getUserByKey(params.getAssigneeId());
            if (params.getAssigneeId() != null && assignee == null) {
                errors.addError("assignee", "User '" + params.getAssigneeId() + "' does not exist.");
            } else {
                issue.setAssignee(ApplicationUsers.toDirectoryUser(assignee));
            }
        }
        if (params.getFixVersionIds() != null) {
            final List<Version> fixVersions = new ArrayList<Version>();
            for (Long versionId : params.getFixVersionIds()) {
                final Version version = projectManager.getVersion(versionId);
                if (version == null || issue.getProjectId() != null && !version.getProjectId().equals(issue.getProjectId())) {
                    errors.addError("fixVersions", "Version with id '" + versionId + "' does not exist.");
                } else {
                    fixVersions.add(version);
                }
            }
            issue.setFixVersions(fixVersions);
        }
        if (params.getDueDate() != null) {
            try {
                issue.setDueDate(new Timestamp(new SimpleDateFormat(applicationProperties.getDefaultBackedString("jira.date.picker.java.format"),
                        localeManager.getLocaleFor(authenticationContext.getUser())).parse(params.getDueDate()).getTime()));
            } catch (ParseException e) {
                errors.addError("duedate", "Invalid date: " + params.getDueDate());
            }
        }
        if (params.getOriginalEstimate() != null) {
            final Long seconds = parseDuration(params.getOriginalEstimate());
            if (seconds == null) {
                errors.addError("timeoriginalestimate", "Invalid duration: " + params.getOriginalEstimate());
            } else {
                issue.setOriginalEstimate(seconds);
            }
        }
        if (params.getRemainingEstimate() != null) {
            final Long seconds = parseDuration(params.getRemainingEstimate());
            if (seconds == null) {
                errors.addError("timeestimate", "Invalid duration: " + params.getRemainingEstimate());
            } else {
                issue.setEstimate(seconds);
            }
        }
    }

    /** Seconds of a duration such as "1w 2d 3h 30m"; a bare number counts minutes; null when it cannot be read. */
    static Long parseDuration(final String duration) {
        final String text = duration.trim().toLowerCase();
        if (text.isEmpty()) {
            return null;
        }
        // A bare number always counts minutes here, whereas in Jira the unit of a bare number is a
        // time tracking setting, with minutes as the default.
        if (text.matches("\\d+")) {
            return Long.parseLong(text) * MINUTE;
        }
        final Matcher matcher = DURATION_PART.matcher(text);
        double seconds = 0;
        int end = 0;
        while (matcher.find()) {
            if (!text.substring(end, matcher.start()).trim().isEmpty()) {
                return null;
            }
            final double amount = Double.parseDouble(matcher.group(1));
            final char unit = matcher.group(2).charAt(0);
            seconds += amount * (unit == 'w' ? WEEK : unit == 'd' ? DAY : unit == 'h' ? HOUR : MINUTE);
            end = matcher.end();
        }
        return end == 0 || !text.substring(end).trim().isEmpty() ? null : Math.round(seconds);
    }

    /** A create result that also names the parent the new issue becomes a sub-task of. */
    static class SubTaskCreateValidationResult extends CreateValidationResult {

        private final MutableIssue parent;

        SubTaskCreateValidationResult(final CreateValidationResult result, final MutableIssue parent) {
            super(result.getIssue(), result.getErrorCollection(), result.getIssueInputParameters());
            this.parent = parent;
        }
    }
}
