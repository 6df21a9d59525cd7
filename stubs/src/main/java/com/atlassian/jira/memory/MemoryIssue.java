/*
 * Part of the stand-in for the host's API, which no registry serves:
 * an implementation of the host API that the host-side code runs on.
 */
package com.atlassian.jira.memory;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.priority.Priority;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.version.Version;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// An issue kept in memory. Its id and key are set when the issue manager stores it.
public class MemoryIssue implements MutableIssue {

    private Long id;
    private String key;
    private Project project;
    private IssueType issueType;
    private Status status;
    private Priority priority;
    private String summary;
    private String description;
    private User assignee;
    private User reporter;
    private Long originalEstimate;
    private Long estimate;
    private Long timeSpent;
    private Timestamp dueDate;
    private Issue parent;
    private final List<Issue> subTasks = new ArrayList<Issue>();
    private Collection<Version> fixVersions = new ArrayList<Version>();
    private final Map<String, Object> customFieldValues = new HashMap<String, Object>();

    void setIdAndKey(final Long id, final String key) {
        this.id = id;
        this.key = key;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getSummary() {
        return summary;
    }

    @Override
    public void setSummary(final String summary) {
        this.summary = summary;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(final String description) {
        this.description = description;
    }

    @Override
    public Long getProjectId() {
        return project == null ? null : project.getId();
    }

    @Override
    public Project getProjectObject() {
        return project;
    }

    @Override
    public void setProjectObject(final Project project) {
        this.project = project;
    }

    @Override
    public IssueType getIssueTypeObject() {
        return issueType;
    }

    @Override
    public void setIssueTypeObject(final IssueType issueType) {
        this.issueType = issueType;
    }

    @Override
    public Status getStatusObject() {
        return status;
    }

    public void setStatusObject(final Status status) {
        this.status = status;
    }

    public Priority getPriorityObject() {
        return priority;
    }

    @Override
    public void setPriorityObject(final Priority priority) {
        this.priority = priority;
    }

    public User getAssignee() {
        return assignee;
    }

    @Override
    public void setAssignee(final User assignee) {
        this.assignee = assignee;
    }

    public User getReporter() {
        return reporter;
    }

    @Override
    public void setReporter(final User reporter) {
        this.reporter = reporter;
    }

    @Override
    public Long getOriginalEstimate() {
        return originalEstimate;
    }

    @Override
    public void setOriginalEstimate(final Long originalEstimate) {
        this.originalEstimate = originalEstimate;
    }

    @Override
    public Long getEstimate() {
        return estimate;
    }

    @Override
    public void setEstimate(final Long estimate) {
        this.estimate = estimate;
    }

    @Override
    public Long getTimeSpent() {
        return timeSpent;
    }

    public void setTimeSpent(final Long timeSpent) {
        this.timeSpent = timeSpent;
    }

    public Timestamp getDueDate() {
        return dueDate;
    }

    public void setDueDate(final Timestamp dueDate) {
        this.dueDate = dueDate;
    }

    @Override
    public Collection<Version> getFixVersions() {
        return new ArrayList<Version>(fixVersions);
    }

    @Override
    public void setFixVersions(final Collection<Version> fixVersions) {
        this.fixVersions = fixVersions == null ? new ArrayList<Version>() : new ArrayList<Version>(fixVersions);
    }

    @Override
    public Collection<Issue> getSubTaskObjects() {
        // Jira finds sub-tasks through its stored sub-task links; here only issues passed to
        // addSubTask come back, as a fresh copy of that list.
        return new ArrayList<Issue>(subTasks);
    }

    public Issue getParentObject() {
        return parent;
    }

    void addSubTask(final MemoryIssue subTask) {
        subTask.parent = this;
        subTasks.add(subTask);
    }

    @Override
    public Object getCustomFieldValue(final CustomField customField) {
        // Jira falls back to the field's stored value when none was set on the issue; nothing is
        // loaded here, so an unset field gives null.
        return customFieldValues.get(customField.getId());
    }

    Object getCustomFieldValue(final String customFieldId) {
        return customFieldValues.get(customFieldId);
    }

    @Override
    public void setCustomFieldValue(final CustomField customField, final Object value) {
        customFieldValues.put(customField.getId(), value);
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof Issue && id != null && id.equals(((Issue) o).getId());
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return key;
    }
}
