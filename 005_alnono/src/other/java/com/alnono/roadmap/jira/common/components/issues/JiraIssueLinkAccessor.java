/*
 * Helpers for the extension links that tie work items to Jira issues, all going through the
 * persistence layer in Context. Plain links use the key jira-issue, and stage links carry a
 * numeric stage id in a key such as jira-issue-stage-42.
 */
package com.alnono.roadmap.jira.common.components.issues;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.extensions.IExtensionLink;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;

import java.sql.SQLException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class JiraIssueLinkAccessor {

	public static final String JIRA_ISSUE_LINK_KEY = "jira-issue";
	public static final Pattern JIRA_ISSUE_STAGE_LINK_PATTERN = Pattern.compile("jira-issue-stage-(\\d+)");

	public static List<String> getWorkItemsForIssue(String issueKey) throws SQLException {
		return Context.getPersistenceLayer().extensionLinks()
				.getTargetIdsForLink(AOWorkItem.class, JIRA_ISSUE_LINK_KEY, issueKey);
	}

	public static void removeAllLinksForIssue(String issueKey) throws SQLException {
		Context.getPersistenceLayer().extensionLinks().removeAllExtensionLinks(JIRA_ISSUE_LINK_KEY, issueKey);
	}

	public static List<IExtensionLink> getJiraLinksForWorkItem(IWorkItem workItem) {
		List<IExtensionLink> retVal = Lists.newArrayList();
		// startsWith matches plain and stage links alike, because stage keys begin with
		// jira-issue.
		for (IExtensionLink link : workItem.getExtensionLinks()) {
			if (link.getExtensionKey().startsWith(JIRA_ISSUE_LINK_KEY)) {
				retVal.add(link);
			}
		}
		return retVal;
	}
	
	public static boolean isStageLink(IExtensionLink link) {
		Matcher matcher = JIRA_ISSUE_STAGE_LINK_PATTERN.matcher(link.getExtensionKey());
		return matcher.matches();
	}
	
	/**
	 * Returns the digits after the prefix, for example 42 for jira-issue-stage-42, or null when
	 * the key is not a stage link; matches() requires the whole key to fit the pattern.
	 */
	public static String getStageId(IExtensionLink link) {
		Matcher matcher = JIRA_ISSUE_STAGE_LINK_PATTERN.matcher(link.getExtensionKey());
		if (matcher.matches()) {
			return matcher.group(1);
		}
		return null;
	}
}
