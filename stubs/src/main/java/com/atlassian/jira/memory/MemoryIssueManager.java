/*
 * Part of the stand-in for the host's API, which no registry serves:
 * an implementation of the host API that the host-side code runs on.
 */
package com.atlassian.jira.memory;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.config.SubTaskManager;
import com.atlassian.jira.exception.CreateException;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueFactory;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.worklog.Worklog;
import com.atlassian.jira.issue.worklog.WorklogManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.ApplicationUsers;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

// Issues kept in memory. A stored issue gets the next id and the key PROJECTKEY-N, N counting per project.
// Work logged on an issue adds to the issue's time spent.
public class MemoryIssueManager implements IssueManager, IssueFactory, SubTaskManager, WorklogManager {

    private final AtomicLong ids = new AtomicLong(10000L);
    private final Map<Long, MemoryIssue> issuesById = new LinkedHashMap<Long, MemoryIssue>();
    private final Map<String, MemoryIssue> issuesByKey = new LinkedHashMap<String, MemoryIssue>();
    private final Map<Long, Integer> issueCountByProject = new LinkedHashMap<Long, Integer>();
    private final Map<Long, List<Worklog>> worklogsByIssueId = new LinkedHashMap<Long, List<Worklog>>();

    @Override
    public MutableIssue getIssue() {
        return new MemoryIssue();
    }

    @Override
    public synchronized MutableIssue getIssueObject(final String key) {
        return key == null ? null : issuesByKey.get(key.toUpperCase());
    }

    /** Every stored issue, in the order the issues were created. */
    synchronized List<MemoryIssue> getIssues() {
        return new ArrayList<MemoryIssue>(issuesById.values());
    }

    @Override
    public synchronized MutableIssue getIssueObject(final Long id) {
        return id == null ? null : issuesById.get(id);
    }

    /** Stores an issue made by {@link #getIssue()}; it needs a project and a summary. */
    @Override
    public synchronized Issue createIssueObject(final User remoteUser, final Issue issue) throws CreateException {
        if (!(issue instanceof MemoryIssue)) {
            throw new CreateException("The issue was not made by this issue factory");
        }
        final MemoryIssue memoryIssue = (MemoryIssue) issue;
        if (memoryIssue.getProjectObject() == null) {
            throw new CreateException("An issue needs a project");
        }
        if (memoryIssue.getSummary() == null || memoryIssue.getSummary().trim().isEmpty()) {
            throw new CreateException("An issue needs a summary");
        }
        if (memoryIssue.getId() != null) {
            throw new CreateException("The issue is already stored: " + memoryIssue.getKey());
        }
        final Long projectId = memoryIssue.getProjectId();
        final int number = (issueCountByProject.containsKey(projectId) ? issueCountByProject.get(projectId) : 0) + 1;
        issueCountByProject.put(projectId, number);
        memoryIssue.setIdAndKey(ids.incrementAndGet(), memoryIssue.getProjectObject().getKey() + "-" + number);
        if (memoryIssue.getReporter() == null) {
            memoryIssue.setReporter(remoteUser);
        }
        issuesById.put(memoryIssue.getId(), memoryIssue);
        issuesByKey.put(memoryIssue.getKey().toUpperCase(), memoryIssue);
        return memoryIssue;
    }

    @Override
    public Issue createIssueObject(final ApplicationUser remoteUser, final Issue issue) throws CreateException {
        return createIssueObject(ApplicationUsers.toDirectoryUser(remoteUser), issue);
    }

    /** Makes the stored sub-task a child of the stored parent, within the parent's project. */
    @Override
    public synchronized void createSubTaskIssueLink(final Issue parentIssue, final Issue subTaskIssue, final User remoteUser) throws CreateException {
        final MemoryIssue parent = issuesById.get(parentIssue.getId());
        final MemoryIssue subTask = issuesById.get(subTaskIssue.getId());
        if (parent == null || subTask == null) {
            throw new CreateException("Both issues must be stored before they are linked");
        }
        if (!parent.getProjectId().equals(subTask.getProjectId())) {
            throw new CreateException("A sub-task must be in its parent's project");
        }
        if (subTask.getParentObject() != null) {
            throw new CreateException(subTask.getKey() + " is already a sub-task of " + subTask.getParentObject().getKey());
        }
        // No issue link is made here, so MemoryIssueLinkService never sees the pair; Jira records
        // a sub-task as a link of its system sub-task link type, while here the relation is kept
        // by the parent issue itself.
        parent.addSubTask(subTask);
    }

    @Override
    public void createSubTaskIssueLink(final Issue parentIssue, final Issue subTaskIssue, final ApplicationUser remoteUser) throws CreateException {
        createSubTaskIssueLink(parentIssue, subTaskIssue, ApplicationUsers.toDirectoryUser(remoteUser));
    }

    /** Logs work on a stored issue, started at the given time and lasting the given seconds. */
    public synchronized Worklog addWorklog(final Issue issue, final Date startDate, final long timeSpentSeconds) {
        final MemoryIssue stored = issuesById.get(issue.getId());
        if (stored == null) {
            throw new IllegalArgumentException("The issue is not stored: " + issue.getKey());
        }
        if (timeSpentSeconds <= 0) {
            throw new IllegalArgumentException("The time spent must be positive");
        }
        final Long id = ids.incrementAndGet();
        final Worklog worklog = new Worklog() {
            @Override
            public Long getId() {
                return id;
            }

            @Override
            public Date getStartDate() {
                return startDate;
            }

            @Override
            public Long getTimeSpent() {
                return timeSpentSeconds;
            }
        };
        List<Worklog> worklogs = worklogsByIssueId.get(stored.getId());
        if (worklogs == null) {
            worklogs = new ArrayList<Worklog>();
            worklogsByIssueId.put(stored.getId(), worklogs);
        }
        worklogs.add(worklog);
        stored.setTimeSpent((stored.getTimeSpent() == null ? 0L : stored.getTimeSpent()) + timeSpentSeconds);
        return worklog;
    }

    @Override
    public synchronized List<Worklog> getByIssue(final Issue issue) {
        final List<Worklog> worklogs = issue == null ? null : worklogsByIssueId.get(issue.getId());
        return worklogs == null ? new ArrayList<Worklog>() : new ArrayList<Worklog>(worklogs);
    }
}
