/*
 * Captures a Jira issue event as its issue key plus one wrapper per change item in the event's
 * changelog; without a changelog the list stays empty. getIssue looks the issue up by key rather
 * than keeping the event's issue object.
 */
package com.alnono.roadmap.jira.common.components.issues;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.event.issue.IssueEvent;
import com.atlassian.jira.issue.MutableIssue;
import com.google.common.collect.Lists;

import java.util.List;

import org.ofbiz.core.entity.GenericValue;

public class IssueEventWrapper {

	private final List<IssueFieldChangeWrapper> changedFields;
	private final String issueKey;

	public IssueEventWrapper(IssueEvent issueEvent) throws Exception {
		GenericValue changeLog = issueEvent.getChangeLog();
		changedFields = Lists.newArrayList();
		if (changeLog != null) {
			for (GenericValue item : changeLog.getRelated("ChildChangeItem")) {
				changedFields.add(new IssueFieldChangeWrapper(item));
			}
		}
		issueKey = issueEvent.getIssue().getKey();
	}

	public List<IssueFieldChangeWrapper> getChangedFields() {
		return changedFields;
	}
	
	public String getIssueKey() {
		return issueKey;
	}
	
	/**
	 * Each call queries the issue manager again by the stored key.
	 */
	public MutableIssue getIssue() {
		return ComponentAccessor.getIssueManager().getIssueObject(issueKey);
	}
}
